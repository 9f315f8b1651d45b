/*
 * Checks parts that run from the program's start, seen from outside: the order-platform websocket,
 * the table-release notices over ZeroMQ and UDP, KDS sell-out events, the scheduled jobs, retried
 * head-office calls and the log upload. Tests drive them through the services or through the stub
 * server reached by stubGet and stubPost. They wait for effects with await, given a supplier that
 * returns null until the expected message, request or row appears. Each test removes or restores
 * what it changed, since settings, cached values and static modes outlive it.
 */
package com.norsavan.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.JobTest;
import com.norsavan.bean.BilltableusingReq;
import com.norsavan.impl.MqPublisher;
import com.norsavan.impl.websocket.HandsShakeWithMerchantServiceImpl;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.service.BilltableusingService;
import com.norsavan.service.CacheService;
import com.norsavan.service.KdsEventService;
import com.norsavan.table.TableData;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.config.FixedDelayTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

/**
 * The parts that the program's start joins (rows with ids 14000-14999 and names "i14..."): the
 * order-platform socket, the ZeroMQ notices and the one forced-release notice, the KDS sell-out
 * events, the periodic jobs, the retries when the head-office link is back, and the log file that
 * head office fetches.
 */
class StartedPartsJobTest extends JobTest {

    @Autowired
    private OrderPlatformWebSocketServiceImpl orderPlatform;
    @Autowired
    private HandsShakeWithMerchantServiceImpl headOffice;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private BilltableusingService billtableusingService;
    @Autowired
    private KdsEventService kdsEventService;
    /**
     * All scheduler holders in the context, so jobs from every scheduler are found together.
     */
    @Autowired
    private List<ScheduledTaskHolder> schedulers;

    /** In scan-pay mode the start connects to the platform, which then pulls a table's order. */
    @Test
    void orderPlatformSocket() throws Exception {
        table(14002, "i14B");
        // saulpay 1 with a shop key puts the store in scan-pay mode, and the key is expected again
        // in the uploaded order.
        jdbc.update("UPDATE parametersetting SET saulpay = 1, shopkey = 'i14-KEY'");
        // These three ids form the registration address, joined with underscores:
        // 14001_14002_14003.
        jdbc.update("UPDATE organizations SET merchantglobalid = 14001, brandglobalid = 14002, ognglobalid = 14003");
        // Settings are cached, so the cache is cleared for the connect to read the new values.
        cacheService.clearCache(false);
        // Starting from the latest seq skips messages the stub recorded before this test.
        int seq = lastWsSeq();
        try {
            orderPlatform.connectToServer();
            JSONObject reg = await(() -> wsMessage(seq, "shop_reg"));
            assertEquals("{\"type\":\"shop_reg\",\"address\":\"14001_14002_14003\"}", reg.getString("text"));
            // The stub pushes a pull_order for table i14B to the connected client, as the platform
            // would.
            stubPost("ws/push", Map.of("port", 18082, "path", "/orderplatform/ws",
                    "message", Map.of("type", "pull_order", "id", "i14-M1", "from", "p1", "table", "i14B")));
            // 平台消息先确认，再按空台上传订单
            assertTrue(await(() -> wsMessage(seq, "\"ack\"")).getString("text").contains("i14-M1"));
            // The upload is found by the name i14B-T, which the table helper builds from the table
            // number.
            Object upload = await(() -> ((JSONArray) stubGet("requests?port=18082&path=/orderplatform/transferOrder")).stream()
                    .filter(r -> r.toString().contains("i14B-T")).findFirst().orElse(null));
            assertTrue(upload.toString().contains("i14-KEY"), upload.toString());
        } finally {
            // Closes the socket and resets the static order mode, which would otherwise carry into
            // later tests, then puts the settings and cache back.
            orderPlatform.webSocketControl(0);
            OrderPlatformWebSocketServiceImpl.orderMode = 0;
            jdbc.update("UPDATE parametersetting SET saulpay = 0, shopkey = NULL");
            jdbc.update("UPDATE organizations SET merchantglobalid = 0, brandglobalid = 0, ognglobalid = 0");
            cacheService.clearCache(false);
        }
    }

