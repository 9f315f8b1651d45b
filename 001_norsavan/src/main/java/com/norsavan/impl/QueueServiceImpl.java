/*
 * Configures the waiting queues and reports on them. createQueue replaces every queue definition
 * only while listQueueItem reports no queue items for the current settlement period, then reloads
 * QueueCache's member-to-queue map so new queue items resolve to the new queues. The listing
 * methods read from QueueDao, and the size and table views are limited to the settlement time
 * range held by the cache.
 */
package com.norsavan.impl;

import com.norsavan.bean.QueueItemVO;
import com.norsavan.bean.QueueSizeVO;
import com.norsavan.bean.QueueTableVO;
import com.norsavan.bean.QueueVO;
import com.norsavan.cache.QueueCache;
import com.norsavan.dao.QueueDao;
import com.norsavan.model.Queue;
import com.norsavan.service.QueueItemService;
import com.norsavan.service.QueueService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QueueServiceImpl implements QueueService {

    @Autowired
    private QueueCache queueCache;

    @Autowired
    private QueueItemService queueItemService;

    @Autowired
    private QueueDao queueDao;


    @Override
    public Map<String, Object> createQueue(List<Queue> queueList) {
        Map<String, Object> map = new HashMap<>();

        // A null queue uuid is passed; an empty result is the condition for allowing the queues to
        // be redefined.
        List<QueueItemVO> queueItemList = queueItemService.listQueueItem(null);
        if (queueItemList.isEmpty()) {
            // Existing queues are deleted before the new list is saved, so an empty queueList
            // simply clears all queues.
            this.deleteQueue();

            if (!queueList.isEmpty()) {
                for (Queue queue : queueList) {
                    // Each queue receives a fresh uuid, so any uuid sent by the client is
                    // discarded.
                    queue.setUuid(UUID.randomUUID().toString());
                }

                queueDao.createQueue(queueList);
            }
            // Reloaded after the insert so createQueueItem looks up the newly created queues.
            queueCache.loadMemberQueueUuidMap();
            map.put("code", "0");
            map.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
        } else {
            // Code "1" means items already exist in this period, and neither the database nor the
            // cache is changed.
            map.put("code", "1");
            map.put("msg", new HashedMap() {{
                put("Queuesettingsarenotallowedduringqueuing", null);
            }});
        }

        return map;
    }

    @Override
    public void deleteQueue() {
        queueDao.deleteQueue();
    }

    @Override
    public Integer getMaxMember() {
        return queueDao.getMaxMember();
    }

    @Override
    public List<QueueVO> listQueue() {
        return queueDao.listQueue();
    }

    @Override
    public List<QueueSizeVO> listQueueSize() {
        Date[] settlementTimeRange = queueCache.getSettlementTimeRange();
        List<QueueSizeVO> queueSizeList = queueDao.listQueueSizeBySettlementDate(settlementTimeRange[0], settlementTimeRange[1]);
        // The combined entry is added only when at least one queue has a size row; an empty list
        // is returned unchanged.
        if (!queueSizeList.isEmpty()) {
            // Adds the sizes of all queues; for example, sizes 3 and 2 give an entry of 5.
            Integer count = 0;
            for (QueueSizeVO queueSize : queueSizeList) {
                count += queueSize.getSize();
            }

            // The "全部" entry gets a random uuid on each call, so its id differs from one request
            // to the next.
            QueueSizeVO queueSize = new QueueSizeVO();
            queueSize.setUuid(UUID.randomUUID().toString());
            queueSize.setName("全部");
            queueSize.setSize(count);
            // Inserted at index 0 so the combined entry comes before the individual queues.
            queueSizeList.add(0, queueSize);
        }

        return queueSizeList;
    }

    @Override
    public List<QueueTableVO> listQueueTable() {
        Date[] settlementTimeRange = queueCache.getSettlementTimeRange();
        return queueDao.listQueueTable(settlementTimeRange[0], settlementTimeRange[1]);
    }
}
