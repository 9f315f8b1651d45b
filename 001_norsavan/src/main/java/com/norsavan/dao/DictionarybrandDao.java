/*
 * Data-access interface for Dictionarybrand links between dnid and brandid. It deletes by dnid or
 * by both ids, searches in pages, and reads from either side, returning link rows, Dictionary
 * rows, Brand rows or a brand-name string.
 */
package com.norsavan.dao;

import com.norsavan.model.Brand;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Dictionarybrand;
import java.util.List;
import java.util.Map;

public interface DictionarybrandDao extends BaseDao<Dictionarybrand> {

    void deleteByDnid(Integer dnid);

    List<Dictionarybrand> getByDnid(Integer dnid);

    void deleteByBrandidAndDnid(Integer brandid, Integer dnid);

    String getBrandnameByDnid(Integer dnid);

    List<Dictionary> getDictionaryByDnid(Integer dnid);

    List<Dictionarybrand> getByBrandid(Integer brandid);

    List<Brand> getBrandByBrandid(Integer brandid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Dictionarybrand> searchPage(Map<String, Object> conditions);
}
