/*
 * Spring service bean for printer info types that forwards get, getAll, the inserts and updates,
 * enable and disable, delete and the status search one-to-one to the autowired PrinterinfotypeDao.
 * searchPage follows a fixed order: paging keys go into the caller's map, the total count goes
 * onto the DataPager, and then the page query runs.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.PrinterinfotypeDao;
import com.norsavan.model.Printerinfotype;
import com.norsavan.service.PrinterinfotypeService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PrinterinfotypeServiceImpl implements PrinterinfotypeService {

	@Autowired
	private PrinterinfotypeDao printerinfotypeDao;

	@Override
	public Printerinfotype get(String pitguid) {
		return printerinfotypeDao.get(pitguid);
	}

	@Override
	public List<Printerinfotype> getAll() {
		return printerinfotypeDao.getAll();
	}

	@Override
	public int insert(Printerinfotype printerinfotype) {
		return printerinfotypeDao.insert(printerinfotype);
	}

	@Override
	public int insertSelective(Printerinfotype printerinfotype) {
		return printerinfotypeDao.insertSelective(printerinfotype);
	}

	@Override
	public int update(Printerinfotype printerinfotype) {
		return printerinfotypeDao.update(printerinfotype);
	}

	@Override
	public int updateSelective(Printerinfotype printerinfotype) {
		return printerinfotypeDao.updateSelective(printerinfotype);
	}

	/**
	 * Runs in a new transaction and suspends any transaction the caller holds; the conditions map
	 * is changed in place with rowStart and pageSize.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Printerinfotype> searchPage(Map<String, Object> conditions, DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount = printerinfotypeDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Printerinfotype> list = printerinfotypeDao.searchPage(conditions);
		return list;
	}

	@Override
	public int setEnable(String pitguid) {
		return printerinfotypeDao.setEnable(pitguid);
	}

	@Override
	public int setDisable(String pitguid) {
		return printerinfotypeDao.setDisable(pitguid);
	}

	@Override
	public int delete(String pitguid) {
		return printerinfotypeDao.delete(pitguid);
	}

	/**
	 * pitguid arrives here as an int, unlike the String key taken by get, setEnable, setDisable
	 * and delete, and both ints go to the DAO as given.
	 */
	@Override
	public List<Printerinfotype> search(int status, int pitguid) {

		return printerinfotypeDao.search(status, pitguid);
	}

}
