/*
 * Creates a small queue (1-4 guests) and a big queue (5-8 guests), takes numbers by party size,
 * then calls and seats guests through updateQueueItem. That call applies the item's new status and
 * opens the table named by the OpenTableReq in the same offer. After each step the status is read
 * back from queueitem. Queue items are deleted first and last, so waiting items neither refuse
 * queue creation nor shift numbers.
 */
package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.QueueItemOfferQO;
import com.norsavan.bean.QueueItemVO;
import com.norsavan.model.Queue;
import com.norsavan.model.QueueItem;
import com.norsavan.service.QueueItemService;
import com.norsavan.service.QueueService;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Waiting list: guests take a number of the queue for their party size, are called, and are
 * seated at a table that opens for them.
 */
class QueueJobTest extends OnlineJobTest {

    @Autowired
    private QueueService queueService;
    @Autowired
    private QueueItemService queueItemService;

    /**
     * Only the party size is set; the service chooses the queue and the number.
     */
    private QueueItem item(int member) {
        QueueItem item = new QueueItem();
        item.setMember(member);
        return item;
    }

    /**
     * Pairs a status change for one queue item with a request to open the given table for two
     * guests, opened by epno.
     */
    private QueueItemOfferQO offer(String uuid, int status, String epno, String tableno) {
        QueueItem update = new QueueItem();
        update.setUuid(uuid);
        update.setStatus(status);
        OpenTableReq open = OnlineData.openReq(tableno, 2);
        open.setEpno(epno);
        QueueItemOfferQO qo = new QueueItemOfferQO();
        qo.setQueueItem(update);
        qo.setOpenTable(open);
        return qo;
    }

    @Test
    void takeANumberAndBeSeated() {
        jdbc.update("DELETE FROM queueitem");
        Queue small = new Queue();
        small.setName("小桌");
        small.setMin(1);
        small.setMax(4);
        Queue big = new Queue();
        big.setName("大桌");
        big.setMin(5);
        big.setMax(8);
        assertEquals("0", queueService.createQueue(Arrays.asList(small, big)).get("code"));

        QueueItemVO first = queueItemService.createQueueItem(item(2));
        assertEquals("小桌", first.getName());
        assertEquals(1, first.getStatus());
        QueueItemVO second = queueItemService.createQueueItem(item(10));
        assertEquals("大桌", second.getName());
        // Numbers run across both queues: the big queue's first number is one past the small
        // queue's.
        assertEquals(first.getNumber() + 1, second.getNumber());
        // A party of 13 gets no queue item.
        assertNull(queueItemService.createQueueItem(item(13)));
        // 排队中不能改队列
        assertEquals("1", queueService.createQueue(Arrays.asList(small)).get("code"));

        // 叫号；操作员不存在时不改
        assertEquals("0", queueItemService.updateQueueItem(offer(second.getUuid(), 3, OnlineData.CASHIER, "T305")).get("code"));
        assertEquals(3, jdbc.queryForObject("SELECT status FROM queueitem WHERE uuid = ?", Integer.class, second.getUuid()));
        // An unknown operator gives code 0007, and the item keeps its waiting status 1.
        assertEquals("0007", queueItemService.updateQueueItem(offer(first.getUuid(), 2, "3X99", "T305")).get("code"));
        assertEquals(1, jdbc.queryForObject("SELECT status FROM queueitem WHERE uuid = ?", Integer.class, first.getUuid()));

        // 入座：开台
        int tableid = data.table("T305");
        Map<String, Object> res = queueItemService.updateQueueItem(offer(first.getUuid(), 2, OnlineData.CASHIER, "T305"));
        assertEquals("0", res.get("code"), String.valueOf(res));
        assertEquals(2, jdbc.queryForObject("SELECT status FROM queueitem WHERE uuid = ?", Integer.class, first.getUuid()));
        // Seating stores the operator's id on the item.
        assertEquals(OnlineData.CASHIER_ID, jdbc.queryForObject("SELECT epid FROM queueitem WHERE uuid = ?", Integer.class, first.getUuid()));
        // Status 1 on the table and a billlist row for it show that seating opened the table; the
        // returned billid is that row's.
        assertEquals(1, jdbc.queryForObject("SELECT tablestatus FROM `table` WHERE tableid = ?", Integer.class, tableid));
        assertEquals(res.get("billid"), jdbc.queryForObject("SELECT billid FROM billlist WHERE tableid = ?", String.class, tableid));

        // Cleared so later queue creation is not refused by waiting items.
        jdbc.update("DELETE FROM queueitem");
    }
}
