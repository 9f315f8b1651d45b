/*
 * Declares one map-in, map-out insert of bill pay records that may throw any Exception.
 */
package com.norsavan.service;

import java.util.Map;

public interface RefundRecordsService {

    Map<String, Object> insertBillPayList(Map<String, Object> reqMap) throws Exception;
}
