package com.norsavan.impl;
import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.model.Billshift;
import com.norsavan.model.Language;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds printable shift report text, with labels and payment names translated through
 * LanguageDicService.
 */
@Service
public class PrintServiceImpl implements PrintService {
	Logger logger = LoggerFactory.getLogger(PrintServiceImpl.class);
	@Autowired
	private BillDao billDao;

	@Autowired
	private  LanguageDicService languageDicService;

	/**
	 *多语言优惠信息
	 * Builds the preferential (discount) summary of a shift, in the standard and the narrow 58mm layouts.
	 */
	private Map<String, String> getPreferentialInfo(Language defaultLang, Billshift shift, List<ShiftPriceBean> shiftPriceBeans, Map<String, List<Integer>> userMap, int isprintsummary, Integer datatype) {
		logger.info("多语言打印=====================优免汇总");
		// Line widths handed to ComputeUtil.getBlank: 40 for the standard layout, 32 for the 58mm
		// one. The padding is computed over the label and the formatted amount together.
		int size = 40;
		int size58 = 32;
		StringBuffer preferential = new StringBuffer();
		StringBuffer preferential58 = new StringBuffer();
		Language language = new Language();
		// With no default language the lookups fall back to zh/CN with languageid 1, which
		// baseDataTranslate uses for payment names.
		if (defaultLang == null){
			language.setCountry("CN");
			language.setLanguage("zh");
			language.setLanguageid(1);
		}else{
			language = defaultLang;
		}
		Map<String,Object> jMap = new HashMap<>();
		jMap.put("paydate", shift.getPaydate());
		jMap.put("payshift", shift.getShift());
		jMap.put("payuser", shift.getUseepid());
		jMap.put("usershiftList", userMap);
		jMap.put("isprintsummary", isprintsummary);
		// A null datatype is sent to the query as 0.
		jMap.put("datatype", datatype==null?0:datatype.intValue());
		// This bean supplies the fixed category amounts and the starting totalDiscount, and the
		// payment loop below adds to it in place.
		ShiftPriceBean shiftPriceBean = billDao.getDiscountForShiftReport(jMap);
		// Each fixed category prints only when its amount is not exactly 0.0, so negative amounts
		// still print. The same label key feeds both the text and the padding; if they differ the
		// amount column shifts.
		if (shiftPriceBean.getSpecialoffer() != 0.0) {
			preferential.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Specialoffer"));
			String blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Specialoffer")+String.format("%.2f", shiftPriceBean.getSpecialoffer()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getSpecialoffer())+"\r\n");
			preferential58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Specialoffer"));
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Specialoffer")+String.format("%.2f", shiftPriceBean.getSpecialoffer()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getSpecialoffer())+"\r\n");
		}
		if (shiftPriceBean.getFreeAmount() != 0.0) {
			preferential.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Preferential"));
			String blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Preferential")+String.format("%.2f", shiftPriceBean.getFreeAmount()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getFreeAmount())+"\r\n");
			preferential58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Preferential"));
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Preferential")+String.format("%.2f", shiftPriceBean.getFreeAmount()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getFreeAmount())+"\r\n");
		}
		if (shiftPriceBean.getDanDiscountAmount() != 0.0) {
			preferential.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Singleproductdiscount"));
			String blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Singleproductdiscount")+String.format("%.2f", shiftPriceBean.getDanDiscountAmount()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getDanDiscountAmount())+"\r\n");
			preferential58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Singleproductdiscount"));
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Singleproductdiscount")+String.format("%.2f", shiftPriceBean.getDanDiscountAmount()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getDanDiscountAmount())+"\r\n");
		}
		if (shiftPriceBean.getPriceDiff() != 0.0) {
			preferential.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Memberpricediscount"));
			String blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Memberpricediscount")+String.format("%.2f", shiftPriceBean.getPriceDiff()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getPriceDiff())+"\r\n");
			preferential58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Memberpricediscount"));
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Memberpricediscount")+String.format("%.2f", shiftPriceBean.getPriceDiff()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getPriceDiff())+"\r\n");
		}
		if (shiftPriceBean.getDiscountAmount1() != 0.0) {
			preferential.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Orderdiscount"));
			String blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Orderdiscount")+String.format("%.2f", shiftPriceBean.getDiscountAmount1()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getDiscountAmount1())+"\r\n");
			preferential58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Orderdiscount"));
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Orderdiscount")+String.format("%.2f", shiftPriceBean.getDiscountAmount1()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getDiscountAmount1())+"\r\n");
		}
		if (shiftPriceBean.getDiscountAmount2() != 0.0) {
			preferential.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Fullreductionspecialoffer"));
			String blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Fullreductionspecialoffer")+String.format("%.2f", shiftPriceBean.getDiscountAmount2()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getDiscountAmount2())+"\r\n");
			preferential58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Fullreductionspecialoffer"));
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Fullreductionspecialoffer")+String.format("%.2f", shiftPriceBean.getDiscountAmount2()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getDiscountAmount2())+"\r\n");
		}
		if (shiftPriceBean.getChangeAmount() != 0.0) {
			preferential.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Zeroing"));
			String blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Zeroing") + String.format("%.2f", shiftPriceBean.getChangeAmount()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getChangeAmount()) + "\r\n");
			preferential58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Zeroing"));
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Zeroing") + String.format("%.2f", shiftPriceBean.getChangeAmount()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getChangeAmount()) + "\r\n");
		}
		if (shiftPriceBean.getBuyagainamount() != 0.0) {
			preferential.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Buyingpreferences"));
			String blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Buyingpreferences") + String.format("%.2f", shiftPriceBean.getBuyagainamount()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getBuyagainamount()) + "\r\n");
			preferential58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Buyingpreferences"));
			blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Buyingpreferences") + String.format("%.2f", shiftPriceBean.getBuyagainamount()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getBuyagainamount()) + "\r\n");
		}
		for (ShiftPriceBean shiftPriceBean2 : shiftPriceBeans) {
			String pmname = "";
			double amount = 0;
			// Rows whose pmtype is 4 or whose pmid is 1 take the else branch below; every other
			// payment is split by whether its pmid is 1003.
			if (shiftPriceBean2.getPmtype() != 4 && shiftPriceBean2.getPmid() != 1) {
				if (shiftPriceBean2.getPmid() == 1003) {
					pmname = languageDicService.baseDataTranslate(language.getLanguageid(),"payment",shiftPriceBean2.getPmid(),shiftPriceBean2.getPmname()) +languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Preferential");
					// Freepay is held in hundredths, so 1250 prints as 12.50; for pmid 1003 only
					// this free part counts, not amount minus stored pay.
					amount = shiftPriceBean2.getFreepay() / 100.0;
				} else {
					// Amount is already in units while storedpay is in hundredths: amount 50.00
					// with storedpay 3000 gives 20.00.
					amount = ComputeUtil.sub(shiftPriceBean2.getAmount(), shiftPriceBean2.getStoredpay() / 100.0);
					// The Preferential suffix marks paytype 1 rows whose shishoupercent is not
					// exactly 100; all other rows print the bare translated payment name.
					if (shiftPriceBean2.getPaytype() == 1 && shiftPriceBean2.getShishoupercent() != 100.0)
						pmname = languageDicService.baseDataTranslate(language.getLanguageid(),"payment",shiftPriceBean2.getPmid(),shiftPriceBean2.getPmname()) +languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Preferential");
					else
						pmname = languageDicService.baseDataTranslate(language.getLanguageid(),"payment",shiftPriceBean2.getPmid(),shiftPriceBean2.getPmname());
				}
			} else {
				pmname = languageDicService.baseDataTranslate(language.getLanguageid(),"payment",shiftPriceBean2.getPmid(),shiftPriceBean2.getPmname()) +languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Preferential");
				// With no stored pay the row yields 0 and is skipped below; otherwise it is amount
				// minus storedpay/100, as in the branch above.
				amount = shiftPriceBean2.getStoredpay() == 0 ? 0.00:ComputeUtil.sub(shiftPriceBean2.getAmount(), shiftPriceBean2.getStoredpay() / 100.0);
			}
			if (amount != 0.0) {
				// Names are cut by character count, to 16 on the standard layout and 12 on the
				// 58mm one, so a 20-character name keeps its first 16 or 12 characters. The
				// padding is computed from the cut name, so both places must use the same cut.
				preferential.append((pmname.length() > 16) ? pmname.substring(0, 16):(pmname));
				String blankStr = ComputeUtil.getBlank(((pmname.length() > 16) ? pmname.substring(0, 16):pmname)+String.format("%.2f", amount), size);
				preferential.append(blankStr);
				preferential.append(String.format("%.2f", amount)+"\r\n");
				preferential58.append((pmname.length() > 12) ? pmname.substring(0, 12):(pmname));
				blankStr = ComputeUtil.getBlank(((pmname.length() > 12) ? pmname.substring(0, 12):pmname)+String.format("%.2f", amount), size58);
				preferential58.append(blankStr);
				preferential58.append(String.format("%.2f", amount)+"\r\n");
				// Only payment rows are added here; the fixed categories above are printed but
				// never added, so the Total line is the DAO's totalDiscount plus these rows.
				shiftPriceBean.setTotalDiscount(shiftPriceBean.getTotalDiscount() + amount);
			}
		}
		// The Total line is always written, even when no category or payment row printed, so the
		// result is never empty.
		preferential.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Total:"));
		String blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Total:")+String.format("%.2f", shiftPriceBean.getTotalDiscount()), size);
		preferential.append(blankStr);
		preferential.append(String.format("%.2f", shiftPriceBean.getTotalDiscount())+"\r\n");
		preferential58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Total:"));
		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Total:")+String.format("%.2f", shiftPriceBean.getTotalDiscount()), size58);
		preferential58.append(blankStr);
		preferential58.append(String.format("%.2f", shiftPriceBean.getTotalDiscount())+"\r\n");
		String preferential_ = "";
		String preferential58_ ="";
		// The Total line always ends in \r\n, so this only drops the final line break and the
		// empty defaults above are never returned.
		if(preferential.toString().endsWith("\r\n")){
			preferential_ = preferential.substring(0,preferential.length() -2);
		}
		if(preferential58.toString().endsWith("\r\n")){
			preferential58_ = preferential58.substring(0,preferential58.length() - 2);
		}
		// Callers read the standard text under "preferential" and the 58mm text under
		// "preferential58".
		Map<String,String> map = new HashMap<>();
		map.put("preferential",preferential_);
		map.put("preferential58",preferential58_);
		return map;
	}

}
