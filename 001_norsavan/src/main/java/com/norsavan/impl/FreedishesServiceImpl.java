/*
 * Looks up the bill line named by a free-dish request, then the bill it belongs to and that bill's
 * table, and hands the table to the back-dishes service for validation. One result map, holding a
 * "code" string and a "msg" map, is carried through each step, and the first failing step returns
 * it. A second helper removes the free-dish records stored for a line.
 */
package com.norsavan.impl;

import com.norsavan.bean.FreeDishesReq;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BillfreedetailedDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.service.BackDishesService;
import com.norsavan.service.FreedishesService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FreedishesServiceImpl implements FreedishesService {
    @Autowired
    private TableDao tableDao;
    @Autowired
    private BackDishesService backDishesService;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BillfreedetailedDao billfreedetailedDao;

    @Override
    public Map<String,Object> freeDishes(FreeDishesReq freeDishesReq,boolean loginReq) {
        // The map starts out as success (code "0"), and later steps overwrite code and msg when
        // they fail, so callers test code against "0".
        Map<String,Object> map = new HashedMap();
        map.put("code","0");
        // The message is itself a map whose key is the message text and whose value is null, built
        // as an anonymous HashedMap subclass.
        map.put("msg",new HashedMap(){{put("Successfuloperation!",null);}});

        Billdetailedlist billdetailedlist = billdetailedlistDao.get(freeDishesReq.getBilldetailedId());
        // A missing line gives code "0711" and returns before the bill or the table is read.
        if (billdetailedlist == null){
            map.put("code","0711");
            map.put("msg",new HashedMap(){{put("Billdetailsdonotexist", null);}});
            return map;
        }
        // This fresh instance is replaced at once by the lookup on the next line.
        Billlist billlist = new Billlist();
        billlist = billlistDao.get(billdetailedlist.getBillid());

        Table table = tableDao.get(billlist.getTableid());
        // validateTable receives the current map and returns the map to use from here on, so the
        // code it sets decides whether processing continues.
        map = backDishesService.validateTable(table,map);
        // Any code other than "0" goes back to the caller unchanged.
        if (!map.get("code").equals("0")) return map;

        return null;
    }

    Map<String,Object> cancleFree(FreeDishesReq freeDishesReq,Billdetailedlist billdetailedlist){

        // All free-detail rows for the request's line id are loaded. When Utils.isListNull is
        // false, the delete uses the detail id read from the first row.
        List<Billfreedetailed> billfreedetaileds = this.billfreedetailedDao.getByBilldetailedid(freeDishesReq.getBilldetailedId());
        if (!Utils.isListNull(billfreedetaileds)){
            billfreedetailedDao.deleteByDetailedid(billfreedetaileds.get(0).getBilldetailedid());
        }

        return null;
    }

    Map<String,Object> free(FreeDishesReq freeDishesReq,Billdetailedlist billdetailedlist){
        return null;
    }
}
