/*
 * Service layer for Billbackdetailedlist records: single-row reads, full listing, inserts and
 * updates are handed straight to the injected DAO, and the return values come back unchanged. Only
 * searchPage adds logic. It writes the paging bounds into the caller's condition map, asks the DAO
 * for the total match count, stores that count on the pager, and then fetches the rows. After the
 * call the caller reads both the returned list and the pager's row count.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BillbackdetailedlistDao;
import com.norsavan.model.Billbackdetailedlist;
import com.norsavan.service.BillbackdetailedlistService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BillbackdetailedlistServiceImpl implements
		BillbackdetailedlistService {

	@Autowired
	private BillbackdetailedlistDao billbackdetailedlistDao;

	@Override
	public Billbackdetailedlist get(int billdetailedid) {
		return billbackdetailedlistDao.get(billdetailedid);
	}

	@Override
	public List<Billbackdetailedlist> getAll() {
		return billbackdetailedlistDao.getAll();
	}

	@Override
    public int insert(Billbackdetailedlist billbackdetailedlist) {
        return billbackdetailedlistDao.insert(billbackdetailedlist);
    }

    @Override
    public int insertSelective(Billbackdetailedlist billbackdetailedlist) {
        return billbackdetailedlistDao.insertSelective(billbackdetailedlist);
    }

    @Override
    public int update(Billbackdetailedlist billbackdetailedlist) {
        return billbackdetailedlistDao.update(billbackdetailedlist);
    }

    @Override
    public int updateSelective(Billbackdetailedlist billbackdetailedlist) {
        return billbackdetailedlistDao.updateSelective(billbackdetailedlist);
    }

    /**
     * REQUIRES_NEW runs this in a fresh transaction and suspends any transaction the caller holds,
     * so the count and page queries commit apart from it.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Billbackdetailedlist> searchPage(Map<String, Object> conditions, DataPager pager) {
        conditions.put("rowStart",pager.getStartRowIndex());//页面显示的第一条数据的索引(例如：第3页，每页显示15条，则rowStart=（3-1）*15=30,从0开始计)
        // The conditions map is changed in place, so a caller that reuses it for another page has
        // rowStart and pageSize overwritten here.
        conditions.put("pageSize",pager.getPageSize());
        // The count runs before the row query and uses the same map, which already holds the
        // paging keys; the pager gets the total before the list is built.
        int rowCount = billbackdetailedlistDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Billbackdetailedlist> list = billbackdetailedlistDao.searchPage(conditions);
        return list;
    }
	
}
