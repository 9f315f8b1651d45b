/*
 * Declares two ways to get a BillDataBean: from an int handleType plus a Bill object, or from a
 * bill id given as a String.
 */
package com.norsavan.service;

import com.norsavan.bean.BillDataBean;
import com.norsavan.model.Bill;

public interface BillDataService {

    BillDataBean queryBillData(int handleType, Bill bill);

    BillDataBean queryBillData(String billId);
}
