/*
 * Declares one user authorisation call that takes an Integer epid and an authCode string and
 * returns a map.
 */
package com.norsavan.service;

import java.util.Map;

public interface PrivilegeService {

    Map<String, Object> userAuth(Integer epid, String authCode);
}
