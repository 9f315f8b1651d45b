/*
 * Checks that cancelling a verified voucher removes the pre-pay it created. The CRM consume
 * service prepares the voucher from the stub platform, which writes one prepayinfo row keyed by
 * the verify token; it then verifies the voucher, and the cancel deletes the rows for that token.
 * The setup points the CRM settings at the stub and clears the cache so the services read the new
 * settings, and the teardown switches the feature off again.
 */
package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.norsavan.service.CacheService;
import com.norsavan.service.VipConsumeService;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A TikTok voucher taken as pre-pay through the CRM (prepare), verified, then cancelled: the
 * pre-pay rows of its verify token go.
 */
class TikTokPrePayJobTest extends OnlineJobTest {

    @Autowired
    private VipConsumeService vipConsumeService;
    @Autowired
    private CacheService cacheService;

    @BeforeEach
    void tiktok() {
        data.memberSystem();
        jdbc.update("UPDATE crmsystem SET isopentiktok = 1, tiktokurl = 'http://127.0.0.1:18091/', tiktokappid = 'i13', tiktokappsecret = 'i13'");
        cacheService.clearCache(false);
    }

    @AfterEach
    void noTiktok() {
        jdbc.update("UPDATE crmsystem SET isopentiktok = 0");
        cacheService.clearCache(false);
    }

    /**
     * Builds the request body from alternating key and value arguments, so the count must be even;
     * the test fails unless the service answers code 0.
     */
    private Map<String, Object> crm(String method, Object... kv) {
        JSONObject biz = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            biz.put((String) kv[i], kv[i + 1]);
        }
        Map<String, Object> res = vipConsumeService.vipConsume(biz.toJSONString(), method);
        assertEquals("0", res.get("code"), String.valueOf(res));
        return res;
    }

    @Test
    void aCancelledVoucherLeavesNoPrePay() throws IOException {
        JSONObject voucher = new JSONObject();
        voucher.put("encrypted_code", "E13" + n);
        voucher.put("code", "C13" + n);
        voucher.put("certificate_id", "X13" + n);
        voucher.put("sku", new JSONObject().fluentPut("market_price", 2990));
        stubPost("seed/crm.tiktok", voucher);

        Map<?, ?> prepared = (Map<?, ?>) ((Map<?, ?>) crm("tiktokFulfilmentPrepare", "code", "C13" + n).get("list")).get("res");
        String token = prepared.get("verify_token").toString();
        String prepays = "SELECT COUNT(*) FROM prepayinfo WHERE ext1 = ?";
        assertEquals(1, jdbc.queryForObject(prepays, Integer.class, token));
        // The market price is in hundredths: 2990 becomes an amount of 29.90, stored with the
        // encrypted code as order number.
        assertEquals(29.9, jdbc.queryForObject("SELECT amount FROM prepayinfo WHERE bizOrderNo = ?", Double.class, "E13" + n), 0.001);
        crm("tiktokFulfilmentVerify", "verify_token", token);

        crm("tiktokFulfilmentCancel", "verify_id", token, "certificate_id", "X13" + n);
        assertEquals(0, jdbc.queryForObject(prepays, Integer.class, token));
    }
}
