/*
 * Adds a map-driven Practice existence check that returns rows, and two GuQing reads, one
 * argument-free and one map-driven.
 */
package com.norsavan.dao;

import com.norsavan.model.Practice;
import java.util.List;
import java.util.Map;

public interface PracticeDao extends BaseDao<Practice> {

    List<Practice> isExist(Map<String, Object> conditions);

    List<Practice> getAllByGuQing();

    List<Practice> getPracticeByGuQing(Map<String, Object> map);
}
