/*
 * Builds one open bill on table 29001 with two portions of a long-named dish, returns one portion
 * and gives the other away, then checks the free and return report and prints it. The report is
 * grouped by freeorbackflag, where 2 holds returns and 1 holds gifts, and the committype filter
 * chooses which group is listed. Each row names the granting user added to userinfo before every
 * test, not the cashier who ordered. The teardown removes the table's bill rows and resets the
 * printer to 80 mm paper, since the print step switches it to 58.
 */
package com.norsavan.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.PosRequests;
import com.norsavan.bean.BackDishesBean;
import com.norsavan.bean.BackDishesReq;
import com.norsavan.bean.BackInfoReportBean;
import com.norsavan.bean.BackInfoReportReq;
import com.norsavan.bean.FreeDishesReq;
import com.norsavan.service.BackDishesService;
import com.norsavan.service.DishFreeService;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.PrintService;
import com.norsavan.service.ReportService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The free/returned-dish report of the open bills lists a return once, as its negative line with
 * the reason, and prints on a 58 mm printer a dish whose name is longer than the slip's column and
 * that has no practice. The gift's row carries its reason, and both rows name the user who granted
 * them (29001, "i29U1"), not the waiter who ordered. Table 29001 ("i29A1"), dish 29001 ("i29D1").
 */
class BackInfoReportJobTest extends JobTest {

    private static final int DISH = 29001;
    private static final String NAME = "退赠报表测试长名";
    /**
     * POS requests for this test, sent as the shared cashier.
     */
    private static final PosRequests POS = new PosRequests(AddedTypesData.CASHIER, AddedTypesData.CASHIER, "i29D",
            AddedTypesData.MENUID, AddedTypesData.DNID, AddedTypesData.RCID);

    @Autowired
    private OpenTableService openTableService;
    @Autowired
    private OrderDishesService orderDishesService;
    @Autowired
    private BackDishesService backDishesService;
    @Autowired
    private DishFreeService dishFreeService;
    @Autowired
    private ReportService reportService;
    @Autowired
    private PrintService printService;

    private AddedTypesData data;

    @BeforeEach
    void data() {
        data = new AddedTypesData(jdbc).shift();
        data.dish(DISH, "i29D1", NAME, 20.0);
        // INSERT IGNORE keeps the setup from failing when an earlier run has already added the
        // granting user; this user's name is what both report rows must show.
        jdbc.update("INSERT IGNORE INTO userinfo (epid, epno, epname, account, status, userpwd) VALUES (29001, 'i29U1', '授权人29', 'i29U1', 0, '')");
    }

    @AfterEach
    void clean() {
        // Free and return records point at bill lines, so they are deleted first, found through
        // the lines of bills on table 29001; the lines, the bill and the table follow.
        for (String records : new String[]{"billfreedetailed", "billbackdetailed"}) {
            jdbc.update("DELETE FROM " + records + " WHERE billdetailedid IN (SELECT d.billdetailedid FROM billdetailedlist d "
                    + "JOIN billlist l ON l.billid = d.billid WHERE l.tableid = 29001)");
        }
        jdbc.update("DELETE FROM billdetailedlist WHERE billid IN (SELECT billid FROM billlist WHERE tableid = 29001)");
        jdbc.update("DELETE FROM billlist WHERE tableid = 29001");
        jdbc.update("DELETE FROM `table` WHERE tableid = 29001");
        jdbc.update("UPDATE printerdevice SET papertype = 80 WHERE pdguid = ?", AddedTypesData.PRINTER);
    }

