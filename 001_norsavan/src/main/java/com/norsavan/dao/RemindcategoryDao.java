/*
 * Mapper for Remindcategory over BaseDao, adding a list by rcid and paging through a conditions
 * map: searchPageCount returns the total and searchPage returns the rows.
 */
package com.norsavan.dao;

import com.norsavan.model.Remindcategory;
import java.util.List;
import java.util.Map;

public interface RemindcategoryDao extends BaseDao<Remindcategory> {

    List<Remindcategory> getByRcid(Integer rcid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Remindcategory> searchPage(Map<String, Object> conditions);
}
