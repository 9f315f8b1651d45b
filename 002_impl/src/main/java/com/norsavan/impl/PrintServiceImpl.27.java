package com.norsavan.impl;

import com.norsavan.bean.CityPaymentForShift;
import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillrecoverlogDao;
import com.norsavan.dao.WithdrawmoneyDao;
import com.norsavan.model.Billshift;
import com.norsavan.model.Language;
import com.norsavan.model.Userinfo;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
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
    private BilllistDao billlistDao;


    @Autowired
    private BillDao billDao;

    @Autowired
    private WithdrawmoneyDao withdrawmoneyDao;

    @Autowired
    private BillrecoverlogDao billrecoverlogDao;

    @Autowired
    private LanguageDicService languageDicService;

    /**
     * Builds the shift-close report twice. closeshiftinfo uses a 40-column layout that pairs two
     * label/value items per line. closeshiftinfo58 uses a 32-column layout with one item per line.
     * shift, userinfo, shiftPriceBean, cityPayments and sf are dereferenced without checks and
     * must be non-null. A null userMap selects the single-cashier header with shift times and
     * unpaid bills. A non-null userMap selects the summary header with print operator and current
     * time.
     */
    private Map<String, String> getCloseShiftInfo(Language l, Billshift shift, Userinfo userinfo, List<CityPaymentForShift> cityPayments, ShiftPriceBean shiftPriceBean, double billReceivedAverage, double memberReceivedAverage, SimpleDateFormat sf, Map<String, List<Integer>> userMap, int isprintsummary) {
        logger.info("多语言打印=====================getCloseShiftInfo");
        // This instance is always replaced in one of the two branches below.
        Language language = new Language();
        // A null language falls back to zh/CN with id 1, so message lookups below always have a
        // language and country.
        if (l == null) {
            language = new Language();
            language.setCountry("CN");
            language.setLanguage("zh");
            language.setLanguageid(1);
        } else {
            language = l;
        }
        StringBuffer closeshiftinfo = new StringBuffer();
        StringBuffer closeshiftinfo58 = new StringBuffer();
        // line widths for the wide and the 58mm layout
        int size = 40;
        int size58 = 32;

        // A single parameter map is shared by all four DAO queries below, so every query sees the
        // same paydate, shift, user, userMap and isprintsummary.
        Map<String, Object> jMap = new HashMap<>();
        jMap.put("paydate", shift.getPaydate());
        jMap.put("payshift", shift.getShift());
        jMap.put("payuser", userinfo.getEpid());
        jMap.put("usershiftList", userMap);
        jMap.put("isprintsummary", isprintsummary);
        // map4 must contain non-null checkOutTables and checkOutMembers whose text parses as an
        // int. Otherwise the rows below throw NullPointerException or NumberFormatException.
        Map<String, Object> map4 = billDao.getCheckOutTablesMembers(jMap);

        // unpaidamount may be null. Every place it is printed substitutes 0, so it shows as 0.00.
        Double unpaidamount = billlistDao.getUnpaidAmountByShift(jMap);
        int unpaidCount = billlistDao.getUnpaidCountByShift(jMap);

        List<ShiftPriceBean> shiftPriceBeans = withdrawmoneyDao.getForShiftReport(jMap);


        int counterCount = billrecoverlogDao.getByShift(jMap);

        double memberMoney = 0;
        int memberCount = 0;

        double memberMoney1 = 0;
        int memberCount1 = 0;
        // Payments are split by the sign of the amount. Positive amounts count as recharges and
        // add paycount. Zero or negative amounts count as revocations and add canclecount. For
        // example, amounts 100, 50 and -30 give memberMoney 150 and memberMoney1 -30. A null
        // paycount or canclecount throws on intValue().
        for (CityPaymentForShift model : cityPayments) {
            if (model.getAmount() > 0) {
                memberMoney += model.getAmount();
                memberCount += model.getPaycount().intValue();
            } else {
                memberMoney1 += model.getAmount();
                memberCount1 += model.getCanclecount().intValue();
            }

        }

        double beiyongjin = 0;
        int beiyongjincount = 0;

        double qudachao = 0;
        int qudachaoCount = 0;

        // Only wmtype 1 and 2 are read, and a later row of the same type overwrites an earlier one
        // rather than adding to it. Other types are ignored. If no row matches, amount and count
        // stay 0.
        for (ShiftPriceBean shiftPriceBean2 : shiftPriceBeans) {
            if (shiftPriceBean2.getWmtype() == 1) {
                qudachao = shiftPriceBean2.getWmAmount();
                qudachaoCount = shiftPriceBean2.getWmCount();
            } else if (shiftPriceBean2.getWmtype() == 2) {
                beiyongjin = shiftPriceBean2.getWmAmount();
                beiyongjincount = shiftPriceBean2.getWmCount();
            }
        }
        String blankStr = "";
        if (userMap == null) {
            closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Cashier:"));
            closeshiftinfo.append(userinfo.getEpno());
            closeshiftinfo.append(userinfo.getEpname());
            // The padding is sized from the full text of the line, meaning both labels and both
            // values, against the 40-column width. Any change to a label or value on either side
            // must be repeated in this getBlank argument, or the right-hand pair drifts out of
            // alignment.
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Cashier:") + userinfo.getEpno() + userinfo.getEpname() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shift:") + shift.getShift(), size);
            closeshiftinfo.append(blankStr);
            closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shift:"));
            closeshiftinfo.append(shift.getShift());
            closeshiftinfo.append("\r\n");
            closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shiftopeninghours:"));
            try {
                // The time is parsed and re-formatted with the same sf, so intime and outtime must
                // already match its pattern. A ParseException only prints the stack trace: the
                // remaining appends in this try block are skipped and the report is still built.
                closeshiftinfo.append(sf.format(sf.parse(shift.getIntime())));
                closeshiftinfo.append("\r\n");
                closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Handovertime:"));
                // When useepid is -999, outtime is neither parsed nor printed, and counterCount is
                // forced to 0. This zeroing must stay ahead of the reversal-count row further
                // down, or that row would print the DAO count instead of 0.
                if (shift.getUseepid() != -999) {
                    closeshiftinfo.append(sf.format(sf.parse(shift.getOuttime())));
                } else {
                    counterCount = 0;
                    closeshiftinfo.append("");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            closeshiftinfo.append("\r\n");
            closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofunpaidbills:"));
            closeshiftinfo.append(unpaidCount);
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofunpaidbills:") + unpaidCount + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amountofunpaidbills:") + String.format("%.2f", unpaidamount == null ? 0 : unpaidamount), size);
            closeshiftinfo.append(blankStr);
            closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amountofunpaidbills:"));
            closeshiftinfo.append(String.format("%.2f", unpaidamount == null ? 0 : unpaidamount));
        } else {
            closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Printoperator:"));
            closeshiftinfo.append(userinfo.getEpno() + userinfo.getEpname());
            closeshiftinfo.append("\r\n");
            closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "PrintTime:"));
            closeshiftinfo.append(sf.format(new Date()));
        }
        closeshiftinfo.append("\r\n");
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalsales:"));
        closeshiftinfo.append(String.format("%.2f", shiftPriceBean.getTurnover()));
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalsales:") + String.format("%.2f", shiftPriceBean.getTurnover()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivedamountprint:") + String.format("%.2f", shiftPriceBean.getReceived()), size);
        closeshiftinfo.append(blankStr);
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivedamountprint:"));
        closeshiftinfo.append(String.format("%.2f", shiftPriceBean.getReceived()));
        closeshiftinfo.append("\r\n");
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totaltable"));
        // The count is read through toString() so that any numeric type the DAO returns can be
        // parsed, e.g. a Long 12 prints as 12.
        closeshiftinfo.append(Integer.parseInt(map4.get("checkOutTables").toString()));
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totaltable") + Integer.parseInt(map4.get("checkOutTables").toString()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Averageconsumptionpertable:") + String.format("%.2f", shiftPriceBean.getBillAverage()), size);
        closeshiftinfo.append(blankStr);
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Averageconsumptionpertable:"));
        closeshiftinfo.append(String.format("%.2f", shiftPriceBean.getBillAverage()));
        closeshiftinfo.append("\r\n");
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalguests:"));
        closeshiftinfo.append(Integer.parseInt(map4.get("checkOutMembers").toString()));
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalguests:") + Integer.parseInt(map4.get("checkOutMembers").toString()) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Percapitaconsumption:") + String.format("%.2f", shiftPriceBean.getMemberAverage()), size);
        closeshiftinfo.append(blankStr);
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Percapitaconsumption:"));
        closeshiftinfo.append(String.format("%.2f", shiftPriceBean.getMemberAverage()));
        closeshiftinfo.append("\r\n");
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountpertable"));
        closeshiftinfo.append(String.format("%.2f", billReceivedAverage));
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountpertable") + String.format("%.2f", billReceivedAverage) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountpercapita") + String.format("%.2f", memberReceivedAverage), size);
        closeshiftinfo.append(blankStr);
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountpercapita"));
        closeshiftinfo.append(String.format("%.2f", memberReceivedAverage));
        closeshiftinfo.append("\r\n");
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofcheckoutreversedtimes:"));
        closeshiftinfo.append(counterCount);
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofcheckoutreversedtimes:") + counterCount + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Reservefund:") + String.format("%.2f", beiyongjin), size);
        closeshiftinfo.append(blankStr);
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Reservefund:"));
        closeshiftinfo.append(String.format("%.2f", beiyongjin));
        closeshiftinfo.append("\r\n");
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberoflargesumbanknotetaken:"));
        closeshiftinfo.append(qudachaoCount);
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberoflargesumbanknotetaken:") + qudachaoCount + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amountoflargesumbanknotetaken:") + String.format("%.2f", qudachao), size);
        closeshiftinfo.append(blankStr);
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amountoflargesumbanknotetaken:"));
        closeshiftinfo.append(String.format("%.2f", qudachao));
        closeshiftinfo.append("\r\n");
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofmembersrecharge:"));
        closeshiftinfo.append(memberCount);
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofmembersrecharge:") + memberCount + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberrechargeamount:") + String.format("%.2f", memberMoney), size);
        closeshiftinfo.append(blankStr);
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberrechargeamount:"));
        closeshiftinfo.append(String.format("%.2f", memberMoney));
        closeshiftinfo.append("\r\n");
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofrechargerevocations:"));
        closeshiftinfo.append(memberCount1);
        // memberMoney1 is zero or negative, so Math.abs prints the revoked total as a positive
        // amount, e.g. -30 prints as 30.00. The same abs value must be used in the padding and in
        // the printed text.
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofrechargerevocations:") + memberCount1 + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Rechargereversedamount:") + String.format("%.2f", Math.abs(memberMoney1)), size);
        closeshiftinfo.append(blankStr);
        closeshiftinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Rechargereversedamount:"));
        closeshiftinfo.append(String.format("%.2f", Math.abs(memberMoney1)));

        // Each narrow line is label, then padding, then value. The padding is computed from label
        // plus value against 32 columns so the value ends at the right edge.
        if (userMap == null) {
            // The padding includes the single space between epno and epname because the same space
            // is appended below. Dropping it from one place and not the other shifts the name by
            // one column.
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Cashier:") + userinfo.getEpno() + " " + userinfo.getEpname(), size58);
            closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Cashier:"));
            closeshiftinfo58.append(blankStr);
            closeshiftinfo58.append(userinfo.getEpno() + " ");
            closeshiftinfo58.append(userinfo.getEpname());
            closeshiftinfo58.append("\r\n");
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shift:") + shift.getShift(), size58);
            closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shift:"));
            closeshiftinfo58.append(blankStr);
            closeshiftinfo58.append(shift.getShift());
            closeshiftinfo58.append("\r\n");
            try {
                // sf.parse runs again here for the narrow layout. A failure skips the rest of this
                // block just as in the wide layout, leaving out the handover line and its line
                // break.
                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shiftopeninghours:") + sf.format(sf.parse(shift.getIntime())), size58);
                closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shiftopeninghours:"));
                closeshiftinfo58.append(blankStr);
                closeshiftinfo58.append(sf.format(sf.parse(shift.getIntime())));
                closeshiftinfo58.append("\r\n");
                if (shift.getUseepid() != -999) {
                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Handovertime:") + sf.format(sf.parse(shift.getOuttime())), size58);
                    closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Handovertime:"));
                    closeshiftinfo58.append(blankStr);
                    closeshiftinfo58.append(sf.format(sf.parse(shift.getOuttime())));
                } else {
                    counterCount = 0;
                    // Without a handover time, the padding is computed from the label alone, so
                    // the line is label plus blanks.
                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Handovertime:"), size58);
                    closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Handovertime:"));
                    closeshiftinfo58.append(blankStr);
                    closeshiftinfo58.append("");
                }
                closeshiftinfo58.append("\r\n");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofunpaidbills:") + unpaidCount, size58);
            closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofunpaidbills:"));
            closeshiftinfo58.append(blankStr);
            closeshiftinfo58.append(unpaidCount);
            closeshiftinfo58.append("\r\n");
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amountofunpaidbills:") + String.format("%.2f", unpaidamount == null ? 0 : unpaidamount), size58);
            closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amountofunpaidbills:"));
            closeshiftinfo58.append(blankStr);
            closeshiftinfo58.append(String.format("%.2f", unpaidamount == null ? 0 : unpaidamount));
        } else {
            closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Printoperator:"));
            closeshiftinfo58.append(userinfo.getEpno() + userinfo.getEpname());
            closeshiftinfo58.append("\r\n");
            closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "PrintTime:"));
            closeshiftinfo58.append(sf.format(new Date()));
        }

        closeshiftinfo58.append("\r\n");
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalsales:") + String.format("%.2f", shiftPriceBean.getTurnover()), size58);
        closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalsales:"));
        closeshiftinfo58.append(blankStr);
        closeshiftinfo58.append(String.format("%.2f", shiftPriceBean.getTurnover()));
        closeshiftinfo58.append("\r\n");
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivedamountprint:") + String.format("%.2f", shiftPriceBean.getReceived()), size58);
        closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivedamountprint:"));
        closeshiftinfo58.append(blankStr);
        closeshiftinfo58.append(String.format("%.2f", shiftPriceBean.getReceived()));
        closeshiftinfo58.append("\r\n");
        // The narrow layout takes the table and guest counts from shiftPriceBean (getBillcount,
        // getMember), while the wide layout takes them from map4.
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totaltable") + shiftPriceBean.getBillcount(), size58);
        closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totaltable"));
        closeshiftinfo58.append(blankStr);
        closeshiftinfo58.append(shiftPriceBean.getBillcount());
        closeshiftinfo58.append("\r\n");
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Averageconsumptionpertable:") + String.format("%.2f", shiftPriceBean.getBillAverage()), size58);
        closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Averageconsumptionpertable:"));
        closeshiftinfo58.append(blankStr);
        closeshiftinfo58.append(String.format("%.2f", shiftPriceBean.getBillAverage()));
        closeshiftinfo58.append("\r\n");
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalguests:") + shiftPriceBean.getMember(), size58);
        closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalguests:"));
        closeshiftinfo58.append(blankStr);
        closeshiftinfo58.append(shiftPriceBean.getMember());
        closeshiftinfo58.append("\r\n");
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Percapitaconsumption:") + String.format("%.2f", shiftPriceBean.getMemberAverage()), size58);
        closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Percapitaconsumption:"));
        closeshiftinfo58.append(blankStr);
        closeshiftinfo58.append(String.format("%.2f", shiftPriceBean.getMemberAverage()));
        closeshiftinfo58.append("\r\n");
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountpertable") + String.format("%.2f", billReceivedAverage), size58);
        closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountpertable"));
        closeshiftinfo58.append(blankStr);
        closeshiftinfo58.append(String.format("%.2f", billReceivedAverage));
        closeshiftinfo58.append("\r\n");
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountpercapita") + String.format("%.2f", memberReceivedAverage), size58);
        closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountpercapita"));
        closeshiftinfo58.append(blankStr);
        closeshiftinfo58.append(String.format("%.2f", memberReceivedAverage));
        closeshiftinfo58.append("\r\n");
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofcheckoutreversedtimes:") + counterCount, size58);
        closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofcheckoutreversedtimes:"));
        closeshiftinfo58.append(blankStr);
        closeshiftinfo58.append(counterCount);
        closeshiftinfo58.append("\r\n");
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Reservefund:") + String.format("%.2f", beiyongjin), size58);
        closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Reservefund:"));
        closeshiftinfo58.append(blankStr);
        closeshiftinfo58.append(String.format("%.2f", beiyongjin));
        closeshiftinfo58.append("\r\n");
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberoflargesumbanknotetaken:") + qudachaoCount, size58);
        closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberoflargesumbanknotetaken:"));
        closeshiftinfo58.append(blankStr);
        closeshiftinfo58.append(qudachaoCount);
        closeshiftinfo58.append("\r\n");
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amountoflargesumbanknotetaken:") + String.format("%.2f", qudachao), size58);
        closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amountoflargesumbanknotetaken:"));
        closeshiftinfo58.append(blankStr);
        closeshiftinfo58.append(String.format("%.2f", qudachao));
        closeshiftinfo58.append("\n");
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofmembersrecharge:") + memberCount, size58);
        closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofmembersrecharge:"));
        closeshiftinfo58.append(blankStr);
        closeshiftinfo58.append(memberCount);
        closeshiftinfo58.append("\n");
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberrechargeamount:") + String.format("%.2f", memberMoney), size58);
        closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberrechargeamount:"));
        closeshiftinfo58.append(blankStr);
        closeshiftinfo58.append(String.format("%.2f", memberMoney));

        // beiyongjincount appears only in the returned map, not in either printed text. The counts
        // are returned as strings because the map is typed String to String.
        Map<String, String> map = new HashMap<>();
        map.put("closeshiftinfo", closeshiftinfo.toString());
        map.put("closeshiftinfo58", closeshiftinfo58.toString());
        map.put("beiyongjincount", String.valueOf(beiyongjincount));
        map.put("qudachaocount", String.valueOf(qudachaoCount));
        return map;
    }
}
