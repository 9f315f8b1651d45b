package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.norsavan.bean.weixin.WeixPlatformPull;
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

/**
 * Handles messages pushed by the WeChat ordering platform and the cashier-side refresh of WeChat
 * checkouts.
 */
@Service
public class WeixOrderServiceImpl implements WeixOrderService {

    private static final Logger log = Logger.getLogger("weix");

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

    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Autowired
    private LanguageDicService languageDicService;


    //正在拉单处理中的先付外部订单号
    static List<String> xfOutOrderidList = new ArrayList<>();
    /**
     * Counterpart of xfOutOrderidList for post-pay outer order ids.
     */
    static List<String> hfOutOrderidList = new ArrayList<>();


    @Override
    public void uploadAfterPaymentBill(String jsonStr) {

        WeixPlatformPull weixPlateformPull = new WeixPlatformPull();
        try {
            weixPlateformPull = (WeixPlatformPull) JSON.parseObject(jsonStr, WeixPlatformPull.class);
        } catch (Exception e) {
            log.info("平台消息解析失败，平台消息[" + jsonStr + "]");
        }
        String action = weixPlateformPull.getAction();
        log.info("action----------------" + action);
        try {
            // "add" and "insert_order" share one handler. Unknown actions are ignored without
            // error.
            switch (action) {
                case "order.info":
                    log.info("--------微信平台通知门店，拉取先付下单内容--------");
                    log.info("订单平台推送消息内容---->" + jsonStr);
                    conculateWeixOrder_(jsonStr);
                    break;
                case "pay.insert":
                    log.info("--------微信平台通知门店，拉取先付下单+结账内容--------");
                    log.info("订单平台推送消息内容---->" + jsonStr);
                    weixOrder_(jsonStr, 1);
                    break;
                case "upload_order":
                    log.info("--------推送拉单消息--------");
                    log.info("订单平台拉单内容---->" + jsonStr);
                    updateWeixOrder(weixPlateformPull.getOut_order_id(), weixPlateformPull.getTable_sno(), weixPlateformPull.getOpenid(), 1);
                    break;
                case "add":
                case "insert_order":
                    log.info("--------推送加减菜消息--------");
                    log.info("订单平台下单内容---->" + jsonStr);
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
                    // The whole raw message is passed to checkout, not just the parsed fields.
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
            // For a failed "pay.success", checkout is retried through weixCheck. Its result is not
            // used, and the RuntimeException below is still thrown, so the caller always sees a
            // failure.
            if (weixPlateformPull.getAction().equals("pay.success")) {
                weixCheck(jsonStr, 3);
            }
            throw new RuntimeException();
        }
    }

    /**
     * 结账失败时间隔300毫秒重试，最多再重试num次
     */
    private Map<String, Object> weixCheck(String jsonStr, int num) {
        try {
            Thread.sleep(300);
            return saulPayService.checkBill(jsonStr, null, 3);
        } catch (Exception e) {
            log.info("重新发起结账第" + (4 - num) + "次", e);
            if (num > 0) {
                num--;
                return weixCheck(jsonStr, num);
            } else {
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
        Map<String, Object> resultMap = new HashedMap();
        // Refresh runs only in order mode 3 (H5 flow) or mode 5 (mini program flow). Every other
        // mode is rejected before any table lookup.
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
            // Message keys may hold {0}/{1} placeholders, filled in order from the Object[] given
            // with them.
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
        // A usage record with a non-zero useflag means another employee holds the table. Their
        // name goes into the message.
        if (billtableusing != null && billtableusing.getUseflag() != 0) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("[{0}]Thetableisoccupiedby{1}!", new Object[]{tableno, billtableusing.getUseepname()});
            }});
            return resultMap;
        }
        Billlist billlist = billlistDao.getByTableId(table.getTableid());
        // Refresh needs a bill on the table that has an outer order id. Without one there is
        // nothing on the platform to pull.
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
            // The sign is the Base64 (UTF-8) of the MD5 of the fixed secret, then "#", then the
            // JSON of a map that holds only "outorderid". For id X the signed text is md5 +
            // "#{\"outorderid\":\"X\"}". The key is removed right after, so the request carries
            // "sign" and "orderId" but not the signed field itself.
            String signStr = Base64.encodeBase64String((new String(Utils.toMd5("SIGN_SECRET_PLACEHOLDER") + "#" + JSON.toJSONString(httpMap))).getBytes(Charset.forName("utf-8")));
            httpMap.remove("outorderid");
            httpMap.put("sign", signStr);
            httpMap.put("orderId", outOrederid);
            httpResult = httpsPost(httpMap, null, orderRetry);
        }
        if (StringUtils.isEmpty(httpResult)) {
            log.info("*************桌台(" + tableno + ")未能获取到付款信息");
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Billpaymentresultfailedtopull,pleasechecktheorder", null);
            }});
            return resultMap;
        }

        // Elapsed time is whole seconds by integer division, so 2500 ms is logged as 2s.
        log.info("*************桌台(" + tableno + ")拉结账返回结果耗时(" + (new Date().getTime() - timestamp) / 1000 + "s)----" + httpResult);
        JSONObject jsonObject = JSONObject.fromObject(httpResult);
        if (OrderPlatformWebSocketServiceImpl.orderMode == 3) {
            String checkJson = "";
            // With wxdctype 0 the whole response is the checkout payload; otherwise it sits under
            // "pay_info".
            if (OrderPlatformWebSocketServiceImpl.wxdctype == 0) {
                checkJson = httpResult;
            } else {
                checkJson = jsonObject.get("pay_info").toString();
            }
            // net.sf.json renders a JSON null as the text "null". That text, like an empty string,
            // means the table is not paid yet.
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
                // Code "0" from checkBill is success. Any other code keeps that code but replaces
                // the message with "Operationfailed".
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
                // A thrown checkout falls back to up to four spaced retries. The result is then
                // mapped to a message the same way.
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
            // A missing or non-zero errcode is a pull failure.
            if (jsonObject.get("errcode") == null || jsonObject.getInt("errcode") != 0) {
                log.info("*************桌台(" + tableno + ")刷新结账失败,请联系微生活同事.errcode返回值不正确");
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Billpaymentresultfailedtopull,pleasechecktheorder", new Object[]{});
                }});
                return resultMap;
            } else {
                // Even when errcode is 0 the caller gets code 4015. No bill is checked out on this
                // path.
                resultMap.put("code", "4015");
                resultMap.put("msg", new HashedMap() {{
                    put("Tablerefreshfailed,pleasetryagain!", null);
                }});
            }
        }
        return resultMap;
    }

    public void conculateWeixOrder_(String postJson) {
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(postJson);
        // The "identify" field is used as the outer order id throughout this method.
        log.info("收银收到平台推送的先付消息insert_order\r\n外部订单号-------->" + jsonObject.get("identify").toString());
        //同一外部订单号只处理一次
        synchronized (xfOutOrderidList) {
            if (xfOutOrderidList.contains(jsonObject.get("identify").toString())) {
                log.info("先付，外部订单号:" + jsonObject.get("identify").toString() + "------已经收到过模拟预结请求");
                return;
            } else {
                xfOutOrderidList.add(jsonObject.get("identify").toString());
            }
        }
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("out_order_id", jsonObject.get("identify").toString()));
        // The pushed JSON is replaced by the platform's pull response. That response, not the
        // push, is what gets processed.
        postJson = httpPost(formparams, null, pullOrder);
        conculateWeixOrder(postJson, 1);
        //使用完成之后，从已拉单列表中删除
        xfOutOrderidList.remove(jsonObject.get("identify").toString());
    }
}
