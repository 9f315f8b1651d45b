/*
 * Declares access to Deviceinfokey records, which are looked up by a Date rather than a numeric
 * id, along with listing, insert, update and paged search.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Deviceinfokey;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface DeviceinfokeyService {

    Deviceinfokey get(Date biktime);

    List<Deviceinfokey> getAll();

    int insert(Deviceinfokey deviceinfokey);

    int insertSelective(Deviceinfokey deviceinfokey);

    int update(Deviceinfokey deviceinfokey);

    int updateSelective(Deviceinfokey deviceinfokey);

    List<Deviceinfokey> searchPage(Map<String, Object> conditions, DataPager pager);

    /**
     * setInfoKey returns a result map rather than an int.
     */
    Map<String, Object> setInfoKey(Deviceinfokey deviceinfokey);
}
