/*
 * Logs around one call that passes the bill list and pre-bill request to preCafeteriaDeposit on
 * the "asyncTask" executor. Any exception from the service is not caught in this class.
 */
package com.norsavan.listener;

import com.norsavan.event.PreCheckoutEvent;
import com.norsavan.service.CafeteriaDepositService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * @desc 预结时处理食堂储值
 */
@Component
public class PreCheckoutListener {
    private static final Logger log = LoggerFactory.getLogger(PreCheckoutListener.class);
    @Autowired
    private CafeteriaDepositService  cafeteriaDepositService;
    @Async("asyncTask")
    @EventListener
    public void handlePreCheckout(PreCheckoutEvent preCheckoutEvent){
        // The ID is taken once for both log lines. A null params or bill list fails here, before
        // the deposit call.
        final String billId = preCheckoutEvent.getParams().getBilllist().getBillid();
        log.info("PreCheckoutListener-handlePreCheckout >>> begin billId:{}",billId);
        cafeteriaDepositService.preCafeteriaDeposit(preCheckoutEvent.getParams().getBilllist(),preCheckoutEvent.getParams().getBillPreReq());
        log.info("PreCheckoutListener-handlePreCheckout >>> end billId:{}",billId);
    }

}
