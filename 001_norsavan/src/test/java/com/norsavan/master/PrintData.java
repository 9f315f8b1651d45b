package com.norsavan.master;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The store data the print jobs read (ids 4000-4099, numbers and texts "T4..."): a waiter, a hall
 * (area 4001, table T4A1) and an area without printers (4002, table T4B1), printers, the bills they
 * print for each printer type, the dishes routed to them, and bills with their lines.
 */
class PrintData {

    static final int WAITER = 4001;
    static final int HALL = 4001;
    static final int BARE_AREA = 4002;
    static final int TABLE = 4001;
    static final int BARE_TABLE = 4002;

    private final JdbcTemplate jdbc;

    PrintData(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
        clean();
        jdbc.update("INSERT INTO userinfo (epid, epno, epname, account, status) VALUES (?, 'T4001', 'T4 服务员', 'T4001', 0)", WAITER);
        jdbc.update("INSERT INTO businessloc (blid, blno, blname, guid, ognid, status) VALUES (?, 'T41', 'T4 大厅', 'T4-BL1', 1, 0), (?, 'T42', 'T4 露台', 'T4-BL2', 1, 0)",
                HALL, BARE_AREA);
        jdbc.update("INSERT INTO `table` (tableid, tableno, tablename, blid, fatherid, status, tablestatus) VALUES "
                + "(?, 'T4A1', 'T4 一号', ?, 0, 0, 1), (?, 'T4B1', '', ?, 0, 0, 1)", TABLE, HALL, BARE_TABLE, BARE_AREA);
        jdbc.update("INSERT INTO dictionary (dnid, dnname, dntype, status) VALUES (4001, 'T4份', 2, 0)");
        jdbc.update("INSERT INTO dishes (dishesid, dishesno, dishesname, rcid, status) VALUES "
                + "(4001, '4001', 'T4 宫保鸡丁', 1, 0), (4002, '4002', 'T4 柠檬茶', 1, 0), (4003, '4003', 'T4 米饭', 1, 0)");
    }

    /** Removes every row the print tests made. */
    void clean() {
        jdbc.update("DELETE FROM userinfo WHERE epid BETWEEN 4000 AND 4099");
        jdbc.update("DELETE FROM businessloc WHERE blid BETWEEN 4000 AND 4099");
        jdbc.update("DELETE FROM `table` WHERE tableid BETWEEN 4000 AND 4099");
        jdbc.update("DELETE FROM dictionary WHERE dnid BETWEEN 4000 AND 4099");
        jdbc.update("DELETE FROM dishes WHERE dishesid BETWEEN 4000 AND 4099");
        jdbc.update("DELETE FROM printerdevice WHERE pdguid LIKE 'T4%'");
        jdbc.update("DELETE FROM printersloc WHERE pdguid LIKE 'T4%'");
        jdbc.update("DELETE FROM printerdevicetypebill WHERE pdguid LIKE 'T4%'");
        jdbc.update("DELETE FROM printerinfotypedishes WHERE guid LIKE 'T4%'");
        jdbc.update("DELETE FROM printerinfo WHERE pdguid LIKE 'T4%'");
        jdbc.update("DELETE FROM billlist WHERE billid LIKE 'T4%'");
        jdbc.update("DELETE FROM billdetailedlist WHERE billid LIKE 'T4%'");
    }

    /** A printer device at computer ip (localorremoteflag 1). */
    PrintData printer(String pdguid, int papertype, String ip) {
        jdbc.update("INSERT INTO printerdevice (pdguid, pdno, pdname, papertype, computerip, localorremoteflag, status, ognid) VALUES (?, ?, ?, ?, ?, 1, 0, 1)",
                pdguid, pdguid, pdguid, papertype, ip);
        return this;
    }

    /** The printer prints for printer type pitguid in an area (printersloc). */
    PrintData location(int blid, String pdguid, String pitguid) {
        jdbc.update("INSERT INTO printersloc (pdguid, pitguid, guid, blid) VALUES (?, ?, ?, ?)", pdguid + "-" + pitguid + "-" + blid, pitguid, pdguid, blid);
        return this;
    }

    /** The printer prints bill pibguid of printer type pitguid (printerdevicetypebill). */
    PrintData bill(String pdguid, String pitguid, String pibguid, int cuttype, int copies) {
        jdbc.update("INSERT INTO printerdevicetypebill (pdguid, pitguid, pibguid, pitaliasname, pibaliasname, pitcuttype, printercount, langid, customertype)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, 0, 0)", pdguid, pitguid, pibguid, "T4任务" + pitguid, "T4单" + pibguid, cuttype, copies);
        return this;
    }

    /** The printer makes dish dishesid for printer type pitguid (printerinfotypedishes). */
    PrintData route(String pdguid, String pitguid, int dishesid) {
        jdbc.update("INSERT INTO printerinfotypedishes (guid, pitguid, dishesid, isnopractice) VALUES (?, ?, ?, 0)", pdguid, pitguid, dishesid);
        return this;
    }

    /** An open bill of a table, numbered as billno(billid). */
    PrintData openBill(String billid, int tableid, String tableno) {
        jdbc.update("INSERT INTO billlist (billid, billno, tableno, tableid, datetime, member, ognid, notype, consume, printedlines)"
                + " VALUES (?, ?, ?, ?, NOW(), 2, 1, 0, 0, 0)", billid, billno(billid), tableno, tableid);
        return this;
    }

    /** The bill number of a test bill: "T4-B1" is 124040400041. */
    static String billno(String billid) {
        return String.format("12404040%04d", Integer.parseInt(billid.replaceAll("\\D", "")));
    }

    /** A line of a bill, ordered now by the waiter; packageflag 1 for a package, packageitemid for its items. */
    PrintData line(String billid, int id, int dishesid, String name, double count, double price, int packageflag, int packageitemid) {
        jdbc.update("INSERT INTO billdetailedlist (billdetailedid, billid, dishesid, dishesno, dishesname, count, pricea, price, dnid, dnname, rcid, rcno, rcfno,"
                + " packageflag, packageitemid, waiterepid, ognid, sendtime, itemorder, practiceid, mealmark, isnoweighing)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, 4001, 'T4份', 1, '1', '1', ?, ?, ?, 1, NOW(), ?, 0, 0, 0)",
                id, billid, dishesid, String.valueOf(dishesid), name, count, price, price, packageflag, packageitemid, WAITER, id);
        return this;
    }

    int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }
}
