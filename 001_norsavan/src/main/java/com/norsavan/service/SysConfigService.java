/*
 * Declares one query, getSysconfig, that takes a request map and returns a map.
 */
package com.norsavan.service;

import java.util.Map;

public interface SysConfigService {

    Map<String, Object> getSysconfig(Map<String, Object> reqMap);
}
