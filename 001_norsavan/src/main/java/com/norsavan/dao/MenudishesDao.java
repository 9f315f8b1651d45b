/*
 * Declares reads for one dish id: Menudishes rows, Dishes rows and MenuDishesBean beans, the beans
 * also narrowed by menu. It also has a paged search whose count takes the same conditions map.
 */
package com.norsavan.dao;

import com.norsavan.bean.MenuDishesBean;
import com.norsavan.model.Dishes;
import com.norsavan.model.Menudishes;
import java.util.List;
import java.util.Map;

public interface MenudishesDao extends BaseDao<Menudishes> {

    List<MenuDishesBean> getBeanByDishesid(Integer dishesid, Integer menuid);

    List<Menudishes> getByDishesid(Integer dishesid);

    List<Dishes> getDishesByDishesid(Integer dishesid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Menudishes> searchPage(Map<String, Object> conditions);
}
