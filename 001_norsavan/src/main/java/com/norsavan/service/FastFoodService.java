/*
 * Declares a checkout preview that takes and returns a map, and a BackDishesReq lookup that may
 * throw a checked Exception. It also declares a call that sets fastfoodno and notype strings on a
 * Table and a Billlist.
 */
package com.norsavan.service;

import com.norsavan.bean.BackDishesReq;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import java.util.Map;

public interface FastFoodService {

    Map<String, Object> checkOutPreview(Map<String, Object> reqMap);

    Map<String, Object> getBackOrderDishes(BackDishesReq backDishesReq, Map<String, Object> reqMap) throws Exception;

    void setFastFoodNo(Table table, Billlist billlist, String fastfoodno, String notype);
}
