/*
 * Exercises the menu price service against the database through jdbc, with DISH priced per unit in
 * the test menu. Setup inserts the dish and a dictionary row used as the LARGE unit, both with
 * INSERT IGNORE so reruns do not fail on existing keys. It then clears the dish's price rows
 * before and after each test, so every test starts with none. Rows are built with price() and read
 * back with priceOf(), whose queryForObject throws unless exactly one row matches, so each read
 * also checks that the row exists once. A last test reads a table's orderable dishes for the
 * current period.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavan.bean.OrderDishesBean;
import com.norsavan.bean.OrderDishesBean2;
import com.norsavan.impl.MenuServiceImpl;
import com.norsavan.model.Menudishesprice;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.MenudishespriceService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The prices of a dish in a menu, one row per unit (dish 13011 in a standard and a large unit),
 * and the dishes a table can order from its menu.
 */
class MenuPriceJobTest extends TableTest {

    private static final int DISH = 13011;
    private static final int LARGE = 13011;

    @Autowired
    private MenudishespriceService menudishespriceService;
    @Autowired
    private MenuServiceImpl menuService;
    @Autowired
    private BillPriceService billPriceService;

    @BeforeEach
    void dish() {
        jdbc.update("INSERT IGNORE INTO dishes (dishesid, dishesno, dishesname, rcid, isnoweighing, lengthtime) VALUES (?, 'i13D11', '定价菜i13', ?, 0, 10)",
                DISH, TableData.RCID);
        jdbc.update("INSERT IGNORE INTO dictionary (dnid, dnno, dnname, dntype, status) VALUES (?, 'i13', '大份i13', 0, 0)", LARGE);
        // Clears leftovers here too, so a run that stopped before the @AfterEach still leaves this
        // test with no price rows for the dish.
        noPrices();
    }

    @AfterEach
    void noPrices() {
        jdbc.update("DELETE FROM menudishesprice WHERE dishesid = ?", DISH);
    }

    /**
     * Builds a plain price row, packflag 0, of DISH in the test menu, with price and pricea both
     * set to the given amount.
     */
    private static Menudishesprice price(int dnid, double price) {
        Menudishesprice p = new Menudishesprice();
        p.setMenuid(TableData.MENUID);
        p.setDishesid(DISH);
        p.setDnid(dnid);
        p.setPrice(price);
        p.setPricea(price);
        p.setPackflag(0);
        return p;
    }

    private double priceOf(int dnid) {
        return jdbc.queryForObject("SELECT price FROM menudishesprice WHERE menuid = ? AND dishesid = ? AND dnid = ?",
                Double.class, TableData.MENUID, DISH, dnid);
    }

    @Test
    void setAndEditTheUnitPrices() {
        // The test expects 1 from add for a batch of two rows, and 1 from each editPrice and
        // update call that follows.
        assertEquals(1, menudishespriceService.add(List.of(price(TableData.DNID, 30), price(LARGE, 50))));
        Menudishesprice large = price(LARGE, 55);
        large.setMemberprice(52.0);
        assertEquals(1, menudishespriceService.editPrice(List.of(large)));
        assertEquals(55.0, priceOf(LARGE), 0.001);
        assertEquals(52.0, jdbc.queryForObject("SELECT memberprice FROM menudishesprice WHERE dishesid = ? AND dnid = ?",
                Double.class, DISH, LARGE), 0.001);
        // Editing the large unit leaves the standard unit at its added 30.
        assertEquals(30.0, priceOf(TableData.DNID), 0.001);
        assertEquals(1, menudishespriceService.update(price(TableData.DNID, 32)));
        assertEquals(32.0, priceOf(TableData.DNID), 0.001);

        // 从菜谱中删除；菜品只剩一条价格时不删
        assertEquals(1, menudishespriceService.deleteInMenu(large));
        assertEquals(1, menudishespriceService.add(List.of(price(TableData.DNID, 30))));
        // After the first deleteInMenu answered 1 and the standard unit was added again at 30, the
        // same call is expected to answer 2, and the standard row must still read 30.
        assertEquals(2, menudishespriceService.deleteInMenu(large));
        assertEquals(30.0, priceOf(TableData.DNID), 0.001);
    }

    @Test
    void aRefusedPackageLeavesNoPriceOfTheBatch() {
        jdbc.update("DELETE FROM packagedetailed WHERE pdid = 32501");
        jdbc.update("INSERT INTO packagedetailed (pdid, dishesid, dnid, dishesname) VALUES (32501, 32502, ?, '不在菜谱i32')", TableData.DNID);
        Menudishesprice pack = price(TableData.DNID, 60);
        pack.setDishesid(32501);
        pack.setPackflag(1);
        // Adding DISH at 30 together with package 32501, whose detail names dish 32502, is
        // expected to answer 3 and leave no price row for either dish id, so the refusal also
        // undoes the plain row of the same batch.
        assertEquals(3, menudishespriceService.add(List.of(price(TableData.DNID, 30), pack)));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM menudishesprice WHERE dishesid IN (?, 32501)", Integer.class, DISH));
        // Cleans up the package ids, which noPrices does not cover; these lines run only when the
        // assertions above pass.
        jdbc.update("DELETE FROM packagedetailed WHERE pdid = 32501");
        jdbc.update("DELETE FROM menudishesprice WHERE dishesid = 32501");
    }

    @Test
    void theDishesOfATablesMenu() {
        jdbc.update("DELETE FROM `table` WHERE tableid = 13031");
        jdbc.update("INSERT INTO `table` (tableid, tableno, tablename, blid, status, tablestatus, fatherid, contain, resv_order, ognid) "
                + "VALUES (13031, 'i13-31', '桌i13-31', ?, 0, 0, 0, 4, '', '1')", TableData.BLID);
        // getPtidNow(false) supplies the period id. The first entry of the result's list holds the
        // dishes table i13-31 can order, and DISH1 is expected there at 20.0.
        Map<String, Object> res = menuService.getDishes1("i13-31", billPriceService.getPtidNow(false));
        assertEquals("0", res.get("code"));
        List<OrderDishesBean> dishes = ((OrderDishesBean2) ((List<?>) res.get("list")).get(0)).getDishesList();
        assertTrue(dishes.stream().anyMatch(d -> d.getDishesid() == TableData.DISH1 && d.getPrice() == 20.0), String.valueOf(dishes));
        assertTrue(dishes.stream().anyMatch(d -> d.getDishesid() == TableData.DISH2), String.valueOf(dishes));
    }
}
