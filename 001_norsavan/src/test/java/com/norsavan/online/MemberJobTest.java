/*
 * Checks member operations against a CRM stub seeded through stubPost and read back through
 * stubGet("state/crm"). Before each test, member() sets up member and shift data and seeds one
 * member, numbered with n appended, with a balance of 10000. The tests cover CRM look-ups, a card
 * recharge saved only in the store's citypayment table, a recharge committed with the CRM and then
 * cancelled, and a grade change with its refused inputs. balance() reads the stub's current
 * balance for that member, so the tests can check what each call changed on the CRM side.
 */
package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.MemberShipLevelChgBean;
import com.norsavan.common.PathUtil;
import com.norsavan.model.CityPayment;
import com.norsavan.service.CityPaymentService;
import com.norsavan.service.MembergradeService;
import com.norsavan.service.VipConsumeService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Members of the CRM: look-ups through the CRM client, a card recharge kept in the store, a
 * recharge committed with the CRM and cancelled, a member's grade change.
 */
class MemberJobTest extends OnlineJobTest {

    @Autowired
    private VipConsumeService vipConsumeService;
    @Autowired
    private CityPaymentService cityPaymentService;
    @Autowired
    private MembergradeService membergradeService;

    /**
     * Set fresh in member() before each test.
     */
    private String cno;

    @BeforeEach
    void member() throws IOException {
        data.memberSystem();
        data.cashierShift();
        cno = "M3" + n;
        JSONObject m = new JSONObject();
        m.put("cno", cno);
        m.put("name", "会员三");
        m.put("balance", 10000);
        stubPost("seed/crm.members", m);
    }

    private int balance() throws IOException {
        // Reads members.<cno>.balance from the stub state as an int.
        return ((JSONObject) stubGet("state/crm")).getJSONObject("members").getJSONObject(cno).getIntValue("balance");
    }

    @Test
    void askTheCrm() {
        JSONObject biz = new JSONObject();
        biz.put("cno", cno);
        Map<String, Object> res = vipConsumeService.vipConsume(biz.toJSONString(), "userAccount");
        assertEquals("0", res.get("code"), String.valueOf(res));
        Map<String, Object> list = (Map<String, Object>) res.get("list");
        // The balance sits at list.res[0].balance in the result.
        assertEquals(10000, ((JSONObject) ((java.util.List<?>) list.get("res")).get(0)).getIntValue("balance"));

        // 未开通的会员卡、门店未开抖音券
        biz.put("cno", "M3X" + n);
        list = (Map<String, Object>) vipConsumeService.vipConsume(biz.toJSONString(), "userAccount").get("list");
        // errcode is read through Number, so any numeric type passes. The refusal is 1001 for a
        // member the CRM does not hold.
        assertEquals(1001, ((Number) list.get("errcode")).intValue());
        res = vipConsumeService.vipConsume("{}", "tiktokFulfilmentPrepare");
        // An empty request to this method returns code "1" with a message saying the store has not
        // switched the feature on.
        assertEquals("1", res.get("code"));
        assertTrue(res.get("msg").toString().contains("门店未开启抖音券功能"));
    }

    @Test
    void rechargeACardAtTheStore() {
        CityPayment cp = new CityPayment();
        cp.setPayuserid(OnlineData.CASHIER);
        cp.setPmid(OnlineData.CASH);
        cp.setMemberno(cno);
        cp.setAmount(100.0);
        cp.setPayamount(100.0);
        cp.setFreemoney(0.0);
        cp.setFreecoin(0.0);
        cp.setInvoiceflag(0);
        cp.setSerialno("S" + n);
        Map<String, Object> res = cityPaymentService.saveCityPayment(cp);
        assertEquals("0", res.get("code"));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM citypayment WHERE serialno = ?", "S" + n);
        // payuserid is saved as the cashier's id in text form, not the cashier number passed in.
        // stid and billshiftid come from the store and from the cashier's open shift.
        assertEquals(String.valueOf(OnlineData.CASHIER_ID), row.get("payuserid"));
        assertEquals(3001, row.get("stid"));
        assertEquals(jdbc.queryForObject("SELECT billshiftid FROM billshift WHERE useepid = ?", Integer.class, OnlineData.CASHIER_ID), row.get("billshiftid"));
        // Only the first ten characters of paydate, the date part, are compared with getDate(2).
        assertEquals(carryOverDateService.getDate(2), row.get("paydate").toString().substring(0, 10));
    }

