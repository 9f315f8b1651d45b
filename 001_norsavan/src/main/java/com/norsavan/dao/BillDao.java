/*
 * Declares the reads and writes for Bill records on top of the inherited BaseDao operations.
 * Inputs arrive as ids, dates, lists named with @Param, or loose Map<String, Object> filters whose
 * keys the mapped statements read. Results come back as entities, report beans, maps or boxed
 * scalars, so a missing row or a NULL value reaches callers as null, not zero. Related methods
 * share inputs: the upload-status reads and writes, the shift and daily report totals, and the
 * BillToPro methods that read, insert and delete by a startdate string.
 */
package com.norsavan.dao;

import com.norsavan.bean.BillQueryBean;
import com.norsavan.bean.BusinessDailyBean;
import com.norsavan.bean.CounterBill;
import com.norsavan.bean.MobilePaymentBill;
import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.model.Bill;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billorder;
import com.norsavan.model.InvoiceInfo;
import com.norsavan.model.OmpOrder;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BillDao extends BaseDao<Bill> {

    void updateUploadStatus(String bizId, Integer uploadstatus);

    /**
     * The figure comes back as a String, so callers must parse it before arithmetic, and it is
     * null when nothing matches.
     */
    String getConsumeByDate(Map<String, Object> resultMap);

    String getChainRealpricetotal(Map<String, Object> resultMap);

    String getOrderCountByDate(Map<String, Object> resultMap);

    List<Bill> getNoUploadNoLimit();

    Bill getByOmpBillid(Serializable billid);

    String getBillIdForOmpBillId(Serializable billid);

    Map<String, Object> getUnCleanTable(Integer tableid);

    Integer getPayBillCount(Serializable billid);

    List<InvoiceInfo> toCloudData(@Param("billStrs") List<String> billStrs, Integer businesstype);

    List<BillDiscount> getBillDiscountByBillid(@Param("billids") List<String> billids);

    /**
     * The whole list goes to the statement in one call under the key invoiceInfos.
     */
    void batchInsertInvoice(@Param("invoiceInfos") List<InvoiceInfo> invoiceInfos);

    Integer getUnPayBillCount(Integer tableid);

    void deleteInvoice(Serializable billid, Integer businesstype);

    void deleteByBillId(Serializable billid);

    Bill getByOutOrderid(String outorderid);

    OmpOrder getOmpOrderByUuid(String omporderuuid);

    void insertOmpOrder(OmpOrder ompOrder);

    /**
     * The totals come back as one column-label-to-value map, so a renamed column alias changes the
     * key callers must read, and the map is null when no row comes back.
     */
    Map<String, Object> getTeaAmountForShiftReport(Map<String, Object> jMap);

    Map<String, Object> getServiceAmountForShiftReport(Map<String, Object> jMap);

    Map<String, Object> getDiscountForPosReport(Map<String, Object> searchMap);

    List<String> queryNotUploadBillIds();

    void updateUploadStatusBatch(Date endTime);

    List<Bill> getByShiftPaydate(Map<String, Object> getBillMap);

    List<Bill> getByPaydate(Map<String, Object> getBillMap);

    List<Bill> getByBetweenPaydate(Map<String, Object> getBillMap);

    Bill getByBillno(String billno);

    Map<String, Object> getOpenTablesAndMembers(Map<String, Object> searchMap);

    Map<String, Object> getCheckOutTablesMembers(Map<String, Object> searchMap);

    Map<String, Object> getShareTableMemberByTableid(Map<String, Object> searchMap);

    List<Map<String, Object>> getBillSaleByRcid(Map<String, Object> searchMap);

    Map<String, Object> getBillConsumeSaleByRcid(Map<String, Object> searchMap);

    List<BillQueryBean> getBillQuery(Map<String, Object> reqMap);

    void updateBillReportB(Map<String, Object> reqMap);

    List<BusinessDailyBean> getBusinessDaily(Map<String, Object> reqMap);

    /**
     * Boxed Double: a missing row or NULL result gives null, and unboxing it without a check
     * throws NullPointerException.
     */
    Double getSaleTotalAmount(Map<String, Object> reqMap);

    List<MobilePaymentBill> searchMobilePayBill();

    Map<String, Object> getNoConsumeAmountForShiftReport(Map<String, Object> jMap);

    ShiftPriceBean getDiscountForShiftReport(Map<String, Object> jMap);

    Integer getBillCount(Map<String, Object> billQueryMap);

    Integer getNoBillCount(Integer fatherid);

    void updateIsCleanTable(Integer tableid);

    Integer iszzjz(Serializable billid);

    List<Bill> getNoUploadDataForChain(String paydate);

    void updateChainuploadStatus(Integer paylines, @Param("billids") List<String> billids);

    OmpOrder getOmpOrderByBillidAndMaxPayLines(Serializable billid);

    void changeBillStatusByUpload(Serializable billid, Integer paylines);

    void updateByOmpBillid(String bizId);

    Bill getByBilltableno(Integer tableid);

    void insertByBilllistforpinzhiwxdc(Billlist billlist);

    String getMaxUploaddate();

    String getMaxPaydateByUploadtoweb();

    Integer getBillToProCount();

    List<Map<String, Object>> getStartdateAndEnddate();

    List<BillQueryBean> getBillAUploadToPro(Map<String, Object> reqMap);

    String getMaxPaydate();

    List<BillQueryBean> getBillQueryByStartDate(Map<String, Object> reqMap);

    Integer getBillToProCountByPaydate(String startdate);

    Map<String, Object> getBillToProLog(String startdate);

    List<String> getPaydateByUploadtoweb();

    void updateUploadToWeb(Map<String, Object> reqMap);

    List<String> getBillToProPaydate();

    List<BillQueryBean> getBillToProByPaydate(String startdate);

    /**
     * Sends every bean in one call under the key billQueryBeans.
     */
    void branchInsertBillToPro(@Param("billQueryBeans") List<BillQueryBean> billQueryBeans);

    void deleteBillToPro(String startdate);

    void deleteBillToProByBillid(BillQueryBean billQueryBean);

    void updateBillToProMsg(Map<String, Object> res);

    void updateBillToProLog(Map<String, Object> eMap);

    void branchInsertBillToProLog(Map<String, Object> eMap);

    String getMinPaydate();

    void insertByBilllist(Billlist billlist);

    List<BillDiscount> getBillDiscountsByBillid(Serializable billid);

    Bill getInvalidBilllistDataForCloud(Serializable billid);

    void updateInvoiceFlag(Integer invoiceflag, Serializable billid);

    List<Bill> getByBillorderid(Integer billorderid);

    List<Billorder> getBillorderByBillorderid(Integer billorderid);

    /**
     * searchPageCount and searchPage read the same conditions map; passing the same map keeps the
     * total in step with the page rows.
     */
    Integer searchPageCount(Map<String, Object> conditions);

    List<Bill> searchPage(Map<String, Object> conditions);

    Bill getPaidInfo(String paydate);

    String getMaxPaytime();

    List<Integer> getTableidByShift(Map<String, Object> getMap);

    List<CounterBill> getByShift(Map<String, Object> getMap);

    Map<String, Object> getOgnBillgather(Map<String, Object> resultMap);

    Double getDetailMap(Map<String, Object> resultMap);

    Double getPayMap(Map<String, Object> resultMap);

    Integer getCounterBillNum(Map<String, Object> resultMap);

    Double getFreeprice(Map<String, Object> resultMap);

    Double getBackprice(Map<String, Object> resultMap);

    /**
     * Both arguments are unannotated, so date and ognid are bound by position or compiled name.
     */
    Map<String, Object> getOgnBillgatherForWeb(String date, Integer ognid);

    /**
     * When this is mapped as an update or insert, the Integer is the affected-row count, so 0
     * means no row changed.
     */
    Integer updateOgnBillgather(Map<String, Object> reqMap);

    Integer addToOgnBillgather(Map<String, Object> reqMap);

    String getBuffetBillidsByBillid(Serializable billid);

    Map<String, Object> getPackingAmountForShiftReport(Map<String, Object> jMap);
}
