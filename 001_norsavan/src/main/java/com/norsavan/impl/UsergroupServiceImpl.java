/*
 * Spring service that forwards user-group lookups and inserts to the injected UsergroupDao.
 * searchPage adds paging keys to the conditions map, stores the total count on the pager, then
 * fetches the page in a new transaction. isUsergroupEnabled turns the rows found for an employee
 * number into a yes or no.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.UsergroupDao;
import com.norsavan.model.Usergroup;
import com.norsavan.service.UsergroupService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UsergroupServiceImpl implements UsergroupService {

	@Autowired
	private UsergroupDao usergroupDao;

	public List<Usergroup> getByEpid(int epid){
		return usergroupDao.getByEpid(epid);
	}

	public List<Usergroup> getByPgid(int pgid){
		return usergroupDao.getByPgid(pgid);
	}

	public List<Usergroup> getAll(){
		return usergroupDao.getAll();
	}

	public int insert(Usergroup usergroup){
		return usergroupDao.insert(usergroup);
	}

	public int insertSelective(Usergroup usergroup){
		return usergroupDao.insertSelective(usergroup);
	}

	@Transactional(readOnly=false, propagation=Propagation.REQUIRES_NEW)
	public List<Usergroup> searchPage(Map<String, Object> conditions,
									  DataPager pager) {
		// The caller's map is changed in place, so the count and page queries share identical
		// filters.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount = usergroupDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Usergroup> list = usergroupDao.searchPage(conditions);
		return list;
	}

	/**
	 * 根据工号判断员工是否属于某个用户组
	 */
	public boolean isUsergroupEnabled(String epno){
		List<Usergroup> list = usergroupDao.getByEpno(epno);
		// Any row count above zero gives true, so duplicate rows for one epno make no difference;
		// an empty list gives false.
		if(list.size() > 0)
			return true;
		return false;
	}
}
