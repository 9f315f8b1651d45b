/*
 * Drives the property upload through three paths: the real-time upload at settlement, the manual
 * upload of one day's B bills, and the upload's failures. It then checks what the mall's endpoints
 * recorded and what the billtopro, billreportb and billtoprolog tables keep. Each test writes its
 * property or parameter settings and clears the cache, so the service reads them on its next call.
 * The after-each hook deletes those settings and the tests' bills, then clears the cache again, so
 * no test sees another's settings. Sent sales are matched by document number, and FTP uploads are
 * counted first so that only the new file is read.
 */
package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.JobTest;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BillToPropertyService;
import com.norsavan.service.CacheService;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Bills sent to the mall's property system in its SOAP format (ZJ_WS, declared utf-16) as they are
 * settled, and one the mall refused sent again (bills 13061, 13062).
 */
class PropertyUploadJobTest extends JobTest {

    @Autowired
    private BillToPropertyService billToPropertyService;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private BillPriceService billPriceService;

    /** The mall's property settings, with the store's shop and mall codes. */
    private void property(String code) {
        // Deleting first leaves a single property row, the one written next.
        jdbc.update("DELETE FROM property");
        // The code goes into both shopnumber and propertyno, so an empty code gives a setting with
        // no shop number.
        jdbc.update("INSERT INTO property (switchs, billAB, user, password, url, transactionnumber, shopnumber, propertyname, propertyno) "
                + "VALUES (1, 1, 'i13', 'i13pwd', 'http://127.0.0.1:18099/', 'i13item', ?, 'ZJ_WS', ?)", code, code);
        // Cleared so the next service call uses the row just written rather than an earlier cached
        // setting.
        cacheService.clearCache(false);
    }

    @AfterEach
    void noProperty() {
        jdbc.update("DELETE FROM property");
        // These are all the bill ids the tests leave in billtopro, so none stays pending into a
        // later test.
        jdbc.update("DELETE FROM billtopro WHERE billid IN ('13061', '13062', '40001', '40002')");
        jdbc.update("DELETE FROM billreportb WHERE billid IN ('13063', '40001', '40002')");
        jdbc.update("DELETE FROM billtoprolog WHERE uploaddate IN ('2024-03-05', '2024-03-06')");
        // Turns back off the parameter flags that the parameter-driven B-bill test switches on.
        jdbc.update("UPDATE parametersetting SET iswuye = 0, isbillAB = 0");
        cacheService.clearCache(false);
    }

