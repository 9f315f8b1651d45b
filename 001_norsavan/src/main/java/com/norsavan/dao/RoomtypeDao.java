/*
 * Mapper for Roomtype over BaseDao, adding a count query and a page query that each take a
 * conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Roomtype;
import java.util.List;
import java.util.Map;

public interface RoomtypeDao extends BaseDao<Roomtype> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Roomtype> searchPage(Map<String, Object> conditions);
}
