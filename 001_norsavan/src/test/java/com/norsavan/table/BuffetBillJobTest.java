/*
 * Exercises buffet (meal-mark) bills against the database. The first test builds a buffet dish
 * with two crowd prices through AddedTypesData and raw SQL, asks MealMarkService for the table's
 * buffet choices, fills in the crowd counts and opens the table with them. It then checks the bill
 * line, member rows and consume, the buffet table query and status, and a swap to a second buffet
 * through ChangeMealMarkService. The second test checks that a meal-mark order on a table with no
 * bill is refused and leaves the table at status 4.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavan.AddedTypesData;
import com.norsavan.ChangeMealMarkBean;
import com.norsavan.JobTest;
import com.norsavan.bean.BuffetTableBillResp;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.impl.MealMarkServiceImpl;
import com.norsavan.impl.TableBillServiceImpl;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Mealmarkdishes;
import com.norsavan.service.ChangeMealMarkService;
import com.norsavan.service.MealMarkService;
import com.norsavan.service.OpenTableService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Buffet (自助) bills: opening a table for a buffet writes the meal-mark line of the buffet dish
 * and one member row per guest of each crowd, priced at the crowd's price; the buffet table's bill
 * and status, and a change to another buffet.
 */
class BuffetBillJobTest extends JobTest {

    @Autowired
    private OpenTableService openTableService;
    @Autowired
    private TableBillServiceImpl tableBillService;
    @Autowired
    private MealMarkService mealMarkService;
    /**
     * The implementation is injected beside the interface because the second test calls
     * mealmarkorderdishes on it.
     */
    @Autowired
    private MealMarkServiceImpl mealMarkServiceImpl;
    @Autowired
    private ChangeMealMarkService changeMealMarkService;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private UserinfoDao userinfoDao;

    @Test
    void openABuffetBill() {
        AddedTypesData data = new AddedTypesData(jdbc).shift();
        // The buffet dish is priced at 0; its line price comes from the crowd prices inserted
        // below.
        data.dish(12010, "T12D10", "自助餐12", 0.0);
        jdbc.update("UPDATE dishes SET mealmarkflag = 1 WHERE dishesid = 12010");
        // Old crowd prices of dish 12010 are deleted first, so the insert leaves just adults
        // (crowd 12001) at 88 and children (crowd 12002) at 48.
        jdbc.update("DELETE FROM menucrowdprice WHERE dishesid = 12010");
        jdbc.update("INSERT INTO menucrowdprice (menuid, dishesid, crowdid, peoplename, price, memberprice, payflag) "
                + "VALUES (?, 12010, 12001, '成人', 88, 88, 0), (?, 12010, 12002, '儿童', 48, 48, 0)", AddedTypesData.MENUID, AddedTypesData.MENUID);
        data.table("T1210");
        Map<String, Object> query = new HashMap<>();
        query.put("tableno", "T1210");
        query.put("handletype", "0");

        // 收银选餐标、各人群人数后开台
        Mealmarkdishes buffet = ((List<Mealmarkdishes>) mealMarkService.getMealmarkdishes(query).get("list")).stream()
                .filter(m -> m.getDishesid() == 12010).findFirst().get();
        // The member rows asserted below expect index 0 to be crowd 12001 and index 1 crowd 12002;
        // 2 + 1 = 3 diners matches mealtotalnum and the guest count of the open request.
        buffet.getCrowdlist().get(0).setCount(2);
        buffet.getCrowdlist().get(1).setCount(1);
        buffet.setMealtotalnum(3);
        OpenTableReq req = AddedTypesData.POS.openReq("T1210", 3);
        req.setMealmarkdishes(buffet);
        Map<String, Object> res = openTableService.openTable(req);
        assertEquals("0", res.get("code"), String.valueOf(res));
        String billid = (String) res.get("billid");
        // One bill line: dish 12010 at 2 × 88 + 1 × 48 = 224, with mealmark 1.
        assertEquals("12010|224|1", jdbc.queryForObject("SELECT CONCAT_WS('|', dishesid, price, mealmark) FROM billdetailedlist WHERE billid = ?",
                String.class, billid));
        // One member row per diner at its crowd's price, sorted by crowd: two adults at 88 and one
        // child at 48.
        assertEquals("12001:88,12001:88,12002:48", jdbc.queryForObject("SELECT GROUP_CONCAT(CONCAT(membertype, ':', price) "
                + "ORDER BY membertype) FROM billdetailedmember WHERE billid = ?", String.class, billid));
        assertEquals(224.0, jdbc.queryForObject("SELECT consume FROM billlist WHERE billid = ?", Double.class, billid), 0.001);

        // 自助餐桌的账单与状态
        BuffetTableBillResp bill = ((List<BuffetTableBillResp>) tableBillService.buffetTableBillQuery(query).get("list")).get(0);
        // The buffet table reads status 2, three unpaid diners and price 224.
        assertEquals("2|3|224.0", bill.getStatus() + "|" + bill.getNopaynum() + "|" + bill.getPrice());
        assertEquals(1, ((List<Map<String, Object>>) mealMarkService.mealMarkTableStatus(query).get("list")).get(0).get("mealmarkflag"));

        // 换成另一种餐标：新餐标行按菜谱价，原餐标行删去
        data.dish(12011, "T12D11", "自助餐12乙", 98.0);
        jdbc.update("UPDATE dishes SET mealmarkflag = 1 WHERE dishesid = 12011");
        jdbc.update("UPDATE menudishesprice SET dnid = 0 WHERE dishesid = 12011");
        List<Billdetailedlist> lines = billdetailedlistDao.getByBillid(billid);
        // The old buffet line is the bill's first line. The call also gets the new dish, the bill,
        // all its lines, the table, the menu and the cashier, and returns the new line together
        // with the lines to delete.
        ChangeMealMarkBean change = changeMealMarkService.changeMealMark(lines.get(0), dishesDao.get(12011), billlistDao.get(billid), lines,
                tableDao.getByTableno("T1210"), AddedTypesData.MENUID, userinfoDao.getByEpno(AddedTypesData.CASHIER));
        assertEquals("自助餐12乙|98.0", change.getMealMarkItem().getDishesname() + "|" + change.getMealMarkItem().getPrice());
        // The line marked for deletion is the old buffet line.
        assertEquals(lines.get(0).getBilldetailedid(), change.getDelete().get(0).getBilldetailedid());
    }

    @Test
    void orderingOnAMarkedTableWithoutABillKeepsItMarked() {
        new AddedTypesData(jdbc).table(32501, "T32M1");
        // The table keeps status 4 but has no bill row.
        jdbc.update("DELETE FROM bill WHERE tableid = 32501");
        jdbc.update("UPDATE `table` SET tablestatus = 4 WHERE tableid = 32501");
        Map<String, Object> req = new HashMap<>(Map.of("tableno", "T32M1", "epno", AddedTypesData.CASHIER, "devicetype", 1));
        // The order is refused with code 1.
        assertEquals("1", mealMarkServiceImpl.mealmarkorderdishes(req).get("code"));
        // The refused order leaves the status at 4.
        assertEquals(4, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableid = 32501", Integer.class));
        // Removes the table the test created.
        jdbc.update("DELETE FROM `table` WHERE tableid = 32501");
    }
}
