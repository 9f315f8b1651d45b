/*
 * Gifts bill dishes and toppings for free, and reverses such gifts, then brings the bill, the
 * table and outside systems up to date. freeDishes checks the operating and granting staff, then
 * sends the request by freetype through the Spring proxy to the transactional dishFree or
 * toppingFree. When only part of a row's quantity is affected, those methods split the row: the
 * remainder goes into a new row that keeps the row's former free status. Both call resetBill to
 * save the bill and then queue a Meituan pay cancel on the executor. dishFree also carries
 * toppings along through freeWithDish, records gifts through saveFreeDetail, syncs the KDS service
 * and publishes a DishFreeEvent. Every result is a map with "code" and "msg", where code "0" means
 * success.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.FreeDishesReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilldetailedPracticeDao;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BillfreedetailedDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.LanguageDicDao;
import com.norsavan.dao.TableDao;
import com.norsavan.event.DishFreeEvent;
import com.norsavan.log.DeadLockDebugLogger;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CxjKdsService;
import com.norsavan.service.DishFreeService;
import com.norsavan.service.EcoService;
import com.norsavan.service.FastFoodService;
import com.norsavan.service.IToppingService;
import com.norsavan.service.MeituanAllinPayService;
import com.norsavan.service.UserinfoService;
import com.norsavan.service.WeixOrderService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.AopContext;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
  * 赠送
  */

@Service
public class DishFreeServiceImpl implements DishFreeService {

    private  Logger log= LoggerFactory.getLogger(this.getClass());
    @Autowired
    private EcoService ecoService;

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Autowired
    private BillfreedetailedDao billfreedetailedDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BillPriceService billPriceService;

    @Autowired
    private BilldetailedPracticeDao billdetailedPracticeDao;

    @Autowired
    private BilldetailedtmpDao billdetailedtmpDao;

    @Autowired
    private BilldetailedToppingDao billdetailedToppingDao;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private FastFoodService fastFoodService;

    /**
     * Runs the Meituan payment cancel and the WeChat order update off the calling thread.
     */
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
    private CxjKdsService cxjKdsService;

    @Autowired
    private IToppingService iToppingService;
    /**
     * Publishes the DishFreeEvent that dishFree builds after its changes.
     */
    @Autowired
	private ApplicationEventPublisher applicationEventPublisher;
    /**
     * The map starts as the success answer and is replaced only on a failure. The granting user
     * comes from grantUser, or from freeUser when grantUser is empty. A missing granter gives code
     * 0401 and a granter with status 1 gives code 0409. Freetype 0 and 2 go to dishFree and
     * freetype 1 goes to toppingFree. Any other value is only logged, and the initial code "0" map
     * is returned.
     */
    @Override
    public Map<String,Object> freeDishes(FreeDishesReq freeDishesReq, boolean flag){
        Map<String,Object> map =new HashMap<>();
        map.put("code","0");
        map.put("msg",new HashedMap(){{
            put("Successfuloperation!",null);
        }} );
        Userinfo fu = userinfoService.getByEpnoOrPhone(freeDishesReq.getFreeUser()); // 执行操作的员工

        // The response map is passed in. When the check fails, the map is returned as it is, with
        // whatever validataUserInfo left in it.
        if (!userinfoService.validataUserInfo(map, fu)) {
            return  map;
        }
        Userinfo gu = userinfoService.getByEpnoOrPhone(StringUtils.isEmpty(freeDishesReq.getGrantUser())?freeDishesReq.getFreeUser():freeDishesReq.getGrantUser()); //授权的员工

        if (gu==null){
            map.put("code","0401");
            map.put("msg",new HashedMap(){{
                put("Theentereduserdoesnotexist!",null);
            }} );
            return  map;
        }
        if (gu.getStatus()==1){
            map.put("code","0409");
            map.put("msg",new HashedMap(){{
                put("Theentereduserhasbeendisabled",null);
            }} );
            return  map;
        }

        // Calls go through the current AOP proxy so that the @Transactional on dishFree and
        // toppingFree applies; a plain this call would skip the proxy. AopContext.currentProxy
        // throws unless the proxy is exposed.
        DishFreeServiceImpl self = ((DishFreeServiceImpl) AopContext.currentProxy());
        switch (freeDishesReq.getFreetype()){
            case 0:
                map=self.dishFree(freeDishesReq,map,fu,gu,flag);
                break;
            case 2:
                map=self.dishFree(freeDishesReq,map,fu,gu,flag);
                break;
            case 1:
                map=self.toppingFree(freeDishesReq,map,fu,gu,flag);
                break;
            default:
                log.info(">>>>>>>>>>>>赠送接口入参类型不正确，无法执行菜品赠送");
                break;
        }

        return map;
    }

