/*
 * Declares a single no-argument void call, keepAlive, with nothing returned.
 */
package com.norsavan.service;

public interface OrderPlatformWebSocketService {

    void keepAlive();
}
