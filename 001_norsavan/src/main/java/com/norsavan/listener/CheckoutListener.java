/*
 * When a checkout event is published, settles the bill's cafeteria deposit on the "asyncTask"
 * executor, away from the publishing thread, and passes along the bill list and the checkout
 * request from the event.
 */
package com.norsavan.listener;

import com.norsavan.event.CheckoutEvent;
import com.norsavan.service.CafeteriaDepositService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class CheckoutListener {

    private static final Logger log = LoggerFactory.getLogger(CheckoutListener.class);
    @Autowired
    private CafeteriaDepositService cafeteriaDepositService;

    @Async("asyncTask")
    @EventListener
    public void handleCheckout(CheckoutEvent event){
        // The bill ID is read once for both log lines. A null params or bill list throws here,
        // before the service is called.
        final String billId = event.getParams().getBilllist().getBillid();
        log.info("CheckoutListener-handleCheckout >>> begin billId:{}",billId);
        cafeteriaDepositService.checkoutCafeteriaDeposit(event.getParams().getBilllist(),event.getParams().getCheckOutReq());
        log.info("CheckoutListener-handleCheckout >>> end billId:{}",billId);
    }
}
