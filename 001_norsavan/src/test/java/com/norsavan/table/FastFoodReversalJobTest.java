/*
 * Tests the reversal of a paid counter bill with fastFoodCounterCheckout. The test first makes a
 * paid bill with FastFoodJobTest.request and a billid key added. It then sends a reversal map
 * naming that bill by billno and payshift, with a manager as granter. Afterwards the bill must be
 * back in billlist and gone from bill.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.norsavan.impl.FastFoodServiceImpl;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Reverse a fast-food (counter) bill: the bill opens again at the counter and its menu comes back.
 */
class FastFoodReversalJobTest extends TableTest {

    @Autowired
    private FastFoodServiceImpl fastFoodService;

    @Test
    void reverseACounterBill() throws Exception {
        data.counter();
        // 快餐下单结账（75.00），账单号由门店生成
        Map<String, Object> req = FastFoodJobTest.request(100);
        // Adds a billid key to the shared request before checkout.
        req.put("billid", "-666666");
        Map<String, Object> res = fastFoodService.openOrderCheckout(req);
        assertEquals("0", res.get("code"), String.valueOf(res));
        // Reads back the newest counter bill, whose number and shift identify it to the reversal.
        Map<String, Object> bill = jdbc.queryForMap("SELECT billid, billno, payshift FROM bill WHERE tableid = ? ORDER BY paytime DESC LIMIT 1", TableData.COUNTER_ID);

        Map<String, Object> reverse = new HashMap<>();
        reverse.put("epno", TableData.CASHIER);
        reverse.put("grantepno", TableData.MANAGER);
        reverse.put("payshift", bill.get("payshift"));
        reverse.put("tableno", TableData.COUNTER);
        reverse.put("billno", bill.get("billno"));
        reverse.put("dningtype", 1);
        reverse.put("computerip", "127.0.0.1");
        reverse.put("remark", "反结12");
        res = fastFoodService.fastFoodCounterCheckout(reverse);
        assertEquals("0", res.get("code"), String.valueOf(res));
        // Reversal moves the bill from bill back to billlist under the same billid and returns a
        // list.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM billlist WHERE billid = ?", Integer.class, bill.get("billid")));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM bill WHERE billid = ?", Integer.class, bill.get("billid")));
        assertNotNull(res.get("list"));
        // 没有的账单号
        reverse.put("billno", "T12-NONE");
        // A billno with no bill is refused with "1901".
        assertEquals("1901", fastFoodService.fastFoodCounterCheckout(reverse).get("code"));
    }
}
