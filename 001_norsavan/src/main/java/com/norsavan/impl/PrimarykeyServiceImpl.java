/*
 * Provides read, insert, update and paged search of Primarykey records by delegating each call to
 * PrimarykeyDao. Only searchPage adds logic: it writes the paging window into the conditions,
 * stores the total row count in the pager, then fetches the page, all inside a new transaction of
 * its own.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.PrimarykeyDao;
import com.norsavan.model.Primarykey;
import com.norsavan.service.PrimarykeyService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 主键
 */
@Service
public class PrimarykeyServiceImpl implements PrimarykeyService {
    @Autowired
    private PrimarykeyDao primarykeyDao;// 操作数据库的类


    /**
     * 查询
     */
    public Primarykey get(int primarykeyid) {
        return primarykeyDao.get(primarykeyid);
    }

    /**
     * 查询所有
     */
    public List<Primarykey> getAll() {
        return primarykeyDao.getAll();
    }

    /**
     * 插入
     */
    public int insert(Primarykey primarykey) {
        return primarykeyDao.insert(primarykey);
    }

    /**
     * 选择性插入
     */
    public int insertSelective(Primarykey primarykey) {
        return primarykeyDao.insertSelective(primarykey);
    }

    /**
     * 完整更新
     */
    public int update(Primarykey primarykey) {
        return primarykeyDao.update(primarykey);
    }

    /**
     * 选择更新
     */
    public int updateSelective(Primarykey primarykey) {
        return primarykeyDao.updateSelective(primarykey);
    }

    /**
     * 分页查询
     *
     * @param conditions condition for search
     * @param pager      pagination information
     * @return list
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Primarykey> searchPage(Map<String, Object> conditions, DataPager pager) {
        // Writes into the caller's map, so the count query also receives rowStart and pageSize,
        // and the caller sees both keys afterwards.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());

        // The count runs before the page query, so the pager holds the total even when the
        // requested page comes back empty.
        int rowCount = primarykeyDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);

        List<Primarykey> list = primarykeyDao.searchPage(conditions);
        return list;
    }

}
