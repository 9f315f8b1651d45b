/*
 * Brand data access, adding a no-argument read of one Brand and a logo read that comes back as a
 * column map.
 */
package com.norsavan.dao;

import com.norsavan.model.Brand;
import java.util.Map;

public interface BrandDao extends BaseDao<Brand> {

    Brand getOne();

    Map<String, Object> getLogo();
}
