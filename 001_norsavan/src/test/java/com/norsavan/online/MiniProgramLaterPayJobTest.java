/*
 * Drives the later-pay mini-program service through its three calls in order, against seeded
 * tables and stubbed OSS and ECO endpoints, and checks the bill tables after each call: open
 * table, add dish, then check out. Each message carries only the order id, the table id and the
 * key of a JSON file stored in the OSS stub, so the service reads dishes, table number and guest
 * count from that file. The waiter-confirm setting is read and then forced to 0 at the start of
 * each test, and it is written back after each test through the shared iswaiterconfirm field.
 */
package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.impl.websocket.HeadquartersWebsocket4MPOrder4MPOrderServiceImpl;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Mini-program orders over the head office's later-pay socket, as the file each message points at
 * in OSS describes them: a new order (store_check_new) opens the table for its guests, by the
 * online operator, and orders its dishes; an added order (store_check_add) orders onto the same
 * bill; the checkout (store_check_checkout) settles the bill as ECO's order detail says it was paid,
 * once the dishes ECO holds are those of the bill.
 */
class MiniProgramLaterPayJobTest extends JobTest {

    /**
     * Its methods take the raw message JSON as a string, the same form the socket delivers.
     */
    @Autowired
    private HeadquartersWebsocket4MPOrder4MPOrderServiceImpl laterPay;

    /**
     * Each test saves the setting's value here before it changes the setting, so that restore can
     * write the value back.
     */
    private Integer iswaiterconfirm;

    @AfterEach
    void restore() {
        // The update has no WHERE clause, so the saved value goes to every parametersetting row,
        // not only to the row the test read.
        jdbc.update("UPDATE parametersetting SET iswaiterconfirm = ?", iswaiterconfirm);
    }

    /** A dish of an order file: its ECO uuid, the dish of the test menu, count and price in fen. */
    private static JSONObject dish(String uuid, int did, double count, int price) {
        // Prices are in fen: the first test sends 2000 and expects a bill line price of 20.0, and
        // 3500 becomes 35.0.
        JSONObject dish = new JSONObject();
        // The first test finds this uuid again in the bill line's omporderitemuuid, and checkout
        // compares ECO's item uuids against it.
        dish.put("billdetailedid", uuid);
        dish.put("did", String.valueOf(did));
        // Only the last three digits of did go into the number; did 12345, for example, gives
        // "T12D345".
        dish.put("dishesNo", "T12D" + did % 1000);
        dish.put("dnId", AddedTypesData.DNID);
        dish.put("count", count);
        dish.put("price", price);
        dish.put("pricea", price);
        dish.put("packageFlag", 0);
        dish.put("addField", new JSONObject());
        return dish;
    }

    /** The message of the order oid on the table, its file (table, three guests, dishes) put in OSS. */
    private static String message(String oid, String tableno, int tableid, JSONObject... dishes) throws Exception {
        JSONObject content = new JSONObject();
        content.put("tableno", tableno);
        content.put("tableNo", tableno);
        content.put("tid", String.valueOf(tableid));
        content.put("member", 3);
        content.put("dishesList", List.of(dishes));
        // nanoTime makes every file key unique, so the added order's file for the same oid does
        // not overwrite the new order's file.
        String key = "storecheck/" + oid + "-" + System.nanoTime() + ".json";
        // The stub returns the key it stored under; the assertion confirms that the file exists
        // before a message points at it.
        assertEquals(key, stubPut("oss/storecheck-omp/" + key, content.toJSONString()).getString("key"));
        JSONObject msg = new JSONObject();
        msg.put("oid", oid);
        msg.put("ossurl", key);
        msg.put("tid", tableid);
        return msg.toJSONString();
    }

    /** ECO's order oid on the table: its dishes (uuid and count) and 75.00 paid in cash. */
    private static void ecoOrder(String oid, String tableno, Map<?, ?>... items) throws Exception {
        JSONObject order = new JSONObject();
        order.put("oid", oid);
        order.put("order_info", Map.of("tablenumber", tableno, "shopfee", 7500));
        // pay_money is in yuan and shopfee in fen, so 75 and 7500 both mean 75.00; the second test
        // pairs 20.5 with 2050 in the same way.
        order.put("merge_pay", List.of(Map.of("wpaytype", 4, "pay_money", 75)));
        order.put("order_items", List.of(items));
        stubPost("seed/eco.orders", List.of(order));
    }

