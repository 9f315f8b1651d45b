package com.norsavan.dao;

import com.norsavan.model.CloudWrongBill;

public interface CloudWrongBillDao extends BaseDao<CloudWrongBill> {

    String findWrongBillPayInfo(String billid);

    CloudWrongBill findWrongBillInfo(String billid, Integer validatetype);

    void insertWrongBillInfo(CloudWrongBill cloudWrongBill);

    void updateWrongBillStatus(String billid);
}
