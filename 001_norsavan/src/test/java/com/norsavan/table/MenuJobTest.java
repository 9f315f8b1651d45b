/*
 * Tests menu lookups for a table through MenuServiceImpl: which menu is in force, which dishes it
 * lists, and what has been ordered on the open bill. Each test builds fresh data, sets up its
 * table with TableData and opens or orders through the open-table and order services. It then
 * checks the returned beans.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavan.JobTest;
import com.norsavan.bean.AlreadyDishesBean;
import com.norsavan.bean.BillMenuBean;
import com.norsavan.bean.DishesBean;
import com.norsavan.bean.MenuBean;
import com.norsavan.bean.TablePriceBean;
import com.norsavan.impl.MenuServiceImpl;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.OrderDishesService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The menu in force for a table and the dishes ordered on its bill.
 */
class MenuJobTest extends JobTest {

    @Autowired
    private MenuServiceImpl menuService;
    @Autowired
    private OpenTableService openTableService;
    @Autowired
    private OrderDishesService orderDishesService;
    @Autowired
    private BillPriceService billPriceService;

    /**
     * Rebuilt before each test by data().
     */
    private TableData data;

    @BeforeEach
    void data() {
        data = new TableData(jdbc);
    }

    @Test
    void menuOfTheTablesAreaAndPeriod() {
        data.table("T121");
        // The table's area and the current period resolve to TableData.MENUID.
        assertEquals(TableData.MENUID, menuService.getMenuidNow("T121"));
        // getPtidNow(false) supplies the current price period id used to pick the dishes.
        Map<String, Object> res = menuService.getDishes("T121", billPriceService.getPtidNow(false));
        assertEquals("0", res.get("code"));
        MenuBean menu = (MenuBean) ((List<?>) res.get("list")).get(0);
        assertEquals(TableData.MENUID, menu.getMenuid());
        assertTrue(menu.getDishesList().stream().map(DishesBean::getDishesid).collect(Collectors.toList())
                .containsAll(List.of(TableData.DISH1, TableData.DISH2, TableData.DISH3)));

        // 营业区没有菜谱时没有菜品
        jdbc.update("UPDATE `table` SET blid = 1999 WHERE tableno = 'T121'");
        menu = (MenuBean) ((List<?>) menuService.getDishes("T121", billPriceService.getPtidNow(false)).get("list")).get(0);
        assertTrue(menu.getDishesList().isEmpty());
    }

    @Test
    void orderedDishesOfTheTable() {
        data.table("T122");
        TablePriceBean req = new TablePriceBean();
        req.setTableno("T122");
        req.setEpno(TableData.CASHIER);
        req.setType(1);
        // A table with no open bill returns "0712".
        assertEquals("0712", menuService.getMenuByTable(req).get("code"));

        openTableService.openTable(TableData.openReq("T122", 2));
        orderDishesService.orderDishes(TableData.orderReq("T122",
                TableData.line(TableData.DISH1, 2, 20.0), TableData.line(TableData.DISH2, 1, 35.0)));
        Map<String, Object> res = menuService.getMenuByTable(req);
        assertEquals("0", res.get("code"), String.valueOf(res));
        BillMenuBean bill = (BillMenuBean) ((List<?>) res.get("list")).get(0);
        // The bill total is 2 × 20.0 + 35.0 = 75.0, over two ordered lines, with the waiter as
        // serving employee.
        assertEquals(75.0, bill.getConsume(), 0.001);
        List<AlreadyDishesBean> lines = bill.getList();
        assertEquals(2, lines.size());
        assertEquals(TableData.WAITER, bill.getUseepno());

        // 他人占用的桌台不能查看
        jdbc.update("INSERT INTO billtableusing (tableno, useepid, useepname, useflag) VALUES ('T122', 1003, '经理', 1)");
        assertEquals("1906", menuService.getMenuByTable(req).get("code"));
    }
}
