package com.norsavan.dao;

import com.norsavan.bean.QueueSizeVO;
import com.norsavan.bean.QueueTableVO;
import com.norsavan.bean.QueueVO;
import com.norsavan.model.Queue;
import java.util.Date;
import java.util.List;

public interface QueueDao extends BaseDao<Queue> {

    List<QueueVO> listQueue();

    void createQueue(List<Queue> queueList);

    void deleteQueue();

    Integer getMaxMember();

    List<QueueSizeVO> listQueueSizeBySettlementDate(Date arg0, Date arg1);

    List<QueueTableVO> listQueueTable(Date arg0, Date arg1);
}
