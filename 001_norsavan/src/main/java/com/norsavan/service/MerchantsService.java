/*
 * Declares Merchants listing, inserts, paged search and update. It also declares getMonthvalue,
 * which returns a bare int.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Merchants;
import java.util.List;
import java.util.Map;

public interface MerchantsService {

    List<Merchants> getAll();

    int insert(Merchants merchants);

    int insertSelective(Merchants merchants);

    List<Merchants> searchPage(Map<String, Object> conditions, DataPager pager);

    int update(Merchants entity);

    int getMonthvalue();
}
