/*
 * Service layer for Billfreedetailedlist records. The get, getAll, insert and update variants are
 * forwarded to the injected BillfreedetailedlistDao, and the DAO's result is returned as is. Only
 * searchPage does more: it copies the pager's start row and page size into the caller's condition
 * map, asks the DAO for the total match count, records it on the pager, and then runs the page
 * query with the same map.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BillfreedetailedlistDao;
import com.norsavan.model.Billfreedetailedlist;
import com.norsavan.service.BillfreedetailedlistService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BillfreedetailedlistServiceImpl implements BillfreedetailedlistService {
    @Autowired
    private BillfreedetailedlistDao billfreedetailedlistDao;

    @Override
    public Billfreedetailedlist get(int billdetailedid) {
        return billfreedetailedlistDao.get(billdetailedid);
    }

    @Override
    public List<Billfreedetailedlist> getAll() {
        return billfreedetailedlistDao.getAll();
    }

    @Override
    public int insert(Billfreedetailedlist billfreedetailedlist) {
        return billfreedetailedlistDao.insert(billfreedetailedlist);
    }

    @Override
    public int insertSelective(Billfreedetailedlist billfreedetailedlist) {
        return billfreedetailedlistDao.insertSelective(billfreedetailedlist);
    }

    @Override
    public int update(Billfreedetailedlist billfreedetailedlist) {
        return billfreedetailedlistDao.update(billfreedetailedlist);
    }

    @Override
    public int updateSelective(Billfreedetailedlist billfreedetailedlist) {
        return billfreedetailedlistDao.updateSelective(billfreedetailedlist);
    }

    /**
     * REQUIRES_NEW suspends any transaction already open around the call, so the count and the
     * page read commit or roll back on their own.
     */
    @Transactional(readOnly=false, propagation= Propagation.REQUIRES_NEW)
    public List<Billfreedetailedlist> searchPage(Map<String, Object> conditions, DataPager pager) {
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        // The total is taken first and stored on the pager, so the pager's row count is set even
        // when the returned page is empty.
        int rowCount = this.billfreedetailedlistDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Billfreedetailedlist> list = this.billfreedetailedlistDao.searchPage(conditions);
        return list;
    }
}
