/*
 * Declares Ognbasestation access keyed by basestationid, lookups by ognid including the
 * Organizations rows, and full listing. It also covers whole and selective writes, two paged
 * searches, and enable, disable and delete.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Ognbasestation;
import com.norsavan.model.Organizations;
import java.util.List;
import java.util.Map;

public interface OgnbasestationService {

    Ognbasestation get(int basestationid);

    List<Ognbasestation> getByOgnid(int ognid);

    List<Organizations> getOrganizationsByOgnid(int ognid);

    List<Ognbasestation> getAll();

    int insert(Ognbasestation ognbasestation);

    int insertSelective(Ognbasestation ognbasestation);

    int update(Ognbasestation ognbasestation);

    int updateSelective(Ognbasestation ognbasestation);

    List<Ognbasestation> searchPage(Map<String, Object> conditions, DataPager pager);

    List<Ognbasestation> searchPageByKeywords(Map<String, Object> conditions, DataPager pager);

    int setEnable(int basestationid);

    int setDisable(int basestationid);

    int delete(int basestationid);

    /**
     * getListByIp takes several computer ips in one call and returns a map.
     */
    Map<String, Object> getListByIp(List<String> computerips);

    /**
     * isExist returns an int for a conditions map, not a boolean.
     */
    int isExist(Map<String, Object> conditions);

    /**
     * getMaxNo returns its number as a String, scoped to one ognid.
     */
    String getMaxNo(int ognid);
}
