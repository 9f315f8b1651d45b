/*
 * Declares per-organization discount scheme links. It has a status update and reads by ognid,
 * reads by dsid or by both ids, deletes by ognid or by link id, and paging with its count.
 */
package com.norsavan.dao;

import com.norsavan.model.Ogndiscountscheme;
import java.util.List;
import java.util.Map;

public interface OgndiscountschemeDao extends BaseDao<Ogndiscountscheme> {

    void updateStatus(Integer ognid, Integer status);

    List<Ogndiscountscheme> getByDsid(Integer dsid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Ogndiscountscheme> searchPage(Map<String, Object> conditions);

    List<Ogndiscountscheme> getByOgnid(Integer ognid);

    Integer delByOgnid(Integer ognid);

    Integer delByOgndisid(Integer ogndiscountschemeid);

    /**
     * Binds by position: dsid first, ognid second.
     */
    List<Ogndiscountscheme> getByDsidOgnid(Integer dsid, Integer ognid);
}
