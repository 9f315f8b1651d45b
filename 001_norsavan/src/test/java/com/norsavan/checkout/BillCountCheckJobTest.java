/*
 * Checks validateBillCount. It writes one billvalidate row for the day before the current
 * carry-over date, holding that day's bill count and a flag, and it posts the date and count to
 * checkBillCount.do on port 18081.
 */
package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.norsavan.JobTest;
import com.norsavan.impl.BillPriceServiceImpl;
import com.norsavan.service.CarryOverDateService;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Yesterday's bill count checked against head office (bill 13051 settled yesterday).
 */
class BillCountCheckJobTest extends JobTest {

    @Autowired
    private BillPriceServiceImpl billPriceService;
    @Autowired
    private CarryOverDateService carryOverDateService;

    @Test
    void yesterdaysBillsAreCountedForHeadOffice() throws Exception {
        // Yesterday is counted back from carry-over date 1, the business date, so the test follows
        // the business day even when it differs from the system clock.
        String yesterday = LocalDate.parse(carryOverDateService.getDate(1)).minusDays(1).toString();
        // billvalidate is emptied so queryForMap finds only the row this run writes; bill 13051 is
        // inserted again so at least one bill was paid yesterday.
        jdbc.update("DELETE FROM billvalidate");
        jdbc.update("DELETE FROM bill WHERE billid = '13051'");
        jdbc.update("INSERT INTO bill (billid, billno, paydate, paytime, ognid) VALUES ('13051', 'i13-51', ?, ?, 1)", yesterday, yesterday + " 20:00:00");
        // Bills from other tests paid that day also count, so the expected number is read from the
        // table and not fixed.
        int count = jdbc.queryForObject("SELECT COUNT(*) FROM bill WHERE DATE(paydate) = ?", Integer.class, yesterday);

        billPriceService.validateBillCount();
        Map<String, Object> check = jdbc.queryForMap("SELECT * FROM billvalidate");
        assertEquals(yesterday, check.get("date"));
        assertEquals(count, check.get("billCount"));
        // 总部没有这些账单：数量不一致，记为未通过
        assertEquals(0, check.get("flag"));
        JSONArray sent = (JSONArray) stubGet("requests?port=18081&path=/pzca/logistics/checkBillCount.do");
        // The last recorded request is taken, since earlier runs may have posted too; its body is
        // form-encoded text checked for both fields.
        String form = sent.getJSONObject(sent.size() - 1).getString("body");
        assertTrue(form.contains("paydate=" + yesterday) && form.contains("count=" + count), form);
    }
}
