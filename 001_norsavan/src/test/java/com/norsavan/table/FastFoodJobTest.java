/*
 * Tests the one-step counter sale, in which openOrderCheckout opens, orders and pays for a bill in
 * a single call. The request helper builds the map the counter POS sends for a fixed 75.00 order
 * paid in cash with a chosen amount. FastFoodReversalJobTest reuses it too. Asserts that a full
 * payment leaves one paid bill and no open bill, and that a short payment leaves nothing behind.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.impl.FastFoodServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A fast-food (counter) order: open, order and pay in one request.
 */
class FastFoodJobTest extends TableTest {

    @Autowired
    private FastFoodServiceImpl fastFoodService;

    /**
     * One shared mapper converts the request beans into maps.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /** The request as the counter POS sends it (the JSON body, read into maps). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> request(double paid) {
        OpenTableReq open = new OpenTableReq();
        open.setFastfoodno("");
        OrderDishesReq order = TableData.orderReq(TableData.COUNTER, TableData.line(TableData.DISH1, 2, 20.0),
                TableData.line(TableData.DISH2, 1, 35.0));
        PaymentListReq cash = new PaymentListReq();
        cash.setPmid(TableData.CASH);
        cash.setPmtype(1);
        cash.setPrice(paid);
        cash.setChangeamount(paid - 75.0);
        cash.setStoredpay((int) Math.round(Math.min(paid, 75.0) * 100));
        CheckOutReq checkout = new CheckOutReq();
        checkout.setPaymentlist(List.of(cash));
        checkout.setAmount(75.0);
        Map<String, Object> req = new HashMap<>();
        req.put("tableno", TableData.COUNTER);
        req.put("epno", TableData.CASHIER);
        req.put("computerip", "127.0.0.1");
        req.put("menuid", TableData.MENUID);
        req.put("dningtype", 1);
        req.put("billno", "");
        req.put("paylines", 1);
        req.put("opentablereq", JSON.convertValue(open, Map.class));
        req.put("orderdishesreq", JSON.convertValue(order, Map.class));
        req.put("checkoutreq", JSON.convertValue(checkout, Map.class));
        return req;
    }

    @Test
    void orderAndPayAtTheCounter() {
        data.counter();
        // Counts existing counter bills first, since other tests may leave bills on the same
        // counter.
        int before = jdbc.queryForObject("SELECT COUNT(*) FROM bill WHERE tableid = ?", Integer.class, TableData.COUNTER_ID);
        Map<String, Object> res = fastFoodService.openOrderCheckout(request(100));
        assertEquals("0", res.get("code"), String.valueOf(res));
        Map<String, Object> bill = jdbc.queryForMap("SELECT * FROM bill WHERE tableid = ? ORDER BY paytime DESC LIMIT 1", TableData.COUNTER_ID);
        assertEquals(before + 1, jdbc.queryForObject("SELECT COUNT(*) FROM bill WHERE tableid = ?", Integer.class, TableData.COUNTER_ID));
        // The paid bill has a total of 75.0 and payments summing to 75.0, and no open billlist row
        // remains for the counter.
        assertEquals(75.0, ((Number) bill.get("totalconsume")).doubleValue(), 0.001);
        assertEquals(75.0, jdbc.queryForObject("SELECT SUM(amount) FROM billpay WHERE billid = ?", Double.class, bill.get("billid")), 0.001);
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM billlist WHERE tableid = ?", Integer.class, TableData.COUNTER_ID));

        // 付款不足：不结账，什么都不留下
        res = fastFoodService.openOrderCheckout(request(50));
        // A payment of 50 against 75 fails with "9999", adds no bill and leaves no open billlist
        // row.
        assertEquals("9999", res.get("code"), String.valueOf(res));
        assertEquals(before + 1, jdbc.queryForObject("SELECT COUNT(*) FROM bill WHERE tableid = ?", Integer.class, TableData.COUNTER_ID));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM billlist WHERE tableid = ?", Integer.class, TableData.COUNTER_ID));
    }
}
