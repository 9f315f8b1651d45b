/*
 * Connects the store's cashier back end to an online ordering platform in both directions.
 * Platform pushes arrive as JSON in uploadAfterPaymentBill and are dispatched by action to
 * handlers that pull and settle pay-first orders, add dishes to pay-after bills, lock tables,
 * report table status or pre-settle a bill. Incoming items become OrderDishesReq lines through
 * getOrderDishesReq and getDishesListBean, priced against the menu on sale. Stored bills go the
 * other way through getWeixOrderInfo and its helpers, and uploadWeixOrderToCloud posts the result.
 * Outbound calls use httpPost (form posts unwrapped from an ok/data reply) or httpsPost (map posts
 * returning the raw body), chosen by the static orderMode and wxdctype flags of
 * OrderPlatformWebSocketServiceImpl. In-memory lists of ids being or already handled stop repeated
 * pushes from placing an order twice.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.norsavan.bean.weixin.WeixPlatformPull;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.DishespracticeDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.MembergradebrandsetDao;
import com.norsavan.dao.MenudishescostDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PackagedetailedDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.WeixOrderDao;
import com.norsavan.dao.WxOrderNoticeDao;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billtableusing;
import com.norsavan.model.Table;
import com.norsavan.service.BillPreService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.PrintService;
import com.norsavan.service.SaulPayService;
import com.norsavan.service.TableBillService;
import com.norsavan.service.WeixOrderService;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections.map.HashedMap;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import com.alibaba.fastjson.JSONException;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.weixin.BestMarket;
import com.norsavan.bean.weixin.SaulPayPull;
import com.norsavan.bean.weixin.WeixOrder;
import com.norsavan.bean.weixin.WeixOrderDishes;
import com.norsavan.bean.weixin.WeixOrderInfo;
import com.norsavan.bean.weixin.WeixOrderMemo;
import com.norsavan.bean.weixin.WeixOrderPackage;
import com.norsavan.common.ComputeUtil;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Dishespractice;
import com.norsavan.model.MandatoryItem;
import com.norsavan.model.Menudishescost;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.PackDefault;
import com.norsavan.model.PackOptional;
import com.norsavan.model.Parametersetting;
import java.util.Objects;
import org.springframework.transaction.annotation.Transactional;
import com.norsavan.model.Dishes;
import java.util.stream.Collectors;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.UpdateTableBillReq;
import com.norsavan.bean.weixin.WeixOrderInDb;
import com.norsavan.model.Organizations;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import com.norsavan.bean.weixin.WeixCooks;
import com.norsavan.bean.weixin.WeixDiscount;
import com.norsavan.bean.weixin.WeixUpdate;
import com.norsavan.common.PathUtil;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Practice;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import org.springframework.beans.BeanUtils;
import com.norsavan.bean.weixin.WeixOrderToPos;
import com.norsavan.model.Auxiliarydishestype;
import com.norsavan.model.PackMandatory;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import java.text.DecimalFormat;
import com.norsavan.bean.BillPreReq;
import com.norsavan.model.WxOrderNotice;
import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

@Service
public class WeixOrderServiceImpl implements WeixOrderService {

    private static final Logger log = Logger.getLogger("weix");

    /**
     * Keys naming platform endpoints. httpPost and httpsPost switch on these same strings to
     * append the request path, and a key neither switch knows leaves the bare base URL. Several
     * call sites pass the literal text instead of the constant, so a renamed key must be changed
     * at the call sites, here and in both switches.
     */
    private static final String pullOrder = "pullOrder";
    private static final String pullOrderWithPay = "pullOrderWithPay";
    private static final String getOrderInfoWithPayInfo = "getOrderInfoWithPayInfo";
    private static final String completOrder = "completOrder";
    private static final String orderError = "orderError";

    private static final String beforePaymentUploadOrder = "beforePaymentUploadOrder";
    private static final String afterPaymentUploadOrder = "afterPaymentUploadOrder";

    private static final String afterPaymentChangeTable = "afterPaymentChangeTable";
    private static final String afterPaymentMergeTable = "afterPaymentMergeTable";
    private static final String afterPaymentUnlockTable = "afterPaymentUnlockTable";
    private static final String afterPaymentCheck = "afterPaymentCheck";
    private static final String afterPaymentLock = "afterPaymentLock";
    private static final String sendPayMsg = "sendPayMsg";
    private static final String afterPaymentCheckError = "afterPaymentCheckError";

    private static final String orderQuit = "orderQuit";
    private static final String orderRefund = "orderRefund";
    private static final String orderRetry = "orderRetry";
    private static final String orderInvoice = "orderInvoice";

    @Autowired
    private SaulPayService saulPayService;

    @Autowired
    private DishesDao dishesDao;

    @Autowired
    private BilldetailedlistService billdetailedlistService;

    @Autowired
    private BillPriceService billPriceService;

    @Autowired
    private DishespracticeDao dishespracticeDao;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private ParametersettingDao parametersettingDao;

    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private DictionaryDao dictionaryDao;

    @Autowired
    private PracticeDao practiceDao;

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Autowired
    private WeixOrderDao weixOrderDao;

    @Autowired
    private BusinesslocDao businesslocDao;

    @Autowired
    private UserinfoDao userinfoDao;

    @Autowired
    private PrinterinfoDao printerinfoDao;

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;

    @Autowired
    private PrinterdeviceDao printerdeviceDao;

    @Autowired
    private OrderPlatformWebSocketServiceImpl orderPlatformWebSocketService;

    @Autowired
    private PrintService printService;

    @Autowired
    private MenudishespriceDao menudishespriceDao;

    @Autowired
    private BilldetailedtmpDao billdetailedtmpDao;

    @Autowired
    private MembergradebrandsetDao membergradebrandsetDao;

    @Autowired
    private OrderDishesService orderDishesService;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private BillPreService billPreService;

    @Autowired
    private MarketingprogramDao marketingprogramDao;

    @Autowired
    private DiscountschemeDao discountschemeDao;

    @Autowired
    private PackagedetailedDao packagedetailedDao;

    @Autowired
    private BilltableusingDao billtableusingDao;

    @Autowired
    private MenudishescostDao menudishescostDao;

    @Autowired
    private TableBillService tableBillService;

    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;

    @Autowired
    private WxOrderNoticeDao wxOrderNoticeDao;

    /**
     * Runs platform calls that must not hold up the caller: the order-quit post, the unlock posts
     * and the upload that follows a waiter confirmation.
     */
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Autowired
    private LanguageDicService languageDicService;


    //正在拉单处理中的先付外部订单号
    static List<String> xfOutOrderidList = new ArrayList<>();
    static List<String> hfOutOrderidList = new ArrayList<>();
    
    /**
     * Identify values of pay-first orders that weixOrder_ has already taken, guarded by
     * synchronizing on the list itself. Entries are only ever added, so a repeated pay.insert push
     * for the same identify is ignored for as long as this service instance lives.
     */
    private List<String> beforePayCache = new ArrayList<String>();

    /**
     * Message ids already handled by AddDishesFromCloud, guarded by synchronizing on the list.
     * Like beforePayCache it only grows, and a repeated id is answered as already processed
     * without touching the bill.
     */
    private List<String> AddDishCache = new ArrayList<>();


    /**
     * Entry point for platform pushes. The JSON is parsed into WeixPlatformPull and dispatched on
     * its action field, and each case logs the raw message and passes the handler only the fields
     * it needs. Handler results are not returned to the caller. Any exception from a handler is
     * logged and turned into a bare RuntimeException; for pay.success the checkout is first
     * retried through weixCheck.
     */
    @Override
    public void uploadAfterPaymentBill(String jsonStr) {

        WeixPlatformPull weixPlateformPull = new WeixPlatformPull();
        try {
            weixPlateformPull = JSON.parseObject(jsonStr, WeixPlatformPull.class);
        } catch (Exception e) {
            log.info("平台消息解析失败，平台消息[" + jsonStr + "]", e);
        }
        // If parsing threw, the pull object is still the empty instance created above, so action
        // is null and the switch falls to default. The null check also covers a parse that yields
        // null.
        String action = weixPlateformPull == null ? null : weixPlateformPull.getAction();
        log.info("action----------------" + action);
        try {
            switch (action == null ? "" : action) {
                case "order.info":
                    log.info("--------微信平台通知门店，拉取先付下单内容--------");
                    log.info("订单平台推送消息内容---->" + jsonStr);
                    conculateWeixOrder_(jsonStr);
                    break;
                case "pay.insert":
                    log.info("--------微信平台通知门店，拉取先付下单+结账内容--------");
                    log.info("订单平台推送消息内容---->" + jsonStr);
                    // 经 Spring 代理调用，下单与结账在同一事务中：结账失败时下单一并回滚，桌台不留账单
                    SpringContextUtil.getBean(WeixOrderServiceImpl.class).weixOrder_(jsonStr, 1);
                    break;
                case "upload_order":
                    log.info("--------推送拉单消息--------");
                    log.info("订单平台拉单内容---->" + jsonStr);
                    // Type 1 makes updateWeixOrder upload with optype 1 after its 600 ms pause.
                    // The table number selects the bill, and that bill's outorderid is filled if
                    // it is empty.
                    updateWeixOrder(weixPlateformPull.getOut_order_id(), weixPlateformPull.getTable_sno(), weixPlateformPull.getOpenid(), 1);
                    break;
                case "add":
                case "insert_order":
                    log.info("--------推送加减菜消息--------");
                    log.info("订单平台下单内容---->" + jsonStr);
                    // Both action names take the same path. The platform message id is the
                    // de-duplication key in AddDishCache, and type 1 lets that method answer the
                    // platform over the websocket.
                    AddDishesFromCloud(weixPlateformPull.getOut_order_id(), weixPlateformPull.getOrder_info(), weixPlateformPull.getId(), weixPlateformPull.getFrom(), 1);
                    break;
                case "lock":
                    log.info("--------推送锁单消息--------");
                    log.info("订单平台锁单内容---->" + jsonStr);
                    lockOrder(weixPlateformPull, 1);
                    break;
                case "table.status":
                    log.info("--------推送桌台状态查询消息--------");
                    log.info("订单平台桌态查询内容---->" + jsonStr);
                    checkTableStatus(weixPlateformPull.getId(), weixPlateformPull.getTable_sno(), weixPlateformPull.getFrom());
                    break;
                case "upload.perpayorder":
                    log.info("--------推送门店模拟预结--------");
                    log.info("订单平台推送门店预结内容---->" + jsonStr);
                    simulationPay(weixPlateformPull, 1);
                    break;
                case "pay.success":
                    log.info("--------推送结账消息--------");
                    log.info("订单平台结账内容---->" + jsonStr);
                    // Checkout mode 3 is the same mode that weixCheck and checkOutTableAgain use,
                    // so a retry repeats exactly this call.
                    saulPayService.checkBill(jsonStr, null, 3);
                    break;
                case "invoice":
                    log.info("--------推送发票上传消息--------");
                    log.info("发票上传消息内容---->" + jsonStr);
                    saulPayService.wxOrderInvoice(weixPlateformPull.getOut_order_id());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            log.info(e.getMessage(), e);
            // Only a failing pay.success gets retries. Whatever weixCheck returns, the
            // RuntimeException below is still thrown, so the caller sees every failed action as an
            // exception.
            if ("pay.success".equals(action)) {
                weixCheck(jsonStr, 3);
            }
            throw new RuntimeException();
        }
    }

    /**
     * 结账失败时间隔300毫秒重试，最多再重试num次
     */
    private Map<String, Object> weixCheck(String jsonStr, int num) {
        // Sleeps 300 ms before each attempt and recurses with num lowered by one. Traced with num
        // 3: attempts run at num 3, 2, 1 and 0 and log 1, 2, 3 and 4 on failure. That is at most
        // four calls before the failure map is returned. The first successful call's map is
        // returned as is.
        try {
            Thread.sleep(300);
            return saulPayService.checkBill(jsonStr, null, 3);
        } catch (Exception e) {
            log.info("重新发起结账第" + (4 - num) + "次", e);
            if (num > 0) {
                num--;
                return weixCheck(jsonStr, num);
            } else {
                // Result maps here use code "0" for success. msg is a map with one entry: the key
                // is the message text, with {0}-style positions, and the value holds the arguments
                // for those positions (null or an array). For example, The{0}tableislocked! is
                // paired with the table number.
                Map<String, Object> map = new HashedMap();
                map.put("code", "1");
                map.put("msg", new HashedMap() {{
                    put("Checkoutfailed,pleasetryagain", null);
                }});
                return map;
            }
        }
    }


    /* 餐台刷新结账 */
    @Override
    public Map<String, Object> checkOutTableAgain(String tableno) {
        // Pulls payment again for a table's platform order and settles it. The checks run in this
        // order and stop at the first failure: ordering mode 3 or 5, the table exists, table
        // status is 1 or 2, the table is not locked, no one else holds it, and its bill carries an
        // outorderid. Only then is the platform called.
        Map<String, Object> resultMap = new HashedMap();
        if (OrderPlatformWebSocketServiceImpl.orderMode != 3 && OrderPlatformWebSocketServiceImpl.orderMode != 5) {
            log.info("商家未开启微信点餐，请在商家后台进行配置");
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Refreshisnotsupportedinthecurrentmode.Pleasecheckthemerchantconfiguration", null);
            }});
            return resultMap;
        }
        Table table = tableDao.getByTableno(tableno);
        if (table == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thetabledoesnotexist", new Object[]{});
            }});
            return resultMap;
        } else if (table.getTablestatus() != 1 && table.getTablestatus() != 2) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Tablestatusisincorrect", new Object[]{});
            }});
            return resultMap;
        } else if (table.getIslock() == 1) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("The{0}tableislocked!", new Object[]{tableno});
            }});
            return resultMap;
        }
        Billtableusing billtableusing = billtableusingDao.get(tableno);
        if (billtableusing != null && billtableusing.getUseflag() != 0) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("[{0}]Thetableisoccupiedby{1}!", new Object[]{tableno, billtableusing.getUseepname()});
            }});
            return resultMap;
        }
        Billlist billlist = billlistDao.getByTableId(table.getTableid());
        if (billlist == null || StringUtils.isEmpty(billlist.getOutorderid())) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("ThebilldoesnotexistorthebillisnotaWeChatorder,andthebillingisnotsupported.", null);
            }});
            return resultMap;
        }
        log.info("*********桌台(" + tableno + ")进项刷新结账操作*********");
        long timestamp = new Date().getTime();
        String outOrederid = billlist.getOutorderid();
        String httpResult = "";
        // Mode 3 (logged as the H5 version) asks for the pay message through httpPost with type 1.
        // The other allowed mode polls payment status through httpsPost with a signed body.
        if (OrderPlatformWebSocketServiceImpl.orderMode == 3) {
            log.info("H5版本刷新结账");
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            formparams.add(new BasicNameValuePair("out_order_id", outOrederid));
            formparams.add(new BasicNameValuePair("type", "1"));
            httpResult = httpPost(formparams, "", sendPayMsg);
        } else {
            log.info("小程序版本刷新结账");
            //小程序版本
            Map<String, String> httpMap = new HashMap<>();
            httpMap.put("outorderid", outOrederid);
            // The signature is Base64 of UTF-8 text: the MD5 of a fixed key, a '#', then the JSON
            // of a map that holds only outorderid. The map is then rebuilt, so the request carries
            // sign and orderId but no outorderid.
            String signStr = Base64.encodeBase64String((new String(Utils.toMd5("SIGN_SECRET_PLACEHOLDER") + "#" + JSON.toJSONString(httpMap))).getBytes(Charset.forName("utf-8")));
            httpMap.remove("outorderid");
            httpMap.put("sign", signStr);
            httpMap.put("orderId", outOrederid);
            httpResult = httpsPost(httpMap, null, orderRetry);
        }
        // httpPost returns null on a failed or rejected call, and StringUtils.isEmpty treats that
        // as empty here.
        if (StringUtils.isEmpty(httpResult)) {
            log.info("*************桌台(" + tableno + ")未能获取到付款信息");
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Billpaymentresultfailedtopull,pleasechecktheorder", null);
            }});
            return resultMap;
        }

        log.info("*************桌台(" + tableno + ")拉结账返回结果耗时(" + (new Date().getTime() - timestamp) / 1000 + "s)----" + httpResult);
        JSONObject jsonObject = JSONObject.fromObject(httpResult);
        if (OrderPlatformWebSocketServiceImpl.orderMode == 3) {
            String checkJson = "";
            // With wxdctype 0 the whole returned data is the checkout JSON. Otherwise only its
            // pay_info member is used, and a JSON null pay_info becomes the text "null", which the
            // next check treats as not yet paid.
            if (OrderPlatformWebSocketServiceImpl.wxdctype == 0) {
                checkJson = httpResult;
            } else {
                checkJson = jsonObject.get("pay_info").toString();
            }
            if (StringUtils.isEmpty(checkJson) || checkJson.equals("null")) {
                log.info("*************桌台(" + tableno + ")尚未结账");
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Thetablehasn'tbeencheckedoutyet", new Object[]{});
                }});
                return resultMap;
            }
            try {
                log.info("*********桌台(" + tableno + ")进项刷新结账操作,进入结账逻辑*********");
                // If the checkout throws, the method falls back to weixCheck with 3, which makes
                // up to four more attempts. Either way the msg is replaced by a plain success or
                // failure key chosen from the final code.
                resultMap = saulPayService.checkBill(checkJson, null, 3);
                if (resultMap.get("code").equals("0")) {
                    resultMap.put("msg", new HashedMap() {{
                        put("Successfuloperation!", new Object[]{});
                    }});
                } else {
                    resultMap.put("msg", new HashedMap() {{
                        put("Operationfailed", new Object[]{});
                    }});
                }
            } catch (Exception e) {
                resultMap = weixCheck(checkJson, 3);
                if (resultMap.get("code").equals("0")) {
                    resultMap.put("msg", new HashedMap() {{
                        put("Successfuloperation!", new Object[]{});
                    }});
                } else {
                    resultMap.put("msg", new HashedMap() {{
                        put("Operationfailed", new Object[]{});
                    }});
                }
            }
        } else {
            // In this mode no checkout happens here. A missing or nonzero errcode gives the
            // pull-failed message, and an errcode of 0 still returns code 4015 with the try-again
            // message.
            if (jsonObject.get("errcode") == null || jsonObject.getInt("errcode") != 0) {
                log.info("*************桌台(" + tableno + ")刷新结账失败,请联系微生活同事.errcode返回值不正确");
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Billpaymentresultfailedtopull,pleasechecktheorder", new Object[]{});
                }});
                return resultMap;
            } else {
                resultMap.put("code", "4015");
                resultMap.put("msg", new HashedMap() {{
                    put("Tablerefreshfailed,pleasetryagain!", null);
                }});
            }
        }
        return resultMap;
    }

    /**
     * Handles order.info. It takes the identify from the pushed JSON, pulls the full order with
     * pullOrder, then runs conculateWeixOrder with type 1. The static xfOutOrderidList holds
     * identifies in progress so concurrent duplicates are dropped. The entry is removed in
     * finally, so a later push for the same identify is processed again once the first one
     * finishes.
     */
    public void conculateWeixOrder_(String postJson) {
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(postJson);
        log.info("收银收到平台推送的先付消息insert_order\r\n外部订单号-------->" + jsonObject.get("identify").toString());
        //同一外部订单号只处理一次
        synchronized (xfOutOrderidList) {
            // The check and the add happen in one synchronized block, so two threads cannot both
            // pass the contains test for the same identify.
            if (xfOutOrderidList.contains(jsonObject.get("identify").toString())) {
                log.info("先付，外部订单号:" + jsonObject.get("identify").toString() + "------已经收到过模拟预结请求");
                return;
            } else {
                xfOutOrderidList.add(jsonObject.get("identify").toString());
            }
        }
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("out_order_id", jsonObject.get("identify").toString()));
        try {
            postJson = httpPost(formparams, null, pullOrder);
            conculateWeixOrder(postJson, 1);
        } finally {
            //使用完成之后，从已拉单列表中删除
            synchronized (xfOutOrderidList) {
                xfOutOrderidList.remove(jsonObject.get("identify").toString());
            }
        }
    }

    /*
        计算微信订单
    */
    @Override
    public WeixOrderInfo conculateWeixOrder(String postJson, int type) {
        // Trial-prices a pay-first order without placing it. getBilldetailedListForWeix turns the
        // order into bill lines, getBestMarket picks the best offer, and getBillPay computes the
        // amounts. The result is then uploaded through uploadWeixOrderToCloud with the caller's
        // type. A fastjson JSONException returns null; other exceptions propagate.
        try{
            WeixOrder weixOrder = JSON.parseObject(postJson, WeixOrder.class);
            //点菜结算
            //将微信订单转换成账单信息，然后进行计算价格。
            //调用微信结账接口往云端补单。

            //1.转换成账单
            WeixOrderMemo weixOrderMemo = weixOrder.getOrder_info().getOrdermemo();
            // The order memo is swapped for an empty one while the request is built, because
            // getDishesListBean copies the order memo text into every line's remark. It is put
            // back afterwards, so the uploaded order still carries it.
            weixOrder.getOrder_info().setOrdermemo(new WeixOrderMemo());
            Map<String,Object> weixBill = orderDishesService.getBilldetailedListForWeix(getOrderDishesReq(weixOrder.getOrder_info(),
                    weixOrder.getOrder_info().getIdentify(), 2));
            weixOrder.getOrder_info().setOrdermemo(weixOrderMemo);
            List<Billdetailedlist> billdetailedlists = (List<Billdetailedlist>)weixBill.get("billdetailedlists");
            Billlist billlist = (Billlist)weixBill.get("billlist");
            Table table = tableDao.getByTableno(weixOrder.getOrder_info().getTableno());
            //2.【自动使用最优惠活动】
            SaulPayPull saulPayPull = new SaulPayPull();
            saulPayPull.setTable(weixOrder.getOrder_info().getTableno());
            // The member balance is divided by 100 before pricing, so 2550 becomes 25.5. A missing
            // member gives 0.
            saulPayPull.setBalance(weixOrder.getOrder_info().getMember() != null ? ComputeUtil.div(weixOrder.getOrder_info().getMember().getBalance().doubleValue(),100D) : 0D);
            saulPayPull.setGrade(weixOrder.getOrder_info().getMember() == null ? "" : weixOrder.getOrder_info().getMember().getGrade());
            saulPayPull.setCharge_mode(weixOrder.getOrder_info().getCharge_mode());
            BestMarket bestMap = saulPayService.getBestMarket(1,saulPayPull,table,billlist,billdetailedlists);
            //3.【模拟算价】
            BillPriceBean billPriceBean = new BillPriceBean();
            // Charge mode 3 skips any offer. Discount id -1, type 0 and member price type 0 are
            // written to the bill and passed to getBillPay, the same values the no-offer branch
            // below passes.
            if(Objects.equals(weixOrder.getOrder_info().getCharge_mode(),Integer.valueOf(3))) {
                //设置折扣id
                billlist.setDsid(-1);
                billlist.setDstype(0);
                billlist.setMemberpricetype(0);
                log.info("----->微信进行模拟预结.." + JSON.toJSONString(bestMap));
                billPriceBean = billPriceService.getBillPay(table, billlist, billdetailedlists, null, -1, 0, 0, null, 0,
                        1, saulPayPull.getGrade(), saulPayPull.getBalance(), 0, "", null, 0.0,null);
                log.info("----->微信进行模拟预结完成..");
            }else {
                // An offer is applied only when getBestMarket returned one with a nonzero DsId.
                // Its id, type and member price type go onto the bill and into getBillPay alike,
                // so the bill fields match the computed amounts.
                if (bestMap != null && bestMap.getDsId() != 0) {
                    //设置折扣id
                    billlist.setDsid(bestMap.getDsId());
                    billlist.setDstype(bestMap.getDsType());
                    billlist.setMemberpricetype(bestMap.getMemberPriceType());
                    log.info("----->微信进行模拟预结.." + JSON.toJSONString(bestMap));
                    billPriceBean = billPriceService.getBillPay(table, billlist, billdetailedlists, null, bestMap.getDsId(), 0, bestMap.getDsType(), null, bestMap.getMemberPriceType(),
                            1, saulPayPull.getGrade(), saulPayPull.getBalance(), 0, "", null, 0.0,null);
                    log.info("----->微信进行模拟预结完成..");
                } else {
                    log.info("----->微信进行模拟预结.." + JSON.toJSONString(bestMap));
                    billPriceBean = billPriceService.getBillPay(table, billlist, billdetailedlists, null, -1, 0, 0, null, 0,
                            1, saulPayPull.getGrade(), saulPayPull.getBalance(), 0, "", null, 0.0,null);
                    log.info("----->微信进行模拟预结完成..");
                }
            }
            // Copies the computed amounts onto the bill, then marks it. outorderid links it to the
            // platform order, printflag 1 makes the upload send is_pre_checkout 1, and billno "0"
            // is what goes out as oid.
            billPriceService.setBillByConculate(billlist,billPriceBean);
            billlist.setOutorderid(weixOrder.getIdentify());
            billlist.setPrintflag(1);
            billlist.setBillno("0");
            //上传至云端
            WeixOrderInfo weixOrderInfo = uploadWeixOrderToCloud(billlist,billdetailedlists,table,type,weixOrder.getOrder_info());
            // vipcost falls back to the uploaded cost when the offer reports 0. The offer's
            // discount object is passed through unchanged.
            weixOrderInfo.setVipcost(bestMap.getVipcost() == 0D ? weixOrderInfo.getCost().doubleValue() : bestMap.getVipcost());
            weixOrderInfo.setVip_discount(bestMap.getWeixDiscount());
            return weixOrderInfo;
        }catch (JSONException json){
            log.info("先付消息解析失败\r\n订单消息----->" + postJson,json);
            return null;
        }
    }

    /*
        计算小程序订单（先付试算）
    */
    @Override
    public WeixOrderInfo conculateWeixOrderForSmall(String postJson, int type) {
        // Same trial pricing as conculateWeixOrder, for the mini program, with three differences.
        // The balance is used as sent, with no division, and the member cno is passed on. The
        // no-offer branch also writes discount id -1 onto the bill. vipcost falls back to the
        // bill's totalconsume, and vip_discount falls back to the uploaded discount_info when the
        // offer has none.
        try{
            WeixOrder weixOrder = JSON.parseObject(postJson, WeixOrder.class);
            //1.转换成账单
            WeixOrderMemo weixOrderMemo = weixOrder.getOrder_info().getOrdermemo();
            weixOrder.getOrder_info().setOrdermemo(new WeixOrderMemo());
            Map<String,Object> weixBill = orderDishesService.getBilldetailedListForWeix(getOrderDishesReq(weixOrder.getOrder_info(),
                    weixOrder.getOrder_info().getIdentify(), 2));
            weixOrder.getOrder_info().setOrdermemo(weixOrderMemo);
            List<Billdetailedlist> billdetailedlists = (List<Billdetailedlist>)weixBill.get("billdetailedlists");
            Billlist billlist = (Billlist)weixBill.get("billlist");
            Table table = tableDao.getByTableno(weixOrder.getOrder_info().getTableno());
            //2.【自动使用最优惠活动】 小程序会员余额单位为元
            SaulPayPull saulPayPull = new SaulPayPull();
            saulPayPull.setTable(weixOrder.getOrder_info().getTableno());
            if(weixOrder.getOrder_info().getMember() != null){
                saulPayPull.setBalance(weixOrder.getOrder_info().getMember().getBalance() == null ? 0D : weixOrder.getOrder_info().getMember().getBalance());
                saulPayPull.setGrade(weixOrder.getOrder_info().getMember().getGrade());
                saulPayPull.setCno(weixOrder.getOrder_info().getMember().getCno());
            }else{
                saulPayPull.setBalance(0D);
                saulPayPull.setGrade("");
            }
            saulPayPull.setCharge_mode(weixOrder.getOrder_info().getCharge_mode());
            BestMarket bestMap = saulPayService.getBestMarket(1,saulPayPull,table,billlist,billdetailedlists);
            //3.【模拟算价】
            BillPriceBean billPriceBean = new BillPriceBean();
            if(Objects.equals(weixOrder.getOrder_info().getCharge_mode(),Integer.valueOf(3))) {
                billlist.setDsid(-1);
                billlist.setDstype(0);
                billlist.setMemberpricetype(0);
                log.info("----->小程序进行模拟预结.." + JSON.toJSONString(bestMap));
                billPriceBean = billPriceService.getBillPay(table, billlist, billdetailedlists, null, -1, 0, 0, null, 0,
                        1, saulPayPull.getGrade(), saulPayPull.getBalance(), 0, "", null, 0.0,null);
                log.info("----->小程序进行模拟预结完成..");
            }else {
                if (bestMap != null && bestMap.getDsId() != 0) {
                    billlist.setDsid(bestMap.getDsId());
                    billlist.setDstype(bestMap.getDsType());
                    billlist.setMemberpricetype(bestMap.getMemberPriceType());
                    log.info("----->小程序先付进行模拟预结.." + JSON.toJSONString(bestMap));
                    billPriceBean = billPriceService.getBillPay(table, billlist, billdetailedlists, null, bestMap.getDsId(), 0, bestMap.getDsType(), null, bestMap.getMemberPriceType(),
                            1, saulPayPull.getGrade(), saulPayPull.getBalance(), 0, "", null, 0.0,null);
                    log.info("----->小程序先付进行模拟预结完成..");
                } else {
                    billlist.setDsid(-1);
                    billlist.setDstype(0);
                    billlist.setMemberpricetype(0);
                    log.info("----->小程序先付进行模拟预结.." + JSON.toJSONString(bestMap));
                    billPriceBean = billPriceService.getBillPay(table, billlist, billdetailedlists, null, -1, 0, 0, null, 0,
                            1, saulPayPull.getGrade(), saulPayPull.getBalance(), 0, "", null, 0.0,null);
                    log.info("----->小程序先付进行模拟预结完成..");
                }
            }
            billPriceService.setBillByConculate(billlist,billPriceBean);
            billlist.setOutorderid(weixOrder.getIdentify());
            billlist.setPrintflag(1);
            billlist.setBillno("0");
            WeixOrderInfo weixOrderInfo = uploadWeixOrderToCloud(billlist,billdetailedlists,table,type,weixOrder.getOrder_info());
            weixOrderInfo.setVipcost(bestMap.getVipcost() == 0D ? billlist.getTotalconsume() : bestMap.getVipcost());
            weixOrderInfo.setVip_discount(Objects.isNull(bestMap.getWeixDiscount()) ? weixOrderInfo.getDiscount_info() : bestMap.getWeixDiscount());
            return weixOrderInfo;
        }catch (JSONException json){
            log.info("小程序先付试算消息解析失败\r\n订单消息----->" + postJson,json);
            return null;
        }
    }
	/**
	 * Handles pay.insert in one transaction. It de-duplicates on identify, pulls the order with
	 * its payment through pullOrderWithPay, then places and settles it through weixOrder. The
	 * pulled text replaces postJson, so weixOrder works on the platform's full order rather than
	 * on the pushed notice.
	 */
	@Transactional
   public void weixOrder_(String postJson,int type) {
		
		JSONObject jsonObject = JSONObject.fromObject(postJson);
		
		log.info("out_order_id----"+jsonObject.get("identify").toString());
		
		// An identify that is already present ends the call silently. Entries are never removed,
		// so each identify is placed at most once per service instance.
		synchronized (beforePayCache) {
			if (beforePayCache == null || beforePayCache.size() == 0
					|| !beforePayCache.contains(jsonObject.get("identify").toString())) {
				beforePayCache.add(jsonObject.get("identify").toString());
			} else {
				log.info("先付订单["+jsonObject.get("identify").toString()+"]已收到过清台消息，不再处理.防止重单");
				return ;
			}
		}
		
		
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("out_order_id",jsonObject.get("identify").toString()));
		String url = "pullOrderWithPay";
		postJson = httpPost(formparams, null, url);
		weixOrder(postJson,type) ;
	}

    @Override
    public Map<String, Object> weixOrder(String postJson,int type) {
        // Places a pay-first order and settles it in one pass. The items go through orderDishes,
        // the pay_info goes to checkBill in mode 2, and the platform is sent completOrder. Every
        // failure leaves as a RuntimeException, so a surrounding transaction rolls back. Type 999
        // runs the same steps without platform calls or logging of the order. On success the
        // checkout result map is returned.
        Map<String, Object> resultMap = new HashedMap();
        String tableno = "";
        String identify = "";
        // flag becomes false once orderError has been sent for a failed placement, so the outer
        // catch does not send a second orderError for the same failure.
        boolean flag = true;
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        if(type != 999) {
            log.info("先付订单消息------>" + postJson);
        }
        String url = "";
        try{
            Parametersetting parametersetting = cacheService.getParameterSetting();
            WeixOrder weixOrder = JSON.parseObject(postJson, WeixOrder.class);
            formparams.add(new BasicNameValuePair("out_order_id",weixOrder.getIdentify()));
            identify = weixOrder.getIdentify();
            tableno = weixOrder.getOrder_info().getTableno();
            //点菜
            OrderDishesReq orderDishesReq = getOrderDishesReq(weixOrder.getOrder_info(),
                    weixOrder.getOrder_info().getIdentify(), 2);
            Map<String,Object> map = new HashedMap();
            map = orderDishesService.orderDishes(orderDishesReq);
            log.info("微信先付下单结果--->" + map);
            if(!Objects.equals(map.get("code"),"0")) {
                formparams.add(new BasicNameValuePair("out_order_id",weixOrder.getIdentify()));
                formparams.add(new BasicNameValuePair("message","下单出现异常，请联系管理员"));
                url = "orderError";
                if(type != 999) {
                    httpPost(formparams, null, url);
                    flag = false;
                }
                throw new RuntimeException("先付点菜失败-----" + map.get("msg"));
            }
            // With choosepayment 1, the table number returned by orderDishes replaces the one in
            // the order, in both order_info and pay_info. Checkout and the completion call then
            // use the table that was actually used.
            if(parametersetting.getChoosepayment() == 1) {
                //使用下单结果中的台位号
                tableno = map.get("tableno").toString();
                weixOrder.getOrder_info().setTableno(tableno);
                weixOrder.getPay_info().setTable(tableno);
            }
            //结账
            try {
                // A non-"0" code is thrown and caught just below, so both failure paths leave with
                // the same generic message.
                map = saulPayService.checkBill(JSON.toJSONString(weixOrder.getPay_info()),weixOrder.getOrder_info(),2);
                if (!Objects.equals(map.get("code"), "0")) {
                    throw new RuntimeException("结账失败-----" + map.get("msg").toString());
                }
                //结账结果(含取餐号fastFoodNo、账单id oid)
                resultMap = map;
            }catch (Exception e) {
                log.info("先付结账失败");
                throw new RuntimeException("先付结账失败-----");
            }
            //完成
            if(type != 999) {
                formparams.clear();
                formparams.add(new BasicNameValuePair("out_order_id", weixOrder.getIdentify()));
                formparams.add(new BasicNameValuePair("oid", weixOrder.getIdentify()));
                formparams.add(new BasicNameValuePair("meal_number", tableno));
                formparams.add(new BasicNameValuePair("ordermode",String.valueOf(OrderPlatformWebSocketServiceImpl.orderMode)));
                url = "completOrder";
                httpPost(formparams, null, url);
            }
        }catch (Exception e) {
            if(type != 999 && flag) {
                formparams.clear();
                formparams.add(new BasicNameValuePair("out_order_id", identify));
                formparams.add(new BasicNameValuePair("message", "下单出现异常，请联系管理员"));
                url = "orderError";
                httpPost(formparams, null, url);
            }
            log.info(e.getMessage(),e);
            throw new RuntimeException("先付清台失败-----");
        }
        log.info("微信点菜结账结束------" + formparams);
        return resultMap;
    }

    /*
        获取餐饮数据
     */
    private OrderDishesReq getOrderDishesReq (WeixOrderInfo weixOrderInfo, String messageId, int source) {
        // Builds the ordering request for a platform order. Header fields come from the order.
        // Then one DishesListBean is added per normal item, per package, and per package main,
        // mandatory and optional item, each built by getDishesListBean against the menu on sale
        // now. Items not on that menu are dropped. With no menu on sale the request is returned
        // without a dish list. The source is 2 on the pay-first paths and 3 for pay-after adds and
        // waiter confirmation.
        OrderDishesReq orderDishesReq = new OrderDishesReq();
        orderDishesReq.setTableNo(weixOrderInfo.getTableno());
        orderDishesReq.setInfokey(messageId);
        // people must be numeric text, otherwise Integer.parseInt throws and the request is not
        // built.
        orderDishesReq.setMember(Integer.parseInt(weixOrderInfo.getPeople()));
        // deviceno is the member's mobile when present and non-empty, otherwise the openid; with
        // no member it is an empty string.
        if(weixOrderInfo.getMember() != null)
            orderDishesReq.setDeviceno(weixOrderInfo.getMember().getMobile() != null && !"".equals(weixOrderInfo.getMember().getMobile()) ? weixOrderInfo.getMember().getMobile() : weixOrderInfo.getMember().getOpenid());
        else
            orderDishesReq.setDeviceno("");
        orderDishesReq.setComputerip("dcb");
        orderDishesReq.setGuqingFlag(1);
        orderDishesReq.setSource(source);
        orderDishesReq.setOutOrderid(weixOrderInfo.getIdentify());
        orderDishesReq.setOpenid(weixOrderInfo.getMember() == null ? "" : weixOrderInfo.getMember().getOpenid());
        orderDishesReq.setUsingtype(1);
        orderDishesReq.setDevicetype(5);
        orderDishesReq.setOrdertype(4);
        List<DishesListBean> dishesListBeans = new ArrayList<>();
        //查询台位
        Table table = tableDao.getByTableno(weixOrderInfo.getTableno());
            // ptid is the current period from getPtidNow. getExistDishes returns the menu price
            // rows on sale for this table in that period, and every item below is matched against
            // this list.
            int ptid = billPriceService.getPtidNow(true);
            //查询在售的菜品缓存
            List<Menudishesprice> menudishesprices = billdetailedlistService.getExistDishes(orderDishesReq.getTableNo(),ptid);
            if(menudishesprices == null || menudishesprices.size() == 0) {
                log.info("------------微信点菜当前没有在售菜谱");
                return orderDishesReq;
            }
            // These objects are shared by every getDishesListBean call for the order. practiceMap
            // is overwritten per item. The Dishespractice passed in serves only as a default,
            // because the callee reassigns its own copy of the reference and the caller's object
            // is never changed.
            Dishespractice dishespractice = new Dishespractice();
            Menudishescost menudishescost = new Menudishescost();
            Map<String, Object> practiceMap = new HashedMap();
            Map<String,Object> costMap = new HashedMap();
            Map<Integer,Integer> cdidMap = new HashedMap();
            //查询正餐
            if (weixOrderInfo.getNormalitems() != null && weixOrderInfo.getNormalitems().size() != 0) {
                DishesListBean dishesListBean = null;
                // Null entries are skipped. A null from getDishesListBean, meaning the dish is not
                // on sale, leaves the item out of the request without an error.
                for (WeixOrderDishes weixOrderDishes : weixOrderInfo.getNormalitems()) {
                    if (weixOrderDishes == null)
                        continue;
                    dishesListBean = getDishesListBean(weixOrderDishes, null, null,
                            null, null,weixOrderInfo,dishespractice,cdidMap,table,menudishescost,practiceMap,costMap,menudishesprices,1);
                    if(dishesListBean != null)
                        dishesListBeans.add(dishesListBean);
                }
            }
            //查询套餐
            if (weixOrderInfo.getSetmeal() != null && !weixOrderInfo.getSetmeal().isEmpty() && weixOrderInfo.getSetmeal().size() != 0) {
                DishesListBean dishesListBean = null;
                DishesListBean dishesListBean_main = null;
                DishesListBean dishesListBean_mandatory = null;
                DishesListBean dishesListBean_option = null;
                for (WeixOrderPackage weixOrderPackage : weixOrderInfo.getSetmeal()) {
                    if (weixOrderPackage == null)
                        continue;
                    // The package header goes in first with type 2, then its main (3), mandatory
                    // (4) and optional (5) items, so each package's items follow their header in
                    // the dish list.
                    dishesListBean = getDishesListBean(null, weixOrderPackage, null
                            , null, null,weixOrderInfo,dishespractice,cdidMap,table,menudishescost,practiceMap,costMap,menudishesprices,2);
                    if(dishesListBean != null)
                        dishesListBeans.add(dishesListBean);
                    if (weixOrderPackage.getMaindish() != null && weixOrderPackage.getMaindish().size() != 0) {
                        for (PackDefault packDefault : weixOrderPackage.getMaindish()) {
                            // Item quantities are per package, so they are multiplied by the
                            // package count and written back onto the order objects. Package
                            // number 2 with a main dish number of 1.5 gives 3.0, and a missing
                            // number gives 2. Because the product is stored in place, each order
                            // object must be turned into a request only once.
                            packDefault.setNumber(packDefault.getNumber() == null ? weixOrderPackage.getNumber().doubleValue() : ComputeUtil.mul(weixOrderPackage.getNumber().doubleValue(),packDefault.getNumber().doubleValue()));
                            dishesListBean_main = getDishesListBean(null, weixOrderPackage, packDefault
                                    , null, null,weixOrderInfo,dishespractice,cdidMap,table,menudishescost,practiceMap,costMap,menudishesprices,3);
                            if(dishesListBean_main != null)
                                dishesListBeans.add(dishesListBean_main);
                        }
                    }
                    if (weixOrderPackage.getMandatory() != null && weixOrderPackage.getMandatory().size() != 0) {
                        for (MandatoryItem mandatoryItem : weixOrderPackage.getMandatory()) {
                            mandatoryItem.setNumber(mandatoryItem.getNumber() == null ? weixOrderPackage.getNumber().doubleValue() : ComputeUtil.mul(weixOrderPackage.getNumber().doubleValue(),mandatoryItem.getNumber().doubleValue()));
                            dishesListBean_mandatory = getDishesListBean(null, weixOrderPackage, null
                                    , mandatoryItem, null,weixOrderInfo,dishespractice,cdidMap,table,menudishescost,practiceMap,costMap,menudishesprices,4);
                            if(dishesListBean_mandatory != null)
                                dishesListBeans.add(dishesListBean_mandatory);
                        }
                    }
                    if (weixOrderPackage.getOptional() != null && weixOrderPackage.getOptional().size() != 0) {
                        for (PackOptional packOptional : weixOrderPackage.getOptional()) {
                            packOptional.setNumber(packOptional.getNumber() == null ? weixOrderPackage.getNumber().doubleValue() : ComputeUtil.mul(weixOrderPackage.getNumber().doubleValue(),packOptional.getNumber().doubleValue()));
                            dishesListBean_option = getDishesListBean(null, weixOrderPackage, null
                                    , null, packOptional,weixOrderInfo,dishespractice,cdidMap,table,menudishescost,practiceMap,costMap,menudishesprices,5);
                            if(dishesListBean_option != null)
                                dishesListBeans.add(dishesListBean_option);
                        }
                    }
                }
            }
            orderDishesReq.setDishesList(dishesListBeans);
        return orderDishesReq;
    }
	
	/**
	 * Turns one order item into a DishesListBean. type says which argument holds the item, and the
	 * other item arguments are null: 1 normal dish, 2 package header, 3 package main dish, 4
	 * mandatory item, 5 optional item. The item's dish id and unit id must match a row in
	 * menudishesprices, which supplies prices, commissions and menu id; with no match the method
	 * returns null. Practice lookups use the shared practiceMap, and the rated cost comes from
	 * menudishescostDao.
	 */
	private  DishesListBean getDishesListBean( WeixOrderDishes weixOrderDishes,WeixOrderPackage weixOrderPackage,PackDefault packDefault ,
			 MandatoryItem mandatoryItem ,PackOptional packOptional,WeixOrderInfo weixOrderInfo,Dishespractice dishespractice,
			 Map<Integer,Integer> cdidMap,Table table,Menudishescost menudishescost,Map<String, Object> practiceMap,Map<String, Object> costMap,
			 	List<Menudishesprice> menudishesprices, int type){
		
		 // 菜品ID
		 int dishesid = 0;
		 // 单位id
		 int dnid = 0; 
		 
		int practiceid = 0;
		 // 单价
		 double price = 0;
		 // 数量
		 double count = 0; 
		 // 是否称重
		 int isWeight = 0; 
		 // 特价
		 int specialOffer = 0; 
		 
		 int bgift = 0;
		 
		 String bbuysno = "";
		
		 String bgiftsno = "";
		 
		 
		
		 // 每个明细备注
		 String dishRemark = "";
		 
		 Dishes dishes = new Dishes();
		 
		 DishesListBean dishesListBean = new DishesListBean();
		 

		 dishesListBean.setRpjiajiaAmount(0D);
			
		 dishesListBean.setPackageFlag(0);
				
				
		 dishesListBean.setPackageZfFlag(0);
				
		 dishesListBean.setRpdid(0);
		
	 switch (type) {
			// 普通菜品
			case 1:
				dishesid = weixOrderDishes.getDid();
				dnid = weixOrderDishes.getDuid();
				count = weixOrderDishes.getNumber();
				price = weixOrderDishes.getPrice();
				// Only normal dishes carry weighing, special offer, gift and buy/gift numbers from
				// the order. The other types keep the zero and empty defaults set above.
				isWeight= weixOrderDishes.getIsWeigh()==null?0:weixOrderDishes.getIsWeigh();
				specialOffer = weixOrderDishes.getBargainprice();
				bgift = weixOrderDishes.getBgift();
				bbuysno = weixOrderDishes.getBbuySno();
				bgiftsno = weixOrderDishes.getBgiftSno();
				dishRemark = weixOrderDishes.getRemark();
				// A practice is looked up only when the item names one. The cook id arrives as
				// text and is parsed into practiceid, which later goes onto the line.
				if(weixOrderDishes.getCooks()!=null&&weixOrderDishes.getCooks().getId()!=null){
					practiceMap.put("dishesid", weixOrderDishes.getDid());
					practiceMap.put("practiceid", weixOrderDishes.getCooks().getId());
					practiceid = Integer.valueOf(weixOrderDishes.getCooks().getId());
					dishespractice = dishespracticeDao.getByDishespractice(practiceMap);
				}
				break;
			// 套餐
			case 2:
				// packageFlag 1 marks the header line; the later types mark their lines with
				// packageZfFlag 1 (main) or 2 (mandatory and optional). Every package line takes
				// the package remark, not an item remark.
				dishesid = Integer.parseInt(weixOrderPackage.getDid());
				//单位ID 套餐主菜品为0
				dishesListBean.setPackageFlag(1);
				dnid = 0;
				count = weixOrderPackage.getNumber();
				price = weixOrderPackage.getPrice();
				dishRemark = weixOrderPackage.getRemark();
				break;
			// 套餐子菜品
			case 3:
				dishesid = Integer.parseInt(packDefault.getId());
				dnid = Integer.parseInt(packDefault.getDuid());
				count = packDefault.getNumber();
				
				dishesListBean.setPackageZfFlag(1);
				
				if(packDefault.getPracticeid()!=null&&packDefault.getPracticeid()!=0){
					practiceMap.put("dishesid", packDefault.getId());
					practiceMap.put("practiceid", packDefault.getPracticeid());
					practiceid = packDefault.getPracticeid();
					dishespractice = dishespracticeDao.getByDishespractice(practiceMap);
				}				
				dishRemark = weixOrderPackage.getRemark();
				break;
			// Mandatory and optional items also carry rpdid, parsed from text (a non-numeric value
			// throws), and their aprice as rpjiajiaAmount.
			case 4:
				dishesListBean.setPackageZfFlag(2);
				dishesid = Integer.parseInt(mandatoryItem.getId());
				dnid = Integer.parseInt(mandatoryItem.getDuid());
				count = mandatoryItem.getNumber();
				dishesListBean.setRpdid(Integer.parseInt(mandatoryItem.getRpdid()));
				
				
				dishesListBean.setRpjiajiaAmount(mandatoryItem.getAprice());
				if(mandatoryItem.getPracticeid()!=null&&mandatoryItem.getPracticeid()!=0){
					practiceMap.put("dishesid", mandatoryItem.getId());
					practiceMap.put("practiceid", mandatoryItem.getPracticeid());
					practiceid = mandatoryItem.getPracticeid();
					dishespractice = dishespracticeDao.getByDishespractice(practiceMap);
				}
				dishRemark = weixOrderPackage.getRemark();
				break;
			case 5:
				dishesListBean.setPackageZfFlag(2);
				dishesid = Integer.parseInt(packOptional.getId());
				dnid = Integer.parseInt(packOptional.getDuid());
				count = packOptional.getNumber();
				dishesListBean.setRpdid(Integer.parseInt(packOptional.getRpdid()));
				dishesListBean.setRpjiajiaAmount(packOptional.getAprice());
				if(packOptional.getPracticeid()!=null&&packOptional.getPracticeid()!=0){
					practiceMap.put("dishesid", packOptional.getId());
					practiceMap.put("practiceid", packOptional.getPracticeid());
					practiceid = packOptional.getPracticeid();
					dishespractice = dishespracticeDao.getByDishespractice(practiceMap);
				}
				dishRemark = weixOrderPackage.getRemark();
				break;
		}
		
		
		
		
				dishesListBean.setDishesId(dishesid);
				dishesListBean.setDnId(dnid);
				dishesListBean.setPrice(price);
				dishesListBean.setCount(count);
				dishesListBean.setIsNoWeighing(isWeight);
				dishesListBean.setSpecialOffer(specialOffer);
				dishesListBean.setFreeflag(bgift);
				dishesListBean.setByDishesNo(bbuysno);
				dishesListBean.setByfreeflag(bgiftsno);
				dishes = dishesDao.get(dishesid);
				costMap.put("dishesid", dishesid);
				costMap.put("dnid", dnid);
				
				
				// Takes the first menu row whose dish id and unit id equal the item's. equals
				// compares the boxed ids by value.
				List<Menudishesprice> menudishespricess = menudishesprices.stream().filter(i -> i.getDishesid().equals(dishesListBean.getDishesId()) && i.getDnid().equals(dishesListBean.getDnId())).collect(Collectors.toList());
				if(menudishespricess!=null&&menudishespricess.size()!=0){
					
					
					Menudishesprice menudishesprice = menudishespricess.get(0);
					dishesListBean.setDishesNo(dishes.getDishesno());
					dishesListBean.setPricea(menudishesprice.getPricea());
					dishesListBean.setMemberprice(menudishesprice.getMemberprice());
					dishesListBean.setIsnotakeaway(0);
					dishesListBean.setCzCount(0);
					dishesListBean.setDetailStatus(0);
					// The remark is the order memo text, then the item remark, joined with ';'.
					// Memo "less salt" with remark "no onion" gives "less salt;no onion"; either
					// one alone is used as it is.
					dishesListBean.setRemark((weixOrderInfo.getOrdermemo()==null?"":(weixOrderInfo.getOrdermemo().getText()==null?"":weixOrderInfo.getOrdermemo().getText())));
					if (!StringUtils.isEmpty(dishRemark)) {
						if (!StringUtils.isEmpty(dishesListBean.getRemark())) {
							dishesListBean.setRemark(dishesListBean.getRemark() + ";" + dishRemark);
						} else {
							dishesListBean.setRemark(dishRemark);
						}
					}
					// -999 is the staff number this class uses for everything done on the
					// platform's behalf. billPre, the headcount update in AddDishesFromCloud and
					// the user lookup in printWeixorder use the same value.
					dishesListBean.setUseEpNo("-999");
					dishesListBean.setEpNo("-999");
					dishesListBean.setUseEpId(-999);
					dishesListBean.setWaiterEpId(-999);
					dishesListBean.setServiceFlag(0);
					dishesListBean.setChangnameFlag(0);
					dishesListBean.setChangDishesName("");
					dishesListBean.setLowestFlag(0);
					
					// Commission amounts come from the menu row and fall back to 0 when null.
					dishesListBean.setOrderPrice(menudishesprice.getOrdercommission()==null?0:menudishesprice.getOrdercommission().doubleValue());
					dishesListBean.setDeliveryPrice(menudishesprice.getDeliverycommission()==null?0:menudishesprice.getDeliverycommission().doubleValue());
					dishesListBean.setTakeawayPrice(0D);
					dishesListBean.setChefPrice(menudishesprice.getCookcommission()==null?0:menudishesprice.getCookcommission().doubleValue());
					dishesListBean.setChefEpId(-1);
					// dishespractice is null only when a practice lookup found nothing. When no
					// practice was requested it is still the caller's default object, so
					// practiceid 0 is written along with that object's price and type, each
					// falling back to 0 when null.
					if (dishespractice==null) {
						dishesListBean.setPracticeAmount(0D);
						dishesListBean.setPracticeId(0);
						dishesListBean.setPracticetype(0);
					} else {
						dishesListBean.setPracticeId(practiceid);
						dishesListBean.setPracticeAmount(dishespractice.getPrice()==null?0:dishespractice.getPrice().doubleValue());
						dishesListBean.setPracticetype(dishespractice.getPracticetype()==null?0:dishespractice.getPracticetype().intValue());
					}
					
					Map<String, Object> getRadeCostMap = new HashMap<String, Object>();
					getRadeCostMap.put("dishesid", dishesListBean.getDishesId());
					getRadeCostMap.put("dnid", dishesListBean.getDnId());
					
					// Rated cost comes from the menu cost row for this dish and unit, and is 0
					// when there is no row or no value.
					menudishescost = menudishescostDao.getByMenuDishes(getRadeCostMap);
					dishesListBean.setRcId(dishes.getRcid());
					dishesListBean.setCdId(0); 
					dishesListBean.setChangpriceflag(0);
					dishesListBean.setLengthtime(dishes.getLengthtime());
					dishesListBean.setRatedcost(menudishescost==null?0:menudishescost.getRatedcost()==null?0:menudishescost.getRatedcost().doubleValue());
					dishesListBean.setIsnotakeaway(0);
					dishesListBean.setPacking(0D);
					
					
					dishesListBean.setPackageitemid(0);
					
					
					dishesListBean.setMenuid(menudishesprice.getMenuid());
				}else{
					// 菜品不在售卖菜谱中：记录日志（菜谱列表为空时忽略）后返回 null
					try {
						log.info("微信点菜下单菜品，菜品在售卖菜谱中不存在，售卖菜谱："+menudishesprices.get(0).getMenuid()+";菜品id："+dishesid+";单位id："+dnid);
					} catch (Exception e) {
					}
					return null;
				}
		return dishesListBean;
	}
	
	@Override
	public Map<String ,Object> simulationPay(WeixPlatformPull weixPlateformPull,int type){
		// Pre-settles the open bill on a table for a pay-after platform order. It refuses when a
		// cashier holds the table, or when a mealmarkflag 1 bill has no line with mealmark 2.
		// Otherwise it stamps the bill with the platform order, picks the best offer and runs
		// billPre with it. With type 1 each outcome is also pushed to the platform through
		// updateWeixOrder. Returns code "0" with vipcost and vip_discount, or code "1" with a
		// message.
		Map<String ,Object> resMap = new HashedMap();
		resMap.put("code", "0");
		resMap.put("msg", "Successfuloperation!");
		//判断当前台号是否被占用
		Billtableusing billtableusing = billtableusingDao.get(weixPlateformPull.getTable_sno());
		if(billtableusing!=null&&billtableusing.getUseflag()!=0){
			log.info("微信后付订单---"+weixPlateformPull.getIdentify()+"--正在被"+billtableusing.getUseepname()+"占用");
			if(type==1){
				// The refusal upload uses type 11 when wxdctype is 0 and 111 otherwise.
				// uploadWeixOrderToCloud sends 111 as optype 1 with is_locked 1 and
				// is_pre_checkout 2.
				updateWeixOrder(weixPlateformPull.getOut_order_id(),weixPlateformPull.getTable_sno(),weixPlateformPull.getOpenid(),OrderPlatformWebSocketServiceImpl.wxdctype==0?11:111);
			}
			resMap.put("code", "1");
			resMap.put("msg","桌台正在被收银员处理，请稍候操作");
			return resMap;
		}
		
		Table table = tableDao.getByTableno(weixPlateformPull.getTable_sno());
		//得到帐单
		Billlist billlist = billlistDao.getByTableId(table.getTableid());
		// 小程序openId
		billlist.setOpenid(weixPlateformPull.getOpenid());
		
		List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
		if(billlist.getMealmarkflag()==1&&billdetailedlists.stream().filter(o->o.getMealmark()==2).count()<=0){
			log.info("微信后付订单---"+weixPlateformPull.getIdentify()+"--属于餐标账单，未点餐标明细菜，不允许结账");
			if(type==1){
				updateWeixOrder(weixPlateformPull.getOut_order_id(),weixPlateformPull.getTable_sno(),weixPlateformPull.getOpenid(),OrderPlatformWebSocketServiceImpl.wxdctype==0?11:111);
			}
			resMap.put("code", "1");
			resMap.put("msg","当前桌台订单属于餐标订单，请选择餐标明细菜后再进行操作");
			return resMap;
		}
		// 订单编号
		if(StringUtils.isEmpty(billlist.getOutorderid())){
			billlist.setOutorderid(weixPlateformPull.getIdentify());
		}
		// outorderid is filled only when empty, so a bill that is already linked keeps its id. The
		// id and source 3 are both saved before billPre runs.
		billlist.setSource(3);
		billlistDao.update(billlist);
		SaulPayPull saulPayPull = new SaulPayPull();
			
		saulPayPull.setTable(weixPlateformPull.getTable_sno());
		// Member data, including coupons, fills the pull only when a member is present. billPre
		// later passes on only the type 2 coupons.
		if(weixPlateformPull.getMember()!=null){
			saulPayPull.setBalance(weixPlateformPull.getMember().getBalance());
			saulPayPull.setGrade(weixPlateformPull.getMember().getGrade());
			saulPayPull.setCno(weixPlateformPull.getMember().getCno());
			saulPayPull.setCharge_mode(weixPlateformPull.getMember().getCharge_mode());
			saulPayPull.setCoupons(weixPlateformPull.getMember().getCoupons());
		}
		//获取最优活动
		BestMarket bestMap = saulPayService.getBestMarket(1,saulPayPull,table,billlist,null);
		// Charge mode 3 forces no offer. Otherwise a nonzero DsId from the best offer is used. Any
		// exception in billPre gives code "1" with a server error message.
		try {

			if(weixPlateformPull.getMember()!=null&&Objects.equals(weixPlateformPull.getMember().getCharge_mode(),3)){
				billlist.setDsid(-1);
				billlist.setDstype(0);
				billlist.setMemberpricetype(0);
				log.info("----->微信进行模拟预结.." + JSON.toJSONString(bestMap));
				billPre(table,billlist, saulPayPull,-1,0,0);
				log.info("----->微信进行模拟预结完成..");
			}else {
				if(bestMap!=null&&bestMap.getDsId()!=0){
					log.info("----->微信后付进行预结.." + JSON.toJSONString(bestMap));
					billPre(table,billlist, saulPayPull,bestMap.getDsId(),bestMap.getDsType(),bestMap.getMemberPriceType());
					log.info("----->微信后付进行预结完成..");
				}else{
					log.info("----->微信后付进行预结.." + JSON.toJSONString(bestMap));
					billPre(table,billlist, saulPayPull,-1,0,0);
					log.info("----->微信后付进行预结完成..");
				}
			}
				
			
			
			
		} catch (Exception e) {
			log.info(e.getMessage()+"后付预结失败。。",e);
			resMap.put("code", "1");
			resMap.put("msg","服务器内部错误！");
			return resMap;
		}
		// On success, type 1 uploads with 11 when wxdctype is 0 and 1 otherwise, using the bill's
		// outorderid, which may have just been set above.
		if(type==1){
			updateWeixOrder(billlist.getOutorderid(),table.getTableno(),weixPlateformPull.getOpenid(),OrderPlatformWebSocketServiceImpl.wxdctype==0?11:1);
		}
		resMap.put("vipcost", bestMap.getVipcost()==0?billlist.getTotalconsume():bestMap.getVipcost());
		resMap.put("vip_discount", bestMap.getWeixDiscount());
		return resMap;
	}

	 @Override
	    public WeixOrderInfo simulationPayForSmall(WeixPlatformPull weixPlateformPull){
			// Mini program pre-settlement. It skips the occupancy and mealmark checks and computes
			// the price with getBillPay on the saved lines. The order is built with type 999, so
			// nothing is posted and the WeixOrderInfo goes back to the caller. outorderid and
			// source 3 are saved before pricing.
			SaulPayPull saulPayPull = new SaulPayPull();
			saulPayPull.setTable(weixPlateformPull.getTable_sno());
	        if(weixPlateformPull.getMember()!=null){
				saulPayPull.setBalance(weixPlateformPull.getMember().getBalance());
				saulPayPull.setGrade(weixPlateformPull.getMember().getGrade());
				saulPayPull.setCno(weixPlateformPull.getMember().getCno());
				saulPayPull.setCharge_mode(weixPlateformPull.getMember().getCharge_mode());
			}
			Table table = tableDao.getByTableno(weixPlateformPull.getTable_sno());
			//得到帐单
	        Billlist billlist = billlistDao.getByTableId(table.getTableid());
			// 小程序openId
			billlist.setOpenid(weixPlateformPull.getOpenid());

			// 订单编号
	        if(StringUtils.isEmpty(billlist.getOutorderid())){
				billlist.setOutorderid(weixPlateformPull.getIdentify());
			}
	        billlist.setSource(3);
	        billlistDao.update(billlist);

	        List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
			//获取最优活动
			BestMarket bestMap = saulPayService.getBestMarket(1,saulPayPull,table,billlist,null);

			BillPriceBean billPriceBean = new BillPriceBean();
			if(weixPlateformPull.getMember()!=null&&Objects.equals(weixPlateformPull.getMember().getCharge_mode(),3)){
				billlist.setDsid(-1);
				billlist.setDstype(0);
				billlist.setMemberpricetype(0);
				log.info("----->微信进行模拟预结.." + JSON.toJSONString(bestMap));
				billPriceBean= billPriceService.getBillPay(table,billlist, billdetailedlists,null,-1,0,0,null,
						0,1,saulPayPull.getGrade(),saulPayPull.getBalance(),0,"",null,0.0,null);
				log.info("----->微信进行模拟预结完成..");
			}else {
				if(bestMap!=null&&bestMap.getDsId()!=0){
					billlist.setDsid(bestMap.getDsId());
					billlist.setDstype(bestMap.getDsType());
					billlist.setMemberpricetype(bestMap.getMemberPriceType());
					log.info("----->微信先付进行模拟预结.." + JSON.toJSONString(bestMap));
					billPriceBean= billPriceService.getBillPay(table,billlist, billdetailedlists,null,bestMap.getDsId(),0,bestMap.getDsType(),null,
							bestMap.getMemberPriceType(),1,saulPayPull.getGrade(),saulPayPull.getBalance(),0,"",null,0.0,null);
					log.info("----->微信先付进行模拟预结完成..");
				}else{
					billlist.setDsid(-1);
					billlist.setDstype(0);
					billlist.setMemberpricetype(0);
					log.info("----->微信先付进行模拟预结.." + JSON.toJSONString(bestMap));
					billPriceBean= billPriceService.getBillPay(table,billlist, billdetailedlists,null,-1,0,0,null,
							0,1,saulPayPull.getGrade(),saulPayPull.getBalance(),0,"",null,0.0,null);
					log.info("----->微信先付进行模拟预结完成..");
				}
			}

			billPriceService.setBillByConculate(billlist,billPriceBean);

			billlist.setOutorderid(billlist.getOutorderid());
			billlist.setPrintflag(1);
			billlist.setBillno(billlist.getBillno());
			WeixOrderInfo weixOrderInfo = uploadWeixOrderToCloud(billlist,billdetailedlists,table,999,null);
			weixOrderInfo.setVipcost(bestMap.getVipcost()==0?billlist.getTotalconsume():bestMap.getVipcost());
			weixOrderInfo.setVip_discount(Objects.isNull(bestMap.getWeixDiscount())?weixOrderInfo.getDiscount_info():bestMap.getWeixDiscount());
			return weixOrderInfo;
	    }


    /**
     * Answers a table.status request over the websocket. Status 0 and 4 are reported as stored.
     * For any other status, a bill with zero consume makes the table report 0 along with that
     * bill's number; otherwise the stored status is sent. The last flag is 1 when stored platform
     * order rows exist for the table.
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
        // Direct ordering call. The order's identify is the outorderid, the pull id is the
        // de-duplication key, and type 2 means no waiter.confirm reply and no upload are sent.
        return AddDishesFromCloud(weixPlatformPull.getOrder_info().getIdentify(), weixPlatformPull.getOrder_info(), weixPlatformPull.getId(),"",2);
    }

    /**
     * Adds a platform order's dishes to a table. A message id seen before returns code 0 with an
     * already-processed note. When the table is free (status 0) and waiter confirmation is on, the
     * order is stored as JSON and staff are alerted instead, returning code 2. Otherwise the
     * dishes are ordered at once and code 1 is returned, or code 0 on failure. Codes here are
     * Integers, unlike the String codes elsewhere in this class.
     */
    @Transactional
    Map<String, Object> AddDishesFromCloud(String outOrederid, WeixOrderInfo weixOrderInfo, String messageId,String messageFrom,int type) { // 微信后付款加开单
        Map<String, Object> resultMap = new HashedMap();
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
        if (table.getTablestatus() == 0 && isConfirm == 1) { // 需服务员确认：订单暂存，等待确认
            WeixOrderInDb weixOrderInDb = new WeixOrderInDb();
            weixOrderInDb = new WeixOrderInDb();
            if(weixOrderInfo.getNormalitems() != null && weixOrderInfo.getNormalitems().size() != 0
                && weixOrderInfo.getNormalitems().get(0) != null) {
                // Each item and package gets a fresh UUID before the JSON is stored.
                // getWeixOrderByTableno hands the UUID out, and getOrderinfo uses it to match
                // waiter edits back to items.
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
            // isweix 1 marks the table as having stored orders. getWeixOrderByTableno sets it back
            // to 0 when none remain.
            table.setIsweix(1);
            tableDao.update(table);
            if (type==1){
                orderPlatformWebSocketService.replyMessage("order", "waiter.confirm", messageId,messageFrom, 0, "", 0,"");
            }
            log.info("订单等待服务员确认(外部订单id)---->" + weixOrderInfo.getIdentify());

            try {
                String msgBatch = UUID.randomUUID().toString();
                // Three UDP notices (udp.notice.host/port) share one msgBatch, so all three carry the same
                // identifier. A send failure is only logged and the result stays code 2.
                for (int i = 0; i < 3; i++) { //发送三次消息
                    log.info("-----------发送微信来单提醒第" + (i + 1) + "次Start-----------");
                    String msg = "weixOrder.receive;"+msgBatch;
                    // Each notice opens and closes its own socket. Host and port come from
                    // ConfUtil, with local defaults.
                    DatagramSocket ds = new DatagramSocket();
                    byte[] buf = msg.getBytes("utf-8");
                    DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ConfUtil.getString("udp.notice.host", "127.0.0.1")), Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060")));
                    ds.send(dp);
                    ds.close();
                    log.info("-----------发送微信来单提醒第" + (i + 1) + "次End-----------");
                }
            } catch (Exception e) {
                log.info(e.getMessage() + "服务员确认订单UDP消息发送失败");
            }
            resultMap.put("code", 2);
            resultMap.put("msg", "菜品下单成功，等待服务员确认");
            return resultMap;
        } else {
            try {
                // opType is 2 when the table already has a bill and 1 when ordering opens one. It
                // is passed to updateWeixOrder as the upload type.
                int opType=1;
                Map<String, Object> map=new HashedMap();
                Billlist billlist = billlistDao.getByTableId(table.getTableid());
                if (billlist != null) { // 已开单
                    opType=2;
                    map = orderDishesService.orderDishes(getOrderDishesReq(weixOrderInfo, messageId, 3));
                    // A changed headcount on an existing bill is written through updateTableBill
                    // as staff -999 with dcbflag 1.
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

                // Failure handling depends on orderMode. Modes other than 4 and 5 reply
                // order.error with the message and return code 0. Mode 5 returns code 0 with the
                // message and sends no reply.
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
                // Type 1 then uploads the updated bill, found by the order identify, using opType
                // as the upload type.
                if (type==1){
                    updateWeixOrder(weixOrderInfo.getIdentify(), null, null, opType);
                }

                return resultMap;

            } catch (Exception e) {
                // Any exception is answered with order.error and a generic text, and the method
                // returns code 0; nothing is rethrown.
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
        // Uploads the current state of a bill to the platform. It first waits 600 ms, or 3 s for
        // type 100; weixorderOk uses type 100 from another thread so that its transaction has
        // committed first. With a table number the bill is found through the table and linked to
        // the order if unlinked; without one it is found by outorderid. Lines with a nonzero
        // backflag or involveid are left out of the upload.
        try {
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
        // Table path: a free table or a missing bill ends the call. An unlinked bill gets
        // outorderid, source 3 and openid saved before the upload.
        if (tableno != null) {
            table = tableDao.getByTableno(tableno);
            billlist = billlistDao.getByTableId(table.getTableid());
            if (table.getTablestatus() == 0 || billlist == null) {
                log.info("后付拉单桌台不存在账单");
                return;
            }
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
        billdetailedlists = billdetailedlists.stream().filter(i->i.getBackflag() == 0 && i.getInvolveid() == 0).collect(Collectors.toList());
        if (!StringUtils.isEmpty(openid)) {
            billlist.setOpenid(openid);
        }
        // In modes 4 and 5 only type 100 uploads, and it goes out as type 1; any other type
        // becomes 999, which builds the order and posts nothing. For example, lockOrder's type 10
        // sends nothing in mode 5, while in mode 3 it is posted with optype 10.
        uploadWeixOrderToCloud(billlist, billdetailedlists, table,
               OrderPlatformWebSocketServiceImpl.orderMode != 4 && OrderPlatformWebSocketServiceImpl.orderMode != 5 ? type : (type == 100 ? 1 : 999), null);
        if (type == 100) {
            log.info("桌台(" + tableno + ")服务员确认下单成功,通知平台End---");
        }

    }


    /**
     * Builds the platform view of a bill with getWeixOrderInfo, takes memo and member from the
     * cloud order when one is given, and posts the result. Type 999 returns the built order
     * without posting. Modes 4 and 5 post out_order_id and the order JSON through httpsPost; other
     * modes post a full form through httpPost. vipcost starts equal to cost, and the trial pricing
     * methods overwrite it afterwards.
     */
    WeixOrderInfo uploadWeixOrderToCloud(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, int type,WeixOrderInfo weixOrderInfo_cloud) {
        Organizations organizations = cacheService.getOrganizations();
        WeixOrderInfo weixOrderInfo = getWeixOrderInfo(organizations, billlist, table, billdetailedlists);
        // With no cloud order, memo and member are both set to null, which replaces the member
        // that setWeixOrderInfoForAfterPayment filled in.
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
                formparams.add(new BasicNameValuePair("order_info", ""));
            }
            // Type 111 goes out as optype 1 with is_locked 1 and is_pre_checkout 2. Any other type
            // is sent as optype unchanged, is_locked is 1 for an unlocked table and 3 for a locked
            // one, and is_pre_checkout is 1 only when printflag is 1. For example, type 10 on a
            // locked table with printflag 0 sends optype 10, is_locked 3 and is_pre_checkout 2.
            formparams.add(new BasicNameValuePair("optype", String.valueOf(type == 111 ? 1 : type)));
            formparams.add(new BasicNameValuePair("is_locked", String.valueOf(type == 111 ? 1 : (table.getIslock() == 0 ? 1 : 3))));
            formparams.add(new BasicNameValuePair("ordermode", String.valueOf(OrderPlatformWebSocketServiceImpl.orderMode)));
            formparams.add(new BasicNameValuePair("is_pre_checkout", String.valueOf(type == 111 ? 2 :
                    (billlist.getPrintflag() == 1 ? 1 : 2))));
            log.info("weixOrderInfo--->" + formparams);
            // Type -1 uses beforePaymentUploadOrder and every other type uses
            // afterPaymentUploadOrder; httpPost maps both to the same uploadOrder path.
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

    /**
     * The shop id is the local ognid when wxdctype is 0 and the global ognglobalid otherwise;
     * httpPost chooses its shopKey source on the same flag.
     */
    String getShopId(){
        Organizations organizations = cacheService.getOrganizations();
        if (OrderPlatformWebSocketServiceImpl.wxdctype == 0){
            return String.valueOf(organizations.getOgnid());
        }else {
            return String.valueOf(organizations.getOgnglobalid());
        }
    }

    @Override
    public WeixOrderInfo getWeixOrderInfo(Organizations organizations, Billlist billlist, Table table, List<Billdetailedlist> billdetailedlists) {
        // Converts a bill and its lines into a WeixOrderInfo: header and discounts first, then
        // normal items and set meals split by the filters below, then the order mode. A list with
        // no qualifying line is sent as an empty list, not null.
        WeixOrderInfo weixOrderInfo = new WeixOrderInfo();
        weixOrderInfo.setOid(billlist.getBillno());
        weixOrderInfo = setWeixOrderInfoForAfterPayment(organizations, weixOrderInfo, billlist, table, billdetailedlists);
        List<Billdetailedlist> normalitems = new ArrayList<>();
        List<Integer> memberGrade = membergradebrandsetDao.getMemberPriceGrade();

        // Normal items are lines that are neither a package nor inside one, plus every line with a
        // nonzero mealmark. Set meals are package headers and package items with mealmark 0. A
        // line with mealmark 1 inside a package therefore counts as a normal item.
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

        // The saulpay setting is mapped to the order mode that is sent: 4 becomes 2, 5 becomes 3,
        // 6 becomes 1, and any other value is sent unchanged.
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

    /**
     * 填充订单基本信息
     */
    WeixOrderInfo setWeixOrderInfoForAfterPayment(Organizations organizations, WeixOrderInfo weixOrderInfo, Billlist billlist, Table table, List<Billdetailedlist> billdetailedlists) {
        // Fills the order header from the bill and table and builds the discount list. The bill's
        // scheme comes first when dsid is neither 0 nor -1. Then come the gift, single-item
        // discount, special price, member price and buy-again amounts, types 7, 6, 4, 5 and 8,
        // each only when nonzero. The scheme also decides whether djq and cpq coupons are allowed;
        // without a scheme, or when its row is missing, both stay allowed.
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        WeixUpdate weixUpdate = new WeixUpdate();
        weixUpdate.setMobile("");
        weixUpdate.setOpenid(billlist.getOutorderid());
        weixUpdate.setName("");
        List<WeixDiscount> weixDiscounts = new ArrayList<>();
        weixOrderInfo.setIdentify("");
        weixOrderInfo.setTableno(table.getTableno());
        weixOrderInfo.setBrand_id(String.valueOf(organizations.getBrandglobalid()));
        weixOrderInfo.setBusiness_id(String.valueOf(organizations.getMerchantglobalid()));
        weixOrderInfo.setShop_name(organizations.getOgnname());
        weixOrderInfo.setOrdermemo(null);
        weixOrderInfo.setMember(weixUpdate);
        // total is consume plus teaamount plus serviceamount, so 100 + 5 + 10 gives 115; cost is
        // the bill's totalconsume.
        weixOrderInfo.setTotal(ComputeUtil.add(ComputeUtil.add(billlist.getConsume(), billlist.getTeaamount()), billlist.getServiceamount()));
        weixOrderInfo.setCost(billlist.getTotalconsume());
        weixOrderInfo.setPeople(String.valueOf(billlist.getMember()));
        weixOrderInfo.setMealfee(billlist.getTea());
        weixOrderInfo.setDiscountable(billlist.getAlipayprice());
        weixOrderInfo.setMembercouponsprice(billlist.getMembercouponsprice());
        boolean djqflag=true;
        boolean cpqflag=true;
        String dsName = "";
        // dstype 2 reads the marketing program. dstype 3 reads the member discount scheme and
        // always gets the member-discount title. Any other type reads the ordinary discount
        // scheme. Only when dsid is 0 or -1 is discount_info an empty object.
        if (billlist.getDsid() ==0||billlist.getDsid() ==-1) {
            WeixDiscount weixDiscount = new WeixDiscount();
            weixOrderInfo.setDiscount_info(weixDiscount);
        }else {
            if (billlist.getDstype()==2) {
                Marketingprogram marketingprogram = marketingprogramDao.get(billlist.getDsid());
                if (marketingprogram != null) {
                    djqflag = marketingprogram.getDjqflag() == 1;
                    cpqflag = marketingprogram.getCpqflag() == 1;
                    dsName = marketingprogram.getProgramname();
                }
            }else if (billlist.getDstype()==3){
                Discountscheme discountscheme = discountschemeDao.getMember(billlist.getDsid());
                if (discountscheme != null) {
                    djqflag = discountscheme.getDjqflag() == 1;
                    cpqflag = discountscheme.getCpqflag() == 1;
                }
                dsName = "会员折扣";
            } else{
                Discountscheme discountscheme = discountschemeDao.get(billlist.getDsid());
                if (discountscheme != null) {
                    djqflag = discountscheme.getDjqflag() == 1;
                    cpqflag = discountscheme.getCpqflag() == 1;
                    dsName = discountscheme.getDsname();
                }
            }
            WeixDiscount weixDiscount = new WeixDiscount();
            weixDiscount.setDsid(billlist.getDsid());
            weixDiscount.setTitle(dsName);
            weixDiscount.setType(billlist.getDstype());
            weixDiscount.setMemberPriceType(billlist.getMemberpricetype());
            weixDiscount.setMoney(billlist.getDiscountamount());
            weixOrderInfo.setDiscount_info(weixDiscount);
            weixDiscounts.add(weixDiscount);
        }
        if(billlist.getFreeAmount()!=0){
            WeixDiscount weixDiscount = new WeixDiscount();
            weixDiscount.setTitle("赠送优惠");
            weixDiscount.setType(7);
            weixDiscount.setMoney(billlist.getFreeAmount());
            weixDiscounts.add(weixDiscount);
        }
        if(billlist.getDandiscountamount()!=0){
            WeixDiscount weixDiscount = new WeixDiscount();
            weixDiscount.setTitle("单品折扣优惠");
            weixDiscount.setType(6);
            weixDiscount.setMoney(billlist.getDandiscountamount());
            weixDiscounts.add(weixDiscount);
        }
        if(billlist.getSpecialoffer()!=0){
            WeixDiscount weixDiscount = new WeixDiscount();
            weixDiscount.setTitle("特价优惠");
            weixDiscount.setType(4);
            weixDiscount.setMoney(billlist.getSpecialoffer());
            weixDiscounts.add(weixDiscount);
        }
        if(billlist.getPricediff()!=0){
            WeixDiscount weixDiscount = new WeixDiscount();
            weixDiscount.setTitle("会员价优惠");
            weixDiscount.setType(5);
            weixDiscount.setMoney(billlist.getPricediff());
            weixDiscounts.add(weixDiscount);
        }
        if (billlist.getBuyagainamount().doubleValue()!=0){
            WeixDiscount weixDiscount = new WeixDiscount();
            weixDiscount.setTitle("再买优惠");
            weixDiscount.setType(8);
            weixDiscount.setMoney(billlist.getBuyagainamount());
            weixDiscounts.add(weixDiscount);
        }
        // A false flag produces rule text naming the scheme. When the order-level cpq flag is off,
        // the item builders copy that text onto every line.
        weixOrderInfo.setDjqflag(djqflag);
        weixOrderInfo.setDjqRules(djqflag==true?"":"代金券不可用，原因："+dsName+"方案与代金券互斥");
        weixOrderInfo.setCpqflag(cpqflag);
        weixOrderInfo.setCpqRules(cpqflag==true?"":"代金券不可用，原因："+dsName+"方案与代金券互斥");
        weixOrderInfo.setDiscounts(weixDiscounts);
        weixOrderInfo.setOut_order_id(billlist.getOutorderid());
        weixOrderInfo.setUpdate_time(sdf.format(new Date()));
        weixOrderInfo.setSaulPayPull(null);
        return weixOrderInfo;
    }

    /**
     * 菜品信息设置
     * @param organizations 品牌
     * @param weixOrderInfo 订单信息
     * @param billlist 账单信息
     * @param table 桌台信息
     * @param billdetailedlists 订单菜品
     */
    WeixOrderInfo setWeixOrderNormalitemsForAfterPayment(Organizations organizations, WeixOrderInfo weixOrderInfo, Billlist billlist, Table table, List<Billdetailedlist> billdetailedlists, List<Integer> memberGrade) {
        // Builds one WeixOrderDishes per normal line, after expanding a split-meal line and
        // sorting. For each line it looks up the unit name, dish image and practice, picks the
        // reported price by mode, and works out the gift, member-price, special-price and cpq
        // coupon flags.
        List<WeixOrderDishes> weixOrderDishess = new ArrayList<>();
        // With mealmarkflag 1 the list must contain a line with mealmark 1, or get(0) throws. That
        // line is replaced by its per-member copies from spiltMealmarkDish, and the list passed in
        // is changed in place.
        if (billlist.getMealmarkflag()==1){                                   //如果存在分钟或者单位分餐
            Billdetailedlist item = billdetailedlists.stream().filter(i -> i.getMealmark()==1).collect(Collectors.toList()).get(0);
            List<Billdetailedlist> mealmark_items = spiltMealmarkDish(item);
            billdetailedlists.addAll(mealmark_items);
            billdetailedlists.remove(item);
        }
        // Sorting needs a non-null mealmark and sendtime on every line. Lines sort by mealmark
        // first (0 before 1 before 2), then by send time.
        billdetailedlists.sort(Comparator.comparing(Billdetailedlist::getMealmark).thenComparing((Function<Billdetailedlist, Date>) Billdetailedlist::getSendtime));
        for (Billdetailedlist billdetailedlist: billdetailedlists){
            Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
            Dishes dishes = dishesDao.get(billdetailedlist.getDishesid());
            WeixOrderDishes weixOrderDishes = new WeixOrderDishes();
            weixOrderDishes.setDid(billdetailedlist.getDishesid());
            weixOrderDishes.setDishsno(billdetailedlist.getDishesno());
            weixOrderDishes.setName(billdetailedlist.getDishesname());
            if(billdetailedlist.getChangnameflag()==1){
                Billdetailedtmp billdetailedtmp = billdetailedtmpDao.get(billdetailedlist.getBilldetailedid());
                if(billdetailedtmp !=null){
                    weixOrderDishes.setName(billdetailedtmp.getDishesname());
                }
            }
            weixOrderDishes.setPkid(String.valueOf(billdetailedlist.getRcid()));
            weixOrderDishes.setNormalname("");
            Integer x = menudishespriceDao.findDnNumByDishes(billdetailedlist.getDishesid());
            if (x != null && x > 0) {
                weixOrderDishes.setNormalname(dictionary.getDnname());
            }
            weixOrderDishes.setDuid(billdetailedlist.getDnid());
            weixOrderDishes.setDishunit(dictionary.getDnname());
            weixOrderDishes.setMembergid(memberGrade);
            // Weighed lines report czcount; all others report count.
            weixOrderDishes.setNumber(billdetailedlist.getIsnoweighing()==1?billdetailedlist.getCzcount ():billdetailedlist.getCount ());
            weixOrderDishes.setPrice(billdetailedlist.getPrice());
            //按点餐模式配置返回实际售价
            if (OrderPlatformWebSocketServiceImpl.wxdctype != 0 && OrderPlatformWebSocketServiceImpl.orderMode <= 3) {
                if (billdetailedlist.getDandiscountflag()==1){
                    weixOrderDishes.setPrice(ComputeUtil.mul(billdetailedlist.getPrice(),ComputeUtil.div(billdetailedlist.getDiscount(),100d)));
                }else {
                    //免单设置为0
                    weixOrderDishes.setPrice(billdetailedlist.getFreeflag() == 1 || billdetailedlist.getMealmark() == 2 ? 0 : billdetailedlist.getPrice());
                }
            }
            // mealmark 2 lines report 0 for both list price and member price.
            weixOrderDishes.setOrgprice(billdetailedlist.getMealmark() == 2?0:billdetailedlist.getPricea());
            weixOrderDishes.setMemberprice(billdetailedlist.getMealmark() == 2?0:billdetailedlist.getMemberprice());
            weixOrderDishes.setDishimg(StringUtils.isEmpty(dishes.getPicurl())?"":PathUtil.getWebUrl().concat(dishes.getPicurl()));
            WeixCooks weixCooks = new WeixCooks();
            weixOrderDishes.setCooks(weixCooks);
            if (billdetailedlist.getPracticeid()!=0){
                Practice practice = practiceDao.get(billdetailedlist.getPracticeid());
                weixCooks.setId(String.valueOf(practice.getPracticeid()));
                weixCooks.setName(practice.getPracticename());
                weixCooks.setAprice(billdetailedlist.getPracticeamount());
                weixOrderDishes.setCooks(weixCooks);
            }
            weixOrderDishes.setBgift(billdetailedlist.getFreeflag());
            weixOrderDishes.setIsWeigh(billdetailedlist.getIsnoweighing());
            weixOrderDishes.setBbuySno(billdetailedlist.getByDishesNo());
            weixOrderDishes.setBgiftSno(billdetailedlist.getByFreeFlag() == 1 ?"1":"");
            // bmemberprice is 1 when the price differs from pricea on a line with no special
            // offer.
            weixOrderDishes.setBmemberprice(!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()) && billdetailedlist.getSpecialOffer() == 0 ? 1:0);
            // By operator precedence this is 1 only when the line has special offer 1 or a
            // single-item discount and is not a gift; every other line gives 0.
            weixOrderDishes.setBargainprice(billdetailedlist.getSpecialOffer()!=1&&(billdetailedlist.getDandiscountflag() !=1)||billdetailedlist.getFreeflag()!=0?0:1);
            weixOrderDishes.setCpqflag(true);
            weixOrderDishes.setSinglediscount(billdetailedlist.getDandiscountflag());
            // cpq coupons are refused for every line when the order-level flag is off. They are
            // then refused for lines with full-cut, a discount other than 100, a changed price or
            // a gift. Otherwise validateCpq decides.
            if (weixOrderInfo.getCpqflag()!=true){
                weixOrderDishes.setCpqflag(false);
                weixOrderDishes.setCpqRules(weixOrderInfo.getCpqRules());
            }else {
                if (billdetailedlist.getFullcutflag()==1||billdetailedlist.getDiscount()!=100||(!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()))||billdetailedlist.getFreeflag()==1){
                    weixOrderDishes.setCpqflag(false);
                    weixOrderDishes.setCpqRules("菜品已享受其他单项优惠，不允许使用菜品券");
                }else {
                    weixOrderDishes.setCpqflag(validateCpq(billdetailedlist));
                }
            }
            // specialOffer 2 marks a line already covered by a dish coupon: cpqhasbeen takes its
            // whole count and cpquse is 1.
            weixOrderDishes.setCpqhasbeen(billdetailedlist.getSpecialOffer()==2?billdetailedlist.getCount().intValue():0);
            weixOrderDishes.setCpqDeno(null);
            // aprice is the practice amount times count when practicetype is 0, and times
            // valuationcount otherwise, so 3 × 2 gives 6. With no practice it is 0.
            weixOrderDishes.setAprice(billdetailedlist.getPracticeid()!=0?billdetailedlist.getPracticetype()==0?ComputeUtil.mul(billdetailedlist.getPracticeamount(),billdetailedlist.getCount ()):ComputeUtil.mul(billdetailedlist.getPracticeamount(),billdetailedlist.getValuationcount()):0d);
            weixOrderDishes.setRemark(billdetailedlist.getRemark());
            weixOrderDishes.setCpquse(billdetailedlist.getSpecialOffer()==2?1:0);
            weixOrderDishess.add(weixOrderDishes);
        }
        weixOrderInfo.setNormalitems(weixOrderDishess);
        return weixOrderInfo;
    }

    /**
     * 分钟分餐商品返回兼容微信是分餐
     */
    List<Billdetailedlist> spiltMealmarkDish(Billdetailedlist billdetailedlist) {
        // Splits a mealmark 1 line into one copy per member group row from getByBillForGroup. Only
        // rows with a nonzero membernum and a payflag other than 1 are copied. Each copy keeps the
        // original's properties but takes the member-name prefix, count, prices, special offer and
        // full-cut flag from its row, with the practice amount zeroed. If no row qualifies the
        // list is empty, which removes the line from the upload.
        List<Billdetailedlist> billdetailedlists = new ArrayList<>();
        List<BilldetailedMember> billdetailedMembers = billdetailedMemberDao.getByBillForGroup(billdetailedlist);
        billdetailedMembers.stream().sorted(Comparator.comparing(BilldetailedMember::getPayflag).reversed());
        if (billdetailedMembers != null && billdetailedMembers.size() != 0) {
            billdetailedMembers.stream().forEach(o -> {
                if (o.getMembernum() != 0 && o.getPayflag() != 1) {
                    Billdetailedlist item = new Billdetailedlist();
                    BeanUtils.copyProperties(billdetailedlist, item);
                    if (o.getPayflag() == 1) {
                        item.setDishesname(o.getMembername() + "-" + item.getDishesname() + "(付)");
                    } else {
                        item.setDishesname(o.getMembername() + "-" + item.getDishesname());
                    }
                    item.setCount(o.getMembernum().doubleValue());
                    item.setPrice(o.getPrice());
                    item.setPricea(o.getPricea());
                    item.setMemberprice(o.getMemberprice());
                    item.setPracticeamount(0d);
                    item.setSpecialOffer(o.getSpecialoffer());
                    item.setFullcutflag(o.getFullcutflag());
                    billdetailedlists.add(item);
                }
            });
        }
        return billdetailedlists;
    }

    /**
     * 判断菜品是否可以使用菜品券
     */
    Boolean validateCpq(Billdetailedlist billdetailedlist){
        // Decides whether a dish coupon may apply to a line. A non-package line fails when the
        // menu lists the dish at more than one distinct price (two units at 28 and 32, say) or
        // when its practices carry more than one distinct price. Weighed lines fail. Package
        // headers fail when isRpjijiaAmount is positive. Everything else passes.
        List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),billdetailedlist.getMenuid());
        if (menudishesprice.size()>1&&billdetailedlist.getPackageflag()!=1&&billdetailedlist.getPackageitemid()==0){
            Set<Double> dishesPrices = new HashSet<>();
            dishesPrices.addAll(menudishesprice.stream().map(i -> i.getPrice()).collect(Collectors.toList()));
            if (dishesPrices.size()>1){
                return false;
            }
        }
        if (billdetailedlist.getPackageflag()!=1&&billdetailedlist.getPackageitemid()==0) {
            List<Dishespractice> dishespractices= dishespracticeDao.getByDishesid(billdetailedlist.getDishesid());
            if (dishespractices.size()>0){
                Set<Double> dishesPractices = new HashSet<>();
                dishesPractices.addAll(dishespractices.stream().map(i -> i.getPrice()).collect(Collectors.toList()));
                if (dishesPractices.size()>1){
                    return false;
                }
            }
        }
        if (billdetailedlist.getIsnoweighing()==1){
            return false;
        }
        if (billdetailedlist.getPackageflag()==1) {
            double rpjiajaiAmount = packagedetailedDao.isRpjijiaAmount(billdetailedlist.getDishesid());
            if (rpjiajaiAmount>0){
                return false;
            }
        }
        return true;
    }


    /**
     * 已付款的账单，生成微信订单中的套餐数据。
     *
     * @param weixOrderInfo         微信订单内容
     * @param billlist              账单信息
     * @param table                 餐桌信息
     * @param billdetailedlists     账单明细
     * @param memberGrade           会员等级信息
     * @return 填入套餐后的微信订单内容
     */
    WeixOrderInfo setMealsForAfterPayment(Organizations organizations, WeixOrderInfo weixOrderInfo, Billlist billlist, Table table, List<Billdetailedlist> billdetailedlists, List<Integer> memberGrade) {
        // Builds one WeixOrderPackage per package header (packageitemid 0). Items belong to a
        // header when their packageitemid equals its billdetailedid. Each header carries cpq rules
        // like a normal item, its add-on total, reported and real prices, and its items converted
        // back to per-package quantities.
        List<WeixOrderPackage> weixOrderPackages = new ArrayList<>();
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            if (billdetailedlist.getPackageitemid() != 0) {
                continue;
            }
            WeixOrderPackage weixOrderPackage = new WeixOrderPackage();
            // aprice sums rpjiajiaamount × count over the header's items: 5 × 2 plus 3 × 1 gives
            // 13.
            double aprice = billdetailedlists.stream().filter(i -> Objects.equals(i.getPackageitemid(), billdetailedlist.getBilldetailedid())).mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum();
            if (!weixOrderInfo.getCpqflag()) {
                weixOrderPackage.setCpqflag(false);
                weixOrderPackage.setCpqRules(weixOrderInfo.getCpqRules());
            } else if (
                    billdetailedlist.getFullcutflag() == 1
                            || billdetailedlist.getDiscount() != 100
                            || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())
                            || billdetailedlist.getFreeflag() == 1) {//已享受其他优惠，特价或赠送。，不参与营销
                weixOrderPackage.setCpqflag(false);
                weixOrderPackage.setCpqRules("菜品已享受其他单项优惠，不允许使用菜品券");
            } else {
                weixOrderPackage.setCpqflag(validateCpq(billdetailedlist));
            }
            Dishes dishes = dishesDao.get(billdetailedlist.getDishesid());
            weixOrderPackage.setDid(String.valueOf(billdetailedlist.getDishesid()));
            weixOrderPackage.setDishsno(billdetailedlist.getDishesno());
            weixOrderPackage.setOrgprice(billdetailedlist.getPricea());
            weixOrderPackage.setMemberprice(billdetailedlist.getMemberprice());
            weixOrderPackage.setBgift(billdetailedlist.getFreeflag());
            weixOrderPackage.setIsWeigh(0); /**是否称重菜品(0：否，1：是)*/
            weixOrderPackage.setBbuySno(billdetailedlist.getByDishesNo());
            weixOrderPackage.setBgiftSno(billdetailedlist.getByFreeFlag() == 1 ? "1" : "");
            weixOrderPackage.setBmemberprice(!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()) && billdetailedlist.getSpecialOffer() == 0 ? 1 : 0);
            weixOrderPackage.setBargainprice((billdetailedlist.getSpecialOffer() == 1 || billdetailedlist.getDandiscountflag() == 1) && (billdetailedlist.getFreeflag() == 0) ? 1 : 0); //特价或单品折扣且不是赠送菜品时，标识为特价菜品
            weixOrderPackage.setCpqhasbeen(billdetailedlist.getSpecialOffer() == 2 ? billdetailedlist.getCount().intValue() : 0);
            weixOrderPackage.setAprice(aprice);
            weixOrderPackage.setMembergid(memberGrade);
            weixOrderPackage.setPrice(billdetailedlist.getPrice());
            // When wxdctype is nonzero and orderMode is at most 3, the header price is scaled by
            // discount/100, and a gift reports 0.
            if (OrderPlatformWebSocketServiceImpl.wxdctype != 0 && OrderPlatformWebSocketServiceImpl.orderMode <= 3) {
                weixOrderPackage.setPrice(billdetailedlist.getFreeflag() == 1 ? 0.0 : ComputeUtil.mul(billdetailedlist.getPrice(), (billdetailedlist.getDiscount() / 100)));
            }
            // realprice is (price + aprice) scaled by discount/100, and 0 for a gift. At discount
            // 100, price 50 with aprice 13 gives 63.
            weixOrderPackage.setRealprice(billdetailedlist.getFreeflag() == 1 ? 0.0 : ComputeUtil.mul(ComputeUtil.add(weixOrderPackage.getPrice(), weixOrderPackage.getAprice()), (billdetailedlist.getDiscount() / 100)));
            weixOrderPackage.setName(billdetailedlist.getDishesname());
            weixOrderPackage.setNumber(billdetailedlist.getCount());
            weixOrderPackage.setPkid(String.valueOf(billdetailedlist.getRcid()));
            weixOrderPackage.setDishimg(StringUtils.isEmpty(dishes.getPicurl()) ? "" : PathUtil.getWebUrl().concat(dishes.getPicurl()));
            weixOrderPackage.setCpquse(billdetailedlist.getSpecialOffer() == 2 ? 1 : 0); /**是否已经参与菜品券（0：未参与，1：已参与）*/
            weixOrderPackage.setSinglediscount(billdetailedlist.getDandiscountflag());//是否单品折扣（0：不是，1：是）
            weixOrderPackage.setRemark(billdetailedlist.getRemark());

            double discount = 100;
            if (billdetailedlist.getDandiscountflag() == 1) {
                discount = billdetailedlist.getDiscount();
            }

            //主菜
            List<Billdetailedlist> billdetailedlist_maindishs = billdetailedlists.stream().filter(i -> i.getPackagezfflag() == 1 && Objects.equals(i.getPackageitemid(), billdetailedlist.getBilldetailedid())).collect(Collectors.toList());
            if (billdetailedlist_maindishs == null || billdetailedlist_maindishs.size() == 0) {
                List<PackDefault> maindish = new ArrayList<>();
                weixOrderPackage.setMaindish(maindish);
            } else {
                weixOrderPackage.setMaindish(getMainDishes(billdetailedlist_maindishs, weixOrderPackage.getNumber()));
            }

            //必选、可选菜品
            List<Billdetailedlist> billdetailedlist_mandatorys = billdetailedlists.stream().filter(i -> i.getPackagezfflag() == 2 && Objects.equals(i.getPackageitemid(), billdetailedlist.getBilldetailedid())).collect(Collectors.toList());
            // Every item with packagezfflag 2 is reported under optional, and mandatory is sent as
            // an empty list; packagezfflag 1 items form the main dish list.
            if (billdetailedlist_mandatorys == null || billdetailedlist_mandatorys.size() == 0) {
                List<MandatoryItem> packMandatories = new ArrayList<>();
                List<PackOptional> packOptionals = new ArrayList<>();
                weixOrderPackage.setMandatory(packMandatories);
                weixOrderPackage.setOptional(packOptionals);
            } else {
                List<MandatoryItem> packMandatories = new ArrayList<>();
                List<PackOptional> packOptionals = new ArrayList<>();
                packOptionals.addAll(getOptionals(billdetailedlist_mandatorys, weixOrderPackage.getNumber())); //可选
                weixOrderPackage.setMandatory(packMandatories);
                weixOrderPackage.setOptional(packOptionals);

            }
            weixOrderPackages.add(weixOrderPackage);
        }
        weixOrderInfo.setSetmeal(weixOrderPackages);
        return weixOrderInfo;
    }

    //主菜数据
    List<PackDefault> getMainDishes(List<Billdetailedlist> billdetailedlist_maindishs, double number) {
        // Returns each main item with its quantity per package: count divided by the package
        // number, so 4 across 2 packages gives 2. When a practice is set, its name is appended to
        // the dish name.
        List<PackDefault> maindish = new ArrayList<>();
        for (Billdetailedlist billdetailedlist_maindish : billdetailedlist_maindishs) {
            PackDefault packDefault = new PackDefault();
            Dishes dishes = dishesDao.get(billdetailedlist_maindish.getDishesid());
            packDefault.setName(billdetailedlist_maindish.getDishesname());
            packDefault.setNumber(ComputeUtil.div(billdetailedlist_maindish.getCount(), number));
            packDefault.setId(String.valueOf(dishes.getDishesid()));
            packDefault.setDuid(String.valueOf(billdetailedlist_maindish.getDnid()));
            packDefault.setDishsno(dishes.getDishesno());

            if (billdetailedlist_maindish.getPracticeid() != 0) {
                packDefault.setName(billdetailedlist_maindish.getDishesname() + practiceDao.get(billdetailedlist_maindish.getPracticeid()).getPracticename());
            }
            packDefault.setPracticeid(billdetailedlist_maindish.getPracticeid());
            maindish.add(packDefault);
        }
        return maindish;
    }

    //必选菜品数据
    PackMandatory getMandatorys(Auxiliarydishestype auxiliarydishestype, List<Billdetailedlist> billdetailedlist_maindishs) {
        List<MandatoryItem> mandatoryItems = new ArrayList<>();
        PackMandatory packMandatory = new PackMandatory();
        packMandatory.setSelnum(auxiliarydishestype.getCount().intValue());//必选数量
        for (Billdetailedlist billdetailedlist : billdetailedlist_maindishs) {
            Dishes dishes = dishesDao.get(billdetailedlist.getDishesid());
            MandatoryItem mandatoryItem = new MandatoryItem();
            mandatoryItem.setName(dishes.getDishesname());
            mandatoryItem.setId(String.valueOf(dishes.getDishesid()));
            mandatoryItem.setDishsno(dishes.getDishesno());
            mandatoryItem.setRpdid(String.valueOf(billdetailedlist.getRpdid()));
            mandatoryItem.setNumber(billdetailedlist.getCount());
            mandatoryItem.setAprice(ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getRpjiajiaamount()));
            mandatoryItems.add(mandatoryItem);
        }
        packMandatory.setItems(mandatoryItems);
        return packMandatory;
    }

    //可选菜品
    List<PackOptional> getOptionals(List<Billdetailedlist> billdetailedlist_maindishs, double number) {
        // Uses the same per-package division as getMainDishes (3 across 2 gives 1.5) and also
        // carries rpdid and the item's rpjiajiaamount as aprice.
        List<PackOptional> packOptionals = new ArrayList<>();
        for (Billdetailedlist billdetailedlist : billdetailedlist_maindishs) {
            Dishes dishes = dishesDao.get(billdetailedlist.getDishesid());
            PackOptional packOptional = new PackOptional();
            packOptional.setName(billdetailedlist.getDishesname());
            packOptional.setId(String.valueOf(dishes.getDishesid()));
            packOptional.setDuid(String.valueOf(billdetailedlist.getDnid()));
            packOptional.setDishsno(dishes.getDishesno());
            packOptional.setNumber(ComputeUtil.div(billdetailedlist.getCount(), number));
            packOptional.setAprice(billdetailedlist.getRpjiajiaamount());
            packOptional.setRpdid(String.valueOf(billdetailedlist.getRpdid()));
            if (billdetailedlist.getPracticeid() != 0) {
                packOptional.setName(billdetailedlist.getDishesname() + practiceDao.get(billdetailedlist.getPracticeid()).getPracticename());
            }
            packOptional.setPracticeid(billdetailedlist.getPracticeid());
            packOptionals.add(packOptional);
        }
        return packOptionals;
    }


    //更换餐台号
    @Override
    public void changeTable(String outOrderid, String changetableno) {

        // Tells the platform an order moved to another table. Modes 4 and 5 post out_order_id and
        // table_sno through httpsPost; other modes post shop_id, identify and tablesno through
        // httpPost.
        cacheService.getOrganizations(); //获取微信点餐配置信息
        if (OrderPlatformWebSocketServiceImpl.orderMode == 4 || OrderPlatformWebSocketServiceImpl.orderMode == 5) {
            Map<String, String> reqMap = new HashedMap();
            reqMap.put("out_order_id", outOrderid);
            reqMap.put("table_sno", changetableno);
            httpsPost(reqMap, null, "afterPaymentChangeTable");
        }else {
            List<NameValuePair> formparams = new ArrayList<>();
            formparams.add(new BasicNameValuePair("shop_id", getShopId()));//门店id
            formparams.add(new BasicNameValuePair("identify", outOrderid));
            formparams.add(new BasicNameValuePair("tablesno", changetableno));
            httpPost(formparams, null, "afterPaymentChangeTable");
        }
    }

    //合并餐台
    @Override
    public void mergeTable(String outOrderid, String fromTableno, String toTableno, int tableid) {

        // Same mode split as changeTable, for a merge; the target table toTableno is what gets
        // sent.
        cacheService.getOrganizations(); //获取微信点餐配置信息
        Billlist tablebill = new Billlist();
        tablebill = billlistDao.getByTableId(tableid);

        if (OrderPlatformWebSocketServiceImpl.orderMode == 4 || OrderPlatformWebSocketServiceImpl.orderMode == 5) {

            Map<String, String> reqMap = new HashedMap();
            reqMap.put("out_order_id", outOrderid);
            reqMap.put("table_sno", toTableno);
            httpsPost(reqMap, null, "afterPaymentMergeTable");
        } else {
            List<NameValuePair> formparams = new ArrayList<>();
            formparams.add(new BasicNameValuePair("shop_id", getShopId()));//门店id
            formparams.add(new BasicNameValuePair("identify", outOrderid));
            formparams.add(new BasicNameValuePair("tablesno", toTableno));
            httpPost(formparams, null, "afterPaymentMergeTable");
        }


    }

    /**
     * 通过餐桌号获取微信信息
     *
     * @param tableno 餐桌号
     */
    public Map<String,Object> getWeixOrderByTableno(String tableno){
        // Lists a table's stored orders that await waiter confirmation as one flattened entry for
        // the cashier screen. No stored rows gives code 3003 and resets the table's isweix to 0,
        // and any exception gives code 3003 too. Items from all rows are merged into order_info,
        // while id, memo and headcount come from the first row.
        Map<String, Object> map = new HashedMap();

        //微信点餐
        try {
            List<WeixOrderInDb> weixOrderInDbs = weixOrderDao.getOrderJsonByTabelno(tableno);
            if (weixOrderInDbs == null || weixOrderInDbs.size() == 0) {
                map.put("code", "3003");
                map.put("msg", new HashedMap() {
                    {
                        put("ThisWeChatorderhasbeenconfirmed!", null);//已确认此微信订单！
                    }
                });
                Table table = tableDao.getByTableno(tableno);
                table.setIsweix(0);
                tableDao.update(table);
                return map;
            }
            List<WeixOrderInfo> weixOrderInfos = getOrderinfo(weixOrderInDbs, null);

            List<WeixOrderDishes> weixOrderDishess = new ArrayList<>();
            List<WeixOrderPackage> weixOrderPackages = new ArrayList<>();
            if (weixOrderInfos != null && weixOrderInfos.size() != 0) {
                for (WeixOrderInfo weixOrderInfo : weixOrderInfos) {
                    // Each item is tagged with its row id so that edits can be applied back to the
                    // right stored row, and commas in remarks become ';'.
                    if (!Utils.isListNull(weixOrderInfo.getNormalitems()) && weixOrderInfo.getNormalitems().size() != 0 && weixOrderInfo.getNormalitems().get(0) != null) {
                        weixOrderInfo.getNormalitems().forEach(i -> {
                            i.setDbid(weixOrderInfo.getId());
                            if (!StringUtils.isEmpty(i.getRemark()))
                                i.setRemark(i.getRemark().replace(",", ";"));
                        });
                        weixOrderDishess.addAll(weixOrderInfo.getNormalitems());
                    }
                    if (!Utils.isListNull(weixOrderInfo.getSetmeal()) && weixOrderInfo.getSetmeal().size() != 0 && weixOrderInfo.getSetmeal().get(0) != null) {
                        weixOrderInfo.getSetmeal().forEach(i -> {
                            i.setDbid(weixOrderInfo.getId());
                            if (!StringUtils.isEmpty(i.getRemark()))
                                i.setRemark(i.getRemark().replace(",", ";"));
                        });
                        weixOrderPackages.addAll(weixOrderInfo.getSetmeal());
                    }
                }
            }

            List<WeixOrderToPos> weixOrderToPoss = new ArrayList<>();
            for (WeixOrderDishes weixOrderDishes : weixOrderDishess) {
                WeixOrderToPos weixOrderToPos = new WeixOrderToPos();
                weixOrderToPos.setUuid(weixOrderDishes.getUuid());
                weixOrderToPos.setId(weixOrderDishes.getDbid());
                weixOrderToPos.setDishesno(weixOrderDishes.getDishsno());
                weixOrderToPos.setDishesname(weixOrderDishes.getName());
                if (!StringUtils.isEmpty(weixOrderDishes.getDishunit()))
                    weixOrderToPos.setDishesname(weixOrderToPos.getDishesname() + "/" + weixOrderDishes.getDishunit());
                if (weixOrderDishes.getCooks() != null) {
                    if (!StringUtils.isEmpty(weixOrderDishes.getCooks().getName())) {
                        weixOrderToPos.setDishesname(weixOrderToPos.getDishesname() + "(" + weixOrderDishes.getCooks().getName() + ")");
                    }
                }
                weixOrderToPos.setCount(weixOrderDishes.getNumber());

                // The line amount is number × (price + aprice): 2 × (18 + 3) gives 42.
                weixOrderToPos.setPrice(ComputeUtil.mul(weixOrderDishes.getNumber(), ComputeUtil.add(weixOrderDishes.getPrice(), weixOrderDishes.getAprice())));
                weixOrderToPos.setEditflag(true);
                // Gift items, items with a gift number and bargain items cannot be edited;
                // packages are never editable.
                if (weixOrderDishes.getBgift() == 1 || !StringUtils.isEmpty(weixOrderDishes.getBgiftSno()) || weixOrderDishes.getBargainprice() == 1)
                    weixOrderToPos.setEditflag(false);
                if (!StringUtils.isEmpty(weixOrderDishes.getRemark()))
                    weixOrderToPos.setRemark(weixOrderDishes.getRemark().replace(",", ";"));
                else
                    weixOrderToPos.setRemark("");
                weixOrderToPoss.add(weixOrderToPos);
            }

            // Each package becomes one entry with its items nested in weixOrderToPosList. Item
            // counts are multiplied back up by the package number and priced at 0.00.
            for (WeixOrderPackage weixOrderDishes : weixOrderPackages) {
                List<WeixOrderToPos> weixOrderToPosss = new ArrayList<>();
                WeixOrderToPos weixOrderToPos = new WeixOrderToPos();
                weixOrderToPos.setUuid(weixOrderDishes.getUuid());
                weixOrderToPos.setId(weixOrderDishes.getDbid());
                weixOrderToPos.setDishesno(weixOrderDishes.getDishsno());
                weixOrderToPos.setDishesname(weixOrderDishes.getName());
                weixOrderToPos.setCount(weixOrderDishes.getNumber());
                weixOrderToPos.setEditflag(false);
                weixOrderToPos.setPrice(ComputeUtil.mul(weixOrderDishes.getNumber(), ComputeUtil.add(weixOrderDishes.getPrice(), weixOrderDishes.getAprice())));
                if (weixOrderDishes.getMaindish() != null && weixOrderDishes.getMaindish().size() != 0) { //主菜
                    for (PackDefault packDefault : weixOrderDishes.getMaindish()) {
                        WeixOrderToPos weixOrderForMain = new WeixOrderToPos();
                        weixOrderForMain.setDishesno(packDefault.getDishsno());
                        weixOrderForMain.setDishesname(packDefault.getName());
                        weixOrderForMain.setCount(ComputeUtil.mul(packDefault.getNumber(), weixOrderDishes.getNumber()));
                        weixOrderForMain.setPrice(0.0);
                        weixOrderToPos.setEditflag(false);
                        weixOrderToPosss.add(weixOrderForMain);
                    }
                }
                if (weixOrderDishes.getMandatory() != null && weixOrderDishes.getMandatory().size() != 0) { //必选
                    for (MandatoryItem mandatoryItem : weixOrderDishes.getMandatory()) {
                        WeixOrderToPos weixOrderForMandatory = new WeixOrderToPos();
                        weixOrderForMandatory.setDishesno(mandatoryItem.getDishsno());
                        weixOrderForMandatory.setDishesname(mandatoryItem.getName());
                        weixOrderForMandatory.setCount(ComputeUtil.mul(mandatoryItem.getNumber(), weixOrderDishes.getNumber()));
                        weixOrderForMandatory.setPrice(0.0);
                        weixOrderToPos.setEditflag(false);
                        weixOrderToPosss.add(weixOrderForMandatory);
                    }
                }
                if (weixOrderDishes.getOptional() != null && weixOrderDishes.getOptional().size() != 0) { //可选
                    for (PackOptional packOptional : weixOrderDishes.getOptional()) {
                        WeixOrderToPos weixOrderForOption = new WeixOrderToPos();
                        weixOrderForOption.setDishesno(packOptional.getDishsno());
                        weixOrderForOption.setDishesname(packOptional.getName());
                        weixOrderForOption.setCount(ComputeUtil.mul(packOptional.getNumber(), weixOrderDishes.getNumber()));
                        weixOrderForOption.setPrice(0.0);
                        weixOrderToPosss.add(weixOrderForOption);
                    }
                }
                if (!StringUtils.isEmpty(weixOrderDishes.getRemark()))
                    weixOrderToPos.setRemark(weixOrderDishes.getRemark().replace(",", ";"));
                else
                    weixOrderToPos.setRemark("");
                weixOrderToPos.setWeixOrderToPosList(weixOrderToPosss);
                weixOrderToPoss.add(weixOrderToPos);
            }

            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> resultMap = new HashedMap();
            // id, memo and people come from the first row only. Both the ASCII and the full-width
            // comma in the memo become ';'.
            resultMap.put("id", weixOrderInDbs.get(0).getId());
            resultMap.put("ordermemo", weixOrderInfos.get(0).getOrdermemo() == null ? "" : (weixOrderInfos.get(0).getOrdermemo().getText() == null ? ""
                    : weixOrderInfos.get(0).getOrdermemo().getText().replace(",", ";").replace("，", ";")));//订单备注
            // 就餐人数
            resultMap.put("people", Integer.valueOf(weixOrderInfos.get(0).getPeople()));
            resultMap.put("order_info", weixOrderToPoss);
            list.add(resultMap);
            map.put("list", list);
            map.put("code", "0");
            map.put("msg", new HashedMap() {
                {
                    put("Successfuloperation!", null);//操作成功！
                }
            });
        } catch (Exception e) {
            log.info(e.getMessage(), e);
            map.put("code", "3003");
            map.put("msg", new HashedMap() {
                {
                    put("ThisWeChatorderhasbeenconfirmed!", null);//已确认此微信订单！
                }
            });
        }
        return map;
    }

    /**
     * 获取微信点单数据
     */
    List<WeixOrderInfo> getOrderinfo(List<WeixOrderInDb> weixOrderInDbs, List<WeixOrderToPos> weixOrderToPoss){
        // Parses each stored row back into a WeixOrderInfo stamped with the row's id and message
        // id, then applies waiter edits when there are any. An edit matches a row by id and an
        // item by uuid. A normal item takes the edited count and remark and is removed when the
        // count becomes 0; a package takes only the remark. A null or empty edit list returns the
        // rows as stored.
        String json="";
        List<WeixOrderInfo> weixOrderInfos=new ArrayList<>();
        for(WeixOrderInDb weixOrderInDb : weixOrderInDbs){
            json=weixOrderInDb.getOrderinfo();
            WeixOrderInfo weixOrderInfo=new WeixOrderInfo();
            weixOrderInfo= JSON.parseObject(json,WeixOrderInfo.class);
            weixOrderInfo.setId(weixOrderInDb.getId());
            weixOrderInfo.setMsgId(weixOrderInDb.getMsgid());
            //处理修改后的数量和备注
            if(weixOrderToPoss==null || weixOrderToPoss.size()==0) {//无修改数据
                weixOrderInfos.add(weixOrderInfo);
                continue;
            }
            List<WeixOrderToPos> models=weixOrderToPoss.stream().filter(i->i.getId()==weixOrderInDb.getId()).collect(Collectors.toList());
            //无修改数据
            if (models==null || models.size()==0) {
                weixOrderInfos.add(weixOrderInfo);
                continue;
            }
            for(WeixOrderToPos model : models){
                //普通产品修改
                if(!Utils.isListNull(weixOrderInfo.getNormalitems())) {
                    if (weixOrderInfo.getNormalitems().get(0) != null) {
                        // Items are matched with equals on the stored uuid, so each stored item
                        // needs one; AddDishesFromCloud assigns them before storing.
                        weixOrderInfo.getNormalitems().stream().filter(o -> o.getUuid().equals(model.getUuid())).forEach(i -> {
                            i.setNumber(model.getCount());
                            i.setRemark(model.getRemark());
                        });
                        //去除已删除的产品
                        weixOrderInfo.getNormalitems().removeAll(weixOrderInfo.getNormalitems().stream().filter(i -> i.getNumber() == 0).collect(Collectors.toList()));
                    }
                }
                //套餐修改
                if(!Utils.isListNull(weixOrderInfo.getSetmeal())) {
                    if (weixOrderInfo.getSetmeal().get(0) != null) {
                        weixOrderInfo.getSetmeal().stream().filter(o -> o.getUuid().equals(model.getUuid())).forEach(i -> {
                            i.setRemark(model.getRemark());
                        });
                    }
                }
            }
            weixOrderInfos.add(weixOrderInfo);
        }
        return weixOrderInfos;
    }

    public Map<String, Object> printWeixorder(int id, String computerIp) {
        // Prints the pending platform orders of the table that holds row id. Print bindings are
        // fetched by fixed task and bill ids. For each binding whose device matches computerIp and
        // has a nonzero local/remote flag, a task is built from header data and the dish lines
        // from getDishesdata. All tasks are inserted in one batch, and success is reported even
        // when no task was built.
        Map<String, Object> map = new HashedMap();

        WeixOrderInDb weixOrderInDb=weixOrderDao.get(id);
        List<WeixOrderInDb> weixOrderInDbs=weixOrderDao.getOrderJsonByTabelno(weixOrderInDb.getTableno());
        List<WeixOrderInfo> weixOrderInfos=getOrderinfo(weixOrderInDbs,null);
        List<WeixOrderDishes> weixOrderDishess=new ArrayList<>();
        List<WeixOrderPackage> weixOrderPackages=new ArrayList<>();
        if(weixOrderInfos!=null && weixOrderInfos.size()!=0){
            for(WeixOrderInfo weixOrderInfo : weixOrderInfos){
                if(weixOrderInfo.getNormalitems()!=null&& weixOrderInfo.getNormalitems().size()!=0)
                    weixOrderDishess.addAll(weixOrderInfo.getNormalitems());
                if(weixOrderInfo.getSetmeal()!=null&&weixOrderInfo.getSetmeal().size()!=0)
                    weixOrderPackages.addAll(weixOrderInfo.getSetmeal());
            }
        }

        List<DishesData> dishesDatas=new ArrayList<>();

        List<Printerdevicetypebill> printerdevicetypebills=new ArrayList<>();
        // The same map that selects the bindings later receives the reply's code and msg.
        map.put("pitguid", "4");
        map.put("pibguid", "12");//打印方案全单
        map.put("pibguid58", "52");//打印方案全单
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        if (printerdevicetypebills != null && printerdevicetypebills.size() != 0) {
            //微信点单选前打印直接点餐界面所点
            dishesDatas=getDishesdata(weixOrderDishess,weixOrderPackages,"");
        }

        List<Printerinfo> printerinfos = new ArrayList<Printerinfo>();
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerIp);
            if (printerdevice != null && printerdevice.getLocalorremoteflag() != 0) {
                Userinfo userinfo = userinfoDao.getByEpno("-999");
                Table table = tableDao.getByTableno(weixOrderInDb.getTableno());
                Printerinfo printerinfo = new Printerinfo();
                SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                printerinfo.setPdguid(printerdevicetypebill.getPdguid());
                printerinfo.setBypdguid((printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("")) ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                printerinfo.setTaskgroup(UUID.randomUUID().toString());
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                printerinfo.setSenderguid(printerdevice.getComputerip());
                printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                printerinfo.setInfogroupname("");
                printerinfo.setStatus(0);
                printerinfo.setCreatedate(new Date());
                HeadData headData = new HeadData();
                Businessloc businessloc = new Businessloc();
                businessloc = businesslocDao.get(table.getBlid());
                headData.setGuid(businessloc.getGuid() == null ? "" : businessloc.getGuid());
                headData.setBlname(businessloc.getBlname());
                String tableNo = table.getTableno();
                String tableNo1 = table.getTableno();
                String tableName = "";
                // On 80 mm paper the table name is appended to the table number. For a child table
                // (nonzero fatherid), the number is cut at its '-' and the suffix moves behind the
                // name, so A12-2 named Window prints A12 with -Window-2. A child table number
                // without '-' makes substring throw.
                if (printerdevice.getPapertype() == 80) {
                    if (table.getTablename() != null && !"".equals(table.getTablename())) {//打印机为80mm的且存在餐位位号则要将主人位名称拼接到餐台号后面
                        if (table.getFatherid() != 0) {//为子台位
                            //截取餐台号
                            tableNo = tableNo.substring(0, tableNo.indexOf("-"));
                            tableName ="-"+ table.getTablename()+tableNo1.substring(tableNo1.indexOf("-"));
                        } else {
                            tableName ="-"+ table.getTablename();
                        }
                    }
                }
                headData.setTableno(tableNo);
                headData.setTablename(tableName);
                headData.setTime(sp.format(new Date()));
                headData.setMember(weixOrderInfos.get(0).getPeople());
                headData.setMemberinfo("");
                headData.setTaskname(printerdevicetypebill.getPitaliasname());
                headData.setPostagename(printerdevicetypebill.getPibaliasname());
                headData.setTargettableno("");
                headData.setTargettablename("");
                headData.setCountnum(0);
                headData.setEpno(userinfo.getEpno());
                headData.setEpname(userinfo.getEpname());

                headData.setBillno("");
                headData.setMoneyepno("");
                headData.setMoneyepname("");
                headData.setUseepno("");
                headData.setUseepname("");
                headData.setOtherconsume("");
                headData.setPreferential("");
                headData.setPicdata(0);
                headData.setReceivableprice("");
                headData.setLowest("");
                headData.setPayinfo("");
                headData.setCloseshiftinfo("");
                headData.setHoteladdress("");
                headData.setHotelname("");
                headData.setHoteltel("");
                try {
                    printerinfo.setHeaddata(JSON.toJSONString(headData));
                    // A task is kept only when there are dish lines. If serialization throws, the
                    // task is still kept, with empty head and dish data.
                    if(dishesDatas!=null && dishesDatas.size()!=0){
                        printerinfo.setDishesdata(JSON.toJSONString(dishesDatas));
                        printerinfos.add(printerinfo);
                    }
                } catch (Exception e) {
                    printerinfo.setHeaddata("");
                    printerinfo.setDishesdata("");
                    printerinfos.add(printerinfo);
                }
            }
        }

        //保存打印任务
        if (printerinfos != null && printerinfos.size() != 0) {
            printerinfoDao.insertBatch(printerinfos);
        }
        map.put("code", "0");
        map.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return map;
    }

    /**
     * 打印数据
     */
    private List<DishesData> getDishesdata(List<WeixOrderDishes> weixOrderDishess, List<WeixOrderPackage> weixOrderPackages, String memo){
        // Turns order items into print lines. The dishesno column holds the quantity text: the
        // number with up to two decimals followed by the unit name, or the fixed package unit for
        // a package. Package items print indented with '|-'. Main items print at 0.00. Mandatory
        // and optional items print at their aprice, with amount aprice × package count, so 3 × 2
        // gives 6.00. A non-empty memo goes on every line.
        DecimalFormat df = new DecimalFormat("#.##");
        List<DishesData> dishesDatas = new ArrayList<DishesData>();
        for (WeixOrderDishes weixOrderDishes : weixOrderDishess) {
            DishesData dishesData = new DishesData();
            String dishesName = weixOrderDishes.getName();
            String count = df.format(weixOrderDishes.getNumber()).concat(weixOrderDishes.getDishunit());
            dishesData.setDishesno(count);
            dishesData.setDishesname(dishesName);
            dishesData.setCount(weixOrderDishes.getNumber());
            dishesData.setPrice(String.format("%.2f", weixOrderDishes.getPrice()) );
            dishesData.setAmount(String.format("%.2f", ComputeUtil.mul(weixOrderDishes.getPrice(),weixOrderDishes.getNumber()) ));
            dishesData.setRemark(memo==null ||memo.equals("") ? "":"【备注】"+ memo);
            dishesData.setPracticeName(weixOrderDishes.getCooks()==null || weixOrderDishes.getCooks().getId() == null ? "":"【做法】"+(weixOrderDishes.getCooks() == null ? "":weixOrderDishes.getCooks().getName()));
            dishesData.setRcname("");
            dishesDatas.add(dishesData);
        }
        for (WeixOrderPackage weixOrderPackage : weixOrderPackages) {
            DishesData dishesData = new DishesData();
            String dishesName = weixOrderPackage.getName();
            String count = df.format(weixOrderPackage.getNumber()).concat("套");
            dishesData.setDishesno(count);
            dishesData.setDishesname(dishesName );
            dishesData.setCount(weixOrderPackage.getNumber());
            dishesData.setPrice(String.format("%.2f", weixOrderPackage.getPrice()) );
            dishesData.setAmount(String.format("%.2f", ComputeUtil.mul(weixOrderPackage.getPrice().doubleValue(), weixOrderPackage.getNumber().doubleValue()) ));
            dishesData.setRemark(memo==null ||memo.equals("") ? "":"【备注】"+ memo);
            dishesData.setPracticeName("" );
            dishesData.setRcname("");
            dishesDatas.add(dishesData);
            Dictionary dictionary = new Dictionary();
            Practice practice = new Practice();
            String dnname = "";
            String practicename = "";
            //主选
            if (weixOrderPackage.getMaindish() != null && weixOrderPackage.getMaindish().size() != 0) {
                for (PackDefault packDefault : weixOrderPackage.getMaindish()) {
                    dishesData = new DishesData();
                    dishesName = packDefault.getName();
                    dictionary = dictionaryDao.get(Integer.valueOf(packDefault.getDuid()));
                    //获取计量单位
                    dnname = dictionary == null ? "" : dictionary.getDnname();
                    count = df.format(packDefault.getNumber()).concat(dnname == null ? "" : dnname);
                    dishesData.setDishesno(count);
                    dishesData.setDishesname("|-" + dishesName);
                    dishesData.setCount(packDefault.getNumber());
                    dishesData.setPrice("0.00");
                    dishesData.setAmount("0.00");
                    dishesData.setRemark(memo==null ||memo.equals("") ? "":"【备注】"+ memo);
                    if (packDefault.getPracticeid() == null || packDefault.getPracticeid() == 0) {
                        dishesData.setPracticeName("");
                    } else {
                        practice = practiceDao.get(packDefault.getPracticeid());
                        practicename = practice == null ? "" : practice.getPracticename();
                        dishesData.setPracticeName("【做法】"+(practicename == null ? "" : practicename));
                    }
                    dishesData.setRcname("");
                    dishesDatas.add(dishesData);
                }
            }
            //必选
            if (weixOrderPackage.getMandatory() != null && weixOrderPackage.getMandatory().size() != 0) {
                for (MandatoryItem packDefault : weixOrderPackage.getMandatory()) {
                    dishesData = new DishesData();
                    dishesName = packDefault.getName();
                    dictionary = dictionaryDao.get(Integer.valueOf(packDefault.getDuid()));
                    //获取计量单位
                    dnname = dictionary == null ? "" : dictionary.getDnname();
                    count = df.format(packDefault.getNumber()).concat(dnname == null ? "" : dnname);
                    dishesData.setDishesno(count);
                    dishesData.setDishesname("|-" + dishesName );
                    dishesData.setCount(packDefault.getNumber());
                    dishesData.setPrice(String.format("%.2f", packDefault.getAprice()));
                    dishesData.setAmount(String.format("%.2f", ComputeUtil.mul(packDefault.getAprice().doubleValue(), weixOrderPackage.getNumber().doubleValue()) ));
                    dishesData.setRemark(memo==null ||memo.equals("") ? "":"【备注】"+ memo);
                    if (packDefault.getPracticeid() == null || packDefault.getPracticeid() == 0) {
                        dishesData.setPracticeName("");
                    } else {
                        practice = practiceDao.get(packDefault.getPracticeid());
                        practicename = practice == null ? "" : practice.getPracticename();
                        dishesData.setPracticeName("【做法】"+(practicename == null ? "" : practicename));
                    }
                    dishesData.setRcname("");
                    dishesDatas.add(dishesData);
                }
            }
            //可选
            if (weixOrderPackage.getOptional() != null && weixOrderPackage.getOptional().size() != 0) {
                for (PackOptional packDefault : weixOrderPackage.getOptional()) {
                    dishesData = new DishesData();
                    dishesName = packDefault.getName();
                    dictionary = dictionaryDao.get(Integer.valueOf(packDefault.getDuid()));
                    //获取计量单位
                    dnname = dictionary == null ? "" : dictionary.getDnname();
                    count = df.format(packDefault.getNumber()).concat(dnname == null ? "" : dnname);
                    dishesData.setDishesno(count);
                    dishesData.setDishesname("|-" + dishesName);
                    dishesData.setCount(packDefault.getNumber());
                    dishesData.setPrice(String.format("%.2f", packDefault.getAprice()) );
                    dishesData.setAmount(String.format("%.2f", ComputeUtil.mul(packDefault.getAprice().doubleValue(), weixOrderPackage.getNumber().doubleValue()) ));
                    dishesData.setRemark(memo==null ||memo.equals("") ? "":"【备注】"+ memo);
                    if (packDefault.getPracticeid() == null || packDefault.getPracticeid() == 0) {
                        dishesData.setPracticeName("");
                    } else {
                        practice = practiceDao.get(packDefault.getPracticeid());
                        practicename = practice == null ? "" : practice.getPracticename();
                        dishesData.setPracticeName("【做法】"+(practicename == null ? "" : practicename));
                    }
                    dishesData.setRcname("");
                    dishesDatas.add(dishesData);
                }
            }
        }
        return dishesDatas;
    }


    @Transactional
    public synchronized Map<String, Object> deleteWeixOrder(int id, String tableno) {
        // Rejects every pending platform order of a table. It records the first order's identify,
        // deletes the stored rows for tableno and calls deleteWeixStatus. In modes 4 and 5 with an
        // identify, orderQuit is posted on the executor and the method returns. Otherwise each
        // stored row's message gets a waiter.reject reply. Rows are read through the table of
        // record id but deleted by tableno, so both must name the same table.
        Map<String, Object> map = new HashedMap();

        WeixOrderInDb weixOrderInDb=weixOrderDao.get(id);
        List<WeixOrderInDb> weixOrderInDbs=weixOrderDao.getOrderJsonByTabelno(weixOrderInDb.getTableno());
        String outOrderId = "";
        if(weixOrderInDbs!=null && weixOrderInDbs.size()!=0){
            List<WeixOrderInfo> weixOrderInfos=getOrderinfo(weixOrderInDbs,null);
            outOrderId = weixOrderInfos.get(0).getIdentify();
        }

        //删除当前点单
        weixOrderDao.deleteWeixOrder(tableno);
        tableDao.deleteWeixStatus(tableno);
        map.put("code", "0");
        map.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});

        //平台点单取消
        if (!StringUtils.isEmpty(outOrderId) && (OrderPlatformWebSocketServiceImpl.orderMode == 4 || OrderPlatformWebSocketServiceImpl.orderMode == 5)) {
            Map<String, String> reqMap = new HashedMap();
            reqMap.put("out_order_id", outOrderId);
            threadPoolTaskExecutor.execute(new Thread(() -> httpsPost(reqMap, null, "orderQuit")));
            return map;
        }

        //微信点单取消
        if(weixOrderInDbs!=null && weixOrderInDbs.size()!=0){
            //发送微信端取消
            for(WeixOrderInDb o2 : weixOrderInDbs){
                orderPlatformWebSocketService.replyMessage("order", "waiter.reject", o2.getMsgid(), o2.getMsgfrom(), 0, "", 0, "");
            }
        }
        return map;
    }

    @Transactional
    public synchronized Map<String, Object> weixorderOk(int id, String tableno, List<WeixOrderToPos> weixOrderToPoss, int editflag, String ordermemo, int people) {
        // Confirms all pending platform orders of a table as one order. It applies edits when
        // editflag is 1, overrides the headcount when people is nonzero, sets the memo, merges
        // every row's items into the first order and places it with source 3 under the first row's
        // message id. A non-"0" code from orderDishes is returned as is. On success the rows are
        // marked done, the table status is cleared and the upload is pushed from the executor.
        // Exceptions are rethrown so the transaction rolls back.
        Map<String, Object> map = new HashedMap();
        WeixOrderInDb weixOrderInDb=weixOrderDao.get(id);
        List<WeixOrderInDb> weixOrderInDbs=weixOrderDao.getOrderJsonByTabelno(weixOrderInDb.getTableno());
        List<WeixOrderInfo> weixOrderInfos=getOrderinfo(weixOrderInDbs,editflag==1? weixOrderToPoss:null);
        if(weixOrderInfos==null || weixOrderInfos.size()==0){
            map.put("code", "1");
            map.put("msg", new HashedMap() {{
                put("Orderhasbeenreceived", null);
            }});
            return map;
        }

        //修改就餐人数
        if(people!=0){
            weixOrderInfos.get(0).setPeople(String.valueOf(people));
        }

        //更新点单备注
        WeixOrderMemo weixOrderMemo=new WeixOrderMemo();
        weixOrderMemo.setText(ordermemo==null?"":ordermemo);
        weixOrderInfos.get(0).setOrdermemo(weixOrderMemo);

        WeixOrderInfo weixOrderInfo = weixOrderInfos.get(0);
        List<WeixOrderDishes> weixOrderDishes=new ArrayList<>();
        List<WeixOrderPackage> weixOrderPackages=new ArrayList<>();
        for (WeixOrderInfo model : weixOrderInfos){
            if(model.getNormalitems()!=null) weixOrderDishes.addAll(model.getNormalitems());
            if(model.getSetmeal()!=null) weixOrderPackages.addAll(model.getSetmeal());
        }
        weixOrderInfo.setNormalitems(weixOrderDishes);
        weixOrderInfo.setSetmeal(weixOrderPackages);

        try {
            map=orderDishesService.orderDishes(getOrderDishesReq(weixOrderInfo,weixOrderInfo.getMsgId(),3));
            log.info("微信后付下单结果--->"+map);
            if(!map.get("code").equals("0")) return map;

            weixOrderDao.SetOk(tableno);
            tableDao.deleteWeixStatus(tableno);
            log.info("桌台("+tableno+")服务员确认下单成功,通知平台Start---");

            // Runs on another thread with type 100. Its 3 s pause in updateWeixOrder gives this
            // transaction time to commit before the bill is read.
            threadPoolTaskExecutor.execute(new Thread(() -> updateWeixOrder(weixOrderInfos.get(0).getIdentify(),
                    tableno, null, 100)));

        } catch (Exception e) {
            log.info(e.getMessage(),e);
            map.put("code", "1");
            map.put("msg", new HashedMap() {{
                put("Operationfailed", null);
            }});
            //进行事务控制
            throw new RuntimeException();
        }

        map.put("code", "0");
        map.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return map;
    }
    /**
     * 调用微信平台，解锁订单接口
     */
    @Override
    public void tableUnlockToCloud(Billlist billlist) {
        //清单支付后解锁订单到服务号调用接口

        if (OrderPlatformWebSocketServiceImpl.orderMode == 4 || OrderPlatformWebSocketServiceImpl.orderMode == 5) {
            // Releases the platform order after payment, always on the executor. Modes 4 and 5
            // post afterPaymentUnlockTable through httpsPost; mode 3 posts it through httpPost
            // with error 0; any other mode calls deleteOrder with the bill id.
            Map<String, String> postMap = new HashedMap();
            postMap.put("out_order_id", billlist.getOutorderid());
            threadPoolTaskExecutor.execute(new Thread(() -> httpsPost(postMap, null, "afterPaymentUnlockTable")));
        } else {
            if (OrderPlatformWebSocketServiceImpl.orderMode == 3) {//单独线上点餐
                cacheService.getOrganizations();
                List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                formparams.add(new BasicNameValuePair("shop_id", getShopId()));
                formparams.add(new BasicNameValuePair("out_order_id", billlist.getOutorderid()));
                formparams.add(new BasicNameValuePair("error", String.valueOf(0)));
                threadPoolTaskExecutor.execute(new Thread(() -> httpPost(formparams,null, "afterPaymentUnlockTable")));
            } else {
                threadPoolTaskExecutor.execute(new Thread(() -> saulPayService.deleteOrder(billlist.getBillid(), "0")));
            }
        }
    }
    /**
     * 调用微信平台，订单完成或失败接口
     */
    @Override
    public String checkSayCloud(int type,int status,String outOrderid,double receivedprice,String billno) {

        // Reports the outcome of a paid order. Type 5 posts out_order_id and the bill number
        // through httpsPost. Any other type posts a form through httpPost: type 0 goes to
        // afterPaymentCheck, everything else to afterPaymentCheckError. wxOrderNoticeSend treats
        // an empty or null result as a failed send.
        if(type==5) {
            Map<String, String> reqMap = new HashedMap();
            reqMap.put("out_order_id", outOrderid);
            reqMap.put("meal_number", billno);

            return httpsPost(reqMap, null, "afterPaymentCheck");
        }else {
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            formparams.add(new BasicNameValuePair("shop_id", getShopId()));
            formparams.add(new BasicNameValuePair("out_order_id", outOrderid));
            formparams.add(new BasicNameValuePair("invoice_price", String.valueOf(receivedprice)));
            formparams.add(new BasicNameValuePair("oid", billno));
            formparams.add(new BasicNameValuePair("ordermode", String.valueOf(OrderPlatformWebSocketServiceImpl.orderMode)));
            formparams.add(new BasicNameValuePair("status", String.valueOf(status)));

            if (type == 0) {
                return httpPost(formparams, null, "afterPaymentCheck");
            } else {
                return httpPost(formparams, null, "afterPaymentCheckError");
            }
        }
    }

    /**
     * 线上点餐锁单（type=2时不回调平台更新订单）
     */
    @Override
    @Transactional
    public void lockOrder(WeixPlatformPull weixPlateformPull,int type) {

        // Locks the table of a platform order by setting islock to 1. If no bill has the
        // outorderid, mode 5 links the table's current bill to the identify and stops, while other
        // modes only log. A table held by a cashier is left unlocked. Every exit uploads the bill
        // with type 10 unless type is 2, and failures are logged, uploaded and rethrown.
        String tableno="";
        Billlist billlist=new Billlist();

        try {
            Table table=new Table();

            //1.判断当前订单是否存在
            billlist=billlistDao.getByOutOrderid(weixPlateformPull.getOut_order_id());
            if(billlist==null){
                if(OrderPlatformWebSocketServiceImpl.orderMode==5) {
                    table = tableDao.getByTableno(weixPlateformPull.getTable_sno());
                    billlist = billlistDao.getByTableId(table.getTableid());
                    billlist.setOutorderid(weixPlateformPull.getIdentify());
                    billlistDao.update(billlist);
                }else{
                    log.info("------------微信锁单，订单不存在；外部订单号："+weixPlateformPull.getOut_order_id());
                }
                if(type!=2)
                updateWeixOrder(weixPlateformPull.getOut_order_id(),weixPlateformPull.getTable_sno(),weixPlateformPull.getOpenid(),10);
                return;
            }

            //2.锁桌、切换订单字段,获取餐位当前订单
            Billtableusing billtableusing=billtableusingDao.get(weixPlateformPull.getTable_sno());
            if(billtableusing!=null&&billtableusing.getUseflag()!=0){//餐位正被占用
                log.info("微信后付订单---"+weixPlateformPull.getIdentify()+"--正在被"+billtableusing.getUseepname()+"占用");
                if(type!=2)
                updateWeixOrder(weixPlateformPull.getOut_order_id(),weixPlateformPull.getTable_sno(),weixPlateformPull.getOpenid(),10);
                return;
            }

            table=tableDao.get(billlist.getTableid());
            table.setIslock(1);
            tableDao.update(table);
            tableno=table.getTableno();
            billlist=billlistDao.get(billlist.getBillid());

            if(type!=2)
            updateWeixOrder(billlist.getOutorderid(),table.getTableno(),weixPlateformPull.getOpenid(),10);

        } catch (Exception e) {
            log.info(e.getMessage(), e);
            if(type!=2)
            updateWeixOrder(weixPlateformPull.getOut_order_id(),tableno,weixPlateformPull.getOpenid(),10);
            throw new RuntimeException();
        }
    }

    //微信订单预结
    private void billPre(Table table, Billlist billlist, SaulPayPull saulPayPull, int dsid,int dstype,int memberpricetype) throws Exception {

        // Builds a pre-settlement request as staff -999 with source 3 and the chosen offer, then
        // calls billPreService.billPre; the result is only logged. Member number, name, grade id
        // and grade name are set only when cno is present, and the grade must then be numeric
        // text, or parseInt throws to the caller.
        BillPreReq billPreReq =new BillPreReq();
        billPreReq.setEpno("-999");
        billPreReq.setTableno(table.getTableno());
        billPreReq.setDsid(dsid);
        billPreReq.setDstype(dstype);
        billPreReq.setComputerip("");
        billPreReq.setDiscountreason("会员优惠");
        billPreReq.setReservebalance(saulPayPull.getBalance());//会员卡余额
        if(saulPayPull.getCno()!=null&&!saulPayPull.getCno().equals("")) {
            billPreReq.setMemberno(saulPayPull.getCno());
            billPreReq.setMembername(saulPayPull.getName());
            billPreReq.setMembertypeid(Integer.parseInt(saulPayPull.getGrade()));
            billPreReq.setMembergrade(saulPayPull.getGrade_name());
        }
        billPreReq.setSource(3);//微信标识
        billPreReq.setMemberpricetype(memberpricetype);
        //菜品券
        if(!Utils.isListNull(saulPayPull.getCoupons())) {
            // Only coupons of type 2 are passed on, as the list of their dish numbers.
            billPreReq.setCpqList(saulPayPull.getCoupons().stream().filter(i->i.getType()==2).map(o->o.getDishesno()).collect(Collectors.toList()));
        }
        //预结算账单
        Map<String,Object> map=billPreService.billPre(billPreReq);
        log.info(table.getTableno() + "微信后付预结结果----->"+ JSON.toJSONString(map));
    }

    private List<Billdetailedlist> mergeDishes(List<Billdetailedlist> dishesList) {

        if(dishesList==null||dishesList.size()==0){
            return dishesList;
        }

        List<Billdetailedlist> resultList=new ArrayList<>();

        for (Billdetailedlist billdetailedlist:dishesList){

            if(billdetailedlist.getCount()<=0){//菜品已退
                continue;
            }

            if(billdetailedlist.getPackageflag()==1||billdetailedlist.getPackageitemid()!=0){//套餐--套餐项
                resultList.add(billdetailedlist);
            }else{
                boolean flag=false;

                if(resultList.contains(billdetailedlist)){//相同菜品合并数量
                    for(Billdetailedlist model:resultList){
                        if(!model.getDishesname().equals(billdetailedlist.getDishesname()))
                            continue;
                        if(!Objects.equals(model.getPracticeid(), billdetailedlist.getPracticeid()))
                            continue;
                        if(!Objects.equals(model.getDnid(), billdetailedlist.getDnid()))
                            continue;
                        if(!(model.getCount()>0))
                            continue;
                        if((model.getIsnoweighing()==1)&&!(model.getCzcount()>0))
                            continue;
                        if(!Objects.equals(model.getFreeflag(), billdetailedlist.getFreeflag()))
                            continue;
                        if(!Objects.equals(model.getDiscount(), billdetailedlist.getDiscount()))
                            continue;
                        if(!model.getRemark().equals(billdetailedlist.getRemark()))
                            continue;
                        if(!Objects.equals(model.getPrice(), billdetailedlist.getPrice()))
                            continue;
                        if((model.getPackageitemid()==0&&billdetailedlist.getPackageitemid()!=0)||
                                (model.getPackageitemid()!=0&&billdetailedlist.getPackageitemid()==0))
                            continue;
                        if(model.getPackageitemid()!=0&&billdetailedlist.getPackageitemid()!=0){
                            Billdetailedlist d1=null;
                            Billdetailedlist d2=null;
                            for (Billdetailedlist d:dishesList){
                                if(Objects.equals(model.getPackageitemid(), d.getBilldetailedid()))
                                    d1=d;
                                if(Objects.equals(billdetailedlist.getPackageitemid(), d.getBilldetailedid()))
                                    d2=d;
                            }
                            if(!d1.getDishesid().equals(d2.getDishesid()))
                                continue;
                        }
                        if(model.getPackageitemid()==0&&billdetailedlist.getPackageitemid()==0&&!Objects.equals(model.getPricea(), billdetailedlist.getPricea()))
                            continue;
                        if(model.getPackageitemid()==0&&billdetailedlist.getPackageitemid()==0&&!Objects.equals(model.getPricea(), billdetailedlist.getPricea()))
                            continue;

                        flag=true;

                        model.setCount(ComputeUtil.add(model.getCount(),billdetailedlist.getCount()));
                        model.setCzcount(ComputeUtil.add(model.getCzcount(),billdetailedlist.getCzcount(),3));

                        break;
                    }

                    if(!flag)
                        resultList.add(billdetailedlist);
                }else{
                    resultList.add(billdetailedlist);
                }
            }
        }

        return resultList;
    }

    @Override
    public void wxOrderNoticeSend() {
        // Never returns, so it must run on its own thread. Every minute it fetches one pending
        // notice and resends it through checkSayCloud. The notice is deleted only when a non-empty
        // result comes back. Source 3 is sent as type 0 and other sources as they are. Exceptions
        // are swallowed and the loop goes on, so a notice that keeps failing is retried every
        // minute.
        log.info( "************轮训未成功通知微信平台已接订单开始************");

        while (true) {
            try {
                Thread.sleep(1 * 60 * 1000);

                WxOrderNotice wxOrderNotice=wxOrderNoticeDao.get();
                if(wxOrderNotice==null){
                    continue;
                }

                log.info( "pos结账微信订单重新发起，订单号(" + wxOrderNotice.getOutorderid() + ")");
                String result = checkSayCloud(wxOrderNotice.getSource() == 3 ? 0 : wxOrderNotice.getSource(), wxOrderNotice.getStatus(), wxOrderNotice.getOutorderid(), wxOrderNotice.getGrantinvoice(), wxOrderNotice.getQch());
                if (!StringUtils.isEmpty(result)) {
                    wxOrderNoticeDao.delete(wxOrderNotice.getOutorderid());
                    log.info( "pos结账微信订单重新发起成功，订单号(" + wxOrderNotice.getOutorderid() + ")");
                }

            } catch (Exception e) {
                continue;
            }
        }
    }
    
    /**
     * Posts a form to the platform and unwraps the reply. The base URL is the configured
     * saulpayurl or PathUtil's ordering URL; when wxdctype is 0 it is the web URL instead, with a
     * .do suffix. type picks the path. The reply must be JSON whose ok field is not "0", and its
     * data member is returned as text. A missing shopkey (when wxdctype is nonzero), an error
     * reply or any exception returns null, and the client is closed in every case.
     */
    private String httpPost(List<NameValuePair> formparams,String jsonStr,String type) {
        //getShopKey
        String shopKey = String.valueOf(cacheService.getOrganizations().getOgnid());

        //获取商家密码
        if(OrderPlatformWebSocketServiceImpl.wxdctype!=0) {
            Parametersetting parametersetting=cacheService.getParameterSetting();
            //若餐牌服务号缺失shopKey，不触发调餐牌服务号接口
            if(parametersetting==null||parametersetting.getShopkey()==null||parametersetting.getShopkey().equals("")){
                log.info("商家后台未设置shopKey，无法进行平台调用");
                return null;
            }else{
                shopKey=parametersetting.getShopkey();
            }
        }

        String url = StringUtils.isEmpty(cacheService.getConfigure().getSaulpayurl()) ? PathUtil.getWxdcUrl() : cacheService.getConfigure().getSaulpayurl();
        if(OrderPlatformWebSocketServiceImpl.wxdctype==0)
            url= PathUtil.getWebUrl();

        switch (type){
            case "pullOrder": url = url + "api/Order/getOrderInfo"; break;//微信下单
            case "pullOrderWithPay": url = url + "api/Order/getOrderInfoWithPayInfo"; break;//微信下单
            case "orderError": url = url + "api/Order/orderFailed"; break;//单据失败
            case "afterPaymentUploadOrder": url = url + "api/Order/uploadOrder"; break;
            case "afterPaymentChangeTable": url = url + "api/Order/changeTable"; break;
            case "afterPaymentMergeTable": url = url + "api/Order/combineTable"; break;//点单后并台
            case "afterPaymentUnlockTable": url = url + "api/Order/unlockOrder"; break;
            case "completOrder":
            // Completion calls carry the shopkey as a query parameter unless wxdctype is 0, which
            // is why the log line cuts the URL after shopkey=.
            case "afterPaymentCheck": url =OrderPlatformWebSocketServiceImpl.wxdctype==0? url + "api/Order/completeOrder":url + "api/Order/completeOrder?shopkey="+shopKey; break;///改变订单状态
            case "afterPaymentCheckError": url = url + "api/Order/orderFailed"; break;//单据失败
            case "afterPaymentLock": url = url + "api/Order/lockOrder"; break;//锁单
            case "beforePaymentUploadOrder": url = url + "api/Order/uploadOrder"; break;
            case "sendPayMsg": url = url + "api/order/sendPayMsg"; break;//发送支付消息
            case "orderInvoice": url = url + "api/order/sendOrderInvoice"; break;//推送发票
            default:break;
        }
        if(OrderPlatformWebSocketServiceImpl.wxdctype==0)
            url=url+".do";
        //日志中隐藏shopkey
        String logUrl = url.contains("shopkey=") ? url.substring(0, url.indexOf("shopkey=") + 8) + "***" : url;
        log.info("url===========" + logUrl);

        CloseableHttpClient httpClient = null;
        httpClient = HttpClients.createDefault();

        HttpPost httpPost = new HttpPost(url);
        // sendPayMsg waits 35 s each for the connection request, the connect and the socket; every
        // other type waits 90 s.
        RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(type.equals("sendPayMsg") ? 35000 : 90000)
                .setConnectTimeout(type.equals("sendPayMsg") ? 35000 : 90000)
                .setSocketTimeout(type.equals("sendPayMsg") ? 35000 : 90000).build();
        httpPost.setConfig(requestConfig);
        log.info("微信平台-----------------" + logUrl + formparams);
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(formparams, Consts.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            String result = EntityUtils.toString(response.getEntity());
            EntityUtils.consume(response.getEntity());
            log.info( "-----------------" + result);
            JSONObject jsonObject = JSONObject.fromObject(result);
            if (jsonObject == null || jsonObject.get("ok") == null || jsonObject.get("ok").equals("0")) {
                log.info("平台出错，返回标识为0------>" + result);
                return null;
            } else {
                return jsonObject.get("data").toString();
            }
        } catch (Exception e) {
            log.info(e.getMessage(), e);
            log.info("微信账单信息获取失败---" + e.getMessage(), e);
            return null;
        } finally {
            try {
                httpClient.close();
            } catch (IOException e) {
                log.info(e.getMessage(), e);
            }
        }
    }

    //退款
    @Override
    public String weixOrderReverse(Map<String, String> map) {

        // Refunds go through httpsPost, so the raw reply text is returned.
        return httpsPost(map,null,"orderRefund");
    }

    //发送微信订单发票
    @Override
    public void wxOrderInvoiceSend(String outorderid,String invoiceUrl,int invoiceFlag,String failReason){
        // The invoice notice goes through httpPost, and its result is not used.
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("out_order_id", outorderid));
        formparams.add(new BasicNameValuePair("invoice_url", invoiceUrl));
        formparams.add(new BasicNameValuePair("type", String.valueOf(invoiceFlag)));
        formparams.add(new BasicNameValuePair("fail_reason", failReason));
        httpPost(formparams,null,"orderInvoice");
    }

    /**
     * Posts a map to the mini program endpoint through HttpClientUtils and returns the raw reply
     * without checking it, unlike httpPost. It needs a shopkey on the first parameter row and
     * returns null without one. The base URL is the configured saulpayurl or PathUtil's mini
     * program URL, and type picks the path.
     */
    public  String httpsPost(Map<String, String> reqMap,String jsonStr,String type) {

        List<Parametersetting> parametersetting = new ArrayList<Parametersetting>();
        parametersetting = parametersettingDao.getAll();
        if (parametersetting == null || parametersetting.size() == 0 || parametersetting.get(0).getShopkey() == null || parametersetting.get(0).getShopkey().equals("")) {
             log.info("线上点餐未设置门店密码(shopKey)");
             return null;
        }
        String url =  StringUtils.isEmpty(cacheService.getConfigure().getSaulpayurl())?PathUtil.getWxdcSmallUrl():cacheService.getConfigure().getSaulpayurl();
        switch (type){
            case "afterPaymentUploadOrder": url = url + "api/Order/uploadOrder"; break;
            case "afterPaymentChangeTable": url = url + "api/Order/changeTable"; break;
            case "afterPaymentMergeTable": url = url + "api/Order/combineTable"; break;//点单后并台
            case "afterPaymentUnlockTable": url = url + "api/Order/unlockOrder"; break;
            case "afterPaymentCheck": url = url + "api/Order/completeOrder"; break;///改变订单状态
            case "orderQuit": url = url + "api/Order/orderQuit"; break;//取消订单
            case "orderRefund": url = url + "api/Order/refund"; break;//订单退款
            case "orderRetry": url = url + "api/getPayStatus"; break;//订单轮询
            default:break;
        }
        log.info( "小程序微信点餐请求地址发起请求-----------------" + url);
        log.info( "小程序微信点餐请求地址发起请求-----------------" + JSON.toJSONString(reqMap));

        String result =  com.norsavan.common.HttpClientUtils.post(url,reqMap);
        log.info( "小程序微信点餐返回值-----------------" + result);
        return result;
    }
}
