/*
 * Thin service over MerchantsDao: most methods pass straight through. searchPage adds paging
 * values to the condition map and fills in the pager's row count before fetching the page.
 * getMonthvalue reads the month value from the first merchant row.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.MerchantsDao;
import com.norsavan.model.Merchants;
import com.norsavan.service.MerchantsService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MerchantsServiceImpl implements MerchantsService {

    @Autowired
    private MerchantsDao merchantsDao;

    @Override
    public List<Merchants> getAll() {
        return this.merchantsDao.getAll();
    }

    @Override
    public int insert(Merchants merchants) {
        return merchantsDao.insert(merchants);
    }

    @Override
    public int insertSelective(Merchants merchants) {
        return merchantsDao.insertSelective(merchants);
    }

    /**
     * REQUIRES_NEW runs the search in its own transaction and suspends any transaction the caller
     * has open.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    @Override
    public List<Merchants> searchPage(Map<String, Object> conditions, DataPager pager) {
        // The caller's conditions map is changed in place, so "rowStart" and "pageSize" remain in
        // it after the call.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        // The count query runs first, so the pager holds the total row count by the time the page
        // list is returned.
        int rowCount = merchantsDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Merchants> list = merchantsDao.searchPage(conditions);
        return list;
    }

    @Override
    public int update(Merchants entity) {
        return merchantsDao.update(entity);
    }

    @Override
    public int getMonthvalue() {
        // Only the first row is read. An empty or null list, or a null first element, gives 0.
        List<Merchants> list = this.merchantsDao.getAll();
        if (list != null && list.size() > 0) {
            Merchants merchant = list.get(0);
            if (merchant != null) {
                return merchant.getMonthvalue();
            }
        }
        return 0;
    }
}
