/*
 * Checks shift closing through BillshiftServiceImpl. closeReq builds a close request for the
 * cashier's open shift with one counted cash amount. The main test settles a bill and records a
 * withdrawal first, so the stored takings have a known sum. It then checks that a second close is
 * refused, reprints the cashier and manager reports, and rejects a shift id with no row.
 */
package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.norsavan.JobTest;
import com.norsavan.bean.BillShiftReq;
import com.norsavan.bean.PaymentReq;
import com.norsavan.impl.BillshiftServiceImpl;
import com.norsavan.service.CheckOutService;

/**
 * Closing a cashier's shift (交班): the takings by payment method (cash plus what was withdrawn)
 * are stored against the counted amounts, the shift is handed over and its report queued; the
 * report can be printed again.
 */
class ShiftJobTest extends JobTest {

    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private BillshiftServiceImpl billshiftService;

    /**
     * The shift id is Rows.EPID because Rows.openShift inserts the billshift row with billshiftid
     * equal to the cashier's epid. The counted value is given for the cash method only and is
     * stored as chackamount.
     */
    static BillShiftReq closeReq(double counted) {
        BillShiftReq req = new BillShiftReq();
        req.setEpno(Rows.EPNO);
        req.setBillshiftid(String.valueOf(Rows.EPID));
        req.setCloseshifttype(1);
        req.setType(0);
        req.setComputerip(Rows.IP);
        PaymentReq cash = new PaymentReq();
        cash.setPmid(Rows.CASH);
        cash.setChackamount(counted);
        List<PaymentReq> details = new ArrayList<>();
        details.add(cash);
        req.setPaymentdetails(details);
        return req;
    }

    @Test
    void closeAShiftAndPrintItsReport() throws Exception {
        // clearCashierDay removes the cashier's earlier settled bills, withdrawals and shift
        // amounts so the takings start from nothing. The printer is bound to type 5, the type
        // whose tasks are counted after the close.
        Rows rows = new Rows(jdbc).staff().clearCashierDay().table(2071, "T2071").printer("1", "5");
        rows.bill("2071", 2071, "T2071", 2).line("2071", 2071, "D2071", 2, 30);
        assertEquals("0", checkOutService.checkOut(CheckOutJobTest.cashReq("T2071", 60, 60)).get("code"));
        // A withdrawal of 20 by the cashier in shift 1, so the stored cash amount is 60 from the
        // bill plus 20, giving 80.
        jdbc.update("INSERT INTO withdrawmoney (wmtype, payshift, amount, waiterepid, `date`, `time`, ognid, grantepid) "
                + "VALUES (1, 1, 20, ?, CURDATE(), NOW(), 1, ?)", Rows.EPID, Rows.EPID);

        // Counted 75 against takings of 80; the test checks that both are stored, not that they
        // agree.
        Map<String, Object> result = billshiftService.shiftPayment(closeReq(75));

        assertEquals("0", result.get("code"), String.valueOf(result));
        // active goes from 0, as openShift inserted it, to 1.
        assertEquals(1, jdbc.queryForObject("SELECT active FROM billshift WHERE billshiftid = ?", Integer.class, Rows.EPID));
        Map<String, Object> amount = jdbc.queryForMap("SELECT * FROM billshiftamount WHERE billshiftid = ?", Rows.EPID);
        assertEquals(Rows.CASH, amount.get("pmid"));
        assertEquals(80.0, amount.get("amount"));
        assertEquals(75.0, amount.get("chackamount"));
        assertEquals(1, rows.tasks("5"));
        // 已交班
        assertEquals("1503", billshiftService.shiftPayment(closeReq(75)).get("code"));

        // The print request is a plain map. ismang 0 prints the cashier's report again, as a
        // second type-5 task.
        Map<String, Object> print = new HashMap<>();
        print.put("epno", Rows.EPNO);
        print.put("billshiftid", Rows.EPID);
        print.put("ismang", 0);
        print.put("computerip", Rows.IP);
        assertEquals("0", billshiftService.billShiftPrint(print).get("code"));
        assertEquals(2, rows.tasks("5"));
        // 经理交班单
        print.put("ismang", 1);
        print.put("paymentdetails", Arrays.asList(Collections.singletonMap("pmid", Rows.CASH)));
        // Rebinding the printer also deletes its queued tasks, because Rows.printer clears
        // printerinfo, so the type-21 count starts from zero.
        rows.printer("1", "21");
        assertEquals("0", billshiftService.billShiftPrint(print).get("code"));
        assertEquals(1, rows.tasks("21"));
        print.put("billshiftid", 2999);
        assertEquals("1", billshiftService.billShiftPrint(print).get("code"));
    }

    @Test
    void closeAShiftThatIsNotOpen() throws Exception {
        // Only staff() runs, so the open shift has id 2001. Closing 2999 gives 1502, which is
        // distinct from 1503 for a shift already closed.
        new Rows(jdbc).staff();
        BillShiftReq req = closeReq(0);
        req.setBillshiftid("2999");
        assertEquals("1502", billshiftService.shiftPayment(req).get("code"));
    }
}
