package com.norsavan.impl;
import cn.hutool.core.util.IdUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norsavan.bean.BillDataBean;
import com.norsavan.bean.DataToCloudBean;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Bill;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.OmpOrder;
import com.norsavan.model.Organizations;
import com.norsavan.model.Shbill;
import com.norsavan.model.Table;
import com.norsavan.model.ThirdMorgInfo;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.DataToCloudService;
import com.norsavan.service.UserinfoService;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds the JSON payload that sends a bill and its child records to the OMP side. Local bill,
 * detail and staff ids are rewritten to OMP ones, and the local values are kept under pz_ keys.
 */
@Service
public class DataToCloudServiceImpl implements DataToCloudService {

    private static Logger logger = LoggerFactory.getLogger(DataToCloudServiceImpl.class);

    @Autowired
    private BillDao billDao;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private UserinfoDao userinfoDao;

    @Autowired
    private UserinfoService userinfoService;

    @Autowired
    private TableDao tableDao;


    /**
     * Parses orderJson into a DataToCloudBean and gives every bill the OMP bill id and bill_num.
     * Child rows receive the new bill and detail ids, and most also get new random ids. Dates are
     * formatted as strings. The parsed bean's objects are mutated in place while the payload is
     * built.
     */
    @Override
    public String getOmpUploadOrder(int ompSchema, BillDataBean billData, String orderJson) {
        // A zero ompSchema returns null before the payload is parsed or any lookup runs.
        if (ompSchema == 0) {
            return null;
        }
        // Dates inside orderJson must follow this pattern to parse into the bean's Date fields, or
        // fromJson throws.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        DataToCloudBean finalDataToCloudBean = gson.fromJson(orderJson, DataToCloudBean.class);
        Organizations organizations = cacheService.getOrganizations();
        Bill bill = billData.getBill();
        List<BillDiscount> bill_discounts = billData.getBill_discounts();
        // Users are loaded once, and every getUseridForOMP call below searches this list.
        List<Userinfo> userinfos = userinfoDao.getAll();

        ThirdMorgInfo thirdMorgInfo = cacheService.getThirdMorgInfo();
        // Without the third-party ids nothing is built, and null is returned.
        if (thirdMorgInfo == null) {
            logger.info("订单数据上传 基础数据 商户/品牌/门店的uuid为空 禁止上传");
            return null;
        }
        String thirdMerchantid = thirdMorgInfo.getMerchantid();
        String thirdBrandid = thirdMorgInfo.getThirdbrandid();
        String thirdOgnid = thirdMorgInfo.getThridognid();

        // The local merchant id is always 1. Brand and ognid come from the cached Organizations.
        int pzMerchantid = 1;
        int pzBrandid = organizations.getBrandid();
        int pzOgnid = organizations.getOgnid();

        JSONObject uploadObj = new JSONObject();
        JSONArray shBillArr = new JSONArray();

        // The 0000 table is looked up once for all bills. When it does not exist, no bill is
        // marked as not opened.
        Table table = tableDao.getByTableno("0000");


        // The loop walks every bill in the parsed payload, but oldBillid always comes from
        // billData's bill. Every pass therefore filters child records by the same local bill id
        // and maps them to the same OMP order. Each pass also puts its child arrays into uploadObj
        // under fixed keys, replacing what an earlier pass stored there. Only shBillArr
        // accumulates across passes.
        for (Shbill shbill : finalDataToCloudBean.getBills()) {
            String oldBillid = bill.getBillid();
            OmpOrder ompOrder = null;
            // The order carried in billData wins. The database lookup by the bill's omporderuuid
            // is only the fallback.
            if (billData.getOmpOrder() != null) {
                ompOrder = billData.getOmpOrder();
            } else {
                ompOrder = billDao.getOmpOrderByUuid(bill.getOmporderuuid());
            }

            // When no OMP order is found, the whole upload is abandoned and null is returned.
            // Bills already built in earlier passes are discarded.
            if (ompOrder == null) {
                logger.info("OMP方订单id不存在 禁止上传");
                return null;
            }

            String newBillid = ompOrder.getOmp_billid();
            // An empty OMP father bill id is sent as null rather than "".
            String newFatherbillid = ompOrder.getOmp_fatherbillid() != null
                    && !"".equals(ompOrder.getOmp_fatherbillid())
                    ? ompOrder.getOmp_fatherbillid() : null;

            shbill.setBillid(newBillid);
            shbill.setFatherbillid(newFatherbillid);

            // 更改折扣类型备注
            if (shbill.getDstype() == 4) {
                // Discount type 4 is sent as 5 with its amount unchanged. Types 6 and 7 are
                // handled below, and any other type passes through as it is.
                shbill.setDstype(5);
            } else if (shbill.getDstype() == 6) {
                // Type 6 is sent as no discount: type 0 with a zero amount.
                shbill.setDstype(0);
                shbill.setDiscountamount(0.0);
            } else if (shbill.getDstype() == 7) {
                // Type 7 becomes 5 when billData's bill_discounts holds an HD09 entry, and only
                // the first such entry's amount is used. Otherwise it becomes 0 with a zero
                // amount. The payload's own discount list is not consulted. When bill_discounts is
                // null, the filtered list stays null and is passed as such to Utils.isListNull.
                List<BillDiscount> billDiscountList = bill_discounts == null ? null : bill_discounts.stream().filter(bd -> "HD09".equals(bd.getDiscount_type())).collect(Collectors.toList());
                if (!Utils.isListNull(billDiscountList)) {
                    shbill.setDstype(5);
                    shbill.setDiscountamount(billDiscountList.get(0).getDiscount_amount());
                } else {
                    shbill.setDstype(0);
                    shbill.setDiscountamount(0.0);
                }
            }

            // 餐桌号为0000的账单标记为不开台
            if (table != null && table.getTableid() == shbill.getTableid()) {
                shbill.setIsnoopentable(1);
            }

            JSONObject shBillObj = new JSONObject();
            shBillObj = JSONObject.parseObject(JSON.toJSONString(shbill));
            // Local staff ids are copied to pz_ keys before the block below overwrites the plain
            // keys with OMP user ids. Reversing the two blocks would store the mapped id in both.
            // getIntValue yields 0 for a missing or null field, so an absent staff id is sent as
            // pz_ 0 and mapped from 0.
            shBillObj.put("pz_wuseepid", shBillObj.getIntValue("wuseepid"));
            shBillObj.put("pz_useepid", shBillObj.getIntValue("useepid"));
            shBillObj.put("pz_salesepid", shBillObj.getIntValue("salesepid"));
            shBillObj.put("pz_fanjieepid", shBillObj.getIntValue("fanjieepid"));
            shBillObj.put("pz_payuserid", shBillObj.getIntValue("payuserid"));
            shBillObj.put("pz_invoiceuserid", shBillObj.getIntValue("invoiceuserid"));
            shBillObj.put("pz_checkerid", shBillObj.getIntValue("checkerid"));

            shBillObj.put("wuseepid", userinfoService.getUseridForOMP(userinfos, shBillObj.getIntValue("wuseepid")));
            shBillObj.put("useepid", userinfoService.getUseridForOMP(userinfos, shBillObj.getIntValue("useepid")));
            shBillObj.put("salesepid", userinfoService.getUseridForOMP(userinfos, shBillObj.getIntValue("salesepid")));
            shBillObj.put("fanjieepid", userinfoService.getUseridForOMP(userinfos, shBillObj.getIntValue("fanjieepid")));
            shBillObj.put("payuserid", userinfoService.getUseridForOMP(userinfos, shBillObj.getIntValue("payuserid")));
            shBillObj.put("invoiceuserid", userinfoService.getUseridForOMP(userinfos, shBillObj.getIntValue("invoiceuserid")));
            shBillObj.put("checkerid", userinfoService.getUseridForOMP(userinfos, shBillObj.getIntValue("checkerid")));

            // calendate is the day the upload runs, not the bill's date, so building the payload
            // on another day changes it.
            shBillObj.put("calendate", DateFormatThreadLocal.ymd.get().format(new Date()));

            shBillObj.put("bill_num", ompOrder.getBill_num());
            shBillObj.put("copy_bill_num", ompOrder.getCopy_bill_num());
            shBillObj.put("third_bill_num", ompOrder.getThird_bill_num());
            shBillObj.put("bill_state", ompOrder.getBill_state());
            shBillObj.put("order_source", ompOrder.getOrder_source());

            // Every record carries two id sets. The plain keys hold merchantid, brandid and ognid
            // from ThirdMorgInfo, and the pz_ keys hold the local values.
            shBillObj.put("merchantid", thirdMerchantid);
            shBillObj.put("brandid", thirdBrandid);
            shBillObj.put("ognid", thirdOgnid);

            shBillObj.put("pz_merchantid", pzMerchantid);
            shBillObj.put("pz_brandid", pzBrandid);
            shBillObj.put("pz_ognid", pzOgnid);

            // paydate is read from the bill as a date before the paydate key itself is replaced by
            // a formatted string below. The resulting day-only string is then copied into
            // discounts, recover logs, topping rows, member rows and details. Keep this read ahead
            // of that rewrite.
            String paydate = shBillObj.getDate("paydate") == null ? null : DateFormatThreadLocal.ymd.get().format(shBillObj.getDate("paydate"));

            // Date fields leave as formatted strings, with a null date staying null. paydate uses
            // the day-only formatter and time fields use ymdhms.
            shBillObj.put("datetime", shBillObj.getDate("datetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(shBillObj.getDate("datetime")));
            shBillObj.put("paydate", paydate);
            shBillObj.put("paytime", shBillObj.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(shBillObj.getDate("paytime")));
            shBillObj.put("cleantime", shBillObj.getDate("cleantime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(shBillObj.getDate("cleantime")));
            shBillObj.put("checkertime", shBillObj.getDate("checkertime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(shBillObj.getDate("checkertime")));
            shBillObj.put("pretime", shBillObj.getDate("pretime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(shBillObj.getDate("pretime")));

            shBillArr.add(shBillObj);

            JSONArray billpaysArr = new JSONArray();
            OmpOrder finalOmpOrder = ompOrder;
            finalDataToCloudBean.getBillpays().stream().filter(bp -> bp.getBillid().equals(oldBillid)).forEach(billPay -> {
                if (billPay != null) {
                    billPay.setBillid(newBillid);
                    // A random UUID is drawn on every call, so uploading the same bill twice
                    // yields different billpayid values. The other child rows that get randomUUID
                    // behave the same way.
                    billPay.setBillpayid(IdUtil.randomUUID());
                    // bill_num is always taken from the OMP order, not from the local pay row.
                    billPay.setBill_num(finalOmpOrder.getBill_num());

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billPay));
                    jsonObject.put("pz_payuserid", jsonObject.getIntValue("payuserid"));
                    jsonObject.put("payuserid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("payuserid")));
                    jsonObject.put("paytime", jsonObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("paytime")));

                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    billpaysArr.add(jsonObject);
                }
            });
            uploadObj.put("billpays", billpaysArr);


            JSONArray bill_takeOutFoodBillPayInfosArr = new JSONArray();
            // Take-out pay infos are not filtered by bill id, so every entry in the payload is
            // attached to the new bill id. Only ognid is added here, with no merchantid, brandid
            // or pz_ keys. waiterepid is replaced by the OMP id without keeping the local id.
            finalDataToCloudBean.getTakeOutFoodBillPayInfos().stream().forEach(takeOutFoodBillPayInfo -> {
                if (takeOutFoodBillPayInfo != null) {
                    takeOutFoodBillPayInfo.setBillid(newBillid);
                    takeOutFoodBillPayInfo.setUuid(IdUtil.randomUUID());

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(takeOutFoodBillPayInfo));
                    jsonObject.put("waiterepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("waiterepid")));

                    jsonObject.put("ognid", thirdOgnid);

                    bill_takeOutFoodBillPayInfosArr.add(jsonObject);
                }
            });

            uploadObj.put("takeOutFoodBillPayInfos", bill_takeOutFoodBillPayInfosArr);


            JSONArray bill_discountsArr = new JSONArray();
            finalDataToCloudBean.getBill_discounts().stream().filter(bd -> bd.getBillid().equals(oldBillid)).forEach(billDiscount -> {
                if (billDiscount != null) {
                    billDiscount.setBillid(newBillid);
                    billDiscount.setUuid(IdUtil.randomUUID());
                    billDiscount.setBill_num(finalOmpOrder.getBill_num());

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billDiscount));
                    jsonObject.put("last_updatetime", jsonObject.getDate("last_updatetime") == null
                            ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("last_updatetime")));
                    // Discount rows receive the bill's day-only paydate, not a date of their own.
                    jsonObject.put("paydate", paydate);
                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    bill_discountsArr.add(jsonObject);
                }
            });
            uploadObj.put("bill_discounts", bill_discountsArr);


            JSONArray billrecovesArr = new JSONArray();
            finalDataToCloudBean.getBillrecoves().stream().filter(br -> br.getBillid().equals(oldBillid)).forEach(billRecove -> {
                if (billRecove != null) {
                    billRecove.setBillid(newBillid);
                    billRecove.setRecoveid(IdUtil.randomUUID());

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billRecove));
                    jsonObject.put("pz_wuseepid", jsonObject.getIntValue("wuseepid"));
                    jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));
                    jsonObject.put("pz_salesepid", jsonObject.getIntValue("salesepid"));
                    jsonObject.put("pz_invoiceuserid", jsonObject.getIntValue("invoiceuserid"));
                    jsonObject.put("pz_recoveuserid", jsonObject.getIntValue("recoveuserid"));
                    jsonObject.put("pz_payuserid", jsonObject.getIntValue("payuserid"));
                    jsonObject.put("pz_checkerid", jsonObject.getIntValue("checkerid"));

                    jsonObject.put("wuseepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("wuseepid")));
                    jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));
                    jsonObject.put("salesepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("salesepid")));
                    jsonObject.put("invoiceuserid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("invoiceuserid")));
                    jsonObject.put("recoveuserid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("recoveuserid")));
                    jsonObject.put("payuserid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("payuserid")));
                    jsonObject.put("checkerid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("checkerid")));

                    // A zero father bill id on a recover row is sent as null.
                    if (billRecove.getFatherbillid() == 0) jsonObject.put("fatherbillid", null);

                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    jsonObject.put("datetime", jsonObject.getDate("datetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("datetime")));
                    jsonObject.put("paytime", jsonObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("paytime")));
                    jsonObject.put("checkertime", jsonObject.getDate("checkertime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("checkertime")));
                    jsonObject.put("recovetime", jsonObject.getDate("recovetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("recovetime")));

                    billrecovesArr.add(jsonObject);
                }
            });
            uploadObj.put("billrecoves", billrecovesArr);


            JSONArray billrecoverlogsArr = new JSONArray();
            finalDataToCloudBean.getBillrecoverlogs().stream().filter(brl -> brl.getBillid().equals(oldBillid)).forEach(billRecoverLog -> {
                if (billRecoverLog != null) {
                    billRecoverLog.setBillid(newBillid);
                    billRecoverLog.setBillrecoverlogid(IdUtil.randomUUID());

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billRecoverLog));
                    jsonObject.put("pz_waiterepid", jsonObject.getIntValue("waiterepid"));
                    jsonObject.put("pz_managerepid", jsonObject.getIntValue("managerepid"));

                    jsonObject.put("waiterepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("waiterepid")));
                    jsonObject.put("managerepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("managerepid")));

                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    jsonObject.put("billrecovertime", jsonObject.getDate("billrecovertime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("billrecovertime")));
                    jsonObject.put("paydate", paydate);
                    jsonObject.put("paytime", jsonObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("paytime")));

                    billrecoverlogsArr.add(jsonObject);
                }
            });
            uploadObj.put("billrecoverlogs", billrecoverlogsArr);


            JSONArray tablePriceChangesArr = new JSONArray();
            finalDataToCloudBean.getTablePriceChanges().stream().filter(tpc -> tpc.getBillid().equals(oldBillid)).forEach(tablePriceChange -> {
                if (tablePriceChange != null) {
                    tablePriceChange.setBillid(newBillid);
                    tablePriceChange.setUuid(IdUtil.randomUUID());

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(tablePriceChange));
                    jsonObject.put("pz_epid", jsonObject.getIntValue("epid"));
                    jsonObject.put("pz_accredituser", jsonObject.getIntValue("accredituser"));

                    jsonObject.put("epid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("epid")));
                    jsonObject.put("accredituser", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("accredituser")));

                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    tablePriceChangesArr.add(jsonObject);
                }
            });
            uploadObj.put("tablePriceChanges", tablePriceChangesArr);


            JSONArray billeventtlogsArr = new JSONArray();

            // 取bcltype不为2和4的日志 bcltype为4的按明细单独处理
            finalDataToCloudBean.getBilleventtlogs().stream().filter(bel -> bel.getBcltypeid() != 2 && bel.getBcltypeid() != 4 && oldBillid.equals(bel.getBillid())).forEach(billEventLog -> {
                if (billEventLog != null) {
                    billEventLog.setBillid(newBillid);
                    billEventLog.setBelid(IdUtil.randomUUID());

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billEventLog));
                    jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));
                    jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));

                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    jsonObject.put("bcltime", jsonObject.getDate("bcltime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("bcltime")));
                    billeventtlogsArr.add(jsonObject);

                }
            });

            // bcltype为2的日志 billid2换成OMP方账单id
            finalDataToCloudBean.getBilleventtlogs().stream().filter(bel -> bel.getBcltypeid() == 2 && oldBillid.equals(bel.getBillid())).forEach(billEventLog -> {
                if (billEventLog != null) {
                    billEventLog.setBillid(newBillid);
                    if (!Strings.isNullOrEmpty(billEventLog.getBillid2())) {
                        // A non-empty billid2 is mapped to an OMP bill id through
                        // getOmpOrderByBillidAndMaxPayLines. The result is used without a null
                        // check, so each such id must have an OMP order, or a NullPointerException
                        // ends the whole call.
                        OmpOrder ompOrder1 = billDao.getOmpOrderByBillidAndMaxPayLines(billEventLog.getBillid2());
                        billEventLog.setBillid2(ompOrder1.getOmp_billid());
                    }


                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billEventLog));
                    jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));
                    jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));

                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    jsonObject.put("bcltime", jsonObject.getDate("bcltime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("bcltime")));
                    billeventtlogsArr.add(jsonObject);

                }
            });


            JSONArray invoiceInfosArr = new JSONArray();
            finalDataToCloudBean.getInvoiceInfos().stream().filter(ii -> ii.getBillid().equals(oldBillid)).forEach(invoiceInfo -> {
                if (invoiceInfo != null) {
                    invoiceInfo.setBillid(newBillid);

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(invoiceInfo));
                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    invoiceInfosArr.add(jsonObject);
                }
            });
            uploadObj.put("invoiceInfos", invoiceInfosArr);


            // AtomicReference lets the lambdas below replace the whole array after a text rewrite.
            // A plain local captured by a lambda must be effectively final and could not be
            // reassigned.
            AtomicReference<JSONArray> billdetailedsArr = new AtomicReference<>(new JSONArray());
            JSONArray spellfooddetailedsArr = new JSONArray();
            JSONArray billdetailedtpsArr = new JSONArray();
            JSONArray billdetailedtpInfoArr = new JSONArray();
            JSONArray billdetailedMembersArr = new JSONArray();
            JSONArray billdetailedskdsArr = new JSONArray();
            JSONArray billdetailedtmpsArr = new JSONArray();
            JSONArray billdetailedhurrylogsArr = new JSONArray();
            JSONArray billfreedetailedsArr = new JSONArray();
            AtomicReference<JSONArray> billbackdetailedsArr = new AtomicReference<>(new JSONArray());
            JSONArray billdetailedPracticesArr = new JSONArray();
            JSONArray changePriceRecordsListArr = new JSONArray();

            finalDataToCloudBean.getBilldetaileds().stream().forEach(detailed -> {
                if (detailed == null) {
                    return;
                }

                // Empty package and involve ids are sent as null rather than "".
                if ("".equals(detailed.getPackageitemid())) detailed.setPackageitemid(null);
                if ("".equals(detailed.getInvolveid())) detailed.setInvolveid(null);


                String oldBilldetailedid = detailed.getBilldetailedid();
                // A fresh detail id is drawn on every call. oldBilldetailedid is kept because
                // every child row still holds the old id until it is rewritten in this pass.
                String newBilldetailedid = IdUtil.randomUUID();
                detailed.setBilldetailedid(newBilldetailedid);

                // sourcebillid is rewritten only when it points to this bill. Any other value is
                // kept.
                if (oldBillid.equals(detailed.getSourcebillid())) {
                    detailed.setSourcebillid(newBillid);
                }
                detailed.setBillid(newBillid);
                detailed.setBill_num(finalOmpOrder.getBill_num());

                // staffmealprice is always overwritten with originalprice before upload.
                detailed.setStaffmealprice(detailed.getOriginalprice());

                // The detail is serialized at this point. Changes made to detailed afterwards,
                // such as the spellfooddetailedid set in the spell-food step, do not reach
                // billdetailedObject. Only the pz_ copies, staff id mapping, ids and date
                // formatting below are applied to the uploaded copy.
                JSONObject billdetailedObject = JSONObject.parseObject(JSON.toJSONString(detailed));

                // 拼餐明细的spellfooddetailedid为原明细id
                finalDataToCloudBean.getSpellfooddetaileds().stream().filter(sd -> oldBilldetailedid.equals(sd.getSpellfooddetailedid())).forEach(spellDetailed -> {
                    if (spellDetailed != null) {
                        spellDetailed.setBillid(newBillid);
                        spellDetailed.setSpellfooddetailedid(IdUtil.randomUUID());
                        detailed.setSpellfooddetailedid(spellDetailed.getSpellfooddetailedid());

                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(spellDetailed));

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);

                        jsonObject.put("sendtime", jsonObject.getDate("sendtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("sendtime")));

                        spellfooddetailedsArr.add(jsonObject);
                    }
                });

                // 取bcltype为4且billid为原账单的 billDetailedId在上传前为oldBillDetailedId可以按此筛选
                finalDataToCloudBean.getBilleventtlogs().stream().filter(bel -> bel.getBcltypeid() == 4 && oldBillid.equals(bel.getBillid()) && oldBilldetailedid.equals(bel.getBilldetailedid())).forEach(billEventLog -> {
                    if (billEventLog != null) {
                        billEventLog.setBillid(newBillid);
                        if (!Strings.isNullOrEmpty(billEventLog.getBillid2())) {
                            // Same billid2 remapping as for type 2 logs. The billdetailedid is
                            // then switched to the new detail id, which is why the filter had to
                            // use the old one.
                            OmpOrder ompOrder1 = billDao.getOmpOrderByBillidAndMaxPayLines(billEventLog.getBillid2());
                            billEventLog.setBillid2(ompOrder1.getOmp_billid());
                        }
                        billEventLog.setBilldetailedid(newBilldetailedid);

                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billEventLog));
                        jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));
                        jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);

                        jsonObject.put("bcltime", jsonObject.getDate("bcltime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("bcltime")));
                        billeventtlogsArr.add(jsonObject);

                    }
                });

