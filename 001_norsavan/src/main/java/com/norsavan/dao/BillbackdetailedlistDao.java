/*
 * Adds a paged search to the inherited operations; the count and the page read the same conditions
 * map.
 */
package com.norsavan.dao;

import com.norsavan.model.Billbackdetailedlist;
import java.util.List;
import java.util.Map;

public interface BillbackdetailedlistDao extends BaseDao<Billbackdetailedlist> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billbackdetailedlist> searchPage(Map<String, Object> conditions);
}
