/*
 * Seeds and reads the master data the table tests share, straight through JdbcTemplate. The
 * constructor puts the request language on the calling thread and runs master. That creates staff
 * with privilege groups, a day carryover, the business area with its kitchen, the report category,
 * unit, menu, periods and dishes, and the kitchen printer with the bills and dishes it prints.
 * Each insert there is INSERT IGNORE or sits behind a COUNT or NOT EXISTS check, so building
 * TableData again in a later test leaves existing rows with their old values. The instance methods
 * prepare per-test state such as the counter, automatic dishes and free tables, while the static
 * methods build POS requests through one shared PosRequests.
 */
package com.norsavan.table;

import com.norsavan.PosRequests;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.common.I18nThreadLocal;
import com.norsavan.common.Utils;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Master data of the table tests (key range 1000-1999, table numbers "T1.."): staff, one business
 * area with its cost department, a menu in force in every period of the store's period scheme, a
 * report category, a unit and dishes with their prices; and fresh tables without bills.
 */
public class TableData {

    /** Staff: the cashier who opens tables and the waiter. */
    public static final String CASHIER = "T1001";
    public static final String WAITER = "T1002";
    /** A manager holding every privilege the tests authorise with. */
    public static final String MANAGER = "T1003";
    /** The password of every test employee. */
    public static final String PASSWORD = "1";
    /**
     * The area, menu, report category, cost department and unit dictionary entry all take id 1000,
     * the bottom of the key range.
     */
    public static final int BLID = 1000;
    public static final int MENUID = 1000;
    public static final int RCID = 1000;
    public static final int CDID = 1000;
    public static final int DNID = 1000;
    /** Dishes: 1001 at 20.00, 1002 at 35.00, 1003 weighed at 50.00. */
    public static final int DISH1 = 1001;
    public static final int DISH2 = 1002;
    public static final int DISH3 = 1003;
    /** Automatic dishes (see autoDishes): tea per guest at 5.00, cutlery per table at 2.00. */
    public static final int TEA = 1011;
    public static final int CUTLERY = 1012;
    /** The counter (quick-sale table "0000") of the test area and the cash payment. */
    public static final String COUNTER = "0000";
    public static final int COUNTER_ID = 1099;
    public static final int CASH = 1001;
    /** The kitchen printer of the test area. */
    public static final String PRINTER = "T1-PD1";

    private final JdbcTemplate jdbc;

    /**
     * Every construction runs master again on the given JdbcTemplate, after the language entries
     * are in place.
     */
    public TableData(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
        // 请求的语言（由请求层放入线程）
        I18nThreadLocal.get().put("language", "zh");
        I18nThreadLocal.get().put("contury", "CN");
        I18nThreadLocal.get().put("language_id", 1);
        master();
    }

