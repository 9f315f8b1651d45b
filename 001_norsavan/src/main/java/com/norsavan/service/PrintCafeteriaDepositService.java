/*
 * Declares one deposit print call that takes and returns a string-keyed map.
 */
package com.norsavan.service;

import java.util.Map;

public interface PrintCafeteriaDepositService {

    Map<String, Object> printCafeteriaDeposit(Map<String, Object> reqMap);
}
