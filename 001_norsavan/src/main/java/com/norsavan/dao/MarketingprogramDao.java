package com.norsavan.dao;

import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Specialdishes;
import java.util.List;
import java.util.Map;

public interface MarketingprogramDao extends BaseDao<Marketingprogram> {

    String getByType(Integer arg0);

    List<Specialdishes> getSpecialOfferProgram(String grade);

    List<Marketingprogram> getMarketingProgram(Map<String, Object> map);
}
