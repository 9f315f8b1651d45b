/*
 * Adds a read by detail id and a paged search to the inherited operations; the count and the page
 * read the same conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Billdetailedbackcount;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface BilldetailedbackcountDao extends BaseDao<Billdetailedbackcount> {

    List<Billdetailedbackcount> getByBilldetailedid(Serializable billdetailedid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billdetailedbackcount> searchPage(Map<String, Object> conditions);
}
