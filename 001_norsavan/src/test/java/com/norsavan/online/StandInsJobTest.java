/*
 * Each test seeds what an outside server should answer with stubPost, calls the service, then
 * checks the server's recorded state from stubGet and the database rows. The supply-chain tests
 * switch the logistics settings on and switch them off again in finally, clearing the cache each
 * time so the service reads the current settings. Those tests then poll the bill table until the
 * upload's mark appears. The PMS tests count the slips already recorded, or filter by bill number,
 * because earlier slips stay in the same list.
 */
package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.TableDao;
import com.norsavan.impl.DataToCloudServiceImpl;
import com.norsavan.impl.LoginServiceImpl;
import com.norsavan.model.Billlist;
import com.norsavan.service.CacheService;
import com.norsavan.service.SyncPrintDataToPmsService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * Jobs that end at an outside server's stand-in: the ECO refund of a mini-program payment, the
 * supply-chain upload of settled bills, the login clock check against the time server, and the
 * slips sent to the PMS print bridge.
 */
@ExtendWith(OutputCaptureExtension.class)
class StandInsJobTest extends OnlineJobTest {

    @Autowired
    private DataToCloudServiceImpl dataToCloudService;
    @Autowired
    private LoginServiceImpl loginService;
    @Autowired
    private SyncPrintDataToPmsService syncPrintDataToPmsService;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private TableDao tableDao;

    /** ECO refunds part of a paid order (the refund row is kept); a refund beyond what is left is refused and leaves no row. */
    @Test
    void refundAnEcoPayment() throws Exception {
        String billid = "i16E" + n;
        String orderId = "16" + n;
        // The paid row: 3000 for the order, type 0, keyed by payid i16P…, which the refund request
        // names as order_no.
        jdbc.update("INSERT INTO takeoutfoodbillpayinfo (uuid, billid, orderid, payid, paytype, type, money, createtime, remark) "
                + "VALUES (?, ?, ?, ?, 1, 0, 3000, NOW(), 'i16')", billid, billid, orderId, "i16P" + n);
        JSONObject paid = new JSONObject();
        paid.put("id", orderId);
        paid.put("amount_fen", 3000);
        // The platform reports the order paid 3000, the amount refunds are checked against.
        stubPost("paid", paid);

        Map<String, Object> res = ecoService.ecoRefund(refund(billid, "i16R1" + n, 1000));
        assertEquals("0", res.get("code"), String.valueOf(res));
        // The kept refund row stores the refunded 1000 as -1000.
        assertEquals(-1000L, jdbc.queryForObject("SELECT money FROM takeoutfoodbillpayinfo WHERE payid = ?", Long.class, "i16R1" + n));

        // After 1000 of 3000 was refunded, 2000 is left, so 2500 is refused.
        res = ecoService.ecoRefund(refund(billid, "i16R2" + n, 2500));
        assertEquals("1", res.get("code"));
        assertTrue(((Map<?, ?>) res.get("msg")).containsKey("退款金额超过可退金额"), String.valueOf(res));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM takeoutfoodbillpayinfo WHERE payid = ?", Integer.class, "i16R2" + n));
    }

    /**
     * order_no is always this test's payment payid; refundNo keys the refund row that is checked
     * afterwards.
     */
    private Map<String, Object> refund(String billid, String refundNo, long money) {
        Map<String, Object> req = new HashMap<>();
        req.put("billid", billid);
        req.put("order_no", "i16P" + n);
        req.put("refund_no", refundNo);
        req.put("money", money);
        return req;
    }

