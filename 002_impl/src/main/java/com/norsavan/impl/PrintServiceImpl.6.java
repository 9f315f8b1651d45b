package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.common.Utils;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that builds the header section of printed bills as JSON, with labels localized to
 * the printer's language.
 */
@Service
public class PrintServiceImpl implements PrintService {
	
	
	@Autowired
	private BusinesslocDao businesslocDao;
	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired
	private OrganizationsDao organizationsDao;
	@Resource(name = "billPriceServiceImpl")
	private BillPriceService billPriceService;
	@Autowired
	private CacheService cacheService;
	@Autowired
	private LanguageDao languageDao;
	@Autowired
	private LanguageDicService languageDicService;

	// 组装打印单据头部数据，返回JSON字符串
	private String getHeadData(Table table, Printerdevicetypebill printerdevicetypebill, Printerdevice printerdeivce, Billlist billlist,
							   List<Billdetailedlist> billdetailedlists, Map<String, Object> priceMap, Userinfo userinfo, int type,
							   int billType,int isnocashboxflag,List<String> qrCodes, int paperType, Printerdevice printerdevice) {
		// 获取打印语言--默认中文打印
		Language language = languageDao.getLanguageByid(printerdeivce.getLangid());
		// A printer whose language id has no row falls back to id 1 with zh/CN. Id 1 is the
		// untranslated path: it skips translateheadata and reads the plain priceMap keys.
		if (language == null) {
			language = new Language();
			language.setLanguageid(1);
			language.setLanguage("zh");
			language.setCountry("CN");
		}
		
		List<Organizations> organizations = new ArrayList<Organizations>();
		organizations = organizationsDao.getAll();

		Userinfo useep = new Userinfo();
		useep = userinfoDao.get(billlist.getUseepid());

		Userinfo payUser = new Userinfo();
		// 付款人信息
		payUser = userinfoDao.get(billlist.getPayuserid());

		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		HeadData headData = new HeadData();
		
		// 翻译头部
		if (language.getLanguageid() != 1) {
			// This runs on the empty HeadData before any field below is set, so every later setter
			// overwrites what it wrote for the same field.
			translateheadata(headData, language);
		}
		
		Businessloc businessloc = new Businessloc();
		businessloc = businesslocDao.get(table.getBlid());
		headData.setGuid(businessloc.getGuid() == null ? "" : businessloc.getGuid());
		headData.setBlname(languageDicService.baseDataTranslate(language.getLanguageid(), "businessloc", businessloc.getBlid(), businessloc.getBlname()));
		// For billType 0 the current time is printed. Otherwise type 1 prints recovetime and any
		// other type prints paytime.
		if (billType != 0) {
			// 根据打印单据类型区分，时间存储内容不同
			if (type == 1) {
				headData.setTime(sp.format(billlist.getRecovetime()));
			} else {
				// 结账时间
				headData.setTime(sp.format(billlist.getPaytime()));
			}
		} else {
			// 当前时间
			headData.setTime(sp.format(new Date()));
		}
		// A member value of 0 prints as blank rather than "0".
		headData.setMember(billlist.getMember() == 0 ? "" : String.valueOf(billlist.getMember()));
		headData.setTaskname(translateString(printerdevicetypebill.getPitaliasname(), language));
		// Bill numbers starting with "3" get the "out" label appended to the post name. billno
		// must be non-empty here, or substring throws.
		if("3".equals(billlist.getBillno().substring(0,1))){
			headData.setPostagename(translateString(printerdevicetypebill.getPibaliasname(), language) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "out"));
		}else {
			headData.setPostagename(translateString(printerdevicetypebill.getPibaliasname(), language));
		}
		
