/*
 * Processes pending KDS events read from KdsEventDao in two passes. Weighing events become
 * weighing requests on bill lines, and sell-out events become sell-off requests sent through the
 * gateway. An event's status is updated only when the service it was passed to returns code "0",
 * so a failed event is left as it was.
 */
package com.norsavan.impl;

import com.norsavan.bean.SellOffReq;
import com.norsavan.bean.WeighingDishesReq;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.KdsEventDao;
import com.norsavan.model.KdsEvent;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.GuqingService;
import com.norsavan.service.KdsEventService;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class KdsEventServiceImpl implements KdsEventService {

    private Logger logger = LoggerFactory.getLogger(KdsEventServiceImpl.class);

    @Autowired
    private BilldetailedlistService billdetailedlistService;

    @Autowired
    private BillPriceService billPriceService;

    @Autowired
    private GuqingService guqingService;

    @Autowired
    private KdsEventDao kdsEventDao;

    @Override
    public void kdsEvent() {
        // Weighing runs before sell-out. An exception in the weighing pass skips the sell-out pass
        // for this call; it is logged and not rethrown.
        try {
            this.kdsWeight();
            this.kdsSellOut();
        }catch (Exception ex) {
            logger.error("Kds事件处理失败", ex);
        }
    }

    @Override
    public void kdsWeight() {
        List<KdsEvent> kdsEventList = this.kdsEventDao.listWeightEvent();
        for(KdsEvent kdsEvent : kdsEventList) {
            WeighingDishesReq weighingDishesReq = new WeighingDishesReq();
            // The event's dish number is used as the bill line id, and its count becomes the
            // weighed amount.
            weighingDishesReq.setBilldetailedId(kdsEvent.getDishNo());
            weighingDishesReq.setCzCount(kdsEvent.getCount());
            Map<String,Object> map = this.billdetailedlistService.weighingDishes(weighingDishesReq);
            // Writing "0".equals(...) lets a map that has no "code" entry count as a failure
            // instead of throwing.
            if("0".equals(map.get("code"))) {
                this.kdsEventDao.updateStatus(kdsEvent);
            }
        }
    }

    @Override
    public void kdsSellOut() {
        List<KdsEvent> kdsEventList = this.kdsEventDao.listSellOutEvent();
        for(KdsEvent kdsEvent : kdsEventList) {
            SellOffReq sellOffReq = new SellOffReq();
            sellOffReq.setGuqingtype(1);
            sellOffReq.setDishesid(kdsEvent.getDishId());
            sellOffReq.setDnids(Collections.singletonList(kdsEvent.getUnitId()));
            // A fixed operator number of "-999" is sent with every KDS sell-off.
            sellOffReq.setEpno(String.valueOf("-999"));
            sellOffReq.setGuqingMsg("Kds沽清");
            // A positive count sends flag 4, with value set to the count truncated to an int (2.7
            // becomes "2") and value2 set to getPtidNow(false). A count of 0 or less sends flag 1,
            // with value set to getPtidNow(false).
            if(kdsEvent.getCount() > 0) {
                sellOffReq.setGuqingflag(4);
                sellOffReq.setValue(String.valueOf(Double.valueOf(kdsEvent.getCount()).intValue()));	//沽清数量
                sellOffReq.setValue2(String.valueOf(this.billPriceService.getPtidNow(false)));
            }else {
                sellOffReq.setGuqingflag(1);
                sellOffReq.setValue(String.valueOf(this.billPriceService.getPtidNow(false)));
            }
            // The request is sent to the URL returned by PathUtil.getGatewayUrl(), and only code
            // "0" marks the event as handled.
            Map<String,Object> map = this.guqingService.setSellOfnew(sellOffReq, PathUtil.getGatewayUrl());
            if("0".equals(map.get("code"))) {
                this.kdsEventDao.updateStatus(kdsEvent);
            }
        }
    }
}
