package com.norsavan.impl;

import com.norsavan.bean.ThirdPartBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.MembergradebrandsetDao;
import com.norsavan.dao.MemberprinterinfoDao;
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
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrintService1;
import java.text.SimpleDateFormat;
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
import com.norsavan.model.Memberprinterinfo;
import com.norsavan.model.Ognbasestationprebillloc;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerinfo;
import java.util.Date;
import java.util.UUID;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.common.Utils;
import com.norsavan.model.Businessloc;
import com.norsavan.bean.DishesData;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Practice;
import com.norsavan.model.Reportcategory;
import java.text.DecimalFormat;
import com.norsavan.bean.SaleReportBean;
import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.bean.OrderDishesSummaryBean;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.ExceptionalPrinterinfo;
import com.norsavan.model.ExceptionalPrintinfo;
import com.norsavan.model.PrinterDishesdetail;
import java.text.ParseException;

@Service
public class PrintServiceImpl implements PrintService {
    // 打印状态为异常的状态
    private static int Exceptionprint = -2;
    Logger log = LoggerFactory.getLogger(PrintServiceImpl.class);

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private DiscountschemeDao discountschemeDao;
    //菜品规格
    @Autowired
    private MenudishespriceDao menudishespriceDao;
    //字典
    @Autowired
    private DictionaryDao dictionaryDao;
    //做法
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
    //报表分类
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
    @Resource(name = "printServiceImpl1")
    private PrintService1 printService1;
    @Autowired
    private BillbackdetailedDao billbackdetailedDao;
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;
    @Autowired
    private MemberprinterinfoDao memberprinterinfoDao;
    @Autowired
    private MembergradebrandsetDao membergradebrandsetDao;

