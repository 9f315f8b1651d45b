/*
 * Drives the table-service print paths against a seeded store and checks the tasks they queue for
 * each bill type. It covers kitchen tickets of an ordered bill, order previews from two services,
 * sold-out lists from three services, and the change-table and merge-table notices. Each test
 * registers its printers and bill lines through the base class's data object and calls the
 * services directly. It then reads the queued rows back by bill type and parses their JSON head
 * and dish data. The base class makes the store rows before each test and removes them after it.
 */
package com.norsavan.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.bean.SellOffReq;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.bean.ChangeTableReq;
import com.norsavan.bean.MergeTableReq;
import com.norsavan.impl.BilllistServiceImpl;
import com.norsavan.impl.GuqingServiceImpl;
import com.norsavan.impl.MergeTableServiceImpl;
import com.norsavan.impl.PreviewPrintServiceImpl;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.DishesService;

import com.norsavan.service.GuqingPrintService;

import com.norsavan.service.PrintCashierTaskService;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrintService1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Slips of the table service: kitchen tickets of long dish names, the order preview slips and
 * the sold-out lists, each as the print task that the POS clients fetch.
 */
class SlipPrintJobTest extends SlipTest {

    @Autowired
    private PrintService printService;
    @Autowired
    private PrintService1 printService1;
    @Autowired
    private PreviewPrintServiceImpl previewPrintService;
    @Autowired
    private PrintCashierTaskService printCashierTaskService;
    @Autowired
    private GuqingPrintService guqingPrintService;
    @Autowired
    private DishesService dishesService;
    @Autowired
    private GuqingServiceImpl guqingService;
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private BilllistServiceImpl billlistService;
    @Autowired
    private MergeTableServiceImpl mergeTableService;
    @Autowired
    private BillPriceService billPriceService;
    @Autowired
    private CarryOverDateService carryOverDateService;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private UserinfoDao userinfoDao;


    /** A name of eight Chinese characters (16 columns) stays on one line of the 80 and 58 mm kitchen tickets. */
    @Test
    void kitchenTicketOfALongName() {
        // The last two printer arguments are its type and the bill type its tasks are queued
        // under. The first kitchen printer takes both dishes and the 58 mm one only the long-named
        // dish, so bill type 47 is expected to carry the long-named dish first.
        data.printer("i15-K1", 80, "2", "7").printer("i15-K2", 58, "2", "47")
                .kitchen("i15-K1", SlipData.LONG, SlipData.DISH).kitchen("i15-K2", SlipData.LONG)
                .openBill("i15-1", SlipData.TABLE, "i15A1")
                .line("i15-1", 15001, SlipData.LONG, SlipData.LONG_NAME, 1, 36)
                .line("i15-1", 15002, SlipData.DISH, "i15 宫保鸡丁", 2, 28);
        // Reads the stored lines of bill i15-1 in the form that the kitchen print takes as input.
        List<Billdetailedlist> lines = printService.getBilldetailedlist("i15-1", 0, 1, 0, "", "");
        // Both bill types 7 and 47 are passed, so one call is expected to queue a ticket on each
        // kitchen printer.
        printService1.orderDishesPrint(billlistDao.get("i15-1"), lines, tableDao.get(SlipData.TABLE), "7", "47", true, SlipData.IP, "", null);

        List<Map<String, Object>> tickets = data.tasks("7");
        // Exactly one ticket on bill type 7, so both dishes share a ticket rather than getting one
        // ticket per dish.
        assertEquals(1, tickets.size());
        List<JSONObject> dishes = JSON.parseArray((String) tickets.get(0).get("dishesdata"), JSONObject.class);
        // The full long name must come back unchanged, not cut to the slip width.
        assertEquals(SlipData.LONG_NAME, dishes.get(0).getString("dishesname"));
        assertEquals("i15 宫保鸡丁", dishes.get(1).getString("dishesname"));
        // The count of 2 given to line() comes back as a double in the dish JSON.
        assertEquals(2.0, dishes.get(1).getDoubleValue("count"));
        List<JSONObject> small = JSON.parseArray((String) data.tasks("47").get(0).get("dishesdata"), JSONObject.class);
        assertEquals(SlipData.LONG_NAME, small.get(0).getString("dishesname"));
    }

    /** Both preview services print the requested lines, priced from the menu, with the total. */
    @Test
    void orderPreview() throws Exception {
        data.printer("i15-R1", 80, "1", "38").openBill("i15-2", SlipData.TABLE, "i15A1");
        // Run 0 goes through the general print service and run 1 through the preview
        // implementation, each with a request built fresh.
        for (int run = 0; run < 2; run++) {
            var req = SlipData.orderReq("i15A1", SlipData.orderLine(SlipData.LONG, 1, 36), SlipData.orderLine(SlipData.DISH, 2, 28));
            // 92 is the total the slip must print: 1 × 36 for the long-named dish plus 2 × 28 = 56
            // for the other.
            req.setDishestotalprice(92);
            Map<String, Object> res = run == 0 ? printService.previewlistPrint(req) : previewPrintService.previewlistPrint(req);
            // Passing the whole response as the message shows its error text when the code isn't
            // "0".
            assertEquals("0", res.get("code"), String.valueOf(res));
        }
        List<Map<String, Object>> slips = data.tasks("38");
        // One slip per run, both on bill type 38.
        assertEquals(2, slips.size());
        for (Map<String, Object> slip : slips) {
            String text = remark(slip);
            // Only the first seven characters of the long name are required on the preview, unlike
            // the kitchen ticket, which must keep it whole.
            assertTrue(text.contains(SlipData.LONG_NAME.substring(0, 7)) && text.contains("i15 宫保鸡丁"), text);
            assertTrue(text.contains("56.00") && text.contains("92.00"), text);
            assertEquals("i15A1", JSON.parseObject((String) slip.get("headdata")).getString("tableno"));
        }
    }

