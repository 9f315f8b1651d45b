package com.norsavan.member.service;

import cn.hutool.crypto.SecureUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.member.utils.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the member CRM. doSerivce sends one CRM call as a form POST to the params' url with
 * appid, method, req (the bizContent JSON; shop_id is filled from memberstoreid when the request
 * has none), ts (seconds), v "2.0" and sig, the MD5 (lower case) of those fields sorted by name
 * as k=v joined with '&', followed by "&appsecret=" and the secret. The CRM answers
 * {errcode, errmsg, res}; that reply comes back under "list" with code "0", while no reply or an
 * unreadable one gives code "1".
 */
public class WSHMember {

    private static final Logger logger = LoggerFactory.getLogger(WSHMember.class);

    public static Map<String, Object> doSerivce(Map<String, Object> params) throws Exception {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        String url = params.get("url") == null ? "" : params.get("url").toString();
        if ("".equals(url)) {
            resultMap.put("code", "1");
            resultMap.put("msg", "当前门店未配置会员系统地址");
            return resultMap;
        }
        JSONObject req = params.get("bizContent") == null ? new JSONObject() : JSON.parseObject(params.get("bizContent").toString());
        if (req == null) {
            req = new JSONObject();
        }
        // 请求未带门店时使用会员门店ID
        if (!req.containsKey("shop_id") && params.get("memberstoreid") != null) {
            req.put("shop_id", params.get("memberstoreid").toString());
        }
        Map<String, String> form = new TreeMap<String, String>();
        form.put("appid", params.get("appid") == null ? "" : params.get("appid").toString());
        form.put("method", params.get("method").toString());
        form.put("req", req.toJSONString());
        form.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        form.put("v", "2.0");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        sb.append("appsecret=").append(params.get("appsecret") == null ? "" : params.get("appsecret").toString());
        form.put("sig", SecureUtil.md5(sb.toString()));

        String result = HttpClientUtils.httpPost(url, form);
        logger.info("**************会员请求[" + form.get("method") + "],返回->" + result + "****************");
        JSONObject resJson = null;
        try {
            resJson = result == null ? null : JSON.parseObject(result);
        } catch (Exception e) {
            logger.info("会员系统返回数据无法解析", e);
        }
        if (resJson == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", "会员系统请求失败");
            return resultMap;
        }
        resultMap.put("code", "0");
        resultMap.put("msg", "Successfuloperation!");
        resultMap.put("list", resJson);
        return resultMap;
    }
}
