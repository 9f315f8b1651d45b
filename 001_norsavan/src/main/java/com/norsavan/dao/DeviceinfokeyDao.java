/*
 * Deviceinfokey data access, adding a lookup by infokey, paged search, and a delete keyed by a
 * date string.
 */
package com.norsavan.dao;

import com.norsavan.model.Deviceinfokey;
import java.util.List;
import java.util.Map;

public interface DeviceinfokeyDao extends BaseDao<Deviceinfokey> {

    Deviceinfokey getByInfoKey(String infokey);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Deviceinfokey> searchPage(Map<String, Object> conditions);

    void deleteByUser(String date);
}