    /**
     * Builds the pre-bill receipt text for the given bill and its dish lines, then hands it to
     * setBillPrinterInfo with the printer devices from getPrinterDeviceTypeBill. Returns an empty
     * string when no devices are found.
     */
    @Override
    public String billPrePrint(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, Userinfo userinfo, String computerip, int billType, int isbuyin) {
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        // 1.取打印设备
        printerdevicetypebills = getPrinterDeviceTypeBill(6);
        String posdishesdata = "";
        // No printer devices means nothing to print, so the caller gets an empty string.
        if (printerdevicetypebills == null) {
            return posdishesdata;
        }
        int isprint = 0;
        // isprint becomes 1 only if showdiscountflag is 1 and at least one of the coupon, discount
        // or member flags is 1. A null result leaves it at 0.
        ThirdPartBean thirdPartBean = cacheService.alipayFreeMoneyValidate();//是否在小票上打印可优惠/不可优惠金额
        if (thirdPartBean != null) {
            if ((thirdPartBean.getMembercouponsflag() == 1 || thirdPartBean.getOherdiscountflag() == 1 || thirdPartBean.getPapercouponsflag() == 1
                    || thirdPartBean.getUsediscounttypeflag() == 1 || thirdPartBean.getUsememberflag() == 1)
                    && (thirdPartBean.getShowdiscountflag() == 1)) {
                isprint = 1;
            }
        }
        //2.拼接打印数据
        String teaName = "茶位费";
        String serviceName = "服务费";
        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        // Only the first brand parameter row is read. Its value3 and value4 replace the default
        // tea and service labels, while null or empty values keep the defaults.
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals("")) {
            teaName = brandparametersets.get(0).getValue3();
        }
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue4() != null && !brandparametersets.get(0).getValue4().equals("")) {
            serviceName = brandparametersets.get(0).getValue4();
        }
        // Every receipt line is built twice, once for 40 columns and once for 32. The two results
        // go to the map under the plain key and the "58" key.
        int size = 40;//打印的小票宽度
        int size58 = 32;
        String otherconsume = "";//全单打折及其他消费(服务费 ，打折)
        String preferential = "";//优惠
        String otherconsume58 = "";//全单打折及其他消费(服务费 ，打折)
        String preferential58 = "";//优惠
        String blankStr = "";//公用，计算空格，获取所需要数目的空格
        String candiscount = "";//可优惠
        String candiscount58 = "";//可优惠
        boolean flag = false;//是否要打印合计上面的分割格式

        // The service fee line comes before the tea fee line. A zero amount produces no line.
        if (billlist.getServiceamount() != 0) {//服务费
            flag = true;
            otherconsume = otherconsume + serviceName;
            // The spacing from ComputeUtil.getBlank is sized from the label plus the amount text
            // and the column width. This puts the amount after the label on the same line.
            blankStr = ComputeUtil.getBlank(serviceName + String.format("%.2f", billlist.getServiceamount()), size);
            otherconsume = otherconsume + blankStr;
            otherconsume = otherconsume + String.format("%.2f", billlist.getServiceamount()) + "\r\n";
            otherconsume58 = otherconsume58 + serviceName;
            blankStr = ComputeUtil.getBlank(serviceName + String.format("%.2f", billlist.getServiceamount()), size58);
            otherconsume58 = otherconsume58 + blankStr;
            otherconsume58 = otherconsume58 + String.format("%.2f", billlist.getServiceamount()) + "\r\n";
        }

        if (billlist.getTeaamount() != 0) {//茶位费
            flag = true;
            otherconsume = otherconsume + teaName;
            blankStr = ComputeUtil.getBlank(teaName + String.format("%.2f", billlist.getTeaamount()), size);
            otherconsume = otherconsume + blankStr;
            otherconsume = otherconsume + String.format("%.2f", billlist.getTeaamount()) + "\r\n";
            otherconsume58 = otherconsume58 + teaName;
            blankStr = ComputeUtil.getBlank(teaName + String.format("%.2f", billlist.getTeaamount()), size58);
            otherconsume58 = otherconsume58 + blankStr;
            otherconsume58 = otherconsume58 + String.format("%.2f", billlist.getTeaamount()) + "\r\n";
        }

        // A dash line follows the service and tea lines only when at least one of them was
        // printed. The 40-column text gets 41 dashes and the 58 text gets 32.
        if (flag) {
            for (int i = 0; i < 41; i++) {
                otherconsume = otherconsume + "-";
            }
            for (int i = 0; i < 32; i++) {
                otherconsume58 = otherconsume58 + "-";
            }
        }
        String totaldishes = "";//菜品合计
        String totaldishes58 = "";//菜品合计
        // The dish subtotal is prepended, so the block reads: dish total, service fee, tea fee,
        // dash line. It is skipped when both fees are zero.
        if (flag) {//有服务费或茶位费时打印菜品合计
            totaldishes58 = totaldishes58 + "菜品合计";
            totaldishes = totaldishes + "菜品合计";
            blankStr = ComputeUtil.getBlank(totaldishes + String.format("%.2f", billlist.getConsume()), size);
            totaldishes = totaldishes + blankStr;
            totaldishes = totaldishes + String.format("%.2f", billlist.getConsume()) + "\r\n";
            blankStr = ComputeUtil.getBlank(totaldishes58 + String.format("%.2f", billlist.getConsume()), size58);
            totaldishes58 = totaldishes58 + blankStr;
            totaldishes58 = totaldishes58 + String.format("%.2f", billlist.getConsume()) + "\r\n";
            otherconsume = totaldishes + otherconsume;
            otherconsume58 = totaldishes58 + otherconsume58;
        }

        String dsName = "";
        // A nonzero whole-bill discount with dstype 0, 1 or 3 is named from the discount scheme;
        // any other dstype is named from the marketing program. Both look up dsid.
        if ((billlist.getDiscountamount() != 0)) {//全单打折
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
        } else if (billlist.getDstype() == 3) {
            // This branch only runs when the discount amount is zero, so for dstype 3 the scheme
            // name is looked up when there is a price difference.
            if (billlist.getDiscountamount() != 0 || billlist.getPricediff() != 0) {
                Discountscheme discountscheme = new Discountscheme();
                discountscheme = discountschemeDao.get(billlist.getDsid());
                if (discountscheme != null) {
                    dsName = discountscheme.getDsname();
                }
            }
        }
        double discountAmount = 0;
        // Only for dstype 3 is the price difference added to the printed discount. For example,
        // discount 10.00 plus pricediff 5.50 prints 15.50. Other types print the discount amount
        // alone.
        if (Objects.equals(billlist.getDstype(),3)) {
            discountAmount = billlist.getDiscountamount() + billlist.getPricediff();
        } else {
            discountAmount = billlist.getDiscountamount();
        }
        // This condition must match the name lookup above. The line appears for any nonzero
        // whole-bill discount, or for dstype 3 with only a price difference. If no scheme or
        // program was found, dsName stays empty and the line shows just the amount.
        if ((billlist.getDiscountamount() != 0) || (billlist.getDstype() == 3 && (billlist.getDiscountamount() != 0 || billlist.getPricediff() != 0))) {
            preferential = preferential + dsName;
            blankStr = ComputeUtil.getBlank(dsName + String.format("%.2f", discountAmount), size);
            preferential = preferential + blankStr;
            preferential = preferential + String.format("%.2f", discountAmount);
            preferential58 = preferential58 + dsName;
            blankStr = ComputeUtil.getBlank(dsName + String.format("%.2f", discountAmount), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", discountAmount);
        }
        // Each later discount line adds "\r\n" only if something is already there. The block
        // therefore has no leading blank line and no trailing line break.
        if (billlist.getDandiscountamount() != 0) {//单品打折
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
        if (billlist.getFreeAmount() != 0) {//赠送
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
        if (billlist.getSpecialoffer() != 0) {//特价优惠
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
        // The sign of the combined amount picks the label: 0.30 + 0.20 = 0.50 prints "抹零 0.50",
        // and -0.50 prints "取整 -0.50". Padding is always measured with "抹零", which is the same
        // length as "取整", so both lines align.
        if (billlist.getPercentchangeamount() + billlist.getChangeamount() != 0) {//抹零/取整
            if (!preferential.equals("")) {
                preferential = preferential + "\r\n";
            }
            if (billlist.getPercentchangeamount() + billlist.getChangeamount() > 0) {
                preferential = preferential + "抹零";
            }
            if (billlist.getPercentchangeamount() + billlist.getChangeamount() < 0) {
                preferential = preferential + "取整";
            }
            blankStr = ComputeUtil.getBlank("抹零" + String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount()), size);
            preferential = preferential + blankStr;
            preferential = preferential + String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount());
            if (!preferential58.equals("")) {
                preferential58 = preferential58 + "\r\n";
            }
            if (billlist.getPercentchangeamount() + billlist.getChangeamount() > 0) {
                preferential58 = preferential58 + "抹零";
            }
            if (billlist.getPercentchangeamount() + billlist.getChangeamount() < 0) {
                preferential58 = preferential58 + "取整";
            }
            blankStr = ComputeUtil.getBlank("抹零" + String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount()), size58);
            preferential58 = preferential58 + blankStr;
            preferential58 = preferential58 + String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount());
        }
        // -1 means the amount is absent. Either note prints only when isprint is 1. When both
        // print, they are joined by a comma.
        if (billlist.getUnfavorableamount() != -1) {//不可参与优惠金额
            if (isprint == 1) {//设置了打印优惠金额
                candiscount = candiscount + "注：不可参与口碑优惠/券优惠/其他优惠金额为：" + String.format("%.2f", billlist.getUnfavorableamount());
            }
        }
        if (billlist.getFavorableamount() != -1) {//可参与优惠金额
            if (isprint == 1) {//设置了打印优惠金额
                if (!candiscount.equals("")) {
                    candiscount = candiscount + ",";
                }
                candiscount = candiscount + "可参与优惠金额为：" + String.format("%.2f", billlist.getFavorableamount());
            }
        }
        Map<String, Object> priceMap = new HashMap<String, Object>();
        priceMap.put("candiscount", candiscount);
        priceMap.put("otherconsume", otherconsume);
        priceMap.put("preferential", preferential);
        priceMap.put("otherconsume58", otherconsume58);
        priceMap.put("preferential58", preferential58);
        // A pre-bill has no payments yet, so both payment blocks are empty.
        priceMap.put("payinfo", "");
        priceMap.put("payinfo58", "");
        Organizations organizations = cacheService.getOrganizations();
        Parametersetting parametersetting = cacheService.getParameterSetting();
        // getParameterSetting must return non-null here. Organizations is only read when
        // preformogn is 1; otherwise an empty code is passed.
        priceMap.put("checkoutorprecode", (parametersetting.getPreformogn() == 1) ? organizations.getPreqr() : "");  //checkoutorprecode 传入二维码信息
        // The result of setBillPrinterInfo is returned unchanged.
        posdishesdata = setBillPrinterInfo(printerdevicetypebills, billlist, billdetailedlists, userinfo, table, priceMap, computerip, 1, billType, 0, null, isbuyin);  //打印
        return posdishesdata;
    }

    /*
     * Spring service that turns a checked-out bill into the text blocks of the check-out receipt.
     * Every block is built twice, once 40 characters wide and once 32 wide for 58mm paper, and both
     * copies go to setBillPrinterInfo.
     */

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
            if (billpaylists.get(i).getMemberno() == null || billpaylists.get(i).getMemberno().equals("") || billpaylists.get(i).getPmid() == 8) {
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


    /**
     * Builds the member section of a checkout receipt and passes it to setMemberPrinterinfo, once
     * for each entry in the request's member list. Bills of type 1 never get this section.
     * Whenever billType is not 1, checkOutReq and billpaylists must be non-null, because both are
     * read inside the condition.
     */
    private void setMemberConfirm(int billType, CheckOutReq checkOutReq, List<Billpay> billpaylists, Billlist billlist, Table table, Userinfo userinfo) {
        String memberInfoStr = "";
        String otherConsumeStr ="";
        String preferentialStr = "";
        String memberInfoStr58 = "";
        String otherConsumeStr58 ="";
        String preferentialStr58 = "";

        String blankStr = "";

        // Line width for the wide layout. Every label/value pair in the non-58 strings is padded
        // against it.
        int size = 40;
        // Line width for the *58 strings, which hold the same content in a narrower layout.
        int size58 = 32;

        // 仅当有会员信息且存在 pmid 为 1001/1002/1003/802 的支付记录时才打印会员明细
        if (billType != 1 && checkOutReq.getMemberno() != null  && !checkOutReq.getMemberno().isEmpty()
                && checkOutReq.getMemberlist() != null && checkOutReq.getMemberlist().size() != 0
                && billpaylists.stream().filter(i -> i.getPmid() == 1001 || i.getPmid() == 1002 || i.getPmid() == 1003 || i.getPmid() == 802).collect(Collectors.toList()).size() > 0) {

            List<MemberMoneyForPrint> memberMoneyForPrints = new ArrayList<MemberMoneyForPrint>();
            memberMoneyForPrints = checkOutReq.getMemberlist();

            // Each entry in the request's list produces its own separate print call.
            for(MemberMoneyForPrint memberMoneyForPrint : memberMoneyForPrints){
                // These are reset for each member, so a printout carries only that member's lines
                // and none left over from the previous one.
                memberInfoStr = "";
                otherConsumeStr ="";
                preferentialStr = "";
                memberInfoStr58 = "";
                otherConsumeStr58 ="";
                preferentialStr58 = "";

                memberInfoStr += "会员卡号";
                // The padding is computed from the same label-plus-value text that is appended
                // around it. Keep the label and value here identical to the two appends, or the
                // value column drifts.
                blankStr = ComputeUtil.getBlank("会员卡号" + memberMoneyForPrint.getMemberno(), size);
                memberInfoStr += blankStr;
                memberInfoStr += memberMoneyForPrint.getMemberno();
                memberInfoStr += "\r\n";

                memberInfoStr += "会员姓名";
                // Names of 16 or more characters are cut to their first 16 in the wide layout, and
                // to 12 in the narrow one. membername must not be null, since length() is called
                // on it.
                blankStr = ComputeUtil.getBlank("会员姓名" + (memberMoneyForPrint.getMembername().length()<16?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0, 16)), size);
                memberInfoStr += blankStr;
                memberInfoStr += (memberMoneyForPrint.getMembername().length()<16?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0, 16));
                memberInfoStr += "\r\n";

                memberInfoStr += "会员等级";
                blankStr = ComputeUtil.getBlank("会员等级" + memberMoneyForPrint.getMembergrade(), size);
                memberInfoStr += blankStr;
                // The grade line has no trailing CRLF, so the member block ends without a line
                // break, like the trimmed blocks below.
                memberInfoStr += memberMoneyForPrint.getMembergrade();


                memberInfoStr58 += "会员卡号";
                blankStr = ComputeUtil.getBlank("会员卡号" + memberMoneyForPrint.getMemberno(), size58);
                memberInfoStr58 += blankStr;
                memberInfoStr58 += memberMoneyForPrint.getMemberno();
                memberInfoStr58 += "\r\n";

                memberInfoStr58 += "会员姓名";
                blankStr = ComputeUtil.getBlank("会员姓名" + (memberMoneyForPrint.getMembername().length()<12?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0, 12)), size58);
                memberInfoStr58 += blankStr;
                memberInfoStr58 += (memberMoneyForPrint.getMembername().length()<12?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0, 12));
                memberInfoStr58 += "\r\n";

                memberInfoStr58 += "会员等级";
                blankStr = ComputeUtil.getBlank("会员等级" + memberMoneyForPrint.getMembergrade(), size58);
                memberInfoStr58 += blankStr;
                memberInfoStr58 += memberMoneyForPrint.getMembergrade();


                // Each consumption or gift line appears only when its amount is non-zero. Amounts
                // are printed with two decimals, so 12.5 becomes "12.50".
                if (memberMoneyForPrint.getCashConsume()!=0.0) {
                    otherConsumeStr += "本次消费代金券";
                    blankStr = ComputeUtil.getBlank("本次消费代金券" + String.format("%.2f", memberMoneyForPrint.getCashConsume()), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += String.format("%.2f", memberMoneyForPrint.getCashConsume());
                    otherConsumeStr += "\r\n";

                    otherConsumeStr58 += "本次消费代金券";
                    blankStr = ComputeUtil.getBlank("本次消费代金券" + String.format("%.2f", memberMoneyForPrint.getCashConsume()), size58);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += String.format("%.2f", memberMoneyForPrint.getCashConsume());
                    otherConsumeStr58 += "\r\n";
                }
                if (memberMoneyForPrint.getCouponconsume()!=0.0) {
                    otherConsumeStr += "本次消费菜品券";
                    blankStr = ComputeUtil.getBlank("本次消费菜品券" + String.format("%.2f", memberMoneyForPrint.getCouponconsume()), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += String.format("%.2f", memberMoneyForPrint.getCouponconsume());
                    otherConsumeStr += "\r\n";

                    otherConsumeStr58 += "本次消费菜品券";
                    blankStr = ComputeUtil.getBlank("本次消费菜品券" + String.format("%.2f", memberMoneyForPrint.getCouponconsume()), size58);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += String.format("%.2f", memberMoneyForPrint.getCouponconsume());
                    otherConsumeStr58 += "\r\n";
                }
                if (memberMoneyForPrint.getCoinConsume()!=0.0D) {
                    otherConsumeStr += "本次消费积分";
                    blankStr = ComputeUtil.getBlank("本次消费积分" + String.format("%.2f", memberMoneyForPrint.getCoinConsume()), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += String.format("%.2f", memberMoneyForPrint.getCoinConsume());
                    otherConsumeStr += "\r\n";

                    otherConsumeStr58 += "本次消费积分";
                    blankStr = ComputeUtil.getBlank("本次消费积分" + String.format("%.2f", memberMoneyForPrint.getCoinConsume()), size58);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += String.format("%.2f", memberMoneyForPrint.getCoinConsume());
                    otherConsumeStr58 += "\r\n";
                }
                if (memberMoneyForPrint.getStoreConsume()!=0.0D) {
                    otherConsumeStr += "本次消费预存";
                    blankStr = ComputeUtil.getBlank("本次消费预存" + String.format("%.2f", memberMoneyForPrint.getStoreConsume()), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += String.format("%.2f", memberMoneyForPrint.getStoreConsume());
                    otherConsumeStr += "\r\n";

                    otherConsumeStr58 += "本次消费预存";
                    blankStr = ComputeUtil.getBlank("本次消费预存" + String.format("%.2f", memberMoneyForPrint.getStoreConsume()), size58);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += String.format("%.2f", memberMoneyForPrint.getStoreConsume());
                    otherConsumeStr58 += "\r\n";
                }
                if (memberMoneyForPrint.getFreeCoin()!=0.0D) {
                    otherConsumeStr += "本次赠送积分";
                    blankStr = ComputeUtil.getBlank("本次赠送积分" + String.format("%.2f", memberMoneyForPrint.getFreeCoin()), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += String.format("%.2f", memberMoneyForPrint.getFreeCoin());
                    otherConsumeStr += "\r\n";

                    otherConsumeStr58 += "本次赠送积分";
                    blankStr = ComputeUtil.getBlank("本次赠送积分" + String.format("%.2f", memberMoneyForPrint.getFreeCoin()), size58);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += String.format("%.2f", memberMoneyForPrint.getFreeCoin());
                    otherConsumeStr58 += "\r\n";
                }
                if (memberMoneyForPrint.getFreeCash()!=0.0D) {
                    otherConsumeStr += "本次赠送代金券";
                    blankStr = ComputeUtil.getBlank("本次赠送代金券" + String.format("%.2f", memberMoneyForPrint.getFreeCash()), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += String.format("%.2f", memberMoneyForPrint.getFreeCash());
                    otherConsumeStr += "\r\n";

                    otherConsumeStr58 += "本次赠送代金券";
                    blankStr = ComputeUtil.getBlank("本次赠送代金券" + String.format("%.2f", memberMoneyForPrint.getFreeCash()), size58);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += String.format("%.2f", memberMoneyForPrint.getFreeCash());
                    otherConsumeStr58 += "\r\n";
                }
                // 去除多余回车符
                if(otherConsumeStr.toString().endsWith("\r\n")){
                    // Exactly one CRLF is removed so the block ends without a line break. If no
                    // line was added, the block stays empty.
                    otherConsumeStr = otherConsumeStr.substring(0, otherConsumeStr.length()-2);
                }
                if(otherConsumeStr58.toString().endsWith("\r\n")){
                    otherConsumeStr58 = otherConsumeStr58.substring(0, otherConsumeStr58.length()-2);
                }
                // 代金券
                if (memberMoneyForPrint.getCashOp()!=0.0D) {
                    // The voucher balance prints only when it is non-zero. The points and stored
                    // balances below always print, even as 0.00.
                    preferentialStr += "代金券余额";
                    blankStr = ComputeUtil.getBlank("代金券余额" + String.format("%.2f", memberMoneyForPrint.getCashOp()), size);
                    preferentialStr += blankStr;
                    preferentialStr += String.format("%.2f", memberMoneyForPrint.getCashOp());
                    preferentialStr += "\r\n";

                    preferentialStr58 += "代金券余额";
                    blankStr = ComputeUtil.getBlank("代金券余额" + String.format("%.2f", memberMoneyForPrint.getCashOp()), size58);
                    preferentialStr58 += blankStr;
                    preferentialStr58 += String.format("%.2f", memberMoneyForPrint.getCashOp());
                    preferentialStr58 += "\r\n";
                }
                // 积分
                preferentialStr += "剩余积分";
                blankStr = ComputeUtil.getBlank("剩余积分" + String.format("%.2f", memberMoneyForPrint.getCoinOp()), size);
                preferentialStr += blankStr;
                preferentialStr += String.format("%.2f", memberMoneyForPrint.getCoinOp());
                preferentialStr += "\r\n";

                preferentialStr58 += "剩余积分";
                blankStr = ComputeUtil.getBlank("剩余积分" + String.format("%.2f", memberMoneyForPrint.getCoinOp()), size58);
                preferentialStr58 += blankStr;
                preferentialStr58 += String.format("%.2f", memberMoneyForPrint.getCoinOp());
                preferentialStr58 += "\r\n";
                // 预存
                preferentialStr += "预存余额";
                blankStr = ComputeUtil.getBlank("预存余额" + String.format("%.2f", memberMoneyForPrint.getStoreOp()), size);
                preferentialStr += blankStr;
                preferentialStr += String.format("%.2f", memberMoneyForPrint.getStoreOp());
                preferentialStr += "\r\n";

                preferentialStr58 += "预存余额";
                blankStr = ComputeUtil.getBlank("预存余额" + String.format("%.2f", memberMoneyForPrint.getStoreOp()), size58);
                preferentialStr58 += blankStr;
                preferentialStr58 += String.format("%.2f", memberMoneyForPrint.getStoreOp());
                preferentialStr58 += "\r\n";
                // 去除多余回车符
                if(preferentialStr.toString().endsWith("\r\n")){
                    // The last preferentialStr line always ends in CRLF, because the points and
                    // stored-balance lines are unconditional.
                    preferentialStr = preferentialStr.substring(0, preferentialStr.length()-2);
                }
                if(preferentialStr58.toString().endsWith("\r\n")){
                    preferentialStr58 = preferentialStr58.substring(0, preferentialStr58.length()-2);
                }
                // A JSON failure for one member is only printed to the console. The loop then
                // continues with the next member.
                try {
                    // Organizations are read from the cache again for every member.
                    setMemberPrinterinfo(billlist, table, userinfo, cacheService.getOrganizations(), memberInfoStr, otherConsumeStr, preferentialStr,
                            memberInfoStr58, otherConsumeStr58, preferentialStr58, checkOutReq.getComputerip());
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 打开钱箱
     */
    @Override
    public void openCashBoxPrint(String computerIp) {
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        printerdevicetypebills = getPrinterDeviceTypeBill(25);
        // Devices not matching this computer's IP are skipped below. Each remaining one gets a
        // record with empty head and dishes data.
        if (printerdevicetypebills == null) return;
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerIp);
            if (printerdevice == null) continue;
            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevicetypebill.getPdguid());
            // A null or empty backup device id is stored as the all-zero GUID string, so the
            // column is never null or empty.
            printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            // Each record gets a new random task group, so every insert is its own group.
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            printerinfo.setHeaddata("");
            printerinfo.setDishesdata("");
            printerinfoDao.insert(printerinfo);
        }
    }

    @Override
    public List<Billdetailedlist> getBilldetailedlist(int billid, int billType, int printflag, int mergeFlag, String time, String orderBatch) {
        List<Billdetailedlist> billdetailedlists = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists1 = new ArrayList<>();
        // For billType 1 the rows come from the bill tables and time and orderBatch are ignored.
        // Otherwise they filter the query.
        if (billType != 1) {
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOut(billid, time, orderBatch, 0);
            billdetailedlists1 = billdetailedlistDao.getPackDishesByBillidForCheckOut(billid, time, orderBatch, 0);
        } else {
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOutFromBill(billid, 0);
            billdetailedlists1 = billdetailedlistDao.getPackDishesByBillidForCheckOutFromBill(billid, 0);
        }
        List<Billdetailedlist> billdetailedlists2 = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists3 = new ArrayList<>();
        for (Billdetailedlist billdetailedlist : billdetailedlists1) {
            // Rows with packageflag 1 are treated as package headers. An empty waiter name falls
            // back to the user's name, but a null name is left as is.
            if (billdetailedlist.getPackageflag() == 1) {
                if (billdetailedlist.getCount() < 0 && "".equals(billdetailedlist.getWaiterepname())) {
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                if ("".equals(billdetailedlist.getWaiterepname())) {
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                billdetailedlists2.add(billdetailedlist);
            }
        }
        // With no headers, all package rows are appended as read.
        if (billdetailedlists2 == null || billdetailedlists2.size() == 0) {
            billdetailedlists.addAll(billdetailedlists1);
        } else {
            // With headers, each header is followed by the rows whose packageitemid equals its
            // billdetailedid. Package rows matching no header are not appended.
            for (Billdetailedlist m : billdetailedlists2) {
                billdetailedlists3.add(m);
                for (Billdetailedlist billdetailedlist : billdetailedlists1) {
                    if (billdetailedlist.getPackageitemid() == m.getBilldetailedid()) {
                        // A child with an empty waiter name takes the header's name, which was
                        // already filled in above.
                        if ("".equals(billdetailedlist.getWaiterepname())) {
                            billdetailedlist.setWaiterepname(m.getWaiterepname());
                        }
                        billdetailedlists3.add(billdetailedlist);
                    }
                }
            }
            billdetailedlists.addAll(billdetailedlists3);
        }
        //是否剔除退菜菜品
        if (printflag == 0) {
            billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
        }
        //是否合并菜品
        if (mergeFlag == 1) {
            billdetailedlists = billPriceService.mergeDishes(billdetailedlists, 1);
        }
        return billdetailedlists;
    }

    /**
     * Writes one pending print record per matching device and returns the POS ticket text.
     */
    private String setBillPrinterInfo(List<Printerdevicetypebill> printerDevices, Billlist billlist, List<Billdetailedlist> billdetailedlists, Userinfo userinfo, Table table, Map<String, Object> priceMap, String computerip, int type, int billType, int isnocashboxflag, List<String> qrCodes, int isbuyin) {
        String dishesData = "";
        List<Billdetailedlist> billdetailedlistList = billdetailedlists;
        //剔除退菜菜品
        billdetailedlistList = billPriceService.getDishesAfterBack(billdetailedlistList);
        //合并菜品
        billdetailedlistList = billPriceService.mergeDishes(billdetailedlistList, 0);
        //pos小票
        String posdishesData = getPosDishesDate(billlist, billdetailedlistList, table, 1, billType, 1, 58);
        List<Ognbasestationprebillloc> list = new ArrayList<>();
        if (computerip != null && computerip.equals("dcb")) {
            Map<String, Object> m = new HashMap<>();
            m.put("tableno", table.getTableno());
            // type 1 and any other type query different prebill location keys.
            if (type == 1) {
                m.put("pibguid", "3");
                m.put("pibguid58", "43");
            } else {
                m.put("pibguid", "4");
                m.put("pibguid58", "44");
            }

            list = ognbasestationprebilllocDao.getByTableno(m);
        }
        for (Printerdevicetypebill printerdevicetypebill : printerDevices) {
            Printerdevice printerdevice = new Printerdevice();
            if (computerip != null && computerip.equals("dcb")) {
                // In the dcb case a device is kept only if its pdguid appears among the table's
                // prebill locations, and it is then looked up by guid alone, without the IP.
                if (!list.stream().map(i -> i.getPdguid()).collect(Collectors.toList()).contains(printerdevicetypebill.getPdguid())) {
                    continue;
                }
                printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
                if (printerdevice == null) continue;
            } else {
                printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
                // Otherwise the device must match this IP, and devices with local/remote flag 0
                // are skipped.
                if (printerdevice == null || printerdevice.getLocalorremoteflag() == 0)
                    continue;
            }
            // Rows are read again per device with refunded dishes kept and no merging, so each
            // device's own printbackdishes setting below starts from the same unfiltered rows. The
            // billdetailedlists parameter is replaced here.
            billdetailedlists = getBilldetailedlist(billlist.getBillid(), billType, 1, 0, null, null);
            String headData = getHeadData(table, printerdevicetypebill, printerdevice, billlist, billdetailedlists, priceMap, userinfo, type, billType, isnocashboxflag, qrCodes, printerdevice.getPapertype());
            getdishesList(billdetailedlists, table);
            if (printerdevicetypebill.getPrintbackdishes() == 0)
                billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
            billdetailedlists = billPriceService.mergeDishes(billdetailedlists, printerdevicetypebill.getPrintbackdishes());
            // After merging, rows whose count nets to zero are dropped so they do not print.
            billdetailedlists = billdetailedlists.stream().filter(i -> i.getCount() != 0).collect(Collectors.toList());
            // Uses only the first parameter row. An empty table throws IndexOutOfBoundsException.
            Parametersetting parametersetting = (Parametersetting) parametersettingDao.getAll().get(0);
            // The alternate dishes layout is used only when isprint is 1 and the paper is 80 wide.
            // Every other case uses getDishesDate.
            if (parametersetting.getIsprint() == 1 && printerdevice.getPapertype() == 80) {
                dishesData = getDishesDate2(billlist, billdetailedlists, table, printerdevicetypebill.getPrintbackdishes(), billType, printerdevicetypebill.getPrintcategorysub(), printerdevice.getPapertype());
            } else {
                dishesData = getDishesDate(billlist, billdetailedlists, table, printerdevicetypebill.getPrintbackdishes(), billType, printerdevicetypebill.getPrintcategorysub(), printerdevice.getPapertype());
            }
            //记录
            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevicetypebill.getPdguid());
            printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            // For buy-in prints a single copy is forced, ignoring the configured count.
            if (isbuyin == 0) {
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            } else {
                printerinfo.setPrintercount(1);
            }
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            printerinfo.setHeaddata(headData);
            printerinfo.setDishesdata(dishesData);
            printerinfoDao.insert(printerinfo);
            // The anonymous Thread below can only capture effectively final locals, and
            // printerdevice is reassigned, so this copy is what the thread reads.
            Printerdevice finalPrinterdevice = printerdevice;
            // Only when type is not 1 and isbuyin is 1. The thread runs after this method may have
            // returned, so its records can land after the POS ticket text is handed back.
            if (type != 1 && isbuyin == 1) {
                new Thread() {
                    @Override
                    public void run() {
                        List<Memberprinterinfo> memberprinterinfo = memberprinterinfoDao.getBybillid(billlist.getBillid());
                        if (memberprinterinfo != null && memberprinterinfo.size() > 0) {
                            // One Printerinfo is reused for every member row. getPrintinfo
                            // overwrites its fields, including a new taskgroup, before each
                            // insert, while count, sender and device stay as set here.
                            Printerinfo p = new Printerinfo();
                            p.setPrintercount(1);
                            p.setSenderguid(finalPrinterdevice.getComputerip());
                            p.setPdguid(printerdevicetypebill.getPdguid());
                            for (Memberprinterinfo m : memberprinterinfo) {
                                getPrintinfo(m, p);
                                printerinfoDao.insert(p);
                            }
                        }
                    }
                }.start();
            }
        }
        return posdishesData;
    }

    /**
     * Copies a stored member print record onto the target. Sender, device and copy count are left
     * as the caller set them, and a new task group is assigned.
     */
    void getPrintinfo(Memberprinterinfo memberprinterinfo, Printerinfo printerinfo) {
        printerinfo.setInfogroupname(memberprinterinfo.getInfogroupname());
        printerinfo.setPibguid(memberprinterinfo.getPibguid());
        printerinfo.setPitguid(memberprinterinfo.getPitguid());
        printerinfo.setStatus(0);
        printerinfo.setCreatedate(new Date());
        printerinfo.setDishesdata(memberprinterinfo.getDishesdata());
        printerinfo.setHeaddata(memberprinterinfo.getHeaddata());
        printerinfo.setTaskgroup(UUID.randomUUID().toString());
        printerinfo.setCuttype(memberprinterinfo.getCuttype());
        printerinfo.setBypdguid(memberprinterinfo.getBypdguid());
    }

    /**
     * Mutates the rows in place, stamping the table number as source and clearing every remark
     * before the head is printed.
     */
    void getdishesList(List<Billdetailedlist> billdetailedlists, Table table) {
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            billdetailedlist.setSourcetableno(table.getTableno());
            billdetailedlist.setRemark("");
        }
    }

    /**
     * Maps a bill type code to the query keys for printer bills. A code with no case, such as 24,
     * leaves the map empty.
     */
    private List<Printerdevicetypebill> getPrinterDeviceTypeBill(int type) {
        Map<String, Object> map = new HashMap<>();
        switch (type) {
            case 1:
                map.put("pitguid", "1");
                map.put("pibguid", "1");
                map.put("pibguid58", "41");
                break;
            case 2:
                map.put("pitguid", "1");
                map.put("pibguid", "21");
                map.put("pibguid58", "61");
                break;
            case 3:
                map.put("pitguid", "1");
                map.put("pibguid", "22");
                map.put("pibguid58", "62");
                break;
            case 4:
                map.put("pitguid", "1");
                map.put("pibguid", "63");
                map.put("pibguid58", "63");
                break;
            case 5:
                map.put("pitguid", "1");
                map.put("pibguid", "24");
                map.put("pibguid58", "64");
                break;
            case 6:
                map.put("pitguid", "1");
                map.put("pibguid", "3");
                map.put("pibguid58", "43");
                break;
            case 7:
                map.put("pitguid", "1");
                map.put("pibguid", "4");
                map.put("pibguid58", "44");
                break;
            case 8:
                map.put("pitguid", "1");
                map.put("pibguid", "5");
                map.put("pibguid58", "45");
                break;
            case 9:
                map.put("pitguid", "1");
                map.put("pibguid", "6");
                map.put("pibguid58", "46");
                break;
            case 10:
                map.put("pitguid", "1");
                map.put("pibguid", "2");
                map.put("pibguid58", "42");
                break;
            case 11:
                map.put("pitguid", "1");
                map.put("pibguid", "19");
                map.put("pibguid58", "59");
                break;
            case 12:
                map.put("pitguid", "1");
                map.put("pibguid", "18");
                map.put("pibguid58", "58");
                break;
            case 13:
                map.put("pitguid", "1");
                map.put("pibguid", "17");
                map.put("pibguid58", "57");
                break;
            case 14:
                map.put("pitguid", "1");
                map.put("pibguid", "11");
                map.put("pibguid58", "51");
                break;
            case 15:
                map.put("pitguid", "2");
                map.put("pibguid", "8");
                map.put("pibguid58", "48");
                break;
            case 16:
                map.put("pitguid", "2");
                map.put("pibguid", "7");
                map.put("pibguid58", "47");
                break;
            case 17:
                map.put("pitguid", "2");
                map.put("pibguid", "10");
                map.put("pibguid58", "50");
                break;
            case 18:
                map.put("pitguid", "2");
                map.put("pibguid", "9");
                map.put("pibguid58", "49");
                break;
            case 19:
                map.put("pitguid", "3");
                map.put("pibguid", "13");
                map.put("pibguid58", "53");
                break;
            case 20:
                map.put("pitguid", "4");
                map.put("pibguid", "12");
                map.put("pibguid58", "52");
                break;
            case 21:
                map.put("pitguid", "5");
                map.put("pibguid", "14");
                map.put("pibguid58", "54");
                break;
            case 22:
                map.put("pitguid", "5");
                map.put("pibguid", "15");
                map.put("pibguid58", "55");
                break;
            case 23:
                map.put("pitguid", "5");
                map.put("pibguid", "16");
                map.put("pibguid58", "56");
                break;
            case 25:
                //打开钱箱
                map.put("pitguid", "1");
                map.put("pibguid", "25");
                map.put("pibguid58", "65");
                break;
            case 26:
                map.put("pitguid", "1");
                map.put("pibguid", "26");
                map.put("pibguid58", "66");
                break;
        }
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        return printerdevicetypebills;
    }

    //外观：包含账单头数据
    private String getHeadData(Table table, Printerdevicetypebill printerdevicetypebill, Printerdevice printerdeivce,
                    Billlist billlist, List<Billdetailedlist> billdetailedlists, Map<String, Object> priceMap, Userinfo userinfo, int type,
                                              int billType, int isnocashboxflag, List<String> qrCodes, int paperType) {
        List<Organizations> organizations = new ArrayList<>();
        organizations = organizationsDao.getAll();
        Userinfo useep = new Userinfo();
        useep = userinfoDao.get(billlist.getUseepid());

        Userinfo payUser = new Userinfo();
        payUser = userinfoDao.get(billlist.getPayuserid());

        // SimpleDateFormat is not thread-safe, so each call builds its own instead of sharing one
        // across this singleton service.
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        HeadData headData = new HeadData();
        Businessloc businessloc = new Businessloc();
        businessloc = businesslocDao.get(table.getBlid());
        headData.setGuid(businessloc.getGuid());
        headData.setBlname(businessloc.getBlname());
        headData.setTableno(table.getTableno());
        headData.setTablename(table.getTablename());

        // When billType is 0 the current time is printed. Otherwise type 1 uses the recovery time
        // and any other type uses the pay time.
        if (billType != 0) {
            if (type == 1) {
                headData.setTime(sp.format(billlist.getRecovetime()));
            } else {
                headData.setTime(sp.format(billlist.getPaytime()));
            }
        }else{
            headData.setTime(sp.format(new Date()));
        }

        headData.setMember(billlist.getMember());
        headData.setTaskname(printerdevicetypebill.getPitaliasname());
        headData.setPostagename(printerdevicetypebill.getPibaliasname());
        // The four amounts are summed as doubles and printed with String.valueOf, so 100 + 0 + 5 +
        // 10 prints as "115.0", not "115".
        headData.setBusinessfactualincome(String.valueOf(billlist.getConsume() + billlist.getNoconsume() + billlist.getTeaamount() + billlist.getServiceamount()));
        // This is provisional. When billType is not 0, it is rewritten below with the "(补)"
        // suffix. A zero printedlines count always prints as blank.
        headData.setTargettableno(billlist.getPrintedlines() == 0 ? "" : billlist.getPrintedlines() + "");
        // This is cleared here and overwritten near the end from priceMap's "candiscount".
        headData.setTargettablename("");
        if (type == 1) {
            headData.setCountnum(billlist.getPrintedlines());
            if (table.getTablecode() != null && !table.getTablecode().equals("")) {
                // The same prefix is put on every QR/picture field in this head (table code,
                // invoice pictures, checkoutorprecode).
                headData.setTablecode("tupiantupian" + table.getTablecode());
                headData.setDiningtime("自助结账二维码");
                headData.setSaulpaytext("自助结账请扫码，可以使用支付宝或微信扫码支付，专享线上优惠，支持使用会员消费+微信支付/支付宝支付结账");
            }

            Map<String,Double> map;
            map=billPriceService.getMemberPrice(billdetailedlists,0);
            // This unboxes the result, so getMemberPrice must always return a "pricediff" entry.
            double x=map.get("pricediff");

            // The member-card hint appears only if the bill is not already member-priced, dstype
            // is not 3, and a price difference exists. The difference is shown to two decimals,
            // e.g. 3.5 prints as "3.50".
            if(billlist.getMemberpriceflag()!=1&&billlist.getDstype()!=3&&x!=0) {
                headData.setZdremark("温馨提示：办理会员卡可享受会员价优惠" + String.format("%.2f",x) + "元!");
            }
        } else {
            headData.setCountnum(billlist.getPaylines());
            headData.setPrintlines(billlist.getPrintedlines());
            headData.setZdremark((billlist.getBillremark() == null || billlist.getBillremark().equals("")) ? "" : ("备注:" + billlist.getBillremark()));
            //现金是否开箱
            if (billType == 0) {
                headData.setIsnocashboxflag(isnocashboxflag);
            }
            //添加电子发票
            if (!Utils.isListNull(qrCodes)) {
                headData.setInvoicetext("开具发票请扫码（部分支付方式支付的金额不可开发票）根据相关税法规定电子发票与纸质发票具有同等的法律效力，电子发票的开票日期同网上申请电子发票的日期，如您需要当日的电子发票，请务必在消费当日扫码申请电子发票。电子发票二维码当月有效，扫码时请保持小票平整");
                headData.setInvoicetextmini("电子发票二维码");
                headData.setInvoicemoney("(发票额" + String.format("%.2f",billlist.getGrantinvoice()) + ")");
                // Only the first ten QR codes have slots. Any codes beyond ten are ignored without
                // notice.
                for (int i = 0; i < qrCodes.size(); i++) {
                    switch (i + 1) {
                        case 1:
                            headData.setInvoicecode1("电子发票码1");
                            headData.setInvoicepic1("tupiantupian" + qrCodes.get(i));
                            break;
                        case 2:
                            headData.setInvoicecode2("电子发票码2");
                            headData.setInvoicepic2("tupiantupian" + qrCodes.get(i));
                            break;
                        case 3:
                            headData.setInvoicecode3("电子发票码3");
                            headData.setInvoicepic3("tupiantupian" + qrCodes.get(i));
                            break;
                        case 4:
                            headData.setInvoicecode4("电子发票码4");
                            headData.setInvoicepic4("tupiantupian" + qrCodes.get(i));
                            break;
                        case 5:
                            headData.setInvoicecode5("电子发票码5");
                            headData.setInvoicepic5("tupiantupian" + qrCodes.get(i));
                            break;
                        case 6:
                            headData.setInvoicecode6("电子发票码6");
                            headData.setInvoicepic6("tupiantupian" + qrCodes.get(i));
                            break;
                        case 7:
                            headData.setInvoicecode7("电子发票码7");
                            headData.setInvoicepic7("tupiantupian" + qrCodes.get(i));
                            break;
                        case 8:
                            headData.setInvoicecode8("电子发票码8");
                            headData.setInvoicepic8("tupiantupian" + qrCodes.get(i));
                            break;
                        case 9:
                            headData.setInvoicecode9("电子发票码9");
                            headData.setInvoicepic9("tupiantupian" + qrCodes.get(i));
                            break;
                        case 10:
                            headData.setInvoicecode10("电子发票码10");
                            headData.setInvoicepic10("tupiantupian" + qrCodes.get(i));
                            break;
                    }
                }
            }
        }

        if(billType!=0){
            headData.setTargettableno(billlist.getPrintedlines() == 0 ? "" : billlist.getPrintedlines() + "(补)");
        }
        // A pay count above 1 marks the receipt with "(反结)". A count of 0 or 1 leaves this blank.
        if(billlist.getPaylines()>1){
            headData.setMoneyepno("(反结)");
        }else{
            headData.setMoneyepno("");
        }
        // If no user is found for the bill's payuserid, the operator passed in is printed instead.
        headData.setEpno(payUser == null ? userinfo.getEpno() : payUser.getEpno());
        headData.setEpname(payUser == null ? userinfo.getEpname() : payUser.getEpname());
        headData.setBillno(billlist.getBillno());
        headData.setMoneyepname(sp.format(billlist.getDatetime()));
        // Unlike payUser, there is no fallback here, so billlist's useepid must resolve to a user.
        headData.setUseepno(useep.getEpno());
        headData.setUseepname(useep.getEpname());
        // Only 58 and 80 are recognised widths. Any other width leaves member, other-consume,
        // preferential and pay info unset. Only memberinfo is defaulted to "" when its key is
        // absent.
        if (paperType == 58) {
            headData.setMemberinfo(priceMap.get("memberInfo58") == null ? "" : (String) priceMap.get("memberInfo58"));
            headData.setOtherconsume((String) priceMap.get("otherconsume58"));
            headData.setPreferential((String) priceMap.get("preferential58"));
            headData.setPayinfo((String) priceMap.get("payinfo58"));
        } else if (paperType == 80) {
            headData.setMemberinfo(priceMap.get("memberInfo") == null ? "" : (String) priceMap.get("memberInfo"));
            headData.setOtherconsume((String) priceMap.get("otherconsume"));
            headData.setPreferential((String) priceMap.get("preferential"));
            headData.setPayinfo((String) priceMap.get("payinfo"));
        }
        headData.setReceivableprice(String.valueOf(billlist.getTotalconsume()));
        //组织机构信息
        headData.setHotelname(organizations.get(0).getOgnname() == null ? "" : organizations.get(0).getOgnname());
        headData.setHoteltel(organizations.get(0).getOgntel() == null ? "" : organizations.get(0).getOgntel());
        headData.setHoteladdress(organizations.get(0).getOgnadd() == null ? "" : organizations.get(0).getOgnadd());
        headData.setTargettablename((String) priceMap.get("candiscount"));
        headData.setPicdata(1);
        headData.setCategoryremark("");
        if (priceMap.get("checkoutorprecode") != null && !priceMap.get("checkoutorprecode").equals("")) {
            headData.setCheckoutorprecode("tupiantupian" + priceMap.get("checkoutorprecode").toString());
        }
        // A serialization failure returns "" rather than throwing, so callers must treat an empty
        // string as "no head data".
        ObjectMapper mapper = new ObjectMapper();
        try {
            String s = mapper.writeValueAsString(headData);
            return s;
        } catch (JsonProcessingException e) {
            return "";
        }
    }

    //按字符长度换行
    public String newlineDishesname(String dishesname, int papertype, int ispackage) {
        String dishesName = "";
        //主要用来截取对应的字符串长度,超过18字节,就用换行处理
        if (papertype == 80) {
            // getBytes uses the platform default charset, so the 18-byte threshold depends on that
            // charset.
            log.info("名字长度" + dishesname.getBytes().length);
            // Wrapping cuts by characters, not bytes. For example, a 40-byte ASCII name gives
            // linenum 2, producing two 9-character lines each ending in \r\n, followed by the
            // remaining 22 characters. A name of exactly 18 bytes is not wrapped.
            int linenum = dishesname.getBytes().length / 18;
            String dishesnamenew = dishesname;
            String otherstr = "";
            if (dishesname.getBytes().length > 18) {
                for (int m = 0; m <= linenum; m++) {
                    if (m == linenum) {
                        dishesName += dishesnamenew;
                    } else {
                        otherstr = dishesnamenew.substring(0, 9);
                        dishesnamenew = dishesnamenew.substring(9);
                        dishesName += otherstr + "\r\n";
                    }
                }
            } else {
                dishesName = dishesname;
            }
        } else if (papertype == 58) {
            int linenum = dishesname.getBytes().length / 18;
            String dishesnamenew = dishesname;
            String otherstr = "";
            if (dishesname.getBytes().length > 18) {
                for (int m = 0; m <= linenum; m++) {
                    if (m == linenum) {
                        dishesName += dishesnamenew;
                    } else {
                        otherstr = dishesnamenew.substring(0, 9);
                        dishesnamenew = dishesnamenew.substring(9);
                        dishesName += otherstr + "\r\n";
                    }
                }
            } else {
                dishesName = dishesname;
            }
        } else {
            // Other paper widths return the name unchanged.
            dishesName = dishesname;
        }
        return dishesName;
    }

    /*
     * Renders bill lines into fixed-width receipt text: dish rows, package children, practice rows,
     * report-category subtotals and two group subtotals.
     */

    /**
     * 得到菜品的打印字符串
     *
     * @param categoryFlag 是否报表汇总
     * @param papertype 小票宽度
     */
    private String getDishesDate(Billlist billhui,
                                 List<Billdetailedlist> billdetailedlists, Table table,
                                 int flag, int billType, int categoryFlag, int papertype) {
        // Formats counts without grouping or trailing zeros, keeping up to 11 decimals: 2.0 prints
        // "2", 1.5 prints "1.5", 1234 prints "1234".
        DecimalFormat decimalFormat = new DecimalFormat(
                "###################.###########");
        // Null or empty input returns an empty string rather than a JSON array. A serialization
        // failure at the end does the same.
        if (billdetailedlists == null || billdetailedlists.size() == 0)
            return "";
        // isglmealmark is 0 on every path, so getBilldetaillist always receives 0.
        int isglmealmark = 0;
        if (billhui.getMealflag() > 0)
            isglmealmark = 0;//关闭功能
        // The wide widths are the default; only papertype 58 switches to the narrow set, so any
        // other value prints with the wide widths. size is the number of dashes in the separator.
        int size = 41;
        // Both subtotal forms end at one column. The mid-list text is measured against
        // categorysize and then gets four asterisks in front, so 36 + 4 = 40 on wide paper and 28
        // + 4 = 32 on 58. That equals categorylastsize, which is used where the asterisks are
        // already part of the measured name.
        int categorysize = 36;
        int categorylastsize = 40;
        // notcheapsize is 2 less than cheapsize (16 and 14, 8 and 6). The non-participating label
        // is longer by the one character 不.
        int cheapsize = 16;
        int notcheapsize = 14;
        if (papertype == 58) {
            size = 32;
            categorysize = 28;
            categorylastsize = 32;
            cheapsize = 8;
            notcheapsize = 6;
        }
        String dishesDataStr = "";
        Dictionary dictionary = new Dictionary();
        Practice practice = new Practice();
        Reportcategory reportcategory = new Reportcategory();
        String dishesName = ""; // 菜品名称
        double dishesCount = 0; // 菜品数量
        double cheapricetotal = 0;// 优惠菜品总额
        double notcheapricetotal = 0;// 非优惠菜品总额
        String cheaptotalstr = "";
        String notcheaptotalstr = "";
        String dishesPrice = ""; // 菜品单价
        String dishesTotalPrice = ""; // 菜品总价
        String blankStr = ""; // 空格字符串
        String rcStr = "";// 报表汇总字符串
        int dishesnumber = 0; //菜品序号
        // rcid 0 means no report-category group is open yet.
        int rcid = 0;
        String rcName = "";
        double rcAmount = 0;
        // Header widths 18, 5, 8 (wide paper only) and 9 must stay equal to the widths of the data
        // rows, so each heading sits over its column.
        blankStr = ComputeUtil.getBlank("菜品名称", 18); // 打印头部

        dishesDataStr += "菜品名称";
        dishesDataStr += blankStr;

        blankStr = ComputeUtil.getBlank("数量", 5);
        dishesDataStr += blankStr;

        dishesDataStr += "数量";
        if (papertype == 80) {
            blankStr = ComputeUtil.getBlank("单价", 8);
            dishesDataStr += (blankStr);
            dishesDataStr += "单价";
        }
        blankStr = ComputeUtil.getBlank("金额", 9);
        dishesDataStr += (blankStr);
        dishesDataStr += ("金额");
        dishesDataStr += "\r\n";
        // 分隔横线
        for (int i = 0; i < size; i++) {
            dishesDataStr += "-";
        }
        dishesDataStr += "\r\n";
        //得到当前的营收方式
        int dstype = 0;
        // dstype of the summary bill drives the member-price rule in the split and the labels and
        // prefixes below.
        dstype = billhui.getDstype();
        Bill bill = new Bill();
        Billlist billlist = new Billlist();
        // billType 0 reads through billlistDao and billdetailedlistDao; any other value reads
        // through billDao and billdetailedDao. Only the first row's billid is read, so all rows
        // passed in are taken to belong to one bill.
        if (billType == 0) {
            billlist = this.billlistDao.get(billdetailedlists.get(0).getBillid());
        } else {
            bill = this.billDao.get(billdetailedlists.get(0).getBillid());
        }
        List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<Billdetailedlist>();//参与菜品
        List<Billdetailedlist> billdetaileds = new ArrayList<Billdetailedlist>();//不参与
        // Splits the top-level lines into a participating list and a non-participating list. The
        // two lists print as two groups in that order, and list order is print order. Rows with a
        // nonzero packageitemid are package children; they are never placed here directly, only
        // right after their parent.
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            if (billdetailedlist.getPackageitemid() != 0)
                continue;
            // With dstype 3, a line whose price differs from pricea participates when it is not
            // free, its special-offer value equals 0 and dandiscountflag is not 1. Objects.equals
            // lets a null special-offer value fail this test instead of throwing.
            if (dstype == 3 && billdetailedlist.getPrice() != billdetailedlist.getPricea()
                    && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)
                    && billdetailedlist.getDandiscountflag() != 1) {
                Cheapbilldetaileds.add(billdetailedlist);
                if (billdetailedlist.getPackageflag() == 1) {
                    // Children whose packageitemid equals the parent's billdetailedid are appended
                    // right after the parent, in input order, so each package prints as one block.
                    Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                    // For a package ordered more than once, rows with packagezfflag 2 whose parent
                    // is not in the passed list are looked up through the DAO. They are kept when
                    // that parent has the same dishesid. These rows always go to the
                    // non-participating list, whichever group the package itself joined.
                    if (billdetailedlist.getCount() > 1) {
                        for (Billdetailedlist b : billdetailedlists) {
                            if (b.getPackagezfflag() == 2) {
                                List<Billdetailedlist> a = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                if (a.size() == 0) {
                                    if (billType == 0) {
                                        Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                        if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                            billdetaileds.add(b);
                                        }
                                    } else {
                                        Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                        if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                            billdetaileds.add(b);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Outside the dstype 3 case above, a line at discount 100 that is not marked
                // fullcut goes to the non-participating group. Every other line participates
                // unless its dandiscountflag is 1.
                if (billdetailedlist.getDiscount() == 100 && billdetailedlist.getFullcutflag() != 1) {//不参与
                    billdetaileds.add(billdetailedlist);
                    if (billdetailedlist.getPackageflag() == 1) {
                        billdetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                        if (billdetailedlist.getCount() > 1) {
                            for (Billdetailedlist b : billdetailedlists) {
                                if (b.getPackagezfflag() == 2) {
                                    List<Billdetailedlist> a = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                    if (a.size() == 0) {
                                        if (billType == 0) {
                                            Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                            if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                billdetaileds.add(b);
                                            }
                                        } else {
                                            Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                            if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                billdetaileds.add(b);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (billdetailedlist.getDandiscountflag() != 1) {
                        Cheapbilldetaileds.add(billdetailedlist);
                        if (billdetailedlist.getPackageflag() == 1) {
                            Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                            if (billdetailedlist.getCount() > 1) {
                                for (Billdetailedlist b : billdetailedlists) {
                                    if (b.getPackagezfflag() == 2) {
                                        List<Billdetailedlist> a = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                        if (a.size() == 0) {
                                            if (billType == 0) {
                                                Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                                if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                    billdetaileds.add(b);
                                                }
                                            } else {
                                                Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                                if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                    billdetaileds.add(b);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        billdetaileds.add(billdetailedlist);
                        if (billdetailedlist.getPackageflag() == 1) {
                            billdetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                            if (billdetailedlist.getCount() > 1) {
                                for (Billdetailedlist b : billdetailedlists) {
                                    if (b.getPackagezfflag() == 2) {
                                        List<Billdetailedlist> a = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                        if (a.size() == 0) {
                                            if (billType == 0) {
                                                Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                                if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                    billdetaileds.add(b);
                                                }
                                            } else {
                                                Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                                if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                    billdetaileds.add(b);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Participating lines print first. dishesnumber, rcid, rcName and rcAmount carry from line
        // to line, so the order of this list drives numbering and category grouping.
        for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
            // Reset for every line; only package parents fill it.
            double rpjiajiaAmount = 0;//商品的所有加价及备注加价价格
            String dishesname = billdetailedlist.getDishesname();
            //如果是合并支付
            if (billdetailedlist.getMealmark() == 1) {
                List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForGroup(billdetailedlist);
                //根据账单详情获取会员
                if (billdetailedMember != null && billdetailedMember.size() > 0) {
                    int isend = 0;
                    // rcamountjl keeps the running category sum from before the member rows for
                    // the helper, and rcAmount restarts at 0. Each printed member's membernum ×
                    // pricea is added to rcAmount. rpjiajiaAmount is always 0 on this path.
                    double rcamountjl = rcAmount;
                    rcAmount = 0;
                    for (BilldetailedMember b : billdetailedMember) {
                        if (b.getPayflag() == 1)//已结
                            continue;
                        if (b.getMembernum() <= 0)//加菜人数
                            continue;
                        Billdetailedlist billdetailed = new Billdetailedlist();
                        billdetailed.setDishesname(b.getMembername() + '-' + dishesname);
                        getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed, isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(), billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());
                        String ptintdishesinfo = getMealmarkdishes(dishesTotalPrice, cheapsize, categorylastsize, billdetaileds, Cheapbilldetaileds, categorysize, rcamountjl, rcName, rcid, billdetailed, flag, billType, dishesnumber, table, dstype, categoryFlag, papertype);
                        // A null or empty result prints nothing and leaves the numbering and
                        // category state untouched.
                        if (ptintdishesinfo != null) {
                            if (ptintdishesinfo.equals(""))
                                continue;
                            reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            dishesTotalPrice = String.format("%.2f", b.getMembernum() * b.getPricea() == 0 ? 0 : b.getMembernum() * b.getPricea());
                            if (dishesTotalPrice != null && !dishesTotalPrice.equals(""))
                                rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            // The helper has already received dishesnumber from before this
                            // increment.
                            ++dishesnumber;
                            dishesDataStr += ptintdishesinfo;
                            // An extra line break is written only when this is the last
                            // participating row.
                            if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                                dishesDataStr += ("\r\n");
                            }
                        }
                    }
                }
            } else {
                // mealmark 2 zeroes price, pricea and practiceamount on the row object itself, so
                // the caller's list holds the zeroed values after this call. Setting packageitemid
                // to 0 also makes a package child print as a numbered top-level line.
                if (billdetailedlist.getMealmark() == 2) {
                    billdetailedlist.setPackageitemid(0);
                    billdetailedlist.setPricea(0.00);
                    billdetailedlist.setPrice(0.00);
                    billdetailedlist.setPracticeamount(0.00);
                }
                rcStr = "";
                dishesName = ""; // 菜品名称
                dishesCount = 0; // 菜品数量
                dishesPrice = ""; // 菜品单价
                dishesTotalPrice = ""; // 菜品总价
                blankStr = ""; // 空格字符串
                // Weighed items (isnoweighing 1) with czcount 0 are left off the receipt entirely
                // and add nothing to any subtotal.
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {//未快餐称重
                    continue;
                }
                // flag 0 hides lines with a count of zero or below. Any other flag prints them,
                // and negative counts then get the (退) prefix.
                if (flag == 0 && billdetailedlist.getCount() <= 0)
                    continue;
                dishesName += billdetailedlist.getDishesname();
                // Only top-level lines are numbered. Package children print under their parent
                // with a "  --" prefix and no number.
                if (billdetailedlist.getPackageitemid() == 0) {
                    ++dishesnumber;
                    // For a package parent, rpjiajiaAmount collects the surcharges of this line.
                    // When count is above 1, it also collects those of every other line on the
                    // same bill with the same dishesid. It feeds only the report-category sum, not
                    // the printed line amount or the group subtotal.
                    if (billdetailedlist.getPackageflag() == 1) {
                        if (billType == 0) {
                            rpjiajiaAmount = this.billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if (billdetailedlist.getCount() > 1) {
                                List<Billdetailedlist> billdetailedlistList = this.billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(item -> item.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b : bs) {
                                    if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                        double rpjiajiaAmountnew = this.billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                        rpjiajiaAmount += rpjiajiaAmountnew;
                                    }
                                }
                            }
                        } else {
                            rpjiajiaAmount = this.billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if (billdetailedlist.getCount() > 1) {
                                List<Billdetailedlist> billdetailedlistList = this.billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(item -> item.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b : bs) {
                                    if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                        double rpjiajiaAmountnew = this.billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                        rpjiajiaAmount += rpjiajiaAmountnew;
                                    }
                                }
                            }
                        }
                    }
                    // The dictionary name for dnid is appended only when this dish has more than
                    // one Menudishesprice row on this menu.
                    List<Menudishesprice> menudishesprice = this.menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1) {
                        dictionary = this.dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName += "/" + dictionary.getDnname();
                    }
                    // Each prefix goes in front of those already added, so the last one applied is
                    // leftmost. A free line with count -1 named 鱼 becomes "(退)(赠)鱼", and after
                    // numbering "3.(退)(赠)鱼".
                    if (billdetailedlist.getFreeflag() == 1) {
                        dishesName = "(赠)" + dishesName;
                    }
                    if (billdetailedlist.getCount() < 0)
                        dishesName = "(退)" + dishesName;
                    if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
                        dishesName = "(特)" + dishesName;
                    }
                    // Both billType branches set the same labels. The labels are shared across the
                    // whole loop, so the last participating line that matches decides the wording
                    // of both group subtotals. If no line matches, both labels stay empty and the
                    // subtotals print without text.
                    if (billType == 0) {
                        if (dstype == 3
                                && (billdetailedlist.getDiscount() != 100 || billdetailedlist
                                .getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            cheaptotalstr = "****参与会员优惠菜品小计";
                            notcheaptotalstr = "****不参与会员优惠菜品小计";
                        } else if (billdetailedlist.getDiscount() != 100) {
                            if (billdetailedlist.getDandiscountflag() == 1)
                                dishesName = "(折)" + dishesName;
                            cheaptotalstr = "****参与折扣优惠菜品小计";
                            notcheaptotalstr = "****不参与折扣优惠菜品小计";
                        }
                    } else {
                        if (dstype == 3
                                && (billdetailedlist.getDiscount() != 100 || billdetailedlist
                                .getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            cheaptotalstr = "****参与会员优惠菜品小计";
                            notcheaptotalstr = "****不参与会员优惠菜品小计";
                        } else if (billdetailedlist.getDiscount() != 100) {
                            if (billdetailedlist.getDandiscountflag() == 1)
                                dishesName = "(折)" + dishesName;
                            cheaptotalstr = "****参与折扣优惠菜品小计";
                            notcheaptotalstr = "****不参与折扣优惠菜品小计";
                        }
                    }
                    // Checked last, so a fullcut line overrides the member and discount wording
                    // for both labels.
                    if (billdetailedlist.getFullcutflag() == 1) {
                        cheaptotalstr = "****参与满减优惠菜品小计";
                        notcheaptotalstr = "****不参与满减优惠菜品小计";
                    }
                    if (billdetailedlist.getIsnoweighing() == 1
                            && billdetailedlist.getCzcount() == 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        cheapricetotal = cheapricetotal
                                + Double.parseDouble(String.format("%.2f", 0.00));
                    } else if (billdetailedlist.getIsnoweighing() == 1) {
                        dishesCount = billdetailedlist.getCzcount() == 0
                                ? billdetailedlist.getCount()
                                : billdetailedlist.getCzcount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        dishesTotalPrice = String.format("%.2f",
                                ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0
                                        ? 0
                                        : dishesCount * billdetailedlist.getPricea());
                        cheapricetotal = cheapricetotal + Double
                                .parseDouble(String.format("%.2f",
                                        ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0
                                                ? 0
                                                : ComputeUtil.mul(dishesCount,
                                                billdetailedlist.getPricea())));
                    } else {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        // The "== 0 ? 0" guard turns a negative zero into 0, for example a zero
                        // price on a line with count -1, so it prints "0.00" rather than "-0.00".
                        dishesTotalPrice = String.format("%.2f",
                                dishesCount * billdetailedlist.getPricea() == 0
                                        ? 0
                                        : dishesCount * billdetailedlist.getPricea());
                        // Each line is rounded to two decimals before it is added, so the group
                        // subtotal equals the sum of the printed amounts: 3 × 3.333 = 9.999 prints
                        // and adds 10.00. String.format uses the default locale, so this parse
                        // needs a locale whose decimal separator is a dot.
                        cheapricetotal = cheapricetotal + Double
                                .parseDouble(String.format("%.2f",
                                        dishesCount * billdetailedlist.getPricea() == 0
                                                ? 0
                                                : dishesCount * billdetailedlist.getPricea()));
                    }
                    // With categoryFlag 1, lines are grouped by the father of their report
                    // category. When the father changes, the finished group's subtotal prints
                    // before the current line and a new sum starts. Lines of one father must be
                    // adjacent, or that father gets more than one subtotal. Example: 12.00 and
                    // 8.00 under one father, then 6.00 under another, prints 20.00 before the
                    // third line and restarts rcAmount at 6.00.
                    if (categoryFlag == 1) {
                        reportcategory = this.reportcategoryDao.get(billdetailedlist.getRcid());
                        if (rcid == 0) {
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            // The category sum includes rpjiajiaAmount, so a package's surcharges
                            // appear in its category subtotal but not in its printed line amount.
                            rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        } else {
                            if (rcid != reportcategory.getFatherid()) {
                                // Printed before the current line, so it closes the previous
                                // father's group. The text is measured without the asterisks added
                                // in front.
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorysize);
                                rcStr = rcStr + "****" + rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                rcStr = rcStr + "\r\n";
                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                                dishesDataStr += rcStr;
                            } else {
                                rcAmount += +Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            }
                        }
                    }
                    // The number prefix counts toward the 9-character and 18-byte limits below.
                    dishesName = dishesnumber + "." + dishesName;
                    // Names over 9 characters are measured in bytes of the platform default
                    // charset against the 18-wide name column. Top-level names go through
                    // newlineDishesname whatever their byte length; child and practice rows call
                    // it only past 18 bytes.
                    if (dishesName.length() > 9) {
                        if (papertype == 58) {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18 / 9) * 9), 18);
                            }
                            dishesName = newlineDishesname(dishesName, papertype, 0);
                        } else {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18) * 9), 18);
                            }
                            dishesName = newlineDishesname(dishesName, papertype, 0);
                        }
                    } else {
                        dishesName = dishesName.length() > 9 ? dishesName
                                .substring(0, 9) : dishesName;
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }
                    dishesDataStr += dishesName;
                    dishesDataStr += blankStr;
                    // Count, price and amount get their padding before the value, so those columns
                    // line up on the right, while the name column pads after. Widths 5, 8 and 9
                    // must match the header.
                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (decimalFormat.format(dishesCount));
                    // The unit price column exists only for papertype 80. Any other value leaves
                    // it out, even though values other than 58 use the wide widths.
                    if (papertype == 80) {
                        blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                        dishesDataStr += (blankStr);
                        dishesDataStr += (dishesPrice);
                    }
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (dishesTotalPrice);
                    // Only the row whose billdetailedid matches the last list element closes the
                    // group. If it carries a practice, only a line break is written here and the
                    // subtotals follow its practice row. Otherwise the last report-category
                    // subtotal prints when categoryFlag is 1. The participating subtotal prints
                    // only when the non-participating group is non-empty, so a receipt with one
                    // group shows no group subtotal. If the last element was skipped above,
                    // neither subtotal appears.
                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (billdetailedlist.getPracticeid() != 0) {
                            dishesDataStr += ("\r\n");
                        } else {
                            if (billdetaileds.size() > 0) {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                                dishesDataStr += ("\r\n");
                                blankStr = ComputeUtil.getBlank(
                                        String.format("%.2f", cheapricetotal),
                                        cheapsize);
                                dishesDataStr += cheaptotalstr
                                        + blankStr;
                                dishesDataStr += String.format("%.2f", cheapricetotal);
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                            }
                        }
                    } else {
                        dishesDataStr += ("\r\n");
                    }
                } else {
                    // Package child row: the amount is the child's own rpjiajiaamount times count.
                    // In this group it is printed but not added to cheapricetotal or rcAmount.
                    dishesName = "  --" + dishesName;
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                    dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
                    List<Menudishesprice> menudishesprice = this.menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1) {
                        dictionary = this.dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName += ("/" + dictionary.getDnname());
                    }
                    // Up to 18 bytes, the name is padded to 18. Past that, padding is computed
                    // from the tail starting at character (bytes / 18) × 9, so 24 bytes gives
                    // index 9, and only then is the name rewrapped.
                    if (dishesName.length() > 9) {
                        if (papertype == 58) {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18) * 9), 18);
                                dishesName = newlineDishesname(dishesName, papertype, 1);
                            }
                        } else {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18) * 9), 18);
                                dishesName = newlineDishesname(dishesName, papertype, 1);
                            }
                        }
                    } else {
                        dishesName = dishesName.length() > 9 ? dishesName
                                .substring(0, 9) : dishesName;
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }
                    dishesDataStr += dishesName;
                    dishesDataStr += (blankStr);
                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (decimalFormat.format(dishesCount));
                    if (papertype == 80) {
                        blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                        dishesDataStr += (blankStr);
                        dishesDataStr += (dishesPrice);
                    }
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (dishesTotalPrice);
                    // Children follow their parent, so the last element is often a child. This
                    // repeats the group closing for that case.
                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (billdetaileds.size() > 0) {
                            if (billdetailedlist.getPracticeid() != 0) {
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                                dishesDataStr += ("\r\n");
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                dishesDataStr += cheaptotalstr + blankStr;
                                dishesDataStr += String.format("%.2f", cheapricetotal);
                                dishesDataStr += ("\r\n");
                            }
                        } else {
                            if (billdetailedlist.getPracticeid() != 0) {
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                            }
                        }
                    } else {
                        dishesDataStr += ("\r\n");
                    }
                }
                // A practice prints as its own "做法:" row under the dish, with its own count, price
                // and amount.
                if (billdetailedlist.getPracticeid() != 0) {
                    practice = this.practiceDao.get(billdetailedlist.getPracticeid());
                    if (practice != null) {
                        dishesName = "做法:" + practice.getPracticename();
                        // && binds tighter than ||, so the zero price applies to an unweighed item
                        // or to any package child.
                        if (billdetailedlist.getIsnoweighing() == 1
                                && billdetailedlist.getCzcount() == 0
                                || billdetailedlist.getPackageitemid() != 0) {//快餐称重或者套餐
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", 0.00);
                            dishesTotalPrice = String.format("%.2f", 0.00);
                            cheapricetotal = cheapricetotal
                                    + Double.parseDouble(String.format("%.2f", 0.00));
                        } else if (billdetailedlist.getPracticetype() == 0) {
                            // Per count when practicetype is 0. Otherwise valuationcount is both
                            // the multiplier and the printed count.
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String
                                    .format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {
                            dishesCount = billdetailedlist.getValuationcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                        }
                        if (dishesName.length() > 9) {
                            if (papertype == 58) {
                                if (dishesName.getBytes().length <= 18) {
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil
                                            .getBlank(dishesName.substring(
                                                    (dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil
                                            .getBlank(dishesName.substring(
                                                    (dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName
                                    .substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr += (dishesName);
                        dishesDataStr += (blankStr);
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr += (blankStr);
                        dishesDataStr += (decimalFormat.format(dishesCount));
                        if (papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr += (blankStr);
                            dishesDataStr += (dishesPrice);
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr += (blankStr);
                        // A zero practiceamount prints a literal 0.00, since 0 times a negative
                        // count would format as "-0.00".
                        if (billdetailedlist.getPracticeamount() == 0) {
                            dishesDataStr += (String.format("%.2f", 0.00));
                        } else {
                            dishesDataStr += (dishesTotalPrice);
                        }
                        // The practice amount is added to rcAmount whatever categoryFlag is, so it
                        // lands in the current report-category subtotal.
                        rcAmount += Double.valueOf(dishesTotalPrice);
                        // Same closing as for the dish row, now placed after the practice row. A
                        // group whose last line has a practice therefore ends with its subtotals
                        // under that practice.
                        if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                            if (billdetaileds.size() > 0) {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                                dishesDataStr += ("\r\n");
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                dishesDataStr += cheaptotalstr + blankStr;
                                dishesDataStr += String.format("%.2f", cheapricetotal);
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil
                                            .getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
                                                    categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                            }
                        } else {
                            dishesDataStr += ("\r\n");
                        }
                    }
                }
            }
        }
        // Category grouping restarts for the non-participating group; its first line overwrites
        // rcName and rcAmount when categoryFlag is 1. dishesnumber is not reset, so numbering
        // continues across both groups.
        rcid = 0;
        // Mirrors the loop above for non-participating lines, with three differences. Totals go to
        // notcheapricetotal, the subtotal label comes from the participating loop, and
        // member-price, discount and fullcut lines get a (会), (折) or (满) prefix instead.
        for (Billdetailedlist billdetailedlist : billdetaileds) {
            double rpjiajiaAmount = 0;//商品的所有加价及备注加价价格
            String name = billdetailedlist.getDishesname();
            //如果是合并支付
            if (billdetailedlist.getMealmark() == 1) {
                List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForGroup(billdetailedlist);
                //根据账单详情获取会员
                if (billdetailedMember != null && billdetailedMember.size() > 0) {
                    int isend = 0;
                    double rcamountjl = rcAmount;
                    rcAmount = 0;
                    for (BilldetailedMember b : billdetailedMember) {
                        if (b.getPayflag() == 1)//已结
                            continue;
                        if (b.getMembernum() <= 0)//加菜人数
                            continue;
                        Billdetailedlist billdetailed = new Billdetailedlist();
                        billdetailed.setDishesname(b.getMembername() + '-' + name);
                        getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed, isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(), billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());
                        // Same member rules as in the participating loop, padded with
                        // notcheapsize.
                        String printdishesinfo = getnochaearpMealmarkdishes(dishesTotalPrice, notcheapsize, categorylastsize, billdetaileds, Cheapbilldetaileds, categorysize, rcamountjl, rcName, rcid, billdetailed, flag, billType, dishesnumber, table, dstype, categoryFlag, papertype);
                        if (printdishesinfo != null) {
                            if (printdishesinfo.equals(""))
                                continue;
                            reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            dishesTotalPrice = String.format("%.2f", b.getMembernum() * b.getPricea() == 0 ? 0 : b.getMembernum() * b.getPricea());
                            if (dishesTotalPrice != null && !dishesTotalPrice.equals(""))
                                rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            ++dishesnumber;
                            dishesDataStr += printdishesinfo;
                            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                                dishesDataStr += ("\r\n");
                            }
                        }
                    }
                }
            } else {
                if (billdetailedlist.getMealmark() == 2) {
                    billdetailedlist.setPackageitemid(0);
                    billdetailedlist.setPricea(0.00);
                    billdetailedlist.setPrice(0.00);
                    billdetailedlist.setPracticeamount(0.00);
                }
                rcStr = "";
                dishesName = ""; // 菜品名称
                dishesCount = 0; // 菜品数量
                dishesPrice = ""; // 菜品单价
                dishesTotalPrice = ""; // 菜品总价
                blankStr = ""; // 空格字符串
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {//未快餐称重
                    continue;
                }
                if (flag == 0 && billdetailedlist.getCount() <= 0)
                    continue;
                dishesName += billdetailedlist.getDishesname();
                if (billdetailedlist.getPackageitemid() == 0) {
                    ++dishesnumber;
                    if (billdetailedlist.getPackageflag() == 1) {
                        if (billType == 0) {
                            rpjiajiaAmount = this.billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if (billdetailedlist.getCount() > 1) {
                                List<Billdetailedlist> billdetailedlistList = this.billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(item -> item.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b : bs) {
                                    if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                        double rpjiajiaAmountnew = this.billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                        rpjiajiaAmount += rpjiajiaAmountnew;
                                    }
                                }
                            }
                        } else {
                            rpjiajiaAmount = this.billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if (billdetailedlist.getCount() > 1) {
                                List<Billdetailedlist> billdetailedlistList = this.billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(item -> item.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b : bs) {
                                    if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                        double rpjiajiaAmountnew = this.billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                        rpjiajiaAmount += rpjiajiaAmountnew;
                                    }
                                }
                            }
                        }
                    }
                    List<Menudishesprice> menudishesprice = this.menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1) {
                        dictionary = this.dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName += ("/" + dictionary.getDnname());
                    }
                    if (billdetailedlist.getFreeflag() == 1) {
                        dishesName = "(赠)" + dishesName;
                    }
                    // Applied before (退) and (特), so a returned fullcut line reads "(退)(满)name".
                    if (billdetailedlist.getFullcutflag() == 1) {
                        dishesName = "(满)" + dishesName;
                    }
                    if (billdetailedlist.getCount() < 0)
                        dishesName = "(退)" + dishesName;
                    if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
                        dishesName = "(特)" + dishesName;
                    }
                    if (billType == 0) {
                        if (dstype == 3
                                && (billdetailedlist.getDiscount() != 100 || billdetailedlist
                                .getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            dishesName = "(会)" + dishesName;
                        } else if (billdetailedlist.getDiscount() != 100) {
                            dishesName = "(折)" + dishesName;
                        }
                    } else {
                        if (dstype == 3
                                && (billdetailedlist.getDiscount() != 100 || billdetailedlist
                                .getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            dishesName = "(会)" + dishesName;
                        } else if (billdetailedlist.getDiscount() != 100) {
                            dishesName = "(折)" + dishesName;
                        }
                    }
                    if (billdetailedlist.getIsnoweighing() == 1
                            && billdetailedlist.getCzcount() == 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        notcheapricetotal = notcheapricetotal
                                + Double.parseDouble(String.format("%.2f", 0.00));
                    } else if (billdetailedlist.getIsnoweighing() == 1) {
                        dishesCount = billdetailedlist.getCzcount() == 0
                                ? billdetailedlist.getCount()
                                : billdetailedlist.getCzcount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        dishesTotalPrice = String.format("%.2f",
                                ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0
                                        ? 0
                                        : ComputeUtil.mul(dishesCount,
                                        billdetailedlist.getPricea()));
                        notcheapricetotal = notcheapricetotal + Double
                                .parseDouble(String.format("%.2f",
                                        ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0
                                                ? 0
                                                : ComputeUtil.mul(dishesCount,
                                                billdetailedlist.getPricea())));
                    } else {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        dishesTotalPrice = String.format("%.2f",
                                dishesCount * billdetailedlist.getPricea() == 0
                                        ? 0
                                        : dishesCount * billdetailedlist.getPricea());
                        notcheapricetotal = notcheapricetotal + Double
                                .parseDouble(String.format("%.2f",
                                        dishesCount * billdetailedlist.getPricea() == 0
                                                ? 0
                                                : dishesCount * billdetailedlist.getPricea()));
                    }
                    if (categoryFlag == 1) {
                        reportcategory = this.reportcategoryDao.get(billdetailedlist.getRcid());
                        if (rcid == 0) {
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        } else {
                            if (rcid != reportcategory.getFatherid()) {
                                blankStr = ComputeUtil
                                        .getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
                                                categorysize);
                                rcStr = rcStr + "****" + rcName + "小计";

                                rcStr = rcStr + blankStr;

                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                rcStr = rcStr + "\r\n";
                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                                dishesDataStr += (rcStr);
                            } else {
                                rcAmount += +Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            }
                        }
                    }
                    dishesName = dishesnumber + "." + dishesName;
                    if (dishesName.length() > 9) {
                        if (papertype == 58) {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18) * 9), 18);
                                dishesName = newlineDishesname(dishesName, papertype, 0);
                            }
                        } else {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18) * 9), 18);
                                dishesName = newlineDishesname(dishesName, papertype, 0);
                            }
                        }
                    } else {
                        dishesName = dishesName.length() > 9 ? dishesName
                                .substring(0, 9) : dishesName;
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }
                    dishesDataStr += dishesName;
                    dishesDataStr += (blankStr);
                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (decimalFormat.format(dishesCount));
                    if (papertype == 80) {
                        blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                        dishesDataStr += (blankStr);
                        dishesDataStr += (dishesPrice);
                    }
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (dishesTotalPrice);
                    // The non-participating subtotal prints only when the participating group is
                    // non-empty. No line break follows it, unlike the participating subtotal.
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (Cheapbilldetaileds.size() > 0) {
                            if (billdetailedlist.getPracticeid() != 0) {
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                                dishesDataStr += ("\r\n");
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                dishesDataStr += notcheaptotalstr + blankStr;
                                dishesDataStr += String.format("%.2f", notcheapricetotal);
                            }
                        } else {
                            if (billdetailedlist.getPracticeid() != 0) {
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                            }
                        }
                    } else {
                        dishesDataStr += ("\r\n");
                    }
                } else {
                    // Here the child's surcharge, rpjiajiaamount × count, is added to the group
                    // subtotal.
                    dishesName = "  --" + dishesName;
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                    dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
                    notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));
                    List<Menudishesprice> menudishesprice = this.menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1) {
                        dictionary = this.dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName += ("/" + dictionary.getDnname());
                    }
                    if (dishesName.length() > 9) {
                        if (papertype == 58) {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18) * 9), 18);
                                dishesName = newlineDishesname(dishesName, papertype, 1);
                            }
                        } else {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18) * 9), 18);
                                dishesName = newlineDishesname(dishesName, papertype, 1);
                            }
                        }
                    } else {
                        dishesName = dishesName.length() > 9 ? dishesName
                                .substring(0, 9) : dishesName;
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }
                    dishesDataStr += dishesName;
                    dishesDataStr += (blankStr);
                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (decimalFormat.format(dishesCount));
                    if (papertype == 80) {
                        blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                        dishesDataStr += (blankStr);
                        dishesDataStr += (dishesPrice);
                    }
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (dishesTotalPrice);
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (Cheapbilldetaileds.size() > 0) {
                            if (billdetailedlist.getPracticeid() != 0) {
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                                dishesDataStr += ("\r\n");
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                dishesDataStr += notcheaptotalstr + blankStr;
                                dishesDataStr += String.format("%.2f", notcheapricetotal);
                            }
                        } else {
                            if (billdetailedlist.getPracticeid() != 0) {
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                            }
                        }
                    } else {
                        dishesDataStr += ("\r\n");
                    }
                }
                if (billdetailedlist.getPracticeid() != 0) {
                    practice = this.practiceDao.get(billdetailedlist.getPracticeid());
                    if (practice != null) {
                        dishesName = "做法:" + practice.getPracticename();
                        if (billdetailedlist.getIsnoweighing() == 1
                                && billdetailedlist.getCzcount() == 0
                                || billdetailedlist.getPackageitemid() != 0) {//快餐称重或者套餐
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", 0.00);
                            dishesTotalPrice = String.format("%.2f", 0.00);
                            notcheapricetotal = notcheapricetotal
                                    + Double.parseDouble(String.format("%.2f", 0.00));
                        } else if (billdetailedlist.getPracticetype() == 0) {
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String
                                    .format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {
                            dishesCount = billdetailedlist.getValuationcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                        }
                        if (dishesName.length() > 10) {
                            if (papertype == 58) {
                                if (dishesName.getBytes().length <= 18) {
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil
                                            .getBlank(dishesName.substring(
                                                    (dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil
                                            .getBlank(dishesName.substring(
                                                    (dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName
                                    .substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr += (dishesName);
                        dishesDataStr += (blankStr);
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr += (blankStr);
                        dishesDataStr += (decimalFormat.format(dishesCount));
                        if (papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr += (blankStr);
                            dishesDataStr += (dishesPrice);
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr += (blankStr);
                        if (billdetailedlist.getPracticeamount() == 0) {
                            dishesDataStr += (String.format("%.2f", 0.00));
                        } else {
                            dishesDataStr += (dishesTotalPrice);
                        }
                        // Practice amounts join rcAmount whatever categoryFlag is.
                        rcAmount += Double.valueOf(dishesTotalPrice);
                        // No practiceid check is needed here, since this is already the practice
                        // row. The closing subtotals always follow it.
                        if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                            if (categoryFlag == 1) {
                                dishesDataStr += ("\r\n");
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil
                                        .getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
                                                categorylastsize);
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr += rcStr;

                                if (Cheapbilldetaileds.size() > 0) {
                                    dishesDataStr += ("\r\n");
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                    dishesDataStr += notcheaptotalstr + blankStr;
                                    dishesDataStr += String.format("%.2f", notcheapricetotal);
                                }
                            } else {
                                if (Cheapbilldetaileds.size() > 0) {
                                    dishesDataStr += ("\r\n");
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                    dishesDataStr += notcheaptotalstr + blankStr;
                                    dishesDataStr += String.format("%.2f", notcheapricetotal);
                                }
                            }
                        } else {
                            dishesDataStr += ("\r\n");
                        }
                    }
                }
            }
        }
        // The whole text is returned as the remark of a single DishesData inside a JSON array.
        List<DishesData> dishesDatas = new ArrayList<DishesData>();
        DishesData dishesData = new DishesData();
        dishesData.setRemark(dishesDataStr);
        dishesDatas.add(dishesData);
        ObjectMapper mapper = new ObjectMapper();
        String str = "";
        try {
            str = mapper.writeValueAsString(dishesDatas);
        } catch (JsonProcessingException e) {
            // A serialization failure yields "", which callers cannot tell apart from empty input.
            str = "";
        }
        return str;
    }


    @Override
    public String getPosDishesDate(Billlist billhui, List<Billdetailedlist> billdetailedlists, Table table,int flag,int billType, int categoryFlag, int papertype) {
        // Counts print without trailing zeros or grouping, up to 11 decimals: 2.0 → "2", 1.5 →
        // "1.5".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        // A null or empty list skips all formatting and returns "".
        if(billdetailedlists == null || billdetailedlists.size() == 0){
            //无打印数据
        }else{
            //80
            int size = 41;
            int categorysize = 36;      //分类小计
            int categorylastsize = 40;      //最后分类小计
            int cheapsize = 16;
            int notcheapsize = 14;
            // Papertype 58 narrows every width and drops the unit price column. Any other value
            // keeps the 80 widths, but the unit price column appears only when papertype is
            // exactly 80.
            if(papertype == 58){//58
                size = 32;
                categorysize = 28;      //分类小计
                categorylastsize = 32;      //最后分类小计
                cheapsize = 8;
                notcheapsize = 6;
            }
            String dishesDataStr = "";

            Dictionary dictionary = new Dictionary();
            Practice practice = new Practice();
            Reportcategory reportcategory = new Reportcategory();
            String dishesName = "";     //菜品名称
            double dishesCount = 0;     //菜品数量
            double cheapricetotal = 0;  //参与打折优惠总价
            double notcheapricetotal = 0;  //不参与打折优惠总价
            String cheaptotalstr = "";  //参与打折优惠总价
            String notcheaptotalstr = "";  //不参与打折优惠总价
            String dishesPrice = "";    //菜品单价
            String dishesTotalPrice = "";   //菜品金额
            String blankStr = "";       //拼接空格的字符串
            String rcStr = "";          //分类+分类小计字符串
            int rcid = 0;               //分类id
            int dishesnumber = 0;       //排序
            String rcName = "";           //分类name
            double rcAmount = 0;       //分类总价

            // Header widths are name 18, count 5, unit price 8 (papertype 80 only) and amount 9.
            // Item rows use the same widths so the columns line up. The pad goes after the name
            // but before each number.
            blankStr = ComputeUtil.getBlank("菜品名称",18);
            dishesDataStr = dishesDataStr + "菜品名称";
            dishesDataStr = dishesDataStr + blankStr;
            blankStr = ComputeUtil.getBlank("数量",5);
            dishesDataStr = dishesDataStr + blankStr;
            dishesDataStr = dishesDataStr + "数量";
            if(papertype == 80) {
                blankStr = ComputeUtil.getBlank("单价", 8);
                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + "单价";
            }
            blankStr = ComputeUtil.getBlank("金额",9);
            dishesDataStr = dishesDataStr + blankStr;
            dishesDataStr = dishesDataStr + "金额";
            dishesDataStr = dishesDataStr + "\r\n";
            // The rule is 41 dashes wide on papertype 80 and 32 on 58.
            for(int i = 0 ; i < size ; i++){ //横线
                dishesDataStr = dishesDataStr + "-";
            }
            dishesDataStr = dishesDataStr + "\r\n";
            //获取营业类型
            int dstype = 0;
            //堂食类型
            dstype = billhui.getDstype();
            Bill bill = new Bill();
            Billlist billlist = new Billlist();
            if(billType == 0) {
                 billlist = billlistDao.get(billdetailedlists.get(0).getBillid());
            }else{
                 bill = billDao.get(billdetailedlists.get(0).getBillid());
            }

            List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<>();//参与优惠菜品
            List<Billdetailedlist> billdetaileds = new ArrayList<>();//无优惠菜品
            // Split the lines into two print groups. Package children (packageitemid != 0) are
            // skipped here and appended right after their parent, in the parent's group, so a
            // parent and its children stay adjacent. Member-price lines go to the discounted group
            // first: dstype 3, price differs from pricea, not free, not special offer, and
            // dandiscountflag not 1. After that, discount 100 without full-cut goes to the plain
            // group. The rest go to the discounted group unless dandiscountflag is 1.
            for(Billdetailedlist billdetailedlist : billdetailedlists){
                if (billdetailedlist.getPackageitemid() != 0) { //子套餐菜品随所属套餐加入
                    continue;
                }
                if (dstype == 3 && billdetailedlist.getPrice() != billdetailedlist.getPricea() && billdetailedlist.getFreeflag() == 0 && billdetailedlist.getSpecialOffer() == 0 && billdetailedlist.getDandiscountflag() != 1 ) { //会员价
                    Cheapbilldetaileds.add(billdetailedlist);
                    if (billdetailedlist.getPackageflag() == 1) {
                        Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(billdetailed -> billdetailed.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                    }
                } else if (billdetailedlist.getDiscount() == 100 &&  billdetailedlist.getFullcutflag() != 1) { //无折扣
                    billdetaileds.add(billdetailedlist);
                    if (billdetailedlist.getPackageflag() == 1) {
                        billdetaileds.addAll(billdetailedlists.stream().filter(billdetailed -> billdetailed.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                    }
                } else if(billdetailedlist.getDandiscountflag() != 1){          //折扣或满减
                    Cheapbilldetaileds.add(billdetailedlist);
                    if (billdetailedlist.getPackageflag() == 1) {
                        Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(billdetailed -> billdetailed.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                    }
                }else{
                    billdetaileds.add(billdetailedlist);
                }
            }

            for(Billdetailedlist billdetailedlist : Cheapbilldetaileds){
                rcStr = "";
                dishesName = "";
                dishesCount = 0;
                dishesPrice = "";
                dishesTotalPrice = "";
                blankStr = "";
                double rpjiajiaAmount = 0;
                //未称重的称重菜品或数量不大于0的菜品不打印
                if((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (flag == 0 && billdetailedlist.getCount() <= 0)) {
                    continue;
                } else{
                    dishesName = dishesName + billdetailedlist.getDishesname();
                    if (billdetailedlist.getPackageitemid() == 0) {
                        // dishesnumber is shared by both loops, so numbering continues into the
                        // plain group. Only top-level lines get a number.
                        dishesnumber++;
                        if (billdetailedlist.getPackageflag() == 1) {
                            if(billType == 0){
                                 // billType 0 reads the package extra from billdetailedlistDao,
                                 // otherwise from billdetailedDao. The value goes into the
                                 // category run, not into the group total.
                                 rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            }else{
                                rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());

                            }
                        }
                        //是否包含/X
                        List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                        // A dish with more than one menu price shows the chosen unit name after a
                        // slash, looked up by dnid.
                        if (menudishesprice.size() > 1) {
                            dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                            dishesName = dishesName + "/" + dictionary.getDnname();
                        }
                        if (billdetailedlist.getFreeflag() == 1) {
                            dishesName = "(赠)" + dishesName;
                        }
                        if(billdetailedlist.getCount() < 0){
                            dishesName = "(退)" + dishesName;
                        }
                        if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {//特价
                            dishesName = "(特)" + dishesName;
                        }
                        if(billType == 0){
                            //菜品
                            if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && billdetailedlist.getSpecialOffer() == 0 && billdetailedlist.getDandiscountflag() != 1) {
                                dishesName = "(会)" + dishesName;
                                // The subtotal label follows the latest tagged line, and a
                                // full-cut line overrides the member or discount wording. Both
                                // labels keep their last value across items. The plain group's
                                // label is the one this loop set last, and it stays empty if no
                                // line set it.
                                cheaptotalstr = "****参与会员优惠菜品小计";
                                notcheaptotalstr = "****不参与会员优惠菜品小计";
                            } else if(billdetailedlist.getDiscount() != 100){
                                    dishesName = "(折)" + dishesName;
                                    cheaptotalstr = "****参与折扣优惠菜品小计";
                                    notcheaptotalstr = "****不参与折扣优惠菜品小计";
                            }
                        }else{
                            if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && billdetailedlist.getSpecialOffer() == 0 && billdetailedlist.getDandiscountflag() != 1) {
                                dishesName = "(会)" + dishesName;
                                cheaptotalstr = "****参与会员优惠菜品小计";
                                notcheaptotalstr = "****不参与会员优惠菜品小计";
                            } else if (billdetailedlist.getDiscount() != 100) {
                                dishesName = "(折)" + dishesName;
                                cheaptotalstr = "****参与折扣优惠菜品小计";
                                notcheaptotalstr = "****不参与折扣优惠菜品小计";
                            }
                        }
                        if(billdetailedlist.getFullcutflag() == 1){//满减
                            dishesName = "(满)" + dishesName;
                            cheaptotalstr = "****参与满减优惠菜品小计";
                            notcheaptotalstr = "****不参与满减优惠菜品小计";
                        }

                        if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)) {//称菜品
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", 0.00);
                            dishesTotalPrice = String.format("%.2f", 0.00);
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                        } else if (billdetailedlist.getIsnoweighing() == 1) {//称重
                            dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                            // The "== 0 ? 0 :" guard turns a negative-zero product into positive
                            // 0.0. A zero-priced refund (-1 × 0.0 = -0.0) therefore prints "0.00"
                            // and not "-0.00".
                            dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                            // The total adds the rounded printed amount, not the raw product. For
                            // example 3 × 0.333 = 0.999 prints "1.00" and adds 1.00, so the total
                            // matches the sum of the printed rows.
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                        } else {                                                                //菜品
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                            dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                        }
                        // Category subtotals group by the father category of each line's report
                        // category, and rcid 0 means no run has started. A subtotal row is written
                        // only when the father id changes, before the current row. Lines must
                        // therefore arrive grouped by father category to get one subtotal per
                        // category. Example: A, A, B prints "****A小计" with the first two amounts
                        // just before the third row, then B starts with the third amount. Package
                        // heads add their rpjiajia amount to the run; child rows never change
                        // rcAmount.
                        if (categoryFlag == 1) {
                            reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                            if (rcid == 0) {
                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;

                            } else if (rcid == reportcategory.getFatherid()) {
                                rcAmount = rcAmount + Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            } else if (rcid != reportcategory.getFatherid()) {
                                //重置rcid
                                //拼接分类小计数据，更改分类数据
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorysize);
                                rcStr = rcStr + "****" + rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                rcStr = rcStr + "\r\n";
                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        }
                        // The number goes in front of every tag, and tags applied later sit
                        // further left. A free, refunded item numbered 3 becomes "3.(退)(赠)name".
                        dishesName = dishesnumber + "." + dishesName;
                        // getBytes() uses the platform default charset, so the 18-byte limit
                        // depends on it: a Chinese character counts 2 bytes under GBK and 3 under
                        // UTF-8. Names of up to 18 bytes are padded to 18 on one line. Longer
                        // names go through newlineDishesname, and the pad is measured on the tail
                        // starting at character (bytes / 18) * 9. Example: 40 bytes gives 40 / 18
                        // = 2, so the tail starts at index 18.
                        if (dishesName.length() > 9) {
                            if (papertype == 58) {  //58菜品名称长度判断
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {

                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    int num = dishesName.length() - (dishesName.getBytes().length / 18) * 9;
                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr = dishesDataStr + dishesName;
                        dishesDataStr = dishesDataStr + blankStr;
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                        if(papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr = dishesDataStr + blankStr;
                            dishesDataStr = dishesDataStr + dishesPrice;
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesTotalPrice;
                        // "Last" means this line has the same billdetailedid as the final list
                        // element, which can be a package child pulled in after its parent. If
                        // this line has a practice, only a line break is written here; the
                        // practice row comes next and the practice block writes the closing
                        // subtotals.
                        if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {//如果是最后一个菜品
                            //判断是否有做法
                            if (billdetailedlist.getPracticeid() != 0) {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }else if(billdetaileds.size() > 0){
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    // rcName is rewritten with the "****" prefix here. The next
                                    // group doesn't read it before its rcid 0 branch replaces it.
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";        //rcName = 菜品分类名
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
                                dishesDataStr = dishesDataStr + "\r\n";
                            } else {    //不存在做法
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";        //rcName = 菜品分类名
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                            }
                        } else {
                            dishesDataStr = dishesDataStr + "\r\n";
                        }
                    } else {
                        // Package child row: indented with "  --", priced at its own
                        // rpjiajiaamount × count, with no number and no tags.
                        dishesName = "  --" + dishesName;
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                        dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);

                        //是否包含/X
                        List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                        if (menudishesprice.size() > 1) {
                            dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                            dishesName = dishesName + "/" + dictionary.getDnname();
                        }
                        if (dishesName.length() > 9) {
                            if (papertype == 58) {  //58菜品名称长度判断
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {

                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 1);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 1);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr = dishesDataStr + dishesName;
                        dishesDataStr = dishesDataStr + blankStr;
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                        if(papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr = dishesDataStr + blankStr;
                            dishesDataStr = dishesDataStr + dishesPrice;
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesTotalPrice;

                        // A package child that ends the group closes it the same way as a
                        // top-level line. A practice defers the closing rows to the practice
                        // block.
                        if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {//如果是最后一个菜品

                            //判断打折
                            if (billdetaileds.size() > 0) {
                                //判断是否有做法
                                if (billdetailedlist.getPracticeid() != 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                }else{
                                    if (categoryFlag == 1) {
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        rcName = "****" + rcName;
                                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                        rcStr = rcName + "小计";        //rcName = 菜品分类名
                                        rcStr = rcStr + blankStr;
                                        rcStr = rcStr + String.format("%.2f", rcAmount);
                                        dishesDataStr = dishesDataStr + rcStr;
                                    }
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                    dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
                                    dishesDataStr = dishesDataStr + "\r\n";
                                }
                            } else {
                                if (billdetailedlist.getPracticeid() != 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                } else if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                            }
                        } else {
                            dishesDataStr = dishesDataStr + "\r\n";
                        }
                    }
               }

                // The practice row follows its dish. Package children and unweighed weighing lines
                // get 0.00. Practicetype 0 charges practiceamount × count, e.g. 2.00 × 3 = "6.00".
                // Any other type charges practiceamount × valuationcount, e.g. 2.00 × 1 = "2.00".
                // The amount joins the current category run and the group total.
                if (billdetailedlist.getPracticeid() != 0) {
                    //如果存在做法
                    practice = practiceDao.get(billdetailedlist.getPracticeid());
                    if (practice != null) {
                        dishesName = "做法:" + practice.getPracticename();
                        if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || billdetailedlist.getPackageitemid()!=0) {//称菜品
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", 0.00);
                            dishesTotalPrice = String.format("%.2f", 0.00);
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                        } else if (billdetailedlist.getPracticetype() == 0) {//单价计价
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {                                                                //份计价
                            dishesCount = billdetailedlist.getValuationcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        }
                        if (dishesName.length() > 9) {
                            if (papertype == 58) {  //58菜品名称长度判断
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {

                                    blankStr = ComputeUtil.getBlank(dishesName.substring(((dishesName.getBytes().length) / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr = dishesDataStr + dishesName;
                        dishesDataStr = dishesDataStr + blankStr;
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                        if(papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr = dishesDataStr + blankStr;
                            dishesDataStr = dishesDataStr + dishesPrice;
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesTotalPrice;
                        //分类总价累计
                        rcAmount = rcAmount + Double.valueOf(dishesTotalPrice);
                        // The last practice row closes the discounted group. It writes the final
                        // category subtotal when categories are on, and the discounted total only
                        // when the plain group has lines.
                        if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {//如果是最后一个菜品
                            if (billdetaileds.size() > 0) {
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";        //rcName = 菜品分类名
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
                                dishesDataStr = dishesDataStr + "\r\n";
                            } else if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                rcStr = rcName + "小计";        //rcName = 菜品分类名
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        } else {
                            dishesDataStr = dishesDataStr + "\r\n";
                        }
                    }
                }
            }
            // Restart category tracking so the plain group's first line opens a new run. Otherwise
            // it would extend the discounted group's last subtotal.
            rcid = 0;
            //无优惠打印
            for(Billdetailedlist billdetailedlist : billdetaileds){
                rcStr = "";
                dishesName = "";
                dishesCount = 0;
                dishesPrice = "";
                dishesTotalPrice = "";
                blankStr = "";
                double rpjiajiaAmount = 0;
                //未称重的称重菜品或数量不大于0的菜品不打印
                if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (flag == 0 && billdetailedlist.getCount() <= 0)) {
                    continue;
                } else {
                    dishesName = dishesName + billdetailedlist.getDishesname();
                    if (billdetailedlist.getPackageitemid() == 0) {
                        dishesnumber++;
                        if (billdetailedlist.getPackageflag() == 1) {
                            if(billType == 0){
                                rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            }else{
                                rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());

                            }
                        }
                        //是否包含/X
                        List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                        if (menudishesprice.size() > 1) {
                            dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                            dishesName = dishesName + "/" + dictionary.getDnname();
                        }
                        if (billdetailedlist.getFreeflag() == 1) {
                            dishesName = "(赠)" + dishesName;
                        }
                        if (billdetailedlist.getFullcutflag() == 1) {
                            dishesName = "(满)" + dishesName;
                        }
                        if (billdetailedlist.getCount() < 0) {
                            dishesName = "(退)" + dishesName;
                        }
                        if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {//特价
                            dishesName = "(特)" + dishesName;
                        }
                        if (billType == 0) {
                            //判断优惠类型
                            if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && billdetailedlist.getSpecialOffer() == 0 && billdetailedlist.getDandiscountflag() != 1) { //会员价
                                dishesName = "(会)" + dishesName;
                            } else if (billdetailedlist.getDiscount() != 100) {                                                                 //折扣
                                dishesName = "(折)" + dishesName;
                            }
                        } else {
                            //菜品
                            if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && billdetailedlist.getSpecialOffer() == 0 && billdetailedlist.getDandiscountflag() != 1) {
                                dishesName = "(会)" + dishesName;
                            } else if (billdetailedlist.getDiscount() != 100) {
                                dishesName = "(折)" + dishesName;
                            }
                        }

                        if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)) {//称菜品
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", 0.00);
                            dishesTotalPrice = String.format("%.2f", 0.00);
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                        } else if (billdetailedlist.getIsnoweighing() == 1) {//称重
                            dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                            dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                        } else {                                                                //菜品
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                            dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                        }
                        if (categoryFlag == 1) {
                            reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                            if (rcid == 0) {
                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;

                            } else if (rcid == reportcategory.getFatherid()) {
                                rcAmount = rcAmount + Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            } else if (rcid != reportcategory.getFatherid()) {
                                //重置rcid
                                //拼接分类小计数据，更改分类数据
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorysize);
                                rcStr = rcStr + "****" + rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                rcStr = rcStr + "\r\n";
                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        }
                        dishesName = dishesnumber + "." + dishesName;
                        if (dishesName.length() > 9) {
                            if (papertype == 58) {  //58菜品名称长度判断
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {

                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr = dishesDataStr + dishesName;
                        dishesDataStr = dishesDataStr + blankStr;
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                        if(papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr = dishesDataStr + blankStr;
                            dishesDataStr = dishesDataStr + dishesPrice;
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesTotalPrice;

                        // The plain group closes the output. Its total line is written only when
                        // the discounted group also has lines, and no line break follows it.
                        if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {//如果是最后一个菜品

                            // The total line appears only when both groups exist. A practice on
                            // this line moves the closing rows into the practice block.
                            if (Cheapbilldetaileds.size() > 0) {
                                //判断是否有做法
                                if (billdetailedlist.getPracticeid() != 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                } else {
                                    if (categoryFlag == 1) {
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        rcName = "****" + rcName;
                                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                        rcStr = rcName + "小计";        //rcName = 菜品分类名
                                        rcStr = rcStr + blankStr;
                                        rcStr = rcStr + String.format("%.2f", rcAmount);
                                        dishesDataStr = dishesDataStr + rcStr;
                                    }
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                    dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                                }

                            } else {
                                if (billdetailedlist.getPracticeid() != 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                } else if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                            }
                        } else {
                            dishesDataStr = dishesDataStr + "\r\n";
                        }
                    } else {
                        // Unlike the child rows of the discounted group, this child amount is
                        // added to the plain-group total.
                        dishesName = "  --" + dishesName;
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                        dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
                        notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));
                        //是否包含/X
                        List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                        if (menudishesprice.size() > 1) {
                            dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                            dishesName = dishesName + "/" + dictionary.getDnname();
                        }
                        if (dishesName.length() > 9) {
                            if (papertype == 58) {  //58菜品名称长度判断
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {

                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 1);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 1);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr = dishesDataStr + dishesName;
                        dishesDataStr = dishesDataStr + blankStr;
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                        if(papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr = dishesDataStr + blankStr;
                            dishesDataStr = dishesDataStr + dishesPrice;
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesTotalPrice;

                        if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {//如果是最后一个菜品

                            if (Cheapbilldetaileds.size() > 0) {
                                //判断是否有做法
                                if (billdetailedlist.getPracticeid() != 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                } else {
                                    if (categoryFlag == 1) {
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        rcName = "****" + rcName;
                                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                        rcStr = rcName + "小计";        //rcName = 菜品分类名
                                        rcStr = rcStr + blankStr;
                                        rcStr = rcStr + String.format("%.2f", rcAmount);
                                        dishesDataStr = dishesDataStr + rcStr;
                                    }
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                    dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                                }
                            } else {
                                if (billdetailedlist.getPracticeid() != 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                } else if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                            }
                        } else {
                            dishesDataStr = dishesDataStr + "\r\n";
                        }
                    }
                }

                if (billdetailedlist.getPracticeid() != 0) {
                    //如果存在做法
                    practice = practiceDao.get(billdetailedlist.getPracticeid());
                    if (practice != null) {
                        dishesName = "做法:" + practice.getPracticename();
                        if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid() != 0 )) {//称菜品
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", 0.00);
                            dishesTotalPrice = String.format("%.2f", 0.00);
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                        } else if (billdetailedlist.getPracticetype() == 0) {//单价计价
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {                                                                //份计价
                            dishesCount = billdetailedlist.getValuationcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        }
                        if (dishesName.length() > 10) {
                            if (papertype == 58) {  //58菜品名称长度判断
                                if (dishesName.getBytes().length <= 18) {
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {

                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr = dishesDataStr + dishesName;
                        dishesDataStr = dishesDataStr + blankStr;
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                        if(papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr = dishesDataStr + blankStr;
                            dishesDataStr = dishesDataStr + dishesPrice;
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesTotalPrice;
                        //分类总价累计
                        rcAmount = rcAmount + Double.valueOf(dishesTotalPrice);
                        // The last practice row in the plain group closes the final category run.
                        // When both groups exist, it also writes the plain-group total.
                        if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {//如果是最后一个菜品
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";        //rcName = 菜品分类名
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                    if (Cheapbilldetaileds.size() > 0) {
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                        dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                        dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                                    }
                                } else {
                                    if(Cheapbilldetaileds.size() > 0){
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                        dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                        dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                                    }
                                }
                        } else {
                            dishesDataStr = dishesDataStr + "\r\n";
                        }
                    }
                }
            }


            List<DishesData> dishesDatas = new ArrayList<>();
            DishesData dishesData = new DishesData();
            dishesData.setRemark(dishesDataStr);
            dishesDatas.add(dishesData);
            ObjectMapper objectMapper = new ObjectMapper();
            return dishesDataStr;
        }
        return "";
    }

    /*
     * Spring service that turns the detail lines of one bill into the dish section of a printed
     * receipt. The section is fixed-width text with 40 columns per line and CRLF line breaks.
     */

    /**
     * Builds the dish section for one bill. The discount group comes first, then the non-discount
     * group, each with optional category subtotals (categoryFlag 1) and group subtotals. The
     * result is returned as JSON. flag 0 hides lines with a count of 0 or less. billType 0 reads
     * the billlist tables, any other value the bill tables. billhui must not be null.
     */
    private String getDishesDate2(Billlist billhui, List<Billdetailedlist> billdetailedlists, Table table, int flag, int billType, int categoryFlag, int papertype) {
        // 拼接菜品标题
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        // Returns "" rather than an empty JSON array. This must come before get(0) below.
        if (null == billdetailedlists || billdetailedlists.size() == 0) {
            return "";
        }
        // Line width in columns. The separator loop runs 0..size inclusive and so prints 41
        // dashes.
        int size = 40;
        int isglmealmark = 0;
        // Any positive mealflag becomes 1 for getBilldetaillist.
        if (billhui.getMealflag() > 0) {
            isglmealmark = 1;
        }

        String dishesDataStr = "";
        Dictionary dictionary = new Dictionary();
        Practice practice = new Practice();
        Reportcategory reportcategory = new Reportcategory();

        String dishesName = "", dishesPrice = "", dishesTotalPrice = "", blankStr = "";
        double dishesCount = 0;
        String cheaptotalstr = "";
        String notcheaptotalstr = "";
        double cheaptotalprice = 0;
        double notcheaptotalprice = 0;
        int dishesnumber = 0;//记录点了第几份菜
        String rcStr = "";
        int rcid = 0;
        String rcName = "";
        double rcAmount = 0;
        //价格、金额靠右、小计要在一列
        blankStr = ComputeUtil.getBlank("菜品名称", 9);
        dishesDataStr = dishesDataStr + "菜品名称";
        dishesDataStr = dishesDataStr + blankStr;
        blankStr = ComputeUtil.getBlank("", 1);
        dishesDataStr = dishesDataStr + blankStr;
        dishesDataStr = dishesDataStr + "数量";
        blankStr = ComputeUtil.getBlank("", 2);
        dishesDataStr = dishesDataStr + blankStr;
        blankStr = ComputeUtil.getBlank("", 5);
        dishesDataStr = dishesDataStr + blankStr;
        dishesDataStr = dishesDataStr + "单价";
        blankStr = ComputeUtil.getBlank("", 6);
        dishesDataStr = dishesDataStr + blankStr;
        blankStr = ComputeUtil.getBlank("金额", 9);
        dishesDataStr = dishesDataStr + blankStr;
        dishesDataStr = dishesDataStr + "金额";
        dishesDataStr = dishesDataStr + "\r\n";
        for (int i = 0; i <= size; i++) {
            dishesDataStr += "-";
        }
        dishesDataStr = dishesDataStr + "\r\n";
        int dstype = 0;
        dstype = billhui.getDstype();
        Bill bill = new Bill();
        Billlist billlist = new Billlist();
        // The bill row is read through the first line's billid, and every line is taken to belong
        // to that bill.
        if (billType == 0) {
            billlist = billlistDao.get(billdetailedlists.get(0).getBillid());

        } else {
            bill = billDao.get(billdetailedlists.get(0).getBillid());
        }
        List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<>();
        List<Billdetailedlist> billdetaileds = new ArrayList<>();
        Cheapbilldetaileds:
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            // Package child lines are never placed on their own. They are appended right behind
            // their parent, so a child always lands in its parent's group whatever its own
            // discount flags say.
            if (billdetailedlist.getPackageitemid() != 0) {
                continue Cheapbilldetaileds;
            }
            // Partition rule, first match wins: (1) dstype 3 with a changed discount or price, not
            // free, not special offer and dandiscountflag not 1 goes to Cheapbilldetaileds; (2)
            // otherwise discount 100 and no full-cut goes to billdetaileds; (3) otherwise
            // dandiscountflag not 1 goes to Cheapbilldetaileds; (4) everything left goes to
            // billdetaileds. Reordering the branches moves lines between the two printed groups.
            if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {//参与会员打折
                Cheapbilldetaileds.add(billdetailedlist);
                if (billdetailedlist.getPackageflag() == 1) {
                    // Children are appended in input order, directly behind the parent.
                    Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                    // When a package parent has count above 1, each packagezfflag 2 line whose
                    // packageitemid matches no billdetailedid in the input is looked up through
                    // the DAO chosen by billType. If that row has the parent's dish, the line is
                    // appended to billdetaileds, the non-discount group, even though the parent
                    // sits in Cheapbilldetaileds. The scan runs again for every such parent, so
                    // two parents of the same dish each append the matching line.
                    if (billdetailedlist.getCount() > 1) {//单品数量大于1
                        for (Billdetailedlist b : billdetailedlists) {
                            if (b.getPackagezfflag() == 2) {//替换菜品增加一条主数据
                                List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                if (a.size() == 0) {
                                    if (billType == 0) {
                                        Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                        if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                            billdetaileds.add(b);
                                        }
                                    } else {
                                        Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                        if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                            billdetaileds.add(b);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (billdetailedlist.getDiscount() == 100 && billdetailedlist.getFullcutflag() != 1) {
                billdetaileds.add(billdetailedlist);
                if (billdetailedlist.getPackageflag() == 1) {
                    billdetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                    // Same replacement-line lookup as in the first branch; matches again go to
                    // billdetaileds.
                    if (billdetailedlist.getCount() > 1) {//单品数量大于1
                        for (Billdetailedlist b : billdetailedlists) {
                            if (b.getPackagezfflag() == 2) {//替换菜品增加一条主数据
                                List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                if (a.size() == 0) {
                                    if (billType == 0) {
                                        Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                        if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                            billdetaileds.add(b);
                                        }
                                    } else {
                                        Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                        if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                            billdetaileds.add(b);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (billdetailedlist.getDandiscountflag() != 1) {
                    Cheapbilldetaileds.add(billdetailedlist);
                    if (billdetailedlist.getPackageflag() == 1) {
                        Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                        // Same replacement-line lookup as in the first branch; matches go to
                        // billdetaileds, not to Cheapbilldetaileds.
                        if (billdetailedlist.getCount() > 1) {//单品数量大于1
                            for (Billdetailedlist b : billdetailedlists) {
                                if (b.getPackagezfflag() == 2) {//替换菜品增加一条主数据
                                    List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                    if (a.size() == 0) {
                                        if (billType == 0) {
                                            Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                            if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                billdetaileds.add(b);
                                            }
                                        } else {
                                            Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                            if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                billdetaileds.add(b);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else {
                    billdetaileds.add(billdetailedlist);
                    if (billdetailedlist.getPackageflag() == 1) {
                        billdetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                        // Same replacement-line lookup as in the first branch.
                        if (billdetailedlist.getCount() > 1) {//单品数量大于1
                            for (Billdetailedlist b : billdetailedlists) {
                                if (b.getPackagezfflag() == 2) {//替换菜品增加一条主数据
                                    List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                    if (a.size() == 0) {
                                        if (billType == 0) {
                                            Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                            if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                billdetaileds.add(b);
                                            }
                                        } else {
                                            Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                            if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                billdetaileds.add(b);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        Cheapbilldetaileds:
        for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
            double rpjiajiaAmount = 0;
            String name = billdetailedlist.getDishesname();
            if (billdetailedlist.getMealmark() == 1) {
                // Grouped-meal lines print one entry per member from getByBillForGroup. Members
                // with payflag 1 or membernum of 0 or less are skipped, as are members whose
                // helper text comes back empty.
                List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForGroup(billdetailedlist);
                if (null != billdetailedMember && billdetailedMember.size() > 0) {
                    // The helper receives the running category amount from before this dish, and
                    // the run then restarts at 0 for the members.
                    double rcamountjl = rcAmount;
                    rcAmount = 0;
                    for (BilldetailedMember b : billdetailedMember) {
                        if (b.getPayflag() != 1 && b.getMembernum() > 0) {
                            Billdetailedlist billdetailed = new Billdetailedlist();
                            billdetailed.setDishesname(b.getMembername() + "-" + name);
                            getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed, isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(), billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());
                            String ptintdishesinfo = getCheapbilldetailist(dishesTotalPrice, size, 0, billdetaileds, Cheapbilldetaileds, 0, rcamountjl, rcName, rcid, billdetailed, flag, billType, dishesnumber, table, dstype, categoryFlag, papertype);
                            if (null == ptintdishesinfo || ptintdishesinfo.equals("")) {
                                continue;
                            }
                            // rcid and rcName follow the member dish's category even when
                            // categoryFlag is 0.
                            reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            // The member amount is membernum times the member's pricea, with
                            // negative zero mapped to 0.
                            dishesTotalPrice = String.format("%.2f", b.getMembernum() * b.getPricea() == 0 ? 0 : b.getMembernum() * b.getPricea());
                            if (null != dishesTotalPrice && !dishesTotalPrice.equals("")) {
                                rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            }
                            dishesnumber += 1;
                            dishesDataStr += ptintdishesinfo;
                            // Member text gets a trailing CRLF only when the meal line is the
                            // group's last element.
                            if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    }
                }
            } else {
                if (billdetailedlist.getMealmark() == 2) {
                    // mealmark 2 lines print as a numbered top-level entry at 0.00. These setters
                    // change the caller's objects, because both groups hold the same references as
                    // billdetailedlists, so the caller sees the zeroed prices after return.
                    billdetailedlist.setPackageitemid(0);
                    billdetailedlist.setPricea(0.0);
                    billdetailedlist.setPrice(0.0);
                    billdetailedlist.setPracticeamount(0.0);
                }
                rcStr = "";
                dishesName = "";
                dishesCount = 0;
                dishesPrice = "";
                dishesTotalPrice = "";
                blankStr = "";
                // Skipped lines print nothing. If the skipped line is the last element of the
                // group, the end-of-group check below never matches, and the closing category and
                // group subtotals are not printed.
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
                    continue Cheapbilldetaileds;
                if (flag == 0 && billdetailedlist.getCount() <= 0)
                    continue Cheapbilldetaileds;
                dishesName += billdetailedlist.getDishesname();
                // Only top-level lines take a number; package children and practice lines do not.
                // dishesnumber is not reset between the two loops, so numbering continues from the
                // discount group into the other group.
                if (billdetailedlist.getPackageitemid() == 0) {
                    dishesnumber += 1;
                    if (billdetailedlist.getPackageflag() == 1) {
                        // For a package parent, rpjiajiaAmount is the DAO sum for this line. When
                        // count is above 1, it also adds every other line of the same bill with
                        // the same dish. This sum goes only into the category subtotal. The group
                        // subtotal gets the same amounts from the "--" child lines instead.
                        if (billType == 0) {
                            rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if (billdetailedlist.getCount() > 1) {
                                List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b : bs) {
                                    if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                        double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                        rpjiajiaAmount += rpjiajiaAmountnew;
                                    }
                                }
                            }
                        } else {
                            rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if (billdetailedlist.getCount() > 1) {
                                List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b : bs) {
                                    if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                        double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                        rpjiajiaAmount += rpjiajiaAmountnew;
                                    }
                                }
                            }
                        }
                    }
                    List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    // The "/spec" suffix is added only when the menu lists more than one price for
                    // the dish. A single price prints the bare name.
                    if (menudishesprice.size() > 1) {
                        dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName = dishesName + "/" + dictionary.getDnname();
                    }
                    // Each later tag goes in front, so a free, returned dish prints as
                    // "(退)(赠)name".
                    if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
                        dishesName = "(赠)" + dishesName;
                    }
                    if (billdetailedlist.getCount() < 0) {
                        dishesName = "(退)" + dishesName;
                    }
                    if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
                        dishesName = "(特)" + dishesName;
                    }
                    if (billType == 0) {
                        // The subtotal label comes from whichever top-level line set it last. A
                        // full-cut line overrides both earlier labels. If no line sets it, the
                        // group subtotal prints with an empty label.
                        if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            cheaptotalstr = "****参与会员优惠菜品小计";
                            notcheaptotalstr = "****不参与会员优惠菜品小计";
                        } else if (billdetailedlist.getDiscount() != 100) {
                            if (billdetailedlist.getDandiscountflag() == 1) { //如果是金额折
                                dishesName = "(折)" + dishesName;
                            }
                            cheaptotalstr = "****参与订单折扣菜品小计";
                            notcheaptotalstr = "****不参与订单折扣菜品小计";
                        }
                    } else {
                        if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            cheaptotalstr = "****参与会员优惠菜品小计";
                            notcheaptotalstr = "****不参与会员优惠菜品小计";
                        } else if (billdetailedlist.getDiscount() != 100) {
                            if (billdetailedlist.getDandiscountflag() == 1) { //如果是金额折
                                dishesName = "(折)" + dishesName;
                            }
                            cheaptotalstr = "****参与订单折扣菜品小计";
                            notcheaptotalstr = "****不参与订单折扣菜品小计";
                        }
                    }
                    if (billdetailedlist.getFullcutflag() == 1) { //是否参与满减优惠
                        cheaptotalstr = "****参与满减优惠菜品小计";
                        notcheaptotalstr = "****不参与满减优惠菜品小计";
                    }
                    if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        // Group subtotals add each line's already-rounded two-decimal text, not
                        // the raw product, so the subtotal equals the sum of the printed amounts.
                        // Parsing the formatted text back needs the default locale to format with
                        // a dot.
                        cheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
                    } else if (billdetailedlist.getIsnoweighing() == 1) {
                        // A weighing line with a non-zero czcount prints czcount as its quantity.
                        // A zero czcount never reaches here, because such lines are skipped above.
                        dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                        if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
                        } else {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        }
                        // The "== 0 ? 0 :" maps a negative zero to 0.0, because the int 0 is
                        // promoted to double. For example, count -1 times pricea 0.0 gives -0.0,
                        // which "%.2f" would print as "-0.00".
                        dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                        cheaptotalprice += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                    } else {
                        dishesCount = billdetailedlist.getCount();
                        // When the two prices differ, the price column shows "pricea/price", but
                        // the amount always uses pricea. For example, pricea 8, price 10 and count
                        // 2 print "8.00/10.00" and 16.00.
                        if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
                        } else {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        }
                        dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                        cheaptotalprice += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                    }

                    if (categoryFlag == 1) {
                        reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                        // Category subtotals cover consecutive runs of the same report-category
                        // fatherid. Input has to be ordered by category to get one subtotal per
                        // category. rcid 0 means no run has started, so lines whose fatherid is 0
                        // restart rcAmount each time instead of adding to it.
                        if (rcid == 0) {
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        } else if (rcid != reportcategory.getFatherid()) {
                            // The padding is sized against size - 4 because the "****" prefix is
                            // added outside the measured text. At the end-of-group subtotal,
                            // rcName already carries the prefix, so it is measured against the
                            // full size instead.
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size - 4);
                            rcStr = rcStr + "****" + rcName + "小计";
                            rcStr = rcStr + blankStr;
                            rcStr = rcStr + String.format("%.2f", rcAmount);
                            rcStr = rcStr + "\r\n";
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            dishesDataStr = dishesDataStr + rcStr;
                        } else {
                            rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        }
                    }
                    // Truncation to 20 characters includes the number and the tags. For example,
                    // "12.(退)(赠)" already uses 9 characters, leaving 11 for the dish name.
                    dishesName = dishesnumber + "." + dishesName;
                    dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 40);//4*8+2*4
                    dishesDataStr = dishesDataStr + dishesName;
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + "\r\n";
                    // The second row of each dish is columns of 9 + 7 + 15 + 9 = 40, which matches
                    // size. The header and the separator are laid out for the same width.
                    blankStr = ComputeUtil.getBlank("", 9);//4*2+1
                    dishesDataStr = dishesDataStr + blankStr;

                    // This centers the count in its 7-wide column. Odd padding puts the extra
                    // space after the value: a padding of 5 gives 2 spaces before and 3 after.
                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);
                    int len = blankStr.length();
                    dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                    if (len % 2 == 0) {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    } else {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2) + " ";
                    }

                    blankStr = ComputeUtil.getBlank(dishesPrice, 15);//5*3
                    len = blankStr.length();
                    dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    dishesDataStr = dishesDataStr + dishesPrice;
                    if (len % 2 == 0) {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    } else {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2) + " ";
                    }

                    // Padding goes before the amount, so amounts right-align at column 40. This is
                    // the same for every row and subtotal.
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;
                    // End of group is found by comparing billdetailedid with the list's last
                    // element. Only that element closes the group with subtotals; every other line
                    // just ends with CRLF.
                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (billdetailedlist.getPracticeid() != 0) {
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            if (billdetaileds.size() > 0) {
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    // The "****" prefix is written into rcName itself. It is
                                    // replaced when the next category run starts, which the rcid
                                    // reset before the second loop forces.
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                                dishesDataStr = dishesDataStr + "\r\n";
                                // The discount-group subtotal prints only when the other group
                                // also has lines. With a single group, its total is left to
                                // whatever prints after this section.
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);//4*4
                                dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", cheaptotalprice);
                                dishesDataStr = dishesDataStr + "\r\n";
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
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
                    // A practice is printed as its own unnumbered line under the dish. When the
                    // practice row is missing, nothing is printed and the line break already
                    // written stays.
                    if (billdetailedlist.getPracticeid() != 0) {
                        practice = practiceDao.get(billdetailedlist.getPracticeid());
                        if (null != practice) {
                            dishesName = "做法:" + practice.getPracticename();
                            // The practice is charged at zero on unweighed lines or package
                            // children.
                            if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || billdetailedlist.getPackageitemid() != 0) {
                                dishesCount = billdetailedlist.getCount();
                                dishesPrice = String.format("%.2f", 0.00);
                                dishesTotalPrice = String.format("%.2f", 0.00);
                                cheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
                            } else if (billdetailedlist.getPracticetype() == 0) {
                                dishesCount = billdetailedlist.getCount();
                                dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                                cheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                            } else {
                                // practicetype 0 charges per ordered count; any other type charges
                                // per valuationcount.
                                dishesCount = billdetailedlist.getValuationcount();
                                dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                                cheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                            }
                            dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 31);//4*7+3
                            dishesDataStr = dishesDataStr + dishesName;
                            dishesDataStr = dishesDataStr + blankStr;
                            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                            dishesDataStr = dishesDataStr + blankStr;
                            // A zero practiceamount prints a literal 0.00, because the computed
                            // total for a negative count is -0.0 and would format as "-0.00".
                            // rcAmount below still adds the computed value.
                            if (billdetailedlist.getPracticeamount() == 0) {
                                dishesDataStr = dishesDataStr + String.format("%.2f", 0.00);
                            } else {
                                dishesDataStr = dishesDataStr + dishesTotalPrice;
                            }
                            // The practice amount is added to the current category run, which the
                            // dish above has already set. So it counts toward the dish's category.
                            rcAmount += Double.valueOf(dishesTotalPrice);
                            if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                                if (null != billdetaileds && billdetaileds.size() > 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
                                    dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", cheaptotalprice);
                                    dishesDataStr = dishesDataStr + "\r\n";
                                }
                            } else {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    }

                } else {
                    //价格+num
                    dishesName = "  --" + dishesName;
                    // Package child line: amount is rpjiajiaamount times count. It goes into the
                    // group total but not into rcAmount, because the parent already added the DAO
                    // sum there.
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                    dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
                    cheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));
                    List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1) {
                        dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName = dishesName + "/" + dictionary.getDnname();
                    }
                    // Name budget for a child line is half of 31 minus the count digits, " x" and
                    // 4. For example, count 1 gives 31 - 1 - 2 - 4 = 24, so the name is cut to 12
                    // characters before " x1" is added.
                    int len = 31 - decimalFormat.format(dishesCount).length() - 2 - 4;//金额九位,最前为固定的
                    dishesName = dishesName.length() > len / 2 ? dishesName.substring(0, len / 2) : dishesName;
                    dishesName = dishesName + " x" + decimalFormat.format(dishesCount);
                    // Child and practice lines are a 31-wide name plus a 9-wide amount, 40 in
                    // total.
                    blankStr = ComputeUtil.getBlank(dishesName, 31);//4*7+3
                    dishesDataStr = dishesDataStr + dishesName;
                    dishesDataStr = dishesDataStr + blankStr;
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;
                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (billdetailedlist.getPracticeid() != 0) {
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            if (null != billdetaileds && billdetaileds.size() > 0) {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    } else {
                        dishesDataStr = dishesDataStr + "\r\n";
                    }
                    if (billdetailedlist.getPracticeid() != 0) {
                        practice = practiceDao.get(billdetailedlist.getPracticeid());
                        if (null != practice) {
                            dishesName = "    做法:" + practice.getPracticename();
                            if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || billdetailedlist.getPackageitemid() != 0) {
                                dishesCount = billdetailedlist.getCount();
                                dishesPrice = String.format("%.2f", 0.00);
                                dishesTotalPrice = String.format("%.2f", 0.00);
                                cheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
                            } else if (billdetailedlist.getPracticetype() == 0) {
                                dishesCount = billdetailedlist.getCount();
                                dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                                cheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                            } else {
                                dishesCount = billdetailedlist.getValuationcount();
                                dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                                cheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                            }
                            dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 31);//4*7+3
                            dishesDataStr = dishesDataStr + dishesName;
                            dishesDataStr = dishesDataStr + blankStr;
                            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                            dishesDataStr = dishesDataStr + blankStr;
                            if (billdetailedlist.getPracticeamount() == 0) {
                                dishesDataStr = dishesDataStr + String.format("%.2f", 0.00);
                            } else {
                                dishesDataStr = dishesDataStr + dishesTotalPrice;
                            }
                            rcAmount += Double.valueOf(dishesTotalPrice);
                            if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                                if (null != billdetaileds && billdetaileds.size() > 0) {
                                    if (categoryFlag == 1) {
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        rcName = "****" + rcName;
                                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                        rcStr = rcName + "小计";
                                        rcStr = rcStr + blankStr;
                                        rcStr = rcStr + String.format("%.2f", rcAmount);
                                        dishesDataStr = dishesDataStr + rcStr;
                                    }
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);//4*4
                                    dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", cheaptotalprice);
                                    dishesDataStr = dishesDataStr + "\r\n";
                                } else {
                                    if (categoryFlag == 1) {
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        rcName = "****" + rcName;
                                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                        rcStr = rcName + "小计";
                                        rcStr = rcStr + blankStr;
                                        rcStr = rcStr + String.format("%.2f", rcAmount);
                                        dishesDataStr = dishesDataStr + rcStr;
                                    }
                                }
                            } else {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }

                        }
                    } else {
                        // Last child line of the group without a practice: this closes the
                        // category and the group here, since no practice line follows.
                        if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                            if (null != billdetaileds && billdetaileds.size() > 0) {
                                if (categoryFlag == 1) {
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                    dishesDataStr = dishesDataStr + "\r\n";
                                }
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);//4*4
                                dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", cheaptotalprice);
                                dishesDataStr = dishesDataStr + "\r\n";
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Resetting rcid makes the first line of the non-discount group open a new category run.
        // Without it, the last category of the discount group would be continued or closed with a
        // stray subtotal.
        rcid = 0;
        // Mirrors the discount loop, with these differences: it adds "(会)", "(折)" and "(满)" tags,
        // sums into notcheaptotalprice, and prints its group subtotal only when Cheapbilldetaileds
        // is non-empty, without a trailing CRLF.
        for (Billdetailedlist billdetailedlist : billdetaileds) {
            double rpjiajiaAmount = 0;
            String name = billdetailedlist.getDishesname();
            if (billdetailedlist.getMealmark() == 1) {
                List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForGroup(billdetailedlist);
                if (null != billdetailedMember && billdetailedMember.size() > 0) {
                    int isend = 0;
                    // In the non-discount group, member amounts accumulate into rcAmount across
                    // all members of the meal.
                    double rcamountjl = rcAmount;
                    rcAmount = 0;
                    for (BilldetailedMember b : billdetailedMember) {
                        if (b.getPayflag() != 1 && b.getMembernum() > 0) {
                            Billdetailedlist billdetailed = new Billdetailedlist();
                            billdetailed.setDishesname(b.getMembername() + "-" + name);
                            getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed, isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(), billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());
                            String printdishesinfo = getnoCheapbilldetailist(dishesTotalPrice, billdetailedlists, size, billdetaileds, Cheapbilldetaileds, rcamountjl, rcName, rcid, billdetailed, flag, billType, dishesnumber, table, dstype, categoryFlag, papertype);
                            if (null == printdishesinfo || printdishesinfo.equals("")) {
                                continue;
                            }
                            reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            dishesTotalPrice = String.format("%.2f", b.getMembernum() * b.getPricea() == 0 ? 0 : b.getMembernum() * b.getPricea());
                            if (null != dishesTotalPrice && !dishesTotalPrice.equals("")) {
                                rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            }
                            dishesnumber += 1;
                            dishesDataStr = dishesDataStr + printdishesinfo;
                            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    }
                }
            } else {
                if (billdetailedlist.getMealmark() == 2) {
                    billdetailedlist.setPackageitemid(0);
                    billdetailedlist.setPricea(0.0);
                    billdetailedlist.setPrice(0.0);
                    billdetailedlist.setPracticeamount(0.0);
                }
                rcStr = "";
                dishesName = "";
                dishesCount = 0;
                dishesPrice = "";
                dishesTotalPrice = "";
                blankStr = "";
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
                    continue;
                if (flag == 0 && billdetailedlist.getCount() <= 0)
                    continue;
                dishesName += billdetailedlist.getDishesname();
                if (billdetailedlist.getPackageitemid() == 0) {

                    dishesnumber += 1;
                    if (billdetailedlist.getPackageflag() == 1) {
                        if (billType == 0) {
                            rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if (billdetailedlist.getCount() > 1) {
                                List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b : bs) {
                                    if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                        double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                        rpjiajiaAmount += rpjiajiaAmountnew;
                                    }
                                }
                            }
                        } else {
                            rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if (billdetailedlist.getCount() > 1) {
                                List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b : bs) {
                                    if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                        double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                        rpjiajiaAmount += rpjiajiaAmountnew;
                                    }
                                }
                            }
                        }
                    }
                    List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1) {
                        dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName = dishesName + "/" + dictionary.getDnname();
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
                    if (billType == 0) {
                        // Here every member-priced line gets "(会)" and every discount other than
                        // 100 gets "(折)". The order-discount label is set only when
                        // dandiscountflag is not 1.
                        if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            dishesName = "(会)" + dishesName;
                            cheaptotalstr = "****参与会员优惠菜品小计";
                            notcheaptotalstr = "****不参与会员优惠菜品小计";
                        } else if (billdetailedlist.getDiscount() != 100) {
                            dishesName = "(折)" + dishesName;
                            if (billdetailedlist.getDandiscountflag() != 1) {
                                cheaptotalstr = "****参与订单折扣菜品小计";
                                notcheaptotalstr = "****不参与订单折扣菜品小计";
                            }
                        }
                    } else {
                        if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            dishesName = "(会)" + dishesName;
                            cheaptotalstr = "****参与会员优惠菜品小计";
                            notcheaptotalstr = "****不参与会员优惠菜品小计";
                        } else if (billdetailedlist.getDiscount() != 100) {
                            dishesName = "(折)" + dishesName;
                            if (billdetailedlist.getDandiscountflag() != 1) {
                                cheaptotalstr = "****参与订单折扣菜品小计";
                                notcheaptotalstr = "****不参与订单折扣菜品小计";
                            }
                        }
                    }
                    // Full-cut lines get the outermost "(满)" tag and override the subtotal label.
                    if (billdetailedlist.getFullcutflag() == 1) { //是否参与满减优惠
                        cheaptotalstr = "****参与满减优惠菜品小计";
                        notcheaptotalstr = "****不参与满减优惠菜品小计";
                        dishesName = "(满)" + dishesName;
                    }
                    if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
                    } else if (billdetailedlist.getIsnoweighing() == 1) {
                        dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                        if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
                        } else {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        }
                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()));
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())));
                    } else {
                        dishesCount = billdetailedlist.getCount();
                        if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
                        } else {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        }
                        dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                    }
                    if (categoryFlag == 1) {
                        reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                        if (rcid == 0) {
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        } else if (rcid != reportcategory.getFatherid()) {
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size - 4);
                            rcStr = rcStr + "****" + rcName + "小计";
                            rcStr = rcStr + blankStr;
                            rcStr = rcStr + String.format("%.2f", rcAmount);
                            rcStr = rcStr + "\r\n";
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            dishesDataStr = dishesDataStr + rcStr;
                        } else {
                            rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        }
                    }
                    dishesName = dishesnumber + "." + dishesName;
                    dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 40);//4*8+2*4
                    dishesDataStr = dishesDataStr + dishesName;
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + "\r\n";
                    blankStr = ComputeUtil.getBlank("", 9);//4*2+1
                    dishesDataStr = dishesDataStr + blankStr;
                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);
                    int len = blankStr.length();
                    dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                    if (len % 2 == 0) {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    } else {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2) + " ";
                    }
                    blankStr = ComputeUtil.getBlank(dishesPrice, 15);//5*3
                    len = blankStr.length();
                    dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    dishesDataStr = dishesDataStr + dishesPrice;
                    if (len % 2 == 0) {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    } else {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2) + " ";
                    }
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;
                    // Last line of the non-discount group ends without CRLF unless the discount
                    // group exists. In that case a subtotal follows, so the section ends with no
                    // trailing line break.
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (billdetailedlist.getPracticeid() != 0) {
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                            if (Cheapbilldetaileds.size() > 0) {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    } else {
                        dishesDataStr = dishesDataStr + "\r\n";
                    }
                    if (billdetailedlist.getPracticeid() != 0) {
                        practice = practiceDao.get(billdetailedlist.getPracticeid());
                        if (null != practice) {
                            dishesName = "做法:" + practice.getPracticename();
                            if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || billdetailedlist.getPackageitemid() != 0) {
                                dishesCount = billdetailedlist.getCount();
                                dishesPrice = String.format("%.2f", 0.00);
                                dishesTotalPrice = String.format("%.2f", 0.00);
                                notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
                            } else if (billdetailedlist.getPracticetype() == 0) {
                                dishesCount = billdetailedlist.getCount();
                                dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                                notcheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                            } else {
                                dishesCount = billdetailedlist.getValuationcount();
                                dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                                notcheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                            }

                            dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 31);//4*7+3
                            dishesDataStr = dishesDataStr + dishesName;
                            dishesDataStr = dishesDataStr + blankStr;
                            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                            dishesDataStr = dishesDataStr + blankStr;
                            if (billdetailedlist.getPracticeamount() == 0) {
                                dishesDataStr = dishesDataStr + String.format("%.2f", 0.00);
                            } else {
                                dishesDataStr = dishesDataStr + dishesTotalPrice;
                            }
                            rcAmount += Double.valueOf(dishesTotalPrice);
                            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                                if (Cheapbilldetaileds.size() > 0) {
                                    if (categoryFlag == 1) {
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        rcName = "****" + rcName;
                                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                        rcStr = rcName + "小计";
                                        rcStr = rcStr + blankStr;
                                        rcStr = rcStr + String.format("%.2f", rcAmount);
                                        dishesDataStr = dishesDataStr + rcStr;
                                    }
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    // The padding is 14 rather than 16 because the label has the
                                    // extra character 不, which keeps the amount in the same column
                                    // as the discount subtotal.
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);//4*3+2
                                    dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                                } else {
                                    if (categoryFlag == 1) {
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        rcName = "****" + rcName;
                                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                        rcStr = rcName + "小计";
                                        rcStr = rcStr + blankStr;
                                        rcStr = rcStr + String.format("%.2f", rcAmount);
                                        dishesDataStr = dishesDataStr + rcStr;
                                    }
                                }
                            } else {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    } else {
                        // The non-discount subtotal prints only on the group's last element, and
                        // only when a discount group was printed above it.
                        if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid() && Cheapbilldetaileds.size() > 0) {
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);//4*3+2
                            dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                            dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                        }
                    }
                } else {
                    //价格+num
                    dishesName = "  --" + dishesName;
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                    dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
                    notcheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));

                    List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1) {
                        dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName = dishesName + "/" + dictionary.getDnname();
                    }
                    int len = 31 - decimalFormat.format(dishesCount).length() - 2 - 4;//金额九位,最前为固定的
                    dishesName = dishesName.length() > len / 2 ? dishesName.substring(0, len / 2) : dishesName;
                    dishesName = dishesName + " x" + decimalFormat.format(dishesCount);
                    blankStr = ComputeUtil.getBlank(dishesName, 31);//4*7+3
                    dishesDataStr = dishesDataStr + dishesName;
                    dishesDataStr = dishesDataStr + blankStr;
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;

                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (billdetailedlist.getPracticeid() != 0) {
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            if (Cheapbilldetaileds.size() > 0) {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    } else {
                        dishesDataStr = dishesDataStr + "\r\n";
                    }

                    if (billdetailedlist.getPracticeid() != 0) {
                        practice = practiceDao.get(billdetailedlist.getPracticeid());
                        if (null != practice) {
                            dishesName = "    做法:" + practice.getPracticename();
                            if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || billdetailedlist.getPackageitemid() != 0) {
                                dishesCount = billdetailedlist.getCount();
                                dishesPrice = String.format("%.2f", 0.00);
                                dishesTotalPrice = String.format("%.2f", 0.00);
                                notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
                            } else if (billdetailedlist.getPracticetype() == 0) {
                                dishesCount = billdetailedlist.getCount();
                                dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                                notcheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                            } else {
                                dishesCount = billdetailedlist.getValuationcount();
                                dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                                notcheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                            }
                            dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 31);//4*7+3
                            dishesDataStr = dishesDataStr + dishesName;
                            dishesDataStr = dishesDataStr + blankStr;
                            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                            dishesDataStr = dishesDataStr + blankStr;
                            if (billdetailedlist.getPracticeamount() == 0) {
                                dishesDataStr = dishesDataStr + String.format("%.2f", 0.00);
                            } else {
                                dishesDataStr = dishesDataStr + dishesTotalPrice;
                            }
                            rcAmount += Double.valueOf(dishesTotalPrice);
                            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                                if (Cheapbilldetaileds.size() > 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);//4*3+2
                                    dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                                }
                            } else {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    } else {
                        // Closing lines for a trailing child line: category subtotal first, then
                        // the group subtotal if there are two groups.
                        if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                            if (categoryFlag == 1) {
                                if (Cheapbilldetaileds.size() > 0) {
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                                    dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                                } else {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                            } else {
                                if (Cheapbilldetaileds.size() > 0) {
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);//4*3+2
                                    dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The whole text goes into the remark of a single DishesData, serialized as a one-element
        // JSON array.
        List<DishesData> dishesDatas = new ArrayList<>();

        DishesData dishesData = new DishesData();
        dishesData.setRemark(dishesDataStr);
        dishesDatas.add(dishesData);

        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(dishesDatas);
        } catch (JsonProcessingException e) {
            // A serialization failure returns "", the same as empty input.
            return "";
        }
    }

    private String setMemberPrinterinfo(Billlist billlist,Table table,Userinfo userinfo,Organizations organizations,String memberInfoStr,String otherConsumeStr,String preferentialStr,String memberInfoStr58,String otherConsumeStr58,String preferentialStr58,String computerip) throws JsonProcessingException {
        Printerinfo printerinfo = new Printerinfo();
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("pitguid", "1");
        map.put("pibguid", "17");
        map.put("pibguid58","57");
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        List<Ognbasestationprebillloc> list = new ArrayList<>();
        // For the "dcb" caller, printers come from the list bound to this table number. For any
        // other value, each printer is looked up by its guid together with computerip.
        if (computerip != null && computerip.equals("dcb")) {
        	Map<String, Object> m = new HashMap<>();
        	m.put("tableno", table.getTableno());
        	m.put("pibguid", "17");
            m.put("pibguid58","57");
        	list = ognbasestationprebilllocDao.getByTableno(m);
		}
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
        	Printerdevice printerdevice = new Printerdevice();
        	if (computerip != null && computerip.equals("dcb")) {
				// A printer not bound to the table is skipped, even if its bill type matches.
				if (!list.stream().map(i -> {return i.getPdguid();}).collect(Collectors.toList()).contains(printerdevicetypebill.getPdguid())) {
					continue;
				}
				printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
				if (printerdevice == null) {
					continue;
				}
			}else {
				printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
				// Rows with localorremoteflag 0 are skipped on the computerip path only. The "dcb"
				// path does not check this flag.
				if(printerdevice == null || printerdevice.getLocalorremoteflag() == 0)continue;
			}
            printerinfo.setPdguid(printerdevice.getPdguid());
            // A null or empty bypdid becomes the all-zero GUID string, so the column is never
            // blank.
            printerinfo.setBypdguid(printerdevice.getBypdid()!=null&&!printerdevice.getBypdid().equals("")?printerdevice.getBypdid():"00000000-0000-0000-0000-000000000000");
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            // Each printer row gets its own task group.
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
            headData.setTime(sp.format(new Date()));
            headData.setMember(billlist.getMember());
            headData.setTaskname(printerdevicetypebill.getPitaliasname());
            headData.setPostagename(printerdevicetypebill.getPibaliasname());
            headData.setTargettableno("");
            headData.setTargettablename("");
            headData.setEpno(userinfo.getEpno());
            headData.setEpname(userinfo.getEpname());
            headData.setBillno(billlist.getBillno());
            headData.setMoneyepno("");
            headData.setMoneyepname("");
            headData.setUseepno(userinfo.getEpno());
            headData.setUseepname(userinfo.getEpname());
            // Only paper type 58 takes the narrow variants. Every other value uses the default
            // strings.
            if (printerdevice.getPapertype()==58) {
                headData.setMemberinfo(memberInfoStr58);
            headData.setOtherconsume(otherConsumeStr58);
            headData.setPreferential(preferentialStr58);
            }else {
            headData.setMemberinfo(memberInfoStr);
            headData.setOtherconsume(otherConsumeStr);
            headData.setPreferential(preferentialStr);
            }
            headData.setPayinfo("");
            headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());
            headData.setHoteltel(organizations.getOgntel()==null?"":organizations.getOgntel());
            headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());
            headData.setCloseshiftinfo("");
            headData.setPicdata(1);
            ObjectMapper mapper = new ObjectMapper();
            String headDataStr = mapper.writeValueAsString(headData);
            printerinfo.setHeaddata(headDataStr);

            printerinfo.setDishesdata("");

            printerinfoDao.insert(printerinfo);
        }
        // This runs after the loop and off the calling thread. printerinfo then holds the last
        // inserted printer row. If no printer matched, headdata is still null and no member record
        // is written.
        new Thread() {
            @Override
            public void run() {
                Memberprinterinfo m = new Memberprinterinfo();
                m.setBillid(billlist.getBillid());
                m.setCreatedate(new Date());
                m.setTaskgroup(UUID.randomUUID().toString());
                m.setMemberprinterinfoid(UUID.randomUUID().toString().replace("-", ""));
                getMemberprintinfos(m,printerinfo);
                if (m.getHeaddata() != null && !m.getHeaddata().equals("")) {
                    memberprinterinfoDao.insert(m);
                }
            }
        }.start();
        return null;
    }

    /**
     * Copies only these fields. pdguid, printercount, senderguid and createdate are not carried
     * over.
     */
    void getMemberprintinfos(Memberprinterinfo memberprinterinfo,Printerinfo printerinfo) {
        memberprinterinfo.setBypdguid(printerinfo.getBypdguid());
        memberprinterinfo.setCuttype(printerinfo.getCuttype());
        memberprinterinfo.setDishesdata(printerinfo.getDishesdata());
        memberprinterinfo.setHeaddata(printerinfo.getHeaddata());
        memberprinterinfo.setInfogroupname(printerinfo.getInfogroupname());
        memberprinterinfo.setPibguid(printerinfo.getPibguid());
        memberprinterinfo.setPitguid(printerinfo.getPitguid());
        memberprinterinfo.setStatus(printerinfo.getStatus());
    }

    @Override
    public List<DishesData> dishesReportPrint(List<SaleReportBean> resultList, int paperType) {
		List<DishesData> dishesDatas=new ArrayList<>();
		DishesData dishesData=new DishesData();
		int pageSize=41;
		int row1=19;
		int row2=7;
		int row3=6;
		int row4=9;
		// row34 spans the unit and amount columns, because subtotal rows have no unit. The default
		// is 6 + 9 = 15, and for 58 paper 6 + 7 = 13.
		int row34=15;
		int maxLength=9;
		if(paperType==58){
			//32个字符
			pageSize=32;
			row1=12;
			row2=7;
			row3=6;
			row4=7;
			row34=13;
			maxLength=6;
		}
		// Prints counts without trailing zeros: 2.0 gives "2" and 1.50 gives "1.5".
		DecimalFormat decimalFormat =new DecimalFormat("###################.###########");
		double totalCount=0;
		double totalPrice=0;
		double categoryCount=0;
		double categoryPrice=0;
		String f_rcname="";
		
		double categoryCount1=0;
		double categoryPrice1=0;
		String rcname="";
		
		String dishesDataStr="";
		String dishesName="";
		String blankStr="";
		// The name is left-aligned with padding after it. The other columns are right-aligned with
		// padding before them.
		blankStr=ComputeUtil.getBlank("菜品名称",row1);
		dishesDataStr+="菜品名称";
		dishesDataStr+=blankStr;
		blankStr=ComputeUtil.getBlank("数量",row2);
		dishesDataStr+=blankStr;
		dishesDataStr+="数量";
		blankStr=ComputeUtil.getBlank("单位",row3);
		dishesDataStr+=blankStr;
		dishesDataStr+="单位";
		blankStr=ComputeUtil.getBlank("金额",row4);
		dishesDataStr+=blankStr;
		dishesDataStr+="金额";
		dishesDataStr+="\r\n";
		// The rule is as wide as one line: 41 dashes by default, 32 on 58 paper.
		for(int i=0;i<pageSize;i++){
			dishesDataStr+="-";
		}
		dishesDataStr+="\r\n";
		for(SaleReportBean saleReportBean:resultList){
			// An empty rcname means no row has been read yet. The subtotal for the previous group
			// is printed before the first row of the next one.
			if(!rcname.equals("")&&!rcname.equals(saleReportBean.getRcname())){
				// Labels longer than maxLength are cut, which can drop the colon or part of the
				// suffix.
				dishesName=(rcname+"小计"+":").length()>maxLength?(rcname+"小计"+":").substring(0,maxLength):(rcname+"小计"+":");
				blankStr=ComputeUtil.getBlank(dishesName,row1);
				dishesDataStr+=dishesName;
				dishesDataStr+=blankStr;
				blankStr=ComputeUtil.getBlank(decimalFormat.format(categoryCount1),row2);
				dishesDataStr+=blankStr;
				dishesDataStr+=decimalFormat.format(categoryCount1);
				blankStr=ComputeUtil.getBlank(String.format("%.2f",categoryPrice1),row34);
				dishesDataStr+=blankStr;
				dishesDataStr+=String.format("%.2f",categoryPrice1);
				dishesDataStr+="\r\n";
				categoryCount1=0;
				categoryPrice1=0;
			}
			// Checked after the subtotal, so a child group's subtotal always comes before its
			// parent's total.
			if(!f_rcname.equals("")&&!f_rcname.equals(saleReportBean.getFatherrcname())){
				dishesName=(f_rcname+"合计"+":").length()>maxLength?(f_rcname+"合计"+":").substring(0,maxLength):(f_rcname+"合计"+":");
				blankStr=ComputeUtil.getBlank(dishesName,row1);
				dishesDataStr+=dishesName;
				dishesDataStr+=blankStr;
				blankStr=ComputeUtil.getBlank(decimalFormat.format(categoryCount),row2);
				dishesDataStr+=blankStr;
				dishesDataStr+=decimalFormat.format(categoryCount);
				blankStr=ComputeUtil.getBlank(String.format("%.2f",categoryPrice),row34);
				dishesDataStr+=blankStr;
				dishesDataStr+=String.format("%.2f",categoryPrice);
				dishesDataStr+="\r\n";
				dishesDataStr+="\r\n";
				categoryCount=0;
				categoryPrice=0;
			}
			// Group names and sums are updated only after the boundary checks, so the current row
			// counts toward its new group.
			f_rcname=saleReportBean.getFatherrcname();
			categoryCount+=saleReportBean.getCount();
			categoryPrice+=saleReportBean.getPrice();
			rcname=saleReportBean.getRcname();
			categoryCount1+=saleReportBean.getCount();
			categoryPrice1+=saleReportBean.getPrice();
			totalCount+=saleReportBean.getCount();
			totalPrice+=saleReportBean.getPrice();
			// The unweighed marker is removed before truncation, so it does not use up name width.
			dishesName=saleReportBean.getDishesname().replace("(未称重)", "").trim();
			dishesName=dishesName.length()>maxLength?dishesName.substring(0,maxLength):dishesName;
			blankStr=ComputeUtil.getBlank(dishesName,row1);
			dishesDataStr+=dishesName;
			dishesDataStr+=blankStr;
			blankStr=ComputeUtil.getBlank(decimalFormat.format(saleReportBean.getCount()),row2);
			dishesDataStr+=blankStr;
			dishesDataStr+=decimalFormat.format(saleReportBean.getCount());
			blankStr=ComputeUtil.getBlank(saleReportBean.getDnname(),row3);
			dishesDataStr+=blankStr;
			dishesDataStr+=saleReportBean.getDnname();
			blankStr=ComputeUtil.getBlank(String.format("%.2f",saleReportBean.getPrice()),row4);
			dishesDataStr+=blankStr;
			dishesDataStr+=String.format("%.2f",saleReportBean.getPrice());
			dishesDataStr+="\r\n";
		}
		// The last subtotal and total are flushed here. With an empty resultList, they still print
		// with an empty name and zero sums, for example "小计:" and 0.00.
		dishesName=(rcname+"小计"+":").length()>maxLength?(rcname+"小计"+":").substring(0,maxLength):(rcname+"小计"+":");
		blankStr=ComputeUtil.getBlank(dishesName,row1);
		dishesDataStr+=dishesName;
		dishesDataStr+=blankStr;
		blankStr=ComputeUtil.getBlank(decimalFormat.format(categoryCount1),row2);
		dishesDataStr+=blankStr;
		dishesDataStr+=decimalFormat.format(categoryCount1);
		blankStr=ComputeUtil.getBlank(String.format("%.2f",categoryPrice1),row34);
		dishesDataStr+=blankStr;
		dishesDataStr+=String.format("%.2f",categoryPrice1);
		dishesDataStr+="\r\n";
		categoryCount1=0;
		categoryPrice1=0;

		dishesName=(f_rcname+"合计"+":").length()>maxLength?(f_rcname+"合计"+":").substring(0,maxLength):(f_rcname+"合计"+":");
		blankStr=ComputeUtil.getBlank(dishesName,row1);
		dishesDataStr+=dishesName;
		dishesDataStr+=blankStr;
		blankStr=ComputeUtil.getBlank(decimalFormat.format(categoryCount),row2);
		dishesDataStr+=blankStr;
		dishesDataStr+=decimalFormat.format(categoryCount);
		blankStr=ComputeUtil.getBlank(String.format("%.2f",categoryPrice),row34);
		dishesDataStr+=blankStr;
		dishesDataStr+=String.format("%.2f",categoryPrice);
		dishesDataStr+="\r\n";
		dishesDataStr+="\r\n";

		// The grand total line has no trailing line break, unlike the group lines.
		dishesName="总计:";
		blankStr=ComputeUtil.getBlank(dishesName,row1);
		dishesDataStr+=dishesName;
		dishesDataStr+=blankStr;
		blankStr=ComputeUtil.getBlank(decimalFormat.format(totalCount),row2);
		dishesDataStr+=blankStr;
		dishesDataStr+=decimalFormat.format(totalCount);
		blankStr=ComputeUtil.getBlank(String.format("%.2f",totalPrice),row34);
		dishesDataStr+=blankStr;
		dishesDataStr+=String.format("%.2f",totalPrice);
		
		dishesData.setRemark(dishesDataStr);
		dishesDatas.add(dishesData);
		return dishesDatas;
	}

    /*
     * Registers print jobs as Printerinfo rows; the printing itself happens elsewhere, reading these
     * rows.
     */

	/**
	 * Writes one pending record, status 0, per configured bill whose printer is local to
	 * computerip.
	 */
	@Override
	public void guqingPrint(Map<String, List<SaleOffInfoBean>> guqingMap,
			Userinfo userinfo, String computerip) {
			//获取需要打印的账单
			List<Printerdevicetypebill> printerdevicetypebills = this.getPrinterDeviceTypeBill(26);
			//如果没有定义打印机设备类型的账单
			if( printerdevicetypebills == null || printerdevicetypebills.size() == 0 )
					return;
			
			//获取当前所属单位信息
			Organizations organizations = this.cacheService.getOrganizations();
			//获取菜品部分
			String remark =  this.getGuqingDishesStr(guqingMap, userinfo);
			//获取58纸类型的菜品部分
			String remark58 = this.getGuqingDishesStr58(guqingMap, userinfo);
			
			SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
			//循环账单,注册打印记录
			for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {	
				Printerdevice printerdevice = new Printerdevice();//打印机设备对象
				printerdevice  = this.printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);//到打印机设备列表中查询相关信息
					
				//当打印机存在且为本地打印机的情况下，才注册打印任务
				if(printerdevice!=null && printerdevice.getLocalorremoteflag()==1)
				{
					Printerinfo printerinfo = new Printerinfo();
					printerinfo.setPdguid(printerdevice.getPdguid());
					// A null or empty bypdid both fall back to the fixed GUID, so the bypdguid
					// column is always filled.
					printerinfo.setBypdguid(printerdevice.getBypdid()!=null&&!printerdevice.getBypdid().equals("")?printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000" );
					printerinfo.setPibguid(printerdevicetypebill.getPibguid());
					printerinfo.setPitguid(printerdevicetypebill.getPitguid());
					// A fresh task group per record, so no two inserted records share one.
					printerinfo.setTaskgroup(UUID.randomUUID().toString());//任务组
					// The sender is the device's own computer IP, not the computerip argument.
					printerinfo.setSenderguid(printerdevice.getComputerip());//发送方为设备所在电脑IP
					printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());//出单类型
					printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());//打印机打印份数
					printerinfo.setInfogroupname("");//信息组名称
					printerinfo.setStatus(0);//初始化状态：等待打印
					printerinfo.setCreatedate(new Date());//保存时间为当前系统时间
					
					//生成头部信息
					HeadData headData = new HeadData();
					headData.setGuid("");
					headData.setBlname("");
					headData.setTableno("");
					headData.setTablename("");
					headData.setTime(sp.format(new Date()));//当前时间
					headData.setEpno(userinfo.getEpno());//当前操作员
					headData.setEpname(userinfo.getEpname());//当前操作员
					headData.setHotelname(organizations.getOgnname());//餐厅名称
					headData.setTaskname(printerdevicetypebill.getPitaliasname());//任务名称
					headData.setPostagename(printerdevicetypebill.getPibaliasname());//岗位名称
					ObjectMapper mapper = new ObjectMapper();//json
					String headDataStr = "";
					try {
						headDataStr = mapper.writeValueAsString(headData);
					} catch (JsonProcessingException e1) {
						// A serialization failure leaves empty head JSON, but the record is still
						// inserted.
						headDataStr = "";
					}
					printerinfo.setHeaddata(headDataStr);//设置订单头部信息Json
				
					//生成菜品表部分
					List<DishesData> dishesDatas = new ArrayList<DishesData>();
					DishesData dishesData = new DishesData();			
					// A papertype of 58 gets the 58 layout; every other value gets the 40-column
					// layout.
					if(printerdevice.getPapertype()==58)
					{
						dishesData.setRemark(remark58);
					}
					else
					{
						dishesData.setRemark(remark);
					}
					dishesDatas.add(dishesData);
					String dishesDataStr = "";
					try {
						dishesDataStr = mapper.writeValueAsString(dishesDatas);
					} catch (JsonProcessingException e) {
						dishesDataStr = "";
					}	
					printerinfo.setDishesdata(dishesDataStr);//设置菜品表部分Json
	
					this.printerinfoDao.insert(printerinfo);
				}					
			}			
		
		}
	
	
	//只返回菜品字符串
	private String getGuqingDishesStr(Map<String, List<SaleOffInfoBean>> guqingMap,Userinfo userinfo)
	{
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		// Sections come only from the keys "time", "day", "longtime" and "num", in that fixed
		// order; a missing or empty list leaves its section out, so an empty map yields only the
		// operator and time line. A null map throws on the first get.
		List<SaleOffInfoBean> timeDishes = guqingMap.get("time");//菜品列表
		List<SaleOffInfoBean> dayDishes = guqingMap.get("day");//菜品列表
		List<SaleOffInfoBean> longTimeDishes = guqingMap.get("longtime");//菜品列表
		List<SaleOffInfoBean> numDishes = guqingMap.get("num");//菜品列表
		String dishesDataStr = "";//菜品部分
		String text = "";//中间变量
		String second = "";
		String third = "";
		String blank = "";//空格
		text = "操作员:"+userinfo.getEpname();//第一组信息 ：操作员
		second = "时间:" + sp.format(new Date());//当前时间
		// Operator name on the left and time on the right, with the gap computed by
		// ComputeUtil.getBlank against width 40.
		blank = ComputeUtil.getBlank((text + second), 40);
		dishesDataStr += text;
		dishesDataStr += blank;
		dishesDataStr += second;
		
		if(timeDishes!=null&&timeDishes.size()>0)
		{
			dishesDataStr += "\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			text = "***当餐沽清菜品***";
			second = "";
			blank = ComputeUtil.getBlank(text, 40);
			// Half of the padding goes on each side to centre the title; integer division drops
			// one space when the padding length is odd.
			for (int i = 0; i < blank.length()/2; i++) {
				second += " ";
			}
			dishesDataStr +="\r\n";
			dishesDataStr += second;
			dishesDataStr += text;
			dishesDataStr += second;
			dishesDataStr +="\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			dishesDataStr +="\r\n";//组合打印内容
			if(timeDishes!=null&&timeDishes.size()!=0)
			{
				text = "菜品名称";
				second = "菜品编码";
				third = "单位";
				blank = ComputeUtil.getBlank(text, 18);
				dishesDataStr += text;
				dishesDataStr += blank;
				blank = ComputeUtil.getBlank(second, 18);
				dishesDataStr += second;
				dishesDataStr += blank;
				dishesDataStr += third;
				dishesDataStr +="\r\n";
				for (SaleOffInfoBean dishes : timeDishes) {
					text = dishes.getDishesname();
					second = dishes.getDishesno();
					third = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 18);
					dishesDataStr += text;
					dishesDataStr += blank;
					blank = ComputeUtil.getBlank(second, 18);
					dishesDataStr += second;
					dishesDataStr += blank;
					dishesDataStr += third;
					// A line break follows every row except one whose dishesid does not differ (by
					// !=) from the last row's, so each section ends without a trailing CRLF and
					// the next section supplies its own leading break.
					if(dishes.getDishesid() != timeDishes.get(timeDishes.size()-1).getDishesid())//不为最后一个对象才转行
					{
						dishesDataStr +="\r\n";
					}					
				}
			}
		}
		if(dayDishes!=null&&dayDishes.size()>0)
		{
			dishesDataStr +="\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			text = "***当天沽清菜品***";
			second = "";
			blank = ComputeUtil.getBlank(text, 40);
			for (int i = 0; i < blank.length()/2; i++) {
				second += " ";
			}
			dishesDataStr +="\r\n";
			dishesDataStr += second;
			dishesDataStr += text;
			dishesDataStr += second;
			dishesDataStr +="\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			dishesDataStr +="\r\n";//组合打印内容
			if(dayDishes!=null&&dayDishes.size()!=0)
			{
				text = "菜品名称";
				second = "菜品编码";
				third = "单位";
				blank = ComputeUtil.getBlank(text, 18);
				dishesDataStr += text;
				dishesDataStr += blank;
				blank = ComputeUtil.getBlank(second, 18);
				dishesDataStr += second;
				dishesDataStr += blank;
				dishesDataStr += third;
				dishesDataStr +="\r\n";
				for (SaleOffInfoBean dishes : dayDishes) {
					text = dishes.getDishesname();
					second = dishes.getDishesno();
					third = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 18);
					dishesDataStr += text;
					dishesDataStr += blank;
					blank = ComputeUtil.getBlank(second, 18);
					dishesDataStr += second;
					dishesDataStr += blank;
					dishesDataStr += third;
					if(dishes.getDishesid() != dayDishes.get(dayDishes.size()-1).getDishesid())//不为最后一个对象才转行
					{
						dishesDataStr +="\r\n";
					}			
				}
			}
		}
		if(longTimeDishes!=null&&longTimeDishes.size()>0)
		{
			dishesDataStr +="\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			text = "***长期沽清菜品***";
			second = "";
			blank = ComputeUtil.getBlank(text, 40);
			for (int i = 0; i < blank.length()/2; i++) {
				second += " ";
			}
			dishesDataStr +="\r\n";
			dishesDataStr += second;
			dishesDataStr += text;
			dishesDataStr += second;
			dishesDataStr +="\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			dishesDataStr +="\r\n";//组合打印内容
			if(longTimeDishes!=null&&longTimeDishes.size()!=0)
			{
				text = "菜品名称";
				second = "菜品编码";
				third = "单位";
				blank = ComputeUtil.getBlank(text, 18);
				dishesDataStr += text;
				dishesDataStr += blank;
				blank = ComputeUtil.getBlank(second, 18);
				dishesDataStr += second;
				dishesDataStr += blank;
				dishesDataStr += third;
				dishesDataStr +="\r\n";
				for (SaleOffInfoBean dishes : longTimeDishes) {
					text = dishes.getDishesname();
					second = dishes.getDishesno();
					third = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 18);
					dishesDataStr += text;
					dishesDataStr += blank;
					blank = ComputeUtil.getBlank(second, 18);
					dishesDataStr += second;
					dishesDataStr += blank;
					dishesDataStr += third;
					if(dishes.getDishesid() != longTimeDishes.get(longTimeDishes.size()-1).getDishesid())//不为最后一个对象才转行
					{
						dishesDataStr +="\r\n";
					}					
				}
			}
		}	
		if(numDishes!=null&&numDishes.size()>0)
		{
			dishesDataStr +="\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			text = "***限量销售菜品***";
			second = "";
			blank = ComputeUtil.getBlank(text, 40);
			for (int i = 0; i < blank.length()/2; i++) {
				second += " ";
			}
			dishesDataStr +="\r\n";
			dishesDataStr += second;
			dishesDataStr += text;
			dishesDataStr += second;
			dishesDataStr +="\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			if(numDishes!=null&&numDishes.size()!=0)
			{				
				// Unlike the other sections, this break sits inside the inner check, and the
				// limited-sale table uses four 12-wide columns instead of three 18-wide ones.
				dishesDataStr +="\r\n";//组合打印内容
				blank = ComputeUtil.getBlank("菜品名称", 12);//第一列宽度12
				dishesDataStr += "菜品名称";
				dishesDataStr += blank;
				blank = ComputeUtil.getBlank("当餐限量", 12);//第二列宽度12
				dishesDataStr += "当餐限量";
				dishesDataStr += blank;
				blank = ComputeUtil.getBlank("菜品编码", 12);//第三列宽度12				
				dishesDataStr += "菜品编码";
				dishesDataStr += blank;
				dishesDataStr += "单位";
				dishesDataStr +="\r\n";				
				String quantity = "";
				for (SaleOffInfoBean dishes : numDishes) {
					text = dishes.getDishesname();
					quantity = String.valueOf(dishes.getSalenum());
					second = dishes.getDishesno();
					third = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 12);
					dishesDataStr += text;
					dishesDataStr += blank;
					blank = ComputeUtil.getBlank(quantity, 12);
					dishesDataStr += quantity;
					dishesDataStr += blank;
					blank = ComputeUtil.getBlank(second, 12);
					dishesDataStr += second;
					dishesDataStr += blank;
					dishesDataStr += third;
					if(dishes.getDishesid() != numDishes.get(numDishes.size()-1).getDishesid())//不为最后一个对象才转行
					{
						dishesDataStr +="\r\n";
					}					
				}
			}
		}
		
		return dishesDataStr;
	}

	/**
	 * Builds the sold-out slip as plain text for a 32-column printer, with lines joined by "\r\n".
	 * Sections are read from the map keys "time", "day", "longtime" and "num". A section whose
	 * list is missing or empty is left out entirely, so the slip can end right after the header
	 * rule.
	 */
	private String getGuqingDishesStr58(Map<String,List<SaleOffInfoBean>> guqingMap,Userinfo userinfo) {
		SimpleDateFormat sp=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<SaleOffInfoBean> timeDishes = guqingMap.get("time");
		List<SaleOffInfoBean> dayDishes = guqingMap.get("day");
		List<SaleOffInfoBean> longTimeDishes = guqingMap.get("longtime");
		List<SaleOffInfoBean> numDishes = guqingMap.get("num");
		String dishesDataStr="";
		String text="";
		String text1="";
		String text2="";
		String blank="";
		text="操作员:"+userinfo.getEpname();
		blank=ComputeUtil.getBlank(text,32);
		dishesDataStr+=text;
		dishesDataStr+=blank;
		dishesDataStr+="\r\n";
		text1= "时间:" + sp.format(new Date());
		blank = ComputeUtil.getBlank(text1, 32);
		dishesDataStr+=text1;
		dishesDataStr+=blank;
		dishesDataStr+="\r\n";
		for (int i = 0; i < 32; i++) {
			dishesDataStr+="-";
		}
		if (timeDishes!=null&&timeDishes.size()>0) {
			text="***当餐沽清菜品***";
			text1="";
			blank = ComputeUtil.getBlank(text, 32);
			// Centres the title by splitting the padding for a 32-wide line in half, one half on
			// each side. With 15 blanks, 7 go on each side, so integer division drops one column.
			for (int i = 0; i < blank.length() / 2; i++) {
				text1 = text1 + " ";
			}
			dishesDataStr+="\r\n";
			dishesDataStr+=text1;
			dishesDataStr+=text;
			dishesDataStr+=text1;
			dishesDataStr+="\r\n";
			for (int i = 0; i < 32; i++) {
				dishesDataStr+="-";
			}
			dishesDataStr+="\r\n";
			if(timeDishes!=null&&timeDishes.size()!=0) {
				text="菜品名称";
				text1="菜品编码";
				text2="单位";
				blank = ComputeUtil.getBlank(text, 13);
				dishesDataStr+=text;
				dishesDataStr+=blank;
				blank=ComputeUtil.getBlank(text1,13);
				dishesDataStr+=text1;
				dishesDataStr+=blank;
				dishesDataStr+=text2;
				dishesDataStr+="\r\n";
				for (SaleOffInfoBean dishes : timeDishes) {
					// Names are cut to 13 characters before padding, so the code column starts at
					// a fixed place. Longer names are truncated, not wrapped.
					text = dishes.getDishesname().length() > 13 ? dishes.getDishesname().substring(0, 13) : dishes.getDishesname();
					text1 = dishes.getDishesno();
					text2 = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 13);
					dishesDataStr+=text;
					dishesDataStr+=blank;
					blank = ComputeUtil.getBlank(text1, 13);
					dishesDataStr+=text1;
					dishesDataStr+=blank;
					dishesDataStr+=text2;
					// A row gets a line break unless its dishesid equals that of the list's last
					// row. The section therefore ends without a trailing break, and the next
					// section adds its own leading one.
					if (dishes.getDishesid() != timeDishes.get(timeDishes.size() - 1).getDishesid()) {
						dishesDataStr+="\r\n";
					}
				}
			}
		}
		if(dayDishes!=null&&dayDishes.size()>0) {
			dishesDataStr+="\r\n";
			for (int i = 0; i < 32; i++) {
				dishesDataStr+="-";
			}
			text="***当天沽清菜品***";
			text1="";
			blank = ComputeUtil.getBlank(text, 32);
			for (int i = 0; i < blank.length() / 2; i++) {
				text1 = text1 + " ";
			}
			dishesDataStr+="\r\n";
			dishesDataStr+=text1;
			dishesDataStr+=text;
			dishesDataStr+=text1;
			dishesDataStr+="\r\n";
			for (int i = 0; i < 32; i++) {
				dishesDataStr+="-";
			}
			dishesDataStr+="\r\n";
			if(dayDishes!=null&&dayDishes.size()!=0) {
				text="菜品名称";
				text1="菜品编码";
				text2="单位";
				blank = ComputeUtil.getBlank(text, 13);
				dishesDataStr+=text;
				dishesDataStr+=blank;
				blank=ComputeUtil.getBlank(text1,13);
				dishesDataStr+=text1;
				dishesDataStr+=blank;
				dishesDataStr+=text2;
				dishesDataStr+="\r\n";
				for (SaleOffInfoBean dishes : dayDishes) {
					text = dishes.getDishesname().length() > 13 ? dishes.getDishesname().substring(0, 13) : dishes.getDishesname();
					text1 = dishes.getDishesno();
					text2 = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 13);
					dishesDataStr+=text;
					dishesDataStr+=blank;
					blank = ComputeUtil.getBlank(text1, 13);
					dishesDataStr+=text1;
					dishesDataStr+=blank;
					dishesDataStr+=text2;
					if (dishes.getDishesid() != dayDishes.get(dayDishes.size() - 1).getDishesid()) {
						dishesDataStr+="\r\n";
					}
				}
			}
		}
		if(longTimeDishes!=null&&longTimeDishes.size()>0) {
			dishesDataStr+="\r\n";
			for (int i = 0; i < 32; i++) {
				dishesDataStr+="-";
			}
			text="***长期沽清菜品***";
			text1="";
			blank = ComputeUtil.getBlank(text, 32);
			for (int i = 0; i < blank.length() / 2; i++) {
				text1 = text1 + " ";
			}
			dishesDataStr+="\r\n";
			dishesDataStr+=text1;
			dishesDataStr+=text;
			dishesDataStr+=text1;
			dishesDataStr+="\r\n";
			for (int i = 0; i < 32; i++) {
				dishesDataStr+="-";
			}
			dishesDataStr+="\r\n";
			if(longTimeDishes!=null&&longTimeDishes.size()!=0) {
				text="菜品名称";
				text1="菜品编码";
				text2="单位";
				blank = ComputeUtil.getBlank(text, 13);
				dishesDataStr+=text;
				dishesDataStr+=blank;
				blank=ComputeUtil.getBlank(text1,13);
				dishesDataStr+=text1;
				dishesDataStr+=blank;
				dishesDataStr+=text2;
				dishesDataStr+="\r\n";
				for (SaleOffInfoBean dishes : longTimeDishes) {
					text = dishes.getDishesname().length() > 13 ? dishes.getDishesname().substring(0, 13) : dishes.getDishesname();
					text1 = dishes.getDishesno();
					text2 = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 13);
					dishesDataStr+=text;
					dishesDataStr+=blank;
					blank = ComputeUtil.getBlank(text1, 13);
					dishesDataStr+=text1;
					dishesDataStr+=blank;
					dishesDataStr+=text2;
					if (dishes.getDishesid() != longTimeDishes.get(longTimeDishes.size() - 1).getDishesid()) {
						dishesDataStr+="\r\n";
					}
				}
			}
		}
		if(numDishes!=null&&numDishes.size()>0) {
			dishesDataStr+="\r\n";
			for (int i = 0; i < 32; i++) {
				dishesDataStr+="-";
			}
			text="***限量销售菜品***";
			text1="";
			blank = ComputeUtil.getBlank(text, 32);
			for (int i = 0; i < blank.length() / 2; i++) {
				text1 = text1 + " ";
			}
			dishesDataStr+="\r\n";
			dishesDataStr+=text1;
			dishesDataStr+=text;
			dishesDataStr+=text1;
			dishesDataStr+="\r\n";
			for (int i = 0; i < 32; i++) {
				dishesDataStr+="-";
			}
			if (numDishes!=null&&numDishes.size()!=0) {
				dishesDataStr+="\r\n";
				// The limited-sale section has four 8-wide columns instead of three 13-wide ones.
				// This is why names are cut to 6 characters below.
				blank=ComputeUtil.getBlank("菜品名称",8);
				dishesDataStr+="菜品名称";
				dishesDataStr+=blank;
				blank=ComputeUtil.getBlank("当餐限量",8);
				dishesDataStr+="当餐限量";
				dishesDataStr+=blank;
				blank=ComputeUtil.getBlank("菜品编码",8);
				dishesDataStr+="菜品编码";
				dishesDataStr+=blank;
				dishesDataStr+="单位";
				dishesDataStr+="\r\n";
				String st="";
				for (SaleOffInfoBean dishes : numDishes) {
					text = dishes.getDishesname().length() > 6 ? dishes.getDishesname().substring(0, 6) : dishes.getDishesname();
					st = String.valueOf(dishes.getSalenum());
					text1 = dishes.getDishesno();
					text2 = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 8);
					dishesDataStr+=text;
					dishesDataStr+=blank;
					blank = ComputeUtil.getBlank(st, 8);
					dishesDataStr+=st;
					dishesDataStr+=blank;
					blank = ComputeUtil.getBlank(text1, 8);
					dishesDataStr+=text1;
					dishesDataStr+=blank;
					dishesDataStr+=text2;
					if (dishes.getDishesid() != numDishes.get(numDishes.size() - 1).getDishesid()) {
						dishesDataStr+="\r\n";
					}
				}
			}
		}
		return dishesDataStr;
	}

	/**
	 * Reads tableno, epno, isPrint and computerIp with toString or an int cast. A missing key
	 * therefore throws, and isPrint must be an Integer. The result always carries "code", where
	 * "0" is success and "1" is failure, plus "msg".
	 */
	public Map<String, Object> printDishesSummary(Map<String, Object> reqMap) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String tableno = reqMap.get("tableno").toString();
		String epno = reqMap.get("epno").toString();
		int isPrint = (int) reqMap.get("isPrint");
		String computerIp = reqMap.get("computerIp").toString();
		int billtype = 0;
		if (reqMap.get("billtype") != null) {
			billtype = (int) reqMap.get("billtype");
		}
		Table table = tableDao.getByTableno(tableno);
		if (table == null) {
			resultMap.put("code", "1");
			resultMap.put("msg", "桌台不存在或桌台状态不正确！");
			return resultMap;
		}
		// With no current bill for the table, the last bill not yet cleared is used instead. It is
		// copied into a Billlist so the rest of the method needs only one type.
		Billlist billlist = billlistDao.getByTableId(table.getTableid());
		if (billlist == null) {
			//没有当前账单时，取当前桌台最后一份还未清台的帐单
			Map<String, Object> map = billDao.getUnCleanTable(table.getTableid());
			if (map == null) {
				resultMap.put("code", "1");
				resultMap.put("msg", "桌台账单不存在！");
				return resultMap;
			}
			Bill bill = billDao.get((int) map.get("billid"));
			billlist = new Billlist();
			// Registers a converter with a null default on the shared BeanUtilsBean instance. Date
			// properties that cannot be converted then copy as null instead of throwing. The
			// registration is process-wide, not local to this call.
			BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null), Date.class);
			BeanUtils.copyProperties(billlist, bill);
		}
		// The isPrint flag is also passed into the summary query, so the rows can differ between
		// print and list mode.
		List<Billdetailedlist> billdetailedlists = getDishesSummary(billlist.getBillid(), tableno,isPrint);
		if (isPrint == 1) {
			//将菜品个数为0的控掉
			List<Billdetailedlist> bdlList = new ArrayList<Billdetailedlist>();
			for (Billdetailedlist bdl : billdetailedlists) {
				// Zero-count rows are dropped before printing. The list branch below applies the
				// same rule.
				if (bdl.getCount() == 0) {
					continue;
				}
				bdlList.add(bdl);
			}
			printService1.customerPrint(bdlList, billlist, table, epno, computerIp, 1,2);
			resultMap.put("code", "0");
			resultMap.put("msg", "打印成功！");
		} else {
			SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
			List<OrderDishesSummaryBean> odsbList = new ArrayList<OrderDishesSummaryBean>();
			for (Billdetailedlist bdl : billdetailedlists) {
				if (bdl.getCount() == 0) {
					continue;
				}
				OrderDishesSummaryBean odsb = new OrderDishesSummaryBean();
				odsb.setBackbilldetailedid(bdl.getBackbilldetailedid());
				odsb.setBilldetailedid(bdl.getBilldetailedid());
				odsb.setMenuid(bdl.getMenuid());
				odsb.setDishesid(bdl.getDishesid());
				// Items inside a package are marked with a "|-" prefix. They get "/unit" appended
				// only when ismoredictionary is 1.
				if(bdl.getPackageitemid() != 0) {
					if(bdl.getIsmoredictionary() == 1) {
						odsb.setDishesname(bdl.getDishesname()+"/"+bdl.getDnname());
					}else {
						odsb.setDishesname(bdl.getDishesname());
					}
					odsb.setDishesname("|-"+odsb.getDishesname());
				}else{
					// Package header rows (packageflag not 0) always show the bare dish name.
					if(bdl.getPackageflag()==0 && bdl.getPackageitemid()==0) {
						if(bdl.getIsmoredictionary() == 1) {
							odsb.setDishesname(bdl.getDishesname()+"/"+bdl.getDnname());
						}else {
							odsb.setDishesname(bdl.getDishesname());
						}
					}else {
						odsb.setDishesname(bdl.getDishesname());
					}
				}
				odsb.setDishesno(bdl.getDishesno());
				odsb.setDnid(bdl.getDnid());
				odsb.setDnname(bdl.getDnname());
				odsb.setPracticeid(bdl.getPracticeid());
				odsb.setPracticename(bdl.getPracticename());
				odsb.setPracticetype(bdl.getPracticetype());
				odsb.setPracticeamount(bdl.getPracticeamount());
				odsb.setPrice(bdl.getPrice());
				odsb.setPricea(bdl.getPricea());
				odsb.setPackdetailprice(bdl.getPackdetailprice());
				odsb.setCount(bdl.getCount());
				odsb.setIsnoweighing(bdl.getIsnoweighing());
				odsb.setCzcount(bdl.getCzcount());
				odsb.setValuationcount(bdl.getValuationcount());
				odsb.setSendtime(bdl.getSendtime());
				odsb.setUseepname(bdl.getUseepname());
				// A null remark becomes "", so the returned bean never carries a null remark.
				odsb.setRemark(bdl.getRemark()==null?"":bdl.getRemark());
				odsb.setSpecialOffer(bdl.getSpecialOffer());
				odsb.setFreeflag(bdl.getFreeflag());
				odsb.setDandiscountflag(bdl.getDandiscountflag());
				odsb.setPackageflag(bdl.getPackageflag());
				odsb.setPackageitemid(bdl.getPackageitemid());
				odsb.setPackagezfflag(bdl.getPackagezfflag());
				// The add-on amount is scaled by count, so the bean holds the line total: 2.5 × 3
				// = 7.5.
				odsb.setRpjiajiaamount(ComputeUtil.mul(bdl.getRpjiajiaamount(), bdl.getCount()));
				odsb.setIsCheckout(bdl.getIsCheckout());
				// Pay time is shown as HH:mm only, and as "" when the row has not been paid.
				if(bdl.getPaytime()!=null) {
					odsb.setPaytime(sdf.format(bdl.getPaytime()));
				}else {
					odsb.setPaytime("");
				}
				
				odsbList.add(odsb);
			}
			resultMap.put("list", odsbList);
			resultMap.put("code", "0");
			resultMap.put("msg", "操作成功！");
		}
		return resultMap;

	}

	public List<Billdetailedlist> getDishesSummary(int billid, String tableno, int isPrint) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<Billdetailedlist> billdetailedlists = new ArrayList<>();
		List<Billdetailedlist> billdetailedlists1 = new ArrayList<>();

		//服务中的
		billdetailedlists.addAll(billdetailedlistDao.getDishesByBillidForCheckOut(billid, null, null, 1));
		billdetailedlists1.addAll(billdetailedlistDao.getPackDishesByBillidForCheckOut(billid, null, null, 1));


		//结算时从账单中获取
		billdetailedlists.addAll(billdetailedlistDao.getDishesByBillidForCheckOutFromBill(billid,1));
		billdetailedlists1.addAll(billdetailedlistDao.getPackDishesByBillidForCheckOutFromBill(billid,1) );

		//查询该账单的多人点菜明细
		List<Integer> billidList = new ArrayList<>();
		billidList.add(billid);
		List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getBilldetailedMemberByBill(billidList);

		List<Billdetailedlist> billdetaileds1 = billdetailedlists1.stream().filter(i -> i.getMealmark() != 1).collect(Collectors.toList());

		// Shared-order lines (mealmark 1) are not kept themselves. Each is replaced by one copy
		// per unpaid member row, so with no member rows these lines vanish from the summary.
		List<Billdetailedlist> billdetaileds2 = billdetailedlists1.stream().filter(i -> i.getMealmark() == 1).collect(Collectors.toList());
		if (billdetailedMemberList != null && billdetailedMemberList.size() > 0 && billdetaileds2 != null) {
			for (Billdetailedlist billdetailed : billdetaileds2) {
				List<BilldetailedMember> billdetailedMemberList1 = billdetailedMemberList.stream().filter(i -> i.getBilldetailedid() == billdetailed.getBilldetailedid() && i.getPayflag() == 0).collect(Collectors.toList());
				if(billdetailedMemberList1 != null){
					for (BilldetailedMember billdetailedMember : billdetailedMemberList1) {
						Billdetailedlist billdetailed1 = new Billdetailedlist();
						//拷贝对象前，为 Date 注册默认值为 null 的 SqlDateConverter
						BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null), Date.class);
						try {
							//必须要拷贝一下不然都是一个对象
							org.springframework.beans.BeanUtils.copyProperties(billdetailed, billdetailed1);
						} catch (Exception e) {
						}
						// Each member copy is shown as "member-dish", e.g. "Tom-Rice", with the
						// member's own count and prices.
						billdetailed1.setDishesname(billdetailedMember.getMembername() + "-" + billdetailed1.getDishesname());
						billdetailed1.setCount(billdetailedMember.getMembernum());
						billdetailed1.setDiscount(billdetailedMember.getDiscount());
						billdetailed1.setPricea(billdetailedMember.getPricea());
						billdetailed1.setPrice(billdetailedMember.getPrice());
						billdetailed1.setMemberprice(billdetailedMember.getMemberprice());
						//多人点菜的退菜理由
						billdetailed1.setRemark(billdetailedMember.getReason());
						try {
							// If ctime does not parse as yyyy-MM-dd HH:mm:ss, sendtime keeps the
							// value copied from the shared line.
							billdetailed1.setSendtime(sdf.parse(billdetailedMember.getCtime()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						billdetaileds1.add(billdetailed1);
					}
				}
			}
		}
		List<Billdetailedlist> billdetailedlists2 = new ArrayList<>();
		List<Billdetailedlist> billdetailedlists3 = new ArrayList<>();
		for (Billdetailedlist billdetailedlist : billdetaileds1) {
			// Lines with mealmark 2 carry no practice or extra-add amounts.
			if (billdetailedlist.getMealmark() == 2) {
				billdetailedlist.setPracticeamount(0.0);
				billdetailedlist.setRpjiajiaamount(0.0);
			}
			billdetailedlist.setSourcetableno(tableno);
			if (billdetailedlist.getPackageflag() == 1) { //这里说明是套餐的主键 ,和后面的添加套餐下属菜品结合起来。
				if(billdetailedlist.getCount()<0 && "".equals(billdetailedlist.getWaiterepname())){
					billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
				}
				// Any package header with an empty waiter name falls back to useepname, whatever
				// its count.
				if("".equals(billdetailedlist.getWaiterepname())){
					billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
				}
				billdetailedlists2.add(billdetailedlist);
			}
		}
		if (billdetailedlists2 == null || billdetailedlists2.size() == 0) {
			billdetailedlists.addAll(billdetaileds1);
		} else {
			// Lines are reordered so each package header is followed by its own items. Once any
			// header exists, lines whose packageitemid matches no header are left out.
			for (Billdetailedlist model : billdetailedlists2) {
				billdetailedlists3.add(model);
				for (Billdetailedlist billdetailedlist : billdetaileds1) {
					if (billdetailedlist.getPackageitemid() == model.getBilldetailedid()){
						// Package items with an empty waiter name take the header's waiter.
						if("".equals(billdetailedlist.getWaiterepname())){
							billdetailedlist.setWaiterepname(model.getWaiterepname());
						}
						billdetailedlists3.add(billdetailedlist);
					}
				}
			}
			billdetailedlists.addAll(billdetailedlists3);
		}
		List<Billdetailedlist> resultList = new ArrayList<Billdetailedlist>();
		if (isPrint == 1) {
			if (billdetailedlists != null && billdetailedlists.size() > 0) {
				List<Billbackdetailed> billbackdetaileds = new ArrayList<>();
				billbackdetaileds = billbackdetailedDao.getByBilldetailedinvolveid(billdetailedlists);
				// Lines with a negative count are returned dishes and are dropped here. The return
				// records were fetched from the full list first, and are added back onto the
				// matching original line below.
				billdetailedlists = billdetailedlists.stream().filter(i -> i.getCount() >= 0).collect(Collectors.toList());
				for (Billbackdetailed billbackdetailed : billbackdetaileds) {
					for (Billdetailedlist entity : billdetailedlists) {
						if (entity.getBilldetailedid() == billbackdetailed.getBilldetailedinvolveid()) {
							// The returned quantity is added to the original line's count. Czcount
							// is rebuilt from valuationcount plus the returned czcount, rounded to
							// 3 decimals.
							entity.setCount(ComputeUtil.add(entity.getCount(),billbackdetailed.getCount()));
							entity.setCzcount(ComputeUtil.add(entity.getValuationcount(),billbackdetailed.getCzcount(),3));
						}
					}
				}
			}
			// 部分退的要和正常相同才合并
			for (Billdetailedlist billdetailedlist : billdetailedlists) {
				// Zero and negative lines are never merged and never act as merge targets.
				if (billdetailedlist.getCount() <= 0) {    //数量不大于0的直接加入
					resultList.add(billdetailedlist);
				} else {
					// 统一收集到当前合计桌台名
					if (!tableno.equals(billdetailedlist.getSourcetableno()))
						billdetailedlist.setSourcetableno(tableno);

					boolean flag = false;

					// 如果已经有了该菜，则计数叠加（前提是数据完全相同）
					if (resultList.contains(billdetailedlist)) {
						/*
						 *  根据菜品名称和做法匹配菜品对象
						 *  1.计数>0、条件未满足的计重、称重均可合并
						 *  2.称重 可能出现计数和计重 同时为0的情况 过滤
						 *  3.赠菜标志不同不合并
						 *  4.套餐与非套餐比较时，不进行合并 其它情况用菜品id比较
						 */
						for (Billdetailedlist model : resultList) {
							if (model.getDishesname().equals(billdetailedlist.getDishesname())
								&& model.getPracticeid() == billdetailedlist.getPracticeid()
								&& model.getDnid() == billdetailedlist.getDnid()
								&& model.getCount() > 0
								&& !(model.getIsnoweighing() == 1 && !(model.getCzcount() > 0))
								&& model.getFreeflag() == billdetailedlist.getFreeflag()
								&& model.getDiscount() == billdetailedlist.getDiscount()) {

								// Two loose dishes merge directly. A package item never merges
								// with a loose dish. Two package items merge only when their
								// headers share a dishesid.
								if ((model.getPackageitemid() == 0 && billdetailedlist.getPackageitemid() == 0) ) {
									//非套餐按菜品比价算了
								} else if (model.getPackageitemid() == 0 || billdetailedlist.getPackageitemid() == 0) {
									//套餐与非套餐不合并
									continue;
								} else {
									//都是套餐的情况需要判断主键是不是一样再进行比价
									Billdetailedlist d1 = null;
									Billdetailedlist d2 = null;
									for (Billdetailedlist d :   billdetailedlists ){
										if(model.getPackageitemid() == d.getBilldetailedid()){
											d1 = d;
										}
										if(billdetailedlist.getPackageitemid() == d.getBilldetailedid()){
											d2 = d;
										}
									}
									if(d1.getDishesid().equals(d2.getDishesid())){
										//所属套餐相同，继续合并
									}else{
										continue;//所属套餐不同，跳出进行新增
									}
								}

								//非套餐还需单价相同
								if(model.getPackageitemid()==0 && billdetailedlist.getPackageitemid()==0){

									// Loose dishes also need an exactly equal pricea. Otherwise
									// the line stays separate.
									if (model.getPricea() != billdetailedlist.getPricea())
										continue;
								}

								flag = true;
								model.setCount(ComputeUtil.add(model.getCount(),billdetailedlist.getCount()));
								// Counts are summed, and czcount is summed to 3 decimals. The
								// break stops the same line being added to a second target.
								model.setCzcount(ComputeUtil.add(model.getCzcount(),billdetailedlist.getCzcount(),3));
								break;
							}
						}
						// No target passed every check, so the line is kept on its own.
						if (!flag) {
							resultList.add(billdetailedlist);
						}
					} else {
						resultList.add(billdetailedlist);
					}
				}
			}
		} else {
			// With isPrint other than 1, returned lines stay in and nothing is merged.
			resultList.addAll(billdetailedlists);
		}
		return resultList;
	}

	@Override
	public List<Billdetailedlist> getBilldetailedlistForCustomer(int billid, int billType, int printflag, int mergeFlag, String time, String orderBatch) {
		List<Billdetailedlist> billdetailedlists = new ArrayList<Billdetailedlist>();
		List<Billdetailedlist> billdetailedlists1 = new ArrayList<>();

		//结账单
		if (billType != 1) {
			// Any billType other than 1 reads service records filtered by time and orderBatch.
			// Type 1 reads the stored bill, where no filter is passed.
			billdetailedlists = this.billdetailedlistDao.getDishesByBillidForCheckOut(billid, time, orderBatch, 0);
			billdetailedlists1 = this.billdetailedlistDao.getPackDishesByBillidForCheckOut(billid, time, orderBatch, 0);
		} else {
			//账单
			billdetailedlists = this.billdetailedlistDao.getDishesByBillidForCheckOutFromBill(billid, 0);
			billdetailedlists1 = this.billdetailedlistDao.getPackDishesByBillidForCheckOutFromBill(billid, 0);
		}
		List<Billdetailedlist> billdetailedlists2 = new ArrayList<>();
		List<Billdetailedlist> billdetailedlists3 = new ArrayList<>();
		for (Billdetailedlist billdetailedlist : billdetailedlists1) {
			if (billdetailedlist.getPackageflag() == 1) { //这里说明是套餐的主键 ,和后面的添加套餐下属菜品结合起来。
				if(billdetailedlist.getCount()<0 && "".equals(billdetailedlist.getWaiterepname())){
					billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
				}
                if("".equals(billdetailedlist.getWaiterepname())){
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
				billdetailedlists2.add(billdetailedlist);
			}
		}
		if (billdetailedlists2 == null || billdetailedlists2.size() == 0) {
			billdetailedlists.addAll(billdetailedlists1);

		} else {
			for (Billdetailedlist model : billdetailedlists2) {
				billdetailedlists3.add(model);
				for (Billdetailedlist billdetailedlist : billdetailedlists1) {
					if (billdetailedlist.getPackageitemid() == model.getBilldetailedid()){
						if("".equals(billdetailedlist.getWaiterepname())){
							billdetailedlist.setWaiterepname(model.getWaiterepname());
						}
						billdetailedlists3.add(billdetailedlist);
					}
				}
			}
			billdetailedlists.addAll(billdetailedlists3);
		}
		// Return handling and merging are left to billPriceService. Merging runs after return
		// handling when both flags apply.
		if (printflag == 0) {
			billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
		}
		if (mergeFlag == 1) {
			//mergeflag=1,表示合并菜品
			billdetailedlists = billPriceService.mergeDishesForCustomer(billdetailedlists, 1);
		}

		return billdetailedlists;
	}

	/**
	 * 获取异常小票列表(异常单据)
	 *
	 * @return
	 */
	public Map<String, Object> getExceptionalPrinters() throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String title = "";
		ObjectMapper mapper = new ObjectMapper();
		List<ExceptionalPrinterinfo> exceptionalPrinterinfos = new ArrayList<>();
        // Only records with the exceptional status (Exceptionprint, -2) are read.
        List<ExceptionalPrintinfo> printerinfoList = printerinfoDao.getExceptionalPrinters(Exceptionprint);
		if (printerinfoList != null && printerinfoList.size() > 0) {
			for (ExceptionalPrintinfo printerinfo : printerinfoList) {
                if(!iscanprint(printerinfo)){
                    continue;
                }else{
					ExceptionalPrinterinfo   exceptionalPrinterinfo =  new ExceptionalPrinterinfo();
					exceptionalPrinterinfo.setPrinterinfoid(printerinfo.getPrinterinfoid());
                    exceptionalPrinterinfo.setPrintname(printerinfo.getPrintername());
					if(printerinfo.getHeaddata() != null && !printerinfo.getHeaddata().equals("")){
						Map<String, Object> repMap = mapper.readValue(printerinfo.getHeaddata(), Map.class);
						if (repMap != null) {
							// Kitchen tickets (出品单) with a zdremark are titled by that remark. All
							// others are titled by postagename.
							if(repMap.get("postagename").equals("出品单")&&repMap.get("zdremark")!=null&&!repMap.get("zdremark").equals("")){
								title= "《"+repMap.get("zdremark").toString()+"》";
								exceptionalPrinterinfo.setPrinttitle(title);
							}else{
								title = "《"+repMap.get("postagename").toString()+"》";
								exceptionalPrinterinfo.setPrinttitle(title);
							}
							// 单据时间
							if(repMap.get("time")!=null&& !repMap.get("time").equals("")){
								// substring(10) drops the date part. For a "yyyy-MM-dd HH:mm:ss"
								// value this keeps " HH:mm:ss", leading space included.
								exceptionalPrinterinfo.setTime(repMap.get("time").toString().substring(10));
							}
                            // The table label is "tableno-tablename" when both are set, e.g.
                            // "A1-Hall", otherwise whichever one is present.
                            if(!repMap.get("tablename").equals("") && repMap.get("tablename")!=null  && repMap.get("tableno")!=null && !repMap.get("tableno").equals("")){
                                exceptionalPrinterinfo.setTablename(repMap.get("tableno")+"-"+repMap.get("tablename").toString());
                            }else if(repMap.get("tableno")!=null && !repMap.get("tableno").equals("")){
                                exceptionalPrinterinfo.setTablename(repMap.get("tableno").toString());
                            }else if(!repMap.get("tablename").equals("")&&repMap.get("tablename")!=null){
                                exceptionalPrinterinfo.setTablename(repMap.get("tablename").toString());
                            }
							// When tableno and tablename are equal, the name is shown once, e.g.
							// "A1" rather than "A1-A1".
							if(repMap.get("tablename").equals(repMap.get("tableno"))){
								if(!repMap.get("tablename").equals("")&& repMap.get("tablename")!=null && repMap.get("tableno")!=null && !repMap.get("tableno").equals("")){
									exceptionalPrinterinfo.setTablename(repMap.get("tablename").toString());
								}
							}
						}
					}
					List<PrinterDishesdetail> printerDishesdetails = new ArrayList<>();
					if(printerinfo.getDishesdata() != null && !printerinfo.getDishesdata().equals("")){
						List<Map<String,Object>> listdishes = mapper.readValue(printerinfo.getDishesdata(), List.class);
						if(listdishes!=null && listdishes.size()>0 ){
							for (Map<String, Object> o : listdishes) {
								PrinterDishesdetail printerDishesdetail = new PrinterDishesdetail();
								printerDishesdetail.setDishesname(o.get("dishesname").toString());
								// Count is kept as text, as it came from the stored JSON.
								printerDishesdetail.setCount(o.get("count").toString());
								printerDishesdetail.setDnname(o.get("dnname").toString());
								printerDishesdetails.add(printerDishesdetail);
							}
						}
					}
					exceptionalPrinterinfo.setPrinterDishesdetails(printerDishesdetails);
					exceptionalPrinterinfos.add(exceptionalPrinterinfo);
                }
			}
		}
		// Code "0" is returned even when the list is empty.
		resultMap.put("code", "0");
		resultMap.put("msg", "操作成功！");
        resultMap.put("list", exceptionalPrinterinfos);
		return resultMap;
	}

    //判断该单据的打印类型是否在可处理的类型之内
    public boolean iscanprint(ExceptionalPrintinfo printerinfo)throws Exception{
        boolean result = false;
        // Only these pibguid strings are listed. The second set is the first with 40 added.
        // Matching is by exact string, so "07" does not match.
        if (printerinfo.getPibguid().equals("7") || printerinfo.getPibguid().equals("8")|| printerinfo.getPibguid().equals("9")|| printerinfo.getPibguid().equals("10")
                || printerinfo.getPibguid().equals("12")|| printerinfo.getPibguid().equals("13")|| printerinfo.getPibguid().equals("27")|| printerinfo.getPibguid().equals("28")
            ||printerinfo.getPibguid().equals("14")|| printerinfo.getPibguid().equals("15")) {
            result = true;
        }
        if (printerinfo.getPibguid().equals("47") || printerinfo.getPibguid().equals("48")|| printerinfo.getPibguid().equals("49")|| printerinfo.getPibguid().equals("50")
                || printerinfo.getPibguid().equals("52")|| printerinfo.getPibguid().equals("53")|| printerinfo.getPibguid().equals("67")|| printerinfo.getPibguid().equals("68")
             ||printerinfo.getPibguid().equals("54")|| printerinfo.getPibguid().equals("55")) {
            result = true;
        }

        return result;
    }
	/**
	 * 补印小票
	 */
	synchronized public Map<String, Object> reprinting(int printerinfoid) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Printerinfo printerinfo = printerinfoDao.getByPrinterinfoid(printerinfoid);
		if (printerinfo != null) {
			ObjectMapper mapper = new ObjectMapper();
			Map<String,Object> repMap = mapper.readValue(printerinfo.getHeaddata(), Map.class);
			// The "(补)" mark is added only when the name does not already contain 补, so repeated
			// reprints do not stack it.
			if (repMap.get("postagename")!=null && !repMap.get("postagename").equals("") && !repMap.get("postagename").toString().contains("补")){
				repMap.put("postagename",repMap.get("postagename")+"(补)");
			}
			if (repMap.get("zdremark")!=null && !repMap.get("zdremark").equals("") && !repMap.get("zdremark").toString().contains("补")) {
				repMap.put("zdremark",repMap.get("zdremark")+"(补)");
			}
			printerinfo.setHeaddata(mapper.writeValueAsString(repMap));

			//更新原打印信息
			printerinfo.setStatus(-2);
			printerinfo.setCreatedate(new Date());
			printerinfoDao.update(printerinfo);

			//新增打印信息
			printerinfo.setStatus(0);
			printerinfoDao.insert(printerinfo);

			resultMap.put("code", "0");
			resultMap.put("msg", "操作成功！");
		}else {
			// An id with no record is reported as already reprinted, code 1.
			resultMap.put("code","1");
			resultMap.put("msg","单据已补印");
		}
		return resultMap;
	}

    /*
     * Spring service that turns bill rows into fixed-width receipt text, with CRLF line ends and
     * columns sized for 58 mm or 80 mm paper.
     */

    /**
     * Builds the printed text lines for one dish on a bill, handling
     * discounts, packages, practices, report categories and paper width.
     */
    String getMealmarkdishes(String dishesTotalPrice, int cheapsize, int categorylastsize, List<Billdetailedlist> billdetaileds, List<Billdetailedlist> Cheapbilldetaileds, int categorysize, double rcAmount, String rcName, int rcid, Billdetailedlist billdetailedlist, int flag, int billType, int dishesnumber, Table table, int dstype, int categoryFlag, int papertype) {
        String dishesName="";
        double rpjiajiaAmount=0;
        Dictionary dictionary=new Dictionary();
        List<Menudishesprice> menudishesprice;
        String cheaptotalstr="";
        String notcheaptotalstr="";
        double dishesCount=0;
        double cheapricetotal=0;
        double notcheapricetotal=0;
        String dishesPrice="";
        Reportcategory reportcategory=new Reportcategory();
        String blankStr="";
        String rcStr="";
        String dishesDataStr="";
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        Practice practice=new Practice();
        // A weighed dish whose weighed count (czcount) is still 0 prints nothing, and the caller
        // gets null instead of text.
        if(billdetailedlist.getIsnoweighing() == 1){
            if(billdetailedlist.getCzcount() == 0){
                return null;
            }
        }
        // With flag 0, only rows with a positive count print, so zero and negative counts return
        // null. Any other flag prints the row whatever its count.
        if (flag==0){
            if (billdetailedlist.getCount()>0) {
                dishesName += billdetailedlist.getDishesname();
            }else {
                return null;
            }
        }else {
            dishesName+=billdetailedlist.getDishesname();
        }
        // Package item id 0 marks a numbered top-level line. Rows with a package item id go to the
        // indented branch below.
        if (billdetailedlist.getPackageitemid()==0) {
            dishesnumber++;
            if (billdetailedlist.getPackageflag()==1) {
                // For a package header, the add-on amount comes from billdetailedlistDao when
                // billType is 0 and from billdetailedDao otherwise. When the count is above 1, the
                // other rows of the same dish on the same bill are added from billdetailedlistDao.
                // This row's own id is skipped, so its amount is not counted twice.
                if (billType==0) {
                    rpjiajiaAmount=billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if(billdetailedlist.getCount()>1){
                        List<Billdetailedlist> billdetailedlistList=billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs=billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                        for(Billdetailedlist b:bs){
                            if(b.getBilldetailedid()!=billdetailedlist.getBilldetailedid()){
                                double rpjiajiaAmountnew=billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount+=rpjiajiaAmountnew;
                            }
                        }
                    }
                }else {
                    rpjiajiaAmount=billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if(billdetailedlist.getCount()>1){
                        List<Billdetailedlist> billdetailedlistList=billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs=billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                        for(Billdetailedlist b:bs){
                            if(b.getBilldetailedid()!=billdetailedlist.getBilldetailedid()){
                                double rpjiajiaAmountnew=billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount+=rpjiajiaAmountnew;
                            }
                        }
                    }
                }
            }
            menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            // The size name is appended only when the menu holds more than one price for this
            // dish, e.g. "Soup/Large".
            if(menudishesprice.size()>1){
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName+="/"+dictionary.getDnname();
            }
            // Each marker is prepended, so the one added last ends up first. A free row with a
            // negative count prints as "(退)(赠)name". The special-offer marker never appears on
            // free rows.
            if(billdetailedlist.getFreeflag()==1){
                dishesName="(赠)"+dishesName;
            }
            if(billdetailedlist.getCount()<0){
                dishesName="(退)"+dishesName;
            }
            if(billdetailedlist.getFreeflag()!=1&&billdetailedlist.getSpecialOffer()==1){
                dishesName="(特)"+dishesName;
            }
            // Both bill types apply the same labelling rules. A discount of 100 counts as no
            // discount.
            if(billType==0) {
                // Member-offer labels apply only when dstype is 3 and the row is reduced in
                // discount or price. The row must also not be free, not a special offer, and not
                // carry its own item discount. Other discounted rows get the discount labels
                // instead, and "(折)" marks the ones with an item discount.
                if (dstype==3&&(billdetailedlist.getDiscount()!=100||billdetailedlist.getPrice()!=billdetailedlist.getPricea())&&billdetailedlist.getFreeflag()==0&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag()!=1) {
                    cheaptotalstr="****参与会员优惠菜品小计";
                    notcheaptotalstr="****不参与会员优惠菜品小计";
                }else {
                    if (billdetailedlist.getDiscount()!=100) {
                        if(billdetailedlist.getDandiscountflag()==1){
                            dishesName="(折)"+dishesName;
                        }
                        cheaptotalstr="****参与折扣优惠菜品小计";
                        notcheaptotalstr="****不参与折扣优惠菜品小计";
                    }
                }
            } else {
                if (dstype==3&&(billdetailedlist.getDiscount()!=100||billdetailedlist.getPrice()!=billdetailedlist.getPricea())&&billdetailedlist.getFreeflag()==0&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag()!=1) {
                    cheaptotalstr="****参与会员优惠菜品小计";
                    notcheaptotalstr="****不参与会员优惠菜品小计";
                }else {
                    if (billdetailedlist.getDiscount()!=100) {
                        if(billdetailedlist.getDandiscountflag()==1){
                            dishesName="(折)"+dishesName;
                        }
                        cheaptotalstr="****参与折扣优惠菜品小计";
                        notcheaptotalstr="****不参与折扣优惠菜品小计";
                    }
                }
            }
            // This is set last, so the full-reduction labels win over any label chosen above.
            if(billdetailedlist.getFullcutflag()==1){
                cheaptotalstr="****参与满减优惠菜品小计";
                notcheaptotalstr="****不参与满减优惠菜品小计";
            }
            // Line total = count × pricea. Weighed dishes use czcount as the count. The "==0 ?
            // 0.00" guard turns a -0.0 product (e.g. -2 × 0.00) into "0.00" rather than "-0.00".
            if (billdetailedlist.getIsnoweighing() == 1) {
                if (billdetailedlist.getCzcount() == 0) {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", 0.00);
                    dishesTotalPrice = String.format("%.2f", 0.00);
                    cheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
                } else {
                    dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())==0?0.00:dishesCount * billdetailedlist.getPricea());
                    // The subtotal adds the value already rounded to two decimals, so it matches
                    // the sum of the printed totals.
                    cheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())==0?0.00:ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())));
                }
            } else {
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea()==0?0.00:dishesCount * billdetailedlist.getPricea());
                cheapricetotal += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea()==0?0.00:dishesCount * billdetailedlist.getPricea()));
            }
            // Subtotals are grouped by the parent report category. rcid 0 means no group is open
            // yet, and this dish starts one with its total plus the package add-on.
            if (categoryFlag==1) {
                reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                if (rcid == 0) {
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = (Double.valueOf(dishesTotalPrice)+rpjiajiaAmount);
                } else {
                    // The parent category changed, so the old group's subtotal line goes in before
                    // this dish line. A new group then starts from this dish. Example: groups A
                    // then B give "…A line", "****A小计 x.xx", "…B line".
                    if (rcid != reportcategory.getFatherid()) {
                        // the report category changed: print the subtotal of the previous one
                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorysize);
                        rcStr = "****"+rcName + "小计";
                        rcStr += blankStr;
                        rcStr += String.format("%.2f", rcAmount);
                        rcStr += "\r\n";
                        rcid = reportcategory.getFatherid();
                        rcName = reportcategory.getFathername();
                        rcAmount = (Double.valueOf(dishesTotalPrice) + rpjiajiaAmount);
                        dishesDataStr += rcStr;
                    }else {
                        rcAmount += (Double.valueOf(dishesTotalPrice) + rpjiajiaAmount);
                    }
                }
            }
            // Only top-level lines are numbered, e.g. "3.Soup".
            dishesName = dishesnumber + "." + dishesName;
            // Names longer than 9 characters may wrap over several lines. The name column is 18
            // units wide, counted with getBytes() in the platform's default charset, so padding
            // depends on that charset.
            if (dishesName.length() > 9) {
                if(papertype==58) {
                    if(dishesName.getBytes().length<=18){
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }else{
                        // On 58 mm paper, the cut index is bytes/18/9*9 in integer steps. For 40
                        // bytes: 40/18 = 2, 2/9 = 0, and 0*9 = 0, so padding is sized from the
                        // whole name.
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18/9*9), 18);
                    }
                    dishesName=newlineDishesname(dishesName,papertype,0);
                }else {
                    if(dishesName.getBytes().length<=18){
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }else{
                        // On 80 mm paper, the cut index is bytes/18*9. For 40 bytes: 40/18 = 2 and
                        // 2*9 = 18, so padding is sized from the characters after index 18.
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18*9), 18);
                    }
                    dishesName=newlineDishesname(dishesName,papertype,0);
                }
            } else {
                dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                blankStr = ComputeUtil.getBlank(dishesName, 18);
            }

            dishesDataStr += dishesName;
            dishesDataStr += blankStr;
            // Column order is name, count (width 5), unit price (width 8, 80 mm paper only), then
            // total (width 9).
            blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
            dishesDataStr += blankStr;
            dishesDataStr += decimalFormat.format(dishesCount);
            if(papertype==80) {
                blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                dishesDataStr += blankStr;
                dishesDataStr += dishesPrice;
            }
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;
            // The last row of Cheapbilldetaileds closes the block. It adds the open category
            // subtotal when categoryFlag is 1, then the discount-group subtotal when billdetaileds
            // is not empty. A row with a practice prints only a line break here, and its practice
            // line below adds these closing lines.
            if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {
                if(billdetailedlist.getPracticeid() != 0){
                    dishesDataStr += "\r\n";
                }else {
                    if (billdetaileds.size()>0) {
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";
                            // Here the "****" prefix is added before the width is measured, unlike
                            // the mid-list subtotal above.
                            rcName="****"+rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                        dishesDataStr += "\r\n";
                        blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                        dishesDataStr += cheaptotalstr + blankStr;
                        dishesDataStr += String.format("%.2f", cheapricetotal);
                        dishesDataStr += "\r\n";
                    }else {
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";
                            rcName="****"+rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                    }
                }
            }else {
                dishesDataStr += "\r\n";
            }

        }else {
            // Package items print indented with no number or markers. Their price is the row's
            // add-on amount. They are not added to the discount subtotal or the category subtotal.
            dishesName="  --"+dishesName;
            dishesCount = billdetailedlist.getCount();
            dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
            dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount==0?0.00:billdetailedlist.getRpjiajiaamount() * dishesCount);
            menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            if(menudishesprice.size()>1){
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName+="/"+dictionary.getDnname();
            }
            // Package items call newlineDishesname only when the name exceeds 18 bytes. Top-level
            // lines call it for any name longer than 9 characters.
            if (dishesName.length() > 9) {
                if (papertype == 58) {
                    if(dishesName.getBytes().length<=18){
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }else{
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18*9), 18);
                        dishesName=newlineDishesname(dishesName,papertype,1);
                    }
                } else {
                    if(dishesName.getBytes().length<=18){
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }else{
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18*9), 18);
                        dishesName=newlineDishesname(dishesName,papertype,1);
                    }

                }
            } else {
                dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                blankStr = ComputeUtil.getBlank(dishesName, 18);
            }
            dishesDataStr += dishesName;
            dishesDataStr += blankStr;
            blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
            dishesDataStr += blankStr;
            dishesDataStr += decimalFormat.format(dishesCount);
            if(papertype==80) {
                blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                dishesDataStr += blankStr;
                dishesDataStr += dishesPrice;
            }
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;
            // Closing lines follow the same rule as for top-level rows. If a practice follows,
            // they wait for the practice line.
            if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {
                if (billdetaileds.size()>0) {
                    if(billdetailedlist.getPracticeid() != 0){
                        dishesDataStr += "\r\n";
                    }else {
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";
                            rcName="****"+rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                        dishesDataStr += "\r\n";
                        blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                        dishesDataStr += cheaptotalstr + blankStr;
                        dishesDataStr += String.format("%.2f", cheapricetotal);
                        dishesDataStr += "\r\n";
                    }
                }else {
                    if(billdetailedlist.getPracticeid() != 0){
                        dishesDataStr += "\r\n";
                    }else {
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";
                            rcName="****"+rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                    }
                }
            }else {
                dishesDataStr += "\r\n";
            }
        }
        // A practice prints as its own line under the dish. It is free for a weighed dish with
        // czcount 0 and for package items. Otherwise it costs practiceamount × count when
        // practicetype is 0, or × valuationcount for any other type.
        if (billdetailedlist.getPracticeid() != 0) {
            practice = practiceDao.get(billdetailedlist.getPracticeid());
            if(practice != null){
                dishesName = "做法:" + practice.getPracticename();
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0|| billdetailedlist.getPackageitemid() != 0) {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", 0.00);
                    dishesTotalPrice = String.format("%.2f", 0.00);
                    cheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
                } else {
                    if(billdetailedlist.getPracticetype() == 0){
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                        cheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount()*dishesCount));
                    } else {
                        dishesCount = billdetailedlist.getValuationcount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                        cheapricetotal += Double.parseDouble(String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                    }
                }
                if (dishesName.length() > 9) {
                    if (papertype == 58) {
                        if(dishesName.getBytes().length<=18){
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }else{
                            blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18*9), 18);
                            dishesName=newlineDishesname(dishesName,papertype,0);
                        }
                    } else {
                        if(dishesName.getBytes().length<=18){
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }else{
                            blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18*9), 18);
                            dishesName=newlineDishesname(dishesName,papertype,0);
                        }
                    }
                } else {
                    dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                }
                dishesDataStr += dishesName;
                dishesDataStr += blankStr;
                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                dishesDataStr += blankStr;
                dishesDataStr += decimalFormat.format(dishesCount);
                if(papertype==80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;
                    dishesDataStr += dishesPrice;
                }
                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;
                dishesDataStr += dishesTotalPrice;
                // The practice total joins the category subtotal before the closing lines below
                // use it.
                rcAmount += Double.valueOf(dishesTotalPrice);
                // This is where the closing lines put off by the dish line are printed, once the
                // practice amount is counted.
                if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {
                    if (billdetaileds.size() > 0) {
                        if (categoryFlag == 1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                        dishesDataStr += "\r\n";
                        blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                        dishesDataStr += cheaptotalstr + blankStr;
                        dishesDataStr += String.format("%.2f", cheapricetotal);
                        dishesDataStr += "\r\n";
                    } else {
                        if (categoryFlag == 1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                    }
                }else {
                    dishesDataStr += "\r\n";
                }

            }
        }
        // The text is empty only when a practice id is set but no practice is found for it.
        return dishesDataStr;
    }


    /**
     * Fills the caller's billdetailedlist in place from member m and the passed ids; a null m or
     * list throws NullPointerException. Free, returned, weighing and practice fields are always
     * reset to zero here.
     */
    void getBilldetaillist(int rcid, BilldetailedMember m, Billdetailedlist billdetailedlist, int ispackageflag, int menuid, int dnid, String sourceno) {


        billdetailedlist.setDishesid( m.getMealmarkid());//商品id
        billdetailedlist.setCount(m.getMembernum());//商品数量
        billdetailedlist.setPackageflag(ispackageflag);//是否是套餐 0商品 1套餐
        billdetailedlist.setPrice(m.getPrice());//商品的单价
        billdetailedlist.setDiscount(m.getDiscount());//商品的折扣
        billdetailedlist.setFreeflag(0);//是否免单 0不免单 1免单
        billdetailedlist.setBackflag(0);//是否是退菜品
        billdetailedlist.setIsnoweighing(0);//0按份 1按重量
        billdetailedlist.setCzcount(0.0);//称重菜品，商品的重量
        billdetailedlist.setPackageitemid(0);  //套餐是团餐 这里的住项目的ID
        billdetailedlist.setBilldetailedid( m.getBilldetailedid());
        billdetailedlist.setMenuid(menuid);
        // Overwritten below by m's own special-offer value, so only that later value remains.
        billdetailedlist.setSpecialOffer(0);
        billdetailedlist.setDnid(dnid);
        billdetailedlist.setSourcetableno(sourceno);
        billdetailedlist.setPricea( m.getPricea());
        billdetailedlist.setRcid(rcid);
        billdetailedlist.setRpjiajiaamount(0.0);
        billdetailedlist.setPracticeid(0);
        billdetailedlist.setPracticetype(0);
        billdetailedlist.setPracticeamount(0.0);
        billdetailedlist.setFullcutflag( m.getFullcutflag());
        billdetailedlist.setSpecialOffer( m.getSpecialoffer());



    }

    /*
     * Builds receipt text for printed bills; every DAO it reads from is injected by Spring.
     */

    /**
     * 生成单个菜品（含套餐内菜品、做法、品类小计）的小票打印行
     */
    String getnochaearpMealmarkdishes(String dishesTotalPrice, int notcheapsize, int categorylastsize,List<Billdetailedlist> billdetaileds,List<Billdetailedlist> Cheapbilldetaileds,
                                  int categorysize,double rcAmount,String rcName,int rcid,Billdetailedlist billdetailedlist,int flag,int billType,
                                  int dishesnumber,Table table,int dstype,int categoryFlag,int papertype){
        // Returns the receipt text for one bill line. When it is the last line of billdetaileds,
        // the text also carries the closing category subtotal and the non-special total. Lines
        // that must not print return null. rcid, rcName, rcAmount and dishesnumber arrive by
        // value, so the updates made here never reach the caller; only the returned string carries
        // them.
        double rpjiajiaAmount=0;
        String dishesName="";
        Dictionary dictionary=new Dictionary();
        String notcheaptotalstr="";
        double dishesCount=0;
        double notcheapricetotal=0;
        String dishesPrice="";
        Reportcategory reportcategory=new Reportcategory();
        String blankStr="";
        String rcStr="";
        String dishesDataStr="";
        DecimalFormat decimalFormat=new DecimalFormat("###################.###########");
        Practice practice=new Practice();
        // A weighed item whose weighed count is still 0 prints nothing, and the caller gets null.
        if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
            return null;
        }
        //减出现0的数量
        if(flag==0 && billdetailedlist.getCount()<=0){
            // With flag 0, zero and negative counts are dropped. With any other flag, a negative
            // count prints with the (退) tag.
            return null;
        }
        // 计算菜品金额
        dishesName += billdetailedlist.getDishesname();
        if (billdetailedlist.getPackageitemid() == 0) {
            dishesnumber++;
            if (billdetailedlist.getPackageflag() == 1) {
                if (billType == 0) {
                    rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    // For a package ordered more than once, the add-on amounts of every other line
                    // in the bill with the same dishesid are summed in. The current line is
                    // skipped in the loop because its amount is already in rpjiajiaAmount. The sum
                    // only feeds the category subtotal, never the printed dish line.
                    if (billdetailedlist.getCount() > 1) {
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }else {
                    // A non-zero billType reads this line's add-on amount from billdetailedDao,
                    // but the sibling lines below still come from billdetailedlistDao.
                    rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if (billdetailedlist.getCount() > 1) {
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }
            }
            // The spec name is appended only when the menu holds more than one price entry for
            // this dish.
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            if (menudishesprice.size() > 1) {
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName += "/" + dictionary.getDnname();
            }
            // Each tag is prepended, so the last one applied reads first. A free, returned,
            // discounted line becomes "(折)(退)(赠)name", and the item number later goes in front of
            // all tags.
            if (billdetailedlist.getFreeflag() == 1) {
                dishesName = "(赠)" + dishesName;
            }
            if (billdetailedlist.getFullcutflag() == 1) {
                dishesName = "(满)" + dishesName;
            }

            if (billdetailedlist.getCount() < 0) {
                dishesName = "(退)" + dishesName;
            }
            //特价
            if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
                dishesName = "(特)" + dishesName;
            }
            // Both billType branches tag the same way. (会) needs member pricing (dstype 3), a
            // discount or a changed price, and none of the free, special-offer or single-dish
            // discount flags. Otherwise any discount other than 100 shows (折).
            if (billType == 0) {
                if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea())
                        && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                    dishesName = "(会)" + dishesName;
                } else if (billdetailedlist.getDiscount() != 100) {
                    dishesName = "(折)" + dishesName;
                }
            }else{
                if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea())
                        && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                    dishesName = "(会)" + dishesName;
                } else if (billdetailedlist.getDiscount() != 100) {
                    dishesName = "(折)" + dishesName;
                }
            }
            if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", 0.00);
                dishesTotalPrice = String.format("%.2f", 0.00);
                notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
            } else if (billdetailedlist.getIsnoweighing() == 1) {
                // A weighed line prints its weighed quantity czcount, falling back to count when
                // that is 0.
                dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                // The "== 0 ? 0 :" turns a -0.0 product into plain 0, so a zero line prints "0.00"
                // rather than "-0.00".
                dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()));
                // Each amount is rounded to two decimals before it is added, so notcheapricetotal
                // matches the printed figures.
                notcheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())));

            } else {
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                notcheapricetotal += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
            }
            // Category subtotals group lines by the parent of their report category. rcid 0 opens
            // the first group. A different parent first emits the previous group's "****name小计"
            // line, padded to categorysize, ahead of this dish. The same parent just accumulates.
            // Each dish adds its printed total plus rpjiajiaAmount, so "12.50" with 3.0 of add-ons
            // adds 15.50.
            if (categoryFlag == 1) {
                reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                if (rcid == 0) {
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                } else if (rcid != reportcategory.getFatherid()) {
                    //小计
                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorysize);
                    rcStr += "****" + rcName + "小计";
                    rcStr += blankStr;
                    rcStr += String.format("%.2f", rcAmount);
                    rcStr += "\r\n";
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                    //上一品类与新品类合并
                    dishesDataStr += rcStr;

                } else {
                    rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                }
            }
            // Only top-level lines are numbered, and the counter is bumped before use. The caller
            // therefore passes the number of dishes already printed.
            dishesName = dishesnumber + "." + dishesName;
            //名称过长时换行
            if (dishesName.length() > 9) {
                if (papertype == 58) {
                    if (dishesName.getBytes().length <= 18) {
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    } else {
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                        dishesName = newlineDishesname(dishesName, papertype, 0);
                    }
                } else {
                    if (dishesName.getBytes().length <= 18) {
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    } else {
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                        dishesName = newlineDishesname(dishesName, papertype, 0);
                    }
                }
            } else {
                dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                blankStr = ComputeUtil.getBlank(dishesName, 18);
            }
            dishesDataStr += dishesName;
            dishesDataStr += blankStr;
            // The quantity is right-aligned in 5 columns, the optional unit price in 8 and the
            // total in 9. decimalFormat drops trailing zeros, so 2.0 prints "2" and 1.25 prints
            // "1.25".
            blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
            dishesDataStr += blankStr;
            dishesDataStr += decimalFormat.format(dishesCount);
            //58mm纸的打印，不输出单价
            if (papertype == 80) {
                blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                dishesDataStr += blankStr;
                dishesDataStr += dishesPrice;
            }
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;
            // The last line of the bill is found by comparing ids with the final element of
            // billdetaileds, so that list must not be empty. When this line also has a practice,
            // only a line break is added here, and the closing subtotal is written after the
            // practice line instead.
            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                if (Cheapbilldetaileds.size() > 0) {
                    /**
                     * 如果菜品没有做法,有品类
                     */
                    if (billdetailedlist.getPracticeid() != 0) {
                        dishesDataStr += "\r\n";
                    } else {
                        if (categoryFlag == 1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
                            // 设置品类名称，品类总价
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                        // When special-price lines exist, a total line follows. notcheaptotalstr
                        // is empty, so the line holds only padding to notcheapsize and
                        // notcheapricetotal. That total counts only the amounts added within this
                        // call.
                        dishesDataStr += "\r\n";
                        blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                        dishesDataStr += notcheaptotalstr + blankStr;
                        dishesDataStr += String.format("%.2f", notcheapricetotal);
                    }

                } else {

                    if (billdetailedlist.getPracticeid() != 0) {
                        dishesDataStr += "\r\n";
                    } else if (categoryFlag == 1) {
                        dishesDataStr += "\r\n";
                        rcName = "****" + rcName;
                        // 设置品类名称，品类总价
                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                        rcStr = rcName + "小计";
                        rcStr += blankStr;
                        rcStr += String.format("%.2f", rcAmount);
                        dishesDataStr += rcStr;
                    }
                }
            } else {
                dishesDataStr += "\r\n";
            }

        } else {
            //套餐内
            dishesName = "  --" + dishesName;
            // Items inside a package print the per-unit add-on rpjiajiaamount as their price and
            // add-on × count as their total. They get no number and no tags, and they neither open
            // nor change category groups.
            dishesCount = billdetailedlist.getCount();
            dishesPrice = String.format("%.2f", (billdetailedlist.getRpjiajiaamount()));
            dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
            notcheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            if (menudishesprice.size() > 1) {
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName += "/" + dictionary.getDnname();
            }
            if (dishesName.length() > 9) {
                if (papertype == 58) {
                    if (dishesName.getBytes().length <= 18) {
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    } else {
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                        dishesName = newlineDishesname(dishesName, papertype, 1);
                    }
                } else {
                    if (dishesName.getBytes().length <= 18) {
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    } else {
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                        dishesName = newlineDishesname(dishesName, papertype, 1);
                    }
                }
            } else {
                dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                blankStr = ComputeUtil.getBlank(dishesName, 18);
            }
            dishesDataStr += dishesName;
            dishesDataStr += blankStr;
            blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
            dishesDataStr += blankStr;
            dishesDataStr += decimalFormat.format(dishesCount);
            //58mm纸的打印，不输出单价
            if (papertype == 80) {
                blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                dishesDataStr += blankStr;
                dishesDataStr += dishesPrice;
            }
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;

            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                if (Cheapbilldetaileds.size() > 0) {
                    /**
                     * 如果菜品没有做法,有品类
                     */
                    if (billdetailedlist.getPracticeid() != 0) {
                        dishesDataStr += "\r\n";
                    } else {
                        if (categoryFlag == 1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
                            // 设置品类名称，品类总价
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                        dishesDataStr += "\r\n";
                        blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                        dishesDataStr += notcheaptotalstr + blankStr;
                        dishesDataStr += String.format("%.2f", notcheapricetotal);
                    }

                } else {

                    if (billdetailedlist.getPracticeid() != 0) {
                        dishesDataStr += "\r\n";
                    } else if (categoryFlag == 1) {
                        dishesDataStr += "\r\n";
                        rcName = "****" + rcName;
                        // 设置品类名称，品类总价
                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                        rcStr = rcName + "小计";
                        rcStr += blankStr;
                        rcStr += String.format("%.2f", rcAmount);
                        dishesDataStr += rcStr;
                    }
                }
            } else {
                dishesDataStr += "\r\n";
            }
        }
        // A practice prints as its own line under its dish. It is zero-priced for package items
        // and for weighed lines with no weighed count. Practicetype 0 charges per ordered count;
        // other types charge per valuationcount.
        if (billdetailedlist.getPracticeid() != 0) {
            practice = practiceDao.get(billdetailedlist.getPracticeid());
            if (practice != null) {
                dishesName = "做法:" + practice.getPracticename();
                if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || billdetailedlist.getPackageitemid() != 0) {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", 0.00);
                    dishesTotalPrice = String.format("%.2f", 0.00);
                    notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
                } else if (billdetailedlist.getPracticetype() == 0) {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                    dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                    notcheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                } else {
                    dishesCount = billdetailedlist.getValuationcount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                    dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                    notcheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                }

                if (dishesName.length() > 10) {
                    if (papertype == 58) {
                        if (dishesName.getBytes().length <= 18) {
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        } else {
                            blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                            dishesName = newlineDishesname(dishesName, papertype, 0);
                        }
                    } else {
                        if (dishesName.getBytes().length <= 18) {
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        } else {
                            blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                            dishesName = newlineDishesname(dishesName, papertype, 0);
                        }
                    }
                } else {
                    dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                }
                dishesDataStr += dishesName;
                dishesDataStr += blankStr;
                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                dishesDataStr += blankStr;
                dishesDataStr += decimalFormat.format(dishesCount);
                //58mm纸的打印，不输出单价
                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;
                    dishesDataStr += dishesPrice;
                }
                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;
                dishesDataStr += dishesTotalPrice;
                // The practice total joins rcAmount whether or not categoryFlag is set. On the
                // last line, the closing subtotal and total come after this practice line.
                rcAmount += Double.valueOf(dishesTotalPrice);
                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                    if (categoryFlag == 1) {
                        dishesDataStr += "\r\n";
                        rcName = "****" + rcName;
                        // 设置品类名称，品类总价
                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                        rcStr = rcName + "小计";
                        rcStr += blankStr;
                        rcStr += String.format("%.2f", rcAmount);
                        dishesDataStr += rcStr;

                        if (Cheapbilldetaileds.size() > 0) {
                            dishesDataStr += "\r\n";
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                            dishesDataStr += notcheaptotalstr + blankStr;
                            dishesDataStr += String.format("%.2f", notcheapricetotal);
                        }

                    } else if (Cheapbilldetaileds.size() > 0) {
                        dishesDataStr += "\r\n";
                        blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                        dishesDataStr += notcheaptotalstr + blankStr;
                        dishesDataStr += String.format("%.2f", notcheapricetotal);
                    }
                } else {
                    dishesDataStr += "\r\n";
                }

            }
        }
        return dishesDataStr;
    }

    /*
     * Formats bill detail rows into fixed-width text lines for receipt printing.
     */

    /**
     * Builds the printable text lines of one dish on a bill, including package items,
     * practices, category subtotals and the discounted-dish subtotal.
     */
    String getCheapbilldetailist(String dishesTotalPrice,int size,int categorylastsize, List<Billdetailedlist> Expensivebilldetaileds
            , List<Billdetailedlist> Cheapbilldetaileds, int categorysize, double rcAmount, String rcName
            , int rcid, Billdetailedlist expensivebilldetailedlist
            , int flag, int billType, int dishesnumber, Table table, int dstype, int categoryFlag, int papertype)
    {
        double dishesCount;
        double rpjiajiaAmount=0;
        String dishesName="";
        String dishesPrice;
        Dictionary dictionary =new Dictionary();
        String cheaptotalstr = "";
        double cheaptotalprice=0;
        Reportcategory reportcategory =new Reportcategory();
        String blankStr ="";
        String rcStr ="";
        // Counts print without trailing zeros, e.g. 2.0 prints as "2" and 0.5 as "0.5", with up to
        // 11 fraction digits. Money values use "%.2f" instead.
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        Practice practice = new Practice();
        //菜品的字符串

        String dishesDataStr="";
        //称重菜品且克数为0的不打印
        if(expensivebilldetailedlist.getIsnoweighing()==1&&expensivebilldetailedlist.getCzcount()==0){
            return null;
        }
        // With flag 0, returned or zero-count lines (count <= 0) are skipped as well.
        if(flag==0){
            //这里跳过负数和0的菜品
                if(expensivebilldetailedlist.getCount()<=0) {
                    return null;
                }
        }
        //加菜名
        dishesName += expensivebilldetailedlist.getDishesname();

       if(expensivebilldetailedlist.getPackageitemid()==0) {
           // Only top-level lines get a number. Package items (packageitemid != 0) print under
           // their package with a "  --" prefix and no number.
           dishesnumber+=1;//非套内菜品才编号
           if (expensivebilldetailedlist.getPackageflag()==1){
               if (billType == 0) {
                   //加加价，用单据信息的id，加下面的同一套餐不同口味的项
                   rpjiajiaAmount=billdetailedlistDao.getRpjiajiaamount(expensivebilldetailedlist.getBilldetailedid());
                   // When more than one portion is ordered, the surcharges of other lines on the
                   // same bill with the same dishesid are added as well. This line itself is
                   // skipped so it is not counted twice. Both branches read those other lines
                   // through billdetailedlistDao.
                   if(expensivebilldetailedlist.getCount()>1){
                       //筛选同一套餐的明细
                       List<Billdetailedlist> billdetailedlistList=billdetailedlistDao.getByBillid(expensivebilldetailedlist.getBillid());
                       List<Billdetailedlist> bs1=billdetailedlistList.stream().filter(i -> i.getDishesid().equals(expensivebilldetailedlist.getDishesid())).collect(Collectors.toList());
                       for (Billdetailedlist b : bs1) {
                           if(b.getBilldetailedid()!=expensivebilldetailedlist.getBilldetailedid()) {
                               double rpjiajiaAmountnew=billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                               rpjiajiaAmount+= rpjiajiaAmountnew;
                           }
                       }
                   }
               } else {
                   //加加价，用单据信息的id，加下面的同一套餐不同口味的项
                   rpjiajiaAmount= billdetailedDao.getRpjiajiaamount(expensivebilldetailedlist.getBilldetailedid());
                   if(expensivebilldetailedlist.getCount()>1){
                       //筛选同一套餐的明细
                       List<Billdetailedlist> billdetailedlistList=billdetailedlistDao.getByBillid(expensivebilldetailedlist.getBillid());
                       List<Billdetailedlist> bs1=billdetailedlistList.stream().filter(i -> i.getDishesid().equals(expensivebilldetailedlist.getDishesid())).collect(Collectors.toList());
                       for (Billdetailedlist b : bs1) {
                           if(b.getBilldetailedid()!=expensivebilldetailedlist.getBilldetailedid()) {
                               double rpjiajiaAmountnew=billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                               rpjiajiaAmount+= rpjiajiaAmountnew;
                           }
                       }
                   }
               }
           }
           //有规格属性就加上
           List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(expensivebilldetailedlist.getDishesid(), expensivebilldetailedlist.getMenuid());
           // A spec name is appended only when the dish has more than one price row for this menu.
           // A single-price dish prints its bare name.
           if (menudishesprice.size() > 1) {
               dictionary = dictionaryDao.get(expensivebilldetailedlist.getDnid());
               dishesName += "/" + dictionary.getDnname();
           }

           //先判断是否赠菜，是的话加赠
           if (Objects.equals(expensivebilldetailedlist.getFreeflag(), 1)) {
               dishesName = "(赠)" + dishesName;
           }
          if(expensivebilldetailedlist.getCount()<0){
              dishesName = "(退)" + dishesName;
          }
           //判断是否特价菜，是的话加特
           if (expensivebilldetailedlist.getFreeflag() != 1&&expensivebilldetailedlist.getSpecialOffer() == 1) {
               dishesName = "(特)" + dishesName;
           }
           //根据优惠类型确定小计标题
           if (billType == 0) {
               // The member label needs dstype 3, a changed discount or price, no free flag, no
               // special offer and no per-item discount flag. Otherwise a discount other than 100
               // gives the order-discount label, and "(折)" is added only when the per-item
               // discount flag is 1.
               if(dstype==3&&(expensivebilldetailedlist.getDiscount() != 100 || expensivebilldetailedlist.getPrice() != expensivebilldetailedlist.getPricea())&&expensivebilldetailedlist.getFreeflag()==0&&Objects.equals(expensivebilldetailedlist.getSpecialOffer(), 0)&&expensivebilldetailedlist.getDandiscountflag()!=1){
                   cheaptotalstr="****参与会员优惠菜品小计";
               }else if (expensivebilldetailedlist.getDiscount() != 100) {
                   if (expensivebilldetailedlist.getDandiscountflag() == 1) {
                       dishesName = "(折)" + dishesName;
                   }
                   cheaptotalstr="****参与订单折扣菜品小计";
               }
           } else {
               if(dstype==3&&(expensivebilldetailedlist.getDiscount() != 100 || expensivebilldetailedlist.getPrice() != expensivebilldetailedlist.getPricea())&&expensivebilldetailedlist.getFreeflag()==0&&Objects.equals(expensivebilldetailedlist.getSpecialOffer(), 0)&&expensivebilldetailedlist.getDandiscountflag()!=1){
                   cheaptotalstr="****参与会员优惠菜品小计";
               }else if (expensivebilldetailedlist.getDiscount() != 100) {
                   if (expensivebilldetailedlist.getDandiscountflag() == 1) {
                       dishesName = "(折)" + dishesName;
                   }
                   cheaptotalstr="****参与订单折扣菜品小计";
               }
           }
           // A full-reduction flag replaces whatever label was chosen above.
           if(expensivebilldetailedlist.getFullcutflag()==1){
               cheaptotalstr="****参与满减优惠菜品小计";
           }
           //菜品数量
           if (expensivebilldetailedlist.getIsnoweighing() == 1&& expensivebilldetailedlist.getCzcount() == 0) {
               //克数为0 价格 和总计为0
               dishesCount = expensivebilldetailedlist.getCount();
               dishesPrice = String.format("%.2f", 0.0);
               dishesTotalPrice = String.format("%.2f", 0.0);
               cheaptotalprice+= Double.parseDouble(String.format("%.2f", 0.0));
           }else if(expensivebilldetailedlist.getIsnoweighing() == 1){
               //和单价相乘
               dishesCount = expensivebilldetailedlist.getCzcount() == 0 ? expensivebilldetailedlist.getCount() : expensivebilldetailedlist.getCzcount();
               if (expensivebilldetailedlist.getPrice() != expensivebilldetailedlist.getPricea()) {
                   // When the actual price differs from pricea, both are shown as "pricea/price".
                   // The line amount is always pricea times the count.
                   dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPricea()) + "/" + String.format("%.2f", expensivebilldetailedlist.getPrice());
               } else {
                   dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPricea());
               }
               // The ==0?0 test turns a product of -0.0, such as a negative count times a zero
               // price, into 0, because -0.0 == 0 is true in Java. The amount then prints as 0.00
               // instead of -0.00. The same test appears in the line below and in the package-item
               // branch.
               dishesTotalPrice = String.format("%.2f", dishesCount*expensivebilldetailedlist.getPricea()==0?0:dishesCount*expensivebilldetailedlist.getPricea());
               cheaptotalprice+= Double.parseDouble(String.format("%.2f", dishesCount*expensivebilldetailedlist.getPricea()==0?0:dishesCount*expensivebilldetailedlist.getPricea()));
           }else {
               //和单价相乘
               dishesCount = expensivebilldetailedlist.getCount();
               if (expensivebilldetailedlist.getPrice() != expensivebilldetailedlist.getPricea()) {
                   dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPricea()) + "/" + String.format("%.2f", expensivebilldetailedlist.getPrice());
               } else {
                   dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPricea());
               }
               dishesTotalPrice = String.format("%.2f", dishesCount*expensivebilldetailedlist.getPricea()==0?0:dishesCount*expensivebilldetailedlist.getPricea());
               cheaptotalprice+= Double.parseDouble(String.format("%.2f", dishesCount*expensivebilldetailedlist.getPricea()==0?0:dishesCount*expensivebilldetailedlist.getPricea()));
           }
          //按报表分类累计小计
           if (categoryFlag == 1) {

               reportcategory = reportcategoryDao.get(expensivebilldetailedlist.getRcid());
              // An rcid of 0 means no category has been opened yet. This dish starts the first
              // parent-category subtotal, and no subtotal line is emitted.
              if(rcid==0){
                  //当前报表id=0，说明是第一个
                  rcid = reportcategory.getFatherid();
                  rcName = reportcategory.getFathername();
                  // The package surcharge rpjiajiaAmount is added only to the category subtotal.
                  // It is not part of the printed dish amount or of cheaptotalprice.
                  rcAmount = Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
               }
                 else if (rcid == reportcategory.getFatherid()) {
                  //同一父分类则累加金额
                    rcAmount += Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
               } else {
                  //父分类不同，先打印上一个分类的小计
                   blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size-4);
                   rcStr+= "****" + rcName + "小计";
                   rcStr+= blankStr;
                   rcStr += String.format("%.2f", rcAmount);
                   rcStr += "\r\n";
                   //再更新当前的id和name
                   rcid = reportcategory.getFatherid();
                   rcName = reportcategory.getFathername();
                   rcAmount =  Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                   dishesDataStr += rcStr;

               }
              }

              //菜品名前加编号，截取前20位
              dishesName=dishesnumber+"."+dishesName;
              // The 20-character limit includes the number prefix, so "12." leaves 17 characters
              // for tags and name.
              dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;

              //加处理后的本地菜，40
              blankStr = ComputeUtil.getBlank(dishesName, 40);
              dishesDataStr += dishesName;
              dishesDataStr += blankStr;
              dishesDataStr += "\r\n";

              //第二行的其他 预留左9
              blankStr = ComputeUtil.getBlank("", 9);
              dishesDataStr += blankStr;
              //数量居中，宽7
              blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);
              int len = blankStr.length();
              // The blanks are split around the count to centre it. For a blank run of odd length,
              // say 5, the left side gets 2 spaces and the right side gets 2 spaces plus one
              // extra, so the column width is kept.
              dishesDataStr += blankStr.substring(0, len / 2);
              dishesDataStr += decimalFormat.format(dishesCount);
              if (len % 2 == 0) {
                  dishesDataStr += blankStr.substring(0, len / 2);
              } else {
                  dishesDataStr += blankStr.substring(0, len / 2) + " ";
              }

              //价格居中，宽15
              blankStr = ComputeUtil.getBlank(dishesPrice, 15);
              len = blankStr.length();
              dishesDataStr += blankStr.substring(0, len / 2);
              dishesDataStr += dishesPrice;

              if (len % 2 == 0) {
                  dishesDataStr += blankStr.substring(0, len / 2);
              } else {
                  dishesDataStr += blankStr.substring(0, len / 2) + " ";
              }

              //金额右对齐，宽9
              blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
              dishesDataStr += blankStr;
              dishesDataStr += dishesTotalPrice;
              //判断如果是最后一个，打印总计
              if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == expensivebilldetailedlist.getBilldetailedid()) {
                  if(expensivebilldetailedlist.getPracticeid()!=0)
                  {
                      dishesDataStr += "\r\n";
                  }else{
                      //如果最后一道是普通菜而不是做法，那么打印2个小计，一个分类一个全部
                  if(Expensivebilldetaileds.size()>0) {
                      if (categoryFlag == 1) {
                          dishesDataStr += "\r\n";
                          rcName = "****" + rcName;
                          blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                          rcStr = rcName + "小计";
                          rcStr += blankStr;
                          rcStr += String.format("%.2f", rcAmount);
                          dishesDataStr += rcStr;

                      }
                      dishesDataStr += "\r\n";
                      blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
                      dishesDataStr += cheaptotalstr + blankStr;
                      dishesDataStr += String.format("%.2f", cheaptotalprice);
                      dishesDataStr += "\r\n";

                  }else{
                           if(categoryFlag == 1){
                                  dishesDataStr += "\r\n";
                                  rcName = "****" + rcName;
                                  blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                  rcStr = rcName + "小计";
                                  rcStr += blankStr;
                                  rcStr += String.format("%.2f", rcAmount);
                                  dishesDataStr += rcStr;
                           }
                  }

              }
              }
              else{
                  //不是最后一个再加换行
                  dishesDataStr += "\r\n";
              }

           //如果本菜品有做法
           if(expensivebilldetailedlist.getPracticeid()!=0) {
               //从做法表查出做法名称
               practice = practiceDao.get(expensivebilldetailedlist.getPracticeid());
               if (practice != null) {
                   //数量，单价，金额
                   dishesName = "做法:" + practice.getPracticename();
                     // The practice line is zero when the dish is weighed with zero grams or
                     // belongs to a package. Package-item practices are not charged separately.
                     if (expensivebilldetailedlist.getIsnoweighing() == 1 && expensivebilldetailedlist.getCzcount() == 0 || expensivebilldetailedlist.getPackageitemid() != 0) {
                         //第二者：主套餐明细里的套内菜品的做法不参与计算
                         //第一者：克数为0 价格 和总计为0
                           dishesCount = expensivebilldetailedlist.getCount();
                           dishesPrice = String.format("%.2f", 0.0);
                           dishesTotalPrice = String.format("%.2f", 0.0);
                           cheaptotalprice+= Double.parseDouble(String.format("%.2f", 0.0));
                       }else if (expensivebilldetailedlist.getPracticetype() == 0) {
                           //单份 和单价相乘
                           dishesCount = expensivebilldetailedlist.getCount();
                           dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPracticeamount());
                           // A per-portion practice (practicetype 0) is charged practiceamount
                           // times the ordered count, e.g. 2.00 x 3 = 6.00.
                           dishesTotalPrice = String.format("%.2f", expensivebilldetailedlist.getPracticeamount()*dishesCount);
                           cheaptotalprice+= Double.parseDouble(String.format("%.2f", expensivebilldetailedlist.getPracticeamount()*dishesCount));
                       } else {
                           //按称重 和单价相乘
                           dishesCount=expensivebilldetailedlist.getCzcount();
                           dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPracticeamount());
                           // Any other practice type is charged by weight: practiceamount times
                           // czcount, multiplied through ComputeUtil.mul.
                           dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(expensivebilldetailedlist.getPracticeamount(), dishesCount));
                           cheaptotalprice+= Double.parseDouble(String.format("%.2f", ComputeUtil.mul(expensivebilldetailedlist.getPracticeamount(), dishesCount)));
                       }
               //判断本地菜名称长度
               dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
               //加处理后的本地菜，31
                     blankStr = ComputeUtil.getBlank(dishesName,31);
                     dishesDataStr += dishesName;
                     dishesDataStr += blankStr;

                     blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                     dishesDataStr += blankStr;
                     dishesDataStr += dishesTotalPrice;


               // The practice amount joins the category subtotal even when categoryFlag is not 1.
               // In that case the subtotal is simply never printed.
               rcAmount += Double.valueOf(dishesTotalPrice);//做法金额计入分类小计
               //判断如果是最后一个，打印总计
               if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == expensivebilldetailedlist.getBilldetailedid()) {
                   //如果最后一道菜是做法，那么打印2个小计，一个分类一个全部
                   if(categoryFlag == 1){
                   dishesDataStr += "\r\n";
                   rcName = "****" + rcName;
                   blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                   rcStr = rcName + "小计";
                   rcStr += blankStr;
                   rcStr += String.format("%.2f", rcAmount);
                   dishesDataStr += rcStr;
                    }
                   //加小计
                   if(Expensivebilldetaileds!=null&&Expensivebilldetaileds.size()>0) {
                   dishesDataStr += "\r\n";
                   blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
                   dishesDataStr += cheaptotalstr + blankStr;
                   dishesDataStr += String.format("%.2f", cheaptotalprice);
                   dishesDataStr += "\r\n";
                   }

               } else {
                   //不是最后一个再加换行
                   dishesDataStr += "\r\n";
               }
           }
       }
       }else {
           //套内菜品
           dishesName="  --"+dishesName;
               dishesCount = expensivebilldetailedlist.getCount();
               // For a package item, the price column shows the item's own surcharge
               // rpjiajiaamount, and the amount is that surcharge times the count.
               dishesPrice = String.format("%.2f", expensivebilldetailedlist.getRpjiajiaamount());
               dishesTotalPrice = String.format("%.2f", expensivebilldetailedlist.getRpjiajiaamount()*dishesCount==0?0:expensivebilldetailedlist.getRpjiajiaamount() * dishesCount);
               cheaptotalprice+= Double.parseDouble(String.format("%.2f", expensivebilldetailedlist.getRpjiajiaamount()*dishesCount==0?0:expensivebilldetailedlist.getRpjiajiaamount() * dishesCount));
           //有规格属性就加上
           List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(expensivebilldetailedlist.getDishesid(),expensivebilldetailedlist.getMenuid());
           if(menudishesprice.size()>1) {
               dictionary = dictionaryDao.get(expensivebilldetailedlist.getDnid());
               dishesName += "/"+dictionary.getDnname();
           }

           //菜名截取，留出数量位置
           int len=31-decimalFormat.format((dishesCount)).length()-2-4;
           dishesName = dishesName.length() > len/2 ? dishesName.substring(0, len/2) : dishesName;
           dishesName+=" x"+decimalFormat.format(dishesCount);
           //加处理后的本地菜，31
           blankStr = ComputeUtil.getBlank(dishesName, 31);
           dishesDataStr += dishesName;
           dishesDataStr += blankStr;
           blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
           dishesDataStr += blankStr;
           dishesDataStr += dishesTotalPrice;
           //判断如果是最后一个
           if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == expensivebilldetailedlist.getBilldetailedid()) {
               if(expensivebilldetailedlist.getPracticeid()!=0)
               {
                   dishesDataStr += "\r\n";
               }else if(Expensivebilldetaileds!=null&&Expensivebilldetaileds.size()>0) {
                   dishesDataStr += "\r\n";
               }
            }else{
            //不是最后一个再加换行
           dishesDataStr += "\r\n";
          }
          //如果本菜品有做法
          if(expensivebilldetailedlist.getPracticeid()!=0) {
           //从做法表查出做法名称
            practice = practiceDao.get(expensivebilldetailedlist.getPracticeid());
           if (practice != null) {
              //数量，单价，金额
               dishesName = "    做法:" + practice.getPracticename();
                   // In this branch packageitemid is always non-zero, so the practice line always
                   // prints 0.00.
                   if (expensivebilldetailedlist.getIsnoweighing() == 1 && expensivebilldetailedlist.getCzcount() == 0 || expensivebilldetailedlist.getPackageitemid() != 0) {
                       //第一者：克数为0 价格 和总计为0
                       //第二者：主套餐明细里的套内菜品的做法不参与计算
                               dishesCount = expensivebilldetailedlist.getCount();
                               dishesPrice = String.format("%.2f", 0.0);
                               dishesTotalPrice = String.format("%.2f", 0.0);
                               cheaptotalprice+= Double.parseDouble(String.format("%.2f", 0.0));
                     }else if (expensivebilldetailedlist.getPracticetype() == 0) {
                           //单份 和单价相乘
                           dishesCount = expensivebilldetailedlist.getCount();
                           dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPracticeamount());
                           dishesTotalPrice = String.format("%.2f", expensivebilldetailedlist.getPracticeamount()*dishesCount);
                           cheaptotalprice+= Double.parseDouble(String.format("%.2f", expensivebilldetailedlist.getPracticeamount()*dishesCount));
                       } else {
                           //按称重 和单价相乘
                           dishesCount=expensivebilldetailedlist.getCzcount();
                           dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPracticeamount());
                           dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(expensivebilldetailedlist.getPracticeamount(), dishesCount));
                           cheaptotalprice+= Double.parseDouble(String.format("%.2f", ComputeUtil.mul(expensivebilldetailedlist.getPracticeamount(), dishesCount)));
                        }
                //判断本地菜名称长度
                dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                    //加处理后的本地菜，31
                    blankStr = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr += dishesName;
                    dishesDataStr += blankStr;

                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr += blankStr;
                     dishesDataStr += dishesTotalPrice;


                rcAmount += Double.valueOf(dishesTotalPrice);//做法金额计入分类小计
                //判断如果是最后一个，打印总计
                if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == expensivebilldetailedlist.getBilldetailedid()) {
                   if(Expensivebilldetaileds!=null&&Expensivebilldetaileds.size()>0) {
                         if (categoryFlag == 1) {
                             dishesDataStr += "\r\n";
                             rcName = "****" + rcName;
                              blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                             rcStr = rcName + "小计";
                             rcStr += blankStr;
                             rcStr += String.format("%.2f", rcAmount);
                             dishesDataStr += rcStr;
                           }
                       //加小计
                       dishesDataStr += "\r\n";
                       blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
                       dishesDataStr += cheaptotalstr + blankStr;
                       dishesDataStr += String.format("%.2f", cheaptotalprice);
                       dishesDataStr += "\r\n";
                        }else if (categoryFlag == 1) {
                           dishesDataStr += "\r\n";
                           rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                           rcStr = rcName + "小计";
                           rcStr += blankStr;
                           rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                       }

                     } else {
                   //不是最后一个再加换行
                   dishesDataStr += "\r\n";
               }
              }
           }
      //没有做法且是最后一个，打印分类小计和总计
      else if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == expensivebilldetailedlist.getBilldetailedid())
          {
       if(Expensivebilldetaileds!=null&&Expensivebilldetaileds.size()>0)
       {
        //加菜品小计
                       if(categoryFlag == 1){
                       rcName = "****" + rcName;
                       blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                       rcStr = rcName + "小计";
                       rcStr += blankStr;
                       rcStr += String.format("%.2f", rcAmount);
                       dishesDataStr += rcStr;
                       dishesDataStr += "\r\n";
                       }
                    //加小计
                    blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
                    dishesDataStr += cheaptotalstr +blankStr;
                    dishesDataStr += String.format("%.2f", cheaptotalprice);
                   dishesDataStr += "\r\n";

                  }else if(categoryFlag == 1){
                  //加菜品小计
                      dishesDataStr += "\r\n";
                      rcName = "****" + rcName;
                      blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                      rcStr = rcName + "小计";
                      rcStr += blankStr;
                      rcStr += String.format("%.2f", rcAmount);
                       dishesDataStr += rcStr;
           }
          }
       }


        // The result is the dish line, its second line with count, price and amount, an optional
        // practice line, and the subtotals, separated by "\r\n".
        return dishesDataStr;
    }

    /**
     * Builds the receipt text for one bill line: the dish row, an optional practice row, and, when
     * this is the last entry of billdetaileds, the closing category and not-discounted subtotals.
     * Returns null when nothing should print. Java passes arguments by value, so changes to
     * dishesnumber, rcid, rcName, rcAmount and dishesTotalPrice stay inside this call. The caller
     * only sees the returned string. billdetaileds must not be empty, because get(size() - 1) is
     * read for every printed line.
     */
    String getnoCheapbilldetailist(String dishesTotalPrice, List<Billdetailedlist> billdetailedlists, int size, List<Billdetailedlist> billdetaileds, List<Billdetailedlist> Cheapbilldetaileds,
                                   double rcAmount, String rcName, int rcid, Billdetailedlist billdetailedlist,
                                   int flag, int billType, int dishesnumber, Table table, int dstype, int categoryFlag, int papertype) {
        String rcStr = "";
        String dishesName = "";
        double dishesCount = 0;
        String dishesPrice = "";
        String blankStr = "";
        double rpjiajiaAmount = 0;
        Dictionary dictionary = new Dictionary();
        String cheaptotalstr = "";
        String notcheaptotalstr = "";
        double cheaptotalprice = 0;
        double notcheaptotalprice = 0;
        Reportcategory reportcategory = new Reportcategory();
        String dishesDataStr = "";
        Practice practice = new Practice();
        double rpjiajiaAmountnew = 0;
        // Prints quantities without trailing zeros. For example, 2.0 prints as "2" and 1.5 prints
        // as "1.5".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        //称重菜品未称量时不打印
        if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
            return null;
        // With flag 0, lines with zero or negative count are dropped. Any other flag lets them
        // through, and negative counts get the "(退)" prefix below.
        if (flag == 0 && billdetailedlist.getCount() <= 0) return null;
        //菜品名称
        dishesName += billdetailedlist.getDishesname();
        //不属于价格套餐的菜品
        if (billdetailedlist.getPackageitemid() == 0) {
            //菜品总数
            dishesnumber += 1;
            //是否使用入比加价
            if (billdetailedlist.getPackageflag() == 1) {
                //预结单
                if (billType == 0) {
                    // Pre-settlement bills read the markup through billdetailedlistDao, settled
                    // bills through billdetailedDao. In both cases, markup from other lines of the
                    // same bill with the same dish id is read through billdetailedlistDao.
                    rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if (billdetailedlist.getCount() > 1) {
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter((Billdetailedlist i) -> {
                            return i.getDishesid().equals(billdetailedlist.getDishesid());
                        }).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            // Skips the current line by id, so its own markup is only counted
                            // once.
                            if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }
                else {
                    rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if (billdetailedlist.getCount() > 1) {
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter((Billdetailedlist i) -> {
                            return i.getDishesid().equals(billdetailedlist.getDishesid());
                        }).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }
            }
            //判断是否多规格
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            // The spec name is appended only when the dish has more than one price spec on this
            // menu.
            if (menudishesprice.size() > 1) {
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName = dishesName + "/" + dictionary.getDnname();
            }
            //是否赠送
            if (Objects.equals(billdetailedlist.getFreeflag(), 1))
                dishesName = "(赠)" + dishesName;
            // The prefixes are prepended one after another, so the last one added prints first. A
            // returned free dish prints as "(退)(赠)name".
            if (billdetailedlist.getCount() < 0)
                dishesName = "(退)" + dishesName;
            // A free item never gets "(特)", even when it is marked as a special offer.
            if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1)
                dishesName = "(特)" + dishesName;
            //预结单
            if (billType == 0) {
                //是否有会员优惠且存在会员优惠金额
                if ((dstype == 3) && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                    cheaptotalstr = "****" + "参与会员优惠菜品小计";
                    notcheaptotalstr = "****" + "不参与会员优惠菜品小计";
                } else if (billdetailedlist.getDiscount() != 100) {
                    if (billdetailedlist.getDandiscountflag() == 1)
                        dishesName = "(折)" + dishesName;
                    if (billdetailedlist.getDandiscountflag() != 1) {
                        cheaptotalstr = "****" + "参与订单折扣菜品小计";
                        notcheaptotalstr = "****" + "不参与订单折扣菜品小计";
                    }
                }
            }
            //结单
            else {
                //是否有会员优惠且存在会员优惠金额
                if ((dstype == 3) && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                    cheaptotalstr = "****" + "参与会员优惠菜品小计";
                    notcheaptotalstr = "****" + "不参与会员优惠菜品小计";
                } else if (billdetailedlist.getDiscount() != 100) {
                    if (billdetailedlist.getDandiscountflag() == 1)
                        dishesName = "(折)" + dishesName;
                    if (billdetailedlist.getDandiscountflag() != 1) {
                        cheaptotalstr = "****" + "参与订单折扣菜品小计";
                        notcheaptotalstr = "****" + "不参与订单折扣菜品小计";
                    }
                }
            }
            //是否有满减优惠
            if (billdetailedlist.getFullcutflag() == 1) {
                cheaptotalstr = "****" + "参与满减优惠菜品小计";
                notcheaptotalstr = "****" + "不参与满减优惠菜品小计";
            }
            //结算价
            //称重
            if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", 0.00);
                dishesTotalPrice = String.format("%.2f", 0.00);
                notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
            } else if (billdetailedlist.getIsnoweighing() == 1) {
                // Weighed dishes use the weighed amount as quantity. They fall back to count only
                // when czcount is 0.
                dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
                    // When the settled price differs from pricea, both are shown, for example
                    // "12.00/10.00". The line total is always pricea times quantity.
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
                } else {
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                }
                // The ternary turns a product of -0.0 into 0, so a returned zero-price item prints
                // "0.00" instead of "-0.00".
                dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()));
                notcheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())));
            }
            //普通
            else {
                dishesCount = billdetailedlist.getCount();
                if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
                } else {
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                }
                dishesTotalPrice = String.format("%.2f", (dishesCount * billdetailedlist.getPricea()) == 0 ? 0 : (dishesCount * billdetailedlist.getPricea()));
                notcheaptotalprice += Double.parseDouble(String.format("%.2f", (dishesCount * billdetailedlist.getPricea()) == 0 ? 0 : (dishesCount * billdetailedlist.getPricea())));
            }
            if (categoryFlag == 1) {
                reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                // rcid 0 means no category has been seen yet, so this dish just opens a running
                // subtotal. The subtotal includes the markup amount.
                if (rcid == 0) {
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice);
                    rcAmount += rpjiajiaAmount;
                }
                //当前菜品的类别id和上一个的不相等
                else if (rcid != reportcategory.getFatherid()) {
                    // Width is size - 4 because the "****" prefix added on the next line takes
                    // four columns.
                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), (size - 4));
                    rcStr = rcStr + "****" + rcName + "小计";
                    rcStr = rcStr + blankStr;
                    rcStr = rcStr + String.format("%.2f", rcAmount);
                    rcStr = rcStr + "\r\n";
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice);
                    rcAmount += rpjiajiaAmount;
                    // The subtotal of the previous category is placed before this dish's rows, so
                    // it closes the group above.
                    dishesDataStr = dishesDataStr + rcStr;
                } else {
                    rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                }
            }
            // Only dishes outside price packages get a running number. The number counts toward
            // the 20-character cut, and the row is then padded to 40 columns.
            dishesName = dishesnumber + "." + dishesName;
            dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;
            blankStr = ComputeUtil.getBlank(dishesName, 40);
            dishesDataStr = dishesDataStr + dishesName;
            dishesDataStr = dishesDataStr + blankStr;
            dishesDataStr = dishesDataStr + "\r\n";
            //计算间隔
            blankStr = ComputeUtil.getBlank("", (9));
            dishesDataStr = dishesDataStr + blankStr;
            //居中对齐数量
            blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), (7));
            int len = blankStr.length();
            dishesDataStr = dishesDataStr + blankStr.substring(0, (len / 2));
            dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
            // With odd padding, the extra space goes to the right. For example, padding of 3 gives
            // 1 space on the left and 2 on the right.
            if ((len % 2) == 0)
                dishesDataStr = dishesDataStr + blankStr.substring(0, (len / 2));
            else
                dishesDataStr = dishesDataStr + blankStr.substring(0, (len / 2)) + " ";
            //居中对齐价格
            blankStr = ComputeUtil.getBlank(dishesPrice, (15));
            len = blankStr.length();
            dishesDataStr = dishesDataStr + blankStr.substring(0, (len / 2));
            dishesDataStr = dishesDataStr + dishesPrice;
            if ((len % 2) == 0)
                dishesDataStr = dishesDataStr + blankStr.substring(0, (len / 2));
            else
                dishesDataStr = dishesDataStr + blankStr.substring(0, (len / 2)) + " ";
            //对齐小计
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, (9));
            dishesDataStr = dishesDataStr + blankStr;
            dishesDataStr = dishesDataStr + dishesTotalPrice;
            //是否为最后一个
            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                if (billdetailedlist.getPracticeid() != 0) {
                    dishesDataStr = dishesDataStr + "\r\n";
                } else {
                    //没有做法，菜品结束，打印分类小计
                    if (categoryFlag == 1) {
                        dishesDataStr = dishesDataStr + "\r\n";
                        rcName = "****" + rcName;
                        // rcName already carries "****" here, so the padding width is the full
                        // size.
                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                        rcStr = rcName + "小计";
                        rcStr = rcStr + blankStr;
                        rcStr = rcStr + String.format("%.2f", rcAmount);
                        dishesDataStr = dishesDataStr + rcStr;
                    }
                    if (Cheapbilldetaileds.size() > 0) {
                        dishesDataStr = dishesDataStr + "\r\n";
                    }
                }
            } else {
                dishesDataStr = dishesDataStr + "\r\n";
            }
            //有做法
            if (billdetailedlist.getPracticeid() != 0) {
                practice = practiceDao.get(billdetailedlist.getPracticeid());
                if (practice != null) {
                    dishesName = "做法:" + practice.getPracticename();
                    //称重未称量或套餐子菜，价格按0
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || billdetailedlist.getPackageitemid() != 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
                    } else if (billdetailedlist.getPracticetype() == 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                    } else {
                        dishesCount = billdetailedlist.getCzcount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                    }
                    // 15 characters of name padded to 31, plus 9 for the total, gives the
                    // 40-column row width.
                    dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr = dishesDataStr + dishesName;
                    dishesDataStr = dishesDataStr + blankStr;
                    //对齐小计
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, (9));
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;
                    // The practice charge is added to the current category subtotal, but it never
                    // starts a new category.
                    rcAmount += Double.valueOf(dishesTotalPrice);
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (Cheapbilldetaileds.size() > 0) {
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                            dishesDataStr = dishesDataStr + "\r\n";
                            // notcheaptotalprice is local, so this figure sums only the amounts of
                            // this call.
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                            dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                            dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                        } else if (categoryFlag == 1) {
                            dishesDataStr = dishesDataStr + "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                            rcStr = rcName + "小计";
                            rcStr = rcStr + blankStr;
                            rcStr = rcStr + String.format("%.2f", rcAmount);
                            dishesDataStr = dishesDataStr + rcStr;
                        }
                    } else {
                        dishesDataStr = dishesDataStr + "\r\n";
                    }
                }
            }
            //无做法
            else {
                //最后一个菜品且有优惠菜品
                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid() && Cheapbilldetaileds.size() > 0) {
                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                    dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                    dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                }
            }

        }
        //价格套餐子菜，按入比加价显示
        else {
            // Package items are indented with "  --", get no running number, and do not touch rcid
            // or the category grouping. Their unit price is their own markup amount.
            dishesName = "  --" + dishesName;
            dishesCount = billdetailedlist.getCount();
            dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
            dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : (billdetailedlist.getRpjiajiaamount() * dishesCount));
            notcheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : (billdetailedlist.getRpjiajiaamount() * dishesCount)));
            //判断是否多规格
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            if (menudishesprice.size() > 1) {
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName = dishesName + "/" + dictionary.getDnname();
            }
            //名称截断宽度
            int len = 31 - decimalFormat.format(dishesCount).length() - 2 - 4;
            dishesName = dishesName.length() > (len / 2) ? dishesName.substring(0, (len / 2)) : dishesName;
            dishesName = dishesName + " x" + decimalFormat.format(dishesCount);
            blankStr = ComputeUtil.getBlank(dishesName, 31);
            dishesDataStr = dishesDataStr + dishesName;
            dishesDataStr = dishesDataStr + blankStr;
            //对齐小计
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, (9));
            dishesDataStr = dishesDataStr + blankStr;
            dishesDataStr = dishesDataStr + dishesTotalPrice;
            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                //有做法或优惠菜品时换行
                if (billdetailedlist.getPracticeid() != 0 || Cheapbilldetaileds.size() > 0) {
                    dishesDataStr = dishesDataStr + "\r\n";
                }
            } else {
                dishesDataStr = dishesDataStr + "\r\n";
            }
            if (billdetailedlist.getPracticeid() != 0) {
                practice = practiceDao.get(billdetailedlist.getPracticeid());
                if (practice != null) {
                    dishesName = "    做法:" + practice.getPracticename();
                    //称重未称量或套餐子菜，价格按0
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || billdetailedlist.getPackageitemid() != 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
                    } else if (billdetailedlist.getPracticetype() == 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                    } else {
                        dishesCount = billdetailedlist.getCzcount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                    }
                    dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr = dishesDataStr + dishesName;
                    dishesDataStr = dishesDataStr + blankStr;
                    //对齐小计
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, (9));
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;
                    rcAmount += Double.valueOf(dishesTotalPrice);
                    // For package items, the category subtotal comes before the not-discounted
                    // subtotal. Both are printed only on the last line.
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (categoryFlag == 1) {
                            dishesDataStr = dishesDataStr + "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                            rcStr = rcName + "小计";
                            rcStr = rcStr + blankStr;
                            rcStr = rcStr + String.format("%.2f", rcAmount);
                            dishesDataStr = dishesDataStr + rcStr;
                            if (Cheapbilldetaileds.size() > 0) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                                dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                            }
                        } else if (Cheapbilldetaileds.size() > 0) {
                            dishesDataStr = dishesDataStr + "\r\n";
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                            dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                            dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                        }
                    } else {
                        dishesDataStr = dishesDataStr + "\r\n";
                    }
                }
            }
            //无做法
            else {
                //最后一个菜品
                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                    // On the last package line without a practice, the category subtotal starts
                    // without a leading newline when discounted items exist. Otherwise a newline
                    // is added first.
                    if (categoryFlag == 1) {
                        if (Cheapbilldetaileds.size() > 0) {
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                            rcStr = rcName + "小计";
                            rcStr = rcStr + blankStr;
                            rcStr = rcStr + String.format("%.2f", rcAmount);
                            dishesDataStr = dishesDataStr + rcStr;
                            dishesDataStr = dishesDataStr + "\r\n";
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                            dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                            dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                        } else {
                            dishesDataStr = dishesDataStr + "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                            rcStr = rcName + "小计";
                            rcStr = rcStr + blankStr;
                            rcStr = rcStr + String.format("%.2f", rcAmount);
                            dishesDataStr = dishesDataStr + rcStr;
                        }
                    } else {
                        if (Cheapbilldetaileds.size() > 0) {
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                            dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                            dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                        }
                    }
                }
            }
        }
        return dishesDataStr;
    }

}
