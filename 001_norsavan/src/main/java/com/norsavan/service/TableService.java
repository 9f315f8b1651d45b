/*
 * Declares listing all tables, plus three map-based calls: tableUnlock, getXianFuOpenTableid and
 * validTableStatus.
 */
package com.norsavan.service;

import com.norsavan.model.Table;
import java.util.List;
import java.util.Map;

public interface TableService {

    List<Table> getAll();

    Map<String, Object> tableUnlock(Map<String, Object> reqMap);

    Map<String, Object> getXianFuOpenTableid(Map<String, Object> reqMap);

    Map<String, Object> validTableStatus(Map<String, Object> reqMap);
}
