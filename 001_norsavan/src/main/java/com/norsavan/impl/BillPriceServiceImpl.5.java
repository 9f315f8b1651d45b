package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.google.common.base.Joiner;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Table;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This service computes voucher discounts, the service charge, member prices, and partial member
 * discounts when the prepaid balance is short.
 */
@Service
public class BillPriceServiceImpl implements BillPriceService {

    private Logger logger = LoggerFactory.getLogger(BillPriceServiceImpl.class);

    @Autowired
    private CacheService cacheService;

    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;

    /**
     * 处理活动劵优惠
     * @param table
     * @param billlist
     * @param billdetailedlists
     * @param expandid 活动id
     * @param dishNos 菜品编码，就是可以朝活动抵扣的菜品
     * @param discount 折扣比，0.82就是8.2折
     */
    private void expandDiscountControl(Table table,Billlist billlist,List<Billdetailedlist> billdetailedlists,String expandid,List<String> dishNos,double discount){
        // Any earlier voucher is cleared first, so calling with an empty expandid removes the
        // voucher and restores the voucher-marked dishes.
        if (!StringUtils.isEmpty(billlist.getExpandid())){
            //说明之前就已经使用了活动劵，赶紧重置下
            logger.info("桌台({}),订单({})抹除活动券使用",table.getTableno(),billlist.getBillno());
            billlist.setExpandid("");
            billlist.setExpandtempletid("");
            //重置相关菜品
            billdetailedlists.stream().filter(i -> i.getExpandflag() == 1).forEach(
                    o -> {
                        // Clearing dandiscountflag lets these dishes pass the dandiscountflag == 0
                        // test below when the voucher is re-applied.
                        o.setDandiscountflag(0);
                        o.setDiscount(100.0);
                        o.setExpandflag(0);
                    }
            );
        }
        // The voucher is applied only when both the id and the dish codes are non-empty. Otherwise
        // the bill is left cleared.
        if (!StringUtils.isEmpty(expandid) && !Utils.isListNull(dishNos)) {
            logger.info("桌台({}),订单({})活动券折扣菜品编码({}),折扣比({})",table.getTableno(),billlist.getBillno(), Joiner.on(",").join(dishNos),discount);
            //订单只存一个参与活动的编号
            billlist.setExpandid(expandid);
            billlist.setExpandtempletid(expandid);
            //对元数据进行，其中不能独立参与会员优惠，买赠，免费，退菜，更换菜品，更换名称
            billdetailedlists.stream()
                    .filter(i -> i.getPackageitemid() == 0 && i.getChangnameflag() == 0 && i.getChangpriceflag() == 0 && i.getSpecialOffer() == 0
                            && i.getFreeflag() == 0 && i.getByFreeFlag() == 0 && i.getBackflag() == 0 && i.getInvolveid() == 0
                            && i.getDandiscountflag() == 0 && (i.getBuyagainflag() == 0 || i.getBuyagainflag() == 3)
                            && dishNos.contains(i.getDishesno())
                    )
                    .forEach(
                            o -> {
                                o.setFullcutflag(0);//取消满减
                                // Price goes back to pricea so the voucher discount is not stacked
                                // on a member or changed price.
                                o.setPrice(o.getPricea());
                                o.setDandiscountflag(1);
                                o.setExpandflag(1);
                                // discount is a fraction and the line stores a percentage, so 0.82
                                // becomes 82.0, and 100.0 means no discount.
                                o.setDiscount(ComputeUtil.mul(discount, 100.0));
                                if (o.getPackageflag() == 1) {//看看是否为套餐
                                    //修改子项目
                                    billdetailedlists.stream().filter(item -> item.getPackageitemid() == o.getBilldetailedid()).forEach(
                                            oo -> {
                                                oo.setFullcutflag(0);//取消满减
                                                oo.setPrice(o.getPricea());
                                                oo.setDandiscountflag(1);
                                                oo.setExpandflag(1);
                                                oo.setDiscount(ComputeUtil.mul(discount, 100.0));
                                            }
                                    );
                                    //记算套餐称重以及处理称重问题
                                    conculatePackWeightPrice(o,billdetailedlists, true);
                                }
                            });
        }
    }

