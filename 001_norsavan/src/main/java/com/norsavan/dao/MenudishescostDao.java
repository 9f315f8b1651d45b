/*
 * Adds to BaseDao a count over a conditions map and two map-keyed Menudishescost reads, one a list
 * and one a single row.
 */
package com.norsavan.dao;

import com.norsavan.model.Menudishescost;
import java.util.List;
import java.util.Map;

public interface MenudishescostDao extends BaseDao<Menudishescost> {

    int searchPageCount(Map<String, Object> conditions);

    List<Menudishescost> getDishesUnits(Map<String, Object> reqMap);

    Menudishescost getByMenuDishes(Map<String, Object> getRadecostMap);
}
