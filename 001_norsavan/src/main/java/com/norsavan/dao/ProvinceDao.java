/*
 * Mapper for Province rows over BaseDao, with one list query filtered by a conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Province;
import java.util.List;
import java.util.Map;

public interface ProvinceDao extends BaseDao<Province> {

    List<Province> get(Map<String, Object> conditions);
}
