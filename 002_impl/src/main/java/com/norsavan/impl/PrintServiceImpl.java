package com.norsavan.impl;
import com.norsavan.bean.ThirdPartBean;
import com.norsavan.dao.BenefitDao;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillrecoverlogDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.BillshiftamountDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.CityPaymentDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.DishespracticeDao;
import com.norsavan.dao.GuqingDao;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.dao.MembergradebrandsetDao;
import com.norsavan.dao.MemberprinterinfoDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.OgnbasestationprebilllocDao;
import com.norsavan.dao.OgnperiodschemeDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PeriodschemetimeDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.PrinterinfotypedishesDao;
import com.norsavan.dao.PrinterinfotypedishespracticeDao;
import com.norsavan.dao.PrinterslocDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.WithdrawmoneyDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MenuService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrintService1;
import com.norsavan.service.ReportService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {

	private static int Exceptionprint = -2;
	
	private static int maxprintBilldetailedid = -1;
	
	Logger logger = LoggerFactory.getLogger(PrintServiceImpl.class);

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
	
	@Autowired
	private DishesDao dishesDao;
	
	@Autowired
	private BillshiftDao billshiftDao;
	
	@Autowired
	private MembergradeDao membergradeDao;
	
	@Autowired
	private BillpayDao billpayDao;
	
	@Autowired
	private BillshiftamountDao billshiftamountDao;
	
	@Autowired
	private WithdrawmoneyDao withdrawmoneyDao;
	
	@Autowired
	private BillrecoverlogDao billrecoverlogDao;
	
	@Autowired
	private OgnperiodschemeDao ognperiodschemeDao;
	
	@Autowired
	private PeriodschemetimeDao periodschemetimeDao;
	
	@Autowired
	private ReportService reportService;
	
	@Autowired
	private PrinterslocDao printerslocDao;
	
	@Autowired
	private PrinterinfotypedishesDao printerinfotypedishesDao;
	
	@Autowired
	private BilldetailedtmpDao billdetailedtmpDao;
	
	@Autowired
	private PrinterinfotypedishespracticeDao printerinfotypedishespracticeDao;
	
	@Autowired
	private CityPaymentDao cityPaymentDao;
	
	@Autowired
	private MenuService menuService;
	
	@Autowired
	private GuqingDao guqingDao;
	
	@Autowired
	private DishespracticeDao dishespracticeDao;
	
	@Autowired
	private CacheServiceImpl cacheServiceImpl;
	
	@Autowired
	private BenefitDao benefitDao;
	
	@Autowired
	private LanguageDao languageDao;
	
	@Autowired
	private LanguageDicService languageDicService;
	
	@Autowired
	private OrderDishesService orderDishesService;
	
	@Autowired
	private CarryOverDateService carryOverDateService;

	/**
	 * Builds the print data for the pre-settlement bill from the bill, its detail lines and the
	 * configured printer devices, and returns it; an empty string means nothing was produced.
	 */
	@Override
	public String billPrePrint(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, Userinfo userinfo, String computerip, int billtype1, int isbuyin) {
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();//打印机设备
		// This replaces the empty list created above, so that initial list is never used.
		printerdevicetypebills = getPrinterDeviceTypeBill(6); //预结单
		//如果有多语言设置，获得多语言的数据
		List<Language> languages = getlangues(printerdevicetypebills);
		String posdishesdata = "";
		// With no printer devices there is nothing to print, so the method returns the empty
		// string before reading any settings. An empty but non-null list is not caught here and
		// still goes on to the later steps.
		if(printerdevicetypebills==null){
			return posdishesdata;
		}
		// 0 leaves the discount total off the printout; only the check below can set it to 1.
		int isprint= 0;//是否打印折扣金额的合计
		ThirdPartBean thirdPartBean = cacheService.alipayFreeMoneyValidate();
		if (thirdPartBean != null) {						
			// The discount total is printed only when a third-party setting exists, at least one
			// of these five flags is 1, and the show-discount flag is also 1. A missing setting
			// keeps isprint at 0.
			if (thirdPartBean.getMembercouponsflag() == 1
					|| thirdPartBean.getOherdiscountflag() == 1
					|| thirdPartBean.getPapercouponsflag() == 1
					|| thirdPartBean.getUsediscounttypeflag() == 1
					|| thirdPartBean.getUsememberflag() == 1) {
				if (thirdPartBean.getShowdiscountflag() == 1) {
					isprint = 1;
				} 
			}
		}
		// The same map is passed to every setlanguagesinfoforpre call and then to
		// setBillPrinterInfo, so everything each language adds here reaches the printout.
		Map<String,Object> priceMap = new HashMap<String,Object>();//存放本函数所用到的参数信息
		//获得后台设置信息
		Organizations organizations = cacheService.getOrganizations();
		Parametersetting parametersetting = cacheService.getParameterSetting();
		if(languages !=null&&languages.size()>0){//判断是否设置多语言
			for(Language l:languages){
				setlanguagesinfoforpre(priceMap,l, billlist, parametersetting, isprint);
			}
		}else{
			// With no languages configured, Chinese (language id 1) is used, so the map is always
			// filled for at least one language.
			Language l = new Language();
			l.setCountry("CN");
			l.setLanguage("zh");
			l.setLanguageid(1);
			setlanguagesinfoforpre(priceMap,l, billlist, parametersetting, isprint);
		}
		// The organization's pre-bill QR value is printed only when preformogn is exactly 1; any
		// other value stores an empty string, so the key is always present.
		priceMap.put("checkoutorprecode", parametersetting.getPreformogn()==1?organizations.getPreqr():"");
		posdishesdata = setBillPrinterInfo(printerdevicetypebills, billlist, billdetailedlists, userinfo,
				table, priceMap, computerip, 1, billtype1,0,null,isbuyin);
		return posdishesdata;
	}
	
}
