/*
 * Adds Organizationstype paging with its count, and enable, disable and logical delete by id. It
 * also has a map-driven existence check that returns rows, and two argument-free String reads.
 */
package com.norsavan.dao;

import com.norsavan.model.Organizationstype;
import java.util.List;
import java.util.Map;

public interface OrganizationstypeDao extends BaseDao<Organizationstype> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Organizationstype> searchPage(Map<String, Object> conditions);

    Integer setEnable(Integer otid);

    Integer setDisable(Integer rtid);

    Integer logicDel(Integer rtid);

    List<Organizationstype> isExist(Map<String, Object> conditions);

    String getMaxOtno();

    String getMaxno();
}
