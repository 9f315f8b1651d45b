/*
 * Adds to BaseDao a paged Primarykey search whose count takes the same conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Primarykey;
import java.util.List;
import java.util.Map;

public interface PrimarykeyDao extends BaseDao<Primarykey> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Primarykey> searchPage(Map<String, Object> conditions);
}
