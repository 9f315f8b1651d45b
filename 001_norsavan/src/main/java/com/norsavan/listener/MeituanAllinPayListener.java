/*
 * On each order event, cancels the bill's pay order by bill number when the bill carries a nonzero
 * pay id. It runs on the "asyncTask" executor alongside the other listeners of the same event.
 */
package com.norsavan.listener;

import com.norsavan.event.OrderDishEvent;
import com.norsavan.model.Billlist;
import com.norsavan.service.MeituanAllinPayService;
import com.norsavan.service.WeixOrderService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class MeituanAllinPayListener {

    private static final Logger log = LoggerFactory.getLogger(KdsListener.class);

    @Autowired
    private WeixOrderService weixOrderService;

    @Autowired
    private MeituanAllinPayService meituanAllinPayService;


    @Async("asyncTask")
    @EventListener
    public void handleOrderDish(OrderDishEvent event) {
        String billId = event.getParams().getBilllist().getBillid();
        log.info("MeituanAllinPayListener-handleOrderDish >>> begin billId:{}", billId);


        Billlist billlist = event.getParams().getBilllist();
        // 如果美团order_id不为空
        if(billlist.getMeituanAllinPayId().compareTo(0L) != 0) {
            // 撤单
            meituanAllinPayService.cancel(billlist.getBillno());
        }

        log.info("MeituanAllinPayListener-handleOrderDish >>> end billId:{}", billId);
    }
}
