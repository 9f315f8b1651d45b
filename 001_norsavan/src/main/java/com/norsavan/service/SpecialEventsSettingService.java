/*
 * Declares one query with no parameters, listAll, that returns its settings as a map.
 */
package com.norsavan.service;

import java.util.Map;

public interface SpecialEventsSettingService {

    Map<String, Object> listAll();
}
