/*
 * Drives takeout orders end to end against a stub delivery platform and the store's database. An
 * order message goes through the queue consumer into takeoutfoodbill with its lines, and accept
 * turns it into a checked-out bill. The refund and withdrawal services then change that bill and
 * call the platform back. Every test keys its rows by an order number built from a prefix and n,
 * and the platform order id is that number with an O in front. platformCalls reads back what the
 * stub received, so the assertions cover both the database and the outgoing requests.
 */
package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.BusinessException;
import com.norsavan.bean.TakeOutFoodReq;
import com.norsavan.impl.TakeoutfoodbillServiceImpl;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbilldetailed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Takeout orders: the queue hands a Meituan order to the store, the cashier accepts it (table 000
 * opened, dishes ordered, bill checked out with Meituan's payment, the platform told, a delivery
 * slip queued), the platform's partial refund is agreed and the whole order is withdrawn.
 */
class TakeoutJobTest extends OnlineJobTest {

    @Autowired
    private TakeoutfoodbillServiceImpl takeoutfoodbillService;
    @Autowired
    private PlatformTransactionManager transactionManager;

    @BeforeEach
    void takeoutOnline() {
        data.takeoutOnline();
    }

    /**
     * Reads the single takeoutfoodbill row for an outside order number; queryForMap throws if
     * there is no row or more than one, so each test needs its own order numbers.
     */
    private Map<String, Object> takeout(String outorderid) {
        return jdbc.queryForMap("SELECT * FROM takeoutfoodbill WHERE outorderid = ?", outorderid);
    }

    /** The bizContent of the takeaway/eco requests the platform received for an order. */
    private List<JSONObject> platformCalls(String orderid) throws IOException {
        List<JSONObject> calls = new ArrayList<>();
        // The stub on port 18082 returns every request it got on this path; the loop keeps only
        // the calls about one platform order.
        for (Object o : (JSONArray) stubGet("requests?port=18082&path=/takeaway/eco")) {
            JSONObject form = ((JSONObject) o).getJSONObject("form");
            // Entries without a form are skipped, and bizContent is parsed as JSON so that its
            // orderid can be compared.
            JSONObject biz = form == null ? null : JSON.parseObject(form.getString("bizContent"));
            if (biz != null && orderid.equals(biz.getString("orderid"))) {
                // The form's method is copied into the parsed body so a caller can tell an accept
                // notice from a refund agreement in one list.
                biz.put("method", form.getString("method"));
                calls.add(biz);
            }
        }
        return calls;
    }

    @Test
    void acceptAnOrderFromTheQueue() throws Exception {
        String out = "3WA" + n;
        pushOrder(out, new Object[]{"T3D1", "线上菜一", 1, 18.0}, new Object[]{"T3D2", "线上菜二", 1, 30.0});
        // A queued order waits with status 0, with both of its lines stored, until the cashier
        // accepts it.
        assertEquals(0, takeout(out).get("tofbstatur"));
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM takeoutfoodbilldetailed WHERE outorderid = ?", Integer.class, out));

        Map<String, Object> res = accept(out);
        assertEquals("0", res.get("code"), String.valueOf(res));
        String billid = (String) takeout(out).get("billid");
        Map<String, Object> bill = jdbc.queryForMap("SELECT * FROM bill WHERE billid = ?", billid);
        assertEquals(out, bill.get("outorderid"));
        assertEquals(48.0, (Double) bill.get("realprice"), 0.001);
        // Payments are stored in hundredths: the lines of 18.00 and 30.00 make 48.00, kept as 4800
        // under payment 992.
        assertEquals(4800, jdbc.queryForObject("SELECT storedpay FROM billpay WHERE billid = ? AND pmid = 992", Integer.class, billid));
        // Accepting checks the bill out at once, so the takeout table is left with no open bill.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM billlist WHERE tableid = ?", Integer.class, OnlineData.TAKEOUT_TABLEID));
        // The first platform call for this order is the accept notice, sent by orderService with
        // operation 19.
        JSONObject told = platformCalls("O" + out).get(0);
        assertEquals("orderService", told.getString("method"));
        assertEquals(19, told.getIntValue("operation"));
        String slip = jdbc.queryForObject("SELECT headdata FROM printerinfo WHERE pdguid = ? AND headdata LIKE ?", String.class,
                OnlineData.PRINTER, "%" + out + "%");
        assertTrue(slip.contains("美团外卖 #7"), slip);

        // A second accept of the same order is refused with code 1 and the processed message, so
        // no second bill is made.
        Map<String, Object> again = accept(out);
        assertEquals("1", again.get("code"));
        assertTrue(again.get("msg").toString().contains("Takeoutorderprocessed"), String.valueOf(again));
    }

