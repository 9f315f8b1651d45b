/*
 * Checks three payment paths against the database and HTTP stubs. First, the list of the store's
 * payment methods. Second, a micropay through MobilePayService. Third, a prepay through
 * PayCenterService. For the last two, the first call meets an order the stub reports unpaid,
 * stubPost("paid", ...) then marks it paid, and the repeated call succeeds; lastRequest inspects
 * what was sent. Rows.mobilePayment enables the gateway for a test and noMobilePayment in finally
 * disables it.
 */
package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.JobTest;
import com.norsavan.model.PaymentExtends;
import com.norsavan.service.MobilePayService;
import com.norsavan.service.PayCenterService;
import com.norsavan.service.PaymentService;

/**
 * Taking payment: the store's payment methods, a WeChat payment through the mobile-pay gateway and
 * a prepay through the payment centre (both stand-ins answer unpaid until the order is marked
 * paid); the charge is kept as pre-pay information of the bill.
 */
class PaymentJobTest extends JobTest {

    @Autowired
    private PaymentService paymentService;
    @Autowired
    private MobilePayService mobilePayService;
    @Autowired
    private PayCenterService payCenterService;

    @Test
    void paymentMethodsOfTheStore() {
        // Method 2003 is set up and then given status 1, so the list must leave it out while
        // keeping cash and voucher.
        new Rows(jdbc).staff().payment(2003, "off2003", 1, 1);
        jdbc.update("UPDATE payment SET status = 1 WHERE pmid = 2003");

        Map<String, Object> result = paymentService.getByOgnid(new HashMap<>());

        assertEquals("0", result.get("code"));
        // Keyed by pmid; a method listed twice would make toMap throw.
        Map<Integer, String> names = ((List<PaymentExtends>) result.get("list")).stream()
                .collect(Collectors.toMap(PaymentExtends::getPmid, PaymentExtends::getPmname));
        assertEquals("cash2001", names.get(Rows.CASH));
        assertEquals("voucher2002", names.get(Rows.VOUCHER));
        assertEquals(false, names.containsKey(2003));
    }

    @Test
    void payWithWeChat() throws Exception {
        Rows rows = new Rows(jdbc).staff().table(2081, "T2081").mobilePayment(false);
        rows.bill("2081", 2081, "T2081", 2).line("2081", 2081, "D2081", 2, 30);
        // The timestamp makes the trade number fresh, so the stub's paid mark and the prepayinfo
        // rows belong only to this run.
        String trade = "wx2081-" + System.currentTimeMillis();
        // total_fee is in cents: 6000 is the 60.00 of 2 × 30, which prepayinfo stores as 60.0.
        String biz = "{\"out_trade_no\":\"" + trade + "\",\"auth_code\":\"134500002081\",\"total_fee\":6000,\"out_bill_no\":\"" + Rows.billno("2081") + "\"}";
        try {
            // The stub has not marked this trade paid, so the gateway answers unpaid and the
            // service returns 1.
            Map<String, Object> unpaid = mobilePayService.mobilePay(biz, 2, "wx.payMicropay");

            assertEquals("1", unpaid.get("code"), String.valueOf(unpaid));
            JSONObject sent = lastRequest("18081", "/mobilepay/payMicropay");
            assertEquals(2, sent.getIntValue("payType"));
            // bizContent is forwarded as a JSON string, which is parsed again to compare the trade
            // number.
            assertEquals(trade, JSONObject.parseObject(sent.getString("bizContent")).getString("out_trade_no"));
            // 用户支付中：按请求暂存预支付信息
            Map<String, Object> prepay = jdbc.queryForMap("SELECT * FROM prepayinfo WHERE bizOrderNo = ?", trade);
            assertEquals("2081", prepay.get("billid"));
            assertEquals(60.0, prepay.get("amount"));

            // Marks the trade paid in the stub, so the same request now succeeds.
            stubPost("paid", Collections.singletonMap("id", trade));
            Map<String, Object> paid = mobilePayService.mobilePay(biz, 2, "wx.payMicropay");

            assertEquals("0", paid.get("code"), String.valueOf(paid));
            // 网关的交易记录原样保存（金额单位为分）
            assertEquals(6000.0, jdbc.queryForObject("SELECT amount FROM paymentrecords WHERE paybillno = ?", Double.class, trade));
            // Each of the two calls stored its own pre-pay row for the trade.
            assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM prepayinfo WHERE bizOrderNo = ?", Integer.class, trade));
        } finally {
            rows.noMobilePayment();
        }
    }

    @Test
    void prepayThroughThePaymentCentre() throws Exception {
        Rows rows = new Rows(jdbc).staff().table(2082, "T2082").mobilePayment(true);
        // Clears rows left for this bill, so the zero count after the unpaid call holds.
        jdbc.update("DELETE FROM prepayinfo WHERE billid = '2082'");
        rows.bill("2082", 2082, "T2082", 2).line("2082", 2082, "D2082", 1, 30);
        String trade = "pc2082-" + System.currentTimeMillis();
        try {
            // The request amount 3000 in cents matches the 30.00 bill.
            Map<String, Object> unpaid = payCenterService.payCenterPrePay(prepayReq(trade, 10));

            assertEquals("1", unpaid.get("code"), String.valueOf(unpaid));
            JSONObject sent = lastRequest("18095", "/prepay");
            // appId and baId must carry the values Rows configured for the payment centre.
            assertEquals("app2001", sent.getString("appId"));
            assertEquals("wx2001", sent.getString("baId"));
            assertEquals(Rows.billno("2082"), sent.getString("posOrderNo"));
            // Unlike the micropay path, an unpaid prepay stores nothing.
            assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM prepayinfo WHERE billid = '2082'", Integer.class));

            stubPost("paid", Collections.singletonMap("id", trade));
            Map<String, Object> paid = payCenterService.payCenterPrePay(prepayReq(trade, 10));

            assertEquals("0", paid.get("code"), String.valueOf(paid));
            JSONObject bizData = JSONObject.parseObject(String.valueOf(paid.get("bizData")));
            // The stored row is found by the order number the centre returned in bizData, and must
            // carry its finalOrderNo.
            Map<String, Object> prepay = jdbc.queryForMap("SELECT * FROM prepayinfo WHERE bizOrderNo = ?", bizData.getString("bizOrderNo"));
            assertEquals(bizData.getString("finalOrderNo"), prepay.get("finalOrderNo"));
            assertEquals("2082", prepay.get("billid"));
            assertEquals(30.0, prepay.get("amount"));
            // 支付宝未走支付中心通道
            assertEquals("1", payCenterService.payCenterPrePay(prepayReq(trade + "a", 1)).get("code"));
        } finally {
            rows.noMobilePayment();
        }
    }

    /**
     * The same auth code and amount serve every scene; only scene and trade number vary.
     */
    private static Map<String, Object> prepayReq(String trade, int scene) {
        Map<String, Object> req = new HashMap<>();
        req.put("scene", scene);
        req.put("bizOrderNo", trade);
        req.put("authCode", "134500002082");
        req.put("amount", 3000);
        req.put("out_bill_no", Rows.billno("2082"));
        return req;
    }

    /**
     * Same lookup as in InvoiceJobTest: the body of the last request the stub logged for the port
     * and path. An empty log makes the index -1 and throws.
     */
    private static JSONObject lastRequest(String port, String path) throws Exception {
        JSONArray requests = (JSONArray) stubGet("requests?port=" + port + "&path=" + path);
        return JSONObject.parseObject(requests.getJSONObject(requests.size() - 1).getString("body"));
    }
}
