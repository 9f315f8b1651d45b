/*
 * Data-access interface for Businessloccdm link rows, read by blid or cdid, searched in pages, and
 * deleted either by blid or by a combined condition map.
 */
package com.norsavan.dao;

import com.norsavan.model.Businessloccdm;
import java.util.List;
import java.util.Map;

public interface BusinessloccdmDao extends BaseDao<Businessloccdm> {

    Integer getByBusinessLocWithReport(Integer dishesid, Integer rcid, Integer blid);

    List<Businessloccdm> getByBlid(Integer blid);

    List<Businessloccdm> getByCdid(Integer cdid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Businessloccdm> searchPage(Map<String, Object> conditions);

    Integer delByBlid(Integer blid);

    /**
     * The values in this condition map must be Integers, unlike the Object-valued search maps.
     */
    Integer delByBlidCdidmn(Map<String, Integer> condts);
}
