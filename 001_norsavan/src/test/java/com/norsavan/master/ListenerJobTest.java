/*
 * Publishes the events the listeners react to (pre-check, open table, checkout, payment list
 * change, member points, upload success, shift payment) and reads what they wrote back through the
 * inherited jdbc template. Results that may show up after publishEvent returns are read through
 * await. Each await supplier returns null until the row or list it looks for is there. Every row a
 * test touches has a bill id starting with "T4", payment 4001 or print guid 'T4-S1'. removeRows
 * deletes those before and after each test, and PrintData cleans what it seeded itself.
 */
package com.norsavan.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavan.JobTest;
import com.norsavan.bean.BillPreReq;
import com.norsavan.bean.BillShiftReq;
import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.TableDao;
import com.norsavan.event.CheckoutEvent;
import com.norsavan.event.MemberShipPointsEvent;
import com.norsavan.event.OpenTableEvent;
import com.norsavan.event.PreCheckoutEvent;
import com.norsavan.event.ShiftPaymentEvent;
import com.norsavan.event.UpdatePaymentListEvent;
import com.norsavan.event.UploadSuccessEvent;
import com.norsavan.model.Billlist;
import com.norsavan.model.UploadTask;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;

/**
 * The listeners' follow-up work when their event is published: the cafeteria deposit at open,
 * pre-check, checkout and payment change; the member points upload task; the uploaded mark; the
 * clean-up after a shift close.
 */
class ListenerJobTest extends JobTest {

    @Autowired
    private ApplicationEventPublisher publisher;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private TableDao tableDao;

    /**
     * Rebuilt for each test on the same jdbc template, so clean() only undoes what that test
     * seeded.
     */
    private PrintData data;

    @BeforeEach
    void shop() {
        // Runs before seeding as well as after, so a row left by an interrupted run cannot be what
        // deposit() or the uploadtask query finds first.
        removeRows();
        data = new PrintData(jdbc);
    }

    @AfterEach
    void clean() {
        removeRows();
        data.clean();
    }

    /**
     * LIKE 'T4%' covers every bill id used here (T4-B1 to T4-B4), so deposits, upload tasks and
     * bills from any test go in one pass.
     */
    private void removeRows() {
        jdbc.update("DELETE FROM cafeteriadeposit WHERE billid LIKE 'T4%'");
        jdbc.update("DELETE FROM uploadtask WHERE bizId LIKE 'T4%'");
        jdbc.update("DELETE FROM bill WHERE billid LIKE 'T4%'");
        jdbc.update("DELETE FROM payment WHERE pmid = 4001");
        jdbc.update("DELETE FROM printerinfo WHERE pdguid = 'T4-S1'");
    }

    /** Pre-check records the deposit to collect; checkout collects it and prints its slip; checkout without it drops it. */
    @Test
    void checkoutSettlesDeposit() throws Exception {
        data.printer("T4-D1", 80, "127.0.0.4").bill("T4-D1", "1", "804", 0, 1)
                .openBill("T4-B1", PrintData.TABLE, "T4A1").openBill("T4-B2", PrintData.BARE_TABLE, "T4B1");
        // Payment 4001 is both the checkout payment and the pay user set on the bills below, which
        // is why 4001 is expected as collector and payment.
        jdbc.update("INSERT INTO payment (pmid, pmname) VALUES (4001, 'T4 现金')");
        // Marks both bills paid with a fixed paydate; the collected deposit must carry that same
        // paydate.
        jdbc.update("UPDATE billlist SET paylines = 1, paytime = NOW(), pretime = NOW(), payuserid = 4001, paydate = '2024-04-04' WHERE billid LIKE 'T4%'");
        // Both bills get the same pre-check asking to collect 20; bill(billid, 0) hands the
        // listener the bill with paylines 0 and the current paytime.
        for (String billid : new String[] {"T4-B1", "T4-B2"}) {
            BillPreReq pre = new BillPreReq();
            pre.setCollect_deposit(1);
            pre.setDeposit_amount(20);
            pre.setDepositmoney("20");
            pre.setDeposittype("1");
            PreCheckoutEvent.PreCheckoutParams params = new PreCheckoutEvent.PreCheckoutParams();
            params.setBilllist(bill(billid, 0));
            params.setTable(tableDao.get(billlistDao.get(billid).getTableid()));
            params.setBillPreReq(pre);
            publisher.publishEvent(new PreCheckoutEvent(this, params));
        }
        // The pre-check alone leaves the deposit at status 0, still to collect, with the requested
        // amount of 20.
        Map<String, Object> recorded = await(() -> deposit("T4-B2"));
        assertEquals(0, recorded.get("status"));
        assertEquals(20.0, ((Number) await(() -> deposit("T4-B1")).get("deposit_amount")).doubleValue());

        // T4-B1 checks out collecting the deposit, paying with 4001 from the printer's IP; T4-B2
        // checks out with collect_deposit 0.
        CheckOutReq collect = new CheckOutReq();
        collect.setCollect_deposit(1);
        collect.setDeposit_amount(20);
        collect.setPmid(4001);
        collect.setPmtype("1");
        collect.setPayment_amount("20");
        collect.setComputerip("127.0.0.4");
        collect.setEpno("T4001");
        checkout("T4-B1", collect);
        CheckOutReq none = new CheckOutReq();
        none.setCollect_deposit(0);
        checkout("T4-B2", none);

        // The row already exists from the pre-check at status 0, so the wait must be for status 1
        // and not just for the row.
        Map<String, Object> collected = await(() -> {
            Map<String, Object> d = deposit("T4-B1");
            return d != null && Integer.valueOf(1).equals(d.get("status")) ? d : null;
        });
        assertEquals(4001, collected.get("collect_epid"));
        assertEquals(4001, collected.get("pmid"));
        assertEquals("2024-04-04", collected.get("paydate"));
        // The collected row gets collector and payment 4001, the bill's paydate, and a refund
        // deposit number beginning "13".
        assertTrue(((String) collected.get("refund_deposit_num")).startsWith("13"));
        // Checking out without collecting deletes the bill's deposit row, so the wait ends when
        // deposit() returns null.
        await(() -> deposit("T4-B2") == null ? "gone" : null);
        // The deposit slip is a printerinfo row for printer T4-D1; its pibguid "804" is the value
        // given to data.bill for that printer.
        Map<String, Object> slip = await(() -> jdbc.queryForList("SELECT * FROM printerinfo WHERE pdguid = 'T4-D1'").stream().findFirst().orElse(null));
        assertEquals("804", slip.get("pibguid"));
    }

