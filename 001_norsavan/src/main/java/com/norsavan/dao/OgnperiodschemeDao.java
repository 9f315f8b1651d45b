/*
 * Declares the links between organizations and period scheme times. It reads them by either id,
 * with joined reads of the Periodschemetime and Organizations rows. Deletes go by pstid or by both
 * ids. It also has paging with its count, an argument-free count, an ognname read by pstid, and an
 * Integer check over a whole Periodschemetime.
 */
package com.norsavan.dao;

import com.norsavan.model.Ognperiodscheme;
import com.norsavan.model.Organizations;
import com.norsavan.model.Periodschemetime;
import java.util.List;
import java.util.Map;

public interface OgnperiodschemeDao extends BaseDao<Ognperiodscheme> {

    List<Ognperiodscheme> getByPstid(Integer pstid);

    List<Periodschemetime> getPeriodschemetimeByPstid(Integer pstid);

    List<Ognperiodscheme> getByOgnid(Integer ognid);

    List<Organizations> getOrganizationsByOgnid(Integer ognid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Ognperiodscheme> searchPage(Map<String, Object> conditions);

    Integer deleteByPstid(Integer pstid);

    Integer countEnableOrg();

    /**
     * Binds by position: ognid first, pstid second.
     */
    void deleteByOgnidAndPstid(Integer ognid, Integer pstid);

    String getOgnnameByPstid(Integer pstid);

    Integer editValidate(Periodschemetime periodschemetime);
}
