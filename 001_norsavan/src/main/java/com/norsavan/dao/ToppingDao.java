/*
 * Extends BaseDao for Topping with a list lookup and a single get, each driven by a parameter map.
 */
package com.norsavan.dao;

import com.norsavan.model.Topping;
import java.util.List;
import java.util.Map;

public interface ToppingDao extends BaseDao<Topping> {

    List<Topping> getToppingByRcid(Map<String, Object> getTopMap);

    Topping get(Map<String, Object> getTopMap);
}
