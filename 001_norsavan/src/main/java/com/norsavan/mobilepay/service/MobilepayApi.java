package com.norsavan.mobilepay.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.impl.HttpClientUtils;
import com.norsavan.mobilepay.model.MobileParameter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the mobile-payment gateway (Alipay, WeChat and Aomi channels). runFunction posts the
 * whole MobileParameter as JSON to the gateway root it carries, at /mobilepay/ followed by the
 * method (payTrade, payMicropay, refundTrade, payRefund, ...). The gateway's JSON reply is
 * returned as a map (code "0" success, msg, and paymentAccount, the payment record); when the
 * gateway cannot be reached or its reply cannot be read, code "1" is returned with the message
 * held as the only key of the msg map.
 */
public class MobilepayApi {

    private static final Logger logger = LoggerFactory.getLogger(MobilepayApi.class);

    public static Map<String, Object> runFunction(MobileParameter mobileParameter) {
        String url = mobileParameter.getGatewayUrl() + "/mobilepay/" + mobileParameter.getMethod();
        String result = HttpClientUtils.toPost(url, JSON.toJSONString(mobileParameter));
        logger.info("移动支付请求[{}],返回[{}]", url, result);
        JSONObject resJson = null;
        try {
            resJson = result == null ? null : JSON.parseObject(result);
        } catch (Exception e) {
            logger.info("移动支付返回数据无法解析", e);
        }
        Map<String, Object> resMap = new HashMap<>();
        if (resJson == null || resJson.get("code") == null) {
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {{
                put("移动支付请求失败!", null);
            }});
            return resMap;
        }
        resMap.putAll(resJson);
        return resMap;
    }
}
