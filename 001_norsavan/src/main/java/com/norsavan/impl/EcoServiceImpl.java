/*
 * Receives takeaway orders for the store from a gateway and turns new ones into Takeoutfoodbill
 * records that go to TakeoutfoodbillService. Pushed messages enter takeawayOrders, which checks
 * the cached organization and the online flag and then dispatches on the message type. Type 10
 * goes to getWaimaiOrder. pullWaimaiOrder instead fetches a batch by HTTP POST. Both paths parse
 * EcoOrder objects leniently with Jackson and hand them to setEcoOrders, which converts and saves
 * them under one static lock. Settings are read and written through EcoSettingDao, and each write
 * is announced with MqPublisher.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.EcoOrder;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.BacktakeoutfoodbillDao;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.EcoSettingDao;
import com.norsavan.dao.GuqingDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PrePrintinfoDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.TakeOutFoodBillPayInfoDao;
import com.norsavan.dao.TakeOutFoodNoticeDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.dao.TakeoutfoodbilldetailedDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.impl.oss.OssService;
import com.norsavan.inte.kds_pz.service.IKdsService;
import com.norsavan.model.EcoSetting;
import com.norsavan.model.Organizations;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbillactivityitems;
import com.norsavan.model.Takeoutfoodbilldelivery;
import com.norsavan.model.Takeoutfoodbilldetailed;
import com.norsavan.model.Takeoutfoodbillmergepay;
import com.norsavan.service.BackDishesService;
import com.norsavan.service.BillCheckOutCounterThreadService;
import com.norsavan.service.BillDataService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BillPrintService;
import com.norsavan.service.BillReverseService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.CxjKdsService;
import com.norsavan.service.DishFreeService;
import com.norsavan.service.EcoService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MenuService;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.PackagedetailedService;
import com.norsavan.service.PeriodschemetimeService;
import com.norsavan.service.PreCheckPrintService;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrintService1;
import com.norsavan.service.TakeOutFoodNoticeService;
import com.norsavan.service.TakeoutfoodbillService;
import com.norsavan.service.UserinfoService;
import com.norsavan.service.feie.IFeiePrinterService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;
import com.norsavan.BusinessException;
import com.norsavan.bean.EcoPartOrder;
import com.norsavan.bean.EcoPartOrderDetail;
import com.norsavan.bean.TakeOutFoodReq;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Backtakeoutfoodbilldetailed;
import java.util.HashMap;
import com.norsavan.model.TakeOutFoodNotice;
import com.norsavan.model.Takeoutfoodbillnotice;
import com.alibaba.fastjson.JSON;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billpay;
import java.util.UUID;
import java.util.stream.Collectors;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.EcoOrderDetail;
import com.norsavan.bean.EcoOrderSubItem;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import org.springframework.transaction.annotation.Propagation;
import com.norsavan.bean.BackDishesReq;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.DrawBillReq;
import com.norsavan.bean.FreeDishesReq;
import com.norsavan.bean.HandleDishQO;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.service.BilldetailedlistService;
import java.text.DateFormat;
import com.norsavan.bean.BackDishesBean;
import com.norsavan.bean.TakeOutFoodBillPrintReq;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Dishes;
import com.norsavan.bean.OrderDishesBean;
import com.norsavan.event.CreateOrderEvent;
import com.norsavan.event.EcoOrderDishEvent;
import com.norsavan.model.Billrecoverlog;
import com.norsavan.model.Property;
import java.text.ParseException;
import com.norsavan.bean.CancleTableReq;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.PackageDetailedBean;
import com.norsavan.model.Guqing;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Payment;
import com.norsavan.bean.BillDataBean;
import com.norsavan.common.ExceptionToDD;
import com.norsavan.model.PrePrintinfo;
import java.text.SimpleDateFormat;
import org.springframework.beans.BeansException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsavan.bean.eco.AppendOrderResp;
import com.norsavan.bean.eco.EcoChangeOrderReq;
import com.norsavan.bean.eco.EcoChangeTableReq;
import com.norsavan.bean.eco.EcoMemberInfo;
import com.norsavan.bean.eco.NewOrderReq;
import com.norsavan.bean.eco.NewOrderResp;
import com.norsavan.bean.eco.PosBillReverseReq;
import com.norsavan.bean.eco.ResultResp;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.GsonUtil;
import com.norsavan.common.utils.HttpUtils;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.common.utils.MapperUtils;
import com.norsavan.event.BillPreEvent;
import com.norsavan.model.OmpOrder;
import java.math.BigDecimal;
import org.apache.commons.collections.CollectionUtils;
import com.beust.jcommander.internal.Lists;
import com.norsavan.bean.eco.EcoItemAddField;
import com.norsavan.bean.eco.EcoNormalItem;
import com.norsavan.bean.eco.EcoSubItem;
import com.norsavan.bean.eco.EcoTopping;
import com.norsavan.bean.eco.PosBackDishesBeanReq;
import com.norsavan.model.Menudishesprice;
import com.norsavan.bean.eco.AppendOrderReq;
import com.norsavan.bean.eco.EcoChangeItemReq;
import com.norsavan.bean.eco.GetOrderDetailResp;
import com.norsavan.bean.eco.ItemsBean;
import com.norsavan.bean.eco.PosBackDishesBean;
import com.norsavan.bean.eco.PosCheckOutBean;
import com.norsavan.bean.eco.PosCheckOutReq;
import com.norsavan.bean.eco.PosPaymentBean;
import com.norsavan.common.SignUtil;
import com.norsavan.event.ClearTableEvent;
import com.norsavan.model.Configure;
import com.norsavan.queue.CheckOutQueueMsg;
import com.norsavan.queue.EventDelayedQueue;
import java.text.MessageFormat;
import java.util.Set;
import com.norsavan.bean.CounterBill;
import com.norsavan.bean.SREcoOrder;
import com.norsavan.bean.eco.EcoItemMemberPrice;
import com.norsavan.bean.eco.PosBillReverseBean;
import com.norsavan.bean.eco.PosLockOrderBean;
import com.norsavan.event.LockOrderEvent;
import com.norsavan.bean.CounterBillPay;
import com.norsavan.bean.EcoOrderDetailOtJSON;
import com.norsavan.bean.EcoOrderOtJSONOrderInfoMember;
import com.norsavan.bean.EcoOrderOtJSONOrderInfoSetmeal;
import com.norsavan.bean.OrderDishesSummaryBean;
import com.norsavan.bean.OrderPracticeReq;
import com.norsavan.bean.SREcoOrderDetail;
import com.norsavan.bean.SREcoOrderSubItem;
import com.norsavan.model.SRTakeoutfoodbillactivityitems;
import com.norsavan.model.SRTakeoutfoodbillmergepay;
import com.norsavan.bean.eco.OrderBackjsonVo;
import com.norsavan.bean.eco.PosDiscountVo;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.ChangeOrderVo;
import com.norsavan.model.TakeOutFoodBillPayInfo;
import java.util.Arrays;
import java.util.TreeMap;

@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {

    /**
     * The logger is looked up by the name "eco" rather than by class, so its output follows
     * whatever logging configuration exists for that name.
     *
     * Writes to the logger named "eco" rather than one named after the class.
     *
     * The logger is looked up by the name "eco" rather than by class, so every message below goes
     * to that logger category.
     *
     * Logs go to the logger named "eco", not one named after this class.
     *
     * The logger is looked up by the name "eco", not by class, so all of this service's log lines
     * go to that logger category.
     *
     * 日志对象
     *
     * The logger is looked up by the fixed name "eco", so its output goes wherever that logger
     * name is configured, not under this class name.
     *
     * Writes to the logger named "eco" rather than a class-named logger, so these entries follow
     * that logger's configuration.
     *
     * The logger takes the name "eco" rather than the class, so all output of this flow goes under
     * that logger name.
     *
     * A named logger, "eco", rather than a class-based one, so every takeout acceptance message
     * goes to one shared channel.
     *
     * Every rejection message in this class goes to this single logger named "eco".
     *
     * The logger is named "eco" rather than after the class, so the messages about unsupported
     * coupon types, payment types and partial refunds are filed under that name.
     *
     * Uses the named category "eco" rather than the class name, so this class's log lines go
     * wherever that category is routed.
     *
     * The logger is looked up by the name "eco" rather than by class, so all these lines follow
     * that named logger's configuration.
     *
     * The logger is obtained by the name "eco" rather than by class, so its output goes wherever
     * logging configuration routes that name.
     *
     * Uses the named logger "eco" rather than the class name, so every remote-call trace from this
     * service lands in one logger category.
     *
     * The logger is looked up by the name "eco" rather than by this class, so its output follows
     * whatever logging configuration exists under that name.
     *
     * Uses the logger named "eco" rather than one named after the class, so its output follows
     * that logger's configuration.
     *
     * Uses the named logger "eco" instead of a class-based logger, so every request URL, body and
     * response below goes to that log category.
     */
    private Logger logger = LoggerFactory.getLogger("eco");
    /**
     * Static and shared by every instance; autoBackPartOrder skips any request whose key of the
     * form refundId_outorderid-BFT is already in this list.
     *
     * Static, so every instance and thread shares it; this method only reads it, to skip automatic
     * refunds for orders whose outorderid plus "-ZDT" is present.
     *
     * Holds outorderid+"-ZDT" keys for full refunds that have already succeeded, shared by every
     * request in the process. Entries are only added in this class and never removed, so a restart
     * empties it.
     *
     * Static, so every instance sees the same list; backOrderSplit reads it only to skip orders
     * whose outorderid plus "-ZDT" is present.
     *
     * Keys of partial refunds already applied, built as refundId (or "" when empty) + "_" +
     * outorderid + "-BFT". The list is static, so all instances share it and it is empty again
     * after a restart. It is checked before the agree path starts and added to only after that
     * path has finished.
     *
     * Static, so it is shared by every instance; a take-out bill is skipped or rejected whenever
     * its outorderid followed by "-JD" is in this list.
     *
     * Static, so it is shared by every call in the process. It holds each accepted order as
     * outorderid plus "-JD", and the finally block checks it to spot an order accepted twice.
     */
    private static volatile List<String> outorderids = new ArrayList<>();

    /**
     * 发布事件
     */
    @Autowired
    private ApplicationEventPublisher eventPublisher;

    @Autowired
    private TakeoutfoodbillService takeoutfoodbillService;
    @Autowired
    private PackagedetailedService packagedetailedService;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private BilllistService billlistService;
    @Autowired
    private BillPriceService billPriceService;
    @Autowired
    private TakeoutfoodbillDao takeoutfoodbillDao;
    @Autowired
    private TakeoutfoodbilldetailedDao takeoutfoodbilldetailedDao;
    /**
     * Source of the partial-refund records whose amounts feed both the type 2 amount and the
     * discount figure.
     */
    @Autowired
    private BacktakeoutfoodbillDao backtakeoutfoodbillDao;
    @Autowired
    private MenudishespriceDao menudishespriceDao;
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private OrganizationsDao organizationsDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private TakeOutFoodBillPayInfoDao takeOutFoodBillPayInfoDao;
    @Autowired
    private EcoSettingDao ecoSettingDao;
    /**
     * Read once per request, at the very end, to choose the channels value.
     */
    @Autowired
    private CacheService cacheService;
    @Autowired
    private OrderDishesService orderDishesService;
    /**
     * Used only to fetch the Spring-managed bean named "ecoServiceImpl", so calls made through it
     * get transaction handling that a plain self-call would skip.
     *
     * Filled both by field injection and by setApplicationContext below; both paths store the same
     * context.
     */
    //spring 上下文事务中实例
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private TakeOutFoodNoticeDao takeOutFoodNoticeDao;
    @Autowired
    private TakeOutFoodNoticeService takeOutFoodNoticeService;
    @Autowired
    private MenuService menuService;
    @Autowired
    private PrePrintinfoDao prePrintinfoDao;
    @Autowired
    private BilldetailedDao billdetailedDao;
    /**
     * Selects the bean named "printServiceImpl" by name, so other PrintService implementations do
     * not make injection ambiguous.
     */
    @Resource(name="printServiceImpl")
    private PrintService printService;
    @Autowired
    private BillDao billDao;
    @Resource
    private PrintService1 printService1;
    /**
     * Injected by bean name, which picks out the "billPrintServiceImpl" bean among
     * BillPrintService implementations; only its setComment is used here, to build the order note.
     *
     * Injected by bean name, like printService, to pick one BillPrintService implementation.
     */
    @Resource(name = "billPrintServiceImpl")
    private BillPrintService billPrintService;
    @Autowired
    private BackDishesService backDishesService;
    @Autowired
    private BillReverseService billReverseService;
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;
    @Autowired
    private BillCheckOutCounterThreadService billCheckOutCounterThreadService;
    @Autowired
    private CarryOverDateService carryOverDateService;
    @Autowired
    private BillpayDao billpayDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private PeriodschemetimeService periodschemetimeService;
    @Autowired
    private DictionaryDao dictionaryDao;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private DishFreeService dishFreeService;
    @Autowired
    private OpenTableService openTableService;
    @Autowired
    private IKdsService iKdsService;
    @Autowired
    private PreCheckPrintService preCheckPrintService;
    /**
     * Looks up the service-fee payment method by a fixed id for each source (806, 804, 805, 816,
     * 813, 810, 807). For source 3 with merged payments it also loads all methods, so the pmid
     * 1001 entry's isnoshishouflag can decide storedpay.
     */
    @Autowired
    private PaymentDao paymentDao;
    @Autowired
    private GuqingDao guqingDao;
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private IFeiePrinterService iFeiePrinterService;
    @Autowired
    private BillDataService billDataService;
    @Autowired
    private ParametersettingDao parametersettingDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private UserinfoService userInfoService;
    /**
     * Receives table state pushes; this class always passes "0" with a null order id for a freed
     * table and "1" with the outer order id for an occupied one.
     */
    @Autowired
    private OssService ossService;
    @Autowired
    private CxjKdsService cxjKdsService;

    /**
     * Returns the DAO result directly with no caching. A null result is treated as offline by
     * takeawayOrders.
     */
    @Override
    public EcoSetting getEcoSetting() {
        return ecoSettingDao.getEcoSetting();
    }

    @Transactional
    public void setEcoSetting(EcoSetting ecoSetting) {
        ecoSettingDao.createEcoSetting(ecoSetting);
        String msg = "isautoreceive;" + ecoSetting.getIsautoreceive();
        MqPublisher.sendMessage(msg);
        logger.info("发送eco是否自动接单消息");
    }

    /**
     * description:接收外卖信息监听
     * @param jsonObject 外卖订单信息
     */
    @Override
    @NotTransactional
    public List<String> takeawayOrders(JSONObject jsonObject) {
        // Starts empty so that handled types other than the getBackOrders group return an empty
        // list. Null is returned only when the message is rejected before dispatch.
        List<String> billIds = new ArrayList<>();
        Organizations organizations = cacheService.getOrganizations();
        if(organizations==null){
            return null;
        }
        // A message whose omsid differs from the cached organization's omsid is logged and dropped
        // without touching any data.
        if (organizations.getOmsid()!=jsonObject.getIntValue("omsid")) {
            logger.info("订单编号："+jsonObject.getString("outorderid")+" , 订单对应门店不一致，请检查门店授权文件"+JSONObject.toJSONString(jsonObject));
            return null;
        }
        EcoSetting ecoSetting = ecoSettingDao.getEcoSetting();
        // A missing setting row counts the same as isonline 0. The order is dropped here and
        // nothing is stored.
        if(ecoSetting==null||ecoSetting.getIsonline()==0){
            logger.info("订单编号："+jsonObject.getString("outorderid")+" , 门店停止接单，该订单不做处理，开启接单后云端会重推");
            return null;
        }
        logger.info("门店收到外卖订单消息："+jsonObject.toJSONString());
        // Only the getBackOrders branch fills the returned list. Types 10 and 16 return an empty
        // list, and unknown types are only logged.
        switch (jsonObject.getIntValue("type")){
            case  3:
            case  4:
            case  11:
            case  13:
            case  14:
            case  17:
            case  18:
            case  71:
            case  81:
                billIds = getBackOrders(jsonObject.getString("data"));
                break;
            case  10:
                getWaimaiOrder(jsonObject.getString("data"));
                break;
            case  16:
                getPartOrder(jsonObject.getString("data"));
                break;
            default:
                logger.info("订单编号："+jsonObject.getString("outorderid")+" , "+"不识别的消息类型："+JSONObject.toJSONString(jsonObject));
        }
        return billIds;
    }
    // 新外卖订单处理锁
    private static Object waimaiOrderObj = new Object();

    /**
     * Static lock, so partial-refund syncs are serialised across all instances. It is separate
     * from backOrderObj, so a partial-refund sync and a full-refund sync can run at the same time.
     */
    private static Object parOrderObject = new Object();

    /**
     * Static lock that serialises getBackOrders across instances, independent of parOrderObject.
     */
    private static Object backOrderObj = new Object();
	/**
	 * Static lock, so receive calls are serialized across the whole class; while it is held,
	 * handleEcoOrder takes handleObj, so the locks are always taken in the order receiveOrder,
	 * then handleObj.
	 */
	private static Object receiveOrder = new Object();

	/**
	 * Static lock that serializes order creation across all callers, including direct calls that
	 * do not go through receiveEcoOrder.
	 */
	private static Object handleObj = new Object();
    /**
     * 处理gateway推送的新外卖订单
     * @param data 订单数据
     */
    public  void getWaimaiOrder(String data){

        try {
            if(StringUtils.isEmpty(data)){
                return;
            }
            // A new mapper is built on each call, so the lenient setting below applies only to
            // this parse.
            ObjectMapper mapper = new ObjectMapper();
            // 反序列化时不抛出异常，比如有的字段类型和我们定义的类中字段不一致或者json字符串中含有实体类中没有定义的字段
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            EcoOrder ecoOrder = mapper.readValue(data, EcoOrder.class);
            List<EcoOrder> ecoOrders = new ArrayList<>();
            ecoOrders.add(ecoOrder);
            setEcoOrders(ecoOrders);
        } catch (Exception e) {
            logger.info("gateway返回新外卖订单数据："+data+e.getMessage(),e);
        }
    }


    /**
     * description:主动拉取最新外卖订单
     */
    @Override
    @Transactional
    public void pullWaimaiOrder() {
        Map<String, String> map;
        logger.info("主动拉取新的外卖订单...");
        String result = null;
        String url = PathUtil.getGatewayUrl() + "eco.do";
        try {
            map = new HashedMap();
            map.put("method", "getwaimaiorder");
            map.put("posNo", cacheService.getOrganizations().getOgnno());
            map.put("omsid", String.valueOf(cacheService.getOrganizations().getOmsid()));
            // The JSON is built by string concatenation. For ognno "S01" it yields {"store_id":
            // "S01","limit": 20,"version":1}.
            map.put("bizContent", "{\"store_id\": \""+cacheService.getOrganizations().getOgnno()+"\",\"limit\": 20,\"version\":1}");
            result = HttpClientUtils.toPost(url, map);
            logger.info("主动拉取外卖订单返回: "+result);
            if (result==null) {
                logger.info("主动拉取外卖订单失败，"+"result："+result+" 请求云端gateway接口失败，请检查门店是否可以正常访问云端gateway，URL："+ url);
                return;
            }
        } catch (Exception e) {
            logger.info("主动拉取外卖订单失败，请求云端gateway接口发生异常，请检查门店是否可以正常访问云端gateway，URL："+ url);
            return;
        }
        ObjectMapper objectMapper = new ObjectMapper(); // 创建一个ObjectMapper实例
        // 反序列化时不抛出异常，比如有的字段类型和我们定义的类中字段不一致或者json字符串中含有实体类中没有定义的字段
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            Map<String, Object> pinZhiMap = objectMapper.readValue(result, Map.class);
            // Jackson maps JSON numbers to Integer, so this branch is taken only when code is the
            // string "0" and isonline is the number 1. A numeric code 0 or a string "1" would skip
            // the whole reply without any log.
            if("0".equals(pinZhiMap.get("code")) && Objects.equals(pinZhiMap.get("isonline"), 1)){
                Map<String, Object> ecoMap = (Map<String, Object>) pinZhiMap.get("eco");
                // String.valueOf lets both a JSON boolean true and the string "true" pass.
                if("true".equals(String.valueOf(ecoMap.get("success")))){
                    try {
                        // The nested data is written back to JSON and read as List<EcoOrder>, so
                        // the lenient unknown-property setting also applies to each order.
                        // Failures here, including exceptions thrown by setEcoOrders, are only
                        // logged.
                        List<EcoOrder> ecoOrders = objectMapper.readValue(objectMapper.writeValueAsString(ecoMap.get("data")), new TypeReference<List<EcoOrder>>() {});
                        if(!Utils.isListNull(ecoOrders))
                        {
                            setEcoOrders(ecoOrders);
                        }
                    } catch (Exception e) {
                        logger.info("主动拉取Eco订单失败，订单数据解析异常",e);
                    }
                }
            }
        } catch (Exception e) {
            logger.info("gateway返回新外卖订单数据："+result+e.getMessage(),e);
        }
    }
    /**
     * description:gateway推送外卖订单消息处理
     * @param ecoOrders ecoOrders
     */
    public void setEcoOrders(List<EcoOrder> ecoOrders){
        synchronized (waimaiOrderObj) {
            List<Takeoutfoodbill> takeoutfoodbills = new ArrayList<>();
            for (EcoOrder ecoOrder : ecoOrders) {


                // Any source outside the listed values, or a missing one, is rewritten to 99
                // before copying. For example, source 7 is stored as 99.
                if (ecoOrder.getSource() != null) {
                    if (ecoOrder.getSource() != 2 &&
                            ecoOrder.getSource() != 3 &&
                            ecoOrder.getSource() != 5 &&
                            ecoOrder.getSource() != 9 &&
                            ecoOrder.getSource() != 10 &&
                            ecoOrder.getSource() != 11 &&
                            ecoOrder.getSource() != 86 &&
                            ecoOrder.getSource() != 23) {
                        logger.info("订单编号：" + ecoOrder.getOutorderid()+" 该外卖平台未对接："+ecoOrder.getSource()+" 自动转至其他外卖平台："+99);
                        ecoOrder.setSource(99);
                    }
                } else {
                    logger.info("该外卖平台未对接："+ecoOrder.getSource()+" 自动转至其他外卖平台："+99);
                    ecoOrder.setSource(99);
                }

                // Orders lacking totalprice, total or endprice are skipped silently, with no log
                // entry.
                if (StringUtils.isEmpty(ecoOrder.getTotalprice()) || StringUtils.isEmpty(ecoOrder.getTotal())  ||  StringUtils.isEmpty(ecoOrder.getEndprice())) {
                    continue;
                }
                // A missing day index becomes "0", and a missing order delivery fee becomes 0.00,
                // so the later arithmetic never meets null.
                if (StringUtils.isEmpty(ecoOrder.getDayindex())) {
                    ecoOrder.setDayindex("0");
                }
                if (ecoOrder.getOrderdeliverypay() == null) {
                    ecoOrder.setOrderdeliverypay(0.00);
                }
                // Copying orderdeliverypay into deliverypay lets copyProperties carry the fee onto
                // the bill, where payamount reads it.
                ecoOrder.setDeliverypay(ecoOrder.getOrderdeliverypay());
                // A null or blank comment becomes "", and any other comment is stored trimmed.
                ecoOrder.setComment(!StringUtils.isEmpty(ecoOrder.getComment()) && ecoOrder.getComment().trim().length() != 0 ? ecoOrder.getComment().trim() : "");
                Takeoutfoodbill takeoutfoodbill = new Takeoutfoodbill();
                // copyProperties only copies properties whose names and types match. Delivery
                // type, day index and diner count differ, so they are set explicitly below.
                BeanUtils.copyProperties(ecoOrder, takeoutfoodbill);
                // Each conversion draws a fresh random id, so the same order converted twice gets
                // two different tofbid values.
                takeoutfoodbill.setTofbid(IdUtil.randomUUID());
                // parseInt throws on a null or non-numeric delivery type. That exception escapes
                // the loop, so no order in the batch reaches setTakeoutfoodbill.
                takeoutfoodbill.setDeliverytype(Integer.parseInt(ecoOrder.getDeliverytype()));
                takeoutfoodbill.setDayIndex(ecoOrder.getDayindex());
                takeoutfoodbill.setDinners_number(ecoOrder.getDinnersnumber());
                // For delivery type 5, 6 or 86 the delivery fee is added to the total. For
                // example, a total of 30.00 with a fee of 5.00 gives 35.00 for type 5, but stays
                // 30.00 for type 1.
                takeoutfoodbill.setPayamount(takeoutfoodbill.getDeliverytype()==5||takeoutfoodbill.getDeliverytype()==6||takeoutfoodbill.getDeliverytype()==86?
                        ComputeUtil.add(takeoutfoodbill.getTotal(),takeoutfoodbill.getDeliverypay()):takeoutfoodbill.getTotal());
                // Every newly received bill starts with 0.00 in backamount.
                takeoutfoodbill.setBackamount(0.00);
                Organizations organizations = cacheService.getOrganizations();
                // The detail lines are built from the cached organization, the incoming order and
                // the bill just filled in.
                List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList = getTakeoutfoodbilldetaileds(organizations, ecoOrder, takeoutfoodbill);
                // Only source 3 carries activity items and merge-pay entries, each defaulting to
                // an empty list. Bills from other sources leave both unset.
                if (takeoutfoodbill.getSource() == 3) {
                    List<Takeoutfoodbillactivityitems> takeoutfoodbillactivityitemsList = ecoOrder.getActivity_items() == null ? new ArrayList<>() : ecoOrder.getActivity_items();
                    takeoutfoodbill.setActivity_items(takeoutfoodbillactivityitemsList);
                    List<Takeoutfoodbillmergepay> takeoutfoodbillmergepayList = ecoOrder.getMerge_pay() == null ? new ArrayList<>() : ecoOrder.getMerge_pay();
                    takeoutfoodbill.setMerge_pay(takeoutfoodbillmergepayList);
                }
                // For source 86 a self-delivery entry with deliveryType -1 and a new uuid is
                // appended, linked through orderid and outorderid. It is stored back on ecoOrder
                // so the next assignment picks it up even when the original list was empty.
                if (takeoutfoodbill.getSource() == 86) {
                    List<Takeoutfoodbilldelivery> takeoutfoodbilldeliveries = Utils.isListNull(ecoOrder.getDeliveryList()) ? new ArrayList<>() : ecoOrder.getDeliveryList();
                    Takeoutfoodbilldelivery takeoutfoodbilldelivery = new Takeoutfoodbilldelivery();
                    takeoutfoodbilldelivery.setUuid(IdUtil.randomUUID());
                    takeoutfoodbilldelivery.setDeliveryName("自配送");
                    takeoutfoodbilldelivery.setDeliveryType(-1);
                    takeoutfoodbilldelivery.setOrderid(takeoutfoodbill.getOrderid());
                    takeoutfoodbilldelivery.setOutorderid(takeoutfoodbill.getOutorderid());
                    takeoutfoodbilldeliveries.add(takeoutfoodbilldelivery);
                    ecoOrder.setDeliveryList(takeoutfoodbilldeliveries);
                }
                // The delivery list is never null, so an order without deliveries carries an empty
                // list.
                takeoutfoodbill.setDeliveryList(Utils.isListNull(ecoOrder.getDeliveryList()) ? new ArrayList<>() : ecoOrder.getDeliveryList());
                takeoutfoodbill.setItems(takeoutfoodbilldetailedList);

                takeoutfoodbills.add(takeoutfoodbill);
            }

            // The save happens inside the lock, so the saving of different batches is also
            // serialized. The log below records the converted bills, not the raw orders.
            takeoutfoodbillService.setTakeoutfoodbill(takeoutfoodbills);
            logger.info("门店本次拉取gateway推送的新订单："+ JSONArray.toJSONString(takeoutfoodbills));
        }
    }

    /*
     * Records and processes partial refund requests pushed by the platform. getPartOrder parses the
     * JSON under a static lock, matches it to the stored takeout bill by outorderid, and tags it as
     * history (atype 0) when that bill's paydate differs from carryOverDateService.getDate(2),
     * otherwise as a pending partial refund (atype 2). getOneEcoPartOrder returns one stored request
     * for display, demoting stale ones to history on the way. autoBackPartOrder scans the atype 2
     * requests and passes eligible ones to concurrent with auto-approval set. getBackOrders delegates
     * to getBackOrdersS under a second, independent static lock.
     */

    @Override
    public Backtakeoutfoodbill getOneEcoPartOrder() {
        Backtakeoutfoodbill backtakeoutfoodbill = backtakeoutfoodbillDao.getOneBacktakeOutBill();
        // A request with no detail rows is returned exactly as the DAO gave it, without the date
        // check or formatting.
        if (backtakeoutfoodbill != null && !Utils.isListNull(backtakeoutfoodbill.getPartItem())) {
            String paydate = carryOverDateService.getDate(2);
            Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBeanByOutorderid(backtakeoutfoodbill.getOutorderid());
            if (takeoutfoodbill != null && !StringUtils.isEmpty(takeoutfoodbill.getPaydate())
                    && !paydate.equals(takeoutfoodbill.getPaydate())) {//如果创建时间不是中台当前时间，则判定为非本日退单
                // The map carries atype 0 together with orderid, outorderid and refundId to
                // updateBacktakeoutfoodbill, and the method then returns null, so a caller never
                // receives a request from an earlier paydate.
                Map<String, Object> updateMap = new HashMap<>(4);
                updateMap.put("atype", 0);//非本日退单，标记为历史退单
                updateMap.put("orderid", takeoutfoodbill.getOrderid());
                updateMap.put("outorderid", takeoutfoodbill.getOutorderid());
                updateMap.put("refundId", backtakeoutfoodbill.getRefundId());
                takeoutfoodbillService.updateBacktakeoutfoodbill(updateMap);
                backtakeoutfoodbill = null;
            } else {
                // Changes the returned rows in place. The item name gains the properties suffix
                // unless it is empty or "常规" ("Rice" with "Large" becomes "Rice/Large"), and
                // refundprice becomes the line total: 5.0 × partcount 2 gives 10.0, and a null
                // price gives 0.
                for (Backtakeoutfoodbilldetailed backtakeoutfoodbilldetailed : backtakeoutfoodbill.getPartItem()) {
                    if (!StringUtils.isEmpty(backtakeoutfoodbilldetailed.getProperties()) && !"常规".equals(backtakeoutfoodbilldetailed.getProperties())) {
                        backtakeoutfoodbilldetailed.setItemname(backtakeoutfoodbilldetailed.getItemname() + "/" + backtakeoutfoodbilldetailed.getProperties());
                    }
                    //退款金额 = 退款单价 * 退菜份数
                    backtakeoutfoodbilldetailed.setRefundprice(backtakeoutfoodbilldetailed.getRefundprice() == null ? 0 : backtakeoutfoodbilldetailed.getRefundprice() * backtakeoutfoodbilldetailed.getPartcount());
                }
            }
        }
        return backtakeoutfoodbill;
    }

    /**
     * 对接eco，同步部分退单申请数据
     *
     * @param data
     */
    @Override
    public void getPartOrder(String data) {
        synchronized (parOrderObject) {
            getEcoPartOrderS(data);
        }
    }

    @Transactional
    public void getEcoPartOrderS(String data) {
        try {
            if (StringUtils.isEmpty(data)) {
                return;
            }
            EcoPartOrder ecoPartOrder = JSONObject.parseObject(data, EcoPartOrder.class);
            Backtakeoutfoodbill backtakeoutfoodbill = new Backtakeoutfoodbill();
            BeanUtils.copyProperties(ecoPartOrder, backtakeoutfoodbill);
            Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBeanByOutorderid(backtakeoutfoodbill.getOutorderid());
            // An unknown outorderid is dropped without any log entry.
            if (takeoutfoodbill == null) return;
            if (!StringUtils.isEmpty(takeoutfoodbill.getPaydate()) && !carryOverDateService.getDate(2).equals(takeoutfoodbill.getPaydate())) {//如果创建时间不是中台当前时间，则判定为非本日退单
                backtakeoutfoodbill.setAtype(0);//非本日退单，标记为历史退单
            } else {
                backtakeoutfoodbill.setAtype(2);//部分退款申请
            }
            backtakeoutfoodbill.setOrderid(takeoutfoodbill.getOrderid());
            // This check comes after atype and orderid are set, but the method still returns
            // without saving anything when the push has no items.
            if (Utils.isListNull(ecoPartOrder.getPartItem())) {
                logger.info("订单编号：" + backtakeoutfoodbill.getOutorderid() + " ，部分退单申请没有提供退菜菜品，请检查云端推送数据");
                return;
            }
            List<Backtakeoutfoodbilldetailed> backtakeoutfoodbilldetailedList = new ArrayList<>();
            for (EcoPartOrderDetail ecoPartOrderDetail : ecoPartOrder.getPartItem()) {
                // The box fee is folded into a single unit. With partcount 3, originalprice 2 and
                // refundprice 1.5, the prices become 6 and 4.5 and partcount becomes 1, so a later
                // per-unit multiplication leaves the totals unchanged.
                if ("餐盒费".equals(ecoPartOrderDetail.getItemname())) {//餐盒费总价=原单价*退菜份数
                    ecoPartOrderDetail.setOriginalprice(ComputeUtil.mul(ecoPartOrderDetail.getPartcount(), ecoPartOrderDetail.getOriginalprice()));
                    ecoPartOrderDetail.setRefundprice(ComputeUtil.mul(ecoPartOrderDetail.getPartcount(), ecoPartOrderDetail.getRefundprice()));
                    ecoPartOrderDetail.setPartcount(1d);//餐盒费退菜份数都是1
                }
                Backtakeoutfoodbilldetailed backtakeoutfoodbilldetailed = new Backtakeoutfoodbilldetailed();
                BeanUtils.copyProperties(ecoPartOrderDetail, backtakeoutfoodbilldetailed);
                // Each detail row is linked to its header by refundId and by the stored bill's
                // orderid and outorderid, not by values taken from the push.
                backtakeoutfoodbilldetailed.setRefundId(backtakeoutfoodbill.getRefundId());
                backtakeoutfoodbilldetailed.setOrderid(takeoutfoodbill.getOrderid());
                backtakeoutfoodbilldetailed.setOutorderid(takeoutfoodbill.getOutorderid());
                backtakeoutfoodbilldetailedList.add(backtakeoutfoodbilldetailed);
            }
            backtakeoutfoodbill.setPartItem(backtakeoutfoodbilldetailedList);
            List<Backtakeoutfoodbill> backtakeoutfoodbillList = new ArrayList<>();
            backtakeoutfoodbillList.add(backtakeoutfoodbill);
            // The single request is wrapped in a list because setBacktakeoutfoodbill takes a list.
            takeoutfoodbillService.setBacktakeoutfoodbill(backtakeoutfoodbillList);
            logger.info("订单编号：" + backtakeoutfoodbill.getOutorderid() + " ，门店收到一笔[部分退单]申请：" + JSONArray.toJSONString(backtakeoutfoodbillList));
        } catch (Exception e) {
            // Every failure, including a JSON parse error, is caught and logged here, so the
            // caller gets no signal that the request was not stored.
            logger.info("部分退单数据解析失败：" + data + e.getMessage(), e);
        }
    }

    /**
     * 自动处理平台已完成或未给出状态的部分退单申请，返回生成的单据编号
     */
    public List<String> autoBackPartOrder() {
        // Only requests stored with atype 2, meaning same-day partial refund requests, are
        // candidates.
        Map<String, Object> backMap = new HashMap<>(3);
        backMap.put("atype", 2);
        List<String> billIds = new ArrayList<>();
        List<Backtakeoutfoodbill> backtakeoutfoodbills = backtakeoutfoodbillDao.getBackTakeOutBillBy(backMap);//查询部分退单申请列表
        if (!Utils.isListNull(backtakeoutfoodbills)) {
            for (Backtakeoutfoodbill backtakeoutfoodbill : backtakeoutfoodbills) {
                if (Utils.isListNull(backtakeoutfoodbill.getPartItem())) {
                    continue;
                }
                // The first detail row's partstatus stands for the whole request. An empty value
                // or "2" leads to automatic processing, "3" is only logged as rejected, and any
                // other value is skipped silently.
                String partstatus = backtakeoutfoodbill.getPartItem().get(0).getPartstatus();
                if (!StringUtils.isEmpty(partstatus) && !"2".equals(partstatus)) {
                    if ("3".equals(partstatus)) {
                        logger.info("订单编号：" + backtakeoutfoodbill.getOutorderid() + "，平台已经驳回了部分退单申请");
                    }
                }else{
                    // A null or empty refundId becomes an empty prefix, so refundId "R1" with
                    // outorderid "O9" gives "R1_O9-BFT", while a missing refundId gives "_O9-BFT".
                    if(outorderids.contains((StringUtils.isEmpty(backtakeoutfoodbill.getRefundId())?"":backtakeoutfoodbill.getRefundId())+"_"+backtakeoutfoodbill.getOutorderid() + "-BFT")){
                        continue;
                    }
                    TakeOutFoodReq takeOutFoodReq = new TakeOutFoodReq();
                    takeOutFoodReq.setOutorderid(backtakeoutfoodbill.getOutorderid());
                    takeOutFoodReq.setOrderid(backtakeoutfoodbill.getOrderid());
                    takeOutFoodReq.setAtype(1);
                    // atype 1 and autobackpart 1 mark the request as an automatic approval of a
                    // partial refund for concurrent.
                    takeOutFoodReq.setAutobackpart(1);//1为自动同意退单
                    try {
                        Map<String, Object> autoBackPartOrderMap = concurrent(null,takeOutFoodReq, null, null);
                        // A bill number is collected only when the result has code "0" and a
                        // non-empty billId. Any other result is logged but not returned.
                        if(autoBackPartOrderMap!=null && "0".equals(autoBackPartOrderMap.get("code").toString()) && autoBackPartOrderMap.get("billId")!=null && !"".equals(autoBackPartOrderMap.get("billId").toString())){
                            billIds.add(autoBackPartOrderMap.get("billId").toString());
                        }
                        logger.info("订单编号：" + backtakeoutfoodbill.getOutorderid() + "，平台已经完成部分退单，门店自动处理部分退单结果：" + autoBackPartOrderMap);
                    } catch (BusinessException e) {
                        logger.info("订单编号：" + backtakeoutfoodbill.getOutorderid() + "，平台已经完成部分退单，门店自动处理部分退单失败：" + e.getMap());
                    } catch (Exception e) {
                        logger.info("订单编号：" + backtakeoutfoodbill.getOutorderid() + "，平台已经完成部分退单，门店自动处理部分退单失败！系统异常");
                    }
                }
            }
        }
        return billIds;
    }

    @Override
    public List<String> getBackOrders(String data) {
        synchronized (backOrderObj) {
            return getBackOrdersS(data);
        }
    }

    /*
     * Handles one order notice that the cloud takeaway gateway pushes as JSON. It parses the notice
     * and loads the takeaway bills for the current business day, then branches on the notice type to
     * update local bills, refund rows and the notice-confirmation table. Most branches only gather
     * work into two lists: new confirmation rows and automatic refunds. After the branch, the method
     * acknowledges the notice, inserts the gathered rows in one batch and then runs the automatic
     * refunds. Bill IDs from settlement changes, delivery-mode changes and automatic refunds are
     * returned, and any exception is logged and swallowed.
     */

    /*
     * Spring service bean whose collaborators are all field-injected; apart from these it holds only
     * the logger and the static outorderids list.
     */

    /**
     * Returns null in three cases: data is empty, no bills exist for the business day, or a type
     * 81 partial-refund update returns true. Otherwise it returns the collected bill IDs, which
     * may be an empty list, including after an exception.
     */
    @Transactional
    public List<String> getBackOrdersS(String data){
        List<String> billIds = new ArrayList<>();
        try{
            // Empty input returns null before any lookup, so nothing is acknowledged or stored.
            if(StringUtils.isEmpty(data)) return null;
            ObjectMapper objectMapper = new ObjectMapper();
            // The mapper is used only to read the gateway reply in the type 18 branch.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);


            // The organization's ognno is sent as posNo to the gateway and passed to the final
            // acknowledgement.
            Organizations organizations = cacheService.getOrganizations();

            Takeoutfoodbillnotice takeoutfoodbillnotice = JSONObject.parseObject(data, Takeoutfoodbillnotice.class);

            // Every branch compares a bill's paydate with this business date to tell current-day
            // orders from orders of a day already past.
            String paydate = carryOverDateService.getDate(2);
            TakeOutFoodReq takeOutFoodReq=new TakeOutFoodReq();
            // The same value -11 is set on three filters and the business date on the fourth; the
            // returned list is the pool every branch searches by outorderid.
            takeOutFoodReq.setPayType(-11);
            takeOutFoodReq.setOrderSource(-11);
            takeOutFoodReq.setOrderStatus(-11);
            takeOutFoodReq.setPaydate(paydate);
            List<Takeoutfoodbill> takeoutfoodbillList = takeoutfoodbillDao.getTakeOutBill(takeOutFoodReq);
            // With no bills for the day the method returns null, so even notice types that need no
            // bill, such as 17, are neither acknowledged nor stored.
            if(Utils.isListNull(takeoutfoodbillList)) return null;
            // takeOutFoodNotices holds confirmation rows to be batch-inserted after the branch;
            // autoBackOrderList holds type 4 notices to refund automatically at the end.
            List<TakeOutFoodNotice> takeOutFoodNotices = new ArrayList<>();
            List<Takeoutfoodbillnotice> autoBackOrderList = new ArrayList<>();
            String msgType = "";
            // Type 17, per its label, is the customer withdrawing a refund request: the new row is
            // stored as handled (status 1), and every existing type 11 row for the order is marked
            // handled too.
            if(takeoutfoodbillnotice.getType() == 17){
                msgType = "【客人取消退单申请】";
                logger.info(msgType + "订单编号："+takeoutfoodbillnotice.getOutorderid()+" , 订单ID "+takeoutfoodbillnotice.getId()+" , 17 客人已取消退单申请，外卖平台只有一次申请退单机会，后后续不会再有退单申请，否则系外卖平台问题");
                TakeOutFoodNotice takeOutFoodNotice = new TakeOutFoodNotice();
                takeOutFoodNotice.setId(takeoutfoodbillnotice.getId());
                takeOutFoodNotice.setOutorderid(takeoutfoodbillnotice.getOutorderid());
                takeOutFoodNotice.setType(takeoutfoodbillnotice.getType());
                takeOutFoodNotice.setStatus(1);
                List<TakeOutFoodNotice> takeOutFoodNoticesExist = new ArrayList<>();
                Map<String,Object> bMap = new HashMap<>();
                bMap.put("outorderid",takeoutfoodbillnotice.getOutorderid());
                // This lookup is keyed on outorderid alone, so rows of every type come back, which
                // is why the loop filters on type 11.
                takeOutFoodNoticesExist = takeOutFoodNoticeDao.getByOutOrderid(bMap);
                if(takeOutFoodNoticesExist!=null&&takeOutFoodNoticesExist.size()>0){
                     for(TakeOutFoodNotice takeOutFoodNotice1:takeOutFoodNoticesExist){
                         if(takeOutFoodNotice1.getType()==11){
                             takeOutFoodNoticeService.updateNoticeStatus(takeOutFoodNotice1.getId());
                         }
                     }
                }
                // Unlike the 11, 13 and 3 branches, no check for an existing row of the same type
                // is made before queuing.
                takeOutFoodNotices.add(takeOutFoodNotice);
            }else if(takeoutfoodbillnotice.getType() == 11 || takeoutfoodbillnotice.getType() == 13){
                if(takeoutfoodbillnotice.getType() == 11) msgType = "【客人申请退单（需要确认）】";
                if(takeoutfoodbillnotice.getType() == 13) msgType = "【客人催单】";
                TakeOutFoodNotice takeOutFoodNotice = new TakeOutFoodNotice();
                takeOutFoodNotice.setId(takeoutfoodbillnotice.getId());
                takeOutFoodNotice.setOutorderid(takeoutfoodbillnotice.getOutorderid());
                takeOutFoodNotice.setType(takeoutfoodbillnotice.getType());
                for (Takeoutfoodbill bill : takeoutfoodbillList) {
                    //营业日已过的订单，通知状态为已处理
                    if(!StringUtils.isEmpty(bill.getPaydate()) && !paydate.equals(bill.getPaydate())
                            && takeoutfoodbillnotice.getOutorderid().equals(bill.getOutorderid())){
                        takeOutFoodNotice.setStatus(1);
                        continue;
                    }
                    takeOutFoodNotice.setStatus(0);
                }
                // The lookup is keyed on both type and outorderid, so a repeated push of the same
                // type for the same order queues no second row.
                List<TakeOutFoodNotice> takeOutFoodNoticesExist = new ArrayList<>();
                Map<String,Object> bMap = new HashMap<>();
                bMap.put("type",takeoutfoodbillnotice.getType());
                bMap.put("outorderid",takeoutfoodbillnotice.getOutorderid());
                //type+outorderid在推送消息确认表中已经存在，则不往消息确认表中存了，没有才往消息确认表里存
                takeOutFoodNoticesExist = takeOutFoodNoticeDao.getByOutOrderid(bMap);
                if(takeOutFoodNoticesExist==null || takeOutFoodNoticesExist.size()==0 ){
                    takeOutFoodNotices.add(takeOutFoodNotice);
                }
            }else if(takeoutfoodbillnotice.getType() == 4){
                // Type 4 is a refund that needs no confirmation; the first bill matching the
                // outorderid decides whether an automatic refund is queued.
                msgType = "【客人申请退单（不需要确认）】";
                for (Takeoutfoodbill bill : takeoutfoodbillList) {
                    if(takeoutfoodbillnotice.getOutorderid().equals(bill.getOutorderid())){
                        //营业日已过的订单不进行自动退单
                        if(!StringUtils.isEmpty(bill.getPaydate()) && !StringUtils.isEmpty(paydate) && !paydate.equals(bill.getPaydate())){
                            break;
                        }
                        boolean need = true;
                        Map<String,Object> bMap = new HashMap<>();
                        bMap.put("outorderid",takeoutfoodbillnotice.getOutorderid());
                        //先查询确认通知表中是否存在退单类型为需要确认的记录
                        List<TakeOutFoodNotice> takeOutFoodNoticeList = takeOutFoodNoticeDao.getByOutOrderid(bMap);
                        if(!Utils.isListNull(takeOutFoodNoticeList)){
                            for(TakeOutFoodNotice takeOutFoodNotice:takeOutFoodNoticeList){
                                if(takeOutFoodNotice.getType()==11){
                                    //状态改为已处理
                                    if(takeOutFoodNotice.getStatus()==0){
                                        // The status update runs on a separate thread, so it is
                                        // outside this method's thread-bound transaction and is
                                        // not waited for.
                                        new Thread(()->takeOutFoodNoticeService.updateNoticeStatus(takeOutFoodNotice.getId())).start();
                                    }
                                    if(bill.getTofbstatur()==18){//如果账单状态是已退款的话，后续不进行自动退单操作
                                        need = false;
                                    }
                                    break;
                                }
                            }
                        }
                        if(need){
                            // The notice carries the live bill and a separate property copy taken
                            // now, for the refund step after the branch.
                            takeoutfoodbillnotice.setOrderid(bill.getOrderid());
                            takeoutfoodbillnotice.setTakeoutfoodbill(bill);
                            Takeoutfoodbill takeoutfoodbillCopy = new Takeoutfoodbill();
                            BeanUtils.copyProperties(bill,takeoutfoodbillCopy);
                            takeoutfoodbillnotice.setTakeoutfoodbillCopy(takeoutfoodbillCopy);
                            autoBackOrderList.add(takeoutfoodbillnotice);
                            // The break limits this to one automatic refund per notice.
                            break;
                        }
                    }
                }

            }else if(takeoutfoodbillnotice.getType() == 18){
                // Type 18 is a cancelled delivery. For the matching bill it builds a message of
                // the form
                // thirdpartycancellationofdelivery;source#dayIndex;orderid;outorderid;isnotificationdelivery;deliveryName,
                // for example thirdpartycancellationofdelivery;3#12;A1;B1;2;name.
                msgType = "【客人取消配送】";
                logger.info(msgType + "订单编号："+takeoutfoodbillnotice.getOutorderid()+" , 收到云端推送的取消配送通知："+ JSONObject.toJSONString(takeoutfoodbillnotice));
                StringBuffer udpmsg = new StringBuffer();
                for (Takeoutfoodbill bill : takeoutfoodbillList) {
                    if(bill.getOutorderid().equals(takeoutfoodbillnotice.getOutorderid())){
                        // This default is sent when the bill has no delivery entry whose type
                        // equals its isnotificationdelivery value.
                        String deliveryName = "未知配送商";
                        udpmsg.append("thirdpartycancellationofdelivery;");
                        udpmsg.append(bill.getSource());
                        udpmsg.append("#");
                        udpmsg.append(bill.getDayIndex());
                        udpmsg.append(";");
                        udpmsg.append(bill.getOrderid());
                        udpmsg.append(";");
                        udpmsg.append(bill.getOutorderid());
                        udpmsg.append(";");
                        udpmsg.append(bill.getIsnotificationdelivery());
                        udpmsg.append(";");
                        if(!Utils.isListNull(bill.getDeliveryList())){
                            for(Takeoutfoodbilldelivery delivery : bill.getDeliveryList()){
                                if(Objects.equals(delivery.getDeliveryType(), bill.getIsnotificationdelivery())){
                                    deliveryName = delivery.getDeliveryName();
                                    break;
                                }
                            }
                        }
                        udpmsg.append(deliveryName);
                        // The flag is reset to 0 and saved only when it is not already 0, which
                        // avoids writing a bill that is unchanged.
                        if(bill.getIsnotificationdelivery() != 0){
                            bill.setIsnotificationdelivery(0);
                            takeoutfoodbillService.updateByOutOrderid(bill,0);
                        }
                        break;
                    }
                }
                // The local notice status is updated first; the gateway is then asked to mark the
                // notice updated, with the notice id in bizContent.
                Map<String,String> gatewayMap = new HashedMap();
                gatewayMap.put("posNo",organizations.getOgnno());
                takeOutFoodNoticeService.updateNoticeStatus(takeoutfoodbillnotice.getId());
                gatewayMap.put("method","updateordernotice");
                JSONObject bizContent = new JSONObject();
                bizContent.put("id",takeoutfoodbillnotice.getId());
                gatewayMap.put("bizContent",bizContent.toJSONString());
                String result = HttpClientUtils.postMapForEach(PathUtil.getPZOrderPlatformUrl() + "takeaway/eco", gatewayMap, 10000, 2);
                if(result == null){
                    logger.info(msgType + "订单编号："+takeoutfoodbillnotice.getOutorderid()+"，更新取消配送消息状态失败，门店或云端网络异常，系统将自动重试");
                }
                // The reply is read as a JSON map in which code "0" means success and msg carries
                // the gateway's text.
                Map resMap = objectMapper.readValue(result, Map.class);
                if(!"0".equals(resMap.get("code"))){
                    logger.info(msgType + "订单编号："+takeoutfoodbillnotice.getOutorderid()+"，更新取消配送消息状态失败，云端接口提示："+resMap.get("msg"));
                }else{
                    logger.info(msgType + "订单编号："+takeoutfoodbillnotice.getOutorderid()+"，更新取消配送消息状态成功");
                }
                // udpmsg is non-empty only if a bill matched above, so no message is published for
                // an unknown order.
                if(udpmsg.length() > 0){
                    logger.info(msgType + "订单编号："+takeoutfoodbillnotice.getOutorderid()+"，第三方取消配送消息开始发送");
                    MqPublisher.sendMessage(udpmsg.toString());
                    logger.info(msgType + "订单编号："+takeoutfoodbillnotice.getOutorderid()+"，第三方取消配送消息发送成功");
                }
            }
            else if (takeoutfoodbillnotice.getType() == 14) {
                // Type 14 is a settlement change. It handles only bills of source 9 with the
                // notice's outorderid, and stops at the first such bill.
                msgType = "【结算信息变更】";
                logger.info(msgType + "订单编号："+ takeoutfoodbillnotice.getOutorderid() + " , 收到云端推送的结算信息变更通知："+ JSONObject.toJSONString(takeoutfoodbillnotice));
                for (Takeoutfoodbill bill : takeoutfoodbillList) {
                        if(!bill.getOutorderid().equals(takeoutfoodbillnotice.getOutorderid()) || bill.getSource() != 9){
                            continue;
                        }
                        Takeoutfoodbill changeTakeoutfoodbill = null;
                        //当前业务日返回订单状态，否者返回的订单状态是null
                        if(!StringUtils.isEmpty(bill.getPaydate()) &&  paydate.equals(bill.getPaydate())){
                            Map<String,Object> mMap = new HashMap<>();
                            mMap.put("outorderid",takeoutfoodbillnotice.getOutorderid());
                            Map<String,Object> changeMap = getOrderStatus(mMap);
                            if("0".equals(changeMap.get("code").toString())){
                                List<Takeoutfoodbill> takeoutfoodbills = (List<Takeoutfoodbill>) changeMap.get("list");
                                if(!Utils.isListNull(takeoutfoodbills)){
                                    changeTakeoutfoodbill = takeoutfoodbills.get(0);
                                }
                            }
                        }
                        if(changeTakeoutfoodbill != null){
                            // The local bill and the first fetched bill go to concurrent; a billId
                            // is kept only when code is "0" and billId is non-empty.
                            Map<String, Object> changeResultMap = concurrent(null,null,bill,changeTakeoutfoodbill);
                            if(changeResultMap != null && "0".equals(changeResultMap.get("code").toString()) && changeResultMap.get("billId") != null  && !"".equals(changeResultMap.get("billId").toString())){
                                billIds.add(changeResultMap.get("billId").toString());
                            }
                        }
                        break;
                }
            }
            else if(takeoutfoodbillnotice.getType() == 71){
                // Type 71 is the platform switching an order from platform delivery to store
                // delivery. It takes the same steps as type 14, for any source, but calls
                // concurrent71.
                msgType = "【饿了么平台配送转自配送】";
                logger.info(msgType + "订单编号："+ takeoutfoodbillnotice.getOutorderid() + " , 收到云端推送的平台转自配送通知："+ JSONObject.toJSONString(takeoutfoodbillnotice));
                for (Takeoutfoodbill bill : takeoutfoodbillList) {
                    if(!bill.getOutorderid().equals(takeoutfoodbillnotice.getOutorderid())){
                        continue;
                    }
                    Takeoutfoodbill changeTakeoutfoodbill = null;
                    //当前业务日返回订单状态，否者返回的订单状态是null
                    if(!StringUtils.isEmpty(bill.getPaydate()) &&  paydate.equals(bill.getPaydate())){
                        Map<String,Object> mMap = new HashMap<>();
                        mMap.put("outorderid",takeoutfoodbillnotice.getOutorderid());
                        Map<String,Object> changeMap = getOrderStatus(mMap);
                        if("0".equals(changeMap.get("code").toString())){
                            List<Takeoutfoodbill> takeoutfoodbills = (List<Takeoutfoodbill>) changeMap.get("list");
                            if(!Utils.isListNull(takeoutfoodbills)){
                                changeTakeoutfoodbill = takeoutfoodbills.get(0);
                            }
                        }
                    }
                    if(changeTakeoutfoodbill != null){
                        Map<String, Object> changeResultMap = concurrent71(bill,changeTakeoutfoodbill);
                        if(changeResultMap != null && "0".equals(changeResultMap.get("code").toString()) && changeResultMap.get("billId") != null  && !"".equals(changeResultMap.get("billId").toString())){
                            billIds.add(changeResultMap.get("billId").toString());
                        }
                    }
                    break;
                }
            }else if(takeoutfoodbillnotice.getType() == 3){
                // Type 3 is the customer completing the order; its confirmation row is always
                // stored as handled (status 1).
                msgType = "【客人操作订单完成】";
                TakeOutFoodNotice takeOutFoodNotice = new TakeOutFoodNotice();
                takeOutFoodNotice.setId(takeoutfoodbillnotice.getId());
                takeOutFoodNotice.setOutorderid(takeoutfoodbillnotice.getOutorderid());
                takeOutFoodNotice.setType(takeoutfoodbillnotice.getType());
                takeOutFoodNotice.setStatus(1);
                //如果退单变成了整单，更改退单表中的退单类型atype=0
                for (Takeoutfoodbill bill : takeoutfoodbillList) {
                    if(takeoutfoodbillnotice.getOutorderid().equals(bill.getOutorderid())){
                        //线上部分退款变成整单完成，修改退款表数据
                        List<Backtakeoutfoodbill> backtakeoutfoodbills = backtakeoutfoodbillDao.getBacktakeOutBill(null,bill.getOrderid(),bill.getOutorderid(),0);
                        if(!Utils.isListNull(backtakeoutfoodbills) ){
                            // Only the first refund row is inspected. If its atype is null or 2,
                            // it is set to 0 so that the refund record matches a whole-order
                            // completion.
                            if(backtakeoutfoodbills.get(0).getAtype() == null || backtakeoutfoodbills.get(0).getAtype() == 2){
                                Map<String,Object> updateMap = new HashMap<>(4);
                                updateMap.put("atype", 0);
                                updateMap.put("orderid", bill.getOrderid());
                                updateMap.put("outorderid", bill.getOutorderid());
                                takeoutfoodbillService.updateBacktakeoutfoodbill(updateMap);
                            }
                        }
                        Map<String,Object> bMap = new HashMap<>();
                        bMap.put("outorderid",takeoutfoodbillnotice.getOutorderid());
                        //从消息确认表中查询是不是存在消息类型是11的退单
                        List<TakeOutFoodNotice> takeOutFoodNoticeList = takeOutFoodNoticeDao.getByOutOrderid(bMap);
                        if(!Utils.isListNull(takeOutFoodNoticeList)){
                            // The loop stops at the first type 11 row; only an unhandled one
                            // (status 0) is marked handled, on a separate thread.
                            for(TakeOutFoodNotice notice:takeOutFoodNoticeList){
                                //未处理的类型11退单消息改为已处理，订单已按整单完成
                                if(notice.getType()==11&&notice.getStatus()==0){
                                    new Thread(()->takeOutFoodNoticeService.updateNoticeStatus(notice.getId())).start();
                                    break;
                                }else if(notice.getType()==11&&notice.getStatus()==1){
                                    break;
                                }
                            }
                        }
                        // Status 5 is saved only when the bill is not already in it.
                        if(bill.getTofbstatur() != 5){
                            bill.setTofbstatur(5);
                            takeoutfoodbillService.updateByOutOrderid(bill,0);
                        }
                    }
                }
                List<TakeOutFoodNotice> takeOutFoodNotices_exist = new ArrayList<>();
                Map<String,Object> bMap = new HashMap<>();
                bMap.put("type",takeoutfoodbillnotice.getType());
                bMap.put("outorderid",takeoutfoodbillnotice.getOutorderid());
                // The same type plus outorderid check as for 11 and 13 keeps a repeated completion
                // push from adding a second row.
                takeOutFoodNotices_exist = takeOutFoodNoticeDao.getByOutOrderid(bMap);
                if(takeOutFoodNotices_exist==null||takeOutFoodNotices_exist.size()==0 ){
                    takeOutFoodNotices.add(takeOutFoodNotice);
                }
            }else if(takeoutfoodbillnotice.getType()==81){
            // Type 81 is a change to order details after a partial refund. It needs non-empty
            // data, and skips bills from a past business day, bills already refunded (18) and
            // bills completed (5).
            msgType = "【外卖部分退单后订单信息变更】";
                //取出订单信息，查看订单有没有过当前营业日，过了的修改通知状态为已处理，其他的直接调用部分退单成功接口
                if(!StringUtils.isEmpty(takeoutfoodbillnotice.getData()) && !Utils.isListNull(takeoutfoodbillList)){
                    for (Takeoutfoodbill bill : takeoutfoodbillList) {
                        if(takeoutfoodbillnotice.getOutorderid().equals(bill.getOutorderid())){
                            if(!StringUtils.isEmpty(bill.getPaydate()) &&  !StringUtils.isEmpty(paydate)){
                                if(!paydate.equals(bill.getPaydate())){
                                    logger.info(msgType + "订单编号："+bill.getOutorderid()+" 订单营业日已过，部分退单订单信息变更消息状态直接改为已处理");
                                    break;
                                }
                            }
                            if(bill.getTofbstatur() != null && bill.getTofbstatur() == 18){
                                logger.info(msgType + "订单编号："+bill.getOutorderid()+" 订单已经退单，部分退单订单信息变更消息状态直接改为已处理");
                                break;
                            }
                            //已完成状态，不再处理
                            if(bill.getTofbstatur() == 5){
                                logger.info(msgType + "订单编号："+bill.getOutorderid()+" 订单已经完成，部分退单订单信息变更消息状态直接改为已处理");
                                break;
                            }
                            // When updateBackPartOrderPrice returns true, the method returns null
                            // at once, skipping the acknowledgement, the batch insert and
                            // automatic refunds.
                            if(updateBackPartOrderPrice(takeoutfoodbillnotice,msgType,bill)) return null;
                        }
                    }
                }
        }
            // Reached by every type, including types no branch handles, so each notice that got
            // this far is acknowledged with its id, outorderid and type.
            updateordernotice(organizations.getOgnno(), takeoutfoodbillnotice.getId(), takeoutfoodbillnotice.getOutorderid(), takeoutfoodbillnotice.getType());
            if(!Utils.isListNull(takeOutFoodNotices)){
                // All rows queued by the branches are inserted in one call, and only when at least
                // one was queued.
                takeOutFoodNoticeService.batchInserFromCloud(takeOutFoodNotices);
            }
            //自动退单
            if(!Utils.isListNull(autoBackOrderList)){
                for(Takeoutfoodbillnotice backOrder:autoBackOrderList){
                    //已在自动退单中的订单跳过
                    if(outorderids.contains(backOrder.getOutorderid()+"-ZDT")){
                        continue;
                    }else{
                        backOrder.setReason("不需要服务员确认，自动退单！");
                        // Only the map is passed to concurrent, holding orderid, notice id, atype
                        // 18, the reason and type 4, while the bill arguments stay null. This is
                        // the opposite of the type 14 call, which passes only bills.
                        Map<String,Object> backMap = new HashMap<>(5);
                        backMap.put("orderid", backOrder.getOrderid());
                        backMap.put("id", backOrder.getId());
                        backMap.put("atype", 18);
                        backMap.put("reason", "不需要服务员确认，自动退单！");
                        backMap.put("type", 4);
                        Map<String,Object> autoBackResultMap = concurrent(backMap, null,null,null);
                        // A billId is collected only when code is "0" and billId is present and
                        // non-empty.
                        if(autoBackResultMap != null && "0".equals(autoBackResultMap.get("code").toString()) && autoBackResultMap.get("billId") != null  && !"".equals(autoBackResultMap.get("billId").toString())){
                            billIds.add(autoBackResultMap.get("billId").toString());
                        }
                    }
                }
            }
        }catch (Exception e){
            // The raw input is logged with the error, and the exception is not rethrown, so the
            // caller always gets the list.
            logger.info("gateway返回整单退单数据："+ data + e.getMessage(), e);
        }
        // This holds IDs from types 14, 71 and 4 only; other types return an empty list.
        return  billIds;
    }

    /*
     * Applies order-change and partial-refund notices from external takeout platforms to the locally
     * stored takeout order and its bill, bill lines and payment rows. The concurrent entry points
     * serialize work on this bean's monitor, then call the transactional methods through the Spring
     * bean from the application context so their transaction settings take effect.
     * updateBackPartOrderPrice reprices a bill from amounts in a notice's JSON. changeTakeoutfoodbill
     * copies local identity fields onto the incoming order, saves it, adjusts delivery-fee lines by
     * source, and then rebuilds the bill totals and three payment rows.
     */

    /**
     * Returns true when the bill, its payments or its lines are missing (logged and skipped), and
     * false both after repricing and when the order has no bill id.
     */
    public boolean updateBackPartOrderPrice(Takeoutfoodbillnotice takeoutfoodbillnotice, String msgType, Takeoutfoodbill takeoutfoodbill) {
        if (!StringUtils.isEmpty(takeoutfoodbill.getBillid())) {
            // The notice data must be a JSON object; getDoubleValue yields 0.0 for an absent key,
            // so a missing amount resets the matching field to zero rather than leaving it as it
            // was.
            JSONObject dataJson = JSON.parseObject(takeoutfoodbillnotice.getData());
            double merchant_act_total_amt = dataJson.getDoubleValue("merchant_act_total_amt");
            double plat_service_amt = dataJson.getDoubleValue("plat_service_amt");
            double fore_income_amt = dataJson.getDoubleValue("fore_income_amt");

            Bill bill = billDao.get(takeoutfoodbill.getBillid());
            if (bill == null) {
                logger.info(msgType + "订单编号：" + takeoutfoodbill.getOutorderid() + " 订单未找到，部分退单订单信息变更消息不处理");
                return true;
            }
            List<Billpay> billPays = billpayDao.getByBillid(bill.getBillid());
            if (Utils.isListNull(billPays)) {
                logger.info(msgType + "订单编号：" + takeoutfoodbill.getOutorderid() + " 订单支付方式未找到，部分退单订单信息变更消息不处理");
                return true;
            }
            List<Billdetailed> billdetaileds = billdetailedDao.getByBillid(bill.getBillid());
            if (Utils.isListNull(billdetaileds)) {
                logger.info(msgType + "订单编号：" + takeoutfoodbill.getOutorderid() + " 订单菜品明细未找到，部分退单订单信息变更消息不处理");
                return true;
            }
            double consume = 0;
            for (Billdetailed billdetailed : billdetaileds) {
                // Rows with a package item id are left out of both the repricing and the consume
                // sum, so only top-level lines make up the total.
                if (!StringUtils.isEmpty(billdetailed.getPackageitemid())) {
                    continue;
                }
                // The line named "商家活动支出" takes the notice's merchant_act_total_amt on the bill
                // line, and the takeout line with the same item name is saved with the same value;
                // only the first matching takeout line is changed.
                if ("商家活动支出".equals(billdetailed.getDishesname())) {
                    billdetailed.setPricea(merchant_act_total_amt);
                    billdetailed.setPrice(merchant_act_total_amt);

                    List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList = takeoutfoodbill.getItems();
                    for (Takeoutfoodbilldetailed takeoutfoodbilldetailed : takeoutfoodbilldetailedList) {
                        if ("商家活动支出".equals(takeoutfoodbilldetailed.getItemname())) {
                            takeoutfoodbilldetailed.setPrice(merchant_act_total_amt);
                            takeoutfoodbilldetailed.setPricea(merchant_act_total_amt);
                            takeoutfoodbilldetailedDao.update(takeoutfoodbilldetailed);
                            break;
                        }
                    }
                }
                // Consume is the sum of count × pricea over the kept lines, e.g. 2 × 15 + 1 × 10 =
                // 40, using the line price already replaced above.
                consume = ComputeUtil.add(consume, ComputeUtil.mul(billdetailed.getCount(), billdetailed.getPricea()));
            }
            bill.setConsume(consume);
            // Delivery pay is added only for delivery types 5, 6 and 86; with consume 40, type 5
            // and delivery pay 6, totalconsume is 46, while any other type leaves it at 40.
            bill.setTotalconsume(ComputeUtil.add(consume, (takeoutfoodbill.getDeliverytype() == 5 || takeoutfoodbill.getDeliverytype() == 6 || takeoutfoodbill.getDeliverytype() == 86) ? takeoutfoodbill.getDeliverypay() : 0.0));
            for (Billpay billpay : billPays) {
                if (billpay.getPmid() == 808) {
                    billpay.setAmount(fore_income_amt);
                    billpay.setSourceamount(fore_income_amt);
                    // Stored pay is the amount in hundredths, cast to int, which drops any
                    // fraction; 30.5 gives 3050.
                    billpay.setStoredpay((int) ComputeUtil.mul(fore_income_amt, 100.0));
                    billpayDao.update(billpay);
                } else if (billpay.getPmid() == 810) {
                    billpay.setAmount(plat_service_amt);
                    billpay.setSourceamount(plat_service_amt);
                    billpay.setStoredpay((int) ComputeUtil.mul(plat_service_amt, 100.0));
                    billpayDao.update(billpay);
                } else if (billpay.getPmid() == 809) {
                    // The 809 row takes what is left of totalconsume after the two other amounts,
                    // e.g. 46 − 30 − 5 = 11; unlike the other two branches, no billpayDao.update
                    // call is made here.
                    double benefit = ComputeUtil.sub(ComputeUtil.sub(bill.getTotalconsume(), fore_income_amt), plat_service_amt);
                    billpay.setAmount(benefit);
                    billpay.setSourceamount(benefit);
                }
            }
            // Runs after totalconsume and the payment amounts are set, so it sees the new values;
            // bill and lines are saved only afterwards.
            checkOutService.doBillPriceForUpload(bill, billdetaileds, billPays);
            billDao.update(bill);
            billdetaileds.stream().forEach(o -> billdetailedDao.update(o));
        }
        return false;
    }

    /**
     * Same lock and dispatch as concurrent, limited to the order-change case; if either order is
     * null only the base result map is returned.
     */
    public Map<String, Object> concurrent71(Takeoutfoodbill takeoutfoodbill, Takeoutfoodbill changeTakeoutfoodbill) throws Exception {
        //同步锁
        synchronized (this) {
            //返回数据信息
            Map<String, Object> resultMap = new HashMap<String, Object>();
            //添加返回中间标识符
            resultMap.put("code", "0");
            // msg holds a map whose single key is "Successfuloperation!", mapped to null.
            resultMap.put("msg", new HashedMap() {
                {
                    put("Successfuloperation!", null);
                }
            });
            // When this check returns false, resultMap goes back at once and no order work is
            // done.
            if (!takeoutfoodbillService.getMenuid(resultMap)) {
                return resultMap;
            }
            if (takeoutfoodbill != null && changeTakeoutfoodbill != null) {
                // Fetching the bean rather than calling this.changeTakeoutfoodbill lets its
                // @Transactional rule apply; because this runs inside the synchronized block, the
                // transaction ends before the lock is released.
                EcoService ecoService = applicationContext.getBean("ecoServiceImpl", EcoService.class);
                ecoService.changeTakeoutfoodbill(takeoutfoodbill, changeTakeoutfoodbill);
                resultMap.put("billId", takeoutfoodbill.getBillid());
            }
            return resultMap;
        }
    }

    //用于处理并发
    public Map<String, Object> concurrent(Map<String, Object> map, TakeOutFoodReq takeOutFoodReq, Takeoutfoodbill takeoutfoodbill, Takeoutfoodbill changeTakeoutfoodbill) throws Exception {
        //同步锁
        synchronized (this) {
            //返回数据信息
            Map<String, Object> resultMap = new HashMap<String, Object>();
            //添加返回中间标识符
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Successfuloperation!", null);
                }
            });
            // When this check fails, no branch below runs.
            if (!takeoutfoodbillService.getMenuid(resultMap)) {
                return resultMap;
            }
            EcoService ecoService;
            // Only one branch runs, chosen in this order: a partial-refund request, then an order
            // pair, then the map; with all of them null the base code/msg map is returned.
            if (takeOutFoodReq != null) {
                ecoService = applicationContext.getBean("ecoServiceImpl", EcoService.class);
                // The returned map replaces resultMap entirely, so the code and msg entries set
                // above are not kept.
                resultMap = ecoService.backEcoPartOrder(takeOutFoodReq);
            } else if (takeoutfoodbill != null && changeTakeoutfoodbill != null) {
                ecoService = applicationContext.getBean("ecoServiceImpl", EcoService.class);
                ecoService.changeTakeoutfoodbill(takeoutfoodbill, changeTakeoutfoodbill);
                resultMap.put("billId", takeoutfoodbill.getBillid());
            } else {
                if (map != null) {
                    ecoService = applicationContext.getBean("ecoServiceImpl", EcoService.class);
                    // As with the partial refund, the map from backEcoOrder is returned instead of
                    // the base one.
                    resultMap = ecoService.backEcoOrder(map);
                }
            }
            return resultMap;
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeTakeoutfoodbill(Takeoutfoodbill takeoutfoodbill, Takeoutfoodbill changeTakeoutfoodbill) {
        // Orders in status 11, 5, 8 or 18 are logged and left untouched, and nothing is written.
        String orderstatus = changeTakeoutfoodbill.getOrderstatus();
        if ("11".equals(orderstatus) || "5".equals(orderstatus) || "8".equals(orderstatus) || "18".equals(orderstatus)) {
            logger.info("订单号：【" + changeTakeoutfoodbill.getOutorderid() + "】，订单状态为【" + orderstatus + "】，订单信息变更不处理！");
            return;
        }
        // Copies bill id, number, table, group, invoice, status and back amount from the stored
        // order, so the update keeps the local links and refund amount instead of taking whatever
        // the new order carries.
        changeTakeoutfoodbill.setBillid(takeoutfoodbill.getBillid());
        changeTakeoutfoodbill.setBillno(takeoutfoodbill.getBillno());
        changeTakeoutfoodbill.setTableid(takeoutfoodbill.getTableid());
        changeTakeoutfoodbill.setGroup(takeoutfoodbill.getGroup());
        changeTakeoutfoodbill.setInvoiceinfo(takeoutfoodbill.getInvoiceinfo());
        changeTakeoutfoodbill.setTofbstatur(takeoutfoodbill.getTofbstatur());
        changeTakeoutfoodbill.setBackamount(takeoutfoodbill.getBackamount());

        // The order row is saved before any bill work, so an early return below still leaves it
        // updated; the transaction rolls back on any Exception thrown later.
        takeoutfoodbillDao.update(changeTakeoutfoodbill);
        if (!StringUtils.isEmpty(takeoutfoodbill.getBillid())) {
            Bill bill = billDao.get(takeoutfoodbill.getBillid());
            // Source 9 reacts only to a change of delivery type between −1 and any other value; if
            // both old and new are −1, or both are not −1, the method returns here and skips the
            // bill recalculation further down.
            if (changeTakeoutfoodbill.getSource() == 9) {
                List<Takeoutfoodbilldetailed> changeItems = changeTakeoutfoodbill.getItems();
                List<Takeoutfoodbilldetailed> items = takeoutfoodbill.getItems();
                logger.info("原订单菜品信息：{}", JSON.toJSONString(items));
                logger.info("新获取菜品信息：{}", JSON.toJSONString(changeItems));
                int deliverytypeOld = takeoutfoodbill.getDeliverytype();
                int deliverytypeNew = changeTakeoutfoodbill.getDeliverytype();
                // Moving to type −1 adds the new order's "外送费" rows to the takeout detail table
                // and the bill lines.
                if (deliverytypeNew == -1) {
                    if(deliverytypeOld == -1){
                        return;
                    }
                    if (!Utils.isListNull(changeItems)) {
                        //平台配送转为自配送，增加外送费
                        List<Takeoutfoodbilldetailed> waisongNew = changeItems.stream().filter(i -> "外送费".equals(i.getItemname())).collect(Collectors.toList());
                        if (!Utils.isListNull(waisongNew)) {
                            logger.info("平台配送转自配送，增加外送费");
                            takeoutfoodbilldetailedDao.insert(waisongNew);
                            //同步更新bill表 billdetailed表
                            EcoService ecoService = applicationContext.getBean("ecoServiceImpl", EcoService.class);
                            // Goes through the Spring bean, as the concurrent methods do, rather
                            // than calling save2Billdetailed on this instance.
                            ecoService.save2Billdetailed(bill, waisongNew);
                        }
                    }
                } else {
                    // Moving away from type −1 removes the old "外送费" row; the rest of this branch
                    // runs only when the old type was −1.
                    if(deliverytypeOld != -1){
                        return;
                    }
                    if (!Utils.isListNull(items)) {
                        List<Takeoutfoodbilldetailed> waisongOld = items.stream().filter(i -> "外送费".equals(i.getItemname())).collect(Collectors.toList());
                        if (!Utils.isListNull(waisongOld)) {
                            logger.info("自配送转平台配送，取消外送费");
                            List<String> tofbdids = new ArrayList<>();
                            // Only the first fee row's id is deleted, and the same id is used as
                            // the bill-line detailed id, so each bill line is expected to share
                            // its takeout line's id.
                            tofbdids.add(waisongOld.get(0).getTofbdid());
                            takeoutfoodbilldetailedDao.deleteByTofbdids(tofbdids);
                            billdetailedDao.deleteByDetailedids(tofbdids);
                            logger.info("菜品删除成功（id）：[{}]", JSON.toJSONString(tofbdids));
                        }
                    }
                }
            } else if (changeTakeoutfoodbill.getSource() == 10) {
                List<Takeoutfoodbilldetailed> changeItems = changeTakeoutfoodbill.getItems();
                // Source 10 reads changeItems without a null check, unlike the source 9 branch.
                List<Takeoutfoodbilldetailed> deliveryfees = changeItems.stream().filter(o -> "外送费".equals(o.getItemname())).collect(Collectors.toList());
                if (Utils.isListNull(deliveryfees)) {
                    //转自配送后无外送费信息，打印送餐单
                    try {
                        // With no delivery fee, only a delivery slip is printed; print errors are
                        // logged and swallowed, and the method returns without recalculating the
                        // bill.
                        createDeliveryPrint(changeTakeoutfoodbill);
                    } catch (Exception e) {
                        logger.info("饿了么外卖转自配送后送餐单打印错误，" + e.getMessage());
                        e.printStackTrace();
                    }
                    return;
                }
                logger.info("获取到外送费信息：{}", JSON.toJSONString(deliveryfees));
                takeoutfoodbilldetailedDao.insert(deliveryfees);
                //同步更新bill表 billdetailed表
                save2Billdetailed(bill, deliveryfees);
            }

            // With no bill for the id, only the order and detail changes above are saved.
            if(bill != null){
                bill.setMember(takeoutfoodbill.getDinners_number());
                bill.setMessage(StringUtils.isEmpty(takeoutfoodbill.getComment()) ? "" : takeoutfoodbill.getComment());
                // Sums earlier refunds for this order: refundPrice adds each record's refund
                // price, and backDishesPrice adds originalprice × partcount of each refunded part
                // item.
                List<Backtakeoutfoodbill> backtakeoutfoodbillList = backtakeoutfoodbillDao.getBacktakeOutBill(null,takeoutfoodbill.getOrderid(),takeoutfoodbill.getOutorderid(),1);
                double backDishesPrice = 0;
                double refundPrice = 0;
                if(!Utils.isListNull(backtakeoutfoodbillList)){
                    for(Backtakeoutfoodbill backtakeoutfoodbillF : backtakeoutfoodbillList){
                        refundPrice = ComputeUtil.add(refundPrice,backtakeoutfoodbillF.getRefundPrice().doubleValue());
                        if(!Utils.isListNull(backtakeoutfoodbillF.getPartItem())){
                            for(Backtakeoutfoodbilldetailed backtakeoutfoodbilldetailed : backtakeoutfoodbillF.getPartItem()){
                                backDishesPrice = ComputeUtil.add(backDishesPrice,ComputeUtil.mul(backtakeoutfoodbilldetailed.getOriginalprice().doubleValue(),backtakeoutfoodbilldetailed.getPartcount().doubleValue()));
                            }
                        }
                    }
                }
                bill.setDayIndex(takeoutfoodbill.getDayIndex());
                // Consume and totalconsume both become the stored order's total minus refunded
                // dishes, e.g. 100 − 10 = 90; the no-consume fields are reset to zero.
                bill.setTotalconsume(ComputeUtil.sub(takeoutfoodbill.getTotalprice(),backDishesPrice));
                bill.setConsume(ComputeUtil.sub(takeoutfoodbill.getTotalprice(),backDishesPrice));
                bill.setVouchernoconsume(0.0);
                bill.setNoconsume(0.0);
                List<Billpay> billpayList = billpayDao.getByBillid(bill.getBillid());
                List<Billpay> newbillpayList = new ArrayList<>();
                logger.info("美团账单信息变更后，修改订单前，新的美团订单：" + JSONObject.toJSONString(changeTakeoutfoodbill));
                // Real price is the new end price minus the back amount copied in above (0 when
                // null), e.g. 80 − 5 = 75.
                double realprice = ComputeUtil.sub(changeTakeoutfoodbill.getEndprice(),changeTakeoutfoodbill.getBackamount() != null ? changeTakeoutfoodbill.getBackamount().doubleValue() : 0.0);//实收
                // Discount is total − end price − service money − refunded dishes + refunds, e.g.
                // 100 − 80 − 8 − 10 + 3 = 5.
                double discountPrice = ComputeUtil.add(ComputeUtil.sub(ComputeUtil.sub(ComputeUtil.sub(changeTakeoutfoodbill.getTotalprice(),changeTakeoutfoodbill.getEndprice()),changeTakeoutfoodbill.getServicemoney()),backDishesPrice),refundPrice);

                // An existing 992 row gets the real price; on the last pass a new 992 row is built
                // when that last row is not 992 and the real price is nonzero. An empty payment
                // list never enters the loop, so nothing is added.
                for(int i = 0;i < billpayList.size();i++){
                    Billpay billpay = billpayList.get(i);
                    boolean exists = false;
                    if(billpay.getPmid() == 992){
                        billpay.setAmount(realprice);
                        billpay.setSourceamount(billpay.getAmount());
                        // As above, stored pay is the amount in hundredths truncated to int; the
                        // 804 and 991 rows below set it to 0 instead.
                        billpay.setStoredpay((int) ComputeUtil.mul(billpay.getAmount(), 100.0));
                        newbillpayList.add(billpay);
                        exists = true;
                    }
                    if(i + 1 == billpayList.size() && !exists && realprice != 0.0){
                        billpay = new Billpay();
                        billpay.setBillpayid(UUID.randomUUID().toString());
                        billpay.setPmid(992);
                        billpay.setAmount(realprice);
                        billpay.setSourceamount(billpay.getAmount());
                        billpay.setStoredpay((int) ComputeUtil.mul(billpay.getAmount(), 100.0));
                        billpay.setPmname("美团外卖实收");
                        newbillpayList.add(billpay);
                    }
                }

                // Same pattern for the 804 row, which takes the new order's service money.
                for(int i = 0;i < billpayList.size();i++){
                    Billpay billpay = billpayList.get(i);
                    boolean exists = false;
                    if(billpay.getPmid() == 804){
                        billpay.setAmount(changeTakeoutfoodbill.getServicemoney());
                        billpay.setSourceamount(billpay.getAmount());
                        billpay.setStoredpay(0);
                        newbillpayList.add(billpay);
                        exists = true;
                    }
                    if(i + 1 == billpayList.size() && !exists && changeTakeoutfoodbill.getServicemoney() != 0.0){
                        billpay = new Billpay();
                        billpay.setBillpayid(UUID.randomUUID().toString());
                        billpay.setPmid(804);
                        billpay.setAmount(changeTakeoutfoodbill.getServicemoney());
                        billpay.setSourceamount(billpay.getAmount());
                        billpay.setStoredpay(0);
                        billpay.setPmname("美团外卖佣金");
                        newbillpayList.add(billpay);
                    }
                }

                // Same pattern for the 991 row, which takes the discount worked out above.
                for(int i = 0;i < billpayList.size();i++){
                    Billpay billpay = billpayList.get(i);
                    boolean exists = false;
                    if(billpay.getPmid() == 991){
                        billpay.setAmount(discountPrice);
                        billpay.setSourceamount(billpay.getAmount());
                        billpay.setStoredpay(0);
                        newbillpayList.add(billpay);
                        exists = true;
                    }
                    if(i + 1 == billpayList.size() && !exists && discountPrice != 0.0){
                        billpay = new Billpay();
                        billpay.setBillpayid(UUID.randomUUID().toString());
                        billpay.setPmid(991);
                        billpay.setAmount(discountPrice);
                        billpay.setSourceamount(billpay.getAmount());
                        billpay.setStoredpay(0);
                        billpay.setPmname("美团外卖折扣");
                        newbillpayList.add(billpay);
                    }
                }

                //保存变更
                if(!Utils.isListNull(newbillpayList)){
                    // Writes the changed and new rows together; payment rows with other pmids are
                    // not in the list and stay as they are.
                    billpayDao.batchReplaceBillPayList(newbillpayList);
                }
                //改变账单状态
                bill.setUploadstatus(-1);
                bill.setRealprice(realprice);
                billDao.update(bill);
                //饿了么外卖转自配送后打印送餐单
                if(changeTakeoutfoodbill.getSource() == 10){
                    try {
                        createDeliveryPrint(changeTakeoutfoodbill);
                    }catch (Exception e){
                        logger.info("饿了么外卖转自配送后送餐单打印错误，" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Deletes lines missing from the new item list before adding new ones, so the additions are
     * not affected by the delete step.
     */
    private void updateTakeoutfoodbilldetailed(List<Takeoutfoodbilldetailed> changeItems, List<Takeoutfoodbilldetailed> items, Bill bill) {
        deleteNoExistBilldetailed(changeItems, items);
        addNewBilldetailed(changeItems, items, bill);
    }

    /*
     * Keeps a store's takeaway orders in step with the cloud order gateway and with the in-store bill.
     * updateordernotice and getOrderStatus post form maps to the gateway's takeaway endpoint and turn
     * its JSON reply into a result map with a code and a message-key map. getOrderStatus also
     * refreshes the saved takeaway order and rebuilds its dish rows from the returned order. When an
     * order's dishes change, addNewBilldetailed and deleteNoExistBilldetailed compare old and new dish
     * rows by tofbdid. They insert or delete the matching takeaway rows, and save2Billdetailed with
     * billdetailedBatchInsert turns newly inserted rows into bill detail rows.
     */

    /**
     * 保存新的菜品到账单明细中
     * @param changeItems 变化后的菜品
     * @param items 已存在的菜品
     * @param bill 账单信息
     */
    private void addNewBilldetailed(List<Takeoutfoodbilldetailed> changeItems, List<Takeoutfoodbilldetailed> items, Bill bill) {
        // Collects the changed dishes whose tofbdid matches no existing dish, so only rows not yet
        // stored get inserted. Each changed item is checked against every existing item.
        List<Takeoutfoodbilldetailed> newItems =  new ArrayList<>();
        // If either list is null or empty, nothing matches. An empty changeItems gives no new
        // rows, and an empty items list makes every changed dish new.
        if (Utils.isListNull(changeItems) == false) {
            for (Takeoutfoodbilldetailed changeItem : changeItems) {
                boolean exitFlag = false;
                if (Utils.isListNull(items) == false) {
                    for (Takeoutfoodbilldetailed item : items) {
                        // 判断刷新的菜品是否已经存在
                        if (changeItem.getTofbdid().equals(item.getTofbdid())){
                            exitFlag = true;
                            break;
                        }
                    }
                }
                if (exitFlag == false) {
                    newItems.add(changeItem);
                }
            }
        }
        logger.info("获取到的新的需要入库的菜品信息：{}", JSON.toJSONString(newItems));
        // Guarding on a non-empty list also meets save2Billdetailed's need for at least one
        // element, since it reads newItems.get(0).
        if (Utils.isListNull(newItems) == false) {
        	//新增外卖菜品
            takeoutfoodbilldetailedDao.insert(newItems);
            save2Billdetailed(bill, newItems);
        }
    }

    @Override
    public void save2Billdetailed(Bill bill, List<Takeoutfoodbilldetailed> newItems) {
        // Precondition: newItems must be non-empty. The takeaway order is looked up by the first
        // item's outorderid, which assumes every item in the call belongs to the same order.
        Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBeanByOutorderid(newItems.get(0).getOutorderid());
        Map<String,Object> reqMap = getOrderDishesReq(1,takeoutfoodbill,1,0);
        OrderDishesReq orderDishesReq = (OrderDishesReq) reqMap.get("orderDishesReq");

        logger.info("外卖信息变更，产生新orderDishesReq：{}", JSON.toJSONString(orderDishesReq));

        // One timestamp and one random batch id are shared by every bill detail row produced in
        // this call, grouping them as a single ordering round.
        Date orderTime = new Date(); // 点菜时间
        String orderBatch = IdUtil.randomUUID(); // 点菜批次
        HashSet<String> packList = new HashSet<>(); // 套餐组合ID列表
        List<Billdetailedlist> billdetailedlistList = new ArrayList<>(); // 账单明细列表
        List<BilldetailedPractice> billdetailedPracticeList = new ArrayList<>(); // 菜品做法
        List<BilldetailedTopping> billdetailedToppingList = new ArrayList<>(); // 菜品加料
        Billlist billlist = new Billlist();
        // The Bill's matching properties are copied into a Billlist because that is the type
        // createBilldetailedlist and billdetailedBatchInsert take. Its billid later decides where
        // item numbering resumes.
        BeanUtils.copyProperties(bill, billlist);
        Table table = tableDao.getByTableno(orderDishesReq.getTableNo());
        Organizations organizations = cacheService.getOrganizations(); // 当前机构
        String dayover = carryOverDateService.getDate(2);
        int ptidNow = periodschemetimeService.getPtidNow(true);
        // The staff member and the diner are both resolved from the first dish in the request,
        // using its epNo and useEpNo respectively.
        Userinfo deskclerk = userInfoService.getByEpnoOrPhone(((DishesListBean) orderDishesReq.getDishesList().get(0)).getEpNo()); // 员工信息

        Userinfo ordermember = userInfoService.getByEpnoOrPhone(((DishesListBean) orderDishesReq.getDishesList().get(0)).getUseEpNo()); // 用餐人信息

        // The detail, practice and topping lists start empty and are handed in. Only
        // billdetailedlistList is read back afterwards, and it is what gets logged and inserted.
        orderDishesService.createBilldetailedlist(null, null, packList, billdetailedlistList, billdetailedPracticeList, billdetailedToppingList, billlist, table, orderDishesReq, organizations, orderTime,
                dayover, ptidNow, ordermember, deskclerk, orderBatch);
        logger.info("封装好的菜品明细：[{}]", JSON.toJSONString(billdetailedlistList));

        billdetailedBatchInsert(billlist, billdetailedlistList);
    }

    /**
     * 批量新增点菜菜品信息
     * @param billlist  账单主表信息
     * @param billdetailedlistList  需新增的菜品信息列表
     */
    private void billdetailedBatchInsert(Billlist billlist, List<Billdetailedlist> billdetailedlistList) {

        // Nothing is written when the bill is null or the list is empty.
        if (billlist!=null && !Utils.isListNull(billdetailedlistList)){
        
	        // Numbering starts at 0 for a bill without an id. Otherwise it continues from the
	        // highest item order already stored for that bill.
	        int itemOrder=0;
	        if (!StringUtils.isEmpty(billlist.getBillid())){
	            itemOrder = billdetailedDao.getMaxItemOrder(billlist.getBillid());
	        }
	        for (Billdetailedlist billdetailedlist : billdetailedlistList){
	            // Each new row gets the next number in list order. If the bill's current maximum
	            // is 5, three new rows get 6, 7 and 8.
	            itemOrder=itemOrder+1;
	            billdetailedlist.setItemorder(itemOrder);
	            // A weigh id of 0 is stored as null, while a null id stays null.
	            if (billdetailedlist.getWeighdnid()!=null && billdetailedlist.getWeighdnid()==0)
	                billdetailedlist.setWeighdnid(null);
	        }
	
	        billdetailedDao.insertByBilldetailedlist(billdetailedlistList);
	        
	        logger.info("新菜品信息入库成功：{}", JSON.toJSONString(billdetailedlistList));
        }
    }

    /**
     * 删除变化后已经不在的菜品
     * @param changeItems 变化后的菜品
     * @param items 已存在的菜品
     */
    private void deleteNoExistBilldetailed(List<Takeoutfoodbilldetailed> changeItems, List<Takeoutfoodbilldetailed> items) {
        // Gathers the ids of existing dishes that no longer appear in the changed list. This is
        // the mirror image of the matching in addNewBilldetailed.
        List<String> tofbdids = new ArrayList<>();
        if (Utils.isListNull(items) == false) {
            for (Takeoutfoodbilldetailed item : items) {
                // 判断已存在的菜品是否已经被移除
                boolean exitFlag = false;
                if (Utils.isListNull(changeItems) == false) {
                    for (Takeoutfoodbilldetailed changeItem : changeItems) {
                        if (item.getTofbdid().equals(changeItem.getTofbdid())) {
                            exitFlag = true;
                            break;
                        }
                    }
                }
                if (exitFlag == false) {
                    logger.info("需删除的新拉取不存在的菜品：{}", JSON.toJSONString(item));
                    tofbdids.add(item.getTofbdid());
                }
            }
        }
        // The same id list is used for both deletes, so bill detail rows are removed by the
        // tofbdid values of the dropped takeaway dishes.
        if (Utils.isListNull(tofbdids) == false) {
            takeoutfoodbilldetailedDao.deleteByTofbdids(tofbdids);
            this.billdetailedDao.deleteByDetailedids(tofbdids);
            logger.info("菜品删除成功（id）：[{}]", JSON.toJSONString(tofbdids));
        }
    }

    /**
     * Tells the gateway that a cloud order notice has been handled. It returns the success map on
     * a "0" reply and throws BusinessException carrying a code and message-key map otherwise. type
     * is used only in the log text.
     */
    public Map<String,Object> updateordernotice(String ognno,String id,String outorderid,int type){

        //最终返回的map
        Map<String,Object> resultMap = new HashedMap();

        // The success result is prepared up front and returned unchanged only when every check
        // below passes.
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});

        //参数map
        Map<String,String> updateMap = new HashedMap();
        // The gateway request is a form map naming the store's posNo, the organisation's omsid,
        // the method, and a JSON bizContent holding the notice id.
        updateMap.put("posNo",ognno);
        updateMap.put("omsid",String.valueOf(cacheService.getOrganizations().getOmsid()));
        updateMap.put("method","updateordernotice");

        JSONObject bizContent = new JSONObject();
        bizContent.put("id",id);

        updateMap.put("bizContent",bizContent.toJSONString());

        // The 10000 and 2 arguments are passed straight through to the HTTP helper. A null reply
        // is treated below as a timeout or network failure.
        String updateResult = HttpClientUtils.postMapForEach(PathUtil.getPZOrderPlatformUrl()+"takeaway/eco", updateMap,10000, 2);

        String msg  = "订单编号：" + outorderid + " , 订单ID " + id + " , 订单类型 3订单完成 4退单不需要确认 11退单需要确认 13催单 17取消退单申请 18第三方配送取消：" + type;

        if(updateResult==null){
            logger.info(msg + "，调用gateway接口updateordernotice更改云端订单为已处理状态 --> 超时或网络异常");

            // The result map is changed to a failure and then thrown inside the exception rather
            // than returned.
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thestoreorcloudnetworkisabnormal,pleasetryagainlater!", null);
            }});
            throw  new BusinessException(resultMap);
        }

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES , false);

        Map<String, Object> updateResultMap = new HashMap();
        // 将返回的记录转换为map
        try {
            logger.info(msg + "，调用gateway接口updateordernotice更改云端订单为已处理状态 --> 执行结果：" + updateResult);

            // If the reply cannot be parsed, the exception is swallowed and updateResultMap stays
            // empty. Its missing "code" then fails the "0" check below, so a BusinessException is
            // still thrown.
            updateResultMap = objectMapper.readValue(updateResult, Map.class);
        } catch (IOException e) {
        }

        // Only a string "0" counts as success. A numeric 0 in the JSON reply would be read as an
        // Integer and fail this comparison.
        if (!"0".equals(updateResultMap.get("code"))){
            logger.info(msg + "，更新sys_takeoutfoodbillnotice的fdb_status状态失败: " + updateResultMap.get("msg"));

            resultMap.put("code", updateResultMap.get("code"));
            // The map is copied into a final local so the anonymous HashedMap initialiser below
            // can capture it.
            Map finalUpdateResultMap = updateResultMap;
            resultMap.put("msg", new HashedMap() {{
                // The message key carries a {0} placeholder, and its argument array holds the
                // gateway's own message.
                put("Callingthegatewayinterfaceupdateordernoticefailed,{0}", new Object[]{finalUpdateResultMap.get("msg")});
            }});
            throw  new BusinessException(resultMap);
        }

        return resultMap;
    }

    @Transactional
    public Map<String, Object> getOrderStatus(Map<String, Object> reqMap) {
        Map<String, Object> resultMap = new HashMap<>();
        Organizations organizations = cacheService.getOrganizations();
        // A missing outorderid is turned into an empty string so the single isEmpty check below
        // covers both null and "".
        String outorderid = (reqMap.get("outorderid") == null) ? "" : reqMap.get("outorderid").toString();
        if (StringUtils.isEmpty(outorderid)){
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap(){{put("Thetakeawayorderdoesnotexist!",null);}});
            return resultMap;
        }
        //参数map
        Map<String,String> updateMap = new HashedMap();
        updateMap.put("posNo",organizations.getOgnno());
        updateMap.put("method","getorderstatus");

        JSONObject bizContent = new JSONObject();
        bizContent.put("outorderid",outorderid);

        updateMap.put("bizContent",bizContent.toJSONString());

        String result = HttpClientUtils.postMapForEach(PathUtil.getPZOrderPlatformUrl() + "takeaway/eco", updateMap,10000, 2);

        String msg = "订单编号：" + outorderid + " , 查询订单信息骑手信息，gateway返回结果：" + result;

        logger.info(msg);

        if (result == null) {
            logger.info(msg + "，调用gateway接口getorderstatus查询订单信息骑手信息 --> 超时或网络异常");
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap(){{put("Operationfailed",null);}});
            return resultMap;
        }

        // 将返回的记录转换为map
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES , false);

        try {
            Map<String, Object> gatewayMap = objectMapper.readValue(result, Map.class);

            if (!"0".equals(gatewayMap.get("code"))){
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap(){{put("Operationfailed",null);}});
                return resultMap;
            }

            // The order payload sits under the "eco" key. Its own "success" flag is compared as
            // text, so both boolean true and the string "true" pass.
            Map ecoMap = (Map)gatewayMap.get("eco");

            if ("true".equals(String.valueOf(ecoMap.get("success")))){
                // The raw map is written back to JSON and read again as EcoOrder, which types the
                // fields. FAIL_ON_UNKNOWN_PROPERTIES is off, so unmapped fields are ignored.
                EcoOrder ecoOrder = objectMapper.readValue(objectMapper.writeValueAsString(ecoMap), new TypeReference<EcoOrder>(){});

                // Empty dayindex and null delivery pay are given defaults before the properties
                // are copied into Takeoutfoodbill.
                if (StringUtils.isEmpty(ecoOrder.getDayindex()))
                    ecoOrder.setDayindex("0");

                if (ecoOrder.getOrderdeliverypay() == null)
                    ecoOrder.setOrderdeliverypay(0.0);


                ecoOrder.setDeliverypay(ecoOrder.getOrderdeliverypay()); // 订单配送费
                Takeoutfoodbill takeoutfoodbill = new Takeoutfoodbill(); // 订单信息关联实体类
                BeanUtils.copyProperties(ecoOrder, takeoutfoodbill);
                // deliverytype comes in as a string and must parse as an integer, or parseInt
                // throws.
                takeoutfoodbill.setDeliverytype(Integer.parseInt(ecoOrder.getDeliverytype()));
                takeoutfoodbill.setDinners_number(ecoOrder.getDinnersnumber());
                // For delivery types 5, 6 and 86, delivery pay is added to the total. For example,
                // total 30 and delivery pay 5 give a payamount of 35, and any other type gives 30.
                takeoutfoodbill.setPayamount((takeoutfoodbill.getDeliverytype() == 5 || takeoutfoodbill.getDeliverytype() == 6 || takeoutfoodbill.getDeliverytype() == 86) ? ComputeUtil.add(takeoutfoodbill.getTotal(),takeoutfoodbill.getDeliverypay()) : takeoutfoodbill.getTotal());
                List<Takeoutfoodbill> takeoutfoodbillList = new ArrayList<>();
                // The order header is written here, but the dish rows built on the next line are
                // only attached to the returned object, not stored by this method.
                takeoutfoodbillService.updateByOutOrderid(takeoutfoodbill,1);
                List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList = getTakeoutfoodbilldetaileds(organizations, ecoOrder, takeoutfoodbill);
                takeoutfoodbill.setItems(takeoutfoodbilldetailedList);
                takeoutfoodbillList.add(takeoutfoodbill);
                resultMap.put("list",takeoutfoodbillList);
            }

        } catch (IOException e) {
            // A parse failure is only printed, and the method still falls through to the success
            // code below.
            e.printStackTrace();
        }

        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});

        return resultMap;
    }

    /**
     * Flattens the order's dishes into takeaway detail rows, each followed by its own sub-item
     * rows. Every row gets a new random tofbdid, so ids differ on every call even for the same
     * order.
     */
    private List<Takeoutfoodbilldetailed> getTakeoutfoodbilldetaileds(Organizations organizations, EcoOrder ecoOrder, Takeoutfoodbill takeoutfoodbill) {
        List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList = new ArrayList<>();
        List<EcoOrderDetail> ecoOrderDetailList = ecoOrder.getItems() == null ? new ArrayList<EcoOrderDetail>() : ecoOrder.getItems();
        for (EcoOrderDetail ecoOrderDetail : ecoOrderDetailList) {
            // Nulls and blanks are defaulted before copying: packid "0", count and price 0.0,
            // is_discount 0. Nature and properties are trimmed, with blanks becoming "".
            if (StringUtils.isEmpty(ecoOrderDetail.getPackid()))
                ecoOrderDetail.setPackid("0"); // 套餐ID
            if (ecoOrderDetail.getItemcount() == null)
                ecoOrderDetail.setItemcount(0.0);
            if (ecoOrderDetail.getPrice() == null)
                ecoOrderDetail.setPrice(0.0);// 原价
            if (ecoOrderDetail.getIs_discount() == null)
                ecoOrderDetail.setIs_discount(0);
            ecoOrderDetail.setNature((StringUtils.isEmpty(ecoOrderDetail.getNature()) || ecoOrderDetail.getNature().trim().length()==0) ? "" : ecoOrderDetail.getNature().trim()); // 菜品属性组合
            ecoOrderDetail.setProperties((StringUtils.isEmpty(ecoOrderDetail.getProperties()) || ecoOrderDetail.getProperties().trim().length()==0) ? "" : ecoOrderDetail.getProperties().trim()); // 菜品标签

            Takeoutfoodbilldetailed takeoutfoodbilldetailed = new Takeoutfoodbilldetailed(); // 订单信息关联菜品实体类
            BeanUtils.copyProperties(ecoOrderDetail, takeoutfoodbilldetailed);
            takeoutfoodbilldetailed.setTofbdid(IdUtil.randomUUID()); // 外卖订单菜品ID
            takeoutfoodbilldetailed.setOrderid(takeoutfoodbill.getOrderid()); // 订单ID
            takeoutfoodbilldetailed.setOutorderid(takeoutfoodbill.getOutorderid()); // 外卖订单号
            takeoutfoodbilldetailed.setOgnid(organizations.getOgnid()); // 机构ID

            // A packing-box fee line is collapsed to one unit whose price is the line total. For
            // example, count 3 at 2.0 becomes count 1 at 6.0.
            if ("餐盒费".equals(takeoutfoodbilldetailed.getItemname())) {
                takeoutfoodbilldetailed.setPrice(ComputeUtil.mul(takeoutfoodbilldetailed.getItemcount(), takeoutfoodbilldetailed.getPrice()));
                takeoutfoodbilldetailed.setItemcount(1.0);
            }
            // Top-level rows always get a markup of 0.0, while sub-items keep any copied markup
            // and default only a null one.
            takeoutfoodbilldetailed.setMarkupprice(0.0); // 客人加价超出的最低售价的金额
            takeoutfoodbilldetailedList.add(takeoutfoodbilldetailed);

            List<EcoOrderSubItem> ecoOrderSubItemList = (ecoOrderDetail.getSubitem() == null) ? new ArrayList<EcoOrderSubItem>() : ecoOrderDetail.getSubitem();
            for (EcoOrderSubItem ecoOrderSubItem : ecoOrderSubItemList) {
                Takeoutfoodbilldetailed subTakeoutfoodbilldetailed = new Takeoutfoodbilldetailed(); // 订单信息关联套餐菜品实体类
                BeanUtils.copyProperties(ecoOrderSubItem, subTakeoutfoodbilldetailed);
                subTakeoutfoodbilldetailed.setTofbdid(IdUtil.randomUUID()); // 外卖订单菜品ID
                // A sub-item is linked to its parent through packageitemid, which holds the
                // parent's new tofbdid. It also inherits the parent's order ids, packid and
                // organisation, so a parent with a blank packid gives its sub-items "0".
                subTakeoutfoodbilldetailed.setPackageitemid(takeoutfoodbilldetailed.getTofbdid());// 套餐子项菜品ID
                subTakeoutfoodbilldetailed.setOrderid(takeoutfoodbilldetailed.getOrderid()); // 订单ID
                subTakeoutfoodbilldetailed.setOutorderid(takeoutfoodbilldetailed.getOutorderid()); // 外卖订单号
                subTakeoutfoodbilldetailed.setPackid(takeoutfoodbilldetailed.getPackid());// 套餐ID
                subTakeoutfoodbilldetailed.setOgnid(takeoutfoodbilldetailed.getOgnid()); // 机构ID
                subTakeoutfoodbilldetailed.setMarkupprice((subTakeoutfoodbilldetailed.getMarkupprice() == null) ? 0.0 : subTakeoutfoodbilldetailed.getMarkupprice()); // 客人加价超出的最低售价的金额
                takeoutfoodbilldetailedList.add(subTakeoutfoodbilldetailed);
            }
        }
        return takeoutfoodbilldetailedList;
    }

    /*
     * Withdraws (refunds) a takeaway order. backEcoOrder validates the request map, loads the bill by
     * orderid and decides whether a refund may go ahead. If so, it hands off to backEcoOrderS through
     * the Spring proxy so that method runs in its own transaction. backEcoOrderS checks the store and
     * cross-day rules, splits and marks the bill on a full refund (atype 18), marks the notice
     * handled, posts an orderService request to the order platform gateway and turns the reply into a
     * code/msg result. Results use code "0" for success and "1" for failure, and msg is a one-entry
     * map from a message key with {n} placeholders to its argument array.
     */




    /**
     * The keys id, orderid, reason and atype must be present in reqMap, because toString() on a
     * missing value throws NullPointerException before any work is done. Only type is optional.
     */
    @Override
    @Transactional(rollbackFor=Exception.class)
    public Map<String,Object> backEcoOrder(Map<String,Object> reqMap) throws Exception {
        Map<String,Object> resultMap=new HashMap<>();
        String id=reqMap.get("id").toString();
        String orderid=reqMap.get("orderid").toString();
        Takeoutfoodbillnotice takeoutfoodbillnotice=new Takeoutfoodbillnotice();
        takeoutfoodbillnotice.setId(id);
        takeoutfoodbillnotice.setOrderid(orderid);
        if(reqMap.get("type") == null){
            takeoutfoodbillnotice.setType(11);
        }else{
            takeoutfoodbillnotice.setType(Integer.parseInt(reqMap.get("type").toString()));
        }
        takeoutfoodbillnotice.setReason(reqMap.get("reason").toString());
        //直接查询数据：
        Takeoutfoodbill takeoutfoodbill=takeoutfoodbillDao.selectByOrderid(orderid);
        // An unknown orderid returns code "1" at once, with the orderid as the message argument.
        if(takeoutfoodbill==null){
            resultMap.put("code","1");
            resultMap.put("msg",new HashedMap(){{put("[{0}]Takeawayorderdoesnotexist!", new Object[]{orderid});}});
            return resultMap;
        }
        //判断当前是否为退单状态
        if(takeoutfoodbill.getTofbstatur()!=18&&takeoutfoodbill.getOutorderid()!=null){
            //判断是否属于重复整单退操作
            if(Integer.parseInt(reqMap.get("atype").toString())==18&&outorderids.contains(takeoutfoodbill.getOutorderid()+"-ZDT")){
                resultMap.put("code","1");
                resultMap.put("msg",new HashedMap(){{put("Theorderhasbeenwithdrawn!",null);}});
                return resultMap;
            }
            takeoutfoodbillnotice.setOutorderid(takeoutfoodbill.getOutorderid());
            takeoutfoodbillnotice.setTakeoutfoodbill(takeoutfoodbill);
            takeoutfoodbillnotice.setTakeoutfoodbillCopy(takeoutfoodbill);
            // The bill is set as both the bill and its copy, so backEcoOrderS receives the same
            // instance twice. Its result map is returned as is, and a BusinessException thrown
            // inside propagates out of this transaction too.
            resultMap=applicationContext.getBean("ecoServiceImpl",EcoService.class).backEcoOrderS(takeoutfoodbillnotice,Integer.parseInt(reqMap.get("atype").toString()),takeoutfoodbillnotice.getType()==11?0:1);
        }else{
            // Even when no refund is possible, a notice with an id is still marked handled and
            // reported through updateordernotice, so it does not stay pending.
            if (!StringUtils.isEmpty(id)) {
                takeOutFoodNoticeService.updateNoticeStatus(id);
                this.updateordernotice(cacheService.getOrganizations().getOgnno(),takeoutfoodbillnotice.getId(),takeoutfoodbill.getOutorderid(), takeoutfoodbillnotice.getType());
            }
            resultMap.put("code","1");
            resultMap.put("msg",new HashedMap(){{put("Thetakeawayorderdoesnotexist!",null);}});
            return resultMap;
        }
        return resultMap;
    }



    /**
     * @param isautoback 0 手动退   其他 自动退
     */
    @Override
    @Transactional(rollbackFor=Exception.class,propagation= Propagation.REQUIRES_NEW)
    public Map<String,Object> backEcoOrderS(Takeoutfoodbillnotice backOrder,int atype,int isautoback) throws Exception {
        // code starts as "0" and is overwritten only on failure or by the platform's orderstatus
        // mapping. Every failure after the store check throws BusinessException, which rolls back
        // this REQUIRES_NEW transaction, including the bill status update.
        Map<String,Object> resultMap=new HashMap<>();
        resultMap.put("code","0");
        Organizations organizations=cacheService.getOrganizations();
        if(organizations==null){
            resultMap.put("code","1");
            resultMap.put("msg",new HashedMap(){{put("Thestoreinformationdoesnotexist,pleasecheckifthestoredataisnormal!",null);}});
            return resultMap;
        }
        String msg="";
        // isautoback only changes the log prefix; the refund steps are the same for manual and
        // automatic refunds.
        if(isautoback==0){
            msg="手动退单，订单编号："+backOrder.getOutorderid();
        }else{
            msg="自动退单，订单编号："+backOrder.getOutorderid();
        }
        logger.info(msg+"，退单开始，是否需要服务员确认："+backOrder.getType()+"（11需要 4不需要）");

        Takeoutfoodbill takeoutfoodbill=backOrder.getTakeoutfoodbill();
        String billId = takeoutfoodbill.getBillid();
        String sourceName = takeoutfoodbillService.getSourceName(takeoutfoodbill);
        // A full refund from a notice is refused when the bill has a paydate that differs from
        // carryOverDateService.getDate(2). The notice is still marked handled and reported before
        // returning code "1", and no exception is thrown, so nothing rolls back.
        if(atype==18&&!StringUtils.isEmpty(backOrder.getId())&&(!StringUtils.isEmpty(takeoutfoodbill.getPaydate())&&!carryOverDateService.getDate(2).equals(takeoutfoodbill.getPaydate()))){
            resultMap.put("code","1");
            resultMap.put("msg",new HashedMap(){{put("Storesarenotallowedtocross-daysettlementpleasegototake-outplatformforprocessing",null);}});
            logger.info(msg+" 门店不允许跨日反结，请到外卖平台处理");
            takeOutFoodNoticeService.updateNoticeStatus(backOrder.getId());
            this.updateordernotice(organizations.getOgnno(),backOrder.getId(),takeoutfoodbill.getOutorderid(),backOrder.getType());
            return resultMap;
        }


        logger.info(msg+"，退单开始，是否需要服务员确认："+backOrder.getType()+"（11需要 4不需要）");

        ObjectMapper objectMapper=new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Map pinZhiMap=new HashMap();

        int operation=atype;
        // On a full refund, the split runs through the proxy before the copy is given status 18
        // and saved. That saved status 18 is what backEcoOrder later reads to route repeat
        // requests to its else branch.
        if(operation==18){//退单需要拆单
            resultMap.put("msg",new HashedMap(){{put("Takeoutordersarewithdrawnsuccessfully!",null);}});
            applicationContext.getBean("ecoServiceImpl",EcoService.class).backOrderSplit(resultMap,organizations,msg,takeoutfoodbill);
            Takeoutfoodbill takeoutfoodbillCopy=backOrder.getTakeoutfoodbillCopy();
            takeoutfoodbillCopy.setTofbstatur(operation);
            takeoutfoodbillService.update(takeoutfoodbillCopy,0);
        }else{
            resultMap.put("msg",new HashedMap(){{put("Thetake-outorderstatusupdateissuccessful!",null);}});
        }

        Map<String,String> map=new HashedMap();
        map.put("posNo",organizations.getOgnno());
        map.put("omsid",String.valueOf(organizations.getOmsid()));

        String result=null;
        // The notice is updated before the gateway call. If the call returns a non-"0" code it
        // throws, undoing the split and status change above within this transaction.
        if (!StringUtils.isEmpty(backOrder.getId())) {
            takeOutFoodNoticeService.updateNoticeStatus(backOrder.getId());
            pinZhiMap=this.updateordernotice(organizations.getOgnno(),backOrder.getId(),takeoutfoodbill.getOutorderid(), backOrder.getType());
            if(!"0".equals(pinZhiMap.get("code"))){
                resultMap.put("code",pinZhiMap.get("code"));
                Map finalPinZhiMap3 = pinZhiMap;
                resultMap.put("msg",new HashedMap(){{put("Callingthegatewayinterfaceupdateordernoticefailed,{0}",new Object[]{finalPinZhiMap3.get("msg")});}});
                throw new BusinessException(resultMap);
            }
        }
        map.put("method","orderService");
        JSONObject bizContent=new JSONObject();
        bizContent.put("reason",backOrder.getReason());
        bizContent.put("orderid",backOrder.getOrderid());
        bizContent.put("operation",operation);
        // cashoid is a fresh random UUID on every call, so a retried refund sends a different
        // value each time.
        bizContent.put("cashoid",IdUtil.randomUUID());
        bizContent.put("push_delivery",1);//是否需要推送外卖平台
        map.put("bizContent", bizContent.toJSONString());
        result=HttpClientUtils.postMapForEach(PathUtil.getPZOrderPlatformUrl()+"takeaway/eco",map,10000,2);
        // A null result is treated as a timeout or network error and throws with code "1".
        if(result==null){
            logger.info("退单操作，订单编号："+backOrder.getOutorderid()+"，调用gateway接口orderService超时或网络异常");
            resultMap.put("code","1");
            resultMap.put("msg",new HashedMap(){{put("Thestoreorcloudnetworkisabnormal,pleasetryagainlater!",null);}});
            throw new BusinessException(resultMap);
        }
        // The gateway reply is read into a generic Map. Its "code" decides success, and a nested
        // "eco" map carries the platform's own verdict.
        pinZhiMap = objectMapper.readValue(result,Map.class);
        logger.info(msg+"，调用gateway接口orderService执行结果："+pinZhiMap);
        if("0".equals(pinZhiMap.get("code"))){
            Map ecoMap=(Map)pinZhiMap.get("eco");
            // When the platform reports failure, orderstatus decides the outcome. Missing, or any
            // value other than 0, 8, 18 or 21, throws. The listed values keep code "0" even though
            // the message text reads as a failure, because the order is already in a final state.
            if(!"true".equals(String.valueOf(ecoMap.get("success")))){
                logger.info(msg+"，ECO提示："+ecoMap.get("msg"));
                if(ecoMap.get("orderstatus")==null){
                    resultMap.put("msg",new HashedMap(){{put("Failedtowithdrawtheorder,{0}remind:{1}",new Object[]{sourceName,ecoMap.get("msg")});}});
                    resultMap.put("code","1");
                    throw new BusinessException(resultMap);
                }else{
                    if("0".equals(ecoMap.get("orderstatus").toString())){
                        resultMap.put("msg",new HashedMap(){{put("Chargebackfailed,{0}remind:{1}",new Object[]{sourceName,"theorderisinvalid!"});}});
                        resultMap.put("code","0");
                        logger.info(msg+"，退单成功！");
                    }else if("8".equals(ecoMap.get("orderstatus").toString())){
                        resultMap.put("msg",new HashedMap(){{put("Chargebackfailed,{0}remind:{1}",new Object[]{sourceName,"theorderhasbeenwithdrawn!"});}});
                        resultMap.put("code","0");
                        logger.info(msg+"，退单成功！");
                    }else if("18".equals(ecoMap.get("orderstatus").toString())){
                        resultMap.put("msg",new HashedMap(){{put("Chargebackfailed,{0}remind:{1}",new Object[]{sourceName,"theorderhasbeenwithdrawn!"});}});
                        resultMap.put("code","0");
                        logger.info(msg+"，退单成功！");
                    }else if("21".equals(ecoMap.get("orderstatus").toString())){
                        resultMap.put("msg",new HashedMap(){{put("Successfuloperation!",null);}});
                        resultMap.put("code","0");
                        logger.info(msg+"，退单成功！");
                    }else{
                        resultMap.put("msg",new HashedMap(){{put("Failedtowithdrawtheorder,{0}remind:{1}",new Object[]{sourceName,ecoMap.get("msg")});}});
                        resultMap.put("code","1");
                        throw new BusinessException(resultMap);
                    }
                }
            }

            if(atype==18&&"0".equals(resultMap.get("code").toString())){
                if(!outorderids.contains(takeoutfoodbill.getOutorderid()+"-ZDT")){
                    outorderids.add(takeoutfoodbill.getOutorderid()+"-ZDT");
                }else{
                    this.sendDing("订单编号："+takeoutfoodbill.getOutorderid()+"，发生重复整单退操作，请检查该笔订单是否存在问题！");
                }
            }

            if("0".equals(resultMap.get("code").toString())){
                resultMap.put("billId",StringUtils.isEmpty(billId) ? takeoutfoodbill.getBillid() : billId);


                //飞蛾打印根据打印类型打印退单单据
                Map<String,Object> printMap=new HashMap<>();
                // The three fixed values filter the printer bindings returned by getByPitWithPib.
                // Each binding is then checked against this bill by takeoutfoodbillIsprint.
                printMap.put("pitguid","3");
                printMap.put("pibguid","22");
                printMap.put("pibguid58","62");
                List<Printerdevicetypebill> feieprintList=printerdevicetypebillDao.getByPitWithPib(printMap);

                if(takeoutfoodbill!=null){
                    for(Printerdevicetypebill printerdevicetypebill:feieprintList){
                        if(billPrintService.takeoutfoodbillIsprint(printerdevicetypebill,takeoutfoodbill)){
                            Printerdevice printerdevice=printerdeviceDao.get(printerdevicetypebill.getPdguid());
                            // Only devices with pdtype 4 get a refund slip. Bindings whose device
                            // is missing or of another type are skipped without error.
                            if(printerdevice!=null&&printerdevice.getPdtype()==4){//飞蛾打印机
                                iFeiePrinterService.printBackBill(printerdevice, takeoutfoodbill);
                            }
                        }
                    }
                }

            }

            return resultMap;



        }else{
            // A non-"0" gateway code is copied into the result and thrown, so the notice update
            // and bill changes made earlier in this transaction roll back.
            logger.info(msg+"，调用gateway的orderService接口执行退单操作，执行结果："+pinZhiMap.get("msg"));
            resultMap.put("code",pinZhiMap.get("code"));
            Map finalPinZhiMap4 = pinZhiMap;
            resultMap.put("msg",new HashedMap(){{put("CallingthegatewayinterfaceorderServicefailed,{0}",new Object[]{finalPinZhiMap4.get("msg")});}});
            throw new BusinessException(resultMap);
        }

    }

    /*
     * Reverses a settled takeout order when the customer cancels it. backOrderSplit finds the bill
     * behind the takeout record and reverses its checkout. It then starts a background counter task on
     * the thread pool and withdraws every dish, un-gifting free ones. Finally it checks the emptied
     * bill out again with zeroed totals and passes the written-off items to handleWriteOffBill. Each
     * service call reports through a map with "code" and "msg"; on failure resultMap gets code "1" and
     * a message key with arguments, and a BusinessException is thrown.
     */

    /**
     * resultMap is both output and exception payload: "billId" is set once the bill is known, and
     * "code"/"msg" are filled just before any BusinessException is thrown.
     */
    @Override
    @Transactional
    public void backOrderSplit(Map<String, Object> resultMap,Organizations organizations, String msg, Takeoutfoodbill takeoutfoodbill) throws Exception{
        // A billid that is empty or "-1", or an empty billno, means the takeout record was never
        // linked to a bill. The bill is then looked up by outorderid, and a miss ends the call
        // quietly rather than failing.
        if (StringUtils.isEmpty(takeoutfoodbill.getBillid()) || "-1".equals(takeoutfoodbill.getBillid()) || StringUtils.isEmpty(takeoutfoodbill.getBillno())) {
            Bill bill = billDao.getByOutOrderid(takeoutfoodbill.getOutorderid());
            if (bill == null) {
                logger.info(msg + "，执行反结账操作失败，已结订单数据未找到，正常现象，忽略此消息");
                return;
            } else {
                takeoutfoodbill.setBillid(bill.getBillid());
                takeoutfoodbill.setBillno(bill.getBillno());
            }
        }
        if (outorderids.contains(takeoutfoodbill.getOutorderid() + "-ZDT")) {
            return;
        }
        resultMap.put("billId",takeoutfoodbill.getBillid());
        DrawBillReq drawBillReq = new DrawBillReq();
        // "-999" is used as the operator id for every automatic step in this flow: reversal,
        // withdrawal and gifting.
        drawBillReq.setEpno("-999");
        drawBillReq.setBillid(takeoutfoodbill.getBillid());
        drawBillReq.setRemark("客人退单");
        Bill bill = new Bill();
        // The copy is taken before billReverse runs, so bill keeps the billid and paytime read at
        // that moment. The background task and handleWriteOffBill both use this copy.
        BeanUtils.copyProperties(billDao.get(takeoutfoodbill.getBillid()),bill);
        Map<String, Object> billReverseMap = applicationContext.getBean("billReverseServiceImpl", BillReverseService.class).billReverse(drawBillReq);
        billReverseMap = languageDicService.messageSourceUtil("", billReverseMap);
        logger.info(msg + "，执行反结账操作，执行结果：" + billReverseMap.get("msg"));
        String code = billReverseMap.get("code").toString();
        // Only code "0" and codes 4002 to 4012 let the flow go on. For example, "4003" continues,
        // while "4001" or "4013" stop with the Checkoutreversedfailed message.
        if (!"0".equals(code) && !"4002".equals(code) && !"4003".equals(code) && !"4004".equals(code) && !"4005".equals(code) && !"4006".equals(code) && !"4007".equals(code) && !"4008".equals(code) && !"4009".equals(code) && !"4010".equals(code) && !"4012".equals(code) && !"4011".equals(code)) {
            resultMap.put("code","1");
            Map reverseMsgMap = billReverseMap;
            resultMap.put("msg",new HashedMap(){{ put("Checkoutreversedfailed:{0}",new Object[]{reverseMsgMap.get("msg")});}});
            throw new BusinessException(resultMap);
        }
        // The task runs on a pool thread, so the thread-local formatter belongs to that thread.
        // For example, a paytime becomes a string such as "2020-01-01 12:00:00" under the ymdhms
        // pattern.
        threadPoolTaskExecutor.execute(() -> billCheckOutCounterThreadService.billCheckOutCounterThread(bill.getBillid(),
                ((DateFormat) DateFormatThreadLocal.ymdhms.get()).format(bill.getPaytime()), PathUtil.getWebUrl(),organizations.getOgnid(), organizations.getOgnno()));
        HandleDishQO handleDishQO = new HandleDishQO();
        BackDishesReq backDishesReq = new BackDishesReq();
        // With isAll set to 1 and an empty list, the request asks for the whole order to be
        // withdrawn instead of naming single dishes.
        backDishesReq.setTableNo("000");
        backDishesReq.setBackDishesList(new ArrayList<>());
        backDishesReq.setIsAll(1);
        backDishesReq.setPtid(periodschemetimeService.getPtidNow(true) + "");
        backDishesReq.setBackUser("-999");
        backDishesReq.setGrantUser("-999");
        backDishesReq.setRemark("客人退单");
        logger.info("外卖单[" + takeoutfoodbill.getOutorderid() + "]判断是否需要打印.....Begin");
        // A true result means a completion notice exists for the order, and only then is printing
        // turned off for the withdrawal.
        if (isBackOrderToPrint(takeoutfoodbill.getOutorderid())) {
            backDishesReq.setNoprint(1);
        }
        handleDishQO.setBackDishesReq(backDishesReq);
        // The reversal result must hold the written-off detail rows under this key, because the
        // loop below iterates over it directly.
        List<Billdetailed> billdetaileds = (List<Billdetailed>) billReverseMap.get("writeOffBilldetaileds");
        for (Billdetailed billdetailed : billdetaileds) {
            // Each gifted row (freeflag 1) gets a request with freeFlag 0 and isAll 1, so its
            // whole count and czcount are un-gifted. setFreeDishesReqList is called with a new
            // one-item list each time.
            if (billdetailed.getFreeflag() == 1) {
                List<FreeDishesReq> freeDishesReqList = new ArrayList<>();
                FreeDishesReq freeDishesReq = new FreeDishesReq();
                freeDishesReq.setFreeUser("-999");
                freeDishesReq.setGrantUser("-999");
                freeDishesReq.setFreeFlag(0);
                freeDishesReq.setBilldetailedId(billdetailed.getBilldetailedid());
                freeDishesReq.setRemark("外卖赠送菜品");
                freeDishesReq.setCount(billdetailed.getCount());
                freeDishesReq.setCzcount(billdetailed.getCzcount());
                freeDishesReq.setIsAll(1);
                freeDishesReqList.add(freeDishesReq);
                handleDishQO.setFreeDishesReqList(freeDishesReqList);
            }
        }
        Map<String, Object> handleMap = applicationContext.getBean("billdetailedlistServiceImpl", BilldetailedlistService.class).handle(handleDishQO);
        handleMap = languageDicService.messageSourceUtil("", handleMap);
        logger.info(msg + "，执行整单退菜操作，执行结果：" + handleMap.get("msg"));
        // Totals are cleared only after the whole-order withdrawal reports "0", so the second
        // checkout settles the emptied bill at zero.
        if ("0".equals(handleMap.get("code"))) {
            takeoutfoodbill.setTotal(0.0);
            takeoutfoodbill.setTotalprice(0.0);
            takeoutfoodbill.setEndprice(0.0);
            takeoutfoodbill.setDeliverypay(0.0);
            // The 3 passed here is the checkout type argument that getCheckOutReq uses to build
            // the request.
            CheckOutReq checkOutReq = getCheckOutReq(takeoutfoodbill, 3);
            logger.info(msg + "，执行结账操作，结账checkOutReq：" + JSONObject.toJSONString(checkOutReq));
            Map<String, Object> checkOutMap = applicationContext.getBean("checkOutServiceImpl", CheckOutService.class).checkOut(checkOutReq);
            checkOutMap = languageDicService.messageSourceUtil("", checkOutMap);
            logger.info(msg + "，执行结账操作，执行结果：" + checkOutMap.get("msg"));
            if (!"0".equals(checkOutMap.get("code"))) {
                resultMap.put("code", "1");
                Map checkOutMsgMap = checkOutMap;
                resultMap.put("msg", new HashedMap() {{
                    put("Checkoutfailed:{0}", new Object[]{checkOutMsgMap.get("msg")});
                }});
                throw new BusinessException(resultMap);
            } else {
                // Write-off handling runs only after the zero checkout succeeds, using the
                // reversal result, the pre-reversal bill copy and the written-off rows.
                handleWriteOffBill(organizations,billReverseMap, bill, billdetaileds);
            }
        } else {
            resultMap.put("code","1");
            Map handleMsgMap = handleMap;
            resultMap.put("msg",new HashedMap(){{ put("Thewholeorderfailedtowithdraw:{0}",new Object[]{handleMsgMap.get("msg")});}});
            throw new BusinessException(resultMap);
        }
    }

    /**
     * Looks up notices of type 3 for the order and returns true when any exist, false when the
     * list is empty.
     */
    boolean isBackOrderToPrint(String outorderid) {
        //已有完成信息的外卖单，设置为不打印订单
        Map<String, Object> map = new HashMap<>();
        map.put("outorderid", outorderid);
        map.put("type", 3);
        if (!Utils.isListNull(takeOutFoodNoticeDao.getByOutOrderid(map))) {
            logger.info("外卖单[" + outorderid + "]存在已完成信息，不继续打印.....End");
            return true;
        } else {
            logger.info("外卖单[" + outorderid + "]不存在已完成信息，继续打印.....End");
            return false;
        }
    }

    /*
     * Handles a partial-refund request for a takeout order by looking up the pending refund record,
     * asking agreeAndCancelOrder to agree or refuse, and storing the decision. When the store agrees
     * and the order already has a bill, it reverses that bill, returns the refunded items as
     * back-dishes, checks the bill out again, rewrites the order's paid and refunded amounts, and may
     * print a refund slip. Every answer is a map with "code" ("0" success, "1" failure) and "msg", a
     * map whose single key is a message key and whose value is format arguments or null. Failures
     * after the reversal throw BusinessException so the whole transaction rolls back. A static list of
     * processed refund keys stops the same partial refund from being applied twice while the process
     * is running.
     */

    /**
     * rollbackFor Exception makes checked exceptions roll back too, so any throw after the bill
     * reversal also undoes the reversal, the stored decision and the back-dishes. The response
     * starts as success and is overwritten on each failure branch.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Map<String, Object> backEcoPartOrder(TakeOutFoodReq takeOutFoodReq) throws Exception {
        Map<String, Object> resMap = new HashMap<>();
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});

        // Only the first matching refund record is used; its partItem lines drive the back-dishes.
        // An empty result is answered as "Orderprocessed!" with code 0, and nothing is changed.
        List<Backtakeoutfoodbill> backtakeoutfoodbills = backtakeoutfoodbillDao.getBacktakeOutBill(takeOutFoodReq.getRefundId(), takeOutFoodReq.getOrderid(), takeOutFoodReq.getOutorderid(), 2);

        if (Utils.isListNull(backtakeoutfoodbills)) {
            resMap.put("code", "0");
            resMap.put("msg", new HashedMap() {{
                put("Orderprocessed!", null);
            }});
            return resMap;
        }

        Backtakeoutfoodbill backtakeoutfoodbill = backtakeoutfoodbills.get(0);


        // The order row supplies billid, billno, paydate, totals and deliverytype to every later
        // step.
        Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBeanByOutorderid(takeOutFoodReq.getOutorderid());

        // An atype of 1 takes the agree path. Any other value skips the checks here and is later
        // only stored and logged as a refusal.
        if (takeOutFoodReq.getAtype() == 1) {
            //跨日退款处理中。。。
            if (!StringUtils.isEmpty(takeoutfoodbill.getPaydate())) {
                // A paid order whose pay date differs from carryOverDateService.getDate(2) is not
                // reversed. Its refund record is stored with atype 0 and the store is told to
                // handle it on the platform. The answer is still code 0, and agreeAndCancelOrder
                // is never called.
                if (!carryOverDateService.getDate(2).equals(takeoutfoodbill.getPaydate())) {
                    Map<String, Object> updateMap = new HashMap<>(4);
                    updateMap.put("atype", 0);
                    updateMap.put("orderid", takeOutFoodReq.getOrderid());
                    updateMap.put("outorderid", takeOutFoodReq.getOutorderid());
                    updateMap.put("refundId", takeOutFoodReq.getRefundId());
                    takeoutfoodbillService.updateBacktakeoutfoodbill(updateMap);
                    resMap.put("code", "0");
                    resMap.put("msg", new HashedMap() {{
                        put("Storesarenotallowedtocross-daysettlementpleasegototake-outplatformforprocessing", null);
                    }});
                    logger.info("订单编号：" + takeOutFoodReq.getOutorderid() + " 门店不允许跨日反结，请到外卖平台处理");
                    return resMap;
                }
            }
            // Same key as the one added at the end of a successful agree path, so a repeated
            // request for the same refundId and order returns "Orderprocessed!" before the
            // platform call.
            if (outorderids.contains((StringUtils.isEmpty(takeOutFoodReq.getRefundId()) ? "" : takeOutFoodReq.getRefundId()) + "_" + takeOutFoodReq.getOutorderid() + "-BFT")) {
                resMap.put("code", "0");
                resMap.put("msg", new HashedMap() {{
                    put("Orderprocessed!", null);
                }});
                return resMap;
            }

        }
        // Read before the platform call because both the background counter task and
        // handleWriteOffBill need it.
        Organizations organizations = cacheService.getOrganizations();
        // The result carries its own "code" and, under "eco", the platform's reply with "success"
        // and "msg".
        Map<String, Object> handleMap = agreeAndCancelOrder(takeOutFoodReq.getOutorderid(), takeOutFoodReq.getOrderid(), takeOutFoodReq.getAtype());

        // Code "0" only means the call ran. Whether the platform accepted the request is read from
        // the eco map's success flag.
        if ("0".equals(handleMap.get("code"))) {
            Map ecoMap = (Map) handleMap.get("eco");
            // A non-zero autobackpart carries on even when the platform reports failure. The eco
            // map is read only when autobackpart is null or 0.
            if (takeOutFoodReq.getAutobackpart() != null && takeOutFoodReq.getAutobackpart() != 0) {
                logger.info("订单编号：" + takeOutFoodReq.getOutorderid() + "，平台已经完成部分退，收银系统的订单自动部分退时不区分agreeAndCancelOrder接口是否调用成功都按成功处理");
            } else if ("false".equals(String.valueOf(ecoMap.get("success")))) {
                resMap.put("code", "1");
                resMap.put("msg", new HashedMap() {{
                    put(ecoMap.get("msg").toString(), null);
                }});
                return resMap;
            }

            // The decision is stored for both agree and refuse, before any bill work, so a later
            // throw rolls it back as well.
            Map<String, Object> updateMap = new HashMap<>(4);
            updateMap.put("atype", takeOutFoodReq.getAtype());
            updateMap.put("orderid", takeOutFoodReq.getOrderid());
            updateMap.put("outorderid", takeOutFoodReq.getOutorderid());
            updateMap.put("refundId", takeOutFoodReq.getRefundId());
            takeoutfoodbillService.updateBacktakeoutfoodbill(updateMap);

            if (takeOutFoodReq.getAtype() == 1) {

                // Without a bill id and bill number there is nothing to reverse. Only the stored
                // decision and the log record the refund.
                if (StringUtils.isEmpty(takeoutfoodbill.getBillid()) || "".equals(takeoutfoodbill.getBillid()) || StringUtils.isEmpty(takeoutfoodbill.getBillno())) {
                    //未生成账单
                } else {
                    // Menu of table "000", reused below for every alias lookup.
                    int menuid = menuService.getMenuidNow("000");
                    DrawBillReq drawBillReq = new DrawBillReq();
                    drawBillReq.setEpno("-999");
                    drawBillReq.setBillid(takeoutfoodbill.getBillid());
                    drawBillReq.setRemark("客人退菜");
                    // A successful reversal returns the written-off bill under "writeOffBill" and
                    // its lines under "writeOffBilldetaileds", and both are used further down.
                    Map<String, Object> billReverseMap = billReverseService.billReverse(drawBillReq);
                    logger.info("订单编号： " + takeOutFoodReq.getOutorderid() + "，部分退单，反结账结果： " + billReverseMap);
                    String code = billReverseMap.get("code").toString();
                    // Code 0 and each listed 40xx code let processing continue. Any other code
                    // throws with the reversal's message, rolling everything back.
                    if ("0".equals(code) || "4002".equals(code) || "4003".equals(code) || "4004".equals(code) ||
                            "4005".equals(code) || "4006".equals(code) || "4007".equals(code) || "4008".equals(code)
                            || "4009".equals(code) || "4010".equals(code) || "4012".equals(code) || "4011".equals(code)) {
                        //跳过账单反结账失败
                    } else {
                        resMap.put("code", "1");
                        Map finalPinZhiMap = billReverseMap;
                        resMap.put("msg", new HashedMap() {{
                            put(finalPinZhiMap.get("msg").toString(), null);
                        }});
                        throw new BusinessException(resMap);
                    }
                    // The task below runs on a pool thread outside this transaction. It gets the
                    // bill id, the pay time formatted through the thread-local formatter, and the
                    // web URL.
                    Bill bill = (Bill) billReverseMap.get("writeOffBill");
                    // 处理中台联动
                    threadPoolTaskExecutor.execute(() -> {
                        billCheckOutCounterThreadService.billCheckOutCounterThread(bill.getBillid(), ((DateFormat) DateFormatThreadLocal.ymdhms.get()).format(bill.getPaytime()),
                                PathUtil.getWebUrl(), organizations.getOgnid(), organizations.getOgnno());
                    });


                    // Builds a partial return (isAll 0) on table "000", with both users set to
                    // "-999" and the period taken from the current period id.
                    BackDishesReq backDishesReq = new BackDishesReq();
                    backDishesReq.setTableNo("000");
                    backDishesReq.setBackDishesList(new ArrayList<>());
                    backDishesReq.setIsAll(0);
                    backDishesReq.setPtid(periodschemetimeService.getPtidNow(true) + "");
                    backDishesReq.setBackUser("-999");
                    backDishesReq.setGrantUser("-999");
                    List<BackDishesBean> backDishesList = new ArrayList<>();


                    List<Billdetailed> billdetaileds = (List<Billdetailed>) billReverseMap.get("writeOffBilldetaileds");

                    //处理退菜时替换掉临时菜
                    Map<String, Object> reqMap = new HashMap<>();
                    // Finds the dish with the literal alias on the current menu. Only when its
                    // changnameflag is 1 are the reversed bill lines for that dish collected, so
                    // refunded items can be matched to those lines by name.
                    reqMap.put("aliasname", "临时菜");
                    reqMap.put("menuid", menuid);
                    Dishes takeOutFoodDishes = dishesDao.getByMenuidAndAliasName(reqMap);
                    List<Billdetailed> takeOutFoodDishesList = new ArrayList<>();
                    if (takeOutFoodDishes != null && takeOutFoodDishes.getChangnameflag() != null && takeOutFoodDishes.getChangnameflag() == 1) {
                        takeOutFoodDishesList = billdetaileds.stream().filter(billdetailed -> billdetailed.getDishesid().intValue() == takeOutFoodDishes.getDishesid().intValue()).collect(Collectors.toList());
                    }


                    for (Backtakeoutfoodbilldetailed backtakeoutfoodbilldetailed : backtakeoutfoodbill.getPartItem()) {
                        // A property equal to this literal counts as no property, so name matching
                        // and dnname use an empty value.
                        if ("常规".equals(backtakeoutfoodbilldetailed.getProperties())) {
                            backtakeoutfoodbilldetailed.setProperties("");
                        }
                        BackDishesBean backDishesBean = new BackDishesBean();
                        boolean exists = false;
                        //退菜时替换临时菜(名称或口味不一致)
                        if ("餐盒费".equals(backtakeoutfoodbilldetailed.getItemname()) || Utils.isListNull(takeOutFoodDishesList) == true) {
                            //餐合费或临时菜列表为空不替换
                        } else {
                            for (Billdetailed billdetailed : takeOutFoodDishesList) {
                                // With no property the bill line name must equal the item name.
                                // Otherwise it must equal name + "/" + property, e.g. item
                                // "Noodles" with property "Spicy" matches "Noodles/Spicy". The
                                // first match copies the line's name and dish number onto the item
                                // and replaces the property with the dictionary name of the line's
                                // dnid, or "" if none.
                                if (StringUtils.isEmpty(backtakeoutfoodbilldetailed.getProperties()) ? !billdetailed.getDishesname().equals(backtakeoutfoodbilldetailed.getItemname()) :
                                        !billdetailed.getDishesname().equals(backtakeoutfoodbilldetailed.getItemname() + "/" +
                                                backtakeoutfoodbilldetailed.getProperties())) {
                                    continue;
                                }
                                backtakeoutfoodbilldetailed.setItemname(billdetailed.getDishesname());
                                backtakeoutfoodbilldetailed.setItemmemo(billdetailed.getDishesno());
                                backtakeoutfoodbilldetailed.setDishsno(billdetailed.getDishesno());
                                Dictionary dictionary = dictionaryDao.get(billdetailed.getDnid());

                                backtakeoutfoodbilldetailed.setProperties(dictionary != null ? dictionary.getDnname() : "");
                                exists = true;
                                break;

                            }
                        }
                        backDishesBean.setDishesNo(backtakeoutfoodbilldetailed.getDishsno());
                        backDishesBean.setDishesName(backtakeoutfoodbilldetailed.getItemname());
                        // An unmatched item is resolved by dish number, then by its trimmed name
                        // as an alias on the current menu. If both fail, the request throws with
                        // the name/number as a message argument. reqMap keeps its menuid and only
                        // the alias changes.
                        if (!exists) {
                            Dishes existDishes = dishesDao.getByDishesNo(backtakeoutfoodbilldetailed.getDishsno());
                            if (existDishes == null) {
                                reqMap.put("aliasname", backtakeoutfoodbilldetailed.getItemname().trim());
                                existDishes = dishesDao.getByMenuidAndAliasName(reqMap);
                                if (existDishes == null) {
                                    logger.info("退菜菜品在菜品库中不存在----->" + backtakeoutfoodbilldetailed.getItemname() + "(" + backtakeoutfoodbilldetailed.getDishsno() + ")");
                                    resMap.put("code", "1");
                                    resMap.put("msg", new HashedMap() {{
                                        put("Takeoutmenudoesnotcontain[{0}]dishes,noreturnallowed!", new Object[]{backtakeoutfoodbilldetailed.getItemname() + "/" + backtakeoutfoodbilldetailed.getDishsno()});
                                    }});
                                    throw new BusinessException(resMap);
                                }
                                backDishesBean.setDishesNo(existDishes.getDishesno());
                            }
                        }

                        // These two literal item names are returned by amount: isBackToPrice 1 and
                        // price = partcount × originalprice, e.g. 2 × 1.5 = 3.0. Other items are
                        // returned by their property as dnname.
                        if ("商家活动支出".equals(backtakeoutfoodbilldetailed.getItemname()) || "餐盒费".equals(backtakeoutfoodbilldetailed.getItemname())) {
                            backDishesBean.setIsBackToPrice(1);
                            backDishesBean.setPrice(ComputeUtil.mul(backtakeoutfoodbilldetailed.getPartcount(), backtakeoutfoodbilldetailed.getOriginalprice()));
                        } else {
                            backDishesBean.setDnname(backtakeoutfoodbilldetailed.getProperties());
                        }
                        // dnname and nature are forced to "" so the merge comparison below never
                        // compares against null.
                        backDishesBean.setDnname(StringUtils.isEmpty(backDishesBean.getDnname()) ? "" : backDishesBean.getDnname());
                        backDishesBean.setRemark("客人部分退单");
                        backDishesBean.setNature(StringUtils.isEmpty(backtakeoutfoodbilldetailed.getNature()) ? "" : backtakeoutfoodbilldetailed.getNature());
                        // Items equal on dish number, name, by-price flag, price, dnname and
                        // nature are merged. Their counts are added onto the earlier entry, so two
                        // refunded lines of count 1 become one entry of count 2.
                        boolean flag = false;
                        if (!Utils.isListNull(backDishesList)) {
                            for (BackDishesBean back : backDishesList) {
                                if (back.getDishesNo().equals(backDishesBean.getDishesNo()) &&
                                        back.getDishesName().equals(backDishesBean.getDishesName()) &&
                                        back.getIsBackToPrice().equals(backDishesBean.getIsBackToPrice()) &&
                                        back.getPrice().equals(backDishesBean.getPrice()) &&
                                        back.getDnname().equals(backDishesBean.getDnname()) &&
                                        back.getNature().equals(backDishesBean.getNature())) {
                                    back.setCount(ComputeUtil.add(back.getCount(), backtakeoutfoodbilldetailed.getPartcount()));
                                    flag = true;
                                }
                            }
                        }
                        if (flag) {
                            continue;
                        }
                        backDishesBean.setCount(backtakeoutfoodbilldetailed.getPartcount());
                        backDishesList.add(backDishesBean);

                    }
                    backDishesReq.setBackDishesList(backDishesList);
                    backDishesReq.setRemark("客人部分退单");
                    // The same isBackOrderToPrint check controls the delivery print further down:
                    // when it is true, back-dishes printing is turned off and the delivery print
                    // is skipped.
                    if (isBackOrderToPrint(takeoutfoodbill.getOutorderid())) {
                        backDishesReq.setNoprint(1);
                    }
                    Map<String, Object> backDishesMap = backDishesService.backDishes(backDishesReq);
                    // The returned message is passed through languageDicService before its code
                    // and msg are read.
                    backDishesMap = languageDicService.messageSourceUtil("", backDishesMap);
                    logger.info("订单编号： " + takeOutFoodReq.getOutorderid() + "，部分退单，部分退菜结果： " + backDishesMap);
                    if (!"0".equals(backDishesMap.get("code"))) {
                        resMap.put("code", "1");
                        Map finalPinZhiMap = backDishesMap;
                        resMap.put("msg", new HashedMap() {{
                            put(finalPinZhiMap.get("msg").toString(), null);
                        }});
                        throw new BusinessException(resMap);
                    }
                    // Checks the reduced bill out again. A failure rolls back both the back-dishes
                    // and the reversal.
                    CheckOutReq checkOutReq = getCheckOutReq(takeoutfoodbill, 2);

                    Map<String, Object> checkOutMap = checkOutService.checkOut(checkOutReq);
                    checkOutMap = languageDicService.messageSourceUtil("", checkOutMap);
                    logger.info("订单编号： " + takeOutFoodReq.getOutorderid() + "，部分退单，结账结果： " + checkOutMap);
                    if (!"0".equals(checkOutMap.get("code"))) {
                        resMap.put("code", "1");
                        Map finalPinZhiMap = checkOutMap;
                        resMap.put("msg", new HashedMap() {{
                            put(finalPinZhiMap.get("msg").toString(), null);
                        }});
                        throw new BusinessException(resMap);
                    }
                    //更新主单实付金额和退款金额
                    List<Backtakeoutfoodbill> backtakeoutfoodbillList = backtakeoutfoodbillDao.getBacktakeOutBill(null, takeoutfoodbill.getOrderid(), takeoutfoodbill.getOutorderid(), takeOutFoodReq.getAtype());
                    double benefitPrice = 0;
                    if (!Utils.isListNull(backtakeoutfoodbillList)) {
                        for (Backtakeoutfoodbill backtakeoutfoodbillF : backtakeoutfoodbillList) {
                            benefitPrice = ComputeUtil.add(benefitPrice, backtakeoutfoodbillF.getRefundPrice());
                        }
                    }
                    Map<String, Object> backEcoPartOrder = new HashMap<>();

                    // Delivery types 5, 6 and 86 include the delivery fee. With total 50,
                    // deliverypay 5 and refunds 12, payamount is 43 for those types and 38 for the
                    // rest.
                    backEcoPartOrder.put("payamount", (takeoutfoodbill.getDeliverytype() == 5 || takeoutfoodbill.getDeliverytype() == 6 || takeoutfoodbill.getDeliverytype() == 86) ? ComputeUtil.sub(ComputeUtil.add(takeoutfoodbill.getTotal(), takeoutfoodbill.getDeliverypay()), benefitPrice) :
                            ComputeUtil.sub(takeoutfoodbill.getTotal(), benefitPrice));
                    backEcoPartOrder.put("backamount", benefitPrice);
                    backEcoPartOrder.put("outorderid", takeoutfoodbill.getOutorderid());
                    takeoutfoodbillDao.backEcoPartOrder(backEcoPartOrder);

                    // The print request is keyed by the internal orderid and sent with the
                    // computer ip "dcb".
                    TakeOutFoodBillPrintReq takeOutFoodBillPrintReq = new TakeOutFoodBillPrintReq();
                    takeOutFoodBillPrintReq.setOrderid(takeoutfoodbill.getOrderid());
                    takeOutFoodBillPrintReq.setComputerip("dcb");
                    //type 1为退单打印2为部分退单打印
                    takeOutFoodBillPrintReq.setType(2);
                    if (!isBackOrderToPrint(takeoutfoodbill.getOutorderid())) {
                        billPrintService.takeOutFoodBillDeliveryPrint(takeOutFoodBillPrintReq);
                    }

                    // Called last, after the reprint decision, with the reversal result, the
                    // written-off bill and its lines.
                    this.handleWriteOffBill(organizations, billReverseMap, bill, billdetaileds);

                    resMap.put("billId", takeoutfoodbill.getBillid());
                    // A key that is already present means the same refund was applied twice.
                    // Instead of failing, sendDing is called with a warning naming the order.
                    if (!outorderids.contains((StringUtils.isEmpty(takeOutFoodReq.getRefundId()) ? "" : takeOutFoodReq.getRefundId()) + "_" + takeoutfoodbill.getOutorderid() + "-BFT")) {
                        outorderids.add((StringUtils.isEmpty(takeOutFoodReq.getRefundId()) ? "" : takeOutFoodReq.getRefundId()) + "_" + takeoutfoodbill.getOutorderid() + "-BFT");
                    } else {
                        sendDing("订单编号：" + takeoutfoodbill.getOutorderid() + "，发生重复部分退单操作，请检查该笔订单是否存在问题！");
                    }

                }
                logger.info("订单编码：" + takeoutfoodbill.getOutorderid() + "，门店同意部分退单成功！");
            } else {
                logger.info("订单编码：" + takeoutfoodbill.getOutorderid() + "，门店拒绝部分退单处理成功！");
            }
        } else {
            // The decision is not stored when agreeAndCancelOrder itself fails. The message key
            // comes from its result.
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {{
                put(handleMap.get("msg").toString(), null);
            }});
        }

        return resMap;
    }

    /*
     * Turns pending take-out orders into restaurant bills, and flags take-out items that cannot be
     * matched to orderable dishes. receiveEcoOrder takes a class-wide lock and re-enters through the
     * Spring bean, so the transactional receiveEcoOrderF runs inside its proxy. That method filters
     * the pending bills and hands each one to handleEcoOrder, which takes a second lock, delegates to
     * handleEcoOrderF and publishes a CreateOrderEvent on success. dishesUnDefined scans the same
     * pending bills on its own and sends a queue message naming the dishes that do not match. Results
     * are maps with "code" ("0" success, "1" failure) and "msg", a map whose single key is the message
     * text, with a null value.
     */

	/**
	 * Forwards to billReverseService.toProperty only when the cached property exists with switchs
	 * and billAB both 1, and otherwise does nothing. The recover log and the write-off payments
	 * are read from orderRsts under the keys "billrecoverlog" and "writeOffBillpays".
	 */
	private void handleWriteOffBill(Organizations orgs, Map<String, Object> orderRsts, Bill bill, List<Billdetailed> billDetails) {
		Property property = cacheService.getPropertys();
		if (property != null && property.getSwitchs() == 1 && property.getBillAB() == 1) {
			billReverseService.toProperty(bill, billDetails, (Billrecoverlog) orderRsts.get("billrecoverlog"),
					(List) orderRsts.get("writeOffBillpays"));
		}
	}

	public Map<String, Object> receiveEcoOrder(Map<String, Object> paramsMap) throws Exception {
		synchronized (receiveOrder) {
			// Calling through the container's bean instead of this lets Spring's proxy apply
			// @Transactional to receiveEcoOrderF; because the lock wraps the whole call, one
			// caller's transaction ends before the next caller enters.
			return this.applicationContext.getBean("ecoServiceImpl", EcoService.class).receiveEcoOrderF(paramsMap);
		}
	}

	@Override
	@Transactional(
			rollbackFor = {Exception.class}
	)
	public Map<String, Object> receiveEcoOrderF(Map<String, Object> paramsMap) throws Exception {
		Map<String, Object> errMap = new HashMap<>();
		// When the menu check fails, errMap is returned exactly as getMenuid left it.
		if (!takeoutfoodbillService.getMenuid(errMap)) {
			return errMap;
		}
		EcoSetting es = ecoSettingDao.getEcoSetting();
		// Any isonline other than 1, including null, falls through to the "not activated" error at
		// the end.
		if (Objects.equals(es.getIsonline(), 1)) {
			int isautoreceive = 0;
			boolean autoreceive = false;
			// A null or empty paramsMap marks an automatic run; it gets the defaults isforce 0 and
			// pushdelivery 1 below, so the store's auto-receive setting decides the mode.
			if (paramsMap == null || paramsMap.size() == 0) {
				autoreceive = true;
				if (paramsMap == null) {
					paramsMap = new HashMap<>();
				}
			}
			if (paramsMap.get("isforce") == null) {
				paramsMap.put("isforce", 0);
			}
			if (paramsMap.get("pushdelivery") == null) {
				paramsMap.put("pushdelivery", 1);
			}
			// The store setting applies only when isforce is not 1 and pushdelivery is not 0; for
			// example isforce=1 or pushdelivery=0 forces 0, the manual single-order path that
			// needs an outorderid.
			isautoreceive = Integer.parseInt(paramsMap.get("isforce").toString()) != 1 && Integer.parseInt(paramsMap.get("pushdelivery").toString()) != 0 ? es.getIsautoreceive() : 0;
			TakeOutFoodReq takeOutFoodReq = new TakeOutFoodReq();
			takeOutFoodReq.setPayType(-11);
			takeOutFoodReq.setOrderSource(-11);
			takeOutFoodReq.setOrderStatus(0);
			takeOutFoodReq.setPaydate(carryOverDateService.getDate(2));
			// In manual mode the query is narrowed to one outorderid, which is rejected up front
			// when it is missing, empty or already in outorderids.
			if (isautoreceive == 0) {
				if (paramsMap.get("outorderid") == null || "".equals(paramsMap.get("outorderid").toString())) {
					errMap.put("code", "1");
					errMap.put("msg",
							new HashedMap() {
								{
									put("Thetakeawaybilldoesnotexist!", null);
								}
							});
					return errMap;
				}
				if (outorderids.contains(paramsMap.get("outorderid").toString() + "-JD")) {
					errMap.put("code", "1");
					errMap.put("msg",
							new HashedMap() {
								{
									put("Takeoutorderprocessed", null);
								}
							});
					return errMap;
				}
				takeOutFoodReq.setOutorderid(paramsMap.get("outorderid").toString());
			}
			List<Takeoutfoodbill> takeoutfoodbills = takeoutfoodbillDao.getTakeOutBill(takeOutFoodReq);
			Organizations organizations = cacheService.getOrganizations();
			if (takeoutfoodbills.size() == 0) {
				errMap.put("code", "1");
				errMap.put("msg",
						new HashedMap() {
							{
								put("Thetakeawaybilldoesnotexist!", null);
							}
						});
				return errMap;
			}
			List<Takeoutfoodbill> orderBills = new ArrayList<>();
			for (Takeoutfoodbill takeoutfoodbill : takeoutfoodbills) {
				if (outorderids.contains(takeoutfoodbill.getOutorderid() + "-JD")) {
					continue;
				}
				// For source 86 with ordertype 2, an automatic run with auto-receive 1 skips the
				// bill. Otherwise picktime becomes now plus the "picktime" parameter in minutes (0
				// when absent); for example 15 adds 15*60*1000 = 900000 ms before formatting with
				// the hm pattern.
				if (takeoutfoodbill.getSource() == 86 && takeoutfoodbill.getOrdertype() == 2) {
					if (isautoreceive == 1 && autoreceive) {
						continue;
					}
					takeoutfoodbill.setPicktime(DateFormatThreadLocal.hm.get().format(DateFormatThreadLocal.ymdhms.get().parse(DateFormatThreadLocal.ymdhms.get().format((long) (new Date().getTime() + Integer
							.parseInt(paramsMap.get("picktime") == null ? "0" : paramsMap.get("picktime").toString())
							* 60 * 1000)))));
				}
				Date dateTime = new Date();
				Date day = dateTime;
				try {
					// Formatting and reparsing with the ymd pattern drops the time of day, leaving
					// midnight today for the date comparison below.
					day = DateFormatThreadLocal.ymd.get().parse(DateFormatThreadLocal.ymd.get().format(dateTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				long minute = 0;
				Date diningDay = null;
				try {
					// Minutes until dining, truncated by integer division; a dining time 90
					// minutes and 30 seconds ahead gives 90.
					minute = (DateFormatThreadLocal.ymdhms.get().parse(takeoutfoodbill.getDiningtime()).getTime() - dateTime.getTime()) / 60000;
					diningDay = DateFormatThreadLocal.ymd.get().parse(takeoutfoodbill.getDiningtime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
//                          用餐日期为当天，或距用餐时间不超过配置的分钟数时接单
				if (day.getTime() == diningDay.getTime() || minute <= organizations.getReservationtime()) {
					orderBills.add(takeoutfoodbill);
				}
			}
			if (orderBills.size() == 0) {
				errMap.put("code", "1");
				errMap.put("msg",
						new HashedMap() {
							{
								put("Thetakeawaybilldoesnotexist!", null);
							}
						});
				return errMap;
			}
			logger.info("本次接单数量:" + orderBills.size());
			Object map = new HashMap<String, Object>();
			// Orderable dishes are looked up for table "000" under that table's current menu; only
			// manual mode treats an empty result as an error.
			int menuid = menuService.getMenuidNow("000");
			((Map<String, Object>) map).put("tableno", "000");
			((Map<String, Object>) map).put("menuid", menuid);
			List<OrderDishesBean> orderDishesBeans = menudishespriceDao.getCanOrderDishes((Map<String, Object>) map);
			if (isautoreceive == 0) {
				boolean returnflag = false;
				if (Utils.isListNull(orderDishesBeans)) {
					returnflag = true;
				}
				if (returnflag) {
					errMap.put("code", "1");
					errMap.put("msg",
							new HashedMap() {
								{
									put("Thereisnoorderfortakeawayrecipes!", null);
								}
							});
					return errMap;
				}
			}
			logger.info("可点外卖菜品数量:" + orderDishesBeans.size());
			for (Takeoutfoodbill takeoutfoodbill : orderBills) {
				if (isautoreceive == 0) {
					// In manual mode the first bill's result is returned directly, so at most one
					// bill is processed, and its exceptions propagate and roll back this
					// transaction.
					return this.applicationContext.getBean("ecoServiceImpl", EcoService.class).handleEcoOrder(paramsMap.get("pushdelivery") == null ? 1 : Integer.parseInt(paramsMap.get("pushdelivery").toString()),
							paramsMap.get("isforce") == null ? 0 : Integer.parseInt(paramsMap.get("isforce").toString()),
							takeoutfoodbill, isautoreceive, paramsMap.get("guqingflag") == null ? null : Integer.parseInt(paramsMap.get("guqingflag").toString()));
				}
				try {
					// Automatic mode handles every bill with pushdelivery 1, isforce 0 and
					// guqingflag 1; a failure is logged and aborts the loop only when
					// isautoreceive is a non-zero value other than 1.
					this.applicationContext.getBean("ecoServiceImpl", EcoService.class).handleEcoOrder(1, 0, takeoutfoodbill, isautoreceive, 1);
				} catch (Exception e) {
					logger.info(e.getMessage(), e);
					if (isautoreceive != 1) {
						errMap.put("code", "1");
						errMap.put("msg",
								new HashedMap() {
									{
										put("Ecoorderfailed", null);
									}
								});
						return errMap;
					}
				}
			}
			if (errMap != null && errMap.size() > 1) {
				return errMap;
			}

			errMap.put("code", "0");
			errMap.put("msg",
					new HashedMap() {
						{
							put("Successfuloperation!", null);
						}
					});
			return errMap;
		}
		errMap.put("code", "1");
		errMap.put("msg",
				new HashedMap() {
					{
						put("Thestoredoesnotactivatethetake-outorderfunction!", null);
					}
				});
		return errMap;
	}

	/**
	 * Runs only when the setting exists, isonline is 1 and isautoreceive is 1. For every pending
	 * bill it collects the items that fail both the code check and the name check, joins their
	 * names, and sends one queue message for each bill that has any.
	 */
	public void dishesUnDefined() throws Exception {
		EcoSetting es = ecoSettingDao.getEcoSetting();
		if (es == null) {
			return;
		}
		int isautoreceive = es.getIsautoreceive();
		if (!Objects.equals(es.getIsonline(), 1) || !Objects.equals(isautoreceive, 1)) {
			return;
		}
		TakeOutFoodReq takeOutFoodReq = new TakeOutFoodReq();
		takeOutFoodReq.setPayType(-11);
		takeOutFoodReq.setOrderSource(-11);
		takeOutFoodReq.setOrderStatus(0);
		takeOutFoodReq.setPaydate(carryOverDateService.getDate(2));
		List<Takeoutfoodbill> takeoutfoodbillList = takeoutfoodbillDao.getTakeOutBill(takeOutFoodReq);
		int menuid = menuService.getMenuidNow("000");
		Map<String, Object> map = new HashMap<>();
		map.put("tableno", "000");
		// Unlike receiveEcoOrderF, this lookup also restricts the dishes to the current period and
		// today's date.
		map.put("ptid", periodschemetimeService.getPtidNow(false));
		map.put("date", DateFormatThreadLocal.ymd.get().format(new Date()));
		map.put("menuid", menuid);
		List<OrderDishesBean> orderDishesBeanList = menudishespriceDao.getCanOrderDishes(map);
//        过滤掉 onlypackflag 为 1 的菜品，可改名的临时菜除外
		List<OrderDishesBean> orderDishesBeans = orderDishesBeanList.stream().filter(o -> {
			return o.getOnlypackflag() != 1 || ("临时菜".equals(o.getDishesname()) && o.getChangenameflag() == 1);
		}).collect(Collectors.toList());
		for (Takeoutfoodbill takeoutfoodbill : takeoutfoodbillList) {
			List<Takeoutfoodbilldetailed> unOrderDishList = new ArrayList<>();
			StringBuffer canhefeino = new StringBuffer();
			StringBuffer dishesNames = new StringBuffer();
			List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList = takeoutfoodbill.getItems();

			for (Takeoutfoodbilldetailed takeoutfoodbilldetailed : takeoutfoodbilldetailedList) {
//                   菜品编码和名称都校验不通过
				if (!validateDishesno(canhefeino, takeoutfoodbilldetailed, orderDishesBeans, takeoutfoodbilldetailedList)
							&& !validateDishesname(takeoutfoodbilldetailed, orderDishesBeans, takeoutfoodbilldetailedList)) {
					unOrderDishList.add(takeoutfoodbilldetailed);
				}
			}
			//   获取不存在的菜品名称，同时去掉重复值
			if (unOrderDishList.size() > 0) {
				// Deduplication searches for the name as a substring of the joined text, so a name
				// contained in one already appended is also skipped; for example, after "Fried
				// Rice", "Rice" is not added.
				for (Takeoutfoodbilldetailed itemTakeoutbilldetail : unOrderDishList) {
					if (dishesNames.length() == 0) {
						dishesNames.append(itemTakeoutbilldetail.getItemname());
					} else if (dishesNames.indexOf(itemTakeoutbilldetail.getItemname()) == -1) {
						dishesNames.append("、").append(itemTakeoutbilldetail.getItemname());
					}
				}
			} else {
				// This fallback compares the items against the unfiltered dish list rather than
				// the onlypackflag-filtered one.
				dishesNames.append(getUnExistsDishesName(takeoutfoodbilldetailedList, orderDishesBeanList));
			}

			if (dishesNames.length() > 0) {
//                   发送mq消息
				Thread.sleep(5000);
				String sourceName = takeoutfoodbillService.getSourceName(takeoutfoodbill);
				boolean dishesExists = false;
				long count = orderDishesBeanList.stream().filter(o -> {
					return "临时菜".equals(o.getDishesname()) && o.getChangenameflag() == 1;
				}).count();
				// dishesExists tells the receiver whether the unfiltered list contains a renamable
				// 临时菜 entry.
				if (count > 0) {
					dishesExists = true;
				}
				// Fields are separated by ";", with the source name and day index joined by "#",
				// giving the form autoreceive;Name#12;A、B;orderid;true;outorderid.
				String msg = "autoreceive;" + sourceName + "#" + takeoutfoodbill.getDayIndex() + ";" + dishesNames.toString()
						+ ";" + takeoutfoodbill.getOrderid() + ";" + dishesExists + ";" + takeoutfoodbill.getOutorderid();
				logger.info("订单编码：" + takeoutfoodbill.getOutorderid() + "，消息开始发送。。。。。:" + msg + "，菜品不存在！");
				MqPublisher.sendMessage(msg);
				logger.info("订单编码：" + takeoutfoodbill.getOutorderid() + "，消息发送成功:" + msg + "，菜品不存在！");
			}
		}
	}

	@Override
	public Map<String, Object> handleEcoOrder(int pushdelivery, int isforce, Takeoutfoodbill takeoutfoodbill, int isautoreceive, Integer guqingflag) throws Exception {
		synchronized (handleObj) {
			// Goes through the container bean so any proxy advice on handleEcoOrderF applies; the
			// event carries the bill's billid and the value 1 and is published only after that
			// call returns.
			Map<String, Object> rst = this.applicationContext.getBean("ecoServiceImpl", EcoService.class).handleEcoOrderF(pushdelivery, isforce, takeoutfoodbill, isautoreceive, guqingflag);
			if ("0".equals(rst.get("code"))) {
				//                    创建订单返回值code=0时发布创建订单事件
				eventPublisher.publishEvent(new CreateOrderEvent(this, takeoutfoodbill.getBillid(), 1));
			}
			return rst;
		}
	}

	//    pms模式下发布点菜事件
	private void ecoPmsOrderDish(int isforce, Takeoutfoodbill takeoutfoodbill, int isautoreceive, Integer guqingflag) {
		// Builds the checkout and order requests for the bill. When the order request reports code
		// "0", it loads the table, the paying user, the bill and its details, copies them into
		// list beans, and publishes an EcoOrderDishEvent only if at least one detail exists.
		try {
			CheckOutReq checkOutReq = getCheckOutReq(takeoutfoodbill, 1);
			Map<String, Object> reqMap = getOrderDishesReq(isforce, takeoutfoodbill, isautoreceive, guqingflag);
			if ("0".equals(reqMap.get("code").toString())) {
				OrderDishesReq orderDishesReq = (OrderDishesReq) reqMap.get("orderDishesReq");
				Table table = tableDao.getByTableno(checkOutReq.getTableno());
				Userinfo payUser = userInfoService.getByEpnoOrPhone(checkOutReq.getEpno());
				Map<String, Object> getbillMap = new HashMap<>();
				getbillMap.put("tableno", table.getTableno());
				getbillMap.put("epno", payUser.getAccount());
				getbillMap.put("dningtype", checkOutReq.getDningtype());
				// Reads the bill by the billid already stored on the take-out bill, so this must
				// run after that bill has been created.
				Bill bill = billDao.get(takeoutfoodbill.getBillid());
				Integer source = takeoutfoodbillDao.getSourceByBillno(bill.getBillno());
				List<Billdetailed> billdetaileds = billdetailedDao.getByBillid(bill.getBillid());
				Billlist billlist = new Billlist();
				List<Billdetailedlist> billdetailedlists = new ArrayList<>();
				BeanUtils.copyProperties(bill, billlist);
				for (Billdetailed billdetailed : billdetaileds) {
					Billdetailedlist billdetailedlist = new Billdetailedlist();
					BeanUtils.copyProperties(billdetailed, billdetailedlist);
					billdetailedlists.add(billdetailedlist);
				}
				if (billdetailedlists.size() > 0) {
					eventPublisher.publishEvent(new EcoOrderDishEvent(this, payUser, billlist,
							billdetailedlists, table, source, orderDishesReq));
				}
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed, so callers never see a failure from this
			// method.
			e.printStackTrace();
		}
	}

    /*
     * Accepts an incoming takeout order by running it through the in-store billing flow and then
     * reporting the acceptance to the order platform gateway. handleEcoOrderF builds an order request,
     * opens the takeout table, orders the dishes, gifts any free items, checks the bill out, and posts
     * the acceptance to the gateway, whose "eco" reply decides the final outcome. Every step reports
     * through resMap, whose "code" and "msg" keys are read again in the catch and finally blocks. Any
     * code other than "0", "999" or "888" ends in a BusinessException thrown from finally, so the
     * REQUIRES_NEW transaction rolls back. Successful receipts are recorded in a static list, shared
     * by all calls, to flag duplicates.
     */

    /**
     *
     * @param isautoreceive 是否为自动接单
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRES_NEW)
    @Override
    public Map<String, Object> handleEcoOrderF(int pushdelivery, int isforce, Takeoutfoodbill takeoutfoodbill, int isautoreceive, Integer guqingflag) throws Exception {
        // Starts as success with a placeholder message key. Every failure branch replaces msg, so
        // the catch block can tell an unexpected exception (msg still the placeholder) from a
        // failure this method already described.
        Map<String, Object> resMap = new HashMap<>();
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});

        // Fetched before the try so the catch and finally blocks can put the source name into
        // their messages.
        String sourceName = takeoutfoodbillService.getSourceName(takeoutfoodbill);

        // result, receiveSuccess and ecoMap live outside the try because the catch needs the raw
        // gateway reply, and the finally block needs the flag and the eco map.
        String result = null;
        boolean receiveSuccess= false;
        Map ecoMap = null;

        try {
            if (isautoreceive == 0) {
                logger.info("手动接单，订单编码：" + takeoutfoodbill.getOutorderid() + "，开始处理。。。");
            } else {
                logger.info("自动接单，订单编码：" + takeoutfoodbill.getOutorderid() + "，开始处理。。。");
            }


            // An empty store number stops processing with code 1. As with any code 1, the finally
            // block turns this return into a thrown BusinessException.
            Organizations org = cacheService.getOrganizations();
            if ("".equals(org.getOgnno())) {
                resMap.put("code", "1");
                resMap.put("msg", new HashedMap() {{
                    put("Storeinformationdoesnotexist!", null);
                }});
                return resMap;
            }


            // Status 19 is set only on the object in memory. It is saved by the update after
            // ordering, and it is replaced with 18 if the gateway reports a status that sets
            // receiveSuccess.
            takeoutfoodbill.setTofbstatur(19);


            /**************************************接单逻辑************************************/
            Map<String, Object> reqMap = getOrderDishesReq(isforce, takeoutfoodbill, isautoreceive, guqingflag);

            // Code "0" means the request was built and carries an OrderDishesReq under
            // "orderDishesReq". Other codes are handled in the final else branch.
            if ("0".equals(reqMap.get("code").toString())) {
                OrderDishesReq orderDishesReq = (OrderDishesReq) reqMap.get("orderDishesReq");



                // The table is opened first because ordering and checkout work on the takeout
                // table. Like every service result here, its map passes through messageSourceUtil
                // before the code is checked.
                Map<String, Object> openTableMap = openTableService.openTable(getOpenTableReq(takeoutfoodbill));
                Map<String, Object> openTableMapLanguage = languageDicService.messageSourceUtil("", openTableMap);

                logger.info("订单编号："+takeoutfoodbill.getOutorderid()+"，外卖桌台开台结果："+openTableMapLanguage);

                if ("0".equals(openTableMapLanguage.get("code"))) {

                    logger.info("订单编号："+takeoutfoodbill.getOutorderid()+"，下单菜品："+JSONObject    .toJSONString(orderDishesReq));
                    Map<String, Object> orderDishesMap = orderDishesService.orderDishes(orderDishesReq);
                    Map<String, Object> orderDishesMapLanguage = languageDicService.messageSourceUtil("", orderDishesMap);
                    logger.info("订单编号："+takeoutfoodbill.getOutorderid()+",外卖桌台下单结果："+orderDishesMapLanguage);
                    if ("0".equals(orderDishesMapLanguage.get("code"))) {
                        // Gift pass: only items with freedish 1 are gifted, matched to ordered
                        // lines by tofbdid. Example: an item with tofbdid "A" and itemcount 2
                        // matches the dish line carrying tofbdid "A", and 2 are gifted on that
                        // line's billdetailedid. Dish lines with an empty tofbdid never match.
                        for (Takeoutfoodbilldetailed takeoutfoodbilldetailed : takeoutfoodbill.getItems()) {
                            if (takeoutfoodbilldetailed.getFreedish() != 1) {
                                continue;
                            }
                            for (DishesListBean dishesListBean : orderDishesReq.getDishesList()) {
                                if (!StringUtils.isEmpty(dishesListBean.getTofbdid()) && takeoutfoodbilldetailed.getTofbdid().equals(dishesListBean.getTofbdid())) {
                                    //进行赠送
                                    FreeDishesReq freeDishesReq = new FreeDishesReq();
                                    // The gift uses the fixed user "-999" for both the free and
                                    // grant user. That is the same value used as the employee
                                    // number when the table is cancelled below, and the count
                                    // comes from the order item.
                                    freeDishesReq.setFreeUser("-999");
                                    freeDishesReq.setGrantUser("-999");
                                    freeDishesReq.setFreeFlag(1);
                                    freeDishesReq.setBilldetailedId(dishesListBean.getBilldetailedid());
                                    freeDishesReq.setRemark("外卖赠送菜品");
                                    freeDishesReq.setCount(takeoutfoodbilldetailed.getItemcount());
                                    freeDishesReq.setCzcount(0.0);
                                    freeDishesReq.setIsAll(1);
                                    Map<String, Object> freeDishesMap = dishFreeService.freeDishes(freeDishesReq, true);
                                    Map<String, Object> freeDishesMapLanguage = languageDicService.messageSourceUtil("", freeDishesMap);
                                    logger.info("订单编号："+takeoutfoodbill.getOutorderid()+"，菜品 [ "+dishesListBean.getDishesname()+" ] 赠送结果："+ freeDishesMapLanguage);
                                    // A single failed gift aborts the whole acceptance. The
                                    // exception is caught below, and the finally block rethrows it
                                    // because the code is 1.
                                    if (!"0".equals(freeDishesMapLanguage.get("code"))) {
                                        resMap.put("code", "1");
                                        resMap.put("msg", new HashedMap() {{
                                            put("Takeoutorderitem[{0}]failedtogift,{1}", new Object[]{dishesListBean.getDishesname(), freeDishesMapLanguage.get("msg")});
                                        }});
                                        throw new BusinessException(resMap);
                                    }
                                }
                            }
                        }

                        // The bill created by orderDishes is linked to the takeout bill and saved
                        // with the status set above, before checkout is tried.
                        Billlist billlist = (Billlist) orderDishesMapLanguage.get("billlist");
                        takeoutfoodbill.setBillid(billlist.getBillid());
                        takeoutfoodbill.setBillno(billlist.getBillno());
                        takeoutfoodbillService.update(takeoutfoodbill, 0);
                    } else {

                        // When ordering fails, table "000" is cancelled. Both outcomes throw; if
                        // the cancel also fails, the message combines both failures.
                        CancleTableReq cancleTableReq = new CancleTableReq();
                        cancleTableReq.setTableno("000");
                        cancleTableReq.setEpno("-999");
                        Map<String, Object> tabMap = billlistService.cancleTable(cancleTableReq, PathUtil.getWebUrl(), PathUtil.getGatewayUrl());
                        Map<String, Object> tabMapLanguage = languageDicService.messageSourceUtil("", tabMap);

                        logger.info("订单编号："+takeoutfoodbill.getOutorderid()+"，外卖桌台下单失败，撤销桌台结果："+tabMapLanguage);

                        if(!"0".equals(tabMapLanguage.get("code"))){
                            resMap.put("code", "1");
                            resMap.put("msg", new HashedMap() {{
                                put("theorderprompt:{0};withdrawalprompt:{1}", new Object[]{orderDishesMapLanguage.get("msg"), tabMapLanguage.get("msg")});
                            }});
                            throw new BusinessException(resMap);
                        }
                        resMap.put("code", "1");
                        resMap.put("msg", new HashedMap() {{
                            put("Thetakeawaytablefailedtoplaceanorder,{0}", new Object[]{orderDishesMapLanguage.get("msg")});
                        }});
                        throw new BusinessException(resMap);
                    }

                } else {
                    // Unlike the other failures, this branch returns instead of throwing. The
                    // finally block still throws because the code is 1.
                    logger.info("订单编号："+takeoutfoodbill.getOutorderid()+"，开台失败"+openTableMapLanguage);
                    resMap.put("code", "1");
                    resMap.put("msg", new HashedMap() {{
                        put("Failuretoopentable,{0}", new Object[]{openTableMapLanguage.get("msg")});
                    }});
                    return resMap;
                }



                // Checkout runs only once ordering and every gift have succeeded. If it fails, the
                // else branch near the end throws with the checkout message.
                Map<String, Object> checkOutMap = checkOutService.checkOut(getCheckOutReq(takeoutfoodbill,1));
                Map<String, Object> checkOutMapLanguage = languageDicService.messageSourceUtil("", checkOutMap);
                logger.info("订单编号："+takeoutfoodbill.getOutorderid()+",外卖桌台结账结果："+checkOutMapLanguage);
                if ("0".equals(checkOutMapLanguage.get("code"))) {

                    /**************************************接单成功通知gateway置为已接单************************************/
                    Map<String, String> map1 = new HashedMap();
                    // Form fields for the gateway are the method, the store number, omsid, and
                    // bizContent as a JSON string. cashoid is a new random UUID on every call, and
                    // operation repeats the status value 19 set on the bill.
                    map1.put("method", "orderService");
                    map1.put("posNo", org.getOgnno());
                    map1.put("omsid", String.valueOf(cacheService.getOrganizations().getOmsid()));
                    JSONObject bizContent = new JSONObject();
                    bizContent.put("orderid", takeoutfoodbill.getOrderid());
                    bizContent.put("cashoid", IdUtil.randomUUID());
                    bizContent.put("push_delivery",pushdelivery);
                    bizContent.put("operation",19);

                    // Only source 86 gets these extra fields. Order type 2 sends pick_time,
                    // isfarodd and far_odd_type 0. Other order types send far_odd_type 0 when
                    // deliverytype is -1, and isfarodd otherwise.
                    if(takeoutfoodbill.getSource() == 86){
                        if(takeoutfoodbill.getOrdertype() == 2){
                            bizContent.put("pick_time",takeoutfoodbill.getPicktime());
                            bizContent.put("isfarodd",takeoutfoodbill.getIsfarodd());
                            bizContent.put("far_odd_type",0);
                        }else {

                            if( takeoutfoodbill.getDeliverytype() == -1){
                                bizContent.put("far_odd_type",0);
                            }else {
                                bizContent.put("far_odd_type",takeoutfoodbill.getIsfarodd());
                            }

                        }
                    }

                    map1.put("bizContent", bizContent.toJSONString());
                    // Posts to the platform URL with the path "takeaway/eco" and a timeout of
                    // 10000. A null or empty reply is treated as a store or cloud network failure
                    // and throws.
                    result = HttpClientUtils.postMapForEach(PathUtil.getPZOrderPlatformUrl() + "takeaway/eco", map1, 10000, 2);
                    if(StringUtils.isEmpty(result)){
                        logger.info("订单编号："+takeoutfoodbill.getOutorderid()+"，eco接单通知gateway失败，门店或云端网络异常，请稍后重试！");
                        resMap.put("code", "1");
                        resMap.put("msg", new HashedMap() {{
                            put("Callgatewayabnormal,pleasecheckifthestorenetworkorcloudserverisnormal!", null);
                        }});
                        throw new BusinessException(resMap);
                    }

                    // The reply is read into a plain Map. Its "eco" entry supplies the success,
                    // error_type, orderstatus and msg values checked below.
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Map hashMap = objectMapper.readValue(result, Map.class);
                    ecoMap = (Map) hashMap.get("eco");
                    // A copy is kept in an effectively final variable so the anonymous HashedMap
                    // initialisers below can capture it. ecoMap cannot be captured because it is
                    // assigned twice.
                    Map finalEcoMap = ecoMap;

                    logger.info("订单编号："+takeoutfoodbill.getOutorderid()+"，eco接单通知gateway，返回结果："+JSON.toJSONString(hashMap));

                    // If the gateway code is "0" and eco success is anything other than "false",
                    // resMap stays at code "0", which the finally block treats as accepted.
                    if ("0".equals(hashMap.get("code"))) {

                        // String.valueOf lets both a Boolean false and the string "false" match,
                        // and error_type defaults to 0 when absent. Example: pushdelivery 1 with
                        // error_type "1" gives code 777, with sourceName, the day index and the
                        // eco msg as message arguments.
                        if("false".equals(String.valueOf(ecoMap.get("success")))){
                            int errorType = ecoMap.get("error_type") == null ? 0:Integer.parseInt(ecoMap.get("error_type").toString());
                            logger.info("---0 无效 1 新订单 2 处理中 3 制作中 4 配送中 5 已结算 6 退款 7 拒受理 8 退单 9 转单 11 未下单 12 新订单还未到话务 13 等待话务确认 14 错误订单编码或价格不正确 15 已发货 16 已收货 17 微信已点还未支付 18 门店退单 19 协商退款中--------eco外卖接单"+takeoutfoodbill.getOutorderid()+"结果："+ecoMap.get("orderstatus"));
                            if(pushdelivery == 1 && errorType == 1){
                                resMap.put("code", "777");
                                resMap.put("msg", new HashedMap() {{
                                    put("{0};{1};{2}", new Object[]{sourceName, takeoutfoodbill.getDayIndex(),finalEcoMap.get("msg")});
                                }});
                            } else if(pushdelivery != 0 || errorType != 1) {
                                // without delivery push, error_type 1 leaves the order as received
                                if(ecoMap.get("orderstatus") != null && ("0".equals(ecoMap.get("orderstatus").toString())
                                        || "1".equals(ecoMap.get("orderstatus").toString()) || "8".equals(ecoMap.get("orderstatus").toString())
                                        || "18".equals(ecoMap.get("orderstatus").toString())|| "21".equals(ecoMap.get("orderstatus").toString()))){
                                    logger.info( "订单编号：" + takeoutfoodbill.getOutorderid()+"，ECO提示："+ecoMap.get("msg"));
                                     // Statuses 0, 8 and 18 set receiveSuccess, so the finally
                                     // block records the bill with status 18, bill number "-1" and
                                     // an empty bill id, even though acceptance throws. Statuses 1
                                     // and 21 only show the eco message.
                                     if("0".equals(ecoMap.get("orderstatus").toString())){
                                         //无效订单
                                         receiveSuccess= true;
                                         resMap.put("msg", new HashedMap() {{
                                             put("ReceiveOrderfailed,{0}remind:{1}", new Object[]{sourceName,"theorderisinvalid!"});
                                         }});
                                     }else if("8".equals(ecoMap.get("orderstatus").toString())){
                                         receiveSuccess= true;
                                         resMap.put("msg", new HashedMap() {{
                                             put("ReceiveOrderfailed,{0}remind:{1}", new Object[]{sourceName,"theorderhasbeenwithdrawn!"});
                                         }});
                                     }else if("18".equals(ecoMap.get("orderstatus").toString())){
                                         receiveSuccess= true;
                                         resMap.put("msg", new HashedMap() {{
                                             put("ReceiveOrderfailed,{0}remind:{1}", new Object[]{sourceName,"Theorderhasbeenwithdrawn,cannotacceptorders!"});
                                         }});
                                     }else {
                                         resMap.put("msg", new HashedMap() {{
                                             put("ReceiveOrderfailed,{0}remind:{1}", new Object[]{sourceName,finalEcoMap.get("msg")});
                                         }});
                                     }
                                    resMap.put("code", "1");
                                    throw new BusinessException(resMap);
                                }else {
                                    resMap.put("msg", new HashedMap() {{
                                        put("ReceiveOrderfailed,{0}remind:{1}", new Object[]{sourceName,finalEcoMap.get("msg")});
                                    }});
                                    resMap.put("code", "1");
                                    throw new BusinessException(resMap);
                                }
                            }

                        }

                    } else {
                        // A gateway code other than "0" fails with the eco msg, and the raw reply
                        // is logged as well.
                        logger.info("订单编号："+takeoutfoodbill.getOutorderid()+"，接单失败，ECO提示："+ecoMap.get("msg"));
                        logger.info("通知gatwayeco接单，eco返回结果---->" + JSON.toJSONString(result));
                        resMap.put("code", "1");
                        resMap.put("msg", new HashedMap() {{
                            put("ReceiveOrderfailed,{0}remind:{1}", new Object[]{sourceName,finalEcoMap.get("msg")});
                        }});
                        throw new BusinessException(resMap);
                    }


                } else {
                    // A failed checkout throws, with the checkout service's message as the
                    // argument.
                    logger.info("订单编号："+takeoutfoodbill.getOutorderid()+"，结账失败" + checkOutMapLanguage);
                    resMap.put("code", "1");
                    resMap.put("msg", new HashedMap() {{
                        put("Takeoutbillcheckoutfailed,{0}", new Object[]{checkOutMapLanguage.get("msg")});
                    }});
                    throw new BusinessException(resMap);
                }

            } else {
                // Codes 999 and 888 from request building pass through unchanged, and finally
                // returns them without throwing or running the success steps. Any other code
                // becomes 1, and dishesExists is copied only when present.
                if ("999".equals(reqMap.get("code").toString()) || "888".equals(reqMap.get("code").toString())) {
                    resMap.put("code", reqMap.get("code").toString());
                } else {
                    resMap.put("code", "1");
                }


                resMap.put("msg", reqMap.get("msg"));
                if (reqMap.get("dishesExists") != null) {
                    resMap.put("dishesExists", reqMap.get("dishesExists"));
                }

                logger.info("接单接口返回：" + resMap);
            }

        } catch (Exception e) {
            // Every exception lands here, including the BusinessExceptions thrown above, and the
            // code is forced to 1. The message is replaced only while it is still the success
            // placeholder. In that case the gateway reply is quoted, cut to 150 characters: a
            // 400-character reply shows characters 0 to 149, and a null result is shown as null.
            resMap.put("code", "1");
            Object currentMsg = resMap.get("msg");
            if (currentMsg instanceof Map && ((Map) currentMsg).containsKey("Successfuloperation!")) {
                String finalResult = result;
                if(finalResult!=null && finalResult.length()>150){
                    resMap.put("msg", new HashedMap() {{
                        put("Systemexception,{0}returnsresult:{1}", new Object[]{sourceName,finalResult.substring(0,150)});
                    }});
                }else {
                    resMap.put("msg", new HashedMap() {{
                        put("Systemexception,{0}returnsresult:{1}", new Object[]{sourceName,finalResult});
                    }});
                }
            }
            logger.info("订单编号："+takeoutfoodbill.getOutorderid()+"，接单失败",e);
        }finally {

            // The update runs on an executor thread, outside this method's thread-bound
            // transaction, so the rollback from the throw below does not cover it. The Thread
            // object is used only as a Runnable, and update errors are only logged.
            if(receiveSuccess){
                takeoutfoodbill.setTofbstatur(18);
                takeoutfoodbill.setBillno("-1");
                takeoutfoodbill.setBillid("");
                threadPoolTaskExecutor.execute(new Thread(()->{
                    try {
                        takeoutfoodbillService.update(takeoutfoodbill,0);
                    }catch (Exception e){
                        logger.info("订单编号："+takeoutfoodbill.getOutorderid()+"，接单失败，系统异常"+e);
                    }
                }));
            }

            // The success steps run only for code "0", in this order: the auto-receive notice, the
            // delivery print, the duplicate check, then ecoPmsOrderDish.
            if ("0".equals(resMap.get("code").toString())) {

                    logger.info("订单编码："+takeoutfoodbill.getOutorderid()+"，接单成功！");

                    if (isautoreceive == 1) {
                        // The message is "autoreceive_neworders;" followed by the outorderid, and
                        // it is published only for auto-received orders.
                        String msg = "autoreceive_neworders;" + takeoutfoodbill.getOutorderid();
                        MqPublisher.sendMessage(msg);
                        logger.info("订单编码："+takeoutfoodbill.getOutorderid()+"，自动接单，发送UDP消息通知POS做语音提醒。。。。。！");
                    }

                    createDeliveryPrint(takeoutfoodbill);

                    // Accepting the same outorderid a second time in this process does not stop
                    // processing. It only sends an alert through sendDing.
                    if(!outorderids.contains(takeoutfoodbill.getOutorderid() +"-JD")){
                        outorderids.add(takeoutfoodbill.getOutorderid()+"-JD");
                    }else {
                        sendDing("订单编号："+takeoutfoodbill.getOutorderid()+"，发生重复接单，请检查该笔订单是否生成多个收银订单！");
                    }

                    ecoPmsOrderDish(isforce, takeoutfoodbill, isautoreceive,guqingflag);

            } else if ("999".equals(resMap.get("code").toString()) || "888".equals(resMap.get("code").toString())) {

            } else {
                // Any other code is thrown here, so failures reach the caller as a
                // BusinessException carrying resMap.
                throw new BusinessException(resMap);
            }

            // For auto-received orders with code 777, the message is "delivery;", then the source
            // name, "#" and the day index, then the eco msg, the order id and the outorderid,
            // separated by semicolons.
            if(isautoreceive == 1) {
                if("777".equals(resMap.get("code").toString())){
                    String msg = "delivery;"+sourceName+"#" + takeoutfoodbill.getDayIndex() + ";"+ecoMap.get("msg")+";" + takeoutfoodbill.getOrderid() + ";" + takeoutfoodbill.getOutorderid();
                    logger.info("订单编码："+takeoutfoodbill.getOutorderid()+"，消息开始发送。。。。。:"+msg+"，配送商引起的接单失败！");
                    MqPublisher.sendMessage(msg);
                    logger.info("订单编码："+takeoutfoodbill.getOutorderid()+"，消息发送成功:"+msg+"，配送商引起的接单失败！");
                }
            }

            // The method returns resMap for code "0" and for the passed-through codes 999 and 888.
            return resMap;
        }
    }

    /*
     * Resolves takeout bill detail lines against a dish catalog list: a line is matched first by dish
     * number or else by name, and the first matching catalog entry's price, commission, cost, duration
     * and option fields are copied onto it. Both matchers count the line's child items in the full
     * detail list, and a line with children only matches catalog entries whose packflag is 1. The
     * noorname field then records how the line was matched. Separate helpers build an open-table
     * request from a bill and print a delivery slip for a bill.
     */

    /**
     * Prints at most once per bill per server: the key pairs the server IP from PathUtil with the
     * bill id, and printing is skipped whenever the DAO returns a record for that key.
     */
    private void createDeliveryPrint(Takeoutfoodbill takeoutfoodbill) throws JsonProcessingException {
        Map<String, Object> getPrePrintMap = new HashMap<>();
        getPrePrintMap.put("serverIp", PathUtil.getOmpApiServerIp());
        getPrePrintMap.put("billId", takeoutfoodbill.getBillid());
        if (prePrintinfoDao.getByServerIpAndBillId(getPrePrintMap) == null) {
            TakeOutFoodBillPrintReq takeOutFoodBillPrintReq = new TakeOutFoodBillPrintReq();
            takeOutFoodBillPrintReq.setOrderid(takeoutfoodbill.getOrderid());
            takeOutFoodBillPrintReq.setComputerip("dcb");
            takeOutFoodBillPrintReq.setType(2);
            billPrintService.takeOutFoodBillDeliveryPrint(takeOutFoodBillPrintReq);
        }
    }

	/**
	 * 获取开台请求对象
	 */
	private OpenTableReq getOpenTableReq(Takeoutfoodbill takeoutfoodbill) {
		OpenTableReq openTableReq = new OpenTableReq();
		openTableReq.setEpno("-999");
		openTableReq.setMember(Integer.valueOf(takeoutfoodbill.getDinners_number()));
		openTableReq.setTableno("000");
		openTableReq.setTables(0);
		openTableReq.setUserepno("-999");
		openTableReq.setDevicetype(0);
		openTableReq.setUsingtype(0);
		openTableReq.setIsfastfood(0);
		// A null or empty comment becomes "", so the request message is never null.
		openTableReq.setMessage(StringUtils.isEmpty(takeoutfoodbill.getComment()) ? "" : takeoutfoodbill.getComment());
		// The bill's delivery pay is sent as the packing amount.
		openTableReq.setPacking(Double.valueOf(takeoutfoodbill.getDeliverypay()));
		openTableReq.setDayIndex(takeoutfoodbill.getDayIndex());
		return openTableReq;
	}

	/**
	 * 校验菜品编号
	 */
	public boolean validateDishesno(StringBuffer canhefeino, Takeoutfoodbilldetailed takeoutfoodbilldetailed, List<OrderDishesBean> orderDishesBeans, List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList) {
		boolean flag =false;
		// A null or empty catalog returns false before the detail list or the buffer is touched.
		if(Utils.isListNull(orderDishesBeans)){
			return flag;
		}
		long itemCount = takeoutfoodbilldetailedList.stream().filter(t -> takeoutfoodbilldetailed.getTofbdid().equals(t.getPackageitemid())).count();
		for(OrderDishesBean orderDishesBean : orderDishesBeans){
			// This runs before the match test, but the loop stops at the first match, so entries
			// after it are never appended; calling again with the same buffer appends the numbers
			// again.
			if("\u9910\u76d2\u8d39".equals(orderDishesBean.getDishesname())){
				canhefeino.append(orderDishesBean.getDishesno());
			}
			//单品直接匹配；带子项的套餐只匹配套餐菜品
			if((itemCount>0 && orderDishesBean.getPackflag()== 1)
					||(itemCount == 0)){
				// A catalog entry with a null dish number throws NullPointerException here.
				if(orderDishesBean.getDishesno().equals(takeoutfoodbilldetailed.getDishsno())){
					takeoutfoodbilldetailed.setDnId(orderDishesBean.getDnid());
					takeoutfoodbilldetailed.setDishesid(orderDishesBean.getDishesid());
					takeoutfoodbilldetailed.setPricea(orderDishesBean.getPrice());
					takeoutfoodbilldetailed.setOrderPrice(orderDishesBean.getOrdercommission());
					takeoutfoodbilldetailed.setDeliveryPrice(orderDishesBean.getDeliverycommission());
					takeoutfoodbilldetailed.setTakeawayPrice(orderDishesBean.getTakeawaycommission());
					takeoutfoodbilldetailed.setChefPrice(orderDishesBean.getCookcommission());
					takeoutfoodbilldetailed.setRatedcost(orderDishesBean.getRatedcost());
					takeoutfoodbilldetailed.setLengthtime(orderDishesBean.getLengthtime());
					takeoutfoodbilldetailed.setRcid(orderDishesBean.getRcid());
					takeoutfoodbilldetailed.setPracticeid(orderDishesBean.getPracticeid());
					takeoutfoodbilldetailed.setPracticeAmount(orderDishesBean.getPracticeprice());
					takeoutfoodbilldetailed.setServiceFlag(orderDishesBean.getIsnoproportionservice());
					takeoutfoodbilldetailed.setLowestFlag(orderDishesBean.getIsnominimum());
					takeoutfoodbilldetailed.setPackflag(orderDishesBean.getPackflag());
					//1:菜品编号
					takeoutfoodbilldetailed.setNoorname(1);
					flag = true;
					// The first matching catalog entry wins; later entries with the same number
					// are ignored.
					break;
				}
			}
		}
		return  flag;
	}

	/**
	 * 校验菜品名称
	 */
	public boolean validateDishesname(Takeoutfoodbilldetailed takeoutfoodbilldetailed, List<OrderDishesBean> orderDishesBeans, List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList) {
		boolean flag =false;
		long itemCount = takeoutfoodbilldetailedList.stream().filter(t -> takeoutfoodbilldetailed.getTofbdid().equals(t.getPackageitemid())).count();
		for(OrderDishesBean orderDishesBean : orderDishesBeans){
			//单品直接匹配；带子项的套餐只匹配套餐菜品
			if((itemCount>0 && orderDishesBean.getPackflag()==1)
					||(itemCount==0)){
				// Both names are trimmed, so surrounding spaces are ignored, while case and inner
				// spaces must match exactly; a null name on either side throws
				// NullPointerException.
				if(takeoutfoodbilldetailed.getItemname().trim().equals(orderDishesBean.getDishesname().trim())){
					takeoutfoodbilldetailed.setDishsno(orderDishesBean.getDishesno());
					takeoutfoodbilldetailed.setDishesid(orderDishesBean.getDishesid());
					takeoutfoodbilldetailed.setDnId(orderDishesBean.getDnid());
					takeoutfoodbilldetailed.setPricea(orderDishesBean.getPrice());
					takeoutfoodbilldetailed.setOrderPrice(orderDishesBean.getOrdercommission());
					takeoutfoodbilldetailed.setDeliveryPrice(orderDishesBean.getDeliverycommission());
					takeoutfoodbilldetailed.setTakeawayPrice(orderDishesBean.getTakeawaycommission());
					takeoutfoodbilldetailed.setChefPrice(orderDishesBean.getCookcommission());
					takeoutfoodbilldetailed.setRatedcost(orderDishesBean.getRatedcost());
					takeoutfoodbilldetailed.setLengthtime(orderDishesBean.getLengthtime());
					takeoutfoodbilldetailed.setRcid(orderDishesBean.getRcid());
					takeoutfoodbilldetailed.setPracticeid(orderDishesBean.getPracticeid());
					takeoutfoodbilldetailed.setPracticeAmount(orderDishesBean.getPracticeprice());
					takeoutfoodbilldetailed.setServiceFlag(orderDishesBean.getIsnoproportionservice());
					takeoutfoodbilldetailed.setLowestFlag(orderDishesBean.getIsnominimum());
					takeoutfoodbilldetailed.setPackflag(orderDishesBean.getPackflag());
					//2:菜品名称
					takeoutfoodbilldetailed.setNoorname(2);
					flag = true;
					break;
				}
			}
		}
		return  flag;
	}

    /*
     * Turns a takeout bill into an OrderDishesReq for table "000", or into an error result explaining
     * why the order can't be placed. It loads the dishes that can be ordered now, plus the sold-out
     * list, and matches every bill line against them. Unless forced, any unmatched dish or unit stops
     * the build. Each top-level line then becomes a DishesListBean: extra box-fee lines are merged
     * into an existing one, and set menus are followed by their component lines. Results use the codes
     * "0", "888", "999" and "1", and "msg" is a one-entry map from a message key to its argument
     * array.
     */

    /*
     * EcoService接口实现类
     */

    /**
     * 组装外卖订单的下单请求
     *
     * @param isforce         强制下单
     * @param takeoutfoodbill 订单信息
     * @param isautoreceive   是否自动接单
     * @param guqingflag      估清标志
     * @return code为"0"时orderDishesReq为下单请求
     */
    private Map<String, Object> getOrderDishesReq(int isforce, Takeoutfoodbill takeoutfoodbill, int isautoreceive,
                                                  Integer guqingflag) {
        // Carries "code" and "msg" on every path. "orderDishesReq" is added only on success ("0"),
        // and "dishesExists" only on the "888" paths.
        Map<String, Object> resMap = new HashMap<String, Object>();
        OrderDishesReq orderDishesReq = new OrderDishesReq();
        // The same fixed table number "000" is used for the orderable-dish query, the current menu
        // and the package lookup, so all of them describe one virtual takeout table.
        orderDishesReq.setTableNo("000");
        orderDishesReq.setInfokey("pos");
        orderDishesReq.setMember(takeoutfoodbill.getDinners_number());
        orderDishesReq.setComputerip("dcb");
        orderDishesReq.setOutOrderid(takeoutfoodbill.getOutorderid());
        orderDishesReq.setWmDayIndex(takeoutfoodbill.getDayIndex());
        orderDishesReq.setWmSource(takeoutfoodbill.getSource());
        orderDishesReq.setDinningTime(takeoutfoodbill.getDiningtime());
        orderDishesReq.setWholenote(billPrintService.setComment(takeoutfoodbill, 0));

        // When the order is received manually, the caller's guqingflag is passed on unchanged and
        // may be null. Auto-receive always sends 1.
        if (isautoreceive == 0) {
            orderDishesReq.setGuqingFlag(guqingflag);
        } else {
            //自动接单不需要判断估清
            orderDishesReq.setGuqingFlag(1);
        }

        List<DishesListBean> dishesList = new ArrayList<DishesListBean>();
        List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList = takeoutfoodbill.getItems();
        // Query for the dishes orderable right now: table "000", the current period id, today's
        // date formatted by the shared thread-local ymd format, and the current menu id.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tableno", "000");
        map.put("ptid", periodschemetimeService.getPtidNow(false));
        map.put("date", ((DateFormat) DateFormatThreadLocal.ymd.get()).format(new Date()));
        // The menu id is also stamped on every generated dish and component line below.
        int menuid = menuService.getMenuidNow("000");
        map.put("menuid", menuid);
        List<OrderDishesBean> orderDishesBeanList = menudishespriceDao.getCanOrderDishes(map);
        // Collects dish names for error messages. Its value is replaced at the unit check, and the
        // sold-out checks in the main loop receive it.
        StringBuffer dishesname = new StringBuffer();
        List<Takeoutfoodbilldetailed> unOrderDishList = new ArrayList<>();
        // Starts empty and is only handed to validateDishesno before it is read. The box-fee merge
        // compares it with each line's dish number.
        StringBuffer canhefeino = new StringBuffer();
        //查询估清表,全部存放到内存
        List<Guqing> soldOutDishes = guqingDao.getSoldOutDishes();
        //订单来源名称
        String sourceName = takeoutfoodbillService.getSourceName(takeoutfoodbill);
        //排除仅限套餐的菜品，可改名的临时菜除外
        List<OrderDishesBean> orderDishesBeans = orderDishesBeanList.stream()
                .filter(orderDishes -> {
                    // Keeps every dish not limited to set menus, plus the renamable "临时菜" dish
                    // even if it is set-menu-only. For example, a dish with onlypackflag 1 named
                    // anything else is dropped, so it can't match a standalone bill line.
                    return orderDishes.getOnlypackflag() != 1 || ("临时菜".equals(orderDishes.getDishesname()) &&
                            orderDishes.getChangenameflag() == 1);
                })
                .collect(Collectors.toList());
        boolean dishesExists = false;
        // Built from the unfiltered list with the same rule as the filter's exception, so these
        // dishes always survive the filter too. Whether any exist is reported back as
        // dishesExists.
        List<OrderDishesBean> takeOutFoodDishes = orderDishesBeanList.stream().filter(orderDishes -> "临时菜"
                .equals(orderDishes.getDishesname()) && orderDishes.getChangenameflag() == 1)
                .collect(Collectors.toList());
        if (!Utils.isListNull(takeOutFoodDishes)) {
            dishesExists = true;
        }
        // A line is unorderable only if both the number match and the name match fail against the
        // filtered list. Either match alone is enough to keep it.
        for (Takeoutfoodbilldetailed takeoutfoodbilldetailed : takeoutfoodbilldetailedList) {
            if (!validateDishesno(canhefeino, takeoutfoodbilldetailed, orderDishesBeans, takeoutfoodbilldetailedList)
                    && !validateDishesname(takeoutfoodbilldetailed, orderDishesBeans, takeoutfoodbilldetailedList)) {
                unOrderDishList.add(takeoutfoodbilldetailed);
            }
        }

        // Only non-forced orders are rejected for missing dishes or units; a forced order goes
        // straight on to building lines.
        if (isforce == 0) {
            if (unOrderDishList.size() > 0) {
                for (Takeoutfoodbilldetailed detailed : unOrderDishList) {
                    // Builds a "、"-separated list, e.g. items A, B, A give "A、B". The duplicate
                    // check is a substring search, so a name already contained in the list text is
                    // not added again.
                    if (dishesname.length() == 0) {
                        dishesname.append(detailed.getItemname());
                    } else if (dishesname.indexOf(detailed.getItemname()) == -1) {
                        dishesname.append("、");
                        dishesname.append(detailed.getItemname());
                    }
                }
                logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，接单失败，订单所点菜品:" + dishesname + "不存在！");
                resMap.put("code", "888");
                // dishesname is reassigned further down, so it is not effectively final. The
                // anonymous map initializer therefore needs these final copies.
                String finalSource2 = sourceName;
                StringBuffer finalDishesname1 = dishesname;
                resMap.put("msg", new HashedMap() {{
                    put("{0};{1};{2}", new Object[]{finalSource2, takeoutfoodbill.getDayIndex(), finalDishesname1});
                }});
                resMap.put("dishesExists", dishesExists);
                return resMap;
            }
            // The unit check runs against the unfiltered list, not the one without set-menu-only
            // dishes. A non-empty result rejects with the same "888" code as a missing dish.
            dishesname = getUnExistsDishesName(takeoutfoodbilldetailedList, orderDishesBeanList);
            if (dishesname.length() > 0) {
                logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，接单失败，订单所点菜品:" + dishesname + " 单位不存在！");
                resMap.put("code", "888");
                String finalSource2 = sourceName;
                StringBuffer finalDishesname2 = dishesname;
                resMap.put("msg", new HashedMap() {{
                    put("{0};{1};{2}", new Object[]{finalSource2, takeoutfoodbill.getDayIndex(), finalDishesname2});
                }});
                resMap.put("dishesExists", dishesExists);
                return resMap;
            }
        } else {
            // Forced orders still make this call, but the result is dropped. dishesname stays the
            // empty buffer, so only the sold-out checks can fill it.
            getUnExistsDishesName(takeoutfoodbilldetailedList, orderDishesBeanList);
        }

        // Sold-out validation is requested only for a manual, non-forced order whose caller gave
        // no guqingflag. Otherwise the flag value is passed to the checks as false.
        boolean validateguqing = false;
        if (isautoreceive == 0 && isforce == 0 && guqingflag == null) {
            validateguqing = true;
        }

        for (Takeoutfoodbilldetailed takeoutfoodbilldetailed : takeoutfoodbilldetailedList) {
            // Lines with a packageitemid are components of a set-menu line. They are not emitted
            // on their own; they come back through that parent's packitems.
            if (!StringUtils.isEmpty(takeoutfoodbilldetailed.getPackageitemid())) {
                continue;
            }
            // The sold-out checks for top-level and component lines are the only calls in this
            // loop that receive dishesname. That buffer decides the "999" result after the loop.
            validateGuQing(takeoutfoodbill, orderDishesBeanList, dishesname, soldOutDishes, validateguqing, takeoutfoodbilldetailed);

            boolean continueFlag = false;
            //餐盒费并入已添加的餐盒费菜品
            if (dishesList != null && dishesList.size() > 0 && "餐盒费".equals(takeoutfoodbilldetailed.getItemname())) {
                for (DishesListBean dishesListBean : dishesList) {
                    if (canhefeino.toString().equals(dishesListBean.getDishesNo())) {
                        // For example, an existing box-fee line priced 2.0 plus a new box fee of
                        // 1.5 becomes 3.5. Pricea is then computed from that already updated
                        // price.
                        dishesListBean.setPrice(ComputeUtil.add(Double.valueOf(dishesListBean.getPrice()).doubleValue(), takeoutfoodbilldetailed.getPrice()));
                        dishesListBean.setPricea(ComputeUtil.add(Double.valueOf(dishesListBean.getPrice()).doubleValue(), takeoutfoodbilldetailed.getPricea()));
                        continueFlag = true;
                    }
                }
            }
            if (continueFlag) {
                continue;
            }
            List<DishesListBean> packageDetailList = new ArrayList<DishesListBean>();
            DishesListBean dishesListBean = new DishesListBean();

            // Returns the bill's own component lines for this item, if any. It also receives the
            // new bean, which it may fill, for temporary-dish handling.
            List<Takeoutfoodbilldetailed> packitems = matchingTemporaryDish(takeoutfoodbilldetailedList, orderDishesBeanList, unOrderDishList, takeOutFoodDishes, takeoutfoodbilldetailed, dishesListBean);
            dishesListBean.setBilldetailedid(null);
            dishesListBean.setTofbdid(takeoutfoodbilldetailed.getTofbdid());
            dishesListBean.setDishesNo(takeoutfoodbilldetailed.getDishsno());
            dishesListBean.setDnId(takeoutfoodbilldetailed.getDnId());
            dishesListBean.setPrice(takeoutfoodbilldetailed.getPrice());
            dishesListBean.setPricea(takeoutfoodbilldetailed.getPricea());
            dishesListBean.setMemberprice(takeoutfoodbilldetailed.getMemberprice());
            dishesListBean.setCount(takeoutfoodbilldetailed.getItemcount());
            // Every generated line starts unweighed, with no weighed count and status 0.
            dishesListBean.setIsNoWeighing(0);
            dishesListBean.setCzCount(0.0);
            dishesListBean.setDetailStatus(0);
            if (StringUtils.isEmpty(takeoutfoodbilldetailed.getNature())) {
                dishesListBean.setRemark("");
            } else {
                dishesListBean.setRemark(takeoutfoodbilldetailed.getNature());
            }
            dishesListBean.setUseEpNo("-999");
            dishesListBean.setEpNo("-999");
            dishesListBean.setServiceFlag(takeoutfoodbilldetailed.getServiceFlag());
            dishesListBean.setLowestFlag(takeoutfoodbilldetailed.getLowestFlag());
            dishesListBean.setPackid(takeoutfoodbilldetailed.getPackid());
            // There are two ways to get a set menu's components. If the bill carries its own
            // component lines, they are used as-is. Otherwise the package definition is looked up
            // by the line's dishesid.
            if (takeoutfoodbilldetailed.getPackflag() == 1) {
                //导入系统的套餐用自己的明细
                if (!Utils.isListNull(packitems)) {
                    // Each component line goes through the same temporary-dish matching and
                    // sold-out check as a top-level line, but the check reports the set-menu line
                    // as the parent.
                    for (Takeoutfoodbilldetailed packageDetailedBean : packitems) {
                        DishesListBean packageDetail = new DishesListBean();

                        matchingTemporaryDish(takeoutfoodbilldetailedList, orderDishesBeanList, unOrderDishList, takeOutFoodDishes, packageDetailedBean, packageDetail);

                        validatePackDetailGuQing(takeoutfoodbill, dishesname, soldOutDishes, validateguqing, takeoutfoodbilldetailed, packageDetailedBean.getDnId(), packageDetailedBean.getDishesid(), packageDetailedBean.getItemname(), packageDetailedBean.getDishsno());

                        packageDetail.setBilldetailedid(null);
                        packageDetail.setTofbdid(packageDetailedBean.getTofbdid());
                        packageDetail.setDishesNo(packageDetailedBean.getDishsno());
                        // Unboxed with intValue, so a component line here must carry a dnId.
                        packageDetail.setDnId(packageDetailedBean.getDnId().intValue());
                        packageDetail.setPrice(packageDetailedBean.getPrice());
                        // Components take their own price for both price fields and get a member
                        // price of 0. The charge sits on the set-menu line itself.
                        packageDetail.setPricea(packageDetailedBean.getPrice());
                        packageDetail.setMemberprice(0.0);
                        // The bill's component count is used as-is. The looked-up branch below
                        // multiplies it by the set-menu count instead.
                        packageDetail.setCount(packageDetailedBean.getItemcount());
                        packageDetail.setIsNoWeighing(0);
                        packageDetail.setCzCount(0.0);
                        packageDetail.setDetailStatus(0);
                        // The parent's packid and note are copied onto every component, tying the
                        // components to their set-menu line.
                        packageDetail.setPackid(takeoutfoodbilldetailed.getPackid());
                        if (StringUtils.isEmpty(takeoutfoodbilldetailed.getNature())) {
                            packageDetail.setRemark("");
                        } else {
                            packageDetail.setRemark(takeoutfoodbilldetailed.getNature());
                        }
                        packageDetail.setUseEpNo("-999");
                        packageDetail.setEpNo("-999");
                        // Null service and lowest-price flags on a component default to 0.
                        // Top-level lines copy theirs without a default.
                        packageDetail.setServiceFlag(packageDetailedBean.getServiceFlag() == null ? 0 : packageDetailedBean.getServiceFlag());
                        packageDetail.setLowestFlag(packageDetailedBean.getLowestFlag() == null ? 0 : packageDetailedBean.getLowestFlag());
                        packageDetail.setPackageFlag(0);
                        // 1 marks a component line; top-level lines get 0 below. Together with
                        // packageFlag 1 on the parent, this is how a set menu and its contents are
                        // told apart.
                        packageDetail.setPackageZfFlag(1);
                        packageDetail.setRpjiajiaAmount(packageDetailedBean.getMarkupprice() == null ? 0.0 : packageDetailedBean.getMarkupprice());
                        packageDetail.setOrderPrice(packageDetailedBean.getOrderPrice());
                        packageDetail.setDeliveryPrice(packageDetailedBean.getDeliveryPrice());
                        packageDetail.setTakeawayPrice(packageDetailedBean.getTakeawayPrice());
                        packageDetail.setChefPrice(packageDetailedBean.getChefPrice());
                        packageDetail.setChefEpId(-1);
                        packageDetail.setPracticeId(packageDetailedBean.getPracticeid());
                        packageDetail.setPracticeAmount(packageDetailedBean.getPracticeAmount());
                        packageDetail.setRcId(packageDetailedBean.getRcid());
                        packageDetail.setCdId(-1);
                        packageDetail.setChangpriceflag(0);
                        packageDetail.setLengthtime(packageDetailedBean.getLengthtime());
                        packageDetail.setRatedcost(packageDetailedBean.getRatedcost());
                        packageDetail.setIsnotakeaway(1);
                        packageDetail.setPacking(0.0);
                        packageDetail.setPracticetype(0);
                        packageDetail.setPackageitemid(0);
                        packageDetail.setMenuid(menuid);
                        packageDetail.setRpdid(0);
                        packageDetail.setSpecialOffer(0);
                        packageDetail.setFreeflag(0);
                        packageDetailList.add(packageDetail);
                    }
                } else {
                    // Package lookup: table "000", no menu filter, sellflag 1, the set menu's
                    // dishesid as pdid, and methodVersion "v2". The result is passed through
                    // messageSourceUtil before its "msg" is logged and its "list" is read.
                    Map<String, Object> packageDetailMap = new HashedMap();
                    packageDetailMap.put("tableno", "000");
                    packageDetailMap.put("menuid", null);
                    packageDetailMap.put("sellflag", 1);
                    packageDetailMap.put("pdid", takeoutfoodbilldetailed.getDishesid());
                    packageDetailMap.put("methodVersion", "v2");
                    Map<String, Object> resultMap = packagedetailedService.getPackageDetail(packageDetailMap);
                    resultMap = languageDicService.messageSourceUtil("", resultMap);
                    logger.info("查询套餐：" + takeoutfoodbilldetailed.getItemname() + " 明细菜返回结果：" + resultMap.get("msg"));
                    List<PackageDetailedBean> packageDetailedBeanList = (List<PackageDetailedBean>) resultMap.get("list");
                    // A set menu with no components fails the whole order with code "1". Any lines
                    // already built are discarded, and no request is returned.
                    if (packageDetailedBeanList.size() <= 0) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，接单失败，订单所点套餐:" + takeoutfoodbilldetailed.getItemname() + " 没有明细菜------");
                        resMap.put("code", "1");
                        resMap.put("msg", new HashedMap() {{
                            put("Theorderfailedtoaccept,theorderedsetmenu[{0}]hasnodetails!", new Object[]{takeoutfoodbilldetailed.getItemname()});
                        }});
                        return resMap;
                    }
                    for (PackageDetailedBean packageDetailedBean : packageDetailedBeanList) {

                        // A component with pdtype 2 (logged as an auxiliary dish) also fails the
                        // whole order with code "1", even if earlier components were accepted.
                        if (packageDetailedBean.getPdtype() == 2) {
                            logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，接单失败，订单所点套餐:" + takeoutfoodbilldetailed.getItemname() + "包含辅菜：--" + packageDetailedBean.getDishesname());
                            resMap.put("code", "1");
                            resMap.put("msg", new HashedMap() {{
                                put("Orderfailed,billorderedsetmenu:{0}containsauxiliarydishes:{1}!", new Object[]{takeoutfoodbilldetailed.getItemname(), packageDetailedBean.getDishesname()});
                            }});
                            return resMap;
                        }

                        // The looked-up components get the same sold-out check, using the
                        // definition's dnid, dishesid, name and number.
                        validatePackDetailGuQing(takeoutfoodbill, dishesname, soldOutDishes, validateguqing, takeoutfoodbilldetailed, packageDetailedBean.getDnid(), packageDetailedBean.getDishesid(), packageDetailedBean.getDishesname(), packageDetailedBean.getDishesno());

                        DishesListBean packageDetail = new DishesListBean();
                        packageDetail.setDishesNo(packageDetailedBean.getDishesno());
                        packageDetail.setDnId(packageDetailedBean.getDnid());
                        packageDetail.setPrice(packageDetailedBean.getPrice());
                        packageDetail.setPricea(packageDetailedBean.getPrice());
                        packageDetail.setMemberprice(0.0);
                        // Scales the definition count by the set-menu count. For example, 2 set
                        // menus each holding 3 of a dish give a count of 6.
                        packageDetail.setCount(takeoutfoodbilldetailed.getItemcount() * packageDetailedBean.getCount());
                        packageDetail.setIsNoWeighing(0);
                        packageDetail.setCzCount(0.0);
                        packageDetail.setDetailStatus(0);
                        packageDetail.setPackid(takeoutfoodbilldetailed.getPackid());
                        if (StringUtils.isEmpty(takeoutfoodbilldetailed.getNature())) {
                            packageDetail.setRemark("");
                        } else {
                            packageDetail.setRemark(takeoutfoodbilldetailed.getNature());
                        }
                        packageDetail.setUseEpNo("-999");
                        packageDetail.setEpNo("-999");
                        packageDetail.setServiceFlag(packageDetailedBean.getServiceFlag());
                        packageDetail.setChangnameFlag(0);
                        packageDetail.setChangDishesName("");
                        packageDetail.setLowestFlag(packageDetailedBean.getLowestFlag());
                        packageDetail.setPackageFlag(0);
                        packageDetail.setPackageZfFlag(1);
                        // Looked-up components never carry a markup; the bill's component lines
                        // above copy theirs.
                        packageDetail.setRpjiajiaAmount(0.0);
                        packageDetail.setOrderPrice(packageDetailedBean.getOrderPrice());
                        packageDetail.setDeliveryPrice(packageDetailedBean.getDeliveryPrice());
                        packageDetail.setTakeawayPrice(packageDetailedBean.getTakeawayPrice());
                        packageDetail.setChefPrice(packageDetailedBean.getChefPrice());
                        packageDetail.setChefEpId(-1);
                        packageDetail.setPracticeId(packageDetailedBean.getPracticeid());
                        packageDetail.setPracticeAmount(packageDetailedBean.getPracticeprice());
                        packageDetail.setRcId(packageDetailedBean.getRcId());
                        packageDetail.setCdId(-1);
                        packageDetail.setChangpriceflag(0);
                        packageDetail.setLengthtime(packageDetailedBean.getLengthtime());
                        packageDetail.setRatedcost(packageDetailedBean.getRatedcost());
                        packageDetail.setIsnotakeaway(1);
                        packageDetail.setPacking(0.0);
                        packageDetail.setPracticetype(0);
                        packageDetail.setPackageitemid(0);
                        packageDetail.setMenuid(menuid);
                        packageDetail.setRpdid(0);
                        packageDetail.setSpecialOffer(0);
                        packageDetail.setFreeflag(0);
                        packageDetailList.add(packageDetail);
                    }
                }
                // packageFlag is set after the components are built. A return from the looked-up
                // branch therefore leaves no half-made set menu in the list.
                dishesListBean.setPackageFlag(1);
            } else {
                dishesListBean.setPackageFlag(0);
            }
            dishesListBean.setPackageZfFlag(0);
            dishesListBean.setRpjiajiaAmount(0.0);
            dishesListBean.setOrderPrice(takeoutfoodbilldetailed.getOrderPrice());
            dishesListBean.setDeliveryPrice(takeoutfoodbilldetailed.getDeliveryPrice());
            dishesListBean.setTakeawayPrice(takeoutfoodbilldetailed.getTakeawayPrice());
            dishesListBean.setChefPrice(takeoutfoodbilldetailed.getChefPrice());
            dishesListBean.setChefEpId(-1);
            dishesListBean.setPracticeId(takeoutfoodbilldetailed.getPracticeid());
            dishesListBean.setPracticeAmount(takeoutfoodbilldetailed.getPracticeAmount());
            dishesListBean.setRcId(takeoutfoodbilldetailed.getRcid());
            dishesListBean.setCdId(-1);
            dishesListBean.setChangpriceflag(0);
            dishesListBean.setLengthtime(takeoutfoodbilldetailed.getLengthtime());
            dishesListBean.setRatedcost(takeoutfoodbilldetailed.getRatedcost());
            dishesListBean.setIsnotakeaway(1);
            dishesListBean.setPacking(0.0);
            dishesListBean.setPracticetype(0);
            dishesListBean.setPackageitemid(0);
            dishesListBean.setMenuid(menuid);
            dishesListBean.setRpdid(0);
            dishesListBean.setSpecialOffer(0);
            dishesListBean.setFreeflag(0);
            // Each set-menu line is added right before its components, so components always follow
            // their parent in dishesList.
            dishesList.add(dishesListBean);
            if (packageDetailList.size() > 0) {
                dishesList.addAll(packageDetailList);
            }
        }

        //存在已估清的菜品，不能下单
        if (dishesname.length() > 0) {
            resMap.put("code", "999");
            String finalSource = sourceName;
            StringBuffer finalDishesname3 = dishesname;
            resMap.put("msg", new HashedMap() {{
                put("{0}#{1}Order;{2}", new Object[]{finalSource, takeoutfoodbill.getDayIndex(), finalDishesname3});
            }});
            return resMap;
        }

        // Reached only when no check failed; the request carries the full list of lines.
        orderDishesReq.setDishesList(dishesList);
        resMap.put("orderDishesReq", orderDishesReq);
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resMap;
    }

    /*
     * Checks the lines of a takeout bill against the store's dish list and its sold-out (沽清) records
     * before an order is taken. getUnExistsDishesName finds lines whose spec has no matching dish.
     * matchingTemporaryDish uses that check to move an unmatched line onto a temporary dish. The three
     * sold-out checks add the names of blocked dishes to a StringBuffer passed in by the caller, so
     * one buffer can gather the results of many lines and checks. Several methods change the detail
     * objects they are given, so the order of calls matters.
     */


    /**
     * Returns the package's sub-lines, or an empty list when the detail is not a package. When the
     * detail matches an un-ordered dish or has an unknown spec, it is rewritten in place onto the
     * first temporary dish, and dishesListBean records whether that happened.
     */
    private List<Takeoutfoodbilldetailed> matchingTemporaryDish(List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList,
                                                                List<OrderDishesBean> orderDishesBeanList,
                                                                List<Takeoutfoodbilldetailed> unOrderDishList,
                                                                List<OrderDishesBean> takeOutFoodDishes,
                                                                Takeoutfoodbilldetailed takeoutfoodbilldetailed,
                                                                DishesListBean dishesListBean){
        // Can only become true inside the guard below, so the later get(0) calls always see a
        // non-empty takeOutFoodDishes.
        boolean changnameflag = false;
        // A match counts when the un-ordered line is this line's parent package, or when it has
        // the same number, id, name and spec. An empty spec here equals "常规" there.
        if (!Utils.isListNull(takeOutFoodDishes) && !Utils.isListNull(unOrderDishList)){
            //查找与当前明细匹配的未点菜品（所属套餐或菜号、菜品、规格相同）
            List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList1 =
                    unOrderDishList.stream().filter(
                            un -> un.getTofbdid().equals(takeoutfoodbilldetailed.getPackageitemid()) ||
                                    (un.getDishsno().equals(takeoutfoodbilldetailed.getDishsno()) &&
                                            un.getItemid().equals(takeoutfoodbilldetailed.getItemid()) &&
                                            un.getItemname().equals(takeoutfoodbilldetailed.getItemname()) &&
                                            ("".equals(takeoutfoodbilldetailed.getProperties()) && "常规".equals(un.getProperties()) || un.getProperties().equals(takeoutfoodbilldetailed.getProperties())))
                    ).collect(Collectors.toList());
            // Any match means the line moves to the temporary dish.
            if (!Utils.isListNull(takeoutfoodbilldetailedList1)){
                changnameflag = true;
            }
            List<Takeoutfoodbilldetailed> takeoutfoodbilldetaileds = new ArrayList<>();
            takeoutfoodbilldetaileds.add(takeoutfoodbilldetailed);
            // This call also changes the detail: "常规" becomes an empty spec, and a spec match sets
            // dnId. A non-empty result means the spec is unknown, which also triggers the rewrite.
            if (this.getUnExistsDishesName(takeoutfoodbilldetaileds, orderDishesBeanList).length() > 0){
                changnameflag = true;
            }

        }

        List<Takeoutfoodbilldetailed> packitems = new ArrayList<>();
        //如果是套餐则获取所有的套餐明细
        if (takeoutfoodbilldetailed.getPackflag() == 1){
            // Sub-lines are gathered by tofbdid before any rewrite. The rewrite does not touch
            // tofbdid, so the order is not critical, but packitems must exist before the demotion
            // check.
            packitems = takeoutfoodbilldetailedList.stream().filter(packitem -> takeoutfoodbilldetailed.getTofbdid().equals(packitem.getPackageitemid())).collect(Collectors.toList());
        }

        if (changnameflag){
            takeoutfoodbilldetailed.setDnId(takeOutFoodDishes.get(0).getDnid());
            takeoutfoodbilldetailed.setDishsno(takeOutFoodDishes.get(0).getDishesno());
            takeoutfoodbilldetailed.setItemid(takeOutFoodDishes.get(0).getDishesid() + "");
            // The name must be built before setProperties below overwrites the spec. For example,
            // name "Noodles" with spec "Large" becomes "Noodles/Large".
            takeoutfoodbilldetailed.setItemname(StringUtils.isEmpty(takeoutfoodbilldetailed.getProperties()) ? takeoutfoodbilldetailed.getItemname() : takeoutfoodbilldetailed.getItemname() + "/" + takeoutfoodbilldetailed.getProperties());
            //没有套餐明细时按单品处理
            if (Utils.isListNull(packitems)){
                // A line flagged as a package that has no sub-lines in the bill is turned into a
                // single item.
                takeoutfoodbilldetailed.setBsetmeal(0);
                takeoutfoodbilldetailed.setPackflag(0);
            }
            // The spec field now holds the temporary dish's spec name, because the original spec
            // has been folded into the item name.
            takeoutfoodbilldetailed.setProperties(takeOutFoodDishes.get(0).getDnname());
            dishesListBean.setChangnameFlag(1);
            dishesListBean.setChangDishesName(takeoutfoodbilldetailed.getItemname());
        }else{
            // Resets both fields, so a reused bean does not keep an earlier line's result.
            dishesListBean.setChangnameFlag(0);
            dishesListBean.setChangDishesName("");
        }
        return packitems;
    }

    /**
     * Same sold-out rules as validateGuQing, but for one package sub-dish given by dnid and
     * dishesid. Logs use the names passed in, and the quantity test uses the whole package line's
     * item count.
     */
    private void validatePackDetailGuQing(Takeoutfoodbill takeoutfoodbill, StringBuffer dishesname, List<Guqing> soldOutDishes,
                                          boolean validateguqing, Takeoutfoodbilldetailed takeoutfoodbilldetailed,int packDetailedDnid,
                                          int packDetailedDishesid, String packDetailedDishesName, String packDetailedDishesNo){
        //验证套餐明细菜是否沽清
        if (validateguqing){
            for (Guqing soldOut : soldOutDishes) {
                // A record applies only when both dish id and spec id match.
                if (soldOut.getDishesid() == packDetailedDishesid && soldOut.getDnid() == packDetailedDnid) {
                    boolean guqing = false;
                    if (soldOut.getGuqingflag() == 1) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，套餐明细菜：" + packDetailedDishesNo + "/" + packDetailedDishesName + "已设置当餐沽清，不能接单");
                        guqing = true;
                    } else if (soldOut.getGuqingflag() == 2) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，套餐明细菜：" + packDetailedDishesNo + "/" + packDetailedDishesName + "已设置当天沽清，不能接单");
                        guqing = true;
                    } else if (soldOut.getGuqingflag() == 3) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，套餐明细菜：" + packDetailedDishesNo + "/" + packDetailedDishesName + "已设置永久沽清，不能接单");
                        guqing = true;
                    } else if (soldOut.getGuqingflag() == 4 && Double.parseDouble(StringUtils.isEmpty(soldOut.getValue()) ? "0" : soldOut.getValue()) < takeoutfoodbilldetailed.getItemcount()) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，套餐明细菜：" + packDetailedDishesNo + "/" + packDetailedDishesName + "剩余可点数量：" + soldOut.getValue2() + "，不满足订单下单菜品数量，不能接单");
                        guqing = true;
                    }
                    if (guqing) {
                        // Names are joined with "、". A name is skipped when its text already
                        // appears anywhere in the buffer.
                        if (dishesname.length() == 0) {
                            dishesname.append(packDetailedDishesName);
                        } else {
                            if (dishesname.indexOf(packDetailedDishesName) == -1) {
                                dishesname.append("、");
                                dishesname.append(packDetailedDishesName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each sold-out record matching this line's dish and spec, flags 1 to 3 always block the
     * line. Flag 4 blocks it only when stock is short. The name of a blocked dish is appended to
     * dishesname.
     */
    private void validateGuQing(Takeoutfoodbill takeoutfoodbill, List<OrderDishesBean> orderDishesBeanList, StringBuffer dishesname, List<Guqing> soldOutDishes, boolean validateguqing, Takeoutfoodbilldetailed takeoutfoodbilldetailed) {
        if (validateguqing){
            for (Guqing soldOut : soldOutDishes) {
                // dnId is unboxed here, so it is read as an int for the comparison.
                if (Objects.equals(soldOut.getDishesid(), takeoutfoodbilldetailed.getDishesid()) && soldOut.getDnid() == takeoutfoodbilldetailed.getDnId().intValue()) {
                    List<OrderDishesBean> orderDishesBeans = orderDishesBeanList.stream().filter(o -> Objects.equals(o.getDishesid(), soldOut.getDishesid()) && Objects.equals(o.getDnid(), soldOut.getDnid())).collect(Collectors.toList());
                    // The first order dish with the same dish and spec ids supplies the number and
                    // name used in the log and the buffer.
                    OrderDishesBean orderDishesBean = orderDishesBeans.get(0);

                    boolean guqing = false;
                    if (soldOut.getGuqingflag() == 1) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，" + orderDishesBean.getDishesno() + "/" + orderDishesBean.getDishesname() + "已设置当餐沽清，不能接单");
                        guqing = true;
                    } else if (soldOut.getGuqingflag() == 2) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，" + orderDishesBean.getDishesno() + "/" + orderDishesBean.getDishesname() + "已设置当天沽清，不能接单");
                        guqing = true;
                    } else if (soldOut.getGuqingflag() == 3) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，" + orderDishesBean.getDishesno() + "/" + orderDishesBean.getDishesname() + "已设置永久沽清，不能接单");
                        guqing = true;
                    } else if (soldOut.getGuqingflag() == 4 && Double.parseDouble(StringUtils.isEmpty(soldOut.getValue()) ? "0" : soldOut.getValue()) < takeoutfoodbilldetailed.getItemcount()) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，" + orderDishesBean.getDishesno() + "/" + orderDishesBean.getDishesname() + "剩余可点数量：" + soldOut.getValue2() + "，不满足订单下单菜品数量，不能接单");
                        guqing = true;
                    }
                    if (guqing) {
                        logger.info("菜品" + orderDishesBean.getDishesno() + "/" + orderDishesBean.getDishesname() + "已沽清不能接单");
                        if (dishesname.length() == 0) {
                            dishesname.append(orderDishesBean.getDishesname());
                        } else {
                            if (dishesname.indexOf(orderDishesBean.getDishesname()) == -1) {
                                dishesname.append("、");
                                dishesname.append(orderDishesBean.getDishesname());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the sold-out value stored on the order dish itself. It runs only when auto-receive is 0
     * and no guqingflag was given.
     */
    private void checkGuQingDishes(int isautoreceive, Integer guqingflag, StringBuffer dishesname, Takeoutfoodbilldetailed takeoutfoodbilldetailed, OrderDishesBean orderDishesBean) {

        if (isautoreceive == 0 && guqingflag == null) {
            boolean checkguqing = false;

            // A value of -2 always blocks. A positive value blocks only when it is below the
            // ordered count: value 2 against count 3 blocks, while 0 or -1 never block.
            if (orderDishesBean.getGuqingflag() == -2) {
                checkguqing = true;
            } else if(orderDishesBean.getGuqingflag() > 0 && orderDishesBean.getGuqingflag() < takeoutfoodbilldetailed.getItemcount()) {
                checkguqing = true;
            }

            if (checkguqing) {
                logger.info("菜品" + orderDishesBean.getDishesno() + "/" + orderDishesBean.getDishesname() + "已沽清Eco不能接单");
                if (dishesname.length() == 0) {
                    dishesname.append(orderDishesBean.getDishesname());
                } else {
                    if (dishesname.indexOf(orderDishesBean.getDishesname()) == -1) {
                        dishesname.append("、");
                        dishesname.append(orderDishesBean.getDishesname());
                    }
                }
            }
        }
    }

    /**
     * Returns "name/spec" entries, joined with "、", for lines whose spec matches no dish. It
     * changes its input: "常规" specs are cleared, and a matched spec's dnId is written to the line.
     */
    public StringBuffer getUnExistsDishesName(List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList, List<OrderDishesBean> orderDishesBeanList){
        StringBuffer dishesname = new StringBuffer();
        for (Takeoutfoodbilldetailed takeoutfoodbilldetailed : takeoutfoodbilldetailedList) {
            if ("常规".equals(takeoutfoodbilldetailed.getProperties())){
                takeoutfoodbilldetailed.setProperties("");
            }
            // Lines with noorname null or 0 are never checked. 1 matches by dish number, and 2
            // matches by name plus package flag.
            if (takeoutfoodbilldetailed.getNoorname() != null && takeoutfoodbilldetailed.getNoorname() != 0) {
                int j = 0;

                //统计按菜号或菜名匹配到的菜品数量
                for (OrderDishesBean orderDishesBean : orderDishesBeanList) {
                    if (takeoutfoodbilldetailed.getNoorname() == 1){
                        if(orderDishesBean.getDishesno().equals(takeoutfoodbilldetailed.getDishsno())){
                            j++;
                        }
                    }else if (takeoutfoodbilldetailed.getNoorname() == 2){
                        if(takeoutfoodbilldetailed.getItemname().equals(orderDishesBean.getDishesname()) && Objects.equals(takeoutfoodbilldetailed.getPackflag(), orderDishesBean.getPackflag()) ){
                            j++;
                        }
                    }

                }
                // Exactly one candidate means the spec is not needed. With zero or several
                // candidates, the spec is still checked when one is given.
                if (j == 1){
                    //只匹配到一个菜品，不再按规格检查
                    continue;
                }else{
                    // With no spec to tell candidates apart, the line is accepted. This includes a
                    // line whose spec was cleared from "常规" above.
                    if (StringUtils.isEmpty(takeoutfoodbilldetailed.getProperties())){
                        //没有规格，不再按规格检查
                        continue;
                    }
                }

                //按规格查找匹配的菜品
                boolean exist = false;
                // The spec pass ignores the package flag, even in name mode. The first dish with
                // the same number or name and a spec name equal to the line's spec wins.
                for (OrderDishesBean orderDishesBean : orderDishesBeanList) {
                    if (takeoutfoodbilldetailed.getNoorname() == 1){
                        if(orderDishesBean.getDishesno().equals(takeoutfoodbilldetailed.getDishsno()) && orderDishesBean.getDnname().equals(takeoutfoodbilldetailed.getProperties())){
                            exist = true;
                            // Storing the matched spec id lets the later sold-out checks compare
                            // dnId against the right record.
                            takeoutfoodbilldetailed.setDnId(orderDishesBean.getDnid());
                            break;
                        }
                    }else if (takeoutfoodbilldetailed.getNoorname() == 2){
                        if(takeoutfoodbilldetailed.getItemname().equals(orderDishesBean.getDishesname()) && orderDishesBean.getDnname().equals(takeoutfoodbilldetailed.getProperties()) ){
                            exist = true;
                            takeoutfoodbilldetailed.setDnId(orderDishesBean.getDnid());
                            break;
                        }
                    }
                }

                // For example, two dishes numbered A01 with specs Large and Small, and a line
                // asking for Medium, adds "name/Medium" to the result.
                if (!exist){
                    if (dishesname.length() == 0){
                        dishesname.append(takeoutfoodbilldetailed.getItemname() + "/" + takeoutfoodbilldetailed.getProperties());
                    }else{
                        if (dishesname.indexOf(takeoutfoodbilldetailed.getItemname() + "/" + takeoutfoodbilldetailed.getProperties()) == -1){
                            dishesname.append("、");
                            dishesname.append(takeoutfoodbilldetailed.getItemname() + "/" + takeoutfoodbilldetailed.getProperties());
                        }
                    }

                }
            }
        }
        // An empty buffer means every checked line was matched.
        return dishesname;
    }

    /*
     * Builds the checkout request for a takeout order. It first loads the partial-refund records, then
     * works out the billed amount and a discount figure from the refund type. Next it fills a payment
     * list whose method ids depend on the order's source. Most sources get a paid row, a discount row
     * and an optional service-fee row. Source 3 instead lists coupons and merged payments, folds
     * repeats into existing rows, pads unused member-type methods with zero rows and sends any
     * leftover amount to pmid 997. Prices are in currency units, while storedpay, storedsalepay and
     * freepay are the same values times 100, cast to int.
     */

    /*
     * Spring-managed service. getCheckOutReq only reads from its injected DAOs and cache and assigns
     * no fields, so nothing carries over from one call to the next.
     */

    /**
     * 根据外卖订单组装结账请求及支付明细
     *
     * @param takeoutfoodbill 外卖订单
     * @param type 退款类型 1非部分退 2部分退 3全退
     * @return 结账请求
     */
    private CheckOutReq getCheckOutReq(Takeoutfoodbill takeoutfoodbill, int type) {
        //部分退款记录
        List<Backtakeoutfoodbill> backtakeoutfoodbills = backtakeoutfoodbillDao.getBacktakeOutBill(null, takeoutfoodbill.getOrderid(), takeoutfoodbill.getOutorderid(), 1);
        //部分退款菜品原价总金额
        double price = 0;
        //部分退款的退款金额合计
        double benefitPrice = 0;
        // Runs for every type, not only partial refunds. With no refund records both totals stay
        // 0, so the type 2 amount equals totalprice and the last term of the discount formula
        // drops out.
        if (!Utils.isListNull(backtakeoutfoodbills)) {
            for (Backtakeoutfoodbill backtakeoutfoodbill : backtakeoutfoodbills) {
                // Summed across all records. It later lowers the paid row for type 2 and offsets
                // price in the discount formula.
                benefitPrice = ComputeUtil.add(benefitPrice, backtakeoutfoodbill.getRefundPrice().doubleValue());
                //获得退款总金额
                List<Backtakeoutfoodbilldetailed> backtakeoutfoodbilldetaileds = backtakeoutfoodbill.getPartItem();
                // Each record's item list is walked here; an empty list adds nothing to price.
                for (Backtakeoutfoodbilldetailed backtakeoutfoodbilldetailed : backtakeoutfoodbilldetaileds) {
                    // Original value of the refunded dishes. For example, two items at 10.0 plus
                    // one at 8.0 give price = 2*10.0 + 1*8.0 = 28.0.
                    price += ComputeUtil.mul(backtakeoutfoodbilldetailed.getOriginalprice(), backtakeoutfoodbilldetailed.getPartcount());
                }
            }
        }
        CheckOutReq checkOutReq = new CheckOutReq();
        checkOutReq.setTableno("000");
        // Amount per type: 1 bills the full totalprice, 2 subtracts the original value of refunded
        // dishes (totalprice 100 with price 28 gives 72), and 3 bills 0. Any other type leaves the
        // amount unset.
        if (type == 1) {
            checkOutReq.setAmount(takeoutfoodbill.getTotalprice());
        } else if (type == 2) {
            checkOutReq.setAmount(ComputeUtil.sub(Double.valueOf(takeoutfoodbill.getTotalprice()).doubleValue(), price));
        } else if (type == 3) {
            checkOutReq.setAmount(0.0);
        }
        checkOutReq.setDsid(0);
        checkOutReq.setDstype(0);
        checkOutReq.setInvoice(0.0);
        checkOutReq.setEpno("-999");
        checkOutReq.setComputerip("dcb");
        checkOutReq.setMemberno("");
        checkOutReq.setMemberphone(null);
        checkOutReq.setMembername("");
        checkOutReq.setMembergrade("");
        checkOutReq.setFreeremark("");
        checkOutReq.setDiscountreason("");
        checkOutReq.setMemberlist(null);
        checkOutReq.setRemarks("");
        // The invoice header and taxpayer id are copied straight from the order; every other field
        // above is a fixed blank or default.
        checkOutReq.setInvoiceheader(takeoutfoodbill.getInvoiceinfo());
        checkOutReq.setNsrsbh(takeoutfoodbill.getTaxerid());

        // Rows are appended in a fixed order for each source, usually the paid amount, then the
        // discount, then the optional service fee.
        List<PaymentListReq> paymentListReqList = new ArrayList<>();
        // Which template rows get added depends on source and type. For source 3 with type 1,
        // paymentListReq itself is never added but is the template for the zero-filled member
        // rows.
        PaymentListReq paymentListReq = getPaymentListReq();//订单实际支付金额
        PaymentListReq benefitPayReq = getPaymentListReq();//优惠支付
        PaymentListReq serviceMoneyPaymentListReq = getPaymentListReq();//服务费支付
        //优惠计算：外卖订单总价-外卖订单实际金额-服务费-（部分退菜品原价总额-部分退款金额）
        double benefit = type == 3 ? 0 : ComputeUtil.sub(ComputeUtil.sub(ComputeUtil.sub(takeoutfoodbill.getTotalprice(), takeoutfoodbill.getEndprice()), takeoutfoodbill.getServicemoney()), ComputeUtil.sub(price, benefitPrice));
        // Source selects the pmid set. Every branch except 3 pairs a paid row with a discount row;
        // the branches differ only in ids, in which service-fee method is fetched, and in how the
        // paid price is chosen.
        switch (takeoutfoodbill.getSource()) {
            case 2:
                paymentListReq.setPmid(983);
                paymentListReq.setPrice(takeoutfoodbill.getTotal());
                // storedpay is the price times 100 cast to int, which drops any fraction: 12.345
                // becomes 1234. This source takes getTotal rather than endprice and ignores type,
                // so refunds do not change this row.
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(984);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                break;
            case 3:
                //微信外卖
                if (type == 1) {
                    // Running remainder. Each coupon and supported merged payment recorded below
                    // is subtracted, and what is left at the end becomes the pmid 997 row.
                    double totalprice = takeoutfoodbill.getTotalprice();
                    // Member-type pmids that have no row yet. Each code is removed when its first
                    // row is created, and the codes still left are padded with zero-price rows
                    // afterwards.
                    String memberPay = "1001;1002;1003;802;";
                    if (!Utils.isListNull(takeoutfoodbill.getActivity_items())) {
                        for (Takeoutfoodbillactivityitems takeoutfoodbillactivityitems : takeoutfoodbill.getActivity_items()) {
                            // Only coupon types 1 (pmid 1002) and 2 (pmid 802) become rows. Other
                            // types are logged and stay inside totalprice, so they end up in the
                            // 997 remainder.
                            if (takeoutfoodbillactivityitems.getCoupon_type() == 1 || takeoutfoodbillactivityitems.getCoupon_type() == 2) {
                                // New row with every counter zeroed. It is added only when no
                                // existing row with the same pmid is found.
                                PaymentListReq paymentListReq3 = new PaymentListReq();
                                paymentListReq3.setMemberno("");
                                paymentListReq3.setMembername("");
                                paymentListReq3.setMembergrade("");
                                paymentListReq3.setSerialno("");
                                paymentListReq3.setChangeamount(0.0);
                                paymentListReq3.setStoredpay(0);
                                paymentListReq3.setStoredsalepay(0);
                                paymentListReq3.setFreepay(0);
                                paymentListReq3.setPassages(0);
                                paymentListReq3.setPrice(0.0);
                                // Scans the rows built so far so that a second coupon of the same
                                // type adds onto the existing row instead of creating a duplicate
                                // pmid.
                                boolean flag = false;
                                for (PaymentListReq paymentListReqItem : paymentListReqList) {
                                    if (takeoutfoodbillactivityitems.getCoupon_type() == 1 && paymentListReqItem.getPmid().intValue() == 1002) {
                                        flag = true;
                                    } else if (takeoutfoodbillactivityitems.getCoupon_type() == 2 && paymentListReqItem.getPmid().intValue() == 802) {
                                        flag = true;
                                    }
                                    if (flag) {
                                        paymentListReqItem.setPrice(ComputeUtil.add(paymentListReqItem.getPrice().doubleValue(), takeoutfoodbillactivityitems.getDiscount_acmount()));
                                        totalprice = ComputeUtil.sub(totalprice, takeoutfoodbillactivityitems.getDiscount_acmount());
                                        // Merging adds to storedpay rather than recomputing it,
                                        // because storedpay follows sale_money while price follows
                                        // discount_acmount. Two coupons with sale_money 8 and 5
                                        // give storedpay 800 + 500 = 1300.
                                        paymentListReqItem.setStoredpay(paymentListReqItem.getStoredpay() + (int) ComputeUtil.mul(takeoutfoodbillactivityitems.getSale_money(), 100.0));
                                        break;
                                    }
                                }
                                if (!flag) {
                                    if (takeoutfoodbillactivityitems.getCoupon_type() == 1) {
                                        paymentListReq3.setPmid(1002);
                                        // Removes the code from memberPay so the padding step does
                                        // not add a zero row for a pmid that now has a real one.
                                        if (memberPay.indexOf("1002") > -1) {
                                            memberPay = memberPay.replace("1002;", "");
                                        }
                                    }
                                    if (takeoutfoodbillactivityitems.getCoupon_type() == 2) {
                                        paymentListReq3.setPmid(802);
                                        if (memberPay.indexOf("802") > -1) {
                                            memberPay = memberPay.replace("802;", "");
                                        }
                                    }
                                    paymentListReq3.setPrice(takeoutfoodbillactivityitems.getDiscount_acmount());
                                    totalprice = ComputeUtil.sub(totalprice, paymentListReq3.getPrice());
                                    paymentListReq3.setStoredpay((int) ComputeUtil.mul(takeoutfoodbillactivityitems.getSale_money(), 100.0));
                                    paymentListReqList.add(paymentListReq3);
                                }
                            } else {
                                // Only logged: no row is created and the discount stays in
                                // totalprice.
                                logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，小程序外卖活动券类支付方式只对接了1代金券2菜品券，未对接coupon_type=" + takeoutfoodbillactivityitems.getCoupon_type() + "的支付方式，这个支付方式将记到微信外卖折扣");
                            }
                        }
                    }
                    // Merged payments are mapped by wpaytype: 1 and 15 to pmid 2, 2 to pmid 1, 6
                    // to pmid 1001, and 5 to pmid 1003. A repeated pmid merges into the existing
                    // row, as coupons do.
                    if (!Utils.isListNull(takeoutfoodbill.getMerge_pay())) {
                        // Loaded once per order, before the loop, so every wpaytype 6 entry checks
                        // the same list of payment methods.
                        List<Payment> paymentList = paymentDao.getAll();
                        // Running total of wpaytype 15 amounts. These share pmid 2 with wpaytype 1
                        // but are kept out of its storedpay.
                        double wxyouhui = 0;
                        for (Takeoutfoodbillmergepay takeoutfoodbillmergepay : takeoutfoodbill.getMerge_pay()) {
                            if (takeoutfoodbillmergepay.getWpaytype() == 1 || takeoutfoodbillmergepay.getWpaytype() == 5 || takeoutfoodbillmergepay.getWpaytype() == 15 || takeoutfoodbillmergepay.getWpaytype() == 2 || takeoutfoodbillmergepay.getWpaytype() == 6) {
                                PaymentListReq paymentListReq3 = new PaymentListReq();
                                paymentListReq3.setMemberno("");
                                paymentListReq3.setMembername("");
                                paymentListReq3.setMembergrade("");
                                paymentListReq3.setSerialno("");
                                paymentListReq3.setChangeamount(0.0);
                                paymentListReq3.setStoredpay(0);
                                paymentListReq3.setStoredsalepay(0);
                                paymentListReq3.setFreepay(0);
                                paymentListReq3.setPassages(0);
                                paymentListReq3.setPrice(0.0);
                                boolean flag = false;
                                for (PaymentListReq paymentListReqItem : paymentListReqList) {
                                    // The order of entries does not change the result. Paying 50
                                    // with type 1 and 5 with type 15 ends with price 55, wxyouhui
                                    // 5 and storedpay (55 - 5) * 100 = 5000.
                                    if ((takeoutfoodbillmergepay.getWpaytype() == 1 || takeoutfoodbillmergepay.getWpaytype() == 15) && paymentListReqItem.getPmid().intValue() == 2) {
                                        paymentListReqItem.setPrice(ComputeUtil.add(paymentListReqItem.getPrice().doubleValue(), takeoutfoodbillmergepay.getPay_money()));
                                        totalprice = ComputeUtil.sub(totalprice, takeoutfoodbillmergepay.getPay_money());
                                        if (takeoutfoodbillmergepay.getWpaytype() == 15) {
                                            wxyouhui = ComputeUtil.add(wxyouhui, takeoutfoodbillmergepay.getPay_money());
                                        }
                                        // Recomputed from the whole row rather than incremented,
                                        // which is why wxyouhui must already hold every type 15
                                        // amount seen so far.
                                        paymentListReqItem.setStoredpay((int) ComputeUtil.mul(ComputeUtil.sub(paymentListReqItem.getPrice().doubleValue(), wxyouhui), 100.0));
                                        flag = true;
                                        break;
                                    } else if (takeoutfoodbillmergepay.getWpaytype() == 2 && paymentListReqItem.getPmid().intValue() == 1) {
                                        paymentListReqItem.setPrice(ComputeUtil.add(paymentListReqItem.getPrice().doubleValue(), takeoutfoodbillmergepay.getPay_money()));
                                        totalprice = ComputeUtil.sub(totalprice, takeoutfoodbillmergepay.getPay_money());
                                        // Recomputed from the merged price: 20 + 15 gives
                                        // storedpay 3500.
                                        paymentListReqItem.setStoredpay((int) ComputeUtil.mul(paymentListReqItem.getPrice(), 100.0));
                                        flag = true;
                                        break;
                                    } else if (takeoutfoodbillmergepay.getWpaytype() == 6 && paymentListReqItem.getPmid().intValue() == 1001) {
                                        paymentListReqItem.setPrice(ComputeUtil.add(paymentListReqItem.getPrice().doubleValue(), takeoutfoodbillmergepay.getPay_money()));
                                        totalprice = ComputeUtil.sub(totalprice, takeoutfoodbillmergepay.getPay_money());
                                        // storedpay counts for pmid 1001 only when its Payment
                                        // definition exists and its isnoshishouflag is non-zero. A
                                        // missing definition or a flag of 0 gives storedpay 0
                                        // whatever the price.
                                        List<Payment> ps = Utils.isListNull(paymentList) ? new ArrayList<>() : paymentList.stream().filter(x -> x.getPmid() == 1001).collect(Collectors.toList());
                                        if (ps.size() == 0 || ps.get(0).getIsnoshishouflag() == 0) {
                                            paymentListReqItem.setStoredpay(0);
                                        } else {
                                            paymentListReqItem.setStoredpay((int) ComputeUtil.mul(paymentListReqItem.getPrice(), 100.0));
                                        }
                                        flag = true;
                                        break;
                                    } else if (takeoutfoodbillmergepay.getWpaytype() == 5 && paymentListReqItem.getPmid().intValue() == 1003) {
                                        paymentListReqItem.setPrice(ComputeUtil.add(paymentListReqItem.getPrice().doubleValue(), takeoutfoodbillmergepay.getPay_money()));
                                        totalprice = ComputeUtil.sub(totalprice, takeoutfoodbillmergepay.getPay_money());
                                        // Stored-value amounts build up per entry: stored_sale_pay
                                        // goes into both storedpay and storedsalepay, and the rest
                                        // of pay_money goes into freepay.
                                        paymentListReqItem.setStoredpay(paymentListReqItem.getStoredpay() + (int) ComputeUtil.mul(takeoutfoodbillmergepay.getStored_sale_pay(), 100.0));
                                        paymentListReqItem.setStoredsalepay(paymentListReqItem.getStoredsalepay() + (int) ComputeUtil.mul(takeoutfoodbillmergepay.getStored_sale_pay(), 100.0));
                                        // Example: pay_money 30 with stored_sale_pay 25 adds 2500
                                        // to storedpay and storedsalepay and 500 to freepay.
                                        paymentListReqItem.setFreepay(paymentListReqItem.getFreepay() + (int) ComputeUtil.mul(ComputeUtil.sub(takeoutfoodbillmergepay.getPay_money(), takeoutfoodbillmergepay.getStored_sale_pay()), 100.0));
                                        flag = true;
                                        break;
                                    }
                                }
                                if (!flag) {
                                    // New-row path. Wpaytypes 1, 15, 2 and 6 take pay_money as the
                                    // price; wpaytype 5 is handled separately below because its
                                    // counters split the amount.
                                    if (takeoutfoodbillmergepay.getWpaytype() == 1 || takeoutfoodbillmergepay.getWpaytype() == 15 || takeoutfoodbillmergepay.getWpaytype() == 2 || takeoutfoodbillmergepay.getWpaytype() == 6) {
                                        paymentListReq3.setPrice(takeoutfoodbillmergepay.getPay_money());
                                        totalprice = ComputeUtil.sub(totalprice, takeoutfoodbillmergepay.getPay_money());
                                        if (takeoutfoodbillmergepay.getWpaytype() == 1 || takeoutfoodbillmergepay.getWpaytype() == 15) {
                                            paymentListReq3.setPmid(2);
                                            // Passages 4 is set for pmids 2 and 1 only; pmids 1001
                                            // and 1003 keep the 0 set above.
                                            paymentListReq3.setPassages(4);
                                            if (takeoutfoodbillmergepay.getWpaytype() == 1) {
                                                paymentListReq3.setStoredpay((int) ComputeUtil.mul(paymentListReq3.getPrice(), 100.0));
                                            } else if (takeoutfoodbillmergepay.getWpaytype() == 15) {
                                                //微信支付折扣不计储值
                                                paymentListReq3.setStoredpay(0);
                                                // Recording the amount here lets a later wpaytype 1
                                                // merge subtract it when that merge recomputes
                                                // storedpay.
                                                wxyouhui = ComputeUtil.add(wxyouhui, takeoutfoodbillmergepay.getPay_money());
                                            }
                                        } else if (takeoutfoodbillmergepay.getWpaytype() == 2) {
                                            paymentListReq3.setPmid(1);
                                            paymentListReq3.setPassages(4);
                                            paymentListReq3.setStoredpay((int) ComputeUtil.mul(paymentListReq3.getPrice(), 100.0));
                                        } else if (takeoutfoodbillmergepay.getWpaytype() == 6) {
                                            paymentListReq3.setPmid(1001);
                                            if (memberPay.indexOf("1001") > -1) {
                                                memberPay = memberPay.replace("1001;", "");
                                            }
                                            // Same isnoshishouflag rule as the merge branch. The
                                            // 1001 code has already been taken out of memberPay,
                                            // so no zero row duplicates this one.
                                            List<Payment> ps = Utils.isListNull(paymentList) ? new ArrayList<>() : paymentList.stream().filter(x -> x.getPmid() == 1001).collect(Collectors.toList());
                                            if (ps.size() == 0 || ps.get(0).getIsnoshishouflag() == 0) {
                                                paymentListReq3.setStoredpay(0);
                                            } else {
                                                paymentListReq3.setStoredpay((int) ComputeUtil.mul(paymentListReq3.getPrice(), 100.0));
                                            }
                                        }
                                    }
                                    if (takeoutfoodbillmergepay.getWpaytype() == 5) {
                                        paymentListReq3.setPmid(1003);
                                        paymentListReq3.setPrice(takeoutfoodbillmergepay.getPay_money());
                                        totalprice = ComputeUtil.sub(totalprice, takeoutfoodbillmergepay.getPay_money());
                                        paymentListReq3.setStoredpay((int) ComputeUtil.mul(takeoutfoodbillmergepay.getStored_sale_pay(), 100.0));
                                        paymentListReq3.setStoredsalepay((int) ComputeUtil.mul(takeoutfoodbillmergepay.getStored_sale_pay(), 100.0));
                                        // Same split as the merge branch, but the counters are
                                        // assigned rather than added because the row is new.
                                        paymentListReq3.setFreepay((int) ComputeUtil.mul(ComputeUtil.sub(takeoutfoodbillmergepay.getPay_money(), takeoutfoodbillmergepay.getStored_sale_pay()), 100.0));
                                        if (memberPay.indexOf("1003") > -1) {
                                            memberPay = memberPay.replace("1003;", "");
                                        }
                                    }
                                    // Reached for both the wpaytype 1/15/2/6 path and the wpaytype
                                    // 5 path, since the outer condition admits only those five
                                    // types.
                                    paymentListReqList.add(paymentListReq3);
                                }
                            } else {
                                // Unsupported wpaytypes are only logged. Their pay_money is not
                                // subtracted, so the 997 row absorbs it.
                                logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，小程序外卖支付方式只对接了1微信支付2支付宝支付3银行卡4现金5会员卡6积分支付9美团10饿了么12工行刷卡15微信支付折扣，未对接wpaytype=" + takeoutfoodbillmergepay.getWpaytype() + "的支付方式，这个支付方式将记到微信外卖折扣");
                            }
                        }
                    }

                    //未用到的会员类支付方式以0元补齐
                    if (!StringUtils.isEmpty(memberPay) && !"1001;1002;1003;802;".equals(memberPay)) {
                        // Padding happens only when at least one member-type row was created;
                        // otherwise memberPay still equals the initial list and nothing is added.
                        // Example: using only a 1002 coupon leaves 1001;1003;802; and adds three
                        // zero rows.
                        String[] memberPayArr = memberPay.split(";");
                        for (String mapys : memberPayArr) {
                            if (!StringUtils.isEmpty(mapys)) {
                                PaymentListReq paymentListReq3 = new PaymentListReq();
                                // Each zero row copies its properties from paymentListReq, then
                                // gets its own pmid and price 0.
                                BeanUtils.copyProperties(paymentListReq, paymentListReq3);
                                paymentListReq3.setPmid(Integer.valueOf(mapys));
                                paymentListReq3.setPrice(0.0);
                                paymentListReqList.add(paymentListReq3);
                            }
                        }
                    }

                    //总价扣除各支付项后的差额记到997
                    if (totalprice != 0) {
                        // A positive remainder means recorded payments did not cover all of
                        // totalprice; a negative one means they went over it. Example: total 100,
                        // coupon 10 and WeChat 85 leave 5 here. A remainder of exactly 0 adds no
                        // row.
                        benefitPayReq.setPmid(997);
                        benefitPayReq.setPrice(totalprice);
                        paymentListReqList.add(benefitPayReq);
                    }

                }
                // Type 2 for this source only logs. No payment rows are added, so the request
                // carries an empty payment list alongside the reduced amount.
                if (type == 2) {
                    //微信外卖不支持部分退
                    logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，ECO微信小程序外卖不支持部分退，如有请找需求！");
                }
                // A full refund sends a single pmid 2 row with price 0 and storedpay 0.
                if (type == 3) {
                    paymentListReq.setPmid(2);
                    paymentListReq.setPrice(0.0);
                    paymentListReq.setStoredpay(0);
                    paymentListReqList.add(paymentListReq);
                }
                break;
            // This source always uses endprice for the paid row, so unlike the sources below it,
            // the refund type does not change that row.
            case 5:
                paymentListReq.setPmid(994);
                paymentListReq.setPrice(takeoutfoodbill.getEndprice());
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(993);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                // The service-fee row is skipped for full refunds and zero fees. Its pmid comes
                // from the fetched Payment record, and storedpay is set only when that record's
                // isnoshishouflag is 1; otherwise it keeps the template's value.
                if (type != 3 && takeoutfoodbill.getServicemoney() != 0) {
                    Payment payment = paymentDao.get(806);
                    serviceMoneyPaymentListReq.setPmid(payment.getPmid());
                    serviceMoneyPaymentListReq.setPrice(takeoutfoodbill.getServicemoney());
                    if (payment.getIsnoshishouflag() == 1) {
                        serviceMoneyPaymentListReq.setStoredpay((int) ComputeUtil.mul(serviceMoneyPaymentListReq.getPrice(), 100.0));
                    }
                    paymentListReqList.add(serviceMoneyPaymentListReq);
                }
                break;
            case 9:
                paymentListReq.setPmid(992);
                if (type == 1) {
                    paymentListReq.setPrice(takeoutfoodbill.getEndprice());
                } else if (type == 2) {
                    // A partial refund lowers the paid amount by what was actually refunded:
                    // endprice 80 minus refunds of 25 gives 55, and storedpay 5500.
                    paymentListReq.setPrice(ComputeUtil.sub(Double.valueOf(takeoutfoodbill.getEndprice()).doubleValue(), benefitPrice));
                } else if (type == 3) {
                    paymentListReq.setPrice(0.0);
                }
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(991);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                // Same service-fee rule as source 5, using method id 804.
                if (type != 3 && takeoutfoodbill.getServicemoney() != 0) {
                    Payment payment = paymentDao.get(804);
                    serviceMoneyPaymentListReq.setPmid(payment.getPmid());
                    serviceMoneyPaymentListReq.setPrice(takeoutfoodbill.getServicemoney());
                    if (payment.getIsnoshishouflag() == 1) {
                        serviceMoneyPaymentListReq.setStoredpay((int) ComputeUtil.mul(serviceMoneyPaymentListReq.getPrice(), 100.0));
                    }
                    paymentListReqList.add(serviceMoneyPaymentListReq);
                }
                break;
            // Same layout and type rules as source 9, with pmids 996/995 and service-fee method
            // 805.
            case 10:
                paymentListReq.setPmid(996);
                if (type == 1) {
                    paymentListReq.setPrice(takeoutfoodbill.getEndprice());
                } else if (type == 2) {
                    paymentListReq.setPrice(ComputeUtil.sub(Double.valueOf(takeoutfoodbill.getEndprice()).doubleValue(), benefitPrice));
                } else if (type == 3) {
                    paymentListReq.setPrice(0.0);
                }
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(995);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                if (type != 3 && takeoutfoodbill.getServicemoney() != 0) {
                    Payment payment = paymentDao.get(805);
                    serviceMoneyPaymentListReq.setPmid(payment.getPmid());
                    serviceMoneyPaymentListReq.setPrice(takeoutfoodbill.getServicemoney());
                    if (payment.getIsnoshishouflag() == 1) {
                        serviceMoneyPaymentListReq.setStoredpay((int) ComputeUtil.mul(serviceMoneyPaymentListReq.getPrice(), 100.0));
                    }
                    paymentListReqList.add(serviceMoneyPaymentListReq);
                }
                break;
            // Same layout and type rules as source 9, with pmids 981/982 and service-fee method
            // 816.
            case 11:
                paymentListReq.setPmid(981);
                if (type == 1) {
                    paymentListReq.setPrice(takeoutfoodbill.getEndprice());
                } else if (type == 2) {
                    paymentListReq.setPrice(ComputeUtil.sub(Double.valueOf(takeoutfoodbill.getEndprice()).doubleValue(), benefitPrice));
                } else if (type == 3) {
                    paymentListReq.setPrice(0.0);
                }
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(982);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                if (type != 3 && takeoutfoodbill.getServicemoney() != 0) {
                    Payment payment = paymentDao.get(816);
                    serviceMoneyPaymentListReq.setPmid(payment.getPmid());
                    serviceMoneyPaymentListReq.setPrice(takeoutfoodbill.getServicemoney());
                    if (payment.getIsnoshishouflag() == 1) {
                        serviceMoneyPaymentListReq.setStoredpay((int) ComputeUtil.mul(serviceMoneyPaymentListReq.getPrice(), 100.0));
                    }
                    paymentListReqList.add(serviceMoneyPaymentListReq);
                }
                break;
            // Same layout and type rules as source 9, with pmids 814/815 and service-fee method
            // 813.
            case 23:
                paymentListReq.setPmid(814);
                if (type == 1) {
                    paymentListReq.setPrice(takeoutfoodbill.getEndprice());
                } else if (type == 2) {
                    paymentListReq.setPrice(ComputeUtil.sub(Double.valueOf(takeoutfoodbill.getEndprice()).doubleValue(), benefitPrice));
                } else if (type == 3) {
                    paymentListReq.setPrice(0.0);
                }
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(815);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                if (type != 3 && takeoutfoodbill.getServicemoney() != 0) {
                    Payment payment = paymentDao.get(813);
                    serviceMoneyPaymentListReq.setPmid(payment.getPmid());
                    serviceMoneyPaymentListReq.setPrice(takeoutfoodbill.getServicemoney());
                    if (payment.getIsnoshishouflag() == 1) {
                        serviceMoneyPaymentListReq.setStoredpay((int) ComputeUtil.mul(serviceMoneyPaymentListReq.getPrice(), 100.0));
                    }
                    paymentListReqList.add(serviceMoneyPaymentListReq);
                }
                break;
            // Same layout and type rules as source 9, with pmids 808/809 and service-fee method
            // 810.
            case 86:
                paymentListReq.setPmid(808);
                if (type == 1) {
                    paymentListReq.setPrice(takeoutfoodbill.getEndprice());
                } else if (type == 2) {
                    paymentListReq.setPrice(ComputeUtil.sub(Double.valueOf(takeoutfoodbill.getEndprice()).doubleValue(), benefitPrice));
                } else if (type == 3) {
                    paymentListReq.setPrice(0.0);
                }
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(809);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                if (type != 3 && takeoutfoodbill.getServicemoney() != 0) {
                    Payment payment = paymentDao.get(810);
                    serviceMoneyPaymentListReq.setPmid(payment.getPmid());
                    serviceMoneyPaymentListReq.setPrice(takeoutfoodbill.getServicemoney());
                    if (payment.getIsnoshishouflag() == 1) {
                        serviceMoneyPaymentListReq.setStoredpay((int) ComputeUtil.mul(serviceMoneyPaymentListReq.getPrice(), 100.0));
                    }
                    paymentListReqList.add(serviceMoneyPaymentListReq);
                }
                break;
            // Any source not listed above falls back to pmids 811/812 and service-fee method 807,
            // with the same type rules as source 9.
            default:
                paymentListReq.setPmid(811);
                if (type == 1) {
                    paymentListReq.setPrice(takeoutfoodbill.getEndprice());
                } else if (type == 2) {
                    paymentListReq.setPrice(ComputeUtil.sub(Double.valueOf(takeoutfoodbill.getEndprice()).doubleValue(), benefitPrice));
                } else if (type == 3) {
                    paymentListReq.setPrice(0.0);
                }
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(812);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                if (type != 3 && takeoutfoodbill.getServicemoney() != 0) {
                    Payment payment = paymentDao.get(807);
                    serviceMoneyPaymentListReq.setPmid(payment.getPmid());
                    serviceMoneyPaymentListReq.setPrice(takeoutfoodbill.getServicemoney());
                    if (payment.getIsnoshishouflag() == 1) {
                        serviceMoneyPaymentListReq.setStoredpay((int) ComputeUtil.mul(serviceMoneyPaymentListReq.getPrice(), 100.0));
                    }
                    paymentListReqList.add(serviceMoneyPaymentListReq);
                }
                break;
        }
        // The list is attached after the switch, so every branch must have finished adding rows by
        // this point.
        checkOutReq.setPaymentlist(paymentListReqList);
        // Takeoutstatus 0 maps to channels 4 and 1 maps to channels 5. A missing setting defaults
        // to 4, while any other status leaves channels unset.
        Parametersetting parametersetting = cacheService.getParameterSetting();
        if (parametersetting != null) {
            if (parametersetting.getTakeoutstatus() == 0) {
                checkOutReq.setChannels(4);
            } else if (parametersetting.getTakeoutstatus() == 1) {
                checkOutReq.setChannels(5);
            }
        } else {
            checkOutReq.setChannels(4);
        }
        return checkOutReq;
    }

    /*
     * Runs the store's takeout and reservation order tasks against the local database and a remote
     * order platform. printPreprintinfo scans pending pre-print records and, once one is due, prints
     * slips for its bill. It then pushes takeout dishes to the KDS when configured and deletes the
     * record. reSendDelivery and agreeAndCancelOrder post a form with method, posNo, omsid and a JSON
     * bizContent to the platform's takeaway/eco endpoint, and turn the JSON reply into a map whose
     * code "0" means success. isGoingOn combines the cached parameter setting with the EcoSetting row,
     * and sendDing posts a text message to a robot webhook.
     */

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
                                        userinfo, "dcb", null, billpayLists, 1, qrCodes, 0, 0, null);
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
            Map pinZhiMap = objectMapper.readValue(result, Map.class);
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

    /*
     * Keeps an external ordering service in step with the POS when a table is switched, tables are
     * merged or a new order is placed. Each call builds a request bean, turns it into a field map for
     * buildUrl and into a JSON body, posts it with HttpUtils, and parses the reply into a ResultResp
     * with Gson. Amounts sent out are in hundredths: each POS decimal amount is multiplied by 100
     * through BigDecimal. After the remote step succeeds, ossService.uploadTable publishes table
     * states. The outorderid stored on a Billlist links the two sides: syncNewOrder writes it, and
     * changeTable and mergeTable read it to choose between changing an order and creating one.
     */

    /**
     * tid is the destination table and sourceTid the table being left. The bill is looked up on
     * tid, so it must already be bound to the destination; when none is found nothing is sent or
     * pushed.
     */
    @Override
    public void changeTable(Integer tid, Integer sourceTid) {
        logger.info("[Eco换台]changeTable方法参数：tid=" + tid + ",sourceTid=" + sourceTid);
        Billlist billlist = billlistDao.getByTableId(tid);
        logger.info("[Eco换台]changeTable方法目标桌台订单信息：" + GsonUtil.BeanToJson(billlist));
        if (billlist != null) {
            Table table = tableDao.get(tid);
            List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billlist.getBillid());
            logger.info("[Eco换台]changeTable方法目标桌台订单明细信息：" + GsonUtil.BeanToJson(billdetailedlistList));
            // Only a bill with items is switched remotely and re-priced; a bill without items
            // skips straight to pushing both table states.
            if (CollectionUtils.isNotEmpty(billdetailedlistList)) {
                EcoChangeTableReq req = new EcoChangeTableReq();
                req.setTid(tid);
                req.setBlid(table.getBlid());
                req.setTableno(table.getTableno());
                if (billlist != null && !StringUtils.isEmpty(billlist.getOutorderid())) {
                    // oid is derived from the stored outorderid and stays unset when the bill has
                    // no outer id.
                    req.setOid(Utils.getOutOrderId(billlist.getOutorderid()));
                }
                // The merchant id is read from the map under the key "thridognid" as spelled; sid
                // stays unset when no map is returned.
                Map<String, String> organInfo = organizationsDao.getOmpMerchantId();
                if (organInfo != null) {
                    req.setSid(organInfo.get("thridognid"));
                }
                // The same request goes out twice: as a field map given to buildUrl with the
                // configured changeTable path, empty when unconfigured, and as the JSON body.
                Map<String, Object> params = MapperUtils.toMap(req);
                String url = buildUrl(params, ConfUtil.getString("changeTable", ""));
                String json = JsonParse.toJson(req);
                String result = HttpUtils.httpPostJson(url, json, null);
                logger.info("调用Eco换台接口url：{}", url);
                logger.info("调用Eco换台接口参数：{}", json);
                logger.info("调用Eco换台接口返回结果：{}", result);
                //发布账单事件
                eventPublisher.publishEvent(new BillPreEvent(this, billlist));

                // The reply is parsed only after BillPreEvent has gone out, so listeners receive
                // the bill whether or not the switch succeeded. An unsuccessful reply stops before
                // any re-pricing or state push.
                ResultResp<NewOrderResp> resp = GsonUtil.GsonToBean(result, new TypeToken<ResultResp<NewOrderResp>>() {
                }.getType());
                if (resp.isSuccess()) {
                    //eco先换台  后改单

                    //换台成功后变更桌费
                    EcoChangeOrderReq changeOrderReq = new EcoChangeOrderReq();
                    changeOrderReq.setOid(Utils.getOutOrderId(billlist.getOutorderid()));
                    // The destination table's own fees are used. Going through String.valueOf
                    // keeps the decimal digits as printed, so quotaservice 12.5 becomes 1250;
                    // intValue drops any remainder, so 12.345 gives 1234.
                    Integer serviceAmount = new BigDecimal(String.valueOf(table.getQuotaservice())).multiply(new BigDecimal("100")).intValue();
                    changeOrderReq.setQuotaservice(serviceAmount);

                    Integer teaAmount = new BigDecimal(String.valueOf(table.getTea())).multiply(new BigDecimal("100")).intValue();
                    changeOrderReq.setTeaservice(teaAmount);


                    // Totals are item sums in hundredths plus both fees. The fees are always set
                    // here, even when zero, so changeOrder keeps the price fields in its map.
                    Integer totalPrice = getTotalPrice(billdetailedlistList);
                    //原价
                    changeOrderReq.setTotal_price(totalPrice + serviceAmount + teaAmount);
                    Integer customerPrice = getCustomerPrice(billdetailedlistList);
                    //实付
                    changeOrderReq.setCustomer_price(customerPrice + serviceAmount + teaAmount);

                    // When sync is disabled, changeOrder reports failure without calling out, and
                    // then no table state is pushed.
                    ResultResp<Object> changeOrderResp = changeOrder(changeOrderReq);
                    if (changeOrderResp.isSuccess()) {
                        //改单成功后推送oss桌台信息
                        Table sourceTable = tableDao.get(sourceTid);
                        // The source is pushed as empty before the destination is pushed as
                        // occupied under the bill's outer order id.
                        ossService.uploadTable(sourceTable.getTableid(), sourceTable.getTableno(), "0", null);
                        ossService.uploadTable(table.getTableid(), table.getTableno(), "1", billlist.getOutorderid());
                        logger.info("调用ECO换台接口成功：" + json);
                    } else {
                        logger.error("换台改餐位费调用ECO改单接口失败：" + json);
                    }
                } else {
                    logger.error("调用ECO换台接口失败：" + resp.getMsg());
                }
            } else {
                //明细为空时只变更桌台状态  不用改单
                logger.info("[Eco换台]changeTable方法订单明细为空，只变更桌台状态");
                // The same two pushes as the success path, but with no remote call at all.
                Table sourceTable = tableDao.get(sourceTid);
                ossService.uploadTable(sourceTable.getTableid(), sourceTable.getTableno(), "0", null);
                ossService.uploadTable(table.getTableid(), table.getTableno(), "1", billlist.getOutorderid());
            }

        }
    }

    /**
     * 改单
     *
     * @param orderReq 改单参数
     */
    public ResultResp<Object> changeOrder(EcoChangeOrderReq orderReq) {
        // Starts as a failure, so a missing organization row or an onlineofflinesync value other
        // than 1 returns an unsuccessful reply with no remote call.
        ResultResp<Object> resp = new ResultResp<>();
        resp.setSuccess(false);
        Organizations noCacheOrganizations = cacheService.getNoCacheOrganizations();
        //仅在开启线上线下同步时调用ECO改单
        if (null != noCacheOrganizations && noCacheOrganizations.getOnlineofflinesync() == 1) {
            // Either outorderid or oid identifies the order. With neither, or with a null request,
            // a failure carrying a message is returned instead of posting.
            if (orderReq == null || (StringUtils.isEmpty(orderReq.getOutorderid()) && orderReq.getOid() == null)) {
                return ResultResp.builder().success(false).msg("订单号不能为空").build();
            }
            Map<String, Object> params = MapperUtils.toMap(orderReq);
            //服务费和茶位费都为null时移除金额参数
            if (orderReq.getQuotaservice() == null && orderReq.getTeaservice() == null) {
                // With both fees null, all four amount keys are dropped, so no prices are sent,
                // only fields such as oid or people. mergeTable reaches this when neither fee is
                // positive.
                params.remove("quotaservice");
                params.remove("teaservice");
                params.remove("total_price");
                params.remove("customer_price");
            }

            String url = buildUrl(params, ConfUtil.getString("changeOrder", ""));
            // Unlike changeTable and syncNewOrder, the body is the edited map rather than the
            // bean, so removed keys are absent from both the URL and the body.
            String json = JsonParse.toJson(params);
            String result = HttpUtils.httpPostJson(url, json, null);
            logger.info("调用Eco改单接口url：{}", url);
            logger.info("调用Eco改单接口参数：{}", json);
            logger.info("调用Eco改单接口返回结果：{}", result);
            // The initial failure object is replaced entirely by the parsed reply.
            resp = GsonUtil.GsonToBean(result, new TypeToken<ResultResp<Object>>() {
            }.getType());
            if (resp.isSuccess()) {
                logger.info("调用ECO改单接口成功：" + json);
            } else {
                logger.error("调用ECO改单接口失败：" + resp.getMsg());
            }
        }

        return resp;
    }

    /**
     * pos合并桌台
     */
    @Override
    public void mergeTable(Table table, List<Table> mergeTalbes, Billlist billlist, List<Billlist> backBilllists, List<Billdetailedlist> billdetailedlists) {
        //将合并桌台的订单进行反结账
        if (CollectionUtils.isNotEmpty(backBilllists)){
            // Each bill of a merged-away table that already has an outer order id is reversed with
            // flag 1; source is true only when the bill's source is 0. Bills never sent out are
            // skipped.
            for (Billlist bill:backBilllists) {
                //只处理已在eco侧开台的订单
                if (!StringUtils.isEmpty(bill.getOutorderid())){
                    PosBillReverseReq req = new PosBillReverseReq();
                    req.setBilllist(bill);
                    req.setFlag(1);
                    //标注来源
                    req.setSource(bill.getSource()==0);
                    billReverse(req);
                }
            }
        }
        //有订单明细时下单或加菜
        if (CollectionUtils.isNotEmpty(billdetailedlists)){
            // With no outer id, the merged bill is placed as a new order. member is first
            // overwritten with setmember because syncNewOrder reads the head count from member.
            if(StringUtils.isEmpty(billlist.getOutorderid())){
                billlist.setMember(billlist.getSetmember());
                // flag 1 makes syncNewOrder store the returned id on this bill. It throws on
                // failure, so any reply that reaches here is successful, and the merged tables are
                // then pushed as empty.
                ResultResp<NewOrderResp> resp = syncNewOrder(billlist, billdetailedlists, table,1);
                if (resp.isSuccess() && CollectionUtils.isNotEmpty(mergeTalbes)) {
                 //调用OSS推送空台
                    for (Table mergeTable:mergeTalbes) {
                        ossService.uploadTable(mergeTable.getTableid(), mergeTable.getTableno(), "0", null);
                    }
                }
            }else {
                // With an outer id, the order is first re-priced and given the merged head count,
                // then the items are appended. The merged tables are pushed as empty only if both
                // steps succeed.
                EcoChangeOrderReq changeOrderReq = new EcoChangeOrderReq();
                changeOrderReq.setOid(Utils.getOutOrderId(billlist.getOutorderid()));
                changeOrderReq.setPeople(billlist.getSetmember());

                Integer totalPrice = getTotalPrice(billdetailedlists);
                Integer customerPrice = getCustomerPrice(billdetailedlists);
                // Fees count only when positive. If neither is positive, both stay null and
                // changeOrder strips every amount. Example: an item total of 3600 with
                // serviceamount 10 and teaamount 0 sends quotaservice 1000 and total_price 4600.
                if (billlist.getServiceamount() > 0) {

                    Integer serviceAmount = new BigDecimal(String.valueOf(billlist.getServiceamount())).multiply(new BigDecimal("100")).intValue();
                    changeOrderReq.setQuotaservice(serviceAmount);
                    totalPrice = totalPrice + serviceAmount;
                    customerPrice = customerPrice + serviceAmount;
                }
                if (billlist.getTeaamount() > 0) {

                    Integer teaAmount = new BigDecimal(String.valueOf(billlist.getTeaamount())).multiply(new BigDecimal("100")).intValue();
                    changeOrderReq.setTeaservice(teaAmount);
                    totalPrice = totalPrice + teaAmount;
                    customerPrice = customerPrice + teaAmount;
                }

                //原价
                changeOrderReq.setTotal_price(totalPrice);
                //实付

                changeOrderReq.setCustomer_price(customerPrice);
                ResultResp orderResp =changeOrder(changeOrderReq);
                if (orderResp.isSuccess()) {
                    ResultResp<AppendOrderResp> resp = syncAppendOrder(billlist, billdetailedlists, table);
                    if (resp.isSuccess() && CollectionUtils.isNotEmpty(mergeTalbes)) {
                        //调用OSS推送空台
                        for (Table mergeTable:mergeTalbes) {
                            ossService.uploadTable(mergeTable.getTableid(), mergeTable.getTableno(), "0", null);
                        }
                    }
                }
            }

        }else {
            //调用OSS推送合并台空台
            for (Table mergeTable:mergeTalbes) {
                // Without items nothing is ordered remotely; the merged tables are only pushed as
                // empty.
                ossService.uploadTable(mergeTable.getTableid(), mergeTable.getTableno(), "0", null);
            }

        }

    }




    /**
     * eco会员信息
     *
     * @param bill 订单
     * @return 会员信息
     */
    public EcoMemberInfo getMemberInfo(Billlist bill) {
        // Returns null when the bill has no member number, so callers must allow for a missing
        // member.
        EcoMemberInfo memberInfo = null;
        if (!StringUtils.isEmpty(bill.getMemberno())) {
            memberInfo = new EcoMemberInfo();
            memberInfo.setCno(bill.getMemberno());
            memberInfo.setName(bill.getMembername());
            memberInfo.setGrade(String.valueOf(bill.getMembertypeid()));
            memberInfo.setGrade_name(bill.getMembertype());
        }
        return memberInfo;
    }

    /**
     * 返回订单信息 同步新下单订单
     *
     * @param bill           订单信息
     * @param billdetaileds  订单明细
     * @param table          桌台信息
     * @param flag           1为反结账之前下单
     */
    @Override
    public ResultResp<NewOrderResp> syncNewOrder(Billlist bill, List<Billdetailedlist> billdetaileds, Table table, int flag) {
        logger.info("pos下单入参：bill：{}  billdetaileds:{} table：{}", new Gson().toJson(bill), new Gson().toJson(billdetaileds), new Gson().toJson(table));
        //排除退菜品  加销项过滤
        List<Billdetailedlist> collect = billdetaileds.stream().filter(billdetailedlist ->
                billdetailedlist.getBackflag() == 0 && (billdetailedlist.getInvolveid() == null || billdetailedlist.getInvolveid() == 0)).collect(Collectors.toList());
        // collect keeps rows with backflag 0 and no involveid. Both price sums and the item list
        // below are built only from these rows.
        logger.info("pos下单未退菜品：collect:{}", new Gson().toJson(collect));
        Map<String, String> organInfo = organizationsDao.getOmpMerchantId();
        NewOrderReq orderReq = new NewOrderReq();
        // The POS billid is the request uuid, and tid is the bill's table id as text. tableno and
        // blid come from the table argument instead.
        orderReq.setUuid(bill.getBillid());
        if (organInfo != null) {
            orderReq.setSid(organInfo.get("thridognid"));
        }

        orderReq.setPeople(bill.getMember());
        orderReq.setTid(String.valueOf(bill.getTableid()));
        orderReq.setTableno(table.getTableno());
        orderReq.setFreememo(bill.getRemark());
        //(pos新增订单，未支付订单均传0)
        orderReq.setIsprepay(0);
        // These codes are fixed for every order sent from here, marking it as unpaid and not
        // prepaid.
        orderReq.setSource(6);
        orderReq.setIspos(1);
        orderReq.setOrdertype(3);
        orderReq.setIspaid(0);
        // Both fees go out in hundredths unconditionally, while getTeaServicePrice adds them to
        // the totals only when positive. For example, serviceamount 10 and teaamount 4 give 1000
        // and 400.
        orderReq.setQuotaservice(new BigDecimal(String.valueOf(bill.getServiceamount())).multiply(new BigDecimal("100")).intValue());
        orderReq.setTeaservice(new BigDecimal(String.valueOf(bill.getTeaamount())).multiply(new BigDecimal("100")).intValue());
        Integer totalPrice = getTotalPrice(collect);
        //原价
        orderReq.setTotal_price(getTeaServicePrice(totalPrice, bill));
        Integer customerPrice = getCustomerPrice(collect);
        //实付
        orderReq.setCustomer_price(getTeaServicePrice(customerPrice, bill));

        orderReq.setNormalitems(getNormalItemList(collect, table.getBlid()));
        //获取对应的omp订单
        OmpOrder ompOrder = billDao.getOmpOrderByUuid(bill.getOmporderuuid());
        if (ompOrder != null) {
            orderReq.setOutorderid(ompOrder.getBill_num());
        }
        Map<String, Object> params = MapperUtils.toMap(orderReq);
        String url = buildUrl(params, ConfUtil.getString("newOrder", ""));

        String json = JsonParse.toJson(orderReq);
        logger.info("调用Eco下单接口url：{}", url);
        logger.info("调用Eco下单接口参数：{}", json);
        String result = HttpUtils.httpPostJson(url, json, null);
        logger.info("调用Eco下单接口响应参数：{}", result);
        ResultResp<NewOrderResp> resp = GsonUtil.GsonToBean(result, new TypeToken<ResultResp<NewOrderResp>>() {
        }.getType());
        // Success needs a positive order id as well as the success flag. Anything else is logged
        // and thrown as a RuntimeException, so this method never returns a failed reply.
        if (resp.isSuccess() && resp.getData() != null && resp.getData().getOrderId() != null && resp.getData().getOrderId() > 0) {
            // flag 1 writes the new order id onto the passed bill; any other flag writes it onto
            // the billid of the omp order found above.
            if (flag == 1){
                logger.info("调用Eco下单接口返回orderid:{}", resp.getData().getOrderId());
                int i = billlistDao.updateOutOrderId(bill.getBillid(),
                        String.valueOf(resp.getData().getOrderId()));
                logger.info("反结账之前下单：{}",i);
            }else {
                logger.info("调用Eco下单接口返回orderid:{}" ,resp.getData().getOrderId());
                int i = billlistDao.updateOutOrderId(ompOrder.getBillid(),
                        String.valueOf(resp.getData().getOrderId()));
                logger.info("反结账之后下单：{}",i);
            }

            return resp;
        } else {
            logger.error("调用ECO下单接口失败：" + resp.getMsg());
            throw new RuntimeException("下单失败！！！");
        }

    }

    /**
     * Adds both fees in hundredths to an item sum, each only when positive: 3600 with
     * serviceamount 10 and teaamount 4 gives 3600 + 1000 + 400 = 5000. The service and tea values
     * that are logged do not enter the sum.
     */
    private Integer getTeaServicePrice(Integer sumPrice, Billlist bill) {
        logger.info("计算前金额是：{}", sumPrice);
        if (bill.getServiceamount() > 0) {
            logger.info("当前总部服务费是：{} pos计算后服务费是：{}", bill.getService(), bill.getServiceamount());
            //不再计算总部的
            sumPrice = sumPrice + new BigDecimal(String.valueOf(bill.getServiceamount())).multiply(new BigDecimal("100")).intValue();

        }
        if (bill.getTeaamount() > 0) {
            logger.info("当前总部茶位费是：{} pos计算后茶位费是：{}", bill.getTea(), bill.getTeaamount());
            sumPrice = sumPrice + new BigDecimal(String.valueOf(bill.getTeaamount())).multiply(new BigDecimal("100")).intValue();
        }
        return sumPrice;
    }

    /**
     * 原价金额计算
     *
     * @param billdetaileds 订单明细
     */
    public Integer getTotalPrice(List<Billdetailedlist> billdetaileds) {
        // Sums in currency units and converts to hundredths once at the end, so intValue truncates
        // only the final figure.
        BigDecimal total = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(billdetaileds)) {
            // Rows with a packageitemid are left out here; each package head fetches its own child
            // rows from the DAO instead.
            List<Billdetailedlist> collect = billdetaileds.stream().filter(vo -> (vo.getPackageitemid() == null || vo.getPackageitemid() == 0)).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(collect)) {
                for (Billdetailedlist vo : collect) {
                    // A package head adds pricea*count plus count*rpjiajiaamount: pricea 58, count
                    // 2 and rpjiajiaamount 5 give 116 + 10 = 126. Each child with rpjiajiaamount
                    // above 0 then adds rpjiajiaamount*count plus its toppingpricea.
                    if (vo.getPackageflag() == 1) {
                        total = total.add(new BigDecimal(String.valueOf(vo.getPricea())).multiply(new BigDecimal(String.valueOf(vo.getCount())))
                                .add((new BigDecimal(String.valueOf(vo.getCount())).multiply((new BigDecimal(String.valueOf(vo.getRpjiajiaamount())))))));
                        List<Billdetailedlist> packageDishes = billdetailedlistDao.getPackageDishes(vo.getBilldetailedid());
                        if (CollectionUtils.isNotEmpty(packageDishes)) {
                            List<Billdetailedlist> collect1 = packageDishes.stream().filter(zcDishs -> zcDishs.getRpjiajiaamount() > 0).collect(Collectors.toList());
                            if (CollectionUtils.isNotEmpty(collect1)) {
                                for (Billdetailedlist zcDishs : collect1) {
                                    total = total.add(new BigDecimal(String.valueOf(zcDishs.getRpjiajiaamount())).multiply(new BigDecimal(String.valueOf(zcDishs.getCount()))).add(new BigDecimal(String.valueOf(zcDishs.getToppingpricea()))));
                                }
                            }
                        }

                    } else {
                        // Ordinary rows add pricea*count only; weightpricea and rpjiajiaamount are
                        // not counted on this path.
                        total = total.add(new BigDecimal(String.valueOf(vo.getPricea())).multiply(new BigDecimal(String.valueOf(vo.getCount()))));
                    }
                }
            } else {
                // Reached only when every row has a packageitemid. Each row then adds
                // pricea*count, plus weightpricea, plus count*rpjiajiaamount.
                for (Billdetailedlist billdetailed : billdetaileds) {
                    total = total.add(new BigDecimal(String.valueOf(billdetailed.getPricea())).multiply(new BigDecimal(String.valueOf(billdetailed.getCount())))
                            .add(new BigDecimal(String.valueOf(billdetailed.getWeightpricea())))
                            .add(new BigDecimal(String.valueOf(billdetailed.getCount())).multiply(new BigDecimal(String.valueOf(billdetailed.getRpjiajiaamount())))));
                }
            }
        }
        // For example, 126 + 36 = 162 becomes 16200; an empty or null list gives 0.
        return total.multiply(new BigDecimal(100)).intValue();
    }

    /*
     * Translates point-of-sale bill data into the item, price and order messages sent to an external
     * ordering service, and starts the follow-up sync steps. Money stays as decimal amounts on the
     * bill lines and becomes integer cents (times 100, truncated) only when each message field is
     * filled. shopConfirm builds the confirmation call for a new or appended order, while BackPayment
     * and TurnFood rebuild line lists and hand them to the order sync methods. getNormalItemList,
     * getSubItemList and getToppings form a chain that turns bill lines, package children and toppings
     * into nested item objects. Along the way it looks up menu member prices and writes them back onto
     * the bill lines passed in.
     */


    /**
     * Sums the customer total in cents from decimal line amounts; a null or empty list returns 0.
     */
    public Integer getCustomerPrice(List<Billdetailedlist> billdetaileds) {
        BigDecimal total = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(billdetaileds)) {
            // Top-level lines are those with no packageitemid; package children carry their parent
            // line's id there.
            List<Billdetailedlist> collect = billdetaileds.stream().filter(vo -> (vo.getPackageitemid() == null || vo.getPackageitemid() == 0))
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(collect)) {
                for (Billdetailedlist vo : collect) {
                    // For a package parent, the total adds price times count plus the per-unit
                    // surcharge (rpjiajiaamount) times count. For example, price 30, count 2 and
                    // surcharge 1.5 give 60 + 3 = 63. The children's surcharges are then loaded
                    // through the DAO rather than taken from this list.
                    if (vo.getPackageflag() == 1) {//套餐
                        total = total.add(new BigDecimal(String.valueOf(vo.getPrice())).multiply(new BigDecimal(String.valueOf(vo.getCount())))
                                .add(new BigDecimal(String.valueOf(vo.getCount())).multiply(new BigDecimal(String.valueOf(vo.getRpjiajiaamount())))));
                        List<Billdetailedlist> packageDishes = billdetailedlistDao.getPackageDishes(vo.getBilldetailedid());
                        if (CollectionUtils.isNotEmpty(packageDishes)) {
                            // Only children with a positive surcharge contribute, each adding
                            // surcharge times count plus its toppingpricea.
                            List<Billdetailedlist> collect1 = packageDishes.stream().filter(zcDishs -> zcDishs.getRpjiajiaamount() > 0).collect(Collectors.toList());
                            if (CollectionUtils.isNotEmpty(collect1)) {
                                for (Billdetailedlist zcDishs : collect1) {
                                    total = total.add(new BigDecimal(String.valueOf(zcDishs.getRpjiajiaamount())).multiply(new BigDecimal(String.valueOf(zcDishs.getCount()))).add(new BigDecimal(String.valueOf(zcDishs.getToppingpricea()))));
                                }
                            }
                        }
                        // continue stops a package parent from also being added by the plain
                        // price-times-count line below.
                        continue;
                    }
                    total = total.add(new BigDecimal(String.valueOf(vo.getPrice())).multiply(new BigDecimal(String.valueOf(vo.getCount()))));
                }
            } else {
                // This branch is reached only when every line has a packageitemid. Each line then
                // adds price times count, its weightprice, and surcharge times count.
                for (Billdetailedlist billdetailed : billdetaileds) {
                    total = total.add(new BigDecimal(String.valueOf(billdetailed.getPrice())).multiply(new BigDecimal(String.valueOf(billdetailed.getCount())))
                                   .add(new BigDecimal(String.valueOf(billdetailed.getWeightprice())))
                                   .add(new BigDecimal(String.valueOf(billdetailed.getCount())).multiply(new BigDecimal(String.valueOf(billdetailed.getRpjiajiaamount()))))
                    );
                }

            }
        }
        // Converts to cents, and intValue drops any fraction: 63.00 gives 6300 and 12.345 gives
        // 1234.
        return total.multiply(new BigDecimal(100)).intValue();
    }

    @Override
    public void shopConfirm(String eventName, OrderDishesReq dishesReq, Billlist billlist, List<Billdetailedlist> billdetailedlists) {
        // params go to buildUrl for the address and jsonParams become the POST body; both hold the
        // same keys, but list values take different forms.
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> jsonParams = new HashMap<>();
        String batchId = dishesReq.getBatchId();
        Integer outOrderId = dishesReq.getOid();
        // Falls back to the string outOrderid when oid is absent or not positive; a non-numeric
        // value makes parseInt throw before any request is sent.
        if (outOrderId == null || outOrderId <= 0) {
            outOrderId = Integer.parseInt(dishesReq.getOutOrderid());
        }
        params.put("oid", outOrderId);
        jsonParams.put("oid", outOrderId);
        // newOrder first sends a change-order request, then continues to the shared confirm POST
        // below. That request carries the service and tea amounts in cents and, when an OMP order
        // exists for the bill's uuid, its bill number.
        if ("newOrder".equals(eventName)) {
            EcoChangeOrderReq changeOrderReq = new EcoChangeOrderReq();
            if (outOrderId != null) {
                changeOrderReq.setOid(outOrderId.longValue());
            }
            // For example, a serviceamount of 5.5 becomes 550.
            changeOrderReq.setQuotaservice(new BigDecimal(String.valueOf(billlist.getServiceamount())).multiply(new BigDecimal("100")).intValue());
            changeOrderReq.setTeaservice(new BigDecimal(String.valueOf(billlist.getTeaamount())).multiply(new BigDecimal("100")).intValue());
            OmpOrder ompOrder = billDao.getOmpOrderByUuid(billlist.getOmporderuuid());
            if (ompOrder != null) {
                changeOrderReq.setChange_outorderid(ompOrder.getBill_num());
            }
            changeOrder(changeOrderReq);
        } else if ("appendOrder".equals(eventName)) {
            logger.info("小程序加菜入参：bill" +
                    "list：{}  billdetailedlists:{} dishesReq：{}", new Gson().toJson(billlist), new Gson().toJson(billdetailedlists), new Gson().toJson(dishesReq));
            // Each line adds one item id and one batch entry, and every batch entry shares the
            // request's batchId.
            List<String> itemIds = new ArrayList<>();
            List<Map<String, Object>> batchIds = new ArrayList<>();
            for (Billdetailedlist detailed : billdetailedlists) {
                Map<String, Object> batch = new HashMap<>();
                itemIds.add(String.valueOf(detailed.getBilldetailedid()));
                batch.put("item_id", detailed.getBilldetailedid());
                batch.put("batch_id", batchId);
                batchIds.add(batch);
            }
            // For the address the lists are serialized to JSON strings, while the body keeps real
            // lists so they nest as arrays.
            params.put("item_ids", JsonParse.toJson(itemIds));
            params.put("batch_ids", JsonParse.toJson(batchIds));
            jsonParams.put("item_ids", itemIds);
            jsonParams.put("batch_ids", batchIds);
        }

        String url = buildUrl(params, ConfUtil.getString("shopConfirm", ""));
        String json = JsonParse.toJson(jsonParams);
        // Every event name other than newOrder takes the second branch here, including names that
        // matched neither branch above, which send only oid. The response is logged and not
        // parsed.
        if ("newOrder".equals(eventName)) {
            logger.info("小程序下单接口url：{}", url);
            logger.info("小程序下单接口参数：{}", json);
            String result = HttpUtils.httpPostJson(url, json, null);
            logger.info("小程序下单接口响应参数：{}", result);
        } else {
            logger.info("小程序加菜接口url：{}", url);
            logger.info("小程序加菜接口参数：{}", json);
            String result = HttpUtils.httpPostJson(url, json, null);
            logger.info("小程序加菜接口响应参数：{}", result);
            // BillPreEvent is published after the confirm POST returns, and only on this path;
            // newOrder never publishes it.
            eventPublisher.publishEvent(new BillPreEvent(this, billlist));
        }
    }

    /**
     * Rebuilds a stored bill as a Billlist, turns its lines into Billdetailedlist objects and
     * resends it through syncNewOrder with the bill's handleType. BeanUtils.copyProperties copies
     * only properties whose names and types match. A null line list throws at forEach, and the
     * table is fetched by the bill's tableid.
     */
    public void BackPayment(BillDataBean billData) {
        logger.info("Pos反结账下单入参：{}", new Gson().toJson(billData));
        Bill bill = billData.getBill();
        List<Billdetailed> billdetaileds = billData.getBilldetaileds();
        List<Billdetailedlist> billdetailedlist = Lists.newArrayList();
        Billlist billlist = new Billlist();
        BeanUtils.copyProperties(bill, billlist);
        Table table = tableDao.get(bill.getTableid());
        billdetaileds.forEach(billdetailed -> {
            Billdetailedlist billdetailedlistTo = new Billdetailedlist();
            BeanUtils.copyProperties(billdetailed, billdetailedlistTo);
            billdetailedlist.add(billdetailedlistTo);
        });
        syncNewOrder(billlist, billdetailedlist, table, billData.getHandleType());
    }

    /**
     * Toppings are attached to the lines first so the sync call sees them, and backDish runs
     * before any resend. A non-empty outorderid routes to syncAppendOrder. Otherwise a paylines
     * value of 1 or more passes 0 to syncNewOrder, and anything lower passes 1.
     */
    @Override
    public void TurnFood(PosBackDishesBeanReq posBackDishesBeanReq, Billlist billlist, List<Billdetailedlist> billdetailedlistLists, List<BilldetailedTopping> billdetailedTopping, Table table) {
        logger.info("Pos转菜请求参数：{}", posBackDishesBeanReq);
        packageTopping(billdetailedlistLists, billdetailedTopping);
        backDish(posBackDishesBeanReq);
        if (org.apache.commons.lang.StringUtils.isNotEmpty(billlist.getOutorderid())) {
            syncAppendOrder(billlist, billdetailedlistLists, table);
        } else if (billlist.getPaylines() >= 1) {
            syncNewOrder(billlist, billdetailedlistLists, table, 0);
        } else {
            syncNewOrder(billlist, billdetailedlistLists, table, 1);
        }
    }

    /**
     * Replaces each line's toppings with those whose billdetailedid equals the line's, so a line
     * with no match gets an empty list. When the topping list is null or empty, the lines are left
     * unchanged. Each topping needs a non-null billdetailedid, because equals is called on it. The
     * matching loops over every topping for every line.
     */
    void packageTopping(List<Billdetailedlist> billdetailedlistLists, List<BilldetailedTopping> billdetailedTopping) {
        if (CollectionUtils.isNotEmpty(billdetailedTopping)) {
            billdetailedlistLists.forEach(billdetailedlist -> {
                billdetailedlist.setToppings(billdetailedTopping.stream()
                        .filter(topping -> topping.getBilldetailedid().equals(billdetailedlist.getBilldetailedid()))
                        .collect(Collectors.toList()));
            });
            logger.info("组装配料后的菜品：{}", new Gson().toJson(billdetailedlistLists));
        }
    }

    /**
     * Does the same topping matching as packageTopping, applied to Billdetailed objects.
     */
    void packageToppingAfter(List<Billdetailed> billdetailed, List<BilldetailedTopping> billdetailedTopping) {
        if (CollectionUtils.isNotEmpty(billdetailedTopping)) {
            billdetailed.forEach(billdetailedVo -> {
                billdetailedVo.setToppings(billdetailedTopping.stream()
                        .filter(topping -> topping.getBilldetailedid().equals(billdetailedVo.getBilldetailedid()))
                        .collect(Collectors.toList()));
            });
            logger.info("组装配料后的菜品：{}", new Gson().toJson(billdetailed));
        }
    }

    /**
     * Builds a storage path such as posbill/M1/B2/O3/<today>/<omp_billid>.json, from merchantid
     * M1, thirdbrandid B2 and thridognid O3, with today's date formatted by
     * DateFormatThreadLocal.ymd. Returns null when no OMP order exists for the uuid or any of the
     * three keys is missing.
     */
    String getOSSUrl(String ompOrderUuid) {
        OmpOrder ompOrder = billDao.getOmpOrderByUuid(ompOrderUuid);
        if (ompOrder == null) {
            return null;
        }
        Map<String, String> thirdmorginfo = organizationsDao.getOmpMerchantId();
        if (thirdmorginfo != null
                && thirdmorginfo.get("merchantid") != null
                && thirdmorginfo.get("thirdbrandid") != null
                && thirdmorginfo.get("thridognid") != null) {
            return "posbill/" + thirdmorginfo.get("merchantid") + "/"
                    + thirdmorginfo.get("thirdbrandid") + "/" + thirdmorginfo.get("thridognid") + "/"
                    + DateFormatThreadLocal.ymd.get().format(new Date()) + "/" + ompOrder.getOmp_billid() + ".json";

        }
        return null;
    }

    /**
     * Builds message items in one of two modes, each item tagged with the given blid.
     */
    private List<EcoNormalItem> getNormalItemList(List<Billdetailedlist> billdetaileds, int blid) {
        List<EcoNormalItem> normalItems = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(billdetaileds)) {
            List<Billdetailedlist> collect = billdetaileds.stream().filter(vo -> (vo.getPackageitemid() != null && vo.getPackageitemid() != 0)).collect(Collectors.toList());
            // Child-only mode is taken only when every line has a packageitemid. Each child then
            // becomes a standalone item linked to its parent through mainitemid. The parent is
            // loaded by packageitemid and must exist, or the field reads that follow throw.
            if(CollectionUtils.isNotEmpty(collect) && billdetaileds.size() == collect.size()){
                for (Billdetailedlist detail : collect) {
                    Billdetailedlist billdetailedlist = billdetailedlistDao.get(detail.getPackageitemid());
                    EcoNormalItem item = new EcoNormalItem();
                    item.setMainitemid(billdetailedlist.getOmporderitemuuid());
                    item.setDid(detail.getDishesid().toString());
                    item.setUuid(detail.getOmporderitemuuid());
                    item.setName(detail.getDishesname());
                    item.setSku_id(String.valueOf(detail.getDnid()));
                    item.setSku_name(detail.getDnname());
                    // The count takes its absolute value and then truncates, so -2.5 becomes 2.
                    item.setCount(new Double(Math.abs(detail.getCount())).intValue());
                    //BigDecimal價格转换
                    item.setPrice(new BigDecimal(String.valueOf(detail.getPricea()))
                            .add(new BigDecimal(String.valueOf(billdetailedlist.getPricea()))).multiply(new BigDecimal(100)).intValue());
                    // Like price above, factprice adds child and parent amounts before converting,
                    // so a child price of 3.0 and a parent price of 20.0 give 2300.
                    item.setFactprice(new BigDecimal(String.valueOf(detail.getPrice()))
                            .add(new BigDecimal(String.valueOf(billdetailedlist.getPrice()))).multiply(new BigDecimal(100)).intValue());
                    item.setFreememo(detail.getRemark());
                    item.setDishsno(detail.getDishesno());
                    item.setBsetmeal(detail.getPackageflag());
                    item.setToppings(getToppings(detail.getToppings()));
                    //补充字段
                    setMemberpriceAndGids(detail);
                    // The lookup just above may overwrite the line's price after factprice was
                    // read. memberprice, gids and bmemberprice are read afterwards, so they see
                    // the looked-up values.
                    item.setMemberprice(BigDecimal.valueOf(detail.getMemberprice()).multiply(new BigDecimal(100))
                            .intValue());
                    item.setMembergid(detail.getGids());
                    // bmemberprice is 1 when specialOffer is not 1 and pricea differs from price,
                    // and 0 otherwise.
                    item.setBmemberprice((detail.getSpecialOffer() != 1 && (!Objects.equals(detail.getPricea(), detail.getPrice()))) ? 1 : 0);
                    // addprice is set on the item only in child-only mode; in the other mode the
                    // surcharges sit on the sub-items.
                    item.setAddprice(BigDecimal.valueOf(detail.getRpjiajiaamount()).multiply(new BigDecimal(100)).intValue());
                    item.setAdd_field(EcoItemAddField.builder().rcid(detail.getRcid()).blid(blid).build());
                    normalItems.add(item);
                }
            }else{
                // In mixed mode only top-level lines become items, and only those whose
                // packagezfflag is 0; children are reached through their parent.
                List<Billdetailedlist> collectFather = billdetaileds.stream().filter(vo -> (vo.getPackageitemid() == null || vo.getPackageitemid() == 0)).collect(Collectors.toList());
                for (Billdetailedlist detail : collectFather) {
                    if (detail.getPackagezfflag() == 0) {
                        EcoNormalItem item = new EcoNormalItem();
                        item.setDid(detail.getDishesid().toString());
                        item.setUuid(detail.getOmporderitemuuid());
                        item.setName(detail.getDishesname());
                        item.setSku_id(String.valueOf(detail.getDnid()));
                        item.setSku_name(detail.getDnname());
                        item.setCount(new Double(Math.abs(detail.getCount())).intValue());
                        item.setPrice(BigDecimal.valueOf(detail.getPricea()).multiply(new BigDecimal(100)).intValue());
                        item.setFactprice(BigDecimal.valueOf(detail.getPrice()).multiply(new BigDecimal(100)).intValue());
                        item.setFreememo(detail.getRemark());
                        item.setDishsno(detail.getDishesno());
                        item.setBsetmeal(detail.getPackageflag());
                        item.setToppings(getToppings(detail.getToppings()));
                        //补充字段
                        setMemberpriceAndGids(detail);
                        item.setMemberprice(BigDecimal.valueOf(detail.getMemberprice()).multiply(new BigDecimal(100))
                                .intValue());
                        item.setMembergid(detail.getGids());
                        item.setBmemberprice((detail.getSpecialOffer() != 1 && (!Objects.equals(detail.getPricea(), detail.getPrice()))) ? 1 : 0);
                        item.setAdd_field(EcoItemAddField.builder().rcid(detail.getRcid()).blid(blid).build());
                        // A child belongs to the parent when its packageitemid equals the parent's
                        // billdetailedid, and its sub-item gets the parent's omporderitemuuid as
                        // mainitemid.
                        if (detail.getPackageflag() == 1 && CollectionUtils.isNotEmpty(collect)) {
                            List<Billdetailedlist> subDetails = collect.stream().filter(m -> m.getPackageitemid().equals(detail.getBilldetailedid())).collect(Collectors.toList());
                            item.setSubitem(getSubItemList(subDetails, detail.getOmporderitemuuid()));
                        }
                        normalItems.add(item);
                    }
                }
            }

        }

        return normalItems;
    }

    /**
     * Looks up the menu price by menuid, dishesid and dnid. A non-null memberprice is copied to
     * the line. Otherwise a non-null menu price overwrites the line's price. A gid JSON string is
     * parsed into the line's gids, and an empty parse leaves the existing gids. Lines without a
     * dishesid are untouched.
     */
    private void setMemberpriceAndGids(Billdetailedlist billdetailedlist) {
        if (billdetailedlist.getDishesid() != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("menuid", billdetailedlist.getMenuid());
            params.put("dishesid", billdetailedlist.getDishesid());
            params.put("dnid", billdetailedlist.getDnid());
            Menudishesprice menudishesprice = menudishespriceDao.getByMenuidDishesid(params);
            if (menudishesprice != null) {
                if (menudishesprice.getMemberprice() != null) {
                    billdetailedlist.setMemberprice(menudishesprice.getMemberprice());
                } else if (menudishesprice.getPrice() != null) {
                    billdetailedlist.setPrice(menudishesprice.getPrice());
                }
                if (!StringUtils.isEmpty(menudishesprice.getGid())) {
                    List<String> gids = GsonUtil.jsonToList(menudishesprice.getGid(), String.class);
                    if (CollectionUtils.isNotEmpty(gids)) {
                        billdetailedlist.setGids(gids);
                    }
                }
            }
        }
    }

    /**
     * The billdetailedid argument is stored as every sub-item's mainitemid; getNormalItemList
     * passes the parent's omporderitemuuid here.
     */
    private List<EcoSubItem> getSubItemList(List<Billdetailedlist> subDetails, String billdetailedid) {
        List<EcoSubItem> subItems = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(subDetails)) {
            for (Billdetailedlist subDetail : subDetails) {
                EcoSubItem subItem = new EcoSubItem();
                // A packagezfflag of 2 means the sub-item carries only its surcharge, so price,
                // factprice and addprice all equal rpjiajiaamount in cents: 2.5 gives 250 for
                // each.
                if (subDetail.getPackagezfflag() == 2) {
                    subItem.setPrice(BigDecimal.valueOf(subDetail.getRpjiajiaamount()).multiply(new BigDecimal(100)).intValue());
                    subItem.setFactprice(BigDecimal.valueOf(subDetail.getRpjiajiaamount()).multiply(new BigDecimal(100)).intValue());
                    subItem.setAddprice(BigDecimal.valueOf(subDetail.getRpjiajiaamount()).multiply(new BigDecimal(100)).intValue());
                } else {
                    subItem.setPrice(new BigDecimal(String.valueOf(subDetail.getPricea())).multiply(new BigDecimal(100)).intValue());
                    subItem.setFactprice(new BigDecimal(String.valueOf(subDetail.getPrice())).multiply(new BigDecimal(100)).intValue());
                    subItem.setAddprice(BigDecimal.valueOf(subDetail.getRpjiajiaamount()).multiply(new BigDecimal(100)).intValue());
                }

                subItem.setMainitemid(billdetailedid);
                subItem.setDid(subDetail.getDishesid().toString());
                subItem.setUuid(subDetail.getOmporderitemuuid());
                subItem.setSku_id(String.valueOf(subDetail.getDnid()));
                subItem.setDishsno(subDetail.getDishesno());
                // Unlike top-level items, no absolute value is taken here, so -1.5 truncates
                // toward zero to -1.
                subItem.setCount(new Double(subDetail.getCount()).intValue());
                subItem.setName(subDetail.getDishesname());
                // add_field carries packagezfflag and rcid but no blid.
                subItem.setAdd_field(EcoItemAddField.builder().packagezfflag(subDetail.getPackagezfflag()).rcid(subDetail.getRcid()).build());
                subItem.setToppings(getToppings(subDetail.getToppings()));
                //补充字段
                setMemberpriceAndGids(subDetail);
                // As with top-level items, the lookup may rewrite price after factprice was set,
                // and memberprice is read afterwards.
                subItem.setMemberprice(BigDecimal.valueOf(subDetail.getMemberprice()).multiply(new BigDecimal(100))
                        .intValue());
                subItem.setMembergid(subDetail.getGids());
                subItem.setBmemberprice((subDetail.getSpecialOffer() != 1 && (!Objects.equals(subDetail.getPricea(), subDetail.getPrice()))) ? 1 : 0);
                subItems.add(subItem);
            }
        }
        return subItems;
    }

    /**
     * Returns an empty list, never null, for null or empty input, and converts each topping price
     * to cents, so 1.2 becomes 120.
     */
    private List<EcoTopping> getToppings(List<BilldetailedTopping> toppings) {
        List<EcoTopping> ecoToppings = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(toppings)) {
            for (BilldetailedTopping topping : toppings) {
                EcoTopping ecoTopping = new EcoTopping();
                ecoTopping.setTpid(topping.getTpid());
                ecoTopping.setTpno(topping.getTpno());
                ecoTopping.setRemarkid(topping.getRemarkid());
                ecoTopping.setAddprice(new BigDecimal(String.valueOf(topping.getPrice()))
                        .multiply(new BigDecimal(100)).intValue());
                ecoTopping.setOrder(topping.getOrder());
                ecoTopping.setTpname(topping.getTpname());
                ecoTopping.setCount(topping.getCount());
                ecoToppings.add(ecoTopping);
            }
        }
        return ecoToppings;
    }

    /*
     * Connects POS billing to the remote Eco ordering service through signed JSON POSTs for adding
     * dishes, returning dishes, reading order detail and checking out. Each operation builds a request
     * bean from bill, detail-line and table data. It turns the bean into a map for buildUrl to sign,
     * posts the same bean as JSON, and parses the JSON reply. Afterwards it publishes Spring events
     * (BillPreEvent, ClearTableEvent) so listeners refresh bill or table state. A failed append
     * throws, a failed return is only logged, and a failed checkout is put on EventDelayedQueue for
     * another attempt.
     */

    /*
     * Spring singleton whose only state is the injected DAOs and the event publisher, so concurrent
     * calls share nothing else held by the instance.
     */


	/**
	 * Sends only the passed lines as items, but computes both totals from every line stored for
	 * the bill, so the prices describe the whole order rather than just the added batch.
	 */
	@Override
	public ResultResp<AppendOrderResp> syncAppendOrder(Billlist bill,
													   List<Billdetailedlist> billdetaileds, Table table) {
		logger.info("pos加菜入参：bill：{}  billdetaileds:{} table：{}",new Gson().toJson(bill),new Gson().toJson(billdetaileds),new Gson().toJson(table));
		// May return null; sid is then left unset, while tid, oid and the prices are still sent.
		Map<String, String> organInfo =  organizationsDao.getOmpMerchantId();
		List<Billdetailedlist> originBilldetaileds = billdetailedlistDao.getByBillid(bill.getBillid());
		AppendOrderReq orderReq = new AppendOrderReq();
		orderReq.setTid(String.valueOf(table.getTableid()));

		if(organInfo != null){
			orderReq.setSid(organInfo.get("thridognid"));
		}
		orderReq.setOid(bill.getOutorderid());
		orderReq.setFreememo(bill.getRemark());
		orderReq.setIspos(1);

		// The total and customer prices both go through getTeaServicePrice with the same bill, so
		// whatever bill-level adjustment it makes is applied to both.
		Integer totalPrice = getTotalPrice(originBilldetaileds);
		orderReq.setTotal_price(getTeaServicePrice(totalPrice,bill));

		Integer customerPrice = getCustomerPrice(originBilldetaileds);
		orderReq.setCustomer_price(getTeaServicePrice(customerPrice,bill));
		orderReq.setNormalitems(getNormalItemList(billdetaileds,table.getBlid()));
		// The signature is built from the same bean that becomes the JSON body, so the signed
		// fields and the posted fields match.
		Map<String, Object> params = MapperUtils.toMap(orderReq);
		String url = buildUrl(params, ConfUtil.getString("appendOrder",""));
		String json = JsonParse.toJson(orderReq);
		logger.info("调用Eco加菜接口请求url：{}", url);
		logger.info("调用Eco加菜接口请求参数：{}", json);
		// 发起调用
		String result = HttpUtils.httpPostJson(url, json, null);

		logger.info("调用Eco加菜接口返回结果：{}", result);

		// For WeChat orders a second changeOrder call pushes the head count and the service and
		// tea fees as integer hundredths, plus the bill number of the linked OMP order when one
		// exists.
		if(bill.isWxOrder()){
			EcoChangeOrderReq changeOrderReq = new EcoChangeOrderReq();
			changeOrderReq.setOid(Utils.getOutOrderId(bill.getOutorderid()));
			changeOrderReq.setPeople(bill.getMember());
			// Going through String.valueOf and BigDecimal avoids binary drift: 0.29 as a double
			// times 100 is 28.999999999999996, but BigDecimal gives 29. intValue still truncates,
			// so 12.345 becomes 1234.
			changeOrderReq.setQuotaservice(new BigDecimal(String.valueOf(bill.getServiceamount())).multiply(new BigDecimal("100")).intValue());
			changeOrderReq.setTeaservice(new BigDecimal(String.valueOf(bill.getTeaamount())).multiply(new BigDecimal("100")).intValue());
			OmpOrder ompOrder = billDao.getOmpOrderByUuid(bill.getOmporderuuid());
			if(ompOrder != null){
				changeOrderReq.setChange_outorderid(ompOrder.getBill_num());
			}
			this.changeOrder(changeOrderReq);

		}

		// The event carries the bill itself, whose total and id the pre-bill change reads.
		// Published before the response is checked, so listeners run even when the append then
		// fails and throws.
		eventPublisher.publishEvent(new BillPreEvent(this, bill));
		ResultResp<AppendOrderResp> resp =
				GsonUtil.GsonToBean(result,
						new TypeToken<ResultResp<AppendOrderResp>>() {
						}.getType());
		// Success needs the success flag, data, a non-empty input list and a batch ID. Otherwise
		// it throws, so an empty billdetaileds list always throws even when the remote call
		// succeeds.
		if(resp.isSuccess() && resp.getData() != null &&  CollectionUtils.isNotEmpty(billdetaileds) && !StringUtils.isEmpty(resp.getData().getBatchId())){
			// The returned batch ID is stamped only on the passed lines, keyed by billdetailedid;
			// duplicate IDs collapse in the set.
			Set<String> ids = billdetaileds.stream().map(m->String.valueOf(m.getBilldetailedid())).collect(Collectors.toSet());
			//更新批次Id
			 billdetailedlistDao.updateItemBatch(ids,resp.getData().getBatchId());
		}else{
			logger.error("调用ECO加菜接口失败：" + resp.getMsg());
			throw new RuntimeException("加菜失败！！！");
		}

		return resp;
	}
	/**
	 * Posts sid and oid and returns the data part of the reply. A failure is only logged, so
	 * callers may get null back and must check for it.
	 */
	public GetOrderDetailResp getOrderDetail(String sid,String oid){
		Map<String,Object> detailParams = new HashMap<>();
		detailParams.put("sid",sid);
		detailParams.put("oid",oid);
		String detailUrl = buildUrl(detailParams, ConfUtil.getString("getOrderDetail",""));
		String detailJson = JsonParse.toJson(detailParams);
		String detailResult = HttpUtils.httpPostJson(detailUrl, detailJson, null);
		logger.info("调用Eco加菜接口请求参数：{}", detailJson);
		logger.info("调用Eco加菜接口请求url：{}", detailUrl);
		logger.info("调用Eco订单详情接口返回结果：{}", detailResult);
		ResultResp<GetOrderDetailResp> detailResp =
				GsonUtil.GsonToBean(detailResult,
						new TypeToken<ResultResp<GetOrderDetailResp>>() {
						}.getType());
		if(!detailResp.isSuccess()){
			logger.error("调用ECO订单详情接口失败：" + detailResp.getMsg());
		}
		return detailResp.getData();
	}

	/**
	 * Reads the configuration without cache on every call, signs the params with the secret and
	 * fills the template placeholders {0}=sign, {1}=app key, {2}=current millis. The timestamp is
	 * not among the signed params. MessageFormat treats single quotes in the template as escapes.
	 */
	public static String buildUrl(Map<String,Object> params,String originUrl){
		CacheService  cacheServiceImpl = SpringContextUtil.getBean(CacheService.class);
		Configure configure = cacheServiceImpl.getNoCacheConfigure();
		String appId=configure.getEcoappkey();
		String secret =configure.getEcoappsecret() ;
		String sign = "";
		try {
			sign = SignUtil.getSign(params,secret);
		} catch (Exception e) {
			e.printStackTrace();
			// The signing error is rethrown unchecked, so the caller's HTTP post never happens.
			throw new RuntimeException("生成数字签名失败："+e.getMessage());
		}
		String url = "";
		url = MessageFormat.format(originUrl,sign, appId,
				String.valueOf(System.currentTimeMillis()));
		return url;
	}

	/**
	 * Three paths build one partRefundDish request. WeChat orders are confirmed first and sent
	 * with source "3". POS whole-bill returns pair billdetailedlists with detailIds by index. POS
	 * partial returns take backDishesList. Afterwards a BillPreEvent is always published, and the
	 * success flag is only logged.
	 */
	@Override
	public void backDish(PosBackDishesBeanReq dishesReq) {
		logger.info("pos退菜入参：PosBackDishesBeanReq{}",new Gson().toJson(dishesReq));
		List<BackDishesBean> list = dishesReq.getBackDishesList();
		PosBackDishesBean bean = new PosBackDishesBean();
		List<ItemsBean> items = new ArrayList<>();
		Billlist billlist = dishesReq.getBilllist();
		// 订单ID
		String outorderid = billlist.getOutorderid();
		// The shopConfirm reply is only logged; the return request goes out whatever it says.
		if(dishesReq.isWxOrder()){
			Map<String,Object> params = new HashMap<>();
			params.put("oid",outorderid);
			String url = buildUrl(params, ConfUtil.getString("shopConfirm",""));
			String json = JsonParse.toJson(params);
			String result = HttpUtils.httpPostJson(url, json, null);
			logger.info("调用Eco确认微信订单响应参数：{}", result);

			if(CollectionUtils.isNotEmpty(list)){
				logger.info("微信订单整单退参数:{}",new Gson().toJson(list));
				bean.setTotal_price(0);
				bean.setCustomer_price(0);
				list.forEach(backDishesBean -> {
					ItemsBean itemsBean1 = new ItemsBean();
					itemsBean1.setItem_id("");
					// Counts are sent as absolute values truncated to int: -2.0 becomes 2 and 1.5
					// becomes 1, so negatively stored return counts are sent as positive
					// quantities.
					itemsBean1.setCount(new Double(Math.abs(backDishesBean.getCount().doubleValue())).intValue());
					itemsBean1.setUuid(backDishesBean.getOmporderitemuuid());
					items.add(itemsBean1);
				});
			}

			bean.setOid(outorderid);
			bean.setItems(items);
			bean.setSource("3");
		}else{
			// A positive lockFlag unlocks the order before the stored lines are read.
			if (dishesReq.getLockFlag() > 0){
				// 退菜解锁订单
				this.lockOrder(billlist, false);
			}
			List<Billdetailedlist> originBilldetaileds = billdetailedlistDao.getByBillid(billlist.getBillid());
			// Keeps lines that are not yet returned (backflag 0) and not linked through involveid.
			// These form the remaining-price basis for partial returns.
			List<Billdetailedlist> collect = originBilldetaileds.stream().filter(m->m.getBackflag() == 0 && (m.getInvolveid() == null || m.getInvolveid() == 0)).collect(Collectors.toList());
			String remark = "";
			if(dishesReq.isFlag()){//整单退菜
				List<Billdetailedlist> billdetailedlists = dishesReq.getBilldetailedlists();
				List<String> detailIds = dishesReq.getDetailIds();
				// billdetailedlists must be non-empty and detailIds at least as long, because both
				// are read by index. The reason comes from the first line only.
				remark = billdetailedlists.get(0).getRemark();
				logger.info("pos整单退菜参数:{}",new Gson().toJson(billdetailedlists));
				double serviceamount = billlist.getServiceamount();
				if(serviceamount > 0){
					// After a whole-bill return only the service fee remains as price, for example
					// 12.5 becomes 1250, or 0 when there is no fee.
					bean.setTotal_price(new BigDecimal(String.valueOf(serviceamount*100)).intValue());
					bean.setCustomer_price(new BigDecimal(String.valueOf(serviceamount*100)).intValue());
				}else{
					bean.setTotal_price(0);
					bean.setCustomer_price(0);
				}
				for(int i = 0 ;i < billdetailedlists.size() ;i++){
					ItemsBean itemsBean = new ItemsBean();
					itemsBean.setItem_id("");
					itemsBean.setCount(new Double(Math.abs(billdetailedlists.get(i).getCount())).intValue());
					itemsBean.setUuid(detailIds.get(i));
					items.add(itemsBean);
				}
			}else{
				// A partial return with no items stops here with a NullPointerException before any
				// remote call.
				if(!CollectionUtils.isNotEmpty(list)){
					logger.info("Pos退菜接收端处理异常：整单退菜品信息为空！！！");
					throw new NullPointerException("Pos退菜接收端处理异常：整单退菜品信息为空！！！");
				}
				logger.info("pos部分退菜参数:{}",new Gson().toJson(list));
				remark = list.get(0).getRemark();
				double serviceamount = billlist.getServiceamount();
				if(serviceamount > 0){
					// The remaining price is the service fee in hundredths plus the sum of the
					// kept lines. For example, a fee of 5.0 and kept lines of 3000 give 3500.
					bean.setTotal_price(new BigDecimal(String.valueOf(serviceamount*100)).add(new BigDecimal(String.valueOf(getTotalPrice(collect)))).intValue());
					bean.setCustomer_price(new BigDecimal(String.valueOf(serviceamount*100)).add(new BigDecimal(String.valueOf(getCustomerPrice(collect)))).intValue());
				}else{
					bean.setTotal_price(getTotalPrice(collect));
					bean.setCustomer_price(getCustomerPrice(collect));
				}
				list.forEach(backDishesBean -> {
					ItemsBean itemsBean1 = new ItemsBean();
					itemsBean1.setItem_id("");
					itemsBean1.setCount(new Double(Math.abs(backDishesBean.getCount().doubleValue())).intValue());
					// When the returned item has no remote uuid, the stored detail line is loaded
					// by billdetailedid to supply it.
					if(StringUtils.isEmpty(backDishesBean.getOmporderitemuuid())){
						Billdetailedlist billdetailedlist = billdetailedlistDao.get(backDishesBean.getBilldetailedid());
						itemsBean1.setUuid(billdetailedlist.getOmporderitemuuid());
					}else{
						itemsBean1.setUuid(backDishesBean.getOmporderitemuuid());
					}
					items.add(itemsBean1);
				});
			}

			bean.setOid(outorderid);
			bean.setItems(items);
			bean.setReason(remark);
			// Source "6" with ispos 1 marks a POS-originated return, as distinct from "3" on the
			// WeChat path.
			bean.setSource("6");
			bean.setIspos(1);
		}
		Map<String, Object> params = MapperUtils.toMap(bean);
		String url = buildUrl(params, ConfUtil.getString("partRefundDish",""));
		String json = JsonParse.toJson(bean);
		logger.info("调用Eco退菜接口请求url：{}", url);
		logger.info("调用Eco退菜接口请求参数：{}", json);
		String resultJson = HttpUtils.httpPostJson(url, json, null);
		logger.info("调用Eco退菜接口返回结果：{}", resultJson);
		eventPublisher.publishEvent(new BillPreEvent(this, billlist));

		JSONObject jsonObject = JSON.parseObject(resultJson);
		if(!jsonObject.getBoolean("success")){
			logger.error("请求小程序退菜接口失败！！！");
		}
	}

	/**
	 * Pushes member prices through changeItem first, then posts the checkout. When the reply is
	 * not successful or an exception is thrown, the signed URL, JSON body, changeItem result and
	 * request are queued for a later attempt. Finally it clears the table unless queue mode holds
	 * the table.
	 */
	@Override
	public void checkOut(PosCheckOutReq posCheckOutReq) {
		logger.info("pos结账入参 posCheckOutReq：{}",new Gson().toJson(posCheckOutReq));

		Billlist billlist = posCheckOutReq.getBilllist();
		CheckOutReq checkOutReq = posCheckOutReq.getCheckOutReq();
		Userinfo userinfo = posCheckOutReq.getUserinfo();
		Table table = posCheckOutReq.getTable();
		// Unlike in syncAppendOrder, organInfo is used here without a null check.
		Map<String, String> organInfo =  organizationsDao.getOmpMerchantId();
		//调用账单详情变更接口
		EcoChangeItemReq changeItemReq = new EcoChangeItemReq();
		changeItemReq.setMid(organInfo.get("merchantid"));
		changeItemReq.setSid(organInfo.get("thridognid"));
		changeItemReq.setOid(Utils.getOutOrderId(posCheckOutReq.getBilllist().getOutorderid()));
		changeItemReq.setItem_ids(getItemMemberPrice(posCheckOutReq.getBilldetailedlists()));

		PosCheckOutBean checkOutBean = new PosCheckOutBean();
		checkOutBean.setOid(billlist.getOutorderid());
		checkOutBean.setTid(String.valueOf(table.getTableid()));
		if(userinfo != null){
			checkOutBean.setUserid(userinfo.getEpid());
		}
		checkOutBean.setOssurl(posCheckOutReq.getOssUrl());
		checkOutBean.setMember(getMemberInfo(posCheckOutReq.getBilllist()));
		checkOutBean.setIspos(1);
		List<PaymentListReq> paymentlist = checkOutReq.getPaymentlist();
		// 支付信息
		List<PosPaymentBean> paymentBeanList = Lists.newArrayList();
		// Both sums are kept through BigDecimal.valueOf to limit double drift. The total adds the
		// prices; the customer sum adds each price minus its change. For example, 100 with 20
		// change and 50 give total 150 and customer 130.
		double customerPrice = 0.0;
		double totalPrice = 0.0;
		for (PaymentListReq req : paymentlist) {
			totalPrice = BigDecimal.valueOf(totalPrice).add(BigDecimal.valueOf(req.getPrice().doubleValue())).doubleValue();
			double payPrice = BigDecimal.valueOf(req.getPrice().doubleValue()).subtract(BigDecimal.valueOf(req.getChangeamount())).doubleValue();
			customerPrice = BigDecimal.valueOf(customerPrice).add(BigDecimal.valueOf(payPrice)).doubleValue();
			PosPaymentBean paymentBean = new PosPaymentBean();
			Integer pmid = req.getPmid();
			// PMID 转换
			Integer ecoPayment = getEcoPayment(pmid);
			// 如果ecoPayment 为-1则是其他支付方式（不属于Pos和Eco任一方的支付方式）
			if(ecoPayment == -1){
				logger.info("Pos结账-Pos和Eco支付方式对比有误、当前Pos支付方式名称是："+req.getPmname() + "  支付方式ID是：" + req.getPmid());
			}
			paymentBean.setWpaytype(ecoPayment);
			paymentBean.setPay_money(Utils.yConversionM(payPrice));
			paymentBean.setCno(req.getMemberno());
			paymentBean.setGrade(String.valueOf(req.getMembertypeid()));
			paymentBean.setGrade_name(req.getMembergrade());
			paymentBean.setStored_sale_pay(req.getStoredpay());
			paymentBean.setStored_money(req.getStoredpay());
			paymentBean.setIntegral_money(req.getStoredsalepay());
			paymentBeanList.add(paymentBean);
			// A single payment with pmid 1003 sets ispos to 0 for the whole checkout.
			if(pmid == 1003){
				checkOutBean.setIspos(0);
			}
		}

		checkOutBean.setCustomer_price(Utils.yConversionM(customerPrice));
		checkOutBean.setTotal_price(Utils.yConversionM(totalPrice));
		checkOutBean.setMerge_pay(paymentBeanList);
		checkOutBean.setQuotaservice(new BigDecimal(String.valueOf(billlist.getServiceamount())).multiply(new BigDecimal("100")).intValue());
		checkOutBean.setTeaservice(new BigDecimal(String.valueOf(billlist.getTeaamount())).multiply(new BigDecimal("100")).intValue());
		Map<String, Object> params = MapperUtils.toMap(checkOutBean);
		String url = buildUrl(params, ConfUtil.getString("checkout",""));
		String json = JsonParse.toJson(checkOutBean);
		// 发起调用
		boolean changeItemFlag = false;
		try {
			changeItemFlag = this.changeItem(changeItemReq);
			logger.info("调用Eco请求url：{}", url);
			logger.info("调用Eco结账接口请求参数：{}", json);
			String resultJson = HttpUtils.httpPostJson(url, json, null);
			logger.info("调用Eco结账接口响应参数：{}", resultJson);
			JSONObject jsonObject = JSON.parseObject(resultJson);
			if(!jsonObject.getBoolean("success")){
				logger.error("请求Eco结账接口失败！！！");
				CheckOutQueueMsg checkOutQueueMsg = new CheckOutQueueMsg();
				checkOutQueueMsg.setJson(json);
				checkOutQueueMsg.setUrl(url);
				checkOutQueueMsg.setChangeItemFlag(changeItemFlag);
				checkOutQueueMsg.setChangeItemReq(changeItemReq);
				// The queued URL keeps the signature and timestamp made at build time; it is not
				// re-signed here.
				EventDelayedQueue.put(checkOutQueueMsg);
			}
		}catch (Exception e){
			logger.error("请求Eco结账接口失败！！！");
			CheckOutQueueMsg checkOutQueueMsg = new CheckOutQueueMsg();
			checkOutQueueMsg.setJson(json);
			checkOutQueueMsg.setUrl(url);
			checkOutQueueMsg.setChangeItemFlag(changeItemFlag);
			checkOutQueueMsg.setChangeItemReq(changeItemReq);
			EventDelayedQueue.put(checkOutQueueMsg);
			e.printStackTrace();
		}

		// Reads queueflag from the first parameter-setting row, so that table must hold at least
		// one row.
		int queueflag = parametersettingDao.getAll().get(0).getQueueflag();
		// In queue mode a table with status 4 keeps its state; every other checkout publishes
		// ClearTableEvent with "0" for the table and bill.
		if(queueflag == 1 && table.getTablestatus() == 4){
			logger.info("POS结账排队模式不清台！！！");
		}else {
			// 发布清台事件
			ClearTableEvent tableEvent = new ClearTableEvent(this, table
					.getTableid(), table.getTableno(), "0", billlist
					.getBillid());
			eventPublisher.publishEvent(tableEvent);
		}
	}

    /*
     * Bridges local POS bills and a remote order service over HTTP. Each outbound call fills a request
     * bean and turns it into a parameter map. buildUrl combines that map with an endpoint URL read
     * from ConfUtil under a fixed key. The bean is then posted as JSON, and the URL, body and response
     * are logged. Store identifiers are read from organizationsDao.getOmpMerchantId on every call
     * rather than held in fields. lockOrderReq only publishes a LockOrderEvent and does not call
     * lockOrder itself; billReverse cancels an order and, for reverse checkout, syncs a replacement
     * order.
     */

    /**
     * itemMemberPrice 解析Billdetailedlist为EcoItemMemberPrice
     * @param billdetailedlists
     * @return List<EcoItemMemberPrice>，列表为空时返回null
     */
    public List<EcoItemMemberPrice> getItemMemberPrice(List<Billdetailedlist> billdetailedlists){
        // Null or empty input returns null, not an empty list, so callers must null-check the
        // result.
        if(CollectionUtils.isNotEmpty(billdetailedlists)){
            List<EcoItemMemberPrice> items = new ArrayList<>();
            for(Billdetailedlist detail:billdetailedlists){
                EcoItemMemberPrice itemMemberPrice = new EcoItemMemberPrice();
                itemMemberPrice.setUuid(detail.getOmporderitemuuid());
                itemMemberPrice.setToppings(getToppings(detail.getToppings()));
                //会员权益id
                itemMemberPrice.setMembergid(detail.getGids());
                // Decimal amounts are scaled by 100 into integers, and intValue drops any fraction
                // left after scaling: 12.5 becomes 1250, and 12.345 becomes 1234.
                itemMemberPrice.setMemberprice(BigDecimal.valueOf(detail.getMemberprice()).multiply(new BigDecimal(100)).intValue());
                // The flag is 1 only when the item is not marked specialOffer 1 and pricea differs
                // from price; otherwise it is 0.
                itemMemberPrice.setBmemberprice(detail.getSpecialOffer()!=1 && !Objects.equals(detail.getPricea(), detail.getPrice())?1:0);
                // Package items with packagezfflag 1 are priced 0. Package items with flag 2 use
                // rpjiajiaamount, so 3.0 becomes 300. Every other case uses price, including items
                // with a blank packageitemid.
                if ((detail.getPackageitemid() != null && detail.getPackageitemid() != 0) && detail.getPackagezfflag() == 1) {
                    itemMemberPrice.setFactprice(0);
                } else if ((detail.getPackageitemid() != null && detail.getPackageitemid() != 0) && detail.getPackagezfflag() == 2) {
                    itemMemberPrice.setFactprice(BigDecimal.valueOf(detail.getRpjiajiaamount()).multiply(new BigDecimal(100)).intValue());
                } else {
                    itemMemberPrice.setFactprice(BigDecimal.valueOf(detail.getPrice()).multiply(new BigDecimal(100)).intValue());
                }
                items.add(itemMemberPrice);
            }
            return items;
        }
        return null;
    }

    /**
     * The request's fields go both into the URL query via buildUrl and into the JSON body. It
     * returns true only when the response reports success; on failure it logs resp.getMsg() and
     * returns false. Exceptions from the HTTP call or from parsing propagate to the caller.
     */
    public boolean changeItem(EcoChangeItemReq req){
        Map<String,Object> params = MapperUtils.toMap(req);
        String url = buildUrl(params,ConfUtil.getString("changeItem",""));
        String json = JsonParse.toJson(req);
        logger.info("调用Eco改菜接口请求url：{}",url);
        logger.info("调用Eco改菜接口请求参数：{}",json);
        String result = HttpUtils.httpPostJson(url,json,null);
        logger.info("调用Eco改菜接口返回结果：{}",result);
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
        // ResultResp<String> rather than a raw type.
        ResultResp<String> resp = GsonUtil.GsonToBean(result,new TypeToken<ResultResp<String>>(){}.getType());
        if(resp.isSuccess()){
            return true;
        }
        logger.error("调用ECO改菜接口失败："+resp.getMsg());
        return false;
    }

    /**
     * Pos支付方式转Eco支付方式，未匹配时默认4现金
     * @return
     */
    public Integer getEcoPayment(Integer pzPayment){
        //默认4现金
        Integer ecoPaymentType = 4;
        // pzPayment must be non-null, because switching on an Integer unboxes it. Traced examples:
        // 1001 maps to 6, 1 maps to 2, 3 maps explicitly to 4, and an unlisted code such as 5
        // keeps the default 4.
        switch (pzPayment){
            case 1 : ecoPaymentType=2; break;
            case 2 : ecoPaymentType=1; break;
            case 3 : ecoPaymentType=4; break;
            case 996 : ecoPaymentType=10; break;
            case 992 : ecoPaymentType=9; break;
            case 1001 : ecoPaymentType=6; break;
            case 802 : ecoPaymentType=23; break;
            case 1002 : ecoPaymentType=22; break;
            case 1003 : ecoPaymentType=5; break;
        }
        // Input 4 has no case, so it falls through to the default 4; this line only adds a log
        // entry for that one value.
        if(pzPayment == 4){
            logger.info("Pos结账：支付方式和小程序对比失败！！！默认现金");
        }
        return ecoPaymentType;
    }
    
    @Override
    public void lockOrder(Billlist billlist, boolean lock) {
        // A null billlist makes the method a no-op, with no HTTP call made.
        if(billlist != null){
            Map<String,String> organInfo = organizationsDao.getOmpMerchantId();
            PosLockOrderBean bean = new PosLockOrderBean();
            bean.setOid(billlist.getOutorderid());
            // Without store info, sid stays unset, but the request is still sent.
            if(organInfo != null){
                bean.setSid(organInfo.get("thridognid"));
            }
            Map<String,Object> params = MapperUtils.toMap(bean);
            String url = null;
            String json = JsonParse.toJson(bean);
            // lock picks the "lockOrder" endpoint key and false picks "unLockOrder"; the body is
            // the same in both cases.
            if(lock){
                url = buildUrl(params,ConfUtil.getString("lockOrder",""));
                logger.info("调用Eco锁单请求url：{}",url);
                logger.info("调用Eco锁单接口请求参数：{}",json);
            }else{
                url = buildUrl(params,ConfUtil.getString("unLockOrder",""));
                logger.info("调用Eco释放锁单请求url：{}",url);
                logger.info("调用Eco释放锁单接口请求参数：{}",json);
            }
            
            // The response is only logged and never inspected, so a failed lock or unlock is not
            // reported to the caller.
            String resultJson = HttpUtils.httpPostJson(url,json,null);
            if(lock){
                logger.info("调用Eco锁单接口响应参数：{}",resultJson);
            }else{
                logger.info("调用Eco释放锁单接口响应参数：{}",resultJson);
            }
        }
        
    }
    
    @Override
    public void billReverse(PosBillReverseReq req) {
        logger.info("pos退单请求参数：{}",new Gson().toJson(req));
        // Store info is fetched before the flag is checked and is used by both branches.
        Map<String,String> organInfo = organizationsDao.getOmpMerchantId();
        // Flag 1 reads the order id from getBilllist() and only cancels. Any other flag reads it
        // from getBill(), and on success it also syncs a replacement order.
        if (req.getFlag() == 1){
            if (StringUtils.isEmpty(req.getBilllist().getOutorderid())){
                logger.info("Pos退单接收端处理异常：订单号为空！！！");
                // An empty order id throws before any HTTP call is made, so no cancel request goes
                // out.
                throw new NullPointerException("Pos退单接收端处理异常：订单号为空！！！");
            }
            PosBillReverseBean bean = new PosBillReverseBean();
            if(organInfo != null){
                bean.setSid(organInfo.get("thridognid"));
                bean.setMid(organInfo.get("merchantid"));
            }
            bean.setAmoid(req.getBilllist().getOutorderid());
            bean.setReason(req.getRemark());
            // On this branch the source is always "pos", whatever req.getSource() holds.
            bean.setPayment_source("pos"); //来源 pos applet
            Map<String,Object> params = MapperUtils.toMap(bean);
            String url = buildUrl(params,ConfUtil.getString("cancelOrder",""));
            String json = JsonParse.toJson(bean);
            logger.info("调用Eco退单请求url：{}",url);
            logger.info("调用Eco退单接口请求参数：{}",json);
            String resultJson = HttpUtils.httpPostJson(url,json,null);
            logger.info("调用Eco退单接口响应参数：{}",resultJson);
            JSONObject jsonObject = JSON.parseObject(resultJson);
            // A false "success" is only logged, and the method returns normally, so the caller
            // cannot tell that the cancel failed.
            if (!jsonObject.getBoolean("success")){
                logger.error("请求Eco退单接口失败！！！");
            }
        }else {
            logger.info("反结账请求参数：{}",req.toString());
            if (StringUtils.isEmpty(req.getBill().getOutorderid())){
                logger.info("Pos退单接收端处理异常：订单号为空！！！");
                throw new NullPointerException("Pos退单接收端处理异常：订单号为空！！！");
            }
            PosBillReverseBean bean = new PosBillReverseBean();
            if(organInfo != null){
                bean.setSid(organInfo.get("thridognid"));
                bean.setMid(organInfo.get("merchantid"));
            }
            bean.setAmoid(req.getBill().getOutorderid());
            bean.setReason(req.getRemark());
            // getSource() true sends "pos" and false sends "applet".
            if (req.getSource()){
                bean.setPayment_source("pos");
            }else {
                bean.setPayment_source("applet");
            }
            Map<String,Object> params = MapperUtils.toMap(bean);
            String url = buildUrl(params,ConfUtil.getString("cancelOrder",""));
            String json = JsonParse.toJson(bean);
            logger.info("调用Eco退单请求url：{}",url);
            logger.info("调用Eco退单接口请求参数：{}",json);
            String resultJson = HttpUtils.httpPostJson(url,json,null);
            logger.info("调用Eco退单接口响应参数：{}",resultJson);
            JSONObject jsonObject = JSON.parseObject(resultJson);
            if (!jsonObject.getBoolean("success")){
                logger.error("请求Eco退单接口失败！！！");
            }else {
                logger.info("反结账调用退单成功、生成新的订单！");
                Bill newOrderBill = req.getNewOrderBill();
                Billlist billlist = new Billlist();
                // Spring's copyProperties copies readable-to-writable properties with matching
                // names and compatible types; Billlist fields without a counterpart in Bill keep
                // their defaults.
                BeanUtils.copyProperties(newOrderBill,billlist);
                //调用eco同步新订单接口
                List<Billdetailed> billdetaileds = req.getBilldetaileds();
                List<Billdetailedlist> billdetailedlists = MapperUtils.mapAsList(billdetaileds, Billdetailedlist.class);
                // The table is looked up by the new bill's tableid and passed to syncNewOrder
                // together with the mapped detail list and the value 0.
                final Table table = tableDao.get(newOrderBill.getTableid());
                syncNewOrder(billlist,billdetailedlists,table,0);
            }
        }
    }
    
    @Override
    public void lockOrderReq(Billlist billlist, boolean lock) {
        // Events are published only when organization settings exist and onlineofflinesync equals
        // 1; in every other case the call does nothing.
        Organizations organizations = cacheService.getNoCacheOrganizations();
        //1 代表开启线上线下同步功能
        if(organizations != null && organizations.getOnlineofflinesync() == 1){
            if(lock){
                // The two branches differ only in the boolean carried by the event, and this
                // service is the event source in both.
                LockOrderEvent event = new LockOrderEvent(this,billlist,true);
                eventPublisher.publishEvent(event);
            }else{
                LockOrderEvent event = new LockOrderEvent(this,billlist,false);
                eventPublisher.publishEvent(event);
            }
        }
    }
    
    @Override
    @NotTransactional
    public Map<String, Object> getEcoOrderStatus(int searchType, String paramStr) {
        // Results start as code "0" with a success message keyed by a message string. An empty
        // paramStr returns this map at once, with no "list" entry.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        if (StringUtils.isEmpty(paramStr)) {
            return resultMap;
        }

        Map<String, String> thirdmorginfo = organizationsDao.getOmpMerchantId();
        // All three keys must be present, although only thridognid is sent in the query. If any is
        // missing, code "1" is returned with a parameter-error message naming "store_id".
        if (thirdmorginfo == null || thirdmorginfo.get("merchantid") == null || thirdmorginfo.get("thirdbrandid") == null ||
                thirdmorginfo.get("thridognid") == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("{0}Parametererror", new Object[]{"store_id"});
            }});
            return resultMap;
        }
        List<CounterBill> counterBills = new ArrayList<>();
        try {
            Map<String, Object> ecoResMap = null;
            JSONObject bizContent = new JSONObject();
            int handleType = 0;
            // 查询方式1:单号，2:餐台号，3：手机号

            if (searchType == 1 && paramStr.length() > 6) {
                bizContent.put("outorderid", paramStr);
                bizContent.put("store_id", thirdmorginfo.get("thridognid"));
                ecoResMap = ecoApi("getorderstatus", bizContent.toJSONString());
                handleType = 1;
            } else {
                if (searchType == 1 && paramStr.length() <= 6) {
                    bizContent.put("outorderid_suffix", paramStr);
                } else if (searchType == 2) {
                    bizContent.put("tablename", paramStr);
                } else if (searchType == 3) {
                    bizContent.put("mobile", paramStr);
                }
                bizContent.put("store_id", thirdmorginfo.get("thridognid"));
                // The search window runs from carryOverDateService.getStartTime(getDate(2)) to the
                // current time, both formatted as timestamps.
                bizContent.put("start_date", carryOverDateService.getStartTime(carryOverDateService.getDate(2)));
                bizContent.put("end_date", DateFormatThreadLocal.ymdhms.get().format(new Date()));
                ecoResMap = ecoApi("getOrderInfo", bizContent.toJSONString());
                handleType = 2;
            }
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Any exception in this block, including a response map with no "code", is caught
            // below. The map then keeps code "0" but has no "list".
            if ("0".equals(ecoResMap.get("code").toString())) {
                if (handleType == 1) {
                    // For handleType 1, "eco" is expected to hold one order object; for handleType
                    // 2, it is an envelope with "success" and a "data" array.
                    SREcoOrder ecoOrder = ecoResMap.get("eco") == null ? null : JSONObject.parseObject(ecoResMap.get("eco")
                            .toString(), SREcoOrder.class);
                    // An order is kept only when is_wsh_order is 1, orderstatus is neither "8" nor
                    // "18", and takeOutFoodBillPayInfoDao counts no rows for its uuid. Each
                    // candidate costs one count query.
                    if (ecoOrder != null && ecoOrder.getIs_wsh_order() == 1 && (!"8".equals(ecoOrder.getOrderstatus()) &&
                            !"18".equals(ecoOrder.getOrderstatus())) && takeOutFoodBillPayInfoDao.getCountByBillid(ecoOrder
                            .getUuid()) == 0) {
                        getCounterBill(counterBills, ecoOrder);
                    }
                } else if (handleType == 2 && ecoResMap.get("eco") != null) {
                    JSONObject ecoObj = JSONObject.parseObject(ecoResMap.get("eco").toString());
                    if (ecoObj.getBoolean("success")) {
                        List<SREcoOrder> ecoOrders = ecoObj.get("data") == null ? null : JSONArray.parseArray(ecoObj.get
                                ("data") .toString(), SREcoOrder.class);
                        // A missing "data" field leaves ecoOrders null, so this loop throws and
                        // the catch returns the map without a list.
                        for (SREcoOrder ecoOrder : ecoOrders) {
                            if (ecoOrder != null && ecoOrder.getIs_wsh_order() == 1 && (!"8".equals(ecoOrder.getOrderstatus())
                                    && !"18".equals(ecoOrder.getOrderstatus())) && takeOutFoodBillPayInfoDao.getCountByBillid(ecoOrder
                                    .getUuid()) == 0) {
                                getCounterBill(counterBills, ecoOrder);
                            }
                        }
                    }
                }

            }
            // The list is added only if the try block completes; it is empty when no order passes
            // the filter.
            resultMap.put("list", counterBills);
        } catch (Exception e) {
            // The exception is logged at info level and swallowed, so the caller still gets the
            // map as it stood.
            logger.info("获取小程序先付订单失败：", e);
        }
        return resultMap;
    }

    /*
     * Converts one prepaid mini-program order (SREcoOrder) into a CounterBill and appends it to a
     * caller-supplied list. getCounterBill builds three parts in order: payment rows from coupon
     * activity items and merged payments, with totalreceipts summed alongside; dish rows from the
     * order items, with prices and flags taken from the order's ot_json order_info; and bill header
     * fields, including the table, resolved through TableDao. The payment rows feed the final pmname
     * text, which uses Payment names loaded once at the start. The only shared state is the injected
     * DAOs and services; each call builds its own bill.
     */

    /*
     * Spring service bean whose single shown method converts a prepaid order into a counter bill; the
     * DAOs and services below are injected by field autowiring.
     */

    /**
     * 将小程序先付订单转换为柜台账单，并加入counterBills
     * @param counterBills
     * @param ecoOrder
     */
    public void getCounterBill(List<CounterBill> counterBills, SREcoOrder ecoOrder){
        // An empty ot_json leaves otJson null, but later lines read order_info, member, tablesno
        // and meal_number from it without a check, so callers must pass an order whose ot_json is
        // present.
        JSONObject otJson = StringUtils.isEmpty(ecoOrder.getOt_json()) ? null :JSONObject.parseObject(ecoOrder.getOt_json());
        List<CounterBillPay> counterBillPays = new ArrayList<>();
        List<SRTakeoutfoodbillactivityitems> takeoutfoodbillactivityitems = ecoOrder.getActivity_items();
        // Every Payment is loaded up front and used only at the end to turn each pay row's pmid
        // into a display name.
        List<Payment> payments = paymentDao.getAll();
        // Sums every coupon discount and every recognised merged payment; entries skipped by the
        // type checks add nothing.
        double totalreceipts = 0;
        //卡券
        if(!Utils.isListNull(takeoutfoodbillactivityitems)){
            for(SRTakeoutfoodbillactivityitems activityItem : takeoutfoodbillactivityitems){
                int pmid = 0;
                // Only coupon types 1 and 2 become pay rows, mapped to the fixed pmids 1002 and
                // 802; any other coupon type is skipped and its discount is not counted.
                if(activityItem.getCoupon_type()==1){
                    pmid = 1002;
                }else if(activityItem.getCoupon_type()==2){
                    pmid = 802;
                }else{
                    continue;
                }
                boolean exists = false;
                // Coupons sharing a pmid are folded into one row whose frequency counts them,
                // while each coupon's discount is still added to the total; the frequency later
                // appears as the count in pmname.
                for(CounterBillPay counterBillPay : counterBillPays){
                    if(counterBillPay.getPmid()==pmid) {
                        counterBillPay.setFrequency(counterBillPay.getFrequency()+1);
                        totalreceipts = ComputeUtil.add(totalreceipts, activityItem.getDiscount_acmount());
                        exists = true;
                        break;
                    }
                }
                // The first coupon of a pmid creates the row, named from that coupon's
                // activity_desc and stamped with the order's dining time. Example: two type 1
                // coupons worth 5 and 3 give one 1002 row with frequency 2 and add 8 to
                // totalreceipts.
                if(!exists) {
                    totalreceipts = ComputeUtil.add(totalreceipts, activityItem.getDiscount_acmount());
                    CounterBillPay counterBillPay = new CounterBillPay();
                    counterBillPay.setPmid(pmid);
                    counterBillPay.setPmname(activityItem.getActivity_desc());
                    counterBillPay.setPmtype(2);
                    counterBillPay.setFrequency(1);
                    counterBillPay.setChecktime(ecoOrder.getDiningtime());
                    counterBillPays.add(counterBillPay);
                }
            }
        }

        //结账方式
        List<SRTakeoutfoodbillmergepay> takeoutfoodbillmergepays = ecoOrder.getMerge_pay();
        // merge_pay is read without a null check, so it must be a list, even if empty; unlike
        // coupons, each merged payment makes its own row, with no folding and no frequency or
        // pmname set here.
        for(SRTakeoutfoodbillmergepay mergePay : takeoutfoodbillmergepays){
            CounterBillPay counterBillPay = new CounterBillPay();
            // wpaytype 1 and 15 both map to pmid 2, 2 to pmid 1, 6 to pmid 1001 and 5 to pmid
            // 1003; any other type is dropped and its amount is left out of totalreceipts.
            if (mergePay.getWpaytype() == 1 || mergePay.getWpaytype() == 15) {
                counterBillPay.setPmid(2);
                counterBillPay.setPmtype(3);
            } else if (mergePay.getWpaytype() == 2) {
                counterBillPay.setPmid(1);
                counterBillPay.setPmtype(3);
            } else if (mergePay.getWpaytype() == 6) {
                counterBillPay.setPmid(1001);
                counterBillPay.setPmtype(2);
            } else if (mergePay.getWpaytype() == 5) {
                counterBillPay.setPmid(1003);
                counterBillPay.setPmtype(2);
            } else {
                continue;
            }
            // Example: with the coupons above and one wpaytype 2 payment of 40, totalreceipts ends
            // at 48.
            totalreceipts = ComputeUtil.add(totalreceipts, mergePay.getPay_money());
            counterBillPay.setChecktime(ecoOrder.getDiningtime());
            counterBillPays.add(counterBillPay);
        }

        //账单明细
        List<SREcoOrderDetail> ecoOrderDetails = ecoOrder.getItems();
        List<OrderDishesSummaryBean> orderDishesSummaryBeans = new ArrayList<>();
        // order_info carries per-dish pricing: setmeal lists set-meal heads and normalitems lists
        // ordinary dishes, both parsed into EcoOrderOtJSONOrderInfoSetmeal.
        JSONObject orderInfo = otJson.getJSONObject("order_info");
        List<EcoOrderOtJSONOrderInfoSetmeal> ecoOrderOtJSONOrderInfoSetmeals = null;
        List<EcoOrderOtJSONOrderInfoSetmeal> ecoOrderOtJSONOrderInfoNormalitems = null;
        EcoOrderOtJSONOrderInfoMember ecoOrderOtJSONOrderInfoMember = null;
        ObjectMapper objectMapper = new ObjectMapper();
        // The member object is read with Jackson, set to ignore unknown properties, so extra
        // fields in the member JSON do not fail the parse.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
        if(orderInfo!=null){
            ecoOrderOtJSONOrderInfoSetmeals = JSONObject.parseArray(orderInfo.getString("setmeal"),EcoOrderOtJSONOrderInfoSetmeal.class);
            ecoOrderOtJSONOrderInfoNormalitems = JSONObject.parseArray(orderInfo.getString("normalitems"),EcoOrderOtJSONOrderInfoSetmeal.class);
            try {
                // If member parsing throws, the error is logged and the member stays null, which
                // later leaves the bill's memberno null.
                ecoOrderOtJSONOrderInfoMember = orderInfo.getString("member")==null?null:objectMapper.readValue(orderInfo.getString("member"),EcoOrderOtJSONOrderInfoMember.class);
            } catch (IOException e) {
                logger.info("解析小程序先付订单会员信息失败，系统异常：",e);
            }
        }
        // Each order item yields one dish row; an item with sub items also yields one row per sub
        // item, placed right after its head row.
        for(SREcoOrderDetail orderDetail : ecoOrderDetails){
            JSONObject orderDetailsOtJson = StringUtils.isEmpty(orderDetail.getOt_json()) ? null :JSONObject.parseObject(orderDetail.getOt_json());
            // The item's ot_json must be present and contain createuuid, because the parsed
            // EcoOrderDetailOtJSON supplies billdetailedid and menuid below without a null check.
            EcoOrderDetailOtJSON ecoOrderDetailOtJSON = StringUtils.isEmpty(orderDetailsOtJson.getString("createuuid")) ? null :JSONObject.parseObject(orderDetailsOtJson.getString("createuuid"),EcoOrderDetailOtJSON.class);
            EcoOrderOtJSONOrderInfoSetmeal ecoOrderOtJSONOrderInfoSetmeal = null;
            OrderDishesSummaryBean orderDishesSummaryBean = new OrderDishesSummaryBean();
            orderDishesSummaryBean.setAlreadyorderdishes(1);
            orderDishesSummaryBean.setBackbilldetailedid(null);
            orderDishesSummaryBean.setBilldetailedid(ecoOrderDetailOtJSON.getFdi_billdetailedid());
            orderDishesSummaryBean.setCount(orderDetail.getItemcount());
            orderDishesSummaryBean.setIsnoweighing(0);
            orderDishesSummaryBean.setCzcount(0.0);
            orderDishesSummaryBean.setValuationcount(0.0);
            // Empty id strings become 0; non-numeric text makes Integer.parseInt throw
            // NumberFormatException, which ends the whole conversion.
            orderDishesSummaryBean.setMenuid(StringUtils.isEmpty(ecoOrderDetailOtJSON.getFdi_menuid()) ? 0 : Integer.parseInt(ecoOrderDetailOtJSON.getFdi_menuid()));
            orderDishesSummaryBean.setDishesid(StringUtils.isEmpty(orderDetail.getItemid()) ? 0 : Integer.parseInt(orderDetail.getItemid()));
            orderDishesSummaryBean.setDishesname(orderDetail.getItemname());
            orderDishesSummaryBean.setDishesno(orderDetail.getDishsno());
            orderDishesSummaryBean.setDnid(StringUtils.isEmpty(orderDetail.getAdpid()) ? 0 : Integer.parseInt(orderDetail.getAdpid()));
            orderDishesSummaryBean.setDnname(orderDetail.getProperties());
            orderDishesSummaryBean.setPricea(orderDetail.getPrice());
            orderDishesSummaryBean.setPrice(orderDetail.getPrice());
            orderDishesSummaryBean.setPracticeamount(0.0);
            try {
                // An unparseable createtime prints the stack trace and leaves sendtime unset, and
                // the conversion goes on.
                orderDishesSummaryBean.setSendtime(DateFormatThreadLocal.ymdhms.get().parse(ecoOrder.getCreatetime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            orderDishesSummaryBean.setUseepname(ecoOrder.getContact());
            orderDishesSummaryBean.setRemark(null);
            orderDishesSummaryBean.setFreeflag(orderDetail.getFreedish());
            // A null is_discount or bsetmeal is stored as 0.
            orderDishesSummaryBean.setDandiscountflag(orderDetail.getIs_discount()==null?0:orderDetail.getIs_discount());
            orderDishesSummaryBean.setSpecialOffer(0);
            orderDishesSummaryBean.setPackageflag(orderDetail.getBsetmeal()==null?0:orderDetail.getBsetmeal());
            orderDishesSummaryBean.setPackdetailprice(0.0);
            orderDishesSummaryBean.setPackageitemid(null);
            orderDishesSummaryBean.setPackagezfflag(0);
            orderDishesSummaryBean.setRpjiajiaamount(0.0);
            orderDishesSummaryBean.setPaytime(ecoOrder.getCreatetime());
            // Practice lists are always empty lists here, never null.
            List<OrderPracticeReq> orderPractices = new ArrayList<>();
            orderDishesSummaryBean.setOrderPractices(orderPractices);

            if(!Utils.isListNull(orderDetail.getSubitem())){
                // Sub items mark this item as a set-meal head, so its pricing is looked up in
                // setmeal by matching dishsno, and the first match wins; setmeal must be non-null
                // whenever any item has sub items.
                List<EcoOrderOtJSONOrderInfoSetmeal> ecoOrderOtJSONOrderInfoSetmealList = ecoOrderOtJSONOrderInfoSetmeals.stream().filter(s -> orderDishesSummaryBean.getDishesno().equals(s.getDishsno())).collect(Collectors.toList());
                if(!Utils.isListNull(ecoOrderOtJSONOrderInfoSetmealList)){
                    ecoOrderOtJSONOrderInfoSetmeal =  ecoOrderOtJSONOrderInfoSetmealList.get(0);
                }
                //主菜
                orderDishesSummaryBean.setPackageflag(1);
                // Prices start from the matched entry (pricea from orgprice, price from price);
                // then only the first true flag applies, in the order gift, member price, bargain,
                // weigh, cpqflag. Example: an entry with both bgift and bmemberprice set to 1 only
                // gets freeflag 1 and keeps its plain price.
                if(ecoOrderOtJSONOrderInfoSetmeal!=null) {
                    orderDishesSummaryBean.setPricea(ecoOrderOtJSONOrderInfoSetmeal.getOrgprice());
                    orderDishesSummaryBean.setPrice(ecoOrderOtJSONOrderInfoSetmeal.getPrice());
                    if (ecoOrderOtJSONOrderInfoSetmeal.getBgift() == 1) {
                        orderDishesSummaryBean.setFreeflag(1);
                    } else if (ecoOrderOtJSONOrderInfoSetmeal.getBmemberprice() == 1) {
                        orderDishesSummaryBean.setPrice(ecoOrderOtJSONOrderInfoSetmeal.getMemberprice());
                    } else if (ecoOrderOtJSONOrderInfoSetmeal.getBargainprice() == 1) {
                        orderDishesSummaryBean.setSpecialOffer(1);
                        orderDishesSummaryBean.setPrice(ecoOrderOtJSONOrderInfoSetmeal.getPrice());
                    } else if (ecoOrderOtJSONOrderInfoSetmeal.getIsWeigh() == 1) {
                        orderDishesSummaryBean.setCount(orderDetail.getItemcount());
                    } else if (ecoOrderOtJSONOrderInfoSetmeal.getCpqflag()) {
                        orderDishesSummaryBean.setSpecialOffer(2);
                    }
                }
                // The head row is added before its sub items so every sub item follows the head it
                // belongs to.
                orderDishesSummaryBeans.add(orderDishesSummaryBean);
                // Parses the same item's ot_json again, so every sub item gets the head's
                // billdetailedid and menuid rather than values of its own.
                JSONObject orderSubItemOtJson = StringUtils.isEmpty(orderDetail.getOt_json()) ? null :JSONObject.parseObject(orderDetail.getOt_json());
                EcoOrderDetailOtJSON orderSubItemOtJSON = StringUtils.isEmpty(orderSubItemOtJson.getString("createuuid")) ? null :JSONObject.parseObject(orderSubItemOtJson.getString("createuuid"),EcoOrderDetailOtJSON.class);
                //子菜
                for(SREcoOrderSubItem ecoOrderSubItem : orderDetail.getSubitem()){
                    OrderDishesSummaryBean orderDishesSubItem = new OrderDishesSummaryBean();
                    orderDishesSubItem.setAlreadyorderdishes(1);
                    orderDishesSubItem.setBackbilldetailedid(null);
                    // Sub items have no createuuid of their own, so a missing one on the head
                    // fails here just as it does for the head row.
                    orderDishesSubItem.setBilldetailedid(orderSubItemOtJSON.getFdi_billdetailedid());
                    orderDishesSubItem.setCount(ecoOrderSubItem.getItemcount());
                    orderDishesSubItem.setIsnoweighing(0);
                    orderDishesSubItem.setCzcount(0.0);
                    orderDishesSubItem.setValuationcount(0.0);
                    orderDishesSubItem.setMenuid(StringUtils.isEmpty(orderSubItemOtJSON.getFdi_menuid()) ? 0 : Integer.parseInt(orderSubItemOtJSON.getFdi_menuid()));
                    orderDishesSubItem.setDishesid(StringUtils.isEmpty(ecoOrderSubItem.getItemid()) ? 0 : Integer.parseInt(ecoOrderSubItem.getItemid()));
                    orderDishesSubItem.setDishesname(ecoOrderSubItem.getItemname());
                    orderDishesSubItem.setDishesno(ecoOrderSubItem.getDishsno());
                    orderDishesSubItem.setDnid(StringUtils.isEmpty(ecoOrderSubItem.getAdpid()) ? 0 : Integer.parseInt(ecoOrderSubItem.getAdpid()));
                    orderDishesSubItem.setDnname(ecoOrderSubItem.getProperties());
                    orderDishesSubItem.setPricea(ecoOrderSubItem.getPrice());
                    orderDishesSubItem.setPrice(ecoOrderSubItem.getPrice());
                    orderDishesSubItem.setRpjiajiaamount(0.0);
                    orderDishesSubItem.setPracticeamount(0.0);
                    try {
                        orderDishesSubItem.setSendtime(DateFormatThreadLocal.ymdhms.get().parse(ecoOrder.getCreatetime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    orderDishesSubItem.setUseepname(null);
                    orderDishesSubItem.setRemark(null);
                    // Sub items take the head's free flag and discount flag as set after the
                    // set-meal pricing above, so a gift head makes all its sub items free as well.
                    orderDishesSubItem.setFreeflag(orderDishesSummaryBean.getFreeflag());
                    orderDishesSubItem.setDandiscountflag(orderDishesSummaryBean.getDandiscountflag());
                    orderDishesSubItem.setSpecialOffer(0);
                    orderDishesSubItem.setPackageflag(0);
                    orderDishesSubItem.setPackdetailprice(0.0);
                    // packageitemid points each sub item at its head's billdetailedid, and
                    // packagezfflag is 1 with packageflag 0, which sets them apart from the head
                    // row (packageflag 1, packagezfflag 0).
                    orderDishesSubItem.setPackageitemid(orderDishesSummaryBean.getBilldetailedid());
                    orderDishesSubItem.setPackagezfflag(1);
                    orderDishesSubItem.setPaytime(ecoOrder.getCreatetime());
                    List<OrderPracticeReq> orderPracticeSubItems = new ArrayList<>();
                    orderDishesSubItem.setOrderPractices(orderPracticeSubItems);
                    orderDishesSummaryBeans.add(orderDishesSubItem);
                }
            }else{
                // Items without sub items are matched by dishsno against normalitems instead; this
                // list must be non-null whenever such an item exists.
                List<EcoOrderOtJSONOrderInfoSetmeal> ecoOrderOtJSONOrderInfoSetmealList = ecoOrderOtJSONOrderInfoNormalitems.stream().filter(s -> orderDishesSummaryBean.getDishesno().equals(s.getDishsno())).collect(Collectors.toList());
                if(!Utils.isListNull(ecoOrderOtJSONOrderInfoSetmealList)){
                    ecoOrderOtJSONOrderInfoSetmeal =  ecoOrderOtJSONOrderInfoSetmealList.get(0);
                }
                if(ecoOrderOtJSONOrderInfoSetmeal!=null){
                    orderDishesSummaryBean.setPricea(ecoOrderOtJSONOrderInfoSetmeal.getOrgprice());
                    orderDishesSummaryBean.setPrice(ecoOrderOtJSONOrderInfoSetmeal.getPrice());
                    // Same precedence as the set-meal branch, but ordinary dishes also record
                    // benefitflag: 1 for gift, 6 for member price and 7 for bargain; weigh and
                    // cpqflag leave it unset.
                    if(ecoOrderOtJSONOrderInfoSetmeal.getBgift()==1){
                        orderDishesSummaryBean.setFreeflag(1);
                        orderDishesSummaryBean.setBenefitflag(1);
                    }else if(ecoOrderOtJSONOrderInfoSetmeal.getBmemberprice()==1){
                        orderDishesSummaryBean.setBenefitflag(6);
                        orderDishesSummaryBean.setPrice(ecoOrderOtJSONOrderInfoSetmeal.getMemberprice());
                    }else if(ecoOrderOtJSONOrderInfoSetmeal.getBargainprice()==1){
                        orderDishesSummaryBean.setSpecialOffer(1);
                        orderDishesSummaryBean.setBenefitflag(7);
                        orderDishesSummaryBean.setPrice(ecoOrderOtJSONOrderInfoSetmeal.getPrice());
                    }else if(ecoOrderOtJSONOrderInfoSetmeal.getIsWeigh()==1){
                        orderDishesSummaryBean.setCount(orderDetail.getItemcount());
                    }else if(ecoOrderOtJSONOrderInfoSetmeal.getCpqflag()){
                        orderDishesSummaryBean.setSpecialOffer(2);
                    }
                }
                // A dish with no matching normalitems entry keeps the price and flags copied from
                // the order item.
                orderDishesSummaryBeans.add(orderDishesSummaryBean);
            }
        }

        //其它参数
        CounterBill counterBill = new CounterBill();
        // The cno set here is always replaced further down by the member parsed from order_info,
        // or by null when none was parsed.
        JSONObject memberJson = otJson.getJSONObject("member");
        if(memberJson!=null){
            counterBill.setMemberno(memberJson.getString("cno"));
        }
        // These fixed values are the same on every bill built by this method.
        counterBill.setStaffmealflag(1);
        counterBill.setAppPayInAdvanceOrder(1);
        counterBill.setBillno(ecoOrder.getOutorderid());
        counterBill.setBillid(ecoOrder.getUuid());
        //桌位信息
        Table table = tableDao.getByTableno(otJson.getString("tablesno"));
        if(table!=null){
            // With OMP schema 1 and ordertype 2, any real table is swapped for "0000" and
            // meal_number is cleared, so the "0000" branch below labels the bill with tableName
            // and tablesno. Example: tablesno "A01" gives notype 2, tableno "A01", and blid and
            // tableid of table "0000".
            if(cacheService.getOmpSchema()==1&&ecoOrder.getOrdertype() ==2){
                if(!"0000".equals(table.getTableno())){
                    table = tableDao.getByTableno("0000");
                    otJson.put("meal_number","");
                }
            }else{
                counterBill.setTablename(table.getTablename());
                counterBill.setTableno(table.getTableno());
                counterBill.setNotype(0);
            }
        }else{
            // An unknown tablesno also falls back to "0000"; this table must exist, since table is
            // used below without a null check.
            table = tableDao.getByTableno("0000");
        }
        // For "0000", a meal number, if present, becomes both table name and number with notype 1;
        // otherwise notype 2 uses the ot_json table name and number. This also overrides notype 0
        // when the found table itself is "0000".
        if("0000".equals(table.getTableno())){
            if(StringUtils.isEmpty(otJson.getString("meal_number"))){
                counterBill.setNotype(2);
                counterBill.setTablename(otJson.getString("tableName"));
                counterBill.setTableno(otJson.getString("tablesno"));
            }else{
                counterBill.setNotype(1);
                counterBill.setTablename(otJson.getString("meal_number"));
                counterBill.setTableno(otJson.getString("meal_number"));
            }
        }
        // blid and tableid always come from the resolved table, even when name and number come
        // from ot_json.
        counterBill.setBlid(table.getBlid());
        counterBill.setTableid(table.getTableid());
        counterBill.setBilldetailed(orderDishesSummaryBeans);
        counterBill.setCounterBillPay(counterBillPays);
        // Order type 2 maps to dining type 3; every other order type maps to 1.
        counterBill.setDningtype(ecoOrder.getOrdertype()== 2 ? 3 : 1);
        counterBill.setDstype(0);
        counterBill.setFastfoodno(ecoOrder.getMeal_number());
        counterBill.setInvoiceflag(0);
        counterBill.setPrintflag(1);
        counterBill.setChannels(2);
        // Runs after the cno assignment above and always overwrites it.
        if(ecoOrderOtJSONOrderInfoMember!=null){
            counterBill.setMemberno(ecoOrderOtJSONOrderInfoMember.getMemberNo());
        }else{
            counterBill.setMemberno(null);
        }
        // The period id comes from getPtidNow(true) at conversion time; the order's createtime is
        // not passed in.
        counterBill.setPayptid(periodschemetimeService.getPtidNow(true));
        counterBill.setPaytime(ecoOrder.getCreatetime());
        StringBuffer pmname = new StringBuffer();
        // Builds the payment summary by looking up each row's pmid in the preloaded Payment list
        // and taking the first match.
        for(CounterBillPay counterBillPay : counterBillPays){
            List<Payment> paymentList = payments.stream().filter(s -> Objects.equals(s.getPmid(), counterBillPay.getPmid())).collect(Collectors.toList());
            if(!Utils.isListNull(paymentList)){
                // Coupon rows (1002 and 802) add their frequency in full-width brackets after the
                // name; other rows show the name alone.
                if(counterBillPay.getPmid()==1002 || counterBillPay.getPmid()==802){
                    pmname.append(paymentList.get(0).getPmname())
                            .append("（").append(counterBillPay.getFrequency()).append("张）");
                }else{
                    pmname.append(paymentList.get(0).getPmname());
                }
            }
            // The separator is added for every row, even when no Payment matched, so the text
            // always ends with "；". Example: "name（2张）；name；".
            pmname.append("；");
        }
        counterBill.setPmname(pmname.toString());
        counterBill.setRealprice(ecoOrder.getEndprice());
        counterBill.setTotalconsume(ecoOrder.getTotalprice());
        // realprice and totalconsume come from the order's endprice and totalprice, while
        // totalreceipts is the sum built from coupons and payments above.
        counterBill.setTotalreceipts(totalreceipts);

        // Only a fully built bill is appended; any exception above leaves counterBills unchanged.
        counterBills.add(counterBill);
        logger.info("小程序先付订单json："+JSONObject.toJSONString(counterBill));
    }

    /*
     * Sends refunds, order edits and order cancellations from the POS to the remote Eco service, and
     * records refunds locally. A refund runs ecoRefund, which looks up the original payment, then
     * handleEcoRefund (through the Spring proxy, so it is transactional), then refundHandle with its
     * retries, then refund, and finally ecoApi, which signs the request with createEcoSign and posts
     * it. Order edits run billPre or dishFree, then changeDish and changeOrder, and are posted as JSON
     * to URLs built by buildUrl. Callers get a map with "code" set to "0" for success or "1" for
     * failure, and "msg" set to a map whose only key is the message text.
     */

    /**
     * Never throws. A missing billid, an unknown payment record or any unexpected exception each
     * produce code "1" with "Operationfailed", and a BusinessException gives back the map it
     * carries.
     */
    @NotTransactional
    public Map<String, Object> ecoRefund(Map<String, Object> reqMap) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        String billid = reqMap.get("billid") != null ? reqMap.get("billid").toString() : null;
        if (StringUtils.isEmpty(billid)) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Operationfailed", null);
            }});
            return resultMap;
        }
        String order_no = reqMap.get("order_no") != null ? reqMap.get("order_no").toString() : null;
        String refund_no = reqMap.get("refund_no") != null ? reqMap.get("refund_no").toString() : null;
        long money = reqMap.get("money") != null ? Long.parseLong(reqMap.get("money").toString()) : null;
        // A missing type defaults to 0. The trailing 1 passed to getByBillidAndPayid is a fixed
        // filter given together with billid and the original order_no.
        int type = reqMap.get("type") != null ? Integer.parseInt(reqMap.get("type").toString()) : 0;
        TakeOutFoodBillPayInfo takeOutFoodBillPayInfo = takeOutFoodBillPayInfoDao.getByBillidAndPayid(type, billid, order_no, 1);
        if (takeOutFoodBillPayInfo == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Operationfailed", null);
            }});
            return resultMap;
        }
        try {
            // Calls through the bean from the ApplicationContext rather than this, so that
            // Spring's proxy applies @Transactional to handleEcoRefund.
            resultMap = applicationContext.getBean("ecoServiceImpl", EcoService.class).handleEcoRefund(refund_no, money, -1, takeOutFoodBillPayInfo);
        } catch (BusinessException e) {
            // BusinessException must be unchecked, because ecoApi throws it without a throws
            // clause. So when it escapes handleEcoRefund, Spring's default rule rolls back the
            // refund row inserted there.
            resultMap = e.getMap();
        } catch (Exception e) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Operationfailed", null);
            }});
            logger.info("OMP小程序先付退款失败，", e);
        }
        return resultMap;
    }

    /**
     * Writes the refund row before calling the remote service. If the remote call reports failure,
     * the BusinessException thrown here rolls that insert back, so a refund row is kept only when
     * the remote refund succeeded.
     */
    @Override
    @Transactional
    public Map<String, Object> handleEcoRefund(String refund_no, long money, int cashier_id, TakeOutFoodBillPayInfo takeOutFoodBillPayInfo) throws Exception {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        List<TakeOutFoodBillPayInfo> takeOutFoodBillPayInfos = new ArrayList<>();
        // Reads the original payid before the same object is changed into the refund record,
        // because the remote request still needs the original order number.
        String order_no = takeOutFoodBillPayInfo.getPayid();
        takeOutFoodBillPayInfo.setUuid(IdUtil.randomUUID());
        takeOutFoodBillPayInfo.setWaiterepid(cashier_id);
        takeOutFoodBillPayInfo.setPaytype(2);
        takeOutFoodBillPayInfo.setPayid(refund_no);
        // The refund row reuses the original payment's other fields, with a new uuid, paytype 2,
        // the refund number as payid and a negative amount. For example, money 500 is stored as
        // -500.
        takeOutFoodBillPayInfo.setMoney(-money);
        takeOutFoodBillPayInfo.setCreatetime(((DateFormat) DateFormatThreadLocal.ymdhms.get()).format(new Date()));
        takeOutFoodBillPayInfo.setRemark("收银POS退款");
        takeOutFoodBillPayInfos.add(takeOutFoodBillPayInfo);
        if(!Utils.isListNull(takeOutFoodBillPayInfos)) {
            takeOutFoodBillPayInfoDao.batchInsert(takeOutFoodBillPayInfos);
        }
        Map ecoResMap = refundHandle(refund_no, money, cashier_id, takeOutFoodBillPayInfo, order_no);
        // The remote "msg" becomes the key of the failure message, so the caller sees the remote
        // error text.
        if (!"true".equals(ecoResMap.get("success").toString())) {
            resultMap.put("code", "1");
            Map finalEcoResMap = ecoResMap;
            resultMap.put("msg", new HashedMap() {{
                put(finalEcoResMap.get("msg"), null);
            }});
            throw new BusinessException(resultMap);
        }
        return resultMap;
    }

    /**
     * Builds the request body: order_id, a fixed operation and reason, and a nested refundinfo
     * holding the original order_no, refund_no, amount, cashier and baid. The same body is reused
     * unchanged for every retry.
     */
    @NotTransactional
    public Map refundHandle(String refund_no, long money, int cashier_id, TakeOutFoodBillPayInfo takeOutFoodBillPayInfo,
                              String order_no) {
        JSONObject reqJSONObj = new JSONObject();
        reqJSONObj.put("order_id", takeOutFoodBillPayInfo.getOrderid());
        reqJSONObj.put("operation", "18");
        reqJSONObj.put("reason", "收银POS退款");
        reqJSONObj.put("pms_send", 0);
        JSONObject refundinfo = new JSONObject();
        refundinfo.put("type", takeOutFoodBillPayInfo.getType());
        refundinfo.put("order_no", order_no);
        refundinfo.put("refund_no", refund_no);
        refundinfo.put("refund_amount", money);
        refundinfo.put("cashier_id", cashier_id);
        refundinfo.put("baid", takeOutFoodBillPayInfo.getBaid());
        reqJSONObj.put("refundinfo", refundinfo);
        Map ecoResMap = refund(reqJSONObj);
        // Retries only when the first answer is unsuccessful and its code is 1001, 1002 or 1010.
        // Any other failure code is returned at once.
        if (!"true".equals(ecoResMap.get("success").toString()) && ("1001".equals(ecoResMap.get("code").toString()) || "1002".equals(ecoResMap.get("code").toString()) || "1010".equals(ecoResMap.get("code").toString()))) {
            // retry on retriable error codes, waiting a little longer each time
            for (int i=1; i!=6; i++) {
                try {
                    // Waits 1, 2, 3, 4 and then 5 seconds before retries 1 to 5. A request that
                    // keeps failing with those codes therefore blocks for about 15 seconds over
                    // six calls in total. The loop stops early on success or on a code outside the
                    // retry set.
                    Thread.sleep(i*1*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ecoResMap = refund(reqJSONObj);
                if ("true".equals(ecoResMap.get("success").toString())) {
                    break;
                }
                if (!"1001".equals(ecoResMap.get("code").toString()) && !"1002".equals(ecoResMap.get("code").toString()) && !"1010".equals(ecoResMap.get("code").toString())) {
                    break;
                }
            }
        }
        return ecoResMap;
    }

    /**
     * Parses the raw "eco" string returned by ecoApi into a map, ignoring unknown properties. When
     * parsing fails, the error is logged and null is returned.
     */
    @NotTransactional
    public Map refund(JSONObject reqJSONObj) {
        Map<String, Object> ecoMap = this.ecoApi("refund", reqJSONObj.toJSONString());
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Map ecoResMap = null;
        try {
            ecoResMap = objectMapper.readValue(ecoMap.get("eco").toString(), Map.class);
        } catch (IOException e) {
            logger.error("OMP小程序先付退款失败，数据解析异常：" + ecoMap, e);
        }
        return ecoResMap;
    }

    /**
     * Maps the logical method name to a base URL from configuration, signs bizContent with the
     * configured app secret and posts it. On success it returns code "0" with the raw response
     * under "eco". An unknown method returns code "1" without any request, and an empty response
     * throws BusinessException.
     */
    @NotTransactional
    public Map<String, Object> ecoApi(String method, String bizContent) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        String baseUrl = "";
        Configure configure = cacheService.getConfigure();
        String appKey = configure.getEcoappkey();
        String appSecret = configure.getEcoappsecret();
        switch (method) {
            case "orderService":
                baseUrl = ConfUtil.getString("order_service", "");
                break;
            case "getorderstatus":
                baseUrl = ConfUtil.getString("getorderstatus", "");
                break;
            case "refund":
                baseUrl = ConfUtil.getString("refund", "");
                break;
            case "getOrderInfo":
                baseUrl = ConfUtil.getString("getOrderInfo", "");
                break;
            default:
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Unrecognizedrequest", null);
                }});
                break;
        }
        // Only the default branch sets code "1", so this return covers unrecognised method names.
        if ("1".equals(resultMap.get("code").toString())) {
            return resultMap;
        }
        // The TreeMap is filled by createEcoSign with the fields of bizContent, and that same map
        // is later posted as the form body for the non-refund methods.
        TreeMap<String, String> treeMap = new TreeMap<>();
        String sign = createEcoSign(bizContent, treeMap, appSecret);
        // orderService joins the signature with "&" and all others with "?". For example, a base
        // URL "host/r" with sign "ab" and app key "k" becomes "host/r?sign=ab&app_id=k".
        String ecoUrl = baseUrl + ("orderService".equals(method) ? "&" : "?") + "sign=" + sign + "&app_id=" + appKey;
        if (!ecoUrl.startsWith("http")) {
            ecoUrl = "http://" + ecoUrl;
        }
        logger.info("调用ECO " + method + "接口url-->" + ecoUrl);
        logger.info("调用ECO " + method + "接口参数-->" + bizContent);
        String ecoResult = null;
        // Only refund posts the raw JSON text. The other methods post the sorted key/value map
        // built during signing.
        if ("refund".equals(method)) {
            ecoResult = HttpClientUtils.toHttpPost(ecoUrl, bizContent);
        } else {
            ecoResult = HttpClientUtils.httpPost(ecoUrl, treeMap);
        }
        logger.info("调用ECO " + method + "接口返回结果-->" + ecoResult);
        if (StringUtils.isEmpty(ecoResult)) {
            logger.info("调用ECO " + method + "接口失败，门店或云端网络异常，请稍后重试！");
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thestoreorcloudnetworkisabnormal,pleasetryagainlater!", null);
            }});
            throw new BusinessException(resultMap);
        }
        resultMap.put("eco", ecoResult);
        return resultMap;
    }

    /**
     * Sends the order id, plus the merchant and store ids when getOmpMerchantId returns a row, to
     * the configured invalidOrder URL. The response is only logged and no failure is reported to
     * the caller.
     */
    @Override
    public void InvalidOrder(Long oid) {
        Map<String, String> organInfo = organizationsDao.getOmpMerchantId();
        Map<String, Object> params = new HashedMap();
        params.put("oid", oid);
        if (organInfo != null) {
            params.put("mid", organInfo.get("merchantid"));
            params.put("sid", organInfo.get("thridognid"));
        }
        String url = buildUrl(params, ConfUtil.getString("invalidOrder", ""));
        logger.info("调用Eco无效订单接口请求url：{}", url);
        logger.info("调用Eco无效订单接口请求参数：{}", JsonParse.toJson(params));
        String resultJson = com.norsavan.common.utils.HttpUtils.httpPostJson(url, JsonParse.toJson(params), null);
        logger.info("调用Eco无效订单接口响应参数：{}", resultJson);
    }

    /**
     * Pushes the current bill totals and discounts to the remote order by delegating to
     * changeOrder.
     */
    @Override
    public void billPre(Billlist billlist) {
        changeOrder(billlist);
    }

    @Override
    public void dishFree(List<Billdetailedlist> dishFree, int dishFlag, Billlist billlist) {
        ChangeOrderVo vo = ChangeOrderVo.builder().dishFree(dishFree).dishFlag(dishFlag).billlist(billlist).build();
        changeDish(vo);
    }

    /**
     * Sends only the first entry of dishFree as one item change keyed by its omporderitemuuid. The
     * order totals are pushed through changeOrder only when changeItem returns true. An empty or
     * null list sends nothing.
     */
    private void changeDish(ChangeOrderVo changeOrderVo) {
        logger.info("改菜接口请求参数：{}", changeOrderVo.toString());
        List<EcoItemMemberPrice> list = new ArrayList<>();
        Billlist billlist = changeOrderVo.getBilllist();
        EcoChangeItemReq ecoChangeItemReq = new EcoChangeItemReq();
        ecoChangeItemReq.setOid(Long.parseLong(billlist.getOutorderid()));
        EcoItemMemberPrice ecoItemMemberPrice = new EcoItemMemberPrice();
        List<Billdetailedlist> dishFree = changeOrderVo.getDishFree();
        if (CollectionUtils.isNotEmpty(dishFree)) {
            int dishFlag = changeOrderVo.getDishFlag();
            Billdetailedlist billdetailedlist = dishFree.get(0);
            ecoItemMemberPrice.setUuid(billdetailedlist.getOmporderitemuuid());
            HashMap<String, Object> map = new HashMap<>();
            if (dishFlag == 2) {
                // For dishFlag 2, the price base is rpjiajiaamount when packageitemid is set,
                // otherwise pricea. That base is multiplied by count and by (100 - discount)/100
                // and rounded to two decimals. For example, pricea 20, count 2 and discount 10
                // give 36.00.
                String dishPrice = String.format("%.2f", (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) ? ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getCount()), ((100.0 - billdetailedlist.getDiscount()) / 100.0)) : ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount()), ((100.0 - billdetailedlist.getDiscount()) / 100.0)));
                String practicePrice = String.format("%.2f", ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getCount()), ((100.0 - billdetailedlist.getDiscount()) / 100.0)));
                // Adds the practice surcharge, computed the same way, as a BigDecimal. Continuing
                // the example, practiceamount 1 gives 1.80, so the price is 37.8 before
                // Utils.yConversionM converts it.
                double price = BigDecimal.valueOf(Double.valueOf(dishPrice)).add(BigDecimal.valueOf(Double.valueOf(practicePrice))).doubleValue();
                map.put("isquitdish", 2);
                map.put("discount_price", Utils.yConversionM(price));
            } else {
                map.put("isquitdish", dishFlag);
            }
            ecoItemMemberPrice.setOrder_backjson(map);
            list.add(ecoItemMemberPrice);
            ecoChangeItemReq.setItem_ids(list);
            boolean b = changeItem(ecoChangeItemReq);
            if (b) {
                changeOrder(billlist);
            }
        }
    }

    /**
     * Posts the bill total and any discounts for the bill's outorderid to the configured
     * changeOrder URL. The response is only logged.
     */
    private void changeOrder(Billlist billlist) {
        Map<String,Object> map = new HashMap<>();
        String discountFlag = "0";
        List<PosDiscountVo> posDiscountVos = new ArrayList<>();
        Double payPrice = billlist.getTotalconsume();
        String billid = billlist.getBillid();
        List<BillDiscount> discount = billDao.getBillDiscountByBillid(Arrays.asList(billid));
        // Discounts with an amount of zero or less are dropped and never sent.
        List<BillDiscount> collect = discount.stream().filter(dis -> dis.getDiscount_amount() > 0).collect(Collectors.toList());
        // The discount flag becomes "1" only when at least one remaining discount has
        // operation_mode 1. After that, every positive discount is listed, whatever its mode.
        if (CollectionUtils.isNotEmpty(collect) && collect.stream().filter(dis -> dis.getOperation_mode() == 1).findAny().isPresent()) {
            discountFlag = "1";
            collect.forEach(dis -> {
                PosDiscountVo build = PosDiscountVo.builder().dsid(dis.getDiscount_id()).title(dis.getDiscount_label()).money(Utils.yConversionM(dis.getDiscount_amount())).build();
                posDiscountVos.add(build);
            });
        }
        OrderBackjsonVo orderBackjsonVo = OrderBackjsonVo.builder().is_discount(discountFlag).pos_discount(posDiscountVos).build();
        // A bill without outorderid is sent with oid -1.
        map.put("oid", Long.parseLong(billlist.getOutorderid() == null ? "-1" : billlist.getOutorderid()));
        map.put("customer_price", Utils.yConversionM(payPrice));
        // Without a flagged discount, pay_price is sent as 0 and change_price is left unset. With
        // one, both are filled from the bill.
        if ("0".equals(discountFlag)) {
            orderBackjsonVo.setPay_price(0);
        } else {
            orderBackjsonVo.setPay_price(Utils.yConversionM(payPrice));
            orderBackjsonVo.setChange_price(Utils.yConversionM(billlist.getPercentchangeamount()));
        }
        // order_backjson is serialized to a JSON string first and then embedded in the outer map,
        // so it arrives as a quoted string inside the request body.
        map.put("order_backjson", new Gson().toJson(orderBackjsonVo));
        String url = buildUrl(map, ConfUtil.getString("changeOrder", ""));
        String json = new Gson().toJson(map);
        logger.info("调用Eco改单接口url：{}", url);
        logger.info("调用Eco改单接口请求参数：{}", json);
        String result = HttpUtils.httpPostJson(url, json, null);
        logger.info("调用Eco改单接口响应结果：{}", result);
    }

    // sorted key=value pairs joined with '&', followed by the secret, MD5-hashed
    public String createEcoSign(String bizContent, TreeMap<String, String> treeMap, String secret) {
        // Every top-level field of bizContent is copied into the caller's TreeMap as a string,
        // which also serves as the form body in ecoApi. Keys are then taken in sorted order. For
        // example, {"b":2,"a":1} with secret S is hashed as "a=1&b=2S".
        net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(bizContent);
        for (Object key : json.keySet()) {
            treeMap.put(key.toString(), json.get(key).toString());
        }
        StringBuffer result = new StringBuffer();
        for (String key : treeMap.keySet()) {
            result.append(key).append("=").append(treeMap.get(key)).append("&");
        }
        // Removes the trailing "&" after the last pair. An empty bizContent leaves the string
        // empty, so only the secret is hashed.
        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }
        logger.info("请求eco参与签名串：" + result.toString());
        // The secret is appended after the logging call, so it never appears in the logged signing
        // string.
        result.append(secret);
        return Utils.toMd5(result.toString());
    }

}