    /** A table opened with a deposit gets its deposit record, still to collect. */
    @Test
    void openTableRecordsDeposit() throws Exception {
        // Opening the table with a deposit of "30" should give a row that keeps the text amount
        // and status 0.
        data.openBill("T4-B1", PrintData.TABLE, "T4A1");
        OpenTableReq req = new OpenTableReq();
        req.setCollect_deposit(1);
        req.setDepositmoney("30");
        req.setDeposittype("1");
        OpenTableEvent.OpenTableParams params = new OpenTableEvent.OpenTableParams();
        params.setBilllist(billlistDao.get("T4-B1"));
        params.setTable(tableDao.get(PrintData.TABLE));
        params.setOpenTableReq(req);
        publisher.publishEvent(new OpenTableEvent(this, params));
        Map<String, Object> deposit = await(() -> deposit("T4-B1"));
        assertEquals("30", deposit.get("depositmoney"));
        assertEquals(0, deposit.get("status"));
    }

    /** A changed payment list collects the deposit, or undoes a collected one. */
    @Test
    void paymentChangeMovesDeposit() throws Exception {
        // Seeds one deposit to collect (T4-B1, status 0) and one already collected (T4-B2, status
        // 1, with collector, payment and paydate).
        jdbc.update("INSERT INTO cafeteriadeposit (uuid, billid, ognid, status, deposit_amount, depositno) VALUES "
                + "('T4-U1', 'T4-B1', 1, 0, 20, '124040400041'), ('T4-U2', 'T4-B2', 1, 1, 20, '124040400042')");
        jdbc.update("UPDATE cafeteriadeposit SET collect_epid = 4001, pmid = 4001, paydate = '2024-04-04' WHERE billid = 'T4-B2'");
        CafeteriaDeposit collect = new CafeteriaDeposit();
        collect.setBillid("T4-B1");
        collect.setStatus(0);
        collect.setCollect_epid(4001);
        collect.setDeposit_amount(20);
        collect.setPmid(4001);
        // The flag picks the direction: true collects T4-B1, false undoes T4-B2.
        publish(collect, true);
        CafeteriaDeposit undo = new CafeteriaDeposit();
        undo.setBillid("T4-B2");
        undo.setStatus(1);
        publish(undo, false);

        await(() -> Integer.valueOf(1).equals(deposit("T4-B1").get("status")) ? "collected" : null);
        // Undoing goes back to status 0 and clears collector and paydate.
        Map<String, Object> undone = await(() -> Integer.valueOf(0).equals(deposit("T4-B2").get("status")) ? deposit("T4-B2") : null);
        assertNull(undone.get("collect_epid"));
        assertNull(undone.get("paydate"));
    }

