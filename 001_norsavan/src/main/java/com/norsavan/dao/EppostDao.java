/*
 * Eppost link data access, read by epid or postid, searched in pages, and deleted by epid with an
 * Integer result.
 */
package com.norsavan.dao;

import com.norsavan.model.Eppost;
import java.util.List;
import java.util.Map;

public interface EppostDao extends BaseDao<Eppost> {

    List<Eppost> getByEpid(Integer epid);

    List<Eppost> getByPostid(Integer postid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Eppost> searchPage(Map<String, Object> conditions);

    Integer deleteByEpid(Integer epid);
}
