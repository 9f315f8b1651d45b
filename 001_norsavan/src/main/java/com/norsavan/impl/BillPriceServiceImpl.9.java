package com.norsavan.impl;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.service.BillPriceService;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Computes bill and line amounts (consume, discounts, free, special price, price difference,
 * packing) and allocates package prices to their child lines.
 */
@Service
public class BillPriceServiceImpl implements BillPriceService {

    /**
     * Used only to load a package's child lines.
     */
    @Autowired
    private  BilldetailedlistDao billdetailedlistDao;

    /**
     * 功能：获取指定账单明细记录价格
     *
     * @param billlist             账单记录
     * @param billdetailedlist     账单明细记录
     * @param billdetailedlists    套餐品项记录
     * @param billdetailedMembers  自助餐会员信息记录
     * @param packingPrice         打包费用
     * @return                     价格参数信息
     */
    private BillPriceBean getBilldetailedPrice(Billlist billlist,Billdetailedlist billdetailedlist,
                                               List<Billdetailedlist> billdetailedlists,
                                               List<BilldetailedMember> billdetailedMembers,double packingPrice){
        double price = 0;//消费金额
        double danDiscountAmount = 0;//单品折扣金额
        double freeAmount = 0;//免单金额
        double discountAmount = 0;//折扣金额
        double pricediff = 0;//差价
        double rpjiajiaAmount = 0;//荤菜加价
        double buyAgainSale = 0; //加菜折扣
        double specialOffer = 0;
        //如果是非套餐品项,则计算品项金额
        if (billdetailedlist.getPackageitemid() == 0){
            //如果是套餐,是否启用,计算荤菜加价
            if (billdetailedlist.getPackageflag() == 1){
                // Sums count × rpjiajiaamount over every line in the list whose packageitemid is
                // this line's billdetailedid.
                rpjiajiaAmount =billdetailedlists.stream().filter(i->i.getPackageitemid() == billdetailedlist.getBilldetailedid())
                        .mapToDouble(o->ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum();
            }else{
                rpjiajiaAmount = 0;
            }
            //计算实际金额
            double weightPrice = ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getCzcount(),billdetailedlist.getPricea()),//称重数量*实际单价
                    rpjiajiaAmount);//+（可能是荤菜加价）
            double noWeightPrice = ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getCount(),billdetailedlist.getPricea()),//正常数量*实际单价
                    rpjiajiaAmount);//+（可能是荤菜加价）
            double weightPracticePrice = ComputeUtil.mul(billdetailedlist.getPracticeamount(),billdetailedlist.getValuationcount());//做法价格
            double noWeightPracticePrice = ComputeUtil.mul(billdetailedlist.getPracticeamount(),billdetailedlist.getCount());//做法价格

            //是称重品项
            if (billdetailedlist.getIsnoweighing() == 1){
                price = ComputeUtil.add(price,weightPrice);
            }else{
                price = ComputeUtil.add(price,noWeightPrice);
            }

            //打包费用
            price = ComputeUtil.add(price,packingPrice);
            // Practice cost uses count when practicetype is 0 and valuationcount otherwise. It is
            // added only when a practiceid is set.
            if(billdetailedlist.getPracticeid()!=0){
                if(billdetailedlist.getPracticetype()==0){
                    price = ComputeUtil.add(price,noWeightPracticePrice);
                }else{
                    price = ComputeUtil.add(price,weightPracticePrice);
                }
            }

            //如果不是自助餐品项,计算折扣金额
            if (billdetailedlist.getMealmark() == 0){
                //是否单品折扣
                if (billdetailedlist.getDandiscountflag() == 1){
                    //称重品项
                    if (billdetailedlist.getIsnoweighing() == 1){
                        // Discount amount = base × (100 − discount)/100. Example: base 50 at
                        // discount 80 gives 10 off.
                        danDiscountAmount = ComputeUtil.add(danDiscountAmount,ComputeUtil.mul(weightPrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                    }else{
                        danDiscountAmount = ComputeUtil.add(danDiscountAmount,ComputeUtil.mul(noWeightPrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                    }
                    if(billdetailedlist.getPracticeid()!=0){
                        if(billdetailedlist.getPracticetype()==0){
                            danDiscountAmount = ComputeUtil.add(danDiscountAmount,ComputeUtil.mul(noWeightPracticePrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                        }else{
                            danDiscountAmount = ComputeUtil.add(danDiscountAmount,ComputeUtil.mul(weightPracticePrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                        }
                    }
                }else if (billdetailedlist.getFreeflag() == 1){ //是免单品项
                    //称重品项
                    if (billdetailedlist.getIsnoweighing() == 1){
                        freeAmount = ComputeUtil.add(freeAmount,weightPrice);
                    }else{
                        freeAmount = ComputeUtil.add(freeAmount,noWeightPrice);
                    }
                    if(billdetailedlist.getPracticeid()!=0){
                        if(billdetailedlist.getPracticetype()==0){
                            freeAmount = ComputeUtil.add(freeAmount,noWeightPracticePrice);
                        }else{
                            freeAmount = ComputeUtil.add(freeAmount,weightPracticePrice);
                        }
                    }
                }else if(billdetailedlist.getSpecialOffer()==1){//特价
                    double specialAmount = 0;
                    //称重品项
                    if (billdetailedlist.getIsnoweighing() == 1){
                        // weightPrice − rpjiajiaAmount is czcount × pricea, so this is (pricea −
                        // price) × czcount. Example: pricea 30, price 25, czcount 2 gives 10.
                        specialAmount = ComputeUtil.sub((weightPrice-rpjiajiaAmount),ComputeUtil.mul(billdetailedlist.getPrice(),billdetailedlist.getCzcount()));
                    }else{
                        specialAmount = ComputeUtil.sub((noWeightPrice-rpjiajiaAmount),ComputeUtil.mul(billdetailedlist.getPrice(),billdetailedlist.getCount()));
                    }
                    specialOffer = ComputeUtil.add(specialOffer,specialAmount);
                } else if (billdetailedlist.getBuyagainflag() == 2) { //加菜计算折扣金额
                    //称重品项
                    if (billdetailedlist.getIsnoweighing() == 1){
                        buyAgainSale = ComputeUtil.add(buyAgainSale,ComputeUtil.mul(weightPrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getBuyagaindiscount()),100)));
                    }else{
                        buyAgainSale = ComputeUtil.add(buyAgainSale,ComputeUtil.mul(noWeightPrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getBuyagaindiscount()),100)));
                    }
                    if(billdetailedlist.getPracticeid()!=0){
                        if(billdetailedlist.getPracticetype()==0){
                            buyAgainSale = ComputeUtil.add(buyAgainSale,ComputeUtil.mul(noWeightPracticePrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getBuyagaindiscount()),100)));

                        }else{
                            buyAgainSale = ComputeUtil.add(buyAgainSale,ComputeUtil.mul(weightPracticePrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getBuyagaindiscount()),100)));
                        }
                    }
                }else {
                    //称重品项
                    if (billdetailedlist.getIsnoweighing() == 1){
                        // The price difference is recorded only when the bill's dstype is 3. The
                        // discount amount is recorded only when a dsid is set; the two checks are
                        // independent.
                        if (billlist.getDstype() == 3){//执行折扣方案时
                            pricediff = ComputeUtil.add(pricediff,ComputeUtil.sub(weightPrice, ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getCzcount(),billdetailedlist.getPrice()),rpjiajiaAmount)));
                        }
                        if (billlist.getDsid() != 0){
                            discountAmount = ComputeUtil.add(discountAmount,ComputeUtil.mul(weightPrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                        }
                    }else{
                        if (billlist.getDstype() == 3){//执行折扣方案时
                            pricediff = ComputeUtil.add(pricediff,ComputeUtil.sub(noWeightPrice,ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getCount(),billdetailedlist.getPrice()),rpjiajiaAmount)));
                        }
                        if (billlist.getDsid() != 0){
                            discountAmount = ComputeUtil.add(discountAmount,ComputeUtil.mul(noWeightPrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                        }
                    }
                    if(billdetailedlist.getPracticeid()!=0){
                        if(billdetailedlist.getPracticetype()==0){
                            if (billlist.getDsid() != 0){
                                discountAmount = ComputeUtil.add(discountAmount,ComputeUtil.mul(noWeightPracticePrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                            }
                        }else{
                            if (billlist.getDsid() != 0){
                                discountAmount = ComputeUtil.add(discountAmount,ComputeUtil.mul(weightPracticePrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                            }
                        }
                    }
                }
            }else if (billdetailedlist.getMealmark() == 1){//自助餐品项,计算自助餐品项相关金额
                //自助餐品项单品折扣会员数量和
                if (billdetailedMembers.stream().filter(i->i.getPayflag()==0&&i.getIsback()==0&&i.getMembernum()>0&&i.getDandiscountflag()==1).count()>0){
                    double buffetDanDiscountPrice = billdetailedMembers.stream().filter(i->i.getPayflag()==0&&i.getIsback()==0&&i.getMembernum()>0&&i.getDandiscountflag()==1)
                            .mapToDouble(o->ComputeUtil.mul(ComputeUtil.mul(o.getPricea(),o.getMembernum()),ComputeUtil.div(ComputeUtil.sub(100,o.getDiscount()),100))).sum();
                    danDiscountAmount = ComputeUtil.add(danDiscountAmount,buffetDanDiscountPrice);
                }
                //自助餐品项会员
                if (billdetailedMembers.stream().filter(i->i.getPayflag()==0&&i.getIsback()==0&&i.getMembernum()>0&&i.getFreeflag()==1).count()>0){
                    freeAmount = ComputeUtil.add(freeAmount,billdetailedMembers.stream().filter(i->i.getPayflag()==0&&i.getIsback()==0&&i.getMembernum()>0&&i.getFreeflag()==1)
                            .mapToDouble(o->ComputeUtil.mul(o.getPricea(),o.getMembernum())).sum());
                }

                //自助餐品项特价会员
                if (billdetailedMembers.stream().filter(i->i.getPayflag()==0&&i.getIsback()==0&&i.getMembernum()>0&&i.getSpecialoffer()==1).count()>0){
                    specialOffer = ComputeUtil.add(specialOffer,
                            billdetailedMembers.stream().filter(i->i.getPayflag()==0&&i.getIsback()==0&&i.getMembernum()>0&&i.getSpecialoffer()==1)
                            .mapToDouble(o->ComputeUtil.sub(ComputeUtil.mul(o.getPricea(),o.getMembernum()),ComputeUtil.mul(o.getPrice(),o.getMembernum()))).sum()
                    );
                }
            }
        }

        BillPriceBean billPriceBean = new BillPriceBean();
        billPriceBean.setConsume(price);//消费
        billPriceBean.setSingleDiscountSale(danDiscountAmount);//单品折扣
        billPriceBean.setFreeaSale(freeAmount);//免单
        billPriceBean.setDiscountSale(discountAmount);//整单折扣
        billPriceBean.setPriceDiff(pricediff);//差价
        billPriceBean.setSpecialSale(specialOffer);//特价
        billPriceBean.setBuyAgainSale(buyAgainSale);//加菜折扣
        // lackamount is always 0 here.
        billPriceBean.setLackamount(0);
        return billPriceBean;
    }

    /**
     * 功能：计算账单相关金额
     *
     * @param billlist             账单主记录
     * @param billdetailedlists    账单基本记录
     * @param billdetailedMembers  自助餐会员数量
     * @return                     账单计算金额
     */
    public BillPriceBean getBillDetailedPrices(Billlist billlist,List<Billdetailedlist> billdetailedlists,List<BilldetailedMember> billdetailedMembers){
        double price = 0;//消费金额
        double danDiscountAmount = 0;//单品折扣金额
        double freeAmount = 0;//会员免单
        double discountAmount = 0;//折扣金额
        double pricediff = 0;//差价
        double specialOffer = 0;
        double buyAgainSale=0;
        double packing=0;    //打包费用


        //循环处理每一个品项
        int dningtype = Integer.parseInt(billlist.getBillno().substring(0,1));
        for (Billdetailedlist billdetailedlist:  billdetailedlists){
            double packingPrice = 0;
            //在外卖模式下,如果是非套餐子品项, 并且打包费非0, 免费菜品/赠菜 不收打包费
            if (billdetailedlist.getPackageitemid() == 0 && dningtype == 3 && billdetailedlist.getPacking() != 0
                    && (billdetailedlist.getFreeflag() == 0)){
                //如果是称重品项,按正数向上累加数量
                if (billdetailedlist.getIsnoweighing() == 1){
                    // Weighed quantities are rounded up before charging packing. Example: czcount
                    // 1.2 with packing 2 gives 2 × 2 = 4.
                    packingPrice = ComputeUtil.mul(Math.ceil(billdetailedlist.getCzcount()),billdetailedlist.getPacking());
                }else{ //如果非称重品项
                    packingPrice = ComputeUtil.mul(billdetailedlist.getCount(),billdetailedlist.getPacking());
                }
                // The fee is totalled separately here and is also passed into the line's consume,
                // so it appears in both fields.
                packing = ComputeUtil.add(packing,packingPrice);
            }

            //计算客人消费品项失金额
            BillPriceBean billPriceBean = getBilldetailedPrice(billlist,billdetailedlist,billdetailedlists,billdetailedMembers,packingPrice);
            price = ComputeUtil.add(price,billPriceBean.getConsume());//消费
            danDiscountAmount = ComputeUtil.add(danDiscountAmount,billPriceBean.getSingleDiscountSale());//单品折扣
            freeAmount = ComputeUtil.add(freeAmount,billPriceBean.getFreeaSale());//免单
            discountAmount = ComputeUtil.add(discountAmount,billPriceBean.getDiscountSale());//整单折扣
            pricediff = ComputeUtil.add(pricediff,billPriceBean.getPriceDiff());//差价
            specialOffer = ComputeUtil.add(specialOffer,billPriceBean.getSpecialSale());//特价
            buyAgainSale = ComputeUtil.add(buyAgainSale,billPriceBean.getBuyAgainSale());//加菜折扣
        }

        BillPriceBean billPriceBean = new BillPriceBean();
        billPriceBean.setConsume(price);//消费
        billPriceBean.setSpecialSale(specialOffer);  //特价
        billPriceBean.setSingleDiscountSale(danDiscountAmount);  //单品折扣
        billPriceBean.setDiscountSale(discountAmount);//整单折扣
        billPriceBean.setPriceDiff(pricediff);//差价
        billPriceBean.setFreeaSale(freeAmount);
        billPriceBean.setBuyAgainSale(buyAgainSale);
        billPriceBean.setLackamount(0);
        billPriceBean.setPacking(packing);    //打包费用
        return billPriceBean;
    }


    /*****************************
     * 计算套餐单品品项的重量金额
     * @param billdetailedlist
     * @param billdetailedlists
     */
    void conculatePackWeightPrice(Billdetailedlist billdetailedlist, List<Billdetailedlist> billdetailedlists,boolean specialFlag){
        boolean discountFlag =false;
        if(billdetailedlist.getDiscount()!=100){
            discountFlag=true;
        }
        //1.套餐计算单位金额
        double packTotal = ComputeUtil.add(
                ComputeUtil.mul(billdetailedlist.getPrice(),billdetailedlist.getCount()),
                billdetailedlists.stream().filter(i->i.getPackageitemid()==billdetailedlist.getBilldetailedid())
                        .mapToDouble(o->ComputeUtil.mul(o.getRpjiajiaamount(),o.getCount())).sum()
        );//套餐中总金额
        double packTotal_special=0,packTotal_discount=0;
        if(specialFlag){
            packTotal_special = ComputeUtil.add(
                    ComputeUtil.mul(billdetailedlist.getPricea(),billdetailedlist.getCount()),
                    billdetailedlists.stream().filter(i->i.getPackageitemid()==billdetailedlist.getBilldetailedid())
                            .mapToDouble(o->ComputeUtil.mul(o.getRpjiajiaamount(),o.getCount())).sum()
            );//特价总金额
        }
        if(discountFlag){
            // Discounted package total, e.g. 100 at discount 80 gives 80.
            packTotal_discount = ComputeUtil.mul(packTotal,billdetailedlist.getDiscount()/100.0);
        }
        //1.1套餐中所有品项金额
        double itemTotal = billdetailedlists.stream().filter(i->i.getPackageitemid()==billdetailedlist.getBilldetailedid())
                .mapToDouble(o->ComputeUtil.add( (o.getPracticeid() != 0 ? (o.getPracticetype() == 0 ? ComputeUtil.mul(o.getPracticeamount(), o.getCount()): ComputeUtil.mul(o.getPracticeamount(), o.getValuationcount())) : 0),
                        ComputeUtil.mul(o.getCount(), o.getPackdetailprice()))).sum();

        //1.2分摊单位金额
        List<Billdetailedlist> billdetailedlistForPack = billdetailedlists.stream()
                                                .filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList());
        //按菜品排序,如果套餐品项长度大于0则分摊
        Collections.sort(billdetailedlistForPack,Comparator.comparing(i1->i1.getDishesid()));
        double weightPrice = 0;
        double weightPrice_special = 0;
        double weightPrice_discount = 0;
        if(billdetailedlistForPack!=null&&billdetailedlistForPack.size()!=0){
            for(int i=0;i<billdetailedlistForPack.size();i++){
                Billdetailedlist o=billdetailedlistForPack.get(i);
                // Reset first so a rerun overwrites the previous remainder instead of keeping it
                // on a child that is no longer last.
                o.setWeightprice(0.00);
                o.setWeightpricea(0.00);
                double item = ComputeUtil.add(
                                (o.getPracticeid() != 0 ? (o.getPracticetype() == 0 ? ComputeUtil.mul(o.getPracticeamount(), o.getCount()): ComputeUtil.mul(o.getPracticeamount(), o.getValuationcount())) : 0),
                                ComputeUtil.mul(o.getCount(), o.getPackdetailprice())
                        );
                // Splits the package total across children in proportion to each child's value
                // (count × packdetailprice plus practice amount), then divides by count to get a
                // unit price rounded to 2 places. Example: total 100 over three children worth 10
                // each with count 1 gives 33.33 apiece.
                o.setPrice(ComputeUtil.round(ComputeUtil.div( ComputeUtil.div( ComputeUtil.mul(packTotal,item), itemTotal), o.getCount()),2));
                if(!specialFlag){
                    o.setPricea(o.getPrice());
                }else{
                    // With specialFlag, pricea is split the same way from packTotal_special, which
                    // is built from the parent's pricea instead of price.
                    o.setPricea(ComputeUtil.round(ComputeUtil.div(ComputeUtil.div(ComputeUtil.mul(packTotal_special,item),itemTotal),o.getCount()),2));
                }
                weightPrice=ComputeUtil.add(weightPrice,ComputeUtil.mul(o.getPrice(),o.getCount()));
                weightPrice_special=ComputeUtil.add(weightPrice_special,ComputeUtil.mul(o.getPricea(),o.getCount()));
                //1.3差额去最后一样
                if(i==(billdetailedlistForPack.size()-1)){
                    if(!specialFlag){
                        if(weightPrice!=packTotal){
                            o.setWeightprice(ComputeUtil.sub(packTotal,weightPrice));
                            o.setWeightpricea(o.getWeightprice());
                        }
                    }else{
                        if(weightPrice!=packTotal){
                            o.setWeightprice(ComputeUtil.sub(packTotal,weightPrice));
                        }
                        if(weightPrice_special!=packTotal_special){
                            o.setWeightpricea(ComputeUtil.sub(packTotal_special,weightPrice_special));
                        }
                    }
                }
            }
            /*****************************
             * 折扣
             */
            // 1.4按照价格分配折扣金额
            if(discountFlag){
                double packItemPrice =0;
                for(int i=0;i<billdetailedlistForPack.size();i++){
                    Billdetailedlist o=billdetailedlistForPack.get(i);
                    o.setWeightpricediscount(0.00);
                    packItemPrice = ComputeUtil.add(o.getWeightprice(),ComputeUtil.mul(o.getPrice(),o.getCount()));
                    // Each child adds packItemPrice − packItemPrice × (100 − discount)/100, which
                    // is packItemPrice × discount/100. The last child's packItemPrice includes its
                    // weightprice remainder.
                    weightPrice_discount=ComputeUtil.add(weightPrice_discount,ComputeUtil.sub(packItemPrice,ComputeUtil.mul(packItemPrice,ComputeUtil.sub(100,billdetailedlist.getDiscount())/100)));
                    //1.5差额去最后一样
                    if(i==(billdetailedlistForPack.size()-1)){
                        // Any gap between the summed child shares and packTotal_discount is stored
                        // on the last child as weightpricediscount.
                        if(weightPrice_discount!=packTotal_discount){
                            o.setWeightpricediscount(ComputeUtil.sub(packTotal_discount,weightPrice_discount));
                        }
                    }
                }
            }
        }
    }

    @Override

    public void conculatePackWeightPrice(Billdetailedlist billdetailedlist){
        //计算子品项价格
        List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getPackageDishes(billdetailedlist.getBilldetailedid());
        // Loads the package's children from the store and delegates with flag 1. Changes happen on
        // the loaded objects only.
        this.conculatePackItemPrice(billdetailedlist,billdetailedlists,1);
    }


}