		// 判断该台牌是否是快餐
		if (billlist.getNotype() != null && billlist.getNotype() != 0) {
			headData.setTableno(billlist.getFastfoodno());
			headData.setTablename("");

			// 判断快餐类型
			if (billlist.getNotype() == 1) {
				headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Mealnumber:"));
			}
			
			if (billlist.getNotype() == 2) {
				headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Stationcardnumber:"));
			}
		} else {
			// 堂食
			headData.setTableno(table.getTableno());
			headData.setTablename(languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename()));
		}
		
		// The factual income is the sum of the four amounts, e.g. 100 + 20 + 5 + 10 gives 135.
		headData.setBusinessfactualincome(String.valueOf(
				billlist.getConsume() + billlist.getNoconsume() + billlist.getTeaamount() + billlist.getServiceamount()));
		// This is only the default. When billType is non-zero it is replaced further down by the
		// same count with a "(supplement)" suffix.
		headData.setTargettableno(billlist.getPrintedlines() == 0 ? "" : billlist.getPrintedlines() + "");
		headData.setTargettablename("");

		if (type == 1) {
			headData.setCountnum(billlist.getPrintedlines());
			
			// The self-checkout QR code and its texts appear only when the table has a non-empty
			// tablecode.
			if (table.getTablecode() != null && !table.getTablecode().equals("")) {
				headData.setTablecode("tupiantupian" + table.getTablecode());
				headData.setDiningtime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Self-checkoutQRcode"));
				headData.setSaulpaytext(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Self-checkout,pleasescanthecode,youcanuseAlipayorWeChatscancodetopay,exclusiveonlinespecialoffers,supporttheuseofmemberconsumption+WeChatpayment/Alipaypaymentcheckout"));
			}
			
			if (billlist.getMemberpriceflag() != 1 && billlist.getDstype() != 3) {
				// getMemberPrice gets copies of the detail lines, so changes it makes to the items
				// do not reach the caller's objects. The copy is shallow, so nested objects are
				// still shared.
				List<Billdetailedlist> billdetailedlist_members = new ArrayList<Billdetailedlist>();
				billdetailedlists.forEach(o -> {

					Billdetailedlist billdetailedlist = new Billdetailedlist();
					BeanUtils.copyProperties(o, billdetailedlist);

					billdetailedlist_members.add(billdetailedlist);
				});

				Map<String, Double> map = billPriceService.getMemberPrice(billdetailedlist_members, 0);
				// The map must contain "pricediff", since unboxing a missing value throws. A tip
				// is printed only for a non-zero difference, formatted to two decimals, e.g. 12.5
				// prints as "12.50".
				double x = map.get("pricediff");
				if (x != 0) {
					headData.setZdremark(
							languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Tips:Youcanenjoythemembershippricewhenyouapplyformembercard.") + String.format("%.2f", x)
							+ languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan") + "!");

				}
			}
		} else {
			headData.setCountnum(billlist.getPaylines());
			headData.setPrintlines(billlist.getPrintedlines());
			headData.setZdremark((billlist.getBillremark() == null || billlist.getBillremark().equals("")) ? ""
					: languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Notes:") + billlist.getBillremark());
			
			// The cash-box flag is carried only for billType 0. Otherwise HeadData keeps its
			// default.
			if (billType==0){
				headData.setIsnocashboxflag(isnocashboxflag);
			}
			
			// The invoice text and amount are printed only when at least one QR code is given.
			if (!Utils.isListNull(qrCodes)) {
				headData.setInvoicetext(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Pleasescanthecodeforinvoice(theamountpaidbysomeofthepaymentmethodcannotissueinvoice)\r\n"
								+ "Accordingtotherelevanttaxlaw,theelectronicinvoicehasthesamelegaleffectasthepaperinvoice.Theinvoicedateoftheelectronicinvoiceisthesameasthedateofapplyingfortheelectronicinvoiceonline.Ifyouneedtheelectronicinvoiceonthesameday,pleasebesuretoapplyfortheelectroniccodeonthedayofconsumption.TheelectronicinvoiceQRcodeisvalidforthemonth,pleasekeeptheticketflatwhenscanningthecode."));
				headData.setInvoicetextmini(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ElectronicinvoiceQRcode"));
				headData.setInvoicemoney("(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Invoiceamount") + String.format("%.2f", billlist.getGrantinvoice()) + ")");
				
				// The list index maps to slot i + 1. Only the first ten codes have slots, and any
				// beyond ten are ignored without error.
				for (int i = 0; i < qrCodes.size(); i++) {
					switch (i + 1){
						case 1:
							headData.setInvoicecode1(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Electronicinvoicecode1"));
							headData.setInvoicepic1("tupiantupian"+ qrCodes.get(i));
							break;
						case 2:
							headData.setInvoicecode2(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Electronicinvoicecode2"));
							headData.setInvoicepic2("tupiantupian"+ qrCodes.get(i));
							break;
						case 3:
							headData.setInvoicecode3(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Electronicinvoicecode3"));
							headData.setInvoicepic3("tupiantupian"+ qrCodes.get(i));
							break;
						case 4:
							headData.setInvoicecode4(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Electronicinvoicecode4"));
							headData.setInvoicepic4("tupiantupian"+ qrCodes.get(i));
							break;
						case 5:
							headData.setInvoicecode5(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Electronicinvoicecode5"));
							headData.setInvoicepic5("tupiantupian"+ qrCodes.get(i));
							break;
						case 6:
							headData.setInvoicecode6(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Electronicinvoicecode6"));
							headData.setInvoicepic6("tupiantupian"+ qrCodes.get(i));
							break;
						case 7:
							headData.setInvoicecode7(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Electronicinvoicecode7"));
							headData.setInvoicepic7("tupiantupian"+ qrCodes.get(i));
							break;
						case 8:
							headData.setInvoicecode8(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Electronicinvoicecode8"));
							headData.setInvoicepic8("tupiantupian"+ qrCodes.get(i));
							break;
						case 9:
							headData.setInvoicecode9(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Electronicinvoicecode9"));
							headData.setInvoicepic9("tupiantupian"+ qrCodes.get(i));
							break;
						case 10:
							headData.setInvoicecode10(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Electronicinvoicecode10"));
							headData.setInvoicepic10("tupiantupian"+ qrCodes.get(i));
							break;
					}
				}
			}
			
			// The evaluation QR is generated from the URL here, unlike the invoice codes, which
			// arrive already encoded.
			if (!StringUtils.isEmpty(billlist.getEvaluateurl())){
				headData.setEvaluatetextmini(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Wesincerelyinviteyoutoevaluatethisconsumption.AfterscanningtheQRcodebelow,youwillreceiveagenerousreward.Youcanviewtherewarddetailsbyscanningthecode."));
				headData.setEvaluatetext(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ConsumptionevaluationQRcode"));
				headData.setEvaluatepic("tupiantupian"+ InvoiceServiceImpl.getQrTobase64Code(billlist.getEvaluateurl()));
			}

		}

		if (billType!= 0) {
			headData.setTargettableno(billlist.getPrintedlines() == 0 ? ""
					: billlist.getPrintedlines() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(supplement)"));
		}

		// More than one pay line marks the bill as reversed.
		headData.setMoneyepno(billlist.getPaylines() > 1 ? languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(reverse)") : "");
		
		// 判断是否是快餐--数据清空
		if (billlist.getNotype() != null && billlist.getNotype() != 0) {
			// 清空数据
			headData.setStrOpentabletime("");
			headData.setStrAttandent("");
			headData.setStrNumberofguests("");
			headData.setMember("");
			headData.setTableno(billlist.getFastfoodno());
			headData.setTablename("");
			
			// 判断快餐类型
			if (billlist.getNotype() == 1) {
				headData.setStrTable(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Mealnumber:"));
			}
			
			if (billlist.getNotype() == 2) {
				headData.setStrTable(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Stationcardnumber:"));
			}
		} else {
			// 堂食
			headData.setMoneyepname(sp.format(billlist.getDatetime()));
			headData.setUseepno(useep.getEpno());
			headData.setUseepname(useep.getEpname());
		}
		
		// Without a recorded payer, the operator passed in as userinfo is printed instead.
		headData.setEpno(payUser == null ? userinfo.getEpno() : payUser.getEpno());
		headData.setEpname(payUser == null ? userinfo.getEpname() : payUser.getEpname());
		headData.setBillno(billlist.getBillno());

		// priceMap keys follow language id: id 1 reads bare keys, others append the id. For id 2,
		// "memberInfo" becomes "memberInfo2" and "memberInfo58" becomes "memberInfo582". A
		// paperType other than 58 or 80 leaves memberinfo, otherconsume, preferential and payinfo
		// unset.
		if (language.getLanguageid() == 1) {
			// 中文环境
			if (paperType == 58) {
				// 58小票
				headData.setMemberinfo(
						(String) priceMap.get("memberInfo58") == null ? ""
								: (String) priceMap.get("memberInfo58"));
				headData.setOtherconsume((String) priceMap.get("otherconsume58"));
				headData.setPreferential((String) priceMap.get("preferential58"));
				headData.setPayinfo((String) priceMap.get("payinfo58"));
			}else if(paperType == 80){
				headData.setMemberinfo((String) priceMap.get("memberInfo") == null ? ""
						: (String) priceMap.get("memberInfo"));
				headData.setOtherconsume((String) priceMap.get("otherconsume"));
				headData.setPreferential((String) priceMap.get("preferential"));
				headData.setPayinfo((String) priceMap.get("payinfo"));
				//判断是否显示单品优惠或消费合计
				if(cacheService.getParameterSetting().getIsprint() != 1) {
					//有单品优惠显示
					if (StringUtils.isEmpty(headData.getPreferential())) {
						headData.setPreferential((String)priceMap.get("preferential_single"));
					} else if(!StringUtils.isEmpty((String) priceMap.get("preferential_single"))) {
						headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String) priceMap.get("preferential_single")));
					}
					
					//显示消费合计
					if (StringUtils.isEmpty(headData.getPreferential())) {
						headData.setPreferential((String)priceMap.get("xiaofeiHeji"));
					} else {
						headData.setPreferential(((String) priceMap.get("xiaofeiHeji")).concat("\r\n").concat(headData.getPreferential()));
					}
					
					if (!StringUtils.isEmpty((String) priceMap.get("preferential_notmember"))) {
						headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String) priceMap.get("preferential_notmember")));
					}
				}else {    //不显示单品优惠或消费合计
					//其他消费
						headData.setOtherconsume((String) priceMap.get("otherconsume_single"));
					//合并会员优惠和其他优惠
					if (!StringUtils.isEmpty((String) priceMap.get("preferential_member"))) {
						headData.setPreferential((String) priceMap.get("preferential_member"));
						if (!StringUtils.isEmpty((String) priceMap.get("preferential"))) {
							headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String) priceMap.get("preferential")));
						}
					}
					
					//应收合计显示
					if(StringUtils.isEmpty(headData.getPreferential())) {
						// jineHeji always ends up as the first line. It must be present when
						// preferential is non-empty, since concat is called on it.
						headData.setPreferential((String) priceMap.get("jineHeji"));
					}else {
						headData.setPreferential(((String) priceMap.get("jineHeji")).concat("\r\n").concat(headData.getPreferential()));
					}
				}
			}
			
			headData.setReceivableprice(String.valueOf(billlist.getTotalconsume()));
			// Hotel name, phone and address come from the first organization only, so getAll must
			// return at least one row. Null fields print as blank.
			headData.setHotelname(organizations.get(0).getOgnname() == null ? "" : organizations.get(0).getOgnname());
			headData.setHoteltel(organizations.get(0).getOgntel() == null ? "" : organizations.get(0).getOgntel());
			headData.setHoteladdress(organizations.get(0).getOgnadd() == null ? "" : organizations.get(0).getOgnadd());

			// This overwrites the target table name blanked earlier, and may set it to null when
			// the key is absent.
			headData.setTargettablename((String) priceMap.get("candiscount"));
			headData.setPicdata(1);
		} else {
			// 非中文环境
			if (paperType == 58) {
				headData.setMemberinfo(
						(String) priceMap.get("memberInfo58" + language.getLanguageid()) == null ? ""
								: (String) priceMap.get("memberInfo58" + language.getLanguageid()));
				headData.setOtherconsume((String) priceMap.get("otherconsume58" + language.getLanguageid()));
				headData.setPreferential((String) priceMap.get("preferential58" + language.getLanguageid()));
				headData.setPayinfo((String) priceMap.get("payinfo58" + language.getLanguageid()));
			}else if(paperType == 80){
				headData.setMemberinfo((String) priceMap.get("memberInfo" + language.getLanguageid()) == null ? ""
						: (String) priceMap.get("memberInfo" + language.getLanguageid()));
				headData.setOtherconsume((String) priceMap.get("otherconsume" + language.getLanguageid()));
				headData.setPreferential((String) priceMap.get("preferential" + language.getLanguageid()));
				headData.setPayinfo((String) priceMap.get("payinfo" + language.getLanguageid()));
				
				//判断是否显示单品优惠或消费合计
				if(cacheService.getParameterSetting().getIsprint() != 1) {
					//有单品优惠显示
					if (StringUtils.isEmpty(headData.getPreferential())) {
						headData.setPreferential((String)priceMap.get("preferential_single" + language.getLanguageid()));
					} else if(!StringUtils.isEmpty((String) priceMap.get("preferential_single" + language.getLanguageid()))) {
						headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String) priceMap.get("preferential_single" + language.getLanguageid())));
					}
					
					//显示消费合计
					if (StringUtils.isEmpty(headData.getPreferential())) {
						headData.setPreferential((String)priceMap.get("xiaofeiHeji" + language.getLanguageid()));
					} else {
						headData.setPreferential(((String) priceMap.get("xiaofeiHeji" + language.getLanguageid())).concat("\r\n").concat(headData.getPreferential()));
					}
					
					if (!StringUtils.isEmpty((String) priceMap.get("preferential_notmember" + language.getLanguageid()))) {
						headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String) priceMap.get("preferential_notmember" + language.getLanguageid())));
					}
				}else {    //不显示单品优惠或消费合计
					//其他消费
					headData.setOtherconsume((String) priceMap.get("otherconsume_single" + language.getLanguageid()));
					//合并会员优惠和其他优惠
					if (!StringUtils.isEmpty((String) priceMap.get("preferential_member" + language.getLanguageid()))) {
						headData.setPreferential((String) priceMap.get("preferential_member" + language.getLanguageid()));
						if (!StringUtils.isEmpty((String) priceMap.get("preferential" + language.getLanguageid()))) {
							headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String) priceMap.get("preferential" + language.getLanguageid())));
						}
					}
					//应收合计显示
					if(StringUtils.isEmpty(headData.getPreferential())) {
						headData.setPreferential((String) priceMap.get("jineHeji" + language.getLanguageid()));
					}else {
						headData.setPreferential(((String) priceMap.get("jineHeji" + language.getLanguageid())).concat("\r\n").concat(headData.getPreferential()));
					}
				}
			}
			
			headData.setReceivableprice(String.valueOf(billlist.getTotalconsume()));
			headData.setHotelname(organizations.get(0).getOgnname() == null ? "" : organizations.get(0).getOgnname());
			headData.setHoteltel(organizations.get(0).getOgntel() == null ? "" : organizations.get(0).getOgntel());
			headData.setHoteladdress(organizations.get(0).getOgnadd() == null ? "" : organizations.get(0).getOgnadd());
			headData.setTargettablename((String) priceMap.get("candiscount" + language.getLanguageid()));
			headData.setPicdata(1);
		}

		// 类型备注
		headData.setCategoryremark("");
		
		// 判断是否有结账二维码
		if (priceMap.get("checkoutorprecode") != null && !priceMap.get("checkoutorprecode").equals("")) {
			headData.setCheckoutorprecode("tupiantupian" + priceMap.get("checkoutorprecode").toString());
		}

		ObjectMapper mapper = new ObjectMapper();
		String jsonString;

		// A serialization failure returns an empty string instead of throwing, so callers must
		// treat "" as no header.
		try {
			jsonString = mapper.writeValueAsString(headData);
		} catch (JsonProcessingException e) {
			jsonString = "";
		}

		return jsonString;
	}

}
