/*
 * Handles Billpackage records by delegating each method, including the list lookup getByBillid, to
 * the injected BillpackageDao and returning the DAO's answer as is. searchPage fills paging keys
 * from the DataPager into the condition map, sets the pager's row count from a count query, then
 * runs the page query.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BillpackageDao;
import com.norsavan.model.Billpackage;
import com.norsavan.service.BillpackageService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BillpackageServiceImpl implements BillpackageService {

	@Autowired
	private BillpackageDao billpackageDao;
	
	public Billpackage get(int billpackageid) {
		return billpackageDao.get(billpackageid);
	}

	public List<Billpackage> getByBillid(int billid) {
		return billpackageDao.getByBillid(billid);
	}
	
	public List<Billpackage> getAll() {
		return billpackageDao.getAll();
	}
	
	public int insert(Billpackage billpackage) {
		return billpackageDao.insert(billpackage);
	}

	public int insertSelective(Billpackage billpackage) {
		return billpackageDao.insertSelective(billpackage);
	}

	public int update(Billpackage billpackage) {
		return billpackageDao.update(billpackage);
	}

	public int updateSelective(Billpackage billpackage) {
		return billpackageDao.updateSelective(billpackage);
	}

	@Transactional(readOnly=false,propagation=Propagation.REQUIRES_NEW)
	public List<Billpackage> searchPage(Map<String, Object> conditions, DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		// Both DAO queries receive the same map, so the count query also sees rowStart and
		// pageSize; the pager's row count is whatever that query returns.
		int rowCount=billpackageDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Billpackage> list=billpackageDao.searchPage(conditions);
		return list;
	}

}
