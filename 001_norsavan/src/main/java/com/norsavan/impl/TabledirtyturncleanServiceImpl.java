/*
 * Wraps TabledirtyturncleanDao as a Spring service. The get, list, insert and update methods pass
 * straight through to the DAO and return its result, while searchPage adds paging. searchPage
 * writes the pager's offset and size into the caller's condition map. It then runs the count query
 * to fill the pager's row count, and runs the page query with the same map.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.TabledirtyturncleanDao;
import com.norsavan.model.Tabledirtyturnclean;
import com.norsavan.service.TabledirtyturncleanService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 翻台服务
 *
 */
@Service
public class TabledirtyturncleanServiceImpl implements  TabledirtyturncleanService{
    @Autowired
    private TabledirtyturncleanDao tabledirtyturncleanDao;

    public Tabledirtyturnclean get(String tableno) {
        return this.tabledirtyturncleanDao.get(tableno);
    }

    public List<Tabledirtyturnclean> getAll() {
        return this.tabledirtyturncleanDao.getAll();
    }

    public int insert(Tabledirtyturnclean tabledirtyturnclean) {
        return this.tabledirtyturncleanDao.insert(tabledirtyturnclean);
    }

    public int insertSelective(Tabledirtyturnclean tabledirtyturnclean) {
        return  this.tabledirtyturncleanDao.insertSelective(tabledirtyturnclean);
    }

    public int update(Tabledirtyturnclean tabledirtyturnclean) {
        return this.tabledirtyturncleanDao.update(tabledirtyturnclean);
    }

    public int updateSelective(Tabledirtyturnclean tabledirtyturnclean) {
        return this.tabledirtyturncleanDao.updateSelective(tabledirtyturnclean);
    }

    /**
     * REQUIRES_NEW suspends any caller transaction, so the count and page queries run in a
     * transaction of their own. The conditions map must be non-null and mutable, because rowStart
     * and pageSize are put into it and stay there after the call returns.
     */
    @Transactional(readOnly=false,propagation=Propagation.REQUIRES_NEW)
    public List<Tabledirtyturnclean> searchPage(Map<String,Object> conditions,DataPager pager){
        conditions.put("rowStart",pager.getStartRowIndex() );
        conditions.put("pageSize",pager.getPageSize()  );
        int rowCount=this.tabledirtyturncleanDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Tabledirtyturnclean> list = this.tabledirtyturncleanDao.searchPage(conditions);
        return list;
    }
}
