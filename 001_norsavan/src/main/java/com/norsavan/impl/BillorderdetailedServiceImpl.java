/*
 * Gives callers Billorderdetailed records by forwarding each read and write call unchanged to the
 * injected BillorderdetailedDao. searchPage alone has its own sequence, copying paging values from
 * the DataPager into the condition map before a count query and a page query.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BillorderdetailedDao;
import com.norsavan.model.Billorderdetailed;
import com.norsavan.service.BillorderdetailedService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BillorderdetailedServiceImpl implements BillorderdetailedService {

	/**
	 * Injected by Spring; an instance built with new outside the container leaves this null, so
	 * each method would throw NullPointerException.
	 */
	@Autowired
	private BillorderdetailedDao billorderdetailedDao;
	
	public Billorderdetailed get(int billorderid) {
		return billorderdetailedDao.get(billorderid);
	}

	public List<Billorderdetailed> getAll() {
		return billorderdetailedDao.getAll();
	}

	public int insert(Billorderdetailed billorderdetailed) {
		return billorderdetailedDao.insert(billorderdetailed);
	}

	public int insertSelective(Billorderdetailed billorderdetailed) {
		return billorderdetailedDao.insertSelective(billorderdetailed);
	}

	public int update(Billorderdetailed billorderdetailed) {
		return billorderdetailedDao.update(billorderdetailed);
	}

	public int updateSelective(Billorderdetailed billorderdetailed) {
		return billorderdetailedDao.updateSelective(billorderdetailed);
	}

	@Transactional(readOnly=false,propagation=Propagation.REQUIRES_NEW)
	public List<Billorderdetailed> searchPage(Map<String, Object> conditions, DataPager pager) {
		// conditions must be non-null and writable, since put on an unmodifiable map throws;
		// existing rowStart and pageSize values are replaced and remain in the caller's map
		// afterwards.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount=billorderdetailedDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Billorderdetailed> list=billorderdetailedDao.searchPage(conditions);
		return list;
	}

}
