/*
 * Builds printers, bills and lines through PrintData, calls a print service, then reads back the
 * printerinfo rows it wrote and decodes their headdata and dishesdata JSON with fastjson. shop
 * makes a fresh PrintData before each test, which clears the T4 ranges and inserts the waiter,
 * areas, tables, unit and dishes. clean deletes the same rows afterwards, including every
 * printerinfo row whose pdguid starts with T4. Each test queries printerinfo by its own pdguid
 * prefix (T4-C, T4-K, T4-G, T4-F), so rows written by other tests or other data do not change its
 * counts.
 */
package com.norsavan.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.JobTest;

import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.impl.PrintExceptionServiceImpl;
import com.norsavan.model.ExceptionalPrinterinfo;
import com.norsavan.model.Printerdevice;
import com.norsavan.service.CustomerPrintService;
import com.norsavan.service.GuqingPrintService;

import com.norsavan.service.PrinterdeviceService;
import com.norsavan.service.PrinterinfoService;
import com.norsavan.service.TransferDishesPrintService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Print jobs outside checkout: the customer copy, the transfer-dish notice, the sold-out list,
 * the printer lookups and the failed-print list with its reprint, accept and delete.
 */
class PrintJobTest extends JobTest {

    /**
     * Services under test, plus the DAOs that load the bill, table, waiter and lines handed to
     * them; jdbc is not declared here and is inherited from JobTest.
     */
    @Autowired
    private CustomerPrintService customerPrintService;
    @Autowired
    private TransferDishesPrintService transferDishesPrintService;
    @Autowired
    private GuqingPrintService guqingPrintService;
    @Autowired
    private PrinterdeviceService printerdeviceService;
    @Autowired
    private PrinterinfoService printerinfoService;
    @Autowired
    private PrintExceptionServiceImpl printExceptionService;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private UserinfoDao userinfoDao;

    /**
     * Replaced before every test, so the builder calls inside a test only add to that test's rows.
     */
    private PrintData data;

    /**
     * The PrintData constructor calls clean before inserting, so rows left by a run that stopped
     * before the AfterEach step do not collide with the fixed ids.
     */
    @BeforeEach
    void shop() {
        data = new PrintData(jdbc);
    }

    /**
     * Also removes the printerinfo rows the services wrote, because every printer used here has a
     * pdguid starting with T4.
     */
    @AfterEach
    void clean() {
        data.clean();
    }

    /** The guest copy lists the bill's dishes, numbered, on the customer-bill printers of this computer. */
    @Test
    void customerCopy() {
        // Two printers get the same printer type 4 and bill 12 but sit on different computers. The
        // third line has count -1, and the assertions expect only two numbered entries.
        data.printer("T4-C1", 80, "127.0.0.4").bill("T4-C1", "4", "12", 0, 1)
                .printer("T4-C2", 80, "127.0.0.5").bill("T4-C2", "4", "12", 0, 1)
                .openBill("T4-B1", PrintData.TABLE, "T4A1")
                .line("T4-B1", 4001, 4001, "T4 宫保鸡丁", 2, 12.5, 0, 0)
                .line("T4-B1", 4002, 4002, "T4 柠檬茶", 1, 8, 0, 0)
                .line("T4-B1", 4003, 4003, "T4 米饭", -1, 2, 0, 0);
        // consume and teaamount are set directly rather than derived from the lines; the head's
        // receivableprice is expected to be their sum, 33 + 5 = 38.00.
        jdbc.update("UPDATE billlist SET consume = 33, teaamount = 5 WHERE billid = 'T4-B1'");
        // The ip passed matches only T4-C1, so T4-C2 must get no task even though it prints the
        // same type and bill.
        customerPrintService.customerPrint(0, null, billlistDao.get("T4-B1"), tableDao.get(PrintData.TABLE), "T4001", "127.0.0.4", 1, 0, false);

        List<Map<String, Object>> tasks = jdbc.queryForList("SELECT * FROM printerinfo WHERE pdguid LIKE 'T4-C%'");
        assertEquals(1, tasks.size());
        Map<String, Object> task = tasks.get(0);
        assertEquals("T4-C1", task.get("pdguid"));
        assertEquals("12", task.get("pibguid"));
        // biz_id holds the bill number built by PrintData.billno, not the billid itself.
        assertEquals(PrintData.billno("T4-B1"), task.get("biz_id"));
        List<JSONObject> dishes = JSON.parseArray((String) task.get("dishesdata"), JSONObject.class);
        assertEquals(Arrays.asList("1.", "2."), dishes.stream().map(d -> d.getString("number")).collect(Collectors.toList()));
        // dishesno is expected to be the count followed by the unit name, and amount is count ×
        // price with two decimals: 2 × 12.5 = 25.00.
        assertEquals("2T4份", dishes.get(0).getString("dishesno"));
        assertEquals("25.00", dishes.get(0).getString("amount"));
        JSONObject head = JSON.parseObject((String) task.get("headdata"));
        assertEquals("T4A1", head.getString("tableno"));
        assertEquals("38.00", head.getString("receivableprice"));
        assertEquals("5.00", head.getString("teaFee"));
        assertEquals("T4001", head.getString("epno"));
        // member is 2 because openBill always inserts member 2.
        assertEquals("2", head.getString("member"));
    }

