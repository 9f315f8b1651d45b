/*
 * Spring service that hands user-brand link lookups, inserts and deletes straight to the injected
 * UserbrandDao and returns its results unchanged. Only searchPage adds logic: it puts paging
 * bounds into the caller's conditions map, records the total match count on the pager, then
 * fetches that page.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.UserbrandDao;
import com.norsavan.model.Brand;
import com.norsavan.model.Userbrand;
import com.norsavan.service.UserbrandService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserbrandServiceImpl implements UserbrandService {

	@Autowired
	private UserbrandDao userbrandDao;

	public List<Userbrand> getByUserid(int userid){
		return userbrandDao.getByUserid(userid);
	}

	public List<Userbrand> getByBrandid(int brandid){
		return userbrandDao.getByBrandid(brandid);
	}

	public List<Userbrand> getAll(){
		return userbrandDao.getAll();
	}

	public int insert(Userbrand userbrand){
		return userbrandDao.insert(userbrand);
	}

	public int insertSelective(Userbrand userbrand){
		return userbrandDao.insertSelective(userbrand);
	}

	@Transactional(readOnly=false, propagation=Propagation.REQUIRES_NEW)
	public List<Userbrand> searchPage(Map<String, Object> conditions,
									  DataPager pager) {
		// Paging keys are written into the caller's own map, so the count and page queries see the
		// same filters, and the map still holds rowStart and pageSize afterwards.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		// Counting first leaves the pager holding the total match count on return; REQUIRES_NEW
		// runs both queries in a fresh transaction and suspends any caller transaction.
		int rowCount = userbrandDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Userbrand> list = userbrandDao.searchPage(conditions);
		return list;
	}

	public List<Brand> getUserBrands(int userid){
		return userbrandDao.getUserBrands(userid);
	}

	//删除用户的的品牌
	@Transactional
	public int delete(Map<String, Object> conditions){
		return userbrandDao.delete(conditions);
	}
}
