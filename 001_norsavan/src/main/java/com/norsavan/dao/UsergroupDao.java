/*
 * Extends BaseDao for Usergroup with lookups by pgid, epid and epno, and a paged search split into
 * a count query and a page query.
 */
package com.norsavan.dao;

import com.norsavan.model.Usergroup;
import java.util.List;
import java.util.Map;

public interface UsergroupDao extends BaseDao<Usergroup> {

    List<Usergroup> getByPgid(Integer pgid);

    List<Usergroup> getByEpid(Integer epid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Usergroup> searchPage(Map<String, Object> conditions);

    List<Usergroup> getByEpno(String epno);
}
