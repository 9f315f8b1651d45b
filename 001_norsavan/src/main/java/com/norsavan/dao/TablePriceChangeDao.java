/*
 * Mapper for TablePriceChange over BaseDao: rows for cloud upload for a list of bill strings bound
 * as billStrs, one change by bill, table id and type, and an insert of one change record.
 */
package com.norsavan.dao;

import com.norsavan.model.TablePriceChange;
import java.io.Serializable;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface TablePriceChangeDao extends BaseDao<TablePriceChange> {

    List<TablePriceChange> getDataForCloud(@Param("billStrs") List<String> billStrs);

    TablePriceChange getByBill(Serializable billid, Integer tableid, Integer type);

    void insertChangeRecord(TablePriceChange tablePriceChange);
}
