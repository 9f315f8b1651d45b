/*
 * Declares a single void logging call that takes a type, a billno and a json string.
 */
package com.norsavan.service;

public interface OperationlogService {

    void doOperationLog(String type, String billno, String json);
}
