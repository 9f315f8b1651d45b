/*
 * Declares the Dishes contract: lookups by dish, rcid or brand id, insert and update in whole and
 * selective forms, paged search, and enable or disable. It adds map-returning queries for guqing,
 * printing and reports. Several operations take order context, namely a Billlist, Userinfo and
 * Table, to add or delete dishes.
 */
package com.norsavan.service;

import com.norsavan.bean.DishesOrg;
import com.norsavan.common.DataPager;
import com.norsavan.model.Billlist;
import com.norsavan.model.Brand;
import com.norsavan.model.Dishes;
import com.norsavan.model.Mealmarkdishes;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import java.util.List;
import java.util.Map;

public interface DishesService {

    Dishes get(int dishesid);

    List<Dishes> getByRcid(int rcid);

    List<Dishes> getByBrandid(int brandid);

    List<Brand> getBrandByBrandid(int brandid);

    List<Dishes> getAll();

    int insert(Dishes dishes);

    int insertSelective(Dishes dishes);

    int update(Dishes dishes);

    int updateSelective(Dishes dishes);

    List<Dishes> searchPage(Map<String, Object> conditions, DataPager pager);

    int setEnable(int dishesid);

    int setDisable(int dishesid);

    Map<String, Object> getSellOffDishes(int rcid, int ptid, int guqingtype);

    Map<String, Object> getMenudishesDname(int dishesid);

    /**
     * getSellOffDishesnew adds an int type ahead of guqingtype compared with getSellOffDishes, and
     * every argument is an int, so order errors are not caught at compile time.
     */
    Map<String, Object> getSellOffDishesnew(int rcid, int ptid, int type, int guqingtype);

    Map<String, Object> getDishesForPosReport();

    List<Menudishesprice> getByMenuidAndDishesid(int dishesid, int menuid);

    List<DishesOrg> getDishes();

    Dishes getdishes(int dishesid);

    Map<String, Object> sellOffPrint(int rcid, String epno, String computerip);

    void deleteCanPanOrderDishes(Map<String, Object> reqMap);

    List<Mealmarkdishes> getMealMarkDishes(String tableno);

    Map<String, Object> autoOrderDishes(String computerip, int devicetype, int choosepayment, Billlist billlist, Userinfo orderUser, Table table);

    /**
     * isGuqing takes the ordered count as a double, so fractional quantities pass through
     * unchanged, and answers with a plain boolean.
     */
    boolean isGuqing(double ordercount, int dishesid, Billlist billlist);

    Map<String, Object> deletedishes(Map<String, Object> reqMap);
}
