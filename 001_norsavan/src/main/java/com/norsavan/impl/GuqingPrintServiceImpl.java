/*
 * Prints the sold-out list. Each printer configured for this bill type is looked up by the
 * requesting computer's IP, and only devices flagged local (1) are used. For each one, a
 * Printerinfo is built with translated header data and a single DishesData whose remark holds the
 * whole formatted text, and it is inserted as a row. getGuqingPrintStr builds that text from the
 * map keys "time", "day", "longtime" and "num". Each key gives a titled section, and
 * guqingDishesStr lays out that section's two-column table in the printer's language and paper
 * width.
 */
package com.norsavan.impl;

import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.common.utils.PrintUtils;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Language;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.GuqingPrintService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintCommonService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
	* @系统名称：點餐後台
	* @模块名称：沽清表打印模块
	* @功能名称：沽清表打印服务
	* @功能描述：实现沽清表打印服务
 */
@Service
public class GuqingPrintServiceImpl implements GuqingPrintService {
	@Autowired
	private PrintCommonService printCommonService;
	@Autowired
	private CacheService cacheService;
	@Autowired
	private PrinterdeviceDao printerdeviceDao;
	@Autowired
	private PrinterinfoDao printerinfoDao;
	@Autowired
	private LanguageDicService languageDicService;

