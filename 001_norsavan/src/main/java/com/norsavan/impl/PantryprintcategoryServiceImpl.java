package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.PantryprintcategoryDao;
import com.norsavan.model.Pantryprintcategory;
import com.norsavan.service.PantryprintcategoryService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of PantryprintcategoryService.
 * Table: Pantryprintcategory
 */
@Service
public class PantryprintcategoryServiceImpl implements PantryprintcategoryService {

	@Autowired
	private PantryprintcategoryDao pantryprintcategoryDao;

	/**
	 * select data by id.
	 *
	 * @param pantryid the pantryid
	 * @return Pantryprintcategory
	 */
	public Pantryprintcategory get(int pantryid) {
		return pantryprintcategoryDao.get(pantryid);
	}

	/**
	 * select all data.
	 *
	 * @return List
	 */
	public List<Pantryprintcategory> getAll() {
		return pantryprintcategoryDao.getAll();
	}

	/**
	 * insert data.
	 *
	 * @param pantryprintcategory the pantryprintcategory
	 * @return the result
	 */
	public int insert(Pantryprintcategory pantryprintcategory) {
		return pantryprintcategoryDao.insert(pantryprintcategory);
	}

	/**
	 * insert data not null.
	 *
	 * @param pantryprintcategory the pantryprintcategory
	 * @return the result
	 */
	public int insertSelective(Pantryprintcategory pantryprintcategory) {
		return pantryprintcategoryDao.insertSelective(pantryprintcategory);
	}

	/**
	 * update data.
	 *
	 * @param pantryprintcategory the pantryprintcategory
	 * @return the result
	 */
	public int update(Pantryprintcategory pantryprintcategory) {
		return pantryprintcategoryDao.update(pantryprintcategory);
	}
	/**
	 * update data not null.
	 *
	 * @param pantryprintcategory the pantryprintcategory
	 * @return the result
	 */
	public int updateSelective(Pantryprintcategory pantryprintcategory) {
		return pantryprintcategoryDao.updateSelective(pantryprintcategory);
	}
	/**
	 * select data by page.
	 *
	 * @param conditions the conditions
	 * @param pager the pager
	 * @return List
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Pantryprintcategory> searchPage(Map<String, Object> conditions, DataPager pager) {
		// The pager's start row and page size go into the caller's conditions map under rowStart
		// and pageSize. Both DAO queries read them from there, and they remain in the map
		// afterwards.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		// The row count is queried first and saved on the pager so that the total is available
		// together with the page. The method always starts a new transaction, suspending one the
		// caller may hold, and both queries run inside it.
		int rowCount = pantryprintcategoryDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Pantryprintcategory> list = pantryprintcategoryDao.searchPage(conditions);
		return list;

	}
	/**
	 * delete data.
	 *
	 * @param pantryid the pantryid
	 * @return the result
	 */
	public int delete(int pantryid) {
		return pantryprintcategoryDao.delete(pantryid);
	}

}
