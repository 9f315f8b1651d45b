/*
 * Declares map-in, map-out payment lookups by pmid and ognid, plus reading payment type
 * percentages and adding a PaymenttypePercentBean list that returns an int.
 */
package com.norsavan.service;

import com.norsavan.bean.PaymenttypePercentBean;
import java.util.List;
import java.util.Map;

public interface PaymentService {

    Map<String, Object> getPaymentByPmid(Map<String, Object> reqMap);

    Map<String, Object> getByOgnid(Map<String, Object> reqMap);

    List<Map<String, Object>> getPaymenttypePercent();

    int addPaymenttypePercent(List<PaymenttypePercentBean> reqList);
}
