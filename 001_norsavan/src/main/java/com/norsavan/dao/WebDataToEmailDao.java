/*
 * Declares report queries driven by a request map: bill, detail and shift maps, a pay total and a
 * counter bill count. It also declares two price checks that take a date string and an ognid.
 */
package com.norsavan.dao;

import java.util.Map;

public interface WebDataToEmailDao {

    Map<String, Object> getBillMap(Map<String, Object> reqMap);

    Map<String, Object> getDetailMap(Map<String, Object> reqMap);

    Double getPayMap(Map<String, Object> reqMap);

    Map<String, Object> getShiftMap(Map<String, Object> reqMap);

    Integer getCounterBillNum(Map<String, Object> reqMap);

    String findPriceWrong(String date, Integer ognid);

    String findRealPriceWrong(String date, Integer ognid);
}
