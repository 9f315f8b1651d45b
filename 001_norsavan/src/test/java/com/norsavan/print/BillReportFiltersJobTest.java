/*
 * Opens bills on tables in the 26000 range through the POS services, settles some of them, and
 * asks the report service for bill lists with different filters; it then prints the open-bill
 * list. report builds the request map, rows runs it, and slip reads the queued print text. The
 * teardown deletes every bill row of those tables, open and settled, along with payment 26001,
 * which one test adds.
 */
package com.norsavan.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.bean.BillReportBean;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.impl.PrintServiceImpl;
import com.norsavan.impl.ReportServiceImpl;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.OrderDishesService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The bill report keeps to its filters (table number, payment), prints the open bills' numbers and
 * names each bill's table. Tables 26001, 26002 and 26004 ("i26A1", "i26A2", "i26A4"), payment 26001.
 */
class BillReportFiltersJobTest extends JobTest {

    private static final int CARD = 26001;

    @Autowired
    private OpenTableService openTableService;
    @Autowired
    private OrderDishesService orderDishesService;
    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private ReportServiceImpl reportService;
    @Autowired
    private PrintServiceImpl printService;

    private AddedTypesData data;

    @BeforeEach
    void data() {
        data = new AddedTypesData(jdbc).shift();
    }

    @AfterEach
    void clean() {
        for (String t : new String[]{"billpay", "billdetailed", "billpaylist", "billdetailedlist"}) {
            // Child rows are found through both bill and billlist, because a bill may be open or
            // settled at teardown; they must be deleted before their parent rows.
            jdbc.update("DELETE FROM " + t + " WHERE billid IN (SELECT billid FROM bill WHERE tableid BETWEEN 26000 AND 26999"
                    + " UNION SELECT billid FROM billlist WHERE tableid BETWEEN 26000 AND 26999)");
        }
        jdbc.update("DELETE FROM bill WHERE tableid BETWEEN 26000 AND 26999");
        jdbc.update("DELETE FROM billlist WHERE tableid BETWEEN 26000 AND 26999");
        jdbc.update("DELETE FROM `table` WHERE tableid BETWEEN 26000 AND 26999");
        jdbc.update("DELETE FROM ognpayment WHERE pmid = ?", CARD);
        jdbc.update("DELETE FROM payment WHERE pmid = ?", CARD);
    }

    /** Opens a free table as the POS does and orders one dish 1 (20.00); the bill number. */
    private String open(int tableid, String tableno) {
        data.table(tableid, tableno);
        // The bill number returned here is what the report rows are matched by; the result of the
        // dish order is not asserted.
        Map<String, Object> res = openTableService.openTable(AddedTypesData.POS.openReq(tableno, 2));
        assertEquals("0", res.get("code"), String.valueOf(res));
        orderDishesService.orderDishes(AddedTypesData.POS.orderReq(tableno, AddedTypesData.POS.line(AddedTypesData.DISH1, 1, 20.0, false)));
        return (String) res.get("billno");
    }

    /** Settles the table's bill of 20.00 with one payment. */
    private void settle(String tableno, int pmid) {
        CheckOutReq req = new CheckOutReq();
        req.setTableno(tableno);
        req.setEpno(AddedTypesData.CASHIER);
        req.setComputerip(AddedTypesData.IP);
        req.setAmount(20.0);
        PaymentListReq pay = new PaymentListReq();
        pay.setPmid(pmid);
        pay.setPrice(20.0);
        // Stored pay is in hundredths: 20.00 is 2000.
        pay.setStoredpay(2000);
        req.setPaymentlist(new ArrayList<>(List.of(pay)));
        Map<String, Object> res = checkOutService.checkOut(req);
        assertEquals("0", res.get("code"), String.valueOf(res));
    }

    /** The POS's request of the bill report (type 0 open bills; 2 the business day's settled bills). */
    private static Map<String, Object> report(int type, int committype) {
        Map<String, Object> req = new HashMap<>();
        req.put("computerip", AddedTypesData.IP);
        req.put("type", type);
        req.put("committype", committype);
        // Every filter a test does not set goes as an empty string, and blids as an empty list, so
        // a caller adds only the key it tests, such as tableno or pmids.
        req.put("changnameflag", 0);
        req.put("blids", new ArrayList<>());
        for (String unused : new String[]{"billno", "memberno", "pmids", "source", "businesstype", "dnid", "dnname", "practiceid", "practicename", "dishesname"}) {
            req.put(unused, "");
        }
        return req;
    }

    private List<BillReportBean> rows(Map<String, Object> req) throws Exception {
        return (List<BillReportBean>) reportService.getBillReport(req).get("list");
    }

    /** The text of the first slip queued on the cashier's printer for a bill type. */
    private String slip(String pibguid) {
        Map<String, Object> task = data.tasks(pibguid).get(0);
        // Header and dish text are joined so one contains check covers both.
        return String.valueOf(task.get("headdata")) + task.get("dishesdata");
    }

    @Test
    void billReportKeepsToTheTableAndThePayment() throws Exception {
        String a1 = open(26001, "i26A1");
        String a2 = open(26002, "i26A2");
        Map<String, Object> req = report(0, 2);
        req.put("tableno", "i26A1");
        // Both tables hold open bills, but the table number filter leaves only the bill of i26A1.
        assertEquals(List.of(a1), rows(req).stream().map(BillReportBean::getBillno).collect(Collectors.toList()));

        // Payment 26001 is created and linked to organisation 1 so that checkout can use it.
        jdbc.update("INSERT INTO payment (pmid, pmno, pmname, pmtype, status, isnoshishouflag, isnoinvoiceflag, shishoupercent) "
                + "VALUES (?, 'i26', '卡26', 1, 0, 1, 1, 100)", CARD);
        jdbc.update("INSERT INTO ognpayment (ognid, pmid) VALUES (1, ?)", CARD);
        // One bill is paid in cash and the other with the new payment, so the payment filter over
        // the day's settled bills must return only the second.
        settle("i26A1", AddedTypesData.CASH);
        settle("i26A2", CARD);
        req = report(2, 1);
        req.put("pmids", String.valueOf(CARD));
        assertEquals(List.of(a2), rows(req).stream().map(BillReportBean::getBillno).collect(Collectors.toList()));
    }

    @Test
    void openBillsReportNamesTheTable() throws Exception {
        data.printer("32");
        String billno = open(26004, "i26A4");
        // The table column joins the table number with its name, here i26A4/桌i26A4, and the
        // printed slip must carry the same text along with the bill number.
        assertEquals("i26A4/桌i26A4", rows(report(0, 2)).stream().filter(r -> billno.equals(r.getBillno())).findFirst().get().getTableno());
        assertEquals("0", printService.printBillReport(report(0, 2)).get("code"));
        assertTrue(slip("32").contains(billno) && slip("32").contains("i26A4/桌i26A4"), slip("32"));
    }
}
