/*
 * Spring service for monthly turnover carry-over records that relays lookups by key or brand, full
 * listing, inserts and updates straight to the injected DAO. searchPage is the only method with
 * logic. It adds paging keys to the caller's conditions, records the total match count on the
 * pager, then fetches one page.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.MonthcarryoverDao;
import com.norsavan.model.Monthcarryover;
import com.norsavan.service.MonthcarryoverService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 月营业额结转
 */
@Service
public class MonthcarryoverServiceImpl implements MonthcarryoverService {

    /**
     * Field-injected by Spring; every method depends on it, so the class must be used as a
     * container bean.
     */
    @Autowired
    private MonthcarryoverDao monthcarryoverDao;

    /**
     * 根据主健id 获取月营业额结转
     * @param mcid 主健id
     * @return
     */
    @Override
    public Monthcarryover get(int mcid) {
        return monthcarryoverDao.get(mcid);
    }

    /**
     * 根据品牌id 获取月营业额结转
     * @param brandid 品牌id
     * @return
     */
    @Override
    public List<Monthcarryover> getByBrandid(int brandid){
        // Brand filtering happens entirely in the DAO; this method passes the id through
        // untouched.
        return monthcarryoverDao.getByBrandid(brandid);
    }

    /**
     * 获取所有月营业额结转
     * @return
     */
    @Override
    public List<Monthcarryover> getAll() {
        return monthcarryoverDao.getAll();
    }

    /**
     * 新增月营业额结转
     * @param monthcarryover
     * @return
     */
    @Override
    public int insert(Monthcarryover monthcarryover) {
        return monthcarryoverDao.insert(monthcarryover);
    }

    /**
     * 新增月营业额结转
     * @param monthcarryover
     * @return
     */
    @Override
    public int insertSelective(Monthcarryover monthcarryover) {
        return monthcarryoverDao.insertSelective(monthcarryover);
    }

    /**
     * 修改月营业额结转
     * @param monthcarryover
     * @return
     */
    @Override
    public int update(Monthcarryover monthcarryover) {
        return monthcarryoverDao.update(monthcarryover);
    }

    /**
     * 修改月营业额结转
     * @param monthcarryover
     * @return
     */
    @Override
    public int updateSelective(Monthcarryover monthcarryover) {
        return monthcarryoverDao.updateSelective(monthcarryover);
    }

    /**
     * 分页查询月营业额结转
     * @param conditions
     * @param pager
     * @return
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    @Override
    public List<Monthcarryover> searchPage(Map<String, Object> conditions, DataPager pager) {
        // searchPage uses Propagation.REQUIRES_NEW, so both queries run in their own transaction,
        // separate from any caller's. The map passed in is mutated and keeps rowStart and pageSize
        // afterwards, replacing any values the caller put under those keys.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        // The count query is given the same map as the page query, and it must run first so the
        // pager holds the total before the rows are returned.
        int rowCount = monthcarryoverDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Monthcarryover> list = monthcarryoverDao.searchPage(conditions);
        return list;
    }
}
