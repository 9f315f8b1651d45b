package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.PantryDao;
import com.norsavan.model.Pantry;
import com.norsavan.service.PantryService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of PantryService.
 * Table: Pantry
 */
@Service
public class PantryServiceImpl implements PantryService {

	@Autowired
	private PantryDao pantryDao;

	/**
	 * select data by id.
	 *
	 * @param pantryid the pantryid
	 * @return Pantry
	 */
	public Pantry get(int pantryid) {
		return pantryDao.get(pantryid);
	}

	/**
	 * select all data.
	 *
	 * @return List
	 */
	public List<Pantry> getAll() {
		return pantryDao.getAll();
	}

	/**
	 * insert data.
	 *
	 * @param pantry the pantry
	 * @return the result
	 */
	public int insert(Pantry pantry) {
		return pantryDao.insert(pantry);
	}

	/**
	 * insert data not null.
	 *
	 * @param pantry the pantry
	 * @return the result
	 */
	public int insertSelective(Pantry pantry) {
		return pantryDao.insertSelective(pantry);
	}

	/**
	 * update data.
	 *
	 * @param pantry the pantry
	 * @return the result
	 */
	public int update(Pantry pantry) {
		return pantryDao.update(pantry);
	}
	/**
	 * update data not null.
	 *
	 * @param pantry the pantry
	 * @return the result
	 */
	public int updateSelective(Pantry pantry) {
		return pantryDao.updateSelective(pantry);
	}
	/**
	 * select data by page.
	 *
	 * @param conditions the conditions
	 * @param pager the pager
	 * @return List
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Pantry> searchPage(Map<String, Object> conditions, DataPager pager) {
		// Paging keys are written into the caller's map, so the same map feeds both the count
		// query and the page query. Existing rowStart or pageSize entries are overwritten.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		// The count runs first and is stored on the pager, so the caller gets the total row count
		// along with one page. Both queries run in a new transaction that suspends any caller
		// transaction.
		int rowCount = pantryDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Pantry> list = pantryDao.searchPage(conditions);
		return list;

	}
	/**
	 * delete data.
	 *
	 * @param pantryid the pantryid
	 * @return the result
	 */
	public int delete(int pantryid) {
		return pantryDao.delete(pantryid);
	}

}
