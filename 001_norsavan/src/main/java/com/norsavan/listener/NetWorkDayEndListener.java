/*
 * Retries day-end processing through CarryOverDateService on every NetWorkEvent. Two other
 * listeners handle the same event, and nothing here fixes the order in which the three run.
 */
package com.norsavan.listener;

import com.norsavan.event.NetWorkEvent;
import com.norsavan.service.CarryOverDateService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class NetWorkDayEndListener {

    @Autowired
    private CarryOverDateService carryOverDateService;

    // 自动重试日结
    @Async("asyncTask")
    @EventListener
    public void autoCallRetryDayEnd(NetWorkEvent event) {
        // The event's content is not read; any NetWorkEvent triggers the retry.
        carryOverDateService.autoCallRetryDayEnd();
    }
}
