package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.UpdateTableBillReq;
import com.norsavan.bean.weixin.WeixOrderDishes;
import com.norsavan.bean.weixin.WeixOrderInDb;
import com.norsavan.bean.weixin.WeixOrderInfo;
import com.norsavan.bean.weixin.WeixOrderPackage;
import com.norsavan.bean.weixin.WeixPlatformPull;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.MembergradebrandsetDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.WeixOrderDao;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.TableBillService;
import com.norsavan.service.WeixOrderService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.apache.commons.collections.map.HashedMap;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WeixOrderServiceImpl implements WeixOrderService {
    private static final Logger log = Logger.getLogger("weix");

    @Autowired
    private TableDao tableDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private WeixOrderDao weixOrderDao;
    @Autowired
    private OrderPlatformWebSocketServiceImpl orderPlatformWebSocketService;
    @Autowired
    private MembergradebrandsetDao membergradebrandsetDao;

    @Autowired
    private OrderDishesService orderDishesService;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private TableBillService tableBillService;

    @Autowired
    private LanguageDicService languageDicService;


    /**
     * Reports the table's state to the platform. A busy table whose bill has consume 0 is reported
     * as status 0 with that bill number. Statuses 0 and 4 skip the bill lookup. The last flag is 1
     * when orders are still stored for this table.
     */
    void checkTableStatus(String messageId, String tableNo,String from) {
        Table table = tableDao.getByTableno(tableNo);
        int tablestatus = table.getTablestatus();
        String billno = "";
        if (tablestatus != 0 && tablestatus != 4) {
            Billlist billlist = billlistDao.getByTableId(table.getTableid());
            if (billlist != null && billlist.getConsume() == 0) {
                tablestatus = 0;
                billno = billlist.getBillno();
            }
        }
        
        List<WeixOrderInDb> weixOrderInDbs = weixOrderDao.getOrderJsonByTabelno(tableNo);
        orderPlatformWebSocketService.replyMessage("order", "table.status", messageId,from, tablestatus, billno, (weixOrderInDbs == null || weixOrderInDbs.size() == 0) ? 0 : 1,"");
    }

    @Override
    public Map<String, Object> orderDish(WeixPlatformPull weixPlatformPull) {
        // Passes type 2, so this path never sends the waiter.confirm reply and never uploads the
        // order to the cloud afterwards.
        return AddDishesFromCloud(weixPlatformPull.getOrder_info().getIdentify(), weixPlatformPull.getOrder_info(), weixPlatformPull.getId(),"",2);
    }

    private List<String> AddDishCache = new ArrayList<>();

    @Transactional
    Map<String, Object> AddDishesFromCloud(String outOrederid, WeixOrderInfo weixOrderInfo, String messageId,String messageFrom,int type) { // 微信后付款加开单
        Map<String, Object> resultMap = new HashedMap();
        // Rejects a repeated messageId with code 0 before any table is touched. The id is recorded
        // before the work runs, so a later failure still leaves it recorded and a resend of the
        // same id is rejected. The list exists only in this bean's memory.
        synchronized (AddDishCache) {
            if (AddDishCache != null && AddDishCache.size() != 0) {
                if (AddDishCache.contains(messageId)) {
                    log.info("后付加菜消息[" + messageId + "]已收到过，不再处理.防止重单");
                    resultMap.put("code", 0);
                    resultMap.put("msg", (String.format("该批次下单内容已处理过,消息id(%s)", messageId)));
                    return resultMap;
                } else {
                    AddDishCache.add(messageId);
                }
            } else {
                AddDishCache.add(messageId);
            }
        }
        resultMap.put("code", 1);
        resultMap.put("msg", "下单成功");
        int isConfirm = cacheService.getParameterSetting().getIswaiterconfirm();
        Table table = tableDao.getByTableno(weixOrderInfo.getTableno());
        // The order is held only when the table is idle (status 0) and waiter confirmation is on.
        // Every other case places the dishes at once.
        if (table.getTablestatus() == 0 && isConfirm == 1) { // 需服务员确认：订单暂存，等待确认
            WeixOrderInDb weixOrderInDb = new WeixOrderInDb();
            weixOrderInDb = new WeixOrderInDb();
            if(weixOrderInfo.getNormalitems() != null && weixOrderInfo.getNormalitems().size() != 0
                && weixOrderInfo.getNormalitems().get(0) != null) {
                // Each item gets a random uuid before serialization so the stored JSON carries it.
                // This is skipped when the list is null, empty or starts with null.
                weixOrderInfo.getNormalitems().forEach(i->i.setUuid(UUID.randomUUID().toString()));
            }
            if(weixOrderInfo.getSetmeal() != null && weixOrderInfo.getSetmeal().size() != 0
                && weixOrderInfo.getSetmeal().get(0) != null) {
                weixOrderInfo.getSetmeal().forEach(i->i.setUuid(UUID.randomUUID().toString()));
            }

            weixOrderInDb.setOrderinfo(JSON.toJSONString(weixOrderInfo));
            weixOrderInDb.setTableno(weixOrderInfo.getTableno());
            weixOrderInDb.setStatus(0);
            weixOrderInDb.setMsgid(messageId);
            weixOrderInDb.setMsgfrom(messageFrom);
            weixOrderDao.insert(weixOrderInDb);
            table.setIsweix(1);
            tableDao.update(table);
            if (type==1){
                orderPlatformWebSocketService.replyMessage("order", "waiter.confirm", messageId,messageFrom, 0, "", 0,"");
            }
            log.info("订单等待服务员确认(外部订单id)---->" + weixOrderInfo.getIdentify());

            try {
                String msgBatch = UUID.randomUUID().toString();
                // Three broadcasts to port 13060 share one msgBatch, so all three carry the same
                // identifier. A send failure is only logged and the result stays code 2.
                for (int i = 0; i < 3; i++) { //发送三次消息
                    log.info("-----------发送微信来单提醒第" + (i + 1) + "次Start-----------");
                    String msg = "weixOrder.receive;"+msgBatch;
                    DatagramSocket ds = new DatagramSocket();
                    byte[] buf = msg.getBytes("utf-8");
                    DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName("255.255.255.255"), 13060);
                    ds.send(dp);
                    ds.close();
                    log.info("-----------发送微信来单提醒第" + (i + 1) + "次End-----------");
                }
            } catch (Exception e) {
                log.info(e.getMessage() + "服务员确认订单UDP消息发送失败");
            }
            // Result codes: 0 means failed or duplicate, 1 means placed, 2 means stored awaiting
            // waiter confirmation.
            resultMap.put("code", 2);
            resultMap.put("msg", "菜品下单成功，等待服务员确认");
            return resultMap;
        } else {
            try {
                int opType=1;
                Map<String, Object> map=new HashedMap();
                Billlist billlist = billlistDao.getByTableId(table.getTableid());
                if (billlist != null) { // 已开单
                    opType=2;
                    map = orderDishesService.orderDishes(getOrderDishesReq(weixOrderInfo, messageId, 3));
                    // A null or non-numeric people value throws here after the dishes are already
                    // ordered. The catch below then reports an internal error.
                    if (Integer.parseInt(weixOrderInfo.getPeople()) != billlist.getMember()) { // 改变用餐人数
                        UpdateTableBillReq updateTableBillReq = new UpdateTableBillReq();
                        updateTableBillReq.setMember(Integer.parseInt(weixOrderInfo.getPeople()));
                        updateTableBillReq.setTableNo(table.getTableno());
                        updateTableBillReq.setUseEpNo("-999");
                        updateTableBillReq.setMessage("");
                        updateTableBillReq.setDcbflag(1);
                        tableBillService.updateTableBill(updateTableBillReq);

                    }
                } else { // 无账单
                     map = orderDishesService.orderDishes(getOrderDishesReq(weixOrderInfo, messageId, 3));
                }
                log.info("微信后付下单结果--->" + map);
                map=languageDicService.messageSourceUtil("", map);

                // orderDishes signals success with the string "0". Outside modes 4 and 5, a
                // failure is also pushed over the websocket. In mode 5 it is only returned. In
                // mode 4 a failure falls through and returns code 1.
                if (OrderPlatformWebSocketServiceImpl.orderMode != 4 && OrderPlatformWebSocketServiceImpl.orderMode != 5 && !map.get("code").equals("0")) {
                    orderPlatformWebSocketService.replyMessage("order", "order.error", messageId,messageFrom, 0, "", 0,map.get("msg").toString());

                    resultMap.put("code", 0);
                    resultMap.put("msg", map.get("msg").toString());
                    return resultMap;
                } else if (OrderPlatformWebSocketServiceImpl.orderMode == 5 && !map.get("code").equals("0")) {
                    resultMap.put("code", 0);
                    resultMap.put("msg", String.format("菜品下单失败,%s",map.get("msg").toString()));
                    return resultMap;
                }
                // opType is 2 when the table already had a bill and 1 when it did not.
                if (type==1){
                    updateWeixOrder(weixOrderInfo.getIdentify(), null, null, opType);
                }

                return resultMap;

            } catch (Exception e) {
                orderPlatformWebSocketService.replyMessage("order", "order.error", messageId,messageFrom, 0, "", 0,"收银服务内部错误");
                log.info(e.getMessage(), e);
                resultMap.put("code", 0);
                resultMap.put("msg", "服务器错误");
                return resultMap;
            }
        }
    }

    @Override
    public void updateWeixOrder(String outorderid, String tableno, String openid, int type) {
        try {
            // Type 100 waits three seconds so the caller's transaction has committed before the
            // bill is read. Other types wait 600 ms. An interrupt is printed and the method
            // carries on.
            if(type == 100) {
                log.info("防止线程获取数据，父方法事物还未提交，睡眠三秒");
                TimeUnit.MILLISECONDS.sleep(3000);
            } else {
                TimeUnit.MILLISECONDS.sleep(600);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Billlist billlist = new Billlist();
        Table table = new Table();
        // With a table number, the bill is found through the table, and outorderid, source and
        // openid are written only if the bill has no outorderid yet. Without one, the bill is
        // found by outorderid.
        if (tableno != null) {
            table = tableDao.getByTableno(tableno);
            billlist = billlistDao.getByTableId(table.getTableid());
            if (table.getTablestatus() == 0 || billlist == null) {
                log.info("后付拉单桌台不存在账单");
                return;
            }
            // Reloads the table by the bill's tableid.
            table = tableDao.get(billlist.getTableid());
            if (billlist.getOutorderid() == null || billlist.getOutorderid().equals("")){
                billlist.setOutorderid(outorderid);
                billlist.setSource(3);
                billlist.setOpenid(openid);
                billlistDao.update(billlist);
            }
        } else {
            billlist = billlistDao.getByOutOrderid(outorderid);
            table = billlist == null ? null : tableDao.get(billlist.getTableid());
        }
        if (billlist == null) {
            log.info("微信拉单---没有此订单");
            return;
        }
        List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
        // Only lines with backflag 0 and involveid 0 are uploaded.
        billdetailedlists = billdetailedlists.stream().filter(i->i.getBackflag() == 0 && i.getInvolveid() == 0).collect(Collectors.toList());
        if (!StringUtils.isEmpty(openid)) {
            billlist.setOpenid(openid);
        }
        // In modes 4 and 5, type 100 becomes 1 and every other type becomes 999, which builds the
        // info without sending it. For example, type 2 in mode 4 sends nothing.
        uploadWeixOrderToCloud(billlist, billdetailedlists, table,
               OrderPlatformWebSocketServiceImpl.orderMode != 4 && OrderPlatformWebSocketServiceImpl.orderMode != 5 ? type : (type == 100 ? 1 : 999), null);
        if (type == 100) {
            log.info("桌台(" + tableno + ")服务员确认下单成功,通知平台End---");
        }

    }


    /**
     * Type 999 returns the built info without any request. Type 111 forces optype 1, is_locked 1
     * and is_pre_checkout 2. Type -1 posts to beforePaymentUploadOrder, and every other type posts
     * to afterPaymentUploadOrder.
     */
    WeixOrderInfo uploadWeixOrderToCloud(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, int type,WeixOrderInfo weixOrderInfo_cloud) {
        Organizations organizations = cacheService.getOrganizations();
        WeixOrderInfo weixOrderInfo = getWeixOrderInfo(organizations, billlist, table, billdetailedlists);
        // The memo and member come only from the supplied cloud info and are null without it.
        weixOrderInfo.setOrdermemo(weixOrderInfo_cloud == null ? null: weixOrderInfo_cloud.getOrdermemo());
        weixOrderInfo.setMember(weixOrderInfo_cloud == null? null : weixOrderInfo_cloud.getMember());

        weixOrderInfo.setIdentify(billlist.getOutorderid());
        weixOrderInfo.setVipcost(weixOrderInfo.getCost());
        if( type == 999 ) {
            return weixOrderInfo;
        }
        if(OrderPlatformWebSocketServiceImpl.orderMode != 4 && OrderPlatformWebSocketServiceImpl.orderMode != 5) {
            List<NameValuePair> formparams = new ArrayList<>();
            formparams.add(new BasicNameValuePair("business_id", String.valueOf(organizations.getMerchantglobalid())));
            formparams.add(new BasicNameValuePair("brand_id", String.valueOf(organizations.getBrandglobalid())));
            formparams.add(new BasicNameValuePair("shop_id", getShopId()));
            formparams.add(new BasicNameValuePair("table_sno", table.getTableno()));
            formparams.add(new BasicNameValuePair("oid", billlist.getBillno()));
            formparams.add(new BasicNameValuePair("out_order_id", billlist.getOutorderid()));
            formparams.add(new BasicNameValuePair("openid", billlist.getOpenid()));
            ObjectMapper ob = new ObjectMapper();
            try {
                formparams.add(new BasicNameValuePair("order_info", ob.writeValueAsString(weixOrderInfo)));
            } catch (JsonProcessingException e) {
                // If serialization fails, the request is still sent with an empty order_info.
                formparams.add(new BasicNameValuePair("order_info", ""));
            }
            formparams.add(new BasicNameValuePair("optype", String.valueOf(type == 111 ? 1 : type)));
            // When type is not 111, an unlocked table (islock 0) is sent as 1 and any other islock
            // value as 3.
            formparams.add(new BasicNameValuePair("is_locked", String.valueOf(type == 111 ? 1 : (table.getIslock() == 0 ? 1 : 3))));
            formparams.add(new BasicNameValuePair("ordermode", String.valueOf(OrderPlatformWebSocketServiceImpl.orderMode)));
            formparams.add(new BasicNameValuePair("is_pre_checkout", String.valueOf(type == 111 ? 2 :
                    (billlist.getPrintflag() == 1 ? 1 : 2))));
            log.info("weixOrderInfo--->" + formparams);
            if (type == -1) {
                httpPost(formparams, null, "beforePaymentUploadOrder");
            } else {
                httpPost(formparams, null, "afterPaymentUploadOrder");
            }
        }else{
            Map<String, String> reqMap = new HashedMap();
            reqMap.put("out_order_id", billlist.getOutorderid());
            try {
                ObjectMapper ob = new ObjectMapper();
                reqMap.put("order_info", ob.writeValueAsString(weixOrderInfo));
            } catch (JsonProcessingException e) {
                reqMap.put("order_info", "");
            }

            httpsPost(reqMap, null, "afterPaymentUploadOrder");
        }

        return weixOrderInfo;

    }

    String getShopId(){
        Organizations organizations = cacheService.getOrganizations();
        // wxdctype 0 uses the local ognid. Any other value uses the global id.
        if (OrderPlatformWebSocketServiceImpl.wxdctype == 0){
            return String.valueOf(organizations.getOgnid());
        }else {
            return String.valueOf(organizations.getOgnglobalid());
        }
    }

    @Override
    public WeixOrderInfo getWeixOrderInfo(Organizations organizations, Billlist billlist, Table table, List<Billdetailedlist> billdetailedlists) {
        WeixOrderInfo weixOrderInfo = new WeixOrderInfo();
        weixOrderInfo.setOid(billlist.getBillno());
        weixOrderInfo = setWeixOrderInfoForAfterPayment(organizations, weixOrderInfo, billlist, table, billdetailedlists);
        List<Billdetailedlist> normalitems = new ArrayList<>();
        List<Integer> memberGrade = membergradebrandsetDao.getMemberPriceGrade();

        // Normal items are lines outside a package, plus any line with a nonzero mealmark. Meals
        // take the rest with packageflag 1 or a package item id. No line lands in both lists. A
        // line with mealmark 0, packageitemid 0 and a packageflag other than 0 or 1 lands in
        // neither.
        normalitems = billdetailedlists.stream().filter(i -> ((i.getPackageflag() == 0 && i.getPackageitemid() == 0) || (i.getMealmark() != 0))).collect(Collectors.toList());
        if (normalitems != null && normalitems.size() != 0) {
            weixOrderInfo = setWeixOrderNormalitemsForAfterPayment(organizations, weixOrderInfo, billlist, table, normalitems, memberGrade);
        } else {
            List<WeixOrderDishes> weixOrderDishess = new ArrayList<>();
            weixOrderInfo.setNormalitems(weixOrderDishess);
        }

        List<Billdetailedlist> meals = new ArrayList<>();
        meals = billdetailedlists.stream().filter(i -> (i.getMealmark() == 0) && (i.getPackageflag() == 1 || i.getPackageitemid() != 0)).collect(Collectors.toList());
        if (meals != null && meals.size() != 0) {
            weixOrderInfo = setMealsForAfterPayment(organizations, weixOrderInfo, billlist, table, meals, memberGrade);
        } else {
            List<WeixOrderPackage> weixOrderPackages = new ArrayList<>();
            weixOrderInfo.setSetmeal(weixOrderPackages);
        }

        // Maps saulpay to the platform order mode: 4 becomes 2, 5 becomes 3, 6 becomes 1. Other
        // values pass through unchanged, so 2 stays 2.
        int orderMode = cacheService.getParameterSetting().getSaulpay();
        switch (orderMode) {
            case 4:
                orderMode = 2;
                break;
            case 5:
                orderMode = 3;
                break;
            case 6:
                orderMode = 1;
                break;
        }
        weixOrderInfo.setOrdermode(orderMode);
        return weixOrderInfo;
    }


}
