package com.norsavan.dao;

import com.norsavan.bean.UncheckBillSummary;
import com.norsavan.model.Bill;
import com.norsavan.model.Billlist;
import java.util.List;
import java.util.Map;

public interface BilllistDao extends BaseDao<Billlist> {

    Billlist getByBillno(String billno);

    Billlist getByTableId(Integer tableid);

    Billlist getByOutOrderid(String out_order_id);

    Billlist getByOmpBillNum(String billno);

    int getUnPayBillCountByTableid(Integer tableid);

    int getShareTablesFromBilllist(Integer tableid);

    Integer isHasnotPayBill();

    Integer getUnPayBillCount(Integer billid);

    List<Integer> getJoinTablegroupno();

    void insertByBill(Bill bill);

    Integer updateOutOrderId(String billid, String arg1);

    List<Billlist> getForReport(Map<String, Object> getBillMap);

    List<Billlist> getByShiftPaydate(Map<String, Object> getBillMap);

    Map<String, String> getShopbaseinfo();

    Map<String, String> getExplainrule();

    String getMaxFastfootno(String arg0);

    void insertExplainrule(String explain, String explain1);

    void updateExplainrule(String explain, String explain1);

    List<Map<String, Object>> queryMemberOrderNum();

    List<Billlist> queryMemberOrder(Integer membertypeid);

    Double getUnpaidAmountByShift(Map<String, Object> jMap);

    Integer getUnpaidCountByShift(Map<String, Object> jMap);

    void updateRecoveuserid(String billid);

    Integer getMaxBillid();

    String selectMaxBillno(String arg0, String type);

    Integer getMaxBilldetailedid();

    Integer getMaxBilldetailedHurryid();

    Integer getMaxBillrecoveid();

    Integer getJoinNewgroupno();

    void cleanJoinTableBytableid(Integer tableid);

    void updateJoinTableBytableid(Integer tableid, Integer group);

    List<Billlist> getJoinTableBill(Integer groupno);

    void cleanBillidForJoinTable(List<Billlist> billlists);

    void updateJoinTableStatus(Map<String, Object> map);

    List<Integer> getJoinTableBygroup(Integer group);

    void moveToInvalidData(Billlist bill);

    void deleteByBillId(String billid);

    Billlist getListByBillnoFromBill(String billno);

    Billlist getByTableIdAndEpid(Map<String, Object> getbillMap);

    List<Billlist> getBilllist();

    List<Billlist> getInvoiceNoUploadDataForCloud();

    void changeBillStatus(List<String> invoiceBillids);

    UncheckBillSummary queryUncheckBillSummary();

    List<UncheckBillSummary> queryUncheckBillSummaryByDate();

    Double getHaveNumBybilldetailedid(Integer billdetailedid, Integer billid);

    List<Billlist> getInvoiceBill(String fatherbillid);

    List<Billlist> getBilllstBytableids(List<Integer> integerList);

    Billlist getUnpaidInfo(String paydate);

    Double getRealAmount(String paydate);

    Double getUnpaidAmountByDetailedlist(String paydate);

    void cancelMeituanAllinPay(String billid);

    Billlist getBillListByBillNo(String billNo);

    List<Billlist> queryMeituanPayBills();
}
