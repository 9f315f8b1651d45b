/*
 * Data-access interface over Daycarryover and Dayoverdate records. It covers the start and end of
 * business, settlement-time and max-date reads, enable, disable and logical delete by pstid, and
 * paged search. A cloud read of Dayoverdate rows is paired with a status change over a list of
 * string ids.
 */
package com.norsavan.dao;

import com.norsavan.model.Daycarryover;
import com.norsavan.model.Dayoverdate;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface DaycarryoverDao extends BaseDao<Daycarryover> {

    String getSettlementTime();

    Dayoverdate getMaxDayOverDate();

    List<Daycarryover> getByOrg();

    Dayoverdate getEndBusiness();

    String getMaxDayOverDateid();

    void startBusiness(Dayoverdate startBusiness);

    Dayoverdate getDayOverDateById(Integer id);

    void endBusiness(Map<String, Object> reqMap);

    Dayoverdate getByPaydate(String businessDate);

    Integer setEnable(Integer pstid);

    Integer setDisable(Integer pstid);

    void logicDel(Integer pstid);

    List<Dayoverdate> getDataForCloud();

    void changeShiftStatus(@Param("ids") List<String> ids);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Daycarryover> searchPage(Map<String, Object> conditions);

    String getMaxpstno();
}