    @Test
    void returnIsListedOnceAndTheSlipPrints() throws Exception {
        data.table(29001, "i29A1");
        assertEquals("0", openTableService.openTable(POS.openReq("i29A1", 2)).get("code"));
        assertEquals("0", orderDishesService.orderDishes(POS.orderReq("i29A1", POS.line(DISH, 2, 20.0, false))).get("code"));
        // The ordered dish is the table's only bill line, so queryForObject returns its id
        // directly.
        int line = jdbc.queryForObject("SELECT d.billdetailedid FROM billdetailedlist d JOIN billlist l ON l.billid = d.billid "
                + "WHERE l.tableid = 29001", Integer.class);
        // 两份退一份（上错菜），剩下的一份赠送
        BackDishesBean back = new BackDishesBean();
        back.setBilldetailedid(line);
        // Returning one of the two portions leaves one, which the gift below then covers.
        back.setCount(1.0);
        back.setCzcount(0.0);
        back.setRemark("上错菜");
        BackDishesReq backReq = new BackDishesReq();
        backReq.setTableNo("i29A1");
        backReq.setBackUser(AddedTypesData.CASHIER);
        backReq.setGrantUser("i29U1");
        backReq.setRemark("上错菜");
        backReq.setIsAll(0);
        backReq.setDevicetype(1);
        backReq.setBackDishesList(new ArrayList<>(List.of(back)));
        assertEquals("0", backDishesService.backDishes(backReq).get("code"));
        FreeDishesReq free = new FreeDishesReq();
        free.setBilldetailedId(line);
        free.setCount(1.0);
        free.setCzcount(0.0);
        free.setFreeFlag(1);
        free.setFreetype(0);
        free.setIsAll(0);
        free.setFreeUser(AddedTypesData.CASHIER);
        free.setGrantUser("i29U1");
        free.setRemark("老客户");
        assertEquals("0", dishFreeService.freeDishes(free, true).get("code"));

        // 未结账单的赠菜与退菜：退菜只一行，即带原因的负数行；赠菜带赠菜原因，两行都是授权人而非点菜人
        BackInfoReportReq req = new BackInfoReportReq();
        req.setBilltype(0);
        req.setCommittype(0);
        req.setDishesname(NAME);
        req.setComputerip(AddedTypesData.IP);
        req.setPrinterepno(AddedTypesData.CASHIER);
        Map<Integer, List<BackInfoReportBean>> rows = ((List<BackInfoReportBean>) reportService.getBackInfoReport(req).get("list"))
                .stream().collect(Collectors.groupingBy(BackInfoReportBean::getFreeorbackflag));
        // The return appears once, as its -1 line carrying the return reason, and not also as a
        // positive line.
        List<BackInfoReportBean> returns = rows.get(2);
        assertEquals(1, returns.size());
        assertEquals(-1.0, returns.get(0).getCount(), 0.001);
        assertEquals("上错菜", returns.get(0).getBackremark());
        assertEquals("授权人29", returns.get(0).getEpname());
        assertEquals("老客户", rows.get(1).get(0).getBackremark());
        assertEquals("授权人29", rows.get(1).get(0).getEpname());
        // 只查退菜（committype 1）只列退菜，只查赠菜（2）只列赠菜
        for (int committype : new int[]{1, 2}) {
            req.setCommittype(committype);
            // 3 − committype maps filter 1 to flag 2 and filter 2 to flag 1, so each filtered list
            // must hold exactly one row of the matching kind.
            assertEquals(List.of(3 - committype), ((List<BackInfoReportBean>) reportService.getBackInfoReport(req).get("list")).stream()
                    .map(BackInfoReportBean::getFreeorbackflag).collect(Collectors.toList()), "committype " + committype);
        }
        // The print step below uses the unfiltered request again.
        req.setCommittype(0);

        // 58 mm 打印机：菜名长于栏宽、没有做法
        data.printer("30");
        // On 58 mm paper the dish name is longer than the slip's column, the case this print must
        // handle; it must queue exactly one task on printer 30.
        jdbc.update("UPDATE printerdevice SET papertype = 58 WHERE pdguid = ?", AddedTypesData.PRINTER);
        assertEquals("0", printService.printBackOrFreeDishesReport(req).get("code"));
        assertEquals(1, data.tasks("30").size());
    }
}