    /**
     * Builds the map of a settled one-line bill dated today and hands it to the real-time upload;
     * consume comes back as the sale's netamount, so 66.5 gives "66.5".
     */
    private void settled(String billid, double consume) {
        Map<String, Object> bill = new HashMap<>();
        bill.put("billid", billid);
        bill.put("billno", "i13-" + billid);
        bill.put("isrecover", "0");
        bill.put("paylines", "1");
        bill.put("paydate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        bill.put("paytime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        bill.put("consume", consume);
        bill.put("uploadtoweb", 0);
        billToPropertyService.uploadBillAToPro(bill);
    }

    /**
     * Returns the last recorded sale whose txdocno ends with the bill id minus its first two
     * characters, so "13062" matches a txdocno ending "062"; null when no sale was recorded yet.
     */
    private JSONObject received(String billid) throws Exception {
        JSONArray sales = ((JSONObject) stubGet("state/property")).getJSONArray("postsalescreate");
        return sales == null ? null : sales.stream().map(JSONObject.class::cast)
                .filter(s -> s.getString("txdocno").endsWith(billid.substring(2))).reduce((a, b) -> b).orElse(null);
    }

    @Test
    void settledBillsReachTheMall() throws Exception {
        // 没有店铺号：物业拒收，账单留待补传
        property("");
        settled("13061", 88.0);
        // The refusal message naming the shop number is kept on the bill's billtopro row.
        assertTrue(jdbc.queryForObject("SELECT msg FROM billtopro WHERE billid = '13061'", String.class).contains("店铺号"));

        property("i13shop");
        settled("13062", 66.5);
        JSONObject sale = received("13062");
        assertEquals("66.5", sale.getString("netamount"));
        // The SOAP body declares utf-16 in its XML header.
        assertTrue(sale.getString("xml").contains("encoding=\"utf-16\""));
        // 实时上传后补传了留下的账单
        assertEquals("88.0", received("13061").getString("netamount"));
        // No billtopro row left for either bill means both were sent, the pending one included.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM billtopro WHERE billid IN ('13061', '13062')", Integer.class));
    }

    @Test
    void merchantDownLeavesBillPending() throws Exception {
        // 商户端未启动：上传失败，账单留待补传
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        // Parses the business date, subtracts 86,400,000 ms (one day) and formats it back, so
        // 2024-03-06 gives 2024-03-05.
        String day = ymd.format(ymd.parse(billPriceService.getDate()).getTime() - 86400000);
        jdbc.update("INSERT INTO billreportb (billid, billno, paydate, paytime, paylines, consume, isrecover) "
                + "VALUES ('13063', 'i13-13063', ?, ?, '1', 50, '0')", day, day + " 12:00:00");
        Map<String, Object> req = new HashMap<>();
        req.put("uploadtype", 2);
        req.put("isContinue", 0);
        req.put("autoUpload", 1);
        // The merchant address is local port 9, where the test expects no merchant to answer.
        req.put("webUrl", "http://127.0.0.1:9/");
        assertEquals("1", billToPropertyService.billToProperty(req).get("code").toString());
        // The failed upload leaves uploadtoweb at -1 on the bill.
        assertEquals(-1, jdbc.queryForObject("SELECT uploadtoweb FROM billreportb WHERE billid = '13063'", Integer.class));
    }

    /** A manual upload to the property of one day's B bill, already sent to the merchant. */
    private Map<String, Object> uploadedDay(String billid, String day) throws Exception {
        // The pay time 12:34:56 is the value the WS_WXC file line must carry as hours and minutes.
        jdbc.update("INSERT INTO billreportb (billid, billno, paydate, paytime, paylines, consume, isrecover, uploadtoweb) "
                + "VALUES (?, ?, ?, ?, '1', 50, '0', 0)", billid, "i40-" + billid, day, day + " 12:34:56");
        Map<String, Object> req = new HashMap<>();
        req.put("uploadtype", 2);
        req.put("isContinue", 0);
        req.put("startdate", day);
        req.put("webUrl", "http://127.0.0.1:9/");
        return billToPropertyService.billToProperty(req);
    }

    @Test
    void aWsWxcMallGetsTheDaysBillsAsOneFtpFile() throws Exception {
        jdbc.update("DELETE FROM property");
        // billAB 2 with propertyname WS_WXC takes the FTP route, and url holds only the host.
        jdbc.update("INSERT INTO property (switchs, billAB, user, password, url, transactionnumber, shopnumber, propertyname) "
                + "VALUES (1, 2, 'i40', 'i40pwd', '127.0.0.1', 'i40item', 'i40shop', 'WS_WXC')");
        cacheService.clearCache(false);
        // Number of FTP uploads so far, which is also the index of the upload this test makes.
        int sent = ((JSONObject) stubGet("ftp")).getJSONArray("uploads").size();
        assertEquals("0", uploadedDay("40001", "2024-03-05").get("code").toString());
        // 文件名：店铺号+支付日期；行内时间：支付时间的时分
        String path = ((JSONObject) stubGet("ftp")).getJSONArray("uploads").getJSONObject(sent).getString("path");
        // Path is the transactionnumber folder, then the shopnumber and the pay date without
        // dashes: i40item, i40shop and 2024-03-05 give /i40item/i40shop20240305.txt.
        assertEquals("/i40item/i40shop20240305.txt", path);
        // The file is read back as GBK, and its fourth tab-separated field is the pay time 12:34
        // written without the colon.
        String line = new String(new URL("http://127.0.0.1:18080/__admin/ftp" + path).openStream().readAllBytes(), "GBK");
        assertEquals("1234", line.split("\t")[3]);
    }

    @Test
    void bBillsUploadedByTheParametersWithoutAPropertyNameStayPending() throws Exception {
        // 无物业配置，按门店参数上传B账：物业名称为空，账单留待补传
        jdbc.update("DELETE FROM property");
        // With the property table empty, these parameter flags switch on the B-bill upload.
        jdbc.update("UPDATE parametersetting SET iswuye = 1, isbillAB = 2");
        cacheService.clearCache(false);
        assertEquals("1", uploadedDay("40002", "2024-03-06").get("code").toString());
        assertNotNull(jdbc.queryForObject("SELECT msg FROM billtopro WHERE billid = '40002'", String.class));
        // The day's log row records the failed upload with issuccess 0.
        assertEquals(0, jdbc.queryForObject("SELECT issuccess FROM billtoprolog WHERE uploaddate = '2024-03-06'", Integer.class));
    }
}
