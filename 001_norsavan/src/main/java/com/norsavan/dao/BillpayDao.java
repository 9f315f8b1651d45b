/*
 * Reads, inserts, replaces and deletes Billpay rows by bill id, serial number, id lists and report
 * filters. It also links payment-list entries to a bill and saves or deletes pre-pay info from
 * maps. Lists are bound by @Param keys; the unannotated arguments are bound by position or
 * compiled name.
 */
package com.norsavan.dao;

import com.norsavan.bean.MemberInfo;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.model.Bill;
import com.norsavan.model.Billpay;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BillpayDao extends BaseDao<Billpay> {

    List<Billpay> getByBillid(Serializable billid);

    List<Billpay> getDataForCloud(@Param("billStrs") List<String> billStrs);

    void deleteByBillid(Serializable billid);

    List<MemberInfo> getSerialno(Serializable billid);

    /**
     * The whole list goes in one call under the key newbillpayList.
     */
    void batchReplaceBillPayList(@Param("newbillpayList") List<Billpay> newbillpayList);

    List<Billpay> getAmount(Map<String, Object> map);

    List<Map<String, Object>> selectCouponForPosReport(Map<String, Object> searchMap);

    /**
     * Takes Bill entities under the key bills and returns only Integer ids.
     */
    List<Integer> getPmids(@Param("bills") List<Bill> bills);

    List<Bill> getBillByBillid(Serializable billid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billpay> searchPage(Map<String, Object> conditions);

    Billpay getBySerialno(String serialno);

    List<ShiftPriceBean> getForShiftReport(Map<String, Object> jMap);

    /**
     * Boxed max id that is null when no row exists.
     */
    Integer getMaxBillpayid();

    List<PaymentListReq> getPaymentlistByBillid(Serializable billid);

    /**
     * The rows are bound under the key billpays.
     */
    void insertBillPayList(@Param("billpays") List<Billpay> billpays);

    void updateBillid2Paymentlist(Serializable billid, @Param("paymentListReqs") List<PaymentListReq> paymentListReqs);

    /**
     * Boxed Double that is null when nothing matches.
     */
    Double getRealAmount(String paydate);

    void deleteAllPaymentRecord(Serializable billid);

    /**
     * The values to save come only from the keys of saveMap.
     */
    void savePrePayInfo(Map<String, Object> saveMap);

    void delPrePayInfo(Map<String, Object> delMap);

    void delTikTokPrePayInfo(Map<String, Object> delMap);
}
