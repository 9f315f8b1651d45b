/*
 * Tests of bill pricing on bills built with Rows. getBilllistNow gives the consumption and the tea
 * and service charges. getBillPay gives a discount scheme's saving, and the amount due under an
 * amount-precision rule. billlistService.billDiscount previews one scheme. The discount checks
 * also read the line's discount back from the database, where it must still be 100.
 */
package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.norsavan.JobTest;
import com.norsavan.bean.BillDiscountBean;
import com.norsavan.bean.BillDiscountReq;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.TableDao;
import com.norsavan.impl.BilllistServiceImpl;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.service.BillPriceService;

/**
 * Pricing a bill: its consumption, a discount scheme's saving and the amount due, and the preview
 * of a scheme's saving.
 */
class BillPriceJobTest extends JobTest {

    @Autowired
    private BillPriceService billPriceService;
    @Autowired
    private BilllistServiceImpl billlistService;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Test
    void priceABill() {
        // Scheme 2011 is set up at 80 for dish 2011. With lines of 2 * 30 and 1 * 18, the
        // consumption is 78.
        Rows rows = new Rows(jdbc).staff().table(2011, "T2011").discount(2011, 2011, 80);
        rows.bill("2011", 2011, "T2011", 2).line("2011", 2011, "D2011", 2, 30).line("2011", 2012, "D2012", 1, 18);
        Table table = tableDao.getByTableno("T2011");

        // With no scheme given, consume and totalconsume are both 78 and the discount amount is 0.
        Billlist now = billPriceService.getBilllistNow(table, billlistDao.get("2011"), billdetailedlistDao.getByBillid("2011"), null, null, 0);
        assertEquals(78.0, now.getConsume());
        assertEquals(78.0, now.getTotalconsume());
        assertEquals(0.0, now.getDiscountamount());

        // 折扣方案：菜品2011打八折；type 0 只计算，不写明细
        List<Billdetailedlist> lines = billdetailedlistDao.getByBillid("2011");
        // Only dish 2011 is discounted: 2 * 30 = 60 at 80 leaves 48, a saving of 12, so 78 - 12 =
        // 66 is due. The line list is kept in a variable so its objects can be checked afterwards.
        BillPriceBean price = billPriceService.getBillPay(table, billlistDao.get("2011"), lines, null, 2011, 0, 1, null, 0, 0, "000", 0, 0, null, null, 0, null);
        assertEquals(78.0, price.getConsume());
        assertEquals(12.0, price.getDiscountSale());
        assertEquals(66.0, price.getTotalConsume());
        // The in-memory line has discount 80 while the stored row still has 100.
        assertEquals(80.0, lines.get(0).getDiscount());
        assertEquals(100.0, jdbc.queryForObject("SELECT discount FROM billdetailedlist WHERE billdetailedid = 2011", Double.class));
    }

    @Test
    void tenthsPrecisionRoundsAHalfUp() {
        Rows rows = new Rows(jdbc).staff().table(32111, "T32111");
        rows.bill("32111", 32111, "T32111", 1).line("32111", 32111, "D32111", 1, 20.15);
        // 金额精度：四舍五入到角
        jdbc.update("INSERT INTO accountaccuracy (accountaccuracyid, isdownload, platformtype, jejdvalue) VALUES (32101, 0, 1, 4)");
        jdbc.update("INSERT INTO ognaccountaccuracy (accountaccuracyid, ognid) VALUES (32101, 1)");
        try {
            BillPriceBean price = billPriceService.getBillPay(tableDao.getByTableno("T32111"), billlistDao.get("32111"),
                    billdetailedlistDao.getByBillid("32111"), null, 0, 0, 1, null, 0, 0, "000", 0, 0, null, null, 0, null);
            // 20.15 is not exact as a double, so the exact result 20.2 shows that the rounding
            // treats it as a half and rounds up.
            assertEquals(20.2, price.getTotalConsume());
        } finally {
            jdbc.update("DELETE FROM ognaccountaccuracy WHERE accountaccuracyid = 32101");
            jdbc.update("DELETE FROM accountaccuracy WHERE accountaccuracyid = 32101");
        }
    }

    @Test
    void teaAndServiceCharges() {
        Rows rows = new Rows(jdbc).staff().table(2013, "T2013");
        rows.bill("2013", 2013, "T2013", 2).line("2013", 2015, "D2015", 2, 30).line("2013", 2016, "D2016", 1, 18);
        // 茶位费每人5元；服务费10%，只计收服务费的菜品
        jdbc.update("UPDATE billlist SET teaflag = 1, tea = 5, serviceflag = 1, service = 10 WHERE billid = '2013'");
        jdbc.update("UPDATE billdetailedlist SET serviceflag = 1 WHERE billdetailedid = 2015");

        Billlist now = billPriceService.getBilllistNow(tableDao.getByTableno("T2013"), billlistDao.get("2013"), billdetailedlistDao.getByBillid("2013"), null, null, 0);

        assertEquals(78.0, now.getConsume());
        assertEquals(10.0, now.getTeaamount());
        assertEquals(6.0, now.getServiceamount());
        assertEquals(94.0, now.getTotalconsume());
    }

    @Test
    void previewADiscountScheme() {
        Rows rows = new Rows(jdbc).staff().table(2012, "T2012").discount(2012, 2013, 80);
        rows.bill("2012", 2012, "T2012", 2).line("2012", 2013, "D2013", 2, 30).line("2012", 2014, "D2014", 1, 18);
        // 方案按菜类预览：另一菜类的菜品不计
        jdbc.update("UPDATE billdetailedlist SET rcid = 2000 WHERE billdetailedid = 2014");
        BillDiscountReq req = new BillDiscountReq();
        req.setBillid("2012");
        req.setDiscountid(2012);

        Map<String, Object> result = billlistService.billDiscount(req);

        assertEquals("0", result.get("code"));
        BillDiscountBean preview = ((List<BillDiscountBean>) result.get("list")).get(0);
        assertEquals(2012, preview.getDsid());
        assertEquals("scheme2012", preview.getDsname());
        assertEquals(12.0, preview.getDiscountamount(), 0.001);
        // The preview leaves the stored line's discount at 100.
        assertEquals(100.0, jdbc.queryForObject("SELECT discount FROM billdetailedlist WHERE billdetailedid = 2013", Double.class));
    }
}
