/*
 * Declares one lookup returning the Billdetailedlist records for a tableno string.
 */
package com.norsavan.service;

import com.norsavan.model.Billdetailedlist;
import java.util.List;

public interface RedisService {

    List<Billdetailedlist> getBilldetailedlist(String tableno);
}
