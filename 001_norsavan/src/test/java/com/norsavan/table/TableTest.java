package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavan.JobTest;
import com.norsavan.bean.DishesListBean;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.OrderDishesService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The table tests' data (see TableData) and the two jobs most of them start from: open a table and
 * order onto it.
 */
abstract class TableTest extends JobTest {

    @Autowired
    protected OpenTableService openTableService;
    @Autowired
    protected OrderDishesService orderDishesService;

    protected TableData data;

    @BeforeEach
    void tableData() {
        data = new TableData(jdbc);
    }

    /** Opens a fresh table for guests and orders the lines onto it; the bill id. */
    protected String openAndOrder(String tableno, int guests, DishesListBean... lines) {
        data.table(tableno);
        return openAndOrderOn(tableno, guests, lines);
    }

    /** The same on a table as it is now. */
    protected String openAndOrderOn(String tableno, int guests, DishesListBean... lines) {
        Map<String, Object> res = openTableService.openTable(TableData.openReq(tableno, guests));
        assertEquals("0", res.get("code"), String.valueOf(res));
        if (lines.length > 0) {
            res = orderDishesService.orderDishes(TableData.orderReq(tableno, lines));
            assertEquals("0", res.get("code"), String.valueOf(res));
        }
        return jdbc.queryForObject("SELECT billid FROM billlist WHERE tableid = ?", String.class, data.tableid(tableno));
    }

    /** The lines of a bill in the order they were written. */
    protected List<Map<String, Object>> lines(String billid) {
        return jdbc.queryForList("SELECT * FROM billdetailedlist WHERE billid = ? ORDER BY billdetailedid", billid);
    }

    /** The id of the first line of a dish on a bill. */
    protected int lineOf(String billid, int dishesid) {
        return jdbc.queryForObject("SELECT MIN(billdetailedid) FROM billdetailedlist WHERE billid = ? AND dishesid = ?",
                Integer.class, billid, dishesid);
    }

    protected double consume(String billid) {
        return jdbc.queryForObject("SELECT consume FROM billlist WHERE billid = ?", Double.class, billid);
    }
}
