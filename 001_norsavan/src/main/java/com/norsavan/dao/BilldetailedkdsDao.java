/*
 * Reads and writes Billdetailedkds rows, mostly through Map<String, Object> requests whose keys
 * the statements read. Start and end each have an update and an insert method that take the same
 * request map.
 */
package com.norsavan.dao;

import com.norsavan.model.Billdetailedkds;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BilldetailedkdsDao extends BaseDao<Billdetailedkds> {

    /**
     * The bill ids are bound under the key billStrs.
     */
    List<Billdetailedkds> getUploadData(@Param("billStrs") List<String> billStrs);

    List<Billdetailedkds> getByBilldetailedidAndOrder(Map<String, Object> reqMap);

    /**
     * Takes the same reqMap shape as startCookDishesInsert; the endCook pair follows the same
     * pattern.
     */
    void startCookDishesUpdate(Map<String, Object> reqMap);

    void startCookDishesInsert(Map<String, Object> reqMap);

    void endCookDishesUpdate(Map<String, Object> reqMap);

    void endCookDishesInsert(Map<String, Object> reqMap);

    void cleanCookDishes(Map<String, Object> reqMap);

    void insertByPzKds(Billdetailedkds billdetailedkds);
}
