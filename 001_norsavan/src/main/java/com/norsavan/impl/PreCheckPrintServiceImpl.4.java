package com.norsavan.impl;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.PrintUtils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.RefundRecordsDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.BillFormatSetting;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Language;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Payment;
import com.norsavan.model.RefundRecords;
import com.norsavan.model.Table;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PreCheckPrintService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that turns one bill into the text blocks of a pre-check receipt. Each block is
 * built three times: for the 80 paper at 40 columns, for the 58 paper at 32 columns, and a second
 * 58 variant ("582") that uses getNameBlank or getZHLineStr and adds a full-width space plus two
 * spaces before each amount.
 */
@Service
public class PreCheckPrintServiceImpl implements PreCheckPrintService {
    @Autowired
    private DiscountschemeDao discountschemeDao;
    @Autowired
    private PaymentDao paymentDao;
    @Autowired
    private MarketingprogramDao marketingprogramDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private RefundRecordsDao refundRecordsDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;

    /**
     * Fills priceMap with the receipt blocks for one language. The blocks are other charges,
     * discounts, member info, payments, totals and the discount-eligibility notes. The caller's
     * billpaylists is changed in place: coupon rows are merged, a takeaway balancing row may be
     * added or adjusted, and null gz fields become "". billDiscounts is read only for dstype 6 or
     * 7, and when handleDb is true it is replaced by a fresh database read. isnocashboxflag is an
     * int passed by value, so the assignments below change only the local copy. isprint only gates
     * the two candiscount notes.
     */
    void setlanguagesinfoforcheck(List<BillDiscount> billDiscounts, boolean handleDb, Map<String, Object> priceMap,
                                          Language language, Billlist billlist, Parametersetting parametersetting, int isprint,
                                          List<Billpay> billpaylists, int isnocashboxflag) {
        String otherconsume = "";//其他消费
        String otherconsume_single = "";//其他消费
        String preferential = "";//优惠信息
        String preferential_single = "";//优惠信息
        String memberInfo = "";//会员信息
        String payinfo = "";//支付信息
        String preferential_member = "";
        String preferential_notmember = "";
        String otherconsume58 = "";//其他消费
        String otherconsume582 = "";//其他消费
        String preferential58 = "";//优惠信息
        String preferential582 = "";//优惠信息
        String memberInfo58 = "";//会员信息
        String memberInfo582 = "";//会员信息
        String payinfo58 = "";//支付信息
        String payinfo582 = "";//支付信息
        String candiscount = "";
        String candiscount58 = "";
        String candiscount582 = "";
        String jineHeji = "";//金额合计
        String xiaofeiHeji = "";//消费合计
        //多语言名称
        String teaName = "";
        String serviceName = "";
        String packingCharges = "";
        String tickTimeOutName = "";//超时费
        String minuteName = "";//分钟
        //用于空格填充
        String blankStr = "";
        // Both widths are in characters. The refund rules below repeat 40 and 32 as literals.
        int size = 40;//一行总共个数
        int size58 = 32;
        teaName = cacheService.getTeaName(language);
        serviceName = cacheService.getServiceName(language);
        packingCharges = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Packingcharges");
        tickTimeOutName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "overtimecharge");
        minuteName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "minute");
        boolean flag = false;
        Organizations organizations = cacheService.getOrganizations();
        //超时费
        if (billlist.getTimeoutprice() != 0) {
            flag = true;
            //处理多语言
            otherconsume = otherconsume + PrintUtils.getLineStr(tickTimeOutName + "(" + billlist.getTickdelay() + minuteName + ")", String.format("%.2f", billlist.getTimeoutprice()), size);
            otherconsume58 = otherconsume58 + PrintUtils.getLineStr(tickTimeOutName + "(" + billlist.getTickdelay() + minuteName + ")", String.format("%.2f", billlist.getTimeoutprice()), size58);
            otherconsume582 = otherconsume582 + tickTimeOutName + "(" + billlist.getTickdelay() + minuteName + ")";
            //空格填充个数
            blankStr = ComputeUtil.getNameBlank(tickTimeOutName + "(" + billlist.getTickdelay() + minuteName + ")" + String.format("%.2f", billlist.getTimeoutprice()), size58);
            // 582 padding: getNameBlank is measured from the label and amount together, then a
            // full-width space and two spaces come before the amount. Any change to the label or
            // amount text must be mirrored in the padding argument.
            otherconsume582 = otherconsume582 + blankStr + "　  ";
            otherconsume582 = otherconsume582 + String.format("%.2f", billlist.getTimeoutprice()) + "\r\n";
        }
        //服务费
        if (billlist.getServiceamount() != 0) {
            flag = true;
            // A line break is added only before a second or later line, so the block never starts
            // with an empty line. The 582 variant ends every line with "\r\n" itself, so it needs
            // no such check.
            if (!StringUtils.isEmpty(otherconsume)) {
                otherconsume = otherconsume + "\r\n";
            }
            if (!StringUtils.isEmpty(otherconsume58)) {
                otherconsume58 = otherconsume58 + "\r\n";
            }
            //处理多语言
            otherconsume = otherconsume + PrintUtils.getLineStr(serviceName, String.format("%.2f", billlist.getServiceamount()), size);
            otherconsume58 = otherconsume58 + PrintUtils.getLineStr(serviceName, String.format("%.2f", billlist.getServiceamount()), size58);
            otherconsume582 = otherconsume582 + serviceName;
            blankStr = ComputeUtil.getNameBlank(serviceName + String.format("%.2f", billlist.getServiceamount()), size58);
            otherconsume582 = otherconsume582 + blankStr + "　  ";
            otherconsume582 = otherconsume582 + String.format("%.2f", billlist.getServiceamount()) + "\r\n";
        }
        //茶位费
        if (billlist.getTeaamount() != 0) {
            flag = true;
            if (!StringUtils.isEmpty(otherconsume)) {
                otherconsume = otherconsume + "\r\n";
            }
            if (!StringUtils.isEmpty(otherconsume58)) {
                otherconsume58 = otherconsume58 + "\r\n";
            }
            //处理多语言
            otherconsume = otherconsume + PrintUtils.getLineStr(teaName, String.format("%.2f", billlist.getTeaamount()), size);
            otherconsume58 = otherconsume58 + PrintUtils.getLineStr(teaName, String.format("%.2f", billlist.getTeaamount()), size58);
            otherconsume582 = otherconsume582 + teaName;
            blankStr = ComputeUtil.getNameBlank(teaName + String.format("%.2f", billlist.getTeaamount()), size58);
            otherconsume582 = otherconsume582 + blankStr + "　  ";
            otherconsume582 = otherconsume582 + String.format("%.2f", billlist.getTeaamount()) + "\r\n";
        }
        //小费
        if (billlist.getGratuity() != 0) {
            flag = true;
            if (!StringUtils.isEmpty(otherconsume)) {
                otherconsume = otherconsume + "\r\n";
            }
            if (!StringUtils.isEmpty(otherconsume58)) {
                otherconsume58 = otherconsume58 + "\r\n";
            }
            //处理多语言
            otherconsume = otherconsume + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Gratuity"), String.format("%.2f", billlist.getGratuity()), size);
            otherconsume58 = otherconsume58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Gratuity"), String.format("%.2f", billlist.getGratuity()), size58);
            otherconsume582 = otherconsume582 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Gratuity");
            blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Gratuity") + String.format("%.2f", billlist.getGratuity()), size58);
            otherconsume582 = otherconsume582 + blankStr + "　  ";
            otherconsume582 = otherconsume582 + String.format("%.2f", billlist.getGratuity()) + "\r\n";
        }
        // 打包费
        if (billlist.getPacking() != 0) {
            flag = true;
            if (!StringUtils.isEmpty(otherconsume)) {
                otherconsume = otherconsume + "\r\n";
            }
            if (!StringUtils.isEmpty(otherconsume58)) {
                otherconsume58 = otherconsume58 + "\r\n";
            }
            otherconsume = otherconsume + PrintUtils.getLineStr(packingCharges, String.format("%.2f", billlist.getPacking()), size);
            otherconsume58 = otherconsume58 + PrintUtils.getLineStr(packingCharges, String.format("%.2f", billlist.getPacking()), size58);
            otherconsume582 = otherconsume582 + packingCharges;
            blankStr = ComputeUtil.getNameBlank(packingCharges + String.format("%.2f", billlist.getPacking()), size58);
            otherconsume582 = otherconsume582 + blankStr + "　  ";
            otherconsume582 = otherconsume582 + String.format("%.2f", billlist.getPacking()) + "\r\n";
        }
        // A dashed rule of exactly size or size58 characters closes the charge block, but only
        // when at least one charge was printed.
        if (flag) {
            otherconsume = otherconsume + "\r\n";
            for (int i = 0; i < size; i++) {
                otherconsume = otherconsume + "-";
            }
            otherconsume58 = otherconsume58 + "\r\n";
            for (int i = 0; i < size58; i++) {
                otherconsume58 = otherconsume58 + "-";
            }
            for (int i = 0; i < size58; i++) {
                otherconsume582 = otherconsume582 + "-";
            }
        }
        //是否属于单品销售条件
        boolean singleSaleFlag = (parametersetting.getIsprint() == 1 || parametersetting.getIsprint() == 2);
        // The dish total line is prepended only when there is at least one extra charge. Without
        // charges no dish subtotal is printed.
        if (flag) {
            //处理多语言
            String totaldishes = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totaldish");
            // In single-sale mode the dish total is net of every per-item reduction and of
            // packing. Example: consume 100, dandiscountamount 10, specialoffer 5, pricediff 0,
            // freeAmount 3, buyagainamount 2 and packing 4 give 76.00. Otherwise only packing is
            // removed, giving 96.00.
            double dishTotalPrice = billlist.getConsume();
            if (singleSaleFlag) {
                dishTotalPrice = ComputeUtil.sub(dishTotalPrice, billlist.getDandiscountamount());
                dishTotalPrice = ComputeUtil.sub(dishTotalPrice, billlist.getSpecialoffer());
                dishTotalPrice = ComputeUtil.sub(dishTotalPrice, billlist.getPricediff());
                dishTotalPrice = ComputeUtil.sub(dishTotalPrice, billlist.getFreeAmount());
                dishTotalPrice = ComputeUtil.sub(dishTotalPrice, billlist.getBuyagainamount().doubleValue());
                //菜品合计减去打包费
                dishTotalPrice = ComputeUtil.sub(dishTotalPrice, billlist.getPacking());
                blankStr = ComputeUtil.getBlank(totaldishes + String.format("%.2f", dishTotalPrice), size);
                totaldishes = totaldishes + blankStr;
                totaldishes = totaldishes + String.format("%.2f", dishTotalPrice) + "\r\n";
                // In single-sale mode the 80 dish total goes only into otherconsume_single and
                // otherconsume keeps just the charge lines. The 58 blocks below get the total
                // prepended in both modes.
                otherconsume_single = totaldishes + otherconsume;
            } else {
                blankStr = ComputeUtil.getBlank(totaldishes + String.format("%.2f", (ComputeUtil.sub(dishTotalPrice, billlist.getPacking()))), size);
                totaldishes = totaldishes + blankStr;
                totaldishes = totaldishes + String.format("%.2f", (ComputeUtil.sub(dishTotalPrice, billlist.getPacking()))) + "\r\n";
                otherconsume = totaldishes + otherconsume;
            }

            //处理多语言
            String totaldishes58 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totaldish");
            String totaldishes582 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totaldish");
            double dishTotalPrice58 = billlist.getConsume();
            if (singleSaleFlag) //是单品销售条件
            {
                dishTotalPrice58 = ComputeUtil.sub(dishTotalPrice58, billlist.getDandiscountamount());
                dishTotalPrice58 = ComputeUtil.sub(dishTotalPrice58, billlist.getSpecialoffer());
                dishTotalPrice58 = ComputeUtil.sub(dishTotalPrice58, billlist.getPricediff());
                dishTotalPrice58 = ComputeUtil.sub(dishTotalPrice58, billlist.getFreeAmount());
                dishTotalPrice58 = ComputeUtil.sub(dishTotalPrice58, billlist.getBuyagainamount().doubleValue());
                //菜品合计减去打包费
                dishTotalPrice58 = ComputeUtil.sub(dishTotalPrice58, billlist.getPacking());
                blankStr = ComputeUtil.getBlank(totaldishes58 + String.format("%.2f", dishTotalPrice58), size58);
                totaldishes58 = totaldishes58 + blankStr;
                totaldishes58 = totaldishes58 + String.format("%.2f", dishTotalPrice58) + "\r\n";
                otherconsume58 = totaldishes58 + otherconsume58;
                blankStr = ComputeUtil.getNameBlank(totaldishes582 + String.format("%.2f", dishTotalPrice58), size58);
                totaldishes582 = totaldishes582 + blankStr + "　  ";
                totaldishes582 = totaldishes582 + String.format("%.2f", dishTotalPrice58) + "\r\n";
                otherconsume582 = totaldishes582 + otherconsume582;
            } else {
                blankStr = ComputeUtil.getBlank(totaldishes58 + String.format("%.2f", (ComputeUtil.sub(dishTotalPrice58, billlist.getPacking()))), size58);
                totaldishes58 = totaldishes58 + blankStr;
                totaldishes58 = totaldishes58 + String.format("%.2f", (ComputeUtil.sub(dishTotalPrice58, billlist.getPacking()))) + "\r\n";
                otherconsume58 = totaldishes58 + otherconsume58;
                blankStr = ComputeUtil.getNameBlank(totaldishes582 + String.format("%.2f", (ComputeUtil.sub(dishTotalPrice58, billlist.getPacking()))), size58);
                totaldishes582 = totaldishes582 + blankStr + "　  ";
                totaldishes582 = totaldishes582 + String.format("%.2f", (ComputeUtil.sub(dishTotalPrice58, billlist.getPacking()))) + "\r\n";
                otherconsume582 = totaldishes582 + otherconsume582;
            }
        }
        //消费合计
        xiaofeiHeji += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalconsumption");
        // This padding is measured from consume plus service plus tea only, while the printed
        // value also includes gratuity and timeout charge.
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalconsumption") + String.format("%.2f", ComputeUtil.add(ComputeUtil.add(billlist.getConsume(), billlist.getServiceamount()), billlist.getTeaamount())), size);
        xiaofeiHeji += blankStr;
        // xfhj sums consume, service, tea, gratuity and timeout charge. Example: 100 + 10 + 5 + 3
        // + 2 = 120.00. Packing is not added. xfhj is reused as the target total for the takeaway
        // balancing below.
        double xfhj = ComputeUtil.add(ComputeUtil.add(ComputeUtil.add(billlist.getConsume(), billlist.getServiceamount()), billlist.getTeaamount()), ComputeUtil.add(billlist.getGratuity(), billlist.getTimeoutprice()));
        xiaofeiHeji += String.format("%.2f", (xfhj));
        // jineHeji exists only in single-sale mode and stays "" otherwise. It is consume minus the
        // same per-item reductions as the dish total, plus service, tea, gratuity and timeout
        // charge. Packing is neither added nor removed here. Example: 100 - 10 - 5 - 0 - 3 - 2 +
        // 10 + 5 + 3 + 2 = 100.00.
        if (singleSaleFlag) { //是单品销售条件
            jineHeji += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalamount");
            double priceTotal = billlist.getConsume();
            priceTotal = ComputeUtil.sub(priceTotal, billlist.getDandiscountamount());
            priceTotal = ComputeUtil.sub(priceTotal, billlist.getSpecialoffer());
            priceTotal = ComputeUtil.sub(priceTotal, billlist.getPricediff());
            priceTotal = ComputeUtil.sub(priceTotal, billlist.getFreeAmount());
            priceTotal = ComputeUtil.sub(priceTotal, billlist.getBuyagainamount().doubleValue());
            priceTotal = ComputeUtil.add(priceTotal, billlist.getServiceamount());
            priceTotal = ComputeUtil.add(priceTotal, billlist.getTeaamount());
            priceTotal = ComputeUtil.add(priceTotal, billlist.getGratuity());
            priceTotal = ComputeUtil.add(priceTotal, billlist.getTimeoutprice());
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalamount") + String.format("%.2f", priceTotal), size);
            jineHeji += blankStr;
            jineHeji += String.format("%.2f", (priceTotal));
        }
        // Type 3 bills enter this block on either a discount or a price difference. All other
        // types need a non-zero discountamount.
        if (billlist.getDstype() == 3 && ((billlist.getDiscountamount() != 0) || (billlist.getPricediff() != 0))) {
            String dsName = "";
            double discountAmount = billlist.getDiscountamount();
            double discountAmount58 = billlist.getDiscountamount();
            //ompSchema 非0时使用会员折扣名称
            if (cacheService.getOmpSchema() != 0) {
                dsName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberdiscount");
            } else {
                //处理多语言
                Discountscheme discountscheme = new Discountscheme();
                discountscheme = discountschemeDao.get(billlist.getDsid());
                if (discountscheme != null) {
                    dsName = languageDicService.baseDataTranslate(language.getLanguageid(),"discountscheme",discountscheme.getDsid(),discountscheme.getDsname());
                }
                // preferential_member is filled only when ompSchema is 0 and the discount is
                // non-zero. With a non-zero ompSchema it stays "".
                if (billlist.getDiscountamount() != 0) {
                    preferential_member += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberdiscountprint");
                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberdiscountprint") + String.format("%.2f", discountAmount), size);
                    preferential_member += blankStr;
                    preferential_member += String.format("%.2f", discountAmount);
                }
            }
            // Only the non-member line shows the discount plus pricediff. Example: discount 8 and
            // pricediff 2 print 10.00 there, while discountAmount58 and the member line keep 8.00.
            discountAmount = ComputeUtil.add(billlist.getPricediff(), discountAmount);
            //处理多语言
            preferential_notmember += dsName;
            blankStr = ComputeUtil.getBlank(dsName + String.format("%.2f", discountAmount), size);
            preferential_notmember += blankStr;
            preferential_notmember += String.format("%.2f", discountAmount);

            if (!"".equals(preferential58)) {
                preferential58 = preferential58 + "\r\n";
            }
            if (!"".equals(preferential582)) {
                preferential582 = preferential582 + "\r\n";
            }
            // In single-sale mode the 58 blocks show only the member discount line, and only for a
            // positive discountamount, without pricediff. Outside single-sale mode they show the
            // scheme name with the combined amount. Single-sale mode with a discount of 0 or less
            // adds nothing to the 58 blocks.
            if (singleSaleFlag && billlist.getDiscountamount() > 0) { //是单品销售条件
                preferential58 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberdiscountprint");
                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberdiscountprint") + String.format("%.2f", discountAmount58), size58);
                preferential58 += blankStr;
                preferential58 += String.format("%.2f", discountAmount58);
                preferential582 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberdiscountprint");
                blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberdiscountprint") + String.format("%.2f", discountAmount58), size58);
                preferential582 = preferential582 + blankStr + "　  ";
                preferential582 += String.format("%.2f", discountAmount58);
            } else if (!singleSaleFlag) {
                preferential58 += dsName;
                blankStr = ComputeUtil.getBlank(dsName + String.format("%.2f", discountAmount), size58);
                preferential58 += blankStr;
                preferential58 += String.format("%.2f", discountAmount);
                preferential582 += dsName;
                blankStr = ComputeUtil.getNameBlank(dsName + String.format("%.2f", discountAmount), size58);
                preferential582 = preferential582 + blankStr + "　  ";
                preferential582 += String.format("%.2f", discountAmount);
            }

        } else if (billlist.getDstype() != 3 && (billlist.getDiscountamount() != 0)) {
            String dsName = "";
            // Name source by dstype: 0 and 1 read the discount scheme, 4, 5 and 7 use the activity
            // label, and anything else reads a marketing program by the same dsid. An unknown id
            // leaves the name "", so only the amount prints.
            if (billlist.getDstype() == 0 || billlist.getDstype() == 1) {
                //处理多语言
                Discountscheme discountscheme = new Discountscheme();
                discountscheme = discountschemeDao.get(billlist.getDsid());
                if (discountscheme != null) {
                    dsName = languageDicService.baseDataTranslate(language.getLanguageid(),"discountscheme",discountscheme.getDsid(),discountscheme.getDsname());
                }
            } else if (billlist.getDstype() == 4) {
                dsName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "activitydiscount");
            } else if (billlist.getDstype() == 5 || billlist.getDstype() == 7) {
                dsName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "activitydiscount");
            } else {
                //处理多语言
                Marketingprogram marketingprogram = marketingprogramDao.get(billlist.getDsid());
                if (marketingprogram != null) {
                    dsName = languageDicService.baseDataTranslate(language.getLanguageid(),"marketingprogram",marketingprogram.getProgramid(),marketingprogram.getProgramname());
                }
            }
            double discountAmount = 0;
            double orderDiscountAmount = 0;
            double orderDiscountPercent = 0;
            // Types 6 and 7 take their amounts from the BillDiscount rows rather than from the
            // bill. If several rows share a type, the last one wins. With handleDb false the
            // passed list is used as given, and a null or empty list leaves both amounts 0, so
            // nothing prints.
            if (billlist.getDstype() == 6 || billlist.getDstype() == 7) {
                List<String> billids = new ArrayList<>();
                billids.add(billlist.getBillid());
                if (handleDb) {
                    billDiscounts = billDao.getBillDiscountByBillid(billids);
                }
                if (!Utils.isListNull(billDiscounts)) {
                    for (BillDiscount billDiscount : billDiscounts) {
                        // Only the HD09 and ZK10 row types are read. Other types are ignored.
                        if ("HD09".equals(billDiscount.getDiscount_type())) {
                            discountAmount = billDiscount.getDiscount_amount();
                        } else if ("ZK10".equals(billDiscount.getDiscount_type())) {
                            orderDiscountAmount = billDiscount.getDiscount_amount();
                            orderDiscountPercent = billDiscount.getDiscount_count();
                        }
                    }
                }
            } else {
                discountAmount = billlist.getDiscountamount();
            }
            if (discountAmount != 0) {
                preferential += dsName;
                blankStr = ComputeUtil.getBlank(dsName + String.format("%.2f", discountAmount), size);
                preferential += blankStr;
                preferential += String.format("%.2f", discountAmount);
                preferential58 += dsName;
                blankStr = ComputeUtil.getBlank(dsName + String.format("%.2f", discountAmount), size58);
                preferential58 += blankStr;
                preferential58 += String.format("%.2f", discountAmount);
                preferential582 = preferential582 + dsName;
                blankStr = ComputeUtil.getNameBlank(dsName + String.format("%.2f", discountAmount), size58);
                preferential582 = preferential582 + blankStr + "　  ";
                preferential582 += String.format("%.2f", discountAmount);
            }
            if (orderDiscountAmount != 0) {
                // The percent is a double, so 10 prints as "(10.0%)". The line gets a leading
                // "\r\n" because an HD09 line may precede it.
                dsName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Orderdiscount") + "（" + orderDiscountPercent + "%）";
                if (!"".equals(preferential)) {
                    preferential += "\r\n";
                }
                preferential += dsName;
                blankStr = ComputeUtil.getBlank(dsName + String.format("%.2f", orderDiscountAmount), size);
                preferential += blankStr;
                preferential += String.format("%.2f", orderDiscountAmount);
                if (!"".equals(preferential58)) {
                    preferential58 += "\r\n";
                }
                preferential58 += dsName;
                blankStr = ComputeUtil.getBlank(dsName + String.format("%.2f", orderDiscountAmount), size58);
                preferential58 += blankStr;
                preferential58 += String.format("%.2f", orderDiscountAmount);
                if (!"".equals(preferential582)) {
                    preferential582 += "\r\n";
                }
                preferential582 += dsName;
                blankStr = ComputeUtil.getNameBlank(dsName + String.format("%.2f", orderDiscountAmount), size58);
                preferential582 = preferential582 + blankStr + "　  ";
                preferential582 += String.format("%.2f", orderDiscountAmount);
            }
        }
        // Each per-item line goes to preferential_single for the 80 paper. The 58 blocks receive
        // it only outside single-sale mode, because in that mode these amounts are already taken
        // off the dish total.
        if (billlist.getDandiscountamount() != 0) {
            //处理多语言
            if (!"".equals(preferential_single)) {
                preferential_single = preferential_single + "\r\n";
            }
            preferential_single += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Singleproductdiscount");
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Singleproductdiscount") + String.format("%.2f", billlist.getDandiscountamount()), size);
            preferential_single += blankStr;
            preferential_single += String.format("%.2f", billlist.getDandiscountamount());
            if (!singleSaleFlag) {
                if (!"".equals(preferential58)) {
                    preferential58 = preferential58 + "\r\n";
                }
                if (!"".equals(preferential582)) {
                    preferential582 = preferential582 + "\r\n";
                }
                preferential58 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Singleproductdiscount");
                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Singleproductdiscount") + String.format("%.2f", billlist.getDandiscountamount()), size58);
                preferential58 += blankStr;
                preferential58 += String.format("%.2f", billlist.getDandiscountamount());
                preferential582 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Singleproductdiscount");
                blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Singleproductdiscount") + String.format("%.2f", billlist.getDandiscountamount()), size58);
                preferential582 = preferential582 + blankStr + "　  ";
                preferential582 += String.format("%.2f", billlist.getDandiscountamount());
            }
        }

        if (billlist.getFreeAmount() != 0) {
            //处理多语言
            if (!"".equals(preferential_single)) {
                preferential_single = preferential_single + "\r\n";
            }
            preferential_single += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Giftamount");
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Giftamount") + String.format("%.2f", billlist.getFreeAmount()), size);
            preferential_single += blankStr;
            preferential_single += String.format("%.2f", billlist.getFreeAmount());
            if (!singleSaleFlag) {
                if (!"".equals(preferential58)) {
                    preferential58 = preferential58 + "\r\n";
                }
                preferential58 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Giftamount");
                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Giftamount") + String.format("%.2f", billlist.getFreeAmount()), size58);
                preferential58 += blankStr;
                preferential58 += String.format("%.2f", billlist.getFreeAmount());
                if (!"".equals(preferential582)) {
                    preferential582 = preferential582 + "\r\n";
                }
                preferential582 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Giftamount");
                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Giftamount") + String.format("%.2f", billlist.getFreeAmount()), size58);
                preferential582 = preferential582 + blankStr + "　  ";
                preferential582 += String.format("%.2f", billlist.getFreeAmount());
            }
        }

        if (billlist.getSpecialoffer() != 0) {
            //处理多语言
            if (!"".equals(preferential_single)) {
                preferential_single = preferential_single + "\r\n";
            }
            preferential_single += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Specialoffer");
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Specialoffer") + String.format("%.2f", billlist.getSpecialoffer()), size);
            preferential_single += blankStr;
            preferential_single += String.format("%.2f", billlist.getSpecialoffer());
            if (!singleSaleFlag) {
                if (!"".equals(preferential58)) {
                    preferential58 = preferential58 + "\r\n";
                }
                preferential58 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Specialoffer");
                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Specialoffer") + String.format("%.2f", billlist.getSpecialoffer()), size58);
                preferential58 += blankStr;
                preferential58 += String.format("%.2f", billlist.getSpecialoffer());
                if (!"".equals(preferential582)) {
                    preferential582 = preferential582 + "\r\n";
                }
                preferential582 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Specialoffer");
                blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Specialoffer") + String.format("%.2f", billlist.getSpecialoffer()), size58);
                preferential582 = preferential582 + blankStr + "　  ";
                preferential582 += String.format("%.2f", billlist.getSpecialoffer());
            }
        }
        // The two change amounts are summed and printed signed. Example: 0.30 + 0.20 = 0.50 takes
        // the Zeroing label, and -0.50 takes the Rounding label. An exact 0 skips the block.
        if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) != 0) {
            if (!"".equals(preferential)) {
                preferential += "\r\n";
            }
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) > 0) {
                //处理多语言
                preferential += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zeroing");
            }
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) < 0) {
                //处理多语言
                preferential += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Rounding");
            }
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zeroing") + String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount()), size);
            preferential += blankStr;
            preferential += String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount());

            if (!"".equals(preferential58)) {
                preferential58 += "\r\n";
            }
            if (!"".equals(preferential582)) {
                preferential582 += "\r\n";
            }
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) > 0) {
                //处理多语言
                preferential58 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zeroing");
                preferential582 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zeroing");
            }
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) < 0) {
                //处理多语言
                preferential58 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Rounding");
                preferential582 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Rounding");
            }
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zeroing") + String.format("%.2f", (billlist.getPercentchangeamount() + billlist.getChangeamount())), size58);
            preferential58 += blankStr;
            preferential58 += String.format("%.2f", (billlist.getPercentchangeamount() + billlist.getChangeamount()));
            blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zeroing") + String.format("%.2f", (billlist.getPercentchangeamount() + billlist.getChangeamount())), size58);
            preferential582 = preferential582 + blankStr + "　  ";
            preferential582 += String.format("%.2f", (billlist.getPercentchangeamount() + billlist.getChangeamount()));
        }

        double indiscountAmount = 0; //记录优惠金额
        double indiscountAmount58 = 0;
        String indiscountspayment = "";
        String indiscountspayment58 = "";
        int ispaymentsplit80 = -1;
        int ispaymentsplit58 = -1;
        // A papertype of 58 fills the 58 settings and any other value fills the 80 settings. If
        // several rows share a type, the last one wins. ispaymentsplit stays -1, which is treated
        // as split mode, for a paper with no row.
        List<BillFormatSetting> billFormatSettingList = printerdevicetypebillDao.getBillFormatSetting();
        billFormatSettingList.remove(null);

        if (!Utils.isListNull(billFormatSettingList)) {
            for (BillFormatSetting billFormatSetting : billFormatSettingList) {
                if (billFormatSetting.getPapertype() == 58) {
                    indiscountspayment58 = billFormatSetting.getIndiscountspayment();
                    ispaymentsplit58 = billFormatSetting.getIspaymentsplit();
                } else {
                    indiscountspayment = billFormatSetting.getIndiscountspayment();
                    ispaymentsplit80 = billFormatSetting.getIspaymentsplit();
                }
            }
        }
        //判断是否有会员标识
        if (billlist.getMemberno() != null && billlist.getMemberno() != "" && (billpaylists.stream().filter(item -> !StringUtils.isEmpty(item.getMemberno()) && item.getPmid() != 8).count()) > 0) {
            StringBuilder vipPrint80 = new StringBuilder();
            StringBuilder vipPrint58 = new StringBuilder();
            StringBuilder vipPrint582 = new StringBuilder();
            //用于会员优惠参与打印
            StringBuilder vipPrint80_d = new StringBuilder();
            StringBuilder vipPrint58_d = new StringBuilder();
            StringBuilder vipPrint582_d = new StringBuilder();

            if (Utils.isListNull(billFormatSettingList)) {
                doVipConsumePrint(organizations.getIspaymentsplit(), language, billpaylists, vipPrint80, vipPrint58, vipPrint582);
            } else {
                // Both keys must be present in the returned map. A missing key yields null, and
                // unboxing it into the double throws. The returned values replace the zero
                // starting totals, and the loop below keeps adding to them.
                Map<String, Double> map = doVipConsumePrintNew(ispaymentsplit58, ispaymentsplit80, language, billpaylists, vipPrint80, vipPrint58, vipPrint582, indiscountAmount, indiscountAmount58, indiscountspayment58, indiscountspayment,
                        vipPrint80_d, vipPrint58_d, vipPrint582_d);
                indiscountAmount = map.get("indiscountAmount");
                indiscountAmount58 = map.get("indiscountAmount58");
            }
            memberInfo += vipPrint80.toString();
            memberInfo58 += vipPrint58.toString();
            memberInfo582 += vipPrint582.toString();
            //会员优惠参与打印
            preferential += vipPrint80_d.toString();
            preferential58 += vipPrint58_d.toString();
            preferential582 += vipPrint582_d.toString();
        }
        //处理优惠券结算条数合并
        List<Billpay> couponPays = new ArrayList<>();
        // These rows are merged into one row per pmid so that several coupons of the same kind
        // print as one line with a count. The same filter is repeated at the grouping and at the
        // removal below, and all three copies must stay identical.
        if (billpaylists.stream().filter(item -> item.getPmtype() == 8 || item.getPmid() == 7 || item.getPmid() == 26 || ((item.getPmid() == 802 || item.getPmid() == 1002) && StringUtils.isEmpty(item.getMemberno()))).count() > 0) {
            Map<Integer, List<Billpay>> couponsPay = billpaylists.stream().filter(item -> item.getPmtype() == 8 || item.getPmid() == 7 || item.getPmid() == 26 || ((item.getPmid() == 802 || item.getPmid() == 1002) && StringUtils.isEmpty(item.getMemberno()))).collect(Collectors.groupingBy(item -> item.getPmid()));
            couponsPay.entrySet().forEach(entry -> {
                Billpay pay = new Billpay();
                // The first row of each group is the template for every field that is not summed,
                // such as pmname, pmtype, memberno and serialno.
                BeanUtils.copyProperties(entry.getValue().get(0), pay);
                pay.setAmount(entry.getValue().stream().mapToDouble(item -> item.getAmount()).sum());
                pay.setStoredpay(entry.getValue().stream().mapToInt(item -> item.getStoredpay()).sum());
                // freepay is recomputed as amount in cents minus storedpay. Example: amount 50.00
                // and storedpay 4000 give 5000 - 4000 = 1000.
                pay.setFreepay(entry.getValue().stream().mapToInt(item -> (int) (item.getAmount() * 100) - item.getStoredpay()).sum());
                pay.setCouponAmount(entry.getValue().stream().mapToDouble(item -> item.getCouponAmount()).sum());
                // pmnum becomes the number of merged rows, and feeds the "(n" + Zhang + ")" suffix
                // on the printed name. Example: three merged rows print "(3…)".
                pay.setPmnum(entry.getValue().size());
                couponPays.add(pay);
            });
        }
        // The originals are removed and the merged rows appended, so coupon lines always print
        // after every other payment. Both steps act on the caller's list.
        billpaylists.removeAll(billpaylists.stream().filter(item -> item.getPmtype() == 8 || item.getPmid() == 7 || item.getPmid() == 26 || ((item.getPmid() == 802 || item.getPmid() == 1002) && StringUtils.isEmpty(item.getMemberno()))).collect(Collectors.toList()));
        billpaylists.addAll(couponPays);
        //增加外卖折扣列项
        if (billlist.getTatype() == 86) {
            boolean exists = false;
            double heji = 0;
            for (Billpay billpay : billpaylists) {
                heji = ComputeUtil.add(heji, billpay.getAmount());
                if (billpay.getPmid() == 809) {
                    exists = true;
                }
            }
            // Example: xfhj 100.00 and payments summing to 85.00 add 15.00. A negative difference
            // reduces the 809 amount instead. This runs after the coupon merge, so merged amounts
            // are included in heji.
            double subHj = ComputeUtil.sub(xfhj, heji);
            if (exists) {
                billpaylists.stream().forEach(bp -> {
                    if (bp.getPmid() == 809) {
                        bp.setAmount(ComputeUtil.add(bp.getAmount(), subHj));
                    }
                });
            } else {
                // The new row is given empty strings and zero values so that later checks such as
                // "".equals(getMemberno()) and the serial and remark tests behave as for a plain
                // non-member row. shishoupercent 100 makes it take the full-receipt branch.
                Billpay billpay = new Billpay();
                billpay.setMemberno("");
                billpay.setMembername("");
                billpay.setSerialno("");
                billpay.setChangeamount(0.0);
                billpay.setStoredpay(0);
                billpay.setStoredsalepay(0);
                billpay.setFreepay(0);
                billpay.setPassages(0);
                billpay.setAmount(subHj);
                billpay.setPmid(809);
                billpay.setPmtype(11);
                billpay.setPaymode(0);
                billpay.setIsnoshishouflag(0);
                billpay.setShishoupercent(100.0);
                billpay.setPmname("澳觅外卖折扣");
                billpaylists.add(billpay);
            }
        }
        // With no format settings, one organization-level split flag drives both paper widths and
        // nothing is routed to the discount section. Otherwise each paper follows its own setting
        // and payment list.
        if (Utils.isListNull(billFormatSettingList)) {
            for (int i = 0; i < billpaylists.size(); i++) {
                Billpay billpay = billpaylists.get(i);
                //判断会员条件
                if ("".equals(billpay.getMemberno()) || billpay.getPmid() == 8) {
                    // Same grouping as the format-settings path further down: the pmid exclusions
                    // apply only to the shishoupercent test, and any row matching one of the ||
                    // terms after it enters this branch whatever its percentage.
                    if (billpay.getShishoupercent() == 100 && billpay.getPmid() != 1 && billpay.getPmid() != 2 &&
                            billpay.getPmid() != 100004 && billpay.getPmid() != 100005 && billpay.getPmid() != 100006 &&
                            billpay.getPmid() != 100007 && billpay.getPmid() != 24 && billpay.getPmid() != 21 && billpay.getPmid() != 22
                            || billpay.getPmid() == 23 || billpay.getPmtype() == 8 || billpay.getPmid() == 7 || billpay.getPmid() == 26 || ((billpay.getPmid() == 802 || billpay.getPmid() == 1002) && StringUtils.isEmpty(billpay.getMemberno()))) {
                        String couponLeftStr = "";
                        String pmname = "";
                        if(organizations.getIspaymentsplit() == 0){
                            //挂账名称，修改为备注名称
                            if (billpay.getPmtype() == 10) {
                                pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billlist.getRemark() + ")";
                            } else if (billpay.getPmid() == 7 || billpay.getPmid() == 26) {
                                pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billpay.getPmnum() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zhang") + ")";
                                if (parametersetting.getMeituansplit() == 0) {
                                    // Customer price is (storedpay - platformDiscount)/100,
                                    // merchant receipt is storedpay/100, and the discount is
                                    // freepay/100. Example: storedpay 4000, platformDiscount 500
                                    // and freepay 1000 give 35.00, 40.00 and 10.00. This only
                                    // shows when the split setting from parametersetting is 0.
                                    couponLeftStr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Customerpurchaseprice") + String.format("%.2f", (billpay.getStoredpay() - billpay.getPlatformDiscount()) / 100.0) + "," + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Merchantreceipt") + String.format("%.2f", (billpay.getStoredpay() / 100.0)) + "," + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "youhui") + String.format("%.2f", (billpay.getFreepay() / 100.0));
                                }
                            } else if (billpay.getPmtype() == 8 || ((billpay.getPmid() == 802 || billpay.getPmid() == 1002) && StringUtils.isEmpty(billpay.getMemberno()))) {
                                // Grouping is (pmtype 8 and shishoupercent not 100) or (802/1002
                                // with no member number). The discount shown is amount minus
                                // storedpay/100. Example: amount 50.00 and storedpay 4000 give
                                // 10.00.
                                if (billpay.getPmtype() == 8 && billpay.getShishoupercent() != 100 || ((billpay.getPmid() == 802 || billpay.getPmid() == 1002) && StringUtils.isEmpty(billpay.getMemberno()))) {
                                    couponLeftStr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Customerpurchaseprice") + String.format("%.2f", billpay.getCouponAmount()) + "," + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Merchantreceipt") + String.format("%.2f", (billpay.getStoredpay() / 100.0)) + "," + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "youhui") + String.format("%.2f", (billpay.getAmount() - billpay.getStoredpay() / 100.0));
                                }

                                pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billpay.getPmnum() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zhang") + ")";

                            } else {
                                pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname());
                            }
                        }else{
                            if (billpay.getPmtype() == 10) {
                                pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billlist.getRemark() + ")";
                            } else if (billpay.getPmid() == 7 || billpay.getPmid() == 26) {
                                pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billpay.getPmnum() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zhang") + ")";
                            } else if (billpay.getPmtype() == 8 || ((billpay.getPmid() == 802 || billpay.getPmid() == 1002) && StringUtils.isEmpty(billpay.getMemberno()))) {
                                pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billpay.getPmnum() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zhang") + ")";

                            } else {
                                pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname());
                            }
                        }

                        if (billpay.getGratuity() != 0) {
                            pmname = pmname + "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "IncludingGratuity") + billpay.getGratuity() + ")";
                        }
                        if (billpay.getIsnoCashboxflag() == 1) {
                            isnocashboxflag = 1;
                        }

                        // This branch checks all three strings before adding a separator, while
                        // the else branch checks only the 80 and 58 strings. The separator keeps
                        // each payment on its own line without a leading blank line.
                        if (!"".equals(payinfo) || !"".equals(payinfo58) || !"".equals(payinfo582)) {
                            payinfo = payinfo + "\r\n";
                            //对应58打印
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + "\r\n";
                        }

                        //增加及时充值卡号码
                        if (billpay.getPmid() == 8) {
                            payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size);
                            payinfo = payinfo + "\r\n";
                            //对应58打印
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                            payinfo58 = payinfo58 + "\r\n";
                            //58打印的方法改变
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                            payinfo582 = payinfo582 + "\r\n";


                        }
                        // On the 80 paper the name is cut at 16 characters here, and at 18 in the
                        // other branches. The rest goes on its own line. Example: a 20-character
                        // name prints 16 characters beside the amount and 4 below.
                        payinfo = payinfo + PrintUtils.getLineStr(pmname.length() > 16 ? pmname.substring(0, 16) : pmname, String.format("%.2f", billpay.getAmount()), size);
                        if (pmname.length() > 16) {
                            payinfo = payinfo + "\r\n";
                            payinfo = payinfo + pmname.substring(16);
                        }
                        if (!StringUtils.isEmpty(billpay.getPayremark())) {
                            payinfo = payinfo + "\r\n";
                            payinfo = payinfo + billpay.getPayremark().replace("#", ";");
                        }
                        //对应58打印,  12个字符
                        payinfo58 = payinfo58 + PrintUtils.getLineStr(pmname.length() > 12 ? pmname.substring(0, 12) : pmname, String.format("%.2f", billpay.getAmount()), size58);
                        //58特定的位数
                        payinfo582 = payinfo582 + PrintUtils.getZHLineStr(pmname.length() > 12 ? pmname.substring(0, 12) : pmname, String.format("%.2f", billpay.getAmount()), size58);
                        if (pmname.length() > 12) {
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo58 = payinfo58 + pmname.substring(12);
                            //58特定的位数
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo582 = payinfo582 + pmname.substring(12);
                        }
                        if (!StringUtils.isEmpty(billpay.getPayremark())) {
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo58 = payinfo58 + billpay.getPayremark().replace("#", ";");
                            //58特定的位数
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo582 = payinfo582 + billpay.getPayremark().replace("#", ";");
                        }
                        //现金
                        if (billpay.getPmid() == 3 || billpay.getPmtype() == 1) {
                            // The change line prints only for cash (pmid 3 or pmtype 1) with
                            // non-zero change. The tendered figure is amount plus change. Example:
                            // amount 85.00 and change 15.00 print 100.00 followed by the change of
                            // 15.00.
                            if (billpay.getChangeamount() != 0) {
                                payinfo = payinfo + "\r\n";
                                //对应58打印
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                        + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));
                                //58打印对应的名称
                                payinfo58 = payinfo58 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                        + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));
                                //58特定打印，多一列
                                payinfo582 = payinfo582 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                        + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));

                                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size);
                                payinfo = payinfo + blankStr;
                                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size58);
                                payinfo58 = payinfo58 + blankStr;

                                blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size58);
                                payinfo582 = payinfo582 + blankStr + "　  ";

                            }
                        }

                        // In this branch the serial number follows pmtype 3 and pmid 23 even when
                        // it is blank. The stored-pay branch requires a non-blank serial and
                        // covers pmids 21 and 22 instead of 23.
                        if (billpay.getPmtype() == 3 || billpay.getPmid() == 23) {//刷卡后面打印流水号
                            payinfo = payinfo + "\r\n";
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo = payinfo + billpay.getSerialno();
                            payinfo58 = payinfo58 + billpay.getSerialno();
                            payinfo582 = payinfo582 + billpay.getSerialno();
                        }
                        // Null gz fields are replaced on the caller's object so that the 803 block
                        // below never passes null into the line builders.
                        if (billpay.getGzcompany() == null) {
                            billpay.setGzcompany("");

                        }
                        if (billpay.getGzcustom() == null) {
                            billpay.setGzcustom("");
                        }
                        if (billpay.getGzphone() == null) {
                            billpay.setGzphone("");
                        }
                        // Four labelled lines follow, each a label with its value, the last being
                        // a signature line with an empty value. On the 58 papers the labels are
                        // cut to 6 characters to leave room for the value.
                        if (billpay.getPmid() == 803) {//挂账信息
                            payinfo = payinfo + "\r\n";
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + "\r\n";
                            String gzCustomer = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Creditaccountcustomer");
                            String gzContact = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Contact");
                            String gzPhone = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Phone");
                            String gzIdentify = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Signingofcreditaccountholder");
                            payinfo = payinfo + PrintUtils.getLineStr(gzCustomer, billpay.getGzcompany(), size);
                            payinfo = payinfo + "\r\n";
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzCustomer.length() > 6 ? gzCustomer.substring(0, 6) : gzCustomer, billpay.getGzcompany(), size58);
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzCustomer.length() > 6 ? gzCustomer.substring(0, 6) : gzCustomer, billpay.getGzcompany(), size58);
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo = payinfo + PrintUtils.getLineStr(gzContact, billpay.getGzcustom(), size);
                            payinfo = payinfo + "\r\n";
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzContact.length() > 6 ? gzContact.substring(0, 6) : gzContact, billpay.getGzcustom(), size58);
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzContact.length() > 6 ? gzContact.substring(0, 6) : gzContact, billpay.getGzcustom(), size58);
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo = payinfo + PrintUtils.getLineStr(gzPhone, billpay.getGzphone(), size);
                            payinfo = payinfo + "\r\n";
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzPhone.length() > 6 ? gzPhone.substring(0, 6) : gzPhone, billpay.getGzphone(), size58);
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzPhone.length() > 6 ? gzPhone.substring(0, 6) : gzPhone, billpay.getGzphone(), size58);
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo = payinfo + PrintUtils.getLineStr(gzIdentify, "", size);
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzIdentify.length() > 6 ? gzIdentify.substring(0, 6) : gzIdentify, "", size58);
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzIdentify.length() > 6 ? gzIdentify.substring(0, 6) : gzIdentify, "", size58);

                        }
                        if (!StringUtils.isEmpty(couponLeftStr)) {
                            payinfo = payinfo + "\r\n";
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo = payinfo + couponLeftStr;
                            payinfo58 = payinfo58 + couponLeftStr;
                            payinfo582 = payinfo582 + couponLeftStr;
                        }
                    } else {
                        // Stored-pay branch: in non-split mode, names get the Receivedamount
                        // suffix except cash. pmtype 10 also carries the bill remark in
                        // parentheses.
                        String pmname = "";
                        if(organizations.getIspaymentsplit() == 0){
                            if (billpay.getPmtype() == 10) {
                                pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount") + "(" + billlist.getRemark() + ")";
                            } else if (billpay.getPmid() == 3) {
                                //现金
                                pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname());
                            } else {
                                pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount");
                            }

                            if (billpay.getIsnoCashboxflag() == 1) {
                                isnocashboxflag = 1;
                            }
                            if (!"".equals(payinfo) || !"".equals(payinfo58)) {
                                payinfo = payinfo + "\r\n";
                                //对应58打印
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                            }

                            //增加及时充值卡号码
                            if (billpay.getPmid() == 8) {
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size);
                                payinfo = payinfo + "\r\n";
                                //对应58打印
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                payinfo58 = payinfo58 + "\r\n";
                                //58打印的方法改变
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                payinfo582 = payinfo582 + "\r\n";
                            }
                            payinfo = payinfo + (pmname.length() > 18 ? pmname.substring(0, 18) : pmname);
                            // Amount rule for rows in the stored-pay branch: pmid 1003 and 3 print
                            // amount. Other rows print storedpay/100, except when storedpay is 0
                            // and the pmid is 1, 2 or 24, where amount is printed instead.
                            // Example: amount 100.00 with storedpay 8000 prints 80.00. The padding
                            // argument repeats this expression, so any change must be mirrored in
                            // both places.
                            blankStr = ComputeUtil.getBlank((pmname.length() > 18 ? (pmname.substring(0, 18) + String.format("%.2f", billpay.getPmid() == 1003 ? billpay.getAmount() : billpay.getStoredpay() / 100.0)) : pmname
                                    + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmtype() == 4 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)))), size);
                            payinfo = payinfo + blankStr;
                            payinfo = payinfo + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)));
                            if (pmname.length() > 18) {
                                payinfo = payinfo + "\r\n";
                                payinfo = payinfo + pmname.substring(18);
                            }
                            if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                payinfo = payinfo + "\r\n";
                                payinfo = payinfo + billpay.getPayremark().replace("#", ";");
                            }
                            //58;
                            payinfo58 = payinfo58 + (pmname.length() > 12 ? pmname.substring(0, 12) : pmname);
                            blankStr = ComputeUtil.getBlank((pmname.length() > 12 ? (pmname.substring(0, 12) + String.format("%.2f", billpay.getPmid() == 1003 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0))) : pmname
                                    + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmtype() == 4 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)))), size58);
                            payinfo58 = payinfo58 + blankStr;
                            payinfo58 = payinfo58 + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)));
                            //58特定打印
                            payinfo582 = payinfo582 + (pmname.length() > 12 ? pmname.substring(0, 12) : pmname);
                            blankStr = ComputeUtil.getNameBlank((pmname.length() > 12 ? (pmname.substring(0, 12) + String.format("%.2f", billpay.getPmid() == 1003 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0))) : pmname
                                    + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmtype() == 4 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)))), size58);
                            payinfo582 = payinfo582 + blankStr + "　  ";
                            payinfo582 = payinfo582 + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)));

                            if (pmname.length() > 12) {
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo58 = payinfo58 + pmname.substring(12);
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo582 = payinfo582 + pmname.substring(12);
                            }
                            if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo58 = payinfo58 + billpay.getPayremark().replace("#", ";");
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo582 = payinfo582 + billpay.getPayremark().replace("#", ";");
                            }
                            //现金
                            if (billpay.getPmid() == 3 || billpay.getPmtype() == 1) {
                                if (billpay.getChangeamount() != 0) {
                                    payinfo = payinfo + "\r\n";
                                    //58
                                    payinfo58 = payinfo58 + "\r\n";
                                    payinfo582 = payinfo582 + "\r\n";
                                    payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                            + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));
                                    payinfo58 = payinfo58 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                            + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));
                                    //58特定，多加一列
                                    payinfo582 = payinfo582 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                            + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));

                                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size);
                                    payinfo = payinfo + blankStr;

                                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size58);
                                    payinfo58 = payinfo58 + blankStr;

                                    blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size58);
                                    payinfo582 = payinfo582 + blankStr + "　  ";
                                }
                            }
                        }else{
                            if (billpay.getPmtype() == 10) {
                                pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billlist.getRemark() + ")";
                            } else {
                                pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname());
                            }

                            if (billpay.getIsnoCashboxflag() == 1) {
                                isnocashboxflag = 1;
                            }
                            if (!"".equals(payinfo) || !"".equals(payinfo58)) {
                                payinfo = payinfo + "\r\n";
                                //对应58打印
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                            }

                            //增加及时充值卡号码
                            if (billpay.getPmid() == 8) {
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                payinfo582 = payinfo582 + "\r\n";
                            }
                            payinfo = payinfo + (pmname.length() > 18 ? pmname.substring(0, 18) : pmname);
                            blankStr = ComputeUtil.getBlank((pmname.length() > 18 ? (pmname.substring(0, 18) + String.format("%.2f", billpay.getAmount())) : pmname + String.format("%.2f", billpay.getAmount())), size);
                            payinfo = payinfo + blankStr;
                            payinfo = payinfo + String.format("%.2f", billpay.getAmount());
                            if (pmname.length() > 18) {
                                payinfo = payinfo + "\r\n";
                                payinfo = payinfo + pmname.substring(18);
                            }
                            if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                payinfo = payinfo + "\r\n";
                                payinfo = payinfo + billpay.getPayremark().replace("#", ";");
                            }
                            //58;
                            payinfo58 = payinfo58 + (pmname.length() > 12 ? pmname.substring(0, 12) : pmname);
                            blankStr = ComputeUtil.getBlank((pmname.length() > 12 ? (pmname.substring(0, 12) + String.format("%.2f", billpay.getAmount())) : pmname + String.format("%.2f", billpay.getAmount())), size58);
                            payinfo58 = payinfo58 + blankStr;
                            payinfo58 = payinfo58 + String.format("%.2f", billpay.getAmount());
                            payinfo582 = payinfo582 + (pmname.length() > 12 ? pmname.substring(0, 12) : pmname);
                            blankStr = ComputeUtil.getNameBlank((pmname.length() > 12 ? (pmname.substring(0, 12) + String.format("%.2f", billpay.getAmount())) : pmname + String.format("%.2f", billpay.getAmount())), size58);
                            payinfo582 = payinfo582 + blankStr + "　  ";
                            payinfo582 = payinfo582 + String.format("%.2f", billpay.getAmount());
                            if (pmname.length() > 12) {
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo58 = payinfo58 + pmname.substring(12);
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo582 = payinfo582 + pmname.substring(12);
                            }
                            if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo58 = payinfo58 + billpay.getPayremark().replace("#", ";");
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo582 = payinfo582 + billpay.getPayremark().replace("#", ";");
                            }
                            //现金
                            if (billpay.getPmid() == 3 || billpay.getPmtype() == 1) {
                                if (billpay.getChangeamount() != 0) {
                                    payinfo = payinfo + "\r\n";
                                    payinfo58 = payinfo58 + "\r\n";
                                    payinfo582 = payinfo582 + "\r\n";
                                    payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                            + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));
                                    payinfo58 = payinfo58 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                            + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));
                                    payinfo582 = payinfo582 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                            + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));

                                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size);
                                    payinfo = payinfo + blankStr;
                                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size58);
                                    payinfo58 = payinfo58 + blankStr;
                                    blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size58);
                                    payinfo582 = payinfo582 + blankStr + "　  ";
                                }
                            }
                        }

                        if ((billpay.getPmtype() == 3 || billpay.getPmid() == 21 || billpay.getPmid() == 22) && StringUtils.isNotBlank(billpay.getSerialno())) {//刷卡后面打印流水号
                            payinfo = payinfo + "\r\n";
                            //58
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo = payinfo + billpay.getSerialno();
                            payinfo58 = payinfo58 + billpay.getSerialno();
                            payinfo582 = payinfo582 + billpay.getSerialno();
                        }
                        if (billpay.getGzcompany() == null) {
                            billpay.setGzcompany("");

                        }
                        if (billpay.getGzcustom() == null) {
                            billpay.setGzcustom("");
                        }
                        if (billpay.getGzphone() == null) {
                            billpay.setGzphone("");
                        }
                        if (billpay.getPmid() == 803) {//挂账信息
                            payinfo = payinfo + "\r\n";
                            //58
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + "\r\n";
                            String gzCustomer = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Creditaccountcustomer");
                            String gzContact = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Contact");
                            String gzPhone = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Phone");
                            String gzIdentify = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Signingofcreditaccountholder");
                            payinfo = payinfo + PrintUtils.getLineStr(gzCustomer, billpay.getGzcompany(), size);
                            payinfo = payinfo + "\r\n";
                            //58
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzCustomer.length() > 6 ? gzCustomer.substring(0, 6) : gzCustomer, billpay.getGzcompany(), size58);
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzCustomer.length() > 6 ? gzCustomer.substring(0, 6) : gzCustomer, billpay.getGzcompany(), size58);
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo = payinfo + PrintUtils.getLineStr(gzContact, billpay.getGzcustom(), size);
                            payinfo = payinfo + "\r\n";
                            //58
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzContact.length() > 6 ? gzContact.substring(0, 6) : gzContact, billpay.getGzcustom(), size58);
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzContact.length() > 6 ? gzContact.substring(0, 6) : gzContact, billpay.getGzcustom(), size58);
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo = payinfo + PrintUtils.getLineStr(gzPhone, billpay.getGzphone(), size);
                            payinfo = payinfo + "\r\n";
                            //58
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzPhone.length() > 6 ? gzPhone.substring(0, 6) : gzPhone, billpay.getGzphone(), size58);
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzPhone.length() > 6 ? gzPhone.substring(0, 6) : gzPhone, billpay.getGzphone(), size58);
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo = payinfo + PrintUtils.getLineStr(gzIdentify, "", size);
                            //58
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzIdentify.length() > 6 ? gzIdentify.substring(0, 6) : gzIdentify, "", size58);
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzIdentify.length() > 6 ? gzIdentify.substring(0, 6) : gzIdentify, "", size58);


                        }
                        if(organizations.getIspaymentsplit() == 0){
                            if (billpay.getPmid() == 1003) {
                                //参与优惠
                                payinfo = payinfo + "\r\n";
                                //58
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                // For pmid 1003 the preferential amount is amount minus
                                // freepay/100. Example: amount 50.00 and freepay 1500 give 35.00.
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential"), String.format("%.2f", (billpay.getAmount() - (billpay.getFreepay() / 100.0))), size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential"), String.format("%.2f", (billpay.getAmount() - (billpay.getFreepay() / 100.0))), size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential"), String.format("%.2f", (billpay.getAmount() - (billpay.getFreepay() / 100.0))), size58);
                            } else if (billpay.getPmid() != 3) {
                                //参与优惠
                                payinfo = payinfo + "\r\n";
                                //58
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                String preferentialPmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential");
                                // Preferential amount is amount minus storedpay/100. Example:
                                // amount 100.00 and storedpay 8000 give 20.00. For pmid 1, 2 or 24
                                // with storedpay 0 it prints 0.00, because storedpay/100 is 0
                                // there.
                                String preferentialPrice = String.format("%.2f", (billpay.getStoredpay() == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getStoredpay() / 100.0 : (billpay.getAmount() - billpay.getStoredpay() / 100.0)));
                                payinfo = payinfo + PrintUtils.getLineStr(preferentialPmname, preferentialPrice, size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(preferentialPmname, preferentialPrice, size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(preferentialPmname, preferentialPrice, size58);
                            }
                        }
                        // For pmid 22 with passages 10 and a non-empty paysubchannel, extra
                        // channel lines are printed from that JSON. A malformed string makes the
                        // parse throw.
                        if (billpay.getPmid() == 22 && billpay.getPassages() == 10) {
                            if (!StringUtils.isEmpty(billpay.getPaysubchannel())) {
                                JSONObject jsonObject = JSONObject.parseObject(billpay.getPaysubchannel());
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiMerchant"), organizations.getMerchantname(), size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiMerchant"), organizations.getMerchantname(), size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiMerchant"), organizations.getMerchantname(), size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiStore"), organizations.getOgnname(), size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiStore"), organizations.getOgnname(), size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiStore"), organizations.getOgnname(), size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiType"), "手机支付", size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiType"), "手机支付", size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiType"), "手机支付", size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                // Amounts arrive in cents and are shown with Double.toString, not
                                // %.2f. Example: 1250 prints "12.5". An absent or empty key prints
                                // "0.00".
                                String discountAmount = StringUtils.isEmpty(jsonObject.getString("discountAmount")) ? "0.00" : Double.toString(jsonObject.getDoubleValue("discountAmount") / 100.0);
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiDiscount"), discountAmount, size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiDiscount"), discountAmount, size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiDiscount"), discountAmount, size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                String userRealPayAmount = StringUtils.isEmpty(jsonObject.getString("userRealPayAmount")) ? "0.00" : Double.toString(jsonObject.getDoubleValue("userRealPayAmount") / 100.0);
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiACT.Pay"), userRealPayAmount, size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiACT.Pay"), userRealPayAmount, size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiACT.Pay"), userRealPayAmount, size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ThirdMorgInfo thirdMorgInfo = cacheService.getThirdMorgInfo();yType"), jsonObject.getString("paySubChannel"), size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ThirdMorgInfo thirdMorgInfo = cacheService.getThirdMorgInfo();yType"), jsonObject.getString("paySubChannel"), size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ThirdMorgInfo thirdMorgInfo = cacheService.getThirdMorgInfo();yType"), jsonObject.getString("paySubChannel"), size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiPayACC"), jsonObject.getString("accNo"), size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiPayACC"), jsonObject.getString("accNo"), size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiPayACC"), jsonObject.getString("accNo"), size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                String realCcyAmt = StringUtils.isEmpty(jsonObject.getString("realCcyAmt")) ? "0.00" : Double.toString(jsonObject.getDoubleValue("realCcyAmt") / 100.0);
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiPayAmount"), realCcyAmt, size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiPayAmount"), realCcyAmt, size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiPayAmount"), realCcyAmt, size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiTransID"), jsonObject.getString("payTxnId"), size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiTransID"), jsonObject.getString("payTxnId"), size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiTransID"), jsonObject.getString("payTxnId"), size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiReferID"), jsonObject.getString("chnDownTxnId"), size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiReferID"), jsonObject.getString("chnDownTxnId"), size58);
                                // The last 582 line passes 32 directly where the other lines use
                                // size58.
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiReferID"), jsonObject.getString("chnDownTxnId"), 32);
                            }
                        }
                    }
                }
            }
        } else {
            List<String> payments = new ArrayList<>();
            // Tokens are taken exactly as split on commas with no trimming, so " 7" in the setting
            // never matches pmid 7.
            if (!Utils.isNullOrEmpty(indiscountspayment)) {
                String[] split = indiscountspayment.split(",");
                for (String s : split) {
                    payments.add(s);
                }
            }
            List<String> payments58 = new ArrayList<>();
            if (!Utils.isNullOrEmpty(indiscountspayment58)) {
                String[] split = indiscountspayment58.split(",");
                for (String s : split) {
                    payments58.add(s);
                }
            }

            for (int i = 0; i < billpaylists.size(); i++) {
                Billpay billpay = billpaylists.get(i);
                if ("".equals(billpay.getMemberno()) || billpay.getPmid() == 8) {
                    // && binds tighter than ||, so this reads as (shishoupercent of 100 and a pmid
                    // outside the listed ids) or pmid 23, or pmtype 8, or pmid 7 or 26, or a
                    // 802/1002 row with no member number. Rows taking this branch print their
                    // plain amount. Rows in the else branch print a stored-pay based amount and
                    // may get a separate "Preferential" line.
                    if (billpay.getShishoupercent() == 100 && billpay.getPmid() != 1 && billpay.getPmid() != 2 &&
                            billpay.getPmid() != 100004 && billpay.getPmid() != 100005 && billpay.getPmid() != 100006 &&
                            billpay.getPmid() != 100007 && billpay.getPmid() != 24 && billpay.getPmid() != 21 && billpay.getPmid() != 22
                            || billpay.getPmid() == 23 || billpay.getPmtype() == 8 || billpay.getPmid() == 7 || billpay.getPmid() == 26 || ((billpay.getPmid() == 802 || billpay.getPmid() == 1002) && StringUtils.isEmpty(billpay.getMemberno()))) {
                        String couponLeftStr80 = "";
                        String pmname80 = "";

                        // The 80 and 58 names are built separately because each paper has its own
                        // split flag. Only the non-split side gets the coupon breakdown text.
                        if(ispaymentsplit80 == 0){
                            if (billpay.getPmtype() == 10) {
                                pmname80 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billlist.getRemark() + ")";
                            } else if (billpay.getPmid() == 7 || billpay.getPmid() == 26) {
                                pmname80 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billpay.getPmnum() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zhang") + ")";

                                if (parametersetting.getMeituansplit() == 0) {
                                    couponLeftStr80 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Customerpurchaseprice") + String.format("%.2f", (billpay.getStoredpay() - billpay.getPlatformDiscount()) / 100.0) + "," + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Merchantreceipt") + String.format("%.2f", (billpay.getStoredpay() / 100.0)) + "," + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "youhui") + String.format("%.2f", (billpay.getFreepay() / 100.0));
                                }
                            } else if (billpay.getPmtype() == 8 || ((billpay.getPmid() == 802 || billpay.getPmid() == 1002) && StringUtils.isEmpty(billpay.getMemberno()))) {
                                if (billpay.getPmtype() == 8 && billpay.getShishoupercent() != 100 || ((billpay.getPmid() == 802 || billpay.getPmid() == 1002) && StringUtils.isEmpty(billpay.getMemberno()))) {
                                    couponLeftStr80 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Customerpurchaseprice") + String.format("%.2f", billpay.getCouponAmount()) + "," + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Merchantreceipt") + String.format("%.2f", (billpay.getStoredpay() / 100.0)) + "," + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "youhui") + String.format("%.2f", (billpay.getAmount() - billpay.getStoredpay() / 100.0));
                                }
                                pmname80 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billpay.getPmnum() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zhang") + ")";

                            } else {
                                pmname80 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname());
                            }
                        }else{
                            if (billpay.getPmtype() == 10) {
                                pmname80 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billlist.getRemark() + ")";
                            } else if (billpay.getPmid() == 7 || billpay.getPmid() == 26) {
                                pmname80 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billpay.getPmnum() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zhang") + ")";
                            } else if (billpay.getPmtype() == 8 || ((billpay.getPmid() == 802 || billpay.getPmid() == 1002) && StringUtils.isEmpty(billpay.getMemberno()))) {
                                pmname80 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billpay.getPmnum() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zhang") + ")";
                            } else {
                                pmname80 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname());
                            }
                        }
                        String couponLeftStr58 = "";
                        String pmname58 = "";
                        if(ispaymentsplit58 == 0){
                            if (billpay.getPmtype() == 10) {
                                pmname58 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billlist.getRemark() + ")";
                            } else if (billpay.getPmid() == 7 || billpay.getPmid() == 26) {
                                pmname58 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billpay.getPmnum() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zhang") + ")";

                                if (parametersetting.getMeituansplit() == 0) {
                                    couponLeftStr58 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Customerpurchaseprice") + String.format("%.2f", (billpay.getStoredpay() - billpay.getPlatformDiscount()) / 100.0) + "," + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Merchantreceipt") + String.format("%.2f", (billpay.getStoredpay() / 100.0)) + "," + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "youhui") + String.format("%.2f", (billpay.getFreepay() / 100.0));

                                }
                            } else if (billpay.getPmtype() == 8 || ((billpay.getPmid() == 802 || billpay.getPmid() == 1002) && StringUtils.isEmpty(billpay.getMemberno()))) {
                                if (billpay.getPmtype() == 8 && billpay.getShishoupercent() != 100 || ((billpay.getPmid() == 802 || billpay.getPmid() == 1002) && StringUtils.isEmpty(billpay.getMemberno()))) {
                                    couponLeftStr58 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Customerpurchaseprice") + String.format("%.2f", billpay.getCouponAmount()) + "," + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Merchantreceipt") + String.format("%.2f", (billpay.getStoredpay() / 100.0)) + "," + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "youhui") + String.format("%.2f", (billpay.getAmount() - billpay.getStoredpay() / 100.0));
                                }
                                pmname58 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billpay.getPmnum() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zhang") + ")";

                            } else {
                                pmname58 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname());
                            }
                        }else{
                            if (billpay.getPmtype() == 10) {
                                pmname58 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billlist.getRemark() + ")";
                            } else if (billpay.getPmid() == 7 || billpay.getPmid() == 26) {
                                pmname58 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billpay.getPmnum() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zhang") + ")";
                            } else if (billpay.getPmtype() == 8 || ((billpay.getPmid() == 802 || billpay.getPmid() == 1002) && StringUtils.isEmpty(billpay.getMemberno()))) {
                                pmname58 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billpay.getPmnum() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zhang") + ")";
                            } else {
                                pmname58 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname());
                            }
                        }

                        // Gratuity is appended to both names before truncation, so it may be
                        // pushed onto the continuation line.
                        if (billpay.getGratuity() != 0) {
                            pmname80 = pmname80 + "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "IncludingGratuity") + billpay.getGratuity() + ")";
                            pmname58 = pmname58 + "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "IncludingGratuity") + billpay.getGratuity() + ")";
                        }
                        if(billpay.getIsnoCashboxflag()==1)
                        {
                            isnocashboxflag =1;
                        }
                        // Routing rule for the format-settings path: the comma list in
                        // indiscountspayment holds pmid strings, optionally suffixed "_1" for this
                        // full-receipt branch or "_0" for the stored-pay branch. A matching row is
                        // printed in the discount section and added to indiscountAmount, instead
                        // of appearing under payments. Example: "7,26_1,1003_0" routes pmid 7 in
                        // both branches, 26 only here, and 1003 only in the other branch.
                        if(!payments.contains(String.valueOf(billpay.getPmid())) && !payments.contains(billpay.getPmid()+"_1")){
                            if (!"".equals(payinfo)) {
                                payinfo = payinfo + "\r\n";
                            }
                        }else{
                            if (!Utils.isNullOrEmpty(preferential)) {
                                preferential = preferential + "\r\n";
                            }
                        }

                        // The 58 papers have their own list and split flag, so a payment can sit
                        // under payments on one paper and under discounts on the other. The 58 and
                        // 582 strings always move together.
                        if(!payments58.contains(String.valueOf(billpay.getPmid())) && !payments58.contains(billpay.getPmid()+"_1")){
                            if ( !"".equals(payinfo58) || !"".equals(payinfo582)) {
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                            }
                        }else{
                            if (!Utils.isNullOrEmpty(preferential58)) {
                                preferential58 = preferential58 + "\r\n";
                                preferential582 = preferential582 + "\r\n";
                            }
                        }

                        if (billpay.getPmid() == 8) {
                            //参与优惠
                            if(!payments.contains(String.valueOf(billpay.getPmid())) && !payments.contains(billpay.getPmid()+"_1")){
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size);
                                payinfo = payinfo + "\r\n";
                            }else{
                                preferential = preferential + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size);
                                preferential = preferential + "\r\n";
                            }

                            //对应58打印
                            if(!payments58.contains(String.valueOf(billpay.getPmid())) && !payments58.contains(billpay.getPmid()+"_1")){
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582+PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                payinfo582 = payinfo582+"\r\n";
                            }else{
                                preferential58 = preferential58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                preferential58 = preferential58 + "\r\n";
                                preferential582 = preferential582+PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                preferential582 = preferential582+"\r\n";
                            }
                        }
                        if(!payments.contains(String.valueOf(billpay.getPmid())) && !payments.contains(billpay.getPmid()+"_1")){
                            payinfo = payinfo + PrintUtils.getLineStr(pmname80.length() > 18 ? pmname80.substring(0, 18) : pmname80, String.format("%.2f", billpay.getAmount()), size);
                            if (pmname80.length() > 18) {
                                payinfo = payinfo + "\r\n";
                                payinfo = payinfo + pmname80.substring(18);
                            }
                            if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                payinfo = payinfo + "\r\n";
                                payinfo = payinfo + billpay.getPayremark().replace("#", ";");
                            }
                        }else{
                            preferential =  preferential+ PrintUtils.getLineStr(pmname80.length() > 18 ? pmname80.substring(0, 18) : pmname80,String.format("%.2f",billpay.getAmount()),size);
                            if (pmname80.length() > 18) {
                                preferential = preferential + "\r\n";
                                preferential =preferential+pmname80.substring(18);
                            }
                            if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                preferential = preferential + "\r\n";
                                preferential = preferential + billpay.getPayremark().replace("#", ";");
                            }
                            // Amounts routed to the discount section are summed separately per
                            // paper into indiscountAmount and indiscountAmount58.
                            indiscountAmount = ComputeUtil.add(indiscountAmount, billpay.getAmount());
                        }

                        //58;
                        if(!payments58.contains(String.valueOf(billpay.getPmid())) && !payments58.contains(billpay.getPmid()+"_1")){
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(pmname58.length() > 12 ? pmname58.substring(0, 12) : pmname58,String.format("%.2f",billpay.getAmount()), size58);
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(pmname58.length() > 12 ? pmname58.substring(0, 12) : pmname58,String.format("%.2f",billpay.getAmount()), size58);
                            if (pmname58.length() > 12) {
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo58 = payinfo58 + pmname58.substring(12);
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo582 = payinfo582 + pmname58.substring(12);
                            }
                            if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo58 = payinfo58 + billpay.getPayremark().replace("#", ";");
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo582 = payinfo582 + billpay.getPayremark().replace("#", ";");
                            }
                        }else{
                            preferential58 = preferential58 + PrintUtils.getLineStr(pmname58.length() > 12 ? pmname58.substring(0, 12) : pmname58,String.format("%.2f",billpay.getAmount()), size58);
                            preferential582 = preferential582 + PrintUtils.getZHLineStr(pmname58.length() > 12 ? pmname58.substring(0, 12) : pmname58,String.format("%.2f",billpay.getAmount()), size58);
                            if (pmname58.length() > 12) {
                                preferential58 = preferential58 + "\r\n";
                                preferential58 = preferential58 + pmname58.substring(12);
                                preferential582 = preferential582 + "\r\n";
                                preferential582 = preferential582 + pmname58.substring(12);
                            }
                            if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                preferential58 = preferential58 + "\r\n";
                                preferential58 = preferential58 + billpay.getPayremark().replace("#", ";");
                                preferential582 = preferential582 + "\r\n";
                                preferential582 = preferential582 + billpay.getPayremark().replace("#", ";");
                            }
                            indiscountAmount58 = ComputeUtil.add(indiscountAmount58, billpay.getAmount());
                        }

                        //现金
                        if (billpay.getPmid() == 3 || billpay.getPmtype() == 1) {
                            if (billpay.getChangeamount() != 0) {
                                payinfo = payinfo + "\r\n";
                                //对应58打印
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                        + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));
                                //58打印对应的名称
                                payinfo58 = payinfo58 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                        + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));
                                //58特定打印，多一列
                                payinfo582 = payinfo582 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                        + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));


                                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size);
                                payinfo = payinfo + blankStr;
                                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size58);
                                payinfo58 = payinfo58 + blankStr;
                                blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size58);
                                payinfo582 = payinfo582 + blankStr + "　  ";
                            }
                        }

                        // The serial goes only on papers whose payment line stayed under payments.
                        // A row routed to the discount section prints no serial on that paper.
                        if (billpay.getPmtype() == 3 || billpay.getPmid() == 23) {//刷卡后面打印流水号
                            if(!payments.contains(String.valueOf(billpay.getPmid())) && !payments.contains(billpay.getPmid()+"_1")){
                                payinfo = payinfo + "\r\n";
                                payinfo = payinfo +billpay.getSerialno();
                            }
                            if(!payments58.contains(String.valueOf(billpay.getPmid())) && !payments58.contains(billpay.getPmid()+"_1")){
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo58 = payinfo58 + billpay.getSerialno();
                                payinfo582 = payinfo582 + billpay.getSerialno();
                            }
                        }
                        if (billpay.getGzcompany() == null) {
                            billpay.setGzcompany("");

                        }
                        if (billpay.getGzcustom() == null) {
                            billpay.setGzcustom("");
                        }
                        if (billpay.getGzphone() == null) {
                            billpay.setGzphone("");
                        }
                        if (billpay.getPmid() == 803) {//挂账信息
                            payinfo = payinfo + "\r\n";
                            //58
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + "\r\n";
                            String gzCustomer = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Creditaccountcustomer");
                            String gzContact = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Contact");
                            String gzPhone = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Phone");
                            String gzIdentify = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Signingofcreditaccountholder");
                            payinfo = payinfo + PrintUtils.getLineStr(gzCustomer, billpay.getGzcompany(), size);
                            payinfo = payinfo + "\r\n";
                            //58
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzCustomer.length() > 6 ? gzCustomer.substring(0, 6) : gzCustomer, billpay.getGzcompany(), size58);
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzCustomer.length() > 6 ? gzCustomer.substring(0, 6) : gzCustomer, billpay.getGzcompany(), size58);
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo = payinfo + PrintUtils.getLineStr(gzContact, billpay.getGzcustom(), size);
                            payinfo = payinfo + "\r\n";
                            //58
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzContact.length() > 6 ? gzContact.substring(0, 6) : gzContact, billpay.getGzcustom(), size58);
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzContact.length() > 6 ? gzContact.substring(0, 6) : gzContact, billpay.getGzcustom(), size58);
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo = payinfo + PrintUtils.getLineStr(gzPhone, billpay.getGzphone(), size);
                            payinfo = payinfo + "\r\n";
                            //58
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzPhone.length() > 6 ? gzPhone.substring(0, 6) : gzPhone, billpay.getGzphone(), size58);
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzPhone.length() > 6 ? gzPhone.substring(0, 6) : gzPhone, billpay.getGzphone(), size58);
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo = payinfo + PrintUtils.getLineStr(gzIdentify, "", size);
                            //58
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzIdentify.length() > 6 ? gzIdentify.substring(0, 6) : gzIdentify, "", size58);
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzIdentify.length() > 6 ? gzIdentify.substring(0, 6) : gzIdentify, "", size58);

                        }
                        if (!StringUtils.isEmpty(couponLeftStr80)) {
                            // The 58 breakdown prints only when the 80 string is non-empty. It
                            // uses couponLeftStr58, which is built from the 58 split flag.
                            if(!payments.contains(String.valueOf(billpay.getPmid())) && !payments.contains(billpay.getPmid()+"_1")){
                                payinfo = payinfo + "\r\n";
                                payinfo = payinfo + couponLeftStr80;
                            }
                            if(!payments58.contains(String.valueOf(billpay.getPmid())) && !payments58.contains(billpay.getPmid()+"_1")){
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo58 = payinfo58 + couponLeftStr58;
                                payinfo582 = payinfo582 + couponLeftStr58;
                            }
                        }
                    } else {
                        String pmname80 = "";
                        if(ispaymentsplit80 == 0){
                            if (billpay.getPmtype() == 10) {
                                pmname80 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount") + "(" + billlist.getRemark() + ")";
                            } else if (billpay.getPmid() == 3) {
                                //现金
                                pmname80 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname());
                            } else {
                                pmname80 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount");
                            }
                            if (billpay.getIsnoCashboxflag() == 1) {
                                isnocashboxflag = 1;
                            }
                            // This stored-pay branch routes on the plain pmid or the "_0" token.
                            // The "_1" token applies only to the preferential line further down.
                            if(!payments.contains(String.valueOf(billpay.getPmid())) && !payments.contains(billpay.getPmid()+"_0")){
                                if (!"".equals(payinfo)) {
                                    payinfo = payinfo + "\r\n";
                                }
                            }else{
                                if (!Utils.isNullOrEmpty(preferential)) {
                                    preferential = preferential + "\r\n";
                                }
                            }
                            if (billpay.getPmid() == 8) {
                                if(!payments.contains(String.valueOf(billpay.getPmid())) && !payments.contains(billpay.getPmid()+"_0")){
                                    payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size);
                                    payinfo = payinfo + "\r\n";
                                }else{
                                    preferential = preferential + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size);
                                    preferential = preferential + "\r\n";
                                }
                            }
                            if(!payments.contains(String.valueOf(billpay.getPmid())) && !payments.contains(billpay.getPmid()+"_0")){
                                payinfo = payinfo + (pmname80.length() > 18 ? pmname80.substring(0, 18) : pmname80);
                                blankStr = ComputeUtil.getBlank((pmname80.length() > 18 ? (pmname80.substring(0, 18) + String.format("%.2f", billpay.getPmid() == 1003 ? billpay.getAmount() : billpay.getStoredpay() / 100.0)) : pmname80
                                        + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmtype() == 4 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)))), size);
                                payinfo = payinfo + blankStr;
                                payinfo = payinfo + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)));
                                if (pmname80.length() > 18) {
                                    payinfo = payinfo + "\r\n";
                                    payinfo = payinfo + pmname80.substring(18);
                                }
                                if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                    payinfo = payinfo + "\r\n";
                                    payinfo = payinfo + billpay.getPayremark().replace("#", ";");
                                }
                            }else{
                                preferential = preferential + (pmname80.length() > 18 ? pmname80.substring(0, 18) : pmname80);
                                blankStr = ComputeUtil.getBlank((pmname80.length() > 18 ? (pmname80.substring(0, 18) + String.format("%.2f", billpay.getPmid() == 1003 ? billpay.getAmount() : billpay.getStoredpay() / 100.0)) : pmname80
                                        + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmtype() == 4 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)))), size);
                                preferential = preferential + blankStr;
                                preferential = preferential + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)));
                                if (pmname80.length() > 18) {
                                    preferential = preferential + "\r\n";
                                    preferential = preferential + pmname80.substring(18);
                                }
                                if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                    preferential = preferential + "\r\n";
                                    preferential = preferential + billpay.getPayremark().replace("#", ";");
                                }
                                // The sum uses the printed amount rule, not the raw amount.
                                indiscountAmount = ComputeUtil.add(indiscountAmount, (billpay.getPmid() == 1003 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)));
                            }
                            //现金
                            if (billpay.getPmid() == 3 || billpay.getPmtype() == 1) {
                                if (billpay.getChangeamount() != 0) {
                                    payinfo = payinfo + "\r\n";
                                    payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                            + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));
                                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size);
                                    payinfo = payinfo + blankStr;
                                }
                            }
                        }else{
                            if (billpay.getPmtype() == 10) {
                                pmname80 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billlist.getRemark() + ")";
                            } else {
                                pmname80 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname());
                            }
                            if (billpay.getIsnoCashboxflag() == 1) {
                                isnocashboxflag = 1;
                            }
                            // With the split setting on, only a plain pmid token routes a row to
                            // the discount section. "_0" and "_1" tokens are ignored on this path.
                            if (payments.contains(String.valueOf(billpay.getPmid()))) {
                                if (!Utils.isNullOrEmpty(preferential)) {
                                    preferential = preferential + "\r\n";
                                }
                            } else if (!"".equals(payinfo)) {
                                payinfo = payinfo + "\r\n";
                            }
                            if (billpay.getPmid() == 8) {
                                if (payments.contains(String.valueOf(billpay.getPmid()))) {
                                    preferential = preferential + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size);
                                    preferential = preferential + "\r\n";
                                } else {
                                    payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size);
                                    payinfo = payinfo + "\r\n";
                                }
                            }
                            if (payments.contains(String.valueOf(billpay.getPmid()))) {
                                preferential = preferential + (pmname80.length() > 18 ? pmname80.substring(0, 18) : pmname80);
                                blankStr = ComputeUtil.getBlank((pmname80.length() > 18 ? (pmname80.substring(0, 18) + String.format("%.2f", billpay.getAmount())) : pmname80 + String.format("%.2f", billpay.getAmount())), size);
                                preferential = preferential + blankStr;
                                preferential = preferential + String.format("%.2f", billpay.getAmount());
                                if (pmname80.length() > 18) {
                                    preferential = preferential + "\r\n";
                                    preferential = preferential + pmname80.substring(18);
                                }
                                if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                    preferential = preferential + "\r\n";
                                    preferential = preferential + billpay.getPayremark().replace("#", ";");
                                }
                                indiscountAmount = ComputeUtil.add(indiscountAmount, billpay.getAmount());
                            } else {
                                payinfo = payinfo + (pmname80.length() > 18 ? pmname80.substring(0, 18) : pmname80);
                                blankStr = ComputeUtil.getBlank((pmname80.length() > 18 ? (pmname80.substring(0, 18) + String.format("%.2f", billpay.getAmount())) : pmname80 + String.format("%.2f", billpay.getAmount())), size);
                                payinfo = payinfo + blankStr;
                                payinfo = payinfo + String.format("%.2f", billpay.getAmount());
                                if (pmname80.length() > 18) {
                                    payinfo = payinfo + "\r\n";
                                    payinfo = payinfo + pmname80.substring(18);
                                }
                                if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                    payinfo = payinfo + "\r\n";
                                    payinfo = payinfo + billpay.getPayremark().replace("#", ";");
                                }
                            }
                            //现金
                            if (billpay.getPmid() == 3 || billpay.getPmtype() == 1) {
                                if (billpay.getChangeamount() != 0) {
                                    payinfo = payinfo + "\r\n";
                                    payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                            + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));
                                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size);
                                    payinfo = payinfo + blankStr;
                                }
                            }
                        }
                        // The 58 name is rebuilt from the 58 split flag, independent of the 80 one
                        // above.
                        String pmname58 = "";
                        if(ispaymentsplit58 == 0){
                            if (billpay.getPmtype() == 10) {
                                pmname58 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount") + "(" + billlist.getRemark() + ")";
                            } else if (billpay.getPmid() == 3) {
                                //现金
                                pmname58 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname());
                            } else {
                                pmname58 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount");
                            }
                            if (billpay.getIsnoCashboxflag() == 1) {
                                isnocashboxflag = 1;
                            }
                            if(!payments58.contains(String.valueOf(billpay.getPmid())) && !payments58.contains(billpay.getPmid()+"_0")){
                                if (!"".equals(payinfo58)) {
                                    payinfo58 = payinfo58 + "\r\n";
                                    payinfo582 = payinfo582 + "\r\n";
                                }
                            }else{
                                if (!Utils.isNullOrEmpty(preferential58)) {
                                    preferential58 = preferential58 + "\r\n";
                                    preferential582 = preferential582 + "\r\n";
                                }
                            }
                            if (billpay.getPmid() == 8) {
                                if(!payments58.contains(String.valueOf(billpay.getPmid())) && !payments58.contains(billpay.getPmid()+"_0")){
                                    payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                    payinfo58 = payinfo58 + "\r\n";
                                    payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                    payinfo582 = payinfo582 + "\r\n";
                                }else{
                                    preferential58 = preferential58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                    preferential58 = preferential58 + "\r\n";
                                    preferential582 = preferential582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                    preferential582 = preferential582 + "\r\n";
                                }
                            }
                            if(!payments58.contains(String.valueOf(billpay.getPmid())) && !payments58.contains(billpay.getPmid()+"_0")){
                                payinfo58 = payinfo58 + (pmname58.length() > 12 ? pmname58.substring(0, 12) : pmname58);
                                blankStr = ComputeUtil.getBlank((pmname58.length() > 12 ? (pmname58.substring(0, 12) + String.format("%.2f", billpay.getPmid() == 1003 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0))) : pmname58
                                        + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmtype() == 4 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)))), size58);
                                payinfo58 = payinfo58 + blankStr;
                                payinfo58 = payinfo58 + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)));
                                payinfo582 = payinfo582 + (pmname58.length() > 12 ? pmname58.substring(0, 12) : pmname58);
                                blankStr = ComputeUtil.getNameBlank((pmname58.length() > 12 ? (pmname58.substring(0, 12) + String.format("%.2f", billpay.getPmid() == 1003 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0))) : pmname58
                                        + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmtype() == 4 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)))), size58);
                                payinfo582 = payinfo582 + blankStr + "　  ";
                                payinfo582 = payinfo582 + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)));
                                if (pmname58.length() > 12) {
                                    payinfo58 = payinfo58 + "\r\n";
                                    payinfo58 = payinfo58 + pmname58.substring(12);
                                    payinfo582 = payinfo582 + "\r\n";
                                    payinfo582 = payinfo582 + pmname58.substring(12);
                                }
                                if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                    payinfo58 = payinfo58 + "\r\n";
                                    payinfo58 = payinfo58 + billpay.getPayremark().replace("#", ";");
                                    payinfo582 = payinfo582 + "\r\n";
                                    payinfo582 = payinfo582 + billpay.getPayremark().replace("#", ";");
                                }
                            }else{
                                preferential58 = preferential58 + (pmname58.length() > 12 ? pmname58.substring(0, 12) : pmname58);
                                blankStr = ComputeUtil.getBlank((pmname58.length() > 12 ? (pmname58.substring(0, 12) + String.format("%.2f", billpay.getPmid() == 1003 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0))) : pmname58
                                        + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmtype() == 4 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)))), size58);
                                preferential58 = preferential58 + blankStr;
                                preferential58 = preferential58 + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)));
                                preferential582 = preferential582 + (pmname58.length() > 12 ? pmname58.substring(0, 12) : pmname58);
                                blankStr = ComputeUtil.getNameBlank((pmname58.length() > 12 ? (pmname58.substring(0, 12) + String.format("%.2f", billpay.getPmid() == 1003 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0))) : pmname58
                                        + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmtype() == 4 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)))), size58);
                                preferential582 = preferential582 + blankStr + "　  ";
                                preferential582 = preferential582 + String.format("%.2f", (billpay.getPmid() == 1003 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)));
                                if (pmname58.length() > 12) {
                                    preferential58 = preferential58 + "\r\n";
                                    preferential58 = preferential58 + pmname58.substring(12);
                                    preferential582 = preferential582 + "\r\n";
                                    preferential582 = preferential582 + pmname58.substring(12);
                                }
                                if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                    preferential58 = preferential58 + "\r\n";
                                    preferential58 = preferential58 + billpay.getPayremark().replace("#", ";");
                                    preferential582 = preferential582 + "\r\n";
                                    preferential582 = preferential582 + billpay.getPayremark().replace("#", ";");
                                }
                                indiscountAmount58 = ComputeUtil.add(indiscountAmount58, (billpay.getPmid() == 1003 || billpay.getPmid() == 3 ? billpay.getAmount() : (billpay.getStoredpay() / 100.0 == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getAmount() : billpay.getStoredpay() / 100.0)));
                            }
                            //现金
                            if (billpay.getPmid() == 3 || billpay.getPmtype() == 1) {
                                if (billpay.getChangeamount() != 0) {
                                    payinfo58 = payinfo58 + "\r\n";
                                    payinfo582 = payinfo582 + "\r\n";
                                    payinfo58 = payinfo58 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                            + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));
                                    payinfo582 = payinfo582 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                            + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));
                                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size58);
                                    payinfo58 = payinfo58 + blankStr;
                                    blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size58);
                                    payinfo582 = payinfo582 + blankStr + "　  ";
                                }
                            }
                        }else{
                            if (billpay.getPmtype() == 10) {
                                pmname58 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + "(" + billlist.getRemark() + ")";
                            } else {
                                pmname58 = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname());
                            }
                            if (billpay.getIsnoCashboxflag() == 1) {
                                isnocashboxflag = 1;
                            }
                            if (payments58.contains(String.valueOf(billpay.getPmid()))) {
                                if (!Utils.isNullOrEmpty(preferential58)) {
                                    preferential58 = preferential58 + "\r\n";
                                    preferential582 = preferential582 + "\r\n";
                                }
                            } else if (!"".equals(payinfo58)) {
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                            }
                            if (billpay.getPmid() == 8) {
                                if (payments58.contains(String.valueOf(billpay.getPmid()))) {
                                    preferential58 = preferential58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                    preferential58 = preferential58 + "\r\n";
                                    preferential582 = preferential582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                    preferential582 = preferential582 + "\r\n";
                                } else {
                                    payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                    payinfo58 = payinfo58 + "\r\n";
                                    payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), billpay.getMemberno(), size58);
                                    payinfo582 = payinfo582 + "\r\n";
                                }
                            }
                            if (payments58.contains(String.valueOf(billpay.getPmid()))) {
                                preferential58 = preferential58 + (pmname58.length() > 12 ? pmname58.substring(0, 12) : pmname58);
                                blankStr = ComputeUtil.getBlank((pmname58.length() > 12 ? (pmname58.substring(0, 12) + String.format("%.2f", billpay.getAmount())) : pmname58 + String.format("%.2f", billpay.getAmount())), size58);
                                preferential58 = preferential58 + blankStr;
                                preferential58 = preferential58 + String.format("%.2f", billpay.getAmount());
                                preferential582 = preferential582 + (pmname58.length() > 12 ? pmname58.substring(0, 12) : pmname58);
                                blankStr = ComputeUtil.getNameBlank((pmname58.length() > 12 ? (pmname58.substring(0, 12) + String.format("%.2f", billpay.getAmount())) : pmname58 + String.format("%.2f", billpay.getAmount())), size58);
                                preferential582 = preferential582 + blankStr + "　  ";
                                preferential582 = preferential582 + String.format("%.2f", billpay.getAmount());
                                if (pmname58.length() > 12) {
                                    preferential58 = preferential58 + "\r\n";
                                    preferential58 = preferential58 + pmname58.substring(12);
                                    preferential582 = preferential582 + "\r\n";
                                    preferential582 = preferential582 + pmname58.substring(12);
                                }
                                if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                    preferential58 = preferential58 + "\r\n";
                                    preferential58 = preferential58 + billpay.getPayremark().replace("#", ";");
                                    preferential582 = preferential582 + "\r\n";
                                    preferential582 = preferential582 + billpay.getPayremark().replace("#", ";");
                                }
                                indiscountAmount58 = ComputeUtil.add(indiscountAmount58, billpay.getAmount());
                            } else {
                                payinfo58 = payinfo58 + (pmname58.length() > 12 ? pmname58.substring(0, 12) : pmname58);
                                blankStr = ComputeUtil.getBlank((pmname58.length() > 12 ? (pmname58.substring(0, 12) + String.format("%.2f", billpay.getAmount())) : pmname58 + String.format("%.2f", billpay.getAmount())), size58);
                                payinfo58 = payinfo58 + blankStr;
                                payinfo58 = payinfo58 + String.format("%.2f", billpay.getAmount());
                                payinfo582 = payinfo582 + (pmname58.length() > 12 ? pmname58.substring(0, 12) : pmname58);
                                blankStr = ComputeUtil.getNameBlank((pmname58.length() > 12 ? (pmname58.substring(0, 12) + String.format("%.2f", billpay.getAmount())) : pmname58 + String.format("%.2f", billpay.getAmount())), size58);
                                payinfo582 = payinfo582 + blankStr + "　  ";
                                payinfo582 = payinfo582 + String.format("%.2f", billpay.getAmount());
                                if (pmname58.length() > 12) {
                                    payinfo58 = payinfo58 + "\r\n";
                                    payinfo58 = payinfo58 + pmname58.substring(12);
                                    payinfo582 = payinfo582 + "\r\n";
                                    payinfo582 = payinfo582 + pmname58.substring(12);
                                }
                                if (!StringUtils.isEmpty(billpay.getPayremark())) {
                                    payinfo58 = payinfo58 + "\r\n";
                                    payinfo58 = payinfo58 + billpay.getPayremark().replace("#", ";");
                                    payinfo582 = payinfo582 + "\r\n";
                                    payinfo582 = payinfo582 + billpay.getPayremark().replace("#", ";");
                                }
                            }
                            //现金
                            if (billpay.getPmid() == 3 || billpay.getPmtype() == 1) {
                                if (billpay.getChangeamount() != 0) {
                                    payinfo58 = payinfo58 + "\r\n";
                                    payinfo582 = payinfo582 + "\r\n";
                                    payinfo58 = payinfo58 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                            + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));
                                    payinfo582 = payinfo582 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount())))
                                            + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")"));
                                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size58);
                                    payinfo58 = payinfo58 + blankStr;
                                    blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + String.format("%.2f", (ComputeUtil.add(billpay.getAmount(), billpay.getChangeamount()))) + (billpay.getChangeamount() == 0 ? "" : ("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", billpay.getChangeamount()) + ")")), size58);
                                    payinfo582 = payinfo582 + blankStr + "　  ";
                                }
                            }
                        }
                        if ((billpay.getPmtype() == 3 || billpay.getPmid() == 21 || billpay.getPmid() == 22) && StringUtils.isNotBlank(billpay.getSerialno())) {//刷卡后面打印流水号
                            if(!payments.contains(String.valueOf(billpay.getPmid())) && !payments.contains(billpay.getPmid()+"_0")){
                                payinfo = payinfo + "\r\n";
                                payinfo = payinfo + billpay.getSerialno();
                            }
                            if(!payments58.contains(String.valueOf(billpay.getPmid())) && !payments58.contains(billpay.getPmid()+"_0")){
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo58 = payinfo58 + billpay.getSerialno();
                                payinfo582 = payinfo582 + billpay.getSerialno();
                            }
                        }
                        if (billpay.getGzcompany() == null) {
                            billpay.setGzcompany("");
                        }
                        if (billpay.getGzcustom() == null) {
                            billpay.setGzcustom("");
                        }
                        if (billpay.getGzphone() == null) {
                            billpay.setGzphone("");
                        }
                        if (billpay.getPmid() == 803) {//挂账信息
                            payinfo = payinfo + "\r\n";
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + "\r\n";
                            String gzCustomer = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Creditaccountcustomer");
                            String gzContact = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Contact");
                            String gzPhone = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Phone");
                            String gzIdentify = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Signingofcreditaccountholder");
                            payinfo = payinfo + PrintUtils.getLineStr(gzCustomer, billpay.getGzcompany(), size);
                            payinfo = payinfo + "\r\n";
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzCustomer.length() > 6 ? gzCustomer.substring(0, 6) : gzCustomer, billpay.getGzcompany(), size58);
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzCustomer.length() > 6 ? gzCustomer.substring(0, 6) : gzCustomer, billpay.getGzcompany(), size58);
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo = payinfo + PrintUtils.getLineStr(gzContact, billpay.getGzcustom(), size);
                            payinfo = payinfo + "\r\n";
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzContact.length() > 6 ? gzContact.substring(0, 6) : gzContact, billpay.getGzcustom(), size58);
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzContact.length() > 6 ? gzContact.substring(0, 6) : gzContact, billpay.getGzcustom(), size58);
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo = payinfo + PrintUtils.getLineStr(gzPhone, billpay.getGzphone(), size);
                            payinfo = payinfo + "\r\n";
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzPhone.length() > 6 ? gzPhone.substring(0, 6) : gzPhone, billpay.getGzphone(), size58);
                            payinfo58 = payinfo58 + "\r\n";
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzPhone.length() > 6 ? gzPhone.substring(0, 6) : gzPhone, billpay.getGzphone(), size58);
                            payinfo582 = payinfo582 + "\r\n";
                            payinfo = payinfo + PrintUtils.getLineStr(gzIdentify, "", size);
                            payinfo58 = payinfo58 + PrintUtils.getLineStr(gzIdentify.length() > 6 ? gzIdentify.substring(0, 6) : gzIdentify, "", size58);
                            payinfo582 = payinfo582 + PrintUtils.getZHLineStr(gzIdentify.length() > 6 ? gzIdentify.substring(0, 6) : gzIdentify, "", size58);
                        }
                        if(ispaymentsplit80 == 0){
                            // The main line above was routed by the plain pmid or the "_0" token.
                            // This preferential line is routed only by the "_1" token. So "1003_1"
                            // moves just the preferential line into the discount section, while
                            // "1003" or "1003_0" moves just the main line. pmid 3 never gets a
                            // preferential line.
                            if (payments.contains(billpay.getPmid()+"_1")){
                                if (billpay.getPmid() == 1003) {
                                    //参与优惠
                                    preferential = preferential + "\r\n";
                                    preferential = preferential + PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential"), String.format("%.2f", (billpay.getAmount() - (billpay.getFreepay() / 100.0))), size);
                                    indiscountAmount = ComputeUtil.add(indiscountAmount,(billpay.getAmount() - (billpay.getFreepay() / 100.0)));
                                } else if (billpay.getPmid() != 3) {
                                    //参与优惠
                                    preferential = preferential + "\r\n";
                                    String preferentialPmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential");
                                    String preferentialPrice = String.format("%.2f", (billpay.getStoredpay() == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getStoredpay() / 100.0 : (billpay.getAmount() - billpay.getStoredpay() / 100.0)));
                                    preferential = preferential + PrintUtils.getLineStr(preferentialPmname, preferentialPrice, size);
                                    //连同会员，团购券等信息之总优惠金额求和
                                    indiscountAmount = ComputeUtil.add(indiscountAmount,Double.parseDouble(preferentialPrice));
                                }
                            }else{
                                if (billpay.getPmid() == 1003) {
                                    //参与优惠
                                    payinfo = payinfo + "\r\n";
                                    payinfo = payinfo + PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential"), String.format("%.2f", (billpay.getAmount() - (billpay.getFreepay() / 100.0))), size);
                                } else if (billpay.getPmid() != 3) {
                                    //参与优惠
                                    payinfo = payinfo + "\r\n";
                                    String preferentialPmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential");
                                    String preferentialPrice = String.format("%.2f", (billpay.getStoredpay() == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getStoredpay() / 100.0 : (billpay.getAmount() - billpay.getStoredpay() / 100.0)));
                                    payinfo = payinfo + PrintUtils.getLineStr(preferentialPmname, preferentialPrice, size);

                                }
                            }


                        }

                        // Unlike the 80 side just above, this preferential line is emitted
                        // whatever ispaymentsplit58 is. The "_1" token sends it, and its amount,
                        // to the 58 discount section.
                        if (payments58.contains(billpay.getPmid()+"_1")){
                            if (billpay.getPmid() == 1003) {
                                //参与优惠
                                preferential58 = preferential58 + "\r\n";
                                preferential582 = preferential582 + "\r\n";
                                preferential58 = preferential58 + PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential"), String.format("%.2f", (billpay.getAmount() - (billpay.getFreepay() / 100.0))), size58);
                                preferential582 = preferential582 + PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential"), String.format("%.2f", (billpay.getAmount() - (billpay.getFreepay() / 100.0))), size58);
                                indiscountAmount58 = ComputeUtil.add(indiscountAmount58,(billpay.getAmount() - (billpay.getFreepay() / 100.0)));
                            } else if (billpay.getPmid() != 3) {
                                //参与优惠
                                preferential58 = preferential58 + "\r\n";
                                preferential582 = preferential582 + "\r\n";
                                String preferentialPmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential");
                                String preferentialPrice = String.format("%.2f", (billpay.getStoredpay() == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getStoredpay() / 100.0 : (billpay.getAmount() - billpay.getStoredpay() / 100.0)));
                                preferential58 = preferential58 + PrintUtils.getLineStr(preferentialPmname, preferentialPrice, size58);
                                preferential582 = preferential582 + PrintUtils.getZHLineStr(preferentialPmname, preferentialPrice, size58);
                                indiscountAmount58 = ComputeUtil.add(indiscountAmount58,Double.parseDouble(preferentialPrice));
                            }
                        }else{
                            if (billpay.getPmid() == 1003) {
                                //参与优惠
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential"), String.format("%.2f", (billpay.getAmount() - (billpay.getFreepay() / 100.0))), size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential"), String.format("%.2f", (billpay.getAmount() - (billpay.getFreepay() / 100.0))), size58);
                            } else if (billpay.getPmid() != 3) {
                                //参与优惠
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                String preferentialPmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential");
                                String preferentialPrice = String.format("%.2f", (billpay.getStoredpay() == 0 && (billpay.getPmid() == 1 || billpay.getPmid() == 2 || billpay.getPmid() == 24) ? billpay.getStoredpay() / 100.0 : (billpay.getAmount() - billpay.getStoredpay() / 100.0)));
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(preferentialPmname, preferentialPrice, size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(preferentialPmname, preferentialPrice, size58);
                            }
                        }

                        if (billpay.getPmid() == 22 && billpay.getPassages() == 10) {
                            if (!StringUtils.isEmpty(billpay.getPaysubchannel())) {
                                JSONObject jsonObject = JSONObject.parseObject(billpay.getPaysubchannel());
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiMerchant"), organizations.getMerchantname(), size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiMerchant"), organizations.getMerchantname(), size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiMerchant"), organizations.getMerchantname(), size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiStore"), organizations.getOgnname(), size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiStore"), organizations.getOgnname(), size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiStore"), organizations.getOgnname(), size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiType"), "手机支付", size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiType"), "手机支付", size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiType"), "手机支付", size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                String discountAmount = StringUtils.isEmpty(jsonObject.getString("discountAmount")) ? "0.00" : Double.toString(jsonObject.getDoubleValue("discountAmount") / 100.0);
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiDiscount"), discountAmount, size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiDiscount"), discountAmount, size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiDiscount"), discountAmount, size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                String userRealPayAmount = StringUtils.isEmpty(jsonObject.getString("userRealPayAmount")) ? "0.00" : Double.toString(jsonObject.getDoubleValue("userRealPayAmount") / 100.0);
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiACT.Pay"), userRealPayAmount, size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiACT.Pay"), userRealPayAmount, size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiACT.Pay"), userRealPayAmount, size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ThirdMorgInfo thirdMorgInfo = cacheService.getThirdMorgInfo();yType"), jsonObject.getString("paySubChannel"), size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ThirdMorgInfo thirdMorgInfo = cacheService.getThirdMorgInfo();yType"), jsonObject.getString("paySubChannel"), size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ThirdMorgInfo thirdMorgInfo = cacheService.getThirdMorgInfo();yType"), jsonObject.getString("paySubChannel"), size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiPayACC"), jsonObject.getString("accNo"), size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiPayACC"), jsonObject.getString("accNo"), size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiPayACC"), jsonObject.getString("accNo"), size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                String realCcyAmt = StringUtils.isEmpty(jsonObject.getString("realCcyAmt")) ? "0.00" : Double.toString(jsonObject.getDoubleValue("realCcyAmt") / 100.0);
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiPayAmount"), realCcyAmt, size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiPayAmount"), realCcyAmt, size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiPayAmount"), realCcyAmt, size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiTransID"), jsonObject.getString("payTxnId"), size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiTransID"), jsonObject.getString("payTxnId"), size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiTransID"), jsonObject.getString("payTxnId"), size58);
                                payinfo = payinfo + "\r\n";
                                payinfo58 = payinfo58 + "\r\n";
                                payinfo582 = payinfo582 + "\r\n";
                                payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiReferID"), jsonObject.getString("chnDownTxnId"), size);
                                payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiReferID"), jsonObject.getString("chnDownTxnId"), size58);
                                payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AomiReferID"), jsonObject.getString("chnDownTxnId"), size58);
                            }
                        }
                    }
                }
            }
        }
        // The refund block is skipped for the table numbered "000", when the organization's
        // closeaccountsrefunt is not 0, and when neither payment block has any text.
        Table table = tableDao.getByTableno("000");
        // Refunds are looked up only when some payment text exists, so a bill with no payment
        // lines never shows a refund section.
        if ((table == null || billlist.getTableid() != table.getTableid()) && cacheService.getOrganizations().getCloseaccountsrefunt() == 0 && (!"".equals(payinfo) || !"".equals(payinfo58))) {
            List<RefundRecords> refundRecordsList = refundRecordsDao.getDataBybillid(billlist.getBillid());
            // Only refund records from the same payment round as the bill (equal paylines) are
            // listed.
            refundRecordsList = refundRecordsList.stream().filter(refundRecords -> refundRecords.getPaylines() == billlist.getPaylines()).collect(Collectors.toList());
            if (refundRecordsList != null && refundRecordsList.size() > 0) {
                payinfo = payinfo + "\r\n";
                // 40 and 32 are the same widths as size and size58.
                for (int i = 0; i < 40; i++) {
                    payinfo = payinfo + "-";
                }
                //对应58打印
                payinfo58 = payinfo58 + "\r\n";
                for (int i = 0; i < 32; i++) {
                    payinfo58 = payinfo58 + "-";
                }
                payinfo582 = payinfo582 + "\r\n";
                for (int i = 0; i < 32; i++) {
                    payinfo582 = payinfo582 + "-";
                }
                payinfo = payinfo + "\r\n";
                payinfo58 = payinfo58 + "\r\n";
                payinfo582 = payinfo582 + "\r\n";

                payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Refundinformation");
                payinfo58 = payinfo58 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Refundinformation");
                payinfo582 = payinfo582 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Refundinformation");
                for (RefundRecords refundRecords : refundRecordsList) {
                    Payment payment = paymentDao.get(refundRecords.getPmid());
                    if (payment != null) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo582 = payinfo582 + "\r\n";
                        // Refund amounts are negated for printing. Example: a stored 20.00 prints
                        // as -20.00. Records whose pmid has no payment row are skipped.
                        payinfo = payinfo + PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", payment.getPmid(), payment.getPmname()), String.format("%.2f", (-refundRecords.getAmount())), size);
                        payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", payment.getPmid(), payment.getPmname()), String.format("%.2f", (-refundRecords.getAmount())), size58);
                        payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", payment.getPmid(), payment.getPmname()), String.format("%.2f", (-refundRecords.getAmount())), size58);
                    }
                }
            }
        }

        if (billlist.getUnfavorableamount() != -1 && isprint == 1) {
            // -1 in either bill amount suppresses its note, and so does any isprint other than 1.
            // The second note always starts with a comma.
            candiscount = candiscount + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Note:Cannotparticipateinthirdpartypreferenceamountis:") + String.format("%.2f", billlist.getUnfavorableamount()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan");
        }

        if (billlist.getFavorableamount() != -1 && isprint == 1) {
            candiscount = candiscount + "," + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Theamountofdiscountparticipationcanbe:") + String.format("%.2f", billlist.getFavorableamount()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan");
        }

        // With no payment lines the member block ends the receipt section, so its trailing "\r\n"
        // is cut to avoid a blank line. Only one trailing CRLF is removed.
        if ("".equals(payinfo) && "".equals(payinfo58)) {
            if (memberInfo.endsWith("\r\n")) {
                memberInfo = memberInfo.substring(0, memberInfo.length() - 2);
            }
            if (memberInfo58.endsWith("\r\n")) {
                memberInfo58 = memberInfo58.substring(0, memberInfo58.length() - 2);
            }
            if (memberInfo582.endsWith("\r\n")) {
                memberInfo582 = memberInfo582.substring(0, memberInfo582.length() - 2);
            }
        }

        // Language id 1 uses the plain keys, and other languages get the id appended, so several
        // languages can share one map. indiscountAmount and indiscountAmount58 use the plain keys
        // in both branches, so after several calls the last call's values remain.
        if (language.getLanguageid() == 1) {
            priceMap.put("otherconsume", otherconsume);
            priceMap.put("otherconsume_single", otherconsume_single);
            priceMap.put("preferential", preferential);
            priceMap.put("preferential_single", preferential_single);
            priceMap.put("payinfo", payinfo);
            priceMap.put("memberInfo", memberInfo);
            priceMap.put("candiscount", candiscount);
            priceMap.put("candiscount58", candiscount58);
            priceMap.put("candiscount582", candiscount582);
            priceMap.put("otherconsume58", otherconsume58);
            priceMap.put("otherconsume582", otherconsume582);
            priceMap.put("preferential58", preferential58);
            priceMap.put("preferential582", preferential582);
            priceMap.put("payinfo58", payinfo58);
            priceMap.put("payinfo582", payinfo582);
            priceMap.put("memberInfo58", memberInfo58);
            priceMap.put("memberInfo582", memberInfo582);
            priceMap.put("jineHeji", jineHeji);
            priceMap.put("xiaofeiHeji", xiaofeiHeji);
            priceMap.put("preferential_member", preferential_member);
            priceMap.put("preferential_notmember", preferential_notmember);
            priceMap.put("indiscountAmount", indiscountAmount);
            priceMap.put("indiscountAmount58", indiscountAmount58);
        } else {
            priceMap.put("otherconsume" + language.getLanguageid(), otherconsume);
            priceMap.put("otherconsume_single" + language.getLanguageid(), otherconsume_single);
            priceMap.put("preferential" + language.getLanguageid(), preferential);
            priceMap.put("preferential_single" + language.getLanguageid(), preferential_single);
            priceMap.put("payinfo" + language.getLanguageid(), payinfo);
            priceMap.put("memberInfo" + language.getLanguageid(), memberInfo);
            priceMap.put("candiscount" + language.getLanguageid(), candiscount);
            priceMap.put("candiscount58" + language.getLanguageid(), candiscount58);
            priceMap.put("candiscount582" + language.getLanguageid(), candiscount582);
            priceMap.put("otherconsume58" + language.getLanguageid(), otherconsume58);
            priceMap.put("otherconsume582" + language.getLanguageid(), otherconsume582);
            priceMap.put("preferential58" + language.getLanguageid(), preferential58);
            priceMap.put("preferential582" + language.getLanguageid(), preferential582);
            priceMap.put("payinfo58" + language.getLanguageid(), payinfo58);
            priceMap.put("payinfo582" + language.getLanguageid(), payinfo582);
            priceMap.put("memberInfo58" + language.getLanguageid(), memberInfo58);
            priceMap.put("memberInfo582" + language.getLanguageid(), memberInfo582);
            priceMap.put("jineHeji" + language.getLanguageid(), jineHeji);
            priceMap.put("xiaofeiHeji" + language.getLanguageid(), xiaofeiHeji);
            priceMap.put("preferential_member" + language.getLanguageid(), preferential_member);
            priceMap.put("preferential_notmember" + language.getLanguageid(), preferential_notmember);
            priceMap.put("indiscountAmount", indiscountAmount);
            priceMap.put("indiscountAmount58", indiscountAmount58);
        }
    }
}
