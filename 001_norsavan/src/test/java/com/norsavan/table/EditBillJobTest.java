/*
 * Integration tests for changes to an open table bill through the table-bill and bill-list
 * services: guests, serving employee, message and tea charge, then cancelling and clearing tables.
 * Each test sets the table state with jdbc or opens a bill with the TableTest helpers, calls the
 * service and reads the bill, table and log rows back. Where the tea charge is checked, the
 * expected amount is the guest count times the tea price per guest.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavan.bean.CancleTableReq;
import com.norsavan.bean.UpdateTableBillReq;
import com.norsavan.impl.BilllistServiceImpl;
import com.norsavan.service.TableBillService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Edit the guests, waiter and tea charge of an open bill; cancel an empty table; clear a dirty one.
 */
class EditBillJobTest extends TableTest {

    @Autowired
    private TableBillService tableBillService;
    @Autowired
    private BilllistServiceImpl billlistService;

    /**
     * Builds an edit request made by the cashier, setting the guest count, serving employee and
     * message; checkflag is always 0 and the tea price is left unset, so only the tea test changes
     * it.
     */
    private static UpdateTableBillReq editReq(String tableno, int guests, String waiter) {
        UpdateTableBillReq req = new UpdateTableBillReq();
        req.setTableNo(tableno);
        req.setEpno(TableData.CASHIER);
        req.setUseEpNo(waiter);
        req.setMember(guests);
        req.setCheckflag(0);
        req.setMessage("靠窗");
        return req;
    }

    @Test
    void editGuestsWaiterAndTea() {
        data.table("T191");
        // 每天收茶位费 3 元/位
        jdbc.update("UPDATE `table` SET value1 = 1, tea = 3, teausedate = '1234567' WHERE tableno = 'T191'");
        String billid = openAndOrderOn("T191", 3, TableData.line(TableData.DISH1, 1, 20.0));
        // Opening with 3 guests charges 3 × 3.0 = 9.0 tea.
        assertEquals(9.0, jdbc.queryForObject("SELECT teaamount FROM billlist WHERE billid = ?", Double.class, billid), 0.001);

        // Raising the guests to 5 and naming the manager as serving employee recomputes the tea at
        // the old price.
        Map<String, Object> res = tableBillService.updateTableBill(editReq("T191", 5, TableData.MANAGER));
        assertEquals("0", res.get("code"), String.valueOf(res));
        Map<String, Object> bill = jdbc.queryForMap("SELECT * FROM billlist WHERE billid = ?", billid);
        assertEquals(5, bill.get("member"));
        // useepid holds the manager's epid, 1003, in place of the waiter.
        assertEquals(1003, bill.get("useepid"));
        assertEquals("靠窗", bill.get("message"));
        // 5 guests × 3.0 = 15.0.
        assertEquals(15.0, (Double) bill.get("teaamount"), 0.001);

        // 改茶位单价要记下改价与授权人
        UpdateTableBillReq tea = editReq("T191", 5, TableData.MANAGER);
        // A new tea price needs an authoriser; the new amount is 5 × 4.0 = 20.0.
        tea.setTeaPrice(4.0);
        tea.setTeaaccredit(TableData.MANAGER);
        assertEquals("0", tableBillService.updateTableBill(tea).get("code"));
        assertEquals(20.0, jdbc.queryForObject("SELECT teaamount FROM billlist WHERE billid = ?", Double.class, billid), 0.001);
        // The change is logged with type 1, the old and new price, and the authoriser's epid.
        Map<String, Object> change = jdbc.queryForMap("SELECT * FROM tablepricechange WHERE billid = ? AND type = 1", billid);
        assertEquals(3.0, ((Number) change.get("before")).doubleValue(), 0.001);
        assertEquals(4.0, ((Number) change.get("after")).doubleValue(), 0.001);
        assertEquals(1003, change.get("accredituser"));

        // An unknown employee number as serving employee is refused with "0714".
        assertEquals("0714", tableBillService.updateTableBill(editReq("T191", 5, "T1999")).get("code"));
        data.table("T192");
        // Editing a table with no open bill returns "0712".
        assertEquals("0712", tableBillService.updateTableBill(editReq("T192", 5, TableData.WAITER)).get("code"));
    }

    /**
     * Builds a cancel or clear request naming only the table and the cashier who acts.
     */
    private static CancleTableReq cancelReq(String tableno) {
        CancleTableReq req = new CancleTableReq();
        req.setTableno(tableno);
        req.setEpno(TableData.CASHIER);
        return req;
    }

    @Test
    void cancelAnEmptyTable() {
        // Opens a bill with no dishes, the only case that may be cancelled.
        String billid = openAndOrder("T193", 2);
        Map<String, Object> res = billlistService.cancleTable(cancelReq("T193"), "", "");
        assertEquals("0", res.get("code"), String.valueOf(res));
        // Cancelling moves the bill from billlist to invalidbilllist, frees the table (status 0)
        // and logs an event with bcltypeid 3.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM billlist WHERE billid = ?", Integer.class, billid));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM invalidbilllist WHERE billid = ?", Integer.class, billid));
        assertEquals(0, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableno = 'T193'", Integer.class));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM billeventtlog WHERE billid = ? AND bcltypeid = 3", Integer.class, billid));

        // 点过菜的台不能撤台；空台也不能
        String ordered = openAndOrder("T194", 2, TableData.line(TableData.DISH1, 1, 20.0));
        // A table with an ordered dish is refused with "0005" and its bill stays.
        assertEquals("0005", billlistService.cancleTable(cancelReq("T194"), "", "").get("code"));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM billlist WHERE billid = ?", Integer.class, ordered));
        // T193 was already freed, so cancelling it again is also refused with "0005".
        assertEquals("0005", billlistService.cancleTable(cancelReq("T193"), "", "").get("code"));
    }

    @Test
    void cancelADirtyTableWithoutABill() {
        data.table("T131202");
        jdbc.update("UPDATE `table` SET tablestatus = 4 WHERE tableno = 'T131202'");
        // A table at status 4 with no bill cannot be cancelled, and its status is left at 4.
        assertEquals("0005", billlistService.cancleTable(cancelReq("T131202"), "", "").get("code"));
        assertEquals(4, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableno = 'T131202'", Integer.class));
    }

    @Test
    void clearADirtyTable() {
        data.table("T195");
        jdbc.update("UPDATE `table` SET tablestatus = 4 WHERE tableno = 'T195'");
        // Clearing a status-4 table returns it to 0.
        assertEquals("0", billlistService.cleanTable(cancelReq("T195")).get("code"));
        assertEquals(0, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableno = 'T195'", Integer.class));

        // 后结模式下在用的台不清
        openAndOrder("T196", 2, TableData.line(TableData.DISH1, 1, 20.0));
        // Clearing a table in use still reports "0", but its status stays 1.
        assertEquals("0", billlistService.cleanTable(cancelReq("T196")).get("code"));
        assertEquals(1, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableno = 'T196'", Integer.class));
    }
}
