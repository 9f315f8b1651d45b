/*
 * Data-access interface for Billshift records. It covers single-shift and open-shift lookups, a
 * map-driven close, paged search, and summary queries that return either report beans or raw
 * column maps. For the cloud, getDataForCloud reads a list of rows and changeShiftStatus updates
 * one Billshift at a time.
 */
package com.norsavan.dao;

import com.norsavan.bean.BusinessSummaryBean;
import com.norsavan.bean.ManagerInspectBean;
import com.norsavan.bean.ShiftPaymentInfoBean;
import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.model.Billshift;
import java.util.List;
import java.util.Map;

public interface BillshiftDao extends BaseDao<Billshift> {

    Integer getByuseUpid(Integer epid, String shiftDate, Integer active);

    Billshift isNotCloseShift(Integer epid);

    Integer notCloseForDayOver();

    Integer isnotcloseShiftnum(String date);

    List<Billshift> isnotcloseShiftinfos(String date);

    Integer getShifttype();

    Integer closeShift(Map<String, Object> shiftMap);

    /**
     * Takes the same conditions-map type as searchPage and returns a row count to go with one page
     * of results.
     */
    Integer searchPageCount(Map<String, Object> conditions);

    List<Billshift> searchPage(Map<String, Object> conditions);

    String getMaxShiftId();

    List<ManagerInspectBean> getManagerInspect(Map<String, Object> reqMap);

    Double getGatheringByUseepid(Map<String, Object> reqMap);

    BusinessSummaryBean getBillByPaydate(Map<String, Object> reqMap);

    Map<String, Object> getSaleOrRealPrice(Map<String, Object> jMap);

    BusinessSummaryBean getWmBusinessInfo(Map<String, Object> reqMap);

    List<Map<String, Object>> getBillshiftamount(Map<String, Object> reqMap);

    ShiftPaymentInfoBean getShiftPaymentInfo(Map<String, Object> reqMap);

    List<Map<String, Object>> getAllCloseShiftUserid(Map<String, Object> reqMap);

    List<ShiftPriceBean> getShiftPriceFromV(Map<String, Object> reqM);

    List<Billshift> getDataForCloud();

    void changeShiftStatus(Billshift billshift);
}
