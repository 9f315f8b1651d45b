/*
 * Checks the store's cloud link against a stub server that stubPost seeds and stubGet reads back
 * (state/hq_cloud, and request logs by port and path). A settled takeout's upload task moves from
 * status 0 to 2 through uploadOrder, and its uploaded lines and payments are compared with the
 * local billdetailed and billpay rows. An open bill and a cancelled table's bill are found in the
 * upload with their numbers, and a checkout upload marks the takeout bill. The day's gather is
 * accepted once and refused on a repeat. A master-data sync writes its rows and the licence file
 * while the store stays unregistered. jdbc, n, data and the stub helpers come from OnlineJobTest,
 * and bill keys have n appended.
 */
package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.common.PathUtil;
import com.norsavan.impl.BillServiceImpl;
import com.norsavan.impl.CacheServiceImpl;
import com.norsavan.impl.DataToCloudServiceImpl;
import com.norsavan.impl.SyncDataToStoreServiceImpl;
import com.norsavan.bean.CancleTableReq;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Cloud: settled bills are uploaded from the task queue, the non-order data after a checkout,
 * the day's sales gather once a day; master data comes down from head office.
 */
class CloudJobTest extends OnlineJobTest {

    @Autowired
    private DataToCloudServiceImpl dataToCloudService;
    @Autowired
    private BillServiceImpl billService;
    @Autowired
    private SyncDataToStoreServiceImpl syncDataToStoreService;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private BilllistService billlistService;

