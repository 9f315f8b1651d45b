/*
 * Declares discount-scheme period rows: paging with its count, a read and a delete by scheme id,
 * and the Integer values for a dsid.
 */
package com.norsavan.dao;

import com.norsavan.model.Ogndiscountschemeperiodtime;
import java.util.List;
import java.util.Map;

public interface OgndiscountschemeperiodtimeDao extends BaseDao<Ogndiscountschemeperiodtime> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Ogndiscountschemeperiodtime> searchPage(Map<String, Object> conditions);

    List<Ogndiscountschemeperiodtime> getByOgndiscountschemeid(Integer ogndiscountschemeid);

    Integer delByOgndiscountschemeid(Integer ogndiscountschemeid);

    List<Integer> getByDsid(Integer dsId);
}
