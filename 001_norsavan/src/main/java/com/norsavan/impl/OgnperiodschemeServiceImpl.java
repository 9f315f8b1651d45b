/*
 * Provides period-scheme data through OgnperiodschemeDao. It reads schemes by pstid or ognid
 * together with their related Periodschemetime and Organizations rows, and it inserts, deletes by
 * pstid, returns the countEnableOrg count, and pages results. Each method except searchPage
 * returns the DAO's result as is.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.OgnperiodschemeDao;
import com.norsavan.model.Ognperiodscheme;
import com.norsavan.model.Organizations;
import com.norsavan.model.Periodschemetime;
import com.norsavan.service.OgnperiodschemeService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OgnperiodschemeServiceImpl implements OgnperiodschemeService {

	@Autowired
	private OgnperiodschemeDao ognperiodschemeDao;

	public List<Ognperiodscheme> getByPstid(int pstid){
		return ognperiodschemeDao.getByPstid(pstid);
	}
	/**
	 * Reads Periodschemetime rows through the period-scheme DAO rather than a separate one, keyed
	 * by the same pstid as getByPstid.
	 */
	public List<Periodschemetime> getPeriodschemetimeByPstid(int pstid){
		return ognperiodschemeDao.getPeriodschemetimeByPstid(pstid);
	}

	public List<Ognperiodscheme> getByOgnid(int ognid){
		return ognperiodschemeDao.getByOgnid(ognid);
	}
	public List<Organizations> getOrganizationsByOgnid(int ognid){
		return ognperiodschemeDao.getOrganizationsByOgnid(ognid);
	}

	public List<Ognperiodscheme> getAll() {
		return ognperiodschemeDao.getAll();
	}

	public int insert(Ognperiodscheme ognperiodscheme){
		return ognperiodschemeDao.insert(ognperiodscheme);
	}

	public int insertSelective(Ognperiodscheme ognperiodscheme){
		return ognperiodschemeDao.insertSelective(ognperiodscheme);
	}

	/**
	 * Opens a fresh transaction for the count and page queries. rowStart and pageSize are written
	 * into the caller's conditions map before either query, so the count query receives them as
	 * well. The pager's row count is set from that count before the page is fetched.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Ognperiodscheme> searchPage(Map<String, Object> conditions,
			DataPager pager) {
		// 设置当前页的起始行索引
		conditions.put("rowStart", pager.getStartRowIndex());
		// 指定每页显示的行数
		conditions.put("pageSize", pager.getPageSize());
		// 查询满足条件的记录总数
		int rowCount = ognperiodschemeDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		// 查询当前页的数据
		List<Ognperiodscheme> list = ognperiodschemeDao
				.searchPage(conditions);
		return list;
	}

	public int deleteByPstid(int pstid){
		return ognperiodschemeDao.deleteByPstid(pstid);
	}

	public int countEnableOrg() {
		return ognperiodschemeDao.countEnableOrg();
	}
}
