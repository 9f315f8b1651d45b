/*
 * Mapper for take-out bill detail rows over BaseDao: deletes by a list of string ids bound as
 * tofbdids, lists the details of one order, and adds a list insert built on the single-row insert.
 */
package com.norsavan.dao;

import com.norsavan.model.Takeoutfoodbilldetailed;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface TakeoutfoodbilldetailedDao extends BaseDao<Takeoutfoodbilldetailed> {

    void deleteByTofbdids(@Param("tofbdids") List<String> tofbdids);

    List<Takeoutfoodbilldetailed> getTakeoutfoodbilldetailed(String orderid);

    /**
     * Inserts the rows one by one through the by-entity insert.
     */
    default void insert(List<Takeoutfoodbilldetailed> takeoutfoodbilldetaileds) {
        // The loop issues one insert per element in list order. An empty list writes nothing, a
        // null list throws NullPointerException, and a failure partway leaves the earlier rows
        // written unless the caller's transaction rolls them back.
        for (Takeoutfoodbilldetailed takeoutfoodbilldetailed : takeoutfoodbilldetaileds) {
            // The argument is an entity, not a List, so this call resolves to the single-entity
            // insert and never back to this method.
            insert(takeoutfoodbilldetailed);
        }
    }
}
