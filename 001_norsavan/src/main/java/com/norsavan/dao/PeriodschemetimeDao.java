/*
 * Adds Periodschemetime reads, one argument-free single row and a list by ognid. It has enable,
 * disable and logical delete by pstid, paging with its count, and a map-driven existence check.
 */
package com.norsavan.dao;

import com.norsavan.model.Periodschemetime;
import java.util.List;
import java.util.Map;

public interface PeriodschemetimeDao extends BaseDao<Periodschemetime> {

    Periodschemetime getOne();

    List<Periodschemetime> getByOgnid(Integer ognid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Periodschemetime> searchPage(Map<String, Object> conditions);

    Integer setEnable(Integer pstid);

    Integer setDisable(Integer pstid);

    Integer logicDel(Integer pstid);

    List<Periodschemetime> isExist(Map<String, Object> conditions);
}
