/*
 * Serves iPad menu and dish lists from a JSON request body. Each public method returns code "4016"
 * with an error-message map when its required key is missing. Otherwise it queries MenuDao and
 * returns code "0", a success-message map and a "list" of the rows. Menus are narrowed by the
 * current period id only when "type" is true; dishes are looked up by menu id together with a flag
 * from CacheService.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.norsavan.bean.IpadMenuBean;
import com.norsavan.bean.IpadMenuDish;
import com.norsavan.common.Utils;
import com.norsavan.dao.MenuDao;
import com.norsavan.service.CacheService;
import com.norsavan.service.IpadMenuService;
import com.norsavan.service.PeriodschemetimeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IpadMenuServiceImpl implements IpadMenuService {
    @Autowired
    private MenuDao menuDao;
    @Autowired
    private PeriodschemetimeService periodschemetimeService;
    @Autowired
    private CacheService cacheService;

    public Map<String, Object> getMenus(String bizContent) {
        Map<String, Object> map = new HashedMap();
        // A missing or null "type" returns early, so unboxing it to a primitive below cannot throw
        // on null.
        if (JSON.parseObject(bizContent).getBoolean("type")==null){
            map.put("code", "4016");
            map.put("msg", new HashedMap() {{
                put("requestparametererror", null);
            }});
            return map;
        }
        boolean ptType = JSON.parseObject(bizContent).getBoolean("type");
        // ptid stays 0 when type is false; the same value goes to both menu queries.
        int ptid = 0;
        if (ptType) {
            ptid = periodschemetimeService.getPtidNow(true);
        }
        List<IpadMenuBean> ipadMenuBean = menuDao.getSaleMenu(ptid, new Date());
        List<IpadMenuBean> ipadTakeOutMenuBean = menuDao.getholidaySaleMenu(ptid, new Date());
        // Holiday rows are appended to the list returned by getSaleMenu, after the regular sale
        // menus.
        ipadMenuBean.addAll(ipadTakeOutMenuBean);
        if (!Utils.isListNull(ipadMenuBean)) {
            ipadMenuBean.forEach(o -> {
                List<Integer> blids = new ArrayList<>();
                // menublidstr is a comma-separated id list, e.g. "3,7" becomes [3, 7]; an empty or
                // non-numeric token makes Integer.valueOf throw NumberFormatException.
                Arrays.stream(o.getMenublidstr().split(",")).forEach(blid -> {
                    blids.add(Integer.valueOf(blid));
                });
                o.setMenublids(blids);
            });
        }
        map.put("code", "0");
        map.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        map.put("list", new ArrayList<IpadMenuBean>() {{
            addAll(ipadMenuBean);
        }});
        return map;
    }

    public Map<String, Object> getDishs(String bizContent) {
        Map<String, Object> map = new HashedMap();
        if (JSON.parseObject(bizContent).getInteger("menuid")==null){
            map.put("code", "4016");
            map.put("msg", new HashedMap() {{
                put("requestparametererror", null);
            }});
            return map;
        }
        // getIntValue is safe here because the null check above already returned for a missing
        // menuid.
        int menuid = JSON.parseObject(bizContent).getIntValue("menuid");

        Map<String,Object> getIpadDishMap = new HashMap();
        getIpadDishMap.put("menuId",menuid);
        // The query receives this flag alongside menuId in one parameter map.
        getIpadDishMap.put("useNewDishFlag",cacheService.useNewDishFlag());

        List<IpadMenuDish> ipadMenuBean = menuDao.getIpadMenuDish(getIpadDishMap);
        map.put("code", "0");
        map.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        map.put("list", new ArrayList<IpadMenuDish>() {{
            addAll(ipadMenuBean);
        }});
        return map;
    }
}
