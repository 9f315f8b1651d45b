/*
 * Data-access interface for Membergrade records. It also reaches membership level changes,
 * business-day summaries, coupon and preview rows per bill, and member report beans. Grade reads
 * and paged search sit beside enable and disable by mbgid. Level changes are added from a bean and
 * cancelled by businessno. Two update calls each take a billid together with a coupon list or a
 * deal-preview list.
 */
package com.norsavan.dao;

import com.norsavan.bean.CpqBean;
import com.norsavan.bean.MemberShipLevelChgBean;
import com.norsavan.bean.MembergradeBeanForApi;
import com.norsavan.bean.ReportMemberCityPaymentBean;
import com.norsavan.bean.ReportMemberShipLevelChgBean;
import com.norsavan.model.Membergrade;
import com.norsavan.model.Memberpreview;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface MembergradeDao extends BaseDao<Membergrade> {

    List<Map<String, Object>> getAmount(Map<String, Object> map);

    List<Map<String, Object>> getBusinessdayInfoGPpmtype(Map<String, Object> reqMap);

    Map<String, Object> getBusinessdayInfo(Map<String, Object> searchMap);

    List<Map<String, Object>> getMemberShipLevelChgByPmid(Map<String, Object> jMap);

    Map<String, Object> getMemberShipLevelChg(Map<String, Object> jMap);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Membergrade> searchPage(Map<String, Object> conditions);

    Integer setEnable(Integer mbgid);

    Integer setDisable(Integer mbgid);

    List<MembergradeBeanForApi> getMemberGrade();

    List<Membergrade> getByBrandid(Integer brandid);

    /**
     * Returns a primitive int, unlike the boxed Integer that cancelMemberShipLevelChg returns.
     */
    int addMemberShipLevelChg(MemberShipLevelChgBean memberShipLevelChg);

    Integer cancelMemberShipLevelChg(String businessno);

    List<ReportMemberShipLevelChgBean> reportMemberShipLevelChg(Map<String, Object> reqMap);

    List<ReportMemberCityPaymentBean> reportMemberCityPayment(Map<String, Object> reqMap);

    List<CpqBean> getCouponsused(Serializable billid);

    List<Memberpreview> getDealPreviewParameter(Serializable billid);

    void updateBillid2Couponsused(Serializable billid, @Param("couponList") List<CpqBean> couponList);

    void updateBillid2DealPreview(Serializable billid, @Param("dealPreviewList") List<Memberpreview> dealPreviewList);
}
