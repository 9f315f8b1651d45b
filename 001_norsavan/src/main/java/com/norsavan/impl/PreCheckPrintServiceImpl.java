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



}
