/*
 * Spring service that passes bill lookups and bill status changes straight to PosFindDao without
 * changing them.
 */
package com.norsavan.impl;

import com.norsavan.dao.PosFindDao;
import com.norsavan.model.Billlist_WX;
import com.norsavan.service.PosFindService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PosFindServiceImpl implements PosFindService {
	@Autowired
	private PosFindDao posFindDao;
	
	public List<Billlist_WX> PosFindByID(Integer fdi_billid) {
		List<Billlist_WX> list1 = posFindDao.PosFindByID(fdi_billid);
		return list1;
	}

	/**
	 * Returns the DAO's int result unchanged; status comes before the bill id.
	 */
	public int changeBillStatus(Integer status,Integer billid) {
		int res=posFindDao.changeBillStatus(status,billid);
		return res;
	}

}
