/*
 * Routes a group-buying request by its type: types 0 and 1 are handed to MeiTuanService, whose
 * result map is returned as is, and any other type gets an error map with code "1".
 */
package com.norsavan.tuangou.main;

import com.norsavan.tuangou.model.TuanGouReq;
import com.norsavan.tuangou.service.MeiTuanService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TuanGouApi {
    private static final Logger logger = LoggerFactory.getLogger(TuanGouApi.class);
    public static Map<String, Object> tuanGouApi(TuanGouReq tuanGouReq) {
        Map<String, Object> res = new HashMap<String, Object>();
                // The type only selects the handler here; inside MeiTuanService it also decides
                // which token authorizes the call and how a successful reply is shaped.
                switch (tuanGouReq.getType()) {
                    case 0:
                    case 1:
                        res = MeiTuanService.meituan(tuanGouReq);
                        break;
                    default:
                        res.put("code","1");
                        res.put("msg","不支持的请求类型");
                        logger.info("不支持的请求类型");
                        break;
                }
                return res;
            }
}
