/*
 * Lists the special-event settings of the organization held in the cache. It returns them in a
 * response map with code "0", a success message and a "list" entry.
 */
package com.norsavan.impl;

import com.norsavan.dao.SpecialEventsSettingDao;
import com.norsavan.model.SpecialEventsSetting;
import com.norsavan.service.CacheService;
import com.norsavan.service.SpecialEventsSettingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SpecialEventsSettingImpl implements SpecialEventsSettingService {

    @Autowired
    private SpecialEventsSettingDao specialEventsSettingDao;

    @Autowired
    private CacheService cacheService;

    @Override
    public Map<String, Object> listAll() {
        Map<String, Object> resMap = new HashMap<>();
        resMap.put("code","0");
        resMap.put("msg", new HashedMap() {{put("Successfuloperation!",null);}});

        int ognid =  cacheService.getOrganizations().getOgnid();
        List<SpecialEventsSetting> list = specialEventsSettingDao.listAll(ognid);
        // A null DAO result becomes an empty list, so callers always find a list under "list".
        if (list == null) {
            list = new ArrayList<>();
        }
        resMap.put("list",list);

        return resMap;
    }
}
