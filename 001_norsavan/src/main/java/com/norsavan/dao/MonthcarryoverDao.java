/*
 * Adds to BaseDao a Monthcarryover read by brand id and a paged search whose count takes the same
 * conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Monthcarryover;
import java.util.List;
import java.util.Map;

public interface MonthcarryoverDao extends BaseDao<Monthcarryover> {

    List<Monthcarryover> getByBrandid(Integer brandid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Monthcarryover> searchPage(Map<String, Object> conditions);
}
