/*
 * Before each test, two bills are settled through CheckOutService and their paydate is moved to
 * DAY. Every report query is then limited to that one day, so only these rows count. Bill 2091
 * contributes 78 in cash and bill 2092 contributes 30 by voucher, 108 in all. The sales-detail
 * test inserts its own settled rows instead, and the cloud print test stores a report file on the
 * stub's admin endpoint before asking PrintReportServiceImpl to print it.
 */
package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.norsavan.JobTest;
import com.norsavan.bean.BillReportBean;
import com.norsavan.bean.BusinessIncomeBean1;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.BusinessDailyBean;
import com.norsavan.bean.BusinessIncomeBean;
import com.norsavan.bean.BusinessIncomeReq;
import com.norsavan.bean.SaleReportBean;
import com.norsavan.bean.SaleReportInfoBean;
import com.norsavan.bean.SaleReportReq;
import com.norsavan.common.I18nThreadLocal;
import com.norsavan.impl.PrintReportServiceImpl;
import com.norsavan.impl.ReportServiceImpl;
import com.norsavan.service.CheckOutService;

/**
 * The reports of a business day (sales by dish, the bill list, income, the daily report), over
 * two bills settled on a day of their own, and the print of a report downloaded from the cloud.
 */
class ReportJobTest extends JobTest {

    /**
     * A fixed past day; setup first deletes every settled bill paid on it, so totals include only
     * the rows made here.
     */
    private static final String DAY = "1999-12-07";

    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private ReportServiceImpl reportService;
    @Autowired
    private PrintReportServiceImpl printReportService;

    /**
     * The request in Chinese (the request layer puts the user's language on the thread); bill 2091:
     * 2 × D2091 at 30 and D2092 at 18, paid cash; bill 2092: D2091 at 30, paid by voucher; both on
     * DAY.
     */
    @BeforeEach
    void twoBillsOfTheDay() {
        // ReportServiceImpl reads the language from this thread-local, so it is set on the test
        // thread before any report call.
        I18nThreadLocal.get().put("language_id", 1);
        I18nThreadLocal.get().put("language", "zh");
        I18nThreadLocal.get().put("contury", "CN");
        Rows rows = new Rows(jdbc).staff().table(2091, "T2091").table(2092, "T2092").printer("1", "4");
        // Child rows are deleted before the bills, because their subqueries select bill ids from
        // the bill table.
        jdbc.update("DELETE FROM billpay WHERE billid IN (SELECT billid FROM bill WHERE DATE(paydate) = ?)", DAY);
        jdbc.update("DELETE FROM billdetailed WHERE billid IN (SELECT billid FROM bill WHERE DATE(paydate) = ?)", DAY);
        jdbc.update("DELETE FROM bill WHERE DATE(paydate) = ?", DAY);
        rows.bill("2091", 2091, "T2091", 2).line("2091", 2091, "D2091", 2, 30).line("2091", 2092, "D2092", 1, 18);
        rows.bill("2092", 2092, "T2092", 1).line("2092", 2093, "D2091", 1, 30);
        // Gives the second bill's line the same dish id as the first bill's D2091 line. The sales
        // report then sees 2 + 1 = 3 of dish 2091 for 60 + 30 = 90.
        jdbc.update("UPDATE billdetailedlist SET dishesid = 2091 WHERE billdetailedid = 2093");
        assertEquals("0", checkOutService.checkOut(CheckOutJobTest.cashReq("T2091", 78, 100)).get("code"));
        CheckOutReq voucher = CheckOutJobTest.cashReq("T2092", 30, 30);
        voucher.getPaymentlist().get(0).setPmid(Rows.VOUCHER);
        voucher.getPaymentlist().get(0).setStoredpay(0);
        // The voucher payment stores no cents and counts its 30 as coupon amount.
        voucher.getPaymentlist().get(0).setBuluflag(0);
        voucher.getPaymentlist().get(0).setCouponAmount(30.0);
        assertEquals("0", checkOutService.checkOut(voucher).get("code"));
        // One receipt per bill on printer "4".
        assertEquals(2, rows.tasks("4"));
        // Moved after checkout, so both settled bills fall on the report day.
        jdbc.update("UPDATE bill SET paydate = ? WHERE billid IN ('2091', '2092')", DAY);
    }

