/*
 * Reacts to order and table lifecycle events, each handled asynchronously on the "asyncTask"
 * executor. Dish-ordering and upload events update the external order's status through
 * WeixOrderService. Clean-table, meal-mode and checkout events push "table.status" messages
 * through the order platform websocket service, but only when the organization's choosedishesflag,
 * read from CacheService at each event, is non-zero. Checkout first tries to build an order in
 * mini-program format and post it through createMiniProgramOrderTask. That step swallows its own
 * exceptions, so the status push still follows.
 */
package com.norsavan.listener;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.weixin.WeixOrderInfo;
import com.norsavan.dao.RefundRecordsDao;
import com.norsavan.event.CheckoutEvent;
import com.norsavan.event.CleanTableEvent;
import com.norsavan.event.MealModeChangeEvent;
import com.norsavan.event.OrderDishEvent;
import com.norsavan.event.UploadWeixinOrderEvent;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.RefundRecords;
import com.norsavan.model.Table;
import com.norsavan.service.CacheService;
import com.norsavan.service.UploadTaskService;
import com.norsavan.service.WeixOrderService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class WxOrderListener {
    private static final Logger log = LoggerFactory.getLogger(KdsListener.class);

    @Autowired
    private WeixOrderService weixOrderService;
    @Autowired
    private OrderPlatformWebSocketServiceImpl orderPlatformWebSocketService;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private RefundRecordsDao refundRecordsDao;
    @Autowired
    private UploadTaskService uploadTaskService;

    /**
     * 点单后更新微信订单状态
     *
     * @param event
     */
    @Async("asyncTask")
    @EventListener
    public void handleOrderDish(OrderDishEvent event) {
        String billId = event.getParams().getBilllist().getBillid();
        log.info("WxOrderListener-handleOrderDish >>> begin orderId:{}", billId);
        OrderDishesReq orderDishesReq = event.getParams().getOrderDishesReq();
        Billlist billlist = event.getParams().getBilllist();
        // The status update needs both a request without a source and a bill whose source is 3.
        // The out order id is passed with status 2 and nulls for the two middle arguments.
        if (orderDishesReq.getSource() == null && billlist.getSource() == 3) {
            String outOrderid = billlist.getOutorderid();
            weixOrderService.updateWeixOrder(outOrderid, null, null, 2);
        }
        log.info("WxOrderListener-handleOrderDish >>> end orderId:{}", billId);
    }

    /**
     * 上传微信订单消息
     *
     * @param event
     */
    @Async("asyncTask")
    @EventListener
    public void handleWeixinUpload(UploadWeixinOrderEvent event) {
        String billId = event.getBilllist().getBillid();
        log.info("WxOrderListener-handleWeixinUpload >>> begin orderId:{}", billId);
        Billlist billlist = event.getBilllist();
        // Unlike handleOrderDish, the source is read from the event rather than the bill, and
        // status 1 is sent.
        if (event.getBillSource() == 3) {
            String outOrderid = billlist.getOutorderid();
            weixOrderService.updateWeixOrder(outOrderid, null, null, 1);
        }
        log.info("WxOrderListener-handleWeixinUpload >>> end orderId:{}", billId);
    }

    /**
     * 清台事件
     *
     * @param event
     */
    @Async("asyncTask")
    @EventListener
    public void handleCleanTable(CleanTableEvent event) {
        Table table = event.getTable();
        log.info("WxOrderListener-handleCleanTable >>> begin table:{}", table.getTableno());
        Bill lastBill = event.getLastBill();
        // Nothing is pushed when the table had no last bill. Status code 7 carries only the table
        // number, with empty bill fields, null meal mark and time, and member 0.
        if (lastBill != null && cacheService.getOrganizations().getChoosedishesflag() != 0) {
            orderPlatformWebSocketService.replyMessageForTableStatus("order", "table.status", "", "", 7, "", 0, "", table.getTableno(), null, null, 0);
        }
        log.info("WxOrderListener-handleCleanTable >>> end table:{}", table.getTableno());
    }

    /**
     * 餐别切换
     *
     * @param event
     */
    @Async("asyncTask")
    @EventListener
    public void handleModeChange(MealModeChangeEvent event) {
        Table table = event.getTable();
        Billlist billlist = event.getBilllist();
        log.info("WxOrderListener-handleModeChange >>> begin table:{}", table.getTableno());
        if (cacheService.getOrganizations().getChoosedishesflag() != 0) {
            // Status code 8 carries the bill number, meal mark, bill time and member count, taken
            // from the event's bill.
            orderPlatformWebSocketService.replyMessageForTableStatus("order", "table.status", "", "", 8, billlist.getBillno(), 0, "", table.getTableno(), billlist.getMealmarkid(), billlist.getDatetime(), billlist.getMember());
        }
        log.info("WxOrderListener-handleModeChange >>> end table:{}", table.getTableno());
    }

    /**
     * 结账事件
     *
     * @param event
     */
    @Async("asyncTask")
    @EventListener
    public void handleCheckout(CheckoutEvent event) {
        CheckoutEvent.CheckoutParams params = event.getParams();
        Table table = params.getTable();
        Billlist billlist = params.getBilllist();
        log.info("WxOrderListener-handleCheckout >>> begin table:{}", table.getTableno());
        createMiniProgramOrderTask(params, table, billlist);
        if (cacheService.getOrganizations().getChoosedishesflag() != 0) {
            Integer mealmarkid = null;
            Date openTable = null;
            int member = 0;
            // Meal-mark details are sent only when mealmarkflag is 1. Any other value sends null
            // mark, null time and member 0 with status code 4.
            if (billlist.getMealmarkflag() == 1) {
                mealmarkid = billlist.getMealmarkid();
                openTable = billlist.getDatetime();
                member = billlist.getMember();
            }
            orderPlatformWebSocketService.replyMessageForTableStatus("order", "table.status", "", "", 4, billlist.getBillno(), 0, "", table.getTableno(), mealmarkid, openTable, member);
        }
        log.info("WxOrderListener-handleCheckout >>> end table:{}", table.getTableno());
    }

    /**
     * 结算/反结算时操作(生成小程序格式订单上传)
     */
    private void createMiniProgramOrderTask(CheckoutEvent.CheckoutParams params, Table table, Billlist billlist) {
        // An OMP schema value of 1 disables the whole upload.
        if (cacheService.getOmpSchema() == 1) {
            return;
        }

        try {
            // Table "000" and bills without an out order id are never uploaded.
            if ("000".equals(table.getTableno()) || StringUtils.isEmpty(billlist.getOutorderid())) {
                return;
            }
            // A one-element array serves as a mutable flag.
            final boolean[] returnFlag = {false};
            // 付款记录是否包含渠道 3
            if (params.getBillpays().stream().filter(pay -> pay.getPassages() == 3).count() > 0) {
                returnFlag[0] = true;
            }
            if (!returnFlag[0]) {
                // With no passage-3 payment, refund records decide. No records means return.
                // Records that exist but with none at passage 3 leave the flag false, so nothing
                // is uploaded.
                List<RefundRecords> refundRecords = refundRecordsDao.getDataBybillid(billlist.getBillid());
                if (refundRecords.size() == 0) {
                    return;
                }
                // 退款记录是否包含渠道 3
                if (refundRecords.stream().filter(pay -> pay.getPassages() == 3).count() > 0) {
                    returnFlag[0] = true;
                }
            }
            if (returnFlag[0]) {
                // A null detail list becomes empty, so getWeixOrderInfo is still called with no
                // items.
                List<Billdetailedlist> billdetailedlists = params.getBilldetailedlists() == null ? new ArrayList<>() : params.getBilldetailedlists();
                // 只保留 involveid 为空的明细
                billdetailedlists = billdetailedlists.stream().filter(item -> item.getInvolveid() == null || item.getInvolveid() == 0).collect(Collectors.toList());
                WeixOrderInfo weixOrderInfo = weixOrderService.getWeixOrderInfo(cacheService.getOrganizations(), billlist, table, billdetailedlists);
                if (weixOrderInfo != null) {
                    // The identify field reuses the out order id. vipcost mirrors cost, vipChange
                    // is zeroed and bdrawed copies the bill's invoice flag.
                    weixOrderInfo.setIdentify(billlist.getOutorderid());
                    weixOrderInfo.setVipcost(weixOrderInfo.getCost());
                    weixOrderInfo.setVipChange(0);
                    weixOrderInfo.setBdrawed(billlist.getInvoiceflag());
                    Map<String, Object> reqMap = new HashedMap();
                    reqMap.put("out_order_id", billlist.getOutorderid());
                    reqMap.put("order_info", weixOrderInfo);
                    // WriteMapNullValue writes null properties of the order info as explicit JSON
                    // nulls instead of dropping them. "uploadOrder" selects the remote call.
                    String result = weixOrderService.httpsPost(null, JSON.toJSONString(reqMap, new SerializerFeature[]{SerializerFeature.WriteMapNullValue}), "uploadOrder");
                    // An empty response is treated as a failed request, and the method returns
                    // without parsing.
                    if (StringUtils.isEmpty(result)) {
                        log.info("标准版小程序订单收银反结账后操作结账生成小程序格式订单上传小程序失败，小程序接口请求失败");
                        return;
                    }
                    JSONObject resJsonObject = JSONObject.fromObject(result);
                    log.info("标准版小程序订单收银反结账后操作结账生成小程序格式订单上传小程序，结果：" + result);
                    // errcode is compared as the string "0", so any other value is logged together
                    // with errmsg.
                    if (!"0".equals(resJsonObject.getString("errcode"))) {
                        log.info("标准版小程序订单收银反结账后操作结账生成小程序格式订单上传小程序失败：" + resJsonObject.getString("errmsg"));
                    } else {
                        log.info("标准版小程序订单收银反结账后操作结账生成小程序格式订单上传任务成功");
                    }
                    log.info("标准版小程序订单收银反结账后操作结账生成小程序格式订单上传任务成功");
                }
            }
        } catch (Exception e) {
            log.info("标准版小程序订单收银反结账后操作结账生成小程序格式订单上传任务失败：", e);
        }
    }
}
