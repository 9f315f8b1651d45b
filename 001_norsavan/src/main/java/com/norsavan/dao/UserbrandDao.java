/*
 * Extends BaseDao for Userbrand with lookups by userid and brandid, a paged search split into a
 * count query and a page query over a conditions map, the Brand list of a user, and a map-driven
 * delete.
 */
package com.norsavan.dao;

import com.norsavan.model.Brand;
import com.norsavan.model.Userbrand;
import java.util.List;
import java.util.Map;

public interface UserbrandDao extends BaseDao<Userbrand> {

    List<Userbrand> getByUserid(Integer userid);

    List<Userbrand> getByBrandid(Integer brandid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Userbrand> searchPage(Map<String, Object> conditions);

    List<Brand> getUserBrands(Integer userid);

    int delete(Map<String, Object> conditions);
}
