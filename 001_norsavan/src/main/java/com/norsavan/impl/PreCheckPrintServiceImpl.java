package com.norsavan.impl;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.bean.ThirdPartBean;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.MemberprinterinfoDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.OgnbasestationprebilllocDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.RefundRecordsDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BenefitService;
import com.norsavan.service.BillPrePrintService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CxjKdsService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MemberConfirmPrintService;
import com.norsavan.service.PreCheckPrintService;
import com.norsavan.service.PrintCommonService;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrinterdeviceService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Marketingprogram;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.common.utils.PrintUtils;
import com.norsavan.model.Billpay;
import java.util.stream.Collectors;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.model.BillFormatSetting;
import com.norsavan.model.Payment;
import com.norsavan.model.RefundRecords;
import cn.hutool.core.util.IdUtil;
import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Memberprinterinfo;
import com.norsavan.model.Ognbasestationprebillloc;
import com.norsavan.model.Practice;
import com.norsavan.model.Printerinfo;
import java.util.Date;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.model.Businessloc;
import java.text.DateFormat;
import com.norsavan.bean.BenefitVO;
import com.alibaba.fastjson.JSON;
import com.norsavan.bean.DishesData;
import com.norsavan.model.Bill;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Reportcategory;
import java.text.DecimalFormat;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import java.io.UnsupportedEncodingException;

@Service
public class PreCheckPrintServiceImpl implements PreCheckPrintService {
	private static final String ZEROTOTALSALEPRICE = "0.00";
	Logger logger = LoggerFactory.getLogger(PreCheckPrintServiceImpl.class);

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
	private OgnbasestationprebilllocDao ognbasestationprebilllocDao;
	@Autowired
	private MarketingprogramDao marketingprogramDao;
	@Autowired
	private BillpayDao billpayDao;
	@Autowired
	private BilllistDao billlistDao;
	@Autowired
	private BillDao billDao;
	@Autowired
	private CacheService cacheService;
	@Autowired
	private BilldetailedMemberDao billdetailedMemberDao;
	@Autowired
	private MemberprinterinfoDao memberprinterinfoDao;
	@Autowired
	private LanguageDao languageDao;
	@Autowired
	private LanguageDicService languageDicService;
	@Autowired
	private RefundRecordsDao refundRecordsDao;
	@Autowired
	private BillPrePrintService billPrePrintService;
	@Autowired
	private BilldetailedToppingDao billdetailedToppingDao;
	@Autowired
	private MemberConfirmPrintService memberConfirmPrintService;
	@Autowired
	private PrintCommonService printCommonService;
	@Autowired
	private PrintService printService;
	@Autowired
	private TableDao tableDao;
	@Autowired
	private BilllistService billlistService;
	@Autowired
	private CxjKdsService cxjKdsService;
	@Autowired
	private PrinterdeviceService printerdeviceService;
	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;
	@Autowired
	private BenefitService benefitService;

	/**
	 * Builds the distinct set of languages to print in. Bill entries whose printer device lookup
	 * returns null add nothing, and a null or empty list leaves only the requested language.
	 * Example: entries with langid 1, 1, 2 and printlanguageid 3 give languages 1, 2, 3, provided
	 * each lookup finds a row.
	 */
	public List<Language> getlangues(List<Printerdevicetypebill> printerdevicetypebills,int printlanguageid){
		List<Language> languages = new ArrayList<>();
		boolean ischeck = false;
		if (printerdevicetypebills != null && printerdevicetypebills.size() > 0) {
			for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
				Printerdevice printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
				if (printerdevice != null) {
					// ishavelanguage returns true when the id is not yet in the list, so each
					// language is fetched and added at most once.
					if(ishavelanguage(printerdevicetypebill.getLangid(),languages)){
						Language language = languageDao.getLanguageByid(printerdevicetypebill.getLangid());
						if(language!=null){
							languages.add(language);
						}
					}
				}
			}
		}
		for (Language language:languages){
			if (language.getLanguageid() == printlanguageid){
				ischeck = true;
			}
		}
		// A printlanguageid of 0 means no extra language is requested. An id with no stored
		// language is dropped silently.
		if(!ischeck && printlanguageid!=0){
            Language language = languageDao.getLanguageByid(printlanguageid);
            if (language != null) {
                languages.add(language);
            }
		}
		return languages;
	}
	/**
	 * Returns true when no language in the list has this id, including when the list is null or
	 * empty.
	 */
	boolean ishavelanguage(int languageid,List<Language> languages){
		boolean rst = true;
		if(languages!=null && languages.size()>0){
			for (Language language:languages){
				if(language.getLanguageid() == languageid){
					rst = false;
				}
			}
		}
		return rst;
	}
	@Override
	public String billPrePrint(int printBlName, List<BillDiscount> billDiscounts, boolean handleDb, int printmeituanallinpaycode, Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table,Userinfo userinfo, String computerip, int billType, int isbuyin, int printlanguageid, List<Map<String,Object>> benefitList) {
		List<Printerdevicetypebill> printerdevicetypebills = printCommonService.getPrinterDeviceTypeBill(6);

		// This is called before the null check on purpose, because getlangues accepts a null list.
		List<Language> languages = getlangues(printerdevicetypebills,printlanguageid);

		String posdishesdata = "";

		// With no bill type configuration nothing is printed, and the caller gets an empty string
		// rather than null.
		if (printerdevicetypebills == null) {
			return posdishesdata;
		}
		int isprint = 0;
		//校验第三方渠道和门店的处理方式是否会在账单上打印优惠金额的效果。
		ThirdPartBean thirdPartBean = cacheService.alipayFreeMoneyValidate();
		if (thirdPartBean != null) {
			if (thirdPartBean.getMembercouponsflag() == 1 ||//会员卡券
					thirdPartBean.getOherdiscountflag() == 1 ||//账单优惠
					thirdPartBean.getPapercouponsflag() == 1 ||//纸质卡券
					thirdPartBean.getUsediscounttypeflag() == 1 ||//优惠方式
					thirdPartBean.getUsememberflag() == 1 ||//会员优惠
					thirdPartBean.getIntegralcashflag() == 1)//积分抵现
					 {
				// Discount amounts print only when at least one discount flag is set and the
				// display flag is also 1.
				if (thirdPartBean.getShowdiscountflag() == 1) {
					isprint = 1;
				}
			}
		}


		Map<String, Object> priceMap = new HashMap<>();
		//企业信息
		Organizations organizations = cacheService.getOrganizations();
		//商户参数设置表
		Parametersetting parametersetting = cacheService.getParameterSetting();

		List<String> billids = new ArrayList<>();
		billids.add(billlist.getBillid());
		// When handleDb is set, the discounts passed in are replaced by the ones stored for this
		// bill.
		if (handleDb) {
			billDiscounts = billDao.getBillDiscountByBillid(billids);
		}
		List<PaymentListReq> paymentListReqs = billpayDao.getPaymentlistByBillid(billlist.getBillid());

		//设置多语言
		if (languages!=null && languages.size()>0){
			// Every language writes into the same priceMap, so entries are added per language.
			for (Language l:languages){
				setlanguagesinfoforpre(billDiscounts, priceMap, l, billlist, parametersetting, isprint, paymentListReqs);
			}
		}else{
			// With no language resolved, the price info is still filled once using Chinese with
			// language id 1.
			Language l = new Language();
			l.setCountry("CN");
			l.setLanguage("zh");
			l.setLanguageid(1);
			setlanguagesinfoforpre(billDiscounts, priceMap, l, billlist, parametersetting, isprint, paymentListReqs);
		}

		// The pre-check QR content is included only when preformogn is 1. Otherwise the key holds
		// an empty string, not null.
		priceMap.put("checkoutorprecode", parametersetting.getPreformogn() == 1 ? organizations.getPreqr() : "");


		posdishesdata = setBillPrinterInfo(paymentListReqs, printBlName, 0, 0, billDiscounts, handleDb, 2, printmeituanallinpaycode, printerdevicetypebills, billlist, billdetailedlists, userinfo, table, priceMap, computerip, 1, billType, 0, null, isbuyin, 0, benefitList);

		return posdishesdata;
	}

	/*
	 * Spring service that lays out the consumption, discount and total text blocks of a pre-check
	 * receipt. It builds three column layouts and writes them into the map the caller passes in.
	 */

	/**
	 * Builds the printed receipt lines for consumption, discounts and totals,
	 * and stores them in the price map for the given language.
	 */
	void setlanguagesinfoforpre(List<BillDiscount> billDiscounts, Map<String, Object> priceMap, Language language,
								Billlist billlist,Parametersetting parametersetting,int isprint ,List<PaymentListReq> paymentListReqs) {

		// 国际化
		String teaName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
				language.getCountry(), "Seatfee");
		String serviceName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
				language.getCountry(), "Servicefee");
		String gratuityName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
				language.getCountry(), "Gratuity");
		String tickTimeOutName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
				language.getCountry(), "overtimecharge");
		String minuteName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
				language.getCountry(), "minute");
		String packingName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
				language.getCountry(),"Packingcharges");

		// 品牌参数设置：根据品牌参数设置中的开台费和服务费参数名，替换相应的打印名称
		Brandparameterset brandparameterset = cacheService.getBrandparameterset();
		// A non-empty value3 replaces the seat-fee label and a non-empty value4 the service-fee
		// label. A null brand parameter set keeps the translated names.
		if (brandparameterset != null && brandparameterset.getValue3() != null && !"".equals(brandparameterset.getValue3())) {
			teaName = brandparameterset.getValue3();
		}
		if (brandparameterset != null && brandparameterset.getValue4() != null && !"".equals(brandparameterset.getValue4())) {
			serviceName = brandparameterset.getValue4();
		}

		// Column widths: size applies to the wide buffers and size58 to every buffer whose name
		// ends in 58 or 582.
		int size = 40;
		int size58= 32;
		String otherconsume = "";//消费明细
		String otherconsume_single = "";//单品消费明细
		String otherconsume58 = ""; 
		String otherconsume582 = ""; 
		String preferential_member ="";
		String preferential_notmember ="";
		String preferential = "";//优惠明细
		String preferential58 = ""; 
		String preferential582 = ""; 
		String preferential_single = "";//单品优惠明细
		String blankStr = "";
		String candiscount  = "";//优惠备注
		String candiscount58 = ""; 
		String jineHeji = "";//金额合计
		String jineHeji582 = ""; 
		String xiaofeiHeji = "";//消费合计
		boolean flag = false;
		
		//超时费用
		if(billlist.getTimeoutprice() != 0.00){
			flag = true;
			// The timeout label embeds the delay. For example, a tickdelay of 15 prints the label,
			// then "(15", the translated minute word and ")".
			otherconsume = otherconsume + tickTimeOutName+"("+billlist.getTickdelay()+minuteName+")";
			// Padding is measured from the label and the formatted amount together. If the printed
			// label or number format changes, the getBlank argument must change with it or the
			// amount column shifts.
			blankStr = ComputeUtil.getBlank((tickTimeOutName+"("+billlist.getTickdelay()+minuteName+")") +String.format("%.2f", billlist.getTimeoutprice()), size);
			otherconsume = otherconsume + blankStr;
			otherconsume = otherconsume + String.format("%.2f", billlist.getTimeoutprice())+"\r\n";
			
			otherconsume58 = otherconsume58 + tickTimeOutName+"("+billlist.getTickdelay()+minuteName+")";
			blankStr = ComputeUtil.getBlank((tickTimeOutName+"("+billlist.getTickdelay()+minuteName+")") +String.format("%.2f", billlist.getTimeoutprice()), size58);
			otherconsume58 = otherconsume58 + blankStr;
			otherconsume58 = otherconsume58 + String.format("%.2f", billlist.getTimeoutprice())+"\r\n";
			
			otherconsume582 = otherconsume582 + tickTimeOutName+"("+billlist.getTickdelay()+minuteName+")";
			blankStr = ComputeUtil.getNameBlank((tickTimeOutName+"("+billlist.getTickdelay()+minuteName+")") +String.format("%.2f", billlist.getTimeoutprice()), size58);
			// The 582 layout pads with getNameBlank and then adds a fixed full-width space plus
			// two ASCII spaces before the amount. Any change to this suffix has to be made on
			// every 582 line to keep the amounts aligned.
			otherconsume582 = otherconsume582 + blankStr+"　  ";
			otherconsume582 = otherconsume582 + String.format("%.2f", billlist.getTimeoutprice())+"\r\n";
		}
		
		//服务费
		if(billlist.getServiceamount() != 0.00){
			flag = true;
			otherconsume = otherconsume + serviceName;
			blankStr = ComputeUtil.getBlank(serviceName +String.format("%.2f", billlist.getServiceamount()), size);
			otherconsume = otherconsume + blankStr;
			otherconsume = otherconsume + String.format("%.2f", billlist.getServiceamount())+"\r\n";
			
			otherconsume58 = otherconsume58 + serviceName;
			blankStr = ComputeUtil.getBlank(serviceName +String.format("%.2f", billlist.getServiceamount()), size58);
			otherconsume58 = otherconsume58 + blankStr;
			otherconsume58 = otherconsume58 + String.format("%.2f", billlist.getServiceamount())+"\r\n";
			
			otherconsume582 = otherconsume582 + serviceName;
			blankStr = ComputeUtil.getNameBlank(serviceName +String.format("%.2f", billlist.getServiceamount()), size58);
			otherconsume582 = otherconsume582 + blankStr+"　  ";
			otherconsume582 = otherconsume582 + String.format("%.2f", billlist.getServiceamount())+"\r\n";
		}
		
		//茶位费
		if(billlist.getTeaamount() != 0.00){
			flag = true;
			otherconsume = otherconsume + teaName;
			blankStr = ComputeUtil.getBlank(teaName +String.format("%.2f", billlist.getTeaamount()), size);
			otherconsume = otherconsume + blankStr;
			otherconsume = otherconsume + String.format("%.2f", billlist.getTeaamount())+"\r\n";
			
			otherconsume58 = otherconsume58 + teaName;
			blankStr = ComputeUtil.getBlank(teaName +String.format("%.2f", billlist.getTeaamount()), size58);
			otherconsume58 = otherconsume58 + blankStr;
			otherconsume58 = otherconsume58 + String.format("%.2f", billlist.getTeaamount())+"\r\n";
		
			otherconsume582 = otherconsume582 + teaName;
			blankStr = ComputeUtil.getNameBlank(teaName +String.format("%.2f", billlist.getTeaamount()), size58);
			otherconsume582 = otherconsume582 + blankStr+"　  ";
			otherconsume582 = otherconsume582 + String.format("%.2f", billlist.getTeaamount())+"\r\n";
		}
		
		//加收
		if(billlist.getGratuity() != 0.00){
			flag = true;
			otherconsume = otherconsume + gratuityName;
			blankStr = ComputeUtil.getBlank(gratuityName +String.format("%.2f", billlist.getGratuity()), size);
			otherconsume = otherconsume + blankStr;
			otherconsume = otherconsume + String.format("%.2f", billlist.getGratuity())+"\r\n";
			
			otherconsume58 = otherconsume58 + gratuityName;
			blankStr = ComputeUtil.getBlank(gratuityName +String.format("%.2f", billlist.getGratuity()), size58);
			otherconsume58 = otherconsume58 + blankStr;
			otherconsume58 = otherconsume58 + String.format("%.2f", billlist.getGratuity())+"\r\n";
			
			otherconsume582 = otherconsume582 + gratuityName;
			blankStr = ComputeUtil.getNameBlank(gratuityName +String.format("%.2f", billlist.getGratuity()), size58);
			otherconsume582 = otherconsume582 + blankStr+"　  ";
			otherconsume582 = otherconsume582 + String.format("%.2f", billlist.getGratuity())+"\r\n";
		}

		//打包费
		if(billlist.getPacking() != 0.00){
			flag = true;
			otherconsume = otherconsume + packingName;
			blankStr = ComputeUtil.getBlank(packingName +String.format("%.2f", billlist.getPacking()), size);
			otherconsume = otherconsume + blankStr;
			otherconsume = otherconsume + String.format("%.2f", billlist.getPacking())+"\r\n";

			otherconsume58 = otherconsume58 + packingName;
			blankStr = ComputeUtil.getBlank(packingName +String.format("%.2f", billlist.getPacking()), size58);
			otherconsume58 = otherconsume58 + blankStr;
			otherconsume58 = otherconsume58 + String.format("%.2f", billlist.getPacking())+"\r\n";

			otherconsume582 = otherconsume582 + packingName;
			blankStr = ComputeUtil.getNameBlank(packingName +String.format("%.2f", billlist.getPacking()), size58);
			otherconsume582 = otherconsume582 + blankStr + "　  ";
			otherconsume582 = otherconsume582 + String.format("%.2f", billlist.getPacking()) + "\r\n";
		}
		
		// The separator and the dish total line appear only when at least one extra charge is
		// non-zero. With no extra charges the consumption blocks stay empty strings.
		if (flag) {
			// The wide block gets one more dash than its 40-column width; the 58 layouts use
			// exactly 32.
			for (int j = 0; j < 41; j++) {
				otherconsume = otherconsume + "-";
			}
			for (int j = 0; j < 32; j++) {
				otherconsume58 = otherconsume58 + "-";
				otherconsume582 = otherconsume582 + "-";
			}
		}
		
		// This flag comes from the parameter settings, not from the isprint argument; settings
		// values 1 and 2 both switch on single-sale totals.
		boolean singleSaleFlag = parametersetting.getIsprint()==1 || parametersetting.getIsprint()==2;
		//消费明细
		if (flag) {
			String totaldishes = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Totaldish");
			// Packing is subtracted because it is printed as its own line among the extra charges.
			// Example in single-sale mode: consume 100.00, item discounts 10.00, special offer
			// 5.00 and packing 2.00, with the rest zero, give 83.00. With the mode off only
			// packing is removed, giving 98.00.
			double dishTotalPrice = billlist.getConsume();
			if(singleSaleFlag){
				dishTotalPrice = ComputeUtil.sub(dishTotalPrice,billlist.getDandiscountamount());
				dishTotalPrice = ComputeUtil.sub(dishTotalPrice,billlist.getSpecialoffer());
				dishTotalPrice = ComputeUtil.sub(dishTotalPrice,billlist.getPricediff());
				// getBuyagainamount() is unboxed with doubleValue(), so it must not be null in
				// single-sale mode.
				dishTotalPrice = ComputeUtil.sub(dishTotalPrice,billlist.getBuyagainamount().doubleValue());
				dishTotalPrice = ComputeUtil.sub(dishTotalPrice,billlist.getFreeAmount());
				dishTotalPrice = ComputeUtil.sub(dishTotalPrice,billlist.getPacking());
				blankStr = ComputeUtil.getBlank(totaldishes +String.format("%.2f", dishTotalPrice), size);
				totaldishes = totaldishes + blankStr;
				totaldishes = totaldishes + String.format("%.2f", dishTotalPrice)+"\r\n";
				
				// Prepending puts the dish total above the extra-charge lines, so the dashes added
				// earlier end up last in the block.
				otherconsume = totaldishes + otherconsume;
			}else{
				blankStr = ComputeUtil.getBlank(totaldishes +String.format("%.2f", ComputeUtil.sub(dishTotalPrice, billlist.getPacking())), size);
				totaldishes = totaldishes + blankStr;
				totaldishes = totaldishes + String.format("%.2f", ComputeUtil.sub(dishTotalPrice, billlist.getPacking()))+"\r\n";
				otherconsume = totaldishes + otherconsume;
			}

			String totaldishes58 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Totaldish");
			String totaldishes582 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Totaldish");
			double dishTotalPrice58 = billlist.getConsume();
			if(singleSaleFlag){
				dishTotalPrice58 = ComputeUtil.sub(dishTotalPrice58,billlist.getDandiscountamount());
				dishTotalPrice58 = ComputeUtil.sub(dishTotalPrice58,billlist.getSpecialoffer());
				dishTotalPrice58 = ComputeUtil.sub(dishTotalPrice58,billlist.getPricediff());
				dishTotalPrice58 = ComputeUtil.sub(dishTotalPrice58,billlist.getBuyagainamount().doubleValue());
				dishTotalPrice58 = ComputeUtil.sub(dishTotalPrice58,billlist.getFreeAmount());
				dishTotalPrice58 = ComputeUtil.sub(dishTotalPrice58,billlist.getPacking());
				blankStr = ComputeUtil.getBlank(totaldishes58 +String.format("%.2f", dishTotalPrice58), size58);
				totaldishes58 = totaldishes58 + blankStr;
				totaldishes58 = totaldishes58 + String.format("%.2f", dishTotalPrice58)+"\r\n";
				otherconsume58 = totaldishes58 + otherconsume58;
				
				blankStr = ComputeUtil.getNameBlank(totaldishes582 +String.format("%.2f", dishTotalPrice58), size58);
				totaldishes582 = totaldishes582 + blankStr+"　  ";
				totaldishes582 = totaldishes582 + String.format("%.2f", dishTotalPrice58)+"\r\n";
				otherconsume582 = totaldishes582 + otherconsume582;
			}else{
				blankStr = ComputeUtil.getBlank(totaldishes58 +String.format("%.2f", ComputeUtil.sub(dishTotalPrice58,billlist.getPacking())), size58);
				totaldishes58 = totaldishes58 + blankStr;
				totaldishes58 = totaldishes58 + String.format("%.2f", ComputeUtil.sub(dishTotalPrice58, billlist.getPacking()))+"\r\n";
				otherconsume58 = totaldishes58 + otherconsume58;
				
				blankStr = ComputeUtil.getNameBlank(totaldishes582 +String.format("%.2f", ComputeUtil.sub(dishTotalPrice58, billlist.getPacking())), size58);
				totaldishes582 = totaldishes582 + blankStr+"　  ";
				totaldishes582 = totaldishes582 + String.format("%.2f", ComputeUtil.sub(dishTotalPrice58, billlist.getPacking()))+"\r\n";
				otherconsume582 = totaldishes582 + otherconsume582;
			}
		}
		
		//消费合计
		xiaofeiHeji = xiaofeiHeji + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
				language.getCountry(), "Totalconsumption");
		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
				language.getCountry(), "Totalconsumption") + String.format("%.2f", ComputeUtil.add(ComputeUtil.add(billlist.getConsume(), billlist.getServiceamount()), billlist.getTeaamount())), size);
		xiaofeiHeji = xiaofeiHeji + blankStr;
		// The printed total is consume + service + tea + gratuity + timeout, with packing not
		// added on top. Example: 100 + 10 + 5 + 3 + 2 prints 120.00.
		xiaofeiHeji = xiaofeiHeji + String.format("%.2f", ComputeUtil.add(ComputeUtil.add(ComputeUtil.add(billlist.getConsume(), billlist.getServiceamount()), billlist.getTeaamount()),ComputeUtil.add(billlist.getGratuity(),billlist.getTimeoutprice())));

		//单品优惠后金额合计
		if(singleSaleFlag){
			jineHeji = jineHeji + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Totalamount") ;
			jineHeji582 = jineHeji582 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Totalamount");
			// Applies the same item deductions as the dish total, except that packing is not taken
			// off, and then adds all extra charges back. Example: 100 - 10 - 5 + 10 service + 5
			// tea, with the rest zero, gives 100.00.
			double priceTotal = billlist.getConsume();
			priceTotal = ComputeUtil.sub(priceTotal,billlist.getDandiscountamount());
			priceTotal = ComputeUtil.sub(priceTotal,billlist.getSpecialoffer());
			priceTotal = ComputeUtil.sub(priceTotal,billlist.getPricediff());
			priceTotal = ComputeUtil.sub(priceTotal,billlist.getFreeAmount());
			priceTotal = ComputeUtil.sub(priceTotal,billlist.getBuyagainamount().doubleValue());
			priceTotal = ComputeUtil.add(priceTotal , billlist.getServiceamount());
			priceTotal = ComputeUtil.add(priceTotal , billlist.getTeaamount());
			priceTotal = ComputeUtil.add(priceTotal , billlist.getGratuity());
			priceTotal = ComputeUtil.add(priceTotal , billlist.getTimeoutprice());
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Totalamount") + String.format("%.2f", priceTotal), size);
			jineHeji = jineHeji + blankStr;
			jineHeji = jineHeji + String.format("%.2f", priceTotal);
			
			blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Totalamount") + String.format("%.2f", priceTotal), size58);
			jineHeji582 = jineHeji582 + blankStr+"　  ";
			jineHeji582 = jineHeji582 + String.format("%.2f", priceTotal);
		}
		
		//账单优惠
		if (billlist.getDstype() == 3 && (billlist.getDiscountamount() != 0 || billlist.getPricediff() !=0)) {
			
			String dsName = "";
			double discountAmount = billlist.getDiscountamount();
			double discountAmount58= billlist.getDiscountamount();	
			
			// A non-zero OMP schema uses the generic translated member-discount label and writes
			// no preferential_member line. Otherwise the scheme name is looked up by dsid and
			// stays empty if no scheme is found.
			if(cacheService.getOmpSchema() != 0){
				dsName =  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Memberdiscount") ;
			}else{
				Discountscheme discountscheme = new Discountscheme();
				discountscheme = discountschemeDao.get(billlist.getDsid());
				if (discountscheme != null) {
					dsName = languageDicService.baseDataTranslate(language.getLanguageid(), "discountscheme",
							discountscheme.getDsid(), discountscheme.getDsname());
				}

				// preferential_member is filled only on the non-OMP path and only when the
				// discount amount itself is non-zero.
				if (billlist.getDiscountamount() != 0) {
					preferential_member = preferential_member + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
								language.getCountry(), "Memberdiscountprint");
                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                            language.getCountry(), "Memberdiscountprint") + String.format("%.2f", discountAmount), size);
                    preferential_member = preferential_member + blankStr;
                    preferential_member = preferential_member + String.format("%.2f", discountAmount);
				}
			}
			
			// From here discountAmount includes pricediff for the scheme line, while
			// discountAmount58 keeps the bare discount amount for the member-discount line.
			// Example: a discount of 12.00 with a pricediff of 3.00 prints 15.00 on the scheme
			// line and 12.00 on the member line.
			discountAmount = ComputeUtil.add(billlist.getPricediff(),discountAmount);
			preferential_notmember = preferential_notmember + dsName;
			blankStr = ComputeUtil.getBlank(dsName+String.format("%.2f", discountAmount), size);
			preferential_notmember = preferential_notmember + blankStr;
			preferential_notmember = preferential_notmember + String.format("%.2f", discountAmount);
		
			if(!"".equals(preferential58)){
				preferential58 = preferential58+"\r\n";
			}
			if(!"".equals(preferential582)){
				preferential582 = preferential582+"\r\n";
			}
			if(singleSaleFlag){
				// In single-sale mode the 58 layouts show only the member discount without
				// pricediff, and nothing when that discount is zero. With the mode off they show
				// the scheme line with pricediff included.
				if(billlist.getDiscountamount() != 0){
				preferential58 = preferential58 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Memberdiscountprint");
				blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Memberdiscountprint") + String.format("%.2f", discountAmount58), size58);
				preferential58 = preferential58 + blankStr;
				preferential58 = preferential58 + String.format("%.2f", discountAmount58);
				
				preferential582 = preferential582 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Memberdiscountprint");
				blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Memberdiscountprint") + String.format("%.2f", discountAmount58), size58);
				preferential582 = preferential582 + blankStr+"　  ";
				preferential582 = preferential582 + String.format("%.2f", discountAmount58);
				}
			}else{
				preferential58 = preferential58 + dsName;
				blankStr = ComputeUtil.getBlank(dsName+String.format("%.2f", discountAmount), size58);
				preferential58 = preferential58 + blankStr;
				preferential58 = preferential58 + String.format("%.2f", discountAmount);
				
				preferential582 = preferential582 + dsName;
				blankStr = ComputeUtil.getNameBlank(dsName+String.format("%.2f", discountAmount), size58);
				preferential582 = preferential582 + blankStr+"　  ";
				preferential582 = preferential582 + String.format("%.2f", discountAmount);
			}
		
		} else {

			if(billlist.getDstype()!=3){
				String dsName = "";
				// Types 0 and 1 name the discount scheme, and types 4, 5 and 7 use the translated
				// activity label. Every other type, including 2 and 6, is looked up as a marketing
				// program by dsid, and a missing record leaves the name empty.
				if (billlist.getDstype() == 0 ||billlist.getDstype() == 1) {
					Discountscheme discountscheme = new Discountscheme();
					discountscheme = discountschemeDao.get(billlist.getDsid());
					if (discountscheme != null) {
						dsName = languageDicService.baseDataTranslate(language.getLanguageid(), "discountscheme",
								discountscheme.getDsid(), discountscheme.getDsname());
					}
				} else if (billlist.getDstype() == 4 ) {
					dsName =  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
							language.getCountry(), "activitydiscount");
				} else if (billlist.getDstype() == 5 || billlist.getDstype() == 7) {
					dsName =  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
							language.getCountry(), "activitydiscount");
				} else {
					Marketingprogram marketingprogram = marketingprogramDao.get(billlist.getDsid());
					if (marketingprogram != null) {
						dsName = languageDicService.baseDataTranslate(language.getLanguageid(), "marketingprogram",
								marketingprogram.getProgramid(), marketingprogram.getProgramname());
					}
				}

				double discountAmount = 0.00;//普通优惠
				double orderDiscountAmount = 0.00;//整单优惠
				double orderDiscountPercent = 0.00;//整单优惠折扣
				// Types 6 and 7 take their amounts from the bill discount records rather than the
				// bill. "HD09" fills the plain discount, and "ZK10" fills the whole-order discount
				// and its percent. When several records share a type the last one wins, and a null
				// or empty list leaves both at zero.
				if (billlist.getDstype() == 6||billlist.getDstype() == 7) {
					if(!Utils.isListNull(billDiscounts)) {
						for (BillDiscount billDiscount : billDiscounts) {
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
				// A zero plain discount prints no line; the whole-order discount below is still
				// added on its own line.
				if (discountAmount != 0) {
					preferential = preferential + dsName;
					blankStr = ComputeUtil.getBlank(dsName+String.format("%.2f", discountAmount), size);
					preferential = preferential + blankStr;
					preferential = preferential + String.format("%.2f", discountAmount);
					
					preferential58 = preferential58 + dsName;
					blankStr = ComputeUtil.getBlank(dsName+String.format("%.2f", discountAmount), size58);
					preferential58 = preferential58 + blankStr;
					preferential58 = preferential58 + String.format("%.2f", discountAmount);
					
					preferential582 = preferential582 + dsName;
					blankStr = ComputeUtil.getNameBlank(dsName+String.format("%.2f", discountAmount), size58);
					preferential582 = preferential582 + blankStr+"　  ";
					preferential582 = preferential582 + String.format("%.2f", discountAmount);
				}
				if(orderDiscountAmount!=0){
					dsName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),
							"Orderdiscount") + "（" + orderDiscountPercent + "%）";
					// A line break is added only between entries, so a block never starts with an
					// empty line.
					if (!"".equals(preferential)) {
						preferential = preferential + "\r\n";
					}
					preferential = preferential + dsName;
					blankStr = ComputeUtil.getBlank(dsName+String.format("%.2f", orderDiscountAmount), size);
					preferential = preferential + blankStr;
					preferential = preferential + String.format("%.2f", orderDiscountAmount);
					
					if (!"".equals(preferential58)) {
						preferential58 = preferential58 + "\r\n";
					}
					preferential58 = preferential58 + dsName;
					blankStr = ComputeUtil.getBlank(dsName+String.format("%.2f", orderDiscountAmount), size58);
					preferential58 = preferential58 + blankStr;
					preferential58 = preferential58 + String.format("%.2f", orderDiscountAmount);
					
					if (!"".equals(preferential582)) {
						preferential582 = preferential582 + "\r\n";
					}
					preferential582 = preferential582 + dsName;
					blankStr = ComputeUtil.getNameBlank(dsName+String.format("%.2f", orderDiscountAmount), size58);
					preferential582 = preferential582 + blankStr+"　  ";
					preferential582 = preferential582 + String.format("%.2f", orderDiscountAmount);
				}
			}
		}
		
		//单品优惠总额
		if(billlist.getDandiscountamount() !=0){
			if (!"".equals(preferential_single)) {
				preferential_single = preferential_single + "\r\n";
			}
			preferential_single = preferential_single + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Singleproductdiscountamount");
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Singleproductdiscountamount") + String.format("%.2f", billlist.getDandiscountamount()),
					size);
			preferential_single = preferential_single + blankStr;
			preferential_single = preferential_single + String.format("%.2f", billlist.getDandiscountamount());
			// Same rule as for special offers: the 58 layouts skip this line in single-sale mode
			// because the dish total there already deducts it.
			if(!singleSaleFlag){
				if (!"".equals(preferential58)) {
					preferential58 = preferential58 + "\r\n";
				}
				preferential58 = preferential58 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Singleproductdiscountamount");
                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                        language.getCountry(), "Singleproductdiscountamount") + String.format("%.2f", billlist.getDandiscountamount()),
                        size58);
				preferential58 = preferential58 + blankStr;
				preferential58 = preferential58 + String.format("%.2f", billlist.getDandiscountamount());
				
				if (!"".equals(preferential582)) {
					preferential582 = preferential582 + "\r\n";
				}
				preferential582 = preferential582 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Singleproductdiscountamount");
                blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                        language.getCountry(), "Singleproductdiscountamount") + String.format("%.2f", billlist.getDandiscountamount()),
                        size58);
				preferential582 = preferential582 + blankStr+"　  ";
				preferential582 = preferential582 + String.format("%.2f", billlist.getDandiscountamount());
			}
		}
		//赠送金额
		if(billlist.getFreeAmount() !=0){
			if (!"".equals(preferential_single)) {
				preferential_single = preferential_single + "\r\n";
			}
			preferential_single = preferential_single + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Giftamount");
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Giftamount")+String.format("%.2f", billlist.getFreeAmount()),size);
			preferential_single = preferential_single + blankStr;
			preferential_single = preferential_single + String.format("%.2f", billlist.getFreeAmount());
			// Gift amount follows the same rule: listed on the 58 layouts only when single-sale
			// mode is off.
			if(!singleSaleFlag){
				if (!"".equals(preferential58)) {
					preferential58 = preferential58 + "\r\n";
				}
				preferential58 = preferential58 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Giftamount");
                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                        language.getCountry(), "Giftamount")+String.format("%.2f", billlist.getFreeAmount()),size58);
				preferential58 = preferential58 + blankStr;
				preferential58 = preferential58 + String.format("%.2f", billlist.getFreeAmount());
				
				if (!"".equals(preferential582)) {
					preferential582 = preferential582 + "\r\n";
				}
				preferential582 = preferential582 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Giftamount");
                blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                        language.getCountry(), "Giftamount")+String.format("%.2f", billlist.getFreeAmount()),size58);
				preferential582 = preferential582 + blankStr+"　  ";
				preferential582 = preferential582 + String.format("%.2f", billlist.getFreeAmount());
			}
		}
		//特价优惠
		if(billlist.getSpecialoffer() !=0){
			if (!"".equals(preferential_single)) {
				preferential_single = preferential_single + "\r\n";
			}
			preferential_single = preferential_single + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Specialoffer");
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Specialoffer")+String.format("%.2f", billlist.getSpecialoffer()),size);
			preferential_single = preferential_single + blankStr;
			preferential_single = preferential_single + String.format("%.2f", billlist.getSpecialoffer());
			
			// In single-sale mode the dish total on the 58 layouts already has this amount
			// subtracted, so it is listed separately there only when the mode is off. The wide
			// layout lists it in preferential_single in both modes.
			if(!singleSaleFlag){
				if (!"".equals(preferential58)) {
					preferential58 = preferential58 + "\r\n";
				}
				preferential58 = preferential58 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Specialoffer");
				blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Specialoffer")+String.format("%.2f", billlist.getSpecialoffer()),size58);
				preferential58 = preferential58 + blankStr;
				preferential58 = preferential58 + String.format("%.2f", billlist.getSpecialoffer());
				
				if (!"".equals(preferential582)) {
					preferential582 = preferential582 + "\r\n";
				}
				preferential582 = preferential582 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Specialoffer");
				blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Specialoffer")+String.format("%.2f", billlist.getSpecialoffer()),size58);
				preferential582 = preferential582 + blankStr+"　  ";
				preferential582 = preferential582 + String.format("%.2f", billlist.getSpecialoffer());
			}
		}
		// The sign of the combined change amount picks the label: positive prints the zeroing text
		// and negative the rounding text. The signed value is printed as is, e.g. -0.30.
		if (billlist.getPercentchangeamount() + billlist.getChangeamount() != 0) {
			if (!"".equals(preferential)) {
				preferential = preferential + "\r\n";
			}
			if (billlist.getPercentchangeamount() + billlist.getChangeamount() > 0) {
				preferential = preferential + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Zeroing");//抹零
			}
			if (billlist.getPercentchangeamount() + billlist.getChangeamount() < 0) {
				preferential = preferential + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Rounding");//舍入
			}
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Zeroing")+String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount()),size);
			preferential = preferential + blankStr;
			preferential = preferential + String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount());
			
			if(!"".equals(preferential58)){
				preferential58 = preferential58+"\r\n";
			}
			if(!"".equals(preferential582)){
				preferential582 = preferential582+"\r\n";
			}
			if (billlist.getPercentchangeamount() + billlist.getChangeamount() > 0) {
				preferential58 = preferential58 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Zeroing");
				
				preferential582 = preferential582 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Zeroing");//抹零
			}
			if (billlist.getPercentchangeamount() + billlist.getChangeamount() < 0) {
				preferential58 = preferential58 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Rounding");
				
				preferential582 = preferential582 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(), "Rounding");//舍入
			}
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Zeroing")+String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount()),size58);
			preferential58 = preferential58 + blankStr;
			preferential58 = preferential58 + String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount());
			
			blankStr = ComputeUtil.getNameBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Zeroing")+String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount()),size58);
			preferential582 = preferential582 + blankStr+"    ";
			preferential582 = preferential582 + String.format("%.2f", billlist.getPercentchangeamount() + billlist.getChangeamount());
		}

		//支付方式
		getPayInfo(priceMap,language,paymentListReqs);

		//优惠备注
		if (billlist.getUnfavorableamount() != -1 && isprint == 1) {
			candiscount = candiscount + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Note:Cannotparticipateinthirdpartypreferenceamountis:") + String.format("%.2f",
					billlist.getUnfavorableamount())
					+ languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan");
		}
		if (billlist.getFavorableamount() != -1 && isprint == 1) {
			if(!"".equals(candiscount)){
				candiscount = candiscount + ",";
			}
			candiscount = candiscount + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(), "Theamountofdiscountparticipationcanbe:") + String.format("%.2f",
					billlist.getFavorableamount())
					+ languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan");
		}
		
		// Every block is written, even the empty ones, so each key is always present for the given
		// language.
		if (language.getLanguageid() == 1) {
			priceMap.put("candiscount", candiscount);
			priceMap.put("otherconsume", otherconsume);
			priceMap.put("otherconsume_single", otherconsume_single);
			priceMap.put("preferential", preferential);
			priceMap.put("preferential_single", preferential_single);
			priceMap.put("otherconsume58", otherconsume58);
			priceMap.put("otherconsume582", otherconsume582);
			priceMap.put("preferential58", preferential58);
			priceMap.put("preferential582", preferential582);
			priceMap.put("jineHeji", jineHeji);
			priceMap.put("jineHeji582", jineHeji582);
			priceMap.put("xiaofeiHeji", xiaofeiHeji);
			
			priceMap.put("preferential_member", preferential_member);
			priceMap.put("preferential_notmember", preferential_notmember);
		} else {
			// For any language other than id 1, every key gets the language id appended, so
			// language 3 writes "preferential3", "jineHeji3" and so on. Id 1 uses the bare keys,
			// and whatever reads priceMap has to build keys the same way.
			priceMap.put("candiscount" + language.getLanguageid(), candiscount);
			priceMap.put("otherconsume" + language.getLanguageid(), otherconsume);
			priceMap.put("otherconsume_single" + language.getLanguageid(), otherconsume_single);
			priceMap.put("preferential" + language.getLanguageid(), preferential);
			priceMap.put("preferential_single" + language.getLanguageid(), preferential_single);
			priceMap.put("otherconsume58_" + language.getLanguageid(), otherconsume58);
			priceMap.put("otherconsume582" + language.getLanguageid(), otherconsume582);
			priceMap.put("preferential58_" + language.getLanguageid(), preferential58);
			priceMap.put("preferential582" + language.getLanguageid(), preferential582);
			priceMap.put("jineHeji" + language.getLanguageid(), jineHeji);
			priceMap.put("jineHeji582" + language.getLanguageid(), jineHeji582);
			priceMap.put("xiaofeiHeji" + language.getLanguageid(), xiaofeiHeji);
			
			priceMap.put("preferential_member"+ language.getLanguageid(), preferential_member);
			priceMap.put("preferential_notmember"+ language.getLanguageid(), preferential_notmember);
		}
	}

	/*
	 * Builds checkout receipt text for every configured print language, then runs member confirmation
	 * and invoice sync depending on the cache settings.
	 */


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
        // example, language 3 writes "payinfo3", "payinfo58_3" and "payinfo5823"; the "_" keeps
        // language 2's "payinfo58_2" apart from language 1's "payinfo582".
        if (language.getLanguageid() == 1) {
            priceMap.put("payinfo", payinfo);
            priceMap.put("payinfo58", payinfo58);
            priceMap.put("payinfo582", payinfo582);
        } else {
            priceMap.put("payinfo" + language.getLanguageid(), payinfo);
            priceMap.put("payinfo58_" + language.getLanguageid(), payinfo58);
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

	/*
	 * Spring service that turns one bill into the text blocks of a pre-check receipt. Each block is
	 * built three times: for the 80 paper at 40 columns, for the 58 paper at 32 columns, and a second
	 * 58 variant ("582") that uses getNameBlank or getZHLineStr and adds a full-width space plus two
	 * spaces before each amount.
	 */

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
        if ((table == null || !Objects.equals(billlist.getTableid(), table.getTableid())) && cacheService.getOrganizations().getCloseaccountsrefunt() == 0 && (!"".equals(payinfo) || !"".equals(payinfo58))) {
            List<RefundRecords> refundRecordsList = refundRecordsDao.getDataBybillid(billlist.getBillid());
            // Only refund records from the same payment round as the bill (equal paylines) are
            // listed.
            refundRecordsList = refundRecordsList.stream().filter(refundRecords -> Objects.equals(refundRecords.getPaylines(), billlist.getPaylines())).collect(Collectors.toList());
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
            priceMap.put("candiscount58_" + language.getLanguageid(), candiscount58);
            priceMap.put("candiscount582" + language.getLanguageid(), candiscount582);
            priceMap.put("otherconsume58_" + language.getLanguageid(), otherconsume58);
            priceMap.put("otherconsume582" + language.getLanguageid(), otherconsume582);
            priceMap.put("preferential58_" + language.getLanguageid(), preferential58);
            priceMap.put("preferential582" + language.getLanguageid(), preferential582);
            priceMap.put("payinfo58_" + language.getLanguageid(), payinfo58);
            priceMap.put("payinfo582" + language.getLanguageid(), payinfo582);
            priceMap.put("memberInfo58_" + language.getLanguageid(), memberInfo58);
            priceMap.put("memberInfo582" + language.getLanguageid(), memberInfo582);
            priceMap.put("jineHeji" + language.getLanguageid(), jineHeji);
            priceMap.put("xiaofeiHeji" + language.getLanguageid(), xiaofeiHeji);
            priceMap.put("preferential_member" + language.getLanguageid(), preferential_member);
            priceMap.put("preferential_notmember" + language.getLanguageid(), preferential_notmember);
            priceMap.put("indiscountAmount", indiscountAmount);
            priceMap.put("indiscountAmount58", indiscountAmount58);
        }
    }

	/*
	 * Builds the member part of the pre-check receipt in three layouts at once: 80mm, and two 58mm
	 * buffers written with getLineStr and getZHLineStr.
	 */

    /**
     * 会员消费打印
     *
     * @param ispaymentsplit58      58mm 打印时为 0 则拆分储值金额与赠送金额
     * @param ispaymentsplit80      80mm 打印时为 0 则拆分储值金额与赠送金额
     * @param language              语言
     * @param billpaylists          账单支付数据
     * @param indiscountspayment58  58mm 单独列出的支付方式，逗号分隔
     * @param indiscountspayment    80mm 单独列出的支付方式，逗号分隔
     * @return 键为 indiscountAmount 与 indiscountAmount58 的金额合计
     */
    private Map<String, Double> doVipConsumePrintNew(int ispaymentsplit58, int ispaymentsplit80, Language language, List<Billpay> billpaylists, StringBuilder memberInfo, StringBuilder memberInfo58, StringBuilder memberInfo582, double indiscountAmount, double indiscountAmount58,
                                                     String indiscountspayment58, String indiscountspayment, StringBuilder memberInfo_d, StringBuilder memberInfo58_d, StringBuilder memberInfo582_d) {
        // The totals come back through this map because the double parameters are copies, so
        // adding to them does not change the caller's values.
        Map<String, Double> map = new HashMap<>();
        // Only rows with a member number and a pmid other than 8 form member groups. groupingBy
        // returns a HashMap, so the order of member blocks on the receipt is not fixed.
        Map<String, List<Billpay>> vipPays = billpaylists.stream().filter(j -> (!StringUtils.isEmpty(j.getMemberno()) && j.getPmid() != 8)).collect(Collectors.groupingBy(o2 -> o2.getMemberno()));
        Organizations organizations = cacheService.getOrganizations();
        List<String> payments = new ArrayList<>();
        // Entries are matched exactly as written, without trimming: "3, 5" yields " 5", which
        // matches no pmid. A null or empty setting leaves the list empty, so every line goes to
        // the main buffers.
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
        // Each member gets a block of card number, name and level, followed by the lines for that
        // member's payments, in each of the three buffers.
        for (Map.Entry<String, List<Billpay>> vipModel : vipPays.entrySet()) {
            // A line break is added only when the buffer already holds text, so the first block
            // does not start with an empty line.
            if (!StringUtils.isEmpty(memberInfo.toString())) {
                memberInfo.append("\r\n");
            }
            if (!StringUtils.isEmpty(memberInfo58.toString())) {
                memberInfo58.append("\r\n");
            }
            if (!StringUtils.isEmpty(memberInfo582.toString())) {
                memberInfo582.append("\r\n");
            }
            // When iscardencrypted is 0, the number and name go through vipNoChange and
            // vipNameChange; otherwise they print as stored.
            int iscardencrypted = organizations.getIscardencrypted();
            // Name and level come from the first row of the group; all rows in the group share
            // this member number.
            String vipNo = iscardencrypted==0?PrintUtils.vipNoChange(vipModel.getValue().get(0).getMemberno()):vipModel.getValue().get(0).getMemberno();
            String vipName = iscardencrypted==0? PrintUtils.vipNameChange(vipModel.getValue().get(0).getMembername()):vipModel.getValue().get(0).getMembername();
            // Names are cut to 16 characters for 80mm and 12 for 58mm, so a 20-character name
            // prints its first 16 or its first 12.
            String vipName80 = vipName.length() < 16 ? vipName : vipName.substring(0, 16);
            String vipName58 = vipName.length() < 12 ? vipName : vipName.substring(0, 12);
            String vipType = vipModel.getValue().get(0).getMembertype();
            // The line width is 40 for the 80mm buffer and 32 for the 58mm buffers.
            memberInfo.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membercardnumber"), vipNo, 40));
            memberInfo.append("\r\n");
            memberInfo.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Member'sname"), vipName80, 40));
            memberInfo.append("\r\n");
            memberInfo.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membershiplevel"), vipType, 40));
            memberInfo58.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membercardnumber"), vipNo, 32));
            memberInfo58.append("\r\n");
            memberInfo58.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Member'sname"), vipName58, 32));
            memberInfo58.append("\r\n");
            memberInfo58.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membershiplevel"), vipType, 32));
            memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membercardnumber"), vipNo, 32));
            memberInfo582.append("\r\n");
            memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Member'sname"), vipName58, 32));
            memberInfo582.append("\r\n");
            memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membershiplevel"), vipType, 32));
            // Unlike the grouping, this filter keeps the member's pmid 8 rows, and it drops rows
            // whose amount is 0.
            List<Billpay> billpays = billpaylists.stream().filter(i -> i.getMemberno().equals(vipModel.getValue().get(0).getMemberno()) && i.getAmount() != 0).collect(Collectors.toList());
            String blankStr = "";
            // Each row is written twice: first for 80mm, then for 58mm, each with its own split
            // flag and payment list.
            for (Billpay billpaylist : billpays) {
                if (ispaymentsplit80 == 0) {
                    // A row prints as two lines, received and preferential, when pmid is not 1001
                    // and either pmid is 1003 or storedpay is nonzero. Every other row prints one
                    // line with its amount.
                    if (billpaylist.getPmid() != 1001 && (billpaylist.getPmid() == 1003 || billpaylist.getStoredpay() != 0)) {
                        String vipStoreName = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount");
                        // storedpay, storedsalepay and freepay are divided by 100, while amount
                        // prints as it is. For example, a storedpay of 1250 prints as 12.50. For
                        // pmid 1003, storedsalepay is used in place of storedpay.
                        String vipStorePay = String.format("%.2f", billpaylist.getPmid() == 1003 ? billpaylist.getStoredsalepay() / 100.00 : billpaylist.getStoredpay() / 100.00);
                        String vipFreeName = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential");
                        String vipFreePay = String.format("%.2f", billpaylist.getPmid() == 1003 ? billpaylist.getFreepay() / 100.00 : billpaylist.getAmount() -(billpaylist.getStoredpay()) / 100.00);
                        // The suffix chooses which of the two lines goes to the separate buffer:
                        // "_0" is the received line and "_1" is the preferential line. For
                        // example, "1003_1" moves only the preferential line of pmid 1003.
                        if (payments.contains(billpaylist.getPmid()+"_0")) {
                            memberInfo_d.append("\r\n");
                            memberInfo_d.append(PrintUtils.getLineStr(vipStoreName, vipStorePay, 40));
                            // The total adds the printed two-decimal value rather than the raw
                            // one, so it matches the receipt.
                            indiscountAmount = ComputeUtil.add(indiscountAmount, Double.parseDouble(vipStorePay));
                        } else {
                            memberInfo.append("\r\n");
                            memberInfo.append(PrintUtils.getLineStr(vipStoreName, vipStorePay, 40));
                        }
                        if (payments.contains(billpaylist.getPmid()+"_1")) {
                            memberInfo_d.append("\r\n");
                            memberInfo_d.append(PrintUtils.getLineStr(vipFreeName, vipFreePay, 40));
                            indiscountAmount = ComputeUtil.add(indiscountAmount, Double.parseDouble(vipFreePay));
                        } else {
                            memberInfo.append("\r\n");
                            memberInfo.append(PrintUtils.getLineStr(vipFreeName, vipFreePay, 40));
                        }
                    } else {
                        // A row that is not split is matched by its plain pmid, such as "5". An
                        // entry like "5_0" has no effect here.
                        if (payments.contains(String.valueOf(billpaylist.getPmid()))) {
                            memberInfo_d.append("\r\n");
                            memberInfo_d.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                            indiscountAmount = ComputeUtil.add(indiscountAmount, billpaylist.getAmount());
                        } else {
                            memberInfo.append("\r\n");
                            memberInfo.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                        }
                    }
                } else {
                    if (payments.contains(String.valueOf(billpaylist.getPmid()))) {
                        memberInfo_d.append("\r\n");
                        memberInfo_d.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                        indiscountAmount = ComputeUtil.add(indiscountAmount, billpaylist.getAmount());
                    } else {
                        memberInfo.append("\r\n");
                        memberInfo.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                    }
                }

                // This works like the 80mm branch, but each line goes to both 58mm buffers, and
                // the total goes to indiscountAmount58.
                if (ispaymentsplit58 == 0) {
                    if (billpaylist.getPmid() != 1001 && (billpaylist.getPmid() == 1003 || billpaylist.getStoredpay() != 0)) {
                        String vipStoreName = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount");
                        String vipStorePay = String.format("%.2f", billpaylist.getPmid() == 1003 ? billpaylist.getStoredsalepay() / 100.00 : billpaylist.getStoredpay() / 100.00);
                        String vipFreeName = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential");  //赠送金额
                        String vipFreePay = String.format("%.2f", billpaylist.getPmid() == 1003 ? billpaylist.getFreepay() / 100.00 : billpaylist.getAmount() -(billpaylist.getStoredpay()) / 100.00);
                        if (payments58.contains(billpaylist.getPmid()+"_0")) {
                            memberInfo58_d.append("\r\n");
                            memberInfo58_d.append(PrintUtils.getLineStr(vipStoreName, vipStorePay, 32));
                            memberInfo582_d.append("\r\n");
                            memberInfo582_d.append(PrintUtils.getZHLineStr(vipStoreName, vipStorePay, 32));
                            indiscountAmount58 = ComputeUtil.add(indiscountAmount58, Double.parseDouble(vipStorePay));
                        } else {
                            memberInfo58.append("\r\n");
                            memberInfo58.append(PrintUtils.getLineStr(vipStoreName, vipStorePay, 32));
                            memberInfo582.append("\r\n");
                            memberInfo582.append(PrintUtils.getZHLineStr(vipStoreName, vipStorePay, 32));
                        }
                        if (payments58.contains(billpaylist.getPmid()+"_1")) {
                            memberInfo58_d.append("\r\n");
                            memberInfo58_d.append(PrintUtils.getLineStr(vipFreeName, vipFreePay, 32));
                            memberInfo582_d.append("\r\n");
                            memberInfo582_d.append(PrintUtils.getZHLineStr(vipFreeName, vipFreePay, 32));
                            indiscountAmount58 = ComputeUtil.add(indiscountAmount58, Double.parseDouble(vipFreePay));
                        } else {
                            memberInfo58.append("\r\n");
                            memberInfo58.append(PrintUtils.getLineStr(vipFreeName, vipFreePay, 32));
                            memberInfo582.append("\r\n");
                            memberInfo582.append(PrintUtils.getZHLineStr(vipFreeName, vipFreePay, 32));
                        }
                    } else {
                        if (payments58.contains(String.valueOf(billpaylist.getPmid()))) {
                            memberInfo58_d.append("\r\n");
                            memberInfo58_d.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                            memberInfo582_d.append("\r\n");
                            memberInfo582_d.append(PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                            indiscountAmount58 = ComputeUtil.add(indiscountAmount58, billpaylist.getAmount());
                        } else {
                            memberInfo58.append("\r\n");
                            memberInfo58.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                            memberInfo582.append("\r\n");
                            memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                        }
                    }
                } else {
                    if (payments58.contains(String.valueOf(billpaylist.getPmid()))) {
                        memberInfo58_d.append("\r\n");
                        memberInfo58_d.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                        memberInfo582_d.append("\r\n");
                        memberInfo582_d.append(PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                        indiscountAmount58 = ComputeUtil.add(indiscountAmount58, billpaylist.getAmount());
                    } else {
                        memberInfo58.append("\r\n");
                        memberInfo58.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                        memberInfo582.append("\r\n");
                        memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                    }

                }
            }
        }
        // Only the 80mm buffer is logged.
        logger.info("会员信息支付[{}]", memberInfo);
        // The totals include the starting values passed in. With no member rows they come back
        // unchanged, and the buffers are left as they were.
        map.put("indiscountAmount", indiscountAmount);
        map.put("indiscountAmount58", indiscountAmount58);
        return map;
    }

    // Formats each member's card details and payment lines into three text buffers of
    // different widths, and logs the result.
    private void doVipConsumePrint(int ispaymentsplit, Language language, List<Billpay> billpaylists, StringBuilder memberInfo, StringBuilder memberInfo58, StringBuilder memberInfo582) {
        // Grouping by member number gives one block per member. Rows with a blank member number or
        // pmid 8 are left out. The map's iteration order is not fixed, so the order of member
        // blocks on the slip can vary.
        Map<String, List<Billpay>> vipPays = billpaylists.stream().filter(j -> !StringUtils.isEmpty(j.getMemberno()) && j.getPmid() != 8).collect(Collectors.groupingBy(o -> {
            return o.getMemberno();
        }));
        Organizations organizations = cacheService.getOrganizations();
        //存在多个会员进行消费

        for (Map.Entry<String, List<Billpay>> vipModel : vipPays.entrySet()) {
            // A separator is added only when the buffer already holds text, from the caller or an
            // earlier member. So the first block in an empty buffer starts without a blank line.
            // The three buffers are checked separately because each may arrive with different
            // content.
            if (!StringUtils.isEmpty(memberInfo.toString())) {
                memberInfo.append("\r\n");
            }

            if (!StringUtils.isEmpty(memberInfo58.toString())) {
                memberInfo58.append("\r\n");
            }

            if (!StringUtils.isEmpty(memberInfo582.toString())) {
                memberInfo582.append("\r\n");
            }

            // When iscardencrypted is 0, the number and name go through the PrintUtils change
            // methods. Any other value prints them as stored.
            int iscardencrypted = organizations.getIscardencrypted();

            // get(0) cannot fail, because groupingBy never creates an empty group. Every row in a
            // group shares this member number.
            String vipNo = iscardencrypted == 0 ? PrintUtils.vipNoChange(vipModel.getValue().get(0).getMemberno()) : vipModel.getValue().get(0).getMemberno();

            String vipName = iscardencrypted == 0 ? PrintUtils.vipNameChange(vipModel.getValue().get(0).getMembername()) : vipModel.getValue().get(0).getMembername();

            //80mm 纸张反显时候，字数只能16个
            String vipName80 = vipName.length() < 16 ? vipName : vipName.substring(0, 16);

            //58mm 纸张反显时候，字数只能12个

            String vipName58 = vipName.length() < 12 ? vipName : vipName.substring(0, 12);

            // memberInfo is laid out 40 wide with the 16-character name for 80mm paper.
            // memberInfo58 and memberInfo582 are 32 wide with the 12-character name. memberInfo582
            // goes through getZHLineStr instead of getLineStr.
            String vipType = vipModel.getValue().get(0).getMembertype();
            memberInfo.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membercardnumber"), vipNo, 40));
            memberInfo.append("\r\n");
            memberInfo.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Member'sname"), vipName80, 40));
            memberInfo.append("\r\n");
            memberInfo.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membershiplevel"), vipType, 40));

            memberInfo58.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membercardnumber"), vipNo, 32));
            memberInfo58.append("\r\n");
            memberInfo58.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Member'sname"), vipName58, 32));
            memberInfo58.append("\r\n");
            memberInfo58.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membershiplevel"), vipType, 32));

            memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membercardnumber"), vipNo, 32));
            memberInfo582.append("\r\n");
            memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Member'sname"), vipName58, 32));
            memberInfo582.append("\r\n");
            memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membershiplevel"), vipType, 32));


            // This filters the full list again, not the group, so rows with pmid 8 for this member
            // are included here. Zero amounts are skipped. Every payment line is preceded by a
            // line break, so the buffers never end with one.
            List<Billpay> billpays = billpaylists.stream().filter(i -> vipModel.getValue().get(0).getMemberno().equals(i.getMemberno()) && i.getAmount() != 0).collect(Collectors.toList());

            for (Billpay billpaylist : billpays) {

                // Pmid 1001, or any pmid other than 1003 whose storedpay is 0, prints as one line.
                // Every other row prints as two lines: received and preferential.
                if (ispaymentsplit == 0) {
                    //不需要拆分储值会员支付
                    if (billpaylist.getPmid() == 1001 || (billpaylist.getPmid() != 1003 && billpaylist.getStoredpay() == 0)) {
                        memberInfo.append("\r\n");
                        memberInfo58.append("\r\n");
                        memberInfo582.append("\r\n");
                        memberInfo.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                        memberInfo58.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                        memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                    } else {
                        //需要拆分储值会员支付：应收款和赠送
                        memberInfo.append("\r\n");
                        memberInfo58.append("\r\n");
                        memberInfo582.append("\r\n");
                        String vipStoreName = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount");
                        //单位为分
                        String vipStorePay = String.format("%.2f", billpaylist.getPmid() == 1003 ? billpaylist.getStoredsalepay() / 100.0 : billpaylist.getStoredpay() / 100.0);
                        String vipFreeName = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential");
                        //单位为分
                        String vipFreePay = String.format("%.2f", (billpaylist.getPmid() == 1003 ? (billpaylist.getFreepay() / 100.0) : (billpaylist.getAmount() - billpaylist.getStoredpay() / 100.0)));
                        memberInfo.append(PrintUtils.getLineStr(vipStoreName, vipStorePay, 40));
                        memberInfo58.append(PrintUtils.getLineStr(vipStoreName, vipStorePay, 32));
                        memberInfo582.append(PrintUtils.getZHLineStr(vipStoreName, vipStorePay, 32));
                        memberInfo.append("\r\n");
                        memberInfo58.append("\r\n");
                        memberInfo582.append("\r\n");
                        memberInfo.append(PrintUtils.getLineStr(vipFreeName, vipFreePay, 40));
                        memberInfo58.append(PrintUtils.getLineStr(vipFreeName, vipFreePay, 32));
                        memberInfo582.append(PrintUtils.getZHLineStr(vipFreeName, vipFreePay, 32));
                    }
                } else {
                    memberInfo.append("\r\n");
                    memberInfo58.append("\r\n");
                    memberInfo582.append("\r\n");
                    memberInfo.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                    memberInfo58.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                    memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                }
            }
        }
        // Only the 40-wide buffer is logged.
        logger.info("会员信息支付[{}]", memberInfo);
    }

    /**
     * 生成预结账单打印任务，返回POS端菜品数据
     */
    private String setBillPrinterInfo(List<PaymentListReq> paymentListReqs, int printBlName, int appletOrder,
            int printRemarkType, List<BillDiscount> billDiscounts, boolean handleDb, int handleType,
            int printmeituanallinpaycode, List<Printerdevicetypebill> printerDevices, Billlist billlist,
            List<Billdetailedlist> billdetailedlists, Userinfo userinfo, Table table, Map<String, Object> priceMap,
            String computerip, int type, int billType, int isnocashboxflag, List<String> qrCodes, int isbuyin,
            int checkPrint, List<Map<String, Object>> benefitList) {
        String dishesData = "";
        //深拷贝菜品，避免修改原集合
        List<Billdetailedlist> billdetailedlistList = new ArrayList<>();
        if (!Utils.isListNull(billdetailedlists)) {
            Gson gson = new Gson();
            for (Billdetailedlist bdl : billdetailedlists) {
                billdetailedlistList.add(gson.fromJson(gson.toJson(bdl), Billdetailedlist.class));
            }
        }
        billdetailedlistList = billPriceService.getDishesAfterBack(billdetailedlistList);
        billdetailedlistList = billPriceService.mergeDishes(billdetailedlistList, 0);
        String posdishesData = getPosDishesDate(printBlName, handleDb, billlist, billdetailedlistList, table, 1,
                billType, 1, 58);
        List<Ognbasestationprebillloc> list = new ArrayList<>();
        if (computerip != null && "dcb".equals(computerip)) {
            Map<String, Object> m = new HashMap<>();
            m.put("tableno", table.getTableno());
            if (type == 1) {
                m.put("pibguid", "3");
                m.put("pibguid58", "43");
            } else if (billlist.getSource() != 0 && !StringUtils.isEmpty(billlist.getDinningTime())) {
                // The location key depends on the first character of the bill number, so billno
                // must be non-empty here.
                if ("3".equals(billlist.getBillno().substring(0, 1))) {
                    m.put("pibguid", "801");
                    m.put("pibguid58", "501");
                } else {
                    m.put("pibguid", "802");
                    m.put("pibguid58", "502");
                }
            } else {
                m.put("pibguid", "4");
                m.put("pibguid58", "44");
            }
            list = ognbasestationprebilllocDao.getByTableno(m);
        }
        // Under OMP schema with handleType 2, the bill total is lowered by its discounts only
        // while the print text is built, and is restored after the loop. For example, a total of
        // 100 with discounts of 10 and 5 prints as 85 and is then reset to 100.
        double ompDiscountAmount = 0.0;
        if (cacheService.getOmpSchema() == 1 && handleType == 2
                && (billlist.getDstype() == 6 || billlist.getDstype() == 7)) {
            List<String> billids = new ArrayList<>();
            billids.add(billlist.getBillid());
            // When reading from the database, the stored discounts replace the ones passed in.
            if (handleDb) {
                billDiscounts = billDao.getBillDiscountByBillid(billids);
            }
            if (!Utils.isListNull(billDiscounts)) {
                for (BillDiscount billDiscount : billDiscounts) {
                    // Bill type 6 subtracts only nonzero ZK10 discounts, and the continue skips
                    // the type 7 rule. Type 7 subtracts every nonzero discount.
                    if (billlist.getDstype() == 6) {
                        if ("ZK10".equals(billDiscount.getDiscount_type()) && billDiscount.getDiscount_amount() != 0.0) {
                            ompDiscountAmount = ComputeUtil.add(ompDiscountAmount, billDiscount.getDiscount_amount());
                            billlist.setTotalconsume(ComputeUtil.sub(billlist.getTotalconsume(),
                                    billDiscount.getDiscount_amount()));
                        }
                        continue;
                    }
                    if (billlist.getDstype() == 7 && billDiscount.getDiscount_amount() != 0.0) {
                        ompDiscountAmount = ComputeUtil.add(ompDiscountAmount, billDiscount.getDiscount_amount());
                        billlist.setTotalconsume(ComputeUtil.sub(billlist.getTotalconsume(),
                                billDiscount.getDiscount_amount()));
                    }
                }
            }
        }
        // An applet order under OMP gets a local printer only on the first pass. Later passes
        // leave printerdevice null and are skipped below, so the bill prints once.
        boolean needRePrint = true;
        for (Printerdevicetypebill printerdevicetypebill : printerDevices) {
            Printerdevice printerdevice = null;
            if (computerip != null && "dcb".equals(computerip)) {
                if (appletOrder == 1 && cacheService.getOmpSchema() == 1) {
                    //小程序订单只在本机打印一次
                    if (needRePrint) {
                        printerdevice = printerdeviceService.getLoaclHostPrinterDevice();
                    }
                    needRePrint = false;
                } else {
                    // In dcb mode, only printers located for this table and bill kind are used.
                    if (!list.stream().map(i -> i.getPdguid()).collect(Collectors.toList())
                            .contains(printerdevicetypebill.getPdguid())) {
                        continue;
                    }
                    printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
                }
            } else {
                // Outside dcb mode, a printer is skipped if it is not registered for this computer
                // or if its localorremoteflag is 0.
                printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
                if (printerdevice == null || printerdevice.getLocalorremoteflag() == 0) {
                    continue;
                }
            }
            if (printerdevice == null) {
                continue;
            }
            // The dish list is rebuilt for every printer, because the steps below translate,
            // filter and merge it according to that printer's settings.
            if (!handleDb) {
                billdetailedlists = getBilldetailedlist(billdetailedlists, 1);
            } else {
                billdetailedlists = printService.getBilldetailedlist(billlist.getBillid(), billType, 1, 0, null, null);
            }
            // Lines without a spellfooddetailedid are kept. Lines with one are kept only if they
            // are package sub-items or are neither package nor sub-item.
            billdetailedlists = billdetailedlists.stream()
                    .filter(b -> (b.getSpellfooddetailedid() == null || b.getSpellfooddetailedid() == 0)
                    || !(b.getSpellfooddetailedid() == null || b.getSpellfooddetailedid() == 0)
                    && b.getPackagezfflag() == 1
                    || !(b.getSpellfooddetailedid() == null || b.getSpellfooddetailedid() == 0)
                    && b.getPackageflag() == 0 && b.getPackagezfflag() == 0).collect(Collectors.toList());
            // Kept sub-items from a spell order become standalone lines, so mergepackage does not
            // reprice them from a package line.
            billdetailedlists.stream().forEach(b -> {
                if (!(b.getSpellfooddetailedid() == null || b.getSpellfooddetailedid() == 0) && b.getPackagezfflag() == 1) {
                    b.setPackagezfflag(0);
                    b.setPackageitemid(0);
                }
            });
            if (handleDb) {
                // Toppings are loaded only on the database path, and their ids are joined with
                // commas into tpids.
                billdetailedlists.stream().filter(i -> i.getToppingflag() == 1).forEach(item -> {
                    List<BilldetailedTopping> toppings = billdetailedToppingDao.getToppingByItem(item.getBilldetailedid());
                    item.setToppings(toppings);
                    item.setTpids(Joiner.on(",")
                            .join(toppings.stream().map(top -> top.getTpid()).collect(Collectors.toList())));
                });
            }
            String headData = "";
            Language language = printCommonService.getPrintLanguage(printerdevicetypebill);
            getdishesList(printRemarkType, billdetailedlists, table, language);
            // When the printer excludes returned dishes, they are removed before merging.
            // mergeDishes also receives the same flag.
            if (printerdevicetypebill.getPrintbackdishes() == 0) {
                billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
            }
            // Sub-items must take their package's price before identical lines are merged.
            mergepackage(billdetailedlists);
            billdetailedlists = billPriceService.mergeDishes(billdetailedlists,
                    printerdevicetypebill.getPrintbackdishes());
            // Lines whose merged count is zero are left off the receipt.
            billdetailedlists = billdetailedlists.stream().filter(i -> i.getCount() != 0.0).collect(Collectors.toList());
            Parametersetting parametersetting = cacheService.getParameterSetting();
            int pdtype = printerdevice.getPdtype();
            // An isprint value other than 1 or 2 uses the standard layout. Otherwise, 80 mm paper
            // uses the second layout and any other paper uses the 58 mm variant.
            if (parametersetting.getIsprint() != 1 && parametersetting.getIsprint() != 2) {
                headData = getHeadData(paymentListReqs, printBlName, appletOrder, printRemarkType, handleDb,
                        printmeituanallinpaycode, table, printerdevicetypebill, printerdevice, billlist,
                        billdetailedlists, priceMap, userinfo, type, billType, isnocashboxflag, qrCodes,
                        printerdevice.getPapertype(), printerdevice, 1, language, benefitList);
                dishesData = getDishesDate(printBlName, printRemarkType, handleDb, billlist, billdetailedlists, table,
                        printerdevicetypebill.getPrintbackdishes(), billType,
                        printerdevicetypebill.getPrintcategorysub(), printerdevice.getPapertype(), language,
                        printerdevicetypebill.getSecondlangid(), pdtype);
            } else {
                headData = getHeadData(paymentListReqs, printBlName, appletOrder, printRemarkType, handleDb,
                        printmeituanallinpaycode, table, printerdevicetypebill, printerdevice, billlist,
                        billdetailedlists, priceMap, userinfo, type, billType, isnocashboxflag, qrCodes,
                        printerdevice.getPapertype(), printerdevice,
                        parametersetting.getIsprint() == 2 && printerdevice.getPapertype() != 58 ? 1 : 0, language,
                        benefitList);
                if (printerdevice.getPapertype() == 80) {
                    dishesData = getDishesDate2(printBlName, printRemarkType, handleDb, billlist, billdetailedlists,
                            table, printerdevicetypebill.getPrintbackdishes(), billType,
                            printerdevicetypebill.getPrintcategorysub(), printerdevice.getPapertype(), language,
                            printerdevicetypebill.getSecondlangid(), parametersetting.getIsprint());
                } else {
                    dishesData = getDishesDate2for58(printBlName, printRemarkType, handleDb, billlist,
                            billdetailedlists, table, printerdevicetypebill.getPrintbackdishes(), billType,
                            printerdevicetypebill.getPrintcategorysub(), printerdevice.getPapertype(), language,
                            printerdevicetypebill.getSecondlangid(), pdtype);
                }
            }
            // With OMP schema and invoice channel 1, or with a nonzero checkPrint, no print task
            // is stored unless type is 1. The head and dish text for this printer is still built
            // first.
            if ((cacheService.getOmpSchema() == 1 && cxjKdsService.getInvoiceChannel() == 1 || checkPrint != 0)
                    && type != 1) {
                continue;
            }
            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevice.getPdguid());
            printerinfo.setBypdguid(printerdevice.getBypdid() != null && !"".equals(printerdevice.getBypdid())
                    ? printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            // For an isbuyin order, one copy is printed whatever count is configured.
            if (isbuyin == 0) {
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            } else {
                printerinfo.setPrintercount(1);
            }
            // Each printer's task gets its own task group.
            printerinfo.setTaskgroup(IdUtil.randomUUID());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            printerinfo.setHeaddata(headData);
            printerinfo.setDishesdata(dishesData);
            printerinfo.setTimeToShop(billlist.getDinningTime());
            printerinfo.setBiz_id(billlist.getBillno());
            printerinfoDao.insert(printerinfo);
            // The anonymous thread needs an effectively final copy of the loop variable.
            Printerdevice finalPrinterdevice = printerdevice;
            // One thread is started per qualifying printer. Its inserts may happen after this
            // method has returned.
            if (type != 1 && isbuyin == 1) {
                //异步补打会员打印信息
                new Thread() {
                    @Override
                    public void run() {
                        List<Memberprinterinfo> memberprinterinfo = PreCheckPrintServiceImpl.this.memberprinterinfoDao.getBybillid(billlist.getBillid());
                        if (memberprinterinfo != null && memberprinterinfo.size() > 0) {
                            // Member records are reprinted only if this device has the matching
                            // bill type configured. The type chosen depends on whether the paper
                            // is 80 mm.
                            int count = PreCheckPrintServiceImpl.this.printerdevicetypebillDao.countByPdguidAndPibguid("1",
                                    finalPrinterdevice.getPapertype() == 80 ? "17" : "57",
                                    finalPrinterdevice.getPdguid());
                            if (count > 0) {
                                // A single task object is reused for every record. getPrintinfo
                                // overwrites its per-record fields before each insert, while
                                // printer, sender and count stay fixed.
                                Printerinfo p = new Printerinfo();
                                p.setPrintercount(1);
                                p.setSenderguid(finalPrinterdevice.getComputerip());
                                p.setPdguid(printerdevicetypebill.getPdguid());
                                for (Memberprinterinfo info : memberprinterinfo) {
                                    // Records lacking a bill type, item type or head data are
                                    // skipped.
                                    if (!StringUtils.isEmpty(info.getPibguid()) && !StringUtils.isEmpty(info.getPitguid())
                                            && !StringUtils.isEmpty(info.getHeaddata())) {
                                        PreCheckPrintServiceImpl.this.getPrintinfo(info, p);
                                        p.setBiz_id(billlist.getBillno());
                                        PreCheckPrintServiceImpl.this.printerinfoDao.insert(p);
                                    }
                                }
                            }
                        }
                    }
                }.start();
            }
        }
        //恢复之前扣减的消费总额
        if (cacheService.getOmpSchema() == 1 && handleType == 2
                && (billlist.getDstype() == 6 || billlist.getDstype() == 7) && ompDiscountAmount != 0.0) {
            billlist.setTotalconsume(ComputeUtil.add(billlist.getTotalconsume(), ompDiscountAmount));
        }
        return posdishesData;
    }

    /**
     * 按打印语言翻译菜品名、做法名、报表类别
     */
    void getdishesList(int printRemarkType, List<Billdetailedlist> billdetailedlists, Table table, Language language) {
        // Translates each line in place into the printer's language and stamps it with the current
        // table number.
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            // Names are translated unless the line is both a package and an at-will package.
            if (billdetailedlist.getPackageflag() != 1 || billdetailedlist.getIsatwillpack() != 1) {
                billdetailedlist.setDishesname(languageDicService.baseDataTranslate(language.getLanguageid(), "dishes",
                        billdetailedlist.getDishesid(), billdetailedlist.getDishesname()));
            }
            // practiceid must be a comma-separated list of integers, because parseInt rejects
            // anything else. Ids with no practice record are dropped without leaving an extra
            // comma. For example, "12,7" where 7 is unknown gives only the translated name of 12.
            String[] practiceids = String.valueOf(billdetailedlist.getPracticeid()).split(",");
            String praticenames = "";
            for (String prc : practiceids) {
                Practice practice = practiceDao.get(Integer.parseInt(prc));
                if (practice != null) {
                    if ("".equals(praticenames)) {
                        praticenames = praticenames + languageDicService.baseDataTranslate(language.getLanguageid(),
                                "practice", Integer.valueOf(prc).intValue(), practice.getPracticename());
                    } else {
                        praticenames = praticenames + ","
                                + languageDicService.baseDataTranslate(language.getLanguageid(), "practice",
                                Integer.valueOf(prc).intValue(), practice.getPracticename());
                    }
                }
            }
            billdetailedlist.setPracticename(praticenames);
            billdetailedlist.setRcname(languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory",
                    billdetailedlist.getRcid(), billdetailedlist.getRcname()));
            billdetailedlist.setSourcetableno(table.getTableno());
            // Remarks are printed only when printRemarkType is 1.
            if (printRemarkType != 1) {
                billdetailedlist.setRemark("");
            }
        }
    }

    /**
     * 套餐子项取所属套餐明细的价格
     */
    void mergepackage(List<Billdetailedlist> billdetailedlists) {
        // A sub-item's price and pricea are both set to the price of the line whose billdetailedid
        // equals its packageitemid. The first match is used, and a sub-item with no matching line
        // keeps its own price.
        if (billdetailedlists != null && billdetailedlists.size() > 0) {
            for (Billdetailedlist b : billdetailedlists) {
                if (b.getPackagezfflag() == 0) {
                    continue;
                }
                List<Billdetailedlist> packageItems = billdetailedlists.stream()
                        .filter(i -> i.getBilldetailedid().equals(b.getPackageitemid())).collect(Collectors.toList());
                if (packageItems != null && packageItems.size() > 0) {
                    b.setPrice(packageItems.get(0).getPrice());
                    b.setPricea(packageItems.get(0).getPrice());
                }
            }
        }
    }

    /**
     * Copies a stored member print record into a pending task, with status 0, the current time and
     * a fresh task group. It leaves printer, sender, count and bill number to the caller.
     */
    void getPrintinfo(Memberprinterinfo memberprinterinfo, Printerinfo printerinfo) {
        printerinfo.setInfogroupname(memberprinterinfo.getInfogroupname());
        printerinfo.setPibguid(memberprinterinfo.getPibguid());
        printerinfo.setPitguid(memberprinterinfo.getPitguid());
        printerinfo.setStatus(0);
        printerinfo.setCreatedate(new Date());
        printerinfo.setDishesdata(memberprinterinfo.getDishesdata());
        printerinfo.setHeaddata(memberprinterinfo.getHeaddata());
        printerinfo.setTaskgroup(IdUtil.randomUUID());
        printerinfo.setCuttype(memberprinterinfo.getCuttype());
        printerinfo.setBypdguid(memberprinterinfo.getBypdguid());
    }
	
	
	/**
	 * 获取打印小票头数据公共方法
	 * type=1,预打单据，其他为结账单据(正单)
	 * @param paymentListReqs 支付方式
	 * @param appletOrder 是否小程序点餐
	 * @param printRemarkType 是否打印备注
	 * @param type 1:预结账
	 * @return 小票头json数据
	 */
	 private String getHeadData(List<PaymentListReq> paymentListReqs,int printBlName,int appletOrder, int printRemarkType, boolean handleDb,
	 		   int printmeituanallinpaycode,Table table,Printerdevicetypebill printerdevicetypebill,Printerdevice printerdeivce,
	 		   Billlist billlist,List<Billdetailedlist> billdetailedlists,Map<String,Object> priceMap,
	 		   Userinfo userinfo,int type,int billType,int isnocashboxflag,List<String> qrCodes,
	 		   int paperType,Printerdevice printerdevice,int iszaimai,Language language,List<Map<String, Object>> benefitList) {
	 	    // A null language falls back to id 1 (zh/CN). Id 1 takes the untranslated key path
	 	    // further down.
	 	    if (language == null) {
	 	    	language = new Language();
	 	    	language.setLanguageid(1);
				language.setLanguage("zh");
				language.setCountry("CN");
			}
			// Three sources decide the layout. pdtype comes from printerdeivce, the dash line
			// width comes from printerdevice.getPapertype(), and the 58/80 field blocks come from
			// the paperType argument.
			int pdtype=printerdeivce.getPdtype();
			Organizations organizations=organizationsDao.getStoreOrg();
			Userinfo useep=userinfoDao.get(billlist.getUseepid());
			Userinfo payUser = userinfoDao.get(billlist.getPayuserid());
			HeadData headData = new HeadData();
			// Translation fills headData labels before anything else is set. Later setters
			// overwrite those labels, and the tax number below is appended to the label already
			// present, so this call must stay first.
			if(language.getLanguageid()!=1){
	 			printCommonService.translateheadata(headData,language);
			}
			Businessloc businessloc = businesslocDao.get(table.getBlid());
			headData.setGuid(businessloc.getGuid()==null?"":businessloc.getGuid());
			// The business location name and applet labels are only set for applet orders, source
			// 0, or bills without a dining time.
			if(appletOrder==1||billlist.getSource()==0 || StringUtils.isEmpty(billlist.getDinningTime())){
				if(printBlName==1){
					headData.setBlname(languageDicService.baseDataTranslate(language.getLanguageid(),"businessloc",businessloc.getBlid(),businessloc.getBlname()));
				}
				if(appletOrder==1){
					headData.setPrinttype("结账单");
					headData.setAppletOrder(1);
				}
			}

			//税务登记号
			if(organizations.getOrgtaxnumber()!=null && !"".equals(organizations.getOrgtaxnumber())){
				// The tax number is appended after the existing label with a space. Without a tax
				// number the field becomes a single space.
				headData.setShoptaxno(headData.getShoptaxno()+" "+organizations.getOrgtaxnumber());
			}else{
				headData.setShoptaxno(" ");
			}
			//底部信息
			headData.setBillendinfo(StringUtils.isEmpty(organizations.getBillbottominfo())?"":organizations.getBillbottominfo());

			// When billType is 0 the print time is the current time. Otherwise it is pretime for
			// type 1 and paytime for other types, and that value must be non-null.
			if(billType==0){
				headData.setTime(DateFormatThreadLocal.ymdhms.get().format(new Date()));
			}else{
					if(type == 1){
						headData.setTime(DateFormatThreadLocal.ymdhms.get().format(billlist.getPretime()));
					} else {
						headData.setTime(DateFormatThreadLocal.ymdhms.get().format(billlist.getPaytime()));
					}
			}
			// A member count of 0 prints blank.
			headData.setMember(billlist.getMember()==0?"":String.valueOf(billlist.getMember()));

			headData.setTaskname(printCommonService.translateString(printerdevicetypebill.getPitaliasname(),language));//任务单别翻译
			// Bills whose number starts with "3" get the "out" message appended to the bill type
			// name. billno must be non-empty.
			if("3".equals(billlist.getBillno().substring(0,1))){
				headData.setPostagename(printCommonService.translateString(printerdevicetypebill.getPibaliasname(),language)+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"out"));//单别翻译+"-外"
			}else{
				headData.setPostagename(printCommonService.translateString(printerdevicetypebill.getPibaliasname(),language));
			}

			//订单号，餐号
			if(billlist.getNotype()==null||billlist.getNotype()==0){
				headData.setTableno(table.getTableno());
				headData.setTablename(languageDicService.baseDataTranslate(language.getLanguageid(),"table",table.getTableid(),table.getTablename()));
			}else{
				headData.setTableno(billlist.getFastfoodno());
				headData.setTablename("");
            	// The table name is only looked up for this exact notype 2, blno "0000" and
            	// useepid -999 combination. The same check is repeated for the footer block below.
            	if(billlist.getNotype()==2 && "0000".equals(businessloc.getBlno()) && "-999".equals(String.valueOf(billlist.getUseepid()))){
            		Table tab=tableDao.getByTableno(billlist.getFastfoodno());
            		if(tab!=null){
            			headData.setTablename(languageDicService.baseDataTranslate(language.getLanguageid(),"table",tab.getTableid(),tab.getTablename()));
            		}
            	}
            	if(billlist.getNotype()==1){
            		headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Mealnumber:"));
            	}
            	if(billlist.getNotype()==2){
            		headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Stationcardnumber:"));
            	}
            }

			// Table number "00" overrides the number chosen above and prints the last three
			// characters of billno. For example, a billno ending "0457" prints "457". billno needs
			// at least three characters.
			if("00".equals(table.getTableno())){
				headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Mealnumber:"));
				headData.setTablename("");
				headData.setTableno(billlist.getBillno().substring(billlist.getBillno().length()-3));
			}

			//实收金额
			headData.setBusinessfactualincome(String.valueOf(billlist.getConsume()+billlist.getNoconsume()+billlist.getTeaamount()+billlist.getServiceamount()+billlist.getGratuity()+billlist.getTimeoutprice()));
			headData.setTargettablename("");//餐别

			headData.setRealprice(String.format("%.2f",billlist.getRealprice()));
			headData.setRealpriceName(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Paidinamount"));
			double paidamount=0;
			double owedamount=0;
			if(type==1){//预打单
				headData.setCountnum(billlist.getPrintedlines());
				headData.setTargettableno(String.valueOf(billlist.getPrintedlines()));//加菜标记
				//美团 扫码
				if(StringUtils.isNotEmpty(billlist.getMeituanAllinPayCode())){
					String qrcode = InvoiceServiceImpl.getQrTobase64Code(billlist.getMeituanAllinPayCode());
					// A value of 1 clears the payment code even when the bill has one.
					if(printmeituanallinpaycode==1) {	//清除
						headData.setMeituanAllinPayCode("");
						headData.setMeituanAllinPayName("");
					}else{
				   	    headData.setMeituanAllinPayCode("tupiantupian"+qrcode);
						headData.setMeituanAllinPayName("美团点评扫码支付");
					}
				}else{//清除
					headData.setMeituanAllinPayCode("");
					headData.setMeituanAllinPayName("");
				}
				//预打单的 可自助结账二维码
				if(table.getTablecode()!=null && !"".equals(table.getTablecode())){
					headData.setTablecode("tupiantupian"+table.getTablecode());
					headData.setDiningtime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Self-checkoutQRcode"));
					headData.setSaulpaytext(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Self-checkout,pleasescanthecode,youcanuseAlipayorWeChatscancodetopay,exclusiveonlinespecialoffers,supporttheuseofmemberconsumption+WeChatpayment/Alipaypaymentcheckout"));
				}
				//判断是否打印会员价差提示
				if(billlist.getMemberpriceflag()!=1&& billlist.getDstype()!=3){
					//会员价差
					List<Billdetailedlist> billdetailedlist_members = new ArrayList<Billdetailedlist>();
					billdetailedlists.forEach(o -> {
						Billdetailedlist billdetailedlist = new Billdetailedlist();
						BeanUtils.copyProperties(o, billdetailedlist);
						billdetailedlist_members.add(billdetailedlist);
					});
					double x=0;
					// If handleDb is false, the price difference stored on the bill is used. If it
					// is true, it is recomputed from the bill's rows in the database, and the
					// returned map must contain "pricediff".
					if(!handleDb){//不处理数据库时取账单价差,否则重新计算
						x = billlist.getPricediff();
					}else{
						Map<String,Double> map=billPriceService.getMemberPrice(billdetailedlistDao.getByBillid(billlist.getBillid()),0);
						x=map.get("pricediff");
					}
					// A difference of zero prints no hint. Otherwise the value is shown with two
					// decimals, so 12.5 prints as "12.50".
					if(x!=0){
						headData.setZdremark(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Tips:Youcanenjoythemembershippricewhenyouapplyformembercard.") + String.format("%.2f", x)+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"yuan") + "!");
					}
				}
				// The remaining payable amount is only worked out for pre-check receipts.
				getOwedamountByDiscount(billlist,paymentListReqs,headData); //计算剩余应付金额
			}else{//结账单
				// A non-zero source with a dining time prints the pickup time instead of the line
				// counters.
				if(billlist.getSource()!=0 && !StringUtils.isEmpty(billlist.getDinningTime())) {
					headData.setArrivestr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"timetoshop"));//自提时间:
					headData.setArrivetime(billlist.getDinningTime());//自提时间
				}else {
					headData.setCountnum(billlist.getPaylines());//加菜标记
					headData.setPrintlines(billlist.getPrintedlines());
					headData.setTargettableno(String.valueOf(billlist.getPaylines()));//追单号
				}
				headData.setZdremark(billlist.getBillremark()==null||"".equals(billlist.getBillremark())?"":languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Notes:")+billlist.getBillremark());
				// The cash box flag is only set when billType is not 1.
				if(billType!=1){
					headData.setIsnocashboxflag(isnocashboxflag);
				}
				//发票二维码
				if(!Utils.isListNull(qrCodes)){
					headData = printCommonService.setInvoicecode(language,headData,qrCodes,billlist.getGrantinvoice());
				}
				//消费评价二维码
				if(!StringUtils.isEmpty(billlist.getEvaluateurl())){
					headData.setEvaluatetextmini(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),
							"Wesincerelyinviteyoutoevaluatethisconsumption.AfterscanningtheQRcodebelow,youwillreceiveagenerousreward.Youcanviewtherewarddetailsbyscanningthecode."));//诚挚的邀请您为本次消费做出评价，扫描下方二维码后,将获得丰厚奖励。扫描二维码查看奖励详情。
					headData.setEvaluatetext(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"ConsumptionevaluationQRcode"));//消费评价二维码
					headData.setEvaluatepic("tupiantupian"+InvoiceServiceImpl.getQrTobase64Code(billlist.getEvaluateurl()));
				}

				String wholenote = "";
				// 设置全单备注
				Map<String,List<Billdetailedlist>> wholenoteMap = billdetailedlists.stream().filter(b-> !StringUtils.isEmpty(b.getWholenote())).collect(Collectors.groupingBy(Billdetailedlist::getWholenote));
				for (String str : wholenoteMap.keySet()) {
					wholenote = ComputeUtil.wholeNote(wholenote, str);
				}
				//打印---
				StringBuffer printline = new StringBuffer();
				// 58 paper gets 32 dashes and 80 paper gets 40. Any other width leaves the line
				// empty.
				if(printerdevice.getPapertype()==58){//58纸宽 -32个
					while(printline.length()<32){
						printline.append("-");
					}
				}else if(printerdevice.getPapertype()==80){
					while(printline.length()<40){
						printline.append("-");
					}
				}
				// The whole-order note and its dash line print only when printRemarkType is 1 and
				// the note is non-empty.
				if(printRemarkType == 1&&!StringUtils.isEmpty(wholenote)){
					headData.setWholenoteline(printline.toString());
					headData.setWholenote(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"wholenote")+wholenote);
				}
			}

			// For billType 1 this replaces the targettableno set earlier. Zero printed lines shows
			// blank, and 2 shows "2" followed by the supplement label.
			if(billType==1 && (billlist.getSource()==0 || StringUtils.isEmpty(billlist.getDinningTime()))){
				headData.setTargettableno(billlist.getPrintedlines()==0?"":(billlist.getPrintedlines()+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(supplement)")));//加菜标记
			}
			// Paylines above 1 marks a reverse checkout.
			if(billlist.getPaylines()>1){
				headData.setMoneyepno(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(reverse)"));//反结账标记
			}else{
				headData.setMoneyepno("");//反结账标记
			}
			//快餐单据只显示时间、餐号、备注、账单号
			if(billlist.getNotype() == null || billlist.getNotype() == 0){
				headData.setMoneyepname(DateFormatThreadLocal.ymdhms.get().format(billlist.getDatetime()));//结账时间
				headData.setUseepno(useep.getAccount());//使用人工号
				headData.setUseepname(useep.getEpname());//使用人姓名
			}else{
				headData.setStrOpentabletime("");
				headData.setStrAttandent("");//服务员：
				headData.setStrNumberofguests("");//人数：
				headData.setMember("");
				headData.setTableno(billlist.getFastfoodno());
				headData.setTablename("");
				if("0000".equals(businessloc.getBlno()) && "-999".equals(String.valueOf(billlist.getUseepid()))){
					Table tab=tableDao.getByTableno(billlist.getFastfoodno());
            		if(tab!=null){
            			headData.setTablename(languageDicService.baseDataTranslate(language.getLanguageid(),"table",tab.getTableid(),tab.getTablename()));
            		}
            	}

            	if(billlist.getNotype()==1){
            		headData.setStrTable(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Mealnumber:"));
            	}
            	if(billlist.getNotype()==2){
            		headData.setStrTable(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Stationcardnumber:"));
            	}
			}
			// With no pay user on the bill, the passed userinfo account and name are printed.
			headData.setEpno(payUser == null ? userinfo.getAccount() :payUser.getAccount());
			headData.setEpname(payUser == null ? userinfo.getEpname() : payUser.getEpname());//结账工号
			// When handleDb is true, the bill number is passed through getOmpBillNum together with
			// omporderuuid.
			if(!handleDb){
				headData.setBillno(billlist.getBillno());//当前账单号
			}else{
			    headData.setBillno(billlistService.getOmpBillNum(billlist.getBillno(),billlist.getOmporderuuid()));
			}

			// 快餐单据打印账单号条码
			if(printBlName==1 && billlist.getNotype() != null && billlist.getNotype() != 0) {
				headData.setBarcode_billno(headData.getBillno());
			}
			//赠品打印及赠品小票
			Map<String,String> buyagainPriceMap = getBuyagainPreferential(table,billlist,billdetailedlists,iszaimai,benefitList);

			if(language.getLanguageid()==1) {//非国际化时拿原中文老值并做处理
				if(paperType==58) {
					if(pdtype==2){
						headData.setMemberinfo((String)priceMap.get("memberInfo582")==null?"":(String)priceMap.get("memberInfo582"));//会员信息  为null会有个标红感叹号图标,设置""消除
						headData.setPreferential((String)priceMap.get("preferential582"));//优惠 第二行
						if(iszaimai!=0) {
							String buyagainStr582 = buyagainPriceMap.get("buyagainStr582");
							if(!Utils.isNullOrEmpty(buyagainStr582)) {
								if(StringUtils.isEmpty(headData.getPreferential())) {
									headData.setPreferential(buyagainStr582);
								}else {
									// Buy-again text goes after any existing preferential text,
									// separated by "\r\n".
									headData.setPreferential(headData.getPreferential().concat("\r\n").concat(buyagainStr582));
								}
							}
						}
						headData.setOtherconsume((String)priceMap.get("otherconsume582"));//销费明细 第三行
						headData.setPayinfo((String)priceMap.get("payinfo582"));//支付信息 第四行
					}else{
						headData.setMemberinfo((String)priceMap.get("memberInfo58")==null?"":(String)priceMap.get("memberInfo58"));//会员信息  为null会有个标红感叹号图标,设置""消除
						headData.setPreferential((String)priceMap.get("preferential58"));//优惠 第二行
						if(iszaimai!=0) {
							String buyagainStr58 = buyagainPriceMap.get("buyagainStr58");
							if(!Utils.isNullOrEmpty(buyagainStr58)) {
								if(StringUtils.isEmpty(headData.getPreferential())) {
									headData.setPreferential(buyagainStr58);
								}else {
									headData.setPreferential(headData.getPreferential().concat("\r\n").concat(buyagainStr58));
								}
							}
						}
						headData.setOtherconsume((String)priceMap.get("otherconsume58"));//销费明细 第三行
						headData.setPayinfo((String)priceMap.get("payinfo58"));//支付信息 第四行
					}

					//应収合计
					double receivableprice = ComputeUtil.sub(billlist.getTotalconsume(),Double.parseDouble(priceMap.get("indiscountAmount58")==null ? "0": priceMap.get("indiscountAmount58").toString()));
					receivableprice = receivableprice < 0 ? 0 : receivableprice;
					headData.setReceivableprice(String.format("%.2f",receivableprice));

				} else if(paperType==80) {
					headData.setMemberinfo((String)priceMap.get("memberInfo")==null?"":(String)priceMap.get("memberInfo"));//会员信息
					headData.setOtherconsume((String)priceMap.get("otherconsume"));//其它消费
					headData.setPreferential((String)priceMap.get("preferential"));//其它优惠
					headData.setPayinfo((String)priceMap.get("payinfo"));//支付信息
					if(iszaimai!=0) {
						String buyagainStr = buyagainPriceMap.get("buyagainStr");
						if(!Utils.isNullOrEmpty(buyagainStr)) {
							if(StringUtils.isEmpty(headData.getPreferential())) {
								headData.setPreferential(buyagainStr);
							}else {
								headData.setPreferential(headData.getPreferential().concat("\r\n").concat(buyagainStr));
							}
						}
					}
					// When isprint is not 1, the resulting order is xiaofeiHeji first, then the
					// preferential and buy-again text, then preferential_single, then
					// preferential_notmember.
					if(cacheService.getParameterSetting().getIsprint()!=1){//打印模式不是单品模式时
						if(StringUtils.isEmpty(headData.getPreferential())) {
							headData.setPreferential((String)priceMap.get("preferential_single"));//单品模式
						}else if(!StringUtils.isEmpty((String)priceMap.get("preferential_single"))){
							headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String)priceMap.get("preferential_single")));//单品模式
						}

						if(StringUtils.isEmpty(headData.getPreferential())) {
							headData.setPreferential((String)priceMap.get("xiaofeiHeji"));//消费模式
						}else {
							// xiaofeiHeji is used as the left side of concat, so priceMap must
							// hold it whenever preferential is already non-empty.
							headData.setPreferential(((String)priceMap.get("xiaofeiHeji")).concat("\r\n").concat(headData.getPreferential()));//消费模式
						}

						if(!StringUtils.isEmpty((String)priceMap.get("preferential_notmember"))){//非会员优惠
							headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String)priceMap.get("preferential_notmember")));
						}
					}else{//打印模式是 单品模式时赋于
						headData.setOtherconsume((String)priceMap.get("otherconsume_single"));//单品模式消费明细
						if(!StringUtils.isEmpty((String)priceMap.get("preferential_member"))) {								//第一顺序
							headData.setPreferential((String)priceMap.get("preferential_member"));
							if(!StringUtils.isEmpty((String)priceMap.get("preferential"))){
								headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String)priceMap.get("preferential")));//原优惠
							}
						}
						if(StringUtils.isEmpty(headData.getPreferential())) {
							headData.setPreferential((String)priceMap.get("jineHeji"));//金额模式
						}else {
							// As in the consumption branch, jineHeji must be present in priceMap
							// whenever preferential is non-empty.
							headData.setPreferential(((String)priceMap.get("jineHeji")).concat("\r\n").concat(headData.getPreferential()));//金额模式
						}


					}
					//应収合计
					double receivableprice = ComputeUtil.sub(billlist.getTotalconsume(),Double.parseDouble(priceMap.get("indiscountAmount") == null ? "0" : priceMap.get("indiscountAmount").toString()));
					receivableprice = receivableprice < 0 ? 0 : receivableprice;
					headData.setReceivableprice(String.format("%.2f",receivableprice));
				}

				headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());//餐厅名称
				PrintCommonServiceImpl.headDataSetHoteltel(organizations,headData);//餐厅电话
				headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());//餐厅地址
				headData.setTargettablename((String)priceMap.get("candiscount"));
				headData.setPicdata(1);

			}else{//国际化时取对应语言的值
				if(paperType==58) {
					// The "_" keeps language 2's "memberInfo58_2" apart from language 1's
					// "memberInfo582", which the pdtype 2 path reads.
					headData.setMemberinfo((String)priceMap.get("memberInfo58_"+language.getLanguageid())==null?"":(String)priceMap.get("memberInfo58_"+language.getLanguageid()));//会员信息  为null会有个标红感叹号图标,设置""消除
					headData.setOtherconsume((String)priceMap.get("otherconsume58_"+language.getLanguageid()));//其它消费 第二行
					headData.setPreferential((String)priceMap.get("preferential58_"+language.getLanguageid()));//优惠 第三行
					if(iszaimai!=0) {
						// The buy-again and indiscountAmount keys have no language suffix, so the
						// translated path reads the same entries as language 1.
						String buyagainStr58 = buyagainPriceMap.get("buyagainStr58");
						if(!Utils.isNullOrEmpty(buyagainStr58)) {
							if(StringUtils.isEmpty(headData.getPreferential())) {
								headData.setPreferential(buyagainStr58);
							}else {
								headData.setPreferential(headData.getPreferential().concat("\r\n").concat(buyagainStr58));
							}
						}
					}
					headData.setPayinfo((String)priceMap.get("payinfo58_"+language.getLanguageid()));//支付信息 第四行
					//应収合计
					double receivableprice = ComputeUtil.sub(billlist.getTotalconsume(),Double.parseDouble(priceMap.get("indiscountAmount58")==null ? "0": priceMap.get("indiscountAmount58").toString()));
					receivableprice = receivableprice < 0 ? 0 : receivableprice;
					headData.setReceivableprice(String.format("%.2f",receivableprice));

				} else if(paperType==80) {
					headData.setMemberinfo((String)priceMap.get("memberInfo"+language.getLanguageid())==null?"":(String)priceMap.get("memberInfo"+language.getLanguageid()));//会员信息
					headData.setOtherconsume((String)priceMap.get("otherconsume"+language.getLanguageid()));//其它消费
					headData.setPreferential((String)priceMap.get("preferential"+language.getLanguageid()));//其它优惠
					headData.setPayinfo((String)priceMap.get("payinfo"+language.getLanguageid()));//支付信息
					if(iszaimai!=0) {
						String buyagainStr = buyagainPriceMap.get("buyagainStr");
						if(!Utils.isNullOrEmpty(buyagainStr)) {
							if(StringUtils.isEmpty(headData.getPreferential())) {
								headData.setPreferential(buyagainStr);
							}else {
								headData.setPreferential(headData.getPreferential().concat("\r\n").concat(buyagainStr));
							}
						}
					}
					if(cacheService.getParameterSetting().getIsprint()!=1){//打印模式不是单品模式时
						if(StringUtils.isEmpty(headData.getPreferential())) {
							headData.setPreferential((String)priceMap.get("preferential_single"+language.getLanguageid()));//单品模式
						}else if(!StringUtils.isEmpty((String)priceMap.get("preferential_single"+language.getLanguageid()))){
							headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String)priceMap.get("preferential_single"+language.getLanguageid())));//单品模式
						}

						if(StringUtils.isEmpty(headData.getPreferential())) {
							headData.setPreferential((String)priceMap.get("xiaofeiHeji"+language.getLanguageid()));//消费模式
						}else {
							headData.setPreferential(((String)priceMap.get("xiaofeiHeji"+language.getLanguageid())).concat("\r\n").concat(headData.getPreferential()));//消费模式
						}

						if(!StringUtils.isEmpty((String)priceMap.get("preferential_notmember"+language.getLanguageid()))){//非会员优惠
							headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String)priceMap.get("preferential_notmember"+language.getLanguageid())));
						}
					}else{//打印模式是 单品模式时赋于
						headData.setOtherconsume((String)priceMap.get("otherconsume_single"+language.getLanguageid()));//单品模式消费明细
						if(!StringUtils.isEmpty((String)priceMap.get("preferential_member"+language.getLanguageid()))) {								//第一顺序
							headData.setPreferential((String)priceMap.get("preferential_member"+language.getLanguageid()));
							if(!StringUtils.isEmpty((String)priceMap.get("preferential"+language.getLanguageid()))){
								headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String)priceMap.get("preferential"+language.getLanguageid())));//原优惠
							}
						}
						if(StringUtils.isEmpty(headData.getPreferential())) {
							headData.setPreferential((String)priceMap.get("jineHeji"+language.getLanguageid()));//金额模式
						}else {
							headData.setPreferential(((String)priceMap.get("jineHeji"+language.getLanguageid())).concat("\r\n").concat(headData.getPreferential()));//金额模式
						}
					}
					//应収合计
					double receivableprice = ComputeUtil.sub(billlist.getTotalconsume(),Double.parseDouble(priceMap.get("indiscountAmount") == null ? "0" : priceMap.get("indiscountAmount").toString()));
					receivableprice = receivableprice < 0 ? 0 : receivableprice;
					headData.setReceivableprice(String.format("%.2f",receivableprice));
				}
				headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());//餐厅名称
				PrintCommonServiceImpl.headDataSetHoteltel(organizations,headData);//餐厅电话
				headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());//餐厅地址
				headData.setTargettablename((String)priceMap.get("candiscount"+language.getLanguageid()));
				headData.setPicdata(1);
			}

			headData.setCategoryremark(""); //清空顶部大类备注

			//购物凭证二维码,有值时才放进
			if(priceMap.get("checkoutorprecode") != null && !"".equals(priceMap.get("checkoutorprecode"))){
				headData.setCheckoutorprecode("tupiantupian"+priceMap.get("checkoutorprecode").toString());
			}
			//去掉优惠末尾的"\r\n"
			if(headData.getPreferential() != null && headData.getPreferential().endsWith("\r\n")){
				headData.setPreferential(headData.getPreferential().substring(0,headData.getPreferential().length() - 2));
			}
			ObjectMapper mapper = new ObjectMapper();
			try {
				if(type==1){//预结单
					headData.setStrReceivableamount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Payableamounts"));//应收金额：
				}
				// For 58 paper without buy-again: consume − item discount − special offer − member
				// price difference − free amount − gifts + service + tea + gratuity + timeout. For
				// example, 100 − 10 − 5 + 8 + 2 = 95.00. getBuyagainamount must be non-null.
				if(iszaimai== 0 && paperType==58){
					double priceTotal=billlist.getConsume();
					priceTotal=ComputeUtil.sub(priceTotal, billlist.getDandiscountamount());//单品折扣
					priceTotal=ComputeUtil.sub(priceTotal, billlist.getSpecialoffer());//特价
					priceTotal=ComputeUtil.sub(priceTotal, billlist.getPricediff());//会员价差
					priceTotal=ComputeUtil.sub(priceTotal, billlist.getFreeAmount());//免费金额
					priceTotal=ComputeUtil.sub(priceTotal, billlist.getBuyagainamount().doubleValue());//赠品
					priceTotal=ComputeUtil.add(priceTotal, billlist.getServiceamount());//服务费
					priceTotal=ComputeUtil.add(priceTotal, billlist.getTeaamount());//茶位费
					priceTotal=ComputeUtil.add(priceTotal, billlist.getGratuity());//小费
					priceTotal=ComputeUtil.add(priceTotal, billlist.getTimeoutprice());//超时费
					headData.setStrTotalconsumption(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Totalamount") + " ");//总消费：
					headData.setBusinessfactualincome(String.format("%.2f",priceTotal));//当消费金额太 大时实点转果为字符串会出现以科学计数法表达，所以此处使用string.format转换
				}
				// Serialization failure returns "", so callers get an empty header rather than an
				// exception.
				return mapper.writeValueAsString(headData);
			} catch (JsonProcessingException e) {
				return "";
			}
		}

  /**
   * Builds the repeat-purchase discount lines for three receipt layouts: a 40-wide line with a
   * 16-character name column, and two 32-wide lines with a 12-character name column. All three
   * strings are empty unless the bill has a positive repeat-purchase amount and iszaimai is
   * nonzero.
   */
  private Map<String, String> getBuyagainPreferential(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, int iszaimai,
      List<Map<String, Object>> benefitList) {
    Map<String, String> buyagainPriceMap = new HashMap<>(); //复购优惠

    String buyagainStr = "";
    String buyagainStr58 = "";
    String buyagainStr582 = "";
    if (billlist.getBuyagainamount() > 0 && iszaimai != 0) {
      // The benefit list is looked up and computed only when the caller passed none.
      if (Utils.isListNull(benefitList)) {
        benefitList = new ArrayList<>();
        List<BenefitVO> benefitVOList = benefitService.getBuyagainList(table.getTableno(), String.valueOf(billlist.getMembertypeid()));
        benefitList = billPriceService.doBuyagainBenefitList(benefitList, benefitVOList, billdetailedlists);
      }

      if (!Utils.isListNull(benefitList)) {
        for (Map<String, Object> map : benefitList) {
          int programtype = (int) map.get("programtype");
          // Only programtype 2 entries are printed; all others are skipped.
          if (programtype == 2) {
            String programname = (String) map.get("programname");
            String discountprice = String.format("%.2f", map.get("discountprice"));

            // Entries are separated by CRLF, so the first entry has no leading break.
            if (!Utils.isNullOrEmpty(buyagainStr))
              buyagainStr += "\r\n";
            // A longer name is cut at the column width, and the rest of the name goes on the
            // following lines.
            buyagainStr += PrintUtils.getLineStr(programname.length() > 16 ? programname.substring(0, 16) : programname, discountprice, 40);
            if (programname.length() > 16) {
              buyagainStr += "\r\n";
              String programnameNew = getLongProgramname(programname, 16);
              buyagainStr += programnameNew;
            }

            if (!Utils.isNullOrEmpty(buyagainStr58))
              buyagainStr58 += "\r\n";
            buyagainStr58 += PrintUtils.getLineStr(programname.length() > 12 ? programname.substring(0, 12) : programname, discountprice, 32);
            if (programname.length() > 12) {
              buyagainStr58 += "\r\n";
              String programnameNew = getLongProgramname(programname, 12);
              buyagainStr58 += programnameNew;
            }

            if (!Utils.isNullOrEmpty(buyagainStr582))
              buyagainStr582 += "\r\n";
            buyagainStr582 += PrintUtils.getZHLineStr(programname.length() > 12 ? programname.substring(0, 12) : programname, discountprice, 32);
            if (programname.length() > 12) {
              buyagainStr582 += "\r\n";
              String programnameNew = getLongProgramname(programname, 12);
              buyagainStr582 += programnameNew;
            }
          }
        }
      }
    }

    buyagainPriceMap.put("buyagainStr", buyagainStr);
    buyagainPriceMap.put("buyagainStr58", buyagainStr58);
    buyagainPriceMap.put("buyagainStr582", buyagainStr582);

    return buyagainPriceMap;
  }

  /**
   * Returns the part of programname after the first length characters, split into CRLF-separated
   * chunks of length. Example with length 12 and a 40-character name: the 28-character remainder
   * becomes lines of 12, 12 and 4.
   */
  private String getLongProgramname(String programname, int length) {
    String sub = programname.substring(length);
    String programnameNew = "";
    if (sub.length() > length) {
      int linenum = sub.length() / length;
      String subnew = sub;
      String otherstr = "";
      for (int m = 0; m <= linenum; m++) {
        if (m == linenum) {
          programnameNew += subnew;
        } else {
          otherstr = subnew.substring(0, length);
          subnew = subnew.substring(length);
          programnameNew += otherstr + "\r\n";
        }
      }
    } else {
      programnameNew = sub;
    }

    return programnameNew;
  }

  /**
   * Fills the owed and paid amounts for the pre-check receipt. With no payments, paid is 0 and
   * owed is the full totalconsume.
   */
  private void getOwedamountByDiscount(Billlist billlist, List<PaymentListReq> paymentlist, HeadData headData) {
    double paidamount = 0, owedamount = billlist.getTotalconsume();
    if (!Utils.isListNull(paymentlist)) {
      double alipayprice = billlist.getAlipayprice();
      double couponsprice = billlist.getCouponsprice();
      double membercouponsprice = billlist.getMembercouponsprice();
      double papercouponsprice = billlist.getPapercouponsprice();
      double integralcashprice = billlist.getIntegralcashprice();

      // -1 marks a discount kind that is not set on the bill
      double discount = alipayprice != -1 ? alipayprice :
          couponsprice != -1 ? couponsprice :
              membercouponsprice != -1 ? membercouponsprice :
                  papercouponsprice != -1 ? papercouponsprice : integralcashprice;

      // The calculation works on property copies of the payments.
      List<PaymentListReq> paymentlist_c = new ArrayList<>();
      for (PaymentListReq pay : paymentlist) {
        PaymentListReq pay_c = new PaymentListReq();
        BeanUtils.copyProperties(pay, pay_c);
        paymentlist_c.add(pay_c);
      }
      // With no discount kind set, paid is the plain sum of all payments.
      if (discount == -1) {
        for (PaymentListReq pay : paymentlist_c) {
          paidamount = ComputeUtil.add(paidamount, pay.getPrice());
        }
        owedamount = ComputeUtil.sub(billlist.getTotalconsume(), paidamount);

      } else {
        List<PaymentListReq> paymentlist_b = new ArrayList<>();

        // Collects the payments that match every discount kind set on the bill, although discount
        // holds only the first kind found.
        if (alipayprice != -1) {
          List<PaymentListReq> collect = paymentlist_c.stream().filter(i -> (i.getPmid() == 1 || i.getPmid() == 9) && i.getPmtype() == 3).collect(Collectors.toList());
          paymentlist_b.addAll(collect);
        }
        if (couponsprice != -1) {
          List<PaymentListReq> collect = paymentlist_c.stream().filter(i -> i.getPmid() == 7 && i.getPmtype() == 4).collect(Collectors.toList());
          paymentlist_b.addAll(collect);
        }
        if (membercouponsprice != -1) {
          List<PaymentListReq> collect = paymentlist_c.stream().filter(i -> i.getPmid() == 1002 && i.getPmtype() == 2).collect(Collectors.toList());
          paymentlist_b.addAll(collect);
        }
        if (papercouponsprice != -1) {
          List<PaymentListReq> collect = paymentlist_c.stream().filter(i -> i.getPmtype() == 8).collect(Collectors.toList());
          paymentlist_b.addAll(collect);
        }
        if (integralcashprice != -1) {
          List<PaymentListReq> collect = paymentlist_c.stream().filter(i -> i.getPmid() == 1001 && i.getPmtype() == 2).collect(Collectors.toList());
          paymentlist_b.addAll(collect);
        }

        if (!Utils.isListNull(paymentlist_b)) {
          double paidamount_d = 0;
          for (PaymentListReq pay : paymentlist_b) {
            paidamount_d = ComputeUtil.add(paidamount_d, pay.getPrice());
          }

          // When those payments cover the discount, only the discount amount counts toward paid.
          // Example: payments 100, discount-type payments 30, discount 20 gives paid = 100 - 30 +
          // 20 = 90.
          if (paidamount_d >= discount) {
            for (PaymentListReq pay : paymentlist_c) {
              paidamount = ComputeUtil.add(paidamount, pay.getPrice());
            }
            paidamount = ComputeUtil.add(ComputeUtil.sub(paidamount, paidamount_d), discount);
            owedamount = ComputeUtil.sub(billlist.getTotalconsume(), paidamount);

          } else {
            for (PaymentListReq pay : paymentlist_c) {
              paidamount = ComputeUtil.add(paidamount, pay.getPrice());
            }
            owedamount = ComputeUtil.sub(billlist.getTotalconsume(), paidamount);
          }
        } else {
          for (PaymentListReq pay : paymentlist_c) {
            paidamount = ComputeUtil.add(paidamount, pay.getPrice());
          }
          owedamount = ComputeUtil.sub(billlist.getTotalconsume(), paidamount);
        }
      }

      if (owedamount <= 0 && billlist.getPaylines() > 0 && discount != -1) {
        paidamount = 0;
        for (PaymentListReq pay : paymentlist_c) {
          paidamount = ComputeUtil.add(paidamount, pay.getPrice());
        }
        owedamount = ComputeUtil.sub(billlist.getTotalconsume(), paidamount);
      }
    }
    // A negative owed amount prints as 0.00, while paid is printed unclamped.
    headData.setOwedamount(owedamount < 0 ? "0.00" : String.format("%.2f", owedamount));
    headData.setPaidamount(String.format("%.2f", paidamount));
  }

	/*
	 * Builds the dish section of the pre-check receipt for a bill. The only public entry shown returns
	 * the text directly.
	 */

    /**
     * Returns the dish section as one string with "\r\n" line breaks, or "" when the list is null
     * or empty. Top-level dishes are split into a discount group, printed first, and a
     * non-discount group, printed second. Each row carries a number, markers, name/spec, quantity,
     * optional unit price and amount, and may be followed by category and group subtotal lines.
     * billhui must not be null, because its dstype is read even when handleDb is true.
     */
    @Override
    public String getPosDishesDate(int printBlName, boolean handleDb, Billlist billhui,
                                   List<Billdetailedlist> billdetailedlists, Table table, int flag, int billType, int categoryFlag, int papertype) {
        // Counts print without trailing zeros: 2.0 prints as "2" and 1.25 stays "1.25".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        //打印菜品信息
        if (billdetailedlists == null || billdetailedlists.size() == 0) {
            return "";
        }
        int pdtype = 0;
        // Widths default to 80 mm paper, and only papertype 58 switches to the narrow widths. The
        // unit-price column prints only for exactly 80, so any other value gets the 80 mm widths
        // without that column.
        int size = 41; //58纸宽为32，80纸宽为41
        int categorysize = 36; //58纸宽为28，80纸宽为36
        int categorylastsize = 40; //58纸宽为32，80纸宽为40
        int cheapsize = 16; //58纸宽为8，80纸宽为16
        int notcheapsize = 14; //58纸宽为6，80纸宽为14

        if (papertype == 58) {
            size = 32;
            categorysize = 28;
            categorylastsize = 32;
            cheapsize = 8;
            notcheapsize = 6;
        }

        String dishesDataStr = ""; //格式化之后的加菜数据

        Dictionary dictionaryData = new Dictionary();
        Practice practice = new Practice(); //加菜做法
        Reportcategory reportcategory = new Reportcategory(); // 打印分类

        String dishesName = "";   //菜品名称
        double dishesCount = 0;   //菜品数量
        double cheapricetotal = 0;  //参与折扣小计
        double notcheapricetotal = 0;  //不参与折扣小计

        String cheaptotalstr = "";  //参与折扣
        String notcheaptotalstr = "";  //不参与折扣

        String dishesPrice = "";  //菜品价格
        String dishesTotalPrice = ""; //菜品总价
        String blankStr = "";     //空格字符串
        String rcStr = "";        //打印分类
        int rcid = 0;                 //打印分类id
        int dishesnumber = 0;       //加菜编号
        String rcName = "";      //打印分类名称
        double rcAmount = 0;       //打印分类金额

        // The header uses widths 18, 5, 8 and 9. Every row pads quantity, price and amount with
        // the same 5, 8 and 9, so the columns line up with the header.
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

        // The separator is as wide as the paper line: 41 dashes on 80 mm, 32 on 58 mm.
        for (int i = 0; i < size; i++) {
            dishesDataStr = dishesDataStr + "-";
        }
        dishesDataStr = dishesDataStr + "\r\n";

        //获取结算方式类型
        int dstype = 0;
        dstype = billhui.getDstype();
        Bill bill = new Bill();
        Billlist billlist = new Billlist();
        if (!handleDb) {
            if (billType == 0) {
                billlist = billhui;
            } else {
                BeanUtils.copyProperties(billhui, bill);
            }
        } else {
            if (billType == 0) {
                billlist = billlistDao.get(billdetailedlists.get(0).getBillid());
            } else {
                bill = billDao.get(billdetailedlists.get(0).getBillid());
            }
        }

        List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<Billdetailedlist>();
        List<Billdetailedlist> billdetaileds = new ArrayList<Billdetailedlist>();
        //对菜品数据进行参与折扣菜品和不参与折扣菜品筛选
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            // Only top-level rows are classified here. A package child (non-empty packageitemid)
            // joins a group only by being appended right after its parent, so it prints directly
            // under the parent and in the parent's group.
            if (billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0) {
                //参与折扣
                if (dstype == 3 && !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag() != 1) {

                    Cheapbilldetaileds.add(billdetailedlist);

                    //加菜是套餐
                    if (billdetailedlist.getPackageflag() == 1) {
                        Cheapbilldetaileds.addAll(billdetailedlists.stream()
                                .filter(detail -> billdetailedlist.getBilldetailedid().equals(detail.getPackageitemid()))
                                .collect(Collectors.toList()));
                    }
                } else if (billdetailedlist.getDiscount() == 100 && billdetailedlist.getFullcutflag() != 1) {

                    billdetaileds.add(billdetailedlist);

                    //加菜是套餐
                    if (billdetailedlist.getPackageflag() == 1) {

                        billdetaileds.addAll(billdetailedlists.stream()
                                .filter(detail -> billdetailedlist.getBilldetailedid().equals(detail.getPackageitemid()))
                                .collect(Collectors.toList()));
                    }
                } else {
                    // dandiscountflag 1 sends a dish to the non-discount group whatever its
                    // discount.
                    if(billdetailedlist.getDandiscountflag() != 1) {
                        Cheapbilldetaileds.add(billdetailedlist);

                        //加菜是套餐
                        if (billdetailedlist.getPackageflag() == 1) {
                            Cheapbilldetaileds.addAll(billdetailedlists.stream()
                                    .filter(detail -> billdetailedlist.getBilldetailedid().equals(detail.getPackageitemid()))
                                    .collect(Collectors.toList()));
                        }
                    }else{
                        billdetaileds.add(billdetailedlist);
                    }
                }
            }
        }

        //参与折扣菜品打印
        for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
            rcStr = "";
            dishesName = "";   //菜品名称
            dishesCount = 0;  //菜品数量
            dishesPrice = "";  //菜品价格
            dishesTotalPrice = ""; //菜品总价
            blankStr = "";     //空格字符串
            double rpjiajiaAmount = 0;

            // Weighed dishes with no weight yet (czcount 0) are never printed. When flag is 0,
            // rows with a zero or negative count are dropped too. Any other flag keeps returns,
            // which get the (退) marker.
            if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (flag == 0 && billdetailedlist.getCount() <= 0)) {
                continue;
            }

            dishesName = dishesName + billdetailedlist.getDishesname();

            //当前加菜是套餐内菜品
            if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {

                //套餐内菜品名称前加缩进
                dishesName = "  --" + dishesName;
                //获取菜品数量与价格
                dishesCount = billdetailedlist.getCount();
                // Package children are priced by their markup rpjiajiaamount, not by their own
                // price. The package price itself is on the parent row.
                dishesPrice ="" + String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                dishesTotalPrice = "" + String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));

                //拼接菜品规格名称
                dishesName = splicingDnNameToDishesName(dishesName, handleDb, billdetailedlist);

                //菜品名称及对齐空格
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, null, blankStr);
                dishesDataStr = dishesDataStr + dishesNameAndBlank;

                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5); //空格
                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);

                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesPrice;
                }

                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9); //空格
                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + dishesTotalPrice;
                //当前是否是最后一条菜品数据
                if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    // The discount group's own subtotal line is printed only when a non-discount
                    // group follows. With a single group, only the category subtotal closes the
                    // list.
                    if (billdetaileds.size() > 0) {
                        //是否存在做法
                        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                            //每条数据结束加换行
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                // rcName itself gets the "****" prefix here. Mid-list subtotals
                                // add the prefix only to rcStr.
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                            // cheaptotalstr stays empty unless some top-level dish received a 会, 折
                            // or 满 marker. Without one, the group subtotal line is left out.
                            if (!"".equals(cheaptotalstr)) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize); //空格
                                dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    } else {
                        //是否存在做法
                        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                            //每条数据结束加换行
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        }
                    }
                } else {

                    //每条数据结束加换行
                    dishesDataStr = dishesDataStr + "\r\n";
                }
            } else {
                // Only top-level dishes advance the running number.
                dishesnumber = dishesnumber + 1;
                if (billdetailedlist.getPackageflag() == 1) {
                    // For a package parent, the children's markups (the sum of rpjiajiaamount ×
                    // count) are folded into the category amount, because child rows never add to
                    // rcAmount themselves.
                    rpjiajiaAmount = getRpjiajiaAmount(billdetailedlists, billType, handleDb, billdetailedlist);
                }
                //拼接菜品规格名称
                dishesName = splicingDnNameToDishesName(dishesName, handleDb, billdetailedlist);

                //获取菜品的特殊标记信息
                //①赠菜
                if (billdetailedlist.getFreeflag() == 1) {
                    dishesName = "(赠)" + dishesName;
                }
                //②退菜
                if (billdetailedlist.getCount() < 0) {
                    dishesName = "(退)" + dishesName;
                }
                //特价
                if (billdetailedlist.getFreeflag() != 1) {
                    // The special-offer marker applies only to dishes that are not free.
                    if (billdetailedlist.getSpecialOffer() == 1) {
                        dishesName = "(特)" + dishesName;
                    }
                }
                //③会员折扣或折扣价
                if (billType == 0) {
                    if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag() != 1) {
                        dishesName = "(会)" + dishesName;
                        cheaptotalstr = "****参与会员优惠菜品小计";
                        notcheaptotalstr = "****不参与会员优惠菜品小计";
                    } else if (billdetailedlist.getDiscount() != 100) {
                        dishesName = "(折)" + dishesName;
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                } else {
                    if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag() != 1) {
                        dishesName = "(会)" + dishesName;
                        cheaptotalstr = "****参与会员优惠菜品小计";
                        notcheaptotalstr = "****不参与会员优惠菜品小计";
                    } else if (billdetailedlist.getDiscount() != 100) {
                        dishesName = "(折)" + dishesName;
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                }
                //④满减
                if ((billdetailedlist.getFullcutflag() == 1)) {
                    dishesName = "(满)" + dishesName;
                    cheaptotalstr = "****参与满减优惠菜品小计";
                    notcheaptotalstr = "****不参与满减优惠菜品小计";
                }

                //获取菜品数量与价格
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                    dishesCount = billdetailedlist.getCount(); //称重
                    dishesPrice = String.format("%.2f", 0.00);
                    dishesTotalPrice = String.format("%.2f", 0.00);

                    cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                } else if (billdetailedlist.getIsnoweighing() == 1) {
                    // For weighed dishes the quantity printed and charged is the weight czcount.
                    dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount(); //称重
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                    // "== 0 ? 0" turns a negative zero into plain 0, so the amount prints "0.00"
                    // rather than "-0.00". For example, a count of 0 times a price of -2 gives
                    // -0.0.
                    dishesTotalPrice =  String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());

                    // The subtotal adds the amount already rounded to two decimals, so it matches
                    // the sum of the printed lines. Two lines of 1 × 0.333 print 0.33 each and
                    // total 0.66, where adding raw values would print 0.67.
                    cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                } else {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice =  String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f",dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());

                    cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                }

                if (categoryFlag == 1) {
                    //不读库时从菜品的打印分类信息中获取
                    if (printBlName == 1 && !handleDb) {
                        if (!StringUtils.isEmpty(billdetailedlist.getRcInformation())) {
                            JSONObject rcInfoObj = JSON.parseObject(billdetailedlist.getRcInformation());
                            rcName = rcInfoObj.getString("dishestypem");
                            rcAmount = rcInfoObj.getDoubleValue("dishesamounts");
                            categorysize = rcInfoObj.getIntValue("dishescountm");
                        }
                    } else {
                        // Otherwise rows are grouped by the parent of their report category. rcid
                        // 0 means no category is open yet. A change of fatherid first emits the
                        // previous category's subtotal, padded to categorysize, above the current
                        // row, and then starts the new amount.
                        reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                        if (rcid == 0) {
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            rcAmount = Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                        } else {
                            if (rcid != reportcategory.getFatherid()) {
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorysize); //空格
                                rcStr = rcStr + "****" + rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                rcStr = rcStr + "\r\n";

                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                                dishesDataStr = dishesDataStr + rcStr;
                            } else {
                                // Consecutive dishes under the same parent category keep adding to
                                // one subtotal, each including any package markup.
                                rcAmount += Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                            }
                        }
                    }
                }
                // The number counts only top-level dishes and runs on from the discount group into
                // the non-discount group. Package children and practice rows get no number.
                dishesName = dishesnumber + "." + dishesName;
                //菜品名称及对齐空格
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, null, blankStr);
                dishesDataStr = dishesDataStr + dishesNameAndBlank;

                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5); //空格

                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);

                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesPrice;
                }

                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9); //空格
                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + dishesTotalPrice;

                //当前是否是最后一条菜品数据
                if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    //是否有做法信息
                    if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                        //每条数据结束加换行
                        dishesDataStr = dishesDataStr + "\r\n";
                    } else {
                        if (billdetaileds.size() > 0) {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                            if (!"".equals(cheaptotalstr)) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize); //空格
                                dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        }
                    }
                } else {
                    //每条数据结束加换行
                    dishesDataStr = dishesDataStr + "\r\n";
                }
            }

            //当前加菜是否存在做法
            if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                String prs = getpraticenamesforname(billdetailedlist.getPracticeid());
                if (practice != null) {
                    dishesName = "做法:" + prs;
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0)) {
                        dishesCount = billdetailedlist.getCount(); //称重
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);

                        cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                    } else {
                        //根据做法方式计算菜品价格
                        if (billdetailedlist.getPracticetype() == 0) {
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);

                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {
                            dishesCount = billdetailedlist.getValuationcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);

                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        }
                    }

                    //菜品名称及对齐空格
                    String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, null, blankStr);
                    dishesDataStr = dishesDataStr + dishesNameAndBlank;

                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                    if (papertype == 80) {
                        blankStr = ComputeUtil.getBlank(dishesPrice, 8); //空格
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesPrice;
                    }
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;

                    // The practice amount adds to the open category amount, including the 0.00 of
                    // package children.
                    rcAmount = rcAmount + Double.valueOf(dishesTotalPrice);

                    //当前是否是最后一条菜品数据
                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                        if (billdetaileds.size() > 0) {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                            if (!"".equals(cheaptotalstr)) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize); //空格
                                dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;

                                dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        }
                    } else {
                        //每条数据结束加换行
                        dishesDataStr = dishesDataStr + "\r\n";
                    }
                }
            }
        }

        //不参与折扣菜品打印
        rcid = 0;
        for (Billdetailedlist billdetailedlist : billdetaileds) {
            rcStr = "";
            dishesName = "";   //菜品名称
            dishesCount = 0;  //菜品数量
            dishesPrice = "";  //菜品价格
            dishesTotalPrice = ""; //菜品总价
            blankStr = "";     //空格字符串
            double rpjiajiaAmount = 0;

            if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (flag == 0 && billdetailedlist.getCount() <= 0)) {
                continue;
            }

            dishesName = dishesName + billdetailedlist.getDishesname();

            //当前加菜是套餐内菜品
            if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {

                //套餐内菜品名称前加缩进
                dishesName = "  --" + dishesName;
                //获取菜品数量与价格
                dishesCount = billdetailedlist.getCount();
                dishesPrice ="" + String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                dishesTotalPrice ="" + String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));
                // In this group a package child's amount also adds to the group subtotal.
                notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount)));

                //拼接菜品规格名称
                dishesName = splicingDnNameToDishesName(dishesName, handleDb, billdetailedlist);

                //菜品名称及对齐空格
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, null, blankStr);
                dishesDataStr = dishesDataStr + dishesNameAndBlank;

                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5); //空格
                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);

                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesPrice;
                }

                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9); //空格
                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + dishesTotalPrice;
                //当前是否是最后一条菜品数据
                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    if (Cheapbilldetaileds.size() > 0) {
                        //是否存在做法
                        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                            //每条数据结束加换行
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                            // The non-discount subtotal prints only when a discount group came
                            // before it and a label was set by a marked discount-group dish. This
                            // loop never sets the labels itself.
                            if (!"".equals(notcheaptotalstr)) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize); //空格
                                dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                // No line break follows this subtotal, so the returned text ends
                                // on it.
                                dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                            }
                        }
                    } else {
                        //是否存在做法
                        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                            //每条数据结束加换行
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        }
                    }
                } else {
                    //每条数据结束加换行
                    dishesDataStr = dishesDataStr + "\r\n";
                }
            } else {
                dishesnumber = dishesnumber + 1;
                if (billdetailedlist.getPackageflag() == 1) {
                    rpjiajiaAmount = getRpjiajiaAmount(billdetailedlists, billType, handleDb, billdetailedlist);
                }
                //拼接菜品规格名称
                dishesName = splicingDnNameToDishesName(dishesName, handleDb, billdetailedlist);

                //获取菜品的特殊标记信息
                //①赠菜
                if (billdetailedlist.getFreeflag() == 1) {
                    dishesName = "(赠)" + dishesName;
                }
                //②满减
                if (billdetailedlist.getFullcutflag() == 1) {
                    dishesName = "(满)" + dishesName;
                }
                //③退菜
                if (billdetailedlist.getCount() < 0) {
                    dishesName = "(退)" + dishesName;
                }
                //④特价
                if (billdetailedlist.getFreeflag() != 1) {
                    if (billdetailedlist.getSpecialOffer() == 1) {
                        dishesName = "(特)" + dishesName;
                    }
                }
                // Marker order here is 赠, 满, 退, 特, then 会/折, so a free full-cut dish prints as
                // "(满)(赠)name/spec".
                if (billType == 0) {
                    if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag() != 1) {
                        dishesName = "(会)" + dishesName;
                    } else if (billdetailedlist.getDiscount() != 100) {
                        dishesName = "(折)" + dishesName;
                    }
                } else {
                    if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag() != 1) {
                        dishesName = "(会)" + dishesName;
                    } else if (billdetailedlist.getDiscount() != 100) {
                        dishesName = "(折)" + dishesName;
                    }
                }

                //获取菜品数量与价格
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                    dishesCount = billdetailedlist.getCount(); //称重
                    dishesPrice = String.format("%.2f", 0.00);
                    dishesTotalPrice = String.format("%.2f", 0.00);

                    notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                } else if (billdetailedlist.getIsnoweighing() == 1) {
                    dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount(); //称重
                    dishesPrice =  String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f",dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());

                    notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                } else {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f",dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());

                    notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                }

                if (categoryFlag == 1) {
                    //不读库时从菜品的打印分类信息中获取
                    if (printBlName == 1 && !handleDb) {
                        if (!StringUtils.isEmpty(billdetailedlist.getRcInformation())) {
                            JSONObject rcInfoObj = JSON.parseObject(billdetailedlist.getRcInformation());
                            rcName = rcInfoObj.getString("dishestypem");
                            rcAmount = rcInfoObj.getDoubleValue("dishesamounts");
                            categorysize = rcInfoObj.getIntValue("dishescountm");
                        }
                    } else {
                        reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                        if (rcid == 0) {
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            rcAmount = Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                        } else {
                            if (rcid != reportcategory.getFatherid()) {
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorysize); //空格
                                rcStr = rcStr + "****" + rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                rcStr = rcStr + "\r\n";

                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                                dishesDataStr = dishesDataStr + rcStr;
                            } else {
                                rcAmount += Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                            }
                        }
                    }
                }
                dishesName = dishesnumber + "." + dishesName;
                //菜品名称及对齐空格
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, null, blankStr);
                dishesDataStr = dishesDataStr + dishesNameAndBlank;

                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5); //空格

                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);

                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesPrice;
                }

                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9); //空格
                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + dishesTotalPrice;

                //当前是否是最后一条菜品数据
                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    if (Cheapbilldetaileds.size() > 0) {
                        //是否有做法信息
                        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                            //每条数据结束加换行
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                            if (!"".equals(notcheaptotalstr)) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize); //空格
                                dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                            }
                        }
                    } else {
                        //是否存在做法
                        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                            //每条数据结束加换行
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        }

                    }
                } else {
                    //每条数据结束加换行
                    dishesDataStr = dishesDataStr + "\r\n";
                }
            }

            //当前加菜是否存在做法
            if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                String prs = getpraticenamesforname(billdetailedlist.getPracticeid());
                if (!"".equals(prs)) {
                    dishesName = "做法:" + prs;
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0)) {
                        dishesCount = billdetailedlist.getCount(); //称重
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);

                        notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                    } else {
                        //根据做法方式计算菜品价格
                        if (billdetailedlist.getPracticetype() == 0) {
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);

                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {
                            dishesCount = billdetailedlist.getValuationcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);

                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        }
                    }

                    //菜品名称及对齐空格
                    String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, null, blankStr);
                    dishesDataStr = dishesDataStr + dishesNameAndBlank;

                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                    if (papertype == 80) {
                        blankStr = ComputeUtil.getBlank(dishesPrice, 8); //空格
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesPrice;
                    }
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;

                    rcAmount = rcAmount + Double.valueOf(dishesTotalPrice);

                    //当前是否是最后一条菜品数据
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                        if (categoryFlag == 1) {
                            dishesDataStr = dishesDataStr + "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                            rcStr = rcName + "小计";
                            rcStr = rcStr + blankStr;
                            rcStr = rcStr + String.format("%.2f", rcAmount);
                            dishesDataStr = dishesDataStr + rcStr;
                            // After the last non-discount practice row, the category subtotal
                            // comes first, then the group subtotal. The group subtotal still needs
                            // a prior discount group and a label.
                            if (Cheapbilldetaileds.size() > 0 && !"".equals(notcheaptotalstr)) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize); //空格
                                dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                            }
                        } else {
                            if (Cheapbilldetaileds.size() > 0 && !"".equals(notcheaptotalstr)) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize); //空格
                                dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                            }
                        }
                    } else {
                        //每条数据结束加换行
                        dishesDataStr = dishesDataStr + "\r\n";

                    }
                }
            }
        }


        List<DishesData> dishesDatas = new ArrayList<>();
        DishesData dishesData = new DishesData();
        dishesData.setRemark(dishesDataStr);
        dishesDatas.add(dishesData);
        return dishesDataStr;
    }



    /**
     * Returns the total markup of a package's children: rpjiajiaamount × count summed over the
     * rows whose packageitemid is this dish's id. Children at 2.00 × 1 and 3.00 × 2 give 8.00, and
     * no children give 0. AtomicReference holds the sum because a lambda cannot assign a local
     * variable. With handleDb the value is read from the database instead, from the
     * billdetailedlist table for billType 0 and from the billdetailed table otherwise.
     */
    public double getRpjiajiaAmount(List<Billdetailedlist> billdetailedlists, int billType,boolean handleDb,Billdetailedlist billdetailedlist ){
        double rpjiajiaAmount;
        if(!handleDb){
            AtomicReference<Double> rpjj = new AtomicReference<>((double) 0);
            billdetailedlists.stream().filter(
                            bdl -> billdetailedlist.getBilldetailedid().equals(bdl.getPackageitemid()))
                    .forEach(item -> rpjj.set(ComputeUtil.add(rpjj.get(), ComputeUtil.mul(item.getRpjiajiaamount(), item.getCount()))));
            rpjiajiaAmount = rpjj.get();
        }else {
            //从数据库获取套餐内菜品的加价金额
            if (billType == 0) {
                rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
            } else {
                rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
            }
        }
        return rpjiajiaAmount;
    }

    /**
     * Appends "/" and the spec name to dishesName. Without database access the row's own dnname is
     * always appended. With database access the suffix is added only when the dish has more than
     * one price on its menu and the dictionary entry exists; otherwise the name is returned
     * unchanged.
     */
    public String splicingDnNameToDishesName(String dishesName,boolean handleDb,
                                              Billdetailedlist billdetailedlist){

        //在菜品名称后拼接字典名称，读库时仅在菜品有多个价格时拼接
        if(!handleDb){
            dishesName = dishesName + "/" + billdetailedlist.getDnname();
        }else {
            // A dish with zero or one price on the menu keeps its plain name.
            List<Menudishesprice> menudishesprice  = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),billdetailedlist.getMenuid());
            if(menudishesprice.size()>1) {
                Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                if (dictionary != null) {
                    dishesName = dishesName + "/" + dictionary.getDnname();
                }
            }
        }

        return dishesName;
    }

	/*
	 * Spring service that renders the dish section of a checkout receipt as fixed-width plain text.
	 * Column widths are counted in characters, and text length is judged by its GBK byte count. The
	 * finished text is returned inside a one-element JSON array of DishesData.
	 */

    // flag=0为结账打印
	// flag=1为反结账打印
	// papertype纸张类型
	// printType 1 代表打印实价，否则打印原价
	// categoryflag类别打印标识
	// secondLanguage副语言
	private String getDishesDate2(int printBlName, int printRemarkType, boolean handleDb, Billlist billhui,
			List<Billdetailedlist> billdetailedlists, Table table, int flag, int billType, int categoryFlag,
			int papertype, Language language, int secondLanguage, int printType) {
		// Builds the dish block: a header row, a dash rule, then either the topping layout or two
		// groups. Cheapbilldetaileds holds lines that take part in a discount and billdetaileds
		// holds the rest; each group can end with category and group subtotal lines. The optional
		// trailing digits in this pattern drop zeros from quantities, so 2.0 prints as "2" and 1.5
		// as "1.5".
		DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
		// A null or empty list returns "" before any lookup, so billhui and language may be null
		// only in that case. Every other path dereferences them.
		if (billdetailedlists != null && billdetailedlists.size() != 0) {
			int pdtype = 0;
			// size is the line width in characters: 32 for papertype 58, and 40 for papertype 80
			// or any other value. It drives the dash rule and the right-aligned subtotal lines.
			int size = 40;
			if (papertype == 58) {
				size = 32;
			} else if (papertype == 80) {
				size = 40;
			}
			// Any positive meal flag on the bill becomes 1. The value is only passed on to
			// getBilldetaillist for per-member rows.
			int isglmealmark = 0;
			if (billhui.getMealflag() > 0) {
				isglmealmark = 1;
			}
			String dishesDataStr = "";
			Dictionary dictionary = new Dictionary();
			Practice p = new Practice();
			Reportcategory reportcategory = new Reportcategory();
			String dishesName = "";
			double dishesCount = 0.00;
			String dishesPrice = "";
			String dishesTotalPrice = "";
			String cheaptotalstr = "";
			String notcheaptotalstr = "";
			double cheaptotalprice = 0.00;
			double notcheaptotalprice = 0.00;
			int dishesnumber = 0;
			String blankStr = "";
			String rcStr = "";
			int rcid = 0;
			String rcName = "";//报表类别名称
			double rcAmount = 0.00;// 报表类别总合

			// 表头：菜名 数量 原价/会员价 金额
		      blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
		    		  language.getCountry(),"Dishname"), 9);
					dishesDataStr = dishesDataStr + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Dishname");
					dishesDataStr = dishesDataStr + blankStr;
				    blankStr = ComputeUtil.getBlank("", 1);
				    dishesDataStr = dishesDataStr + blankStr;
				  
				    dishesDataStr = dishesDataStr + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Quantity");
				    blankStr = ComputeUtil.getBlank("", 2);
					dishesDataStr = dishesDataStr + blankStr;
					
				    blankStr = ComputeUtil.getBlank("", 2);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Originalprice/memberprice");
				    blankStr = ComputeUtil.getBlank("", 3);
					dishesDataStr = dishesDataStr + blankStr;
					
				    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Amount"), 8);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Amount");
					dishesDataStr = dishesDataStr + "\r\n";
				
			// The loop runs while i <= size, so the rule is size + 1 dashes: 41 at width 40 and 33
			// at width 32.
			for (int i = 0; i <= size; i++) {
				dishesDataStr = dishesDataStr + "-";
			}

			dishesDataStr = dishesDataStr + "\r\n";
			
			// A single topping line (toppingflag 1) sends the whole list to getToppingDishesPrint,
			// and none of the grouping below runs. The second language is looked up only when
			// secondLanguage is non-zero; otherwise null is passed.
			if(billdetailedlists.stream().filter(i -> (i.getToppingflag() == 1)).count() > 0) {
				// 有加料菜品的单独处理
				dishesDataStr = dishesDataStr + billPrePrintService.getToppingDishesPrint(billdetailedlists, flag == 1, language, secondLanguage != 0 ? languageDao.getLanguageByid(secondLanguage) : null, categoryFlag == 1, papertype, true, false, 0, printType);
			}else {
				int dstype = 0;
				// dstype 3 is one of the conditions that places a line in the member-discount
				// group and picks the member-discount subtotal labels.
				dstype = billhui.getDstype();
				Bill bill = new Bill();
				Billlist billlist = new Billlist();
				if (handleDb == false) {
					if (billType == 0) {
						billlist = billhui;
					} else {
						BeanUtils.copyProperties(billhui, bill);
					}
				} else {
					if (billType == 0) {
						// When reading from the database, the bill id is taken from the first
						// line. All lines are expected to belong to that bill.
						billlist = billlistDao.get(billdetailedlists.get(0).getBillid());
					} else {
						bill = billDao.get(billdetailedlists.get(0).getBillid());
					}
				}
				List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<Billdetailedlist>();
				List<Billdetailedlist> billdetaileds = new ArrayList<Billdetailedlist>();
				List<Billdetailedlist> mealdishes = new ArrayList<Billdetailedlist>();
				
				// If any line has mealmark 1, no split is made. Every line, children included,
				// goes to billdetaileds and Cheapbilldetaileds stays empty, so only the second
				// loop prints.
				mealdishes = billdetailedlists.stream().filter(i -> (i.getMealmark() == 1))
						.collect(Collectors.toList());
				// 多人套餐
				if (mealdishes.size() == 0) {
					for (Billdetailedlist billdetailedlist : billdetailedlists) {
						// Only top-level lines (empty packageitemid) are classified. Package
						// children are appended right after their parent so they print beneath it
						// and fall into the parent's group.
						if (billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0) {
							// Classification is tried in order. Member discount (dstype 3,
							// discount not 100 or price differs from pricea, not free, not special
							// offer, not single-discounted) goes to the discount group. A discount
							// of exactly 100 without full-cut goes to the plain group, and so does
							// a single discount without full-cut. Everything else, including every
							// full-cut line, goes to the discount group. Example: discount 90,
							// dstype 2, dandiscountflag 0 lands in the discount group.
							if (dstype == 3 && (billdetailedlist.getDiscount() != 100.0
									|| !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0
									&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
									&& billdetailedlist.getDandiscountflag() != 1) {
								Cheapbilldetaileds.add(billdetailedlist);
								if(billdetailedlist.getPackageflag() == 1) {
									Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(i -> (i.getPackageitemid().equals(billdetailedlist.getBilldetailedid()))).collect(Collectors.toList()));
									//结账时如果是多份（成人1，小孩1）单独处理
									if(billdetailedlist.getCount() >1) {
										for (Billdetailedlist b : billdetailedlists) {
											if (b.getPackagezfflag() == 2 || b.getPackagezfflag() == 1) {
												List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getPackageitemid()))).collect(Collectors.toList());
												if(a.size() == 0){
													if (billType == 0) {
														Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid()) ;
														if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
															Cheapbilldetaileds.add(b) ;
														}
													}else {
														Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid()) ;
														if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
															Cheapbilldetaileds.add(b) ;
														}
													}
												}
											}
										}
									}
									
								}
							}else if(billdetailedlist.getDiscount() == 100.0 && billdetailedlist.getFullcutflag() != 1) {
								billdetaileds.add(billdetailedlist) ;
								if(billdetailedlist.getPackageflag() == 1) {
									billdetaileds.addAll(billdetailedlists.stream().filter(i -> (i.getPackageitemid().equals(billdetailedlist.getBilldetailedid()))).collect(Collectors.toList()));
									//结账时如果是多份（成人1，小孩1）单独处理
									if(billdetailedlist.getCount() >1) {
										for (Billdetailedlist b : billdetailedlists) {
											if (b.getPackagezfflag() == 2 || b.getPackagezfflag() == 1) {
												List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getPackageitemid()))).collect(Collectors.toList());
												if(a.size() == 0){
													if (billType == 0) {
														Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid()) ;
														if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
															billdetaileds.add(b) ;
														}
													}else {
														Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid()) ;
														if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
															billdetaileds.add(b) ;
														}
													}
												}
											}
										}
									}
								}
							}else if(billdetailedlist.getDandiscountflag() == 1 && billdetailedlist.getFullcutflag() != 1) {
								billdetaileds.add(billdetailedlist) ;
								if(billdetailedlist.getPackageflag() == 1) {
									billdetaileds.addAll(billdetailedlists.stream().filter(i -> (i.getPackageitemid().equals(billdetailedlist.getBilldetailedid()))).collect(Collectors.toList()));
									//结账时如果是多份（成人1，小孩1）单独处理
									if(billdetailedlist.getCount() >1) {
										for (Billdetailedlist b : billdetailedlists) {
											if (b.getPackagezfflag() == 2 || b.getPackagezfflag() == 1) {
												List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getPackageitemid()))).collect(Collectors.toList());
												if(a.size() == 0){
													if (billType == 0) {
														Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid()) ;
														if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
															billdetaileds.add(b) ;
														}
													}else {
														Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid()) ;
														if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
															billdetaileds.add(b) ;
														}
													}
												}
											}
										}
									}
								}
							}else {
								Cheapbilldetaileds.add(billdetailedlist);
								if(billdetailedlist.getPackageflag() == 1) {
									Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(i -> (i.getPackageitemid().equals(billdetailedlist.getBilldetailedid()))).collect(Collectors.toList()));
									//结账时如果是多份（成人1，小孩1）单独处理
									if(billdetailedlist.getCount() >1) {
										for (Billdetailedlist b : billdetailedlists) {
											if (b.getPackagezfflag() == 2 || b.getPackagezfflag() == 1) {
												List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getPackageitemid()))).collect(Collectors.toList());
												if(a.size() == 0){
													if (billType == 0) {
														Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid()) ;
														if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
															Cheapbilldetaileds.add(b) ;
														}
													}else {
														Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid()) ;
														if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
															Cheapbilldetaileds.add(b) ;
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
				} else {
					billdetaileds.addAll(billdetailedlists);
				}

				// 参与优惠的菜品集合
				for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
					double rpjiajiaAmount = 0.00;
					String name = billdetailedlist.getDishesname();
					if (billdetailedlist.getMealmark() == 1) {
						List<BilldetailedMember> billdetailedMember = billdetailedMemberDao
								.getByBillForprint(billdetailedlist);
						if (billdetailedMember != null && billdetailedMember.size() > 0) {
							double rcamountjl = rcAmount;
							rcAmount = 0;
							for (BilldetailedMember b : billdetailedMember) {
								if (b.getPayflag() == 1) {
									continue;
								} else {
									Billdetailedlist billdetailed  = new Billdetailedlist();
									billdetailed.setDishesname((b.getMembername()+"-"+name));
									getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed, isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(),
											billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());
									String ptintdishesinfo = getCheapbilldetailist(dishesTotalPrice, size, 0, billdetaileds,Cheapbilldetaileds,0,
											rcamountjl, rcName, rcid, billdetailed, flag, billType ,dishesnumber, table, dstype, categoryFlag,papertype,printType);
									if (ptintdishesinfo != null && !"".equals(ptintdishesinfo)) {
										reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
										rcid = reportcategory.getFatherid();
										rcName = languageDicService.baseDataTranslate(language.getLanguageid(),"reportcategory",reportcategory.getFatherid(),reportcategory.getFathername());
										if (printType == 1) {
											if(b.getFreeflag() == 1) {
												dishesTotalPrice = "0.00";
											}else if(b.getDandiscountflag() == 1) {
												dishesTotalPrice = String.format("%.2f",(b.getMembernum()*b.getPrice().doubleValue()==0d?0d:b.getMembernum()*b.getPrice().doubleValue()*(b.getDiscount()/100d)));
											}else {
												dishesTotalPrice = String.format("%.2f",(b.getMembernum()*b.getPrice().doubleValue()==0d?0d:b.getMembernum()*b.getPrice().doubleValue()));
											}
										} else {
											dishesTotalPrice = String.format("%.2f",(b.getMembernum()*b.getPricea().doubleValue()==0d?0d:b.getMembernum()*b.getPricea().doubleValue()));
										}
										if(dishesTotalPrice != null && !"".equals(dishesTotalPrice)) {
											rcAmount += (Double.valueOf(dishesTotalPrice) + rpjiajiaAmount);
										}
										dishesnumber++;

										dishesDataStr = dishesDataStr + ptintdishesinfo;
										if (Cheapbilldetaileds
												.get(Cheapbilldetaileds.size() - 1)
												.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
											dishesDataStr = dishesDataStr + "\r\n";
										}
									}
								}
							}
						}

					} else{
						// Lines with mealmark 2 are changed in place on the caller's objects. They
						// lose their package link and print as top-level lines with price,
						// original price and practice amount set to 0. The caller sees these
						// values after the method returns.
						if (billdetailedlist.getMealmark() == 2) {
							billdetailedlist.setPackageitemid(null);
							billdetailedlist.setPricea(0.00d);
							billdetailedlist.setPrice(0.00d);
							billdetailedlist.setPracticeamount(0.00d);
						} 
						
						// Per-line fields are reset here. The running state carries over from line
						// to line and must not be reset: dishesnumber, rcid, rcName, rcAmount,
						// cheaptotalprice and the two subtotal labels.
						rcStr = "";
						dishesName = "";
						String dishesRemark = "";
						dishesCount = 0.00;
						dishesPrice = "";
						dishesTotalPrice = "";
						blankStr = "";
						// Nothing prints for weigh-by-weight lines whose weighed count is 0. On a
						// first checkout (flag 0) lines with count 0 or less are also skipped. On
						// flag 1 negative counts print and get the withdraw marker.
						if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.00)
								|| (flag == 0 && billdetailedlist.getCount() <= 0.00)) {
							// 不打印称重方式为重量打印，称重后的数量为0的菜品 //第一次结账，不打印数量为0的菜品
						} else {
							dishesName = dishesName + billdetailedlist.getDishesname();
							dishesRemark = billdetailedlist.getRemark();
					
							
							// Package children print on one compact line, "-name[/spec]×qty" with
							// the amount at the right. Their unit price is rpjiajiaamount: 0 when
							// free, reduced by the single discount otherwise. Example: 5.00 at
							// discount 80 gives 5.00 - 0.20 × 5.00 = 4.00.
							if(billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
								dishesName = "-"+dishesName;
								dishesCount = billdetailedlist.getCount();	
								if (billdetailedlist.getFreeflag() == 1) {
									dishesPrice = String.format("%.2f", 0d);
								}else if(billdetailedlist.getDandiscountflag() == 1) {
									dishesPrice = String.format("%.2f", ComputeUtil.sub(billdetailedlist.getRpjiajiaamount(),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),billdetailedlist.getRpjiajiaamount())));
								}else {
									dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
								}
								// The ternary turns a product of -0.0 into 0, so "%.2f" prints
								// "0.00" and not "-0.00". Every count-times-price total below uses
								// the same guard.
								dishesTotalPrice = String.format("%.2f",(Double.parseDouble(dishesPrice)*dishesCount==0D?0D:Double.parseDouble(dishesPrice)*dishesCount));
								
								// Child amounts count toward both the group subtotal and the
								// current report-category subtotal.
								cheaptotalprice += Double.parseDouble(dishesTotalPrice);
								rcAmount += Double.parseDouble(dishesTotalPrice);
								
								// The name is cut to 14 characters before the spec and quantity
								// are appended, so the printed text can be longer than 14.
								dishesName = dishesName.length() > 14 ? dishesName.substring(0, 14)  : dishesName;
								
								List<Menudishesprice> menudishesprice = menudishespriceDao
										.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
								// The spec name is added only when the dish has more than one
								// price on this menu.
								if (menudishesprice.size() > 1) {
									dictionary = dictionaryDao.get(billdetailedlist.getDnid());
									dishesName = dishesName + "/"+languageDicService.baseDataTranslate(language.getLanguageid(),"dictionary",dictionary.getDnid(),dictionary.getDnname());
								}
								dishesName = dishesName + "×" + decimalFormat.format(dishesCount);
								
								dishesDataStr = dishesDataStr + dishesName;
								// A zero amount is left off, so free children show only name×qty.
								// When an amount is shown, the name and amount are padded together
								// to 39 columns.
								if(!"".equals(dishesTotalPrice) && !"0.00".equals(dishesTotalPrice)) {
									blankStr = ComputeUtil.getBlank(dishesName+dishesTotalPrice, 39);
									dishesDataStr = dishesDataStr + blankStr;
									dishesDataStr = dishesDataStr + dishesTotalPrice;
								}
								// The second-language name goes on its own line, indented two
								// spaces. It prints only when a second language is set and differs
								// from the bill language.
								if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
									
									dishesDataStr = dishesDataStr +"\r\n";
									dishesDataStr = dishesDataStr + "  "+languageDicService.baseDataTranslate(secondLanguage,"dishes",billdetailedlist.getDishesid(),billdetailedlist.getDishesname());
								}
								
								// The last line of the discount group ends with a line break only
								// if practices follow or the plain group has lines. Otherwise the
								// block stays open for what comes next.
								if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
										.equals(billdetailedlist.getBilldetailedid()))  {
									// Any practiceid other than "0", null included, takes the
									// practice branch.
									if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
										dishesDataStr = dishesDataStr + "\r\n";
									} else {
										if(billdetaileds != null && billdetaileds.size() > 0) {
											dishesDataStr = dishesDataStr + "\r\n";
										}
									}
								} else {
									dishesDataStr = dishesDataStr + "\r\n";
								}
								if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
									
									// An empty practice string prints nothing. The helper receives
									// the "Practice:" key, which it is given for the label.
									String prs = getPraticenamesForPreOrCheckout(String.valueOf(billdetailedlist.getPracticeid()),language,"Practice:");
									if (!"".equals(prs)) {
										
										dishesName = " "+prs;
										// packageitemid is non-empty in this branch, so practices
										// on package children print without an amount and leave
										// the subtotals unchanged.
										if((billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0) && billdetailedlist.getPracticeamount() != 0d) {
											//是否称重打印为重量方式且称重后为0数量不打印 或者套餐分组菜品打印为数量为0
											if((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.00) || (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0)) {
												dishesCount = billdetailedlist.getCount();
												dishesPrice = String.format("%.2f", 0D);
												dishesTotalPrice = String.format("%.2f", 0D);
												
												cheaptotalprice += Double.parseDouble(String.format("%.2f", 0D));
											}else {
												if(billdetailedlist.getPracticetype() == 0) {
													dishesCount = billdetailedlist.getCount();
												}else {
													dishesCount = billdetailedlist.getValuationcount();
												}
												dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
												if (printType == 1) {
													if(billdetailedlist.getFreeflag() == 1) {
														dishesTotalPrice = String.format("%.2f",0d);
													}else if(billdetailedlist.getDandiscountflag() == 1) {
														dishesTotalPrice = String.format("%.2f",ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount))));
													}else {
														dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
													}
												} else {
													dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
												}
												cheaptotalprice += Double.parseDouble(dishesTotalPrice);
											}
										}else {
											dishesTotalPrice = "";
										}
										
										// The GBK byte length stands in for printed width: CJK
										// characters count 2 and ASCII 1. Up to 28 bytes fits on
										// one line padded to 31. Longer text is wrapped by
										// newlineDishesnameforpackage with 28/14, and the padding
										// is sized from the last wrapped piece. If GBK is
										// unavailable, gbkLen stays 0 and the text is padded as if
										// short.
										if (dishesName.length() > 14) {
											int gbkLen = 0;
											try {
												gbkLen = dishesName.getBytes("GBK").length;
											} catch (UnsupportedEncodingException e) {
											}
											if(gbkLen <= 28 ) {
												blankStr = ComputeUtil.getBlank(dishesName, 31);
											}else {
												if ("en".equals(language.getLanguage())) {
													blankStr = ComputeUtil.getBlank(makelinefeedend(dishesName), 31);
												}else {
													// The tail's start index is (gbkLen / 28) × 14
													// characters. Example: 20 CJK characters are 40
													// bytes; 40 / 28 = 1, so the padding is sized from
													// characters 14 onward, with four leading spaces.
													blankStr = ComputeUtil.getBlank("    "+dishesName.substring(gbkLen/28*14), 31);
												}
												dishesName = newlineDishesnameforpackage(dishesName,papertype,0,language,28,14);
											}
								    	   
								        } else {
								    	dishesName = dishesName.length() > 14 ? dishesName.substring(0, 14)  : dishesName;
								    	blankStr = ComputeUtil.getBlank(dishesName, 31);
								        }
										
										
										
										dishesDataStr = dishesDataStr + dishesName;
										dishesDataStr = dishesDataStr + blankStr;
										
										if(!"".equals(dishesTotalPrice) && !"0d".equals(dishesTotalPrice)) {
											blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
											dishesDataStr = dishesDataStr + blankStr;
											dishesDataStr = dishesDataStr + dishesTotalPrice;
										}
									    // Practice amounts join the running category subtotal, so
									    // a category total includes its dishes' practices.
									    if (!StringUtils.isEmpty(dishesTotalPrice)) {
									    	rcAmount += Double.valueOf(dishesTotalPrice);
									    }
									    // After the last discount-group line, the category
									    // subtotal prints when categoryFlag is 1. The group
									    // subtotal prints only when the plain group is non-empty
									    // and a subtotal label was set.
									    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
												.equals(billdetailedlist.getBilldetailedid()))  {
											if(billdetaileds != null && billdetaileds.size() > 0) {									
												 if(categoryFlag == 1) {
													 dishesDataStr = dishesDataStr + "\r\n";
													  // The "****" prefix is added to rcName itself. The
													  // plain group overwrites rcName when its first line
													  // restarts the category chain; a repeat here before
													  // that would stack the prefix.
													  rcName = "****" + rcName;
													  // The whole subtotal text, label plus amount, is
													  // padded to the full width, so the amount ends at
													  // column size.
													  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
														rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
														rcStr = rcStr + blankStr;
														rcStr = rcStr + String.format("%.2f", rcAmount);
														dishesDataStr = dishesDataStr + rcStr;
												  }	
													 if (!"".equals(cheaptotalstr)) {
															dishesDataStr = dishesDataStr + "\r\n";
															// The discount-group total is padded against 16
															// columns after its label, while the plain-group
															// total uses 14.
															blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice),16);
															dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
															dishesDataStr = dishesDataStr + String.format("%.2f",cheaptotalprice);
														}			
												
												dishesDataStr = dishesDataStr + "\r\n";											
											}else {
												 if(categoryFlag == 1) {
													 dishesDataStr = dishesDataStr + "\r\n";
													  rcName = "****" + rcName;
												  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
													rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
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
									
									if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
											.equals(billdetailedlist.getBilldetailedid()))  {
										if(billdetaileds != null && billdetaileds.size() > 0) {
											if(categoryFlag == 1) {
												 rcName = "****" + rcName;
												  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
													rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
													rcStr = rcStr + blankStr;
													rcStr = rcStr + String.format("%.2f", rcAmount);
													dishesDataStr = dishesDataStr + rcStr;
													dishesDataStr = dishesDataStr + "\r\n";
											  }
										    
										    if (!"".equals(cheaptotalstr)) {
												blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice),16);
												dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
												dishesDataStr = dishesDataStr + String.format("%.2f",cheaptotalprice);
											    dishesDataStr = dishesDataStr + "\r\n";
											}				
											
										}else {
											 if(categoryFlag == 1) {
												 dishesDataStr = dishesDataStr + "\r\n";
												  rcName = "****" + rcName;
											  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
												rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
												rcStr = rcStr + blankStr;
												rcStr = rcStr + String.format("%.2f", rcAmount);
												dishesDataStr = dishesDataStr + rcStr;
											}											
									  }
									    
									}
									
								}
								
								
							}else {
									// Only top-level lines and member rows are numbered; package
									// children print without a number.
									dishesnumber++;
									// For a package parent, rpjiajiaAmount adds up the surcharge
									// of this line and of other lines of the same dish on the bill
									// that are not in the printed list. flag 0 reads current
									// values and flag 1 reads through getbackRpjiajiaamount. A
									// free line then drops the sum to 0; a single discount reduces
									// it, for example 20.00 at discount 85 gives 17.00.
									if(billdetailedlist.getPackageflag() == 1) {
									    if(billType == 0) {
									    	rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
									    	//计算多人餐餐价需乘份数
									    	if(billdetailedlist.getCount() > 1 ) {
									    		List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
										    	List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> (Objects.equals(i.getDishesid(), billdetailedlist.getDishesid()))).collect(Collectors.toList());
										    	for (Billdetailedlist b : bs) {
										    		if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
										    			if (flag == 0) {
										    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
										    				double rpjiajiaAmountnew =billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
										    				if(ishavelist == null || ishavelist.size() == 0) {
										    					rpjiajiaAmount += rpjiajiaAmountnew;
										    				}
										    			} else {
										    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
										    				double rpjiajiaAmountnew =billdetailedlistDao.getbackRpjiajiaamount(b.getBilldetailedid());
										    				if(ishavelist == null || ishavelist.size() == 0) {
										    					rpjiajiaAmount += rpjiajiaAmountnew;
										    				}
										    			}
										    		}
										    	}
									    	}
											if (billdetailedlist.getFreeflag() == 1) {
												rpjiajiaAmount = 0.00;
											}else if(billdetailedlist.getDandiscountflag() == 1) {
												rpjiajiaAmount = ComputeUtil.sub(rpjiajiaAmount, ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),rpjiajiaAmount));
											}
									    }else {
									    	rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
									    	if(billdetailedlist.getCount() > 1 ) {
									    		List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
										    	List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> (Objects.equals(i.getDishesid(), billdetailedlist.getDishesid()))).collect(Collectors.toList());
										    	for (Billdetailedlist b : bs) {
										    		if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
										    			if (flag == 0) {
										    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
										    				double rpjiajiaAmountnew =billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
										    				if(ishavelist == null || ishavelist.size() == 0) {
										    					rpjiajiaAmount += rpjiajiaAmountnew;
										    				}
										    			} else {
										    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
										    				double rpjiajiaAmountnew = billdetailedlistDao.getbackRpjiajiaamount(b.getBilldetailedid());
										    				if(ishavelist == null || ishavelist.size() == 0) {
										    					rpjiajiaAmount += rpjiajiaAmountnew;
										    				}
										    			}	
										    		}
										    		
										    	}
									    	}
											if (billdetailedlist.getFreeflag() == 1) {
												rpjiajiaAmount = 0.00;
											}else if(billdetailedlist.getDandiscountflag() == 1) {
												rpjiajiaAmount = ComputeUtil.sub(rpjiajiaAmount, ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),rpjiajiaAmount));
											}
										}
									}
	
									// In this group the spec name is appended without translation.
									List<Menudishesprice> menudishesprice = menudishespriceDao
											.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
									if (menudishesprice.size() > 1) {
										dictionary = dictionaryDao.get(billdetailedlist.getDnid());
										dishesName = dishesName + "/" + dictionary.getDnname();
									}
									// Each marker is prepended, so later ones end up in front. A
									// free line with a negative count reads
									// "(withdraw)(gift)name". Discount, full-cut and benefit
									// markers go in front of that, and the sequence number goes
									// first of all.
									if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
										dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(gift)") + dishesName;
									}
									 if(billdetailedlist.getCount()<0) {
										 dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(withdraw)") + dishesName;
										}
									
									if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer()==1) {
										dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(special)") + dishesName;
									}
									// Both billType branches choose labels the same way. The
									// labels are sticky: a line that matches no condition keeps
									// the label set by an earlier line. A full-cut line overrides
									// both labels.
									if(billType == 0) {
										if (dstype == 3 && (billdetailedlist.getDiscount() != 100.0
												|| !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0
												&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
												&& billdetailedlist.getDandiscountflag() != 1) {
											cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Participatinginmemberdiscounts");
											notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Donotparticipateinmembershipdiscounts");
										}else {
											if(billdetailedlist.getDiscount() != 100.0) {
												if (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() ==1) {
													dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(discount)") + dishesName;
												}
												cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofdishesparticipatingindiscounts");
												notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofnonparticipatediscountsdishes");
											}
										}
									}else {
										if (dstype == 3 && (billdetailedlist.getDiscount() != 100.0
												|| !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0
												&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
												&& billdetailedlist.getDandiscountflag() != 1) {
											cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Participatinginmemberdiscounts");
											notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Donotparticipateinmembershipdiscounts");
										}else {
											if(billdetailedlist.getDiscount() != 100.0) {
												if (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() ==1) {
													dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(discount)") + dishesName;
												}
												cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofdishesparticipatingindiscounts");
												notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofnonparticipatediscountsdishes");
											}
										}
									}
									//满减
									if(billdetailedlist.getFullcutflag() == 1)
									{
										cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofparticipateinthefullreductionofferdishes");
										notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofnonparticipateinthefullreductionofferdishes");
									}
									if(billdetailedlist.getBuyagainflag() ==2) {
										dishesName = "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Benefit")+ ")"+dishesName;
									}
									if(billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount()==0){
										//不打印称重方式为重量打印，称重后的数量为0的菜品				
										dishesCount = billdetailedlist.getCount();
										dishesPrice = String.format("%.2f", "0.00"+"/"+"0.00");
										dishesTotalPrice = String.format("%.2f", 0D);
										
										cheaptotalprice += Double.parseDouble(String.format("%.2f", 0D));
									}else {
										// Weigh-by-weight lines use the weighed count when it is
										// non-zero.
										if(billdetailedlist.getIsnoweighing() == 1) {
											dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount() ;									
										}else {
											dishesCount = billdetailedlist.getCount();
										}
										double discountPrice = 0.00;
										// The price column shows "original/actual", with the first
										// matching rule winning. A price different from pricea
										// shows that price. A single discount shows pricea reduced
										// by the discount: 30.00 at discount 80 gives
										// "30.00/24.00". A free line shows "/0.00". Buy-again type
										// 2 shows pricea × buyagaindiscount/100: 30.00 at 50 gives
										// 15.00.
										if(!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) {
											discountPrice = billdetailedlist.getPrice();
											dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
										}else if(billdetailedlist.getDandiscountflag() == 1) {
											discountPrice = ComputeUtil.sub(billdetailedlist.getPricea(),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),billdetailedlist.getPricea()));
											dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
										}else if(billdetailedlist.getFreeflag() == 1) {
											discountPrice = 0d;
											dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) +"/0.00";
										}else if(billdetailedlist.getBuyagainflag() ==2) {
											discountPrice = ComputeUtil.mul(billdetailedlist.getPricea(),(billdetailedlist.getBuyagaindiscount()/100d));
											dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
										}else {
											discountPrice = billdetailedlist.getPrice();
											dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
										}
										// printType 1 multiplies by the actual price; any other
										// value multiplies by the original price. A negative
										// withdrawal count yields a negative amount that lowers
										// the group total: -1 × 24.00 prints "-24.00".
										if (printType == 1) {
											dishesTotalPrice = String.format("%.2f",(dishesCount*discountPrice==0D?0D:dishesCount*discountPrice));
										} else {
											dishesTotalPrice = String.format("%.2f",(dishesCount*billdetailedlist.getPricea()==0D?0D:dishesCount*billdetailedlist.getPricea()));
										}									
										cheaptotalprice += Double.parseDouble(dishesTotalPrice);
									}
									
									
								
									
									//获取报表类别名称
									if(categoryFlag == 1) {
										if(printBlName == 1 && handleDb == false) {
											if (!StringUtils.isEmpty(billdetailedlist.getRcInformation())) {
												JSONObject rcInfoObj = JSON.parseObject(billdetailedlist.getRcInformation());
												rcName = rcInfoObj.getString("dishestypem");
												rcAmount = rcInfoObj.getDoubleValue("dishesamounts");
											}
										}else {
											reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
											// rcid 0 marks the start of a chain; the first line
											// sets the parent, its translated name and the opening
											// amount.
											if (rcid == 0) {
												rcid = reportcategory.getFatherid();
												rcName = languageDicService.baseDataTranslate(language.getLanguageid(),"reportcategory",reportcategory.getFatherid(),reportcategory.getFathername());
												rcAmount = Double.valueOf(dishesTotalPrice);
											} else if (rcid != reportcategory.getFatherid()) {
												// The padding targets size - 4 because the "****"
												// prefix is added outside the measured text. The
												// end-of-group subtotals instead measure the prefix
												// as part of rcName.
												blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal")+String.format("%.2f", rcAmount), size - 4);				     
												rcStr = rcStr + "****" + rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
												rcStr = rcStr + blankStr;
												rcStr = rcStr + String.format("%.2f", rcAmount);
												rcStr = rcStr + "\r\n";
												rcid = reportcategory.getFatherid();
												rcName = languageDicService.baseDataTranslate(language.getLanguageid(),"reportcategory",reportcategory.getFatherid(),reportcategory.getFathername());
												rcAmount = Double.valueOf(dishesTotalPrice);
												dishesDataStr = dishesDataStr + rcStr;
											} else {
												rcAmount += Double.valueOf(dishesTotalPrice);
											}
										}
									
									}

									// The number is prefixed as "3.name". The name is cut to 40
									// characters for English and to 20 for other languages,
									// matching the 2:1 byte ratio used for GBK widths in this
									// method. The name takes a line of its own.
									dishesName = dishesnumber+"."+dishesName;
									if ("en".equals(language.getLanguage())) {
										dishesName = dishesName.length() > 40 ? dishesName.substring(0, 40) : dishesName;
									}else {
										dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;
									}
									blankStr = ComputeUtil.getBlank(dishesName, 40);
									dishesDataStr = dishesDataStr + dishesName;
									dishesDataStr = dishesDataStr + blankStr;
									dishesDataStr = dishesDataStr + "\r\n";
									if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
										
										dishesDataStr = dishesDataStr + languageDicService.baseDataTranslate(secondLanguage,"dishes",billdetailedlist.getDishesid(),billdetailedlist.getDishesname());
										dishesDataStr = dishesDataStr +"\r\n";
									}								
									
									// The second row is a 9-space indent, the quantity centred in
									// 7 columns, the price centred in 15, and the amount
									// right-aligned in 9.
									blankStr = ComputeUtil.getBlank("", 9);
									dishesDataStr = dishesDataStr + blankStr;
									
									blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);
									int len = blankStr.length();
									// The padding is split in half with the odd space on the
									// right. With 5 padding spaces, 2 go before the value and 3
									// after.
									dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									dishesDataStr = dishesDataStr +decimalFormat.format(dishesCount);
									if(len%2 == 0) {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									} else {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2) + " ";
									}
					    			
									blankStr = ComputeUtil.getBlank(dishesPrice, 15);
									len = blankStr.length();
									dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									dishesDataStr = dishesDataStr + dishesPrice;
									if(len%2 == 0) {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									} else {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2) + " ";
									}
									
					    		    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
									dishesDataStr = dishesDataStr + blankStr;
									dishesDataStr = dishesDataStr + dishesTotalPrice;
							
									// Closing the last discount-group line follows the same
									// pattern as the children above. The plain group gets the
									// category and group subtotals here only when the line has no
									// practices; otherwise the practice block below prints them.
									if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
											.equals(billdetailedlist.getBilldetailedid()))  {
										if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
											dishesDataStr = dishesDataStr + "\r\n";
										} else if(billdetaileds.size() > 0) {
											if(categoryFlag == 1) {
												dishesDataStr = dishesDataStr + "\r\n";
												  rcName = "****" + rcName;
												  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
													rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
													rcStr = rcStr + blankStr;
													rcStr = rcStr + String.format("%.2f", rcAmount);
													dishesDataStr = dishesDataStr + rcStr;
											}		
										    if (!"".equals(cheaptotalstr)) {
										    	dishesDataStr = dishesDataStr + "\r\n";
										    	blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
						
												dishesDataStr = dishesDataStr + cheaptotalstr+blankStr;
								
												dishesDataStr = dishesDataStr + String.format("%.2f",cheaptotalprice);												
											}					
											dishesDataStr = dishesDataStr + "\r\n";
										} else if(categoryFlag == 1) {
											dishesDataStr = dishesDataStr + "\r\n";
											  rcName = "****" + rcName;
											  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
												rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
												rcStr = rcStr + blankStr;
												rcStr = rcStr + String.format("%.2f", rcAmount);
												dishesDataStr = dishesDataStr + rcStr;
										}
									} else {
										dishesDataStr = dishesDataStr + "\r\n";
									}
									
									
									// A top-level practice line has a 9-character threshold and an
									// 18-byte GBK limit before wrapping. newlineDishesname is
									// always given pdtype 0 here.
									if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
										String prs = getPraticenamesForPreOrCheckout(String.valueOf(billdetailedlist.getPracticeid()),language,"Practice:");
										if (!"".equals(prs)) {
											dishesName = prs;
											if((billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0) && billdetailedlist.getPracticeamount() != 0d) {
												//是否称重打印为重量方式且称重后为0数量不打印 或者套餐分组菜品打印为数量为0
												if((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.00) || (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0)) {
													dishesCount = billdetailedlist.getCount();
													dishesPrice = String.format("%.2f", 0D);
													dishesTotalPrice = String.format("%.2f", 0D);
													
													cheaptotalprice += Double.parseDouble(String.format("%.2f", 0D));
												}else {
													if(billdetailedlist.getPracticetype() == 0) {
														dishesCount = billdetailedlist.getCount();
													}else {
														dishesCount = billdetailedlist.getValuationcount();
													}
													dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
													if (printType == 1) {
														if(billdetailedlist.getFreeflag() == 1) {
															dishesTotalPrice = String.format("%.2f",0D);
														}else if(billdetailedlist.getDandiscountflag() == 1) {
															dishesTotalPrice = String.format("%.2f",ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount))));
														}else {
															dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
														}
													} else {
														dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
													}
													cheaptotalprice += Double.parseDouble(dishesTotalPrice);
												}
											}else {
												dishesTotalPrice = "";
											}
											if (dishesName.length() > 9) {
												int gbkLen = 0;
												try {
													gbkLen = dishesName.getBytes("GBK").length;
												} catch (UnsupportedEncodingException e) {
												}
												if(gbkLen <= 18 ) {
													blankStr = ComputeUtil.getBlank(dishesName, 31);
												}else {
													if ("en".equals(language.getLanguage())) {
														blankStr = ComputeUtil.getBlank(makelinefeedend(dishesName), 31);
													}else {
														// The tail starts at (gbkLen / 18) × 9 characters.
														// Example: 30 bytes gives 30 / 18 = 1, so the
														// padding is sized from character 9 onward.
														blankStr = ComputeUtil.getBlank(dishesName.substring(gbkLen/18*9), 31);
													}
													dishesName = newlineDishesname(dishesName, papertype, 0,language,pdtype);
												}
										    } else {
										    	dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9)  : dishesName;
										    	
										    	blankStr = ComputeUtil.getBlank(dishesName, 31);
										    }
											dishesDataStr = dishesDataStr + dishesName;
											dishesDataStr = dishesDataStr + blankStr;
											if(!StringUtils.isEmpty(dishesTotalPrice) && !"0.00".equals(dishesTotalPrice)) {
												blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
												dishesDataStr = dishesDataStr + blankStr;
												dishesDataStr = dishesDataStr + dishesTotalPrice;
											}
											if(!StringUtils.isEmpty(dishesTotalPrice)) {
										    	rcAmount += Double.valueOf(dishesTotalPrice);
											}
											
										    // Second-language practice names are rebuilt with the
										    // second Language and printed on a following line.
										    // That Language is loaded once per printed line.
										    if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
										    	Language secondLan = languageDao.getLanguageByid(secondLanguage);							
												prs = getPraticenamesForPreOrCheckout(String.valueOf(billdetailedlist.getPracticeid()),secondLan,"Practice:");
												dishesDataStr = dishesDataStr + "\r\n";
												dishesDataStr = dishesDataStr + prs ;
											}									
											// After the last discount-group line with practices,
											// the category subtotal always prints when
											// categoryFlag is 1. The group total prints only if
											// the plain group has lines.
											if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
													.equals(billdetailedlist.getBilldetailedid()))  {
												
												  if(categoryFlag == 1) {
													  dishesDataStr = dishesDataStr + "\r\n";
													  rcName = "****" + rcName;
													  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
														rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
														rcStr = rcStr + blankStr;
														rcStr = rcStr + String.format("%.2f", rcAmount);
														dishesDataStr = dishesDataStr + rcStr;
												  }						    
												  if(billdetaileds != null && billdetaileds.size() > 0) {
													    if (!"".equals(cheaptotalstr)) {
													    	dishesDataStr = dishesDataStr + "\r\n";
													    	blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice),16);							
															dishesDataStr = dishesDataStr + cheaptotalstr +blankStr;							
															dishesDataStr = dishesDataStr + String.format("%.2f", cheaptotalprice);
														}
													  dishesDataStr = dishesDataStr + "\r\n";		
												}
												
											} else {
												dishesDataStr = dishesDataStr + "\r\n";
											}
											
										}
										
									}
								}
							} 
									// The remark follows each printed line, after any subtotal
									// lines when the line closes the group. Skipped lines print no
									// remark.
									dishesDataStr = printCheckOutDishesRemark(printRemarkType, language, size, dishesDataStr, dishesRemark);
						}
				}
				
					// rcid is reset so the plain group restarts the category chain. Its first
					// categorised line overwrites rcAmount and rcName.
					rcid =0;
				// This loop mirrors the one above with notcheaptotalprice and the plain-group
				// labels. Here member rows (mealmark 1) can occur, because meal bills place every
				// line in this group.
				for (Billdetailedlist billdetailedlist : billdetaileds) {
					double rpjiajiaAmount = 0.00;
					String name = billdetailedlist.getDishesname();
					// Each member who has not paid (payflag other than 1) prints as "member-dish"
					// through getnoCheapbilldetailist. rcAmount restarts at 0 for these rows and
					// the earlier value is handed over as rcamountjl. The helper receives
					// dishesnumber before it is incremented.
					if (billdetailedlist.getMealmark() == 1) {
						List<BilldetailedMember> billdetailedMember = billdetailedMemberDao
								.getByBillForprint(billdetailedlist);
						if (billdetailedMember != null && billdetailedMember.size() > 0) {
							int isend = 0;
							double rcamountjl = rcAmount;
							rcAmount = 0;
							for (BilldetailedMember b : billdetailedMember) {
								if (b.getPayflag() == 1) {
									continue;
								} else {
									Billdetailedlist billdetailed  = new Billdetailedlist();
									billdetailed.setDishesname((b.getMembername()+"-"+name));
									getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed, isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(),
											billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());
									String printdishesinfo = getnoCheapbilldetailist(dishesTotalPrice,billdetailedlists, size, billdetaileds,Cheapbilldetaileds,
											rcamountjl, rcName, rcid, billdetailed, flag, billType ,dishesnumber, table, dstype, categoryFlag,papertype,printType);
									if (printdishesinfo != null && !"".equals(printdishesinfo)) {
										reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
										rcid = reportcategory.getFatherid();
										rcName = languageDicService.baseDataTranslate(language.getLanguageid(),"reportcategory",reportcategory.getFatherid(),reportcategory.getFathername());
										// A member row's amount with printType 1 is 0 when free.
										// With a single discount it is membernum × price ×
										// discount/100, for example 2 × 25.00 × 0.90 = 45.00.
										// Otherwise it is membernum × price. Any other printType
										// uses pricea.
										if (printType == 1) {
											if(b.getFreeflag() == 1) {
												dishesTotalPrice = "0.00";
											}else if(b.getDandiscountflag() == 1) {
												dishesTotalPrice = String.format("%.2f",(b.getMembernum()*b.getPrice().doubleValue()==0d?0d:b.getMembernum()*b.getPrice().doubleValue()*(b.getDiscount()/100d)));
											}else {
												dishesTotalPrice = String.format("%.2f",(b.getMembernum()*b.getPrice().doubleValue()==0d?0d:b.getMembernum()*b.getPrice().doubleValue()));
											}
										} else {
											dishesTotalPrice = String.format("%.2f",(b.getMembernum()*b.getPricea().doubleValue()==0d?0d:b.getMembernum()*b.getPricea().doubleValue()));
										}
										if(dishesTotalPrice != null && !"".equals(dishesTotalPrice)) {
											rcAmount += (Double.valueOf(dishesTotalPrice) + rpjiajiaAmount);
										}
										dishesnumber++;

										dishesDataStr = dishesDataStr + printdishesinfo;
										// Only the member rows of the group's last line get a
										// closing line break.
										if (billdetaileds
												.get(billdetaileds.size() - 1)
												.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
											dishesDataStr = dishesDataStr + "\r\n";
										}
									}
									
								}
							}
						}
						
					} else{
						if (billdetailedlist.getMealmark() == 2) {
							billdetailedlist.setPackageitemid(null);
							billdetailedlist.setPricea(0.00d);
							billdetailedlist.setPrice(0.00d);
							billdetailedlist.setPracticeamount(0.00d);
						} 
						rcStr = "";
						dishesName = "";
						String dishesRemark = "";
						dishesCount = 0.00;
						dishesPrice = "";
						dishesTotalPrice = "";
						blankStr = "";
						if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.00)
								|| (flag == 0 && billdetailedlist.getCount() <= 0.00)) {
							// 不打印称重方式为重量打印，称重后的数量为0的菜品 //第一次结账，不打印数量为0的菜品
						} else {
							dishesName = dishesName + billdetailedlist.getDishesname();
							dishesRemark = billdetailedlist.getRemark();
							
							if( billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0 ) {
								dishesName = "-"+dishesName;
								dishesCount = billdetailedlist.getCount();	
								if (billdetailedlist.getFreeflag() == 1) {
									dishesPrice = String.format("%.2f", 0d);
								}else if(billdetailedlist.getDandiscountflag() == 1) {
									dishesPrice = String.format("%.2f", ComputeUtil.sub(billdetailedlist.getRpjiajiaamount(),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),billdetailedlist.getRpjiajiaamount())));
								}else {
									dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
								}
								dishesTotalPrice = String.format("%.2f",(Double.parseDouble(dishesPrice)*dishesCount==0D?0D:Double.parseDouble(dishesPrice)*dishesCount));
								
								notcheaptotalprice += Double.parseDouble(dishesTotalPrice);
								rcAmount += Double.parseDouble(dishesTotalPrice);
											
								dishesName = dishesName.length() > 14 ? dishesName.substring(0, 14)  : dishesName;
								
								List<Menudishesprice> menudishesprice = menudishespriceDao
										.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
								if (menudishesprice.size() > 1) {
									dictionary = dictionaryDao.get(billdetailedlist.getDnid());
									dishesName = dishesName + "/" + dictionary.getDnname();
								}
								dishesName = dishesName + "×" + decimalFormat.format(dishesCount);
								
								dishesDataStr = dishesDataStr + dishesName;
								if(!"".equals(dishesTotalPrice) && !"0.00".equals(dishesTotalPrice)) {
									blankStr = ComputeUtil.getBlank(dishesName+dishesTotalPrice, 39);
									dishesDataStr = dishesDataStr + blankStr;
									dishesDataStr = dishesDataStr + dishesTotalPrice;
								}
						
								if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
									
									dishesDataStr = dishesDataStr +"\r\n";
									dishesDataStr = dishesDataStr + "  "+languageDicService.baseDataTranslate(secondLanguage,"dishes",billdetailedlist.getDishesid(),billdetailedlist.getDishesname());
								}
							
								
								// The last plain-group child ends its line when practices follow
								// or the discount group printed above.
								if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
										.equals(billdetailedlist.getBilldetailedid()))  {
									if (!Objects.equals(billdetailedlist.getPracticeid(), 0)||Cheapbilldetaileds.size()>0) {
										dishesDataStr = dishesDataStr + "\r\n";
									} 
								} else {
									dishesDataStr = dishesDataStr + "\r\n";
								}
								if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
									String prs = getPraticenamesForPreOrCheckout(String.valueOf(billdetailedlist.getPracticeid()),language,"Practice:");
									
									if (!"".equals(prs)) {
										dishesName = " "+prs;
										if((billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0) && billdetailedlist.getPracticeamount() != 0d) {
											//是否称重打印为重量方式且称重后为0数量不打印
											if((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.00) || (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0)) {
												dishesCount = billdetailedlist.getCount();
												dishesPrice = String.format("%.2f", 0D);
												dishesTotalPrice = String.format("%.2f", 0D);
												
												notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0D));
											}else {
												if(billdetailedlist.getPracticetype() == 0) {
													dishesCount = billdetailedlist.getCount();
												}else {
													dishesCount = billdetailedlist.getValuationcount();
												}
												dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
												if (printType == 1) {
													if(billdetailedlist.getFreeflag() == 1) {
														dishesTotalPrice = String.format("%.2f",0D);
													}else if(billdetailedlist.getDandiscountflag() == 1) {
														dishesTotalPrice = String.format("%.2f",ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount))));
													}else {
														dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
													}
												} else {
													dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
												}
												notcheaptotalprice += Double.parseDouble(dishesTotalPrice);
											}
										}else {
											dishesTotalPrice = "";
										}
										if (dishesName.length() > 14) {
											int gbkLen = 0;
											try {
												gbkLen = dishesName.getBytes("GBK").length;
											} catch (UnsupportedEncodingException e) {
											}
											// On papertype 58 a practice text stays on one line up
											// to 28 GBK bytes; on other paper the limit is 18
											// bytes. Both cases wrap and size the tail with the
											// 28/14 split.
											if(papertype == 58) {
												if(gbkLen <= 28 ) {
													blankStr = ComputeUtil.getBlank(dishesName, 31);
												}else {
													if ("en".equals(language.getLanguage())) {
														blankStr = ComputeUtil.getBlank(makelinefeedend(dishesName), 31);
													}else {
														blankStr = ComputeUtil.getBlank("    "+dishesName.substring(gbkLen/28*14), 31);
													}
													dishesName = newlineDishesnameforpackage(dishesName,papertype,0,language,28,14);
												}
											}else {
												if(gbkLen <= 18 ) {
													blankStr = ComputeUtil.getBlank(dishesName, 31);
												}else {
													if ("en".equals(language.getLanguage())) {
														blankStr = ComputeUtil.getBlank(makelinefeedend(dishesName), 31);
													}else {
														blankStr = ComputeUtil.getBlank("    "+dishesName.substring(gbkLen/28*14), 31);
													}
													dishesName = newlineDishesnameforpackage(dishesName,papertype,0,language,28,14);
												}
											}
								    	   
								        } else {
								      	dishesName = dishesName.length() > 14 ? dishesName.substring(0, 14)  : dishesName;
								      	blankStr = ComputeUtil.getBlank(dishesName, 31);
								        }
										
										dishesDataStr = dishesDataStr + dishesName;
										dishesDataStr = dishesDataStr + blankStr;
										if(!"".equals(dishesTotalPrice) && !"0d".equals(dishesTotalPrice)) {
											blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
											dishesDataStr = dishesDataStr + blankStr;
											dishesDataStr = dishesDataStr + dishesTotalPrice;
										}
									    if (!StringUtils.isEmpty(dishesTotalPrice)) {
									    	rcAmount += Double.valueOf(dishesTotalPrice);
									    }
									    
										if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
												.equals(billdetailedlist.getBilldetailedid()))  {
											
											if(categoryFlag == 1) {
												  dishesDataStr = dishesDataStr + "\r\n";
												  rcName = "****" + rcName;
												  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
													rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
													rcStr = rcStr + blankStr;
													rcStr = rcStr + String.format("%.2f", rcAmount);
													dishesDataStr = dishesDataStr + rcStr;
												  // The plain-group total prints only when the
												  // discount group is non-empty, padded against 14
												  // columns.
												  if (Cheapbilldetaileds.size() > 0) {
														if (!"".equals(notcheaptotalstr)) {
															dishesDataStr = dishesDataStr + "\r\n";
															blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),14);
															dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
															dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
														}
													}
													
											}else {
											     if (Cheapbilldetaileds.size() > 0) {
											    	// 计算非参与折扣的合计
														if (!"".equals(notcheaptotalstr)) {														
															dishesDataStr = dishesDataStr + "\r\n";
															blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),14);
															dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
															dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
														}
													}
							              }					
											
										} else {
											dishesDataStr = dishesDataStr + "\r\n";
										}
										
									    
									}
									
								} else {
									
									if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
											.equals(billdetailedlist.getBilldetailedid()))  {
										 if(categoryFlag == 1) {
											 if(Cheapbilldetaileds.size() > 0) {
												 rcName = "****" + rcName;
												  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
													rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
													rcStr = rcStr + blankStr;
													rcStr = rcStr + String.format("%.2f", rcAmount);
													dishesDataStr = dishesDataStr + rcStr;
													// 计算非参与折扣的合计
													if (!"".equals(notcheaptotalstr)) {	
														dishesDataStr = dishesDataStr + "\r\n";
														blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),14);
														dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
														dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
													}
											 }else {
												 dishesDataStr = dishesDataStr + "\r\n";
												  rcName = "****" + rcName;
												  blankStr = ComputeUtil.getBlank(rcName + "小计" +String.format("%.2f", rcAmount), size);				     
													rcStr = rcName+"小计";
													rcStr = rcStr + blankStr;
													rcStr = rcStr + String.format("%.2f", rcAmount);
													dishesDataStr = dishesDataStr + rcStr;
											 }
									    }else {
									    	if(Cheapbilldetaileds.size() > 0) {
												// 计算非参与折扣的合计
												if (!"".equals(notcheaptotalstr)) {
													blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),14);
													dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
													dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
												}
											}
									    }
									}
								}								
								
							}else {
								dishesnumber++;
								if(billdetailedlist.getPackageflag() == 1) {
								    if(billType == 0) {
								    	rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
								    	if(billdetailedlist.getCount() > 1 ) {
								    		List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
									    	List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> (Objects.equals(i.getDishesid(), billdetailedlist.getDishesid()))).collect(Collectors.toList());
									    	for (Billdetailedlist b : bs) {
									    		if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
									    			if (flag == 0) {
									    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
									    				double rpjiajiaAmountnew =billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
									    				if(ishavelist == null || ishavelist.size() == 0) {
									    					rpjiajiaAmount += rpjiajiaAmountnew;
									    				}
									    			} else {
									    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
									    				double rpjiajiaAmountnew =billdetailedlistDao.getbackRpjiajiaamount(b.getBilldetailedid());
									    				if(ishavelist == null || ishavelist.size() == 0) {
									    					rpjiajiaAmount += rpjiajiaAmountnew;
									    				}
									    			}	
									    		}
									    		
									    	}
								    	}
										if (billdetailedlist.getFreeflag() == 1) {
											rpjiajiaAmount = 0.00;
										}else if(billdetailedlist.getDandiscountflag() == 1) {
											rpjiajiaAmount = ComputeUtil.sub(rpjiajiaAmount, ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),rpjiajiaAmount));
										}
								    }else {
								    	rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
								    	if(billdetailedlist.getCount() > 1 ) {
								    		List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
									    	List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> (Objects.equals(i.getDishesid(), billdetailedlist.getDishesid()))).collect(Collectors.toList());
									    	for (Billdetailedlist b : bs) {
									    		if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
									    			if (flag == 0) {
									    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
									    				double rpjiajiaAmountnew =billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
									    				if(ishavelist == null || ishavelist.size() == 0) {
									    					rpjiajiaAmount += rpjiajiaAmountnew;
									    				}
									    			} else {
									    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
									    				double rpjiajiaAmountnew =billdetailedlistDao.getbackRpjiajiaamount(b.getBilldetailedid());
									    				if(ishavelist == null || ishavelist.size() == 0) {
									    					rpjiajiaAmount += rpjiajiaAmountnew;
									    				}
									    			}	
									    		}
									    		
									    	}
								    	}
										if (billdetailedlist.getFreeflag() == 1) {
											rpjiajiaAmount = 0.00;
										}else if(billdetailedlist.getDandiscountflag() == 1) {
											rpjiajiaAmount = ComputeUtil.sub(rpjiajiaAmount, ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),rpjiajiaAmount));
										}
									}
								}

								List<Menudishesprice> menudishesprice = menudishespriceDao
										.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
								if (menudishesprice.size() > 1) {
									dictionary = dictionaryDao.get(billdetailedlist.getDnid());
									dishesName = dishesName + "/"+languageDicService.baseDataTranslate(language.getLanguageid(),"dictionary",dictionary.getDnid(),dictionary.getDnname());
								}
								if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
									dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(gift)") + dishesName;
								}
								
								 if(billdetailedlist.getCount()<0) {
									 dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(withdraw)") + dishesName;
									}
								
								if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer()==1) {
									dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(special)") + dishesName;
								}
								if(billType == 0) {
									if (dstype == 3 && (billdetailedlist.getDiscount() != 100.0
											|| !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0
											&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
											&& billdetailedlist.getDandiscountflag() != 1) {
										cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Participatinginmemberdiscounts");
									}else {
										if(billdetailedlist.getDiscount() != 100.0) {
											if (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() ==1) {
												dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(discount)") + dishesName;
											}
											cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofdishesparticipatingindiscounts");
										}
									}
								}else {
									if (dstype == 3 && (billdetailedlist.getDiscount() != 100.0
											|| !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0
											&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
											&& billdetailedlist.getDandiscountflag() != 1) {
										cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Participatinginmemberdiscounts");
									}else {
										if(billdetailedlist.getDiscount() != 100.0) {
											if (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() ==1) {
												dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(discount)") + dishesName;
											}
											cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofdishesparticipatingindiscounts");
										}
									}
								}
								//满减
								if(billdetailedlist.getFullcutflag() == 1)
								{
									// In this group a full-cut line is also marked "(full)" and
									// sets only the participating label.
									dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(full)") + dishesName;
									cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofparticipateinthefullreductionofferdishes");
								}
								if(billdetailedlist.getBuyagainflag() ==2) {
									dishesName = "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Benefit")+ ")"+dishesName;
								}
								if(billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount()==0){
									//不打印称重方式为重量打印，称重后的数量为0的菜品		
									dishesCount = billdetailedlist.getCount();
									dishesPrice = String.format("%.2f", 0D);
									dishesTotalPrice = String.format("%.2f", 0D);
									
									notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0D));
								}else {
									double discountPrice = 0.00;
									if(billdetailedlist.getIsnoweighing() == 1) {
										dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount() ;									
									}else {
										dishesCount = billdetailedlist.getCount();
									}
									if(!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) {
										discountPrice = billdetailedlist.getPrice();
										dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
										
									}else if(billdetailedlist.getDandiscountflag() == 1) {
										discountPrice = ComputeUtil.sub(billdetailedlist.getPricea(),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),billdetailedlist.getPricea()));
										dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
									}else if(billdetailedlist.getFreeflag() == 1) {
										discountPrice = 0d;
										dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) +"/0.00";
									}else if(billdetailedlist.getBuyagainflag() ==2) {
										discountPrice = ComputeUtil.mul(billdetailedlist.getPricea(),(billdetailedlist.getBuyagaindiscount()/100d));
										dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
									}else {
										// The fallback uses pricea for the actual price, so
										// printType changes nothing for these lines.
										discountPrice = billdetailedlist.getPricea();
										dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
									}
									if (printType == 1) {
										dishesTotalPrice = String.format("%.2f",(dishesCount*discountPrice==0D?0D:dishesCount*discountPrice));
									} else {
										dishesTotalPrice = String.format("%.2f",(dishesCount*billdetailedlist.getPricea()==0D?0D:dishesCount*billdetailedlist.getPricea()));
									}
									notcheaptotalprice += Double.parseDouble(dishesTotalPrice);
								}
								
								//获取报表类别名称
								if(categoryFlag == 1) {
									if(printBlName == 1 && handleDb == false) {
										if (!StringUtils.isEmpty(billdetailedlist.getRcInformation())) {
											JSONObject rcInfoObj = JSON.parseObject(billdetailedlist.getRcInformation());
											rcName = rcInfoObj.getString("dishestypem");
											rcAmount = rcInfoObj.getDoubleValue("dishesamounts");
										}
									}else {
										reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
										if (rcid == 0) {
											rcid = reportcategory.getFatherid();
											rcName = languageDicService.baseDataTranslate(language.getLanguageid(),"reportcategory",reportcategory.getFatherid(),reportcategory.getFathername());
											rcAmount = Double.valueOf(dishesTotalPrice);
										} else if (rcid != reportcategory.getFatherid()) {
											blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal")+String.format("%.2f", rcAmount), size - 4);				     
											rcStr = rcStr + "****" + rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
											rcStr = rcStr + blankStr;
											rcStr = rcStr + String.format("%.2f", rcAmount);
											rcStr = rcStr + "\r\n";
											rcid = reportcategory.getFatherid();
											rcName = languageDicService.baseDataTranslate(language.getLanguageid(),"reportcategory",reportcategory.getFatherid(),reportcategory.getFathername());
											rcAmount = Double.valueOf(dishesTotalPrice);
											dishesDataStr = dishesDataStr + rcStr;
										} else {
											rcAmount += Double.valueOf(dishesTotalPrice);
										}
									}
								
								}
								

								dishesName = dishesnumber+"."+dishesName;
								if ("en".equals(language.getLanguage())) {
									dishesName = dishesName.length() > 40 ? dishesName.substring(0, 40) : dishesName;
								}else {
									dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;
								}
								blankStr = ComputeUtil.getBlank(dishesName, 40);
								dishesDataStr = dishesDataStr + dishesName;
								dishesDataStr = dishesDataStr + blankStr;
								dishesDataStr = dishesDataStr + "\r\n";
								
								if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
									
									dishesDataStr = dishesDataStr + languageDicService.baseDataTranslate(secondLanguage,"dishes",billdetailedlist.getDishesid(),billdetailedlist.getDishesname());
									dishesDataStr = dishesDataStr +"\r\n";
								}
								
									blankStr = ComputeUtil.getBlank("", 9);
									dishesDataStr = dishesDataStr + blankStr;
									
									blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);
									int len = blankStr.length();
									dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
									if(len%2 == 0) {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									} else {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2) + " ";
									}
					    			
									blankStr = ComputeUtil.getBlank(dishesPrice, 15);
									len = blankStr.length();
									dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									dishesDataStr = dishesDataStr + dishesPrice;
									if(len%2 == 0) {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									} else {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2) + " ";
									}
				    		    
									blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
									dishesDataStr = dishesDataStr + blankStr;
									dishesDataStr = dishesDataStr + dishesTotalPrice;
								
									
								if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
										.equals(billdetailedlist.getBilldetailedid()))  {
									if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
										dishesDataStr = dishesDataStr + "\r\n";
									} else {
										if(categoryFlag == 1) {
											dishesDataStr = dishesDataStr + "\r\n";
											  rcName = "****" + rcName;
											  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
												rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
												rcStr = rcStr + blankStr;
												rcStr = rcStr + String.format("%.2f", rcAmount);
												dishesDataStr = dishesDataStr + rcStr;
										}						
										if(Cheapbilldetaileds.size() > 0) {
											dishesDataStr = dishesDataStr + "\r\n";
										}
									}
								} else {
									dishesDataStr = dishesDataStr + "\r\n";
								}
								
								
								if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
									String prs = getPraticenamesForPreOrCheckout(String.valueOf(billdetailedlist.getPracticeid()),language,"Practice:");
									if (!"".equals(prs)) {
										dishesName = prs;
										// Unlike the discount group, this check does not test
										// packageitemid; it is always empty for top-level lines
										// here.
										if (billdetailedlist.getPracticeamount() != 0d) {
											//是否称重打印为重量方式且称重后为0数量不打印
											if((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.00) || (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0)) {
												dishesCount = billdetailedlist.getCount();
												dishesPrice = String.format("%.2f", 0D);
												dishesTotalPrice = String.format("%.2f", 0D);
												
												notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0D));
											}else {
												if(billdetailedlist.getPracticetype() == 0) {
													dishesCount = billdetailedlist.getCount();
												}else {
													dishesCount = billdetailedlist.getValuationcount();
												}
												dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
												if (printType == 1) {
													if(billdetailedlist.getFreeflag() == 1) {
														dishesTotalPrice = String.format("%.2f",0D);
													}else if(billdetailedlist.getDandiscountflag() == 1) {
														dishesTotalPrice = String.format("%.2f",ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount))));
													}else {
														dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
													}
												} else {
													dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
												}
												notcheaptotalprice += Double.parseDouble(dishesTotalPrice);
											}
										}else {
											dishesTotalPrice = "";
										}
										if (dishesName.length() > 9) {
											int gbkLen = 0;
											try {
												gbkLen = dishesName.getBytes("GBK").length;
											} catch (UnsupportedEncodingException e) {
											}
											if(gbkLen <= 18 ) {
												blankStr = ComputeUtil.getBlank(dishesName, 31);
											}else {
												if ("en".equals(language.getLanguage())) {
													blankStr = ComputeUtil.getBlank(makelinefeedend(dishesName), 31);
												}else {
													blankStr = ComputeUtil.getBlank(dishesName.substring(gbkLen/18*9), 31);
												}
												dishesName = newlineDishesname(dishesName, papertype, 0,language,pdtype);
											}
								    	   
								        } else {
								      	dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9)  : dishesName;
								      	blankStr = ComputeUtil.getBlank(dishesName, 31);

								        }
										dishesDataStr = dishesDataStr + dishesName;
										dishesDataStr = dishesDataStr + blankStr;
										if(!StringUtils.isEmpty(dishesTotalPrice)  && !"0.00".equals(dishesTotalPrice)) {
											blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
											dishesDataStr = dishesDataStr + blankStr;
											dishesDataStr = dishesDataStr + dishesTotalPrice;
										}
									    if (!StringUtils.isEmpty(dishesTotalPrice)) {
									    	rcAmount += Double.valueOf(dishesTotalPrice);
									    }
										if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
											prs = getPraticenamesForPreOrCheckout(String.valueOf(billdetailedlist.getPracticeid()),languageDao.getLanguageByid(secondLanguage),"Practice:");
											dishesDataStr = dishesDataStr + "\r\n";							
											
											dishesDataStr = dishesDataStr + prs ;							
											
										}
										if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
												.equals(billdetailedlist.getBilldetailedid()))  {
											
											  if(categoryFlag == 1) {
												  dishesDataStr = dishesDataStr + "\r\n";
												  rcName = "****" + rcName;
												  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
												  rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
												  rcStr = rcStr + blankStr;
												  rcStr = rcStr + String.format("%.2f", rcAmount);
												  dishesDataStr = dishesDataStr + rcStr;
											  }						    
											  
												  if(Cheapbilldetaileds.size() > 0) {
														if (!"".equals(notcheaptotalstr)) {
															dishesDataStr = dishesDataStr + "\r\n";
															blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),14);
															dishesDataStr = dishesDataStr + notcheaptotalstr +blankStr;
															dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
														}
												   }
											
										} else {
											dishesDataStr = dishesDataStr + "\r\n";
										}
									}									
									
								} else {
									// With no practices on the last plain line, only the
									// plain-group total follows. It is written on the current
									// line, without a break in front.
									if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
											.equals(billdetailedlist.getBilldetailedid()))  {
										  if(Cheapbilldetaileds.size() > 0) {
												if (!"".equals(notcheaptotalstr)) {
													blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),14);
													dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
													dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
												}
										  }
									}
								}
							}
							dishesDataStr = printCheckOutDishesRemark(printRemarkType, language, size, dishesDataStr,dishesRemark);
						}
					}

				}

			}
			if(!StringUtils.isEmpty(dishesDataStr) && dishesDataStr.endsWith("\r\n")) {
				dishesDataStr.substring(dishesDataStr.length()-4);
			}
			// The whole block becomes the remark of a single DishesData. A Jackson serialisation
			// failure returns "", the same value as empty input.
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
		}else{
			return "";
		}
		
	}
	

	// 结账打印菜品备注信息
	private String printCheckOutDishesRemark(int printRemarkType, Language language, int size, String dishesDataStr,
			String dishesRemark) {
		// Remarks print only when printRemarkType is 1 and the remark is non-empty. They always
		// start on a fresh line, carry the translated "[Notes]" label in front, and end with a
		// line break.
		if (printRemarkType == 1) {
			if (!StringUtils.isEmpty(dishesRemark)) {
				if (!dishesDataStr.endsWith("\r\n")) {
					dishesDataStr = dishesDataStr + "\r\n";
				}
				
				dishesRemark =languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"[Notes]") +dishesRemark;
				dishesDataStr = dishesDataStr + dishesRemark;
				dishesDataStr = dishesDataStr + "\r\n";
			}

		}
		return dishesDataStr;
	}

	/*
	 * Spring service that builds the dish section of a printed bill as plain text, sized for 58 mm or
	 * 80 mm receipt paper and labelled through languageDicService in the bill's language.
	 */




    /**
     * 获取菜品列表
     * @param billdetailedlists              账单菜品列表
     * @param categoryFlag                  是否按报表类别分组
     * @return
     */
    private String getDishesDate(int printBlName,int modelType,boolean istoday,Billlist billhui,List<Billdetailedlist> billdetailedlists, Table table,int flag,int billType,int categoryFlag,int papertype, Language language, int secondLanguage,int pdtype) {
        // This pattern has no grouping and no forced decimals, so quantities print as 2, 1.5 or
        // 0.25, never "2.00" or "1,000".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        // No dishes returns "", not an empty JSON array.
        if(billdetailedlists == null || billdetailedlists.size() == 0) return "";
        int isglmealmark=0;
        if (billhui.getMealflag()>0){
            isglmealmark=0;
        }

        // Row width in characters: 32 for 58 mm paper, 40 for 80 mm and for any other papertype.
        int pageSize = 40;//一行
        if(papertype == 58){
            pageSize = 32;
        }else if(papertype==80){
            pageSize = 40;
        }
        // Widths used to pad category and group subtotal lines. The 58 mm values are smaller to
        // fit the 32 character row.
        int catenamesize=36;
        int catelastsize=40;
        int cheapsize=16;
        int notcheapsize=14;
        if(papertype == 58){
            catenamesize=28;
            catelastsize=32;
            notcheapsize=6;
            cheapsize=8;
        }
        String dishesDataStr = "";
        String right = "";
        Dictionary dictionary = new Dictionary();
        Practice practice = new Practice();
        Reportcategory reportcategory = new Reportcategory();
        String name = "";
        double number = 0;
        double cheapricetotal = 0;
        double notcheapricetotal = 0;
        String total ="";
        String notpriceTotal ="";
        String price= "";
        String gymmoney = "";
        String gemoney = "";
        String rcName = "";
        double rcMoney = 0;
        int rcFlag = 0;
        // Header columns match the item rows: dish name padded to 18, then quantity, unit price
        // (80 mm only) and amount right-aligned to 5, 8 and 9 columns.
        right = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname"),18);
        int dishesnumber = 0;
        dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname");
        dishesDataStr += right;
        right = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Quantity"),5);
        dishesDataStr += right;
        dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Quantity");
        if(papertype==80  ) {
            right = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Unitprice"),8);
            dishesDataStr += right;

            dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Unitprice");
        }
        right = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Amount"),9);
        dishesDataStr += right;
        dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Amount");

        dishesDataStr += "\r\n";
        // A dash rule exactly pageSize wide separates the header from the items.
        for(int i=0;i<pageSize;i++){
            dishesDataStr += "-";
        }
        dishesDataStr += "\r\n";
        /*是否组合*/
        if(billdetailedlists.stream().filter(item -> item.getToppingflag()==1).count() > 0) {
            dishesDataStr += billPrePrintService.getToppingDishesPrint(billdetailedlists, flag==1 ? true : false, language, secondLanguage != 0 ? languageDao.getLanguageByid(secondLanguage) : null, categoryFlag == 1 ? true : false, papertype, false, false, pdtype, 0);
        }else {
            int dstype = 0;

            // dstype 3 is the value that switches on the member-discount rules used for grouping
            // and for the subtotal labels.
            dstype = billhui.getDstype();

            // For a bill that is not from today, the header comes from billhui itself: billType 0
            // uses the same object, other types copy its properties into a Bill. For today's bill
            // it is read again by the billid of the first item.
            Bill bill = new Bill();
            Billlist billlist = new Billlist();
            if (!istoday) {
                if(billType==0){
                    billlist = billhui;
                }else{
                    BeanUtils.copyProperties(billhui, bill);
                }

            }else{
                if(billType==0){
                    billlist = billlistDao.get(billdetailedlists.get(0).getBillid());
                }else{
                    bill = billDao.get(billdetailedlists.get(0).getBillid());
                }

            }
            List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<>();
            List<Billdetailedlist> billdetaileds = new ArrayList<>();

            List<Billdetailedlist> mealdishes = new ArrayList<>();
            mealdishes = billdetailedlists.stream().filter(item-> item.getMealmark() == 1 ).collect(Collectors.toList());

            /*判断菜品是否参与优惠*/
            if(mealdishes.size() == 0){
                for(Billdetailedlist billdetailedlist: billdetailedlists){
                    // Only top-level items are classified. Package children (non-empty
                    // packageitemid) are never visited on their own; they are appended right after
                    // their parent, so they always print in the parent's group and directly under
                    // it.
                    if((billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0)) {
                        // An item goes into Cheapbilldetaileds here only under member pricing
                        // (dstype 3). Its discount must differ from 100 or its price must differ
                        // from pricea, and it must not be free, a special offer or a single-item
                        // discount. Every other item falls through to the checks below.
                        if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            Cheapbilldetaileds.add(billdetailedlist);
                            /*有套餐*/
                            if (billdetailedlist.getPackageflag() == 1) {
                                // Children are matched by packageitemid equal to the parent's
                                // billdetailedid. They keep the order they have in
                                // billdetailedlists.
                                Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));
                                // When count is above 1, some children may belong to a copied
                                // parent row that is not in this list. Those children are looked
                                // up in storage and attached here when their own parent is the
                                // same dish. Every package parent with count above 1 runs this
                                // scan, so two such parents of the same dish each collect the same
                                // children.
                                if(billdetailedlist.getCount()>1) {
                                    for (Billdetailedlist billdetailedlist1 : billdetailedlists) {
                                        if (billdetailedlist1.getPackagezfflag() == 2 || billdetailedlist1.getPackagezfflag() == 1) {//可替换找主菜
                                            List<Billdetailedlist> bs = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getPackageitemid())).collect(Collectors.toList());
                                            if (bs.size() == 0) {//复制出来的套餐主菜可加
                                                // billType 0 reads the list tables through
                                                // billdetailedlistDao; any other value reads through
                                                // billdetailedDao. The same split decides every
                                                // storage lookup in this method.
                                                if(billType==0){
                                                    Billdetailedlist billdetailedlist2 = billdetailedlistDao.get(billdetailedlist1.getPackageitemid());
                                                    if(Objects.equals(billdetailedlist2.getDishesid(), billdetailedlist.getDishesid()))Cheapbilldetaileds.add(billdetailedlist1);
                                                }else{
                                                    Billdetailed billdetailedlist2 = billdetailedDao.get(billdetailedlist1.getPackageitemid());
                                                    if(billdetailedlist2.getDishesid().intValue()== billdetailedlist.getDishesid())Cheapbilldetaileds.add(billdetailedlist1);
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Full-price items (discount 100) go to billdetaileds unless they are
                            // in a full-reduction offer. Items with fullcutflag 1 fall through and
                            // end up in Cheapbilldetaileds.
                            if (billdetailedlist.getDiscount() == 100 && billdetailedlist.getFullcutflag() != 1) {
                                billdetaileds.add(billdetailedlist);
                                /*有套餐*/
                                if (billdetailedlist.getPackageflag() == 1) {
                                    billdetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));
                                    if(billdetailedlist.getCount()>1) {
                                        for (Billdetailedlist billdetailedlist1 : billdetailedlists) {
                                            if (billdetailedlist1.getPackagezfflag() == 2 || billdetailedlist1.getPackagezfflag() == 1) {//可替换找主菜
                                                List<Billdetailedlist> bs = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getPackageitemid())).collect(Collectors.toList());
                                                if (bs.size() == 0) {//复制出来的套餐主菜可加
                                                    if(billType==0){
                                                        Billdetailedlist billdetailedlist2 = billdetailedlistDao.get(billdetailedlist1.getPackageitemid());
                                                        if(Objects.equals(billdetailedlist2.getDishesid(), billdetailedlist.getDishesid()))billdetaileds.add(billdetailedlist1);

                                                    }else{
                                                        Billdetailed billdetailedlist2 = billdetailedDao.get(billdetailedlist1.getPackageitemid());
                                                        if(billdetailedlist2.getDishesid().intValue()== billdetailedlist.getDishesid())billdetaileds.add(billdetailedlist1);

                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Single-item discounts (dandiscountflag 1) also stay out of the
                                // discounted group, again unless full reduction applies.
                                if (billdetailedlist.getDandiscountflag() == 1 && billdetailedlist.getFullcutflag() != 1) {
                                    billdetaileds.add(billdetailedlist);
                                    /*有套餐*/
                                    if (billdetailedlist.getPackageflag() == 1) {
                                        billdetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));


                                        if(billdetailedlist.getCount()>1) {
                                            for (Billdetailedlist billdetailedlist1 : billdetailedlists) {
                                                if (billdetailedlist1.getPackagezfflag() == 2 || billdetailedlist1.getPackagezfflag() == 1) {//可替换找主菜
                                                    List<Billdetailedlist> bs = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getPackageitemid())).collect(Collectors.toList());
                                                    if (bs.size() == 0) {//复制出来的套餐主菜可加
                                                        if(billType==0){
                                                            Billdetailedlist billdetailedlist2 = billdetailedlistDao.get(billdetailedlist1.getPackageitemid());
                                                            if(Objects.equals(billdetailedlist2.getDishesid(), billdetailedlist.getDishesid()))billdetaileds.add(billdetailedlist1);

                                                        }else {
                                                            Billdetailed billdetailedlist2 = billdetailedDao.get(billdetailedlist1.getPackageitemid());
                                                            if (billdetailedlist2.getDishesid().intValue() == billdetailedlist.getDishesid()) billdetaileds.add(billdetailedlist1);

                                                        }
                                                    }
                                                }
                                            }
                                        }


                                    }
                                } else {
                                    // Everything left over goes to the discounted group. That is a
                                    // discount other than 100 without the single-item flag, or any
                                    // full-reduction item.
                                    Cheapbilldetaileds.add(billdetailedlist);
                                    /*有套餐*/
                                    if (billdetailedlist.getPackageflag() == 1) {
                                        Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));

                                        if(billdetailedlist.getCount()>1) {
                                            for (Billdetailedlist billdetailedlist1 : billdetailedlists) {
                                                if (billdetailedlist1.getPackagezfflag() == 2 || billdetailedlist1.getPackagezfflag() == 1) {//可替换找主菜
                                                    List<Billdetailedlist> bs = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getPackageitemid())).collect(Collectors.toList());
                                                    if (bs.size() == 0) {//复制出来的套餐主菜可加
                                                        if(billType==0){
                                                            Billdetailedlist billdetailedlist2 = billdetailedlistDao.get(billdetailedlist1.getPackageitemid());
                                                            if(Objects.equals(billdetailedlist2.getDishesid(), billdetailedlist.getDishesid()))Cheapbilldetaileds.add(billdetailedlist1);
                                                        }else{
                                                            Billdetailed billdetailedlist2 = billdetailedDao.get(billdetailedlist1.getPackageitemid());
                                                            if(billdetailedlist2.getDishesid().intValue()== billdetailedlist.getDishesid())Cheapbilldetaileds.add(billdetailedlist1);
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

            }else{
                billdetaileds.addAll(billdetailedlists);
            }

            double rpjiajiaamount=0;
            for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
                rpjiajiaamount = 0;
                name = billdetailedlist.getDishesname();

                if(billdetailedlist.getMealmark()==1) {
                    List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForprint(billdetailedlist);

                    if (billdetailedMember != null && billdetailedMember.size() > 0) {
                        int isend = 0;
                        double rcamountjl=rcMoney;
                        rcMoney = 0;
                        for (BilldetailedMember bm : billdetailedMember) {

                            if(bm.getPayflag()==1 || bm.getIsback()==1)continue;
                            if (bm.getMembernum() > 0) {
                                Billdetailedlist billdetailedlist1 = new Billdetailedlist();

                                billdetailedlist1.setDishesname(bm.getMembername() + "-" + name);

                                getBilldetaillist(billdetailedlist.getRcid(),bm, billdetailedlist1,isglmealmark==1?1:0,billdetailedlist.getMenuid(),billdetailedlist.getDnid(),billdetailedlist.getSourcetableno());

                                String ptintdishesinfo = getMealmarkdishes(gymmoney, cheapsize,catelastsize, billdetaileds, Cheapbilldetaileds, catenamesize, rcamountjl, rcName, rcFlag, billdetailedlist1,flag,billType,dishesnumber,table,dstype,categoryFlag,papertype,pdtype,language);
                                if (ptintdishesinfo != null && !"".equals(ptintdishesinfo)) {
                                    reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                                    rcFlag = reportcategory.getFatherid();
                                    rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                                    gymmoney =  String.format("%.2f", bm.getMembernum() * bm.getPricea().doubleValue()==0?0.00:bm.getMembernum() * bm.getPricea().doubleValue());
                                    if(gymmoney!=null&&!"".equals(gymmoney)){
                                        rcMoney += Double.valueOf(gymmoney)+rpjiajiaamount;
                                    }
                                    dishesnumber++;
                                    dishesDataStr += ptintdishesinfo;
                                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                        dishesDataStr += "\r\n";
                                    }
                                }


                            }
                        }

                    }
                }else {
                    // Items with mealmark 2 print at zero price as top-level rows. The item
                    // objects are changed in place, so callers see the zeroed prices afterwards.
                    if(billdetailedlist.getMealmark()==2) {
                        billdetailedlist.setPackageitemid(0);
                        billdetailedlist.setPricea(0.00);
                        billdetailedlist.setPrice(0.00);
                        billdetailedlist.setPracticeamount(0.00);
                    }
                    gemoney = "";
                    name = "";
                    String remark = "";
                    number = 0;
                    price = "";
                    gymmoney = "";
                    right = "";
                    // Two kinds of item print nothing, not even a remark. One is a weighed item
                    // that has not been weighed yet (czcount 0). The other, when flag is 0, is any
                    // item with count 0 or less. With any other flag, negative counts are printed
                    // and get the withdraw prefix.
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (flag == 0 && billdetailedlist.getCount() <= 0)) {

                    } else {
                        //每一项存在同一个内容
                        name += billdetailedlist.getDishesname();
                        remark = billdetailedlist.getRemark();
                        // A package child prints as an indented "-name×count" row. Its price is
                        // the surcharge rpjiajiaamount, not the dish price, so a child with no
                        // surcharge shows no amount.
                        if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
                            name = "-" + name;
                            number = billdetailedlist.getCount();
                            price = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                            // A product that compares equal to zero is replaced by 0.00 so that
                            // -0.0 (for example -1 × 0.0) never prints as "-0.00".
                            gymmoney = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * number==0?0.00:billdetailedlist.getRpjiajiaamount() * number);
                            // Each line is added to the total after rounding to two decimals, so
                            // the group total always equals the sum of the printed amounts. For
                            // example, 0.999 prints as 1.00 and adds 1.00.
                            cheapricetotal += Double.parseDouble(gymmoney);
                            rcMoney += Double.parseDouble(gymmoney);


                            if (papertype == 58) {
                                // Child names are cut before the suffixes are added: 10 characters
                                // on 58 mm paper, 14 otherwise. The "/spec" and "×count" suffixes
                                // can still make the row longer.
                                name = name.length() > 10 ? name.substring(0, 10) : name;

                            } else {
                                name = name.length() > 14 ? name.substring(0, 14) : name;
                            }
                            // The spec name (dictionary entry dnid) is added only when the dish
                            // has more than one price on its menu. With a single price the dish
                            // name alone identifies it.
                            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

                            if (menudishesprice.size() > 1) {
                                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                                name += "/" + languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                            }
                            name += "×" + decimalFormat.format(number);
                            dishesDataStr += name;
                            // The amount is shown only when it is not zero. It is right-aligned to
                            // 31 or 39 columns, one less than the 32 or 40 character row width.
                            if (!"".equals(gymmoney) && !"0.00".equals(gymmoney)) {
                                if (papertype == 58) {
                                    right = ComputeUtil.getBlank(name + gymmoney, 31);
                                } else {
                                    right = ComputeUtil.getBlank(name + gymmoney, 39);
                                }

                                dishesDataStr += right;
                                dishesDataStr += gymmoney;
                            }

                            // The second-language name goes on its own line with no numbers. It
                            // prints only when secondLanguage is set and differs from the main
                            // language.
                            if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
                                dishesDataStr += "\r\n";
                                dishesDataStr += "  " + languageDicService.baseDataTranslate(secondLanguage, "dishes", billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
                            }


                            // The group closes on the item whose billdetailedid equals that of the
                            // last item in the group. Closing lines are printed only once, at that
                            // point.
                            if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                // The discounted-group total is printed only when the other group
                                // also has items. If every item is in this group, only the
                                // category subtotal closes it.
                                if (billdetaileds.size() > 0) {
                                    // If the last item has a practice, only a line break is
                                    // written here. The practice row printed after it writes the
                                    // closing subtotals instead.
                                    if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                                        dishesDataStr += "\r\n";
                                    } else {
                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";

                                            // rcName is prefixed in place. This is safe only
                                            // because this is the last subtotal line for the
                                            // group; the next group starts a new category run.
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);
                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);

                                            dishesDataStr += gemoney;

                                        }
                                        // total stays "" when no top-level item set a label. In
                                        // that case no group total line is printed even though
                                        // cheapricetotal was added up.
                                        if (!"".equals(total)) {
                                            dishesDataStr += "\r\n";

                                            right = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                            dishesDataStr += total + right;
                                            dishesDataStr += String.format("%.2f", cheapricetotal);

                                        }
                                        dishesDataStr += "\r\n";
                                    }

                                } else {
                                    if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                                        dishesDataStr += "\r\n";
                                    } else {

                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);
                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;

                                        }
                                    }

                                }

                            } else {
                                dishesDataStr += "\r\n";
                            }
                        } else {
                            // Only top-level dishes get a number. Package children and practice
                            // rows do not, so a dish, its child and the next dish print as "1.",
                            // "-", "2.".
                            dishesnumber++;
                            if (billdetailedlist.getPackageflag() == 1) {

                                if (billType == 0) {

                                    // For a package parent, rpjiajiaamount collects this row's
                                    // surcharge. With count above 1 it also adds the surcharge of
                                    // every other row of the same dish in the bill that is not in
                                    // billdetailedlists.
                                    rpjiajiaamount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                                    if(billdetailedlist.getCount() > 1){
                                        /*有套餐*/

                                            List<Billdetailedlist> billdetailedlists1 = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                            List<Billdetailedlist> bs = billdetailedlists1.stream().filter(item -> Objects.equals(item.getDishesid(), billdetailedlist.getDishesid())).collect(Collectors.toList());
                                            for(Billdetailedlist billdetailedlist1:bs){
                                                if(!billdetailedlist1.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {

                                                    // flag 0 reads the normal surcharge
                                                    // (getRpjiajiaamount); any other flag reads the
                                                    // returned-item surcharge (getbackRpjiajiaamount).
                                                    if (flag == 0) {
                                                        List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());

                                                        double aaa = billdetailedlistDao.getRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                        if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                            rpjiajiaamount += aaa;
                                                        }
                                                    } else {
                                                        List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());

                                                        double bbb = billdetailedlistDao.getbackRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                        if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                            rpjiajiaamount += bbb;
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                } else {
                                    rpjiajiaamount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                                    if(billdetailedlist.getCount() > 1){
                                        List<Billdetailed> billdetailedlists1 = billdetailedDao.getByBillid(billdetailedlist.getBillid());
                                        List<Billdetailed> bs = billdetailedlists1.stream().filter(item ->item.getDishesid().equals( billdetailedlist.getDishesid())).collect(Collectors.toList());
                                        for(Billdetailed billdetailedlist1:bs){
                                            if(!billdetailedlist1.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                                if (flag == 0) {
                                                    List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());
                                                    double aaa = billdetailedDao.getRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                    if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                        rpjiajiaamount += aaa;
                                                    }
                                                } else {
                                                    List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());
                                                    double bbb = billdetailedDao.getbackRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                    if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                        rpjiajiaamount += bbb;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                            if (menudishesprice.size() > 1) {
                                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                                name += "/" + languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                            }
                            // Each prefix is put in front of the name, so the one added last
                            // prints first. A free item that was returned prints as
                            // "(withdraw)(gift)Name", and the sequence number goes in front of all
                            // of them.
                            if (billdetailedlist.getFreeflag() == 1) {
                                name =languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(gift)")+  name;

                            }
                            if (billdetailedlist.getCount() < 0) {


                                name =languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(withdraw)") +  name;
                            }

                            if (billdetailedlist.getFreeflag() != 1) {
                                if (billdetailedlist.getSpecialOffer() == 1){
                                    name =languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(special)") +  name;

                                }

                            }


                            // The group-total labels come from the item being printed, so the last
                            // top-level item that sets them decides the wording. Items that match
                            // neither condition keep the labels set by earlier items.
                            if (billType == 0) {
                                if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                                    total = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Participatinginmemberdiscounts");
                                    notpriceTotal = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Donotparticipateinmembershipdiscounts");
                                } else {
                                    // Only items whose discount is not 100 change the labels here.
                                    // Single-item and buy-again discounts also get the discount
                                    // prefix on the name.
                                    if (billdetailedlist.getDiscount() != 100) {
                                        if (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() == 1) {
                                                name =  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(discount)") +  name;
                                        }
                                        total = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofdishesparticipatingindiscounts");
                                        notpriceTotal = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofnonparticipatediscountsdishes");
                                    }
                                }

                            } else {
                                if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                                    total = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Participatinginmemberdiscounts");
                                    notpriceTotal = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Donotparticipateinmembershipdiscounts");
                                } else {

                                    if (billdetailedlist.getDiscount() != 100) {
                                        if (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() == 1) {
                                                name =languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(discount)") +   name;
                                        }
                                        total =languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofdishesparticipatingindiscounts");

                                        notpriceTotal =languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofnonparticipatediscountsdishes");

                                    }
                                }
                            }

                            // Full reduction overrides whatever labels the member or discount
                            // checks chose for this item.
                            if (billdetailedlist.getFullcutflag() == 1)
                                {    total = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofparticipateinthefullreductionofferdishes");
                                    notpriceTotal =languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofnonparticipateinthefullreductionofferdishes");

                                }
                            // buyagainflag 2 marks a benefit item; the prefix is wrapped in
                            // brackets here because the message key has none.
                            if (billdetailedlist.getBuyagainflag() == 2) {
                                name = "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Benefit") + ")" +  name;
                            }
                            if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                                number = billdetailedlist.getCount();//count
                                price = String.format("%.2f", 0.00);
                                gymmoney = String.format("%.2f", 0.00);
                                cheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
                            } else if (billdetailedlist.getIsnoweighing() == 1) {
                                number = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();//czcount
                                price = String.format("%.2f", billdetailedlist.getPricea());
                                gymmoney = String.format("%.2f", ComputeUtil.mul(number, billdetailedlist.getPricea())==0?0.00:number * billdetailedlist.getPricea());
                                cheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(number, billdetailedlist.getPricea())==0?0.00:ComputeUtil.mul(number, billdetailedlist.getPricea())));
                            } else {
                                // Ordinary items are priced at count × pricea, so a withdrawn line
                                // of -2 × 15.00 prints -30.00 and lowers the group total.
                                number = billdetailedlist.getCount();//count
                                price = String.format("%.2f", billdetailedlist.getPricea());
                                gymmoney = String.format("%.2f", number * billdetailedlist.getPricea()==0?0.00:number * billdetailedlist.getPricea());
                                cheapricetotal += Double.parseDouble(String.format("%.2f", (number * billdetailedlist.getPricea()==0)?0.00:(number * billdetailedlist.getPricea())));
                            }

                            // Category subtotals print only when categoryFlag is 1. In both
                            // branches rcMoney holds the running amount of the current category.
                            if(categoryFlag == 1){
                                // For a reprint of an earlier bill (printBlName 1, not today), the
                                // category name, amount and name width come from the JSON stored
                                // on the item. They overwrite the values for every item that has
                                // JSON, and no subtotal line is written on a change here.
                                if(printBlName == 1 && !istoday){
                                    if(!StringUtils.isEmpty(billdetailedlist.getRcInformation())){
                                        JSONObject rcInfoObj = JSON.parseObject(billdetailedlist.getRcInformation());
                                        rcName = rcInfoObj.getString("dishestypem");
                                        rcMoney = rcInfoObj.getDoubleValue("dishesamounts");
                                        catenamesize = rcInfoObj.getIntValue("dishescountm");
                                    }
                                }else{
                                    reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                                    // rcFlag 0 means no category run has started. The first item
                                    // starts a run with its parent category (fatherid) and its own
                                    // amount.
                                    if (rcFlag == 0) {
                                        rcFlag = reportcategory.getFatherid();
                                        rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                                        rcMoney = Double.valueOf(gymmoney);
                                    } else if (rcFlag != reportcategory.getFatherid()) {
                                        // The subtotal line is "****Name Subtotal" with the amount
                                        // right-aligned to catenamesize columns. gemoney is "" at
                                        // this point, so += starts a new line of text.
                                        right = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catenamesize);
                                        gemoney +="****" +   rcName;
                                        gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                        gemoney += right;
                                        gemoney += String.format("%.2f", rcMoney);
                                        gemoney += "\r\n";
                                        rcFlag = reportcategory.getFatherid();
                                        rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                                        rcMoney = Double.valueOf(gymmoney);
                                        dishesDataStr += gemoney;
                                    } else {
                                        // Same category as the previous item: only the running
                                        // subtotal grows.
                                        rcMoney += Double.valueOf(gymmoney);
                                    }
                                }


                            }
                            name = dishesnumber + "." + name;

                            // This returns the numbered name plus padding to 18 columns. A long
                            // name may be wrapped, and then the padding is measured on its last
                            // line.
                            String dishesNameVal = dishesNameForPrintControl(name, papertype, pdtype, language, right);
                            dishesDataStr += dishesNameVal;
                            // The columns after the name are quantity (5), unit price (8, 80 mm
                            // only) and amount (9). On 80 mm that is 18 + 5 + 8 + 9 = 40, the full
                            // row; on 58 mm it is 18 + 5 + 9 = 32.
                            right = ComputeUtil.getBlank(decimalFormat.format(number), 5);
                            dishesDataStr += right;
                            dishesDataStr += decimalFormat.format(number);
                            if (papertype == 80) {
                                right = ComputeUtil.getBlank(price, 8);
                                dishesDataStr += right;
                                dishesDataStr += price;
                            }

                            right = ComputeUtil.getBlank(gymmoney, 9);
                            dishesDataStr += right;
                            dishesDataStr += gymmoney;

                            if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
                                dishesDataStr += "\r\n";
                                dishesDataStr += languageDicService.baseDataTranslate(secondLanguage, "dishes", billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
                            }

                            // The closing lines of the discounted group are written after the last
                            // item's row, or after its practice row if it has one.
                            if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {

                                    dishesDataStr += "\r\n";
                                } else {


                                    // Both branches print the category subtotal. Only when the
                                    // other group has items is the group total added, followed by
                                    // a trailing line break.
                                    if (billdetaileds.size() > 0) {
                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal")+ String.format("%.2f", rcMoney), catelastsize);

                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;
                                        }
                                        if (!"".equals(total)) {
                                            dishesDataStr += "\r\n";
                                            right = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                            dishesDataStr += total + right;
                                            dishesDataStr += String.format("%.2f", cheapricetotal);
                                        }
                                        dishesDataStr += "\r\n";
                                    } else {
                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal")+ String.format("%.2f", rcMoney), catelastsize);

                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;
                                        }

                                    }
                                }

                            } else {
                                dishesDataStr += "\r\n";
                            }

                        }


                        // practiceid "0" means no practice. Otherwise a practice row follows the
                        // dish row and goes into both the category subtotal and the group total.
                        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {


                            String prs = getPraticenamesForPreOrCheckout(String.valueOf(billdetailedlist.getPracticeid()), language,"Practice:");
                            // An empty practice text prints no practice row in this group, and the
                            // closing lines then rely on the dish row that was already written.
                            if (!"".equals(prs)) {

                                //每一项存在同一个内容
                                {
                                    name = prs;
                                    // Practices on package items are indented by one space so they
                                    // line up under the "-" child rows.
                                    if (billdetailedlist.getPackagezfflag() != 0) {
                                        name = " " + name;
                                    }

                                    // Practices on package children and on unweighed items print
                                    // at zero, so extra charges are counted once on the parent
                                    // row.
                                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0)) {
                                        number = billdetailedlist.getCount();//count
                                        price = String.format("%.2f", 0.00);
                                        gymmoney = String.format("%.2f", 0.00);
                                        cheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
                                    } else if (billdetailedlist.getPracticetype() == 0) {

                                        // practicetype 0 is charged per portion: 2.00 × count 3 =
                                        // 6.00.
                                        number = billdetailedlist.getCount();//count
                                        price = String.format("%.2f", billdetailedlist.getPracticeamount());
                                        gymmoney = String.format("%.2f", billdetailedlist.getPracticeamount()*number);
                                        cheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount()*number));

                                    } else {
                                        // Other practice types are charged per valuationcount. For
                                        // example, 1.50 × 4 = 6.00 whatever the portion count is.
                                        number = billdetailedlist.getValuationcount();
                                        price = String.format("%.2f", billdetailedlist.getPracticeamount());
                                        gymmoney = String.format("%.2f", (ComputeUtil.mul(billdetailedlist.getPracticeamount(),number)));
                                        cheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),number)));
                                    }

                                    String dishesNameVal = dishesNameForPrintControl(name, papertype, pdtype, language, right);
                                    dishesDataStr += dishesNameVal;

                                    // As with child rows, a zero practice amount is not printed,
                                    // and a non-zero one is right-aligned to 31 or 39 columns.
                                    if (!"".equals(gymmoney)&&!"0.00".equals(gymmoney)) {
                                        if(papertype==58){
                                            right = ComputeUtil.getBlank( name +gymmoney, 31);
                                        }else{
                                            right = ComputeUtil.getBlank( name +gymmoney, 39);
                                        }


                                        dishesDataStr += right;
                                        dishesDataStr += gymmoney;
                                    }
                                    // The practice amount joins the running category subtotal even
                                    // when categoryFlag is 0. In that case rcMoney is simply never
                                    // printed.
                                    rcMoney += Double.valueOf(gymmoney);

                                    if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
                                        // The second-language practice text is fetched with that
                                        // language's own record, so the "Practice:" label is
                                        // translated as well.
                                        Language secondLan = languageDao.getLanguageByid(secondLanguage);
                                        prs = getPraticenamesForPreOrCheckout(String.valueOf(billdetailedlist.getPracticeid()), secondLan,"Practice:");
                                        dishesDataStr += "\r\n";
                                        dishesDataStr += prs;
                                    }



                                    // The closing lines for the group are written here when the
                                    // last item carries a practice, because its dish row only
                                    // wrote a line break.
                                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                        if (billdetaileds.size() > 0) {
                                            if (categoryFlag == 1) {
                                                dishesDataStr += "\r\n";
                                                rcName = "****" + rcName;
                                                right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);
                                                gemoney = rcName;
                                                gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                                gemoney += right;
                                                gemoney += String.format("%.2f", rcMoney);
                                                dishesDataStr += gemoney;
                                            }
                                            if (!"".equals(total)) {
                                                dishesDataStr += "\r\n";
                                                right = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                                dishesDataStr += total + right;
                                                dishesDataStr += String.format("%.2f", cheapricetotal);
                                            }
                                            dishesDataStr += "\r\n";
                                        } else {
                                            if (categoryFlag == 1) {
                                                dishesDataStr += "\r\n";
                                                rcName = "****" + rcName;
                                                right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);
                                                gemoney = rcName;
                                                gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                                gemoney += right;
                                                gemoney += String.format("%.2f", rcMoney);
                                                dishesDataStr += gemoney;
                                            }

                                        }

                                    } else {
                                        dishesDataStr += "\r\n";
                                    }

                                }

                            }
                        }
                        // The remark goes after the dish and any practice row. It is laid out
                        // against the full row width pageSize.
                        dishesDataStr = printCheckOutDishesRemark(modelType, language, pageSize, dishesDataStr, remark);
                    }
                }
            }
            // The category run restarts for the second group, so its first item opens a new
            // subtotal. A category shared by both groups gets one subtotal line in each group.
            rcFlag = 0;
            for (Billdetailedlist billdetailedlist : billdetaileds) {
                rpjiajiaamount = 0;
                name = billdetailedlist.getDishesname();

                if(billdetailedlist.getMealmark()==1) {

                    List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForprint(billdetailedlist);

                    if (billdetailedMember != null && billdetailedMember.size() > 0) {
                        int isend = 0;
                        // rcMoney is saved before it is set to 0, so that
                        // getnochaearpMealmarkdishes still receives the amount of the run that was
                        // open before this shared meal.
                        double rcamountjl=rcMoney;
                        rcMoney = 0;
                        for (BilldetailedMember bm : billdetailedMember) {
                            // Only member shares that are already paid are skipped here. Returned
                            // shares and shares with a zero member count are still passed to
                            // getnochaearpMealmarkdishes.
                            if(bm.getPayflag()==1)continue;

                            Billdetailedlist billdetailedlist1 = new Billdetailedlist();
                            // Each share prints as "member-dish" in a row of its own, built from a
                            // fresh Billdetailedlist filled by getBilldetaillist.
                            billdetailedlist1.setDishesname(bm.getMembername() + "-" + name);
                            getBilldetaillist(billdetailedlist.getRcid(),bm, billdetailedlist1,isglmealmark==1?1:0,billdetailedlist.getMenuid(),billdetailedlist.getDnid(),billdetailedlist.getSourcetableno());
                            String printdishesinfo = getnochaearpMealmarkdishes(gymmoney, notcheapsize,catelastsize, billdetaileds, Cheapbilldetaileds, catenamesize, rcamountjl, rcName, rcFlag, billdetailedlist1,flag,billType,dishesnumber,table,dstype,categoryFlag,papertype,language);
                            // An empty or null result means the share prints nothing. It then
                            // leaves the category, the numbering and rcMoney unchanged.
                            if (printdishesinfo != null && !"".equals(printdishesinfo)) {
                                reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                                rcFlag = reportcategory.getFatherid();
                                rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                                // A share costs membernum × pricea, for example 3 × 12.50 = 37.50,
                                // with -0.0 shown as 0.00. rpjiajiaamount is still 0 from the top
                                // of this pass, so only the share amount is added.
                                gymmoney =  String.format("%.2f", bm.getMembernum() * bm.getPricea().doubleValue()==0?0.00:bm.getMembernum() * bm.getPricea().doubleValue());
                                if(gymmoney!=null&&!"".equals(gymmoney)){
                                    rcMoney += Double.valueOf(gymmoney)+rpjiajiaamount;
                                }
                                dishesnumber++;
                                dishesDataStr += printdishesinfo;
                                // A line break follows a share only when its meal item is the last
                                // item in the group.
                                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                    dishesDataStr += "\r\n";
                                }


                            }
                        }

                    }
                }else {
                    // This clears packageitemid to null, where the first loop uses 0. Both pass
                    // the null-or-0 checks below as a top-level item.
                    if (billdetailedlist.getMealmark() == 2) {
                        billdetailedlist.setPackageitemid(null);
                        billdetailedlist.setPricea(0.00);
                        billdetailedlist.setPrice(0.00);
                        billdetailedlist.setPracticeamount(0.00);
                    }
                    gemoney = "";
                    name = "";
                    String remark = "";
                    number = 0;
                    price = "";
                    gymmoney = "";
                    right = "";
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (flag == 0 && billdetailedlist.getCount() <= 0)) {

                    } else {
                        //每一项存在同一个内容
                        name += billdetailedlist.getDishesname();
                        remark = billdetailedlist.getRemark();

                        // Package children in the non-discounted group follow the same layout as
                        // above but add to notcheapricetotal.
                        if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
                            name =  "-" + name;
                            number = billdetailedlist.getCount();
                            price = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                            gymmoney = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * number==0?0.00:billdetailedlist.getRpjiajiaamount() * number);
                            notcheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * number==0?0.00:billdetailedlist.getRpjiajiaamount() * number));
                            rcMoney += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * number==0?0.00:billdetailedlist.getRpjiajiaamount() * number));
                            if (papertype == 58) {
                                name = name.length() > 10 ? name.substring(0, 10) : name;
                            } else {
                                name = name.length() > 14 ? name.substring(0, 14) : name;
                            }
                            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

                            if (menudishesprice.size() > 1) {
                                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                                name += "/" + languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                            }

                            name += "×" + decimalFormat.format(number);

                            dishesDataStr += name;

                            if (!"".equals(gymmoney) && !"0.00".equals(gymmoney)) {
                                if(papertype==58){
                                    right = ComputeUtil.getBlank( name +gymmoney, 31);
                                }else{
                                    right = ComputeUtil.getBlank( name +gymmoney, 39);
                                }
                                dishesDataStr += right;
                                dishesDataStr += gymmoney;
                            }

                            if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
                                dishesDataStr += "\r\n";
                                dishesDataStr += "  " + languageDicService.baseDataTranslate(secondLanguage, "dishes", billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
                            }

                            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                // The non-discounted total is printed only when the discounted
                                // group also has items. Otherwise the bill has a single group and
                                // its grand total is printed by the caller.
                                if (Cheapbilldetaileds.size() > 0) {
                                    if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                                        dishesDataStr += "\r\n";
                                    } else {

                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);

                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;
                                        }

                                        // notpriceTotal is "" unless some item in the discounted
                                        // pass set it, so a bill with no discounted items never
                                        // prints this line.
                                        if (!"".equals(notpriceTotal)) {
                                            dishesDataStr += "\r\n";
                                            right = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                            dishesDataStr += notpriceTotal + right;
                                            dishesDataStr += String.format("%.2f", notcheapricetotal);
                                        }
                                    }

                                } else {

                                    if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                                        dishesDataStr += "\r\n";
                                    } else {
                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);

                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;
                                        }
                                    }

                                }

                            } else {
                                dishesDataStr += "\r\n";
                            }

                        } else {
                            dishesnumber++;
                            if (billdetailedlist.getPackageflag() == 1) {

                                if (billType == 0) {
                                    rpjiajiaamount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                                    if(billdetailedlist.getCount() > 1){


                                        List<Billdetailedlist> billdetailedlists1 = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                        List<Billdetailedlist> bs = billdetailedlists1.stream().filter(item -> Objects.equals(item.getDishesid(), billdetailedlist.getDishesid())).collect(Collectors.toList());
                                        for(Billdetailedlist billdetailedlist1:bs){
                                            if(!billdetailedlist1.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                                if (flag == 0) {
                                                    List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());

                                                    double aaa = billdetailedlistDao.getRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                    if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                        rpjiajiaamount += aaa;
                                                    }
                                                } else {
                                                    List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());

                                                    double bbb = billdetailedlistDao.getbackRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                    if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                        rpjiajiaamount += bbb;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    rpjiajiaamount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                                    if(billdetailedlist.getCount() > 1){
                                        List<Billdetailed> billdetailedlists1 = billdetailedDao.getByBillid(billdetailedlist.getBillid());
                                        List<Billdetailed> bs = billdetailedlists1.stream().filter(item -> item.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                        for(Billdetailed billdetailedlist1:bs){
                                            if(!billdetailedlist1.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                                if (flag == 0) {
                                                    List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());

                                                    double aaa = billdetailedDao.getRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                    if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                        rpjiajiaamount += aaa;
                                                    }
                                                } else {
                                                    List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());

                                                    double bbb = billdetailedDao.getbackRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                    if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                        rpjiajiaamount += bbb;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                            if (menudishesprice.size() > 1) {
                                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                                name += "/" + languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                            }
                            if (billdetailedlist.getFreeflag() == 1) {

                                name =  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(gift)") + name;
                            }
                            // The full-reduction prefix is used only in this group. In the
                            // discounted pass, full reduction changes the subtotal labels instead.
                            if (billdetailedlist.getFullcutflag() == 1) {

                                name =  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(full)") + name;
                            }
                            if (billdetailedlist.getCount() < 0) {

                                name =  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(withdraw)") + name;
                            }


                            if (billdetailedlist.getFreeflag() != 1) {
                                if (billdetailedlist.getSpecialOffer() == 1){
                                    name = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(special)") +name;}
                            }



                            // 不参与会员优惠、但有折扣且为单品折扣或再买优惠的菜品
                            if (billType == 0) {
                                // The discount prefix goes only on items that miss the
                                // member-discount test, have a discount other than 100, and are
                                // single-item or buy-again discounts. This is the same test the
                                // discounted pass uses for its labels.
                                if (!(dstype == 3 && (billdetailedlist.getDiscount() != 100 || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) && billdetailedlist.getDiscount() != 100 && (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() == 1)) {
                                    name = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(discount)") +name;
                                }
                            } else {
                                if (!(dstype == 3 && (billdetailedlist.getDiscount() != 100 || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) && billdetailedlist.getDiscount() != 100 && (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() == 1)) {
                                    name = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(discount)") +name;
                                }
                            }

                            if (billdetailedlist.getBuyagainflag() == 2) {
                                name = "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Benefit") + ")" +name;
                            }

                            if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                                number = billdetailedlist.getCount();//count
                                price = String.format("%.2f", 0.00);
                                gymmoney = String.format("%.2f", 0.00);
                                notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
                            } else if (billdetailedlist.getIsnoweighing() == 1) {
                                number = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();//czcount
                                price = String.format("%.2f", billdetailedlist.getPricea());
                                gymmoney = String.format("%.2f", ComputeUtil.mul(number, billdetailedlist.getPricea())==0?0.00:ComputeUtil.mul(number, billdetailedlist.getPricea()));
                                notcheapricetotal += Double.parseDouble(String.format("%.2f",( ComputeUtil.mul(number, billdetailedlist.getPricea())==0?0.00:ComputeUtil.mul(number, billdetailedlist.getPricea()))));
                            } else {
                                number = billdetailedlist.getCount();//count
                                price = String.format("%.2f", billdetailedlist.getPricea());
                                gymmoney = String.format("%.2f", number * billdetailedlist.getPricea()==0?0.00:number * billdetailedlist.getPricea());
                                notcheapricetotal += Double.parseDouble(String.format("%.2f", (number * billdetailedlist.getPricea()==0?0.00:number * billdetailedlist.getPricea())));
                            }

                            if(categoryFlag == 1){
                                // As in the first pass, stored category JSON replaces the name,
                                // amount and width for reprints of earlier bills.
                                if(printBlName == 1 && !istoday){
                                    if(!StringUtils.isEmpty(billdetailedlist.getRcInformation())){
                                        JSONObject rcInfoObj = JSON.parseObject(billdetailedlist.getRcInformation());
                                        rcName = rcInfoObj.getString("dishestypem");
                                        rcMoney = rcInfoObj.getDoubleValue("dishesamounts");
                                        catenamesize = rcInfoObj.getIntValue("dishescountm");
                                    }
                                }else{
                                    reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                                    // Category runs in this group follow the same rule: subtotals
                                    // break on a change of parent category and depend on items of
                                    // one category being next to each other.
                                    if (rcFlag == 0) {
                                        rcFlag = reportcategory.getFatherid();
                                        rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                                        rcMoney = Double.valueOf(gymmoney);
                                    } else if (rcFlag != reportcategory.getFatherid()) {
                                        right = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catenamesize);
                                        gemoney +="****" +   rcName;
                                        gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                        gemoney += right;
                                        gemoney += String.format("%.2f", rcMoney);
                                        gemoney += "\r\n";
                                        rcFlag = reportcategory.getFatherid();
                                        rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                                        rcMoney = Double.valueOf(gymmoney);
                                        dishesDataStr += gemoney;
                                    } else {
                                        rcMoney += Double.valueOf(gymmoney);
                                    }

                                }
                            }

                            name = dishesnumber + "." + name;

                            String dishesNameVal = dishesNameForPrintControl(name, papertype, pdtype, language, right);
                            dishesDataStr += dishesNameVal;
                            right = ComputeUtil.getBlank(decimalFormat.format(number), 5);
                            dishesDataStr += right;
                            dishesDataStr += decimalFormat.format(number);
                            if (papertype == 80) {
                                right = ComputeUtil.getBlank(price, 8);
                                dishesDataStr += right;
                                dishesDataStr += price;
                            }
                            right = ComputeUtil.getBlank(gymmoney, 9);
                            dishesDataStr += right;
                            dishesDataStr += gymmoney;

                            if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
                                dishesDataStr += "\r\n";
                                dishesDataStr += languageDicService.baseDataTranslate(secondLanguage, "dishes", billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
                            }

                            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                if (Cheapbilldetaileds.size() > 0) {
                                    if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                                        dishesDataStr += "\r\n";
                                    } else {
                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);

                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;
                                        }

                                        if (!"".equals(notpriceTotal)) {
                                            dishesDataStr += "\r\n";
                                            right = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                            dishesDataStr += notpriceTotal + right;
                                            dishesDataStr += String.format("%.2f", notcheapricetotal);
                                        }

                                    }

                                } else {

                                    if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                                        dishesDataStr += "\r\n";
                                    } else {

                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);
                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;
                                        }
                                    }

                                }

                            } else {
                                dishesDataStr += "\r\n";
                            }

                        }

                        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {


                            String prs = getPraticenamesForPreOrCheckout(String.valueOf(billdetailedlist.getPracticeid()), language,"Practice:");
                            if (practice != null) {

                                //每一项存在同一个内容
                                {
                                    name = prs;
                                    if (billdetailedlist.getPackagezfflag() != 0) {
                                        name = " " + name;
                                    }
                                    // Practice pricing follows the first pass: zero for package
                                    // children and unweighed items, per count for practicetype 0,
                                    // otherwise per valuationcount.
                                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0)) {
                                        number = billdetailedlist.getCount();//count
                                        price = String.format("%.2f", 0.00);
                                        gymmoney = String.format("%.2f", 0.00);
                                        notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
                                    } else if (billdetailedlist.getPracticetype() == 0) {
                                        number = billdetailedlist.getCount();//count
                                        price = String.format("%.2f", billdetailedlist.getPracticeamount());
                                        gymmoney = String.format("%.2f", billdetailedlist.getPracticeamount() * number);
                                        notcheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * number));

                                    } else {

                                        number = billdetailedlist.getValuationcount();
                                        price = String.format("%.2f", billdetailedlist.getPracticeamount());
                                        gymmoney = String.format("%.2f", (ComputeUtil.mul(billdetailedlist.getPracticeamount(),number)));
                                        notcheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),number)));
                                    }

                                    String dishesNameVal = dishesNameForPrintControl(name, papertype, pdtype, language, right);
                                    dishesDataStr += dishesNameVal;
                                    // Here the padding is measured on the amount alone, using 14
                                    // columns on 58 mm paper and 22 otherwise, not on name plus
                                    // amount.
                                    if (!"".equals(gymmoney)&&!"0.00".equals(gymmoney) ) {
                                        if(papertype==58){
                                            right = ComputeUtil.getBlank( gymmoney, 14);
                                        }else{
                                            right = ComputeUtil.getBlank(gymmoney, 22);}

                                        dishesDataStr += right;
                                        dishesDataStr += gymmoney;
                                    }
                                    rcMoney += Double.valueOf(gymmoney);

                                    if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
                                        Language secondLan = languageDao.getLanguageByid(secondLanguage);
                                        prs = getPraticenamesForPreOrCheckout(String.valueOf(billdetailedlist.getPracticeid()), secondLan,"Practice:");
                                        dishesDataStr += "\r\n";
                                        dishesDataStr += prs;
                                    }


                                    // When the practice row closes the group, the category
                                    // subtotal comes first and then the non-discounted total. The
                                    // total appears only if the discounted group has items and a
                                    // label is set.
                                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);

                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;
                                            if (Cheapbilldetaileds.size() > 0 && !"".equals(notpriceTotal)) {
                                                dishesDataStr += "\r\n";
                                                right = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                                dishesDataStr += notpriceTotal + right;
                                                dishesDataStr += String.format("%.2f", notcheapricetotal);
                                            }



                                        } else {
                                            if (Cheapbilldetaileds.size() > 0 && !"".equals(notpriceTotal)) {
                                                dishesDataStr += "\r\n";
                                                right = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                                dishesDataStr += notpriceTotal + right;
                                                dishesDataStr += String.format("%.2f", notcheapricetotal);

                                            }
                                        }

                                    } else {
                                        dishesDataStr += "\r\n";
                                    }


                                }
                            }
                        }

                        dishesDataStr = printCheckOutDishesRemark(modelType, language, pageSize, dishesDataStr, remark);
                    }
                }
            }
        }
        if (!StringUtils.isEmpty(dishesDataStr) && dishesDataStr.endsWith("\r\n")) {
            dishesDataStr.substring(dishesDataStr.length()-4);
        }

        // The whole text goes into the remark of a single DishesData and is returned as a
        // one-element JSON array.
        List<DishesData> dishesDatas = new ArrayList<>();

        DishesData dishesData1 = new DishesData();
        dishesData1.setRemark(dishesDataStr);

        dishesDatas.add(dishesData1);
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(dishesDatas);
        } catch (JsonProcessingException e) {
            return "";
        }

    }


    /**
     * 菜名截取并补齐空格
     */
    private String dishesNameForPrintControl(String dishesName, int papertype, int pdtype, Language language, String blankStr) {

        // Names up to 9 characters are padded to 18 columns as they are. pdtype 2 pads them with
        // getNameBlank instead of getBlank.
        if(dishesName.length() <= 9) {
            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
            blankStr = pdtype == 2 ? ComputeUtil.getNameBlank(dishesName, 18) :ComputeUtil.getBlank(dishesName, 18);
        }else{
            int gbkLen = 0;
            try {
                // GBK takes 1 byte per ASCII character and 2 per Chinese character, so the byte
                // count stands in for the printed width. If GBK is unavailable, gbkLen stays 0 and
                // the name is treated as fitting on one line.
                gbkLen = dishesName.getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {
                logger.info("菜品（{}）--getBytes('GBK')错误！", dishesName);
            }
            // 58 mm paper with pdtype 2 allows 16 bytes on the first line, where other cases allow
            // 18. Names of 17 or 18 bytes are padded on the text after their first 9 characters.
            if (papertype == 58 && pdtype == 2) {
                if (gbkLen <= 16) {
                    blankStr = ComputeUtil.getNameBlank(dishesName, 18);
                } else if (language != null && "en".equals(language.getLanguage())) {
                    blankStr = ComputeUtil.getBlank(makelinefeedend(dishesName), 18);
                } else if (gbkLen == 17 || gbkLen == 18) {
                    blankStr = ComputeUtil.getNameBlank(dishesName.substring(9), 18);
                } else {
                    // Starting at gbkLen / 18 × 9 skips 9 characters for every full 18 bytes, so
                    // the padding fits the last printed line. For example, 40 bytes skip 18
                    // characters. Each character takes at most 2 GBK bytes, so this start never
                    // passes the end of the name.
                    blankStr = ComputeUtil.getNameBlank(dishesName.substring(gbkLen / 18 * 9), 18);
                }
            } else {
                if (gbkLen <= 18) {
                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                } else if (language != null && "en".equals(language.getLanguage())) {
                    blankStr = ComputeUtil.getBlank(makelinefeedend(dishesName), 18);
                } else {
                    blankStr = ComputeUtil.getBlank(dishesName.substring(gbkLen / 18 * 9), 18);
                }
            }
           // Only long names go through newlineDishesname. The padding computed above is appended
           // after the wrapped text.
           dishesName = newlineDishesname(dishesName, papertype,0, language, pdtype);
        }
        return dishesName + blankStr;
    }

	/*
	 * Builds the dish-detail section of the pre-check receipt as padded plain text with CRLF line
	 * breaks.
	 */
	

	/**
	 * 生成菜品明细打印内容，按参与优惠与不参与优惠的菜品分组打印，结果以 JSON 字符串返回
	 */
	private String getDishesDate2for58(int printBlName,int printRemarkType, boolean handleDb, Billlist billhui, List<Billdetailedlist> billdetailedlists,
			Table table, int flag, int billType, int categoryFlag, int papertype, Language language,	int secondLanguage, int pdtype) {

		// DecimalFormat drops trailing zeros from counts: 2.0 prints as "2", and 1.5 prints as
		// "1.5".
		DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
		// An empty or null list returns "" rather than a JSON array.
		if (billdetailedlists == null || billdetailedlists.size() == 0) {
			return "";
		}
		int isglmealmark = 0;
		if(billhui.getMealflag()>0){
			
			isglmealmark = 0;
		}
		
		// 菜名显示位数
		int size = 40;
		// size is the dash-rule width and the remark width: 32 on papertype 58, 40 otherwise.
		if (papertype == 58) {
			size = 32;
		} else if (papertype == 80) {
			size = 40;
		}
		// 分类小计显示位数
		int categorysize = 36;
		int categorylastsize = 40;
		int cheapsize = 16;
		int notcheapsize = 14;
		// Narrower subtotal fields on papertype 58 keep the label and amount on one line.
		if (papertype == 58) {
			categorysize = 28;
			categorylastsize = 32;
			cheapsize = 8;
			notcheapsize = 6;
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
		int dishesnumber = 0;
		int rcid = 0;
		String rcName = "";
		double rcAmount = 0;
		// 菜名动态空格
		blankStr = ComputeUtil.getBlank(
				languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname"),
				18);
		dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname");
		dishesDataStr += blankStr;
		// With pdtype 2, four extra spaces follow the dish-name heading.
		if (pdtype == 2) {
			dishesDataStr += "    ";
		}
		blankStr = ComputeUtil.getBlank(
				languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Quantity"), 5);
		dishesDataStr += blankStr;
		dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Quantity");

		if (papertype == 80) {
			blankStr = ComputeUtil.getBlank(
					languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Unitprice"),
					8);
			dishesDataStr += blankStr;
			dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Unitprice");

		}
		blankStr = ComputeUtil
				.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"), 9);
		dishesDataStr += blankStr;
		dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount");
		dishesDataStr += "\r\n";
		for (int i = 0; i < size; i++) {

			dishesDataStr += "-";
		}
		dishesDataStr += "\r\n";
		// A single topping row (toppingflag 1) sends the whole list to the topping layout, and
		// none of the grouping below runs. A secondLanguage of 0 passes null, meaning no second
		// language.
		if (billdetailedlists.stream().filter(i -> i.getToppingflag() == 1).count() > 0) {// 批量加料菜
																							// --需要特殊打印格式
			dishesDataStr += billPrePrintService.getToppingDishesPrint(billdetailedlists, flag == 1,language,
					secondLanguage == 0 ? null : languageDao.getLanguageByid(secondLanguage), categoryFlag == 1,papertype,true, false,pdtype,0);
		}
		else {
			// 菜品明细按照会员状态区分优惠
			int dstype = 0;
				// billhui must not be null. Its dstype 3 enables the member-discount group.
				dstype = billhui.getDstype();
			Bill bill = new Bill();
			Billlist billlist = new Billlist();
			if (!handleDb) {
				if (billType == 0) {
					billlist = billhui;
				}else{
					BeanUtils.copyProperties(billhui, bill);
				}
			}else if (billType == 0) {
				billlist = billlistDao.get(billdetailedlists.get(0).getBillid());
			} else {
				bill = billDao.get(billdetailedlists.get(0).getBillid());
			}
			
			List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<>();
			List<Billdetailedlist> billdetaileds = new ArrayList<>();
			List<Billdetailedlist> mealdishes = new ArrayList<>();
			// If any row carries mealmark 1, no split is made. Every row, package children
			// included and in input order, goes to the plain group, and the discounted group stays
			// empty.
			mealdishes = billdetailedlists.stream().filter(i -> i.getMealmark() == 1).collect(Collectors.toList());
			// 遍历所有菜是否有餐品
			if (mealdishes.size() != 0) {
				// 有打印标识的餐
				billdetaileds.addAll(billdetailedlists);
			} else {
				for (Billdetailedlist billdetailedlist : billdetailedlists) {
					// Classification order matters: the first matching branch decides the group.
					// Package children are skipped here and re-added right after their parent.
					// Member-discount rows go to the discounted group: dstype 3, a changed price
					// or discount, not free, specialOffer 0, not single-discounted. Undiscounted
					// or single-discounted rows that are not full-cut go to the plain group.
					// Everything else, including full-cut rows, lands in the discounted group.
					if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {

						continue;
					} else if (dstype == 3 && (billdetailedlist.getDiscount() != 100
							|| !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()))
							&& billdetailedlist.getFreeflag() == 0
							&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
							&& billdetailedlist.getDandiscountflag() != 1) {
						// 会员且商品不打折,参与会员优惠
						Cheapbilldetaileds.add(billdetailedlist);
						if (billdetailedlist.getPackageflag() == 1) {
							// Children whose packageitemid equals this package's billdetailedid
							// follow it directly, so they print under their parent. Every row is
							// tested with equals on getPackageitemid, so a row must not hold a
							// null packageitemid here.
							Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));
							// A package ordered more than once can have child rows whose parent is
							// not in this list. Such a row has packagezfflag 1 or 2 and no row in
							// the list matching its packageitemid. Its parent is read from the
							// database, and the row is adopted when that parent is the same dish.
							if (billdetailedlist.getCount() > 1.0f) {
								for (Billdetailedlist b : billdetailedlists) {
									if (b.getPackagezfflag() != 2 && b.getPackagezfflag() != 1) {
										continue;
									}
									List<Billdetailedlist> a = billdetailedlists.stream()
											.filter(i -> i.getBilldetailedid().equals(b.getPackageitemid()))
											.collect(Collectors.toList());
									if (a.size() != 0) {
										continue;
									}
									// billType 0 reads the billdetailedlist tables, any other
									// value reads the billdetailed tables. The same rule holds for
									// every lookup in this method.
									if (billType == 0) {
										Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
										if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
											Cheapbilldetaileds.add(b);
										}
									} else {
										Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
										if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
											Cheapbilldetaileds.add(b);
										}
									}
								}
							}
						}
					} else if (billdetailedlist.getDiscount() == 100 && billdetailedlist.getFullcutflag() != 1) {
						billdetaileds.add(billdetailedlist);
						if (billdetailedlist.getPackageflag() == 1) {
							billdetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));
							if (billdetailedlist.getCount() > 1.0f) {
								for (Billdetailedlist b : billdetailedlists) {
									if (b.getPackagezfflag() != 2 && b.getPackagezfflag() != 1) {
										continue;
									}
									List<Billdetailedlist> a = billdetailedlists.stream()
											.filter(i -> i.getBilldetailedid().equals(b.getPackageitemid()))
											.collect(Collectors.toList());
									if (a.size() != 0) {
										continue;
									}
									if (billType == 0) {
										Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
										if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
											billdetaileds.add(b);
										}
									} else {
										Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
										if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
											billdetaileds.add(b);
										}
									}
								}
							}
						}
					} else if (billdetailedlist.getDandiscountflag() == 1 && billdetailedlist.getFullcutflag() != 1) {
						billdetaileds.add(billdetailedlist);
						if (billdetailedlist.getPackageflag() == 1) {
							billdetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));
							if (billdetailedlist.getCount() > 1.0f) {
								for (Billdetailedlist b : billdetailedlists) {
									if (b.getPackagezfflag() != 2 && b.getPackagezfflag() != 1) {
										continue;
									}
									List<Billdetailedlist> a = billdetailedlists.stream()
											.filter(i -> i.getBilldetailedid().equals(b.getPackageitemid()))
											.collect(Collectors.toList());
									if (a.size() != 0) {
										continue;
									}
									if (billType == 0) {
										Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
										if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
											billdetaileds.add(b);
										}
									} else {
										Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
										if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
											billdetaileds.add(b);
										}
									}
								}
							}
						}
					} else {

						Cheapbilldetaileds.add(billdetailedlist);
						if (billdetailedlist.getPackageflag() == 1) {
							Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));
							if (billdetailedlist.getCount() > 1.0f) {
								for (Billdetailedlist b : billdetailedlists) {
									if (b.getPackagezfflag() != 2 && b.getPackagezfflag() != 1) {
										continue;
									}
									List<Billdetailedlist> a = billdetailedlists.stream()
											.filter(i -> i.getBilldetailedid().equals(b.getPackageitemid()))
											.collect(Collectors.toList());
									if (a.size() != 0) {
										continue;
									}
									if (billType == 0) {
										Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
										if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
											Cheapbilldetaileds.add(b);
										}
									} else {
										Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
										if (Objects.equals(detailedlist.getDishesid(), billdetailedlist.getDishesid())) {
											Cheapbilldetaileds.add(b);
										}
									}
								}
							}
						}
					}
				}
			}
			// 打印参与会员优惠菜品
			for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
				double rpjiajiaAmount = 0;

				String dishesname = billdetailedlist.getDishesname();
				// A meal row expands into one line per member ticket. Paid tickets, returned
				// tickets (isback 1) and tickets with membernum 0 or less are dropped.
				if (billdetailedlist.getMealmark() == 1) {

					// 按会员套票数据逐条打印未支付、未退且数量大于0的餐品
					List<BilldetailedMember> billdetailedMember = billdetailedMemberDao
							.getByBillForprint(billdetailedlist);

					if (billdetailedMember != null && billdetailedMember.size() > 0) {
						int isend = 0;
						// The running category amount is kept in rcamountjl for the line builder.
						// rcAmount then restarts at zero and sums only this meal's ticket lines.
						double rcamountjl = rcAmount;
						rcAmount = 0;
						for (BilldetailedMember b : billdetailedMember) {
							if (b.getPayflag() == 1 || b.getIsback() == 1 || b.getMembernum() <= 0) {
								continue;
							}
							String ptintdishesinfo = "";
							Billdetailedlist billdetailed = new Billdetailedlist();
							billdetailed.setDishesname(b.getMembername() + "-" + dishesname);
							getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed,
									isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(),
									billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());

							// An empty or null result prints nothing for that ticket and adds
							// nothing to the totals.
							ptintdishesinfo = getMealmarkdishes58(dishesTotalPrice, cheapsize, categorylastsize,
									billdetaileds, Cheapbilldetaileds, categorysize, rcamountjl, rcName, rcid, billdetailed,
									flag, billType, dishesnumber, table, dstype, categoryFlag, papertype, pdtype,language);
							if (ptintdishesinfo != null && !"".equals(ptintdishesinfo)) {
								reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
								rcid = reportcategory.getFatherid();
								rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(),
										reportcategory.getFathername());
								// A free ticket has its price set to 0 on the ticket object itself
								// before totalling.
								if (b.getFreeflag()==1) {
									b.setPrice(0.0);
								}
								if (b.getDandiscountflag() == 1) {
									// Example: membernum 2, price 15 and discount 80 give 24.00.
									// The zero guard makes a zero product, including -0.0 from a
									// negative count, format as 0.00 rather than -0.00.
									dishesTotalPrice = String.format("%.2f",
											b.getMembernum() * b.getPrice() == 0 ? 0
													: b.getMembernum() * b.getPrice() * b.getDiscount() / 100);
								} else {
									dishesTotalPrice = String.format("%.2f",
											b.getMembernum() * b.getPrice() == 0 ? 0
													: b.getMembernum() * b.getPrice());
								}
								if (dishesTotalPrice != null && !"".equals(dishesTotalPrice)) {
									rcAmount = rcAmount + Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
								}
								dishesnumber++;
								dishesDataStr += ptintdishesinfo;

								// The last row of the group gets an extra line break after its
								// ticket lines.
								if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
										.equals(billdetailedlist.getBilldetailedid())) {
									dishesDataStr += "\r\n";

								}
							}
						}
					}
					// Meal rows print only their ticket lines. The normal line, the practice line
					// and the remark are all skipped.
					continue;
				} else if (billdetailedlist.getMealmark() == 2) {

					// A mealmark 2 row prints as a top-level row priced at zero, practice
					// included. A packageitemid of 0 is read as having no parent.
					billdetailedlist.setPackageitemid(0);
					billdetailedlist.setPricea(0.0);
					billdetailedlist.setPrice(0.0);
					billdetailedlist.setPracticeamount(0.0);
				}
				rcStr = "";
				dishesName = "";
				String dishesRemark = "";
				dishesCount = 0;
				dishesPrice = "";
				dishesTotalPrice = "";
				blankStr = "";
				// A weighed dish (isnoweighing 1) with czcount 0 has not been weighed yet and is
				// left out, with no practice or remark line. With flag 0, rows with count 0 or
				// below are left out too. With any other flag they print with the withdraw label.
				if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
						|| (flag == 0 && billdetailedlist.getCount() <= 0)) {
					continue;
				}
				dishesName += billdetailedlist.getDishesname();
				dishesRemark = billdetailedlist.getRemark();
				// Package child lines start with "-", are not numbered, and use rpjiajiaamount as
				// the price. The name is cut to 10 characters on papertype 58 and to 14 otherwise,
				// before the spec and count are appended. Example: "-Beef Noodle" becomes "-Beef
				// Nood×2".
				if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
					dishesName = "-"+dishesName;
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
					if (billdetailedlist.getFreeflag() == 1) {
						dishesTotalPrice =String.format("%.2f", 0.0);
					} else
					if (billdetailedlist.getDandiscountflag() == 1) {
						dishesTotalPrice = String.format("%.2f",
								billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
										: billdetailedlist.getRpjiajiaamount() * dishesCount
												* (billdetailedlist.getDiscount() / 100));
					} else if (billdetailedlist.getBuyagainflag() == 2) {
						// buyagaindiscount is a percentage. Example: price 10, count 2 and
						// buyagaindiscount 90 give 18.00.
						dishesTotalPrice = String.format("%.2f",
								billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
										: billdetailedlist.getRpjiajiaamount() * dishesCount
												* ((double) billdetailedlist.getBuyagaindiscount() / (double) 100));
					} else {
						dishesTotalPrice = String.format("%.2f",
								billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
										: billdetailedlist.getRpjiajiaamount() * dishesCount);
					}
					// The child amount adds to both the group total and the current category
					// total.
					cheapricetotal += Double.parseDouble(dishesTotalPrice);
					rcAmount += Double.parseDouble(dishesTotalPrice);
					if (papertype == 58) {
						dishesName = dishesName.length() > 10 ? (dishesName.substring(0, 10)) : dishesName;
					} else {
						dishesName = dishesName.length() > 14 ? (dishesName.substring(0, 14)) : dishesName;
					}
					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
					// 判断是否是多属性
					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/"+languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
					}
					dishesName += "×" + decimalFormat.format(dishesCount);
					dishesDataStr += dishesName;
					// A child's total is printed only when non-zero. It is padded together with
					// the name to 31 columns on papertype 58 and 39 otherwise.
					if (!"".equals(dishesTotalPrice) && !"0.00".equals(dishesTotalPrice)) {
						if (papertype == 58) {
							// The child name and total share one padded field, unlike the column
							// layout of numbered rows.
							blankStr = ComputeUtil.getBlank(dishesName + dishesTotalPrice, 31);
						} else {
							blankStr = ComputeUtil.getBlank(dishesName + dishesTotalPrice, 39);
						}
						dishesDataStr += blankStr;
						dishesDataStr += dishesTotalPrice;
					}

					// The second-language line prints only when a second language is set
					// (non-zero) and differs from the main one.
					if (secondLanguage != 0
							&& secondLanguage != language.getLanguageid()) {
						dishesDataStr += "\r\n";
						dishesDataStr += "  " + languageDicService.baseDataTranslate(secondLanguage, "dishes",
								billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
					}
					// The group's last row closes the group. If the row has practices, only a line
					// break is written here, because the practice block below prints the
					// subtotals. The discounted-group subtotal is added only when the plain group
					// also has rows and some numbered row has set cheaptotalstr.
					if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
							.equals(billdetailedlist.getBilldetailedid())) {
						if (billdetaileds.size() > 0) {
							if (Objects.equals(billdetailedlist.getPracticeid(), 0) != true) {
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
								// 底部打印条价菜小计
								if (!"".equals(cheaptotalstr)) {
									dishesDataStr += "\r\n";
									blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
									if (pdtype == 2) {
										// With pdtype 2, two ideographic spaces (U+3000) plus two
										// spaces keep the label aligned. The plain-group label
										// uses one U+3000 and four spaces.
										dishesDataStr += cheaptotalstr+ "\u3000\u3000  " +blankStr;
									}else{
										dishesDataStr += cheaptotalstr+ blankStr;
									}
									
									dishesDataStr += String.format("%.2f", cheapricetotal);
								}
								dishesDataStr += "\r\n";
							}
						} else {
							if (Objects.equals(billdetailedlist.getPracticeid(), 0) != true) {
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
							}
						}
					} else {
						dishesDataStr += "\r\n";
					}

				} else {
					// The number runs across both groups and meal ticket lines. Child lines take
					// no number.
					dishesnumber++;
					// This sums the package price of this row plus that of same-dish rows of the
					// bill not in the printed list. With flag 0 it uses getRpjiajiaamount,
					// otherwise getbackRpjiajiaamount.
					if (billdetailedlist.getPackageflag() == 1) {
						// 查询套餐金额
						if (billType == 0) {
							rpjiajiaAmount = billdetailedlistDao
									.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
							if (billdetailedlist.getCount() > 1.0f) {
								List<Billdetailedlist> billdetailedlistList = billdetailedlistDao
										.getByBillid(billdetailedlist.getBillid());
								List<Billdetailedlist> bs = billdetailedlistList.stream()
										.filter(i -> Objects.equals(i.getDishesid(), billdetailedlist.getDishesid()))
										.collect(Collectors.toList());
								for (Billdetailedlist b : bs) {
									if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
										if (flag == 0) {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedlistDao
													.getRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										} else {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedlistDao
													.getbackRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										}
									}
								}
							}
						} else {
							rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
							if (billdetailedlist.getCount() > 1.0f) {
								List<Billdetailed> billdetailedlistList = billdetailedDao
										.getByBillid(billdetailedlist.getBillid());
								List<Billdetailed> bs = billdetailedlistList.stream()
										.filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid()))
										.collect(Collectors.toList());
								for (Billdetailed b : bs) {
									if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
										if (flag == 0) {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedDao
													.getRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										} else {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedDao
													.getbackRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										}
									}
								}
							}
						}

					}
					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
					// 判断是否是多属性
					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/"+languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(),
										dictionary.getDnname());
					}
					// Each label is put in front of the name, so the last one applied reads first.
					// A free, withdrawn row reads as the withdraw label, then the gift label, then
					// the name. The Benefit label, added last, is always first when present.
					if (billdetailedlist.getFreeflag() == 1) {
						dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
								"(gift)")+dishesName;
					}
					if (billdetailedlist.getCount() < 0) {
						dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
								"(withdraw)")+dishesName;
					}
					if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
						dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
								"(special)")+dishesName;
					}
					// 关联信息的组成满减
					if (billType == 0) {
						// Each numbered row can reset the subtotal labels, so the last row to set
						// them decides the wording. A full-cut row overrides the labels below.
						// Rows at discount 100 that are not member-discounted leave the labels as
						// they were.
						if (dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()))
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
								&& billdetailedlist.getDandiscountflag() != 1) {
							cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
									language.getCountry(), "****Participatinginmemberdiscounts");
							notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(
									language.getLanguage(), language.getCountry(), "****Donotparticipateinmembershipdiscounts");
						} else if (billdetailedlist.getDiscount() != 100) {
							// 除整单打折，菜品单品打折
							if (billdetailedlist.getDandiscountflag() == 1
									|| billdetailedlist.getBuyagainflag() == 1) {
								dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
										language.getCountry(), "(discount)")+dishesName;
							}
							cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
									language.getCountry(), "****Subtotalofdishesparticipatingindiscounts");
							notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
									language.getCountry(), "****Subtotalofnonparticipatediscountsdishes");
						}
					} else {
						if (dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()))
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
								&& billdetailedlist.getDandiscountflag() != 1) {
							cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
									language.getCountry(), "****Participatinginmemberdiscounts");
							notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(
									language.getLanguage(), language.getCountry(), "****Donotparticipateinmembershipdiscounts");
						} else if (billdetailedlist.getDiscount() != 100) {
							// 除整单打折，菜品单品打折
							if (billdetailedlist.getDandiscountflag() == 1
									|| billdetailedlist.getBuyagainflag() == 1) {
								dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
										language.getCountry(), "(discount)")+dishesName;
							}
							cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
									language.getCountry(), "****Subtotalofdishesparticipatingindiscounts");
							notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
									language.getCountry(), "****Subtotalofnonparticipatediscountsdishes");
						}
					}
					if (billdetailedlist.getFullcutflag() == 1) {
						cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
								language.getCountry(), "****Subtotalofparticipateinthefullreductionofferdishes");
						notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
								language.getCountry(), "****Subtotalofnonparticipateinthefullreductionofferdishes");
					}
					if (billdetailedlist.getBuyagainflag() == 2) {
						dishesName = "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
								language.getCountry(), "Benefit") + ")"+dishesName;
					}

					if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", 0.0);
						dishesTotalPrice = String.format("%.2f", 0.0);
						cheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
					} else {
						// For a weighed dish, the weighed quantity czcount replaces the ordered
						// count.
						if (billdetailedlist.getIsnoweighing() == 1) {
							dishesCount = (billdetailedlist.getCzcount() == 0
									? billdetailedlist.getCount()
									: billdetailedlist.getCzcount());
							// First match wins. An overridden price (price differs from pricea)
							// beats single discount, free, and buy-again, so a free row with a
							// changed price still prints that price.
							if (!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) {

								dishesPrice = String.format("%.2f", billdetailedlist.getPrice());
								dishesTotalPrice = String.format("%.2f",
										dishesCount * billdetailedlist.getPrice() == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							} else if (billdetailedlist.getDandiscountflag() == 1) {
								dishesPrice = String.format("%.2f",
										ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.mul(
												(100 - billdetailedlist.getDiscount()) / 100, billdetailedlist.getPricea())));
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount,
												ComputeUtil.sub(billdetailedlist.getPricea(),
														ComputeUtil.mul((100 - billdetailedlist.getDiscount()) / 100,
																billdetailedlist.getPricea()))));
							} else if (billdetailedlist.getFreeflag() == 1) {
								// 免单
								dishesPrice = "0.00";
								dishesTotalPrice = "0.00";
							} else if (billdetailedlist.getBuyagainflag() == 2) {
								// 优惠再买
								dishesPrice = String.format("%.2f",
										ComputeUtil.mul(billdetailedlist.getPricea(),
												(double) billdetailedlist.getBuyagaindiscount()/(double) 100));
								dishesTotalPrice = String.format("%.2f",
										dishesCount
												* ComputeUtil.mul(billdetailedlist.getPricea(),
														(double) billdetailedlist.getBuyagaindiscount()/(double) 100) == 0
																? 0
																: dishesCount
																		* ComputeUtil.mul(billdetailedlist.getPricea(),
																						(double) billdetailedlist.getBuyagaindiscount()/(double) 100));
							} else {
								dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
								// Here price equals pricea, because any difference took the first
								// branch. Showing pricea while multiplying by price gives the same
								// figures.
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount, billdetailedlist.getPrice()) == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							}
							cheapricetotal += Double.parseDouble(dishesTotalPrice);
						} else {
							dishesCount = billdetailedlist.getCount();
							if (!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) {
								dishesPrice = String.format("%.2f", billdetailedlist.getPrice());
								dishesTotalPrice = String.format("%.2f",
										dishesCount * billdetailedlist.getPrice() == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							} else if (billdetailedlist.getDandiscountflag() == 1) {
								dishesPrice = String.format("%.2f",
										ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.mul(
												(100 - billdetailedlist.getDiscount()) / 100, billdetailedlist.getPricea())));
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount,
												ComputeUtil.sub(billdetailedlist.getPricea(),
														ComputeUtil.mul((100 - billdetailedlist.getDiscount()) / 100,
																billdetailedlist.getPricea()))));
							} else if (billdetailedlist.getFreeflag() == 1) {
								// 免单
								dishesPrice = "0.00";
								dishesTotalPrice = "0.00";
							} else if (billdetailedlist.getBuyagainflag() == 2) {
								// 优惠再买
								dishesPrice = String.format("%.2f",
										ComputeUtil.mul(billdetailedlist.getPricea(),
												(double) billdetailedlist.getBuyagaindiscount()/ (double)100));
								dishesTotalPrice = String.format("%.2f",
										dishesCount * ComputeUtil.mul(billdetailedlist.getPricea(),
												(double)billdetailedlist.getBuyagaindiscount() / (double)100) == 0
														? 0
														: dishesCount
																* ComputeUtil.mul(billdetailedlist.getPricea(),
																		(double) billdetailedlist.getBuyagaindiscount() / (double) 100));
							} else {
								dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount, billdetailedlist.getPrice()) == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							}
							cheapricetotal += Double.parseDouble(dishesTotalPrice);
						}
					}
					// With printBlName 1 and handleDb false, the category name, amount and width
					// come from the row's rcInformation JSON, under keys dishestypem,
					// dishesamounts and dishescountm. These overwrite rcAmount and categorysize. A
					// row with empty rcInformation keeps the previous values.
					if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
						if (printBlName == 1 && !handleDb) {
							if (!StringUtils.isEmpty(billdetailedlist.getRcInformation())) {
								JSONObject rcInfoObj = JSON.parseObject(billdetailedlist.getRcInformation());
								rcName = rcInfoObj.getString("dishestypem");
								rcAmount = rcInfoObj.getDoubleValue("dishesamounts");
								categorysize = rcInfoObj.getIntValue("dishescountm");
							}
						}else {
							// Categories group by parent (fatherid), so rows must arrive ordered
							// by category to get one subtotal each. For rows in A, A, B, the A
							// subtotal prints just before the first B row, and the B subtotal
							// prints after the group's last row.
							reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
							if (rcid == 0) {
								rcid = reportcategory.getFatherid();
								rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(),
										reportcategory.getFathername());
								// Amounts are parsed back from the two-decimal text, so every
								// total sums rounded line amounts. Count 3 at 3.333 adds 10.00,
								// not 9.999.
								rcAmount = Double.valueOf(dishesTotalPrice);
							} else if (rcid != reportcategory.getFatherid()) {
								blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(
										language.getLanguage(), language.getCountry(), "Subtotal")
										+ String.format("%.2f", rcAmount), categorysize);

								rcStr += "****" + rcName + languageDicService.getMessageSourceNameForPrint(
										language.getLanguage(), language.getCountry(), "Subtotal");
								rcStr += blankStr;
								rcStr += String.format("%.2f", rcAmount);
								rcStr += "\r\n";
								rcid = reportcategory.getFatherid();
								rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(),
										reportcategory.getFathername());
								rcAmount = Double.valueOf(dishesTotalPrice);
								dishesDataStr += rcStr;
							} else {
								rcAmount += Double.valueOf(dishesTotalPrice);
							}
						}

					}
					// For example, the third numbered dish reads "3." followed by its labels and
					// name.
					dishesName = dishesnumber + "." + dishesName;
					String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype,
							language, blankStr);
					dishesDataStr += dishesNameAndBlank;
					// Each blank goes before its value so the columns line up at their right edge.
					// The widths are 5 for count, 8 for unit price and 9 for amount.
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
					dishesDataStr += blankStr;
					dishesDataStr += decimalFormat.format(dishesCount);

					// The unit-price column exists only on papertype 80, matching the header.
					if (papertype == 80) {
						blankStr = ComputeUtil.getBlank(dishesPrice, 8);
						dishesDataStr += blankStr;
						dishesDataStr += dishesPrice;
					}
					blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
					dishesDataStr += blankStr;
					dishesDataStr += dishesTotalPrice;
					if (secondLanguage != 0
							&& secondLanguage != language.getLanguageid()) {
						dishesDataStr += "\r\n";
						dishesDataStr += languageDicService.baseDataTranslate(secondLanguage, "dishes",
								billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
					}
					if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
							.equals(billdetailedlist.getBilldetailedid())) {
						// 打印分类
						if (Objects.equals(billdetailedlist.getPracticeid(), 0) != true) {
							// 有做法不打印小计
							dishesDataStr += "\r\n";
						} else {
							if (billdetaileds.size() > 0) {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
								// 底部打印条价菜小计
								if (!"".equals(cheaptotalstr)) {
									dishesDataStr += "\r\n";
									blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
									if (pdtype == 2) {
										dishesDataStr += cheaptotalstr+ "\u3000\u3000  " +blankStr;
									}else{
										dishesDataStr += cheaptotalstr+ blankStr;
									}
									dishesDataStr += String.format("%.2f", cheapricetotal);
								}
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
							}
						}

					} else {
						dishesDataStr += "\r\n";
					}
				}
				// A practiceid of "0" means the row has no practice. Otherwise a practice line
				// follows the dish, and the subtotals for a group's last row are printed from
				// here.
				if (Objects.equals(billdetailedlist.getPracticeid(), 0) != true) {
					// 条加菜做法打印
					String prs = getPraticenamesForPreOrCheckout(String.valueOf(billdetailedlist.getPracticeid()),language, "Practice:");
					
					if (!"".equals(prs)) {
						dishesName = prs;
						// A non-zero packagezfflag indents the practice line by one space.
						if(billdetailedlist.getPackagezfflag()!=0){
							dishesName = " " + prs;
						}
						
						// Practices on package children are priced at 0.00 and add nothing to the
						// totals.
						if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
								|| (billdetailedlist.getPackageitemid() != null
										&& billdetailedlist.getPackageitemid() != 0)) {

							dishesCount = billdetailedlist.getCount();
							dishesPrice = String.format("%.2f", 0.0);
							dishesTotalPrice = String.format("%.2f", 0.0);
							cheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
						} else {
							// practicetype 0 charges practiceamount per dish count. Any other type
							// charges per valuationcount. Example: amount 2, count 3 and
							// buyagaindiscount 50 give 3.00.
							if (billdetailedlist.getPracticetype() == 0)// 按照加菜加价
							{
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								if (billdetailedlist.getDandiscountflag() == 1) {
									dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount()
											* dishesCount * (billdetailedlist.getDiscount() / 100));
								} else if (billdetailedlist.getBuyagainflag() == 2) {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount
													* ((double) billdetailedlist.getBuyagaindiscount() / (double) 100));
								} else {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount);
								}
								// A free row's positive practice charge is zeroed only outside
								// packages (packagezfflag 0).
								if (billdetailedlist.getFreeflag() == 1
										&& billdetailedlist.getPracticeamount() > 0
										&& billdetailedlist.getPackagezfflag() == 0) {
									dishesTotalPrice = String.format("%.2f", 0.0);
								}
								cheapricetotal += Double.parseDouble(dishesTotalPrice);
							} else {// 做法单价
								dishesCount = billdetailedlist.getValuationcount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
							
								if (billdetailedlist.getDandiscountflag() == 1) {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount
													* (billdetailedlist.getDiscount() / 100));
								} else if (billdetailedlist.getBuyagainflag() == 2) {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount
													* ((double) billdetailedlist.getBuyagaindiscount() / (double) 100));
								} else {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount);
								}
								if (billdetailedlist.getFreeflag() == 1
										&& billdetailedlist.getPracticeamount() > 0
										&& billdetailedlist.getPackagezfflag() == 0) {
									dishesTotalPrice = String.format("%.2f", 0.0);
								}
								cheapricetotal += Double.parseDouble(dishesTotalPrice);
							}
						} 
						String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype,language, blankStr);
						dishesDataStr += dishesNameAndBlank;
						if (!"".equals(dishesTotalPrice) && !"0.00".equals(dishesTotalPrice)) {
							if (papertype == 58) {
								blankStr = ComputeUtil.getBlank(dishesTotalPrice, 14);
							} else {
								blankStr = ComputeUtil.getBlank(dishesTotalPrice, 22);
							}
							dishesDataStr += blankStr;
							dishesDataStr += dishesTotalPrice;
						}
						// The practice charge counts toward both the category subtotal and the
						// group subtotal.
						rcAmount += Double.valueOf(dishesTotalPrice);
						// 存在第二语言
						if (secondLanguage != 0
								&& secondLanguage != language.getLanguageid()) {
							Language secondLan = languageDao.getLanguageByid(secondLanguage);
							prs = getPraticenamesForPreOrCheckout(String.valueOf(billdetailedlist.getPracticeid()),secondLan, "Practice:");
							dishesDataStr += "\r\n";
							dishesDataStr += prs;
						}
						// 是否为本组最后一道菜
						if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
								.equals(billdetailedlist.getBilldetailedid())) {
							// 打印分类
							if (billdetaileds.size() > 0) {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
								// 底部打印条价菜小计
									if (!"".equals(cheaptotalstr)) {
										dishesDataStr += "\r\n";
										blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
										if (pdtype == 2) {
											dishesDataStr += cheaptotalstr+ "\u3000\u3000  " +blankStr;
										}else{
											dishesDataStr += cheaptotalstr+ blankStr;
										}
										dishesDataStr += String.format("%.2f", cheapricetotal);
									}
								
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
							}
				

						} else {
							dishesDataStr += "\r\n";
						}
					} 
				} 
			
				// The remark follows the row and its practice line, laid out to the paper width in
				// size. Rows skipped by continue get no remark.
				dishesDataStr = printCheckOutDishesRemark(printRemarkType, language,size, dishesDataStr, dishesRemark);
				
			}
			// rcid is reset so the plain group starts a new category. The first row's category
			// then re-seeds rcName and rcAmount.
			rcid = 0;
			// 非条价菜进行打印
			for (Billdetailedlist billdetailedlist : billdetaileds) {
				double rpjiajiaAmount = 0;
				String name = billdetailedlist.getDishesname();
				if (billdetailedlist.getMealmark() == 1) {

					// 按会员套票数据逐条打印未支付的餐品
					List<BilldetailedMember> billdetailedMember = billdetailedMemberDao
							.getByBillForprint(billdetailedlist);

					if (billdetailedMember != null && billdetailedMember.size() > 0) {
						int isend = 0;

						double rcamountjl = rcAmount;
						rcAmount = 0;
						for (BilldetailedMember b : billdetailedMember) {
							// Unlike the discounted group, only paid tickets are dropped here.
							// Returned and zero-count tickets still print.
							if (b.getPayflag() == 1) {
								continue;
							}
							String printdishesinfo = "";

							Billdetailedlist billdetailed = new Billdetailedlist();
							billdetailed.setDishesname(b.getMembername() + "-" + name);
							getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed,
									isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(),
									billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());

							printdishesinfo = getnochaearpMealmarkdishes58(dishesTotalPrice, notcheapsize,
									categorylastsize, billdetaileds, Cheapbilldetaileds, categorysize, rcamountjl, rcName, rcid,
									billdetailed, flag, billType, dishesnumber, table, dstype, categoryFlag, papertype, pdtype,language);

							if (printdishesinfo != null && !"".equals(printdishesinfo)) {
								reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());

								rcid = reportcategory.getFatherid();
								rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(),
										reportcategory.getFathername());
								if (b.getFreeflag()==1) {
									b.setPrice(0.0);
								}
								if (b.getDandiscountflag() == 1) {
									dishesTotalPrice = String.format("%.2f",
											b.getMembernum() * b.getPrice() == 0 ? 0
													: b.getMembernum() * b.getPrice() * b.getDiscount() / 100);
								} else {
									dishesTotalPrice = String.format("%.2f",
											b.getMembernum() * b.getPrice() == 0 ? 0
													: b.getMembernum() * b.getPrice());
								}

								if (dishesTotalPrice != null && !"".equals(dishesTotalPrice)) {
									rcAmount = rcAmount + Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
								}
								dishesnumber++;
								dishesDataStr += printdishesinfo;

								if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
										.equals(billdetailedlist.getBilldetailedid())) {
									dishesDataStr += "\r\n";
								}

							}
						}
					}
					continue;
				} else if (billdetailedlist.getMealmark() == 2) {

					// null and "" both mean no parent for the checks below, so this matches the
					// empty string used in the discounted loop.
					billdetailedlist.setPackageitemid(null);
					billdetailedlist.setPricea(0.0);
					billdetailedlist.setPrice(0.0);
					billdetailedlist.setPracticeamount(0.0);
				}
				rcStr = "";
				dishesName = "";
				String dishesRemark = "";
				dishesCount = 0;
				dishesPrice = "";
				dishesTotalPrice = "";
				blankStr = "";
				// 称重类型在称重后才进行打印
				if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
						|| (flag == 0 && billdetailedlist.getCount() <= 0)) {
					continue;
				}
				dishesName += billdetailedlist.getDishesname();
				dishesRemark = billdetailedlist.getRemark();
				if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
					dishesName = "-"+dishesName;
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
					if (billdetailedlist.getFreeflag() == 1) {
						dishesTotalPrice =String.format("%.2f", 0.0);
					} else
					if (billdetailedlist.getDandiscountflag() == 1) {
						dishesTotalPrice = String.format("%.2f",
								billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
										: billdetailedlist.getRpjiajiaamount() * dishesCount
												* (billdetailedlist.getDiscount() / 100));
					} else if (billdetailedlist.getBuyagainflag() == 2) {
						dishesTotalPrice = String.format("%.2f",
								billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
										: billdetailedlist.getRpjiajiaamount() * dishesCount
												* ((double) billdetailedlist.getBuyagaindiscount() / (double) 100));
					} else {
						dishesTotalPrice = String.format("%.2f",
								billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
										: billdetailedlist.getRpjiajiaamount() * dishesCount);
					}
					notcheapricetotal += Double.parseDouble(dishesTotalPrice);
					rcAmount += Double.parseDouble(dishesTotalPrice);
					if (papertype == 58) {
						dishesName = dishesName.length() > 10 ? (dishesName.substring(0, 10)) : dishesName;
					} else {
						dishesName = dishesName.length() > 14 ? (dishesName.substring(0, 14)) : dishesName;
					}
					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
					// 判断是否是多属性
					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/"+languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(),
										dictionary.getDnname());
						
					}
					dishesName += "×" + decimalFormat.format(dishesCount);
					dishesDataStr += dishesName;
					if (!"".equals(dishesTotalPrice) && !"0.00".equals(dishesTotalPrice)) {
						if (papertype == 58) {
							blankStr = ComputeUtil.getBlank(dishesName + dishesTotalPrice, 31);
						} else {
							blankStr = ComputeUtil.getBlank(dishesName + dishesTotalPrice, 39);
						}
						dishesDataStr += blankStr;
						dishesDataStr += dishesTotalPrice;
					}

					if (secondLanguage != 0
							&& secondLanguage != language.getLanguageid()) {
						dishesDataStr += "\r\n";
						dishesDataStr += "  " + languageDicService.baseDataTranslate(secondLanguage, "dishes",
								billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
					}
					if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
							.equals(billdetailedlist.getBilldetailedid())) {

						if (Cheapbilldetaileds.size() > 0) {
							if (Objects.equals(billdetailedlist.getPracticeid(), 0) != true) {
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
								// 底部打印条价菜小计
								if (!"".equals(notcheaptotalstr)) {
									dishesDataStr += "\r\n";
									blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal),
											notcheapsize);
									if (pdtype == 2) {
										dishesDataStr += notcheaptotalstr+ "\u3000    " +blankStr;
									}else{
										dishesDataStr += notcheaptotalstr+ blankStr;
									}
									dishesDataStr += String.format("%.2f", notcheapricetotal);
								}

							}
						} else {
							if (Objects.equals(billdetailedlist.getPracticeid(), 0) != true) {
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
							}
						}

					} else {
						dishesDataStr += "\r\n";
					}
				} else {
					dishesnumber++;
					// 打印套餐
					if (billdetailedlist.getPackageflag() == 1) {
						// 查询套餐金额
						if (billType == 0) {
							rpjiajiaAmount = billdetailedlistDao
									.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
							if (billdetailedlist.getCount() > 1.0f) {
								List<Billdetailedlist> billdetailedlistList = billdetailedlistDao
										.getByBillid(billdetailedlist.getBillid());
								List<Billdetailedlist> bs = billdetailedlistList.stream()
										.filter(i -> Objects.equals(i.getDishesid(), billdetailedlist.getDishesid()))
										.collect(Collectors.toList());
								for (Billdetailedlist b : bs) {
									if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
										if (flag == 0) {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedlistDao
													.getRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										} else {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedlistDao
													.getbackRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										}
									}
								}
							}
						} else {
							rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
							if (billdetailedlist.getCount() > 1.0f) {
								List<Billdetailed> billdetailedlistList = billdetailedDao
										.getByBillid(billdetailedlist.getBillid());
								List<Billdetailed> bs = billdetailedlistList.stream()
										.filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid()))
										.collect(Collectors.toList());
								for (Billdetailed b : bs) {
									if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
										if (flag == 0) {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedDao
													.getRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										} else {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedDao
													.getbackRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										}
									}
								}
							}
						}

					}

					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
					// 判断是否是多属性
					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/"+languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(),
										dictionary.getDnname());
					}
					if (billdetailedlist.getFreeflag() == 1) {
						dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
								"(gift)")+dishesName;
					}
					// Full-cut rows reach this group only when the bill has meal rows and every
					// row lands here. Only this group gives them the full label.
					if (billdetailedlist.getFullcutflag() == 1) {
						dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
								"(full)")+dishesName;
					}
					if (billdetailedlist.getCount() < 0) {
						dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
								"(withdraw)")+dishesName;
					}
					if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
						dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
								"(special)")+dishesName;
					}
					// 关联信息的组成满减
					if (billType == 0) {
						// The discount label goes only to rows that are not member-discounted,
						// have a discount other than 100, and are single-discounted or have
						// buyagainflag 1. This loop never sets notcheaptotalstr, so its group
						// subtotal uses whatever the discounted loop left.
						if ((dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()))
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
								&& billdetailedlist.getDandiscountflag() != 1) != true
								&& billdetailedlist.getDiscount() != 100) {
							if (billdetailedlist.getDandiscountflag() == 1
									|| billdetailedlist.getBuyagainflag() == 1) {
								dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
										language.getCountry(), "(discount)")+dishesName;
							}
						}
					} else {
						if ((dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()))
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
								&& billdetailedlist.getDandiscountflag() != 1) != true
								&& billdetailedlist.getDiscount() != 100) {
							if (billdetailedlist.getDandiscountflag() == 1
									|| billdetailedlist.getBuyagainflag() == 1) {
								dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
										language.getCountry(), "(discount)")+dishesName;
							}
						}
					}
					if (billdetailedlist.getBuyagainflag() == 2) {
						dishesName = "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
								language.getCountry(), "Benefit") + ")"+dishesName;
					}
					if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", 0.0);
						dishesTotalPrice = String.format("%.2f", 0.0);
						notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
					} else {
						// 称重
						if (billdetailedlist.getIsnoweighing() == 1) {
							dishesCount = (billdetailedlist.getCzcount() == 0
									? billdetailedlist.getCount()
									: billdetailedlist.getCzcount());
							if (!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) {

								dishesPrice = String.format("%.2f", billdetailedlist.getPrice());
								dishesTotalPrice = String.format("%.2f",
										dishesCount * billdetailedlist.getPrice() == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							} else if (billdetailedlist.getDandiscountflag() == 1) {
								dishesPrice = String.format("%.2f",
										ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.mul(
												(100 - billdetailedlist.getDiscount()) / 100, billdetailedlist.getPricea())));
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount,
												ComputeUtil.sub(billdetailedlist.getPricea(),
														ComputeUtil.mul((100 - billdetailedlist.getDiscount()) / 100,
																billdetailedlist.getPricea()))));
							} else if (billdetailedlist.getFreeflag() == 1) {
								// 免单
								dishesPrice = "0.00";
								dishesTotalPrice = "0.00";
							} else if (billdetailedlist.getBuyagainflag() == 2) {
								// 优惠再买
								dishesPrice = String.format("%.2f",
										ComputeUtil.mul(billdetailedlist.getPricea(),
												(double) billdetailedlist.getBuyagaindiscount()/ (double)100));
								dishesTotalPrice = String.format("%.2f",
										dishesCount
												* ComputeUtil.mul(billdetailedlist.getPricea(),
														(double) billdetailedlist.getBuyagaindiscount()/ (double)100) == 0
																? 0
																: dishesCount
																		* ComputeUtil.mul(billdetailedlist.getPricea(),
																		(double) billdetailedlist.getBuyagaindiscount()/ (double)100));
							} else {
								dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount, billdetailedlist.getPrice()) == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							}
							notcheapricetotal += Double.parseDouble(dishesTotalPrice);
						} else {
							dishesCount = billdetailedlist.getCount();
							if (!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) {
								dishesPrice = String.format("%.2f", billdetailedlist.getPrice());
								dishesTotalPrice = String.format("%.2f",
										dishesCount * billdetailedlist.getPrice() == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							} else if (billdetailedlist.getDandiscountflag() == 1) {
								dishesPrice = String.format("%.2f",
										ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.mul(
												(100 - billdetailedlist.getDiscount()) / 100, billdetailedlist.getPricea())));
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount,
												ComputeUtil.sub(billdetailedlist.getPricea(),
														ComputeUtil.mul((100 - billdetailedlist.getDiscount()) / 100,
																billdetailedlist.getPricea()))));
							} else if (billdetailedlist.getFreeflag() == 1) {
								// 免单
								dishesPrice = "0.00";
								dishesTotalPrice = "0.00";
							} else if (billdetailedlist.getBuyagainflag() == 2) {
								// 优惠再买
								dishesPrice = String.format("%.2f",
										ComputeUtil.mul(billdetailedlist.getPricea(),
												(double) billdetailedlist.getBuyagaindiscount()/ (double)100));
								dishesTotalPrice = String.format("%.2f",
										dishesCount * ComputeUtil.mul(billdetailedlist.getPricea(),
												(double) billdetailedlist.getBuyagaindiscount()/ (double)100) == 0
														? 0
														: dishesCount
																* ComputeUtil.mul(billdetailedlist.getPricea(),
																		(double) billdetailedlist.getBuyagaindiscount()/ (double)100));
							} else {
								dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount, billdetailedlist.getPrice()) == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							}
							notcheapricetotal += Double.parseDouble(dishesTotalPrice);
						}
					}

					if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
						if (printBlName == 1 && !handleDb) {
							if (!StringUtils.isEmpty(billdetailedlist.getRcInformation())) {
								JSONObject rcInfoObj = JSON.parseObject(billdetailedlist.getRcInformation());
								rcName = rcInfoObj.getString("dishestypem");
								rcAmount = rcInfoObj.getDoubleValue("dishesamounts");
								categorysize = rcInfoObj.getIntValue("dishescountm");
							}
						} else {
							reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
							if (rcid == 0) {
								rcid = reportcategory.getFatherid();
								rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(),
										reportcategory.getFathername());
								rcAmount = Double.valueOf(dishesTotalPrice);
							} else if (rcid != reportcategory.getFatherid()) {
								blankStr = ComputeUtil
										.getBlank(
												rcName + languageDicService
														.getMessageSourceNameForPrint(language.getLanguage(),
																language.getCountry(), "Subtotal")
														+ String.format("%.2f", rcAmount),
												categorysize);

								rcStr += "****" + rcName + languageDicService.getMessageSourceNameForPrint(
										language.getLanguage(), language.getCountry(), "Subtotal");
								rcStr += blankStr;
								rcStr += String.format("%.2f", rcAmount);
								rcStr += "\r\n";
								rcid = reportcategory.getFatherid();
								rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(),
										reportcategory.getFathername());
								rcAmount = Double.valueOf(dishesTotalPrice);
								dishesDataStr += rcStr;
							} else {
								rcAmount += Double.valueOf(dishesTotalPrice);
							}
						}
					}
					dishesName = dishesnumber + "." + dishesName;
					String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype,language, blankStr);
					dishesDataStr += dishesNameAndBlank;
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
					dishesDataStr += blankStr;
					dishesDataStr += decimalFormat.format(dishesCount);

					if (papertype == 80) {
						blankStr = ComputeUtil.getBlank(dishesPrice, 8);
						dishesDataStr += blankStr;
						dishesDataStr += dishesPrice;
					}
					blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
					dishesDataStr += blankStr;
					dishesDataStr += dishesTotalPrice;
					if (secondLanguage != 0
							&& secondLanguage != language.getLanguageid()) {
						dishesDataStr += "\r\n";
						dishesDataStr += languageDicService.baseDataTranslate(secondLanguage, "dishes",
								billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
					}
					if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
							.equals(billdetailedlist.getBilldetailedid())) {
						if (Cheapbilldetaileds.size() > 0) {
							if (Objects.equals(billdetailedlist.getPracticeid(), 0) != true) {
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
								// 底部打印条价菜小计
								if (!"".equals(notcheaptotalstr)) {
									dishesDataStr += "\r\n";
									blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal),
											notcheapsize);
									if (pdtype == 2) {
										dishesDataStr += notcheaptotalstr+ "\u3000    " +blankStr;
									}else{
										dishesDataStr += notcheaptotalstr+ blankStr;
									}
									dishesDataStr += String.format("%.2f", notcheapricetotal);
								}
							}
						} else {
							if (Objects.equals(billdetailedlist.getPracticeid(), 0) != true) {
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
							}
						}

					} else {
						dishesDataStr += "\r\n";
					}

				}
				if (Objects.equals(billdetailedlist.getPracticeid(), 0) != true) {
					// 条加菜做法打印
					String prs = getPraticenamesForPreOrCheckout(String.valueOf(billdetailedlist.getPracticeid()),language, "Practice:");
					// practice is the object created at the top and never reassigned, so this
					// block runs whenever practiceid is not "0", even when the practice text is
					// empty.
					if (practice != null) {

						dishesName = prs;
						if(billdetailedlist.getPackagezfflag()!=0){
							dishesName = " " + prs;
						}
						if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
								|| (billdetailedlist.getPackageitemid() != null
										&& billdetailedlist.getPackageitemid() != 0)) {
							dishesCount = billdetailedlist.getCount();
							dishesPrice = String.format("%.2f", 0.0);
							dishesTotalPrice = String.format("%.2f", 0.0);
							notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
						} else {
							if (billdetailedlist.getPracticetype() == 0)// 按照加菜加价
							{
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								if (billdetailedlist.getDandiscountflag() == 1) {
									dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount()
											* dishesCount * (billdetailedlist.getDiscount() / 100));
								} else if (billdetailedlist.getBuyagainflag() == 2) {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount
													* ((double) billdetailedlist.getBuyagaindiscount() / (double) 100));
								} else {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount);
								}
								if (billdetailedlist.getFreeflag() == 1
										&& billdetailedlist.getPracticeamount() > 0
										&& billdetailedlist.getPackagezfflag() == 0) {
									dishesTotalPrice = String.format("%.2f", 0.0);
								}
								notcheapricetotal += Double.parseDouble(dishesTotalPrice);
							} else {// 做法单价
								dishesCount = billdetailedlist.getValuationcount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
							
								if (billdetailedlist.getDandiscountflag() == 1) {
									dishesTotalPrice = String.format("%.2f",
											ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)
									* (billdetailedlist.getDiscount() / 100));
								} else if (billdetailedlist.getBuyagainflag() == 2) {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount
													* ((double) billdetailedlist.getBuyagaindiscount() / (double) 100));
								} else {
									dishesTotalPrice = String.format("%.2f",
											ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
								}
								if (billdetailedlist.getFreeflag() == 1
										&& billdetailedlist.getPracticeamount() > 0
										&& billdetailedlist.getPackagezfflag() == 0) {
									dishesTotalPrice = String.format("%.2f", 0.0);
								}
								notcheapricetotal += Double.parseDouble(dishesTotalPrice);
							}
						} 
						String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype,language, blankStr);
						dishesDataStr += dishesNameAndBlank;
						if (!"".equals(dishesTotalPrice) && !"0.00".equals(dishesTotalPrice)) {
							if (papertype == 58) {
								blankStr = ComputeUtil.getBlank(dishesTotalPrice, 14);
							} else {
								blankStr = ComputeUtil.getBlank(dishesTotalPrice, 22);
							}
							dishesDataStr += blankStr;
							dishesDataStr += dishesTotalPrice;
						}
						rcAmount += Double.valueOf(dishesTotalPrice);
						// 存在第二语言
						if (secondLanguage != 0
								&& secondLanguage != language.getLanguageid()) {
							Language secondLan = languageDao.getLanguageByid(secondLanguage);
							prs = getPraticenamesForPreOrCheckout(String.valueOf(billdetailedlist.getPracticeid()),secondLan, "Practice:");
							dishesDataStr += "\r\n";
							dishesDataStr += prs;
						}
						// 是否为本组最后一道菜
						if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
								.equals(billdetailedlist.getBilldetailedid())) {
							// 打印分类
							if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
								dishesDataStr += "\r\n";
								rcName = "****" + rcName;
								blankStr = ComputeUtil.getBlank(
										rcName + languageDicService.getMessageSourceNameForPrint(
												language.getLanguage(), language.getCountry(), "Subtotal")
												+ String.format("%.2f", rcAmount),
										categorylastsize);
								rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
										language.getCountry(), "Subtotal");

								rcStr += blankStr;
								rcStr += String.format("%.2f", rcAmount);
								dishesDataStr += rcStr;
								// The plain-group subtotal prints only when the discounted group
								// has rows, so a single group shows no split subtotal.
								if (Cheapbilldetaileds.size() > 0) {

									if (!"".equals(notcheaptotalstr)) {
										dishesDataStr += "\r\n";
										blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal),
												notcheapsize);
										if (pdtype == 2) {
											dishesDataStr += notcheaptotalstr+ "\u3000    " +blankStr;
										}else{
											dishesDataStr += notcheaptotalstr+ blankStr;
										}
										dishesDataStr += String.format("%.2f", notcheapricetotal);
									}
								}
							
							} else {
								if (Cheapbilldetaileds.size() > 0) {
									if (!"".equals(notcheaptotalstr)) {
										dishesDataStr += "\r\n";
										blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal),
												notcheapsize);
										dishesDataStr += notcheaptotalstr+ blankStr;
										dishesDataStr += String.format("%.2f", notcheapricetotal);
									}
								}

							}
						} else {
							dishesDataStr += "\r\n";
						}
					} 
				}
				dishesDataStr = printCheckOutDishesRemark(printRemarkType, language,size, dishesDataStr, dishesRemark);
			}
		} 
		// 输出所有型号菜品明细
		if (!StringUtils.isEmpty(dishesDataStr) && dishesDataStr.endsWith("\r\n")) {
			dishesDataStr.substring(dishesDataStr.length() - 4);

		}
		// The whole text goes into a single DishesData remark inside a one-element JSON array. A
		// serialization failure returns "", the same as empty input.
		List<DishesData> dishesDatas = new ArrayList<>();
		DishesData dishesData = new DishesData();
		dishesData.setRemark(dishesDataStr);
		dishesDatas.add(dishesData);
		ObjectMapper mapper = new ObjectMapper();
		try {
			logger.info("打印菜品明细：{}", mapper.writeValueAsString(dishesDatas));
			return mapper.writeValueAsString(dishesDatas);
		} catch (JsonProcessingException e) {
			return "";
		}
	}


    /**
     * This builds the receipt text for one bill row: the dish line, an optional practice line and
     * any subtotal lines, joined with CRLF. It returns null when the row is skipped.
     */
    String getMealmarkdishes58(String dishesTotalPrice, int cheapsize, int categorylastsize, List<Billdetailedlist> Billdetailedlists,
                               List<Billdetailedlist> Cheapbilldetailedlists, int categorysize, double rcAmount, String rcName, int rcid,
                               Billdetailedlist billdetailedlists, int flag, int billType, int dishesnumber, Table table, int dstype, int categoryFlag, int papertype, int pdtype, Language language) {
        String dishesName = "";
        double rpjiajiaAmount = 0;
        Dictionary dictionary = new Dictionary();
        String cheaptotalstr = "";
        String notcheaptotalstr = "";
        double dishesCount = 0; //菜品数量
        // cheapricetotal starts at zero on every call, so a printed subtotal covers only amounts
        // added within this call.
        double cheapricetotal = 0;
        double notcheapricetotal = 0;
        String dishesPrice = "";
        Reportcategory reportcategory = new Reportcategory();

        String blankStr = "";
        String rcStr = "";
        String dishesDataStr = "";
        // This format keeps up to 11 decimals and drops trailing zeros, so 2.0 prints as "2" and
        // 1.25 as "1.25".
        DecimalFormat df = new DecimalFormat("###################.###########");

        Practice practice = new Practice();
        // A weighed row whose weighed count is 0 prints nothing, and the caller gets null.
        if (billdetailedlists.getIsnoweighing() == 1 && billdetailedlists.getCzcount() == 0.0) {
            return null;
        }
        // With flag 0, rows with zero or negative counts are dropped, so return lines print only
        // when flag is not 0.
        if ((flag == 0) && (billdetailedlists.getCount() <= 0.0)) {
            return null;
        }

        dishesName += billdetailedlists.getDishesname();
        // A non-empty packageitemid marks a component inside a package. It is indented with "
        // --", gets no number and is priced from its add-on amount.
        if (null != billdetailedlists.getPackageitemid() && billdetailedlists.getPackageitemid() != 0) {
            dishesName = "  --" + dishesName;
            dishesCount = billdetailedlists.getCount();
            dishesPrice = String.format("%.2f", (billdetailedlists.getRpjiajiaamount()));
            // The x == 0 ? 0 : x form turns -0.0 into 0, so "%.2f" prints "0.00" rather than
            // "-0.00".
            dishesTotalPrice = String.format("%.2f", (billdetailedlists.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlists.getRpjiajiaamount() * dishesCount));
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlists.getDishesid(), billdetailedlists.getMenuid());
            // The spec name is appended only when the menu has more than one price entry for the
            // dish.
            if (menudishesprice.size() > 1) {
                dictionary = dictionaryDao.get(billdetailedlists.getDnid());
                dishesName += "/" + dictionary.getDnname();

            }

            String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
            dishesDataStr += dishesNameAndBlank;
            blankStr = ComputeUtil.getBlank(df.format(dishesCount), 5);
            dishesDataStr += blankStr;
            dishesDataStr += df.format(dishesCount);
            // The unit price column is written only when papertype is 80. The count and total
            // columns are always written.
            if (papertype == 80) {
                blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                dishesDataStr += blankStr;
                dishesDataStr += dishesPrice;
            }
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;
            // Cheapbilldetailedlists must not be empty, or get(size - 1) throws. When this row is
            // the last one in that list, the closing subtotal lines follow it.
            if ((Cheapbilldetailedlists.get(Cheapbilldetailedlists.size() - 1).getBilldetailedid().equals(billdetailedlists.getBilldetailedid()))) {

                // The discount subtotal line is written only when Billdetailedlists is not empty.
                // Otherwise only the category subtotal is written.
                if (Billdetailedlists.size() > 0) {
                    // If the row has a practice, the closing subtotals are left to the practice
                    // block further down, so they come after the practice line.
                    if (!Objects.equals(billdetailedlists.getPracticeid(), 0)) {
                        dishesDataStr += "\r\n";
                    } else {
                        if (categoryFlag==1) {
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
                    }
                } else {
                    if (!Objects.equals(billdetailedlists.getPracticeid(), 0)) {
                        dishesDataStr += "\r\n";
                    } else {
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                    }
                }
            } else {
                dishesDataStr += "\r\n";
            }


        } else {
            // dishesnumber is an int parameter, so this increment stays inside this call. The
            // printed number is the caller's value plus one, and the caller has to keep the
            // running count.
            dishesnumber++;

            // For a package head row, rpjiajiaAmount collects add-on amounts. It takes this row's
            // amount and, when count > 1, the amounts of every other row in the bill with the same
            // dish id. With billType 0 the head amount comes from billdetailedlistDao, otherwise
            // from billdetailedDao. Sibling amounts always come from billdetailedlistDao.
            if (billdetailedlists.getPackageflag() == 1) {
                if (billType == 0) {
                    rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlists.getBilldetailedid());
                    if (billdetailedlists.getCount() > 1) {
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlists.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> Objects.equals(i.getDishesid(), billdetailedlists.getDishesid())).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (!b.getBilldetailedid().equals(billdetailedlists.getBilldetailedid())) {
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                } else {
                    rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlists.getBilldetailedid());
                    if (billdetailedlists.getCount() > 1) {
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlists.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> Objects.equals(i.getDishesid(), billdetailedlists.getDishesid())).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (!b.getBilldetailedid().equals(billdetailedlists.getBilldetailedid())) {
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }

            }

            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlists.getDishesid(), billdetailedlists.getMenuid());
            if (menudishesprice.size() > 1) {
                dictionary = dictionaryDao.get(billdetailedlists.getDnid());

                dishesName += "/" + dictionary.getDnname();
            }
            // The marks are prepended one after another, so the last one applied sits outermost. A
            // free row with a negative count prints as "(退)(赠)name". After numbering at the end it
            // reads, for example, "3.(退)(赠)name".
            if (billdetailedlists.getFreeflag() == 1) {
                dishesName = "(赠)" + dishesName;
            }
            if (billdetailedlists.getCount() < 0.0) {
                dishesName = "(退)" + dishesName;
            }
            // The special-offer mark is never applied to free rows.
            if (billdetailedlists.getFreeflag() != 1 && billdetailedlists.getSpecialOffer() == 1) {
                dishesName = "(特)" + dishesName;
            }
            // Both billType branches choose labels the same way; only dstype changes the rule.
            // With dstype 3, the member label needs a discount other than 100 or a price different
            // from pricea. The row must also be not free, not special and not single-discounted.
            // Otherwise the discount label applies when discount is not 100.
            if (billType == 0) {
                if (dstype == 3) {
                    if (((billdetailedlists.getDiscount() != 100.0) || (!Objects.equals(billdetailedlists.getPrice(), billdetailedlists.getPricea()))) && (billdetailedlists.getFreeflag() == 0 && (Objects.equals(billdetailedlists.getSpecialOffer(), 0) && billdetailedlists.getDandiscountflag() != 1))) {
                        cheaptotalstr = "****参与会员优惠菜品小计";
                        notcheaptotalstr = "****不参与会员优惠菜品小计";
                    } else if (billdetailedlists.getDiscount() != 100.0) {
                        if(billdetailedlists.getDandiscountflag() == 1){
                            dishesName = "(折)" + dishesName;
                        }
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                }else{
                    if (billdetailedlists.getDiscount() != 100.0) {
                        if(billdetailedlists.getDandiscountflag() == 1){
                            dishesName = "(折)" + dishesName;
                        }
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                }
            } else {
                if (dstype == 3) {
                    if (((billdetailedlists.getDiscount() != 100.0) || (!Objects.equals(billdetailedlists.getPrice(), billdetailedlists.getPricea()))) && (billdetailedlists.getFreeflag() == 0 && (Objects.equals(billdetailedlists.getSpecialOffer(), 0) && billdetailedlists.getDandiscountflag() != 1))) {
                        cheaptotalstr = "****参与会员优惠菜品小计";
                        notcheaptotalstr = "****不参与会员优惠菜品小计";
                    } else if (billdetailedlists.getDiscount() != 100.0) {
                        if(billdetailedlists.getDandiscountflag() == 1){
                            dishesName = "(折)" + dishesName;
                        }
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                }else{
                    if (billdetailedlists.getDiscount() != 100.0) {
                        if(billdetailedlists.getDandiscountflag() == 1){
                            dishesName = "(折)" + dishesName;
                        }
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                }
            }
            // The full-reduction labels replace any label chosen above.
            if (billdetailedlists.getFullcutflag() == 1) {
                cheaptotalstr = "****参与满减优惠菜品小计";
                notcheaptotalstr = "****不参与满减优惠菜品小计";
            }
            {
                // && binds tighter than ||, so this reads as (weighed with zero czcount) or free.
                // The weighed zero case has already returned at the top, so free rows land here
                // and print their count with 0.00 prices.
                if (billdetailedlists.getIsnoweighing() == 1 && billdetailedlists.getCzcount() == 0.0 || billdetailedlists.getFreeflag() == 1) {
                    dishesCount = (billdetailedlists.getCount());
                    dishesPrice = String.format("%.2f", (0.00));
                    dishesTotalPrice = String.format("%.2f", (0.00));
                    // Each amount is rounded to two places through format and parse before it is
                    // added. This assumes the default locale writes '.' as the decimal separator;
                    // otherwise parseDouble throws.
                    cheapricetotal += Double.parseDouble(String.format("%.2f", (0.00)));
                } else if (billdetailedlists.getIsnoweighing() == 1) {
                    dishesCount = billdetailedlists.getCzcount() == 0.0 ? billdetailedlists.getCount() : billdetailedlists.getCzcount();
                    if (billdetailedlists.getDandiscountflag() == 1) {
                        // Discount is a percentage, and 100 means full price. For example, price
                        // 20.00 at discount 85 gives 17.00 each, and a count of 2 gives 34.00.
                        dishesPrice = String.format("%.2f", (billdetailedlists.getPrice() * billdetailedlists.getDiscount() / 100.00));
                        dishesTotalPrice = String.format("%.2f", (ComputeUtil.mul(dishesCount, billdetailedlists.getPrice()) == 0 ? 0 : (dishesCount * billdetailedlists.getPrice()) * billdetailedlists.getDiscount() / 100.00));
                    } else {
                        dishesPrice = String.format("%.2f", (billdetailedlists.getPrice()));
                        dishesTotalPrice = String.format("%.2f", (ComputeUtil.mul(dishesCount, billdetailedlists.getPrice()) == 0 ? 0 : (dishesCount * billdetailedlists.getPrice())));
                    }
                    // Weighed rows add undiscounted count × price to the subtotal, even when the
                    // printed figures are discounted.
                    cheapricetotal += Double.parseDouble(String.format("%.2f", (ComputeUtil.mul(dishesCount, billdetailedlists.getPrice()) == 0 ? 0 : (ComputeUtil.mul(dishesCount, billdetailedlists.getPrice())))));
                } else {
                    dishesCount = (billdetailedlists.getCount());
                    if (billdetailedlists.getDandiscountflag() == 1) {
                        dishesPrice = String.format("%.2f", (billdetailedlists.getPrice() * billdetailedlists.getDiscount() / 100.00));
                        dishesTotalPrice = String.format("%.2f", ((dishesCount * billdetailedlists.getPrice()) == 0 ? 0 : (dishesCount * billdetailedlists.getPrice()) * billdetailedlists.getDiscount() / 100.00));
                    } else {
                        dishesPrice = String.format("%.2f", (billdetailedlists.getPrice()));
                        dishesTotalPrice = String.format("%.2f", ((dishesCount * billdetailedlists.getPrice()) == 0 ? 0 : (dishesCount * billdetailedlists.getPrice())));
                    }
                    // Plain rows add count × price × discount/100 to the subtotal whether or not
                    // dandiscountflag is set. For example, count 2, price 10.00, discount 90 and
                    // flag 0 print 20.00 but add 18.00.
                    cheapricetotal += Double.parseDouble(String.format("%.2f", ((dishesCount * billdetailedlists.getPrice()) == 0 ? 0 : (dishesCount * billdetailedlists.getPrice()) * billdetailedlists.getDiscount() / 100.00)));
                }
            }
            // rcid, rcName and rcAmount are parameters, so the updates below do not reach the
            // caller; only the returned text carries them. Rows are expected in parent-category
            // order. When the parent id changes, the previous group's subtotal line is written
            // before this row. An rcid of 0 means no group has started yet. The group amount
            // includes the package add-on amount, which the row's printed total does not.
            if (categoryFlag == 1) {
                reportcategory = reportcategoryDao.get(billdetailedlists.getRcid());
                if (rcid == 0) {
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;


                } else if (rcid != reportcategory.getFatherid()) {

                    // This line is measured without the "****" prefix and padded against
                    // categorysize. The closing subtotal lines include the prefix in the measured
                    // text and use categorylastsize.
                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorysize);
                    rcStr += "****" + rcName + "小计";
                    rcStr += blankStr;
                    rcStr += String.format("%.2f", rcAmount);
                    rcStr += "\r\n";
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                    dishesDataStr += rcStr;

                } else {
                    rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;

                }
            }

            dishesName = dishesnumber + "." + dishesName;
            String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
            dishesDataStr += dishesNameAndBlank;
            blankStr = ComputeUtil.getBlank(df.format(dishesCount), 5);
            dishesDataStr += blankStr;
            dishesDataStr += df.format(dishesCount);
            if (papertype == 80) {
                blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                dishesDataStr += blankStr;
                dishesDataStr += dishesPrice;
            }
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;
            if ((Cheapbilldetailedlists.get(Cheapbilldetailedlists.size() - 1).getBilldetailedid().equals(billdetailedlists.getBilldetailedid()))) {
                if (!Objects.equals(billdetailedlists.getPracticeid(), 0)) {
                    dishesDataStr += "\r\n";
                } else {

                    if (Billdetailedlists.size() > 0) {
                        if (categoryFlag==1) {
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
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;


                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                    }
                }
            } else {
                dishesDataStr += "\r\n";
            }


        }

        // A practiceid of "0" means no practice; otherwise a practice line follows the dish.
        if (!Objects.equals(billdetailedlists.getPracticeid(), 0)) {
            String prs = getpraticenamesforname(billdetailedlists.getPracticeid());
            if (!"".equals(prs)) {
                dishesName = "做法:" + prs;
                // This reads as (weighed with zero czcount) or package component. Both print the
                // practice at 0.00.
                if (billdetailedlists.getIsnoweighing() == 1 && billdetailedlists.getCzcount() == 0.0 || null != billdetailedlists.getPackageitemid() && billdetailedlists.getPackageitemid() != 0) {
                    dishesCount = (billdetailedlists.getCount());
                    dishesPrice = String.format("%.2f", (0.00));
                    dishesTotalPrice = String.format("%.2f", (0.00));
                    cheapricetotal += Double.parseDouble(String.format("%.2f", (0.00)));
                } else {
                    // With practicetype 0 the practice is charged per dish count; otherwise it is
                    // charged per valuationcount.
                    if (billdetailedlists.getPracticetype() == 0) {
                        dishesCount = (billdetailedlists.getCount());
                        dishesPrice = String.format("%.2f", billdetailedlists.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", (billdetailedlists.getPracticeamount() * dishesCount));
                        cheapricetotal += Double.parseDouble(String.format("%.2f", (billdetailedlists.getPracticeamount() * dishesCount)));
                    } else {
                        dishesCount = billdetailedlists.getValuationcount();
                        dishesPrice = String.format("%.2f", (billdetailedlists.getPracticeamount()));
                        dishesTotalPrice = String.format("%.2f", (ComputeUtil.mul(billdetailedlists.getPracticeamount(), dishesCount)));
                        cheapricetotal += Double.parseDouble(String.format("%.2f", (ComputeUtil.mul(billdetailedlists.getPracticeamount(), dishesCount))));

                    }
                }
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
                dishesDataStr += dishesNameAndBlank;
                blankStr = ComputeUtil.getBlank(df.format(dishesCount), 5);
                dishesDataStr += blankStr;
                dishesDataStr += df.format(dishesCount);
                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;
                    dishesDataStr += dishesPrice;
                }
                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;
                dishesDataStr += dishesTotalPrice;
                // The practice amount is added to the category amount before any closing subtotal
                // is written.
                rcAmount += Double.valueOf(dishesTotalPrice);

                if ((Cheapbilldetailedlists.get(Cheapbilldetailedlists.size() - 1).getBilldetailedid().equals(billdetailedlists.getBilldetailedid()))) {
                    if (Billdetailedlists.size() > 0) {

                        if (categoryFlag==1) {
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
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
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
        }


        return dishesDataStr;
    }

	/**
	 * Builds the printed lines for one bill item: the dish line, its practice line
	 * and, for the last item, the category subtotal and the not-cheap total.
	 */
	String getnochaearpMealmarkdishes58(String dishesTotalPrice,  int notcheapsize, 
			int categorylastsize, List<Billdetailedlist> billdetaileds,
			List<Billdetailedlist> Cheapbilldetaileds, int categorysize, double rcAmount,String rcName,int rcid, 
			Billdetailedlist billdetailedlist,  int flag,int billType, int dishesnumber,	Table table ,int dstype,int categoryFlag,int papertype,int pdtype,Language language) {
		double rpjiajiaAmount=0;
		String dishesName = "";
		Dictionary dictionary = new Dictionary();
		String notcheaptotalstr ="";
		double dishesCount = 0;
		double notcheapricetotal = 0;
		String dishesPrice = "";
		Reportcategory reportcategory = new Reportcategory();
		String blankStr = "";	String rcStr = "";
		String dishesDataStr = "";
		// Counts print without trailing zeros: 2.0 prints as "2" and 1.5 as "1.5".
		DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
		Practice practice=new Practice();
		// A weighed item with no weighed count yet is left off the slip entirely, and callers must
		// handle the null return.
		if (billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0) {
			return null;
		}
		// With flag 0, returned or zero-count rows are skipped. Negative counts are printed only
		// when flag is non-zero.
		if (flag==0&&billdetailedlist.getCount()<=0) {
			return null;
		}
		dishesName = dishesName + billdetailedlist.getDishesname();
		//套餐点菜
		if (billdetailedlist.getPackageitemid()!=null&&billdetailedlist.getPackageitemid() != 0) {
			dishesName =   "  --" + dishesName;
			dishesCount=billdetailedlist.getCount();
			dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
			// The zero test turns a negative-zero product into 0, so the slip never shows "-0.00".
			dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount()*dishesCount==0?0:billdetailedlist.getRpjiajiaamount()*dishesCount);
			// The running total adds the value already rounded to two decimals, so it matches the
			// printed figures.
			notcheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount()*dishesCount==0?0:billdetailedlist.getRpjiajiaamount()*dishesCount));
			List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),
					billdetailedlist.getMenuid());
			// Only dishes with more than one price on the menu get the spec name appended after
			// "/".
			if (menudishesprice.size() > 1) {
				dictionary =dictionaryDao.get(billdetailedlist.getDnid());
				dishesName = dishesName + "/" + dictionary.getDnname();
			}
			String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
			
			dishesDataStr = dishesDataStr+dishesNameAndBlank;


			// Column widths passed to getBlank are 5 for count, 8 for unit price, and 9 for line
			// total. The unit price column appears only on 80 mm paper.
			blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
			dishesDataStr = dishesDataStr+blankStr;
			dishesDataStr = dishesDataStr+decimalFormat.format(dishesCount);
			if (papertype == 80) {
				blankStr = ComputeUtil.getBlank(dishesPrice, 8);
				dishesDataStr = dishesDataStr+blankStr;
				dishesDataStr = dishesDataStr+dishesPrice;
			}
			blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
			dishesDataStr = dishesDataStr+blankStr;
			dishesDataStr = dishesDataStr+dishesTotalPrice;
			//处理最后小结

			if(billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
				if (Cheapbilldetaileds.size() > 0) {
					// When the item has a practice, the footers are not written here. They are
					// written after the practice line further down, so they stay below it.
					if(!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
						dishesDataStr = dishesDataStr+ "\r\n";}
					else{
						if(categoryFlag==1) {
							dishesDataStr = dishesDataStr+ "\r\n";
							rcName = "****" + rcName;
							blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize);
							rcStr = rcName + "小计";
							rcStr += blankStr;
							rcStr += String.format("%.2f", rcAmount);
							dishesDataStr = dishesDataStr+ rcStr;
						}
						// The not-cheap total line follows only when there are cheap items on the
						// bill.
						dishesDataStr = dishesDataStr+ "\r\n";

					blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
					// pdtype 2 puts an extra full-width space and four spaces before the padding.
					if (pdtype == 2) {
						dishesDataStr = dishesDataStr + notcheaptotalstr + "　    " + blankStr;
						}
					else {
						dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
					}
					dishesDataStr =dishesDataStr+  String.format("%.2f", notcheapricetotal);
						}
				}
				else {
					if(!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
					dishesDataStr = dishesDataStr+  "\r\n";
					}
					else{
					    if(categoryFlag==1) {
						dishesDataStr = dishesDataStr+ "\r\n";
						rcName = "****" + rcName;
						blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize);
						rcStr = rcName + "小计";
						rcStr += blankStr;
						rcStr += String.format("%.2f", rcAmount);
						dishesDataStr = dishesDataStr+ rcStr;
					}
					}
				}
			} else {
				dishesDataStr = dishesDataStr+ "\r\n";
			}
		} else {
			// dishesnumber is an int parameter, so this increment is not seen by the caller.
			// Package component rows take no number.
			dishesnumber=dishesnumber+1;
			// For a package header row, the component add-on amounts of every row in this bill
			// with the same dish are summed. The sum counts toward the category subtotal, not the
			// printed line total.
			if(billdetailedlist.getPackageflag()==1) {
				if (billType==0) {
					rpjiajiaAmount=billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
					if (billdetailedlist.getCount()>1){
						List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
												List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i ->Objects.equals(i.getDishesid(), billdetailedlist.getDishesid())).collect(Collectors.toList());
						for (Billdetailedlist b:bs){
							if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
								double rpjiajiaAmountnew=billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
								rpjiajiaAmount=rpjiajiaAmount+rpjiajiaAmountnew;
							}
						}
						
					}
				}else {
					rpjiajiaAmount=billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
					if (billdetailedlist.getCount()>1){
						List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
						List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i ->Objects.equals(i.getDishesid(), billdetailedlist.getDishesid())).collect(Collectors.toList());
						for (Billdetailedlist b:bs){
							if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
								double rpjiajiaAmountnew=billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
								rpjiajiaAmount=rpjiajiaAmount+rpjiajiaAmountnew;
							}
						}
						
					}
				}	
			}
			List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),
					billdetailedlist.getMenuid());
			if (menudishesprice.size() > 1) {
				dictionary =dictionaryDao.get(billdetailedlist.getDnid());
				dishesName = dishesName + "/" + dictionary.getDnname();
			}
			// Each tag is prepended in turn, so later tags end up in front. For example, a free
			// returned dish numbered 3 prints as "3.(退)(赠)name".
			if (billdetailedlist.getFreeflag() == 1) {
				dishesName ="(赠)"+dishesName;			
			}
			if (billdetailedlist.getCount() < 0) {
				dishesName ="(退)"+ dishesName;
			}

			if (billdetailedlist.getFreeflag() != 1
					&& billdetailedlist.getSpecialOffer() == 1) {
				
				dishesName ="(特)"+ dishesName;

			}


			// Both branches test the same thing. Because dandiscountflag == 1 is required and also
			// satisfies the OR group, "(折)" is added exactly when that flag is 1 and discount is
			// not 100.
			if (billType==0) {
				if ((dstype != 3
						|| billdetailedlist.getDiscount() == 100 && Objects.equals(billdetailedlist
						.getPrice(), billdetailedlist.getPricea())
						|| billdetailedlist.getFreeflag() != 0
						|| !Objects.equals(billdetailedlist.getSpecialOffer(), 0) || billdetailedlist
						.getDandiscountflag() == 1)
						&& billdetailedlist.getDiscount() != 100
						&& billdetailedlist.getDandiscountflag() == 1) {
					dishesName="(折)"+dishesName;
				}
			}else {
				if ((dstype != 3
						|| billdetailedlist.getDiscount() == 100 && Objects.equals(billdetailedlist
						.getPrice(), billdetailedlist.getPricea())
						|| billdetailedlist.getFreeflag() != 0
						|| !Objects.equals(billdetailedlist.getSpecialOffer(), 0) || billdetailedlist
						.getDandiscountflag() == 1)
						&& billdetailedlist.getDiscount() != 100
						&& billdetailedlist.getDandiscountflag() == 1) {
					
					dishesName ="(折)"+ dishesName;

				}
			}

			// Free items show their count with zero price and total.
			if (billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0||billdetailedlist.getFreeflag()==1) {
				dishesCount = billdetailedlist.getCount();
				dishesPrice = String.format("%.2f", 0.0);
				dishesTotalPrice = String.format("%.2f", 0.0);
				notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));


			}
			else if (billdetailedlist.getIsnoweighing()==1) {
				// A weighed item is billed on its weighed quantity and falls back to the ordered
				// count only when that quantity is 0.
				dishesCount = billdetailedlist.getCzcount()==0?billdetailedlist.getCount():billdetailedlist.getCzcount();

				// discount is a percentage. Price 20.00 at discount 85 prints as 17.00.
				if (billdetailedlist.getDandiscountflag()==1) {
					dishesPrice = String.format("%.2f",
							billdetailedlist.getPrice()* billdetailedlist.getDiscount() / 100);
					dishesTotalPrice = String.format(
							"%.2f",
							ComputeUtil.mul(dishesCount, billdetailedlist.getPrice())==0 ? 0
									: ComputeUtil.mul(dishesCount, billdetailedlist.getPrice())
									* billdetailedlist.getDiscount() / 100);
				} else {
					dishesPrice = String.format("%.2f", billdetailedlist.getPrice());
					dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPrice())==0 ? 0 :ComputeUtil.mul(dishesCount, billdetailedlist.getPrice()));
				}
				notcheapricetotal += Double.parseDouble(String.format("%.2f",
						ComputeUtil.mul(dishesCount, billdetailedlist.getPrice())==0 ? 0
								: ComputeUtil.mul(dishesCount, billdetailedlist.getPrice())
								* billdetailedlist.getDiscount() / 100));
			}

			else {
				dishesCount = billdetailedlist.getCount();

				if (billdetailedlist.getDandiscountflag()==1) {
					dishesPrice = String.format("%.2f",
							billdetailedlist.getPrice()* billdetailedlist.getDiscount() / 100);
					dishesTotalPrice = String.format("%.2f",
							dishesCount *billdetailedlist.getPrice()==0? 0 :dishesCount *billdetailedlist.getPrice()
							* billdetailedlist.getDiscount() / 100);
				} else {
					dishesPrice = String.format("%.2f", billdetailedlist.getPrice());
					dishesTotalPrice = String.format("%.2f", dishesCount *billdetailedlist.getPrice()==0? 0 :dishesCount *billdetailedlist.getPrice()); // 总金额
				}
				notcheapricetotal += Double.parseDouble(String.format("%.2f", dishesCount *billdetailedlist.getPrice()==0? 0 :dishesCount *billdetailedlist.getPrice()
						* billdetailedlist.getDiscount() / 100));
			}	
			//求每类菜小计不便宜
			if (categoryFlag==1) {
				reportcategory=reportcategoryDao.get(billdetailedlist.getRcid());
				if (rcid==0) {
					rcid=reportcategory.getFatherid();
					rcName=reportcategory.getFathername();
					rcAmount=(Double.valueOf(dishesTotalPrice)+rpjiajiaAmount);
				}
				else {						
					if (rcid==reportcategory.getFatherid()) {
						rcAmount=rcAmount+(Double.valueOf(dishesTotalPrice)+rpjiajiaAmount);
					}
					else {
						//类别小计
						blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorysize);
						rcStr+="****"+rcName+"小计";
						rcStr+=blankStr;
						rcStr+=String.format("%.2f", rcAmount);
						rcStr+="\r\n";
						//下一类别循环；
						rcid=reportcategory.getFatherid();
						rcName=reportcategory.getFathername();
						rcAmount=(Double.valueOf(dishesTotalPrice)+rpjiajiaAmount);
						dishesDataStr = dishesDataStr+  rcStr;

					}

				}
			}
			// The sequence number goes in front of all tags.
			dishesName = dishesnumber + "." + dishesName;
			String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
			dishesDataStr = dishesDataStr+dishesNameAndBlank;

			blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
			dishesDataStr = dishesDataStr+blankStr;
			dishesDataStr = dishesDataStr+decimalFormat.format(dishesCount);
			if (papertype == 80) {
				blankStr = ComputeUtil.getBlank(dishesPrice, 8);
				dishesDataStr = dishesDataStr+blankStr;
				dishesDataStr = dishesDataStr+dishesPrice;
			}
			blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
			dishesDataStr = dishesDataStr+blankStr;
			dishesDataStr = dishesDataStr+dishesTotalPrice;
			//处理最后小结
			if(billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
				if (Cheapbilldetaileds.size() > 0) {
					if(!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
					dishesDataStr = dishesDataStr+  "\r\n";}
					else{
					if(categoryFlag==1) {
						dishesDataStr = dishesDataStr+ "\r\n";
						rcName = "****" + rcName;
						blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize);
						rcStr = rcName + "小计";
						rcStr += blankStr;
						rcStr += String.format("%.2f", rcAmount);
						dishesDataStr = dishesDataStr+ rcStr;
					}
					dishesDataStr = dishesDataStr+  "\r\n";

					blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
					if (pdtype == 2) {
						dishesDataStr = dishesDataStr + notcheaptotalstr + "　    " + blankStr;
					}
					else {
						dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
					}
					dishesDataStr =dishesDataStr+   String.format("%.2f", notcheapricetotal);
				}
				}else {
					if(!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
					dishesDataStr = dishesDataStr+  "\r\n";
					}
					else{
					if(categoryFlag==1) {
						dishesDataStr = dishesDataStr+ "\r\n";
						rcName = "****" + rcName;
						blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize);
						rcStr = rcName + "小计";
						rcStr += blankStr;
						rcStr += String.format("%.2f", rcAmount);
						dishesDataStr = dishesDataStr+ rcStr;
					}
					}
				}
			} else {
				dishesDataStr = dishesDataStr+  "\r\n";
			}
		
		}
		// The practice is printed as its own line beneath the dish. Package components and weighed
		// items with no weighed count show zeros on this line.
		if(!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
			String prats=getpraticenamesforname(billdetailedlist.getPracticeid());
			if (!"".equals(prats)) {
				dishesName ="做法:"+ prats;
				//如果是不称重、套餐，单价、数量、总金额取0
				if (billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0||(billdetailedlist.getPackageitemid()!=null&&billdetailedlist.getPackageitemid() != 0)) {
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", 0.0);
					dishesTotalPrice = String.format("%.2f", 0.0);
					notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));

				} else {
					// Practice type 0 charges per dish count, and other types charge per valuation
					// count. For example, 2.00 × 3 = 6.00.
					if (billdetailedlist.getPracticetype()==0) {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f",billdetailedlist.getPracticeamount());
						dishesTotalPrice = String.format("%.2f",billdetailedlist.getPracticeamount()*dishesCount );
						notcheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount()*dishesCount));
					}else {
						dishesCount = billdetailedlist.getValuationcount();
						dishesPrice = String.format("%.2f",billdetailedlist.getPracticeamount());
						dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
						notcheapricetotal += Double.parseDouble(String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount)));
					}
				}
				String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
				
				dishesDataStr = dishesDataStr+dishesNameAndBlank;
				blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
				dishesDataStr = dishesDataStr+blankStr;
				dishesDataStr = dishesDataStr+decimalFormat.format(dishesCount);
				if (papertype == 80) {
					blankStr = ComputeUtil.getBlank(dishesPrice, 8);
					dishesDataStr = dishesDataStr+blankStr;
					dishesDataStr = dishesDataStr+dishesPrice;
				}
				blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
				dishesDataStr = dishesDataStr+blankStr;
				dishesDataStr = dishesDataStr+dishesTotalPrice;
				//求每类菜小计不便宜
				rcAmount=rcAmount+Double.valueOf(dishesTotalPrice);
				//处理类别小计 以及 不便宜
				if(billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
					if (categoryFlag==1) {
						dishesDataStr = dishesDataStr+  "\r\n";
						rcName="****"+rcName;
						blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize);
						rcStr = rcName + "小计";
						rcStr += blankStr;
						rcStr += String.format("%.2f", rcAmount);
						dishesDataStr = dishesDataStr+ rcStr;
						if (Cheapbilldetaileds.size() > 0) {
							dishesDataStr = dishesDataStr+  "\r\n";
							blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
							dishesDataStr = dishesDataStr +notcheaptotalstr + blankStr;
							dishesDataStr = dishesDataStr+  String.format("%.2f", notcheapricetotal);
						}	

					}else {
						if (Cheapbilldetaileds.size() > 0) {
							dishesDataStr = dishesDataStr+  "\r\n";
							blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
							dishesDataStr = dishesDataStr +notcheaptotalstr + blankStr;
							dishesDataStr = dishesDataStr+  String.format("%.2f", notcheapricetotal);
						}	
					}
				} else {
					dishesDataStr = dishesDataStr+ "\r\n";
				}
			}
		}
		return dishesDataStr;
	}

	/*
	 * Wraps dish and package names onto several lines for printing, builds
	 * practice name strings for pre-checkout output, and copies bill detail values
	 * from a member record into a bill detail entry.
	 */
	
	@Override
	public String newlineDishesname(String dishesname,int papertype,int ispackage,Language language,int pdtype) {
		String dishesName="";
		// A null language falls through to the GBK byte-length branch.
		if(language!=null&&!language.getLanguage().contains("zh")){
			dishesName = makelinefeed(dishesname);
		}else{
			int gbkLen=0;
			try {
				// GBK counts a Chinese character as 2 bytes and ASCII as 1, so 18 bytes is a line
				// of about 9 Chinese characters. If the encoding call fails, gbkLen stays 0 and
				// the name is returned unchanged.
				gbkLen = dishesname.getBytes("GBK").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			logger.info("打印纸格式:"+papertype+";名字长度:"+gbkLen);
			// Each line before the last takes 9 characters. For example, 20 Chinese characters
			// give 40 bytes and linenum 2, so the lines hold 9, 9 and 2 characters.
			int linenum = gbkLen/18;
			String dishesnamenew = dishesname;
			String otherstr="";
				if(gbkLen>18){
				for (int m = 0; m <= linenum; m++) {
					if(m==linenum){
						dishesName+=dishesnamenew;
					}else{
						otherstr=dishesnamenew.substring(0, 9);
						dishesnamenew=dishesnamenew.substring(9);
						dishesName+=otherstr+"\r\n";
					}
				}
			}else if(pdtype==2&&(gbkLen==17||gbkLen==18)){
				otherstr=dishesnamenew.substring(0, 9);
				dishesnamenew=dishesnamenew.substring(9);
				dishesName+=otherstr+"\r\n"+dishesnamenew;
			}else{
				dishesName = dishesname;
			}
		}
		return dishesName;
	}
	
	@Override
	public String newlineDishesnameforpackage(String dishesname,int papertype,int ispackage,Language language,int size,int length) {
		String dishesName="";
		if(language!=null&&!language.getLanguage().contains("zh")){
			dishesName = makelinefeed(dishesname);
		}else{
			int gbkLen=0;
			try {
				gbkLen = dishesname.getBytes("GBK").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			logger.info("打印纸格式:"+papertype+";名字长度:"+gbkLen);
			// The line count is always based on 18 bytes. The wrap threshold uses size and each
			// chunk uses length.
			int linenum = gbkLen/18;
			String dishesnamenew = dishesname;
			String otherstr="";
			if(gbkLen>size){
					for (int m = 0; m <= linenum; m++) {
						if(m==linenum){
							dishesName+="    "+dishesnamenew;
						}else{
							// Only continuation lines are indented by four spaces.
							if(m==0){
								otherstr=dishesnamenew.substring(0,length);
							}else{
								otherstr="    "+dishesnamenew.substring(0,length);
							}
							dishesnamenew=dishesnamenew.substring(length);
							dishesName+=otherstr+"\r\n";
						}
					}
			}else{
				dishesName = dishesname;
			}
			
		}
		return dishesName;
	}
	
	/**
	 * @return 直接返回英文大于 18个字母进行换行;
	 * */
	public String makelinefeed(String s){;
		// Each word adds its letters plus 1 for the space. "Kung Pao Chicken Rice" reaches 21 at
		// "Rice", so the result is "Kung Pao Chicken \nRice ". Output always ends with a space.
		String[] str = s.split(" ");
		StringBuffer buffer = new StringBuffer();
		int len=0;
		for(int i=0;i<str.length;i++){
			len+=str[i].length();
			if(len>18){
				buffer.append("\n"+str[i]+" ");
				len = str[i].length()+1;
			}else{
				buffer.append(str[i]+" ");
				len=len+1;
			}
		}
		return buffer.toString();
	};
	
	/**
	 * @return 按18个字母换行后的最后一行;
	 * */
	public String makelinefeedend(String s){;
		String[] str = s.split(" ");
		StringBuffer buffer = new StringBuffer();
		String endbuffer="";
		int len=0;
		for(int i=0;i<str.length;i++){
			len+=str[i].length();
			if(len>18){
				buffer.append("\n"+str[i]+" ");
				len = str[i].length()+1;
				// After a wrap, the last line restarts as the bare word with no trailing space.
				// The example above returns "Rice".
				endbuffer=str[i];
			}else{
				buffer.append(str[i]+" ");
				len=len+1;
				endbuffer+=str[i]+" ";
			}
			
		}
		return endbuffer;
	};

	@Override
	public String getPraticenamesForPreOrCheckout(String pratices,Language language,String enlish) {
		// Every id must parse as an integer. Ids with no Practice are skipped. The label is added
		// only before the first name found.
		String[] practiceids = pratices.split(",");
		String praticename = "";
		for(String prc:practiceids){
			Practice practice = practiceDao.get(Integer.valueOf(prc));
			if(practice!=null){
				if("".equals(praticename)){
					praticename = praticename+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),enlish)+languageDicService.baseDataTranslate(language.getLanguageid(), "practice", Integer.valueOf(prc), practice.getPracticename()); 
				}else{
					praticename+=","+languageDicService.baseDataTranslate(language.getLanguageid(), "practice", Integer.valueOf(prc), practice.getPracticename());
				}
			}
		}
		return praticename;
	}

	String getpraticenamesforname(Integer practiceid) {
		String[] practiceids = String.valueOf(practiceid).split(",");
		String praticenames = "";
		for(String prc:practiceids){
			Practice practice = practiceDao.get(Integer.valueOf(prc));
			if(practice!=null){
				if("".equals(praticenames)){
					praticenames += practice.getPracticename();
				}else{
					praticenames+=","+practice.getPracticename();
				}
			}
		}
		return praticenames;
	}
	
	void getBilldetaillist(int rcid,BilldetailedMember b,Billdetailedlist billdetailedlist,int ispackageflag,int menuid,int dnid,String sourcetable) {
		// 由BilldetailedMember填充账单明细
		billdetailedlist.setDishesid(b.getMealmarkid());
		billdetailedlist.setCount(b.getMembernum().doubleValue());
		billdetailedlist.setPackageflag(ispackageflag);
		billdetailedlist.setPrice(b.getPrice());
		billdetailedlist.setDiscount(b.getDiscount());
		billdetailedlist.setFreeflag(b.getFreeflag());
		billdetailedlist.setBackflag(0);
		billdetailedlist.setIsnoweighing(0);
		billdetailedlist.setCzcount(0.0);;
		billdetailedlist.setPackageitemid(null);
		billdetailedlist.setBilldetailedid(b.getBilldetailedid());
		billdetailedlist.setMenuid(menuid);
		billdetailedlist.setSpecialOffer(0);
		billdetailedlist.setDnid(dnid);
		billdetailedlist.setSourcetableno(sourcetable);
		billdetailedlist.setPricea(b.getPricea());
		billdetailedlist.setRcid(rcid);
		billdetailedlist.setRpjiajiaamount(0.0);
		billdetailedlist.setPracticeid(0);
		billdetailedlist.setPracticetype(0);
		billdetailedlist.setPracticeamount(0.0);
		billdetailedlist.setFullcutflag(b.getFullcutflag());
		// This overrides the 0 set earlier, so the member's special-offer value is what remains.
		billdetailedlist.setSpecialOffer(b.getSpecialoffer());
		billdetailedlist.setDandiscountflag(b.getDandiscountflag());
	}

    /**
     * Builds the printable text of one bill row: the dish line, any category subtotal lines, then
     * the practice line. Returns null when the row is skipped. Java passes parameters by value, so
     * changes here to rcid, rcName, rcAmount, dishesnumber and dishesTotalPrice stay local. Only
     * the returned string reaches the caller.
     */
    String getnochaearpMealmarkdishes(String dishesTotalPrice, int notcheapsize, int categorylastsize, List<Billdetailedlist> billdetaileds, List<Billdetailedlist> Cheapbilldetaileds,
                                      int categorysize, double rcAmount, String rcName, int rcid, Billdetailedlist billdetailedlist, int flag, int billType, int dishesnumber, Table table, int dstype, int categoryFlag, int papertype, Language language) {
        double rpjiajiaAmount = 0.0;
        String dishesName = "";
        Dictionary dictionary = new Dictionary();
        String notcheaptotalstr = "";
        double dishesCount = 0.0;
        double notcheapricetotal = 0.0;
        String dishesPrice = "";
        Reportcategory reportcategory = new Reportcategory();
        String blankStr = "";
        String rcStr = "";
        String dishesDataStr = "";
        // Prints quantities without trailing zeros: 2.0 prints "2" and 1.25 prints "1.25".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        int pdtype = 0;

        //菜品部分
        if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {//称重数量为0的菜品不打印
            // Weighed dishes whose weighed count is still 0 are left off entirely, and callers
            // must handle the null.
            return null;
        } else if (flag == 0 && billdetailedlist.getCount() <= 0) {//数量小于等于0时不打印
            // With flag 0, rows with a zero or negative count are left off. With any other flag,
            // negative top-level dishes print with "(退)".
            return null;
        } else {

            dishesName += billdetailedlist.getDishesname();

            if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
                // Package sub-items are indented with "  --" and get no number. The counter
                // advances only for top-level dishes.
                dishesName = "  --"+dishesName;
                //打印子项菜品
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                // The "== 0.0 ? 0.0" test turns a negative zero into positive zero, so a zero
                // amount prints as "0.00" and not "-0.00". Sub-items are priced from the add-on
                // amount: 1.5 × 2 prints "3.00".
                dishesTotalPrice = String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0.0 ? 0.0 : (billdetailedlist.getRpjiajiaamount() * dishesCount)));

                notcheapricetotal += Double.parseDouble(String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0.0 ? 0.0 : (billdetailedlist.getRpjiajiaamount() * dishesCount))));

                List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                // More than one price for this dish on this menu means the spec name from the
                // dictionary is appended after "/".
                if (menudishesprice.size() > 1) {
                    dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                    dishesName += "/" + dictionary.getDnname();
                }
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);//菜名
                dishesDataStr += dishesNameAndBlank;
                // Fixed column widths: quantity 5, unit price 8, subtotal 9. The unit price column
                // exists only on paper type 80.
                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                dishesDataStr += blankStr;//数量
                dishesDataStr += decimalFormat.format(dishesCount);

                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;//价格
                    dishesDataStr += dishesPrice;
                }

                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;//小计
                dishesDataStr += dishesTotalPrice;

                // Only the row matching the last element of billdetaileds gets the closing lines.
                // That list must be non-empty and its ids non-null, or this throws. Every other
                // row ends with CRLF.
                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    if (Cheapbilldetaileds.size() > 0) {
                        // When a practice is present, the row ends with a line break. The category
                        // and non-cheap totals are then written after the practice line further
                        // down.
                        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                            dishesDataStr += "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                dishesDataStr += "\r\n";

                                // The "****" marker and the "小计" label are added here for the
                                // final subtotal, and categorylastsize is its line width.
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + (String.format("%.2f", rcAmount)), categorylastsize);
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
                        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                            dishesDataStr += "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                dishesDataStr += "\r\n";

                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + (String.format("%.2f", rcAmount)), categorylastsize);
                                rcStr = rcName + "小计";
                                rcStr += blankStr;
                                rcStr += String.format("%.2f", rcAmount);
                                dishesDataStr += rcStr;
                            }
                        }
                    }
                } else {
                    dishesDataStr += "\r\n";
                }

            } else {
                dishesnumber += 1;
                // For a package dish the add-on amount is summed. When the count is above 1, rows
                // of the same bill with the same dish id add their amounts too. With billType 0
                // the row's own amount comes from billdetailedlistDao, otherwise from
                // billdetailedDao. The other rows always come from billdetailedlistDao.
                if (billdetailedlist.getPackageflag() == 1) {
                    if (billType == 0) {//用次表统计
                        rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                        if (billdetailedlist.getCount() > 1) {
                            List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                            List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> Objects.equals(i.getDishesid(), billdetailedlist.getDishesid())).collect(Collectors.toList());
                            for (Billdetailedlist b : bs) {
                                if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                    double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                    rpjiajiaAmount += rpjiajiaAmountnew;
                                }
                            }
                        }

                    } else {
                        rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                        if (billdetailedlist.getCount() > 1) {
                            List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                            List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> Objects.equals(i.getDishesid(), billdetailedlist.getDishesid())).collect(Collectors.toList());
                            for (Billdetailedlist b : bs) {
                                if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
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
                    dishesName += "/" + dictionary.getDnname();
                }
                // Each prefix goes in front of the name built so far, so the last one added prints
                // first. A free returned dish prints "(退)(赠)name", and after numbering
                // "3.(退)(赠)name". "(特)" is added only when the dish is not free.
                if (billdetailedlist.getFreeflag() == 1) {
                    dishesName = "(赠)" + dishesName;
                }
                if (billdetailedlist.getCount() < 0) {
                    dishesName = "(退)" + dishesName;
                }
                if (billdetailedlist.getFreeflag() != 1) {
                    if (billdetailedlist.getSpecialOffer() == 1) {
                        dishesName = "(特)" + dishesName;
                    }
                }
                // "(折)" appears only when the discount is not 100 and dandiscountflag is 1. The
                // empty branch covers discounted or repriced dishes under dstype 3, which get no
                // mark.
                if (billType == 0) {
                    if ((dstype == 3)
                            && (billdetailedlist.getDiscount() != 100 || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()))
                            && (billdetailedlist.getFreeflag() == 0)
                            && (Objects.equals(billdetailedlist.getSpecialOffer(), 0))
                            && (billdetailedlist.getDandiscountflag() != 1)
                    ) {

                    } else {
                        if (billdetailedlist.getDiscount() != 100 && billdetailedlist.getDandiscountflag() == 1) {
                            dishesName = "(折)" + dishesName;
                        }
                    }
                } else {
                    if ((dstype == 3)
                            && (billdetailedlist.getDiscount() != 100 || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()))
                            && (billdetailedlist.getFreeflag() == 0)
                            && (Objects.equals(billdetailedlist.getSpecialOffer(), 0))
                            && (billdetailedlist.getDandiscountflag() != 1)
                    ) {

                    } else {
                        if (billdetailedlist.getDiscount() != 100 && billdetailedlist.getDandiscountflag() == 1) {
                            dishesName = "(折)" + dishesName;
                        }
                    }
                }

                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                    // 称重数量为零时，数量显示下单数量
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", 0.0);
                    dishesTotalPrice = String.format("%.2f", 0.0);

                    notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
                } else if (billdetailedlist.getIsnoweighing() == 1) {
                    // 如果选择了称重
                    dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0.0 ? 0.0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()));
                    notcheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0.0 ? 0.0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())));
                } else {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f", ((dishesCount * billdetailedlist.getPricea()) == 0.0 ? 0.0 : (dishesCount * billdetailedlist.getPricea())));
                    notcheapricetotal += Double.parseDouble(String.format("%.2f", ((dishesCount * billdetailedlist.getPricea()) == 0.0 ? 0.0 : (dishesCount * billdetailedlist.getPricea()))));
                }

                // Category subtotals are grouped by father category. rcid 0 starts the first
                // group. A different father id first writes the finished group's subtotal line,
                // padded to categorysize, and then starts a new group from this row.
                if (categoryFlag == 1) {
                    // 按分类小计
                    // 查询分类
                    reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());

                    if (rcid == 0) {
                        // 如果分类为空
                        // 根据主分类获取名称
                        rcid = reportcategory.getFatherid();
                        rcName = reportcategory.getFathername();
                        // Double.valueOf reads back the "%.2f" text, so it expects a dot as the
                        // decimal separator in the default locale. A comma locale makes it throw
                        // NumberFormatException. The package add-on amount goes into the category
                        // total but not into the printed dish subtotal.
                        rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                    } else {
                        if (rcid != reportcategory.getFatherid()) {
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + (String.format("%.2f", rcAmount)), categorysize);
                            rcStr += "****" + rcName + "小计";//分类小计，用空格补齐
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            rcStr += "\r\n";
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;

                            dishesDataStr += rcStr;
                        } else {
                            rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        }
                    }
                }
                //////////////////菜品部分开始

                dishesName = dishesnumber + "." + dishesName;
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);//菜名
                dishesDataStr += dishesNameAndBlank;

                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                dishesDataStr += blankStr;//数量
                dishesDataStr += decimalFormat.format(dishesCount);

                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;//价格
                    dishesDataStr += dishesPrice;
                }

                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;//小计
                dishesDataStr += dishesTotalPrice;

                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    if (Cheapbilldetaileds.size() > 0) {
                        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                            dishesDataStr += "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                dishesDataStr += "\r\n";

                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + (String.format("%.2f", rcAmount)), categorylastsize);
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
                        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                            dishesDataStr += "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                dishesDataStr += "\r\n";

                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + (String.format("%.2f", rcAmount)), categorylastsize);
                                rcStr = rcName + "小计";
                                rcStr += blankStr;
                                rcStr += String.format("%.2f", rcAmount);
                                dishesDataStr += rcStr;
                            }
                        }
                    }
                } else {
                    dishesDataStr += "\r\n";
                }
                //////////////////菜品部分结束
            }
        }
        // A null practice id also counts as present, since only 0 means none.
        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
            String prats = getpraticenamesforname(billdetailedlist.getPracticeid());
            //判断是否有做法
            if (!"".equals(prats)) {
                //////////////////做法部分开始
                dishesName = "做法:" + prats;
                // && binds tighter than ||, so this reads as (weighed with zero weighed count) or
                // sub-item. Both print the ordered count with zero amounts.
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0 || (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0)) {
                    // 称重数量为零或为子项菜品时，数量显示下单数量，金额为0
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", 0.0);
                    dishesTotalPrice = String.format("%.2f", 0.0);
                    notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
                } else {
                    // Practice type 0 charges per ordered unit: 2.00 × 3 prints "6.00". Any other
                    // type charges per valuationcount, the weighed ratio.
                    if (billdetailedlist.getPracticetype() == 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", (billdetailedlist.getPracticeamount() * dishesCount));
                        notcheapricetotal += Double.parseDouble(String.format("%.2f", (billdetailedlist.getPracticeamount() * dishesCount)));
                    } else {//按称重比例加价
                        dishesCount = billdetailedlist.getValuationcount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                        notcheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                    }
                }
                ///////////////做法菜品部分
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);//菜名
                dishesDataStr += dishesNameAndBlank;

                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                dishesDataStr += blankStr;//数量
                dishesDataStr += decimalFormat.format(dishesCount);

                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;//价格
                    dishesDataStr += dishesPrice;
                }

                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;//小计
                dishesDataStr += dishesTotalPrice;

                // The practice charge is added to the category total before the last-row subtotal
                // below is written.
                rcAmount += Double.valueOf(dishesTotalPrice);

                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    if (categoryFlag == 1) {
                        dishesDataStr += "\r\n";

                        rcName = "****" + rcName;
                        blankStr = ComputeUtil.getBlank(rcName + "小计" + (String.format("%.2f", rcAmount)), categorylastsize);
                        rcStr = rcName + "小计";
                        rcStr += blankStr;
                        rcStr += String.format("%.2f", rcAmount);
                        dishesDataStr += rcStr;
                        // The non-cheap total line is written only when Cheapbilldetaileds is not
                        // empty.
                        if (Cheapbilldetaileds.size() > 0) {
                            dishesDataStr += "\r\n";
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                            dishesDataStr += notcheaptotalstr + blankStr;
                            dishesDataStr += String.format("%.2f", notcheapricetotal);
                        }
                    } else {
                        if (Cheapbilldetaileds.size() > 0) {
                            dishesDataStr += "\r\n";
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                            dishesDataStr += notcheaptotalstr + blankStr;
                            dishesDataStr += String.format("%.2f", notcheapricetotal);
                        }
                    }
                } else {
                    dishesDataStr += "\r\n";
                }
            }
        }
        //////////////////做法部分结束
        return dishesDataStr;
    }

	/*
	 * Spring service that turns bill entries into fixed-width text lines for the pre-check printout.
	 * Every amount is formatted with two decimals, and lines end with CRLF.
	 */

    // Builds the printed lines of one discounted bill entry, with its practice lines,
    // category subtotals and the discounted-dishes subtotal.
    String getCheapbilldetailist(String dishesTotalPrice,int size,int categorylastsize,
                                 List<Billdetailedlist> billdetaileds,List<Billdetailedlist> Cheapbilldetaileds,int categorysize,double rcAmount
            ,String rcName,int rcid,Billdetailedlist billdetailedlist,int flag,int billType,int dishesnumber,Table table,int dstype,int categoryFlag,int papertype,int printType){
        // Changes to rcAmount, rcName, rcid, dishesnumber and dishesTotalPrice are Java
        // pass-by-value, so they stay inside this call. The caller only sees the returned text.
        // Cheapbilldetaileds must be non-empty, because its last element marks the final entry of
        // the block.
        String dishesName = "";
        double dishesCount = 0d;
        String dishesPrice = "";
        String cheaptotalstr = "";
        double cheaptotalprice = 0d;
        String rcStr = "";
        String str = "";
        double rpjiajiaAmount = 0d;
        Reportcategory reportcategory = new Reportcategory();
        // Prints counts without trailing zeros, for example 2.0 as "2" and 1.5 as "1.5".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");

        String dishesDataStr = "";
        // Returns null, so nothing is printed, for a weighed dish with no weighed count. When flag
        // is 0 it also returns null for an entry whose count is zero or negative. With any other
        // flag, return (negative count) lines still print.
        if (billdetailedlist.getIsnoweighing() == 1 ) {
            if(billdetailedlist .getCzcount()==0){
                return null;
            }
        }
        if(flag == 0){
            if (billdetailedlist.getCount() <= 0) {
                return null;
            }
        }
        dishesName = dishesName + billdetailedlist.getDishesname();

        // Entries with a package item id are package components. They print on one indented line,
        // priced from the rpjiajia amount rather than the dish price.
        if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
            dishesName = "  --" + dishesName;
            dishesCount = billdetailedlist.getCount();
            dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
            // Comparing the product with zero turns -0.0 into 0.0, so the line never shows
            // "-0.00".
            dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount()*dishesCount==0?0.0:billdetailedlist.getRpjiajiaamount()*dishesCount);
            cheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount()*dishesCount==0?0.0:billdetailedlist.getRpjiajiaamount()*dishesCount));
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            // More than one price entry for this dish on this menu means the dish has several
            // specs. The dictionary name is appended to tell them apart.
            if (menudishesprice.size() > 1) {
                Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName = dishesName + "/" + dictionary.getDnname();
            }
            // Room left for the name on a 31-column line. With count 2, "2" has length 1, so len =
            // 31 - 1 - 2 - 4 = 24 and the name is cut to 12 characters before " x2" is added.
            int len = 31 - (decimalFormat.format(dishesCount).length()) - 2 - 4;

            dishesName = (dishesName.length() > (len / 2) ? dishesName.substring(0, (len / 2)) : dishesName);
            dishesName = dishesName + " x" + decimalFormat.format(dishesCount);
            str = ComputeUtil.getBlank(dishesName, 31);
            dishesDataStr = dishesDataStr+dishesName;
            dishesDataStr = dishesDataStr+str;
            str = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr = dishesDataStr+str;
            dishesDataStr = dishesDataStr+dishesTotalPrice;
            // Only the last discounted entry may close the block. It ends with a line break only
            // if a practice line or the discounted subtotal still follows.
            if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
                if(!Objects.equals(billdetailedlist.getPracticeid(), 0)){
                    dishesDataStr = dishesDataStr +"\r\n";
                }else if(billdetaileds != null && billdetaileds.size() > 0){
                    dishesDataStr = dishesDataStr +"\r\n";
                }
            }else{
                dishesDataStr = dishesDataStr+"\r\n";
            }

            if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                // A practice id of "0" means no practice. Otherwise it is a comma-separated list
                // of numeric ids. A non-numeric id throws NumberFormatException, and ids with no
                // stored practice are skipped.
                String practiceids[] = String.valueOf(billdetailedlist.getPracticeid()).split(",");
                String praticenames = "";
                Practice practice = new Practice();
                for(String prc : practiceids){
                    practice = practiceDao.get(Integer.valueOf(prc));
                    if(practice != null){
                        if("".equals(praticenames)){
                            praticenames = praticenames + practice.getPracticename();
                        }else{
                            praticenames = praticenames + "," + practice.getPracticename();
                        }
                    }
                }
                if (!"".equals(praticenames)) {
                    dishesName = "    做法" + ":" + praticenames;
                    // Practices on package components, or on weighed dishes with no weighed count,
                    // print at 0.00.
                    if( (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist .getCzcount()==0) ||
                            (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) ){
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f",0.0);
                        dishesTotalPrice = String.format("%.2f", 0.0);
                        cheaptotalprice += Double.parseDouble(String.format("%.2f", 0.0));
                    }else{
                        // Practice type 0 is charged per ordered count. Any other type is charged
                        // per weighed count.
                        if(billdetailedlist.getPracticetype() == 0){
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f",billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            cheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        }else{
                            dishesCount = billdetailedlist.getCzcount();
                            dishesPrice = String.format("%.2f",billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
                            cheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount)));
                        }

                    }
                    dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                    str = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr = dishesDataStr+dishesName;
                    dishesDataStr = dishesDataStr+str;
                    str = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr = dishesDataStr+str;
                    dishesDataStr = dishesDataStr+dishesTotalPrice;
                    // The practice amount joins the running category amount before any subtotal
                    // below prints it.
                    rcAmount+=Double.valueOf(dishesTotalPrice);
                    // On the last entry, the category subtotal and the discounted-dishes subtotal
                    // come after the practice line. This way they include the practice amount.
                    if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
                        if(billdetaileds != null && billdetaileds.size() > 0){
                            if(categoryFlag == 1){
                                dishesDataStr = dishesDataStr +"\r\n";
                                rcName = "****" + rcName;
                                // The subtotal line is label, padding from ComputeUtil.getBlank
                                // sized to width "size", then the amount.
                                str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size);
                                rcStr = rcName + "小计";
                                rcStr = rcStr + str + String.format("%.2f",rcAmount);
                                dishesDataStr = dishesDataStr +rcStr;
                            }
                            dishesDataStr = dishesDataStr +"\r\n";
                            // cheaptotalstr stays empty in this branch, so the discounted subtotal
                            // line carries only padding and the amount.
                            str = ComputeUtil.getBlank(String.format("%.2f",cheaptotalprice),16);
                            dishesDataStr = dishesDataStr +cheaptotalstr+ str + String.format("%.2f",cheaptotalprice);
                            dishesDataStr = dishesDataStr +"\r\n";
                        }else
                        {
                            if(categoryFlag == 1){
                                dishesDataStr = dishesDataStr +"\r\n";
                                rcName = "****" + rcName;
                                str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size);
                                rcStr = rcName + "小计";
                                rcStr = rcStr + str + String.format("%.2f",rcAmount);
                                dishesDataStr = dishesDataStr +rcStr;
                            }
                        }
                    }else{
                        dishesDataStr = dishesDataStr+"\r\n";
                    }
                }
            }else{
                // Without practices, the closing subtotals follow the package line directly.
                if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
                    if(billdetaileds != null && billdetaileds.size() > 0){
                        if(categoryFlag == 1){
                            rcName = "****" + rcName;
                            str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size);
                            rcStr = rcName + "小计";
                            rcStr = rcStr + str + String.format("%.2f",rcAmount);
                            dishesDataStr = dishesDataStr +rcStr;
                            dishesDataStr = dishesDataStr +"\r\n";
                        }
                        str = ComputeUtil.getBlank(String.format("%.2f",cheaptotalprice),16);
                        dishesDataStr = dishesDataStr +cheaptotalstr+ str + String.format("%.2f",cheaptotalprice);
                        dishesDataStr = dishesDataStr +"\r\n";
                    }else
                    {
                        if(categoryFlag == 1){
                            dishesDataStr = dishesDataStr +"\r\n";
                            rcName = "****" + rcName;
                            str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size);
                            rcStr = rcName + "小计";
                            rcStr = rcStr + str + String.format("%.2f",rcAmount);
                            dishesDataStr = dishesDataStr +rcStr;
                        }
                    }
                }
            }
        } else {
            //单个菜品不拆分
            dishesnumber += 1;
            if (billdetailedlist.getPackageflag() == 1) {
                if(billType == 0){
                    // For a package dish (packageflag 1), rpjiajiaAmount is read per entry.
                    // billType 0 reads it from the list DAO, and other bill types from the detail
                    // DAO.
                    rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    // With a count above 1, the amounts of the other entries of the same dish on
                    // this bill are added. Those are always read from the list DAO, whatever the
                    // bill type.
                    if(billdetailedlist.getCount() > 1){
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> Objects.equals(i.getDishesid(), billdetailedlist.getDishesid())).collect(Collectors.toList());
                        for(Billdetailedlist b :bs){
                            if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }else{
                    rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if(billdetailedlist.getCount() > 1){
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> Objects.equals(i.getDishesid(), billdetailedlist.getDishesid())).collect(Collectors.toList());
                        for(Billdetailedlist b :bs){
                            if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }
            }
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            if (menudishesprice.size() > 1) {
                Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName = dishesName + "/" + dictionary.getDnname();
            }
            // Markers are prepended, so the last one added ends up first. A free returned special
            // gives "(退)(赠)name", and "(折)" further down lands outermost.
            if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
                dishesName = "(赠)" + dishesName;

            }
            if (billdetailedlist.getCount() < 0) {
                dishesName = "(退)" + dishesName;
            }
            // The special-offer marker is never shown on a free dish.
            if (billdetailedlist.getFreeflag() != 1) {
                if (billdetailedlist.getSpecialOffer() == 1) {
                    dishesName = "(特)" + dishesName;
                }
            }
            if (billType == 0) {
                // Both bill types use the same label rules. With dstype 3, a changed discount or
                // price on a dish that is not free, not special and not single-discounted counts
                // as a member discount. Otherwise a discount other than 100 counts as an order
                // discount. If none of these apply, the label stays empty.
                if(dstype == 3){
                    //会员优惠
                    if((billdetailedlist.getDiscount() != 100 || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()))
                            && (billdetailedlist.getFreeflag() == 0)
                            && (Objects.equals(billdetailedlist.getSpecialOffer(), 0))
                            && !(billdetailedlist.getDandiscountflag() ==1) ){
                        cheaptotalstr = "****参与会员优惠菜品小计" ;
                    }else{
                        //是否有打折
                        if(billdetailedlist.getDiscount() != 100){
                            if(billdetailedlist.getDandiscountflag() == 1){
                                dishesName = "(折)"+ dishesName;
                            }
                            cheaptotalstr = "****参与订单折扣菜品小计" ;
                        }
                    }
                }else{
                    //是否有打折
                    if(billdetailedlist.getDiscount() != 100){
                        if(billdetailedlist.getDandiscountflag() == 1){
                            dishesName = "(折)"+ dishesName;
                        }
                        cheaptotalstr = "****参与订单折扣菜品小计" ;
                    }
                }

            }else{
                if(dstype == 3){
                    //会员优惠
                    if((billdetailedlist.getDiscount() != 100 || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()))
                            && (billdetailedlist.getFreeflag() == 0)
                            && (Objects.equals(billdetailedlist.getSpecialOffer(), 0))
                            && !(billdetailedlist.getDandiscountflag() ==1) ){
                        cheaptotalstr = "****参与会员优惠菜品小计" ;
                    }else{
                        //是否有打折
                        if(billdetailedlist.getDiscount() != 100){
                            if(billdetailedlist.getDandiscountflag() == 1){
                                dishesName = "(折)"+ dishesName;
                            }
                            cheaptotalstr = "****参与订单折扣菜品小计" ;
                        }
                    }
                }else{
                    //是否有打折
                    if(billdetailedlist.getDiscount() != 100){
                        if(billdetailedlist.getDandiscountflag() == 1){
                            dishesName = "(折)"+ dishesName;
                        }
                        cheaptotalstr = "****参与订单折扣菜品小计" ;
                    }
                }
            }
            // The full-reduction label overrides any label chosen above.
            if(billdetailedlist.getFullcutflag() == 1){
                cheaptotalstr = "****参与满减优惠菜品小计" ;
            }

            // Weighed dishes show the weighed count. With no weighed count yet, everything prints
            // as 0.00.
            if(billdetailedlist.getIsnoweighing() == 1){
                if(billdetailedlist .getCzcount()==0){
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f",0.0);
                    dishesTotalPrice = String.format("%.2f", 0.0);
                    cheaptotalprice += Double.parseDouble(String.format("%.2f", 0.0));
                }else{
                    dishesCount = billdetailedlist.getCzcount();
                    double discountPrice = 0d;
                    // A stored price that differs from pricea is taken as the discounted price.
                    // Otherwise the single-dish discount percentage is applied to pricea, free
                    // dishes show 0.00, and the rest keep pricea. The price column reads
                    // "original/discounted".
                    if (!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) {
                        discountPrice = billdetailedlist.getPrice();
                        dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/" +String.format("%.2f",discountPrice);
                    } else {

                        if (billdetailedlist.getDandiscountflag() == 1) {
                            discountPrice = ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.mul((100 - billdetailedlist.getDiscount()) / 100, billdetailedlist.getPricea()));
                            dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/" +String.format("%.2f",discountPrice);
                        } else {
                            if(billdetailedlist.getFreeflag() == 1){
                                discountPrice = 0d;
                                dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/0.00";
                            }else{
                                discountPrice = billdetailedlist.getPricea();
                                dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/" +String.format("%.2f",discountPrice);
                            }
                        }
                    }
                    // printType 1 prints the line total at the discounted price. Any other value
                    // prints it at pricea.
                    if(printType == 1){
                        dishesTotalPrice = String.format("%.2f", ((dishesCount) * discountPrice == 0?0.0:(dishesCount) * discountPrice));
                    }else{
                        dishesTotalPrice = String.format("%.2f", ((dishesCount) * billdetailedlist.getPricea() == 0?0.0:(dishesCount) * billdetailedlist.getPricea()));
                    }
                    // The discounted-dishes subtotal always adds count × pricea, whatever
                    // printType shows on the line.
                    cheaptotalprice += Double.parseDouble(String.format("%.2f", (dishesCount) * billdetailedlist.getPricea()==0?0.0:(dishesCount) * billdetailedlist.getPricea()));

                }
            }else{
                // For unweighed dishes the ordered count is used. A returned dish has a negative
                // count, which makes its totals negative.
                dishesCount = billdetailedlist.getCount();
                double discountPrice = 0d;
                if (!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) {
                    discountPrice = billdetailedlist.getPrice();
                    dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/" +String.format("%.2f",discountPrice);

                } else {

                    if (billdetailedlist.getDandiscountflag() == 1) {
                        discountPrice = ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.mul((100 - billdetailedlist.getDiscount()) / 100, billdetailedlist.getPricea()));
                        dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/" +String.format("%.2f",discountPrice);
                    } else {
                        if(billdetailedlist.getFreeflag() == 1){
                            discountPrice = 0d;
                            dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/0.00";
                        }else{
                            discountPrice = billdetailedlist.getPricea();
                            dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/" +String.format("%.2f",discountPrice);
                        }
                    }
                }
                if(printType == 1){
                    dishesTotalPrice = String.format("%.2f", ((dishesCount) * discountPrice == 0?0.0:(dishesCount) * discountPrice));
                }else{
                    dishesTotalPrice = String.format("%.2f", ((dishesCount) * billdetailedlist.getPricea() == 0?0.0:(dishesCount) * billdetailedlist.getPricea()));
                }
                cheaptotalprice += Double.parseDouble(String.format("%.2f", ((dishesCount) * billdetailedlist.getPricea()) == 0?0.0:((dishesCount) * billdetailedlist.getPricea())));
            }
            // Category subtotals group dishes by the parent of their report category. rcid 0 means
            // no group has started yet. Each dish adds its line total plus rpjiajiaAmount.
            if(categoryFlag == 1){

                reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                if(rcid == 0)
                {
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                }else if(rcid != reportcategory.getFatherid())
                {
                    str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size-4);
                    rcStr = rcStr + "****"+rcName + "小计";
                    rcStr = rcStr + str + String.format("%.2f",rcAmount);
                    rcStr = rcStr +"\r\n";
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                    dishesDataStr = dishesDataStr +rcStr;
                }else
                {
                    rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                }
            }
            // The sequence number goes on after the markers. The name line is cut to 20 characters
            // and padded to 40.
            dishesName = dishesnumber + "." +dishesName;
            dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;
            str = ComputeUtil.getBlank(dishesName, 40);
            dishesDataStr = dishesDataStr+dishesName;
            dishesDataStr = dishesDataStr+str;
            dishesDataStr = dishesDataStr +"\r\n";
            // Second line: a 9-column indent, then the count centred in 7 columns, the price
            // centred in 15, and the total right-aligned in 9.
            str = ComputeUtil.getBlank("", 9);
            dishesDataStr = dishesDataStr+str;
            str = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);
            int len = str.length();
            // Centring splits the padding in half and gives any odd space to the right side. A
            // 5-space fill puts 2 spaces before the value and 3 after.
            dishesDataStr = dishesDataStr + str.substring(0, (len / 2));
            dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
            if(len % 2 == 0)
            {
                dishesDataStr = dishesDataStr + str.substring(0,(len / 2));
            } else{
                dishesDataStr = dishesDataStr + str.substring(0,(len / 2))+" ";
            }

            str = ComputeUtil.getBlank(dishesPrice, 15);
            len = str.length();
            dishesDataStr = dishesDataStr+str.substring(0,(len / 2));
            dishesDataStr = dishesDataStr+dishesPrice;
            if(len % 2 == 0)
            {
                dishesDataStr = dishesDataStr + str.substring(0,(len / 2));
            } else{
                dishesDataStr = dishesDataStr + str.substring(0,(len / 2)) + " ";
            }
            str = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr = dishesDataStr+str;
            dishesDataStr = dishesDataStr+dishesTotalPrice;

            // On the last entry without practices, the closing subtotals follow here. With
            // practices, only a line break is added, and the subtotals move to after the practice
            // line.
            if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
                if(Objects.equals(billdetailedlist.getPracticeid(), 0)){
                                    // billdetaileds must be non-null on this path, since size() is
                                    // called without a check. An empty list prints only the
                                    // category subtotal and leaves out the discounted subtotal.
                                    if(billdetaileds.size() <=0){
                                        if(categoryFlag == 1){
                                            dishesDataStr = dishesDataStr +"\r\n";
                                            rcName = "****" + rcName;
                                            str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size);
                                            rcStr = rcName + "小计";
                                            rcStr = rcStr + str + String.format("%.2f",rcAmount);
                                            dishesDataStr = dishesDataStr +rcStr;
                                        }
                                    }else
                                    {
                                        if(categoryFlag == 1){
                                            dishesDataStr = dishesDataStr +"\r\n";
                                            rcName = "****" + rcName;
                                            str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size);
                                            rcStr = rcName + "小计";
                                            rcStr = rcStr + str + String.format("%.2f",rcAmount);
                                            dishesDataStr = dishesDataStr +rcStr;
                                        }
                                        dishesDataStr = dishesDataStr +"\r\n";
                                        str = ComputeUtil.getBlank(String.format("%.2f",cheaptotalprice),16);
                                        dishesDataStr = dishesDataStr +cheaptotalstr+ str + String.format("%.2f",cheaptotalprice);
                                        dishesDataStr = dishesDataStr +"\r\n";
                                    }
                }else{
                    dishesDataStr = dishesDataStr +"\r\n";
                }
            }else{
                dishesDataStr = dishesDataStr+"\r\n";
            }

            // Practice names for an unsplit dish come from getpraticenamesforname. An empty result
            // prints no practice line.
            if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                String praticename = getpraticenamesforname(billdetailedlist.getPracticeid());
                if (!"".equals(praticename)) {
                    dishesName = "做法" + ":" + praticename;
                    if( (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist .getCzcount()==0) ||
                            (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) ){
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f",0.0);
                        dishesTotalPrice = String.format("%.2f", 0.0);
                        cheaptotalprice += Double.parseDouble(String.format("%.2f", 0.0));
                    }else{
                        if(billdetailedlist.getPracticetype() == 0){
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f",billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            cheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        }else{
                            dishesCount = billdetailedlist.getCzcount();
                            dishesPrice = String.format("%.2f",billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
                            cheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount)));
                        }

                    }
                    // Practice lines are cut to 15 characters and padded to 31 before the
                    // right-aligned total.
                    dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                    str = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr = dishesDataStr+dishesName;
                    dishesDataStr = dishesDataStr+str;
                    str = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr = dishesDataStr+str;
                    dishesDataStr = dishesDataStr+dishesTotalPrice;
                    rcAmount+=Double.valueOf(dishesTotalPrice);
                    // The category subtotal here prints whenever categoryFlag is 1. The discounted
                    // subtotal prints only when billdetaileds is non-empty.
                    if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
                        if(categoryFlag == 1){
                            dishesDataStr = dishesDataStr +"\r\n";
                            rcName = "****" + rcName;
                            str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size);
                            rcStr = rcName + "小计";
                            rcStr = rcStr + str + String.format("%.2f",rcAmount);
                            dishesDataStr = dishesDataStr +rcStr;
                        }
                        if(billdetaileds != null && billdetaileds.size() > 0){
                            dishesDataStr = dishesDataStr +"\r\n";
                            str = ComputeUtil.getBlank(String.format("%.2f",cheaptotalprice),16);
                            dishesDataStr = dishesDataStr +cheaptotalstr+ str + String.format("%.2f",cheaptotalprice);
                            dishesDataStr = dishesDataStr +"\r\n";
                        }
                    }else{
                        dishesDataStr = dishesDataStr+"\r\n";
                    }
                }
            }

        }

        return dishesDataStr;
    }

    /**
     * Builds the pre-check print text for one bill detail line, with its price, count,
     * practice line and category subtotals.
     */
    String getMealmarkdishes(String dishesTotalPrice, int cheapsize, int categorylastsize, List<Billdetailedlist> billdetaileds, List<Billdetailedlist> Cheapbilldetaileds, int categorysize, double rcAmount, String rcName, int rcid, Billdetailedlist billdetailedlist, int flag, int billType, int dishesnumber, Table table, int dstype, int categoryFlag, int papertype, int pdtype, Language language) {
        String dishesName = "";
        double rpjiajiaAmount = 0;
        Dictionary dictionary = new Dictionary();
        String cheaptotalstr = "";
        String notcheaptotalstr = "";
        double dishesCount = 0.0;
        double cheapricetotal = 0.0;
        double notcheapricetotal = 0.0;
        String dishesPrice = "";
        Reportcategory reportcategory = new Reportcategory();
        String blankStr = "";
        String rcStr = "";
        String dishesDataStr = "";
        // The count prints without trailing zeros, e.g. 2.0 as "2" and 1.5 as "1.5".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        Practice practice = new Practice();
        // Weighed items with no recorded weight, and (when flag is 0) lines with zero or negative
        // count, print nothing and the caller gets null.
        if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.0) {
            return null;
        } else if (flag == 0 && billdetailedlist.getCount() <= 0.0) {
            // 排除已退菜
            return null;
        } else {
            //拼接数据
            dishesName += billdetailedlist.getDishesname();
            if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
                //是套餐子菜品
                dishesName = "  --" + dishesName;
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                // The ternary turns a product of -0.0 into 0, which is promoted to double, so a
                // zero-priced child line prints "0.00" and never "-0.00".
                dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0.0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
                //查询该菜品单位数量
                List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                // The unit name is appended only when the dish has more than one price entry on
                // this menu, e.g. "鱼/大份".
                if (menudishesprice.size() > 1) {
                    dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                    dishesName += "/" + dictionary.getDnname();
                }
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
                dishesDataStr += dishesNameAndBlank;
                //获取空串
                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                dishesDataStr += blankStr;
                dishesDataStr += decimalFormat.format(dishesCount);
                // Only papertype 80 has a unit-price column. Otherwise the line holds the name,
                // the count in a 5-wide field and the total in a 9-wide field.
                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;
                    dishesDataStr += dishesPrice;
                }
                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;
                dishesDataStr += dishesTotalPrice;
                // Cheapbilldetaileds must not be empty, or get(size() - 1) throws. Its last entry
                // marks the bill line after which the closing subtotals are written.
                if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    if (billdetaileds.size() > 0) {
                        // A practice id other than "0" means a surcharge practice line follows, so
                        // the subtotals are written after that line, in the practice block below,
                        // and not here.
                        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                            //非0，表示与之关联的有加价做法菜品
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                //分制作菜品
                                dishesDataStr = dishesDataStr + "\r\n";
                                // The "****" prefix goes onto rcName before the padding is
                                // measured, so here the stars count toward the width
                                // categorylastsize. At the category change above, the padding is
                                // measured without them.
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
                        }

                    } else {
                        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                            //非0，表示与之关联的有加价做法菜品
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                //分制作菜品
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                rcStr = rcName + "小计";
                                rcStr += blankStr;
                                rcStr += String.format("%.2f", rcAmount);
                                dishesDataStr += rcStr;
                            }
                        }
                    }
                } else {
                    // Lines that are not the last discounted line end with CRLF only.
                    dishesDataStr = dishesDataStr + "\r\n";
                }
            } else {
                //正常菜品
                //1.判断标记
                dishesnumber++;
                if (billdetailedlist.getPackageflag() == 1) {
                    //套餐子菜品总加价要累加在套餐主菜品上
                    if (billType == 0) {
                        rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                        // When the package dish has a count above one, the surcharges of the other
                        // lines of the same dish in this bill are added too. Those sibling amounts
                        // are always read through billdetailedlistDao, whatever the billType.
                        if (billdetailedlist.getCount() > 1) {
                            List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                            List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> Objects.equals(i.getDishesid(), billdetailedlist.getDishesid())).collect(Collectors.toList());
                            for (Billdetailedlist b : bs) {
                                if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                    double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                    rpjiajiaAmount += rpjiajiaAmountnew;
                                }
                            }
                        }
                    } else {
                        // For billType other than 0, the line's own surcharge is read through
                        // billdetailedDao.
                        rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                        if (billdetailedlist.getCount() > 1) {
                            List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                            List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> Objects.equals(i.getDishesid(), billdetailedlist.getDishesid())).collect(Collectors.toList());
                            for (Billdetailedlist b : bs) {
                                if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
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
                    dishesName += "/" + dictionary.getDnname();
                }
                if (billdetailedlist.getFreeflag() == 1) {
                    dishesName = "(赠)" + dishesName;
                }
                // A negative count is marked as returned. With flag 0 such lines were already
                // dropped above, so this mark only appears for other flag values.
                if (billdetailedlist.getCount() < 0) {
                    dishesName = "(退)" + dishesName;
                }
                // A free dish never also gets the special-offer mark. Each later prefix goes in
                // front, and the number goes in front last, e.g. "1.(折)(特)鱼/大份".
                if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
                    dishesName = "(特)" + dishesName;
                }
                if (billType == 0) {
                    //代表从bill表中获取信息
                    if (dstype == 3 && !(billdetailedlist.getDiscount() == 100 && Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                        //不使用手动折，不赠送，不使用特价
                        cheaptotalstr = "****参与会员优惠菜品小计";
                        notcheaptotalstr = "****不参与会员优惠菜品小计";
                    } else if (billdetailedlist.getDiscount() != 100) {
                        //查询该菜品是否手动折
                        //isDandiscountflag 1 表是手动折
                        if (billdetailedlist.getDandiscountflag() == 1) {
                            dishesName = "(折)" + dishesName;
                        }
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                } else {
                    //从billdeail中获取信息
                    //先判断是否折扣
                    if (dstype == 3 && !(billdetailedlist.getDiscount() == 100 && Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                        //不使用手动折，不赠送，不使用特价
                        cheaptotalstr = "****参与会员优惠菜品小计";
                        notcheaptotalstr = "****不参与会员优惠菜品小计";
                    } else if (billdetailedlist.getDiscount() != 100) {
                        //查询该菜品是否手动折
                        //isDandiscountflag 1 表是手动折
                        if (billdetailedlist.getDandiscountflag() == 1) {
                            dishesName = "(折)" + dishesName;
                        }
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                }
                // The full-reduction label replaces any member or discount label chosen above.
                if (billdetailedlist.getFullcutflag() == 1) {
                    cheaptotalstr = "****参与满减优惠菜品小计";
                    notcheaptotalstr = "****不参与满减优惠菜品小计";
                }
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.0) {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", 0.0);
                    dishesTotalPrice = String.format("%.2f", 0.0);
                    cheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
                } else if (billdetailedlist.getIsnoweighing() == 1) {
                    //上传的称重不为空
                    dishesCount = billdetailedlist.getCzcount() == 0.0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                    // Weighed items are priced at pricea times the recorded weight.
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0.0 ? 0 : dishesCount * billdetailedlist.getPricea());
                    // The amount is rounded to two decimals by formatting and parsing it back, so
                    // the running total adds the same figures that are printed, e.g. 3 × 0.333 =
                    // 0.999 adds 1.00. Parsing expects '.' as the decimal separator in the default
                    // locale.
                    cheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())));
                } else {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0.0 ? 0 : dishesCount * billdetailedlist.getPricea());
                    cheapricetotal += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                }

                //判断是否正常打印或分制作
                //拼接数据

                if (categoryFlag == 1) {
                    //分制作拼接
                    reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                    // An rcid of 0 means no category has been seen yet, so this dish opens the
                    // first one.
                    if (rcid == 0) {
                        //第一次取值
                        rcid = reportcategory.getFatherid();
                        rcName = reportcategory.getFathername();
                        // Category totals include the package surcharge gathered above, e.g. a
                        // 38.00 dish with 6.00 of child surcharge starts the category at 44.00.
                        rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                    } else if (rcid != reportcategory.getFatherid()) {
                        //不相等 表示分了不同类
                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorysize);
                        rcStr = rcStr + "****" + rcName + "小计";
                        rcStr += blankStr;
                        rcStr += String.format("%.2f", rcAmount);
                        rcStr = rcStr + "\r\n";
                        //换过后再将相关内容重新换为新的值
                        rcid = reportcategory.getFatherid();
                        rcName = reportcategory.getFathername();
                        rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        // rcStr is appended before the dish name below, so the subtotal line sits
                        // above the first dish of the new category.
                        dishesDataStr += rcStr;
                    } else {
                        rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                    }
                }
                dishesName = dishesnumber + "." + dishesName;
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
                dishesDataStr += dishesNameAndBlank;
                //获取空串
                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                dishesDataStr += blankStr;
                dishesDataStr += decimalFormat.format(dishesCount);
                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;
                    dishesDataStr += dishesPrice;
                }
                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;
                dishesDataStr += dishesTotalPrice;
                if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    //如果遍历到最后
                    if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                        //部分满减金额，有可能该菜品与加价做法关联，会在查询加价做法的时候将优惠金额和小计金额一块打印
                        dishesDataStr = dishesDataStr + "\r\n";
                    } else {
                        if (billdetaileds.size() > 0) {
                            if (categoryFlag == 1) {
                                //分制作菜品
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                rcStr = rcName + "小计";
                                rcStr += blankStr;
                                rcStr += String.format("%.2f", rcAmount);
                                dishesDataStr += rcStr;
                            }
                            dishesDataStr = dishesDataStr + "\r\n";
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                            dishesDataStr += cheaptotalstr + blankStr;
                            dishesDataStr += String.format("%.2f", cheapricetotal);
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                //分制作菜品
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                rcStr = rcName + "小计";
                                rcStr += blankStr;
                                rcStr += String.format("%.2f", rcAmount);
                                dishesDataStr += rcStr;
                            }
                        }
                    }

                } else {
                    //不是最后一个将结果扩展上即可
                    dishesDataStr = dishesDataStr + "\r\n";
                }
            }
            //加价做法拼接
            if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                //取出做法名称
                String prs = getpraticenamesforname(billdetailedlist.getPracticeid());
                // An empty practice-name string means no surcharge practice is shown, so nothing
                // is appended.
                if (!"".equals(prs)) {
                    //再判断是否真的有加价做法
                    dishesName = "做法:" + prs;
                    // Practice lines under a package child are printed at 0.00 and add nothing to
                    // the subtotal.
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.0) || (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0)) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.0);
                        dishesTotalPrice = String.format("%.2f", 0.0);
                        cheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
                    } else if (billdetailedlist.getPracticetype() == 0) {
                        //为往正常菜品上添加加价做法 按菜品数量算
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                        cheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                    } else {
                        //计时菜品添加加价做法 则按计费数量算
                        dishesCount = billdetailedlist.getValuationcount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                        cheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                    }
                    String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
                    dishesDataStr += dishesNameAndBlank;
                    //获取空串
                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                    dishesDataStr += blankStr;
                    dishesDataStr += decimalFormat.format(dishesCount);
                    if (papertype == 80) {
                        blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                        dishesDataStr += blankStr;
                        dishesDataStr += dishesPrice;
                    }
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr += blankStr;
                    dishesDataStr += dishesTotalPrice;
                    // The practice total joins the category amount before the closing category
                    // subtotal is written below.
                    rcAmount += Double.valueOf(dishesTotalPrice);


                    // This is where the subtotals deferred from the last dish line are written:
                    // the category subtotal first, then the discount subtotal, each on its own
                    // CRLF-separated line.
                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                        if (billdetaileds.size() > 0) {
                            if (categoryFlag == 1) {
                                //分制作菜品
                                //如果是最后  先拼出分制作 在换行
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                rcStr = rcName + "小计";
                                rcStr += blankStr;
                                rcStr += String.format("%.2f", rcAmount);
                                dishesDataStr += rcStr;
                            }
                            //then 在拼接优惠小计金额
                            dishesDataStr = dishesDataStr + "\r\n";
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                            dishesDataStr += cheaptotalstr + blankStr;
                            dishesDataStr += String.format("%.2f", cheapricetotal);
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else if (categoryFlag == 1) {
                            //分制作菜品
                            //如果是最后  先拼出分制作 在换行
                            dishesDataStr = dishesDataStr + "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;

                        }
                    } else {
                        dishesDataStr = dishesDataStr + "\r\n";
                    }
                }
            }

        }
        // Primitive and String parameters are passed by value, so changes here to rcid, rcName,
        // rcAmount and dishesnumber are not seen by the caller. Only the returned text carries the
        // result.
        return dishesDataStr;

    }

	/*
	 * Builds the plain-text lines of a pre-check (pre-bill) receipt, one dish at a time, and orders
	 * dishes so that each package is followed by its own items.
	 */

    /**
     * 组装一个菜品的打印信息
     * @param dishesTotalPrice  择菜打印的时候需要的菜品价格 去外面判断
     * @param billdetailedlists  菜品数据
     * @param size  宽度
     * @param billType  0 是从Billdetailedlist取套餐加价  其他是从Billdetailed取值
     * @param categoryFlag 菜品分类小计 1为开启
     * @return 一个菜品的打印信息，不打印时为null
     */
     String getnoCheapbilldetailist(String dishesTotalPrice ,List<Billdetailedlist> billdetailedlists, int size, List<Billdetailedlist> billdetaileds, List<Billdetailedlist> Cheapbilldetaileds, double rcAmount, String rcName, int rcid, Billdetailedlist billdetailedlist, int flag, int billType,int dishesnumber,Table table,int dstype, int categoryFlag,int papertype,int printType) {
        // All totals and labels below start empty on every call. Changes to rcAmount, rcName, rcid
        // and dishesnumber stay inside this call, because Java passes them by value; the caller's
        // copies are not updated.
        String rcStr = "";
        String dishesName = "";
        double dishesCount = 0d;
        String dishesPrice = "";
        String blankStr = "";
        double rpjiajiaAmount = 0d;
        Dictionary dictionary = new Dictionary();
        String cheaptotalstr = "";
        String notcheaptotalstr = "";
        double cheaptotalprice = 0d;
        double notcheaptotalprice = 0d;
        Reportcategory reportcategory = new Reportcategory();
        String dishesDataStr = "";// 一个菜品的信息
        Practice practice = new Practice();
        // 数量的格式
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        // A weighed item with no actual weight yet (czcount 0) produces no output. Callers must
        // expect null and skip it.
        if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {// 物联网时择的数量为0 不打印数据
            return null;
        }
        // With flag 0, zero-count and returned (negative-count) rows are dropped. Other flags keep
        // returned rows, which get the "(退)" prefix further down.
        if (flag == 0 && billdetailedlist.getCount() <= 0) {
            return null;
        }
        // 菜品名称
        dishesName += billdetailedlist.getDishesname();
        // 套餐明细
        if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
            // Package item rows are indented under their package. They are priced only by their
            // add-on amount times count, never by the dish price.
            dishesName = "  --"+dishesName;
            dishesCount = billdetailedlist.getCount();
            dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
            // "== 0 ? 0" turns a product of -0.0 into 0, so the text reads "0.00" and not "-0.00".
            dishesTotalPrice = String.format("%.2f",
                    billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
            // 组装打印信息（不参加特价菜）
            notcheaptotalprice += Double.parseDouble(
                    String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));

            // 有多份价格
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            if (menudishesprice.size() > 1) {
                // 多份价格时拼上规格名称
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName += "/" + dictionary.getDnname();
            }
            // Name room shrinks with the width of the count. For a count of 1: 31 - 1 - 2 - 4 =
            // 24, so the name is cut to 12 characters before " x1" is appended.
            int len = 31 - decimalFormat.format(dishesCount).length() - 2 - 4;
            dishesName = dishesName.length() > (len / 2) ? dishesName.substring(0, len / 2) : dishesName;

            dishesName += " x" + decimalFormat.format(dishesCount);
            blankStr = ComputeUtil.getBlank(dishesName, 31);
            dishesDataStr += dishesName;
            dishesDataStr += blankStr;
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);// 预留3+6
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;
            // billdetaileds must be non-empty, and its last row marks the end of the receipt body.
            // Only there are subtotal lines added instead of a plain line break.
            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {// 最后一条菜品数据
                // The trailing break is added only when something follows this row, either a
                // practice line or a not-discounted subtotal.
                if (!Objects.equals(billdetailedlist.getPracticeid(), 0) ||  Cheapbilldetaileds.size()>0) {// 有做法
                    dishesDataStr += "\r\n";
                }
            } else {
                // 打印下一条菜品信息换行
                dishesDataStr += "\r\n";
            }
            // 菜品有没有做法都要看 记录做法价格和份量
            if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {// 做法选做法,单独一行
                // practiceid holds comma-separated integer ids, with 0 meaning none. An entry
                // that is not an integer makes Integer.valueOf throw NumberFormatException.
                String[] practiceids = String.valueOf(billdetailedlist.getPracticeid())
                        .split(",");
                String praticenames = "";
                for (String prc : practiceids) {
                    // 获取做法名称
                    practice = practiceDao.get(Integer.valueOf(prc));
                    // Ids with no local practice are skipped. If none resolve, no practice line is
                    // printed at all.
                    if (practice != null) {// 可能本地和用友做法id对不上
                        if ("".equals(praticenames)) {
                            praticenames = praticenames + practice.getPracticename();
                        } else {
                            praticenames = praticenames + "," + practice.getPracticename();
                        }
                    }
                }
                if (!"".equals(praticenames)) {// 做法名称不为空才计算打印
                    dishesName = "    做法:" + praticenames;
                    // In this branch packageitemid is always non-empty, so practice lines under
                    // package items always print 0.00.
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0)) {// 物联网时择的数量为0 或套餐明细
                        // TODO 1是打个0份的做法 2是选了一份按份菜 拆单后吧所有打印信息都打印了一行
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        // 组装打印信息（不参加特价菜）
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));

                    } else {
                        // Practice type 0 is charged per portion (count). Any other type is
                        // charged by actual weight (czcount).
                        if (billdetailedlist.getPracticetype() == 0) {
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());// 按份的直接getcount
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            // 组装打印信息（不参加特价菜）
                            notcheaptotalprice += Double.parseDouble(String
                                    .format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {
                            dishesCount = billdetailedlist.getCzcount();// 按斤的用czcount--实际重量
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                            // 组装打印信息（不参加特价菜）
                            notcheaptotalprice += Double.parseDouble(
                                    String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));

                        }

                    }
                    // The 15-character cut includes the 7-character "    做法:" prefix, which leaves
                    // 8 characters for the names.
                    dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr += dishesName;
                    dishesDataStr += blankStr;
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr += blankStr;
                    dishesDataStr += dishesTotalPrice;
                    // The practice charge counts toward the running category subtotal.
                    rcAmount += Double.valueOf(dishesTotalPrice);
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {// 最后一条菜品数据
                        if (categoryFlag == 1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), size);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;

                            if (Cheapbilldetaileds.size() > 0) {// 有参与特价菜的
                                dishesDataStr += "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),
                                        14);
                                // notcheaptotalstr is never set on the package-item path, so this
                                // line carries only the amount and no label.
                                dishesDataStr += notcheaptotalstr + blankStr;
                                dishesDataStr += String.format("%.2f", notcheaptotalprice);
                            }// 不参与特价菜要有小计金额
                        } else {
                            if (Cheapbilldetaileds.size() > 0) {// 有参与特价菜的
                                dishesDataStr += "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),
                                        14);
                                dishesDataStr += notcheaptotalstr + blankStr;
                                dishesDataStr += String.format("%.2f", notcheaptotalprice);
                            }// 不参与特价菜要有小计金额
                        }

                    } else {
                        // 打印下一条菜品信息换行
                        dishesDataStr += "\r\n";
                    }
                }

            }else {// 组装打印信息（最后一条菜品数据）
                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {// 最后一条菜品信息
                    if (categoryFlag == 1) {
                        if (Cheapbilldetaileds.size() > 0) {// 有参与特价菜的
                            // rcName gets its "****" before padding here, so padding to the full
                            // size already covers it. Compare the subtotal at 412.
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), size);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                            dishesDataStr += "\r\n";// 换行 不参与特价菜
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),
                                    14);
                            dishesDataStr += notcheaptotalstr + blankStr;
                            dishesDataStr += String.format("%.2f", notcheaptotalprice);
                        } else {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), size);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;

                        }

                    } else {// 没有菜品分类时只打不参与特价菜的菜品小计
                        if (Cheapbilldetaileds.size() > 0) {// 不参与特价菜的菜品小计，有参与的
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),
                                    14);
                            dishesDataStr += notcheaptotalstr + blankStr;
                            dishesDataStr += String.format("%.2f", notcheaptotalprice);
                        }
                    }

                }
            }

        } else {
            // Only top-level rows take a sequence number; package items are not numbered.
            dishesnumber += 1;
            // 套餐打印情况
            if (billdetailedlist.getPackageflag() == 1) {
                // billType 0 reads this row's package add-on from the bill list table, and any
                // other value reads it from the bill detail table. In both cases sibling rows are
                // read from the list table.
                if (billType == 0) {
                    // 套餐加价金额
                    rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if (billdetailedlist.getCount() > 1) {
                        // 加菜情况 比如我点了2份套餐
                        List<Billdetailedlist> billdetailedlists2 = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        // For several portions of a package, the add-ons of every other row with
                        // the same dish id on the bill are summed in. The sum goes into the
                        // category subtotal only, not into the printed row total.
                        List<Billdetailedlist> bs = billdetailedlists2.stream()
                                .filter(i -> Objects.equals(i.getDishesid(), billdetailedlist.getDishesid()))
                                .collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                } else {
                    rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if (billdetailedlist.getCount() > 1) {
                        // 加菜情况 比如我点了2份套餐
                        List<Billdetailedlist> billdetailedlists2 = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlists2.stream()
                                .filter(i -> Objects.equals(i.getDishesid(), billdetailedlist.getDishesid()))
                                .collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }
            }
            // 有多份价格
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            if (menudishesprice.size() > 1) {
                // 多份价格时拼上规格名称
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName += "/" + dictionary.getDnname();
            }
            if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
                // Prefix order decides the printed order, with the last prefix added showing
                // first. A returned item with single-dish discount reads "(折)(退)Name".
                dishesName = "(赠)" + dishesName;
            }
            if (billdetailedlist.getCount() < 0) {
                dishesName = "(退)" + dishesName;
            }
            if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
                dishesName = "(特)" + dishesName;
            }

            // Discount is a percentage where 100 means no discount. dstype 3 with a discount or
            // price change, on a row that is neither free, special offer nor single-discounted,
            // selects the member-offer labels. Otherwise a discount marks the row "(折)" when
            // single-discounted, or selects the order-discount labels.
            if (billType == 0) {
                if (dstype == 3
                        && (billdetailedlist.getDiscount() != 100
                        || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()))
                        && billdetailedlist.getFreeflag() == 0
                        && Objects.equals(billdetailedlist.getSpecialOffer(), 0)
                        && billdetailedlist.getDandiscountflag() != 1) {
                    // 菜品原价本地单价权价浮动 且不是免费且不是特价的 算参与特价类
                    cheaptotalstr = "****参与会员优惠菜品小计";
                    notcheaptotalstr = "****不参与会员优惠菜品小计";
                } else if (billdetailedlist.getDiscount() != 100
                ) {
                    if (billdetailedlist.getDandiscountflag() == 1) {
                        dishesName = "(折)" + dishesName;
                    }
                    if (billdetailedlist.getDandiscountflag() != 1) {
                        cheaptotalstr = "****参与订单折扣菜品小计";
                        notcheaptotalstr = "****不参与订单折扣菜品小计";
                    }

                }
            } else {
                if (dstype == 3
                        && (billdetailedlist.getDiscount() != 100
                        || !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()))
                        && billdetailedlist.getFreeflag() == 0
                        && Objects.equals(billdetailedlist.getSpecialOffer(), 0)
                        && billdetailedlist.getDandiscountflag() != 1) {
                    // 菜品原价本地单价权价浮动 且不是免费且不是特价的 算参与特价类
                    cheaptotalstr = "****参与会员优惠菜品小计";
                    notcheaptotalstr = "****不参与会员优惠菜品小计";
                } else if (billdetailedlist.getDiscount() != 100) {
                    if (billdetailedlist.getDandiscountflag() == 1) {
                        dishesName = "(折)" + dishesName;
                    }
                    if (billdetailedlist.getDandiscountflag() != 1) {

                        cheaptotalstr = "****参与订单折扣菜品小计";
                        notcheaptotalstr = "****不参与订单折扣菜品小计";
                    }
                }
            }
            // Full-reduction labels are set last, so they override any label chosen above.
            if (billdetailedlist.getFullcutflag() == 1) {// 参与满减优惠
                cheaptotalstr = "****参与满减优惠菜品小计";
                notcheaptotalstr = "****不参与满减优惠菜品小计";
            }
             if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {// 物联网时且没有实际重量
                 // 不需要打印金额 但是打印行
                 dishesCount = billdetailedlist.getCount();
                 dishesPrice = String.format("%.2f", 0.00);
                 dishesTotalPrice = String.format("%.2f", 0.00);
                 // 组装打印信息（不参加特价菜）
                 notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
             }
                else {
                    // Weighed items are counted by actual weight, not by portions.
                    if (billdetailedlist.getIsnoweighing() == 1)// 如果是物联网数量使用物联网数量
                        dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount()
                                : billdetailedlist.getCzcount();
                    else
                        dishesCount = billdetailedlist.getCount();
                    // 单价权价浮动，菜品展示权价/折扣价
                    double discountPrice = 0d;
                    // The unit price prints as "original/actual". For example, price 45 against
                    // pricea 50 gives "50.00/45.00", and a free dish gives "50.00/0.00".
                    if (!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) {
                        discountPrice = billdetailedlist.getPrice();
                        dishesPrice = String.format("%.2f",
                                billdetailedlist.getPricea()) + "/"
                                + String.format("%.2f",
                                discountPrice);
                    } else if (billdetailedlist.getDandiscountflag() == 1) {
                        // 单品折扣
                        discountPrice = ComputeUtil.sub(billdetailedlist.getPricea(),
                                ComputeUtil.mul((100 - billdetailedlist.getDiscount()) / 100,
                                        billdetailedlist.getPricea()));
                        dishesPrice = String.format("%.2f",
                                billdetailedlist.getPricea()) + "/"
                                + String.format("%.2f",
                                discountPrice);
                    } else if (billdetailedlist.getFreeflag() == 1) {
                        // 赠品
                        discountPrice = 0d;
                        dishesPrice = String.format("%.2f",
                                billdetailedlist.getPricea()) + "/"
                                + "0.00";
                    } else {
                        discountPrice = billdetailedlist.getPricea();
                        dishesPrice = String.format("%.2f",
                                billdetailedlist.getPricea()) + "/"
                                + String.format("%.2f",
                                discountPrice);
                    }
                    // printType 1 totals the row at the actual price. Any other value totals it at
                    // the original price pricea.
                    if (printType == 1) {
                        dishesTotalPrice = String.format("%.2f",
                                dishesCount * discountPrice == 0 ? 0 : dishesCount * discountPrice);
                    } else {
                        dishesTotalPrice = String.format("%.2f",
                                dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                    }
                // 组装打印信息（不参加特价菜）

                notcheaptotalprice += Double.parseDouble(
                        String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
            }

            // Subtotals group rows by parent category. rcid 0 marks the first row. When the parent
            // changes, the previous category's subtotal is printed before this dish and the
            // running amount restarts with this dish.
            if (categoryFlag == 1) {
                // The row's rcid must exist; a missing category throws here.
                reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                if (rcid == 0) {// 第一次循环不产生小计信息
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                } else {
                    if (rcid != reportcategory.getFatherid()) {// 不相等
                        // 产生小计
                        blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)),
                                size - (4));
                        rcStr += "****" + rcName + "小计";
                        rcStr += blankStr;
                        rcStr += String.format("%.2f", rcAmount);
                        rcStr += "\r\n";
                        rcid = reportcategory.getFatherid();
                        rcName = reportcategory.getFathername();
                        rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        // 先打印上一分类的小计 再打印本菜品
                        dishesDataStr += rcStr;
                    } else {
                        rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                    }
                }
            }

            // The number is added before the 20-character cut, so a longer number leaves less room
            // for the name.
            dishesName = dishesnumber + "." + dishesName;
            // 菜品名称一行，数量、单价、金额另起一行
            dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;
            // Line one holds the name only. Line two has a 9-blank indent, the count centred in 7
            // columns, the unit price centred in 15, and the total right-aligned in 9.
            blankStr = ComputeUtil.getBlank(dishesName, 40);
            dishesDataStr += dishesName;
            dishesDataStr += blankStr;

            dishesDataStr += "\r\n";
            // 第二行
            blankStr = ComputeUtil.getBlank("", 9);
            dishesDataStr += blankStr;
            // 数量、单价居中
            blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);
            int len = blankStr.length();
            // Centring splits the padding in two halves, with the odd blank going after. With 5
            // blanks, 2 go before the value and 3 after.
            dishesDataStr += blankStr.substring(0, len / 2);
            dishesDataStr += decimalFormat.format(dishesCount);
            if (len % 2 == 0) {
                dishesDataStr += blankStr.substring(0, len / 2);
            } else {
                dishesDataStr += blankStr.substring(0, len / 2) + " ";
            }
            blankStr = ComputeUtil.getBlank(dishesPrice, 15);
            len = blankStr.length();
            dishesDataStr += blankStr.substring(0, len / 2);
            dishesDataStr += dishesPrice;
            if (len % 2 == 0) {
                dishesDataStr += blankStr.substring(0, len / 2);
            } else {
                dishesDataStr += blankStr.substring(0, len / 2) + " ";
            }
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;
            // On the last row with no practice, the category subtotal is closed here. When
            // discounted rows exist, only a break is added, and the not-discounted subtotal
            // follows at 576.
            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
                    .equals(billdetailedlist.getBilldetailedid())) {// 最后一条菜品数据
                if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {// 有做法
                    // 打印下一条菜品信息换行
                    dishesDataStr += "\r\n";
                } else {// 没有做法要自己补
                    if (categoryFlag == 1) {
                        dishesDataStr += "\r\n";
                        rcName = "****" + rcName;
                        blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), size);
                        rcStr = rcName + "小计";
                        rcStr += blankStr;
                        rcStr += String.format("%.2f", rcAmount);
                        dishesDataStr += rcStr;
                    }
                    if (Cheapbilldetaileds.size() > 0) {// 有参与特价菜的
                        dishesDataStr += "\r\n";
                    }
                }

            } else {
                // 打印下一条菜品信息换行
                dishesDataStr += "\r\n";
            }
            // 菜品有没有做法都要看 记录做法价格和份量
            if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {// 做法选做法,单独一行
                String[] practiceids = String.valueOf(billdetailedlist.getPracticeid())
                        .split(",");
                String praticenames = "";
                for (String prc : practiceids) {
                    // 获取做法名称
                    practice = practiceDao.get(Integer.valueOf(prc));
                    if (practice != null) {// 可能本地和用友做法id对不上
                        if ("".equals(praticenames)) {
                            praticenames = praticenames + practice.getPracticename();
                        } else {
                            praticenames = praticenames + "," + practice.getPracticename();
                        }
                    }
                }
                if (!"".equals(praticenames)) {// 做法名称不为空才计算打印
                    // The "做法:" prefix is 3 characters, which leaves 12 of the 15 for names.
                    dishesName = "做法:" + praticenames;
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0)) {// 物联网时择的数量为0 或套餐明细
                        // TODO 1是打个0份的做法 2是选了一份按份菜 拆单后吧所有打印信息都打印了一行
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        // 组装打印信息（不参加特价菜）
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));

                    } else {
                        if (billdetailedlist.getPracticetype() == 0) {
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());// 按份的直接getcount
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            // 组装打印信息（不参加特价菜）
                            notcheaptotalprice += Double.parseDouble(String
                                    .format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {
                            dishesCount = billdetailedlist.getCzcount();// 按斤的用czcount--实际重量
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                            // 组装打印信息（不参加特价菜）
                            notcheaptotalprice += Double.parseDouble(
                                    String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));

                        }

                    }
                    dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr += dishesName;
                    dishesDataStr += blankStr;
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr += blankStr;
                    dishesDataStr += dishesTotalPrice;
                    // The category was already chosen for this dish above, so the practice charge
                    // goes into the same category's subtotal.
                    rcAmount += Double.valueOf(dishesTotalPrice);
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
                            .equals(billdetailedlist.getBilldetailedid())) {// 最后一条菜品数据
                        if (Cheapbilldetaileds.size() > 0) {// 有参与特价菜的
                            if (categoryFlag == 1) {
                                dishesDataStr += "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), size);
                                rcStr = rcName + "小计";
                                rcStr += blankStr;
                                rcStr += String.format("%.2f", rcAmount);
                                dishesDataStr += rcStr;
                            }

                            dishesDataStr += "\r\n";
                            blankStr = ComputeUtil.getBlank(
                                    String.format("%.2f", notcheaptotalprice), 14);
                            dishesDataStr += notcheaptotalstr + blankStr;
                            dishesDataStr += String.format("%.2f", notcheaptotalprice);
                        } else {
                            if (categoryFlag == 1) {
                                dishesDataStr += "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), size);
                                rcStr = rcName + "小计";
                                rcStr += blankStr;
                                rcStr += String.format("%.2f", rcAmount);
                                dishesDataStr += rcStr;
                            }
                        }

                    } else {
                        // 打印下一条菜品信息换行
                        dishesDataStr += "\r\n";
                    }
                }

            } else if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
                    .equals(billdetailedlist.getBilldetailedid()) && Cheapbilldetaileds.size() > 0) {// 最后一条菜品信息 不参与特价菜的菜品小计
                blankStr = ComputeUtil.getBlank(
                        String.format("%.2f", notcheaptotalprice), 14);
                dishesDataStr += notcheaptotalstr + blankStr;
                dishesDataStr += String.format("%.2f", notcheaptotalprice);
            }

        }
        return dishesDataStr;
    }

    /**
     * 排序菜品,并确保套餐顺序打印
     *
     * @param printflag 为0时再经过退菜处理
     */
    public List<Billdetailedlist> getBilldetailedlist(
            List<Billdetailedlist> billdetailedlistList, int printflag) {
        // Plain dishes come first, keeping their input order. Package rows follow.
        List<Billdetailedlist> billdetailedlists = billdetailedlistList.stream()
                .filter(item -> item.getPackageflag() == 0 && (item.getPackageitemid() == null || item.getPackageitemid() == 0))
                .collect(Collectors.toList());
        //把所有的套餐菜品,及套餐明细转到套餐后面  1、获取套餐 2、循环明细
        List<Billdetailedlist> billdetailedlists1 = billdetailedlistList.stream()
                .filter(item -> item.getPackageflag() == 1 || (item.getPackageitemid() != null && item.getPackageitemid() != 0))
                .collect(Collectors.toList());
        // Package heads have packageflag 1. Their items carry the head's billdetailedid in
        // packageitemid.
        List<Billdetailedlist> billdetailedlists2 = billdetailedlists1.stream()
                .filter(pack -> pack.getPackageflag() == 1).collect(Collectors.toList());
        List<Billdetailedlist> billdetailedlists3 = new ArrayList<>();
        // When Utils.isListNull reports no package heads, package item rows are appended in input
        // order. Otherwise only items that match a head are kept, each placed right after its
        // head.
        if (Utils.isListNull(billdetailedlists2)) {
            billdetailedlists.addAll(billdetailedlists1);
        } else {
            for (Billdetailedlist model : billdetailedlists2) {
                // An empty waiter name on a head is filled from useepname, and items with an empty
                // waiter name inherit the head's. This changes the input objects themselves.
                if ("".equals(model.getWaiterepname())) {
                    model.setWaiterepname(model.getUseepname());
                }
                billdetailedlists3.add(model);
                for (Billdetailedlist bill : billdetailedlists1) {
                    if (model.getBilldetailedid().equals(bill.getPackageitemid())) {
                        if ("".equals(bill.getWaiterepname())) {
                            bill.setWaiterepname(model.getWaiterepname());
                        }
                        billdetailedlists3.add(bill);
                    }
                }
            }
            billdetailedlists.addAll(billdetailedlists3);
        }
        // Only printflag 0 passes the ordered list through getDishesAfterBack. Any other value
        // returns it as ordered here.
        if (printflag == 0) {
            billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
        }
        return billdetailedlists;
    }



}
