/*
 * Tests gifting, single-dish discounts and price changes on ordered lines. Each test opens and
 * orders a table through the TableTest helpers and finds a line with lineOf. It then calls
 * DishFreeService, SingleDiscountService or BilldetailedlistServiceImpl and checks the line rows,
 * the gift and grant logs and the bill totals over JDBC. freeReq and discountReq build requests
 * from the cashier, granted by the manager.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavan.bean.DiscountDishesReq;
import com.norsavan.bean.FreeDishesReq;
import com.norsavan.impl.BilldetailedlistServiceImpl;
import com.norsavan.service.DishFreeService;
import com.norsavan.service.SingleDiscountService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Gift dishes, discount single dishes and change a line's price.
 */
class DishDiscountJobTest extends TableTest {

    @Autowired
    private DishFreeService dishFreeService;
    @Autowired
    private SingleDiscountService singleDiscountService;
    @Autowired
    private BilldetailedlistServiceImpl billdetailedlistService;

    /**
     * count is the number of units; the tests send freeFlag 1 to gift and 0 with count 0 to take
     * the gift back. czcount, freetype and isAll are always 0.
     */
    static FreeDishesReq freeReq(int line, double count, int freeFlag) {
        FreeDishesReq req = new FreeDishesReq();
        req.setBilldetailedId(line);
        req.setCount(count);
        req.setCzcount(0.0);
        req.setFreeFlag(freeFlag);
        req.setFreetype(0);
        req.setIsAll(0);
        req.setFreeUser(TableData.CASHIER);
        req.setGrantUser(TableData.MANAGER);
        req.setRemark("老客户");
        return req;
    }

