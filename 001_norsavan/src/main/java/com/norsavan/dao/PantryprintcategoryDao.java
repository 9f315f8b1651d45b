/*
 * Adds to BaseDao a paged Pantryprintcategory search whose count takes the same conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Pantryprintcategory;
import java.util.List;
import java.util.Map;

public interface PantryprintcategoryDao extends BaseDao<Pantryprintcategory> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Pantryprintcategory> searchPage(Map<String, Object> conditions);
}
