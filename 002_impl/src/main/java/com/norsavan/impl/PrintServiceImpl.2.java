package com.norsavan.impl;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.model.Billlist;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Language;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Parametersetting;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {
    @Autowired
    private DiscountschemeDao discountschemeDao;
    @Autowired
    private BrandparametersetDao brandparametersetDao;
    @Autowired
    private MarketingprogramDao marketingprogramDao;
    @Autowired
    private LanguageDicService languageDicService;

    /**
     * Builds the printable price blocks for one bill in one language and stores them in priceMap.
     * Each block has a 40-column version and a "58" version laid out for 32 columns. Values are
     * text lines joined with "\r\n"; a block that does not apply is stored as an empty string
     * rather than left out.
     */
    void setlanguagesinfoforpre(Map<String, Object> priceMap, Language language, Billlist billlist, Parametersetting p, int isprint) {
        String seatfee = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Seatfee");
        String servicefee = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Servicefee");
        // Only the first brand parameter row is read. Its value3 and value4 replace the translated
        // seat-fee and service-fee labels only when they are non-null and non-empty. An empty or
        // null list keeps the translations.
        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals("")) {
            seatfee = brandparametersets.get(0).getValue3();
        }
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue4() != null && !brandparametersets.get(0).getValue4().equals("")) {
            servicefee = brandparametersets.get(0).getValue4();
        }

        // Column widths handed to ComputeUtil.getBlank. Its padding goes between each label and
        // its amount, so both together fill one line of that width.
        int size = 40;
        int size58 = 32;

        //其他消费
        String otherconsume = "";
        String otherconsume_single = "";
        String otherconsume58 = "";

        //优惠打折
        String preferential_member = "";
        String preferential_notmember = "";
        String preferential = "";
        String preferential58 = "";
        String preferential_single = "";

        String blank = "";

        String candiscount = "";
        String candiscount58 = "";

        String jineHeji = "";//金额合计
        String xiaofeiHeji = "";//消费合计

        boolean flag = false;//是否有其他消费

        // A fee line is added only for a nonzero amount. A negative amount still prints. A zero
        // amount leaves the block empty and flag false.
        if (billlist.getServiceamount() != 0) {
            flag = true;
            otherconsume += servicefee;
            // String.format without a Locale uses the default format locale, so the decimal
            // separator of every amount follows the JVM setting.
            blank = ComputeUtil.getBlank(servicefee + String.format("%.2f", billlist.getServiceamount()), size);
            otherconsume += blank;
            otherconsume += String.format("%.2f", billlist.getServiceamount()) + "\r\n";

            otherconsume58 += servicefee;
            blank = ComputeUtil.getBlank(servicefee + String.format("%.2f", billlist.getServiceamount()), size58);
            otherconsume58 += blank;
            otherconsume58 += String.format("%.2f", billlist.getServiceamount()) + "\r\n";
        }
        if (billlist.getTeaamount() != 0) {
            flag = true;
            otherconsume += seatfee;
            blank = ComputeUtil.getBlank(seatfee + String.format("%.2f", billlist.getTeaamount()), size);
            otherconsume += blank;
            otherconsume += String.format("%.2f", billlist.getTeaamount()) + "\r\n";

            otherconsume58 += seatfee;
            blank = ComputeUtil.getBlank(seatfee + String.format("%.2f", billlist.getTeaamount()), size58);
            otherconsume58 += blank;
            otherconsume58 += String.format("%.2f", billlist.getTeaamount()) + "\r\n";
        }

        // The dashed separator closes the fee block only when at least one fee line was written.
        // With no fees, otherconsume stays empty.
        if (flag) {
            for (int i = 0; i < 41; i++) {
                otherconsume += "-";
            }
            for (int i = 0; i < 32; i++) {
                otherconsume58 += "-";
            }
        }

        // This comes from the parameter setting p, not from the isprint argument. It selects net
        // totals here, while isprint only controls the candiscount note below.
        boolean issingle = p.getIsprint() == 1;

        if (flag) {
            String consume = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totaldish");
            double price = billlist.getConsume();
            // In single mode the dish line shows consume minus the single-item discount, special
            // offer, price difference and free amount. For example, 100 - 5 - 3 - 2 - 10 gives
            // 80.00. That line is put in front of the fees in otherconsume_single, and
            // otherconsume keeps the fees alone. Otherwise the gross dish line is put in front of
            // otherconsume.
            if (issingle) {
                price = ComputeUtil.sub(price, billlist.getDandiscountamount());
                price = ComputeUtil.sub(price, billlist.getSpecialoffer());
                price = ComputeUtil.sub(price, billlist.getPricediff());
                price = ComputeUtil.sub(price, billlist.getFreeAmount());

                blank = ComputeUtil.getBlank(consume + String.format("%.2f", price), size);
                consume += blank;
                consume += String.format("%.2f", price) + "\r\n";
                otherconsume_single = consume + otherconsume;
            } else {
                blank = ComputeUtil.getBlank(consume + String.format("%.2f", billlist.getConsume()), size);
                consume += blank;
                consume += String.format("%.2f", billlist.getConsume()) + "\r\n";
                otherconsume = consume + otherconsume;
            }

            // The 32-column dish line always uses the gross consume, whatever issingle is.
            String consume58 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totaldish");
            blank = ComputeUtil.getBlank(consume58 + String.format("%.2f", billlist.getConsume()), size58);
            consume58 += blank;
            consume58 += String.format("%.2f", billlist.getConsume()) + "\r\n";
            otherconsume58 = consume58 + otherconsume58;
        }

        // Consumption total is always built as consume + service + tea. For example, 100 + 10 + 5
        // gives 115.00.
        xiaofeiHeji += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalconsumption");
        blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalconsumption") + String.format("%.2f", ComputeUtil.add(ComputeUtil.add(billlist.getConsume(), billlist.getServiceamount()), billlist.getTeaamount())), size);
        xiaofeiHeji += blank;
        xiaofeiHeji += String.format("%.2f", ComputeUtil.add(ComputeUtil.add(billlist.getConsume(), billlist.getServiceamount()), billlist.getTeaamount()));

        // Amount total exists only in single mode and otherwise stays empty. It uses the same net
        // dish price plus both fees. For example, 80 + 10 + 5 gives 95.00.
        if (issingle) {
            jineHeji += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalamount");
            double price = billlist.getConsume();
            price = ComputeUtil.sub(price, billlist.getDandiscountamount());
            price = ComputeUtil.sub(price, billlist.getSpecialoffer());
            price = ComputeUtil.sub(price, billlist.getPricediff());
            price = ComputeUtil.sub(price, billlist.getFreeAmount());
            price = ComputeUtil.add(price, billlist.getServiceamount());
            price = ComputeUtil.add(price, billlist.getTeaamount());
            blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalamount") + String.format("%.2f", price), size);
            jineHeji += blank;
            jineHeji += String.format("%.2f", price);
        }

        // dstype 3 is the member path. It also runs when only pricediff is nonzero. The member
        // line shows discountamount alone. The scheme-named line shows discountamount + pricediff,
        // so 8 + 2 prints 10.00. A missing scheme leaves the name empty, and the amount is still
        // printed.
        if (billlist.getDstype() == 3 && (billlist.getDiscountamount() != 0 || billlist.getPricediff() != 0)) {
            //会员打折
            String programname = "";
            double mdiscountamount = billlist.getDiscountamount();
            Discountscheme discountscheme = new Discountscheme();
            discountscheme = discountschemeDao.get(billlist.getDsid());
            if (discountscheme != null) {
                programname = languageDicService.baseDataTranslate(language.getLanguageid(), "discountscheme", discountscheme.getDsid(), discountscheme.getDsname());
            }
            if (billlist.getDiscountamount() != 0) {
                preferential_member += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberdiscountprint");
                blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberdiscountprint") + String.format("%.2f", mdiscountamount), size);
                preferential_member += blank;
                preferential_member += String.format("%.2f", mdiscountamount);
            }
            mdiscountamount = ComputeUtil.add(billlist.getPricediff(), mdiscountamount);
            preferential_notmember += programname;
            blank = ComputeUtil.getBlank(programname + String.format("%.2f", mdiscountamount), size);
            preferential_notmember += blank;
            preferential_notmember += String.format("%.2f", mdiscountamount);

            // The 32-column block collects every discount kind in one string. A "\r\n" is added
            // only before a later entry, so the block never starts with a line break.
            if (!preferential58.equals("")) {
                preferential58 += "\r\n";
            }
            preferential58 += programname;
            blank = ComputeUtil.getBlank(programname + String.format("%.2f", mdiscountamount), size58);
            preferential58 += blank;
            preferential58 += String.format("%.2f", mdiscountamount);
        } else if (billlist.getDstype() != 3 && billlist.getDiscountamount() != 0) {
            //非会员打折
            String programname = "";
            if (billlist.getDstype() == 0 || billlist.getDstype() == 1) {
                Discountscheme discountscheme = new Discountscheme();
                discountscheme = discountschemeDao.get(billlist.getDsid());
                if (discountscheme != null) {
                    programname = languageDicService.baseDataTranslate(language.getLanguageid(), "discountscheme", discountscheme.getDsid(), discountscheme.getDsname());
                }
            } else {
                Marketingprogram mk = marketingprogramDao.get(billlist.getDsid());
                if (mk != null) {
                    programname = languageDicService.baseDataTranslate(language.getLanguageid(), "marketingprogram", mk.getProgramid(), mk.getProgramname());
                }
            }
            double mdiscountamount = billlist.getDiscountamount();
            preferential += programname;
            blank = ComputeUtil.getBlank(programname + String.format("%.2f", mdiscountamount), size);
            preferential += blank;
            preferential += String.format("%.2f", mdiscountamount);

            if (!preferential58.equals("")) {
                preferential58 += "\r\n";
            }
            preferential58 += programname;
            blank = ComputeUtil.getBlank(programname + String.format("%.2f", mdiscountamount), size58);
            preferential58 += blank;
            preferential58 += String.format("%.2f", mdiscountamount);
        }

        // The single-item discount, free amount and special offer each add a line to
        // preferential_single and to preferential58. They never go into preferential.
        if (billlist.getDandiscountamount() != 0) {
            String programname = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Singleproductdiscountamount");
            if (!preferential_single.equals("")) {
                preferential_single += "\r\n";
            }
            preferential_single += programname;
            blank = ComputeUtil.getBlank(programname + String.format("%.2f", billlist.getDandiscountamount()), size);
            preferential_single += blank;
            preferential_single += String.format("%.2f", billlist.getDandiscountamount());

            if (!preferential58.equals("")) {
                preferential58 += "\r\n";
            }
            preferential58 += programname;
            blank = ComputeUtil.getBlank(programname + String.format("%.2f", billlist.getDandiscountamount()), size58);
            preferential58 += blank;
            preferential58 += String.format("%.2f", billlist.getDandiscountamount());
        }
        if (billlist.getFreeAmount() != 0) {
            String programname = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Giftamount");
            if (!preferential_single.equals("")) {
                preferential_single += "\r\n";
            }
            preferential_single += programname;
            blank = ComputeUtil.getBlank(programname + String.format("%.2f", billlist.getFreeAmount()), size);
            preferential_single += blank;
            preferential_single += String.format("%.2f", billlist.getFreeAmount());

            if (!preferential58.equals("")) {
                preferential58 += "\r\n";
            }
            preferential58 += programname;
            blank = ComputeUtil.getBlank(programname + String.format("%.2f", billlist.getFreeAmount()), size58);
            preferential58 += blank;
            preferential58 += String.format("%.2f", billlist.getFreeAmount());
        }
        if (billlist.getSpecialoffer() != 0) {
            String programname = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Specialoffer");
            if (!preferential_single.equals("")) {
                preferential_single += "\r\n";
            }
            preferential_single += programname;
            blank = ComputeUtil.getBlank(programname + String.format("%.2f", billlist.getSpecialoffer()), size);
            preferential_single += blank;
            preferential_single += String.format("%.2f", billlist.getSpecialoffer());

            if (!preferential58.equals("")) {
                preferential58 += "\r\n";
            }
            preferential58 += programname;
            blank = ComputeUtil.getBlank(programname + String.format("%.2f", billlist.getSpecialoffer()), size58);
            preferential58 += blank;
            preferential58 += String.format("%.2f", billlist.getSpecialoffer());
        }
        // The two change amounts are summed before testing. A positive sum is labelled "Zeroing",
        // a negative sum "Rounding", and a sum of exactly zero adds no line. The line goes into
        // preferential, after any non-member discount line.
        if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) != 0) {
            if (!preferential.equals("")) {
                preferential += "\r\n";
            }
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) > 0) {
                preferential += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zeroing");
            }
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) < 0) {
                preferential += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Rounding");
            }
            // The padding is measured against the "Zeroing" label even when "Rounding" was
            // printed.
            blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zeroing") + String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount()), size);
            preferential += blank;
            preferential += String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount());

            if (!preferential58.equals("")) {
                preferential58 += "\r\n";
            }
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) > 0) {
                preferential58 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zeroing");
            }
            if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) < 0) {
                preferential58 += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Rounding");
            }
            blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Zeroing") + String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount()), size58);
            preferential58 += blank;
            preferential58 += String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount());
        }

        // -1 marks an amount as absent. Both notes print only when isprint is 1. When both are
        // present they are joined with a comma on one line.
        if (billlist.getUnfavorableamount() != -1 && isprint == 1) {
            candiscount += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Note:Cannotparticipateinwordofmouthdiscount/coupondiscount/otherdiscountamountis:") + String.format("%.2f", billlist.getUnfavorableamount());
        }
        if (billlist.getFavorableamount() != -1 && isprint == 1) {
            if (!candiscount.equals(""))
                candiscount += ",";

            candiscount += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Theamountofdiscountparticipationcanbe:") + String.format("%.2f", billlist.getFavorableamount());
        }
        // Language id 1 writes the plain keys. Any other id appends the id to every key, so
        // several languages can be filled into the same map without overwriting each other.
        // payinfo and payinfo58 are always set empty here.
        if (language.getLanguageid() == 1) {
            priceMap.put("candiscount", candiscount);
            priceMap.put("otherconsume", otherconsume);
            priceMap.put("otherconsume_single", otherconsume_single);
            priceMap.put("preferential", preferential);
            priceMap.put("preferential_single", preferential_single);
            priceMap.put("otherconsume58", otherconsume58);
            priceMap.put("preferential58", preferential58);
            priceMap.put("payinfo", "");
            priceMap.put("payinfo58", "");
            priceMap.put("jineHeji", jineHeji);
            priceMap.put("xiaofeiHeji", xiaofeiHeji);
            priceMap.put("preferential_member", preferential_member);
            priceMap.put("preferential_notmember", preferential_notmember);
        } else {
            priceMap.put("candiscount" + language.getLanguageid(), candiscount);
            priceMap.put("otherconsume" + language.getLanguageid(), otherconsume);
            priceMap.put("otherconsume_single" + language.getLanguageid(), otherconsume_single);
            priceMap.put("preferential" + language.getLanguageid(), preferential);
            priceMap.put("preferential_single" + language.getLanguageid(), preferential_single);
            priceMap.put("otherconsume58" + language.getLanguageid(), otherconsume58);
            priceMap.put("preferential58" + language.getLanguageid(), preferential58);
            priceMap.put("payinfo" + language.getLanguageid(), "");
            priceMap.put("payinfo58" + language.getLanguageid(), "");
            priceMap.put("jineHeji" + language.getLanguageid(), jineHeji);
            priceMap.put("xiaofeiHeji" + language.getLanguageid(), xiaofeiHeji);
            priceMap.put("preferential_member" + language.getLanguageid(), preferential_member);
            priceMap.put("preferential_notmember" + language.getLanguageid(), preferential_notmember);
        }
    }

}
