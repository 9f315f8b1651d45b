/*
 * Reports to the order center through CarryOverDateService on each NetWorkEvent, on the
 * "asyncTask" executor, separately from the day-end retry and gateway listeners.
 */
package com.norsavan.listener;

import com.norsavan.event.NetWorkEvent;
import com.norsavan.service.CarryOverDateService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class NetWorkToOCListener {



    @Autowired
    private CarryOverDateService carryOverDateService;

    // 自动上报总部
    @Async("asyncTask")
    @EventListener
    public void autoToOrderCenter(NetWorkEvent event) {
        // The event carries nothing used here; any NetWorkEvent triggers the call.
        carryOverDateService.autoToOrderCenter();
    }
}
