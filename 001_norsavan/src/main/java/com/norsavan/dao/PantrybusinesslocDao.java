/*
 * Adds to BaseDao a paged Pantrybusinessloc search whose count takes the same conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Pantrybusinessloc;
import java.util.List;
import java.util.Map;

public interface PantrybusinesslocDao extends BaseDao<Pantrybusinessloc> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Pantrybusinessloc> searchPage(Map<String, Object> conditions);
}
