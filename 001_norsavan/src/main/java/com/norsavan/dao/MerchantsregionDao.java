/*
 * Adds to BaseDao a paged Merchantsregion search with its count, plus enable and disable calls
 * that each take one mrid and return an Integer.
 */
package com.norsavan.dao;

import com.norsavan.model.Merchantsregion;
import java.util.List;
import java.util.Map;

public interface MerchantsregionDao extends BaseDao<Merchantsregion> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Merchantsregion> searchPage(Map<String, Object> conditions);

    Integer setEnable(Integer mrid);

    Integer setDisable(Integer mrid);
}
