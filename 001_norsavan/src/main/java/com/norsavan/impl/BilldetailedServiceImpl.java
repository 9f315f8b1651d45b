/*
 * Service layer for Billdetailed records that forwards every call to BilldetailedDao with no extra
 * checks. Besides the usual get, getAll, insert and update pairs, it can list detail rows by bill
 * id and return Bill rows for a bill id. searchPage follows a fixed order: it puts the paging
 * bounds into the conditions map, counts the matches, records the count on the pager and then
 * loads the page. Callers get the rows as the return value and the total through the pager.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.service.BilldetailedService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BilldetailedServiceImpl implements BilldetailedService {

	@Autowired
	private BilldetailedDao billdetailedDao;

	@Override
	public Billdetailed get(int billdetailedid) {
		return billdetailedDao.get(billdetailedid);
	}

	@Override
	public List<Billdetailed> getByBillid(int billid) {
		return billdetailedDao.getByBillid(billid);
	}
	/**
	 * Returns Bill objects rather than details, and the DAO resolves them from the given bill id.
	 */
	@Override
	public List<Bill> getBillByBillid(int billid){
		return billdetailedDao.getBillByBillid(billid);
	}
	
	@Override
	public List<Billdetailed> getAll() {
		return billdetailedDao.getAll();
	}

	@Override
    public int insert(Billdetailed billdetailed) {
        return billdetailedDao.insert(billdetailed);
    }

    @Override
    public int insertSelective(Billdetailed billdetailed) {
        return billdetailedDao.insertSelective(billdetailed);
    }

    @Override
    public int update(Billdetailed billdetailed) {
        return billdetailedDao.update(billdetailed);
    }

    @Override
    public int updateSelective(Billdetailed billdetailed) {
        return billdetailedDao.updateSelective(billdetailed);
    }

    /**
     * With REQUIRES_NEW, the count and page query run in their own transaction, separate from any
     * transaction the caller has open.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Billdetailed> searchPage(Map<String, Object> conditions, DataPager pager) {
        conditions.put("rowStart",pager.getStartRowIndex());//页面显示的第一条数据的索引(例如：第3页，每页显示15条，则rowStart=（3-1）*15=30,从0开始计)
        conditions.put("pageSize",pager.getPageSize());
        // The count uses the same map that now also carries rowStart and pageSize. It is stored on
        // the pager before the rows are read.
        int rowCount = billdetailedDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Billdetailed> list = billdetailedDao.searchPage(conditions);
        return list;
    }
}
