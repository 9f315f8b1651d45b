/*
 * Marketingprogram data access, adding Dictionary rows by type, Specialdishes by a grade string,
 * and map-filtered program lists.
 */
package com.norsavan.dao;

import com.norsavan.model.Dictionary;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Specialdishes;
import java.util.List;
import java.util.Map;

public interface MarketingprogramDao extends BaseDao<Marketingprogram> {

    List<Dictionary> getByType(Integer type);

    List<Specialdishes> getSpecialOfferProgram(String grade);

    List<Marketingprogram> getMarketingProgram(Map<String, Object> map);
}
