/*
 * Declares one operation, shareTable, that takes a request map and returns a map.
 */
package com.norsavan.service;

import java.util.Map;

public interface ShareTableService {

    Map<String, Object> shareTable(Map<String, Object> reqMap);
}
