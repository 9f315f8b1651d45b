/*
 * Declares read-only access to Billbackdetailed records: one by int billdetailedid, all of them,
 * or a page filtered by a condition map and a DataPager; no write is declared.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Billbackdetailed;
import java.util.List;
import java.util.Map;

public interface BillbackdetailedService {

    Billbackdetailed get(int billdetailedid);

    List<Billbackdetailed> getAll();

    List<Billbackdetailed> searchPage(Map<String, Object> conditions, DataPager pager);
}
