/*
 * Forwards table lifecycle events (open table, order dishes, pre-checkout, clean table, checkout)
 * to YiDingService. Each handler runs on the "asyncTask" executor and returns at once when
 * cacheService.getOmpSchema() is 1. Otherwise it filters on the table number, fatherid and the
 * cached Easyset flags before building a request. Opening and checkout build maps keyed by
 * "operationtype" and send them through meituanoperationType or operationType, depending on
 * easysettype. Handlers that call syncResvOrder for the table's resv_order remove that key from
 * the static YiDingServiceImpl.resvOrders map in a finally block, so the entry is cleared even
 * when the service call throws.
 */
package com.norsavan.listener;

import com.alibaba.fastjson.JSONArray;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.event.CheckoutEvent;
import com.norsavan.event.CleanTableEvent;
import com.norsavan.event.OpenTableEvent;
import com.norsavan.event.OrderDishEvent;
import com.norsavan.event.PreCheckoutEvent;
import com.norsavan.impl.YiDingServiceImpl;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Easyset;
import com.norsavan.model.MeituanYdtablestatus;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.PeriodschemetimeService;
import com.norsavan.service.YiDingService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Holds no mutable state of its own; shared state lives in the injected services and the static
 * resvOrders map, which matters because the handlers can run concurrently on the async executor.
 */
@Component
public class YidingListener {
    private static final Logger log = LoggerFactory.getLogger(YidingListener.class);
    /**
     * Source of ompSchema and of the Easyset, both read fresh on each call; getEasySet() can
     * return null, so each read of yuding or easysettype is guarded by a null check first.
     */
    @Autowired
    private CacheService cacheService;
    @Autowired
    private YiDingService yiDingService;

    /**
     * Used only at checkout: getPtidNow(false) gives the period id that ydControl sends as
     * meal_type_code and maps to a bbbc label.
     */
    @Autowired
    private PeriodschemetimeService periodschemetimeService;

    /**
     * At checkout, getDate(1) supplies the paydate string sent as bbrq.
     */
    @Autowired
    private CarryOverDateService carryOverDateService;

    /**
     * Resolves the table's blid to a Businessloc whose blno becomes area_code in the checkout
     * payload.
     */
    @Autowired
    private BusinesslocDao businesslocDao;

    /**
     * The store organization's yidingamounttype decides which amount ydControl sends as the bill's
     * sjje.
     */
    @Autowired
    private OrganizationsDao organizationsDao;

    @Async("asyncTask")
    @EventListener
    public void handleOpenTable(OpenTableEvent event) {
        if (cacheService.getOmpSchema() == 1) {
            return;
        }
        String billId = event.getParams().getBilllist().getBillid();
        log.info("YidingListener-handleOpenTable >>> begin billId:{}", billId);
        OpenTableEvent.OpenTableParams params = event.getParams();
        Table table = params.getTable();
        // Only tables other than "0000" go on; the helper repeats this test and adds the "000",
        // "00" and fatherid checks.
        if (!"0000".equals(table.getTableno())) {
            OpenTableReq openTableReq = params.getOpenTableReq();
            Billlist billlist = params.getBilllist();
            int ptid = params.getPtid();
            YdControlForOpenTable(openTableReq, billlist, table, ptid);

        }
        log.info("YidingListener-handleOpenTable >>> end billId:{}", billId);
    }

    /**
     * Forwards only new orders on tables not numbered "00", "000" or "0000", and only when Easyset
     * has yuding 1 and easysettype 1; for example, isNewOrder false on table "12" sends nothing.
     */
    @Async("asyncTask")
    @EventListener
    public void handleOrderDish(OrderDishEvent event) {
        if (cacheService.getOmpSchema() == 1) {
            return;
        }
        String billId = event.getParams().getBilllist().getBillid();
        log.info("YidingListener-handleOrderDish >>> begin billId:{}", billId);
        event.getParams().getOrderDishesReq();
        Billlist billlist = event.getParams().getBilllist();
        Table table = event.getParams().getTable();
        boolean isNewOrder = event.getParams().getIsNewOrder();
        if ((!"00".equals(table.getTableno())) && (!"000".equals(table.getTableno())) && (!"0000".equals(table.getTableno()))) {
            if (cacheService.getEasySet() != null && cacheService.getEasySet().getYuding() == 1 && cacheService.getEasySet().getEasysettype() == 1 && isNewOrder) {
                // Copies the table number onto the Billlist carried by the event before the
                // service call, so the service reads it from the bill.
                billlist.setTableno(table.getTableno());
                yiDingService.YdControlForOrderDishes(billlist, table);
            }
        }
        log.info("YidingListener-handleOrderDish >>> end billId:{}", billId);
    }

