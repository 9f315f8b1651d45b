/*
 * Passes each organization discount scheme operation straight through to OgndiscountschemeDao. The
 * only added logic is in searchPage, which puts paging keys into the conditions map and records
 * the total row count on the pager before it fetches the page.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.OgndiscountschemeDao;
import com.norsavan.model.Ogndiscountscheme;
import com.norsavan.service.OgndiscountschemeService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OgndiscountschemeServiceImpl implements OgndiscountschemeService {
    @Autowired
    private OgndiscountschemeDao ogndiscountschemeDao;

    @Override
    public Ogndiscountscheme get(int ogndiscountschemeid) {
        return ogndiscountschemeDao.get(ogndiscountschemeid);
    }

    @Override
    public List<Ogndiscountscheme> getByDsid(int dsid) {
        return ogndiscountschemeDao.getByDsid(dsid);
    }

    @Override
    public List<Ogndiscountscheme> getAll() {
        return ogndiscountschemeDao.getAll();
    }

    @Override
    public int insert(Ogndiscountscheme ogndiscountscheme) {
        return ogndiscountschemeDao.insert(ogndiscountscheme);
    }

    @Override
    public int insertSelective(Ogndiscountscheme ogndiscountscheme) {
        return ogndiscountschemeDao.insertSelective(ogndiscountscheme);
    }

    @Override
    public int update(Ogndiscountscheme ogndiscountscheme) {
        return ogndiscountschemeDao.update(ogndiscountscheme);
    }

    @Override
    public int updateSelective(Ogndiscountscheme ogndiscountscheme) {
        return ogndiscountschemeDao.updateSelective(ogndiscountscheme);
    }

    /**
     * REQUIRES_NEW runs the count and the page query in a transaction of their own, suspending any
     * transaction the caller has open.
     */
    @Override
    @Transactional(readOnly = false,propagation = Propagation.REQUIRES_NEW)
    public List<Ogndiscountscheme> searchPage(Map<String, Object> conditions, DataPager pager) {
        // The caller's map is modified: rowStart and pageSize are added for the DAO queries and
        // remain in it after the call.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        // Counting first gives the pager the total number of matching rows, not just the size of
        // the returned page.
        int rowCount = ogndiscountschemeDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Ogndiscountscheme> list=ogndiscountschemeDao.searchPage(conditions);
        return list;
    }

    @Override
    public List<Ogndiscountscheme> getByOgnid(int ognid) {
       return ogndiscountschemeDao.getByOgnid(ognid);
    }

    @Override
    public int delByOgnid(int ognid) {
        return ogndiscountschemeDao.delByOgnid(ognid);
    }

    @Override
    public int delByOgndisid(int ogndiscountschemeid) {
        return ogndiscountschemeDao.delByOgndisid(ogndiscountschemeid);
    }

    @Override
    public List<Ogndiscountscheme> getByDsidOgnid(int dsid, int ognid) {
        return ogndiscountschemeDao.getByDsidOgnid(dsid,ognid);
    }
}
