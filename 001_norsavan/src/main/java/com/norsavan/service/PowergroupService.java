/*
 * Declares CRUD, paging, enable and disable for Powergroup records, lookup by pgid or pgno, and
 * create and edit calls that take a group together with its Groupprivilege list.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Groupprivilege;
import com.norsavan.model.Powergroup;
import java.util.List;
import java.util.Map;

public interface PowergroupService {

    Powergroup get(int pgid);

    Powergroup getByPgno(String pgno);

    List<Powergroup> getAll();

    int insert(Powergroup powergroup);

    int insertSelective(Powergroup powergroup);

    int update(Powergroup powergroup);

    int updateSelective(Powergroup powergroup);

    List<Powergroup> searchPage(Map<String, Object> conditions, DataPager pager);

    int setEnable(int pgid);

    int setDisable(int pgid);

    int delete(int pgid);

    int create(Powergroup powergroup, List<Groupprivilege> groupprivilegeList);

    int edit(Powergroup powergroup, List<Groupprivilege> groupprivilegeList);

    List<Groupprivilege> getByPgid(int pgid);

    /**
     * getMaxpgno returns a String, matching the String type of pgno that getByPgno takes.
     */
    String getMaxpgno();
}
