/*
 * Serves discount-scheme period-time rows. Most methods pass straight through to
 * OgndiscountschemeperiodtimeDao, searchPage adds paging, and getDiscountPeriodTime puts the
 * Integer entries for one dsid into the same response map the sibling discount services build. The
 * service holds no state besides the injected DAO.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.OgndiscountschemeperiodtimeDao;
import com.norsavan.model.Ogndiscountschemeperiodtime;
import com.norsavan.service.OgndiscountschemeperiodtimeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OgndiscountschemeperiodtimeServiceImpl implements OgndiscountschemeperiodtimeService {

	@Autowired
	private OgndiscountschemeperiodtimeDao ogndiscountschemeperiodtimeDao;

	public List<Ogndiscountschemeperiodtime> getAll() {
		return ogndiscountschemeperiodtimeDao.getAll();
	}

	public int insert(Ogndiscountschemeperiodtime ogndiscountschemeperiodtime){
		return ogndiscountschemeperiodtimeDao.insert(ogndiscountschemeperiodtime);
	}

	public int insertSelective(Ogndiscountschemeperiodtime ogndiscountschemeperiodtime){
		return ogndiscountschemeperiodtimeDao.insertSelective(ogndiscountschemeperiodtime);
	}

	/**
	 * Each call opens a new transaction and suspends any caller transaction meanwhile. Paging
	 * values are copied from the pager into conditions, which changes the caller's map, and the
	 * total from searchPageCount is stored on the pager before the page query runs. For example, a
	 * pager reporting start index 20 and size 10 puts rowStart=20 and pageSize=10 into the map,
	 * and both queries see those keys.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Ogndiscountschemeperiodtime> searchPage(Map<String, Object> conditions,
			DataPager pager) {
		// 设置当前页的起始行索引
		conditions.put("rowStart", pager.getStartRowIndex());
		// 指定每页显示的行数
		conditions.put("pageSize", pager.getPageSize());
		// 查询满足条件的记录总数
		int rowCount = ogndiscountschemeperiodtimeDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		// 查询当前页的数据
		List<Ogndiscountschemeperiodtime> list = ogndiscountschemeperiodtimeDao
				.searchPage(conditions);
		return list;
	}

	public List<Ogndiscountschemeperiodtime> getByOgndiscountschemeid(int ogndiscountschemeid){
		return ogndiscountschemeperiodtimeDao.getByOgndiscountschemeid(ogndiscountschemeid);
	}
	public int delByOgndiscountschemeid(int ogndiscountschemeid){
		return ogndiscountschemeperiodtimeDao.delByOgndiscountschemeid(ogndiscountschemeid);
	}

	/**
	 * The response carries code "0" whatever the result size, so an empty periodtimelist is still
	 * wrapped in a one-element list.
	 */
	public Map<String, Object> getDiscountPeriodTime(final Integer dsId) {
		Map<String, Object> resultMap = new HashMap<>();
		Map<String, Object> map = new HashMap<>();
		List<Integer> periodtimeList = ogndiscountschemeperiodtimeDao.getByDsid(dsId);
		List<Map<String, Object>> list = new ArrayList<>();
		map.put("dsid", dsId);
		map.put("periodtimelist", periodtimeList);
		list.add(map);
		resultMap.put("list", list);
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {
			{
				put("Successfuloperation!", null);
			}
		});
		return resultMap;
	}
}
