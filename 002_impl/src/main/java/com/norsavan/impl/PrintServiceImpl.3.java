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
import com.norsavan.model.Language;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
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
 * Builds the text blocks for the checkout receipt and hands them to the printer layer. Every block
 * is built twice: once for the 40-column layout and once for the 32-column layout, whose variables
 * end in "58". Numeric ids such as pmid 1, 3, 8, 803 and 1003 and pmtype 3, 4 and 10 pick the
 * printed lines, so changing any of them changes the receipt.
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

    @Autowired
    private LanguageDicService languageDicService;

    /**
     * Returns the printer payload for a checked-out bill. It returns an empty string when no
     * printer bill types come back for type 7. priceMap is filled once per print language before
     * setBillPrinterInfo runs, so each language's keys must already be in the map when that call
     * is made. billpaylists must not be null, because it is streamed below.
     */
    public String billCheckOutPrint(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table,
            Userinfo userinfo, String computerip, CheckOutReq checkOutReq, List<Billpay> billpaylists, int billType,
            List<String> qrCodes, int isbuyin) {
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
        printerdevicetypebills = getPrinterDeviceTypeBill(7);
        List<Language> languages = getlangues(printerdevicetypebills);
        String posdishesdata = "";
        // Returns before any cache or DAO access when there are no printer bill types. The caller
        // gets "", not null.
        if (printerdevicetypebills == null)
            return posdishesdata;
        int isnocashboxflag = 0;
        int isprint = 0;
        ThirdPartBean thirdPartBean = cacheService
                .alipayFreeMoneyValidate();
        // isprint is 1 only when the third-party bean exists and its show-discount flag is exactly
        // 1. It decides whether the "can / cannot take part in discounts" notes are written for
        // each language.
        if (thirdPartBean != null && thirdPartBean.getShowdiscountflag() == 1) {
            isprint = 1;
        }
        Parametersetting parametersetting = cacheService.getParameterSetting();
        Map<String, Object> priceMap = new HashMap<String, Object>();
        Organizations organizations = cacheService.getOrganizations();
        // 针对每种语言打印，构造priceMap
        if (languages != null && languages.size() > 0)
            for (Language l : languages) {
                // Every language writes into the same priceMap. Language id 1 writes plain keys
                // and every other id writes keys with the id appended, so the languages do not
                // overwrite each other.
                setlanguagesinfoforcheck(priceMap, l, billlist, parametersetting, isprint, billpaylists,
                        isnocashboxflag);
            }
        else {// 如果没有多语言打印，那么设置默认语言
            // With no configured languages, one zh/CN language with id 1 is built. Its keys
            // therefore have no suffix, which is the same shape that a single Chinese language
            // would produce.
            Language l = new Language();
            l.setCountry("CN");
            l.setLanguage("zh");
            l.setLanguageid(1);
            setlanguagesinfoforcheck(priceMap, l, billlist, parametersetting, isprint, billpaylists,
                    isnocashboxflag);
        }

        // One payment with the no-cashbox flag set marks the whole bill. The flag is cleared again
        // when isbuyin is 1, whatever the payments say. This value goes only to
        // setBillPrinterInfo.
        isnocashboxflag = billpaylists.stream()
                .filter(i -> i.getIsnoCashboxflag() == 1).count() > 0 ? 1 : 0;
        if (isbuyin == 1)
            isnocashboxflag = 0;
        // 会员重新确认处理
        setMemberConfirm(billType, checkOutReq, billpaylists, billlist, table, userinfo);
        // The key is always written. It holds the organisation's checkout QR value when the
        // checkout setting is 1, and "" otherwise, so the printer layer never finds it missing.
        priceMap.put("checkoutorprecode",
                parametersetting.getCheckoutogn() == 1 ? organizations.getCheckoutqr() : "");
        posdishesdata = setBillPrinterInfo(printerdevicetypebills, billlist, billdetailedlists, userinfo,
                table, priceMap, computerip, 2, billType, isnocashboxflag, qrCodes, isbuyin);

        return posdishesdata;
    }

    /**
     * Builds every receipt text block for one language and stores them in priceMap. The keys are
     * bare for language id 1 and suffixed with the language id for any other language. Amounts are
     * printed with two decimals, and each label-plus-value line is padded to 40 columns (size) or
     * 32 columns (size58). Preconditions: billpaylists is not null, and every payment in it has a
     * non-null member number, because .equals is called on it in the member and payment sections.
     * Blocks that have nothing to show stay "" and are still put in the map.
     */
    void setlanguagesinfoforcheck(Map<String, Object> priceMap, Language language, Billlist billlist,
            Parametersetting parametersetting, int isprint, List<Billpay> billpaylists, int isnocashboxflag) {
        String otherconsume = ""; // 其它消费 如服务费、茶位费、打包费
        String otherconsume_single = ""; // 打印单品优惠时的菜品总额及其它消费
        String preferential = ""; // 整单优惠
        String preferential_single = ""; // 单品优惠的各个分项
        String memberInfo = "";
        String payinfo = "";
        String preferential_member = "";// 会员卡优惠
        String preferential_notmember = "";// 非会员卡优惠
        String otherconsume58 = ""; // 58打印使用
        String preferential58 = "";
        String memberInfo58 = "";
        String payinfo58 = "";
        String candiscount = "";
        String candiscount58 = "";
        String jineHeji = "";
        String xiaofeiHeji = "";
        String blankStr = "";
        int size = 40;
        int size58 = 32;
        String teaName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                language.getCountry(), "Seatfee");
        String serviceName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                language.getCountry(), "Servicefee");
        String packingCharges = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                language.getCountry(), "Packingcharges");
        // The first brand parameter row can rename the tea-seat fee (value3) and the service fee
        // (value4). An empty string counts as unset, and the translated default label is kept. The
        // packing label is never overridden.
        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        if (brandparametersets != null && brandparametersets.size() != 0
                && brandparametersets.get(0).getValue3() != null
                && !brandparametersets.get(0).getValue3().equals("")) {
            teaName = brandparametersets.get(0).getValue3();
        }
        if (brandparametersets != null && brandparametersets.size() != 0
                && brandparametersets.get(0).getValue4() != null
                && !brandparametersets.get(0).getValue4().equals("")) {
            serviceName = brandparametersets.get(0).getValue4();
        }
        // flag becomes true when the service fee, tea-seat fee or packing fee is nonzero. Only
        // then are the separator line and the dish-total line produced. When all three are 0,
        // otherconsume and otherconsume58 stay "".
        boolean flag = false;
        if (billlist.getServiceamount() != 0) {
            flag = true;
            otherconsume = otherconsume + serviceName;
            // The padding is computed from the full label-plus-value text and the line width, then
            // placed between the label and the value. Any change to the label or the number format
            // has to be made in both the padding call and the appended text.
            blankStr = ComputeUtil
                    .getBlank(serviceName + String.format("%.2f",
                            billlist.getServiceamount()), size);
            otherconsume = otherconsume + blankStr;
            otherconsume = otherconsume + String.format("%.2f", billlist.getServiceamount());
            // 58
            otherconsume58 = otherconsume58 + serviceName;
            blankStr = ComputeUtil
                    .getBlank(serviceName + String.format("%.2f",
                            billlist.getServiceamount()), size58);
            otherconsume58 = otherconsume58 + blankStr;
            otherconsume58 = otherconsume58 + String.format("%.2f", billlist.getServiceamount());

        }

        // 茶位费
        if (billlist.getTeaamount() != 0) {
            flag = true;
            // A line break is added only between entries, so the block never starts with an empty
            // line.
            if (otherconsume != null && !otherconsume.equals(""))
                otherconsume = otherconsume + "\r\n";
            otherconsume = otherconsume + teaName;
            blankStr = ComputeUtil.getBlank(
                    teaName + String.format("%.2f", billlist.getTeaamount()), size);
            otherconsume = otherconsume + blankStr;
            otherconsume = otherconsume + String.format("%.2f", billlist.getTeaamount());
            // 58
            if (otherconsume58 != null && !otherconsume58.equals(""))
                otherconsume58 = otherconsume58 + "\r\n";
            otherconsume58 = otherconsume58 + teaName;
            blankStr = ComputeUtil.getBlank(
                    teaName + String.format("%.2f", billlist.getTeaamount()), size58);
            otherconsume58 = otherconsume58 + blankStr;
            otherconsume58 = otherconsume58 + String.format("%.2f", billlist.getTeaamount());

        }

        // 打包费
        if (billlist.getPacking() != 0) {
            flag = true;
            if (otherconsume != null && !otherconsume.equals(""))
                otherconsume = otherconsume + "\r\n";
            otherconsume = otherconsume + packingCharges;
            blankStr = ComputeUtil.getBlank(
                    packingCharges + String.format("%.2f", billlist.getPacking()), size);
            otherconsume = otherconsume + blankStr;
            otherconsume = otherconsume + String.format("%.2f", billlist.getPacking());
            // 58
            if (otherconsume58 != null && !otherconsume58.equals(""))
                otherconsume58 = otherconsume58 + "\r\n";
            otherconsume58 = otherconsume58 + packingCharges;
            blankStr = ComputeUtil.getBlank(
                    packingCharges + String.format("%.2f", billlist.getPacking()), size58);
            otherconsume58 = otherconsume58 + blankStr;
            otherconsume58 = otherconsume58 + String.format("%.2f", billlist.getPacking());

        }
        // 分隔线
        if (flag) {
            otherconsume = otherconsume + "\r\n";
            for (int i = 0; i < 41; i++)
                otherconsume = otherconsume + "-";
            // 58
            otherconsume58 = otherconsume58 + "\r\n";
            for (int i = 0; i < 32; i++)
                otherconsume58 = otherconsume58 + "-";
        }
        // This flag comes from the parameter setting's isprint. It is unrelated to the isprint
        // argument, which only controls the discount notes.
        boolean singleSaleFlag = parametersetting.getIsprint() == 1;
        // 菜品总额
        if (flag) {
            String totaldishes = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                    language.getCountry(), "Totaldish");
            double dishTotalPrice = billlist.getConsume();
            // In single-item mode the dish total is net of item discounts and is placed in
            // otherconsume_single, leaving otherconsume without it. Example: consume 100, single
            // discount 5, special offer 3, price difference 0, gift 2 and packing 4 give 86.00.
            // Otherwise the dish total is consume − packing, so 96.00 with the same numbers, and
            // it is put before otherconsume.
            if (singleSaleFlag == true) {
                dishTotalPrice = ComputeUtil.sub(dishTotalPrice, billlist.getDandiscountamount());
                dishTotalPrice = ComputeUtil.sub(dishTotalPrice, billlist.getSpecialoffer());
                dishTotalPrice = ComputeUtil.sub(dishTotalPrice, billlist.getPricediff());
                dishTotalPrice = ComputeUtil.sub(dishTotalPrice, billlist.getFreeAmount());
                dishTotalPrice = ComputeUtil.sub(dishTotalPrice, billlist.getPacking());
                blankStr = ComputeUtil.getBlank(
                        totaldishes + String.format("%.2f", dishTotalPrice), size);
                totaldishes = totaldishes + blankStr;
                totaldishes = totaldishes + String.format("%.2f", dishTotalPrice) + "\r\n";
                otherconsume_single = totaldishes + otherconsume;
            } else {
                blankStr = ComputeUtil
                        .getBlank(totaldishes + String.format("%.2f",
                                ComputeUtil.sub(dishTotalPrice, billlist.getPacking())), size);
                totaldishes = totaldishes + blankStr;
                totaldishes = totaldishes
                        + String.format("%.2f",
                                ComputeUtil.sub(dishTotalPrice, billlist.getPacking()))
                        + "\r\n";
                otherconsume = totaldishes + otherconsume;
            }
            // The 32-column dish total is always formatted from dishTotalPrice minus packing,
            // whichever mode built dishTotalPrice.
            String totaldishes58 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                    language.getCountry(), "Totaldish");
            blankStr = ComputeUtil.getBlank(
                    totaldishes58 + String.format("%.2f", ComputeUtil.sub(dishTotalPrice, billlist.getPacking())),
                    size58);
            totaldishes58 = totaldishes58 + blankStr;
            totaldishes58 = totaldishes58
                    + String.format("%.2f", ComputeUtil.sub(dishTotalPrice, billlist.getPacking()))
                    + "\r\n";
            otherconsume58 = totaldishes58 + otherconsume58;
        }
        // The total consumption is consume + service fee + tea-seat fee. For example, 100 + 10 + 6
        // prints 116.00. Packing is not added here. It is always filled, even when every fee is 0.
        xiaofeiHeji = xiaofeiHeji + languageDicService.getMessageSourceNameForPrint(
                language.getLanguage(), language.getCountry(), "Totalconsumption");
        blankStr = ComputeUtil
                .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                        language.getCountry(), "Totalconsumption")
                        + String.format("%.2f",
                                ComputeUtil.add(
                                        ComputeUtil.add(billlist.getConsume(),
                                                billlist.getServiceamount()),
                                        billlist.getTeaamount())),
                size);
        xiaofeiHeji = xiaofeiHeji + blankStr;
        xiaofeiHeji = xiaofeiHeji + String.format("%.2f", ComputeUtil
                .add(ComputeUtil
                        .add(billlist.getConsume(),
                        billlist.getServiceamount()),
                billlist.getTeaamount()));

        // The amount total exists only in single-item mode and stays "" otherwise. Example:
        // consume 100 − 5 − 3 − 0 − 2 + service 10 + tea 6 = 106.00.
        if (singleSaleFlag == true) {
            jineHeji = jineHeji + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                    language.getCountry(), "Totalamount");
            double priceTotal = billlist.getConsume();
            priceTotal = ComputeUtil.sub(priceTotal, billlist.getDandiscountamount());
            priceTotal = ComputeUtil.sub(priceTotal, billlist.getSpecialoffer());
            priceTotal = ComputeUtil.sub(priceTotal, billlist.getPricediff());
            priceTotal = ComputeUtil.sub(priceTotal, billlist.getFreeAmount());
            priceTotal = ComputeUtil.add(priceTotal, billlist.getServiceamount());
            priceTotal = ComputeUtil.add(priceTotal, billlist.getTeaamount());
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(
                    language.getLanguage(), language.getCountry(), "Totalamount")
                    + String.format("%.2f", priceTotal), size);
            jineHeji = jineHeji + blankStr;
            jineHeji = jineHeji + String.format("%.2f", priceTotal);
        }

        // 整单优惠
        if (billlist.getDstype() == 3
                && (billlist.getDiscountamount() != 0.0 || billlist.getPricediff() != 0)) {
            String dsName = "";// 折扣方案名称
            double discountAmount = billlist.getDiscountamount();
            Discountscheme discountscheme = new Discountscheme();
            discountscheme = discountschemeDao.get(billlist.getDsid());
            if (discountscheme != null) {
                dsName = languageDicService.baseDataTranslate(language.getLanguageid(),
                        "discountscheme", discountscheme.getDsid(), discountscheme.getDsname());
            }
            // The member discount line carries only the discount amount and is skipped when that
            // amount is 0.0.
            if (billlist.getDiscountamount() != 0.0) {
                preferential_member = preferential_member + languageDicService.getMessageSourceNameForPrint(
                        language.getLanguage(), language.getCountry(), "Memberdiscountprint");
                blankStr = ComputeUtil.getBlank(
                        languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                language.getCountry(), "Memberdiscountprint")
                                + String.format("%.2f", discountAmount),
                        size);
                preferential_member = preferential_member + blankStr;
                preferential_member = preferential_member + String.format("%.2f", discountAmount);
            }
            // The non-member line and the 32-column line show the discount plus the price
            // difference. For example, a discount of 8.00 and a price difference of 2.00 print
            // 10.00. preferential itself gets nothing from this branch.
            discountAmount = ComputeUtil.add(billlist.getPricediff(), discountAmount);

            preferential_notmember = preferential_notmember + dsName;
            blankStr = ComputeUtil.getBlank(dsName + String.format("%.2f", discountAmount), size);
            preferential_notmember = preferential_notmember + blankStr;
            preferential_notmember = preferential_notmember + String.format("%.2f", discountAmount);

            if (!preferential58.equals("")) {
                preferential58 = preferential58 + "\r\n";
            }
            preferential58 = preferential58 + dsName;
            blankStr = ComputeUtil.getBlank(dsName + String.format("%.2f", discountAmount), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", discountAmount);
        } else if (billlist.getDstype() != 3 && billlist.getDiscountamount() != 0.0) {
            String dsName = "";// 折扣方案名称
            if (billlist.getDstype() == 0 || billlist.getDstype() == 1) {
                Discountscheme discountscheme = new Discountscheme();
                discountscheme = discountschemeDao.get(billlist.getDsid());
                if (discountscheme != null) {
                    dsName = languageDicService.baseDataTranslate(language.getLanguageid(),
                            "discountscheme", discountscheme.getDsid(),
                            discountscheme.getDsname());
                }
            } else {
                Marketingprogram marketingprogram = marketingprogramDao.get(billlist.getDsid());
                if (marketingprogram != null) {
                    dsName = languageDicService.baseDataTranslate(language.getLanguageid(),
                            "marketingprogram", marketingprogram.getProgramid(),
                            marketingprogram.getProgramname());
                }

            }
            double discountAmount = billlist.getDiscountamount();
            preferential = preferential + dsName;
            blankStr = ComputeUtil.getBlank(dsName + String.format("%.2f", discountAmount), size);
            preferential = preferential + blankStr;
            preferential = preferential + String.format("%.2f", discountAmount);

            if (!preferential58.equals("")) {
                preferential58 = preferential58 + "\r\n";
            }
            preferential58 = preferential58 + dsName;
            blankStr = ComputeUtil.getBlank(dsName + String.format("%.2f", discountAmount), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", discountAmount);
        }
        // 单品优惠总合
        if (billlist.getDandiscountamount() != 0) {
            if (!preferential_single.equals(""))
                preferential_single = preferential_single + "\r\n";
            preferential_single = preferential_single + languageDicService.getMessageSourceNameForPrint(
                    language.getLanguage(), language.getCountry(), "Singleproductdiscountamount");
            blankStr = ComputeUtil
                    .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                            language.getCountry(), "Singleproductdiscountamount")
                            + String.format("%.2f", billlist.getDandiscountamount()), size);
            preferential_single = preferential_single + blankStr;
            preferential_single = preferential_single
                    + String.format("%.2f", billlist.getDandiscountamount());
            // 58
            if (!preferential58.equals("")) {
                preferential58 = preferential58 + "\r\n";
            }
            preferential58 = preferential58 + languageDicService.getMessageSourceNameForPrint(
                    language.getLanguage(), language.getCountry(), "Singleproductdiscountamount");
            blankStr = ComputeUtil
                    .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                            language.getCountry(), "Singleproductdiscountamount")
                            + String.format("%.2f", billlist.getDandiscountamount()), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", billlist.getDandiscountamount());
        }
        if (billlist.getBuyagainamount() != 0.00) {
            if (!preferential.equals(""))
                preferential = preferential + "\r\n";
            preferential = preferential + languageDicService.getMessageSourceNameForPrint(
                    language.getLanguage(), language.getCountry(), "Buyingpreferences");
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(
                    language.getLanguage(), language.getCountry(), "Buyingpreferences")
                    + String.format("%.2f", billlist.getBuyagainamount()), size);
            preferential = preferential + blankStr;
            preferential = preferential + String.format("%.2f", billlist.getBuyagainamount());
            // 58
            if (!preferential58.equals("")) {
                preferential58 = preferential58 + "\r\n";
            }
            preferential58 = preferential58 + languageDicService.getMessageSourceNameForPrint(
                    language.getLanguage(), language.getCountry(), "Buyingpreferences");
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(
                    language.getLanguage(), language.getCountry(), "Buyingpreferences")
                    + String.format("%.2f", billlist.getBuyagainamount()), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", billlist.getBuyagainamount());
        }
        if (billlist.getFreeAmount() != 0) {
            if (!preferential_single.equals(""))
                preferential_single = preferential_single + "\r\n";
            preferential_single = preferential_single + languageDicService.getMessageSourceNameForPrint(
                    language.getLanguage(), language.getCountry(), "Giftamount");
            blankStr = ComputeUtil
                    .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                            language.getCountry(), "Giftamount")
                            + String.format("%.2f", billlist.getFreeAmount()), size);
            preferential_single = preferential_single + blankStr;
            preferential_single = preferential_single + String.format("%.2f", billlist.getFreeAmount());
            // 58

            if (!preferential58.equals("")) {
                preferential58 = preferential58 + "\r\n";
            }
            preferential58 = preferential58 + languageDicService.getMessageSourceNameForPrint(
                    language.getLanguage(), language.getCountry(), "Giftamount");
            blankStr = ComputeUtil
                    .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                            language.getCountry(), "Giftamount")
                            + String.format("%.2f", billlist.getFreeAmount()), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", billlist.getFreeAmount());

        }
        if (billlist.getSpecialoffer() != 0) {
            if (!preferential_single.equals(""))
                preferential_single = preferential_single + "\r\n";
            preferential_single = preferential_single + languageDicService.getMessageSourceNameForPrint(
                    language.getLanguage(), language.getCountry(), "Specialoffer");
            blankStr = ComputeUtil
                    .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                            language.getCountry(), "Specialoffer")
                            + String.format("%.2f", billlist.getSpecialoffer()), size);
            preferential_single = preferential_single + blankStr;
            preferential_single = preferential_single + String.format("%.2f", billlist.getSpecialoffer());
            // 58
            if (!preferential58.equals("")) {
                preferential58 = preferential58 + "\r\n";
            }
            preferential58 = preferential58 + languageDicService.getMessageSourceNameForPrint(
                    language.getLanguage(), language.getCountry(), "Specialoffer");
            blankStr = ComputeUtil
                    .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                            language.getCountry(), "Specialoffer")
                            + String.format("%.2f", billlist.getSpecialoffer()), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", billlist.getSpecialoffer());
        }
        // Change adjustment is the sum of percentchangeamount and changeamount. A positive sum
        // gets the "Zeroing" label, a negative sum gets "Rounding", and exactly 0 prints nothing.
        // For example, 0.30 + 0.20 prints 0.50, and −0.30 + 0.00 prints −0.30.
        if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) != 0) {
            if (!preferential.equals(""))
                preferential = preferential + "\r\n";
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) > 0)
                preferential = preferential + languageDicService.getMessageSourceNameForPrint(
                        language.getLanguage(), language.getCountry(), "Zeroing");
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) < 0)
                preferential = preferential + languageDicService.getMessageSourceNameForPrint(
                        language.getLanguage(), language.getCountry(), "Rounding");
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(
                    language.getLanguage(), language.getCountry(), "Zeroing")
                    + String.format("%.2f",
                            (billlist.getPercentchangeamount() + billlist.getChangeamount())),
                    size);
            preferential = preferential + blankStr;
            preferential = preferential
                    + String.format("%.2f",
                            (billlist.getPercentchangeamount() + billlist.getChangeamount()));

            // 58
            if (!preferential58.equals("")) {
                preferential58 = preferential58 + "\r\n";
            }
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) > 0)
                preferential58 = preferential58 + languageDicService.getMessageSourceNameForPrint(
                        language.getLanguage(), language.getCountry(), "Zeroing");
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) < 0)
                preferential58 = preferential58 + languageDicService.getMessageSourceNameForPrint(
                        language.getLanguage(), language.getCountry(), "Rounding");
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(
                    language.getLanguage(), language.getCountry(), "Zeroing")
                    + String.format("%.2f",
                            (billlist.getPercentchangeamount() + billlist.getChangeamount())),
                    size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58
                    + String.format("%.2f",
                            (billlist.getPercentchangeamount() + billlist.getChangeamount()));
        }
        // The member block is built only when the bill has a member number. Each qualifying
        // payment with a member number adds a card-number line, a name line and a level line, then
        // one line for every payment of that member with a nonzero amount.
        if (billlist.getMemberno() != null && billlist.getMemberno() != "") {// 如果是会员卡结账
            // Collects payments that have a non-empty member number and a pmid other than 8.
            // Repeated entries are skipped through List.contains, which compares using
            // Billpay.equals. pmid 8 payments are printed in the payment section instead, even
            // when they carry a member number.
            List<Billpay> billpaylistss = new ArrayList<Billpay>();
            for (Billpay b : billpaylists) {
                if (b.getMemberno() != null && !b.getMemberno().equals("") && b.getPmid() != 8
                        && !billpaylistss.contains(b))
                    billpaylistss.add(b);
            }
            for (Billpay memberMoneyForPrint : billpaylistss) {
                if (!memberInfo.equals(""))
                    memberInfo = memberInfo + "\r\n";
                memberInfo = memberInfo + languageDicService.getMessageSourceNameForPrint(
                        language.getLanguage(), language.getCountry(), "Membercardnumber");
                blankStr = ComputeUtil.getBlank(
                        languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                language.getCountry(), "Membercardnumber")
                                + memberMoneyForPrint.getMemberno(),
                        size);
                memberInfo = memberInfo + blankStr;
                memberInfo = memberInfo + memberMoneyForPrint.getMemberno();
                memberInfo = memberInfo + "\r\n";
                memberInfo = memberInfo + languageDicService.getMessageSourceNameForPrint(
                        language.getLanguage(), language.getCountry(), "Member'sname");
                blankStr = ComputeUtil
                        .getBlank(
                                languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Member'sname")
                                + (memberMoneyForPrint.getMembername().length() < 16
                                        ? memberMoneyForPrint.getMembername()
                                        : memberMoneyForPrint.getMembername().substring(0, 16)),
                                size);
                memberInfo = memberInfo + blankStr;
                memberInfo = memberInfo
                        + (memberMoneyForPrint.getMembername().length() < 16
                        ? memberMoneyForPrint.getMembername()
                        : memberMoneyForPrint.getMembername().substring(0, 16));
                memberInfo = memberInfo + "\r\n";
                memberInfo = memberInfo + languageDicService.getMessageSourceNameForPrint(
                        language.getLanguage(), language.getCountry(), "Membershiplevel");
                blankStr = ComputeUtil
                        .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                language.getCountry(), "Membershiplevel")
                                + memberMoneyForPrint.getMembertype(), size);
                memberInfo = memberInfo + blankStr;
                memberInfo = memberInfo + memberMoneyForPrint.getMembertype();
                // pmid 1003 payments print two lines instead of one: storedsalepay / 100 as the
                // received amount and freepay / 100 as the preferential amount. For example,
                // storedsalepay 8800 prints 88.00 and freepay 1200 prints 12.00. Every other
                // payment of the member prints its amount field.
                int pmid = 1003;
                // Matches payments to the member by member number, so every payment in the list
                // needs a non-null member number here. Zero-amount payments are left off the
                // receipt.
                List<Billpay> billpays = billpaylists.stream()
                        .filter(i -> i.getMemberno().equals(memberMoneyForPrint.getMemberno())
                        && i.getAmount() != 0)
                        .collect(Collectors.toList());
                for (Billpay memberPayInfo : billpays) {
                    if (memberPayInfo.getPmid() == pmid) {
                        memberInfo = memberInfo + "\r\n";
                        memberInfo = memberInfo
                                + languageDicService.baseDataTranslate(language.getLanguageid(),
                                        "payment", memberPayInfo.getPmid(),
                                        memberPayInfo.getPmname())
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Receivedamount");
                        blankStr = ComputeUtil.getBlank(
                                languageDicService.baseDataTranslate(language.getLanguageid(),
                                        "payment", memberPayInfo.getPmid(),
                                        memberPayInfo.getPmname())
                                        + languageDicService.getMessageSourceNameForPrint(
                                                language.getLanguage(), language.getCountry(),
                                                "Receivedamount")
                                        + String.format("%.2f",
                                                memberPayInfo.getPmid() == pmid
                                                ? memberPayInfo.getStoredsalepay() / 100.0
                                                : memberPayInfo.getStoredpay() / 100.0),
                                size);
                        memberInfo = memberInfo + blankStr;
                        memberInfo = memberInfo + String.format("%.2f",
                                memberPayInfo.getPmid() == pmid
                                ? memberPayInfo.getStoredsalepay() / 100.0
                                : memberPayInfo.getStoredpay() / 100.0);
                        memberInfo = memberInfo + "\r\n";
                        memberInfo = memberInfo
                                + languageDicService.baseDataTranslate(language.getLanguageid(),
                                        "payment", memberPayInfo.getPmid(),
                                        memberPayInfo.getPmname())
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Preferential");
                        blankStr = ComputeUtil.getBlank(
                                languageDicService.baseDataTranslate(language.getLanguageid(),
                                        "payment", memberPayInfo.getPmid(),
                                        memberPayInfo.getPmname())
                                        + languageDicService.getMessageSourceNameForPrint(
                                                language.getLanguage(), language.getCountry(),
                                                "Preferential")
                                        + String.format("%.2f", memberPayInfo.getPmid() == pmid
                                                ? memberPayInfo.getFreepay() / 100.0
                                                : memberPayInfo.getAmount()
                                                - memberPayInfo.getStoredpay() / 100.0),
                                size);
                        memberInfo = memberInfo + blankStr;
                        memberInfo = memberInfo
                                + String.format("%.2f", memberPayInfo.getPmid() == pmid
                                ? memberPayInfo.getFreepay() / 100.0
                                : memberPayInfo.getAmount()
                                - memberPayInfo.getStoredpay() / 100.0);
                        // Skips the plain one-line output that follows, so a 1003 payment is not
                        // printed a third time.
                        continue;
                    }
                    memberInfo = memberInfo + "\r\n";
                    memberInfo = memberInfo + languageDicService.baseDataTranslate(
                            language.getLanguageid(), "payment", memberPayInfo.getPmid(),
                            memberPayInfo.getPmname());
                    blankStr = ComputeUtil.getBlank(languageDicService.baseDataTranslate(
                            language.getLanguageid(), "payment", memberPayInfo.getPmid(),
                            memberPayInfo.getPmname()) + String.format("%.2f", memberPayInfo.getAmount()),
                            size);
                    memberInfo = memberInfo + blankStr;
                    memberInfo = memberInfo + String.format("%.2f", memberPayInfo.getAmount());

                }
                // The same member block for the 32-column layout. Member names are cut to 12
                // characters here instead of 16.
                if (!memberInfo58.equals(""))
                    memberInfo58 = memberInfo58 + "\r\n";
                memberInfo58 = memberInfo58 + languageDicService.getMessageSourceNameForPrint(
                        language.getLanguage(), language.getCountry(), "Membercardnumber");
                blankStr = ComputeUtil.getBlank(
                        languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                language.getCountry(), "Membercardnumber")
                                + memberMoneyForPrint.getMemberno(),
                        size58);
                memberInfo58 = memberInfo58 + blankStr;
                memberInfo58 = memberInfo58 + memberMoneyForPrint.getMemberno();
                memberInfo58 = memberInfo58 + "\r\n";
                memberInfo58 = memberInfo58 + languageDicService.getMessageSourceNameForPrint(
                        language.getLanguage(), language.getCountry(), "Member'sname");
                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(
                        language.getLanguage(), language.getCountry(), "Member'sname")
                        + (memberMoneyForPrint.getMembername().length() < 12 ? memberMoneyForPrint.getMembername()
                                : memberMoneyForPrint.getMembername().substring(0, 12)),
                        size58);
                memberInfo58 = memberInfo58 + blankStr;
                memberInfo58 = memberInfo58
                        + (memberMoneyForPrint.getMembername().length() < 12
                        ? memberMoneyForPrint.getMembername()
                        : memberMoneyForPrint.getMembername().substring(0, 12));
                memberInfo58 = memberInfo58 + "\r\n";
                memberInfo58 = memberInfo58 + languageDicService.getMessageSourceNameForPrint(
                        language.getLanguage(), language.getCountry(), "Membershiplevel");
                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(
                        language.getLanguage(), language.getCountry(), "Membershiplevel")
                        + memberMoneyForPrint.getMembertype(), size58);
                memberInfo58 = memberInfo58 + blankStr;
                memberInfo58 = memberInfo58 + memberMoneyForPrint.getMembertype();
                List<Billpay> billpays58 = billpaylists.stream()
                        .filter(i -> i.getMemberno().equals(memberMoneyForPrint.getMemberno())
                        && i.getAmount() != 0)
                        .collect(Collectors.toList());
                for (Billpay memberPayInfo : billpays58) {
                    if (memberPayInfo.getPmid() == pmid) {
                        memberInfo58 = memberInfo58 + "\r\n";
                        memberInfo58 = memberInfo58
                                + languageDicService.baseDataTranslate(language.getLanguageid(),
                                        "payment", memberPayInfo.getPmid(),
                                        memberPayInfo.getPmname())
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Receivedamount");
                        blankStr = ComputeUtil.getBlank(
                                languageDicService.baseDataTranslate(language.getLanguageid(),
                                        "payment", memberPayInfo.getPmid(),
                                        memberPayInfo.getPmname())
                                        + languageDicService.getMessageSourceNameForPrint(
                                                language.getLanguage(), language.getCountry(),
                                                "Receivedamount")
                                        + String.format("%.2f",
                                                memberPayInfo.getPmid() == pmid
                                                ? memberPayInfo.getStoredsalepay() / 100.0
                                                : memberPayInfo.getStoredpay() / 100.0),
                                size58);
                        memberInfo58 = memberInfo58 + blankStr;
                        memberInfo58 = memberInfo58 + String.format("%.2f",
                                memberPayInfo.getPmid() == pmid
                                ? memberPayInfo.getStoredsalepay() / 100.0
                                : memberPayInfo.getStoredpay() / 100.0);
                        memberInfo58 = memberInfo58 + "\r\n";
                        memberInfo58 = memberInfo58
                                + languageDicService.baseDataTranslate(language.getLanguageid(),
                                        "payment", memberPayInfo.getPmid(),
                                        memberPayInfo.getPmname())
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Preferential");
                        blankStr = ComputeUtil.getBlank(
                                languageDicService.baseDataTranslate(language.getLanguageid(),
                                        "payment", memberPayInfo.getPmid(),
                                        memberPayInfo.getPmname())
                                        + languageDicService.getMessageSourceNameForPrint(
                                                language.getLanguage(), language.getCountry(),
                                                "Preferential")
                                        + String.format("%.2f", memberPayInfo.getPmid() == pmid
                                                ? memberPayInfo.getFreepay() / 100.0
                                                : memberPayInfo.getAmount()
                                                - memberPayInfo.getStoredpay() / 100.0),
                                size58);
                        memberInfo58 = memberInfo58 + blankStr;
                        memberInfo58 = memberInfo58
                                + String.format("%.2f", memberPayInfo.getPmid() == pmid
                                ? memberPayInfo.getFreepay() / 100.0
                                : memberPayInfo.getAmount()
                                - memberPayInfo.getStoredpay() / 100.0);
                        continue;
                    }
                    memberInfo58 = memberInfo58 + "\r\n";
                    memberInfo58 = memberInfo58 + languageDicService.baseDataTranslate(
                            language.getLanguageid(), "payment", memberPayInfo.getPmid(),
                            memberPayInfo.getPmname());
                    blankStr = ComputeUtil.getBlank(languageDicService.baseDataTranslate(
                            language.getLanguageid(), "payment", memberPayInfo.getPmid(),
                            memberPayInfo.getPmname()) + String.format("%.2f", memberPayInfo.getAmount()),
                            size58);
                    memberInfo58 = memberInfo58 + blankStr;
                    memberInfo58 = memberInfo58 + String.format("%.2f", memberPayInfo.getAmount());

                }

            }
        }
        // Payment section. It handles only payments whose pmtype is not 4 and that either have an
        // empty member number or have pmid 8. Payments with a member number were already printed
        // in the member block above, and pmtype 4 payments are totalled after this loop.
        // getMemberno() is dereferenced here, so a payment with a null member number throws.
        for (int i = 0; i < billpaylists.size(); i++) {
            if (billpaylists.get(i).getPmtype() != 4
                    && (billpaylists.get(i).getMemberno().equals("") || billpaylists.get(i).getPmid() == 8)) {
                // Payments with shishoupercent exactly 100 and a pmid other than 1 print a single
                // line with the amount field. All others go to the else branch, which prints a
                // received amount and then a preferential line.
                if (billpaylists.get(i).getShishoupercent() == 100 && billpaylists.get(i).getPmid() != 1) {

                    String pmname = "";
                    // pmtype 10 appends the bill remark in brackets to the translated payment
                    // name.
                    if (billpaylists.get(i).getPmtype() == 10)
                        pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment",
                                billpaylists.get(i).getPmid(), billpaylists.get(i).getPmname()) + "("
                                + billlist.getRemark() + ")";
                    else if (billpaylists.get(i).getPmtype() == 4
                            && !Objects.equals(billpaylists.get(i).getCouponAmount(), "0"))
                        pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment",
                                billpaylists.get(i).getPmid(), billpaylists.get(i).getPmname())
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "(purchaseprice")
                                + String.format("%.2f", billpaylists.get(i).getCouponAmount()) + ")";
                    else
                        pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment",
                                billpaylists.get(i).getPmid(), billpaylists.get(i).getPmname());

                    // This assignment changes only this method's copy of the flag. The caller
                    // recomputes its own value from the payments.
                    if (billpaylists.get(i).getIsnoCashboxflag() == 1)
                        isnocashboxflag = 1;
                    // Puts a line break before every payment except the first. The check uses
                    // either text, so both texts get the break together.
                    if (!payinfo.equals("") || !payinfo58.equals("")) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                    }
                    // pmid 8 payments first print a card-number line with the payment's member
                    // number, then the ordinary payment line.
                    if (billpaylists.get(i).getPmid() == 8) {// 代表是实时充值
                        payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(
                                language.getLanguage(), language.getCountry(),
                                "Instantchargecardnumber");
                        blankStr = ComputeUtil
                                .getBlank(languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Instantchargecardnumber") + billpaylists.get(i).getMemberno(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getMemberno();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58 + languageDicService.getMessageSourceNameForPrint(
                                language.getLanguage(), language.getCountry(),
                                "Instantchargecardnumber");
                        blankStr = ComputeUtil
                                .getBlank(languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Instantchargecardnumber") + billpaylists.get(i).getMemberno(), size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + billpaylists.get(i).getMemberno();
                        payinfo58 = payinfo58 + "\r\n";
                    }
                    // The payment name is cut to 18 characters in the 40-column text and 6 in the
                    // 32-column text. For example, a 20-character name prints its first 18 or its
                    // first 6 characters.
                    payinfo = payinfo + (pmname.length() > 18 ? pmname.substring(0, 18) : pmname);
                    blankStr = ComputeUtil.getBlank(
                            (pmname.length() > 18 ? pmname.substring(0, 18) + String.format("%.2f", billpaylists.get(i).getAmount())
                                    : pmname + String.format("%.2f", billpaylists.get(i).getAmount())),
                            size);
                    payinfo = payinfo + blankStr;
                    payinfo = payinfo + String.format("%.2f", billpaylists.get(i).getAmount());

                    // 58
                    payinfo58 = payinfo58 + (pmname.length() > 6 ? pmname.substring(0, 6) : pmname);
                    blankStr = ComputeUtil.getBlank(
                            (pmname.length() > 6 ? pmname.substring(0, 6) + String.format("%.2f", billpaylists.get(i).getAmount())
                                    : pmname + String.format("%.2f", billpaylists.get(i).getAmount())),
                            size58);
                    payinfo58 = payinfo58 + blankStr;
                    payinfo58 = payinfo58 + String.format("%.2f", billpaylists.get(i).getAmount());
                    // 现金找零
                    if (billpaylists.get(i).getPmid() == 3 && billpaylists.get(i).getChangeamount() != 0) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(
                                language.getLanguage(), language.getCountry(), "Cashreceive")
                                + String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(),
                                        billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0 ? ""
                                : "("
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Givechange")
                                + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")");

                        // 58
                        payinfo58 = payinfo58 + languageDicService.getMessageSourceNameForPrint(
                                language.getLanguage(), language.getCountry(), "Cashreceive")
                                + String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(),
                                        billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0 ? ""
                                : "("
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Givechange")
                                + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")");

                        blankStr = ComputeUtil.getBlank(
                                languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Cashreceive")
                                + String.format("%.2f",
                                        ComputeUtil.add(billpaylists.get(i).getAmount(),
                                                billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0 ? ""
                                : "("
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Givechange")
                                + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")"),
                                size);
                        payinfo = payinfo + blankStr;

                        blankStr = ComputeUtil.getBlank(
                                languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Cashreceive")
                                + String.format("%.2f",
                                        ComputeUtil.add(billpaylists.get(i).getAmount(),
                                                billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0 ? ""
                                : "("
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Givechange")
                                + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")"),
                                size58);

                        payinfo58 = payinfo58 + blankStr;
                    }
                    // 打印流水号
                    if (billpaylists.get(i).getPmtype() == 3 || billpaylists.get(i).getPmtype() == 4) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo = payinfo + billpaylists.get(i).getSerialno();
                        payinfo58 = payinfo58 + billpaylists.get(i).getSerialno();
                    }
                    // 挂账信息
                    if (billpaylists.get(i).getGzcompany() == null) {
                        billpaylists.get(i).setGzcompany("");
                    }
                    if (billpaylists.get(i).getGzcustom() == null) {
                        billpaylists.get(i).setGzcustom("");
                    }
                    if (billpaylists.get(i).getGzphone() == null) {
                        billpaylists.get(i).setGzphone("");
                    }
                    // pmid 803 adds a credit-account block with company, contact, phone and a
                    // signing label. In the 32-column text each of these labels is cut to 6
                    // characters.
                    if (billpaylists.get(i).getPmid() == 803) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(
                                language.getLanguage(), language.getCountry(), "Creditaccountcustomer");
                        blankStr = ComputeUtil
                                .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Creditaccountcustomer")
                                        + billpaylists.get(i).getGzcompany(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getGzcompany();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58
                                + (languageDicService
                                        .getMessageSourceNameForPrint(language.getLanguage(),
                                                language.getCountry(), "Creditaccountcustomer")
                                        .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Creditaccountcustomer").substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Creditaccountcustomer"));
                        blankStr = ComputeUtil.getBlank((languageDicService
                                .getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
                                        "Creditaccountcustomer")
                                .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Creditaccountcustomer").substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Creditaccountcustomer") + billpaylists.get(i).getGzcompany()),
                                size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + billpaylists.get(i).getGzcompany();
                        payinfo58 = payinfo58 + "\r\n";

                        payinfo = payinfo + languageDicService
                                .getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Contact");
                        blankStr = ComputeUtil
                                .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Contact")
                                        + billpaylists.get(i).getGzcustom(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getGzcustom();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58
                                + (languageDicService
                                        .getMessageSourceNameForPrint(language.getLanguage(),
                                                language.getCountry(), "Contact")
                                        .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Contact")
                                        .substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Contact"));
                        blankStr = ComputeUtil.getBlank((languageDicService
                                .getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
                                        "Contact")
                                .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Contact")
                                        .substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Contact")
                                + billpaylists.get(i).getGzcustom()), size58);
                        payinfo58 = payinfo58 + blankStr;

                        payinfo58 = payinfo58 + billpaylists.get(i).getGzcustom();
                        payinfo58 = payinfo58 + "\r\n";

                        payinfo = payinfo + languageDicService
                                .getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Phone");
                        blankStr = ComputeUtil
                                .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Phone")
                                        + billpaylists.get(i).getGzphone(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getGzphone();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58
                                + (languageDicService
                                        .getMessageSourceNameForPrint(language.getLanguage(),
                                                language.getCountry(), "Phone")
                                        .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Phone")
                                        .substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Phone"));
                        blankStr = ComputeUtil.getBlank((languageDicService
                                .getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
                                        "Phone")
                                .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Phone")
                                        .substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Phone")
                                + billpaylists.get(i).getGzphone()), size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + billpaylists.get(i).getGzphone();
                        payinfo58 = payinfo58 + "\r\n";

                        payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(
                                language.getLanguage(), language.getCountry(),
                                "Signingofcreditaccountholder");
                        blankStr = ComputeUtil
                                .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Signingofcreditaccountholder"), size);
                        payinfo = payinfo + blankStr;

                        payinfo58 = payinfo58 + (languageDicService
                                .getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
                                        "Signingofcreditaccountholder")
                                .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Signingofcreditaccountholder").substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Signingofcreditaccountholder"));

                        // 58
                        blankStr = ComputeUtil.getBlank(
                                (languageDicService
                                        .getMessageSourceNameForPrint(language.getLanguage(),
                                                language.getCountry(), "Signingofcreditaccountholder")
                                        .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Signingofcreditaccountholder").substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Signingofcreditaccountholder")),
                                size58);
                        payinfo58 = payinfo58 + blankStr;
                    }

                } else {

                    String pmname = "";
                    // For non-100% payments the name also carries the "Receivedamount" label. The
                    // exceptions are pmtype 10, which adds the remark in brackets instead, and
                    // pmid 3, which uses the plain translated name.
                    if (billpaylists.get(i).getPmtype() == 10)
                        pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment",
                                billpaylists.get(i).getPmid(), billpaylists.get(i).getPmname())
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Receivedamount")
                                + "(" + billlist.getRemark() + ")";
                    else if (billpaylists.get(i).getPmtype() == 4
                            && !Objects.equals(billpaylists.get(i).getCouponAmount(), "0"))
                        pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment",
                                billpaylists.get(i).getPmid(), billpaylists.get(i).getPmname()) + "("
                                + billpaylists.get(i).getSerialno() + ")";
                    else if (billpaylists.get(i).getPmid() == 3)
                        pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment",
                                billpaylists.get(i).getPmid(), billpaylists.get(i).getPmname());
                    else
                        pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment",
                                billpaylists.get(i).getPmid(), billpaylists.get(i).getPmname())
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Receivedamount");

                    if (billpaylists.get(i).getIsnoCashboxflag() == 1)
                        isnocashboxflag = 1;
                    if (!payinfo.equals("") || !payinfo58.equals("")) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                    }
                    // pmid 8 gets the card-number line before its payment line here too.
                    if (billpaylists.get(i).getPmid() == 8) {// 代表是实时充值
                        payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(
                                language.getLanguage(), language.getCountry(),
                                "Instantchargecardnumber");
                        blankStr = ComputeUtil
                                .getBlank(languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Instantchargecardnumber") + billpaylists.get(i).getMemberno(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getMemberno();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58 + languageDicService.getMessageSourceNameForPrint(
                                language.getLanguage(), language.getCountry(),
                                "Instantchargecardnumber");
                        blankStr = ComputeUtil
                                .getBlank(languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Instantchargecardnumber") + billpaylists.get(i).getMemberno(), size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + billpaylists.get(i).getMemberno();
                        payinfo58 = payinfo58 + "\r\n";
                    }
                    // The amount printed for a non-100% payment follows this rule. pmid 1003,
                    // pmtype 4 and pmid 3 print the amount field. Otherwise, pmid 1 with storedpay
                    // 0 prints the amount field. Everything else prints storedpay / 100. Examples:
                    // pmid 1, storedpay 0, amount 50 → 50.00; pmid 5, storedpay 4500 → 45.00. The
                    // expression is repeated in the padding call and in the printed value. Both
                    // copies must stay identical, or the amount no longer lines up with the
                    // padding computed for it.
                    payinfo = payinfo + (pmname.length() > 18 ? pmname.substring(0, 18) : pmname);
                    blankStr = ComputeUtil
                            .getBlank(
                                    (pmname.length() > 18
                                    ? pmname.substring(0, 18)
                                    + String.format("%.2f",
                                            billpaylists.get(i).getPmid() == 1003
                                            ? billpaylists.get(i).getAmount()
                                            : (billpaylists.get(i).getStoredpay()) / 100.0)
                                    : pmname + String.format("%.2f",
                                            (billpaylists.get(i).getPmid() == 1003
                                            || billpaylists.get(i).getPmtype() == 4
                                            || billpaylists.get(i).getPmid() == 3)
                                            ? billpaylists.get(i).getAmount()
                                            : (billpaylists.get(i).getStoredpay()) / 100.0 == 0
                                            && (billpaylists.get(i).getPmid() == 1)
                                            ? billpaylists.get(i).getAmount()
                                            : (billpaylists.get(i).getStoredpay()) / 100.0)),
                                    size);
                    payinfo = payinfo + blankStr;
                    payinfo = payinfo + String.format("%.2f",
                            (billpaylists.get(i).getPmid() == 1003
                            || billpaylists.get(i).getPmtype() == 4
                            || billpaylists.get(i).getPmid() == 3)
                            ? billpaylists.get(i).getAmount()
                            : (billpaylists.get(i).getStoredpay()) / 100.0 == 0
                            && (billpaylists.get(i).getPmid() == 1)
                            ? billpaylists.get(i).getAmount()
                            : (billpaylists.get(i).getStoredpay()) / 100.0);

                    // 58
                    payinfo58 = payinfo58 + (pmname.length() > 6 ? pmname.substring(0, 6) : pmname);
                    blankStr = ComputeUtil
                            .getBlank(
                                    (pmname.length() > 6
                                    ? pmname.substring(0, 6)
                                    + String.format("%.2f",
                                            billpaylists.get(i).getPmid() == 1003
                                            ? billpaylists.get(i).getAmount()
                                            : (billpaylists.get(i).getStoredpay()) / 100.0 == 0
                                            && (billpaylists.get(i).getPmid() == 1)
                                            ? billpaylists.get(i).getAmount()
                                            : (billpaylists.get(i).getStoredpay()) / 100.0)
                                    : pmname + String.format("%.2f",
                                            (billpaylists.get(i).getPmid() == 1003
                                            || billpaylists.get(i).getPmtype() == 4
                                            || billpaylists.get(i).getPmid() == 3)
                                            ? billpaylists.get(i).getAmount()
                                            : (billpaylists.get(i).getStoredpay()) / 100.0 == 0
                                            && (billpaylists.get(i).getPmid() == 1)
                                            ? billpaylists.get(i).getAmount()
                                            : (billpaylists.get(i).getStoredpay()) / 100.0)),
                                    size58);
                    payinfo58 = payinfo58 + blankStr;
                    payinfo58 = payinfo58 + String.format("%.2f",
                            (billpaylists.get(i).getPmid() == 1003
                            || billpaylists.get(i).getPmtype() == 4
                            || billpaylists.get(i).getPmid() == 3)
                            ? billpaylists.get(i).getAmount()
                            : (billpaylists.get(i).getStoredpay()) / 100.0 == 0
                            && (billpaylists.get(i).getPmid() == 1)
                            ? billpaylists.get(i).getAmount()
                            : (billpaylists.get(i).getStoredpay()) / 100.0);

                    // 现金找零
                    if (billpaylists.get(i).getPmid() == 3 && billpaylists.get(i).getChangeamount() != 0) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(
                                language.getLanguage(), language.getCountry(), "Cashreceive")
                                + String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(),
                                        billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0 ? ""
                                : "("
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Givechange")
                                + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")");

                        payinfo58 = payinfo58 + languageDicService.getMessageSourceNameForPrint(
                                language.getLanguage(), language.getCountry(), "Cashreceive")
                                + String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(),
                                        billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0 ? ""
                                : "("
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Givechange")
                                + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")");
                        blankStr = ComputeUtil.getBlank(
                                languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Cashreceive")
                                + String.format("%.2f",
                                        ComputeUtil.add(billpaylists.get(i).getAmount(),
                                                billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0 ? ""
                                : "("
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Givechange")
                                + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")"),
                                size);
                        payinfo = payinfo + blankStr;

                        // 58

                        blankStr = ComputeUtil.getBlank(
                                languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Cashreceive")
                                + String.format("%.2f",
                                        ComputeUtil.add(billpaylists.get(i).getAmount(),
                                                billpaylists.get(i).getChangeamount()))
                                + (billpaylists.get(i).getChangeamount() == 0 ? ""
                                : "("
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Givechange")
                                + String.format("%.2f", billpaylists.get(i).getChangeamount()) + ")"),
                                size58);
                        payinfo58 = payinfo58 + blankStr;
                    }
                    // 打印流水号
                    if (billpaylists.get(i).getPmtype() == 3) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo = payinfo + billpaylists.get(i).getSerialno();
                        payinfo58 = payinfo58 + billpaylists.get(i).getSerialno();
                    }
                    // 挂账信息
                    if (billpaylists.get(i).getGzcompany() == null) {
                        billpaylists.get(i).setGzcompany("");
                    }
                    if (billpaylists.get(i).getGzcustom() == null) {
                        billpaylists.get(i).setGzcustom("");
                    }
                    if (billpaylists.get(i).getGzphone() == null) {
                        billpaylists.get(i).setGzphone("");
                    }
                    // Same credit-account block as in the 100% branch, shown for pmid 803.
                    if (billpaylists.get(i).getPmid() == 803) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(
                                language.getLanguage(), language.getCountry(), "Creditaccountcustomer");
                        blankStr = ComputeUtil
                                .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Creditaccountcustomer")
                                        + billpaylists.get(i).getGzcompany(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getGzcompany();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58
                                + (languageDicService
                                        .getMessageSourceNameForPrint(language.getLanguage(),
                                                language.getCountry(), "Creditaccountcustomer")
                                        .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Creditaccountcustomer").substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Creditaccountcustomer"));
                        blankStr = ComputeUtil.getBlank((languageDicService
                                .getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
                                        "Creditaccountcustomer")
                                .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Creditaccountcustomer").substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Creditaccountcustomer") + billpaylists.get(i).getGzcompany()),
                                size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + billpaylists.get(i).getGzcompany();
                        payinfo58 = payinfo58 + "\r\n";

                        payinfo = payinfo + languageDicService
                                .getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Contact");
                        blankStr = ComputeUtil
                                .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Contact")
                                        + billpaylists.get(i).getGzcustom(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getGzcustom();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58
                                + (languageDicService
                                        .getMessageSourceNameForPrint(language.getLanguage(),
                                                language.getCountry(), "Contact")
                                        .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Contact")
                                        .substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Contact"));
                        blankStr = ComputeUtil.getBlank((languageDicService
                                .getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
                                        "Contact")
                                .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Contact")
                                        .substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Contact")
                                + billpaylists.get(i).getGzcustom()), size58);
                        payinfo58 = payinfo58 + blankStr;

                        payinfo58 = payinfo58 + billpaylists.get(i).getGzcustom();
                        payinfo58 = payinfo58 + "\r\n";

                        payinfo = payinfo + languageDicService
                                .getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Phone");
                        blankStr = ComputeUtil
                                .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Phone")
                                        + billpaylists.get(i).getGzphone(), size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + billpaylists.get(i).getGzphone();
                        payinfo = payinfo + "\r\n";

                        payinfo58 = payinfo58
                                + (languageDicService
                                        .getMessageSourceNameForPrint(language.getLanguage(),
                                                language.getCountry(), "Phone")
                                        .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Phone")
                                        .substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Phone"));
                        blankStr = ComputeUtil.getBlank((languageDicService
                                .getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
                                        "Phone")
                                .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Phone")
                                        .substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(), "Phone")
                                + billpaylists.get(i).getGzphone()), size58);

                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + billpaylists.get(i).getGzphone();
                        payinfo58 = payinfo58 + "\r\n";

                        payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(
                                language.getLanguage(), language.getCountry(),
                                "Signingofcreditaccountholder");
                        blankStr = ComputeUtil
                                .getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Signingofcreditaccountholder"), size);
                        payinfo = payinfo + blankStr;

                        payinfo58 = payinfo58 + (languageDicService
                                .getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
                                        "Signingofcreditaccountholder")
                                .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Signingofcreditaccountholder").substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Signingofcreditaccountholder"));

                        // 58
                        blankStr = ComputeUtil.getBlank(
                                (languageDicService
                                        .getMessageSourceNameForPrint(language.getLanguage(),
                                                language.getCountry(), "Signingofcreditaccountholder")
                                        .length() > 6
                                ? languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Signingofcreditaccountholder").substring(0, 6)
                                : languageDicService.getMessageSourceNameForPrint(
                                        language.getLanguage(), language.getCountry(),
                                        "Signingofcreditaccountholder")),
                                size58);
                        payinfo58 = payinfo58 + blankStr;
                    }

                    // Second line for non-100% payments. pmid 1003 prints amount − freepay / 100;
                    // for example amount 50 and freepay 4500 give 5.00. pmid 3 adds no second
                    // line. Every other payment takes the final branch.
                    if (billpaylists.get(i).getPmid() == 1003) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo = payinfo
                                + languageDicService.baseDataTranslate(language.getLanguageid(),
                                        "payment", billpaylists.get(i).getPmid(),
                                        billpaylists.get(i).getPmname())
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Preferential");
                        payinfo58 = payinfo58
                                + languageDicService.baseDataTranslate(language.getLanguageid(),
                                        "payment", billpaylists.get(i).getPmid(),
                                        billpaylists.get(i).getPmname())
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Preferential");

                        blankStr = ComputeUtil.getBlank(
                                languageDicService.baseDataTranslate(language.getLanguageid(),
                                        "payment", billpaylists.get(i).getPmid(),
                                        billpaylists.get(i).getPmname())
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Preferential")
                                + String.format("%.2f",
                                        billpaylists.get(i).getAmount()
                                        - billpaylists.get(i).getFreepay() / 100.0),
                                size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + String.format("%.2f", billpaylists.get(i).getAmount()
                                - billpaylists.get(i).getFreepay() / 100.0);

                        // 58
                        blankStr = ComputeUtil.getBlank(
                                languageDicService.baseDataTranslate(language.getLanguageid(),
                                        "payment", billpaylists.get(i).getPmid(),
                                        billpaylists.get(i).getPmname())
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Preferential")
                                + String.format("%.2f",
                                        billpaylists.get(i).getAmount()
                                        - billpaylists.get(i).getFreepay() / 100.0),
                                size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + String.format("%.2f", billpaylists.get(i).getAmount()
                                - billpaylists.get(i).getFreepay() / 100.0);

                    } else if (billpaylists.get(i).getPmid() == 3) {
                    } else if (billpaylists.get(i).getPmtype() == 4) {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        if (billpaylists.get(i).getStoredpay() / 100.0 == 0) {
                            payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(
                                    language.getLanguage(), language.getCountry(), "Saleprice")
                                    + String.format("%.2f", billpaylists.get(i).getCouponAmount()) + ","
                                    + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                            language.getCountry(), "Merchantreceipt")
                                    + String.format("%.2f", billpaylists.get(i).getAmount()) + ","
                                    + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                            language.getCountry(), "Discount")
                                    + String.format("%.2f", (billpaylists.get(i).getStoredpay()) / 100.0);
                        } else {
                            payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(
                                    language.getLanguage(), language.getCountry(), "Saleprice")
                                    + String.format("%.2f", billpaylists.get(i).getCouponAmount()) + ","
                                    + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                            language.getCountry(), "Merchantreceipt")
                                    + String.format("%.2f", (billpaylists.get(i).getStoredpay()) / 100.0) + ","
                                    + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                            language.getCountry(), "Discount")
                                    + String.format("%.2f", billpaylists.get(i).getAmount()
                                            - (billpaylists.get(i).getStoredpay()) / 100.0);

                        }

                    } else {
                        payinfo = payinfo + "\r\n";
                        payinfo58 = payinfo58 + "\r\n";
                        payinfo = payinfo + languageDicService.baseDataTranslate(language.getLanguageid(),
                                "payment", billpaylists.get(i).getPmid(), billpaylists.get(i).getPmname())
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Preferential");
                        payinfo58 = payinfo58 + languageDicService.baseDataTranslate(language.getLanguageid(),
                                "payment", billpaylists.get(i).getPmid(), billpaylists.get(i).getPmname())
                                + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                        language.getCountry(), "Preferential");

                        // The "Preferential" value is storedpay / 100, which is 0.00, when pmid is
                        // 1 and storedpay is 0. Otherwise it is amount − storedpay / 100; for
                        // example amount 50 and storedpay 4500 give 5.00.
                        blankStr = ComputeUtil
                                .getBlank((languageDicService.baseDataTranslate(language.getLanguageid(),
                                        "payment", billpaylists.get(i).getPmid(), billpaylists.get(i).getPmname())
                                        + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                                language.getCountry(), "Preferential")
                                        + String.format("%.2f",
                                                (billpaylists.get(i).getStoredpay()) == 0
                                                && billpaylists.get(i).getPmid() == 1
                                                ? billpaylists.get(i).getStoredpay() / 100.0
                                                : billpaylists.get(i).getAmount()
                                                - billpaylists.get(i).getStoredpay() / 100.0)),
                                        size);
                        payinfo = payinfo + blankStr;
                        payinfo = payinfo + String
                                .format(
                                        "%.2f",
                                (billpaylists.get(i).getStoredpay()) == 0
                                        && billpaylists.get(i).getPmid() == 1
                                        ? billpaylists.get(i).getStoredpay() / 100.0
                                        : billpaylists.get(i).getAmount()
                                        - billpaylists.get(i).getStoredpay() / 100.0);

                        // 58
                        blankStr = ComputeUtil
                                .getBlank((languageDicService.baseDataTranslate(language.getLanguageid(),
                                        "payment", billpaylists.get(i).getPmid(), billpaylists.get(i).getPmname())
                                        + languageDicService.getMessageSourceNameForPrint(
                                                language.getLanguage(), language.getCountry(), "Preferential")
                                        + String.format("%.2f",
                                                (billpaylists.get(i).getStoredpay()) == 0
                                                && billpaylists.get(i).getPmid() == 1
                                                ? billpaylists.get(i).getStoredpay() / 100.0
                                                : billpaylists.get(i).getAmount()
                                                - billpaylists.get(i).getStoredpay() / 100.0)),
                                        size58);
                        payinfo58 = payinfo58 + blankStr;
                        payinfo58 = payinfo58 + String.format("%.2f",
                                (billpaylists.get(i).getStoredpay()) == 0
                                && billpaylists.get(i).getPmid() == 1
                                ? billpaylists.get(i).getStoredpay() / 100.0
                                : billpaylists.get(i).getAmount()
                                - billpaylists.get(i).getStoredpay() / 100.0);

                    }

                }
            }
        }

        // 汇总 pmtype 为 4 的支付
        String pmname = "";
        // Totals all pmtype 4 payments into one summary. xmdtotal sums the amount field, and
        // xmdsale sums the coupon amount. When storedpay is 0, xmdss takes the amount and
        // xmddiscount adds 0. Otherwise xmdss takes storedpay / 100 and xmddiscount takes amount −
        // storedpay / 100. Example: two payments, each with amount 30, coupon 25 and storedpay
        // 2500, give a total of 60.00, a sale of 50.00, a receipt of 50.00, a discount of 10.00,
        // and a count of 2.
        double xmdtotal = 0.0;
        int xmdnum = 0;
        double xmdsale = 0.0;
        double xmddiscount = 0.0;
        double xmdss = 0.0;
        for (int i = 0; i < billpaylists.size(); i++) {
            if (billpaylists.get(i).getPmtype() == 4) {
                xmdnum++;
                xmdtotal = xmdtotal + billpaylists.get(i).getAmount();
                // A storedpay of 0 means the merchant receipt is the full amount and the discount
                // is 0.
                if (billpaylists.get(i).getStoredpay() / 100.0 == 0) {
                    xmdsale = xmdsale + billpaylists.get(i).getCouponAmount();
                    xmdss = xmdss + billpaylists.get(i).getAmount();
                    xmddiscount = xmddiscount + billpaylists.get(i).getStoredpay() / 100.0;
                } else {
                    xmdsale = xmdsale + billpaylists.get(i).getCouponAmount();
                    xmdss = xmdss + billpaylists.get(i).getStoredpay() / 100.0;
                    xmddiscount = xmddiscount
                            + (billpaylists.get(i).getAmount() - billpaylists.get(i).getStoredpay() / 100.0);
                }

                // pmname is rebuilt on every pmtype 4 payment. After the loop it therefore carries
                // the last such payment's name and the final count, for example "(2" followed by
                // the "Zhang" label and ")".
                pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment",
                        billpaylists.get(i).getPmid(), billpaylists.get(i).getPmname()) + "(" + xmdnum
                        + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                                language.getCountry(), "Zhang")
                        + ")";
            }
        }
        // The summary is printed only when at least one pmtype 4 payment exists. The 32-column
        // text gets only the name-and-total line. The price, receipt and discount breakdown is
        // added to the 40-column text only.
        if (!pmname.equals("")) {
            payinfo = payinfo + "\r\n";
            payinfo58 = payinfo58 + "\r\n";
            payinfo = payinfo + (pmname.length() > 18 ? pmname.substring(0, 18) : pmname);
            blankStr = ComputeUtil.getBlank(
                    (pmname.length() > 18 ? pmname.substring(0, 18) + String.format("%.2f", xmdtotal)
                            : pmname + String.format("%.2f", xmdtotal)),
                    size);
            payinfo = payinfo + blankStr;
            payinfo = payinfo + String.format("%.2f", xmdtotal);

            // 58
            payinfo58 = payinfo58 + (pmname.length() > 6 ? pmname.substring(0, 6) : pmname);
            blankStr = ComputeUtil.getBlank(
                    (pmname.length() > 6 ? pmname.substring(0, 6) + String.format("%.2f", xmdtotal)
                            : pmname + String.format("%.2f", xmdtotal)),
                    size58);
            payinfo58 = payinfo58 + blankStr;
            payinfo58 = payinfo58 + String.format("%.2f", xmdtotal);

            payinfo = payinfo + "\r\n";
            payinfo58 = payinfo58 + "\r\n";
            payinfo = payinfo + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                    language.getCountry(), "Saleprice") + String.format("%.2f", xmdsale) + ","
                    + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
                            "Merchantreceipt")
                    + String.format("%.2f", xmdss) + ","
                    + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
                            "Preferential")
                    + String.format("%.2f", xmddiscount);

        }

        // When neither payment text has content, a trailing CRLF is removed from the 40-column
        // member text so the member block is not followed by an empty line.
        if (payinfo.equals("") && payinfo58.equals("")) {
            if (memberInfo.endsWith("\r\n"))
                memberInfo = memberInfo.substring(0, memberInfo.length() - 2);
            if (memberInfo58.endsWith("\r\n"))
                memberInfo58 = memberInfo58.substring(0, memberInfo58.length() - 4);
        }
        // An amount of −1 means no value and suppresses the note. Both notes also require isprint
        // to be 1. The second note starts with a comma so that it follows the first on the same
        // line.
        if (billlist.getUnfavorableamount() != -1 && isprint == 1)// 不参与优惠的部分
            candiscount = candiscount + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                    language.getCountry(),
                    "Note:Cannotparticipateinwordofmouthdiscount/coupondiscount/otherdiscountamountis:")
                    + String.format("%.2f", billlist.getUnfavorableamount());
        if (billlist.getFavorableamount() != -1 && isprint == 1) {// 可以参与优惠的金额
            candiscount = candiscount + ","
                    + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                            language.getCountry(), "Theamountofdiscountparticipationcanbe:")
                    + String.format("%.2f", billlist.getFavorableamount());
        }
        // Language id 1 uses bare keys, such as "payinfo". Any other id appends the id, so id 2
        // writes "payinfo2", "memberInfo582" and so on. The printer templates must use the same
        // key names, and the list of keys must stay the same in both branches.
        if (language.getLanguageid() == 1) {// 中文不添加语言编号
            priceMap.put("otherconsume", otherconsume);
            priceMap.put("otherconsume_single", otherconsume_single);
            priceMap.put("preferential", preferential);
            priceMap.put("preferential_single", preferential_single);
            priceMap.put("payinfo", payinfo);
            priceMap.put("memberInfo", memberInfo);
            priceMap.put("candiscount", candiscount);
            priceMap.put("candiscount58", candiscount58);
            // 58打印
            priceMap.put("otherconsume58", otherconsume58);
            priceMap.put("preferential58", preferential58);
            priceMap.put("payinfo58", payinfo58);
            priceMap.put("memberInfo58", memberInfo58);
            priceMap.put("jineHeji", jineHeji);
            priceMap.put("xiaofeiHeji", xiaofeiHeji);
            priceMap.put("preferential_member", preferential_member);
            priceMap.put("preferential_notmember", preferential_notmember);

        } else {
            priceMap.put("otherconsume" + language.getLanguageid(), otherconsume);
            priceMap.put("otherconsume_single" + language.getLanguageid(), otherconsume_single);
            priceMap.put("preferential" + language.getLanguageid(), preferential);
            priceMap.put("preferential_single" + language.getLanguageid(),
                    preferential_single);
            priceMap.put("payinfo" + language.getLanguageid(), payinfo);
            priceMap.put("memberInfo" + language.getLanguageid(), memberInfo);
            priceMap.put("candiscount" + language.getLanguageid(), candiscount);
            priceMap.put("candiscount58" + language.getLanguageid(), candiscount58);
            // 58
            priceMap.put("otherconsume58" + language.getLanguageid(), otherconsume58);
            priceMap.put("preferential58" + language.getLanguageid(), preferential58);
            priceMap.put("payinfo58" + language.getLanguageid(), payinfo58);
            priceMap.put("memberInfo58" + language.getLanguageid(), memberInfo58);
            priceMap.put("jineHeji" + language.getLanguageid(), jineHeji);
            priceMap.put("xiaofeiHeji" + language.getLanguageid(), xiaofeiHeji);
            priceMap.put("preferential_member" + language.getLanguageid(), preferential_member);
            priceMap.put("preferential_notmember" + language.getLanguageid(),
                    preferential_notmember);
        }

    }

}
