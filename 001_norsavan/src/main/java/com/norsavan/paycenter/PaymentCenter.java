package com.norsavan.paycenter;

import cn.hutool.crypto.SecureUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.impl.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the payment centre. paymentCenter posts the caller's request map as JSON to the
 * centre address held in the store's mobile-payment settings, at the path named by its
 * centerMethod (prepay, queryOrder, queryRefund, refund, authcodetoopenid), signed with the
 * centre's appid and secret key. The reply is returned as a map with code ("0" success), msg (the
 * centre's message text) and, when the centre sends it, bizData; a missing centre address, an
 * unreachable centre or an unreadable reply gives code "1".
 */
public class PaymentCenter {

    private static final Logger logger = LoggerFactory.getLogger(PaymentCenter.class);

    public static Map<String, Object> paymentCenter(Map<String, Object> reqMap, String centreurl, String appid, String secretkey) {
        Map<String, Object> resultMap = new HashMap<>();
        if (centreurl == null || "".equals(centreurl)) {
            resultMap.put("code", "1");
            resultMap.put("msg", "支付中心地址未配置");
            return resultMap;
        }
        String centerMethod = String.valueOf(reqMap.get("centerMethod"));
        String url = (centreurl.endsWith("/") ? centreurl : centreurl + "/") + centerMethod;
        // 请求体：调用方参数 + appId + 时间戳 + 签名
        Map<String, Object> body = new HashMap<>(reqMap);
        body.put("appId", appid);
        body.put("timestamp", String.valueOf(System.currentTimeMillis()));
        body.put("sign", sign(body, secretkey));
        String result = HttpClientUtils.toPost(url, JSON.toJSONString(body));
        logger.info("支付中心请求[{}],返回[{}]", url, result);
        JSONObject resJson = null;
        try {
            resJson = result == null ? null : JSON.parseObject(result);
        } catch (Exception e) {
            logger.info("支付中心返回数据无法解析", e);
        }
        if (resJson == null || resJson.get("code") == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", "支付中心请求失败");
            return resultMap;
        }
        resultMap.putAll(resJson);
        resultMap.put("code", resJson.getString("code"));
        return resultMap;
    }

    /**
     * MD5 (upper case) of the non-empty parameters sorted by name as k=v joined with '&',
     * followed by "&key=" and the secret key.
     */
    private static String sign(Map<String, Object> body, String secretkey) {
        StringBuilder sb = new StringBuilder();
        new TreeMap<>(body).forEach((k, v) -> {
            if (v != null && !"".equals(v.toString())) {
                sb.append(k).append("=").append(v).append("&");
            }
        });
        sb.append("key=").append(secretkey);
        return SecureUtil.md5(sb.toString()).toUpperCase();
    }
}
