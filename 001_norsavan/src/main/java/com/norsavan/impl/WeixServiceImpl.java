/*
 * Serves the WeChat ordering endpoints: sold-out dishes, invoices, table and payment status,
 * placing dishes, locking and unlocking orders, post-payment checkout, pre-payment order creation
 * and kitchen wait status. Each public method builds a WeixReturnBean where success 1 means OK and
 * 0 means failure with a message. Most of the work goes to WeixOrderService, SaulPayService,
 * TableService and the DAOs. Several methods share getWeixOrderInfo, which loads a bill by table
 * number or out-order id, filters its detail lines and attaches toppings.
 * OrderPlatformWebSocketServiceImpl.orderMode is a shared static that selects the checkout mode
 * and the pay-confirm setting.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.norsavan.bean.weixin.SaulPayCheck;
import com.norsavan.bean.weixin.WeixDiscount;
import com.norsavan.bean.weixin.WeixOrder;
import com.norsavan.bean.weixin.WeixOrderInDb;
import com.norsavan.bean.weixin.WeixOrderInfo;
import com.norsavan.bean.weixin.WeixOrderMemo;
import com.norsavan.bean.weixin.WeixReturnBean;
import com.norsavan.bean.weixin.req.OrderUnlockReq;
import com.norsavan.bean.weixin.req.TableStatusReq;
import com.norsavan.bean.weixin.req.WxOrderConculateReq;
import com.norsavan.bean.weixin.req.WxOrderDishReq;
import com.norsavan.bean.weixin.resp.OrderDishResp;
import com.norsavan.bean.weixin.resp.PrePayResp;
import com.norsavan.bean.weixin.resp.TableStatusResp;
import com.norsavan.bean.weixin.resp.WxOrderWaitStatusResp;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.GuqingDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.WeixOrderDao;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.inte.kds_pz.service.IKdsService;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.service.SaulPayService;
import com.norsavan.service.TableService;
import com.norsavan.service.WeixOrderService;
import com.norsavan.service.WeixService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.axis.utils.StringUtils;
import org.apache.commons.collections.map.HashedMap;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WeixServiceImpl implements WeixService {

    /**
     * Writes to the logger named "weix", not to a per-class logger.
     */
    private static final Logger log = Logger.getLogger("weix");
    @Autowired
    private TableDao tableDao;
    @Autowired
    private WeixOrderDao weixOrderDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private WeixOrderService weixOrderService;
    @Autowired
    private CacheServiceImpl cacheService;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private SaulPayService saulPayService;
    @Autowired
    private GuqingDao guqingDao;
    @Autowired
    private BilltableusingDao billtableusingDao;
    @Autowired
    private TableService tableService;
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;
    @Autowired
    private BilldetailedToppingDao billdetailedToppingDao;
    @Autowired
    private IKdsService iKdsService;

    /**
     * Returns whatever guqingDao.selectForWeix yields as data and always reports success. An empty
     * result is still a success.
     */
    public WeixReturnBean sellOffDish() {
        WeixReturnBean weixReturnBean = new WeixReturnBean();
        weixReturnBean.setSuccess(1);
        weixReturnBean.setMsg("操作成功");
        weixReturnBean.setData(guqingDao.selectForWeix());
        return weixReturnBean;
    }

    /**
     * Passes the out-order id straight to SaulPayService and always reports success, whatever the
     * invoice lookup returns.
     */
    public WeixReturnBean invoiceGet(String out_order_id) {
        WeixReturnBean weixReturnBean = new WeixReturnBean();
        weixReturnBean.setSuccess(1);
        weixReturnBean.setMsg("操作成功");
        weixReturnBean.setData(saulPayService.wxOrderInvoice(out_order_id));
        return weixReturnBean;
    }

    /**
     * Works out the status code sent back for a table. The check by out-order id runs first, so a
     * known paid or locked order wins over the table's live state. For example, an outorderid with
     * a matching bill returns status 1 with that order, without looking at the table row.
     */
    public WeixReturnBean tableStatus(TableStatusReq tableStatusReq) {
        WeixReturnBean weixReturnBean = new WeixReturnBean();
        weixReturnBean.setSuccess(1);
        weixReturnBean.setMsg("操作成功");
        TableStatusResp tableStatusResp = new TableStatusResp();
        tableStatusResp.setTableno(tableStatusReq.getTableno());
        // Status 0 is the default and is kept when the table is free and has no stored WeChat
        // orders.
        tableStatusResp.setStatus(0);
        //查询支付状态
        if (!StringUtils.isEmpty(tableStatusReq.getOutorderid())) {
            // Type 2 looks the bill up by out-order id and returns null when none exists, which
            // falls through to the table check.
            WeixOrderInfo weixOrderInfo = getWeixOrderInfo(2, tableStatusReq.getTableno(), tableStatusReq.getOutorderid());
            if (weixOrderInfo != null) {
                // The member price starts out equal to the plain cost, so callers always get a
                // vipcost.
                weixOrderInfo.setVipcost(weixOrderInfo.getCost());
                tableStatusResp.setStatus(1);
                tableStatusResp.setOutorderid(weixOrderInfo.getOut_order_id());
                tableStatusResp.setOid(weixOrderInfo.getOid());
                tableStatusResp.setOrder(weixOrderInfo);
                weixReturnBean.setData(tableStatusResp);
                return weixReturnBean;
            }
        }
        //查询桌台状态
        Table table = tableDao.getByTableno(tableStatusReq.getTableno());
        if (table == null) {
            weixReturnBean.setSuccess(0);
            weixReturnBean.setMsg("桌台不存在，请联系管理员");
        } else {
            Billlist billlist = billlistDao.getByTableId(table.getTableid());
            // A bill with a non-empty computerip means a cashier device holds it, so the request
            // is refused before any status is worked out.
            if (!Objects.isNull(billlist) && !com.alibaba.druid.util.StringUtils.isEmpty(billlist.getComputerip())) {
                log.info("订单已经被设备[" + billlist.getComputerip() + "]操作反结账，并且存在未退款金额，无法拉单");
                weixReturnBean.setSuccess(0);
                weixReturnBean.setMsg("桌台被收银员占用，请稍候操作");
                return weixReturnBean;
            }

            // Tablestatus 0 with stored WeChat orders gives status 2, and tablestatus 4 gives
            // status 3. Any other tablestatus loads the open bill by table number and gives status
            // 1.
            if (table.getTablestatus() == 0) {
                List<WeixOrderInDb> weixOrderInDbs = weixOrderDao.getOrderJsonByTabelno(tableStatusReq.getTableno());
                if (weixOrderInDbs != null && weixOrderInDbs.size() != 0) {
                    tableStatusResp.setStatus(2);
                }
            } else if (table.getTablestatus() == 4) {
                tableStatusResp.setStatus(3);
            } else {
                WeixOrderInfo weixOrderInfo = getWeixOrderInfo(1, tableStatusReq.getTableno(), null);
                weixOrderInfo.setVipcost(weixOrderInfo.getCost());
                tableStatusResp.setStatus(1);
                tableStatusResp.setOutorderid(weixOrderInfo.getOut_order_id());
                tableStatusResp.setOid(weixOrderInfo.getOid());
                tableStatusResp.setOrder(weixOrderInfo);
            }
            weixReturnBean.setData(tableStatusResp);
        }
        return weixReturnBean;
    }

    /**
     * 下单
     *
     * @param wxOrderDishReq
     * @return
     */
    @Override
    @NotTransactional
    public WeixReturnBean orderDish(WxOrderDishReq wxOrderDishReq) {
        WeixReturnBean weixReturnBean = new WeixReturnBean();
        weixReturnBean.setSuccess(1);
        weixReturnBean.setMsg("操作成功");
        // When the saulpay setting is 6, ordering is refused before WeixOrderService is called.
        if (cacheService.getParameterSetting().getSaulpay() == 6) {
            log.info("商家配置模式为【小程序-扫付】,不支持点餐操作");
            weixReturnBean.setSuccess(0);
            weixReturnBean.setMsg("当前模式不支持点餐");
            return weixReturnBean;
        }
        OrderDishResp orderDishResp = new OrderDishResp();

        Map<String, Object> map = weixOrderService.orderDish(wxOrderDishReq);
        // Code 0 marks the bean failed with the service's message. Codes 1 and 2 become orderDish
        // status 1 and 2. Any other code leaves the response status at its default.
        switch (Integer.parseInt(map.get("code").toString())) {
            case 0:
                weixReturnBean.setSuccess(0);
                weixReturnBean.setMsg(map.get("msg").toString());
                break;
            case 1:
                //无更新
                orderDishResp.setStatus(1);
                break;
            case 2:
                //修改成功
                orderDishResp.setStatus(2);
                break;
        }
        // Only status 1 attaches the table's current order, loaded again by table number so it
        // reflects the latest bill.
        if (orderDishResp.getStatus() == 1) {
            WeixOrderInfo weixOrderInfo = getWeixOrderInfo(1, wxOrderDishReq.getOrder_info().getTableno(), null);
            weixOrderInfo.setVipcost(weixOrderInfo.getCost());
            orderDishResp.setOrder(weixOrderInfo);
        }
        WeixOrderMemo weixOrderMemo = wxOrderDishReq.getOrder_info().getOrdermemo();
        // The request's memo is copied onto the returned order only when an order was attached, so
        // with status 2 the memo is not sent back.
        if (weixOrderMemo != null) {
            if (orderDishResp.getOrder() != null) {
                orderDishResp.getOrder().setOrdermemo(weixOrderMemo);
            }
        }
        weixReturnBean.setData(orderDishResp);
        return weixReturnBean;
    }

    /**
     * 锁定订单
     *
     * @param wxOrderConculateReq
     * @param type
     * @return
     */
    public WeixReturnBean lockOrder(WxOrderConculateReq wxOrderConculateReq, int type) {
        WeixReturnBean weixReturnBean = new WeixReturnBean();
        weixReturnBean.setSuccess(1);
        weixReturnBean.setMsg("操作成功");
        // Chains table lookup and bill lookup, and stops early when the table has no open bill.
        Table lockTable = tableDao.getByTableno(wxOrderConculateReq.getTable_sno());
        if (lockTable == null || billlistDao.getByTableId(lockTable.getTableid()) == null) {
            weixReturnBean.setSuccess(0);
            weixReturnBean.setMsg(String.format("桌台(%s)不存在订单", wxOrderConculateReq.getTable_sno()));
            return weixReturnBean;
        }
        // The identify is copied into out_order_id because the later lookups and the lock use the
        // out-order id.
        wxOrderConculateReq.setOut_order_id(wxOrderConculateReq.getIdentify());
        if (type == 1) {
            // Type 1 returns the small-program trial result as-is, with no lock and no order
            // reload.
            weixReturnBean.setData(weixOrderService.simulationPayForSmall(wxOrderConculateReq));
        } else {
            //试算订单
            Map<String, Object> resMap = weixOrderService.simulationPay(wxOrderConculateReq, 2);
            // The service returns its code as a string, so only the exact string "0" counts as
            // success.
            if (!Objects.equals(resMap.get("code"), "0")) {
                weixReturnBean.setSuccess(0);
                weixReturnBean.setMsg(resMap.get("msg").toString());
                return weixReturnBean;
            }
            // A POS confirmation is needed only when isPayConfirmed is present and equal to
            // Integer 0, and the pay-confirm setting for the current orderMode is 1. A missing
            // isPayConfirmed gives false, so the order is locked.
            Boolean needPosConfirm = Optional.ofNullable(resMap.get("isPayConfirmed"))
                    .map(o->Objects.equals(o, 0) && cacheService.getParameterSetting().getIsPayConfirm(OrderPlatformWebSocketServiceImpl.orderMode) == 1)
                    .orElse(Boolean.FALSE);
            if (!needPosConfirm) {
                weixOrderService.lockOrder(wxOrderConculateReq, 2);
            }
            // The order is reloaded by identify after the optional lock, so it reflects any change
            // the lock made.
            WeixOrderInfo weixOrderInfo = getWeixOrderInfo(2, null, wxOrderConculateReq.getIdentify());
            // The vipcost from the trial is unboxed as a double, and zero means no member price,
            // so the plain cost is used. For example, a vipcost of 0.0 with a cost of 58.0 gives
            // 58.0.
            weixOrderInfo.setVipcost(((double) resMap.get("vipcost")) == 0 ? weixOrderInfo.getCost() : (Double) resMap.get("vipcost"));
            weixOrderInfo.setVip_discount(Objects.isNull(resMap.get("vip_discount")) ? null : (WeixDiscount) resMap.get("vip_discount"));
            weixReturnBean.setData(weixOrderInfo);
        }
        return weixReturnBean;
    }

    /**
     * 后付后付款
     *
     * @param saulPayCheck
     * @return
     */
    public WeixReturnBean payOrder(SaulPayCheck saulPayCheck) {
        WeixReturnBean weixReturnBean = new WeixReturnBean();
        Map<String, Object> map = new HashedMap();
        // If any cashier usage record exists for the table, checkout is refused and the table is
        // passed to BilltableusingServiceImpl.setCleanErrorTable.
        if (billtableusingDao.getUseCount(saulPayCheck.getTable()) > 0) {
            weixReturnBean.setSuccess(0);
            weixReturnBean.setMsg("桌台正在被收银员处理，请稍候操作");
            BilltableusingServiceImpl.setCleanErrorTable(saulPayCheck.getTable());
            return weixReturnBean;
        }
        try {
            // An orderMode of 4 is sent to checkBill as 1, and any other mode as 3. The same
            // mapping is reported back as ordermode in the response.
            map = saulPayService.checkBill(JSON.toJSONString(saulPayCheck), null,
                    OrderPlatformWebSocketServiceImpl.orderMode == 4 ? 1 : 3);
        } catch (Exception e) {
            log.info("后付结账失败",e);
            map.put("code", "1");
            map.put("msg", "后付结账失败");
        }
        String code = map.get("code").toString();
        // The POS notice runs on the thread pool so the caller does not wait for the ten timed UDP
        // sends.
        threadPoolTaskExecutor.execute(() -> sendUdpToPos(saulPayCheck, code));
        // Success is 1 only when the code equals the string "0".
        weixReturnBean.setSuccess(map.get("code").equals("0") ? 1 : 0);
        weixReturnBean.setMsg(map.get("msg").toString());
        PrePayResp prePayResp = new PrePayResp();
        // A missing identify becomes an empty string rather than null.
        prePayResp.setIdentify(map.get("identify") == null ? "" : map.get("identify").toString());
        prePayResp.setMeal_number(saulPayCheck.getTable());
        prePayResp.setOrdermode(OrderPlatformWebSocketServiceImpl.orderMode == 4 ? 1 : 3);
        prePayResp.setOid((String) map.get("oid"));
        weixReturnBean.setData(prePayResp);
        return weixReturnBean;
    }

    /**
     * Tells listeners whether a WeChat checkout succeeded, first through MqPublisher and then by
     * UDP broadcast.
     */
    private void sendUdpToPos(SaulPayCheck saulPayCheck, String code) {
        try {
            // The message has the form "wxcheck;<table>;true|false;<random UUID>". The UUID makes
            // every notice distinct even when the same table and result repeat.
            String msg = "wxcheck;" + saulPayCheck.getTable() + ";" + (code.equals("0") ? "true" : "false") + ";" + IdUtil.randomUUID();
            MqPublisher.sendMessage(msg);
            try (DatagramSocket ds = new DatagramSocket()) {
                byte[] buf = msg.getBytes("utf-8");
                // Sent to udp.notice.host/udp.notice.port; with the shop's broadcast address there, any
                // host on the local segment listening on that port receives it.
                DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ConfUtil.getString("udp.notice.host", "127.0.0.1")), Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060")));
                // The same packet is sent ten times, 20 ms apart, which takes about 200 ms. Receivers
                // can tell the copies apart only by the shared UUID.
                for (int i = 0; i < 10; i++) {
                    ds.send(dp);
                    TimeUnit.MILLISECONDS.sleep(20);
                }
            }
            log.info("************UDP通知pos已完成(" + msg + ")************");
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            log.info("************UDP通知pos失败");
        }

    }

    /**
     * 订单解锁
     *
     * @param orderUnlockReq
     * @return
     */
    public WeixReturnBean orderUnlock(OrderUnlockReq orderUnlockReq) {
        WeixReturnBean weixReturnBean = new WeixReturnBean();
        weixReturnBean.setSuccess(1);
        weixReturnBean.setMsg("解锁成功");
        Billlist billlist = billlistDao.getByOutOrderid(orderUnlockReq.getOut_order_id());
        // A missing bill for the out-order id is reported as a failure.
        if (billlist == null) {
            weixReturnBean.setSuccess(0);
            weixReturnBean.setMsg("收银不存在此订单");
            return weixReturnBean;
        }
        Table table = tableDao.get(billlist.getTableid());
        // A table that is already unlocked counts as success, so repeated unlock calls are
        // harmless.
        if (table.getIslock() == 0) {
            weixReturnBean.setSuccess(1);
            weixReturnBean.setMsg("收银订单处于未锁定状态");
            return weixReturnBean;
        }
        // TableService.tableUnlock takes a map, built here as an anonymous HashedMap holding only
        // tableno.
        Map<String, Object> map = tableService.tableUnlock(new HashedMap() {{
            put("tableno", table.getTableno());
        }});
        weixReturnBean.setSuccess(map.get("code").equals("0") ? 1 : 0);
        weixReturnBean.setMsg(map.get("msg").toString());
        return weixReturnBean;
    }

    @SuppressWarnings("Duplicates")
    public WeixReturnBean preCalculation(WeixOrder weixOrder) {
        log.info("先付发起计算请求");
        log.info("请求参数：" + JSON.toJSONString(weixOrder));
        WeixReturnBean weixReturnBean = new WeixReturnBean();
        weixReturnBean.setSuccess(1);
        weixReturnBean.setMsg("操作成功");
        //试算订单
        weixReturnBean.setData(weixOrderService.conculateWeixOrderForSmall(JSON.toJSONString(weixOrder), 999));
        return weixReturnBean;
    }

    // identifies of orders already handled by prePay, guarded by synchronizing on the list
    List<String> prePayOrder = new ArrayList<>();

    /**
     * Creates the bill for a pay-first order and returns its meal number and oid.
     */
    @SuppressWarnings("Duplicates")
    @Transactional
    public WeixReturnBean prePay(WeixOrder weixOrder) {
        WeixReturnBean weixReturnBean = new WeixReturnBean();
        weixReturnBean.setSuccess(1);
        weixReturnBean.setMsg("操作成功");
        String fastFoodNo;
        String oid;
        // The check and the add run as one step under the list's monitor, so only the first of two
        // concurrent calls with the same identify goes on. Later calls get "此订单已处理".
        synchronized (prePayOrder) {
            if (prePayOrder.contains(weixOrder.getIdentify())) {
                weixReturnBean.setSuccess(0);
                weixReturnBean.setMsg("此订单已处理");
                return weixReturnBean;
            }
            prePayOrder.add(weixOrder.getIdentify());
            fastFoodNo = "";
            oid = "";
        }
        //根据参数，创建订单
        try {
            Map<String, Object> resultMap = weixOrderService.weixOrder(JSON.toJSONString(weixOrder), 999);
            fastFoodNo = (String) resultMap.get("fastFoodNo");
            oid = (String) resultMap.get("oid");
        } catch (RuntimeException re) {
            // On failure the identify is removed so a retry can go ahead. The exception is
            // rethrown as a RuntimeException, so the @Transactional method rolls back.
            synchronized (prePayOrder) {
                prePayOrder.remove(weixOrder.getIdentify());
            }
            throw new RuntimeException(re);
        }
        PrePayResp prePayResp = new PrePayResp();
        prePayResp.setIdentify(weixOrder.getIdentify());
        // The fast-food number is used as the meal number when it is non-empty, and otherwise the
        // table number from the request.
        prePayResp.setMeal_number(!StringUtils.isEmpty(fastFoodNo) ? fastFoodNo : weixOrder.getOrder_info().getTableno());
        prePayResp.setOrdermode(2);
        prePayResp.setOid(oid);
        weixReturnBean.setData(prePayResp);
        return weixReturnBean;
    }

    /**
     * Type 2 finds the bill by out-order id and returns null if there is none. Any other type
     * finds the table by number and then its open bill. The table found is passed on.
     */
    WeixOrderInfo getWeixOrderInfo(int type, String tableno, String identify) {
        Billlist billlist = new Billlist();
        Table table = new Table();
        if (type == 2) {
            billlist = billlistDao.getByOutOrderid(identify);
            if (billlist == null) {
                return null;
            }
            table = tableDao.get(billlist.getTableid());
        } else {
            table = tableDao.getByTableno(tableno);
            billlist = billlistDao.getByTableId(table.getTableid());
        }

        List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
        if (!Utils.isListNull(billdetailedlists)) {
            // Only lines with backflag 0 and an empty involveid are kept. For example, a returned
            // dish with backflag 1 is dropped before toppings are loaded.
            billdetailedlists = billdetailedlists.stream().filter(i -> i.getBackflag() == 0 && (i.getInvolveid() == null || i.getInvolveid() == 0)).collect(Collectors.toList());
            billdetailedlists.forEach(o -> {
                // Lines with toppingflag 1 get their toppings from the DAO, and all other lines
                // get an empty list rather than null.
                if (o.getToppingflag() == 1) {
                    o.setToppings(billdetailedToppingDao.getToppingByItem(o.getBilldetailedid()));
                } else {
                    o.setToppings(new ArrayList<>());
                }
            });
        }
        return weixOrderService.getWeixOrderInfo(cacheService.getOrganizations(), billlist, table, billdetailedlists);
    }

    @Override
    public WeixReturnBean orderWaitStatus(String outorderid) {
        WeixReturnBean weixReturnBean = new WeixReturnBean();
        Billlist billlist = billlistDao.getByOutOrderid(outorderid);
        // The response starts out as "order not found" and is returned unchanged when no bill
        // matches.
        weixReturnBean.setSuccess(0);
        weixReturnBean.setMsg(String.format("当前订单[%s]不存在，请核对订单", outorderid));
        if (billlist == null) {
            return weixReturnBean;
        }

        // The kitchen service is queried with the organisation's ognid and the out-order id.
        WxOrderWaitStatusResp wxOrderWaitStatusResp = iKdsService.orderWaitStatus(cacheService.getOrganizations().getOgnid(), outorderid);
        if (wxOrderWaitStatusResp == null) {
            // When the kitchen service has no status, null is returned instead of a
            // WeixReturnBean.
            return null;
        }
        wxOrderWaitStatusResp.setOutorderid(outorderid);
        weixReturnBean.setSuccess(1);
        weixReturnBean.setMsg("操作成功");
        weixReturnBean.setData(wxOrderWaitStatusResp);
        return weixReturnBean;
    }

}
