package com.norsavan;

import com.norsavan.online.OnlineData;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Store data of the tests of the added types' fields (ids 12000-12999, numbers and texts "T12..."):
 * a cashier with an open shift, the cashier's computer and its printer, cash; an area with its cost
 * department, a menu in force in every period of the store's period schemes, dishes with their
 * prices, and free tables of the area.
 */
public class AddedTypesData {

    public static final int CASHIER_ID = 12001;
    public static final String CASHIER = "T12001";
    public static final int CASH = 12001;
    /** The cashier's computer and its local printer. */
    public static final String IP = "127.0.12.1";
    public static final String PRINTER = "T12-PD1";
    public static final int BLID = 12000;
    public static final int MENUID = 12000;
    public static final int RCID = 12000;
    public static final int DNID = 12000;
    /** Dishes: 12001 "T12D1" at 20.00, 12002 "T12D2" at 35.00. */
    public static final int DISH1 = 12001;
    public static final int DISH2 = 12002;

    private final JdbcTemplate jdbc;

    public AddedTypesData(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
        OnlineData.requestLanguage();
        jdbc.update("INSERT IGNORE INTO userinfo (epid, epno, epname, account, status, userpwd) VALUES (?, ?, '收银员12', ?, 0, '')",
                CASHIER_ID, CASHIER, CASHIER);
        jdbc.update("INSERT IGNORE INTO payment (pmid, pmno, pmname, pmtype, status, isnoshishouflag, isnoinvoiceflag, shishoupercent) "
                + "VALUES (?, 'T12', '现金12', 1, 0, 1, 1, 100)", CASH);
        if (count("SELECT COUNT(*) FROM ognpayment WHERE pmid = ?", CASH) == 0) {
            jdbc.update("INSERT INTO ognpayment (ognid, pmid) VALUES (1, ?)", CASH);
        }
        jdbc.update("INSERT IGNORE INTO businessloc (blid, blno, blname, status, ognid) VALUES (?, 'T12', '营业区12', 0, 1)", BLID);
        jdbc.update("INSERT IGNORE INTO costdepartment (cdid, cdno, cdname, status, ognid, isinit) VALUES (12000, 'T12', '厨房12', 0, 1, 0)");
        if (count("SELECT COUNT(*) FROM businessloccdm WHERE blid = ?", BLID) == 0) {
            jdbc.update("INSERT INTO businessloccdm (blid, cdid) VALUES (?, 12000)", BLID);
            jdbc.update("INSERT INTO reportcategorycdm (rcid, cdid) VALUES (?, 12000)", RCID);
        }
        jdbc.update("INSERT IGNORE INTO reportcategory (rcid, rcno, rcname, fatherid) VALUES (?, 'T12', '类12', 0)", RCID);
        jdbc.update("INSERT IGNORE INTO dictionary (dnid, dnno, dnname, dntype, status) VALUES (?, 'T12', '份', 0, 0)", DNID);
        jdbc.update("INSERT IGNORE INTO menu (menuid, menuname, brandid, status, takeoutfoodflag, holidayid) VALUES (?, '菜谱12', 0, 0, 0, 0)", MENUID);
        if (count("SELECT COUNT(*) FROM businesslocmenu WHERE menuid = ?", MENUID) == 0) {
            jdbc.update("INSERT INTO businesslocmenu (menuid, blid) VALUES (?, ?)", MENUID, BLID);
        }
        // 门店餐段方案：没有时建一个全天餐段；菜谱在每个餐段方案的每个餐段都适用
        if (count("SELECT COUNT(*) FROM periodschemetime") == 0) {
            jdbc.update("INSERT IGNORE INTO periodschemetime (pstid, pstno, pstname, isnoenable, ptid, ptstarttime, dailytype) "
                    + "VALUES (12000, 'T12', '全天', 1, 12000, '00:00:00', 0)");
        }
        for (Map<String, Object> p : jdbc.queryForList("SELECT * FROM periodschemetime")) {
            for (String k : new String[]{"ptid", "ptid2", "ptid3", "ptid4", "ptid5"}) {
                Object ptid = p.get(k);
                if (ptid != null && ((Number) ptid).intValue() != 0
                        && count("SELECT COUNT(*) FROM menuperiodtime WHERE menuid = ? AND ptid = ?", MENUID, ptid) == 0) {
                    jdbc.update("INSERT INTO menuperiodtime (menuid, ptid) VALUES (?, ?)", MENUID, ptid);
                }
            }
        }
        dish(DISH1, "T12D1", "菜12一", 20.0);
        dish(DISH2, "T12D2", "菜12二", 35.0);
    }

