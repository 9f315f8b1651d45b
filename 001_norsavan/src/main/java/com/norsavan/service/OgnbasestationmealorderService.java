/*
 * Declares the operations callers use to read, add, search and remove Ognbasestationmealorder
 * records keyed by a basestationid. It holds no state and leaves every behaviour to its
 * implementation.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Ognbasestation;
import com.norsavan.model.Ognbasestationmealorder;
import java.util.List;
import java.util.Map;

public interface OgnbasestationmealorderService {

    List<Ognbasestationmealorder> getByBasestationid(int basestationid);

    /**
     * Returns Ognbasestation objects rather than meal order records, for the same basestationid
     * key.
     */
    List<Ognbasestation> getOgnbasestationByBasestationid(int basestationid);

    List<Ognbasestationmealorder> getAll();

    int insert(Ognbasestationmealorder ognbasestationmealorder);

    int insertSelective(Ognbasestationmealorder ognbasestationmealorder);

    List<Ognbasestationmealorder> searchPage(Map<String, Object> conditions, DataPager pager);

    List<Ognbasestationmealorder> searchPageByKeywords(Map<String, Object> conditions);

    int isExist(Map<String, Object> conditions);

    /**
     * Removal needs both a basestationid and a string argument, and the result comes back as an
     * int.
     */
    int delete(int basestationid, String str);
}
