/*
 * Wraps CashboxDao for cash drawer records and opens the drawer. openCashBox stores who opened the
 * drawer and when, then sends the open command through PrintService to the given computer.
 * searchPage fills in paging values and the total row count before fetching one page.
 */
package com.norsavan.impl;

import com.norsavan.bean.DrawBillReq;
import com.norsavan.common.DataPager;
import com.norsavan.dao.CashboxDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Cashbox;
import com.norsavan.model.Organizations;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CashboxService;
import com.norsavan.service.PrintService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CashboxServiceImpl implements  CashboxService{
	@Autowired
	private CashboxDao cashboxDao;
	@Autowired
	private OrganizationsDao organizationsDao;
	@Autowired
	private UserinfoDao userinfoDao;
	@Resource(name = "printServiceImpl")
	private PrintService printService;

	public Cashbox get(int cashboxid) {
		return cashboxDao.get(cashboxid);
	}
	public List<Cashbox> getAll() {
		return cashboxDao.getAll();
	}
	public int insert(Cashbox cashbox) {
		return cashboxDao.insert(cashbox);
	}
	public int insertSelective(Cashbox cashbox) {
		return cashboxDao.insertSelective(cashbox);
	}
	public int update(Cashbox cashbox) {
		return cashboxDao.update(cashbox);
	}
	public int updateSelective(Cashbox cashbox) {
		return cashboxDao.updateSelective(cashbox);
	}
	/**
	 * Runs in a new transaction. It adds rowStart and pageSize to the caller's conditions map, so
	 * the count query and the page query see the same filters, and stores the total row count on
	 * pager.
	 */
	@Transactional (readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Cashbox> searchPage(Map<String, Object> conditions, DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount = cashboxDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Cashbox> list = cashboxDao.searchPage(conditions);
		return list;
	}
	/**
	 * Expects at least one organization and a user for epno; the record uses the first
	 * organization's ognid and that user's epid. The record is inserted before the print call, so
	 * it stays stored even if printing fails.
	 */
	public Map<String, Object> openCashBox(DrawBillReq drawBillReq) {
		Map<String, Object> resultMap = new HashMap<String, Object>();

		Cashbox cashbox = new Cashbox();
		List<Organizations> organizations = new ArrayList<Organizations>();
		Userinfo userinfo = new Userinfo();
		organizations = organizationsDao.getAll();
		userinfo = userinfoDao.getByEpno(drawBillReq.getEpno());
		cashbox.setOgnid(organizations.get(0).getOgnid());
		cashbox.setTime(new Date());
		cashbox.setWaiterepid(userinfo.getEpid());
		cashboxDao.insert(cashbox);
		printService.openCashBoxPrint(drawBillReq.getComputerip());
		//操作成功
		resultMap.put("code", "0");
		resultMap.put("msg",new HashedMap() {{
			put("Successfuloperation!", null);
		}});
		return resultMap;
	}
	public int getMaxId(){
		return cashboxDao.getMaxId();
	}
}
