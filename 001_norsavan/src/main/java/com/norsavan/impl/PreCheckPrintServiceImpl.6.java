package com.norsavan.impl;
import com.norsavan.common.utils.PrintUtils;
import com.norsavan.model.Billpay;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PreCheckPrintService;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PreCheckPrintServiceImpl implements PreCheckPrintService {

    @Autowired
    private CacheService cacheService;

    @Autowired
    private LanguageDicService languageDicService;

    Logger logger = LoggerFactory.getLogger(PreCheckPrintServiceImpl.class);

    // Formats each member's card details and payment lines into three text buffers of
    // different widths, and logs the result.
    private void doVipConsumePrint(int ispaymentsplit, Language language, List<Billpay> billpaylists, StringBuilder memberInfo, StringBuilder memberInfo58, StringBuilder memberInfo582) {
        // Grouping by member number gives one block per member. Rows with a blank member number or
        // pmid 8 are left out. The map's iteration order is not fixed, so the order of member
        // blocks on the slip can vary.
        Map<String, List<Billpay>> vipPays = billpaylists.stream().filter(j -> !StringUtils.isEmpty(j.getMemberno()) && j.getPmid() != 8).collect(Collectors.groupingBy(o -> {
            return o.getMemberno();
        }));
        Organizations organizations = cacheService.getOrganizations();
        //存在多个会员进行消费

        for (Map.Entry<String, List<Billpay>> vipModel : vipPays.entrySet()) {
            // A separator is added only when the buffer already holds text, from the caller or an
            // earlier member. So the first block in an empty buffer starts without a blank line.
            // The three buffers are checked separately because each may arrive with different
            // content.
            if (!StringUtils.isEmpty(memberInfo.toString())) {
                memberInfo.append("\r\n");
            }

            if (!StringUtils.isEmpty(memberInfo58.toString())) {
                memberInfo58.append("\r\n");
            }

            if (!StringUtils.isEmpty(memberInfo582.toString())) {
                memberInfo582.append("\r\n");
            }

            // When iscardencrypted is 0, the number and name go through the PrintUtils change
            // methods. Any other value prints them as stored.
            int iscardencrypted = organizations.getIscardencrypted();

            // get(0) cannot fail, because groupingBy never creates an empty group. Every row in a
            // group shares this member number.
            String vipNo = iscardencrypted == 0 ? PrintUtils.vipNoChange(vipModel.getValue().get(0).getMemberno()) : vipModel.getValue().get(0).getMemberno();

            String vipName = iscardencrypted == 0 ? PrintUtils.vipNameChange(vipModel.getValue().get(0).getMembername()) : vipModel.getValue().get(0).getMembername();

            //80mm 纸张反显时候，字数只能16个
            String vipName80 = vipName.length() < 16 ? vipName : vipName.substring(0, 16);

            //58mm 纸张反显时候，字数只能12个

            String vipName58 = vipName.length() < 12 ? vipName : vipName.substring(0, 12);

            // memberInfo is laid out 40 wide with the 16-character name for 80mm paper.
            // memberInfo58 and memberInfo582 are 32 wide with the 12-character name. memberInfo582
            // goes through getZHLineStr instead of getLineStr.
            String vipType = vipModel.getValue().get(0).getMembertype();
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


            // This filters the full list again, not the group, so rows with pmid 8 for this member
            // are included here. Zero amounts are skipped. Every payment line is preceded by a
            // line break, so the buffers never end with one.
            List<Billpay> billpays = billpaylists.stream().filter(i -> vipModel.getValue().get(0).getMemberno().equals(i.getMemberno()) && i.getAmount() != 0).collect(Collectors.toList());

            for (Billpay billpaylist : billpays) {

                // Pmid 1001, or any pmid other than 1003 whose storedpay is 0, prints as one line.
                // Every other row prints as two lines: received and preferential.
                if (ispaymentsplit == 0) {
                    //不需要拆分储值会员支付
                    if (billpaylist.getPmid() == 1001 || (billpaylist.getPmid() != 1003 && billpaylist.getStoredpay() == 0)) {
                        memberInfo.append("\r\n");
                        memberInfo58.append("\r\n");
                        memberInfo582.append("\r\n");
                        memberInfo.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                        memberInfo58.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                        memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                    } else {
                        //需要拆分储值会员支付：应收款和赠送
                        memberInfo.append("\r\n");
                        memberInfo58.append("\r\n");
                        memberInfo582.append("\r\n");
                        String vipStoreName = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount");
                        //单位为分
                        String vipStorePay = String.format("%.2f", billpaylist.getPmid() == 1003 ? billpaylist.getStoredsalepay() / 100.0 : billpaylist.getStoredpay() / 100.0);
                        String vipFreeName = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Preferential");
                        //单位为分
                        String vipFreePay = String.format("%.2f", (billpaylist.getPmid() == 1003 ? (billpaylist.getFreepay() / 100.0) : (billpaylist.getAmount() - billpaylist.getStoredpay() / 100.0)));
                        memberInfo.append(PrintUtils.getLineStr(vipStoreName, vipStorePay, 40));
                        memberInfo58.append(PrintUtils.getLineStr(vipStoreName, vipStorePay, 32));
                        memberInfo582.append(PrintUtils.getZHLineStr(vipStoreName, vipStorePay, 32));
                        memberInfo.append("\r\n");
                        memberInfo58.append("\r\n");
                        memberInfo582.append("\r\n");
                        memberInfo.append(PrintUtils.getLineStr(vipFreeName, vipFreePay, 40));
                        memberInfo58.append(PrintUtils.getLineStr(vipFreeName, vipFreePay, 32));
                        memberInfo582.append(PrintUtils.getZHLineStr(vipFreeName, vipFreePay, 32));
                    }
                } else {
                    memberInfo.append("\r\n");
                    memberInfo58.append("\r\n");
                    memberInfo582.append("\r\n");
                    memberInfo.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 40));
                    memberInfo58.append(PrintUtils.getLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                    memberInfo582.append(PrintUtils.getZHLineStr(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpaylist.getPmid(), billpaylist.getPmname()), String.format("%.2f", billpaylist.getAmount()), 32));
                }
            }
        }
        // Only the 40-wide buffer is logged.
        logger.info("会员信息支付[{}]", memberInfo);
    }

}
