package com.norsavan.impl;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.service.BillPriceService;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

// 账单价格计算服务的实现类
@Service
public class BillPriceServiceImpl implements BillPriceService {

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    /**
     * Spreads the pack's total across its sub-items in proportion to each one's practice amount
     * plus pack-detail price. Prices are rounded to 2 places and the remainder is booked on the
     * last sub-item. Separate totals are kept for the special price and the discount.
     */
    @Override
    public void conculatePackItemPrice(Billdetailedlist billdetailedlist, List<Billdetailedlist> billdetailedlists, int type) {
        boolean specialFlag = false;
        boolean discountFlag = false;
        // A pack counts as special when specialOffer is 1, or when it is 0 and price differs from
        // pricea. Any other specialOffer value never counts as special.
        if (billdetailedlist.getSpecialOffer() == 1 || (billdetailedlist.getSpecialOffer() == 0 && billdetailedlist.getPrice() != billdetailedlist.getPricea()))
            specialFlag = true;
        if (billdetailedlist.getDiscount() != 100d)
            discountFlag = true;
        // packTotal is the pack's own price × count plus each sub-item's rpjiajiaamount × count.
        double packTotal = ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCount()), billdetailedlists.stream().mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum());//当前打包项的总价格
        double packTotal_special = 0d;//当前打包项特价的总价格
        double packTotal_discount = 0d;//当前打包项优惠折扣的总价格

        if(specialFlag)
            packTotal_special = ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount()), billdetailedlists.stream().mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum());//当前打包项特价的总价格

        // Discount is a percentage, where 100 means undiscounted. For example, discount 80 on
        // packTotal 50 gives 40.
        if (discountFlag)//折扣不为 100 才计算
            packTotal_discount = ComputeUtil.mul(packTotal, billdetailedlist.getDiscount() / 100d);//当前打包项优惠折扣的总价格


        // The practice amount is multiplied by count when practicetype is 0, and by valuationcount
        // otherwise. Sub-items with practiceid 0 contribute only count × packdetailprice.
        double itemTotal = billdetailedlists.stream().mapToDouble(o -> ComputeUtil.add(o.getPracticeid() != 0 ?
                (o.getPracticetype() == 0 ? ComputeUtil.mul(o.getPracticeamount(), o.getCount()) : ComputeUtil.mul(o.getPracticeamount(), o.getValuationcount())) : 0, ComputeUtil.mul(o.getCount(), o.getPackdetailprice()))).sum();//所有打包项进行比例计算的单元 Σ(practice + packDetails price)
        // The list is sorted after the weights are summed, and the sort order decides which
        // sub-item comes last and absorbs every rounding remainder. The sort also reorders the
        // caller's list in place.
        Collections.sort(billdetailedlists, Comparator.comparing(Billdetailedlist::getDishesid));//根据餐品id排序打包项

        double weightPrice = 0d;
        double weightPrice_special = 0d;
        double weightPrice_discount = 0d;

        if (billdetailedlists != null && billdetailedlists.size() != 0) {
            for (int i = 0; i < billdetailedlists.size(); i++) {
                Billdetailedlist o = billdetailedlists.get(i);
                // Clears the remainders left by any earlier run, so only the last item carries one
                // after this call.
                o.setWeightprice(0d);
                o.setWeightpricea(0d);
                o.setWeightpricediscount(0d);
                // This must match the formula summed into itemTotal, or the shares will not add up
                // to packTotal.
                double item = ComputeUtil.add(o.getPracticeid() != 0 ?
                        (o.getPracticetype() == 0 ? ComputeUtil.mul(o.getPracticeamount(), o.getCount()) : ComputeUtil.mul(o.getPracticeamount(), o.getValuationcount())) : 0, ComputeUtil.mul(o.getCount(), o.getPackdetailprice()));
                // Each share is packTotal × item / itemTotal / count, rounded to 2 places. For
                // example, packTotal 10 with three sub-items of weight 1 and count 1 gives 3.33
                // each. That sums to 9.99, so the last item gets a remainder of 0.01.
                o.setPrice(ComputeUtil.round(ComputeUtil.div(ComputeUtil.div(ComputeUtil.mul(packTotal, item), itemTotal), o.getCount()), 2));//当前价格单元的比值x当前出品总价格/每项的数量
                if (!specialFlag)//不是特价
                    o.setPricea(o.getPrice());
                else
                    o.setPricea(ComputeUtil.round(ComputeUtil.div(ComputeUtil.div(ComputeUtil.mul(packTotal_special, item), itemTotal), o.getCount()), 2));//当前价格单元的比值x当前出品总价格/每项的数量（特价）

                weightPrice = ComputeUtil.add(weightPrice, ComputeUtil.mul(o.getPrice(), o.getCount()));
                weightPrice_special = ComputeUtil.add(weightPrice_special, ComputeUtil.mul(o.getPricea(), o.getCount()));
                if (i == billdetailedlists.size() - 1)//如果是最后一项，累计金额与总额不相等时，将差值记到最后一项
                    if (!specialFlag) {//不是特价
                        if (weightPrice != packTotal) {//不相等说明分摊价格舍入出现尾差
                            o.setWeightprice(ComputeUtil.sub(packTotal, weightPrice));//重价差丢给最后一个打包项目
                            // With no special price, pricea equals price, so the special remainder
                            // is the same as the normal one.
                            o.setWeightpricea(o.getWeightprice());//特价设置为与重价相等
                        }
                    } else {//是特价
                        if (weightPrice != packTotal)//如果两个不相等
                            o.setWeightprice(ComputeUtil.sub(packTotal, weightPrice));
                        if (weightPrice_special != packTotal_special)//如果两个不相等
                            o.setWeightpricea(ComputeUtil.sub(packTotal_special, weightPrice_special));
                    }
            }

            if (discountFlag)//折扣不为 100 才计算
                //按比例计算每一项的优惠金额（先取出每一项的价格，然后整体乘以优惠比率）
                {
                    double packItemPrice = 0d;//记录每一项总金额
                    for (int i = 0; i < billdetailedlists.size(); i++) {
                        Billdetailedlist o = billdetailedlists.get(i);
                        o.setWeightpricediscount(0d);
                        // The item's remainder is included, so the last item's discounted share
                        // covers its rounding difference too.
                        packItemPrice = ComputeUtil.add(o.getWeightprice(), ComputeUtil.mul(o.getPrice(), o.getCount()));//每一项的重价差+价格x数量
                        // Subtracting (100 − discount)% leaves discount% of the item. The pack's
                        // discount is used here, not the sub-item's own.
                        weightPrice_discount = ComputeUtil.add(weightPrice_discount, ComputeUtil.sub(packItemPrice, ComputeUtil.mul(packItemPrice, (ComputeUtil.sub(100d, billdetailedlist.getDiscount())) / 100d)));
                        //最后一项做差值
                        if (i == billdetailedlists.size() - 1)//最后一项
                            if (weightPrice_discount != packTotal_discount)//如果两个不相等
                                o.setWeightpricediscount(ComputeUtil.sub(packTotal_discount, weightPrice_discount));
                    }
                }
            // When type is 1, the recomputed sub-items are only persisted, and receivable and
            // after-discount amounts are not set. Any other type sets those amounts without
            // saving.
            if(type==1)//如果是保存
            {
                //保存本计算
                billdetailedlists.forEach(i->{
                    billdetailedlistDao.update(i);
                });
            }
            else//否则只计算应收金额与折后金额
            for (Billdetailedlist i : billdetailedlists) {
                // A package row (packageflag 1) adds the surcharges of rows whose packageitemid
                // equals its billdetailedid. Remainders are added only for sub-items
                // (packageitemid ≠ 0). Practice is added only for non-sub-items, because sub-items
                // already folded practice into their share. czcount replaces count when
                // isnoweighing is 1.
                double receivablePrice = ComputeUtil.add(i.getPackageflag() == 1 ? billdetailedlists.stream().filter(o -> o.getPackageitemid() == i.getBilldetailedid()).mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum() : 0d, ComputeUtil.add(ComputeUtil.add(i.getPackageitemid() == 0 ? 0d : i.getWeightpricea(), ComputeUtil.mul(i.getPricea(), i.getIsnoweighing() == 1 ? i.getCzcount() : i.getCount())), i.getPracticeid() != 0 && i.getPackageitemid() == 0 ?
                        ComputeUtil.mul(i.getPracticeamount(), i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount()) : 0d));//应收金额（特价）

                // This is the same sum as the receivable amount, but built from price and
                // weightprice instead of pricea and weightpricea.
                double freeBeforePrice = ComputeUtil.add(i.getPackageflag() == 1 ? billdetailedlists.stream().filter(o -> o.getPackageitemid() == i.getBilldetailedid()).mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum() : 0d, ComputeUtil.add(ComputeUtil.add(i.getPackageitemid() == 0 ? 0d : i.getWeightprice(), ComputeUtil.mul(i.getPrice(), i.getIsnoweighing() == 1 ? i.getCzcount() : i.getCount())), i.getPracticeid() != 0 && i.getPackageitemid() == 0 ?
                        ComputeUtil.mul(i.getPracticeamount(), i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount()) : 0d));//折扣前金额

                // A free item (freeflag 1) is always 0. Otherwise the result is discount% of the
                // pre-discount amount plus the sub-item's discount remainder.
                double freeAfterPrice = (i.getFreeflag() == 1 ? 0d : ComputeUtil.add(i.getPackageitemid() == 0 ? 0d : i.getWeightpricediscount(), ComputeUtil.sub(freeBeforePrice, ComputeUtil.mul(ComputeUtil.sub(100d, i.getDiscount()) / 100d, freeBeforePrice))));
                i.setReceivableprice(receivablePrice);
                i.setFreeafterprice(freeAfterPrice);//折扣后金额，赠送项为0
            }
        }
    }

    /**
     * Same distribution for Billdetailed rows. This overload never saves, always sets receivable
     * and after-discount amounts, and does not read type.
     */
    @Override
    public void conculatePackItemPrice(Billdetailed billdetailedlist, List<Billdetailed> billdetailedlists, int type) {
        boolean specialFlag = false;
        boolean discountFlag = false;
        if (billdetailedlist.getSpecialOffer() == 1 || (billdetailedlist.getSpecialOffer() == 0 && billdetailedlist.getPrice() != billdetailedlist.getPricea()))
            specialFlag = true;
        if (billdetailedlist.getDiscount() != 100d)
            discountFlag = true;
        double packTotal = ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCount()), billdetailedlists.stream().mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum());//当前打包项的总价格
        double packTotal_special = 0d;//当前打包项特价的总价格
        double packTotal_discount = 0d;//当前打包项优惠折扣的总价格

        if(specialFlag)
            packTotal_special = ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount()), billdetailedlists.stream().mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum());//当前打包项特价的总价格

        if (discountFlag)//折扣不为 100 才计算
            packTotal_discount = ComputeUtil.mul(packTotal, billdetailedlist.getDiscount() / 100d);//当前打包项优惠折扣的总价格


        double itemTotal = billdetailedlists.stream().mapToDouble(o -> ComputeUtil.add(o.getPracticeid() != 0 ?
                (o.getPracticetype() == 0 ? ComputeUtil.mul(o.getPracticeamount(), o.getCount()) : ComputeUtil.mul(o.getPracticeamount(), o.getValuationcount())) : 0, ComputeUtil.mul(o.getCount(), o.getPackdetailprice()))).sum();//所有打包项进行比例计算的单元 Σ(practice + packDetails price)
        // Sorting decides which sub-item absorbs the remainders, and it reorders the caller's
        // list.
        Collections.sort(billdetailedlists, Comparator.comparing(Billdetailed::getDishesid));//根据餐品id排序打包项

        double weightPrice = 0d;
        double weightPrice_special = 0d;
        double weightPrice_discount = 0d;

        if (billdetailedlists != null && billdetailedlists.size() != 0) {
            for (int i = 0; i < billdetailedlists.size(); i++) {
                Billdetailed o = billdetailedlists.get(i);
                o.setWeightprice(0d);
                o.setWeightpricea(0d);
                o.setWeightpricediscount(0d);
                double item = ComputeUtil.add(o.getPracticeid() != 0 ?
                        (o.getPracticetype() == 0 ? ComputeUtil.mul(o.getPracticeamount(), o.getCount()) : ComputeUtil.mul(o.getPracticeamount(), o.getValuationcount())) : 0, ComputeUtil.mul(o.getCount(), o.getPackdetailprice()));
                // The same rounding example applies: 10 across three equal weights gives 3.33
                // each, with 0.01 left for the last item.
                o.setPrice(ComputeUtil.round(ComputeUtil.div(ComputeUtil.div(ComputeUtil.mul(packTotal, item), itemTotal), o.getCount()), 2));//当前价格单元的比值x当前出品总价格/每项的数量
                if (!specialFlag)//不是特价
                    o.setPricea(o.getPrice());
                else
                    o.setPricea(ComputeUtil.round(ComputeUtil.div(ComputeUtil.div(ComputeUtil.mul(packTotal_special, item), itemTotal), o.getCount()), 2));//当前价格单元的比值x当前出品总价格/每项的数量（特价）

                weightPrice = ComputeUtil.add(weightPrice, ComputeUtil.mul(o.getPrice(), o.getCount()));
                weightPrice_special = ComputeUtil.add(weightPrice_special, ComputeUtil.mul(o.getPricea(), o.getCount()));
                if (i == billdetailedlists.size() - 1)//如果是最后一项，累计金额与总额不相等时，将差值记到最后一项
                    if (!specialFlag) {//不是特价
                        if (weightPrice != packTotal) {//不相等说明分摊价格舍入出现尾差
                            o.setWeightprice(ComputeUtil.sub(packTotal, weightPrice));//重价差丢给最后一个打包项目
                            o.setWeightpricea(o.getWeightprice());//特价设置为与重价相等
                        }
                    } else {//是特价
                        if (weightPrice != packTotal)//如果两个不相等
                            o.setWeightprice(ComputeUtil.sub(packTotal, weightPrice));
                        if (weightPrice_special != packTotal_special)//如果两个不相等
                            o.setWeightpricea(ComputeUtil.sub(packTotal_special, weightPrice_special));
                    }
            }

            if (discountFlag)//折扣不为 100 才计算
                //按比例计算每一项的优惠金额（先取出每一项的价格，然后整体乘以优惠比率）
                {
                    double packItemPrice = 0d;//记录每一项总金额
                    for (int i = 0; i < billdetailedlists.size(); i++) {
                        Billdetailed o = billdetailedlists.get(i);
                        o.setWeightpricediscount(0d);
                        packItemPrice = ComputeUtil.add(o.getWeightprice(), ComputeUtil.mul(o.getPrice(), o.getCount()));//每一项的重价差+价格x数量
                        weightPrice_discount = ComputeUtil.add(weightPrice_discount, ComputeUtil.sub(packItemPrice, ComputeUtil.mul(packItemPrice, (ComputeUtil.sub(100d, billdetailedlist.getDiscount())) / 100d)));
                        //最后一项做差值
                        if (i == billdetailedlists.size() - 1)//最后一项
                            if (weightPrice_discount != packTotal_discount)//如果两个不相等
                                o.setWeightpricediscount(ComputeUtil.sub(packTotal_discount, weightPrice_discount));
                    }
                }

            //计算应收金额与折后金额
            for (Billdetailed i : billdetailedlists) {
                // The same rules apply as for Billdetailedlist: package rows add their sub-items'
                // surcharges, only sub-items add remainders, and only non-sub-items add practice.
                double receivablePrice = ComputeUtil.add(i.getPackageflag() == 1 ? billdetailedlists.stream().filter(o -> o.getPackageitemid() == i.getBilldetailedid()).mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum() : 0d, ComputeUtil.add(ComputeUtil.add(i.getPackageitemid() == 0 ? 0d : i.getWeightpricea(), ComputeUtil.mul(i.getPricea(), i.getIsnoweighing() == 1 ? i.getCzcount() : i.getCount())), i.getPracticeid() != 0 && i.getPackageitemid() == 0 ?
                        ComputeUtil.mul(i.getPracticeamount(), i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount()) : 0d));//应收金额（特价）

                double freeBeforePrice = ComputeUtil.add(i.getPackageflag() == 1 ? billdetailedlists.stream().filter(o -> o.getPackageitemid() == i.getBilldetailedid()).mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum() : 0d, ComputeUtil.add(ComputeUtil.add(i.getPackageitemid() == 0 ? 0d : i.getWeightprice(), ComputeUtil.mul(i.getPrice(), i.getIsnoweighing() == 1 ? i.getCzcount() : i.getCount())), i.getPracticeid() != 0 && i.getPackageitemid() == 0 ?
                        ComputeUtil.mul(i.getPracticeamount(), i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount()) : 0d));//折扣前金额

                // A free item is always 0. Otherwise the result is discount% of the pre-discount
                // amount plus the sub-item's discount remainder.
                double freeAfterPrice = (i.getFreeflag() == 1 ? 0d : ComputeUtil.add(i.getPackageitemid() == 0 ? 0d : i.getWeightpricediscount(), ComputeUtil.sub(freeBeforePrice, ComputeUtil.mul(ComputeUtil.sub(100d, i.getDiscount()) / 100d, freeBeforePrice))));
                i.setReceivableprice(receivablePrice);
                i.setFreeafterprice(freeAfterPrice);//折扣后金额，赠送项为0
            }
        }
    }
}
