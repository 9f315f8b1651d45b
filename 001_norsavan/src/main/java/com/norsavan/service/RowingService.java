/*
 * Declares a single operation, rowingSet, with no arguments and no result.
 */
package com.norsavan.service;

public interface RowingService {

    void rowingSet();
}
