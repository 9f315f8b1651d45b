/*
 * Adds to BaseDao a paged Orgpos search with its count and a single-row read by POS number.
 */
package com.norsavan.dao;

import com.norsavan.model.Orgpos;
import java.util.List;
import java.util.Map;

public interface OrgposDao extends BaseDao<Orgpos> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Orgpos> searchPage(Map<String, Object> conditions);

    Orgpos getByPosNo(String posNo);
}
