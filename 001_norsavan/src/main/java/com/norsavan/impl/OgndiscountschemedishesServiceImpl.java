/*
 * Exposes discount-scheme dish rows through a Spring service in which most methods hand their
 * arguments straight to OgndiscountschemedishesDao and return its result unchanged. searchPage
 * differs: it writes paging keys into the caller's condition map, stores the total count on the
 * pager, and then fetches one page. getDiscountDishes wraps the rows for one dsid in a response
 * map with fixed code and message entries. The service keeps no state beyond the injected DAO.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.OgndiscountschemedishesDao;
import com.norsavan.model.Ogndiscountschemedishes;
import com.norsavan.service.OgndiscountschemedishesService;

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
public class OgndiscountschemedishesServiceImpl implements
		OgndiscountschemedishesService {

	@Autowired
	private OgndiscountschemedishesDao ogndiscountschemedishesDao;

	public List<Ogndiscountschemedishes> getByOgndiscountschemeid(int ogndiscountschemeid) {
		return ogndiscountschemedishesDao.getByOgndiscountschemeid(ogndiscountschemeid);
	}

	public List<Ogndiscountschemedishes> getAll() {
		return ogndiscountschemedishesDao.getAll();
	}

	public int insert(Ogndiscountschemedishes ogndiscountschemedishes){
		return ogndiscountschemedishesDao.insert(ogndiscountschemedishes);
	}

	public int insertSelective(Ogndiscountschemedishes ogndiscountschemedishes){
		return ogndiscountschemedishesDao.insertSelective(ogndiscountschemedishes);
	}

	/**
	 * Runs in a new transaction and suspends any transaction the caller holds, so the count and
	 * page queries commit or roll back on their own. The caller's conditions map is changed in
	 * place: rowStart and pageSize stay in it after the call returns, and the count query receives
	 * them too.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Ogndiscountschemedishes> searchPage(Map<String, Object> conditions,
			DataPager pager) {
		// 设置当前页的起始行索引
		conditions.put("rowStart", pager.getStartRowIndex());
		// 指定每页显示的行数
		conditions.put("pageSize", pager.getPageSize());
		// 查询满足条件的记录总数
		int rowCount = ogndiscountschemedishesDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		// 查询当前页的数据
		List<Ogndiscountschemedishes> list = ogndiscountschemedishesDao
				.searchPage(conditions);
		return list;
	}

	public int delByOgndiscountschemeid(int ogndiscountschemeid){
		return ogndiscountschemedishesDao.delByOgndiscountschemeid(ogndiscountschemeid);
	}

	/**
	 * Builds {list: [{dsid, disheslist}], code: "0", msg: {...}}. The list always holds exactly
	 * one map, and code is "0" even when the DAO returns no rows.
	 */
	public Map<String, Object> getDiscountDishes(final Integer dsId) {
		Map<String, Object> resultMap = new HashMap<>();
		Map<String, Object> map = new HashMap<>();
		List<Ogndiscountschemedishes> dishesList = ogndiscountschemedishesDao.getByDsid(dsId);
		List<Map<String, Object>> list = new ArrayList<>();
		map.put("dsid", dsId);
		map.put("disheslist", dishesList);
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

		public List<Ogndiscountschemedishes> getdsid(int i) {
			return ogndiscountschemedishesDao.getdsid(i);
		}

		public double getRcid(int i) {
			return ogndiscountschemedishesDao.getRcid(i);
		}

		public int insertset(Map<String, Object> discountList) {
			return ogndiscountschemedishesDao.insertset( discountList);
		}

		public List<Ogndiscountschemedishes> getdiscount(int dsid) {
			return ogndiscountschemedishesDao.getdiscount(dsid);
		}
}
