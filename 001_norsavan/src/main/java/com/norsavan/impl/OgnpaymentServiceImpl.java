/*
 * Passes payment-record lookups, inserts, updates and deletes straight through to the injected
 * DAO. searchPage is the one method with steps of its own: it adds paging keys to the caller's
 * map, then counts and loads a page in a new transaction.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.OgnpaymentDao;
import com.norsavan.model.Ognpayment;
import com.norsavan.service.OgnpaymentService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OgnpaymentServiceImpl implements OgnpaymentService {
	
	@Autowired
	private OgnpaymentDao ognpaymentDao;
	
	@Override
	public Ognpayment get(int ognpaymentid) {
		return ognpaymentDao.get(ognpaymentid);
	}
	
	@Override
	public List<Ognpayment> getByPmid(int pmid) {
		return ognpaymentDao.getByPmid(pmid);
	}

	@Override
	public List<Ognpayment> getByOgnid(int ognid) {
		return ognpaymentDao.getByOgnid(ognid);
	}

	@Override
	public List<Ognpayment> getAll() {
		return ognpaymentDao.getAll();
	}

	@Override
	public int insert(Ognpayment ognpayment) {
		return ognpaymentDao.insert(ognpayment);
	}

	@Override
	public int insertSelective(Ognpayment ognpayment) {
		return ognpaymentDao.insertSelective(ognpayment);
	}

	@Override
	public int update(Ognpayment ognpayment) {
		return ognpaymentDao.update(ognpayment);
	}
	
	@Override
	public int updateSelective(Ognpayment ognpayment) {
		return ognpaymentDao.updateSelective(ognpayment);
	}

	/**
	 * The total is stored on the pager before the page is loaded, so a caller reading the pager
	 * afterwards sees the number of matching rows rather than the page size. The map is mutated,
	 * so any later use of it still carries rowStart and pageSize.
	 */
	@Transactional(readOnly=false,propagation = Propagation.REQUIRES_NEW)
	@Override
	public List<Ognpayment> searchPage(Map<String, Object> conditions, DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
	    conditions.put("pageSize", pager.getPageSize());
	    int rowCount = ognpaymentDao.searchPageCount(conditions);
	    pager.setRowCount(rowCount);
	    List<Ognpayment> list = ognpaymentDao.searchPage(conditions);
		return list;	
	}

	@Override
	public List<Ognpayment> getByOgnidPmid(int ognid, int pmid) {
		return ognpaymentDao.getByOgnidPmids(ognid, pmid);
	}

	@Override
	public int deleteByPmid(int pmid) {
		return ognpaymentDao.deleteByPmid(pmid);
	}

}
