package com.norsavan.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.JobTest;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrintService1;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Kitchen order tickets (PrintService1.orderDishesPrint): one print task per printer of the
 * table's area that makes at least one of the ordered dishes.
 */
class KitchenTicketJobTest extends JobTest {

    @Autowired
    private PrintService1 printService1;
    @Autowired
    private PrintService printService;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private TableDao tableDao;

    /**
     * Recreated by shop before each test and cleaned after it, so each test starts from its own
     * rows.
     */
    private PrintData data;

    @BeforeEach
    void shop() {
        data = new PrintData(jdbc);
    }

    @AfterEach
    void clean() {
        data.clean();
    }

    @Test
    void orderTicketsPerPrinter() {
        // Two printers at the same IP, both in the hall and both bound to type 7 with cut type 0
        // and one copy. Each is routed one dish: 4001 to K1 and 4002 to K2.
        data.printer("T4-K1", 80, "127.0.0.4").printer("T4-K2", 80, "127.0.0.4")
                .location(PrintData.HALL, "T4-K1", "2").location(PrintData.HALL, "T4-K2", "2")
                .bill("T4-K1", "2", "7", 0, 1).bill("T4-K2", "2", "7", 0, 1)
                .route("T4-K1", "2", 4001).route("T4-K2", "2", 4002)
                .openBill("T4-B1", PrintData.TABLE, "T4A1")
                .line("T4-B1", 4001, 4001, "T4 宫保鸡丁", 2, 12.5, 0, 0)
                .line("T4-B1", 4002, 4002, "T4 柠檬茶", 1, 8, 0, 0);
        order("T4-B1", PrintData.TABLE, true);

        // Ordered by pdguid so that index 0 is K1's task.
        List<Map<String, Object>> tasks = jdbc.queryForList("SELECT * FROM printerinfo WHERE pdguid LIKE 'T4-K%' ORDER BY pdguid");
        assertEquals(2, tasks.size());
        Map<String, Object> kitchen = tasks.get(0);
        assertEquals("T4-K1", kitchen.get("pdguid"));
        assertEquals("7", kitchen.get("pibguid"));
        assertEquals("2", kitchen.get("pitguid"));
        // Queued with status 0, and the sender is the IP passed by order.
        assertEquals(0, kitchen.get("status"));
        assertEquals("127.0.0.4", kitchen.get("senderguid"));
        List<JSONObject> dishes = JSON.parseArray((String) kitchen.get("dishesdata"), JSONObject.class);
        assertEquals(1, dishes.size());
        assertEquals("T4 宫保鸡丁", dishes.get(0).getString("dishesname"));
        // count is read back as a number: the 2 portions of the line.
        assertEquals(2.0, dishes.get(0).getDoubleValue("count"));
        JSONObject head = JSON.parseObject((String) kitchen.get("headdata"));
        assertEquals("T4A1", head.getString("tableno"));
        // Head fields come from the table, area and waiter rows PrintData wrote; the table name
        // carries a leading '-'.
        assertEquals("-T4 一号", head.getString("tablename"));
        assertEquals("T4 大厅", head.getString("blname"));
        assertEquals("T4 服务员", head.getString("epname"));
        assertEquals("T4单7", head.getString("postagename"));
        // K2's task only needs to contain its own dish.
        assertTrue(((String) tasks.get(1).get("dishesdata")).contains("T4 柠檬茶"));
    }

    /** Cut type 2 with two copies: one task per dish; cut type 4: one line per portion, stored as cut type 2. */
    @Test
    void cutTypes() {
        // K1 uses cut type 2 with 2 copies and makes two dishes. K2 uses cut type 4 and makes one
        // dish ordered 3 times.
        data.printer("T4-K1", 80, "127.0.0.4").printer("T4-K2", 80, "127.0.0.4")
                .location(PrintData.HALL, "T4-K1", "2").location(PrintData.HALL, "T4-K2", "2")
                .bill("T4-K1", "2", "7", 2, 2).bill("T4-K2", "2", "7", 4, 1)
                .route("T4-K1", "2", 4001).route("T4-K1", "2", 4002).route("T4-K2", "2", 4003)
                .openBill("T4-B1", PrintData.TABLE, "T4A1")
                .line("T4-B1", 4001, 4001, "T4 宫保鸡丁", 1, 12.5, 0, 0)
                .line("T4-B1", 4002, 4002, "T4 鱼香肉丝", 1, 10, 0, 0)
                .line("T4-B1", 4003, 4003, "T4 米饭", 3, 2, 0, 0);
        order("T4-B1", PrintData.TABLE, true);

        List<Map<String, Object>> single = jdbc.queryForList("SELECT * FROM printerinfo WHERE pdguid = 'T4-K1'");
        assertEquals(2, single.size());
        // Each dish gets its own task and taskgroup. The two copies are recorded in printercount
        // rather than as two queued rows.
        assertFalse(single.get(0).get("taskgroup").equals(single.get(1).get("taskgroup")));
        for (Map<String, Object> task : single) {
            assertEquals(1, JSON.parseArray((String) task.get("dishesdata")).size());
            assertEquals(2, task.get("printercount"));
        }
        Map<String, Object> portions = jdbc.queryForMap("SELECT * FROM printerinfo WHERE pdguid = 'T4-K2'");
        // Cut type 4 is stored as 2 with isonedishes '0', and the 3 portions become 3 lines of
        // count 1 each; the third line is checked.
        assertEquals(2, portions.get("cuttype"));
        assertEquals("0", portions.get("isonedishes"));
        List<JSONObject> rice = JSON.parseArray((String) portions.get("dishesdata"), JSONObject.class);
        assertEquals(3, rice.size());
        assertEquals(1.0, rice.get(2).getDoubleValue("count"));
    }

