/*
 * Builds and removes the store rows that the slip tests rely on, writing straight to the database
 * through JdbcTemplate. The constructor first runs clean(), then inserts a cashier, an area, two
 * tables, a unit, a report category, a menu linked to the area and to the periods of the first
 * active period scheme, and three dishes. printer, kitchen, openBill, line and cashier add further
 * rows and return this, so calls can be chained. linked remembers a scheme link the constructor
 * made itself, so clean() removes only that link. Bill numbers include RUN, so they change from
 * one JVM run to the next.
 */
package com.norsavan.master;

import com.norsavan.PosRequests;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.OrderDishesReq;

import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The store data of the slip tests (ids 15000-15999, numbers and texts "i15..."): a cashier, an
 * area with two tables, a menu in force in every period with three dishes (one with a name of
 * eight Chinese characters), printers of this computer and the bills they print, and bills.
 */
class SlipData {

    static final String IP = "127.0.0.15";
    static final int CASHIER_ID = 15001;
    static final String CASHIER = "i15C1";
    static final int AREA = 15001;
    static final int MENU = 15001;
    static final int RC = 15001;
    static final int UNIT = 15001;
    /** Dishes of the menu: 28.00, 36.00 (a name of eight Chinese characters) and 3.00. */
    static final int DISH = 15001;
    static final int LONG = 15002;
    static final int RICE = 15003;
    static final String LONG_NAME = "招牌香辣孜然羊排";
    static final int TABLE = 15001;
    static final int TABLE2 = 15002;
    static final int CASH = 15001;
    static final int SHIFT = 15001;

    /**
     * Seconds since the epoch modulo 1,000,000, zero-padded to six digits: 1700000123 s gives
     * "000123". It is fixed once per class load, so every bill number of a run shares it.
     */
    private static final String RUN = String.format("%06d", System.currentTimeMillis() / 1000 % 1000000);
    /**
     * A single request builder for the cashier, menu, unit and category above, shared by orderReq
     * and orderLine.
     */
    private static final PosRequests POS = new PosRequests(CASHIER, CASHIER, "i15D", MENU, UNIT, RC);

    private final JdbcTemplate jdbc;
    /** The scheme linked to the store here, when it had none. */
    private int linked = -1;

