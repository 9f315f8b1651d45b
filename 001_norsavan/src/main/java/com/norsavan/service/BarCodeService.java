/*
 * Declares one call that takes no input and returns a map of String keys to untyped values.
 */
package com.norsavan.service;

import java.util.Map;

public interface BarCodeService {

    Map<String, Object> barCodeConf();
}
