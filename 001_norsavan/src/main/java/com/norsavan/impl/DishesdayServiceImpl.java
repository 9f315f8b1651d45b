/*
 * Spring service that forwards four report queries, each taking a ShReportParam, to the injected
 * DishesdayDao and returns its lists unchanged, every call in a fresh transaction.
 */
package com.norsavan.impl;

import com.norsavan.dao.DishesdayDao;
import com.norsavan.model.Dishesday;
import com.norsavan.model.ShReportParam;
import com.norsavan.service.DishesdayService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DishesdayServiceImpl implements DishesdayService{
    /**
     * Injected by type; the sole data source for every method.
     */
    @Autowired
    private DishesdayDao dishesdayDao;
    
    /**
     * REQUIRES_NEW suspends any caller transaction and runs this method in a separate one that
     * commits or rolls back on its own.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Map<String,Object>> searchRcNow(ShReportParam shReportParam) {
        List<Map<String,Object>> list = dishesdayDao.searchRcNow(shReportParam);
        return list;
    }
    
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Map<String,Object>> searchRcOld(ShReportParam shReportParam) {
        List<Map<String,Object>> list = dishesdayDao.searchRcOld(shReportParam);
        return list;
    }
    
    /**
     * Same transaction rule, but the DAO returns Dishesday objects rather than column maps.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Dishesday> searchDishesNow(ShReportParam shReportParam) {
        List<Dishesday> list = dishesdayDao.searchDishesNow(shReportParam);
        return list;
    }
    
    
    /**
     * Typed counterpart of searchRcOld, also in its own transaction.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Dishesday> searchDishesOld(ShReportParam shReportParam) {
        List<Dishesday> list = dishesdayDao.searchDishesOld(shReportParam);
        return list;
    }
    
}
