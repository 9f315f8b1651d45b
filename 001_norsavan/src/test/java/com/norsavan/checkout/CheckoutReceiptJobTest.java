/*
 * Writes a settled-bill report, as the head office would send it, into the object-store stub under
 * a fresh key, then has PrintReportServiceImpl.printPreCheckOutReport fetch and print it. The
 * report carries the bill under Table1 with one cash payment in billpaylist, plus an empty
 * Tablix1. The test then checks that exactly one print task was queued for printer "4" and that
 * its payinfo line shows the payment.
 */
package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.impl.PrintReportServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The checkout receipt printed again in the printer's languages from the settled bill that the
 * head office reports (its payments carry no tip).
 */
class CheckoutReceiptJobTest extends JobTest {

    @Autowired
    private PrintReportServiceImpl printReportService;

    @Test
    void reprintTheCheckoutReceiptOfAReportedBill() throws Exception {
        AddedTypesData data = new AddedTypesData(jdbc).printer("4");
        int tableid = data.table("T1240");
        // The report refers to staff by the value 12001, so the cashier's row is given that omp_id
        // for the printed names to resolve to a known user.
        jdbc.update("UPDATE userinfo SET omp_id = 12001 WHERE epid = ?", AddedTypesData.CASHIER_ID);
        // The payment carries no tip field; the amount of 40 equals the bill's totalconsume.
        JSONObject pay = new JSONObject();
        pay.put("fdi_billpayid", "T12-P1");
        pay.put("fdi_billid", "T12-B40");
        pay.put("fdm_amount", 40);
        pay.put("fdi_pmid", AddedTypesData.CASH);
        pay.put("fdi_paymode", 1);
        pay.put("fdm_shishoupercent", 100);
        pay.put("fdc_memberno", "");
        pay.put("fdi_payuserid", "12001");
        JSONObject bill = new JSONObject();
        bill.put("billid", "T12-B40");
        bill.put("billno", "T12-B40");
        bill.put("tableid", String.valueOf(tableid));
        bill.put("membernum", "2");
        bill.put("dishesconsume", "40");
        bill.put("totalconsume", "40");
        bill.put("datetime", "2026-03-01 12:00:00");
        bill.put("paytime", "2026-03-01 13:00:00");
        // The same user fills all three staff roles of the bill.
        for (String who : new String[]{"useepid", "payuserid", "wuseepid"}) {
            bill.put(who, "12001");
        }
        bill.put("billpaylist", List.of(pay));
        JSONObject report = new JSONObject();
        report.put("Table1", bill);
        report.put("Tablix1", new JSONObject());
        // The millisecond suffix keeps the key fresh on each run. The assertion confirms the stub
        // stored the body under exactly this key, which the print request then names.
        String key = "report/12040-" + System.currentTimeMillis() + ".json";
        assertEquals(key, stubPut("oss/report-omp/" + key, report.toJSONString()).getString("key"));

        Map<String, Object> query = new HashMap<>();
        query.put("type", 2);
        query.put("epno", AddedTypesData.CASHIER);
        // The print request names the stored file by key, rather than carrying the bill itself.
        Map<String, Object> req = new HashMap<>();
        req.put("reportQuery", query);
        req.put("computerIp", AddedTypesData.IP);
        req.put("fileOSSUrl", key);
        assertEquals("0", printReportService.printPreCheckOutReport(req).get("code"));
        List<Map<String, Object>> tasks = data.tasks("4");
        assertEquals(1, tasks.size());
        // headdata is a JSON string held in the task row; payinfo is read out of it.
        String payinfo = JSON.parseObject((String) tasks.get(0).get("headdata")).getString("payinfo");
        // The payment name, one or more padding spaces, then the 40 formatted with two decimals.
        assertTrue(payinfo.matches("现金12 +40\\.00"), payinfo);
    }
}
