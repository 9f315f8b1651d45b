/*
 * Checks the calls the bill services make to stubbed outside services. Each test switches sync on
 * through the database and drives opening, ordering, returning, gifting, discounting,
 * transferring, checkout or reversal. It then reads what the stub received through stubGet: ECO
 * calls from the stub's state under the order id, and new-order and KDS calls from its request log
 * filtered by bill id. The calls arrive after the service returns, so each read sits in an await
 * lambda that answers null until the expected state is there. Amounts on the ECO side are in
 * cents, so a bill of 95.00 is checked as 9500.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.BackDishesReq;
import com.norsavan.bean.BillPreReq;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.DrawBillReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.bean.TransferDishesInfo;
import com.norsavan.bean.TransferDishesReq;
import com.norsavan.service.BackDishesService;
import com.norsavan.service.BillPreService;
import com.norsavan.service.BillReverseService;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.DishFreeService;
import com.norsavan.service.SingleDiscountService;
import com.norsavan.service.TransferDishesService;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * What ordering and returning dishes hand on through their events (table "i14A", id 14001): with
 * online/offline sync on, the bill reaches ECO as a new order, later lines as a new batch and a
 * return as a part refund; with the cloud KDS on, each ordering reaches it once. The later ECO
 * follow-ups of such a bill (tables "i17A", "i17B", ids 17001, 17002) carry its ECO order id: the
 * pre-bill, the gift, the single-dish discount, the transfer, the whole-bill return and the reversal.
 */
class OrderFollowUpJobTest extends TableTest {

    private static final int TABLEID = 14001;

    @Autowired
    private BackDishesService backDishesService;
    @Autowired
    private BillPreService billPreService;
    @Autowired
    private DishFreeService dishFreeService;
    @Autowired
    private SingleDiscountService singleDiscountService;
    @Autowired
    private TransferDishesService transferDishesService;
    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private BillReverseService billReverseService;

    @BeforeEach
    void freeTable() {
        for (Object[] t : new Object[][]{{TABLEID, "i14A"}, {17001, "i17A"}, {17002, "i17B"}}) {
            // Detail lines go first because their subquery finds bill ids through billlist, which
            // the next statement empties for the table.
            jdbc.update("DELETE FROM billdetailedlist WHERE billid IN (SELECT billid FROM billlist WHERE tableid = ?)", t[0]);
            jdbc.update("DELETE FROM billlist WHERE tableid = ?", t[0]);
            jdbc.update("DELETE FROM `table` WHERE tableid = ?", t[0]);
            // Re-created free, with tablestatus 0, so openTable can open it again and billOf finds
            // only this test's bill.
            jdbc.update("INSERT INTO `table` (tableid, tableno, tablename, blid, status, tablestatus, fatherid, contain, resv_order, ognid) "
                    + "VALUES (?, ?, ?, ?, 0, 0, 0, 4, '', '1')", t[0], t[1], "桌" + t[1], TableData.BLID);
        }
    }

    @AfterEach
    void syncOff() {
        // Resets every organization row, matching the unfiltered updates the tests make.
        jdbc.update("UPDATE organizations SET onlineofflinesync = 0");
        jdbc.update("UPDATE parametersetting SET kds = 0, kdstype = 0");
        // Removes only merchant 'i17m', the row ecoBill inserts when thirdmorginfo was empty.
        jdbc.update("DELETE FROM thirdmorginfo WHERE merchantid = 'i17m'");
    }

