/*
 * Serves link records between dictionary entries and brands by passing each call straight to the
 * injected DAO. Only the paged search adds logic: it writes paging bounds into the caller's
 * condition map, stores the total match count on the pager, then fetches one page.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.DictionarybrandDao;
import com.norsavan.model.Brand;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Dictionarybrand;
import com.norsavan.service.DictionarybrandService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DictionarybrandServiceImpl implements DictionarybrandService {

	@Autowired
	private DictionarybrandDao dictionarybrandDao;

	public List<Dictionarybrand> getByDnid(int dnid) {
		return dictionarybrandDao.getByDnid(dnid);
	}
	
	public List<Dictionary> getDictionaryByDnid(int dnid) {
		return dictionarybrandDao.getDictionaryByDnid(dnid);
	}
	
	public List<Dictionarybrand> getByBrandid(int brandid) {
		return dictionarybrandDao.getByBrandid(brandid);
	}
	
	public List<Brand> getBrandByBrandid(int brandid) {
		return dictionarybrandDao.getBrandByBrandid(brandid);
	}
	
	public List<Dictionarybrand> getAll() {
		return dictionarybrandDao.getAll();
	}
	
	public int insert (Dictionarybrand dictionarybrand) {
		return dictionarybrandDao.insert(dictionarybrand);
	}
	
	public int insertSelective(Dictionarybrand dictionarybrand) {
		return dictionarybrandDao.insertSelective(dictionarybrand);
	}

	/**
	 * Runs in a new transaction, suspending any caller transaction, so the count and page queries
	 * run apart from the caller's work.
	 */
	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRES_NEW)
	public List<Dictionarybrand> searchPage(Map<String, Object> conditions,DataPager pager) {
		// Writes into the caller's map, so that map must be modifiable; both DAO queries below
		// receive these keys.
		conditions.put("rowStart",pager.getStartRowIndex());
		conditions.put("pageSize",pager.getPageSize());
		// The count gets the same conditions map as the page query, and is set on the pager before
		// the page is fetched.
		int rowCount = dictionarybrandDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Dictionarybrand> list = dictionarybrandDao.searchPage(conditions);
		return list;
	}


}
