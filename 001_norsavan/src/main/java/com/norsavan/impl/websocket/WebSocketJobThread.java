/*
 * Handles one incoming platform message away from the socket thread, passing its JSON text to a
 * service chosen by the type string. The services are looked up by bean name through
 * SpringContextUtil on each run; unknown types do nothing, and only pay_success failures are
 * retried.
 */
package com.norsavan.impl.websocket;

import com.norsavan.impl.SpringContextUtil;
import com.norsavan.service.SaulPayService;
import com.norsavan.service.WdcgzhOrderService;
import com.norsavan.service.WeixOrderService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebSockekt推送数据任务，作为线程池形式处理
 *
 */
public class WebSocketJobThread implements Runnable {
	
	private Logger log = LoggerFactory.getLogger(WebSocketJobThread.class);

    private String type;
    private String jsonStr;

    public WebSocketJobThread(String type, String message) {
        this.type = type;
        this.jsonStr = message;
    }

    @Override
    public void run() {
        SaulPayService saulPayService = (SaulPayService) SpringContextUtil.getBean("saulPayServiceImpl");
        WeixOrderService weixOrderService = (WeixOrderService) SpringContextUtil.getBean("weixOrderServiceImpl");
        WdcgzhOrderService wdcgzhOrderService = (WdcgzhOrderService)SpringContextUtil.getBean("wdcgzhOrderServiceImpl");
        // Only the pay_success case catches exceptions; failures of the other handlers propagate
        // out of run.
        switch (type){
            case "order":
                weixOrderService.uploadAfterPaymentBill(jsonStr);
                break;
            case "point":
                wdcgzhOrderService.getBeforePaymentBill(jsonStr);
                break;
            case "pull_order":
                saulPayService.uploadOrder(jsonStr);
                break;
            case "insert_order":
                weixOrderService.weixOrder(jsonStr,1);
                break;
            case "pay_success":
                try {
                    saulPayService.checkBill(jsonStr,null,1);
                }catch (Exception e){
                    log.info("WebSocketJobThread----扫付结账失败");
                    checkAgain(jsonStr,saulPayService,3);
                }
                break;
        }
    }

    /**
     * Retries checkBill after a 300 ms pause, recursing with num one lower until a call succeeds
     * or num reaches 0. Starting from 3, the log reads attempt 1, 2 and 3, so there are at most
     * three retries and about 900 ms of waiting; an interrupted sleep counts as a failed try.
     */
    private void checkAgain(String checkJson,SaulPayService saulPayService,int num){
        try {
            Thread.sleep(300);
            saulPayService.checkBill(checkJson,null,1);
        }catch (Exception e){
            log.info("扫付重试结账第"+(4-num)+"次");
            num-=1;
            if(num>0){
                checkAgain(checkJson,saulPayService,num);
            }
        }
    }
}
