package com.norsavan.dao;

import com.norsavan.bean.BackInfoReportBean;
import com.norsavan.bean.SaleReportBean;
import com.norsavan.bean.UpdateWeightReq;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedlist;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface BilldetailedlistDao extends BaseDao<Billdetailedlist> {

    void cancleBuyAgainB(Map<String, Object> cancleBuyAgainReq);

    List<Billdetailedlist> getByBillid(Integer billid);

    List<Billdetailedlist> getPackageDishes(String billdetailedid);

    List<Billdetailedlist> getBySpellfooddetailedid(Integer billdetailedId);


    void openDishesByCategory(List<Billdetailedlist> billdetailedlists);

    List<Billdetailedlist> getPackDishesByOpen(String billid);

    void updateCountAndFreeFlag(Billdetailedlist b1);

    void setPackagesFreeflag(String billdetailedid, Integer freeFlag);

    void updateDandiscount(List<Integer> integers);

    void updateWeight(UpdateWeightReq updateWeightReq);

    String getOrderDishesByBillidForCheckOut(String billid, String tableno);

    String getOrderPackDishesByBillidForCheckOut(String billid, String tableno);

    void chinese_updateBuyAgainFlag(String billdetailedid);

    void insertByBilldetailed(List<Billdetailed> billdetaileds);

    void updateItemBatch(Set<String> ids, String batchId);

    List<SaleReportBean> getForSaleReport(Map<String, Object> getDishMap);

    List<BackInfoReportBean> getFreeoOrBackInfoReport(Map<String, Object> getDishMap);

    Integer getRpjiajiaamount(String billdetailedid);

    List<Billdetailedlist> getDishesByBillidForCheckOut(Integer billid, String time, String orderBatch, Integer arg3);

    List<Billdetailedlist> getPackDishesByBillidForCheckOut(Integer billid, String time, String orderBatch, Integer arg3);

    List<Billdetailedlist> getDishesByBillidForCheckOutFromBill(int billid, Integer arg1);

    List<Billdetailedlist> getPackDishesByBillidForCheckOutFromBill(int billid, Integer arg1);

    List<Billdetailedlist> getListByBilldetailedid(List<String> billDetailedList);

    void transferDishes(Map<String, Object> conditions);

    Integer getMaxItemOrder(String billid);

    void replaceBatchInsert(List<Billdetailedlist> replaceBilldetailedlistList);

    Integer getNotWeightDishes(String billid);

    void insertForCopy(List<Billdetailedlist> Billdetailedlist);

    void moveToInvalidData(String billid);

    void mergeTableForUpdate(Map<String, Object> mergeDishes);

    void deleteByBilldetailedid(String billdetailedid);

    void deleteByBillid(String billid);

    void updateByFreeFlag(Integer billid);

    void updateCountAndByFreeFlag(Billdetailedlist billdetailedlist);

    List<Billdetailedlist> getBilldetailedlistForUpload(List<String> billStrs);

    List<Billdetailedlist> getInvoiceDataForCloud(List<String> invoiceBillStrs);

    Double getbackRpjiajiaamount(String billdetailedid);
}
