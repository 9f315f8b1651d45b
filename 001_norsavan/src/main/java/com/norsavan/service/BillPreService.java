/*
 * Declares a BillPreReq-driven call returning a String-keyed map, and a call turning a table
 * number and an int print type into a String.
 */
package com.norsavan.service;

import com.norsavan.bean.BillPreReq;
import java.util.Map;

public interface BillPreService {

    Map<String, Object> billPre(BillPreReq billPreReq);

    String getSaulPayCode(String tableno, int printType);
}
