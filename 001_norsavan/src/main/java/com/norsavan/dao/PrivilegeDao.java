/*
 * Mapper for Privilege rows over BaseDao: a lookup by pvno, a lookup by employee id, and two
 * queries that take a Groupprivilege list bound as groupprivilegesList, one returning privileges
 * and one an Integer.
 */
package com.norsavan.dao;

import com.norsavan.model.Groupprivilege;
import com.norsavan.model.Privilege;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface PrivilegeDao extends BaseDao<Privilege> {

    Privilege getByPvno(String pvno);

    Integer getIsCheckOut(@Param("groupprivilegesList") List<Groupprivilege> groupprivilegesList);

    List<Privilege> getByPvids(@Param("groupprivilegesList") List<Groupprivilege> groupprivilegesList);

    List<Privilege> getPrivilegesByEpid(Integer epid);
}
