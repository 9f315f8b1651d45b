/*
 * Room type service that passes each call straight to the injected RoomtypeDao and adds its own
 * steps only in searchPage, which writes paging keys into the caller's condition map, asks the DAO
 * for the total match count, stores that count on the pager, then fetches one page with the same
 * map.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.RoomtypeDao;
import com.norsavan.model.Roomtype;
import com.norsavan.service.RoomtypeService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 房间类型服务接口实现类
 */
 @Service
    public class RoomtypeServiceImpl implements RoomtypeService {

    /**
     * Injected by Spring; every method here depends on it.
     */
    @Autowired
    private RoomtypeDao roomtypeDao;
    
    public Roomtype get(int rtid){
    	return roomtypeDao.get(rtid);
    }
       
    public List<Roomtype> getAll(){
    	return roomtypeDao.getAll();
    }
    
    public int insert(Roomtype roomtype){
    	return roomtypeDao.insert(roomtype);
    }
    
    public int insertSelective(Roomtype roomtype){
    	return roomtypeDao.insertSelective(roomtype);
    }
    
    public int update(Roomtype roomtype){
    	return roomtypeDao.update(roomtype);
    }
    
    public int updateSelective(Roomtype roomtype){
    	return roomtypeDao.updateSelective(roomtype);
    }
    
    /** 
     * @Description 分页查询房间类型信息
     * @param conditions
     * @param pager
     * @return
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Roomtype> searchPage(Map<String, Object> conditions, DataPager pager) {
        // Written into the caller's own map, so both DAO queries get these keys; a null map throws
        // here.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        int rowCount = roomtypeDao.searchPageCount(conditions);
        // The pager doubles as output, holding the total for the caller once the method returns.
        pager.setRowCount(rowCount);
        List<Roomtype> list = roomtypeDao.searchPage(conditions);
        return list;
    }

}
