/*
 * Checks that member slips print their amounts with two decimals. It calls the member, recharge
 * and print services, then reads back the tasks queued on the cashier's printer for each bill
 * type. The slips helper joins each task's fields into one line and collapses runs of spaces, so
 * expected strings ignore padding. Each test starts a shift and registers the printer of its bill
 * type. Its member number is made unique by the nano clock. The CRM recharge test also seeds the
 * stub CRM and follows a recharge through its cancellation and the report.
 */
package com.norsavan.member;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.MemberMoneyForPrint;
import com.norsavan.bean.PrintMemberShipLevelChgBean;
import com.norsavan.bean.ReportMemberCityPaymentBean;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.CityPaymentDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.impl.PrintCashierTaskServiceImpl;
import com.norsavan.model.Billlist;
import com.norsavan.model.CityPayment;
import com.norsavan.model.Table;
import com.norsavan.online.OnlineData;
import com.norsavan.service.CacheService;
import com.norsavan.impl.CityPaymentServiceImpl;
import com.norsavan.service.MemberConfirmPrintService;
import com.norsavan.service.MembergradeService;
import com.norsavan.service.PrintService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The member slips print their amounts with two decimals: the grade change, a recharge kept with
 * the CRM and its cancellation, the cashier's recharge slips, the recharge report and the member
 * confirmation of a checkout.
 */
class MemberSlipAmountsJobTest extends JobTest {

    @Autowired
    private MembergradeService membergradeService;
    @Autowired
    private CityPaymentServiceImpl cityPaymentService;
    @Autowired
    private PrintService printService;
    @Autowired
    private PrintCashierTaskServiceImpl printCashierTaskService;
    @Autowired
    private MemberConfirmPrintService memberConfirmPrintService;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private CityPaymentDao cityPaymentDao;

    private AddedTypesData data;
    /**
     * Unique per test instance, so rows from earlier runs never match this member.
     */
    private final String cno = "M12" + System.nanoTime();

    @BeforeEach
    void data() {
        // A fresh shift and data set for each test.
        data = new AddedTypesData(jdbc).shift();
    }

    /** The text of the slips queued on the cashier's printer for a bill type: member block, amounts and balances. */
    private String slips(String pibguid) {
        // One line per task: postage name, other consume, preferential and the dish data,
        // separated by |.
        StringBuilder s = new StringBuilder();
        for (Map<String, Object> t : data.tasks(pibguid)) {
            JSONObject h = JSON.parseObject((String) t.get("headdata"));
            s.append(h.getString("postagename")).append('|').append(h.getString("otherconsume")).append('|')
                    .append(h.getString("preferential")).append('|').append(t.get("dishesdata")).append('\n');
        }
        // Runs of spaces become one, so "a   30.50" compares as "a 30.50" whatever the column
        // padding.
        return s.toString().replaceAll(" +", " ");
    }

    @Test
    void gradeChangeSlip() throws Exception {
        data.printer("18");
        PrintMemberShipLevelChgBean chg = new PrintMemberShipLevelChgBean();
        chg.setChguserno(AddedTypesData.CASHIER);
        chg.setMemberno(cno);
        chg.setMembername("会员12");
        chg.setMbgnamenew("金卡");
        chg.setChgamount(30.5);
        chg.setCoinop(12.5);
        chg.setComputerip(AddedTypesData.IP);
        chg.setChgtype(1);
        // Both services print the same grade change, so the expected text appears twice.
        membergradeService.printMemberShipLevelChg(chg);
        printService.printMemberShipLevelChg(chg);
        // 30.5 and 12.5 print as 30.50 and 12.50, and the balance, never set, prints as 0.00.
        assertEquals("会员卡升级单|收款金额 30.50|积分余额 12.50\r\n预存余额 0.00|\n".repeat(2), slips("18"));
    }