    SlipData(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
        // Runs before the inserts so rows left by an earlier run do not collide with the fixed
        // ids.
        clean();
        jdbc.update("INSERT INTO userinfo (epid, epno, epname, account, status) VALUES (?, ?, 'i15 收银', ?, 0)", CASHIER_ID, CASHIER, CASHIER);
        jdbc.update("INSERT INTO businessloc (blid, blno, blname, guid, ognid, status) VALUES (?, 'i15', 'i15 大厅', 'i15-BL', 1, 0)", AREA);
        // Both tables start free (tablestatus 0); openBill marks a table taken.
        jdbc.update("INSERT INTO `table` (tableid, tableno, tablename, blid, fatherid, status, tablestatus, ognid) VALUES "
                + "(?, 'i15A1', '', ?, 0, 0, 0, '1'), (?, 'i15A2', '', ?, 0, 0, 0, '1')", TABLE, AREA, TABLE2, AREA);
        jdbc.update("INSERT INTO dictionary (dnid, dnno, dnname, dntype, status) VALUES (?, 'i15', '份', 0, 0)", UNIT);
        jdbc.update("INSERT INTO reportcategory (rcid, rcno, rcname, fatherid, fathername) VALUES (?, 'i15', 'i15 热菜', 0, 'i15 菜品')", RC);
        jdbc.update("INSERT INTO menu (menuid, menuname, brandid, status, takeoutfoodflag, holidayid) VALUES (?, 'i15 菜谱', 0, 0, 0, 0)", MENU);
        jdbc.update("INSERT INTO businesslocmenu (menuid, blid) VALUES (?, ?)", MENU, AREA);
        // 菜谱在门店餐段方案的每个餐段都适用（没有方案时建一个全天餐段）
        if (jdbc.queryForObject("SELECT COUNT(*) FROM periodschemetime WHERE IFNULL(status, 0) = 0", Integer.class) == 0) {
            jdbc.update("INSERT INTO periodschemetime (pstid, pstno, pstname, isnoenable, ptid, ptstarttime, dailytype) "
                    + "VALUES (15000, 'i15', '全天', 1, 15000, '00:00:00', 0)");
        }
        // 门店的餐段方案（餐段方案维护时写入）
        Map<String, Object> p = jdbc.queryForMap("SELECT * FROM periodschemetime WHERE IFNULL(status, 0) = 0 ORDER BY pstid LIMIT 1");
        // Store 1 is linked to that scheme only if it has none, and the pstid is kept so clean()
        // can undo exactly this link.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM ognperiodscheme WHERE ognid = 1", Integer.class) == 0) {
            linked = ((Number) p.get("pstid")).intValue();
            jdbc.update("INSERT INTO ognperiodscheme (pstid, ognid) VALUES (?, 1)", linked);
        }
        // Each of the five period columns that is non-null and non-zero adds one menuperiodtime
        // row; the all-day scheme above yields one row for ptid 15000.
        for (String k : new String[]{"ptid", "ptid2", "ptid3", "ptid4", "ptid5"}) {
            if (p.get(k) != null && ((Number) p.get(k)).intValue() != 0) {
                jdbc.update("INSERT INTO menuperiodtime (menuid, ptid) VALUES (?, ?)", MENU, p.get(k));
            }
        }
        dish(DISH, "i15 宫保鸡丁", 28);
        dish(LONG, LONG_NAME, 36);
        dish(RICE, "i15 米饭", 3);
    }

    private void dish(int dishesid, String name, double price) {
        // The dish number takes the id's last three digits: 15002 gives "i15D2".
        jdbc.update("INSERT INTO dishes (dishesid, dishesno, dishesname, rcid, status, lengthtime) VALUES (?, ?, ?, ?, 0, 10)",
                dishesid, "i15D" + (dishesid % 1000), name, RC);
        // The same price fills the three price columns, and the alias repeats the name.
        jdbc.update("INSERT INTO menudishesprice (menuid, dishesid, dnid, price, pricea, memberprice, dishalias) VALUES (?, ?, ?, ?, ?, ?, ?)",
                MENU, dishesid, UNIT, price, price, price, name);
    }

    /** Removes every row the slip tests made. */
    void clean() {
        // Each table is cleared by its id column over the range 15000–15999, which covers every id
        // this class inserts.
        for (String[] t : new String[][]{{"userinfo", "epid"}, {"businessloc", "blid"}, {"`table`", "tableid"}, {"dictionary", "dnid"},
                {"reportcategory", "rcid"}, {"menu", "menuid"}, {"businesslocmenu", "menuid"}, {"menuperiodtime", "menuid"},
                {"menudishesprice", "menuid"}, {"dishes", "dishesid"}, {"guqing", "dishesid"}, {"billshift", "useepid"}, {"payment", "pmid"},
                {"ognpayment", "pmid"}}) {
            jdbc.update("DELETE FROM " + t[0] + " WHERE " + t[1] + " BETWEEN 15000 AND 15999");
        }
        // Printer rows are matched by the "i15" prefix of pdguid, which covers the "-L" location
        // rows made by kitchen().
        for (String t : new String[]{"printerdevice", "printerdevicetypebill", "printerinfo", "printersloc"}) {
            jdbc.update("DELETE FROM " + t + " WHERE pdguid LIKE 'i15%'");
        }
        jdbc.update("DELETE FROM printerinfotypedishes WHERE guid LIKE 'i15%'");
        // Bill tables are cleared by the "i15" prefix of billid.
        for (String t : new String[]{"billlist", "billdetailedlist", "bill", "billdetailed", "billpay", "takeoutfoodbill", "cafeteriadeposit"}) {
            jdbc.update("DELETE FROM " + t + " WHERE billid LIKE 'i15%'");
        }
        // Also removes bills by payuserid in the test range, whatever their billid.
        jdbc.update("DELETE FROM bill WHERE payuserid BETWEEN 15000 AND 15999");
        jdbc.update("DELETE FROM ognperiodscheme WHERE ognid = 1 AND pstid = ?", linked);
    }

    /** A local printer of this computer that prints bill pibguid of printer type pitguid. */
    SlipData printer(String pdguid, int papertype, String pitguid, String pibguid) {
        // INSERT IGNORE skips a row that collides with an existing device, so a device can be
        // given several bill types with repeated calls.
        jdbc.update("INSERT IGNORE INTO printerdevice (pdguid, pdno, pdname, papertype, computerip, localorremoteflag, status, ognid) VALUES (?, ?, ?, ?, ?, 1, 0, 1)",
                pdguid, pdguid, pdguid, papertype, IP);
        // Each call adds one type-bill row; its aliases are built from pitguid and pibguid.
        jdbc.update("INSERT INTO printerdevicetypebill (pdguid, pitguid, pibguid, pitaliasname, pibaliasname, pitcuttype, printercount, langid, customertype, waimaitype)"
                + " VALUES (?, ?, ?, ?, ?, 0, 1, 0, 0, '')", pdguid, pitguid, pibguid, "i15任务" + pitguid, "i15单" + pibguid);
        return this;
    }

    /** The printer makes the dishes for printer type 2 (kitchen) in the area. */
    SlipData kitchen(String pdguid, int... dishesids) {
        // The location row stores pdguid + "-L" in its pdguid column and the device's pdguid as
        // guid.
        jdbc.update("INSERT INTO printersloc (pdguid, pitguid, guid, blid) VALUES (?, '2', ?, ?)", pdguid + "-L", pdguid, AREA);
        for (int dishesid : dishesids) {
            // One row per dish ties the dish to the device for printer type 2.
            jdbc.update("INSERT INTO printerinfotypedishes (guid, pitguid, dishesid, isnopractice) VALUES (?, '2', ?, 0)", pdguid, dishesid);
        }
        return this;
    }

    /** An open bill of a table (billno "i15" + billid digits), in the columns the open-table job fills. */
    SlipData openBill(String billid, int tableid, String tableno) {
        // consume starts at 0 and is raised by line(); omporderuuid is "omp-" plus the bill id.
        jdbc.update("INSERT INTO billlist (billid, billno, tableno, tableid, tablename, blid, datetime, member, setmember, tables, ognid, notype, consume,"
                + " printedlines, serviceflag, discount, wuseepid, useepid, fanjieepid, payshift, stid, usingtype, devicetype, alipayprice, couponsprice,"
                + " membercouponsprice, papercouponsprice, otherdiscountprice, integralcashprice, omporderuuid, memberno, membername, membertype, expandid)"
                + " VALUES (?, ?, ?, ?, '', ?, NOW(), 2, 2, 1, 1, 0, 0, 0, 0, 100, ?, ?, ?, 1, 1, 0, 0, -1, -1, -1, -1, -1, -1, ?, '', '', '', '')",
                billid, billno(billid), tableno, tableid, AREA, CASHIER_ID, CASHIER_ID, CASHIER_ID, "omp-" + billid);
        // Marks the table taken, as the open-table step would.
        jdbc.update("UPDATE `table` SET tablestatus = 1 WHERE tableid = ?", tableid);
        return this;
    }

    /** A line of an open bill, ordered now by the cashier. */
    SlipData line(String billid, int id, int dishesid, String name, double count, double price) {
        // The id serves both as billdetailedid and as itemorder.
        jdbc.update("INSERT INTO billdetailedlist (billdetailedid, billid, dishesid, dishesno, dishesname, count, pricea, price, memberprice, originalprice,"
                + " discount, dnid, dnname, rcid, rcno, rcfno, packageflag, packageitemid, useepid, waiterepid, ognid, sendtime, detailopentime, itemorder,"
                + " practiceid, mealmark, isnoweighing, menuid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 100, ?, '份', ?, 'i15', 'i15', 0, 0, ?, ?, 1, NOW(),"
                + " DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s'), ?, 0, 0, 0, ?)",
                id, billid, dishesid, "i15D" + (dishesid % 1000), name, count, price, price, price, price, UNIT, RC, CASHIER_ID, CASHIER_ID, id, MENU);
        // Keeps the bill total in step with its lines: a line of 2 × 28 adds 56.
        jdbc.update("UPDATE billlist SET consume = consume + ? WHERE billid = ?", count * price, billid);
        return this;
    }

    /** The bill number: dine-in (1), "0015", six digits of the run, the bill id's digits. */
    static String billno(String billid) {
        // Keeps only the digits of the bill id: "i15-3" with RUN "000123" gives "10015" + "000123"
        // + "153" = "10015000123153".
        return "10015" + RUN + billid.replaceAll("\\D", "");
    }

    /** Cash (real income) of the store, and the cashier's shift open. */
    SlipData cashier() {
        // The cash payment of id CASH is made available to store 1 through ognpayment.
        jdbc.update("INSERT INTO payment (pmid, pmno, pmname, pmtype, status, isnoshishouflag, isnoinvoiceflag, shishoupercent) "
                + "VALUES (?, 'i15', 'i15 现金', 1, 0, 1, 1, 100)", CASH);
        jdbc.update("INSERT INTO ognpayment (ognid, pmid) VALUES (1, ?)", CASH);
        // The shift is dated today in paydate and intime, so reports filtered on today include it.
        jdbc.update("INSERT INTO billshift (billshiftid, useepid, epno, epname, shift, active, ognid, stid, paydate, intime) "
                + "VALUES (?, ?, ?, 'i15 收银', 1, 0, 1, 1, DATE_FORMAT(NOW(), '%Y-%m-%d'), DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s'))",
                SHIFT, CASHIER_ID, CASHIER);
        return this;
    }

    /** The POS's order request for a table with these lines. */
    static OrderDishesReq orderReq(String tableno, DishesListBean... lines) {
        // The shared builder's request is completed with this computer's IP and the cashier's
        // number.
        OrderDishesReq req = POS.orderReq(tableno, lines);
        req.setComputerip(IP);
        req.setEpno(CASHIER);
        return req;
    }

    /** One line of a menu dish as the POS sends it. */
    static DishesListBean orderLine(int dishesid, double count, double price) {
        return POS.line(dishesid, count, price, false);
    }

    /** The print tasks of the test printers of one bill type. */
    java.util.List<Map<String, Object>> tasks(String pibguid) {
        // Ordered by device and then printerinfoid, so get(0) is the task with the lowest id on
        // the first matching device.
        return jdbc.queryForList("SELECT * FROM printerinfo WHERE pdguid LIKE 'i15%' AND pibguid = ? ORDER BY pdguid, printerinfoid", pibguid);
    }
}
