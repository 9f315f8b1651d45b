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

@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {

    /**
     * The logger is looked up by the name "eco" rather than by class, so its output follows
     * whatever logging configuration exists for that name.
     */
    private Logger logger = LoggerFactory.getLogger("eco");
    private static volatile List<String> outorderids = new ArrayList<>();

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
    @Autowired
    private CacheService cacheService;
    @Autowired
    private OrderDishesService orderDishesService;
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
    @Resource(name="printServiceImpl")
    private PrintService printService;
    @Autowired
    private BillDao billDao;
    @Resource
    private PrintService1 printService1;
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

}
