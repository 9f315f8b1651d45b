/*
 * Mdwxdc data access, adding map-driven update and insert calls that return Integer.
 */
package com.norsavan.dao;

import com.norsavan.model.Mdwxdc;
import java.util.Map;

public interface MdwxdcDao extends BaseDao<Mdwxdc> {

    Integer update(Map<String, Object> params);

    Integer insert(Map<String, Object> params);
}
