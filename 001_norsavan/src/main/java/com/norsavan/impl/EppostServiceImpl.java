/*
 * Service for employee-to-post links. Its methods pass straight through to the injected EppostDao.
 * searchPage is the exception: it writes paging values into the condition map, records the total
 * match count on the pager, and then returns only the requested page.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.EppostDao;
import com.norsavan.model.Eppost;
import com.norsavan.service.EppostService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 员工与岗位的关联实现
 *
 */
@Service
public class EppostServiceImpl implements EppostService {
	
	/**
	 * This is the only collaborator, injected by Spring. No method reads or keeps any other state.
	 */
	@Autowired
	private EppostDao eppostDao;

	public List<Eppost> getByEpid(int epid) {
		return eppostDao.getByEpid(epid);
	}

	public List<Eppost> getByPostid(int postid) {
		return eppostDao.getByPostid(postid);
	}

	public List<Eppost> getAll() {
		return eppostDao.getAll();
	}

	public int insert(Eppost eppost) {
		return eppostDao.insert(eppost);
	}

	public int insertSelective(Eppost eppost) {
		return eppostDao.insertSelective(eppost);
	}

	/**
	 * The count and page reads run in a fresh transaction that is separate from any the caller
	 * holds.
	 */
	@Transactional(readOnly=false,propagation=Propagation.REQUIRES_NEW)
	public List<Eppost> searchPage(Map<String,Object> conditions,DataPager pager) {
		// This mutates the map the caller passed in. Reusing that map afterwards carries rowStart
		// and pageSize along with it.
		conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());

        // The total is set on the pager before the page is fetched, so callers read the full count
        // from the pager rather than from the list size.
        int rowCount = eppostDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);

        List<Eppost> list = eppostDao.searchPage(conditions);
        return list;
	}

	public int deleteByEpid(int epid) {
		return eppostDao.deleteByEpid(epid);
	}

}
