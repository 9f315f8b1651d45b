/*
 * Mapper for Sessionbl rows over BaseDao, adding deletion by a login number and paging through a
 * conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Sessionbl;
import java.util.List;
import java.util.Map;

public interface SessionblDao extends BaseDao<Sessionbl> {

    void deleteByUserno(String loginNo);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Sessionbl> searchPage(Map<String, Object> conditions);
}