	/**
	* @Title: guqingPrint 
	* @Description: 沽清表打印服务
	* @param guqingMap
	* @param userinfo
	* @param computerip
	* @param sellOffType    
	* @see com.norsavan.service.GuqingPrintService#guqingPrint(java.util.Map, com.norsavan.model.Userinfo, java.lang.String, int)
	 */
	@Override
	public void guqingPrint(Map<String, List<SaleOffInfoBean>> guqingMap, Userinfo userinfo, String computerip,
			int sellOffType) {

		// With no configured bills, the method returns without writing anything.
		List<Printerdevicetypebill> printerdevicetypebills = printCommonService.getPrinterDeviceTypeBill(26);

		if (Utils.isListNull(printerdevicetypebills)) return;

		for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
			// 判断服务器连接的打印机是否为本地
			Printerdevice printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
			// A bill whose device is not found for this IP, or is not flagged 1, is skipped
			// silently; every matching device gets its own inserted row.
			if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {
				// The language chosen per bill drives the translation of the header titles and of
				// all body text below.
				Language language = printCommonService.getPrintLanguage(printerdevicetypebill);
				Printerinfo printerinfo = PrintCommonServiceImpl.getPrinterInfo(printerdevice, printerdevicetypebill);
				HeadData headData = PrintCommonServiceImpl.getHeadData(cacheService.getOrganizations());
				// The header time is the moment of printing, not any time held in the sold-out
				// data.
				headData.setTime(DateFormatThreadLocal.ymdhms.get().format(new Date()));
				headData.setEpno(userinfo.getAccount());
				headData.setEpname(userinfo.getEpname());
				headData.setTaskname(printCommonService.translateString(printerdevicetypebill.getPitaliasname(), language));
				headData.setPostagename(printCommonService.translateString(printerdevicetypebill.getPibaliasname(), language));
				// 打印机抬头翻译
				printCommonService.translateheadata(headData, language);
				printerinfo.setHeaddata(JsonParse.toJson(headData));
				List<DishesData> dishesDatas = new ArrayList<DishesData>();
				// The whole sold-out report travels as the remark of one DishesData, so the body
				// is a single pre-formatted block.
				DishesData dishesData = new DishesData();
				// The device's paper type sets the paper size, which every separator line,
				// centring and column layout in the text depends on.
				dishesData.setRemark(getGuqingPrintStr(guqingMap, PrintUtils.getPaperSize(printerdevice.getPapertype()), language, userinfo));
				dishesDatas.add(dishesData);

				printerinfo.setDishesdata(JsonParse.toJson(dishesDatas));
				printerinfoDao.insert(printerinfo);
			}
		}
	}

	/**
	* @Title: getGuqingPrintStr 
	* @Description: 获取沽清打印格式
	* @param guqingMap
	* @param paperSize
	* @param language
	* @param userinfo
	* @return    
	 */
	String getGuqingPrintStr(Map<String, List<SaleOffInfoBean>> guqingMap,int paperSize, Language language, Userinfo userinfo) {
		// Starts with the operator and time lines, then adds a section only for each key whose
		// list is non-empty; missing keys are skipped the same way.
		String printStr = "";
		String oprator = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Operator:")+userinfo.getEpname();
		String time = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Time:")+DateFormatThreadLocal.ymdhms.get().format(new Date());
		printStr += oprator;
		printStr += "\r\n";
		printStr += time;
		printStr += "\r\n";
		if (!Utils.isListNull(guqingMap.get("time"))) {
			printStr += PrintUtils.getLine(paperSize);
			printStr += "\r\n";
			// Centring: the blank count is based on half the title length and half the paper size;
			// for example, paper size 32 and a title of length 10 call getBlanks(5, false, 16).
			int length = PrintUtils.getLength(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Soldoutdishesofthismeal***"));
			String blankStr = PrintUtils.getBlanks(length/2, false, paperSize/2);
			printStr += blankStr;
			printStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Soldoutdishesofthismeal***");
			printStr += "\r\n";
			printStr += PrintUtils.getLine(paperSize);
			printStr += "\r\n";
			printStr += guqingDishesStr(guqingMap.get("time"), language,  paperSize, false);
			printStr += "\r\n";
		}
		if (!Utils.isListNull(guqingMap.get("day"))) {
			printStr += PrintUtils.getLine(paperSize);
			printStr += "\r\n";
			int length = PrintUtils.getLength(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Soldoutdishesoftoday***"));
			String blankStr = PrintUtils.getBlanks(length/2, false, paperSize/2);
			printStr += blankStr;
			printStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Soldoutdishesoftoday***");
			printStr += "\r\n";
			printStr += PrintUtils.getLine(paperSize);
			printStr += "\r\n";
			printStr += guqingDishesStr(guqingMap.get("day"), language,  paperSize, false);
			printStr += "\r\n";
		}
		if (!Utils.isListNull(guqingMap.get("longtime"))) {
			printStr += PrintUtils.getLine(paperSize);
			printStr += "\r\n";
			int length = PrintUtils.getLength(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Long-termsoldoutdishes***"));
			String blankStr = PrintUtils.getBlanks(length/2, false, paperSize/2);
			printStr += blankStr;
			printStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Long-termsoldoutdishes***");
			printStr += "\r\n";
			printStr += PrintUtils.getLine(paperSize);
			printStr += "\r\n";
			printStr += guqingDishesStr(guqingMap.get("longtime"), language, paperSize, false);
			printStr += "\r\n";
		}
		// The "num" section passes numFlag true, so its second column shows the remaining count
		// and unit instead of the unit alone.
		if (!Utils.isListNull(guqingMap.get("num"))) {
			printStr += PrintUtils.getLine(paperSize);
			printStr += "\r\n";
			int length = PrintUtils.getLength(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Limiteddishes***"));
			String blankStr = PrintUtils.getBlanks(length/2, false, paperSize/2);
			printStr += blankStr;
			printStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Limiteddishes***");
			printStr += "\r\n";
			printStr += PrintUtils.getLine(paperSize);
			printStr += "\r\n";
			printStr += guqingDishesStr(guqingMap.get("num"), language, paperSize, true);
			printStr += "\r\n";
		}
		// Drops only the final CRLF. Every section ends with one, and with no sections the time
		// line's CRLF is last. Since endsWith holds, lastIndexOf finds exactly that trailing pair.
		if (printStr.endsWith("\r\n")) {
			return printStr.substring(0,printStr.lastIndexOf("\r\n"));
		} else {
			return printStr;
		}
	}

	/**
	* @Title: guqingDishesStr 
	* @Description: 生成沽清
	* @param guqingDishes
	* @param language
	* @param paperSize
	* @param numFlag
	* @return    
	 */
	String guqingDishesStr(List<SaleOffInfoBean> guqingDishes,Language language, int paperSize, boolean numFlag) {

		// The header row comes first, and each dish line is preceded by CRLF, so the returned
		// table never ends with a line break.
		String dishStr = "";
		int length = 0;
		String blankStr = "";
		String dishTitle = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname");
		String ptNum = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Meallimit"); //剩余限量
		String unitTitle = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Unit"); //单位
		if (numFlag) {
			dishStr += PrintUtils.getLineStr(dishTitle,ptNum,paperSize);
		} else {
			dishStr += PrintUtils.getLineStr(dishTitle,unitTitle,paperSize);
		}
		
		for (SaleOffInfoBean guqingDish : guqingDishes) {
			dishStr += "\r\n";
			String dishesName = "";
			// The unit name is translated from dictionary base data by dnid, falling back on the
			// given dnname as passed.
			String dnName = languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", guqingDish.getDnid(), guqingDish.getDnname());
			// guqingtype 1 translates the name from dish data; any other value treats the entry as
			// a topping.
			if (guqingDish.getGuqingtype() == 1) {
				dishesName = languageDicService.baseDataTranslate(language.getLanguageid(), "dishes", guqingDish.getDishesid(), guqingDish.getDishesname());
			} else {
				dishesName = languageDicService.baseDataTranslate(language.getLanguageid(), "topping", guqingDish.getDishesid(), guqingDish.getDishesname());
			}
			if (numFlag) {
				// Count and unit are joined without a space: salenum 5 with unit "bowl" prints
				// "5bowl" in the right column.
				dishStr += PrintUtils.getLineStr(dishesName,guqingDish.getSalenum()+dnName,paperSize);
			} else {
				dishStr += PrintUtils.getLineStr(dishesName,dnName,paperSize);
			}
		}
		return dishStr;
	}
}
