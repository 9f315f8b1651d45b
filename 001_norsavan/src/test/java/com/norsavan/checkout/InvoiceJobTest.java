/*
 * Settles a bill through CheckOutService first, because invoicing works on the settled bill row.
 * The paper invoice goes through BillServiceImpl.drawBill; the e-invoice goes through
 * BilllistServiceImpl.billInvoice afterwards, or is issued by checkout itself once Rows.einvoice()
 * is on. Each e-invoice test turns the feature off again in finally. lastInvoiceRequest reads the
 * body the invoice platform stub last received, so the assertions can check what was sent.
 */
package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.JobTest;
import com.norsavan.bean.DrawBillReq;
import com.norsavan.dao.BillDao;
import com.norsavan.impl.BillServiceImpl;
import com.norsavan.impl.BilllistServiceImpl;
import com.norsavan.model.Bill;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.InvoiceService;

/**
 * Invoicing a bill: a paper invoice is recorded on a settled bill and its slip queued; an
 * e-invoice is requested from the platform at checkout or afterwards for the bill's invoiceable
 * payments, recorded on the bill, and red-flushed once issued.
 */
class InvoiceJobTest extends JobTest {

    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private BillServiceImpl billService;
    @Autowired
    private BilllistServiceImpl billlistService;
    @Autowired
    private InvoiceService invoiceService;
    @Autowired
    private BillDao billDao;

    @Test
    void drawAPaperInvoice() {
        Rows rows = new Rows(jdbc).staff().table(2051, "T2051").printer("1", "6");
        rows.bill("2051", 2051, "T2051", 2).line("2051", 2051, "D2051", 2, 30);
        // Checkout first: drawBill needs the settled bill row.
        assertEquals("0", checkOutService.checkOut(CheckOutJobTest.cashReq("T2051", 60, 60)).get("code"));
        DrawBillReq req = new DrawBillReq();
        req.setBillid("2051");
        req.setEpno(Rows.EPNO);
        req.setComputerip(Rows.IP);
        // Invoice for the full 2 × 30.
        req.setInvoice(60.0);

        assertEquals("0", billService.drawBill(req).get("code"));

        Map<String, Object> bill = jdbc.queryForMap("SELECT * FROM bill WHERE billid = '2051'");
        assertEquals(1, bill.get("invoiceflag"));
        assertEquals(60.0, bill.get("invoice"));
        assertEquals(Rows.EPID, bill.get("invoiceuserid"));
        assertEquals(1, rows.tasks("6"));
        // A bill id with no settled bill is refused with 1901.
        req.setBillid("2999");
        assertEquals("1901", billService.drawBill(req).get("code"));
    }

    @Test
    void issueAndRedFlushAnEInvoice() throws Exception {
        Rows rows = new Rows(jdbc).staff().table(2052, "T2052");
        rows.bill("2052", 2052, "T2052", 2).line("2052", 2052, "D2052", 2, 30);
        assertEquals("0", checkOutService.checkOut(CheckOutJobTest.cashReq("T2052", 60, 60)).get("code"));
        // Clears any invoice row left by a previous run, so the single-row query below finds only
        // this run's row.
        jdbc.update("DELETE FROM invoiceinfo WHERE billid = '2052'");
        // Turns e-invoicing on for the store; every path out of the try turns it off again.
        rows.einvoice();
        try {
            // The e-invoice is requested for the settled bill loaded from the dao. One QR code is
            // expected for its single invoiceable payment.
            Map<String, Object> result = billlistService.billInvoice(billDao.get("2052"), null);

            assertEquals("0", result.get("code"), String.valueOf(result));
            assertEquals(1, ((List<?>) result.get("qrCodes")).size());
            Bill bill = billDao.get("2052");
            assertEquals(1, bill.getInvoiceflag());
            // The whole 60 is granted, since the only payment is cash and the test expects all of
            // it to be invoiceable.
            assertEquals(60.0, bill.getGrantinvoice());
            assertEquals(bill.getInvoicecode(), jdbc.queryForObject("SELECT invoicecode FROM invoiceinfo WHERE billid = '2052'", String.class));
            JSONObject head = lastInvoiceRequest();
            // The total field JSHJ sent to the platform equals the bill's 60, and LYID carries the
            // bill number.
            assertEquals(60.0, head.getDoubleValue("JSHJ"));
            assertEquals(bill.getBillno(), head.getString("LYID"));

            // 顾客开具后红冲
            stubPost("seed/invoice.issue", Collections.singletonMap("fpqqlsh", bill.getInvoicecode()));
            assertEquals(true, invoiceService.invoiceRed(bill, null));
            // The stub's record for that code must show status "3" after the red flush.
            JSONObject kept = ((JSONObject) stubGet("state/einvoice")).getJSONObject("invoices").getJSONObject(bill.getInvoicecode());
            assertEquals("3", kept.getString("status"));
        } finally {
            rows.noEinvoice();
        }
    }

    @Test
    void checkOutWithAnEInvoice() throws Exception {
        Rows rows = new Rows(jdbc).staff().table(2054, "T2054").printer("1", "4");
        rows.bill("2054", 2054, "T2054", 2).line("2054", 2054, "D2054", 2, 30);
        jdbc.update("DELETE FROM invoiceinfo WHERE billid = '2054'");
        rows.einvoice();
        try {
            // With e-invoicing on, checkout itself requests the invoice and returns its flag,
            // price and URL alongside the usual code.
            Map<String, Object> result = checkOutService.checkOut(CheckOutJobTest.cashReq("T2054", 60, 60));

            assertEquals("0", result.get("code"), String.valueOf(result));
            assertEquals(1, result.get("einvoiceFlag"));
            assertEquals(60.0, result.get("einvoicePrice"));
            Bill bill = billDao.get("2054");
            assertEquals(1, bill.getInvoiceflag());
            // The returned URL is the one stored as the bill's qrcode.
            assertEquals(result.get("einvoiceUrl"), bill.getQrcode());
            assertEquals(60.0, lastInvoiceRequest().getDoubleValue("JSHJ"));
            Map<String, Object> info = jdbc.queryForMap("SELECT * FROM invoiceinfo WHERE billid = '2054'");
            assertEquals(bill.getInvoicecode(), info.get("invoicecode"));
            assertEquals(1, info.get("businesstype"));
            // The receipt is still queued once the invoice is issued.
            assertEquals(1, rows.tasks("4"));
        } finally {
            rows.noEinvoice();
        }
    }

    @Test
    void noEInvoiceWhenTheStoreForbidsIt() throws Exception {
        Rows rows = new Rows(jdbc).staff().table(2053, "T2053");
        rows.bill("2053", 2053, "T2053", 2).line("2053", 2053, "D2053", 1, 30);
        assertEquals("0", checkOutService.checkOut(CheckOutJobTest.cashReq("T2053", 30, 30)).get("code"));
        // Turned off after checkout, so only the later invoice request meets the store's ban; the
        // request is refused and the bill stays uninvoiced.
        rows.noEinvoice();
        assertEquals("1", billlistService.billInvoice(billDao.get("2053"), null).get("code"));
        assertEquals(0, billDao.get("2053").getInvoiceflag());
    }

    /**
     * Fetches the request log the stub keeps for port 18097 and takes the body of the last entry,
     * so the test relies on its own request being the most recent. An empty log makes the index -1
     * and throws.
     */
    private static JSONObject lastInvoiceRequest() throws Exception {
        JSONArray requests = (JSONArray) stubGet("requests?port=18097&path=qr-with-split");
        return JSONObject.parseObject(requests.getJSONObject(requests.size() - 1).getString("body"));
    }
}
