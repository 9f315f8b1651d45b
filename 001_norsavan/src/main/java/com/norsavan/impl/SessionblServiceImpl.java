/*
 * Service layer over SessionblDao: the lookups, inserts and updates pass straight through and
 * return the DAO's results. Only searchPage adds logic, running a count query and a page query
 * against the same condition map.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.SessionblDao;
import com.norsavan.model.Sessionbl;
import com.norsavan.service.SessionblService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SessionblServiceImpl implements SessionblService{

	@Autowired
	private SessionblDao sessionblDao;

	@Override
	public Sessionbl get(String deviceno) {
		return sessionblDao.get(deviceno);
	}

	public List<Sessionbl> getAll() {
		return sessionblDao.getAll();
	}
	
	public int insert(Sessionbl sessionbl){
		return sessionblDao.insert(sessionbl);
	}
	
	public int insertSelective(Sessionbl sessionbl){
		return sessionblDao.insertSelective(sessionbl);
	}

	public int update(Sessionbl sessionbl){
		return sessionblDao.update(sessionbl);
	}
	
	public int updateSelective(Sessionbl sessionbl){
		return sessionblDao.updateSelective(sessionbl);
	}
	
	/**
	 * Writes rowStart and pageSize into the caller's condition map, which changes that map, before
	 * both queries run. It stores the total count on the pager and then fetches the page. Because
	 * of REQUIRES_NEW, it runs in its own transaction and suspends any transaction the caller has
	 * open.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Sessionbl> searchPage(Map<String, Object> conditions, DataPager pager) {
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        int rowCount = sessionblDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);

        List<Sessionbl> list = sessionblDao.searchPage(conditions);
		return list;
	}
}
