/*
 * Declares creating a QueueItem and returning its QueueItemVO view, updating from a
 * QueueItemOfferQO with a map result, and listing items by a queueUuid string.
 */
package com.norsavan.service;

import com.norsavan.bean.QueueItemOfferQO;
import com.norsavan.bean.QueueItemVO;
import com.norsavan.model.QueueItem;
import java.util.List;
import java.util.Map;

public interface QueueItemService {

    QueueItemVO createQueueItem(QueueItem queueItem);

    Map<String, Object> updateQueueItem(QueueItemOfferQO queueItemOfferQO);

    List<QueueItemVO> listQueueItem(String queueUuid);
}
