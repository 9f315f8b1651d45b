/*
 * Gathers a snapshot of this server's host and process state into a ServerTerminalSyncData:
 * database size, version, OS name, organization identifiers from the cache, log folder size,
 * memory, disk and JVM uptime. It then serialises the snapshot to JSON and stores the result in
 * static fields of HandsShakeWithMerchantServiceImpl, where other code can read it. Each helper
 * catches its own exception and returns a fixed error string instead, so one failed probe does not
 * stop the snapshot from being built.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.norsavan.bean.ServerTerminalSyncData;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.ServerTerminalSyncDao;
import com.norsavan.impl.websocket.HandsShakeWithMerchantServiceImpl;
import com.norsavan.service.CacheService;
import com.norsavan.service.ServerTerminalSyncService;
import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServerTerminalSyncServiceImpl implements ServerTerminalSyncService {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private ServerTerminalSyncDao serverTerminalSyncDao;

    @Autowired
    private CacheService cacheService;


    @Override
    public void reloadServerSyncData() {
        ServerTerminalSyncData serverTerminalSyncData = new ServerTerminalSyncData();
        serverTerminalSyncData.setDbDataSize(serverTerminalSyncDao.getDbDataSize());
        serverTerminalSyncData.setServerVersion(PathUtil.getApiVersion());
        serverTerminalSyncData.setSyncTime(((DateFormat) DateFormatThreadLocal.ymdhms.get()).format(new Date()));
        serverTerminalSyncData.setComputerSystem(System.getProperty("os.name"));
        // getOrganizations() is called once per field. Any exception from it escapes this method,
        // because only the helper methods catch exceptions.
        serverTerminalSyncData.setOgnid(cacheService.getOrganizations().getOgnid());
        serverTerminalSyncData.setOgnno(cacheService.getOrganizations().getOgnno());
        serverTerminalSyncData.setOgnname(cacheService.getOrganizations().getOgnname());
        serverTerminalSyncData.setOmsid(cacheService.getOrganizations().getOmsid());
        serverTerminalSyncData.setLogsDataSize(getLogsSize());
        serverTerminalSyncData.setMemoryStatus(getMemoryStatus());
        serverTerminalSyncData.setDiskStatus(diskStatus());
        serverTerminalSyncData.setJreRunTime(getJreRuntime());
        // The snapshot is stored as a JSON string inside another JSON object, so the "shopMonitor"
        // value is double-encoded text. It sits next to a fixed check marker and the omsid.
        Map<String, Object>  map = new HashedMap() {{
            put("shopMonitor",JSON.toJSONString(serverTerminalSyncData));
            put("check", "status");
            put("omsid", serverTerminalSyncData.getOmsid());
        }};
        log.info("服务器信息[{}]",JSON.toJSONString(serverTerminalSyncData));
        // syncData and syncDate are written in two separate assignments, so a reader between them
        // can see the new data with the previous timestamp.
        HandsShakeWithMerchantServiceImpl.syncData = JSON.toJSONString(map);
        HandsShakeWithMerchantServiceImpl.syncDate = new Date();
    }

    /**
     * Sums the byte lengths of the direct entries of the log folder under catalina.home and
     * reports whole megabytes by integer division. For example, 5,767,168 bytes gives 5MB and
     * 500,000 bytes gives 0MB. A missing folder makes listFiles return null, which counts as zero.
     */
    String getLogsSize(){
        try {
            long logsSize = 0;
            String logsPath = System.getProperty("catalina.home")+ "/webapps/norsavan-api/WEB-INF/logs";
            File file = new File(logsPath);
            File[] logs = file.listFiles();
            if(logs!=null) {
                for (File log : logs) {
                    logsSize += log.length();
                }
            }
            if(logsSize == 0 ){
                return "0MB";
            }
            return logsSize/1024/1024+"MB";
        }catch (Exception e){
            this.log.info("获取日志情况出错",e);
            return "获取出错";
        }
    }

    /**
     * Reports used/total physical memory in whole gigabytes, truncated; for example, 16 GiB total
     * with 6.5 GiB free gives "9G/16G". If the platform bean is not the com.sun interface, the
     * cast fails and the exception is caught.
     */
    String getMemoryStatus(){
        try {
            OperatingSystemMXBean mem = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            return (mem.getTotalPhysicalMemorySize()-mem.getFreePhysicalMemorySize())/1024/1024/1024+"G/"+mem.getTotalPhysicalMemorySize()/1024/1024/1024+"G";
        }catch (Exception e){
            log.info("获取内存情况出错",e);
            return "获取出错";
        }
    }

    /**
     * Adds up total and usable space over every filesystem root and reports used as total minus
     * usable, both truncated to whole gigabytes. For example, 500 GiB total with 120.5 GiB usable
     * gives "379G/500G".
     */
    String diskStatus(){
        try{
            long total = 0;
            long use = 0;
            for (File file:File.listRoots()){
                total += file.getTotalSpace();
                use += file.getUsableSpace();

            }
            return (total-use)/1024/1024/1024+"G/"+total/1024/1024/1024+"G";
        }catch (Exception e){
            log.info("获取硬盘空间出错",e);
            return "获取出错";
        }
    }

    /**
     * Uptime is the current time minus the JVM start time, in milliseconds, split into whole hours
     * and the remaining minutes, with seconds dropped. For example, 5,430,000 ms gives
     * "1Hour30min".
     */
    String getJreRuntime(){
        try {
            RuntimeMXBean bean= ManagementFactory.getRuntimeMXBean();
            long startTime = bean.getStartTime();
            long runTime = new Date().getTime()-startTime;
            return runTime/1000/60/60+"Hour"+runTime/1000/60%60+"min";
        }catch (Exception e){
            log.info("获取jre运行时长出错",e);
            return "获取出错";
        }
    }
}
