/*
 * Declares five pay center calls that each take and return a string-keyed map and each declare
 * throws Exception, so every caller must catch or rethrow.
 */
package com.norsavan.service;

import java.util.Map;

public interface PayCenterService {

    Map<String, Object> payCenterPrePay(Map<String, Object> reqMap) throws Exception;

    Map<String, Object> payCenterQueryOrder(Map<String, Object> reqMap) throws Exception;

    Map<String, Object> payCenterQueryRefund(Map<String, Object> reqMap) throws Exception;

    Map<String, Object> payCenterRefund(Map<String, Object> reqMap) throws Exception;

    Map<String, Object> payCenterAuthcodetoopenid(Map<String, Object> reqMap) throws Exception;
}
