/*
 * Declares CRUD, paging, enable and disable switches, existence checks and max-number lookups for
 * Organizationstype records keyed by an int id.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Organizationstype;
import java.util.List;
import java.util.Map;

public interface OrganizationstypeService {

    Organizationstype get(int rtid);

    List<Organizationstype> getAll();

    int insert(Organizationstype Organizationstype);

    int insertSelective(Organizationstype Organizationstype);

    int update(Organizationstype Organizationstype);

    int updateSelective(Organizationstype Organizationstype);

    List<Organizationstype> searchPage(Map<String, Object> conditions, DataPager pager);

    int setEnable(int otid);

    int setDisable(int rtid);

    int useOrganizationstype(int rtid);

    int delete(int rtid);

    /**
     * isExist returns a list of Organizationstype rather than a boolean or a count.
     */
    List<Organizationstype> isExist(Map<String, Object> conditions);

    /**
     * getMaxOtno and getMaxno both return a String rather than a number.
     */
    String getMaxOtno();

    String getMaxno();
}
