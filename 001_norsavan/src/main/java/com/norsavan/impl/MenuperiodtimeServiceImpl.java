/*
 * Manages period-menu rows, passing lookups by menu id or ptid, the full listing and inserts
 * straight to MenuperiodtimeDao. searchPage adds count-then-fetch paging driven by a DataPager.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.MenuperiodtimeDao;
import com.norsavan.model.Menu;
import com.norsavan.model.Menuperiodtime;
import com.norsavan.service.MenuperiodtimeService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 周期菜表 服务实现类
 */
@Service
public class MenuperiodtimeServiceImpl implements MenuperiodtimeService {

	@Autowired
	private MenuperiodtimeDao menuperiodtimeDao;
	
	
	public List<Menuperiodtime> getByMenuid(int menuid) {
		
		return menuperiodtimeDao.getByMenuid(menuid);
	}
    
    /**
     * Returns Menu objects rather than Menuperiodtime rows for the given menu id, through the
     * DAO's getMenuByMenuid.
     */
    public List<Menu> getMenuByMenuid(int menuid){
        return menuperiodtimeDao.getMenuByMenuid(menuid);
    }

    public List<Menuperiodtime> getByPtid(int ptid){
    	return menuperiodtimeDao.getByPtid(ptid);
	}
	
	public List<Menuperiodtime> getAll() {
		return menuperiodtimeDao.getAll();
	}

	
	public int insert(Menuperiodtime menuperiodtime) {
		return menuperiodtimeDao.insert(menuperiodtime);
	}

	
	public int insertSelective(Menuperiodtime menuperiodtime) {
		return menuperiodtimeDao.insertSelective(menuperiodtime);
	}
	
	
	/**
	 * Adds rowStart and pageSize to the caller's map, stores the total count on pager, then
	 * returns the page. REQUIRES_NEW gives it a separate transaction from any caller's.
	 */
	@Transactional(readOnly = false,propagation = Propagation.REQUIRES_NEW)
	public List<Menuperiodtime> searchPage(Map<String, Object> conditions, DataPager pager) {
		conditions.put("rowStart",pager.getStartRowIndex());
		conditions.put("pageSize",pager.getPageSize());
		int rowCount = menuperiodtimeDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Menuperiodtime> list = menuperiodtimeDao.searchPage(conditions);
		return list;
	}
}
