/*
 * Spring service that returns the table status list from TableDao unchanged.
 */
package com.norsavan.impl;

import com.norsavan.bean.TableStatusBean;
import com.norsavan.dao.TableDao;
import com.norsavan.service.ApiCacheService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * ApiCacheServiceImpl
 */
@Service
public class ApiCacheServiceImpl implements ApiCacheService {

    private Logger logger = LoggerFactory.getLogger(ApiCacheServiceImpl.class);

    @Autowired
    private TableDao tableDao;

    /**
     * Each call goes to TableDao; nothing in this class keeps the result between calls.
     */
    @Override
    public List<TableStatusBean> getTableStatusBeans() {
        return tableDao.getTableStatus();
    }

}
