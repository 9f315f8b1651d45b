/*
 * Tests of the cash drawer and of cash withdrawals, on staff and printers set up by Rows.
 * openCashBoxPrint queues a task only on a printer of the calling computer's ip.
 * CashboxServiceImpl.openCashBox writes a cashbox row and queues another task. addWithDrawMoney
 * stores a withdrawmoney row and queues its slip.
 */
package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.norsavan.JobTest;
import com.norsavan.bean.DrawBillReq;
import com.norsavan.bean.WithDrawMoneyReq;
import com.norsavan.impl.CashboxServiceImpl;
import com.norsavan.impl.WithdrawmoneyServiceImpl;
import com.norsavan.service.OpenCashBoxPrintService;

/**
 * The cash drawer: opening it queues the drawer command on the computer's printer (and, through
 * the cash-box job, logs who opened it); a withdrawal is recorded on the business day and its slip
 * queued.
 */
class CashDrawerJobTest extends JobTest {

    @Autowired
    private OpenCashBoxPrintService openCashBoxPrintService;
    @Autowired
    private CashboxServiceImpl cashboxService;
    @Autowired
    private WithdrawmoneyServiceImpl withdrawmoneyService;

    @Test
    void openTheCashDrawer() {
        Rows rows = new Rows(jdbc).staff().printer("1", "25");
        // Earlier cashbox rows of this staff member are removed, so the count of 1 below comes
        // only from this test.
        jdbc.update("DELETE FROM cashbox WHERE waiterepid = ?", Rows.EPID);

        openCashBoxPrintService.openCashBoxPrint(Rows.IP);
        assertEquals(1, rows.tasks("25"));
        // 其他电脑的打印机不弹钱箱
        openCashBoxPrintService.openCashBoxPrint("127.0.20.99");
        assertEquals(1, rows.tasks("25"));

        DrawBillReq req = new DrawBillReq();
        req.setEpno(Rows.EPNO);
        req.setComputerip(Rows.IP);
        // After this call there is one cashbox row for the staff id and a second task on "25".
        assertEquals("0", cashboxService.openCashBox(req).get("code"));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM cashbox WHERE waiterepid = ?", Integer.class, Rows.EPID));
        assertEquals(2, rows.tasks("25"));
    }

    @Test
    void withdrawCash() throws Exception {
        Rows rows = new Rows(jdbc).staff().printer("1", "2", "1", "1");
        jdbc.update("DELETE FROM withdrawmoney WHERE waiterepid = ?", Rows.EPID);
        WithDrawMoneyReq req = new WithDrawMoneyReq();
        req.setWaiterepid(Rows.EPNO);
        req.setGrantepno("2999");
        req.setAmount(150.0);
        req.setPayshift(1);
        req.setWmtype(1);
        req.setComputerip(Rows.IP);

        Map<String, Object> result = withdrawmoneyService.addWithDrawMoney(req);

        assertEquals("0", result.get("code"));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM withdrawmoney WHERE waiterepid = ?", Rows.EPID);
        assertEquals(150.0, row.get("amount"));
        // grantepid is expected to be Rows.EPID, the staff id, although grantor number 2999 was
        // passed.
        assertEquals(Rows.EPID, row.get("grantepid"));
        assertEquals(1, row.get("wmtype"));
        // With printer("1", "2", "1", "1"), the slip goes to "2" and nothing is queued on "1".
        assertEquals(1, rows.tasks("2"));
        assertEquals(0, rows.tasks("1"));
    }
}
