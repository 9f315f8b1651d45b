/*
 * Checks work the application does without a request. It covers the websocket endpoint that
 * devices connect to, a fixed-delay scheduled task that calls connectToServer on the mini-program
 * order service, and the KDS and queue numbering caches, which are rebuilt by calling
 * afterPropertiesSet again. The device test talks to the running server on its random local port.
 * The other tests use the database through the inherited jdbc and compare request counts from
 * stubGet. Tests that change tables remove their rows in finally blocks, so later tests see the
 * stored data unchanged.
 */
package com.norsavan.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavan.JobTest;
import com.norsavan.cache.KdsCache;
import com.norsavan.cache.QueueCache;
import com.norsavan.impl.CacheServiceImpl;
import com.norsavan.impl.websocket.HeadquartersWebsocket4MPOrder4MPOrderServiceImpl;
import com.norsavan.impl.websocket.WSToSendMsgServer;
import com.norsavan.model.WSMsg;
import com.norsavan.service.CacheService;

import java.net.URI;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.scheduling.config.FixedDelayTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;

/**
 * What runs by itself: the devices' websocket endpoint, the scheduled keep-alive of the
 * mini-program order socket, and the start-up numbering of the KDS and queue caches.
 */
class SelfRunningJobTest extends JobTest {

    @LocalServerPort
    private int port;
    @Autowired
    private List<ScheduledTaskHolder> schedulers;
    @Autowired
    private HeadquartersWebsocket4MPOrder4MPOrderServiceImpl miniProgramOrders;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private KdsCache kdsCache;
    @Autowired
    private QueueCache queueCache;

