/*
 * Spring service for Banquet records that passes lookups by id, by blid or in full, along with
 * inserts and updates, directly to BanquetDao. Only the paged search adds logic. It fills the
 * paging keys, records the matching count on the pager, and then loads the page.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BanquetDao;
import com.norsavan.model.Banquet;
import com.norsavan.service.BanquetService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * BanquetServiceImpl
 */
@Service
public class BanquetServiceImpl implements BanquetService {

	@Autowired
	private BanquetDao banquetDao;

	@Override
	public Banquet get(int banquetid) {
		return this.banquetDao.get(banquetid);
	}

	@Override
	public List<Banquet> getByBlid(int blid) {
		// Returns a list, so one blid may match several Banquet rows.
		return this.banquetDao.getByBlid(blid);
	}

	@Override
	public List<Banquet> getAll() {
		return this.banquetDao.getAll();
	}

	@Override
	public int insert(Banquet banquet) {
		return this.banquetDao.insert(banquet);
	}


	@Override
	public int insertSelective(Banquet banquet) {
		return this.banquetDao.insertSelective(banquet);
	}


	@Override
	public int update(Banquet banquet) {
		return this.banquetDao.update(banquet);
	}


	@Override
	public int updateSelective(Banquet banquet) {
		return this.banquetDao.updateSelective(banquet);
	}

	/**
	 * REQUIRES_NEW gives the count and page queries a fresh transaction, suspending any
	 * transaction the caller has open.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Banquet> searchPage(Map<String, Object> conditions, DataPager pager) {
		// rowStart and pageSize go into the caller's map in place, so the map must accept puts and
		// still holds them after return.
		conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        int rowCount = this.banquetDao.searchPageCount(conditions);
        // The count is set on the pager before the page is fetched, so the caller reads the total
        // from the pager it passed in.
        pager.setRowCount(rowCount);
        List<Banquet> list = this.banquetDao.searchPage(conditions);
        return list;
	}

}
