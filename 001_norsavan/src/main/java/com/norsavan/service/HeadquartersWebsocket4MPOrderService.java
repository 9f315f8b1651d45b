/*
 * Declares handling of a data string by type, and sending a text message with a flag that marks
 * ping messages.
 */
package com.norsavan.service;

public interface HeadquartersWebsocket4MPOrderService {

    void handle(String data, String type);

    void sendTextMsg(String textMsg, boolean isPing);
}
