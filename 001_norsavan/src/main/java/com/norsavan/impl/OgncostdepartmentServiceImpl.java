/*
 * Serves organization–cost-department records through OgncostdepartmentDao. The lookups by ognid,
 * cdid or brandid and the insert and update pairs all forward their arguments and return the DAO's
 * result unchanged. searchPage is the one method that adds steps and runs in a transaction of its
 * own.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.OgncostdepartmentDao;
import com.norsavan.model.Ogncostdepartment;
import com.norsavan.service.OgncostdepartmentService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OgncostdepartmentServiceImpl implements OgncostdepartmentService {
    /**
     * Spring injects this DAO, and it is the only source of data, including the counts the inserts
     * and updates return.
     */
    @Autowired
    private OgncostdepartmentDao ogncostdepartmentDao;

    @Override
    public Ogncostdepartment get(int ogncdtid) {
        return ogncostdepartmentDao.get(ogncdtid);
    }

    @Override
    public List<Ogncostdepartment> getByOgnid(int ognid) {
        return ogncostdepartmentDao.getByOgnid(ognid);
    }

    @Override
    public List<Ogncostdepartment> getByCdid(int cdid) {
        return ogncostdepartmentDao.getByCdid(cdid);
    }

    @Override
    public List<Ogncostdepartment> getByBrandid(int brandid) {
        return ogncostdepartmentDao.getByBrandid(brandid);
    }

    @Override
    public List<Ogncostdepartment> getAll() {
        return ogncostdepartmentDao.getAll();
    }

    @Override
    public int insert(Ogncostdepartment ogncostdepartment) {
        return ogncostdepartmentDao.insert(ogncostdepartment);
    }

    @Override
    public int insertSelective(Ogncostdepartment ogncostdepartment) {
        return ogncostdepartmentDao.insertSelective(ogncostdepartment);
    }

    @Override
    public int update(Ogncostdepartment ogncostdepartment) {
        return ogncostdepartmentDao.update(ogncostdepartment);
    }

    @Override
    public int updateSelective(Ogncostdepartment ogncostdepartment) {
        return ogncostdepartmentDao.updateSelective(ogncostdepartment);
    }

    /**
     * REQUIRES_NEW suspends any caller transaction and opens a fresh one for the count and page
     * queries.
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Ogncostdepartment> searchPage(Map<String, Object> conditions, DataPager pager) {
        // The paging keys are written into the caller's map, so a map reused for another page is
        // overwritten. The count query receives them as well. The row count is set on the pager
        // before the page is fetched, so after the call the pager holds the total that goes with
        // the returned list.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        int rowCount = ogncostdepartmentDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Ogncostdepartment> list = ogncostdepartmentDao.searchPage(conditions);
        return list;
    }
}