    private int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    /** A dish of the area's menu at a price. */
    public void dish(int dishesid, String dishesno, String name, double price) {
        jdbc.update("INSERT IGNORE INTO dishes (dishesid, dishesno, dishesname, rcid, lengthtime) VALUES (?, ?, ?, ?, 10)",
                dishesid, dishesno, name, RCID);
        if (count("SELECT COUNT(*) FROM menudishesprice WHERE menuid = ? AND dishesid = ?", MENUID, dishesid) == 0) {
            jdbc.update("INSERT INTO menudishesprice (menuid, dishesid, dnid, price, pricea, memberprice) VALUES (?, ?, ?, ?, ?, ?)",
                    MENUID, dishesid, DNID, price, price, price);
        }
    }

    /** A free table of the area ("T12nn" gets tableid 12000 + nn); any bill on it is removed. */
    public int table(String tableno) {
        return table(12000 + Integer.parseInt(tableno.substring(3)), tableno);
    }

    /** A free table of the area with an id and number of the caller's range; any bill on it is removed. */
    public int table(int tableid, String tableno) {
        for (String billid : jdbc.queryForList("SELECT billid FROM billlist WHERE tableid = ?", String.class, tableid)) {
            jdbc.update("DELETE FROM billdetailedlist WHERE billid = ?", billid);
            jdbc.update("DELETE FROM billlist WHERE billid = ?", billid);
        }
        jdbc.update("DELETE FROM `table` WHERE tableid = ?", tableid);
        jdbc.update("INSERT INTO `table` (tableid, tableno, tablename, blid, status, tablestatus, fatherid, contain, resv_order, ognid) "
                + "VALUES (?, ?, ?, ?, 0, 0, 0, 4, '', '1')", tableid, tableno, "桌" + tableno, BLID);
        return tableid;
    }

    /** The online operator -999 that the code books WeChat and platform orders to. */
    public AddedTypesData onlineUser() {
        jdbc.update("INSERT IGNORE INTO userinfo (epid, epno, epname, account, status, userpwd) VALUES (-999, '-999', '线上', '-999', 0, '')");
        return this;
    }

    /** Closes any shift of the cashier and opens a new one. */
    public AddedTypesData shift() {
        jdbc.update("DELETE FROM billshift WHERE useepid = ?", CASHIER_ID);
        jdbc.update("INSERT INTO billshift (useepid, epno, epname, shift, active, ognid, stid, paydate, intime) "
                + "VALUES (?, ?, '收银员12', 1, 0, 1, 12001, DATE_FORMAT(NOW(), '%Y-%m-%d'), DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s'))",
                CASHIER_ID, CASHIER);
        return this;
    }

    /** The requests of the POS for the area (the cashier opens and orders). */
    public static final PosRequests POS = new PosRequests(CASHIER, CASHIER, "T12D", MENUID, DNID, RCID);

    /** The cashier's local printer (80 mm) printing bill types of task type 1; its tasks removed. */
    public AddedTypesData printer(String... pibguids) {
        jdbc.update("DELETE FROM printerdevice WHERE pdguid = ?", PRINTER);
        jdbc.update("INSERT INTO printerdevice (pdguid, pdno, pdname, computerip, localorremoteflag, papertype, langid, status, ognid) "
                + "VALUES (?, 'T12', '收银打印12', ?, 1, 80, 1, 0, 1)", PRINTER, IP);
        jdbc.update("DELETE FROM printerdevicetypebill WHERE pdguid = ?", PRINTER);
        for (String pibguid : pibguids) {
            jdbc.update("INSERT INTO printerdevicetypebill (pdguid, pitguid, pibguid, pitaliasname, pibaliasname, printercount, langid) "
                    + "VALUES (?, '1', ?, '收银', '单据', 1, 1)", PRINTER, pibguid);
        }
        jdbc.update("DELETE FROM printerinfo WHERE pdguid = ?", PRINTER);
        return this;
    }

    /** The print tasks queued on the cashier's printer for a bill type. */
    public List<Map<String, Object>> tasks(String pibguid) {
        return jdbc.queryForList("SELECT * FROM printerinfo WHERE pdguid = ? AND pibguid = ? ORDER BY printerinfoid", PRINTER, pibguid);
    }
}
