/*
 * Declares one operation that takes a FreeDishesReq and a loginReq boolean and returns a result
 * map.
 */
package com.norsavan.service;

import com.norsavan.bean.FreeDishesReq;
import java.util.Map;

public interface FreedishesService {

    Map<String, Object> freeDishes(FreeDishesReq freeDishesReq, boolean loginReq);
}
