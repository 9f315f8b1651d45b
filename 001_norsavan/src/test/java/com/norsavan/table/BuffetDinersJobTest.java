/*
 * Covers diner changes on open buffet bills. open() creates buffets 21001 and 21002, each with one
 * adult crowd (at 88 and 98), opens a table on 21001 and returns the bill id. change() builds the
 * POS request for TableBillServiceImpl.buffetTableBillUpdate, and bill() reads one numeric column
 * of the bill. Each test uses its own table id and checks one case: removing a diner, switching to
 * the dearer buffet, a single-diner discount that survives a later order, or the diner count shown
 * per buffet line by MenuService.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.bean.AlreadyDishesBean;
import com.norsavan.bean.BuffetMealmarkdishesReq;
import com.norsavan.bean.BuffetTableBillResp;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.TableDao;
import com.norsavan.impl.BilldetailedMemberServiceImpl;
import com.norsavan.impl.TableBillServiceImpl;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Mealmarkdishes;
import com.norsavan.service.MealMarkService;
import com.norsavan.service.MenuService;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.OrderDishesService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Buffet diners: removing a diner, switching the meal mark, a single diner's discount and the next
 * order, the diners shown under each buffet line (buffets 21001 and 21002, adults of crowd 21001 at
 * 88 and 98).
 */
class BuffetDinersJobTest extends JobTest {

    @Autowired
    private OpenTableService openTableService;
    @Autowired
    private TableBillServiceImpl tableBillService;
    @Autowired
    private BilldetailedMemberServiceImpl billdetailedMemberService;
    @Autowired
    private MealMarkService mealMarkService;
    @Autowired
    private OrderDishesService orderDishesService;
    @Autowired
    private MenuService menuService;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;
    @Autowired
    private TableDao tableDao;

    /** Opens buffet 21001 for adults on a fresh table of the range; the bill id. */
    private String open(int tableid, String tableno, int adults) {
        AddedTypesData data = new AddedTypesData(jdbc).shift();
        // Both buffets are made on every call. Each has its old crowd prices deleted first, so one
        // adult price remains: 88 for 21001 and 98 for 21002.
        for (int d = 21001; d <= 21002; d++) {
            data.dish(d, "T21D" + (d - 21000), "自助餐21", 0.0);
            jdbc.update("UPDATE dishes SET mealmarkflag = 1 WHERE dishesid = ?", d);
            jdbc.update("DELETE FROM menucrowdprice WHERE dishesid = ?", d);
            jdbc.update("INSERT INTO menucrowdprice (menuid, dishesid, crowdid, peoplename, price, memberprice, payflag) "
                    + "VALUES (?, ?, 21001, '成人', ?, ?, 0)", AddedTypesData.MENUID, d, d == 21001 ? 88 : 98, d == 21001 ? 88 : 98);
        }
        data.table(tableid, tableno);
        // Only 21001 is chosen to open the table; 21002 is there as the target of a switch.
        Mealmarkdishes buffet = ((List<Mealmarkdishes>) mealMarkService.getMealmarkdishes(Map.of("tableno", tableno)).get("list"))
                .stream().filter(m -> m.getDishesid() == 21001).findFirst().get();
        // All diners go to the single adult crowd, and the meal total and guest count match it.
        buffet.getCrowdlist().get(0).setCount(adults);
        buffet.setMealtotalnum(adults);
        OpenTableReq req = AddedTypesData.POS.openReq(tableno, adults);
        req.setMealmarkdishes(buffet);
        Map<String, Object> res = openTableService.openTable(req);
        assertEquals("0", res.get("code"), String.valueOf(res));
        return (String) res.get("billid");
    }

    /** The POS's change of the buffet's adults: num of buffet mealmarkid at a price. */
    private Map<String, Object> change(String tableno, int member, int mealmarkid, int num, double price) {
        // membernum is the signed change of adults; for example, -1 takes one away. price fills
        // price, pricea and memberprice alike, and specialoffer is 0.
        Map<String, Object> diner = new HashMap<>(Map.of("mealmarkid", mealmarkid, "membertype", 21001, "membername", "成人",
                "membernum", num, "price", price, "pricea", price, "memberprice", price, "specialoffer", 0));
        // The request is sent by the cashier and granted by the cashier, with status 2 and the
        // caller's member count.
        return new HashMap<>(Map.of("tableno", tableno, "epno", AddedTypesData.CASHIER, "grantepno", AddedTypesData.CASHIER,
                "reason", "", "status", 2, "member", member, "buffetpeoples", List.of(diner)));
    }

