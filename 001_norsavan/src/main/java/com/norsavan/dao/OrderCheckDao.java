/*
 * Stands alone without BaseDao and runs argument-free check queries, each returning its rows as
 * column-name-to-value maps.
 */
package com.norsavan.dao;

import java.util.List;
import java.util.Map;

public interface OrderCheckDao {

    List<Map<String, Object>> consumeCheck();

    List<Map<String, Object>> costCheck();

    List<Map<String, Object>> billCheck();

    List<Map<String, Object>> packCheck();

    List<Map<String, Object>> billPayCheck();

    List<Map<String, Object>> specialOfferCheck();

    List<Map<String, Object>> freeCheck();

    List<Map<String, Object>> singleDiscountCheck();

    List<Map<String, Object>> zaimaiCheck();

    List<Map<String, Object>> billRealCheck();

    /**
     * Differs from billPayCheck only in letter case; Java treats them as two methods, and each
     * binds to its own statement.
     */
    List<Map<String, Object>> billpayCheck();
}
