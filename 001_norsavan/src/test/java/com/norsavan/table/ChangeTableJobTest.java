/*
 * Tests moving bills between tables: changeTable, copyTable and joinTable on BilllistServiceImpl,
 * and mergeTable on MergeTableServiceImpl. Each test opens and orders tables through the TableTest
 * helpers, calls the service, and checks bill rows, table status, event log and line rows over
 * JDBC. It then checks the refusal codes for an empty source, a busy target, an unopened table, a
 * table already in a group and a group of one.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norsavan.bean.ChangeTableReq;
import com.norsavan.bean.CopyTableReq;
import com.norsavan.bean.JoinTableReq;
import com.norsavan.bean.MergeTableReq;
import com.norsavan.impl.BilllistServiceImpl;
import com.norsavan.impl.MergeTableServiceImpl;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Change a bill's table, merge the bills of several tables into one, and join tables in a group.
 */
class ChangeTableJobTest extends TableTest {

    @Autowired
    private BilllistServiceImpl billlistService;
    @Autowired
    private MergeTableServiceImpl mergeTableService;

    /**
     * The request comes from the cashier, moving the bill from one table to another; isplot is
     * always 0.
     */
    private static ChangeTableReq changeReq(String from, String to) {
        ChangeTableReq req = new ChangeTableReq();
        req.setEpno(TableData.CASHIER);
        req.setTableno(from);
        req.setChangetableno(to);
        req.setIsplot(0);
        return req;
    }

    @Test
    void changeTheTableOfABill() throws Exception {
        String billid = openAndOrder("T181", 2, TableData.line(TableData.DISH1, 2, 20.0));
        int target = data.table("T182");
        Map<String, Object> res = billlistService.changeTable(changeReq("T181", "T182"));
        assertEquals("0", res.get("code"), String.valueOf(res));
        // The bill keeps its id and now points at the target table.
        assertEquals(target, jdbc.queryForObject("SELECT tableid FROM billlist WHERE billid = ?", Integer.class, billid));
        // After the move the target reads status 1 and the source reads 0.
        assertEquals(1, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableno = 'T182'", Integer.class));
        assertEquals(0, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableno = 'T181'", Integer.class));
        // The move logs exactly one event of type 1 that names the source table.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM billeventtlog WHERE billid = ? AND bcltypeid = 1 AND sourcetableid = ?",
                Integer.class, billid, data.tableid("T181")));
        // Consume is unchanged by the move: 2 × 20 = 40.
        assertEquals(40.0, consume(billid), 0.001);

        // 源台已空；目标台在用
        assertEquals("0002", billlistService.changeTable(changeReq("T181", "T182")).get("code"));
        openAndOrder("T183", 2);
        // T183 is opened just before this call, so moving T182 onto it fails with 0004.
        assertEquals("0004", billlistService.changeTable(changeReq("T182", "T183")).get("code"));
    }

    @Test
    void changingTheTableUnbindsTheDevice() throws Exception {
        String billid = openAndOrder("T331101", 2, TableData.line(TableData.DISH1, 1, 20.0));
        data.table("T331102");
        // A device serial is put on the bill, and the move must clear possn to null.
        jdbc.update("UPDATE billlist SET possn = 'pos32101' WHERE billid = ?", billid);
        assertEquals("0", billlistService.changeTable(changeReq("T331101", "T331102")).get("code"));
        assertNull(jdbc.queryForObject("SELECT possn FROM billlist WHERE billid = ?", String.class, billid));
    }

