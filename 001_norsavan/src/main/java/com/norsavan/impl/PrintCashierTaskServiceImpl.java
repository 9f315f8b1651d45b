package com.norsavan.impl;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillrecoverlogDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.CityPaymentDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.OgnbasestationprebilllocDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.WithdrawmoneyDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.PrintCashierTaskService;
import com.norsavan.service.PrintService1;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintCashierTaskServiceImpl implements PrintCashierTaskService {

    Logger logger = LoggerFactory.getLogger(PrintCashierTaskServiceImpl.class);

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;

    @Autowired
    private DiscountschemeDao discountschemeDao;

    @Autowired
    private MenudishespriceDao menudishespriceDao;

    @Autowired
    private DictionaryDao dictionaryDao;

    @Autowired
    private PracticeDao practiceDao;

    @Autowired
    private PrinterdeviceDao printerdeviceDao;

    @Autowired
    private BusinesslocDao businesslocDao;

    @Autowired
    private UserinfoDao userinfoDao;

    @Autowired
    private OrganizationsDao organizationsDao;

    @Autowired
    private PrinterinfoDao printerinfoDao;


    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;

    @Autowired
    private ReportcategoryDao reportcategoryDao;

    @Autowired
    private PaymentDao paymentDao;

    @Autowired
    private BilldetailedDao billdetailedDao;

    @Autowired
    private BrandparametersetDao brandparametersetDao;

    @Autowired
    private OgnbasestationprebilllocDao ognbasestationprebilllocDao;

    @Autowired
    private MarketingprogramDao marketingprogramDao;

    @Autowired
    private ParametersettingDao parametersettingDao;

    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private BillDao billDao;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private BillshiftDao billshiftDao;

    @Autowired
    private BillpayDao billpayDao;

    @Autowired
    private CityPaymentDao cityPaymentDao;

    @Autowired
    private MembergradeDao membergradeDao;

    @Autowired
    private BillrecoverlogDao billrecoverlogDao;

    @Autowired
    private WithdrawmoneyDao withdrawmoneyDao;

    @Resource(name = "printServiceImpl1")
    private PrintService1 printService1;

    @Autowired
    private BillbackdetailedDao billbackdetailedDao;

    /**
     * 预结单打印：拼接附加消费与优惠明细行后交给打印设置。
     */
    public void billPrePrint(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, Userinfo userinfo, String computerip, int billType){

        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        // Only the print settings for bill type 6 are used. A null result stops the method, so
        // nothing is printed. An empty list is not checked here and goes on to setBillPrinterInfo.
        printerdevicetypebills = getPrinterDeviceTypeBill(6);
        if (printerdevicetypebills == null) {
            return;
        }


        String teaName = "茶位费";
        String serviceName = "服务费";
        // Only the first brand parameter row is read. Value3 renames the tea fee and value4 the
        // service fee. A null or empty value keeps the default label.
        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        if (brandparametersets != null && brandparametersets.size() != 0) {
            // 茶位费名称
            if (brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals("")) {
                teaName = brandparametersets.get(0).getValue3();
            }
            // 服务费名称
            if (brandparametersets.get(0).getValue4() != null && !brandparametersets.get(0).getValue4().equals("")) {
                serviceName = brandparametersets.get(0).getValue4();
            }
        }

        // Every line is built twice: at 40 columns for the standard layout and at 32 for the 58
        // layout. Both texts are handed on together, so both must be kept in step.
        int size = 40;
        int size58 = 32;

        String otherconsume = "";
        String preferential = "";
        String otherconsume58 = "";
        String preferential58 = "";
        String blankStr = "";

        boolean flag = false;
        // A fee line prints only when its amount is non-zero. The test is on the raw double, so a
        // tiny leftover such as 0.001 still prints, as 0.00.
        if (billlist.getServiceamount() != 0) {
            flag = true;
            otherconsume = otherconsume + serviceName + ":";
            // The padding is worked out from the whole "label:amount" text and the width. That
            // text must use the same "%.2f" form as the amount that is printed after it, or the
            // columns shift.
            blankStr = ComputeUtil.getBlank(serviceName + ":" + String.format("%.2f", billlist.getServiceamount()), size);
            otherconsume = otherconsume + blankStr;
            otherconsume = otherconsume + String.format("%.2f", billlist.getServiceamount()) + "\r\n";

            otherconsume58 = otherconsume58 + serviceName + ":";
            blankStr = ComputeUtil.getBlank(serviceName + ":" + String.format("%.2f", billlist.getServiceamount()), size58);
            otherconsume58 = otherconsume58 + blankStr;
            otherconsume58 = otherconsume58 + String.format("%.2f", billlist.getServiceamount()) + "\r\n";

        }
        if (billlist.getTeaamount() != 0) {
            flag = true;
            otherconsume = otherconsume + teaName + ":";
            blankStr = ComputeUtil.getBlank(teaName + ":" + String.format("%.2f", billlist.getTeaamount()), size);
            otherconsume = otherconsume + blankStr;
            otherconsume = otherconsume + String.format("%.2f", billlist.getTeaamount()) + "\r\n";

            otherconsume58 = otherconsume58 + teaName + ":";
            blankStr = ComputeUtil.getBlank(teaName + ":" + String.format("%.2f", billlist.getTeaamount()), size58);
            otherconsume58 = otherconsume58 + blankStr;
            otherconsume58 = otherconsume58 + String.format("%.2f", billlist.getTeaamount()) + "\r\n";
        }
        // The dashed separator is added only when at least one fee line exists. It is 41 dashes in
        // the wide text and 32 in the 58 text.
        if (flag) {
            for (int i = 0; i < 41; i++) {
                otherconsume = otherconsume + "-";
            }
            for (int i = 0; i < 32; i++) {
                otherconsume58 = otherconsume58 + "-";
            }
        }

        // This line break is always added, so otherconsume is never empty, even when there are no
        // fees.
        otherconsume = otherconsume + "\r\n";
        otherconsume58 = otherconsume58 + "\r\n";

        // The line prints when the scheme discount is non-zero. For type 3 it also prints when
        // only the price difference is non-zero. Since discountamount was already tested, the
        // inner test reduces to pricediff != 0.
        if (billlist.getDiscountamount() != 0 || (billlist.getDstype() == 3 &&
                (billlist.getDiscountamount() != 0 || billlist.getPricediff() != 0))) {
            String dsName = "";
            // Types 0, 1 and 3 take their name from the discount scheme. Every other type looks up
            // a marketing program with the same dsid. If nothing is found the name stays empty and
            // the line still prints as ":" plus the amount.
            if (billlist.getDstype() == 0 || billlist.getDstype() == 1 || billlist.getDstype() == 3) {
                Discountscheme discountscheme = new Discountscheme();
                discountscheme = discountschemeDao.get(billlist.getDsid());
                if (discountscheme != null) {
                    dsName = discountscheme.getDsname();
                }
            } else {
                Marketingprogram marketingprogram = marketingprogramDao.get(billlist.getDsid());
                if (marketingprogram != null) {
                    dsName = marketingprogram.getProgramname();
                }
            }

            // 类型3时 金额 = 优惠金额 + 差价
            double discountAmount = 0;
            // For type 3 the price difference is folded into the shown amount. For example, a
            // discount of 10.00 and a difference of 2.50 print as 12.50.
            if (Objects.equals(billlist.getDstype(), 3)) {
                discountAmount = billlist.getDiscountamount() + billlist.getPricediff();
            } else {
                discountAmount = billlist.getDiscountamount();
            }

            preferential = preferential + dsName + ":";
            blankStr = ComputeUtil.getBlank(dsName + ":" + String.format("%.2f", discountAmount), size);
            preferential = preferential + blankStr;
            preferential = preferential + String.format("%.2f", discountAmount) + "\r\n";

            preferential58 = preferential58 + dsName + ":";
            blankStr = ComputeUtil.getBlank(dsName + ":" + String.format("%.2f", discountAmount), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", discountAmount) + "\r\n";
        }
        // Preferential lines come out in this order: scheme discount, single-item discount, free
        // items, special offer, then rounding. Each one appears only when its amount is non-zero.
        if (billlist.getDandiscountamount() != 0) {
            preferential = preferential + "单品折扣金额:";
            blankStr = ComputeUtil.getBlank("单品折扣金额:" + String.format("%.2f", billlist.getDandiscountamount()), size);
            preferential = preferential + blankStr;
            preferential = preferential + String.format("%.2f", billlist.getDandiscountamount()) + "\r\n";

            preferential58 = preferential58 + "单品折扣金额:";
            blankStr = ComputeUtil.getBlank("单品折扣金额:" + String.format("%.2f", billlist.getDandiscountamount()), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", billlist.getDandiscountamount()) + "\r\n";
        }
        if (billlist.getFreeAmount() != 0) {
            preferential = preferential + "赠送金额:";
            blankStr = ComputeUtil.getBlank("赠送金额:" + String.format("%.2f", billlist.getFreeAmount()), size);
            preferential = preferential + blankStr;
            preferential = preferential + String.format("%.2f", billlist.getFreeAmount()) + "\r\n";

            preferential58 = preferential58 + "赠送金额:";
            blankStr = ComputeUtil.getBlank("赠送金额:" + String.format("%.2f", billlist.getFreeAmount()), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", billlist.getFreeAmount()) + "\r\n";
        }


        if (billlist.getSpecialoffer() != 0) {
            preferential = preferential + "特价优惠:";
            blankStr = ComputeUtil.getBlank("特价优惠:" + String.format("%.2f", billlist.getSpecialoffer()), size);
            preferential = preferential + blankStr;
            preferential = preferential + String.format("%.2f", billlist.getSpecialoffer()) + "\r\n";

            preferential58 = preferential58 + "特价优惠:";
            blankStr = ComputeUtil.getBlank("特价优惠:" + String.format("%.2f", billlist.getSpecialoffer()), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", billlist.getSpecialoffer()) + "\r\n";
        }
        // Rounding prints as one line, the sum of percentchangeamount and changeamount. For
        // example, 0.30 + 0.50 prints 0.80. If the two cancel to zero, the line is left out.
        if ((billlist.getPercentchangeamount() + billlist.getChangeamount()) != 0) {
            preferential = preferential + "抹零:";
            blankStr = ComputeUtil.getBlank("抹零:" + String.format("%.2f", (billlist.getPercentchangeamount() + billlist.getChangeamount())), size);
            preferential = preferential + blankStr;
            preferential = preferential + String.format("%.2f", (billlist.getPercentchangeamount() + billlist.getChangeamount())) + "\r\n";

            preferential58 = preferential58 + "抹零:";
            blankStr = ComputeUtil.getBlank("抹零:" + String.format("%.2f", (billlist.getPercentchangeamount() + billlist.getChangeamount())), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", (billlist.getPercentchangeamount() + billlist.getChangeamount())) + "\r\n";
        }

        Map<String, Object> priceMap = new HashMap<>();
        priceMap.put("otherconsume", otherconsume);
        priceMap.put("preferential", preferential);
        priceMap.put("otherconsume58", otherconsume58);
        priceMap.put("preferential58", preferential58);
        // A pre-bill carries no payment lines, so both payinfo keys are set to empty strings, not
        // left absent.
        priceMap.put("payinfo", "");
        priceMap.put("payinfo58", "");
        // The organization comes from the cache and is dereferenced without a check. A null result
        // throws before anything is printed.
        Organizations organizations = cacheService.getOrganizations();
        priceMap.put("checkoutorprecode", organizations.getPreqr());

        // The printer settings, the bill, its details, the user, the table and the built text map
        // are all passed on, together with the caller's billType and IP.
        setBillPrinterInfo(printerdevicetypebills, billlist, billdetailedlists, userinfo, table, priceMap, computerip, 1, billType, 0, "");
    }
}
