/*
 * Declares two boolean checks that take no input and a void clearData call.
 */
package com.norsavan.service;

public interface ClearDataService {

    boolean isClear();

    boolean getStatus();

    void clearData();
}
