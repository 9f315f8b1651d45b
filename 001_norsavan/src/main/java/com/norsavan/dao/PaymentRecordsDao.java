package com.norsavan.dao;

import com.norsavan.model.PaymentRecords;
import com.norsavan.model.TerracePaymentRecords;
import java.util.List;

public interface PaymentRecordsDao extends BaseDao<PaymentRecords> {

    void savePaymentRecords(PaymentRecords paymentRecords);

    void insertPaymentRecords(List<TerracePaymentRecords> list);

    List<PaymentRecords> getForUpload();

    void changeUploadStatus(List<PaymentRecords> paymentRecords);
}
