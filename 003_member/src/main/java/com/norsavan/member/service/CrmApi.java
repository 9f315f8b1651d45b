/*
 * Routes a member-service request by its type entry. Two checks first return a map with code -1
 * and a message; past them, some type values are handed to WSHMember.doSerivce, and the map that
 * comes back gets a fixed sign entry. Any other type value returns a map holding only that sign
 * entry.
 */
package com.norsavan.member.service;

import com.alibaba.druid.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrmApi {

    private static final Logger logger = LoggerFactory.getLogger(CrmApi.class);


    public static Map<String,Object> runFunction(Map<String, Object> params) throws Exception{
        logger.info("**************会员查询开始,参数->"+params+"****************");
        Map<String,Object> resultMap = new HashMap<String,Object>();
        // Both reads call toString directly, so a missing type or memberstoreid key throws
        // NullPointerException before the checks below run.
        String type=params.get("type").toString();
        String memberstoreid=params.get("memberstoreid").toString();
        if(StringUtils.isEmpty(type)){
            resultMap.put("code",-1);
            resultMap.put("msg","当前门店未开通会员系统");
            return resultMap;
        }
        // Type 7 is the one value allowed through with an empty memberstoreid.
        if(!"7".equals(type) &&  StringUtils.isEmpty(memberstoreid)){
            resultMap.put("code",-1);
            resultMap.put("msg","当前门店未配置会员门店ID");
            return resultMap;
        }
        if("1".equals(type) || "4".equals(type) || "5".equals(type) || "7".equals(type)|| "8".equals(type)){
            resultMap=WSHMember.doSerivce(params);
        }
        // The early error returns skip this line, so only maps that reach here carry the sign
        // entry.
        resultMap.put("sign","sfsfsdfsdfsfsdfsd");
        return resultMap;
    }
}
