/*
 * Applies a per-item discount to ordered dishes or their toppings and recomputes the affected
 * bill. singleDiscount checks the granting user and the optional operating user once, then routes
 * each request to the dish or the topping path. Both paths write flags, discount, reason and
 * granting employee onto rows, save them and call resetBill, which recalculates totals, updates
 * table state and notifies external order channels. All outcomes go into one shared result map,
 * and the whole call runs in a single transaction.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.DiscountDishesReq;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.LanguageDicDao;
import com.norsavan.dao.TableDao;
import com.norsavan.event.DishFreeEvent;
import com.norsavan.log.DeadLockDebugLogger;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.EcoService;
import com.norsavan.service.FastFoodService;
import com.norsavan.service.MeituanAllinPayService;
import com.norsavan.service.SingleDiscountService;
import com.norsavan.service.UserinfoService;
import com.norsavan.service.WeixOrderService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SingleDiscountServiceImpl implements SingleDiscountService {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private BillPriceService billPriceService;

    @Autowired
    private BilldetailedToppingDao billdetailedToppingDao;

    @Autowired
    private EcoService ecoService;

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private FastFoodService fastFoodService;

    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Autowired
    private WeixOrderService weixOrderService;

    @Autowired
    private LanguageDicDao languageDicDao;

    @Autowired
    private UserinfoService userinfoService;

    @Autowired
    private MeituanAllinPayService meituanAllinPayService;

    @Autowired
    private ApplicationEventPublisher eventPublisher;

    @Override
    @Transactional
    public Map<String, Object> singleDiscount(List<DiscountDishesReq> discountDishesReqList){
        // The map starts as success and is passed to every branch, which only overwrites code and
        // msg on failure. A failing item does not stop later items, and a later success leaves an
        // earlier error code in place.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code","0");
        // Only the first request's grantUser and discountUser are checked, and they apply to every
        // request in the list. An empty list throws at get(0).
        resultMap.put("msg", new HashedMap() {{put("Successfuloperation!",null);}});

        //验证授权账号
        Userinfo grantUser = userinfoService.getByEpnoOrPhone(discountDishesReqList.get(0).getGrantUser());
        if (grantUser == null){
            resultMap.put("code", "0401");
            resultMap.put("msg", new HashedMap() {{put("Theentereduserdoesnotexist!",null);}});
            return resultMap;
        }

        if (grantUser.getStatus() == 1) {
            resultMap.put("code", "0409");
            resultMap.put("msg", new HashedMap() {{put("Theentereduserhasbeendisabled",null);}});
            return resultMap;
        }

        // When a discountUser is given, validataUserInfo decides; on failure the map it filled is
        // returned as is. Without a discountUser, the granting user also acts as the operator.
        Userinfo controlUser = null;
        // 需要验证用户
        if (!StringUtils.isEmpty(discountDishesReqList.get(0).getDiscountUser())) {
            controlUser = userinfoService.getByEpnoOrPhone(discountDishesReqList.get(0).getDiscountUser());
            if (!userinfoService.validataUserInfo(resultMap, controlUser)){
                return resultMap;
            }
        } else {
            controlUser = grantUser;
        }

        // Types 0 and 2 both take the dish path, and type 2 also discounts the dish's toppings.
        // Type 1 targets a single topping row. Any other type is only logged.
        for(DiscountDishesReq discountDishesReq:discountDishesReqList) {
            switch (discountDishesReq.getDicounttype()) {
                case 0:
                case 2:
                    resultMap = this.dishDiscount(discountDishesReq, resultMap, controlUser, grantUser);
                    break;
                case 1:
                    resultMap = this.toppingDiscount(discountDishesReq, resultMap, controlUser, grantUser);
                    break;
                default:
                    log.info(">>>>>>>>>>>>单品折扣入参类型不正确，无法执行单品折扣");
                    break;
            }
        }
        // Only the first request is used to locate the bill whose Meituan payment is cancelled,
        // and this runs even when an item above failed.
        cancelMeituanOrder(discountDishesReqList.get(0));
       return resultMap;
   }

   /**
    * Resolves the bill from a topping's parent dish row, from a dish row, or from the first row
    * found by spell-food parent id, and returns quietly when none exists. It cancels only when
    * MeituanAllinPayId is neither null nor 0.
    */
   private void cancelMeituanOrder(DiscountDishesReq discountDishesReq) {
        //查询美团订单
        Billdetailedlist billdetailedlist = null;
        if (discountDishesReq.getDicounttype() == 1) {
           BilldetailedTopping billdetailedTopping = billdetailedToppingDao.get(discountDishesReq.getBilldetailedId());
           if (billdetailedTopping == null) {
               return;
           }
           billdetailedlist = billdetailedlistDao.get(billdetailedTopping.getBilldetailedid());
        } else {
           billdetailedlist = billdetailedlistDao.get(discountDishesReq.getBilldetailedId());
           if (billdetailedlist == null) {
               List<Billdetailedlist> spellList = billdetailedlistDao.getBySpellfooddetailedid(discountDishesReq.getBilldetailedId());
               if (Utils.isListNull(spellList)) {
                   return;
               }
               billdetailedlist = spellList.get(0);
           }
        }
        Billlist billlist = billlistDao.get(billdetailedlist.getBillid());
        if (!(billlist.getMeituanAllinPayId() == null || billlist.getMeituanAllinPayId() == 0L)) {
            meituanAllinPayService.cancel(billlist.getBillid(), billlist.getBillno(),billlist.getMeituanAllinPayId());
        }
   }

    /**
     * Rejects a missing topping (code 4017), or a gifted or returned topping (code 1), before any
     * change, so those rows are never written. Otherwise it applies the discount and recomputes
     * the topping's bill.
     */
    Map<String, Object> toppingDiscount(DiscountDishesReq discountDishesReq, Map<String, Object> map, Userinfo controlUser, Userinfo grantUser) {
        BilldetailedTopping billdetailedTopping  = billdetailedToppingDao.get(discountDishesReq.getBilldetailedId());
        if (billdetailedTopping == null) {
            map.put("code","4017");
            map.put("msg",new HashedMap(){{put("ingredientsdonotexist",null);}});
            return map;
        }
        if (billdetailedTopping.getIsfree() == 1) {
            map.put("code","1");
            map.put("msg",new HashedMap(){{put("Pleasecancelthegiftbeforeoperation",null);}});
            return map;
        }
        if (billdetailedTopping.getIsback() == 1) {
            map.put("code","1");
            map.put("msg",new HashedMap(){{put("Thebatchinghasbeenreturnedandoperationisnotallowed",null);}});
            return map;
        }
        toppingDiscount(discountDishesReq,grantUser,billdetailedTopping);
        // 重新计算账单
        resetBill(discountDishesReq, billdetailedTopping.getBillid());
        return map;
    }

    Map<String, Object> dishDiscount(DiscountDishesReq discountDishesReq, Map<String, Object> map, Userinfo controlUser, Userinfo grantUser) {
        List<Billdetailedlist> billdetailedlistList = new ArrayList<>();
        // The id may name a single dish row. When no such row exists, it is treated as a
        // spell-food parent id, and all of its child rows are discounted together.
        Billdetailedlist billdetailedlist  = billdetailedlistDao.get(discountDishesReq.getBilldetailedId());
        if (billdetailedlist == null){
            billdetailedlistList =  billdetailedlistDao.getBySpellfooddetailedid(discountDishesReq.getBilldetailedId());
        }else {
            billdetailedlistList.add(billdetailedlist);
        }
        if (Utils.isListNull(billdetailedlistList)){
            map.put("code","0711");
            map.put("msg", new HashedMap() {{put("Billdetailsdonotexist",null);}});
            return map;
        }
        // This bill is loaded only to supply its id. The event at the end reloads the bill so that
        // it carries the recomputed totals.
        Billlist billlist = billlistDao.get(billdetailedlistList.get(0).getBillid());
        // Every row is checked for gift or returned status before any row is modified, so a
        // rejected request leaves all rows untouched.
        for(Billdetailedlist item:billdetailedlistList) {
            if (item.getFreeflag() == 1) {
                map.put("code","1");
                map.put("msg", new HashedMap() {{put("Pleasecancelthegiftbeforeoperation",null);}});
                return map;
            }
            if (item.getBackflag() == 1) {
                map.put("code","1");
                map.put("msg", new HashedMap() {{put("Thisdishhasbeenreturnedandcannotbeoperated",null);}});
                return map;
            }
        }
        for(Billdetailedlist item:billdetailedlistList) {
            // Spell-food child rows lose their special-offer flag, so the discount takes its
            // place.
            if (item.getSpellfooddetailedid() != null){
                item.setSpecialOffer(0);
            }
            // A discount of 100 means full price, so the flag and the reason are cleared. Any
            // other value, such as 80, sets the flag and stores the request's reason.
            if (discountDishesReq.getDiscount()==100) {
                item.setDandiscountflag(0);
                item.setDandiscountreason("");
            } else {
                item.setDandiscountflag(1);
                item.setDandiscountreason(discountDishesReq.getDiscountreason());
            }
            item.setDiscount(discountDishesReq.getDiscount());
            // expandflag is reset on every discounted row. A row's toppings are discounted as well
            // only when its toppingflag is 1 and the request type is 2.
            item.setExpandflag(0);
            // 点单带配料折扣逻辑
            if (item.getToppingflag() == 1 && discountDishesReq.getDicounttype() == 2) {
                discountWithDish(discountDishesReq,item,grantUser);
            }
            // For a package row, the same discount goes to each packaged dish, and each one is
            // saved at once and cascades to its toppings under the same type-2 rule. These child
            // dishes keep their existing reason. The package price is then recalculated before the
            // package row itself is saved.
            if (item.getPackageflag() == 1) {
                List<Billdetailedlist> billdetailedlists = new ArrayList<>();
                billdetailedlists = billdetailedlistDao.getPackageDishes(item.getBilldetailedid());
                DeadLockDebugLogger.info("dishDiscount-1",billdetailedlists);
                billdetailedlists.forEach((i) -> {
                    i.setDiscount(discountDishesReq.getDiscount());
                    i.setExpandflag(0);
                    if (discountDishesReq.getDiscount() == 100.0) {
                        i.setDandiscountflag(0);
                    }
                    if (discountDishesReq.getDiscount() < 100.0) {
                        i.setDandiscountflag(1);
                    }
                    billdetailedlistDao.update(i);
                    if (i.getToppingflag() == 1 && discountDishesReq.getDicounttype() == 2) {
                        discountWithDish(discountDishesReq, i, grantUser);
                    }
                });

                billPriceService.conculatePackWeightPrice(item);
            }
            DeadLockDebugLogger.info("dishDiscount-2",item);
            // The row is saved and then the whole bill is recomputed inside the loop, so a
            // spell-food group recomputes the same bill once per child row.
            billdetailedlistDao.update(item);
            // 重新计算账单
            resetBill(discountDishesReq, item.getBillid());
        }
        // The event carries the discounted rows, a fixed value of 2 and the bill reloaded after
        // recomputation.
        eventPublisher.publishEvent(new DishFreeEvent(this,billdetailedlistList,2,billlistDao.get(billlist.getBillid())));
        return map;
    }

    /**
     * 配料折扣
     */
    void discountWithDish(DiscountDishesReq discountDishesReq, Billdetailedlist billdetailedlist,Userinfo grantUser) {
        // Discounts every topping of a dish row and leaves a dish without toppings alone. Gift
        // state and free time are cleared first; then toppingDiscount sets the flag, reason,
        // granting employee and reason id and saves each topping.
        List<BilldetailedTopping> toppings = billdetailedToppingDao.getToppingByItem(billdetailedlist.getBilldetailedid());
        if(Utils.isListNull(toppings)){
            return;
        }
        toppings.stream().forEach((o->{
            o.setIsfree(0);
            o.setFreetime("");
            o.setReason(discountDishesReq.getDiscountreason());
            toppingDiscount(discountDishesReq, grantUser, o);
        }));

    }

    /**
     * 配料折扣
     */
    private void toppingDiscount(DiscountDishesReq discountDishesReq, Userinfo grantUser, BilldetailedTopping o) {
        // At 100 the topping returns to full price: the reason is cleared and the granting
        // employee is set back to the topping's own epid. Below 100, the grant user's epid is
        // recorded and the buy-again flag is cleared. In both cases the reason id comes from the
        // request's reason, not from the cleared field.
        if(discountDishesReq.getDiscount()==100.0) {

            o.setDandiscountflag(0);
            o.setReason("");
            o.setGrantepid(o.getEpid());
            setDiscountReasonId(discountDishesReq, o);
        }else{
            o.setDandiscountflag(1);
            o.setReason(discountDishesReq.getDiscountreason());
            o.setGrantepid(grantUser.getEpid());
            o.setIsbuyagainflag(0);
            setDiscountReasonId(discountDishesReq, o);
        }
        o.setDiscount(discountDishesReq.getDiscount());
        o.setExpandflag(0);
        billdetailedToppingDao.update(o);
    }

    /**
     * 重新计算账单
     */
    void resetBill(DiscountDishesReq discountDishesReq,String billid) {
        // Recomputes the totals from all detail rows of the bill through getBilllistNow and saves
        // the result. A table whose tableno is "0000" also gets fast-food numbering from the
        // request.
        Billlist billlist = billlistDao.get(billid);

        Table table = tableDao.get(billlist.getTableid());

        billlist = billPriceService.getBilllistNow(table,billlist, billdetailedlistDao.getByBillid(billlist.getBillid()),null, -1,1);

        if ("0000".equals(table.getTableno())) {
            fastFoodService.setFastFoodNo(table, billlist,discountDishesReq.getFastfoodno(), discountDishesReq.getNotype());
        }
        billlistDao.update(billlist);

        // Table status 2 sends an unlock request through ecoService, and any status other than 1
        // is then set to 1 and saved.
        if (table.getTablestatus() == 2) {
            log.info("Eco：预结锁单订单操作【单品折扣】后解锁订单，桌台：" + table.getTableno());
            ecoService.lockOrderReq(billlist, false);
        }
        if (table.getTablestatus() != 1) {
            table.setTablestatus(1);
            tableDao.update(table);
        }

        // For source 3, the order update runs on the thread pool, outside this transaction. The id
        // is copied to a local first because billlist is reassigned above and so cannot be
        // captured by the lambda.
        if (billlist.getSource() == 3) {
            String outOrderid = billlist.getOutorderid();
            threadPoolTaskExecutor.execute(new Thread(() -> weixOrderService.updateWeixOrder(outOrderid, null, null, 7)));
        }
    }

    /**
     * The reason id is 0 for an empty reason, the dictionary id when the name is found, and -1
     * when a non-empty name has no entry.
     */
    private void setDiscountReasonId(DiscountDishesReq discountDishesReq, BilldetailedTopping billdetailedTopping) {
        if (StringUtils.isEmpty(discountDishesReq.getDiscountreason())){
            billdetailedTopping.setReasonid(0);
        }else {
            Integer reasonId = languageDicDao.findDnidByName(discountDishesReq.getDiscountreason());
            billdetailedTopping.setReasonid(reasonId == null ? -1 : reasonId);
        }
    }


}
