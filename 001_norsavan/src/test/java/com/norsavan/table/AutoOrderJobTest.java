/*
 * Checks that a handheld order (device type 3) on an open table brings the automatic dishes once:
 * three teas for three guests and one cutlery for the table. The table is opened through the
 * TableTest helpers and flagged, then the handheld order is sent and the bill lines are read back
 * over JDBC. A repeated infokey is refused, and a second order adds no more tea.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavan.bean.OrderDishesReq;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A handheld's first order on a table brings the area's automatic dishes (per guest, per table).
 */
class AutoOrderJobTest extends TableTest {

    @Test
    void firstHandheldOrderAddsTheAutomaticDishes() {
        data.autoDishes();
        String billid = openAndOrder("T161", 3);
        // The flag is written straight to the database before the handheld order; the automatic
        // dishes are checked only in this state.
        jdbc.update("UPDATE `table` SET isnoopentable = 1 WHERE tableno = 'T161'");
        // nanoTime gives each order its own infokey, so only the reuse below repeats one.
        String infokey = "T1-" + System.nanoTime();
        Map<String, Object> res = orderDishesService.orderDishes(handheld(infokey));
        assertEquals("0", res.get("code"), String.valueOf(res));
        // 茶位按人 3 份，餐具按台 1 份
        assertEquals(3.0, jdbc.queryForObject("SELECT SUM(count) FROM billdetailedlist WHERE billid = ? AND dishesid = ?",
                Double.class, billid, TableData.TEA), 0.001);
        assertEquals(1.0, jdbc.queryForObject("SELECT SUM(count) FROM billdetailedlist WHERE billid = ? AND dishesid = ?",
                Double.class, billid, TableData.CUTLERY), 0.001);
        // One DISH1 at 20, three teas at 5 and one cutlery at 2 give 20 + 15 + 2 = 37.
        assertEquals(20.0 + 3 * 5.0 + 2.0, consume(billid), 0.001);

        // 同一点菜单不能再下
        assertEquals("0009", orderDishesService.orderDishes(handheld(infokey)).get("code"));
        // 第二次下单不再带出
        assertEquals("0", orderDishesService.orderDishes(handheld("T1-" + System.nanoTime())).get("code"));
        assertEquals(3.0, jdbc.queryForObject("SELECT SUM(count) FROM billdetailedlist WHERE billid = ? AND dishesid = ?",
                Double.class, billid, TableData.TEA), 0.001);
    }

    /**
     * Builds a one-line order of DISH1 at 20 on T161, sent as device type 3 under the given
     * infokey.
     */
    private static OrderDishesReq handheld(String infokey) {
        OrderDishesReq req = TableData.orderReq("T161", TableData.line(TableData.DISH1, 1, 20.0));
        req.setDevicetype(3);
        req.setInfokey(infokey);
        return req;
    }
}
