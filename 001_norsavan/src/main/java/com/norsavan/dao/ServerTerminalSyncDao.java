/*
 * Standalone mapper with one no-argument query that returns the database data size as a String.
 */
package com.norsavan.dao;

public interface ServerTerminalSyncDao {

    String getDbDataSize();
}
