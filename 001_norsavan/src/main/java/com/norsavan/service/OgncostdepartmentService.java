/*
 * Declares reads, inserts, updates and paged searches for Ogncostdepartment records, with lookups
 * by its own id and by ognid, cdid or brandid.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Ogncostdepartment;
import java.util.List;
import java.util.Map;

public interface OgncostdepartmentService {

    Ogncostdepartment get(int ogncdtid);

    List<Ogncostdepartment> getByOgnid(int ognid);

    List<Ogncostdepartment> getByCdid(int cdid);

    List<Ogncostdepartment> getByBrandid(int brandid);

    List<Ogncostdepartment> getAll();

    int insert(Ogncostdepartment ogncostdepartment);

    int insertSelective(Ogncostdepartment ogncostdepartment);

    int update(Ogncostdepartment ogncostdepartment);

    int updateSelective(Ogncostdepartment ogncostdepartment);

    /**
     * Paged search takes a free-form condition map plus a DataPager, so the implementation decides
     * which map keys it reads.
     */
    List<Ogncostdepartment> searchPage(Map<String, Object> conditions, DataPager pager);
}
