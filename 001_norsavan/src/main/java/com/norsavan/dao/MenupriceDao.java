/*
 * Adds to BaseDao Menuprice list reads by menu id or dish id, and a paged search whose count takes
 * the same conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Menuprice;
import java.util.List;
import java.util.Map;

public interface MenupriceDao extends BaseDao<Menuprice> {

    List<Menuprice> getByMenuid(Integer menuid);

    List<Menuprice> getByDishesid(Integer dishesid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Menuprice> searchPage(Map<String, Object> conditions);
}
