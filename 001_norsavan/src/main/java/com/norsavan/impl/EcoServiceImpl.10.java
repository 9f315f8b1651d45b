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
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.BusinessException;
import com.norsavan.bean.CancleTableReq;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.FreeDishesReq;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.model.Billlist;
import com.norsavan.model.Organizations;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbilldetailed;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.DishFreeService;
import com.norsavan.service.EcoService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.TakeoutfoodbillService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {
    /**
     * The logger takes the name "eco" rather than the class, so all output of this flow goes under
     * that logger name.
     */
    private Logger logger = LoggerFactory.getLogger("eco");
    /**
     * Static, so it is shared by every call in the process. It holds each accepted order as
     * outorderid plus "-JD", and the finally block checks it to spot an order accepted twice.
     */
    private volatile static List<String> outorderids = new ArrayList<String>();
    @Autowired
    private TakeoutfoodbillService takeoutfoodbillService;

    @Autowired
    private BilllistService billlistService;

    @Autowired
    private CacheService cacheService;
    @Autowired
    private OrderDishesService orderDishesService;
    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Autowired
    private LanguageDicService languageDicService;

    @Autowired
    private DishFreeService dishFreeService;

    @Autowired
    private OpenTableService openTableService;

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


}
