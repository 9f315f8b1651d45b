/*
 * Drives table opening and ordering through the services and checks the rows they write with jdbc,
 * building a fresh TableData from the shared template before each test. The first test follows one
 * bill from opening through ordering to the print task. The second checks which shift an opening
 * by the online user -999 is booked to.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavan.JobTest;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.OrderDishesService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Open a table and order dishes onto its bill.
 */
class OpenTableJobTest extends JobTest {

    @Autowired
    private OpenTableService openTableService;
    @Autowired
    private OrderDishesService orderDishesService;

    private TableData data;

    @BeforeEach
    void data() {
        data = new TableData(jdbc);
    }

    @Test
    void openTableThenOrderDishes() {
        int tableid = data.table("T101");
        Map<String, Object> res = openTableService.openTable(TableData.openReq("T101", 3));
        assertEquals("0", res.get("code"), String.valueOf(res));
        String billid = (String) res.get("billid");
        Map<String, Object> bill = jdbc.queryForMap("SELECT * FROM billlist WHERE billid = ?", billid);
        assertEquals(tableid, bill.get("tableid"));
        assertEquals(3, bill.get("member"));
        // Opening is expected to mark the table with tablestatus 1 and store the guest count 3 as
        // the bill's member.
        assertEquals(1, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableid = ?", Integer.class, tableid));

        res = orderDishesService.orderDishes(TableData.orderReq("T101",
                TableData.line(TableData.DISH1, 2, 20.0), TableData.line(TableData.DISH2, 1, 35.0)));
        assertEquals("0", res.get("code"), String.valueOf(res));
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM billdetailedlist WHERE billid = ?", Integer.class, billid));
        // Two detail lines: 2 × 20.0 + 1 × 35.0 = 75.0 in the bill's consume.
        assertEquals(75.0, jdbc.queryForObject("SELECT consume FROM billlist WHERE billid = ?", Double.class, billid), 0.001);
        // 出品打印机收到一张点菜单，两道菜都在上面
        List<Map<String, Object>> tasks = data.printTasks("T101", "7");
        assertEquals(1, tasks.size());
        assertTrue(tasks.get(0).get("dishesdata").toString().contains("测试菜一"));
        assertTrue(tasks.get(0).get("dishesdata").toString().contains("测试菜二"));
    }

    @Test
    void anOnlineOpeningWithoutAShiftTakesTheShiftItOpens() {
        jdbc.update("INSERT IGNORE INTO userinfo (epid, epno, epname, account, status, userpwd) VALUES (-999, '-999', '线上', '-999', 0, '')");
        // Sets active 1 on every earlier shift of -999, so the row the opening adds is the only
        // one with active 0. queryForMap below fails unless exactly one row matches.
        jdbc.update("UPDATE billshift SET active = 1 WHERE useepid = -999");
        data.table("T103");
        OpenTableReq req = TableData.openReq("T103", 2);
        req.setEpno("-999");
        Map<String, Object> res = openTableService.openTable(req);
        assertEquals("0", res.get("code"), String.valueOf(res));
        Map<String, Object> shift = jdbc.queryForMap("SELECT billshiftid, stid FROM billshift WHERE useepid = -999 AND active = 0");
        Map<String, Object> bill = jdbc.queryForMap("SELECT billshiftid, stid FROM billlist WHERE billid = ?", res.get("billid"));
        // Both maps come from queryForMap with the same two columns in the same order, so equal
        // strings mean the bill carries the new shift's billshiftid and stid.
        assertEquals(String.valueOf(shift), String.valueOf(bill));
    }
}
