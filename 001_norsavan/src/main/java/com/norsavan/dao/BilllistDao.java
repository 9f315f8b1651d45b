/*
 * Reads and writes Billlist rows by bill number, table id, order id and date, and manages
 * join-table group numbers across rows. It also returns max ids and bill numbers, unpaid amounts
 * and counts, and raw shop-info maps. Most scalars are boxed and come back null when nothing
 * matches; the two primitive int counts do not.
 */
package com.norsavan.dao;

import com.norsavan.bean.UncheckBillSummary;
import com.norsavan.model.Bill;
import com.norsavan.model.Billlist;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BilllistDao extends BaseDao<Billlist> {

    Billlist getByBillno(String billno);

    Billlist getByTableId(Integer tableid);

    Billlist getByOutOrderid(String out_order_id);

    Billlist getByOmpBillNum(String billno);

    /**
     * The return is a primitive int, so if the statement yields no value MyBatis raises an error
     * instead of returning null; getShareTablesFromBilllist has the same return type.
     */
    int getUnPayBillCountByTableid(Integer tableid);

    int getShareTablesFromBilllist(Integer tableid);

    Integer isHasnotPayBill();

    Integer getUnPayBillCount(Serializable billid);

    List<Integer> getJoinTablegroupno();

    void insertByBill(Bill bill);

    /**
     * An Integer from a mapped update is the affected-row count, so 0 means no row matched.
     */
    Integer updateOutOrderId(Serializable billid, String outorderid);

    List<Billlist> getForReport(Map<String, Object> getBillMap);

    List<Billlist> getByShiftPaydate(Map<String, Object> getBillMap);

    /**
     * Returns a map keyed by column label with String values.
     */
    Map<String, String> getShopbaseinfo();

    Map<String, String> getExplainrule();

    String getMaxFastfootno(String date);

    /**
     * explains and nowexplain are both unannotated String arguments, so swapping them compiles but
     * stores the wrong values; updateExplainrule has the same pair.
     */
    void insertExplainrule(String explains, String nowexplain);

    void updateExplainrule(String explains, String nowexplain);

    List<Map<String, Object>> queryMemberOrderNum();

    List<Billlist> queryMemberOrder(Integer membertypeid);

    Double getUnpaidAmountByShift(Map<String, Object> jMap);

    Integer getUnpaidCountByShift(Map<String, Object> jMap);

    void updateRecoveuserid(Serializable billid);

    /**
     * Boxed max ids are null when nothing is stored, so check before adding one; the detail, hurry
     * and recove max ids behave the same way.
     */
    Integer getMaxBillid();

    /**
     * date and type are both unannotated String arguments bound by position, so their order
     * matters.
     */
    String selectMaxBillno(String date, String type);

    Integer getMaxBilldetailedid();

    Integer getMaxBilldetailedHurryid();

    Integer getMaxBillrecoveid();

    Integer getJoinNewgroupno();

    void cleanJoinTableBytableid(Integer tableid);

    void updateJoinTableBytableid(Integer tableid, Integer group);

    List<Billlist> getJoinTableBill(Integer groupno);

    /**
     * The rows are bound under the key billlists.
     */
    void cleanBillidForJoinTable(@Param("billlists") List<Billlist> billlists);

    void updateJoinTableStatus(Map<String, Object> map);

    List<Integer> getJoinTableBygroup(Integer group);

    void moveToInvalidData(Billlist bill);

    void deleteByBillId(Serializable billid);

    Billlist getListByBillnoFromBill(String billno);

    Billlist getByTableIdAndEpid(Map<String, Object> getbillMap);

    List<Billlist> getBilllist();

    List<Billlist> getInvoiceNoUploadDataForCloud();

    /**
     * The ids are bound under the key invoiceBillids.
     */
    void changeBillStatus(@Param("invoiceBillids") List<String> invoiceBillids);

    UncheckBillSummary queryUncheckBillSummary();

    List<UncheckBillSummary> queryUncheckBillSummaryByDate();

    /**
     * Takes billdetailedid first and billid second, unlike most methods here; both are
     * Serializable, so a swapped call still compiles.
     */
    Double getHaveNumBybilldetailedid(Serializable billdetailedid, Serializable billid);

    List<Billlist> getInvoiceBill(Serializable fatherbillid);

    /**
     * The ids are bound under the key tableids.
     */
    List<Billlist> getBilllstBytableids(@Param("tableids") List<Integer> tableids);

    Billlist getUnpaidInfo(String paydate);

    /**
     * Boxed Double that is null when nothing matches; getUnpaidAmountByDetailedlist behaves the
     * same way.
     */
    Double getRealAmount(String paydate);

    Double getUnpaidAmountByDetailedlist(String paydate);

    void cancelMeituanAllinPay(Serializable billid);

    Billlist getBillListByBillNo(String billNo);

    List<Billlist> queryMeituanPayBills();
}
