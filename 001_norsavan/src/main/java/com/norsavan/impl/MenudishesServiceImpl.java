/*
 * Spring service over MenudishesDao in which most methods forward their argument and return the
 * DAO result unchanged. searchPage adds paging keys to a caller's condition map, runs a count
 * query and a page query with that map, and reports the total back through the DataPager.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.MenudishesDao;
import com.norsavan.model.Dishes;
import com.norsavan.model.Menudishes;
import com.norsavan.service.MenudishesService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MenudishesServiceImpl implements MenudishesService {

	@Autowired
	private MenudishesDao menudishesDao;

	@Override
	public List<Menudishes> getByDishesid(int dishesid) {
		return menudishesDao.getByDishesid(dishesid);
	}

	@Override
	public List<Dishes> getDishesByDishesid(int dishesid) {
		return menudishesDao.getDishesByDishesid(dishesid);
	}

	@Override
	public List<Menudishes> getAll() {
		return menudishesDao.getAll();
	}
	
	@Override
	public int insert(Menudishes menudishes) {
		return menudishesDao.insert(menudishes);
	}

	@Override
	public int insertSelective(Menudishes menudishes) {
		return menudishesDao.insertSelective(menudishes);
	}

	/**
	 * Runs in a new transaction of its own, suspending any transaction of the caller while both
	 * queries run.
	 */
	@Transactional(readOnly = false,propagation=Propagation.REQUIRES_NEW)
	public List<Menudishes> searchPage(Map<String ,Object> conditions ,DataPager pager) {

		// The caller's map is changed in place: rowStart and pageSize remain in it after return,
		// and both queries read the same keys.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());

		// The total is stored on the pager before the page is fetched, so the caller gets the page
		// rows and the overall count together.
		int rowCount = menudishesDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);

		List<Menudishes> list = menudishesDao.searchPage(conditions);
		return list;
	}
}
