/*
 * Adds to BaseDao a paged Pantry search whose count takes the same conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Pantry;
import java.util.List;
import java.util.Map;

public interface PantryDao extends BaseDao<Pantry> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Pantry> searchPage(Map<String, Object> conditions);
}