    /**
     * Requires fatherid 0, a table other than "000" and yuding 1; unlike order dish, easysettype
     * is not checked here.
     */
    @Async("asyncTask")
    @EventListener
    public void handlePreCheckout(PreCheckoutEvent event) {
        if (cacheService.getOmpSchema() == 1) {
            return;
        }
        String billId = event.getParams().getBilllist().getBillid();
        log.info("YidingListener-handlePreCheckout >>> begin billId:{}", billId);
        PreCheckoutEvent.PreCheckoutParams params = event.getParams();
        Table table = params.getTable();
        List<Billdetailedlist> billdetailedlists = params.getBilldetailedlists();
        Billlist billlist = params.getBilllist();
        if (table.getFatherid() == 0) {
            if (!"000".equals(table.getTableno())) {
                if (cacheService.getEasySet() != null && cacheService.getEasySet().getYuding() == 1) {
                    billlist.setTableno(table.getTableno());
                    // Code 6 is pre-checkout according to the operationtype legend used in this
                    // class.
                    yiDingService.YdControlForPrecheckout(billlist, billdetailedlists, 6, table);
                }
            }
        }
        log.info("YidingListener-handlePreCheckout >>> end billId:{}", billId);
    }

    @Async("asyncTask")
    @EventListener
    public void handleCleanTable(CleanTableEvent event) {
        if (cacheService.getOmpSchema() == 1) {
            return;
        }
        Table table = event.getTable();
        log.info("YidingListener-handleCleanTable >>> begin table:{}", table.getTableno());
        if (cacheService.getEasySet() != null && cacheService.getEasySet().getYuding() == 1 && cacheService.getEasySet().getEasysettype() == 1) {
            yiDingService.syncResvOrder(table.getResv_order());
            try {
                yiDingService.YdControlForcleanTable(table);
            } finally {
                // Drops this reservation's resvOrders entry even if YdControlForcleanTable throws.
                YiDingServiceImpl.resvOrders.remove(table.getResv_order());
            }
        }
        log.info("YidingListener-handleCleanTable >>> end table:{}", table.getTableno());

    }

    @Async("asyncTask")
    @EventListener
    public void handleCheckout(CheckoutEvent event) {
        if (cacheService.getOmpSchema() == 1) {
            return;
        }
        String billId = event.getParams().getBilllist().getBillid();
        log.info("YidingListener-handleCheckout >>> begin  billId:{}", billId);
        CheckoutEvent.CheckoutParams params = event.getParams();
        Table table = params.getTable();
        List<Billdetailedlist> billdetailedlists = params.getBilldetailedlists();
        Billlist billlist = params.getBilllist();
        if (table.getFatherid() == 0) {
            int ptid_falsenow = periodschemetimeService.getPtidNow(false);
            String paydate = carryOverDateService.getDate(1);
            // This call sits outside the try, so an exception from it escapes the handler rather
            // than being logged by the catch below.
            yiDingService.syncResvOrder(table.getResv_order());
            try {
                if (cacheService.getEasySet() != null && cacheService.getEasySet().getYuding() == 1 && cacheService.getEasySet().getEasysettype() == 1) {
                    billlist.setTableno(table.getTableno());
                    try {
                        // Code 5 is checkout in the legend; the same service method as
                        // pre-checkout is reused with this code.
                        yiDingService.YdControlForPrecheckout(billlist, billdetailedlists, 5, table);
                    } finally {
                        YiDingServiceImpl.resvOrders.remove(table.getResv_order());
                    }
                } else {
                    try {
                        int useType = 0; //默认否，1支付方式存在【订金转消费】
                        List<PaymentListReq> paymentlist = params.getCheckOutReq().getPaymentlist();
                        if (!Utils.isListNull(paymentlist)) {
                            // Any payment line with pmid 25 and pmtype 9 marks the payment type
                            // named in the comment above; for example, payments [(25,9),(1,1)]
                            // give useType 1, while [(25,1)] leaves it 0.
                            List<PaymentListReq> collect = paymentlist.stream().filter(i -> i.getPmid() == 25 && i.getPmtype() == 9).collect(Collectors.toList());
                            if (!Utils.isListNull(collect)) {
                                log.info("{}订单支付方式中存在【订金转消费】支付方式", billlist.getBillno());
                                useType = 1;
                            }
                        }
                        // 易订宝结账
                        ydControl(ptid_falsenow, paydate, table, billlist, billdetailedlists, useType);
                    } finally {
                        YiDingServiceImpl.resvOrders.remove(table.getResv_order());
                    }
                }
            } catch (Exception e) {
                // Catches failures from either branch, so the error is logged and the end log line
                // is still written.
                log.error("结账处理易订发生错误", e);
            }
        }
        log.info("YidingListener-handleCheckout >>> end billId:{}", billId);
    }

