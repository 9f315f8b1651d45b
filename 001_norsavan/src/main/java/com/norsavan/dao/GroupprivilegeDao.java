/*
 * Data-access interface for Groupprivilege links, read by epid, pgid or pvid, deleted by pgid,
 * searched in pages, and resolved to Privilege rows from a list of pgids.
 */
package com.norsavan.dao;

import com.norsavan.model.Groupprivilege;
import com.norsavan.model.Privilege;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface GroupprivilegeDao extends BaseDao<Groupprivilege> {

    List<Groupprivilege> getByEpid(Integer epid);

    void deleteByPgid(Integer pgid);

    List<Groupprivilege> getByPgid(Integer pgid);

    List<Groupprivilege> getByPvid(Integer pvid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Groupprivilege> searchPage(Map<String, Object> conditions);

    /**
     * Binds the ids under the name pgids.
     */
    List<Privilege> getPrivilegeByPgids(@Param("pgids") List<Integer> pgids);
}
