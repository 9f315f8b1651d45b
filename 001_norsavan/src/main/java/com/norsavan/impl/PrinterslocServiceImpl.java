/*
 * Spring service bean for printer-location links that forwards each call to the autowired
 * PrinterslocDao. Lookups come in pairs keyed by blid, pitguid or guid: one returns the
 * Printersloc rows, the other returns the related Businessloc, Printerinfotype or Printerdevice
 * rows. searchPage fills paging keys into the caller's map, stores the DAO count on the DataPager
 * and then fetches the page. insertBatch is the only write method annotated @Transactional.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.PrinterslocDao;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerinfotype;
import com.norsavan.model.Printersloc;
import com.norsavan.service.PrinterslocService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PrinterslocServiceImpl implements PrinterslocService {

	@Autowired
	private PrinterslocDao printerslocDao;

	@Override
	public List<Printersloc> getByBlid(int blid) {
		return printerslocDao.getByBlid(blid);
	}

	@Override
	public List<Businessloc> getBusinesslocByBlid(int blid) {
		return printerslocDao.getBusinesslocByBlid(blid);
	}

	@Override
	public List<Printersloc> getByPitguid(String pitguid) {
		return printerslocDao.getByPitguid(pitguid);
	}

	@Override
	public List<Printerinfotype> getPrinterinfotypeByPitguid(String pitguid) {
		return printerslocDao.getPrinterinfotypeByPitguid(pitguid);
	}

	@Override
	public List<Printersloc> getByGuid(String guid) {
		return printerslocDao.getByGuid(guid);
	}

	@Override
	public List<Printerdevice> getPrinterdeviceByGuid(String guid) {
		return printerslocDao.getPrinterdeviceByGuid(guid);
	}

	@Override
	public List<Printersloc> getAll() {
		return printerslocDao.getAll();
	}

	@Override
	public int insert(Printersloc printersloc) {
		return printerslocDao.insert(printersloc);
	}

	@Override
	public int insertSelective(Printersloc printersloc) {
		return printerslocDao.insertSelective(printersloc);
	}

	/**
	 * REQUIRES_NEW suspends any caller transaction. rowStart and pageSize stay in the caller's map
	 * after return, and the count is set on the pager before the rows are read.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Printersloc> searchPage(Map<String, Object> conditions, DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount = printerslocDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Printersloc> list = printerslocDao.searchPage(conditions);
		return list;
	}

	@Override
	@Transactional
	public int insertBatch(List<Printersloc> printersloc) {
		return printerslocDao.insertBatch(printersloc);
	}

	@Override
	public int delete(String pdguid) {
		return printerslocDao.delete(pdguid);
	}

	@Override
	public List<Printersloc> getPrintersloc(Printersloc printersloc) {
		return printerslocDao.getPrintersloc(printersloc);
	}

}