    /** Member points of a bill become an upload task (type 3); a finished bill upload marks the bill uploaded. */
    @Test
    void uploadTasks() throws Exception {
        // Payload, bill id, bill number and "0001" are passed in. The task must keep the payload
        // verbatim, have type 3 and status 0, and carry the bill number in ext1.
        publisher.publishEvent(new MemberShipPointsEvent(this, "{\"points\":5}", "T4-B1", "1-B1", "0001"));
        Map<String, Object> task = await(() -> jdbc.queryForList("SELECT * FROM uploadtask WHERE bizId = 'T4-B1'").stream().findFirst().orElse(null));
        assertEquals(3, task.get("type"));
        assertEquals(0, task.get("status"));
        assertEquals("{\"points\":5}", task.get("payload"));
        assertEquals("1-B1", task.get("ext1"));

        // Both bills start at uploadstatus 0. An upload success of type 1 must set T4-B3 to 1,
        // while type 3 must leave T4-B4 at 0.
        jdbc.update("INSERT INTO bill (billid, billno, uploadstatus) VALUES ('T4-B3', '1-B3', 0), ('T4-B4', '1-B4', 0)");
        publisher.publishEvent(new UploadSuccessEvent(this, uploaded("T4-B3", 1)));
        publisher.publishEvent(new UploadSuccessEvent(this, uploaded("T4-B4", 3)));
        assertEquals(1, data.count("SELECT uploadstatus FROM bill WHERE billid = 'T4-B3'"));
        assertEquals(0, data.count("SELECT uploadstatus FROM bill WHERE billid = 'T4-B4'"));
    }

    /** After a manager closes a shift: the waiter is logged out by a UDP notice, older print tasks go, today's stay. */
    @Test
    void shiftCloseFollowUp() throws Exception {
        // Two print tasks for the same guid: one dated two days back ('7') and one now ('12').
        // Only the recent one may remain.
        jdbc.update("INSERT INTO printerinfo (pdguid, pibguid, status, createdate) VALUES "
                + "('T4-S1', '7', 1, DATE_SUB(NOW(), INTERVAL 2 DAY)), ('T4-S1', '12', 0, NOW())");
        // Remembers how many UDP notices the stub already holds, so only notices sent after this
        // publish are searched.
        int udp = ((List<?>) stubGet("udp")).size();
        BillShiftReq req = new BillShiftReq();
        // Close type 2 with employee T4001. The notice must contain "shiftpayment;T4001".
        req.setCloseshifttype(2);
        req.setEpno("T4001");
        ShiftPaymentEvent.ShiftPaymentParams params = new ShiftPaymentEvent.ShiftPaymentParams();
        params.setBillShiftReq(req);
        params.setCode("0");
        params.setBeginTime(new Date());
        publisher.publishEvent(new ShiftPaymentEvent(this, params));

        await(() -> data.count("SELECT COUNT(*) FROM printerinfo WHERE pdguid = 'T4-S1'") == 1 ? "cleared" : null);
        assertEquals("12", jdbc.queryForObject("SELECT pibguid FROM printerinfo WHERE pdguid = 'T4-S1'", String.class));
        List<?> notices = await(() -> {
            List<?> all = (List<?>) stubGet("udp");
            return all.size() > udp ? all.subList(udp, all.size()) : null;
        });
        assertTrue(notices.toString().contains("shiftpayment;T4001"), notices.toString());
    }

    /**
     * Only type and bizId are set; the test uses type 1 to expect the bill marked uploaded and
     * type 3 to expect it unchanged.
     */
    private UploadTask uploaded(String billid, int type) {
        UploadTask task = new UploadTask();
        task.setType(type);
        task.setBizId(billid);
        return task;
    }

    private void publish(CafeteriaDeposit deposit, boolean collect) {
        UpdatePaymentListEvent.PaymentListEventParam param = new UpdatePaymentListEvent.PaymentListEventParam();
        param.setCafeteriaDeposit(deposit);
        param.setCollectDepositFlag(collect);
        publisher.publishEvent(new UpdatePaymentListEvent(this, param));
    }

    /**
     * The bill goes in with paylines 1, and its table is read from the bill's stored table id.
     */
    private void checkout(String billid, CheckOutReq req) {
        CheckoutEvent.CheckoutParams params = new CheckoutEvent.CheckoutParams();
        params.setBilllist(bill(billid, 1));
        params.setTable(tableDao.get(billlistDao.get(billid).getTableid()));
        params.setCheckOutReq(req);
        publisher.publishEvent(new CheckoutEvent(this, params));
    }

    /**
     * Changes paylines and paytime only on the loaded object; nothing is written back to billlist
     * here.
     */
    private Billlist bill(String billid, int paylines) {
        Billlist billlist = billlistDao.get(billid);
        billlist.setPaylines(paylines);
        billlist.setPaytime(new Date());
        return billlist;
    }

    /**
     * First deposit row of the bill, or null when there is none, which keeps await suppliers that
     * build on it waiting.
     */
    private Map<String, Object> deposit(String billid) {
        return jdbc.queryForList("SELECT * FROM cafeteriadeposit WHERE billid = ?", billid).stream().findFirst().orElse(null);
    }
}
