/*
 * Mapper for queues: lists QueueVO views, batch-creates Queue rows bound as queueList, has a
 * no-argument deleteQueue, reads the largest member value, and returns size and table views
 * between a settlement time and the next one.
 */
package com.norsavan.dao;

import com.norsavan.bean.QueueSizeVO;
import com.norsavan.bean.QueueTableVO;
import com.norsavan.bean.QueueVO;
import com.norsavan.model.Queue;
import java.util.Date;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface QueueDao extends BaseDao<Queue> {

    List<QueueVO> listQueue();

    void createQueue(@Param("queueList") List<Queue> queueList);

    void deleteQueue();

    Integer getMaxMember();

    List<QueueSizeVO> listQueueSizeBySettlementDate(Date settlementTime, Date nextSettlementTime);

    List<QueueTableVO> listQueueTable(Date settlementTime, Date nextSettlementTime);
}
