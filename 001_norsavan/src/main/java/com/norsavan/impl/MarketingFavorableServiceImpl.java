/*
 * Spring service bean implementing MarketingFavorableService; it gets a marketing program DAO
 * injected but declares no methods of its own.
 */
package com.norsavan.impl;

import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.service.MarketingFavorableService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 优惠
 */
@Service
public class MarketingFavorableServiceImpl implements MarketingFavorableService {

    @Autowired
    private MarketingprogramDao marketingprogramDao;
}