    /** A package heads its items on a printer only when one of its items is made there. */
    @Test
    void packagesFollowTheirItems() {
        data.printer("T4-K1", 80, "127.0.0.4").printer("T4-K2", 80, "127.0.0.4")
                .location(PrintData.HALL, "T4-K1", "2").location(PrintData.HALL, "T4-K2", "2")
                .bill("T4-K1", "2", "7", 0, 1).bill("T4-K2", "2", "7", 0, 1)
                .route("T4-K1", "2", 4011).route("T4-K2", "2", 4001)
                .openBill("T4-B1", PrintData.TABLE, "T4A1")
                .line("T4-B1", 4010, 4010, "T4 双人套餐", 1, 50, 1, 0)
                .line("T4-B1", 4011, 4011, "T4 套餐汤", 1, 0, 0, 4010)
                .line("T4-B1", 4001, 4001, "T4 宫保鸡丁", 1, 12.5, 0, 0);
        // isNewDishes false marks the tickets as added dishes, so K2's head zdremark reads
        // 'Addmenu'.
        order("T4-B1", PrintData.TABLE, false);

        List<JSONObject> kitchen = dishes("T4-K1");
        assertEquals(2, kitchen.size());
        // The package heads K1's ticket and its item follows with a '|-' prefix. K2's ticket lists
        // only its own dish, with no package line.
        assertEquals("T4 双人套餐", kitchen.get(0).getString("dishesname"));
        assertEquals("|-T4 套餐汤", kitchen.get(1).getString("dishesname"));
        List<JSONObject> other = dishes("T4-K2");
        assertEquals(1, other.size());
        assertEquals("T4 宫保鸡丁", other.get(0).getString("dishesname"));
        assertEquals("Addmenu", JSON.parseObject(jdbc.queryForObject("SELECT headdata FROM printerinfo WHERE pdguid = 'T4-K2'", String.class)).getString("zdremark"));
    }

    /** A 58 mm printer prints the 58 mm bill (47); an area without printers gets no task. */
    @Test
    void paperAndAreas() {
        // One 58 mm printer is bound to both 7 and 47. The second bill sits on
        // PrintData.BARE_TABLE, which is given no printer, so queryForMap below, which needs
        // exactly one row, finds only the first bill's task.
        data.printer("T4-K5", 58, "127.0.0.4").location(PrintData.HALL, "T4-K5", "2")
                .bill("T4-K5", "2", "7", 0, 1).bill("T4-K5", "2", "47", 0, 1).route("T4-K5", "2", 4001)
                .openBill("T4-B1", PrintData.TABLE, "T4A1").line("T4-B1", 4001, 4001, "T4 宫保鸡丁", 1, 12.5, 0, 0)
                .openBill("T4-B2", PrintData.BARE_TABLE, "T4B1").line("T4-B2", 4002, 4001, "T4 宫保鸡丁", 1, 12.5, 0, 0);
        order("T4-B1", PrintData.TABLE, true);
        order("T4-B2", PrintData.BARE_TABLE, true);

        Map<String, Object> task = jdbc.queryForMap("SELECT * FROM printerinfo WHERE pdguid = 'T4-K5'");
        // The 58 mm printer gets type 47 instead of 7.
        assertEquals("47", task.get("pibguid"));
        assertEquals("T4单47", JSON.parseObject((String) task.get("headdata")).getString("postagename"));
    }

    /** The customer copy of an ordered batch (PrintService1.customerPrint) shows the batch's total. */
    @Test
    void customerCopyShowsTheBatchTotal() {
        // The printer is bound to type 12 under task type 4; no area binding or dish route is
        // seeded for the customer copy.
        data.printer("T4-C32601", 80, "127.0.0.4").bill("T4-C32601", "4", "12", 0, 1)
                .openBill("T4-B32601", PrintData.TABLE, "T4A1")
                .line("T4-B32601", 32601, 4001, "T4 宫保鸡丁", 2, 12.5, 0, 0)
                .line("T4-B32601", 32602, 4002, "T4 柠檬茶", 1, 8, 0, 0);
        List<Billdetailedlist> lines = printService.getBilldetailedlist("T4-B32601", 0, 1, 0, "", "");
        printService1.customerPrint(lines, billlistDao.get("T4-B32601"), tableDao.get(PrintData.TABLE), "T4001", "127.0.0.4", 1, 1);
        JSONObject head = JSON.parseObject(jdbc.queryForObject("SELECT headdata FROM printerinfo WHERE pdguid = 'T4-C32601'", String.class));
        // payinfo is the batch total with two decimals: 2 × 12.5 + 1 × 8 = 33.00.
        assertEquals("33.00", head.getString("payinfo"));
    }

    /**
     * queryForObject needs exactly one task on the printer, so each call also asserts that the
     * printer got a single ticket.
     */
    private List<JSONObject> dishes(String pdguid) {
        return JSON.parseArray(jdbc.queryForObject("SELECT dishesdata FROM printerinfo WHERE pdguid = ?", String.class, pdguid), JSONObject.class);
    }

    private void order(String billid, int tableid, Boolean isNewDishes) {
        List<Billdetailedlist> lines = printService.getBilldetailedlist(billid, 0, 1, 0, "", "");
        // '7' is the 80 mm kitchen type and '47' the 58 mm one, as paperAndAreas shows.
        printService1.orderDishesPrint(billlistDao.get(billid), lines, tableDao.get(tableid), "7", "47", isNewDishes, "127.0.0.4", "", null);
    }
}
