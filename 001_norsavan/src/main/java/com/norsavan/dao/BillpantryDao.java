/*
 * Adds a read of Billpantry rows for a list of detail ids under billdetailedids, and a paged
 * search sharing one conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Billpantry;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BillpantryDao extends BaseDao<Billpantry> {

    List<Billpantry> getDataForCloud(@Param("billdetailedids") List<String> billdetailedids);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billpantry> searchPage(Map<String, Object> conditions);
}
