/*
 * Declares one operation, getBeforePaymentBill, that takes a JSON string and returns nothing.
 */
package com.norsavan.service;

public interface WdcgzhOrderService {

    void getBeforePaymentBill(String jsonStr);
}
