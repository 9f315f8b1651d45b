/*
 * Data-access interface for Dishes records. It groups dish lookups with paged search, enable and
 * disable by dishesid, canpan order-dish insert, read and delete, guqing queries that return
 * SaleOffInfoBean, and meal-mark and auto-load reads. Deleted dishes are read through
 * getNoUploadDataForCloud, and their upload status is changed through changeUploadStatus. List
 * parameters are bound by @Param names for the mapped statements.
 */
package com.norsavan.dao;

import com.norsavan.bean.DeleteDishes;
import com.norsavan.bean.DishesBean;
import com.norsavan.bean.DishesOrg;
import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.bean.canpan.CanPanOrderDishes;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Brand;
import com.norsavan.model.Dishes;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface DishesDao extends BaseDao<Dishes> {

    Dishes getByDishesNo(String dishesNo);

    List<DishesOrg> getCanPanDishes(Map<String, Object> reqMap);

    /**
     * Binds the whole list under the name ordList.
     */
    void insertCanPanOrderDishes(@Param("ordList") List<CanPanOrderDishes> ordList);

    List<DishesOrg> getCanPanByDishesno(Integer menuID, String vno);

    List<CanPanOrderDishes> getCanPanOrderDishes(Map<String, Object> reqMap);

    void deleteCanPanOrderDishes(Map<String, Object> reqMap);

    List<Dishes> getByRcid(Integer rcid);

    List<Dishes> getByBrandid(Integer brandid);

    List<Brand> getBrandByBrandid(Integer brandid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Dishes> searchPage(Map<String, Object> conditions);

    Integer setEnable(Integer dishesid);

    Integer setDisable(Integer dishesid);

    List<SaleOffInfoBean> getCanGuqingDishes(Map<String, Object> reqMap);

    List<SaleOffInfoBean> getNotGuqingDishes(Map<String, Object> reqMap);

    List<SaleOffInfoBean> getLimitedDishes(Map<String, Object> reqMap);

    List<SaleOffInfoBean> getByGuqing(Map<String, Object> map);

    List<SaleOffInfoBean> getByGuqingtype(Map<String, Object> map);

    List<Dishes> getAllWithDelete();

    Dishes getdishes(Integer dishesid);

    List<DishesBean> getMealMarkDishes();

    List<Billdetailedlist> getAutoLoadDishes(Map<String, Object> autoReqMap);

    /**
     * Each list entry is a loose column map, and the list is bound under the name dishesList.
     */
    void deletedishes(@Param("dishesList") List<Map<String, Object>> dishesList);

    List<Integer> getDnnamesByDishesno(String dishesno);

    List<Dishes> getByDishes(Integer dishesid);

    Integer getFirstDishesByRcid(Map<String, Object> map);

    Dishes getByMenuidAndAliasName(Map<String, Object> reqMap);

    List<DishesBean> getByDishesId(Map<String, Object> getDishesMap);

    List<DishesBean> getByOrg(Integer type);

    /**
     * Returns DeleteDishes beans, which is the same type that changeUploadStatus takes.
     */
    List<DeleteDishes> getNoUploadDataForCloud();

    void changeUploadStatus(@Param("deleteDishess") List<DeleteDishes> deleteDishess);
}