                // 取bcltype为4且billid2为原账单的 billDetailedId在上传前为oldBillDetailedId可以按此筛选
                finalDataToCloudBean.getBilleventtlogs().stream().filter(bel -> bel.getBcltypeid() == 4 && oldBillid.equals(bel.getBillid2()) && oldBilldetailedid.equals(bel.getBilldetailedid())).forEach(billEventLog -> {
                    if (billEventLog != null) {
                        // This is the mirror of the previous pass. The old bill sits in billid2,
                        // so billid2 becomes the new bill id and billid is the one looked up. The
                        // lookup has the same precondition that a matching OMP order exists.
                        billEventLog.setBillid2(newBillid);
                        if (!Strings.isNullOrEmpty(billEventLog.getBillid())) {
                            OmpOrder ompOrder1 = billDao.getOmpOrderByBillidAndMaxPayLines(billEventLog.getBillid());
                            billEventLog.setBillid(ompOrder1.getOmp_billid());
                        }
                        billEventLog.setBilldetailedid(newBilldetailedid);

                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billEventLog));
                        jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));
                        jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);

                        jsonObject.put("bcltime", jsonObject.getDate("bcltime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("bcltime")));
                        billeventtlogsArr.add(jsonObject);

                    }
                });

                // 加料
                if (detailed.getToppingflag() == 1) {
                    // Topping rows and topping info are sent only for details with toppingflag 1.
                    // Matching rows under other details are dropped.
                    finalDataToCloudBean.getBilldetailedtps().stream().filter(tp -> tp.getBilldetailedid().equals(oldBilldetailedid)).forEach(tps -> {
                        if (tps != null) {
                            tps.setBillid(newBillid);
                            tps.setBilldetailedtpid(IdUtil.randomUUID());
                            tps.setBilldetailedid(newBilldetailedid);

                            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(tps));
                            jsonObject.put("pz_userid", jsonObject.getIntValue("userid"));
                            jsonObject.put("pz_operatorid", jsonObject.getIntValue("operatorid"));

                            jsonObject.put("userid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("userid")));
                            jsonObject.put("operatorid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("operatorid")));

                            jsonObject.put("paydate", paydate);

                            jsonObject.put("merchantid", thirdMerchantid);
                            jsonObject.put("brandid", thirdBrandid);
                            jsonObject.put("ognid", thirdOgnid);

                            jsonObject.put("pz_merchantid", pzMerchantid);
                            jsonObject.put("pz_brandid", pzBrandid);
                            jsonObject.put("pz_ognid", pzOgnid);

                            billdetailedtpsArr.add(jsonObject);
                        }
                    });

                    finalDataToCloudBean.getBilldetailedtpInfo().stream().filter(tpInfo -> tpInfo.getBilldetailedid().equals(oldBilldetailedid)).forEach(tpInfos -> {
                        if (tpInfos != null) {
                            tpInfos.setBillid(newBillid);
                            tpInfos.setBilldetailedid(newBilldetailedid);

                            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(tpInfos));
                            jsonObject.put("merchantid", thirdMerchantid);
                            jsonObject.put("brandid", thirdBrandid);
                            jsonObject.put("ognid", thirdOgnid);

                            jsonObject.put("pz_merchantid", pzMerchantid);
                            jsonObject.put("pz_brandid", pzBrandid);
                            jsonObject.put("pz_ognid", pzOgnid);

                            jsonObject.put("paydate", paydate);

                            billdetailedtpInfoArr.add(jsonObject);
                        }
                    });
                }


                // Member rows are sent only for details with mealmark 1.
                if (detailed.getMealmark() == 1) {


                    finalDataToCloudBean.getBilldetailedMembers().stream().filter(bp -> bp.getBilldetailedid().equals(oldBilldetailedid)).forEach(billdetailedMember -> {
                        if (billdetailedMember != null) {
                            billdetailedMember.setBillid(newBillid);
                            billdetailedMember.setBilldetailedid(newBilldetailedid);
                            billdetailedMember.setUuid(IdUtil.randomUUID());


                            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billdetailedMember));
                            jsonObject.put("pz_epid", jsonObject.getIntValue("epid"));
                            jsonObject.put("pz_grantepid", jsonObject.getIntValue("grantepid"));
                            jsonObject.put("pz_acceptuser", jsonObject.getIntValue("acceptuser"));


                            jsonObject.put("epid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("epid")));
                            jsonObject.put("grantepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("grantepid")));
                            jsonObject.put("acceptuser", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("acceptuser")));

                            jsonObject.put("merchantid", thirdMerchantid);
                            jsonObject.put("brandid", thirdBrandid);
                            jsonObject.put("ognid", thirdOgnid);

                            jsonObject.put("pz_merchantid", pzMerchantid);
                            jsonObject.put("pz_brandid", pzBrandid);
                            jsonObject.put("pz_ognid", pzOgnid);

                            jsonObject.put("paydate", paydate);

                            jsonObject.put("sendtime", jsonObject.getDate("sendtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("sendtime")));
                            jsonObject.put("freetime", jsonObject.getDate("freetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("freetime")));

                            billdetailedMembersArr.add(jsonObject);
                        }
                    });


                }

                // These rows keep their own id and receive only the new detail and bill ids.
                finalDataToCloudBean.getBilldetailedskds().stream().filter(detailedKds -> detailedKds.getBilldetailedid().equals(oldBilldetailedid)).forEach(detailedsKds -> {
                    if (detailedsKds != null) {
                        detailedsKds.setBilldetailedid(newBilldetailedid);
                        detailedsKds.setBillid(newBillid);

                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(detailedsKds));
                        jsonObject.put("pz_gamerid", jsonObject.getIntValue("gamerid"));
                        jsonObject.put("pz_cookfirstid", jsonObject.getIntValue("cookfirstid"));
                        jsonObject.put("pz_cooksecondid", jsonObject.getIntValue("cooksecondid"));
                        jsonObject.put("pz_runnerid", jsonObject.getIntValue("runnerid"));

                        jsonObject.put("gamerid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("gamerid")));
                        jsonObject.put("cookfirstid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("cookfirstid")));
                        jsonObject.put("cooksecondid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("cooksecondid")));
                        jsonObject.put("runnerid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("runnerid")));

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);


                        billdetailedskdsArr.add(jsonObject);
                    }
                });


                // These rows keep their own id and receive only the new detail id. No bill id or
                // staff mapping is applied.
                finalDataToCloudBean.getBilldetailedtmps().stream().filter(bdt -> bdt.getBilldetailedid().equals(oldBilldetailedid)).forEach(billdetailedTmp -> {
                    if (billdetailedTmp != null) {
                        billdetailedTmp.setBilldetailedid(newBilldetailedid);


                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billdetailedTmp));

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);

                        billdetailedtmpsArr.add(jsonObject);
                    }
                });


                finalDataToCloudBean.getBilldetailedhurrylogs().stream().filter(bdhl -> bdhl.getBilldetailedid().equals(oldBilldetailedid)).forEach(billdetailedhurrylog -> {
                    if (billdetailedhurrylog != null) {
                        billdetailedhurrylog.setBilldetailedid(newBilldetailedid);
                        billdetailedhurrylog.setBdhlid(IdUtil.randomUUID());


                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billdetailedhurrylog));
                        jsonObject.put("pz_waiterepid", jsonObject.getIntValue("waiterepid"));
                        jsonObject.put("waiterepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("waiterepid")));

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);

                        jsonObject.put("dordertime", jsonObject.getDate("dordertime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("dordertime")));
                        jsonObject.put("dtime", jsonObject.getDate("dtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("dtime")));

                        billdetailedhurrylogsArr.add(jsonObject);
                    }
                });

                finalDataToCloudBean.getBillfreedetaileds().stream().filter(bfd -> bfd.getBilldetailedid().equals(oldBilldetailedid)).forEach(billfreedetailed -> {
                    if (billfreedetailed != null) {
                        billfreedetailed.setBilldetailedid(newBilldetailedid);
                        billfreedetailed.setBillid(newBillid);

                        if ("".equals(billfreedetailed.getPackageitemid())) billfreedetailed.setPackageitemid(null);


                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billfreedetailed));
                        jsonObject.put("pz_waiterepid", jsonObject.getIntValue("waiterepid"));
                        jsonObject.put("pz_grantepid", jsonObject.getIntValue("grantepid"));
                        jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));

                        jsonObject.put("waiterepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("waiterepid")));
                        jsonObject.put("grantepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("grantepid")));
                        jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);

                        jsonObject.put("sendtime", jsonObject.getDate("sendtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("sendtime")));
                        jsonObject.put("freetime", jsonObject.getDate("freetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("freetime")));

                        billfreedetailedsArr.add(jsonObject);
                    }
                });


                finalDataToCloudBean.getBillbackdetaileds().stream().filter(bbd -> bbd.getBilldetailedid().equals(oldBilldetailedid)).forEach(billbackdetailed -> {
                    if (billbackdetailed != null) {

                        // 已上传过的退菜明细只替换明细id
                        if (billbackdetailedsArr.get() != null && billbackdetailedsArr.get().toJSONString().contains(oldBilldetailedid)) {
                            billbackdetailedsArr.set(JSON.parseArray(billbackdetailedsArr.get().toJSONString().replaceAll(oldBilldetailedid, newBilldetailedid)));
                        } else {

                            billbackdetailed.setBilldetailedid(newBilldetailedid);
                            billbackdetailed.setBillid(newBillid);

                            if ("".equals(billbackdetailed.getPackageitemid())) billbackdetailed.setPackageitemid(null);


                            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billbackdetailed));
                            jsonObject.put("pz_waiterepid", jsonObject.getIntValue("waiterepid"));
                            jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));
                            jsonObject.put("pz_grantepid", jsonObject.getIntValue("grantepid"));

                            jsonObject.put("waiterepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("waiterepid")));
                            jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));
                            jsonObject.put("grantepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("grantepid")));

                            jsonObject.put("merchantid", thirdMerchantid);
                            jsonObject.put("brandid", thirdBrandid);
                            jsonObject.put("ognid", thirdOgnid);

                            jsonObject.put("pz_merchantid", pzMerchantid);
                            jsonObject.put("pz_brandid", pzBrandid);
                            jsonObject.put("pz_ognid", pzOgnid);

                            jsonObject.put("mposrunnerend", jsonObject.getDate("mposrunnerend") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("mposrunnerend")));
                            jsonObject.put("sendtime", jsonObject.getDate("sendtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("sendtime")));
                            jsonObject.put("recovetime", jsonObject.getDate("recovetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("recovetime")));
                            jsonObject.put("dbacktime", jsonObject.getDate("dbacktime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("dbacktime")));

                            billbackdetailedsArr.get().add(jsonObject);
                        }


                    }
                });


                // This is a second pass over the same return records, this time matching
                // billdetailedinvolveid. A record added here gets a new billdetailedinvolveid and
                // keeps its billdetailedid. When the old id is already present in the array text,
                // the text replace runs instead of adding another copy.
                finalDataToCloudBean.getBillbackdetaileds().stream().filter(bbd -> bbd.getBilldetailedinvolveid().equals(oldBilldetailedid)).forEach(billbackdetailed -> {
                    if (billbackdetailed != null) {


                        if (billbackdetailedsArr.get() != null && billbackdetailedsArr.get().toJSONString().contains(oldBilldetailedid)) {
                            billbackdetailedsArr.set(JSON.parseArray(billbackdetailedsArr.get().toJSONString().replaceAll(oldBilldetailedid, newBilldetailedid)));
                        } else {

                            billbackdetailed.setBilldetailedinvolveid(newBilldetailedid);
                            billbackdetailed.setBillid(newBillid);

                            if ("".equals(billbackdetailed.getPackageitemid())) billbackdetailed.setPackageitemid(null);


                            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billbackdetailed));
                            jsonObject.put("pz_waiterepid", jsonObject.getIntValue("waiterepid"));
                            jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));
                            jsonObject.put("pz_grantepid", jsonObject.getIntValue("grantepid"));

                            jsonObject.put("waiterepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("waiterepid")));
                            jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));
                            jsonObject.put("grantepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("grantepid")));

                            jsonObject.put("merchantid", thirdMerchantid);
                            jsonObject.put("brandid", thirdBrandid);
                            jsonObject.put("ognid", thirdOgnid);

                            jsonObject.put("pz_merchantid", pzMerchantid);
                            jsonObject.put("pz_brandid", pzBrandid);
                            jsonObject.put("pz_ognid", pzOgnid);

                            jsonObject.put("mposrunnerend", jsonObject.getDate("mposrunnerend") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("mposrunnerend")));
                            jsonObject.put("sendtime", jsonObject.getDate("sendtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("sendtime")));
                            jsonObject.put("recovetime", jsonObject.getDate("recovetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("recovetime")));
                            jsonObject.put("dbacktime", jsonObject.getDate("dbacktime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("dbacktime")));

                            billbackdetailedsArr.get().add(jsonObject);

                        }


                    }
                });

                finalDataToCloudBean.getBilldetailedPractices().stream().filter(bbp -> bbp.getBilldetailid().equals(oldBilldetailedid)).forEach(billdetailedPractice -> {
                    if (billdetailedPractice != null) {
                        billdetailedPractice.setBilldetailid(newBilldetailedid);

                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billdetailedPractice));
                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);


                        billdetailedPracticesArr.add(jsonObject);
                    }
                });

                finalDataToCloudBean.getChangePriceRecordsList().stream().filter(cprl -> cprl.getBilldetailedid().equals(oldBilldetailedid)).forEach(changePriceRecord -> {
                    if (changePriceRecord != null) {
                        changePriceRecord.setBilldetailedid(newBilldetailedid);
                        changePriceRecord.setBillid(newBillid);

                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(changePriceRecord));
                        jsonObject.put("pz_acceptuser", jsonObject.getIntValue("acceptuser"));
                        jsonObject.put("pz_createuser", jsonObject.getIntValue("createuser"));

                        jsonObject.put("acceptuser", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("acceptuser")));
                        jsonObject.put("createuser", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("createuser")));

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);

                        jsonObject.put("opentime", jsonObject.getDate("opentime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("opentime")));
                        jsonObject.put("checktime", jsonObject.getDate("checktime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("checktime")));

                        changePriceRecordsListArr.add(jsonObject);
                    }
                });


                // 套餐 子项的packageitemid改为新的明细id
                if (detailed.getPackageflag() == 1) {

                    // Sub-items still ahead in the stream pick up the new package id from their
                    // source object when they are serialized later. Sub-items already serialized
                    // keep the old id in their JSON, and the text replace below fixes those.
                    // Example: if sub-item B came before package A, B's JSON holds A's old id
                    // until the array is rewritten with A's new one.
                    finalDataToCloudBean.getBilldetaileds().stream().filter(bt -> oldBilldetailedid.equals(bt.getPackageitemid())).forEach(subItem -> {
                        if (subItem != null) {
                            subItem.setPackageitemid(newBilldetailedid);
                        }
                    });

                    // The whole detail array is re-serialized and every occurrence of the old
                    // detail id is replaced, in whatever field it sits. String.replaceAll reads
                    // oldBilldetailedid as a regular expression, so the match is literal only
                    // while the id holds no regex metacharacters.
                    if (billdetailedsArr.get() != null)
                        billdetailedsArr.set(JSON.parseArray(billdetailedsArr.get().toJSONString().replaceAll(oldBilldetailedid, newBilldetailedid)));
                }

                // Same pattern as the bill: local ids go to pz_ keys first, then the plain keys
                // take the OMP user ids.
                billdetailedObject.put("pz_useepid", billdetailedObject.getIntValue("useepid"));
                billdetailedObject.put("pz_waiterepid", billdetailedObject.getIntValue("waiterepid"));
                billdetailedObject.put("pz_chefepid", billdetailedObject.getIntValue("chefepid"));
                billdetailedObject.put("pz_acceptuser", billdetailedObject.getIntValue("acceptuser"));

                billdetailedObject.put("useepid", userinfoService.getUseridForOMP(userinfos, billdetailedObject.getIntValue("useepid")));
                billdetailedObject.put("waiterepid", userinfoService.getUseridForOMP(userinfos, billdetailedObject.getIntValue("waiterepid")));
                billdetailedObject.put("chefepid", userinfoService.getUseridForOMP(userinfos, billdetailedObject.getIntValue("chefepid")));
                billdetailedObject.put("acceptuser", userinfoService.getUseridForOMP(userinfos, billdetailedObject.getIntValue("acceptuser")));

                billdetailedObject.put("merchantid", thirdMerchantid);
                billdetailedObject.put("brandid", thirdBrandid);
                billdetailedObject.put("ognid", thirdOgnid);

                billdetailedObject.put("pz_merchantid", pzMerchantid);
                billdetailedObject.put("pz_brandid", pzBrandid);
                billdetailedObject.put("pz_ognid", pzOgnid);


                billdetailedObject.put("detailstatustime", billdetailedObject.getDate("detailstatustime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("detailstatustime")));
                billdetailedObject.put("detailopentime", billdetailedObject.getDate("detailopentime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("detailopentime")));
                billdetailedObject.put("sendtime", billdetailedObject.getDate("sendtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("sendtime")));
                billdetailedObject.put("mposrunnerend", billdetailedObject.getDate("mposrunnerend") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("mposrunnerend")));
                billdetailedObject.put("callend", billdetailedObject.getDate("callend") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("callend")));
                billdetailedObject.put("paydate", paydate);

                // Appending through get() targets the current array, so rows survive any earlier
                // wholesale replacement of the reference.
                billdetailedsArr.get().add(billdetailedObject);

            });


            uploadObj.put("billdetailedtps", billdetailedtpsArr);
            uploadObj.put("spellfooddetaileds", spellfooddetailedsArr);
            uploadObj.put("billeventtlogs", billeventtlogsArr);
            uploadObj.put("billdetaileds", billdetailedsArr);
            uploadObj.put("billdetailedtpInfo", billdetailedtpInfoArr);
            uploadObj.put("billdetailedMembers", billdetailedMembersArr);
            uploadObj.put("billdetailedskds", billdetailedskdsArr);
            uploadObj.put("billdetailedtmps", billdetailedtmpsArr);
            uploadObj.put("billdetailedhurrylogs", billdetailedhurrylogsArr);
            uploadObj.put("billfreedetaileds", billfreedetailedsArr);
            uploadObj.put("billbackdetaileds", billbackdetailedsArr);
            uploadObj.put("billdetailedPractices", billdetailedPracticesArr);
            uploadObj.put("changePriceRecordsList", changePriceRecordsListArr);


        }


        // bills is set once after the loop and holds one entry per pass.
        uploadObj.put("bills", shBillArr);

        uploadObj.put("ognno", organizations.getOgnno());

        uploadObj.put("merchantid", thirdMerchantid);
        uploadObj.put("brandid", thirdBrandid);
        uploadObj.put("ognid", thirdOgnid);

        uploadObj.put("pz_merchantid", pzMerchantid);
        uploadObj.put("pz_brandid", pzBrandid);
        uploadObj.put("pz_ognid", pzOgnid);

        uploadObj.put("omsid", organizations.getOmsid());
        // isCheckout is always sent as 1.
        uploadObj.put("isCheckout", 1);


        // The payload is returned as a JSON string. null means nothing should be uploaded: schema
        // 0, missing third-party ids, or no OMP order.
        return uploadObj.toJSONString();
    }

}
