/*
 * Auxiliarydishestype access on BaseDao, with three lookups keyed by a dishesid, one of which
 * returns bare Integer values, and a paged search as a count and list pair.
 */
package com.norsavan.dao;

import com.norsavan.model.Auxiliarydishestype;
import java.util.List;
import java.util.Map;

public interface AuxiliarydishestypeDao extends BaseDao<Auxiliarydishestype> {

    List<Integer> getBypacks(Integer dishesid);

    List<Auxiliarydishestype> getByDishesid(Integer dishesid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Auxiliarydishestype> searchPage(Map<String, Object> conditions);

    List<Auxiliarydishestype> getDishes(Integer dishesid);
}
