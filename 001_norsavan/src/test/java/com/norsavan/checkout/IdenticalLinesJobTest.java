/*
 * Opens a table through OpenTableService, orders two rounds of dishes through OrderDishesService
 * and reads the bill's lines back through BilldetailedlistDao. It then passes those lines to both
 * merge methods of BillPriceService, the slip one and the customer one. Both are expected to merge
 * lines of the same dish at the same price and keep a different price apart.
 */
package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.OrderDishesService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The slips show a dish ordered twice the same way as one line with the summed count; a dish
 * ordered at another price stays apart.
 */
class IdenticalLinesJobTest extends JobTest {

    @Autowired
    private OpenTableService openTableService;
    @Autowired
    private OrderDishesService orderDishesService;
    @Autowired
    private BillPriceService billPriceService;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Test
    void mergeIdenticalLines() {
        AddedTypesData data = new AddedTypesData(jdbc).shift();
        data.table("T1220");
        // openTable must succeed before ordering, since the order requests only name the table and
        // the bill id is taken from this result.
        Map<String, Object> res = openTableService.openTable(AddedTypesData.POS.openReq("T1220", 2));
        assertEquals("0", res.get("code"), String.valueOf(res));
        // Round one: DISH1 once at 20.0 and DISH2 once at 35.0.
        orderDishesService.orderDishes(AddedTypesData.POS.orderReq("T1220", AddedTypesData.POS.line(AddedTypesData.DISH1, 1, 20.0, false),
                AddedTypesData.POS.line(AddedTypesData.DISH2, 1, 35.0, false)));
        // Round two: DISH1 twice at 20.0, which merges with round one to a count of 3, and DISH2
        // once at 30.0. This price differs from 35.0, so DISH2 stays as two lines of 1.
        orderDishesService.orderDishes(AddedTypesData.POS.orderReq("T1220", AddedTypesData.POS.line(AddedTypesData.DISH1, 2, 20.0, false),
                AddedTypesData.POS.line(AddedTypesData.DISH2, 1, 30.0, false)));
        String billid = (String) res.get("billid");

        // Both calls get a fresh list from the dao, so the first merge cannot alter what the
        // second receives.
        assertEquals("菜12一x3.0 菜12二x1.0 菜12二x1.0", lines(billPriceService.mergeDishes(billdetailedlistDao.getByBillid(billid), 0)));
        assertEquals("菜12一x3.0 菜12二x1.0 菜12二x1.0", lines(billPriceService.mergeDishesForCustomer(billdetailedlistDao.getByBillid(billid), 0)));
    }

    /**
     * Renders each line as name, "x" and count, joined by spaces. The count prints as 3.0 because
     * getCount returns a floating-point value.
     */
    private static String lines(List<Billdetailedlist> lines) {
        return lines.stream().map(l -> l.getDishesname() + "x" + l.getCount()).collect(Collectors.joining(" "));
    }
}
