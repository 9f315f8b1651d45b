/*
 * Tests of the pre-check. BillPreService.billPre is checked for the priced bill, the table status
 * and its error codes. PreCheckPrintService.billPrePrint is checked for what the slip's head data
 * holds. Rows builds staff, tables, printers, bills and lines in the database. Each test reads the
 * outcome back with SQL and counts the queued print tasks with rows.tasks.
 */
package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.alibaba.fastjson.JSON;
import com.norsavan.JobTest;
import com.norsavan.bean.BillPreReq;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.service.BillPreService;
import com.norsavan.service.PreCheckPrintService;

/**
 * Pre-checking a bill (预结): the bill is priced and marked printed, the table goes to status 2, a
 * snapshot is kept for reprints and the pre-check slip is queued.
 */
class BillPreJobTest extends JobTest {

    @Autowired
    private BillPreService billPreService;
    @Autowired
    private PreCheckPrintService preCheckPrintService;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private UserinfoDao userinfoDao;

    /**
     * Package-level so other tests can build the same request: the table number plus the staff
     * number and computer ip from Rows.
     */
    static BillPreReq preReq(String tableno) {
        BillPreReq req = new BillPreReq();
        req.setTableno(tableno);
        req.setEpno(Rows.EPNO);
        req.setComputerip(Rows.IP);
        return req;
    }

    @Test
    void preCheckPricesTheBillAndPrintsTheSlip() {
        // rows.tasks("3") at the end counts the tasks for the "3" passed to printer here.
        Rows rows = new Rows(jdbc).staff().table(2021, "T2021").printer("1", "3");
        // Two lines, 2 at 30 and 1 at 18, so 2 * 30 + 18 = 78, the totalconsume expected after the
        // pre-check.
        rows.bill("2021", 2021, "T2021", 2).line("2021", 2021, "D2021", 2, 30).line("2021", 2022, "D2022", 1, 18);

        Map<String, Object> result = billPreService.billPre(preReq("T2021"));

        assertEquals("0", result.get("code"), String.valueOf(result));
        Map<String, Object> bill = jdbc.queryForMap("SELECT * FROM billlist WHERE billid = '2021'");
        assertEquals(78.0, bill.get("totalconsume"));
        assertEquals(1, bill.get("printflag"));
        assertEquals(1, bill.get("printedlines"));
        // Table status 2 follows the pre-check, and billrecove must hold one type-0 snapshot of
        // the bill.
        assertEquals(2, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableid = 2021", Integer.class));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM billrecove WHERE billid = '2021' AND type = 0", Integer.class));
        assertEquals(1, rows.tasks("3"));
    }

    @Test
    void preCheckOfAMissingTableOrBill() {
        new Rows(jdbc).staff().table(2022, "T2022");

        // An unknown table number gives code "1". A known table without a bill gives "0712", both
        // while idle and, below, when marked in use after its bill is deleted.
        assertEquals("1", billPreService.billPre(preReq("T2999")).get("code"));
        // 空闲桌台没有账单
        assertEquals("0712", billPreService.billPre(preReq("T2022")).get("code"));
        // 使用中的桌台，账单已不在
        jdbc.update("UPDATE `table` SET tablestatus = 1 WHERE tableid = 2022");
        jdbc.update("DELETE FROM billlist WHERE tableid = 2022");
        assertEquals("0712", billPreService.billPre(preReq("T2022")).get("code"));
    }

    @Test
    void preCheckSlipOfAPaidBillShowsWhatWasPaid() {
        Rows rows = new Rows(jdbc).staff().table(2023, "T2023").printer("1", "3");
        rows.bill("2023", 2023, "T2023", 2).line("2023", 2023, "D2023", 1, 30);
        // 10 of the 30 paid with a coupon (优惠券, pmid 7), the rest in cash
        jdbc.update("UPDATE billlist SET consume = 30, totalconsume = 30, couponsprice = 10, paylines = 1, pretime = NOW() WHERE billid = '2023'");
        jdbc.update("DELETE FROM billpaylist WHERE billid = '2023'");
        jdbc.update("INSERT INTO billpaylist (billid, pmid, pmtype, pmname, price, changeamount, storedpay, couponAmount) "
                + "VALUES ('2023', 7, 4, 'coupon', 10, 0, 1000, 10), ('2023', ?, 1, 'cash2001', 20, 0, 0, 0)", Rows.CASH);

        // Called directly with the rows read back through the DAOs, so the print sees the amounts
        // written above. The 0 before the final null is the argument that the next test sets to 2.
        preCheckPrintService.billPrePrint(1, new ArrayList<>(), false, 0, billlistDao.get("2023"), billdetailedlistDao.getByBillid("2023"),
                tableDao.get(2023), userinfoDao.get(Rows.EPID), Rows.IP, 1, 1, 0, null);

        String head = jdbc.queryForObject("SELECT headdata FROM printerinfo WHERE pdguid = ? AND pibguid = '3'", String.class, Rows.PRINTER);
        assertEquals("30.00", JSON.parseObject(head).getString("paidamount"));
    }

    /** Printed with language 2 as well, the 58 mm slip of a language-1 printer of pdtype 2 keeps language 1's second 58 mm layout. */
    @Test
    void aFiftyEightMillimetreSlipInLanguageOneKeepsItsOwnPayLineBesideLanguageTwo() {
        // Printer "43" is given 58 mm paper and pdtype 2, and languages 1 and 2 are inserted
        // fresh, so both exist for this print.
        Rows rows = new Rows(jdbc).staff().table(40021, "T40021").printer("1", "43");
        jdbc.update("UPDATE printerdevice SET papertype = 58, pdtype = 2 WHERE pdguid = ?", Rows.PRINTER);
        jdbc.update("DELETE FROM language WHERE languageid IN (1, 2)");
        jdbc.update("INSERT INTO language (languageid, language, country) VALUES (1, 'zh', 'CN'), (2, 'en', 'US')");
        rows.bill("40021", 40021, "T40021", 2).line("40021", 40021, "D40021", 1, 20);
        jdbc.update("UPDATE billlist SET consume = 20, totalconsume = 20, pretime = NOW() WHERE billid = '40021'");
        jdbc.update("DELETE FROM billpaylist WHERE billid = '40021'");
        jdbc.update("INSERT INTO billpaylist (billid, pmid, pmtype, pmname, price, changeamount) VALUES ('40021', ?, 1, 'cash2001', 20, 0)", Rows.CASH);

        // Differs from the call in the previous test only in the 2 before the final null, the
        // language-2 case in this test's description.
        preCheckPrintService.billPrePrint(1, new ArrayList<>(), false, 0, billlistDao.get("40021"), billdetailedlistDao.getByBillid("40021"),
                tableDao.get(40021), userinfoDao.get(Rows.EPID), Rows.IP, 1, 1, 2, null);

        String head = jdbc.queryForObject("SELECT headdata FROM printerinfo WHERE pdguid = ? AND pibguid = '43'", String.class, Rows.PRINTER);
        // 全角空格补齐，金额前一个全角空格加两个空格（语言2的58布局只用半角空格）
        String payinfo = JSON.parseObject(head).getString("payinfo");
        // The language rows are deleted before the assert, so a failing match does not leave them
        // behind.
        jdbc.update("DELETE FROM language WHERE languageid IN (1, 2)");
        // The pattern is the pay name, one or more U+3000 ideographic spaces, one space, one more
        // U+3000, two spaces, and then 20.00.
        assertTrue(payinfo.matches("cash2001\u3000+ \u3000  20\\.00"), payinfo);
    }
}
