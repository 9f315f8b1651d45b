/*
 * Declares a single Province list lookup driven by a condition map.
 */
package com.norsavan.service;

import com.norsavan.model.Province;
import java.util.List;
import java.util.Map;

public interface ProvinceService {

    List<Province> get(Map<String, Object> conditions);
}
