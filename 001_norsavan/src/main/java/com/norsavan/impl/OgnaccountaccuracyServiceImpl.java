/*
 * Serves records that link organizations to account accuracy entries. Each method passes its
 * arguments straight to the injected OgnaccountaccuracyDao and returns the result unchanged, so
 * any filtering or validation happens in the DAO's queries. Only searchPage does more than
 * forward: it adds paging keys to the condition map and stores the total row count on the pager
 * before it fetches the page.
 */
package com.norsavan.impl;

import com.norsavan.bean.OgnaccountaccuracyBean;
import com.norsavan.common.DataPager;
import com.norsavan.dao.OgnaccountaccuracyDao;
import com.norsavan.model.Accountaccuracy;
import com.norsavan.model.Ognaccountaccuracy;
import com.norsavan.model.Organizations;
import com.norsavan.service.OgnaccountaccuracyService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OgnaccountaccuracyServiceImpl implements OgnaccountaccuracyService {
    /**
     * Spring injects this DAO, and it is the class's only collaborator, so every return value,
     * including the counts from insert and the deletes, comes from it.
     */
    @Autowired
    private OgnaccountaccuracyDao ognaccountaccuracyDao;

    @Override
    public List<Ognaccountaccuracy> getByAccountaccuracyid(int accountaccuracyid) {
        return ognaccountaccuracyDao.getByAccountaccuracyid(accountaccuracyid);
    }

    @Override
    public List<Ognaccountaccuracy> getAccountaccuracyByAccountaccuracyid(int accountaccuracyid) {
        return ognaccountaccuracyDao.getAccountaccuracyByAccountaccuracyid(accountaccuracyid);
    }

    @Override
    public List<Ognaccountaccuracy> getByOgnid(int ognid) {
        return ognaccountaccuracyDao.getByOgnid(ognid);
    }

    @Override
    public List<Organizations> getOrganizationsByOgnid(int ognid) {
        return ognaccountaccuracyDao.getOrganizationsByOgnid(ognid);
    }

    @Override
    public List<Ognaccountaccuracy> getAll() {
        return ognaccountaccuracyDao.getAll();
    }

    @Override
    public int insert(Ognaccountaccuracy ognaccountaccuracy) {
        return ognaccountaccuracyDao.insert(ognaccountaccuracy);
    }

    @Override
    public int insertSelective(Ognaccountaccuracy ognaccountaccuracy) {
        return ognaccountaccuracyDao.insertSelective(ognaccountaccuracy);
    }

    /**
     * Spring runs this method in a new transaction and suspends any transaction the caller has
     * open, so the count query and the page query share one transaction of their own.
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Ognaccountaccuracy> searchPage(Map<String, Object> conditions, DataPager pager) {
        // The caller's map is changed in place, and the count query sees rowStart and pageSize
        // too. The count comes first so that the pager holds the total before the page is
        // returned, and one call gives the caller both.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        int rowCount = ognaccountaccuracyDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Ognaccountaccuracy> list = ognaccountaccuracyDao.searchPage(conditions);
        return list;
    }

    @Override
    public int delete(int accountaccuracyid) {
        return ognaccountaccuracyDao.delete(accountaccuracyid);
    }

    @Override
    public List<OgnaccountaccuracyBean> getBy(Map<String, Object> conditions) {
        return ognaccountaccuracyDao.getBy(conditions);
    }

	@Override
	public List<Accountaccuracy> ognIsExist(int ognid) {
		return ognaccountaccuracyDao.ognIsExist(ognid); 
	}

	@Override
	public int deleteByOgnidAndAcid(int ognid, int accountaccuracyid) {
		return ognaccountaccuracyDao.deleteByOgnidAndAcid(ognid, accountaccuracyid);
	}

}
