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
package com.norsavan.impl;
import com.norsavan.BusinessException;
import com.norsavan.bean.BackDishesBean;
import com.norsavan.bean.BackDishesReq;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.DrawBillReq;
import com.norsavan.bean.TakeOutFoodBillPrintReq;
import com.norsavan.bean.TakeOutFoodReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BacktakeoutfoodbillDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Backtakeoutfoodbilldetailed;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Dishes;
import com.norsavan.model.Organizations;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.service.BackDishesService;
import com.norsavan.service.BillCheckOutCounterThreadService;
import com.norsavan.service.BillPrintService;
import com.norsavan.service.BillReverseService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.EcoService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MenuService;
import com.norsavan.service.PeriodschemetimeService;
import com.norsavan.service.TakeoutfoodbillService;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {

    /**
     * The logger is looked up by the fixed name "eco", so its output goes wherever that logger
     * name is configured, not under this class name.
     */
    private Logger logger = LoggerFactory.getLogger("eco");

    /**
     * Keys of partial refunds already applied, built as refundId (or "" when empty) + "_" +
     * outorderid + "-BFT". The list is static, so all instances share it and it is empty again
     * after a restart. It is checked before the agree path starts and added to only after that
     * path has finished.
     */
    private static volatile List<String> outorderids = new ArrayList<>();


    @Autowired
    private TakeoutfoodbillService takeoutfoodbillService;
    @Autowired
    private TakeoutfoodbillDao takeoutfoodbillDao;
    @Autowired
    private BacktakeoutfoodbillDao backtakeoutfoodbillDao;

    @Autowired
    private DishesDao dishesDao;

    @Autowired
    private CacheService cacheService;
    @Autowired
    private CheckOutService checkOutService;

    @Autowired
    private MenuService menuService;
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
    private PeriodschemetimeService periodschemetimeService;
    @Autowired
    private DictionaryDao dictionaryDao;
    @Autowired
    private LanguageDicService languageDicService;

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
                                PathUtil.getWebUrl(), organizations);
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

}
