/*
 * Mapper for take-out payment rows over BaseDao: all rows of a bill, their count, one row by type,
 * bill, order number and pay type, and a batch insert bound as takeOutFoodBillPayInfos.
 */
package com.norsavan.dao;

import com.norsavan.model.TakeOutFoodBillPayInfo;
import java.io.Serializable;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface TakeOutFoodBillPayInfoDao extends BaseDao<TakeOutFoodBillPayInfo> {

    List<TakeOutFoodBillPayInfo> getByBillid(Serializable billid);

    /**
     * The return type is primitive int, so MyBatis raises a BindingException if the statement
     * yields null rather than a number.
     */
    int getCountByBillid(Serializable billid);

    TakeOutFoodBillPayInfo getByBillidAndPayid(Integer type, Serializable billid, String order_no, Integer paytype);

    void batchInsert(@Param("takeOutFoodBillPayInfos") List<TakeOutFoodBillPayInfo> takeOutFoodBillPayInfos);
}
