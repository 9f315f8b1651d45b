/*
 * Declares startCookDishes, endCookDishes and cleanCookDishes, each taking and returning a
 * String-keyed map, so keys rather than types fix the request and result shape.
 */
package com.norsavan.service;

import java.util.Map;

public interface BilldetailedkdsService {

    Map<String, Object> startCookDishes(Map<String, Object> reqMap);

    Map<String, Object> endCookDishes(Map<String, Object> reqMap);

    Map<String, Object> cleanCookDishes(Map<String, Object> reqMap);
}
