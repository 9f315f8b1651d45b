/*
 * Saves a single PaymentRecords, inserts a list of TerracePaymentRecords in one call, reads
 * records for upload, and changes the upload status of a list.
 */
package com.norsavan.dao;

import com.norsavan.model.PaymentRecords;
import com.norsavan.model.TerracePaymentRecords;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface PaymentRecordsDao extends BaseDao<PaymentRecords> {

    void savePaymentRecords(PaymentRecords paymentRecords);

    void insertPaymentRecords(@Param("list") List<TerracePaymentRecords> list);

    List<PaymentRecords> getForUpload();

    void changeUploadStatus(@Param("paymentRecords") List<PaymentRecords> paymentRecords);
}
