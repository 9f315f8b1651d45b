/*
 * Builds cashier receipt and report text and queues each print as a Printerinfo row. The prints
 * are pre-checkout and checkout bills with dish lists, member slips, sold-out lists, withdrawals,
 * shift reports, and member recharges or revocations. Each path finds templates with
 * printerdevicetypebillDao.getByPitWithPib, resolves their devices through printerdeviceDao, and
 * inserts HeadData JSON through printerinfoDao, plus a DishesData JSON list or an empty string.
 * Text sections are mostly built twice, at width 40 for 80 mm paper and 32 for 58 mm paper, and
 * the device's paper type picks one. Bill printing runs billPrePrint or billCheckOutPrint, then
 * setBillPrinterInfo, getHeadData and getDishesDate or getDishesDate2.
 */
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
import com.norsavan.bean.CheckOutReq;
import com.norsavan.model.Billpay;
import java.util.stream.Collectors;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.norsavan.bean.MemberMoneyForPrint;
import com.norsavan.model.Ognbasestationprebillloc;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerinfo;
import java.util.Date;
import java.util.UUID;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.model.Businessloc;
import java.text.SimpleDateFormat;
import com.norsavan.bean.DishesData;
import com.norsavan.model.Bill;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Practice;
import com.norsavan.model.Reportcategory;
import java.text.DecimalFormat;
import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.model.Withdrawmoney;
import com.norsavan.bean.CityPaymentForShift;
import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.model.Billshift;
import com.norsavan.model.Payment;
import com.norsavan.bean.PaymentReq;
import com.norsavan.bean.PrintShiftScheduleBean;
import com.norsavan.bean.PrintShiftScheduleinfoBean;
import org.apache.commons.lang.StringUtils;
import com.norsavan.model.CityPayment;

