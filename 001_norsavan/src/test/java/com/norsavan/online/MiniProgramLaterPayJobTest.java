package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.impl.websocket.HeadquartersWebsocket4MPOrder4MPOrderServiceImpl;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Mini-program orders over the head office's later-pay socket: a new order (store_check_new)
 * opens the table for its guests, by the online operator, as the file the message points at in OSS
 * describes.
 */
class MiniProgramLaterPayJobTest extends JobTest {

    @Autowired
    private HeadquartersWebsocket4MPOrder4MPOrderServiceImpl laterPay;

    private Integer iswaiterconfirm;

    @AfterEach
    void restore() {
        jdbc.update("UPDATE parametersetting SET iswaiterconfirm = ?", iswaiterconfirm);
    }

    @Test
    void newOrderOpensTheTable() throws Exception {
        AddedTypesData data = new AddedTypesData(jdbc).shift().onlineUser();
        int tableid = data.table("T1270");
        iswaiterconfirm = jdbc.queryForObject("SELECT iswaiterconfirm FROM parametersetting LIMIT 1", Integer.class);
        jdbc.update("UPDATE parametersetting SET iswaiterconfirm = 0");
        JSONObject dish = new JSONObject();
        dish.put("did", String.valueOf(AddedTypesData.DISH1));
        dish.put("dishesNo", "T12D1");
        dish.put("name", "菜12一");
        dish.put("dnId", AddedTypesData.DNID);
        dish.put("count", 2);
        dish.put("price", 2000);
        dish.put("pricea", 2000);
        dish.put("packageFlag", 0);
        dish.put("addField", new JSONObject());
        JSONObject content = new JSONObject();
        content.put("tableno", "T1270");
        content.put("tableNo", "T1270");
        content.put("tid", String.valueOf(tableid));
        content.put("member", 3);
        content.put("dishesList", List.of(dish));
        String key = "storecheck/12070-" + System.currentTimeMillis() + ".json";
        assertEquals(key, stubPut("oss/storecheck-omp/" + key, content.toJSONString()).getString("key"));

        JSONObject msg = new JSONObject();
        msg.put("oid", "12070" + System.currentTimeMillis() % 10000);
        msg.put("ossurl", key);
        msg.put("tid", tableid);
        laterPay.openTable(msg.toJSONString());
        Map<String, Object> bill = jdbc.queryForMap("SELECT member, devicetype, wuseepid FROM billlist WHERE tableid = ?", tableid);
        assertEquals(3, bill.get("member"));
        assertEquals(0, bill.get("devicetype"));
        assertEquals(-999, bill.get("wuseepid"));
    }
}