    /**
     * Has two paths. When freeFlag is 0 and count is 0, the whole row is reset to not gifted.
     * Otherwise the row is gifted or un-gifted for the requested count, and the rest is split off.
     * Both paths then update toppings of package dishes, save the bill through resetBill, sync the
     * KDS service, queue the Meituan cancel and publish the event. Validation failures return a
     * code before any write.
     */
    @Transactional
    public Map<String,Object> dishFree(FreeDishesReq freeDishesReq,Map<String,Object> map,Userinfo fu,Userinfo gu,boolean flag){
        Billdetailedlist billdetailedlist =billdetailedlistDao.get(freeDishesReq.getBilldetailedId());
        Billlist billlist = billlistDao.get(billdetailedlist.getBillid());
        DishFreeEvent dishFreeEvent = new DishFreeEvent(this);
        // A full cancel clears the free flag, the program id and the link to another dish, then
        // deletes every Billfreedetailed row of this detail.
        if (freeDishesReq.getFreeFlag()==0&&freeDishesReq.getCount()==0){//如果只传菜品详情id不传数量，则为取消赠送全数量，直接重置该详情菜品
            billdetailedlist.setFreeflag(0);
            billdetailedlist.setProgramid(0);
            billdetailedlist.setByDishesNo("");
            billdetailedlist.setByDishesId(0);
            billdetailedlist.setByFreeFlag(0);
            DeadLockDebugLogger.info("dishFree-1",billdetailedlist);
            billdetailedlistDao.update(billdetailedlist);
            billfreedetailedDao.deleteByDetailedid(billdetailedlist.getBilldetailedid());
            // A count of 0 makes freeWithDish take its full reset path for this row's toppings.
            if (billdetailedlist.getToppingflag()==1){
                this.freeWithDish(freeDishesReq,billdetailedlist,freeDishesReq.getFreeFlag(),0,gu,"");
            }
        }else {
            // Returns code 0717 when the row is already free and another gift is asked. A returned
            // row or a row with an item discount gets code "1".
            if (billdetailedlist.getFreeflag()==1&&freeDishesReq.getFreeFlag()==1){//赠送状态不为取消赠送时，需要判断当前该菜是否已经赠送，如果是，则不允许再次赠送
                map.put("code","0717");
                map.put("msg",new HashedMap(){{
                    put("Thedishescannotbegivenagain!",null);
                }} );
                return  map;
            }
            if (billdetailedlist.getBackflag()==1){
                map.put("code","1");
                map.put("msg",new HashedMap(){{
                    put("Thisdishhasbeenreturnedandcannotbeoperated",null);
                }} );
                return  map;
            }
            //菜品折扣不能赠送
            if(billdetailedlist.getDandiscountflag() == 1){
                map.put("code","1");
                map.put("msg",new HashedMap(){{
                    put("Pleasecanceltheitemdiscountbeforeoperation",null);
                }} );
                return  map;
            }
            //若赠送时赠送数量小于当前该条记录数量，则将该条记录分为两条，一条赠送数量一条未赠送数量
            Billdetailedlist item_split = new Billdetailedlist();
            // The copy is taken before freeflag and the other fields change, so item_split starts
            // from the row's original state.
            BeanUtils.copyProperties(billdetailedlist, item_split);
            billdetailedlist.setFreeflag(freeDishesReq.getFreeFlag());
            //如果取消赠送，清空关联菜品信息
            if (billdetailedlist.getFreeflag()==0){
                billdetailedlist.setByDishesNo("");
                billdetailedlist.setByDishesId(0);
                billdetailedlist.setByFreeFlag(0);
            }
            // A gift keeps the program id, while a cancel sets it to 0.
            billdetailedlist.setProgramid(freeDishesReq.getFreeFlag()==0?0:billdetailedlist.getProgramid());
            // The original counts are kept here because the row's count is overwritten below and
            // the split row needs the difference.
            double count=billdetailedlist.getCount();
            double czcount=billdetailedlist.getCzcount();
            String newItemid ="";//拆分出的新菜品id

            // The row is split only when it holds more than the requested count. Otherwise the row
            // changes in place and newItemid stays empty. Example: count 5 and a request of 2 with
            // freeFlag 1 leave this row at 2 gifted and insert a row of 3 with freeflag 0. With
            // freeFlag 0, the 3 in the new row stay gifted.
            if (billdetailedlist.getCount()>freeDishesReq.getCount()){
                int  itemOrder = 0;
                // With an empty bill id, itemOrder stays 0, so the split row gets order 1.
                if(!org.springframework.util.StringUtils.isEmpty(billlist.getBillid())) {
                    itemOrder = billdetailedlistDao.getMaxItemOrder(billlist.getBillid());
                }
                billdetailedlist.setCount(freeDishesReq.getCount());
                billdetailedlist.setCzcount(freeDishesReq.getCzcount());
                billdetailedlist.setValuationcount(billdetailedlist.getCzcount());

                // The split row takes the opposite flag, so the quantity outside the request keeps
                // its former status.
                item_split.setFreeflag(freeDishesReq.getFreeFlag()==0?1:0);
                item_split.setProgramid(freeDishesReq.getFreeFlag()==0?0:item_split.getProgramid());
                item_split.setCount(ComputeUtil.sub(count,freeDishesReq.getCount()));
                // Only the czcount subtraction passes 3 as a third argument. On both rows,
                // valuationcount is set equal to czcount.
                item_split.setCzcount(ComputeUtil.sub(czcount,freeDishesReq.getCzcount(),3));
                item_split.setValuationcount(item_split.getCzcount());
                // The new id is also kept in newItemid for the topping split and for the
                // Billfreedetailed count update below.
                item_split.setBilldetailedid(billPriceService.getMaxBilldetailedid());
                itemOrder ++;
                item_split.setItemorder(itemOrder);
                newItemid =String.valueOf(item_split.getBilldetailedid());
                billdetailedlistDao.insert(item_split);

                // 复制做法
                if (!Objects.equals(billdetailedlist.getPracticeid(), 0)){
                    billdetailedPracticeDao.copyItemPractice(item_split.getBilldetailedid(), billdetailedlist.getBilldetailedid());
                }
                if (item_split.getChangnameflag()==1){//改过名的菜品，需复制临时菜品数据
                    billdetailedtmpDao.insertForFreeDishes(billdetailedlist.getBilldetailedid(),item_split.getBilldetailedid());
                }
            }
            //清除菜品折扣及特价信息，价格恢复原价
            billdetailedlist.setDandiscountflag(0);
            billdetailedlist.setDiscount(100d);
            billdetailedlist.setDandiscountreason("");
            billdetailedlist.setExpandflag(0);
            billdetailedlist.setSpecialOffer(0);
            billdetailedlist.setSpecialGrade("");
            billdetailedlist.setPrice(billdetailedlist.getPricea());
            DeadLockDebugLogger.info("dishFree-2",billdetailedlist);
            billdetailedlistDao.update(billdetailedlist);
            // A gift writes one Billfreedetailed row for the gifted count and sets the event's
            // dish flag to -1. A cancel sets it to -2. The full cancel branch above leaves the
            // flag unset.
            if (freeDishesReq.getFreeFlag()==1){
                saveFreeDetail(billlist,billdetailedlist,freeDishesReq,fu,gu);
                dishFreeEvent.setDishFlag(-1);

            }else{
                if (StringUtils.isEmpty(newItemid)) {
                    //取消赠送全数量，同步删除billfreedetailed表
                    billfreedetailedDao.deleteByDetailedid(billdetailedlist.getBilldetailedid());
                }else {
                    //取消赠送部分数量，同步修改billfreedetailed表
                    billfreedetailedDao.updateCount(billdetailedlist.getBilldetailedid(), newItemid, item_split.getCount());
                }
                dishFreeEvent.setDishFlag(-2);
            }


            //同时处理加料
            if (billdetailedlist.getToppingflag()==1){
                // The count from before the split is cast to int, so any decimal part is dropped.
                // freeWithDish compares it with the row's new count to decide whether to split
                // toppings. Example: gifting 2 of 5 passes 5 while the row now holds 2.
                this.freeWithDish(freeDishesReq,billdetailedlist,freeDishesReq.getFreeFlag(),(int)count,gu,newItemid);
            }

        }
        // Only the main row goes to the KDS sync and the event; the split row is not in this list.
        List<Billdetailedlist> billdetailedlistCxj = new ArrayList<>();
        billdetailedlistCxj.add(billdetailedlist);
        Userinfo userinfoCxj = gu;
        //传入同步结算系统的菜品集合
        if(billdetailedlist.getPackageflag() == 1) { //如果该菜品为套餐
            List<Billdetailedlist> billdetailedlists = new ArrayList<>();
            //查询该套餐下所有菜品
            billdetailedlists =  billdetailedlistDao.getPackageDishes(billdetailedlist.getBilldetailedid());
            // Each package dish passes its own count, so for whole counts freeWithDish takes no
            // split and does not need the empty newItemid.
            billdetailedlists.forEach(i ->{
                if (i.getToppingflag() == 1) {  //有加料让加料跟着赠送
                    freeWithDish(freeDishesReq,i, freeDishesReq.getFreeFlag(), i.getCount().intValue(),gu,"");
                }
            });
        }
        if (billdetailedlist.getPackageflag()==1) {
            DeadLockDebugLogger.info("dishFree-3",billdetailedlist);
            // After that, every dish of the package gets the requested free flag through
            // setPackagesFreeflag.
            billdetailedlistDao.setPackagesFreeflag(billdetailedlist.getBilldetailedid(), freeDishesReq.getFreeFlag());
        }
        // resetBill runs after all row changes, so a recomputed bill sees the updated details.
        resetBill(billlist,freeDishesReq,flag);

        //同步结算系统
        cxjKdsService.synchroGiftDishes(billdetailedlistCxj,userinfoCxj);

        // The cancel runs on the executor, apart from this method's transaction. It runs only when
        // the bill has a non-zero Meituan payment id.
        threadPoolTaskExecutor.execute(() -> {
            if (billlist.getMeituanAllinPayId().compareTo(0L)!=0){
                meituanAllinPayService.cancel(billlist.getBillno());
            }

        });

        //赠送菜品消息数据
		dishFreeEvent.setDishFree(billdetailedlistCxj);
		dishFreeEvent.setBilllist(billlist);
		applicationEventPublisher.publishEvent(dishFreeEvent);
        return map;
    }


