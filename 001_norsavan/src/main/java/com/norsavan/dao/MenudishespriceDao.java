/*
 * Gathers the Menudishesprice queries. Price rows are read by menu, dish, dnid or a map of keys.
 * The orderable-dish listings come back as OrderDishesBean. The interface also has paging with its
 * count, deletes by object or map, and joined reads that return Dishes, Dictionary, Menu,
 * DishesExt, MenudishespriceBean or CanOrderDishesInfo. Each read is a separate mapper statement,
 * so two methods with matching signatures can still return different rows.
 */
package com.norsavan.dao;

import com.norsavan.bean.DishesExt;
import com.norsavan.bean.MenudishespriceBean;
import com.norsavan.bean.OrderDishesBean;
import com.norsavan.bean.hzzp.CanOrderDishesInfo;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Dishes;
import com.norsavan.model.Menu;
import com.norsavan.model.Menudishesprice;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface MenudishespriceDao extends BaseDao<Menudishesprice> {

    /** By the table's key (menuid, dishesid, dnid): the table has no single id for the base update. */
    int update(Menudishesprice menudishesprice);

    Menudishesprice getByMenuidDishesid(Map<String, Object> mdpMap);

    List<Menudishesprice> getByMenuDishes(Integer dishesid, Integer menuid);

    List<Menudishesprice> getByMenuid(Integer menuid);

    List<Menudishesprice> getByMenuidAndDishesid(Integer dishesid, Integer menuid);

    List<Integer> getDnIdsByMenuIdsAndDisheIds(Integer dishesid, @Param("menuids") List<Integer> menuids);

    List<OrderDishesBean> getCanOrderDishesPractice(Map<String, Object> map);

    List<OrderDishesBean> getCanOrderDishes(Map<String, Object> map);

    List<Menudishesprice> getByDishesid(Integer dishesid);

    List<Dishes> getDishesByDishesid(Integer dishesid);

    List<Menudishesprice> getByDnid(Integer dnid);

    List<Dictionary> getDictionaryByDnid(Integer dnid);

    List<Menu> getMenuByMenuid(Integer menuid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Menudishesprice> searchPage(Map<String, Object> conditions);

    List<Menudishesprice> getByMenuidDishesidPackflag(Integer menuid);

    /**
     * Deletes by the fields of a whole Menudishesprice object and returns the Integer the mapper
     * gives back.
     */
    Integer deleteInMenu(Menudishesprice menudishesprice);

    void deletepack(Map<String, Object> map);

    Integer getCountByDnid(Integer dnid);

    List<Menudishesprice> getBydis(Map<String, Object> params);

    List<Menudishesprice> selectmenu(Map<String, Object> map);

    /**
     * Has the same map-in, OrderDishesBean-out shape as getCanOrderDishes and
     * getCanOrderDishesPractice. Each statement reads its own keys, so build the map for the
     * method being called.
     */
    List<OrderDishesBean> getCanOrderDishes1(Map<String, Object> reqMap);

    List<MenudishespriceBean> getBeanByDishesid(Integer dishesid, Integer menuid);

    List<DishesExt> getBeanByMenuDishesid();

    Integer getMenuidByBlidAndPtid(Map<String, Object> map);

    Integer findDnNumByDishes(Integer dishesid);

    /**
     * Takes no argument and returns CanOrderDishesInfo rows.
     */
    List<CanOrderDishesInfo> getHzzpDishes();
}
