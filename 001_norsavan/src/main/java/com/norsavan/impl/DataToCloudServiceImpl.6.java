package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.norsavan.bean.DataToCloudBean;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Organizations;
import com.norsavan.model.ThirdMorgInfo;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.DataToCloudService;
import com.norsavan.service.UserinfoService;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataToCloudServiceImpl  implements DataToCloudService {

    private static Logger logger = LoggerFactory.getLogger(DataToCloudServiceImpl.class);

    @Autowired
    private CacheService cacheService;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private UserinfoService userinfoService;

    /**
     * Builds the upload payload for non-order data: each list in the bean becomes a JSON array
     * under its own key, tagged with the third-party and local org ids. If no ThirdMorgInfo is
     * cached, nothing is built and postStr is returned exactly as passed in. Every list getter
     * used below must return a non-null list, since each is streamed directly.
     */
    public String getNoneOrderJson(Organizations organizations, DataToCloudBean dataToCloudBean, Gson json, String postStr) {
        // The user table is loaded once here and handed to every getUseridForOMP call, so no
        // per-record lookup is issued.
        List<Userinfo> userinfos = userinfoDao.getAll();
        ThirdMorgInfo thirdMorgInfo = cacheService.getThirdMorgInfo();
        if(thirdMorgInfo != null){
            String thirdMerchantid = thirdMorgInfo.getMerchantid();
            String thirdBrandid = thirdMorgInfo.getThirdbrandid();
            String thirdOgnid = thirdMorgInfo.getThridognid();
            // The local merchant id is always 1 in this payload. Only brand and org come from the
            // Organizations argument.
            int pzMerchantid = 1;
            int pzBrandid = organizations.getBrandid();
            int pzOgnid = organizations.getOgnid();
            JSONObject uploadObj = new JSONObject();
            JSONArray dayoverdatesArr = new JSONArray();
            // Each record is serialized and reparsed, so the put calls below edit a separate
            // JSONObject, not the bean. Null entries are skipped, so an array can be shorter than
            // its source list, or empty.
            dataToCloudBean.getDayoverdates().stream().forEach(spellDetailed -> {
                if( spellDetailed != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(spellDetailed));
                    // The local id must be copied into pz_useepid before the next line overwrites
                    // useepid. Swapping the two lines would store the mapped id in both keys.
                    // getIntValue yields 0 when the key is absent or null, so a record with no
                    // user still gets pz_useepid 0 and a lookup for 0.
                    jsonObject.put("pz_useepid",jsonObject.getIntValue("useepid"));
                    jsonObject.put("useepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("useepid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    dayoverdatesArr.add(jsonObject);
                }
            });
            uploadObj.put("dayoverdates",dayoverdatesArr);

            JSONArray deleteDishesArr = new JSONArray(); //菜品删除流水表
            dataToCloudBean.getDeleteDishes().stream().forEach(deleteDishe -> {
                if( deleteDishe != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(deleteDishe));
                    jsonObject.put("pz_epID",jsonObject.getIntValue("epID"));
                    jsonObject.put("epID",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("epID")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    deleteDishesArr.add(jsonObject);
                }
            });
            uploadObj.put("deleteDishes",deleteDishesArr);

            JSONArray takeoutfoodbillsArr = new JSONArray(); //外卖订餐表
            dataToCloudBean.getTakeoutfoodbills().stream().forEach(takeoutfoodbill -> {
                if( takeoutfoodbill != null){
                    // Clearing an empty billid on the bean itself changes the caller's object, not
                    // just the payload. With fastjson's default settings a null field is left out
                    // of toJSONString, so the record is sent with no billid key at all, rather
                    // than "".
                    if("".equals(takeoutfoodbill.getBillid())){
                        takeoutfoodbill.setBillid(null);
                    }
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(takeoutfoodbill));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    takeoutfoodbillsArr.add(jsonObject);
                }
            });
            uploadObj.put("takeoutfoodbills",takeoutfoodbillsArr);

            // Refund bills, their detail lines, shift amounts, payment records, table links and
            // invoices carry no user ids, so they get only the org tagging.
            JSONArray backtakeoutfoodbillsArr = new JSONArray(); //外卖退单表
            dataToCloudBean.getBacktakeoutfoodbills().stream().forEach(backtakeoutfoodbill -> {
                if( backtakeoutfoodbill != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(backtakeoutfoodbill));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    backtakeoutfoodbillsArr.add(jsonObject);
                }
            });
            uploadObj.put("backtakeoutfoodbills",backtakeoutfoodbillsArr);

            JSONArray backtakeoutfoodbilldetailedsArr = new JSONArray(); //外卖退单详情表
            dataToCloudBean.getBacktakeoutfoodbilldetaileds().stream().forEach(backtakeoutfoodbilldetailed -> {
                if( backtakeoutfoodbilldetailed != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(backtakeoutfoodbilldetailed));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    backtakeoutfoodbilldetailedsArr.add(jsonObject);
                }
            });
            uploadObj.put("backtakeoutfoodbilldetaileds",backtakeoutfoodbilldetailedsArr);

            JSONArray billshiftsArr = new JSONArray(); //交接班表
            dataToCloudBean.getBillshifts().stream().forEach(billshift -> {
                if( billshift != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billshift));
                    jsonObject.put("pz_useepid",jsonObject.getIntValue("useepid"));
                    jsonObject.put("useepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("useepid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    billshiftsArr.add(jsonObject);
                }
            });
            uploadObj.put("billshifts",billshiftsArr);

            JSONArray billshiftamountsArr = new JSONArray(); //交接班币种金额表
            dataToCloudBean.getBillshiftamounts().stream().forEach(billshiftamount -> {
                if( billshiftamount != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billshiftamount));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    billshiftamountsArr.add(jsonObject);
                }
            });
            uploadObj.put("billshiftamounts",billshiftamountsArr);

            JSONArray cashboxsArr = new JSONArray(); //钱箱现金流水记录表
            dataToCloudBean.getCashboxs().stream().forEach(cashbox -> {
                if( cashbox != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(cashbox));
                    jsonObject.put("pz_waiterepid",jsonObject.getIntValue("waiterepid"));
                    jsonObject.put("waiterepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("waiterepid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    cashboxsArr.add(jsonObject);
                }
            });
            uploadObj.put("cashboxs",cashboxsArr);

            JSONArray withdrawmoneysArr = new JSONArray(); //提款记录表
            dataToCloudBean.getWithdrawmoneys().stream().forEach(withdrawmoney -> {
                if( withdrawmoney != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(withdrawmoney));
                    jsonObject.put("pz_waiterepid",jsonObject.getIntValue("waiterepid"));
                    jsonObject.put("pz_grantepid",jsonObject.getIntValue("grantepid"));
                    jsonObject.put("waiterepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("waiterepid")));
                    jsonObject.put("grantepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("grantepid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    // Dates are turned into strings before the object reaches Gson, so the
                    // uploaded text uses the ymdhms pattern rather than however Gson would render
                    // a Date. The ThreadLocal format is used because a single shared
                    // SimpleDateFormat cannot be used safely from several threads. A missing date
                    // stays null.
                    jsonObject.put("date",jsonObject.getDate("date") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("date")));
                    jsonObject.put("time",jsonObject.getDate("time") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("time")));
                    withdrawmoneysArr.add(jsonObject);
                }
            });
            uploadObj.put("withdrawmoneys",withdrawmoneysArr);

            JSONArray citypaymentsArr = new JSONArray();
            dataToCloudBean.getCitypayments().stream().forEach(cityPayment -> {
                if( cityPayment != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(cityPayment));
                    // Unlike the getIntValue calls elsewhere, these ids go through
                    // Integer.parseInt. A null, empty or non-numeric payuserid or salespersonid
                    // throws NumberFormatException. That ends the whole method and no payload is
                    // returned. The parse is repeated when the mapped id is written.
                    jsonObject.put("pz_payuserid",Integer.parseInt(jsonObject.getString("payuserid")));
                    jsonObject.put("pz_salespersonid",Integer.parseInt(jsonObject.getString("salespersonid")));
                    jsonObject.put("payuserid",  userinfoService.getUseridForOMP(userinfos,Integer.parseInt(jsonObject.getString("payuserid"))));
                    jsonObject.put("salespersonid",  userinfoService.getUseridForOMP(userinfos,Integer.parseInt(jsonObject.getString("salespersonid"))));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    // paydate uses the date-only ymd pattern, while paytime keeps the full date
                    // and time.
                    jsonObject.put("paydate",jsonObject.getDate("paydate") == null ? null : DateFormatThreadLocal.ymd.get().format(jsonObject.getDate("paydate")));
                    jsonObject.put("paytime",jsonObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("paytime")));
                    citypaymentsArr.add(jsonObject);
                }
            });
            uploadObj.put("citypayments",citypaymentsArr);

            JSONArray yiDingDepositsArr = new JSONArray(); //餐订定金表
            // The three booking tables get only ognid and pz_ognid. They carry no merchant or
            // brand ids and no user-id mapping.
            dataToCloudBean.getShYidingdeposit().stream().forEach(yiDingDeposit -> {
                if( yiDingDeposit != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(yiDingDeposit));
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    yiDingDepositsArr.add(jsonObject);
                }
            });
            uploadObj.put("shYidingdeposit",yiDingDepositsArr);

            JSONArray yidingrecordsArr = new JSONArray(); //预订宴会信息表
            dataToCloudBean.getYidingrecords().stream().forEach(yidingrecords -> {
                if( yidingrecords != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(yidingrecords));
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    yidingrecordsArr.add(jsonObject);
                }
            });
            uploadObj.put("yidingrecords",yidingrecordsArr);

            JSONArray yidingdishesArr = new JSONArray(); //预订宴会信息详情表
            dataToCloudBean.getYidingdishes().stream().forEach(yidingdishes -> {
                if( yidingdishes != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(yidingdishes));
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    yidingdishesArr.add(jsonObject);
                }
            });
            uploadObj.put("yidingdishes",yidingdishesArr);

            JSONArray scrappedDishesArr = new JSONArray(); //报废菜品表
            dataToCloudBean.getScrappedDishes().stream().forEach(scrapDish -> {
                if( scrapDish != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(scrapDish));
                    // Same parse rule as citypayments: payuserid must hold a numeric string, or
                    // the method throws.
                    jsonObject.put("pz_payuserid",Integer.parseInt(jsonObject.getString("payuserid")));
                    jsonObject.put("payuserid",  userinfoService.getUseridForOMP(userinfos,Integer.parseInt(jsonObject.getString("payuserid"))));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    jsonObject.put("paydate",jsonObject.getDate("paydate") == null ? null : DateFormatThreadLocal.ymd.get().format(jsonObject.getDate("paydate")));
                    scrappedDishesArr.add(jsonObject);
                }
            });
            uploadObj.put("scrappedDishes",scrappedDishesArr);

            JSONArray guqinglogsArr = new JSONArray(); //菜品沽清记录表
            dataToCloudBean.getGuqinglogs().stream().forEach(guqinglog -> {
                if( guqinglog != null){
                    // An empty guqingid is cleared on the bean before serialization, so the key is
                    // left out of the payload instead of being sent as "".
                    guqinglog.setGuqingid("".equals(guqinglog.getGuqingid()) ? null : guqinglog.getGuqingid()); //菜品沽清记录
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(guqinglog));
                    jsonObject.put("pz_waiterepid",jsonObject.getIntValue("waiterepid"));
                    jsonObject.put("waiterepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("waiterepid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    jsonObject.put("time",jsonObject.getDate("time") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("time")));
                    guqinglogsArr.add(jsonObject);
                }
            });
            uploadObj.put("guqinglogs",guqinglogsArr);

            JSONArray billgrantlogsArr = new JSONArray(); //餐订授权记录表
            dataToCloudBean.getBillgrantlogs().stream().forEach(billgrantlog -> {
                if( billgrantlog != null){
                    // Both ids are cleared on the bean when empty, so each is sent only when it
                    // holds a value.
                    billgrantlog.setBillid("".equals(billgrantlog.getBillid()) ? null : billgrantlog.getBillid()); //餐订id
                    billgrantlog.setBilldetailedid("".equals(billgrantlog.getBilldetailedid()) ? null : billgrantlog.getBilldetailedid()); //菜品单点主键id
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billgrantlog));
                    jsonObject.put("pz_managerepid",jsonObject.getIntValue("managerepid"));
                    jsonObject.put("pz_useepid",jsonObject.getIntValue("useepid"));
                    jsonObject.put("managerepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("managerepid")));
                    jsonObject.put("useepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("useepid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    jsonObject.put("bgltime",jsonObject.getDate("bgltime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("bgltime")));
                    billgrantlogsArr.add(jsonObject);
                }
            });
            uploadObj.put("billgrantlogs",billgrantlogsArr);

            JSONArray memberShipLevelChgBeansArr = new JSONArray();
            dataToCloudBean.getMemberShipLevelChgBeans().stream().forEach(memberShipLevelChgBean -> {
                if( memberShipLevelChgBean != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(memberShipLevelChgBean));
                    // All four local user ids are saved under pz_ keys before any of them is
                    // replaced by its mapped id.
                    jsonObject.put("pz_chguserid",jsonObject.getIntValue("chguserid"));
                    jsonObject.put("pz_cashierid",jsonObject.getIntValue("cashierid"));
                    jsonObject.put("pz_salespersonid",jsonObject.getIntValue("salespersonid"));
                    jsonObject.put("pz_managerepid",jsonObject.getIntValue("managerepid"));
                    jsonObject.put("chguserid",userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("chguserid")));
                    jsonObject.put("cashierid",userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("cashierid")));
                    jsonObject.put("salespersonid",userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("salespersonid")));
                    jsonObject.put("managerepid",userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("managerepid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    memberShipLevelChgBeansArr.add(jsonObject);
                }
            });
            uploadObj.put("memberShipLevelChgBeans",memberShipLevelChgBeansArr);

            JSONArray userSettingsArr = new JSONArray(); //营业员操作默认数量表
            // User settings get only the epid mapping. No org ids are added.
            dataToCloudBean.getUserSettings().stream().forEach(userSetting -> {
                if( userSetting != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(userSetting));
                    jsonObject.put("pz_epid",jsonObject.getIntValue("epid"));
                    jsonObject.put("epid",userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("epid")));
                    userSettingsArr.add(jsonObject);
                }
            });
            uploadObj.put("userSettings",userSettingsArr);

            JSONArray paymentRecordsArr = new JSONArray(); //付款方式流水表
            dataToCloudBean.getPaymentRecords().stream().forEach(paymentRecord -> {
                if( paymentRecord != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(paymentRecord));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    jsonObject.put("paytime",jsonObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("paytime")));
                    jsonObject.put("createdate",jsonObject.getDate("createdate") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("createdate")));
                    paymentRecordsArr.add(jsonObject);
                }
            });
            uploadObj.put("paymentRecords",paymentRecordsArr);

            JSONArray tableContainsArr = new JSONArray(); //桌台包含关系表
            dataToCloudBean.getTableContains().stream().forEach(tableContain -> {
                if( tableContain != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(tableContain));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    tableContainsArr.add(jsonObject);
                }
            });
            uploadObj.put("tableContains",tableContainsArr);

            JSONArray invoiceInfosArr = new JSONArray(); //发票信息表
            dataToCloudBean.getInvoiceInfos().stream().forEach(invoiceInfo -> {
                if( invoiceInfo != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(invoiceInfo));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    invoiceInfosArr.add(jsonObject);
                }
            });
            uploadObj.put("invoiceInfos",invoiceInfosArr);

            JSONArray idListArr = new JSONArray(); //元数据表
            // Each entry here is serialized with the same pattern as the others, so it must be an
            // object whose fields become JSON keys, not a bare id value.
            dataToCloudBean.getIdList().stream().forEach(id -> {
                if( id != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(id));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    jsonObject.put("date",jsonObject.getDate("date") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("date")));
                    idListArr.add(jsonObject);
                }
            });
            uploadObj.put("idList",idListArr);

            JSONArray invalidBilllistArr = new JSONArray(); //废弃餐单表
            dataToCloudBean.getInvalidBilllist().stream().forEach(invalidBilllist -> {
                if( invalidBilllist != null){
                    // An empty fatherbillid is cleared on the bean, so it is left out of the
                    // payload.
                    if("".equals(invalidBilllist.getFatherbillid())){
                        invalidBilllist.setFatherbillid(null);
                    }
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(invalidBilllist));
                    // Six user-id fields are saved under pz_ keys first and then mapped, so every
                    // pz_ value is the local id read before any overwrite.
                    jsonObject.put("pz_wuseepid",jsonObject.getIntValue("wuseepid"));
                    jsonObject.put("pz_useepid",jsonObject.getIntValue("useepid"));
                    jsonObject.put("pz_salesepid",jsonObject.getIntValue("salesepid"));
                    jsonObject.put("pz_fanjieepid",jsonObject.getIntValue("fanjieepid"));
                    jsonObject.put("pz_payuserid",jsonObject.getIntValue("payuserid"));
                    jsonObject.put("pz_invoiceuserid",jsonObject.getIntValue("invoiceuserid"));
                    jsonObject.put("wuseepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("wuseepid")));
                    jsonObject.put("useepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("useepid")));
                    jsonObject.put("salesepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("salesepid")));
                    jsonObject.put("fanjieepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("fanjieepid")));
                    jsonObject.put("payuserid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("payuserid")));
                    jsonObject.put("invoiceuserid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("invoiceuserid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    jsonObject.put("datetime",jsonObject.getDate("datetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("datetime")));
                    jsonObject.put("paytime",jsonObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("paytime")));
                    jsonObject.put("cleantime",jsonObject.getDate("cleantime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("cleantime")));
                    jsonObject.put("checkertime",jsonObject.getDate("checkertime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("checkertime")));
                    jsonObject.put("recovetime",jsonObject.getDate("recovetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("recovetime")));
                    jsonObject.put("pretime",jsonObject.getDate("pretime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("pretime")));
                    invalidBilllistArr.add(jsonObject);
                }
            });
            uploadObj.put("invalidBilllist",invalidBilllistArr);

            // Invalid bill detail lines and their event logs are built in one pass. Event logs are
            // taken only from those linked to a detail line in this list, not from the whole
            // billeventtlogs list.
            JSONArray invalidBilldetailedlistArr = new JSONArray(); //废弃餐单详情表
            JSONArray billeventtlogsArr = new JSONArray(); //退菜log
            DataToCloudBean finalDataToCloudBean = dataToCloudBean;
            dataToCloudBean.getInvalidBilldetailedlist().stream().forEach(invalidBilldetailedlist -> {
                if( invalidBilldetailedlist != null){
                    // The id is read before the empty-string clean-up below, and it is used as the
                    // match key for event logs. It must not be null, because equals is called on
                    // it.
                    String oldBilldetailedid = invalidBilldetailedlist.getBilldetailedid();
                    if("".equals(invalidBilldetailedlist.getBackbilldetailedid())){
                        invalidBilldetailedlist.setBackbilldetailedid(null);
                    }
                    if("".equals(invalidBilldetailedlist.getPackageitemid())){
                        invalidBilldetailedlist.setPackageitemid(null);
                    }
                    if("".equals(invalidBilldetailedlist.getInvolveid())){
                        invalidBilldetailedlist.setInvolveid(null);
                    }
                    //billeventtlogs
                    finalDataToCloudBean.getBilleventtlogs().stream().
                            filter(bel -> bel.getBcltypeid() == 4 && oldBilldetailedid.equals(bel.getBilldetailedid())).forEach(billEventLog ->{
                        if(billEventLog != null){
                            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billEventLog));
                            jsonObject.put("pz_useepid",jsonObject.getIntValue("useepid"));
                            jsonObject.put("useepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("useepid")));
                            jsonObject.put("merchantid",thirdMerchantid);
                            jsonObject.put("brandid",thirdBrandid);
                            jsonObject.put("ognid",thirdOgnid);
                            jsonObject.put("pz_merchantid",pzMerchantid);
                            jsonObject.put("pz_brandid",pzBrandid);
                            jsonObject.put("pz_ognid",pzOgnid);
                            jsonObject.put("bcltime",jsonObject.getDate("bcltime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("bcltime")));
                            billeventtlogsArr.add(jsonObject);
                        }
                    });

                    // The detail line is serialized only after its three empty ids were cleared
                    // above, so those keys are left out instead of being sent as "".
                    JSONObject billdetailedObject = JSONObject.parseObject(JSON.toJSONString(invalidBilldetailedlist));
                    billdetailedObject.put("pz_useepid",billdetailedObject.getIntValue("useepid"));
                    billdetailedObject.put("pz_waiterepid",billdetailedObject.getIntValue("waiterepid"));
                    billdetailedObject.put("pz_chefepid",billdetailedObject.getIntValue("chefepid"));
                    billdetailedObject.put("pz_acceptuser",billdetailedObject.getIntValue("acceptuser"));
                    billdetailedObject.put("useepid",  userinfoService.getUseridForOMP(userinfos,billdetailedObject.getIntValue("useepid")));
                    billdetailedObject.put("waiterepid",  userinfoService.getUseridForOMP(userinfos,billdetailedObject.getIntValue("waiterepid")));
                    billdetailedObject.put("chefepid",  userinfoService.getUseridForOMP(userinfos,billdetailedObject.getIntValue("chefepid")));
                    billdetailedObject.put("acceptuser",  userinfoService.getUseridForOMP(userinfos,billdetailedObject.getIntValue("acceptuser")));
                    billdetailedObject.put("merchantid",thirdMerchantid);
                    billdetailedObject.put("brandid",thirdBrandid);
                    billdetailedObject.put("ognid",thirdOgnid);
                    billdetailedObject.put("pz_merchantid",pzMerchantid);
                    billdetailedObject.put("pz_brandid",pzBrandid);
                    billdetailedObject.put("pz_ognid",pzOgnid);
                    billdetailedObject.put("detailstatustime",billdetailedObject.getDate("detailstatustime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("detailstatustime")));
                    billdetailedObject.put("detailopentime",billdetailedObject.getDate("detailopentime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("detailopentime")));
                    billdetailedObject.put("sendtime",billdetailedObject.getDate("sendtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("sendtime")));
                    billdetailedObject.put("mposrunnerend",billdetailedObject.getDate("mposrunnerend") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("mposrunnerend")));
                    billdetailedObject.put("callend",billdetailedObject.getDate("callend") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("callend")));
                    billdetailedObject.put("paytime",billdetailedObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("paytime")));
                    invalidBilldetailedlistArr.add(billdetailedObject);
                }
            });
            // Both arrays are complete only here, after the loop over detail lines has finished.
            uploadObj.put("billeventtlogs",billeventtlogsArr);
            uploadObj.put("invalidBilldetailedlist",invalidBilldetailedlistArr);


            JSONArray refundRecordsArr = new JSONArray(); //微信、支付宝退款记录
            dataToCloudBean.getRefundRecords().stream().forEach(refundRecord -> {
                if( refundRecord != null){
                    // isEmpty treats both null and "" as empty. Only those two cases clear billid.
                    // A blank value such as " " is still sent.
                    if(StringUtils.isEmpty(refundRecord.getBillid())){
                        refundRecord.setBillid(null);
                    }
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(refundRecord));
                    jsonObject.put("pz_payuserid",jsonObject.getIntValue("payuserid"));
                    jsonObject.put("payuserid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("payuserid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    jsonObject.put("paytime",jsonObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("paytime")));
                    refundRecordsArr.add(jsonObject);
                }
            });
            uploadObj.put("refundRecords",refundRecordsArr);

            //食堂押金台账
            JSONArray cafeteriaDepositArr = new JSONArray();
            // finalDataToCloudBean refers to the same bean as dataToCloudBean, so this reads the
            // same list.
            finalDataToCloudBean.getCafeteriaDeposits().stream().forEach(cafeteriaDeposit -> {
                if (cafeteriaDeposit != null) {
                    // billid is always cleared here, whatever its value, so deposits are never
                    // sent with a bill link. This also changes the caller's bean.
                    cafeteriaDeposit.setBillid(null); //餐单id
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(cafeteriaDeposit));
                    // Deposits overwrite collect_epid and operator_epid in place without saving a
                    // pz_ copy, so the local ids are not in the payload. Only ognid is added, with
                    // no merchant, brand or pz_ org ids.
                    jsonObject.put("collect_epid", userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("collect_epid")));
                    jsonObject.put("operator_epid", userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("operator_epid")));
                    jsonObject.put("ognid",thirdOgnid);
                    cafeteriaDepositArr.add(jsonObject);
                }
            });
            uploadObj.put("cafeteriaDeposits",cafeteriaDepositArr);

            // The top-level object repeats the same third-party and local org ids that were put on
            // each record.
            uploadObj.put("ognno",organizations.getOgnno());
            uploadObj.put("merchantid",thirdMerchantid);
            uploadObj.put("brandid",thirdBrandid);
            uploadObj.put("ognid",thirdOgnid);
            uploadObj.put("pz_merchantid",pzMerchantid);
            uploadObj.put("pz_brandid",pzBrandid);
            uploadObj.put("pz_ognid",pzOgnid);
            uploadObj.put("omsid",organizations.getOmsid());
            uploadObj.put("isCheckout",0); //0非结账流程 1结账流程
            // Gson serializes the fastjson objects as maps. All dates were already turned into
            // strings above, so their text does not depend on Gson's date handling.
            postStr = json.toJson(uploadObj);
            // The full payload is logged at info level, so log size grows with the number of
            // records.
            logger.info("非订单数据上传："+postStr);
        }
        return postStr;
    }

}
