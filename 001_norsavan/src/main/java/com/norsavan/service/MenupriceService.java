/*
 * Declares Menuprice access by mpid, menuid or dishesid, full listing, whole and selective insert
 * and update that return ints, and paged search with a conditions map and a DataPager.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Menuprice;
import java.util.List;
import java.util.Map;

public interface MenupriceService {

    Menuprice get(int mpid);

    List<Menuprice> getByMenuid(int menuid);

    List<Menuprice> getByDishesid(int dishesid);

    List<Menuprice> getAll();

    int insert(Menuprice menuprice);

    int insertSelective(Menuprice menuprice);

    int update(Menuprice menuprice);

    int updateSelective(Menuprice menuprice);

    List<Menuprice> searchPage(Map<String, Object> conditions, DataPager pager);
}
