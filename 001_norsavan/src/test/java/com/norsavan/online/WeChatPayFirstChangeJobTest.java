package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.service.WdcgzhOrderService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A direct-mode WeChat pay-first order paid in cash (payment 3) on table 27001 "i27A1": its bill is
 * printed and reported to the platform.
 */
class WeChatPayFirstChangeJobTest extends JobTest {

    @Autowired
    private WdcgzhOrderService wdcgzhOrderService;

    @AfterEach
    void clean() {
        for (String billid : jdbc.queryForList("SELECT billid FROM bill WHERE outorderid LIKE 'i27%'", String.class)) {
            jdbc.update("DELETE FROM billpay WHERE billid = ?", billid);
            jdbc.update("DELETE FROM billdetailed WHERE billid = ?", billid);
            jdbc.update("DELETE FROM billrecove WHERE billid = ?", billid);
            jdbc.update("DELETE FROM bill WHERE billid = ?", billid);
        }
        new AddedTypesData(jdbc).table(27001, "i27A1");
        jdbc.update("DELETE FROM `table` WHERE tableid = 27001");
    }

    /** TO43: the platform's order of one dish 1 (20.00) paid with payment 3 is reported checked out. */
    @Test
    void cashPaidPayFirstOrderIsReportedToThePlatform() throws Exception {
        new AddedTypesData(jdbc).shift().onlineUser().table(27001, "i27A1");
        jdbc.update("INSERT IGNORE INTO payment (pmid, pmno, pmname, pmtype, status, isnoshishouflag, isnoinvoiceflag, shishoupercent) "
                + "VALUES (3, '3', '现金', 1, 0, 1, 1, 100)");
        String out = "i27-" + System.nanoTime(), now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONObject line = new JSONObject().fluentPut("dishesid", AddedTypesData.DISH1).fluentPut("dishesno", "T12D1")
                .fluentPut("menuid", AddedTypesData.MENUID).fluentPut("dnid", AddedTypesData.DNID).fluentPut("rcid", AddedTypesData.RCID)
                .fluentPut("price", 20).fluentPut("pricea", 20).fluentPut("memberprice", 20).fluentPut("count", 1)
                .fluentPut("packageflag", 0).fluentPut("practiceid", 0).fluentPut("practiceamount", 0).fluentPut("freeflag", 0)
                .fluentPut("specialoffer", 0).fluentPut("deviceno", "").fluentPut("remark", "");
        JSONObject pay = new JSONObject().fluentPut("pmid", 3).fluentPut("amount", 20).fluentPut("storedpay", 0)
                .fluentPut("freepay", 0).fluentPut("storedsalepay", 0);
        stubPost("seed/wechat.orders", new JSONObject().fluentPut("outorderid", out).fluentPut("tainumber", "i27A1")
                .fluentPut("consume", 20).fluentPut("totalconsume", 20).fluentPut("dsid", 0).fluentPut("dstype", 0)
                .fluentPut("discountamount", 0).fluentPut("dandiscountamount", 0).fluentPut("vouchernoconsume", 0)
                .fluentPut("freeAmount", 0).fluentPut("specialoffer", 0).fluentPut("pricediff", 0).fluentPut("member", 1)
                .fluentPut("payuserid", -999).fluentPut("paytime", now).fluentPut("datetime", now)
                .fluentPut("billdetaileds", List.of(line)).fluentPut("billpays", List.of(pay)));
        wdcgzhOrderService.getBeforePaymentBill(new JSONObject().fluentPut("action", "pay.insert").fluentPut("outorderid", out)
                .fluentPut("openid", "o27").toJSONString());
        assertEquals("checked_out", ((JSONObject) stubGet("state/wechat_orders")).getJSONObject(out).getString("status"));
    }
}
