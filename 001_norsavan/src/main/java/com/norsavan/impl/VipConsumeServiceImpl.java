/*
 * Builds the parameters for a remote member (CRM) request from cached store and CRM settings,
 * sends the request, and post-processes selected results. vipConsume first asks getVipParam for
 * credentials. A map carrying code "1" is an error and goes straight back to the caller. A type 8
 * chargeList request is answered from local charge records, and every other request goes to
 * CrmApi.runFunction; after that, a successful tiktokFulfilmentPrepare saves pre-payment rows and
 * a successful tiktokFulfilmentCancel deletes them. Points upload is split in two:
 * uploadToWenHeYou only publishes an event with a JSON payload, while memberShipPointsTask posts
 * an UploadTask's payload as a signed orderSync request.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.common.utils.SignUtil;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.CityPaymentDao;
import com.norsavan.dao.CrmSystemDao;
import com.norsavan.event.MemberShipPointsEvent;
import com.norsavan.member.service.CrmApi;
import com.norsavan.member.utils.HttpClientUtils;
import com.norsavan.model.Billlist;
import com.norsavan.model.CrmSystem;
import com.norsavan.model.Organizations;
import com.norsavan.model.Orgmemberstore;
import com.norsavan.model.ThirdMorgInfo;
import com.norsavan.model.UploadTask;
import com.norsavan.service.BillpayService;
import com.norsavan.service.CacheService;
import com.norsavan.service.VipConsumeService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
public class VipConsumeServiceImpl implements VipConsumeService {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private CrmSystemDao crmSystemDao;

    @Autowired
    private BillpayService billpayService;

    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;

    @Autowired
    private CityPaymentDao cityPaymentDao;

    /**
     * Supplies the store settings, the CRM settings, the third-party org info and the schema flag
     * that decides how a bill number is looked up.
     */
    @Autowired
    private CacheService cacheService;

    @Autowired
    private BilllistDao billlistDao;

    @Override
    public Map<String, Object> vipConsume(String bizContent , String method) {
        // The batch id is never sent to the CRM; it only links the start log line with the failure
        // log line of the same call.
        String batch = IdUtil.randomUUID();
        Map<String, Object> reqMap = this.getVipParam(bizContent, method);
        log.info("发起会员请求，批次[{}],请求类型[{}],参数[{}]",batch,method,JsonParse.fastToJson(reqMap));
        // getVipParam sets code "1" only when a feature is switched off, and that map has no
        // "type" key. Returning here, before type is read below, avoids a NullPointerException on
        // that map and skips the remote call.
        if (reqMap.get("code")!=null && "1".equals(reqMap.get("code").toString())){
            return reqMap;
        }
        Map<String, Object> resMap = new HashMap<>();
        try {
            //特殊处理 加盟商需要根据日期查询门店充值信息 当type=8时
            if ("8".equals(reqMap.get("type").toString()) && "chargeList".equals(method)){
                //bizContent 中应拥有开始时间与结束时间
                JSONObject bizJson = JSON.parseObject(bizContent);
                // The dates come from the raw bizContent argument and may be null if the caller
                // left them out.
                Map<String, Object> bizMap = new HashMap<>(3);
                bizMap.put("begin_date",bizJson.getString("begin_date"));
                bizMap.put("end_date",bizJson.getString("end_date"));
                Map<String, Object> chargeResMap = new HashMap<>();
                // The local answer copies the CRM response shape (code and msg on top, errcode,
                // errmsg and res inside "list"), so callers read both paths the same way.
                chargeResMap.put("errcode","0");
                chargeResMap.put("errmsg","Successfuloperation!");
                List<Map<String, Object>> chargeLists = cityPaymentDao.chargeList(bizMap);
                //返回门店充值信息
                chargeResMap.put("res", chargeLists);
                resMap.put("code", "0");
                resMap.put("msg","Successfuloperation!");
                resMap.put("list", chargeResMap);
            }else {
                // The result must carry a "code" key. If it is missing, the toString below throws,
                // and the catch wraps that as a RuntimeException.
                resMap = CrmApi.runFunction(reqMap);
                //处理抖音劵核验准备与核销云掌柜返回结果处理
                if ("0".equals(resMap.get("code").toString())){
                    if ("tiktokFulfilmentPrepare".equals(method)){
                        // Reads the reshaped bizContent stored in reqMap, which has isstorecard
                        // removed, rather than the raw argument.
                        JSONObject prePareReqJson = JSONObject.parseObject(MapUtils.getString(reqMap, "bizContent"));
                        String billno = prePareReqJson.getString("out_bill_no");
                        String qrcode_url = prePareReqJson.getString("qrcode_url");
                        String code = prePareReqJson.getString("code");
                        log.info("抖音券验券准备接口调用成功，保存支付方式信息开始："+billno);
                        // The CRM's own status sits one level down. Rows are saved only when that
                        // inner errcode is "0" and res holds a certificates list.
                        Map<String,Object> crmResMap = (Map<String,Object>)resMap.get("list");
                        if ("0".equals(crmResMap.get("errcode").toString())){
                            Map<String, Object> certificatesMap = (Map<String, Object>)crmResMap.get("res");
                            if (certificatesMap != null && certificatesMap.get("certificates") != null) {
                                List<Map<String, Object>> certificates = (List<Map<String, Object>>) certificatesMap.get("certificates");
                                String verify_token = MapUtils.getString(certificatesMap, "verify_token");
                                Billlist billlist = null;
                                if (!StringUtils.isEmpty(billno)) {
                                    // When getOmpSchema returns 1, the number is looked up as an
                                    // OMP bill number; otherwise it is looked up as a plain
                                    // billno. If billno is empty or no bill is found, the rows are
                                    // saved without a billid.
                                    if (cacheService.getOmpSchema() == 1) {
                                        billlist = billlistDao.getByOmpBillNum(billno);
                                    } else {
                                        billlist = billlistDao.getByBillno(billno);
                                    }
                                }
                                // All rows are built first and saved in a second loop, one row per
                                // certificate.
                                List<Map<String, Object>> savesMap = new ArrayList<>();
                                //循环核验记录id
                                for (Map<String, Object> certificate : certificates) {
                                    Map<String, Object> saveMap = new HashMap<>();
                                    if (billlist != null) {
                                        saveMap.put("billid", billlist.getBillid());
                                    }
                                    saveMap.put("uuid", IdUtil.randomUUID());
                                    saveMap.put("bizOrderNo", MapUtils.getString(certificate, "encrypted_code"));
                                    // A non-empty qrcode_url wins; code is used only when
                                    // qrcode_url is empty or missing.
                                    saveMap.put("finalOrderNo", StringUtils.isEmpty(qrcode_url) ? code : qrcode_url);
                                    // Every row from one response gets the same verify_token. ext1
                                    // is also the column the cancel branch filters on, using
                                    // verify_id.
                                    saveMap.put("ext1", verify_token);
                                    // market_price is divided by 100.0, so a value of 1990 is
                                    // stored as an amount of 19.9.
                                    saveMap.put("amount", ComputeUtil.div(MapUtils.getIntValue(MapUtils.getMap(certificate, "sku"), "market_price"), 100.0));
                                    saveMap.put("paytime", new Date());
                                    savesMap.add(saveMap);
                                }
                                // Each row is saved by its own call. An exception part way through
                                // leaves the rows already saved in place and is rethrown by the
                                // catch below.
                                for (Map<String, Object> saveMap : savesMap) {
                                    billpayService.savePrePayInfo(saveMap);
                                }
                            }
                        }
                        log.info("抖音券验券准备接口调用成功，保存支付方式信息结束："+billno);
                    }else if ("tiktokFulfilmentCancel".equals(method)){
                        JSONObject prePareReqJson = JSONObject.parseObject(MapUtils.getString(reqMap, "bizContent"));
                        Map<String,Object> delMap = new HashMap<>(2);
                        // The delete is keyed on ext1 = verify_id and ext2 = certificate_id from
                        // the request.
                        delMap.put("ext1",prePareReqJson.getString("verify_id"));
                        delMap.put("ext2",prePareReqJson.getString("certificate_id"));
                        // Without a non-empty certificate_id nothing is deleted, so rows are never
                        // removed by verify_id alone.
                        if (delMap.get("ext2") != null && !"".equals(delMap.get("ext2").toString())) {
                            billpayService.delTikTokPrePayInfo(delMap);
                        }
                    }
                }
            }
            return resMap;
        }catch (Exception e){
            // Only failures are logged against the batch. The exception is wrapped and rethrown,
            // so callers never get a partial map.
            log.info("会员请求完成,批次[{}],结果[{}]",batch,e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取会员通用请求参数
     * @return
     */
    private Map<String,Object> getVipParam(String bizContent , String method){
        // There are three ways to pick credentials. The four tiktokFulfilment methods use the CRM
        // tiktok fields and need isopentiktok to be 1. Otherwise a CRM of type 7 uses the
        // third-party org id. Any other case uses either the store-card fields or the CRM fields,
        // depending on isstorecard.
        Map<String,Object> resultMap = new HashMap<>();

        Orgmemberstore orgmemberstore = cacheService.getOrgmemberstore();
        CrmSystem crmSystem = cacheService.getCrmSystem();

        JSONObject jsonObject = JSONObject.parseObject(bizContent);
        // fastjson returns null for null or blank text. An empty object keeps the steps below
        // working, and bizContent is then sent as "{}".
        if (jsonObject == null){
            jsonObject = new JSONObject();
        }
        // getIntValue gives 0 when the flag is absent. The flag is removed so that it is not
        // forwarded in bizContent.
        int isstorecard = jsonObject.getIntValue("isstorecard");
        jsonObject.remove("isstorecard");
        resultMap.put("method",method);
        resultMap.put("bizContent",JSONObject.toJSONString(jsonObject));
        //先处理抖音卷crm请求
        if (method.equals("tiktokFulfilmentPrepare")||method.equals("tiktokFulfilmentQuery")||method.equals("tiktokFulfilmentVerify")||method.equals("tiktokFulfilmentCancel")){
            // A null crmSystem, or isopentiktok other than 1, leads to the code "1" error below.
            if (crmSystem != null && crmSystem.getIsopentiktok()==1){
                if (crmSystem != null && crmSystem.getType() == 7) {
                    ThirdMorgInfo thirdMorgInfo = cacheService.getThirdMorgInfo();
                    if (thirdMorgInfo != null){
                        // If thirdMorgInfo is null, memberstoreid is left out, but type is still
                        // set to 7.
                        resultMap.put("memberstoreid", thirdMorgInfo.getThridognid());
                    }
                    resultMap.put("type", 7);
                }else{
                    resultMap.put("memberstoreid", (orgmemberstore != null && orgmemberstore.getMemberstoreid() != null) ? orgmemberstore.getMemberstoreid() : "");
                    resultMap.put("type", crmSystem == null ? 0 : crmSystem.getType());
                }
                resultMap.put("appid", (crmSystem != null && crmSystem.getTiktokappid() != null) ? crmSystem.getTiktokappid() : "");
                resultMap.put("appsecret", (crmSystem != null && crmSystem.getTiktokappsecret() != null) ? crmSystem.getTiktokappsecret() : "");
                resultMap.put("url", (crmSystem != null && crmSystem.getTiktokurl() != null) ? crmSystem.getTiktokurl() : "");
            }else{
                resultMap.put("code", "1");
                //提示信息作为map的键返回
                Map<String,String> map = new HashedMap() {
                    {
                        put("门店未开启抖音券功能", null);
                    }
                };
                // The message is the single key of a map whose value is null, so callers must read
                // it from the key set.
                resultMap.put("msg", map);
                return resultMap;
            }
        }else if (crmSystem != null && crmSystem.getType() == 7){
            ThirdMorgInfo thirdMorgInfo = cacheService.getThirdMorgInfo();
            if (thirdMorgInfo != null){
                resultMap.put("memberstoreid", thirdMorgInfo.getThridognid());
            }
            resultMap.put("type", 7);
            // Unlike the other branches, this one puts no appid, only appsecret and url.
            resultMap.put("appsecret", (StringUtils.isEmpty(crmSystem.getAppsecret()) ? "" : crmSystem.getAppsecret()));
            resultMap.put("url", (StringUtils.isEmpty(crmSystem.getUrl()) ? "" : crmSystem.getUrl()));
        }else {
            if (isstorecard == 1) {
                // The error comes only when the store exists and has the flag set to 0. A null
                // orgmemberstore falls through with empty strings and type 0.
                if (orgmemberstore != null && orgmemberstore.getOpenwshstorecard() == 0){
                    resultMap.put("code", "1");
                    //提示信息作为map的键返回
                    Map<String,String> map = new HashedMap() {
                        {
                            put("门店未开启会员储值卡系统", null);
                        }
                    };
                    resultMap.put("msg", map);
                    return resultMap;
                }
                resultMap.put("memberstoreid", (orgmemberstore != null && orgmemberstore.getWshstoreid() != null) ? orgmemberstore.getWshstoreid() : "");
                resultMap.put("type", orgmemberstore == null ? 0 : orgmemberstore.getWshtype());
                resultMap.put("appid", (orgmemberstore != null && orgmemberstore.getWshappid() != null) ? orgmemberstore.getWshappid() : "");
                resultMap.put("appsecret", (orgmemberstore != null && orgmemberstore.getWshappsecret() != null) ? orgmemberstore.getWshappsecret() : "");
                resultMap.put("url", (orgmemberstore != null && orgmemberstore.getWshurl() != null) ? orgmemberstore.getWshurl() : "");
            } else {
                // This is the default path: the store's memberstoreid combined with the CRM's
                // appid, secret and url.
                resultMap.put("memberstoreid", (orgmemberstore != null && orgmemberstore.getMemberstoreid() != null) ? orgmemberstore.getMemberstoreid() : "");
                resultMap.put("type", crmSystem == null ? 0 : crmSystem.getType());
                resultMap.put("appid", (crmSystem != null && crmSystem.getAppid() != null) ? crmSystem.getAppid() : "");
                resultMap.put("appsecret", (crmSystem != null && crmSystem.getAppsecret() != null) ? crmSystem.getAppsecret() : "");
                resultMap.put("url", (crmSystem != null && crmSystem.getUrl() != null) ? crmSystem.getUrl() : "");
            }
        }
        return resultMap;
    }

    public int batchSaveUserLevel(List<Map<String, String>> list) {
        // Returns the count reported by the DAO unchanged.
        return crmSystemDao.batchSaveUserLevel(list);
    }

    /**
     * 上传积分数据到第三方会员系统
     * @param orderType
     * @param billid
     * @param billno
     * @param memberphone
     * @param credit_amount
     * @param organizations
     */
    @Override
    public void uploadToWenHeYou(String orderType, String billid, String billno,String memberphone,double credit_amount,Organizations organizations){
        CrmSystem crmSystem = cacheService.getCrmSystem();
        // Only a CRM of type 7 gets points uploads. For any other type, or a null CRM, the method
        // does nothing.
        if(crmSystem!=null&&crmSystem.getType()==7){
            if (StringUtils.isEmpty(memberphone)){
                return;
            }
            if (StringUtils.isEmpty(billno)){
                return;
            }
            // A credit_amount of exactly -1 means there is nothing to upload.
            if (credit_amount==-1){
                return;
            }

            ThirdMorgInfo thirdMorgInfo  =cacheService.getThirdMorgInfo();
            if (thirdMorgInfo==null){
                return;
            }

            //请求数据
            JSONObject reqJson = new JSONObject();
            reqJson.put("mchId",thirdMorgInfo.getThridognid());
            reqJson.put("orderId",billno);
            reqJson.put("orderType",orderType);
            reqJson.put("userMobile",memberphone);
            //判断是结账还是反结账以生成金额
            String msg = "结账";
            // A refund reuses billno as refOrderId and sends a negated amount, so 35.5 becomes
            // -35.5.
            if ("refund".equals(orderType)){
                reqJson.put("refOrderId",billno);
                reqJson.put("amount",-credit_amount);
                msg = "反结账";
            }else{
                reqJson.put("amount",credit_amount);
            }
            // organizations must not be null here. This method makes no HTTP call; it only hands
            // the payload, billid, billno and org number to the event listeners.
            applicationEventPublisher.publishEvent(new MemberShipPointsEvent(this,reqJson.toJSONString(),billid,billno,organizations.getOgnno()));
            log.info("订单号：" + billno  + "云栖坊会员积分数据上传任务创建成功：" + reqJson.toJSONString());
        }
    }

    /**
     * 执行第三方会员积分上传
     * @param task
     */
    @Override
    public boolean memberShipPointsTask(UploadTask task){
        Map<String,String> parameters = new HashMap<>();
        parameters.put("method","orderSync");
        parameters.put("bizContent",task.getPayload());
        // posNo comes from ext2, while ext1 is used only in the log lines as the order number.
        parameters.put("posNo",task.getExt2());
        parameters.put("timeStamp",String.valueOf(new Date().getTime()));
        parameters.put("version","1.0");
        // The signature is computed before "sign" is added, so it covers the other five
        // parameters; adding any parameter after this line would leave it unsigned.
        parameters.put("sign", SignUtil.getSign(parameters));
        String resp = HttpClientUtils.post(PathUtil.getPZAPIUrl() + "norsavan.do",parameters);
        if (resp!=null&&!"".equals(resp)){
            log.info("订单号：" + task.getExt1() + " 云栖坊会员积分数据上传结果：" + resp);
            JSONObject respJson = JSONObject.parseObject(resp);
            // getIntValue reads a missing errorCode as 0, so a JSON reply without that key counts
            // as success.
            if (respJson.getIntValue("errorCode")==0){
                return true;
            }
        }else{
            log.info("订单号：" + task.getExt1() + " 云栖坊会员积分数据上传失败：" + "网络不给力");
        }
        // Returns false for a null or empty reply and for any non-zero errorCode, so callers can
        // tell a failed upload from a successful one.
        return false;
    }
}
