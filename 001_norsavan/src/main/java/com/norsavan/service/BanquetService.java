/*
 * Declares lookup, insert, update and paged search for Banquet records, by int banquetid for one
 * record or int blid for a list; no delete is declared.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Banquet;
import java.util.List;
import java.util.Map;

public interface BanquetService {

    Banquet get(int banquetid);

    List<Banquet> getByBlid(int blid);

    List<Banquet> getAll();

    int insert(Banquet banquet);

    int insertSelective(Banquet banquet);

    int update(Banquet banquet);

    int updateSelective(Banquet banquet);

    List<Banquet> searchPage(Map<String, Object> conditions, DataPager pager);
}
