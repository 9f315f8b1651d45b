/*
 * Applies order-change and partial-refund notices from external takeout platforms to the locally
 * stored takeout order and its bill, bill lines and payment rows. The concurrent entry points
 * serialize work on this bean's monitor, then call the transactional methods through the Spring
 * bean from the application context so their transaction settings take effect.
 * updateBackPartOrderPrice reprices a bill from amounts in a notice's JSON. changeTakeoutfoodbill
 * copies local identity fields onto the incoming order, saves it, adjusts delivery-fee lines by
 * source, and then rebuilds the bill totals and three payment rows.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.TakeOutFoodReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BacktakeoutfoodbillDao;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.dao.TakeoutfoodbilldetailedDao;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Backtakeoutfoodbilldetailed;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billpay;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbilldetailed;
import com.norsavan.model.Takeoutfoodbillnotice;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.EcoService;
import com.norsavan.service.TakeoutfoodbillService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {
    /**
     * Logs go to the logger named "eco", not one named after this class.
     */
    private Logger logger = LoggerFactory.getLogger("eco");

    @Autowired
    private TakeoutfoodbillService takeoutfoodbillService;

    @Autowired
    private TakeoutfoodbillDao takeoutfoodbillDao;

    @Autowired
    private TakeoutfoodbilldetailedDao takeoutfoodbilldetailedDao;

    @Autowired
    private BacktakeoutfoodbillDao backtakeoutfoodbillDao;

    /**
     * Used only to fetch the Spring-managed bean named "ecoServiceImpl", so calls made through it
     * get transaction handling that a plain self-call would skip.
     */
    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private CheckOutService checkOutService;

    @Autowired
    private BilldetailedDao billdetailedDao;

    @Autowired
    private BillDao billDao;

    @Autowired
    private BillpayDao billpayDao;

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
                EcoService ecoService = (EcoService) applicationContext.getBean("ecoServiceImpl", EcoService.class);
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
                ecoService = (EcoService) applicationContext.getBean("ecoServiceImpl", EcoService.class);
                // The returned map replaces resultMap entirely, so the code and msg entries set
                // above are not kept.
                resultMap = ecoService.backEcoPartOrder(takeOutFoodReq);
            } else if (takeoutfoodbill != null && changeTakeoutfoodbill != null) {
                ecoService = (EcoService) applicationContext.getBean("ecoServiceImpl", EcoService.class);
                ecoService.changeTakeoutfoodbill(takeoutfoodbill, changeTakeoutfoodbill);
                resultMap.put("billId", takeoutfoodbill.getBillid());
            } else {
                if (map != null) {
                    ecoService = (EcoService) applicationContext.getBean("ecoServiceImpl", EcoService.class);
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
                            EcoService ecoService = (EcoService) applicationContext.getBean("ecoServiceImpl", EcoService.class);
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
}