    /** The sold-out list of the store's sold-out and limited dishes, from the three services that print it. */
    @Test
    void soldOutLists() {
        data.printer("i15-G1", 80, "1", "26");
        // Three dishes go into the sold-out data: flags 2 and 1 without a value, and flag 4 with
        // the value 5, which later shows as the number after the long name.
        sellOff(SlipData.DISH, 2, null);
        sellOff(SlipData.LONG, 4, "5");
        sellOff(SlipData.RICE, 1, null);
        // The first of the three prints, where the dish service gathers the list itself.
        Map<String, Object> res = dishesService.sellOffPrint(0, SlipData.CASHIER, SlipData.IP);
        assertEquals("0", res.get("code"), String.valueOf(res));

        // For the other two services the same data is gathered here: the store's menu, the current
        // period and the carry-over date select the sold-out and limited dishes.
        Map<String, Object> map = new HashMap<>();
        map.put("rcid", SlipData.RC);
        map.put("ptid", billPriceService.getPtidNow(false));
        map.put("list", List.of(SlipData.MENU));
        map.put("time", carryOverDateService.getDate(1));
        Map<String, List<SaleOffInfoBean>> soldOut = new HashMap<>();
        soldOut.put("day", dishesDao.getByGuqing(map));
        // The time entry reuses the day list, so both sections are filled from the same rows.
        soldOut.put("time", soldOut.get("day"));
        soldOut.put("num", dishesDao.getLimitedDishes(map));
        printCashierTaskService.guqingPrint(soldOut, userinfoDao.get(SlipData.CASHIER_ID), SlipData.IP);
        guqingPrintService.guqingPrint(soldOut, userinfoDao.get(SlipData.CASHIER_ID), SlipData.IP, 0);

        List<Map<String, Object>> lists = data.tasks("26");
        // One list per service: the dish service, the cashier task service and the sold-out print
        // service.
        assertEquals(3, lists.size());
        for (Map<String, Object> list : lists) {
            String text = remark(list);
            assertTrue(text.contains("i15 收银") && text.contains("i15 宫保鸡丁"), text);
            // (?s) lets .* span line breaks, and the pattern needs the long name, then spaces,
            // then the 5 set on that limited dish.
            assertTrue(text.matches("(?s).*" + SlipData.LONG_NAME + " *5.*") && text.contains("i15 米饭"), text);
        }
    }

    /** The change-table and merge-table notices go to the notice printers (type 5) on bills 14 and 15, 54 and 55 on 58 mm. */
    @Test
    void tableNotices() throws Exception {
        // Each notice printer is registered twice, once per bill type, so each notice gets its own
        // task on the 80 mm and the 58 mm printer.
        data.printer("i15-N1", 80, "5", "14").printer("i15-N1", 80, "5", "15")
                .printer("i15-N2", 58, "5", "54").printer("i15-N2", 58, "5", "55")
                .openBill("i15-4", SlipData.TABLE, "i15A1").line("i15-4", 15041, SlipData.LONG, SlipData.LONG_NAME, 1, 36)
                .line("i15-4", 15042, SlipData.RICE, "i15 米饭", 2, 3);
        ChangeTableReq change = new ChangeTableReq();
        change.setEpno(SlipData.CASHIER);
        change.setTableno("i15A1");
        change.setChangetableno("i15A2");
        change.setIsplot(1);
        // Moves bill i15-4 from table i15A1 to i15A2, with isplot set to 1.
        assertEquals("0", billlistService.changeTable(change).get("code"));
        // A new bill on the freed table i15A1 gives the merge a source with lines, and its target
        // list holds the table the first bill moved to.
        data.openBill("i15-5", SlipData.TABLE, "i15A1").line("i15-5", 15051, SlipData.DISH, "i15 宫保鸡丁", 1, 28);
        MergeTableReq merge = new MergeTableReq();
        merge.setEpno(SlipData.CASHIER);
        merge.setTableno("i15A1");
        merge.setMergetablenolist(List.of("i15A2"));
        merge.setType(0);
        merge.setIsplot(1);
        Map<String, Object> res = mergeTableService.mergeTable(merge);
        assertEquals("0", res.get("code"), String.valueOf(res));

        // Each pair is a bill type and the printer name that its single task must carry as pdguid.
        for (String[] notice : new String[][]{{"14", "i15-N1"}, {"54", "i15-N2"}, {"15", "i15-N1"}, {"55", "i15-N2"}}) {
            List<Map<String, Object>> tasks = data.tasks(notice[0]);
            assertEquals(1, tasks.size(), notice[0]);
            assertEquals(notice[1], tasks.get(0).get("pdguid"));
            JSONObject head = JSON.parseObject((String) tasks.get(0).get("headdata"));
            assertEquals("i15 收银", head.getString("epname"));
            // Either the table name or the target name may hold i15A2, depending on the notice, so
            // the two are joined before the check.
            assertTrue((head.getString("tablename") + head.getString("targettablename")).contains("i15A2"), head.toString());
        }
    }

    /**
     * Sells out one dish in SlipData.UNIT with sold-out type 1. The value stays null except for a
     * limited count, and the service must answer code 0.
     */
    private void sellOff(int dishesid, int flag, String value) {
        SellOffReq req = new SellOffReq();
        req.setEpno(SlipData.CASHIER);
        req.setGuqingtype(1);
        req.setGuqingflag(flag);
        req.setDishesid(dishesid);
        req.setDnids(List.of(SlipData.UNIT));
        req.setValue(value);
        req.setGuqingMsg("i15");
        assertEquals("0", guqingService.setSellOfnew(req, "http://127.0.0.1:18081/pzca/").get("code"));
    }
}
