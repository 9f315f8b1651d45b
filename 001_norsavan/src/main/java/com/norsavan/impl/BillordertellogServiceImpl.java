/*
 * Serves Billordertellog records by forwarding every get, insert and update call to the injected
 * BillordertellogDao. searchPage writes the pager's start row and page size into the conditions,
 * records the DAO's total count on the pager, then returns the DAO's page.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BillordertellogDao;
import com.norsavan.model.Billordertellog;
import com.norsavan.service.BillordertellogService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BillordertellogServiceImpl implements BillordertellogService {

	@Autowired
	private BillordertellogDao billordertellogDao; 
	
	public Billordertellog get(int billordertelid) {
		return billordertellogDao.get(billordertelid);
	}

	public List<Billordertellog> getAll() {
		return billordertellogDao.getAll();
	}

	public int insert(Billordertellog billordertellog) {
		return billordertellogDao.insert(billordertellog);
	}

	public int insertSelective(Billordertellog billordertellog) {
		return billordertellogDao.insertSelective(billordertellog);
	}

	public int update(Billordertellog billordertellog) {
		return billordertellogDao.update(billordertellog);
	}

	public int updateSelective(Billordertellog billordertellog) {
		return billordertellogDao.updateSelective(billordertellog);
	}

	/**
	 * Through the Spring proxy, REQUIRES_NEW suspends any transaction the caller holds and runs
	 * both queries in a fresh one; a call from inside this class bypasses the proxy and gets no
	 * new transaction.
	 */
	@Transactional(readOnly=false,propagation=Propagation.REQUIRES_NEW)
	public List<Billordertellog> searchPage(Map<String, Object> conditions, DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount=billordertellogDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Billordertellog> list=billordertellogDao.searchPage(conditions);
		return list;
	}

}
