/*
 * Declares one lookup that takes a dishesno string and returns a result map.
 */
package com.norsavan.service;

import java.util.Map;

public interface DishespracticeService {

    Map<String, Object> getPracticeByDishesno(String dishesno);
}
