/*
 * Declares only a paged search over Billdetailedbackcount records, filtered by a String-keyed
 * condition map and bounded by a DataPager.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Billdetailedbackcount;
import java.util.List;
import java.util.Map;

public interface BilldetailedbackcountService {

    List<Billdetailedbackcount> searchPage(Map<String, Object> conditions, DataPager pager);
}
