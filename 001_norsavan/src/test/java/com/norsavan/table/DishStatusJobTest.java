/*
 * Integration tests for the kitchen operations on lines of an open bill, run through the bill-line
 * and dish-status services. Each test opens its own table with openAndOrder, gets a line id with
 * lineOf, calls a service and checks the returned code. It then reads the effects back through
 * jdbc: the changed rows and the print tasks queued for the table, read with data.printTasks.
 * Every test uses its own table numbers, T151 to T156, so rows from one test never match the
 * queries of another.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.HurryDishesReq;
import com.norsavan.bean.OpenDishesReq;
import com.norsavan.bean.WeighingDishesReq;
import com.norsavan.impl.BilldetailedlistServiceImpl;
import com.norsavan.model.DishStatus;
import com.norsavan.service.DishStatusService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Hurry and fire dishes, weigh a weighed dish, and the serving status of lines.
 */
class DishStatusJobTest extends TableTest {

    @Autowired
    private BilldetailedlistServiceImpl billdetailedlistService;
    @Autowired
    private DishStatusService dishStatusService;

    @Test
    void hurryOrderedDishes() {
        String billid = openAndOrder("T151", 2, TableData.line(TableData.DISH1, 2, 20.0), TableData.line(TableData.DISH2, 1, 35.0));
        int line = lineOf(billid, TableData.DISH1);
        // The request names the line by its id in string form, and the hurry log found below is
        // keyed on that same id.
        HurryDishesReq req = new HurryDishesReq();
        req.setTableNo("T151");
        req.setEpNo(TableData.WAITER);
        req.setType(4);
        req.setList(List.of(String.valueOf(line)));
        assertEquals("0", billdetailedlistService.hurryDishes(req).get("code"));
        Map<String, Object> log = jdbc.queryForMap("SELECT * FROM billdetailedhurrylog WHERE billdetailedid = ?", line);
        assertEquals("T151", log.get("tableno"));
        // The log row records the hurried table and the epid of TableData.WAITER, which the test
        // data makes 1002.
        assertEquals(1002, log.get("waiterepid"));
        // Exactly one print task is queued for the hurry, and its dish data names the hurried
        // dish.
        List<Map<String, Object>> tasks = data.printTasks("T151", "8");
        assertEquals(1, tasks.size());
        assertTrue(tasks.get(0).get("dishesdata").toString().contains("测试菜一"));

        // 没选菜；台未开
        req.setList(List.of());
        // An empty list is refused with "1" before any line is looked up.
        assertEquals("1", billdetailedlistService.hurryDishes(req).get("code"));
        data.table("T152");
        req.setTableNo("T152");
        req.setList(List.of(String.valueOf(line)));
        // T152 exists but has no open bill, so the same valid line id is refused with "0002" by
        // table state.
        assertEquals("0002", billdetailedlistService.hurryDishes(req).get("code"));
    }

    @Test
    void fireHeldDishes() {
        DishesListBean held = TableData.line(TableData.DISH2, 1, 35.0);
        // detailStatus 1 holds the line, as the query below confirms before the fire.
        held.setDetailStatus(1);
        String billid = openAndOrder("T153", 2, TableData.line(TableData.DISH1, 1, 20.0), held);
        int line = lineOf(billid, TableData.DISH2);
        assertEquals(1, jdbc.queryForObject("SELECT detailstatus FROM billdetailedlist WHERE billdetailedid = ?", Integer.class, line));

        OpenDishesReq req = new OpenDishesReq();
        req.setTableNo("T153");
        // With isAll 0, only lines in the listed report categories are fired; the held dish falls
        // in TableData.RCID.
        req.setIsAll(0);
        req.setType(1);
        req.setReportCategoryList(List.of(String.valueOf(TableData.RCID)));
        assertEquals("0", billdetailedlistService.openDishes(req).get("code"));
        // Firing returns the held line to detailstatus 0.
        assertEquals(0, jdbc.queryForObject("SELECT detailstatus FROM billdetailedlist WHERE billdetailedid = ?", Integer.class, line));
        List<Map<String, Object>> tasks = data.printTasks("T153", "35");
        assertEquals(1, tasks.size());
        assertTrue(tasks.get(0).get("headdata").toString().contains("测试大类"));
        // 再起菜时已没有等叫的菜
        assertEquals("0715", billdetailedlistService.openDishes(req).get("code"));
    }

    @Test
    void weighAWeighedDish() {
        DishesListBean fish = TableData.line(TableData.DISH3, 1, 50.0);
        // The flag is set as it stands, so the line awaits a weight before it is charged.
        fish.setIsNoWeighing(1);
        String billid = openAndOrder("T154", 2, fish);
        int line = lineOf(billid, TableData.DISH3);
        WeighingDishesReq req = new WeighingDishesReq();
        req.setBilldetailedId(line);
        req.setCzCount(1.5);
        // After weighing, czcount holds the weight and the line charge becomes weight × price: 1.5
        // × 50.0 = 75.0.
        assertEquals("0", billdetailedlistService.weighingDishes(req).get("code"));
        assertEquals(1.5, jdbc.queryForObject("SELECT czcount FROM billdetailedlist WHERE billdetailedid = ?", Double.class, line), 0.001);
        assertEquals(75.0, consume(billid), 0.001);
        assertEquals(1, data.printTasks("T154", "27").size());
        // A line id that does not exist is refused with "0711".
        req.setBilldetailedId(999999);
        assertEquals("0711", billdetailedlistService.weighingDishes(req).get("code"));
    }

    @Test
    void serveStatusOfLines() {
        String billid = openAndOrder("T155", 2, TableData.line(TableData.DISH1, 3, 20.0));
        int line = lineOf(billid, TableData.DISH1);
        // 上菜 1 份：原行留 2 份，新行 1 份已上
        DishStatus served = new DishStatus();
        served.setBillDetailId(line);
        served.setDishCount(1.0);
        served.setDishStatus(2);
        Map<String, Object> res = dishStatusService.updateDishStatus(served);
        assertEquals("0", res.get("code"), String.valueOf(res));
        List<Map<String, Object>> rows = lines(billid);
        // The rows come back in order, original first, new served row second.
        assertEquals(2, rows.size());
        assertEquals(2.0, (Double) rows.get(0).get("count"), 0.001);
        assertEquals(0, rows.get(0).get("detailstatus"));
        assertEquals(1.0, (Double) rows.get(1).get("count"), 0.001);
        assertEquals(2, rows.get(1).get("detailstatus"));
        // The split keeps the bill total: (2 + 1) × 20.0 = 60.0.
        assertEquals(60.0, consume(billid), 0.001);

        Map<String, Object> list = dishStatusService.listDishStatus("T155");
        assertEquals("0", list.get("code"), String.valueOf(list));
        data.table("T156");
        // Listing dish status on a table with no open bill returns "0712".
        assertEquals("0712", dishStatusService.listDishStatus("T156").get("code"));
    }
}
