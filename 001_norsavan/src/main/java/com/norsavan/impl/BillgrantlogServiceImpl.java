/*
 * Service layer for Billgrantlog records; reads, inserts and updates are forwarded unchanged to
 * BillgrantlogDao. It also exposes the DAO's largest id, returned as a String. searchPage writes
 * paging bounds into the caller's conditions and counts the matching rows. It stores that total on
 * the pager and then fetches just the requested page.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BillgrantlogDao;
import com.norsavan.model.Billgrantlog;
import com.norsavan.service.BillgrantlogService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BillgrantlogServiceImpl implements BillgrantlogService {

	@Autowired
	private BillgrantlogDao billgrantlogDao;

	@Override
	public Billgrantlog get(int bglid) {
		return billgrantlogDao.get(bglid);
	}

	@Override
	public List<Billgrantlog> getAll() {
		return billgrantlogDao.getAll();
	}

	@Override
    public int insert(Billgrantlog billgrantlog) {
        return billgrantlogDao.insert(billgrantlog);
    }

    @Override
    public int insertSelective(Billgrantlog billgrantlog) {
        return billgrantlogDao.insertSelective(billgrantlog);
    }

    @Override
    public int update(Billgrantlog billgrantlog) {
        return billgrantlogDao.update(billgrantlog);
    }

    @Override
    public int updateSelective(Billgrantlog billgrantlog) {
        return billgrantlogDao.updateSelective(billgrantlog);
    }

    /**
     * REQUIRES_NEW runs the paging queries in a separate new transaction, apart from any
     * transaction the caller holds.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Billgrantlog> searchPage(Map<String, Object> conditions, DataPager pager) {
        conditions.put("rowStart",pager.getStartRowIndex());//页面显示的第一条数据的索引(例如：第3页，每页显示15条，则rowStart=（3-1）*15=30,从0开始计)
        conditions.put("pageSize",pager.getPageSize());
        // Counting happens first, with rowStart and pageSize already in the map, and the pager
        // holds the total once the method returns.
        int rowCount = billgrantlogDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Billgrantlog> list = billgrantlogDao.searchPage(conditions);
        return list;
    }

    @Override
    public String getMaxId() {
        return billgrantlogDao.getMaxId();
    }
	
}
