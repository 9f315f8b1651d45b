/*
 * Declares access to Packagedetailed records by several keys (own id, pdid, dishesid, rpdid, and
 * dishesid paired with dnid or a practice id), plus lookups returning related Dishes and
 * Auxiliarydishestype lists and two package detail map builders.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Auxiliarydishestype;
import com.norsavan.model.Dishes;
import com.norsavan.model.Packagedetailed;
import java.util.List;
import java.util.Map;

public interface PackagedetailedService {

    Packagedetailed get(int packaged);

    List<Packagedetailed> getByPdid(int pdid);

    List<Dishes> getDishesByPdid(int pdid);

    List<Packagedetailed> getByDishesid(int dishesid);

    /**
     * Argument order puts dnid before dishesid here, and the practice id comes first in the next
     * method too, so callers must not swap them.
     */
    List<Packagedetailed> getByDishesidAndDnid(int dnid, int dishesid);

    List<Packagedetailed> getByDishesidAndPracticeid(int pracitceid, int dishesid);

    List<Dishes> getDishesByDishesid(int dishesid);

    List<Packagedetailed> getByRpdid(int rpdid);

    List<Auxiliarydishestype> getAuxiliarydishestypeByRpdid(int rpdid);

    List<Packagedetailed> getAll();

    int insert(Packagedetailed packagedetailed);

    int insertSelective(Packagedetailed packagedetailed);

    int update(Packagedetailed packagedetailed);

    int updateSelective(Packagedetailed packagedetailed);

    List<Packagedetailed> searchPage(Map<String, Object> conditions, DataPager pager);

    int delete(int packaged);

    /**
     * Two getPackageDetail overloads exist: this one takes pdid, a tableno string, an Integer
     * menuid and an int sellFlag, and the other takes a single map instead.
     */
    Map<String, Object> getPackageDetail(int pdid, String tableno, Integer menuid, int sellFlag);

    List<Packagedetailed> selectpack(int dishesid);

    Map<String, Object> getPackageDetail(Map<String, Object> packageDetailMap);
}
