/*
 * Adds to BaseDao one read that returns the String values linked to a dsid.
 */
package com.norsavan.dao;

import com.norsavan.model.Ogndiscountschemeguesttype;
import java.util.List;

public interface OgndiscountschemeguesttypeDao extends BaseDao<Ogndiscountschemeguesttype> {

    List<String> getByDsid(Integer dsId);
}