    /** The transfer notice goes to the source area's printers that make the moved dishes, naming both tables. */
    @Test
    void transferNotice() throws Exception {
        // Both kitchen printers are located in the hall for type 2 and print bills for types 5 and
        // 2. K1 makes dish 4001 and K2 makes dish 4003. The bill is opened on BARE_TABLE, whose
        // area has no printers.
        data.printer("T4-K1", 80, "127.0.0.4").printer("T4-K2", 80, "127.0.0.4")
                .location(PrintData.HALL, "T4-K1", "2").location(PrintData.HALL, "T4-K2", "2")
                .bill("T4-K1", "5", "16", 0, 1).bill("T4-K1", "2", "7", 0, 1)
                .bill("T4-K2", "5", "16", 0, 1).bill("T4-K2", "2", "7", 0, 1)
                .route("T4-K1", "2", 4001).route("T4-K2", "2", 4003)
                .openBill("T4-B2", PrintData.BARE_TABLE, "T4B1")
                .line("T4-B2", 4001, 4001, "T4 宫保鸡丁", 2, 12.5, 0, 0)
                .line("T4-B2", 4002, 4002, "T4 柠檬茶", 1, 8, 0, 0);
        // The first table passed is TABLE (T4A1, in the hall where the printers are located), the
        // second is BARE_TABLE (T4B1). The lines are all of the bill's lines.
        transferDishesPrintService.setTransferDishesPrinterinfo(billlistDao.get("T4-B2"), tableDao.get(PrintData.TABLE),
                tableDao.get(PrintData.BARE_TABLE), userinfoDao.get(PrintData.WAITER), billdetailedlistDao.getByBillid("T4-B2"));

        List<Map<String, Object>> tasks = jdbc.queryForList("SELECT * FROM printerinfo WHERE pdguid LIKE 'T4-K%'");
        // K2 gets no task because its only routed dish, 4003, is not on the bill. Dish 4002 is
        // routed to no printer, so it appears in no task.
        assertEquals(1, tasks.size());
        Map<String, Object> task = tasks.get(0);
        assertEquals("T4-K1", task.get("pdguid"));
        List<JSONObject> dishes = JSON.parseArray((String) task.get("dishesdata"), JSONObject.class);
        assertEquals(1, dishes.size());
        assertEquals("T4 宫保鸡丁", dishes.get(0).getString("dishesname"));
        // The expected amount is "0" even though the line is 2 × 12.5.
        assertEquals("0", dishes.get(0).getString("amount"));
        JSONObject head = JSON.parseObject((String) task.get("headdata"));
        assertEquals("T4A1", head.getString("tableno"));
        assertEquals("T4B1", head.getString("targettableno"));
        // blname is expected to be the name of area 4002, the second table's area, not the hall
        // where the printers stand.
        assertEquals("T4 露台", head.getString("blname"));
    }

