/*
 * Declares one operation that takes a bizContent string and returns a result map.
 */
package com.norsavan.service;

import java.util.Map;

public interface ISellOffService {

    Map<String, Object> sellOffSet(String bizContent);
}