    private void master() {
        staff(1001, CASHIER, "收银员");
        staff(1002, WAITER, "服务员");
        staff(1003, MANAGER, "经理");
        // 权限：收银员可入账，经理另可赠菜、单品折扣、退菜；服务员的权限组没有权限
        group(1001, CASHIER, 0, "CheckOut");
        group(1002, MANAGER, 9, "CheckOut", "Give", "SingleDishesDiscount", "BackDishes", "ChangePrice");
        group(1003, WAITER, 0);
        // 门店日结转：没有时设为零点结转
        if (jdbc.queryForObject("SELECT COUNT(*) FROM orgdaycarryover o JOIN daycarryover d ON d.daycarryoverid = o.daycarryoverid "
                + "WHERE IFNULL(d.status, 0) = 0", Integer.class) == 0) {
            jdbc.update("INSERT IGNORE INTO daycarryover (daycarryoverid, daycarryoverno, daycarryovername, isday, dayvalue, status) VALUES (1000, 'T1', '零点', 1, '00:00', 0)");
            jdbc.update("INSERT INTO orgdaycarryover (daycarryoverid, ognid) VALUES (1000, 1)");
        }
        jdbc.update("INSERT IGNORE INTO businessloc (blid, blno, blname, status, ognid) VALUES (?, 'T1', '测试营业区', 0, 1)", BLID);
        jdbc.update("INSERT IGNORE INTO costdepartment (cdid, cdno, cdname, status, ognid, isinit) VALUES (?, 'T1', '测试厨房', 0, 1, 0)", CDID);
        // This one check also guards the report category's link to the kitchen, so that link is
        // added only together with the area's.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM businessloccdm WHERE blid = ?", Integer.class, BLID) == 0) {
            jdbc.update("INSERT INTO businessloccdm (blid, cdid) VALUES (?, ?)", BLID, CDID);
            jdbc.update("INSERT INTO reportcategorycdm (rcid, cdid) VALUES (?, ?)", RCID, CDID);
        }
        jdbc.update("INSERT IGNORE INTO reportcategory (rcid, rcno, rcname, fatherid, fathername) VALUES (?, 'T1', '测试类', 0, '测试大类')", RCID);
        jdbc.update("INSERT IGNORE INTO dictionary (dnid, dnno, dnname, dntype, status) VALUES (?, 'T1', '份', 0, 0)", DNID);
        // 门店餐段方案：没有时建一个全天餐段
        if (jdbc.queryForObject("SELECT COUNT(*) FROM periodschemetime", Integer.class) == 0) {
            jdbc.update("INSERT IGNORE INTO periodschemetime (pstid, pstno, pstname, isnoenable, ptid, ptstarttime, dailytype) "
                    + "VALUES (1000, 'T1', '全天', 1, 1000, '00:00:00', 0)");
        }
        jdbc.update("INSERT IGNORE INTO menu (menuid, menuname, brandid, status, takeoutfoodflag, holidayid) VALUES (?, '测试菜谱', 0, 0, 0, 0)", MENUID);
        if (jdbc.queryForObject("SELECT COUNT(*) FROM businesslocmenu WHERE menuid = ?", Integer.class, MENUID) == 0) {
            jdbc.update("INSERT INTO businesslocmenu (menuid, blid) VALUES (?, ?)", MENUID, BLID);
        }
        // 菜谱在门店餐段方案的每个餐段都适用
        Map<String, Object> p = jdbc.queryForMap("SELECT * FROM periodschemetime WHERE IFNULL(status, 0) = 0 ORDER BY pstid LIMIT 1");
        // Each of the five period columns holding a nonzero id is linked to the menu once, and
        // null or 0 columns are skipped. Of these columns, this code sets only ptid (1000) on the
        // scheme it inserts above.
        for (String k : new String[]{"ptid", "ptid2", "ptid3", "ptid4", "ptid5"}) {
            Object ptid = p.get(k);
            if (ptid != null && ((Number) ptid).intValue() != 0
                    && jdbc.queryForObject("SELECT COUNT(*) FROM menuperiodtime WHERE menuid = ? AND ptid = ?", Integer.class, MENUID, ptid) == 0) {
                jdbc.update("INSERT INTO menuperiodtime (menuid, ptid) VALUES (?, ?)", MENUID, ptid);
            }
        }
        // The last argument 1 marks DISH3 as weighed.
        dish(DISH1, "T1D1", "测试菜一", 20.0, 0);
        dish(DISH2, "T1D2", "测试菜二", 35.0, 0);
        dish(DISH3, "T1D3", "测试称重菜", 50.0, 1);
        // 营业区的出品打印机：本区菜品的点菜单(7)出在这台
        jdbc.update("INSERT IGNORE INTO printerdevice (pdguid, pdno, pdname, papertype, computerip, langid, status, ognid) "
                + "VALUES (?, 'T1', '测试出品', 80, '127.0.0.1', 0, 0, 1)", PRINTER);
        // 出品(2)与重量单(6)
        for (String pitguid : new String[]{"2", "6"}) {
            // Each printer location row uses "T1-PL" plus the type as its own key and points at
            // the printer through guid.
            if (jdbc.queryForObject("SELECT COUNT(*) FROM printersloc WHERE blid = ? AND pitguid = ?", Integer.class, BLID, pitguid) == 0) {
                jdbc.update("INSERT INTO printersloc (pdguid, guid, pitguid, blid) VALUES (?, ?, ?, ?)", "T1-PL" + pitguid, PRINTER, pitguid, BLID);
            }
        }
        // Type 2 prints all three dishes and type 6 only the weighed one. printerBill then enables
        // the listed bill types on type 2, and bill 27 on type 6.
        printDishes("2", DISH1, DISH2, DISH3);
        printDishes("6", DISH3);
        printerBill("7", "点菜单");
        printerBill("9", "退菜单");
        printerBill("8", "催菜单");
        printerBill("35", "起菜单");
        printerBill("10", "起菜单");
        printerBill("6", "27", "称重单");
    }

    private void printDishes(String pitguid, int... dishesids) {
        // Links each dish to the printer for one type, skipping links that already exist.
        for (int dishesid : dishesids) {
            if (jdbc.queryForObject("SELECT COUNT(*) FROM printerinfotypedishes WHERE guid = ? AND pitguid = ? AND dishesid = ?",
                    Integer.class, PRINTER, pitguid, dishesid) == 0) {
                jdbc.update("INSERT INTO printerinfotypedishes (guid, pitguid, dishesid, rcid) VALUES (?, ?, ?, 0)", PRINTER, pitguid, dishesid);
            }
        }
    }

    /** The counter table "0000" in the test area, without open bills; cash payment; the cashier's shift open. */
    public void counter() {
        // The counter table is created once, with id 1099 and no seats. Its bills and their lines
        // are deleted on every call, lines first because their delete finds the bills through
        // billlist.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM `table` WHERE tableno = ?", Integer.class, COUNTER) == 0) {
            jdbc.update("INSERT INTO `table` (tableid, tableno, tablename, blid, status, tablestatus, fatherid, contain, resv_order, ognid) "
                    + "VALUES (?, ?, '快餐', ?, 0, 0, 0, 0, '', '1')", COUNTER_ID, COUNTER, BLID);
        }
        jdbc.update("DELETE FROM billdetailedlist WHERE billid IN (SELECT billid FROM billlist WHERE tableid = ?)", COUNTER_ID);
        jdbc.update("DELETE FROM billlist WHERE tableid = ?", COUNTER_ID);
        // Cash (1001) and its link to organisation 1 are created only when the payment is missing.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM payment WHERE pmid = ?", Integer.class, CASH) == 0) {
            jdbc.update("INSERT INTO payment (pmid, pmno, pmname, pmtype, status, isnoshishouflag, isnoinvoiceflag, shishoupercent) "
                    + "VALUES (?, 'T1', '现金', 1, 0, 1, 1, 100)", CASH);
            jdbc.update("INSERT INTO ognpayment (ognid, pmid) VALUES (1, ?)", CASH);
        }
        // 1001 is the cashier's epid from master; a new shift row takes its date and time from the
        // database's NOW().
        if (jdbc.queryForObject("SELECT COUNT(*) FROM billshift WHERE useepid = 1001 AND active = 0", Integer.class) == 0) {
            jdbc.update("INSERT INTO billshift (useepid, epno, epname, shift, active, ognid, stid, paydate, intime) "
                    + "VALUES (1001, ?, '收银员', 1, 0, 1, 1, DATE_FORMAT(NOW(), '%Y-%m-%d'), DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s'))", CASHIER);
        }
    }

    /** Puts the automatic dishes (tea per guest, cutlery per table) on the test menu. */
    public void autoDishes() {
        // INSERT IGNORE leaves existing dish rows unchanged, so the automatic flags are set by
        // separate UPDATEs that apply on every call.
        dish(TEA, "T1D11", "测试茶位", 5.0, 0);
        dish(CUTLERY, "T1D12", "测试餐具", 2.0, 0);
        jdbc.update("UPDATE dishes SET isautoloadingpeople = 1 WHERE dishesid = ?", TEA);
        jdbc.update("UPDATE dishes SET isautoloadingtable = 1 WHERE dishesid = ?", CUTLERY);
    }

    /** Lets the test printer print bills of this type. */
    public void printerBill(String pibguid, String name) {
        // Uses printer type 2.
        printerBill("2", pibguid, name);
    }

    /**
     * Enables one bill type on one printer type once, printing one copy under the given name.
     */
    public void printerBill(String pitguid, String pibguid, String name) {
        if (jdbc.queryForObject("SELECT COUNT(*) FROM printerdevicetypebill WHERE pdguid = ? AND pitguid = ? AND pibguid = ?",
                Integer.class, PRINTER, pitguid, pibguid) == 0) {
            jdbc.update("INSERT INTO printerdevicetypebill (pdguid, pitguid, pibguid, pitcuttype, printercount, pitaliasname, pibaliasname) "
                    + "VALUES (?, ?, ?, 0, 1, '出品', ?)", PRINTER, pitguid, pibguid, name);
        }
    }

    /** The print tasks of the test printer for a table, of one bill type. */
    public List<Map<String, Object>> printTasks(String tableno, String pibguid) {
        // Matches the table number inside headdata's JSON text; the closing quote in the pattern
        // keeps "T20" from matching a task for "T201". Tasks come back ordered by printerinfoid.
        return jdbc.queryForList("SELECT * FROM printerinfo WHERE pdguid = ? AND pibguid = ? AND headdata LIKE ? ORDER BY printerinfoid",
                PRINTER, pibguid, "%\"tableno\":\"" + tableno + "\"%");
    }

    private void staff(int epid, String epno, String name) {
        // The account equals the employee number and the stored password is Utils.toMd5 of
        // PASSWORD; an existing epid keeps its row.
        jdbc.update("INSERT IGNORE INTO userinfo (epid, epno, epname, account, status, userstate, userpwd) VALUES (?, ?, ?, ?, 0, 0, ?)",
                epid, epno, name, epno, Utils.toMd5(PASSWORD));
    }

    private void group(int pgid, String epno, int grade, String... pvnos) {
        // Every group gets discount ceiling "50" and largest change 100.
        jdbc.update("INSERT IGNORE INTO powergroup (pgid, pgno, pgname, grade, status, discountceiling, pgmaxchange) VALUES (?, ?, ?, ?, 0, '50', 100)",
                pgid, "T1" + pgid, "测试组" + pgid, grade);
        if (jdbc.queryForObject("SELECT COUNT(*) FROM usergroup WHERE pgid = ?", Integer.class, pgid) == 0) {
            // Links the employee found by number. INSERT ... SELECT adds nothing if no userinfo
            // row has that epno, which is why master creates staff before groups; since the check
            // is by group only, a group already linked to anyone is not linked again.
            jdbc.update("INSERT INTO usergroup (epid, pgid) SELECT epid, ? FROM userinfo WHERE epno = ?", pgid, epno);
        }
        for (String pvno : pvnos) {
            // A missing privilege is created with its number as its name. The group link that
            // follows is added only if the group does not hold that privilege yet.
            if (jdbc.queryForObject("SELECT COUNT(*) FROM privilege WHERE pvno = ?", Integer.class, pvno) == 0) {
                jdbc.update("INSERT INTO privilege (pvno, pvname) VALUES (?, ?)", pvno, pvno);
            }
            jdbc.update("INSERT INTO groupprivilege (pgid, pvid) SELECT ?, p.pvid FROM privilege p WHERE p.pvno = ? "
                    + "AND NOT EXISTS (SELECT 1 FROM groupprivilege g WHERE g.pgid = ? AND g.pvid = p.pvid)", pgid, pvno, pgid);
        }
    }

    private void dish(int dishesid, String dishesno, String name, double price, int weighing) {
        // The dish goes into the test category with length time 10. Its menu price fills price,
        // pricea and memberprice alike, and is written only when the dish has no price on the test
        // menu yet.
        jdbc.update("INSERT IGNORE INTO dishes (dishesid, dishesno, dishesname, rcid, isnoweighing, lengthtime) VALUES (?, ?, ?, ?, ?, 10)",
                dishesid, dishesno, name, RCID, weighing);
        if (jdbc.queryForObject("SELECT COUNT(*) FROM menudishesprice WHERE menuid = ? AND dishesid = ?", Integer.class, MENUID, dishesid) == 0) {
            jdbc.update("INSERT INTO menudishesprice (menuid, dishesid, dnid, price, pricea, memberprice) VALUES (?, ?, ?, ?, ?, ?)",
                    MENUID, dishesid, DNID, price, price, price);
        }
    }

    /** A free table of the test area with this number (tableid = 1000 + n for "T1nn"); any bill on it is removed. */
    public int table(String tableno) {
        int tableid = tableid(tableno);
        // Clears everything tied to the table before recreating it: bill lines before bills
        // because their delete looks bills up through billlist, then its billtableusing rows and
        // the printer's tasks matched by table number in headdata.
        jdbc.update("DELETE FROM billdetailedlist WHERE billid IN (SELECT billid FROM billlist WHERE tableid = ?)", tableid);
        jdbc.update("DELETE FROM billlist WHERE tableid = ?", tableid);
        jdbc.update("DELETE FROM billtableusing WHERE tableno = ?", tableno);
        jdbc.update("DELETE FROM printerinfo WHERE pdguid = ? AND headdata LIKE ?", PRINTER, "%\"tableno\":\"" + tableno + "\"%");
        jdbc.update("DELETE FROM `table` WHERE tableid = ?", tableid);
        // Reinserted free in the test area, with room for 4 and no father table.
        jdbc.update("INSERT INTO `table` (tableid, tableno, tablename, blid, status, tablestatus, fatherid, contain, resv_order, ognid) "
                + "VALUES (?, ?, ?, ?, 0, 0, 0, 4, '', '1')", tableid, tableno, "桌" + tableno, BLID);
        return tableid;
    }

    public int tableid(String tableno) {
        // Skips the first two characters and adds the rest as a number: "T201" gives 1000 + 1 =
        // 1001, and "T112" gives 1012. A non-numeric remainder throws NumberFormatException.
        return 1000 + Integer.parseInt(tableno.substring(2));
    }

    /**
     * One shared PosRequests built from the cashier, the waiter, the dish number prefix "T1D", the
     * menu, the unit and the category; the static request builders below all go through it.
     */
    private static final PosRequests POS = new PosRequests(CASHIER, WAITER, "T1D", MENUID, DNID, RCID);

    /** The request of the POS that opens a table for guests. */
    public static OpenTableReq openReq(String tableno, int guests) {
        return POS.openReq(tableno, guests);
    }

    /** The request of the POS that orders lines onto a table. */
    public static OrderDishesReq orderReq(String tableno, DishesListBean... lines) {
        return POS.orderReq(tableno, lines);
    }

    /** One ordered line of a dish of the menu as the POS sends it. */
    public static DishesListBean line(int dishesid, double count, double price) {
        return POS.line(dishesid, count, price, false);
    }
}
