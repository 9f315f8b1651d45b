/*
 * Declares shift operations, four of which take and return String-keyed maps. The rest are
 * getMaxId returning a String, a BusinessSummaryBean from a request map, a list query by paydate,
 * Billshift and datatype, and openShift building a Billshift from Organizations and a date string.
 */
package com.norsavan.service;

import com.norsavan.bean.BusinessSummaryBean;
import com.norsavan.model.Billshift;
import com.norsavan.model.Organizations;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

public interface BillshiftService {

    /**
     * Declares plain Exception, so callers must catch or declare Exception itself, not a narrower
     * type.
     */
    Map<String, Object> billShiftPrint(Map<String, Object> reqMap) throws Exception;

    String getMaxId();

    /**
     * ParseException is checked, so callers must handle it or declare it.
     */
    Map<String, Object> getManagerInspect(Map<String, Object> reqMap) throws ParseException;

    BusinessSummaryBean getBusinessSummary(Map<String, Object> reqMap);

    Map<String, Object> getShiftPaymentInfo(Map<String, Object> reqMap);

    List<Map<String, Object>> getExcellent(String paydate, Billshift shift, int datatype);

    Map<String, Object> updateBillShiftShifttype(Map<String, Object> reqMap);

    Billshift openShift(Organizations organizations, String date);
}
