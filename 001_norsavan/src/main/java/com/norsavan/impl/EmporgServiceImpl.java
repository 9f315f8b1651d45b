/*
 * Service for employee-to-organisation links. Every method hands its argument to the injected
 * EmporgDao and returns the result unchanged. The exception is searchPage, which adds paging keys
 * to the caller's condition map, stores the matching row count on the pager, and then fetches one
 * page.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.EmporgDao;
import com.norsavan.model.Emporg;
import com.norsavan.service.EmporgService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 员工和组织的关联实现
 *
 */
@Service
public class EmporgServiceImpl implements EmporgService {
	/**
	 * Spring injects this DAO into the field. It is the only state the service holds.
	 */
	@Autowired
    private EmporgDao emporgDao;

	public List<Emporg> getByEpid(int epid) {
		return emporgDao.getByEpid(epid);
	}

	public List<Emporg> getByOgnid(int ognid) {
		return emporgDao.getByOgnid(ognid);
	}

	public List<Emporg> getAll() {
		return emporgDao.getAll();
	}

	public int insert(Emporg emporg) {
		return emporgDao.insert(emporg);
	}

	public int insertSelective(Emporg emporg) {
		return emporgDao.insertSelective(emporg);
	}

	/**
	 * REQUIRES_NEW suspends any transaction the caller has open. The count query and the page
	 * query then run together in their own transaction.
	 */
	@Transactional(readOnly=false,propagation=Propagation.REQUIRES_NEW)
	public List<Emporg> searchPage(Map<String,Object> conditions,DataPager pager) {
		// These keys are written into the caller's own map. They remain there after the call
		// returns and are also seen by the count query.
		conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());

        // The count runs first so the pager already holds the total when the page list is
        // returned.
        int rowCount = emporgDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);

        List<Emporg> list = emporgDao.searchPage(conditions);
        return list;
	}

	public int deleteByEpid(int epid) {
		return emporgDao.deleteByEpid(epid);
	}
}
