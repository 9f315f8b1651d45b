/*
 * Builds and localizes the data a receipt printer job needs. Static helpers copy a printer device
 * and its bill-type binding into a new Printerinfo job record, and copy the store name, phone
 * numbers and address from an Organizations record into HeadData. getPrintLanguage resolves the
 * language of a bill-type binding and never returns null. That Language is then handed to the
 * translating methods, which look up each printed label through LanguageDicService by its language
 * and country codes or by its numeric id. getPrinterDeviceTypeBill turns a numeric print type into
 * query keys for the bill-type DAO, and translateDishes rewrites names on bill lines in place.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.norsavan.bean.HeadData;
import com.norsavan.common.Utils;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.Practice;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintCommonService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds no state of its own beyond the four injected collaborators; every method works only on its
 * arguments and on those DAOs and services.
 */
@Service
public class PrintCommonServiceImpl implements PrintCommonService {
	
	/**
	 * Read only by getPrintLanguage, to load the language chosen on a bill-type binding.
	 */
	@Autowired
	private LanguageDao languageDao;
	/**
	 * Read only by getPrinterDeviceTypeBill, which passes it the query map built from the print
	 * type.
	 */
	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;
	/**
	 * Source of every translated text here. Most lookups pass a language code, a country code and
	 * an English key. translateDishes instead uses its base-data translation, keyed by the numeric
	 * language id, a table name and a row id.
	 */
	@Autowired
	private LanguageDicService languageDicService;
	/**
	 * Used only by translateDishes, to load each practice by id before its name is translated.
	 */
	@Autowired
	private PracticeDao practiceDao;
	
	/**
	 * Makes a fresh print job record from a printer device and its bill-type binding; both
	 * arguments must be non-null, because their getters are called directly. The GUID, backup id
	 * and sender (the device's computer IP) come from the device, while the bill, type, copy count
	 * and cut type come from the binding. The creation time is the moment of the call.
	 */
	public static Printerinfo getPrinterInfo(Printerdevice printerdevice,Printerdevicetypebill ptb) {
		Printerinfo printerinfo = new Printerinfo();
		printerinfo.setPdguid(printerdevice.getPdguid());
		// A backup device id that is null or the empty string is replaced by the fixed all-zero
		// GUID string, so this field is never left null or empty.
		printerinfo.setBypdguid(printerdevice.getBypdid()!=null&&!"".equals(printerdevice.getBypdid())?printerdevice.getBypdid():"00000000-0000-0000-0000-000000000000");
		printerinfo.setPibguid(ptb.getPibguid());
		printerinfo.setPitguid(ptb.getPitguid());
		printerinfo.setPrintercount(ptb.getPrintercount());
		// Each call draws a new random UUID string, so two jobs built from the same device and
		// binding still get different task groups.
		printerinfo.setTaskgroup(IdUtil.randomUUID());
		printerinfo.setSenderguid(printerdevice.getComputerip());
		printerinfo.setCuttype(ptb.getPitcuttype());
		// Both payloads start as empty strings rather than null; this method never fills them.
		printerinfo.setHeaddata("");
		printerinfo.setDishesdata("");
		printerinfo.setCreatedate(new Date());
		return printerinfo;
	}
	
