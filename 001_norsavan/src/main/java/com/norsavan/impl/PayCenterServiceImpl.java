/*
 * Routes the store's mobile-payment operations (prepay, order query, refund query, refund,
 * auth-code-to-openid) through one shared path to the external payment center. Each public entry
 * point writes a centerMethod tag into the caller's request map and delegates to centerPayment.
 * centerPayment loads the single mobile-payment configuration and the store organization, checks
 * the channel for the requested scene, fills channel-specific fields into that same map, and calls
 * PaymentCenter. Results come back as a map with a code ("0" success, "1" failure) and a msg map
 * whose only key is the message text. Prepay replies that carry bizData are recorded through
 * BillpayService, and refunds answered with code "0" remove that record.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.aliyun.openservices.shade.com.alibaba.fastjson.JSON;
import com.aliyun.openservices.shade.com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.MobilePaymentForPos;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BrandDao;
import com.norsavan.dao.MobilePaymentDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.mobilepay.utils.DESUtil;
import com.norsavan.model.Billlist;
import com.norsavan.model.Brand;
import com.norsavan.model.Organizations;
import com.norsavan.paycenter.PaymentCenter;
import com.norsavan.service.BillpayService;
import com.norsavan.service.CacheService;
import com.norsavan.service.PayCenterService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class PayCenterServiceImpl implements PayCenterService {

    private Logger logger = LoggerFactory.getLogger(PayCenterServiceImpl.class);

    @Autowired
    private MobilePaymentDao mobilePaymentDao;
    @Autowired
    private OrganizationsDao organizationsDao;
    @Autowired
    private PaymentDao paymentDao;
    @Autowired
    private BillpayService billpayService;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private BrandDao brandDao;


    @Override
    public Map<String, Object> payCenterPrePay(Map<String,Object> reqMap) throws Exception {
        // The tag is written into the caller's own map, which centerPayment goes on to fill with
        // channel fields, so the caller sees all those additions after the call returns.
        reqMap.put("centerMethod", "prepay");
        return this.centerPayment(reqMap);
    }

    @Override
    public Map<String, Object> payCenterQueryOrder(Map<String,Object> reqMap) throws Exception {
        reqMap.put("centerMethod", "queryOrder");
        return this.centerPayment(reqMap);
    }

    @Override
    public Map<String, Object> payCenterQueryRefund(Map<String,Object> reqMap) throws Exception {
        reqMap.put("centerMethod", "queryRefund");
        return this.centerPayment(reqMap);
    }

    @Override
    public Map<String, Object> payCenterRefund(Map<String,Object> reqMap) throws Exception {
        reqMap.put("centerMethod", "refund");
        return this.centerPayment(reqMap);
    }

    @Override
    public Map<String, Object> payCenterAuthcodetoopenid(Map<String,Object> reqMap) throws Exception {
        reqMap.put("centerMethod", "authcodetoopenid");
        return this.centerPayment(reqMap);
    }

    /**
     * Requires reqMap to hold centerMethod and a numeric scene; a missing scene fails in parsing
     * before any payment call. Scene 1–4 selects the Alipay settings, 10–15 the WeChat settings,
     * and 20 or 40 the other-payment settings. For prepay any other scene is rejected, while query
     * and refund calls with other scenes go out without baId or productName.
     */
    private Map<String, Object> centerPayment(Map<String,Object> reqMap) throws Exception {
        Map<String, Object> resultMap = new HashMap<>();
        MobilePaymentForPos mobilePayment = mobilePaymentDao.getMobilepaymentByOgnid();
        if(mobilePayment == null){
            resultMap.put("code", "1");
            // Error messages are carried as the only key of a map with a null value, the same msg
            // shape used on every return path, including the re-wrapped payment-center reply.
            resultMap.put("msg", new HashedMap(){{put("支付中心通道，移动支付参数未配置!", null);}});
            return resultMap;
        }
        Organizations organizations = organizationsDao.getStoreOrg();
        if(organizations == null){
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap(){{put("门店信息不存在，请检查门店数据是否正常!", null);}});
            return resultMap;
        }
        String centerMethod = reqMap.get("centerMethod").toString();
        int scene = Integer.parseInt(reqMap.get("scene").toString());
        // out_bill_no is optional; null leaves posOrderNo null for prepay and skips the bill
        // lookup when the prepay record is saved.
        String billno = reqMap.get("out_bill_no") == null? null: reqMap.get("out_bill_no").toString();
        //支付中心独有参数处理
        if("prepay".equals(centerMethod) || "refund".equals(centerMethod)){
            // posNo is sent only for prepay and refund; the query and openid calls go without it.
            reqMap.put("posNo", "1");
        }
        //预付请求特殊参数赋值
        if("prepay".equals(centerMethod)){
            reqMap.put("channelApiVersion", "1.0");
            //云中台商户号数据覆盖
            Map<String, String> thirdmorginfo = organizationsDao.getOmpMerchantId();
            // The shop, merchant and brand ids are replaced only when all three of merchantid,
            // thirdbrandid and thridognid are non-empty; a partial row leaves whatever the caller
            // already put in reqMap.
            if(thirdmorginfo != null && !StringUtils.isEmpty(thirdmorginfo.get("merchantid")) && !StringUtils.isEmpty(thirdmorginfo.get("thirdbrandid"))  && !StringUtils.isEmpty(thirdmorginfo.get("thridognid"))){
                reqMap.put("shopId", thirdmorginfo.get("thridognid"));
                reqMap.put("merchantId", thirdmorginfo.get("merchantid"));
                reqMap.put("brandId", thirdmorginfo.get("thirdbrandid"));
            }
            reqMap.put("storeName", organizations.getOgnname());
            // brand may be null; deviceInfo then falls back to the store name alone, otherwise it
            // is brandname_ognname.
            Brand brand = brandDao.getOne();
            if(scene >= 1 && scene <= 4){
                // Both checks must pass: the gateway flag means Alipay runs through the payment
                // center, and isalipay means Alipay is enabled. Either one at 0 stops the prepay
                // before any remote call.
                if(mobilePayment.getAlipaymentgateway() == 0){
                    logger.info("支付宝支付开通非支付中心支付通道，不允许调用支付中心通道支付");
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap(){{put("支付宝支付开通非支付中心支付通道，不允许调用支付中心通道支付!", null);}});
                    return resultMap;
                }
                if(mobilePayment.getIsalipay() == 0){
                    logger.info("支付中心通道，支付宝支付未开通");
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap(){{put("支付中心通道，支付宝支付未开通!", null);}});
                    return resultMap;
                }
                reqMap.put("productName", mobilePayment.getAlidescription());
                // With ompSchema 1 the store id is used as stored; otherwise it is held
                // DES-encrypted and decrypted here. An empty id becomes an empty string without
                // decryption.
                if(cacheService.getOmpSchema() == 1){
                    reqMap.put("storeId", StringUtils.isEmpty(mobilePayment.getAlistoreid())? "": mobilePayment.getAlistoreid());
                }else{
                    reqMap.put("storeId", StringUtils.isEmpty(mobilePayment.getAlistoreid())? "": DESUtil.decryptor(mobilePayment.getAlistoreid()));
                }
                reqMap.put("deviceInfo", brand != null && !StringUtils.isEmpty(brand.getBrandname())? brand.getBrandname() + "_" + organizations.getOgnname(): organizations.getOgnname());
            }else if(scene >= 10 && scene <= 15){
                if(mobilePayment.getWxpaymentgateway() == 0){
                    logger.info("微信支付开通非支付中心支付通道，不允许调用支付中心通道支付");
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap(){{put("微信支付开通非支付中心支付通道，不允许调用支付中心通道支付!", null);}});
                    return resultMap;
                }
                if(mobilePayment.getIswechat() == 0){
                    logger.info("支付中心通道，微信支付未开通");
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap(){{put("支付中心通道，微信支付未开通!", null);}});
                    return resultMap;
                }
                reqMap.put("deviceInfo", scene == 11 || scene == 14? "WEB": brand != null && !StringUtils.isEmpty(brand.getBrandname())? brand.getBrandname() + "_" + organizations.getOgnname(): organizations.getOgnname());
            }else if(scene == 20 || scene == 40){
                if(mobilePayment.getOtherpaymentgateway() == 0){
                    logger.info("支付中心通道，支付未开通");
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap(){{put("支付中心通道，支付未开通!", null);}});
                    return resultMap;
                }
                if(mobilePayment.getIsotherpay() == 0){
                    logger.info("支付中心通道，支付未开通");
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap(){{put("支付中心通道，支付未开通!", null);}});
                    return resultMap;
                }
            }else{
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap(){{put("支付中心通道，不识别的请求!", null);}});
                return resultMap;
            }
            // pay_type_info is read as an Integer when present. Value 2 sends an empty posOrderNo,
            // and so does the bill number "000"; for example, out_bill_no "000" gives "" while
            // "B123" is passed through unchanged.
            if(reqMap.get("pay_type_info") != null && (Integer)reqMap.get("pay_type_info") == 2){
                reqMap.put("posOrderNo", "");
            }else{
                reqMap.put("posOrderNo", "000".equals(billno)? "": billno);
            }
            reqMap.put("deviceInfo", (scene == 11 || scene == 14)? "WEB": brand != null && !StringUtils.isEmpty(brand.getBrandname())? brand.getBrandname() + "_" + organizations.getOgnname(): organizations.getOgnname());
        }
        //各种支付方式运营账号处理
        if (scene >= 1 && scene <= 4) {
            if(reqMap.get("pay_type_info") != null && (Integer)reqMap.get("pay_type_info") == 2){
                reqMap.put("baId", mobilePayment.getAlipaymentaccount1());
            }else{
                reqMap.put("baId", mobilePayment.getAlipaymentaccount());
            }
            reqMap.put("productName", mobilePayment.getAlidescription());
            if(cacheService.getOmpSchema() == 1){
                reqMap.put("storeId", StringUtils.isEmpty(mobilePayment.getAlistoreid())? "": mobilePayment.getAlistoreid());
            }else{
                reqMap.put("storeId", StringUtils.isEmpty(mobilePayment.getAlistoreid())? "": DESUtil.decryptor(mobilePayment.getAlistoreid()));
            }
        }else if (scene >= 10 && scene <= 15) {
            if(reqMap.get("pay_type_info") != null && (Integer)reqMap.get("pay_type_info") == 2){
                reqMap.put("baId", mobilePayment.getWxpaymentaccount1());
            }else{
                reqMap.put("baId", mobilePayment.getWxpaymentaccount());
            }
            reqMap.put("productName", mobilePayment.getWxdescription());
        }else if(scene == 20 || scene == 40){
            String productName = "";
            String baId = reqMap.get("baId") != null? reqMap.get("baId").toString():"";
            // For scenes 20 and 40 a caller-supplied baId wins and its productName is passed
            // through. Without one, both come from the payment setting with pmid 24:
            // charge_account for pay_type_info 2 and consume_account otherwise, with null columns
            // turned into empty strings.
            if(StringUtils.isEmpty(baId)){
                Map<String,Object> payMap = paymentDao.getPaymentSettingByPmid(24);
                if(reqMap.get("pay_type_info") != null && (Integer)reqMap.get("pay_type_info") == 2){
                    reqMap.put("baId", payMap.get("charge_account") != null ? payMap.get("charge_account").toString(): "");
                }else{
                    reqMap.put("baId", payMap.get("consume_account") != null ? payMap.get("consume_account").toString(): "");
                }
                productName = payMap.get("product_desc") != null? payMap.get("product_desc").toString(): "";
            }else{
                productName = reqMap.get("productName") != null? reqMap.get("productName").toString():"";
            }
            reqMap.put("productName", productName);
        }
        //调用支付中心
        resultMap = PaymentCenter.paymentCenter(reqMap, mobilePayment.getCentreurl(), mobilePayment.getAppid(), mobilePayment.getSecretkey());
        // The anonymous map subclass can only capture an effectively final variable, so resultMap
        // is copied before its msg value is replaced by a single-key map holding the payment
        // center's message.
        Map<String, Object> finalResultMap = resultMap;
        resultMap.put("msg", new HashedMap(){{put(finalResultMap.get("msg"), null);}});
        //存储订单支付方式信息
        if("prepay".equals(centerMethod)){
            // Saving depends only on bizData being present, not on code. bizData is parsed from
            // the string form of the payment center's business payload, which supplies bizOrderNo
            // and finalOrderNo.
            JSONObject bizData = resultMap.get("bizData") == null? null: JSON.parseObject(resultMap.get("bizData").toString());
            if(bizData != null){
                logger.info("移动支付保存支付方式信息开始：" + bizData.getString("bizOrderNo"));
                Map<String, Object> saveMap = new HashMap<>();
                Billlist billlist = null;
                // The bill is looked up by OMP bill number under ompSchema 1 and by local bill
                // number otherwise. When no bill is found, billid is simply left out of the saved
                // record.
                if (!StringUtils.isEmpty(billno)) {
                    if(cacheService.getOmpSchema() == 1){
                        billlist = billlistDao.getByOmpBillNum(billno);
                    }else{
                        billlist = billlistDao.getByBillno(billno);
                    }
                    if (billlist != null) {
                        saveMap.put("billid", billlist.getBillid());
                    }
                }
                com.alibaba.fastjson.JSONObject reqJSON = new com.alibaba.fastjson.JSONObject(reqMap);
                saveMap.put("uuid" , IdUtil.randomUUID());
                saveMap.put("bizOrderNo", bizData.getString("bizOrderNo"));
                saveMap.put("finalOrderNo", bizData.getString("finalOrderNo"));
                // amount is read from the request in the smallest currency unit and stored divided
                // by 100, so 1250 becomes 12.5; a missing amount reads as 0.
                saveMap.put("amount", ComputeUtil.div(reqJSON.getIntValue("amount"), 100d));
                saveMap.put("paytime", new Date());
                billpayService.savePrePayInfo(saveMap);
                logger.info("移动支付保存支付方式信息结束：" + bizData.getString("bizOrderNo"));
            }
        }
        // Only a refund answered with code "0" and carrying bizData deletes the stored prepay
        // record, keyed by its bizOrderNo.
        if("refund".equals(centerMethod) && "0".equals(resultMap.get("code").toString())){
            JSONObject bizData = resultMap.get("bizData") == null? null: JSON.parseObject(resultMap.get("bizData").toString());
            if(bizData != null){
                Map<String,Object> delMap = new HashMap<>(1);
                delMap.put("orderNo", bizData.getString("bizOrderNo"));
                //删除移动支付订单号信息
                billpayService.delPrePayInfo(delMap);
            }
        }
        return resultMap;
    }

}
