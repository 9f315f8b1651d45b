/*
 * Each test seeds a table and an open bill through Rows, calls CheckOutService.checkOut, and then
 * reads the database directly through the inherited jdbc template. After checkout the open-bill
 * rows (billlist, billdetailedlist) must be gone and the settled rows (bill, billdetailed,
 * billpay) present, the table freed and print tasks queued. cashReq builds the single-payment
 * request that InvoiceJobTest and ReportJobTest also reuse. Tests that change a store setting
 * clear the cache both before and after, so the service rereads the flag and later tests see the
 * default again.
 */
package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.alibaba.fastjson.JSONObject;
import com.norsavan.JobTest;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.service.CacheService;
import com.norsavan.service.CheckOutService;

/**
 * Checking out a table's bill (结账): the bill moves to the settled tables with its payments, the
 * table is freed and the receipt is queued; the refusals leave the bill open.
 */
class CheckOutJobTest extends JobTest {

    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private CacheService cacheService;

    /** A checkout of the bill on the table, paid in cash (the change is given back). */
    static CheckOutReq cashReq(String tableno, double amount, double paid) {
        CheckOutReq req = new CheckOutReq();
        req.setTableno(tableno);
        req.setEpno(Rows.EPNO);
        req.setComputerip(Rows.IP);
        req.setAmount(amount);
        List<PaymentListReq> pays = new ArrayList<>();
        PaymentListReq pay = new PaymentListReq();
        pay.setPmid(Rows.CASH);
        pay.setPrice(paid);
        pay.setChangeamount(paid - amount);
        // storedpay is the amount in cents, rounded rather than truncated, so a product such as
        // 78.0 * 100 that lands just below a whole number still gives 7800.
        pay.setStoredpay((int) Math.round(amount * 100));
        pays.add(pay);
        req.setPaymentlist(pays);
        return req;
    }

    /**
     * Returns the single column of the single row. It serves both COUNT(*) and the tablestatus
     * read, and a query returning no row throws instead of yielding 0.
     */
    private int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    @Test
    void checkOutSettlesTheBillAndPrintsTheReceipt() {
        Rows rows = new Rows(jdbc).staff().table(2001, "T2001").printer("1", "4");
        // Two lines: 2 × 30 plus 1 × 18 make 78, the amount passed to cashReq below.
        rows.bill("2001", 2001, "T2001", 2).line("2001", 2001, "D2001", 2, 30).line("2001", 2002, "D2002", 1, 18);

        // Paid 100 against 78, so the stored change is 22.
        Map<String, Object> result = checkOutService.checkOut(cashReq("T2001", 78, 100));

        assertEquals("0", result.get("code"), String.valueOf(result));
        // The open-bill row and its detail lines must be removed once the bill is settled.
        assertEquals(0, count("SELECT COUNT(*) FROM billlist WHERE billid = '2001'"));
        assertEquals(0, count("SELECT COUNT(*) FROM billdetailedlist WHERE billid = '2001'"));
        Map<String, Object> bill = jdbc.queryForMap("SELECT * FROM bill WHERE billid = '2001'");
        assertEquals(78.0, bill.get("totalconsume"));
        assertEquals(1, bill.get("payflag"));
        assertEquals(Rows.EPID, bill.get("payuserid"));
        assertEquals(2, count("SELECT COUNT(*) FROM billdetailed WHERE billid = '2001'"));
        assertEquals(78.0, jdbc.queryForObject("SELECT SUM(amount) FROM billpay WHERE billid = '2001'", Double.class));
        assertEquals(22.0, jdbc.queryForObject("SELECT SUM(changeamount) FROM billpay WHERE billid = '2001'", Double.class));
        // count reads the table's status column here, not a row count; 0 is the freed table.
        assertEquals(0, count("SELECT tablestatus FROM `table` WHERE tableid = 2001"));
        // One receipt task on the printer registered as "4" above.
        assertEquals(1, rows.tasks("4"));
    }

    @Test
    void checkOutAppliesTheRequestedDiscountScheme() {
        Rows rows = new Rows(jdbc).staff().table(2002, "T2002").discount(2002, 2003, 80);
        rows.bill("2002", 2002, "T2002", 2).line("2002", 2003, "D2003", 2, 30).line("2002", 2004, "D2004", 1, 18);
        CheckOutReq req = cashReq("T2002", 66, 66);
        // The request must name the same scheme as the seeded rows for the discount to be applied.
        req.setDsid(2002);
        req.setDstype(1);

        Map<String, Object> result = checkOutService.checkOut(req);

        assertEquals("0", result.get("code"), String.valueOf(result));
        Map<String, Object> bill = jdbc.queryForMap("SELECT * FROM bill WHERE billid = '2002'");
        assertEquals(66.0, bill.get("totalconsume"));
        assertEquals(12.0, bill.get("discountamount"));
        assertEquals(2002, bill.get("dsid"));
        // The scheme's rate is copied onto the settled detail line, while the other line keeps its
        // own.
        assertEquals(80.0, jdbc.queryForObject("SELECT discount FROM billdetailed WHERE billdetailedid = 2003", Double.class));
    }

