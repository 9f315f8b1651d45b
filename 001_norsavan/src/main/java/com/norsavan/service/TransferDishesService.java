/*
 * Declares transferDishes, which takes a TransferDishesReq and a boolean flag and returns a map.
 */
package com.norsavan.service;

import com.norsavan.bean.TransferDishesReq;
import java.util.Map;

public interface TransferDishesService {

    Map<String, Object> transferDishes(TransferDishesReq transferDishesReq, boolean flag);
}
