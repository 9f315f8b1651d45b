/*
 * Returns dishes from open bills through the back-dish services, then checks the bill rows, the
 * return log and the print tasks with jdbc. backReq and byLine build the request and its lines,
 * and OrderFollowUpJobTest uses them too. The tests cover a partial return from one line, a line
 * sent without weight, the whole bill with the refusals that follow, and a return addressed by
 * dish number instead of line id.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavan.bean.BackDishesBean;
import com.norsavan.bean.BackDishesReq;
import com.norsavan.impl.BilldetailedlistServiceImpl;
import com.norsavan.service.BackDishesService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Return ordered dishes from an open bill.
 */
class ReturnDishesJobTest extends TableTest {

    @Autowired
    private BackDishesService backDishesService;
    @Autowired
    private BilldetailedlistServiceImpl billdetailedlistService;

    /**
     * Builds a request with the cashier returning and the manager granting, and isAll 0 so that
     * only the listed lines apply. The beans are copied into an ArrayList because List.of gives an
     * unmodifiable list.
     */
    static BackDishesReq backReq(String tableno, BackDishesBean... beans) {
        BackDishesReq req = new BackDishesReq();
        req.setTableNo(tableno);
        req.setBackUser(TableData.CASHIER);
        req.setGrantUser(TableData.MANAGER);
        req.setRemark("上错菜");
        req.setIsAll(0);
        req.setDevicetype(1);
        req.setBackDishesList(new ArrayList<>(List.of(beans)));
        return req;
    }

    /**
     * Builds one return line addressed by bill detail id, with weight 0.0 for dishes that are not
     * weighed.
     */
    static BackDishesBean byLine(int billdetailedid, double count) {
        BackDishesBean b = new BackDishesBean();
        b.setBilldetailedid(billdetailedid);
        b.setCount(count);
        b.setCzcount(0.0);
        return b;
    }

    @Test
    void returnPartOfALine() {
        String billid = openAndOrder("T131", 2, TableData.line(TableData.DISH1, 2, 20.0), TableData.line(TableData.DISH2, 1, 35.0));
        int line = lineOf(billid, TableData.DISH1);
        BackDishesBean one = byLine(line, 1);
        one.setRemark("上错菜");
        Map<String, Object> res = backDishesService.backDishes(backReq("T131", one));
        assertEquals("0", res.get("code"), String.valueOf(res));

        // 两份退一份：原行拆出退掉的一份(backflag 1)，另记一行负数量指向它；账单金额随之减少
        Map<String, Object> back = jdbc.queryForMap("SELECT * FROM billdetailedlist WHERE billid = ? AND count < 0", billid);
        assertEquals(-1.0, (Double) back.get("count"), 0.001);
        assertEquals("上错菜", back.get("remark"));
        Map<String, Object> returned = jdbc.queryForMap("SELECT * FROM billdetailedlist WHERE billdetailedid = ?", back.get("involveid"));
        assertEquals(1, returned.get("backflag"));
        assertEquals(TableData.DISH1, returned.get("dishesid"));
        assertEquals(1.0, jdbc.queryForObject("SELECT count FROM billdetailedlist WHERE billdetailedid = ?", Double.class, line), 0.001);
        // 75.00 less one 20.00 portion leaves 55.00.
        assertEquals(55.0, consume(billid), 0.001);
        Map<String, Object> log = jdbc.queryForMap("SELECT * FROM billbackdetailed WHERE billdetailedid = ?", back.get("billdetailedid"));
        // The return log keeps who returned the dish (1001) and who granted it (1003).
        assertEquals(1001, log.get("waiterepid"));
        assertEquals(1003, log.get("grantepid"));
        // printTasks with "9" is expected to find exactly one task for the return.
        assertEquals(1, data.printTasks("T131", "9").size());

        // 退的数量多于剩余数量
        assertEquals("0709", backDishesService.backDishes(backReq("T131", byLine(lineOf(billid, TableData.DISH2), 2))).get("code"));
        // The refused request, code "0709", leaves the bill at 55.00.
        assertEquals(55.0, consume(billid), 0.001);
    }

    @Test
    void returnALineSentWithoutWeight() {
        String billid = openAndOrder("T331103", 2, TableData.line(TableData.DISH1, 2, 20.0));
        BackDishesBean one = byLine(lineOf(billid, TableData.DISH1), 1);
        // 非称重菜品的退菜请求可不带重量
        one.setCzcount(null);
        Map<String, Object> res = backDishesService.backDishes(backReq("T331103", one));
        assertEquals("0", res.get("code"), String.valueOf(res));
        // Returning one of 2 × 20.00 leaves 20.00.
        assertEquals(20.0, consume(billid), 0.001);
    }

    @Test
    void returnTheWholeBill() {
        String billid = openAndOrder("T132", 2, TableData.line(TableData.DISH1, 2, 20.0), TableData.line(TableData.DISH2, 1, 35.0));
        BackDishesReq req = backReq("T132");
        req.setIsAll(1);
        assertEquals("0", backDishesService.backDishes(req).get("code"));
        assertEquals(0.0, consume(billid), 0.001);
        // Both lines are expected with backflag 1, and consume falls to 0.
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM billdetailedlist WHERE billid = ? AND backflag = 1", Integer.class, billid));
        // 都已退完，再退没有可退的菜
        assertEquals("0708", backDishesService.backDishes(req).get("code"));
        // 空台不能退菜
        data.table("T133");
        assertEquals("0002", backDishesService.backDishes(backReq("T133", byLine(1, 1))).get("code"));
    }

    @Test
    void returnByDishNumber() throws Exception {
        String billid = openAndOrder("T134", 2, TableData.line(TableData.DISH1, 3, 20.0));
        BackDishesBean b = new BackDishesBean();
        b.setDishesNo("T1D1");
        b.setCount(2.0);
        b.setCzcount(0.0);
        // Goes through BilldetailedlistServiceImpl.backDish, which takes the dish number "T1D1" in
        // place of a line id.
        Map<String, Object> res = billdetailedlistService.backDish(backReq("T134", b));
        assertEquals("0", res.get("code"), String.valueOf(res));
        // Returning two of 3 × 20.00 leaves 20.00, and the negative lines must add up to −2
        // portions.
        assertEquals(20.0, consume(billid), 0.001);
        assertEquals(-2.0, jdbc.queryForObject("SELECT SUM(count) FROM billdetailedlist WHERE billid = ? AND count < 0", Double.class, billid), 0.001);
    }
}
