package com.norsavan.dao;

import com.norsavan.model.Groupprivilege;
import com.norsavan.model.Privilege;
import java.util.List;

public interface PrivilegeDao extends BaseDao<Privilege> {

    Privilege getByPvno(String pvno);

    Integer getIsCheckOut(List<Groupprivilege> groupprivilegesList);

    List<Privilege> getByPvids(List<Groupprivilege> groupprivilegesList);

    List<Privilege> getPrivilegesByEpid(Integer epid);
}
