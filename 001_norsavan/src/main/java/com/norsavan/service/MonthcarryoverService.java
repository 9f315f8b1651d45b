/*
 * Declares Monthcarryover access by mcid or brandid and full listing. It also declares whole and
 * selective insert and update that return ints, and paged search driven by a conditions map and a
 * DataPager.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Monthcarryover;
import java.util.List;
import java.util.Map;

public interface MonthcarryoverService {

    Monthcarryover get(int mcid);

    List<Monthcarryover> getByBrandid(int brandid);

    List<Monthcarryover> getAll();

    int insert(Monthcarryover monthcarryover);

    int insertSelective(Monthcarryover monthcarryover);

    int update(Monthcarryover monthcarryover);

    int updateSelective(Monthcarryover monthcarryover);

    List<Monthcarryover> searchPage(Map<String, Object> conditions, DataPager pager);
}
