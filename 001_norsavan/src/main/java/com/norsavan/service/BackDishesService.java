/*
 * Declares a dish-return call driven by a BackDishesReq and a table check that receives a result
 * map; both answer with String-keyed maps.
 */
package com.norsavan.service;

import com.norsavan.bean.BackDishesReq;
import com.norsavan.model.Table;
import java.util.Map;

public interface BackDishesService {

    Map<String, Object> backDishes(BackDishesReq backDishesReq);

    Map<String, Object> validateTable(Table table, Map<String, Object> resultMap);
}
