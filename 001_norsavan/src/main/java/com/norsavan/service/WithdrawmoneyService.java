/*
 * Declares lookup by id, listing, full and selective insert and update returning ints, and paged
 * search with a condition map and a DataPager over Withdrawmoney records.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Withdrawmoney;
import java.util.List;
import java.util.Map;

public interface WithdrawmoneyService {

    Withdrawmoney get(int withdrawmoneyid);

    List<Withdrawmoney> getAll();

    int insert(Withdrawmoney withdrawmoney);

    int insertSelective(Withdrawmoney withdrawmoney);

    int update(Withdrawmoney withdrawmoney);

    int updateSelective(Withdrawmoney withdrawmoney);

    List<Withdrawmoney> searchPage(Map<String, Object> conditions, DataPager pager);
}