    /**
     * 订单服务费记算
     * @param billlist
     * @param billdetailedlists
     * @param serviceAmount 初始值
     */
    public void conculateServiceAmount(Billlist billlist, List<Billdetailedlist> billdetailedlists, double serviceAmount){
        boolean flag = false;
        /***
         * 参数为空或者计算规则为1时，免费菜品也参与计算
         */
        Parametersetting parametersetting = cacheService.getParameterSetting();
        // When there is no parameter setting or calculated is 1, free dishes are included in the
        // service base.
        if(parametersetting==null || parametersetting.getCalculated() == 1){
            flag = true;
        }
        for (Billdetailedlist billdetailedlist:billdetailedlists){
            double rpjiajiaamount = 0.0d;
            //免费菜品不参与计算时跳过
            if(!flag && billdetailedlist.getFreeflag() == 1)continue;
            double pricea = billdetailedlist.getPricea();
            //套餐处理
            if(billdetailedlist.getPackageflag()==1){
                // For a package, the children's surcharges are summed, each times count, or times
                // czcount when weighed.
                rpjiajiaamount = billdetailedlists.stream().filter(o -> o.getPackageitemid()==billdetailedlist.getBilldetailedid()).mapToDouble(
                        i->ComputeUtil.mul(i.getRpjiajiaamount(),i.getIsnoweighing()==0?i.getCount():i.getCzcount())
                ).sum();
            }
            //服务费计算
            if(billdetailedlist.getServiceflag()==1){
                // Package children add only their surcharge, through the parent. Their own price
                // is already in the parent's pricea.
                if(billdetailedlist.getPackageitemid()==0){
                    if(billdetailedlist.getIsnoweighing() == 0)
                        serviceAmount = ComputeUtil.add(serviceAmount, ComputeUtil.mul(billdetailedlist.getCount(),pricea));
                    else
                        serviceAmount = ComputeUtil.add(serviceAmount, ComputeUtil.mul(billdetailedlist.getCzcount(),pricea));
                    //做法加价
                    if(billdetailedlist.getPracticeid()!=0){
                        // A practicetype of 0 charges the practice amount per count. Any other
                        // value charges it per valuationcount.
                        if (billdetailedlist.getPracticetype()==0)
                            serviceAmount = ComputeUtil.add(serviceAmount,ComputeUtil.mul(billdetailedlist.getCount(),billdetailedlist.getPracticeamount()));
                        else
                            serviceAmount = ComputeUtil.add(serviceAmount,ComputeUtil.mul(billdetailedlist.getValuationcount(),billdetailedlist.getPracticeamount()));
                    }
                }
                serviceAmount = ComputeUtil.add(serviceAmount,rpjiajiaamount);
            }
        }
        // The service field is a percentage applied to the whole base, including the initial
        // serviceAmount. A base of 250 with service 10 gives 25.
        serviceAmount = ComputeUtil.mul(serviceAmount, ComputeUtil.div(billlist.getService(), 100.0));
        billlist.setServiceamount(serviceAmount);
    }

    /**
     * 获取会员列表
     * @param billlist
     * @param billdetailedlists
     * @return
     */
    private List<BilldetailedMember> getMealMember(Billlist billlist , List<Billdetailedlist> billdetailedlists){
        List<BilldetailedMember> billdetailedMembers = new ArrayList<>();
        // 如果有会员卡
        if (billlist.getMealmarkflag() == 1) {
            // This requires at least one line with mealmark 1 when mealmarkflag is 1. Otherwise
            // get(0) throws IndexOutOfBoundsException.
            billdetailedMembers = billdetailedMemberDao.getByBill(billdetailedlists.stream().filter(i -> i.getMealmark() == 1).collect(Collectors.toList()).get(0));
        }
        return billdetailedMembers;
    }