    @Test
    void salesByDish() {
        SaleReportReq req = new SaleReportReq();
        req.setBilltype(1);
        req.setType(3);
        req.setStarttime(DAY);
        req.setEndtime(DAY);
        req.setBlids(new ArrayList<>());
        req.setShifts(new ArrayList<>());
        req.setCommittype(1);

        // Limited to DAY, so only the two setup bills' lines are grouped by dish.
        Map<String, Object> result = reportService.getSaleReport(req);

        assertEquals("0", result.get("code"));
        Map<Integer, SaleReportBean> byDish = ((List<SaleReportBean>) result.get("list")).stream()
                .collect(Collectors.toMap(SaleReportBean::getDishesid, i -> i));
        assertEquals(2, byDish.size());
        assertEquals(3, byDish.get(2091).getCount());
        assertEquals(90.0, byDish.get(2091).getPrice(), 0.001);
        assertEquals(1, byDish.get(2092).getCount());
        assertEquals("hot2001", byDish.get(2092).getRcname());
    }

    /** The lines of one dish: 2 × D32700 at 20.00 with discount 80 show 8.00 off and nothing free. */
    @Test
    void salesDetailShowsTheDiscountOfALine() {
        // Removes rows left by an earlier run before the inserts below reuse the same ids.
        jdbc.update("DELETE FROM billdetailed WHERE billdetailedid = 32700");
        jdbc.update("DELETE FROM bill WHERE billid = '32700'");
        jdbc.update("DELETE FROM dishes WHERE dishesid = 32700");
        jdbc.update("DELETE FROM dictionary WHERE dnid = 32700");
        jdbc.update("INSERT INTO dishes (dishesid, dishesno, dishesname) VALUES (32700, 'D32700', 'dish32700')");
        jdbc.update("INSERT INTO dictionary (dnid, dnno, dnname, dntype, status) VALUES (32700, 'i32700', '份', 0, 0)");
        jdbc.update("INSERT INTO bill (billid, billno, tableid, paydate) VALUES ('32700', '32700', 2091, ?)", DAY);
        // 2 × 20 gives a total of 40; with discount 80, 40 × (100 − 80) / 100 = 8 off.
        jdbc.update("INSERT INTO billdetailed (billdetailedid, billid, dishesid, dnid, count, price, discount, sendtime) "
                + "VALUES (32700, '32700', 32700, 32700, 2, 20, 80, ?)", DAY + " 12:00:00");

        // Sales detail of dish 32700 on DAY, with 0 as the third argument.
        List<SaleReportInfoBean> lines = (List<SaleReportInfoBean>) reportService.getSaleReportInfo(32700, DAY, 0).get("list");

        assertEquals(1, lines.size());
        assertEquals(40.0, lines.get(0).getTotalprice(), 0.001);
        assertEquals(8.0, lines.get(0).getDiscountprice(), 0.001);
        assertEquals(0.0, lines.get(0).getFreeprice(), 0.001);
    }

    @Test
    void billList() throws Exception {
        Map<String, Object> req = new HashMap<>();
        req.put("type", 3);
        req.put("committype", 1);
        req.put("starttime", DAY);
        req.put("endtime", DAY);
        req.put("blids", Arrays.asList(Rows.BLID));

        Map<String, Object> result = reportService.getBillReport(req);

        assertEquals("0", result.get("code"), String.valueOf(result));
        // Bill numbers come from Rows.billno; toMap would throw if a bill were listed twice.
        Map<String, BillReportBean> byBill = ((List<BillReportBean>) result.get("list")).stream()
                .collect(Collectors.toMap(BillReportBean::getBillno, i -> i));
        BillReportBean bill = byBill.get(Rows.billno("2091"));
        assertEquals(78.0, bill.getPrice(), 0.001);
        assertEquals(1, bill.getPaymentList().size());
        assertEquals("cash2001", bill.getPaymentList().get(0).getPmname());
        assertEquals(78.0, bill.getPaymentList().get(0).getPrice(), 0.001);
        // With no discount on bill 2091, the excellent amount is 0.
        assertEquals(0.0, bill.getExcellent(), 0.001);
        BillReportBean voucher = byBill.get(Rows.billno("2092"));
        assertEquals(30.0, voucher.getPaymentList().get(0).getPrice(), 0.001);
        assertEquals(2, byBill.size());
    }

