/*
 * Declares building an OrderDishesReq from a list of dish ids, a table number and an int
 * deviceType.
 */
package com.norsavan.service;

import com.norsavan.bean.OrderDishesReq;
import java.util.List;

public interface IArrangeOrderReqService {

    OrderDishesReq getOrderDishesReq(List<Integer> dishesIds, String tableno, int deviceType);
}
