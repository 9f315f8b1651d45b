/*
 * Mapper for RefundRecords over BaseDao: reads records by bill id, offers two no-argument queries
 * for records headed to the cloud, changes the upload status of a list, and batch-inserts a list
 * bound as refundRecordsList.
 */
package com.norsavan.dao;

import com.norsavan.model.RefundRecords;
import java.io.Serializable;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface RefundRecordsDao extends BaseDao<RefundRecords> {

    List<RefundRecords> getDataBybillid(Serializable billid);

    List<RefundRecords> getOmpDataToCloud();

    List<RefundRecords> getDataToCloud();

    void changeUploadStatus(@Param("refundRecords") List<RefundRecords> refundRecords);

    void insertBillPayList(@Param("refundRecordsList") List<RefundRecords> refundRecordsList);
}
