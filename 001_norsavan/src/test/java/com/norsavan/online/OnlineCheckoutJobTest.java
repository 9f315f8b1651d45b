/*
 * Builds four checkouts the server makes from platform input, each on a freshly seeded table, and
 * asserts the same outcome: a WeChat pay-first order pulled from the platform stub after a
 * pay.insert message, the same kind of order priced and paid through the mini-program calls, a
 * pay-after payment against a bill opened at the POS, and a Meituan pay notification. Every test
 * orders two dish 1 at 20.00. Through assertSettled, each checks that the table's payments sum to
 * 40.00 and that no billlist row is left. Setup saves shopkey, one test overwrites it, and restore
 * writes it back after every test.
 */
package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.bean.weixin.SaulPayCheck;
import com.norsavan.bean.weixin.SaulPayCheckData;
import com.norsavan.bean.weixin.SaulPayCheckInfo;
import com.norsavan.bean.weixin.WeixOrder;
import com.norsavan.bean.weixin.WeixOrderDishes;
import com.norsavan.bean.weixin.WeixOrderInfo;
import com.norsavan.bean.weixin.WeixReturnBean;
import com.norsavan.impl.WeixServiceImpl;
import com.norsavan.service.MeituanAllinPayService;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.WeixOrderService;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The checkouts the server builds itself from what the ordering platforms send: WeChat pay-first
 * (through the platform, or asked by the mini-program), pay-after and the Meituan pay callback. A
 * pay-first order whose checkout fails leaves nothing on the table.
 */
class OnlineCheckoutJobTest extends JobTest {

    @Autowired
    private WeixServiceImpl weixService;
    @Autowired
    private WeixOrderService weixOrderService;
    @Autowired
    private MeituanAllinPayService meituanAllinPayService;
    @Autowired
    private OpenTableService openTableService;
    @Autowired
    private OrderDishesService orderDishesService;

    /**
     * Rebuilt before each test, so every test seeds the shift and the online user again.
     */
    private AddedTypesData data;
    private String shopkey;

    @BeforeEach
    void data() {
        data = new AddedTypesData(jdbc).shift().onlineUser();
        // LIMIT 1 reads the first row only, while restore writes the value to every row.
        shopkey = jdbc.queryForObject("SELECT shopkey FROM parametersetting LIMIT 1", String.class);
    }

    @AfterEach
    void restore() {
        jdbc.update("UPDATE parametersetting SET shopkey = ?", shopkey);
    }

    /** A WeChat order of two dish 1 (40.00) on the table, paid with the payment method pmid. */
    private static WeixOrder order(String tableno, int pmid) {
        WeixOrderDishes dish = new WeixOrderDishes();
        dish.setDid(AddedTypesData.DISH1);
        dish.setDuid(AddedTypesData.DNID);
        // Two dishes at 20.0 give the 40.00 that the payment and every assertion use.
        dish.setNumber(2.0);
        dish.setPrice(20.0);
        dish.setBargainprice(0);
        dish.setBgift(0);
        WeixOrderInfo info = new WeixOrderInfo();
        // nanoTime makes the identify unique; it serves as both the order's id and the payment's
        // oid, and it keys the order in the platform stub's state.
        info.setIdentify("W12-" + System.nanoTime());
        info.setTableno(tableno);
        info.setPeople("2");
        info.setNormalitems(List.of(dish));
        WeixOrder order = new WeixOrder();
        order.setIdentify(info.getIdentify());
        order.setOrder_info(info);
        order.setPay_info(pay(tableno, info.getIdentify(), pmid));
        return order;
    }

    /** The platform's payment of 40.00 for the order oid with the payment method pmid. */
    private static SaulPayCheck pay(String tableno, String oid, int pmid) {
        SaulPayCheckInfo pay = new SaulPayCheckInfo();
        pay.setSource("store" + pmid);
        pay.setPmid(pmid);
        pay.setAmount(40.0);
        // amount is in yuan and storepay in fen, so 40.0 and 4000 are the same sum.
        pay.setStorepay(4000);
        SaulPayCheckData data = new SaulPayCheckData();
        data.setOid(oid);
        SaulPayCheck check = new SaulPayCheck();
        check.setTable(tableno);
        check.setData(data);
        check.setPay_info(List.of(pay));
        return check;
    }

    /** Opens the table for two guests at the POS and orders two dish 1 (40.00); the opening's result. */
    private Map<String, Object> openAndOrder(String tableno) {
        Map<String, Object> res = openTableService.openTable(AddedTypesData.POS.openReq(tableno, 2));
        assertEquals("0", res.get("code"), String.valueOf(res));
        // Only the opening's code is checked here; the caller uses the opening's billno to address
        // the payment.
        orderDishesService.orderDishes(AddedTypesData.POS.orderReq(tableno, AddedTypesData.POS.line(AddedTypesData.DISH1, 2, 20.0, false)));
        return res;
    }

