/*
 * Data-access interface for CloudWrongBill records, read by billid alone or by billid with a
 * validatetype, inserted, and status-updated by billid.
 */
package com.norsavan.dao;

import com.norsavan.model.CloudWrongBill;
import java.io.Serializable;

public interface CloudWrongBillDao extends BaseDao<CloudWrongBill> {

    String findWrongBillPayInfo(Serializable billid);

    CloudWrongBill findWrongBillInfo(Serializable billid, Integer validatetype);

    void insertWrongBillInfo(CloudWrongBill cloudWrongBill);

    void updateWrongBillStatus(Serializable billid);
}
