package com.norsavan.dao;

import com.norsavan.model.Billtableusing;
import com.norsavan.model.Table;
import java.util.List;

public interface BilltableusingDao extends BaseDao<Billtableusing> {

    Integer getUseCount(String tableno);

    void deleteByUser(Integer epid);

    Billtableusing getByUserTable(String tableno, Integer epid);

    void deleteByTableno(String tableno, Integer arg1);

    List<String> getTableNoByTablenoList(List<Table> mergeTableList);

    Integer getByTablenoList(List<Table> mergeTableList);
}