    /** The table's bill is settled for 40.00 and no bill stays open on it. */
    private void assertSettled(int tableid) {
        // With no payment rows, SUM gives null; IFNULL turns that into 0, so a checkout that never
        // happened fails against 40 instead of throwing on null.
        assertEquals(40.0, jdbc.queryForObject("SELECT IFNULL(SUM(p.amount), 0) FROM billpay p JOIN bill b ON b.billid = p.billid WHERE b.tableid = ?",
                Double.class, tableid), 0.001);
        assertEquals(0, openBills(tableid));
    }

    private int openBills(int tableid) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM billlist WHERE tableid = ?", Integer.class, tableid);
    }

    @Test
    void payFirstThroughThePlatform() throws Exception {
        int tableid = data.table("T1261");
        // The platform path runs with a fixed shopkey; restore puts the saved key back afterwards.
        jdbc.update("UPDATE parametersetting SET shopkey = 'shop12'");
        // Both rounds use the same table: the cash round settles it first, then 12999 is a payment
        // method this test never seeds.
        for (int pmid : new int[]{AddedTypesData.CASH, 12999}) {
            WeixOrder order = order("T1261", pmid);
            // The round trip through JSON turns the bean into the JSONObject the stub stores.
            stubPost("seed/wechat.orders", JSON.parseObject(JSON.toJSONString(order)));
            JSONObject msg = new JSONObject();
            msg.put("action", "pay.insert");
            msg.put("identify", order.getIdentify());
            if (pmid == AddedTypesData.CASH) {
                weixOrderService.uploadAfterPaymentBill(msg.toJSONString());
                assertSettled(tableid);
                assertEquals("completed", ((JSONObject) stubGet("state/wechat_orders")).getJSONObject(order.getIdentify()).getString("status"));
            } else {
                // 门店没有的支付方式：结账失败，平台收到失败，桌台上不留账单
                assertThrows(RuntimeException.class, () -> weixOrderService.uploadAfterPaymentBill(msg.toJSONString()));
                // The platform stub still records "failed" even though the call threw.
                assertEquals("failed", ((JSONObject) stubGet("state/wechat_orders")).getJSONObject(order.getIdentify()).getString("status"));
                assertEquals(0, openBills(tableid));
                // A failed pay-first checkout leaves the table free as well as billless.
                assertEquals(0, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableid = ?", Integer.class, tableid));
            }
        }
    }

    @Test
    void payFirstFromTheMiniProgram() {
        int tableid = data.table("T1262");
        WeixOrder order = order("T1262", AddedTypesData.CASH);
        // The result's data is round-tripped through JSON so cost can be read whatever type the
        // data holds.
        assertEquals(40.0, JSON.parseObject(JSON.toJSONString(weixService.preCalculation(order).getData())).getDoubleValue("cost"), 0.001);
        WeixReturnBean res = weixService.prePay(order);
        assertEquals(1, res.getSuccess(), res.getMsg());
        assertSettled(tableid);
    }

    @Test
    void payAfter() {
        int tableid = data.table("T1263");
        // The billno from the POS opening serves as the payment's oid, so the payment lands on the
        // bill that is already open.
        WeixReturnBean paid = weixService.payOrder(pay("T1263", (String) openAndOrder("T1263").get("billno"), AddedTypesData.CASH));
        assertEquals(1, paid.getSuccess(), paid.getMsg());
        assertSettled(tableid);
    }

    @Test
    void meituanPayCallback() {
        int tableid = data.table("T1264");
        // INSERT IGNORE keeps any existing pmid 21 row, so the test relies on whatever type and
        // status that row already has.
        jdbc.update("INSERT IGNORE INTO payment (pmid, pmno, pmname, pmtype, status, isnoshishouflag, isnoinvoiceflag, shishoupercent) "
                + "VALUES (21, '21', '美团支核一体', 3, 0, 1, 1, 100)");
        JSONObject notify = new JSONObject();
        // The notification names the opened bill by its billno.
        notify.put("vendorOrderId", openAndOrder("T1264").get("billno"));
        notify.put("merchantAmount", 40.0);
        notify.put("payAmount", new BigDecimal("40.00"));
        notify.put("payActualAmount", new BigDecimal("40.00"));
        meituanAllinPayService.payAfter(notify.toJSONString());
        assertSettled(tableid);
    }
}
