/*
 * Handles Billpantry records by passing each get, insert and update call to the injected
 * BillpantryDao and returning its result unchanged. searchPage combines a count query and a page
 * query over one condition map, leaving the count on the DataPager for the caller and returning
 * the rows.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BillpantryDao;
import com.norsavan.model.Billpantry;
import com.norsavan.service.BillpantryService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BillpantryServiceImpl implements BillpantryService {

	@Autowired
	private BillpantryDao billpantryDao;
	
	public Billpantry get(int bilpantryid) {
		return billpantryDao.get(bilpantryid);
	}

	public List<Billpantry> getAll() {
		return billpantryDao.getAll();
	}

	public int insert(Billpantry billpantry) {
		return billpantryDao.insert(billpantry);
	}

	public int insertSelective(Billpantry billpantry) {
		return billpantryDao.insertSelective(billpantry);
	}

	public int update(Billpantry billpantry) {
		return billpantryDao.update(billpantry);
	}

	public int updateSelective(Billpantry billpantry) {
		return billpantryDao.updateSelective(billpantry);
	}

	@Transactional(readOnly=false,propagation=Propagation.REQUIRES_NEW)
	public List<Billpantry> searchPage(Map<String, Object> conditions, DataPager pager) {
		// Putting rowStart and pageSize into conditions means the caller's map keeps these two
		// keys after the call; reusing it for another page replaces them, since put overwrites
		// existing entries.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount=billpantryDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Billpantry> list=billpantryDao.searchPage(conditions);
		return list;
	}

}
