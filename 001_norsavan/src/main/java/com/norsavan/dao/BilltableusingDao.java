/*
 * Data-access interface for Billtableusing rows, which are read and deleted by tableno, by epid,
 * or by a list of Table objects.
 */
package com.norsavan.dao;

import com.norsavan.model.Billtableusing;
import com.norsavan.model.Table;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface BilltableusingDao extends BaseDao<Billtableusing> {

    Integer getUseCount(String tableno);

    void deleteByUser(Integer epid);

    Billtableusing getByUserTable(String tableno, Integer epid);

    void deleteByTableno(String tableno, Integer useepid);

    /**
     * Both list-based calls bind the Table list under the same name, mergeTableList, for the
     * mapped statement.
     */
    List<String> getTableNoByTablenoList(@Param("mergeTableList") List<Table> mergeTableList);

    Integer getByTablenoList(@Param("mergeTableList") List<Table> mergeTableList);
}
