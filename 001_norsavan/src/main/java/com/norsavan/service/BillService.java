/*
 * Declares getBillByShift, which maps a request map to a result map, and a void createOmpOrder
 * taking a BillDataBean, ompFatherbillid, type, Billlist and copyBillNum.
 */
package com.norsavan.service;

import com.norsavan.bean.BillDataBean;
import com.norsavan.model.Billlist;
import java.text.ParseException;
import java.util.Map;

public interface BillService {

    /**
     * ParseException is checked, so callers must handle it or declare it.
     */
    Map<String, Object> getBillByShift(Map<String, Object> reqMap) throws ParseException;

    void createOmpOrder(BillDataBean billDataBean, String ompFatherbillid, String type, Billlist billlist, String copyBillNum);
}
