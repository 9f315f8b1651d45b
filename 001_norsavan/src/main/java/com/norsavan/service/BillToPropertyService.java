/*
 * Declares two calls over String-keyed request maps: one returning a result map and declaring
 * ParseException, and one void.
 */
package com.norsavan.service;

import java.text.ParseException;
import java.util.Map;

public interface BillToPropertyService {

    Map<String, Object> billToProperty(Map<String, Object> reqMap) throws ParseException;

    void uploadBillAToPro(Map<String, Object> reqMap);
}
