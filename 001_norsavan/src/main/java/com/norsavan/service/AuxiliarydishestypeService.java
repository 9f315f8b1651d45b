/*
 * Declares lookup, insert, update, delete and paged search for Auxiliarydishestype records. A
 * single record is addressed by an int rpdid, and a list by an int dishesid.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Auxiliarydishestype;
import java.util.List;
import java.util.Map;

public interface AuxiliarydishestypeService {

    Auxiliarydishestype get(int rpdid);

    List<Auxiliarydishestype> getByDishesid(int dishesid);

    List<Auxiliarydishestype> getAll();

    int insert(Auxiliarydishestype auxiliarydishestype);

    int insertSelective(Auxiliarydishestype auxiliarydishestype);

    int update(Auxiliarydishestype auxiliarydishestype);

    int updateSelective(Auxiliarydishestype auxiliarydishestype);

    /**
     * The conditions map is keyed by String with untyped values, so the implementation decides
     * which keys are read and how their values are cast.
     */
    List<Auxiliarydishestype> searchPage(Map<String, Object> conditions, DataPager pager);

    int delete(int rpdid);

    List<Auxiliarydishestype> getDishesid(int dishesid);
}
