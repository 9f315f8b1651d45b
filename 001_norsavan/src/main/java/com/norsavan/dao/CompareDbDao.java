/*
 * Data calls that read a Table list, update table and bill status from maps or from a table id,
 * and insert from a single string value.
 */
package com.norsavan.dao;

import com.norsavan.model.Table;
import java.util.List;
import java.util.Map;

public interface CompareDbDao {

    List<Table> getDeleteTableForBill();

    Integer changeNewTableStatus(Map<String, Object> tableMap);

    void changeOldTableStatus(Integer tableid);

    void changeBillStatusForChangeTable(Map<String, Object> tableMap);

    void insert(String insertValue);
}
