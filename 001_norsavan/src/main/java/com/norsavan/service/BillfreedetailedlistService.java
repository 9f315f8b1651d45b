/*
 * Declares lookup by int billdetailedid, a full listing, and plain and selective insert and update
 * for Billfreedetailedlist records; no delete or search is declared.
 */
package com.norsavan.service;

import com.norsavan.model.Billfreedetailedlist;
import java.util.List;

public interface BillfreedetailedlistService {

    Billfreedetailedlist get(int billdetailedid);

    List<Billfreedetailedlist> getAll();

    int insert(Billfreedetailedlist billfreedetailedlist);

    int insertSelective(Billfreedetailedlist billfreedetailedlist);

    int update(Billfreedetailedlist billfreedetailedlist);

    int updateSelective(Billfreedetailedlist billfreedetailedlist);
}