    @Test
    void orderAddAndCheckOut() throws Exception {
        iswaiterconfirm = jdbc.queryForObject("SELECT iswaiterconfirm FROM parametersetting LIMIT 1", Integer.class);
        jdbc.update("UPDATE parametersetting SET iswaiterconfirm = 0");
        int tableid = new AddedTypesData(jdbc).shift().onlineUser().table(18001, "i18T1");
        // The remainder keeps at most seven digits, so a millisecond clock ending in 1234567 gives
        // oid "181234567".
        String oid = "18" + System.currentTimeMillis() % 10000000;
        // The trailing dash keeps the line uuids distinct and readable, as in uuid + 1 and uuid +
        // 2.
        String uuid = "i18U" + System.nanoTime() + "-";
        // Ordering by billdetailedid puts the lines in insertion order, so get(1) is the line of
        // the added order.
        String lines = "SELECT dishesid, count, price, omporderitemuuid FROM billdetailedlist WHERE billid = ? ORDER BY billdetailedid";

        laterPay.openTable(message(oid, "i18T1", tableid, dish(uuid + 1, AddedTypesData.DISH1, 2, 2000)));
        Map<String, Object> bill = jdbc.queryForMap("SELECT billid, member, devicetype, wuseepid, source, consume FROM billlist WHERE tableid = ?", tableid);
        String billid = (String) bill.remove("billid");
        // removing billid first lets the rest compare to a fixed map; consume 40.0 is two dishes
        // at 20.00, and -999 is the operator the test expects for the online order.
        assertEquals(Map.of("member", 3, "devicetype", 0, "wuseepid", -999, "source", 3, "consume", 40.0), bill);
        assertEquals(List.of(Map.of("dishesid", AddedTypesData.DISH1, "count", 2.0, "price", 20.0, "omporderitemuuid", uuid + 1)),
                jdbc.queryForList(lines, billid));

        laterPay.addDish(message(oid, "i18T1", tableid, dish(uuid + 2, AddedTypesData.DISH2, 1, 3500)));
        // 40.00 from the new order plus one dish at 35.00 gives 75.0.
        assertEquals(75.0, jdbc.queryForObject("SELECT consume FROM billlist WHERE tableid = ?", Double.class, tableid), 0.001);
        assertEquals(Map.of("dishesid", AddedTypesData.DISH2, "count", 1.0, "price", 35.0, "omporderitemuuid", uuid + 2),
                jdbc.queryForList(lines, billid).get(1));

        // ECO 不知加菜：与账单不一致，不结账
        jdbc.update("INSERT IGNORE INTO payment (pmid, pmno, pmname, pmtype, status, isnoshishouflag, isnoinvoiceflag, shishoupercent) "
                + "VALUES (3, '3', '现金', 1, 0, 1, 1, 100)");
        // ECO lists only the first line, while the bill holds two.
        ecoOrder(oid, "i18T1", Map.of("uuid", uuid + 1, "count", 2, "status", "1"));
        laterPay.checkOut("{\"oid\": \"" + oid + "\"}");
        // The same billid is still in billlist, so the bill stayed open.
        assertEquals(billid, jdbc.queryForObject("SELECT billid FROM billlist WHERE tableid = ?", String.class, tableid));

        ecoOrder(oid, "i18T1", Map.of("uuid", uuid + 1, "count", 2, "status", "1"), Map.of("uuid", uuid + 2, "count", 1, "status", "1"));
        laterPay.checkOut("{\"oid\": \"" + oid + "\"}");
        // queryForMap needs exactly one row, so a second billpay row on the bill would fail here
        // as well as a missing one.
        assertEquals(Map.of("consume", 75.0, "realprice", 75.0, "pmid", 3, "amount", 75.0),
                jdbc.queryForMap("SELECT b.consume, b.realprice, p.pmid, p.amount FROM bill b JOIN billpay p ON p.billid = b.billid WHERE b.billid = ?", billid));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM billlist WHERE tableid = ?", Integer.class, tableid));
        // A table status of 0 shows the table was freed once the bill was settled.
        assertEquals(0, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableid = ?", Integer.class, tableid));
    }

    /** A cash payment of 20.50 keeps its fen in the bill's payment (storedpay 2050, not 2000). */
    @Test
    void checkOutKeepsTheFenOfThePayment() throws Exception {
        iswaiterconfirm = jdbc.queryForObject("SELECT iswaiterconfirm FROM parametersetting LIMIT 1", Integer.class);
        jdbc.update("UPDATE parametersetting SET iswaiterconfirm = 0");
        int tableid = new AddedTypesData(jdbc).shift().onlineUser().table(32801, "i328T1");
        String oid = "328" + System.currentTimeMillis() % 1000000;
        String uuid = "i328U" + System.nanoTime();
        // A single dish at 2050 fen; its ECO uuid is the plain uuid with no suffix.
        laterPay.openTable(message(oid, "i328T1", tableid, dish(uuid, AddedTypesData.DISH1, 1, 2050)));
        String billid = jdbc.queryForObject("SELECT billid FROM billlist WHERE tableid = ?", String.class, tableid);
        jdbc.update("INSERT IGNORE INTO payment (pmid, pmno, pmname, pmtype, status, isnoshishouflag, isnoinvoiceflag, shishoupercent) "
                + "VALUES (3, '3', '现金', 1, 0, 1, 1, 100)");
        JSONObject order = new JSONObject();
        order.put("oid", oid);
        order.put("order_info", Map.of("tablenumber", "i328T1", "shopfee", 2050));
        order.put("merge_pay", List.of(Map.of("wpaytype", 4, "pay_money", 20.5)));
        order.put("order_items", List.of(Map.of("uuid", uuid, "count", 1, "status", "1")));
        stubPost("seed/eco.orders", List.of(order));
        laterPay.checkOut("{\"oid\": \"" + oid + "\"}");
        assertEquals(Map.of("amount", 20.5, "storedpay", 2050),
                jdbc.queryForMap("SELECT amount, storedpay FROM billpay WHERE billid = ?", billid));
    }
}
