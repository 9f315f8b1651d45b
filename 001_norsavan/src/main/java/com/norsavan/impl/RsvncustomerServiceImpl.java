/*
 * Reservation customer service that passes get, getAll, insert and update calls unchanged to the
 * injected RsvncustomerDao. Only searchPage does more: it adds the pager's start row and page size
 * to the condition map, takes a match count that it records on the pager, and returns the page
 * that the DAO fetches with the same map.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.RsvncustomerDao;
import com.norsavan.model.Rsvncustomer;
import com.norsavan.service.RsvncustomerService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 预订客户服务接口实现类
 */
 @Service
    public class RsvncustomerServiceImpl implements RsvncustomerService {

    /**
     * Spring injects this DAO; no method here works without it.
     */
    @Autowired
    private RsvncustomerDao rsvncustomerDao;
    
    /**
     * The id is passed through as given, so the DAO decides what an unknown id yields.
     */
    public Rsvncustomer get(int rsvncid){
    	return rsvncustomerDao.get(rsvncid);
    }
       
    public List<Rsvncustomer> getAll(){
    	return rsvncustomerDao.getAll();
    }
    
    public int insert(Rsvncustomer rsvncustomer){
    	return rsvncustomerDao.insert(rsvncustomer);
    }
    
    public int insertSelective(Rsvncustomer rsvncustomer){
    	return rsvncustomerDao.insertSelective(rsvncustomer);
    }
    
    public int update(Rsvncustomer rsvncustomer){
    	return rsvncustomerDao.update(rsvncustomer);
    }
    
    public int updateSelective(Rsvncustomer rsvncustomer){
    	return rsvncustomerDao.updateSelective(rsvncustomer);
    }
    
    /** 
     * @Description 分页查询预订客户信息
     * @param conditions
     * @param pager
     * @return
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Rsvncustomer> searchPage(Map<String, Object> conditions, DataPager pager) {
        // REQUIRES_NEW runs both queries in their own transaction, suspending any transaction the
        // caller holds; the map is changed in place, so reusing it carries these keys along.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        // The count comes before the page query, so the pager holds the total by the time the list
        // is returned.
        int rowCount = rsvncustomerDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Rsvncustomer> list = rsvncustomerDao.searchPage(conditions);
        return list;
    }

}
