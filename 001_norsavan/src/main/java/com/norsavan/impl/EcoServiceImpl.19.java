/*
 * Bridges local POS bills and a remote order service over HTTP. Each outbound call fills a request
 * bean and turns it into a parameter map. buildUrl combines that map with an endpoint URL read
 * from ConfUtil under a fixed key. The bean is then posted as JSON, and the URL, body and response
 * are logged. Store identifiers are read from organizationsDao.getOmpMerchantId on every call
 * rather than held in fields. lockOrderReq only publishes a LockOrderEvent and does not call
 * lockOrder itself; billReverse cancels an order and, for reverse checkout, syncs a replacement
 * order.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsavan.bean.CounterBill;
import com.norsavan.bean.SREcoOrder;
import com.norsavan.bean.eco.EcoChangeItemReq;
import com.norsavan.bean.eco.EcoItemMemberPrice;
import com.norsavan.bean.eco.PosBillReverseBean;
import com.norsavan.bean.eco.PosBillReverseReq;
import com.norsavan.bean.eco.PosLockOrderBean;
import com.norsavan.bean.eco.ResultResp;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.GsonUtil;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.common.utils.HttpUtils;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.common.utils.MapperUtils;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.TakeOutFoodBillPayInfoDao;
import com.norsavan.event.LockOrderEvent;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.EcoService;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware{
    /**
     * The logger is looked up by the name "eco" rather than by this class, so its output follows
     * whatever logging configuration exists under that name.
     */
    private Logger logger = LoggerFactory.getLogger("eco");

    @Autowired
    private ApplicationEventPublisher eventPublisher;
    
    @Autowired
    private OrganizationsDao organizationsDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private TakeOutFoodBillPayInfoDao takeOutFoodBillPayInfoDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private CarryOverDateService carryOverDateService;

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
                itemMemberPrice.setBmemberprice(detail.getSpecialOffer()!=1 && detail.getPricea()!= detail.getPrice()?1:0);
                // Package items with packagezfflag 1 are priced 0. Package items with flag 2 use
                // rpjiajiaamount, so 3.0 becomes 300. Every other case uses price, including items
                // with a blank packageitemid.
                if (org.apache.commons.lang.StringUtils.isNotBlank(detail.getPackageitemid()) && detail.getPackagezfflag() == 1) {
                    itemMemberPrice.setFactprice(0);
                } else if (org.apache.commons.lang.StringUtils.isNotBlank(detail.getPackageitemid()) && detail.getPackagezfflag() == 2) {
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
    

}
