/*
 * Exposes Accountaccuracy records as a Spring service, passing most calls straight to
 * AccountaccuracyDao and returning its results unchanged. The two paged searches share one
 * pattern. Each writes the pager's start row and page size into the caller's condition map, runs a
 * count query, stores that count on the pager, and then fetches the page. Deletion also calls
 * OgnaccountaccuracyDao.delete with the same id before choosing between a delete and a logicDel on
 * the record itself.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.AccountaccuracyDao;
import com.norsavan.dao.OgnaccountaccuracyDao;
import com.norsavan.model.Accountaccuracy;
import com.norsavan.service.AccountaccuracyService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * AccountaccuracyServiceImpl
 */
@Service
public class AccountaccuracyServiceImpl implements AccountaccuracyService {

	@Autowired
	private AccountaccuracyDao accountaccuracyDao;

	@Autowired
	private OgnaccountaccuracyDao ognaccountaccuracyDao;

	@Override
	public Accountaccuracy get(int accountaccuracyid) {
		return this.accountaccuracyDao.get(accountaccuracyid);
	}

	@Override
	public List<Accountaccuracy> getAll() {
		return this.accountaccuracyDao.getAll();
	}

	@Override
	public int insert(Accountaccuracy accountaccuracy) {
		return this.accountaccuracyDao.insert(accountaccuracy);
	}


	@Override
	public int insertSelective(Accountaccuracy accountaccuracy) {
		return this.accountaccuracyDao.insertSelective(accountaccuracy);
	}


	@Override
	public int update(Accountaccuracy accountaccuracy) {
		return this.accountaccuracyDao.update(accountaccuracy);
	}


	@Override
	public int updateSelective(Accountaccuracy accountaccuracy) {
		return this.accountaccuracyDao.updateSelective(accountaccuracy);
	}


	/**
	 * REQUIRES_NEW runs the count and page queries in a fresh transaction, suspending any
	 * transaction the caller already has.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Accountaccuracy> searchPage(Map<String,Object> conditions,DataPager pager){
		// The caller's map is changed in place, so it must accept puts and still holds these keys
		// afterwards; the count query receives them too.
		conditions.put("rowStart",pager.getStartRowIndex());
        conditions.put("pageSize",pager.getPageSize());
        int rowCount = this.accountaccuracyDao.searchPageCount(conditions);
        // The total is stored on the pager before the page is fetched, so one call gives the
        // caller both the total and the rows.
        pager.setRowCount(rowCount);
        List<Accountaccuracy> list = this.accountaccuracyDao.searchPage(conditions);
        return list;
	}

	@Override
	public int setEnable(int accountaccuracyid){
		return this.accountaccuracyDao.setEnable(accountaccuracyid);
	}

	@Override
	public int setDisable(int accountaccuracyid){
		return this.accountaccuracyDao.setDisable(accountaccuracyid);
	}

	/**
	 * One transaction covers the lookup and both deletes, so a runtime exception from the second
	 * delete rolls back the Ognaccountaccuracy delete.
	 */
	@Override
	@Transactional()
	public int delete(int accountaccuracyid){
		Accountaccuracy accountaccuracy=this.accountaccuracyDao.get(accountaccuracyid);
		// Runs before the branch whatever the lookup found, including when no Accountaccuracy
		// exists for the id.
		this.ognaccountaccuracyDao.delete(accountaccuracyid);
		// Only a found record with isdownload 0 takes the delete path; a null lookup or, for
		// example, isdownload 1 goes to logicDel.
		if(accountaccuracy!=null && accountaccuracy.getIsdownload()==0){
			return this.accountaccuracyDao.delete(accountaccuracyid);
		}
		else{
			return this.accountaccuracyDao.logicDel(accountaccuracyid);
		}
	}

	/**
	 * Same steps as searchPage but with the keyword count and query.
	 */
	@Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Accountaccuracy> searchPageByKeywords(Map<String,Object> conditions,DataPager pager){
		conditions.put("rowStart",pager.getStartRowIndex());
        conditions.put("pageSize",pager.getPageSize());
        int rowCount = this.accountaccuracyDao.searchPageByKeywordsCount(conditions);
        pager.setRowCount(rowCount);
        List<Accountaccuracy> list = this.accountaccuracyDao.searchPageByKeywords(conditions);
        return list;
	}
}
