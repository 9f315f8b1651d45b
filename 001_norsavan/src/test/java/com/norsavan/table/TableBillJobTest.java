/*
 * Checks which bill the table services pick in four cases: the counter bill looked up by operator
 * and dining type, the bill and dishes listed for a shared table, the main table's bill under
 * pay-first with a child table opened beneath it, and the bill left after one table is merged into
 * another. The tests build their own tables with table, which rebuilds each one free and without
 * bills at ids 13000 + n, apart from the 1000 range of TableData. The merge test also captures the
 * merge service's log, to check that it wrote no message about the bill taken away.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.norsavan.bean.MergeTableReq;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.ShareTableResp;
import com.norsavan.impl.TableServiceImpl;
import com.norsavan.model.Billlist;
import com.norsavan.service.BilllistService;
import com.norsavan.impl.MergeTableServiceImpl;
import com.norsavan.service.MergeTableService;
import com.norsavan.service.ShareTableService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The bill a table job works on: the counter bill of its operator, the bills and dishes of a
 * shared table, the main table's bill under pay-first, the bill a merge takes away (tables "i13-n",
 * ids 13000 + n).
 */
class TableBillJobTest extends TableTest {

    @Autowired
    private BilllistService billlistService;
    @Autowired
    private ShareTableService shareTableService;
    @Autowired
    private TableServiceImpl tableService;
    @Autowired
    private MergeTableServiceImpl mergeTableService;

    /** A free table of the test area without bills; fatherid 0 for a main table. */
    private int table(int n, int fatherid) {
        // Uses tableno "i13-" + n and id 13000 + n. Bill lines go first because their delete finds
        // the bill ids through billlist, then the bills, then the table row, which is inserted
        // anew as free with room for 4 guests; a nonzero fatherid makes it a child of that table.
        int tableid = 13000 + n;
        jdbc.update("DELETE FROM billdetailedlist WHERE billid IN (SELECT billid FROM billlist WHERE tableid = ?)", tableid);
        jdbc.update("DELETE FROM billlist WHERE tableid = ?", tableid);
        jdbc.update("DELETE FROM `table` WHERE tableid = ?", tableid);
        jdbc.update("INSERT INTO `table` (tableid, tableno, tablename, blid, status, tablestatus, fatherid, contain, resv_order, ognid) "
                + "VALUES (?, ?, ?, ?, 0, 0, ?, 4, '', '1')", tableid, "i13-" + n, "桌i13-" + n, TableData.BLID, fatherid);
        return tableid;
    }

    /**
     * Asks getByTableId for the counter's bill of one operator and dining type; the test expects
     * null where either value matches no bill.
     */
    private Billlist counterBill(String epno, Integer dningtype) {
        Map<String, Object> req = new HashMap<>();
        req.put("tableno", TableData.COUNTER);
        req.put("epno", epno);
        req.put("dningtype", dningtype);
        return billlistService.getByTableId(req);
    }

    @Test
    void theCounterBillOfItsCashier() {
        // counter() clears any bill left on the counter, so exactly one bill exists after this
        // open.
        data.counter();
        Map<String, Object> res = openTableService.openTable(TableData.openReq(TableData.COUNTER, 1));
        assertEquals("0", res.get("code"), String.valueOf(res));
        String billid = jdbc.queryForObject("SELECT billid FROM billlist WHERE tableid = ?", String.class, TableData.COUNTER_ID);
        // The bill opened by the cashier is found for the cashier with dining type 0, but not for
        // the manager and not for dining type 3.
        assertEquals(billid, counterBill(TableData.CASHIER, 0).getBillid());
        assertNull(counterBill(TableData.MANAGER, 0));
        assertNull(counterBill(TableData.CASHIER, 3));

        // 未结的快餐单：不再开新单，点菜点到这张单上
        assertEquals("1", openTableService.openTable(TableData.openReq(TableData.COUNTER, 1)).get("code"));
        // The order lands on the bill already open: the counter still has one bill, totalling 2 ×
        // 20.00 = 40.00.
        res = orderDishesService.orderDishes(TableData.orderReq(TableData.COUNTER, TableData.line(TableData.DISH1, 2, 20.0)));
        assertEquals("0", res.get("code"), String.valueOf(res));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM billlist WHERE tableid = ?", Integer.class, TableData.COUNTER_ID));
        assertEquals(40.0, consume(billid), 0.001);
    }

