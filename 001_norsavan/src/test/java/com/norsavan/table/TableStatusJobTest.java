/*
 * Tests the table area view, the message mark, status repair and table occupation through the
 * table services, against the database that JobTest's jdbc reaches. Before each test a fresh
 * TableData is built. Each test creates its tables with data.table, sets some columns straight
 * through jdbc to reach a state the services would not produce, calls a service, and then checks
 * both the returned map (code "0" on success) and the rows left in the tables.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norsavan.JobTest;
import com.norsavan.bean.BilltableusingReq;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.TableBean;
import com.norsavan.bean.TableInfoBean;
import com.norsavan.bean.TableStatusBean;
import com.norsavan.impl.TableServiceImpl;
import com.norsavan.service.BilltableusingService;
import com.norsavan.service.OpenTableService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * See the tables of an area and their status; occupy and release a table.
 */
class TableStatusJobTest extends JobTest {

    @Autowired
    private TableServiceImpl tableService;
    @Autowired
    private OpenTableService openTableService;
    @Autowired
    private BilltableusingService billtableusingService;

    /**
     * Rebuilt before every test, so no TableData state carries over between tests.
     */
    private TableData data;

    @BeforeEach
    void data() {
        data = new TableData(jdbc);
    }

    @Test
    void tablesOfTheAreaWithStatusCounts() {
        data.table("T111");
        data.table("T112");
        data.table("T113");
        // Status 4 is written directly, and the test expects it back unchanged and counted in
        // getDirtytables.
        jdbc.update("UPDATE `table` SET tablestatus = 4 WHERE tableno = 'T113'");
        // Opening T112 is what moves it to status 1 and gives it the bill whose id is compared
        // below; the map is the failure message.
        Map<String, Object> open = openTableService.openTable(TableData.openReq("T112", 2));
        assertEquals("0", open.get("code"), String.valueOf(open));

        // With null as the second argument, tables of every status come back; compare the call
        // with 0 below, which is expected to list only free tables.
        Map<String, Object> res = tableService.getTableByBlid(TableData.BLID, null, false);
        assertEquals("0", res.get("code"));
        TableBean bean = (TableBean) ((List<?>) res.get("list")).get(0);
        // The id must be the one TableData assigns to T112, or findFirst().get() throws
        // NoSuchElementException.
        TableInfoBean t112 = bean.getList().stream().filter(t -> t.getTableid() == 1012).findFirst().get();
        assertEquals(1, t112.getTablestatus());
        assertEquals(open.get("billid"), t112.getBillid());
        assertEquals(1, t112.getNobillcount());
        assertEquals(4, bean.getList().stream().filter(t -> t.getTableid() == 1013).findFirst().get().getTablestatus());
        // The dirty and empty counts are checked against the returned list, not fixed numbers, so
        // the test holds whatever else the area contains.
        assertEquals(bean.getList().stream().filter(t -> t.getTablestatus() == 4).count(), (long) bean.getDirtytables());
        assertEquals(bean.getList().stream().filter(t -> t.getTablestatus() == 0).count(), (long) bean.getEmptytables());

        TableBean free = (TableBean) ((List<?>) tableService.getTableByBlid(TableData.BLID, 0, false).get("list")).get(0);
        assertEquals(0, free.getList().stream().filter(t -> t.getTablestatus() != 0).count());

        // getTableStatus reports across all tables, not per area, so T112 is picked out by number.
        List<?> status = (List<?>) tableService.getTableStatus().get("list");
        assertEquals(1, status.stream().map(s -> (TableStatusBean) s)
                .filter(s -> "T112".equals(s.getTableno())).findFirst().get().getTablestatus());
    }

    /** A table whose bill carries the guests' message shows the message mark. */
    @Test
    void aBillWithAMessageIsMarked() {
        data.table("T131700");
        OpenTableReq req = TableData.openReq("T131700", 2);
        req.setMessage("少辣");
        Map<String, Object> open = openTableService.openTable(req);
        assertEquals("0", open.get("code"), String.valueOf(open));
        TableInfoBean table = (TableInfoBean) ((List<?>) tableService.getTableByTableno("T131700").get("list")).get(0);
        // The message given when the table was opened is expected to show as mark 1 on the table.
        assertEquals(1, table.getMessage());
    }

    @Test
    void validTableStatusFreesAnInUseTableWithoutBill() {
        data.table("T114");
        // Status 1 with no bill is a state that only a direct update makes; validTableStatus is
        // expected to reset it to 0.
        jdbc.update("UPDATE `table` SET tablestatus = 1 WHERE tableno = 'T114'");
        Map<String, Object> req = new HashMap<>();
        req.put("tableno", "T114");
        assertEquals("0", tableService.validTableStatus(req).get("code"));
        assertEquals(0, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableno = 'T114'", Integer.class));

        // 有未结账单的桌台不变
        openTableService.openTable(TableData.openReq("T114", 2));
        // Once a bill is open, the same call must leave status 1 in place.
        assertEquals("0", tableService.validTableStatus(req).get("code"));
        assertEquals(1, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableno = 'T114'", Integer.class));
    }

    /**
     * Builds an occupy or release request for T115; the test's comments read useflag 1 as occupy,
     * 0 as release and 5 as forced occupy.
     */
    private static BilltableusingReq using(String epno, int useflag) {
        BilltableusingReq req = new BilltableusingReq();
        req.setTableno("T115");
        req.setUseepno(epno);
        req.setUseflag(useflag);
        req.setComputerip("127.0.0.1");
        req.setComputername("T1-POS");
        return req;
    }

    @Test
    void occupyAndReleaseATable() {
        data.table("T115");
        assertEquals("0", billtableusingService.billTableUsing(using(TableData.CASHIER, 1)).get("code"));
        // The billusing row records the occupier's employee id, which the test expects to be 1001
        // for CASHIER.
        assertEquals(1001, jdbc.queryForObject("SELECT useepid FROM billtableusing WHERE tableno = 'T115'", Integer.class));
        // 他人占用时不能再占用，释放也不生效
        assertEquals("1906", billtableusingService.billTableUsing(using(TableData.MANAGER, 1)).get("code"));
        // A release by someone other than the holder is expected to leave the row, so the count
        // stays 1.
        billtableusingService.billTableUsing(using(TableData.MANAGER, 0));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM billtableusing WHERE tableno = 'T115'", Integer.class));
        // 强制占用
        assertEquals("0", billtableusingService.billTableUsing(using(TableData.MANAGER, 5)).get("code"));
        assertEquals(1003, jdbc.queryForObject("SELECT useepid FROM billtableusing WHERE tableno = 'T115'", Integer.class));
        assertEquals("0", billtableusingService.billTableUsing(using(TableData.MANAGER, 0)).get("code"));
        // The extractor returns null when no row is left, so this checks that the holder's release
        // deleted the row.
        assertNull(jdbc.query("SELECT useepid FROM billtableusing WHERE tableno = 'T115'", rs -> rs.next() ? rs.getInt(1) : null));

        // A locked table is expected to refuse even the first occupy, with code 1902.
        jdbc.update("UPDATE `table` SET islock = 1 WHERE tableno = 'T115'");
        assertEquals("1902", billtableusingService.billTableUsing(using(TableData.CASHIER, 1)).get("code"));
    }
}
