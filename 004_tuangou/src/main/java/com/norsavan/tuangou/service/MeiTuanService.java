/*
 * Turns a generic request into a signed HTTP call to Meituan coupon or quick-pay endpoints and
 * folds the JSON reply into a result map. meituan chooses path, HTTP verb and extra parameters per
 * method, starting from the shared parameters of getMtReqParam. It then signs the full parameter
 * map with mtSecret, sends it through HttpUtils and maps error or data into code and msg. After a
 * successful consume, cancel, confirm or refund, the getPaymentAccount overloads build
 * PaymentRecords and attach them as a JSON string under paymentAccount.
 */
package com.norsavan.tuangou.service;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.tuangou.model.PaymentRecords;
import com.norsavan.tuangou.model.TuanGouReq;
import com.norsavan.tuangou.utils.HttpUtils;
import com.norsavan.tuangou.utils.Utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeiTuanService {
    private static Logger log = LoggerFactory.getLogger(MeiTuanService.class);
    /**
     * Read once when the class loads; sh.* methods replace the request URL with this value instead
     * of appending to mTUrl.
     */
    private static final String mtQuickUrl = com.norsavan.common.ConfUtil.getString("meituan.quick.url", "http://127.0.0.1:18096");


    public static Map<String, Object> meituan(TuanGouReq tuanGouReq) {
        // This parse runs before the try block, so malformed bizContent throws to the caller
        // instead of becoming an error map.
        JSONObject json = JSONObject.parseObject(tuanGouReq.getBizContent());
        Map<String, String> paramMap = new HashMap<String, String>();
        Map<String, Object> res = new HashMap<String, Object>();

        String reqUrl = tuanGouReq.getMTUrl();
        boolean postFlag = false; //post 和get请求前的标志,默认是get
        boolean paymentRecordFlag = false; //记录支付流水，默认不记录
        String mtResult = "";
        try {

            // Switching on a null method throws NullPointerException, which the catch below turns
            // into an internal-error map.
            switch (tuanGouReq.getMethod()) {
                case "mt.queryById":
                    paramMap = getMtReqParam(tuanGouReq);
                    paramMap.put("couponCode", json.getString("couponcode")); //string
                    reqUrl += "/tuangou/coupon/queryById";
                    break;
                case "mt.queryListByDate":
                    paramMap = getMtReqParam(tuanGouReq);
                    paramMap.put("date", json.getString("date")); //string
                    paramMap.put("offset", json.getString("offset")); //int
                    paramMap.put("limit", json.getString("limit")); //int
                    reqUrl += "/tuangou/coupon/queryListByDate";
                    break;
                case "mt.queryLocalListByDate":
                    paramMap = getMtReqParam(tuanGouReq);
                    paramMap.put("date", json.getString("date")); //string
                    paramMap.put("offset", json.getString("offset")); //int
                    paramMap.put("limit", json.getString("limit")); //int
                    reqUrl += "/tuangou/coupon/queryLocalListByDate";
                    break;
                case "mt.prepare":
                    postFlag = true ;
                    paramMap = getMtReqParam(tuanGouReq);
                    paramMap.put("couponCode", json.getString("couponcode")); //string
                    reqUrl += "/tuangou/coupon/prepare";
                    break;
                case "mt.consume":
                    postFlag = true ;
                    paymentRecordFlag = true ;
                    paramMap = getMtReqParam(tuanGouReq);
                    paramMap.put("couponCode", json.getString("couponcode")); //string
                    paramMap.put("count", json.getString("count")); //int
                    // eId comes from the request's ognid, not from bizContent.
                    paramMap.put("eId", tuanGouReq.getOgnid()); //int  组织id
                    paramMap.put("eName", json.getString("ename")); //string
                    paramMap.put("eOrderId", json.getString("out_bill_no")); //string 调用的订单编号
                    reqUrl += "/tuangou/coupon/consume";
                    break;
                case "mt.cancel":
                    postFlag = true ;
                    paymentRecordFlag = true ;
                    paramMap = getMtReqParam(tuanGouReq);
                    paramMap.put("couponCode", json.getString("couponcode")); //string 团购券码
                    paramMap.put("type", json.getString("type")); //int
                    paramMap.put("eId", tuanGouReq.getOgnid()); //int  组织id
                    paramMap.put("eName", json.getString("ename")); //string
                    reqUrl += "/tuangou/coupon/cancel";
                    break;
                case "mt.queryTradeDetailTQ":
                    paramMap = getMtReqParam(tuanGouReq);
                    paramMap.put("couponCode", json.getString("couponCode")); //string 团购券码
                    reqUrl += "/tuangou/coupon/queryTradeDetail";
                    break;
                case "mt.payment.query":
                    paramMap = getMtReqParam(tuanGouReq);
                    paramMap.put("cutDay", json.getString("date")); //string
                    paramMap.put("merchantId", tuanGouReq.getMtDeveloperID()); //string
                    // appId carries the mtSecret value, while merchantId carries the developer ID.
                    paramMap.put("appId", tuanGouReq.getMtSecret()); //string
                    // Dropping the dashes leaves a 32-character hex string.
                    paramMap.put("random", UUID.randomUUID().toString().replace("-","")); //string
                    reqUrl += "/api/finance/settle/query";//尾巴是api,没有tuangou
                    break;
                //闪惠订单
                case "sh.orderQueryById":
                    paramMap = getMtReqParam(tuanGouReq);
                    paramMap.put("orderId", json.getString("orderId"));//必填，订单ID
                    reqUrl = mtQuickUrl + "/shanhui/order/queryById";
                    break;
                case "sh.orderConfirm":
                    postFlag = true;
                    paymentRecordFlag = true;
                    paramMap = getMtReqParam(tuanGouReq);
                    paramMap.put("orderId", json.getString("orderId"));//必填，订单ID
                    paramMap.put("eOrderId", json.getString("eOrderId"));//企业方订单ID
                    reqUrl = mtQuickUrl + "/shanhui/order/confirm";
                    break;
                case "sh.orderRefund":
                    postFlag = true;
                    paymentRecordFlag = true;
                    paramMap = getMtReqParam(tuanGouReq);
                    paramMap.put("orderId", json.getString("orderId"));//必填，订单ID
                    reqUrl = mtQuickUrl + "/shanhui/order/refund";
                    break;
                case "sh.queryTradeDetail":
                    paramMap = getMtReqParam(tuanGouReq);
                    // The serializedId parameter is taken from the payload's dpOrderCode key.
                    paramMap.put("serializedId", json.getString("dpOrderCode"));//取自请求的dpOrderCode
                    reqUrl = mtQuickUrl + "/shanhui/order/queryTradeDetail";
                    break;
                // Returns before any signing or HTTP call, with code "-1".
                default:
                    log.info("不存在的交易method[{}]", tuanGouReq.getMethod());
                    res.put("code", "-1");
                    res.put("msg", "不存在的请求类型");
                    return res;
            }

            //根据密钥和URL参数进行签名
            paramMap.put("sign", Utils.getSign(paramMap, tuanGouReq.getMtSecret()));
            // Only parameter names are logged, not their values.
            log.info("团购券url[{}],参数[{}]", reqUrl, paramMap.keySet());

            if(postFlag){
                //post请求,用key=value的形式传的参数
                mtResult = HttpUtils.doPost(reqUrl,paramMap);
            }else{
                //get请求,使用问号后面,使用key=value的形式传的参数
                mtResult = HttpUtils.doGet(reqUrl,paramMap);
            }
            log.info("团购券返回结果---------[{}]", mtResult);
            // A reply that is not JSON throws here and ends in the internal-error map.
            JSONObject jsonObject = JSON.parseObject(mtResult);
            /*
            团购券查询返回结果
            type为0时只返回data，其他返回全部结果
            */
            if (tuanGouReq.getMethod().equals("mt.queryTradeDetailTQ")) {
                if (jsonObject.containsKey("error")) {
                    res.put("errcode", -1);
                    res.put("code", -1);
                    res.put("msg",jsonObject.get("error"));
                    return res;
                }else{
                    //正确
                    res.put("errcode", 0);
                    res.put("code", 0);
                    res.put("msg",jsonObject.get("data"));
                    return res;
                }
            }else{
                //错误
                if (jsonObject.containsKey("error")) {
                    // Expects error to be an object with code and message; if error is not an
                    // object, getJSONObject throws and the catch answers with an internal error.
                    res.put("code", jsonObject.getJSONObject("error").get("code"));
                    res.put("msg",jsonObject.getJSONObject("error").get("message"));
                    return res;
                }else if(jsonObject.containsKey("data")){
                    //正确
                    res.put("code", "0");
                    res.put("msg", "操作成功");
                    // Type 0 callers get only the data part under info; any other type gets the
                    // whole reply under data.
                    if(tuanGouReq.getType()== 0){
                        res.put("info",jsonObject.get("data"));
                    }else{
                        res.put("data",jsonObject);
                    }
                    // Runs only after success has been written; if building records throws, for
                    // example on a missing deal_price, the catch overwrites code and msg with -1
                    // and an internal error while info or data stay in the map.
                    if(paymentRecordFlag) getPaymentAccount(tuanGouReq,jsonObject,json,res);
                    return res;
                }else {
                    res.put("code", "-1");
                    res.put("msg", "未知异常");
                    return res;
                }
            }
        }catch (Exception e){
            // Every failure is logged at info level and collapses into the same generic -1 reply.
            log.info(e.getMessage(), e);
            res.put("code", "-1");
            res.put("msg", "服务器内部错误");
            return res;
        }
    }

    /**
     * Picks record details by method; the final else handles mt.cancel, the only other method that
     * sets paymentRecordFlag. Example: a consume reply listing two coupon codes yields two records
     * with type 7 and status 0, each carrying the same full deal_price amount.
     */
    private static void getPaymentAccount(TuanGouReq tuanGouReq, JSONObject jsonObject,JSONObject reqJson,Map<String, Object> res) {
        // One formatter per call, shared by every record built in it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<PaymentRecords> paymentRecordList = new ArrayList<PaymentRecords>();
        //美团核销的每一个团购券code都是一条流水
        if(tuanGouReq.getMethod().equals("mt.consume")){
            // A reply without couponCodes gives null here, so no records are added and
            // paymentAccount becomes an empty JSON array.
            List<String> coupons = (List<String>)jsonObject.getJSONObject("data").get("couponCodes");
            if(coupons!=null&&coupons.size()!=0) {
                for(String coupon:coupons) {
                    //订单状态 0:核销(已支付) 1:退款
                    PaymentRecords paymentRecords  = new PaymentRecords();
                    paymentRecords.setCount(1) ;
                    //平台交易单号
                    paymentRecords.setPaybillno(coupon);
                    getPaymentAccount(7,tuanGouReq,reqJson,simpleDateFormat,paymentRecordList,paymentRecords,0);
                }
            }
        }else if(tuanGouReq.getMethod().equals("sh.orderConfirm")){
            //数量无用
            PaymentRecords paymentRecords  = new PaymentRecords();
            paymentRecords.setCount(1) ;
            //平台交易单号
            paymentRecords.setPaybillno(reqJson.getString("orderId"));
            getPaymentAccount(21,tuanGouReq,reqJson,simpleDateFormat,paymentRecordList,paymentRecords,0);
        }else if(tuanGouReq.getMethod().equals("sh.orderRefund")) {
            //数量无用
            PaymentRecords paymentRecords = new PaymentRecords();
            paymentRecords.setCount(1);
            //退款用serialNo
            paymentRecords.setPaybillno(reqJson.getString("serialNo"));
            getPaymentAccount(21,tuanGouReq,reqJson,simpleDateFormat,paymentRecordList,paymentRecords,1);
        }else {
            //撤单，订单状态 1
            PaymentRecords paymentRecords  = new PaymentRecords();
            //count数
            paymentRecords.setCount(StringUtils.isEmpty(reqJson.getString("count"))?1:Integer.parseInt(reqJson.getString("count"))) ;
            //平台交易单号
            paymentRecords.setPaybillno(reqJson.getString("couponcode"));
            getPaymentAccount(7,tuanGouReq,reqJson,simpleDateFormat,paymentRecordList,paymentRecords,1);
        }
        //最后把交易流水set进去
        res.put("paymentAccount", JSON.toJSONString(paymentRecordList));
    }

    /**
     * Fills the fields every record shares and appends the record to the list; isCancel is stored
     * as payStatus.
     */
    private static void getPaymentAccount(int payType,TuanGouReq tuanGouReq, JSONObject reqJson, SimpleDateFormat simpleDateFormat, List<PaymentRecords>  paymentRecordList, PaymentRecords paymentRecords, int isCancel) {
        //平台账单号
        paymentRecords.setBillno(reqJson.getString("out_bill_no"));
        paymentRecords.setCreatedate(new Date());
        // Throws NumberFormatException for a non-numeric ognid, which the catch in meituan
        // handles.
        paymentRecords.setOgnid(Integer.parseInt(tuanGouReq.getOgnid()));
        paymentRecords.setPayStatus(isCancel);
        paymentRecords.setPaytype(payType);
        paymentRecords.setPaydesc(1);
        // Takes its own new Date, so paytime can differ by milliseconds from createdate.
        paymentRecords.setPaytime(simpleDateFormat.format(new Date()));
        //请求中的deal_price由元转换为分
        paymentRecords.setAmount(new BigDecimal(Utils.changeY2F(reqJson.getString("deal_price"))));
        paymentRecordList.add(paymentRecords);
    }

    /**
     * 美团团购券调用接口共通部分的参数
     *
     * @param tuanGouReq
     * @return
     */
    public static Map<String, String> getMtReqParam(TuanGouReq tuanGouReq) {
        Map<String, String> mtReqParam = new HashMap<String, String>();
        // Type 0 signs with token, and every other type, including 1, uses qbToken.
        mtReqParam.put("appAuthToken", tuanGouReq.getType()==0?tuanGouReq.getToken():tuanGouReq.getQbToken());
        mtReqParam.put("charset", "UTF-8");
        // Unix time in whole seconds; for example 12345678 ms gives "12345".
        mtReqParam.put("timestamp", "" + System.currentTimeMillis() / 1000);
        return mtReqParam;
    }

    /**
     * Builds a request filled with fixed sample values; its bizContent holds every key the consume
     * parameters and its payment record read, including count and deal_price.
     */
    public static TuanGouReq getMtReq() {
        TuanGouReq tuanGouReq = new TuanGouReq();
        tuanGouReq.setToken("YOUR_APP_AUTH_TOKEN");
        tuanGouReq.setOgnid("4");
        tuanGouReq.setMethod("queryTradeDetailTQ");
        // This call replaces the method set on the line before, so the method is "consume".
        tuanGouReq.setMethod("consume");
        tuanGouReq.setBizContent("{\"couponcode\":\"77051110350945\",\"count\":2,\"eid\":null,\"ename\":\"4001\",\"eorderid\":null,\"out_bill_no\":\"140012004270001\",\"deal_price\":0.11}");
        tuanGouReq.setMTUrl("http://api.open.cater.meituan.com");
        tuanGouReq.setMtSecret("YOUR_MT_SECRET");

        return tuanGouReq;
    }
}
