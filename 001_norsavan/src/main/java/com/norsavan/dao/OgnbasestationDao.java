/*
 * Declares Ognbasestation queries. Status is updated per ognid; enable, disable and logical delete
 * each act on one station id. Reads go by ognid or by a list of computer IPs. There are two paged
 * searches, each with its own count taking the same map, plus a map-driven existence check and a
 * String read per ognid.
 */
package com.norsavan.dao;

import com.norsavan.model.Ognbasestation;
import com.norsavan.model.Organizations;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface OgnbasestationDao extends BaseDao<Ognbasestation> {

    /**
     * ognid binds first and status second, by position.
     */
    Integer updateStatus(Integer ognid, Integer status);

    List<Ognbasestation> getByOgnid(Integer ognid);

    List<Organizations> getOrganizationsByOgnid(Integer ognid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Ognbasestation> searchPage(Map<String, Object> conditions);

    Integer searchPageByKeywordsCount(Map<String, Object> conditions);

    List<Ognbasestation> searchPageByKeywords(Map<String, Object> conditions);

    Integer setEnable(Integer basestationid);

    Integer setDisable(Integer basestationid);

    Integer logicDel(Integer basestationid);

    List<Ognbasestation> getListByIp(@Param("computerips") List<String> computerips);

    Integer isExist(Map<String, Object> conditions);

    String getMaxNo(Integer ognid);
}
