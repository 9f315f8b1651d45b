/*
 * DatabaseInfo data access, adding a blanket update, a list of clear-SQL strings per database
 * name, and a single-record read.
 */
package com.norsavan.dao;

import com.norsavan.model.DatabaseInfo;
import java.util.List;

public interface DatabaseInfoDao extends BaseDao<DatabaseInfo> {

    void updateall();

    List<String> getclearsql(String databasename);

    DatabaseInfo getDatabasenotComplete();
}
