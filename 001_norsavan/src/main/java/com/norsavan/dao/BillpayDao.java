package com.norsavan.dao;

import com.norsavan.bean.MemberInfo;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.model.Bill;
import com.norsavan.model.Billpay;
import java.util.List;
import java.util.Map;

public interface BillpayDao extends BaseDao<Billpay> {

    List<Billpay> getByBillid(int billid);

    List<Billpay> getDataForCloud(List<String> billStrs);

    void deleteByBillid(String billid);

    List<MemberInfo> getSerialno(String billid);

    void batchReplaceBillPayList(List<Billpay> newbillpayList);

    List<Billpay> getAmount(Map<String, Object> map);

    List<Map<String, Object>> selectCouponForPosReport(Map<String, Object> searchMap);

    List<Integer> getPmids(List<Bill> bills);

    List<Bill> getBillByBillid(Integer billid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billpay> searchPage(Map<String, Object> conditions);

    Billpay getBySerialno(String serialno);

    List<ShiftPriceBean> getForShiftReport(Map<String, Object> jMap);

    Integer getMaxBillpayid();

    List<PaymentListReq> getPaymentlistByBillid(String billid);

    void insertBillPayList(List<Billpay> billpays);

    void updateBillid2Paymentlist(String billid, List<PaymentListReq> paymentListReqs);

    Double getRealAmount(String paydate);

    void deleteAllPaymentRecord(String billid);
}
