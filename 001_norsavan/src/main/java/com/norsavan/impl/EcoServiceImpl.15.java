/*
 * Runs the store's takeout and reservation order tasks against the local database and a remote
 * order platform. printPreprintinfo scans pending pre-print records and, once one is due, prints
 * slips for its bill. It then pushes takeout dishes to the KDS when configured and deletes the
 * record. reSendDelivery and agreeAndCancelOrder post a form with method, posNo, omsid and a JSON
 * bizContent to the platform's takeaway/eco endpoint, and turn the JSON reply into a map whose
 * code "0" means success. isGoingOn combines the cached parameter setting with the EcoSetting row,
 * and sendDing posts a text message to a robot webhook.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.BusinessException;
import com.norsavan.bean.BillDataBean;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.bean.TakeOutFoodBillPrintReq;
import com.norsavan.common.ExceptionToDD;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.EcoSettingDao;
import com.norsavan.dao.PrePrintinfoDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.event.CreateOrderEvent;
import com.norsavan.inte.kds_pz.service.IKdsService;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.EcoSetting;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.PrePrintinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillDataService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BillPrintService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CxjKdsService;
import com.norsavan.service.EcoService;
import com.norsavan.service.PreCheckPrintService;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrintService1;
import com.norsavan.service.TakeoutfoodbillService;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {

    /**
     * Uses the named category "eco" rather than the class name, so this class's log lines go
     * wherever that category is routed.
     */
    private Logger logger = LoggerFactory.getLogger("eco");

    @Autowired
    private ApplicationEventPublisher eventPublisher;

    @Autowired
    private TakeoutfoodbillService takeoutfoodbillService;

    @Autowired
    private BillPriceService billPriceService;

    @Autowired
    private TakeoutfoodbillDao takeoutfoodbillDao;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private EcoSettingDao ecoSettingDao;

    @Autowired
    private CacheService cacheService;

    /**
     * Filled both by field injection and by setApplicationContext below; both paths store the same
     * context.
     */
    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private PrePrintinfoDao prePrintinfoDao;

    /**
     * Selects the bean named "printServiceImpl" by name, so other PrintService implementations do
     * not make injection ambiguous.
     */
    @Resource(name = "printServiceImpl")
    private PrintService printService;

    @Autowired
    private BillDao billDao;

    @Resource
    private PrintService1 printService1;

    /**
     * Injected by bean name, like printService, to pick one BillPrintService implementation.
     */
    @Resource(name = "billPrintServiceImpl")
    private BillPrintService billPrintService;

    @Autowired
    private BillpayDao billpayDao;

    @Autowired
    private UserinfoDao userinfoDao;

    @Autowired
    private IKdsService iKdsService;

    @Autowired
    private PreCheckPrintService preCheckPrintService;

    @Autowired
    private BillDataService billDataService;

    @Autowired
    private CxjKdsService cxjKdsService;

    /**
     * 默认的支付列表请求（会员信息为空，金额为0）
     */
    private PaymentListReq getPaymentListReq() {
        // String fields get empty strings instead of null, so code reading them sees blank values.
        PaymentListReq paymentListReq = new PaymentListReq();
        paymentListReq.setMemberno("");
        paymentListReq.setMembername("");
        paymentListReq.setMembergrade("");
        paymentListReq.setSerialno("");
        paymentListReq.setChangeamount(0.0);
        paymentListReq.setStoredpay(0);
        paymentListReq.setStoredsalepay(0);
        paymentListReq.setFreepay(0);
        paymentListReq.setPassages(0);
        paymentListReq.setPrice(0.0);
        return paymentListReq;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring calls this after field injection, so it overwrites the autowired context with the
        // same instance.
        this.applicationContext = applicationContext;
    }

    /**
     * ecotype和isonline都为1时返回true
     */
    public boolean isGoingOn() {
        // A missing parameter setting leaves ecotype at 0, which makes the result false.
        Parametersetting parametersetting = cacheService.getParameterSetting();
        int ecotype = 0;
        if (parametersetting != null) {
            ecotype = parametersetting.getEcotype();
        }
        EcoSetting ecoSetting = ecoSettingDao.getEcoSetting();
        // A missing EcoSetting row counts as offline, so both rows must exist and hold 1; for
        // example ecotype 1 with isonline 0 gives false.
        int isonline = ecoSetting == null ? 0 : ecoSetting.getIsonline();
        return Objects.equals(ecotype, 1) && Objects.equals(isonline, 1);
    }

    /**
     * 预约单到时后打印并删除预打印记录
     */
    public void printPreprintinfo() {
        // Only JsonProcessingException is caught; if it is thrown, the scan stops and the current
        // and later records stay for a later run.
        try {
            // Without organizations there is no reservation time to compare against, so nothing is
            // processed and no record is deleted.
            Organizations organizations = cacheService.getOrganizations();
            if (organizations == null) {
                return;
            }
            List<PrePrintinfo> prePrintinfos;
            // In OMP schema 1 with a server IP configured, only records tagged with that IP are
            // taken; otherwise every record is scanned.
            if (cacheService.getOmpSchema() == 1 && !"".equals(PathUtil.getOmpApiServerIp())) {
                prePrintinfos = prePrintinfoDao.getAllByServerIp(PathUtil.getOmpApiServerIp());
            } else {
                prePrintinfos = prePrintinfoDao.getAll();
            }
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Now is formatted once per run, so every record in this pass is compared against the
            // same instant.
            String fromdate = df.format(new Date());
            if (prePrintinfos != null && prePrintinfos.size() > 0) {
                for (PrePrintinfo p : prePrintinfos) {
                    // The record is handled only when Utils.getMinutes returns true for its pay
                    // time, the current time and the reservation time; otherwise it stays
                    // untouched for a later run.
                    boolean result = Utils.getMinutes(p.getPaytime(), fromdate, organizations.getReservationtime());
                    if (result) {
                        Bill bill = billDao.get(p.getBillid());
                        Billlist billlist = new Billlist();
                        Table table;
                        // Source 1 prints against table "00" and every other source against "000".
                        // Later, source 0 takes the delivery branch and any other source takes the
                        // checkout branch.
                        if (p.getSource() == 1) {
                            table = tableDao.getByTableno("00");
                        } else {
                            table = tableDao.getByTableno("000");
                        }
                        // A missing bill, or one with consume of 0 or less, skips all printing,
                        // but the record is still deleted at the end and never retried.
                        if (bill != null && bill.getConsume() > 0.0) {
                            // The fresh Billlist is filled from the bill, so its bill id and pay
                            // user id below come from the bill.
                            billtoBilllist(bill, billlist);
                            List<Billdetailedlist> billdetailedlists = printService.getBilldetailedlist(bill.getBillid(),
                                    1, 1, 0, null, null);
                            // After getDishesAfterBack, only lines with a count above 0 are kept.
                            // A kitchen slip is printed only if at least one such line remains.
                            billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
                            billdetailedlists = billdetailedlists.stream().filter(dish -> dish.getCount() > 0.0)
                                    .collect(Collectors.toList());
                            // Collectors.toList never yields null, so only the size check can skip
                            // the print.
                            if (billdetailedlists != null && billdetailedlists.size() > 0) {
                                printService1.orderDishesPrint(billlist, billdetailedlists, table, "7", "47", null, "",
                                        "", null);
                            }
                            if (p.getSource() == 0) {
                                // Source 0 prints a type 2 delivery slip for the record's order id
                                // and computer IP. It then publishes the bill data as a
                                // CreateOrderEvent so listeners receive the order.
                                TakeOutFoodBillPrintReq takeOutFoodBillPrintReq = new TakeOutFoodBillPrintReq();
                                takeOutFoodBillPrintReq.setType(2);
                                takeOutFoodBillPrintReq.setComputerip(p.getComputerip());
                                takeOutFoodBillPrintReq.setOrderid(p.getOrderid());
                                takeOutFoodBillPrintReq.setBillno(bill.getBillno());
                                billPrintService.takeOutFoodBillDeliveryPrint(takeOutFoodBillPrintReq);
                                BillDataBean billData = billDataService.queryBillData(1, bill);
                                eventPublisher.publishEvent(new CreateOrderEvent(this, billData, Integer.valueOf(1)));
                            } else {
                                // The checkout print receives an empty QR code list, along with
                                // the bill's payments and the paying user.
                                List<String> qrCodes = new ArrayList<>();
                                Userinfo userinfo = userinfoDao.get(billlist.getPayuserid());
                                List<Billpay> billpayLists = billpayDao.getByBillid(billlist.getBillid());
                                preCheckPrintService.billCheckOutPrint(1, 2, 0, null, true, billlist, null, table,
                                        userinfo, "dcb", null, billpayLists, 1, qrCodes, 0, 0);
                                // The checkout is synced to cxjKdsService only in OMP schema 1
                                // with invoice channel 0. The discount lookup takes a one-element
                                // list holding this bill id.
                                if (cacheService.getOmpSchema() == 1 && cxjKdsService.getInvoiceChannel() == 0) {
                                    List<String> billids = new ArrayList<>();
                                    billids.add(billlist.getBillid());
                                    cxjKdsService.syncCheckout(billlist, billdetailedlists, userinfo,
                                            billDao.getBillDiscountByBillid(billids), billpayLists, null, 1);
                                }
                            }
                            // 外卖预约单发送kds
                            if (cacheService.getParameterSetting().getKds() == 1
                                    && cacheService.getParameterSetting().getKdstype() == 1 && p.getSource() == 0) {
                                // This branch runs only for source 0 when both kds and kdstype are
                                // 1. It narrows the list further to lines with backflag 0, so the
                                // KDS gets fewer lines than the printers may have.
                                billdetailedlists = billdetailedlists.stream()
                                        .filter(dish -> dish.getBackflag() == 0 && dish.getCount() > 0.0)
                                        .collect(Collectors.toList());
                                if (!Utils.isListNull(billdetailedlists)) {
                                    logger.info("外卖预约单已到时，发送kds");
                                    // The request carries takeout fields loaded by the record's
                                    // order id through getKdsOrderDishesReq.
                                    iKdsService.orderDish(table, billlist, billdetailedlists, getKdsOrderDishesReq(p),
                                            organizations);
                                }
                            }
                        }
                        // Deletion follows every due record, whether or not anything was printed,
                        // and only after all printing and pushing for it has finished.
                        prePrintinfoDao.delete(p.getPid());
                    }
                }
            }
        } catch (JsonProcessingException e) {
        }
    }

    private OrderDishesReq getKdsOrderDishesReq(PrePrintinfo prePrintinfo) {
        // The takeout bill is found by the pre-print record's order id. Its platform order id, day
        // index, source and dining time fill the KDS request.
        Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBean(prePrintinfo.getOrderid());
        OrderDishesReq orderDishesReq = new OrderDishesReq();
        orderDishesReq.setOutOrderid(takeoutfoodbill.getOutorderid());
        orderDishesReq.setWmDayIndex(takeoutfoodbill.getDayIndex());
        orderDishesReq.setWmSource(takeoutfoodbill.getSource());
        orderDishesReq.setDinningTime(takeoutfoodbill.getDiningtime());
        return orderDishesReq;
    }

    /**
     * Copies the listed Bill fields into the given Billlist in place, so the caller must pass a
     * non-null target. Fields not listed keep their previous values, which for a new Billlist are
     * its defaults.
     */
    public void billtoBilllist(Bill bill, Billlist billlist) {
        billlist.setGroup(bill.getGroup());
        billlist.setOgnid(bill.getOgnid());
        billlist.setMember(bill.getMember());
        billlist.setBillno(bill.getBillno());
        billlist.setBillid(bill.getBillid());
        billlist.setOutorderid(bill.getOutorderid());
        billlist.setBillid(bill.getBillid());
        billlist.setPaytime(bill.getPaytime());
        billlist.setTableid(bill.getTableid());
        billlist.setMember(bill.getMember());
        billlist.setUseepid(bill.getUseepid());
        billlist.setPayuserid(bill.getPayuserid());
        billlist.setNotype(bill.getNotype());
        billlist.setConsume(bill.getConsume());
        billlist.setNoconsume(bill.getNoconsume());
        billlist.setSpecialoffer(bill.getSpecialoffer());
        billlist.setServiceamount(bill.getServiceamount());
        billlist.setTeaamount(bill.getTeaamount());
        billlist.setPacking(bill.getPacking());
        billlist.setDandiscountamount(bill.getDandiscountamount());
        billlist.setPricediff(bill.getPricediff());
        billlist.setFreeAmount(bill.getFreeAmount());
        billlist.setBuyagainamount(bill.getBuyagainamount());
        billlist.setDsid(bill.getDsid());
        billlist.setDiscountamount(bill.getDiscountamount());
        billlist.setDstype(bill.getDstype());
        billlist.setPercentchangeamount(bill.getPercentchangeamount());
        billlist.setChangeamount(bill.getChangeamount());
        billlist.setMemberno(bill.getMemberno());
        billlist.setUnfavorableamount(bill.getUnfavorableamount());
        billlist.setFavorableamount(bill.getFavorableamount());
        billlist.setPrintedlines(bill.getPrintedlines());
        billlist.setMemberpriceflag(bill.getMemberpriceflag());
        billlist.setPaylines(bill.getPaylines());
        billlist.setBillremark(bill.getBillremark());
        billlist.setEvaluateurl(bill.getEvaluateurl());
        billlist.setDatetime(bill.getDatetime());
        billlist.setTotalconsume(bill.getTotalconsume());
    }

    /**
     * 外卖重发配送
     *
     * @param reqMap
     *            orderid, type, deliveryType
     * @return
     * @throws Exception
     */
    public Map<String, Object> reSendDelivery(Map<String, Object> reqMap) throws Exception {
        // The reply starts as success. Its msg is a map whose only key is the message text, with a
        // null value, and every branch below keeps that shape.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        // 给orderid加锁
        synchronized (reqMap.get("orderid")) {
            Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.selectByOrderid(reqMap.get("orderid").toString());
            // Any status other than 19, 4 or 25 returns code "1" at once, with no local change and
            // no platform call.
            if (takeoutfoodbill.getTofbstatur() != 19 && takeoutfoodbill.getTofbstatur() != 4 && takeoutfoodbill.getTofbstatur() != 25) { // 已接单和配送中才能操作
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("订单状态不正确，只有已接单和配送中可以操作！", null);
                    }
                });
                return resultMap;
            }

            // type and deliveryType are parsed from their string forms, so a missing key fails on
            // toString and a non-numeric value throws NumberFormatException.
            int send_delivery_status = Integer.parseInt(reqMap.get("type").toString());
            takeoutfoodbill.setSend_delivery_status(send_delivery_status);
            int deliveryType = Integer.parseInt(reqMap.get("deliveryType").toString());

            // type=2的时候，isnotificationdelivery设置为0
            if (send_delivery_status == 2) {
                takeoutfoodbill.setIsnotificationdelivery(0);
            } else {
                takeoutfoodbill.setIsnotificationdelivery(deliveryType);
            }
            // The local row is updated before the platform is called, so a later network or
            // platform failure still leaves the new delivery status and notification flag saved.
            takeoutfoodbillService.updateByOutOrderid(takeoutfoodbill, 0);

            // 通知云端修改商家配送状态
            // 来源为86且type=2时不调用云端
            if (86 == takeoutfoodbill.getSource() && takeoutfoodbill.getSend_delivery_status() == 2) {
                return resultMap;
            }
            
            Organizations organizations = cacheService.getOrganizations();

            // posNo and omsid come from the cached organizations; the method field names the
            // platform operation to run.
            Map<String, String> map = new HashedMap();
            map.put("posNo", organizations.getOgnno());
            map.put("omsid",String.valueOf(cacheService.getOrganizations().getOmsid()));
            
			String result = null;
			// 调用云端接口
            map.put("method", "reSendDelivery");
            JSONObject bizContent = new JSONObject();
			bizContent.put("orderid", takeoutfoodbill.getOutorderid());// 外卖订单id，非pos内部订单id
			bizContent.put("deliveryType", deliveryType);
			bizContent.put("type", send_delivery_status);
			map.put("bizContent", bizContent.toJSONString());
			// The endpoint is the platform base URL with "takeaway/eco" appended, the same one
			// agreeAndCancelOrder uses.
			result = HttpClientUtils.toPost(PathUtil.getPZOrderPlatformUrl() + "takeaway/eco", map);

            // 云端无返回
			if (result == null) {
                // Unlike the status check, this failure throws BusinessException carrying the code
                // "1" map instead of returning it.
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("门店或云端网络异常，请稍后重试！", null);
                    }
                });
                logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，调用gateway接口reSendDelivery超时或网络异常");
    			throw new BusinessException(resultMap);
			}

            ObjectMapper objectMapper = new ObjectMapper();
            // Unknown properties are ignored and the reply is read into a plain Map, so only the
            // code, msg and eco keys are looked at.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            Map pinZhiMap = (Map) objectMapper.readValue(result, Map.class);
            logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，调用gateway接口reSendDelivery执行结果：" + pinZhiMap);

            // 云端返回失败
            if (!"0".equals(pinZhiMap.get("code"))) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("云端提示：" + pinZhiMap.get("msg"), null);
                    }
                });
                logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，调用gateway接口reSendDelivery失败: " + pinZhiMap.get("msg"));
                throw new BusinessException(resultMap);
            }

            // ECO接口异常
            Map ecoMap = (Map) pinZhiMap.get("eco");
            // The eco entry must be present with a success value. toString lets both a JSON
            // boolean true and the string "true" pass.
            if (!"true".equals(ecoMap.get("success").toString())) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("ECO提示：" + ecoMap.get("msg"), null);
                    }
                });
                throw new BusinessException(resultMap);
            }
            // On success, the message key becomes the eco msg from the platform instead of the
            // default text.
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {
                {
                    put(ecoMap.get("msg"), null);
                }
            });
            return resultMap;
        }
    }

    /**
     * 外卖推送钉钉
     * @param msg
     */
    public void sendDing(String msg){
        // The message is logged before anything else, so it is recorded even if the webhook post
        // fails.
        logger.info(msg);
        try{
            Organizations organizations = cacheService.getOrganizations();
            // The text starts with a title line, then the merchant name (falling back to the
            // organization name), the organization name and number, the API version, the platform
            // URL and the caller's message, separated by carriage returns.
            String message = "【外卖订单重复操作】\r" +(organizations != null && organizations.getMerchantname() != null?organizations.getMerchantname():organizations.getOgnname())+"-"+organizations.getOgnname()+"["+ organizations.getOgnno()+"]" +
                    "\r门店当前版本:"+ PathUtil.getApiVersion() +"\r监控地址:"+ PathUtil.getPZOrderPlatformUrl()+"\r" + msg;
            // JSON.toJSONString quotes and escapes the text, so quotes or line breaks in it stay a
            // valid JSON string value inside the hand-built body.
            HttpClientUtils.toPost(ExceptionToDD.getTakeOutRobot(),"{ \"msgtype\": \"text\", \"text\": {\"content\": "+ JSON.toJSONString(message) +"}}");
        }catch (Exception e){}
    }

    @Override
    public Map<String, Object> agreeAndCancelOrder(String outorderid, String orderid, int atype) {
        // Starts from a success reply with the same message-key map shape reSendDelivery uses.
        Map<String, Object> resMap = new HashMap<>();
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        //调用云端接口

        Organizations organizations = cacheService.getOrganizations();

        Map<String, String> map = new HashedMap();
        // Uses the same envelope as reSendDelivery but with method agreeandcancelorder. store_id
        // repeats the organization number sent as posNo.
        map.put("method", "agreeandcancelorder");
        map.put("posNo", organizations.getOgnno());
        map.put("omsid", String.valueOf(cacheService.getOrganizations().getOmsid()));
        JSONObject bizContent = new JSONObject();
        bizContent.put("store_id", cacheService.getOrganizations().getOgnno());
        bizContent.put("outorderid", outorderid);
        bizContent.put("atype", atype);
        bizContent.put("orderid", orderid);
        map.put("bizContent", bizContent.toJSONString());
        String result = HttpClientUtils.toPost(PathUtil.getPZOrderPlatformUrl() + "takeaway/eco", map);
        // A null reply means no answer came back. Unlike reSendDelivery, code "1" is returned here
        // rather than thrown.
        if (result == null) {
            logger.info("订单编号：" + outorderid + " 部分退单失败，网络异常！");
            resMap.put("code", "1");
            resMap.put("msg",new HashedMap() {
                {
                    put("Partialrefundfailurenetworkanomaly", null);
                }
            });
            return resMap;
        }
        try {
            // A parsed reply replaces the default map entirely, so the caller gets the platform's
            // own code and msg keys.
            resMap = objectMapper.readValue(result, Map.class);
        } catch (IOException e) {
        }
        logger.info("订单编号：" + outorderid +"，门店是否同意部分退单"+ atype+"，agreeandcancelorder接口返回结果："+ resMap);
        return resMap;
    }
}
