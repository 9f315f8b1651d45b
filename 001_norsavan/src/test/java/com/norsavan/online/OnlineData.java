package com.norsavan.online;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.openservices.ons.api.Message;
import com.norsavan.PosRequests;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.common.I18nThreadLocal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Master data of the online-order tests (key range 3000-3999, table numbers "T3.."): staff, the
 * online user -999 that takes takeout and platform orders, one business area with its cost
 * department, a menu in force in every period of the store's period scheme, dishes with their
 * prices, the takeout table "000" and dine-in tables of the area.
 */
public class OnlineData {

    public static final String CASHIER = "3001";
    public static final String WAITER = "3002";
    public static final int CASHIER_ID = 3001;
    public static final int BLID = 3000;
    public static final int MENUID = 3000;
    public static final int RCID = 3000;
    public static final int CDID = 3000;
    public static final int DNID = 3000;
    /** Dishes: 3001 "T3D1" at 18.00, 3002 "T3D2" at 30.00, 3003 "T3D3" weighed at 40.00. */
    public static final int DISH1 = 3001;
    public static final int DISH2 = 3002;
    public static final int DISH3 = 3003;
    /** Cash of the store's payment methods (real income). */
    public static final int CASH = 3001;
    /** The takeout printer: delivery slips (pibguid 22) of Meituan orders (source 9). */
    public static final String PRINTER = "T3-PD1";
    /** The takeout table of the store. */
    public static final int TAKEOUT_TABLEID = 3000;

    private final JdbcTemplate jdbc;

    public OnlineData(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
        requestLanguage();
        master();
    }

    /** The language of the request, as the code that takes a request puts it on the thread. */
    public static void requestLanguage() {
        I18nThreadLocal.get().put("language_id", 1);
        I18nThreadLocal.get().put("language", "zh");
        I18nThreadLocal.get().put("contury", "CN");
    }

    private void master() {
        staff(CASHIER_ID, CASHIER, "收银员3001");
        staff(3002, WAITER, "服务员3002");
        // 线上订单(外卖、微信)的操作员
        jdbc.update("INSERT IGNORE INTO userinfo (epid, epno, epname, account, status, userpwd) VALUES (-999, '-999', '线上', '-999', 0, '')");
        jdbc.update("INSERT IGNORE INTO businessloc (blid, blno, blname, status, ognid) VALUES (?, 'T3', '线上营业区', 0, 1)", BLID);
        jdbc.update("INSERT IGNORE INTO costdepartment (cdid, cdno, cdname, status, ognid, isinit) VALUES (?, 'T3', '线上厨房', 0, 1, 0)", CDID);
        if (count("SELECT COUNT(*) FROM businessloccdm WHERE blid = ?", BLID) == 0) {
            jdbc.update("INSERT INTO businessloccdm (blid, cdid) VALUES (?, ?)", BLID, CDID);
            jdbc.update("INSERT INTO reportcategorycdm (rcid, cdid) VALUES (?, ?)", RCID, CDID);
        }
        jdbc.update("INSERT IGNORE INTO reportcategory (rcid, rcno, rcname, fatherid) VALUES (?, 'T3', '线上类', 0)", RCID);
        jdbc.update("INSERT IGNORE INTO dictionary (dnid, dnno, dnname, dntype, status) VALUES (?, 'T3', '份', 0, 0)", DNID);
        if (count("SELECT COUNT(*) FROM periodschemetime") == 0) {
            jdbc.update("INSERT IGNORE INTO periodschemetime (pstid, pstno, pstname, isnoenable, ptid, ptstarttime, dailytype) "
                    + "VALUES (3000, 'T3', '全天', 1, 3000, '00:00:00', 0)");
        }
        jdbc.update("INSERT IGNORE INTO menu (menuid, menuname, brandid, status, takeoutfoodflag, holidayid) VALUES (?, '线上菜谱', 0, 0, 0, 0)", MENUID);
        if (count("SELECT COUNT(*) FROM businesslocmenu WHERE menuid = ?", MENUID) == 0) {
            jdbc.update("INSERT INTO businesslocmenu (menuid, blid) VALUES (?, ?)", MENUID, BLID);
        }
        // 菜谱在每个餐段方案的每个餐段都适用
        for (Map<String, Object> p : jdbc.queryForList("SELECT * FROM periodschemetime")) {
            for (String k : new String[]{"ptid", "ptid2", "ptid3", "ptid4", "ptid5"}) {
                Object ptid = p.get(k);
                if (ptid != null && ((Number) ptid).intValue() != 0
                        && count("SELECT COUNT(*) FROM menuperiodtime WHERE menuid = ? AND ptid = ?", MENUID, ptid) == 0) {
                    jdbc.update("INSERT INTO menuperiodtime (menuid, ptid) VALUES (?, ?)", MENUID, ptid);
                }
            }
        }
        payment(CASH, "现金3001", 1, 1);
        dish(DISH1, "T3D1", "线上菜一", 18.0, 0);
        dish(DISH2, "T3D2", "线上菜二", 30.0, 0);
        dish(DISH3, "T3D3", "线上称重菜", 40.0, 1);
        if (count("SELECT COUNT(*) FROM `table` WHERE tableid = ?", TAKEOUT_TABLEID) == 0) {
            jdbc.update("INSERT INTO `table` (tableid, tableno, tablename, blid, status, tablestatus, fatherid, contain, resv_order, ognid) "
                    + "VALUES (?, '000', '外卖', ?, 0, 0, 0, 0, '', '1')", TAKEOUT_TABLEID, BLID);
        }
    }

