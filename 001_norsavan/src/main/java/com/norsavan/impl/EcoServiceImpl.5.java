/*
 * Keeps a store's takeaway orders in step with the cloud order gateway and with the in-store bill.
 * updateordernotice and getOrderStatus post form maps to the gateway's takeaway endpoint and turn
 * its JSON reply into a result map with a code and a message-key map. getOrderStatus also
 * refreshes the saved takeaway order and rebuilds its dish rows from the returned order. When an
 * order's dishes change, addNewBilldetailed and deleteNoExistBilldetailed compare old and new dish
 * rows by tofbdid. They insert or delete the matching takeaway rows, and save2Billdetailed with
 * billdetailedBatchInsert turns newly inserted rows into bill detail rows.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.BusinessException;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.EcoOrder;
import com.norsavan.bean.EcoOrderDetail;
import com.norsavan.bean.EcoOrderSubItem;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.dao.TakeoutfoodbilldetailedDao;
import com.norsavan.model.Bill;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbilldetailed;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.EcoService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.PeriodschemetimeService;
import com.norsavan.service.TakeoutfoodbillService;
import com.norsavan.service.UserinfoService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {

    /**
     * The logger is looked up by the name "eco", not by class, so all of this service's log lines
     * go to that logger category.
     */
    private Logger logger = LoggerFactory.getLogger("eco");

    @Autowired
    private TakeoutfoodbillService takeoutfoodbillService;

    @Autowired
    private TakeoutfoodbillDao takeoutfoodbillDao;

    @Autowired
    private TakeoutfoodbilldetailedDao takeoutfoodbilldetailedDao;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private OrderDishesService orderDishesService;

    @Autowired
    private BilldetailedDao billdetailedDao;

    @Autowired
    private CarryOverDateService carryOverDateService;

    @Autowired
    private PeriodschemetimeService periodschemetimeService;

    @Autowired
    private UserinfoService userInfoService;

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
}
