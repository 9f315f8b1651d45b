/*
 * Declares a single send call for an Integer infoId that returns a boolean.
 */
package com.norsavan.service;

public interface PmsPrinterService {

    boolean send(Integer infoId);
}