    /**
     * Acts only for tables with fatherid 0 not numbered "000", "0000" or "00", and when Easyset
     * exists with yuding not 0 (here any non-zero value counts, not just 1). With easysettype 1 it
     * sends a MeituanYdtablestatus record through meituanoperationType; otherwise it sends a flat
     * map through operationType.
     */
    private void YdControlForOpenTable(OpenTableReq openTableReq, Billlist billlist, Table table, int ptid) {
        // Stays null on every path that sends nothing.
        Map<String, Object> map1 = null;

        if (table.getFatherid() == 0) {
            if (!"000".equals(table.getTableno()) && !"0000".equals(table.getTableno()) && !"00".equals(table.getTableno())) {
                Easyset easyset = cacheService.getEasySet();
                if (easyset != null && easyset.getYuding() != 0) {
                    yiDingService.syncResvOrder(table.getResv_order());
                    try {
                        if (easyset.getEasysettype() == 1) {
                            List<MeituanYdtablestatus> meituanYdtablestatuses = new ArrayList<MeituanYdtablestatus>();
                            MeituanYdtablestatus meituanYdtablestatus = new MeituanYdtablestatus();
                            meituanYdtablestatus.setBizOrderId(billlist.getBillid());
                            meituanYdtablestatus.setDishes(new ArrayList<Map>());
                            // startTime is the bill's datetime as epoch seconds in string form;
                            // when the bill has no datetime, the current time is used instead.
                            if (billlist.getDatetime() != null) {
                                meituanYdtablestatus.setStartTime(String.valueOf(DateFormatThreadLocal.getSecondTimestamp(billlist.getDatetime())));
                            } else {
                                meituanYdtablestatus.setStartTime(String.valueOf(DateFormatThreadLocal.getSecondTimestamp(new Date())));
                            }

                            // The opening record is sent with endTime 0, status 2, payment 0.00
                            // and an empty dishes list.
                            meituanYdtablestatus.setEndTime(0);
                            meituanYdtablestatus.setStatus(2);
                            meituanYdtablestatus.setPayment(0.00);
                            meituanYdtablestatus.setTableId(String.valueOf(table.getTableno()));
                            // orderSerializedId comes from the request's resv_order, while the
                            // sync and the finally removal use the table's resv_order.
                            meituanYdtablestatus.setOrderSerializedId(openTableReq.getResv_order());
                            meituanYdtablestatuses.add(meituanYdtablestatus);
                            map1 = new HashMap<String, Object>();
                            map1.put("operationtype", 1);//1为开台；2为加菜；3为退菜；4为改单；5为结账；6为预结账
                            map1.put("meituanYdtablestatuses", meituanYdtablestatuses);
                            yiDingService.meituanoperationType(map1);
                        } else {
                            if (table.getFatherid() == 0) {
                                map1 = new HashMap<String, Object>();
                                map1.put("operationtype", 1);//1为开台；2为加菜；3为退菜；4为改单；5为结账；6为预结账
                                map1.put("member", openTableReq.getMember());
                                map1.put("billid", billlist.getBillid());
                                map1.put("table_code", table.getTableno());
                                map1.put("resv_order", openTableReq.getResv_order());
                                // The same ptid is sent under both meal type keys.
                                map1.put("meal_type_code", ptid);
                                map1.put("meal_type_id", ptid);
                                yiDingService.operationType(map1);
                            }
                        }
                    } finally {
                        YiDingServiceImpl.resvOrders.remove(table.getResv_order());
                    }

                }

            }
        }
    }

