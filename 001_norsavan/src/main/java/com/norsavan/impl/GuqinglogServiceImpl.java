/*
 * Thin service over GuqinglogDao for sold-out log rows: fetching by log id or dishes id, listing
 * the dishes for a dishes id, full and selective inserts and updates, a paged search, and the
 * latest logged time.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.GuqinglogDao;
import com.norsavan.model.Dishes;
import com.norsavan.model.Guqinglog;
import com.norsavan.service.GuqinglogService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GuqinglogServiceImpl implements GuqinglogService{
	
	@Autowired
	private GuqinglogDao guqinglogDao;
	
	public Guqinglog get(int guqinglogid){
		return guqinglogDao.get(guqinglogid);
	}
	
	public List<Guqinglog> getByDishesid(int dishesid){
		return guqinglogDao.getByDishesid(dishesid);
	}

	public List<Dishes> getDishesByDishesid(int dishesid){ return guqinglogDao.getDishesByDishesid(dishesid);}

	public List<Guqinglog> getAll(){
		return guqinglogDao.getAll();
	}
	
	public int insert(Guqinglog guqinglog){
		return guqinglogDao.insert(guqinglog);
	}
	
	public int insertSelective(Guqinglog guqinglog){
		return guqinglogDao.insertSelective(guqinglog);
	}
	
	public int update(Guqinglog guqinglog){
		return guqinglogDao.update(guqinglog);
	}
	
	public int updateSelective(Guqinglog guqinglog){
		return guqinglogDao.updateSelective(guqinglog);
	}
	
	/**
	 * Uses a REQUIRES_NEW transaction, so any caller transaction is suspended while it runs.
	 */
	@Transactional(readOnly=false, propagation=Propagation.REQUIRES_NEW)
	@Override
	public List<Guqinglog> searchPage(Map<String, Object> conditions, DataPager pager) {
		// Adds the paging bounds to the caller's conditions map, counts matches to set the pager's
		// row count, then loads that page.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount = guqinglogDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);			
		List<Guqinglog> list = guqinglogDao.searchPage(conditions);
		return list;
	}

	/**
	* @Title: getMaxTime 
	* @Description: 查询数据库中最大的时间
	* @return    
	 */
	@Override
	public String getMaxTime() {
		return guqinglogDao.getMaxTime();
	}

}
