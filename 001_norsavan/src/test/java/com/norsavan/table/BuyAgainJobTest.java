/*
 * Tests the buy-again discount on real bills. The first test creates program 12001 and orders one
 * DISH1 and three DISH2. It then passes the bill, its lines, the table and one BenefitVO to
 * BuyAgainService.handle_BuyAgain and checks the returned lines in order. The second test orders a
 * DISH2 line already flagged for buy-again and checks the saving stored on the bill.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.bean.BenefitVO;
import com.norsavan.bean.DishesListBean;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.service.BuyAgainService;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.OrderDishesService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Buy again (再买优惠): a bought dish lets a second dish of the bill go at the program's discount;
 * a benefit line of several units is split so that one unit takes the discount.
 */
class BuyAgainJobTest extends JobTest {

    @Autowired
    private OpenTableService openTableService;
    @Autowired
    private OrderDishesService orderDishesService;
    @Autowired
    private BuyAgainService buyAgainService;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private TableDao tableDao;

    @Test
    void buyOneTheNextAtHalfPrice() {
        AddedTypesData data = new AddedTypesData(jdbc).shift();
        int tableid = data.table("T1230");
        // Program 12001 is deleted and reinserted, so each run starts from the same row.
        jdbc.update("DELETE FROM marketingprogram WHERE programid = 12001");
        jdbc.update("INSERT INTO marketingprogram (programid, programname, favourabletype) VALUES (12001, '再买12', 0)");
        Map<String, Object> res = openTableService.openTable(AddedTypesData.POS.openReq("T1230", 2));
        assertEquals("0", res.get("code"), String.valueOf(res));
        // One DISH1 at 20 and a single line of three DISH2 at 35.
        orderDishesService.orderDishes(AddedTypesData.POS.orderReq("T1230", AddedTypesData.POS.line(AddedTypesData.DISH1, 1, 20.0, false),
                AddedTypesData.POS.line(AddedTypesData.DISH2, 3, 35.0, false)));
        String billid = (String) res.get("billid");
        // Buying one DISH1 lets one DISH2 go at benefit value 50; both use the same dnid.
        BenefitVO benefit = new BenefitVO();
        benefit.setProgramid(12001);
        benefit.setDishesid(AddedTypesData.DISH1);
        benefit.setDnid(AddedTypesData.DNID);
        benefit.setCount(1);
        benefit.setBenefitdishesid(AddedTypesData.DISH2);
        benefit.setBenefitdnid(AddedTypesData.DNID);
        benefit.setBenefitvalue(50);

        // The three-unit DISH2 line is expected back as three one-unit lines, so exactly one unit
        // takes the 50 discount while the other two stay at 100.
        List<Billdetailedlist> lines = buyAgainService.handle_BuyAgain(10, billlistDao.get(billid), billdetailedlistDao.getByBillid(billid), 0,
                tableDao.get(tableid), Arrays.asList(benefit));
        // 买的一份标1，三份优惠菜拆成单份，其中一份半价（标2）
        assertEquals("菜12一x1.0:1:100.0 菜12二x1.0:2:50.0 菜12二x1.0:0:100.0 菜12二x1.0:0:100.0", lines.stream()
                .map(l -> l.getDishesname() + "x" + l.getCount() + ":" + l.getBuyagainflag() + ":" + l.getBuyagaindiscount())
                .collect(Collectors.joining(" ")));
    }

    /** A dish ordered at the buy-again discount (80: pays 80%) leaves its saving on the bill. */
    @Test
    void anOrderedBuyAgainDishKeepsItsSavingOnTheBill() {
        AddedTypesData data = new AddedTypesData(jdbc).shift();
        int tableid = data.table(32601, "T32601");
        Map<String, Object> res = openTableService.openTable(AddedTypesData.POS.openReq("T32601", 2));
        assertEquals("0", res.get("code"), String.valueOf(res));
        // One DISH2 at 35 with flag 2 and discount 80 leaves a saving of 35 × (100 − 80) / 100 = 7
        // on the bill.
        DishesListBean line = AddedTypesData.POS.line(AddedTypesData.DISH2, 1, 35.0, false);
        line.setDsid(32601);
        line.setBuyagainflag(2);
        line.setBuyagaindiscount(80.0);
        assertEquals("0", orderDishesService.orderDishes(AddedTypesData.POS.orderReq("T32601", line)).get("code"));
        assertEquals(7.0, billlistDao.get((String) res.get("billid")).getBuyagainamount(), 0.001);
        // Cleanup calls the table helper again and then deletes the table row.
        data.table(tableid, "T32601");
        jdbc.update("DELETE FROM `table` WHERE tableid = ?", tableid);
    }
}
