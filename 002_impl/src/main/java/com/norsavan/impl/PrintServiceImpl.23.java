package com.norsavan.impl;

import com.norsavan.bean.CityPaymentForShift;
import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.model.Billshift;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Language;
import com.norsavan.model.Userinfo;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {

    Logger logger = LoggerFactory.getLogger(PrintServiceImpl.class);
    @Autowired
    private BrandparametersetDao brandparametersetDao;
    
    @Autowired
	private BillpayDao billpayDao;
    @Autowired
    private LanguageDicService languageDicService;

    void getprintinfoformshift(Language language, double drawMoney, Map<String, String> payinfoall,
            Map<String, String> payinfoMap, Map<String, String> preferentialMap, List<Map<String, Object>> mapList,
            Map<String, String> memberinfo, Map<String, Object> jMap, Integer datatype,
            Map<String, String> otherconsumeMap, double memberRealPrice, double tableRealPrice,
            Map<String, String> closeshiftinfoMap, Billshift shift, Userinfo userinfo,
            List<CityPaymentForShift> cityPayments, ShiftPriceBean shiftPriceBean) {
        String teaName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Seatfee");
        String serviceName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Servicefee");
        // brand-level overrides for the seat fee and service fee labels
        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        // Only the first brand parameter row is read. value3 replaces the seat fee label and
        // value4 the service fee label. A null or empty value keeps the dictionary label.
        if (brandparametersets != null && brandparametersets.size() != 0
                && brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals("")) {
            teaName = brandparametersets.get(0).getValue3();
        }
        if (brandparametersets != null && brandparametersets.size() != 0
                && brandparametersets.get(0).getValue4() != null && !brandparametersets.get(0).getValue4().equals("")) {
            serviceName = brandparametersets.get(0).getValue4();
        }
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<ShiftPriceBean> shiftPriceBeans = new ArrayList<ShiftPriceBean>();
        logger.info("组装班结表头--->");
        closeshiftinfoMap = getCloseShiftInfo(language, shift, userinfo, cityPayments, shiftPriceBean, tableRealPrice,
                memberRealPrice, sf, null, 0);
        logger.info("营业收入汇总--->");
        otherconsumeMap = getOtherConsumeInfo(language, shift, teaName, serviceName, null, 0, datatype);
        logger.info("组装付款list--->");
        shiftPriceBeans = billpayDao.getForShiftReport(jMap);
        List<CityPaymentForShift> chargecommit = new ArrayList<CityPaymentForShift>();
        List<CityPaymentForShift> canclecommit = new ArrayList<CityPaymentForShift>();
        List<CityPaymentForShift> maincommit = new ArrayList<CityPaymentForShift>();
        for (CityPaymentForShift cityPayment : cityPayments) {
            // keep an untouched copy, the charge entries below are modified in place
            CityPaymentForShift cityPaymentForShift = new CityPaymentForShift();
            try {
                // This registers the converter on the shared BeanUtils singleton on every pass, so
                // it also affects other copyProperties callers. With a null default, null Date
                // properties copy as null instead of failing.
                BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null), Date.class);
                org.apache.commons.beanutils.BeanUtils.copyProperties(cityPaymentForShift, cityPayment);
                maincommit.add(cityPaymentForShift);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Zero amounts fall through to the cancellation list.
            if (cityPayment.getAmount() > 0.0) {
                chargecommit.add(cityPayment);
                continue;
            }
            canclecommit.add(cityPayment);
        }
        // net each charge against a matching cancellation (same serial number, payment method and opposite amount)
        List<CityPaymentForShift> validcommit = new ArrayList<CityPaymentForShift>();
        if (chargecommit.size() > 0) {
            if (canclecommit.size() > 0) {
                for (CityPaymentForShift charge : chargecommit) {
                    int j = 0;
                    for (CityPaymentForShift cancle : canclecommit) {
                        // A cancellation matches only on the same serial number, the same pmid and
                        // the exact negated amount. A null serial number on a charge, or a null
                        // pmid or amount on either side, throws here.
                        if (!charge.getSerialno().equals(cancle.getSerialno())
                                || charge.getPmid().intValue() != cancle.getPmid().intValue()
                                || charge.getAmount().doubleValue() != -cancle.getAmount().doubleValue()) {
                            j = 0;
                            continue;
                        }
                        // Only the first matching cancellation is applied. Cancellations are never
                        // removed from the list, so one cancellation can offset several identical
                        // charges.
                        charge.setPaycount(charge.getPaycount().intValue() + cancle.getPaycount().intValue());
                        charge.setAmount(charge.getAmount() + cancle.getAmount());
                        // The match needs exactly opposite amounts, so the sum here is zero and a
                        // matched charge never reaches validcommit.
                        if (charge.getAmount().doubleValue() != 0.0) {
                            validcommit.add(charge);
                        }
                        j = 1;
                        break;
                    }
                    if (j == 0) {
                        validcommit.add(charge);
                    }
                }
            } else {
                // This shares the chargecommit list rather than copying it.
                validcommit = chargecommit;
            }
        }
        logger.info("充值收款汇总--->");
        memberinfo = getMemberinfo(language, validcommit);
        // Member charges are merged into the report rows by pmid. There is no break, so every row
        // with that pmid receives the amount and count. Each map must hold chgpmid, chgamount,
        // chgcount, chgpmtype, isnoshishouflag, chgpmname and shishoupercent as non-null values in
        // numeric text where parsed. Otherwise this throws NullPointerException or
        // NumberFormatException.
        if (shiftPriceBeans.size() > 0 && mapList.size() > 0) {
            for (Map<String, Object> memberchg : mapList) {
                boolean flag = false;
                for (ShiftPriceBean spb : shiftPriceBeans) {
                    if (spb.getPmid() == Integer.parseInt(memberchg.get("chgpmid").toString())) {
                        spb.setAmount(ComputeUtil.add(spb.getAmount(),
                                Double.parseDouble(memberchg.get("chgamount").toString())));
                        spb.setPayCount(spb.getPayCount() + Integer.parseInt(memberchg.get("chgcount").toString()));
                        // The cast to int truncates toward zero, so storedpay holds cents with
                        // fractions dropped. For example, an amount of 12.5 adds 1250 and -3.456
                        // adds -345.
                        spb.setStoredpay((int) (spb.getStoredpay()
                                + Double.parseDouble(memberchg.get("chgamount").toString()) * 100.0));
                        flag = true;
                    }
                }
                if (!flag) {
                    ShiftPriceBean pay = new ShiftPriceBean();
                    pay.setAmount(Double.parseDouble(memberchg.get("chgamount").toString()));
                    pay.setPmname(memberchg.get("chgpmname").toString());
                    pay.setPmtype(Integer.parseInt(memberchg.get("chgpmtype").toString()));
                    pay.setPayCount(Integer.parseInt(memberchg.get("chgcount").toString()));
                    pay.setPaytype(Integer.parseInt(memberchg.get("isnoshishouflag").toString()));
                    pay.setPmid(Integer.parseInt(memberchg.get("chgpmid").toString()));
                    pay.setStoredpay((int) (Double.parseDouble(memberchg.get("chgamount").toString()) * 100.0));
                    pay.setShishoupercent(Double.parseDouble(memberchg.get("shishoupercent").toString()));
                    shiftPriceBeans.add(pay);
                }
            }
        } else {
            for (Map<String, Object> memberchg : mapList) {
                ShiftPriceBean pay = new ShiftPriceBean();
                pay.setAmount(Double.parseDouble(memberchg.get("chgamount").toString()));
                pay.setPmname(memberchg.get("chgpmname").toString());
                pay.setPmtype(Integer.parseInt(memberchg.get("chgpmtype").toString()));
                pay.setPayCount(Integer.parseInt(memberchg.get("chgcount").toString()));
                pay.setPaytype(Integer.parseInt(memberchg.get("isnoshishouflag").toString()));
                pay.setPmid(Integer.parseInt(memberchg.get("chgpmid").toString()));
                pay.setStoredpay((int) (Double.parseDouble(memberchg.get("chgamount").toString()) * 100.0));
                pay.setShishoupercent(Double.parseDouble(memberchg.get("shishoupercent").toString()));
                shiftPriceBeans.add(pay);
            }
        }
        logger.info("营业优免汇总--->");
        // Preferential and payment info are built before the city payments in maincommit are
        // merged, so they exclude them. Only getPayinfoall sees the merged list, so keep this
        // order.
        preferentialMap = getPreferentialInfo(language, shift, shiftPriceBeans, null, 0, datatype);
        logger.info("营业收款汇总--->");
        payinfoMap = getPayInfo(language, shiftPriceBeans);
        // The unmodified copies are used here, so both charges and cancellations add into their
        // pmid rows. Cancellations add their negative amount.
        for (CityPaymentForShift cityPayment : maincommit) {
            boolean flag = false;
            if (shiftPriceBeans != null && shiftPriceBeans.size() != 0) {
                for (ShiftPriceBean model : shiftPriceBeans) {
                    if (model.getPmid() == cityPayment.getPmid().intValue()) {
                        model.setAmount(model.getAmount() + cityPayment.getAmount());
                        // Positive amounts count paycount; zero or negative amounts count
                        // canclecount instead.
                        if (cityPayment.getAmount() > 0.0) {
                            model.setPayCount(model.getPayCount() + cityPayment.getPaycount().intValue());
                        } else {
                            model.setPayCount(model.getPayCount() + cityPayment.getCanclecount().intValue());
                        }
                        model.setStoredpay((int) (model.getStoredpay() + cityPayment.getAmount() * 100.0));
                        flag = true;
                    }
                }
            }
            if (!flag) {
                ShiftPriceBean pay = new ShiftPriceBean();
                pay.setAmount(cityPayment.getAmount());
                pay.setPmname(cityPayment.getPmname());
                pay.setPmtype(cityPayment.getPmtype());
                if (cityPayment.getAmount() > 0.0) {
                    pay.setPayCount(cityPayment.getPaycount());
                } else {
                    pay.setPayCount(cityPayment.getCanclecount());
                }
                pay.setPaytype(cityPayment.getPaytype());
                pay.setPmid(cityPayment.getPmid());
                pay.setStoredpay((int) (cityPayment.getAmount() * 100.0));
                shiftPriceBeans.add(pay);
            }
        }
        logger.info("支付方式汇总--->");
        // closeshiftinfoMap must contain integer text under beiyongjincount and qudachaocount, or
        // parseInt throws.
        payinfoall = getPayinfoall(language, drawMoney, shiftPriceBeans,
                Integer.parseInt(closeshiftinfoMap.get("beiyongjincount")),
                Integer.parseInt(closeshiftinfoMap.get("qudachaocount")));
    }

    /**
     * Builds the payment table twice: payinfo uses columns of 18 and 22 with names cut to 9
     * characters, and payinfo58 uses 14 and 18 with names cut to 7. A null language falls back to
     * zh, CN, languageid 1.
     */
    private Map<String, String> getPayInfo(Language l, List<ShiftPriceBean> shiftPriceBeans) {
    	logger.info("多语言打印=====================getPayInfo");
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
        String blankStr = com.norsavan.common.ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"),18);
        payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"));
        payinfo.append(blankStr);
        blankStr = com.norsavan.common.ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billamount"),22);
        payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofbills"));
        payinfo.append(blankStr);
        payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"));
        payinfo.append("\r\n");
        
        blankStr = com.norsavan.common.ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"),14);
        payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"));
        payinfo58.append(blankStr);
        blankStr = com.norsavan.common.ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Billamount"),18);
        payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofbills"));
        payinfo58.append(blankStr);
        payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"));
        payinfo58.append("\r\n");
        int totalCount = 0;
        double totalAmount = 0;
        for (ShiftPriceBean shiftPriceBean2 : shiftPriceBeans) {
            double amount = 0;
            String pmname = "";
            // For pmtype 4 or pmid 1, the amount comes from storedpay in cents, for example 4560
            // gives 45.60. It falls back to the raw amount only when storedpay is 0.
            if(shiftPriceBean2.getPmtype() == 4 || shiftPriceBean2.getPmid() == 1)
            {
            	pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", shiftPriceBean2.getPmid(), shiftPriceBean2.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount");
            	amount = shiftPriceBean2.getStoredpay() == 0 ? shiftPriceBean2.getAmount() : shiftPriceBean2.getStoredpay()/100.0; 
            }
            else if(shiftPriceBean2.getPmid() == 1003)
            {
            	pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", shiftPriceBean2.getPmid(), shiftPriceBean2.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount");
                amount = shiftPriceBean2.getStoredsalepay()/100.0;
            }
            else
            {
            	amount = shiftPriceBean2.getStoredpay()/100.0;
            	// Only rows at a shishoupercent other than 100 get the received-amount suffix on
            	// their name.
            	if(shiftPriceBean2.getShishoupercent() != 100)
            	{
            		pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", shiftPriceBean2.getPmid(), shiftPriceBean2.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount");
            	}
            	else
            	{
            		pmname = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", shiftPriceBean2.getPmid(), shiftPriceBean2.getPmname());
            	}
            }
            // Rows with a zero amount are not printed and add nothing to the totals.
            if (amount != 0) {
                totalCount = totalCount + shiftPriceBean2.getPayCount();
                totalAmount = totalAmount + amount;
                blankStr = com.norsavan.common.ComputeUtil.getBlank(pmname.length()>9?pmname.substring(0, 9):pmname,18);
                payinfo.append(pmname.length()>9?pmname.substring(0, 9):pmname);
                payinfo.append(blankStr);
                // The padding is measured on count and amount together, so the amount column ends
                // at a fixed width. For example, count 3 and amount 45.60 measure "345.60", 6
                // characters.
                blankStr = com.norsavan.common.ComputeUtil.getBlank(shiftPriceBean2.getPayCount()+String.format("%.2f", amount),22);
                payinfo.append(shiftPriceBean2.getPayCount());
                payinfo.append(blankStr);
                payinfo.append(String.format("%.2f", amount));
                payinfo.append("\r\n");

                blankStr = com.norsavan.common.ComputeUtil.getBlank(pmname.length()>7?pmname.substring(0, 7):pmname,14);
                payinfo58.append(pmname.length()>7?pmname.substring(0, 7):pmname);
                payinfo58.append(blankStr);
                blankStr = com.norsavan.common.ComputeUtil.getBlank(shiftPriceBean2.getPayCount()+String.format("%.2f", amount),18);
                payinfo58.append(shiftPriceBean2.getPayCount());
                payinfo58.append(blankStr);
                payinfo58.append(String.format("%.2f", amount));
                payinfo58.append("\r\n");
            }
        }
        blankStr = com.norsavan.common.ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total:"),18);
        payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total:"));
        payinfo.append(blankStr);
        blankStr = com.norsavan.common.ComputeUtil.getBlank(totalCount+String.format("%.2f", totalAmount), 22);
        payinfo.append(totalCount);
        payinfo.append(blankStr);
        payinfo.append(String.format("%.2f", totalAmount));
        payinfo.append("\r\n");
        
        blankStr = com.norsavan.common.ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total:"),14);
        payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total:"));
        payinfo58.append(blankStr);
        blankStr = com.norsavan.common.ComputeUtil.getBlank(totalCount+String.format("%.2f", totalAmount), 18);
        payinfo58.append(totalCount);
        payinfo58.append(blankStr);
        payinfo58.append(String.format("%.2f", totalAmount));
        payinfo58.append("\r\n");
        
        String payinfo_ = "";
        String payinfo58_ = "";
        // The total line always ends with CRLF, so this strips the last line break. The returned
        // text has no trailing newline.
        if (payinfo.toString().endsWith("\r\n")) {
            payinfo_ = payinfo.substring(0, payinfo.length() - 2);
        }
        if (payinfo58.toString().endsWith("\r\n")) {
            payinfo58_ = payinfo58.substring(0, payinfo58.length() - 2);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("payinfo", payinfo_);
        map.put("payinfo58", payinfo58_);
        return map;
    }
}
