/*
 * Mapper for take-out bills over BaseDao. It looks bills up by order id, outside order id, bill
 * number or bill id, lists them with a TakeOutFoodReq filter, and reads and marks rows for cloud
 * upload. It also reads the largest daily id and updates bills keyed by order id or outside order
 * id.
 */
package com.norsavan.dao;

import com.norsavan.bean.TakeOutFoodReq;
import com.norsavan.model.Takeoutfoodbill;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface TakeoutfoodbillDao extends BaseDao<Takeoutfoodbill> {

    Takeoutfoodbill getTakeOutBillBeanByOutorderid(String outorderid);

    List<Takeoutfoodbill> getTakeOutBill(TakeOutFoodReq takeOutFoodReq);

    Takeoutfoodbill selectByOrderid(String orderid);

    void backEcoPartOrder(Map<String, Object> backEcoPartOrder);

    Integer getSourceByBillno(String billno);

    Takeoutfoodbill getTakeOutBillBean(String orderid);

    Takeoutfoodbill getTakeOutBillBeanByBillNo(String billno);

    List<Takeoutfoodbill> getNoUploadDataForCloud();

    void changeUploadStatus(@Param("takeoutfoodbills") List<Takeoutfoodbill> takeoutfoodbills);

    Takeoutfoodbill selectByBillid(Serializable billid);

    /**
     * Takes both the order id and the outside order id as unannotated parameters and returns an
     * Integer, unlike the entity lookups around it.
     */
    Integer getByOrderid(String orderid, String outorderid);

    Integer selectMaxDaytofbid();

    void updateByOrderid(Takeoutfoodbill takeoutfoodbill);

    void updateByOutOrderid(Takeoutfoodbill takeoutfoodbill);
}