    /** The sold-out list goes, as one text, to this computer's local printers of bill 26. */
    @Test
    void soldOutList() {
        data.printer("T4-G1", 80, "127.0.0.4").bill("T4-G1", "1", "26", 0, 1)
                .printer("T4-G2", 80, "127.0.0.4").bill("T4-G2", "1", "26", 0, 1);
        // Both printers share one computer and bill 26. Setting T4-G2's localorremoteflag to 0,
        // where PrintData always writes 1, leaves T4-G1 as the only printer expected to get a
        // task.
        jdbc.update("UPDATE printerdevice SET localorremoteflag = 0 WHERE pdguid = 'T4-G2'");
        SaleOffInfoBean dish = new SaleOffInfoBean();
        dish.setDishesid(4001);
        dish.setDishesname("T4 宫保鸡丁");
        dish.setDnid(4001);
        dish.setDnname("T4份");
        dish.setGuqingtype(1);
        SaleOffInfoBean limited = new SaleOffInfoBean();
        limited.setDishesid(4003);
        limited.setDishesname("T4 米饭");
        limited.setDnid(4001);
        limited.setDnname("T4份");
        limited.setGuqingtype(1);
        limited.setSalenum(5);
        // Only the "day" and "num" keys are filled, so the meal heading must not appear in the
        // text.
        Map<String, List<SaleOffInfoBean>> soldOut = new HashMap<>();
        soldOut.put("day", Collections.singletonList(dish));
        soldOut.put("num", Collections.singletonList(limited));
        guqingPrintService.guqingPrint(soldOut, userinfoDao.get(PrintData.WAITER), "127.0.0.4", 0);

        List<Map<String, Object>> tasks = jdbc.queryForList("SELECT * FROM printerinfo WHERE pdguid LIKE 'T4-G%'");
        assertEquals(1, tasks.size());
        assertEquals("26", tasks.get(0).get("pibguid"));
        // The whole sold-out list is a single dishesdata entry, and its remark holds the full
        // text.
        String text = JSON.parseArray((String) tasks.get(0).get("dishesdata"), JSONObject.class).get(0).getString("remark");
        assertTrue(text.contains("T4 服务员"), text);
        assertTrue(text.contains("***Soldoutdishesoftoday***") && text.contains("T4 宫保鸡丁"), text);
        // "5T4份" is salenum 5 followed by the unit name.
        assertTrue(text.contains("***Limiteddishes***") && text.contains("5T4份"), text);
        assertTrue(!text.contains("***Soldoutdishesofthismeal***"), text);
    }

    /** The printers of the computers asked for, and the computers that have printers. */
    @Test
    void printerLookups() {
        // Two printers on one computer and one on another, so the by-ip lookup must return exactly
        // the first two.
        data.printer("T4-P1", 80, "127.0.0.4").printer("T4-P2", 58, "127.0.0.4").printer("T4-P3", 80, "127.0.0.5");
        Map<String, Object> byIp = printerdeviceService.getListByIp(Arrays.asList("127.0.0.4"));
        assertEquals("0", byIp.get("code"));
        // The pdguids are sorted before comparing because the service's order is not asserted.
        assertEquals(Arrays.asList("T4-P1", "T4-P2"), ((List<?>) byIp.get("list")).stream()
                .map(p -> ((Printerdevice) p).getPdguid()).sorted().collect(Collectors.toList()));
        List<?> printers = (List<?>) printerdeviceService.getPrinterDeviceIp().get("list");
        List<String> found = printers.stream().map(p -> ((Printerdevice) p).getComputerip()).collect(Collectors.toList());
        // containsAll is used because other printer rows may also exist. The distinct check
        // requires each computer ip to appear only once in the list.
        assertTrue(found.containsAll(Arrays.asList("127.0.0.4", "127.0.0.5")), found.toString());
        assertEquals(found.size(), found.stream().distinct().count());
    }

