/*
 * Passes Billdetailedbackcount reads and writes straight through to BilldetailedbackcountDao,
 * returning whatever the DAO returns. Its one method with logic is a paged search, which puts the
 * paging values into the caller's condition map and records the total row count on the caller's
 * pager.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BilldetailedbackcountDao;
import com.norsavan.model.Billdetailedbackcount;
import com.norsavan.service.BilldetailedbackcountService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BilldetailedbackcountServiceImpl implements BilldetailedbackcountService {

	@Autowired
	private BilldetailedbackcountDao billdetailedbackcountDao;

	public Billdetailedbackcount get(int bdbcid) {
		return billdetailedbackcountDao.get(bdbcid);
	}
	
	public List<Billdetailedbackcount> getByBilldetailedid(int billdetailedid){
	    return billdetailedbackcountDao.getByBilldetailedid(billdetailedid);
    }

	public List<Billdetailedbackcount> getAll() {
		return billdetailedbackcountDao.getAll();
	}

	public int insert(Billdetailedbackcount billdetailedbackcount) {
		return billdetailedbackcountDao.insert(billdetailedbackcount);
	}

	public int insertSelective(Billdetailedbackcount billdetailedbackcount) {
		return billdetailedbackcountDao.insertSelective(billdetailedbackcount);
	}

	public int update(Billdetailedbackcount billdetailedbackcount) {
		return billdetailedbackcountDao.update(billdetailedbackcount);
	}

	public int updateSelective(Billdetailedbackcount billdetailedbackcount) {
		return billdetailedbackcountDao.updateSelective(billdetailedbackcount);
	}

	/**
	 * The conditions map must be non-null and mutable, because rowStart and pageSize are added to
	 * it and left there after the call. The count query gets the same map, paging keys included,
	 * before the page query runs. REQUIRES_NEW runs the method in a new transaction of its own and
	 * suspends any transaction the caller has open.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Billdetailedbackcount> searchPage(Map<String, Object> conditions, DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount = billdetailedbackcountDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Billdetailedbackcount> list = billdetailedbackcountDao.searchPage(conditions);
		return list;

	}

}
