/*
 * Declares saving a CityPayment and saving a cancellation from a String-keyed map, both answering
 * with result maps.
 */
package com.norsavan.service;

import com.norsavan.model.CityPayment;
import java.util.Map;

public interface CityPaymentService {

    Map<String, Object> saveCityPayment(CityPayment cityPatment);

    Map<String, Object> saveCityPaymentCancel(Map<String, Object> reqMap);
}
