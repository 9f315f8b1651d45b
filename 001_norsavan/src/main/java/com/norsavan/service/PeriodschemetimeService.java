/*
 * Declares CRUD, paging, enable and disable, existence and edit checks for Periodschemetime
 * records, plus mapping a pstid to its ognids and finding a current ptid.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Periodschemetime;
import java.util.List;
import java.util.Map;

public interface PeriodschemetimeService {

    Periodschemetime get(int pstid);

    List<Periodschemetime> getAll();

    int insert(Periodschemetime periodschemetime);

    int insertSelective(Periodschemetime periodschemetime);

    int update(Periodschemetime periodschemetime);

    int updateSelective(Periodschemetime periodschemetime);

    List<Periodschemetime> searchPage(Map<String, Object> conditions, DataPager pager);

    int setEnable(int pstid);

    int setDisable(int pstid);

    int delete(int pstid);

    List<Periodschemetime> isExist(Map<String, Object> conditions);

    /**
     * editValidate reports its check as an int rather than a boolean.
     */
    int editValidate(Periodschemetime periodschemetime);

    List<Integer> getOgnidsByPstid(int pstid);

    List<Periodschemetime> getByOgnid(int ognid);

    /**
     * getPtidNow takes only a boolean and no time argument.
     */
    int getPtidNow(boolean isBussiness);
}