    /**
     * 若赠送时有加料品项
     *
     * @param freeDishesReq
     * @param billdetailedlist
     * @param type
     * @param count            原份数量
     */
    void freeWithDish(FreeDishesReq freeDishesReq, Billdetailedlist billdetailedlist, int type, int count,Userinfo gu,String newItemid) {
        // The count parameter is the main row's count from before any split. With no toppings, the
        // method returns at once. With count 0 and freeFlag 0, toppings are fully reset.
        // Otherwise, freetype 2 marks the toppings, and they are saved one by one when the main
        // row was not split. When it was split, the toppings are divided by the next block.
        List<BilldetailedTopping> toppings = billdetailedToppingDao.getToppingByItem(billdetailedlist.getBilldetailedid());
        if(Utils.isListNull(toppings)){
            return;
        }
        // The full reset applies only when freetype is not 0; with freetype 0 the toppings are
        // left unchanged.
        if (count == 0 && freeDishesReq.getFreeFlag()==0) {//全取消赠送  直接重置加料属性
            //取消赠送时，折扣相关内容一并清除
            if(freeDishesReq.getFreetype()!=0) {
                toppings.forEach(o ->{
                    o.setIsfree(0);
                    o.setFreetime("");
                    o.setReason("");
                    o.setReasonid(0);
                    o.setGrantepid(o.getEpid());
                    o.setDandiscountflag(0);
                    o.setDiscount(100d);
                    o.setIsbuyfreeflag(0);
                    o.setExpandflag(0);
                    billdetailedToppingDao.update(o);
                });
            }
        } else {  //赠送
            toppings.forEach(o ->{
                // Only freetype 2 marks toppings in this loop; for freetype 0 the loop changes
                // nothing.
                if(freeDishesReq.getFreetype()==2) {
                    {
                        o.setIsfree(freeDishesReq.getFreeFlag());
                        if(o.getIsfree()==0) {
                            o.setIsbuyfreeflag(0);
                        }
                        o.setFreetime(DateFormatThreadLocal.ymdhms.get().format(new Date()));
                        o.setReason(freeDishesReq.getRemark());
                        o.setGrantepid(gu.getEpid());
                        o.setDandiscountflag(0);
                        o.setDiscount(100d);
                        o.setExpandflag(0);
                        //设置值系统定义dnid
                        if(billdetailedlist.getCount()==count){
                            setDiscountReasonId(freeDishesReq, o);

                            billdetailedToppingDao.update(o);
                        }
                    }
                }
            });
            //主项被拆分时，加料也按份数拆分
            if (billdetailedlist.getCount()!=count) {
                List<BilldetailedTopping> addBilldetailedToppings = new ArrayList<>();
                List<BilldetailedTopping> updateBilldetailedToppings = new ArrayList<>();
                // 拆分了要添加
                toppings.forEach(o ->{
                    //按主项剩余份数在原份中占的比例计算加料数量
                    int itemCount = o.getCount();
                    o.setCount(o.getCount() * billdetailedlist.getCount().intValue() / count);
                    if(freeDishesReq.getFreetype()==2) {
                        setDiscountReasonId(freeDishesReq, o);
                    }
                    updateBilldetailedToppings.add(o);
                    BilldetailedTopping item_spilt = new BilldetailedTopping();
                    BeanUtils.copyProperties(o, item_spilt);

                    // The new topping gets the remainder, so the two rows always add up to the
                    // original topping count.
                    item_spilt.setCount(itemCount - o.getCount());
                    if(freeDishesReq.getFreetype()!=0) {
                        // Except for freetype 0, the new topping takes the opposite free state, as
                        // the split main row does.
                        item_spilt.setIsfree(freeDishesReq.getFreeFlag() == 1 ? 0 : 1);
                        if(item_spilt.getIsfree()==0) {
                            item_spilt.setIsbuyfreeflag(0);
                        }
                        item_spilt.setFreetime("");
                        item_spilt.setReason("");
                    }
                    // The new topping gets a fresh random UUID and is attached to the split main
                    // row. This needs newItemid to hold that row's numeric id.
                    item_spilt.setBtid(IdUtil.randomUUID());
                    item_spilt.setBilldetailedid(Integer.valueOf(newItemid));
                    //设置值系统定义dnid
                    setDiscountReasonId(freeDishesReq, item_spilt);
                    addBilldetailedToppings.add(item_spilt);

                });
                //计算数量金额
                iToppingService.getTpreceivableamount(updateBilldetailedToppings);
                //更新主库的加料数据
                updateBilldetailedToppings.stream().forEach(bt -> {
                    billdetailedToppingDao.update(bt);
                });
                //计算数量金额
                iToppingService.getTpreceivableamount(addBilldetailedToppings);
                billdetailedToppingDao.insert(addBilldetailedToppings);
            }
        }
        
    }


