/*
 * Data-access interface for Brandparameterset records, with lookups by brand and by ognno, paged
 * search, and separate update and insert calls for cover and wlapp settings.
 */
package com.norsavan.dao;

import com.norsavan.model.Brand;
import com.norsavan.model.Brandparameterset;
import java.util.List;
import java.util.Map;

public interface BrandparametersetDao extends BaseDao<Brandparameterset> {

    List<Brandparameterset> getByBrandid(Integer brandid);

    List<Brandparameterset> getByOgnno(String ognno);

    List<Brand> getBrandByBrandid(Integer brandid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Brandparameterset> searchPage(Map<String, Object> conditions);

    /**
     * The cover writes take a loose parameter map, while the wlapp writes take a Brandparameterset
     * entity.
     */
    Integer updateCover(Map<String, Object> params);

    Integer insertCover(Map<String, Object> params);

    Integer updateWlapp(Brandparameterset entity);

    Integer insertWlapp(Brandparameterset entity);
}