    @Test
    void orderAndReturnReachEcoAndKds() throws Exception {
        jdbc.update("UPDATE organizations SET onlineofflinesync = 1");
        jdbc.update("UPDATE parametersetting SET kds = 1, kdstype = 1");
        assertEquals("0", openTableService.openTable(TableData.openReq("i14A", 2)).get("code"));
        assertEquals("0", orderDishesService.orderDishes(TableData.orderReq("i14A", TableData.line(TableData.DISH1, 2, 20.0))).get("code"));
        String billid = jdbc.queryForObject("SELECT billid FROM billlist WHERE tableid = ?", String.class, TABLEID);

        // 新单：ECO 的订单号记到账单上，后续的加菜、退菜都带着它
        String oid = await(() -> jdbc.queryForObject("SELECT NULLIF(outorderid, '') FROM billlist WHERE billid = ?", String.class, billid));
        assertEquals(billid, ecoOrder(oid).getString("uuid"));
        assertEquals("0", orderDishesService.orderDishes(TableData.orderReq("i14A", TableData.line(TableData.DISH2, 1, 35.0))).get("code"));
        // A second batch on the same ECO order shows the later line went as an append, not as a
        // new order.
        await(() -> ecoOrder(oid).getJSONArray("batches").size() == 2 ? "appended" : null);
        // 加菜后的预结改单带着账单的应收
        assertEquals(7500, await(() -> last(oid, "changeOrder")).getIntValue("customer_price"));
        int line = lineOf(billid, TableData.DISH1);
        assertEquals("0", backDishesService.backDishes(ReturnDishesJobTest.backReq("i14A", ReturnDishesJobTest.byLine(line, 1))).get("code"));
        // Waits until the order has a partRefundDish array. It is expected to hold one refund,
        // made against the same ECO order id.
        JSONArray refunds = await(() -> ecoOrder(oid).getJSONArray("partRefundDish"));
        assertEquals(1, refunds.size());
        assertEquals(oid, refunds.getJSONObject(0).getString("oid"));
        // 退一份后余下 20 + 35，退的菜按其 uuid
        assertEquals(5500, refunds.getJSONObject(0).getIntValue("total_price"));
        assertEquals(uuid(line), refunds.getJSONObject(0).getJSONArray("items").getJSONObject(0).getString("uuid"));

        // 云 KDS：两次点菜各推送一次
        assertEquals(1, ((JSONArray) stubGet("requests?port=18085&path=/eco/newOrder")).stream()
                .filter(r -> r.toString().contains(billid)).count());
        // The KDS count is not awaited. The pause gives both pushes time to arrive, and a count
        // taken too early would read fewer than 2.
        Thread.sleep(500);
        assertEquals(2, ((JSONArray) stubGet("requests?port=18093&path=/order/dish")).stream()
                .filter(r -> r.toString().contains(billid)).count());
    }

    @Test
    void preBillSendsTheBillTotal() throws Exception {
        String oid = ecoBill("i17A");
        BillPreReq req = new BillPreReq();
        req.setTableno("i17A");
        req.setEpno(TableData.CASHIER);
        req.setComputerip("127.0.0.1");
        assertEquals("0", billPreService.billPre(req).get("code"));
        // The pre-bill is expected to send the whole bill, 3 × 20.00 + 1 × 35.00 = 95.00, as 9500.
        assertEquals(9500, await(() -> last(oid, "changeOrder")).getIntValue("customer_price"));
    }

    @Test
    void giftAndDiscountChangeTheEcoItem() throws Exception {
        String oid = ecoBill("i17A");
        String billid = billOf("i17A");
        // Each line is looked up by dish on the one bill ecoBill ordered both dishes onto.
        int line1 = lineOf(billid, TableData.DISH1);
        int line2 = lineOf(billid, TableData.DISH2);

        // 赠送一份：改菜标记赠送，改单为赠送后的应收
        assertEquals("0", dishFreeService.freeDishes(DishDiscountJobTest.freeReq(line1, 1, 1), true).get("code"));
        JSONObject gift = await(() -> last(oid, "changeItem")).getJSONArray("item_ids").getJSONObject(0);
        assertEquals(uuid(line1), gift.getString("uuid"));
        // A gifted item is expected to carry isquitdish -1 in its order_backjson.
        assertEquals(-1, gift.getJSONObject("order_backjson").getIntValue("isquitdish"));
        // Waiting for exactly one changeOrder takes the call made after the gift: 95.00 − 20.00 =
        // 75.00.
        assertEquals(7500, await(() -> count(oid, "changeOrder") == 1 ? last(oid, "changeOrder") : null).getIntValue("customer_price"));

        // 八折：改菜带折扣金额(35 × 20%)，改单为折后的应收 95 - 20 - 7
        assertEquals("0", singleDiscountService.singleDiscount(List.of(DishDiscountJobTest.discountReq(line2, 80))).get("code"));
        // Waiting until changeItem has 2 calls skips the gift's earlier call, which last would
        // otherwise return.
        JSONObject discount = await(() -> count(oid, "changeItem") == 2 ? last(oid, "changeItem") : null).getJSONArray("item_ids").getJSONObject(0);
        assertEquals(uuid(line2), discount.getString("uuid"));
        assertEquals(700, discount.getJSONObject("order_backjson").getIntValue("discount_price"));
        assertEquals(6800, await(() -> count(oid, "changeOrder") == 2 ? last(oid, "changeOrder") : null).getIntValue("customer_price"));
    }

