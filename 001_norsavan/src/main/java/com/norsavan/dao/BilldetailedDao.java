/*
 * Reads, inserts and deletes Billdetailed rows by bill id, by id lists and by report filters, and
 * returns report beans for sale, free-or-back and shift views. List arguments travel under fixed
 * @Param keys, report filters arrive as Map<String, Object>, and the boxed scalar results are null
 * when nothing matches.
 */
package com.norsavan.dao;

import com.norsavan.bean.BackInfoReportBean;
import com.norsavan.bean.SaleReportBean;
import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedlist;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BilldetailedDao extends BaseDao<Billdetailed> {

    List<Billdetailed> getByBillid(Serializable billid);

    List<Billdetailed> getInvalidBilldetailedlistDataForCloud(@Param("billStrs") List<String> billStrs);

    List<Billdetailed> getDataForCloud(@Param("billStrs") List<String> billStrs);

    void deleteByBillid(Serializable billid);

    List<Billdetailed> getByBillAndOgnid(Serializable billid, Integer ognid);

    /**
     * The ids are bound under the key tofbdids.
     */
    void deleteByDetailedids(@Param("tofbdids") List<String> tofbdids);

    /**
     * Boxed Integer that may be null when the bill has no rows to measure, so check it before
     * adding to it.
     */
    Integer getMaxItemOrder(Serializable billid);

    /**
     * Takes Billdetailedlist elements, not Billdetailed, under the key billdetailedlists.
     */
    void insertByBilldetailedlist(@Param("billdetailedlists") List<Billdetailedlist> billdetailedlists);

    List<Billdetailed> getByDishesId(Map<String, Object> getBillMap);

    List<SaleReportBean> getForSaleReport(Map<String, Object> getDishMap);

    List<BackInfoReportBean> getFreeoOrBackInfoReport(Map<String, Object> getDishMap);

    /**
     * Boxed Double that is null when nothing matches; getbackRpjiajiaamount has the same shape.
     */
    Double getRpjiajiaamount(Serializable billdetailedid);

    List<ShiftPriceBean> getForShiftReport(Map<String, Object> jMap);

    List<ShiftPriceBean> getRpjiajiaamountForShiftReport(Map<String, Object> jMap);

    List<Bill> getBillByBillid(Serializable billid);

    /**
     * The count and the page read the same conditions map, so pass one map to both.
     */
    Integer searchPageCount(Map<String, Object> conditions);

    List<Billdetailed> searchPage(Map<String, Object> conditions);

    Integer iszzdd(Serializable billid);

    List<Billdetailed> getBilldetailedByBillids(Serializable billid);

    /**
     * Returns only the detail ids for the bills listed under billStrs.
     */
    List<String> getBilldetailedidForCloud(@Param("billStrs") List<String> billStrs);

    Billdetailed getMealmarkByBill(Serializable billid);

    Double getbackRpjiajiaamount(Serializable billdetailedid);
}
