/*
 * Banquet access on BaseDao, plus a list by blid and a paged search as a count and list pair.
 */
package com.norsavan.dao;

import com.norsavan.model.Banquet;
import java.util.List;
import java.util.Map;

public interface BanquetDao extends BaseDao<Banquet> {

    List<Banquet> getByBlid(Integer blid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Banquet> searchPage(Map<String, Object> conditions);
}
