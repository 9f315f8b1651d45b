/*
 * Standalone mapper that runs an SQL string supplied by the caller and returns an Integer, and
 * that lists IP strings.
 */
package com.norsavan.dao;

import java.util.List;

public interface StaticSqlDao {

    Integer doSql(String sql);

    List<String> getAllIp();
}
