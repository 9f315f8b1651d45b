/*
 * Declares a void monitorLog call and a void call that sends a wrongMsg string.
 */
package com.norsavan.service;

public interface MonitorService {

    void monitorLog();

    void sendToDingding(String wrongMsg);
}