    /** Waits for the upload task that the checkout's event saves on another thread. */
    private Map<String, Object> uploadTask(String billid) throws InterruptedException {
        // Polls up to 100 times with 100 ms sleeps, about ten seconds, before failing. The COUNT
        // check comes first because Spring's queryForMap throws when no row matches.
        for (int i = 0; i < 100; i++) {
            if (jdbc.queryForObject("SELECT COUNT(*) FROM uploadtask WHERE bizId = ?", Integer.class, billid) > 0) {
                return jdbc.queryForMap("SELECT * FROM uploadtask WHERE bizId = ?", billid);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no upload task of " + billid);
    }

    /** The records of one list of the uploads the head-office stand-in kept that belong to a bill. */
    private JSONArray uploaded(String list, String billid) throws IOException {
        // Takes the payload of every recorded upload and drops uploads with no payload or without
        // the named list. It then flattens those lists and keeps the records whose billid matches.
        // Records from all uploads are gathered, so a bill sent twice shows twice, and no match
        // gives an empty array. The three-argument collect builds a fresh fastjson JSONArray.
        JSONObject cloud = (JSONObject) stubGet("state/hq_cloud");
        return cloud.getJSONArray("uploads").stream().map(u -> ((JSONObject) u).getJSONObject("payload"))
                .filter(p -> p != null && p.getJSONArray(list) != null)
                .flatMap(p -> p.getJSONArray(list).stream()).map(JSONObject.class::cast)
                .filter(l -> billid.equals(l.getString("billid"))).collect(JSONArray::new, JSONArray::add, JSONArray::addAll);
    }

    @Test
    void uploadSettledBills() throws Exception {
        String billid = settledTakeout("3WC" + n);
        // The same task row is re-read after uploadOrder. It is expected at status 0 before the
        // run and at 2 after it.
        assertEquals(0, uploadTask(billid).get("status"));
        dataToCloudService.uploadOrder();
        assertEquals(2, uploadTask(billid).get("status"));
        JSONObject cloud = (JSONObject) stubGet("state/hq_cloud");
        assertTrue(cloud.getJSONObject("bills").containsKey(billid), "head office has no bill " + billid);
        // the settled lines go up whole, with their own ids (numbers locally, text in the upload)
        JSONArray lines = uploaded("billdetaileds", billid);
        assertTrue(!lines.isEmpty() && lines.stream().allMatch(l -> ((JSONObject) l).getString("billdetailedid") != null && ((JSONObject) l).getInteger("dishesid") != null), String.valueOf(lines));
        // Both name lists are sorted before comparing, so the upload's order does not matter but a
        // missing or duplicated line does.
        assertEquals(jdbc.queryForList("SELECT dishesname FROM billdetailed WHERE billid = ?", String.class, billid).stream().sorted().collect(Collectors.toList()),
                lines.stream().map(l -> ((JSONObject) l).getString("dishesname")).sorted().collect(Collectors.toList()));
        JSONArray pays = uploaded("billpays", billid);
        // The local pmids are ordered in SQL and the uploaded ones are sorted in Java, so both
        // lists are ascending before they are compared.
        assertEquals(jdbc.queryForList("SELECT pmid FROM billpay WHERE billid = ? ORDER BY pmid", Integer.class, billid),
                pays.stream().map(p -> ((JSONObject) p).getInteger("pmid")).sorted().collect(Collectors.toList()), String.valueOf(pays));
        // The 0.001 tolerance absorbs double rounding when the uploaded amounts are summed.
        assertEquals(jdbc.queryForObject("SELECT SUM(amount) FROM billpay WHERE billid = ?", Double.class, billid),
                pays.stream().mapToDouble(p -> ((JSONObject) p).getDoubleValue("amount")).sum(), 0.001, String.valueOf(pays));

        // an open bill goes up with its number and its lines
        String open = openAndOrder("T306", OnlineData.line(OnlineData.DISH1, 1, 18.0));
        // The open bill is looked for under billlists and billdetailedlists, not the billdetaileds
        // and billpays lists used for the settled bill above.
        assertEquals("0", dataToCloudService.dataToCloud(PathUtil.getWebUrl()).get("code"));
        dataToCloudService.uploadOrder();
        // getJSONObject(0) fails the test with an exception if nothing for this bill was uploaded.
        assertEquals(jdbc.queryForObject("SELECT billno FROM billlist WHERE billid = ?", String.class, open), uploaded("billlists", open).getJSONObject(0).getString("billno"));
        JSONObject line = uploaded("billdetailedlists", open).getJSONObject(0);
        assertEquals(OnlineData.DISH1, line.getIntValue("dishesid"), String.valueOf(line));
        assertEquals(jdbc.queryForObject("SELECT dishesname FROM dishes WHERE dishesid = ?", String.class, OnlineData.DISH1), line.getString("dishesname"));
    }

    @Test
    void uploadNonOrderDataAndTheDaysGather() throws Exception {
        String out = "3WD" + n;
        settledTakeout(out);
        // the accept's own upload runs on another thread: let it write the first status row
        for (int i = 0; i < 100 && jdbc.queryForObject("SELECT COUNT(*) FROM merchantsorgstatus WHERE type = 1", Integer.class) == 0; i++) {
            Thread.sleep(100);
        }
        // a cancelled table's bill goes up with the rest, with its number
        int tableid = data.table("T307");
        assertEquals("0", openTableService.openTable(OnlineData.openReq("T307", 2)).get("code"));
        // The bill is found by tableid after the table opens. queryForObject throws if that table
        // has more than one billlist row, so the table must carry only this bill.
        String cancelled = jdbc.queryForObject("SELECT billid FROM billlist WHERE tableid = ?", String.class, tableid);
        String billno = jdbc.queryForObject("SELECT billno FROM billlist WHERE billid = ?", String.class, cancelled);
        CancleTableReq cancel = new CancleTableReq();
        cancel.setTableno("T307");
        cancel.setEpno(OnlineData.CASHIER);
        assertEquals("0", billlistService.cancleTable(cancel, "", "").get("code"));
        // One checkout upload is expected to do three things: set uploadstatus 1 on the takeout
        // bill, put its outorderid into a logged request to compareDbFromStore.do on port 18080,
        // and send the cancelled bill under invalidBilllist with the number read before
        // cancelling.
        Map<String, Object> res = dataToCloudService.uploadDataForCheckOut(true);
        assertEquals("0", res.get("code"), String.valueOf(res));
        assertEquals(1, jdbc.queryForObject("SELECT uploadstatus FROM takeoutfoodbill WHERE outorderid = ?", Integer.class, out));
        assertTrue(stubGet("requests?port=18080&path=/pzca/data/compareDbFromStore.do").toString().contains(out));
        assertEquals(billno, uploaded("invalidBilllist", cancelled).getJSONObject(0).getString("billno"));

        // 营业汇总一天只传一次，日期为结账日期的前一天
        jdbc.update("DELETE FROM merchantsorgstatus WHERE type = 2");
        res = billService.uploadToClouds(PathUtil.getWebUrl());
        assertEquals("0", res.get("code"), String.valueOf(res));
        // Parses getDate(1) as a yyyy-MM-dd midnight, subtracts 86400000 ms (one day) and formats
        // it again, giving the previous day. The gather is then read under the key "1/" plus that
        // day.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-MM-dd").parse(carryOverDateService.getDate(1)).getTime() - 86400000L);
        JSONObject gather = ((JSONObject) stubGet("state/hq_cloud")).getJSONObject("gathers").getJSONObject("1/" + day);
        // A lower bound rather than an exact sum, because other bills settled that day also count
        // in billsale.
        assertTrue(gather.getDoubleValue("billsale") >= 48.0, String.valueOf(gather));
        res = billService.uploadToClouds(PathUtil.getWebUrl());
        assertEquals("1", res.get("code"));
    }

    @Test
    void downloadMasterDataWithoutALicence() throws Exception {
        // Seeds the hq.data payload with one user, one business area and one licence row. The sync
        // for ognid 1 pulls this payload into the store.
        JSONObject hq = new JSONObject();
        JSONObject user = new JSONObject();
        user.put("epid", 3901);
        user.put("epno", "3901");
        user.put("epname", "总部下发");
        user.put("account", "3901");
        user.put("status", 0);
        hq.put("user", new JSONArray().fluentAdd(user));
        JSONObject area = new JSONObject();
        area.put("blid", 3901);
        area.put("blno", "T39");
        area.put("blname", "总部营业区");
        area.put("status", 0);
        area.put("ognid", 1);
        hq.put("businessloc", new JSONArray().fluentAdd(area));
        JSONObject lic = new JSONObject();
        lic.put("license", "LICENSE-T3");
        hq.put("license", new JSONArray().fluentAdd(lic));
        stubPost("seed/hq.data", hq);
        // Deleting first means the rows checked after the sync can only have come from the sync.
        jdbc.update("DELETE FROM userinfo WHERE epid = 3901");
        jdbc.update("DELETE FROM businessloc WHERE blid = 3901");
        Map<String, Object> req = new HashMap<>();
        req.put("ognid", 1);
        req.put("webUrl", PathUtil.getWebUrl());
        Map<String, Object> res = syncDataToStoreService.syncDataToStore(req);
        assertEquals("0", res.get("code"), String.valueOf(res));
        assertEquals("总部下发", jdbc.queryForObject("SELECT epname FROM userinfo WHERE epid = 3901", String.class));
        assertEquals("总部营业区", jdbc.queryForObject("SELECT blname FROM businessloc WHERE blid = 3901", String.class));

        // 总部下发的授权写入授权文件，但授权库不认：门店仍是未注册，受授权控制的上传不做
        assertEquals("LICENSE-T3", new String(Files.readAllBytes(Paths.get(PathUtil.getLicenseUrl() + "license.lic")), StandardCharsets.UTF_8));
        // getOmpSchema 0 and registerResult 1 are this store's unregistered values even though the
        // licence file was written. registerResult is a static field of CacheServiceImpl, so it is
        // read directly.
        assertEquals(0, cacheService.getOmpSchema());
        assertEquals(1, CacheServiceImpl.registerResult);
        // Counts the logged billSummary.do requests before and after summaryUncheck. An unchanged
        // count shows the call sent nothing.
        int sent = ((JSONArray) stubGet("requests?port=18080&path=/pzca/data/billSummary.do")).size();
        dataToCloudService.summaryUncheck();
        assertEquals(sent, ((JSONArray) stubGet("requests?port=18080&path=/pzca/data/billSummary.do")).size());
    }
}
