/*
 * Declares one operation, reloadServerSyncData, with no arguments and no result.
 */
package com.norsavan.service;

public interface ServerTerminalSyncService {

    void reloadServerSyncData();
}
