/*
 * Integration tests of three jobs: pulling reservation orders, reporting a checkout to the
 * reservation service, and syncing head-office data into the store. Each test first posts with
 * stubPost what the outside service should answer, then calls the Spring service and checks rows
 * with SQL. Where a call goes out, it also reads back through stubGet the state or requests the
 * HTTP helper recorded. Tests that change shared tables such as easyset or merchants undo those
 * changes in finally blocks, so later tests see them as before.
 */
package com.norsavan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.common.PathUtil;
import com.norsavan.impl.SyncDataToStoreServiceImpl;
import com.norsavan.impl.YiDingServiceImpl;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.MerchantsService;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.OrderDishesService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Reservations (易订) and store links (ids 24000-24999): pulled orders without the platform's flags are
 * kept and confirmed, a checkout is reported once, a rounding rule and a marketing program link many
 * stores and the carry-over month keeps one row.
 */
class ReservationKeysJobTest extends JobTest {

    @Autowired
    private YiDingServiceImpl yiDingService;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private BillPriceService billPriceService;
    @Autowired
    private CarryOverDateService carryOverDateService;
    @Autowired
    private OpenTableService openTableService;
    @Autowired
    private OrderDishesService orderDishesService;
    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private SyncDataToStoreServiceImpl syncDataToStoreService;
    @Autowired
    private MerchantsService merchantsService;

    /**
     * Builds one reservation order as JSON with status 1, table T24001 and fixed created and
     * destination times. The is_dish key is added only when isDish is above zero, so passing 0
     * gives an order with no such key at all.
     */
    private JSONObject order(String resv, int isDish, int num) {
        JSONObject o = new JSONObject();
        o.put("resv_order", resv);
        o.put("status", 1);
        o.put("table_code", "T24001");
        o.put("resv_num", num);
        if (isDish > 0) {
            o.put("is_dish", isDish);
        }
        o.put("created_at", "2026-03-01 10:00:00");
        o.put("dest_time", "2026-03-01 18:00:00");
        return o;
    }

    /**
     * Calls the pull with the cached organizations, the ptid from getPtidNow(false) and carry-over
     * date 1. The arguments are the same on each call, so two pulls differ only in what was seeded
     * before them.
     */
    private Map<String, Object> pull() {
        return yiDingService.getYiDingOrdersS(cacheService.getOrganizations(), billPriceService.getPtidNow(false), carryOverDateService.getDate(1));
    }

    @Test
    void pulledOrdersWithoutFlagsAreKeptConfirmedAndPulledAgain() throws Exception {
        // Seeds the dish list of 24002, the one order below with is_dish 1; the last assert
        // expects its name 菜24 stored in yidingdishes.
        JSONObject dish = new JSONObject();
        dish.put("resv_order", "24002");
        dish.put("dishes", new JSONArray().fluentAdd(new JSONObject().fluentPut("cmbh", "T24D1").fluentPut("cmmc", "菜24")
                .fluentPut("cmsl", "1").fluentPut("resv_order", "24002")));
        stubPost("seed/yiding.dishes", dish);
        // One pull of two orders: 24001 has no is_dish key and 2 guests, and 24002 has is_dish 1
        // and 4 guests. Code "0" is the result of the pull as a whole.
        stubPost("seed/yiding.orders", new JSONArray().fluentAdd(order("24001", 0, 2)).fluentAdd(order("24002", 1, 4)));
        assertEquals("0", pull().get("code"));
        // 平台再次下发 24002：本地已有的预订按平台刷新
        stubPost("seed/yiding.orders", order("24002", 1, 6));
        // This pull carries only 24002, now with 6 guests, and the asserts expect resv_num 6, so
        // the stored row takes the new count instead of keeping 4. 24001 is absent from this pull
        // but must still have its row.
        pull();

        // The recorded state holds, per order id, a _confirmed entry once the job has confirmed
        // that order; only 24001 is checked.
        JSONObject orders = ((JSONObject) stubGet("state/yiding")).getJSONObject("orders");
        assertNotNull(orders.getJSONObject("24001").get("_confirmed"), "24001 confirmed");
        // CONCAT_WS joins the guest count and confirmcode, so "2|0" checks both in one query: 2
        // guests as pulled and confirmcode 0.
        assertEquals("2|0", jdbc.queryForObject("SELECT CONCAT_WS('|', resv_num, confirmcode) FROM yiding WHERE resv_order = '24001'", String.class));
        assertEquals(6, jdbc.queryForObject("SELECT resv_num FROM yiding WHERE resv_order = '24002'", Integer.class));
        assertEquals("菜24", jdbc.queryForObject("SELECT cmmc FROM yidingdishes WHERE resv_order = '24002' LIMIT 1", String.class));
    }

    /**
     * Counts recorded posts to yiDingOpen.do on port 18080 whose form bizContent holds table
     * T24003 and status 3; requests without a form are skipped by the null check. The match is on
     * the text of bizContent, so it expects "table_code":"T24003" and "status":3 written with no
     * spaces.
     */
    private long checkoutReports() throws Exception {
        return ((JSONArray) stubGet("requests?port=18080&path=yiDingOpen.do")).stream().map(r -> ((JSONObject) r).getJSONObject("form"))
                .filter(f -> f != null && String.valueOf(f.get("bizContent")).contains("\"table_code\":\"T24003\"")
                        && String.valueOf(f.get("bizContent")).contains("\"status\":3"))
                .count();
    }

