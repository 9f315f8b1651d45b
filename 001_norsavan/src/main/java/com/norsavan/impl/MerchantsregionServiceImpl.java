/*
 * Spring service for Merchantsregion records in which get, setEnable, setDisable and delete take
 * an mrid, insert and update take the record, and each call goes straight to MerchantsregionDao
 * with its result returned unchanged. searchPage is the only method with logic of its own.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.MerchantsregionDao;
import com.norsavan.model.Merchantsregion;
import com.norsavan.service.MerchantsregionService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MerchantsregionServiceImpl implements MerchantsregionService {

	@Autowired
	private MerchantsregionDao merchantsregionDao;

	@Override
	public Merchantsregion get(int mrid) {
		return merchantsregionDao.get(mrid);
	}

	@Override
	public List<Merchantsregion> getAll() {
		return merchantsregionDao.getAll();
	}
	
	@Override
	public int insert(Merchantsregion merchantsregion) {
		return merchantsregionDao.insert(merchantsregion);
	}

	@Override
	public int insertSelective(Merchantsregion merchantsregion) {
		return merchantsregionDao.insertSelective(merchantsregion);
	}

	@Override
	public int update(Merchantsregion merchantsregion) {
		return merchantsregionDao.update(merchantsregion);
	}

	@Override
	public int updateSelective(Merchantsregion merchantsregion) {
		return merchantsregionDao.updateSelective(merchantsregion);
	}

	/**
	 * Writes rowStart and pageSize into the caller's map, runs the count query and stores the
	 * total on the pager, then fetches that page with the same map, all inside a new transaction
	 * separate from any transaction of the caller.
	 */
	@Transactional(readOnly = false,propagation=Propagation.REQUIRES_NEW)
	public List<Merchantsregion> searchPage(Map<String ,Object> conditions ,DataPager pager) {

		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());

		int rowCount = merchantsregionDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);

		List<Merchantsregion> list = merchantsregionDao.searchPage(conditions);
		return list;
	}
	
	@Override
	public int setEnable(int mrid) {
		return merchantsregionDao.setEnable(mrid);
	}

	@Override
	public int setDisable(int mrid) {
		return merchantsregionDao.setDisable(mrid);
	}

	/**
	 * Passes the id through unchanged; no check here that the region exists or is unused.
	 */
	@Override
	public int delete(int mrid) {
		return merchantsregionDao.delete(mrid);
	}
	
}