    /** A device connects by id and is answered "pong", then "pong" to each ping; a push reaches every device. */
    @Test
    void deviceWebsocket() throws Exception {
        // The online count is static and other sessions may already be open, so the test checks
        // changes relative to this value.
        int online = WSToSendMsgServer.getOnLineCount();
        // Messages arrive on the container's thread; the blocking queue hands them to the test,
        // which polls with timeouts.
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // The device id T4-DEV1 is the last path segment of the endpoint URI.
        Session device = ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
            @Override
            public void onOpen(Session session, EndpointConfig config) {
                session.addMessageHandler(new MessageHandler.Whole<String>() {
                    @Override
                    public void onMessage(String message) {
                        received.add(message);
                    }
                });
            }
        }, ClientEndpointConfig.Builder.create().build(), URI.create("ws://127.0.0.1:" + port + "/websocket/sendmsg/T4-DEV1"));
        try {
            // The server answers "pong" as soon as the device opens the connection, before any
            // ping.
            assertEquals("pong", received.poll(5, TimeUnit.SECONDS));
            assertEquals(online + 1, WSToSendMsgServer.getOnLineCount());
            device.getBasicRemote().sendText("ping");
            assertEquals("pong", received.poll(5, TimeUnit.SECONDS));
            // "ping_" followed by the device's own id is also answered.
            device.getBasicRemote().sendText("ping_T4-DEV1");
            assertEquals("pong", received.poll(5, TimeUnit.SECONDS));
            device.getBasicRemote().sendText("hello");
            // Any other text gets no reply within 500 ms.
            assertNull(received.poll(500, TimeUnit.MILLISECONDS));
            WSMsg msg = new WSMsg();
            msg.setId("T4-MSG1");
            // The push goes out through the static sender; only id is set, and the expected exact
            // JSON shows that unset fields are left out.
            WSToSendMsgServer.sendMessageAll(msg);
            assertEquals("{\"id\":\"T4-MSG1\"}", received.poll(5, TimeUnit.SECONDS));
        } finally {
            // Closing in finally keeps a failed assertion from leaving the count raised for other
            // tests.
            device.close();
        }
        // The server handles the close asynchronously, so the test polls up to 50 × 100 ms for the
        // count to drop back.
        for (int i = 0; i < 50 && WSToSendMsgServer.getOnLineCount() != online; i++) {
            Thread.sleep(100);
        }
        assertEquals(online, WSToSendMsgServer.getOnLineCount());
    }

    /** The keep-alive runs every 30 s; without a licence it does not connect to head office. */
    @Test
    void miniProgramKeepAlive() throws Exception {
        // Searches every scheduler for a fixed-delay task of 30000 ms whose runnable's toString
        // ends in the method name; this matches by text, so renaming the class or method breaks
        // the check.
        assertTrue(schedulers.stream().flatMap(s -> s.getScheduledTasks().stream()).map(t -> t.getTask())
                .anyMatch(t -> t instanceof FixedDelayTask && ((FixedDelayTask) t).getInterval() == 30000
                        && t.getRunnable().toString().endsWith("HeadquartersWebsocket4MPOrder4MPOrderServiceImpl.connectToServer")));
        // After getOmpSchema, registerResult must be 1; this is the state the keep-alive runs
        // under in this test.
        cacheService.getOmpSchema();
        assertEquals(1, CacheServiceImpl.registerResult);
        // The stub's recorded requests for port 18086 are counted before and after, so earlier
        // traffic does not matter.
        int before = ((List<?>) stubGet("requests?port=18086")).size();
        miniProgramOrders.connectToServer();
        // Gives any connection attempt half a second to reach the stub.
        Thread.sleep(500);
        assertEquals(before, ((List<?>) stubGet("requests?port=18086")).size(), "no connection to the later-pay socket");
    }

    /** KDS dish and package numbers continue from the highest stored ones. */
    @Test
    void kdsNumbering() throws Exception {
        // IFNULL makes an empty table count as 0; adding 40 makes the inserted row the highest,
        // e.g. stored max 12 gives 52.
        int dishNo = jdbc.queryForObject("SELECT IFNULL(MAX(dishNo), 0) FROM kdsdish", Integer.class) + 40;
        int packageNo = jdbc.queryForObject("SELECT IFNULL(MAX(packageNo), 0) FROM kdsdish", Integer.class) + 40;
        jdbc.update("INSERT INTO kdsdish (dishNo, packageNo) VALUES (?, ?)", dishNo, packageNo);
        try {
            // Re-runs the start-up load so the cache reads the new maximum from the table.
            kdsCache.afterPropertiesSet();
            // Numbers continue from the maximum: max 52 gives 53, then 54; the package counter
            // runs on its own.
            assertEquals(dishNo + 1, kdsCache.getNextDishNo());
            assertEquals(dishNo + 2, kdsCache.getNextDishNo());
            assertEquals(packageNo + 1, kdsCache.getNextPackageNo());
        } finally {
            jdbc.update("DELETE FROM kdsdish WHERE dishNo = ?", dishNo);
        }
    }

    /** Queue tickets continue after the highest number of this settlement day, up to 999, then from 1. */
    @Test
    void queueNumbering() throws Exception {
        // Removes a row left by an interrupted run, so the insert does not collide on uuid.
        jdbc.update("DELETE FROM queueitem WHERE uuid = 'T4-Q1'");
        // Ticket 998 is stored for today, so the next numbers test both the continuation and the
        // wrap.
        jdbc.update("INSERT INTO queueitem (uuid, queueUuid, `number`, member, status, createTime, epid) VALUES ('T4-Q1', 'T4-QA', 998, 2, 0, NOW(), 4001)");
        try {
            queueCache.afterPropertiesSet();
            assertFalse(jdbc.queryForList("SELECT uuid FROM queuesetting").isEmpty(), "a queue setting exists after start");
            // Continues to 999 after 998, then wraps to 1 instead of 1000.
            assertEquals(999, queueCache.getNextNumber());
            assertEquals(1, queueCache.getNextNumber());
        } finally {
            jdbc.update("DELETE FROM queueitem WHERE uuid = 'T4-Q1'");
            // Reloads the cache after the row is gone, so later tests do not inherit the 998/999
            // state.
            queueCache.afterPropertiesSet();
        }
    }
}
