/*
 * Handles one order notice that the cloud takeaway gateway pushes as JSON. It parses the notice
 * and loads the takeaway bills for the current business day, then branches on the notice type to
 * update local bills, refund rows and the notice-confirmation table. Most branches only gather
 * work into two lists: new confirmation rows and automatic refunds. After the branch, the method
 * acknowledges the notice, inserts the gathered rows in one batch and then runs the automatic
 * refunds. Bill IDs from settlement changes, delivery-mode changes and automatic refunds are
 * returned, and any exception is logged and swallowed.
 */
package com.norsavan.impl;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.TakeOutFoodReq;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BacktakeoutfoodbillDao;
import com.norsavan.dao.TakeOutFoodNoticeDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Organizations;
import com.norsavan.model.TakeOutFoodNotice;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbilldelivery;
import com.norsavan.model.Takeoutfoodbillnotice;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.EcoService;
import com.norsavan.service.TakeOutFoodNoticeService;
import com.norsavan.service.TakeoutfoodbillService;
import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * Spring service bean whose collaborators are all field-injected; apart from these it holds only
 * the logger and the static outorderids list.
 */
@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {

    /**
     * The logger is looked up by the name "eco" rather than by class, so every message below goes
     * to that logger category.
     */
    private Logger logger = LoggerFactory.getLogger("eco");
    /**
     * Static, so every instance and thread shares it; this method only reads it, to skip automatic
     * refunds for orders whose outorderid plus "-ZDT" is present.
     */
    private static volatile List<String> outorderids = new ArrayList<>();
    @Autowired
    private TakeoutfoodbillService takeoutfoodbillService;
    @Autowired
    private TakeoutfoodbillDao takeoutfoodbillDao;
    @Autowired
    private BacktakeoutfoodbillDao backtakeoutfoodbillDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private TakeOutFoodNoticeDao takeOutFoodNoticeDao;
    @Autowired
    private TakeOutFoodNoticeService takeOutFoodNoticeService;
    @Autowired
    private CarryOverDateService carryOverDateService;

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
                                if(delivery.getDeliveryType() == bill.getIsnotificationdelivery()){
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

}
