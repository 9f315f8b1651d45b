/*
 * Spring service for menu price records that passes each call straight to the injected
 * MenupriceDao and adds no checks of its own. Only searchPage does more. It writes paging bounds
 * into the caller's condition map and stores the total match count on the pager. It then returns
 * just that page's rows.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.MenupriceDao;
import com.norsavan.model.Menuprice;
import com.norsavan.service.MenupriceService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 菜谱价格
 */
@Service
public class MenupriceServiceImpl implements MenupriceService {

    /**
     * Filled by Spring field injection, and every method below reads it, so an instance built with
     * new outside the container fails on its first call.
     */
    @Autowired
    private MenupriceDao menupriceDao;

    /**
     * 根据主健id 获取菜谱价格
     * @param mpid 主健id
     * @return
     */
    @Override
    public Menuprice get(int mpid) {
        return menupriceDao.get(mpid);
    }

    /**
     * 根据菜单id 获取菜谱价格
     * @param menuid 菜单id
     * @return
     */
    @Override
    public List<Menuprice> getByMenuid(int menuid){
        return menupriceDao.getByMenuid(menuid);
    }

    /**
     * 根据菜品id 获取菜谱价格
     * @param dishesid 菜品id
     * @return
     */
    @Override
    public List<Menuprice> getByDishesid(int dishesid){
        return menupriceDao.getByDishesid(dishesid);
    }

    /**
     * 获取所有菜谱价格
     * @return
     */
    @Override
    public List<Menuprice> getAll() {
        return menupriceDao.getAll();
    }

    /**
     * 新增菜谱价格
     * @param menuprice
     * @return
     */
    @Override
    public int insert(Menuprice menuprice) {
        return menupriceDao.insert(menuprice);
    }

    /**
     * 新增菜谱价格
     * @param menuprice
     * @return
     */
    @Override
    public int insertSelective(Menuprice menuprice) {
        return menupriceDao.insertSelective(menuprice);
    }

    /**
     * 修改菜谱价格
     * @param menuprice
     * @return
     */
    @Override
    public int update(Menuprice menuprice) {
        return menupriceDao.update(menuprice);
    }

    /**
     * 修改菜谱价格
     * @param menuprice
     * @return
     */
    @Override
    public int updateSelective(Menuprice menuprice) {
        return menupriceDao.updateSelective(menuprice);
    }

    /**
     * 分页查询菜谱价格
     * @param conditions
     * @param pager
     * @return
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    @Override
    public List<Menuprice> searchPage(Map<String, Object> conditions, DataPager pager) {
        // searchPage runs in a brand-new transaction that suspends any caller's, so the count and
        // the page query commit or roll back apart from the caller. The caller's map is changed in
        // place: these two keys overwrite any existing rowStart or pageSize and remain after the
        // call.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        // The count runs before the page fetch on the same map, paging keys included. Its total is
        // stored on the pager, so callers read the overall size there rather than from the
        // returned list.
        int rowCount = menupriceDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Menuprice> list = menupriceDao.searchPage(conditions);
        return list;
    }
}
