package com.norsavan.dao;

import com.norsavan.model.TablePriceChange;
import java.util.List;

public interface TablePriceChangeDao extends BaseDao<TablePriceChange> {

    List<TablePriceChange> getDataForCloud(List<String> billStrs);

    TablePriceChange getByBill(String billid, Integer tableid, Integer type);

    void insertChangeRecord(TablePriceChange tablePriceChange);
}
