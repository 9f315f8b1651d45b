/*
 * Adds a paged search to the inherited operations; the count and the page read the same conditions
 * map.
 */
package com.norsavan.dao;

import com.norsavan.model.Billorderdetailed;
import java.util.List;
import java.util.Map;

public interface BillorderdetailedDao extends BaseDao<Billorderdetailed> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billorderdetailed> searchPage(Map<String, Object> conditions);
}