    private int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    private void staff(int epid, String epno, String name) {
        jdbc.update("INSERT IGNORE INTO userinfo (epid, epno, epname, account, status, userpwd) VALUES (?, ?, ?, ?, 0, '')", epid, epno, name, epno);
    }

    private void dish(int dishesid, String dishesno, String name, double price, int weighing) {
        jdbc.update("INSERT IGNORE INTO dishes (dishesid, dishesno, dishesname, rcid, isnoweighing, lengthtime) VALUES (?, ?, ?, ?, ?, 10)",
                dishesid, dishesno, name, RCID, weighing);
        if (count("SELECT COUNT(*) FROM menudishesprice WHERE menuid = ? AND dishesid = ?", MENUID, dishesid) == 0) {
            jdbc.update("INSERT INTO menudishesprice (menuid, dishesid, dnid, price, pricea, memberprice) VALUES (?, ?, ?, ?, ?, ?)",
                    MENUID, dishesid, DNID, price, price, price);
        }
    }

    /**
     * The store takes takeout orders (by hand: no automatic acceptance), Meituan's payment methods
     * and the takeout printer exist, and the takeout table is free.
     */
    public void takeoutOnline() {
        for (String billid : jdbc.queryForList("SELECT billid FROM billlist WHERE tableid = ?", String.class, TAKEOUT_TABLEID)) {
            jdbc.update("DELETE FROM billdetailedlist WHERE billid = ?", billid);
            jdbc.update("DELETE FROM billlist WHERE billid = ?", billid);
        }
        jdbc.update("UPDATE `table` SET tablestatus = 0 WHERE tableid = ?", TAKEOUT_TABLEID);
        if (count("SELECT COUNT(*) FROM ecosetting") == 0) {
            jdbc.update("INSERT INTO ecosetting (isonline, isautoreceive) VALUES (1, 0)");
        } else {
            jdbc.update("UPDATE ecosetting SET isonline = 1, isautoreceive = 0");
        }
        // 美团外卖的实收、优惠与服务费
        payment(992, "美团外卖", 3, 1);
        payment(991, "美团优惠", 5, 0);
        payment(804, "美团服务费", 3, 1);
        jdbc.update("INSERT IGNORE INTO printerdevice (pdguid, pdno, pdname, papertype, computerip, langid, pdtype, status, ognid) "
                + "VALUES (?, 'T3', '外卖打印机', 80, '127.0.0.1', 0, 0, 0, 1)", PRINTER);
        if (count("SELECT COUNT(*) FROM printerdevicetypebill WHERE pdguid = ?", PRINTER) == 0) {
            jdbc.update("INSERT INTO printerdevicetypebill (pdguid, pitguid, pibguid, pitcuttype, printercount, pitaliasname, pibaliasname, waimaitype) "
                    + "VALUES (?, '3', '22', 0, 1, '外卖', '外卖单', '9')", PRINTER);
        }
    }

