/*
 * Declares setting and reading switch controls; both calls take a string-keyed map and return one.
 */
package com.norsavan.service;

import java.util.Map;

public interface SwitchControlService {

    Map<String, Object> setSwitchControl(Map<String, Object> reqMap);

    Map<String, Object> getSwitchControl(Map<String, Object> reqMap);
}
