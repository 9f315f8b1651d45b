/*
 * Mapper for Tabledirtyturnclean over BaseDao, adding a count query and a page query that each
 * take a conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Tabledirtyturnclean;
import java.util.List;
import java.util.Map;

public interface TabledirtyturncleanDao extends BaseDao<Tabledirtyturnclean> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Tabledirtyturnclean> searchPage(Map<String, Object> conditions);
}
