/*
 * Service layer for Billdetailedtmp rows. Plain reads, inserts and updates pass straight through
 * to BilldetailedtmpDao, and searchPage writes paging keys, counts, sets the pager total and then
 * loads rows. Two methods add more. getByDishesno first turns a dish number into its id through
 * DishesDao and then lists the temp rows for that id. insertToDishTmp reads one existing temp row
 * and inserts a copy of it under a different detail id.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Dishes;
import com.norsavan.service.BilldetailedtmpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BilldetailedtmpServiceImpl implements BilldetailedtmpService {

	@Autowired
	private BilldetailedtmpDao billdetailedtmpDao;
	@Autowired
	private DishesDao dishesDao;

	@Override
	public Billdetailedtmp get(int billdetailedid) {
		return billdetailedtmpDao.get(billdetailedid);
	}

	@Override
	public List<Billdetailedtmp> getAll() {
		return billdetailedtmpDao.getAll();
	}

	@Override
    public int insert(Billdetailedtmp billdetailedtmp) {
        return billdetailedtmpDao.insert(billdetailedtmp);
    }

    @Override
    public int insertSelective(Billdetailedtmp billdetailedtmp) {
        return billdetailedtmpDao.insertSelective(billdetailedtmp);
    }

    @Override
    public int update(Billdetailedtmp billdetailedtmp) {
        return billdetailedtmpDao.update(billdetailedtmp);
    }

    @Override
    public int updateSelective(Billdetailedtmp billdetailedtmp) {
        return billdetailedtmpDao.updateSelective(billdetailedtmp);
    }

    /**
     * REQUIRES_NEW gives this call a transaction of its own and suspends any transaction the
     * caller has open.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Billdetailedtmp> searchPage(Map<String, Object> conditions, DataPager pager) {
        conditions.put("rowStart",pager.getStartRowIndex());//页面显示的第一条数据的索引(例如：第3页，每页显示15条，则rowStart=（3-1）*15=30,从0开始计)
        conditions.put("pageSize",pager.getPageSize());
        // The count runs before the page query with the same conditions, which the caller's map
        // keeps after return, and it is stored on the pager first.
        int rowCount = billdetailedtmpDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Billdetailedtmp> list = billdetailedtmpDao.searchPage(conditions);
        return list;
    }

	@Override
	public Map<String, Object> getByDishesno(String dishesno) {
		// The dish number is resolved to a Dishes row, and its dishesid drives the query. The
		// response always has code 0 and a success msg, with the rows under the "list" key.
		Map<String, Object> resultMap=new HashMap<>();
		//首先根据菜品编号查菜品主键
		Dishes dishes =dishesDao.getByDishesNo(dishesno);
		List<Billdetailedtmp> list=new ArrayList<Billdetailedtmp>();
		list=billdetailedtmpDao.getByDishesid(dishes.getDishesid());
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
		resultMap.put("list", list);
		return resultMap;
	}

	@Override
	public void insertToDishTmp(int billdetailedlid, int billdetailedid) {
		// The source row is fetched with billdetailedlid and its properties are copied by name
		// onto a new bean. Only billdetailedid is replaced before the insert, so every other field
		// of the new row matches the source.
		Billdetailedtmp billdetailedtmp = billdetailedtmpDao.get(billdetailedlid);
		Billdetailedtmp tmp = new Billdetailedtmp();
		BeanUtils.copyProperties(billdetailedtmp,tmp);
		tmp.setBilldetailedid(billdetailedid);

		billdetailedtmpDao.insert(tmp);
	}
}