    /** A forced release is announced once over UDP and once over ZeroMQ under the set topic. */
    @Test
    void forcedReleaseNotice() throws Exception {
        new TableData(jdbc);
        table(14003, "i14C");
        try (ZContext context = new ZContext(); ZMQ.Socket pos = context.createSocket(SocketType.SUB)) {
            // Starts the publisher that the subscriber below connects to on port 19999.
            MqPublisher.start();
            pos.connect("tcp://127.0.0.1:19999");
            // ZeroMQ topics match by prefix, so every message starting with pos is received.
            pos.subscribe("pos".getBytes());
            // With a 5 s timeout, recvStr returns null instead of blocking forever if nothing is
            // published.
            pos.setReceiveTimeOut(5000);
            // A new subscription takes a moment to reach the publisher, and messages published
            // before that are dropped.
            Thread.sleep(500);
            // UDP notices are counted first, so only those of this release are checked.
            int udp = ((List<?>) stubGet("udp")).size();
            BilltableusingReq using = new BilltableusingReq();
            using.setTableno("i14C");
            using.setUseepno(TableData.CASHIER);
            using.setUseflag(1);
            // useflag 1 takes the table for the cashier, and the manager's useflag 5 then forces
            // the release.
            assertEquals("0", billtableusingService.billTableUsing(using).get("code"));
            using.setUseepno(TableData.MANAGER);
            using.setUseflag(5);
            assertEquals("0", billtableusingService.billTableUsing(using).get("code"));

            // The notice arrives as two frames: the topic, then the message.
            assertEquals("pos", pos.recvStr());
            assertEquals("usingtable;T1003-经理;T1001", pos.recvStr());
            await(() -> ((List<?>) stubGet("udp")).size() > udp ? "sent" : null);
            // Waits again after the first UDP notice, so a duplicate would still be caught by the
            // count of exactly one.
            Thread.sleep(500);
            List<?> notices = (List<?>) stubGet("udp");
            assertEquals(1, notices.subList(udp, notices.size()).stream().filter(n -> n.toString().contains("usingtable;T1003")).count());
        } finally {
            // The table-use row is removed even when an assertion fails, so later runs start free.
            jdbc.update("DELETE FROM billtableusing WHERE tableno = 'i14C'");
        }
    }

    /** A KDS sell-out event sells the dish out for the period and is marked done. */
    @Test
    void kdsSellOut() throws Exception {
        new TableData(jdbc);
        // INSERT IGNORE keeps reruns from failing on rows that already exist.
        jdbc.update("INSERT IGNORE INTO userinfo (epid, epno, epname, account, status, userpwd) VALUES (-999, '-999', '线上', '-999', 0, '')");
        jdbc.update("INSERT IGNORE INTO dishes (dishesid, dishesno, dishesname, rcid, isnoweighing) VALUES (14001, 'i14D1', 'i14沽清菜', ?, 0)", TableData.RCID);
        // An open event, type 2 with status 0, for the new dish in the store's unit.
        jdbc.update("INSERT INTO kdsevent (type, status, count, dishId, unitId) VALUES (2, 0, 0, 14001, ?)", TableData.DNID);
        try {
            // Handles the pending events in one call; afterwards the guqing row must have flag 1
            // and the event status 1.
            kdsEventService.kdsEvent();
            Map<String, Object> soldOut = jdbc.queryForMap("SELECT * FROM guqing WHERE dishesid = 14001");
            assertEquals(1, soldOut.get("guqingflag"));
            assertEquals(TableData.DNID, soldOut.get("dnid"));
            assertEquals(1, jdbc.queryForObject("SELECT status FROM kdsevent WHERE dishId = 14001", Integer.class));
        } finally {
            jdbc.update("DELETE FROM guqing WHERE dishesid = 14001");
            jdbc.update("DELETE FROM guqinglog WHERE dishesid = 14001");
            jdbc.update("DELETE FROM kdsevent WHERE dishId = 14001");
        }
    }

