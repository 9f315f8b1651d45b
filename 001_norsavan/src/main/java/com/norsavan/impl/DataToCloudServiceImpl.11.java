package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Shbilldetailed;
import com.norsavan.model.Shbilllist;
import com.norsavan.service.DataToCloudService;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * Builds the upload records for bills and their dish lines from the local models. Each builder
 * returns an empty list, not null, when Utils.isListNull reports its main input list.
 */
@Service
public class DataToCloudServiceImpl implements DataToCloudService {

    /**
     * 构造需要上传的结算单信息
     */
    private List<Shbilllist> getShbilllists(List<Billlist> bills, List<Billdetailedtps> billdetailedtps, List<Billdetailedlist> billdetaileds) {
        // Builds one Shbilllist per input bill, in input order. Details and toppings are matched
        // to a bill by billid, so each bill scans both full lists, and a detail or topping with a
        // null billid throws. Fields not set here keep what BeanUtils.copyProperties copied from
        // the bill.
        List<Shbilllist> shbills = new ArrayList<>();
        if(!Utils.isListNull(bills)) {
            for (Billlist bill : bills) {
                Shbilllist shbill = new Shbilllist();
                BeanUtils.copyProperties(bill, shbill);
                int buyagainflag = 0;//用来判断是否是再来一份的结算单
                int reverseflag = 0;//用来判断是否是分开结算
                int freesheet = 0;//用来判断是否是整单免单
                int freeflag = 0;//用来判断是否是免单菜品
                int special = 0;//用来判断是否是特价菜品
                int backflag = 0;//是否是退菜
                int discount = 0;//用来判断是否是打折优惠
                int memberflag = 0;//用来判断是否是会员打折
                int fullcut = 0;//用来判断是否是满减

                //根据单号首位确定业务类型
                int businesstype = 1;
                // The first character of billno picks businesstype: "2" or "3" select those types,
                // and anything else stays 1. An empty billno throws from substring.
                if ("1".equals(bill.getBillno().substring(0, 1))) {
                    businesstype = 1;
                } else if ("2".equals(bill.getBillno().substring(0, 1))) {
                    businesstype = 2;
                    // Only business type 2 overwrites isnoopentable; other types keep the value
                    // copied from the bill.
                    shbill.setIsnoopentable(0);
                } else if ("3".equals(bill.getBillno().substring(0, 1))) {
                    businesstype = 3;
                }
                // Nine flag digits, each 0 or 1, are appended in a fixed order from buyagainflag
                // down to fullcut. Read as binary, their weights are buyagainflag 256, reverseflag
                // 128, freesheet 64, freeflag 32, special 16, backflag 8, discount 4, memberflag 2
                // and fullcut 1. For example, a split payment plus a full-cut gives "010000001",
                // which is parsed as 10000001 and converted to 129. Reordering the appends changes
                // every stored code. freesheet is never set, so its digit is always 0. The largest
                // string, "111111111", still fits in an int for Integer.parseInt.
                StringBuffer billtypes = new StringBuffer();
                /*********************************菜品折扣优惠****************************/
                if (!Utils.isListNull(billdetaileds)) {
                    List<Billdetailedlist> billdetailedList = billdetaileds.stream().filter(b -> b.getBillid().equals(bill.getBillid())).collect(Collectors.toList());
                    if(!Utils.isListNull(billdetailedList)){
                        double ratecost = 0d;
                        for (Billdetailedlist billdetailed : billdetailedList) {
                            // Cost uses czcount for weighed dishes (isnoweighing not 0) and count
                            // otherwise. ratedcostamount is replaced only when the bill has at
                            // least one detail line.
                            ratecost = ComputeUtil.add(ratecost,ComputeUtil.mul(billdetailed.getRatedcost(),billdetailed.getIsnoweighing()==0?billdetailed.getCount():billdetailed.getCzcount()));
                            if (billdetailed.getBuyagainflag() == 2) {
                                buyagainflag = 1;
                            }
                            if (billdetailed.getFreeflag() == 1) {
                                freeflag = 1;
                            }
                            if (billdetailed.getSpecialOffer() == 1) {
                                special = 1;
                            }
                            // A negative count is treated as a returned dish even when backflag is
                            // not set.
                            if (billdetailed.getBackflag() == 1 || billdetailed.getCount()<0) {
                                backflag = 1;
                            }
                            if (billdetailed.getDandiscountflag() == 1) {
                                discount = 1;
                            }
                            // Member pricing is inferred when the line is not a special offer and
                            // has no dish discount (discount 100), yet price differs from pricea.
                            if (billdetailed.getSpecialOffer() != 1 && billdetailed.getDiscount() == 100 && ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()) != 0) {
                                memberflag = 1;
                            }
                            if (billdetailed.getFullcutflag() == 1) {
                                fullcut = 1;
                            }
                        }
                        shbill.setRatedcostamount(ratecost);
                    }
                }
                /*********************************加价商品优惠****************************/
                if (!Utils.isListNull(billdetailedtps)) {
                    List<Billdetailedtps> billdetailedToppingList = billdetailedtps.stream().filter(t -> t.getBillid().equals(bill.getBillid())).collect(Collectors.toList());
                    if(!Utils.isListNull(billdetailedToppingList)){
                        for (Billdetailedtps billdetailedtpsF : billdetailedToppingList) {
                            // Topping benefitflag 1 marks a free item, and 2, 4 or 6 mark a
                            // discount. Like every flag here, these only ever go from 0 to 1.
                            if (billdetailedtpsF.getBenefitflag() == 1) {//免单
                                freeflag = 1;
                            }
                            if (billdetailedtpsF.getBenefitflag() == 2 || billdetailedtpsF.getBenefitflag() == 4 || billdetailedtpsF.getBenefitflag() == 6) {//折扣类优惠
                                discount = 1;
                            }
                        }
                    }
                }
                /*********************************普通优惠****************************/
                if (bill.getPaylines() > 1) {//如果是一个订单被支付了多次就表示是被分开支付，表示分开结算
                    reverseflag = 1;
                }
                // The bill-level dstype can only add to the line flags: 1 sets discount, 2 sets
                // full-cut and 3 sets member.
                if (bill.getDstype() == 1) {//折扣优惠
                    discount = 1;
                }
                if (bill.getDstype() == 3) {//会员优惠
                    memberflag = 1;
                }
                if (bill.getDstype() == 2) {//满减优惠
                    fullcut = 1;
                }
                //组装优惠标识的二进制字符串
                billtypes.append(buyagainflag);//是否是再来一份
                billtypes.append(reverseflag);//是否分开结算
                billtypes.append(freesheet);//是否整单免
                billtypes.append(freeflag);//是否免单菜品
                billtypes.append(special);//是否特价菜品
                billtypes.append(backflag);//是否退菜
                billtypes.append(discount);//是否打折优惠
                billtypes.append(memberflag);//是否会员打折
                billtypes.append(fullcut);//是否满减

                //将二进制字符串转换成十进制
                shbill.setBilltypes(Utils.binaryToDecimal(Integer.parseInt(billtypes.toString())));
                // calendate and paydate are both stamped with today's date when the record is
                // built, not taken from the bill.
                shbill.setCalendate(((DateFormat) DateFormatThreadLocal.ymd.get()).format(new Date()));
                shbill.setPaydate(((DateFormat) DateFormatThreadLocal.ymd.get()).format(new Date()));
                shbill.setBusinesstype(businesstype);
                // Bill amount is consume + serviceamount + gratuity + timeoutprice + teaamount,
                // e.g. 100 + 10 + 5 + 0 + 2 = 117.
                shbill.setBill_amount(ComputeUtil.add(bill.getConsume(),ComputeUtil.add(bill.getServiceamount(),ComputeUtil.add(bill.getGratuity(),ComputeUtil.add(bill.getTimeoutprice(),bill.getTeaamount())))));
                shbills.add(shbill);
            }
        }
        return shbills;
    }

    /**
     * Invoice variant of getShbilllists. It uses the same flags and rated cost but no topping
     * flags, and businesstype, calendate, paydate and bill_amount keep whatever was copied from
     * the bill.
     */
    private List<Shbilllist> getShinvoicebilllists(List<Billlist> invoicebilllists, List<Billdetailedlist> invoicebilldetailedlists) {
        List<Shbilllist> shbilllists = new ArrayList<>();
        if(!Utils.isListNull(invoicebilllists)){
            for (Billlist bill : invoicebilllists) {
                Shbilllist shbilllist = new Shbilllist();
                BeanUtils.copyProperties(bill,shbilllist);
                int buyagainflag = 0;//用来判断是否是再来一份的结算单
                int reverseflag = 0;//用来判断是否是分开结算
                int freesheet = 0;//用来判断是否是整单免单
                int freeflag = 0;//用来判断是否是免单菜品
                int special = 0;//用来判断是否是特价菜品
                int backflag = 0;//是否是退菜
                int discount = 0;//用来判断是否是打折优惠
                int memberflag = 0;//用来判断是否是会员打折
                int fullcut = 0;//用来判断是否是满减

                // Uses the same nine-digit layout as getShbilllists; both must stay in step.
                StringBuffer billtypes = new StringBuffer();
                /*********************************菜品折扣优惠****************************/
                if(!Utils.isListNull(invoicebilldetailedlists)){
                    List<Billdetailedlist> invoicebilldetailedlistList = invoicebilldetailedlists.stream().filter(b -> b.getBillid().equals(bill.getBillid())).collect(Collectors.toList());
                    if(!Utils.isListNull(invoicebilldetailedlistList)){
                        double ratecost = 0d;
                        for (Billdetailedlist invoicebilldetailedlist : invoicebilldetailedlistList) {
                            // Writes the merged remark back into the caller's detail object, so
                            // the passed list is changed.
                            invoicebilldetailedlist.setRemark(ComputeUtil.wholeNote(invoicebilldetailedlist.getWholenote(),invoicebilldetailedlist.getRemark()));
                            ratecost = ComputeUtil.add(ratecost,ComputeUtil.mul(invoicebilldetailedlist.getRatedcost(),invoicebilldetailedlist.getIsnoweighing()==0?invoicebilldetailedlist.getCount():invoicebilldetailedlist.getCzcount()));
                            if (invoicebilldetailedlist.getBuyagainflag() == 2) {
                                buyagainflag = 1;
                            }
                            if (invoicebilldetailedlist.getFreeflag() == 1) {
                                freeflag = 1;
                            }
                            if (invoicebilldetailedlist.getSpecialOffer() == 1) {
                                special = 1;
                            }
                            if (invoicebilldetailedlist.getBackflag() == 1 || invoicebilldetailedlist.getCount()<0) {
                                backflag = 1;
                            }
                            if (invoicebilldetailedlist.getDandiscountflag() == 1) {
                                discount = 1;
                            }
                            if (invoicebilldetailedlist.getSpecialOffer() != 1 && invoicebilldetailedlist.getDiscount() == 100 && ComputeUtil.sub(invoicebilldetailedlist.getPricea(), invoicebilldetailedlist.getPrice()) != 0) {
                                memberflag = 1;
                            }
                            if (invoicebilldetailedlist.getFullcutflag() == 1) {
                                fullcut = 1;
                            }
                        }
                        shbilllist.setRatedcostamount(ratecost);
                    }
                }

                /*********************************普通优惠****************************/
                if (bill.getPaylines() > 1) {//如果是一个订单被支付了多次就表示是被分开支付，表示分开结算
                    reverseflag = 1;
                }
                if (bill.getDstype() == 1) {//折扣优惠
                    discount = 1;
                }
                if (bill.getDstype() == 3) {//会员优惠
                    memberflag = 1;
                }
                if (bill.getDstype() == 2) {//满减优惠
                    fullcut = 1;
                }
                //组装优惠标识的二进制字符串
                billtypes.append(buyagainflag);//是否是再来一份
                billtypes.append(reverseflag);//是否分开结算
                billtypes.append(freesheet);//是否整单免
                billtypes.append(freeflag);//是否免单菜品
                billtypes.append(special);//是否特价菜品
                billtypes.append(backflag);//是否退菜
                billtypes.append(discount);//是否打折优惠
                billtypes.append(memberflag);//是否会员打折
                billtypes.append(fullcut);//是否满减
                //将二进制字符串转换成十进制
                shbilllist.setBilltypes(Utils.binaryToDecimal(Integer.parseInt(billtypes.toString())));
                shbilllists.add(shbilllist);
            }
        }
        return shbilllists;
    }

    /**
     * @param billdetaileds
     *            需要上传的结账单菜品信息
     */
    private List<Shbilldetailed> getShbilldetaileds(List<Billdetailed> billdetaileds, List<Billdetailedtps> billdetailedtps, List<Bill> bills, List<Billpay> billpays) {
        // Builds one Shbilldetailed per detail line. benefitflag ends as the last matching rule
        // below, so the order is the precedence: bill-level dstype first, then free (1), dish
        // discount (2), buy-again (3), full-cut (5), member (6), special offer (7), and app offer
        // (8) last.
        List<Shbilldetailed> shbilldetaileds = new ArrayList<>();
        if(!Utils.isListNull(billdetaileds)) {
            for (Billdetailed billdetailed : billdetaileds) {
                Shbilldetailed shbilldetailed = new Shbilldetailed();
                BeanUtils.copyProperties(billdetailed, shbilldetailed);
                shbilldetailed.setRemark(ComputeUtil.wholeNote(shbilldetailed.getWholenote(),shbilldetailed.getRemark()));
                int benefitflag = 0;
                // The default benefit amount is receivableprice minus freeafterprice. Only dstype
                // 6, dstype 2, dstype 4, a line full-cut or an app offer replace it.
                double benefitamount = ComputeUtil.sub(shbilldetailed.getReceivableprice(), shbilldetailed.getFreeafterprice());//菜品优惠支付金额
                double freebillamount = 0;//免单金额
                //非称重菜品取数量，称重菜品取称重数量
                double count = shbilldetailed.getIsnoweighing()==0 ? shbilldetailed.getCount():shbilldetailed.getCzcount();
                //取所属结算单的整单优惠和单号
                for (Bill bill : bills) {
                    if (bill.getBillid().equals(shbilldetailed.getBillid())) {
                        if (!Utils.isListNull(bills)) {
                            // Bill-level offers apply only to lines that are not returned and have
                            // a non-negative count. dstype 1 and 3 set the flag but keep the
                            // default amount.
                            if (shbilldetailed.getBackflag() == 0 && shbilldetailed.getCount() >= 0) {
                                if (bill.getDstype() == 1) {//折扣优惠
                                    benefitflag = 4;
                                }
                                if(bill.getDstype() == 6){
                                    benefitflag = 4;
                                    benefitamount =  billdetailed.getDiscountamount();
                                }
                                if (bill.getDstype() == 3) {//会员优惠
                                    benefitflag = 6;
                                }
                                if (bill.getDstype() == 2) {//满减优惠
                                    benefitflag = 5;
                                    benefitamount = shbilldetailed.getFullcutprice();
                                }
                                if(bill.getDstype() == 4){
                                    benefitflag = 8;
                                    benefitamount = shbilldetailed.getAppoffersprice();
                                }
                            }
                        }
                        // The first bill with a matching billid supplies billno and bill_num. With
                        // no match, both keep their copied values.
                        shbilldetailed.setBillno(bill.getBillno());
                        shbilldetailed.setBill_num(bill.getBillNum());
                        break;
                    }
                }
                if (shbilldetailed.getFreeflag() == 1) {//免单菜品
                    benefitflag = 1;
                }
                if (shbilldetailed.getDandiscountflag() == 1) {//菜品打折
                    benefitflag = 2;
                }
                if (shbilldetailed.getBuyagainflag() == 2) {//再来一单
                    benefitflag = 3;
                }
                if (shbilldetailed.getFullcutflag() == 1) {//菜品满减
                    benefitflag = 5;
                    benefitamount = shbilldetailed.getFullcutprice();
                }
                if (shbilldetailed.getSpecialOffer() != 1 && billdetailed.getDiscount() == 100 && ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()) != 0) {//菜品升级会员
                    benefitflag = 6;//会员
                }
                if (shbilldetailed.getSpecialOffer() == 1) {//特价菜品
                    benefitflag = 7;//特价菜
                }

                if(shbilldetailed.getAppoffersprice()!=0){
                    benefitflag = 8;
                    benefitamount = shbilldetailed.getAppoffersprice();
                }
                //结算单有免单支付方式(pmid为6)且菜品本身不是免单菜品
                if(!Utils.isListNull(billpays) && billpays.stream().filter(p->p.getBillid().equals(shbilldetailed.getBillid()) && p.getPmid()==6).count()>0 && shbilldetailed.getFreeflag()==0){
                    if (shbilldetailed.getFullcutflag() ==1 ){
                        freebillamount = ComputeUtil.sub(ComputeUtil.mul(shbilldetailed.getPrice(),count),shbilldetailed.getFullcutprice());
                    }else{
                        freebillamount =  shbilldetailed.getFreeafterprice();//单品优惠结算价格
                    }
                }

                //设置菜品的菜品总价
                if(shbilldetailed.getPackageflag()==0){
                    //不是套餐
                    if(StringUtils.isEmpty(shbilldetailed.getPackageitemid())){
                        //不是套餐，也不是子菜,记录下总价
                        shbilldetailed.setDishesamount(ComputeUtil.add(ComputeUtil.mul(shbilldetailed.getPricea(), count), ComputeUtil.mul(billdetailed.getPracticeamount(),billdetailed.getPracticetype() == 0 ? billdetailed.getCount() : billdetailed.getCzcount())));
                    }else{
                        // A package sub-item adds weightpricea to pricea × count. The plain-dish
                        // branch above adds practiceamount times count or czcount, chosen by
                        // practicetype rather than isnoweighing. For example, pricea 20, count 2,
                        // practiceamount 3 and practicetype 0 give 40 + 6 = 46.
                        shbilldetailed.setDishesamount(ComputeUtil.add(ComputeUtil.mul(shbilldetailed.getPricea(), count), billdetailed.getWeightpricea()));
                    }
                }else{
                    //是套餐
                    double dishesamount =0;//计算套餐菜品总金额
                    // A package line's amount, rated cost and rpjiajiaamount are replaced by sums
                    // over the lines whose packageitemid equals its billdetailedid. The child
                    // amount uses count even for weighed children, while the child cost uses
                    // czcount when isnoweighing is 1. A package with no children gets 0 for all
                    // three.
                    double ratedcost =0;//套餐子菜成本合计
                    double rpjiajiaamount = 0;
                    for (Billdetailed item : billdetaileds ) {
                        if(item.getPackageitemid() != null && item.getPackageitemid().equals(shbilldetailed.getBilldetailedid())){
                            dishesamount = ComputeUtil.add(dishesamount,ComputeUtil.add(ComputeUtil.mul(item.getPricea(),item.getCount()),item.getWeightpricea()));
                            ratedcost = ComputeUtil.add(ratedcost,ComputeUtil.mul(item.getRatedcost(),item.getIsnoweighing()==1 ? item.getCzcount() : item.getCount()));
                            rpjiajiaamount = ComputeUtil.add(rpjiajiaamount, ComputeUtil.mul(item.getRpjiajiaamount(),item.getCount()));
                        }
                    }
                    shbilldetailed.setRpjiajiaamount(rpjiajiaamount);
                    shbilldetailed.setRatedcost(ratedcost);
                    shbilldetailed.setDishesamount(dishesamount);
                    }

                shbilldetailed.setBenefitflag(benefitflag);//优惠类型
                shbilldetailed.setBenefitamount(benefitamount);//优惠类型的优惠金额
                shbilldetailed.setFreebillamount(freebillamount);//单品免单金额
                /*************计算加价商品的金额********************/
                if (shbilldetailed.getToppingflag() == 1 && !Utils.isListNull(billdetailedtps)) {
                    // Only lines with toppingflag 1 get tpamount: the sum of tppricea × count over
                    // toppings with the same billdetailedid, e.g. 2 × 3 + 1.5 × 2 = 9. With no
                    // matching toppings it is 0.
                    double tpAmount = 0d;
                    List<Billdetailedtps> billdetailedtpsList1 = billdetailedtps.stream().filter(bt-> bt.getBilldetailedid().equals(shbilldetailed.getBilldetailedid())).collect(Collectors.toList());
                    for (Billdetailedtps billdetailedtps1 : billdetailedtpsList1) {
                        tpAmount = ComputeUtil.add(tpAmount, ComputeUtil.mul(billdetailedtps1.getTppricea().doubleValue(),billdetailedtps1.getCount().doubleValue()));
                    }
                    shbilldetailed.setTpamount(tpAmount);
                }
                shbilldetaileds.add(shbilldetailed);
            }
        }
        return shbilldetaileds;
    }

}
