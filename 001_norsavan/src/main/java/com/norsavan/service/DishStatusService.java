/*
 * Declares listing for a table number string and an update of one DishStatus, both returning maps.
 */
package com.norsavan.service;

import com.norsavan.model.DishStatus;
import java.util.Map;

public interface DishStatusService {

    Map<String, Object> listDishStatus(String tableNo);

    Map<String, Object> updateDishStatus(DishStatus dishStatus);
}
