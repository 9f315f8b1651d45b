/*
 * Manages individual entries in the waiting queue. createQueueItem picks a queue from QueueCache
 * using the item's member value, stamps a new uuid, a number from the cache and status 1, saves
 * the item and reads it back as a view object. updateQueueItem resolves the operator by epno
 * first; status 2 opens a table through BilllistService and saves the item only if that succeeds,
 * while other statuses are saved directly. listQueueItem limits results to the settlement time
 * range held by QueueCache.
 */
package com.norsavan.impl;

import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.QueueItemOfferQO;
import com.norsavan.bean.QueueItemVO;
import com.norsavan.cache.QueueCache;
import com.norsavan.dao.QueueItemDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.QueueItem;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BilllistService;
import com.norsavan.service.QueueItemService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QueueItemServiceImpl implements QueueItemService {

    @Autowired
    private BilllistService billlistService;

    @Autowired
    private UserinfoDao userinfoDao;

    @Autowired
    private QueueCache queueCache;

    @Autowired
    private QueueItemDao queueItemDao;

    @Override
    public QueueItemVO createQueueItem(QueueItem queueItem) {
        // With no queue mapped for this member value, nothing is saved and the caller receives
        // null.
        String queueUuid = queueCache.getQueueUuid(queueItem.getMember());
        if (Objects.isNull(queueUuid)) {
            return null;
        }

        queueItem.setUuid(UUID.randomUUID().toString());
        queueItem.setQueueUuid(queueUuid);
        // The ticket number comes from the shared cache counter, so numbering follows the order of
        // calls across all queues.
        queueItem.setNumber(queueCache.getNextNumber());
        queueItem.setStatus(1);
        queueItem.setCreateTime(new Date());

        queueItemDao.createQueueItem(queueItem);

        // Read back by uuid so the caller gets the view built by the DAO query rather than the
        // input object.
        return queueItemDao.getQueueItemByUuid(queueItem.getUuid());
    }

    @Override
    public Map<String, Object> updateQueueItem(QueueItemOfferQO queueItemOfferQO) {
        Map<String, Object> map = new HashMap<>();

        OpenTableReq openTable = queueItemOfferQO.getOpenTable();

        // The operator must exist before anything is written; a missing epno returns code "0007"
        // and leaves the item untouched.
        Userinfo userinfo = this.userinfoDao.getByEpno(openTable.getEpno());
        if (Objects.isNull(userinfo)) {
            map.put("code", "0007");
            map.put("msg", new HashedMap() {{
                put("Theoperatordoesnotexist!", null);
            }});

            return map;
        }

        QueueItem queueItem = queueItemOfferQO.getQueueItem();
        // The stored item records the operator's epid, not the epno sent by the client.
        queueItem.setEpid(userinfo.getEpid());
        // status 2: the guest is seated, so a table is opened
        if (Objects.equals(queueItem.getStatus(), Integer.valueOf(2))) {
            // Member number and message are cleared to empty strings before the table is opened.
            openTable.setMemberno("");
            openTable.setMessage("");
            // The map returned by openTable becomes this method's response, so its code and
            // message reach the caller unchanged.
            map = billlistService.openTable(openTable, null, 0);
            // The status 2 update is saved only when opening the table returns code "0"; otherwise
            // the item stays as it was and the openTable error is returned.
            if (Objects.equals(map.get("code"), "0")) {
                // queueItemOfferQO.getQueueItem() is the same object as queueItem, so the epid set
                // above is included.
                this.queueItemDao.updateQueueItem(queueItemOfferQO.getQueueItem());
            }

            return map;
        }

        this.queueItemDao.updateQueueItem(queueItem);
        map.put("code", "0");
        map.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});

        return map;
    }

    @Override
    public List<QueueItemVO> listQueueItem(String queueUuid) {
        // Index 0 holds the start and index 1 the end of the current settlement period.
        Date[] settlementTimeRange = queueCache.getSettlementTimeRange();

        return this.queueItemDao.listQueueItemByQueueAndSettlementDate(queueUuid, settlementTimeRange[0], settlementTimeRange[1]);
    }
}
