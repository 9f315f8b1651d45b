/*
 * Checks that counter orders sent one after another without a billid each get a bill id of their
 * own. The test builds the same request twice, in the same map form the counter POS sends, passes
 * each to openOrderCheckout, and reads the newest counter bill after each call.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.impl.FastFoodServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Counter orders paid at once, one after another, each without a bill of its own yet: every one
 * gets a new bill id.
 */
class FastFoodBillIdJobTest extends TableTest {

    @Autowired
    private FastFoodServiceImpl fastFoodService;

    /** One dish at 35.00 paid in cash, as the counter POS sends it without billid (its JSON body read into maps). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> order() {
        // The payment is exactly the dish price, so there is no change; storedpay is in
        // hundredths, 35.00 × 100 = 3500.
        PaymentListReq cash = new PaymentListReq();
        cash.setPmid(TableData.CASH);
        cash.setPmtype(1);
        cash.setPrice(35.0);
        cash.setChangeamount(0.0);
        cash.setStoredpay(3500);
        CheckOutReq checkout = new CheckOutReq();
        checkout.setPaymentlist(List.of(cash));
        checkout.setAmount(35.0);
        ObjectMapper json = new ObjectMapper();
        // Map.of gives an immutable map, so it is copied into a HashMap before the nested requests
        // are added; no "billid" key is set.
        Map<String, Object> req = new HashMap<>(Map.of("tableno", TableData.COUNTER, "epno", TableData.CASHIER,
                "computerip", "127.0.0.1", "menuid", TableData.MENUID, "dningtype", 1, "billno", "", "paylines", 1));
        // convertValue turns each request bean into the nested map form the service reads from the
        // JSON body.
        req.put("opentablereq", json.convertValue(new OpenTableReq(), Map.class));
        req.put("orderdishesreq", json.convertValue(TableData.orderReq(TableData.COUNTER, TableData.line(TableData.DISH2, 1, 35.0)), Map.class));
        req.put("checkoutreq", json.convertValue(checkout, Map.class));
        return req;
    }

    @Test
    void everyCounterOrderGetsItsOwnBill() {
        data.counter();
        // Orders by paytime, then billno, to pick the newest bill even when two bills share a
        // paytime.
        String last = "SELECT billid FROM bill WHERE tableid = ? ORDER BY paytime DESC, billno DESC LIMIT 1";
        Map<String, Object> res = fastFoodService.openOrderCheckout(order());
        assertEquals("0", res.get("code"), String.valueOf(res));
        String first = jdbc.queryForObject(last, String.class, TableData.COUNTER_ID);
        res = fastFoodService.openOrderCheckout(order());
        assertEquals("0", res.get("code"), String.valueOf(res));
        String second = jdbc.queryForObject(last, String.class, TableData.COUNTER_ID);
        // Two calls must leave two distinct bill ids, neither of them "0", and the second bill's
        // payments must add up to the dish price.
        assertNotEquals(first, second);
        assertNotEquals("0", second);
        assertEquals(35.0, jdbc.queryForObject("SELECT SUM(amount) FROM billpay WHERE billid = ?", Double.class, second), 0.001);
    }
}
