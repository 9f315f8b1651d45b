/*
 * Looks up the table entries attached to a discount scheme and returns them inside the same
 * response envelope the sibling discount services build.
 */
package com.norsavan.impl;

import com.norsavan.dao.OgndiscountschemetableDao;
import com.norsavan.service.OgndiscountschemetableService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OgndiscountschemetableServiceImpl implements
		OgndiscountschemetableService {

	@Autowired
	private OgndiscountschemetableDao ogndiscountschemetableDao;
	
	/**
	 * Returns code "0" and a list with one {dsid, tablelist} map, even when the DAO finds no
	 * tables. msg holds one key mapped to null.
	 */
	public Map<String, Object> getDiscountTable(final Integer dsId) {
		Map<String, Object> resultMap = new HashMap<>();
		Map<String, Object> map = new HashMap<>();
		List<Integer> tableList = ogndiscountschemetableDao.getByDsid(dsId);
		List<Map<String, Object>> list = new ArrayList<>();
		map.put("dsid", dsId);
		map.put("tablelist", tableList);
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
