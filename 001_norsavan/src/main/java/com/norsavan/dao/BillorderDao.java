/*
 * Adds a read by rsvncid and a paged search to the inherited operations; the count and the page
 * share one conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Billorder;
import java.util.List;
import java.util.Map;

public interface BillorderDao extends BaseDao<Billorder> {

    List<Billorder> getByRsvncid(Integer rsvncid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billorder> searchPage(Map<String, Object> conditions);
}