    @Test
    void transferRefundsTheSourceAndAppendsToTheTarget() throws Exception {
        String source = ecoBill("i17A");
        String target = ecoBill("i17B");
        int line = lineOf(billOf("i17A"), TableData.DISH1);
        TransferDishesInfo info = new TransferDishesInfo();
        info.setBilldetailedid(String.valueOf(line));
        // Two of the line's three DISH1 portions move, with weight czcount 0.0.
        info.setCount(2.0);
        info.setCzcount(0.0);
        TransferDishesReq req = new TransferDishesReq();
        req.setEpNo(TableData.CASHIER);
        req.setSourceTableNo("i17A");
        req.setTargetTableNo("i17B");
        req.setIsPlot(0);
        req.setTransferdishes(List.of(info));
        assertEquals("0", transferDishesService.transferDishes(req, true).get("code"));

        // 源单退两份原菜，目标单加一批转来的两份
        JSONObject refund = await(() -> last(source, "partRefundDish"));
        assertEquals(uuid(line), refund.getJSONArray("items").getJSONObject(0).getString("uuid"));
        assertEquals(2, refund.getJSONArray("items").getJSONObject(0).getIntValue("count"));
        // The target started with the one batch from ecoBill, so the transfer is expected to add
        // the second, at index 1.
        JSONArray batches = await(() -> ecoOrder(target).getJSONArray("batches").size() == 2 ? ecoOrder(target).getJSONArray("batches") : null);
        JSONObject moved = batches.getJSONObject(1).getJSONArray("items").getJSONObject(0);
        assertEquals(String.valueOf(TableData.DISH1), moved.getString("did"));
        assertEquals(2, moved.getIntValue("count"));
        // queryForObject needs exactly one target line whose sourcebillid differs from its billid,
        // that is, the line brought over. Its uuid must match the appended ECO item.
        assertEquals(jdbc.queryForObject("SELECT omporderitemuuid FROM billdetailedlist WHERE billid = ? AND sourcebillid <> billid",
                String.class, billOf("i17B")), moved.getString("uuid"));
    }

    /** Moving a whole line and part of another in one transfer appends each moved line to the target once. */
    @Test
    void transferOfAWholeAndAPartLineAppendsEachLineOnce() throws Exception {
        // These two tables are not reset by freeTable, so the test frees them itself in the same
        // way.
        for (Object[] t : new Object[][]{{32802, "i328A"}, {32803, "i328B"}}) {
            jdbc.update("DELETE FROM billdetailedlist WHERE billid IN (SELECT billid FROM billlist WHERE tableid = ?)", t[0]);
            jdbc.update("DELETE FROM billlist WHERE tableid = ?", t[0]);
            jdbc.update("DELETE FROM `table` WHERE tableid = ?", t[0]);
            jdbc.update("INSERT INTO `table` (tableid, tableno, tablename, blid, status, tablestatus, fatherid, contain, resv_order, ognid) "
                    + "VALUES (?, ?, ?, ?, 0, 0, 0, 4, '', '1')", t[0], t[1], "桌" + t[1], TableData.BLID);
        }
        ecoBill("i328A");
        String target = ecoBill("i328B");
        String source = billOf("i328A");
        TransferDishesInfo info = new TransferDishesInfo();
        info.setBilldetailedid(String.valueOf(lineOf(source, TableData.DISH1)));
        info.setCount(1.0);
        info.setCzcount(0.0);
        TransferDishesReq req = new TransferDishesReq();
        req.setEpNo(TableData.CASHIER);
        req.setSourceTableNo("i328A");
        req.setTargetTableNo("i328B");
        req.setIsPlot(0);
        // DISH2's line moves whole through the detailed-list ids while one DISH1 portion moves
        // through transferdishes, so both paths run in one call.
        req.setBillDetailedList(List.of(String.valueOf(lineOf(source, TableData.DISH2))));
        req.setTransferdishes(List.of(info));
        assertEquals("0", transferDishesService.transferDishes(req, true).get("code"));

        JSONArray batches = await(() -> ecoOrder(target).getJSONArray("batches").size() == 2 ? ecoOrder(target).getJSONArray("batches") : null);
        // Each moved line is expected once in the appended batch, giving two items.
        assertEquals(2, batches.getJSONObject(1).getJSONArray("items").size(), String.valueOf(batches.getJSONObject(1)));
    }

    @Test
    void wholeBillReturnRefundsEveryLine() throws Exception {
        String oid = ecoBill("i17A");
        BackDishesReq req = ReturnDishesJobTest.backReq("i17A");
        req.setIsAll(1);
        assertEquals("0", backDishesService.backDishes(req).get("code"));
        JSONObject refund = await(() -> last(oid, "partRefundDish"));
        // With every line returned nothing is left to charge, so total_price is 0 and both lines
        // appear as refunded items.
        assertEquals(0, refund.getIntValue("total_price"));
        assertEquals(2, refund.getJSONArray("items").size());
        assertNotNull(refund.getJSONArray("items").getJSONObject(0).getString("uuid"));
    }

