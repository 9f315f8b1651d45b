/*
 * Declares Ognbasestationmealorder reads by station id, among them a KDS read and a joined read of
 * the Ognbasestation rows. It also has a paged search with its count, a keyword search and a
 * map-driven existence check. A status update per station completes it.
 */
package com.norsavan.dao;

import com.norsavan.model.Ognbasestation;
import com.norsavan.model.Ognbasestationmealorder;
import java.util.List;
import java.util.Map;

public interface OgnbasestationmealorderDao extends BaseDao<Ognbasestationmealorder> {

    List<Ognbasestationmealorder> getByBasestationid(Integer basestationid);

    List<Ognbasestationmealorder> getKdsByBasestationid(Integer basestationid);

    List<Ognbasestation> getOgnbasestationByBasestationid(Integer basestationid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Ognbasestationmealorder> searchPage(Map<String, Object> conditions);

    List<Ognbasestationmealorder> searchPageByKeywords(Map<String, Object> conditions);

    Integer isExist(Map<String, Object> conditions);

    /**
     * Both arguments bind by position: the station id first, then the status.
     */
    Integer updateStatus(Integer basestationid, Integer status);

    List<Ognbasestationmealorder> get(Integer basestationid);
}
