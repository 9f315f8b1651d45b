/*
 * Sends stored print jobs as JSON to the print_rawdata endpoint at CxjSSDPUtils.kdsServerIp and
 * tracks each job's delivery through PmsPrinterInfoDao. A job is sent by id through send(Integer),
 * or handed to listeners as a PmsPrintEvent through notify. Any job whose post gets no reply is
 * marked with the failed status, and loopSend picks it up again. Once a reply arrives, the job's
 * row is deleted whatever the reply says, so a job is retried only while the endpoint stays
 * silent.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.norsavan.common.utils.HttpUtils;
import com.norsavan.dao.PmsPrinterInfoDao;
import com.norsavan.event.PmsPrintEvent;
import com.norsavan.model.PmsPrinterInfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.PmsPrinterService;
import com.norsavan.service.TaskService;
import com.norsavan.ssdp.utils.CxjSSDPUtils;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Service
public class PmsPrinterServiceImpl implements PmsPrinterService {
    private static final Logger log = LoggerFactory.getLogger(PmsPrinterServiceImpl.class);

    /**
     * Stored status for a job whose post got an empty reply; loopSend selects rows by this value.
     */
    private static final int PMS_PRINT_FAILED_STATUS = 2;

    @Resource
    private PmsPrinterInfoDao pmsPrinterInfoDao;
    
    @Autowired
    private CacheService cacheService;
    
    @Autowired
    private TaskService taskService;

    @Autowired
    private ApplicationEventPublisher eventPublisher;

    public PmsPrinterInfo selectByInfoId(Integer infoId) {
        return pmsPrinterInfoDao.selectByInfoId(infoId);
    }

    /**
     * Returns false when no row has this id; otherwise returns the result of the private send.
     */
    @Override
    public boolean send(Integer infoId) {
        PmsPrinterInfo info = pmsPrinterInfoDao.selectByInfoId(infoId);
        if (!ObjectUtils.isEmpty(info)) {
            return send(info);
        }
        return false;
    }

    /**
     * Only publishes the event; whatever handles it runs in the event listeners, not here.
     */
    public void notify(Integer infoId) {
        PmsPrintEvent event = new PmsPrintEvent(this, infoId);
        eventPublisher.publishEvent(event);
    }

    /**
     * Runs 60000 ms after the previous run ends, starting after the configured initial delay. It
     * does nothing unless getOmpSchema() is 1 and checkMaster() is true.
     */
    @Scheduled(fixedDelay = 60000, initialDelayString = "${jobs.initial-delay}")
    public void loopSend() {
    	if(!(cacheService.getOmpSchema() ==1 && taskService.checkMaster())) {
    		return ;
    	}

        List<PmsPrinterInfo> infoList = pmsPrinterInfoDao.selectByStatus(PMS_PRINT_FAILED_STATUS);
        if (!CollectionUtils.isEmpty(infoList)) {
            // Jobs are sent one after another. A job that fails again stays at status 2 and comes
            // back on the next run.
            infoList.forEach(this::send);
        }
    }

    public Long insert(PmsPrinterInfo info) {
        return pmsPrinterInfoDao.insert(info);
    }

    private boolean send(PmsPrinterInfo info) {
    	String url = CxjSSDPUtils.kdsServerIp + "/api/print_rawdata/index";
        RawData data = new RawData(info.getPrintIp(), info.getPrintName(), info.getPrintType(),
                info.getWorkstationName(), info.getRawData(), info.getId());
        // An empty or null reply is the only case counted as a failed delivery.
        String response = HttpUtils.httpPostJson(url, JSON.toJSONString(data), null);
        if (!StringUtils.isEmpty(response)) {
            JSONObject result;
            // A reply that isn't valid JSON counts as an error reply, not a delivery failure.
            try {
                result = JSON.parseObject(response);
            } catch (RuntimeException e) {
                result = null;
            }
            // A code other than "0", or a reply that could not be parsed, is only logged; the job
            // is not kept for retry.
            if (result == null || !"0".equals(String.valueOf(result.get("code")))) {
                log.info("输出PMS打印错误，打印机{} 打印任务{}",  info.getPrintName(), info.getPrinterInfoId());
            }

            // The row is removed once any reply arrives, so a job the server rejected is not
            // resent.
            pmsPrinterInfoDao.delete(info.getId());

            return true;
        }

        // The row stays in place with the failed status and the method reports false.
        pmsPrinterInfoDao.update(info.getId(), PMS_PRINT_FAILED_STATUS);

        return false;
    }

    /**
     * JSON body for the print request. The getter annotations set the wire keys; the printer IP
     * goes out under "sub_store_id".
     */
    class RawData {
        private final String printerName;
        private final String rawData;
        private final String printIp;
        private final String printType;
        private final String workstationName;
        private final Long requestId;

        public RawData(String printIp, String printerName, String printType,
                       String workstationName, String rawData, Long requestId) {
            this.printerName = printerName;
            this.printIp = printIp;
            this.rawData = rawData;
            this.printType = printType;
            this.workstationName = workstationName;
            this.requestId = requestId;
        }

        @JSONField(name = "printer_name")
        public String getPrinterName() {
            return printerName;
        }

        @JSONField(name = "raw_data")
        public String getRawData() {
            return rawData;
        }

        @JSONField(name = "sub_store_id")
        public String getPrintIp() {
            return printIp;
        }

        @JSONField(name = "print_type")
        public String getPrintType() {
            return printType;
        }

        @JSONField(name = "workstation_name")
        public String getWorkstationName() {
            return workstationName;
        }

        /**
         * Carries the row id, not the printer info id.
         */
        @JSONField(name = "request_id")
        public Long getRequestId() {
            return requestId;
        }
    }
}
