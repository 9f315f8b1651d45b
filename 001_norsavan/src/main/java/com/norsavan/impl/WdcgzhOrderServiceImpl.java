/*
 * Turns a pay-first order from the WeChat ordering platform into a paid, printed bill at the
 * store. getBeforePaymentBill takes the push notice and, for "pay.insert", calls weixOrder_.
 * weixOrder_ drops outorderids already seen in the in-memory beforePayCache, pulls the full order
 * over HTTP and hands it to weixOrder. weixOrder places the dishes, copies the platform amounts
 * and pays onto the table's bill, moves it from the open-bill tables to the settled ones,
 * recomputes the price, prints it and posts the result back. Failures raise alerts through
 * sendToDingding on the thread pool, so the caller does not wait on the alert.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.PinzhiWeixPlatformPull;
import com.norsavan.bean.weixin.PinzhiBillDetailed;
import com.norsavan.bean.weixin.PinzhiBillPay;
import com.norsavan.bean.weixin.PinzhiPackItems;
import com.norsavan.bean.weixin.PinzhiWeixOrder;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillrecoveDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.MenudishescostDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Billrecove;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Dishes;
import com.norsavan.model.Dishespractice;
import com.norsavan.model.Menudishescost;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Organizations;
import com.norsavan.model.Payment;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.PrintService;
import com.norsavan.service.WdcgzhOrderService;
import com.norsavan.service.YiDingService;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.collections.map.HashedMap;
import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 品智，微点菜
 */
@Service
public class WdcgzhOrderServiceImpl implements WdcgzhOrderService {

    /**
     * Every message from this flow, including raw payloads and alert text, goes to the log4j
     * category named "weix" rather than to a per-class logger.
     */
    private static final Logger log = Logger.getLogger("weix");

    /**
     * Key passed to httpPost to choose the order-pull path. It is also a case label in httpPost's
     * switch, so it has to stay a compile-time constant.
     */
    private static final String pullOrder = "pullOrder";

    /**
     * httpPost key for posting the checkout result back to the platform once the bill is printed.
     */
    private static final String beforePaymentUploadOrder = "beforePaymentUploadOrder";

    /**
     * httpPost key that only shortens the HTTP timeouts to 35 000 ms. httpPost's switch has no
     * case for it, so no path is appended to the base URL.
     */
    private static final String sendPayMsg = "sendPayMsg";

    /**
     * Provides the on-sale menu check that getOrderDishesReq runs before it builds any dish lines.
     */
    @Autowired
    private BilldetailedlistService billdetailedlistService;
    /**
     * Gives the current meal period (getPtidNow) and the next ids for pay rows and recovery
     * snapshots.
     */
    @Autowired
    private BillPriceService billPriceService;
    @Autowired
    private TableDao tableDao;

    @Autowired
    private ParametersettingDao parametersettingDao;
    /**
     * Bill headers are looked up here by table id. weixOrder deletes the header after copying it
     * through billDao, so the table no longer holds that row once checkout has run.
     */
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private PrintService printService;
    @Autowired
    private OrderDishesService orderDishesService;
    @Autowired
    private CacheService cacheService;
    /**
     * Runs the alert posts and the YiDing sync off the calling thread, so a slow HTTP call there
     * does not hold up the order flow.
     */
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;
    /**
     * Maps the pay rows to payment types in getBillpays and computes the received amount on the
     * settled bill before weixOrder writes its final flags.
     */
    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private BillDao billDao;
    @Autowired
    private BilldetailedDao billdetailedDao;
    @Autowired
    private BillpayDao billpayDao;
    @Resource(name = "orderPlatformWebSocketServiceImpl")
    private OrderPlatformWebSocketServiceImpl orderPlatformWebSocketService;
    @Autowired
    private PaymentDao paymentDao;
    @Autowired
    private DishesDao dishesDao;
    /**
     * Stores the two snapshots, print and payment, that setBillPrintFromCheck builds for each
     * order.
     */
    @Autowired
    private BillrecoveDao billrecoveDao;
    @Autowired
    private BusinesslocDao businesslocDao;
    /**
     * Receives the bill that ydControl builds for tables whose fatherid is non-zero.
     */
    @Autowired
    private YiDingService yiDingService;
    /**
     * Rated-cost lookups keyed by dishesid and dnid for every dish line built in
     * getDishesListBeanforPinzhi.
     */
    @Autowired
    private MenudishescostDao menudishescostDao;
    /**
     * Supplies the business date, via getDate(2), that is written as paydate on the bill header
     * and on each pay row.
     */
    @Autowired
    private CarryOverDateService carryOverDateService;

    /**
     * Entry point for a platform push. Only the "pay.insert" action does any work, and every other
     * action is logged and ignored. A parse failure alerts with the raw text. A processing failure
     * alerts with the exception and then throws, so the caller sees that the notice was not
     * handled.
     */
    @Override
    public void getBeforePaymentBill(String jsonStr) {
        // Created up front so the catch below has an object to read. When parsing fails, the
        // variable still holds this empty instance, and the alert takes its order id from it.
        PinzhiWeixPlatformPull pinzhiWeixPlatformPull = new PinzhiWeixPlatformPull();
        try {
            pinzhiWeixPlatformPull = JSON.parseObject(jsonStr, PinzhiWeixPlatformPull.class);
        }catch (Exception e){
            String outOrderid = pinzhiWeixPlatformPull.getOutorderid();
            // The alert is queued on the pool and the method does not return here, so execution
            // goes on to the action switch.
            threadPoolTaskExecutor.execute(new Thread(() -> {
                Organizations organizations = cacheService.getOrganizations();
                sendToDingding("", outOrderid, OrderPlatformWebSocketServiceImpl.orderMode, organizations, "品智微信点菜先付发送消息非法----" + jsonStr, null);
            }));
        }
        String action = pinzhiWeixPlatformPull.getAction();
        log.info("action----------------" + action);
        try {
            switch (action) {
                case "pay.insert":
                    log.info("--------品智微信点菜平台通知门店，拉取先付下单+结账内容--------");
                    log.info("品智订单平台推送消息内容---->" + jsonStr);
                    // 经 Spring 代理调用，下单与结账在同一事务中：结账失败时下单一并回滚，桌台不留账单
                    SpringContextUtil.getBean(WdcgzhOrderServiceImpl.class).weixOrder_(jsonStr, 1);
                    break;
                default:
                    log.info("--------品智微信平台无效通知--------");
                    break;
            }
        } catch (Exception e) {
            // Logs the exception, queues an alert built from the action name and the stack trace,
            // then throws a RuntimeException with no message or cause. The original exception's
            // detail is kept only in this log and in the alert.
            log.info(e.getMessage(), e);
            String outOrderid = pinzhiWeixPlatformPull.getOutorderid();
            threadPoolTaskExecutor.execute(new Thread(() -> {
                Organizations organizations = cacheService.getOrganizations();
                String msg = action + "品智微信点菜先付处理异常";
                sendToDingding("", outOrderid, OrderPlatformWebSocketServiceImpl.orderMode, organizations, msg, e);
            }));
            throw new RuntimeException();
        }
    }