    /** With the checkout evaluation on, the CRM gets each dish at its price in cents (19.90 is 1990; the bill rounds to 20). */
    @Test
    void checkOutSendsDishPricesInCentsToTheCrm() throws Exception {
        // The nanoTime suffix makes the table number unique per run, so filtering the evaluations
        // kept by the stub by table_id finds this run's entry and not one left by an earlier run.
        String tableno = "T323" + System.nanoTime();
        new Rows(jdbc).staff().table(32301, tableno).bill("32301", 32301, tableno, 2).line("32301", 32301, "D32301", 1, 19.9);
        jdbc.update("UPDATE parametersetting SET checkoutvaluate = 1");
        // Clearing the cache makes the service see the flag just written to parametersetting.
        cacheService.clearCache(false);
        try {
            // The line of 19.9 is settled as 20, as the method comment states.
            Map<String, Object> result = checkOutService.checkOut(cashReq(tableno, 20, 20));

            assertEquals("0", result.get("code"), String.valueOf(result));
            // Takes the first evaluation whose table_id matches; if none was pushed, the test
            // fails with an AssertionError.
            JSONObject pushed = ((JSONObject) stubGet("state/crm")).getJSONObject("evaluations").values().stream()
                    .map(JSONObject.class::cast).filter(e -> tableno.equals(e.getString("table_id")))
                    .findFirst().orElseThrow(AssertionError::new);
            assertEquals(1990, pushed.getJSONArray("products").getJSONObject(0).getIntValue("price"));
        } finally {
            jdbc.update("UPDATE parametersetting SET checkoutvaluate = 0");
            cacheService.clearCache(false);
            new Rows(jdbc).dropBill("32301");
            jdbc.update("DELETE FROM `table` WHERE tableid = 32301");
        }
    }

    /** A pay-per-table bill (choosepayment 1), no other bill open on the table: the settled bill is marked cleaned. */
    @Test
    void aPayPerTableCheckoutMarksTheSettledBillCleaned() {
        Rows rows = new Rows(jdbc).staff().table(2004, "T2004");
        rows.bill("2004", 2004, "T2004", 2).line("2004", 2008, "D2008", 1, 40);
        // Marks the open bill as pay-per-table before checkout, so the settled bill is recorded as
        // cleaned.
        jdbc.update("UPDATE billlist SET choosepayment = 1 WHERE billid = '2004'");

        Map<String, Object> result = checkOutService.checkOut(cashReq("T2004", 40, 40));

        assertEquals("0", result.get("code"), String.valueOf(result));
        Map<String, Object> bill = jdbc.queryForMap("SELECT * FROM bill WHERE billid = '2004'");
        assertEquals(1, bill.get("iscleantable"));
        assertNotNull(bill.get("cleantime"));
    }

    @Test
    void refusalsLeaveTheBillOpen() {
        Rows rows = new Rows(jdbc).staff().table(2003, "T2003");
        rows.bill("2003", 2003, "T2003", 2).line("2003", 2005, "D2005", 1, 40);

        // 应收与支付不符
        assertEquals("4013", checkOutService.checkOut(cashReq("T2003", 39, 39)).get("code"));
        // 门店未开通的支付方式
        CheckOutReq unknownPayment = cashReq("T2003", 40, 40);
        // Payment method 2999 is not set up by Rows.
        unknownPayment.getPaymentlist().get(0).setPmid(2999);
        assertEquals("0011", checkOutService.checkOut(unknownPayment).get("code"));
        // 没有支付
        CheckOutReq noPayment = cashReq("T2003", 40, 40);
        noPayment.setPaymentlist(new ArrayList<>());
        assertEquals("1201", checkOutService.checkOut(noPayment).get("code"));
        // 操作员未开班
        jdbc.update("UPDATE billshift SET active = 1 WHERE useepid = ?", Rows.EPID);
        assertEquals("1201", checkOutService.checkOut(cashReq("T2003", 40, 40)).get("code"));

        // The open bill survives all four refusals, and no settled bill or payment exists for it.
        assertEquals(1, count("SELECT COUNT(*) FROM billlist WHERE billid = '2003'"));
        assertEquals(0, count("SELECT COUNT(*) FROM bill WHERE billid = '2003'"));
        assertEquals(0, count("SELECT COUNT(*) FROM billpay WHERE billid = '2003'"));
    }
}
