/*
 * Tests that settling a bill through the checkout service, and then calling the report services,
 * leaves print tasks for the cashier's slips; the tasks are read back from the printerinfo table
 * through SlipData.tasks. Each test first registers printers of this computer for the bill types
 * (pibguid) it checks, then drives the services, then looks for names and amounts in the text of
 * the first task of each type. settle() is the shared setup: an open bill of two lines, paid in
 * cash, with a deposit. The deposit slip comes from asynchronous handling of the checkout, so that
 * test polls for it.
 */
package com.norsavan.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.BusinessIncomeReq;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.bean.PrintReportReq;
import com.norsavan.bean.Printerinfoforsearch;
import com.norsavan.bean.TakeOutFoodBillPrintReq;
import com.norsavan.impl.BillPrintServiceImpl;
import com.norsavan.impl.PrintServiceImpl;
import com.norsavan.impl.ReportServiceImpl;
import com.norsavan.service.BillshiftService;
import com.norsavan.service.CheckOutService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Slips of the cashier's reports on a settled bill: the checkout receipt in the print task list,
 * the shift report of the open shift, the bill report and the business income of a day.
 */
class ReportSlipJobTest extends SlipTest {

    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private BillshiftService billshiftService;
    @Autowired
    private PrintServiceImpl printService;
    @Autowired
    private ReportServiceImpl reportService;
    @Autowired
    private BillPrintServiceImpl billPrintService;


    /** Settles a bill of two lines (one of a long name), 92.00 in cash, collecting a deposit of 50.00. */
    private void settle(String billid, int lineid) {
        // The bill's consume builds up to 1 × 36 + 2 × 28 = 92, which is the amount paid below;
        // line ids are lineid and lineid + 1, so callers must pass distinct ranges.
        data.openBill(billid, SlipData.TABLE, "i15A1")
                .line(billid, lineid, SlipData.LONG, SlipData.LONG_NAME, 1, 36)
                .line(billid, lineid + 1, SlipData.DISH, "i15 宫保鸡丁", 2, 28);
        CheckOutReq pay = new CheckOutReq();
        pay.setTableno("i15A1");
        pay.setEpno(SlipData.CASHIER);
        pay.setComputerip(SlipData.IP);
        // Must equal the bill's consume of 92.00 built in the lines above.
        pay.setAmount(92.0);
        PaymentListReq cash = new PaymentListReq();
        cash.setPmid(SlipData.CASH);
        // Cash handed over is 100.00 with 8.00 change, so 100 − 8 = 92 covers the bill exactly;
        // storedpay 9200 is that 92 multiplied by 100.
        cash.setPrice(100.0);
        cash.setChangeamount(8.0);
        cash.setStoredpay(9200);
        // The service receives a mutable ArrayList, not the unmodifiable result of List.of.
        pay.setPaymentlist(new ArrayList<>(List.of(cash)));
        // A deposit of 50.00 is collected; the deposit slip checked below must show it as "50.0".
        pay.setCollect_deposit(1);
        pay.setDeposit_amount(50.0);
        pay.setPmid(SlipData.CASH);
        Map<String, Object> res = checkOutService.checkOut(pay);
        // Code "0" means success; the whole result map is the failure message, so a failed
        // checkout shows the service's reply.
        assertEquals("0", res.get("code"), String.valueOf(res));
    }

