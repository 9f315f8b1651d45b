/*
 * Stands alone without BaseDao and only lists the Integer values for one dsid.
 */
package com.norsavan.dao;

import java.util.List;

public interface OgndiscountschemetableDao {

    List<Integer> getByDsid(Integer dsId);
}
