package com.norsavan.checkout;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Rows of the checkout tests, all in their key range (ids 2000-2999, table numbers starting "T2"):
 * a cashier with an open shift, an area, tables, payment methods and open bills with lines, in the
 * columns the open-table and ordering jobs fill.
 */
final class Rows {

    /** The cashier (epid and epno) and his area. */
    static final int EPID = 2001;
    static final String EPNO = "2001";
    static final int BLID = 2001;
    /** Cash (real income, 实收) and a voucher (not counted as real income). */
    static final int CASH = 2001;
    static final int VOUCHER = 2002;
    /** The cashier's computer and its printer. */
    static final String IP = "127.0.20.1";
    static final String PRINTER = "pd-2001";

    /** Six digits of this run in the bill numbers, so the stand-ins keep no order of an earlier run under them. */
    private static final String RUN = String.format("%06d", System.currentTimeMillis() / 1000 % 1000000);

    private final JdbcTemplate jdbc;

    Rows(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** The cashier, his area, a report category of the dishes and the payment methods; his shift open. */
    Rows staff() {
        jdbc.update("DELETE FROM userinfo WHERE epid = ?", EPID);
        jdbc.update("INSERT INTO userinfo (epid, epno, epname, status, languageid) VALUES (?, ?, 'cashier2001', 0, 1)", EPID, EPNO);
        jdbc.update("DELETE FROM businessloc WHERE blid = ?", BLID);
        jdbc.update("INSERT INTO businessloc (blid, blno, blname, status, ognid) VALUES (?, '2001', 'hall2001', 1, 1)", BLID);
        jdbc.update("DELETE FROM reportcategory WHERE rcid IN (2000, 2001)");
        jdbc.update("INSERT INTO reportcategory (rcid, rcno, rcname, fatherid, fathername) VALUES (2000, '2000', 'food2000', 0, ''), "
                + "(2001, '2001', 'hot2001', 2000, 'food2000')");
        payment(CASH, "cash2001", 1, 1);
        payment(VOUCHER, "voucher2002", 4, 0);
        return openShift();
    }

    /** A payment method of the store; real 1: counted as real income (是否实收, isnoshishouflag). */
    Rows payment(int pmid, String name, int pmtype, int real) {
        jdbc.update("DELETE FROM payment WHERE pmid = ?", pmid);
        jdbc.update("INSERT INTO payment (pmid, pmno, pmname, pmtype, status, isnoshishouflag, isnoinvoiceflag, shishoupercent) "
                + "VALUES (?, ?, ?, ?, 0, ?, 1, 100)", pmid, String.valueOf(pmid), name, pmtype, real);
        jdbc.update("DELETE FROM ognpayment WHERE pmid = ?", pmid);
        jdbc.update("INSERT INTO ognpayment (ognid, pmid) VALUES (1, ?)", pmid);
        return this;
    }

    /** Closes any shift of the cashier and opens a new one. */
    Rows openShift() {
        jdbc.update("DELETE FROM billshift WHERE useepid = ?", EPID);
        jdbc.update("INSERT INTO billshift (billshiftid, useepid, epno, epname, shift, active, ognid, stid, paydate, intime) "
                + "VALUES (?, ?, ?, 'cashier2001', 1, 0, 1, 1, DATE_FORMAT(NOW(), '%Y-%m-%d'), DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s'))",
                EPID, EPID, EPNO);
        return this;
    }

    /**
     * The cashier's local printer (80 mm, language 1) bound to print bills (pitguid, pibguid pairs:
     * "1", "3" pre-check; "1", "4" checkout...); its queued tasks removed.
     */
    Rows printer(String... pitPib) {
        jdbc.update("DELETE FROM printerdevice WHERE pdguid = ?", PRINTER);
        jdbc.update("INSERT INTO printerdevice (pdguid, pdno, pdname, computerip, localorremoteflag, papertype, langid, status, ognid) "
                + "VALUES (?, '2001', 'printer2001', ?, 1, 80, 1, 0, 1)", PRINTER, IP);
        jdbc.update("DELETE FROM printerdevicetypebill WHERE pdguid = ?", PRINTER);
        for (int i = 0; i < pitPib.length; i += 2) {
            jdbc.update("INSERT INTO printerdevicetypebill (pdguid, pitguid, pibguid, pitaliasname, pibaliasname, printercount, langid) "
                    + "VALUES (?, ?, ?, 'task', 'bill', 1, 1)", PRINTER, pitPib[i], pitPib[i + 1]);
        }
        jdbc.update("DELETE FROM printerinfo WHERE pdguid = ?", PRINTER);
        return this;
    }

    /** The print tasks queued on the cashier's printer for a bill type (pibguid). */
    int tasks(String pibguid) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM printerinfo WHERE pdguid = ? AND pibguid = ?", Integer.class, PRINTER, pibguid);
    }

