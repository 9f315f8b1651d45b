/*
 * Service layer for Billdetailedhurrylog records; each read, insert and update goes directly to
 * BilldetailedhurrylogDao and its result is returned as is. The one method with logic, searchPage,
 * enriches the caller's condition map with paging bounds and asks the DAO for the total count. It
 * then saves that count on the pager and finally queries the rows for the page. The result
 * therefore comes in two places: the returned list and the pager's row count.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BilldetailedhurrylogDao;
import com.norsavan.model.Billdetailedhurrylog;
import com.norsavan.service.BilldetailedhurrylogService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BilldetailedhurrylogServiceImpl implements
		BilldetailedhurrylogService {
	@Autowired
	private BilldetailedhurrylogDao billdetailedhurrylogDao;

	@Override
	public Billdetailedhurrylog get(int bdhlid) {
		return billdetailedhurrylogDao.get(bdhlid);
	}

	@Override
	public List<Billdetailedhurrylog> getAll() {
		return billdetailedhurrylogDao.getAll();
	}

	@Override
    public int insert(Billdetailedhurrylog billdetailedhurrylog) {
        return billdetailedhurrylogDao.insert(billdetailedhurrylog);
    }

    @Override
    public int insertSelective(Billdetailedhurrylog billdetailedhurrylog) {
        return billdetailedhurrylogDao.insertSelective(billdetailedhurrylog);
    }

    @Override
    public int update(Billdetailedhurrylog billdetailedhurrylog) {
        return billdetailedhurrylogDao.update(billdetailedhurrylog);
    }

    @Override
    public int updateSelective(Billdetailedhurrylog billdetailedhurrylog) {
        return billdetailedhurrylogDao.updateSelective(billdetailedhurrylog);
    }

    /**
     * REQUIRES_NEW opens a new transaction for this call and suspends the caller's, so these
     * queries do not share its commit or rollback.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Billdetailedhurrylog> searchPage(Map<String, Object> conditions, DataPager pager) {
        conditions.put("rowStart",pager.getStartRowIndex());//页面显示的第一条数据的索引(例如：第3页，每页显示15条，则rowStart=（3-1）*15=30,从0开始计)
        // Both paging keys are added to the caller's own map, which stays changed after the call
        // returns.
        conditions.put("pageSize",pager.getPageSize());
        // The total is counted first and handed to the pager, then the same conditions drive the
        // page query.
        int rowCount = billdetailedhurrylogDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Billdetailedhurrylog> list = billdetailedhurrylogDao.searchPage(conditions);
        return list;
    }
}
