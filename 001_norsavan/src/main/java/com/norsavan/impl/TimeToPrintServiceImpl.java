/*
 * Spring service bean holding an injected CacheService; setTimePrintTask has an empty body, so
 * calling it changes nothing.
 */
package com.norsavan.impl;

import com.norsavan.service.CacheService;
import com.norsavan.service.TimeToPrintService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TimeToPrintServiceImpl implements TimeToPrintService {

    @Autowired
    private CacheService cacheService;

    public void setTimePrintTask() {
    }
}
