/*
 * Mapper for Rsvncustomer over BaseDao, adding a count query and a page query that each take a
 * conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Rsvncustomer;
import java.util.List;
import java.util.Map;

public interface RsvncustomerDao extends BaseDao<Rsvncustomer> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Rsvncustomer> searchPage(Map<String, Object> conditions);
}
