package com.norsavan.dao;

import com.norsavan.model.TakeOutFoodBillPayInfo;
import java.util.List;

public interface TakeOutFoodBillPayInfoDao extends BaseDao<TakeOutFoodBillPayInfo> {

    List<TakeOutFoodBillPayInfo> getByBillid(String billid);

    int getCountByBillid(Integer uuid);

    TakeOutFoodBillPayInfo getByBillidAndPayid(Integer type, String billid, String order_no, Integer arg3);

    void batchInsert(List<TakeOutFoodBillPayInfo> takeOutFoodBillPayInfos);
}