    /** The periodic jobs are scheduled each minute (a day after the start in the tests); the KDS resend runs as scheduled. */
    @Test
    void periodicJobs() throws Exception {
        // Keys are the runnable's text cut to its last two dotted parts, so
        // a.b.GuqingServiceImpl.sellOffControl becomes GuqingServiceImpl.sellOffControl. toMap
        // throws if two jobs give the same key.
        Map<String, FixedDelayTask> jobs = schedulers.stream().flatMap(s -> s.getScheduledTasks().stream()).map(t -> t.getTask())
                .filter(t -> t instanceof FixedDelayTask).map(t -> (FixedDelayTask) t)
                .collect(Collectors.toMap(t -> t.getRunnable().toString().replaceAll(".*\\.(\\w+\\.\\w+)$", "$1"), Function.identity()));
        for (String job : List.of("DataToCloudServiceImpl.uploadOrder", "GuqingServiceImpl.sellOffControl", "BillingServiceImpl.tickDelayNotice",
                "RabbitMQServiceImpl.consumer", "TaskServiceImpl.startMaster", "CxjKdsServiceImpl.loopSend", "PmsPrinterServiceImpl.loopSend")) {
            // 60000 ms is one minute and 86400000 ms one day.
            assertEquals(60000, jobs.get(job).getInterval(), job);
            assertEquals(86400000, jobs.get(job).getInitialDelay(), job);
        }
        jdbc.update("INSERT INTO cxjkdssynchro (fdicxjid, fdbtype, fdcinfo, ts) VALUES (14001, 1, '{\"type\":\"KDS\",\"job\":\"i14-K1\"}', ?)", System.currentTimeMillis());
        // Runs the resend directly instead of waiting a day for the schedule.
        jobs.get("CxjKdsServiceImpl.loopSend").getRunnable().run();
        // A sent row is deleted from the queue, and its job text must reach the print-service
        // stub.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM cxjkdssynchro WHERE fdicxjid = 14001", Integer.class));
        assertTrue(stubGet("requests?port=18092&path=/api/print_service/index").toString().contains("i14-K1"));
    }

    /** When the head-office link is back, the calls that failed meanwhile are sent again. */
    @Test
    void networkBackRetriesFailedCalls() throws Exception {
        // Clears rows left by an earlier run, so the queries below find a single row.
        jdbc.update("DELETE FROM networkinterfacecall WHERE remark = 'i14'");
        // A failed call (success 0) to the head-office event endpoint, waiting to be retried.
        jdbc.update("INSERT INTO networkinterfacecall (type, method, params, msg, success, url, remark, createtime) VALUES "
                + "(1, 'post', '{\"i14\":\"day-end\"}', '接口无返回', 0, 'http://127.0.0.1:18080/pzca/data/ognEvent.do', 'i14', NOW())");
        // Reconnecting is what sets off the retry of the failed calls.
        headOffice.reconnectToServer();
        await(() -> jdbc.queryForObject("SELECT success FROM networkinterfacecall WHERE remark = 'i14'", Integer.class) == 1 ? "sent" : null);
        // A retried call is marked success 1 and its msg is replaced.
        assertEquals("重试成功", jdbc.queryForObject("SELECT msg FROM networkinterfacecall WHERE remark = 'i14'", String.class));
        assertTrue(stubGet("state/hq_cloud").toString().contains("day-end"));
    }

    /** Head office's "log" message gets the program's log file uploaded to its FTP server. */
    @Test
    void headOfficeFetchesTheLog() throws Exception {
        // Counts the uploads first, so only a new one is awaited.
        int uploads = ((JSONObject) stubGet("ftp")).getJSONArray("uploads").size();
        stubPost("ws/push", Map.of("port", 18081, "path", "springws.ws", "message", Map.of("msgType", "log", "msg", "")));
        // Returns the newest upload once the count has grown, else null.
        JSONObject upload = await(() -> {
            JSONArray all = ((JSONObject) stubGet("ftp")).getJSONArray("uploads");
            return all.size() > uploads ? all.getJSONObject(all.size() - 1) : null;
        });
        assertTrue(upload.toString().contains("custom-log"), upload.toString());
    }

    /**
     * Deletes, then inserts, so the table exists with known values; its name is the number plus
     * -T.
     */
    private void table(int tableid, String tableno) {
        jdbc.update("DELETE FROM `table` WHERE tableid = ?", tableid);
        jdbc.update("INSERT INTO `table` (tableid, tableno, tablename, blid, status, tablestatus, fatherid, contain, resv_order, ognid, isweix, islock) "
                + "VALUES (?, ?, ?, ?, 0, 0, 0, 4, '', '1', 0, 0)", tableid, tableno, tableno + "-T", TableData.BLID);
    }

    /**
     * 0 when the stub has recorded nothing, so every message then counts as new.
     */
    private static int lastWsSeq() throws Exception {
        JSONArray all = (JSONArray) stubGet("ws/messages");
        return all.isEmpty() ? 0 : all.getJSONObject(all.size() - 1).getIntValue("seq");
    }

    /** The first message the order platform received since seq that contains the text. */
    private static JSONObject wsMessage(int seq, String text) throws Exception {
        // Only messages this program sent (direction from-client) count, and the result is null
        // when none matches yet.
        return ((JSONArray) stubGet("ws/messages?port=18082&since=" + seq)).stream().map(m -> (JSONObject) m)
                .filter(m -> "from-client".equals(m.getString("direction")) && m.getString("text").contains(text)).findFirst().orElse(null);
    }
}
