/*
 * Declares a count and a map lookup, both keyed by an sn string.
 */
package com.norsavan.service;

import java.util.Map;

public interface PosSNService {

    int getCountBySn(String sn);

    Map<String, Object> getSn(String sn);
}
