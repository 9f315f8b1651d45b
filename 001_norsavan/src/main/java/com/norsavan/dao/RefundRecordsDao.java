package com.norsavan.dao;

import com.norsavan.model.RefundRecords;
import java.util.List;

public interface RefundRecordsDao extends BaseDao<RefundRecords> {

    List<RefundRecords> getDataBybillid(String billid);

    List<RefundRecords> getOmpDataToCloud();

    List<RefundRecords> getDataToCloud();

    void changeUploadStatus(List<RefundRecords> refundRecords);

    void insertBillPayList(List<RefundRecords> refundRecordsList);
}
