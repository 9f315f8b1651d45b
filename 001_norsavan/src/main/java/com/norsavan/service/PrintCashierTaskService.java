/*
 * Declares cashier-side print jobs: checkout printing, printing a map of SaleOffInfoBean lists, a
 * shift summary from a request map, shift payment details and a draw bill. The last three declare
 * JsonProcessingException, so callers must handle JSON serialization failure.
 */
package com.norsavan.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.CityPaymentForShift;
import com.norsavan.bean.PrintShiftScheduleBean;
import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Billshift;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import java.util.List;
import java.util.Map;

public interface PrintCashierTaskService {

    void billCheckOutPrint(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, Userinfo userinfo, String computerip, CheckOutReq checkOutReq, List<Billpay> billpaylists, int billType, String qrCode);

    void guqingPrint(Map<String, List<SaleOffInfoBean>> guqingMap, Userinfo userinfo, String computerip);

    Map<String, Object> printerShiftSummary(Map<String, Object> reqMap) throws JsonProcessingException;

    /**
     * printShiftPaymentMing needs the Billshift, Userinfo, Organizations, computer IP, drawMoney
     * as a double, city payments and a boxed Integer datatype, and returns a
     * PrintShiftScheduleBean rather than a string.
     */
    PrintShiftScheduleBean printShiftPaymentMing(Billshift shift, Userinfo userinfo, Organizations organizations, String computerip, double drawMoney, List<CityPaymentForShift> cityPayments, Integer datatype) throws JsonProcessingException;

    String PrintDrawBill(Bill bill, String computerip) throws JsonProcessingException;
}
