/*
 * Discountscheme data access: the member scheme by dsid, map-filtered scheme lists, and reads of
 * third-party rules and discount info.
 */
package com.norsavan.dao;

import com.norsavan.model.Discountscheme;
import java.util.List;
import java.util.Map;

public interface DiscountschemeDao extends BaseDao<Discountscheme> {

    Discountscheme getMember(Integer dsid);

    /**
     * Returns one row as a String-to-Integer map.
     */
    Map<String, Integer> getThirdPartRule();

    List<Integer> getThirdPartDiscountInfo();

    List<Discountscheme> getMemberDiscountScheme(Map<String, Object> map);

    List<Discountscheme> getDiscountScheme(Map<String, Object> map);
}
