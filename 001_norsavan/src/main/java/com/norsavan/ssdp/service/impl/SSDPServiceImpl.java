package com.norsavan.ssdp.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.norsavan.common.ConfUtil;
import com.norsavan.impl.HttpClientUtils;
import com.norsavan.model.Organizations;
import com.norsavan.service.CacheService;
import com.norsavan.ssdp.service.ISSDPService;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Sends the ssdp:alive notice of this store server to the cloud KDS over HTTP instead of
 * multicast: every 30 seconds a JSON POST to kds.pz.url + "ssdp/alive" carrying nts, the store's
 * ognid and ognno, and location, the address (local IP and the web server's port) where the KDS
 * reaches this server. A failed notice is logged and the next one goes out on schedule.
 */
@Service
public class SSDPServiceImpl implements ISSDPService {

    private Logger _log = LoggerFactory.getLogger("kds");

    /** 云餐·kds服务地址 */
    private static final String KDS_URL = ConfUtil.getString("kds.pz.url", "http://127.0.0.1:18093/");

    @Autowired
    private CacheService cacheService;
    @Autowired
    private Environment environment;

    @Override
    public void ssdpAlive() {
        while (true) {
            try {
                Organizations organizations = cacheService.getOrganizations();
                JSONObject alive = new JSONObject();
                alive.put("nts", "ssdp:alive");
                alive.put("ognid", organizations == null ? null : organizations.getOgnid());
                alive.put("ognno", organizations == null ? null : organizations.getOgnno());
                // 本机地址 + web服务端口
                String port = environment.getProperty("local.server.port", environment.getProperty("server.port", "8080"));
                alive.put("location", "http://" + InetAddress.getLocalHost().getHostAddress() + ":" + port + "/");
                String result = HttpClientUtils.toPost(KDS_URL + "ssdp/alive", alive.toJSONString());
                if (result == null) {
                    _log.info("云餐·kds ssdp:alive 发送失败");
                }
            } catch (Exception e) {
                _log.info("云餐·kds ssdp:alive 发送异常", e);
            }
            try {
                TimeUnit.SECONDS.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
