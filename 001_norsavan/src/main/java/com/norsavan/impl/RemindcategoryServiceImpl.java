/*
 * Passes each Remindcategory lookup, insert and update straight to the injected RemindcategoryDao
 * and returns its result unchanged. Only searchPage adds logic: it writes the pager's start row
 * and page size into the caller's conditions map, asks the DAO for the matching total, stores that
 * total on the pager, and then fetches one page using the same map.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.RemindcategoryDao;
import com.norsavan.model.Remindcategory;
import com.norsavan.service.RemindcategoryService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RemindcategoryServiceImpl implements RemindcategoryService {
	
	@Autowired
	private RemindcategoryDao remindcategoryDao;

	@Override
	public  Remindcategory get(int remindcid){
    	return remindcategoryDao.get(remindcid);
    }
	
	@Override
	public List<Remindcategory> getByRcid(int rcid) {
		
		return remindcategoryDao.getByRcid(rcid);
	}
	
	@Override
	public List<Remindcategory> getAll() {
		
		 return remindcategoryDao.getAll();
		 
	}
	
    @Override
    public int insert(Remindcategory remindcategory){
    	return remindcategoryDao.insert(remindcategory);
    }
    
    @Override
    public int insertSelective(Remindcategory remindcategory){
        return remindcategoryDao.insertSelective(remindcategory);
    	
    }
    
    @Override
    public int update(Remindcategory remindcategory){
    	return remindcategoryDao.update(remindcategory);
    }
    
    @Override
    public int updateSelective(Remindcategory remindcategory){
    	return remindcategoryDao.updateSelective(remindcategory);
    }
	    
	/**
	 * Spring runs this in a new transaction, suspending any transaction the caller has, so the
	 * count query and the page query share their own transaction.
	 */
	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRES_NEW)
	public List<Remindcategory> searchPage(Map<String, Object> conditions, DataPager pager) {
		// The caller's map is changed in place, so these two keys stay in it after the call; both
		// DAO queries read them under these names.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
        //分页注意：如果用sql分页查询语句分页，需要先查询出总记录数，然后设定到DataPager中
		int rowCount = remindcategoryDao.searchPageCount(conditions);
		// The count is stored before the page is fetched, so the pager holds the number
		// searchPageCount returned for the whole condition set, not the length of the returned
		// list.
		pager.setRowCount(rowCount);	
		List<Remindcategory> list = remindcategoryDao.searchPage(conditions);		
		return list;	

    }
}
