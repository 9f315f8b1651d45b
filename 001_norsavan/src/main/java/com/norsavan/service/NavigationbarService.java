/*
 * Declares setNavigationbar and getNavigationbar, each taking a request map and returning a result
 * map.
 */
package com.norsavan.service;

import java.util.Map;

public interface NavigationbarService {

    Map<String, Object> setNavigationbar(Map<String, Object> reqMap);

    Map<String, Object> getNavigationbar(Map<String, Object> reqMap);
}
