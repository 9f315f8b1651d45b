/*
 * Exposes Billpaylist payment-list records by passing each call to BillpaylistDao. Only searchPage
 * adds logic: it fills paging bounds into the condition map, records the row count on the pager,
 * then fetches the page in its own REQUIRES_NEW transaction.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BillpaylistDao;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpaylist;
import com.norsavan.service.BillpaylistService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BillpaylistServiceImpl implements BillpaylistService {

	@Autowired
	private BillpaylistDao billpaylistDao;
	
	public Billpaylist get(int billpayid) {
		return billpaylistDao.get(billpayid);
	}

	@Override
	public List<Billpaylist> getByBillid(int billid) {
		return billpaylistDao.getByBillid(billid);
	}

	@Override
	public List<Billlist> getBilllistByBillid(int billid) {
		return billpaylistDao.getBilllistByBillid(billid);
	}

	
	@Override
	public List<Billpaylist> getAll() {
		return billpaylistDao.getAll();
	}

	@Override
	public int insert(Billpaylist billpaylist) {
		return billpaylistDao.insert(billpaylist);
	}

	@Override
	public int insertSelective(Billpaylist billpaylist) {
		return billpaylistDao.insertSelective(billpaylist);
	}

	@Override
	public int update(Billpaylist billpaylist) {
		return billpaylistDao.update(billpaylist);
	}

	@Override
	public int updateSelective(Billpaylist billpaylist) {
		return billpaylistDao.updateSelective(billpaylist);
	}

	@Override
	@Transactional( readOnly = false, propagation = Propagation.REQUIRES_NEW )
	public List<Billpaylist> searchPage(Map<String, Object> conditions, DataPager pager) {
		// rowStart and pageSize are written into the caller's map. If that map is reused for
		// another page, these keys are overwritten rather than merged.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
        // Counting first lets the pager hold the total for page navigation before the page rows
        // are read.
        int rowCount = billpaylistDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Billpaylist> list = billpaylistDao.searchPage(conditions);
        return list;
	}

}
