/*
 * Declares the main printing contract: pre-print and checkout text for a bill, cash box opening,
 * detail line retrieval in two variants, dish and shift reports, table change and merge notices,
 * membership level change prints, city payment slips, withdraw money prints and translation
 * helpers. Most print builders return a String and report calls return a string-keyed map. Many
 * declare Exception or JsonProcessingException, so callers must handle those checked failures.
 */
package com.norsavan.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.norsavan.bean.BackInfoReportBean;
import com.norsavan.bean.BackInfoReportReq;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.CityPaymentForShift;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.PaymentReq;
import com.norsavan.bean.PrintMemberShipLevelChgBean;
import com.norsavan.bean.PrintShiftScheduleBean;
import com.norsavan.bean.ReportMemberShipLevelChgBean;
import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.bean.SaleReportBean;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Billshift;
import com.norsavan.model.CityPayment;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.model.Withdrawmoney;
import java.util.List;
import java.util.Map;

public interface PrintService {

    String billPrePrint(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, Userinfo userinfo, String computerip, int billtype1, int isbuyin);

    String billCheckOutPrint(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, Userinfo userinfo, String computerip, CheckOutReq checkOutReq, List<Billpay> billpaylists, int billType, List<String> qrCodes, int isbuyin);

    void openCashBoxPrint(String computerIp);

    /**
     * getBilldetailedlist and getBilldetailedlistForCustomer take the same parameters (billid as a
     * String, billType, printflag, mergeFlag, a time string and an orderBatch), so a caller can
     * switch between them without changing arguments.
     */
    List<Billdetailedlist> getBilldetailedlist(String billid, int billType, int printflag, int mergeFlag, String time, String orderBatch);

    /**
     * This getPosDishesDate takes shuliang, bllcount and rcflag, unlike the PreCheckPrintService
     * method of the same name, which takes a handleDb flag and billType, so the two are not
     * interchangeable.
     */
    String getPosDishesDate(Billlist billhui, List<Billdetailedlist> billdetailedlists, Table ta, int shuliang, int bllcount, int rcflag, int papertype);

    List<DishesData> dishesReportPrint(Language language, List<SaleReportBean> resultList, int paperType);

    void guqingPrint(Map<String, List<SaleOffInfoBean>> guqingMap, Userinfo userinfo, String computerip);

    Map<String, Object> printDishesSummary(Map<String, Object> reqMap) throws Exception;

    List<Billdetailedlist> getBilldetailedlistForCustomer(String billid, int billType, int printflag, int mergeFlag, String time, String orderBatch);

    Map<String, Object> previewlistPrint(OrderDishesReq orderDishesReq) throws Exception;

    String getpreprintDishesDate(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, int flag, int billType, int categoryFlag, int papertype);

    /**
     * setPrinterInfo and setPrinterMangInfo both build a PrintShiftScheduleBean for a shift; the
     * first takes drawMoney and city payments, the second a list of PaymentReq.
     */
    PrintShiftScheduleBean setPrinterInfo(Billshift shift, Userinfo userinfo, Organizations organizations, String computerip, double drawMoney, List<CityPaymentForShift> cityPayments, Integer datatype, int isbuyin) throws Exception;

    PrintShiftScheduleBean setPrinterMangInfo(Billshift billshift, Userinfo userinfo, Organizations organizations, String computerip, List<PaymentReq> list, int isbuyin) throws Exception;

    Map<String, Object> getBillReport(Map<String, Object> reqMap, Language language) throws Exception;

    Map<String, Object> printBackOrFreeDishesReport(BackInfoReportReq backInfoReportReq);

    /**
     * Change and merge notices differ only in taking one source Table or a list of them, both with
     * a target Table and the user.
     */
    String setChangeTablePrinterinfo(Table table, Table targetTable, Userinfo userinfo) throws JsonProcessingException;

    String setMergeTablePrinterinfo(List<Table> mergeTableList, Table targetTable, Userinfo userinfo) throws JsonProcessingException;

    String printMemberShipLevelChg(PrintMemberShipLevelChgBean mslcb) throws JsonProcessingException;

    Map<String, Object> printReportMemberShipLevelChg(Map<String, Object> reqMap) throws Exception;

    List<ReportMemberShipLevelChgBean> reportMemberShipLevelChg(Map<String, Object> reqMap);

    /**
     * setPrinterinfoCs takes an int reprint that setPrinterinfoCscancel lacks; both take a
     * CityPayment and an Organizations.
     */
    String setPrinterinfoCscancel(CityPayment cityPatment, Organizations organizations) throws Exception;

    String setPrinterinfoCs(CityPayment cityPatment, Organizations organizations, int reprint) throws Exception;

    String printaddWithDrawMoney(Withdrawmoney withdrawmoney, Userinfo userinfo, String computerip) throws Exception;

    String translateString(String name, Language language);

    String getpraticenames(String practiceid, Language language, String label);

    String getRemarkNames(Language language, String wholenote);

    /**
     * This overload takes a resultMap and a BackInfoReportBean list as well as the request,
     * whereas printBackOrFreeDishesReport takes only the request.
     */
    Map<String, Object> printBackOrFreeDishesInfoReport(BackInfoReportReq backInfoReportReq, Map<String, Object> resultMap, List<BackInfoReportBean> birbList);
}
