package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.SaleReportBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.MemberprinterinfoDao;
import com.norsavan.dao.OgnbasestationprebilllocDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Billlist;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Language;
import com.norsavan.model.Memberprinterinfo;
import com.norsavan.model.Ognbasestationprebillloc;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private BusinesslocDao businesslocDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private OgnbasestationprebilllocDao ognbasestationprebilllocDao;

    @Autowired
    private MemberprinterinfoDao memberprinterinfoDao;
    @Autowired
    private LanguageDao languageDao;
    @Autowired
    private LanguageDicService languageDicService;

    /**
     * Writes one print task row per matching printer for the bill's member slip, then records one
     * member print row on a background thread. It always returns null; the output is the inserted
     * rows.
     */
    private String setMemberPrinterinfo(Billlist billlist, Table table, Userinfo userinfo, Organizations organizations,
                                       String memberInfoStr, String otherConsumeStr, String preferentialStr, String memberInfoStr58, String otherConsumeStr58,
                                       String preferentialStr58, String computerip) throws JsonProcessingException {
        // A single Printerinfo is reused for every device, so each insert writes the fields set in
        // that pass. Any field a pass does not set keeps its earlier value.
        Printerinfo printerinfo = new Printerinfo();
        // The bill type rows come from fixed pitguid and pibguid keys, with a separate pibguid58
        // key for the 58 paper type.
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pitguid", "1");
        map.put("pibguid", "17");
        map.put("pibguid58", "57");
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        List<Ognbasestationprebillloc> list = new ArrayList<Ognbasestationprebillloc>();
        if (computerip != null) {
            if (computerip.equals("dcb")) {
                Map<String, Object> m = new HashMap<>();
                m.put("tableno", table.getTableno());
                m.put("pibguid", "17");
                m.put("pibguid58", "57");
                list = ognbasestationprebilllocDao.getByTableno(m);
            }
        }
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            Language language = languageDao.getLanguageByid(printerdevice.getLangid());
            if (language == null) {
                language = new Language();
                language.setLanguageid(1);
                language.setLanguage("zh");
                language.setCountry("CN");
            }
            // In "dcb" mode only devices listed for the table's prebill location are used, loaded
            // by pdguid alone. Every other computerip, including null, loads the device by pdguid
            // and computerip and skips it when missing or when localorremoteflag is 0.
            if (computerip != null && computerip.equals("dcb")) {
                if (list.stream().map(i -> i.getPdguid()).collect(Collectors.toList())
                        .contains(printerdevicetypebill.getPdguid())) {
                    printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
                    if (printerdevice == null) {
                        continue;
                    }
                } else {
                    continue;
                }
            } else {
                printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
                if (printerdevice == null || printerdevice.getLocalorremoteflag() == 0) {
                    continue;
                }
            }
            printerinfo.setPdguid(printerdevice.getPdguid());
            // A null or empty bypdid is written as the constant zero GUID string, so this column
            // never receives null or empty.
            printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            // Each device row gets its own taskgroup. The member row draws a separate random one,
            // so the two are not linked by taskgroup.
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            //打印表头内容HeadData
            HeadData headData = new HeadData();
            Businessloc businessloc = new Businessloc();
            businessloc = businesslocDao.get(table.getBlid());
            headData.setGuid(businessloc.getGuid() == null ? "" : businessloc.getGuid());
            headData.setBlname(businessloc.getBlname());
            // The bill number must be non-empty; an empty string throws on substring. Bills
            // starting with "3" get the translated "out" word appended to the post name.
            if ("3".equals(billlist.getBillno().substring(0, 1))) {
                headData.setPostagename(translateString(printerdevicetypebill.getPibaliasname(), language) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "out"));
            } else {
                headData.setPostagename(translateString(printerdevicetypebill.getPibaliasname(), language));
            }
            // A notype of null or 0 prints the table number and its translated name. 1 and 2 print
            // fastfoodno with a meal-number or station-card label. Any other nonzero value prints
            // fastfoodno with no label.
            if (billlist.getNotype() != null) {
                if (billlist.getNotype() != 0) {
                    headData.setTableno(billlist.getFastfoodno());
                    headData.setTablename("");
                    if (billlist.getNotype() == 1) headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Mealnumber:"));
                    if (billlist.getNotype() == 2) headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Stationcardnumber:"));
                } else {
                    headData.setTableno(table.getTableno());
                    headData.setTablename(languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename()));
                }
            } else {
                headData.setTableno(table.getTableno());
                headData.setTablename(languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename()));
            }
            headData.setTime(sp.format(new Date()));
            // A member count of 0 prints blank instead of "0".
            headData.setMember(billlist.getMember() == 0 ? "" : String.valueOf(billlist.getMember()));
            headData.setTaskname(printerdevicetypebill.getPitaliasname());
            headData.setTargettableno("");
            headData.setTargettablename("");
            headData.setEpno(userinfo.getEpno());
            headData.setEpname(userinfo.getEpname());
            headData.setBillno(billlist.getBillno());
            headData.setMoneyepno("");
            headData.setMoneyepname("");
            headData.setUseepno(userinfo.getEpno());
            headData.setUseepname(userinfo.getEpname());
            // Paper type 58 takes the *58 variants of the member, consume and preferential
            // strings; every other type takes the plain ones.
            if (printerdevice.getPapertype() == 58) {
                headData.setMemberinfo(memberInfoStr58);
                headData.setOtherconsume(otherConsumeStr58);
                headData.setPreferential(preferentialStr58);
            } else {
                headData.setMemberinfo(memberInfoStr);
                headData.setOtherconsume(otherConsumeStr);
                headData.setPreferential(preferentialStr);
            }
            headData.setPayinfo("");
            headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
            headData.setHoteltel(organizations.getOgntel() == null ? "" : organizations.getOgntel());
            headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
            headData.setCloseshiftinfo("");
            headData.setPicdata(1);
            ObjectMapper mapper = new ObjectMapper();
            String headDataStr = mapper.writeValueAsString(headData);
            printerinfo.setHeaddata(headDataStr);
            printerinfo.setDishesdata("");
            printerinfoDao.insert(printerinfo);
        }
        // The thread runs after this method returns and reads the one shared printerinfo, so the
        // member row copies whatever the last loop pass set. Nothing is inserted while pibguid is
        // null or empty.
        new Thread() {
            @Override
            public void run() {
                if (printerinfo.getPibguid() != null && !printerinfo.getPibguid().equals("")) {
                    Memberprinterinfo m = new Memberprinterinfo();
                    m.setBillid(billlist.getBillid());
                    m.setCreatedate(new Date());
                    m.setTaskgroup(UUID.randomUUID().toString());
                    m.setMemberprinterinfoid(UUID.randomUUID().toString().replace("-", ""));
                    getMemberprintinfos(m, printerinfo);
                    memberprinterinfoDao.insert(m);
                }
            }
        }.start();
        return null;
    }


    /**
     * Copies the content fields of a print task. pdguid, printercount, senderguid, createdate and
     * taskgroup are not copied, so the caller sets createdate and taskgroup itself.
     */
    void getMemberprintinfos(Memberprinterinfo memberprinterinfo, Printerinfo printerinfo) {
        memberprinterinfo.setBypdguid(printerinfo.getBypdguid());
        memberprinterinfo.setCuttype(printerinfo.getCuttype());
        memberprinterinfo.setDishesdata(printerinfo.getDishesdata());
        memberprinterinfo.setHeaddata(printerinfo.getHeaddata());
        memberprinterinfo.setInfogroupname(printerinfo.getInfogroupname());
        memberprinterinfo.setPibguid(printerinfo.getPibguid());
        memberprinterinfo.setPitguid(printerinfo.getPitguid());
        memberprinterinfo.setStatus(printerinfo.getStatus());

    }

    /**
     * Builds the sales report as one text block and returns a list holding exactly one DishesData
     * whose remark carries all lines. Even an empty resultList yields the header, a divider, zero
     * subtotal and total lines, and the grand total.
     */
    public List<DishesData> dishesReportPrint(Language language, List<SaleReportBean> resultList, int paperType) {
        List<DishesData> dishesDatas = new ArrayList<>();
        DishesData dishesData = new DishesData();
        // Column widths add up to pageSize, the dash count of the divider: 19+7+6+9=41, or
        // 12+7+6+7=32 for paper type 58. row34 equals row3+row4 (6+9=15, 6+7=13) because subtotal
        // lines have no unit column.
        int pageSize = 41;
        int row1 = 19;
        int row2 = 7;
        int row3 = 6;
        int row4 = 9;
        int row34 = 15;
        int maxLength = 9;
        if (paperType == 58) {
            pageSize = 32;
            row1 = 12;
            row2 = 7;
            row3 = 6;
            row4 = 7;
            row34 = 13;
            maxLength = 6;
        }
        // Counts print without grouping or trailing zeros: 2.0 gives "2" and 1.5 gives "1.5".
        // Amounts use %.2f, so 12.5 gives "12.50".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        double totalCount = 0, totalPrice = 0;
        double categoryCount = 0, categoryPrice = 0;
        String f_rcname = "";
        double categoryCount1 = 0, categoryPrice1 = 0;
        String rcname = "";
        String dishesDataStr = "", dishesName = "", blankStr = "";
        //表头
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname"), row1);
        dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname");
        dishesDataStr += blankStr;
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Quantity"), row2);
        dishesDataStr += blankStr;
        dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Quantity");
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Unit"), row3);
        dishesDataStr += blankStr;
        dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Unit");
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"), row4);
        dishesDataStr += blankStr;
        dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount");
        dishesDataStr += "\r\n";
        //分割线
        for (int i = 0; i < pageSize; i++) {
            dishesDataStr += "-";
        }
        dishesDataStr += "\r\n";
        //内容
        for (SaleReportBean saleReportBean : resultList) {
            // Subtotals rely on resultList being grouped. A subtotal line is written when the
            // row's rcname differs from the name kept from the previous row, before that row is
            // added to the sums.
            if (!rcname.equals("") && !rcname.equals(saleReportBean.getRcname())) {
                // Truncation covers the whole label, including the appended word and colon. A long
                // category name can lose the colon: with maxLength 6, "Drinks" plus the suffix
                // prints as "Drinks".
                dishesName = (rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").length() > maxLength
                        ? (rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").substring(0, maxLength) : (rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":");
                blankStr = ComputeUtil.getBlank(dishesName, row1);
                dishesDataStr += dishesName;
                dishesDataStr += blankStr;
                blankStr = ComputeUtil.getBlank(decimalFormat.format(categoryCount1), row2);
                dishesDataStr += blankStr;
                dishesDataStr += decimalFormat.format(categoryCount1);
                blankStr = ComputeUtil.getBlank(String.format("%.2f", categoryPrice1), row34);
                dishesDataStr += blankStr;
                dishesDataStr += String.format("%.2f", categoryPrice1);
                dishesDataStr += "\r\n";
                categoryCount1 = 0;
                categoryPrice1 = 0;
            }
            // The parent total follows the subtotal, so a nested category closes before its
            // parent. It ends with an extra blank line to separate parent groups.
            if (!f_rcname.equals("") && !f_rcname.equals(saleReportBean.getFatherrcname())) {
                dishesName = (f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":").length() > maxLength
                        ? (f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":").substring(0, maxLength) : f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":";
                blankStr = ComputeUtil.getBlank(dishesName, row1);
                dishesDataStr += dishesName;
                dishesDataStr += blankStr;
                blankStr = ComputeUtil.getBlank(decimalFormat.format(categoryCount), row2);
                dishesDataStr += blankStr;
                dishesDataStr += decimalFormat.format(categoryCount);
                blankStr = ComputeUtil.getBlank(String.format("%.2f", categoryPrice), row34);
                dishesDataStr += blankStr;
                dishesDataStr += String.format("%.2f", categoryPrice);
                dishesDataStr += "\r\n";
                dishesDataStr += "\r\n";
                categoryCount = 0;
                categoryPrice = 0;
            }
            f_rcname = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", saleReportBean.getFatherrcid(), saleReportBean.getFatherrcname());
            categoryCount += saleReportBean.getCount();
            categoryPrice += saleReportBean.getPrice();
            rcname = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", saleReportBean.getRcid(), saleReportBean.getRcname());
            categoryCount1 += saleReportBean.getCount();
            categoryPrice1 += saleReportBean.getPrice();
            totalCount += saleReportBean.getCount();
            totalPrice += saleReportBean.getPrice();
            // The "(未称重)" marker is removed before trimming and truncation, so it uses none of the
            // maxLength characters.
            dishesName = languageDicService.baseDataTranslate(language.getLanguageid(), "dishes", saleReportBean.getDishesid(), saleReportBean.getDishesname()).replace("(未称重)", "");
            dishesName = dishesName.trim();
            dishesName = dishesName.length() > maxLength ? dishesName.substring(0, maxLength) : dishesName;
            blankStr = ComputeUtil.getBlank(dishesName, row1);
            dishesDataStr += dishesName;
            dishesDataStr += blankStr;
            blankStr = ComputeUtil.getBlank(decimalFormat.format(saleReportBean.getCount()), row2);
            dishesDataStr += blankStr;
            dishesDataStr += decimalFormat.format(saleReportBean.getCount());
            blankStr = ComputeUtil.getBlank(languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", saleReportBean.getDnid(), saleReportBean.getDnname()), row3);
            dishesDataStr += blankStr;
            dishesDataStr += languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", saleReportBean.getDnid(), saleReportBean.getDnname());
            blankStr = ComputeUtil.getBlank(String.format("%.2f", saleReportBean.getPrice()), row4);
            dishesDataStr += blankStr;
            dishesDataStr += String.format("%.2f", saleReportBean.getPrice());
            dishesDataStr += "\r\n";
        }
        // The last category and parent group never see a change of name inside the loop, so their
        // subtotal and total are written here.
        dishesName = (rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").length() > maxLength
                ? (rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").substring(0, maxLength) : rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":";
        blankStr = ComputeUtil.getBlank(dishesName, row1);
        dishesDataStr += dishesName;
        dishesDataStr += blankStr;
        blankStr = ComputeUtil.getBlank(decimalFormat.format(categoryCount1), row2);
        dishesDataStr += blankStr;
        dishesDataStr += decimalFormat.format(categoryCount1);
        blankStr = ComputeUtil.getBlank(String.format("%.2f", categoryPrice1), row34);
        dishesDataStr += blankStr;
        dishesDataStr += String.format("%.2f", categoryPrice1);
        dishesDataStr += "\r\n";
        categoryCount1 = 0;
        categoryPrice1 = 0;
        //上级类别合计
        dishesName = (f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":").length() > maxLength
                ? (f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":").substring(0, maxLength) :
                f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":";
        blankStr = ComputeUtil.getBlank(dishesName, row1);
        dishesDataStr += dishesName;
        dishesDataStr += blankStr;
        blankStr = ComputeUtil.getBlank(decimalFormat.format(categoryCount), row2);
        dishesDataStr += blankStr;
        dishesDataStr += decimalFormat.format(categoryCount);
        blankStr = ComputeUtil.getBlank(String.format("%.2f", categoryPrice), row34);
        dishesDataStr += blankStr;
        dishesDataStr += String.format("%.2f", categoryPrice);
        dishesDataStr += "\r\n";
        dishesDataStr += "\r\n";
        //总计
        dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "total") + ":";
        blankStr = ComputeUtil.getBlank(dishesName, row1);
        dishesDataStr += dishesName;
        dishesDataStr += blankStr;
        blankStr = ComputeUtil.getBlank(decimalFormat.format(totalCount), row2);
        dishesDataStr += blankStr;
        dishesDataStr += decimalFormat.format(totalCount);
        blankStr = ComputeUtil.getBlank(String.format("%.2f", totalPrice), row34);
        dishesDataStr += blankStr;
        // The grand total is the last line and has no trailing line break.
        dishesDataStr += String.format("%.2f", totalPrice);
        dishesData.setRemark(dishesDataStr);
        dishesDatas.add(dishesData);
        return dishesDatas;
    }

}
