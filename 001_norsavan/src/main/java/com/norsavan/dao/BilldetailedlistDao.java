/*
 * Reads, inserts, copies, moves and deletes Billdetailedlist rows for a bill, with checkout reads,
 * sale and free-or-back report reads, and batch writes over lists, sets or maps. Lists and sets
 * travel under their @Param keys; the other arguments are unannotated and bound by position or
 * compiled name, so their order matters. Boxed scalar results such as max item order and amounts
 * are null when nothing matches.
 */
package com.norsavan.dao;

import com.norsavan.bean.AlreadyDishesBean;
import com.norsavan.bean.BackInfoReportBean;
import com.norsavan.bean.SaleReportBean;
import com.norsavan.bean.UpdateWeightReq;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedlist;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.ibatis.annotations.Param;

public interface BilldetailedlistDao extends BaseDao<Billdetailedlist> {

    void cancleBuyAgainB(Map<String, Object> cancleBuyAgainReq);

    List<Billdetailedlist> getByBillid(Serializable billid);

    List<Billdetailedlist> getPackageDishes(Serializable billdetailedid);

    List<Billdetailedlist> getBySpellfooddetailedid(Serializable billdetailedid);


    /**
     * The whole list is sent in one call under the key billdetailedlists.
     */
    void openDishesByCategory(@Param("billdetailedlists") List<Billdetailedlist> billdetailedlists);

    List<Billdetailedlist> getPackDishesByOpen(Serializable billid);

    void updateCountAndFreeFlag(Billdetailedlist billdetailedlist);

    void setPackagesFreeflag(Serializable billdetailedid, Integer freeflag);

    /**
     * The ids are Integer values here, unlike the string id lists elsewhere in this interface.
     */
    void updateDandiscount(@Param("billdetailedids") List<Integer> billdetailedids);

    void updateWeight(UpdateWeightReq updateWeightReq);

    /**
     * billid and tableno are unannotated and bound by position.
     */
    List<AlreadyDishesBean> getOrderDishesByBillidForCheckOut(Serializable billid, String tableno);

    List<AlreadyDishesBean> getOrderPackDishesByBillidForCheckOut(Serializable billid, String tableno);

    void chinese_updateBuyAgainFlag(Serializable billdetailedid);

    void insertByBilldetailed(@Param("billdetaileds") List<Billdetailed> billdetaileds);

    void updateItemBatch(@Param("ids") Set<String> ids, String batchId);

    List<SaleReportBean> getForSaleReport(Map<String, Object> getDishMap);

    List<BackInfoReportBean> getFreeoOrBackInfoReport(Map<String, Object> getDishMap);

    /**
     * Boxed Double that is null when nothing matches; getbackRpjiajiaamount has the same shape.
     */
    Double getRpjiajiaamount(Serializable billdetailedid);

    /**
     * time and orderBatch are both String and unannotated, so swapping them compiles but filters
     * on the wrong value; the pack variant takes the same four arguments.
     */
    List<Billdetailedlist> getDishesByBillidForCheckOut(Serializable billid, String time, String orderBatch, Integer type);

    List<Billdetailedlist> getPackDishesByBillidForCheckOut(Serializable billid, String time, String orderBatch, Integer type);

    /**
     * Takes only the bill id and type, with no time or batch filter.
     */
    List<Billdetailedlist> getDishesByBillidForCheckOutFromBill(Serializable billid, Integer type);

    List<Billdetailedlist> getPackDishesByBillidForCheckOutFromBill(Serializable billid, Integer type);

    /**
     * The ids are bound under the key billDetailedList.
     */
    List<Billdetailedlist> getListByBilldetailedid(@Param("billDetailedList") List<String> billDetailedList);

    void transferDishes(Map<String, Object> conditions);

    /**
     * Boxed Integer that may be null when the bill has no rows, so check it before adding to it.
     */
    Integer getMaxItemOrder(Serializable billid);

    /**
     * The whole list goes in one call under the key replaceBilldetailedlistList.
     */
    void replaceBatchInsert(@Param("replaceBilldetailedlistList") List<Billdetailedlist> replaceBilldetailedlistList);

    /**
     * Boxed Integer, so a missing value arrives as null, not 0.
     */
    Integer getNotWeightDishes(Serializable billid);

    void insertForCopy(@Param("billdetailedlists") List<Billdetailedlist> billdetailedlists);

    void moveToInvalidData(Serializable billid);

    /**
     * The merge inputs come only from the keys of the supplied map.
     */
    void mergeTableForUpdate(Map<String, Object> mergeDishes);

    void deleteByBilldetailedid(Serializable billdetailedid);

    void deleteByBillid(Serializable billid);

    void updateByFreeFlag(Serializable billid);

    void updateCountAndByFreeFlag(Billdetailedlist billdetailedlist);

    /**
     * The bill ids are bound under billStrs; getInvoiceDataForCloud uses the key invoiceBillStrs
     * instead.
     */
    List<Billdetailedlist> getBilldetailedlistForUpload(@Param("billStrs") List<String> billStrs);

    List<Billdetailedlist> getInvoiceDataForCloud(@Param("invoiceBillStrs") List<String> invoiceBillStrs);

    Double getbackRpjiajiaamount(Serializable billdetailedid);
}
