/*
 * Spring service for marketing programs whose shown class body only injects the marketing-program,
 * organization, table, user-info and power-group DAOs plus the cache service. It declares no
 * methods, so no call order or shared state arises from this class.
 */
package com.norsavan.impl;

import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PowergroupDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.service.CacheService;
import com.norsavan.service.MarketingprogramService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MarketingprogramServiceImpl implements MarketingprogramService {

    private Logger log = LoggerFactory.getLogger(MarketingprogramServiceImpl.class);

    @Autowired
    private MarketingprogramDao marketingprogramDao;

    @Autowired
    private OrganizationsDao organizationsDao;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private UserinfoDao userinfoDao;

    @Autowired
    private PowergroupDao powergroupDao;

    @Autowired
    private CacheService cacheService;

}