    @Test
    void rechargeWithTheCrmAndItsSlip() throws Exception {
        // Switches the store to the online member system, so the recharge goes through the CRM
        // stub.
        new OnlineData(jdbc).memberSystem();
        data.printer("18");
        JSONObject m = new JSONObject();
        m.put("cno", cno);
        m.put("name", "会员12");
        m.put("balance", 10000);
        // The stub CRM holds the member and the charge that the biz_id refers to, and the request
        // below uses the same biz_id.
        stubPost("seed/crm.members", m);
        JSONObject ch = new JSONObject();
        ch.put("biz_id", "B" + cno);
        ch.put("cno", cno);
        ch.put("money", 5000);
        stubPost("seed/crm.charges", ch);
        Map<String, Object> req = new HashMap<>();
        req.put("biz_id", "B" + cno);
        req.put("type", 1);
        req.put("is_diy", 0);
        req.put("gatewayUrl", PathUtil.getGatewayUrl());
        req.put("payuserid", AddedTypesData.CASHIER);
        req.put("pmid", AddedTypesData.CASH);
        req.put("memberno", cno);
        req.put("amount", 50.0);
        req.put("payamount", 60.5);
        req.put("freemoney", 10.5);
        req.put("freecoin", 5);
        req.put("storeop", 100);
        req.put("coinop", 7.25);
        req.put("serialno", "S" + cno);
        req.put("pmname", "现金12");
        // type 1 commits the recharge, and its citypayment row is then found by the serial number.
        assertEquals("0", membergradeService.chargeCommitOrCancle(req).get("code"));
        Integer paymentid = jdbc.queryForObject("SELECT paymentid FROM citypayment WHERE serialno = ?", Integer.class, "S" + cno);

        Map<String, Object> print = new HashMap<>();
        print.put("businessno", paymentid);
        print.put("epno", AddedTypesData.CASHIER);
        print.put("computerip", AddedTypesData.IP);
        assertEquals("0", cityPaymentService.printCityPayment(print).get("code"));
        // Balances include the recharge: 100 + 60.50 = 160.50 stored and 7.25 + 5 = 12.25 points,
        // while 50 paid plus 10.50 reward makes 60.50.
        assertEquals("会员卡充值单|实收金额 50.00\r\n支付方式 现金12\r\n奖励金额 10.50\r\n充值金额 60.50\r\n赠送积分 5.00"
                + "|积分余额 12.25\r\n预存余额 160.50|\n", slips("18"));
        // 未知的业务类型
        req.put("type", 3);
        // Type 3 is refused with code 1.
        assertEquals("1", membergradeService.chargeCommitOrCancle(req).get("code"));

        // 撤销充值与撤销单
        Map<String, Object> cancel = new HashMap<>();
        cancel.put("biz_id", "B" + cno);
        cancel.put("type", 2);
        cancel.put("businessno", paymentid);
        cancel.put("payuserid", AddedTypesData.CASHIER);
        cancel.put("payshift", 1);
        cancel.put("cashier_id", AddedTypesData.CASHIER_ID);
        cancel.put("serialno", "S" + cno);
        cancel.put("gatewayUrl", PathUtil.getGatewayUrl());
        // type 2 cancels the recharge and writes a reversal row with a negative amount, which the
        // next query picks out.
        assertEquals("0", membergradeService.chargeCommitOrCancle(cancel).get("code"));
        CityPayment reversal = cityPaymentDao.getCitypayment1ByPaymentid(String.valueOf(jdbc.queryForObject(
                "SELECT paymentid FROM citypayment WHERE serialno = ? AND amount < 0", Integer.class, "S" + cno)));
        // The cashier and terminal of the print are set on the loaded row.
        reversal.setPayuserid(AddedTypesData.CASHIER);
        reversal.setComputerip(AddedTypesData.IP);
        assertEquals("0", cityPaymentService.printCityPaymentCancel(reversal).get("code"));
        // Cancelled amounts print negative with two decimals.
        assertTrue(slips("18").contains("充值撤销单|撤销实收金额 -50.00\r\n撤销奖励金额 -10.50"), slips("18"));

        // 充值报表：金额带小数，打印出报表
        data.printer("33");
        Map<String, Object> report = new HashMap<>();
        report.put("queryScope", 1);
        report.put("rechargetype", "1");
        report.put("computerip", AddedTypesData.IP);
        List<ReportMemberCityPaymentBean> list = (List<ReportMemberCityPaymentBean>) membergradeService.reportMemberCityPayment(report).get("list");
        ReportMemberCityPaymentBean mine = list.stream().filter(r -> cno.equals(r.getMemberno())).findFirst().get();
        // The report's total is the paid 50 plus the 10.50 reward.
        assertEquals(60.5, mine.getTotalamount(), 0.001);
        assertEquals(10.5, mine.getFreemoney(), 0.001);
        assertEquals("0", membergradeService.printReportMemberCityPayment(report).get("code"));
        // The printed report splits the 60.50 into 50.00 paid and 10.50 reward.
        assertTrue(slips("33").contains("充值金额:60.50(实收50.00奖励10.50)"), slips("33"));
    }

