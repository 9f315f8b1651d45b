/*
 * Declares one operation: a paged search of Dictionarybrand rows, filtered by a conditions map.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Dictionarybrand;
import java.util.List;
import java.util.Map;

public interface DictionarybrandService {

    List<Dictionarybrand> searchPage(Map<String, Object> conditions, DataPager pager);
}