/**
 * Spring-managed service whose only fields are the logger and the injected DAOs and services.
 * Methods keep all working text in locals and pass it between helpers as arguments or as string
 * maps keyed by section name and paper width.
 */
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

    /**
     * Injected by bean name, so the bean called billPriceServiceImpl is used here. This class
     * relies on it for getDishesAfterBack, mergeDishes, getMemberPrice, and the business date from
     * getDate used by the combined shift report.
     */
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

    /**
     * Source of the cached Organizations record. Its pre-checkout and checkout QR values go into
     * bill headers, and its name, phone and address go into the shift, sold-out, recharge and
     * draw-bill slips.
     */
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

        // Type 6 asks getPrinterDeviceTypeBill for the template keys pitguid 1, pibguid 3 and
        // pibguid58 43. Only a null result ends the method here; an empty list still builds the
        // text, and setBillPrinterInfo then loops over nothing and queues no task.
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        printerdevicetypebills = getPrinterDeviceTypeBill(6);
        if (printerdevicetypebills == null) {
            return;
        }


        // Default captions for the tea and service charges. Only the first brand parameter row is
        // consulted, and a non-null, non-empty value3 or value4 on it replaces the matching
        // default. A null or empty parameter list keeps both defaults.
        String teaName = "茶位费";
        String serviceName = "服务费";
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

        // size is the 80 mm line width and size58 the 58 mm width. Every row below is built twice,
        // once per width, and getHeadData later takes the copy whose priceMap key matches the
        // device's paper type.
        int size = 40;
        int size58 = 32;

        String otherconsume = "";
        String preferential = "";
        String otherconsume58 = "";
        String preferential58 = "";
        String blankStr = "";

        // flag records whether a service or tea row was written. The dashed separator, 41 dashes
        // wide and 32 narrow, therefore appears only under a non-empty charges block.
        boolean flag = false;
        if (billlist.getServiceamount() != 0) {
            flag = true;
            otherconsume = otherconsume + serviceName + ":";
            // Each row is label, gap and two-decimal amount, ending in CRLF. The gap comes from
            // ComputeUtil.getBlank, given the joined label and amount text and the width, so the
            // gap for a long amount differs from that for a short one. Example: service amount 15
            // gives the label, colon, gap and 15.00.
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
        if (flag) {
            for (int i = 0; i < 41; i++) {
                otherconsume = otherconsume + "-";
            }
            for (int i = 0; i < 32; i++) {
                otherconsume58 = otherconsume58 + "-";
            }
        }

        // A CRLF is appended even when no charge rows exist, so otherconsume never ends up empty
        // and the following discount text always starts on a fresh line.
        otherconsume = otherconsume + "\r\n";
        otherconsume58 = otherconsume58 + "\r\n";

        // The discount row prints when discountamount is non-zero, or under dstype 3 when only
        // pricediff is non-zero. Example: dstype 3, discount 0 and pricediff 6 still prints a row
        // of 6.00; dstype 1 with discount 0 prints none.
        if (billlist.getDiscountamount() != 0 || (billlist.getDstype() == 3 &&
                (billlist.getDiscountamount() != 0 || billlist.getPricediff() != 0))) {
            String dsName = "";
            // dstype 0, 1 and 3 take the row caption from the discount scheme with id dsid. Every
            // other dstype looks the same id up as a marketing program. When neither record is
            // found, the caption stays empty and the row starts with just the colon.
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
            // Under dstype 3 the printed amount adds the price difference to the discount.
            // Example: discount 12.50 and pricediff 7.50 print 20.00. Other types print
            // discountamount alone, even when pricediff is set.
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
        // The item-discount, free-item and special-offer rows each appear only for a non-zero
        // amount and use the same label, gap and amount layout as the charge rows.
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
        // The rounding row shows percentchangeamount plus changeamount. Example: 0.30 + 0.50
        // prints 0.80. It is skipped when the two sum to zero, including when they cancel each
        // other, such as 0.30 and -0.30.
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

        // The priceMap keys are the names getHeadData reads. payinfo stays empty because a
        // pre-checkout bill carries no payments, and getHeadData stores null for the absent
        // memberInfo keys only after turning them into empty strings.
        Map<String, Object> priceMap = new HashMap<>();
        priceMap.put("otherconsume", otherconsume);
        priceMap.put("preferential", preferential);
        priceMap.put("otherconsume58", otherconsume58);
        priceMap.put("preferential58", preferential58);
        priceMap.put("payinfo", "");
        priceMap.put("payinfo58", "");
        // checkoutorprecode carries the organisation's pre-checkout QR value, which getHeadData
        // copies into the header when it is not null.
        Organizations organizations = cacheService.getOrganizations();
        priceMap.put("checkoutorprecode", organizations.getPreqr());

        // type 1 marks a pre-checkout print for setBillPrinterInfo and getHeadData. The cash-box
        // flag is 0 and the QR code is empty, so no invoice text is added.
        setBillPrinterInfo(printerdevicetypebills, billlist, billdetailedlists, userinfo, table, priceMap, computerip, 1, billType, 0, "");
    }




    /**
     * Builds the checkout receipt sections and hands them to setBillPrinterInfo. The sections are
     * charges, discounts, one member block per member who paid, and one payment row per non-member
     * payment, all for both paper widths. Before the payment rows are built, setMemberConfirm
     * queues separate member confirmation slips. It also blanks null charge-account fields on the
     * caller's Billpay objects.
     */
    @Override
    public void billCheckOutPrint(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table,
                                  Userinfo userinfo, String computerip, CheckOutReq checkOutReq,
                                  List<Billpay> billpaylists, int billType, String qrCode){
        // Type 7 asks getPrinterDeviceTypeBill for pitguid 1 with pibguid 4 and pibguid58 44. A
        // null result stops here; an empty list builds the text and queues nothing.
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        printerdevicetypebills = getPrinterDeviceTypeBill(7);
        if (printerdevicetypebills == null) return;
        String blankStr="";
        int size = 40;
        int size58 = 32;
        // isnocashboxflag becomes 1 when any non-member payment has isnoCashboxflag 1. It is
        // passed to getHeadData, which copies it into the header only for billType 0.
        int isnocashboxflag =0;
        String teaName = "茶位费";
        String serviceName = "服务费";
        // Same caption rule as billPrePrint: non-empty value3 and value4 of the first brand
        // parameter row rename the tea and service charges.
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

        String otherconsume="";
        String preferential="";
        String memberInfo = "";
        String payinfo = "";
        String otherconsume58="";
        String preferential58="";
        String memberInfo58 = "";
        String payinfo58 = "";

        // Service and tea rows use the same layout as billPrePrint. Here no dashed separator or
        // extra CRLF follows them, so otherconsume is empty when both charges are zero.
        if(billlist.getServiceamount()!=0){
            otherconsume+= serviceName+":";
            blankStr = ComputeUtil.getBlank(serviceName + ":" + String.format("%.2f", billlist.getServiceamount()), size);
            otherconsume += blankStr;
            otherconsume += String.format("%.2f", billlist.getServiceamount())+"\r\n";
            otherconsume58+= serviceName + ":";
            blankStr = ComputeUtil.getBlank(serviceName + ":" + String.format("%.2f", billlist.getServiceamount()), size58);
            otherconsume58 += blankStr;
            otherconsume58 += String.format("%.2f", billlist.getServiceamount())+"\r\n";
        }
        if(billlist.getTeaamount()!=0){
            otherconsume+= teaName+":";
            blankStr = ComputeUtil.getBlank(teaName + ":" + String.format("%.2f", billlist.getTeaamount()), size);
            otherconsume += blankStr;
            otherconsume += String.format("%.2f", billlist.getTeaamount())+"\r\n";
            otherconsume58+= teaName + ":";
            blankStr = ComputeUtil.getBlank(teaName + ":" + String.format("%.2f", billlist.getTeaamount()), size58);
            otherconsume58 += blankStr;
            otherconsume58 += String.format("%.2f", billlist.getTeaamount())+"\r\n";
        }
        // Same discount-row rule as billPrePrint. The row prints when discountamount is non-zero,
        // or under dstype 3 when pricediff is non-zero, and the amount adds pricediff only for
        // dstype 3.
        if(billlist.getDiscountamount()!=0
                 || (billlist.getDstype()==3&&(billlist.getDiscountamount() !=0 || billlist.getPricediff() !=0))){
            String dsName = "";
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
            double discountAmount=0.00;
            if (Objects.equals(billlist.getDstype(), 3)) {
                discountAmount = billlist.getDiscountamount() + billlist.getPricediff();
            } else {
                discountAmount= billlist.getDiscountamount();
            }
            preferential+= dsName+":";
            blankStr = ComputeUtil.getBlank(dsName + ":" + String.format("%.2f", discountAmount), size);
            preferential += blankStr;
            preferential += String.format("%.2f", discountAmount) + "\r\n";

            preferential58+= dsName+":";
            blankStr = ComputeUtil.getBlank(dsName + ":" + String.format("%.2f", discountAmount), size58);
            preferential58 += blankStr;
            preferential58 += String.format("%.2f", discountAmount) + "\r\n";
        }
        if(billlist.getDandiscountamount() !=0){
            preferential+= "单品折扣金额:";
            blankStr = ComputeUtil.getBlank("单品折扣金额:" + String.format("%.2f", billlist.getDandiscountamount()), size);
            preferential += blankStr;
            preferential += String.format("%.2f",billlist.getDandiscountamount())+"\r\n";
            preferential58+= "单品折扣金额:";
            blankStr = ComputeUtil.getBlank("单品折扣金额:" + String.format("%.2f", billlist.getDandiscountamount()), size58);
            preferential58 += blankStr;
            preferential58 += String.format("%.2f",billlist.getDandiscountamount())+"\r\n";
        }
        if(billlist.getFreeAmount()!=0){
            preferential+= "赠送金额:";
            blankStr = ComputeUtil.getBlank("赠送金额:" + String.format("%.2f", billlist.getFreeAmount()), size);
            preferential += blankStr;
            preferential += String.format("%.2f",billlist.getFreeAmount())+"\r\n";
            preferential58+= "赠送金额:";
            blankStr = ComputeUtil.getBlank("赠送金额:" + String.format("%.2f", billlist.getFreeAmount()), size58);
            preferential58 += blankStr;
            preferential58 += String.format("%.2f",billlist.getFreeAmount())+"\r\n";
        }

        if(billlist.getSpecialoffer()!=0){
            preferential+= "特价优惠:";
            blankStr = ComputeUtil.getBlank("特价优惠:" + String.format("%.2f", billlist.getSpecialoffer()), size);
            preferential += blankStr;
            preferential += String.format("%.2f",billlist.getSpecialoffer())+"\r\n";
            preferential58+= "特价优惠:";
            blankStr = ComputeUtil.getBlank("特价优惠:" + String.format("%.2f", billlist.getSpecialoffer()), size58);
            preferential58 += blankStr;
            preferential58 += String.format("%.2f",billlist.getSpecialoffer())+"\r\n";
        }

        if(billlist.getPercentchangeamount()+billlist.getChangeamount()!=0){
            preferential+= "抹零:";
            blankStr = ComputeUtil.getBlank("抹零:" + String.format("%.2f", billlist.getPercentchangeamount()+billlist.getChangeamount()), size);
            preferential += blankStr;
            preferential += String.format("%.2f",billlist.getPercentchangeamount()+billlist.getChangeamount())+"\r\n";
            preferential58+= "抹零:";
            blankStr = ComputeUtil.getBlank("抹零:" + String.format("%.2f", billlist.getPercentchangeamount()+billlist.getChangeamount()), size58);
            preferential58 += blankStr;
            preferential58 += String.format("%.2f",billlist.getPercentchangeamount()+billlist.getChangeamount())+"\r\n";
        }

        // The member block is built only when the bill has a member number. Payments carrying a
        // non-empty memberno are gathered without repeats, judged by Billpay equality through
        // contains. Each gathered payment then contributes card number, name and grade lines
        // followed by that member's payment rows.
        if(billlist.getMemberno()!=null&&billlist.getMemberno()!=""){
            List<Billpay> billpaylistss = new ArrayList<>();
            for (Billpay billpaylist : billpaylists) {
                if (billpaylist.getMemberno() != null && !billpaylist.getMemberno().equals("")) {
                    if (!billpaylistss.contains(billpaylist)) {
                        billpaylistss.add(billpaylist);
                    }
                }
            }
            for (Billpay memberMoneyForPrint : billpaylistss) {
                //会员卡号、会员名称、会员等级
                memberInfo+="会员卡号";
                blankStr = ComputeUtil.getBlank("会员卡号"+memberMoneyForPrint.getMemberno(), size);
                memberInfo += blankStr;
                memberInfo +=memberMoneyForPrint.getMemberno();
                memberInfo+="\r\n";
                memberInfo+="会员姓名";
                // Names longer than 16 characters are cut to 16 on the wide copy, and to 12 on the
                // narrow copy further down. Example: a 20-character name keeps its first 16. The
                // gap is computed from the cut text, so the name and gap together match the line
                // width.
                blankStr = ComputeUtil.getBlank("会员姓名"+(memberMoneyForPrint.getMembername().length()<16?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,16)), size);
                memberInfo += blankStr;
                memberInfo +=(memberMoneyForPrint.getMembername().length()<16?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,16));
                memberInfo+="\r\n";
                memberInfo+="会员等级";
                blankStr = ComputeUtil.getBlank("会员等级"+memberMoneyForPrint.getMembertype(), size);
                memberInfo += blankStr;
                memberInfo +=memberMoneyForPrint.getMembertype();
                memberInfo+="\r\n";
                // A member's payment rows are all bill payments whose memberno equals this
                // member's and whose amount is non-zero, each printed as payment name, gap and
                // two-decimal amount. A member with several payments therefore lists them all
                // under one header.
                for (Billpay billpaylist : billpaylists.stream().filter(i -> memberMoneyForPrint.getMemberno().equals(i.getMemberno())&&i.getAmount()!=0).collect(Collectors.toList())) {
                    memberInfo+=billpaylist.getPmname();
                    blankStr = ComputeUtil.getBlank(billpaylist.getPmname()+String.format("%.2f", billpaylist.getAmount()), size);
                    memberInfo += blankStr;
                    memberInfo += String.format("%.2f", billpaylist.getAmount());
                    memberInfo+="\r\n";
                }


                //会员卡号、会员名称、会员等级
                memberInfo58+="会员卡号";
                blankStr = ComputeUtil.getBlank("会员卡号"+memberMoneyForPrint.getMemberno(), size58);
                memberInfo58 += blankStr;
                memberInfo58 +=memberMoneyForPrint.getMemberno();
                memberInfo58+="\r\n";
                memberInfo58+="会员姓名";
                blankStr = ComputeUtil.getBlank("会员姓名"+(memberMoneyForPrint.getMembername().length()<12?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,12)), size58);
                memberInfo58 += blankStr;
                memberInfo58 +=(memberMoneyForPrint.getMembername().length()<12?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,12));
                memberInfo58+="\r\n";
                memberInfo58+="会员等级";
                blankStr = ComputeUtil.getBlank("会员等级"+memberMoneyForPrint.getMembertype(), size58);
                memberInfo58 += blankStr;
                memberInfo58 +=memberMoneyForPrint.getMembertype();
                memberInfo58+="\r\n";
                for (Billpay billpaylist : billpaylists.stream().filter(i -> memberMoneyForPrint.getMemberno().equals(i.getMemberno())&&i.getAmount()!=0).collect(Collectors.toList())) {
                    memberInfo58+=billpaylist.getPmname();
                    blankStr = ComputeUtil.getBlank(billpaylist.getPmname()+String.format("%.2f", billpaylist.getAmount()), size58);
                    memberInfo58 += blankStr;
                    memberInfo58 += String.format("%.2f", billpaylist.getAmount());
                    memberInfo58+="\r\n";
                }
            }
        }
        // setMemberConfirm runs before the payment rows are built and queues member confirmation
        // slips of its own, only when its billType, member-list and payment-id conditions hold.
        // Its output does not feed this receipt's priceMap.
        setMemberConfirm(billType, checkOutReq, billpaylists,billlist,table,userinfo);
        // Payment rows skip any payment carrying a member number, since those already appear in
        // the member block. Rows are joined with CRLF and none follows the last one, so payinfo
        // ends on an amount or detail line.
        for(int i=0;i<billpaylists.size();i++){
            String pmname = "";
            if(billpaylists.get(i).getMemberno()!=null && !billpaylists.get(i).getMemberno().equals("")){
                continue;
            }
            // pmtype 10 shows the bill remark in brackets after the payment name. pmtype 4 with a
            // non-zero couponAmount shows the purchase price, for example (购买价45.00). Any other
            // payment name is simply followed by a colon.
            if(billpaylists.get(i).getPmtype()==10){
                pmname=billpaylists.get(i).getPmname()+"("+billlist.getRemark()+")"+":";
            }
            else{
                if(billpaylists.get(i).getPmtype() == 4&&!Objects.equals(billpaylists.get(i).getCouponAmount(), 0D)){
                    pmname = billpaylists.get(i).getPmname() + "(购买价"+String.format("%.2f",billpaylists.get(i).getCouponAmount())+")"+":";
                }
                else{
                    pmname = billpaylists.get(i).getPmname() + ":";
                }
            }
            // One payment with isnoCashboxflag 1 is enough to set the flag for the whole receipt,
            // and later payments never clear it.
            if(billpaylists.get(i).getIsnoCashboxflag()==1) {
                isnocashboxflag=1;
            }
            // The label is cut to 18 characters on wide paper, and to 6 on narrow paper below,
            // before the gap is measured. Example: a 10-character label is kept whole on wide
            // paper but loses its last four characters on narrow paper.
            payinfo +=(pmname.length() > 18 ? pmname.substring(0, 18) : pmname);
            blankStr = ComputeUtil.getBlank((pmname.length() > 18 ? pmname.substring(0, 18) : pmname) + String.format("%.2f", billpaylists.get(i).getAmount()), size);
            payinfo += blankStr;
            payinfo += String.format("%.2f", billpaylists.get(i).getAmount());
            payinfo58 +=(pmname.length() > 6 ? pmname.substring(0, 6) : pmname);
            blankStr = ComputeUtil.getBlank((pmname.length() > 6 ? pmname.substring(0, 6) : pmname) + String.format("%.2f", billpaylists.get(i).getAmount()), size58);
            payinfo58 += blankStr;
            payinfo58 += String.format("%.2f", billpaylists.get(i).getAmount());
            // pmid 3 adds a second line showing the amount and change combined through
            // ComputeUtil.add. The change is shown in brackets only when it is non-zero; a change
            // of exactly 0 prints the total alone.
            if(billpaylists.get(i).getPmid()==3){
                payinfo+="\r\n";
                payinfo58+="\r\n";
                payinfo+="收现金"+String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(),billpaylists.get(i).getChangeamount()))+(billpaylists.get(i).getChangeamount()==0?"":"(找零"+String.format("%.2f", billpaylists.get(i).getChangeamount())+")");
                payinfo58+="收现金"+String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(),billpaylists.get(i).getChangeamount()))+(billpaylists.get(i).getChangeamount()==0?"":"(找零"+String.format("%.2f", billpaylists.get(i).getChangeamount())+")");
            }
            // pmtype 3 and 4 put the payment's serial number on its own line below the amount.
            if(billpaylists.get(i).getPmtype()==3||billpaylists.get(i).getPmtype()==4){
                payinfo+="\r\n";
                payinfo58+="\r\n";
                payinfo += billpaylists.get(i).getSerialno();
                payinfo58 += billpaylists.get(i).getSerialno();
            }
            // Null charge-account company, contact and phone are replaced with empty strings on
            // the caller's Billpay objects, not on copies. This keeps the detail lines below from
            // printing the text null, and the caller's list stays changed afterwards.
            if(billpaylists.get(i).getGzcompany()==null){
                billpaylists.get(i).setGzcompany("");
            }
            if(billpaylists.get(i).getGzcustom()==null){
                billpaylists.get(i).setGzcustom("");
            }
            if(billpaylists.get(i).getGzphone()==null){
                billpaylists.get(i).setGzphone("");
            }
            // pmid 803 adds company, contact and phone lines and a signature label. On narrow
            // paper each label is cut to six characters before its value; on wide paper the labels
            // are printed whole.
            if(billpaylists.get(i).getPmid()==803){
                payinfo+="\r\n";
                payinfo58+="\r\n";
                payinfo+="挂账客户:";
                blankStr = ComputeUtil.getBlank("挂账客户:" + billpaylists.get(i).getGzcompany(), size);
                payinfo += blankStr;
                payinfo += billpaylists.get(i).getGzcompany();
                payinfo +="\r\n";
                payinfo58+=("挂账客户:".length() > 6 ? "挂账客户:".substring(0, 6) : "挂账客户:");
                blankStr = ComputeUtil.getBlank(("挂账客户:".length() > 6 ? "挂账客户:".substring(0, 6) : "挂账客户:") + billpaylists.get(i).getGzcompany(), size58);
                payinfo58 += blankStr;
                payinfo58 += billpaylists.get(i).getGzcompany();
                payinfo58 +="\r\n";
                payinfo +="联系人:";
                blankStr = ComputeUtil.getBlank("联系人:" + billpaylists.get(i).getGzcustom(), size);
                payinfo += blankStr;
                payinfo += billpaylists.get(i).getGzcustom();
                payinfo +="\r\n";
                payinfo58+=("联系人:".length() > 6 ? "联系人:".substring(0, 6) : "联系人:");
                blankStr = ComputeUtil.getBlank(("联系人:".length() > 6 ? "联系人:".substring(0, 6) : "联系人:") + billpaylists.get(i).getGzcustom(), size58);
                payinfo58 += blankStr;
                payinfo58 += billpaylists.get(i).getGzcustom();
                payinfo58 +="\r\n";
                payinfo +="电话:";
                blankStr = ComputeUtil.getBlank("电话:" + billpaylists.get(i).getGzphone(), size);
                payinfo += blankStr;
                payinfo += billpaylists.get(i).getGzphone();
                payinfo +="\r\n";
                payinfo58+=("电话:".length() > 6 ? "电话:".substring(0, 6) : "电话:");
                blankStr = ComputeUtil.getBlank(("电话:".length() > 6 ? "电话:".substring(0, 6) : "电话:") + billpaylists.get(i).getGzphone(), size58);
                payinfo58 += blankStr;
                payinfo58 += billpaylists.get(i).getGzphone();
                payinfo58 +="\r\n";
                payinfo +="挂账人签字:";
                blankStr = ComputeUtil.getBlank("挂账人签字:", size);
                payinfo += blankStr;
                payinfo58+=("挂账人签字:".length() > 6 ? "挂账人签字:".substring(0, 6) : "挂账人签字:");
                blankStr = ComputeUtil.getBlank(("挂账人签字:".length() > 6 ? "电话:".substring(0, 6) : "挂账人签字:") , size58);
                payinfo58 += blankStr;
            }
            // Only rows before the last get a separating CRLF, so a receipt with three payments
            // has exactly two line breaks between rows plus any detail lines inside them.
            if(i<billpaylists.size()-1){
                payinfo+="\r\n";
                payinfo58+="\r\n";
            }

        }
        // When no payment text was built, the trailing CRLF of both member blocks is removed so
        // that they end on their last line, like payinfo does.
        if(payinfo.equals("")&&payinfo58.equals("")){
            if(memberInfo.endsWith("\r\n")){
                memberInfo = memberInfo.substring(0,memberInfo.length()-2);
            }

            if(memberInfo58.endsWith("\r\n")){
                memberInfo58 = memberInfo58.substring(0, memberInfo58.length() - 2);
            }
        }
        // Unlike the pre-checkout map, this one carries memberInfo and memberInfo58, which
        // getHeadData prints as the member section for the matching paper width.
        Map<String,Object> priceMap=new HashMap<>();
        priceMap.put("otherconsume",otherconsume);
        priceMap.put("preferential",preferential);
        priceMap.put("payinfo",payinfo);
        priceMap.put("memberInfo",memberInfo);
        priceMap.put("otherconsume58",otherconsume58);
        priceMap.put("preferential58",preferential58);
        priceMap.put("payinfo58",payinfo58);
        priceMap.put("memberInfo58",memberInfo58);
        Organizations organizations = cacheService.getOrganizations();
        // The organisation's checkout QR value replaces the pre-checkout value that billPrePrint
        // uses.
        priceMap.put("checkoutorprecode",organizations.getCheckoutqr());
        // type 2 marks a checkout print. The cash-box flag and the caller's QR code go on to
        // getHeadData, which turns a non-empty code into the invoice texts.
        setBillPrinterInfo(printerdevicetypebills,billlist,billdetailedlists,userinfo,table,priceMap,computerip,2,billType,isnocashboxflag,qrCode);
    }


    /**
     * Queues one bill print task per template row whose device resolves. With computerip dcb, the
     * device must be bound to the table in ognbasestationprebilllocDao and exist; otherwise it
     * must match the computer IP and have localorremoteflag other than 0. For each device, the
     * dish rows are reloaded, the header is built, returned dishes are optionally removed,
     * identical dishes are merged, zero-count rows are dropped, and the dish text is laid out for
     * that device's paper.
     */
    private void setBillPrinterInfo(List<Printerdevicetypebill> printerDevices , Billlist billlist , List<Billdetailedlist> billdetailedlists, Userinfo userinfo, Table table,Map<String, Object> priceMap, String computerip,int type,int billType, int isnocashboxflag, String qrCode) {
        Printerinfo printerinfo;
        Printerdevice printerdevice;
        String headData = "";
        String dishesData = "";
        List<Ognbasestationprebillloc> list = new ArrayList<>();
        // For dcb, the table-bound devices are read once before the loop. type 1 looks them up
        // under pibguid 3 and 43, and any other type under 4 and 44, matching the template keys
        // that billPrePrint and billCheckOutPrint request.
        if(computerip!=null && computerip.equals("dcb")){
            Map<String,Object> m = new HashMap<>();
            m.put("tableno",table.getTableno());
            if(type==1){
                m.put("pibguid","3");
                m.put("pibguid58","43");
            }else{
                m.put("pibguid","4");
                m.put("pibguid58","44");
            }
            list = ognbasestationprebilllocDao.getByTableno(m);
        }
        for(Printerdevicetypebill printerdevicetypebill : printerDevices){
            printerdevice = new Printerdevice();
            if(computerip!=null && computerip.equals("dcb")) {
                // A template device missing from the table binding is skipped. This rebuilds the
                // list of bound pdguids for every template, so the cost grows with both list
                // sizes.
                if(!list.stream().map(i->i.getPdguid()).collect(Collectors.toList()).contains(printerdevicetypebill.getPdguid())){
                    continue;
                }
                printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
                if(printerdevice == null){
                    continue;
                }
            }else{
                // Outside dcb, the device must match both the template's pdguid and the caller's
                // IP. A device with localorremoteflag 0 is skipped.
                printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerip);
                if(printerdevice == null || printerdevice.getLocalorremoteflag() == 0 ){
                    continue;
                }
            }
            // The caller's dish list is replaced with a fresh read for each device, using
            // printflag 1 and mergeFlag 0. Returned rows are therefore still present when the
            // header is built, and each template applies its own filtering below.
            billdetailedlists = getBilldetailedlist(billlist.getBillid(),billType,1,0,null,null);
            // The header is built from the unfiltered rows, before returned dishes are removed or
            // identical dishes merged, so getMemberPrice in getHeadData sees every row.
            headData = getHeadData(table,printerdevicetypebill,printerdevice,billlist,billdetailedlists,priceMap,userinfo,type,billType,isnocashboxflag,qrCode,printerdevice.getPapertype());
            // printbackdishes 0 runs getDishesAfterBack. Both paths then pass through mergeDishes
            // with the template's printbackdishes value, and rows whose count is exactly 0.0 are
            // dropped after merging.
            if(printerdevicetypebill.getPrintbackdishes()==0){
                billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
            }
            billdetailedlists = billPriceService.mergeDishes(billdetailedlists,printerdevicetypebill.getPrintbackdishes());
            billdetailedlists = billdetailedlists.stream().filter(i->i.getCount()!=0.0).collect(Collectors.toList());
            // Only the first parameter-setting row is read. isprint 1 on 80 mm paper selects the
            // two-line layout of getDishesDate2; every other combination, including 58 mm paper,
            // uses the one-line layout of getDishesDate.
            Parametersetting parametersetting = (Parametersetting) parametersettingDao.getAll().get(0);
            if(parametersetting.getIsprint()==1&&printerdevice.getPapertype()==80){
                dishesData = getDishesDate2(billlist,billdetailedlists,table,printerdevicetypebill.getPrintbackdishes(),billType,printerdevicetypebill.getPrintcategorysub(),printerdevice.getPapertype());
            }else{
                dishesData = getDishesDate(billlist,billdetailedlists,table,printerdevicetypebill.getPrintbackdishes(),billType,printerdevicetypebill.getPrintcategorysub(),printerdevice.getPapertype());
            }
            // A new Printerinfo is created per device, so each insert carries only this device's
            // values.
            printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevicetypebill.getPdguid());
            printerinfo.setBypdguid((printerdevice.getBypdid()!=null && !printerdevice.getBypdid().equals(""))?printerdevice.getBypdid():"00000000-0000-0000-0000-000000000000");
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            // Each task gets a fresh random taskgroup, status 0 and the current time. The sender
            // is the device's own computer IP, not the caller's argument.
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            printerinfo.setHeaddata(headData);
            printerinfo.setDishesdata(dishesData);
            printerinfoDao.insert(printerinfo);
        }

    }

    /**
     * Queues member confirmation slips after a checkout. This happens only for billType other than
     * 1, when the request names a member, carries a non-empty member list, and at least one
     * payment has pmid 1001, 1002, 1003 or 802. Each MemberMoneyForPrint gets its own slip with
     * card, name and grade, this visit's spending and grants, and the remaining balances. Zero
     * amounts are left out. A JSON failure from setMemberPrinterinfo is printed to the error
     * stream and the loop goes on with the next member.
     */
    private void setMemberConfirm(int billType,CheckOutReq checkOutReq, List<Billpay> billpaylists,Billlist billlist, Table table, Userinfo userinfo){
        String memberInfoStr = "";
        String otherConsumeStr = ""; //本次消费
        String preferentialStr = ""; //剩余优惠
        String memberInfoStr58 = ""; //小票宽度58
        String otherConsumeStr58 = ""; //本次消费
        String preferentialStr58 = ""; //剩余优惠
        String blankStr = "";
        int size = 40;
        int size58 = 32;
        if(billType!=1){
            // All four conditions must hold together. A request with a member number but no member
            // list, or with a list but only cash-type payments, queues no slip.
            if(checkOutReq.getMemberno()!=null&&!checkOutReq.getMemberno().equals("")&&checkOutReq.getMemberlist()!=null&&checkOutReq.getMemberlist().size()!=0&&(billpaylists.stream().filter(i->i.getPmid()==1001||i.getPmid()==1002||i.getPmid()==1003||i.getPmid()==802).collect(Collectors.toList()).size()>0)){
                List<MemberMoneyForPrint> list = new ArrayList<>();
                list = checkOutReq.getMemberlist();
                for(MemberMoneyForPrint memberMoneyForPrint : list){
                    // each member gets its own receipt text
                    memberInfoStr = "";
                    otherConsumeStr = "";
                    preferentialStr = "";
                    memberInfoStr58 = "";
                    otherConsumeStr58 = "";
                    preferentialStr58 = "";
                    //小票宽度80
                    /**
                     * 会员卡号           测试12345
                     * 会员姓名           测试卡姓名
                     * 会员等级  测试卡级别
                     * */
                    memberInfoStr +="会员卡号";
                    // Card, name and grade lines use the width-40 gap and are rebuilt from scratch
                    // for each member, because the strings were reset at the top of the loop.
                    blankStr = ComputeUtil.getBlank("会员卡号"+memberMoneyForPrint.getMemberno(),size);
                    memberInfoStr += blankStr;
                    memberInfoStr +=memberMoneyForPrint.getMemberno();
                    memberInfoStr += "\r\n";
                    memberInfoStr += "会员姓名";
                    // Names are cut to 16 characters on the wide copy and 12 on the narrow copy,
                    // and the gap is measured on the cut name.
                    blankStr = ComputeUtil.getBlank("会员姓名"+(memberMoneyForPrint.getMembername().length()<16?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,16)),size);
                    memberInfoStr += blankStr;
                    memberInfoStr += (memberMoneyForPrint.getMembername().length()<16?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,16));
                    memberInfoStr += "\r\n";
                    memberInfoStr += "会员等级";
                    blankStr = ComputeUtil.getBlank("会员等级"+memberMoneyForPrint.getMembergrade(),size);
                    memberInfoStr += blankStr;
                    // The grade line ends without a CRLF, so the member block has no trailing
                    // blank line on either width.
                    memberInfoStr += memberMoneyForPrint.getMembergrade();
                    //小票宽度58
                    memberInfoStr58 +="会员卡号";
                    blankStr = ComputeUtil.getBlank("会员卡号"+memberMoneyForPrint.getMemberno(),size58);
                    memberInfoStr58 += blankStr;
                    memberInfoStr58 +=memberMoneyForPrint.getMemberno();
                    memberInfoStr58 += "\r\n";
                    memberInfoStr58 += "会员姓名";
                    blankStr = ComputeUtil.getBlank("会员姓名"+(memberMoneyForPrint.getMembername().length()<12?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,12)),size58);
                    memberInfoStr58 += blankStr;
                    memberInfoStr58 += (memberMoneyForPrint.getMembername().length()<12?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,12));
                    memberInfoStr58 += "\r\n";
                    memberInfoStr58 += "会员等级";
                    blankStr = ComputeUtil.getBlank("会员等级"+memberMoneyForPrint.getMembergrade(),size58);
                    memberInfoStr58 += blankStr;
                    memberInfoStr58 += memberMoneyForPrint.getMembergrade();
                    //小票宽度80
                    //本次消费
                    if(memberMoneyForPrint.getCashConsume()!=0){
                        otherConsumeStr += "本次消费代金券";
                        blankStr = ComputeUtil.getBlank("本次消费代金券"+String.format("%.2f", (memberMoneyForPrint.getCashConsume())),size);
                        otherConsumeStr += blankStr;
                        otherConsumeStr += String.format("%.2f", (memberMoneyForPrint.getCashConsume()));
                        otherConsumeStr += "\r\n";
                        //小票宽度58
                        otherConsumeStr58 += "本次消费代金券";
                        blankStr = ComputeUtil.getBlank("本次消费代金券"+String.format("%.2f", (memberMoneyForPrint.getCashConsume())),size58);
                        otherConsumeStr58 += blankStr;
                        otherConsumeStr58 += String.format("%.2f", (memberMoneyForPrint.getCashConsume()));
                        otherConsumeStr58 += "\r\n";
                    }
                    if(memberMoneyForPrint.getCoinConsume()!=0){

                        otherConsumeStr += "本次消费积分";
                        blankStr = ComputeUtil.getBlank("本次消费积分"+String.format("%.2f", (memberMoneyForPrint.getCoinConsume())),size);
                        otherConsumeStr += blankStr;
                        otherConsumeStr += String.format("%.2f", (memberMoneyForPrint.getCoinConsume()));
                        otherConsumeStr += "\r\n";
                        //小票58
                        otherConsumeStr58 += "本次消费积分";
                        blankStr = ComputeUtil.getBlank("本次消费积分"+String.format("%.2f", (memberMoneyForPrint.getCoinConsume())),size58);
                        otherConsumeStr58 += blankStr;
                        otherConsumeStr58 += String.format("%.2f", (memberMoneyForPrint.getCoinConsume()));
                        otherConsumeStr58 += "\r\n";
                    }
                    if(memberMoneyForPrint.getStoreConsume()!=0){
                        otherConsumeStr += "本次消费预存";
                        blankStr = ComputeUtil.getBlank("本次消费预存"+String.format("%.2f", (memberMoneyForPrint.getStoreConsume())),size);
                        otherConsumeStr += blankStr;
                        otherConsumeStr += String.format("%.2f", (memberMoneyForPrint.getStoreConsume()));
                        otherConsumeStr += "\r\n";
                        //58
                        otherConsumeStr58 += "本次消费预存";
                        blankStr = ComputeUtil.getBlank("本次消费预存"+String.format("%.2f", (memberMoneyForPrint.getStoreConsume())),size58);
                        otherConsumeStr58 += blankStr;
                        otherConsumeStr58 += String.format("%.2f", (memberMoneyForPrint.getStoreConsume()));
                        otherConsumeStr58 += "\r\n";
                    }
                    if(memberMoneyForPrint.getFreeCoin()!=0){
                        otherConsumeStr += "本次赠送积分";
                        blankStr = ComputeUtil.getBlank("本次赠送积分"+String.format("%.2f", (memberMoneyForPrint.getFreeCoin())),size);
                        otherConsumeStr += blankStr;
                        otherConsumeStr += String.format("%.2f", (memberMoneyForPrint.getFreeCoin()));
                        otherConsumeStr += "\r\n";
                        //58
                        otherConsumeStr58 += "本次赠送积分";
                        blankStr = ComputeUtil.getBlank("本次赠送积分"+String.format("%.2f", (memberMoneyForPrint.getFreeCoin())),size58);
                        otherConsumeStr58 += blankStr;
                        otherConsumeStr58 += String.format("%.2f", (memberMoneyForPrint.getFreeCoin()));
                        otherConsumeStr58 += "\r\n";
                    }
                    if(memberMoneyForPrint.getFreeCash()!=0){
                        otherConsumeStr += "本次赠送代金券";
                        blankStr = ComputeUtil.getBlank("本次赠送代金券"+String.format("%.2f", (memberMoneyForPrint.getFreeCash())),size);
                        otherConsumeStr += blankStr;
                        otherConsumeStr += String.format("%.2f", (memberMoneyForPrint.getFreeCash()));
                        otherConsumeStr += "\r\n";
                        //58
                        otherConsumeStr58 += "本次赠送代金券";
                        blankStr = ComputeUtil.getBlank("本次赠送代金券"+String.format("%.2f", (memberMoneyForPrint.getFreeCash())),size58);
                        otherConsumeStr58 += blankStr;
                        otherConsumeStr58 += String.format("%.2f", (memberMoneyForPrint.getFreeCash()));
                        otherConsumeStr58 += "\r\n";
                    }
                    // Removing the final CRLF leaves no empty line at the end of the section. A
                    // section with no rows stays an empty string.
                    if (otherConsumeStr.toString().endsWith("\r\n")) {
                        otherConsumeStr = otherConsumeStr.substring(0, otherConsumeStr.length() - 2);
                    }
                    if (otherConsumeStr58.toString().endsWith("\r\n")) {
                        otherConsumeStr58 = otherConsumeStr58.substring(0, otherConsumeStr58.length() - 2);
                    }
                    //小票80
                    //剩余优惠
                    if(memberMoneyForPrint.getCashOp()!=0){
                        preferentialStr += "代金券余额";
                        blankStr = ComputeUtil.getBlank("代金券余额"+String.format("%.2f", (memberMoneyForPrint.getCashOp())),size);
                        preferentialStr += blankStr;
                        preferentialStr += String.format("%.2f", (memberMoneyForPrint.getCashOp()));
                        preferentialStr += "\r\n";
                        //58
                        preferentialStr58 += "代金券余额";
                        blankStr = ComputeUtil.getBlank("代金券余额"+String.format("%.2f", (memberMoneyForPrint.getCashOp())),size58);
                        preferentialStr58 += blankStr;
                        preferentialStr58 += String.format("%.2f", (memberMoneyForPrint.getCashOp()));
                        preferentialStr58 += "\r\n";
                    }
                    if(memberMoneyForPrint.getCoinOp()!=0){
                        preferentialStr += "剩余积分";
                        blankStr = ComputeUtil.getBlank("剩余积分"+String.format("%.2f", (memberMoneyForPrint.getCoinOp())),size);
                        preferentialStr += blankStr;
                        preferentialStr += String.format("%.2f", (memberMoneyForPrint.getCoinOp()));
                        preferentialStr += "\r\n";
                        //58
                        preferentialStr58 += "剩余积分";
                        blankStr = ComputeUtil.getBlank("剩余积分"+String.format("%.2f", (memberMoneyForPrint.getCoinOp())),size58);
                        preferentialStr58 += blankStr;
                        preferentialStr58 += String.format("%.2f", (memberMoneyForPrint.getCoinOp()));
                        preferentialStr58 += "\r\n";
                    }
                    if(memberMoneyForPrint.getStoreOp()!=0){
                        preferentialStr += "预存余额";
                        blankStr = ComputeUtil.getBlank("预存余额"+String.format("%.2f", (memberMoneyForPrint.getStoreOp())),size);
                        preferentialStr += blankStr;
                        preferentialStr += String.format("%.2f", (memberMoneyForPrint.getStoreOp()));
                        preferentialStr += "\r\n";
                        //58
                        preferentialStr58 += "预存余额";
                        blankStr = ComputeUtil.getBlank("预存余额"+String.format("%.2f", (memberMoneyForPrint.getStoreOp())),size58);
                        preferentialStr58 += blankStr;
                        preferentialStr58 += String.format("%.2f", (memberMoneyForPrint.getStoreOp()));
                        preferentialStr58 += "\r\n";
                    }
                    if (preferentialStr.toString().endsWith("\r\n")) {
                        preferentialStr = preferentialStr.substring(0, preferentialStr.length() - 2);
                    }
                    if (preferentialStr58.toString().endsWith("\r\n")) {
                        preferentialStr58 = preferentialStr58.substring(0, preferentialStr58.length() - 2);
                    }
                    // The slip goes to devices chosen for the computer IP carried by checkOutReq,
                    // not for any other IP. The current Organizations record is fetched from the
                    // cache once per member.
                    try {
                        setMemberPrinterinfo(billlist,table,userinfo,cacheService.getOrganizations(),memberInfoStr,otherConsumeStr,preferentialStr,memberInfoStr58,otherConsumeStr58,preferentialStr58,checkOutReq.getComputerip());
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Loads a bill's dish rows and package rows and returns them with package children placed
     * after their parent. billType other than 1 reads the open-bill rows, filtered by time and
     * order batch; billType 1 reads the settled-bill rows by bill id alone. printflag 0 applies
     * getDishesAfterBack and mergeFlag 1 merges identical dishes. setBillPrinterInfo calls it with
     * printflag 1 and mergeFlag 0, so neither step runs there.
     */
    public List<Billdetailedlist> getBilldetailedlist(String billid, int billType, int printflag, int mergeFlag, String time, String orderBatch) {
        List<Billdetailedlist> billdetailedlists = new ArrayList<>();
        List<Billdetailedlist> packDishes = new ArrayList<>();
        if (billType != 1) {
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOut(billid, time, orderBatch, 0);
            packDishes = billdetailedlistDao.getPackDishesByBillidForCheckOut(billid, time, orderBatch, 0);
        } else {
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOutFromBill(billid, 0);
            packDishes = billdetailedlistDao.getPackDishesByBillidForCheckOutFromBill(billid, 0);
        }
        List<Billdetailedlist> packageParents = new ArrayList<>();// 打包父节点
        List<Billdetailedlist> mergedList = new ArrayList<>();
        // Package heads, rows with packageflag 1, are collected in read order. An empty waiter
        // name is filled with the ordering user's name; the count check for system-added packages
        // leads to the same assignment as the general check after it.
        for (Billdetailedlist billdetailedlist : packDishes) {
            if (billdetailedlist.getPackageflag() == 1) {
                // 系统自增套菜点菜执责人名称
                if (billdetailedlist.getCount() < 0 && "".equals(billdetailedlist.getWaiterepname())) {
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                // 点菜执责人给值
                if ("".equals(billdetailedlist.getWaiterepname())) {
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                packageParents.add(billdetailedlist);
            }
        }
        // Without package heads, the package rows are appended unchanged. With heads, each head is
        // followed by the rows whose packageitemid equals its billdetailedid, and package rows
        // that match no head are not appended. Example: head 10 with children 11 and 12 appends
        // 10, 11, 12 after the plain dishes.
        if (packageParents == null || packageParents.size() == 0) {
            billdetailedlists.addAll(packDishes);
        } else {
            for (Billdetailedlist model : packageParents) {
                mergedList.add(model);
                for (Billdetailedlist billdetailedlist : packDishes) {
                    // Children are matched with Objects.equals, so boxed ids compare by value
                    // rather than by reference.
                    if (Objects.equals(billdetailedlist.getPackageitemid(), model.getBilldetailedid())) {
                        // 点菜执责人给值
                        if ("".equals(billdetailedlist.getWaiterepname())) {
                            billdetailedlist.setWaiterepname(model.getWaiterepname());
                        }
                        mergedList.add(billdetailedlist);
                    }
                }
            }
            billdetailedlists.addAll(mergedList);
        }
        // 将退菜自动合并
        if (printflag == 0) {
            billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
        }
        // 1.合并相同菜式及价格的菜品
        if (mergeFlag == 1) {
            billdetailedlists = billPriceService.mergeDishes(billdetailedlists, 1);
        }
        return billdetailedlists;
    }
    /**
     * 根据条件获取打印模板
     */
    private List<Printerdevicetypebill> getPrinterDeviceTypeBill(int type) {
        // The switch turns a print-type code into template keys: pitguid, pibguid for 80 mm and
        // pibguid58 for 58 mm. Callers in this class use 6, 7 and 26. Codes without a case, such
        // as 24 or anything above 26, leave the map empty, and the DAO is then called with no
        // keys.
        Map<String, Object> map = new HashMap<String, Object>();
        switch (type) {
            case 1:
                // 客户联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "1");// 客户联
                map.put("pibguid58", "41");// 客户联
                break;
            case 2:
                // 挂账预结账单客户联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "21");// 挂账预结客户联
                map.put("pibguid58", "61");// 挂账预结客户联
                break;
            case 3:
                // 挂账预结账单收银联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "22");// 挂账预结收银联
                map.put("pibguid58", "62");// 挂账预结收银联
                break;
            case 4:
                // 挂账预结账单反结账客户联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "63");// 挂账预结反结账单客户联
                map.put("pibguid58", "63");
                break;
            case 5:
                // 挂账预结反结账单收银联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "24");// 挂账预结反结账单收银联
                map.put("pibguid58", "64");// 挂账预结反结账单收银联
                break;
            case 6:
                // 收银联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "3");// 收银联
                map.put("pibguid58", "43");// 收银联
                break;
            case 7:
                // 反结账单客户联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "4");// 反结账客户联
                map.put("pibguid58", "44");// 反结账客户联
                break;
            case 8:
                // 反结账单收银联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "5");// 反结账收银联
                map.put("pibguid58", "45");// 反结账收银联
                break;
            case 9:
                // 补印结账单
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "6");// 补印结账单
                map.put("pibguid58", "46");// 补印结账单
                break;
            case 10:
                // 预结账单客户联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "2");// 预结账单
                map.put("pibguid58", "42");// 预结账单
                break;
            case 11:
                // 预结账反结账单客户联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "19");// 预结账反结账客户联
                map.put("pibguid58", "59");// 预结账反结账客户联
                break;
            case 12:
                // 预结账反结账单收银账
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "18");// 预结账反结账收银联
                map.put("pibguid58", "58");// 预结账反结账收银联
                break;
            case 13:
                // 补印预结账单
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "17");// 补印预结账
                map.put("pibguid58", "57");// 补印预结账
                break;
            case 14:
                // 叫起厨房打印预结账单
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "11");// 预结账单厨房打印
                map.put("pibguid58", "51");// 预结账单厨房打印
                break;
            case 15:
                // 重打票据
                map.put("pitguid", "2");// 叫起出品联
                map.put("pibguid", "8");// 重打票据
                map.put("pibguid58", "48");// 重打票据
                break;
            case 16:
                // 反结账重打单据
                map.put("pitguid", "2");// 叫起出品联
                map.put("pibguid", "7");// 反结账重打单据
                map.put("pibguid58", "47");// 反结账重打单据
                break;
            case 17:
                // 预结账反结账单据重打
                map.put("pitguid", "2");// 叫起出品联
                map.put("pibguid", "10");// 预结账反结账重打单据
                map.put("pibguid58", "50");// 预结账反结账重打单据
                break;
            case 18:
                // 预结账单据重打
                map.put("pitguid", "2");// 叫起出品联
                map.put("pibguid", "9");// 预结账重打单据
                map.put("pibguid58", "49");// 预结账重打单据
                break;
            case 19:
                // 桌位转台
                map.put("pitguid", "3");
                map.put("pibguid", "13");// 桌位转台
                map.put("pibguid58", "53");// 桌位转台
                break;
            case 20:
                // 打印菜品转台
                map.put("pitguid", "4");
                map.put("pibguid", "12");// 打印菜品转台
                map.put("pibguid58", "52");// 打印菜品转台
                break;
            case 21:
                // 结账单厨房打印客户联
                map.put("pitguid", "5");// 结账单厨房打印
                map.put("pibguid", "14");// 结账单厨房打印客户联
                map.put("pibguid58", "54");// 结账单厨房打印客户联
                break;
            case 22:
                // 预结账单厨房打印客户联
                map.put("pitguid", "5");// 结账单厨房打印
                map.put("pibguid", "15");// 预结账单厨房打印客户联
                map.put("pibguid58", "55");// 预结账单厨房打印客户联
                break;
            case 23:
                // 预结账反结账单厨房打印客户联
                map.put("pitguid", "5");// 结账单厨房打印
                map.put("pibguid", "16");// 预结账反结账单厨房打印客户联
                map.put("pibguid58", "56");// 预结账反结账单厨房打印客户
                break;
            case 25:
                // 自助码发票
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "25");// 自助码发票
                map.put("pibguid58", "65");// 自助码发票
                break;
            case 26:
                // 自助码订单
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "26");
                map.put("pibguid58", "66");
                break;
        }
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
        // The DAO list is returned as is. billPrePrint and billCheckOutPrint test it only for
        // null, while guqingPrint also returns on an empty list.
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        return printerdevicetypebills;
    }
    /**
     * Fills a HeadData with the bill header for one device and returns it as JSON, or an empty
     * string if Jackson fails. It reads the organisation list, the ordering and paying users, and
     * the table's business location. For a pre-checkout (type 1) it also reads the member price
     * difference. The priceMap texts for the device's paper width, 58 or 80, become the member,
     * charge, discount and payment sections.
     */
    private String getHeadData(Table table, Printerdevicetypebill printerdevicetypebill, Printerdevice printerdeivce,
                               Billlist billlist, List<Billdetailedlist> billdetailedlists, Map<String, Object> priceMap, Userinfo userinfo, int type,
                               int billType, int isnocashboxflag, String qrCode, int paperType) {
        List<Organizations> organizations = new ArrayList<Organizations>();
        // Only the first organisation row is used, for the restaurant name, phone and address;
        // null values print as empty strings. The list must hold at least one row.
        organizations = organizationsDao.getAll();
        Userinfo useep = new Userinfo();
        // The ordering user must resolve, since its number and name are read without a null test
        // below. The paying user may be absent and then falls back to the caller.
        useep = userinfoDao.get(billlist.getUseepid());
        Userinfo payUser = new Userinfo();
        payUser = userinfoDao.get(billlist.getPayuserid());
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 时间格式
        HeadData headData = new HeadData();
        Businessloc businessloc = new Businessloc();
        // The table's business location must exist; its guid and name fill the header's location
        // fields.
        businessloc = businesslocDao.get(table.getBlid());
        headData.setGuid(businessloc.getGuid());
        headData.setBlname(businessloc.getBlname());
        headData.setTableno(table.getTableno());
        headData.setTablename(table.getTablename());
        // 补印取账单上的时间, 否则为当前时间
        if (billType != 0) {
            // For billType other than 0, a pre-checkout prints the bill's recovetime and a
            // checkout its paytime. billType 0 stamps the current time instead.
            if (type == 1) {
                headData.setTime(sp.format(billlist.getRecovetime()));
            } else {
                headData.setTime(sp.format(billlist.getPaytime()));
            }
        } else {
            headData.setTime(sp.format(new Date()));
        }
        // A null member value prints as an empty string through Objects.toString.
        headData.setMember(Objects.toString(billlist.getMember(), ""));// 会员卡号
        headData.setTaskname(printerdevicetypebill.getPitaliasname());
        headData.setPostagename(printerdevicetypebill.getPibaliasname());
        // Business income is consume + noconsume + tea + service, written with String.valueOf.
        // Example: 200 + 0 + 10 + 20 gives the text 230.0, with one decimal rather than two.
        headData.setBusinessfactualincome(String.valueOf(billlist.getConsume() + billlist.getNoconsume() + billlist.getTeaamount() + billlist.getServiceamount()));// 营业实收收入
        headData.setTargettableno("");
        headData.setTargettablename("");
        // Pre-checkout prints use the printed-lines counter as countnum. Checkouts use paylines,
        // and also record printedlines as the print count.
        if (type == 1) {
            headData.setCountnum(billlist.getPrintedlines());
            headData.setTablecode(table.getTablecode());
            // A non-null, non-empty table code turns on the self-checkout QR caption and the long
            // self-checkout text. The code itself is always copied to tablecode.
            if (table.getTablecode() != null && !table.getTablecode().equals("")) {
                headData.setDiningtime("自助结账二维码");
                headData.setSaulpaytext("自助结账请扫码，可以使用支付宝或微信扫码支付，专享线上优惠，支持使用会员消费+微信支付/支付宝支付结账");
            }
            // 2.计算会员优惠
            Map<String, Double> map = billPriceService.getMemberPrice(billdetailedlists, 0);
            double x = map.get("pricediff");
            if (billlist.getMemberpriceflag() != 1 && billlist.getDstype() != 3 && x != 0) {
                headData.setZdremark("温馨提示：办理会员卡可享受会员价优惠" + String.format("%.2f", x) + "元!");
            }
        } else {
            headData.setCountnum(billlist.getPaylines());
            headData.setPrintlines(billlist.getPrintedlines());// 打印次数
            // A non-empty bill remark gets the 备注 prefix; otherwise zdremark is set to an empty
            // string.
            headData.setZdremark((billlist.getBillremark() != null && !billlist.getBillremark().equals("")) ? "备注:" + billlist.getBillremark() : "");// 备注
            // The no-cash-box flag is copied only for billType 0, so reprints leave the header's
            // default.
            if (billType == 0) {
                headData.setIsnocashboxflag(isnocashboxflag);// 是否没有钱箱可用
            }
            headData.setCloseshiftinfo(qrCode);
            // The QR code always goes to closeshiftinfo. A non-null, non-empty code also adds the
            // long invoice text and its short caption.
            if (qrCode != null && !qrCode.equals("")) {
                headData.setInvoicetext(
                        "开具发票请扫码（部分支付方式支付的金额不可开发票）根据相关税法规定电子发票与纸质发票具有同等的法律效利，电子发票的开票日期同网上申请电子发票的日期，如您需要当日的电子发票，请务必在消费当日扫码申请电子发票。电子发票二维码当月有效，扫码时请保持小票平整");
                headData.setInvoicetextmini("电子发票二维码");// 电子发票二维码小字
            }
        }
        // Any billType other than 0 marks the header (补印) through targettableno, which was cleared
        // to empty above.
        if (billType != 0) {
            headData.setTargettableno("(补印)");// 操作方式
        }
        // A paylines value above 1 adds (反结) to moneyepno; otherwise moneyepno is explicitly
        // empty.
        if (billlist.getPaylines() > 1) {
            headData.setMoneyepno("(反结)");
        } else {
            headData.setMoneyepno("");
        }
        // When the paying user id does not resolve, the caller's user supplies both number and
        // name.
        headData.setEpno(payUser == null ? userinfo.getEpno() : payUser.getEpno());
        headData.setEpname(payUser == null ? userinfo.getEpname() : payUser.getEpname());
        headData.setBillno(billlist.getBillno());// 结账单号
        // moneyepname is filled with the bill's formatted datetime; the bill datetime must be
        // non-null for SimpleDateFormat.
        headData.setMoneyepname(sp.format(billlist.getDatetime()));
        headData.setUseepno(useep.getEpno());// 主服人员编号
        headData.setUseepname(useep.getEpname());// 主服人员名称
        // The paper type picks which priceMap copy is used. Types other than 58 and 80 leave these
        // four sections unset. A missing member key becomes an empty string, while absent charge
        // or payment keys stay null.
        if (paperType == 58) {
            headData.setMemberinfo((String) priceMap.get("memberInfo58") == null ? "" : (String) priceMap.get("memberInfo58"));// 会员卡信息
            headData.setOtherconsume((String) priceMap.get("otherconsume58"));
            headData.setPreferential((String) priceMap.get("preferential58"));
            headData.setPayinfo((String) priceMap.get("payinfo58"));
        } else if (paperType == 80) {
            headData.setMemberinfo((String) priceMap.get("memberInfo") == null ? "" : (String) priceMap.get("memberInfo"));// 会员卡信息
            headData.setOtherconsume((String) priceMap.get("otherconsume"));
            headData.setPreferential((String) priceMap.get("preferential"));
            headData.setPayinfo((String) priceMap.get("payinfo"));
        }
        // The receivable amount is the bill's totalconsume written with String.valueOf, so 230
        // prints as 230.0.
        headData.setReceivableprice(String.valueOf(billlist.getTotalconsume()));// 应收总额

        headData.setHotelname(organizations.get(0).getOgnname() == null ? "" : organizations.get(0).getOgnname()); // 餐厅名称
        headData.setHoteltel(organizations.get(0).getOgntel() == null ? "" : organizations.get(0).getOgntel()); // 餐厅电话
        headData.setHoteladdress(organizations.get(0).getOgnadd() == null ? "" : organizations.get(0).getOgnadd()); // 餐厅地址
        headData.setPicdata(1);
        headData.setCategoryremark("");
        // The QR value is copied only when priceMap holds a non-null one. Both bill paths put the
        // key, and its value may still be null if the organisation has none.
        if (priceMap.get("checkoutorprecode") != null)
            headData.setCheckoutorprecode(priceMap.get("checkoutorprecode").toString());
        // 转换成json字段串
        ObjectMapper mapper = new ObjectMapper();
        // Serialisation failures are swallowed, and the method falls through to return an empty
        // header string.
        try {
            return mapper.writeValueAsString(headData);
        } catch (JsonProcessingException e) {
        }
        return "";
    }


	// 获取菜品打印数据

	private String getDishesDate(Billlist billhui, List<Billdetailedlist> billdetailedlists, Table table, int flag,
			int billType, int categoryFlag, int papertype) {
		// The pattern prints counts without grouping or trailing zeros. Examples: 2 prints 2, 1.5
		// prints 1.5, and 0.25 prints 0.25, so whole counts take one column.
		DecimalFormat decimalFormat = new DecimalFormat("###################.###########");

		// Builds the one-line-per-row dish table and returns it as a single-element DishesData
		// JSON list; null or empty input returns an empty string. Rows are split into a discounted
		// group and a full-price group. Each group is printed in order, with name prefixes,
		// optional category subtotals, a group subtotal, and cooking-method rows under their dish.
		if (billdetailedlists != null && billdetailedlists.size() != 0) {

			// size only sets the width of the dashed rule, 41 on 80 mm paper and 32 otherwise.
			// Columns use fixed widths of 18 for name, 5 for count, 8 for price and 9 for total,
			// and the price column is printed only on 80 mm paper.
			int size = 41;
			if (papertype == 58) {
				size = 32;
			}
			String dishesDataStr = "";

			Dictionary dictionary = new Dictionary();
			Practice practice = new Practice();
			Reportcategory reportcategory = new Reportcategory();
			String dishesName = "";
			double dishesCount = 0;
			double cheapricetotal = 0;
			double notcheapricetotal = 0;
			String cheaptotalstr = "";
			String notcheaptotalstr = "";
			String dishesPrice = "";
			String dishesTotalPrice = "";
			String blankStr = "";
			String rcStr = "";

			int rcid = 0;
			String rcName = "";
			double rcAmount = 0;

			// Header cells are placed with the same widths as the rows, so 菜品名称 fills the 18
			// column and the count, price and amount captions are right-placed after their gaps.
			blankStr = ComputeUtil.getBlank("菜品名称", 18);
			dishesDataStr = dishesDataStr + "菜品名称";
			dishesDataStr = dishesDataStr + blankStr;

			blankStr = ComputeUtil.getBlank("数量", 5);
			dishesDataStr = dishesDataStr + blankStr;
			dishesDataStr = dishesDataStr + "数量";
			if (papertype == 80) {
				blankStr = ComputeUtil.getBlank("单价", 8);
				dishesDataStr = dishesDataStr + blankStr;
				dishesDataStr = dishesDataStr + "单价";
			}
			blankStr = ComputeUtil.getBlank("金额", 9);
			dishesDataStr = dishesDataStr + blankStr;
			dishesDataStr = dishesDataStr + "金额";

			dishesDataStr = dishesDataStr + "\r\n";

			for (int i = 0; i < size; i++) {
				dishesDataStr = dishesDataStr + "-";
			}

			dishesDataStr = dishesDataStr + "\r\n";

			// dstype comes from the bill passed in, not from the rows; every member-price test
			// below uses it.
			int dstype = 0;
			// 查询会员优惠的情况
			dstype = billhui.getDstype();

			Bill bill = new Bill();
			Billlist billlist = new Billlist();
			if (billType == 0) {
				billlist = billlistDao.get(billdetailedlists.get(0).getBillid());
			} else {
				bill = billDao.get(billdetailedlists.get(0).getBillid());
			}

			List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<Billdetailedlist>();
			List<Billdetailedlist> billdetaileds = new ArrayList<Billdetailedlist>();
			// Top-level rows are classified, and each package head pulls its children in right
			// after itself. A row goes to the discounted list when dstype is 3 and its price
			// differs from pricea with no free flag or special offer. Otherwise it goes there when
			// its discount is not 100 or it is a full-cut item. Only discount-100 rows without
			// full-cut join billdetaileds. Example: discount 90 goes to the discounted group.
			for (Billdetailedlist billdetailedlist : billdetailedlists) {
				if (billdetailedlist.getPackageitemid() != 0)
					continue;
				// Special offers are compared with Objects.equals against 0, so a boxed zero
				// counts as no offer.
				if (dstype == 3 && !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())
						&& billdetailedlist.getFreeflag() == 0
						&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)) {
					Cheapbilldetaileds.add(billdetailedlist);
					if (billdetailedlist.getPackageflag() == 1) {
						Cheapbilldetaileds
								.addAll(billdetailedlists.stream()
										.filter(i -> Objects.equals(i.getPackageitemid(), billdetailedlist.getBilldetailedid()))
										.collect(Collectors.toList()));
					}
				} else if (billdetailedlist.getDiscount() == 100 && billdetailedlist.getFullcutflag() != 1) {
					billdetaileds.add(billdetailedlist);
					if (billdetailedlist.getPackageflag() == 1) {
						billdetaileds
								.addAll(billdetailedlists.stream()
										.filter(i -> Objects.equals(i.getPackageitemid(), billdetailedlist.getBilldetailedid()))
										.collect(Collectors.toList()));
					}
				} else {
					Cheapbilldetaileds.add(billdetailedlist);
					if (billdetailedlist.getPackageflag() == 1) {
						Cheapbilldetaileds
								.addAll(billdetailedlists.stream()
										.filter(i -> Objects.equals(i.getPackageitemid(), billdetailedlist.getBilldetailedid()))
										.collect(Collectors.toList()));
					}
				}
			}

			// 先打印参与优惠的菜品
			for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
				// Per-row text and numbers are reset for each row. The running group total,
				// category state and captions carry over across rows.
				rcStr = "";
				dishesName = "";
				dishesCount = 0;
				dishesPrice = "";
				dishesTotalPrice = "";
				blankStr = "";
				double rpjiajiaAmount = 0;

				// Two kinds of row are skipped: weighed items not yet weighed (isnoweighing 1 and
				// czcount 0), and, when flag is 0, rows with a count of zero or less such as
				// returns.
				if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0
						|| flag == 0 && billdetailedlist.getCount() <= 0) {
					continue;
				}

				dishesName = dishesName + billdetailedlist.getDishesname();
				// packageitemid 0 marks a top-level dish or package head; the else branch lays out
				// package children.
				if (billdetailedlist.getPackageitemid() == 0) {
					if (billdetailedlist.getPackageflag() == 1) {
						if (billType == 0) {
							// For a package head, the extra charge of its children is read so that
							// it can be added to the category subtotal. billType 0 reads open-bill
							// rows, and others read settled-bill rows.
							rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
						} else {
							rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
						}
					}
					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					// A dish priced more than once on its menu shows its unit name from the
					// dictionary after a slash. The dictionary record must exist.
					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName = dishesName + "/" + dictionary.getDnname();
					}
					// A dish ordered from another table shows that table number in brackets. The
					// row's source table number must be non-null.
					if (!billdetailedlist.getSourcetableno().equals(table.getTableno())) {
						dishesName = dishesName + "(" + billdetailedlist.getSourcetableno() + ")";
					}
					// Prefixes are prepended, so the last one added comes first. Examples: a free,
					// returned dish reads (退)(赠)name, and a full-cut dish that also has a discount
					// reads (满)(折)name.
					if (billdetailedlist.getFreeflag() == 1) {
						dishesName = "(赠)" + dishesName;
					}
					if (billdetailedlist.getCount() < 0) {
						dishesName = "(退)" + dishesName;
					}
					if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
						dishesName = "(特)" + dishesName;
					}

					// Both billType branches test the same conditions. The member test wins over
					// the discount test, and each match also sets the two subtotal captions later
					// used for the group totals.
					if (billType == 0) {
						if (dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| (!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())))
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)) {
							dishesName = "(会)" + dishesName;
							cheaptotalstr = "****参与会员优惠菜品小计";
							notcheaptotalstr = "****不参与会员优惠菜品小计";
						} else {
							if (billdetailedlist.getDiscount() != 100) {
								dishesName = "(折)" + dishesName;
								cheaptotalstr = "****参与折扣优惠菜品小计";
								notcheaptotalstr = "****不参与折扣优惠菜品小计";
							}
						}
					} else {
						if (dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| (!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())))
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)) {
							dishesName = "(会)" + dishesName;
							cheaptotalstr = "****参与会员优惠菜品小计";
							notcheaptotalstr = "****不参与会员优惠菜品小计";
						} else if (billdetailedlist.getDiscount() != 100) {
							dishesName = "(折)" + dishesName;
							cheaptotalstr = "****参与折扣优惠菜品小计";
							notcheaptotalstr = "****不参与折扣优惠菜品小计";
						}
					}

					// Full-cut marks the row and replaces any captions set above with the full-cut
					// ones, so the last matching row of the group decides the caption text.
					if (billdetailedlist.getFullcutflag() == 1) {
						dishesName = "(满)" + dishesName;
						cheaptotalstr = "****参与满减优惠菜品小计";
						notcheaptotalstr = "****不参与满减优惠菜品小计";
					}

					// Unweighed items print a zero price and total. Weighed items use czcount,
					// falling back to count when it is 0; other rows use count. The total is count
					// × pricea. Example: 1.5 × 38.00 = 57.00.
					if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", 0.00);
						dishesTotalPrice = String.format("%.2f", 0.00);
						// Every addition to the group total uses the two-decimal text parsed back.
						// The subtotal therefore equals the sum of the printed totals, even when a
						// raw product has more decimals.
						cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
					} else if (billdetailedlist.getIsnoweighing() == 1) {
						dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount()
								: billdetailedlist.getCzcount();
						dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
						dishesTotalPrice = String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea());
						cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea()));
					} else {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
						// The == 0 test turns a negative zero, such as -1 × 0.00, into 0.0, so the
						// cell prints 0.00 rather than -0.00.
						dishesTotalPrice = String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea());
						cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea()));
					}
					// With categoryFlag 1, rows are grouped by their report category's parent. The
					// first row opens a group; a row with a different parent emits ****name小计 for
					// the previous group first; a matching parent adds to rcAmount. Example: 20.00
					// and 10.00 under A, then 8.00 under B, emit A's 30.00 before B's row.
					if (categoryFlag == 1) {
						// The report category must exist, since its parent id and name are read
						// without a null test.
						reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
						if (rcid == 0) {
							rcid = reportcategory.getFatherid();
							rcName = reportcategory.getFathername();
							rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
						} else if (rcid != reportcategory.getFatherid()) {
							// A mid-list subtotal measures name, 小计 and amount against size - 5.
							// Closing subtotals put the **** into the name before measuring
							// against size - 1.
							blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size - 5);
							rcStr = rcStr + "****" + rcName + "小计";
							rcStr = rcStr + blankStr;
							rcStr = rcStr + String.format("%.2f", rcAmount);
							rcStr = rcStr + "\r\n";
							rcid = reportcategory.getFatherid();
							rcName = reportcategory.getFathername();
							rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;

							dishesDataStr = dishesDataStr + rcStr;
						} else {
							rcAmount = rcAmount + (Double.valueOf(dishesTotalPrice) + rpjiajiaAmount);
						}
					}

					// Names are cut to 9 characters after all prefixes are added. Example: (满)(折)
					// already uses 6, leaving 3 characters of the dish name.
					dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
					blankStr = ComputeUtil.getBlank(dishesName, 18);
					dishesDataStr = dishesDataStr + dishesName;
					dishesDataStr = dishesDataStr + blankStr;
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
					if (papertype == 80) {
						blankStr = ComputeUtil.getBlank(dishesPrice, 8);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + dishesPrice;
					}
					blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + dishesTotalPrice;

					// The last row of the discounted group closes it. If that row has a cooking
					// method, the closing lines wait for the method row. Otherwise the final
					// category subtotal prints, and the group subtotal follows only when the
					// full-price group also has rows.
					if (Objects.equals(Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1)
							.getBilldetailedid(), billdetailedlist.getBilldetailedid())) {
						if (billdetailedlist.getPracticeid() != 0) {
							dishesDataStr = dishesDataStr + "\r\n";
						} else {
							if (billdetaileds.size() > 0) {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
								dishesDataStr = dishesDataStr + "\r\n";
								// The group subtotal gap is measured on the amount text alone
								// against 16, and the caption comes from the last member, discount
								// or full-cut match.
								blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), 16);
								dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
								dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								// With no full-price rows, only the closing category subtotal is
								// written and no group subtotal appears, since the whole list is
								// one group.
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
							}
						}
					} else {
						dishesDataStr = dishesDataStr + "\r\n";
					}

				} else {
					// 套餐内的菜品
					dishesName = "  --" + dishesName;
					// Package children show their extra charge, rpjiajiaamount, as price and
					// charge × count as total, indented with two spaces and --. The amount counts
					// toward the group total but not toward rcAmount, which took the charge
					// through the head.
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
					dishesTotalPrice = String.format("%.2f",
							billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
									: billdetailedlist.getRpjiajiaamount() * dishesCount);
					cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f",
							billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
									: billdetailedlist.getRpjiajiaamount() * dishesCount));

					// Children also show a unit name when their dish has several prices on the
					// menu, before the 9-character cut.
					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName = dishesName + "/" + dictionary.getDnname();
					}

					dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
					blankStr = ComputeUtil.getBlank(dishesName, 18);
					dishesDataStr = dishesDataStr + dishesName;
					dishesDataStr = dishesDataStr + blankStr;
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
					if (papertype == 80) {
						blankStr = ComputeUtil.getBlank(dishesPrice, 8);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + dishesPrice;
					}
					blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + dishesTotalPrice;

					// A child that is the group's last row closes the group the same way as a
					// top-level dish. With a cooking method present, the group subtotal is left to
					// the method row.
					if (Objects.equals(Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1)
							.getBilldetailedid(), billdetailedlist.getBilldetailedid())) {
						if (billdetaileds.size() > 0) {
							if (billdetailedlist.getPracticeid() != 0) {
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
								dishesDataStr = dishesDataStr + "\r\n";
								blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), 16);
								dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
								dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
								dishesDataStr = dishesDataStr + "\r\n";
							}
						} else {
							if (billdetailedlist.getPracticeid() != 0) {
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
							}
						}
					} else {
						dishesDataStr = dishesDataStr + "\r\n";
					}
				}

				// A cooking-method row follows its dish. Its total is 0 when the dish is unweighed
				// or a package child, practiceamount × count for practicetype 0, and
				// practiceamount × valuationcount otherwise. Example: 3.00 × 2 = 6.00. A practice
				// id with no record prints nothing.
				if (billdetailedlist.getPracticeid() != 0) {
					// 做法名称
					practice = practiceDao.get(billdetailedlist.getPracticeid());
					if (practice != null) {
						dishesName = "做法:" + practice.getPracticename();
						if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0
								|| billdetailedlist.getPackageitemid() != 0) {
							dishesCount = billdetailedlist.getCount();
							dishesPrice = String.format("%.2f", 0.00);
							dishesTotalPrice = String.format("%.2f", 0.00);
							cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
						} else if (billdetailedlist.getPracticetype() == 0) {
							dishesCount = billdetailedlist.getCount();
							dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
							dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
							cheapricetotal = cheapricetotal + Double
									.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
						} else {
							dishesCount = billdetailedlist.getValuationcount();
							dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
							dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
							cheapricetotal = cheapricetotal + Double
									.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
						}
						// The method row reuses the dish columns, with 做法: counted inside the
						// 9-character name limit.
						dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
						blankStr = ComputeUtil.getBlank(dishesName, 18);
						dishesDataStr = dishesDataStr + dishesName;
						dishesDataStr = dishesDataStr + blankStr;
						blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
						if (papertype == 80) {
							blankStr = ComputeUtil.getBlank(dishesPrice, 8);
							dishesDataStr = dishesDataStr + blankStr;
							dishesDataStr = dishesDataStr + dishesPrice;
						}
						blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + dishesTotalPrice;
						// When the method belongs to the group's last row, it writes the closing
						// category subtotal, plus the group subtotal if full-price rows exist.
						if (Objects.equals(Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1)
								.getBilldetailedid(), billdetailedlist.getBilldetailedid())) {
							if (billdetaileds.size() > 0) {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
								dishesDataStr = dishesDataStr + "\r\n";
								blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), 16);
								dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
								dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
							}
						} else {
							dishesDataStr = dishesDataStr + "\r\n";
						}
						// Method amounts also count toward the current category total, after this
						// row has been written.
						rcAmount = rcAmount + Double.valueOf(dishesTotalPrice);
					}
				}

			}
			// rcid is reset so that the full-price group starts its own category grouping. rcName
			// and rcAmount hold the previous values until the first full-price row reopens a
			// group.
			rcid = 0;
			// Same row logic as the discounted group, with totals gathered in notcheapricetotal.
			// The group subtotal prints only when the discounted group has rows. No captions are
			// set in this loop unless a row matches the member or discount tests, so otherwise the
			// captions from the discounted group are reused.
			for (Billdetailedlist billdetailedlist : billdetaileds) {
				rcStr = "";
				dishesName = "";
				dishesCount = 0;
				dishesPrice = "";
				dishesTotalPrice = "";
				blankStr = "";
				double rpjiajiaAmount = 0;

				// Same skip rule as the discounted group: unweighed items and, when flag is 0,
				// counts of zero or less.
				if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0
						|| flag == 0 && billdetailedlist.getCount() <= 0) {
					continue;
				}

				dishesName = dishesName + billdetailedlist.getDishesname();
				if (billdetailedlist.getPackageitemid() == 0) {
					if (billdetailedlist.getPackageflag() == 1) {
						if (billType == 0) {
							rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
						} else {
							rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
						}
					}

					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName = dishesName + "/" + dictionary.getDnname();
					}
					if (!billdetailedlist.getSourcetableno().equals(table.getTableno())) {
						dishesName = dishesName + "(" + billdetailedlist.getSourcetableno() + ")";
					}
					if (billdetailedlist.getFreeflag() == 1) {
						dishesName = "(赠)" + dishesName;
					}
					// Here the full-cut prefix is applied before the returned and special
					// prefixes, so it ends up after them in the printed name.
					if (billdetailedlist.getFullcutflag() == 1) {
						dishesName = "(满)" + dishesName;
					}
					if (billdetailedlist.getCount() < 0) {
						dishesName = "(退)" + dishesName;
					}
					if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
						dishesName = "(特)" + dishesName;
					}

					if (billType == 0) {
						if (dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| (!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())))
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)) {
							dishesName = "(会)" + dishesName;
						} else {
							if (billdetailedlist.getDiscount() != 100) {
								dishesName = "(折)" + dishesName;
							}
						}
					} else {
						if (dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| (!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())))
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)) {
							dishesName = "(会)" + dishesName;
						} else if (billdetailedlist.getDiscount() != 100) {
							dishesName = "(折)" + dishesName;
						}
					}

					// Price and total follow the same three cases as the discounted group, and
					// each two-decimal total is parsed back into notcheapricetotal.
					if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", 0.00);
						dishesTotalPrice = String.format("%.2f", 0.00);
						notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
					} else if (billdetailedlist.getIsnoweighing() == 1) {
						dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount()
								: billdetailedlist.getCzcount();
						dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
						dishesTotalPrice = String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea());
						notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea()));
					} else {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
						dishesTotalPrice = String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea());
						notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea()));
					}
					// Category grouping works as in the discounted loop, starting again from rcid
					// 0.
					if (categoryFlag == 1) {
						reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
						if (rcid == 0) {
							rcid = reportcategory.getFatherid();
							rcName = reportcategory.getFathername();
							rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
						} else if (rcid != reportcategory.getFatherid()) {
							blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size - 5);
							rcStr = rcStr + "****" + rcName + "小计";
							rcStr = rcStr + blankStr;
							rcStr = rcStr + String.format("%.2f", rcAmount);
							rcStr = rcStr + "\r\n";
							rcid = reportcategory.getFatherid();
							rcName = reportcategory.getFathername();
							rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;

							dishesDataStr = dishesDataStr + rcStr;
						} else {
							rcAmount = rcAmount + (Double.valueOf(dishesTotalPrice) + rpjiajiaAmount);
						}
					}

					dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
					blankStr = ComputeUtil.getBlank(dishesName, 18);
					dishesDataStr = dishesDataStr + dishesName;
					dishesDataStr = dishesDataStr + blankStr;
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
					if (papertype == 80) {
						blankStr = ComputeUtil.getBlank(dishesPrice, 8);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + dishesPrice;
					}
					blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + dishesTotalPrice;

					// The last full-price row closes the list. The group subtotal is written only
					// when discounted rows exist, so a bill with no discounts shows no subtotal
					// line.
					if (Objects.equals(billdetaileds.get(billdetaileds.size() - 1)
							.getBilldetailedid(), billdetailedlist.getBilldetailedid())) {
						if (Cheapbilldetaileds.size() > 0) {
							if (billdetailedlist.getPracticeid() != 0) {
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
								dishesDataStr = dishesDataStr + "\r\n";
								// The full-price subtotal gap is measured against 14, and no CRLF
								// follows, so the table ends on that line.
								blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), 14);
								dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
								dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
							}
						} else {
							if (billdetailedlist.getPracticeid() != 0) {
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
							}
						}
					} else {
						dishesDataStr = dishesDataStr + "\r\n";
					}

				} else {
					// 套餐内的菜品
					dishesName = "  --" + dishesName;
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
					dishesTotalPrice = String.format("%.2f",
							billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
									: billdetailedlist.getRpjiajiaamount() * dishesCount);
					// As in the discounted group, package children here add their amounts to
					// the group total.
					notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f",
							billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
									: billdetailedlist.getRpjiajiaamount() * dishesCount));

					// Package children in this group show a unit name under the same menu-price
					// rule before the 9-character cut.
					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName = dishesName + "/" + dictionary.getDnname();
					}

					dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
					blankStr = ComputeUtil.getBlank(dishesName, 18);
					dishesDataStr = dishesDataStr + dishesName;
					dishesDataStr = dishesDataStr + blankStr;
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
					if (papertype == 80) {
						blankStr = ComputeUtil.getBlank(dishesPrice, 8);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + dishesPrice;
					}
					blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + dishesTotalPrice;

					if (Objects.equals(billdetaileds.get(billdetaileds.size() - 1)
							.getBilldetailedid(), billdetailedlist.getBilldetailedid())) {
						if (Cheapbilldetaileds.size() > 0) {
							if (billdetailedlist.getPracticeid() != 0) {
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
								dishesDataStr = dishesDataStr + "\r\n";
								blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), 14);
								dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
								dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
							}
						} else {
							if (billdetailedlist.getPracticeid() != 0) {
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
							}
						}
					} else {
						dishesDataStr = dishesDataStr + "\r\n";
					}
				}

				// Method rows in the full-price group compute the same three cases and add to
				// notcheapricetotal.
				if (billdetailedlist.getPracticeid() != 0) {
					// 做法名称
					practice = practiceDao.get(billdetailedlist.getPracticeid());
					if (practice != null) {
						dishesName = "做法:" + practice.getPracticename();
						if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0
								|| billdetailedlist.getPackageitemid() != 0) {
							dishesCount = billdetailedlist.getCount();
							dishesPrice = String.format("%.2f", 0.00);
							dishesTotalPrice = String.format("%.2f", 0.00);
							notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
						} else if (billdetailedlist.getPracticetype() == 0) {
							dishesCount = billdetailedlist.getCount();
							dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
							dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
							notcheapricetotal = notcheapricetotal + Double
									.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
						} else {
							dishesCount = billdetailedlist.getValuationcount();
							dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
							dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
							notcheapricetotal = notcheapricetotal + Double
									.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
						}

						dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
						blankStr = ComputeUtil.getBlank(dishesName, 18);
						dishesDataStr = dishesDataStr + dishesName;
						dishesDataStr = dishesDataStr + blankStr;
						blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
						if (papertype == 80) {
							blankStr = ComputeUtil.getBlank(dishesPrice, 8);
							dishesDataStr = dishesDataStr + blankStr;
							dishesDataStr = dishesDataStr + dishesPrice;
						}
						blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + dishesTotalPrice;
						// When the method belongs to the last full-price row, it prints the
						// closing category subtotal if categoryFlag is 1, then the full-price
						// subtotal if discounted rows exist.
						if (Objects.equals(billdetaileds.get(billdetaileds.size() - 1)
								.getBilldetailedid(), billdetailedlist.getBilldetailedid())) {
							if (categoryFlag == 1) {
								dishesDataStr = dishesDataStr + "\r\n";
								rcName = "****" + rcName;
								blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
										size - 1);
								rcStr = rcName + "小计";
								rcStr = rcStr + blankStr;
								rcStr = rcStr + String.format("%.2f", rcAmount);
								dishesDataStr = dishesDataStr + rcStr;

								if (Cheapbilldetaileds.size() > 0) {
									dishesDataStr = dishesDataStr + "\r\n";
									blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), 14);
									dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
									dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
								}
							} else {
								if (Cheapbilldetaileds.size() > 0) {
									dishesDataStr = dishesDataStr + "\r\n";
									blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), 14);
									dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
									dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
								}
							}
						} else {
							dishesDataStr = dishesDataStr + "\r\n";
						}
						rcAmount = rcAmount + Double.valueOf(dishesTotalPrice);
					}
				}

			}
			// The whole table travels as the remark of one DishesData element. A JSON failure
			// returns an empty string, not null.
			List<DishesData> dishesDatas = new ArrayList<DishesData>();
			DishesData dishesData = new DishesData();
			dishesData.setRemark(dishesDataStr);
			dishesDatas.add(dishesData);

			ObjectMapper mapper = new ObjectMapper();
			try {
				return mapper.writeValueAsString(dishesDatas);
			} catch (JsonProcessingException e) {
				return "";
			}
		}
		return "";
	}





	/**
	 * 会员优惠菜品清单和打折优惠菜品清单
	 * @param table 餐台
	 */
	private String getDishesDate2(Billlist billhui, List<Billdetailedlist> billdetailedlists, Table table,
                                  int flag, int billType,int categoryFlag,int papertype) {

		// Same count pattern as getDishesDate: no grouping and no trailing zeros.
		DecimalFormat decimalFormat = new DecimalFormat("###################.###########");

		// Null or empty input returns an empty string before any lookup.
		if ((billdetailedlists == null || billdetailedlists.size() == 0) ){
			return "";
		}

		// size is fixed at 40 because setBillPrinterInfo uses this layout only on 80 mm paper. The
		// header gaps come from size - 31 (9), size - 39 (1), size - 38 (2), size - 35 (5) and
		// size - 34 (6), and the rule is 41 dashes.
		int size = 40;
		
		String  dishesDataStr="";

		Dictionary dictionary=new Dictionary();
       Practice practice=new Practice();
       Reportcategory reportcategory=new  Reportcategory();

       String dishesName="";
		double dishesCount=0;
		 String dishesPrice="";
		 String dishesTotalPrice="";

		String cheaptotalstr="";  //参与优惠小计标题
		String notcheaptotalstr="";  //不参与优惠小计标题

		double cheaptotalprice=0;  //参与优惠总金额
		double notcheaptotalprice=0;  //不参与优惠总金额
		String  blankStr="";
		String  rcStr="";

		int rcid=0;
		String rcName="";
		double rcAmount=0;

		



		blankStr = ComputeUtil.getBlank("菜品名称", size - 31);
        dishesDataStr += "菜品名称";
        dishesDataStr += blankStr;

		blankStr = ComputeUtil.getBlank("", size - 39);
        dishesDataStr += blankStr;
        dishesDataStr +=  "数量";

		blankStr = ComputeUtil.getBlank("", size - 38);
        dishesDataStr += blankStr;

		blankStr = ComputeUtil.getBlank("", size - 35);
        dishesDataStr += blankStr;
        dishesDataStr += "单价";


		blankStr = ComputeUtil.getBlank("", size - 34);
        dishesDataStr += blankStr;

		blankStr = ComputeUtil.getBlank("金额", size - 31);
        dishesDataStr += blankStr;
        dishesDataStr += "金额";
        dishesDataStr += "\r\n";

        for (int i = 0; i <= size; i++) {
            dishesDataStr += "-";
        }
        dishesDataStr += "\r\n";

		// dstype from the bill drives both the grouping and the member prefix, as in
		// getDishesDate.
		int dstype=0;
		dstype= billhui.getDstype();

		Bill bill=new Bill();
		Billlist billlist=new Billlist();

		if(billType==0) {
			billlist = billlistDao.get((billdetailedlists.get(0).getBillid()));
		}else {
			bill=billDao.get((billdetailedlists.get(0).getBillid()));
		}

		List<Billdetailedlist> Cheapbilldetaileds=new ArrayList<Billdetailedlist>(); //参与优惠的菜品
		List<Billdetailedlist> billdetaileds=new ArrayList<Billdetailedlist>();

		// Rows are grouped as in getDishesDate. Member-priced, discounted and full-cut rows come
		// first, full-price rows second, and each package head is followed by its children.
		for (Billdetailedlist billdetailedlist : billdetailedlists) {
			if(billdetailedlist.getPackageitemid()!=0) {   //已在套餐中循环了，不需要再循环套餐中的单品
				continue;
			}

			// Discounts are compared with 100d here. A discount of 100.0 therefore counts as no
			// discount, and so does a boxed 100 unboxed to the same value.
			if(dstype==3 && (billdetailedlist.getDiscount()!=100d || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()))
					&& billdetailedlist.getFreeflag()==0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) ) {  //会员卡优惠
				Cheapbilldetaileds.add(billdetailedlist);

				if(billdetailedlist.getPackageflag()==1) {   //是套餐头菜品则把套餐子单品添加进去
					Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(item-> Objects.equals(item.getPackageitemid(), billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));
				}
			}else  if(billdetailedlist.getDiscount()==100d && billdetailedlist.getFullcutflag()!=1) {
				billdetaileds.add(billdetailedlist);  //不打折的菜品

				if(billdetailedlist.getPackageflag()==1) {   //是套餐头菜品则把套餐子单品添加进去
					billdetaileds.addAll(billdetailedlists.stream().filter(item-> Objects.equals(item.getPackageitemid(), billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));
				}
			}else {
				Cheapbilldetaileds.add(billdetailedlist);  //打折的菜品

				if(billdetailedlist.getPackageflag()==1) {   //是套餐头菜品则把套餐子单品添加进去
					Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(item-> Objects.equals(item.getPackageitemid(), billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));
				}
			}
		}

		for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
			rcStr="";
			dishesName="";
			dishesCount=0;
			dishesPrice="";
			dishesTotalPrice="";
			blankStr = "";

			double rpjiajiaAmount=0;

			// The skip test is the same as in getDishesDate, written as a negated condition around
			// the whole row.
			if (!((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
					|| (flag == 0 && billdetailedlist.getCount() <= 0))){

				// Names receive the same table-number and prefix treatment as getDishesDate, but
				// the discount captions read 订单折扣 instead of 折扣.
				dishesName += billdetailedlist.getDishesname();

				if (billdetailedlist.getPackageitemid() == 0) { // 不是套餐子菜品

						if(billdetailedlist.getPackageflag()==1) {  //是否是套餐头菜品
							if(billType==0) {
								rpjiajiaAmount=billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
							}else {
								rpjiajiaAmount=billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
							}
						}

					// The menu-price lookup is made per row, so a menu with several prices for a
					// dish adds its unit name after a slash.
					List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					if (menudishesprice.size() > 1) { // 如果大于1的话显示规格名称(小碗,大碗)
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/" + dictionary.getDnname();
					}

					if (!billdetailedlist.getSourcetableno().equals(table.getTableno())) { // 點的不是本桌的加注台號
						dishesName +=	"(" + billdetailedlist.getSourcetableno() + ")";
					}

					if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
						dishesName = "(赠)" + dishesName;
					}

					if (billdetailedlist.getCount() < 0) {
						dishesName = "(退)" + dishesName;
					}

					if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
						dishesName = "(特)" + dishesName;
					}

					if(billType==0) {
						if(dstype==3 &&  (billdetailedlist.getDiscount()!=100d || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()))
								&& billdetailedlist.getFreeflag()==0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)){  //会员卡优惠
							dishesName = "(会)" + dishesName;
							cheaptotalstr="****参与会员优惠菜品小计";
							notcheaptotalstr="****不参与会员优惠菜品小计";
						}else if(billdetailedlist.getDiscount()!=100d) {
							dishesName = "(折)" + dishesName;
							cheaptotalstr="****参与订单折扣菜品小计";
							notcheaptotalstr="****不参与订单折扣菜品小计";
						}
					}else {
						if(dstype==3 &&  (billdetailedlist.getDiscount()!=100d || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) &&
								billdetailedlist.getFreeflag()==0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)){  //会员卡优惠
							dishesName = "(会)" + dishesName;
							cheaptotalstr="****参与会员优惠菜品小计";
							notcheaptotalstr="****不参与会员优惠菜品小计";

						}else if(billdetailedlist.getDiscount()!=100d) {
							dishesName = "(折)" + dishesName;
							cheaptotalstr="****参与订单折扣菜品小计";
							notcheaptotalstr="****不参与订单折扣菜品小计";
						}
					}

					if(billdetailedlist.getFullcutflag()==1) {
						dishesName = "(满)" + dishesName;
						cheaptotalstr="****参与满减优惠菜品小计";
						notcheaptotalstr="****不参与满减优惠菜品小计";
					}

					if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) { // 该菜不参与称重且称重数量为0,显示成原數量和 0.00
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", 0d);
						dishesTotalPrice = String.format("%.2f",  0d);
						cheaptotalprice+=Double.parseDouble(String.format("%.2f",0d));

					} else if (billdetailedlist.getIsnoweighing() == 1) { // 有称重数量时按称重数量计算
						dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
						// When pricea differs from price, the price cell shows both, for example
						// 25.00/30.00; totals always use pricea. Example: 2 × 25.00 = 50.00, even
						// though 30.00 also appears in the price cell.
						if(!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) {
							dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
						}else {
							dishesPrice =String.format("%.2f", billdetailedlist.getPricea());
						}
						dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
						cheaptotalprice+=Double.parseDouble(String.format("%.2f",dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));

					} else {
						dishesCount = billdetailedlist.getCount();
						if(!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) {
							dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
						}else {
							dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
						}

						dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
						cheaptotalprice+=Double.parseDouble(String.format("%.2f",dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));

					}

					// Category subtotals follow the same parent-change rule as getDishesDate, with
					// the mid-list gap measured against size - 4.
					if(categoryFlag==1) {
						reportcategory=reportcategoryDao.get(billdetailedlist.getRcid());

						//计算父类报表小计
						if(rcid==0) {
							rcid=reportcategory.getFatherid();
							rcName=reportcategory.getFathername();
							rcAmount=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
						}else if(rcid!=reportcategory.getFatherid()) {
							blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size-4);

							rcStr=rcStr+"****"+rcName+"小计";
							rcStr=rcStr+blankStr;
							rcStr=rcStr+String.format("%.2f", rcAmount);
							rcStr=rcStr+"\r\n";

							rcid=reportcategory.getFatherid();
							rcName=reportcategory.getFathername();
							rcAmount=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;

							dishesDataStr+=rcStr;

						}else {
							rcAmount+=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
						}
					}

					// Each dish takes two lines. The first holds the name, cut to 20 characters;
					// the second holds count, price and total.
					dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;

					blankStr = ComputeUtil.getBlank(dishesName, 40);
					dishesDataStr+=dishesName;
					dishesDataStr+=blankStr;

					dishesDataStr+="\r\n";

					// The second line starts with the gap for width 9, so the count sits under the
					// header's 数量 caption.
					blankStr = ComputeUtil.getBlank("", size - 31);
					dishesDataStr+=blankStr;

					// Count and price are centred. Half of the filler goes before the value and
					// half after, with one extra space after when the filler length is odd.
					// Example: a filler of 5 gives 2 spaces before and 3 after.
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);

					int len = blankStr.length();

					dishesDataStr+=blankStr.substring(0, len / 2);
					dishesDataStr+=decimalFormat.format(dishesCount);

					// 如果是单数补空格在后半部分
					if (len % 2 == 0) {
						dishesDataStr+=blankStr.substring(0, len / 2);
					} else {
						dishesDataStr+=blankStr.substring(0, len / 2);
						dishesDataStr+=" ";
					}

					// The price cell is centred within width 15, which leaves room for the
					// two-price form with its slash.
					blankStr = ComputeUtil.getBlank(dishesPrice, 15);
					len = blankStr.length();

					dishesDataStr+=blankStr.substring(0, len / 2);
					dishesDataStr+=dishesPrice;

					// 如果是单数补空格在后半部分
					if (len % 2 == 0) {
						dishesDataStr+=blankStr.substring(0, len / 2);
					} else {
						dishesDataStr+=blankStr.substring(0, len / 2);
						dishesDataStr+=" ";
					}

					// The total follows a gap measured against size - 31, that is 9.
					blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
					dishesDataStr+=blankStr;
					dishesDataStr+=dishesTotalPrice;

					// At the group's last row, the closing category subtotal prints and, when
					// full-price rows exist, so does the group subtotal. A row with a cooking
					// method defers both to its method line.
					if(Objects.equals(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid(), billdetailedlist.getBilldetailedid())) {  //最后一个参与优惠的做法或菜品
						if(billdetailedlist.getPracticeid()!=0) {
							dishesDataStr+="\r\n";
						}else if(billdetaileds.size()>0) {
							if(categoryFlag==1) {
								dishesDataStr+="\r\n";
								rcName="****"+rcName;
								blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

								rcStr=rcName+"小计";
								rcStr=rcStr+blankStr;
								rcStr=rcStr+String.format("%.2f", rcAmount);
								dishesDataStr+=rcStr;
							}

							dishesDataStr+="\r\n";
							// The discounted subtotal gap is measured against size - 24, that is
							// 16, on the amount text alone.
							blankStr=ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), size-24);

							dishesDataStr+=cheaptotalstr+blankStr;
							dishesDataStr+=String.format("%.2f", cheaptotalprice);
							dishesDataStr+="\r\n";
						}else if(categoryFlag==1) {
							dishesDataStr+="\r\n";
							rcName="****"+rcName;
							blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

							rcStr=rcName+"小计";
							rcStr=rcStr+blankStr;
							rcStr=rcStr+String.format("%.2f", rcAmount);

							dishesDataStr+=rcStr;
						}
					}else {
						dishesDataStr+="\r\n";
					}

					//做法
					if (billdetailedlist.getPracticeid() != 0) {  // 產生做法
						// A practice id with no record prints nothing and adds nothing.
						practice=practiceDao.get(billdetailedlist.getPracticeid());

						if(practice!=null) {
							dishesName="做法:" +practice.getPracticename();
							// The method line shows only name and total, the name cut to 15
							// characters. On an unweighed dish its total is 0.00 and, unlike the
							// other two cases, nothing is added to the group total.
							if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid()!=0) ) { // 该菜不参与称重且称重数量为0或者做法是套餐子菜品的做法
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", 0d);
								dishesTotalPrice = String.format("%.2f", 0d);
							} else if (billdetailedlist.getPracticetype() == 0) { // 固定金額
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f",billdetailedlist.getPracticeamount() * dishesCount);
								cheaptotalprice+=Double.parseDouble(String.format("%.2f",billdetailedlist.getPracticeamount() * dishesCount));
							} else { // 按量的
								dishesCount = billdetailedlist.getValuationcount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
								cheaptotalprice+=Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
							}

							dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;

							// The method name is padded to size - 9, that is 31, before the total
							// gap of 9.
							blankStr = ComputeUtil.getBlank(dishesName, size - 9);
							dishesDataStr+=dishesName;
							dishesDataStr+=blankStr;

							blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
							dishesDataStr+=blankStr;
							dishesDataStr+=dishesTotalPrice;
							
							// When the method is on the group's last row, the closing category
							// subtotal prints here, followed by the group subtotal when full-price
							// rows exist.
							if(Objects.equals(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid(), billdetailedlist.getBilldetailedid())) {  //最后一个做法
								if(categoryFlag==1) {
									dishesDataStr+="\r\n";
									rcName="****"+rcName;
									blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

									rcStr=rcName+"小计";
									rcStr=rcStr+blankStr;
									rcStr=rcStr+String.format("%.2f", rcAmount);
									dishesDataStr+=rcStr;
								}

								if(billdetaileds!=null && billdetaileds.size()>0) {
									dishesDataStr+="\r\n";
									blankStr=ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), size-24);

									dishesDataStr+=cheaptotalstr+blankStr;
									dishesDataStr+=String.format("%.2f", cheaptotalprice);
									dishesDataStr+="\r\n";
								}

							}else {
								dishesDataStr+="\r\n";
							}

							rcAmount+=Double.valueOf(dishesTotalPrice);

						}
					}
				} else { // 产生套餐子菜品

					// Package children print on a single line with -- indentation, and their extra
					// charge times count is both shown and added to the discounted total.
					dishesName = "  --" + dishesName;
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
					dishesTotalPrice = String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ) ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
					cheaptotalprice+=Double.parseDouble(String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ) ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));

					List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					if (menudishesprice.size() > 1) { // 如果大于1的话显示规格名称(小碗,大碗)
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/" + dictionary.getDnname();
					}

					// The child name is cut to half of 31 minus the count length minus 6, then x
					// and the count are appended. Example: count 2 gives (31 - 1 - 2 - 4) / 2 = 12
					// characters, then x2.
					int len = 31 - decimalFormat.format(dishesCount).length() - 2 - 4;
					dishesName = dishesName.length() > len / 2 ? dishesName.substring(0, len / 2) :dishesName;

					dishesName += " x" + decimalFormat.format(dishesCount);

					// The child line uses the same 31 plus 9 split as method lines, so its total
					// lines up with the dish totals.
					blankStr = ComputeUtil.getBlank(dishesName, size - 9);
					dishesDataStr+=dishesName;
					dishesDataStr+=blankStr;

					blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
					dishesDataStr+=blankStr;
					dishesDataStr+=dishesTotalPrice;

					// A last child adds a line break only when a method or full-price rows follow;
					// otherwise the table ends on this line.
					if(Objects.equals(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid(), billdetailedlist.getBilldetailedid())) {  //最后一个参与优惠的做法或菜品
						if(billdetailedlist.getPracticeid()!=0) {
							dishesDataStr+="\r\n";
						}else if(billdetaileds!=null && billdetaileds.size()>0) {
							dishesDataStr+="\r\n";
						}
					}else {
						dishesDataStr+="\r\n";
					}

					if (billdetailedlist.getPracticeid() != 0) {  // 產生做法
						practice=practiceDao.get(billdetailedlist.getPracticeid());

						if(practice!=null) {
							// A child's method line is indented four spaces and always totals
							// 0.00, because packageitemid is non-zero on this path.
							dishesName = "    做法:" + practice.getPracticename();

							if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid()!=0) ) { // 该菜不参与称重且称重数量为0或者做法是套餐子菜品的做法
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", 0d);
								dishesTotalPrice = String.format("%.2f", 0d);
								cheaptotalprice+=Double.parseDouble(String.format("%.2f", 0d));
							} else if (billdetailedlist.getPracticetype() == 0) { // 固定金額
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f",billdetailedlist.getPracticeamount() * dishesCount);
								cheaptotalprice+=Double.parseDouble(String.format("%.2f",billdetailedlist.getPracticeamount() * dishesCount));
							} else { // 按量的
								dishesCount = billdetailedlist.getValuationcount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
								cheaptotalprice+=Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
							}

							dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;

							blankStr = ComputeUtil.getBlank(dishesName, size - 9);
							dishesDataStr+=dishesName;
							dishesDataStr+=blankStr;

							blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
							dishesDataStr+=blankStr;
							dishesDataStr+=dishesTotalPrice;

							// A child method on the group's last row writes the group subtotal
							// when full-price rows exist, without a closing category subtotal.
							if(Objects.equals(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid(), billdetailedlist.getBilldetailedid())) {  //最后一个参与优惠的做法或菜品
								if(billdetaileds!=null && billdetaileds.size()>0) {
									dishesDataStr+="\r\n";
									blankStr=ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), size-24);

									dishesDataStr+=cheaptotalstr+blankStr;

									dishesDataStr+=String.format("%.2f", cheaptotalprice);
									dishesDataStr+="\r\n";
								}
							}

							rcAmount+=Double.valueOf(dishesTotalPrice);
						}
					}else if(Objects.equals(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid(), billdetailedlist.getBilldetailedid())) {  //最后一个参与优惠的做法或菜品
						// A last child without a method closes the group. The category subtotal
						// comes first when categoryFlag is 1, then the group subtotal if
						// full-price rows exist; with no full-price rows, only the category
						// subtotal is written.
						if(billdetaileds!=null && billdetaileds.size()>0) {
							if(categoryFlag==1) {
								rcName="****"+rcName;
								blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

								rcStr=rcName+"小计";
								rcStr=rcStr+blankStr;
								rcStr=rcStr+String.format("%.2f", rcAmount);
								dishesDataStr+=rcStr;
								dishesDataStr+="\r\n";
							}

							blankStr=ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), size-24);

							dishesDataStr+=cheaptotalstr+blankStr;
							dishesDataStr+=String.format("%.2f",cheaptotalprice);
							dishesDataStr+="\r\n";
						}else if(categoryFlag==1) {
							rcName="****"+rcName;
							blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

							rcStr=rcName+"小计";
							rcStr=rcStr+blankStr;
							rcStr=rcStr+String.format("%.2f", rcAmount);
							dishesDataStr+=rcStr;
						}

					}

				}
			}
		}

		// rcid is reset so that the full-price rows start a fresh category grouping.
		rcid=0;

		// The full-price loop repeats the discounted layout with totals in notcheaptotalprice. Its
		// subtotal caption depends on earlier matches, and the subtotal prints only when
		// discounted rows exist.
		for (Billdetailedlist billdetailedlist : billdetaileds) {
			rcStr="";
			dishesName="";
			dishesCount=0;
			dishesPrice="";
			dishesTotalPrice="";
			blankStr = "";

			double rpjiajiaAmount=0;

			if (!((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
					|| (flag == 0 && billdetailedlist.getCount() <= 0))){

				dishesName += billdetailedlist.getDishesname();

				if (billdetailedlist.getPackageitemid() == 0) { // 不是套餐子菜品

					if(billdetailedlist.getPackageflag()==1) {  //是否是套餐头菜品
						if(billType==0) {
							rpjiajiaAmount=billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
						}else {
							rpjiajiaAmount=billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
						}
					}

					List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					if (menudishesprice.size() > 1) { // 如果大于1的话显示规格名称(小碗,大碗)
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/" + dictionary.getDnname();
					}

					if (!billdetailedlist.getSourcetableno().equals(table.getTableno())) { // 點的不是本桌的加注台號
						dishesName +=	"(" + billdetailedlist.getSourcetableno() + ")";
					}

					if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
						dishesName = "(赠)" + dishesName;
					}

					if (billdetailedlist.getCount() < 0) {
						dishesName = "(退)" + dishesName;
					}

					if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
						dishesName = "(特)" + dishesName;
					}

					// A full-price row can still match the member or discount tests, and then it
					// sets the captions like the discounted loop does.
					if(billType==0) {
						if(dstype==3 &&  (billdetailedlist.getDiscount()!=100d || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()))
								&& billdetailedlist.getFreeflag()==0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)){  //会员卡优惠
							dishesName = "(会)" + dishesName;
							cheaptotalstr="****参与会员优惠菜品小计";
							notcheaptotalstr="****不参与会员优惠菜品小计";

						}else if(billdetailedlist.getDiscount()!=100d) {
							dishesName = "(折)" + dishesName;
							cheaptotalstr="****参与订单折扣菜品小计";
							notcheaptotalstr="****不参与订单折扣菜品小计";

						}
					}else {
						if(dstype==3 && (billdetailedlist.getDiscount()!=100d || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) &&
								billdetailedlist.getFreeflag()==0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)){  //会员卡优惠
							dishesName = "(会)" + dishesName;
							cheaptotalstr="****参与会员优惠菜品小计";
							notcheaptotalstr="****不参与会员优惠菜品小计";

						}else if(billdetailedlist.getDiscount()!=100d) {
							dishesName = "(折)" + dishesName;
							cheaptotalstr="****参与订单折扣菜品小计";
							notcheaptotalstr="****不参与订单折扣菜品小计";

						}
					}

					if(billdetailedlist.getFullcutflag()==1) {
						dishesName = "(满)" + dishesName;
						cheaptotalstr="****参与满减优惠菜品小计";
						notcheaptotalstr="****不参与满减优惠菜品小计";
					}

					// Price, total and the two-price display follow the same rules as the
					// discounted rows.
					if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) { // 该菜不参与称重且称重数量为0,显示成原數量和 0.00
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", 0d);
						dishesTotalPrice = String.format("%.2f",  0d);
						notcheaptotalprice+=Double.parseDouble(String.format("%.2f",0d));

					} else if (billdetailedlist.getIsnoweighing() == 1) { // 有称重数量时按称重数量计算
						dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();

						if(!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) {
							dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
						}else {
							dishesPrice =String.format("%.2f", billdetailedlist.getPricea());
						}

						dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
						notcheaptotalprice+=Double.parseDouble(String.format("%.2f",dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));

					} else {
						dishesCount = billdetailedlist.getCount();

						if(!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) {
							dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
						}else {
							dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
						}

						dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
						notcheaptotalprice+=Double.parseDouble(String.format("%.2f",dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));

					}


					if(categoryFlag==1) {
						reportcategory=reportcategoryDao.get(billdetailedlist.getRcid());

						//计算父类报表小计
						if(rcid==0) {
							rcid=reportcategory.getFatherid();
							rcName=reportcategory.getFathername();
							rcAmount=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
						}else if(rcid!=reportcategory.getFatherid()) {
							blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size-4);

							rcStr=rcStr+"****"+rcName+"小计";
							rcStr=rcStr+blankStr;
							rcStr=rcStr+String.format("%.2f", rcAmount);
							rcStr=rcStr+"\r\n";

							rcid=reportcategory.getFatherid();
							rcName=reportcategory.getFathername();
							rcAmount=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;

							dishesDataStr+=rcStr;
						}else {
							rcAmount+=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
						}
					}

					dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;

					blankStr = ComputeUtil.getBlank(dishesName, 40);
					dishesDataStr+=dishesName;
					dishesDataStr+=blankStr;
					dishesDataStr+="\r\n";

					blankStr = ComputeUtil.getBlank("", size - 31);
					dishesDataStr+=blankStr;
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);

					int len = blankStr.length();
					dishesDataStr+=blankStr.substring(0, len / 2);
					dishesDataStr+=decimalFormat.format(dishesCount);
					// 如果是单数补空格在后半部分
					if (len % 2 == 0) {
						dishesDataStr+=blankStr.substring(0, len / 2);
					} else {
						dishesDataStr+=blankStr.substring(0, len / 2);
						dishesDataStr+=" ";
					}

					blankStr = ComputeUtil.getBlank(dishesPrice, 15);
					len = blankStr.length();

					dishesDataStr+=blankStr.substring(0, len / 2);
					dishesDataStr+=dishesPrice;
					// 如果是单数补空格在后半部分
					if (len % 2 == 0) {
						dishesDataStr+=blankStr.substring(0, len / 2);
					} else {
						dishesDataStr+=blankStr.substring(0, len / 2);
						dishesDataStr+=" ";
					}

					blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
					dishesDataStr+=blankStr;
					dishesDataStr+=dishesTotalPrice;

					// For the last full-price dish without a method, the closing category subtotal
					// is written here, plus a line break when discounted rows exist so that the
					// group subtotal below starts on a new line.
					if(Objects.equals(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid(), billdetailedlist.getBilldetailedid())) {  //最后一个不参与优惠的做法或菜品
						if(billdetailedlist.getPracticeid()!=0) {
							dishesDataStr+="\r\n";
						}else {
							if(categoryFlag==1) {
								dishesDataStr+="\r\n";
								rcName="****"+rcName;
								blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

								rcStr=rcName+"小计";
								rcStr=rcStr+blankStr;
								rcStr=rcStr+String.format("%.2f", rcAmount);
								dishesDataStr+=rcStr;
							}
							
							if(Cheapbilldetaileds.size()>0) {
								dishesDataStr+="\r\n";
							}
						}
					}else {
						dishesDataStr+="\r\n";
					}

					// Full-price method rows use the same three amount cases as the discounted
					// loop and add to notcheaptotalprice.
					if (billdetailedlist.getPracticeid() != 0) {  // 產生做法
						practice=practiceDao.get(billdetailedlist.getPracticeid());

						if(practice!=null) {
							dishesName="做法:" +practice.getPracticename();

							if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid()!=0) ) { // 该菜不参与称重且称重数量为0或者做法是套餐子菜品的做法
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", 0d);
								dishesTotalPrice = String.format("%.2f", 0d);
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f", 0d));
							} else if (billdetailedlist.getPracticetype() == 0) { // 固定金額
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f",billdetailedlist.getPracticeamount() * dishesCount);
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f",billdetailedlist.getPracticeamount() * dishesCount));

							} else { // 按量的
								dishesCount = billdetailedlist.getValuationcount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));

							}

							dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;

							blankStr = ComputeUtil.getBlank(dishesName, size - 9);
							dishesDataStr+=dishesName;
							dishesDataStr+=blankStr;

							blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
							dishesDataStr+=blankStr;
							dishesDataStr+=dishesTotalPrice;

							// A method on the last full-price row ends the table with the category
							// subtotal and then, when discounted rows exist, the full-price
							// subtotal measured against 14.
							if(Objects.equals(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid(), billdetailedlist.getBilldetailedid())) {  //最后一个不参与优惠的做法
								if(Cheapbilldetaileds.size()>0) {
									if(categoryFlag==1) {
										dishesDataStr+="\r\n";
										rcName="****"+rcName;
										blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

										rcStr=rcName+"小计";
										rcStr=rcStr+blankStr;
										rcStr=rcStr+String.format("%.2f", rcAmount);
										dishesDataStr+=rcStr;
									}
									
									dishesDataStr+="\r\n";

									blankStr=ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);

									dishesDataStr+=notcheaptotalstr+blankStr;

									dishesDataStr+=String.format("%.2f", notcheaptotalprice);
								}else if(categoryFlag==1) {
									dishesDataStr+="\r\n";
									rcName="****"+rcName;
									blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

									rcStr=rcName+"小计";
									rcStr=rcStr+blankStr;
									rcStr=rcStr+String.format("%.2f", rcAmount);
									dishesDataStr+=rcStr;
								}

							}else {
								dishesDataStr+="\r\n";
							}

							rcAmount+=Double.valueOf(dishesTotalPrice);
						}
					}else {   //不参与优惠的菜品
						// For a last dish without a method, the category subtotal was written
						// above. This branch adds only the full-price subtotal, when discounted
						// rows exist, with no trailing CRLF.
						if(Objects.equals(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid(), billdetailedlist.getBilldetailedid())) {
							if(Cheapbilldetaileds.size()>0) {
								blankStr=ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);

								dishesDataStr+=notcheaptotalstr+blankStr;

								dishesDataStr+=String.format("%.2f", notcheaptotalprice);
							}
						}
					}


				} else { // 产生套餐子菜品

					// Full-price package children use the same single-line layout, and their extra
					// charge counts toward notcheaptotalprice.
					dishesName = "  --" + dishesName;
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
					dishesTotalPrice = String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ) ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
					notcheaptotalprice+=Double.parseDouble(String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ) ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));

					List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					if (menudishesprice.size() > 1) { // 如果大于1的话显示规格名称(小碗,大碗)
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/" + dictionary.getDnname();
					}

					int len = 31 - decimalFormat.format(dishesCount).length() - 2 - 4;
					dishesName =  dishesName.length() > len / 2 ? dishesName.substring(0, len / 2): dishesName;

					dishesName += " x" + decimalFormat.format(dishesCount);

					blankStr = ComputeUtil.getBlank(dishesName, size - 9);
					dishesDataStr+=dishesName;
					dishesDataStr+=blankStr;

					blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
					dishesDataStr+=blankStr;
					dishesDataStr+=dishesTotalPrice;

					// A last child adds a line break only when a method or a group subtotal
					// follows.
					if(Objects.equals(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid(), billdetailedlist.getBilldetailedid())) {  //最后一个不参与优惠的做法或菜品
						if(billdetailedlist.getPracticeid()!=0) {
							dishesDataStr+="\r\n";
						}else if(Cheapbilldetaileds.size()>0) {
							dishesDataStr+="\r\n";
						}
					}else {
						dishesDataStr+="\r\n";
					}

					// A child's method line always totals 0.00, since packageitemid is non-zero on
					// this path.
					if (billdetailedlist.getPracticeid() != 0) {  // 產生做法
						practice=practiceDao.get(billdetailedlist.getPracticeid());

						if(practice!=null) {
							dishesName = "    做法:" + practice.getPracticename();

							if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid()!=0) ) { // 该菜不参与称重且称重数量为0或者做法是套餐子菜品的做法
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", 0d);
								dishesTotalPrice = String.format("%.2f", 0d);
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f", 0d));
							} else if (billdetailedlist.getPracticetype() == 0) { // 固定金額
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f",billdetailedlist.getPracticeamount() * dishesCount);
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f",billdetailedlist.getPracticeamount() * dishesCount));

							} else { // 按量的
								dishesCount = billdetailedlist.getValuationcount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));

							}

							dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;

							blankStr = ComputeUtil.getBlank(dishesName, size - 9);
							dishesDataStr+=dishesName;
							dishesDataStr+=blankStr;

							blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
							dishesDataStr+=blankStr;
							dishesDataStr+=dishesTotalPrice;

							if(Objects.equals(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid(), billdetailedlist.getBilldetailedid())) {  //最后一个不参与优惠的做法或菜品
								if(categoryFlag==1) {
									dishesDataStr+="\r\n";
									rcName="****"+rcName;
									blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

									rcStr=rcName+"小计";
									rcStr=rcStr+blankStr;
									rcStr=rcStr+String.format("%.2f", rcAmount);
									dishesDataStr+=rcStr;

									if(Cheapbilldetaileds.size()>0) {
										dishesDataStr+="\r\n";
										blankStr=ComputeUtil.getBlank(String.format("%.2f",notcheaptotalprice), 14);

										dishesDataStr+=notcheaptotalstr+blankStr;
										dishesDataStr+=String.format("%.2f", notcheaptotalprice);
									}
								}else if(Cheapbilldetaileds.size()>0){
									dishesDataStr+="\r\n";
									blankStr=ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);

									dishesDataStr+=notcheaptotalstr+blankStr;

									dishesDataStr+=String.format("%.2f", notcheaptotalprice);
								}
							}else {
								dishesDataStr+="\r\n";
							}

							rcAmount+=Double.valueOf(dishesTotalPrice);
						}
					}else if(Objects.equals(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid(), billdetailedlist.getBilldetailedid())) {  //最后一个不参与优惠的做法或菜品
						// A last child without a method closes the table: the category subtotal
						// when categoryFlag is 1, then the full-price subtotal when discounted
						// rows exist.
						if(categoryFlag==1) {
							if(Cheapbilldetaileds.size()>0) {
								rcName="****"+rcName;
								blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

								rcStr=rcName+"小计";
								rcStr=rcStr+blankStr;
								rcStr=rcStr+String.format("%.2f", rcAmount);
								dishesDataStr+=rcStr;
								dishesDataStr+="\r\n";

								blankStr=ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);

								dishesDataStr+=notcheaptotalstr+blankStr;
								dishesDataStr+=String.format("%.2f", notcheaptotalprice);
							}else {
								dishesDataStr+="\r\n";
								rcName="****"+rcName;
								blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

								rcStr=rcName+"小计";
								rcStr=rcStr+blankStr;
								rcStr=rcStr+String.format("%.2f", rcAmount);
								dishesDataStr+=rcStr;
							}

						}else if(Cheapbilldetaileds.size()>0) {
							// 不参与优惠的菜品
							blankStr=ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);

							dishesDataStr+=notcheaptotalstr+blankStr;

							dishesDataStr+=String.format("%.2f", notcheaptotalprice);
						}
					}

				}
			}
		}

		// The table is returned as the remark of a single DishesData in a JSON list, or as an
		// empty string on a JSON error.
		List<DishesData> dishesDatas= new ArrayList<>();

		DishesData dishesData=new DishesData();

		dishesData.setRemark(dishesDataStr);

		dishesDatas.add(dishesData);

		ObjectMapper mapper=new ObjectMapper();

		try {
			return mapper.writeValueAsString(dishesDatas);
		} catch (JsonProcessingException e) {
			return "";
		}
	}


	/**
	 * Queues a member confirmation slip on template pitguid 1 with pibguid 17 or 57. Devices are
	 * chosen as in setBillPrinterInfo: for dcb, only devices bound to the table that exist;
	 * otherwise devices for the IP with localorremoteflag other than 0. The header carries the
	 * table, the member texts for the device's paper width, and the operator as both ordering and
	 * receiving user. The dishes data is empty, null is returned, and JSON failures go to the
	 * caller.
	 */
	private String setMemberPrinterinfo(Billlist billlist, Table table, Userinfo userinfo, Organizations organizations,
			String memberInfoStr, String otherConsumeStr, String preferentialStr, String memberInfoStr58,
			String otherConsumeStr58, String preferentialStr58, String computerip) throws JsonProcessingException {
		// A single Printerinfo instance is refilled for every device before each insert.
		Printerinfo printerinfo = new Printerinfo();
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pitguid", "1");
		map.put("pibguid", "17");
		map.put("pibguid58", "57");
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 获得键值单据的设备集合
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
		// computerip 为 "dcb" 时才按桌号取绑定设备
		List<Ognbasestationprebillloc> list = new ArrayList<>();
		// The binding lookup uses the same slip keys, 17 and 57, as the template query above.
		if (computerip != null && computerip.equals("dcb")) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("tableno", table.getTableno());
			m.put("pibguid", "17");
			m.put("pibguid58", "57");
			list = ognbasestationprebilllocDao.getByTableno(m);
		}
		for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
			// 获得设备
			Printerdevice printerdevice = new Printerdevice();

			if (computerip != null && computerip.equals("dcb")) {
				// 只处理桌号绑定的设备
				if (!list.stream().map(i -> i.getPdguid()).collect(Collectors.toList())
						.contains(printerdevicetypebill.getPdguid()))
					continue;
				printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
				if (printerdevice == null)
					continue;
			} else {
				// 根据 pdguid computerip 获取设备
				printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
				if (printerdevice == null || printerdevice.getLocalorremoteflag() == 0)
					continue;
			}
			// The task's pdguid comes from the resolved device rather than the template row.
			printerinfo.setPdguid(printerdevice.getPdguid());
			// 如果绑定对象设备不为空就等于绑定对象设备的uuid，如果绑定设备为空，就等于 00000000-0000-0000-0000-000000000000
			printerinfo.setBypdguid(printerdevice.getBypdid() != null && !printerdevice.getBypdid().equals("")
					? printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
			printerinfo.setPibguid(printerdevicetypebill.getPibguid());
			printerinfo.setPitguid(printerdevicetypebill.getPitguid());
			printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
			printerinfo.setTaskgroup(UUID.randomUUID().toString());
			printerinfo.setSenderguid(printerdevice.getComputerip());
			printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
			printerinfo.setInfogroupname("");
			printerinfo.setStatus(0);
			printerinfo.setCreatedate(new Date());

			HeadData headData = new HeadData();
			Businessloc businessloc = new Businessloc();
			businessloc = businesslocDao.get(table.getBlid());
			headData.setGuid(businessloc.getGuid());
			headData.setBlname(businessloc.getBlname());
			headData.setTableno(table.getTableno());
			headData.setTablename(table.getTablename());
			// The slip is stamped with the current time, not with the bill's pay time.
			headData.setTime(sp.format(new Date()));
			headData.setMember(Objects.toString(billlist.getMember(), ""));
			headData.setTaskname(printerdevicetypebill.getPitaliasname());
			headData.setPostagename(printerdevicetypebill.getPibaliasname());
			headData.setTargettableno("");
			headData.setTargettablename("");
			headData.setEpno(userinfo.getEpno());
			headData.setEpname(userinfo.getEpname());
			// 单据号
			headData.setBillno(billlist.getBillno());
			headData.setMoneyepno("");
			headData.setMoneyepname("");
			headData.setUseepno(userinfo.getEpno());
			headData.setUseepname(userinfo.getEpname());
			// Paper type 58 takes the narrow texts; every other type takes the wide texts.
			if (printerdevice.getPapertype() == 58) {
				headData.setMemberinfo(memberInfoStr58);
				headData.setOtherconsume(otherConsumeStr58);
				headData.setPreferential(preferentialStr58);
			} else {
				headData.setMemberinfo(memberInfoStr);
				headData.setOtherconsume(otherConsumeStr);
				headData.setPreferential(preferentialStr);
			}

			headData.setPayinfo("");
			headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
			headData.setHoteltel(organizations.getOgntel() == null ? "" : organizations.getOgntel());
			headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
			headData.setCloseshiftinfo("");
			headData.setPicdata(1);

			ObjectMapper mapper = new ObjectMapper();
			String headDataStr = mapper.writeValueAsString(headData);
			printerinfo.setHeaddata(headDataStr);
			printerinfo.setDishesdata("");
			printerinfoDao.insert(printerinfo);
		}

		// Always returns null; the result is the queued rows.
		return null;
	}

	/**
	 * Queues the sold-out list on print type 26, template pibguid 26 or 66, for each local device
	 * (localorremoteflag 1) found for the computer IP. Both paper layouts are built once before
	 * the loop. The header holds the operator, restaurant name, template names and current time,
	 * and the table fields are blank. JSON failures store an empty string instead of aborting the
	 * print.
	 */
	@Override
	public void guqingPrint(Map<String, List<SaleOffInfoBean>> guqingMap, Userinfo userinfo, String computerip) {
		List<Printerdevicetypebill> printerdevicetypebills = getPrinterDeviceTypeBill(26);
		// Unlike the bill paths, an empty template list also returns early, before any text is
		// built.
		if (printerdevicetypebills == null || printerdevicetypebills.size() == 0) {
			return;
		}

		Organizations organizations = cacheService.getOrganizations();

		String remark = getGuqingDishesStr(guqingMap, userinfo);
		String remark58 = getGuqingDishesStr58(guqingMap, userinfo);
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
			Printerdevice printerdevice = new Printerdevice();
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
			// A device not found for the IP or not marked local is skipped silently.
			if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {
				Printerinfo printerinfo = new Printerinfo();
				printerinfo.setPdguid(printerdevice.getPdguid());
				printerinfo.setBypdguid(printerdevice.getBypdid() != null && !printerdevice.getBypdid().equals("")
						? printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
				printerinfo.setPibguid(printerdevicetypebill.getPibguid());
				printerinfo.setPitguid(printerdevicetypebill.getPitguid());
				printerinfo.setTaskgroup(UUID.randomUUID().toString());
				printerinfo.setSenderguid(printerdevice.getComputerip());
				printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
				printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
				printerinfo.setInfogroupname("");
				printerinfo.setStatus(0);
				printerinfo.setCreatedate(new Date());

				// 获取单头数据
				HeadData headData = new HeadData();
				headData.setGuid("");
				headData.setBlname("");
				headData.setTableno("");
				headData.setTablename("");
				headData.setTime(sp.format(new Date()));
				headData.setEpno(userinfo.getEpno());
				headData.setEpname(userinfo.getEpname());
				// The restaurant name is copied as is, so a null name stays null in the JSON.
				headData.setHotelname(organizations.getOgnname());
				headData.setTaskname(printerdevicetypebill.getPitaliasname());
				headData.setPostagename(printerdevicetypebill.getPibaliasname());
				ObjectMapper mapper = new ObjectMapper();
				String headDataStr = null;
				try {
					headDataStr = mapper.writeValueAsString(headData);
				} catch (JsonProcessingException e) {
					headDataStr = "";
				}
				printerinfo.setHeaddata(headDataStr);

				List<DishesData> dishesDatas = new ArrayList<>();
				DishesData dishesData = new DishesData();
				// Paper type 58 gets the narrow list; every other paper type gets the 80 mm list.
				if (printerdevice.getPapertype() == 58) {
					dishesData.setRemark(remark58);
				} else {
					dishesData.setRemark(remark);
				}

				dishesDatas.add(dishesData);
				String dishesDataStr = null;
				try {
					dishesDataStr = mapper.writeValueAsString(dishesDatas);
				} catch (JsonProcessingException e) {
					dishesDataStr = "";
				}
				printerinfo.setDishesdata(dishesDataStr);
				printerinfoDao.insert(printerinfo);
			}
		}
	}

	/**
	 * Lays out the 80 mm sold-out report from four lists in guqingMap: time for this meal, day,
	 * longtime, and num for limited quantity. Each section prints a centred heading between dashed
	 * rules. The column header and rows appear only when its list is non-null and non-empty, so a
	 * missing key still prints the heading. Rows show name, dish number and unit in 18-wide
	 * columns; the limited list adds the quantity and uses 12-wide columns.
	 */
	private String getGuqingDishesStr(Map<String, List<SaleOffInfoBean>> guqingMap, Userinfo userinfo) {
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		List<SaleOffInfoBean> timeDishes = guqingMap.get("time");
		List<SaleOffInfoBean> dayDishes = guqingMap.get("day");
		List<SaleOffInfoBean> longTimeDishes = guqingMap.get("longtime");
		List<SaleOffInfoBean> numDishes = guqingMap.get("num");
		String dishesDataStr = "";
		String str = "";
		String str1 = "";
		String str2 = "";
		String blank_ = "";
		{
			// The first line joins operator and time with a gap for width 40, followed by a
			// 41-dash rule.
			str = "操作员:" + userinfo.getEpname();
			str1 = "时间:" + sp.format(new Date());
			blank_ = ComputeUtil.getBlank(str + str1, 40);
			dishesDataStr += str;
			dishesDataStr += blank_;
			dishesDataStr += str1;
			dishesDataStr += "\r\n";
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
		}
		// 当餐沽清菜品begin
		{
			str = "***当餐沽清菜品***";
			str1 = "";
			// Centring repeats half the filler length in spaces on both sides of the heading.
			// Example: a filler of 20 gives 10 spaces before and after; an odd filler of 21 also
			// gives 10 on each side.
			blank_ = ComputeUtil.getBlank(str, 40);
			for (int i = 0; i < (blank_.length() / 2); i++) {
				str1 += " ";
			}
			dishesDataStr += "\r\n";
			dishesDataStr += str1;
			dishesDataStr += str;
			dishesDataStr += str1;
			dishesDataStr += "\r\n";
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
			// Sections with no dishes keep only their heading and rules, so the report always
			// shows all four headings.
			if ((timeDishes != null) && !(timeDishes.size() == 0)) {
				str = "菜品名称";
				str1 = "菜品编码";
				str2 = "单位";
				blank_ = ComputeUtil.getBlank(str, 18);
				dishesDataStr += str;
				dishesDataStr += blank_;
				blank_ = ComputeUtil.getBlank(str1, 18);
				dishesDataStr += str1;
				dishesDataStr += blank_;
				dishesDataStr += str2;
				dishesDataStr += "\r\n";
				// Names are not shortened on the 80 mm layout, so a name longer than 18 characters
				// pushes the other columns right.
				for (SaleOffInfoBean dishes : timeDishes) {
					str = dishes.getDishesname();
					str1 = dishes.getDishesno();
					str2 = dishes.getDnname();

					blank_ = ComputeUtil.getBlank(str, 18);
					dishesDataStr += str;
					dishesDataStr += blank_;
					blank_ = ComputeUtil.getBlank(str1, 18);
					dishesDataStr += str1;
					dishesDataStr += blank_;
					dishesDataStr += str2;
					dishesDataStr += "\r\n";
				}
			}
		}
		// 当餐沽清菜品end

		// 当天沽清菜品begin
		{
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
			str = "***当天沽清菜品***";
			str1 = "";
			blank_ = ComputeUtil.getBlank(str, 40);
			for (int i = 0; i < (blank_.length() / 2); i++) {
				str1 += " ";
			}
			dishesDataStr += "\r\n";
			dishesDataStr += str1;
			dishesDataStr += str;
			dishesDataStr += str1;
			dishesDataStr += "\r\n";
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
			if ((dayDishes != null) && !(dayDishes.size() == 0)) {
				str = "菜品名称";
				str1 = "菜品编码";
				str2 = "单位";
				blank_ = ComputeUtil.getBlank(str, 18);
				dishesDataStr += str;
				dishesDataStr += blank_;
				blank_ = ComputeUtil.getBlank(str1, 18);
				dishesDataStr += str1;
				dishesDataStr += blank_;
				dishesDataStr += str2;
				dishesDataStr += "\r\n";
				for (SaleOffInfoBean dishes : dayDishes) {
					str = dishes.getDishesname();
					str1 = dishes.getDishesno();
					str2 = dishes.getDnname();

					blank_ = ComputeUtil.getBlank(str, 18);
					dishesDataStr += str;
					dishesDataStr += blank_;
					blank_ = ComputeUtil.getBlank(str1, 18);
					dishesDataStr += str1;
					dishesDataStr += blank_;
					dishesDataStr += str2;
					dishesDataStr += "\r\n";
				}
			}
		}
		// 当天沽清菜品end

		// 长期沽清菜品begin
		{
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
			str = "***长期沽清菜品***";
			str1 = "";
			blank_ = ComputeUtil.getBlank(str, 40);
			for (int i = 0; i < (blank_.length() / 2); i++) {
				str1 += " ";
			}
			dishesDataStr += "\r\n";
			dishesDataStr += str1;
			dishesDataStr += str;
			dishesDataStr += str1;
			dishesDataStr += "\r\n";
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
			if ((longTimeDishes != null) && !(longTimeDishes.size() == 0)) {
				str = "菜品名称";
				str1 = "菜品编码";
				str2 = "单位";
				blank_ = ComputeUtil.getBlank(str, 18);
				dishesDataStr += str;
				dishesDataStr += blank_;
				blank_ = ComputeUtil.getBlank(str1, 18);
				dishesDataStr += str1;
				dishesDataStr += blank_;
				dishesDataStr += str2;
				dishesDataStr += "\r\n";
				for (SaleOffInfoBean dishes : longTimeDishes) {
					str = dishes.getDishesname();
					str1 = dishes.getDishesno();
					str2 = dishes.getDnname();

					blank_ = ComputeUtil.getBlank(str, 18);
					dishesDataStr += str;
					dishesDataStr += blank_;
					blank_ = ComputeUtil.getBlank(str1, 18);
					dishesDataStr += str1;
					dishesDataStr += blank_;
					dishesDataStr += str2;
					dishesDataStr += "\r\n";
				}
			}
		}
		// 长期沽清菜品end

		// 限量销售菜品begin
		{
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
			str = "***限量销售菜品***";
			str1 = "";
			blank_ = ComputeUtil.getBlank(str, 40);
			for (int i = 0; i < (blank_.length() / 2); i++) {
				str1 += " ";
			}
			dishesDataStr += "\r\n";
			dishesDataStr += str1;
			dishesDataStr += str;
			dishesDataStr += str1;
			dishesDataStr += "\r\n";
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
			if ((numDishes != null) && !(numDishes.size() == 0)) {
				// The limited section inserts a blank line before its header, unlike the other
				// sections.
				dishesDataStr += "\r\n";
				blank_ = ComputeUtil.getBlank("菜品名称", 12);
				dishesDataStr += "菜品名称";
				dishesDataStr += blank_;
				blank_ = ComputeUtil.getBlank("当餐限量", 12);
				dishesDataStr += "当餐限量";
				dishesDataStr += blank_;
				blank_ = ComputeUtil.getBlank("菜品编码", 12);
				dishesDataStr += "菜品编码";
				dishesDataStr += blank_;
				dishesDataStr += "单位";
				dishesDataStr += "\r\n";
				String st = "";
				for (SaleOffInfoBean dishes : numDishes) {
					str = dishes.getDishesname();
					// The sale limit is turned into text with String.valueOf and placed in a
					// 12-wide column.
					st = String.valueOf(dishes.getSalenum());
					str1 = dishes.getDishesno();
					str2 = dishes.getDnname();

					blank_ = ComputeUtil.getBlank(str, 12);
					dishesDataStr += str;
					dishesDataStr += blank_;
					blank_ = ComputeUtil.getBlank(st, 12);
					dishesDataStr += st;
					dishesDataStr += blank_;
					blank_ = ComputeUtil.getBlank(str1, 12);
					dishesDataStr += str1;
					dishesDataStr += blank_;
					dishesDataStr += str2;
					dishesDataStr += "\r\n";
				}
			}
		}
		// 限量销售菜品end

		return dishesDataStr;
	}

    /**
     * Narrow-paper version of the sold-out report: operator and time on separate lines, 32-dash
     * rules, and headings centred within 32. Dish names are cut to 13 characters in 13-wide
     * columns; in the limited list they are cut to 6 in 8-wide columns.
     */
    private String getGuqingDishesStr58(Map<String, List<SaleOffInfoBean>> guqingMap,Userinfo userinfo){
    	
    	SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	List<SaleOffInfoBean> timeDishes=guqingMap.get("time");
    	
    	List<SaleOffInfoBean> dayDishes=guqingMap.get("day");
    	
    	List<SaleOffInfoBean> longTimeDishes=guqingMap.get("longtime");
    	
    	List<SaleOffInfoBean> numDishes=guqingMap.get("num");
    	
    	String dishesDataStr="";
    	
    	String str="";
    	
    	String str1="";
    	
    	String str2="";
    	
    	String blank_="";
    	
    	// Operator and time each fill a whole line, since both together would not fit in 32
    	// columns.
    	str = "操作员:" + userinfo.getEpname();
    	blank_ = ComputeUtil.getBlank(str,32);
    	dishesDataStr += str;
    	dishesDataStr += blank_;
    	dishesDataStr += "\r\n";
    	
    	str1 = "时间:" + sp.format(new Date());
    	blank_ = ComputeUtil.getBlank(str1,32);
    	dishesDataStr += str1;
    	dishesDataStr += blank_;
    	dishesDataStr += "\r\n";
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	str = "***当餐沽清菜品***";
    	str1 ="";
    	
    	blank_ = ComputeUtil.getBlank(str,32);
    	for(int i=0;i<blank_.length()/2;i++){
    		str1+=" ";
    	}
    	
    	dishesDataStr += "\r\n";
    	dishesDataStr += str1;
    	dishesDataStr += str;
    	dishesDataStr += str1;
    	dishesDataStr += "\r\n";
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	if( timeDishes != null && timeDishes.size()!=0 ){
        	
        	str = "菜品名称";
        	str1 = "菜品编码";
        	str2 = "单位";

        	blank_ = ComputeUtil.getBlank(str,13);
        	dishesDataStr += str;
        	dishesDataStr += blank_;

        	blank_ = ComputeUtil.getBlank(str1,13);
        	dishesDataStr += str1;
        	dishesDataStr += blank_;

        	dishesDataStr += str2;
        	dishesDataStr += "\r\n";
        	
        	for(SaleOffInfoBean dishes : timeDishes){
                // Dish names are cut to 13 characters, and each dish name must be non-null for the
                // length test.
                str = dishes.getDishesname().length()>13?dishes.getDishesname().substring(0, 13):dishes.getDishesname();
                str1 = dishes.getDishesno();
                str2 = dishes.getDnname();
                
                blank_ = ComputeUtil.getBlank(str,13);
                dishesDataStr += str;
                dishesDataStr += blank_;
                
                blank_ = ComputeUtil.getBlank(str1,13);
                dishesDataStr += str1;
                dishesDataStr += blank_;
                
                dishesDataStr += str2;
                dishesDataStr += "\r\n";
    		}
    	}
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	str = "***当天沽清菜品***";
    	str1 ="";
    	
    	blank_ = ComputeUtil.getBlank(str,32);
    	for(int i=0;i<blank_.length()/2;i++){
    		str1+=" ";
    	}
    	
    	dishesDataStr += "\r\n";
    	dishesDataStr += str1;
    	dishesDataStr += str;
    	dishesDataStr += str1;
    	dishesDataStr += "\r\n";
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	
    	if( dayDishes != null && dayDishes.size()!=0 ){
        	
        	str = "菜品名称";
        	str1 = "菜品编码";
        	str2 = "单位";
        	
        	blank_ = ComputeUtil.getBlank(str,13);
        	dishesDataStr += str;
        	dishesDataStr += blank_;
        	
        	blank_ = ComputeUtil.getBlank(str1,13);
        	dishesDataStr += str1;
        	dishesDataStr += blank_;
             
        	dishesDataStr += str2;
        	dishesDataStr += "\r\n";
        	
        	for(SaleOffInfoBean dishes : dayDishes){
                str = dishes.getDishesname().length()>13?dishes.getDishesname().substring(0, 13):dishes.getDishesname();
                str1 = dishes.getDishesno();
                str2 = dishes.getDnname();
                
                blank_ = ComputeUtil.getBlank(str,13);
                dishesDataStr += str;
                dishesDataStr += blank_;
                
                blank_ = ComputeUtil.getBlank(str1,13);
                dishesDataStr += str1;
                dishesDataStr += blank_;
                
                dishesDataStr += str2;
                dishesDataStr += "\r\n";
    		}
    	}
    	
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	str = "***长期沽清菜品***";
    	str1 ="";
    	
    	blank_ = ComputeUtil.getBlank(str,32);
    	for(int i=0;i<blank_.length()/2;i++){
    		str1+=" ";
    	}
    	
    	dishesDataStr += "\r\n";
    	dishesDataStr += str1;
    	dishesDataStr += str;
    	dishesDataStr += str1;
    	dishesDataStr += "\r\n";
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	
    	if( longTimeDishes != null && longTimeDishes.size()!=0 ){
        	
        	str = "菜品名称";
        	str1 = "菜品编码";
        	str2 = "单位";

        	blank_ = ComputeUtil.getBlank(str,13);
        	dishesDataStr += str;
        	dishesDataStr += blank_;
        	
        	blank_ = ComputeUtil.getBlank(str1,13);
        	dishesDataStr += str1;
        	dishesDataStr += blank_;
             
        	dishesDataStr += str2;
        	dishesDataStr += "\r\n";
        	
        	for(SaleOffInfoBean dishes : longTimeDishes){
                str = dishes.getDishesname().length()>13?dishes.getDishesname().substring(0, 13):dishes.getDishesname();
                str1 = dishes.getDishesno();
                str2 = dishes.getDnname();
                
                blank_ = ComputeUtil.getBlank(str,13);
                dishesDataStr += str;
                dishesDataStr += blank_;
                
                blank_ = ComputeUtil.getBlank(str1,13);
                dishesDataStr += str1;
                dishesDataStr += blank_;
                
                dishesDataStr += str2;
                dishesDataStr += "\r\n";
    		}
    	}
    	
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	str = "***限量销售菜品***";
    	str1 ="";
    	blank_ = ComputeUtil.getBlank(str,32);
    	for(int i=0;i<blank_.length()/2;i++){
    		str1+=" ";
    	}
    	
    	dishesDataStr += "\r\n";
    	dishesDataStr += str1;
    	dishesDataStr += str;
    	dishesDataStr += str1;
    	dishesDataStr += "\r\n";
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	
    	if( numDishes != null && numDishes.size()!=0 ){
        	
        	dishesDataStr += "\r\n";
        	// The limited-list header uses 8-wide columns, so a name, quantity, dish number and
        	// unit fit within 32.
        	blank_ = ComputeUtil.getBlank("菜品名称",8);
        	dishesDataStr += "菜品名称";
        	dishesDataStr += blank_;
        	
        	blank_ = ComputeUtil.getBlank("当餐限量",8);
        	dishesDataStr += "当餐限量";
        	dishesDataStr += blank_;
        	
        	blank_ = ComputeUtil.getBlank("菜品编码",8);
        	dishesDataStr += "菜品编码";
        	dishesDataStr += blank_;
             
        	dishesDataStr += "单位";
        	dishesDataStr += "\r\n";
        	
        	String st="";
        	for(SaleOffInfoBean dishes : numDishes){
                
        		str = dishes.getDishesname().length()>6?dishes.getDishesname().substring(0, 6):dishes.getDishesname();
        		
        		st=String.valueOf(dishes.getSalenum());
                str1 = dishes.getDishesno();
                str2 = dishes.getDnname();
                
                blank_ = ComputeUtil.getBlank(str,8);
                dishesDataStr += str;
                dishesDataStr += blank_;
                
                blank_ = ComputeUtil.getBlank(st,8);
                dishesDataStr += st;
                dishesDataStr += blank_;
                
                blank_ = ComputeUtil.getBlank(str1,8);
                dishesDataStr += str1;
                dishesDataStr += blank_;
                
                dishesDataStr += str2;
                dishesDataStr += "\r\n";
    		}
    	}
		return dishesDataStr;
    }

    /**
     * Queues a withdrawal slip for each local device (localorremoteflag 1) found for the IP.
     * wmtype 1 selects template pibguid 2 or 42 under pitguid 1, and any other wmtype selects 1 or
     * 41. The header names the shift and the receiving user, with other sections blank. The dishes
     * list holds one DishesData with empty texts, zero amount and price, and the withdrawn amount.
     * JSON failures go to the caller.
     */
    public void setPrinterInfo(
    		Withdrawmoney withdrawmoney
    		,Userinfo userinfo
    		, String computerip)
            throws JsonProcessingException {
		// One Printerinfo instance is refilled for every matching device before each insert.
		Printerinfo printerinfo=new Printerinfo();
		List<Printerdevicetypebill> printerdevicetypebills=new ArrayList<Printerdevicetypebill>();
		Map<String,Object> map = new HashMap<String,Object>();
		if( withdrawmoney.getWmtype() == 1 ){
			map.put("pitguid", "1");
			map.put("pibguid", "2");
			map.put("pibguid58", "42");
		}else{
			map.put("pitguid", "1");
			map.put("pibguid", "1");
			map.put("pibguid58", "41");
		}
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
		for(Printerdevicetypebill printerdevicetypebill:printerdevicetypebills){
			Printerdevice printerdevice=new Printerdevice();
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerip);
			if( printerdevice == null )
				continue;
			// A device whose localorremoteflag is not 1 gets no slip, even when it matches the IP.
			if( printerdevice.getLocalorremoteflag() == 1 ){
				printerinfo.setPdguid(printerdevice.getPdguid());
				printerinfo.setBypdguid((printerdevice.getBypdid()==null||printerdevice.getBypdid().equals(""))?"00000000-0000-0000-0000-000000000000":printerdevice.getBypdid());
				printerinfo.setPibguid(printerdevicetypebill.getPibguid());
				printerinfo.setPitguid(printerdevicetypebill.getPitguid());
				printerinfo.setTaskgroup(UUID.randomUUID().toString());
				printerinfo.setSenderguid(printerdevice.getComputerip());
				printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
				printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
				printerinfo.setInfogroupname("");
				printerinfo.setStatus(0);
				printerinfo.setCreatedate(new Date());
				
				HeadData headData = new HeadData();
				headData.setGuid("");
				headData.setBlname("");
				headData.setTableno("");
				headData.setTablename("");
				headData.setTime(sp.format(new Date()));
				headData.setEpno(userinfo.getEpno());
				headData.setEpname(userinfo.getEpname());
				headData.setTaskname(printerdevicetypebill.getPitaliasname());
				headData.setPostagename(printerdevicetypebill.getPibaliasname());
				headData.setTargettableno("");
				headData.setTargettablename("");
				headData.setBillno("");
				//班次
				headData.setShift(withdrawmoney.getPayshift());
				//接钱员工编号
				headData.setMoneyepno(userinfo.getEpno());
				//接钱员工姓名
				headData.setMoneyepname(userinfo.getEpname());
				headData.setUseepno("");
				headData.setUseepname("");
				//其他消费
				headData.setOtherconsume("");
				//优惠
				headData.setPreferential("");
				headData.setPayinfo("");
				//酒店名称
				headData.setHotelname("");
				//酒店电话
				headData.setHoteltel("");
				//酒店地址
				headData.setHoteladdress("");
				//轧账
				headData.setCloseshiftinfo("");	
				headData.setPicdata(1);
				ObjectMapper mapper = new ObjectMapper();
				String headDataStr;
				headDataStr = mapper.writeValueAsString(headData);
				printerinfo.setHeaddata(headDataStr);
				
				List<DishesData> dishesDatas=new ArrayList<DishesData>();
				DishesData dishesData = new DishesData();
				
				dishesData.setDishesno("");
				dishesData.setDishesname("");   
				dishesData.setDnname("");          
				dishesData.setDetailstatus("");     
				dishesData.setPracticeName("");     
				dishesData.setRemark(""); 
				dishesData.setRcname("");         
				dishesData.setFreestatus("");   
				dishesData.setCountalias("");          
				dishesData.setScourcetableno("");  
				//金额
				dishesData.setAmount("0");
				dishesData.setPrice("0");
				
				// The withdrawn amount is the only figure on the slip's item; amount and price are
				// fixed at the text 0.
				dishesData.setWithdrawmoney(withdrawmoney.getAmount());
				dishesDatas.add(dishesData);
				String dishesDataStr;
				dishesDataStr = mapper.writeValueAsString(dishesDatas);
				printerinfo.setDishesdata(dishesDataStr);
				printerinfoDao.insert(printerinfo);
			}
		}
    }


    /**
     * 打印班结表
     */
    @Override
    public Map<String, Object> printerShiftSummary(Map<String, Object> reqMap) throws JsonProcessingException {
        // Prints the combined shift report for every cashier shift closed on the current business
        // date. reqMap must hold computerip and epno, and it gains paydate, usershiftList and
        // isprintsummary 1 for the DAO queries. The result always has code 0. The message reports
        // failure when the caller has no open shift or when no closed shift rows exist, and
        // success otherwise, even if no printer matched.
        Map<String, Object> resMap = new HashMap<>();

        Organizations organizations = cacheService.getOrganizations();
        String computerip=reqMap.get("computerip").toString();

        String paydate=billPriceService.getDate();
        Userinfo userinfo =new Userinfo();

        // The employee number must resolve to a user, because its epid is read at once.
        userinfo=userinfoDao.getByEpno(reqMap.get("epno").toString());

        // The caller must have an open shift; isNotCloseShift returns null once it is closed. The
        // shift's paydate is then overwritten with the current business date.
        Billshift shift = billshiftDao.isNotCloseShift(userinfo.getEpid()); // 是否关班
        if(shift == null){
            resMap.put("code","0");
            resMap.put("msg","打印失败，您已关班请重新开班！");
            return resMap;
        }
        shift.setPaydate(paydate);
        reqMap.put("paydate",paydate);

        // Closed shifts are listed by the DAO for the business date; each row supplies useepid and
        // shift as text.
        List<Map<String, Object>> userList =billshiftDao.getAllCloseShiftUserid(reqMap);
        if (userList == null || userList.size() == 0) {
            resMap.put("code","0");
            resMap.put("msg","打印失败，没有交班数据！");
            return resMap;
        }
        // userMap groups shift numbers by user id. Example: rows (7, 1), (7, 2) and (9, 1) give
        // {7=[1, 2], 9=[1]}. It scopes every later query to those user-shift pairs.
        Map<String, List<Integer>> userMap = new HashMap<>();
        for (Map<String, Object> m :userList){
            if(userMap.containsKey(m.get("useepid").toString())){
                userMap.get(m.get("useepid").toString()).add(Integer.parseInt(m.get("shift").toString()));
            }else{
                List<Integer> lt = new ArrayList<>();
                lt.add(Integer.parseInt(m.get("shift").toString()));
                userMap.put(m.get("useepid").toString(),lt);
            }
        }

        reqMap.put("usershiftList",userMap);
        reqMap.put("isprintsummary",1);

        // drawMoney is the withdrawn total for those shifts. getPayInfo later adds it to the first
        // pmtype-1 payment row, or prints it as its own row.
        double drawMoney = withdrawmoneyDao.getMoneyByShift(reqMap); // 提款
        // Recharge payments feed both the recharge and revocation counts of the header and the
        // payment rows below.
        List<CityPaymentForShift> cityPayments = cityPaymentDao.getCityPayments(reqMap);

        String teaName = "茶位费";String serviceName = "服务费";
        List<Brandparameterset> brandparametersets=brandparametersetDao.getAll(); // 品牌参数设置
        if(brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals("")){
            teaName = brandparametersets.get(0).getValue3();
        }
        if(brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue4() != null && !brandparametersets.get(0).getValue4().equals("")){
            serviceName = brandparametersets.get(0).getValue4();
        }

        List<Printerdevicetypebill> printerdevicetypebills=new ArrayList<Printerdevicetypebill>();

        Map<String, Object> map=new HashMap<>();
        map.put("pitguid", "1");
        map.put("pibguid", "29");
        map.put("pibguid58", "69");
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, Object> jMap = new HashMap<>();
        jMap.put("paydate",paydate);
        jMap.put("usershiftList",userMap);
        jMap.put("isprintsummary",1);

        ShiftPriceBean shiftPriceBean = new ShiftPriceBean();
        List<ShiftPriceBean> spbList = new ArrayList<>();
        // 获取班结表头信息
        if (userList != null && userList.size() > 0) {
            // Each user-shift pair contributes the first row of its view query, and pairs without
            // rows are skipped.
            Map<String, Object> reqM = new HashMap<>();
            reqM.put("paydate",paydate);
            for (Map<String, Object> m :userList){
                reqM.put("payuser",m.get("useepid").toString());
                reqM.put("payshift",m.get("shift").toString());
                List<ShiftPriceBean> spb = new ArrayList<>();
                spb = billshiftDao.getShiftPriceFromV(reqM);
                if (spb != null && spb.size() > 0) {
                    spbList.add(spb.get(0));
                }
            }
        }

        // 动态统计数据
        double turnover = 0;
        double received = 0;
        int billcount = 0;
        double billAverage = 0;
        int member = 0;
        double memberAverage = 0;
        double billReceivedAverage1 = 0;
        double memberReceivedAverage1 = 0;
        int counterCount = 0;
        // The first row doubles as holder of the summed figures. Turnover, received, bill count,
        // guests and reversals are added up. The averages are recomputed with ComputeUtil.div and
        // then replaced by the sale prices below. With no rows, the fresh bean keeps its defaults.
        if (spbList != null && spbList.size() > 0) {
            shiftPriceBean = spbList.get(0);
            for (ShiftPriceBean spb:spbList){
                turnover += spb.getTurnover();
                received += spb.getReceived();
                billcount += spb.getBillcount();
                billAverage += spb.getBillAverage();
                member += spb.getMember();
                memberAverage += spb.getMemberAverage();
                billReceivedAverage1 += spb.getBillReceivedAverage();
                memberReceivedAverage1 += spb.getMemberReceivedAverage();
                counterCount += spb.getCounterCount();
            }
            shiftPriceBean.setTurnover(turnover);
            shiftPriceBean.setReceived(received);
            shiftPriceBean.setBillcount(billcount);
            shiftPriceBean.setBillAverage(ComputeUtil.div(turnover,billcount));
            shiftPriceBean.setMember(member);
            shiftPriceBean.setMemberAverage(ComputeUtil.div(turnover,member));
            shiftPriceBean.setCounterCount(counterCount);

        }

        // 获取台单实收，台单销售、会员实收，会员销售
        Map<String, Object> map2 = billshiftDao.getSaleOrRealPrice(jMap);
        // getSaleOrRealPrice must return all four keys. The real prices become the
        // received-per-table and received-per-guest figures, and the sale prices become the two
        // averages.
        double tableRealPrice = Double.parseDouble(map2.get("tableRealPrice").toString());
        double memberRealPrice = Double.parseDouble(map2.get("memberRealPrice").toString());
        shiftPriceBean.setBillAverage(Double.parseDouble(map2.get("tableSalePrice").toString()));
        shiftPriceBean.setMemberAverage(Double.parseDouble(map2.get("memberSalePrice").toString()));

        // Templates pitguid 1 with pibguid 29 or 69 are used; with none, the four text maps stay
        // empty and the loop below does nothing.
        printerdevicetypebills= printerdevicetypebillDao.getByPitWithPib(map);

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, String> closeshiftinfoMap = new HashMap<>();
        Map<String, String> otherconsumeMap = new HashMap<>();
        Map<String, String> preferentialMap = new HashMap<>();
        Map<String, String> payinfoMap = new HashMap<>();
        if (printerdevicetypebills != null && printerdevicetypebills.size() != 0 ) {
            List<ShiftPriceBean> shiftPriceBeans = new ArrayList<>();
            logger.info("组装班结表头--->");
            // getCloseShiftInfo gets userMap and isprintsummary 1, so its header shows the
            // printing operator and time instead of one cashier's shift times.
            closeshiftinfoMap = getCloseShiftInfo(shift,userinfo,cityPayments,shiftPriceBean,tableRealPrice,memberRealPrice,sf,userMap,1);
            logger.info("组装消费--->");
            otherconsumeMap = getOtherConsumeInfo(shift,teaName,serviceName,userMap,1, null);
            logger.info("组装付款list--->");
            // Payment rows for all listed shifts come from billpayDao; recharge and upgrade rows
            // are merged into this list next.
            shiftPriceBeans = billpayDao.getForShiftReport(jMap);

            // Recharge payments are merged into the payment rows by pmid. Amount and count add up,
            // and storedpay grows by the amount in cents, cast to int. Example: 50.00 adds 5000. A
            // pmid with no row gets a new row built from the recharge's own fields.
            for (CityPaymentForShift cityPayment : cityPayments){
                boolean flag = false;
                if (shiftPriceBeans != null && shiftPriceBeans.size() != 0){
                    for (ShiftPriceBean model : shiftPriceBeans){
                        if (Objects.equals(model.getPmid(), cityPayment.getPmid())){
                            model.setAmount(ComputeUtil.add(model.getAmount(), cityPayment.getAmount()));
                            model.setPayCount(model.getPayCount() + cityPayment.getPaycount());
                            model.setStoredpay((int)(model.getStoredpay() + cityPayment.getAmount() * 100));
                            flag = true;
                        }
                    }
                }
                if(! flag){
                    ShiftPriceBean pay = new ShiftPriceBean();
                    pay.setAmount(cityPayment.getAmount());
                    pay.setPmname(cityPayment.getPmname());
                    pay.setPmtype(cityPayment.getPmtype());
                    pay.setPayCount(cityPayment.getPaycount());
                    pay.setPaytype(cityPayment.getPaytype());
                    pay.setPmid(cityPayment.getPmid());
                    pay.setStoredpay((int)(cityPayment.getAmount() * 100));
                    shiftPriceBeans.add(pay);
                }
            }

            List<Map<String, Object>> mapList = membergradeDao.getMemberShipLevelChgByPmid(jMap);
            // Membership-upgrade charges merge by chgpmid the same way. When either list is empty,
            // each upgrade becomes its own row, with isnoshishouflag as paytype and chgamount in
            // cents as storedpay.
            if (shiftPriceBeans.size() > 0 && mapList.size() > 0) {
                for (Map<String, Object> memberchg : mapList) {
                    boolean flag = false;
                    for (ShiftPriceBean spb : shiftPriceBeans) {
                        if (spb.getPmid() == Integer.parseInt(memberchg.get("chgpmid").toString())) {
                            spb.setAmount(ComputeUtil.add(spb.getAmount(), Double.parseDouble(memberchg.get("chgamount").toString())));
                            spb.setPayCount(spb.getPayCount() + Integer.parseInt(memberchg.get("chgcount").toString()));
                            spb.setStoredpay((int)( spb.getStoredpay() + Double.parseDouble(memberchg.get("chgamount").toString()) * 100));
                            flag = true;
                        }
                    }

                    if (!flag) {
                        ShiftPriceBean pay = new ShiftPriceBean();
                        pay.setAmount(Double.parseDouble(memberchg.get("chgamount").toString()));
                        pay.setPmname(memberchg.get("chgpmname").toString());
                        pay.setPmtype(Integer.parseInt(memberchg.get("chgpmtype").toString()));
                        pay.setPayCount(Integer.parseInt(memberchg.get("chgcount").toString()));
                        pay.setPaytype(Integer.parseInt(memberchg.get("isnoshishouflag").toString()));
                        pay.setPmid(Integer.parseInt(memberchg.get("chgpmid").toString()));
                        pay.setStoredpay((int)(Double.parseDouble(memberchg.get("chgamount").toString()) * 100));
                        shiftPriceBeans.add(pay);
                    }
                }
            } else {
                for (Map<String, Object> memberchg : mapList) {
                    ShiftPriceBean pay = new ShiftPriceBean();
                    pay.setAmount(Double.parseDouble(memberchg.get("chgamount").toString()));
                    pay.setPmname(memberchg.get("chgpmname").toString());
                    pay.setPmtype(Integer.parseInt(memberchg.get("chgpmtype").toString()));
                    pay.setPayCount(Integer.parseInt(memberchg.get("chgcount").toString()));
                    pay.setPaytype(Integer.parseInt(memberchg.get("isnoshishouflag").toString()));
                    pay.setPmid(Integer.parseInt(memberchg.get("chgpmid").toString()));
                    pay.setStoredpay((int)(Double.parseDouble(memberchg.get("chgamount").toString()) * 100));
                    shiftPriceBeans.add(pay);
                }
            }

            logger.info("组装优惠--->");
            // Discounts and payments are built from the merged list, so recharges and upgrades
            // appear among the payment methods and their discounts.
            preferentialMap = getPreferentialInfo(shift,shiftPriceBeans,userMap,1, null);
            logger.info("组装付款--->");
            payinfoMap = getPayInfo(drawMoney,shiftPriceBeans);
        }
        // Each template device found for the IP and marked local (localorremoteflag 1) gets one
        // task. The header carries the four sections for its paper width and zero receivable and
        // income.
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            printerdevice=printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);

            if(printerdevice !=null){
                if(printerdevice.getLocalorremoteflag() ==1){
                    Printerinfo printerinfo = new Printerinfo();


                    printerinfo.setPdguid(printerdevice.getPdguid());
                    printerinfo.setBypdguid(printerdevice.getBypdid() == null||printerdevice.getBypdid().equals("") ?"00000000-0000-0000-0000-000000000000":printerdevice.getBypdid());//被顶用打印机GUID
                    printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                    printerinfo.setPitguid(printerdevicetypebill.getPitguid());

                    printerinfo.setTaskgroup(UUID.randomUUID().toString());

                    printerinfo.setSenderguid(printerdevice.getComputerip());   // 发送端

                    printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                    printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                    printerinfo.setInfogroupname("");
                    printerinfo.setStatus(0);

                    printerinfo.setCreatedate(new Date());

                    HeadData headData = new HeadData();
                    headData.setMemberinfo("");
                    headData.setGuid("");
                    headData.setBlname("");
                    headData.setTableno("");
                    headData.setTablename("");
                    headData.setTime(sp.format(new Date()));
                    headData.setEpno(userinfo.getEpno());
                    headData.setEpname(userinfo.getEpname());
                    headData.setTaskname(printerdevicetypebill.getPitaliasname());
                    headData.setPostagename(printerdevicetypebill.getPibaliasname());
                    headData.setTargettableno("");
                    headData.setTargettablename("");
                    headData.setBillno("");
                    headData.setReceivableprice("0");
                    headData.setBusinessfactualincome("0");
                    headData.setMoneyepno(userinfo.getEpno());
                    headData.setMoneyepname(userinfo.getEpname());
                    headData.setUseepno("");
                    headData.setUseepname("");

                    // Paper type 58 reads the narrow keys and any other type reads the wide keys;
                    // both maps hold both keys whenever templates exist.
                    if(printerdevice.getPapertype() == 58){
                        headData.setOtherconsume(otherconsumeMap.get("otherconsume58").toString());
                        headData.setPreferential(preferentialMap.get("preferential58").toString());
                        headData.setPayinfo(payinfoMap.get("payinfo58").toString());
                        headData.setCloseshiftinfo(closeshiftinfoMap.get("closeshiftinfo58").toString());
                    }else{
                        headData.setOtherconsume(otherconsumeMap.get("otherconsume").toString());
                        headData.setPreferential(preferentialMap.get("preferential").toString());
                        headData.setPayinfo(payinfoMap.get("payinfo").toString());
                        headData.setCloseshiftinfo(closeshiftinfoMap.get("closeshiftinfo").toString());
                    }

                    headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());
                    headData.setHoteltel(organizations.getOgntel()==null?"":organizations.getOgntel());
                    headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());
                    headData.setPicdata(1);

                    ObjectMapper mapper = new ObjectMapper();

                    String headDataStr = mapper.writeValueAsString(headData);
                    printerinfo.setHeaddata(headDataStr);
                    printerinfo.setDishesdata("");
                    printerinfoDao.insert(printerinfo);
                }

            }
        }
        // code stays 0 on success as well, so callers tell success from failure by the message
        // text.
        resMap.put("code","0");
        resMap.put("msg","打印成功！");
        return  resMap;
    }

	/**
	 * Builds the closing-shift report text in the wide and the narrow receipt
	 * layouts, returned under "closeshiftinfo" and "closeshiftinfo58".
	 */
	private Map<String, String> getCloseShiftInfo(Billshift shift, Userinfo userinfo, List<CityPaymentForShift> cityPayments,
			ShiftPriceBean shiftPriceBean, double billReceivedAverage, double memberReceivedAverage,
			SimpleDateFormat sf, Map<String, List<Integer>> userMap, int isprintsummary){
		// Two buffers build the wide and narrow reports side by side from the same figures.
		StringBuffer closeshiftinfo = new StringBuffer();
		StringBuffer closeshiftinfo58 = new StringBuffer();

		int size = 40;
		int size58 = 32;
		// jMap scopes the DAO queries to the shift's pay date and number and the user; with
		// userMap and isprintsummary 1, it scopes them to all listed user-shift pairs.
		Map<String, Object> jMap = new HashMap<String, Object>();
		jMap.put("paydate", shift.getPaydate());
		jMap.put("payshift", shift.getShift());
		jMap.put("payuser", userinfo.getEpid());
		jMap.put("usershiftList", userMap);
		jMap.put("isprintsummary", isprintsummary);
		// The unpaid amount may come back null and is then printed as 0.00.
		Double unpaidamount = billlistDao.getUnpaidAmountByShift(jMap);
		int unpaidCount = billlistDao.getUnpaidCountByShift(jMap);
		double beiyongjin = 0;
		// Withdrawal rows give the backup cash and the large-note removals.
		List<ShiftPriceBean> shiftPriceBeans = withdrawmoneyDao.getForShiftReport(jMap);
		/*判断是否有反结账*/
		int counterCount = billrecoverlogDao.getByShift(jMap);

		/*是否有会员充值*/
		double memberMoney = 0;
		int memberCount = 0;
		double memberMoney1 = 0;
		int memberCount1 = 0;

		// Recharge payments are split by sign: positive amounts count as recharges, zero or
		// negative amounts as revocations. Example: 100, 200 and -50 give 2 recharges of 300.00
		// and one revocation printed as 50.00 through Math.abs.
		for(CityPaymentForShift model:cityPayments){
			if(model.getAmount()>0){
				memberMoney+=model.getAmount();
				memberCount+= model.getPaycount();
			}else{
				memberMoney1+=model.getAmount();
				memberCount1+= model.getPaycount();
			}
		}
		// 备用金
		for (ShiftPriceBean shiftPriceBean2 : shiftPriceBeans) {
			// The last withdrawal row with wmtype 2 sets the backup cash. Missing rows leave 0.00.
			if (shiftPriceBean2.getWmtype() == 2) {
				beiyongjin = shiftPriceBean2.getWmAmount();
			}
		}

		// 是否有取大钞
		double qudachao = 0;
		int qudachaoCount = 0;
		// The last row with wmtype 1 sets both the large-note amount and, in the following loop,
		// its count.
		for (ShiftPriceBean shiftPriceBean2 : shiftPriceBeans) {
			if (shiftPriceBean2.getWmtype() == 1) {
				qudachao = shiftPriceBean2.getWmAmount();
			}
		}
		for (ShiftPriceBean shiftPriceBean2 : shiftPriceBeans) {
			if (shiftPriceBean2.getWmtype() == 1) {
				qudachaoCount = shiftPriceBean2.getWmCount();
			}
		}

		// userMap null means a single cashier's report, with cashier, shift, start and end times
		// and unpaid bills. Otherwise the report is a summary headed by the printing operator and
		// the current time.
		if(userMap == null){
			/*收银人*/
			closeshiftinfo.append("收银员:");
			closeshiftinfo.append(userinfo.getEpno());
			closeshiftinfo.append(userinfo.getEpname());
			String blankStr = ComputeUtil.getBlank("收银员:"+userinfo.getEpno()+userinfo.getEpname()+"班次"+shift.getShift(), size);
			closeshiftinfo.append(blankStr);
			closeshiftinfo.append("班次:");
			closeshiftinfo.append(shift.getShift());
			closeshiftinfo.append("\r\n");
			/*开班时间*/
			closeshiftinfo.append("开班时间:");
			closeshiftinfo.append(shift.getIntime());
			closeshiftinfo.append("\r\n");
			/*交班时间*/
			closeshiftinfo.append("交班时间:");
			// A shift whose useepid is -999 prints no end time and reports zero reversals,
			// overriding the count read above.
			if(shift.getUseepid() != -999)
				closeshiftinfo.append(shift.getOuttime());
			else{
				counterCount = 0;
				closeshiftinfo.append("");
			}
			closeshiftinfo.append("\r\n");
			/*未结账单数*/
			closeshiftinfo.append("未结账单笔数:");
			closeshiftinfo.append(unpaidCount);
			blankStr = ComputeUtil.getBlank("未结账单笔数:"+unpaidCount+"未结账单金额:"+String.format("%.2f", unpaidamount==null?0:unpaidamount), size);
			closeshiftinfo.append(blankStr);
			closeshiftinfo.append("未结账单金额:");
			closeshiftinfo.append(String.format("%.2f", unpaidamount==null?0:unpaidamount));
		}else{
			closeshiftinfo.append("打印操作员:");
			closeshiftinfo.append(userinfo.getEpno() + userinfo.getEpname());
			closeshiftinfo.append("\r\n");
			closeshiftinfo.append("打印时间:");
			closeshiftinfo.append(sf.format(new Date()));
		}
		closeshiftinfo.append("\r\n");
		/*营业总额*/
		closeshiftinfo.append("营业总额:");
		closeshiftinfo.append(String.format("%.2f", shiftPriceBean.getTurnover()));
		// Each wide line pairs two figures: the gap is measured on both captions and values, so
		// the second pair sits at the right edge.
		String blankStr = ComputeUtil.getBlank("营业总额:"+String.format("%.2f", shiftPriceBean.getTurnover())+"实收总额:"+String.format("%.2f", shiftPriceBean.getReceived()), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("实收总额:");
		closeshiftinfo.append(String.format("%.2f", shiftPriceBean.getReceived()));
		closeshiftinfo.append("\r\n");
		closeshiftinfo.append("总桌数:");
		closeshiftinfo.append(shiftPriceBean.getBillcount());
		// The wide line measures its gap on a caption with a full-width colon but prints a
		// half-width one, so the line width differs from the measured text.
		blankStr = ComputeUtil.getBlank("总桌数:"+shiftPriceBean.getBillcount()+"桌均消费："+String.format("%.2f", shiftPriceBean.getBillAverage()), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("桌均消费:");
		closeshiftinfo.append(String.format("%.2f", shiftPriceBean.getBillAverage()));
		closeshiftinfo.append("\r\n");
		closeshiftinfo.append("总人数:");
		closeshiftinfo.append(shiftPriceBean.getMember());
		blankStr = ComputeUtil.getBlank("总人数:"+shiftPriceBean.getMember()+"人均消费:"+String.format("%.2f", shiftPriceBean.getMemberAverage()), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("人均消费:");
		closeshiftinfo.append(String.format("%.2f", shiftPriceBean.getMemberAverage()));
		closeshiftinfo.append("\r\n");
		closeshiftinfo.append("实收桌均:");
		closeshiftinfo.append(String.format("%.2f", billReceivedAverage));
		blankStr = ComputeUtil.getBlank("实收桌均:"+String.format("%.2f", billReceivedAverage)+"实收人均:"+String.format("%.2f", memberReceivedAverage), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("实收人均:");
		closeshiftinfo.append(String.format("%.2f", memberReceivedAverage));
		closeshiftinfo.append("\r\n");
		closeshiftinfo.append("反结账次数:");
		closeshiftinfo.append(counterCount);
		blankStr = ComputeUtil.getBlank("反结账次数:"+counterCount+"备用金:"+String.format("%.2f", beiyongjin), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("备用金:");
		closeshiftinfo.append(String.format("%.2f", beiyongjin));
		closeshiftinfo.append("\r\n");
		closeshiftinfo.append("取大钞次数:");
		closeshiftinfo.append(qudachaoCount);
		blankStr = ComputeUtil.getBlank("取大钞次数:"+qudachaoCount+"取大钞金额:"+String.format("%.2f", qudachao), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("取大钞金额:");
		closeshiftinfo.append(String.format("%.2f", qudachao));
		closeshiftinfo.append("\r\n");
		closeshiftinfo.append("会员充值笔数:");
		closeshiftinfo.append(memberCount);
		blankStr = ComputeUtil.getBlank("会员充值笔数:"+memberCount+"会员充值金额:"+String.format("%.2f", memberMoney), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("会员充值金额:");
		closeshiftinfo.append(String.format("%.2f", memberMoney));
		closeshiftinfo.append("\r\n");
		closeshiftinfo.append("充值撤销笔数:");
		closeshiftinfo.append(memberCount1);
		blankStr = ComputeUtil.getBlank("充值撤销笔数:"+memberCount1+"充值撤销金额:"+String.format("%.2f", Math.abs(memberMoney1)), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("充值撤销金额:");
		closeshiftinfo.append(String.format("%.2f", Math.abs(memberMoney1)));
		closeshiftinfo.append("\r\n");
		
		
		// The 58 mm copy puts each figure on its own line, with the gap measured against 32, and
		// ends after the recharge rows.
		if(userMap == null){
			/*收银人*/
			blankStr = ComputeUtil.getBlank("收银员:"+userinfo.getEpno()+" "+userinfo.getEpname(), size58);
			closeshiftinfo58.append("收银员:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(userinfo.getEpno()+" ");
			closeshiftinfo58.append(userinfo.getEpname());
			closeshiftinfo58.append("\r\n");
			blankStr = ComputeUtil.getBlank("班次:"+shift.getShift(), size58);
			closeshiftinfo58.append("班次:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(shift.getShift());
			closeshiftinfo58.append("\r\n");
			/*开班时间*/
			blankStr = ComputeUtil.getBlank("开班时间:"+shift.getIntime(), size58);
			closeshiftinfo58.append("开班时间:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(shift.getIntime());
			closeshiftinfo58.append("\r\n");
			/*交班时间*/
			if(shift.getUseepid() != -999){
				blankStr = ComputeUtil.getBlank("交班时间:"+shift.getOuttime(), size58);
				closeshiftinfo58.append("交班时间:");
				closeshiftinfo58.append(blankStr);
				closeshiftinfo58.append(shift.getOuttime());
			}
			else{
				// The -999 case also zeroes reversals for the narrow copy, mirroring the wide
				// copy.
				counterCount = 0;
				blankStr = ComputeUtil.getBlank("交班时间:", size58);
				closeshiftinfo58.append("交班时间:");
				closeshiftinfo58.append(blankStr);
				closeshiftinfo58.append("");
			}
			closeshiftinfo58.append("\r\n");
			/*未结账单数*/
			blankStr = ComputeUtil.getBlank("未结账单笔数:"+unpaidCount, size58);
			closeshiftinfo58.append("未结账单笔数:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(unpaidCount);
			closeshiftinfo58.append("\r\n");
			/*未结账单金额*/
			blankStr = ComputeUtil.getBlank("未结账单金额:"+String.format("%.2f", unpaidamount==null?0:unpaidamount), size58);
			closeshiftinfo58.append("未结账单金额:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(String.format("%.2f", unpaidamount==null?0:unpaidamount));
		}else{
			closeshiftinfo58.append("打印操作员:");
			closeshiftinfo58.append(userinfo.getEpno() + userinfo.getEpname());
			closeshiftinfo58.append("\r\n");
			closeshiftinfo58.append("打印时间:");
			closeshiftinfo58.append(sf.format(new Date()));
		}
		closeshiftinfo58.append("\r\n");
		/*营业总额*/
		blankStr = ComputeUtil.getBlank("营业总额:"+String.format("%.2f", shiftPriceBean.getTurnover()), size58);
		closeshiftinfo58.append("营业总额:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", shiftPriceBean.getTurnover()));
		closeshiftinfo58.append("\r\n");
		/*实收总额*/
		blankStr = ComputeUtil.getBlank("实收总额:"+String.format("%.2f", shiftPriceBean.getReceived()), size58);
		closeshiftinfo58.append("实收总额:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", shiftPriceBean.getReceived()));
		closeshiftinfo58.append("\r\n");
		/*总桌数*/
		blankStr = ComputeUtil.getBlank("总桌数:"+shiftPriceBean.getBillcount(), size58);
		closeshiftinfo58.append("总桌数:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(shiftPriceBean.getBillcount());
		closeshiftinfo58.append("\r\n");
		/*桌均消费*/
		blankStr = ComputeUtil.getBlank("桌均消费:"+String.format("%.2f", shiftPriceBean.getBillAverage()), size58);
		closeshiftinfo58.append("桌均消费:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", shiftPriceBean.getBillAverage()));
		closeshiftinfo58.append("\r\n");
		/*总人数*/
		blankStr = ComputeUtil.getBlank("总人数:"+shiftPriceBean.getMember(), size58);
		closeshiftinfo58.append("总人数:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(shiftPriceBean.getMember());
		closeshiftinfo58.append("\r\n");
		/*人均消费*/
		blankStr = ComputeUtil.getBlank("人均消费:"+String.format("%.2f", shiftPriceBean.getMemberAverage()), size58);
		closeshiftinfo58.append("人均消费:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", shiftPriceBean.getMemberAverage()));
		closeshiftinfo58.append("\r\n");
		/*实收桌均*/
		blankStr = ComputeUtil.getBlank("实收桌均:"+String.format("%.2f", billReceivedAverage), size58);
		closeshiftinfo58.append("实收桌均:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", billReceivedAverage));
		closeshiftinfo58.append("\r\n");
		/*实收人均*/
		blankStr = ComputeUtil.getBlank("实收人均:"+String.format("%.2f", memberReceivedAverage), size58);
		closeshiftinfo58.append("实收人均:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", memberReceivedAverage));
		closeshiftinfo58.append("\r\n");
		/*反结账次数*/
		blankStr = ComputeUtil.getBlank("反结账次数:"+counterCount, size58);
		closeshiftinfo58.append("反结账次数:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(counterCount);
		closeshiftinfo58.append("\r\n");
		/*备用金*/
		blankStr = ComputeUtil.getBlank("备用金:"+String.format("%.2f", beiyongjin), size58);
		closeshiftinfo58.append("备用金:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", beiyongjin));
		closeshiftinfo58.append("\r\n");
		/*取大钞次数*/
		blankStr = ComputeUtil.getBlank("取大钞次数:"+qudachaoCount, size58);
		closeshiftinfo58.append("取大钞次数:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(qudachaoCount);
		closeshiftinfo58.append("\r\n");
		/*取大钞金额*/
		blankStr = ComputeUtil.getBlank("取大钞金额:"+String.format("%.2f", qudachao), size58);
		closeshiftinfo58.append("取大钞金额:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", qudachao));
		closeshiftinfo58.append("\r\n");
		/*会员充值笔数*/
		blankStr = ComputeUtil.getBlank("会员充值笔数:"+memberCount, size58);
		closeshiftinfo58.append("会员充值笔数:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(memberCount);
		closeshiftinfo58.append("\r\n");
		/*会员充值金额*/
		blankStr = ComputeUtil.getBlank("会员充值金额:"+String.format("%.2f", memberMoney), size58);
		closeshiftinfo58.append("会员充值金额:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", memberMoney));
		closeshiftinfo58.append("\r\n");
		// Both reports are returned as strings under closeshiftinfo and closeshiftinfo58.
		Map<String, String> map = new HashMap<String, String>();
		map.put("closeshiftinfo", closeshiftinfo.toString());
		map.put("closeshiftinfo58", closeshiftinfo58.toString());
		return map;
	}

    /**
     * @Method: getOtherConsumeInfo
     * @Description: 厨打数据和其他费用消费数据
     */
    private Map<String, String> getOtherConsumeInfo(Billshift shift, String teaFee, String serviceFee,
                                                    Map<String, List<Integer>> usershiftList, int isprintsummary, Integer datatype) {
        // Wide and narrow texts are built in parallel, and the returned map always holds both
        // keys.
        int size = 40;
        int size58 = 32;
        StringBuffer otherconsume = new StringBuffer();
        StringBuffer otherconsume58 = new StringBuffer();
        Map<String, Object> jMap = new HashMap<>();
        jMap.put("paydate", shift.getPaydate());
        jMap.put("payshift", shift.getShift());
        jMap.put("payuser", shift.getUseepid());
        jMap.put("usershiftList", usershiftList);
        jMap.put("isprintsummary", isprintsummary);
        // datatype null is passed to the DAO queries as 0.
        jMap.put("datatype", datatype == null ? 0 : datatype);


        // Rows are per report category. Each category's pricea total, rounded to two decimals,
        // goes into the grand total together with the extra package charges of rows whose rcname1
        // equals its rcname. The printed line shows the category total alone. Categories with
        // total 0 still count toward the total but print no line.
        List<ShiftPriceBean> shiftPriceBeans = billdetailedDao.getForShiftReport(jMap);
        List<ShiftPriceBean> shiftPriceBeans2 = new ArrayList<>();
        shiftPriceBeans2 = billdetailedDao.getRpjiajiaamountForShiftReport(jMap);//获得加价菜的总金额

        Map<String, Object> teaMap = billDao.getTeaAmountForShiftReport(jMap);
        double teaAmount = 0; // 茶位费总金额
        int teacount = 0; // 茶位费次数
        // Tea, service and non-business income count only when both the amount key and the count
        // key are non-null; otherwise they stay zero and print nothing.
        if (teaMap.get("teaamount") != null && teaMap.get("teacount") != null) {
            teaAmount = Double.parseDouble(teaMap.get("teaamount").toString());
            teacount = Integer.parseInt(teaMap.get("teacount").toString());
        }

        Map<String, Object> serviceMap = billDao.getServiceAmountForShiftReport(jMap);
        double serviceAmount = 0; // 服务费总金额
        int servicecount = 0; // 服务费次数
        if (serviceMap.get("serviceamount") != null && serviceMap.get("servicecount") != null) {
            serviceAmount = Double.parseDouble(serviceMap.get("serviceamount").toString());
            servicecount = Integer.parseInt(serviceMap.get("servicecount").toString());
        }


        Map<String, Object> nocunsumeMap = billDao.getNoConsumeAmountForShiftReport(jMap);
        double nocunsumeAmount = 0; // 营业外收入额外总金额
        int nocunsumecount = 0; // 营业外收入额外次数
        if (nocunsumeMap.get("nocunsumeamount") != null && nocunsumeMap.get("nocunsumecount") != null) {
            nocunsumeAmount = Double.parseDouble(nocunsumeMap.get("nocunsumeamount").toString());
            nocunsumecount = Integer.parseInt(nocunsumeMap.get("nocunsumecount").toString());
        }

        // The header caption 笔数 is placed after an 18-wide column, with the gap to 金额 measured
        // against 22.
        String blankStr = ComputeUtil.getBlank("项目", 18);
        otherconsume.append("项目");
        otherconsume.append(blankStr);
        blankStr = ComputeUtil.getBlank("笔数金额", 22);
        otherconsume.append("笔数");
        otherconsume.append(blankStr);
        otherconsume.append("金额");
        otherconsume.append("\r\n");
        blankStr = ComputeUtil.getBlank("项目", 18);
        otherconsume58.append("项目");
        otherconsume58.append(blankStr);
        blankStr = ComputeUtil.getBlank("笔数金额", 22);
        otherconsume58.append("笔数");
        otherconsume58.append(blankStr);
        otherconsume58.append("金额");
        otherconsume58.append("\r\n");
        double totalPricea = 0; // 要计入营业额的数据
        for (ShiftPriceBean shiftPriceBean : shiftPriceBeans) {
            totalPricea += Double.valueOf(String.format("%.2f", shiftPriceBean.getTotalPricea()));

            // The inner match runs for every category, so a category name appearing in several
            // extra-charge rows adds each of their amounts.
            for (ShiftPriceBean model : shiftPriceBeans2) {
                if (model.getRcname1().equals(shiftPriceBean.getRcname())) {
                    totalPricea += model.getRpjiajiaamount();
                }
            }

            // 厨打数据
            if (shiftPriceBean.getTotalPricea() != 0) {
                // Category names are cut to 16 characters on wide paper and 12 on narrow paper,
                // and the amount follows a gap for the line width.
                otherconsume.append(shiftPriceBean.getRcname().length() > 16 ? shiftPriceBean.getRcname().substring(0, 16)
                        : shiftPriceBean.getRcname());
                blankStr = ComputeUtil.getBlank((shiftPriceBean.getRcname().length() > 16 ? shiftPriceBean.getRcname().substring(0, 16)
                        : shiftPriceBean.getRcname()) + String.format("%.2f", shiftPriceBean.getTotalPricea()), size);
                otherconsume.append(blankStr);
                otherconsume.append(String.format("%.2f", shiftPriceBean.getTotalPricea()));
                otherconsume.append("\r\n");

                otherconsume58.append(shiftPriceBean.getRcname().length() > 12 ? shiftPriceBean.getRcname().substring(0, 12)
                        : shiftPriceBean.getRcname());
                blankStr = ComputeUtil.getBlank((shiftPriceBean.getRcname().length() > 12 ? shiftPriceBean.getRcname().substring(0, 12)
                        : shiftPriceBean.getRcname()) + String.format("%.2f", shiftPriceBean.getTotalPricea()), size58);
                otherconsume58.append(blankStr);
                otherconsume58.append(String.format("%.2f", shiftPriceBean.getTotalPricea()));
                otherconsume58.append("\r\n");
            }
        }

        // 茶位费
        if (teaAmount != 0) {
            // Tea, service, other income and upgrade rows put the count after an 18-wide name
            // column and the amount after a gap measured against width - 18, that is 22 wide or 14
            // narrow.
            otherconsume.append(teaFee);
            blankStr = ComputeUtil.getBlank(teaFee, 18);
            otherconsume.append(blankStr);
            otherconsume.append(teacount);
            blankStr = ComputeUtil.getBlank(teacount + String.format("%.2f", teaAmount), size - 18);
            otherconsume.append(blankStr);
            otherconsume.append(String.format("%.2f", teaAmount));
            otherconsume.append("\r\n");

            otherconsume58.append(teaFee);
            blankStr = ComputeUtil.getBlank(teaFee, 18);
            otherconsume58.append(blankStr);
            otherconsume58.append(teacount);
            blankStr = ComputeUtil.getBlank(teacount + String.format("%.2f", teaAmount), size58 - 18);
            otherconsume58.append(blankStr);
            otherconsume58.append(String.format("%.2f", teaAmount));
            otherconsume58.append("\r\n");
            totalPricea += teaAmount;
        }

        // 服务费
        if (serviceAmount != 0) {
            otherconsume.append(serviceFee);
            blankStr = ComputeUtil.getBlank(serviceFee, 18);
            otherconsume.append(blankStr);
            otherconsume.append(servicecount);
            blankStr = ComputeUtil.getBlank(servicecount + String.format("%.2f", serviceAmount), size - 18);
            otherconsume.append(blankStr);
            otherconsume.append(String.format("%.2f", serviceAmount));
            otherconsume.append("\r\n");

            otherconsume58.append(serviceFee);
            blankStr = ComputeUtil.getBlank(serviceFee, 18);
            otherconsume58.append(blankStr);
            otherconsume58.append(servicecount);
            blankStr = ComputeUtil.getBlank(servicecount + String.format("%.2f", serviceAmount), size58 - 18);
            otherconsume58.append(blankStr);
            otherconsume58.append(String.format("%.2f", serviceAmount));
            otherconsume58.append("\r\n");
            totalPricea += serviceAmount;
        }

        // 营业外收入额外
        if (nocunsumeAmount != 0) {
            otherconsume.append("营业外收入");
            blankStr = ComputeUtil.getBlank("营业外收入", 18);
            otherconsume.append(blankStr);
            otherconsume.append(nocunsumecount);
            blankStr = ComputeUtil.getBlank(nocunsumecount + String.format("%.2f", nocunsumeAmount), size - 18);
            otherconsume.append(blankStr);
            otherconsume.append(String.format("%.2f", nocunsumeAmount));
            otherconsume.append("\r\n");

            otherconsume58.append("营业外收入");
            blankStr = ComputeUtil.getBlank("营业外收入", 18);
            otherconsume58.append(blankStr);
            otherconsume58.append(nocunsumecount);
            blankStr = ComputeUtil.getBlank(nocunsumecount + String.format("%.2f", nocunsumeAmount), size58 - 18);
            otherconsume58.append(blankStr);
            otherconsume58.append(String.format("%.2f", nocunsumeAmount));
            otherconsume58.append("\r\n");
            totalPricea += nocunsumeAmount;
        }

        // 会员卡升级
        Map<String, Object> mscbMap = membergradeDao.getMemberShipLevelChg(jMap);
        // getMemberShipLevelChg must return chgamount. A non-zero amount adds an upgrade row and
        // counts toward the total.
        if (Double.parseDouble(mscbMap.get("chgamount").toString()) != 0) {
            otherconsume.append("会员卡升级金额");
            blankStr = ComputeUtil.getBlank("会员卡升级金额", 18);
            otherconsume.append(blankStr);
            otherconsume.append(mscbMap.get("count"));
            blankStr = ComputeUtil.getBlank(mscbMap.get("count") + String.format("%.2f", Double.parseDouble(mscbMap.get("chgamount").toString())),
                    size - 18);
            otherconsume.append(blankStr);
            otherconsume.append(String.format("%.2f", Double.parseDouble(mscbMap.get("chgamount").toString())));
            otherconsume.append("\r\n");

            otherconsume58.append("会员卡升级金额");
            blankStr = ComputeUtil.getBlank("会员卡升级金额", 18);
            otherconsume58.append(blankStr);
            otherconsume58.append(mscbMap.get("count"));
            blankStr = ComputeUtil.getBlank(mscbMap.get("count") + String.format("%.2f", Double.parseDouble(mscbMap.get("chgamount").toString())),
                    size58 - 18);
            otherconsume58.append(blankStr);
            otherconsume58.append(String.format("%.2f", Double.parseDouble(mscbMap.get("chgamount").toString())));
            otherconsume58.append("\r\n");
            totalPricea += Double.parseDouble(mscbMap.get("chgamount").toString());
        }

        // 合计
        if (totalPricea != 0) {
            // The total row is printed only when the grand total is non-zero.
            otherconsume.append("合计");
            blankStr = ComputeUtil.getBlank("合计" + String.format("%.2f", totalPricea), size);
            otherconsume.append(blankStr);
            otherconsume.append(String.format("%.2f", totalPricea));
            otherconsume.append("\r\n");

            otherconsume58.append("合计");
            blankStr = ComputeUtil.getBlank("合计" + String.format("%.2f", totalPricea), size58);
            otherconsume58.append(blankStr);
            otherconsume58.append(String.format("%.2f", totalPricea));
            otherconsume58.append("\r\n");
        }

        String otherconsume_ = ""; // 厨打数据和其他费用消费
        String otherconsume58_ = ""; // 厨打数据和其他费用消费

        // The header line always ends in CRLF, so this trim always applies and the text ends on
        // its last row without a line break.
        if (otherconsume.toString().endsWith("\r\n")) {
            otherconsume_ = otherconsume.substring(0, otherconsume.length() - 2);
        }

        if (otherconsume58.toString().endsWith("\r\n")) {
            otherconsume58_ = otherconsume58.substring(0, otherconsume58.length() - 2);
        }
        Map<String, String> map = new HashMap<>();
        map.put("otherconsume", otherconsume_);
        map.put("otherconsume58", otherconsume58_);
        return map;
    }
	
	/**
	 * 得到优惠信息
	 * @param shift
	 * @param shiftPriceBeans 支付信息
	 * @param userMap
	 * @param isprintsummary
	 * @param datatype 为空时按0处理
	 * @return preferential、preferential58 优惠汇总
	 */	
	private Map<String,String> getPreferentialInfo(Billshift shift, List<ShiftPriceBean> shiftPriceBeans, Map<String, List<Integer>> userMap, int isprintsummary, Integer datatype){
		// Builds the discount summary from the DAO's figures and the payment rows, and always ends
		// with a total row.
		int size = 40;
		int size58 = 32;
		StringBuffer preferential = new StringBuffer();//优惠汇总
		StringBuffer preferential58 = new StringBuffer();//优惠汇总
		Map<String,Object> jMap = new HashMap<String, Object>();
		jMap.put("paydate", shift.getPaydate());
		jMap.put("payshift", shift.getShift());
		jMap.put("payuser", shift.getUseepid());
		jMap.put("usershiftList", userMap);
		jMap.put("isprintsummary", isprintsummary);
		// datatype null is passed as 0, as the javadoc states.
		jMap.put("datatype", datatype == null?0:datatype);
		// The DAO bean supplies each discount kind and the starting totalDiscount; payment-based
		// discounts are added to that total below.
		ShiftPriceBean shiftPriceBean = billDao.getDiscountForShiftReport(jMap);
		//特价优惠
		if(shiftPriceBean.getSpecialoffer() != 0){
			// Each fixed discount kind prints only when non-zero, with the caption and amount gap
			// measured for the line width.
			preferential.append("特价优惠");
			String blankStr = ComputeUtil.getBlank("特价优惠"+String.format("%.2f", shiftPriceBean.getSpecialoffer()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getSpecialoffer())+"\r\n");
			
			preferential58.append("特价优惠");
			blankStr = ComputeUtil.getBlank("特价优惠"+String.format("%.2f", shiftPriceBean.getSpecialoffer()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getSpecialoffer())+"\r\n");
		}	
		//赠送
		if(shiftPriceBean.getFreeAmount() != 0){
			preferential.append("赠送");
			String blankStr = ComputeUtil.getBlank("赠送"+String.format("%.2f", shiftPriceBean.getFreeAmount()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getFreeAmount())+"\r\n");
			
			preferential58.append("赠送");
			blankStr = ComputeUtil.getBlank("赠送"+String.format("%.2f", shiftPriceBean.getFreeAmount()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getFreeAmount())+"\r\n");
		}
		//单品折扣
		if(shiftPriceBean.getDanDiscountAmount() != 0){
			preferential.append("单品折扣");
			String blankStr = ComputeUtil.getBlank("单品折扣"+String.format("%.2f", shiftPriceBean.getDanDiscountAmount()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getDanDiscountAmount())+"\r\n");
			
			preferential58.append("单品折扣");
			blankStr = ComputeUtil.getBlank("单品折扣"+String.format("%.2f", shiftPriceBean.getDanDiscountAmount()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getDanDiscountAmount())+"\r\n");
		}
		//会员价优惠
		if(shiftPriceBean.getPriceDiff() != 0){
			preferential.append("会员价优惠");
			String blankStr = ComputeUtil.getBlank("会员价优惠"+String.format("%.2f", shiftPriceBean.getPriceDiff()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getPriceDiff())+"\r\n");
			
			preferential58.append("会员价优惠");
			blankStr = ComputeUtil.getBlank("会员价优惠"+String.format("%.2f", shiftPriceBean.getPriceDiff()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getPriceDiff())+"\r\n");
		}
		//订单折扣
		if(shiftPriceBean.getDiscountAmount1() != 0){
			preferential.append("订单折扣");
			String blankStr = ComputeUtil.getBlank("订单折扣"+String.format("%.2f", shiftPriceBean.getDiscountAmount1()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getDiscountAmount1())+"\r\n");
			
			preferential58.append("订单折扣");
			blankStr = ComputeUtil.getBlank("订单折扣"+String.format("%.2f", shiftPriceBean.getDiscountAmount1()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getDiscountAmount1())+"\r\n");
		}
		//满减优惠
		if(shiftPriceBean.getDiscountAmount2() != 0){
			preferential.append("满减优惠");
			String blankStr = ComputeUtil.getBlank("满减优惠"+String.format("%.2f", shiftPriceBean.getDiscountAmount2()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getDiscountAmount2())+"\r\n");
			
			preferential58.append("满减优惠");
			blankStr = ComputeUtil.getBlank("满减优惠"+String.format("%.2f", shiftPriceBean.getDiscountAmount2()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getDiscountAmount2())+"\r\n");
		}
		//抹零
		if(shiftPriceBean.getChangeAmount() != 0){
			preferential.append("抹零");
			String blankStr = ComputeUtil.getBlank("抹零"+String.format("%.2f", shiftPriceBean.getChangeAmount()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getChangeAmount())+"\r\n");
			
			preferential58.append("抹零");
			blankStr = ComputeUtil.getBlank("抹零"+String.format("%.2f", shiftPriceBean.getChangeAmount()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getChangeAmount())+"\r\n");
		}
		//支付方式中的优惠及储值消费赠送
		for(ShiftPriceBean shiftPriceBean2:shiftPriceBeans){
			// pmname and amount start blank and zero for each row, so a row matching neither test
			// adds nothing.
			String pmname = "";
			double amount = 0;
			// A paytype 0 row with a non-zero amount counts as a discount. pmtype 4 or pmid 1
			// gives amount minus storedpay cents. pmid 1003 gives freepay cents. Any other method
			// gives its full amount under its own name. Example: amount 100.00 with storedpay 8000
			// prints <name>优惠 20.00.
			if(shiftPriceBean2.getPaytype() == 0 && shiftPriceBean2.getAmount() != 0){
				if(shiftPriceBean2.getPmtype() == 4 || shiftPriceBean2.getPmid() == 1){
					pmname = shiftPriceBean2.getPmname()+"优惠";
					amount = shiftPriceBean2.getAmount() - shiftPriceBean2.getStoredpay()/100.00;
					if(amount == 0)
						continue;
				}else{
					if(shiftPriceBean2.getPmid() == 1003){
						pmname = "储值消费赠送";
						amount = shiftPriceBean2.getFreepay()/100.0;
						if(amount == 0)
							continue;
					}else{
						pmname = shiftPriceBean2.getPmname();
						amount = shiftPriceBean2.getAmount();
					}
				}
			}
			// A paytype 1 row counts only for pmtype 4, pmid 1 or pmid 1003, using the same
			// formulas. Its plain amount is real income, and getPayInfo lists it instead.
			if(shiftPriceBean2.getPaytype() == 1 && (shiftPriceBean2.getPmtype() == 4 || shiftPriceBean2.getPmid() == 1 || shiftPriceBean2.getPmid() == 1003) && shiftPriceBean2.getAmount() != 0){
				if(shiftPriceBean2.getPmtype() == 4 || shiftPriceBean2.getPmid() == 1){
					pmname = shiftPriceBean2.getPmname()+"优惠";
					amount = shiftPriceBean2.getAmount() - shiftPriceBean2.getStoredpay()/100.00;
					if(amount == 0)
						continue;
				}else{
					if(shiftPriceBean2.getPmid() == 1003){
						pmname = "储值消费赠送";
						amount = shiftPriceBean2.getFreepay()/100.0;
						if(amount == 0)
							continue;
					}
				}
			}
			// Names are cut to 16 characters wide and 12 narrow. Each printed amount is also added
			// to totalDiscount, so the total equals the DAO's own total plus these rows.
			if(amount != 0){
				preferential.append(pmname.length()>16?pmname.substring(0, 16):pmname);
				String blankStr = ComputeUtil.getBlank((pmname.length()>16?pmname.substring(0, 16):pmname) +String.format("%.2f", amount), size);
				preferential.append(blankStr);
				preferential.append(String.format("%.2f", amount)+"\r\n");
				
				preferential58.append(pmname.length()>12?pmname.substring(0, 12):pmname);
				blankStr = ComputeUtil.getBlank((pmname.length()>12?pmname.substring(0, 12):pmname) +String.format("%.2f", amount), size58);
				preferential58.append(blankStr);
				preferential58.append(String.format("%.2f", amount)+"\r\n");
				
				shiftPriceBean.setTotalDiscount(shiftPriceBean.getTotalDiscount()+amount);
			}
		}
		// The total row is always printed, even when it is 0.00, so the text is never empty and
		// the trim below always applies.
		preferential.append("合计");
		String blankStr = ComputeUtil.getBlank("合计"+String.format("%.2f", shiftPriceBean.getTotalDiscount()), size);
		preferential.append(blankStr);
		preferential.append(String.format("%.2f", shiftPriceBean.getTotalDiscount())+"\r\n");
		
		preferential58.append("合计");
		blankStr = ComputeUtil.getBlank("合计"+String.format("%.2f", shiftPriceBean.getTotalDiscount()), size58);
		preferential58.append(blankStr);
		preferential58.append(String.format("%.2f", shiftPriceBean.getTotalDiscount())+"\r\n");
		//去除最后一个换行
		String preferential_ = "";
		String preferential58_ = "";
		if(preferential.toString().endsWith("\r\n")){
			preferential_ = preferential.substring(0, preferential.length()-2);
		}
		if(preferential58.toString().endsWith("\r\n")){
			preferential58_ = preferential58.substring(0, preferential58.length()-2);
		}
		Map<String,String> map = new HashMap<String, String>();
		map.put("preferential", preferential_);
		map.put("preferential58", preferential58_);
		return map;
	}
	
	/**
	 * 得到支付信息
	 * @param drawMoney 收银抽屉金额
	 * @param shiftPriceBeans 支付信息
	 * @return payinfo、payinfo58 支付汇总
	 */
	private Map<String,String> getPayInfo(double drawMoney,List<ShiftPriceBean> shiftPriceBeans){
		// Builds the payment summary. Rows show payment name, count and amount, then a total, with
		// the withdrawn money folded into the first cash-type row.
		StringBuffer payinfo = new StringBuffer();//支付汇总
		StringBuffer payinfo58 = new StringBuffer();
		// Wide header: an 18-wide method column, then count and amount across 22. Narrow header:
		// 14 and 18.
		String blankStr = ComputeUtil.getBlank("收款方式", 18);
		payinfo.append("收款方式");
		payinfo.append(blankStr);
		blankStr = ComputeUtil.getBlank("笔数金额", 22);
		payinfo.append("笔数");
		payinfo.append(blankStr);
		payinfo.append("金额");
		payinfo.append("\r\n");
		
		blankStr = ComputeUtil.getBlank("收款方式", 14);
		payinfo58.append("收款方式");
		payinfo58.append(blankStr);
		blankStr = ComputeUtil.getBlank("笔数金额", 18);
		payinfo58.append("笔数");
		payinfo58.append(blankStr);
		payinfo58.append("金额");
		payinfo58.append("\r\n");
		int totalCount = 0;
		double totalAmount = 0;
		// flag ensures the withdrawn money joins at most one row.
		boolean flag = false;
		for(ShiftPriceBean shiftPriceBean2:shiftPriceBeans){
			double amount = 0;
			String pmname = "";
			// paytype 1 rows show real income. pmtype 4 and pmid 1 show storedpay/100 under
			// <name>实收. pmid 1003 shows amount minus freepay/100 under 储值消费实收. Others show the
			// full amount. Example: amount 100.00 with freepay 2000 gives 80.00.
			if(shiftPriceBean2.getPaytype() == 1){
				if(shiftPriceBean2.getPmtype() == 4 || shiftPriceBean2.getPmid() == 1){
					pmname = shiftPriceBean2.getPmname()+"实收";
					amount = shiftPriceBean2.getStoredpay()/100.00;
				}else{
					if(shiftPriceBean2.getPmid() == 1003){
						pmname = "储值消费实收";
						amount = shiftPriceBean2.getAmount()-shiftPriceBean2.getFreepay()/100.0;
					}else{
						pmname = shiftPriceBean2.getPmname();
						amount = shiftPriceBean2.getAmount();
					}
				}
				//将收银抽屉金额累加到现金支付中
				if(shiftPriceBean2.getPmtype() == 1 && !flag && drawMoney != 0){
					// The withdrawn money joins the first pmtype-1 row once and raises that row's
					// pay count by 1 on the shared bean. Example: cash 300.00 with 200.00
					// withdrawn prints 500.00.
					amount += drawMoney;
					shiftPriceBean2.setPayCount(shiftPriceBean2.getPayCount()+1);
					flag = true;
				}
			}if(shiftPriceBean2.getPaytype() == 0 && (shiftPriceBean2.getPmtype() == 4 || shiftPriceBean2.getPmid() == 1003)){
				// paytype 0 rows enter this table only for pmtype 4 or pmid 1003, using the same
				// amounts as paytype 1. The withdrawal merge is repeated for these rows.
				if(shiftPriceBean2.getPmtype() == 4 || shiftPriceBean2.getPmid() == 1){
					pmname = shiftPriceBean2.getPmname()+"实收";
					amount = shiftPriceBean2.getStoredpay()/100.00;
				}else{
					if(shiftPriceBean2.getPmid() == 1003){
						pmname = "储值消费实收";
						amount = shiftPriceBean2.getAmount()-shiftPriceBean2.getFreepay()/100.0;
					}else{
						pmname = shiftPriceBean2.getPmname();
						amount = shiftPriceBean2.getAmount();
					}
				}
				//将收银抽屉金额累加到现金支付中
				if(shiftPriceBean2.getPmtype() == 1 && !flag && drawMoney != 0){
					amount += drawMoney;
					shiftPriceBean2.setPayCount(shiftPriceBean2.getPayCount()+1);
					flag = true;
				}
			}
			// Rows with zero amount print nothing. The counts and amounts of printed rows make up
			// the total row.
			if(amount != 0){
				totalCount += shiftPriceBean2.getPayCount();
				totalAmount += amount;
				// Method names are cut to 9 characters wide and 7 narrow before the column gap is
				// measured.
				blankStr = ComputeUtil.getBlank(pmname.length()>9?pmname.substring(0, 9):pmname, 18);
				payinfo.append(pmname.length()>9?pmname.substring(0, 9):pmname);
				payinfo.append(blankStr);
				blankStr = ComputeUtil.getBlank(shiftPriceBean2.getPayCount()+String.format("%.2f", amount), 22);
				payinfo.append(shiftPriceBean2.getPayCount());
				payinfo.append(blankStr);
				payinfo.append(String.format("%.2f", amount));
				payinfo.append("\r\n");
				
				blankStr = ComputeUtil.getBlank(pmname.length()>7?pmname.substring(0, 7):pmname, 14);
				payinfo58.append(pmname.length()>7?pmname.substring(0, 7):pmname);
				payinfo58.append(blankStr);
				blankStr = ComputeUtil.getBlank(shiftPriceBean2.getPayCount()+String.format("%.2f", amount), 18);
				payinfo58.append(shiftPriceBean2.getPayCount());
				payinfo58.append(blankStr);
				payinfo58.append(String.format("%.2f", amount));
				payinfo58.append("\r\n");
			}
		}
		// If no pmtype-1 row took the withdrawn money, it prints as its own row with count 1,
		// named after the first payment method of pmtype 1, which must exist.
		if(drawMoney != 0 && !flag){
			totalCount ++;
			totalAmount += drawMoney;
			//查询现金支付方式的名称
			Payment payment = (Payment) paymentDao.getPmtype(1).get(0);
			blankStr = ComputeUtil.getBlank(payment.getPmname(), 18);
			payinfo.append(payment.getPmname());
			payinfo.append(blankStr);
			blankStr = ComputeUtil.getBlank(1+String.format("%.2f", drawMoney), 22);
			payinfo.append(1);
			payinfo.append(blankStr);
			payinfo.append(String.format("%.2f", drawMoney));
			payinfo.append("\r\n");
			
			blankStr = ComputeUtil.getBlank(payment.getPmname(), 14);
			payinfo58.append(payment.getPmname());
			payinfo58.append(blankStr);
			blankStr = ComputeUtil.getBlank(1+String.format("%.2f", drawMoney), 18);
			payinfo58.append(1);
			payinfo58.append(blankStr);
			payinfo58.append(String.format("%.2f", drawMoney));
			payinfo58.append("\r\n");
		}
		// The total row always prints, so the trim below always removes its CRLF.
		blankStr = ComputeUtil.getBlank("合计", 18);
		payinfo.append("合计");
		payinfo.append(blankStr);
		blankStr = ComputeUtil.getBlank(""+totalCount+String.format("%.2f", totalAmount), 22);
		payinfo.append(totalCount);
		payinfo.append(blankStr);
		payinfo.append(String.format("%.2f", totalAmount));
		payinfo.append("\r\n");
		
		blankStr = ComputeUtil.getBlank("合计", 14);
		payinfo58.append("合计");
		payinfo58.append(blankStr);
		blankStr = ComputeUtil.getBlank(""+totalCount+String.format("%.2f", totalAmount), 18);
		payinfo58.append(totalCount);
		payinfo58.append(blankStr);
		payinfo58.append(String.format("%.2f", totalAmount));
		payinfo58.append("\r\n");
		String payinfo_ = "";
		String payinfo58_ = "";
		if(payinfo.toString().endsWith("\r\n")){
			payinfo_ = payinfo.substring(0, payinfo.length()-2);
		}
		if(payinfo58.toString().endsWith("\r\n")){
			payinfo58_ = payinfo58.substring(0, payinfo58.length()-2);
		}
		Map<String,String> map = new HashMap<String, String>();
		map.put("payinfo", payinfo_);
		map.put("payinfo58", payinfo58_);
		return map;
	}

	/*
	 * Without a computer IP the shift summary is returned as a bean; otherwise
	 * the shift and payment text is laid out for 80mm and 58mm paper and a
	 * print task is queued for every matching local printer.
	 */
	public PrintShiftScheduleBean printShiftPayment(Billshift shift, Userinfo userinfo,
			Organizations organizations, String computerip,
			List<PaymentReq> list) throws JsonProcessingException {
		// The returned bean is filled only on the no-IP path; after printing, it is returned
		// empty.
		PrintShiftScheduleBean pssb = new PrintShiftScheduleBean();
		// Without a computer IP nothing is printed or queued; the caller only gets the summary,
		// with the shift's times as the receipt prints them.
		if(StringUtils.isBlank(computerip)){
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
			pssb.setCashiername(userinfo.getEpname());
			pssb.setShift(shift.getShift());
			pssb.setStarttime(shift.getIntime());
			pssb.setEndtime(shift.getOuttime());
			List<PrintShiftScheduleinfoBean> pssibList = new ArrayList<>();
			// Each entry needs a payment record for its pmid, and its checked amount must parse as
			// a double; the amount is shown to two decimals.
			for (PaymentReq paymentReq : list) {
				PrintShiftScheduleinfoBean pssib = new PrintShiftScheduleinfoBean();
				Payment payment = paymentDao.get(paymentReq.getPmid());
				pssib.setItemname(payment.getPmname());
				pssib.setAmount(String.format("%.2f", Double.valueOf(paymentReq.getChackamount())));
				pssibList.add(pssib);
			}
			pssb.setGathering(pssibList);
			return pssb;
		}
		// With a computer IP, the handover slip uses template pitguid 1 with pibguid 21 or 61.
		// With no template, nothing is built or queued.
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("pitguid", "1");
		map.put("pibguid", "21");
		map.put("pibguid58", "61");
		printerdevicetypebills=printerdevicetypebillDao.getByPitWithPib(map);
		SimpleDateFormat sp=new SimpleDateFormat( "yyyy-MM-dd");
		SimpleDateFormat sf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		StringBuffer closeshiftinfo = new StringBuffer();
		StringBuffer payinfo = new StringBuffer();
		StringBuffer closeshiftinfo58 = new StringBuffer();
		StringBuffer payinfo58 = new StringBuffer();
		if(printerdevicetypebills==null || printerdevicetypebills.size() == 0){
		}else{
			int size=40;
			int size58=32;
			String blankStr = "";
			
			// The wide header puts cashier and shift on one line, then start and end times; the
			// narrow header gives each its own line.
			closeshiftinfo.append("收银员:");
			closeshiftinfo.append(userinfo.getEpno());
			closeshiftinfo.append(userinfo.getEpname());
			blankStr = ComputeUtil.getBlank("收银员:"+userinfo.getEpno()+userinfo.getEpname()+"班次"+shift.getShift(),size);
			closeshiftinfo.append(blankStr);
			closeshiftinfo.append("班次:");
			closeshiftinfo.append(shift.getShift());
			closeshiftinfo.append("\r\n");
			closeshiftinfo.append("开班时间:");
			closeshiftinfo.append(shift.getIntime());
			closeshiftinfo.append("\r\n");
			closeshiftinfo.append("关班时间:");
			closeshiftinfo.append(shift.getOuttime());
			closeshiftinfo.append("\r\n");
			
			blankStr = ComputeUtil.getBlank("收银员:"+userinfo.getEpno()+" "+userinfo.getEpname(),size58);
			closeshiftinfo58.append("收银员:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(userinfo.getEpno()+" ");
			closeshiftinfo58.append(userinfo.getEpname());
			closeshiftinfo58.append("\r\n");
			blankStr = ComputeUtil.getBlank("班次:"+shift.getShift(),size58);
			closeshiftinfo58.append("班次:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(shift.getShift());
			closeshiftinfo58.append("\r\n");
			blankStr = ComputeUtil.getBlank("开班时间:"+shift.getIntime(),size58);
			closeshiftinfo58.append("开班时间:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(shift.getIntime());
			closeshiftinfo58.append("\r\n");
			blankStr = ComputeUtil.getBlank("交班时间:"+shift.getOuttime(),size58);
			closeshiftinfo58.append("交班时间:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(shift.getOuttime());
			closeshiftinfo58.append("\r\n");			
			
			// The column header measures both captions together against the width, so 交账金额 sits at
			// the right edge.
			blankStr = ComputeUtil.getBlank("支付方式交账金额",size);
			payinfo.append("支付方式");
			payinfo.append(blankStr);
			payinfo.append("交账金额");
			payinfo.append("\r\n");


			blankStr = ComputeUtil.getBlank("支付方式交账金额",size58);
			payinfo58.append("支付方式");
			payinfo58.append(blankStr);
			payinfo58.append("交账金额");
			payinfo58.append("\r\n");
			
			// Each handed-in line shows the method's name and its checked amount to two decimals.
			// Example: a checked amount of 1200 prints 1200.00.
			for (PaymentReq paymentReq : list) {
				Payment payment = paymentDao.get(paymentReq.getPmid());
				blankStr = ComputeUtil.getBlank(payment.getPmname()+String.format("%.2f", Double.valueOf(paymentReq.getChackamount())),size);
				payinfo.append(payment.getPmname());
				payinfo.append(blankStr);
				payinfo.append(String.format("%.2f", Double.valueOf(paymentReq.getChackamount())));
				payinfo.append("\r\n");
				
				blankStr = ComputeUtil.getBlank(payment.getPmname()+String.format("%.2f", Double.valueOf(paymentReq.getChackamount())),size58);
				payinfo58.append(payment.getPmname());
				payinfo58.append(blankStr);
				payinfo58.append(String.format("%.2f", Double.valueOf(paymentReq.getChackamount())));
				payinfo58.append("\r\n");
			}
			
			// Local devices (localorremoteflag 1) found for the IP each get a task with the shift
			// and payment texts for their paper width.
			for(Printerdevicetypebill printerdevicetypebill:printerdevicetypebills){		
				Printerdevice printerdevice=new Printerdevice();
				printerdevice=printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerip);
				if(printerdevice!=null && printerdevice.getLocalorremoteflag()==1){
					Printerinfo printerinfo=new Printerinfo();
					printerinfo.setPdguid(printerdevice.getPdguid());
					printerinfo.setBypdguid((printerdevice.getBypdid()==null||printerdevice.getBypdid().equals(""))?"00000000-0000-0000-0000-000000000000":printerdevice.getBypdid());
					printerinfo.setPibguid(printerdevicetypebill.getPibguid());
					printerinfo.setPitguid(printerdevicetypebill.getPitguid());
					printerinfo.setTaskgroup(UUID.randomUUID().toString());
					printerinfo.setSenderguid(printerdevice.getComputerip());
					printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
					printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
					printerinfo.setInfogroupname("");
					printerinfo.setStatus(0);
					printerinfo.setCreatedate(new Date());
					HeadData headData=new HeadData();
					headData.setMemberinfo("");
					headData.setGuid("");
					headData.setBlname("");
					headData.setTableno("");
					headData.setTablename("");
					// The header time is the date alone, in yyyy-MM-dd format.
					headData.setTime(sp.format(new Date()));
					headData.setEpno(userinfo.getEpno());
					headData.setEpname(userinfo.getEpname());
					headData.setTaskname(printerdevicetypebill.getPitaliasname());
					headData.setPostagename(printerdevicetypebill.getPibaliasname());
					headData.setTargettableno("");
					headData.setTargettablename("");
					headData.setBillno("");
					headData.setReceivableprice("0");
					headData.setBusinessfactualincome("0");
					headData.setMoneyepno(userinfo.getEpno());
					headData.setMoneyepname(userinfo.getEpname());
					headData.setUseepno("");
					headData.setUseepname("");
					headData.setOtherconsume("");
					headData.setPreferential("");  
						if(printerdevice.getPapertype()==58){
						headData.setPayinfo(payinfo58.toString());
						headData.setCloseshiftinfo(closeshiftinfo58.toString());
						}else{
						headData.setPayinfo(payinfo.toString());
						headData.setCloseshiftinfo(closeshiftinfo.toString());
					}
					headData.setHotelname((organizations.getOgnname()==null)?"":organizations.getOgnname());
					headData.setHoteltel((organizations.getOgntel()==null)?"":organizations.getOgntel());
					headData.setHoteladdress((organizations.getOgnadd()==null)?"":organizations.getOgnadd());
					headData.setPicdata(1);
					ObjectMapper mapper= new ObjectMapper();
					String headDataStr=mapper.writeValueAsString(headData);
					printerinfo.setHeaddata(headDataStr);
					printerinfo.setDishesdata("");
					printerinfoDao.insert(printerinfo);
				}	
			}
		}
		return pssb;
	}

    /**
     * 打印结班表
     * @throws JsonProcessingException
     */
    @Override
    public PrintShiftScheduleBean printShiftPaymentMing(Billshift shift, Userinfo userinfo, Organizations organizations,
                                                        String computerip, double drawMoney, List<CityPaymentForShift> cityPayments,
                                                        Integer datatype) throws JsonProcessingException {
        // Builds a single cashier's shift report on template pitguid 1 with pibguid 5 or 45, using
        // the same helpers as printerShiftSummary but with no userMap and isprintsummary 0. The
        // caller supplies the withdrawn money and recharge payments. The returned bean is always
        // empty. With a blank IP the text is built but nothing is queued.
        String teaName = "茶位费";
        String serviceName = "服务费";
        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue3() != null
                && !brandparametersets.get(0).getValue3().equals("")) {
            teaName = brandparametersets.get(0).getValue3();
        }
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue4() != null
                && !brandparametersets.get(0).getValue4().equals("")) {
            serviceName = brandparametersets.get(0).getValue4();
        }

        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("pitguid", "1");
        map.put("pibguid", "5");
        map.put("pibguid58", "45");
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        // jMap scopes the queries to this cashier's pay date and shift; datatype null is passed as
        // 0.
        Map<String, Object> jMap = new HashMap<>();
        jMap.put("paydate", shift.getPaydate());
        jMap.put("payuser", userinfo.getEpid());
        jMap.put("payshift", shift.getShift());
        jMap.put("isprintsummary", 0);
        jMap.put("datatype", datatype == null ? 0 : datatype);

        ShiftPriceBean shiftPriceBean = new ShiftPriceBean();
        List<ShiftPriceBean> spbList = new ArrayList<>();
        spbList = billshiftDao.getShiftPriceFromV(jMap);
        double turnover = 0;
        double received = 0;
        // Upgrades add their amount to turnover, and to received only when isnoshishouflag is 1.
        // Example: upgrades of 100 with flag 1 and 50 with flag 0 add 150 to turnover and 100 to
        // received.
        List<Map<String, Object>> mapList = membergradeDao.getMemberShipLevelChgByPmid(jMap);
        if (mapList != null && mapList.size() > 0) {
            for (Map<String, Object> l : mapList) {
                if ("1".equals(l.get("isnoshishouflag").toString()) ) {
                    received += Double.parseDouble(l.get("chgamount").toString());
                }
                turnover += Double.parseDouble(l.get("chgamount").toString());
            }
        }
        // Without a view row the fresh bean carries no turnover, and the upgrade sums are not
        // applied to it.
        if (spbList != null && spbList.size() > 0) {
            shiftPriceBean = spbList.get(0);
            //实收加上会员升级的实收部分
            shiftPriceBean.setTurnover(shiftPriceBean.getTurnover() + turnover);
            shiftPriceBean.setReceived(shiftPriceBean.getReceived() + received);

        }
        // Averages come from getSaleOrRealPrice as in printerShiftSummary, and the real prices
        // feed the received-per-table and received-per-guest figures.
        Map<String, Object> map2 = billshiftDao.getSaleOrRealPrice(jMap);
        double tableRealPrice = Double.parseDouble(map2.get("tableRealPrice").toString());
        double memberRealPrice = Double.parseDouble(map2.get("memberRealPrice").toString());
        shiftPriceBean.setBillAverage(Double.parseDouble(map2.get("tableSalePrice").toString()));
        shiftPriceBean.setMemberAverage(Double.parseDouble(map2.get("memberSalePrice").toString()));
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        /**
         * headData 各项数据参数
         */
        Map<String, String> closeshiftinfoMap = new HashMap<>();// 结班信息
        Map<String, String> otherconsumeMap = new HashMap<>();// 其它消费
        Map<String, String> preferentialMap = new HashMap<>();// 优惠信息
        Map<String, String> payinfoMap = new HashMap<>();// 付款信息
        PrintShiftScheduleBean pssb = new PrintShiftScheduleBean();
        // Text is built only when templates exist; otherwise the maps stay empty and no task is
        // queued.
        if (printerdevicetypebills != null && printerdevicetypebills.size() != 0) {
            List<ShiftPriceBean> shiftPriceBeans = new ArrayList<>();
            logger.info("组装班结表头--->");
            //打印代码 打印班结表
            closeshiftinfoMap = getCloseShiftInfo(shift, userinfo, cityPayments, shiftPriceBean, tableRealPrice, memberRealPrice, sf,
                    null, 0);
            logger.info("组装消费--->");
            // Passing null and 0 makes getOtherConsumeInfo and getPreferentialInfo scope their
            // queries to this shift alone.
            otherconsumeMap = getOtherConsumeInfo(shift, teaName, serviceName, null, 0, datatype);

            logger.info("组装付款list--->");
            shiftPriceBeans = billpayDao.getForShiftReport(jMap);
            // Recharge rows merge by pmid as in printerShiftSummary, here comparing pmid as an
            // int.
            for (CityPaymentForShift cityPayment : cityPayments) {
                boolean flag = false;
                if (shiftPriceBeans != null && shiftPriceBeans.size() != 0) {
                    for (ShiftPriceBean model : shiftPriceBeans) {
                        if (model.getPmid() == cityPayment.getPmid().intValue()) {
                            model.setAmount(ComputeUtil.add(model.getAmount(), cityPayment.getAmount()));
                            model.setPayCount(model.getPayCount() + cityPayment.getPaycount());
                            model.setStoredpay((int) (model.getStoredpay() + cityPayment.getAmount() * 100));
                            flag = true;
                        }
                    }
                }
                if (!flag) {
                    ShiftPriceBean pay = new ShiftPriceBean();
                    pay.setAmount(cityPayment.getAmount());
                    pay.setPmname(cityPayment.getPmname());
                    pay.setPmtype(cityPayment.getPmtype());
                    pay.setPayCount(cityPayment.getPaycount());
                    pay.setPaytype(cityPayment.getPaytype());
                    pay.setPmid(cityPayment.getPmid());
                    pay.setStoredpay((int) (cityPayment.getAmount() * 100));
                    shiftPriceBeans.add(pay);
                }
            }
            //会员升级信息
            if (shiftPriceBeans.size() > 0 && mapList.size() > 0) {
                // Upgrade rows merge by chgpmid, or are appended as new rows when either list is
                // empty.
                for (Map<String, Object> memberchg : mapList) {
                    boolean flag = false;
                    for (ShiftPriceBean spb : shiftPriceBeans) {
                        if (spb.getPmid() == Integer.parseInt(memberchg.get("chgpmid").toString())) {
                            spb.setAmount(ComputeUtil.add(spb.getAmount(), Double.parseDouble(memberchg.get("chgamount").toString())));
                            spb.setPayCount(spb.getPayCount() + Integer.parseInt(memberchg.get("chgcount").toString()));
                            spb.setStoredpay((int) (spb.getStoredpay() + Double.parseDouble(memberchg.get("chgamount").toString()) * 100));
                            flag = true;
                        }
                    }
                    if (!flag) {
                        ShiftPriceBean pay = new ShiftPriceBean();
                        pay.setAmount(Double.parseDouble(memberchg.get("chgamount").toString()));
                        pay.setPmname(memberchg.get("chgpmname").toString());
                        pay.setPmtype(Integer.parseInt(memberchg.get("chgpmtype").toString()));
                        pay.setPayCount(Integer.parseInt(memberchg.get("chgcount").toString()));
                        pay.setPaytype(Integer.parseInt(memberchg.get("isnoshishouflag").toString()));
                        pay.setPmid(Integer.parseInt(memberchg.get("chgpmid").toString()));
                        pay.setStoredpay((int) (Double.parseDouble(memberchg.get("chgamount").toString()) * 100));
                        shiftPriceBeans.add(pay);
                    }
                }
            }else {
                for (Map<String, Object> memberchg : mapList) {
                    ShiftPriceBean pay = new ShiftPriceBean();
                    pay.setAmount(Double.parseDouble(memberchg.get("chgamount").toString()));
                    pay.setPmname(memberchg.get("chgpmname").toString());
                    pay.setPmtype(Integer.parseInt(memberchg.get("chgpmtype").toString()));
                    pay.setPayCount(Integer.parseInt(memberchg.get("chgcount").toString()));
                    pay.setPaytype(Integer.parseInt(memberchg.get("isnoshishouflag").toString()));
                    pay.setPmid(Integer.parseInt(memberchg.get("chgpmid").toString()));
                    pay.setStoredpay((int) (Double.parseDouble(memberchg.get("chgamount").toString()) * 100));
                    shiftPriceBeans.add(pay);
                }
            }

            logger.info("组装优惠--->");
            preferentialMap = getPreferentialInfo(shift, shiftPriceBeans, null, 0, datatype);
            logger.info("组装付款--->");
            payinfoMap = getPayInfo(drawMoney, shiftPriceBeans);
        }
        // With a blank IP the method returns here, after all text has been built, and queues
        // nothing.
        if (StringUtils.isBlank(computerip)) {
            return pssb;
        }
        // Each template device found for the IP and marked local gets a task with the four
        // sections for its paper width.
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);

            if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {
                Printerinfo printerinfo = new Printerinfo();
                printerinfo.setPdguid(printerdevice.getPdguid());
                printerinfo.setBypdguid(
                        printerdevice.getBypdid() != null && !printerdevice.getBypdid().equals("") ? printerdevice.getBypdid()
                                : "00000000-0000-0000-0000-000000000000");
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                printerinfo.setTaskgroup(UUID.randomUUID().toString());
                printerinfo.setSenderguid(printerdevice.getComputerip());
                printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                printerinfo.setInfogroupname("");
                printerinfo.setStatus(0);
                printerinfo.setCreatedate(new Date());
                HeadData headData = new HeadData();
                headData.setMemberinfo("");
                headData.setGuid("");
                headData.setBlname("");

                headData.setTableno("");
                headData.setTablename("");
                headData.setTime(sp.format(new Date()));
                headData.setEpno(userinfo.getEpno());
                headData.setEpname(userinfo.getEpname());
                headData.setTaskname(printerdevicetypebill.getPitaliasname());
                headData.setPostagename(printerdevicetypebill.getPibaliasname());
                headData.setTargettableno("");
                headData.setTargettablename("");
                headData.setBillno("");
                headData.setReceivableprice("0");
                headData.setBusinessfactualincome("0");
                headData.setMoneyepno(userinfo.getEpno());
                headData.setMoneyepname(userinfo.getEpname());
                headData.setUseepno("");
                headData.setUseepname("");
                if (printerdevice.getPapertype() == 58) {
                    headData.setOtherconsume(otherconsumeMap.get("otherconsume58").toString());
                    headData.setPreferential(preferentialMap.get("preferential58").toString());
                    headData.setPayinfo(payinfoMap.get("payinfo58").toString());
                    headData.setCloseshiftinfo(closeshiftinfoMap.get("closeshiftinfo58").toString());
                } else {
                    headData.setOtherconsume(otherconsumeMap.get("otherconsume").toString());
                    headData.setPreferential(preferentialMap.get("preferential").toString());
                    headData.setPayinfo(payinfoMap.get("payinfo").toString());
                    headData.setCloseshiftinfo(closeshiftinfoMap.get("closeshiftinfo").toString());
                }

                headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
                headData.setHoteltel(organizations.getOgntel() == null ? "" : organizations.getOgntel());
                headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
                headData.setPicdata(1);
                ObjectMapper mapper = new ObjectMapper();
                String headDataStr = mapper.writeValueAsString(headData);
                printerinfo.setHeaddata(headDataStr);
                printerinfo.setDishesdata("");
                printerinfoDao.insert(printerinfo);
            }
        }
        return pssb;
    }
    /**
     * Queues a header-only reprint of a settled bill on template pitguid 1 with pibguid 6, passed
     * as integers and with no 58 mm key. It goes to every device found for the IP. The header
     * holds table, member, bill number, ordering and paying users and the print count; the charge,
     * discount and payment sections are empty and there is no dish data. Returns null.
     */
    @Override
    public String PrintDrawBill(Bill bill, String computerip) throws JsonProcessingException {
        // The table must exist, since its number and name go into the header.
        Table table = tableDao.get(bill.getTableid());
        Organizations organizations = cacheService.getOrganizations();
        // A single Printerinfo instance is refilled for each device before its insert.
        Printerinfo printerinfo = new Printerinfo();
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("pitguid", 1);
        map.put("pibguid", 6);
        // Both users must resolve, as their numbers and names are read without a null test.
        Userinfo useUser = userinfoDao.get(bill.getUseepid());
        Userinfo payUser = userinfoDao.get(bill.getPayuserid());
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);//与上边方法的区别在于此处没有localorremoteflag的筛选，所以都能打印账单
            if (printerdevice == null) {
                continue;
            }
            printerinfo.setPdguid(printerdevice.getPdguid());
            printerinfo.setBypdguid(
                    printerdevice.getBypdid() != null && !printerdevice.getBypdid().equals("") ? printerdevice.getBypdid()
                            : "00000000-0000-0000-0000-000000000000");
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            HeadData headData = new HeadData();
            headData.setGuid("");
            headData.setBlname("");
            headData.setMember(Objects.toString(bill.getMember(), ""));
            headData.setTableno(table.getTableno());
            headData.setTablename(table.getTablename());
            headData.setTime(sp.format(new Date()));
            headData.setEpno("");
            headData.setEpname("");
            headData.setTaskname(printerdevicetypebill.getPitaliasname());
            headData.setPostagename(printerdevicetypebill.getPibaliasname());
            headData.setTargettableno("");
            headData.setTargettablename("");
            headData.setBillno(bill.getBillno());
            headData.setUseepno(useUser.getEpno());
            headData.setUseepname(useUser.getEpname());
            headData.setMoneyepno(payUser.getEpno());
            headData.setMoneyepname(payUser.getEpname());
            headData.setOtherconsume("");
            headData.setPreferential("");
            headData.setPayinfo("");
            // countnum carries the bill's printedlines, the same counter getHeadData uses for
            // pre-checkout prints.
            headData.setCountnum(bill.getPrintedlines());
            headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
            headData.setHoteltel(organizations.getOgntel() == null ? "" : organizations.getOgntel());
            headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
            headData.setCloseshiftinfo("");
            headData.setPicdata(1);
            ObjectMapper mapper = new ObjectMapper();
            String headDataStr = mapper.writeValueAsString(headData);
            printerinfo.setHeaddata(headDataStr);
            printerinfo.setDishesdata("");
            printerinfoDao.insert(printerinfo);
        }
        return null;
    }	

	/**
	 * Builds the member recharge-revocation slip from a CityPayment and queues it through the
	 * private overload when the payment carries a computer IP. The member block lists card, name
	 * and grade. The revocation block lists non-zero real, reward and recharge amounts, revoked
	 * points and each revoked voucher. The balance block always lists points and stored value,
	 * with zero shown as 0.00. Trailing CRLFs are trimmed and null is returned.
	 */
	public String setPrinterinfoCs(CityPayment cityPatment,Organizations organizations) throws JsonProcessingException {
		// The operator is looked up by payuserid treated as an employee number.
		Userinfo userinfo=userinfoDao.getByEpno(cityPatment.getPayuserid());

		 int size=40;
		 int size58=32;
		 String BlankStr="";
		 
		 String memberInfoStr="";
		 String otherConsumeStr="";
		 String preferentialStr="";
		 
		 String memberInfoStr58="";
		 String otherConsumeStr58="";
		 String preferentialStr58="";
		 
		//会员卡号
		memberInfoStr=memberInfoStr+"会员卡号";
		// Card, name and grade are printed whole, with no length cut, and the grade lines end
		// without a CRLF.
		BlankStr=ComputeUtil.getBlank("会员卡号"+cityPatment.getMemberno(), size);
		memberInfoStr+=BlankStr;
		memberInfoStr+=cityPatment.getMemberno();
		memberInfoStr+="\r\n";
		
		//会员姓名
		memberInfoStr=memberInfoStr+"会员姓名";
		BlankStr=ComputeUtil.getBlank("会员姓名"+cityPatment.getMembername(), size);
		memberInfoStr+=BlankStr;
		memberInfoStr+=cityPatment.getMembername();
		memberInfoStr+="\r\n";
		
		//会员等级
		memberInfoStr=memberInfoStr+"会员等级";
		BlankStr=ComputeUtil.getBlank("会员等级"+cityPatment.getMembertype(), size);
		memberInfoStr+=BlankStr;
		memberInfoStr+=cityPatment.getMembertype();
		
		
		//会员卡号
		memberInfoStr58=memberInfoStr58+"会员卡号";
		BlankStr=ComputeUtil.getBlank("会员卡号"+cityPatment.getMemberno(), size58);
		memberInfoStr58+=BlankStr;
		memberInfoStr58+=cityPatment.getMemberno();
		memberInfoStr58+="\r\n";
		
		
		//会员姓名
		memberInfoStr58=memberInfoStr58+"会员姓名";
		BlankStr=ComputeUtil.getBlank("会员姓名"+cityPatment.getMembername(), size58);
		memberInfoStr58+=BlankStr;
		memberInfoStr58+=cityPatment.getMembername();
		memberInfoStr58+="\r\n";
		
		//会员等级
		memberInfoStr58=memberInfoStr58+"会员等级";
		BlankStr=ComputeUtil.getBlank("会员等级"+cityPatment.getMembertype(), size58);
		memberInfoStr58+=BlankStr;
		memberInfoStr58+=cityPatment.getMembertype();
		

		 //其他消费
		//撤销实收金额
		if(cityPatment.getAmount().doubleValue()!=0) {
			// getAmount and getPayamount are compared through doubleValue, so they must be
			// non-null.
			otherConsumeStr=otherConsumeStr+"撤销实收金额";
			BlankStr=ComputeUtil.getBlank("撤销实收金额"+String.format("%.2f",cityPatment.getAmount()), size);
			otherConsumeStr+=BlankStr;
			otherConsumeStr+=String.format("%.2f",cityPatment.getAmount());
			otherConsumeStr+="\r\n";
			
			//撤销实收金额
			otherConsumeStr58=otherConsumeStr58+"撤销实收金额";
			BlankStr=ComputeUtil.getBlank("撤销实收金额"+String.format("%.2f",cityPatment.getAmount()), size58);
			otherConsumeStr58+=BlankStr;
			otherConsumeStr58+=String.format("%.2f",cityPatment.getAmount());
			otherConsumeStr58+="\r\n";
		}
		
		//撤销奖励金额
		if(cityPatment.getFreemoney()!=0) {
			otherConsumeStr=otherConsumeStr+"撤销奖励金额";
			BlankStr=ComputeUtil.getBlank("撤销奖励金额"+String.format("%.2f",cityPatment.getFreemoney()), size);
			otherConsumeStr+=BlankStr;
			otherConsumeStr+=String.format("%.2f",cityPatment.getFreemoney());
			otherConsumeStr+="\r\n";
			
			//撤销奖励金额
			otherConsumeStr58=otherConsumeStr58+"撤销奖励金额";
			BlankStr=ComputeUtil.getBlank("撤销奖励金额"+String.format("%.2f",cityPatment.getFreemoney()), size58);
			otherConsumeStr58+=BlankStr;
			otherConsumeStr58+=String.format("%.2f",cityPatment.getFreemoney());
			otherConsumeStr58+="\r\n";
		}
		//撤销充值金额
		if(cityPatment.getPayamount().doubleValue()!=0) {
			otherConsumeStr=otherConsumeStr+"撤销充值金额";
			BlankStr=ComputeUtil.getBlank("撤销充值金额"+String.format("%.2f",cityPatment.getPayamount()), size);
			otherConsumeStr+=BlankStr;
			otherConsumeStr+=String.format("%.2f",cityPatment.getPayamount());
			otherConsumeStr+="\r\n";
			
			//撤销充值金额
			otherConsumeStr58=otherConsumeStr58+"撤销充值金额";
			BlankStr=ComputeUtil.getBlank("撤销充值金额"+String.format("%.2f",cityPatment.getPayamount()), size58);
			otherConsumeStr58+=BlankStr;
			otherConsumeStr58+=String.format("%.2f",cityPatment.getPayamount());
			otherConsumeStr58+="\r\n";
		}

		
		//撤销赠送积分
		if(cityPatment.getFreecoin()!=0) {
			otherConsumeStr=otherConsumeStr+"撤销赠送积分";
			BlankStr=ComputeUtil.getBlank("撤销赠送积分"+String.format("%.2f",cityPatment.getFreecoin()), size);
			otherConsumeStr+=BlankStr;
			otherConsumeStr+=String.format("%.2f",cityPatment.getFreecoin());
			otherConsumeStr+="\r\n";
			
			//撤销赠送积分
			otherConsumeStr58=otherConsumeStr58+"撤销赠送积分";
			BlankStr=ComputeUtil.getBlank("撤销赠送积分"+String.format("%.2f",cityPatment.getFreecoin()), size58);
			otherConsumeStr58+=BlankStr;
			otherConsumeStr58+=String.format("%.2f",cityPatment.getFreecoin());
			otherConsumeStr58+="\r\n";
		}

		//撤销奖励代金券
		List<String> strList = new ArrayList<String>();
		// Vouchers arrive as one ;-separated string. On wide paper the first voucher shares the
		// label line, cut to 15 characters, and later vouchers stand alone, cut to 20. On narrow
		// paper every voucher repeats the label line and is cut to 16. Example: A;B gives two
		// label lines on 58 mm paper but one on 80 mm paper.
		if((cityPatment.getFreecash()!=null)&&(!cityPatment.getFreecash().equals(""))) {
			String[] strings = cityPatment.getFreecash().split(";");
			boolean isFirstDJQ = false;
			for(String string:strings) {
				otherConsumeStr58=otherConsumeStr58+"撤销奖励代金券";
				BlankStr=ComputeUtil.getBlank("撤销奖励代金券", size58);
				otherConsumeStr58+=BlankStr;
				otherConsumeStr58+="\r\n";
				
				strList.add(string);
				
				// isFirstDJQ switches after the first voucher, so only that one carries the label
				// on wide paper.
				if(!isFirstDJQ) { //第一个给个名称
					//撤销奖励代金券
					otherConsumeStr=otherConsumeStr+"撤销奖励代金券";
					BlankStr=ComputeUtil.getBlank("撤销奖励代金券"+(string.length()>15?string.substring(0, 15):string), size);
					otherConsumeStr+=BlankStr;
					otherConsumeStr+=(string.length()>15?string.substring(0, 15):string);
					otherConsumeStr+="\r\n";
					BlankStr=ComputeUtil.getBlank((string.length()>16?string.substring(0, 16):string), size58);
					otherConsumeStr58+=(string.length()>16?string.substring(0, 16):string);
					otherConsumeStr58+=BlankStr;
					otherConsumeStr58+="\r\n";
					
					
					isFirstDJQ=true;
				}else {
					BlankStr=ComputeUtil.getBlank((string.length()>20?string.substring(0, 20):string), size);
					otherConsumeStr+=BlankStr;
					otherConsumeStr+=(string.length()>20?string.substring(0, 20):string);
					otherConsumeStr+="\r\n";
					BlankStr=ComputeUtil.getBlank((string.length()>16?string.substring(0, 16):string), size58);
					otherConsumeStr58+=(string.length()>16?string.substring(0, 16):string);
					otherConsumeStr58+=BlankStr;
					otherConsumeStr58+="\r\n";
				}
			}
		}
		//如果最后余"\r\n",去掉
		if(otherConsumeStr.toString().endsWith("\r\n")) {
			// Trimming leaves the section ending on its last row; with no revocations it stays
			// empty.
			otherConsumeStr=otherConsumeStr.substring(0,otherConsumeStr.length()-2);
		}
		if(otherConsumeStr58.toString().endsWith("\r\n")) {
			otherConsumeStr58=otherConsumeStr58.substring(0,otherConsumeStr58.length()-2);
		}
		
		
		//剩余
		//积分余额
		if(cityPatment.getCoinop()!=0) {
			// Balances print even when zero, so the slip always shows both lines, for example 积分余额
			// 0.00.
			preferentialStr=preferentialStr+"积分余额";
			BlankStr=ComputeUtil.getBlank("积分余额"+String.format("%.2f",cityPatment.getCoinop()), size);
			preferentialStr+=BlankStr;
			preferentialStr+=String.format("%.2f",cityPatment.getCoinop());
			preferentialStr+="\r\n";
			
			//积分余额
			preferentialStr58=preferentialStr58+"积分余额";
			BlankStr=ComputeUtil.getBlank("积分余额"+String.format("%.2f",cityPatment.getCoinop()), size58);
			preferentialStr58+=BlankStr;
			preferentialStr58+=String.format("%.2f",cityPatment.getCoinop());
			preferentialStr58+="\r\n";
		}else {
			preferentialStr=preferentialStr+"积分余额";
			BlankStr=ComputeUtil.getBlank("积分余额0.00", size);
			preferentialStr+=BlankStr;
			preferentialStr+="0.00";
			preferentialStr+="\r\n";
			
			//积分余额
			preferentialStr58=preferentialStr58+"积分余额";
			BlankStr=ComputeUtil.getBlank("积分余额0.00", size58);
			preferentialStr58+=BlankStr;
			preferentialStr58+="0.00";
			preferentialStr58+="\r\n";
		}
		
		//预存余额
		if(cityPatment.getStoreop()!=0) {
			preferentialStr=preferentialStr+"预存余额";
			BlankStr=ComputeUtil.getBlank("预存余额"+String.format("%.2f",cityPatment.getStoreop()), size);
			preferentialStr+=BlankStr;
			preferentialStr+=String.format("%.2f",cityPatment.getStoreop());
			preferentialStr+="\r\n";
			
			//预存余额
			preferentialStr58=preferentialStr58+"预存余额";
			BlankStr=ComputeUtil.getBlank("预存余额"+String.format("%.2f",cityPatment.getStoreop()), size58);
			preferentialStr58+=BlankStr;
			preferentialStr58+=String.format("%.2f",cityPatment.getStoreop());
			preferentialStr58+="\r\n";
		}else {
			preferentialStr=preferentialStr+"预存余额";
			BlankStr=ComputeUtil.getBlank("预存余额0.00", size);
			preferentialStr+=BlankStr;
			preferentialStr+="0.00";
			preferentialStr+="\r\n";
			
			//预存余额
			preferentialStr58=preferentialStr58+"预存余额";
			BlankStr=ComputeUtil.getBlank("预存余额0.00", size58);
			preferentialStr58+=BlankStr;
			preferentialStr58+="0.00";
			preferentialStr58+="\r\n";
		}
		
		//如果最后余"\r\n",去掉
		if(preferentialStr.toString().endsWith("\r\n")) {
			preferentialStr=preferentialStr.substring(0,preferentialStr.length()-2);
		}
		if(preferentialStr58.toString().endsWith("\r\n")) {
			preferentialStr58=preferentialStr58.substring(0,preferentialStr58.length()-2);
		}
		// Without a computer IP the slip text is built but nothing is queued.
		if(!StringUtils.isBlank(cityPatment.getComputerip()))
			 setPrinterinfoCs(userinfo,organizations,memberInfoStr,otherConsumeStr,preferentialStr,memberInfoStr58,otherConsumeStr58,preferentialStr58,cityPatment.getComputerip());
		 return null;
	}

	/**
	 * Queues the revocation slip for each local device (localorremoteflag 1) found for the IP, on
	 * template pitguid 1 with pibguid 18 or 58. The title is fixed as 充值撤销单. The header holds the
	 * operator, the three member sections for the device's paper width, and the organisation's
	 * name, phone and address. Returns null.
	 */
	private String setPrinterinfoCs(Userinfo userinfo,Organizations organizations,String memberInfoStr,String otherConsumeStr,String preferentialStr
			,String memberInfoStr58,String otherConsumeStr58,String preferentialStr58,String computerip) 
					throws JsonProcessingException {
		// One Printerinfo instance is refilled for each matching device before its insert.
		Printerinfo printerinfo = new Printerinfo();
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String,Object> map = new HashMap<String,Object>();

		map.put("pitguid","1");
		map.put("pibguid", "18");
		map.put("pibguid58", "58");
		SimpleDateFormat sp=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		printerdevicetypebills  = printerdevicetypebillDao.getByPitWithPib(map);
		for(Printerdevicetypebill printerdevicetypebill:printerdevicetypebills)
		{ 
			Printerdevice printerdevice = new Printerdevice();
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerip);
			if(printerdevice != null && printerdevice.getLocalorremoteflag() == 1)
			{
				printerinfo.setPdguid(printerdevice.getPdguid());
				printerinfo.setBypdguid((printerdevice.getBypdid()!=null && !printerdevice.getBypdid().equals(""))?printerdevice.getBypdid():"00000000-0000-0000-0000-000000000000");
				printerinfo.setPibguid(printerdevicetypebill.getPibguid());
				printerinfo.setPitguid(printerdevicetypebill.getPitguid());
				printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
				printerinfo.setTaskgroup(UUID.randomUUID().toString());
				printerinfo.setSenderguid(printerdevice.getComputerip());
				printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
				printerinfo.setInfogroupname("");
				printerinfo.setStatus(0);  //设置状态初始化状态
				printerinfo.setCreatedate(new Date());

				/*HeaderData*/
				HeadData headData  = new HeadData();
				headData.setGuid("");  //BillGUID
				headData.setBlname(""); //菜单名称
				headData.setTableno(""); //桌台号
				headData.setTablename(""); //桌台名称
				headData.setTime(sp.format(new Date()));  //时间
				headData.setTaskname(printerdevicetypebill.getPitaliasname());  //出品部门名称
				headData.setPostagename("充值撤销单");  //单据类型名称
				headData.setTargettableno("");
				headData.setTargettablename("");
				headData.setEpno(userinfo.getEpno());  //点菜人编号
				headData.setEpname(userinfo.getEpname());  //点菜人名称
				headData.setBillno("");  //账单号
				headData.setMoneyepno("");  //收银员编号
				headData.setMoneyepname("");  //收银员名称
				headData.setUseepno(userinfo.getEpno());
				headData.setUseepname(userinfo.getEpname());
				// Paper type 58 gets the narrow sections; every other type gets the wide ones.
				if(printerdevice.getPapertype()==58) {//纸宽58，按58来
					headData.setMemberinfo(memberInfoStr58);
					headData.setOtherconsume(otherConsumeStr58);
					headData.setPreferential(preferentialStr58);
				}else {
					headData.setMemberinfo(memberInfoStr);
					headData.setOtherconsume(otherConsumeStr);
					headData.setPreferential(preferentialStr);
				}
				headData.setPayinfo("");
				headData.setHotelname(organizations.getOgnname());
				// Phone and address get fixed prefixes, while the name is printed as stored.
				headData.setHoteltel("服务电话:"+organizations.getOgntel());
				headData.setHoteladdress("地址"+organizations.getOgnadd());
				headData.setCloseshiftinfo("");
				headData.setPicdata(1);
				
				ObjectMapper mapper = new ObjectMapper();
				String headDataStr = mapper.writeValueAsString(headData);
				printerinfo.setHeaddata(headDataStr);
				printerinfo.setDishesdata("");
				printerinfoDao.insert(printerinfo);
	
			}
			
		} 

		return null;
	}

	/**
	 * Builds the member recharge slip from a CityPayment and always hands it to the private
	 * overload, which picks devices by the payment's computer IP. Real amount and payment method
	 * print when the amount is non-zero. The reward prints when payamount differs from amount: for
	 * example, 500.00 recharged on 400.00 paid gives 100.00. Recharged value, granted points and
	 * vouchers follow, and both balances always print.
	 */
	public String setPrinterinfo(CityPayment cityPatment,
			Organizations organizations) throws JsonProcessingException {
		// The operator is looked up by the payment's epno as an employee number.
		Userinfo userinfo = userinfoDao.getByEpno(cityPatment.getEpno());
		// hhlength and hhlength58 are the 80 mm and 58 mm line widths given to
		// ComputeUtil.getBlank.
		int hhlength = 40;//固定数字内容默认所占位数
		int hhlength58 = 32;//58mm纸张右侧默认显示数字位数
		
		String blank="";    //所占空格字符
		String memberinfo80 = "";  //打印排版内容80mm纸张排版
		String othercosume80 = ""; //其他消费明细80mm纸张排版
		String prefertial80 = ""; //优惠信息80mm纸张排版
		
		String memberinfo58 = "";  //打印排版内容58mm纸张排版
		String othercosume58 = ""; //其他消费明细58mm纸张排版
		String prefertial58 = ""; //优惠信息58mm纸张排版
		
		// Member lines show card, name and grade without cutting, and the grade line ends without
		// a CRLF.
		memberinfo80 = memberinfo80 + "会员卡号";
		blank = ComputeUtil.getBlank("会员卡号"+cityPatment.getMemberno(),hhlength);
		memberinfo80 = memberinfo80 + blank;
		memberinfo80 = memberinfo80 + cityPatment.getMemberno();
		memberinfo80 = memberinfo80 + "\r\n";
		memberinfo80 = memberinfo80 + "会员姓名";
		blank = ComputeUtil.getBlank("会员姓名"+cityPatment.getMembername(),hhlength);
		memberinfo80 = memberinfo80 + blank;
		memberinfo80 = memberinfo80 + cityPatment.getMembername();
		memberinfo80 = memberinfo80 + "\r\n";
		memberinfo80 = memberinfo80 + "会员等级";
		blank = ComputeUtil.getBlank("会员等级"+cityPatment.getMembertype(),hhlength);
		memberinfo80 = memberinfo80 + blank;
		memberinfo80 = memberinfo80 + cityPatment.getMembertype();
		
		
		memberinfo58 = memberinfo58 + "会员卡号";
		blank = ComputeUtil.getBlank("会员卡号"+cityPatment.getMemberno(),hhlength58);
		memberinfo58 = memberinfo58 + blank;
		memberinfo58 = memberinfo58 + cityPatment.getMemberno();
		memberinfo58 = memberinfo58 + "\r\n";
		memberinfo58 = memberinfo58 + "会员姓名";
		blank = ComputeUtil.getBlank("会员姓名"+cityPatment.getMembername(),hhlength58);
		memberinfo58 = memberinfo58 + blank;
		memberinfo58 = memberinfo58 + cityPatment.getMembername();
		memberinfo58 = memberinfo58 + "\r\n";
		memberinfo58 = memberinfo58 + "会员等级";
		blank = ComputeUtil.getBlank("会员等级"+cityPatment.getMembertype(),hhlength58);
		memberinfo58 = memberinfo58 + blank;
		memberinfo58 = memberinfo58 + cityPatment.getMembertype();
		
		
		
		if(cityPatment.getAmount().doubleValue()!= 0){
			
			othercosume80 = othercosume80 + "实收金额";
			blank = ComputeUtil.getBlank("实收金额"+ String.format("%.2f", cityPatment.getAmount()),hhlength);
			othercosume80 = othercosume80 + blank;
			othercosume80 = othercosume80 + String.format("%.2f", cityPatment.getAmount());
			othercosume80 = othercosume80 + "\r\n";
			
			othercosume58 = othercosume58 + "实收金额";
			blank = ComputeUtil.getBlank("实收金额"+ String.format("%.2f", cityPatment.getAmount()),hhlength58);
			othercosume58 = othercosume58 + blank;
			othercosume58 = othercosume58 + String.format("%.2f", cityPatment.getAmount());
			othercosume58 = othercosume58 + "\r\n";
		}
		
		if(cityPatment.getAmount().doubleValue()!= 0){
			 // The payment method is read only when a real amount exists, and paymentDao.get must
			 // find that pmid.
			 Payment payment = paymentDao.get(cityPatment.getPmid());
			 othercosume80 = othercosume80 + "支付方式";
			 blank = ComputeUtil.getBlank("支付方式"+payment.getPmname(),hhlength);
			 othercosume80 = othercosume80 + blank;
			 othercosume80 = othercosume80 + payment.getPmname();
			 othercosume80 = othercosume80 + "\r\n";

			 othercosume58 = othercosume58 + "支付方式";
			 blank = ComputeUtil.getBlank("支付方式"+payment.getPmname(),hhlength58);
			 othercosume58 = othercosume58 + blank;
			 othercosume58 = othercosume58 + payment.getPmname();
			 othercosume58 = othercosume58 + "\r\n";
		}
		// The reward is payamount minus amount and prints for any non-zero difference, so a
		// negative difference also prints, with its sign.
		if(cityPatment.getPayamount().doubleValue()-cityPatment.getAmount().doubleValue()!= 0){

			 othercosume80 = othercosume80 + "奖励金额";
			 blank = ComputeUtil.getBlank("奖励金额"+ String.format("%.2f", (cityPatment.getPayamount().doubleValue()-cityPatment.getAmount().doubleValue())),hhlength);
			 othercosume80 = othercosume80 + blank;
			 othercosume80 = othercosume80 + String.format("%.2f", (cityPatment.getPayamount().doubleValue()-cityPatment.getAmount().doubleValue()));
			 othercosume80 = othercosume80 + "\r\n";

			 othercosume58 = othercosume58 + "奖励金额";
			 blank = ComputeUtil.getBlank("奖励金额"+ String.format("%.2f", (cityPatment.getPayamount().doubleValue()-cityPatment.getAmount().doubleValue())),hhlength58);
			 othercosume58 = othercosume58 + blank;
			 othercosume58 = othercosume58 + String.format("%.2f", (cityPatment.getPayamount().doubleValue()-cityPatment.getAmount().doubleValue()));
			 othercosume58 = othercosume58 + "\r\n";
		}
		if(cityPatment.getPayamount().doubleValue()!= 0){
			 othercosume80 = othercosume80 + "充值金额";
			 blank = ComputeUtil.getBlank("充值金额"+String.format("%.2f", cityPatment.getPayamount()),hhlength);
			 othercosume80 = othercosume80 + blank;
			 othercosume80 = othercosume80 + String.format("%.2f", cityPatment.getPayamount());
			 othercosume80 = othercosume80 + "\r\n";

			 othercosume58 = othercosume58 + "充值金额";
			 blank = ComputeUtil.getBlank("充值金额"+String.format("%.2f", cityPatment.getPayamount()),hhlength58);
			 othercosume58 = othercosume58 + blank;
			 othercosume58 = othercosume58 + String.format("%.2f", cityPatment.getPayamount());
			 othercosume58 = othercosume58 + "\r\n";
		}
		
		if(cityPatment.getFreecoin()!= 0){
			 othercosume80 = othercosume80 + "赠送积分";
			 blank = ComputeUtil.getBlank("赠送积分"+String.format("%.2f",cityPatment.getFreecoin()),hhlength);
			 othercosume80 = othercosume80 + blank;
			 othercosume80 = othercosume80 + String.format("%.2f", cityPatment.getFreecoin());
			 othercosume80 = othercosume80 + "\r\n";

			 othercosume58 = othercosume58 + "赠送积分";
			 blank = ComputeUtil.getBlank("赠送积分"+String.format("%.2f",cityPatment.getFreecoin()),hhlength58);
			 othercosume58 = othercosume58 + blank;
			 othercosume58 = othercosume58 + String.format("%.2f", cityPatment.getFreecoin());
			 othercosume58 = othercosume58 + "\r\n";
		}
		// Vouchers follow the same layout as the revocation slip. Narrow paper repeats the label
		// for each voucher, and wide paper labels only the first.
		if(cityPatment.getFreecash()!=null && !cityPatment.getFreecash().equals("")){
			String[] freecashs = cityPatment.getFreecash().split(";");
			boolean isFirstFlag = false;  //是否已输出第一张奖励代金券
			for(String freecash : freecashs){
				  othercosume58 = othercosume58 + "奖励代金券";
				  blank = ComputeUtil.getBlank("奖励代金券",hhlength58);
				  othercosume58 = othercosume58 + blank;
				  othercosume58 = othercosume58 + "\r\n";
				if(!isFirstFlag){
					  othercosume80 = othercosume80 + "奖励代金券";
					  blank = ComputeUtil.getBlank("奖励代金券"+(freecash.length()>15?freecash.substring(0, 15):freecash),hhlength);
					  othercosume80 = othercosume80 + blank;
					  othercosume80 = othercosume80 + (freecash.length()>15?freecash.substring(0, 15):freecash);
					  othercosume80 = othercosume80 + "\r\n";
					  blank = ComputeUtil.getBlank((freecash.length()>16?freecash.substring(0, 16):freecash),hhlength58);
					  othercosume58 = othercosume58 + (freecash.length()>16?freecash.substring(0, 16):freecash);
					  othercosume58 = othercosume58 + blank;
					  othercosume58 = othercosume58 + "\r\n";
					  isFirstFlag = true;
				}else{
					 blank = ComputeUtil.getBlank(freecash.length()>20?freecash.substring(0, 20):freecash,hhlength);
					  othercosume80 = othercosume80 + blank;
					  othercosume80 = othercosume80 + (freecash.length()>20?freecash.substring(0, 20):freecash);
					  othercosume80 = othercosume80 + "\r\n";
					  blank = ComputeUtil.getBlank((freecash.length()>16?freecash.substring(0, 16):freecash),hhlength58);
					  othercosume58 = othercosume58 + (freecash.length()>16?freecash.substring(0, 16):freecash);
					  othercosume58 = othercosume58 + blank;
					  othercosume58 = othercosume58 + "\r\n";
				}
			}
		}
		// Trailing CRLFs are removed so that each section ends on its last row.
		if(othercosume80.toString().endsWith("\r\n"))
			othercosume80 =( othercosume80.substring(0, othercosume80.length()-2));
		if(othercosume58.toString().endsWith("\r\n"))
			othercosume58 =( othercosume58.substring(0, othercosume58.length()-2));
		
		
		//===============优惠信息====================
		
		if(cityPatment.getCoinop()!= 0){
			
			// Point and stored-value balances always print, with 0.00 when zero, so the balance
			// section is never empty.
			prefertial80 = prefertial80 + "积分余额";
			blank = ComputeUtil.getBlank("积分余额"+String.format("%.2f", cityPatment.getCoinop()),hhlength);
			prefertial80 = prefertial80 + blank;
			prefertial80 = prefertial80 + String.format("%.2f", cityPatment.getCoinop());
			prefertial80 = prefertial80 + "\r\n";
			
			prefertial58 = prefertial58 + "积分余额";
			blank = ComputeUtil.getBlank("积分余额"+String.format("%.2f", cityPatment.getCoinop()),hhlength58);
			prefertial58 = prefertial58 + blank;
			prefertial58 = prefertial58 + String.format("%.2f", cityPatment.getCoinop());
			prefertial58 = prefertial58 + "\r\n";
	    }else{
	    	
	    	prefertial80 = prefertial80 + "积分余额";
			blank = ComputeUtil.getBlank("积分余额0.00",hhlength);
			prefertial80 = prefertial80 + blank;
			prefertial80 = prefertial80 + "0.00";
			prefertial80 = prefertial80 + "\r\n";
			
			prefertial58 = prefertial58 + "积分余额";
			blank = ComputeUtil.getBlank("积分余额0.00",hhlength58);
			prefertial58 = prefertial58 + blank;
			prefertial58 = prefertial58 + "0.00";
			prefertial58 = prefertial58 + "\r\n";
	    }   
		if(cityPatment.getStoreop()!= 0){
			
			
			prefertial80 = prefertial80 + "预存余额";
			blank = ComputeUtil.getBlank("预存余额"+String.format("%.2f",cityPatment.getStoreop()),hhlength);
			prefertial80 = prefertial80 + blank;
			prefertial80 = prefertial80 + String.format("%.2f",cityPatment.getStoreop());
			prefertial80 = prefertial80 + "\r\n";
			
			prefertial58 = prefertial58 + "预存余额";
			blank = ComputeUtil.getBlank("预存余额"+String.format("%.2f",cityPatment.getStoreop()),hhlength58);
			prefertial58 = prefertial58 + blank;
			prefertial58 = prefertial58 + String.format("%.2f",cityPatment.getStoreop());
			prefertial58 = prefertial58 + "\r\n";
		}else{
	    	
	    	prefertial80 = prefertial80 + "预存余额";
			blank = ComputeUtil.getBlank("预存余额0.00",hhlength);
			prefertial80 = prefertial80 + blank;
			prefertial80 = prefertial80 + "0.00";
			prefertial80 = prefertial80 + "\r\n";
			
			prefertial58 = prefertial58 + "预存余额";
			blank = ComputeUtil.getBlank("预存余额0.00",hhlength58);
			prefertial58 = prefertial58 + blank;
			prefertial58 = prefertial58 + "0.00";
			prefertial58 = prefertial58 + "\r\n";
	    } 
		
		
		
		if(prefertial80.toString().endsWith("\r\n"))
			prefertial80 =( prefertial80.substring(0, prefertial80.length()-2));
		if(prefertial58.toString().endsWith("\r\n"))
			prefertial58 =( prefertial58.substring(0, prefertial58.length()-2));
		
		// Queuing happens even when the computer IP is blank; device matching then depends on what
		// getByIpGuid returns for that value.
		setPrinterinfo(userinfo, organizations, memberinfo80, othercosume80, prefertial80, 
				memberinfo58, othercosume58, prefertial58, cityPatment.getComputerip());
		
		
		return null;
	}
	
	/*
	 * 按打印类型与单据类型查找打印设备，为本机的每台本地打印机写入一条会员卡充值单打印任务
	 * */
	private String setPrinterinfo(
			Userinfo userinfo,Organizations organizations,String memberinfo80, String othercosume80, String prefertial80,
			String memberinfo58, String othercosume58, String prefertial58
			, String rcomputerip
			)
					throws JsonProcessingException {
		// One Printerinfo instance is refilled for each matching device before its insert.
		Printerinfo printerinfo = new Printerinfo();
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String,Object> mapparam = new HashMap<>();
		mapparam.put("pitguid", "1");
		mapparam.put("pibguid", "18");
		mapparam.put("pibguid58", "58");
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Uses the same template keys, 18 and 58, as the revocation slip; only the fixed title
		// differs.
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(mapparam);
		for(Printerdevicetypebill printerdevicetypebill:printerdevicetypebills){
			Printerdevice printerdevice = new Printerdevice();
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),rcomputerip);
			// Devices must match the IP and be marked local (localorremoteflag 1).
			if(printerdevice != null&&printerdevice.getLocalorremoteflag()==1){
				printerinfo.setPdguid(printerdevice.getPdguid());
				printerinfo.setBypdguid(printerdevice.getBypdid()!=null&&!printerdevice.getBypdid().equals("")? printerdevice.getBypdid():"00000000-0000-0000-0000-000000000000");
				printerinfo.setPibguid(printerdevicetypebill.getPibguid());
				printerinfo.setPitguid(printerdevicetypebill.getPitguid());
				printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
				printerinfo.setTaskgroup(UUID.randomUUID().toString());
				printerinfo.setSenderguid(printerdevice.getComputerip());
				printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
				printerinfo.setInfogroupname("");
				printerinfo.setStatus(0);
				printerinfo.setCreatedate(new Date());
				HeadData headData = new HeadData();
				headData.setGuid("");
				headData.setBlname("");
				headData.setTableno("");
				headData.setTablename("");
				headData.setTime(sp.format(new Date()));
				headData.setTaskname(printerdevicetypebill.getPitaliasname());
				headData.setPostagename("会员卡充值单");
				headData.setTargettableno("");
				headData.setTargettablename("");
				headData.setEpno(userinfo.getEpno());
				headData.setEpname(userinfo.getEpname());
				headData.setBillno("");
				headData.setMoneyepno("");
				headData.setMoneyepname("");
				headData.setUseepno(userinfo.getEpno());
				headData.setUseepname(userinfo.getEpname());
				
				if(printerdevice.getPapertype()==58){
					headData.setMemberinfo(memberinfo58);
					headData.setOtherconsume(othercosume58);
					headData.setPreferential(prefertial58);
				}else{
					headData.setMemberinfo(memberinfo80);
					headData.setOtherconsume(othercosume80);
					headData.setPreferential(prefertial80);
				}
				headData.setPayinfo("");
				// The name is printed as stored, while phone and address get the same fixed
				// prefixes as on the revocation slip.
				headData.setHotelname(organizations.getOgnname());
				headData.setHoteltel("服务电话:"+organizations.getOgntel());
				headData.setHoteladdress("地址"+organizations.getOgnadd());
				headData.setCloseshiftinfo("");
				headData.setPicdata(1);
				ObjectMapper mapper = new ObjectMapper();
				String headDataStr =  mapper.writeValueAsString(headData);
				printerinfo.setHeaddata(headDataStr);
				//菜品信息
				printerinfo.setDishesdata("");
				printerinfoDao.insert(printerinfo);
			}
		}
		return null;
	}
}
