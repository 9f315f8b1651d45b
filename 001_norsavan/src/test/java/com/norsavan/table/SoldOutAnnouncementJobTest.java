/*
 * Checks that sold-out changes made through GuqingServiceImpl reach web ordering, by reading the
 * state a stub serves at state/sold_out after each change. The first test sets and lifts the
 * sold-out of one dish, then sets it again and lets updateGuqingDishesStatus, given a past date,
 * end it. Between steps, heldSoldOut polls the stub rather than assuming the change is visible
 * when the call returns. The second test seeds a stored topping-limit batch in weixguqinginfo and
 * has weixGuqingrequest resend it.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.bean.SellOffReq;
import com.norsavan.impl.GuqingServiceImpl;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A dish sold out at the store, its sold-out lifted or expired with its day, is announced to web
 * ordering.
 */
class SoldOutAnnouncementJobTest extends JobTest {

    @Autowired
    private GuqingServiceImpl guqingService;

    /**
     * Holds saulpay as read before the sold-out test sets it to 1, so restore can write it back.
     */
    private Integer saulpay;

    /**
     * Runs after each test. It removes every guqing row of DISH2 so a sold-out left by a failed
     * assertion does not carry into the next test, and puts the saved saulpay back on all
     * parametersetting rows.
     */
    @AfterEach
    void restore() {
        jdbc.update("DELETE FROM guqing WHERE dishesid = ?", AddedTypesData.DISH2);
        jdbc.update("UPDATE parametersetting SET saulpay = ?", saulpay);
    }

    /**
     * Builds a sell-off of DISH2 in the single unit DNID, sent by the cashier; the first test uses
     * flag 1 to set the sold-out and flag 0 to lift it.
     */
    private SellOffReq sellOff(int flag) {
        SellOffReq req = new SellOffReq();
        req.setEpno(AddedTypesData.CASHIER);
        req.setGuqingtype(1);
        req.setGuqingflag(flag);
        req.setDishesid(AddedTypesData.DISH2);
        req.setDnids(List.of(AddedTypesData.DNID));
        req.setGuqingMsg("沽清12");
        return req;
    }

    /** Waits up to 5 s for web ordering to hold the dish sold out (or not); whether it holds it then. */
    private boolean heldSoldOut(boolean expected) throws Exception {
        // Starting from the opposite of expected makes the loop run at least once. It polls every
        // 100 ms, at most 50 times (about 5 s), and stops as soon as the stub's JSON text contains
        // or lacks the dish's did entry as expected; the last reading is returned for the caller
        // to assert on.
        boolean held = !expected;
        for (int i = 0; i < 50 && held != expected; i++) {
            Thread.sleep(100);
            held = ((JSONObject) stubGet("state/sold_out")).toJSONString().contains("\"did\":" + AddedTypesData.DISH2);
        }
        return held;
    }

    @Test
    void soldOutCancelAndExpiryReachWebOrdering() throws Exception {
        // Constructed only for its constructor; the object itself is not kept.
        new AddedTypesData(jdbc);
        saulpay = jdbc.queryForObject("SELECT saulpay FROM parametersetting LIMIT 1", Integer.class);
        // Switches saulpay to 1 on every parametersetting row for the rest of this test; the value
        // read just above is what restore puts back.
        jdbc.update("UPDATE parametersetting SET saulpay = 1");
        assertEquals("0", guqingService.setSellOfnew(sellOff(1), "").get("code"));
        assertTrue(heldSoldOut(true));
        assertEquals("0", guqingService.setSellOfnew(sellOff(0), "").get("code"));
        assertFalse(heldSoldOut(false));

        // 餐段沽清过了营业日：解除沽清也通知到
        assertEquals("0", guqingService.setSellOfnew(sellOff(1), "").get("code"));
        assertTrue(heldSoldOut(true));
        // Calls the day-status update with a business date long past; the test then expects the
        // sold-out set just above to be gone from web ordering too.
        guqingService.updateGuqingDishesStatus("", "2000-01-01", 0, 1, "");
        assertFalse(heldSoldOut(false));
    }

    @Test
    void aStoredToppingLimitIsResent() throws Exception {
        // 配料限量上传失败后留下的批次：补发到首次上传的地址
        jdbc.update("INSERT INTO weixguqinginfo (wid, guqingtype, dishs, online, status, shopid, shopkey) "
                + "VALUES ('w40371', 13, '[{\"id\":40371,\"number\":3}]', 0, 0, '40371', 'k40371')");
        // The seeded row has status 0 and guqingtype 13 with one dish limited to 3. After the
        // resend, its status must read 1 and the stub must hold a topping_limit entry under the
        // row's shopid.
        guqingService.weixGuqingrequest();
        assertEquals(1, jdbc.queryForObject("SELECT status FROM weixguqinginfo WHERE wid = 'w40371'", Integer.class));
        assertTrue(((JSONObject) stubGet("state/sold_out")).getJSONObject("40371").containsKey("topping_limit"));
    }
}
