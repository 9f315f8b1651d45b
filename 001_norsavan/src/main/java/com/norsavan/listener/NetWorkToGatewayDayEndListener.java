/*
 * Reports day-end to the gateway through CarryOverDateService on every NetWorkEvent, on the
 * "asyncTask" executor, beside the other listeners that react to the same event.
 */
package com.norsavan.listener;

import com.norsavan.event.NetWorkEvent;
import com.norsavan.service.CarryOverDateService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class NetWorkToGatewayDayEndListener {



    @Autowired
    private CarryOverDateService carryOverDateService;

    // 自动上报总部
    @Async("asyncTask")
    @EventListener
    public void autoToOrderCenter(NetWorkEvent event) {
        // The event itself is not read; publishing any NetWorkEvent is enough to trigger the
        // report.
        carryOverDateService.autoToGateWayDayEnd();
    }
}
