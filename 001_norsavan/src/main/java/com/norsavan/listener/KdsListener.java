/*
 * Pushes order dishes to a kitchen display (KDS) when an order event arrives, on Spring's
 * "asyncTask" executor so the publisher never waits. Both handlers read the cached parameter
 * setting on every call and push only when its kds flag is 1, choosing the service by kdstype.
 * handleOrderDish then forwards the event's Pms bill copies to CxjKdsService, either as a new bill
 * or as added dishes. handleEcoOrderDish uses the same push path, then sets the bill's tatype from
 * the event's source code. The listener keeps no state of its own between calls.
 */
package com.norsavan.listener;

import com.norsavan.bean.OrderDishesReq;
import com.norsavan.event.EcoOrderDishEvent;
import com.norsavan.event.OrderDishEvent;
import com.norsavan.inte.kds_pz.service.IKdsService;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.CxjKdsService;
import com.norsavan.service.KdsService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class KdsListener {

    private static final Logger log = LoggerFactory.getLogger(KdsListener.class);

    @Autowired
    private CacheService cacheService;

    @Autowired
    private KdsService kdsService;

    @Autowired
    private IKdsService iKdsService;

    @Autowired
    private CxjKdsService cxjKdsService;

    @Async("asyncTask")
    @EventListener
    public void handleOrderDish(OrderDishEvent event) {
        // Every exception, including one from a null field in the event, is caught and logged at
        // error with its stack trace, so a failure never reaches the publisher and the end log is skipped.
        try {
            String billId = event.getParams().getBilllist().getBillid();
            log.info("KdsListener-handleOrderDish >>> begin billId:{}", billId);
            // Bills at table "000" or with a bill number starting with "2" skip both the KDS push
            // and the Pms sync and go straight to the end log; an empty bill number makes
            // substring throw, which the catch below logs.
            if(!"000".equals(event.getParams().getBilllist().getTableno()) && !"2".equals(event.getParams().getBilllist().getBillno().substring(0,1))){
                Parametersetting parametersetting = cacheService.getParameterSetting();
                // A null setting or any kds value other than 1 skips only this push; the Pms sync
                // below still runs for the same bill.
                if(parametersetting!=null && parametersetting.getKds() == 1){
                    Table table = event.getParams().getTable();
                    Billlist billlist = event.getParams().getBilllist();
                    List<Billdetailedlist> billdetailedlists = event.getParams().getBilldetailedlistLists();
                    OrderDishesReq orderDishesReq = event.getParams().getOrderDishesReq();
                    Organizations organizations = cacheService.getOrganizations();
                    log.info("KdsListener-handleOrderDish Kdstype:{}", parametersetting.getKdstype());
                    // Example: kdstype 2 sends bill, table and lines to KdsService; kdstype 1
                    // sends them to IKdsService along with the original request and the cached
                    // organization; any other value pushes nothing.
                    if (parametersetting.getKdstype() == 2) {
                        kdsService.sayToKdsForOrderDishes(billlist, table, billdetailedlists);
                    } else if (parametersetting.getKdstype() == 1) {
                        iKdsService.orderDish(table, billlist, billdetailedlists, orderDishesReq, organizations);
                    }
                }
                // 若是行健KDS不为空,则同步KDS
                if (event.getParams().getBilllistPms()!=null && event.getParams().getBilldetailedlistListsPms()!=null){
                    boolean isNewOrder = event.getParams().getIsNewOrder();
                    Billlist billlistCxj = event.getParams().getBilllistPms();
                    Userinfo userinfo = event.getParams().getUserinfoPms();
                    List<Billdetailedlist> billdetailedlistsCxj = event.getParams().getBilldetailedlistListsPms();
                    log.info("KdsListener-handleOrderDish >>> 同步餐行健KDS");
                    // A new order is synced only when its Pms line list has items, while an
                    // existing order goes to synchroAddBillDetailed whatever the list holds.
                    if(isNewOrder){
                        if(!CollectionUtils.isEmpty(billdetailedlistsCxj )){
                            cxjKdsService.synchroAddBill(billlistCxj, billdetailedlistsCxj, userinfo, event.getParams().getBilldetailedTopping());
                            log.info("KdsListener-handleOrderDish >>> 同步餐行健KDS 新增下单");
                        }
                    }else{
                        cxjKdsService.synchroAddBillDetailed(billlistCxj, billdetailedlistsCxj, userinfo, event.getParams().getBilldetailedTopping());
                        log.info("KdsListener-handleOrderDish >>> 同步餐行健KDS 加菜");
                    }

                }
            }

            log.info("KdsListener-handleOrderDish >>> end billId:{}", billId);
        } catch (Exception e) {
            log.error("KdsListener-handleOrderDish failed to push order to KDS", e);
        }
    }

    @Async("asyncTask")
    @EventListener
    public void handleEcoOrderDish(EcoOrderDishEvent event) {
        // Unlike handleOrderDish, this handler has no try/catch and no table or bill-number
        // filter, so a push is attempted for every eco order, and any exception ends the method on
        // the async thread.
        log.info("KdsListener-handleEcoOrderDish >>> begin billId:{}", event.getBilllistPms().getBillid());

        Parametersetting parametersetting = cacheService.getParameterSetting();
        // The bill pushed here is the event's Pms bill; there is no separate plain bill on this
        // event.
        if (parametersetting != null && parametersetting.getKds() == 1) {
            Table table = event.getTable();
            Billlist billlist = event.getBilllistPms();
            List<Billdetailedlist> billdetailedlists = event.getBilldetailedlistListsPms();
            OrderDishesReq orderDishesReq = event.getOrderDishesReq();
            Organizations organizations = cacheService.getOrganizations();
            log.info("KdsListener-handleOrderDish Kdstype:{}", parametersetting.getKdstype());
            if (parametersetting.getKdstype() == 2) {
                kdsService.sayToKdsForOrderDishes(billlist, table, billdetailedlists);
            } else if (parametersetting.getKdstype() == 1) {
                iKdsService.orderDish(table, billlist, billdetailedlists, orderDishesReq, organizations);
            }
        }



        // These are the same table and bill objects used above; table1 must not be null, or
        // getTableno throws.
        Table  table1 = event.getTable();
        Billlist  billlist1 = event.getBilllistPms();

        Integer source = event.getEcoSource();
        // 外卖订单按来源设置外卖类型
        if (table1.getTableno().equals("000")) {
            log.info("外卖订单-订单编号-------" + billlist1.getBillno());

            log.info("外卖订单-source-------" + source);
            // A null or 0 source leaves tatype untouched, and tables other than "000" never reach
            // this mapping.
            if (source != null && source != 0) {
                // Example: source 3 sets tatype 4 and source 86 sets 7; a nonzero code not listed,
                // such as 4, falls to default and sets 9.
                switch (source) {
                    case 2:
                        billlist1.setTatype(6);
                        break;
                    case 3:
                        billlist1.setTatype(4);
                        break;
                    case 5:
                        billlist1.setTatype(2);
                        break;
                    case 9:
                        billlist1.setTatype(1);
                        break;
                    case 10:
                        billlist1.setTatype(3);
                        break;
                    case 11:
                        billlist1.setTatype(5);
                        break;
                    case 23:
                        billlist1.setTatype(8);
                        break;
                    case 86:
                        billlist1.setTatype(7);
                        break;
                    default:
                        billlist1.setTatype(9);
                        break;
                }
            }
        }

    }
}
