package com.norsavan.dao;

import com.norsavan.model.YiDing;
import com.norsavan.model.YiDingDishes;
import java.util.List;
import java.util.Map;

public interface YiDingDao extends BaseDao<YiDing> {

    List<YiDingDishes> getYiDingDishes(String arg0);

    void updateYiDingDishesIsloading(String yidingdishesid);

    int updateYiDingOrders(YiDing yd);

    List<YiDing> getYiDingTableOrders(Map<String, Object> tab);

    YiDing getYiDingOrders(String resv_order);

    List<YiDing> getYiDingDataForCloud();

    List<YiDingDishes> getYiDingDishesDataForCloud(List<String> resv_orderLsit);

    void changeUploadStatus(List<YiDing> yidingrecords);

    void changeDishesUploadStatus(List<YiDingDishes> yidingdishes);

    List<YiDing> getCanCleanTableOrders(Integer ptid, String paydate);

    void updateYiDingOrdersByResvorder(YiDing yd);

    void insertYiDingOrders(YiDing yd);

    int insertYiDingDishes(List<YiDingDishes> disList);

    void yiDingDishesIsloading(String resv_order);

    void cleanIsYiDingByResvOrder(String resv_order);

    List<YiDing> getCanUpdateTableStatusOrders(Integer ptid, String paydate);

    void updateIsYiDing(String resv_order);

    void updateConfirmMessage(YiDing yd);

    int isYuDing(Map<String, Object> map1);

    YiDing getYiDingOrdersByBillid(Integer arg0);

    List<YiDing> getYuDingRecords();

    int updateYiDingBillid(Map<String, Object> reqMap);
}
