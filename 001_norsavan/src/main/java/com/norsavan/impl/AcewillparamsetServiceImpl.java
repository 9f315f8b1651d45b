/*
 * Spring service that passes Acewillparamset reads, paged searches, inserts, updates and deletes
 * straight to AcewillparamsetDao, returning the DAO's results unchanged.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.AcewillparamsetDao;
import com.norsavan.model.Acewillparamset;
import com.norsavan.service.AcewillparamsetService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * AcewillparamsetServiceImpl
 */
@Service
public class AcewillparamsetServiceImpl implements AcewillparamsetService {

    @Autowired
    private AcewillparamsetDao acewillparamsetDao;

    @Override
    public List<Acewillparamset> getAll() {
        return acewillparamsetDao.getAll();
    }

    @Override
    public List<Acewillparamset> searchPage(Map<String, Object> conditions, DataPager pager) {
        // rowStart and pageSize are written into the caller's map in place, so the map must be
        // mutable and keeps these keys afterwards; the count query sees them as well.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        int rowCount = acewillparamsetDao.searchPageCount(conditions);
        // The total is set on the pager before the page query runs; no transaction annotation is
        // declared on this search.
        pager.setRowCount(rowCount);
        List<Acewillparamset> list = acewillparamsetDao.searchPage(conditions);
        return list;
    }

    @Override
    public int insert(Acewillparamset entity) {
        return acewillparamsetDao.insert(entity);
    }

    @Override
    public int update(Acewillparamset entity) {
        return acewillparamsetDao.update(entity);
    }

    /**
     * A single DAO delete by id, with no lookup beforehand and no related-row handling.
     */
    @Override
    public int delete(int id) {
        return acewillparamsetDao.delete(id);
    }

}
