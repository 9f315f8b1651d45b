/*
 * Declares map-driven insert and update that return ints, and a Mdwxdc lookup by int ognid.
 */
package com.norsavan.service;

import com.norsavan.model.Mdwxdc;
import java.util.Map;

public interface MdwxdcService {

    int update(Map<String, Object> params);

    int insert(Map<String, Object> params);

    Mdwxdc get(int ognid);
}
