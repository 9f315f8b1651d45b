/*
 * Mapper for QueueItem rows: creates and updates single items and reads one as a QueueItemVO by
 * uuid. For the window between a settlement time and the next one, it reads the highest number and
 * lists the items of one queue.
 */
package com.norsavan.dao;

import com.norsavan.bean.QueueItemVO;
import com.norsavan.model.QueueItem;
import java.util.Date;
import java.util.List;

public interface QueueItemDao extends BaseDao<QueueItem> {

    Integer getMaxNumberBySettlementDate(Date settlementTime, Date nextSettlementTime);

    void createQueueItem(QueueItem queueItem);

    QueueItemVO getQueueItemByUuid(String uuid);

    void updateQueueItem(QueueItem queueItem);

    List<QueueItemVO> listQueueItemByQueueAndSettlementDate(String queueUuid, Date settlementTime, Date nextSettlementTime);
}
