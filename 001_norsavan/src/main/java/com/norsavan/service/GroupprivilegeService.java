/*
 * Declares a paged Groupprivilege search and a lookup of Privilege rows for a list of pgids.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Groupprivilege;
import com.norsavan.model.Privilege;
import java.util.List;
import java.util.Map;

public interface GroupprivilegeService {

    List<Groupprivilege> searchPage(Map<String, Object> conditions, DataPager pager);

    /**
     * All the pgids are passed in one call, and the results come back as one flat list.
     */
    List<Privilege> getPrivilegeByPgids(List<Integer> pgids);
}
