package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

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
 * Reverse a fast-food (counter) bill: the bill opens again at the counter and its menu comes back.
 */
class FastFoodReversalJobTest extends TableTest {

    @Autowired
    private FastFoodServiceImpl fastFoodService;

    @Test
    void reverseACounterBill() throws Exception {
        data.counter();
        ObjectMapper json = new ObjectMapper();
        PaymentListReq cash = new PaymentListReq();
        cash.setPmid(TableData.CASH);
        cash.setPmtype(1);
        cash.setPrice(20.0);
        cash.setStoredpay(2000);
        CheckOutReq checkout = new CheckOutReq();
        checkout.setPaymentlist(List.of(cash));
        checkout.setAmount(20.0);
        OpenTableReq open = new OpenTableReq();
        open.setFastfoodno("");
        Map<String, Object> req = new HashMap<>();
        req.put("tableno", TableData.COUNTER);
        req.put("epno", TableData.CASHIER);
        req.put("computerip", "127.0.0.1");
        req.put("menuid", TableData.MENUID);
        req.put("dningtype", 1);
        req.put("billno", "");
        req.put("billid", "-666666");
        req.put("paylines", 1);
        req.put("opentablereq", json.convertValue(open, Map.class));
        req.put("orderdishesreq", json.convertValue(TableData.orderReq(TableData.COUNTER, TableData.line(TableData.DISH1, 1, 20.0)), Map.class));
        req.put("checkoutreq", json.convertValue(checkout, Map.class));
        Map<String, Object> res = fastFoodService.openOrderCheckout(req);
        assertEquals("0", res.get("code"), String.valueOf(res));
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
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM billlist WHERE billid = ?", Integer.class, bill.get("billid")));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM bill WHERE billid = ?", Integer.class, bill.get("billid")));
        assertNotNull(res.get("list"));
        // 没有的账单号
        reverse.put("billno", "T12-NONE");
        assertEquals("1901", fastFoodService.fastFoodCounterCheckout(reverse).get("code"));
    }
}
