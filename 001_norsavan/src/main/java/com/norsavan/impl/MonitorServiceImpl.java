/*
 * Checks the sizes of today's servlet-container stdout log and four application logs. When a size
 * passes 80 MB, it sends an alert through a chat-robot webhook. Runs matching the version or
 * address checks skip all checks. The alert text carries the store name and number, the version
 * and the head-office URL. The text is escaped into a JSON body and posted, and any send failure
 * is only logged.
 */
package com.norsavan.impl;

import com.norsavan.common.ConfUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.model.Organizations;
import com.norsavan.service.MonitorService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MonitorServiceImpl implements MonitorService{
    private Logger logger = LoggerFactory.getLogger(MonitorServiceImpl.class);
    @Autowired
    private OrganizationsDao organizationsDao;

    @Override
    public void monitorLog() {
        // An API version containing "x", or a web URL containing any of the listed address
        // fragments, makes the method do nothing.
        if(PathUtil.getApiVersion().indexOf("x")!=-1||PathUtil.getWebUrl().indexOf("192.168.1")!=-1||PathUtil.getWebUrl().indexOf("203.0.113.10")!=-1||PathUtil.getWebUrl().indexOf("203.0.113.20")!=-1){

        }else{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String today = sdf.format(new Date());
            String msg = "";
            // 获取tomcat日志大小
            String tomcatLogPath = System.getProperty("catalina.home") + "/logs/pinzhitomcat-stdout." + today + ".log";
            File tomcatFile = new File(tomcatLogPath);
            long tomcatFileSize = tomcatFile.length();
            // 获取api日志大小
            String apiLog = MonitorServiceImpl.class.getResource("/").toString();
            apiLog = apiLog.replace("classes/","logs/log.log");
            apiLog = File.separatorChar == '\\' ? apiLog.replace("file:/","") : apiLog.replace("file:","");
            //微信扫付日志：log.weix.log
            //eco日志：log.eco.log
            String ecoLog = apiLog.replace("logs/log.log","logs/log.eco.log");
            String weixLog = apiLog.replace("logs/log.log","logs/log.weix.log");
            String mobileLog = apiLog.replace("logs/log.log","logs/log.mobile.log");
            File apiFile = new File(apiLog);
            File ecoFile = new File(ecoLog);
            File weixFile = new File(weixLog);
            File mobileFile = new File(mobileLog);
            long apiFileSize = apiFile.length();
            long ecoFileSize = ecoFile.length();
            long weixFileSize = weixFile.length();
            long mobileFileSize = mobileFile.length();
            logger.info(tomcatLogPath+"/pinzhitomcat-stdout.log"+"--日志大小："+tomcatFileSize);
            logger.info(apiLog+"/log.log"+"--API日志大小："+apiFileSize);
            logger.info(ecoLog+"/log.log"+"--ECO日志大小："+ecoFileSize);
            logger.info(weixLog+"/log.log"+"--微信/扫付日志大小："+weixFileSize);
            logger.info(mobileLog+"/log.log"+"--移动pos日志大小："+mobileFileSize);
            // 如果超过80M警告,80*1024*1024 = 83886080
            long logSize = 83886080;
            if(tomcatFileSize > logSize){
                msg = msg + tomcatFile.getName() + "日志大小:" + tomcatFileSize / 1024 / 1024 + "Mb\r\n";
            }
            // Only the main API log's size is tested here. When it passes the limit, the other
            // three sizes are reported too, whatever their own size.
            if(apiFileSize > logSize ) {
                msg = msg + "API日志大小:" + apiFileSize / 1024 / 1024 + "Mb\r\n";
                msg = msg + "微信/扫付日志大小:" + weixFileSize / 1024 / 1024 + "Mb\r\n";
                msg = msg + "ECO日志大小:" + ecoFileSize / 1024 / 1024 + "Mb\r\n";
                msg = msg + "移动pos日志大小:" + mobileFileSize / 1024 / 1024 + "Mb\r\n";
            }
            // The alert is sent only when at least one line was added above.
            if(!msg.equals("")){
                this.sendToDingding(msg);
            }
        }
    }

    @Override
    public void sendToDingding(String wrongMsg) {
        Organizations organizations = this.organizationsDao.getStoreOrg();
        // The header uses the merchant name when set, or else the organisation name, followed by
        // "-name[number]". It is empty when no store organisation is found.
        String msg = "【日志过大异常】\r\n"+(organizations==null?"":(
                organizations.getMerchantname()!=null?organizations.getMerchantname():organizations.getOgnname())+
                "-"+organizations.getOgnname()+"["+organizations.getOgnno()+"]")+"\r\n"+
                "收银版本号:"+PathUtil.getApiVersion()+"\r\n"+
                "总部地址:"+ PathUtil.getWebUrl()+"\r\n"+
                "异常日志信息:"+"\r\n"+
                wrongMsg;
        logger.info("发送钉钉----"+msg);
        try {
            //发送钉钉
            String webhook = ConfUtil.getString("dingtalk.robot.url", "http://127.0.0.1:18089/robot/send?access_token=");
            // 转义后再放入JSON字符串
            String escapedMsg = msg.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
            String content = "{ \"msgtype\": \"text\", \"text\": {\"content\": \""+escapedMsg+"\"}}";
            // A failed post is only logged, so monitorLog's caller never sees the error.
            HttpClientUtils.toPost(webhook,content);
        }catch(Exception ee){
            logger.info("钉钉发送失败",ee);
        }
    }
}
