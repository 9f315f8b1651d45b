package com.norsavan.impl;

import com.norsavan.bean.PaymentListReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.Billlist;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Language;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Parametersetting;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PreCheckPrintService;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that lays out the consumption, discount and total text blocks of a pre-check
 * receipt. It builds three column layouts and writes them into the map the caller passes in.
 */
@Service
public class PreCheckPrintServiceImpl implements PreCheckPrintService {

	@Autowired
	private DiscountschemeDao discountschemeDao;
	@Autowired
	private MarketingprogramDao marketingprogramDao;
	@Autowired
	private CacheService cacheService;
	@Autowired
	private LanguageDicService languageDicService;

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
			priceMap.put("otherconsume58" + language.getLanguageid(), otherconsume58);
			priceMap.put("otherconsume582" + language.getLanguageid(), otherconsume582);
			priceMap.put("preferential58" + language.getLanguageid(), preferential58);
			priceMap.put("preferential582" + language.getLanguageid(), preferential582);
			priceMap.put("jineHeji" + language.getLanguageid(), jineHeji);
			priceMap.put("jineHeji582" + language.getLanguageid(), jineHeji582);
			priceMap.put("xiaofeiHeji" + language.getLanguageid(), xiaofeiHeji);
			
			priceMap.put("preferential_member"+ language.getLanguageid(), preferential_member);
			priceMap.put("preferential_notmember"+ language.getLanguageid(), preferential_notmember);
		}
	}
}
