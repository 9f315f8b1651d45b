/*
 * Declares upload operations that pass bills and many record types, such as shifts, refunds,
 * payment records and table contents, as collections into one call. dataToCloudF takes a commit
 * type and a Collection of BillUpload. The two doUploadNoneOrderJson methods take the full set of
 * record lists and report a boolean. Other members return maps, build and save order JSON from a
 * BillDataBean, and read a fastjson JSONObject.
 */
package com.norsavan.service;

import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.BillDataBean;
import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.DataToCloudBean;
import com.norsavan.bean.DeleteDishes;
import com.norsavan.bean.MemberShipLevelChgBean;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Bill;
import com.norsavan.model.BillUpload;
import com.norsavan.model.Billgrantlog;
import com.norsavan.model.Billshift;
import com.norsavan.model.Cashbox;
import com.norsavan.model.CityPayment;
import com.norsavan.model.Costdepartment;
import com.norsavan.model.Dayoverdate;
import com.norsavan.model.Guqinglog;
import com.norsavan.model.Merchantsorgstatus;
import com.norsavan.model.Organizations;
import com.norsavan.model.PaymentRecords;
import com.norsavan.model.RefundRecords;
import com.norsavan.model.ScrapDish;
import com.norsavan.model.TableContain;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.UserSetting;
import com.norsavan.model.Withdrawmoney;
import com.norsavan.model.YiDing;
import com.norsavan.model.YiDingDeposit;
import com.norsavan.model.YiDingDishes;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DataToCloudService {

    /**
     * uploadBills is a Collection rather than a List, so a Set or other collection fits; the call
     * answers with a String-keyed result map.
     */
    Map<String, Object> dataToCloudF(String uuid, int commitType, Merchantsorgstatus merchantsorgstatus, String webAdd, String gatewayUrl, Collection<BillUpload> uploadBills);

    /**
     * Has thirty-one positional parameters. The compiler rejects a swap between lists of different
     * element types, but not between the four Strings uuid, url, dateList and postStr.
     */
    boolean doUploadNoneOrderJsonToOSSOrWeb(String uuid, int commitType, Merchantsorgstatus merchantsorgstatus, List<CafeteriaDeposit> cafeteriaDeposits, Collection<BillUpload> uploadBills, Map<String, Object> resultMap, Organizations organizations, String url, List<String> invoiceBillids, List<MemberShipLevelChgBean> memberShipLevelChgBeans, List<Guqinglog> guqinglogs, List<UserSetting> userSettings, List<Takeoutfoodbill> takeoutfoodbills, List<Backtakeoutfoodbill> backtakeoutfoodbills, List<Billshift> billshifts, List<Dayoverdate> dayoverdates, DataToCloudBean dataToCloudBean, List<DeleteDishes> deleteDishess, List<ScrapDish> scrapDishes, List<RefundRecords> refundRecords, List<CityPayment> cityPayments, List<Withdrawmoney> withdrawmoneys, List<Cashbox> cashboxs, List<Billgrantlog> billgrantlogs, List<PaymentRecords> paymentRecords, List<TableContain> tableContains, String dateList, List<YiDingDeposit> yiDingDeposits, List<YiDing> yidingrecords, List<YiDingDishes> yidingdishes, String postStr);

    /**
     * Takes the same lists in the same order as doUploadNoneOrderJsonToOSSOrWeb but without
     * resultMap, organizations, url and dateList, so calls cannot move between the two unchanged.
     */
    boolean doUploadNoneOrderJsonToOMPOSS(String uuid, int commitType, Merchantsorgstatus merchantsorgstatus, List<CafeteriaDeposit> cafeteriaDeposits, Collection<BillUpload> uploadBills, List<String> invoiceBillids, List<MemberShipLevelChgBean> memberShipLevelChgBeans, List<Guqinglog> guqinglogs, List<UserSetting> userSettings, List<Takeoutfoodbill> takeoutfoodbills, List<Backtakeoutfoodbill> backtakeoutfoodbills, List<Billshift> billshifts, List<Dayoverdate> dayoverdates, DataToCloudBean dataToCloudBean, List<DeleteDishes> deleteDishess, List<ScrapDish> scrapDishes, List<RefundRecords> refundRecords, List<CityPayment> cityPayments, List<Withdrawmoney> withdrawmoneys, List<Cashbox> cashboxs, List<Billgrantlog> billgrantlogs, List<PaymentRecords> paymentRecords, List<TableContain> tableContains, List<YiDingDeposit> yiDingDeposits, List<YiDing> yidingrecords, List<YiDingDishes> yidingdishes, String postStr);

    Map<String, Object> reapirOrder();

    /**
     * The boolean spiltUploadFlag is the only input, and the result is a String-keyed map.
     */
    Map<String, Object> uploadDataForCheckOut(boolean spiltUploadFlag);

    /**
     * ompSchema is an int, the type CacheService.getOmpSchema returns; the order JSON arrives as a
     * String beside the BillDataBean.
     */
    String getOmpUploadOrder(int ompSchema, BillDataBean billData, String orderJson);

    /**
     * orderType is a boxed Integer, so callers may pass null.
     */
    void saveOrderJson(BillDataBean billData, Integer orderType);

    void summaryUncheck();

    /**
     * Takes a fastjson JSONObject for one order item, a Bill and a Costdepartment list, and
     * returns an int.
     */
    int fujiaxiangSpellfood(JSONObject o_order_item, Bill bill, List<Costdepartment> costdepartments);
}
