package com.norsavan.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.JobTest;
import com.norsavan.bean.BusinessIncomeReq;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.bean.PrintReportReq;
import com.norsavan.bean.Printerinfoforsearch;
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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Slips of the cashier's reports on a settled bill: the checkout receipt in the print task list,
 * the shift report of the open shift, the bill report and the business income of a day.
 */
class ReportSlipJobTest extends JobTest {

    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private BillshiftService billshiftService;
    @Autowired
    private PrintServiceImpl printService;
    @Autowired
    private ReportServiceImpl reportService;

    private SlipData data;

    @BeforeEach
    void shop() {
        data = new SlipData(jdbc);
    }

    @AfterEach
    void clean() {
        data.clean();
    }

    private static String text(Map<String, Object> task) {
        return String.valueOf(task.get("headdata")) + task.get("dishesdata");
    }

    /** A bill of two lines settled in cash, then the reports of its shift and day. */
    @Test
    void reportsOfASettledBill() throws Exception {
        data.cashier().printer("i15-C1", 80, "1", "4").printer("i15-C1", 80, "1", "5").printer("i15-C1", 80, "1", "32")
                .openBill("i15-3", SlipData.TABLE, "i15A1")
                .line("i15-3", 15031, SlipData.LONG, SlipData.LONG_NAME, 1, 36)
                .line("i15-3", 15032, SlipData.DISH, "i15 宫保鸡丁", 2, 28);
        CheckOutReq pay = new CheckOutReq();
        pay.setTableno("i15A1");
        pay.setEpno(SlipData.CASHIER);
        pay.setComputerip(SlipData.IP);
        pay.setAmount(92.0);
        PaymentListReq cash = new PaymentListReq();
        cash.setPmid(SlipData.CASH);
        cash.setPrice(100.0);
        cash.setChangeamount(8.0);
        cash.setStoredpay(9200);
        pay.setPaymentlist(new ArrayList<>(List.of(cash)));
        Map<String, Object> res = checkOutService.checkOut(pay);
        assertEquals("0", res.get("code"), String.valueOf(res));

        // 打印任务列表里的结账单
        PrintReportReq query = new PrintReportReq();
        query.setPdguid("i15-C1");
        query.setPibguid("4");
        List<?> receipts = (List<?>) reportService.getPrintinfos(query).get("list");
        assertEquals(1, receipts.size());
        Printerinfoforsearch receipt = (Printerinfoforsearch) receipts.get(0);
        assertEquals("i15A1", receipt.getHeaddata().getTableno());
        assertTrue(text(data.tasks("4").get(0)).contains("92.00"), text(data.tasks("4").get(0)));

        // 未交班的交班表
        Map<String, Object> shift = new HashMap<>();
        shift.put("epno", SlipData.CASHIER);
        shift.put("billshiftid", SlipData.SHIFT);
        shift.put("computerip", SlipData.IP);
        shift.put("ismang", 0);
        res = billshiftService.billShiftPrint(shift);
        assertEquals("0", res.get("code"), String.valueOf(res));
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
        assertTrue(list.contains(SlipData.billno("i15-3")) && list.contains("92.00"), list);
    }

    /** The business income report of a day without business prints with zero amounts. */
    @Test
    void incomeOfADayWithoutBusiness() {
        data.printer("i15-C1", 80, "1", "24");
        BusinessIncomeReq req = new BusinessIncomeReq();
        req.setSearchType(1);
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