    /**
     * 获取会员价相关节省金额
     * @param billdetailedlists
     * @param billdetailedMembers
     * @param type
     */
    private double getMemberPriceForMealMark(List<Billdetailedlist> billdetailedlists, List<BilldetailedMember> billdetailedMembers, int type){
        // 符合条件的会员按会员价计价
        billdetailedMembers.stream().filter(
                i-> i.getPayflag() == 0 && i.getSpecialoffer() == 0 && i.getFreeflag() == 0 && i.getDandiscountflag() == 0
        ).forEach(
                o-> o.setPrice(o.getMemberprice())
        );
        // The member dish's price becomes the total over unpaid members (membernum × price), not a
        // unit price.
        double itemMemberPrice = billdetailedMembers.stream().filter(i->i.getPayflag() == 0)
                .mapToDouble(o -> {
                    return ComputeUtil.mul(o.getMembernum() , o.getPrice());
                }).sum();
        // At least one line with mealmark 1 is required, or get(0) throws.
        Billdetailedlist billdetailedlist = billdetailedlists.stream().filter(i->i.getMealmark() == 1).collect(Collectors.toList()).get(0);
        billdetailedlist.setPrice(itemMemberPrice);
        if (billdetailedlist.getPackageflag() == 1) {
            conculatePackWeightPrice(billdetailedlist , billdetailedlists, true);
        }
        //计算会员价节省金额
        double pricea = billdetailedMembers.stream().filter(i->i.getPayflag() == 0 && i.getSpecialoffer() == 0 && i.getPrice() != i.getPricea())
                .mapToDouble(o -> {
                return ComputeUtil.mul(o.getMembernum() , o.getPricea());
            }).sum();
        double price = billdetailedMembers.stream().filter(i->i.getPayflag() == 0 && i.getSpecialoffer() == 0 && i.getPrice() != i.getPricea())
                .mapToDouble(o -> {
            return ComputeUtil.mul(o.getMembernum() , o.getPrice());
        }).sum();
        // The saving is the original minus the current amount over unpaid, non-special members
        // whose price changed. Two members at pricea 50 and price 40 give 100 − 80 = 20.
        return ComputeUtil.sub(pricea, price);
    }


