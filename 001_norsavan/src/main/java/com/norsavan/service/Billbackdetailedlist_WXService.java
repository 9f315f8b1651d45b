/*
 * Declares one insert that takes a WXBillTotalBean and returns an int.
 */
package com.norsavan.service;

import com.norsavan.bean.WXBillTotalBean;

public interface Billbackdetailedlist_WXService {

    int insert(WXBillTotalBean bill);
}
