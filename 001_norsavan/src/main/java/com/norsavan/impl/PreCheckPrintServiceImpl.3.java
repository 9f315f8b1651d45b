package com.norsavan.impl;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.bean.ThirdPartBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.utils.PrintUtils;
import com.norsavan.dao.BillDao;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.CxjKdsService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MemberConfirmPrintService;
import com.norsavan.service.PreCheckPrintService;
import com.norsavan.service.PrintCommonService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds checkout receipt text for every configured print language, then runs member confirmation
 * and invoice sync depending on the cache settings.
 */
@Service
public class PreCheckPrintServiceImpl implements PreCheckPrintService {
    @Autowired
    private BillDao billDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private MemberConfirmPrintService memberConfirmPrintService;
    @Autowired
    private PrintCommonService printCommonService;
    @Autowired
    private CxjKdsService cxjKdsService;


    /**
     * Writes three payment texts into priceMap: a 40-wide one and two 32-wide ones, with the last
     * built through getZHLineStr.
     */
    public void getPayInfo(Map<String, Object> priceMap, Language language, List<PaymentListReq> paymentListReqs) {
        //处理 付款方式
        String payinfo = "";
        String payinfo58 = "";
        String payinfo582 = "";
        //按支付方式合并需计张数的支付记录
        List<PaymentListReq> couponPays = new ArrayList<>();
        // Because && binds tighter than ||, the empty-member-number test applies only to pmid 802
        // and 1002. Pmtype 8 and pmid 7 and 26 are always grouped, with or without a member
        // number.
        if (paymentListReqs.stream().filter(i -> i.getPmtype() == 8 || i.getPmid() == 7 || i.getPmid() == 26 || (i.getPmid() == 802 || i.getPmid() == 1002) && StringUtils.isEmpty(i.getMemberno())).count() > 0) {
            Map<Integer, List<PaymentListReq>> couponsPay = paymentListReqs.stream().filter(i -> i.getPmtype() == 8 || i.getPmid() == 7 || i.getPmid() == 26 || (i.getPmid() == 802 || i.getPmid() == 1002) && StringUtils.isEmpty(i.getMemberno())).collect(Collectors.groupingBy(PaymentListReq::getPmid));
            couponsPay.entrySet().forEach(z -> {
                PaymentListReq pay = new PaymentListReq();
                BeanUtils.copyProperties(z.getValue().get(0), pay);
                pay.setPrice(z.getValue().stream().mapToDouble(o -> o.getPrice()).sum());
                pay.setStoredpay(z.getValue().stream().mapToInt(o -> o.getStoredpay()).sum());
                // Freepay is the summed price in cents minus the stored part. For example, price
                // 12.5 with storedpay 1000 gives 1250 - 1000 = 250.
                pay.setFreepay(z.getValue().stream().mapToInt(o -> (int) (o.getPrice() * 100) - o.getStoredpay()).sum());
                pay.setCouponAmount(z.getValue().stream().mapToDouble(o -> o.getCouponAmount()).sum());
                // Pmnum is the count of merged records. It is printed as the sheet count for these
                // payment kinds below.
                pay.setPmnum(z.getValue().size());
                couponPays.add(pay);
            });
        }
        // This mutates the caller's list. The grouped entries are removed, and one merged entry
        // per pmid is appended at the end, so they print after all other payments.
        paymentListReqs.removeAll(paymentListReqs.stream().filter(i -> i.getPmtype() == 8 || i.getPmid() == 7 || i.getPmid() == 26 || (i.getPmid() == 802 || i.getPmid() == 1002) && StringUtils.isEmpty(i.getMemberno())).collect(Collectors.toList()));
        paymentListReqs.addAll(couponPays);

        String blankStr = null;
        for (int i = 0; i < paymentListReqs.size(); i++) {
            PaymentListReq paymentListReq = paymentListReqs.get(i);
            // Zero-price entries produce no output at all, including card, change and
            // credit-account lines.
            if (paymentListReq.getPrice() != 0) {
                String pmname = "";
                if (paymentListReq.getPmtype() == 10) {
                    pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", paymentListReq.getPmid(), paymentListReq.getPmname());
                } else if (paymentListReq.getPmid() == 7 || paymentListReq.getPmid() == 26) {
                    pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", paymentListReq.getPmid(), paymentListReq.getPmname()) + "(" + paymentListReq.getPmnum() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zhang") + ")";
                } else if (paymentListReq.getPmtype() == 8 || (paymentListReq.getPmid() == 802 || paymentListReq.getPmid() == 1002) && StringUtils.isEmpty(paymentListReq.getMemberno())) {
                    pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", paymentListReq.getPmid(), paymentListReq.getPmname()) + "(" + paymentListReq.getPmnum() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zhang") + ")";
                } else {
                    pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", paymentListReq.getPmid(), paymentListReq.getPmname());
                }
                if (paymentListReq.getGratuity() != 0) {
                    pmname += "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "IncludingGratuity") + paymentListReq.getGratuity() + ")";
                }
                // A line break goes in only between entries, so the first printed entry starts
                // without one.
                if (!"".equals(payinfo) || !"".equals(payinfo58) || !"".equals(payinfo582)) {
                    payinfo += "\r\n";
                    payinfo58 += "\r\n";
                    payinfo582 += "\r\n";
                }
                // Pmid 8 prints the card number on its own line before the payment line.
                if (paymentListReq.getPmid() == 8) {
                    payinfo = payinfo + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), paymentListReq.getMemberno(), 40);
                    payinfo += "\r\n";
                    payinfo58 = payinfo58 + PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), paymentListReq.getMemberno(), 32);
                    payinfo58 += "\r\n";
                    payinfo582 = payinfo582 + PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Instantchargecardnumber"), paymentListReq.getMemberno(), 32);
                    payinfo582 += "\r\n";
                }
                // On the 40-wide layout the name is cut at 16 characters and the rest goes on the
                // next line. A 20-character name prints 16 characters and then 4.
                payinfo += PrintUtils.getLineStr(pmname.length() > 16 ? pmname.substring(0, 16) : pmname, String.format("%.2f", paymentListReq.getPrice()), 40);
                if (pmname.length() > 16) {
                    payinfo += "\r\n";
                    payinfo += pmname.substring(16);
                }
                // Hash signs in the payment remark are printed as semicolons.
                if (!StringUtils.isEmpty(paymentListReq.getPayremark())) {
                    payinfo += "\r\n";
                    payinfo += paymentListReq.getPayremark().replace("#", ";");
                }
                // The two 32-wide layouts cut the name at 12 characters instead of 16.
                payinfo58 += PrintUtils.getLineStr(pmname.length() > 12 ? pmname.substring(0, 12) : pmname, String.format("%.2f", paymentListReq.getPrice()), 32);
                payinfo582 += PrintUtils.getZHLineStr(pmname.length() > 12 ? pmname.substring(0, 12) : pmname, String.format("%.2f", paymentListReq.getPrice()), 32);

                if (pmname.length() > 12) {
                    payinfo58 += "\r\n";
                    payinfo58 += pmname.substring(12);
                    payinfo582 += "\r\n";
                    payinfo582 += pmname.substring(12);
                }
                if (!StringUtils.isEmpty(paymentListReq.getPayremark())) {
                    payinfo58 += "\r\n";
                    payinfo58 += paymentListReq.getPayremark().replace("#", ";");
                    payinfo582 += "\r\n";
                    payinfo582 += paymentListReq.getPayremark().replace("#", ";");
                }
                // A tendered line is added only for pmid 3 or pmtype 1 with non-zero change. It
                // shows price plus change, so price 88 with change 12 prints 100.00 and change
                // 12.00.
                if (paymentListReq.getPmid() == 3 || paymentListReq.getPmtype() == 1) {
                    if (paymentListReq.getChangeamount() != 0) {
                        payinfo += "\r\n";
                        payinfo58 += "\r\n";
                        payinfo582 += "\r\n";

                        payinfo += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") +
                                languageDicService.baseDataTranslate(language.getLanguageid(), "payment", paymentListReq.getPmid(), paymentListReq.getPmname()) +
                                String.format("%.2f", ComputeUtil.add(paymentListReq.getPrice(), paymentListReq.getChangeamount())) +
                                (paymentListReq.getChangeamount() == 0 ? "" : "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", paymentListReq.getChangeamount()) + ")");
                        payinfo58 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") +
                                languageDicService.baseDataTranslate(language.getLanguageid(), "payment", paymentListReq.getPmid(), paymentListReq.getPmname()) +
                                String.format("%.2f", ComputeUtil.add(paymentListReq.getPrice(), paymentListReq.getChangeamount())) +
                                (paymentListReq.getChangeamount() == 0 ? "" : "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", paymentListReq.getChangeamount()) + ")");

                        payinfo582 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") +
                                languageDicService.baseDataTranslate(language.getLanguageid(), "payment", paymentListReq.getPmid(), paymentListReq.getPmname()) +
                                String.format("%.2f", ComputeUtil.add(paymentListReq.getPrice(), paymentListReq.getChangeamount())) +
                                (paymentListReq.getChangeamount() == 0 ? "" : "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", paymentListReq.getChangeamount()) + ")");

                        // Each width gets its own padding, computed from the same tendered text at
                        // 40, 32, and 32 through getNameBlank for the 582 layout.
                        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", paymentListReq.getPmid(), paymentListReq.getPmname()) + String.format("%.2f", ComputeUtil.add(paymentListReq.getPrice(), paymentListReq.getChangeamount())) + (paymentListReq.getChangeamount() == 0 ? "" : "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", paymentListReq.getChangeamount()) + ")"), 40);
                        payinfo += blankStr;
                        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", paymentListReq.getPmid(), paymentListReq.getPmname()) + String.format("%.2f", ComputeUtil.add(paymentListReq.getPrice(), paymentListReq.getChangeamount())) + (paymentListReq.getChangeamount() == 0 ? "" : "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", paymentListReq.getChangeamount()) + ")"), 32);
                        payinfo58 += blankStr;
                        blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "income") + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", paymentListReq.getPmid(), paymentListReq.getPmname()) + String.format("%.2f", ComputeUtil.add(paymentListReq.getPrice(), paymentListReq.getChangeamount())) + (paymentListReq.getChangeamount() == 0 ? "" : "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Givechange") + String.format("%.2f", paymentListReq.getChangeamount()) + ")"), 32);

                        payinfo582 += blankStr + "\u3000  ";
                    }
                }
                // Missing credit-account fields are set to "" on the request object itself. This
                // happens for every non-zero entry, not only pmid 803.
                if (paymentListReq.getGzcompany() == null) {
                    paymentListReq.setGzcompany("");
                }
                if (paymentListReq.getGzcustom() == null) {
                    paymentListReq.setGzcustom("");
                }
                if (paymentListReq.getGzphone() == null) {
                    paymentListReq.setGzphone("");
                }
                // The credit-account block for pmid 803 cuts labels to 6 characters on the narrow
                // layouts. It ends with a signature line that has no value and no trailing line
                // break.
                if (paymentListReq.getPmid() == 803) {
                    payinfo += "\r\n";
                    payinfo58 += "\r\n";
                    payinfo582 += "\r\n";
                    String gzCustomer = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Creditaccountcustomer");
                    String gzContact = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Contact");
                    String gzPhone = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Phone");
                    String gzIdentify = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Signingofcreditaccountholder");

                    payinfo += PrintUtils.getLineStr(gzCustomer, paymentListReq.getGzcompany(), 40);
                    payinfo += "\r\n";
                    payinfo58 += PrintUtils.getLineStr(gzCustomer.length() > 6 ? gzCustomer.substring(0, 6) : gzCustomer, paymentListReq.getGzcompany(), 32);
                    payinfo58 += "\r\n";
                    payinfo582 += PrintUtils.getZHLineStr(gzCustomer.length() > 6 ? gzCustomer.substring(0, 6) : gzCustomer, paymentListReq.getGzcompany(), 32);
                    payinfo582 += "\r\n";
                    payinfo += PrintUtils.getLineStr(gzContact, paymentListReq.getGzcustom(), 40);
                    payinfo += "\r\n";
                    payinfo58 += PrintUtils.getLineStr(gzContact.length() > 6 ? gzContact.substring(0, 6) : gzContact, paymentListReq.getGzcustom(), 32);
                    payinfo58 += "\r\n";
                    payinfo582 += PrintUtils.getZHLineStr(gzContact.length() > 6 ? gzContact.substring(0, 6) : gzContact, paymentListReq.getGzcustom(), 32);
                    payinfo582 += "\r\n";
                    payinfo += PrintUtils.getLineStr(gzPhone, paymentListReq.getGzphone(), 40);
                    payinfo += "\r\n";
                    payinfo58 += PrintUtils.getLineStr(gzPhone.length() > 6 ? gzPhone.substring(0, 6) : gzPhone, paymentListReq.getGzphone(), 32);
                    payinfo58 += "\r\n";
                    payinfo582 += PrintUtils.getZHLineStr(gzPhone.length() > 6 ? gzPhone.substring(0, 6) : gzPhone, paymentListReq.getGzphone(), 32);
                    payinfo582 += "\r\n";
                    payinfo += PrintUtils.getLineStr(gzIdentify, "", 40);
                    payinfo58 += PrintUtils.getLineStr(gzIdentify.length() > 6 ? gzIdentify.substring(0, 6) : gzIdentify, "", 32);
                    payinfo582 += PrintUtils.getZHLineStr(gzIdentify.length() > 6 ? gzIdentify.substring(0, 6) : gzIdentify, "", 32);
                }
            }
        }
        // Language 1 writes the plain keys, and every other language gets its id appended. For
        // example, language 3 writes "payinfo3", "payinfo583" and "payinfo5823".
        if (language.getLanguageid() == 1) {
            priceMap.put("payinfo", payinfo);
            priceMap.put("payinfo58", payinfo58);
            priceMap.put("payinfo582", payinfo582);
        } else {
            priceMap.put("payinfo" + language.getLanguageid(), payinfo);
            priceMap.put("payinfo58" + language.getLanguageid(), payinfo58);
            priceMap.put("payinfo582" + language.getLanguageid(), payinfo582);
        }
    }

    @Override
    public String billCheckOutPrint(int printBlName, int type, int printRemarkType, List<BillDiscount> billDiscounts, boolean handleDb, Billlist billlist, List<Billdetailedlist> billdetailedlists,
                                    Table table, Userinfo userinfo, String computerip, CheckOutReq checkOutReq, List<Billpay> billpaylists, int billType, List<String> qrCodes, int isbuyin, int printlanguageid, List<Map<String, Object>> benefitList) {
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        // Bills with a source and a dining time use device type 29 when the bill number starts
        // with "3", and 30 otherwise. All other bills use 7. The bill number must be non-empty on
        // this branch, or substring throws.
        if (billlist.getSource() != 0 && !StringUtils.isEmpty(billlist.getDinningTime()))
            if ("3".equals(billlist.getBillno().substring(0, 1)))
                printerdevicetypebills = printCommonService.getPrinterDeviceTypeBill(29);
            else
                printerdevicetypebills = printCommonService.getPrinterDeviceTypeBill(30);
        else
            printerdevicetypebills = printCommonService.getPrinterDeviceTypeBill(7);

        List<Language> languages = getlangues(printerdevicetypebills, printlanguageid);

        String posdishesdata = "";
        // With no device list, the method returns an empty string. Nothing is printed, no member
        // confirmation is sent, and no invoice sync runs.
        if (printerdevicetypebills == null) {
            return posdishesdata;
        }

        int isnocashboxflag = 0;

        int isprint = 0;
        // Isprint becomes 1 only when the third-party settings exist and their showdiscountflag is
        // 1.
        ThirdPartBean thirdPartBean = cacheService.alipayFreeMoneyValidate();
        if (thirdPartBean != null && thirdPartBean.getShowdiscountflag() == 1) {
            isprint = 1;
        }

        Parametersetting parametersetting = cacheService.getParameterSetting();
        Map<String, Object> priceMap = new HashMap<>();

        Organizations organizations = cacheService.getOrganizations();

        // Without configured languages, a single pass runs with zh/CN and language id 1.
        if (languages != null && languages.size() > 0) {
            for (Language l : languages) {
                setlanguagesinfoforcheck(billDiscounts, handleDb, priceMap, l, billlist, parametersetting, isprint, billpaylists, isnocashboxflag);
            }
        } else {
            Language l = new Language();
            l.setCountry("CN");
            l.setLanguage("zh");
            l.setLanguageid(1);
            setlanguagesinfoforcheck(billDiscounts, handleDb, priceMap, l, billlist, parametersetting, isprint, billpaylists, isnocashboxflag);
        }

        // The cash-box flag is 1 when any payment carries isnoCashboxflag 1, and a buy-in always
        // resets it to 0. This runs after the per-language pass, so that pass always receives 0.
        // Only setBillPrinterInfo sees the computed value.
        isnocashboxflag = billpaylists.stream().filter(i -> i.getIsnoCashboxflag() == 1).count() > 0 ? 1 : 0;//钱箱处理
        if (isbuyin == 1) {//买单
            isnocashboxflag = 0;
        }
        // By De Morgan, the member confirmation prints whenever printBlName is 1, unless the
        // schema and the invoice channel are both 1.
        if (printBlName == 1 && (cacheService.getOmpSchema() != 1 || cxjKdsService.getInvoiceChannel() != 1))
            memberConfirmPrintService.memberConfirmPrint(checkOutReq, billlist, table, userinfo);

        // The checkout QR is included only when checkoutogn is 1. Otherwise an empty string is
        // stored.
        priceMap.put("checkoutorprecode", parametersetting.getCheckoutogn() == 1 ? organizations.getCheckoutqr() : "");
        // The applet flag is 1 only in schema 1 with a request whose appletPostOrder is 1. The
        // remark type and checkprint come from the request when one is given. Otherwise they fall
        // back to the parameter and 0.
        posdishesdata = setBillPrinterInfo(null, printBlName, (cacheService.getOmpSchema() == 1 && checkOutReq != null && checkOutReq.getAppletPostOrder() == 1) ? 1 : 0, checkOutReq != null ? checkOutReq.getPrintRemarkType() : printRemarkType, billDiscounts, handleDb, 1, 0, printerdevicetypebills,
                billlist, billdetailedlists, userinfo, table, priceMap, computerip, 2, billType, isnocashboxflag, qrCodes, isbuyin, checkOutReq != null ? checkOutReq.getCheckprint() : 0, benefitList);
        // Invoice handling runs only after the receipt text is built, and only when both the
        // schema and the invoice channel are 1.
        if (cacheService.getOmpSchema() == 1 && cxjKdsService.getInvoiceChannel() == 1) {
            if (type == 3)
                billDao.updateInvoiceFlag(1, billlist.getBillid());
            // updateInvoiceFlag only receives the bill id, so getInvoiceflag below still returns
            // the value the bill had before that update.
            if (isbuyin == 1) {
                if (!table.getTableno().equals("000"))
                    cxjKdsService.redoCheckout(billlist.getInvoiceflag(), billlist.getBillid(), computerip);
            } else {
                List<String> billids = new ArrayList<>();
                billids.add(billlist.getBillid());
                // The discounts for sync are read back from the database for this single bill,
                // rather than taken from the billDiscounts argument.
                cxjKdsService.syncCheckout(billlist, billdetailedlists, userinfo, billDao.getBillDiscountByBillid(billids), billpaylists, checkOutReq, checkOutReq != null ? checkOutReq.getCheckprint() : 0);
            }
        }
        return posdishesdata;
    }


}