    /** A settled bill: its receipt in the print task list, its deposit slip, the shift report of the open shift, the bill report. */
    @Test
    void reportsOfASettledBill() throws Exception {
        // One device carries four bill types: 4 receipt, 5 shift report, 32 bill report and 804
        // deposit, as the checks below use them; printer() inserts the device with INSERT IGNORE,
        // so repeated calls add only type-bill rows.
        data.cashier().printer("i15-C1", 80, "1", "4").printer("i15-C1", 80, "1", "5").printer("i15-C1", 80, "1", "32")
                .printer("i15-C1", 80, "1", "804");
        settle("i15-3", 15031);

        // 打印任务列表里的结账单
        PrintReportReq query = new PrintReportReq();
        query.setPdguid("i15-C1");
        // The query is narrowed to this device and bill type 4, where exactly one receipt is
        // expected.
        query.setPibguid("4");
        List<?> receipts = (List<?>) reportService.getPrintinfos(query).get("list");
        assertEquals(1, receipts.size());
        Printerinfoforsearch receipt = (Printerinfoforsearch) receipts.get(0);
        assertEquals("i15A1", receipt.getHeaddata().getTableno());
        assertTrue(text(data.tasks("4").get(0)).contains("92.00"), text(data.tasks("4").get(0)));

        // 押金单（结账事件的异步处理打出）
        for (int i = 0; i < 100 && data.tasks("804").isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The headdata column holds a JSON string, so it is parsed before fields are read.
        JSONObject deposit = JSON.parseObject((String) data.tasks("804").get(0).get("headdata"));
        assertEquals(SlipData.billno("i15-3"), deposit.getString("billno"));
        assertEquals("50.0", deposit.getString("targettablename"));
        assertEquals("i15 现金", deposit.getString("moneyepname"));

        // 未交班的交班表
        Map<String, Object> shift = new HashMap<>();
        // The shift report is asked for the cashier's open shift created by data.cashier().
        shift.put("epno", SlipData.CASHIER);
        shift.put("billshiftid", SlipData.SHIFT);
        shift.put("computerip", SlipData.IP);
        shift.put("ismang", 0);
        Map<String, Object> res = billshiftService.billShiftPrint(shift);
        assertEquals("0", res.get("code"), String.valueOf(res));
        // The shift report must name the cashier and include the 92.00 settled in that shift.
        String report = text(data.tasks("5").get(0));
        assertTrue(report.contains("i15 收银") && report.contains("92.00"), report);

        // 账单查询报表（POS 发来的请求）
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Map<String, Object> bills = new HashMap<>();
        bills.put("computerip", SlipData.IP);
        bills.put("type", 3);
        bills.put("committype", 1);
        bills.put("starttime", today);
        bills.put("endtime", today);
        bills.put("changnameflag", 0);
        bills.put("blids", new ArrayList<>());
        assertEquals("0", printService.printBillReport(bills).get("code"));
        String list = text(data.tasks("32").get(0));
        // The bill report must list the bill's number, built the same way as in openBill, together
        // with its total.
        assertTrue(list.contains(SlipData.billno("i15-3")) && list.contains("92.00"), list);
    }

    /** The delivery slip and the checkout receipt of a settled takeout order. */
    @Test
    void takeoutSlips() throws Exception {
        // Bill types 22 (delivery slip) and 23 (takeout checkout receipt) on one device.
        data.cashier().printer("i15-W1", 80, "1", "22").printer("i15-W1", 80, "1", "23");
        settle("i15-6", 15061);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Links a takeout order 'i15-O6' to the settled bill 'i15-6', with delivery fee 5 and day
        // index '8'; diningtime is now and createtime is ten minutes (600000 ms) earlier.
        jdbc.update("INSERT INTO takeoutfoodbill (tofbid, billid, billno, orderid, outorderid, source, deliverytype, totalprice, total, endprice,"
                + " deliverypay, dayIndex, ordertype, diningtime, createtime, paydate, ispaid, contact, mobile, address, comment, printlines, ognid)"
                + " VALUES ('i15-T6', 'i15-6', ?, 'i15-O6', 'i15-W6', 9, 1, 92, 92, 92, 5, '8', 1, ?, ?, DATE_FORMAT(NOW(), '%Y-%m-%d'), 1,"
                + " 'i15 顾客', '13800015000', 'i15 路1号', '', 0, 1)",
                SlipData.billno("i15-6"), f.format(new Date()), f.format(new Date(System.currentTimeMillis() - 600000)));
        TakeOutFoodBillPrintReq req = new TakeOutFoodBillPrintReq();
        req.setOrderid("i15-O6");
        req.setType(1);
        req.setComputerip(SlipData.IP);
        // Both slips are requested by the order id, not by the bill id.
        assertEquals("0", billPrintService.takeOutFoodBillDeliveryPrint(req).get("code"));
        assertEquals("0", billPrintService.takeOutFoodBillCheckOutPrint(req).get("code"));

        // Both slips list the two lines; 56.00 is the 2 × 28 line. Each must also show the source
        // label followed by the day index "#8".
        for (String pib : new String[]{"22", "23"}) {
            String slip = text(data.tasks(pib).get(0));
            assertTrue(slip.contains(SlipData.LONG_NAME) && slip.contains("i15 宫保鸡丁") && slip.contains("56.00"), slip);
            assertTrue(slip.contains("美团外卖 #8"), slip);
        }
        // 送餐单：菜品 92.00 加配送费 5.00；结账单：现金 92.00
        assertTrue(text(data.tasks("22").get(0)).contains("97.00"));
        // The receipt's cash line is matched with its exact padding, so any change to the slip
        // layout breaks this check.
        assertTrue(text(data.tasks("23").get(0)).contains("i15 现金:                      92.00"));
    }

    /** The business income report of a day without business prints with zero amounts. */
    @Test
    void incomeOfADayWithoutBusiness() {
        // Only a printer is registered for bill type 24; no cashier, shift or bill exists for the
        // day.
        data.printer("i15-C1", 80, "1", "24");
        BusinessIncomeReq req = new BusinessIncomeReq();
        req.setSearchType(1);
        // A single day in 2001, long before any test data, so every amount should print as zero.
        req.setBeginTime("2001-01-15");
        req.setEndTime("2001-01-15");
        req.setBlids(new ArrayList<>());
        req.setComputerip(SlipData.IP);
        Map<String, Object> res = printService.businessIncomePrint(req);
        assertEquals("0", res.get("code"), String.valueOf(res));
        String income = text(data.tasks("24").get(0));
        assertTrue(income.contains("2001-01-15") && income.contains("0.00"), income);
    }
}
