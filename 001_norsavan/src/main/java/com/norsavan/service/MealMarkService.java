/*
 * Declares two operations, each taking a request map and returning a result map.
 */
package com.norsavan.service;

import java.util.Map;

public interface MealMarkService {

    Map<String, Object> mealMarkTableStatus(Map<String, Object> reqMap);

    Map<String, Object> getMealmarkdishes(Map<String, Object> reqMap);
}