    @Test
    void giftPartOfALine() {
        String billid = openAndOrder("T141", 2, TableData.line(TableData.DISH1, 3, 20.0), TableData.line(TableData.DISH2, 1, 35.0));
        int line = lineOf(billid, TableData.DISH1);
        // Gifts 1 of the 3 DISH1 on the line.
        Map<String, Object> res = dishFreeService.freeDishes(freeReq(line, 1, 1), true);
        assertEquals("0", res.get("code"), String.valueOf(res));

        // 赠送一份：原行拆为赠送的 1 份和不赠送的 2 份
        List<Map<String, Object>> dish1 = jdbc.queryForList("SELECT * FROM billdetailedlist WHERE billid = ? AND dishesid = ? ORDER BY billdetailedid",
                billid, TableData.DISH1);
        assertEquals(2, dish1.size());
        assertEquals(1, dish1.get(0).get("freeflag"));
        assertEquals(1.0, (Double) dish1.get(0).get("count"), 0.001);
        assertEquals(0, dish1.get(1).get("freeflag"));
        assertEquals(2.0, (Double) dish1.get(1).get("count"), 0.001);
        Map<String, Object> free = jdbc.queryForMap("SELECT * FROM billfreedetailed WHERE billdetailedid = ?", line);
        assertEquals(1003, free.get("grantepid"));
        // Consume less freeAmount: 3 × 20 + 35 = 95, less the gifted 20, is 75.
        assertEquals(75.0, consume(billid) - freeAmount(billid), 0.001);

        // 已赠送的不能再赠送；取消赠送后恢复
        assertEquals("0717", dishFreeService.freeDishes(freeReq(line, 1, 1), true).get("code"));
        // Taking the gift back on the same line id removes its gift row and brings the payable
        // back to 95.
        assertEquals("0", dishFreeService.freeDishes(freeReq(line, 0, 0), true).get("code"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM billfreedetailed WHERE billdetailedid = ?", Integer.class, line));
        assertEquals(95.0, consume(billid) - freeAmount(billid), 0.001);

        // 授权人不存在
        FreeDishesReq bad = freeReq(line, 1, 1);
        // The grant user is replaced with an employee number that does not exist, which gives
        // 0401.
        bad.setGrantUser("T1999");
        assertEquals("0401", dishFreeService.freeDishes(bad, true).get("code"));
    }

    @Test
    void giftHalfALineSplitsItsToppingsByHalf() {
        String billid = openAndOrder("T131400", 2, TableData.line(TableData.DISH1, 4, 20.0));
        int line = lineOf(billid, TableData.DISH1);
        // The four-unit DISH1 line gets a topping row of count 2. The finally block deletes the
        // bill's topping rows whether the asserts pass or fail.
        jdbc.update("UPDATE billdetailedlist SET toppingflag = 1 WHERE billdetailedid = ?", line);
        jdbc.update("INSERT INTO billdetailedtopping (btid, billdetailedid, billid, tpid, tpname, count, price, pricea, discount, maxaddprice, ctime) "
                + "VALUES ('32400', ?, ?, 32400, '加料32400', 2, 3.0, 3.0, 100, -1, '2026-01-01 00:00:00')", line, billid);
        try {
            // Gifting 2 of the 4 units halves the toppings: the original row keeps 1, and the
            // bill's topping rows still sum to 2.
            assertEquals("0", dishFreeService.freeDishes(freeReq(line, 2, 1), true).get("code"));
            // 4 份中赠送 2 份：2 份加料各留 1 份
            assertEquals(1, jdbc.queryForObject("SELECT count FROM billdetailedtopping WHERE btid = '32400'", Integer.class));
            assertEquals(2, jdbc.queryForObject("SELECT SUM(count) FROM billdetailedtopping WHERE billid = ?", Integer.class, billid));
        } finally {
            jdbc.update("DELETE FROM billdetailedtopping WHERE billid = ?", billid);
        }
    }

    /**
     * IFNULL gives 0 while the bill has no gift amount.
     */
    private double freeAmount(String billid) {
        return jdbc.queryForObject("SELECT IFNULL(freeAmount, 0) FROM billlist WHERE billid = ?", Double.class, billid);
    }

    /**
     * discount is the percentage paid, so 80 takes 20% off. The request comes from the cashier
     * with the manager granting and dicounttype 0.
     */
    static DiscountDishesReq discountReq(int line, double discount) {
        DiscountDishesReq req = new DiscountDishesReq();
        req.setBilldetailedId(line);
        req.setDiscount(discount);
        req.setDiscountreason("熟客");
        req.setGrantUser(TableData.MANAGER);
        req.setDiscountUser(TableData.CASHIER);
        req.setDicounttype(0);
        return req;
    }

    @Test
    void discountASingleDish() {
        String billid = openAndOrder("T142", 2, TableData.line(TableData.DISH1, 2, 20.0), TableData.line(TableData.DISH2, 1, 35.0));
        int line = lineOf(billid, TableData.DISH2);
        // DISH2 at 35 with discount 80 saves 35 × 0.2 = 7, which the bill stores as
        // dandiscountamount.
        Map<String, Object> res = singleDiscountService.singleDiscount(List.of(discountReq(line, 80)));
        assertEquals("0", res.get("code"), String.valueOf(res));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM billdetailedlist WHERE billdetailedid = ?", line);
        assertEquals(80.0, (Double) row.get("discount"), 0.001);
        assertEquals(1, row.get("dandiscountflag"));
        assertEquals("熟客", row.get("dandiscountreason"));
        assertEquals(7.0, jdbc.queryForObject("SELECT dandiscountamount FROM billlist WHERE billid = ?", Double.class, billid), 0.001);

        // 赠送的菜不能打折
        int gift = lineOf(billid, TableData.DISH1);
        // Gifting both units makes the whole DISH1 line a gift, and a discount on it is then
        // refused with code 1.
        dishFreeServiceGift(gift);
        assertEquals("1", singleDiscountService.singleDiscount(List.of(discountReq(gift, 80))).get("code"));

        // 行变体：按明细折扣
        String billid2 = openAndOrder("T143", 2, TableData.line(TableData.DISH2, 2, 35.0));
        int line2 = lineOf(billid2, TableData.DISH2);
        // Two DISH2 at 35 with discount 50 take 70 × 0.5 = 35 off and write one
        // SingleDishesDiscount grant log row.
        assertEquals("0", billdetailedlistService.discountDishes(discountReq(line2, 50)).get("code"));
        assertEquals(35.0, jdbc.queryForObject("SELECT dandiscountamount FROM billlist WHERE billid = ?", Double.class, billid2), 0.001);
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM billgrantlog WHERE billdetailedid = ? AND bgltype = 'SingleDishesDiscount'",
                Integer.class, line2));
        // A line id that is on no bill gives 0711.
        assertEquals("0711", billdetailedlistService.discountDishes(discountReq(999999, 50)).get("code"));
    }

    /**
     * Gifts 2 units, the whole two-unit DISH1 line in discountASingleDish, and requires code 0.
     */
    private void dishFreeServiceGift(int line) {
        assertEquals("0", dishFreeService.freeDishes(freeReq(line, 2, 1), true).get("code"));
    }

    @Test
    void changeTheLinePrice() {
        String billid = openAndOrder("T144", 2, TableData.line(TableData.DISH1, 2, 20.0), TableData.line(TableData.DISH2, 1, 35.0));
        int line = lineOf(billid, TableData.DISH1);
        // DISH1 is repriced to 18 under the manager. acceptuser then holds the manager id, and
        // consume becomes 2 × 18 + 35 = 71.
        Map<String, Object> res = billdetailedlistService.changePrice(line, 18.0, TableData.MANAGER);
        assertEquals("0", res.get("code"));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM billdetailedlist WHERE billdetailedid = ?", line);
        assertEquals(18.0, (Double) row.get("price"), 0.001);
        assertEquals(1003, row.get("acceptuser"));
        assertEquals(71.0, consume(billid), 0.001);
    }
}
