/*
 * Works out the row changes for replacing a bill's set-meal (套味) dish with another dish.
 * changeMealMark creates the new set-meal item through BilldetailedMemberService and splits the
 * bill's items by mealmark value 0 or 2. It then either relinks each mealmark-2 item to the new
 * item or reverts it to a plain item, and promotes eligible mealmark-0 items with
 * checkChange2MealMarkDetail. getMealMarkDetailedMap supplies the detail dishes of the new dish,
 * keyed by dishesid. The result bean holds the rows to insert, delete and update, and the full
 * list. getupdatemealtotalprice separately sums quantity times price.
 */
package com.norsavan.impl;

import cn.hutool.core.util.StrUtil;

import com.norsavan.ChangeMealMarkBean;
import com.norsavan.bean.MealMarkMemberReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.MealmarkdetailedDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dishes;
import com.norsavan.model.Mealmarkdetailed;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BilldetailedMemberService;
import com.norsavan.service.ChangeMealMarkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChangeMealMarkServiceImpl implements ChangeMealMarkService {

    @Autowired
    private BilldetailedMemberService billdetailedMemberService;

    @Autowired
    private MealmarkdetailedDao mealmarkdetailedDao;

    @Autowired
    private MenudishespriceDao menudishespriceDao;

    /**
     * 处理切换套味
     *
     * @param oriMealMark                原套味菜
     * @param newMealMarkDish            要切换的菜
     * @param billlist                   主单
     * @param billdetailedlists          子单集合
     */
    @Override
    public ChangeMealMarkBean changeMealMark(Billdetailedlist oriMealMark, Dishes newMealMarkDish, Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, int menuid, Userinfo userinfo) {
        // No path in this method sets success to false.
        ChangeMealMarkBean ChangeMealMarkBean = new ChangeMealMarkBean();
        ChangeMealMarkBean.setSuccess(true);

        //创建新的套味菜
        Billdetailedlist mealMarkItem = billdetailedMemberService.createMealMarkDish(billlist, userinfo, table, newMealMarkDish, billlist.getDatetime(), menuid);
        ChangeMealMarkBean.setMealMarkItem(mealMarkItem);

        //子项集合
        List<Billdetailedlist> mealMarkDetailItems = new ArrayList<>();
        List<Billdetailedlist> commonItems = new ArrayList<>();

        // Items with any other mealmark value are put in neither list, so they never reach all or
        // toUpdate.
        for (Billdetailedlist item : billdetailedlists) {
            if (item.getMealmark() == 0) {
                commonItems.add(item);
            } else if (item.getMealmark() == 2) {
                mealMarkDetailItems.add(item);
            }
        }

        List<Billdetailedlist> all = new ArrayList<>();
        List<Billdetailedlist> toUpdate = new ArrayList<>();
        // The new set-meal item is always first in all and is also the only row to insert.
        all.add(mealMarkItem);//将套味菜加入到集合中

        //修改查询子项map
        Map<Integer, Mealmarkdetailed> mealMarkDishesMap;
        //根据套味菜的id查询子项
        if (newMealMarkDish.getMealmarkflag() == 1) {
            mealMarkDishesMap = getMealMarkDetailedMap(newMealMarkDish.getDishesid());
        } else {
            mealMarkDishesMap = new HashMap<>();
        }
        //处理子项
        for (Billdetailedlist item : mealMarkDetailItems) {
            //当新套味没有改子项,且是接单
            if (newMealMarkDish.getMealmarkflag() == 1 && !mealMarkDishesMap.containsKey(item.getDishesid())) {
                if (item.getMealmark() == 2) {
                    item.setMealmark(0);
                    item.setPackageflag(0);
                    item.setPackagezfflag(0);
                    item.setPackageitemid(0);
                    //恢复单品价格
                    item.setPrice(item.getPackdetailprice());
                    item.setPricea(item.getPackdetailprice());
                    //恢复称重单价
                    item.setWeightpricea(0d);
                    item.setWeightprice(0d);
                    all.add(item);
                    toUpdate.add(item);
                }
            } else {
                // Items that stay detail items just point packageitemid at the new set-meal item's
                // billdetailedid.
                item.setPackageitemid(mealMarkItem.getBilldetailedid());
                all.add(item);
                toUpdate.add(item);
            }
        }

        //普通菜是否可升级为套味细项菜
        for (Billdetailedlist item : commonItems) {
            Mealmarkdetailed mealmarkdetailed = mealMarkDishesMap.get(item.getDishesid());
            // 选择的是接餐的套味 且普通菜属于套味细项 or 选择非接单套味
            if ((newMealMarkDish.getMealmarkflag() == 2 || mealmarkdetailed != null)
                    && checkChange2MealMarkDetail(item)) {
                item.setServiceflag(0);
                item.setMealmark(2);
                item.setPackageflag(0);
                item.setPackagezfflag(2);
                item.setPackageitemid(mealMarkItem.getBilldetailedid());
                //保存单品价格
                item.setPackdetailprice(item.getPricea());
                item.setPrice(mealMarkItem.getPricea());
                item.setPricea(mealMarkItem.getPricea());
                toUpdate.add(item);
            }
            // Every plain item goes into all, but only promoted ones go into toUpdate.
            all.add(item);
        }

        List<Billdetailedlist> toInsert = new ArrayList<>();
        toInsert.add(mealMarkItem);

        List<Billdetailedlist> toDelete = new ArrayList<>();
        // The original set-meal item is deleted as passed in; it is not looked up in
        // billdetailedlists.
        toDelete.add(oriMealMark);


        ChangeMealMarkBean.setAll(all);
        ChangeMealMarkBean.setDelete(toDelete);
        ChangeMealMarkBean.setInsert(toInsert);
        ChangeMealMarkBean.setUpdate(toUpdate);


        return ChangeMealMarkBean;
    }

    @Override
    public Map<Integer, Mealmarkdetailed> getMealMarkDetailedMap(Integer dishesid){
        List<Mealmarkdetailed> mealmarkdetailedList = mealmarkdetailedDao.getBymealmarkid(dishesid);
        Map<Integer, Mealmarkdetailed> resultMap;
        if (mealmarkdetailedList != null) {
            // Collectors.toMap throws IllegalStateException if two detail rows share a dishesid; a
            // null list gives an empty map.
            resultMap = mealmarkdetailedList
                    .stream()
                    .collect(Collectors.toMap(Mealmarkdetailed::getDishesid, e -> e));
        } else {
            resultMap = new HashMap<>();
        }
        return resultMap;
    }

    /*
    普通菜能否划为套味细项菜：套餐子项、退菜、签单、改单的菜不能划入；
    可划入时清除免费、单品折扣、改价、点菜送及再份标记
   */
    @Override
    public boolean checkChange2MealMarkDetail(Billdetailedlist item) {
        // The checks run in order: set-menu flags, backflag, a non-zero involveid, then
        // changnameflag. A false result leaves the item unchanged, and only an item that passes
        // all of them has its marks cleared.
        if (item.getPackageflag() == 1 || item.getPackagezfflag() != 0) {//套餐子项
            return false;
        } else if (item.getBackflag() == 1) { //退菜的菜不允许转成套味细项
            return false;
        } else if (item.getInvolveid() != null && item.getInvolveid() != 0) {//签单的菜不允许转成套味细项
            return false;
        } else {//非套餐子项并且是普通菜
            if (item.getChangnameflag() == 1) { //改单不能调整普通菜转套味细项
                return false;
            }
            if (item.getFreeflag() == 1) {//免费
                item.setFreeflag(0);
                item.setFreememo("");
                item.setByDishesId(0);
                item.setByDishesNo("");
                item.setProgramid(0);
            }
            if (item.getDandiscountflag() == 1) {//单品折扣
                item.setDandiscountflag(0);
                item.setDandiscountreason("");
            }
            if (item.getChangpriceflag() == 1) {//强制改价
                item.setChangpriceflag(0);
                // Removing a forced price change puts price back to pricea; a 点菜送 item below gets
                // the same reset.
                item.setPrice(item.getPricea());
            }
            if (item.getByFreeFlag() == 1) {//点菜送
                item.setByFreeFlag(0);
                item.setPrice(item.getPricea());
            }
            //清理再份标记
            if (item.getBuyagainflag() == 1 || item.getBuyagainflag() == 2) {
                item.setBuyAgainA("");
                item.setBuyAgainB("");
                item.setBuyAgainID("");
                item.setBuyagaindiscount(100d);
                item.setBuyagainflag(0);
            }
            return true;
        }
    }

    @Override
    public double getupdatemealtotalprice(List<MealMarkMemberReq> mealMarkMemberReqList) {
        //按份数乘单价累计总价
        double  totalpeice = 0d ;
        // A null or empty list gives 0; entries 2×15 and 1×8 give 38, each product computed by
        // ComputeUtil.mul.
        if(mealMarkMemberReqList!=null && mealMarkMemberReqList.size()>0){
            for(MealMarkMemberReq mealMarkMemberReq:mealMarkMemberReqList){
                totalpeice = totalpeice + ComputeUtil.mul(mealMarkMemberReq.getMembernum(),mealMarkMemberReq.getPrice());
            }
        }
        return totalpeice;
    }
}