	/**
	 * Copies the store's name, landline, mobile number and address into a new HeadData, turning
	 * missing values into empty strings. The organizations argument must be non-null.
	 */
	public static HeadData getHeadData(Organizations organizations) {
		HeadData headData = new HeadData();
		// Only null is replaced here; an empty name passes through unchanged, which gives the same
		// printed result.
		headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());
		// The phones go through the shared helper so the same null-or-empty handling applies; it
		// returns the HeadData already held, so the return value is ignored.
		headDataSetHoteltel(organizations, headData);
		headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());
		return headData;
	}
	/**
	 * 酒店电话
	 */
	public static HeadData headDataSetHoteltel(Organizations organizations,HeadData headData) {
		// Landline and mobile are kept apart: the landline goes to hoteltel and the mobile to
		// hotelphone, each replaced by an empty string when Utils.isNullOrEmpty flags it. The same
		// HeadData is mutated and returned, so callers may use either the argument or the return
		// value.
		String ogntel = organizations.getOgntel();//座机
		String ognmobile = organizations.getOgnmobile();//手机号码
		headData.setHoteltel(Utils.isNullOrEmpty(ogntel)?"":ogntel);
		headData.setHotelphone(Utils.isNullOrEmpty(ognmobile)?"":ognmobile);
		return headData;
	}
	
	/**
	 * 多张发票码支持打印
	 */
	@Override
	public HeadData setInvoicecode(Language language,HeadData headData,List<String> qrCodes,double invoiceAmount) {
		// 电子发票
		headData.setInvoicetext(
				languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),
						"Pleasescanthecodeforinvoice(theamountpaidbysomeofthepaymentmethodcannotissueinvoice)\r\n" + 
						"Accordingtotherelevanttaxlaw,theelectronicinvoicehasthesamelegaleffectasthepaperinvoice.Theinvoicedateoftheelectronicinvoiceisthesameasthedateofapplyingfortheelectronicinvoiceonline.Ifyouneedtheelectronicinvoiceonthesameday,pleasebesuretoapplyfortheelectroniccodeonthedayofconsumption.Theelectronicinvoice"
						+ "QRcodeisvalidforthemonth,pleasekeeptheticketflatwhenscanningthecode."));
		// Every text in this method is resolved for the given language and country, using an
		// English key for the lookup, so language must be non-null. The long notice just above and
		// this short caption are set whatever the number of codes. An empty qrCodes list therefore
		// still yields the invoice texts and amount, but no code slots.
		headData.setInvoicetextmini(
				languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),
						"ElectronicinvoiceQRcode"));
		// The amount is formatted to two decimals by String.format, which uses the JVM default
		// locale, and is wrapped in parentheses after the translated label with no space between
		// them. For 12.5 the result is "(" + label + "12.50)". Rounding follows the formatter, so
		// 3.456 prints as 3.46.
		headData.setInvoicemoney("("
				+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Invoiceamount")
				+String.format("%.2f", invoiceAmount)+")");
		//多一张发票码就打印一张发票图片
		for (int i = 0; i < qrCodes.size(); i++) {
			// Slots are 1-based, so the list element at index i fills slot i+1. HeadData has
			// twenty fixed slots and the switch has no default, so codes past the twentieth are
			// skipped without error. Slots beyond the list size keep whatever values the HeadData
			// already held.
			switch(i+1){
			case 1:
				// Each slot is translated with its own key, Electronicinvoicecode1 through
				// Electronicinvoicecode20, so the dictionary needs one entry per slot number used.
				headData.setInvoicecode1(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode1"));
				// The picture field is the raw QR code text behind the fixed prefix
				// "tupiantupian". By string concatenation, a null element becomes that prefix
				// followed by the text null.
				headData.setInvoicepic1("tupiantupian"+qrCodes.get(i));
				break;
			case 2:
				headData.setInvoicecode2(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode2"));
				headData.setInvoicepic2("tupiantupian"+qrCodes.get(i));
				break;
			case 3:
				headData.setInvoicecode3(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode3"));
				headData.setInvoicepic3("tupiantupian"+qrCodes.get(i));
				break;
			case 4:
				headData.setInvoicecode4(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode4"));
				headData.setInvoicepic4("tupiantupian"+qrCodes.get(i));
				break;
			case 5:
				headData.setInvoicecode5(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode5"));
				headData.setInvoicepic5("tupiantupian"+qrCodes.get(i));
				break;
			case 6:
				headData.setInvoicecode6(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode6"));
				headData.setInvoicepic6("tupiantupian"+qrCodes.get(i));
				break;
			case 7:
				headData.setInvoicecode7(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode7"));
				headData.setInvoicepic7("tupiantupian"+qrCodes.get(i));
				break;
			case 8:
				headData.setInvoicecode8(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode8"));
				headData.setInvoicepic8("tupiantupian"+qrCodes.get(i));
				break;
			case 9:
				headData.setInvoicecode9(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode9"));
				headData.setInvoicepic9("tupiantupian"+qrCodes.get(i));
				break;
			case 10:
				headData.setInvoicecode10(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode10"));
				headData.setInvoicepic10("tupiantupian"+qrCodes.get(i));
				break;
			case 11:
				headData.setInvoicecode11(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode11"));
				headData.setInvoicepic11("tupiantupian"+qrCodes.get(i));
				break;
			case 12:
				headData.setInvoicecode12(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode12"));
				headData.setInvoicepic12("tupiantupian"+qrCodes.get(i));
				break;
			case 13:
				headData.setInvoicecode13(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode13"));
				headData.setInvoicepic13("tupiantupian"+qrCodes.get(i));
				break;
			case 14:
				headData.setInvoicecode14(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode14"));
				headData.setInvoicepic14("tupiantupian"+qrCodes.get(i));
				break;
			case 15:
				headData.setInvoicecode15(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode15"));
				headData.setInvoicepic15("tupiantupian"+qrCodes.get(i));
				break;
			case 16:
				headData.setInvoicecode16(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode16"));
				headData.setInvoicepic16("tupiantupian"+qrCodes.get(i));
				break;
			case 17:
				headData.setInvoicecode17(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode17"));
				headData.setInvoicepic17("tupiantupian"+qrCodes.get(i));
				break;
			case 18:
				headData.setInvoicecode18(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode18"));
				headData.setInvoicepic18("tupiantupian"+qrCodes.get(i));
				break;
			case 19:
				headData.setInvoicecode19(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode19"));
				headData.setInvoicepic19("tupiantupian"+qrCodes.get(i));
				break;
			case 20:
				headData.setInvoicecode20(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode20"));
				headData.setInvoicepic20("tupiantupian"+qrCodes.get(i));
				break;
			}
		}
		// Returns the same HeadData that was passed in, now carrying the invoice fields.
		return headData;
	}

	/**
	 * Produces the same invoice texts as the HeadData overload, but into a new map keyed by field
	 * name, so there is no twenty-slot limit. The map holds invoicetext, invoicetextmini and
	 * invoicemoney, then one invoicecodeN and invoicepicN pair per QR code. With two codes it ends
	 * with invoicecode1, invoicepic1, invoicecode2 and invoicepic2, seven entries in all.
	 */
	public Map<String,Object> setInvoicecode(Language language,List<String> qrCodes,double invoiceAmount) {
		Map<String,Object> invoiceMap = new HashMap<>();
		// 电子发票
		invoiceMap.put("invoicetext",
				languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),
						"Pleasescanthecodeforinvoice(theamountpaidbysomeofthepaymentmethodcannotissueinvoice)\r\n" + 
						"Accordingtotherelevanttaxlaw,theelectronicinvoicehasthesamelegaleffectasthepaperinvoice.Theinvoicedateoftheelectronicinvoiceisthesameasthedateofapplyingfortheelectronicinvoiceonline.Ifyouneedtheelectronicinvoiceonthesameday,pleasebesuretoapplyfortheelectroniccodeonthedayofconsumption.Theelectronicinvoice"
						+ "QRcodeisvalidforthemonth,pleasekeeptheticketflatwhenscanningthecode."));
		invoiceMap.put("invoicetextmini",
				languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),
						"ElectronicinvoiceQRcode"));
		invoiceMap.put("invoicemoney","("
				+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Invoiceamount")
				+String.format("%.2f", invoiceAmount)+")");
		//多一张发票码就打印一张发票图片
		for (int i = 0; i < qrCodes.size(); i++) {
			// j is the 1-based slot number, used both in the map keys and in the printed label.
			int j = i+1;
			// Unlike the HeadData overload, the label comes from one translation of the key
			// Electronicinvoicecode, with the number appended after translation. Slot 3 is the
			// translated text followed by 3, and a single dictionary entry serves every slot.
			invoiceMap.put("invoicecode"+j, languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Electronicinvoicecode")+j);
			// The key depends only on position, so duplicate QR codes still get separate slots,
			// each with the same prefixed picture text.
			invoiceMap.put("invoicepic"+j,"tupiantupian"+qrCodes.get(i));
		}
		return invoiceMap;
	}

	/**
	  * 获得打印语言
	  */
	@Override
	public Language getPrintLanguage(Printerdevicetypebill ptb){
		// Starts as null so that both a missing binding and a lookup that finds nothing reach the
		// default branch below.
		Language language = null;
		// The binding's langid is looked up only when a binding is given; with a null ptb the DAO
		// is not called at all.
		if(ptb!=null){
			// 获取指定打印机语言
			language = languageDao.getLanguageByid(ptb.getLangid());
		}
		// When no language was found, a new Language with id 1, code zh and country CN is built
		// and returned. It is not passed to any DAO, so it exists only for this print.
		if(language==null){
			language = new Language();
			// 默认中文，打印机语言为空则中文
			language.setLanguageid(1);
			language.setLanguage("zh");
			language.setCountry("CN");
		}
		// Never null, so callers can pass it straight to the translating methods here, which read
		// its codes or id without null checks.
		return language;
	}

	/**
	 * Maps a numeric print type to three query values for the bill-type DAO, pitguid, pibguid and
	 * pibguid58, all passed as strings. Types 1 to 30 are mapped except 24. Any other type,
	 * including 24, 0 and negatives, leaves the map empty and still passes it to the DAO, so the
	 * result then depends entirely on that query.
	 */
	@Override
	public List<Printerdevicetypebill> getPrinterDeviceTypeBill(int type) {
		// 查询条件
		Map<String, Object> map =new HashMap<String,Object>(3);
		// Example: type 15 sets pitguid 2, pibguid 8 and pibguid58 48 before the DAO call; type 28
		// is the only case here with pitguid 10.
		switch (type) {
		case 1:
			map.put("pitguid", "1");//打印机类型父ID
			map.put("pibguid", "1");//打印机类型子ID
			map.put("pibguid58", "41");//打印机类型子ID 58
			// 查询条件end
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
			map.put("pitguid", "1");
			map.put("pibguid", "25");
			map.put("pibguid58", "65");
			break;
		case 26:
			map.put("pitguid", "1");
			map.put("pibguid", "26");
			map.put("pibguid58", "66");
			break;
		case 27:
			map.put("pitguid", "1");
			map.put("pibguid", "38");
			map.put("pibguid58", "78");
			break;
		case 28:
			map.put("pitguid", "10");
			map.put("pibguid", "39");
			map.put("pibguid58", "79");
			break;
		case 29:
			map.put("pitguid", "1");
			map.put("pibguid", "801");
			map.put("pibguid58", "501");
			break;
		case 30:
			map.put("pitguid", "1");
			map.put("pibguid", "802");
			map.put("pibguid58", "502");
			break;
		// Unlisted types land here with an empty map; no exception is raised.
		default:
			break;
		}
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
		// The DAO's list replaces the empty list made on the line above, so the method returns
		// exactly what getByPitWithPib returns.
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
		return printerdevicetypebills;
	}

	/**
	 * Translates a fixed set of Chinese receipt titles by mapping each one to an English
	 * dictionary key and looking that key up for the target language; the checkout bill title, for
	 * example, maps to CheckoutNotice. The language is read only when a title matches. A null name
	 * throws NullPointerException, because switching on a null String does.
	 */
	@SuppressWarnings("Duplicates")
	@Override
	public String translateString(String name, Language language) {
		// Defaulting to the input means a title that matches no case is printed in its original
		// form rather than blank.
		String result=name;
		switch(name){
		case "备用金签收单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Standbycashreceipt");
			break;
		case "取大钞签收单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Receiptforlargebills");
			break;
		case "预结单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"PreorderNotice");
			break;
		case "结账单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"CheckoutNotice");
			break;
		case "沽清单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"GuQingNotice");
			break;
		case "出品任务":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"ProduceTask");
			break;
		case "催菜单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Remindermenu");
			break;
		case "退菜单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Backmenu");
			break;
		case "起菜单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Startmenu");
			break;
		case "海鲜称重任务":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Seafoodweighingtask");
			break;
		case "称重退菜单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"WeighingBackMenu");
			break;
		case "点/加称重单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dot/addWeighingMenu");
			break;
		case "传菜任务":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"PassvegetablesTask");
			break;
		case "值台单任务":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"DutySingleTask");
			break;
		case "收银任务":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Cashiertask");
			break;
		case "菜类起菜单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Startmenufordishes");
			break;
		case "菜类催菜单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Cateringmenu");
			break;
		case "菜品销售统计":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"StatisticsofVegetableSales");
			break;
		// Starred titles are separate cases with their own starred keys, so a title matches only
		// with its exact stars and no extra spaces.
		case "***催菜单***":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Remindermenu***");
			break;
		case "***退菜单***":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Backmenu***");
			break;
		case "***起菜单***":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Startmenu***");
			break;
		case "退菜统计":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Statisticsofvegetablesreturned");
			break;
		case "退菜明细单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Detailedreturnlist");
			break;
		case "账单查询":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Billquery");
			break;
		case "交账单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Billofpayment");
			break;
		case "开钱箱":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Openingacashbox");
			break;
		case "营业日报":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Businessdaily");
			break;
		case "赠送统计表":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Giftstatistics");
			break;
		case "赠菜明细单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"DishgivingDetaillist");
			break;
		case "班结报表":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Shiftreport");
			break;
		case "换台通知单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"ChangeNotice");
			break;
		case "并台通知单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"CombinetableNotice");
			break;
		case "转菜通知单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"TransferDishesNotice");
			break;
		case "值台单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"ValuestationNotice");
			break;
		case "出品单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"ProduceNotice");
			break;
		case "传菜单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Passmenu");
			break;
		case "自取单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Selfpurchaseorder");
			break;
		case "预点自提取餐单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"CheckOut(Carry-outOnline)");
			break;
		case "预点堂食结账单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"CheckOut(Eat-inOnline)");
			break;
		case "菜品时段销售报表":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Foodperiodsalesreport");
			break;
		case "押金单":
			result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Depositform");
			break;
		}
		return result;
	}

	/**
	 * Fills every label field of the given HeadData with the text for the target language,
	 * overwriting earlier values; it returns nothing and works only by mutation. Each field gets
	 * one lookup by a literal English key, colons, stars and leading slashes included, so changing
	 * a key changes the entry fetched. A field added to HeadData stays untranslated until a line
	 * is added here.
	 */
	@SuppressWarnings("Duplicates")
	@Override
	@NotTransactional
	public void translateheadata(HeadData headData, Language language) {
		// Language must be non-null; its language and country codes are read again for each lookup
		// below.
		headData.setStrTable(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Table:"));
		headData.setStrOperator(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Operator:"));
		headData.setStrNumberofguests(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"NumberOfGuests:"));
		headData.setStrTime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Time:"));
		headData.setStrPrinter(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Printer:"));
		headData.setStrSerialnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Serialnumber:"));
		headData.setStrShiftreport(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Shiftreport"));
		headData.setStrOperationincomesummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Operationincomesummary***"));
		headData.setStrOperationdiscountSummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***OperationdiscountSummary***"));
		headData.setStrOperationreceivedamountsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Operationreceivedamountsummary***"));
		headData.setStrRechargereceivedamountsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Rechargereceivedamountsummary***"));
		headData.setStrPaymentmethodsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Paymentmethodsummary***"));
		headData.setStrSignatureofthecashier(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Signatureofthecashier:"));
		headData.setStrReceivedamountsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Operationreceivedamountsummary***"));
		headData.setStrPayer(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Payer:"));
		headData.setStrCollector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Collector:"));
		headData.setStrCashier(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Cashier:"));
		headData.setStrShift(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Shift:"));
		headData.setStrReservefund(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Reservefund:"));
		headData.setStrMergeinto(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Mergeinto"));
		headData.setStrChangeto(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Changeto"));
		headData.setStrBanknotescollector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Banknotescollector:"));
		headData.setStrWithdrawlargesumbanknote(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Withdrawlargesumbanknote:"));
		headData.setStrSignatureofbanknotecollector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Signatureofbanknotecollector:"));
		headData.setStrTransferto(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Transferto"));
		headData.setStrDateofinquiry(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dateofinquiry:"));
		headData.setStrPrintTime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"PrintTime:"));
		headData.setStrDateofstatistics(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dateofstatistics:"));
		headData.setStrHaveanicemeal(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Haveanicemeal!"));
		headData.setStrPhone(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Phone:"));
		headData.setStrAddress(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Address:"));
		headData.setStrMemberconsumptionconfirmation(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Memberconsumptionconfirmation"));
		headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Stationnumber:"));
		headData.setStrBillnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Billnumber:"));
		headData.setStrHandoversummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Handoversummary"));
		headData.setStrAttandent(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Attandent:"));
		headData.setStrOpentabletime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Opentabletime:"));
		headData.setStrCheckouttime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Checkouttime:"));
		headData.setStrTotalconsumption(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Totalconsumption:"));
		headData.setStrReceivableamount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Receivableamount"));
		headData.setStrTotalreceivables(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Totalreceivables:"));
		headData.setStrScanQRcodeforinvoicing(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"ScanQRcodeforinvoicing"));
		headData.setStrNumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Number"));
		headData.setStrDishname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname"));
		headData.setStrQuantity(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Quantity"));
		headData.setStrUnitprice(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Unitprice"));
		headData.setStrAmount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Amount"));
		headData.setStrCheckoutbill(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"//Checkoutbill"));
		headData.setStrOrdermethod(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Ordermethod:"));
		headData.setStrOrdernumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Ordernumber:"));
		headData.setStrThirdpartyplatformorderID(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Third-partyplatformorderID:"));
		headData.setStrContact(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Contact:"));
		headData.setStrContactnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Contactnumber:"));
		headData.setStrDeliveryaddress(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Deliveryaddress:"));
		headData.setStrInvoiceInformation(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"InvoiceInformation:"));
		headData.setStrTaxpayerIdentificationNumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"TaxpayerIdentificationNumber:"));
		headData.setStrOrdertime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Ordertime:"));
		headData.setStrExpectingdeliverytime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Pre-deliverytime:"));
		headData.setStrNotes(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Notes:"));
		headData.setStrServiceline(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Serviceline:"));
		headData.setStrHoteladdress(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Hoteladdress:"));
		headData.setStrDiscount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Discount"));
		headData.setStrTotalreceivedamount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Totalreceivedamount"));
		headData.setStrPaymentmethod(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Paymentmethod"));
		headData.setStrOperationDistrict(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"OperationDistrict:"));
		headData.setStrMealsection(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Mealsection"));
		headData.setStrPresettlementtime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Pre-settlementtime:"));
		headData.setStrTasktypename(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Tasktypename"));
		headData.setStrReceiptname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Receiptname"));
		headData.setStrPrinternumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Printernumber:"));
		headData.setStrPrintercode(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Printercode:"));
		headData.setStrPayableamounts(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Payableamounts"));
		headData.setStrCustomerbill(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"//Customerbill"));
		// These four fields use lowercase or camel-case keys, unlike the Str-prefixed labels
		// above; each key is passed exactly as written.
		headData.setShoptaxno(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"shoptaxno"));
		headData.setHandoverMan(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"handoverMan"));
		headData.setSuccessor(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"successor"));
        headData.setExecutiveDirector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"executiveDirector"));
		//门店名称
		headData.setStrStorename(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Store"));
	}
	
	/**
	 * 多语言，账单明细单菜品名称
	 */
	@SuppressWarnings("Duplicates")
	@Override
	public void translateDishes(List<Billdetailedlist> billdetailedlists, Language language){
		// A null or empty list is left untouched. Otherwise each line is rewritten in place, so
		// the caller's own objects carry the translated names afterwards.
		if(billdetailedlists!=null && billdetailedlists.size()>0){
			// Dish and report-category names go through baseDataTranslate with the numeric
			// language id, a table name, the row id and the current name, so the language must
			// have its id set.
			for(Billdetailedlist billdetailedlist:billdetailedlists){
				//菜品多语言
				billdetailedlist.setDishesname(languageDicService.baseDataTranslate(language.getLanguageid(), "dishes", billdetailedlist.getDishesid(), billdetailedlist.getDishesname()));
				// The practice id is turned into text and split on commas, so one line may carry
				// several practices: "3,5" gives two ids. Each piece must parse as an integer. A
				// space, an empty piece or the text null makes Integer.valueOf throw
				// NumberFormatException, and that stops the loop for every remaining line.
				String[] practiceids = String.valueOf(billdetailedlist.getPracticeid()).split(",");
				String praticename = "";
				for(String prc:practiceids) {
					// One DAO read per id; an id with no stored practice is skipped and adds no
					// separator.
					Practice practice = practiceDao.get(Integer.valueOf(prc));
					if(practice!=null) {
						// The separator is chosen by whether the text built so far is empty, not
						// by position. If the first translated name is empty, the next one is
						// added with no 、 before it. For ids 3,5 with names A and B the result is
						// A、B.
						if("".equals(praticename)) {
							praticename = praticename+languageDicService.baseDataTranslate(language.getLanguageid(), "practice", Integer.parseInt(prc), practice.getPracticename());
						}else {
							praticename = praticename+"、"+languageDicService.baseDataTranslate(language.getLanguageid(), "practice", Integer.valueOf(prc), practice.getPracticename());
						}
					}
				}
				// Stores an empty string when no id matched, replacing any earlier practice name
				// on the line.
				billdetailedlist.setPracticename(praticename);
				// 报表类别多语言
				billdetailedlist.setRcname(languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", billdetailedlist.getRcid(), billdetailedlist.getRcname()));
			}
		}	
	}
	
}
