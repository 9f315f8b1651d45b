package com.norsavan.impl;

import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.model.Billshift;
import com.norsavan.model.Language;
import com.norsavan.model.Reportcategory;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds the other-consumption section of a shift report, in both the wide and narrow
 * receipt layouts, and returns the two formatted texts.
 */
@Service
public class PrintServiceImpl implements PrintService {
	
	Logger logger = LoggerFactory.getLogger(PrintServiceImpl.class);
	
	@Autowired
	private ReportcategoryDao reportcategoryDao;
	
	@Autowired
	private BilldetailedDao billdetailedDao;
	
	@Autowired
	private BillDao billDao;

	@Autowired
	private MembergradeDao membergradeDao;
	
	@Autowired
	private LanguageDicService languageDicService;
	/**
	 * Builds the other-consumption section of a shift report twice, once for the wide layout and
	 * once for the narrow one. teaName and serviceName are printed as given, not translated.
	 * Returns a map with keys "otherconsume" and "otherconsume58".
	 */
	private Map<String, String> getOtherConsumeInfo(Language l, Billshift shift, String teaName, String serviceName, Map<String, List<Integer>> userMap, int isprintsummary, Integer datatype) {
		logger.info("多语言打印=====================getOtherConsumeInfo");
		// These full-line widths are used only for the total row. The other columns use fixed
		// target widths.
		int size = 40;//打印纸宽
		int size58 = 32;//打印纸宽
		StringBuffer otherconsume = new StringBuffer();
		StringBuffer otherconsume58 = new StringBuffer();
		
		// A null language falls back to zh/CN with language id 1, so every label lookup below has
		// a language.
		Language language = new Language();
		if(l == null) {
			language = new Language();
			language.setCountry("CN");
			language.setLanguage("zh");
			language.setLanguageid(1);
		}else {
			language = l;
		}
		// One parameter map serves every query below, including the membership upgrade query, so
		// all sections cover the same date, shift and users.
		Map<String, Object> jMap = new HashMap<String, Object>();
		jMap.put("paydate",shift.getPaydate());
		jMap.put("payshift",shift.getShift());
		jMap.put("payuser",shift.getUseepid());
		jMap.put("usershiftList",userMap);
		jMap.put("isprintsummary", isprintsummary);
		// A null datatype is sent to the queries as 0.
		jMap.put("datatype", datatype == null?0:datatype);
		
		//查询帐单明细项目类别的金额
		List<ShiftPriceBean> shiftPriceBeans = billdetailedDao.getForShiftReport(jMap);
		//查询项目类别的加价金额
		List<ShiftPriceBean> shiftPriceBeans2 = new ArrayList<ShiftPriceBean>();
		shiftPriceBeans2 = billdetailedDao.getRpjiajiaamountForShiftReport(jMap);
		//查询茶位金额
		Map<String, Object> teaMap = billDao.getTeaAmountForShiftReport(jMap);
		double teaAmount = 0;
		int teacount = 0;
		// Amount and count are used only when both are present. If either is missing, both stay 0
		// and the tea row is skipped. Values are parsed via toString, so any numeric type from the
		// query works.
		if(teaMap.get("teaamount") != null && teaMap.get("teacount") != null) {
			teaAmount = Double.parseDouble(teaMap.get("teaamount").toString());
			teacount = Integer.parseInt(teaMap.get("teacount").toString());
		}
		//查询服务费金额
		Map<String, Object> serviceMap = billDao.getServiceAmountForShiftReport(jMap);
		double serviceAmount = 0;
		int servicecount = 0;
		// Same rule as tea: both service values must be present, or both stay 0.
		if(serviceMap.get("serviceamount") != null && serviceMap.get("servicecount") != null) {
			serviceAmount = Double.parseDouble(serviceMap.get("serviceamount").toString());
			servicecount = Integer.parseInt(serviceMap.get("servicecount").toString());
		}
		//查询非营业收入金额
		Map<String, Object> nocunsumeMap = billDao.getNoConsumeAmountForShiftReport(jMap);
		double nocunsumeAmount = 0;
		int nocunsumecount = 0;
		// Same rule for non-operating income: both values must be present, or both stay 0.
		if(nocunsumeMap.get("nocunsumeamount") != null && nocunsumeMap.get("nocunsumecount") != null) {
			nocunsumeAmount = Double.parseDouble(nocunsumeMap.get("nocunsumeamount").toString());
			nocunsumecount = Integer.parseInt(nocunsumeMap.get("nocunsumecount").toString());
		}
		//查询打包金额
		Map<String, Object> packingMap = billDao.getPackingAmountForShiftReport(jMap);
		double packingAmount = 0;
		int packingCount = 0;
		// Same rule for packing: both values must be present, or both stay 0.
		if(packingMap.get("packingamount") != null && packingMap.get("packingcount") != null) {
			packingAmount = Double.parseDouble(packingMap.get("packingamount").toString());
			packingCount = Integer.parseInt(packingMap.get("packingcount").toString());
		}
		//其他收入类别的合计金额
		double totalPricea = 0;
		// Header row: the project label is padded to 18 wide here and to 14 wide for the narrow
		// layout.
		String blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Project"),18);
		otherconsume.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Project"));//项目
		otherconsume.append(blankStr);
		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billamount"),22);
		otherconsume.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofbills"));//数目
		otherconsume.append(blankStr);
		otherconsume.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"));//金额
		otherconsume.append("\r\n");
		
		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Project"),14);
		otherconsume58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Project"));//项目
		otherconsume58.append(blankStr);
		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billamount"),18);
		otherconsume58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofbills"));//数目
		otherconsume58.append(blankStr);
		otherconsume58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"));//金额
		otherconsume58.append("\r\n");
		
		for (ShiftPriceBean shiftPriceBean2 : shiftPriceBeans) {
			// Each category amount is rounded to two decimals before it is added, so the total
			// sums the printed figures. For example, 10.456 is formatted as "10.46", parsed back
			// as 10.46 and added.
			totalPricea += Double.valueOf(String.format("%.2f",shiftPriceBean2.getTotalPricea()));
			// Markup amounts whose rcname1 matches this category are added to the total only,
			// never to the printed row. The total can therefore exceed the sum of the rows shown
			// above it.
			for (ShiftPriceBean model : shiftPriceBeans2) {
				//项目类别加上加价
				if(model.getRcname1().equals(shiftPriceBean2.getRcname())) {
					totalPricea += model.getRpjiajiaamount();
				}
			}
			// The lookup runs for every category, including zero-amount ones, because it sits
			// before the zero check.
			Reportcategory reportcategory = reportcategoryDao.getRcbyrcname(shiftPriceBean2.getRcname());
			// Categories whose amount is zero get no row. Any matching markup has already gone
			// into the total.
			if(shiftPriceBean2.getTotalPricea() != 0) {
			// Translated category names are cut to 16 characters in the wide layout. The narrow
			// layout below uses 12.
			otherconsume.append(languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getRcid(), shiftPriceBean2.getRcname()).length() > 16 ? languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getRcid(), shiftPriceBean2.getRcname()).substring(0,16): languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getRcid(), shiftPriceBean2.getRcname()));
			// The padding is sized from the name together with the "-" placed in the count column,
			// so the count starts at a fixed position.
			blankStr = ComputeUtil.getBlank(languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getRcid(), shiftPriceBean2.getRcname()).length() > 16 ? languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getRcid(), shiftPriceBean2.getRcname()).substring(0,16): languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getRcid(), shiftPriceBean2.getRcname())+"-",19);
			otherconsume.append(blankStr);
			otherconsume.append("-");//数目
			// Same idea for the amount column: the padding is sized from the count text and the
			// formatted amount together, up to 22.
			blankStr = ComputeUtil.getBlank("-"+String.format("%.2f",shiftPriceBean2.getTotalPricea()),22);
			otherconsume.append(blankStr);
			otherconsume.append(String.format("%.2f",shiftPriceBean2.getTotalPricea()));//金额
			otherconsume.append("\r\n");
			
			otherconsume58.append(languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getRcid(), shiftPriceBean2.getRcname()).length() > 12 ? languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getRcid(), shiftPriceBean2.getRcname()).substring(0,12): languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getRcid(), shiftPriceBean2.getRcname()));
			blankStr = ComputeUtil.getBlank(languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getRcid(), shiftPriceBean2.getRcname()).length() > 12 ? languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getRcid(), shiftPriceBean2.getRcname()).substring(0,12): languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getRcid(), shiftPriceBean2.getRcname())+"-",15);
			otherconsume58.append(blankStr);
			otherconsume58.append("-");//数目
			blankStr = ComputeUtil.getBlank("-"+String.format("%.2f",shiftPriceBean2.getTotalPricea()),18);
			otherconsume58.append(blankStr);
			otherconsume58.append(String.format("%.2f",shiftPriceBean2.getTotalPricea()));//金额
			otherconsume58.append("\r\n");
			}
		}
		// Tea, service, non-operating income, packing and membership upgrade each get a row only
		// when their amount is nonzero. Each amount is added to the running total.
		if(teaAmount != 0) {
			otherconsume.append(teaName);
			// The padding is sized from the name plus the count, up to 19 wide or 15 narrow. A
			// longer name or count pushes the rest of the row right.
			blankStr = ComputeUtil.getBlank(teaName+teacount,19);
			otherconsume.append(blankStr);
			otherconsume.append(teacount);//数目
			blankStr = ComputeUtil.getBlank(teacount+String.format("%.2f",teaAmount),22);
			otherconsume.append(blankStr);
			otherconsume.append(String.format("%.2f",teaAmount));//金额
			otherconsume.append("\r\n");
			
			otherconsume58.append(teaName);
			blankStr = ComputeUtil.getBlank(teaName+teacount,15);
			otherconsume58.append(blankStr);
			otherconsume58.append(teacount);//数目
			blankStr = ComputeUtil.getBlank(teacount+String.format("%.2f",teaAmount),18);
			otherconsume58.append(blankStr);
			otherconsume58.append(String.format("%.2f",teaAmount));//金额
			otherconsume58.append("\r\n");
			totalPricea = totalPricea + teaAmount;
		}
		if(serviceAmount != 0) {
			otherconsume.append(serviceName);
			blankStr = ComputeUtil.getBlank(serviceName+servicecount,19);
			otherconsume.append(blankStr);
			otherconsume.append(servicecount);//数目
			blankStr = ComputeUtil.getBlank(servicecount+String.format("%.2f",serviceAmount),22);
			otherconsume.append(blankStr);
			otherconsume.append(String.format("%.2f",serviceAmount));//金额
			otherconsume.append("\r\n");
			
			otherconsume58.append(serviceName);
			blankStr = ComputeUtil.getBlank(serviceName+servicecount,15);
			otherconsume58.append(blankStr);
			otherconsume58.append(servicecount);//数目
			blankStr = ComputeUtil.getBlank(servicecount+String.format("%.2f",serviceAmount),18);
			otherconsume58.append(blankStr);
			otherconsume58.append(String.format("%.2f",serviceAmount));//金额
			otherconsume58.append("\r\n");
			totalPricea = totalPricea + serviceAmount;
		}
		if(nocunsumeAmount != 0) {
			otherconsume.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Non-operatingincome"));//非营业收入
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Non-operatingincome")+nocunsumecount,19);
			otherconsume.append(blankStr);
			otherconsume.append(nocunsumecount);//数目
			blankStr = ComputeUtil.getBlank(nocunsumecount+String.format("%.2f",nocunsumeAmount),22);
			otherconsume.append(blankStr);
			otherconsume.append(String.format("%.2f",nocunsumeAmount));//金额
			otherconsume.append("\r\n");
			
			otherconsume58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Non-operatingincome"));//非营业收入
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Non-operatingincome")+nocunsumecount,15);
			otherconsume58.append(blankStr);
			otherconsume58.append(nocunsumecount);//数目
			blankStr = ComputeUtil.getBlank(nocunsumecount+String.format("%.2f",nocunsumeAmount),18);
			otherconsume58.append(blankStr);
			otherconsume58.append(String.format("%.2f",nocunsumeAmount));//金额
			otherconsume58.append("\r\n");
			totalPricea = totalPricea + nocunsumeAmount;
		}
		if(packingAmount != 0) {
			otherconsume.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Packingcharges"));//打包费
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Packingcharges")+packingCount,19);
			otherconsume.append(blankStr);
			otherconsume.append(packingCount);//数目
			blankStr = ComputeUtil.getBlank(packingCount+String.format("%.2f",packingAmount),22);
			otherconsume.append(blankStr);
			otherconsume.append(String.format("%.2f",packingAmount));//金额
			otherconsume.append("\r\n");
			
			otherconsume58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Packingcharges"));//打包费
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Packingcharges")+packingCount,15);
			otherconsume58.append(blankStr);
			otherconsume58.append(packingCount);//数目
			blankStr = ComputeUtil.getBlank(packingCount+String.format("%.2f",packingAmount),18);
			otherconsume58.append(blankStr);
			otherconsume58.append(String.format("%.2f",packingAmount));//金额
			otherconsume58.append("\r\n");
			totalPricea = totalPricea + packingAmount;
		}
		Map<String, Object> mscbMap = new HashMap<String, Object>();
		mscbMap = membergradeDao.getMemberShipLevelChg(jMap);
		// chgamount is read with no null check, so the membership query must always return a map
		// with a chgamount value. The row is printed only when that value is nonzero.
		if(Double.parseDouble(mscbMap.get("chgamount").toString()) != 0) {
			otherconsume.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membercardupgradeamount"));//会员卡升级金额
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membercardupgradeamount")+mscbMap.get("count"),19);
			otherconsume.append(blankStr);
			otherconsume.append(mscbMap.get("count"));//数目
			blankStr = ComputeUtil.getBlank(mscbMap.get("count")+String.format("%.2f",Double.parseDouble(mscbMap.get("chgamount").toString())),22);
			otherconsume.append(blankStr);
			otherconsume.append(String.format("%.2f",Double.parseDouble(mscbMap.get("chgamount").toString())));//金额
			otherconsume.append("\r\n");
			
			otherconsume58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membercardupgradeamount"));//会员卡升级金额
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membercardupgradeamount")+mscbMap.get("count"),15);
			otherconsume58.append(blankStr);
			otherconsume58.append(mscbMap.get("count"));//数目
			blankStr = ComputeUtil.getBlank(mscbMap.get("count")+String.format("%.2f",Double.parseDouble(mscbMap.get("chgamount").toString())),18);
			otherconsume58.append(blankStr);
			otherconsume58.append(String.format("%.2f",Double.parseDouble(mscbMap.get("chgamount").toString())));//金额
			otherconsume58.append("\n");
			totalPricea = totalPricea + Double.parseDouble(mscbMap.get("chgamount").toString());
		}
		// The total row has no count column, so its padding spans the full paper width: 40
		// characters wide, 32 narrow.
		if(totalPricea != 0) {
			otherconsume.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total:"));
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total:")+String.format("%.2f",totalPricea),size);
			otherconsume.append(blankStr);
			otherconsume.append(String.format("%.2f",totalPricea));//金额
			otherconsume.append("\r\n");
			
			otherconsume58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total:"));
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total:")+String.format("%.2f",totalPricea),size58);
			otherconsume58.append(blankStr);
			otherconsume58.append(String.format("%.2f",totalPricea));//金额
			otherconsume58.append("\r\n");
		}
		
		String otherconsume_ = "";
		String otherconsume58_ = "";
		// Only a trailing CRLF is stripped, so the text does not end in a blank line. A text that
		// does not end in CRLF is returned as an empty string, not as its content.
		if(otherconsume.toString().endsWith("\r\n")){
			otherconsume_ = otherconsume.substring(0,otherconsume.length()-2);
		}
		if(otherconsume58.toString().endsWith("\r\n")){
			otherconsume58_ = otherconsume58.substring(0,otherconsume58.length()-2);
		}
		
		// Both texts are always present in the map, and either may be an empty string.
		Map<String, String> map = new HashMap<>();
		map.put("otherconsume", otherconsume_);
		map.put("otherconsume58", otherconsume58_);
		
		return map;
	}
	
}
