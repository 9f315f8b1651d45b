package com.norsavan.dao;

import com.norsavan.bean.DaycarryoverBean;
import com.norsavan.model.Daycarryover;
import com.norsavan.model.Dayoverdate;
import java.util.List;
import java.util.Map;

public interface DaycarryoverDao extends BaseDao<Daycarryover> {

    String getSettlementTime();

    Dayoverdate getMaxDayOverDate();

    List<Daycarryover> getByOrg();

    Dayoverdate getEndBusiness();

    String getMaxDayOverDateid();

    void startBusiness(Dayoverdate startBusiness);

    Dayoverdate getDayOverDateById(Integer arg0);

    void endBusiness(Map<String, Object> reqMap);

    Dayoverdate getByPaydate(String businessDate);

    Integer insert(DaycarryoverBean daycarryover);

    Integer update(DaycarryoverBean daycarryover);

    Integer setEnable(Integer pstid);

    Integer setDisable(Integer pstid);

    void logicDel(Integer pstid);

    List<Dayoverdate> getDataForCloud();

    void changeShiftStatus(List<Object> arg0);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Daycarryover> searchPage(Map<String, Object> conditions);

    String getMaxpstno();
}
