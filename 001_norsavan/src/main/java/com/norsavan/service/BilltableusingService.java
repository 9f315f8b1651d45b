/*
 * Declares one call that takes a BilltableusingReq and answers with a String-keyed result map.
 */
package com.norsavan.service;

import com.norsavan.bean.BilltableusingReq;
import java.util.Map;

public interface BilltableusingService {

    Map<String, Object> billTableUsing(BilltableusingReq billtableusing);
}
