package com.norsavan.dao;

import com.norsavan.bean.BackInfoReportBean;
import com.norsavan.bean.SaleReportBean;
import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedlist;
import java.util.List;
import java.util.Map;

public interface BilldetailedDao extends BaseDao<Billdetailed> {

    List<Billdetailed> getByBillid(int billid);

    List<Billdetailed> getInvalidBilldetailedlistDataForCloud(List<String> billStrs);

    List<Billdetailed> getDataForCloud(List<String> billStrs);

    void deleteByBillid(String billid);

    List<Billdetailed> getByBillAndOgnid(String billid, Integer ognid);

    void deleteByDetailedids(List<String> tofbdids);

    Integer getMaxItemOrder(String billid);

    void insertByBilldetailedlist(List<Billdetailedlist> billdetailedlists);

    List<Billdetailed> getByDishesId(Map<String, Object> getBillMap);

    List<SaleReportBean> getForSaleReport(Map<String, Object> getDishMap);

    List<BackInfoReportBean> getFreeoOrBackInfoReport(Map<String, Object> getDishMap);

    Integer getRpjiajiaamount(Integer billdetailedid);

    List<ShiftPriceBean> getForShiftReport(Map<String, Object> jMap);

    List<ShiftPriceBean> getRpjiajiaamountForShiftReport(Map<String, Object> jMap);

    List<Bill> getBillByBillid(Integer billid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billdetailed> searchPage(Map<String, Object> conditions);

    Integer iszzdd(String billid);

    List<Billdetailed> getBilldetailedByBillids(String billid);

    List<String> getBilldetailedidForCloud(List<String> billStrs);

    Billdetailed getMealmarkByBill(String billid);

    Double getbackRpjiajiaamount(Integer billdetailedid);
}