    /** An order pushed while the transaction that saved a pulled order (pullWaimaiOrder's) is still open gets the next day number. */
    @Test
    void anOrderPushedDuringAPullGetsTheNextDayNumber() throws Exception {
        String pulled = "3WP" + n;
        String pushed = "3WQ" + n;
        // The pushed order is built ahead of time but is only consumed on its own thread, once the
        // pulled order has been saved inside the still open transaction below.
        Thread push = new Thread(() -> rabbitMQService.consumerOrder(OnlineData.takeoutMessage(10, OnlineData.takeoutOrder(pushed, "O" + pushed,
                carryOverDateService.getDate(2), new Object[]{"T3D1", "线上菜一", 1, 18.0})), OnlineData.queueMessage(System.currentTimeMillis())));
        new TransactionTemplate(transactionManager).executeWithoutResult(status -> {
            rabbitMQService.consumerOrder(OnlineData.takeoutMessage(10, OnlineData.takeoutOrder(pulled, "O" + pulled, carryOverDateService.getDate(2),
                    new Object[]{"T3D1", "线上菜一", 1, 18.0})), OnlineData.queueMessage(System.currentTimeMillis()));
            push.start();
            try {
                // The wait is capped at one second so the outer transaction can still commit if
                // the push is held up by rows that transaction holds; the join after the
                // transaction then waits for the push to finish.
                push.join(1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        push.join();
        // However the two saves overlap, the pushed order must get the day number one above the
        // pulled one (for example 7 after 6), never the same number.
        assertEquals(1, (Integer) takeout(pushed).get("daytofbid") - (Integer) takeout(pulled).get("daytofbid"));
    }

    /** A pickup order comes without an address: the store keeps it like any other. */
    @Test
    void aPickupOrderWithoutAnAddressIsKept() throws Exception {
        String out = "32700P" + n;
        JSONObject order = OnlineData.takeoutOrder(out, "O" + out, carryOverDateService.getDate(2), new Object[]{"T3D1", "线上菜一", 1, 18.0});
        // A pickup order carries no address key at all, so the key is removed rather than left
        // empty.
        order.remove("address");
        // The order is seeded on the stub platform as well as sent through the queue; the gone
        // case in ordersTheStoreCannotTake leaves this seeding out.
        stubPost("seed/takeaway.orders", order);
        rabbitMQService.consumerOrder(OnlineData.takeoutMessage(10, order), OnlineData.queueMessage(System.currentTimeMillis()));
        assertEquals(0, takeout(out).get("tofbstatur"));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM takeoutfoodbilldetailed WHERE outorderid = ?", Integer.class, out));
    }

    /** An Eleme order whose note ends with the customer's phone: the phone is cut out, the order taken. */
    @Test
    void anElemeOrderWhoseNoteEndsWithThePhoneIsAccepted() throws Exception {
        data.payment(996, "饿了么外卖", 3, 1);
        data.payment(995, "饿了么优惠", 5, 0);
        String out = "34100E" + n;
        JSONObject order = OnlineData.takeoutOrder(out, "O" + out, carryOverDateService.getDate(2), new Object[]{"T3D1", "线上菜一", 1, 18.0});
        order.put("source", 10);
        // The note is the dish request followed by a phone label and number; after acceptance only
        // the text before the label is kept as the order's comment, as checked at the end.
        order.put("comment", "少辣客人手机号13800003000");
        stubPost("seed/takeaway.orders", order);
        rabbitMQService.consumerOrder(OnlineData.takeoutMessage(10, order), OnlineData.queueMessage(System.currentTimeMillis()));
        Map<String, Object> res = accept(out);
        assertEquals("0", res.get("code"), String.valueOf(res));
        String billid = (String) takeout(out).get("billid");
        // The bill totals the one 18.00 line.
        assertEquals(18.0, jdbc.queryForObject("SELECT realprice FROM bill WHERE billid = ?", Double.class, billid), 0.001);
        assertEquals("少辣", takeout(out).get("comment"));
    }

    @Test
    void agreeAPartialRefundThenWithdrawTheOrder() throws Exception {
        String out = "3WR" + n;
        pushOrder(out, new Object[]{"T3D1", "线上菜一", 1, 18.0}, new Object[]{"T3D2", "线上菜二", 1, 30.0});
        assertEquals("0", accept(out).get("code"));

        JSONObject part = new JSONObject();
        part.put("outorderid", out);
        // The refund id links the queued refund request to its backtakeoutfoodbill row and later
        // to the agreement request.
        part.put("refundId", "R" + n);
        part.put("refundPrice", 30.0);
        JSONObject item = new JSONObject();
        item.put("itemname", "线上菜二");
        item.put("dishsno", "T3D2");
        item.put("originalprice", 30.0);
        item.put("refundprice", 30.0);
        item.put("partcount", 1.0);
        JSONArray items = new JSONArray();
        items.add(item);
        part.put("partItem", items);
        // Message type 16 carries a partial refund; it is only recorded, with atype 2, until the
        // store answers it.
        rabbitMQService.consumerOrder(OnlineData.takeoutMessage(16, part), OnlineData.queueMessage(System.currentTimeMillis()));
        assertEquals(2, jdbc.queryForObject("SELECT atype FROM backtakeoutfoodbill WHERE refundId = ?", Integer.class, "R" + n));

        TakeOutFoodReq req = new TakeOutFoodReq();
        req.setOutorderid(out);
        req.setOrderid("O" + out);
        req.setRefundId("R" + n);
        // Atype 1 agrees to the refund: the 30.00 line comes off, leaving 48.00 − 30.00 = 18.00 as
        // real price and paid amount, with 30.00 as the refunded amount.
        req.setAtype(1);
        Map<String, Object> res = ecoService.backEcoPartOrder(req);
        assertEquals("0", res.get("code"), String.valueOf(res));
        Map<String, Object> bill = jdbc.queryForMap("SELECT * FROM bill WHERE outorderid = ?", out);
        assertEquals(18.0, (Double) bill.get("realprice"), 0.001);
        assertEquals(18.0, (Double) takeout(out).get("payamount"), 0.001);
        assertEquals(30.0, (Double) takeout(out).get("backamount"), 0.001);
        assertEquals(1, jdbc.queryForObject("SELECT atype FROM backtakeoutfoodbill WHERE refundId = ?", Integer.class, "R" + n));
        // The platform receives the agreement as an agreeandcancelorder call that carries the same
        // atype 1.
        assertEquals(1, platformCalls("O" + out).stream().filter(c -> "agreeandcancelorder".equals(c.getString("method"))).findFirst().get().getIntValue("atype"));

        // 今日外卖单：退掉的菜以负数列出，应付按退款减少
        TakeOutFoodReq list = new TakeOutFoodReq();
        // With pay type, source and status all at -11, the order number is what narrows today's
        // takeout list to this order.
        list.setPayType(-11);
        list.setOrderSource(-11);
        list.setOrderStatus(-11);
        list.setOutorderid(out);
        Takeoutfoodbill shown = ((List<Takeoutfoodbill>) takeoutfoodbillService.getTakeOutBill(list).get("list")).get(0);
        assertEquals(18.0, shown.getTotal(), 0.001);
        // The refunded dish comes last, listed with count -1 after the original lines, while the
        // total shows the 18.00 left after the refund.
        Takeoutfoodbilldetailed refunded = shown.getItems().get(shown.getItems().size() - 1);
        assertEquals("线上菜二", refunded.getItemname());
        assertEquals(-1.0, refunded.getItemcount(), 0.001);

        Map<String, Object> back = new HashMap<>();
        back.put("id", "");
        back.put("orderid", "O" + out);
        back.put("reason", "顾客取消");
        // Atype 18 becomes the withdrawn order's status, as checked below.
        back.put("atype", 18);
        res = ecoService.backEcoOrder(back);
        assertEquals("0", res.get("code"), String.valueOf(res));
        assertEquals(18, takeout(out).get("tofbstatur"));
        // Withdrawing the whole order brings the bill's real price from 18.00 down to zero and
        // sends operation 18 to the platform.
        assertEquals(0.0, jdbc.queryForObject("SELECT realprice FROM bill WHERE outorderid = ?", Double.class, out), 0.001);
        assertTrue(platformCalls("O" + out).stream().anyMatch(c -> c.getIntValue("operation") == 18));
        // Repeating the withdrawal fails with code 1, so an order can be withdrawn only once.
        res = ecoService.backEcoOrder(back);
        assertEquals("1", res.get("code"));
    }

    @Test
    void ordersTheStoreCannotTake() throws Exception {
        // 菜谱里没有的菜：不开台，返回 888 和菜名
        String out = "3WU" + n;
        // The second dish number is not on the menu, so acceptance opens no table and returns 888
        // with the missing dish's name.
        pushOrder(out, new Object[]{"T3D1", "线上菜一", 1, 18.0}, new Object[]{"T3X9", "没有的菜", 1, 9.0});
        Map<String, Object> res = accept(out);
        assertEquals("888", res.get("code"));
        assertTrue(JSON.toJSONString(res.get("msg")).contains("没有的菜"), String.valueOf(res));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM billlist WHERE tableid = ?", Integer.class, OnlineData.TAKEOUT_TABLEID));

        // 平台上已没有的订单：接单失败，账单全部回滚
        String gone = "3WG" + n;
        // This order is queued but not seeded on the stub platform, so acceptance fails at the
        // platform step.
        JSONObject order = OnlineData.takeoutOrder(gone, "O" + gone, carryOverDateService.getDate(2), new Object[]{"T3D1", "线上菜一", 1, 18.0});
        rabbitMQService.consumerOrder(OnlineData.takeoutMessage(10, order), OnlineData.queueMessage(System.currentTimeMillis()));
        // The exception escapes accept, and the counts below show that both the bill and the open
        // table row were rolled back.
        assertThrows(BusinessException.class, () -> accept(gone));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM bill WHERE outorderid = ?", Integer.class, gone));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM billlist WHERE tableid = ?", Integer.class, OnlineData.TAKEOUT_TABLEID));

        // 没有的外卖单
        assertTrue(accept("3WN" + n).get("msg").toString().contains("Thetakeawaybilldoesnotexist!"));

        // 一天前的消息、别家门店的消息都不收
        String old = "3WO" + n;
        // Both rejected messages share one order number: the first is stamped 25 hours ago, more
        // than a day old, and the second names omsid 99 instead of this store. A zero count
        // afterwards shows that neither message was stored.
        rabbitMQService.consumerOrder(OnlineData.takeoutMessage(10, OnlineData.takeoutOrder(old, "O" + old, carryOverDateService.getDate(2),
                new Object[]{"T3D1", "线上菜一", 1, 18.0})), OnlineData.queueMessage(System.currentTimeMillis() - 25L * 3600 * 1000));
        JSONObject other = JSON.parseObject(OnlineData.takeoutMessage(10, OnlineData.takeoutOrder(old, "O" + old, carryOverDateService.getDate(2),
                new Object[]{"T3D1", "线上菜一", 1, 18.0})));
        other.put("omsid", 99);
        rabbitMQService.consumerOrder(other.toJSONString(), OnlineData.queueMessage(System.currentTimeMillis()));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM takeoutfoodbill WHERE outorderid = ?", Integer.class, old));

        // 门店停止接单：消息不收，接单被拒
        jdbc.update("UPDATE ecosetting SET isonline = 0");
        // The finally block turns order taking back on even when an assertion fails, because
        // ecosetting is shared by every test.
        try {
            String off = "3WF" + n;
            pushOrder(off, new Object[]{"T3D1", "线上菜一", 1, 18.0});
            assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM takeoutfoodbill WHERE outorderid = ?", Integer.class, off));
            // Acceptance is refused with the not-activated message, here for the order from the
            // first case.
            assertTrue(accept(out).get("msg").toString().contains("Thestoredoesnotactivatethetake-outorderfunction!"));
        } finally {
            jdbc.update("UPDATE ecosetting SET isonline = 1");
        }
    }
}
