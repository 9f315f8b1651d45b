/*
 * Drives groupByService.groupBy with a JSON string, a channel flag (0 for coupons, 1 for quick-pay
 * orders) and a method name, against a group-buy stub seeded by stubPost and read through
 * stubGet("state/meituan"). For a coupon, prepare writes a prepayinfo row, consume marks the code
 * used and writes a payment record, and cancel reverses both; an unknown code is refused. A
 * quick-pay order is confirmed and refunded, and confirming it again is refused. Each test reuses
 * one biz object and adds keys between calls, so later calls also carry every earlier key.
 */
package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.norsavan.service.CacheService;
import com.norsavan.service.GroupByService;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Meituan group-buy coupons at the cashier: a coupon is checked against an open bill, redeemed
 * and the redemption undone; a quick-pay order is confirmed and refunded.
 */
class GroupBuyJobTest extends OnlineJobTest {

    @Autowired
    private GroupByService groupByService;
    @Autowired
    private CacheService cacheService;

    @Test
    void redeemACoupon() throws Exception {
        data.meituanStore();
        // Clears the cache after the store set-up so the calls that follow see the new settings.
        cacheService.clearCache(false);
        String code = "C3" + n;
        JSONObject coupon = new JSONObject();
        coupon.put("couponCode", code);
        coupon.put("dealId", 3001);
        coupon.put("dealTitle", "双人餐");
        coupon.put("dealValue", 100.0);
        coupon.put("dealPrice", 79.0);
        stubPost("seed/meituan.coupons", coupon);
        String billid = openAndOrder("T304", OnlineData.line(OnlineData.DISH2, 4, 30.0));
        String billno = jdbc.queryForObject("SELECT billno FROM billlist WHERE billid = ?", String.class, billid);

        JSONObject biz = new JSONObject();
        biz.put("couponcode", code);
        biz.put("billno", billno);
        Map<String, Object> res = groupByService.groupBy(biz.toJSONString(), 0, "mt.prepare");
        assertEquals("0", res.get("code"), String.valueOf(res));
        // The prepayinfo row holds the coupon's dealValue, 100.0, not its dealPrice of 79.0.
        assertEquals(100.0, jdbc.queryForObject("SELECT amount FROM prepayinfo WHERE billid = ? AND bizOrderNo = ?", Double.class, billid, code), 0.001);

        biz.put("count", 1);
        biz.put("out_bill_no", billno);
        biz.put("ename", OnlineData.CASHIER);
        biz.put("deal_price", 79.0);
        res = groupByService.groupBy(biz.toJSONString(), 0, "mt.consume");
        assertEquals("0", res.get("code"), String.valueOf(res));
        assertEquals("used", status(code));
        // The payment record holds the deal price in hundredths: 79.0 is stored as 7900.0. LIMIT 1
        // reads the first matching row.
        assertEquals(7900.0, jdbc.queryForObject("SELECT amount FROM paymentrecords WHERE paybillno = ? LIMIT 1", Double.class, code), 0.001);

        // type 1 is added for the cancel. biz still holds count, out_bill_no, ename and deal_price
        // from the consume.
        biz.put("type", 1);
        res = groupByService.groupBy(biz.toJSONString(), 0, "mt.cancel");
        assertEquals("0", res.get("code"), String.valueOf(res));
        assertEquals("unused", status(code));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM prepayinfo WHERE bizOrderNo = ?", Integer.class, code));

        // 美团不认识的券
        biz.put("couponcode", "C3X" + n);
        // The refusal code comes back as the integer 1002, not a string, and no prepayinfo row is
        // left for the code.
        assertEquals(1002, groupByService.groupBy(biz.toJSONString(), 0, "mt.prepare").get("code"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM prepayinfo WHERE bizOrderNo = ?", Integer.class, "C3X" + n));
    }

    /** A Meituan quick-pay (闪惠) order is confirmed against a bill and refunded; each answer saves its payment record. */
    @Test
    void confirmAndRefundAQuickPayOrder() throws Exception {
        data.meituanStore();
        cacheService.clearCache(false);
        String orderId = "i16SH" + n;
        String serialNo = "i16SN" + n;
        JSONObject order = new JSONObject();
        order.put("orderId", orderId);
        order.put("serialNo", serialNo);
        order.put("amount", 88.0);
        stubPost("seed/meituan.shanhui", order);

        JSONObject biz = new JSONObject();
        biz.put("orderId", orderId);
        biz.put("eOrderId", "i16B" + n);
        biz.put("out_bill_no", "i16B" + n);
        biz.put("deal_price", 88.0);
        Map<String, Object> res = groupByService.groupBy(biz.toJSONString(), 1, "sh.orderConfirm");
        assertEquals("0", res.get("code"), String.valueOf(res));
        // Same hundredths rule as for coupons: the 88.0 deal price is stored as 8800.0, keyed by
        // orderId.
        assertEquals(8800.0, jdbc.queryForObject("SELECT amount FROM paymentrecords WHERE paybillno = ?", Double.class, orderId), 0.001);

        // The refund's record is keyed by serialNo, so it is a separate row from the confirm's row
        // under orderId.
        biz.put("serialNo", serialNo);
        res = groupByService.groupBy(biz.toJSONString(), 1, "sh.orderRefund");
        assertEquals("0", res.get("code"), String.valueOf(res));
        assertEquals(8800.0, jdbc.queryForObject("SELECT amount FROM paymentrecords WHERE paybillno = ?", Double.class, serialNo), 0.001);

        // 已退款的订单不能再确认，也不记流水
        assertEquals(2003, groupByService.groupBy(biz.toJSONString(), 1, "sh.orderConfirm").get("code"));
        // The count under orderId stays 1, so the refused confirm wrote no second record.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM paymentrecords WHERE paybillno = ?", Integer.class, orderId));
    }

    private String status(String code) throws IOException {
        // Reads codes.<code>.status from the stub state. A code the stub never saw throws a
        // NullPointerException here.
        return ((JSONObject) stubGet("state/meituan")).getJSONObject("codes").getJSONObject(code).getString("status");
    }
}
