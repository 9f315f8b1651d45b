package com.norsavan.impl;

import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.ConfigureDao;
import com.norsavan.model.Configure;
import com.norsavan.service.ConfigureService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigureServiceImpl implements ConfigureService {

    @Autowired
    private ConfigureDao configureDao;

    /**
     * Marked NotTransactional. Returns the first row ConfigureDao.query gives, or null when there is none.
     */
    @NotTransactional
    @Override
    public Configure query() {
        return configureDao.query().stream().findFirst().orElse(null);
    }
}