    /**
     * The column name is joined into the SQL text; the tests pass consume and dandiscountamount.
     */
    private double bill(String column, String billid) {
        return jdbc.queryForObject("SELECT " + column + " FROM billlist WHERE billid = ?", Double.class, billid);
    }

    @Test
    void removingADinerLeavesTheOthers() {
        open(21001, "T21A1", 3);
        // Three adults minus one leaves 2, which the table bill query must show as unpaid diners.
        assertEquals("0", tableBillService.buffetTableBillUpdate(change("T21A1", 2, 21001, -1, 88)).get("code"));
        BuffetTableBillResp bill = ((List<BuffetTableBillResp>) tableBillService.buffetTableBillQuery(Map.of("tableno", "T21A1"))
                .get("list")).get(0);
        assertEquals(2, bill.getNopaynum());
    }

    @Test
    void switchingTheMealMarkRepricesTheDiners() {
        String billid = open(21002, "T21A2", 2);
        // Two adults at 98 on mealmarkid 21002; with iseditmealdishes set to 1, the bill switches
        // buffet and consume becomes 2 × 98 = 196.
        Map<String, Object> req = change("T21A2", 2, 21002, 2, 98);
        req.put("iseditmealdishes", 1);
        assertEquals("0", tableBillService.buffetTableBillUpdate(req).get("code"));
        assertEquals(196.0, bill("consume", billid), 0.001);
        assertEquals(21002, jdbc.queryForObject("SELECT mealmarkid FROM billlist WHERE billid = ?", Integer.class, billid));
    }

    @Test
    void aSingleDinerDiscountSurvivesTheNextOrder() {
        String billid = open(21003, "T21A3", 2);
        BuffetMealmarkdishesReq req = new BuffetMealmarkdishesReq();
        req.setTableno("T21A3");
        req.setEpno(AddedTypesData.CASHIER);
        req.setGrantepno(AddedTypesData.CASHIER);
        // One diner of crowd 21001 goes from discount 100 to 90, which takes 88 × (100 − 90) / 100
        // = 8.8 off.
        req.setOperationstatus(2);
        req.setOlddiscount(100.0);
        req.setCrowid(21001);
        req.setNum(1);
        req.setReason("");
        req.setDiscount(90.0);
        assertEquals("0", billdetailedMemberService.buffetmealmarkdishesedit(req).get("code"));
        assertEquals(8.8, bill("dandiscountamount", billid), 0.001);
        // A later order of one DISH1 at 20 must leave the 8.8 diner discount on the bill
        // unchanged.
        Map<String, Object> res = orderDishesService.orderDishes(AddedTypesData.POS.orderReq("T21A3",
                AddedTypesData.POS.line(AddedTypesData.DISH1, 1, 20, false)));
        assertEquals("0", res.get("code"), String.valueOf(res));
        assertEquals(8.8, bill("dandiscountamount", billid), 0.001);
    }

    /** A bill's two buffet lines shown with the diners of the first: each line shows the two adults once. */
    @Test
    void eachBuffetLineCountsTheDinersOnce() {
        String billid = open(21004, "T21A4", 2);
        Billdetailedlist line = billdetailedlistDao.getByBillid(billid).get(0);
        List<AlreadyDishesBean> lines = new ArrayList<>();
        // Two buffet lines share the opened line's dish: one has its id and the other id + 1. Both
        // are meal-mark lines, with the package, involve and back fields at 0.
        for (int id : new int[] {line.getBilldetailedid(), line.getBilldetailedid() + 1}) {
            AlreadyDishesBean buffet = new AlreadyDishesBean();
            buffet.setBilldetailedid(id);
            buffet.setDishesid(line.getDishesid());
            buffet.setDishesno(line.getDishesno());
            buffet.setIsmealmark(1);
            buffet.setPackageitemid(0);
            buffet.setInvolveid(0);
            buffet.setPackageflag(0);
            buffet.setBackflag(0);
            lines.add(buffet);
        }
        // Both lines are shown with the member rows of the first line; each must count the two
        // adults once, giving 2.0 rather than 4.0.
        List<AlreadyDishesBean> shown = menuService.orderAlreadyDishesBean(lines, billid, tableDao.getByTableno("T21A4"),
                billdetailedMemberDao.getByBill(line), false, false);
        assertEquals(List.of(2.0, 2.0), shown.stream().map(AlreadyDishesBean::getCount).collect(Collectors.toList()));
    }
}
