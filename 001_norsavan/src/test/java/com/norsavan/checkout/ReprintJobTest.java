/*
 * Drives the reprint services against rows that Rows seeds through JobTest's JdbcTemplate, then
 * counts printerinfo rows per bill type (pibguid) or reads their status. reprintABill settles one
 * bill and pre-checks another before any reprint, so each count it asserts is measured against the
 * tasks those two calls already queued. reprintAFailedTask inserts a failed task directly, finds
 * it in the exception list, reprints it, and checks that a second reprint of the same task is
 * refused.
 */
package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.norsavan.JobTest;
import com.norsavan.bean.BillPrintReq;
import com.norsavan.impl.BilllistServiceImpl;
import com.norsavan.impl.PrintExceptionServiceImpl;
import com.norsavan.model.ExceptionalPrinterinfo;
import com.norsavan.service.BillPreService;
import com.norsavan.service.CheckOutService;

/**
 * Reprints: the base receipt (the pre-check slip) of an open or a settled bill, the checkout receipt of a settled bill,
 * and the failed print tasks, listed and queued again with a reprint mark.
 */
class ReprintJobTest extends JobTest {

    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private BillPreService billPreService;
    @Autowired
    private BilllistServiceImpl billlistService;
    @Autowired
    private PrintExceptionServiceImpl printExceptionService;

    /**
     * Sets the cashier's number and computer IP so that the print lands on the printer
     * Rows.printer bound to that IP. In these calls, type 1 reprints the pre-check slip and type 2
     * the checkout receipt, while billtype 1 is a pre-checked open bill and 2 a settled one.
     */
    private static BillPrintReq printReq(int type, int billtype, String billno) {
        BillPrintReq req = new BillPrintReq();
        req.setType(type);
        req.setBilltype(billtype);
        req.setBillno(billno);
        req.setEpno(Rows.EPNO);
        req.setComputerip(Rows.IP);
        return req;
    }

    @Test
    void reprintABill() {
        // Binds the printer to bill types 3 and 4 only, and rows.tasks counts by exactly those
        // pibguid values.
        Rows rows = new Rows(jdbc).staff().table(2061, "T2061").table(2062, "T2062").printer("1", "3", "1", "4");
        rows.bill("2061", 2061, "T2061", 2).line("2061", 2061, "D2061", 2, 30);
        rows.bill("2062", 2062, "T2062", 2).line("2062", 2062, "D2062", 1, 18);
        // Checkout and pre-check both queue tasks. Exactly one type-3 slip is expected afterwards,
        // but the checkout count is kept in receipts rather than fixed in the test, so the last
        // assertion only needs the reprint to add one.
        assertEquals("0", checkOutService.checkOut(CheckOutJobTest.cashReq("T2062", 18, 20)).get("code"));
        assertEquals("0", billPreService.billPre(BillPreJobTest.preReq("T2061")).get("code"));
        int receipts = rows.tasks("4");
        assertEquals(1, rows.tasks("3"));

        // 已预结账单的底单
        assertEquals("0", billlistService.billPrint(printReq(1, 1, Rows.billno("2061")), null).get("code"));
        // One reprint adds one slip, taking the count from 1 to 2.
        assertEquals(2, rows.tasks("3"));
        // 已结账单的底单、结账单
        assertEquals("0", billlistService.billPrint(printReq(1, 2, Rows.billno("2062")), null).get("code"));
        // A settled bill's base receipt is also queued as type 3, taking the count to 3, not as a
        // checkout receipt.
        assertEquals(3, rows.tasks("3"));
        assertEquals("0", billlistService.billPrint(printReq(2, 2, Rows.billno("2062")), null).get("code"));
        assertEquals(receipts + 1, rows.tasks("4"));
    }

    @Test
    void reprintAFailedTask() {
        new Rows(jdbc).staff().printer();
        // A failed task (status -1) on Rows.PRINTER sent from the cashier IP, with head and dish
        // JSON in the shape the listing reads. Taskgroup 'tg2061' is how the test finds it again.
        jdbc.update("INSERT INTO printerinfo (pdguid, pitguid, pibguid, printercount, taskgroup, senderguid, status, createdate, headdata, dishesdata) "
                + "VALUES (?, '2', '7', 1, 'tg2061', ?, -1, NOW(), ?, ?)", Rows.PRINTER, Rows.IP,
                "{\"postagename\":\"出品单\",\"tableno\":\"T2061\",\"tablename\":\"T2061\",\"time\":\"2000-01-01 12:30:00\"}",
                "[{\"dishesname\":\"dish2061\",\"count\":\"2\",\"dnname\":\"\"}]");
        int id = jdbc.queryForObject("SELECT printerinfoid FROM printerinfo WHERE taskgroup = 'tg2061'", Integer.class);

        // The empty filter may also return failed tasks of other tests, so the inserted one is
        // picked out by id.
        List<ExceptionalPrinterinfo> failed = (List<ExceptionalPrinterinfo>) printExceptionService.getExceptionalPrinters("").get("list");
        ExceptionalPrinterinfo task = failed.stream().filter(i -> i.getPrinterinfoid() == id).findFirst().get();
        // The listing derives display fields from headdata: the stage name wrapped in 《》, and only
        // the clock part of time with a leading space, so '2000-01-01 12:30:00' becomes '
        // 12:30:00'.
        assertEquals("《出品单》", task.getPrinttitle());
        assertEquals("T2061", task.getTablename());
        assertEquals(" 12:30:00", task.getTime());
        assertEquals("dish2061", task.getPrinterDishesdetails().get(0).getDishesname());

        Map<String, Object> result = printExceptionService.reprinting("{\"printerinfoid\":" + id + ",\"printerType\":\"1\"}");

        assertEquals("0", result.get("code"));
        // Reprinting marks the original task -2 and queues one new task in the same taskgroup with
        // status 0.
        assertEquals(-2, jdbc.queryForObject("SELECT status FROM printerinfo WHERE printerinfoid = ?", Integer.class, id));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM printerinfo WHERE taskgroup = 'tg2061' AND status = 0", Integer.class));
        // 已补打
        assertEquals("1", printExceptionService.reprinting("{\"printerinfoid\":" + id + "}").get("code"));
    }
}
