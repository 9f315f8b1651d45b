/*
 * Keeps the store's local reservation records and reserved-table states in step with a reservation
 * platform reached through yiDingOpen.do on PathUtil's web URL. Platform changes are pulled by
 * getYiDingOrders, which first cancels orders past their meal period and then runs
 * getYiDingOrdersS, storing each order and acknowledging it with confrimOrders. Store actions take
 * the other path: operationType, cancleOrders and mergeTableControl build a request and hh_orders
 * updates the local record and posts the new status. Methods that need a transaction are called
 * through the bean fetched from the ApplicationContext. resvOrders is shared static state that
 * serializes work on one resv_order. The YdControl* methods send table snapshots with the bill's
 * dishes through meituanoperationType.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.ChangeTableReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.YiDingDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Easyset;
import com.norsavan.model.MeituanYdtablestatus;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import com.norsavan.model.YiDing;
import com.norsavan.model.YiDingDishes;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.YiDingService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.Objects;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class YiDingServiceImpl implements YiDingService {
    Logger log = LoggerFactory.getLogger(YiDingServiceImpl.class);

    /**
     * Reservation orders with a store operation in progress, keyed by resv_order. syncResvOrder
     * enters an order here and the caller removes it when its operation ends, so operations on one
     * order run one after another. A null key is allowed, so callers may remove a table's empty
     * resv_order.
     */
    public static final Map<String, Object> resvOrders = Collections.synchronizedMap(new HashMap<>());

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");

    @Autowired
    private CacheService cacheService;
    @Autowired
    private YiDingDao yiDingDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private ParametersettingDao parametersettingDao;
    @Autowired
    private BillPriceService billPriceService;
    @Autowired
    private BilllistService billlistService;
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private CarryOverDateService carryOverDateService;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    /**
     * Synchronized on this instance, as cancleOrders is, so a pull and a store cancellation never
     * run at the same time; the call to cancleOrders below re-enters the same lock. ptid and
     * paydate are read once here and reused by every query of the pull, so all of its steps see
     * the same meal period and business date.
     */
    public synchronized void getYiDingOrders() {
        Easyset easyset = parametersettingDao.getEasyset();
        // With no settings row or the reservation switch at 0, all reserved tables are released
        // through cleanYuDingTable(null) and nothing is pulled; any exception from that release is
        // swallowed, so the method still returns quietly.
        if (easyset == null || easyset.getYuding() == 0) {
            try{
                tableDao.cleanYuDingTable(null);
            }catch (Exception e){}
            return;
        }

        Organizations org = cacheService.getOrganizations();
        //当前时段id
        int ptid = billPriceService.getPtidNow(false);
        //账单营业日期
        String paydate = carryOverDateService.getDate(1);

        //1.退订已经过餐段但还是显示预订信息的订单
        List<YiDing> list = yiDingDao.getCanCleanTableOrders(ptid, paydate);
        if (list != null && !list.isEmpty()) {
            for (YiDing yd : list) {
                log.info("易订单号：" + yd.getResv_order() + "，预订订单已过餐段，门店自动退订开始！");
                Map<String, Object> map = new HashMap<>();
                map.put("resv_order", yd.getResv_order());
                // The cancellation goes to the table the order was moved to when changetable_code
                // is set, otherwise to the booked table, because cancleOrdersS looks the table up
                // by this number.
                map.put("tableno", yd.getChangetable_code() != null && !"".equals(yd.getChangetable_code()) ? yd.getChangetable_code() : yd.getTable_code());
                map.put("status", 4);
                this.cancleOrders(map);
                log.info("易订单号：" + yd.getResv_order() + "，预订订单已过餐段，门店自动退订结束！");
            }
        }
        //2.拉取并更新易订订单
        YiDingService yiDingService = applicationContext.getBean("yiDingServiceImpl", YiDingService.class);
        yiDingService.getYiDingOrdersS(org, ptid, paydate);
    }


    /**
     * Pulls pending orders and handles each by its status code (1, 2, 3, 4 or 6), ending every
     * handled order with a confirmation. The result holds "code" ("0" on success) and "msg", a
     * one-entry map whose key is a message template and whose value is null or an Object[] filling
     * its {0} and {1} placeholders. The finally block runs on every exit, including the early
     * returns, and re-marks reserved tables for the current period.
     */
    @Override
    @Transactional
    public Map<String, Object> getYiDingOrdersS(Organizations org, int ptid, String paydate) {
        Map<String, Object> resultMap = new HashMap<>();
        Map<String, String> map = new HashMap<>();
        map.put("method", "getOrders");
        String result = null;
        map.put("posNo", org.getOgnno());
        // getOrders carries no business content; the platform identifies the store by posNo alone.
        map.put("bizContent", null);
        ObjectMapper objectMapper = new ObjectMapper();
        // Unknown fields in the platform's JSON are ignored, so an added field does not make the
        // whole pull fail.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            result = HttpClientUtils.toPost(PathUtil.getWebUrl() + "yiDingOpen.do", map);
            // An empty or missing response ends the pull with code "1", but the table re-marking
            // in the finally block still runs.
            if (result == null || "".equals(result)) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Failedtogetthereservationorder,thestore'sexternalnetworkorcloudnetworkisabnormal!", null);
                }});
                return resultMap;
            }
            Map map1 = objectMapper.readValue(result, Map.class);
            // error_code is compared as text, so a numeric 0 and a string "0" both count as
            // success; a response without error_code throws here and is handled by the outer
            // catch.
            if (!"0".equals(map1.get("error_code").toString())) {
                resultMap.put("code", map1.get("error_code"));
                resultMap.put("msg", new HashedMap() {{
                    put("Failedtogetthereservationorder,theeasy-to-bookinterfacereturns:{0}", new Object[]{map1.get("error_msg")});
                }});
                return resultMap;
            }
            if (map1.get("data") == null) {
                resultMap.put("code", map1.get("error_code"));
                resultMap.put("msg", new HashedMap() {{
                    put("Theeasy-to-bookinterfacereturnsthebookingorderdataisempty!", null);
                }});
                return resultMap;
            }
            List<YiDing> list = new ArrayList<>();
            // The untyped data value is written back to JSON and read again as List<YiDing>, which
            // is how the loose Map becomes typed orders.
            list = objectMapper.readValue(objectMapper.writeValueAsString(map1.get("data")), new TypeReference<List<YiDing>>() {
            });
            if (list == null || list.size() == 0) {
                resultMap.put("code", map1.get("error_code"));
                resultMap.put("msg", new HashedMap() {{
                    put("Theeasy-to-bookinterfacereturnsthebookingorderdataisempty!", null);
                }});
                return resultMap;
            }
            log.info("本次拉取易订订单数据：" + list.size() + "条："+ JSONArray.toJSONString(list));
            // Orders are handled in ascending status order, so within one pull, for example, an
            // accepted order (1) is stored before a seat (2), checkout (3), cancel (4) or move (6)
            // event is applied.
            Collections.sort(list, new Comparator<YiDing>() {
                @Override
                public int compare(YiDing o1, YiDing o2) {
                    return o1.getStatus()-o2.getStatus();
                }
            });
            for (YiDing yd : list) {
                try {
                    // Orders without a resv_order cannot be matched or confirmed, so they are
                    // skipped without any reply.
                    if (yd.getResv_order() == null || "".equals(yd.getResv_order())) {
                        continue;
                    }
                    yd.setOgnid(org.getOgnid());
                    YiDing records = yiDingDao.getYiDingOrders(yd.getResv_order());
                    // confirmcode 1 is what confrimOrders stores after a failed acknowledgement.
                    // If the platform resends the same status, the event was already applied, so
                    // only the acknowledgement is retried. Example: a stored record with
                    // confirmstatus 2 and an incoming status 2 leads straight to
                    // confrimOrders(order, 2).
                    if (records != null && records.getConfirmcode() == 1) {
                        if (Objects.equals(records.getConfirmstatus(), yd.getStatus())) {
                            YiDingService yiDingService = applicationContext.getBean("yiDingServiceImpl", YiDingService.class);
                            yiDingService.confrimOrders(yd.getResv_order(), records.getConfirmstatus());
                            continue;
                        }
                    }
                    // Decides which events for an order that is not stored locally are only
                    // acknowledged. Traced: status 1 is handled (it inserts); status 2 with no
                    // vip_phone is handled (case 2 inserts it as a walk-in); status 2 with a
                    // vip_phone, and statuses 3, 4 and 6, are confirmed and skipped.
                    if (!(yd.getStatus() <= 2 && (yd.getStatus() != 2 || yd.getVip_phone() == null || "".equals(yd.getVip_phone()))) && records == null) {
                        YiDingService yiDingService = applicationContext.getBean("yiDingServiceImpl", YiDingService.class);
                        yiDingService.confrimOrders(yd.getResv_order(), yd.getStatus());
                        continue;
                    }
                    // Statuses other than 1, 2, 3, 4 and 6 match no case and get no confirmation.
                    switch (yd.getStatus()) {
                        case 1://已接收预订订单
                            if (records != null) {
                                // A resent accepted order overwrites the stored row, so the same
                                // order arriving twice does not create a duplicate.
                                yiDingDao.updateYiDingOrdersByResvorder(yd);
                            } else {
                                yiDingDao.insertYiDingOrders(yd);
                            }
                            //如果有菜，拉取菜
                            if (yd.getIs_dish() > 0) {
                                Map<String, String> map4 = new HashMap<>();
                                map4.put("method", "hh_dishes");
                                String result1 = null;
                                map4.put("posNo", org.getOgnno());
                                map4.put("bizContent", "{\"resv_order\":" + yd.getResv_order() + "}");
                                result1 = HttpClientUtils.toPost(PathUtil.getWebUrl() + "yiDingOpen.do", map4);
                                if (result1 == null || "".equals(result1)) {
                                    log.info("获取预订订单菜品失败，门店外网或云端网络异常！");
                                    // Skips to the next order without sending a confirmation, so
                                    // the platform sends this order again on a later pull.
                                    continue;
                                }
                                Map map5 = objectMapper.readValue(result1, Map.class);
                                // A non-zero error_code is only logged; the data check that
                                // follows decides whether to go on.
                                if (!"0".equals(map5.get("error_code").toString())) {
                                    log.info("获取预订订单菜品失败，易订接口返回：" + map5.get("error_msg"));
                                }
                                if (map5.get("data") == null) {
                                    log.info("预订单号：" + yd.getResv_order() + "易订接口返回菜品数据为空！");
                                    continue;
                                }
                                List<YiDingDishes> disList = new ArrayList<>();
                                disList = objectMapper.readValue(objectMapper.writeValueAsString(map5.get("data")), new TypeReference<List<YiDingDishes>>() {
                                });
                                if (disList == null || disList.size() == 0) {
                                    log.info("预订单号：" + yd.getResv_order() + "易订接口返回菜品数据为空！");
                                    continue;
                                }
                                // Confirmation is sent only when at least one dish row was
                                // inserted.
                                if (yiDingDao.insertYiDingDishes(disList) > 0) {
                                    YiDingService yiDingService = applicationContext.getBean("yiDingServiceImpl", YiDingService.class);
                                    yiDingService.confrimOrders(yd.getResv_order(), yd.getStatus());
                                }
                            } else {
                                YiDingService yiDingService = applicationContext.getBean("yiDingServiceImpl", YiDingService.class);
                                yiDingService.confrimOrders(yd.getResv_order(), yd.getStatus());
                            }
                            break;
                        case 2://门店收到入座提醒
                            // With a vip_phone, the row above the 187 check must exist, so the
                            // seat count comes from the stored reservation size. Without one, the
                            // walk-in is inserted first so that the update below finds a row.
                            if (yd.getVip_phone() != null && !"".equals(yd.getVip_phone())) {
                                yd.setSitnum(records.getResv_num());
                            } else {
                                yiDingDao.insertYiDingOrders(yd);
                                yd.setSitnum(yd.getResv_num());
                            }
                            // The platform's event time is used as the seat time.
                            yd.setSittime(yd.getCreated_at());
                            if (yiDingDao.updateYiDingOrders(yd) > 0) {
                                YiDingService yiDingService = applicationContext.getBean("yiDingServiceImpl", YiDingService.class);
                                yiDingService.confrimOrders(yd.getResv_order(), yd.getStatus());
                            }
                            break;
                        case 3://门店收到结账提醒
                            yd.setPaytime(yd.getCreated_at());
                            yd.setPayamount(yd.getPayamount());
                            if (yiDingDao.updateYiDingOrders(yd) > 0) {
                                YiDingService yiDingService = applicationContext.getBean("yiDingServiceImpl", YiDingService.class);
                                yiDingService.confrimOrders(yd.getResv_order(), yd.getStatus());
                            }
                            break;
                        case 4://门店收到退订提醒
                            Map<String, Object> map4 = new HashMap<>();
                            // The booked table is freed first. updateYiDingTable afterwards sets
                            // it back to 3 if another reservation still holds it in the current
                            // meal period.
                            map4.put("tablestatus", 0);
                            map4.put("tableno", yd.getTable_code());
                            tableDao.updateYuDingTableStatus(map4);
                            yd.setCancleresvtime(yd.getCreated_at());
                            if (yiDingDao.updateYiDingOrders(yd) > 0) {
                                // Runs only after the cancellation is stored, and before the
                                // acknowledgement.
                                yiDingDao.yiDingDishesIsloading(yd.getResv_order());
                                YiDingService yiDingService = applicationContext.getBean("yiDingServiceImpl", YiDingService.class);
                                yiDingService.confrimOrders(yd.getResv_order(), yd.getStatus());
                            }
                            this.updateYiDingTable(yd.getTable_code());
                            break;
                        case 6://门店收到换台提醒
                            // The platform sends the destination as table_code. It is moved into
                            // changetable_code and the stored booked table is restored, so the
                            // local row keeps both the original and the new table.
                            yd.setChangetable_code(yd.getTable_code());
                            yd.setTable_code(records.getTable_code());
                            // A non-empty stored changetable_code means the order was moved
                            // before, so this move starts from that table rather than from the
                            // booked one.
                            if (records.getChangetable_code() != null && !"".equals(records.getChangetable_code())) {
                                // A billid other than "0" means the reservation is tied to a store
                                // bill (hh_orders stores "0" when there is none), so the bill
                                // itself is moved with changeTable. The order is updated and
                                // confirmed only when changeTable returns code "0"; otherwise it
                                // stays unconfirmed and is resent.
                                if (!"0".equals(records.getBillid())) {
                                    ChangeTableReq changeTableReq = new ChangeTableReq();
                                    changeTableReq.setEpno(yd.getApp_user_code());
                                    changeTableReq.setIsplot(1);
                                    changeTableReq.setTableno(records.getChangetable_code());
                                    changeTableReq.setChangetableno(yd.getChangetable_code());
                                    Map<String, Object> billMap = billlistService.changeTable(changeTableReq);
                                    log.info("易订平台操作换台功能：" + billMap);
                                    if ("0".equals(billMap.get("code").toString())) {
                                        yd.setChangetabletime(yd.getCreated_at());
                                        if (yiDingDao.updateYiDingOrders(yd) > 0) {
                                            YiDingService yiDingService = applicationContext.getBean("yiDingServiceImpl", YiDingService.class);
                                            yiDingService.confrimOrders(yd.getResv_order(), yd.getStatus());
                                        }
                                    }
                                } else {
                                    // Without a bill, the table being left is set free (0) and its
                                    // reservation flag is cleared only if the table row was
                                    // actually updated.
                                    Map<String, Object> map5 = new HashMap<>();
                                    map5.put("tablestatus", 0);
                                    map5.put("tableno", records.getChangetable_code());
                                    if (tableDao.updateYuDingTableStatus(map5) > 0) {
                                        yiDingDao.cleanIsYiDingByResvOrder(yd.getResv_order());
                                    }
                                    yd.setChangetabletime(yd.getCreated_at());
                                    if (yiDingDao.updateYiDingOrders(yd) > 0) {
                                        YiDingService yiDingService = applicationContext.getBean("yiDingServiceImpl", YiDingService.class);
                                        yiDingService.confrimOrders(yd.getResv_order(), yd.getStatus());
                                    }
                                }
                            } else {
                                // The first move for this order starts from the booked table that
                                // was restored above.
                                if (!"0".equals(records.getBillid())) {
                                    ChangeTableReq changeTableReq = new ChangeTableReq();
                                    changeTableReq.setEpno(yd.getApp_user_code());
                                    changeTableReq.setIsplot(1);
                                    changeTableReq.setTableno(yd.getTable_code());
                                    changeTableReq.setChangetableno(yd.getChangetable_code());
                                    Map<String, Object> billMap = billlistService.changeTable(changeTableReq);
                                    log.info("易订平台操作换台功能：" + billMap);
                                    if ("0".equals(billMap.get("code").toString())) {
                                        yd.setChangetabletime(yd.getCreated_at());
                                        if (yiDingDao.updateYiDingOrders(yd) > 0) {
                                            YiDingService yiDingService = applicationContext.getBean("yiDingServiceImpl", YiDingService.class);
                                            yiDingService.confrimOrders(yd.getResv_order(), yd.getStatus());
                                        }
                                    }
                                } else {
                                    Map<String, Object> map5 = new HashMap<>();
                                    map5.put("tablestatus", 0);
                                    map5.put("tableno", yd.getTable_code());
                                    if (tableDao.updateYuDingTableStatus(map5) > 0) {
                                        yiDingDao.cleanIsYiDingByResvOrder(yd.getResv_order());
                                    }
                                    yd.setChangetabletime(yd.getCreated_at());
                                    if (yiDingDao.updateYiDingOrders(yd) > 0) {
                                        YiDingService yiDingService = applicationContext.getBean("yiDingServiceImpl", YiDingService.class);
                                        yiDingService.confrimOrders(yd.getResv_order(), yd.getStatus());
                                    }
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Caught per order, so one failing order does not stop the others. Because the
                    // exception never leaves the method, it does not trigger Spring's rollback,
                    // and rows written for earlier orders are committed.
                    log.error("获取预订订单失败，门店或云端系统异常：" + e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            // Returns the map as filled so far, which is still empty when the response could not
            // be parsed.
            log.error("获取预订订单失败，门店或云端系统异常：" + e.getMessage(), e);
            return resultMap;
        } finally {
            // Every order that getCanUpdateTableStatusOrders returns for this period and date puts
            // its table (the moved-to table when set) back to 3. Its reservation flag is set only
            // when the table row changed. The same map is reused, with tableno overwritten for
            // each order.
            List<YiDing> ydList = yiDingDao.getCanUpdateTableStatusOrders(ptid, paydate);
            if (ydList != null && !ydList.isEmpty()) {
                Map<String, Object> map1 = new HashMap<>();
                map1.put("tablestatus", 3);
                for (YiDing yd : ydList) {
                    map1.put("tableno", yd.getChangetable_code() != null && !"".equals(yd.getChangetable_code()) ? yd.getChangetable_code() : yd.getTable_code());
                    if (tableDao.updateYuDingTableStatus(map1) > 0) {
                        yiDingDao.updateIsYiDing(yd.getResv_order());
                    }
                }
            }
        }
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resultMap;
    }

    /**
     * Acknowledges one event to the platform with the status it handled and a matching remark. A
     * failed acknowledgement is written to the local row, where getYiDingOrdersS finds it and
     * retries it on the next pull.
     */
    @Override
    public Map<String, Object> confrimOrders(String resv_order, int status) {
        String remark = "";
        // Status codes outside 1, 2, 3, 4 and 6 are still sent, with an empty remark.
        switch (status) {
            case 1:
                remark = "门店已接收预订订单！";
                break;
            case 2:
                remark = "门店收到入座提醒！";
                break;
            case 3:
                remark = "门店收到结账提醒！";
                break;
            case 4:
                remark = "门店收到退订提醒！";
                break;
            case 6:
                remark = "门店收到换台提醒！";
                break;
            default:
                break;
        }
        Map<String, Object> resultMap = new HashMap<>();
        Map<String, String> map = new HashMap<>();
        map.put("method", "confrimOrders");
        Organizations org = cacheService.getOrganizations();
        String result = null;
        map.put("posNo", org.getOgnno());
        List<Map<String, Object>> mapList = new ArrayList<>();
        Map<String, Object> map2 = new HashMap<>();
        map2.put("resv_order", resv_order);
        map2.put("status", status);
        map2.put("remark", remark);
        mapList.add(map2);
        // The one-entry list is turned into a fastjson array so its string form is a JSON array,
        // giving {"orders":[{"resv_order":...,"status":...,"remark":...}]}.
        map.put("bizContent", "{\"orders\":" + JSONArray.parseArray(JSONArray.toJSONString(mapList)) + "}");
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            result = HttpClientUtils.toPost(PathUtil.getWebUrl() + "yiDingOpen.do", map);
            // Only null is caught here. An empty string reaches readValue, which throws, and the
            // catch block reports it as code "1".
            if (result == null) {
                resultMap.put("code", "1");
                final String finalRemark = remark;
                resultMap.put("msg", new HashedMap() {{
                    put("{0}onlinebookingorderconfirmedfailed,thestore'sexternalnetworkorcloudnetworkisabnormal!", new Object[]{finalRemark});
                }});
                return resultMap;
            }
            Map map1 = objectMapper.readValue(result, Map.class);
            // Anything other than error_code "0" becomes code "1", and the whole platform response
            // is kept in the message arguments.
            if ("0".equals(map1.get("error_code").toString())) {
                resultMap.put("code", "0");
            } else {
                resultMap.put("code", "1");
            }
            final String finalRemark1 = remark;
            resultMap.put("msg", new HashedMap() {{
                put("{0}Confirmonlinebookingorder,easyorderinterfacereturns:{1}", new Object[]{finalRemark1, map1});
            }});
        } catch (Exception e) {
            log.error("确认线上预订订单失败，门店系统异常：", e);
            resultMap.put("code", "1");
            final String finalRemark2 = remark;
            resultMap.put("msg", new HashedMap() {{
                put("{0}onlinebookingorderconfirmedfailed,thestoresystemwasabnormal:{1}", new Object[]{finalRemark2, e.getMessage()});
            }});
            return resultMap;
        } finally {
            log.info("易订单号：" + resv_order + "，确认线上预订订单，执行结果：" + resultMap);
            // Runs on every exit, including the returns above, and stores only failures: the msg
            // text, code 1 and the status that was being confirmed. A successful confirmation
            // leaves the stored confirmcode unchanged.
            if (resultMap != null && !resultMap.isEmpty() && Integer.parseInt(resultMap.get("code").toString()) != 0) {
                YiDing yd = new YiDing();
                yd.setResv_order(resv_order);
                yd.setConfirmmsg(resultMap.get("msg").toString());
                yd.setConfirmcode(Integer.parseInt(resultMap.get("code").toString()));
                yd.setConfirmstatus(status);
                yiDingDao.updateConfirmMessage(yd);
            }
        }
        return resultMap;
    }

    //退订操作，先通知易订退订结果，然后更新本地桌台状态
    public synchronized Map<String, Object> cancleOrders(Map<String, Object> reqMap) {
        YiDingService yiDingService = applicationContext.getBean("yiDingServiceImpl", YiDingService.class);
        return yiDingService.cancleOrdersS(reqMap);
    }

    @Override
    @Transactional
    public Map<String, Object> cancleOrdersS(Map<String, Object> reqMap) {
        Map<String, Object> resultMap = new HashMap<>();
        Table table = tableDao.getYuDingTableByTableno(reqMap.get("tableno").toString());
        // A table that is unknown or already free (status 0) counts as success, and the platform
        // is not contacted.
        if (table != null && table.getTablestatus() != 0) {
            reqMap.put("table_code", table.getTableno());
            // The platform and the local order are updated first, with reqMap's status (4 when
            // called from getYiDingOrders). Only a code of "1" stops the cancellation here.
            resultMap = this.hh_orders(reqMap);
            if (Integer.parseInt(resultMap.get("code").toString()) == 1) {
                return resultMap;
            }
            String tablename = table.getTableno();
            if (table.getTablename() != null && !"".equals(table.getTablename())) {
                tablename = table.getTablename() + "/" + table.getTableno();
            }
            // The status checks run after hh_orders has returned. A table in status 3 goes
            // straight to release; statuses 1, 2, 4 and 5 end with code "1" and keep the table;
            // any other non-zero status is released too.
            if (table.getTablestatus() != 3) {
                final String finalTablename = tablename;
                if (table.getTablestatus() == 1) {
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap() {{
                        put("The{0}tablehasbeenopened!", new Object[]{finalTablename});
                    }});
                    return resultMap;
                }
                if (table.getTablestatus() == 2) {
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap() {{
                        put("The{0}tablehasbeenpre-settled!", new Object[]{finalTablename});
                    }});
                    return resultMap;
                }
                if (table.getTablestatus() == 4) {
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap() {{
                        put("The{0}tablehasbeenstained!", new Object[]{finalTablename});
                    }});
                    return resultMap;
                }
                if (table.getTablestatus() == 5) {
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap() {{
                        put("The{0}tablehasbecomeaWeChattable!", new Object[]{finalTablename});
                    }});
                    return resultMap;
                }
            }
            Map<String, Object> map = new HashMap<>();
            map.put("tablestatus", 0);
            map.put("tableno", table.getTableno());
            tableDao.updateYuDingTableStatus(map);
            // After the table is set free (0), it goes back to 3 if another reservation still
            // claims it for the current period.
            this.updateYiDingTable(table.getTableno());
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
        } else {
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
        }
        return resultMap;
    }

    @Override
    public void updateYiDingTable(String tableno) {
        Map<String, Object> map1 = new HashMap<>();
        map1.put("ptid", billPriceService.getPtidNow(false));
        map1.put("paydate", carryOverDateService.getDate(1));
        map1.put("tableno", tableno);
        if (yiDingDao.isYuDing(map1) == 1) {
            Map<String, Object> map2 = new HashMap<>();
            map2.put("tableno", tableno);
            map2.put("tablestatus", 3);
            tableDao.updateYuDingTableStatus(map2);
        }
    }

    @Transactional
    public Map<String, Object> hh_orders(Map<String, Object> reqMap) {
        // SimpleDateFormat is not safe to share between threads, so each call uses its own.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        // status must be present and numeric; it may be replaced below when an order cannot be
        // used.
        int status = Integer.parseInt(reqMap.get("status").toString());
        YiDing yd = new YiDing();
        // Without a resv_order, the order is found by bill id. A missing billid or "0" is looked
        // up as "-1".
        if (reqMap.get("resv_order") == null || "".equals(reqMap.get("resv_order").toString())) {//根据pos账单号获取预订单号
            yd = yiDingDao.getYiDingOrdersByBillid(reqMap.get("billid") != null && !"0".equals(reqMap.get("billid").toString()) ? reqMap.get("billid").toString() : "-1");
        } else {//有预订单号根据预订单号获取
            yd = yiDingDao.getYiDingOrders(reqMap.get("resv_order").toString());
            // Opening a table or reversing a checkout cannot reuse an order that is already paid
            // (3) or cancelled (4), so yd is cleared and a new walk-in order is created.
            if (status == 2) {//门店操作开台/反结账功能
                if (yd.getStatus() == 3) {
                    log.info("门店操作开台，桌台号：" + reqMap.get("table_code") + "，易订单号：" + yd.getResv_order() + "，已经做了结账");
                    yd = null;
                    status = 2;
                } else if (yd.getStatus() == 4) {
                    log.info("门店操作开台，桌台号：" + reqMap.get("table_code") + "，易订单号：" + yd.getResv_order() + "，已经做了退订");
                    yd = null;
                    status = 2;
                }
                //判断预订单状态，看是否为换台，
                else if (yd.getStatus() == 6 && yd.getChangetable_code() != null && !"".equals(yd.getChangetable_code())) {
                    log.info("门店操作开台，桌台号：" + reqMap.get("table_code") + "，易订单号：" + yd.getResv_order() + "，已经做了换台操作，但是开台的桌台不是换台后的桌台：" + yd.getChangetable_code());
                    //1.先获取该桌台是否有状态为1或2的预订单
                    List<YiDing> yiDings = yiDingDao.getYuDingRecords();
                    if (yiDings != null && yiDings.size() > 0) {
                        // For an order that was moved away, an order still accepted (1) or seated
                        // (2) on the table being opened is used first; if none, an order already
                        // moved to this table (6); if neither, a new order is created.
                        List<YiDing> yiDings1 = yiDings.stream().filter(y -> (y.getStatus() == 1 || y.getStatus() == 2) && y.getTable_code().equals(reqMap.get("table_code").toString())).collect(Collectors.toList());
                        if (yiDings1 != null && yiDings1.size() > 0) {//如果有预定单就拿来更新并通知平台
                            yd = yiDings1.get(0);
                        } else {//2.如果预订单是换台后的桌台
                            List<YiDing> yiDings2 = yiDings.stream().filter(y -> y.getStatus() == 6 && y.getChangetable_code().equals(reqMap.get("table_code").toString())).collect(Collectors.toList());
                            if (yiDings2 != null && yiDings2.size() > 0) {
                                yd = yiDings2.get(0);
                            } else {//否则，调用易订接口为该桌台生成新的预定单
                                log.info("门店操作开台，桌台号：" + reqMap.get("table_code") + "，易订单号：" + yd.getResv_order() + "，已经做了换台操作，程序将调用易订接口为该桌台生成新的预定单");
                                yd = null;
                            }
                        }
                    } else {
                        log.info("门店操作开台，桌台号：" + reqMap.get("table_code") + "，易订单号：" + yd.getResv_order() + "，已经做了换台操作，程序将调用易订接口为该桌台生成新的预定单");
                        yd = null;
                    }
                }
            }
        }
        JSONObject jsonObject = new JSONObject();
        String resv_order = null;
        // Example: a cancel (4) on a table without an order stores old_status 4 and calls again
        // with status 1 and resv_order "0". That call creates the order on the platform, then
        // seats it (2), then replays the cancel with the new resv_order.
        if (yd == null && status != 1) {
            reqMap.put("old_status", status);
            reqMap.put("vip_name", "散客");
            reqMap.put("vip_phone", "");
            reqMap.put("resv_order", "0");
            reqMap.put("status", 1);
            return this.hh_orders(reqMap);
        } else if (yd == null) {
            jsonObject.put("vip_name", reqMap.get("vip_name"));
            jsonObject.put("vip_phone", reqMap.get("vip_phone"));
            jsonObject.put("meal_type_code", reqMap.get("meal_type_code"));
            jsonObject.put("meal_type_name", reqMap.get("meal_type_name"));
            jsonObject.put("resv_date", sdf1.format(new Date()));
        } else {
            // Existing order: the new status is set on the local object, so the updateYiDingOrders
            // calls below store it.
            resv_order = yd.getResv_order();
            yd.setStatus(status);
            jsonObject.put("vip_name", yd.getVip_name());
            jsonObject.put("vip_phone", yd.getVip_phone());
            jsonObject.put("meal_type_code", yd.getMeal_type_code());
        }
        // created_at is the current time to the second; case 2 reuses the same value as the local
        // seat time.
        jsonObject.put("created_at", sdf.format(new Date()));
        jsonObject.put("table_code", reqMap.get("table_code"));
        jsonObject.put("status", status);
        jsonObject.put("resv_order", resv_order);
        // Written back so that callers and the recursive calls see the resolved resv_order, which
        // is still null when an order is being created.
        reqMap.put("resv_order", resv_order);
        Map<String, String> map = new HashMap<>();
        String remark = "";
        try {
            switch (status) {
                case 2:
                    remark = "门店操作预订开台/反结账通知易订平台入座结果：";
                    if (yd != null) {
                        // The seat count comes from the request's "member", which must be numeric
                        // for any status-2 call.
                        yd.setSitnum(Integer.parseInt(reqMap.get("member").toString()));
                        yd.setSittime(sdf.parse(jsonObject.get("created_at").toString()));
                        // If updateYiDingOrders changes no row, updateYiDingBillid is not called.
                        // Either zero marks the transaction rollback-only, which needs an active
                        // Spring transaction, and the platform is not contacted.
                        if (yiDingDao.updateYiDingOrders(yd) == 0 || yiDingDao.updateYiDingBillid(reqMap) == 0) {
                            log.info("API更新本地预订开台/反结账状态失败，事务回滚，参数：" + reqMap);
                            resultMap.put("code", "1");
                            resultMap.put("msg", new HashedMap() {{
                                put("Storeoperationopening/reserveopening/reversedcheckoutfailed!", null);
                            }});
                            TransactionStatus txStatus = TransactionAspectSupport.currentTransactionStatus();
                            txStatus.setRollbackOnly();
                            return resultMap;
                        }
                    }
                    jsonObject.put("resv_num", Integer.parseInt(reqMap.get("member").toString()));
                    log.info("桌台(" + reqMap.get("table_code") + ")操作易订入座Step1.通知易订，并且获取预订单号");
                    break;
                case 3:
                    jsonObject.put("bills", reqMap.get("bills"));
                    remark = "门店操作结账通知易订平台结账结果：";
                    // bills must be a fastjson JSONArray. The amount sent is the first bill's
                    // sjje.
                    JSONArray ja = (JSONArray) reqMap.get("bills");
                    double payamount = ja.getJSONObject(0) != null ? ja.getJSONObject(0).getDouble("sjje") : 0;
                    if (yd != null) {
                        // Formatting and parsing again drops the milliseconds. paytime must be a
                        // Date or a Number for SimpleDateFormat.format.
                        yd.setPaytime(sdf.parse(sdf.format(reqMap.get("paytime"))));
                        yd.setPayamount(payamount);
                        if (yiDingDao.updateYiDingOrders(yd) == 0) {
                            log.info("API更新本地结账状态失败，事务回滚，参数：" + JSONObject.toJSONString(yd));
                            resultMap.put("code", "1");
                            resultMap.put("msg", new HashedMap() {{
                                put("Storecheckoutoperationfailed!", null);
                            }});
                            TransactionStatus txStatus = TransactionAspectSupport.currentTransactionStatus();
                            txStatus.setRollbackOnly();
                            return resultMap;
                        }
                    }
                    jsonObject.put("payamount", payamount);
                    break;
                case 4:
                    remark = "门店操作取消预订通知易订平台退订结果：";
                    if (yd != null) {
                        // A store cancellation is stamped with the local time rather than a
                        // platform event time.
                        yd.setCancleresvtime(new Date());
                        if (yiDingDao.updateYiDingOrders(yd) == 0) {
                            log.info("API更新本地结账状态失败，事务回滚，参数：" + JSONObject.toJSONString(yd));
                            resultMap.put("code", "1");
                            resultMap.put("msg", new HashedMap() {{
                                put("Storecheckoutoperationfailed!", null);
                            }});
                            TransactionStatus txStatus = TransactionAspectSupport.currentTransactionStatus();
                            txStatus.setRollbackOnly();
                            return resultMap;
                        }
                    }
                    break;
                case 6:
                    remark = "门店操作换台通知易订平台换台结果：";
                    if (yd != null) {
                        yd.setChangetabletime(new Date());
                        // changetable_code must be in the request. The payload's table_code is
                        // replaced with the destination, so the platform sees the table the order
                        // moved to.
                        yd.setChangetable_code(reqMap.get("changetable_code").toString());
                        jsonObject.put("table_code", yd.getChangetable_code());
                        if (yiDingDao.updateYiDingOrders(yd) == 0) {
                            log.info("API更新本地换台状态失败，事务回滚，参数：" + JSONObject.toJSONString(yd));
                            resultMap.put("code", "1");
                            resultMap.put("msg", new HashedMap() {{
                                put("Storeoperationchange/merge/withdrawtablefailed!", null);
                            }});
                            TransactionStatus txStatus = TransactionAspectSupport.currentTransactionStatus();
                            txStatus.setRollbackOnly();
                            return resultMap;
                        }
                    }
                    break;
            }
            if (yd != null) {
                log.info("易订单号：" + yd.getResv_order() + remark);
                yiDingDao.yiDingDishesIsloading(yd.getResv_order());
            }
            map.put("bizContent", jsonObject.toJSONString());//1新增,2已入座,3已结账,4已退订,6换台
            map.put("method", "hh_orders");
            Organizations org = cacheService.getOrganizations();
            String result = null;
            map.put("posNo", org.getOgnno());
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            result = HttpClientUtils.toPost(PathUtil.getWebUrl() + "yiDingOpen.do", map);
            // A transport failure returns code "1" without rollback, so the local rows written
            // above are kept.
            if (result == null || "".equals(result)) {
                log.info("" + remark + "线下预订订单更新失败，门店外网或云端网络异常，参数：" + jsonObject.toJSONString());
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Offlinebookingorderupdatefailed,thestore'sexternalnetworkorcloudnetworkisabnormal!", null);
                }});
                return resultMap;
            }
            Map map1 = objectMapper.readValue(result, Map.class);
            log.info("" + remark + map1 + "，参数：" + jsonObject.toJSONString());
            // Only error_code "0" counts as success; any other value becomes code "1" with the
            // platform's error_msg as the argument.
            if ("0".equals(map1.get("error_code").toString())) {
                resultMap.put("code", "0");
                if (yd == null) {
                    // For a created order, the platform returns it under data.orders. It is stored
                    // with the request's seat count, this store's ognid and the bill id ("0" when
                    // none), and its reservation flag is set.
                    Map map3 = (Map) map1.get("data");
                    YiDing yiDing = objectMapper.readValue(objectMapper.writeValueAsString(map3.get("orders")), new TypeReference<YiDing>() {
                    });
                    if (yiDing == null) {
                        resultMap.put("code", map1.get("error_code"));
                        resultMap.put("msg", new HashedMap() {{
                            put("Theeasy-to-bookinterfacereturnsthebookingorderdataisempty!", null);
                        }});
                        return resultMap;
                    }
                    yiDing.setResv_num(Integer.parseInt(reqMap.get("member").toString()));
                    yiDing.setOgnid(cacheService.getOrganizations().getOgnid());
                    yiDing.setBillid(reqMap.get("billid") == null ? "0" : reqMap.get("billid").toString());
                    yiDingDao.insertYiDingOrders(yiDing);
                    yiDingDao.updateIsYiDing(yiDing.getResv_order());
                    // old_status is set only by the walk-in path above. Opening a table (old
                    // status 2) needs just one more call; other statuses first pass through a seat
                    // call (2) and then replay the original status with the new resv_order. This
                    // call returns the result of the creation step.
                    int oldstatus = Integer.parseInt(reqMap.get("old_status").toString());
                    if (oldstatus != 2) {
                        reqMap.put("status", 2);
                        this.hh_orders(reqMap);
                    }
                    reqMap.put("resv_order", yiDing.getResv_order());
                    reqMap.put("status", oldstatus);
                    this.hh_orders(reqMap);
                    return resultMap;
                } else {
                    resultMap.put("msg", new HashedMap() {{
                        put("Successfuloperation!", null);
                    }});
                }
            } else {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Offlinebookingorderupdate,easy-to-bookinterfacereturn:{0}", new Object[]{map1.get("error_msg")});
                }});
            }
            log.info("易订单号：" + resv_order + "，" + remark + map1);
        } catch (Exception e) {
            // Any exception, including a bad number or date in the request, becomes code "1"
            // without marking the transaction for rollback.
            log.error("易订单号：" + resv_order + "线下预订订单更新失败，门店系统异常：" + e.getMessage(), e);
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Offlinebookingorderupdatefailed,storesystemisabnormal!", null);
            }});
            return resultMap;
        } finally {
            log.info(remark + resultMap);
        }
        return resultMap;
    }

    @Override
    @Transactional
    public void operationType(Map<String, Object> reqMap) {
        if (cacheService.getEasySet() == null || cacheService.getEasySet().getYuding() == 0) {//判断门店易订开关状态
            return;
        }
        Map<String, Object> map = new HashMap<>();
        String msg = "";
        Map<String, Object> map1 = new HashMap();
        switch (Integer.parseInt(reqMap.get("operationtype").toString())) {
            case 1:
                msg = "门店操作开台功能，通知易订平台入座结果：";
                map.put("resv_order", reqMap.get("resv_order"));
                map.put("status", 2);
                map.put("member", reqMap.get("member"));
                map.put("billid", reqMap.get("billid"));
                map.put("table_code", reqMap.get("table_code"));
                break;
            case 2:
                msg = "门店操作换台功能，通知易订平台换台结果：";
                map.put("changetable_code", reqMap.get("changetable_code"));
                map.put("table_code", reqMap.get("table_code"));
                map.put("status", 6);
                map.put("member", reqMap.get("member"));
                map.put("billid", reqMap.get("billid"));
                break;
            case 3:
                msg = "门店操作并台功能，通知易订平台退订结果：";
                map.put("billid", reqMap.get("billid"));
                map.put("status", 4);
                map.put("table_code", reqMap.get("mergetable_code"));
                map.put("member", reqMap.get("member"));
                break;
            case 4:
                msg = "门店操作撤台功能，通知易订平台退订结果：";
                map.put("table_code", reqMap.get("table_code"));
                map.put("status", 4);
                map.put("billid", reqMap.get("billid"));
                map.put("member", reqMap.get("member"));
                break;
            case 5:
                msg = "门店操作结账功能，通知易订平台结账结果：";
                map.put("status", 3);
                map.put("billid", reqMap.get("billid"));
                map.put("table_code", reqMap.get("table_code"));
                map.put("paytime", reqMap.get("paytime"));
                map.put("member", reqMap.get("member"));
                map.put("bills", reqMap.get("bills"));
                break;
            case 6:
                msg = "门店操作反结账功能，通知易订平台入座结果：";
                map.put("status", 2);
                map.put("member", reqMap.get("member"));
                map.put("billid", reqMap.get("billid"));
                map.put("table_code", reqMap.get("table_code"));
                break;
        }
        // Table number "000" is never reported to the platform.
        if ("000".equals(map.get("table_code").toString())) {
            return;
        }
        // Every mapped operation puts several keys, so this passes whenever operationtype was 1 to
        // 6.
        if (map != null && map.size() > 1) {
            // meal_type_code must be numeric. Codes 1 to 5 each get a fixed period name sent with
            // new orders; other codes send no period.
            int ptid = Integer.parseInt(reqMap.get("meal_type_code").toString());
            if (ptid == 1) {
                map.put("meal_type_code", "1");
                map.put("meal_type_name", "早市");
            } else if (ptid == 2) {
                map.put("meal_type_code", "2");
                map.put("meal_type_name", "午市");
            } else if (ptid == 3) {
                map.put("meal_type_code", "3");
                map.put("meal_type_name", "下午茶");
            } else if (ptid == 4) {
                map.put("meal_type_code", "4");
                map.put("meal_type_name", "晚市");
            } else if (ptid == 5) {
                map.put("meal_type_code", "5");
                map.put("meal_type_name", "夜宵");
            }
            map1 = this.hh_orders(map);
            log.info(reqMap.get("billid") + msg + map1);
        }
    }

    /**
     * Waits until no other store operation holds resv_order, then enters it in resvOrders. The
     * caller removes the entry when its operation ends. An empty resv_order (a table without a
     * reservation) is not entered.
     */
    @Override
    public void syncResvOrder(String resv_order) {
        if (resv_order == null || "".equals(resv_order)) {
            return;
        }
        //同一预订单的操作依次执行，等待前一个操作结束
        while (resvOrders.putIfAbsent(resv_order, Thread.currentThread().getName()) != null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the method returns without entering the
                // order, so the caller continues without holding it.
                Thread.currentThread().interrupt();
                log.info("易订单号：" + resv_order + "，等待预订单操作结束时被中断");
                return;
            }
        }
    }

    /**
     * A merged-away bill gives up its reservation: the platform is told that the reservation held
     * by billid is cancelled (operation 3, status 4) on the table it was booked or moved to. A bill
     * without a reservation sends nothing.
     */
    @Override
    public void mergeTableControl(String billid, Billlist billlist) {
        YiDing yd = yiDingDao.getYiDingOrdersByBillid(billid);
        if (yd == null) {
            return;
        }
        int ptid = billPriceService.getPtidNow(false);
        Map<String, Object> map = new HashMap<>();
        map.put("operationtype", 3);//1为开台；2为换台；3为并台；4为撤台；5为结账；6为反结账
        map.put("billid", billid);
        // The cancellation targets the table the reservation currently sits on: the moved-to table
        // if set, otherwise the booked one.
        map.put("mergetable_code", yd.getChangetable_code() != null && !"".equals(yd.getChangetable_code()) ? yd.getChangetable_code() : yd.getTable_code());
        map.put("member", billlist.getMember());
        // The current meal period id goes in as meal_type_code, which operationType turns into a
        // period code and name.
        map.put("meal_type_code", ptid);
        map.put("meal_type_id", ptid);
        // Called through the context bean so that the @Transactional on operationType, and the
        // transaction hh_orders relies on when it marks rollback-only, take effect.
        YiDingService yiDingService = applicationContext.getBean("yiDingServiceImpl", YiDingService.class);
        yiDingService.operationType(map);
    }

    /**
     * Meituan reservations: after the first order on a bill, sends the table's record with the
     * bill's dishes, still in use (status 2) and unpaid.
     */
    @Override
    public void YdControlForOrderDishes(Billlist billlist, Table table) {
        List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
        List<MeituanYdtablestatus> meituanYdtablestatuses = new ArrayList<>();
        // While the table is in use, payment is 0.00 and the end time is 0; only checkout fills
        // them in.
        meituanYdtablestatuses.add(getMeituanYdtablestatus(billlist, billdetailedlists, table, 2, 0.00, 0));
        Map<String, Object> map = new HashMap<>();
        map.put("operationtype", 2);//1为开台；2为加菜；3为退菜；4为改单；5为结账；6为预结账
        map.put("meituanYdtablestatuses", meituanYdtablestatuses);
        this.meituanoperationType(map);
    }

    /**
     * Meituan reservations: sends the table's record with the bill's dishes and amount. type 6
     * (pre-checkout) keeps the table in use (status 2); type 5 (checkout) marks it paid (status 3)
     * and ends it at the pay time. The amount follows the store's yidingamounttype: 1 takes
     * consumption + tea + gratuity + service, otherwise the bill's real price.
     */
    @Override
    public void YdControlForPrecheckout(Billlist billlist, List<Billdetailedlist> billdetailedlists, int type, Table table) {
        double payment;
        Organizations organizations = cacheService.getOrganizations();
        // A missing setting or any value other than 1 uses realprice, and a null realprice is sent
        // as 0.00.
        if (organizations != null && organizations.getYidingamounttype() != null && organizations.getYidingamounttype() == 1) {
            payment = ComputeUtil.add(billlist.getConsume(), ComputeUtil.add(billlist.getTeaamount(), ComputeUtil.add(billlist.getGratuity(), billlist.getServiceamount())));
        } else {
            payment = billlist.getRealprice() == null ? 0.00 : billlist.getRealprice();
        }
        int status = 2;
        int endTime = 0;
        // Any type other than 5 keeps status 2 and end time 0. Checkout ends at the bill's pay
        // time in epoch seconds, or now when there is none.
        if (type == 5) {
            status = 3;
            endTime = DateFormatThreadLocal.getSecondTimestamp(billlist.getPaytime() != null ? billlist.getPaytime() : new Date());
        }
        List<MeituanYdtablestatus> meituanYdtablestatuses = new ArrayList<>();
        meituanYdtablestatuses.add(getMeituanYdtablestatus(billlist, billdetailedlists, table, status, payment, endTime));
        Map<String, Object> map = new HashMap<>();
        map.put("operationtype", type);//1为开台；2为加菜；3为退菜；4为改单；5为结账；6为预结账
        map.put("meituanYdtablestatuses", meituanYdtablestatuses);
        this.meituanoperationType(map);
    }

    /**
     * Meituan reservations: a cleaned table is sent free (status 1) from now on, with no bill and
     * no dishes, as the last step of its checkout (operation 5).
     */
    @Override
    public void YdControlForcleanTable(Table table) {
        List<MeituanYdtablestatus> meituanYdtablestatuses = new ArrayList<>();
        meituanYdtablestatuses.add(getFreeMeituanYdtablestatus(table));
        Map<String, Object> map = new HashMap<>();
        map.put("operationtype", 5);//1为开台；2为加菜；3为退菜；4为改单；5为结账；6为预结账
        map.put("meituanYdtablestatuses", meituanYdtablestatuses);
        this.meituanoperationType(map);
    }

    /**
     * Meituan reservations: after a merge the main table carries the merged bill and its dishes
     * (status 2), and every merged-away table is sent free (status 1), all in one change
     * (operation 4).
     */
    @Override
    public void YdControlFormergeTable(List<Table> mergeTableList, Billlist billlist, Table table) {
        List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
        List<MeituanYdtablestatus> meituanYdtablestatuses = new ArrayList<>();
        meituanYdtablestatuses.add(getMeituanYdtablestatus(billlist, billdetailedlists, table, 2, 0.00, 0));
        // A null list sends the main table alone.
        if (mergeTableList != null) {
            for (Table mergeTable : mergeTableList) {
                meituanYdtablestatuses.add(getFreeMeituanYdtablestatus(mergeTable));
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("operationtype", 4);//1为开台；2为加菜；3为退菜；4为改单；5为结账；6为预结账
        map.put("meituanYdtablestatuses", meituanYdtablestatuses);
        this.meituanoperationType(map);
    }

    /**
     * Sends the Meituan table records in reqMap ("meituanYdtablestatuses", with the store
     * operation in "operationtype") through yiDingOpen.do, method meituan_tablestatus. Nothing is
     * sent while reservations are switched off. A failure is only logged.
     */
    @Override
    public void meituanoperationType(Map<String, Object> reqMap) {
        if (cacheService.getEasySet() == null || cacheService.getEasySet().getYuding() == 0) {//判断门店易订开关状态
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // The payload is {"operationtype":..., "tablestatus":[records]}, with the list serialized
        // by fastjson.
        jsonObject.put("operationtype", reqMap.get("operationtype"));
        jsonObject.put("tablestatus", reqMap.get("meituanYdtablestatuses"));
        Map<String, String> map = new HashMap<>();
        map.put("method", "meituan_tablestatus");
        map.put("posNo", cacheService.getOrganizations().getOgnno());
        map.put("bizContent", jsonObject.toJSONString());
        try {
            String result = HttpClientUtils.toPost(PathUtil.getWebUrl() + "yiDingOpen.do", map);
            // Failures are only logged and nothing is retried, so a missed snapshot is not sent
            // again by this method.
            if (result == null || "".equals(result)) {
                log.info("美团预订桌台状态同步失败，门店外网或云端网络异常，参数：" + jsonObject.toJSONString());
                return;
            }
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            Map map1 = objectMapper.readValue(result, Map.class);
            // A missing error_code counts as a failure here instead of throwing.
            if (map1.get("error_code") == null || !"0".equals(map1.get("error_code").toString())) {
                log.info("美团预订桌台状态同步失败，接口返回：" + map1 + "，参数：" + jsonObject.toJSONString());
            } else {
                log.info("美团预订桌台状态同步成功，参数：" + jsonObject.toJSONString());
            }
        } catch (Exception e) {
            log.error("美团预订桌台状态同步失败，门店系统异常：" + e.getMessage(), e);
        }
    }

    /**
     * One table record for the bill: dishes as number, name, quantity (czcount for weighed dishes),
     * amount and unit, started at the bill's open time (now when it has none).
     */
    private MeituanYdtablestatus getMeituanYdtablestatus(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, int status, double payment, int endTime) {
        MeituanYdtablestatus meituanYdtablestatus = new MeituanYdtablestatus();
        meituanYdtablestatus.setBizOrderId(billlist.getBillid());
        ArrayList<Map> dishes = new ArrayList<Map>();
        // A null dish list gives an empty dishes array, not a missing one.
        if (billdetailedlists != null) {
            for (Billdetailedlist billdetailedlist : billdetailedlists) {
                Map<String, Object> dish = new HashMap<>();
                dish.put("cmbh", billdetailedlist.getDishesno());
                dish.put("cmmc", billdetailedlist.getDishesname());
                //称重菜取称重数量
                Double count = billdetailedlist.getIsnoweighing() != null && billdetailedlist.getIsnoweighing() == 1 ? billdetailedlist.getCzcount() : billdetailedlist.getCount();
                dish.put("cmsl", count);
                // The line amount is pricea combined with the same count that is sent as cmsl, so
                // weighed dishes use their czcount for both.
                dish.put("sjje", ComputeUtil.mul(billdetailedlist.getPricea(), count));
                dish.put("dwmc", billdetailedlist.getDnname());
                dishes.add(dish);
            }
        }
        meituanYdtablestatus.setDishes(dishes);
        // The start time is sent as a string of epoch seconds, while endTime stays numeric.
        meituanYdtablestatus.setStartTime(String.valueOf(DateFormatThreadLocal.getSecondTimestamp(billlist.getDatetime() != null ? billlist.getDatetime() : new Date())));
        meituanYdtablestatus.setEndTime(endTime);
        meituanYdtablestatus.setStatus(status);
        meituanYdtablestatus.setPayment(payment);
        meituanYdtablestatus.setTableId(String.valueOf(table.getTableno()));
        // The table's current resv_order ties the snapshot to its reservation; it may be empty for
        // a table without one.
        meituanYdtablestatus.setOrderSerializedId(table.getResv_order());
        return meituanYdtablestatus;
    }

    /**
     * A table record with no bill and no dishes, free (status 1) from now on.
     */
    private MeituanYdtablestatus getFreeMeituanYdtablestatus(Table table) {
        MeituanYdtablestatus meituanYdtablestatus = new MeituanYdtablestatus();
        meituanYdtablestatus.setBizOrderId("");
        meituanYdtablestatus.setDishes(new ArrayList<Map>());
        // A free table has no start ("0") and ends at the current epoch second.
        meituanYdtablestatus.setStartTime("0");
        meituanYdtablestatus.setEndTime(DateFormatThreadLocal.getSecondTimestamp(new Date()));
        meituanYdtablestatus.setStatus(1);
        meituanYdtablestatus.setPayment(0.00);
        meituanYdtablestatus.setTableId(String.valueOf(table.getTableno()));
        meituanYdtablestatus.setOrderSerializedId(table.getResv_order());
        return meituanYdtablestatus;
    }
}