    /**
     * 会员预存不足时，按优惠金额从大到小挑选可享受会员优惠的菜品
     * @param table
     * @param billlist
     * @param reserveBalance 会员可用预定金额
     * @param billdetailedlists 点菜的菜品
     * @param billdetailedMembers 会员会员列表
     * @param type
     */
    void dishesPartMemberSale(Table table, Billlist billlist , double reserveBalance, List<Billdetailedlist> billdetailedlists, List<BilldetailedMember> billdetailedMembers,int type){
        List<Billdetailedlist> free_items = new ArrayList<>();
        /**
         * 首先找出可享受会员优惠的菜品
         */
        free_items = billdetailedlists.stream().filter(
                i -> i.getMealmark() == 0 && i.getBackflag() == 0 && i.getInvolveid() == 0 && i.getPackageitemid() == 0 && (i.getBuyagainflag()==0 || i.getBuyagainflag()==3)
                        && ((i.getPrice() != i.getPricea() && i.getSpecialOffer() == 0) ||(i.getDiscount() != 100.0 && i.getDandiscountflag() == 0))
        ).collect(Collectors.toList());
        /***
         * 判断会员优惠是否参与了价格计算
         */
        if (!Utils.isListNull(billdetailedMembers) && billdetailedMembers.stream().filter(i -> ((i.getDandiscountflag() == 0 && i.getFreeflag() == 0 && i.getPrice() != i.getPricea()) || i.getDiscount() != 100.0)).count() != 0) {
            // The member dish joins the candidates only if at least one member still has a member
            // price or a discount to lose.
            free_items.addAll(billdetailedlists.stream().filter(i -> i.getMealmark() == 1).collect(Collectors.toList()));
        }
        // With no candidates, prices and the bill's pricediff and discountamount are left
        // untouched.
        if (free_items == null || free_items.size() == 0) {
            logger.info("桌台({}),订单({})会员预存不足，享受部分菜品会员优惠--本订单不存在享受会员价的菜品，结束计算",table.getTableno(),billlist.getBillno());
            return;
        }
        /***
         * 存在数量大于1的非称重菜品，需拆分后再进行部分优惠计算
         */
        if (free_items.stream().filter(i -> i.getCount() > 1 && i.getIsnoweighing() == 0).count() > 0) {
            logger.info("该订单中存在数量大于1的非承重菜品，进行部分优惠计算前需先进行拆分操作---开始拆分");
            splitMemberFreeItems(billdetailedlists, free_items, type);
        }
        /***
         * 计算差价和折扣，按大小排序
         */
        free_items.forEach(
                i -> {
                    if (i.getMealmark() == 1) {//参与了会员优惠
                        i.setPricediff(billdetailedMembers.stream().filter(
                                people -> people.getDandiscountflag() == 0 && people.getFreeflag() == 0 && people.getPrice() != people.getPricea() && people.getSpecialoffer() == 0
                        ).mapToDouble(
                                oo -> {
                                    return ComputeUtil.sub(ComputeUtil.mul(oo.getPricea(), oo.getMembernum()), ComputeUtil.mul(oo.getPrice(), oo.getMembernum()));
                                }
                        ).sum());
                        i.setDiscountprice(billdetailedMembers.stream().filter(
                                people -> people.getDandiscountflag() == 0 && people.getFreeflag() == 0 && people.getDiscount() != 100.0
                        ).mapToDouble(
                                oo -> {
                                    // The discount saving is membernum × price × (100 −
                                    // discount)/100. For 2 members at 40 with discount 90, this
                                    // gives 2×40×10/100 = 8.
                                    return ComputeUtil.mul(ComputeUtil.mul(oo.getMembernum(), oo.getPrice()), ComputeUtil.div(ComputeUtil.sub(100.0, oo.getDiscount()), 100.0));
                                }
                        ).sum());
                    } else {
                        if (i.getPrice() != i.getPricea()) {
                            if (i.getIsnoweighing() == 1) { //称重菜品
                                i.setPricediff(ComputeUtil.sub(ComputeUtil.mul(i.getPricea(), i.getCzcount()), ComputeUtil.mul(i.getPrice(), i.getCzcount())));
                            } else {
                                i.setPricediff(ComputeUtil.sub(ComputeUtil.mul(i.getPricea(), i.getCount()), ComputeUtil.mul(i.getPrice(), i.getCount())));
                            }
                        }
                        if (i.getDiscount() != 100.0)
                            i.setDiscountprice(ComputeUtil.mul(ComputeUtil.mul(i.getCount(), i.getPrice()), ComputeUtil.div(ComputeUtil.sub(100.0, i.getDiscount()), 100.0)));
                    }
                    // The sum of the price saving and the discount saving is the key used to rank
                    // candidates.
                    i.setMemberDiscountSale(ComputeUtil.add(i.getPricediff(), i.getDiscountprice()));
                }
        );
        // reversed() applies to the whole comparator, so lines are ordered by memberDiscountSale
        // descending and ties by billdetailedid descending. For example, sales of 12, 30 and 12 on
        // ids 5, 7 and 9 give the order 7, 9, 5.
        Collections.sort(free_items, Comparator.comparing(Billdetailedlist::getMemberDiscountSale).thenComparing(Billdetailedlist::getBilldetailedid).reversed());
        double salePrice = 0d;      //已累计的优惠后金额
        double freeBeforePrice = 0d;    //某一个的优惠前的金额
        double freeAfterPrice = 0d;     //某一个的优惠后的金额
        double pricediff = 0d;      //价格差
        double discountprice = 0d;  //折扣差额
        for (Billdetailedlist i : free_items) {
            if (salePrice > reserveBalance) {//后续的都不享受了
                i.setPrice(i.getPricea());
                i.setDiscount(100.0);
                if (i.getMealmark() == 1) {//参与了会员优惠重置

                    // Dropping the member dish resets every member still holding a price or
                    // discount, except special-offer, free and single-discount members.
                    billdetailedMembers.stream().filter(o -> (o.getPrice() != o.getPricea() || o.getDiscount() != 100.0) && o.getSpecialoffer() == 0 && o.getFreeflag() == 0 && o.getDandiscountflag() == 0).forEach(z -> {
                        z.setPrice(z.getPricea());
                        z.setDiscount(100.0);
                    });
                }
                if (i.getPackageflag() == 1) {//看看是否为套餐
                    //记算套餐称重以及处理称重问题
                    conculatePackWeightPrice(i,billdetailedlists, true);
                }
                continue;
            }
            if (i.getMealmark() == 1) {//参与了会员优惠
                /***
                 * 重新对列表排序，降序
                 */
                //输出下列表
                billdetailedMembers.forEach(
                        price -> {
                            logger.info("-----" + price.getMembername() + "优惠金额({})", ComputeUtil.sub(ComputeUtil.mul(price.getPricea(), price.getMembernum()), ComputeUtil.mul(ComputeUtil.mul(price.getMemberprice(),price.getDiscount()/100.0), price.getMembernum())));
                        }
                );
                // The saving is pricea×membernum − memberprice×discount/100×membernum. The list is
                // sorted ascending here, and the reverse on the next line makes it descending, so
                // the largest saving is tried first.
                billdetailedMembers.sort(Comparator.comparing(
                        sort_people -> ComputeUtil.sub(ComputeUtil.mul(sort_people.getPricea(), sort_people.getMembernum()), ComputeUtil.mul(ComputeUtil.mul(sort_people.getMemberprice(),sort_people.getDiscount()/100.0), sort_people.getMembernum()))
                ));
                Collections.reverse(billdetailedMembers);
                // Only members still holding a member price or discount are candidates, and each
                // one is checked against the balance on its own.
                List<BilldetailedMember> peopleAllowEdits = billdetailedMembers.stream()
                        .filter(
                                oo -> (oo.getPrice() != oo.getPricea() || oo.getDiscount() != 100.0) && oo.getSpecialoffer() == 0 && oo.getFreeflag() == 0 && oo.getDandiscountflag() == 0
                        )
                        .collect(Collectors.toList());
                // 开始循环检查
                for (BilldetailedMember bd : peopleAllowEdits) {//参与优惠的人更改
                    if (salePrice > reserveBalance) {
                        bd.setPrice(bd.getPricea());
                        bd.setDiscount(100.0);
                        continue;
                    }
                    freeBeforePrice = ComputeUtil.mul(bd.getPrice(), bd.getMembernum());
                    // The after-price is the before-price less its discount share. A before-price
                    // of 80 at discount 90 gives 80 − 80×10/100 = 72.
                    freeAfterPrice = ComputeUtil.sub(freeBeforePrice, ComputeUtil.mul(ComputeUtil.sub(100.0, bd.getDiscount())/100.0,freeBeforePrice));
                    salePrice = ComputeUtil.add(salePrice, freeAfterPrice);
                    if (salePrice <= reserveBalance) {//菜品保留了下来
                        logger.info("桌台({}),订单({})会员预存不足，享受部分菜品会员优惠--参与菜品({},已叠加金额:{})", table.getTableno(), billlist.getBillno(), i.getDishesname().concat("-").concat(bd.getMembername()), salePrice);
                        pricediff = ComputeUtil.add(pricediff, ComputeUtil.sub(ComputeUtil.mul(bd.getPricea(), bd.getMembernum()), ComputeUtil.mul(bd.getPrice(), bd.getMembernum())));
                        discountprice = ComputeUtil.add(discountprice, ComputeUtil.mul(ComputeUtil.mul(bd.getMembernum(),bd.getPrice()),ComputeUtil.div(ComputeUtil.sub(100.0, bd.getDiscount()), 100.0)));
                    } else {//不保留
                        bd.setPrice(bd.getPricea());
                        bd.setDiscount(100.0);
                        logger.info("桌台({}),订单({})会员预存不足，菜品({})不享受会员优惠", table.getTableno(), billlist.getBillno(), i.getDishesname().concat("-").concat(bd.getMembername()));
                        if (i.getPackageflag() == 1) {//看看是否为套餐
                            //修改子项目
                            billdetailedlists.stream().filter(o -> o.getPackageitemid() == i.getBilldetailedid()).forEach(
                                    z -> {
                                        // Package children return to full rate before the package
                                        // totals are recomputed.
                                        z.setDiscount(100.0);
                                    }
                            );
                            //记算套餐称重以及处理称重问题
                            conculatePackWeightPrice(i,billdetailedlists, true);
                        }
                        // As for whole dishes, the member's amount is taken back out so that
                        // members later in the list can still fit into the balance.
                        salePrice = ComputeUtil.sub(salePrice, freeAfterPrice);
                    }
                }
            } else {//非会员菜品
                // The before-price adds any package child surcharges, the price times
                // valuationcount (weighed) or count, and the practice surcharge for a top-level
                // line.
                freeBeforePrice = ComputeUtil.add(
                        i.getPackageflag()==1? billdetailedlists.stream().filter(
                                packitem -> packitem.getPackageitemid() == i.getBilldetailedid()
                        ).mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum():0.0,
                        ComputeUtil.add(
                                ComputeUtil.add(
                                        i.getPackageitemid()==0?0.0:i.getWeightprice(),
                                        ComputeUtil.mul(i.getPrice(), i.getIsnoweighing()==1 ? i.getValuationcount() : i.getCount())
                                ),
                                i.getPracticeid() != 0 && i.getPackageitemid()==0? ComputeUtil.mul(i.getPracticeamount(),i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount()):0.0
                        )
                );
                //赠送菜品优惠后金额为0
                freeAfterPrice = i.getFreeflag() == 1 ? 0:ComputeUtil.add(
                        i.getPackageitemid()==0?0.0:i.getWeightpricediscount(),
                        ComputeUtil.sub(freeBeforePrice, ComputeUtil.mul(ComputeUtil.sub(100.0, i.getDiscount())/100.0,freeBeforePrice))
                );
                salePrice = ComputeUtil.add(salePrice, freeAfterPrice);
                if (salePrice <= reserveBalance) {//菜品保留了下来
                    logger.info("桌台({}),订单({})会员预存不足，享受部分菜品会员优惠--参与菜品({},已叠加金额:{})", table.getTableno(), billlist.getBillno(), i.getDishesname(), salePrice);
                    // Only kept items add to the bill's pricediff and discountamount. Dropped
                    // items add nothing.
                    pricediff = ComputeUtil.add(pricediff,i.getPricediff());
                    discountprice = ComputeUtil.add(discountprice,i.getDiscountprice());
                } else {//不保留
                    i.setPrice(i.getPricea());
                    i.setDiscount(100.0);
                    logger.info("桌台({}),订单({})会员预存不足，菜品({})不享受会员优惠", table.getTableno(), billlist.getBillno(), i.getDishesname());
                    if (i.getPackageflag() == 1) {//看看是否为套餐
                        //修改子项目
                        billdetailedlists.stream().filter(o -> o.getPackageitemid() == i.getBilldetailedid()).forEach(
                                z -> {
                                    z.setDiscount(100.0);
                                }
                        );
                        //记算套餐称重以及处理称重问题
                        conculatePackWeightPrice(i,billdetailedlists, true);
                    }
                    // Taking back the amount that did not fit keeps salePrice equal to the total
                    // kept so far, so a smaller item later in the list can still fit. With a
                    // balance of 100 and after-prices of 80, 30 and 15, the 80 is kept, the 30 is
                    // dropped (110 goes back to 80), and the 15 is kept (95).
                    salePrice = ComputeUtil.sub(salePrice, freeAfterPrice);
                }
            }
        }
        billlist.setPricediff(pricediff);
        billlist.setDiscountamount(discountprice);
    }
}
