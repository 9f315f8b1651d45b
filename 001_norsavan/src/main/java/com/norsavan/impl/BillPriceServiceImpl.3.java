package com.norsavan.impl;

import com.norsavan.bean.BillPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.CrowdDao;
import com.norsavan.dao.MarketingprogramdetailDao;
import com.norsavan.dao.NobenefitreportcategoryDao;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Marketingprogramdetail;
import com.norsavan.model.Nobenefitreportcategory;
import com.norsavan.service.BillPriceService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BillPriceServiceImpl implements BillPriceService {

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Autowired
    private BillbackdetailedDao billbackdetailedDao;

    @Autowired
    private MarketingprogramdetailDao marketingprogramdetailDao;

    @Autowired
    private NobenefitreportcategoryDao nobenefitreportcategoryDao; //不参与优惠报表

    @Autowired
    private CrowdDao crowdDao;

    /**
     * Uses only the first detail of program dsid. Returns "fullcutamount" and "lackamount", both 0
     * when the program has no details. It also changes the inputs: it resets discounts, sets
     * fullcutflag on dishes and members, and fills fullcutprice.
     */
    public Map<String, Object> getBillMarketingAmount(int dsid, Billlist bill, List<Billdetailedlist> billdetailedlists, int type, List<BilldetailedMember> billdetailedMembers) {
        //营销方案(满减)：dsid
         Map<String, Object> resultMap = new HashMap<>();
        //优惠金额(满减)
        double marketingPrice = 0;//满减优惠金额
        double lackamount = 0;//欠几块能满减
        // Both keys are seeded with 0, so the early return at the end still gives callers both
        // entries.
        resultMap.put("fullcutamount", marketingPrice);
        resultMap.put("lackamount", lackamount);
        List<Marketingprogramdetail> marketingprogramdetails = new ArrayList<Marketingprogramdetail>();
        marketingprogramdetails = marketingprogramdetailDao.getByProgramid(dsid);
        List<Nobenefitreportcategory> nobenefitreportcategories = nobenefitreportcategoryDao.getByProgramid(dsid);

        if (marketingprogramdetails != null && marketingprogramdetails.size() != 0) {
            double totalPrice = 0;
            for (Billdetailedlist billdetailedlist : billdetailedlists) {
                // A line counts towards the threshold only if it has no special offer, is not
                // free, is not a package sub-item, has no single discount, has buyagainflag 0 or
                // 3, and its category is not in the excluded list.
                if (!(billdetailedlist.getSpecialOffer() > 0)
                        && !Objects.equals(billdetailedlist.getFreeflag(), 1)
                        && billdetailedlist.getPackageitemid() == 0
                        && !(billdetailedlist.getDandiscountflag() == 1)
                        && ((billdetailedlist.getBuyagainflag() == 0) || (billdetailedlist.getBuyagainflag() == 3))//已结算又加菜不满减
                        && !(nobenefitreportcategories != null && nobenefitreportcategories.size() != 0
                        && nobenefitreportcategories.stream().map(i -> i.getRcid()).collect(Collectors.toList()).contains(billdetailedlist.getRcid()))//不参与优惠的菜品类别不算满减
                ) {
                    if (!(billdetailedlist.getDandiscountflag() == 1)) {
                        billdetailedlist.setDiscount(100.0); //满减等于原价，原先单品折扣改为100
                    }
                    // This runs after the discount reset, so a gift line still gets discount 100
                    // but never gets fullcutflag.
                    if (billdetailedlist.getByFreeFlag() != 0) {
                        continue; // 买赠品不能满减
                    }
                    double price = 0;  //普通菜品不含套餐子项的价格
                    double practicePrice = 0;
                    double rpjiajiaAmount = 0;  //热卖加价金额
                    double dishesAmount = 0;
                    if (billdetailedlist.getMealmark() == 0) {
                        // Weighed items are priced by the weighed quantity czcount, all others by
                        // count.
                        double count = (billdetailedlist.getIsnoweighing() == 1) ? billdetailedlist.getCzcount() : billdetailedlist.getCount();
                        price = ComputeUtil.mul(billdetailedlist.getPrice(), count);
                        if (billdetailedlist.getPackageflag() == 1) {
                            // 第一种取法：从数据库取套餐的热卖加价金额
                            rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            // A stored amount of 0 means none was stored, so the package
                            // children's count times rpjiajiaamount is summed instead.
                            if (rpjiajiaAmount == 0) {
                                // 第二种取法：累加套餐子项的热卖加价金额
                                rpjiajiaAmount = billdetailedlists.stream().filter(i -> i.getPackageitemid() ==
                                        billdetailedlist.getBilldetailedid())
                                        .mapToDouble(m -> ComputeUtil.mul(m.getCount(), m.getRpjiajiaamount())).sum();
                            }
                        }
                        if (billdetailedlist.getPracticeid() != 0) {
                            // Practicetype 0 charges the practice per count, any other type per
                            // valuationcount. Count is reused here, so the weighed count no longer
                            // applies.
                            count = billdetailedlist.getPracticetype() == 0 ? billdetailedlist.getCount() : billdetailedlist.getValuationcount();
                            practicePrice = ComputeUtil.mul(billdetailedlist.getPracticeamount(), count);
                        }
                        dishesAmount = ComputeUtil.add(price, ComputeUtil.add(practicePrice, rpjiajiaAmount));
                        // The discount is a percentage and was just set to 100, so the factor is
                        // 1. Example: price 12, count 2, practice 3 and no markup give 24 + 3 + 0
                        // = 27.
                        dishesAmount = ComputeUtil.mul(dishesAmount, billdetailedlist.getDiscount() / 100);
                        totalPrice = ComputeUtil.add(totalPrice, dishesAmount);
                        billdetailedlist.setFullcutflag(1);
                    } else {
                        // Every eligible line whose mealmark is not 0 adds the full sum of unpaid,
                        // undiscounted members whose crowd allows full cut. The crowd is looked up
                        // once per member on each pass.
                        dishesAmount = billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 &&
                                i.getSpecialoffer() == 0 && i.getFreeflag() == 0 && i.getDandiscountflag() == 0
                                && crowdDao.getBycrowdid(i.getMembertype()).getIsfullcutflag() == 1)
                                .mapToDouble(o -> ComputeUtil.mul(o.getPrice(), o.getMembernum())).sum();
                        totalPrice = ComputeUtil.add(totalPrice, dishesAmount);
                        // Members are flagged only when mealmark is exactly 1. Other non-zero
                        // mealmarks add to the total without flagging anyone.
                        if (billdetailedlist.getMealmark() == 1 && !Utils.isListNull(billdetailedMembers)) {
                            billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 &&
                                    i.getSpecialoffer() == 0 && i.getFreeflag() == 0 && i.getDandiscountflag() == 0
                                    && crowdDao.getBycrowdid(i.getMembertype()).getIsfullcutflag() == 1)
                                    .forEach(o -> o.setFullcutflag(1));
                        }
                    }
                }
            }
            if (marketingprogramdetails.get(0).getType() == 1) { //类型1：满xx减xx
                if (totalPrice >= marketingprogramdetails.get(0).getValue1()) {
                    // value2 is held as text and parsed here, so a non-numeric value throws
                    // NumberFormatException.
                    marketingPrice = Double.parseDouble(marketingprogramdetails.get(0).getValue2());
                } else {
                    lackamount = ComputeUtil.sub(marketingprogramdetails.get(0).getValue1(), totalPrice);
                }
            } else if (marketingprogramdetails.get(0).getType() == 2) { //类型2：每满xx减xx
                // The cast truncates. Example: total 250 with value1 100 gives size 2. With value2
                // 20 that is a 40 cut.
                int size = (int) (totalPrice / marketingprogramdetails.get(0).getValue1());
                if (size>=0 && size < 1) {
                    // Example: total 80 with value1 100 leaves 20 short. lackamount stays 0 once
                    // the first step is reached.
                    lackamount = ComputeUtil.sub(marketingprogramdetails.get(0).getValue1(), totalPrice);
                }
                double yyPrice = ComputeUtil.mul(size, Double.parseDouble(marketingprogramdetails.get(0).getValue2()));
                // A positive unlimited value caps the cut: 40 capped at 30 gives 30. Zero or less
                // means no cap.
                if (marketingprogramdetails.get(0).getUnlimited() > 0) {
                    marketingPrice = yyPrice > marketingprogramdetails.get(0).getUnlimited() ? marketingprogramdetails.get(0).getUnlimited() : yyPrice;
                } else {
                    marketingPrice = yyPrice;
                }
            }

            // With no cut, every flag set above is cleared, so no dish or unpaid member shows as
            // full cut.
            if (marketingPrice == 0) {
                billdetailedlists.stream().filter(i->i.getFullcutflag()==1).forEach(o->o.setFullcutflag(0));
                if (!Utils.isListNull(billdetailedMembers)) {
                    billdetailedMembers.stream().filter(i->i.getPayflag()==0 && i.getFullcutflag()==1)
                            .forEach(o->{o.setFullcutflag(0);});
                }
            } else {
                // 满减分摊，记录在 fullcutprice
                doFullCutPrice(marketingPrice, billdetailedlists, billdetailedMembers);
            }
            resultMap.put("fullcutamount", marketingPrice);
            resultMap.put("lackamount", lackamount);
            return resultMap;
        }
        return resultMap;
    }

    /**
     * 满减分摊
     */
    void doFullCutPrice(double fullCutPrice, List<Billdetailedlist> billdetailedlists, List<BilldetailedMember> billdetailedMembers) {
        // 首先计算出每个菜(主菜及套餐套总)的应收价格
        billdetailedlists.stream().forEach(i -> {
            // Receivable price is computed for every line, flagged or not, because only flagged
            // main lines are summed afterwards.
            double packagePrice = 0;
            if (i.getPackageflag() == 1) { // 套餐，加上子项的热卖加价
                packagePrice = billdetailedlists.stream().filter(f -> f.getPackageitemid() == i.getBilldetailedid())
                        .mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum();
            }
            double practicePrice = (i.getPracticeid() != 0 && i.getPackageitemid() == 0)
                    ? ComputeUtil.mul(i.getPracticeamount(), i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount()) : 0;
            // Receivable price is the package children's markup, plus weightpricea for sub-items
            // only, plus pricea times quantity (czcount when weighed), plus the practice for
            // non-sub-items. Example: pricea 10, count 3 and practice 2 give 32.
            double successPrice = ComputeUtil.add(packagePrice, ComputeUtil.add(ComputeUtil.add(
                    (i.getPackageitemid() == 0) ? 0.0 : i.getWeightpricea(),
                    ComputeUtil.mul(i.getPricea(), (i.getIsnoweighing() == 1 ? i.getCzcount() : i.getCount()))),
                    practicePrice));
            i.setReceivableprice(successPrice);
        });
        // 参与满减的所有菜的应收价格之和
        double fullCutDishTotal = billdetailedlists.stream().filter(o -> o.getFullcutflag() == 1 && o.getPackageitemid() == 0)
                .mapToDouble(i -> i.getReceivableprice()).sum();
        // Members join the base only if at least one unpaid member is flagged. Once they join,
        // every flagged member is summed, paid or not.
        if (!Utils.isListNull(billdetailedMembers) && billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0).count() > 0) {
            fullCutDishTotal = ComputeUtil.add(fullCutDishTotal, billdetailedMembers.stream().filter(i -> i.getFullcutflag() == 1)
                    .mapToDouble(o -> ComputeUtil.mul(o.getPricea(), o.getMembernum())).sum());
        }
        // lambda 中的变量，应该不能赋值
        double fullCutDishTotal_ = fullCutDishTotal;
        // 首先计算照顾百分比分摊时，计算得出的分摊值
        billdetailedlists.stream().filter(i -> i.getFullcutflag() == 1)
                .forEach(o -> o.setFullcutprice(ComputeUtil.round(ComputeUtil.div(
                        ComputeUtil.mul(o.getReceivableprice(), fullCutPrice),
                        fullCutDishTotal_), 2)));
        // Members get the same proportional share as dishes, using pricea times membernum as their
        // amount. Example: a 30 cut over amounts 60 and 40 gives 18 and 12.
        if (!Utils.isListNull(billdetailedMembers) && billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0).count() > 0) {
            billdetailedMembers.stream().filter(i -> i.getFullcutflag() == 1)
                    .forEach(o -> o.setFullcutprice(ComputeUtil.round(ComputeUtil.div(
                            ComputeUtil.mul(ComputeUtil.mul(o.getPricea(), o.getMembernum()), fullCutPrice),
                            fullCutDishTotal_), 2)));
        }
        // 分摊值之和，应该等于满减价格。经过四舍五入分摊值之和，会存在误差
        double fullCutDishFreeTotal = billdetailedlists.stream().filter(i -> i.getFullcutflag() == 1).mapToDouble(o -> o.getFullcutprice()).sum();
        // The rounded shares can drift from the cut. Example: a 10 cut over three equal lines
        // gives 3.33 each, a total of 9.99.
        if (!Utils.isListNull(billdetailedMembers) && billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0).count() > 0) {
            fullCutDishFreeTotal = ComputeUtil.add(fullCutDishFreeTotal,
                    billdetailedMembers.stream().filter(i -> i.getFullcutflag() == 1).mapToDouble(o -> o.getFullcutprice()).sum());
        }
        // 分摊值之和不等于满减价格，则给第一个参与菜分摊一些误差，简单处理
        if (fullCutDishFreeTotal != fullCutPrice) {
            // When members take part, the whole remainder goes to the first flagged member,
            // otherwise to the first flagged dish. In the example above, 0.01 is added to that one
            // entry.
            if (!Utils.isListNull(billdetailedMembers) && billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0).count() > 0) {
                for (BilldetailedMember billdetailedMember : billdetailedMembers.stream().filter(i -> i.getFullcutflag() == 1).collect(Collectors.toList())) {
                    billdetailedMember.setFullcutprice(ComputeUtil.round(ComputeUtil.add(
                            billdetailedMember.getFullcutprice(),
                            ComputeUtil.sub(fullCutPrice, fullCutDishFreeTotal)),
                            2));
                    // Only one entry absorbs the difference.
                    break;
                }
            } else {
                for (Billdetailedlist billdetailedlist : billdetailedlists.stream().filter(i -> i.getFullcutflag() == 1).collect(Collectors.toList())) {
                    billdetailedlist.setFullcutprice(ComputeUtil.round(ComputeUtil.add(
                            billdetailedlist.getFullcutprice(),
                            ComputeUtil.sub(fullCutPrice, fullCutDishFreeTotal)),
                            2));
                    break;
                }
            }
        }
    }

    @Override
    public List<Billdetailedlist> getDishesAfterBack(List<Billdetailedlist> dishesList) {
        // Null or empty input is returned unchanged, without a database call.
        if (dishesList == null || dishesList.size() == 0) {
            return dishesList;
        }
        List<Billbackdetailed> billbackdetaileds = new ArrayList<>();
        // Back records are fetched for the full input before lines with a negative count are
        // dropped.
        billbackdetaileds = billbackdetailedDao.getByBilldetailedinvolveid(dishesList);
        // A new list is returned, but the entries are the same objects, so the count changes below
        // also show in the caller's list.
        dishesList = dishesList.stream().filter(i -> i.getCount() >= 0).collect(Collectors.toList()); //下面合并退菜数量
        for (Billbackdetailed billbackdetailed : billbackdetaileds) {
            for (Billdetailedlist entity : dishesList) {
                if (entity.getBilldetailedid() == billbackdetailed.getBilldetailedinvolveid()) {
                    // Each matching back record adds its count and czcount to the line.
                    entity.setCount(ComputeUtil.add(entity.getCount(), billbackdetailed.getCount(), 3));
                    entity.setCzcount(ComputeUtil.add(entity.getCzcount(), billbackdetailed.getCzcount(), 3));
                }
            }
        }
        return dishesList;
    }

    /**
     * The single-line form skips the negative-count filter. Count is added without the 3 argument
     * that czcount uses.
     */
    public Billdetailedlist getDishesAfterBack(Billdetailedlist billdetailedid) {
        List<Billdetailedlist> dishesList = new ArrayList<Billdetailedlist>();
        dishesList.add(billdetailedid);
        List<Billbackdetailed> billbackdetaileds = new ArrayList<>();
        billbackdetaileds = billbackdetailedDao.getByBilldetailedinvolveid(dishesList);
        for (Billbackdetailed billbackdetailed : billbackdetaileds) {
            billdetailedid.setCount(ComputeUtil.add(billdetailedid.getCount(), billbackdetailed.getCount()));
            billdetailedid.setCzcount(ComputeUtil.add(billdetailedid.getCzcount(), billbackdetailed.getCzcount(), 3));
        }
        return billdetailedid;
    }

    /**
     * Lines with count 0 or less are dropped when backFlag is 0. Otherwise they are kept and never
     * merged. Merged quantities are added into the first kept object, which mutates an input
     * entry.
     */
    public List<Billdetailedlist> mergeDishesForCustomer(List<Billdetailedlist> dishesList,int backFlag) {
        if (dishesList == null || dishesList.size() == 0) {
            return dishesList;
        }
        List<Billdetailedlist> resultList = new ArrayList<Billdetailedlist>();
        //菜品是否已合并
        boolean flag ;
        for (Billdetailedlist billdetailedlist : dishesList) {
            if(billdetailedlist.getCount()<=0){
                if(backFlag==0){
                    continue;
                }else{
                    resultList.add(billdetailedlist);
                    continue;
                }
            }
            flag = false;
            // Merging is tried only when resultList already contains an equal entry under
            // Billdetailedlist's equals.
            if (resultList.contains(billdetailedlist)) {
                for (Billdetailedlist model : resultList) {
                            /**
                             过称类商品金额不参与合并
                             */
                            if (model.getIsnoweighing()==1) {
                                continue;
                            }
                            /**
                             * 如果菜品不同
                             */
                            if(!model.getDishesname().equals(billdetailedlist.getDishesname())){
                                continue;
                            }
                            /**
                             如果菜品做法不同
                             */
                            if(model.getPracticeid()!=billdetailedlist.getPracticeid()){
                                continue;
                            }
                            /**
                             如果菜品适应性不同
                             */
                            if(model.getDnid()!=billdetailedlist.getDnid()){
                                continue;
                            }
                            // Non-positive lines kept under backFlag sit in resultList too; this
                            // check stops quantities being merged into them.
                            if(!(model.getCount()>0)){
                                continue;
                            }
                            /**
                             如果计重菜品的称重菜重
                             */
                            if((!(model.getCzcount()>0)||model.getIsnoweighing()!=1)&&(model.getIsnoweighing()==1)){
                                continue;
                            }
                            /**
                             如果买赠标志不同
                             */
                            if(model.getFreeflag()!=billdetailedlist.getFreeflag()){
                                continue;
                            }
                            /**
                             如果折扣比不同
                             */
                            if(model.getDiscount()!=billdetailedlist.getDiscount()){
                                continue;
                            }
                            /**
                             如果特价金额不同
                             */
                            if(model.getSpecialOffer()!=billdetailedlist.getSpecialOffer()){
                                continue;
                            }
                            /**
                             如果菜品备注不同
                             */
                            if(!model.getRemark().equals(billdetailedlist.getRemark())){
                                continue;
                            }
                            /**
                             如果一个是套餐子项另一个不是，不合并
                             */
                            if((model.getPackageitemid() == 0 && billdetailedlist.getPackageitemid() != 0) || (model.getPackageitemid() != 0 && billdetailedlist.getPackageitemid() == 0)){
                                continue;
                            }
                            /**
                             如果菜品都属于套餐并且主菜不一样
                             */
                            if(model.getPackageitemid()!=0&&billdetailedlist.getPackageitemid()!=0) {
                                // Package parents are found by billdetailedid in the full input
                                // list, and the two are compared by dishesid.
                                Billdetailedlist d1 = null;
                                Billdetailedlist d2 = null;
                                for (Billdetailedlist d : dishesList) {
                                    if (model.getPackageitemid() == d.getBilldetailedid()) {
                                        d1 = d;
                                    }
                                    if (billdetailedlist.getPackageitemid() == d.getBilldetailedid()) {
                                        d2 = d;
                                    }
                                }
                                if (!d1.getDishesid().equals(d2.getDishesid())) {
                                    continue;
                                }
                            }
                            /**
                             * 如果非套餐菜品售价不同
                             */
                            if((model.getPackageitemid() == 0 && billdetailedlist.getPackageitemid() == 0) && (model.getPricea()!=billdetailedlist.getPricea())){
                                // Unlike mergeDishes, this view does not compare getPrice, and it
                                // compares pricea only for non-package lines.
                                continue;
                            }
                            //热卖加价不同，必为不同的商品，不合并
                            if (model.getRpjiajiaamount() != billdetailedlist.getRpjiajiaamount()) {
                                flag = false;
                            } else {
                                //叠加数量和称重数量
                                flag = true;
                                model.setCount(ComputeUtil.add(model.getCount(), billdetailedlist.getCount()));
                                model.setCzcount(ComputeUtil.add(model.getCzcount(), billdetailedlist.getCzcount(), 3));
                            }
                            // Only the first entry that passes every check is tried. If its
                            // rpjiajiaamount differs, the line is appended even when a later entry
                            // would match.
                            break;
            }

                if (!flag) {
                    resultList.add(billdetailedlist);
                }
            } else {
                resultList.add(billdetailedlist);
            }
        }
        return resultList;
    }

    @Override
    public List<Billdetailedlist> mergeDishes(List<Billdetailedlist> dishesList,int backFlag) {
        if (dishesList == null || dishesList.size() == 0) {
            return dishesList;
        }
        List<Billdetailedlist> resultList = new ArrayList<Billdetailedlist>();
        boolean flag ;
        for (Billdetailedlist billdetailedlist : dishesList) {
            if(billdetailedlist.getCount()<=0){
                if(backFlag==0){
                    continue;
                }else{
                    resultList.add(billdetailedlist);
                    continue;
                }
            }
            flag = false;
            // Only non-weighed incoming lines are considered for merging. Weighed ones are always
            // appended as new entries.
            if (resultList.contains(billdetailedlist)&&(billdetailedlist.getIsnoweighing()==0)) {
                for (Billdetailedlist model : resultList) {
                    /**
                     * 如果菜品不同
                     */
                    if (!model.getDishesname().equals(billdetailedlist.getDishesname())) {
                        continue;
                    }
                    /**
                     如果菜品做法不同
                     */
                    if (model.getPracticeid() != billdetailedlist.getPracticeid()) {
                        continue;
                    }
                    /**
                     如果菜品适应性不同
                     */
                    if (model.getDnid() != billdetailedlist.getDnid()) {
                        continue;
                    }
                    if (!(model.getCount() > 0)) {
                        continue;
                    }
                    /**
                     如果计重菜品的称重菜重
                     */
                    if ((!(model.getCzcount() > 0) || model.getIsnoweighing() != 1) && (model.getIsnoweighing() == 1)) {
                        continue;
                    }
                    /**
                     如果买赠标志不同
                     */
                    if (model.getFreeflag() != billdetailedlist.getFreeflag()) {
                        continue;
                    }
                    /**
                     如果折扣比不同
                     */
                    if (model.getDiscount() != billdetailedlist.getDiscount()) {
                        continue;
                    }
                    /**
                     如果特价金额不同
                     */
                    if (model.getSpecialOffer() != billdetailedlist.getSpecialOffer()) {
                        continue;
                    }
                    /**
                     如果菜品单价不同
                     */
                    if (model.getPrice() != billdetailedlist.getPrice()) {
                        continue;
                    }
                    /**
                     如果菜品售价不同
                     */
                    if (model.getPricea() != billdetailedlist.getPricea()) {
                        continue;
                    }
                    /**
                     如果一个是套餐子项另一个不是，不合并
                     */
                    if ((model.getPackageitemid() == 0 && billdetailedlist.getPackageitemid() != 0) || (model.getPackageitemid() != 0 && billdetailedlist.getPackageitemid() == 0)) {
                        continue;
                    }
                    /**
                     * 如果菜品都属于套餐并且主菜不一样
                     */
                    if (model.getPackageitemid() != 0 && billdetailedlist.getPackageitemid() != 0) {
                        Billdetailedlist d1 = null;
                        Billdetailedlist d2 = null;
                        for (Billdetailedlist d : dishesList) {
                            if (model.getPackageitemid() == d.getBilldetailedid()) {
                                d1 = d;
                            }
                            if (billdetailedlist.getPackageitemid() == d.getBilldetailedid()) {
                                d2 = d;
                            }
                        }
                        // If either package parent is missing from the list, the two sub-items are
                        // treated as having the same parent.
                        if (d1 != null && d2 != null && !d1.getDishesid().equals(d2.getDishesid())) {
                            continue;
                        }
                    }
                    /**
                     * 如果非套餐菜品售价不同
                     */
                    if ((model.getPackageitemid() == 0 && billdetailedlist.getPackageitemid() == 0) && (model.getPricea() != billdetailedlist.getPricea())) {
                        continue;
                    }
                    //热卖加价不同，必为不同的商品，不合并
                    if (model.getRpjiajiaamount() != billdetailedlist.getRpjiajiaamount()) {
                        flag = false;
                    } else {
                        //叠加数量和称重数量
                        flag = true;
                        model.setCount(ComputeUtil.add(model.getCount(), billdetailedlist.getCount()));
                        model.setCzcount(ComputeUtil.add(model.getCzcount(), billdetailedlist.getCzcount(), 3));
                    }
                    break;
                }

                if (!flag) {
                    resultList.add(billdetailedlist);
                }
            } else {
                resultList.add(billdetailedlist);
            }
        }
        return resultList;
    }

    /**
     * Back quantities are applied to every input line, including negative ones, and only lines
     * with count above 0 are kept. Null or empty input is returned as is.
     */
    public List<Billdetailedlist> getNoZeroDishes(List<Billdetailedlist> dishesList){
        if (dishesList == null || dishesList.size() == 0) {
            return dishesList;
        }
        List<Billdetailedlist> list=new ArrayList<>();
        List<Billbackdetailed>billbackdetaileds=new ArrayList<>();
        billbackdetaileds = billbackdetailedDao.getByBilldetailedinvolveid(dishesList);
        for (Billbackdetailed billbackdetailed:billbackdetaileds) {
            for(Billdetailedlist entity:dishesList){
                if(entity.getBilldetailedid()==billbackdetailed.getBilldetailedinvolveid()){
                    entity.setCount(ComputeUtil.add(entity.getCount(),billbackdetailed.getCount()));
                    entity.setCzcount(ComputeUtil.add(entity.getCzcount(),billbackdetailed.getCzcount(),3));
                }
            }
        }
        list=dishesList.stream().filter(a->a.getCount()>0).collect(Collectors.toList());
        return list;
    }

    /**
     * Copies the computed totals from the bean into the same Billlist instance and returns it;
     * nothing is recomputed here.
     */
    @Override
    public Billlist setBillByConculate(Billlist billlist,BillPriceBean billPriceBean){
        billlist.setPercentchangeamount(billPriceBean.getPercentChangeSale());
        billlist.setServiceamount(billPriceBean.getServicePrice());
        billlist.setTeaamount(billPriceBean.getTeaPrice());
        billlist.setPricediff(billPriceBean.getPriceDiff());
        billlist.setDiscountamount(billPriceBean.getDiscountSale());
        billlist.setConsume(billPriceBean.getConsume());
        billlist.setTotalconsume(billPriceBean.getTotalConsume());
        billlist.setFreeAmount(billPriceBean.getFreeaSale());
        billlist.setDandiscountamount(billPriceBean.getSingleDiscountSale());
        billlist.setSpecialoffer(billPriceBean.getSpecialSale());
         billlist.setAlipayprice(billPriceBean.getAlipayprice());
         billlist.setCouponsprice(billPriceBean.getCouponsprice());
         billlist.setMembercouponsprice(billPriceBean.getMembercouponsprice());
         billlist.setPapercouponsprice(billPriceBean.getPapercouponsprice());
         billlist.setOtherdiscountprice(billPriceBean.getOtherdiscountprice());
        billlist.setBuyagainamount(billPriceBean.getBuyAgainSale());
        billlist.setPacking(billPriceBean.getPacking());
        return billlist;
    }

    
}
