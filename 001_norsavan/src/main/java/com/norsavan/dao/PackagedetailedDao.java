/*
 * Declares Packagedetailed queries. Rows are read by dish, pdid, rpdid, dnid or practice id, with
 * joined Dishes and Auxiliarydishestype reads. It also has paging, a Double per dish, and a read
 * scoped by menu, ptid, table and date. The one default method builds its own column map and reads
 * through selectByMap; it is the only method here with a body.
 */
package com.norsavan.dao;

import com.norsavan.model.Auxiliarydishestype;
import com.norsavan.model.Dishes;
import com.norsavan.model.Packagedetailed;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface PackagedetailedDao extends BaseDao<Packagedetailed> {

    Double isRpjijiaAmount(Integer dishesid);

    List<Map<String, Object>> getByDishesid(Map<String, Object> packdetailedMap);

    List<Packagedetailed> getByMenuiddishesid(Integer dishesid);

    List<Integer> getByDishes(Integer dishesid);

    List<Packagedetailed> getByPdid(Integer pdid);

    List<Dishes> getDishesByPdid(Integer pdid);

    List<Packagedetailed> getByDishesidAndDnid(Integer dnid, Integer dishesid);

    List<Packagedetailed> getByDishesidAndPracticeid(Integer pracitceid, Integer dishesid);

    List<Dishes> getDishesByDishesid(Integer dishesid);

    List<Packagedetailed> getByRpdid(Integer rpdid);

    List<Auxiliarydishestype> getAuxiliarydishestypeByRpdid(Integer rpdid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Packagedetailed> searchPage(Map<String, Object> conditions);

    /**
     * Five unannotated arguments bind by position, so this order is the order the statement
     * expects.
     */
    List<Packagedetailed> getPackageDetailedBeanByPdid(Integer pdid, Integer menuid, Integer ptid, String tableno, String date);

    List<Packagedetailed> selectpack(Integer dishesid);

    /**
     * The package rows of one dish, read by column through BaseMapper; the conditions-map form of
     * this name is the mapper statement.
     */
    default List<Packagedetailed> getByDishesid(Integer dishesid) {
        // Overloads getByDishesid(Map): an Integer argument selects this body and a Map selects
        // the mapper statement. A bare null literal does not compile, since neither overload is
        // more specific.
        Map<String, Object> columnMap = new HashMap<>();
        // The key must be the column name, because selectByMap treats keys as columns; for
        // dishesid 7 the map is {dishesid=7}.
        columnMap.put("dishesid", dishesid);
        return selectByMap(columnMap);
    }
}