    /**
     * 发钉钉
     */
    public static void sendToDingding(String tableno, String outorderid, int orderMode, Organizations organizations, String wrongMsg, Exception e) {
        // Returns without building or sending anything when the API version contains "x" or the
        // web URL contains one of the listed host prefixes. The method is static, so the pool
        // tasks in this class can call it without going through the bean.
        if (PathUtil.getApiVersion().indexOf("x") != -1 ||PathUtil.getWebUrl().indexOf("192.168.1") != -1
                || PathUtil.getWebUrl().indexOf("203.0.113.10") != -1|| PathUtil.getWebUrl().indexOf("203.0.113.11") != -1) {
            return;
        }
        // A null organizations leaves the store lines empty. The merchant name falls back to the
        // organization name when the merchant name is null.
        String msg = "【" + OrderPlatformWebSocketServiceImpl.orderMode_str + "异常】\r\n" +
                (organizations == null ? "" : (organizations.getMerchantname() != null ? organizations.getMerchantname() : organizations.getOgnname()) + "-" + organizations.getOgnname() +
                '[' + organizations.getOgnno() + ']' + "\r\n" +
                "平台id:" + organizations.getMerchantglobalid()+"_"+organizations.getBrandglobalid()+"_"+organizations.getOgnglobalid()) + "\r\n" +
                "收银版本号:" + PathUtil.getApiVersion() + "\r\n" +
                "桌台号:" + tableno + "\r\n" +
                "外部订单id:" + (outorderid==null?"":outorderid) + "\r\n" +
                "异常信息:" + "\r\n" +
                wrongMsg;
        // printStackTrace writes the full trace, nested causes included, so the alert shows where
        // the failure happened and not just the message.
        if (e != null) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw, true));
            msg += sw.toString();
        }
        log.info("发送钉钉----" + msg);
        // 转义后再放入JSON字符串
        msg = msg.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
        try {
            // A message containing "服务注册失败" is posted whatever orderMode is. Any other message is
            // posted only for orderMode 1 or 2 and is dropped otherwise. Every path posts the same
            // text-type JSON body to the URL read from "dingtalk.robot.url", or to its built-in
            // default when that key is absent.
            if (wrongMsg != null && wrongMsg.indexOf("服务注册失败") != -1) {
                HttpClientUtils.toPost(ConfUtil.getString("dingtalk.robot.url", "http://127.0.0.1:18089/robot/send?access_token=YOUR_ACCESS_TOKEN"), "{ \"msgtype\": \"text\", \"text\": {\"content\": \"" + msg + "\"}}");
            } else {
                switch (orderMode) {
                    case 1:
                        //钉钉报警
                        HttpClientUtils.toPost(ConfUtil.getString("dingtalk.robot.url", "http://127.0.0.1:18089/robot/send?access_token=YOUR_ACCESS_TOKEN"), "{ \"msgtype\": \"text\", \"text\": {\"content\": \"" + msg + "\"}}");
                        break;
                    case 2:
                        HttpClientUtils.toPost(ConfUtil.getString("dingtalk.robot.url", "http://127.0.0.1:18089/robot/send?access_token=YOUR_ACCESS_TOKEN"), "{ \"msgtype\": \"text\", \"text\": {\"content\": \"" + msg + "\"}}");
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ee) {
            // Post failures are logged and swallowed here, so a problem sending the alert does not
            // reach the flow that raised it.
            log.info("钉钉发送失败", ee);
        }
    }

    /**
     * 品智微信点菜拉取先付账单+结账内容
     *
     * @param postJson
     * @param type
     */
    @Transactional
    public void weixOrder(String postJson, int type, String openid) {
        // Carries the pay-first order through placement and checkout. The whole body runs in a try
        // that logs and swallows exceptions, so the method returns normally even when the bill is
        // not settled. type 999 only suppresses the payload log. openid is written to the order
        // request, the bill header and the upload.
        boolean flag = true;
        // Declared outside the try and set from the parsed order, so the checkout catch can remove
        // this id from beforePayCache.
        String outorderid = "";
        // Holds only the outorderid and is written to the closing log line. This method sends it
        // nowhere.
        List<NameValuePair> formparams = new ArrayList<>();
        if (type != 999) {
            log.info("品智微信点菜先付订单消息------>" + postJson);
        }
        String postType = "";
        String tableno = "";
        String identify = "";
        try {
            cacheService.getParameterSetting();
            PinzhiWeixOrder pinzhiWeixOrder = JSON.parseObject(postJson, PinzhiWeixOrder.class);
            outorderid = pinzhiWeixOrder.getOutorderid();
            formparams.add(new BasicNameValuePair("outorderid", pinzhiWeixOrder.getOutorderid()));
            // The table is matched on the platform's tainumber. An unknown number ends processing
            // after one log line, with nothing written and this outorderid still held in
            // beforePayCache.
            Table table = tableDao.getByTableno(pinzhiWeixOrder.getTainumber());
            if (table == null) {
                log.info("品智微信点菜先付下单结果--->桌台号未找到,outorderid=" + pinzhiWeixOrder.getOutorderid());
                return;
            }
            // Builds the dish request with source 2 and the outorderid as its infokey. If no menu
            // is on sale for this table and meal period, the request comes back with no dishes
            // list set and is still submitted.
            OrderDishesReq orderDishesReq = getOrderDishesReq(pinzhiWeixOrder, pinzhiWeixOrder.getOutorderid(), 2, table, openid);
            Map<String, Object> map = new HashedMap();
            //点菜
            orderDishesReq.setChoosepayment(1);
            map = orderDishesService.orderDishes(orderDishesReq);
            log.info("品智微信点菜先付下单结果--->" + map);
            try {
                // When the order service returns a non-empty tableno, that table replaces the one
                // found from tainumber. The bill lookup, the status change, the YiDing sync and
                // the print below all use it.
                if (map.get("tableno") != null && !map.get("tableno").equals("")) {
                    table = tableDao.getByTableno(map.get("tableno").toString());
                }

                // Pattern for the platform's paytime and datetime strings. A value in any other
                // format throws ParseException, which the checkout catch handles.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The bill is found by table id, not by outorderid, so this is whichever bill
                // header the table currently holds.
                Billlist billlist = billlistDao.getByTableId(table.getTableid());
                if (billlist != null) {
                    // Platform totals, discounts and member data are copied as given, not
                    // recomputed. The member price flag is cleared and payflag is stored as 0.
                    // setBillPrintFromCheck later sets payflag only on the in-memory object.
                    billlist.setConsume(pinzhiWeixOrder.getConsume());
                    billlist.setDsid(pinzhiWeixOrder.getDsid());
                    billlist.setDstype(pinzhiWeixOrder.getDstype());
                    billlist.setDiscountamount(pinzhiWeixOrder.getDiscountamount());
                    billlist.setDandiscountamount(pinzhiWeixOrder.getDandiscountamount());
                    billlist.setVouchernoconsume(pinzhiWeixOrder.getVouchernoconsume());
                    billlist.setTotalconsume(pinzhiWeixOrder.getTotalconsume());
                    billlist.setFreeAmount(pinzhiWeixOrder.getFreeAmount());
                    billlist.setMemberno(pinzhiWeixOrder.getMemberno());
                    billlist.setSpecialoffer(pinzhiWeixOrder.getSpecialoffer());
                    billlist.setPricediff(pinzhiWeixOrder.getPricediff());
                    billlist.setBillremark(pinzhiWeixOrder.getBillremark());
                    billlist.setPayflag(0);
                    billlist.setMemberpriceflag(0);
                    billlist.setSource(2);
                    billlist.setPayptid(billPriceService.getPtidNow(true));
                    // -999 is stored as the paying user id here and again on the settled bill. The
                    // user named by the platform's payuserid is used only for staff fields,
                    // printing and the recovery snapshots.
                    billlist.setPayuserid(-999);
                    billlist.setMemberphone(pinzhiWeixOrder.getMemberphone());
                    billlist.setOpenid(openid);
                    billlist.setMembertype(pinzhiWeixOrder.getMembertype());
                    billlist.setMembername(pinzhiWeixOrder.getMembername());
                    // pretime is set to the same instant as paytime. paydate comes from
                    // carryOverDateService.getDate(2), not from the pay time.
                    billlist.setPaytime(formatter.parse(pinzhiWeixOrder.getPaytime()));
                    billlist.setPaydate(carryOverDateService.getDate(2));
                    billlist.setDatetime(formatter.parse(pinzhiWeixOrder.getDatetime()));
                    // ispzwexin and paylines are set to 1. Tea and service amounts are zeroed,
                    // which makes the amount ydControl sends equal to consume.
                    billlist.setIspzwexin(1);
                    billlist.setPaylines(1);
                    billlist.setTeaamount(0.00);
                    billlist.setServiceamount(0.00);
                    billlist.setPretime(formatter.parse(pinzhiWeixOrder.getPaytime()));
                    billlistDao.update(billlist);
                } else {
                    // Reached when placement left no bill header on the table. The lookup is
                    // repeated once and, if it finds a header, the same platform fields are
                    // copied. If it is still missing, reading billid below throws, and the
                    // checkout catch takes over.
                    log.info("先付第一次下单失败，重新结账--Start：outorderid=" + pinzhiWeixOrder.getOutorderid());
                    orderDishesReq = getOrderDishesReq(pinzhiWeixOrder, pinzhiWeixOrder.getOutorderid(), 2, table, openid);
                    billlist = billlistDao.getByTableId(table.getTableid());
                    if (billlist != null) {
                        billlist.setConsume(pinzhiWeixOrder.getConsume());
                        billlist.setDsid(pinzhiWeixOrder.getDsid());
                        billlist.setDstype(pinzhiWeixOrder.getDstype());
                        billlist.setDiscountamount(pinzhiWeixOrder.getDiscountamount());
                        billlist.setPricediff(pinzhiWeixOrder.getPricediff());
                        billlist.setVouchernoconsume(pinzhiWeixOrder.getVouchernoconsume());
                        billlist.setDandiscountamount(pinzhiWeixOrder.getDandiscountamount());
                        billlist.setTotalconsume(pinzhiWeixOrder.getTotalconsume());
                        billlist.setFreeAmount(pinzhiWeixOrder.getFreeAmount());
                        billlist.setMemberno(pinzhiWeixOrder.getMemberno());
                        billlist.setSpecialoffer(pinzhiWeixOrder.getSpecialoffer());
                        billlist.setBillremark(pinzhiWeixOrder.getBillremark());
                        billlist.setPayflag(0);
                        billlist.setMemberpriceflag(0);
                        billlist.setSource(2);
                        billlist.setPayptid(billPriceService.getPtidNow(true));
                        billlist.setPayuserid(-999);
                        billlist.setMemberphone(pinzhiWeixOrder.getMemberphone());
                        billlist.setOpenid(openid);
                        billlist.setMembertype(pinzhiWeixOrder.getMembertype());
                        billlist.setMembername(pinzhiWeixOrder.getMembername());
                        billlist.setIspzwexin(1);
                        billlist.setPaytime(formatter.parse(pinzhiWeixOrder.getPaytime()));
                        billlist.setPaydate(carryOverDateService.getDate(2));
                        billlist.setDatetime(formatter.parse(pinzhiWeixOrder.getDatetime()));
                        billlist.setPaylines(1);
                        billlist.setTeaamount(0.00);
                        billlist.setServiceamount(0.00);
                        billlist.setPretime(formatter.parse(pinzhiWeixOrder.getPaytime()));
                        billlistDao.update(billlist);
                    }
                }
                // The detail rows are read before they are deleted below. This in-memory list
                // feeds the recovery snapshots and the YiDing sync.
                List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
                // A primitive double is passed by value, so getBillpays cannot change it. Since
                // nothing reassigns it, grantinvoice is always written as 0.00.
                double invoiceMoney = 0.00;
                List<Billpay> billpays = new ArrayList<>();
                // Must follow the header update because each pay row takes billid, ognid and
                // paytime from billlist. A null or empty platform pay list leaves billpays empty.
                getBillpays(invoiceMoney,pinzhiWeixOrder, billpays,billlist);

                // The header and its detail rows are inserted into the settled tables before the
                // open rows with the same billid are deleted. The copies therefore exist before
                // the originals go.
                billDao.insertByBilllistforpinzhiwxdc(billlist);
                billdetailedDao.insertByBilldetailedlist(billdetailedlists);
                billdetailedlistDao.deleteByBillid(billlist.getBillid());
                billlistDao.deleteByBillId(billlist.getBillid());

                // Re-read from the settled tables. The price calculation and the final update work
                // on these objects, not on billlist.
                Bill bill = billDao.get(billlist.getBillid());
                List<Billdetailed> billdetailedsForConsulate = billdetailedDao
                        .getByBillid(billlist.getBillid());

                // Pay rows are stored before the price calculation, which receives the same list.
                billpayDao.insertBillPayList(billpays);

                // If this lookup returns null, setBillPrintFromCheck fails when it reads the
                // user's epid, and control passes to the checkout catch.
                Userinfo userinfo = userinfoDao.get(pinzhiWeixOrder.getPayuserid());

                // Two snapshots, in this order. Type 0 raises billlist's printed count and sets
                // printflag. Type 1 adds the pay list and sets payflag. Both change only the
                // in-memory billlist, whose row is already deleted, and each is stored as a
                // Billrecove.
                setBillPrintFromCheck(billlist, billdetailedlists, billpays, userinfo, 0);
                setBillPrintFromCheck(billlist, billdetailedlists, billpays, userinfo, 1);
                log.info("微信点菜结计算实收开始=" + bill.getRealprice());
                // Computes the received amount from the settled bill, its details and its pays.
                // realprice is logged before and after to show the change.
                checkOutService.doBillPriceForUpload(bill, billdetailedsForConsulate, billpays);

                log.info("微信点菜结计算实收结束=" + bill.getRealprice());
                // These values are set after the calculation, so they replace anything it put in
                // the same fields. payptid is the meal period at this moment and can differ from
                // the one in effect when the order was placed.
                bill.setPaylines(1);
                bill.setPretime(bill.getPaytime());
                bill.setPrintedlines(1);
                bill.setPrintflag(1);
                bill.setPayflag(1);
                bill.setPayuserid(-999);
                bill.setTeaamount(0.00);
                bill.setServiceamount(0.00);
                bill.setPayptid(billPriceService.getPtidNow(true));
                bill.setUploadstatus(0);
                bill.setGrantinvoice(invoiceMoney);

                List<String> qrCodes = new ArrayList<>();
                billDao.update(bill);
                // Each detail row is written back after the calculation, so whatever it set on
                // these objects is saved.
                billdetailedsForConsulate.stream().forEach(o -> billdetailedDao.update(o));

                log.info("微信点菜结账单打印开始");
                // A non-zero fatherid sets the table to status 4 and pushes the bill to YiDing on
                // the pool. The final copies are needed because table and billlist are reassigned
                // above and a lambda may only capture effectively final variables. The task may
                // run after this method returns, and it calls getPtidNow again when it runs.
                if (table.getFatherid() != 0) {
                    table.setTablestatus(4);
                    tableDao.update(table);
                    Table finalTable = table;
                    Billlist finalBilllist = billlist;
                    threadPoolTaskExecutor.execute(new Thread(() -> {
                        ydControl(finalTable, finalBilllist, billdetailedlists, billPriceService.getPtidNow(true));
                    }));
                }

                // Prints the checkout ticket with device name "dcb", the same computerip that the
                // order request carries, plus the pay list and an empty QR-code list. If this call
                // throws, the upload below is skipped.
                printService.billCheckOutPrint(billlist, null, table, userinfo, "dcb", null, billpays, 1, qrCodes, 0);
                log.info("微信点菜结账单打印成功");

                List<NameValuePair> uploadformparams = new ArrayList<>();
                uploadformparams.add(new BasicNameValuePair("outorderid", bill.getOutorderid()));
                // rbillno is the last three characters of the bill number, with the cut point
                // measured on billlist's number. For billno "A000123" it is "123". A number
                // shorter than three characters throws.
                uploadformparams.add(new BasicNameValuePair("rbillno", bill.getBillno().substring(billlist.getBillno().length() - 3)));
                uploadformparams.add(new BasicNameValuePair("openid", openid));
                uploadformparams.add(new BasicNameValuePair("billno", bill.getBillno()));
                uploadformparams.add(new BasicNameValuePair("tainumber", pinzhiWeixOrder.getTainumber()));
                // The platform's reply is not inspected. A failed post shows only in httpPost's
                // log.
                httpPost(uploadformparams, beforePaymentUploadOrder);
            } catch (Exception e) {
                // Removes this outorderid from beforePayCache so a repeated notice can be
                // processed again. The exception is printed and not rethrown.
                beforePayCache.remove(outorderid);
                try {
                    log.info("先付第一次结账失败，重新结账--Start:outorderid=" + pinzhiWeixOrder.getOutorderid());
                    e.printStackTrace();
                } catch (Exception ee) {
                    throw new RuntimeException("先付结账失败-----outorderid=" + pinzhiWeixOrder.getOutorderid());
                }
            }
        } catch (Exception e) {
            // Failures outside the checkout block, such as parsing, the table lookup or order
            // placement, are logged and swallowed here. beforePayCache keeps the outorderid in
            // these cases.
            log.info(e.getMessage(), e);
            e.printStackTrace();
        }
        log.info("微信点菜结账结束------" + formparams);
    }

    /**
     * Sends one settled bill to YiDingService as operation type 5. Amounts come from the in-memory
     * billlist and detail list, not from the database. The area code is read from the table's
     * business location, so a null result from businesslocDao.get throws on the pool thread.
     */
    private void ydControl(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, int ptid_now) {
        Map<String, Object> map = new HashMap<>();
        map.put("operationtype", 5);
        map.put("billid", billlist.getBillid());
        map.put("table_code", table.getTableno());
        map.put("paytime", billlist.getPaytime());
        map.put("member", billlist.getMember());
        // The same ptid is sent as both the meal type code and the meal type id.
        map.put("meal_type_code", ptid_now);
        map.put("meal_type_id", ptid_now);
        JSONArray billArray = new JSONArray();
        JSONObject billObject = new JSONObject();
        Businessloc area = businesslocDao.get(table.getBlid());
        billObject.put("area_code", area.getBlno());
        billObject.put("table_code", table.getTableno());
        // Meal-period labels for ptid 1 to 5: breakfast, lunch, afternoon tea, dinner and late
        // night. Any other ptid leaves bbbc out of the bill object.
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
        // sjje is consume + (teaamount + serviceamount) via ComputeUtil. weixOrder zeroes the last
        // two, so consume 88.50 gives 88.50.
        billObject.put("sjje", ComputeUtil.add(billlist.getConsume(), ComputeUtil.add(billlist.getTeaamount(), billlist.getServiceamount())));
        billObject.put("bbrq", billlist.getPaydate());
        JSONArray dishesArray = new JSONArray();
        for (Billdetailedlist dishes : billdetailedlists) {
            JSONObject dishesObject = new JSONObject();
            dishesObject.put("zdbh", billObject.get("zdbh"));
            dishesObject.put("cmbh", dishes.getDishesno());
            // Quantity is count when isnoweighing is 0 and czcount otherwise.
            if (dishes.getIsnoweighing() == 0) {
                dishesObject.put("cmsl", dishes.getCount());
            } else {
                dishesObject.put("cmsl", dishes.getCzcount());
            }
            dishesObject.put("cmmc", dishes.getDishesname());
            // The line amount reads cmsl back from the object and multiplies by pricea. Example:
            // pricea 12.5 and cmsl 2 give 25.0.
            dishesObject.put("sjje", ComputeUtil.mul(dishes.getPricea(), Double.parseDouble(dishesObject.get("cmsl").toString())));
            dishesObject.put("dwmc", dishes.getDnname());
            dishesObject.put("wdbz", "");
            dishesArray.add(dishesObject);
        }
        billObject.put("mx", dishesArray);
        billArray.add(billObject);
        map.put("bills", billArray);
        yiDingService.operationType(map);
    }

    /**
     * Stores a Billrecove snapshot. Spring BeanUtils copies same-named properties from billlist
     * before this call changes its flags, so the snapshot shows the earlier state, except
     * printedlines, which is set afterwards from the new count. Example: starting at printedlines
     * 0, type 0 raises it to 1 and stores 1. Type 1 then copies printedlines 1 and printflag 1.
     */
    void setBillPrintFromCheck(Billlist billlist, List<Billdetailedlist> billdetailedlists, List<Billpay> billpays, Userinfo payUser, int type) {
        Billrecove billrecove = new Billrecove();
        BeanUtils.copyProperties(billlist, billrecove);
        billrecove.setType(type);
        billrecove.setDetailedinfo(JSON.toJSONString(billdetailedlists));

        if (type == 1) {
            billrecove.setPayinfo(JSON.toJSONString(billpays));
            billlist.setPayflag(1);
        } else {
            billlist.setPrintflag(1);
            billlist.setPrintedlines(billlist.getPrintedlines() + 1);
        }

        billrecove.setPrintedlines(billlist.getPrintedlines());
        billrecove.setRecovetime(new Date());
        // recoveuserid comes from the user named by the platform's payuserid, so payUser must not
        // be null.
        billrecove.setRecoveuserid(payUser.getEpid());
        // The record id comes from billPriceService.getMaxBillrecoveId() rather than from the
        // database insert.
        billrecove.setRecoveid(billPriceService.getMaxBillrecoveId());
        billrecoveDao.insert(billrecove);
    }

    /**
     * Appends one Billpay per platform pay line to the caller's list. A null or empty pay list
     * adds nothing and also skips getBillToPmtype. Each line's pmid must match a Payment row,
     * since the payment's fields are read without a null check.
     */
    void getBillpays(double invoiceMoney,PinzhiWeixOrder pinzhiWeixOrder, List<Billpay> billpays, Billlist billlist) {
        if (pinzhiWeixOrder.getBillpays() != null && pinzhiWeixOrder.getBillpays().size() > 0) {
            for (PinzhiBillPay pinzhiBillPay : pinzhiWeixOrder.getBillpays()) {
                Billpay billpay = new Billpay();
                // Each row takes its id from getMaxBillpayid at the moment it is built.
                billpay.setBillpayid(String.valueOf(billPriceService.getMaxBillpayid()));
                Payment payment = paymentDao.get(pinzhiBillPay.getPmid());
                billpay.setBillid(billlist.getBillid());
                billpay.setOgnid(billlist.getOgnid());
                billpay.setSourceamount(pinzhiBillPay.getAmount());
                // ratio is fixed at 1. shishoupercent starts at 100 and is later overwritten with
                // the payment's own value. paymode and pmtype are set twice with the same values.
                billpay.setRatio(1d);
                billpay.setPaymode(payment.getIsnoshishouflag());
                billpay.setPmtype(payment.getPmtype());
                billpay.setShishoupercent(100d);
                billpay.setMembername(pinzhiBillPay.getMembername() != null ? pinzhiBillPay.getMembername() : "");
                billpay.setPmid(pinzhiBillPay.getPmid());
                // pmid 1 and 1003 leave storedpay unset. Otherwise, when isnoshishouflag is 1,
                // storedpay = amount × shishoupercent / 100 × 100, truncated by the int cast:
                // 50.00 at 80 gives 4000. Other payments take the platform's storedpay.
                if (pinzhiBillPay.getPmid() != 1 && pinzhiBillPay.getPmid() != 1003) {
                    if (payment.getIsnoshishouflag() == 1) {
                        billpay.setStoredpay((int) ComputeUtil.mul(ComputeUtil.mul(pinzhiBillPay.getAmount(), ComputeUtil.div(payment.getShishoupercent(), 100d)), 100d));
                    } else {
                        billpay.setStoredpay(pinzhiBillPay.getStoredpay());
                    }
                }
                billpay.setFreepay(pinzhiBillPay.getFreepay());
                billpay.setAmount(pinzhiBillPay.getAmount());
                billpay.setMembertype(pinzhiBillPay.getMembertype());
                billpay.setStoredsalepay(pinzhiBillPay.getStoredsalepay());
                billpay.setMemberphone(pinzhiBillPay.getMemberphone() != null ? pinzhiBillPay.getMemberphone() : "");
                billpay.setSerialno(pinzhiBillPay.getSerialno() != null ? pinzhiBillPay.getSerialno() : "");
                billpay.setPaymode(payment.getIsnoshishouflag());
                billpay.setPmtype(payment.getPmtype());
                billpay.setIsnointegralflag(payment.getIsnointegralflag());
                billpay.setIsnochangeflag(payment.getIsnochangeflag());
                billpay.setIsnoCashboxflag(payment.getIsnocashboxflag());
                billpay.setIsnoinvoiceflag(payment.getIsnoinvoiceflag());
                billpay.setShishoupercent(payment.getShishoupercent());
                billpay.setPmname(payment.getPmname());
                // checktime keeps the platform's raw paytime string, while paytime takes the Date
                // already parsed onto billlist.
                billpay.setChecktime(pinzhiWeixOrder.getPaytime());
                billpay.setPaydate(carryOverDateService.getDate(2));
                billpay.setPaytime(billlist.getPaytime());
                billpay.setMemberno(pinzhiBillPay.getMemberno() != null ? pinzhiBillPay.getMemberno() : "");
                billpay.setBuluflag(0);

                billpays.add(billpay);

            }
            // Runs once, after every row is built, with the bill header and the complete list.
            checkOutService.getBillToPmtype(billlist, billpays);
        }
    }

    /**
     * Posts form fields to the platform base URL plus a path chosen by type. It returns the
     * reply's "data" field as a string, or the whole JSON when "data" is absent. Any exception is
     * logged and gives null. A type with no case posts to the bare base URL.
     */
    private String httpPost(final List<NameValuePair> formparams, String type) {
        List<NameValuePair> restParams = new ArrayList<>();
        String requeststring = "";
        String url = PathUtil.getWebUrl();
        switch (type) {
            case pullOrder:
                url += "api/getOrderInfo.do";
                requeststring = "品智微信点菜拉取结账订单";
                break;
            case beforePaymentUploadOrder:
                requeststring = "品智微信点菜上传结账信息";
                url += "api/sendOrderInfo.do";
                break;
        }
        log.info(requeststring + "url===========" + url);
        CloseableHttpClient httpClient = null;
        // A new client is created for each call and closed in the finally block whatever the
        // outcome.
        httpClient = HttpClients.createDefault();


        HttpPost httpPost = new HttpPost(url);
        // All three timeouts are 35 000 ms for sendPayMsg and 90 000 ms for every other type.
        httpPost.setConfig(RequestConfig.custom()
                .setConnectionRequestTimeout(type.equals(sendPayMsg) ? 35000 : 90000)
                .setConnectTimeout(type.equals(sendPayMsg) ? 35000 : 90000)
                .setSocketTimeout(type.equals(sendPayMsg) ? 35000 : 90000)
                .build());
        log.info("微信平台-----------------" + url + formparams);
        try {
            // Fields are form-encoded as UTF-8.
            httpPost.setEntity(new UrlEncodedFormEntity(formparams, Consts.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            //读取响应消息
            String result = EntityUtils.toString(response.getEntity());
            EntityUtils.consume(response.getEntity());
            log.info("-----------------" + result);
            // net.sf JSONObject.fromObject throws on a reply that is not a JSON object. That throw
            // ends in the catch, which returns null.
            JSONObject jsonObject = JSONObject.fromObject(result);
            if (jsonObject.containsKey("data")) {
                return jsonObject.get("data").toString();
            } else {
                return jsonObject.toString();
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

    /**
     * Builds the placement request. Fixed device and order fields are set first, and dish lines
     * come from the platform detail list. The table's on-sale menu for the current meal period is
     * checked before any lines are read. When that menu is empty, the request is returned without
     * a dishes list or device number.
     */
    private OrderDishesReq getOrderDishesReq(PinzhiWeixOrder pinzhiWeixOrder, String messageId, int source, Table table, String openid) {
        OrderDishesReq orderDishesReq = new OrderDishesReq();
        orderDishesReq.setTableNo(table.getTableno());
        orderDishesReq.setInfokey(messageId);
        orderDishesReq.setMember(pinzhiWeixOrder.getMember());
        // Starts empty so the loop below can take the device number from the detail lines.
        orderDishesReq.setDeviceno("");
        orderDishesReq.setComputerip("dcb");
        orderDishesReq.setGuqingFlag(1);
        orderDishesReq.setSource(source);
        orderDishesReq.setOutOrderid(pinzhiWeixOrder.getOutorderid());
        orderDishesReq.setOpenid(openid);
        orderDishesReq.setUsingtype(1);
        orderDishesReq.setDevicetype(5);
        orderDishesReq.setOrdertype(4);
        orderDishesReq.setChoosepayment(1);
        String billremark = "";
        // A non-empty order remark is put in front of every line remark with ";". For example,
        // "less spicy" and "no onion" give "less spicy;no onion". The platform detail objects
        // themselves are changed.
        if (pinzhiWeixOrder.getBillremark() != null && !pinzhiWeixOrder.getBillremark().equals("")) {
            billremark = pinzhiWeixOrder.getBillremark();
        }
        List<Menudishesprice> menudishesprices = new ArrayList<>();
        // Meal period at this moment, used here only for the menu check.
        int ptid = billPriceService.getPtidNow(true);
        menudishesprices = billdetailedlistService.getExistDishes(orderDishesReq.getTableNo(), ptid);
        if (menudishesprices == null || menudishesprices.size() == 0) {
            log.info("------------微信点菜当前没有在售菜谱");
            return orderDishesReq;
        }
        Dishespractice dishespractice = new Dishespractice();
        Menudishescost menudishescost = new Menudishescost();
        Map<String, Object> parameterMap = new HashedMap();
        Map<String, Menudishesprice> menudishespriceMap = new HashedMap();
        Map<String, String> parameterLocalMap = new HashedMap();
        List<DishesListBean> dishesListBeans = new ArrayList<>();
        List<PinzhiBillDetailed> pinzhiBillDetailedList = new ArrayList<>();
        // The platform's payuserid supplies the staff ids on every dish line built below.
        Userinfo userinfo = userinfoDao.get(pinzhiWeixOrder.getPayuserid());
        pinzhiBillDetailedList = pinzhiWeixOrder.getBilldetaileds();
        // An empty detail list results in an empty dishes list.
        if (pinzhiBillDetailedList.size() > 0)
            // 循环点菜明细数据
            for (PinzhiBillDetailed pinzhiBillDetailed : pinzhiBillDetailedList) {
                // The device number comes from the first line. Later lines are consulted only
                // while it is still empty.
                if (orderDishesReq.getDeviceno().equals("")) {
                    orderDishesReq.setDeviceno(pinzhiBillDetailed.getDeviceno());
                }
                if (!billremark.equals("")) {
                    pinzhiBillDetailed.setRemark(billremark + ";" + pinzhiBillDetailed.getRemark());
                }
                getDishesListBeanforPinzhi(pinzhiBillDetailed, dishesListBeans, userinfo);
            }
        orderDishesReq.setDishesList(dishesListBeans);
        return orderDishesReq;
    }

    /**
     * Converts one platform line into DishesListBean entries appended to the list. A line with
     * packageflag 0 is split by quantity into a coupon part, a free part and a paid remainder.
     * packageflag 1 yields the package entry plus one entry per item, and any other packageflag
     * adds nothing. Rated cost is looked up by dishesid and dnid and is 0 when there is no row or
     * no value.
     */
    void getDishesListBeanforPinzhi(PinzhiBillDetailed pinzhiBillDetailed, List<DishesListBean> dishesListBeanList, Userinfo userinfo) {
        Map<String, Object> getRadecostMap = new HashMap<>();
        if (pinzhiBillDetailed.getPackageflag() == 0) {
            // Coupon portion: couponCount units, keeping the line's freeflag. The free-memo text
            // is added only when that flag is 1.
            if (pinzhiBillDetailed.getCouponCount() > 0) {
                DishesListBean coupondishesListBean = new DishesListBean();
                coupondishesListBean.setDishesId(pinzhiBillDetailed.getDishesid());
                coupondishesListBean.setDishesNo(pinzhiBillDetailed.getDishesno());
                coupondishesListBean.setMenuid(pinzhiBillDetailed.getMenuid());
                coupondishesListBean.setDnId(pinzhiBillDetailed.getDnid());
                coupondishesListBean.setPrice(pinzhiBillDetailed.getPrice());
                coupondishesListBean.setPricea(pinzhiBillDetailed.getPricea());
                coupondishesListBean.setMemberprice(pinzhiBillDetailed.getMemberprice());
                coupondishesListBean.setCount((double) pinzhiBillDetailed.getCouponCount());
                coupondishesListBean.setIsNoWeighing(0);
                coupondishesListBean.setCzCount(0.00);
                coupondishesListBean.setDetailStatus(0);
                coupondishesListBean.setRemark(pinzhiBillDetailed.getRemark());
                coupondishesListBean.setUseEpId(userinfo.getEpid());
                coupondishesListBean.setUseEpNo(userinfo.getEpno());
                coupondishesListBean.setEpNo(userinfo.getEpno());
                coupondishesListBean.setWaiterEpId(userinfo.getEpid());
                coupondishesListBean.setServiceFlag(0);
                coupondishesListBean.setChangpriceflag(0);
                coupondishesListBean.setLowestFlag(0);
                coupondishesListBean.setPackageFlag(pinzhiBillDetailed.getPackageflag());
                coupondishesListBean.setPackageitemid(0);
                coupondishesListBean.setPackageZfFlag(0);
                coupondishesListBean.setPracticeId(pinzhiBillDetailed.getPracticeid());
                coupondishesListBean.setPracticeAmount(pinzhiBillDetailed.getPracticeamount());
                coupondishesListBean.setRcId(pinzhiBillDetailed.getRcid());
                coupondishesListBean.setChangpriceflag(0);
                coupondishesListBean.setIsnotakeaway(0);
                coupondishesListBean.setPacking(0d);
                coupondishesListBean.setPracticetype(0);
                coupondishesListBean.setRpjiajiaAmount(0.0);
                coupondishesListBean.setChangnameFlag(0);
                coupondishesListBean.setTakeawayPrice(0.00);
                coupondishesListBean.setTofbdid("0");
                coupondishesListBean.setCdId(0);
                coupondishesListBean.setLengthtime(0);
                getRadecostMap = new HashMap<>();
                getRadecostMap.put("dishesid", pinzhiBillDetailed.getDishesid());
                getRadecostMap.put("dnid", pinzhiBillDetailed.getDnid());
                Menudishescost menudishescost = menudishescostDao.getByMenuDishes(getRadecostMap);
                if (menudishescost == null) {
                    coupondishesListBean.setRatedcost(0D);
                } else {
                    coupondishesListBean.setRatedcost(menudishescost.getRatedcost() == null ? 0 : menudishescost.getRatedcost().doubleValue());
                }
                coupondishesListBean.setFreeflag(pinzhiBillDetailed.getFreeflag());
                coupondishesListBean.setSellOffFlag(pinzhiBillDetailed.getSpecialoffer());
                if (pinzhiBillDetailed.getFreeflag() == 1) {
                    coupondishesListBean.setFreememo("赠送理由");
                }
                dishesListBeanList.add(coupondishesListBean);
            }
            // mjCount portion: always marked free with the free-memo text, whatever the line's own
            // freeflag.
            if (pinzhiBillDetailed.getMjCount() > 0) {
                DishesListBean mzdishesListBean = new DishesListBean();
                mzdishesListBean.setDishesId(pinzhiBillDetailed.getDishesid());
                mzdishesListBean.setDishesNo(pinzhiBillDetailed.getDishesno());
                mzdishesListBean.setMenuid(pinzhiBillDetailed.getMenuid());
                mzdishesListBean.setDnId(pinzhiBillDetailed.getDnid());
                mzdishesListBean.setPrice(pinzhiBillDetailed.getPrice());
                mzdishesListBean.setPricea(pinzhiBillDetailed.getPricea());
                mzdishesListBean.setMemberprice(pinzhiBillDetailed.getMemberprice());
                mzdishesListBean.setCount((double) pinzhiBillDetailed.getMjCount());
                mzdishesListBean.setIsNoWeighing(0);
                mzdishesListBean.setCzCount(0.00);
                mzdishesListBean.setDetailStatus(0);
                mzdishesListBean.setRemark(pinzhiBillDetailed.getRemark());
                mzdishesListBean.setUseEpId(userinfo.getEpid());
                mzdishesListBean.setUseEpNo(userinfo.getEpno());
                mzdishesListBean.setEpNo(userinfo.getEpno());
                mzdishesListBean.setWaiterEpId(userinfo.getEpid());
                mzdishesListBean.setServiceFlag(0);
                mzdishesListBean.setChangpriceflag(0);
                mzdishesListBean.setLowestFlag(0);
                mzdishesListBean.setPackageFlag(pinzhiBillDetailed.getPackageflag());
                mzdishesListBean.setPackageitemid(0);
                mzdishesListBean.setPackageZfFlag(0);
                mzdishesListBean.setPracticeId(pinzhiBillDetailed.getPracticeid());
                mzdishesListBean.setPracticeAmount(pinzhiBillDetailed.getPracticeamount());
                mzdishesListBean.setRcId(pinzhiBillDetailed.getRcid());
                mzdishesListBean.setChangpriceflag(0);
                mzdishesListBean.setIsnotakeaway(0);
                mzdishesListBean.setPacking(0d);
                mzdishesListBean.setFreeflag(1);
                mzdishesListBean.setPracticetype(0);
                mzdishesListBean.setRpjiajiaAmount(0.0);
                mzdishesListBean.setChangnameFlag(0);
                mzdishesListBean.setTakeawayPrice(0.00);
                mzdishesListBean.setTofbdid("0");
                mzdishesListBean.setCdId(0);
                mzdishesListBean.setLengthtime(0);
                getRadecostMap = new HashMap<>();
                getRadecostMap.put("dishesid", pinzhiBillDetailed.getDishesid());
                getRadecostMap.put("dnid", pinzhiBillDetailed.getDnid());
                Menudishescost menudishescost = menudishescostDao.getByMenuDishes(getRadecostMap);
                if (menudishescost == null) {
                    mzdishesListBean.setRatedcost(0D);
                } else {
                    mzdishesListBean.setRatedcost(menudishescost.getRatedcost() == null ? 0 : menudishescost.getRatedcost().doubleValue());
                }

                mzdishesListBean.setSellOffFlag(pinzhiBillDetailed.getSpecialoffer());
                if (mzdishesListBean.getFreeflag() == 1) {
                    mzdishesListBean.setFreememo("赠送理由");
                }

                dishesListBeanList.add(mzdishesListBean);
            }

            // Paid remainder = count − couponCount − mjCount, added only when it is positive.
            // Example: count 5, coupon 1, mj 2 gives entries of 1, 2 and 2. Count 3 with coupon 3
            // gives only the coupon entry. This entry has freeflag 0 and no free memo.
            if (pinzhiBillDetailed.getCount() - Double.valueOf(pinzhiBillDetailed.getCouponCount()) - pinzhiBillDetailed.getMjCount() > 0) {
                DishesListBean dishesListBean = new DishesListBean();
                dishesListBean.setDishesId(pinzhiBillDetailed.getDishesid());
                dishesListBean.setDishesNo(pinzhiBillDetailed.getDishesno());
                dishesListBean.setMenuid(pinzhiBillDetailed.getMenuid());
                dishesListBean.setDnId(pinzhiBillDetailed.getDnid());
                dishesListBean.setPrice(pinzhiBillDetailed.getPrice());
                dishesListBean.setPricea(pinzhiBillDetailed.getPricea());
                dishesListBean.setMemberprice(pinzhiBillDetailed.getMemberprice());
                dishesListBean.setCount(pinzhiBillDetailed.getCount() - Double.valueOf(pinzhiBillDetailed.getCouponCount()) - pinzhiBillDetailed.getMjCount());
                dishesListBean.setIsNoWeighing(0);
                dishesListBean.setCzCount(0.00);
                dishesListBean.setDetailStatus(0);
                dishesListBean.setRemark(pinzhiBillDetailed.getRemark());
                dishesListBean.setUseEpId(userinfo.getEpid());
                dishesListBean.setUseEpNo(userinfo.getEpno());
                dishesListBean.setEpNo(userinfo.getEpno());
                dishesListBean.setWaiterEpId(userinfo.getEpid());
                dishesListBean.setServiceFlag(0);
                dishesListBean.setChangpriceflag(0);
                dishesListBean.setLowestFlag(0);
                dishesListBean.setPackageFlag(pinzhiBillDetailed.getPackageflag());
                dishesListBean.setPackageitemid(0);
                dishesListBean.setPackageZfFlag(0);
                dishesListBean.setPracticeId(pinzhiBillDetailed.getPracticeid());
                dishesListBean.setPracticeAmount(pinzhiBillDetailed.getPracticeamount());
                dishesListBean.setRcId(pinzhiBillDetailed.getRcid());
                dishesListBean.setChangpriceflag(0);
                dishesListBean.setIsnotakeaway(0);
                dishesListBean.setFreeflag(0);
                dishesListBean.setPacking(0d);
                dishesListBean.setPracticetype(0);
                dishesListBean.setRpjiajiaAmount(0.0);
                dishesListBean.setChangnameFlag(0);
                dishesListBean.setTakeawayPrice(0.00);
                dishesListBean.setTofbdid("0");
                dishesListBean.setCdId(0);
                dishesListBean.setLengthtime(0);
                dishesListBean.setSellOffFlag(pinzhiBillDetailed.getSpecialoffer());
                getRadecostMap = new HashMap<>();
                getRadecostMap.put("dishesid", pinzhiBillDetailed.getDishesid());
                getRadecostMap.put("dnid", pinzhiBillDetailed.getDnid());
                Menudishescost menudishescost = menudishescostDao.getByMenuDishes(getRadecostMap);
                if (menudishescost == null) {
                    dishesListBean.setRatedcost(0D);
                } else {
                    dishesListBean.setRatedcost(menudishescost.getRatedcost() == null ? 0 : menudishescost.getRatedcost().doubleValue());
                }
                dishesListBeanList.add(dishesListBean);
            }

        }
        // The package entry keeps the full count and the line's freeflag, and its packageflag is
        // set to 1.
        if (pinzhiBillDetailed.getPackageflag() == 1) {
            DishesListBean dishesListBean = new DishesListBean();
            dishesListBean.setDishesId(pinzhiBillDetailed.getDishesid());
            dishesListBean.setDishesNo(pinzhiBillDetailed.getDishesno());
            dishesListBean.setMenuid(pinzhiBillDetailed.getMenuid());
            dishesListBean.setDnId(pinzhiBillDetailed.getDnid());
            dishesListBean.setPrice(pinzhiBillDetailed.getPrice());
            dishesListBean.setPricea(pinzhiBillDetailed.getPricea());
            dishesListBean.setMemberprice(pinzhiBillDetailed.getMemberprice());
            dishesListBean.setCount(pinzhiBillDetailed.getCount());
            dishesListBean.setIsNoWeighing(0);
            dishesListBean.setCzCount(0.00);
            dishesListBean.setDetailStatus(0);
            dishesListBean.setRemark(pinzhiBillDetailed.getRemark());
            dishesListBean.setUseEpId(userinfo.getEpid());
            dishesListBean.setUseEpNo(userinfo.getEpno());
            dishesListBean.setEpNo(userinfo.getEpno());
            dishesListBean.setWaiterEpId(userinfo.getEpid());
            dishesListBean.setServiceFlag(0);
            dishesListBean.setChangpriceflag(0);
            dishesListBean.setLowestFlag(0);
            dishesListBean.setPackageFlag(1);
            dishesListBean.setPackageitemid(0);
            dishesListBean.setPackageZfFlag(0);
            dishesListBean.setPracticeId(pinzhiBillDetailed.getPracticeid());
            dishesListBean.setPracticeAmount(pinzhiBillDetailed.getPracticeamount());
            dishesListBean.setRcId(pinzhiBillDetailed.getRcid());
            dishesListBean.setChangpriceflag(0);
            dishesListBean.setIsnotakeaway(0);
            dishesListBean.setFreeflag(pinzhiBillDetailed.getFreeflag());
            dishesListBean.setPacking(0d);
            dishesListBean.setRpjiajiaAmount(0.0);
            dishesListBean.setPracticetype(0);
            dishesListBean.setChangnameFlag(0);
            dishesListBean.setTakeawayPrice(0.00);
            dishesListBean.setTofbdid("0");
            dishesListBean.setCdId(0);
            dishesListBean.setLengthtime(0);
            dishesListBean.setSellOffFlag(pinzhiBillDetailed.getSpecialoffer());
            getRadecostMap = new HashMap<>();
            getRadecostMap.put("dishesid", pinzhiBillDetailed.getDishesid());
            getRadecostMap.put("dnid", pinzhiBillDetailed.getDnid());
            Menudishescost menudishescost = menudishescostDao.getByMenuDishes(getRadecostMap);
            if (menudishescost == null) {
                dishesListBean.setRatedcost(0D);
            } else {
                dishesListBean.setRatedcost(menudishescost.getRatedcost() == null ? 0 : menudishescost.getRatedcost().doubleValue());
            }
            dishesListBeanList.add(dishesListBean);
            if (pinzhiBillDetailed.getPackageflag() == 1)
                if (pinzhiBillDetailed.getPackitems().size() > 0) {
                    // Each item becomes its own entry with packageflag 0 and the item's
                    // packagezfflag, price and count. dishesno comes from the Dishes table and
                    // stays unset when no dish is found. freeflag is inherited from the package
                    // line, and sellOffFlag is 0.
                    for (PinzhiPackItems pinzhiPackItems : pinzhiBillDetailed.getPackitems()) {
                        DishesListBean itemdishesListBean = new DishesListBean();
                        itemdishesListBean.setDishesId(pinzhiPackItems.getDishesid());
                        Dishes dishes = dishesDao.get(pinzhiPackItems.getDishesid());
                        if (dishes != null) {
                            itemdishesListBean.setDishesNo(dishes.getDishesno());
                        }
                        itemdishesListBean.setMenuid(pinzhiPackItems.getMenuid());
                        itemdishesListBean.setDnId(pinzhiPackItems.getDnid());
                        itemdishesListBean.setPrice(pinzhiPackItems.getPrice());
                        itemdishesListBean.setPricea(pinzhiPackItems.getPricea());
                        itemdishesListBean.setCount(pinzhiPackItems.getCount());
                        itemdishesListBean.setIsNoWeighing(0);
                        itemdishesListBean.setCzCount(0.00);
                        itemdishesListBean.setDetailStatus(0);
                        itemdishesListBean.setRemark(pinzhiPackItems.getRemark());
                        itemdishesListBean.setUseEpId(userinfo.getEpid());
                        itemdishesListBean.setUseEpNo(userinfo.getEpno());
                        itemdishesListBean.setEpNo(userinfo.getEpno());
                        itemdishesListBean.setWaiterEpId(userinfo.getEpid());
                        itemdishesListBean.setServiceFlag(0);
                        itemdishesListBean.setChangpriceflag(0);
                        itemdishesListBean.setLowestFlag(0);
                        itemdishesListBean.setPackageFlag(0);
                        itemdishesListBean.setPackageitemid(0);
                        itemdishesListBean.setPackageZfFlag(pinzhiPackItems.getPackagezfflag());

                        itemdishesListBean.setPracticeId(pinzhiPackItems.getPracticeid());
                        itemdishesListBean.setPracticeAmount(pinzhiPackItems.getPracticeamount());
                        itemdishesListBean.setRpjiajiaAmount(pinzhiPackItems.getRpjiajiaamount());
                        itemdishesListBean.setRcId(pinzhiPackItems.getRcid());
                        itemdishesListBean.setChangpriceflag(0);
                        itemdishesListBean.setIsnotakeaway(0);
                        itemdishesListBean.setFreeflag(pinzhiBillDetailed.getFreeflag());
                        itemdishesListBean.setPacking(0d);
                        itemdishesListBean.setPracticetype(0);
                        itemdishesListBean.setSellOffFlag(0);
                        itemdishesListBean.setChangnameFlag(0);
                        itemdishesListBean.setTakeawayPrice(0.00);
                        itemdishesListBean.setTofbdid("0");
                        itemdishesListBean.setCdId(0);
                        itemdishesListBean.setLengthtime(0);
                        // The rated-cost lookup uses the package line's dishesid and dnid, not the
                        // item's, so every item gets the package's rated cost.
                        getRadecostMap = new HashMap<>();
                        getRadecostMap.put("dishesid", pinzhiBillDetailed.getDishesid());
                        getRadecostMap.put("dnid", pinzhiBillDetailed.getDnid());
                        Menudishescost cost = menudishescostDao.getByMenuDishes(getRadecostMap);
                        if (cost == null) {
                            itemdishesListBean.setRatedcost(0D);
                        } else {
                            itemdishesListBean.setRatedcost(cost.getRatedcost() == null ? 0 : cost.getRatedcost().doubleValue());
                        }
                        dishesListBeanList.add(itemdishesListBean);
                    }
                }
        }
    }

    /**
     * Holds the outorderids already accepted by weixOrder_, in memory on this bean, and is guarded
     * by synchronizing on the list itself. Entries are removed only by weixOrder's checkout catch,
     * so the list keeps growing while the process runs and starts empty after a restart.
     */
    private List<String> beforePayCache = new ArrayList<>();

    /**
     * Reached through the Spring bean from getBeforePaymentBill. Only outorderid and openid are
     * read from the notice, and a missing key makes toString throw before any work starts. The
     * order content itself is pulled fresh from the platform.
     */
    @Transactional
    public void weixOrder_(String postJson, int type) {
        JSONObject jsonObject = JSONObject.fromObject(postJson);
        log.info("out_order_id----" + jsonObject.get("outorderid").toString());
        // The check and the add happen inside one synchronized block, so two concurrent notices
        // for the same outorderid cannot both pass. The second one returns here after a log line.
        synchronized (beforePayCache) {
            if (beforePayCache != null && beforePayCache.size() != 0 && beforePayCache.contains(jsonObject.get("outorderid").toString())) {
                log.info("品智微信点菜2先付订单[" + jsonObject.get("outorderid").toString() + "]已收到过清台消息，不再处理.防止重单");
                return;
            } else {
                beforePayCache.add(jsonObject.get("outorderid").toString());
            }
        }
        // The pull request sends the outorderid together with the cached organization's ognid.
        Organizations organizations = cacheService.getOrganizations();
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("outorderid", jsonObject.get("outorderid").toString()));
        formparams.add(new BasicNameValuePair("ognid", String.valueOf(organizations.getOgnid())));
        postJson = httpPost(formparams, pullOrder);
        // A failed pull is logged, but null is still passed on to weixOrder, which then fails
        // inside its outer try and logs the failure.
        if (postJson == null) {
            log.info("品智微信点菜先付订单拉取失败[" + jsonObject.get("outorderid").toString() + "]");
        }
        weixOrder(postJson, type, jsonObject.get("openid").toString());
    }
}
