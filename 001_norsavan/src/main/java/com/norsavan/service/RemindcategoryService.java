/*
 * Declares lookup by id, listing by rcid or in full, full and selective insert and update, and
 * paged search over Remindcategory records; each write returns an int.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Remindcategory;
import java.util.List;
import java.util.Map;

public interface RemindcategoryService {

    Remindcategory get(int remindcid);

    List<Remindcategory> getByRcid(int rcid);

    List<Remindcategory> getAll();

    int insert(Remindcategory remindcategory);

    int insertSelective(Remindcategory remindcategory);

    int update(Remindcategory remindcategory);

    int updateSelective(Remindcategory remindcategory);

    List<Remindcategory> searchPage(Map<String, Object> conditions, DataPager pager);
}
