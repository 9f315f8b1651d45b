/*
 * Keeps FeiePrintStatusReq exception records: it lists them all, inserts them, gets and deletes
 * them by a Long id, and deletes them by a date string.
 */
package com.norsavan.dao.feie;

import com.norsavan.bean.FeiePrintStatusReq;
import java.util.List;

public interface FeieDao {

    List<FeiePrintStatusReq> queryExceptionOrder();

    void insertExceptionOrder(FeiePrintStatusReq feiePrintStatusReq);

    FeiePrintStatusReq getExceptionOrder(Long id);

    void deleteExceptionOrder(Long id);

    void deleteByDate(String date);
}