    /**
     * Builds an operationtype 5 map whose "bills" entry is a one-element array. That bill object
     * carries a line for each Billdetailedlist under "mx", plus extra lines for tea, service and
     * gratuity when they are non-zero, and the map is sent through operationType.
     */
    private void ydControl(int ptid_now, String paydate, Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, int useType) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("operationtype", 5);//1为开台；2为加菜；3为退菜；4为改单；5为结账；6为预结账
        map.put("billid", billlist.getBillid());
        map.put("table_code", table.getTableno());
        map.put("paytime", billlist.getPaytime());
        map.put("member", billlist.getMember());
        map.put("meal_type_code", ptid_now);
        map.put("meal_type_id", ptid_now);
        map.put("useType", useType);
        String memberphone = billlist.getMemberphone();
        // An empty string is sent instead of a null or empty phone number.
        map.put("billPhone", Utils.isNullOrEmpty(memberphone) ? "" : memberphone);
        JSONArray billArray = new JSONArray();
        JSONObject billObject = new JSONObject();
        Businessloc area = businesslocDao.get(table.getBlid());
        billObject.put("area_code", area.getBlno());
        billObject.put("table_code", table.getTableno());
        // Period ids 1 to 5 each pick a bbbc label (for example, 4 gives "晚市"); any other value
        // leaves bbbc absent.
        if (ptid_now == 1) {
            billObject.put("bbbc", "早市");
        } else if (ptid_now == 2) {
            billObject.put("bbbc", "午市");
        } else if (ptid_now == 3) {
            billObject.put("bbbc", "下午茶");
        } else if (ptid_now == 4) {
            billObject.put("bbbc", "晚市");
        } else if (ptid_now == 5) {
            billObject.put("bbbc", "夜宵");
        }
        billObject.put("zdbh", billlist.getBillno());
        Organizations organizations = organizationsDao.getStoreOrg();
        // With yidingamounttype 1, sjje is consume plus teaamount plus gratuity plus
        // serviceamount, summed with ComputeUtil.add; for example, 200 + 10 + 0 + 20 gives 230.
        // Any other type sends realprice.
        if (organizations.getYidingamounttype() == 1) {
            double xfhj = ComputeUtil.add(billlist.getConsume(), ComputeUtil.add(billlist.getTeaamount(), ComputeUtil.add(billlist.getGratuity(), billlist.getServiceamount())));
            log.info("按照消费合计给易订传输结账金额：{}元", xfhj);
            billObject.put("sjje", xfhj);
        } else {
            log.info("按照订单实收给易订传输结账金额：{}元", billlist.getRealprice());
            billObject.put("sjje", billlist.getRealprice());
        }
        billObject.put("bbrq", paydate);
        JSONArray dishesArray = new JSONArray();
        for (Billdetailedlist dishes : billdetailedlists) {
            JSONObject dishesObject = new JSONObject();
            dishesObject.put("zdbh", billObject.get("zdbh"));
            dishesObject.put("cmbh", dishes.getDishesno());
            // cmsl is count when isnoweighing is 0, and czcount otherwise.
            if (dishes.getIsnoweighing() == 0) {
                dishesObject.put("cmsl", dishes.getCount());
            } else {
                dishesObject.put("cmsl", dishes.getCzcount());
            }
            dishesObject.put("cmmc", dishes.getDishesname());
            // The line amount is pricea times the cmsl just stored, read back from the object; for
            // example, pricea 38 with cmsl 2 gives 76.
            dishesObject.put("sjje", ComputeUtil.mul(dishes.getPricea(), Double.parseDouble(dishesObject.get("cmsl").toString())));
            dishesObject.put("dwmc", dishes.getDnname());
            dishesObject.put("wdbz", "");
            dishesArray.add(dishesObject);
        }

        // Fee lines share one shape: empty cmbh, cmsl 1, unit "份" and the fee as sjje. They are
        // added only when non-zero, in the order tea, service, gratuity.
        if (billlist.getTeaamount() != 0) {
            JSONObject dishesObject = new JSONObject();
            dishesObject.put("zdbh", billObject.get("zdbh"));
            dishesObject.put("cmbh", "");
            dishesObject.put("cmsl", 1);
            dishesObject.put("cmmc", "茶位费");
            dishesObject.put("sjje", billlist.getTeaamount());
            dishesObject.put("dwmc", "份");
            dishesObject.put("wdbz", "");
            dishesArray.add(dishesObject);
        }

        if (billlist.getServiceamount() != 0) {
            JSONObject dishesObject = new JSONObject();
            dishesObject.put("zdbh", billObject.get("zdbh"));
            dishesObject.put("cmbh", "");
            dishesObject.put("cmsl", 1);
            dishesObject.put("cmmc", "服务费");
            dishesObject.put("sjje", billlist.getServiceamount());
            dishesObject.put("dwmc", "份");
            dishesObject.put("wdbz", "");
            dishesArray.add(dishesObject);
        }

        if (billlist.getGratuity() != 0) {
            JSONObject dishesObject = new JSONObject();
            dishesObject.put("zdbh", billObject.get("zdbh"));
            dishesObject.put("cmbh", "");
            dishesObject.put("cmsl", 1);
            dishesObject.put("cmmc", "小费");
            dishesObject.put("sjje", billlist.getGratuity());
            dishesObject.put("dwmc", "份");
            dishesObject.put("wdbz", "");
            dishesArray.add(dishesObject);
        }

        // mx is attached only after all dish and fee lines are added.
        billObject.put("mx", dishesArray);
        billArray.add(billObject);
        map.put("bills", billArray);
        yiDingService.operationType(map);
    }
}
