/*
 * Declares a holder for a logger and a CompareDbService, which is injected by the bean name
 * compareDbServiceImpl.
 */
package com.norsavan.cache;

import com.norsavan.service.CompareDbService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompareDB {

    private static final Logger logger = LoggerFactory.getLogger(CompareDB.class);

    @Resource(name = "compareDbServiceImpl")
    private CompareDbService compareDbService;

}
