/*
 * Adds to BaseDao's generic operations for Membergradebrandset a paged search with its count, a
 * read and a delete by brand id, an argument-free single-row read and an integer list.
 */
package com.norsavan.dao;

import com.norsavan.model.Membergradebrandset;
import java.util.List;
import java.util.Map;

public interface MembergradebrandsetDao extends BaseDao<Membergradebrandset> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Membergradebrandset> searchPage(Map<String, Object> conditions);

    List<Membergradebrandset> getByBrand(Integer brandid);

    void deleteByBrandid(Integer brandid);

    Membergradebrandset getLimit();

    List<Integer> getMemberPriceGrade();
}