    @Test
    void commitARechargeWithTheCrmThenCancelIt() throws Exception {
        JSONObject ch = new JSONObject();
        ch.put("biz_id", "B" + n);
        ch.put("cno", cno);
        ch.put("money", 5000);
        stubPost("seed/crm.charges", ch);
        Map<String, Object> req = new HashMap<>();
        req.put("biz_id", "B" + n);
        req.put("type", 1);
        req.put("is_diy", 0);
        req.put("gatewayUrl", PathUtil.getGatewayUrl());
        req.put("payuserid", OnlineData.CASHIER);
        req.put("pmid", OnlineData.CASH);
        req.put("memberno", cno);
        req.put("amount", 50.0);
        req.put("payamount", 50.0);
        req.put("freemoney", 0);
        req.put("freecoin", 0);
        req.put("freecashmoney", 0);
        req.put("serialno", "B" + n);
        // The stub charge holds 5000 against a store amount of 50.0, the CRM side counting in
        // hundredths. Committing raises the balance from 10000 to 15000.
        Map<String, Object> res = membergradeService.chargeCommitOrCancle(req);
        assertEquals("0", res.get("code"), String.valueOf(res));
        assertEquals(15000, balance());
        // The citypayment row's paymentid is passed as businessno in the cancel below.
        int paymentid = jdbc.queryForObject("SELECT paymentid FROM citypayment WHERE serialno = ?", Integer.class, "B" + n);

        Map<String, Object> cancel = new HashMap<>();
        cancel.put("biz_id", "B" + n);
        cancel.put("type", 2);
        cancel.put("businessno", paymentid);
        cancel.put("payuserid", OnlineData.CASHIER);
        cancel.put("payshift", 1);
        cancel.put("cashier_id", OnlineData.CASHIER_ID);
        cancel.put("serialno", "B" + n);
        cancel.put("gatewayUrl", PathUtil.getGatewayUrl());
        res = membergradeService.chargeCommitOrCancle(cancel);
        assertEquals("0", res.get("code"), String.valueOf(res));
        // After the cancel, the balance is back at 10000 and the amounts under this serial number
        // sum to 0.0.
        assertEquals(10000, balance());
        assertEquals(0.0, jdbc.queryForObject("SELECT SUM(amount) FROM citypayment WHERE serialno = ?", Double.class, "B" + n), 0.001);

        // CRM 没有的充值：失败，门店不留充值记录
        req.put("biz_id", "B3X" + n);
        req.put("serialno", "B3X" + n);
        res = membergradeService.chargeCommitOrCancle(req);
        assertEquals("1", res.get("code"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM citypayment WHERE serialno = ?", Integer.class, "B3X" + n));
    }

    @Test
    void changeAMembersGrade() {
        MemberShipLevelChgBean lv = new MemberShipLevelChgBean();
        lv.setChgtype(1);
        lv.setChgpmid(OnlineData.CASH);
        lv.setSalespersonno(OnlineData.WAITER);
        lv.setChguserno(OnlineData.CASHIER);
        lv.setChgamount(30.0);
        lv.setMemberno(cno);
        lv.setMbgnameold("普通");
        lv.setMbgnamenew("金卡");
        lv.setBuluflag(0);
        Map<String, Object> res = membergradeService.addMemberShipLevelChg(lv);
        assertEquals("0", res.get("code"), String.valueOf(res));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM membershiplevelchg WHERE memberno = ?", cno);
        // The salesperson number is stored as id 3002 and the manager as CASHIER_ID. businessday
        // matches getDate(2).
        assertEquals(3002, row.get("salespersonid"));
        assertEquals(OnlineData.CASHIER_ID, row.get("managerepid"));
        assertEquals(3001, row.get("stid"));
        assertEquals(carryOverDateService.getDate(2), row.get("businessday"));

        lv.setChgpmid(3999);
        // An unknown payment method and, after it, an unknown salesperson are each refused with a
        // message key. The count stays 1, so neither refusal wrote a row.
        assertTrue(membergradeService.addMemberShipLevelChg(lv).get("msg").toString().contains("Paymentmethoddoesnotexist"));
        lv.setChgpmid(OnlineData.CASH);
        lv.setSalespersonno("3X99");
        assertTrue(membergradeService.addMemberShipLevelChg(lv).get("msg").toString().contains("Storesalespersondoesnotexist"));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM membershiplevelchg WHERE memberno = ?", Integer.class, cno));
    }
}
