/*
 * Adds to BaseDao Ogncostdepartment list reads by ognid, cdid or brandid, and a paged search whose
 * count takes the same conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Ogncostdepartment;
import java.util.List;
import java.util.Map;

public interface OgncostdepartmentDao extends BaseDao<Ogncostdepartment> {

    List<Ogncostdepartment> getByOgnid(Integer ognid);

    List<Ogncostdepartment> getByCdid(Integer cdid);

    List<Ogncostdepartment> getByBrandid(Integer brandid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Ogncostdepartment> searchPage(Map<String, Object> conditions);
}
