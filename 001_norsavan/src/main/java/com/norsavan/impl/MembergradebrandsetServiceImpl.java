/*
 * Manages brand-to-member-grade settings, passing reads and inserts straight to
 * MembergradebrandsetDao. searchPage puts paging keys into the conditions map, counts the matches
 * and then fetches one page. updateByBean replaces a brand's whole set of grade rows inside one
 * transaction.
 */
package com.norsavan.impl;

import com.norsavan.bean.MembergradeBean;
import com.norsavan.common.DataPager;
import com.norsavan.dao.MembergradebrandsetDao;
import com.norsavan.model.Membergradebrandset;
import com.norsavan.service.MembergradebrandsetService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 会员卡等级品牌表 服务实现类
 */
@Service
public class MembergradebrandsetServiceImpl implements MembergradebrandsetService {

	@Autowired
	private MembergradebrandsetDao membergradebrandsetDao;
	
	
	public List<Membergradebrandset> getAll() {
		return membergradebrandsetDao.getAll();
	}

	
	public int insert(Membergradebrandset membergradebrandset) {
		return membergradebrandsetDao.insert(membergradebrandset);
	}

	
	public int insertSelective(Membergradebrandset membergradebrandset) {
		return membergradebrandsetDao.insertSelective(membergradebrandset);
	}
	
	
	/**
	 * Writes rowStart and pageSize into the caller's conditions map and stores the total on pager
	 * before fetching. REQUIRES_NEW runs this in its own transaction, suspending any caller's
	 * transaction.
	 */
	@Transactional(readOnly = false,propagation = Propagation.REQUIRES_NEW)
	public List<Membergradebrandset> searchPage(Map<String, Object> conditions, DataPager pager) {
		conditions.put("rowStart",pager.getStartRowIndex());
		conditions.put("pageSize",pager.getPageSize());
		int rowCount = membergradebrandsetDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Membergradebrandset> list = membergradebrandsetDao.searchPage(conditions);
		return list;
	}

	
	public List<Membergradebrandset> getByBrand(int brandid) {
		
		return membergradebrandsetDao.getByBrand(brandid);
	}

	/**
	 * Deletes first, then inserts. The brand's rows are removed, then one row is inserted per
	 * index of the paired mbgid and mbgtype lists; for example, [3,5] and [1,2] give rows (3,1)
	 * and (5,2). If either list is null or the sizes differ, the brand is left with no rows. It
	 * returns 1 in every case that completes.
	 */
	@Transactional
	public int updateByBean(MembergradeBean membergradeBean) {
		membergradebrandsetDao.deleteByBrandid(membergradeBean.getBrandid());
		List<Integer> mbgid = membergradeBean.getMbgid();
		List<Integer> mbgtype = membergradeBean.getMbgtype();
		if(mbgid!=null&&mbgtype!=null&&mbgid.size()==mbgtype.size()){
			for (int i =0;i<mbgid.size();i++) {
				Membergradebrandset item = new Membergradebrandset();
				item.setBrandid(membergradeBean.getBrandid());
				item.setMbgid(mbgid.get(i));
				item.setType(mbgtype.get(i));
				membergradebrandsetDao.insert(item);
			}

		}
		return 1;
	}
}
