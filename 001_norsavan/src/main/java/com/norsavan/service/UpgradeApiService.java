/*
 * Declares a socket upgrade from a url and version, a server reload, an order repair, running SQL,
 * and a log upload.
 */
package com.norsavan.service;

public interface UpgradeApiService {

    void startUpgrade_forSocket(String url, String version);

    void reloadServer();

    void repairOrder();

    void doSql(String sql);

    String uploadLog(String time);
}
