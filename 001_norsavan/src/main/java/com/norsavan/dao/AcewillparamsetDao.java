/*
 * Acewillparamset access on BaseDao, plus a paged search given as a count and a list over one
 * conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Acewillparamset;
import java.util.List;
import java.util.Map;

public interface AcewillparamsetDao extends BaseDao<Acewillparamset> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Acewillparamset> searchPage(Map<String, Object> conditions);
}