    @Test
    void aCheckoutIsReportedToTheReservationServiceOnce() throws Exception {
        // Table 24003, numbered T24003, is the table that checkoutReports filters on.
        AddedTypesData data = new AddedTypesData(jdbc).shift();
        data.table(24003, "T24003");
        jdbc.update("DELETE FROM easyset");
        // easyset is left with this single row, and the cache is cleared so the services read it
        // instead of a cached setting; the finally block deletes it and clears the cache again.
        jdbc.update("INSERT INTO easyset (yuding, easysettype) VALUES (1, 0)");
        cacheService.clearCache(false);
        try {
            // Reports from earlier tests stay recorded, so the count is taken first and only the
            // difference is asserted.
            long before = checkoutReports();
            assertEquals("0", openTableService.openTable(AddedTypesData.POS.openReq("T24003", 2)).get("code"));
            orderDishesService.orderDishes(AddedTypesData.POS.orderReq("T24003", AddedTypesData.POS.line(AddedTypesData.DISH1, 1, 20.0, false)));
            CheckOutReq req = new CheckOutReq();
            req.setTableno("T24003");
            req.setEpno(AddedTypesData.CASHIER);
            req.setComputerip(AddedTypesData.IP);
            // The bill is one line of DISH1 at 20.0, so the amount and the cash price are both
            // 20.0 with no change.
            req.setAmount(20.0);
            PaymentListReq cash = new PaymentListReq();
            cash.setPmid(AddedTypesData.CASH);
            cash.setPrice(20.0);
            cash.setChangeamount(0.0);
            cash.setStoredpay(2000);
            req.setPaymentlist(new ArrayList<>(List.of(cash)));
            Map<String, Object> res = checkOutService.checkOut(req);
            assertEquals("0", res.get("code"), String.valueOf(res));

            // The check returns true once a new report has been recorded and null before that. The
            // 2-second sleep then leaves time for any second report to arrive, so that the assert
            // of exactly one new report can catch a duplicate.
            await(() -> checkoutReports() > before ? true : null);
            Thread.sleep(2000);
            assertEquals(1, checkoutReports() - before);
        } finally {
            jdbc.update("DELETE FROM easyset");
            cacheService.clearCache(false);
        }
    }

    @Test
    void aRuleAndAProgramLinkManyStoresAndTheMonthKeepsOneRow() throws Exception {
        // The current time in seconds, modulo 100000, doubled, gives a month value that varies
        // from run to run and is always even. For example 1700000123 seconds gives 123 * 2 = 246.
        // The second sync below sets month + 1.
        int month = (int) (System.currentTimeMillis() / 1000 % 100000) * 2;
        JSONObject rule = new JSONObject();
        rule.put("accountaccuracyid", 24001);
        rule.put("isdownload", 1);
        rule.put("status", 1);
        rule.put("isdelete", 0);
        // ognids lists both stores, 24001 and 24002; the count of 2 in ognaccountaccuracy expects
        // one link row per listed store.
        rule.put("ognids", "24001,24002");
        JSONObject program = new JSONObject();
        program.put("programid", 24001);
        program.put("programname", "方案24");
        program.put("favourabletype", 24);
        program.put("programtype", 24);
        // The program lists its stores as an ognList of two entries; the asserts expect two
        // ognmarketingprogram rows for program 24001.
        program.put("ognList", new JSONArray().fluentAdd(new JSONObject().fluentPut("programid", 24001).fluentPut("ognid", 24001))
                .fluentAdd(new JSONObject().fluentPut("programid", 24001).fluentPut("ognid", 24002)));
        JSONObject hq = new JSONObject();
        hq.put("accountaccuracy", new JSONArray().fluentAdd(rule));
        hq.put("fullcut", new JSONArray().fluentAdd(program));
        hq.put("carryover", new JSONArray().fluentAdd(new JSONObject().fluentPut("monthvalue", month)));
        Map<String, Object> req = new HashMap<>();
        req.put("ognid", 1);
        req.put("webUrl", PathUtil.getWebUrl());
        // The merchants rows are saved before the sync, so the finally block can insert them again
        // after deleting them.
        List<Map<String, Object>> merchants = jdbc.queryForList("SELECT monthvalue FROM merchants");
        try {
            stubPost("seed/hq.data", hq);
            assertEquals("0", syncDataToStoreService.syncDataToStore(req).get("code"));
            // 总部的结转月份变了，再同步一次
            stubPost("seed/hq.data", new JSONObject().fluentPut("carryover", new JSONArray().fluentAdd(new JSONObject().fluentPut("monthvalue", month + 1))));
            // The second seed holds only carryover, so the rule and program are not sent again,
            // yet their counts of 2 are checked after this sync.
            Map<String, Object> res = syncDataToStoreService.syncDataToStore(req);
            assertEquals("0", res.get("code"), String.valueOf(res));

            assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM ognaccountaccuracy WHERE accountaccuracyid = 24001", Integer.class));
            assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM ognmarketingprogram WHERE programid = 24001", Integer.class));
            // After two syncs with different months there is still one merchants row, and
            // getMonthvalue returns the later value.
            assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM merchants", Integer.class));
            assertEquals(month + 1, merchantsService.getMonthvalue());
        } finally {
            // Removes both the link rows and the rule and program themselves, all by the 24001
            // ids.
            jdbc.update("DELETE FROM ognaccountaccuracy WHERE accountaccuracyid = 24001");
            jdbc.update("DELETE FROM accountaccuracy WHERE accountaccuracyid = 24001");
            jdbc.update("DELETE FROM ognmarketingprogram WHERE programid = 24001");
            jdbc.update("DELETE FROM marketingprogram WHERE programid = 24001");
            jdbc.update("DELETE FROM merchants");
            for (Map<String, Object> m : merchants) {
                jdbc.update("INSERT INTO merchants (monthvalue) VALUES (?)", m.get("monthvalue"));
            }
        }
    }
}
