/*
 * Thin service over GroupprivilegeDao for group–privilege links: lookups by pgid or pvid, inserts,
 * a paged search, and fetching Privilege rows for a list of pgids.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.GroupprivilegeDao;
import com.norsavan.model.Groupprivilege;
import com.norsavan.model.Privilege;
import com.norsavan.service.GroupprivilegeService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GroupprivilegeServiceImpl implements GroupprivilegeService{
	
	@Autowired
	private GroupprivilegeDao groupprivilegeDao;
	
	public List<Groupprivilege> getByPgid(int pgid){
		return groupprivilegeDao.getByPgid(pgid);
	}
	
	public List<Groupprivilege> getByPvid(int pvid){
		return groupprivilegeDao.getByPvid(pvid);
	}

	public List<Groupprivilege> getAll(){
		return groupprivilegeDao.getAll();
	}
	
	public int insert(Groupprivilege groupprivilege){
		return groupprivilegeDao.insert(groupprivilege);
	}
	
	public int insertSelective(Groupprivilege groupprivilege){
		return groupprivilegeDao.insertSelective(groupprivilege);
	}
	
	/**
	 * Runs in a new transaction (REQUIRES_NEW), which suspends any transaction the caller has
	 * open.
	 */
	@Transactional(readOnly=false, propagation=Propagation.REQUIRES_NEW)
	@Override
	public List<Groupprivilege> searchPage(Map<String, Object> conditions, DataPager pager) {
		// The paging bounds are written into the caller's own conditions map. The total count is
		// queried first and stored on the pager, then the page rows are fetched with the same
		// conditions.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount = groupprivilegeDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);			
		List<Groupprivilege> list = groupprivilegeDao.searchPage(conditions);
		return list;
	}
	
	@Override
	public List<Privilege> getPrivilegeByPgids(List<Integer> pgids) {
		List<Privilege> list = groupprivilegeDao.getPrivilegeByPgids(pgids);
		return list;
	}
}
