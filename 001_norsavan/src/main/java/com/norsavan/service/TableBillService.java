/*
 * Declares updateTableBill, which takes an UpdateTableBillReq and answers with a map.
 */
package com.norsavan.service;

import com.norsavan.bean.UpdateTableBillReq;
import java.util.Map;

public interface TableBillService {

    Map<String, Object> updateTableBill(UpdateTableBillReq updateTableBillReq);
}
