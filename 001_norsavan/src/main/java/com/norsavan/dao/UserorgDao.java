/*
 * Extends BaseDao for Userorg with a delete driven by a conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Userorg;
import java.util.Map;

public interface UserorgDao extends BaseDao<Userorg> {

    int delete(Map<String, Object> conditions);
}