    /**
     * A cancel resets the free fields on the whole topping row. A gift first validates the
     * topping, then marks it free and splits off the part that was not requested. Both paths then
     * set the reason id, recompute the amount, update the row, call resetBill and queue the
     * Meituan cancel.
     */
    @Transactional
    public Map<String,Object> toppingFree(FreeDishesReq freeDishesReq,Map<String,Object> map ,Userinfo fu,Userinfo gu,boolean flag){
        BilldetailedTopping billdetailedTopping=billdetailedToppingDao.get(freeDishesReq.getBilldetailedId());
        Billlist billlist =billlistDao.get(billdetailedTopping.getBillid());
        if (freeDishesReq.getFreeFlag()==0){
            billdetailedTopping.setIsfree(0);
            billdetailedTopping.setIsbuyfreeflag(0);
            billdetailedTopping.setFreetime("");
            billdetailedTopping.setReason("");
            billdetailedTopping.setReasonid(0);//取消赠送原因id置0;
            // On cancel, the granter is set back to the topping's own epid.
            billdetailedTopping.setGrantepid(billdetailedTopping.getEpid());

        }else {
            // Returned toppings and toppings with an item discount get code "1" before any write.
            if(billdetailedTopping.getIsback() == 1){
                //加料数量已退，不能再赠送
                map.put("code","1");
                map.put("msg",new HashedMap(){{
                    put("Thebatchinghasbeenreturnedandoperationisnotallowed",null);
                }} );
                return  map;
            }
            if(billdetailedTopping.getDandiscountflag() == 1){
                //菜品折扣不能赠送
                map.put("code","1");
                map.put("msg",new HashedMap(){{
                    put("Pleasecanceltheitemdiscountbeforeoperation",null);
                }} );
                return  map;
            }
                int count=billdetailedTopping.getCount();
                billdetailedTopping.setIsfree(1);
                billdetailedTopping.setDandiscountflag(0);
                billdetailedTopping.setReason(freeDishesReq.getRemark());
                billdetailedTopping.setExpandflag(0);
                billdetailedTopping.setFreetime(DateFormatThreadLocal.ymdhms.get().format(new Date()));
                billdetailedTopping.setGrantepid(gu.getEpid());
                // Example: a topping count of 5 and a request of 2 keep 2 gifted on this row and
                // insert a not-free row of 3, still under the same main row.
                if (billdetailedTopping.getCount() > freeDishesReq.getCount()) {
                    //赠送的加料保留赠送数量，剩余数量拆分为一条未赠送的加料
                    billdetailedTopping.setCount(freeDishesReq.getCount().intValue());
                    BilldetailedTopping item_spilt = new BilldetailedTopping();
                    // The copy is made after the gift fields are set, so the free fields are reset
                    // on it one by one.
                    BeanUtils.copyProperties(billdetailedTopping, item_spilt);
                    item_spilt.setCount(count-billdetailedTopping.getCount());
                    item_spilt.setIsfree(0);
                    item_spilt.setIsbuyfreeflag(0);
                    item_spilt.setReason("");
                    item_spilt.setFreetime("");
                    item_spilt.setBtid(IdUtil.randomUUID());
                    setDiscountReasonId(freeDishesReq, item_spilt);
                    List<BilldetailedTopping> addBilldetailedToppings = new ArrayList<>();

                    addBilldetailedToppings.add(item_spilt);
                    iToppingService.getTpreceivableamount(addBilldetailedToppings);
                    billdetailedToppingDao.insert(addBilldetailedToppings);
                }


        }
        // Runs on both paths, so the reason id always follows the request's remark.
        setDiscountReasonId(freeDishesReq, billdetailedTopping);
        List<BilldetailedTopping> updateBilldetailedToppings = new ArrayList<>();
        updateBilldetailedToppings.add(billdetailedTopping);
        iToppingService.getTpreceivableamount(updateBilldetailedToppings);
        billdetailedToppingDao.update(billdetailedTopping);
        // 赠送加料，也需要设置账单
        resetBill(billlist,freeDishesReq,flag);
        //账单有美团聚合支付时撤销
        threadPoolTaskExecutor.execute(() -> {
            if (billlist.getMeituanAllinPayId().compareTo(0L)!=0){
                meituanAllinPayService.cancel(billlist.getBillno());
            }

        });

        return map;
    }

