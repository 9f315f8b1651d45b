/*
 * Service layer for Billeventtlog records. The single-record and bulk methods pass their argument
 * straight to the injected BilleventtlogDao and return its result unchanged. searchPage adds
 * paging: it writes the page window into the condition map, counts the matches, then fetches one
 * page.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BilleventtlogDao;
import com.norsavan.model.Billeventtlog;
import com.norsavan.service.BilleventtlogService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BilleventtlogServiceImpl implements BilleventtlogService {
    @Autowired
    private BilleventtlogDao billeventtlogDao;

    @Override
    public Billeventtlog get(int belid) {
        return billeventtlogDao.get(belid);
    }

    @Override
    public List<Billeventtlog> getAll() {
        return billeventtlogDao.getAll();
    }

    @Override
    public int insert(Billeventtlog billeventtlog) {
        return billeventtlogDao.insert(billeventtlog);
    }

    @Override
    public int insertSelective(Billeventtlog billeventtlog) {
        return billeventtlogDao.insertSelective(billeventtlog);
    }

    @Override
    public int update(Billeventtlog billeventtlog) {
        return billeventtlogDao.update(billeventtlog);
    }

    @Override
    public int updateSelective(Billeventtlog billeventtlog) {
        return billeventtlogDao.updateSelective(billeventtlog);
    }

    /**
     * Runs in a new transaction of its own and suspends any transaction the caller has open. The
     * caller's conditions map is modified in place, so a reused map keeps the last rowStart and
     * pageSize.
     */
    @Transactional(readOnly=false, propagation=Propagation.REQUIRES_NEW)
    public List<Billeventtlog> searchPage(Map<String, Object> conditions, DataPager pager) {
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        // The count runs before the page query, so the pager holds the total number of matches
        // alongside the returned page.
        int rowCount = this.billeventtlogDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Billeventtlog> list = this.billeventtlogDao.searchPage(conditions);
        return list;
    }
}
