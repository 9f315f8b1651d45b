package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.BusinessIncomeBean;
import com.norsavan.bean.BusinessIncomeBean1;
import com.norsavan.bean.BusinessIncomeBean2;
import com.norsavan.bean.BusinessIncomeReq;
import com.norsavan.bean.HeadData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import com.norsavan.service.ReportService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {
    Logger logger = LoggerFactory.getLogger(PrintServiceImpl.class);
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private ReportService reportService;
    @Autowired
    private LanguageDao languageDao;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private CarryOverDateService carryOverDateService;

    /**
     * Builds the daily business income report text once per matching bill-type row and inserts one
     * Printerinfo per local printer bound to the request's computer IP. It returns code "0" even
     * when no row was inserted. The report data must hold at least one bean, and that bean's list4
     * must be non-empty, or list.get(0) throws.
     */
    public Map<String, Object> businessIncomePrint(BusinessIncomeReq businessIncomeReq) {
        logger.info("\u591a\u8bed\u8a00\u6253\u5370=====================\u8425\u4e1a\u65e5\u62a5\u6253\u5370");
        Organizations organizations = cacheService.getOrganizations();
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        // These fixed ids are the only filter passed to getByPitWithPib. Changing them changes
        // which bill-type rows, and so which printers, receive the report.
        map.put("pitguid", "1");
        map.put("pibguid", "24");
        map.put("pibguid58", "64");
        // New instances are made per call because SimpleDateFormat keeps mutable state and must
        // not be shared between threads.
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, Object> dataMap = reportService.getBusinessIncome(businessIncomeReq);
        // Unchecked cast: the report service must put a List of BusinessIncomeBean under "list".
        // Only its first element is printed.
        List<BusinessIncomeBean> list = (List<BusinessIncomeBean>) dataMap.get("list");
        BusinessIncomeBean businessIncomeBean = list.get(0);
        List<BusinessIncomeBean1> list1 = businessIncomeBean.getList1();
        List<BusinessIncomeBean1> list2 = businessIncomeBean.getList2();
        List<BusinessIncomeBean1> list3 = businessIncomeBean.getList3();
        List<BusinessIncomeBean2> list4 = businessIncomeBean.getList4();
        // Only the first element of list4 supplies the table and guest statistics; an empty list4
        // throws here.
        BusinessIncomeBean2 businessIncomeBean2 = list4.get(0);
        // Scratch padding, recomputed right before each append that uses it.
        String blank = "";
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        // Each bill-type row yields at most one Printerinfo. A row whose device is missing for
        // this IP, or is not local, is skipped silently.
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), businessIncomeReq.getComputerip());
            // only local printers bound to this computer
            if (printerdevice == null || printerdevice.getLocalorremoteflag() != 1) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            Language language = new Language();
            // A device whose langid has no Language row falls back to zh/CN with language id 1, so
            // the dictionary lookups below always get a language and country.
            language = languageDao.getLanguageByid(printerdevice.getLangid());
            if (language == null) {
                language = new Language();
                language.setCountry("CN");
                language.setLanguage("zh");
                language.setLanguageid(1);
            }
            // column widths for 80mm paper, narrower for 58mm paper
            int pageSize = 40;
            int row1 = 18;
            int row2 = 22;
            int maxLength = 9;
            // Only papertype 58 switches to the narrow widths; every other value keeps the 80mm
            // layout. The two columns add up to the page: 14 + 18 = 32 on 58mm and 18 + 22 = 40 on
            // 80mm.
            if (printerdevice.getPapertype() == 58) {
                pageSize = 32;
                row1 = 14;
                row2 = 18;
                maxLength = 7;
            }
            // The dash rule is exactly pageSize characters wide: 40 on 80mm paper, 32 on 58mm.
            StringBuilder gang = new StringBuilder();
            for (int i = 0; i < pageSize; i++) {
                gang.append("-");
            }

            sb.append(gang.toString());
            sb.append("\r\n");
            blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Project"), row1);
            sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Project"));
            sb.append(blank);
            blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billamount"), row2);
            sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofbills"));
            sb.append(blank);
            sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"));
            sb.append("\r\n");
            sb.append(gang.toString());
            sb.append("\r\n");
            double total = 0;
            // Amounts are strings parsed with Double.valueOf, so a null or non-numeric amount
            // throws. Any amount parsing to zero, "0.00" included, is skipped and left out of the
            // total.
            for (BusinessIncomeBean1 businessIncomeBean1 : list1) {
                if (Double.valueOf(businessIncomeBean1.getAmount()) == 0) {
                    continue;
                }
//            总金额之和
                total += Double.valueOf(businessIncomeBean1.getAmount());
                // Income rows span the whole line: project and amount are measured together
                // against pageSize. Unlike the two sections below, project names here are not cut
                // to maxLength.
                blank = ComputeUtil.getBlank(businessIncomeBean1.getProject() + businessIncomeBean1.getAmount(), pageSize);
                sb.append(businessIncomeBean1.getProject());
                sb.append(blank);
                sb.append(businessIncomeBean1.getAmount());
                sb.append("\r\n");
            }
            // The total is printed with two decimals, for example 12.5 + 7.25 gives "19.75".
            // String.format uses the default locale, so the decimal separator follows it.
            blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Incomesummary") + String.format("%.2f", total), pageSize);
            sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Incomesummary"));
            sb.append(blank);
            sb.append(String.format("%.2f", total));
            sb.append("\r\n");
            sb.append(gang.toString());
            sb.append("\r\n");
            // The total is reset so each summary covers only its own section's list.
            total = 0;
            for (BusinessIncomeBean1 businessIncomeBean1 : list2) {
                if (Double.valueOf(businessIncomeBean1.getAmount()) == 0) {
                    continue;
                }
                total += Double.valueOf(businessIncomeBean1.getAmount());
                // Project names are cut to maxLength characters so they fit the row1 column. For
                // example, a 12-character name on 58mm paper prints only its first 7 characters.
                // Frequency and amount are measured together against row2.
                blank = ComputeUtil.getBlank(businessIncomeBean1.getProject().length() > maxLength ? businessIncomeBean1.getProject().substring(0, maxLength) : businessIncomeBean1.getProject(), row1);
                sb.append(businessIncomeBean1.getProject().length() > maxLength ? businessIncomeBean1.getProject().substring(0, maxLength) : businessIncomeBean1.getProject());
                sb.append(blank);
                blank = ComputeUtil.getBlank(businessIncomeBean1.getFrequency() + businessIncomeBean1.getAmount(), row2);
                sb.append(businessIncomeBean1.getFrequency());
                sb.append(blank);
                sb.append(businessIncomeBean1.getAmount());
                sb.append("\r\n");
            }
            blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Discountsummary") + String.format("%.2f", total), pageSize);
            sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Discountsummary"));
            sb.append(blank);
            sb.append(String.format("%.2f", total));
            sb.append("\r\n");
            sb.append(gang.toString());
            sb.append("\r\n");
            total = 0;
            for (BusinessIncomeBean1 businessIncomeBean1 : list3) {
                if (Double.valueOf(businessIncomeBean1.getAmount()) == 0) {
                    continue;
                }
                total += Double.valueOf(businessIncomeBean1.getAmount());
                blank = ComputeUtil.getBlank(businessIncomeBean1.getProject().length() > maxLength ? businessIncomeBean1.getProject().substring(0, maxLength) : businessIncomeBean1.getProject(), row1);
                sb.append(businessIncomeBean1.getProject().length() > maxLength ? businessIncomeBean1.getProject().substring(0, maxLength) : businessIncomeBean1.getProject());
                sb.append(blank);
                blank = ComputeUtil.getBlank(businessIncomeBean1.getFrequency() + businessIncomeBean1.getAmount(), row2);
                sb.append(businessIncomeBean1.getFrequency());
                sb.append(blank);
                sb.append(businessIncomeBean1.getAmount());
                sb.append("\r\n");
            }
            blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountsummary") + String.format("%.2f", total), pageSize);
            sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountsummary"));
            sb.append(blank);
            sb.append(String.format("%.2f", total));
            sb.append("\r\n");
            sb.append(gang.toString());
            sb.append("\r\n");
            // On 58mm paper each statistic gets its own line. On wider paper two statistics share
            // a line, separated by the computed padding.
            if (printerdevice.getPapertype() == 58) {
                blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofopenedtables") + businessIncomeBean2.getTablesCount() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Table"), pageSize);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofopenedtables") + businessIncomeBean2.getTablesCount() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Table"));
                sb.append(blank);
                sb.append("\r\n");
                blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Tableopenedrate") + businessIncomeBean2.getTablesPercent() + "%", pageSize);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Tableopenedrate") + businessIncomeBean2.getTablesPercent() + "%");
                sb.append(blank);
                sb.append("\r\n");
                blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofguests:") + businessIncomeBean2.getMembersCount() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Guests"), pageSize);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofguests:") + businessIncomeBean2.getMembersCount() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Guests"));
                sb.append(blank);
                sb.append("\r\n");
                blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Occupancyrate") + businessIncomeBean2.getMembersPercent() + "%", pageSize);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Occupancyrate") + businessIncomeBean2.getMembersPercent() + "%");
                sb.append(blank);
                sb.append("\r\n");
                blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Averageconsumptionpertable:") + businessIncomeBean2.getTablesAverage() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"), pageSize);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Averageconsumptionpertable:") + businessIncomeBean2.getTablesAverage() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
                sb.append(blank);
                sb.append("\r\n");
                blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountpertable") + businessIncomeBean2.getTablesReal() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"), pageSize);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountpertable") + businessIncomeBean2.getTablesReal() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
                sb.append(blank);
                sb.append("\r\n");
                blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Percapitaconsumption:") + businessIncomeBean2.getMembersAverage() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"), pageSize);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Percapitaconsumption:") + businessIncomeBean2.getMembersAverage() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
                sb.append(blank);
                sb.append("\r\n");
                blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountpercapita") + businessIncomeBean2.getMembersReal() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"), pageSize);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountpercapita") + businessIncomeBean2.getMembersReal() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
                sb.append(blank);
                sb.append("\r\n");
            } else {
                blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofopenedtables") + businessIncomeBean2.getTablesCount() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Tableopenedrate") + businessIncomeBean2.getTablesPercent() + "%", pageSize);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofopenedtables") + businessIncomeBean2.getTablesCount() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Table"));
                sb.append(blank);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Tableopenedrate") + businessIncomeBean2.getTablesPercent() + "%");
                sb.append("\r\n");
                blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofguests:") + businessIncomeBean2.getMembersCount() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Occupancyrate") + businessIncomeBean2.getMembersPercent() + "%", pageSize);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofguests:") + businessIncomeBean2.getMembersCount() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Guests"));
                sb.append(blank);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Occupancyrate") + businessIncomeBean2.getMembersPercent() + "%");
                sb.append("\r\n");
                blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Averageconsumptionpertable:") + businessIncomeBean2.getTablesAverage() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountyuanpertable") + businessIncomeBean2.getTablesReal() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"), pageSize);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Averageconsumptionpertable:") + businessIncomeBean2.getTablesAverage() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
                sb.append(blank);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountpertable") + businessIncomeBean2.getTablesReal() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
                sb.append("\r\n");
                blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Percapitaconsumption:") + businessIncomeBean2.getMembersAverage() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountyuanpercapita") + businessIncomeBean2.getMembersReal() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"), pageSize);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Percapitaconsumption:") + businessIncomeBean2.getMembersAverage() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
                sb.append(blank);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountpercapita") + businessIncomeBean2.getMembersReal() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
                sb.append("\r\n");
            }

            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevice.getPdguid());
            // A null or empty bypdid is stored as the all-zero GUID string rather than left blank.
            printerinfo.setBypdguid((printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("")) ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            // Each printer row gets its own random task group, so two printers never share a group
            // from one call.
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            HeadData headData = new HeadData();
            headData.setMemberinfo("");
            headData.setGuid("");
            // A null or empty blids prints the localized "All"; otherwise blidname is printed as
            // given.
            headData.setBlname(businessIncomeReq.getBlids() == null || businessIncomeReq.getBlids().size() == 0 ? languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "All") : businessIncomeReq.getBlidname());
            headData.setTableno("");
            // Only the first ptids entry is passed for translation, and it must be an Integer or
            // the cast throws. A null or empty ptids prints the localized "All".
            headData.setTablename((businessIncomeReq.getPtids() == null || businessIncomeReq.getPtids().size() == 0) ? languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "All") : languageDicService.baseDataTranslate(language.getLanguageid(), "businessloc", ((Integer) businessIncomeReq.getPtids().get(0)).intValue(), businessIncomeReq.getPtname()));
            headData.setTime(sp.format(new Date()));
            headData.setEpno("");
            headData.setEpname("");
            headData.setTaskname(translateString(printerdevicetypebill.getPitaliasname(), language));
            headData.setPostagename(translateString(printerdevicetypebill.getPibaliasname(), language));
            headData.setTargettableno("");
            headData.setTargettablename("");
            headData.setBillno("");
            headData.setReceivableprice("0");
            headData.setBusinessfactualincome("0");
            headData.setMoneyepno("");
            headData.setMoneyepname("");
            headData.setUseepno("");
            headData.setUseepname("");
            headData.setOtherconsume(sb.toString());
            headData.setPreferential("");
            headData.setPayinfo("");
            headData.setHotelname(organizations.getOgnname());
            headData.setHoteltel("");
            headData.setHoteladdress("");
            headData.setCloseshiftinfo("");
            headData.setPicdata(0);
            // Replaces the date-only time set earlier with a full timestamp; only this later value
            // is serialized.
            headData.setTime(spf.format(new Date()));
            // searchType 0 prints the date from carryOverDateService.getDate(3); any other value
            // prints the request's begin and end times joined by "--".
            if (businessIncomeReq.getSearchType() == 0) {
                headData.setZdremark(carryOverDateService.getDate(3));
            } else {
                headData.setZdremark(businessIncomeReq.getBeginTime() + "--" + businessIncomeReq.getEndTime());
            }
            ObjectMapper mapper = new ObjectMapper();
            // strMealsection is set after this call, so translateheadata does not see the meal
            // section label added below.
            this.translateheadata(headData, language);
            // A null querymode is treated like any value other than 1, and no meal section label
            // is set.
            if (businessIncomeReq.getQuerymode() != null && businessIncomeReq.getQuerymode() == 1) {
                headData.setStrMealsection(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "classban"));
            }
            // A serialization failure only prints the stack trace. That printer gets no row and
            // the loop moves on. Exceptions from insert are not caught and end the whole method.
            try {
                String headDataStr = mapper.writeValueAsString(headData);
                printerinfo.setHeaddata(headDataStr);
                printerinfo.setDishesdata("");
                printerinfoDao.insert(printerinfo);

            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }

        }

        // The message is carried as a map key with a null value. The same response is returned
        // whether zero or several rows were inserted.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resultMap;
    }
}
