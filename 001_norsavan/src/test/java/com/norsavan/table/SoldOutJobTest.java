/*
 * Exercises the sold-out and limit settings that GuqingServiceImpl.setSellOfnew writes for DISH2,
 * and what ordering through the inherited order service then does with that dish. Each test sets a
 * state with sellOff and checks the guqing rows or the sell-off list. It then orders onto a test
 * table, reading back the ordered count with ordered and the bill total with consume. The guqing
 * rows of DISH2 are the shared state; noSoldOut deletes them after each test so no flag or
 * remaining limit reaches the next one.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavan.bean.LackingDishes;
import com.norsavan.bean.SaleOffBean;
import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.bean.SellOffReq;
import com.norsavan.impl.GuqingServiceImpl;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.DishesService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Mark dishes sold out or limited, and what ordering them then does.
 */
class SoldOutJobTest extends TableTest {

    @Autowired
    private GuqingServiceImpl guqingService;
    @Autowired
    private DishesService dishesService;
    @Autowired
    private BillPriceService billPriceService;

    @AfterEach
    void noSoldOut() {
        jdbc.update("DELETE FROM guqing WHERE dishesid = ?", TableData.DISH2);
    }

    /**
     * The manager's request for DISH2 in unit DNID. As the tests below use it, flag 1 sells out, 0
     * lifts and 4 limits to the count in value; value is null where no count applies.
     */
    private static SellOffReq sellOff(int flag, String value) {
        SellOffReq req = new SellOffReq();
        req.setEpno(TableData.MANAGER);
        req.setGuqingtype(1);
        req.setGuqingflag(flag);
        req.setDishesid(TableData.DISH2);
        req.setDnids(List.of(TableData.DNID));
        req.setValue(value);
        req.setGuqingMsg("测试");
        return req;
    }

    private Map<String, Object> order(String tableno, double count) {
        return orderDishesService.orderDishes(TableData.orderReq(tableno, TableData.line(TableData.DISH2, count, 35.0)));
    }

    /**
     * Sums the ordered count of DISH2 on one bill; IFNULL turns a bill without any DISH2 line into
     * 0 instead of null.
     */
    private double ordered(String billid) {
        return jdbc.queryForObject("SELECT IFNULL(SUM(count), 0) FROM billdetailedlist WHERE billid = ? AND dishesid = ?",
                Double.class, billid, TableData.DISH2);
    }

    @Test
    void soldOutDishIsNotOrdered() {
        // waiterepid 1003 is the epid TableData gives the manager who sends the request. Counting
        // before and after keeps logs left by earlier runs out of the check.
        String logs = "SELECT COUNT(*) FROM guqinglog WHERE dishesid = ? AND guqingflag = 1 AND waiterepid = 1003";
        int before = jdbc.queryForObject(logs, Integer.class, TableData.DISH2);
        Map<String, Object> res = guqingService.setSellOfnew(sellOff(1, null), "http://127.0.0.1:18081/pzca/");
        assertEquals("0", res.get("code"), String.valueOf(res));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM guqing WHERE dishesid = ? AND guqingflag = 1", Integer.class, TableData.DISH2));
        assertEquals(before + 1, jdbc.queryForObject(logs, Integer.class, TableData.DISH2));

        Map<String, Object> list = dishesService.getSellOffDishes(TableData.RCID, billPriceService.getPtidNow(false), 1);
        assertEquals("0", list.get("code"), String.valueOf(list));
        // Takes the first group of the list and finds DISH2 among its dishes; get() fails the test
        // if the dish is not listed. Its first cost line must report -1.
        SaleOffInfoBean dish2 = ((SaleOffBean) ((List<?>) list.get("list")).get(0)).getNewlist().stream()
                .filter(d -> d.getDishesid() == TableData.DISH2).findFirst().get();
        assertEquals(-1, dish2.getMenudishescosts().get(0).getGuqingstaus());

        String billid = openAndOrder("T201", 2, TableData.line(TableData.DISH1, 1, 20.0));
        // Orders one more DISH1 together with DISH2. The call still returns code 0, DISH2 comes
        // back in gqlist and in lackingDishesList with flag 1, and only DISH1 is added, so the
        // bill holds 2 × 20.00 = 40.00 and no DISH2.
        res = orderDishesService.orderDishes(TableData.orderReq("T201",
                TableData.line(TableData.DISH1, 1, 20.0), TableData.line(TableData.DISH2, 1, 35.0)));
        assertEquals("0", res.get("code"), String.valueOf(res));
        assertEquals(List.of(TableData.DISH2), res.get("gqlist"));
        assertEquals(1, ((LackingDishes) ((List<?>) res.get("lackingDishesList")).get(0)).getSellOffFlag());
        assertEquals(0.0, ordered(billid), 0.001);
        assertEquals(40.0, consume(billid), 0.001);

        // 取消沽清后可以点
        assertEquals("0", guqingService.setSellOfnew(sellOff(0, null), "http://127.0.0.1:18081/pzca/").get("code"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM guqing WHERE dishesid = ?", Integer.class, TableData.DISH2));
        assertEquals("0", order("T201", 1).get("code"));
        assertEquals(1.0, ordered(billid), 0.001);
    }

    @Test
    void liftingOverUnitsLiftsTheSoldOutOne() {
        assertEquals("0", guqingService.setSellOfnew(sellOff(1, null), "http://127.0.0.1:18081/pzca/").get("code"));
        // 规格 32400 没有沽清，后面的规格仍要解除
        SellOffReq lift = sellOff(0, null);
        // 32400 comes first and has no sold-out row; the lift must still go on to DNID, leaving no
        // guqing row of DISH2.
        lift.setDnids(List.of(32400, TableData.DNID));
        assertEquals("0", guqingService.setSellOfnew(lift, "http://127.0.0.1:18081/pzca/").get("code"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM guqing WHERE dishesid = ?", Integer.class, TableData.DISH2));
    }

    @Test
    void limitedDishSellsOut() {
        // Flag 4 with value "2" limits DISH2 to two portions. Table T202 is opened for two guests,
        // and ordering one portion leaves value at 1.
        assertEquals("0", guqingService.setSellOfnew(sellOff(4, "2"), "http://127.0.0.1:18081/pzca/").get("code"));
        String billid = openAndOrder("T202", 2);
        assertEquals("0", order("T202", 1).get("code"));
        assertEquals(1.0, Double.parseDouble(jdbc.queryForObject("SELECT value FROM guqing WHERE dishesid = ?", String.class, TableData.DISH2)), 0.001);

        // 剩 1 份时点 2 份：数量不足，不下单
        Map<String, Object> res = order("T202", 2);
        // Flag 2 marks a shortfall rather than a sold-out, and the bill keeps its single portion.
        assertEquals(2, ((LackingDishes) ((List<?>) res.get("lackingDishesList")).get(0)).getSellOffFlag());
        assertEquals(1.0, ordered(billid), 0.001);

        // 点完最后 1 份后转为沽清
        assertEquals("0", order("T202", 1).get("code"));
        assertEquals(2.0, ordered(billid), 0.001);
        // The last portion brings the limit to 0 and the row turns into a plain sold-out (flag 1).
        // The next order therefore reports DISH2 in gqlist, and the count stays at 2.
        assertEquals(1, jdbc.queryForObject("SELECT guqingflag FROM guqing WHERE dishesid = ?", Integer.class, TableData.DISH2));
        res = order("T202", 1);
        assertTrue(((List<?>) res.get("gqlist")).contains(TableData.DISH2));
        assertEquals(2.0, ordered(billid), 0.001);
    }
}
