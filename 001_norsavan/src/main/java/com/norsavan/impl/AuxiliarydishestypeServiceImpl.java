/*
 * Exposes the auxiliary dish type operations by passing each call straight to
 * AuxiliarydishestypeDao and returning its result unchanged. searchPage is the only method with
 * logic of its own: it writes paging bounds into the caller's conditions, counts matching rows
 * into the pager, then fetches the page.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.AuxiliarydishestypeDao;
import com.norsavan.model.Auxiliarydishestype;
import com.norsavan.service.AuxiliarydishestypeService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AuxiliarydishestypeServiceImpl implements  AuxiliarydishestypeService{

	@Autowired
	private AuxiliarydishestypeDao auxiliarydishestypeDao;
	
	@Override
	public Auxiliarydishestype get(int rpdid) {

		return auxiliarydishestypeDao.get(rpdid);
	}

	@Override
	public List<Auxiliarydishestype> getByDishesid(int dishesid) {
		return auxiliarydishestypeDao.getByDishesid(dishesid);
	}
	@Override
	public List<Auxiliarydishestype> getAll() {
		return auxiliarydishestypeDao.getAll();
	}

	@Override
	public int insert(Auxiliarydishestype auxiliarydishestype) {
		return auxiliarydishestypeDao.insert(auxiliarydishestype);
	}

	@Override
	public int insertSelective(Auxiliarydishestype auxiliarydishestype) {
		return auxiliarydishestypeDao.insertSelective(auxiliarydishestype);
	}

	@Override
	public int update(Auxiliarydishestype auxiliarydishestype) {
		return auxiliarydishestypeDao.update(auxiliarydishestype);
	}

	@Override
	public int updateSelective(Auxiliarydishestype auxiliarydishestype) {
		return auxiliarydishestypeDao.updateSelective(auxiliarydishestype);
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Auxiliarydishestype> searchPage(Map<String, Object> conditions, DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		// The count uses the same conditions, paging keys included, and is stored on the pager
		// before the page query runs.
		int rowCount = auxiliarydishestypeDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Auxiliarydishestype> list = auxiliarydishestypeDao.searchPage(conditions);
		return list;
	}

	@Override
	public int delete(int rpdid) {
		return auxiliarydishestypeDao.delete(rpdid);
	}

	@Override
	public List<Auxiliarydishestype> getDishesid(int dishesid) {
		return auxiliarydishestypeDao.getDishes(dishesid);
	}

}
