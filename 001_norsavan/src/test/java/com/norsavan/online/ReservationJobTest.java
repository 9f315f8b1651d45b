/*
 * Seeds one reservation at the platform's endpoint and pulls it with the organisations, the
 * current period and the business date. It then checks that the yiding row keeps the times and
 * head count. Finally it reports a table opened without a reservation through hh_orders and checks
 * the row stored under the given bill id.
 */
package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.impl.YiDingServiceImpl;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Reservations of the platform (易订): the store pulls them with their times and acknowledges them;
 * a table opened without a reservation is reported as a walk-in order, kept with its bill.
 */
class ReservationJobTest extends JobTest {

    @Autowired
    private YiDingServiceImpl yiDingService;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private BillPriceService billPriceService;
    @Autowired
    private CarryOverDateService carryOverDateService;

    @Test
    void pullReservationsAndReportAWalkIn() throws Exception {
        AddedTypesData data = new AddedTypesData(jdbc);
        // 1200000 plus the clock's last five digits, so runs seldom reuse a number; a clock ending
        // 12345 gives 1212345.
        String resv = String.valueOf(1200000 + System.currentTimeMillis() % 100000);
        JSONObject order = new JSONObject();
        order.put("resv_order", resv);
        order.put("status", 1);
        order.put("table_code", "T1250");
        order.put("vip_name", "订客12");
        order.put("vip_phone", "13900012000");
        order.put("resv_num", 4);
        order.put("is_dish", 0);
        order.put("created_at", "2026-03-01 10:15:00");
        order.put("dest_time", "2026-03-01 18:30:00");
        stubPost("seed/yiding.orders", order);

        Map<String, Object> res = yiDingService.getYiDingOrdersS(cacheService.getOrganizations(), billPriceService.getPtidNow(false),
                carryOverDateService.getDate(1));
        assertEquals("0", res.get("code"), String.valueOf(res));
        // Both datetimes are formatted to the second, so the times must be stored exactly as sent.
        assertEquals("2026-03-01 18:30:00|2026-03-01 10:15:00|4", jdbc.queryForObject("SELECT CONCAT_WS('|', "
                + "DATE_FORMAT(dest_time, '%Y-%m-%d %H:%i:%s'), DATE_FORMAT(created_at, '%Y-%m-%d %H:%i:%s'), resv_num) FROM yiding WHERE resv_order = ?",
                String.class, resv));

        // 没有预订的开台：平台建散客单，门店记下账单
        data.table("T1251");
        Map<String, Object> walkIn = new HashMap<>();
        walkIn.put("status", 2);
        walkIn.put("table_code", "T1251");
        walkIn.put("member", 3);
        walkIn.put("billid", "T12-Y1");
        // An empty resv_order is the walk-in case, with no reservation behind the opened table.
        walkIn.put("resv_order", "");
        res = yiDingService.hh_orders(walkIn);
        assertEquals("0", res.get("code"), String.valueOf(res));
        // The walk-in row is found by its bill id and keeps the table code, with member stored as
        // resv_num.
        assertEquals("T1251|3", jdbc.queryForObject("SELECT CONCAT_WS('|', table_code, resv_num) FROM yiding WHERE billid = 'T12-Y1'",
                String.class));
    }
}
