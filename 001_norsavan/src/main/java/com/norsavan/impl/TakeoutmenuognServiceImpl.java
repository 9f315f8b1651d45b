/*
 * Exposes Takeoutmenuogn rows as a Spring service backed by TakeoutmenuognDao. Every method except
 * searchPage forwards its argument to the matching DAO call and returns that call's result
 * unchanged.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.TakeoutmenuognDao;
import com.norsavan.model.Takeoutmenuogn;
import com.norsavan.service.TakeoutmenuognService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TakeoutmenuognServiceImpl implements TakeoutmenuognService {

	@Autowired
	private TakeoutmenuognDao takeoutmenuognDao;

	public List<Takeoutmenuogn> getByMenuid(int menuid) {
		return this.takeoutmenuognDao.getByMenuid(menuid);
	}

	public List<Takeoutmenuogn> getByOgnid(int ognid) {
		return this.takeoutmenuognDao.getByOgnid(ognid);
	}

	public List<Takeoutmenuogn> getAll() {
		return this.takeoutmenuognDao.getAll();
	}

	public int insert(Takeoutmenuogn Takeoutmenuogn) {
		return this.takeoutmenuognDao.insert(Takeoutmenuogn);
	}

	public int insertSelective(Takeoutmenuogn Takeoutmenuogn) {
		return this.takeoutmenuognDao.insertSelective(Takeoutmenuogn);
	}

	/**
	 * Runs in a new transaction of its own, suspending the caller's. It puts rowStart and pageSize
	 * from the pager into the caller's map, so the map must be non-null and mutable, and it keeps
	 * both keys afterwards. The count query runs first and sets the pager's row count; then the
	 * same map drives the page query.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Takeoutmenuogn> searchPage(Map<String, Object> conditions, DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount = this.takeoutmenuognDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Takeoutmenuogn> list = this.takeoutmenuognDao.searchPage(conditions);
		return list;
	}

	public int delByOgnid(int ognid) {
		return this.takeoutmenuognDao.delByOgnid(ognid);
	}

	public List<Takeoutmenuogn> getOtherByMenuid(int menuid) {
		return this.takeoutmenuognDao.getOtherByMenuid(menuid);
	}

	public int checkOgn(int brand) {
		return this.takeoutmenuognDao.checkOgn(brand);
	}

}
