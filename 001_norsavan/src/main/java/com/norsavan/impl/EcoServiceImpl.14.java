/*
 * Builds the checkout request for a takeout order. It first loads the partial-refund records, then
 * works out the billed amount and a discount figure from the refund type. Next it fills a payment
 * list whose method ids depend on the order's source. Most sources get a paid row, a discount row
 * and an optional service-fee row. Source 3 instead lists coupons and merged payments, folds
 * repeats into existing rows, pads unused member-type methods with zero rows and sends any
 * leftover amount to pmid 997. Prices are in currency units, while storedpay, storedsalepay and
 * freepay are the same values times 100, cast to int.
 */
package com.norsavan.impl;

import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BacktakeoutfoodbillDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Backtakeoutfoodbilldetailed;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Payment;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbillactivityitems;
import com.norsavan.model.Takeoutfoodbillmergepay;
import com.norsavan.service.CacheService;
import com.norsavan.service.EcoService;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Spring-managed service. getCheckOutReq only reads from its injected DAOs and cache and assigns
 * no fields, so nothing carries over from one call to the next.
 */
@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {
    /**
     * The logger is named "eco" rather than after the class, so the messages about unsupported
     * coupon types, payment types and partial refunds are filed under that name.
     */
    private Logger logger = LoggerFactory.getLogger("eco");
    /**
     * Source of the partial-refund records whose amounts feed both the type 2 amount and the
     * discount figure.
     */
    @Autowired
    private BacktakeoutfoodbillDao backtakeoutfoodbillDao;
    /**
     * Read once per request, at the very end, to choose the channels value.
     */
    @Autowired
    private CacheService cacheService;
    /**
     * Looks up the service-fee payment method by a fixed id for each source (806, 804, 805, 816,
     * 813, 810, 807). For source 3 with merged payments it also loads all methods, so the pmid
     * 1001 entry's isnoshishouflag can decide storedpay.
     */
    @Autowired
    private PaymentDao paymentDao;

    /**
     * 根据外卖订单组装结账请求及支付明细
     *
     * @param takeoutfoodbill 外卖订单
     * @param type 退款类型 1非部分退 2部分退 3全退
     * @return 结账请求
     */
    private CheckOutReq getCheckOutReq(Takeoutfoodbill takeoutfoodbill, int type) {
        //部分退款记录
        List<Backtakeoutfoodbill> backtakeoutfoodbills = backtakeoutfoodbillDao.getBacktakeOutBill(null, takeoutfoodbill.getOrderid(), takeoutfoodbill.getOutorderid(), 1);
        //部分退款菜品原价总金额
        double price = 0;
        //部分退款的退款金额合计
        double benefitPrice = 0;
        // Runs for every type, not only partial refunds. With no refund records both totals stay
        // 0, so the type 2 amount equals totalprice and the last term of the discount formula
        // drops out.
        if (!Utils.isListNull(backtakeoutfoodbills)) {
            for (Backtakeoutfoodbill backtakeoutfoodbill : backtakeoutfoodbills) {
                // Summed across all records. It later lowers the paid row for type 2 and offsets
                // price in the discount formula.
                benefitPrice = ComputeUtil.add(benefitPrice, backtakeoutfoodbill.getRefundPrice().doubleValue());
                //获得退款总金额
                List<Backtakeoutfoodbilldetailed> backtakeoutfoodbilldetaileds = backtakeoutfoodbill.getPartItem();
                // Each record's item list is walked here; an empty list adds nothing to price.
                for (Backtakeoutfoodbilldetailed backtakeoutfoodbilldetailed : backtakeoutfoodbilldetaileds) {
                    // Original value of the refunded dishes. For example, two items at 10.0 plus
                    // one at 8.0 give price = 2*10.0 + 1*8.0 = 28.0.
                    price += ComputeUtil.mul(backtakeoutfoodbilldetailed.getOriginalprice(), backtakeoutfoodbilldetailed.getPartcount());
                }
            }
        }
        CheckOutReq checkOutReq = new CheckOutReq();
        checkOutReq.setTableno("000");
        // Amount per type: 1 bills the full totalprice, 2 subtracts the original value of refunded
        // dishes (totalprice 100 with price 28 gives 72), and 3 bills 0. Any other type leaves the
        // amount unset.
        if (type == 1) {
            checkOutReq.setAmount(takeoutfoodbill.getTotalprice());
        } else if (type == 2) {
            checkOutReq.setAmount(ComputeUtil.sub(Double.valueOf(takeoutfoodbill.getTotalprice()).doubleValue(), price));
        } else if (type == 3) {
            checkOutReq.setAmount(0.0);
        }
        checkOutReq.setDsid(0);
        checkOutReq.setDstype(0);
        checkOutReq.setInvoice(0.0);
        checkOutReq.setEpno("-999");
        checkOutReq.setComputerip("dcb");
        checkOutReq.setMemberno("");
        checkOutReq.setMemberphone(null);
        checkOutReq.setMembername("");
        checkOutReq.setMembergrade("");
        checkOutReq.setFreeremark("");
        checkOutReq.setDiscountreason("");
        checkOutReq.setMemberlist(null);
        checkOutReq.setRemarks("");
        // The invoice header and taxpayer id are copied straight from the order; every other field
        // above is a fixed blank or default.
        checkOutReq.setInvoiceheader(takeoutfoodbill.getInvoiceinfo());
        checkOutReq.setNsrsbh(takeoutfoodbill.getTaxerid());

        // Rows are appended in a fixed order for each source, usually the paid amount, then the
        // discount, then the optional service fee.
        List<PaymentListReq> paymentListReqList = new ArrayList<>();
        // Which template rows get added depends on source and type. For source 3 with type 1,
        // paymentListReq itself is never added but is the template for the zero-filled member
        // rows.
        PaymentListReq paymentListReq = getPaymentListReq();//订单实际支付金额
        PaymentListReq benefitPayReq = getPaymentListReq();//优惠支付
        PaymentListReq serviceMoneyPaymentListReq = getPaymentListReq();//服务费支付
        //优惠计算：外卖订单总价-外卖订单实际金额-服务费-（部分退菜品原价总额-部分退款金额）
        double benefit = type == 3 ? 0 : ComputeUtil.sub(ComputeUtil.sub(ComputeUtil.sub(takeoutfoodbill.getTotalprice(), takeoutfoodbill.getEndprice()), takeoutfoodbill.getServicemoney()), ComputeUtil.sub(price, benefitPrice));
        // Source selects the pmid set. Every branch except 3 pairs a paid row with a discount row;
        // the branches differ only in ids, in which service-fee method is fetched, and in how the
        // paid price is chosen.
        switch (takeoutfoodbill.getSource()) {
            case 2:
                paymentListReq.setPmid(983);
                paymentListReq.setPrice(takeoutfoodbill.getTotal());
                // storedpay is the price times 100 cast to int, which drops any fraction: 12.345
                // becomes 1234. This source takes getTotal rather than endprice and ignores type,
                // so refunds do not change this row.
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(984);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                break;
            case 3:
                //微信外卖
                if (type == 1) {
                    // Running remainder. Each coupon and supported merged payment recorded below
                    // is subtracted, and what is left at the end becomes the pmid 997 row.
                    double totalprice = takeoutfoodbill.getTotalprice();
                    // Member-type pmids that have no row yet. Each code is removed when its first
                    // row is created, and the codes still left are padded with zero-price rows
                    // afterwards.
                    String memberPay = "1001;1002;1003;802;";
                    if (!Utils.isListNull(takeoutfoodbill.getActivity_items())) {
                        for (Takeoutfoodbillactivityitems takeoutfoodbillactivityitems : takeoutfoodbill.getActivity_items()) {
                            // Only coupon types 1 (pmid 1002) and 2 (pmid 802) become rows. Other
                            // types are logged and stay inside totalprice, so they end up in the
                            // 997 remainder.
                            if (takeoutfoodbillactivityitems.getCoupon_type() == 1 || takeoutfoodbillactivityitems.getCoupon_type() == 2) {
                                // New row with every counter zeroed. It is added only when no
                                // existing row with the same pmid is found.
                                PaymentListReq paymentListReq3 = new PaymentListReq();
                                paymentListReq3.setMemberno("");
                                paymentListReq3.setMembername("");
                                paymentListReq3.setMembergrade("");
                                paymentListReq3.setSerialno("");
                                paymentListReq3.setChangeamount(0.0);
                                paymentListReq3.setStoredpay(0);
                                paymentListReq3.setStoredsalepay(0);
                                paymentListReq3.setFreepay(0);
                                paymentListReq3.setPassages(0);
                                paymentListReq3.setPrice(0.0);
                                // Scans the rows built so far so that a second coupon of the same
                                // type adds onto the existing row instead of creating a duplicate
                                // pmid.
                                boolean flag = false;
                                for (PaymentListReq paymentListReqItem : paymentListReqList) {
                                    if (takeoutfoodbillactivityitems.getCoupon_type() == 1 && paymentListReqItem.getPmid().intValue() == 1002) {
                                        flag = true;
                                    } else if (takeoutfoodbillactivityitems.getCoupon_type() == 2 && paymentListReqItem.getPmid().intValue() == 802) {
                                        flag = true;
                                    }
                                    if (flag) {
                                        paymentListReqItem.setPrice(ComputeUtil.add(paymentListReqItem.getPrice().doubleValue(), takeoutfoodbillactivityitems.getDiscount_acmount()));
                                        totalprice = ComputeUtil.sub(totalprice, takeoutfoodbillactivityitems.getDiscount_acmount());
                                        // Merging adds to storedpay rather than recomputing it,
                                        // because storedpay follows sale_money while price follows
                                        // discount_acmount. Two coupons with sale_money 8 and 5
                                        // give storedpay 800 + 500 = 1300.
                                        paymentListReqItem.setStoredpay(paymentListReqItem.getStoredpay() + (int) ComputeUtil.mul(takeoutfoodbillactivityitems.getSale_money(), 100.0));
                                        break;
                                    }
                                }
                                if (!flag) {
                                    if (takeoutfoodbillactivityitems.getCoupon_type() == 1) {
                                        paymentListReq3.setPmid(1002);
                                        // Removes the code from memberPay so the padding step does
                                        // not add a zero row for a pmid that now has a real one.
                                        if (memberPay.indexOf("1002") > -1) {
                                            memberPay = memberPay.replace("1002;", "");
                                        }
                                    }
                                    if (takeoutfoodbillactivityitems.getCoupon_type() == 2) {
                                        paymentListReq3.setPmid(802);
                                        if (memberPay.indexOf("802") > -1) {
                                            memberPay = memberPay.replace("802;", "");
                                        }
                                    }
                                    paymentListReq3.setPrice(takeoutfoodbillactivityitems.getDiscount_acmount());
                                    totalprice = ComputeUtil.sub(totalprice, paymentListReq3.getPrice());
                                    paymentListReq3.setStoredpay((int) ComputeUtil.mul(takeoutfoodbillactivityitems.getSale_money(), 100.0));
                                    paymentListReqList.add(paymentListReq3);
                                }
                            } else {
                                // Only logged: no row is created and the discount stays in
                                // totalprice.
                                logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，小程序外卖活动券类支付方式只对接了1代金券2菜品券，未对接coupon_type=" + takeoutfoodbillactivityitems.getCoupon_type() + "的支付方式，这个支付方式将记到微信外卖折扣");
                            }
                        }
                    }
                    // Merged payments are mapped by wpaytype: 1 and 15 to pmid 2, 2 to pmid 1, 6
                    // to pmid 1001, and 5 to pmid 1003. A repeated pmid merges into the existing
                    // row, as coupons do.
                    if (!Utils.isListNull(takeoutfoodbill.getMerge_pay())) {
                        // Loaded once per order, before the loop, so every wpaytype 6 entry checks
                        // the same list of payment methods.
                        List<Payment> paymentList = paymentDao.getAll();
                        // Running total of wpaytype 15 amounts. These share pmid 2 with wpaytype 1
                        // but are kept out of its storedpay.
                        double wxyouhui = 0;
                        for (Takeoutfoodbillmergepay takeoutfoodbillmergepay : takeoutfoodbill.getMerge_pay()) {
                            if (takeoutfoodbillmergepay.getWpaytype() == 1 || takeoutfoodbillmergepay.getWpaytype() == 5 || takeoutfoodbillmergepay.getWpaytype() == 15 || takeoutfoodbillmergepay.getWpaytype() == 2 || takeoutfoodbillmergepay.getWpaytype() == 6) {
                                PaymentListReq paymentListReq3 = new PaymentListReq();
                                paymentListReq3.setMemberno("");
                                paymentListReq3.setMembername("");
                                paymentListReq3.setMembergrade("");
                                paymentListReq3.setSerialno("");
                                paymentListReq3.setChangeamount(0.0);
                                paymentListReq3.setStoredpay(0);
                                paymentListReq3.setStoredsalepay(0);
                                paymentListReq3.setFreepay(0);
                                paymentListReq3.setPassages(0);
                                paymentListReq3.setPrice(0.0);
                                boolean flag = false;
                                for (PaymentListReq paymentListReqItem : paymentListReqList) {
                                    // The order of entries does not change the result. Paying 50
                                    // with type 1 and 5 with type 15 ends with price 55, wxyouhui
                                    // 5 and storedpay (55 - 5) * 100 = 5000.
                                    if ((takeoutfoodbillmergepay.getWpaytype() == 1 || takeoutfoodbillmergepay.getWpaytype() == 15) && paymentListReqItem.getPmid().intValue() == 2) {
                                        paymentListReqItem.setPrice(ComputeUtil.add(paymentListReqItem.getPrice().doubleValue(), takeoutfoodbillmergepay.getPay_money()));
                                        totalprice = ComputeUtil.sub(totalprice, takeoutfoodbillmergepay.getPay_money());
                                        if (takeoutfoodbillmergepay.getWpaytype() == 15) {
                                            wxyouhui = ComputeUtil.add(wxyouhui, takeoutfoodbillmergepay.getPay_money());
                                        }
                                        // Recomputed from the whole row rather than incremented,
                                        // which is why wxyouhui must already hold every type 15
                                        // amount seen so far.
                                        paymentListReqItem.setStoredpay((int) ComputeUtil.mul(ComputeUtil.sub(paymentListReqItem.getPrice().doubleValue(), wxyouhui), 100.0));
                                        flag = true;
                                        break;
                                    } else if (takeoutfoodbillmergepay.getWpaytype() == 2 && paymentListReqItem.getPmid().intValue() == 1) {
                                        paymentListReqItem.setPrice(ComputeUtil.add(paymentListReqItem.getPrice().doubleValue(), takeoutfoodbillmergepay.getPay_money()));
                                        totalprice = ComputeUtil.sub(totalprice, takeoutfoodbillmergepay.getPay_money());
                                        // Recomputed from the merged price: 20 + 15 gives
                                        // storedpay 3500.
                                        paymentListReqItem.setStoredpay((int) ComputeUtil.mul(paymentListReqItem.getPrice(), 100.0));
                                        flag = true;
                                        break;
                                    } else if (takeoutfoodbillmergepay.getWpaytype() == 6 && paymentListReqItem.getPmid().intValue() == 1001) {
                                        paymentListReqItem.setPrice(ComputeUtil.add(paymentListReqItem.getPrice().doubleValue(), takeoutfoodbillmergepay.getPay_money()));
                                        totalprice = ComputeUtil.sub(totalprice, takeoutfoodbillmergepay.getPay_money());
                                        // storedpay counts for pmid 1001 only when its Payment
                                        // definition exists and its isnoshishouflag is non-zero. A
                                        // missing definition or a flag of 0 gives storedpay 0
                                        // whatever the price.
                                        List<Payment> ps = Utils.isListNull(paymentList) ? new ArrayList<>() : paymentList.stream().filter(x -> x.getPmid() == 1001).collect(Collectors.toList());
                                        if (ps.size() == 0 || ps.get(0).getIsnoshishouflag() == 0) {
                                            paymentListReqItem.setStoredpay(0);
                                        } else {
                                            paymentListReqItem.setStoredpay((int) ComputeUtil.mul(paymentListReqItem.getPrice(), 100.0));
                                        }
                                        flag = true;
                                        break;
                                    } else if (takeoutfoodbillmergepay.getWpaytype() == 5 && paymentListReqItem.getPmid().intValue() == 1003) {
                                        paymentListReqItem.setPrice(ComputeUtil.add(paymentListReqItem.getPrice().doubleValue(), takeoutfoodbillmergepay.getPay_money()));
                                        totalprice = ComputeUtil.sub(totalprice, takeoutfoodbillmergepay.getPay_money());
                                        // Stored-value amounts build up per entry: stored_sale_pay
                                        // goes into both storedpay and storedsalepay, and the rest
                                        // of pay_money goes into freepay.
                                        paymentListReqItem.setStoredpay(paymentListReqItem.getStoredpay() + (int) ComputeUtil.mul(takeoutfoodbillmergepay.getStored_sale_pay(), 100.0));
                                        paymentListReqItem.setStoredsalepay(paymentListReqItem.getStoredsalepay() + (int) ComputeUtil.mul(takeoutfoodbillmergepay.getStored_sale_pay(), 100.0));
                                        // Example: pay_money 30 with stored_sale_pay 25 adds 2500
                                        // to storedpay and storedsalepay and 500 to freepay.
                                        paymentListReqItem.setFreepay(paymentListReqItem.getFreepay() + (int) ComputeUtil.mul(ComputeUtil.sub(takeoutfoodbillmergepay.getPay_money(), takeoutfoodbillmergepay.getStored_sale_pay()), 100.0));
                                        flag = true;
                                        break;
                                    }
                                }
                                if (!flag) {
                                    // New-row path. Wpaytypes 1, 15, 2 and 6 take pay_money as the
                                    // price; wpaytype 5 is handled separately below because its
                                    // counters split the amount.
                                    if (takeoutfoodbillmergepay.getWpaytype() == 1 || takeoutfoodbillmergepay.getWpaytype() == 15 || takeoutfoodbillmergepay.getWpaytype() == 2 || takeoutfoodbillmergepay.getWpaytype() == 6) {
                                        paymentListReq3.setPrice(takeoutfoodbillmergepay.getPay_money());
                                        totalprice = ComputeUtil.sub(totalprice, takeoutfoodbillmergepay.getPay_money());
                                        if (takeoutfoodbillmergepay.getWpaytype() == 1 || takeoutfoodbillmergepay.getWpaytype() == 15) {
                                            paymentListReq3.setPmid(2);
                                            // Passages 4 is set for pmids 2 and 1 only; pmids 1001
                                            // and 1003 keep the 0 set above.
                                            paymentListReq3.setPassages(4);
                                            if (takeoutfoodbillmergepay.getWpaytype() == 1) {
                                                paymentListReq3.setStoredpay((int) ComputeUtil.mul(paymentListReq3.getPrice(), 100.0));
                                            } else if (takeoutfoodbillmergepay.getWpaytype() == 15) {
                                                //微信支付折扣不计储值
                                                paymentListReq3.setStoredpay(0);
                                                // Recording the amount here lets a later wpaytype 1
                                                // merge subtract it when that merge recomputes
                                                // storedpay.
                                                wxyouhui = ComputeUtil.add(wxyouhui, takeoutfoodbillmergepay.getPay_money());
                                            }
                                        } else if (takeoutfoodbillmergepay.getWpaytype() == 2) {
                                            paymentListReq3.setPmid(1);
                                            paymentListReq3.setPassages(4);
                                            paymentListReq3.setStoredpay((int) ComputeUtil.mul(paymentListReq3.getPrice(), 100.0));
                                        } else if (takeoutfoodbillmergepay.getWpaytype() == 6) {
                                            paymentListReq3.setPmid(1001);
                                            if (memberPay.indexOf("1001") > -1) {
                                                memberPay = memberPay.replace("1001;", "");
                                            }
                                            // Same isnoshishouflag rule as the merge branch. The
                                            // 1001 code has already been taken out of memberPay,
                                            // so no zero row duplicates this one.
                                            List<Payment> ps = Utils.isListNull(paymentList) ? new ArrayList<>() : paymentList.stream().filter(x -> x.getPmid() == 1001).collect(Collectors.toList());
                                            if (ps.size() == 0 || ps.get(0).getIsnoshishouflag() == 0) {
                                                paymentListReq3.setStoredpay(0);
                                            } else {
                                                paymentListReq3.setStoredpay((int) ComputeUtil.mul(paymentListReq3.getPrice(), 100.0));
                                            }
                                        }
                                    }
                                    if (takeoutfoodbillmergepay.getWpaytype() == 5) {
                                        paymentListReq3.setPmid(1003);
                                        paymentListReq3.setPrice(takeoutfoodbillmergepay.getPay_money());
                                        totalprice = ComputeUtil.sub(totalprice, takeoutfoodbillmergepay.getPay_money());
                                        paymentListReq3.setStoredpay((int) ComputeUtil.mul(takeoutfoodbillmergepay.getStored_sale_pay(), 100.0));
                                        paymentListReq3.setStoredsalepay((int) ComputeUtil.mul(takeoutfoodbillmergepay.getStored_sale_pay(), 100.0));
                                        // Same split as the merge branch, but the counters are
                                        // assigned rather than added because the row is new.
                                        paymentListReq3.setFreepay((int) ComputeUtil.mul(ComputeUtil.sub(takeoutfoodbillmergepay.getPay_money(), takeoutfoodbillmergepay.getStored_sale_pay()), 100.0));
                                        if (memberPay.indexOf("1003") > -1) {
                                            memberPay = memberPay.replace("1003;", "");
                                        }
                                    }
                                    // Reached for both the wpaytype 1/15/2/6 path and the wpaytype
                                    // 5 path, since the outer condition admits only those five
                                    // types.
                                    paymentListReqList.add(paymentListReq3);
                                }
                            } else {
                                // Unsupported wpaytypes are only logged. Their pay_money is not
                                // subtracted, so the 997 row absorbs it.
                                logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，小程序外卖支付方式只对接了1微信支付2支付宝支付3银行卡4现金5会员卡6积分支付9美团10饿了么12工行刷卡15微信支付折扣，未对接wpaytype=" + takeoutfoodbillmergepay.getWpaytype() + "的支付方式，这个支付方式将记到微信外卖折扣");
                            }
                        }
                    }

                    //未用到的会员类支付方式以0元补齐
                    if (!StringUtils.isEmpty(memberPay) && !"1001;1002;1003;802;".equals(memberPay)) {
                        // Padding happens only when at least one member-type row was created;
                        // otherwise memberPay still equals the initial list and nothing is added.
                        // Example: using only a 1002 coupon leaves 1001;1003;802; and adds three
                        // zero rows.
                        String[] memberPayArr = memberPay.split(";");
                        for (String mapys : memberPayArr) {
                            if (!StringUtils.isEmpty(mapys)) {
                                PaymentListReq paymentListReq3 = new PaymentListReq();
                                // Each zero row copies its properties from paymentListReq, then
                                // gets its own pmid and price 0.
                                BeanUtils.copyProperties(paymentListReq, paymentListReq3);
                                paymentListReq3.setPmid(Integer.valueOf(mapys));
                                paymentListReq3.setPrice(0.0);
                                paymentListReqList.add(paymentListReq3);
                            }
                        }
                    }

                    //总价扣除各支付项后的差额记到997
                    if (totalprice != 0) {
                        // A positive remainder means recorded payments did not cover all of
                        // totalprice; a negative one means they went over it. Example: total 100,
                        // coupon 10 and WeChat 85 leave 5 here. A remainder of exactly 0 adds no
                        // row.
                        benefitPayReq.setPmid(997);
                        benefitPayReq.setPrice(totalprice);
                        paymentListReqList.add(benefitPayReq);
                    }

                }
                // Type 2 for this source only logs. No payment rows are added, so the request
                // carries an empty payment list alongside the reduced amount.
                if (type == 2) {
                    //微信外卖不支持部分退
                    logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，ECO微信小程序外卖不支持部分退，如有请找需求！");
                }
                // A full refund sends a single pmid 2 row with price 0 and storedpay 0.
                if (type == 3) {
                    paymentListReq.setPmid(2);
                    paymentListReq.setPrice(0.0);
                    paymentListReq.setStoredpay(0);
                    paymentListReqList.add(paymentListReq);
                }
                break;
            // This source always uses endprice for the paid row, so unlike the sources below it,
            // the refund type does not change that row.
            case 5:
                paymentListReq.setPmid(994);
                paymentListReq.setPrice(takeoutfoodbill.getEndprice());
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(993);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                // The service-fee row is skipped for full refunds and zero fees. Its pmid comes
                // from the fetched Payment record, and storedpay is set only when that record's
                // isnoshishouflag is 1; otherwise it keeps the template's value.
                if (type != 3 && takeoutfoodbill.getServicemoney() != 0) {
                    Payment payment = paymentDao.get(806);
                    serviceMoneyPaymentListReq.setPmid(payment.getPmid());
                    serviceMoneyPaymentListReq.setPrice(takeoutfoodbill.getServicemoney());
                    if (payment.getIsnoshishouflag() == 1) {
                        serviceMoneyPaymentListReq.setStoredpay((int) ComputeUtil.mul(serviceMoneyPaymentListReq.getPrice(), 100.0));
                    }
                    paymentListReqList.add(serviceMoneyPaymentListReq);
                }
                break;
            case 9:
                paymentListReq.setPmid(992);
                if (type == 1) {
                    paymentListReq.setPrice(takeoutfoodbill.getEndprice());
                } else if (type == 2) {
                    // A partial refund lowers the paid amount by what was actually refunded:
                    // endprice 80 minus refunds of 25 gives 55, and storedpay 5500.
                    paymentListReq.setPrice(ComputeUtil.sub(Double.valueOf(takeoutfoodbill.getEndprice()).doubleValue(), benefitPrice));
                } else if (type == 3) {
                    paymentListReq.setPrice(0.0);
                }
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(991);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                // Same service-fee rule as source 5, using method id 804.
                if (type != 3 && takeoutfoodbill.getServicemoney() != 0) {
                    Payment payment = paymentDao.get(804);
                    serviceMoneyPaymentListReq.setPmid(payment.getPmid());
                    serviceMoneyPaymentListReq.setPrice(takeoutfoodbill.getServicemoney());
                    if (payment.getIsnoshishouflag() == 1) {
                        serviceMoneyPaymentListReq.setStoredpay((int) ComputeUtil.mul(serviceMoneyPaymentListReq.getPrice(), 100.0));
                    }
                    paymentListReqList.add(serviceMoneyPaymentListReq);
                }
                break;
            // Same layout and type rules as source 9, with pmids 996/995 and service-fee method
            // 805.
            case 10:
                paymentListReq.setPmid(996);
                if (type == 1) {
                    paymentListReq.setPrice(takeoutfoodbill.getEndprice());
                } else if (type == 2) {
                    paymentListReq.setPrice(ComputeUtil.sub(Double.valueOf(takeoutfoodbill.getEndprice()).doubleValue(), benefitPrice));
                } else if (type == 3) {
                    paymentListReq.setPrice(0.0);
                }
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(995);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                if (type != 3 && takeoutfoodbill.getServicemoney() != 0) {
                    Payment payment = paymentDao.get(805);
                    serviceMoneyPaymentListReq.setPmid(payment.getPmid());
                    serviceMoneyPaymentListReq.setPrice(takeoutfoodbill.getServicemoney());
                    if (payment.getIsnoshishouflag() == 1) {
                        serviceMoneyPaymentListReq.setStoredpay((int) ComputeUtil.mul(serviceMoneyPaymentListReq.getPrice(), 100.0));
                    }
                    paymentListReqList.add(serviceMoneyPaymentListReq);
                }
                break;
            // Same layout and type rules as source 9, with pmids 981/982 and service-fee method
            // 816.
            case 11:
                paymentListReq.setPmid(981);
                if (type == 1) {
                    paymentListReq.setPrice(takeoutfoodbill.getEndprice());
                } else if (type == 2) {
                    paymentListReq.setPrice(ComputeUtil.sub(Double.valueOf(takeoutfoodbill.getEndprice()).doubleValue(), benefitPrice));
                } else if (type == 3) {
                    paymentListReq.setPrice(0.0);
                }
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(982);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                if (type != 3 && takeoutfoodbill.getServicemoney() != 0) {
                    Payment payment = paymentDao.get(816);
                    serviceMoneyPaymentListReq.setPmid(payment.getPmid());
                    serviceMoneyPaymentListReq.setPrice(takeoutfoodbill.getServicemoney());
                    if (payment.getIsnoshishouflag() == 1) {
                        serviceMoneyPaymentListReq.setStoredpay((int) ComputeUtil.mul(serviceMoneyPaymentListReq.getPrice(), 100.0));
                    }
                    paymentListReqList.add(serviceMoneyPaymentListReq);
                }
                break;
            // Same layout and type rules as source 9, with pmids 814/815 and service-fee method
            // 813.
            case 23:
                paymentListReq.setPmid(814);
                if (type == 1) {
                    paymentListReq.setPrice(takeoutfoodbill.getEndprice());
                } else if (type == 2) {
                    paymentListReq.setPrice(ComputeUtil.sub(Double.valueOf(takeoutfoodbill.getEndprice()).doubleValue(), benefitPrice));
                } else if (type == 3) {
                    paymentListReq.setPrice(0.0);
                }
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(815);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                if (type != 3 && takeoutfoodbill.getServicemoney() != 0) {
                    Payment payment = paymentDao.get(813);
                    serviceMoneyPaymentListReq.setPmid(payment.getPmid());
                    serviceMoneyPaymentListReq.setPrice(takeoutfoodbill.getServicemoney());
                    if (payment.getIsnoshishouflag() == 1) {
                        serviceMoneyPaymentListReq.setStoredpay((int) ComputeUtil.mul(serviceMoneyPaymentListReq.getPrice(), 100.0));
                    }
                    paymentListReqList.add(serviceMoneyPaymentListReq);
                }
                break;
            // Same layout and type rules as source 9, with pmids 808/809 and service-fee method
            // 810.
            case 86:
                paymentListReq.setPmid(808);
                if (type == 1) {
                    paymentListReq.setPrice(takeoutfoodbill.getEndprice());
                } else if (type == 2) {
                    paymentListReq.setPrice(ComputeUtil.sub(Double.valueOf(takeoutfoodbill.getEndprice()).doubleValue(), benefitPrice));
                } else if (type == 3) {
                    paymentListReq.setPrice(0.0);
                }
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(809);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                if (type != 3 && takeoutfoodbill.getServicemoney() != 0) {
                    Payment payment = paymentDao.get(810);
                    serviceMoneyPaymentListReq.setPmid(payment.getPmid());
                    serviceMoneyPaymentListReq.setPrice(takeoutfoodbill.getServicemoney());
                    if (payment.getIsnoshishouflag() == 1) {
                        serviceMoneyPaymentListReq.setStoredpay((int) ComputeUtil.mul(serviceMoneyPaymentListReq.getPrice(), 100.0));
                    }
                    paymentListReqList.add(serviceMoneyPaymentListReq);
                }
                break;
            // Any source not listed above falls back to pmids 811/812 and service-fee method 807,
            // with the same type rules as source 9.
            default:
                paymentListReq.setPmid(811);
                if (type == 1) {
                    paymentListReq.setPrice(takeoutfoodbill.getEndprice());
                } else if (type == 2) {
                    paymentListReq.setPrice(ComputeUtil.sub(Double.valueOf(takeoutfoodbill.getEndprice()).doubleValue(), benefitPrice));
                } else if (type == 3) {
                    paymentListReq.setPrice(0.0);
                }
                paymentListReq.setStoredpay((int) ComputeUtil.mul(paymentListReq.getPrice(), 100.0));
                paymentListReqList.add(paymentListReq);
                benefitPayReq.setPmid(812);
                benefitPayReq.setPrice(benefit);
                paymentListReqList.add(benefitPayReq);
                if (type != 3 && takeoutfoodbill.getServicemoney() != 0) {
                    Payment payment = paymentDao.get(807);
                    serviceMoneyPaymentListReq.setPmid(payment.getPmid());
                    serviceMoneyPaymentListReq.setPrice(takeoutfoodbill.getServicemoney());
                    if (payment.getIsnoshishouflag() == 1) {
                        serviceMoneyPaymentListReq.setStoredpay((int) ComputeUtil.mul(serviceMoneyPaymentListReq.getPrice(), 100.0));
                    }
                    paymentListReqList.add(serviceMoneyPaymentListReq);
                }
                break;
        }
        // The list is attached after the switch, so every branch must have finished adding rows by
        // this point.
        checkOutReq.setPaymentlist(paymentListReqList);
        // Takeoutstatus 0 maps to channels 4 and 1 maps to channels 5. A missing setting defaults
        // to 4, while any other status leaves channels unset.
        Parametersetting parametersetting = cacheService.getParameterSetting();
        if (parametersetting != null) {
            if (parametersetting.getTakeoutstatus() == 0) {
                checkOutReq.setChannels(4);
            } else if (parametersetting.getTakeoutstatus() == 1) {
                checkOutReq.setChannels(5);
            }
        } else {
            checkOutReq.setChannels(4);
        }
        return checkOutReq;
    }

}
