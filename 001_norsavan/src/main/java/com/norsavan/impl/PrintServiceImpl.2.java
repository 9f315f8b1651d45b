package com.norsavan.impl;

import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.ThirdPartBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.PrintService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that turns a checked-out bill into the text blocks of the check-out receipt.
 * Every block is built twice, once 40 characters wide and once 32 wide for 58mm paper, and both
 * copies go to setBillPrinterInfo.
 */
@Service
public class PrintServiceImpl implements PrintService {

    @Autowired
    private DiscountschemeDao discountschemeDao;

    @Autowired
    private BrandparametersetDao brandparametersetDao;

    @Autowired
    private MarketingprogramDao marketingprogramDao;

    @Autowired
    private CacheService cacheService;

    /**
     * Builds the text for the bill check-out print: service and tea charges,
     * totals, discounts, member details and payment lines, in both wide and
     * 58mm layouts.
     */
    @Override
    public String billCheckOutPrint(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, Userinfo userinfo, String computerip, CheckOutReq checkOutReq, List<Billpay> billpaylists,
                                    int billType, List<String> qrCodes,int isbuyin) {
        // billlist and billpaylists must be non-null. Every payment in billpaylists also needs a
        // non-null member number, because the member filter and the payment loop below call equals
        // on it.
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
        printerdevicetypebills = getPrinterDeviceTypeBill(7);

        String posdishesdata = "";
        // With no printer configuration the method returns the empty string before it reads any
        // bill data.
        if (printerdevicetypebills == null) {
            return posdishesdata;
        }

        String blankStr = "";
        // These are line widths in characters. Each printed line is label, then padding from
        // ComputeUtil.getBlank, then value. The padding is computed from label and value together,
        // so both must be passed in the same form they are printed.
        int size = 40;
        int size58 = 32;
        // Becomes 1 once any printed non-member payment has isnoCashboxflag 1. It is passed
        // through to setBillPrinterInfo.
        int isnocashboxflag = 0;
        String teaName = "茶位费";
        String serviceName = "服务费";

        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        // Only the first brand parameter row is read. value3 replaces the tea-charge label and
        // value4 replaces the service-charge label. A null or empty value keeps the default label.
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals("")) {
            teaName = brandparametersets.get(0).getValue3();
        }
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue4() != null && !brandparametersets.get(0).getValue4().equals("")) {
            serviceName = brandparametersets.get(0).getValue4();
        }
        //判断是否显示提示语
        int isprint = 0;
        //三方配置中是否展示提示语
        ThirdPartBean thirdPartBean = cacheService.alipayFreeMoneyValidate();
        // isprint gates the discountable-amount hint further down. It is 1 only when the
        // third-party config exists and its showdiscountflag is 1.
        if ( thirdPartBean != null && thirdPartBean.getShowdiscountflag() == 1) {
            isprint = 1;
        }

        //其他消费
        String otherconsume = "";
        //产品优惠
        String preferential = "";
        //会员信息及会员支付
        String memberInfo = "";
        //非会员支付
        String payinfo = "";

        String totaldishes = "";

        String otherconsume58 = "";
        //产品优惠
        String preferential58 = "";
        //会员信息及会员支付
        String memberInfo58 = "";
        //非会员支付
        String payinfo58 = "";

        // 可优惠提示语
        String candiscount = "";
        String candiscount58 = "";
        boolean flag = false;
        // The check is exact inequality with zero, so negative charges are printed as well.
        if (billlist.getServiceamount() != 0.0) {
            flag = true;
            otherconsume = otherconsume + serviceName;
            blankStr = ComputeUtil.getBlank(serviceName + String.format("%.2f", billlist.getServiceamount()), size);
            otherconsume = otherconsume + blankStr;
            otherconsume = otherconsume + String.format("%.2f", billlist.getServiceamount());

            otherconsume58 = otherconsume58 + serviceName;
            blankStr = ComputeUtil.getBlank(serviceName + String.format("%.2f", billlist.getServiceamount()), size58);
            otherconsume58 = otherconsume58 + blankStr;
            otherconsume58 = otherconsume58 + String.format("%.2f", billlist.getServiceamount());
        }
        if (billlist.getTeaamount() != 0.0) {
            flag = true;
            // A line break is added only between entries, so the block never starts with an empty
            // line.
            if (otherconsume != null && !otherconsume.equals("")) {
                otherconsume = otherconsume + "\r\n";
            }
            otherconsume = otherconsume + teaName;
            blankStr = ComputeUtil.getBlank(teaName + String.format("%.2f", billlist.getTeaamount()), size);
            otherconsume = otherconsume + blankStr;
            otherconsume = otherconsume + String.format("%.2f", billlist.getTeaamount());

            if (otherconsume58 != null && !otherconsume58.equals("")) {
                otherconsume58 = otherconsume58 + "\r\n";
            }
            otherconsume58 = otherconsume58 + teaName;
            blankStr = ComputeUtil.getBlank(teaName + String.format("%.2f", billlist.getTeaamount()), size58);
            otherconsume58 = otherconsume58 + blankStr;
            otherconsume58 = otherconsume58 + String.format("%.2f", billlist.getTeaamount());
        }

        // The dishes subtotal is printed only when a service or tea charge was printed. It ends
        // with its own line break and is put in front, so the block reads subtotal, service, tea.
        // A bill with neither charge leaves otherconsume empty.
        if (flag == true) {
            String totaldishes58 = "菜品合计";
            totaldishes = "菜品合计";
            blankStr = ComputeUtil.getBlank(totaldishes + String.format("%.2f", billlist.getConsume()), size);
            totaldishes = totaldishes + blankStr;
            totaldishes = totaldishes + String.format("%.2f", billlist.getConsume()) + "\r\n";

            blankStr = ComputeUtil.getBlank(totaldishes58 + String.format("%.2f", billlist.getConsume()), size58);
            totaldishes58 = totaldishes58 + blankStr;
            totaldishes58 = totaldishes58 + String.format("%.2f", billlist.getConsume()) + "\r\n";
            otherconsume = totaldishes + otherconsume;
            otherconsume58 = totaldishes58 + otherconsume58;
        }

        // The line is printed when the discount amount is non-zero, or when dstype is 3 and the
        // price difference is non-zero.
        if (billlist.getDiscountamount() != 0 || (billlist.getDstype() == 3 && (billlist.getDiscountamount() != 0 || billlist.getPricediff() !=0 ))) {
            String dsName = "";
            // For dstype 0, 1 and 3 the label comes from the discount scheme. For any other type
            // it comes from the marketing program. Both are looked up by dsid. If the lookup
            // returns null, the label is empty and only the amount is printed.
            if (billlist.getDstype() != 0 && billlist.getDstype() != 1 && billlist.getDstype() != 3){
                Marketingprogram marketingprogram = marketingprogramDao.get(billlist.getDsid());
                if (marketingprogram != null) {
                    dsName = marketingprogram.getProgramname();
                }
            } else {
                Discountscheme discountscheme = new Discountscheme();
                discountscheme = discountschemeDao.get(billlist.getDsid());
                if (discountscheme != null) {
                    dsName = discountscheme.getDsname();
                }
            }
            double discountAmount = 0.0;
            // For dstype 3 the price difference is added in. For example, a discount of 5.00 and a
            // price difference of 2.50 print as 7.50.
            if (Objects.equals(billlist.getDstype(), 3)) {
                discountAmount = billlist.getDiscountamount() + billlist.getPricediff();
            } else {
                discountAmount = billlist.getDiscountamount();
            }
            preferential = preferential + dsName;
            blankStr = ComputeUtil.getBlank(dsName + String.format("%.2f", discountAmount), size);
            preferential = preferential + blankStr;
            preferential = preferential + String.format("%.2f", discountAmount);

            preferential58 = preferential58 + dsName;
            blankStr = ComputeUtil.getBlank(dsName + String.format("%.2f", discountAmount), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", discountAmount);
        }
        // Each further discount line follows the same pattern. A line break goes in only when the
        // block already holds text, and the wide and 58mm copies are checked separately.
        if (billlist.getDandiscountamount() != 0) {
            if (!preferential.equals("")) {
                preferential = preferential + "\r\n";
            }
            preferential = preferential + "单品折扣金额";
            blankStr = ComputeUtil.getBlank("单品折扣金额" + String.format("%.2f", billlist.getDandiscountamount()), size);
            preferential = preferential + blankStr;
            preferential = preferential + String.format("%.2f", billlist.getDandiscountamount());


            if (!preferential58.equals("")) {
                preferential58 = preferential58 + "\r\n";
            }
            preferential58 = preferential58 + "单品折扣金额";
            blankStr = ComputeUtil.getBlank("单品折扣金额" + String.format("%.2f", billlist.getDandiscountamount()), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", billlist.getDandiscountamount());
        }
        if (billlist.getFreeAmount() != 0.0) {
            if (!preferential.equals("")) {
                preferential = preferential + "\r\n";
            }
            preferential = preferential + "赠送金额";
            blankStr = ComputeUtil.getBlank("赠送金额" + String.format("%.2f", billlist.getFreeAmount()), size);
            preferential = preferential + blankStr;
            preferential = preferential + String.format("%.2f", billlist.getFreeAmount());

            if (!preferential58.equals("")) {
                preferential58 = preferential58 + "\r\n";
            }
            preferential58 = preferential58 + "赠送金额";
            blankStr = ComputeUtil.getBlank("赠送金额" + String.format("%.2f", billlist.getFreeAmount()), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", billlist.getFreeAmount());
        }
        if (billlist.getSpecialoffer() != 0.0) {
            if (!preferential.equals("")) {
                preferential = preferential + "\r\n";
            }
            preferential = preferential + "特价优惠";
            blankStr = ComputeUtil.getBlank("特价优惠" + String.format("%.2f", billlist.getSpecialoffer()), size);
            preferential = preferential + blankStr;
            preferential = preferential + String.format("%.2f", billlist.getSpecialoffer());

            if (!preferential58.equals("")) {
                preferential58 = preferential58 + "\r\n";
            }
            preferential58 = preferential58 + "特价优惠";
            blankStr = ComputeUtil.getBlank("特价优惠" + String.format("%.2f", billlist.getSpecialoffer()), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", billlist.getSpecialoffer());
        }

        // The rounding line shows the sum of percentchangeamount and changeamount, with its sign.
        // A positive sum is labelled 抹零 and a negative one 取整. For example, 0.30 + 0.20 prints 抹零
        // 0.50, and -0.40 prints 取整 -0.40.
        if (billlist.getPercentchangeamount() + billlist.getChangeamount() != 0.0) {
            if (!preferential.equals("")) {
                preferential = preferential + "\r\n";
            }
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) > 0.0) {
                preferential = preferential + "抹零";
            }
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) < 0.0) {
                preferential = preferential + "取整";
            }
            // Padding is always measured with 抹零. It has the same length as 取整, so the line width
            // is the same for either label.
            blankStr = ComputeUtil.getBlank("抹零" + String.format("%.2f", (billlist.getPercentchangeamount() + billlist.getChangeamount())), size);
            preferential = preferential + blankStr;
            preferential = preferential + String.format("%.2f", (billlist.getPercentchangeamount() + billlist.getChangeamount()));

            if (!preferential58.equals("")) {
                preferential58 = preferential58 + "\r\n";
            }
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) > 0.0) {
                preferential58 = preferential58 + "抹零";
            }
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) < 0.0) {
                preferential58 = preferential58 + "取整";
            }
            blankStr = ComputeUtil.getBlank("抹零" + String.format("%.2f", (billlist.getPercentchangeamount() + billlist.getChangeamount())), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", (billlist.getPercentchangeamount() + billlist.getChangeamount()));
        }


        // The member section is built only when the bill carries a member number.
        if (billlist.getMemberno() != null && billlist.getMemberno() != "") {
            List<Billpay> billpaylistss = new ArrayList<>();
            // Payments with an empty member number, or with pmid 8, are left out here; the payment
            // loop below prints those. Duplicates are dropped according to Billpay.equals. Each
            // remaining payment opens its own card, name and level block.
            for (Billpay billpaylist : billpaylists) {
                // 过滤掉会员编号为空或为快充卡的支付方式
                if (billpaylist.getMemberno() != null && !billpaylist.getMemberno().equals("") && billpaylist.getPmid() != 8) {
                    if (!billpaylistss.contains(billpaylist)) {
                        billpaylistss.add(billpaylist);
                    }
                }
            }
            for (Billpay memberMoneyForPrint : billpaylistss) {
                if (!memberInfo.equals("")) {
                    memberInfo = memberInfo + "\r\n";
                }

                memberInfo = memberInfo + "会员卡号";
                blankStr = ComputeUtil.getBlank("会员卡号" + memberMoneyForPrint.getMemberno(), size);
                memberInfo = memberInfo + blankStr;
                memberInfo = memberInfo + memberMoneyForPrint.getMemberno();
                memberInfo = memberInfo + "\r\n";

                memberInfo = memberInfo + "会员姓名";
                // Member names are cut to 16 characters wide and 12 characters on 58mm. A
                // 20-character name prints only its first 16 characters. getMembername must be
                // non-null.
                blankStr = ComputeUtil.getBlank("会员姓名" + (memberMoneyForPrint.getMembername().length() < 16 ? memberMoneyForPrint.getMembername() : memberMoneyForPrint.getMembername().substring(0, 16)), size);
                memberInfo = memberInfo + blankStr;
                memberInfo = memberInfo + (memberMoneyForPrint.getMembername().length() < 16 ? memberMoneyForPrint.getMembername() : memberMoneyForPrint.getMembername().substring(0, 16));
                memberInfo = memberInfo + "\r\n";

                memberInfo = memberInfo + "会员等级";
                blankStr = ComputeUtil.getBlank("会员等级" + memberMoneyForPrint.getMembertype(), size);
                memberInfo = memberInfo + blankStr;
                memberInfo = memberInfo + memberMoneyForPrint.getMembertype();

                // 当前会员的支付方式列表(仅支付金额不为0的)
                final String memberno = memberMoneyForPrint.getMemberno();
                // This list holds every payment of this member number with a non-zero amount,
                // taken from the full payment list, not from the de-duplicated one.
                List<Billpay> billpays = billpaylists.stream()
                        .filter((billpay) -> billpay.getMemberno().equals(memberno)
                                && (billpay.getAmount() != 0))
                        .collect(Collectors.toList());
                for (Billpay billpaylist : billpays) {
                    // For pmid 1003 the payment is split into a received line from storedsalepay
                    // and a bonus line from freepay. Both are stored in hundredths: storedsalepay
                    // 8000 and freepay 2000 print as 80.00 and 20.00. Inside this branch only the
                    // 1003 side of each ternary applies.
                    if (billpaylist.getPmid() == 1003) {
                        memberInfo = memberInfo + "\r\n";
                        memberInfo = memberInfo + billpaylist.getPmname() + "实收";
                        blankStr = ComputeUtil.getBlank(billpaylist.getPmname() + "实收" + String.format("%.2f", (billpaylist.getPmid() == 1003 ? billpaylist.getStoredsalepay() / 100.00 : billpaylist.getStoredpay() / 100.00)), size);
                        memberInfo = memberInfo + blankStr;
                        memberInfo = memberInfo + String.format("%.2f", (billpaylist.getPmid() == 1003 ? billpaylist.getStoredsalepay() / 100.00 : billpaylist.getStoredpay() / 100.00));
                        memberInfo = memberInfo + "\r\n";

                        memberInfo = memberInfo + billpaylist.getPmname() + "赠送";
                        blankStr = ComputeUtil.getBlank(billpaylist.getPmname() + "赠送" + String.format("%.2f", (billpaylist.getPmid() == 1003 ? billpaylist.getFreepay() / 100.00 : billpaylist.getAmount() - billpaylist.getStoredpay() / 100.00)), size);
                        memberInfo = memberInfo + blankStr;
                        memberInfo = memberInfo + String.format("%.2f", (billpaylist.getPmid() == 1003 ? billpaylist.getFreepay() / 100.00 : billpaylist.getAmount() - billpaylist.getStoredpay() / 100.00));
                    } else {
                        // Other member payments print amount as it stands, which is already in
                        // currency units and not divided by 100.
                        memberInfo = memberInfo + "\r\n";
                        memberInfo = memberInfo + billpaylist.getPmname();
                        blankStr = ComputeUtil.getBlank(billpaylist.getPmname() + String.format("%.2f", billpaylist.getAmount()), size);
                        memberInfo = memberInfo + blankStr;
                        memberInfo = memberInfo + String.format("%.2f", billpaylist.getAmount());
                    }
                }


                // The 58mm member block repeats the wide block with the narrower width and the
                // 12-character name cut.
                if (!memberInfo58.equals("")) {
                    memberInfo58 = memberInfo58 + "\r\n";
                }
                memberInfo58 = memberInfo58 + "会员卡号";
                blankStr = ComputeUtil.getBlank("会员卡号" + memberMoneyForPrint.getMemberno(), size58);
                memberInfo58 = memberInfo58 + blankStr;
                memberInfo58 = memberInfo58 + memberMoneyForPrint.getMemberno();
                memberInfo58 = memberInfo58 + "\r\n";

                memberInfo58 = memberInfo58 + "会员姓名";
                blankStr = ComputeUtil.getBlank("会员姓名" + (memberMoneyForPrint.getMembername().length() < 12 ? memberMoneyForPrint.getMembername() : memberMoneyForPrint.getMembername().substring(0, 12)), size58);
                memberInfo58 = memberInfo58 + blankStr;
                memberInfo58 = memberInfo58 + (memberMoneyForPrint.getMembername().length() < 12 ? memberMoneyForPrint.getMembername() : memberMoneyForPrint.getMembername().substring(0, 12));
                memberInfo58 = memberInfo58 + "\r\n";

                memberInfo58 = memberInfo58 + "会员等级";
                blankStr = ComputeUtil.getBlank("会员等级" + memberMoneyForPrint.getMembertype(), size58);
                memberInfo58 = memberInfo58 + blankStr;
                memberInfo58 = memberInfo58 + memberMoneyForPrint.getMembertype();

                // 当前会员的支付方式列表(仅支付金额不为0的)
                List<Billpay> billpays58 = billpaylists.stream()
                        .filter((billpay) -> billpay.getMemberno().equals(memberno)
                            && (billpay.getAmount() != 0))
                        .collect(Collectors.toList());
                for (Billpay billpaylist : billpays58) {
                    if (billpaylist.getPmid() == 1003) {
                        memberInfo58 = memberInfo58 + "\r\n";
                        memberInfo58 = memberInfo58 + billpaylist.getPmname() + "实收";
                        blankStr = ComputeUtil.getBlank(billpaylist.getPmname() + "实收" + String.format("%.2f", (billpaylist.getPmid() == 1003 ? billpaylist.getStoredsalepay() / 100.00 : billpaylist.getStoredpay() / 100.00)), size58);
                        memberInfo58 = memberInfo58 + blankStr;
                        memberInfo58 = memberInfo58 + String.format("%.2f", (billpaylist.getPmid() == 1003 ? billpaylist.getStoredsalepay() / 100.00 : billpaylist.getStoredpay() / 100.00));
                        memberInfo58 = memberInfo58 + "\r\n";

                        memberInfo58 = memberInfo58 + billpaylist.getPmname() + "赠送";
                        blankStr = ComputeUtil.getBlank(billpaylist.getPmname() + "赠送" + String.format("%.2f", (billpaylist.getPmid() == 1003 ? billpaylist.getFreepay() / 100.00 : billpaylist.getAmount() - billpaylist.getStoredpay() / 100.00)), size58);
                        memberInfo58 = memberInfo58 + blankStr;
                        memberInfo58 = memberInfo58 + String.format("%.2f", (billpaylist.getPmid() == 1003 ? billpaylist.getFreepay() / 100.00 : billpaylist.getAmount() - billpaylist.getStoredpay() / 100.00));
                    } else {
                        memberInfo58 = memberInfo58 + "\r\n";
                        memberInfo58 = memberInfo58 + billpaylist.getPmname();
                        blankStr = ComputeUtil.getBlank(billpaylist.getPmname() + String.format("%.2f", billpaylist.getAmount()), size58);
                        memberInfo58 = memberInfo58 + blankStr;
                        memberInfo58 = memberInfo58 + String.format("%.2f", billpaylist.getAmount());
                    }
                }
            }

        }
        // This call receives the same payment list before the loop below reads it.
        setMemberConfirm(billType, checkOutReq, billpaylists, billlist, table, userinfo);
        for (int i = 0; i < billpaylists.size(); ++i) {
            // This loop prints payments that carry no member number, and quick-charge card
            // payments (pmid 8). All other member payments were printed in the member section
            // above.
            if (billpaylists.get(i).getMemberno().equals("") || billpaylists.get(i).getPmid() == 8) {
                // A payment with shishoupercent exactly 100 and pmid other than 1 prints its
                // amount only. Every other payment takes the else branch, which adds a received
                // suffix and a discount line.
                if (billpaylists.get(i).getShishoupercent() == 100.00 && billpaylists.get(i).getPmid() != 1) {

                    String pmname = "";
                    // pmtype 10 adds the bill remark in parentheses. pmtype 4 with a coupon amount
                    // adds the purchase price.
                    if (billpaylists.get(i).getPmtype() == 10) {
                        pmname = billpaylists.get(i).getPmname() + "(" + billlist.getRemark() + ")";
                    } else if (billpaylists.get(i).getPmtype() == 4 && !Objects.equals(billpaylists.get(i).getCouponAmount(), "0")) {
                        pmname = billpaylists.get(i).getPmname() + "(购买价" + String.format("%.2f", billpaylists.get(i).getCouponAmount()) + ")";
                    } else {
                        pmname = billpaylists.get(i).getPmname();
                    }
                    if (billpaylists.get(i).getIsnoCashboxflag() == 1) {
                        isnocashboxflag = 1;
                    }
                    // Both buffers get the separator together, so the wide and 58mm texts keep the
                    // same number of lines.
                    if (!payinfo.equals("") || !payinfo58.equals("")) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                    }
                    // 添加快充卡号到小票上
                    if (billpaylists.get(i).getPmid() == 8) {
                        payinfo = payinfo + "快充卡号";
                        blankStr = ComputeUtil.getBlank("快充卡号" + billpaylists.get(i).getMemberno(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getMemberno();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58 + "快充卡号";
                        blankStr = ComputeUtil.getBlank("快充卡号" + billpaylists.get(i).getMemberno(), size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + billpaylists.get(i).getMemberno();
                        payinfo58 = payinfo58 + "\r\n";
                    }
                    // pmname 过长时截断
                    payinfo = payinfo + (pmname.length() > 18 ? pmname.substring(0, 18) : pmname);
                    // Names are cut to 18 characters wide and 6 on 58mm. The padding uses the cut
                    // name plus the amount, so the amount stays right-aligned.
                    blankStr = ComputeUtil.getBlank((pmname.length() > 18 ? pmname.substring(0, 18) + String.format("%.2f", billpaylists.get(i).getAmount()) : pmname + String.format("%.2f", billpaylists.get(i).getAmount())), size);
                    payinfo = payinfo + blankStr;
                    payinfo = payinfo + String.format("%.2f", billpaylists.get(i).getAmount());

                    payinfo58 = payinfo58 + (pmname.length() > 6 ? pmname.substring(0, 6) : pmname);
                    blankStr = ComputeUtil.getBlank((pmname.length() > 6 ? pmname.substring(0, 6) + String.format("%.2f", billpaylists.get(i).getAmount()) : pmname + String.format("%.2f", billpaylists.get(i).getAmount())), size58);
                    payinfo58 = payinfo58 + blankStr;
                    payinfo58 = payinfo58 + String.format("%.2f", billpaylists.get(i).getAmount());

                    // For a cash payment (pmid 3) with change, an extra line shows the tendered
                    // sum, which is amount plus change, followed by the change. For example, 85.00
                    // with 15.00 change prints 收现金100.00(找零15.00). The padding is added after that
                    // text.
                    if (billpaylists.get(i).getPmid() == 3 && billpaylists.get(i).getChangeamount() != 0.00) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo = payinfo + "收现金" + String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(), billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0.00 ? "" : ("(找零" + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")"));
                        payinfo58 = payinfo58 + "收现金" + String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(), billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0.00 ? "" : ("(找零" + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")"));

                        blankStr = ComputeUtil.getBlank("收现金" + String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(), billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0.00 ? "" : ("(找零" + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")")), size);
                        payinfo = payinfo + blankStr;

                        blankStr = ComputeUtil.getBlank("收现金" + String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(), billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0.00 ? "" : ("(找零" + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")")), size58);
                        payinfo58 = payinfo58 + blankStr;
                    }
                    // Serial numbers are printed on their own line for pmtype 3 and 4 here. In the
                    // else branch, pmtype 4 carries its serial in the name instead.
                    if (billpaylists.get(i).getPmtype() == 3 || billpaylists.get(i).getPmtype() == 4) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo = payinfo + billpaylists.get(i).getSerialno();
                        payinfo58 = payinfo58 + billpaylists.get(i).getSerialno();
                    }

                    // Null charge-account fields are set to the empty string on the caller's
                    // Billpay objects themselves. This stops string concatenation from printing
                    // "null".
                    if (billpaylists.get(i).getGzcompany() == null) {
                        billpaylists.get(i).setGzcompany("");
                    }
                    if (billpaylists.get(i).getGzcustom() == null) {
                        billpaylists.get(i).setGzcustom("");
                    }
                    if (billpaylists.get(i).getGzphone() == null) {
                        billpaylists.get(i).setGzphone("");
                    }
                    // A charge-account payment (pmid 803) adds customer, contact, phone and a
                    // signature line. These labels are at most 5 characters, so the 6-character
                    // cut on 58mm leaves them whole.
                    if (billpaylists.get(i).getPmid() == 803) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo = payinfo + "挂账客户";
                        blankStr = ComputeUtil.getBlank("挂账客户" + billpaylists.get(i).getGzcompany(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getGzcompany();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58 + ("挂账客户".length() > 6 ? "挂账客户".substring(0, 6) : "挂账客户");
                        blankStr = ComputeUtil.getBlank("挂账客户".length() > 6 ? "挂账客户".substring(0, 6) : ("挂账客户" + billpaylists.get(i).getGzcompany()), size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + billpaylists.get(i).getGzcompany();
                        payinfo58 = payinfo58 + "\r\n";

                        payinfo = payinfo + "联系人";
                        blankStr = ComputeUtil.getBlank("联系人" + billpaylists.get(i).getGzcustom(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getGzcustom();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58 + ("联系人".length() > 6 ? "联系人".substring(0, 6) : "联系人");
                        blankStr = ComputeUtil.getBlank("联系人".length() > 6 ? "联系人".substring(0, 6) : ("联系人" + billpaylists.get(i).getGzcustom()), size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + billpaylists.get(i).getGzcustom();
                        payinfo58 = payinfo58 + "\r\n";

                        payinfo = payinfo + "电话";
                        blankStr = ComputeUtil.getBlank("电话" + billpaylists.get(i).getGzphone(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getGzphone();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58 + ("电话".length() > 6 ? "电话".substring(0, 6) : "电话");
                        blankStr = ComputeUtil.getBlank("电话".length() > 6 ? "电话".substring(0, 6) : ("电话" + billpaylists.get(i).getGzphone()), size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + billpaylists.get(i).getGzphone();
                        payinfo58 = payinfo58 + "\r\n";

                        payinfo = payinfo + "挂账人签字";
                        blankStr = ComputeUtil.getBlank("挂账人签字", size);
                        payinfo = payinfo + blankStr;

                        payinfo58 = payinfo58 + ("挂账人签字".length() > 6 ? "挂账人签字".substring(0, 6) : "挂账人签字");
                        blankStr = ComputeUtil.getBlank("挂账人签字".length() > 6 ? "电话".substring(0, 6) : ("挂账人签字"), size58);
                        payinfo58 = payinfo58 + blankStr;
                    }
                } else {
                    String pmname = "";
                    if (billpaylists.get(i).getPmtype() == 10) {
                        // pmtype 10 shows the received suffix plus the remark. pmtype 4 with a
                        // coupon amount shows its serial number in the name. Cash keeps the plain
                        // name. All other methods get the received suffix.
                        pmname = billpaylists.get(i).getPmname() + "实收" + "(" + billlist.getRemark() + ")";
                    } else if (billpaylists.get(i).getPmtype() == 4 && !Objects.equals(billpaylists.get(i).getCouponAmount(), "0")) {
                        pmname = billpaylists.get(i).getPmname() + "(" + billpaylists.get(i).getSerialno() + ")";
                    } else if (billpaylists.get(i).getPmid() == 3) {
                        pmname = billpaylists.get(i).getPmname();
                    } else {
                        pmname = billpaylists.get(i).getPmname() + "实收";
                    }
                    if (billpaylists.get(i).getIsnoCashboxflag() == 1) {
                        isnocashboxflag = 1;
                    }

                    if (!payinfo.equals("") || !payinfo58.equals("")) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                    }

                    // 添加快充卡号到小票上
                    if (billpaylists.get(i).getPmid() == 8) {
                        payinfo = payinfo + "快充卡号";
                        blankStr = ComputeUtil.getBlank("快充卡号" + billpaylists.get(i).getMemberno(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getMemberno();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58 + "快充卡号";
                        blankStr = ComputeUtil.getBlank("快充卡号" + billpaylists.get(i).getMemberno(), size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + billpaylists.get(i).getMemberno();
                        payinfo58 = payinfo58 + "\r\n";
                    }
                    // pmname 过长时截断
                    payinfo = payinfo + (pmname.length() > 18 ? pmname.substring(0, 18) : pmname);
                    blankStr = ComputeUtil.getBlank(pmname.length() > 18 ? pmname.substring(0, 18) + String.format("%.2f", billpaylists.get(i).getPmid() == 1003 ? (billpaylists.get(i).getAmount()) : (billpaylists.get(i).getStoredpay() / 100.00)) : (pmname + String.format("%.2f", billpaylists.get(i).getPmid() == 1003 || billpaylists.get(i).getPmtype() == 4 || billpaylists.get(i).getPmid() == 3 ? (billpaylists.get(i).getAmount()) : (billpaylists.get(i).getStoredpay() / 100.00 == 0.00 ? billpaylists.get(i).getAmount() : billpaylists.get(i).getStoredpay() / 100.00))), size);
                    payinfo = payinfo + blankStr;
                    // The printed amount follows these rules. pmid 1003, pmtype 4 and cash print
                    // amount. Other methods print storedpay in hundredths, or amount when
                    // storedpay is zero. For example, storedpay 4500 prints 45.00, and storedpay 0
                    // with amount 50.00 prints 50.00.
                    payinfo = payinfo + String.format("%.2f", billpaylists.get(i).getPmid() == 1003 || billpaylists.get(i).getPmtype() == 4 || billpaylists.get(i).getPmid() == 3 ? (billpaylists.get(i).getAmount()) : (billpaylists.get(i).getStoredpay() / 100.00 == 0.00 ? billpaylists.get(i).getAmount() : billpaylists.get(i).getStoredpay() / 100.00));

                    payinfo58 = payinfo58 + (pmname.length() > 6 ? pmname.substring(0, 6) : pmname);
                    blankStr = ComputeUtil.getBlank(pmname.length() > 6 ? pmname.substring(0, 6) + String.format("%.2f", billpaylists.get(i).getPmid() == 1003 ? (billpaylists.get(i).getAmount()) : (billpaylists.get(i).getStoredpay() / 100.00 == 0.00 ? billpaylists.get(i).getAmount() : billpaylists.get(i).getStoredpay() / 100.00)) : (pmname + String.format("%.2f", billpaylists.get(i).getPmid() == 1003 || billpaylists.get(i).getPmtype() == 4 || billpaylists.get(i).getPmid() == 3 ? (billpaylists.get(i).getAmount()) : (billpaylists.get(i).getStoredpay() / 100.00 == 0.00 ? billpaylists.get(i).getAmount() : billpaylists.get(i).getStoredpay() / 100.00))), size58);
                    payinfo58 = payinfo58 + blankStr;
                    payinfo58 = payinfo58 + String.format("%.2f", billpaylists.get(i).getPmid() == 1003 || billpaylists.get(i).getPmtype() == 4 || billpaylists.get(i).getPmid() == 3 ? (billpaylists.get(i).getAmount()) : (billpaylists.get(i).getStoredpay() / 100.00 == 0.00 ? billpaylists.get(i).getAmount() : billpaylists.get(i).getStoredpay() / 100.00));

                    if (billpaylists.get(i).getPmid() == 3 && billpaylists.get(i).getChangeamount() != 0.00) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo = payinfo + "收现金" + String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(), billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0.00 ? "" : ("(找零" + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")"));
                        payinfo58 = payinfo58 + "收现金" + String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(), billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0.00 ? "" : ("(找零" + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")"));

                        blankStr = ComputeUtil.getBlank("收现金" + String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(), billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0.00 ? "" : ("(找零" + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")")), size);
                        payinfo = payinfo + blankStr;

                        blankStr = ComputeUtil.getBlank("收现金" + String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(), billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0.00 ? "" : ("(找零" + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")")), size58);
                        payinfo58 = payinfo58 + blankStr;
                    }
                    // Only pmtype 3 gets a separate serial line here, because pmtype 4 already
                    // shows its serial in the name.
                    if (billpaylists.get(i).getPmtype() == 3) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo = payinfo + billpaylists.get(i).getSerialno();
                        payinfo58 = payinfo58 + billpaylists.get(i).getSerialno();
                    }

                    if (billpaylists.get(i).getGzcompany() == null) {
                        billpaylists.get(i).setGzcompany("");
                    }
                    if (billpaylists.get(i).getGzcustom() == null) {
                        billpaylists.get(i).setGzcustom("");
                    }
                    if (billpaylists.get(i).getGzphone() == null) {
                        billpaylists.get(i).setGzphone("");
                    }
                    if (billpaylists.get(i).getPmid() == 803) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo = payinfo + "挂账客户";
                        blankStr = ComputeUtil.getBlank("挂账客户" + billpaylists.get(i).getGzcompany(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getGzcompany();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58 + ("挂账客户".length() > 6 ? "挂账客户".substring(0, 6) : "挂账客户");
                        blankStr = ComputeUtil.getBlank("挂账客户".length() > 6 ? "挂账客户".substring(0, 6) : ("挂账客户" + billpaylists.get(i).getGzcompany()), size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + billpaylists.get(i).getGzcompany();
                        payinfo58 = payinfo58 + "\r\n";

                        payinfo = payinfo + "联系人";
                        blankStr = ComputeUtil.getBlank("联系人" + billpaylists.get(i).getGzcustom(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getGzcustom();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58 + ("联系人".length() > 6 ? "联系人".substring(0, 6) : "联系人");
                        blankStr = ComputeUtil.getBlank("联系人".length() > 6 ? "联系人".substring(0, 6) : ("联系人" + billpaylists.get(i).getGzcustom()), size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + billpaylists.get(i).getGzcustom();
                        payinfo58 = payinfo58 + "\r\n";

                        payinfo = payinfo + "电话";
                        blankStr = ComputeUtil.getBlank("电话" + billpaylists.get(i).getGzphone(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getGzphone();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58 + ("电话".length() > 6 ? "电话".substring(0, 6) : "电话");
                        blankStr = ComputeUtil.getBlank("电话".length() > 6 ? "电话".substring(0, 6) : ("电话" + billpaylists.get(i).getGzphone()), size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + billpaylists.get(i).getGzphone();
                        payinfo58 = payinfo58 + "\r\n";

                        payinfo = payinfo + "挂账人签字";
                        blankStr = ComputeUtil.getBlank("挂账人签字", size);
                        payinfo = payinfo + blankStr;

                        payinfo58 = payinfo58 + ("挂账人签字".length() > 6 ? "挂账人签字".substring(0, 6) : "挂账人签字");
                        blankStr = ComputeUtil.getBlank("挂账人签字".length() > 6 ? "电话".substring(0, 6) : ("挂账人签字"), size58);
                        payinfo58 = payinfo58 + blankStr;
                    }
                    // For pmid 1003 the discount is amount minus freepay in hundredths. For
                    // example, amount 100.00 and freepay 1500 print 85.00.
                    if (billpaylists.get(i).getPmid() == 1003) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo = payinfo + billpaylists.get(i).getPmname() + "优惠";
                        payinfo58 = payinfo58 + billpaylists.get(i).getPmname() + "优惠";
                        blankStr = ComputeUtil.getBlank(billpaylists.get(i).getPmname() + "优惠" + String.format("%.2f", (billpaylists.get(i).getAmount() - billpaylists.get(i).getFreepay() / 100.00)), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + String.format("%.2f", (billpaylists.get(i).getAmount() - billpaylists.get(i).getFreepay() / 100.00));

                        blankStr = ComputeUtil.getBlank(billpaylists.get(i).getPmname() + "优惠" + String.format("%.2f", (billpaylists.get(i).getAmount() - billpaylists.get(i).getFreepay() / 100.00)), size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + String.format("%.2f", (billpaylists.get(i).getAmount() - billpaylists.get(i).getFreepay() / 100.00));
                    } else if (billpaylists.get(i).getPmid() != 3) {
                        // A coupon line shows sale price, merchant receipt and discount, and it is
                        // written to the wide layout only. With storedpay 0 the receipt equals
                        // amount and the discount is 0.00. With storedpay 4000 and amount 50.00
                        // the receipt is 40.00 and the discount is 10.00.
                        if (billpaylists.get(i).getPmtype() == 4) {
                            payinfo = payinfo + "\r\n";
                            payinfo58 = payinfo58 + "\r\n";
                            if (billpaylists.get(i).getStoredpay() / 100.00 == 0.00) {
                                payinfo = payinfo + "售卖价" + String.format("%.2f", billpaylists.get(i).getCouponAmount()) + "," + "商家实收" + String.format("%.2f", billpaylists.get(i).getAmount()) + ",优惠" + String.format("%.2f", billpaylists.get(i).getStoredpay() / 100.00);
                            } else {
                                payinfo = payinfo + "售卖价" + String.format("%.2f", billpaylists.get(i).getCouponAmount()) + "," + "商家实收" + String.format("%.2f", billpaylists.get(i).getStoredpay() / 100.00) + ",优惠" + String.format("%.2f", billpaylists.get(i).getAmount() - billpaylists.get(i).getStoredpay() / 100.00);
                            }
                        } else {
                            payinfo = payinfo + "\r\n";
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo = payinfo + billpaylists.get(i).getPmname() + "优惠";
                            payinfo58 = payinfo58 + billpaylists.get(i).getPmname() + "优惠";
                            // The discount is amount minus storedpay in hundredths. For example,
                            // amount 60.00 and storedpay 5400 print 6.00. For pmid 1 with
                            // storedpay 0, the printed discount is 0.00.
                            blankStr = ComputeUtil.getBlank(billpaylists.get(i).getPmname() + "优惠" + String.format("%.2f", (billpaylists.get(i).getStoredpay() == 0.00 && billpaylists.get(i).getPmid() == 1) ? (billpaylists.get(i).getStoredpay() / 100.00) : (billpaylists.get(i).getAmount() - billpaylists.get(i).getStoredpay() / 100.00)), size);
                            payinfo = payinfo + blankStr;
                            payinfo = payinfo + String.format("%.2f", (billpaylists.get(i).getStoredpay() == 0.00 && billpaylists.get(i).getPmid() == 1) ? (billpaylists.get(i).getStoredpay() / 100.00) : (billpaylists.get(i).getAmount() - billpaylists.get(i).getStoredpay() / 100.00));

                            blankStr = ComputeUtil.getBlank(billpaylists.get(i).getPmname() + "优惠" + String.format("%.2f", (billpaylists.get(i).getStoredpay() == 0.00 && billpaylists.get(i).getPmid() == 1) ? (billpaylists.get(i).getStoredpay() / 100.00) : (billpaylists.get(i).getAmount() - billpaylists.get(i).getStoredpay() / 100.00)), size58);
                            payinfo58 = payinfo58 + blankStr;
                            payinfo58 = payinfo58 + String.format("%.2f", (billpaylists.get(i).getStoredpay() == 0.00 && billpaylists.get(i).getPmid() == 1) ? (billpaylists.get(i).getStoredpay() / 100.00) : (billpaylists.get(i).getAmount() - billpaylists.get(i).getStoredpay() / 100.00));
                        }
                    }
                }
            }
        }
        // When no non-member payment lines were printed, a trailing line break is dropped from the
        // member blocks.
        if (payinfo.equals("") && payinfo58.equals("")) {
            if (memberInfo.endsWith("\r\n")) {
                memberInfo = memberInfo.substring(0, (memberInfo.length() - 2));
            }
            if (memberInfo58.endsWith("\r\n")) {
                memberInfo58 = memberInfo58.substring(0, (memberInfo58.length() - 4));
            }
        }

        //不可参与折扣
        if (billlist.getUnfavorableamount() != -1.00 && isprint == 1) {
            candiscount = candiscount + "注：不可参与口碑优惠/券优惠/其他优惠金额为：" + String.format("%.2f", billlist.getUnfavorableamount());
        }
        //参与折扣
        if (billlist.getFavorableamount() != -1.00 && isprint == 1) {
            candiscount = candiscount + ",可参与优惠金额为：" + String.format("%.2f", billlist.getFavorableamount());
        }


        // Every block reaches setBillPrinterInfo only through these keys, so each key name must
        // stay paired with its block.
        Map<String, Object> priceMap = new HashMap<>();
        priceMap.put("otherconsume", otherconsume);
        priceMap.put("preferential", preferential);
        priceMap.put("payinfo", payinfo);
        priceMap.put("memberInfo", memberInfo);
        priceMap.put("candiscount", candiscount);

        priceMap.put("candiscount58", candiscount58);
        priceMap.put("otherconsume58", otherconsume58);
        priceMap.put("preferential58", preferential58);
        priceMap.put("payinfo58", payinfo58);
        priceMap.put("memberInfo58", memberInfo58);
        Organizations organizations = cacheService.getOrganizations();
        Parametersetting parametersetting = cacheService.getParameterSetting();

        // The check-out QR code is passed only when checkoutogn is 1; otherwise it is empty. Both
        // cached objects must be non-null.
        priceMap.put("checkoutorprecode", parametersetting.getCheckoutogn() == 1 ? organizations.getCheckoutqr() : "");

        posdishesdata = setBillPrinterInfo(printerdevicetypebills, billlist, billdetailedlists, userinfo, table, priceMap, computerip, 2, billType, isnocashboxflag, qrCodes, isbuyin);

        return posdishesdata;
    }

}
