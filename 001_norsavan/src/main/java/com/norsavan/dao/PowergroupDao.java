/*
 * Adds Powergroup reads by epid or pgno, a Double per epid, and paging with its count. It also has
 * enable, disable and logical delete by pgid, a map-driven status read and an argument-free String
 * read.
 */
package com.norsavan.dao;

import com.norsavan.model.Powergroup;
import java.util.List;
import java.util.Map;

public interface PowergroupDao extends BaseDao<Powergroup> {

    Double getPgmaxchangeByEpid(Integer epid);

    Powergroup getByEpid(Integer epid);

    Powergroup getByPgno(String pgno);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Powergroup> searchPage(Map<String, Object> conditions);

    Integer setEnable(Integer pgid);

    Integer setDisable(Integer pgid);

    Integer logicDel(Integer pgid);

    List<Powergroup> getBystatus(Map<String, Object> map);

    String getMaxpgno();
}
