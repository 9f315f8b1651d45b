/*
 * Sends refunds, order edits and order cancellations from the POS to the remote Eco service, and
 * records refunds locally. A refund runs ecoRefund, which looks up the original payment, then
 * handleEcoRefund (through the Spring proxy, so it is transactional), then refundHandle with its
 * retries, then refund, and finally ecoApi, which signs the request with createEcoSign and posts
 * it. Order edits run billPre or dishFree, then changeDish and changeOrder, and are posted as JSON
 * to URLs built by buildUrl. Callers get a map with "code" set to "0" for success or "1" for
 * failure, and "msg" set to a map whose only key is the message text.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.norsavan.BusinessException;
import com.norsavan.bean.eco.EcoChangeItemReq;
import com.norsavan.bean.eco.EcoItemMemberPrice;
import com.norsavan.bean.eco.OrderBackjsonVo;
import com.norsavan.bean.eco.PosDiscountVo;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.Utils;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.common.utils.HttpUtils;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.TakeOutFoodBillPayInfoDao;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.ChangeOrderVo;
import com.norsavan.model.Configure;
import com.norsavan.model.TakeOutFoodBillPayInfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.EcoService;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {

    /**
     * Uses the named logger "eco" instead of a class-based logger, so every request URL, body and
     * response below goes to that log category.
     */
    private Logger logger = LoggerFactory.getLogger("eco");

    @Autowired
    private OrganizationsDao organizationsDao;

    @Autowired
    private TakeOutFoodBillPayInfoDao takeOutFoodBillPayInfoDao;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private BillDao billDao;

    /**
     * Never throws. A missing billid, an unknown payment record or any unexpected exception each
     * produce code "1" with "Operationfailed", and a BusinessException gives back the map it
     * carries.
     */
    @NotTransactional
    public Map<String, Object> ecoRefund(Map<String, Object> reqMap) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        String billid = reqMap.get("billid") != null ? reqMap.get("billid").toString() : null;
        if (StringUtils.isEmpty(billid)) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Operationfailed", null);
            }});
            return resultMap;
        }
        String order_no = reqMap.get("order_no") != null ? reqMap.get("order_no").toString() : null;
        String refund_no = reqMap.get("refund_no") != null ? reqMap.get("refund_no").toString() : null;
        long money = reqMap.get("money") != null ? Long.parseLong(reqMap.get("money").toString()) : null;
        // A missing type defaults to 0. The trailing 1 passed to getByBillidAndPayid is a fixed
        // filter given together with billid and the original order_no.
        int type = reqMap.get("type") != null ? Integer.parseInt(reqMap.get("type").toString()) : 0;
        TakeOutFoodBillPayInfo takeOutFoodBillPayInfo = takeOutFoodBillPayInfoDao.getByBillidAndPayid(type, billid, order_no, 1);
        if (takeOutFoodBillPayInfo == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Operationfailed", null);
            }});
            return resultMap;
        }
        try {
            // Calls through the bean from the ApplicationContext rather than this, so that
            // Spring's proxy applies @Transactional to handleEcoRefund.
            resultMap = applicationContext.getBean("ecoServiceImpl", EcoService.class).handleEcoRefund(refund_no, money, -1, takeOutFoodBillPayInfo);
        } catch (BusinessException e) {
            // BusinessException must be unchecked, because ecoApi throws it without a throws
            // clause. So when it escapes handleEcoRefund, Spring's default rule rolls back the
            // refund row inserted there.
            resultMap = e.getMap();
        } catch (Exception e) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Operationfailed", null);
            }});
            logger.info("OMP小程序先付退款失败，", e);
        }
        return resultMap;
    }

    /**
     * Writes the refund row before calling the remote service. If the remote call reports failure,
     * the BusinessException thrown here rolls that insert back, so a refund row is kept only when
     * the remote refund succeeded.
     */
    @Override
    @Transactional
    public Map<String, Object> handleEcoRefund(String refund_no, long money, int cashier_id, TakeOutFoodBillPayInfo takeOutFoodBillPayInfo) throws Exception {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        List<TakeOutFoodBillPayInfo> takeOutFoodBillPayInfos = new ArrayList<>();
        // Reads the original payid before the same object is changed into the refund record,
        // because the remote request still needs the original order number.
        String order_no = takeOutFoodBillPayInfo.getPayid();
        takeOutFoodBillPayInfo.setUuid(IdUtil.randomUUID());
        takeOutFoodBillPayInfo.setWaiterepid(cashier_id);
        takeOutFoodBillPayInfo.setPaytype(2);
        takeOutFoodBillPayInfo.setPayid(refund_no);
        // The refund row reuses the original payment's other fields, with a new uuid, paytype 2,
        // the refund number as payid and a negative amount. For example, money 500 is stored as
        // -500.
        takeOutFoodBillPayInfo.setMoney(-money);
        takeOutFoodBillPayInfo.setCreatetime(((DateFormat) DateFormatThreadLocal.ymdhms.get()).format(new Date()));
        takeOutFoodBillPayInfo.setRemark("收银POS退款");
        takeOutFoodBillPayInfos.add(takeOutFoodBillPayInfo);
        if(!Utils.isListNull(takeOutFoodBillPayInfos)) {
            takeOutFoodBillPayInfoDao.batchInsert(takeOutFoodBillPayInfos);
        }
        Map ecoResMap = refundHandle(refund_no, money, cashier_id, takeOutFoodBillPayInfo, order_no);
        // The remote "msg" becomes the key of the failure message, so the caller sees the remote
        // error text.
        if (!"true".equals(ecoResMap.get("success").toString())) {
            resultMap.put("code", "1");
            Map finalEcoResMap = ecoResMap;
            resultMap.put("msg", new HashedMap() {{
                put(finalEcoResMap.get("msg"), null);
            }});
            throw new BusinessException(resultMap);
        }
        return resultMap;
    }

    /**
     * Builds the request body: order_id, a fixed operation and reason, and a nested refundinfo
     * holding the original order_no, refund_no, amount, cashier and baid. The same body is reused
     * unchanged for every retry.
     */
    @NotTransactional
    public Map refundHandle(String refund_no, long money, int cashier_id, TakeOutFoodBillPayInfo takeOutFoodBillPayInfo,
                              String order_no) {
        JSONObject reqJSONObj = new JSONObject();
        reqJSONObj.put("order_id", takeOutFoodBillPayInfo.getOrderid());
        reqJSONObj.put("operation", "18");
        reqJSONObj.put("reason", "收银POS退款");
        reqJSONObj.put("pms_send", 0);
        JSONObject refundinfo = new JSONObject();
        refundinfo.put("type", takeOutFoodBillPayInfo.getType());
        refundinfo.put("order_no", order_no);
        refundinfo.put("refund_no", refund_no);
        refundinfo.put("refund_amount", money);
        refundinfo.put("cashier_id", cashier_id);
        refundinfo.put("baid", takeOutFoodBillPayInfo.getBaid());
        reqJSONObj.put("refundinfo", refundinfo);
        Map ecoResMap = refund(reqJSONObj);
        // Retries only when the first answer is unsuccessful and its code is 1001, 1002 or 1010.
        // Any other failure code is returned at once.
        if (!"true".equals(ecoResMap.get("success").toString()) && ("1001".equals(ecoResMap.get("code").toString()) || "1002".equals(ecoResMap.get("code").toString()) || "1010".equals(ecoResMap.get("code").toString()))) {
            // retry on retriable error codes, waiting a little longer each time
            for (int i=1; i!=6; i++) {
                try {
                    // Waits 1, 2, 3, 4 and then 5 seconds before retries 1 to 5. A request that
                    // keeps failing with those codes therefore blocks for about 15 seconds over
                    // six calls in total. The loop stops early on success or on a code outside the
                    // retry set.
                    Thread.sleep(i*1*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ecoResMap = refund(reqJSONObj);
                if ("true".equals(ecoResMap.get("success").toString())) {
                    break;
                }
                if (!"1001".equals(ecoResMap.get("code").toString()) && !"1002".equals(ecoResMap.get("code").toString()) && !"1010".equals(ecoResMap.get("code").toString())) {
                    break;
                }
            }
        }
        return ecoResMap;
    }

    /**
     * Parses the raw "eco" string returned by ecoApi into a map, ignoring unknown properties. When
     * parsing fails, the error is logged and null is returned.
     */
    @NotTransactional
    public Map refund(JSONObject reqJSONObj) {
        Map<String, Object> ecoMap = this.ecoApi("refund", reqJSONObj.toJSONString());
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Map ecoResMap = null;
        try {
            ecoResMap = objectMapper.readValue(ecoMap.get("eco").toString(), Map.class);
        } catch (IOException e) {
            logger.error("OMP小程序先付退款失败，数据解析异常：" + ecoMap, e);
        }
        return ecoResMap;
    }

    /**
     * Maps the logical method name to a base URL from configuration, signs bizContent with the
     * configured app secret and posts it. On success it returns code "0" with the raw response
     * under "eco". An unknown method returns code "1" without any request, and an empty response
     * throws BusinessException.
     */
    @NotTransactional
    public Map<String, Object> ecoApi(String method, String bizContent) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        String baseUrl = "";
        Configure configure = cacheService.getConfigure();
        String appKey = configure.getEcoappkey();
        String appSecret = configure.getEcoappsecret();
        switch (method) {
            case "orderService":
                baseUrl = ConfUtil.getString("order_service", "");
                break;
            case "getorderstatus":
                baseUrl = ConfUtil.getString("getorderstatus", "");
                break;
            case "refund":
                baseUrl = ConfUtil.getString("refund", "");
                break;
            case "getOrderInfo":
                baseUrl = ConfUtil.getString("getOrderInfo", "");
                break;
            default:
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Unrecognizedrequest", null);
                }});
                break;
        }
        // Only the default branch sets code "1", so this return covers unrecognised method names.
        if ("1".equals(resultMap.get("code").toString())) {
            return resultMap;
        }
        // The TreeMap is filled by createEcoSign with the fields of bizContent, and that same map
        // is later posted as the form body for the non-refund methods.
        TreeMap<String, String> treeMap = new TreeMap<>();
        String sign = createEcoSign(bizContent, treeMap, appSecret);
        // orderService joins the signature with "&" and all others with "?". For example, a base
        // URL "host/r" with sign "ab" and app key "k" becomes "host/r?sign=ab&app_id=k".
        String ecoUrl = baseUrl + ("orderService".equals(method) ? "&" : "?") + "sign=" + sign + "&app_id=" + appKey;
        if (!ecoUrl.startsWith("http")) {
            ecoUrl = "http://" + ecoUrl;
        }
        logger.info("调用ECO " + method + "接口url-->" + ecoUrl);
        logger.info("调用ECO " + method + "接口参数-->" + bizContent);
        String ecoResult = null;
        // Only refund posts the raw JSON text. The other methods post the sorted key/value map
        // built during signing.
        if ("refund".equals(method)) {
            ecoResult = HttpClientUtils.toHttpPost(ecoUrl, bizContent);
        } else {
            ecoResult = HttpClientUtils.httpPost(ecoUrl, treeMap);
        }
        logger.info("调用ECO " + method + "接口返回结果-->" + ecoResult);
        if (StringUtils.isEmpty(ecoResult)) {
            logger.info("调用ECO " + method + "接口失败，门店或云端网络异常，请稍后重试！");
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thestoreorcloudnetworkisabnormal,pleasetryagainlater!", null);
            }});
            throw new BusinessException(resultMap);
        }
        resultMap.put("eco", ecoResult);
        return resultMap;
    }

    /**
     * Sends the order id, plus the merchant and store ids when getOmpMerchantId returns a row, to
     * the configured invalidOrder URL. The response is only logged and no failure is reported to
     * the caller.
     */
    @Override
    public void InvalidOrder(Long oid) {
        Map<String, String> organInfo = organizationsDao.getOmpMerchantId();
        Map<String, Object> params = new HashedMap();
        params.put("oid", oid);
        if (organInfo != null) {
            params.put("mid", organInfo.get("merchantid"));
            params.put("sid", organInfo.get("thridognid"));
        }
        String url = buildUrl(params, ConfUtil.getString("invalidOrder", ""));
        logger.info("调用Eco无效订单接口请求url：{}", url);
        logger.info("调用Eco无效订单接口请求参数：{}", JsonParse.toJson(params));
        String resultJson = com.norsavan.common.utils.HttpUtils.httpPostJson(url, JsonParse.toJson(params), null);
        logger.info("调用Eco无效订单接口响应参数：{}", resultJson);
    }

    /**
     * Pushes the current bill totals and discounts to the remote order by delegating to
     * changeOrder.
     */
    @Override
    public void billPre(Billlist billlist) {
        changeOrder(billlist);
    }

    @Override
    public void dishFree(List<Billdetailedlist> dishFree, int dishFlag, Billlist billlist) {
        ChangeOrderVo vo = ChangeOrderVo.builder().dishFree(dishFree).dishFlag(dishFlag).billlist(billlist).build();
        changeDish(vo);
    }

    /**
     * Sends only the first entry of dishFree as one item change keyed by its omporderitemuuid. The
     * order totals are pushed through changeOrder only when changeItem returns true. An empty or
     * null list sends nothing.
     */
    private void changeDish(ChangeOrderVo changeOrderVo) {
        logger.info("改菜接口请求参数：{}", changeOrderVo.toString());
        List<EcoItemMemberPrice> list = new ArrayList<>();
        Billlist billlist = changeOrderVo.getBilllist();
        EcoChangeItemReq ecoChangeItemReq = new EcoChangeItemReq();
        ecoChangeItemReq.setOid(Long.parseLong(billlist.getOutorderid()));
        EcoItemMemberPrice ecoItemMemberPrice = new EcoItemMemberPrice();
        List<Billdetailedlist> dishFree = changeOrderVo.getDishFree();
        if (CollectionUtils.isNotEmpty(dishFree)) {
            int dishFlag = changeOrderVo.getDishFlag();
            Billdetailedlist billdetailedlist = dishFree.get(0);
            ecoItemMemberPrice.setUuid(billdetailedlist.getOmporderitemuuid());
            HashMap<String, Object> map = new HashMap<>();
            if (dishFlag == 2) {
                // For dishFlag 2, the price base is rpjiajiaamount when packageitemid is set,
                // otherwise pricea. That base is multiplied by count and by (100 - discount)/100
                // and rounded to two decimals. For example, pricea 20, count 2 and discount 10
                // give 36.00.
                String dishPrice = String.format("%.2f", !StringUtils.isEmpty(billdetailedlist.getPackageitemid()) ? ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getCount()), ((100.0 - billdetailedlist.getDiscount()) / 100.0)) : ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount()), ((100.0 - billdetailedlist.getDiscount()) / 100.0)));
                String practicePrice = String.format("%.2f", ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getCount()), ((100.0 - billdetailedlist.getDiscount()) / 100.0)));
                // Adds the practice surcharge, computed the same way, as a BigDecimal. Continuing
                // the example, practiceamount 1 gives 1.80, so the price is 37.8 before
                // Utils.yConversionM converts it.
                double price = BigDecimal.valueOf(Double.valueOf(dishPrice)).add(BigDecimal.valueOf(Double.valueOf(practicePrice))).doubleValue();
                map.put("isquitdish", 2);
                map.put("discount_price", Utils.yConversionM(price));
            } else {
                map.put("isquitdish", dishFlag);
            }
            ecoItemMemberPrice.setOrder_backjson(map);
            list.add(ecoItemMemberPrice);
            ecoChangeItemReq.setItem_ids(list);
            boolean b = changeItem(ecoChangeItemReq);
            if (b) {
                changeOrder(billlist);
            }
        }
    }

    /**
     * Posts the bill total and any discounts for the bill's outorderid to the configured
     * changeOrder URL. The response is only logged.
     */
    private void changeOrder(Billlist billlist) {
        Map<String,Object> map = new HashMap<>();
        String discountFlag = "0";
        List<PosDiscountVo> posDiscountVos = new ArrayList<>();
        Double payPrice = billlist.getTotalconsume();
        String billid = billlist.getBillid();
        List<BillDiscount> discount = billDao.getBillDiscountByBillid(Arrays.asList(billid));
        // Discounts with an amount of zero or less are dropped and never sent.
        List<BillDiscount> collect = discount.stream().filter(dis -> dis.getDiscount_amount() > 0).collect(Collectors.toList());
        // The discount flag becomes "1" only when at least one remaining discount has
        // operation_mode 1. After that, every positive discount is listed, whatever its mode.
        if (CollectionUtils.isNotEmpty(collect) && collect.stream().filter(dis -> dis.getOperation_mode() == 1).findAny().isPresent()) {
            discountFlag = "1";
            collect.forEach(dis -> {
                PosDiscountVo build = PosDiscountVo.builder().dsid(dis.getDiscount_id()).title(dis.getDiscount_label()).money(Utils.yConversionM(dis.getDiscount_amount())).build();
                posDiscountVos.add(build);
            });
        }
        OrderBackjsonVo orderBackjsonVo = OrderBackjsonVo.builder().is_discount(discountFlag).pos_discount(posDiscountVos).build();
        // A bill without outorderid is sent with oid -1.
        map.put("oid", Long.parseLong(billlist.getOutorderid() == null ? "-1" : billlist.getOutorderid()));
        map.put("customer_price", Utils.yConversionM(payPrice));
        // Without a flagged discount, pay_price is sent as 0 and change_price is left unset. With
        // one, both are filled from the bill.
        if ("0".equals(discountFlag)) {
            orderBackjsonVo.setPay_price(0);
        } else {
            orderBackjsonVo.setPay_price(Utils.yConversionM(payPrice));
            orderBackjsonVo.setChange_price(Utils.yConversionM(billlist.getPercentchangeamount()));
        }
        // order_backjson is serialized to a JSON string first and then embedded in the outer map,
        // so it arrives as a quoted string inside the request body.
        map.put("order_backjson", new Gson().toJson(orderBackjsonVo));
        String url = buildUrl(map, ConfUtil.getString("changeOrder", ""));
        String json = new Gson().toJson(map);
        logger.info("调用Eco改单接口url：{}", url);
        logger.info("调用Eco改单接口请求参数：{}", json);
        String result = HttpUtils.httpPostJson(url, json, null);
        logger.info("调用Eco改单接口响应结果：{}", result);
    }

    // sorted key=value pairs joined with '&', followed by the secret, MD5-hashed
    public String createEcoSign(String bizContent, TreeMap<String, String> treeMap, String secret) {
        // Every top-level field of bizContent is copied into the caller's TreeMap as a string,
        // which also serves as the form body in ecoApi. Keys are then taken in sorted order. For
        // example, {"b":2,"a":1} with secret S is hashed as "a=1&b=2S".
        net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(bizContent);
        for (Object key : json.keySet()) {
            treeMap.put(key.toString(), json.get(key).toString());
        }
        StringBuffer result = new StringBuffer();
        for (String key : treeMap.keySet()) {
            result.append(key).append("=").append(treeMap.get(key)).append("&");
        }
        // Removes the trailing "&" after the last pair. An empty bizContent leaves the string
        // empty, so only the secret is hashed.
        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }
        logger.info("请求eco参与签名串：" + result.toString());
        // The secret is appended after the logging call, so it never appears in the logged signing
        // string.
        result.append(secret);
        return Utils.toMd5(result.toString());
    }

}
