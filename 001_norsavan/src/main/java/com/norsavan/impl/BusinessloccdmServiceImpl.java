/*
 * Service layer for Businessloccdm records: lookups, inserts and deletes pass straight through to
 * the injected BusinessloccdmDao, and searchPage adds paging. searchPage puts paging values into
 * the caller's condition map, asks the DAO for the total match count, stores that count on the
 * pager, and then fetches the page rows using the same map.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BusinessloccdmDao;
import com.norsavan.model.Businessloccdm;
import com.norsavan.service.BusinessloccdmService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BusinessloccdmServiceImpl implements BusinessloccdmService {
    @Autowired
    private BusinessloccdmDao businessloccdmDao;

    public java.util.List<Businessloccdm> getByBlid(int blid){
        return businessloccdmDao.getByBlid(blid);
    }
    public java.util.List<Businessloccdm> getByCdid(int cdid){
        return businessloccdmDao.getByCdid(cdid);
    }
    public java.util.List<Businessloccdm> getAll(){
        return businessloccdmDao.getAll();
    }

    public int insert(Businessloccdm businessloccdm){
        return businessloccdmDao.insert(businessloccdm)
        ;
    }

    public int insertSelective(Businessloccdm businessloccdm){
        return businessloccdmDao.insertSelective(businessloccdm)
        ;
    }

    /**
     * Runs in a new transaction of its own, suspending any transaction the caller has open, so the
     * count and the page query run together apart from the caller's work.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Businessloccdm> searchPage(Map<String, Object> conditions, DataPager pager){
        // Writes into the caller's map and replaces any rowStart or pageSize already there; a
        // pager at start row 20 with page size 10 gives rowStart=20 and pageSize=10 to both DAO
        // calls.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        // The count uses the same conditions as the page query, so the pager gets the total number
        // of matches rather than the size of this page.
        int rowCount = businessloccdmDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Businessloccdm> list= businessloccdmDao.searchPage(conditions);
        return  list;
    }

    public int delByBlid(int blid){
        return businessloccdmDao.delByBlid(blid)
        ;
    }

    /**
     * The map is handed unchanged to delByBlidCdidmn, so the caller must fill in every key that
     * query reads.
     */
    public int delByBlidCdid(Map<String, Integer> condts){
        return businessloccdmDao.delByBlidCdidmn(condts)
        ;
    }
}
