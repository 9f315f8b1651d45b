/*
 * Tests moving ordered lines from one open table's bill to another's through
 * TransferDishesService. Each test opens both tables with openAndOrder, finds the source line with
 * lineOf and builds a request with req or twoOf. It then checks the billdetailedlist rows and each
 * bill's consume. Two forms of request are covered: part of a line, given by count in
 * transferdishes, and whole lines, given by id in billDetailedList. Refusals and a failed write
 * must both leave the bills as they were.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norsavan.bean.TransferDishesInfo;
import com.norsavan.bean.TransferDishesReq;
import com.norsavan.service.TransferDishesService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Transfer ordered dishes from one open table to another.
 */
class TransferDishesJobTest extends TableTest {

    @Autowired
    private TransferDishesService transferDishesService;

    /**
     * The request names only who moves dishes and between which tables; with no dishes added it is
     * refused with 4014.
     */
    private static TransferDishesReq req(String from, String to) {
        TransferDishesReq req = new TransferDishesReq();
        req.setEpNo(TableData.CASHIER);
        req.setSourceTableNo(from);
        req.setTargetTableNo(to);
        req.setIsPlot(0);
        return req;
    }

    /** A request that moves two of a line's dishes. */
    private static TransferDishesReq twoOf(String from, String to, int line) {
        // Asks for 2 of the line's count to move and 0 czcount; the line id travels as a string.
        TransferDishesInfo info = new TransferDishesInfo();
        info.setBilldetailedid(String.valueOf(line));
        info.setCount(2.0);
        info.setCzcount(0.0);
        TransferDishesReq req = req(from, to);
        req.setTransferdishes(List.of(info));
        return req;
    }

    @Test
    void transferPartOfALine() {
        // Source consume is 3 × 20 + 35 = 95 and target consume is 35.
        String source = openAndOrder("T171", 2, TableData.line(TableData.DISH1, 3, 20.0), TableData.line(TableData.DISH2, 1, 35.0));
        String target = openAndOrder("T172", 2, TableData.line(TableData.DISH2, 1, 35.0));
        int line = lineOf(source, TableData.DISH1);
        TransferDishesReq req = twoOf("T171", "T172", line);
        Map<String, Object> res = transferDishesService.transferDishes(req, true);
        assertEquals("0", res.get("code"), String.valueOf(res));

        // The source line keeps the rest of its count: 3 − 2 = 1.
        assertEquals(1.0, jdbc.queryForObject("SELECT count FROM billdetailedlist WHERE billdetailedid = ?", Double.class, line), 0.001);
        Map<String, Object> moved = jdbc.queryForMap("SELECT * FROM billdetailedlist WHERE billid = ? AND dishesid = ?", target, TableData.DISH1);
        assertEquals(2.0, (Double) moved.get("count"), 0.001);
        // The new line on the target records the table it came from.
        assertEquals("T171", moved.get("sourcetableno"));
        // Source 95 − 2 × 20 = 55, target 35 + 2 × 20 = 75.
        assertEquals(55.0, consume(source), 0.001);
        assertEquals(75.0, consume(target), 0.001);
    }

    @Test
    void aTransferWhosePracticesCannotBeWrittenLeavesBothBills() {
        String source = openAndOrder("T177", 2, TableData.line(TableData.DISH1, 3, 20.0));
        String target = openAndOrder("T178", 2, TableData.line(TableData.DISH2, 1, 35.0));
        int line = lineOf(source, TableData.DISH1);
        // Giving the line a practice makes the transfer also write a billdetailedpractice row,
        // which the trigger below will reject.
        jdbc.update("UPDATE billdetailedlist SET practiceid = 1 WHERE billdetailedid = ?", line);
        jdbc.update("INSERT INTO billdetailedpractice (practiceid, practiceamount, billdetailid) VALUES (1, 2, ?)", String.valueOf(line));
        TransferDishesReq req = twoOf("T177", "T178", line);
        // 做法写入失败：已写的菜品一并回滚
        jdbc.execute("CREATE TRIGGER practice40261 BEFORE INSERT ON billdetailedpractice FOR EACH ROW SIGNAL SQLSTATE '45000'");
        // The trigger fails every insert into billdetailedpractice; finally drops it even when the
        // assertion fails, so no later test meets it.
        try {
            assertThrows(RuntimeException.class, () -> transferDishesService.transferDishes(req, true));
        } finally {
            jdbc.execute("DROP TRIGGER practice40261");
        }
        // The count 3 is untouched and the target has no DISH1 line, which shows that the dish
        // rows were rolled back with the practice.
        assertEquals(3.0, jdbc.queryForObject("SELECT count FROM billdetailedlist WHERE billdetailedid = ?", Double.class, line), 0.001);
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM billdetailedlist WHERE billid = ? AND dishesid = ?", Integer.class,
                target, TableData.DISH1));
    }

    @Test
    void transferWholeLines() {
        // Source consume is 2 × 20 + 35 = 75 and target consume is 35.
        String source = openAndOrder("T173", 2, TableData.line(TableData.DISH1, 2, 20.0), TableData.line(TableData.DISH2, 1, 35.0));
        String target = openAndOrder("T174", 2, TableData.line(TableData.DISH2, 1, 35.0));
        int line = lineOf(source, TableData.DISH1);
        TransferDishesReq req = req("T173", "T174");
        // Whole lines are named by id; no count is given.
        req.setBillDetailedList(List.of(String.valueOf(line)));
        Map<String, Object> res = transferDishesService.transferDishes(req, true);
        assertEquals("0", res.get("code"), String.valueOf(res));
        // The same line row moves, with only its billid changed to the target's bill.
        assertEquals(target, jdbc.queryForObject("SELECT billid FROM billdetailedlist WHERE billdetailedid = ?", String.class, line));
        // Source 75 − 40 = 35, target 35 + 40 = 75.
        assertEquals(35.0, consume(source), 0.001);
        assertEquals(75.0, consume(target), 0.001);
    }

    @Test
    void transferIsRefused() {
        String source = openAndOrder("T175", 2, TableData.line(TableData.DISH1, 2, 20.0));
        // T176 exists but is never opened, which gives code 0002.
        data.table("T176");
        TransferDishesReq req = req("T175", "T176");
        req.setBillDetailedList(List.of(String.valueOf(lineOf(source, TableData.DISH1))));
        // 目标台未开台
        assertEquals("0002", transferDishesService.transferDishes(req, true).get("code"));
        // 没有选菜
        assertEquals("4014", transferDishesService.transferDishes(req("T175", "T176"), true).get("code"));
        // After both refusals the line still belongs to the source bill.
        assertEquals(source, jdbc.queryForObject("SELECT billid FROM billdetailedlist WHERE billdetailedid = ?", String.class,
                lineOf(source, TableData.DISH1)));
    }
}
