package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.service.BackDishesService;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * What ordering and returning dishes hand on through their events (table "i14A", id 14001): with
 * online/offline sync on, the bill reaches ECO as a new order, later lines as a new batch and a
 * return as a part refund; with the cloud KDS on, each ordering reaches it once.
 */
class OrderFollowUpJobTest extends TableTest {

    private static final int TABLEID = 14001;

    @Autowired
    private BackDishesService backDishesService;

    @BeforeEach
    void freeTable() {
        jdbc.update("DELETE FROM billdetailedlist WHERE billid IN (SELECT billid FROM billlist WHERE tableid = ?)", TABLEID);
        jdbc.update("DELETE FROM billlist WHERE tableid = ?", TABLEID);
        jdbc.update("DELETE FROM `table` WHERE tableid = ?", TABLEID);
        jdbc.update("INSERT INTO `table` (tableid, tableno, tablename, blid, status, tablestatus, fatherid, contain, resv_order, ognid) "
                + "VALUES (?, 'i14A', '桌i14A', ?, 0, 0, 0, 4, '', '1')", TABLEID, TableData.BLID);
    }

    @AfterEach
    void syncOff() {
        jdbc.update("UPDATE organizations SET onlineofflinesync = 0");
        jdbc.update("UPDATE parametersetting SET kds = 0, kdstype = 0");
    }

    @Test
    void orderAndReturnReachEcoAndKds() throws Exception {
        jdbc.update("UPDATE organizations SET onlineofflinesync = 1");
        jdbc.update("UPDATE parametersetting SET kds = 1, kdstype = 1");
        assertEquals("0", openTableService.openTable(TableData.openReq("i14A", 2)).get("code"));
        assertEquals("0", orderDishesService.orderDishes(TableData.orderReq("i14A", TableData.line(TableData.DISH1, 2, 20.0))).get("code"));
        String billid = jdbc.queryForObject("SELECT billid FROM billlist WHERE tableid = ?", String.class, TABLEID);

        // 新单：ECO 的订单号记到账单上，后续的加菜、退菜都带着它
        String oid = await(() -> jdbc.queryForObject("SELECT NULLIF(outorderid, '') FROM billlist WHERE billid = ?", String.class, billid));
        assertEquals(billid, ecoOrder(oid).getString("uuid"));
        assertEquals("0", orderDishesService.orderDishes(TableData.orderReq("i14A", TableData.line(TableData.DISH2, 1, 35.0))).get("code"));
        await(() -> ecoOrder(oid).getJSONArray("batches").size() == 2 ? "appended" : null);
        assertEquals("0", backDishesService.backDishes(ReturnDishesJobTest.backReq("i14A",
                ReturnDishesJobTest.byLine(lineOf(billid, TableData.DISH1), 1))).get("code"));
        JSONArray refunds = await(() -> ecoOrder(oid).getJSONArray("partRefundDish"));
        assertEquals(1, refunds.size());
        assertEquals(oid, refunds.getJSONObject(0).getString("oid"));

        // 云 KDS：两次点菜各推送一次
        assertEquals(1, ((JSONArray) stubGet("requests?port=18085&path=/eco/newOrder")).stream()
                .filter(r -> r.toString().contains(billid)).count());
        Thread.sleep(500);
        assertEquals(2, ((JSONArray) stubGet("requests?port=18093&path=/order/dish")).stream()
                .filter(r -> r.toString().contains(billid)).count());
    }

    private JSONObject ecoOrder(String oid) throws Exception {
        return ((JSONObject) stubGet("state/eco")).getJSONObject("orders").getJSONObject(oid);
    }
}