    /** A discount scheme (dstype 1) giving a percentage on one dish. */
    Rows discount(int dsid, int dishesid, double percent) {
        jdbc.update("DELETE FROM discountscheme WHERE dsid = ?", dsid);
        jdbc.update("INSERT INTO discountscheme (dsid, dsname, dstype, discounttype, alldiscount, memberflag) VALUES (?, ?, 1, 3, 100, 0)",
                dsid, "scheme" + dsid);
        jdbc.update("DELETE FROM ogndiscountschemedishes WHERE dsid = ?", dsid);
        jdbc.update("INSERT INTO ogndiscountschemedishes (dsid, dishesid, rcid, discount) VALUES (?, ?, 2001, ?)", dsid, dishesid, percent);
        return this;
    }

    /**
     * The store's e-invoice settings (one row for the store, at the e-invoice stand-in) and the
     * parameter that allows invoicing checked-out bills; undone by {@link #noEinvoice()}.
     */
    Rows einvoice() {
        noEinvoice();
        jdbc.update("INSERT INTO einvoice (baseurl, appid, password, servicename) "
                + "VALUES ('http://127.0.0.1:18097/invoice/qr-with-split', 'app2001', 'pwd2001', '餐费')");
        jdbc.update("INSERT INTO orgeinvoicestore (ognid, taxpayerId, taxpayerKey, taxrate) VALUES (1, 'org2001', 'tax2001', 1)");
        jdbc.update("UPDATE parametersetting SET checkoutinvoice = 1");
        return this;
    }

    void noEinvoice() {
        jdbc.update("DELETE FROM einvoice WHERE appid = 'app2001'");
        jdbc.update("DELETE FROM orgeinvoicestore WHERE taxpayerId = 'org2001'");
        jdbc.update("UPDATE parametersetting SET checkoutinvoice = 0");
    }

    /**
     * The store's mobile-payment settings (one row), WeChat enabled: through the mobile-pay
     * gateway, or through the payment centre (stand-in at 18095) when centre is true; removed by
     * {@link #noMobilePayment()}.
     */
    Rows mobilePayment(boolean centre) {
        noMobilePayment();
        jdbc.update("INSERT INTO mobilepayment (appid, alipaymentchannel, paymentchannel, alipaymentgateway, isalipay, wxpaymentgateway, "
                + "iswechat, otherpaymentgateway, isotherpay, isopenaomi, centreurl, secretkey, wxpaymentaccount, wxdescription) "
                + "VALUES ('app2001', '0', '0', 0, 1, ?, 1, 0, 0, 0, 'http://127.0.0.1:18095', 'key2001', 'wx2001', 'meal2001')", centre ? 1 : 0);
        return this;
    }

    void noMobilePayment() {
        jdbc.update("DELETE FROM mobilepayment WHERE appid = 'app2001'");
    }

    /**
     * The store's period scheme (the first two of its five periods enabled), kept apart from the
     * scheme the clock rules read (status 1); removed by {@link #noPeriodScheme()}.
     */
    Rows periodScheme() {
        noPeriodScheme();
        jdbc.update("INSERT INTO periodschemetime (pstid, pstno, pstname, status, dailytype, isnoenable, ptid, ptstarttime, "
                + "isnoenable2, ptid2, ptstarttime2) VALUES (2001, '2001', 'periods2001', 1, 0, 1, 1, '06:00:00', 1, 2, '16:00:00')");
        jdbc.update("INSERT INTO ognperiodscheme (pstid, ognid) VALUES (2001, 1)");
        return this;
    }

