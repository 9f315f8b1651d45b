/*
 * Declares one compressLog operation that takes no arguments and returns nothing.
 */
package com.norsavan.service;

public interface LogService {

    void compressLog();
}