    /**
     * A Meituan takeout order as the platform sends it (EcoOrder), for the business day paydate,
     * placed ten minutes ago and due now; items are {dishsno, name, count, price}.
     */
    public static JSONObject takeoutOrder(String outorderid, String orderid, String paydate, Object[]... items) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        JSONObject o = new JSONObject();
        o.put("source", 9);
        o.put("outorderid", outorderid);
        o.put("orderid", orderid);
        o.put("paydate", paydate);
        double total = 0;
        JSONArray list = new JSONArray();
        for (Object[] item : items) {
            JSONObject i = new JSONObject();
            i.put("itemid", String.valueOf(list.size() + 1));
            i.put("dishsno", item[0]);
            i.put("itemname", item[1]);
            i.put("itemcount", item[2]);
            i.put("price", item[3]);
            i.put("freedish", 0);
            list.add(i);
            total += ((Number) item[2]).doubleValue() * ((Number) item[3]).doubleValue();
        }
        o.put("items", list);
        o.put("totalprice", total);
        o.put("total", total);
        o.put("endprice", total);
        o.put("servicemoney", 0.0);
        o.put("dayindex", "7");
        o.put("orderdeliverypay", 0.0);
        o.put("comment", "");
        o.put("deliverytype", "1");
        o.put("dinnersnumber", 2);
        o.put("ordertype", 1);
        o.put("createtime", f.format(new Date(now - 600000)));
        o.put("diningtime", f.format(new Date(now)));
        o.put("address", "线上路1号");
        o.put("contact", "顾客");
        o.put("mobile", "13800003000");
        return o;
    }

    /** The body of a takeout queue message of this store (omsid 0) carrying data. */
    public static String takeoutMessage(int type, JSONObject data) {
        JSONObject msg = new JSONObject();
        msg.put("msgType", "takeout");
        msg.put("type", type);
        msg.put("omsid", 0);
        msg.put("outorderid", data.getString("outorderid"));
        msg.put("data", data.toJSONString());
        return msg.toJSONString();
    }

    /** The queue's envelope of a message born at that time. */
    public static Message queueMessage(long bornMillis) {
        Message message = new Message();
        message.setBornTimestamp(bornMillis);
        return message;
    }

    private static final PosRequests POS = new PosRequests(CASHIER, WAITER, "T3D", MENUID, DNID, RCID);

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
        return POS.line(dishesid, count, price, dishesid == DISH3);
    }

    /** The kitchen display "K3" of the area (station 3) shows dishes 3001 and 3003. */
    public void kitchenDisplay() {
        jdbc.update("INSERT IGNORE INTO ognkds (kdsid, kdsno, kdsbasestation, kdsname, ognid) VALUES (3001, 'K3', 3, '线上KDS', 1)");
        if (count("SELECT COUNT(*) FROM kdsbusinessloc WHERE kdsid = 3001") == 0) {
            jdbc.update("INSERT INTO kdsbusinessloc (kdsid, blid) VALUES (3001, ?)", BLID);
            jdbc.update("INSERT INTO kdsdishes (kdsid, dishesid) VALUES (3001, ?), (3001, ?)", DISH1, DISH3);
        }
    }

    /** Closes any shift of the cashier and opens a new one. */
    public void cashierShift() {
        jdbc.update("DELETE FROM billshift WHERE useepid = ?", CASHIER_ID);
        jdbc.update("INSERT INTO billshift (useepid, epno, epname, shift, active, ognid, stid, paydate, intime) "
                + "VALUES (?, ?, '收银员3001', 1, 0, 1, 3001, DATE_FORMAT(NOW(), '%Y-%m-%d'), DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s'))",
                CASHIER_ID, CASHIER);
    }

    /** The store's member CRM (the stand-in at 18091) and its member-store id, unless set already. */
    public void memberSystem() {
        if (count("SELECT COUNT(*) FROM crmsystem") == 0) {
            jdbc.update("INSERT INTO crmsystem (type, url, appid, appsecret, isopentiktok) VALUES (1, 'http://127.0.0.1:18091/', 'app3000', 'secret3000', 0)");
        }
        if (count("SELECT COUNT(*) FROM orgmemberstore WHERE ognid = 1") == 0) {
            jdbc.update("INSERT INTO orgmemberstore (ognid, memberstoreid, openwshstorecard) VALUES (1, '3000', 0)");
        }
    }

    /** The store's Meituan group-buy account (the stand-in at 18096), unless set already. */
    public void meituanStore() {
        if (count("SELECT COUNT(*) FROM orgmeituanstore") == 0) {
            jdbc.update("INSERT INTO orgmeituanstore (token, qbtoken, ognid) VALUES ('token3000', 'qb3000', 1)");
        }
        jdbc.update("UPDATE configure SET meituanurl = 'http://127.0.0.1:18096', meituansecret = 'mtsecret', meituandeveloperid = '3000' "
                + "WHERE IFNULL(meituanurl, '') = ''");
    }

    /** A payment method of the store. */
    public void payment(int pmid, String name, int pmtype, int real) {
        jdbc.update("INSERT IGNORE INTO payment (pmid, pmno, pmname, pmtype, status, isnoshishouflag, isnoinvoiceflag, shishoupercent) "
                + "VALUES (?, ?, ?, ?, 1, ?, 1, 100)", pmid, String.valueOf(pmid), name, pmtype, real);
    }

    /** A free table of the area ("T3nn" gets tableid 3000 + nn); any bill on it is removed. */
    public int table(String tableno) {
        int tableid = 3000 + Integer.parseInt(tableno.substring(2));
        List<String> billids = jdbc.queryForList("SELECT billid FROM billlist WHERE tableid = ?", String.class, tableid);
        for (String billid : billids) {
            jdbc.update("DELETE FROM billdetailedlist WHERE billid = ?", billid);
            jdbc.update("DELETE FROM billlist WHERE billid = ?", billid);
        }
        jdbc.update("DELETE FROM `table` WHERE tableid = ?", tableid);
        jdbc.update("INSERT INTO `table` (tableid, tableno, tablename, blid, status, tablestatus, fatherid, contain, resv_order, ognid) "
                + "VALUES (?, ?, ?, ?, 0, 0, 0, 4, '', '1')", tableid, tableno, "桌" + tableno, BLID);
        return tableid;
    }
}