    /**
     * Records the row's current count, which after a split is only the gifted part. It also stores
     * the time, the remark, the row's useepid and the operator as waiterepid. The grant epid comes
     * from gu, or from fu when gu is null. Printbackflag is 1 only when the bill's printflag is 1.
     */
    void saveFreeDetail(Billlist billlist,Billdetailedlist billdetailedlist,FreeDishesReq freeDishesReq,Userinfo fu,Userinfo gu){
        Billfreedetailed billfreedetailed = new Billfreedetailed();
        billfreedetailed.setOgnid(billdetailedlist.getOgnid());
        billfreedetailed.setBilldetailedid(billdetailedlist.getBilldetailedid());
        billfreedetailed.setCount(billdetailedlist.getCount());
        billfreedetailed.setFreetime(new Date());
        billfreedetailed.setRemark(freeDishesReq.getRemark());
        billfreedetailed.setUseepid(billdetailedlist.getUseepid());
        billfreedetailed.setWaiterepid(fu.getEpid());
        if (gu!=null){
            billfreedetailed.setGrantepid(gu.getEpid());
        }else {
            billfreedetailed.setGrantepid(fu.getEpid());
        }
        if (billlist.getPrintflag()==1){
            billfreedetailed.setPrintbackflag(1);
        }else {
            billfreedetailed.setPrintbackflag(0);
        }

        billfreedetailedDao.insert(billfreedetailed);
    }

