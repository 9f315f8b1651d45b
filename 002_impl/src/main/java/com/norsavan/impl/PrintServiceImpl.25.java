package com.norsavan.impl;

import com.norsavan.bean.CityPaymentForShift;
import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.model.Language;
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

@Service
public class PrintServiceImpl implements PrintService {
	Logger logger = LoggerFactory.getLogger(PrintServiceImpl.class);

	@Autowired
	private LanguageDicService languageDicService;

	/**
	 * Builds two aligned text tables from the payments, one wide and one narrow, and returns them
	 * under "memberinfo" and "memberinfo58". An empty list still yields the header row plus a
	 * total row of 0 and 0.00.
	 */
	private Map<String, String> getMemberinfo(Language l,
			List<CityPaymentForShift> cityPayments) {
		logger.info("多语言打印=====================getMemberinfo");
		StringBuffer payinfo = new StringBuffer();
		StringBuffer payinfo58 = new StringBuffer();
		Language language = new Language();
		// A null language falls back to zh/CN with languageid 1, so every label lookup below has a
		// language and country.
		if (l == null) {
			language.setCountry("CN");
			language.setLanguage("zh");
			language.setLanguageid(1);
		} else {
			language = l;
		}
		List<ShiftPriceBean> shiftPriceBeans = new ArrayList<ShiftPriceBean>();
		// Payments with the same pmid are merged into one row: amounts and counts are summed, and
		// name and types come from the first payment seen.
		for (CityPaymentForShift cityPayment : cityPayments) {
			boolean flag = false;
			if (shiftPriceBeans == null || shiftPriceBeans.size() == 0) {
			} else {
				for (ShiftPriceBean model : shiftPriceBeans) {
					if (model.getPmid() == cityPayment.getPmid()) {
						model.setAmount(model.getAmount()
								+ cityPayment.getAmount());
						model.setPayCount(model.getPayCount()
								+ cityPayment.getPaycount());
						// Storedpay is the amount times 100, cast to int, which truncates toward
						// zero. When merging, each payment is truncated on its own before adding,
						// so the sum can differ from truncating the merged amount.
						model.setStoredpay((int) (model.getStoredpay() + cityPayment
								.getAmount() * 100));
						flag = true;
					}
				}
			}
			if (!flag) {
				ShiftPriceBean pay = new ShiftPriceBean();
				pay.setAmount(cityPayment.getAmount());
				pay.setPmname(cityPayment.getPmname());
				pay.setPmtype(cityPayment.getPmtype());
				pay.setPayCount(cityPayment.getPaycount());
				pay.setPaytype(cityPayment.getPaytype());
				pay.setPmid(cityPayment.getPmid());
				pay.setStoredpay((int) (cityPayment.getAmount() * 100));
				shiftPriceBeans.add(pay);
			}
		}
		boolean falg = false;
		String blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"), 18);
		payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"));
		payinfo.append(blankStr);

		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billamount"), 22);
		payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofbills"));
		payinfo.append(blankStr);

		payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"));
		payinfo.append("\r\n");

		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"), 14);
		payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"));
		payinfo58.append(blankStr);

		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billamount"), 18);
		payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofbills"));
		payinfo58.append(blankStr);

		payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"));
		payinfo58.append("\r\n");
		int totalCount = 0;
		double totalAmount = 0;
		for (ShiftPriceBean shiftPriceBean : shiftPriceBeans) {
			String pmname = shiftPriceBean.getPmname();
			double amount = shiftPriceBean.getAmount();
			// Rows with a negative merged amount are left out of both tables and of the totals. A
			// zero amount is still printed.
			if (amount < 0) {
				continue;
			}
			totalCount += shiftPriceBean.getPayCount();
			totalAmount += amount;

			// The wide table cuts names to 9 characters and uses column widths 18 and 22. For
			// example, "AlipayWallet" prints as "AlipayWal".
			blankStr = ComputeUtil.getBlank(
					pmname.length() > 9 ? pmname.substring(0, 9) : pmname, 18);
			payinfo.append(pmname.length() > 9 ? pmname.substring(0, 9) : pmname);
			payinfo.append(blankStr);

			// One gap goes between count and amount, sized from both texts together. Count 3 and
			// amount 12.5 pass "312.50" (6 characters) with width 22, so the amount's position
			// moves with the count's length.
			blankStr = ComputeUtil.getBlank(""
					+ shiftPriceBean.getPayCount()
					+ String.format("%.2f", amount), 22);
			payinfo.append(shiftPriceBean.getPayCount());
			payinfo.append(blankStr);
			payinfo.append(String.format("%.2f", amount));
			payinfo.append("\r\n");

			// The narrow "58" table uses the same layout with names cut to 7 characters and widths
			// 14 and 18.
			blankStr = ComputeUtil.getBlank(
					pmname.length() > 7 ? pmname.substring(0, 7) : pmname, 14);
			payinfo58.append(pmname.length() > 7 ? pmname.substring(0, 7)
					: pmname);
			payinfo58.append(blankStr);

			blankStr = ComputeUtil.getBlank(""
					+ shiftPriceBean.getPayCount()
					+ String.format("%.2f", amount), 18);
			payinfo58.append(shiftPriceBean.getPayCount());
			payinfo58.append(blankStr);
			payinfo58.append(String.format("%.2f", amount));
			payinfo58.append("\r\n");
		}

		// This method looks up the label key "Total:", while getPayinfoall uses "Total".
		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total:"), 18);
		payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total:"));
		payinfo.append(blankStr);
		blankStr = ComputeUtil.getBlank(totalCount + ""
				+ String.format("%.2f", totalAmount), 22);
		payinfo.append(totalCount);
		payinfo.append(blankStr);
		payinfo.append(String.format("%.2f", totalAmount));
		payinfo.append("\r\n");

		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total:"), 14);
		payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total:"));
		payinfo58.append(blankStr);
		blankStr = ComputeUtil.getBlank(totalCount + ""
				+ String.format("%.2f", totalAmount), 18);
		payinfo58.append(totalCount);
		payinfo58.append(blankStr);
		payinfo58.append(String.format("%.2f", totalAmount));
		payinfo58.append("\r\n");
		String payinfo_ = "";
		String payinfo58_ = "";
		// The total row always ends in "\r\n", so this branch always runs and the stored text
		// never ends with a line break.
		if (payinfo.toString().endsWith("\r\n")) {
			payinfo_ = payinfo.substring(0, payinfo.length() - 2);// 去掉最后一个换行
		}
		if (payinfo58.toString().endsWith("\r\n")) {
			payinfo58_ = payinfo58.substring(0, payinfo58.length() - 2);// 去掉最后一个换行
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberinfo", payinfo_);
		map.put("memberinfo58", payinfo58_);
		return map;
	}

	/**
	 * Same two-table layout as getMemberinfo, returned under "payinfoall" and "payinfoall58". Rows
	 * are not merged here, and names are translated per languageid. The caller's shiftPriceBeans
	 * list is changed in place when the draw money is added.
	 */
	private Map<String, String> getPayinfoall(Language l, double drawMoney,
			List<ShiftPriceBean> shiftPriceBeans, int beiyongjincount, int qudachaocount) {
		logger.info("多语言打印=====================getPayinfoall");
		Language language = new Language();
		if (l == null) {
			language.setCountry("CN");
			language.setLanguage("zh");
			language.setLanguageid(1);
		} else {
			language = l;
		}
		StringBuffer payinfo = new StringBuffer();
		StringBuffer payinfo58 = new StringBuffer();
		boolean falg = false;
		String blankStr = "";
		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"), 18);
		payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"));
		payinfo.append(blankStr);

		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billamount"), 22);
		payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofbills"));
		payinfo.append(blankStr);

		payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"));
		payinfo.append("\r\n");

		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"), 14);
		payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"));
		payinfo58.append(blankStr);

		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billamount"), 18);
		payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofbills"));
		payinfo58.append(blankStr);

		payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"));
		payinfo58.append("\r\n");
		int totalCount = 0;
		double totalAmount = 0;
		// drawMoney and both counts are used only when at least one count is positive. Otherwise
		// drawMoney is ignored.
		if (beiyongjincount > 0 || qudachaocount > 0) {

			// 添加备用金统计
			if (shiftPriceBeans == null || shiftPriceBeans.size() == 0) {
				// With no rows, a single pmid 3 row labelled with the "Cash" message carries
				// drawMoney and the summed counts.
				ShiftPriceBean shiftPriceBean = new ShiftPriceBean();
				shiftPriceBean.setPmname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Cash"));
				shiftPriceBean.setAmount(drawMoney);
				shiftPriceBean.setPmtype(1);
				shiftPriceBean.setPaytype(1);
				shiftPriceBean.setPmid(3);
				shiftPriceBean.setPayCount(beiyongjincount+qudachaocount);
				shiftPriceBean.setIscitypayment(0);
				shiftPriceBean.setStoredpay((int) (drawMoney * 100));
				shiftPriceBeans.add(shiftPriceBean);
			} else {
				int q = 0;
				// Every row with pmid 3 gets drawMoney and both counts added, not just the first
				// one.
				for (ShiftPriceBean shiftPriceBean : shiftPriceBeans) {
					if (shiftPriceBean.getPmid() == 3) {
						shiftPriceBean.setAmount(ComputeUtil.add(
								shiftPriceBean.getAmount(), drawMoney));
						shiftPriceBean.setPayCount(shiftPriceBean.getPayCount()
								+ beiyongjincount+qudachaocount);
						// Storedpay is recomputed from the new total amount, not incremented, and
						// is truncated by the int cast.
						shiftPriceBean
								.setStoredpay((int) (shiftPriceBean.getAmount() * 100));
						q = 1;
					}
				}
				// No pmid 3 row was found, so one is appended with the same fields as the
				// empty-list case.
				if(q == 0){
					ShiftPriceBean shiftPriceBean = new ShiftPriceBean();
					shiftPriceBean.setPmname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Cash"));
					shiftPriceBean.setAmount(drawMoney);
					shiftPriceBean.setPmtype(1);
					shiftPriceBean.setPaytype(1);
					shiftPriceBean.setPmid(3);
					shiftPriceBean.setPayCount(beiyongjincount+qudachaocount);
					shiftPriceBean.setIscitypayment(0);
					shiftPriceBean.setStoredpay((int) (drawMoney * 100));
					shiftPriceBeans.add(shiftPriceBean);
				}
			}
		}
		for (ShiftPriceBean shiftPriceBean : shiftPriceBeans) {
			// The printed name comes from baseDataTranslate for the row's pmid, with the stored
			// pmname passed along. Truncation below applies to that returned text.
			String pmname = languageDicService.baseDataTranslate(
					language.getLanguageid(), "payment",
					shiftPriceBean.getPmid(), shiftPriceBean.getPmname());
			double amount = shiftPriceBean.getAmount();
			// Only zero-amount rows are skipped here. Negative amounts are printed and counted in
			// the totals, unlike in getMemberinfo.
			if (amount == 0) {
				continue;
			}
			
			totalCount += shiftPriceBean.getPayCount();
			totalAmount += amount;

			blankStr = ComputeUtil.getBlank(
					pmname.length() > 9 ? pmname.substring(0, 9) : pmname, 18);
			payinfo.append(pmname.length() > 9 ? pmname.substring(0, 9)
					: pmname);
			payinfo.append(blankStr);

			blankStr = ComputeUtil.getBlank(""
					+ shiftPriceBean.getPayCount()
					+ String.format("%.2f", amount), 22);
			payinfo.append(shiftPriceBean.getPayCount());
			payinfo.append(blankStr);
			payinfo.append(String.format("%.2f", amount));
			payinfo.append("\r\n");

			blankStr = ComputeUtil.getBlank(
					pmname.length() > 7 ? pmname.substring(0, 7) : pmname, 14);
			payinfo58.append(pmname.length() > 7 ? pmname.substring(0, 7)
					: pmname);
			payinfo58.append(blankStr);

			blankStr = ComputeUtil.getBlank(""
					+ shiftPriceBean.getPayCount()
					+ String.format("%.2f", amount), 18);
			payinfo58.append(shiftPriceBean.getPayCount());
			payinfo58.append(blankStr);
			payinfo58.append(String.format("%.2f", amount));
			payinfo58.append("\r\n");
		}

		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total"), 18);
		payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total"));
		payinfo.append(blankStr);
		blankStr = ComputeUtil.getBlank(totalCount + ""
				+ String.format("%.2f", totalAmount), 22);
		payinfo.append(totalCount);
		payinfo.append(blankStr);
		payinfo.append(String.format("%.2f", totalAmount));
		payinfo.append("\r\n");

		blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total"), 14);
		payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total"));
		payinfo58.append(blankStr);
		blankStr = ComputeUtil.getBlank(totalCount + ""
				+ String.format("%.2f", totalAmount), 18);
		payinfo58.append(totalCount);
		payinfo58.append(blankStr);
		payinfo58.append(String.format("%.2f", totalAmount));
		payinfo58.append("\r\n");
		String payinfo_ = "";
		String payinfo58_ = "";
		if (payinfo.toString().endsWith("\r\n")) {
			payinfo_ = payinfo.substring(0, payinfo.length() - 2);// 去掉最后一个换行
		}
		if (payinfo58.toString().endsWith("\r\n")) {
			payinfo58_ = payinfo58.substring(0, payinfo58.length() - 2);// 去掉最后一个换行
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("payinfoall", payinfo_);
		map.put("payinfoall58", payinfo58_);
		return map;
	}

}
