/*
 * Tests of BillReverseService.billReverse after a cash checkout, using CheckOutJobTest.cashReq for
 * the checkout. A successful reversal is checked row by row. The bill leaves bill, billdetailed
 * and billpay and stays unpaid in billlist. A billrecoverlog row is written and the table's status
 * is 1. The same bill is then settled again. The refusal test walks through the codes for an
 * unknown bill, a table back in use and an earlier business day.
 */
package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.norsavan.JobTest;
import com.norsavan.bean.DrawBillReq;
import com.norsavan.service.BillReverseService;
import com.norsavan.service.CheckOutService;

/**
 * Reversing a settled bill (反结账): the bill and its lines go back to the open tables, its payments
 * and settled rows are removed, the reversal is logged and the table is in use again.
 */
class BillReverseJobTest extends JobTest {

    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private BillReverseService billReverseService;

    /**
     * Package-level for reuse; the staff number and ip come from Rows, with the remark "reverse".
     */
    static DrawBillReq reverseReq(String billid) {
        DrawBillReq req = new DrawBillReq();
        req.setBillid(billid);
        req.setEpno(Rows.EPNO);
        req.setComputerip(Rows.IP);
        req.setRemark("reverse");
        return req;
    }

    /**
     * Reads one integer, used both for counts and for single-column values such as tablestatus.
     */
    private int count(String sql) {
        return jdbc.queryForObject(sql, Integer.class);
    }

    @Test
    void reverseASettledBill() {
        Rows rows = new Rows(jdbc).staff().table(2031, "T2031");
        rows.bill("2031", 2031, "T2031", 2).line("2031", 2031, "D2031", 2, 30);
        // Log rows left by earlier runs for this bill are removed, so the count of 1 below comes
        // from this reversal.
        jdbc.update("DELETE FROM billrecoverlog WHERE billid = '2031'");
        // Two portions at 30 give 60, paid with 60 in cash.
        assertEquals("0", checkOutService.checkOut(CheckOutJobTest.cashReq("T2031", 60, 60)).get("code"));

        Map<String, Object> result = billReverseService.billReverse(reverseReq("2031"));

        assertEquals("0", result.get("code"), String.valueOf(result));
        assertEquals(0, count("SELECT COUNT(*) FROM bill WHERE billid = '2031'"));
        assertEquals(0, count("SELECT COUNT(*) FROM billdetailed WHERE billid = '2031'"));
        assertEquals(0, count("SELECT COUNT(*) FROM billpay WHERE billid = '2031'"));
        Map<String, Object> bill = jdbc.queryForMap("SELECT * FROM billlist WHERE billid = '2031'");
        assertEquals(0, bill.get("payflag"));
        assertEquals(null, bill.get("paytime"));
        // The bill's one line is back in billdetailedlist.
        assertEquals(1, count("SELECT COUNT(*) FROM billdetailedlist WHERE billid = '2031'"));
        assertEquals(1, count("SELECT COUNT(*) FROM billrecoverlog WHERE billid = '2031'"));
        assertEquals(1, count("SELECT tablestatus FROM `table` WHERE tableid = 2031"));

        // 反结后重新结账
        assertEquals("0", checkOutService.checkOut(CheckOutJobTest.cashReq("T2031", 60, 60)).get("code"));
        // paylines 2 after the second checkout shows the bill's settlements are counted across the
        // reversal, while billpay holds only the new payment.
        assertEquals(2, count("SELECT paylines FROM bill WHERE billid = '2031'"));
        assertEquals(1, count("SELECT COUNT(*) FROM billpay WHERE billid = '2031'"));
    }

    @Test
    void reverseRefusals() {
        Rows rows = new Rows(jdbc).staff().table(2032, "T2032");
        rows.bill("2032", 2032, "T2032", 2).line("2032", 2032, "D2032", 1, 30);
        assertEquals("0", checkOutService.checkOut(CheckOutJobTest.cashReq("T2032", 30, 30)).get("code"));

        // 2999 is a bill id never created, which gives 1901.
        assertEquals("1901", billReverseService.billReverse(reverseReq("2999")).get("code"));
        // 桌台又开了新账单
        jdbc.update("UPDATE `table` SET tablestatus = 1 WHERE tableid = 2032");
        assertEquals("1904", billReverseService.billReverse(reverseReq("2032")).get("code"));
        // 营业日已过
        jdbc.update("UPDATE `table` SET tablestatus = 0 WHERE tableid = 2032");
        // With the table idle again, only the old pay date is left to block the reversal: code
        // "1", and the bill row stays in place.
        jdbc.update("UPDATE bill SET paydate = '2000-01-01' WHERE billid = '2032'");
        assertEquals("1", billReverseService.billReverse(reverseReq("2032")).get("code"));
        assertEquals(1, count("SELECT COUNT(*) FROM bill WHERE billid = '2032'"));
    }
}
