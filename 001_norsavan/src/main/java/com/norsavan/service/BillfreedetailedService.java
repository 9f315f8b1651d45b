/*
 * Declares lookup by int billdetailedid, a full listing, and plain and selective insert and update
 * for Billfreedetailed records; no delete or search is declared.
 */
package com.norsavan.service;

import com.norsavan.model.Billfreedetailed;
import java.util.List;

public interface BillfreedetailedService {

    Billfreedetailed get(int billdetailedid);

    List<Billfreedetailed> getAll();

    int insert(Billfreedetailed billfreedetailed);

    int insertSelective(Billfreedetailed billfreedetailed);

    int update(Billfreedetailed billfreedetailed);

    int updateSelective(Billfreedetailed billfreedetailed);
}
