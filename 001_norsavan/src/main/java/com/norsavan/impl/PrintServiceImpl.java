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

@Service
public class PrintServiceImpl implements PrintService {
    private static int Exceptionprint = -2;
    Logger log = LoggerFactory.getLogger(PrintServiceImpl.class);
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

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

}
