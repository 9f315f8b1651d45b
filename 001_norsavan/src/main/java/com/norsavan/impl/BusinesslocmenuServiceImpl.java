/*
 * Service layer for Businesslocmenu records: reads by menuid or blid, inserts and deletes are
 * forwarded one-to-one to BusinesslocmenuDao, and searchPage adds paging. searchPage stores the
 * pager's start row and page size in the condition map, records the DAO's total count on the
 * pager, and then returns the page that the DAO fetches with that same map.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BusinesslocmenuDao;
import com.norsavan.model.Businesslocmenu;
import com.norsavan.service.BusinesslocmenuService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BusinesslocmenuServiceImpl implements BusinesslocmenuService {
    @Autowired
    private BusinesslocmenuDao businesslocmenuDao;

    public java.util.List<Businesslocmenu> getByMenuid(int menuid){
        return businesslocmenuDao.getByMenuid(menuid);
    }
    public java.util.List<Businesslocmenu> getByBlid(int blid){
        return businesslocmenuDao.getByBlid(blid);
    }
    public java.util.List<Businesslocmenu> getAll(){
        return businesslocmenuDao.getAll();
    }

    public int insert(Businesslocmenu businesslocmenu){
        return businesslocmenuDao.insert(businesslocmenu)
        ;
    }

    public int insertSelective(Businesslocmenu businesslocmenu){
        return businesslocmenuDao.insertSelective(businesslocmenu)
        ;
    }

    /**
     * REQUIRES_NEW opens a separate transaction for the count and page fetch and suspends any
     * transaction already running in the caller.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Businesslocmenu> searchPage(Map<String, Object> conditions, DataPager pager){
        // The caller's map is changed in place, so it still holds rowStart and pageSize after the
        // call, and a reused map carries them into its next use.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        // The count must come before the page query so that the pager holds the total row count
        // for the same filter when the list is returned.
        int rowCount = businesslocmenuDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Businesslocmenu> list= businesslocmenuDao.searchPage(conditions);
        return  list;
    }

    public int delByBlid(int blid){
        return businesslocmenuDao.delByBlid(blid)
        ;
    }

    public int delByBlidMnid(Map<String, Integer> condts){
        // The condition map goes unchanged to delByBlidMnidmn, so its keys must match what that
        // DAO query expects.
        return businesslocmenuDao.delByBlidMnidmn(condts)
        ;
    }
}