    /**
     * When flag is true, the bill is recomputed from all of its details before it is saved; when
     * false, the given billlist is saved as it is. Table number "0000" marks a fast-food bill,
     * which gets its fast-food number reset. Other tables are unlocked through Eco when their
     * status is 2, and are then set to status 1. Bills with source 3 get their WeChat order
     * updated with status 4 on the executor.
     */
    void resetBill(Billlist billlist,FreeDishesReq freeDishesReq,boolean flag){
        Table table= tableDao.get(billlist.getTableid());
        if (flag){
            billlist=billPriceService.getBilllistNow(table,billlist,billdetailedlistDao.getByBillid(billlist.getBillid()),null,-1,1);
        }
        billlistDao.update(billlist);
        if ("0000".equals(table.getTableno())){
            //快餐单重置快餐号
            fastFoodService.setFastFoodNo(table,billlist, freeDishesReq.getFastfoodno(), freeDishesReq.getNotype());
        }

        if (!"0000".equals(table.getTableno())){
            // 非快餐
            if (table.getTablestatus() == 2) {
                log.info("Eco：预结锁单订单操作【赠菜】后解锁订单，桌台："+table.getTableno());
                ecoService.lockOrderReq(billlist,false);
            }
            table.setTablestatus(1);
            tableDao.update(table);
        }

        if(billlist.getSource()==3) {
            //微信订单同步更新订单状态
            String outOrderid = billlist.getOutorderid();
            threadPoolTaskExecutor.execute( () ->
                    weixOrderService.updateWeixOrder(outOrderid,null,null,4));
        }
    }
    /**
     * 设置reasonId
     * @param freeDishesReq
     * @param billdetailedTopping
     */
    private void setDiscountReasonId(FreeDishesReq freeDishesReq, BilldetailedTopping billdetailedTopping) {
        // An empty remark gives a reason id of 0. Otherwise the dnid is looked up by the remark
        // text, and -1 is used when there is no match.
        if (StringUtils.isEmpty(freeDishesReq.getRemark())){
            billdetailedTopping.setReasonid(0);
        }else{
            Integer reasonId = languageDicDao.findDnidByName(freeDishesReq.getRemark());
            billdetailedTopping.setReasonid(reasonId==null?-1:reasonId);
        }
    }
}
