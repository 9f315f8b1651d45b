/*
 * Extends BaseDao for YiDing orders and their YiDingDishes. It reads, inserts and updates orders
 * and dish lists, and finds orders by a table map, by ptid and paydate, or by billid. Several flag
 * updates are keyed by the resv_order string. A cloud pair reads orders and dishes and then
 * changes the upload status of the lists it is given.
 */
package com.norsavan.dao;

import com.norsavan.model.YiDing;
import com.norsavan.model.YiDingDishes;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface YiDingDao extends BaseDao<YiDing> {

    List<YiDingDishes> getYiDingDishes(String resv_order);

    void updateYiDingDishesIsloading(Integer yidingdishesid);

    int updateYiDingOrders(YiDing yd);

    List<YiDing> getYiDingTableOrders(Map<String, Object> tab);

    YiDing getYiDingOrders(String resv_order);

    List<YiDing> getYiDingDataForCloud();

    /**
     * The list is bound under the name resv_orders, so the mapped statement refers to it by that
     * name.
     */
    List<YiDingDishes> getYiDingDishesDataForCloud(@Param("resv_orders") List<String> resv_orders);

    void changeUploadStatus(@Param("yidingrecords") List<YiDing> yidingrecords);

    void changeDishesUploadStatus(@Param("yidingdishes") List<YiDingDishes> yidingdishes);

    List<YiDing> getCanCleanTableOrders(Integer ptid, String paydate);

    void updateYiDingOrdersByResvorder(YiDing yd);

    void insertYiDingOrders(YiDing yd);

    int insertYiDingDishes(@Param("disList") List<YiDingDishes> disList);

    void yiDingDishesIsloading(String resv_order);

    void cleanIsYiDingByResvOrder(String resv_order);

    List<YiDing> getCanUpdateTableStatusOrders(Integer ptid, String paydate);

    void updateIsYiDing(String resv_order);

    void updateConfirmMessage(YiDing yd);

    int isYuDing(Map<String, Object> map1);

    YiDing getYiDingOrdersByBillid(Serializable billid);

    List<YiDing> getYuDingRecords();

    int updateYiDingBillid(Map<String, Object> reqMap);
}