    @Test
    void reversalCancelsTheOrderAndOrdersAgain() throws Exception {
        String oid = ecoBill("i17A");
        String billid = billOf("i17A");
        String uuid = uuid(lineOf(billid, TableData.DISH1));
        // 订单中心(OMP)模式开台时记下的 OMP 订单
        jdbc.update("INSERT INTO omporder (billid, bill_num, omp_billid) SELECT billid, billno, omporderuuid FROM billlist WHERE billid = ?", billid);
        data.counter();
        CheckOutReq pay = new CheckOutReq();
        pay.setTableno("i17A");
        pay.setEpno(TableData.CASHIER);
        pay.setComputerip("127.0.0.1");
        // Pays the full 95.00 in cash; storedpay carries the same amount as 9500.
        pay.setAmount(95.0);
        PaymentListReq cash = new PaymentListReq();
        cash.setPmid(TableData.CASH);
        cash.setPrice(95.0);
        cash.setChangeamount(0.0);
        cash.setStoredpay(9500);
        pay.setPaymentlist(List.of(cash));
        assertEquals("0", checkOutService.checkOut(pay).get("code"));
        // The reversal starts only after ECO shows the order checked_out, so it acts on a paid
        // order.
        await(() -> "checked_out".equals(ecoOrder(oid).getString("status")) ? "paid" : null);

        DrawBillReq reverse = new DrawBillReq();
        reverse.setBillid(billid);
        reverse.setEpno(TableData.CASHIER);
        reverse.setComputerip("127.0.0.1");
        reverse.setRemark("i17 反结");
        assertEquals("0", billReverseService.billReverse(reverse).get("code"));
        // 原单撤销，重开的账单记下新订单号，菜品仍带结账前的 uuid
        await(() -> "cancelled".equals(ecoOrder(oid).getString("status")) ? "cancelled" : null);
        // NULLIF against the old id keeps the wait going until the bill records an order id other
        // than oid.
        String newOid = await(() -> jdbc.queryForObject("SELECT NULLIF(outorderid, ?) FROM billlist WHERE billid = ?", String.class, oid, billid));
        assertNotEquals(oid, newOid);
        assertEquals(billid, ecoOrder(newOid).getString("uuid"));
        // The re-ordered first item is expected to keep the uuid the DISH1 line had before
        // checkout.
        assertEquals(uuid, ecoOrder(newOid).getJSONArray("batches").getJSONObject(0).getJSONArray("items").getJSONObject(0).getString("uuid"));
    }

    /** Opens a table with sync on (the store's OMP shop ids kept), orders 3 × 20.00 and 1 × 35.00 and waits for the ECO order id. */
    private String ecoBill(String tableno) throws Exception {
        jdbc.update("UPDATE organizations SET onlineofflinesync = 1");
        // Inserts shop ids only when thirdmorginfo is empty, so a store that already has them
        // keeps its own.
        jdbc.update("INSERT INTO thirdmorginfo (merchantid, thirdbrandid, thridognid) SELECT 'i17m', 'i17b', 'i17s' FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM thirdmorginfo)");
        assertEquals("0", openTableService.openTable(TableData.openReq(tableno, 2)).get("code"));
        assertEquals("0", orderDishesService.orderDishes(TableData.orderReq(tableno,
                TableData.line(TableData.DISH1, 3, 20.0), TableData.line(TableData.DISH2, 1, 35.0))).get("code"));
        String billid = billOf(tableno);
        // Waits until the bill carries a non-empty outorderid, and returns it as the key of the
        // order in the stub's ECO state.
        return await(() -> jdbc.queryForObject("SELECT NULLIF(outorderid, '') FROM billlist WHERE billid = ?", String.class, billid));
    }

    private String billOf(String tableno) {
        // queryForObject needs exactly one bill for the table number; freeTable leaves each table
        // with only the current test's bill.
        return jdbc.queryForObject("SELECT b.billid FROM billlist b JOIN `table` t ON t.tableid = b.tableid WHERE t.tableno = ?", String.class, tableno);
    }

    private String uuid(int line) {
        String uuid = jdbc.queryForObject("SELECT omporderitemuuid FROM billdetailedlist WHERE billdetailedid = ?", String.class, line);
        // Asserted so later uuid comparisons cannot pass with null on both sides.
        assertNotNull(uuid);
        return uuid;
    }

    private JSONObject ecoOrder(String oid) throws Exception {
        // Orders in the stub's ECO state are keyed by ECO order id.
        return ((JSONObject) stubGet("state/eco")).getJSONObject("orders").getJSONObject(oid);
    }

    private int count(String oid, String action) throws Exception {
        JSONArray calls = ecoOrder(oid).getJSONArray(action);
        // An action that was never called has no array, so getJSONArray gives null and the count
        // is 0.
        return calls == null ? 0 : calls.size();
    }

    /** The last call of an action on an ECO order, or null before the first. */
    private JSONObject last(String oid, String action) throws Exception {
        JSONArray calls = ecoOrder(oid).getJSONArray(action);
        return calls == null ? null : calls.getJSONObject(calls.size() - 1);
    }
}
