package com.norsavan.impl;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.PrintUtils;
import com.norsavan.model.Billpay;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PreCheckPrintService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds the member part of the pre-check receipt in three layouts at once: 80mm, and two 58mm
 * buffers written with getLineStr and getZHLineStr.
 */
@Service
public class PreCheckPrintServiceImpl implements PreCheckPrintService {

    Logger logger = LoggerFactory.getLogger(PreCheckPrintServiceImpl.class);

    @Autowired
    private CacheService cacheService;

    @Autowired
    private LanguageDicService languageDicService;

    /**
     * 会员消费打印
     *
     * @param ispaymentsplit58      58mm 打印时为 0 则拆分储值金额与赠送金额
     * @param ispaymentsplit80      80mm 打印时为 0 则拆分储值金额与赠送金额
     * @param language              语言
     * @param billpaylists          账单支付数据
     * @param indiscountspayment58  58mm 单独列出的支付方式，逗号分隔
     * @param indiscountspayment    80mm 单独列出的支付方式，逗号分隔
     * @return 键为 indiscountAmount 与 indiscountAmount58 的金额合计
     */
    private Map<String, Double> doVipConsumePrintNew(int ispaymentsplit58, int ispaymentsplit80, Language language, List<Billpay> billpaylists, StringBuilder memberInfo, StringBuilder memberInfo58, StringBuilder memberInfo582, double indiscountAmount, double indiscountAmount58,
                                                     String indiscountspayment58, String indiscountspayment, StringBuilder memberInfo_d, StringBuilder memberInfo58_d, StringBuilder memberInfo582_d) {
        // The totals come back through this map because the double parameters are copies, so
        // adding to them does not change the caller's values.
        Map<String, Double> map = new HashMap<>();
        // Only rows with a member number and a pmid other than 8 form member groups. groupingBy
        // returns a HashMap, so the order of member blocks on the receipt is not fixed.
        Map<String, List<Billpay>> vipPays = billpaylists.stream().filter(j -> (!StringUtils.isEmpty(j.getMemberno()) && j.getPmid() != 8)).collect(Collectors.groupingBy(o2 -> o2.getMemberno()));
        Organizations organizations = cacheService.getOrganizations();
        List<String> payments = new ArrayList<>();
        // Entries are matched exactly as written, without trimming: "3, 5" yields " 5", which
        // matches no pmid. A null or empty setting leaves the list empty, so every line goes to
        // the main buffers.
        if (!Utils.isNullOrEmpty(indiscountspayment)) {
            String[] split = indiscountspayment.split(",");
            for (String s : split) {
                payments.add(s);
            }
        }
        List<String> payments58 = new ArrayList<>();
        if (!Utils.isNullOrEmpty(indiscountspayment58)) {
            String[] split = indiscountspayment58.split(",");
            for (String s : split) {
                payments58.add(s);
            }
        }
        // Each member gets a block of card number, name and level, followed by the lines for that
        // member's payments, in each of the three buffers.
        for (Map.Entry<String, List<Billpay>> vipModel : vipPays.entrySet()) {
            // A line break is added only when the buffer already holds text, so the first block
            // does not start with an empty line.
            if (!StringUtils.isEmpty(memberInfo.toString())) {
                memberInfo.append("\r\n");
            }
            if (!StringUtils.isEmpty(memberInfo58.toString())) {
                memberInfo58.append("\r\n");
            }
            if (!StringUtils.isEmpty(memberInfo582.toString())) {
                memberInfo582.append("\r\n");
            }
            // When iscardencrypted is 0, the number and name go through vipNoChange and
            // vipNameChange; otherwise they print as stored.
            int iscardencrypted = organizations.getIscardencrypted();
            // Name and level come from the first row of the group; all rows in the group share
            // this member number.
            String vipNo = iscardencrypted==0?PrintUtils.vipNoChange(vipModel.getValue().get(0).getMemberno()):vipModel.getValue().get(0).getMemberno();
            String vipName = iscardencrypted==0? PrintUtils.vipNameChange(vipModel.getValue().get(0).getMembername()):vipModel.getValue().get(0).getMembername();
            // Names are cut to 16 characters for 80mm and 12 for 58mm, so a 20-character name
            // prints its first 16 or its first 12.
            String vipName80 = vipName.length() < 16 ? vipName : vipName.substring(0, 16);
            String vipName58 = vipName.length() < 12 ? vipName : vipName.substring(0, 12);
            String vipType = vipModel.getValue().get(0).getMembertype();
            // The line width is 40 for the 80mm buffer and 32 for the 58mm buffers.
            memberInfo.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membercardnumber"), vipNo, 40));
            memberInfo.append("\r\n");
            memberInfo.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Member'sname"), vipName80, 40));
            memberInfo.append("\r\n");
            memberInfo.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membershiplevel"), vipType, 40));
            memberInfo58.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membercardnumber"), vipNo, 32));
            memberInfo58.append("\r\n");
            memberInfo58.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Member'sname"), vipName58, 32));
            memberInfo58.append("\r\n");
            memberInfo58.append(PrintUtils.getLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membershiplevel"), vipType, 32));
            memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membercardnumber"), vipNo, 32));
            memberInfo582.append("\r\n");
            memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Member'sname"), vipName58, 32));
            memberInfo582.append("\r\n");
            memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membershiplevel"), vipType, 32));
            // Unlike the grouping, this filter keeps the member's pmid 8 rows, and it drops rows
            // whose amount is 0.
            List<Billpay> billpays = billpaylists.stream().filter(i -> i.getMemberno().equals(vipModel.getValue().get(0).getMemberno()) && i.getAmount() != 0).collect(Collectors.toList());
            String blankStr = "";
            // Each row is written twice: first for 80mm, then for 58mm, each with its own split
            // flag and payment list.
            for (Billpay billpaylist : billpays) {
                if (ispaymentsplit80 == 0) {
                    // A row prints as two lines, received and preferential, when pmid is not 1001
                    // and either pmid is 1003 or storedpay is nonzero. Every other row prints one
                    // line with its amount.
                    if (billpaylist.getPmid() != 1001 && (billpaylist.getPmid() == 1003 || billpaylist.getStoredpay() != 0)) {
                        String vipStoreName = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount");
                        // storedpay, storedsalepay and freepay are divided by 100, while amount
                        // prints as it is. For example, a storedpay of 1250 prints as 12.50. For
                        // pmid 1003, storedsalepay is used in place of storedpay.
                        String vipStorePay = String.format("%.2f", billpaylist.getPmid() == 1003 ? billpaylist.getStoredsalepay() / 100.00 : billpaylist.getStoredpay() / 100.00);
                        String vipFreeName = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential");
                        String vipFreePay = String.format("%.2f", billpaylist.getPmid() == 1003 ? billpaylist.getFreepay() / 100.00 : billpaylist.getAmount() -(billpaylist.getStoredpay()) / 100.00);
                        // The suffix chooses which of the two lines goes to the separate buffer:
                        // "_0" is the received line and "_1" is the preferential line. For
                        // example, "1003_1" moves only the preferential line of pmid 1003.
                        if (payments.contains(billpaylist.getPmid()+"_0")) {
                            memberInfo_d.append("\r\n");
                            memberInfo_d.append(PrintUtils.getLineStr(vipStoreName, vipStorePay, 40));
                            // The total adds the printed two-decimal value rather than the raw
                            // one, so it matches the receipt.
                            indiscountAmount = ComputeUtil.add(indiscountAmount, Double.parseDouble(vipStorePay));
                        } else {
                            memberInfo.append("\r\n");
                            memberInfo.append(PrintUtils.getLineStr(vipStoreName, vipStorePay, 40));
                        }
                        if (payments.contains(billpaylist.getPmid()+"_1")) {
                            memberInfo_d.append("\r\n");
                            memberInfo_d.append(PrintUtils.getLineStr(vipFreeName, vipFreePay, 40));
                            indiscountAmount = ComputeUtil.add(indiscountAmount, Double.parseDouble(vipFreePay));
                        } else {
                            memberInfo.append("\r\n");
                            memberInfo.append(PrintUtils.getLineStr(vipFreeName, vipFreePay, 40));
                        }
                    } else {
                        // A row that is not split is matched by its plain pmid, such as "5". An
                        // entry like "5_0" has no effect here.
                        if (payments.contains(String.valueOf(billpaylist.getPmid()))) {
                            memberInfo_d.append("\r\n");
                            memberInfo_d.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                            indiscountAmount = ComputeUtil.add(indiscountAmount, billpaylist.getAmount());
                        } else {
                            memberInfo.append("\r\n");
                            memberInfo.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                        }
                    }
                } else {
                    if (payments.contains(String.valueOf(billpaylist.getPmid()))) {
                        memberInfo_d.append("\r\n");
                        memberInfo_d.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                        indiscountAmount = ComputeUtil.add(indiscountAmount, billpaylist.getAmount());
                    } else {
                        memberInfo.append("\r\n");
                        memberInfo.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                    }
                }

                // This works like the 80mm branch, but each line goes to both 58mm buffers, and
                // the total goes to indiscountAmount58.
                if (ispaymentsplit58 == 0) {
                    if (billpaylist.getPmid() != 1001 && (billpaylist.getPmid() == 1003 || billpaylist.getStoredpay() != 0)) {
                        String vipStoreName = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount");
                        String vipStorePay = String.format("%.2f", billpaylist.getPmid() == 1003 ? billpaylist.getStoredsalepay() / 100.00 : billpaylist.getStoredpay() / 100.00);
                        String vipFreeName = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential");  //赠送金额
                        String vipFreePay = String.format("%.2f", billpaylist.getPmid() == 1003 ? billpaylist.getFreepay() / 100.00 : billpaylist.getAmount() -(billpaylist.getStoredpay()) / 100.00);
                        if (payments58.contains(billpaylist.getPmid()+"_0")) {
                            memberInfo58_d.append("\r\n");
                            memberInfo58_d.append(PrintUtils.getLineStr(vipStoreName, vipStorePay, 32));
                            memberInfo582_d.append("\r\n");
                            memberInfo582_d.append(PrintUtils.getZHLineStr(vipStoreName, vipStorePay, 32));
                            indiscountAmount58 = ComputeUtil.add(indiscountAmount58, Double.parseDouble(vipStorePay));
                        } else {
                            memberInfo58.append("\r\n");
                            memberInfo58.append(PrintUtils.getLineStr(vipStoreName, vipStorePay, 32));
                            memberInfo582.append("\r\n");
                            memberInfo582.append(PrintUtils.getZHLineStr(vipStoreName, vipStorePay, 32));
                        }
                        if (payments58.contains(billpaylist.getPmid()+"_1")) {
                            memberInfo58_d.append("\r\n");
                            memberInfo58_d.append(PrintUtils.getLineStr(vipFreeName, vipFreePay, 32));
                            memberInfo582_d.append("\r\n");
                            memberInfo582_d.append(PrintUtils.getZHLineStr(vipFreeName, vipFreePay, 32));
                            indiscountAmount58 = ComputeUtil.add(indiscountAmount58, Double.parseDouble(vipFreePay));
                        } else {
                            memberInfo58.append("\r\n");
                            memberInfo58.append(PrintUtils.getLineStr(vipFreeName, vipFreePay, 32));
                            memberInfo582.append("\r\n");
                            memberInfo582.append(PrintUtils.getZHLineStr(vipFreeName, vipFreePay, 32));
                        }
                    } else {
                        if (payments58.contains(String.valueOf(billpaylist.getPmid()))) {
                            memberInfo58_d.append("\r\n");
                            memberInfo58_d.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                            memberInfo582_d.append("\r\n");
                            memberInfo582_d.append(PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                            indiscountAmount58 = ComputeUtil.add(indiscountAmount58, billpaylist.getAmount());
                        } else {
                            memberInfo58.append("\r\n");
                            memberInfo58.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                            memberInfo582.append("\r\n");
                            memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                        }
                    }
                } else {
                    if (payments58.contains(String.valueOf(billpaylist.getPmid()))) {
                        memberInfo58_d.append("\r\n");
                        memberInfo58_d.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                        memberInfo582_d.append("\r\n");
                        memberInfo582_d.append(PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                        indiscountAmount58 = ComputeUtil.add(indiscountAmount58, billpaylist.getAmount());
                    } else {
                        memberInfo58.append("\r\n");
                        memberInfo58.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                        memberInfo582.append("\r\n");
                        memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                    }

                }
            }
        }
        // Only the 80mm buffer is logged.
        logger.info("会员信息支付[{}]", memberInfo);
        // The totals include the starting values passed in. With no member rows they come back
        // unchanged, and the buffers are left as they were.
        map.put("indiscountAmount", indiscountAmount);
        map.put("indiscountAmount58", indiscountAmount58);
        return map;
    }

}
