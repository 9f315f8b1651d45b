/*
 * Declares creating queues from a list with a map result, a no-argument deleteQueue, a maximum
 * member query, and list views of queues, queue sizes and queue tables.
 */
package com.norsavan.service;

import com.norsavan.bean.QueueSizeVO;
import com.norsavan.bean.QueueTableVO;
import com.norsavan.bean.QueueVO;
import com.norsavan.model.Queue;
import java.util.List;
import java.util.Map;

public interface QueueService {

    Map<String, Object> createQueue(List<Queue> queueList);

    void deleteQueue();

    Integer getMaxMember();

    List<QueueVO> listQueue();

    List<QueueSizeVO> listQueueSize();

    List<QueueTableVO> listQueueTable();
}
