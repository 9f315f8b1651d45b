/*
 * A Spring service that passes get, getAll, insert and update calls straight to
 * BillbackdetailedDao, plus searchPage, which adds paging on top of the DAO's count and page
 * queries.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.service.BillbackdetailedService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BillbackdetailedServiceImpl implements BillbackdetailedService{

	@Autowired
	private BillbackdetailedDao billbackdetailedDao;
	
	
	@Override
	public Billbackdetailed get(int billdetailedid) {
		return billbackdetailedDao.get(billdetailedid);
	}

	@Override
	public List<Billbackdetailed> getAll() {
		return billbackdetailedDao.getAll();
	}

	public int insert(Billbackdetailed billbackdetailed){
		return billbackdetailedDao.insert(billbackdetailed);
	}
	public int insertSelective(Billbackdetailed billbackdetailed){
		return billbackdetailedDao.insertSelective(billbackdetailed);
	}

	public int update(Billbackdetailed billbackdetailed){
		return billbackdetailedDao.update(billbackdetailed);
	}

	public int updateSelective(Billbackdetailed billbackdetailed){
		return billbackdetailedDao.updateSelective(billbackdetailed);
	}
	/**
	 * Puts rowStart and pageSize from the pager into the caller's conditions map, so that map is
	 * changed. It counts the matching rows into the pager first, then fetches one page. Runs in
	 * its own new transaction, suspending any transaction the caller has open.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Billbackdetailed> searchPage(Map<String, Object> conditions,DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		
		int rowCount = billbackdetailedDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		
		List<Billbackdetailed> list = billbackdetailedDao.searchPage(conditions);
		return list;
	}
	
}
