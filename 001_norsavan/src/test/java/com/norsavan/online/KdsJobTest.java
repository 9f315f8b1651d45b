/*
 * Checks how ordered dishes reach kitchen displays. A direct send writes kdsinfo rows per device.
 * Starting to cook a line creates a billdetailedkds row, and a queued weighing event sets a line's
 * weighed quantity. The order is also pushed to a second KDS service on port 18093 and, only while
 * parametersetting.isopenkds is 1, to cxjKdsService, whose order the stub records. Bills come from
 * openAndOrder with distinct table numbers.
 */
package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.TableDao;
import com.norsavan.inte.kds_pz.service.IKdsService;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.service.BilldetailedkdsService;
import com.norsavan.service.CxjKdsService;
import com.norsavan.service.KdsEventService;
import com.norsavan.service.KdsService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Kitchen display: ordered dishes reach the area's KDS, the KDS starts cooking a line and reports
 * its weight; the cloud KDS and the CXJ box get the order.
 */
class KdsJobTest extends OnlineJobTest {

    @Autowired
    private KdsService kdsService;
    @Autowired
    private BilldetailedkdsService billdetailedkdsService;
    @Autowired
    private KdsEventService kdsEventService;
    @Autowired
    private IKdsService iKdsService;
    @Autowired
    private CxjKdsService cxjKdsService;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private TableDao tableDao;

    @Test
    void orderedDishesReachTheKitchen() {
        data.kitchenDisplay();
        String billid = openAndOrder("T301", OnlineData.line(OnlineData.DISH1, 2, 18.0), OnlineData.line(OnlineData.DISH2, 1, 30.0));
        // Takes the highest kdsinfo id before sending (0 on an empty table, through IFNULL), so
        // only rows written by this send are selected.
        int before = jdbc.queryForObject("SELECT IFNULL(MAX(id), 0) FROM kdsinfo", Integer.class);
        kdsService.sayToKdsForOrderDishes(billlistDao.get(billid), tableDao.getByTableno("T301"), billdetailedlistDao.getByBillid(billid));
        // 3002 不在这台 KDS 上显示
        List<Map<String, Object>> sent = jdbc.queryForList("SELECT * FROM kdsinfo WHERE id > ? AND deviceno = 'K3'", before);
        // Exactly one row for device K3, of type 1 and station "3", holding only the DISH1 line
        // with quantity 2.
        assertEquals(1, sent.size());
        assertEquals(1, sent.get(0).get("type"));
        assertEquals("3", sent.get(0).get("stationno"));
        // The kdsinfo column is JSON array text, and its billno field carries the billid.
        JSONArray dishes = JSON.parseArray((String) sent.get(0).get("kdsinfo"));
        assertEquals(1, dishes.size());
        assertEquals("T3D1", dishes.getJSONObject(0).getString("dishesno"));
        assertEquals(2.0, dishes.getJSONObject(0).getDoubleValue("num"), 0.001);
        assertEquals(billid, dishes.getJSONObject(0).getString("billno"));
    }

    @Test
    void theKitchenCooksAndWeighs() {
        String billid = openAndOrder("T302", OnlineData.line(OnlineData.DISH1, 1, 18.0), OnlineData.line(OnlineData.DISH3, 1, 40.0));
        List<Billdetailedlist> lines = billdetailedlistDao.getByBillid(billid);
        // Picks the DISH1 line's id. get() throws if that dish was not ordered.
        int line = lines.stream().filter(l -> l.getDishesid() == OnlineData.DISH1).findFirst().get().getBilldetailedid();
        Map<String, Object> req = new HashMap<>();
        req.put("billdetailedid", line);
        req.put("gamerno", OnlineData.WAITER);
        assertEquals("0", billdetailedkdsService.startCookDishes(req).get("code"));
        // A second start on the same line also returns "0", so a repeated start is accepted. The
        // row then holds gamerid 3002 for OnlineData.WAITER.
        assertEquals("0", billdetailedkdsService.startCookDishes(req).get("code"));
        Map<String, Object> cooking = jdbc.queryForMap("SELECT * FROM billdetailedkds WHERE billdetailedid = ?", line);
        assertEquals(3002, cooking.get("gamerid"));
        assertEquals(billid, cooking.get("billid"));
        req.put("gamerno", "3X99");
        // An unknown gamerno and, below, an unknown line id each return "1".
        assertEquals("1", billdetailedkdsService.startCookDishes(req).get("code"));
        req.put("gamerno", OnlineData.WAITER);
        req.put("billdetailedid", 3999999);
        assertEquals("1", billdetailedkdsService.startCookDishes(req).get("code"));

        // KDS 称重：称重菜按称得的重量计
        int weighed = lines.stream().filter(l -> l.getDishesid() == OnlineData.DISH3).findFirst().get().getBilldetailedid();
        // Queues a type-1, status-0 event whose dishNo is the DISH3 line id, with a count of 1.5.
        // kdsEvent should copy 1.5 into czcount and set the event's status to 1.
        jdbc.update("INSERT INTO kdsevent (type, status, dishNo, count, dishId, unitId) VALUES (1, 0, ?, 1.5, ?, ?)", weighed, OnlineData.DISH3, OnlineData.DNID);
        kdsEventService.kdsEvent();
        assertEquals(1.5, jdbc.queryForObject("SELECT czcount FROM billdetailedlist WHERE billdetailedid = ?", Double.class, weighed), 0.001);
        assertEquals(1, jdbc.queryForObject("SELECT status FROM kdsevent WHERE dishNo = ?", Integer.class, weighed));
    }

    @Test
    void cloudKdsAndTheCxjBoxGetTheOrder() throws Exception {
        String billid = openAndOrder("T303", OnlineData.line(OnlineData.DISH1, 1, 18.0));
        Billlist bill = billlistDao.get(billid);
        List<Billdetailedlist> lines = billdetailedlistDao.getByBillid(billid);
        iKdsService.orderDish(tableDao.getByTableno("T303"), bill, lines, OnlineData.orderReq("T303"));
        assertTrue(stubGet("requests?port=18093&path=/order/dish").toString().contains(billid));

        // 餐行健：门店未开启时不推送，开启后推送新单
        assertEquals(0, cxjKdsService.synchroAddBill(bill, lines, null));
        jdbc.update("UPDATE parametersetting SET isopenkds = 1");
        try {
            assertEquals(1, cxjKdsService.synchroAddBill(bill, lines, null));
        } finally {
            jdbc.update("UPDATE parametersetting SET isopenkds = 0");
        }
        // The push is asynchronous, so this waits up to 50 × 100 ms for the billid to appear in
        // the logged sync requests, without failing on timeout.
        for (int i = 0; i < 50 && !stubGet("requests?port=18092&path=/order/sync/index").toString().contains(billid); i++) {
            Thread.sleep(100);
        }
        JSONObject order = ((JSONObject) stubGet("state/cxj")).getJSONObject("orders").getJSONObject(billid);
        assertEquals("open", order.getString("status"));
        // One item, matching the single line ordered.
        assertEquals(1, order.getJSONObject("items").size());
    }
}