    @Test
    void aSharedTableListsItsDishes() {
        table(1, 0);
        assertEquals("0", openTableService.openTable(TableData.openReq("i13-1", 2)).get("code"));
        assertEquals("0", orderDishesService.orderDishes(TableData.orderReq("i13-1",
                TableData.line(TableData.DISH1, 2, 20.0), TableData.line(TableData.DISH2, 1, 35.0))).get("code"));
        Map<String, Object> req = new HashMap<>();
        req.put("tableno", "i13-1");
        req.put("computerip", "127.0.0.1");
        req.put("epno", TableData.CASHIER);
        // shareTable gets the table number, the terminal's IP and the cashier. The first listed
        // bill must be this table's, with its dishes in the order they were ordered.
        Map<String, Object> res = shareTableService.shareTable(req);
        assertEquals("0", res.get("code"), String.valueOf(res));
        ShareTableResp bill = (ShareTableResp) ((List<?>) res.get("list")).get(0);
        assertEquals("i13-1", bill.getTableno());
        assertEquals(List.of(TableData.DISH1, TableData.DISH2), bill.getOrderDishesList().stream().map(d -> d.getDishesid()).toList());
    }

    @Test
    void payFirstOrdersGoUnderTheMainTablesBill() {
        int main = table(11, 0);
        // The child table points at the main table through fatherid.
        int child = table(12, main);
        // Pay-first is switched on for every parametersetting row; the finally block sets it to 0
        // whatever the outcome.
        jdbc.update("UPDATE parametersetting SET choosepayment = 1");
        try {
            // 先付：自助点餐设备在空闲的主台直接点菜，生成主单
            OrderDishesReq order = TableData.orderReq("i13-11", TableData.line(TableData.DISH1, 1, 20.0));
            order.setDevicetype(3);
            // devicetype 3 is the self-ordering device of the comment above; the nanoTime suffix
            // gives each run a different infokey.
            order.setInfokey("i13-" + System.nanoTime());
            Map<String, Object> res = orderDishesService.orderDishes(order);
            assertEquals("0", res.get("code"), String.valueOf(res));
            String mainBill = jdbc.queryForObject("SELECT billid FROM billlist WHERE tableid = ?", String.class, main);

            // 扫码设备取主台的未付账单
            Map<String, Object> req = new HashMap<>();
            req.put("tableid", main);
            req.put("usingtype", 1);
            req.put("devicetype", 4);
            req.put("choosepayment", 1);
            req.put("isopentable", 1);
            // The request names the main table and device type 4 for the scan device. The billid
            // returned must equal the main bill, compared as an Integer.
            res = tableService.getXianFuOpenTableid(req);
            assertEquals("0", res.get("code"), String.valueOf(res));
            assertEquals(Integer.valueOf(mainBill), res.get("billid"));

            // 收银再开主台：开到空闲的子台上，账单挂在主单下
            res = openTableService.openTable(TableData.openReq("i13-11", 2));
            assertEquals("0", res.get("code"), String.valueOf(res));
            // The cashier's bill lands on child table 13012, with fatherbillid set to the main
            // bill.
            assertEquals(Integer.valueOf(mainBill), jdbc.queryForObject("SELECT fatherbillid FROM billlist WHERE tableid = ?", Integer.class, child));
            // 主台、子台都在用
            assertEquals("1", openTableService.openTable(TableData.openReq("i13-11", 2)).get("code"));
        } finally {
            jdbc.update("UPDATE parametersetting SET choosepayment = 0");
        }
    }

    @Test
    void aMergeReadsTheBillItTakesAway() {
        for (int n : new int[]{21, 22}) {
            table(n, 0);
            assertEquals("0", openTableService.openTable(TableData.openReq("i13-" + n, 2)).get("code"));
            assertEquals("0", orderDishesService.orderDishes(TableData.orderReq("i13-" + n, TableData.line(TableData.DISH1, 1, 20.0))).get("code"));
        }
        MergeTableReq req = new MergeTableReq();
        req.setEpno(TableData.CASHIER);
        req.setTableno("i13-21");
        req.setMergetablenolist(List.of("i13-22"));
        req.setType(0);
        req.setIsplot(0);
        req.setGathermode(0);
        // The appender is started before it is attached so it records events at once; the cast
        // below assumes logback is the slf4j binding. Detaching it in finally stops it from
        // collecting events in later tests.
        ListAppender<ILoggingEvent> logs = new ListAppender<>();
        logs.start();
        Logger log = (Logger) LoggerFactory.getLogger(MergeTableService.class);
        log.addAppender(logs);
        try {
            // Merges i13-22 into i13-21 with type, isplot and gathermode all 0.
            assertEquals("0", mergeTableService.mergeTable(req).get("code"));
        } finally {
            log.detachAppender(logs);
        }
        // The bill remaining on 13021 holds both tables' lines: 20.00 + 20.00 = 40.00.
        assertEquals(40.0, consume(jdbc.queryForObject("SELECT billid FROM billlist WHERE tableid = 13021", String.class)), 0.001);
        // 被并走的账单作为无效订单交订单中心（不因读不到账单而失败）
        assertTrue(logs.list.stream().noneMatch(e -> e.getFormattedMessage().contains("并台产生的无效订单")), String.valueOf(logs.list));
    }
}
