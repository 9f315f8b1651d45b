/*
 * Spring service that reports the cached CRM system's type as the member type, reading the cache
 * anew on each call.
 */
package com.norsavan.impl;

import com.norsavan.model.CrmSystem;
import com.norsavan.service.CacheService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CrmSystemServiceImpl {

    @Autowired
    private CacheService cacheService;

    public int getMemberType(){
        CrmSystem crmSystem = cacheService.getCrmSystem();
        if(crmSystem != null){
            return crmSystem.getType();
        }
        // Zero is returned when nothing is cached, so a cached system whose type is zero gives the
        // same result.
        return 0;
    }
}
