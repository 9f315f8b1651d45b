package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.norsavan.JobTest;
import com.norsavan.bean.DishesListBean;
import com.norsavan.impl.EcoServiceImpl;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.RabbitMQService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the online-order tests: their master data, and a takeout order the platform holds,
 * pushed through the queue and accepted by the cashier, as the source of a settled bill.
 */
abstract class OnlineJobTest extends JobTest {

    @Autowired
    protected RabbitMQService rabbitMQService;
    @Autowired
    protected EcoServiceImpl ecoService;
    @Autowired
    protected CarryOverDateService carryOverDateService;
    @Autowired
    protected OpenTableService openTableService;
    @Autowired
    protected OrderDishesService orderDishesService;

    protected OnlineData data;
    /** Unique per test: part of order numbers. */
    protected String n;

    @BeforeEach
    void onlineData() {
        data = new OnlineData(jdbc);
        n = String.valueOf(System.nanoTime());
    }

    /** The platform's Meituan order, kept by the platform stand-in and pushed through the queue. */
    protected JSONObject pushOrder(String outorderid, Object[]... items) throws IOException {
        JSONObject order = OnlineData.takeoutOrder(outorderid, "O" + outorderid, carryOverDateService.getDate(2), items);
        stubPost("seed/takeaway.orders", order);
        rabbitMQService.consumerOrder(OnlineData.takeoutMessage(10, order), OnlineData.queueMessage(System.currentTimeMillis()));
        return order;
    }

    /** The cashier accepts the order by hand. */
    protected Map<String, Object> accept(String outorderid) throws Exception {
        Map<String, Object> req = new HashMap<>();
        req.put("outorderid", outorderid);
        return ecoService.receiveEcoOrder(req);
    }

    /** Opens a fresh table of the area for two guests and orders the lines; the open bill's id. */
    protected String openAndOrder(String tableno, DishesListBean... lines) {
        data.table(tableno);
        Map<String, Object> res = openTableService.openTable(OnlineData.openReq(tableno, 2));
        assertEquals("0", res.get("code"), String.valueOf(res));
        res = orderDishesService.orderDishes(OnlineData.orderReq(tableno, lines));
        assertEquals("0", res.get("code"), String.valueOf(res));
        return jdbc.queryForObject("SELECT billid FROM billlist WHERE tableid = ?", String.class, 3000 + Integer.parseInt(tableno.substring(2)));
    }

    /** A takeout order of one T3D1 and one T3D2 (48.00) accepted and settled; its billid. */
    protected String settledTakeout(String outorderid) throws Exception {
        data.takeoutOnline();
        pushOrder(outorderid, new Object[]{"T3D1", "线上菜一", 1, 18.0}, new Object[]{"T3D2", "线上菜二", 1, 30.0});
        Map<String, Object> res = accept(outorderid);
        assertEquals("0", res.get("code"), String.valueOf(res));
        return jdbc.queryForObject("SELECT billid FROM takeoutfoodbill WHERE outorderid = ?", String.class, outorderid);
    }
}