    @Test
    void incomeAndDailyReport() {
        // Adds the scheme the income report needs and removes it in finally.
        Rows rows = new Rows(jdbc).periodScheme();
        try {
            BusinessIncomeReq req = new BusinessIncomeReq();
            req.setSearchType(1);
            req.setBeginTime(DAY);
            req.setEndTime(DAY);
            req.setBlids(new ArrayList<>());
            Map<String, Object> income = reportService.getBusinessIncome(req);

            assertEquals("0", income.get("code"), String.valueOf(income));
            BusinessIncomeBean bean = ((List<BusinessIncomeBean>) income.get("list")).get(0);
            assertEquals(2, bean.getList4().get(0).getTablesCount());
            // Tables 2 and members 3: the first bill was opened for 2 and the second for 1.
            assertEquals(3, bean.getList4().get(0).getMembersCount());
            // 收款（计实收）只有现金；代金券计入支付优惠
            Map<String, String> received = bean.getList3().stream().collect(Collectors.toMap(BusinessIncomeBean1::getProject, BusinessIncomeBean1::getAmount));
            assertEquals("78.00", received.get("cash2001"));
            assertTrue(received.keySet().stream().noneMatch(k -> k.startsWith("voucher2002")), String.valueOf(received));
            BusinessIncomeBean1 coupon = bean.getList2().stream().filter(i -> i.getProject().startsWith("voucher2002")).findFirst().get();
            assertEquals("30.00", coupon.getAmount());
            assertEquals(1, coupon.getFrequency());

            Map<String, Object> dayReq = new HashMap<>();
            dayReq.put("startdate", DAY);
            dayReq.put("enddate", DAY);
            List<BusinessDailyBean> daily = reportService.getBusinessDaily(dayReq);

            BusinessDailyBean sales = daily.stream().filter(i -> i.getItemtype() == 1 && "hot2001".equals(i.getItemname())).findFirst().get();
            // The category sells 78 + 30 = 108, while the cash row shows 78 received of the day's
            // 108.
            assertEquals(108.0, sales.getSaleamount(), 0.001);
            BusinessDailyBean cash = daily.stream().filter(i -> i.getItemtype() == 3 && "cash2001".equals(i.getItemname())).findFirst().get();
            assertEquals(78.0, cash.getSaleamount(), 0.001);
            assertEquals(108.0, cash.getSaletotalamount(), 0.001);
        } finally {
            rows.noPeriodScheme();
        }
    }

    @Test
    void printTheBillListOfTheCloud() throws Exception {
        Rows rows = new Rows(jdbc).staff().printer("1", "32");
        // The millisecond suffix keeps each run's file apart.
        String key = "report/2091-" + System.currentTimeMillis() + ".json";
        // Puts the report body in the object-store stub. Its totalconsume of 108 must appear on
        // the slip as 108.00.
        put("oss/report-omp/" + key, "{\"billinfos\":{\"totalconsume\":108,\"Detail_Collection\":["
                + "{\"billno\":\"B2091\",\"tableno\":\"T2091\",\"totalconsume\":78,\"paynames\":\"cash2001\"},"
                + "{\"billno\":\"B2092\",\"tableno\":\"T2092\",\"totalconsume\":30,\"paynames\":\"cash2001\"}]}}");
        Map<String, Object> req = new HashMap<>();
        req.put("reportType", 1);
        req.put("fileOSSUrl", key);
        req.put("computerIp", Rows.IP);
        req.put("reportQuery", new HashMap<>());

        assertEquals("0", printReportService.printReportInfo(req).get("code"));

        assertEquals(1, rows.tasks("32"));
        // The printed text is read from the task row for the printer and the "32" task type.
        String text = jdbc.queryForObject("SELECT dishesdata FROM printerinfo WHERE pdguid = ? AND pibguid = '32'", String.class, Rows.PRINTER);
        assertTrue(text.contains("B2092") && text.contains("cash2001") && text.contains("108.00"), text);
        // 没有数据文件
        req.put("fileOSSUrl", "");
        // With an empty key there is no file to fetch, so printing is refused.
        assertEquals("1", printReportService.printReportInfo(req).get("code"));
    }

    /**
     * Writes the body with a raw HTTP PUT to the stub's admin path and asserts status 200. The
     * output stream is closed before getResponseCode, which sends the request.
     */
    private static void put(String adminPath, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/__admin/" + adminPath).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
