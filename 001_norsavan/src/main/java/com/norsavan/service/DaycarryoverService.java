/*
 * Declares the operations on Daycarryover records: lookup by int id, full listing, insert and
 * update in whole and selective forms, paged search with a conditions map and a DataPager, and
 * enable, disable and delete by id. A second set does the same work through DaycarryoverBean.
 * Orgdaycarryover rows can be listed per id or in full, and getByOrg returns a map.
 */
package com.norsavan.service;

import com.norsavan.bean.DaycarryoverBean;
import com.norsavan.common.DataPager;
import com.norsavan.model.Daycarryover;
import com.norsavan.model.Orgdaycarryover;
import java.util.List;
import java.util.Map;

public interface DaycarryoverService {

    Daycarryover get(int daycarryoverid);

    List<Daycarryover> getAll();

    int insert(Daycarryover daycarryover);

    int insertSelective(Daycarryover daycarryover);

    int update(Daycarryover daycarryover);

    int updateSelective(Daycarryover daycarryover);

    List<Daycarryover> searchPage(Map<String, Object> conditions, DataPager pager);

    int setEnable(int daycarryoverid);

    int setDisable(int daycarryoverid);

    int delete(int daycarryoverid);

    int insertWithBean(DaycarryoverBean daycarryover);

    DaycarryoverBean getWithBean(int daycarryoverid);

    int updateWithBean(DaycarryoverBean daycarryover);

    List<Orgdaycarryover> getOrgByDcoid(int daycarryoverid);

    List<Orgdaycarryover> getAllOrg();

    Map<String, Object> getByOrg();

    String getMaxpstno();
}