    /** The settled bills of the day go to the supply chain, signed, as orders keyed by index; accepted, they are marked sent. */
    @Test
    void uploadSettledBillsToTheSupplyChain() throws Exception {
        String billid = settledTakeout("i16CL" + n);
        JSONObject secret = new JSONObject();
        secret.put("i16key", "i16pwd");
        // The key/password pair seeded here matches configure's logisticsapikey and
        // logisticsapipwd written next.
        stubPost("seed/supply.secrets", secret);
        // Points the logistics upload at the local endpoint on port 18098 and switches it on.
        jdbc.update("UPDATE configure SET logisticstype = 0, logisticsbaseurl = 'http://127.0.0.1:18098/', logisticsisopen = '1', "
                + "buttmode = '1', logisticsapikey = 'i16key', logisticsapipwd = 'i16pwd'");
        jdbc.update("UPDATE parametersetting SET islogisticsopen = 1");
        // 默认主成本中心(9999)：浮加项的成本归属
        jdbc.update("INSERT IGNORE INTO costdepartment (cdid, cdno, cdname, status, ognid, isinit) VALUES (16001, '9999', 'i16 主成本中心', 0, 1, 0)");
        cacheService.clearCache(false);
        try {
            dataToCloudService.toSupplyChain();
            // The business date names the list the orders are filed under, as "1/" plus the day.
            String day = carryOverDateService.getDate(1);
            // Polls up to 100 times, 100 ms apart (about 10 s), until the bill's chainuploadstatus
            // equals its paylines, the mark of a bill sent in full.
            for (int i = 0; i < 100 && jdbc.queryForObject("SELECT COUNT(*) FROM bill WHERE billid = ? AND chainuploadstatus = paylines",
                    Integer.class, billid) == 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM bill WHERE billid = ? AND chainuploadstatus = paylines", Integer.class, billid));
            JSONArray orders = ((JSONObject) stubGet("state/supply_chain")).getJSONArray("1/" + day);
            // An order matches when its o_order oid is the bill id.
            assertTrue(orders.stream().anyMatch(o -> billid.equals(((JSONObject) o).getJSONObject("o_order").getString("oid"))), String.valueOf(orders));
        } finally {
            jdbc.update("UPDATE configure SET logisticsisopen = '0'");
            jdbc.update("UPDATE parametersetting SET islogisticsopen = 0");
            jdbc.update("DELETE FROM costdepartment WHERE cdid = 16001");
            cacheService.clearCache(false);
        }
    }

    /** A settled bill's box fee reaches the supply chain as one extra line of quantity 1 at the fee's price. */
    @Test
    void boxFeeLineCarriesQuantityOne() throws Exception {
        String billid = settledTakeout("i32300" + n);
        // Gives the settled bill a box fee of 2.5.
        jdbc.update("UPDATE bill SET packing = 2.5, packingrealprice = 2.5 WHERE billid = ?", billid);
        jdbc.update("UPDATE configure SET logisticstype = 0, logisticsbaseurl = 'http://127.0.0.1:18098/', logisticsisopen = '1', "
                + "buttmode = '1', logisticsapikey = 'i32300key', logisticsapipwd = 'i32300pwd'");
        jdbc.update("UPDATE parametersetting SET islogisticsopen = 1");
        jdbc.update("INSERT IGNORE INTO costdepartment (cdid, cdno, cdname, status, ognid, isinit) VALUES (32300, '9999', 'i32300 主成本中心', 0, 1, 0)");
        cacheService.clearCache(false);
        try {
            dataToCloudService.toSupplyChain();
            for (int i = 0; i < 100 && jdbc.queryForObject("SELECT COUNT(*) FROM bill WHERE billid = ? AND chainuploadstatus = paylines",
                    Integer.class, billid) == 0; i++) {
                Thread.sleep(100);
            }
            JSONObject items = ((JSONObject) stubGet("state/supply_chain")).getJSONArray("1/" + carryOverDateService.getDate(1)).stream()
                    .map(JSONObject.class::cast).filter(o -> billid.equals(o.getJSONObject("o_order").getString("oid")))
                    .findFirst().orElseThrow(AssertionError::new).getJSONObject("o_order_item");
            // o_order_item is keyed by index, so its values are searched for the item with did
            // chf_001.
            JSONObject fee = items.values().stream().map(JSONObject.class::cast).filter(i -> "chf_001".equals(i.getString("did")))
                    .findFirst().orElseThrow(AssertionError::new);
            assertEquals(2.5, fee.getDoubleValue("price"), 0.001);
            assertEquals(1.0, fee.getDoubleValue("amount"), 0.001);
        } finally {
            jdbc.update("UPDATE configure SET logisticsisopen = '0'");
            jdbc.update("UPDATE parametersetting SET islogisticsopen = 0");
            jdbc.update("DELETE FROM costdepartment WHERE cdid = 32300");
            cacheService.clearCache(false);
        }
    }

    /** At login the server's clock is compared with the time server's, which answers this machine's time: nothing to set. */
    @Test
    void compareTheClockWithTheTimeServer(CapturedOutput output) throws Exception {
        // Count of earlier time-server requests, so this login's request is the one at that index.
        int asked = ((JSONArray) stubGet("ntp")).size();
        loginService.getWebsiteDatetime();
        JSONArray requests = (JSONArray) stubGet("ntp");
        // The request must have been answered, so the comparison used the time server's clock.
        assertTrue(requests.size() > asked && requests.getJSONObject(asked).getBooleanValue("answered"), String.valueOf(requests));
        // The log line states the difference is under three minutes and no correction is made.
        assertTrue(output.getOut().contains("本地时间与互联网时间差前后差小于三分钟,不进行修正"));
    }

    /** The guest slip of an open bill reaches the PMS print bridge with the brand, the bill and its dishes. */
    @Test
    void guestSlipToThePmsPrintBridge() throws Exception {
        // INSERT IGNORE keeps an existing brand 16001; the slip's brand is checked against the
        // lowest brandid, whichever brand that is.
        jdbc.update("INSERT IGNORE INTO brand (brandid, brandname, status) VALUES (16001, 'i16 品牌', 0)");
        // 桌号 T313016 即桌台 16016
        String billid = openAndOrder("T313016", OnlineData.line(OnlineData.DISH1, 2, 18.0));
        String billno = billlistDao.get(billid).getBillno();
        // Table 16016 is the table behind T313016.
        syncPrintDataToPmsService.synchroCustomPrintDataToPms(billlistDao.get(billid), billdetailedlistDao.getByBillid(billid), tableDao.get(16016));

        JSONObject slip = ((JSONObject) stubGet("state/pms_bridge")).getJSONArray("slips").stream().map(JSONObject.class::cast)
                .filter(s -> billno.equals(s.getString("order_no"))).findFirst().orElseThrow(AssertionError::new).getJSONObject("data");
        assertEquals("guest_bill", slip.getString("print_type"));
        assertEquals(jdbc.queryForObject("SELECT brandname FROM brand ORDER BY brandid LIMIT 1", String.class), slip.getString("brand_name"));
        // The table name is the table code with the 桌 prefix.
        assertEquals("桌T313016", slip.getString("table_name"));
        assertEquals(1, slip.getJSONArray("dishs_info").getJSONObject(0).getJSONArray("dishes").size());
    }

    /** The guest, precheck and checkout slips of a bill list its dish with the dish's name, count and price. */
    @Test
    void pmsSlipsCarryTheDishLines() throws Exception {
        jdbc.update("INSERT IGNORE INTO brand (brandid, brandname, status) VALUES (16001, 'i16 品牌', 0)");
        String billid = openAndOrder("T313017", OnlineData.line(OnlineData.DISH1, 2, 18.0));
        // Slips already recorded, so only those sent by this test are examined.
        int sent = ((JSONObject) stubGet("state/pms_bridge")).getJSONArray("slips").size();
        Billlist bill = billlistDao.get(billid);
        // Gives the open bill precheck and pay times and a payer, so the same bill can feed the
        // precheck and checkout slips.
        bill.setPretime(new Date());
        bill.setPaytime(new Date());
        bill.setPayuserid(bill.getUseepid());
        syncPrintDataToPmsService.synchroCustomPrintDataToPms(bill, billdetailedlistDao.getByBillid(billid), tableDao.get(16017));
        syncPrintDataToPmsService.synchroBillPrePrintDataToPms(bill, billdetailedlistDao.getByBillid(billid), tableDao.get(16017));
        syncPrintDataToPmsService.synchroCheckOutPrintDataToPms(bill, billdetailedlistDao.getByBillid(billid));

        JSONArray all = ((JSONObject) stubGet("state/pms_bridge")).getJSONArray("slips");
        List<JSONObject> slips = all.subList(sent, all.size()).stream().map(JSONObject.class::cast)
                .filter(s -> bill.getBillno().equals(s.getString("order_no"))).collect(Collectors.toList());
        // One slip each from the guest, precheck and checkout calls.
        assertEquals(3, slips.size());
        for (JSONObject slip : slips) {
            JSONObject dish = slip.getJSONObject("data").getJSONArray("dishs_info").getJSONObject(0).getJSONArray("dishes").getJSONObject(0);
            // Name, quantity and price joined give "线上菜一 2.0 18.0" for two at 18.0; the slip's
            // print_type is the failure message.
            assertEquals("线上菜一 2.0 18.0", dish.getString("dish_name") + " " + dish.getString("dish_qty") + " " + dish.getString("dish_price"),
                    slip.getString("print_type"));
        }
    }
}
