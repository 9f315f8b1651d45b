/*
 * Declares loginS, which takes and returns a map and may throw Exception, plus a no-argument
 * string getter.
 */
package com.norsavan.service;

import java.util.Map;

public interface LoginService {

    Map<String, Object> loginS(Map<String, Object> reqMap) throws Exception;

    String getClearDataString();
}
