/*
 * Declares lookup by int billdetailedid, a full listing, and insert and update in plain and
 * selective forms for Billbackdetailedlist records; no delete or search is declared.
 */
package com.norsavan.service;

import com.norsavan.model.Billbackdetailedlist;
import java.util.List;

public interface BillbackdetailedlistService {

    Billbackdetailedlist get(int billdetailedid);

    List<Billbackdetailedlist> getAll();

    int insert(Billbackdetailedlist billbackdetailedlist);

    int insertSelective(Billbackdetailedlist billbackdetailedlist);

    int update(Billbackdetailedlist billbackdetailedlist);

    int updateSelective(Billbackdetailedlist billbackdetailedlist);
}
