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
 * and the redemption undone.
 */
class GroupBuyJobTest extends OnlineJobTest {

    @Autowired
    private GroupByService groupByService;
    @Autowired
    private CacheService cacheService;

    @Test
    void redeemACoupon() throws Exception {
        data.meituanStore();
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
        assertEquals(100.0, jdbc.queryForObject("SELECT amount FROM prepayinfo WHERE billid = ? AND bizOrderNo = ?", Double.class, billid, code), 0.001);

        biz.put("count", 1);
        biz.put("out_bill_no", billno);
        biz.put("ename", OnlineData.CASHIER);
        biz.put("deal_price", 79.0);
        res = groupByService.groupBy(biz.toJSONString(), 0, "mt.consume");
        assertEquals("0", res.get("code"), String.valueOf(res));
        assertEquals("used", status(code));
        assertEquals(7900.0, jdbc.queryForObject("SELECT amount FROM paymentrecords WHERE paybillno = ? LIMIT 1", Double.class, code), 0.001);

        biz.put("type", 1);
        res = groupByService.groupBy(biz.toJSONString(), 0, "mt.cancel");
        assertEquals("0", res.get("code"), String.valueOf(res));
        assertEquals("unused", status(code));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM prepayinfo WHERE bizOrderNo = ?", Integer.class, code));

        // 美团不认识的券
        biz.put("couponcode", "C3X" + n);
        assertEquals(1002, groupByService.groupBy(biz.toJSONString(), 0, "mt.prepare").get("code"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM prepayinfo WHERE bizOrderNo = ?", Integer.class, "C3X" + n));
    }

    private String status(String code) throws IOException {
        return ((JSONObject) stubGet("state/meituan")).getJSONObject("codes").getJSONObject(code).getString("status");
    }
}
