package com.norsavan.dao;

import com.norsavan.model.Organizations;
import java.util.List;
import java.util.Map;

public interface OrganizationsDao extends BaseDao<Organizations> {

    Organizations getStoreOrg();

    List<Organizations> getByDnregionidAndStatus(Integer dnid, Integer arg1);

    void updateStatus(Integer ognid, Integer status);

    void updateStatusByDnid(Integer dnid, Integer status);

    List<Object> getByDnregionid(Integer dnid);

    void setUpload();

    List<Organizations> getOrgListForOperation();

    Organizations getMerchantUuid();

    Map<String, String> getOmpMerchantId();

    List<Organizations> getByRcidbrandid(String brandid);

    void updateTimestamp(Integer ognid, Long arg1);

    List<Organizations> searchOgnByUsergroup(Map<String, Object> map);

    void setEnable(Integer ognid);

    void setDisablegetByotid(Integer rtid);

    List<Organizations> getByotid(Integer rtid);

    Organizations getByOgnid(Integer ognid);

    void deleteThirdMorgInfo();

    void insertThirdMorgInfo(Map<String, Object> reqMap);
}
