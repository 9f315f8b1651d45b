/*
 * Spring service bean for printer info bill records. Every method except searchPage passes its
 * arguments straight to the autowired PrinterinfobillDao and returns the DAO result unchanged,
 * with no checks or caching. Lookups by pitguid return either the bills or the matching
 * Printerinfotype rows. searchPage is the one method with logic of its own: it puts paging keys
 * into the caller's condition map, asks the DAO for the total count, stores it on the DataPager
 * and then fetches the page rows.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.PrinterinfobillDao;
import com.norsavan.model.Printerinfobill;
import com.norsavan.model.Printerinfotype;
import com.norsavan.service.PrinterinfobillService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PrinterinfobillServiceImpl implements PrinterinfobillService {

	@Autowired
	private PrinterinfobillDao printerinfobillDao;

	@Override
	public Printerinfobill get(String pibguid) {

		return printerinfobillDao.get(pibguid);
	}

	@Override
	public List<Printerinfobill> getByPitguid(String pitguid) {
		return printerinfobillDao.getByPitguid(pitguid);
	}

	@Override
	public List<Printerinfotype> getPrinterinfotypeByPitguid(String pitguid) {
		return printerinfobillDao.getPrinterinfotypeByPitguid(pitguid);
	}

	@Override
	public List<Printerinfobill> getAll() {

		return printerinfobillDao.getAll();
	}

	@Override
	public int insert(Printerinfobill printerinfobill) {

		return printerinfobillDao.insert(printerinfobill);
	}

	@Override
	public int insertSelective(Printerinfobill printerinfobill) {

		return printerinfobillDao.insertSelective(printerinfobill);
	}

	@Override
	public int update(Printerinfobill printerinfobill) {

		return printerinfobillDao.update(printerinfobill);
	}

	@Override
	public int updateSelective(Printerinfobill printerinfobill) {

		return printerinfobillDao.updateSelective(printerinfobill);
	}

	/**
	 * REQUIRES_NEW makes Spring suspend any caller transaction and run the count and page queries
	 * in a fresh one.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Printerinfobill> searchPage(Map<String, Object> conditions, DataPager pager) {
		// This changes the caller's map: a pager with start row 20 and size 10 leaves rowStart=20
		// and pageSize=10 in it, and both DAO queries read them from there.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		// The count runs before the fetch and is stored on the pager, so the caller gets the total
		// together with the page.
		int rowCount = printerinfobillDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Printerinfobill> list = printerinfobillDao.searchPage(conditions);
		return list;
	}

	@Override
	public int setEnable(String pibguid) {

		return printerinfobillDao.setEnable(pibguid);
	}

	@Override
	public int setDisable(String pibguid) {

		return printerinfobillDao.setDisable(pibguid);
	}

	@Override
	public int delete(String pibguid) {

		return printerinfobillDao.delete(pibguid);
	}

	@Override
	public int insertBatch(List<Printerinfobill> printerinfobill) {

		return printerinfobillDao.insertBatch(printerinfobill);
	}

	@Override
	public List<Printerinfobill> search(int status) {

		return printerinfobillDao.search(status);
	}

}
