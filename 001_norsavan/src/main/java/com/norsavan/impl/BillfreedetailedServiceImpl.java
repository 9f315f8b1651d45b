/*
 * Service layer for Billfreedetailed records; get, getAll, insert, insertSelective, update and
 * updateSelective pass straight to BillfreedetailedDao and return what it returns. searchPage is
 * the only method with steps of its own. It adds rowStart and pageSize to the caller's map, gets
 * the total match count, puts that count on the pager and then reads the page rows.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BillfreedetailedDao;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.service.BillfreedetailedService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BillfreedetailedServiceImpl implements BillfreedetailedService {

	@Autowired
	private BillfreedetailedDao billfreedetailedDao;

	@Override
	public Billfreedetailed get(int billdetailedid) {
		return billfreedetailedDao.get(billdetailedid);
	}

	@Override
	public List<Billfreedetailed> getAll() {
		return billfreedetailedDao.getAll();
	}

	@Override
    public int insert(Billfreedetailed billfreedetailed) {
        return billfreedetailedDao.insert(billfreedetailed);
    }

    @Override
    public int insertSelective(Billfreedetailed billfreedetailed) {
        return billfreedetailedDao.insertSelective(billfreedetailed);
    }

    @Override
    public int update(Billfreedetailed billfreedetailed) {
        return billfreedetailedDao.update(billfreedetailed);
    }

    @Override
    public int updateSelective(Billfreedetailed billfreedetailed) {
        return billfreedetailedDao.updateSelective(billfreedetailed);
    }

    /**
     * Declared REQUIRES_NEW, so it runs in a new transaction and suspends any transaction the
     * caller holds.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Billfreedetailed> searchPage(Map<String, Object> conditions, DataPager pager) {
        conditions.put("rowStart",pager.getStartRowIndex());//页面显示的第一条数据的索引(例如：第3页，每页显示15条，则rowStart=（3-1）*15=30,从0开始计)
        conditions.put("pageSize",pager.getPageSize());
        // The same map, now holding the paging keys, feeds both queries. The total is set on the
        // pager before the rows are read and stays readable there after return.
        int rowCount = billfreedetailedDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Billfreedetailed> list = billfreedetailedDao.searchPage(conditions);
        return list;
    }
	
}
