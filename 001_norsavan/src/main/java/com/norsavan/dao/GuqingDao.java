/*
 * Data-access interface for Guqing records. It covers reads of sold-out dishes and practices,
 * lookups by dishesid alone or with dnid and guqingtype, reads and deletes by date and ptid, and a
 * bulk delete over string guqing ids.
 */
package com.norsavan.dao;

import com.norsavan.model.Guqing;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface GuqingDao extends BaseDao<Guqing> {

    List<Guqing> selectForWeix();

    List<Guqing> getSoldOutDishes();

    List<Guqing> getSoldOutPractices();

    void deleteByPtid(String date, Integer ptid);

    List<Guqing> getByDishesid(Integer dishesid);

    List<Guqing> getByDishesidAndDnid(Integer dishesid, Integer dnid, Integer guqingtype);

    void deleteByDishesid(Integer dishesid, Integer dnid, Integer guqingtype);

    List<Guqing> getDishesByDateOrPtid(String guqingdate, Integer ptid);

    List<Guqing> getDeleteGuqinginfo();

    void deleteFordelDishes();

    List<Guqing> getGuqingList(String date_now, Integer ptid);

    void deleteByGuqingId(@Param("guqingIds") List<String> guqingIds);

    List<Integer> getNoSellPackDishesByMain();

    List<Guqing> getAllSoldOutDishes();

    Integer getIsGuqingByDishesidAndDnid(Integer dishesid, Integer dnid);

    void deleteByTime(String guqingdate, Integer ptid);
}
