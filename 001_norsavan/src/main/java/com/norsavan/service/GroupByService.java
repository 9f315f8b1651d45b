/*
 * Declares one call that takes a bizContent string, an int type and a method string and returns a
 * map.
 */
package com.norsavan.service;

import java.util.Map;

public interface GroupByService {

    Map<String, Object> groupBy(String bizContent, int type, String method);
}