    @Test
    void cashierRechargeSlips() throws Exception {
        data.printer("18");
        CityPayment cp = new CityPayment();
        cp.setPayuserid(AddedTypesData.CASHIER);
        cp.setEpno(AddedTypesData.CASHIER);
        cp.setMemberno(cno);
        cp.setPmid(AddedTypesData.CASH);
        cp.setAmount(100.0);
        cp.setPayamount(120.0);
        cp.setFreemoney(20.0);
        cp.setFreecoin(5.0);
        cp.setCoinop(15.5);
        cp.setStoreop(320.25);
        cp.setComputerip(AddedTypesData.IP);
        // The Cs call queues the cancel slip and the other call the recharge slip, so the expected
        // text has the cancel slip first.
        printCashierTaskService.setPrinterinfoCs(cp, cacheService.getOrganizations());
        printCashierTaskService.setPrinterinfo(cp, cacheService.getOrganizations());
        // Unlike the CRM path, the balances print exactly as set on the payment, 15.50 and 320.25,
        // with no recharge added.
        assertEquals("充值撤销单|撤销实收金额 100.00\r\n撤销奖励金额 20.00\r\n撤销充值金额 120.00\r\n撤销赠送积分 5.00|积分余额 15.50\r\n预存余额 320.25|\n"
                + "会员卡充值单|实收金额 100.00\r\n支付方式 现金12\r\n奖励金额 20.00\r\n充值金额 120.00\r\n赠送积分 5.00|积分余额 15.50\r\n预存余额 320.25|\n",
                slips("18"));
    }

    @Test
    void memberConfirmationOfACheckout() {
        data.printer("17");
        MemberMoneyForPrint member = new MemberMoneyForPrint();
        member.setMemberno(cno);
        member.setMembername("会员12");
        member.setMembergrade("金卡");
        member.setStoreConsume(45.5);
        member.setStoreOp(54.5);
        CheckOutReq req = new CheckOutReq();
        req.setComputerip(AddedTypesData.IP);
        req.setMemberlist(Arrays.asList(member));
        Billlist bill = new Billlist();
        bill.setBillno("T12-B1");
        bill.setMember(2);
        Table table = tableDao.get(data.table("T1201"));
        // Queues the member confirmation on bill type 17 for the given table and cashier.
        memberConfirmPrintService.memberConfirmPrint(req, bill, table, userinfoDao.getByEpno(AddedTypesData.CASHIER));
        String slip = data.tasks("17").toString().replaceAll(" +", " ");
        // 45.5 consumed and 54.5 left print as 45.50 and 54.50.
        assertTrue(slip.contains("本次消费预存 45.50") && slip.contains("预存余额 54.50"), slip);
    }
}
