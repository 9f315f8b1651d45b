package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.norsavan.JobTest;
import com.norsavan.bean.BillPreReq;
import com.norsavan.service.BillPreService;

/**
 * Pre-checking a bill (预结): the bill is priced and marked printed, the table goes to status 2, a
 * snapshot is kept for reprints and the pre-check slip is queued.
 */
class BillPreJobTest extends JobTest {

    @Autowired
    private BillPreService billPreService;

    static BillPreReq preReq(String tableno) {
        BillPreReq req = new BillPreReq();
        req.setTableno(tableno);
        req.setEpno(Rows.EPNO);
        req.setComputerip(Rows.IP);
        return req;
    }

    @Test
    void preCheckPricesTheBillAndPrintsTheSlip() {
        Rows rows = new Rows(jdbc).staff().table(2021, "T2021").printer("1", "3");
        rows.bill("2021", 2021, "T2021", 2).line("2021", 2021, "D2021", 2, 30).line("2021", 2022, "D2022", 1, 18);

        Map<String, Object> result = billPreService.billPre(preReq("T2021"));

        assertEquals("0", result.get("code"), String.valueOf(result));
        Map<String, Object> bill = jdbc.queryForMap("SELECT * FROM billlist WHERE billid = '2021'");
        assertEquals(78.0, bill.get("totalconsume"));
        assertEquals(1, bill.get("printflag"));
        assertEquals(1, bill.get("printedlines"));
        assertEquals(2, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableid = 2021", Integer.class));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM billrecove WHERE billid = '2021' AND type = 0", Integer.class));
        assertEquals(1, rows.tasks("3"));
    }

    @Test
    void preCheckOfAMissingTableOrBill() {
        new Rows(jdbc).staff().table(2022, "T2022");

        assertEquals("1", billPreService.billPre(preReq("T2999")).get("code"));
        // 空闲桌台没有账单
        assertEquals("0712", billPreService.billPre(preReq("T2022")).get("code"));
        // 使用中的桌台，账单已不在
        jdbc.update("UPDATE `table` SET tablestatus = 1 WHERE tableid = 2022");
        jdbc.update("DELETE FROM billlist WHERE tableid = 2022");
        assertEquals("0712", billPreService.billPre(preReq("T2022")).get("code"));
    }
}
