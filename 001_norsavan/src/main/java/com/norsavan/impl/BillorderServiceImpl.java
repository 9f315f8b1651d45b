/*
 * Exposes Billorder records to callers by handing each lookup, insert and update straight to the
 * injected BillorderDao and returning its result unchanged. searchPage alone adds steps: it copies
 * the pager's start row and page size into the caller's condition map, asks the DAO for the total
 * matching count, stores that count on the pager, then fetches the page rows.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BillorderDao;
import com.norsavan.model.Billorder;
import com.norsavan.service.BillorderService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BillorderServiceImpl implements BillorderService {

	@Autowired
	private BillorderDao billorderDao;
	
	public Billorder get(int billorderid) {
		return billorderDao.get(billorderid);
	}

	public List<Billorder> getByRsvncid(int rsvncid) {
		return billorderDao.getByRsvncid(rsvncid);
	}
	
	public List<Billorder> getAll() {
		return billorderDao.getAll();
	}

	public int insert(Billorder billorder) {
		return billorderDao.insert(billorder);
	}

	public int insertSelective(Billorder billorder) {
		return billorderDao.insertSelective(billorder); 
	}

	public int update(Billorder billorder) {
		return billorderDao.update(billorder);
	}

	public int updateSelective(Billorder billorder) {
		return billorderDao.updateSelective(billorder);
	}

	@Transactional(readOnly=false,propagation=Propagation.REQUIRES_NEW)
	public List<Billorder> searchPage(Map<String, Object> conditions, DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		// The count is taken and stored before the rows are fetched, so the pager already holds
		// the total when the list is returned.
		int rowCount=billorderDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Billorder> list=billorderDao.searchPage(conditions);
		return list;
	}

}