    void noPeriodScheme() {
        jdbc.update("DELETE FROM periodschemetime WHERE pstid = 2001");
        jdbc.update("DELETE FROM ognperiodscheme WHERE pstid = 2001");
    }

    /** A free table of the area. */
    Rows table(int tableid, String tableno) {
        jdbc.update("DELETE FROM `table` WHERE tableid = ? OR tableno = ?", tableid, tableno);
        jdbc.update("INSERT INTO `table` (tableid, tableno, tablename, blid, ognid, status, tablestatus, fatherid) "
                + "VALUES (?, ?, ?, ?, '1', 0, 0, 0)", tableid, tableno, tableno, BLID);
        return this;
    }

    /** Removes what the cashier settled and withdrew (his shift totals start from nothing). */
    Rows clearCashierDay() {
        for (String t : new String[] {"billpay", "billdetailed"}) {
            jdbc.update("DELETE FROM " + t + " WHERE billid IN (SELECT billid FROM bill WHERE payuserid = ?)", EPID);
        }
        jdbc.update("DELETE FROM bill WHERE payuserid = ?", EPID);
        jdbc.update("DELETE FROM withdrawmoney WHERE waiterepid = ?", EPID);
        jdbc.update("DELETE FROM billshiftamount WHERE billshiftid = ?", EPID);
        return this;
    }

    /** Removes a bill, open or settled, with its lines, payments and snapshots. */
    void dropBill(String billid) {
        for (String t : new String[] {"billlist", "billdetailedlist", "bill", "billdetailed", "billpay", "billrecove"}) {
            jdbc.update("DELETE FROM " + t + " WHERE billid = ?", billid);
        }
    }

    /**
     * Opens a bill on the table (as the open-table job leaves it; a dine-in bill number, see
     * {@link #billno}: discount 100, no special prices,
     * shift 1 of the cashier) and marks the table in use.
     */
    Rows bill(String billid, int tableid, String tableno, int member) {
        dropBill(billid);
        jdbc.update("INSERT INTO billlist (billid, billno, tableid, tableno, tablename, blid, ognid, member, setmember, tables, "
                + "datetime, discount, wuseepid, useepid, fanjieepid, payshift, billshiftid, stid, usingtype, devicetype, "
                + "alipayprice, couponsprice, membercouponsprice, papercouponsprice, otherdiscountprice, integralcashprice, "
                + "omporderuuid, memberno, membername, membertype, expandid) "
                + "VALUES (?, ?, ?, ?, ?, ?, 1, ?, ?, 1, NOW(), 100, ?, ?, ?, 1, ?, 1, 0, 0, -1, -1, -1, -1, -1, -1, ?, '', '', '', '')",
                billid, billno(billid), tableid, tableno, tableno, BLID, member, member, EPID, EPID, EPID, EPID, "omp-" + billid);
        jdbc.update("UPDATE `table` SET tablestatus = 1 WHERE tableid = ?", tableid);
        return this;
    }

    /** The bill's number: dine-in (type 1), store 0001, the run's digits, the bill id. */
    static String billno(String billid) {
        return "10001" + RUN + billid;
    }

    /** A line of the bill: count units of a dish at a price (the menu price), ordered by the cashier. */
    Rows line(String billid, int billdetailedid, String dishesno, double count, double price) {
        jdbc.update("INSERT INTO billdetailedlist (billdetailedid, billid, dishesid, dishesno, dishesname, count, price, pricea, "
                + "memberprice, originalprice, discount, menuid, rcid, ognid, useepid, waiterepid, itemorder, sendtime, detailopentime) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 100, 2001, 2001, 1, ?, ?, ?, NOW(), DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s'))",
                billdetailedid, billid, billdetailedid, dishesno, "dish" + dishesno, count, price, price, price, price,
                EPID, EPID, billdetailedid);
        return this;
    }
}
