/*
 * Declares a mobilePay call built from bizContent, payType and method, and the saving of payment
 * records from a result map and an int type.
 */
package com.norsavan.service;

import java.util.Map;

public interface MobilePayService {

    Map<String, Object> mobilePay(String bizContent, int payType, String method);

    void savePaymentRecords(Map<String, Object> resMap, int type);
}
