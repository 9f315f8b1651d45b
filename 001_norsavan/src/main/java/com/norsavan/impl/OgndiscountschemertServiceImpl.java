/*
 * Delegates reads, inserts, paging and deletes for discount-scheme entries to the injected DAO and
 * returns its results unchanged. Only searchPage adds logic: it writes paging keys into the
 * caller's map, runs a count query and then the page query in a new transaction, and records the
 * count on the pager.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.OgndiscountschemertDao;
import com.norsavan.model.Ogndiscountscheme;
import com.norsavan.model.Ogndiscountschemert;
import com.norsavan.service.OgndiscountschemertService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OgndiscountschemertServiceImpl implements
		OgndiscountschemertService {
	
	@Autowired
	private OgndiscountschemertDao ogndiscountschemertDao;

	@Override
	public List<Ogndiscountschemert> getByOgndiscountschemeid(
			int ogndiscountschemeid) {
		return ogndiscountschemertDao.getByOgndiscountschemeid(ogndiscountschemeid);
	}
	
	@Override
	public List<Ogndiscountscheme> getOgndiscountschemeByOgndiscountschemeid(
			int ogndiscountschemeid) {
		return ogndiscountschemertDao.getOgndiscountschemeByOgndiscountschemeid(ogndiscountschemeid);
	}

	@Override
	public List<Ogndiscountschemert> getAll() {
		return ogndiscountschemertDao.getAll();
	}

	@Override
	public int insert(Ogndiscountschemert ogndiscountschemert) {
		return ogndiscountschemertDao.insert(ogndiscountschemert);
	}

	@Override
	public int insertSelective(Ogndiscountschemert ogndiscountschemert) {
		return ogndiscountschemertDao.insertSelective(ogndiscountschemert);
	}

	/**
	 * REQUIRES_NEW makes Spring suspend any caller transaction and run both queries in a fresh
	 * one. The caller's map is changed in place: rowStart and pageSize are added before the count
	 * query, so that query receives them too. The pager's row count is set before the rows are
	 * fetched.
	 */
	@Transactional(readOnly=false,propagation = Propagation.REQUIRES_NEW)
	@Override
	public List<Ogndiscountschemert> searchPage(Map<String, Object> conditions,
			DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
	    conditions.put("pageSize", pager.getPageSize());
	    int rowCount = ogndiscountschemertDao.searchPageCount(conditions);
	    pager.setRowCount(rowCount);
	    List<Ogndiscountschemert> list = ogndiscountschemertDao.searchPage(conditions);
		return list;
	}

	@Override
	public int delByOgndiscountschemeid(int ogndiscountschemeid) {
		return ogndiscountschemertDao.delByOgndiscountschemeid(ogndiscountschemeid);
	}

}
