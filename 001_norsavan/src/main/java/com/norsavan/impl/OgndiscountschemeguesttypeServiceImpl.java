/*
 * Answers guest-type lookups for a discount scheme by reading the guest entries for one dsid from
 * OgndiscountschemeguesttypeDao and wrapping them in a response map.
 */
package com.norsavan.impl;

import com.norsavan.dao.OgndiscountschemeguesttypeDao;
import com.norsavan.service.OgndiscountschemeguesttypeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OgndiscountschemeguesttypeServiceImpl implements
		OgndiscountschemeguesttypeService {

	@Autowired
	private OgndiscountschemeguesttypeDao ogndiscountschemeguesttypeDao;
	
	/**
	 * The result always has code "0", a list holding a single map of dsid and guestlist, and a msg
	 * map whose only key maps to null, whatever the DAO returns.
	 */
	public Map<String, Object> getDiscountGuest(final Integer dsId) {
		Map<String, Object> resultMap = new HashMap<>();
		Map<String, Object> map = new HashMap<>();
		List<String> guestList = ogndiscountschemeguesttypeDao.getByDsid(dsId);
		List<Map<String, Object>> list = new ArrayList<>();
		map.put("dsid", dsId);
		map.put("guestlist", guestList);
		list.add(map);
		resultMap.put("list", list);
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {
			{
				put("Successfuloperation!", null);
			}
		});
		return resultMap;
	}
}
