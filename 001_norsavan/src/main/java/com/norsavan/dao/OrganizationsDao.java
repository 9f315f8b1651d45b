/*
 * Declares Organizations queries. Single rows are read with no argument or by ognid, and lists by
 * dnid, brandid, rtid or a user-group map. Status is updated by ognid or dnid, and the timestamp
 * by ognid. It also has enable and disable calls, an argument-free upload update, and a delete and
 * insert of third-party org info.
 */
package com.norsavan.dao;

import com.norsavan.model.Organizations;
import java.util.List;
import java.util.Map;

public interface OrganizationsDao extends BaseDao<Organizations> {

    Organizations getStoreOrg();

    List<Organizations> getByDnregionidAndStatus(Integer dnid, Integer status);

    void updateStatus(Integer ognid, Integer status);

    void updateStatusByDnid(Integer dnid, Integer status);

    List<Organizations> getByDnregionid(Integer dnid);

    void setUpload();

    List<Organizations> getOrgListForOperation();

    Organizations getMerchantUuid();

    /**
     * Returns a Map of String keys to String values rather than a row object.
     */
    Map<String, String> getOmpMerchantId();

    List<Organizations> getByRcidbrandid(Integer brandid);

    /**
     * ognid binds first, then the timestamp as a Long.
     */
    void updateTimestamp(Integer ognid, Long timestamp);

    List<Organizations> searchOgnByUsergroup(Map<String, Object> map);

    void setEnable(Integer ognid);

    void setDisablegetByotid(Integer rtid);

    List<Organizations> getByotid(Integer rtid);

    Organizations getByOgnid(Integer ognid);

    void deleteThirdMorgInfo();

    void insertThirdMorgInfo(Map<String, Object> reqMap);
}