    /** Failed kitchen tickets are listed with their title, table and dishes; reprinted, accepted and deleted by id. */
    @Test
    void failedPrints() {
        // Two failed rows (status -1) on one printer: a ticket for bill 7 with a head and dishes,
        // and a bill 25 row with empty head and dishes.
        String head = "{\"postagename\":\"T4单7\",\"tableno\":\"T4A1\",\"tablename\":\"\",\"time\":\"2024-04-04 12:30:00\",\"zdremark\":\"Menu\"}";
        String dishes = "[{\"dishesname\":\"T4 宫保鸡丁\",\"count\":2,\"dnname\":\"T4份\"}]";
        jdbc.update("INSERT INTO printerinfo (pdguid, pibguid, pitguid, headdata, dishesdata, status, createdate, repairnum, printername) VALUES "
                + "('T4-F1', '7', '2', ?, ?, -1, NOW(), 0, 'T4 厨房'), ('T4-F1', '25', '1', '', '', -1, NOW(), 0, 'T4 钱箱')", head, dishes);
        // printerinfoid is generated by the database, so both ids are read back by printer and
        // bill.
        int failed = jdbc.queryForObject("SELECT printerinfoid FROM printerinfo WHERE pdguid = 'T4-F1' AND pibguid = '7'", Integer.class);
        int drawer = jdbc.queryForObject("SELECT printerinfoid FROM printerinfo WHERE pdguid = 'T4-F1' AND pibguid = '25'", Integer.class);

        // The list is filtered to this test's two ids. Only the bill 7 row is expected to be
        // listed; the bill 25 row is not.
        List<?> listed = (List<?>) printExceptionService.getExceptionalPrinters("").get("list");
        List<ExceptionalPrinterinfo> mine = listed.stream().map(e -> (ExceptionalPrinterinfo) e)
                .filter(e -> e.getPrinterinfoid() == failed || e.getPrinterinfoid() == drawer).collect(Collectors.toList());
        assertEquals(1, mine.size());
        // printtitle is expected to be postagename wrapped in 《》. tablename is expected to come
        // from tableno, since the head's tablename is empty. time keeps only the part from the
        // space onward.
        assertEquals("《T4单7》", mine.get(0).getPrinttitle());
        assertEquals("T4A1", mine.get(0).getTablename());
        assertEquals(" 12:30:00", mine.get(0).getTime());
        assertEquals("T4 宫保鸡丁", mine.get(0).getPrinterDishesdetails().get(0).getDishesname());

        // A reprint is expected to set the original row to status -2 and write a new status 0 row
        // for the same printer and bill, with "(supplement)" appended to postagename.
        Map<String, Object> reprint = printExceptionService.reprinting("{\"printerinfoid\":" + failed + "}");
        assertEquals("0", reprint.get("code"));
        assertEquals(-2, data.count("SELECT status FROM printerinfo WHERE printerinfoid = ?", failed));
        String again = jdbc.queryForObject("SELECT headdata FROM printerinfo WHERE pdguid = 'T4-F1' AND pibguid = '7' AND status = 0", String.class);
        assertEquals("T4单7(supplement)", JSON.parseObject(again).getString("postagename"));
        // A second reprint of the same id answers "1", and a request without printerinfoid also
        // answers "1".
        assertEquals("1", printExceptionService.reprinting("{\"printerinfoid\":" + failed + "}").get("code"));
        assertEquals("1", printExceptionService.reprinting("{}").get("code"));

        // Here the id is sent as a JSON string value. Accepting is expected to set status -2
        // without adding a row.
        assertEquals("0", printExceptionService.exceptionPrintReceive("{\"printerinfoid\":\"" + drawer + "\"}").get("code"));
        assertEquals(-2, data.count("SELECT status FROM printerinfo WHERE printerinfoid = ?", drawer));
        // The accepted row must still be returned by
        // PrinterinfoService.getExceptionalPrinters(-1).
        assertTrue(printerinfoService.getExceptionalPrinters(-1).stream().anyMatch(p -> p.getPrinterinfoid() == drawer));

        // An empty map is refused with "4016". Deleting both original ids is expected to leave one
        // T4-F1 row, the status 0 copy written by the reprint.
        Map<String, Object> delete = new HashMap<>();
        assertEquals("4016", printExceptionService.deleteExceptionalPrinters(delete).get("code"));
        delete.put("printerinfoidlist", Arrays.asList(failed, drawer));
        assertEquals("0", printExceptionService.deleteExceptionalPrinters(delete).get("code"));
        assertEquals(1, data.count("SELECT COUNT(*) FROM printerinfo WHERE pdguid = 'T4-F1'"));
    }
}
