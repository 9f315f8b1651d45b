/*
 * Adds a paged search to the inherited operations; the count and the page read the same conditions
 * map.
 */
package com.norsavan.dao;

import com.norsavan.model.Billordertellog;
import java.util.List;
import java.util.Map;

public interface BillordertellogDao extends BaseDao<Billordertellog> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billordertellog> searchPage(Map<String, Object> conditions);
}
