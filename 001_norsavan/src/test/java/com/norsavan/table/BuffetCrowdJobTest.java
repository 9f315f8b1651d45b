/*
 * Checks that the POS cannot take away more buffet diners than a bill holds. A buffet with one
 * adult crowd at 88 is opened on a table for two diners. A change of minus three adults is then
 * sent to TableBillServiceImpl.buffetTableBillUpdate and must fail with the not-enough-people
 * message key. After each test, the member rows, table, crowd price, menu price and dish made for
 * the test are deleted, so runs can repeat.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.impl.TableBillServiceImpl;
import com.norsavan.model.Mealmarkdishes;
import com.norsavan.service.MealMarkService;
import com.norsavan.service.OpenTableService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Buffet 27001 (adults of crowd 27001 at 88) on table 27001 "i27B1": removing more adults than the
 * bill holds is refused.
 */
class BuffetCrowdJobTest extends JobTest {

    @Autowired
    private OpenTableService openTableService;
    @Autowired
    private TableBillServiceImpl tableBillService;
    @Autowired
    private MealMarkService mealMarkService;

    @AfterEach
    void clean() {
        // Member rows are deleted bill by bill for table 27001 before the table row goes.
        for (String billid : jdbc.queryForList("SELECT billid FROM billlist WHERE tableid = 27001", String.class)) {
            jdbc.update("DELETE FROM billdetailedmember WHERE billid = ?", billid);
        }
        new AddedTypesData(jdbc).table(27001, "i27B1");
        jdbc.update("DELETE FROM `table` WHERE tableid = 27001");
        // The crowd and menu prices of dish 27001 are deleted before the dish row itself.
        jdbc.update("DELETE FROM menucrowdprice WHERE dishesid = 27001");
        jdbc.update("DELETE FROM menudishesprice WHERE dishesid = 27001");
        jdbc.update("DELETE FROM dishes WHERE dishesid = 27001");
    }

    @Test
    void removingMoreDinersThanTheBillHoldsIsRefused() {
        AddedTypesData data = new AddedTypesData(jdbc).shift();
        data.dish(27001, "i27D1", "自助餐27", 0.0);
        jdbc.update("UPDATE dishes SET mealmarkflag = 1 WHERE dishesid = 27001");
        jdbc.update("INSERT INTO menucrowdprice (menuid, dishesid, crowdid, peoplename, price, memberprice, payflag) "
                + "VALUES (?, 27001, 27001, '成人', 88, 88, 0)", AddedTypesData.MENUID);
        data.table(27001, "i27B1");
        // Picks buffet 27001 from the table's choices; its only crowd, at index 0, is the adults
        // at 88.
        Mealmarkdishes buffet = ((List<Mealmarkdishes>) mealMarkService.getMealmarkdishes(Map.of("tableno", "i27B1")).get("list"))
                .stream().filter(m -> m.getDishesid() == 27001).findFirst().get();
        buffet.getCrowdlist().get(0).setCount(2);
        buffet.setMealtotalnum(2);
        OpenTableReq req = AddedTypesData.POS.openReq("i27B1", 2);
        req.setMealmarkdishes(buffet);
        // The bill now holds two adults of crowd 27001.
        assertEquals("0", openTableService.openTable(req).get("code"));

        // 账单只有 2 位成人，减 3 位
        Map<String, Object> diner = new HashMap<>(Map.of("mealmarkid", 27001, "membertype", 27001, "membername", "成人",
                "membernum", -3, "price", 88, "pricea", 88, "memberprice", 88, "specialoffer", 0));
        // A membernum of -3 asks to take three adults from a bill of two, which would leave 2 - 3
        // = -1.
        Map<String, Object> res = tableBillService.buffetTableBillUpdate(new HashMap<>(Map.of("tableno", "i27B1",
                "epno", AddedTypesData.CASHIER, "grantepno", AddedTypesData.CASHIER, "reason", "", "status", 2, "member", 2,
                "buffetpeoples", List.of(diner))));
        // The refusal is code 1, and msg is a map whose only key is the message key with its {0}
        // placeholder.
        assertEquals("1", res.get("code"), String.valueOf(res));
        assertEquals(List.of("Thenumberofpeople({0})isnotenoughtocompletethereductionoperation"),
                List.copyOf(((Map<?, ?>) res.get("msg")).keySet()));
    }
}
