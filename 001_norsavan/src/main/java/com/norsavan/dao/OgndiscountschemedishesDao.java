/*
 * Declares the dish rows of organization discount schemes: reads by scheme id or dsid, a delete by
 * scheme id, a map-driven insert, a Double read per rcid, and paging with its count.
 */
package com.norsavan.dao;

import com.norsavan.model.Ogndiscountschemedishes;
import java.util.List;
import java.util.Map;

public interface OgndiscountschemedishesDao extends BaseDao<Ogndiscountschemedishes> {

    /**
     * Its argument is named dsid, and getByDsid, getdsid and getdiscount also take a dsid, so four
     * reads share one key type.
     */
    List<Ogndiscountschemedishes> getByOgndiscountschemeid(Integer dsid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Ogndiscountschemedishes> searchPage(Map<String, Object> conditions);

    Integer delByOgndiscountschemeid(Integer ogndiscountschemeid);

    List<Ogndiscountschemedishes> getByDsid(Integer dsId);

    List<Ogndiscountschemedishes> getdsid(Integer dsid);

    /**
     * Returns a single boxed Double for an rcid rather than rows.
     */
    Double getRcid(Integer rcid);

    Integer insertset(Map<String, Object> discountList);

    List<Ogndiscountschemedishes> getdiscount(Integer dsid);
}
