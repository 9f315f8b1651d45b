package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.PantrybusinesslocDao;
import com.norsavan.model.Pantrybusinessloc;
import com.norsavan.service.PantrybusinesslocService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of PantrybusinesslocService.
 * Table: Pantrybusinessloc
 */
@Service
public class PantrybusinesslocServiceImpl implements PantrybusinesslocService {

	@Autowired
	private PantrybusinesslocDao pantrybusinesslocDao;

	/**
	 * select data by id.
	 *
	 * @param pantryid the pantryid
	 * @return Pantrybusinessloc
	 */
	public Pantrybusinessloc get(int pantryid) {
		return pantrybusinesslocDao.get(pantryid);
	}

	/**
	 * select all data.
	 *
	 * @return List
	 */
	public List<Pantrybusinessloc> getAll() {
		return pantrybusinesslocDao.getAll();
	}

	/**
	 * insert data.
	 *
	 * @param pantrybusinessloc the pantrybusinessloc
	 * @return the result
	 */
	public int insert(Pantrybusinessloc pantrybusinessloc) {
		return pantrybusinesslocDao.insert(pantrybusinessloc);
	}

	/**
	 * insert data not null.
	 *
	 * @param pantrybusinessloc the pantrybusinessloc
	 * @return the result
	 */
	public int insertSelective(Pantrybusinessloc pantrybusinessloc) {
		return pantrybusinesslocDao.insertSelective(pantrybusinessloc);
	}

	/**
	 * update data.
	 *
	 * @param pantrybusinessloc the pantrybusinessloc
	 * @return the result
	 */
	public int update(Pantrybusinessloc pantrybusinessloc) {
		return pantrybusinesslocDao.update(pantrybusinessloc);
	}
	/**
	 * update data not null.
	 *
	 * @param pantrybusinessloc the pantrybusinessloc
	 * @return the result
	 */
	public int updateSelective(Pantrybusinessloc pantrybusinessloc) {
		return pantrybusinesslocDao.updateSelective(pantrybusinessloc);
	}
	/**
	 * select data by page.
	 *
	 * @param conditions the conditions
	 * @param pager the pager
	 * @return List
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Pantrybusinessloc> searchPage(Map<String, Object> conditions, DataPager pager) {
		// rowStart and pageSize are added to the caller's own map and stay there after the call.
		// Any values already under those keys are replaced by the pager's.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		// The total is counted before the page is read and set on the pager, so the pager reports
		// all matching rows, not just this page. REQUIRES_NEW runs both reads in a transaction of
		// their own, separate from any caller transaction.
		int rowCount = pantrybusinesslocDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Pantrybusinessloc> list = pantrybusinesslocDao.searchPage(conditions);
		return list;

	}
	/**
	 * delete data.
	 *
	 * @param pantryid the pantryid
	 * @return the result
	 */
	public int delete(int pantryid) {
		return pantrybusinesslocDao.delete(pantryid);
	}

}
