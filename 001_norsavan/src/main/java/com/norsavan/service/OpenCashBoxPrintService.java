/*
 * Declares one void operation, openCashBoxPrint, which takes only a computer IP string.
 */
package com.norsavan.service;

public interface OpenCashBoxPrintService {

    void openCashBoxPrint(String computerIp);
}