    @Test
    void copyABillOntoADirtyTable() throws Exception {
        String source = openAndOrder("T131200", 2, TableData.line(TableData.DISH1, 2, 20.0));
        int target = data.table("T131201");
        // The target is set to status 4 before the copy and must read 1 afterwards.
        jdbc.update("UPDATE `table` SET tablestatus = 4 WHERE tableid = ?", target);
        CopyTableReq req = new CopyTableReq();
        req.setEpno(TableData.CASHIER);
        req.setTableno("T131200");
        req.setChangetableno("T131201");
        req.setIsprint(0);
        Map<String, Object> res = billlistService.copyTable(req);
        assertEquals("0", res.get("code"), String.valueOf(res));
        // The copy is a new bill on the target with its own id, holding the same two DISH1.
        String copy = jdbc.queryForObject("SELECT billid FROM billlist WHERE tableid = ?", String.class, target);
        assertNotEquals(source, copy);
        assertEquals(2.0, jdbc.queryForObject("SELECT SUM(count) FROM billdetailedlist WHERE billid = ? AND dishesid = ?",
                Double.class, copy, TableData.DISH1), 0.001);
        assertEquals(1, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableid = ?", Integer.class, target));
    }

    @Test
    void mergeTablesIntoOneBill() {
        // The main bill holds one DISH1 at 20 for 2 guests, and the other holds one DISH2 at 35
        // for 3 guests.
        String main = openAndOrder("T184", 2, TableData.line(TableData.DISH1, 1, 20.0));
        String other = openAndOrder("T185", 3, TableData.line(TableData.DISH2, 1, 35.0));
        MergeTableReq req = new MergeTableReq();
        req.setEpno(TableData.CASHIER);
        req.setTableno("T184");
        req.setMergetablenolist(List.of("T185"));
        req.setType(0);
        req.setIsplot(0);
        req.setGathermode(0);
        Map<String, Object> res = mergeTableService.mergeTable(req);
        assertEquals("0", res.get("code"), String.valueOf(res));

        // After the merge, the main bill holds both lines, with consume 20 + 35 = 55 and 2 + 3 = 5
        // guests; the other bill row is gone and T185 is no longer at status 1.
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM billdetailedlist WHERE billid = ?", Integer.class, main));
        assertEquals(55.0, consume(main), 0.001);
        assertEquals(5, jdbc.queryForObject("SELECT member FROM billlist WHERE billid = ?", Integer.class, main));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM billlist WHERE billid = ?", Integer.class, other));
        assertNotEquals(1, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableno = 'T185'", Integer.class));

        // 被合的台未开台
        data.table("T186");
        // The same request now names T186, which is set up but never opened; any nonzero code
        // passes.
        req.setMergetablenolist(List.of("T186"));
        assertNotEquals("0", mergeTableService.mergeTable(req).get("code"));
    }

    @Test
    void joinTablesInAGroup() throws Exception {
        String a = openAndOrder("T187", 2);
        String b = openAndOrder("T188", 2);
        JoinTableReq req = new JoinTableReq();
        req.setEpno(TableData.CASHIER);
        req.setType(0);
        req.setJointableidlist(List.of("T187", "T188"));
        Map<String, Object> res = billlistService.joinTable(req, "", "");
        assertEquals("0", res.get("code"), String.valueOf(res));
        // Both bills must carry the same group number, and it must not be 0.
        int group = jdbc.queryForObject("SELECT `group` FROM billlist WHERE billid = ?", Integer.class, a);
        assertNotEquals(0, group);
        assertEquals(group, jdbc.queryForObject("SELECT `group` FROM billlist WHERE billid = ?", Integer.class, b));

        // 已在组内的台不能再组新的并台
        String c = openAndOrder("T189", 2);
        req.setJointableidlist(List.of("T188", "T189"));
        // T188 already belongs to the group, so a new join with it gives 0013.
        assertEquals("0013", billlistService.joinTable(req, "", "").get("code"));
        // 一个台不能并台
        req.setJointableidlist(List.of("T189"));
        assertEquals("0015", billlistService.joinTable(req, "", "").get("code"));

        // 修改并台只剩一个台时解散该组
        req.setType(1);
        // Type 1 edits the group given by groupno; with only T189 in the list, the assertions
        // expect group 0 on both a and c.
        req.setGroupno(group);
        assertEquals("0", billlistService.joinTable(req, "", "").get("code"));
        assertEquals(0, jdbc.queryForObject("SELECT `group` FROM billlist WHERE billid = ?", Integer.class, a));
        assertEquals(0, jdbc.queryForObject("SELECT `group` FROM billlist WHERE billid = ?", Integer.class, c));
    }
}
