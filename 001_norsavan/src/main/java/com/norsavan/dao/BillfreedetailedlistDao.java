/*
 * Adds a paged search to the inherited operations; the count and the page share one conditions
 * map.
 */
package com.norsavan.dao;

import com.norsavan.model.Billfreedetailedlist;
import java.util.List;
import java.util.Map;

public interface BillfreedetailedlistDao extends BaseDao<Billfreedetailedlist> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billfreedetailedlist> searchPage(Map<String, Object> conditions);
}
