/*
 * Thin service layer over PrinterinfoDao: nearly every method hands its argument straight to the
 * matching DAO call and returns the result unchanged. The exception is searchPage, which writes
 * paging bounds into the caller's condition map, runs a count query, stores that count on the
 * pager and then fetches the page. Print records can be looked up by device, type or bill guid,
 * inserted singly or in batch, deleted by date, and filtered for exceptional printers.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.ExceptionalPrintinfo;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Printerinfobill;
import com.norsavan.model.Printerinfotype;
import com.norsavan.service.PrinterinfoService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PrinterinfoServiceImpl implements PrinterinfoService {
	/**
	 * Fixed status value that getExceptionalPrinters passes to the DAO.
	 */
	private static int Exceptionprint = -2;
	
    @Autowired
    private PrinterinfoDao printerinfoDao;

	@Override
	public List<Printerinfo> getByPdguid(String pdguid) {
		return printerinfoDao.getByPdguid(pdguid);
	}

	@Override
	public List<Printerdevice> getPrinterdeviceByPdguid(String pdguid) {
		return printerinfoDao.getPrinterdeviceByPdguid(pdguid);
	}

	@Override
	public List<Printerinfo> getByPitguid(String pitguid) {
		return printerinfoDao.getByPitguid(pitguid);
	}

	@Override
	public List<Printerinfotype> getPrinterinfotypeByPitguid(String pitguid) {
		return printerinfoDao.getPrinterinfotypeByPitguid(pitguid);
	}

	@Override
	public List<Printerinfo> getByPibguid(String pibguid) {
		return printerinfoDao.getByPibguid(pibguid);
	}

	@Override
	public List<Printerinfobill> getPrinterinfobillByPibguid(String pibguid) {
		return printerinfoDao.getPrinterinfobillByPibguid(pibguid);
	}

	@Override
	public List<Printerinfo> getAll() {
		return printerinfoDao.getAll();
	}

	@Override
	public int insert(Printerinfo printerinfo) {
		return printerinfoDao.insert(printerinfo);
	}

	@Override
	public int insertSelective(Printerinfo printerinfo) {
		return printerinfoDao.insertSelective(printerinfo);
	}
	
    /**
     * Runs in its own new transaction, suspending any transaction the caller already has open.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	@Override
	public List<Printerinfo> searchPage(Map<String, Object> conditions, DataPager pager) {
		// Mutates the caller's map, so the same map later carries rowStart and pageSize into both
		// queries.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize",pager.getPageSize());
		// The count is taken with the same conditions before the page query, so the pager's total
		// matches the filter and not just the rows returned.
		int rowCount = printerinfoDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Printerinfo> list = printerinfoDao.searchPage(conditions);
		return list;
	}

	@Override
	public int insertBatch(List<Printerinfo> printerinfo) {
		return printerinfoDao.insertBatch(printerinfo);
	}

	@Override
	public List<ExceptionalPrintinfo> getExceptionalPrinters(int status) {
		// The DAO receives the Exceptionprint field and not the status argument.
		return printerinfoDao.getExceptionalPrinters(Exceptionprint);
	}

	@Override
	public void deleteByDate(String date) {
		printerinfoDao.deleteByDate(date);
	}
    
}
