/*
 * Emporg link data access, read by epid or ognid, searched in pages, and deleted by epid with an
 * Integer result.
 */
package com.norsavan.dao;

import com.norsavan.model.Emporg;
import java.util.List;
import java.util.Map;

public interface EmporgDao extends BaseDao<Emporg> {

    List<Emporg> getByEpid(Integer epid);

    List<Emporg> getByOgnid(Integer ognid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Emporg> searchPage(Map<String, Object> conditions);

    Integer deleteByEpid(Integer epid);
}
