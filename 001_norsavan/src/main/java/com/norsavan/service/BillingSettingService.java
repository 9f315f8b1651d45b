/*
 * Declares a BillingSetting lookup by a member grade string and two calls answering with
 * String-keyed maps, one of which takes a bizContent string.
 */
package com.norsavan.service;

import com.norsavan.model.BillingSetting;
import java.util.Map;

public interface BillingSettingService {

    BillingSetting getTimeOutPrice(String memberGrade);

    Map<String, Object> msgStop(String bizContent);

    Map<String, Object> msgGet();
}
