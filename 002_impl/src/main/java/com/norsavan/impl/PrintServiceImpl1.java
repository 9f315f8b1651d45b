/*
 * Turns bill, withdrawal and cash-drawer events into print tasks, each a Printerinfo row with a
 * target printer, bill-type ids, a copy count and JSON head and dish payloads, saved through
 * printerinfoDao. orderDishesPrint walks the printer locations of a table's business area and
 * passes each printer to getOrderDishesPrintinfo, which keeps the rows routed to that printer and
 * builds each line with getChupinDishesData. customerPrint nets returned quantities against
 * ordered ones, then builds one dish list per printer language through getprintinfos. Labels and
 * names are translated per printer language, falling back to zh/CN id 1. Bill rows and the shared
 * HeadData are edited in place, so later steps see earlier edits.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.PriceUtil;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.OgnbasestationprebilllocDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PrePrintinfoDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.PrinterinfotypedishesDao;
import com.norsavan.dao.PrinterinfotypedishespracticeDao;
import com.norsavan.dao.PrinterslocDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Language;
import com.norsavan.model.Ognbasestationprebillloc;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.PrePrintinfo;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Printerinfotypedishes;
import com.norsavan.model.Printerinfotypedishespractice;
import com.norsavan.model.Printersloc;
import com.norsavan.model.Reportcategory;
import com.norsavan.model.Table;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Userinfo;
import com.norsavan.model.Withdrawmoney;
import com.norsavan.service.BillPreService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrintService1;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl1 implements PrintService1 {

    /**
     * Logs takeout remark cleanup, pre-print records and wrapped dish names; only the info level
     * is used.
     */
    private Logger log = LoggerFactory.getLogger(PrintServiceImpl1.class);

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;

    @Autowired
    private UserinfoDao userinfoDao;

    @Autowired
    private PrinterdeviceDao printerdeviceDao;

    @Autowired
    private PrinterinfoDao printerinfoDao;

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private BusinesslocDao businesslocDao;

    @Autowired
    private PrinterslocDao printerslocDao;

    @Autowired
    private PrinterinfotypedishesDao printerinfotypedishesDao;

    @Autowired
    private PrinterinfotypedishespracticeDao printerinfotypedishespracticeDao;

    @Autowired
    private OgnbasestationprebilllocDao ognbasestationprebilllocDao;

    @Autowired
    private TakeoutfoodbillDao takeoutfoodbillDao;

    @Autowired
    private MenudishespriceDao menudishespriceDao;

    @Autowired
    private DictionaryDao dictionaryDao;

    @Autowired
    private BillPrintServiceImpl billPrintServiceImpl;

    @Autowired
    private ParametersettingDao parametersettingDao;

    @Autowired
    private PrePrintinfoDao prePrintinfoDao;

    @Autowired
    private ReportcategoryDao reportcategoryDao;

    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;

    @Autowired
    private BillPriceService billPriceService;

    /**
     * Supplies the cached organization (name, phone, address, reservation time) and the parameter
     * setting read by getsaopaycode.
     */
    @Autowired
    private CacheService cacheService;

    @Autowired
    private LanguageDao languageDao;

    /**
     * Every printed label and base-data name goes through this service:
     * getMessageSourceNameForPrint looks up a message key by language and country, and
     * baseDataTranslate looks up a table and id by language id, taking the current name as its
     * last argument.
     */
    @Autowired
    private LanguageDicService languageDicService;

    /**
     * Used here to translate configured alias names (translateString) and to build second-language
     * practice names (getpraticenames).
     */
    @Autowired
    private PrintService printService;

    /**
     * Provides the table payment code that getsaopaycode prints in the customer bill head.
     */
    @Autowired
    private BillPreService billPreService;

    //员工提现
    public void drawMoneyPrint(Withdrawmoney withdrawmoney, String computerIp) {
        // One task is built for each configured type-1 bill printer that matches computerIp, and
        // each task is inserted on its own. Printers with no device for that IP are skipped. The
        // head carries the employee and shift, and the dish payload is a one-element JSON array
        // whose only figure is the withdrawn amount.
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        printerdevicetypebills = getPrinterDeviceTypeBill(1);
        // The employee is read once, before the loop. Its number and name go into every head, so
        // the waiter id must resolve to a user row as soon as any printer matches.
        Userinfo userinfo = userinfoDao.get(withdrawmoney.getWaiterepid());
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            //远程打印机
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerIp);
            if (printerdevice == null) {
                continue;
            }
            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevice.getPdguid());
            // A null or empty bypdid is replaced by the fixed GUID literal shown, so the saved
            // bypdguid is never null or empty. Every task builder in this class repeats this rule.
            printerinfo.setBypdguid(printerdevice.getBypdid() != null && (!printerdevice.getBypdid().equals("")) ? printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            // Each printer gets a fresh taskgroup, so every withdrawal slip is its own group;
            // customerPrint instead shares one group across all its printers.
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());//联拼
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount()); //份数
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            //设置打印头
            HeadData headData = new HeadData();
            headData.setTime(sp.format(new Date()));
            headData.setEpno(userinfo.getEpno());
            headData.setEpname(userinfo.getEpname());
            headData.setTaskname(printerdevicetypebill.getPitaliasname());
            headData.setPostagename(printerdevicetypebill.getPibaliasname());
            headData.setShift(withdrawmoney.getPayshift());//班次
            headData.setMoneyepno(userinfo.getEpno());
            headData.setMoneyepname(userinfo.getEpname());
            ObjectMapper mapper = new ObjectMapper();
            String headDataStr = "";
            // If serialization fails, the head is stored as an empty string and the task is still
            // inserted.
            try {
                headDataStr = mapper.writeValueAsString(headData);
            } catch (JsonProcessingException e) {
                headDataStr = "";
            }
            printerinfo.setHeaddata(headDataStr);
            List<DishesData> dishesDatas = new ArrayList<>();
            DishesData dishesData = new DishesData();
            // Amount and price are fixed to "0", so the line carries only the figure in
            // withdrawmoney.
            dishesData.setAmount("0");
            dishesData.setPrice("0");
            dishesData.setWithdrawmoney(withdrawmoney.getAmount());
            dishesDatas.add(dishesData);
            String dishesDataStr = "";
            try {
                dishesDataStr = mapper.writeValueAsString(dishesDatas);
            } catch (JsonProcessingException e) {
                dishesDataStr = "";
            }
            printerinfo.setDishesdata(dishesDataStr);

            printerinfoDao.insert(printerinfo);
        }
    }

    //开钱箱
    public void openCashBoxPrint(String computerIp) {
        //类型是开钱箱的
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        // Type 25 maps to pitguid 1 and pibguid 25 in getPrinterDeviceTypeBill. A null list ends
        // the call, and an empty list inserts nothing.
        printerdevicetypebills = getPrinterDeviceTypeBill(25);
        // Only printers that have a device record for this computerIp get a task, so the drawer
        // command goes to printers at the calling terminal.
        if (printerdevicetypebills == null) return;
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            //通过打印机类型和IP地址获取打印机
            Printerdevice printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerIp);
            if (printerdevice == null) continue;
            Printerinfo printerinfo = new Printerinfo();
            // Here pdguid is copied from the bill-type row, while drawMoneyPrint takes it from the
            // looked-up device.
            printerinfo.setPdguid(printerdevicetypebill.getPdguid());
            printerinfo.setBypdguid(printerdevice.getBypdid() != null && (!printerdevice.getBypdid().equals("")) ? printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());//联拼
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            // Head and dish payloads are left empty. The task carries only the target printer, the
            // bill-type ids and the cut type.
            printerinfo.setHeaddata("");
            printerinfo.setDishesdata("");
            printerinfoDao.insert(printerinfo);
        }
    }

    //点菜打印
    public void orderDishesPrint(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, String pibType, String pibType58, Boolean isNewDishes, String computerIp, String printinfos, List<Billdetailedlist> ciddetailedlists) {
        // Nothing is printed for a null or empty batch. The first row's waiter id and bill id
        // stand for the whole batch.
        if (billdetailedlists == null || billdetailedlists.size() == 0) return;
        int notype = 0;
        // notype 0 means a table bill. Any other value prints fastfoodno as the number with an
        // empty table name. In getOrderDishesPrintinfo, values 1 and 2 also switch the number
        // label.
        if (billlist.getNotype() != null) {
            notype = billlist.getNotype();
        }
        int yetai = 0;
        // yetai becomes 3 when the bill number starts with "3". getOrderDishesPrintinfo then
        // appends the translated "out" text to the receipt title. The bill number must not be
        // empty, or substring throws.
        if (billlist.getBillno().substring(0, 1).equals("3")) {
            yetai = 3;
        }


        // The operator shown on every task is the waiter of the first row. This id must resolve to
        // a user row.
        Userinfo userinfo = userinfoDao.get(billdetailedlists.get(0).getWaiterepid());
        Organizations organization = cacheService.getOrganizations();
        List<Printerinfo> pinterinfos = new ArrayList<>();

        List<Printersloc> printerslocs = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();
        // The printer locations are read for the table's business area. With none configured, the
        // call ends before any header is built.
        printerslocs = printerslocDao.getByBlid(table.getBlid());
        if (printerslocs.size() == 0) return;
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        HeadData headData = new HeadData();
        headData.setMemberinfo("");
        Businessloc businessloc = new Businessloc();
        businessloc = businesslocDao.get(table.getBlid());
        // Organization name, phone and address default to empty strings, so the serialized head
        // never holds nulls for them.
        headData.setHotelname(organization.getOgnname() == null ? "" : (organization.getOgnname()));
        headData.setHoteltel(organization.getOgntel() == null ? "" : (organization.getOgntel()));
        headData.setHoteladdress(organization.getOgnadd() == null ? "" : (organization.getOgnadd()));
        headData.setGuid(businessloc.getGuid() == null ? "" : (businessloc.getGuid()));
        String tableNo = table.getTableno();
        String tableNo1 = table.getTableno();
        String tableName = "";
        // For a child table (fatherid not 0) the number is cut at the first '-' and the suffix
        // moves into the name. Example: number "A12-1" and name "Hall" give tableNo "A12" and
        // tableName "-Hall-1". With fatherid 0 the name is just "-Hall". A child-table number
        // without '-' makes substring throw.
        if (table.getTablename() != null && !"".equals(table.getTablename())) {
            if (table.getFatherid() != 0) {
                tableNo = (tableNo.substring(0, tableNo.indexOf("-")));
                tableName = "-" + table.getTablename() + tableNo1.substring(tableNo1.indexOf("-"));
            } else {
                tableName = "-" + table.getTablename();
            }
        }
        if (notype == 0) {
            // The table number "000" prints as blank. In the steps below, "000" also selects the
            // takeout path.
            headData.setTableno(tableNo.equals("000") ? "" : tableNo);
            headData.setTablename(tableName);
        } else {
            headData.setTableno(billlist.getFastfoodno());
            headData.setTablename("");
        }
        headData.setTime(sp.format(new Date()));
        headData.setEpno(userinfo.getEpno());
        headData.setEpname(userinfo.getEpname());
        // A member count of 0 prints as an empty string rather than "0".
        headData.setMember(billlist.getMember() == 0 ? "" : (String.valueOf(billlist.getMember())));
        //外卖餐次设置以及预送时间
        Takeoutfoodbill takeoutfoodbill = new Takeoutfoodbill();
        String toyou = "";
        String takeoutbillorderid = "";
        // The takeout bill is found by bill number when pibType is "9", and by the bill's order id
        // for any other type.
        if (table.getTableno().equals("000")) {
            if (pibType.equals("9")) {
                takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBeanByBillNo(billlist.getBillno());
            } else {
                takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBeanByOutorderid(billlist.getOrderid());
            }
            // Without a takeout bill, the table name still gets the takeout text, so the later
            // contains checks treat it as takeout. toyou stays empty, though, so no pre-print
            // record is made.
            if (takeoutfoodbill == null) {
                headData.setTablename("外卖  ");
            } else {
                String tablename = "";
                // Source codes 2, 3, 5, 6, 9, 10 and 11 each pick a channel label. Any other code
                // leaves the label empty. The name becomes label, takeout text, " #" and the day
                // index. getOrderDishesPrintinfo later looks for two of these labels to clean
                // remarks.
                switch (takeoutfoodbill.getSource()) {
                    case 2:
                        tablename = "话务";
                        break;
                    case 3:
                        tablename = "微信";
                        break;
                    case 5:
                        tablename = "百度";
                        break;
                    case 6:
                        tablename = "堂食";
                        break;
                    case 9:
                        tablename = "美团";
                        break;
                    case 10:
                        tablename = "饿了么";
                        break;
                    case 11:
                        tablename = "到家";
                        break;
                }
                takeoutfoodbill.getOutorderid();
                headData.setTablename(tablename + "外卖  " + " #" + takeoutfoodbill.getDayIndex());
                headData.setMoneyepname("预送达时间：");
                if (takeoutfoodbill.getDiningtime() != null && !takeoutfoodbill.getDiningtime().equals("")) {
                    // The printed dining time drops its last two characters. toyou keeps the full
                    // value for the timing checks. A null or empty dining time leaves both unset.
                    headData.setDiningtime(takeoutfoodbill.getDiningtime().substring(0, takeoutfoodbill.getDiningtime().length() - 2));
                    toyou = takeoutfoodbill.getDiningtime();
                }
                // takeoutbillorderid is passed on as the orderid argument of
                // getOrderDishesPrintinfo.
                takeoutbillorderid = takeoutfoodbill.getOrderid();
            }

        }
        //外卖预订单未到打印时间时保存预打印记录
        if (headData.getTablename().contains("外卖") && (toyou != null && !toyou.equals(""))) {
            // This check runs once per call, before any printer is handled, and only for takeout
            // bills with a delivery time. It saves a status-0 PrePrintinfo when the delivery time
            // is not yet within reach. getOrderDishesPrintinfo repeats the same test to hold back
            // non-kitchen tasks.
            Organizations organizations = cacheService.getOrganizations();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
            String fromdate = df.format(new Date());
            log.info("出品任务预送达时间：" + toyou);
            log.info("系统时间：" + fromdate);
            // Utils.getMinutes gets the delivery time, the current time in the same "yyyy-MM-dd
            // HH:mm:ss" format, and the organization's reservation time. A false result means no
            // printing yet.
            boolean isprint = Utils.getMinutes(toyou, fromdate, organizations.getReservationtime());
            if (!isprint) {
                try {
                    log.info("保存预打印记录开始--------------------------------------");
                    PrePrintinfo prePrintinfo = new PrePrintinfo();
                    prePrintinfo.setPid(UUID.randomUUID().toString());
                    prePrintinfo.setPaytime(toyou);
                    prePrintinfo.setBillid(billdetailedlists.get(0).getBillid());
                    prePrintinfo.setCreatedate(new Date());
                    prePrintinfo.setStatus(0);
                    prePrintinfo.setEpno(userinfo.getEpno());
                    prePrintinfo.setOgnid(billdetailedlists.get(0).getOgnid());
                    prePrintinfo.setComputerip(computerIp);
                    prePrintinfo.setOrderid(takeoutfoodbill.getOrderid());
                    // The existing record is looked up with the first row's bill id, and a new one
                    // is inserted only when that lookup finds nothing, so repeated calls for one
                    // bill keep one record. Any exception is logged and swallowed, so the printing
                    // below still runs.
                    PrePrintinfo printinfo = prePrintinfoDao.getBypid(billdetailedlists.get(0).getBillid());
                    log.info("预点单打印记录：" + mapper.writeValueAsString(prePrintinfo));
                    if (printinfo == null) {
                        prePrintinfoDao.insert(prePrintinfo);
                    }
                    log.info("保存预打印记录结束--------------------------------------");
                } catch (Exception e) {
                    log.info("预点单打印记录异常：" + e.getMessage());
                    log.info("预点单打印记录异常:" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

        }


        int minutes = 0;
        // printerdevice and headData are reused across iterations. Each branch overwrites the
        // device. Table name, area name and remark set for one printer stay in headData for the
        // next, unless that branch resets them.
        Printerdevice printerdevice = new Printerdevice();
        for (Printersloc printersloc : printerslocs) {
            //厨房后厨
            if (printersloc.getPitguid().equals("7") && !pibType.equals("27")) {
                // Kitchen location (pitguid "7"). It is skipped for pibType "27", and a task is
                // queued only for pibType "9" or "49". Other types fetch the device and translate
                // the head but queue nothing.
                printerdevice = printerdeviceDao.get(printersloc.getGuid());
                if (printerdevice == null) continue;
                Language language = new Language();
                language = languageDao.getLanguageByid(printerdevice.getLangid());
                // A printer whose language id does not resolve prints in zh/CN with language id 1.
                // Every branch repeats this fallback.
                if (language == null) {
                    language = new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);
                }
                // For dine-in tables, the area and table names are translated again in this
                // printer's language, using the same number-and-suffix rule as before the loop.
                // For takeout ("000") the takeout table name set earlier is kept.
                if (!table.getTableno().equals("000")) {
                    tableNo = table.getTableno();
                    tableNo1 = table.getTableno();
                    headData.setBlname(table.getTableno().equals("000") ? ("") : (languageDicService.baseDataTranslate(language.getLanguageid(), "businessloc", businessloc.getBlid(), businessloc.getBlname())));
                    if (table.getTablename() != null && !"".equals(table.getTablename())) {
                        if (table.getFatherid() != 0) {
                            tableNo = (tableNo.substring(0, tableNo.indexOf("-")));
                            tableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename()) + tableNo1.substring(tableNo1.indexOf("-"));
                        } else {
                            tableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename());
                        }
                    }
                    if (notype == 0) {
                        headData.setTablename(tableName);
                    } else {
                        headData.setTablename("");
                    }
                }

                // On paper type 58 the pibType58 variant is passed instead of pibType. The other
                // branches make the same choice, with their own mappings.
                if (pibType.equals("9") || (pibType.equals("49"))) {
                    Printerinfo printerinfo = getOrderDishesPrintinfo(billdetailedlists, printerdevice, userinfo, headData, "7", printerdevice.getPapertype() == 58 ? (pibType58) : pibType, printinfos, toyou, computerIp, takeoutbillorderid, ciddetailedlists, language, notype, yetai);
                    if (printerinfo != null) {
                        pinterinfos.add(printerinfo);
                    }
                }

            }
            //吧台
            if (printersloc.getPitguid().equals("2") && !pibType.equals("27")) {
                // Bar location (pitguid "2"). It is skipped for pibType "27", and it runs for
                // every other bill type.
                printerdevice = printerdeviceDao.get(printersloc.getGuid());
                if (printerdevice == null) continue;
                Language language = new Language();
                language = languageDao.getLanguageByid(printerdevice.getLangid());
                if (language == null) {
                    language = new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);
                }
                if (!table.getTableno().equals("000")) {
                    tableNo = table.getTableno();
                    tableNo1 = table.getTableno();
                    headData.setBlname(table.getTableno().equals("000") ? ("") : (languageDicService.baseDataTranslate(language.getLanguageid(), "businessloc", businessloc.getBlid(), businessloc.getBlname())));
                    if (table.getTablename() != null && !"".equals(table.getTablename())) {
                        if (table.getFatherid() != 0) {
                            tableNo = (tableNo.substring(0, tableNo.indexOf("-")));
                            tableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename()) + tableNo1.substring(tableNo1.indexOf("-"));
                        } else {
                            tableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename());
                        }
                    }
                    if (notype == 0) {
                        headData.setTablename(tableName);
                    } else {
                        headData.setTablename("");
                    }
                }

                // The remark is set only when isNewDishes is given: true picks "Menu" and false
                // picks "Addmenu". For bill numbers starting with "3", the translated "out" text
                // is appended. With null, the remark from an earlier printer in this loop stays.
                if (isNewDishes != null) {
                    if ("3".equals(billlist.getBillno().substring(0, 1))) {
                        if (isNewDishes) {

                            headData.setZdremark(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Menu") + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "out"));
                        } else {
                            headData.setZdremark(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Addmenu") + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "out"));
                        }
                    } else {
                        if (isNewDishes) {
                            headData.setZdremark(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Menu"));
                        } else {
                            headData.setZdremark(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Addmenu"));
                        }
                    }

                }
                // On paper type 58 the table number is reset to the full number, including any '-'
                // suffix. It prints blank for "000" or for a non-zero notype.
                if (printerdevice.getPapertype() == 58) {
                    tableNo = table.getTableno();
                    if (notype == 0) {
                        headData.setTableno(tableNo.equals("000") ? "" : tableNo);
                    } else {
                        headData.setTableno("");
                    }
                }

                Printerinfo printerinfo = getOrderDishesPrintinfo(billdetailedlists, printerdevice, userinfo, headData, "2", printerdevice.getPapertype() == 58 ? (pibType58) : pibType, printinfos, toyou, computerIp, takeoutbillorderid, ciddetailedlists, language, notype, yetai);
                if (printerinfo != null) {
                    // The task is split into one task per dish when getOrderDishesPrintinfo set
                    // isonedishes to "1" (configured cut type 2), the cut type is 2, and more than
                    // one copy is asked for. Example: 3 dishes with 2 copies become 3 tasks, each
                    // holding one dish and its own taskgroup. A single dish stays as one task.
                    if (printerinfo.getIsonedishes().equals("1") && printerinfo.getCuttype() == 2 && printerinfo.getPrintercount() > 1) {
                        List<DishesData> dishesDatas = JSONObject.parseArray(printerinfo.getDishesdata(), DishesData.class);
                        if (dishesDatas.size() > 1) {
                            //每道菜单独生成一个打印任务
                            for (DishesData dishesData : dishesDatas) {
                                List<DishesData> dataList = new ArrayList<>();
                                Printerinfo a = new Printerinfo();
                                // btoa copies the printer, bill-type ids, head, count and status.
                                // Dish data and taskgroup are set right after.
                                btoa(a, printerinfo);
                                try {
                                    dataList.add(dishesData);
                                    a.setDishesdata(mapper.writeValueAsString(dataList));
                                } catch (JsonProcessingException e) {
                                    e.printStackTrace();
                                }
                                // A new taskgroup per dish keeps each split task in its own group.
                                a.setTaskgroup(UUID.randomUUID().toString());
                                pinterinfos.add(a);
                            }
                        } else {
                            pinterinfos.add(printerinfo);
                        }

                    } else {
                        pinterinfos.add(printerinfo);
                    }

                }
            }

            //贴纸
            if (!table.getTableno().equals("000") && printersloc.getPitguid().equals("3") && !pibType.equals("27")) {
                // Sticker location (pitguid "3"). It is used for dine-in tables only and skipped
                // for pibType "27".
                printerdevice = printerdeviceDao.get(printersloc.getGuid());
                if (printerdevice == null) continue;
                Language language = new Language();
                language = languageDao.getLanguageByid(printerdevice.getLangid());
                if (language == null) {
                    language = new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);
                }
                if (!table.getTableno().equals("000")) {
                    tableNo = table.getTableno();
                    tableNo1 = table.getTableno();
                    headData.setBlname(table.getTableno().equals("000") ? ("") : (languageDicService.baseDataTranslate(language.getLanguageid(), "businessloc", businessloc.getBlid(), businessloc.getBlname())));
                    if (table.getTablename() != null && !"".equals(table.getTablename())) {
                        if (table.getFatherid() != 0) {
                            tableNo = (tableNo.substring(0, tableNo.indexOf("-")));
                            tableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename()) + tableNo1.substring(tableNo1.indexOf("-"));
                        } else {
                            tableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename());
                        }
                    }
                    if (notype == 0) {
                        headData.setTablename(tableName);
                    } else {
                        headData.setTablename("");
                    }
                }
                // The remark is fixed to "Passmenu" here. It stays in headData for any later
                // printer in this loop that does not reset it.
                headData.setZdremark(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Passmenu"));
                // On paper type 58, pibType58 "47" becomes "53" and any other pibType58 is kept.
                // On other paper, pibType "7" becomes "13" and any other pibType is kept.
                Printerinfo printerinfo = getOrderDishesPrintinfo(billdetailedlists, printerdevice, userinfo, headData, "3",
                        printerdevice.getPapertype() == 58 ? (pibType58.equals("47") ? "53" : pibType58) :
                                (pibType.equals("7") ? "13" : (pibType)), printinfos, toyou, computerIp, takeoutbillorderid, ciddetailedlists, language, notype, yetai);
                if (printerinfo != null) {
                    pinterinfos.add(printerinfo);
                }
            }

            //重量单
            if (printersloc.getPitguid().equals("6") && (!pibType.equals("8") && !pibType58.equals("48") && !pibType.equals("10") && !pibType.equals("36") && !pibType.equals("35") && !pibType58.equals("50") && !pibType58.equals("75") && !pibType58.equals("76"))) {
                // Weight location (pitguid "6"). It is skipped for pibType 8, 10, 35 and 36 and
                // for pibType58 48, 50, 75 and 76.
                List<Billdetailedlist> weightBilldeataileds = new ArrayList<>();
                // Only weighed rows with a non-zero weighed count are passed on, so a batch
                // without such rows makes no weight task.
                weightBilldeataileds = billdetailedlists.stream().filter(weight -> weight.getIsnoweighing() == 1 && weight.getCzcount() != 0).collect(Collectors.toList());
                if (weightBilldeataileds == null || weightBilldeataileds.size() == 0) continue;
                printerdevice = printerdeviceDao.get(printersloc.getGuid());
                if (printerdevice == null) continue;
                Language language = new Language();
                language = languageDao.getLanguageByid(printerdevice.getLangid());
                if (language == null) {
                    language = new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);
                }
                // Unlike the other branches, this one also treats "0000" as a non-table number.
                if (!table.getTableno().equals("000") && !table.getTableno().equals("0000")) {
                    tableNo = table.getTableno();
                    tableNo1 = table.getTableno();
                    headData.setBlname(table.getTableno().equals("000") ? ("") : (languageDicService.baseDataTranslate(language.getLanguageid(), "businessloc", businessloc.getBlid(), businessloc.getBlname())));
                    if (table.getTablename() != null && !"".equals(table.getTablename())) {
                        if (table.getFatherid() != 0) {
                            tableNo = (tableNo.substring(0, tableNo.indexOf("-")));
                            tableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename()) + tableNo1.substring(tableNo1.indexOf("-"));
                        } else {
                            tableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename());
                        }
                    }
                    if (notype == 0) {
                        headData.setTablename(tableName);
                    } else {
                        headData.setTablename("");
                    }
                }
                headData.setZdremark(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Weighinglist"));
                // On paper type 58 the weight bill type is "68" when pibType58 is "49", else "67".
                // On other paper it is "28" when pibType is "9", else "27". For these four types,
                // getOrderDishesPrintinfo replaces the "Weighinglist" remark with the bill type's
                // alias name.
                Printerinfo printerinfo = getOrderDishesPrintinfo(weightBilldeataileds, printerdevice, userinfo, headData, "6", printerdevice.getPapertype() == 58 ? (pibType58.equals("49") ? ("68") : "67") :
                        (pibType.equals("9") ? "28" : "27"), printinfos, toyou, computerIp, takeoutbillorderid, ciddetailedlists, language, notype, yetai);
                if (printerinfo != null) {
                    pinterinfos.add(printerinfo);
                }
            }


        }
        // All tasks from all locations are saved in one batch insert, and only when at least one
        // was built.
        if (pinterinfos != null && pinterinfos.size() != 0) {

            printerinfoDao.insertBatch(pinterinfos);

        }
    }

    /**
     * Builds the task for one printer and location type, or returns null. It returns null when no
     * device/location/bill-type link exists, when no dish line is routed to the printer (except
     * for category types 35, 36, 75 and 76), when serialization fails, when a category type finds
     * no category names, or when a non-kitchen takeout task is not yet due. The rows are first
     * translated in place into the printer's language.
     */
    public Printerinfo getOrderDishesPrintinfo(List<Billdetailedlist> billdetailedlists, Printerdevice printerDevice, Userinfo userinfo,
                                               HeadData headData, String pitType, String pibType, String printinfos, String toyou, String ip, String orderid, List<Billdetailedlist> ciddetailedlists, Language language, int notype, int yetai) {

        //翻译
        translatedishes(billdetailedlists, language);
        // Only the first parameter-setting row is read. A value of 0 routes rows by dish id and 1
        // by report category id, passing -1 for the key that is not used.
        int printType = parametersettingDao.getAll().get(0).getPrintertype();//0---按菜品，1---按分类
        ObjectMapper mapper = new ObjectMapper();
        Printerinfo printerinfo = new Printerinfo();
        Printerinfotypedishes printerinfotypedishes = new Printerinfotypedishes();
        Printerinfotypedishespractice printerinfotypedishespractice = new Printerinfotypedishespractice();
        Printerdevicetypebill printerdevicetypebill = new Printerdevicetypebill();
        List<DishesData> dishesDatas = new ArrayList<>();
        int cuttype = 0;//默认不联拼
        int printCount = 1;//默认一份
        String headDataStr = "";
        String dishesDataStr = "";


        // translateheadata sets every standard label, including "Table:". The number labels for
        // notype 1 and 2 below must come after it, or they would be overwritten.
        translateheadata(headData, language);
        if (notype != 0) {
            if (notype == 1) {
                headData.setStrTable(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Mealnumber:"));
            } else if (notype == 2) {
                headData.setStrTable(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Stationcardnumber:"));
            }
        }


        Map<String, Object> getPrinterBillMap = new HashMap<>();
        getPrinterBillMap.put("pdguid", printerDevice.getPdguid());
        getPrinterBillMap.put("pitguid", pitType);
        getPrinterBillMap.put("pibguid", pibType);
        // The device, location type and bill type must have a configured link, or no task is
        // built. The link's cut type and copy count drive the rest of the method.
        printerdevicetypebill = printerdevicetypebillDao.getByGuidWithPitguid(getPrinterBillMap);
        if (printerdevicetypebill == null) return null;
        cuttype = printerdevicetypebill.getPitcuttype();
        printCount = printerdevicetypebill.getPrintercount();
        headData.setTaskname(printService.translateString(printerdevicetypebill.getPitaliasname(), language));
        headData.setPostagename(printService.translateString(printerdevicetypebill.getPibaliasname(), language));
        // For the four weight bill types, the remark becomes the bill type's own translated alias
        // name.
        if (pibType.equals("28") || pibType.equals("68") || pibType.equals("27") || pibType.equals("67")) {
            headData.setZdremark(printService.translateString(printerdevicetypebill.getPibaliasname(), language));
        }

        // headData is shared, so a title extended here stays extended when the same head is used
        // for the next printer.
        if (yetai == 3) {
            //子单标题
            if (headData.getPostagename().contains("*")) {
                // When the title contains an asterisk, its last three characters are taken as the
                // trailing asterisks: "Order***" becomes "Order", then the "out" text, then "***".
                headData.setPostagename(headData.getPostagename().substring(0, headData.getPostagename().length() - 3) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "out") + "***");
            } else {
                headData.setPostagename(headData.getPostagename() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "out"));
            }
        }
        // dishesDataForPackage and flag carry a package header between iterations. flag false
        // means a header is waiting to be printed before the next routed package item.
        DishesData dishesDataForPackage = new DishesData();
        boolean flag = true;
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            // Takeout remarks are cleaned on the bill rows themselves, so the caller's list keeps
            // the cleaned text for later printers.
            if (headData.getTablename().contains("外卖")) {
                log.info("外卖过滤前的备注" + billdetailedlist.getRemark());
                if (headData.getTablename().contains("饿了么")) {
                    String comment = billdetailedlist.getRemark();
                    // Up to 17 characters starting at this marker are cut out, that is the
                    // 5-character marker and up to 12 characters after it. This runs only when more
                    // than 15 characters follow the marker's start.
                    if (comment != null && comment.contains("客人手机号") && comment.length() - comment.indexOf("客人手机号") > 15) {
                        comment = comment.substring(0, comment.indexOf("客人手机号")) + comment.substring(Math.min(comment.indexOf("客人手机号") + 17, comment.length()));
                    }

                    // The bracketed markers are removed. The serial-number block is cut from its
                    // opening marker up to and including the next "]". An empty result is stored
                    // as "", and any other result is trimmed.
                    if (comment != null && comment.contains("[饿了么外卖]")) {
                        comment = comment.replace("[饿了么外卖]", "");
                    }
                    if (comment != null && comment.contains("[流水号:")) {
                        comment = comment.substring(0, comment.indexOf("[流水号:")) + comment.substring(comment.indexOf("]", comment.indexOf("[流水号:")) + 1);
                    }
                    if (comment != null && comment.contains("[已支付]")) {
                        comment = comment.replace("[已支付]", "");
                    }
                    if (comment != null && !comment.equals("")) {
                        billdetailedlist.setRemark(comment.trim());
                    } else {
                        billdetailedlist.setRemark("");
                    }
                }
                // The same cleanup is applied for the second channel label. Here 39 characters
                // starting at its marker are removed, and only when more than 38 characters follow
                // the marker's start.
                if (headData.getTablename().contains("美团")) {
                    String comment = billdetailedlist.getRemark();
                    if (comment != null && comment.contains("收餐人隐私号") && comment.length() - comment.indexOf("收餐人隐私号") > 38) {
                        comment = comment.substring(0, comment.indexOf("收餐人隐私号")) + comment.substring(comment.indexOf("收餐人隐私号") + 39);
                    }
                    if (comment != null && comment.contains("[美团外卖]")) {
                        comment = comment.replace("[美团外卖]", "");
                    }
                    if (comment != null && comment.contains("[流水号:")) {
                        comment = comment.substring(0, comment.indexOf("[流水号:")) + comment.substring(comment.indexOf("]", comment.indexOf("[流水号:")) + 1);
                    }
                    if (comment != null && comment.contains("[已支付]")) {
                        comment = comment.replace("[已支付]", "");
                    }
                    if (comment != null && !comment.equals("")) {
                        billdetailedlist.setRemark(comment.trim());
                    } else {
                        billdetailedlist.setRemark("");
                    }
                }
                log.info("外卖过滤后的备注" + billdetailedlist.getRemark());
            }
            //套餐
            if (billdetailedlist.getPackageflag() == 1) {
                // Package header rows (packageflag 1) with mealmark 1 are skipped. For bill types
                // other than 8, 48, 10 and 50, the header is prepared and held back until an item
                // of it reaches this printer. For those four types, the header is printed at once
                // if any of its items is routed here.
                if (billdetailedlist.getMealmark() == 1) continue;
                if (!pibType.equals("8") && !pibType.equals("48") && !pibType.equals("10") && !pibType.equals("50")) {
                    dishesDataForPackage = new DishesData();
                    dishesDataForPackage = getChupinDishesData(billdetailedlist, dishesDataForPackage, pibType, pitType, cuttype, language, notype);
                    flag = false;
                } else {
                    // The first item routed to this printer decides. The header row, not the item,
                    // is turned into the line. If no item matches, dishesDataForPackage ends as a
                    // fresh DishesData.
                    List<Billdetailedlist> billdetailedlists2 = billdetailedlistDao.getPackageDishes(billdetailedlist.getBilldetailedid());
                    if (billdetailedlists2 == null || billdetailedlists2.size() == 0) {
                        continue;
                    }
                    for (Billdetailedlist billdetailedlist2 : billdetailedlists2) {
                        printerinfotypedishes = printerinfotypedishesDao.getByDishesidGuidType(printerDevice.getPdguid(), printType == 0 ? billdetailedlist2.getDishesid().intValue() : -1, printType == 1 ? billdetailedlist2.getRcid() : -1, pitType);
                        if (printerinfotypedishes != null) {
                            dishesDataForPackage = new DishesData();
                            dishesDataForPackage = getChupinDishesData(billdetailedlist, dishesDataForPackage, pibType, pitType, cuttype, language, notype);
                            break;
                        }
                        dishesDataForPackage = new DishesData();
                    }

                    // The header line is added only when an item matched and gave it a non-empty
                    // name. flag is then true, so no header is waiting.
                    if (dishesDataForPackage != null && !dishesDataForPackage.getDishesname().equals("")) {

                        //联打判断//厨房小票根据分类
                        if ((pibType.equals("7") || pibType.equals("47")) && cuttype == 4 && dishesDataForPackage.getCount() > 1) {
                            dishesDataForPackage.setCount(1D);
                            for (int i = 0; i < dishesDataForPackage.getCount(); i++) {
                                dishesDatas.add(dishesDataForPackage);
                            }
                        } else {
                            dishesDatas.add(dishesDataForPackage);
                        }
                    }
                    flag = true;
                }
            } else {
                // Rows with mealmark 1 are never printed on these tasks.
                if (billdetailedlist.getMealmark() == 1) continue;
                //无做法
                if (billdetailedlist.getPracticeid() == 0) {
                    // Routing: a row without a practice needs a dish or category link to this
                    // printer. A row with a practice needs a category link in category mode, or a
                    // practice link for this dish in dish mode.
                    printerinfotypedishes = printerinfotypedishesDao.getByDishesidGuidType(printerDevice.getPdguid(), printType == 0 ? billdetailedlist.getDishesid().intValue() : -1, printType == 1 ? billdetailedlist.getRcid() : -1, pitType);
                    if (printerinfotypedishes == null) continue;
                } else {
                    if (printType == 1) {
                        printerinfotypedishes = printerinfotypedishesDao.getByDishesidGuidType(printerDevice.getPdguid(), printType == 0 ? billdetailedlist.getDishesid().intValue() : -1, printType == 1 ? billdetailedlist.getRcid() : -1, pitType);
                        if (printerinfotypedishes == null) continue;
                    }
                    if (printType == 0) {
                        printerinfotypedishespractice = printerinfotypedishespracticeDao.getByPracticeidGuidType(printerDevice.getPdguid(), billdetailedlist.getPracticeid(), billdetailedlist.getDishesid(), pitType);
                        if (printerinfotypedishespractice == null) continue;
                    }
                }
                DishesData dishesData = new DishesData();
                dishesData = getChupinDishesData(billdetailedlist, dishesData, pibType, pitType, cuttype, language, notype);

                // A held package header is printed once, just before the first routed item of the
                // package, and only when the configured cut type is 0 or 1. Setting flag back to
                // true stops later items from repeating it.
                if (billdetailedlist.getPackageitemid() != 0 && (flag == false) && (!(dishesDataForPackage == null)) && (!dishesDataForPackage.getDishesname().equals("")) && (printerdevicetypebill.getPitcuttype() == 1 || printerdevicetypebill.getPitcuttype() == 0)) {
                    //联打判断//厨房小票根据分类
                    if ((pibType.equals("7") || pibType.equals("47")) && cuttype == 4 && dishesDataForPackage.getCount() > 1) {
                        double count = dishesDataForPackage.getCount();
                        dishesDataForPackage.setCount(1D);
                        for (int i = 0; i < count; i++) {
                            dishesDatas.add(dishesDataForPackage);
                        }
                    } else {
                        dishesDatas.add(dishesDataForPackage);
                    }
                    flag = true;
                }
                if (dishesData == null || dishesData.getDishesname().equals("")) continue;
                //联打判断//厨房小票根据分类
                if ((pibType.equals("7") || pibType.equals("47")) && cuttype == 4 && dishesData.getCount() > 1) {
                    // With cut type 4 on bill types 7 or 47, a line is split into single portions.
                    // A count of 3 adds the same DishesData object three times with count 1,
                    // giving three JSON lines. A count of 2.5 gives three lines, because the loop
                    // runs while i < count.
                    double count = dishesData.getCount();
                    dishesData.setCount(1D);
                    for (int i = 0; i < count; i++) {
                        dishesDatas.add(dishesData);
                    }
                } else {
                    dishesDatas.add(dishesData);
                }
            }

        }
        // The category bill types 35, 36, 75 and 76 may continue with no dish lines, because they
        // print category names instead.
        if (!pibType.equals("36") && !pibType.equals("76") && !pibType.equals("35") && !pibType.equals("75")) {
            if (dishesDatas == null || dishesDatas.size() == 0) return null;
        }

        printerinfo.setPdguid(printerDevice.getPdguid());
        printerinfo.setBypdguid(printerDevice.getBypdid() != null && (!printerDevice.getBypdid().equals("")) ? printerDevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
        printerinfo.setPitguid(pitType);
        printerinfo.setPrintercount(printCount); //份数
        // isonedishes is "1" only for configured cut type 2. Cut type 4 is stored as 2 but keeps
        // isonedishes "0", so orderDishesPrint splits only configured type 2.
        if (cuttype == 2) {
            printerinfo.setIsonedishes("1");
        } else {
            printerinfo.setIsonedishes("0");
        }
        printerinfo.setCuttype(cuttype == 4 ? 2 : cuttype);//不换页的就设置成换页的
        printerinfo.setPibguid(pibType);
        printerinfo.setTaskgroup(UUID.randomUUID().toString());
        printerinfo.setSenderguid(printerDevice.getComputerip());
        printerinfo.setInfogroupname("");
        printerinfo.setStatus(0);
        printerinfo.setCreatedate(new Date());
        try {
            dishesDataStr = mapper.writeValueAsString(dishesDatas);
        } catch (JsonProcessingException e) {
            return null;
        }
        printerinfo.setDishesdata(dishesDataStr);

        // For category types, the dish payload is cleared. The head's closeshiftinfo gets the
        // prefix plus the parent category names of the ciddetailedlists rows routed to this
        // printer, joined with "、". Duplicates are dropped by a substring check, so a name
        // contained in one already listed is also skipped. No names means no task.
        if (pibType.equals("36") || pibType.equals("76") || pibType.equals("35") || pibType.equals("75")) {
            //菜品类型
            String rcnames = "";
            if (ciddetailedlists != null) {

                for (Billdetailedlist billdetailedlist : ciddetailedlists) {
                    printerinfotypedishes = printerinfotypedishesDao.getByDishesidGuidType(printerDevice.getPdguid(), printType == 0 ? billdetailedlist.getDishesid().intValue() : -1, printType == 1 ? billdetailedlist.getRcid() : -1, pitType);
                    if (printerinfotypedishes == null) continue;

                    Reportcategory reportcategory = new Reportcategory();
                    reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                    if (!rcnames.contains(languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername()))) {
                        if (rcnames.equals("")) {
                            rcnames = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                        } else {
                            rcnames += "、" + languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                        }
                    }
                }

            }
            if (rcnames.equals("")) return null;
            // Only the two exact prefixes shown are replaced by translated labels. Any other
            // prefix is used as given.
            if (printinfos.equals("起菜菜类：")) {
                printinfos = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "StarterVegetables:");
            } else if (printinfos.equals("催菜菜类：")) {
                printinfos = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "UrgentVegetables:");
            }
            printinfos = printinfos + rcnames;
            printerinfo.setDishesdata("");
            headData.setCloseshiftinfo(printinfos);
        }

        // The head is serialized after closeshiftinfo is set, so it carries the category names.
        // Because headData is shared, each task stores the head as it stands at this point.
        try {
            headDataStr = mapper.writeValueAsString(headData);
        } catch (JsonProcessingException e) {
            return null;
        }
        printerinfo.setHeaddata(headDataStr);

        //如果不是后厨单并且属于外卖的---预订单
        if (headData.getTablename().contains("外卖") && !pitType.equals("7")) {

            // Takeout tasks for every location type except the kitchen ("7") are dropped while
            // Utils.getMinutes reports false. The kitchen task is still returned.
            if (toyou != null && !toyou.equals("")) {
                Organizations organizations = cacheService.getOrganizations();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                String fromdate = df.format(new Date());
                log.info("出品任务预送达时间：" + toyou);
                log.info("系统时间：" + fromdate);
                boolean isprint = Utils.getMinutes(toyou, fromdate, organizations.getReservationtime());
                if (!isprint) {
                    return null;
                }
            }
        }
        return printerinfo;
    }

    /**
     * Fills every label field of the head from message keys in the given language and country. It
     * overwrites labels set before it, such as strTable, so callers that change a label must do so
     * after this call.
     */
    void translateheadata(HeadData headData, Language language) {
        headData.setStrTable(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Table:"));
        headData.setStrOperator(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Operator:"));
        headData.setStrNumberofguests(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofguests:"));
        headData.setStrTime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Time:"));
        headData.setStrPrinter(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Printer:"));
        headData.setStrSerialnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Serialnumber:"));
        headData.setStrShiftreport(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shiftreport"));
        headData.setStrOperationincomesummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Operationincomesummary***"));
        headData.setStrOperationdiscountSummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***OperationdiscountSummary***"));
        headData.setStrOperationreceivedamountsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Operationreceivedamountsummary***"));
        headData.setStrRechargereceivedamountsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Rechargereceivedamountsummary***"));
        headData.setStrPaymentmethodsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Paymentmethodsummary***"));
        headData.setStrSignatureofthecashier(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Signatureofthecashier:"));
        headData.setStrReceivedamountsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Operationreceivedamountsummary***"));
        headData.setStrPayer(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Payer:"));
        headData.setStrCollector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Collector:"));
        headData.setStrCashier(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Cashier:"));
        headData.setStrShift(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shift:"));
        headData.setStrReservefund(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Reservefund:"));
        headData.setStrMergeinto(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Mergeinto"));
        headData.setStrChangeto(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Changeto"));
        headData.setStrBanknotescollector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Banknotescollector:"));
        headData.setStrWithdrawlargesumbanknote(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Withdrawlargesumbanknote:"));
        headData.setStrSignatureofbanknotecollector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Signatureofbanknotecollector:"));
        headData.setStrTransferto(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Transferto"));

        headData.setStrDateofinquiry(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dateofinquiry:"));
        headData.setStrPrintTime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "PrintTime:"));
        headData.setStrDateofstatistics(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dateofstatistics:"));
        headData.setStrHaveanicemeal(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Haveanicemeal!"));
        headData.setStrPhone(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Phone:"));
        headData.setStrAddress(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Address:"));
        headData.setStrMemberconsumptionconfirmation(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberconsumptionconfirmation"));
        headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Stationnumber:"));
        headData.setStrBillnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billnumber:"));

        //收银

        headData.setStrHandoversummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Handoversummary"));
        headData.setStrAttandent(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Attandent:"));
        headData.setStrOpentabletime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Opentabletime:"));
        headData.setStrCheckouttime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Checkouttime:"));
        headData.setStrTotalconsumption(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalconsumption:"));
        headData.setStrReceivableamount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivableamount"));
        headData.setStrTotalreceivables(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivables:"));
        headData.setStrScanQRcodeforinvoicing(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ScanQRcodeforinvoicing"));

        //菜单信息
        headData.setStrNumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Number"));
        headData.setStrDishname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname"));
        headData.setStrQuantity(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Quantity"));
        headData.setStrUnitprice(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Unitprice"));
        headData.setStrAmount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"));

        //外卖单翻译
        headData.setStrCheckoutbill(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "//Checkoutbill"));   //结账单
        headData.setStrOrdermethod(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Ordermethod:"));    //下单方式
        headData.setStrOrdernumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Ordernumber:"));      //订单号

        headData.setStrThirdpartyplatformorderID(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Third-partyplatformorderID:"));   //第三方平台订单ID：
        headData.setStrContact(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Contact:"));     //联系人：
        headData.setStrContactnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Contactnumber:"));     //联系电话：
        headData.setStrDeliveryaddress(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Deliveryaddress:"));   //配送地址：
        headData.setStrInvoiceInformation(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "InvoiceInformation:"));   //发票信息：
        headData.setStrTaxpayerIdentificationNumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TaxpayerIdentificationNumber:")); //纳税人识别号：
        headData.setStrOrdertime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Ordertime:"));   //下单时间：
        headData.setStrExpectingdeliverytime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Pre-deliverytime:"));  //预送达时间：
        headData.setStrNotes(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Notes:"));      //备注：
        headData.setStrServiceline(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Serviceline:"));  //服务热线：
        headData.setStrHoteladdress(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Hoteladdress:"));   //酒店地址：

        headData.setStrDiscount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Discount"));
        headData.setStrTotalreceivedamount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivedamount"));
        headData.setStrPaymentmethod(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"));

        //点菜翻译
        headData.setStrOperationDistrict(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "OperationDistrict:"));  //操作区域
        headData.setStrMealsection(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Mealsection"));
        headData.setStrPresettlementtime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Pre-settlementtime:")); //预结算时间
        headData.setStrTasktypename(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Tasktypename"));   //任务类型名称
        headData.setStrReceiptname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receiptname"));   //小票名称：
        headData.setStrPrinternumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Printernumber:"));   //打印机编号：
        headData.setStrPrintercode(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Printercode:"));    //打印机编码：
        headData.setStrPayableamounts(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Payableamounts")); //应付金额：
        headData.setStrCustomerbill(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "//Customerbill"));  //客户单
    }

    /**
     * Replaces the dish, practice and category names on each row with their translation, passing
     * the current name along. The rows change in place, so a later call for another language
     * starts from the already translated names.
     */
    void translatedishes(List<Billdetailedlist> billdetailedlists, Language language) {
        if (billdetailedlists != null && billdetailedlists.size() > 0) {
            for (Billdetailedlist billdetailedlist : billdetailedlists) {
                billdetailedlist.setDishesname(languageDicService.baseDataTranslate(language.getLanguageid(), "dishes", billdetailedlist.getDishesid().intValue(), billdetailedlist.getDishesname()));
                billdetailedlist.setPracticename(languageDicService.baseDataTranslate(language.getLanguageid(), "practice", billdetailedlist.getPracticeid(), billdetailedlist.getPracticename()));
                billdetailedlist.setRcname(languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", billdetailedlist.getRcid(), billdetailedlist.getRcname()));
            }
        }
    }


    //菜品信息
    private DishesData getChupinDishesData(Billdetailedlist billdetailedlist, DishesData dishesData, String pibType, String pitType, int cuttype, Language language, int notype) {
        // Fills the caller's DishesData from one bill row and returns it. Rows with packageitemid
        // 0 (plain dishes and package headers) use the row's name, price and amount. Package items
        // get a "|-" prefix, a price of "0" and the extra charge as amount. The "#.###" format
        // prints counts with up to three decimals, so 1.25 prints as "1.25" and 2.0 as "2".
        DecimalFormat df = new DecimalFormat("#.###");
        //菜品
        if (billdetailedlist.getPackageitemid() == 0) {
            double price = 0;
            double amount = 0;
            //名称
            String dishesName = billdetailedlist.getDishesname(); //菜品名称
            //起菜、催菜前缀
            if (pibType.equals("10") || pibType.equals("50")) {
                // Bill types 10/50 and 8/48 put a translated tag before the name. The name is
                // translated again from the row, so this tag replaces any earlier name text.
                dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(Dishprepared)") + languageDicService.baseDataTranslate(language.getLanguageid(), "dishes", billdetailedlist.getDishesid().intValue(), billdetailedlist.getDishesname());
            }
            if (pibType.equals("8") || pibType.equals("48")) {
                dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(Urgedish)") + languageDicService.baseDataTranslate(language.getLanguageid(), "dishes", billdetailedlist.getDishesid().intValue(), billdetailedlist.getDishesname());
            }
            Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
            //称重菜品 菜名+称重
            if (!pibType.equals("13") && !pibType.equals("7") && !pibType.equals("53") && !pibType.equals("47")) {
                // Except on bill types 7, 13, 47 and 53, weighed rows show the count and unit
                // after the name: a count of 1.25 gives "name(1.25unit)". Names longer than 28
                // bytes in the platform charset are wrapped by newlineDishesname.
                if (billdetailedlist.getIsnoweighing() == 1) {
                    dishesName += "(" + df.format(billdetailedlist.getCount()) + languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname()) + ")";
                }
                if (dishesName.getBytes().length > 28) {
                    //换行打印
                    dishesName = newlineDishesname(dishesName, language);
                    log.info("菜品过长====================" + dishesName);
                }

            }


            if (!pitType.equals("3") && !pitType.equals("2") && pitType.equals("6")) {}
            // For bill types 12 and 52, dishesno holds the quantity text. A weighed row with a
            // non-zero weighed count shows that weight and the "Jin(Catty)" label. Other rows show
            // the count and the dictionary unit.
            if (pibType.equals("12") || pibType.equals("52")) {
                String count = "";
                if ((pibType.equals("12") || pibType.equals("52")) && billdetailedlist.getIsnoweighing() == 1 && !(billdetailedlist.getCzcount() == 0)) {
                    count += df.format(billdetailedlist.getCzcount());
                } else {
                    count += df.format(billdetailedlist.getCount());
                }
                if (billdetailedlist.getIsnoweighing() == 1 && !(billdetailedlist.getCzcount() == 0)) {
                    count += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Jin(Catty)");
                } else {
                    count += languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                }
                dishesData.setDishesno(count);

            }
            dishesData.setDishesname(dishesName);
            // The amount is pricea times the weighed count for weighed rows, and pricea times
            // count otherwise, formatted with two decimals.
            price = billdetailedlist.getPricea();
            if (billdetailedlist.getIsnoweighing() == 1) {
                amount = PriceUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCzcount());
            } else {
                amount = PriceUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount());
            }
            if (billdetailedlist.getIsnoweighing() == 1) {
                price = billdetailedlist.getPricea();
            } else {
                price = billdetailedlist.getPricea();
            }
            dishesData.setPrice(String.format("%.2f", price));
            dishesData.setAmount(String.format("%.2f", amount));
            //菜品做法
            if (billdetailedlist.getPracticeid() != 0) {
                // A practice adds count × practiceamount for practice type 0, and valuationcount ×
                // practiceamount otherwise. The sum is written with String.valueOf, so the format
                // changes: pricea 12.5, count 2 and practiceamount 3 give "25.00", then "31.0".
                if (billdetailedlist.getPracticetype() == 0) {
                    dishesData.setAmount(String.valueOf(Double.valueOf(dishesData.getAmount()) + billdetailedlist.getCount() * billdetailedlist.getPracticeamount()));
                } else {
                    dishesData.setAmount(String.valueOf(Double.valueOf(dishesData.getAmount()) + billdetailedlist.getValuationcount() * billdetailedlist.getPracticeamount()));
                }
            }
        } else {
            // For a package item, the translated name is cut to 8 characters, except on location
            // types 2 and 3.
            String dishesName = languageDicService.baseDataTranslate(language.getLanguageid(), "dishes", billdetailedlist.getDishesid().intValue(), billdetailedlist.getDishesname());
            if (!(pitType.equals("3") || pitType.equals("2"))) {
                if (dishesName.length() > 8) {  //切割
                    dishesName = dishesName.substring(0, 8);
                }
            }
            if (pibType.equals("12") || pibType.equals("52")) {
                String count = "";
                if ((pibType.equals("12") || pibType.equals("52")) && billdetailedlist.getIsnoweighing() == 1 && !(billdetailedlist.getCzcount() == 0)) {
                    count += df.format(billdetailedlist.getCzcount());
                } else {
                    count += df.format(billdetailedlist.getCount());
                }
                if (billdetailedlist.getIsnoweighing() == 1 && !(billdetailedlist.getCzcount() == 0)) {
                    count += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Jin(Catty)");
                } else {
                    Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                    count += languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                }
                dishesData.setDishesno(count);
            }
            dishesData.setDishesname("|-" + dishesName);
            dishesData.setPrice("0");
            if (billdetailedlist.getIsnoweighing() == 1) {
                // The item's amount is rpjiajiaamount times the weighed count or the count, and
                // its price is always "0".
                dishesData.setAmount(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getCzcount())));
            } else {
                dishesData.setAmount(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getCount())));
            }
        }

        //份数打印  点菜小票  属于套菜的部分  重量单
        if ((pibType.equals("12") || pibType.equals("27") || pibType.equals("67") || pibType.equals("28") || pibType.equals("68") || pibType.equals("9") || pibType.equals("49") || pibType.equals("10") || pibType.equals("50") || pibType.equals("8") || pibType.equals("48")) && billdetailedlist.getIsnoweighing() == 1 && !(billdetailedlist.getCzcount() == 0)) {
            // For the listed bill types, a weighed row with a non-zero weighed count shows that
            // weighed count. Otherwise the plain count is shown.
            dishesData.setCount(billdetailedlist.getCzcount());
        } else {
            dishesData.setCount(billdetailedlist.getCount());
        }

        // A non-zero notype always shows the weighed count for weighed rows, even when that count
        // is 0.
        if (notype != 0 && billdetailedlist.getIsnoweighing() == 1) {
            dishesData.setCount(billdetailedlist.getCzcount());
        }

        //份数名称
        if ((pibType.equals("13") || pibType.equals("7") || pibType.equals("53") || pibType.equals("47"))) {
            // Bill types 13, 7, 53 and 47 always use the row's own unit. Other types show
            // "Jin(Catty)" for weighed rows with a non-zero weighed count, and the row's unit
            // otherwise.
            dishesData.setDnname(languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", billdetailedlist.getDnid(), billdetailedlist.getDnname()));
        } else {
            if (billdetailedlist.getIsnoweighing() == 1 && !(billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)) {
                dishesData.setDnname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Jin(Catty)"));
            } else {
                dishesData.setDnname(languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", billdetailedlist.getDnid(), billdetailedlist.getDnname()));
            }
        }
        //菜品状态
        if (!(pibType.equals("10") || pibType.equals("50"))) {
            // detailstatus 1 adds the waiting tag. For bill types 10 and 50 the field is left
            // unset.
            dishesData.setDetailstatus(billdetailedlist.getDetailstatus() == 1 ? languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "[waiting]") : "");//等待中
        }
        //备注
        dishesData.setRemark((billdetailedlist.getRemark() == null || billdetailedlist.getRemark().equals("")) ? "" : languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "[Notes]") + billdetailedlist.getRemark());
        //做法
        if (billdetailedlist.getPracticeid() != 0) {
            dishesData.setPracticeName(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "【practice】") + languageDicService.baseDataTranslate(language.getLanguageid(), "practice", billdetailedlist.getPracticeid(), billdetailedlist.getPracticename()));
        } else {
            dishesData.setPracticeName("");
        }
        //催菜
        if (pibType.equals("8") || pibType.equals("48")) {
            // The wait is the number of whole minutes since detailstatustime, so 150 seconds gives
            // 2. Bill types 8 and 48 need that time to be set.
            dishesData.setFreestatus(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "waiting") + (int) ((new Date().getTime() - billdetailedlist.getDetailstatustime().getTime()) / 1000 / 60) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "minute"));
        }
        //后厨分类名称
        dishesData.setRcname(languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", billdetailedlist.getRcid(), billdetailedlist.getRcname()));
        //套餐子项菜品的所属套餐名放在备注里
        if (((cuttype == 2) || (cuttype == 4) || (cuttype == 3)) && (billdetailedlist.getPackageitemid() != 0)) {
            Billdetailedlist billdetailed = billdetailedlistDao.get(billdetailedlist.getPackageitemid());
            if (billdetailed != null) {
                if ((dishesData.getRemark() == null) || (dishesData.getRemark().equals(""))) {
                    dishesData.setRemark(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "[Notes]") + "：" + languageDicService.baseDataTranslate(language.getLanguageid(), "dishes", billdetailed.getDishesid().intValue(), billdetailed.getDishesname()));
                } else {
                    dishesData.setRemark(dishesData.getRemark() + " " + languageDicService.baseDataTranslate(language.getLanguageid(), "dishes", billdetailed.getDishesid().intValue(), billdetailed.getDishesname()));
                }

            }
        }
        return dishesData;
    }

    /**
     * One dish row built by the 7-argument form in the print language. When secondLanguage is set
     * and differs from that language, the dish name and the names of practiceid's practices in the
     * second language follow on their own lines. billlist, arg1 and arg9 are not read.
     */
    @Override
    public DishesData getChupinDishesData(String practiceid, String arg1, Billlist billlist, Billdetailedlist billdetailedlist, DishesData dishesData, String pibType, String pitType, int cuttype, Language language, int arg9, int secondLanguage, int notype) {
        dishesData = getChupinDishesData(billdetailedlist, dishesData, pibType, pitType, cuttype, language, notype);
        //第二语言：菜品名称、做法另起一行
        if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
            // Second-language lines are added only when secondLanguage is non-zero and differs
            // from the print language. With print language 1 and secondLanguage 2, the name
            // becomes "name\r\nname in language 2".
            dishesData.setDishesname(dishesData.getDishesname() + "\r\n" + languageDicService.baseDataTranslate(secondLanguage, "dishes", billdetailedlist.getDishesid().intValue(), billdetailedlist.getDishesname()));
            Language secondLan = languageDao.getLanguageByid(secondLanguage);
            // A practice id of "0", or a second language id that does not resolve, adds no
            // practice line.
            String secondPraName = secondLan == null || "0".equals(practiceid) ? "" : printService.getpraticenames(practiceid, secondLan, "【practice】");
            if (!"".equals(secondPraName)) {
                dishesData.setPracticeName(dishesData.getPracticeName() + "\r\n" + secondPraName);
            }
        }
        return dishesData;
    }

    /**
     * Wraps a long name for printing. English is passed to Utils.makelinefeed with width 28. Other
     * languages are cut into 14-character lines joined by "\r\n", and the last line is padded by
     * ComputeUtil.getBlank to width 32. Names of 28 bytes or fewer are returned unchanged.
     */
    public String newlineDishesname(String dishesname, Language language) {
        //换行打印
        String dishesnamenew = dishesname;
        String otherstr = "";
        String dishesName = "";

        // Only the language code "en" takes the width-28 path. Every other code, whatever its
        // script, is cut by character count.
        if (language.getLanguage().equals("en")) {
            //英文28回车
            dishesName = Utils.makelinefeed(dishesname, 28);
        } else {
            //除了英文，全是汉字，14回车
            int linenum = dishesname.getBytes().length / 28;
            // Byte lengths use the platform default charset. Example: if each Chinese character
            // takes 3 bytes, a 20-character name is 60 bytes and linenum is 60/28 = 2.
            log.info("长度==" + dishesname.getBytes().length);
            if (dishesname.getBytes().length > 28) {
                for (int m = 0; m <= linenum; m++) {
                    // The loop stops at m == linenum or when fewer than 14 characters remain,
                    // whichever comes first. For the 60-byte example, the first pass takes 14
                    // characters, and the second finds 6 left, pads them and stops.
                    if (m == linenum || dishesnamenew.length() < 14) {
                        //手工添加空格
                        String blankStr = ComputeUtil.getBlank(dishesnamenew, 32);
                        dishesName += dishesnamenew + blankStr;
                        break;
                    } else {
                        otherstr = dishesnamenew.substring(0, Math.min(14, dishesnamenew.length()));
                        dishesnamenew = dishesnamenew.substring(Math.min(14, dishesnamenew.length()));
                        dishesName += otherstr + "\r\n";
                    }
                }
            } else {
                dishesName = dishesname;
            }
        }
        return dishesName;
    }

    //客户单
    @Override
    public void customerPrint(List<Billdetailedlist> billdetailedlists, Billlist billlist, Table table, String epno, String computerip, int type, int billType) {
        // Builds the customer bill for each type-20 printer. With no billlist given, the bill is
        // found by table id. If none is found, the call is logged and nothing is printed.
        if (billlist == null) {
            billlist = billlistDao.getByTableId(table.getTableid());
        }
        if (billlist == null) {
            log.info("客户单打印失败-->没有账单");
            return;
        }
        // The operator is looked up by epno. Its number and name go into every head, so epno must
        // resolve to a user row.
        Userinfo userinfo = userinfoDao.getByEpno(epno);
        //计算所有订单金额
        double[] orderPrice = {0};
        // orderPrice is a one-element array so getprintinfos can return the batch total. Each
        // language run overwrites it, and only billType 1 prints it.
        boolean isOrderPrice = true;
        // With no rows given, the whole bill is loaded and isOrderPrice is false. The total then
        // counts only package items and free rows (see getDishesData).
        if (billdetailedlists == null || billdetailedlists.size() == 0) {
            isOrderPrice = false;
            billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
        }
        Map<String, List<DishesData>> dishesDatasForConsumerMap = new HashMap<>();
        List<DishesData> dishesDatasForConsumer = new ArrayList<>();
        // Rows are split by the sign of count, so rows with count 0 fall into neither list and are
        // not printed. Returns are then netted into the ordered rows in place, before any line is
        // built.
        List<Billdetailedlist> billdetailedlistList = billdetailedlists.stream().filter(i -> i.getCount() > 0).collect(Collectors.toList());
        List<Billdetailedlist> backbilldetailedlistList = billdetailedlists.stream().filter(i -> i.getCount() < 0).collect(Collectors.toList());
        if (!Utils.isListNull(backbilldetailedlistList)) {
            //退菜存在
            getBilldetailists(billdetailedlistList, backbilldetailedlistList);
        }

        // Type 20 asks for location type "4" with bill types "12" and "58" variant "52". A null
        // result ends the call.
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        //客户单
        printerdevicetypebills = getPrinterDeviceTypeBill(20);
        if (printerdevicetypebills == null) return;

        //获取打印机所设置的语言
        List<Language> languages = getlangues(printerdevicetypebills);
        // One dish list is built per distinct printer language. Language 1 is stored under the
        // plain key, and other languages under the key plus the id. If no language is found, only
        // a zh/CN list is built, under the plain key.
        if (languages != null && languages.size() > 0) {
            for (Language language : languages) {
                dishesDatasForConsumer = getprintinfos(billdetailedlistList, isOrderPrice, orderPrice, language);
                if (language.getLanguageid() == 1) {
                    dishesDatasForConsumerMap.put("dishesDatasForConsumer", dishesDatasForConsumer);
                } else {
                    dishesDatasForConsumerMap.put("dishesDatasForConsumer" + language.getLanguageid(), dishesDatasForConsumer);
                }
            }
        } else {
            Language language = new Language();
            language.setCountry("CN");
            language.setLanguage("zh");
            //默认中文
            language.setLanguageid(1);
            dishesDatasForConsumer = getprintinfos(billdetailedlistList, isOrderPrice, orderPrice, language);
            dishesDatasForConsumerMap.put("dishesDatasForConsumer", dishesDatasForConsumer);
        }

        // All tasks of one customer bill share this taskgroup.
        String groupUuid = UUID.randomUUID().toString();
        List<Ognbasestationprebillloc> list = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> m = new HashMap<>();
        m.put("tableno", table.getTableno());
        m.put("pibguid", "12");
        m.put("pibguid58", "52");
        // The station pre-bill locations for this table and bill types 12/52. They are used only
        // when computerip is "dcb".
        list = ognbasestationprebilllocDao.getByTableno(m);
        List<Printerinfo> printerfinfoForConsumer = new ArrayList<>();
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            // billType 1 skips printers whose customertype is 2.
            if (billType == 1 && printerdevicetypebill.getCustomertype() == 2) continue;
            Printerdevice printerdevice = new Printerdevice();
            // For "dcb", only printers listed for this table are used, and they are looked up by
            // id alone. Otherwise the printer must match computerip and have a non-zero
            // localorremoteflag.
            if (computerip != null && computerip.equals("dcb")) {
                if (!(list.stream().map(i -> i.getPdguid()).collect(Collectors.toList()).contains(printerdevicetypebill.getPdguid())))
                    continue;
                printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
                if (printerdevice == null) continue;
            } else {
                printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
                if (printerdevice == null || printerdevice.getLocalorremoteflag() == 0) continue;
            }

            Language language = new Language();
            language = languageDao.getLanguageByid(printerdevice.getLangid());
            if (language == null) {
                language = new Language();
                language.setCountry("CN");
                language.setLanguage("zh");
                language.setLanguageid(1);
            }
            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevicetypebill.getPdguid());
            printerinfo.setBypdguid(printerdevice.getBypdid() != null && (!printerdevice.getBypdid().equals("")) ? printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setTaskgroup(groupUuid);
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount()); //份数
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());//联拼
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());

            HeadData headData = new HeadData();
            Businessloc businessloc = new Businessloc();
            businessloc = businesslocDao.get(table.getBlid());
            headData.setGuid(businessloc.getGuid() == null ? "" : (businessloc.getGuid()));
            headData.setBlname(languageDicService.baseDataTranslate(language.getLanguageid(), "businessloc", businessloc.getBlid(), businessloc.getBlname()));//翻译餐区名称
            String tableNo = table.getTableno();
            String tableNo1 = table.getTableno();
            String tableName = "";
            if (table.getTablename() != null && !"".equals(table.getTablename())) {
                if (table.getFatherid() != 0) {
                    tableNo = (tableNo.substring(0, tableNo.indexOf("-")));
                    tableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename()) + tableNo1.substring(tableNo1.indexOf("-"));//翻译餐台名称
                } else {
                    tableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename());//翻译餐台名称
                }
            }
            headData.setTableno(tableNo);
            headData.setTablename(tableName);
            headData.setTime(sp.format(new Date()));
            headData.setMember(billlist.getMember() == 0 ? "" : (String.valueOf(billlist.getMember())));
            headData.setMemberinfo("");
            headData.setTaskname(printService.translateString(printerdevicetypebill.getPitaliasname(), language));
            headData.setPostagename(printService.translateString(printerdevicetypebill.getPibaliasname(), language));
            headData.setTargettableno("");
            headData.setTargettablename("");
            headData.setCountnum(billlist.getPrintedlines());
            headData.setEpno(userinfo.getEpno());
            headData.setEpname(userinfo.getEpname());
            headData.setBillno(billlist.getBillno());
            headData.setMoneyepno("");
            headData.setMoneyepname("");
            headData.setUseepno("");
            headData.setUseepname("");
            headData.setOtherconsume("");
            headData.setPreferential("");
            headData.setPicdata(0);
            // receivableprice is the bill's whole consume amount. For billType 1, payinfo adds
            // this batch's total from orderPrice[0]; otherwise payinfo stays empty.
            headData.setReceivableprice(String.format("%.2f", billlist.getConsume()));//当前结账
            if (billType == 1) {
                headData.setLowest(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "OrderDishesTotal:")); //这批菜金额合计
                headData.setCloseshiftinfo(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Thisbatchofdishestotals:"));
                headData.setPayinfo(String.format("%.2f", orderPrice[0]));
            } else {
                headData.setLowest(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "OrderDishesTotal:"));//合计
                headData.setPayinfo("");
            }
            //头信息
            headData.setHoteladdress("");
            headData.setHotelname("");
            headData.setHoteltel("");
            // getsaopaycode may set the table code and its text. translateheadata runs afterwards
            // and does not touch those two fields.
            getsaopaycode(headData, table, language);
            try {
                translateheadata(headData, language);
                printerinfo.setHeaddata(mapper.writeValueAsString(headData));


                // The dish list is chosen by the printer's language id. A printer whose language
                // has no list skips the rest of the loop body and gets no task. This happens, for
                // example, when it fell back to id 1 while only other languages were collected.
                if (language.getLanguageid() == 1) {
                    dishesDatasForConsumer = dishesDatasForConsumerMap.get("dishesDatasForConsumer");
                } else {
                    dishesDatasForConsumer = dishesDatasForConsumerMap.get("dishesDatasForConsumer" + language.getLanguageid());
                }
                if (dishesDatasForConsumer == null || dishesDatasForConsumer.size() == 0) continue;
                printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatasForConsumer));
                printerfinfoForConsumer.add(printerinfo);
            } catch (JsonProcessingException e) {
                // If serialization fails, the task is still added, with empty head and dish
                // payloads.
                printerinfo.setHeaddata("");
                printerinfo.setDishesdata("");
                printerfinfoForConsumer.add(printerinfo);
            }
        }

        // All customer-bill tasks are saved in one batch, and only when at least one printer got a
        // task.
        if (printerfinfoForConsumer != null && printerfinfoForConsumer.size() != 0) {
            printerinfoDao.insertBatch(printerfinfoForConsumer);
        }
    }

    /**
     * When the parameter setting's tablepaymentcode is 1, asks billPreService for this table's
     * code with argument 1. A non-empty code is stored in tablecode after the fixed "tupiantupian"
     * prefix, and the scan-to-pay text is set in the print language. Otherwise the head is left
     * unchanged.
     */
    void getsaopaycode(HeadData headData, Table table, Language language) {
        //桌台码设置
        Parametersetting parametersetting = cacheService.getParameterSetting();
        if (parametersetting.getTablepaymentcode() == 1) {
            //反扫码
            String saulPayCode = billPreService.getSaulPayCode(table.getTableno(), 1);
            if (saulPayCode != null && !saulPayCode.equals("")) {
                headData.setTablecode("tupiantupian" + saulPayCode);
                headData.setInvoicetext(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Self-checkout,pleasescanthecode,youcanuseAlipayorWeChatscancodetopay,exclusiveonlinespecialoffers,supporttheuseofmemberconsumption+WeChatpayment/Alipaypaymentcheckout"));
            }
        }
    }

    /**
     * Builds the customer lines for one language and writes the batch total to orderPriceOut[0].
     * Rows are translated in place first. Every line is built with bill type "12", location type
     * "4", cut type 0 and notype 0.
     */
    List<DishesData> getprintinfos(List<Billdetailedlist> billdetailedlistList, boolean isOrderPrice, double[] orderPriceOut, Language language) {
        double orderPrice = 0;
        List<DishesData> dishesDatasForConsumer = new ArrayList<>();
        translatedishes(billdetailedlistList, language);
        for (Billdetailedlist billdetailedlist : billdetailedlistList) {
            // Rows fully cancelled by returns were set to count 0 during netting, so they are
            // skipped here.
            if (billdetailedlist.getCount() == 0) continue;
            String dishesname = (billdetailedlist.getDishesname());
            //是否是餐包任务
            if (billdetailedlist.getMealmark() == 1) {
                // A meal-pack row (mealmark 1) becomes one line per member row. The name gets the
                // member name and "-" in front, and price, pricea and count come from the member
                // row, written onto the bill row itself. With no member rows, nothing is printed
                // for it.
                List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForprint(billdetailedlist);
                if (billdetailedMember == null || billdetailedMember.size() <= 0) continue;
                for (BilldetailedMember b : billdetailedMember) {
                    billdetailedlist.setDishesname(b.getMembername() + "-" + dishesname);
                    billdetailedlist.setPrice(b.getPrice());
                    billdetailedlist.setPricea(b.getPricea());

                    billdetailedlist.setCount(b.getMembernum().doubleValue());
                    orderPrice = getDishesData(isOrderPrice, orderPrice, billdetailedlist, dishesDatasForConsumer, language);
                }
                continue;
            } else {
                // mealmark 2 rows print as plain lines at zero price: the package link, both
                // prices and the practice amount are cleared on the row.
                if (billdetailedlist.getMealmark() == 2) {
                    billdetailedlist.setPackageitemid(0);
                    billdetailedlist.setPrice(0D);
                    billdetailedlist.setPricea(0D);
                    billdetailedlist.setPracticeamount(0D);
                }
                // Total rules. With isOrderPrice set, a plain non-free row adds pricea times its
                // weighed count or count, plus its practice charge. Package items always add count
                // × rpjiajiaamount. Free rows (freeflag 1) always add like plain rows. Example:
                // pricea 10, count 2 and practice type 0 with practiceamount 1.5 add 20 + 3 = 23.
                if (isOrderPrice && (billdetailedlist.getPackageitemid() == 0) && (billdetailedlist.getFreeflag() == 0)) {
                    if (billdetailedlist.getIsnoweighing() == 1) {
                        orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCzcount(), billdetailedlist.getPricea()));
                    } else {
                        orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPricea()));
                    }
                    //金额合计
                    if (billdetailedlist.getPracticeid() != 0) {
                        if (billdetailedlist.getPracticetype() == 0) {
                            orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPracticeamount()));
                        } else {
                            orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getValuationcount(), billdetailedlist.getPracticeamount()));
                        }
                    }
                } else if (billdetailedlist.getPackageitemid() != 0) {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getRpjiajiaamount()));
                } else {
                    if (billdetailedlist.getFreeflag() == 1) {
                        if (billdetailedlist.getIsnoweighing() == 1) {
                            orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCzcount(), billdetailedlist.getPricea()));
                        } else {
                            orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPricea()));
                        }
                        //金额合计
                        if (billdetailedlist.getPracticeid() != 0) {
                            if (billdetailedlist.getPracticetype() == 0) {
                                orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPracticeamount()));
                            } else {
                                orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getValuationcount(), billdetailedlist.getPracticeamount()));
                            }
                        }
                    }
                }
            }

            DishesData dishesData = new DishesData();
            dishesData = getChupinDishesData(billdetailedlist, dishesData, "12", "4", 0, language, 0);
            dishesDatasForConsumer.add(dishesData);
        }
        // Only the last language processed leaves its total here. Every language sees the same
        // rows, so each run computes the same total.
        orderPriceOut[0] = orderPrice;
        return dishesDatasForConsumer;
    }

    //获取语言种类
    List<Language> getlangues(List<Printerdevicetypebill> printerdevicetypebills) {
        // Collects the languages of the printers behind the given bill-type rows, each language
        // once, in order of first appearance. Missing printers and unknown language ids are
        // skipped. Null or empty input gives an empty list.
        List<Language> languages = new ArrayList<>();
        if (printerdevicetypebills != null && printerdevicetypebills.size() > 0) {
            for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
                Printerdevice printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
                if (printerdevice == null) continue;
                if (ishavelanguage(printerdevice.getLangid(), languages)) {
                    Language language = languageDao.getLanguageByid(printerdevice.getLangid());
                    if (language != null) languages.add(language);
                }
            }
        }
        return languages;
    }

    /**
     * Returns true when languageid is not yet in the list, so the caller adds it, and false when
     * it is. A null or empty list gives true.
     */
    boolean ishavelanguage(int languageid, List<Language> languages) {
        boolean rst = true;
        if (languages != null && languages.size() > 0) {
            for (Language language : languages) {
                if (language.getLanguageid() == languageid) {
                    rst = false;
                }
            }
        }
        return rst;
    }

    //用退菜数量抵消点菜数量
    void getBilldetailists(List<Billdetailedlist> billdetailedlists, List<Billdetailedlist> backbilldetailedlists) {
        // Nets return rows (negative count) into ordered rows in place. A return whose
        // backbilldetailedid matches an ordered row with the same dish id goes to that row only.
        // Otherwise it goes to the first ordered row with the same name, dish id, practice and
        // package link whose count stays at or above 0. Each applied return is set to 0 so it
        // counts once. Example: ordered row 5 with count 3 and a -1 return pointing at 5 end as 2
        // and 0.
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            for (Billdetailedlist b : backbilldetailedlists) {

                List<Billdetailedlist> numbilldetailedlistList = billdetailedlists.stream().filter(i -> (i.getBilldetailedid() == b.getBackbilldetailedid().intValue()) && i.getDishesid().equals(b.getDishesid())).collect(Collectors.toList());

                if (numbilldetailedlistList != null && numbilldetailedlistList.size() > 0) {
                    //退菜存在并且算入
                    if (billdetailedlist.getBilldetailedid() == b.getBackbilldetailedid().intValue()) {
                        billdetailedlist.setCount(ComputeUtil.add(billdetailedlist.getCount(), b.getCount()));
                        b.setCount(0D);
                    }
                } else if (b.getDishesname().equals(billdetailedlist.getDishesname()) && b.getDishesid().equals(billdetailedlist.getDishesid()) && ComputeUtil.add(billdetailedlist.getCount(), b.getCount()) >= 0 && Objects.equals(billdetailedlist.getPracticeid(), b.getPracticeid()) && Objects.equals(billdetailedlist.getPackageitemid(), b.getPackageitemid())) {
                    billdetailedlist.setCount(ComputeUtil.add(billdetailedlist.getCount(), b.getCount()));
                    b.setCount(0D);
                }
            }
        }
        // A second pass runs only if some return is still negative. It matches on name, dish id
        // and practice alone, ignoring the package link, and again applies a return only where the
        // result is not negative.
        List<Billdetailedlist> outbilldetailedlistList = backbilldetailedlists.stream().filter(i -> (i.getCount() < 0)).collect(Collectors.toList());
        if (outbilldetailedlistList != null && outbilldetailedlistList.size() > 0) {
            for (Billdetailedlist billdetailedlist : billdetailedlists) {
                for (Billdetailedlist b : backbilldetailedlists) {

                    if (b.getDishesname().equals(billdetailedlist.getDishesname()) && b.getDishesid().equals(billdetailedlist.getDishesid()) && ComputeUtil.add(billdetailedlist.getCount(), b.getCount()) >= 0 && Objects.equals(billdetailedlist.getPracticeid(), b.getPracticeid())) {
                        billdetailedlist.setCount(ComputeUtil.add(billdetailedlist.getCount(), b.getCount()));
                        b.setCount(0D);
                    }
                }
            }
        }
    }

    //客户打印主信息方法
    double getDishesData(boolean isOrderPrice, double orderPrice, Billdetailedlist billdetailedlist, List<DishesData> dishesDatasForConsumer, Language language) {
        // Adds one bill row to the running total using the rules described in getprintinfos, and
        // appends its customer line. The new total is returned because the double argument is a
        // copy.
        if (isOrderPrice && (billdetailedlist.getPackageitemid() == 0) && (billdetailedlist.getFreeflag() == 0)) {
            if (billdetailedlist.getIsnoweighing() == 1) {
                orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCzcount(), billdetailedlist.getPricea()));
            } else {
                orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPricea()));
            }
            //金额合计
            if (billdetailedlist.getPracticeid() != 0) {
                if (billdetailedlist.getPracticetype() == 0) {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPracticeamount()));
                } else {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getValuationcount(), billdetailedlist.getPracticeamount()));
                }
            }
        } else if (billdetailedlist.getPackageitemid() != 0) {
            orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getRpjiajiaamount()));
        } else {
            //赠送金额计算
            if (billdetailedlist.getFreeflag() == 1) {
                if (billdetailedlist.getIsnoweighing() == 1) {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCzcount(), billdetailedlist.getPricea()));
                } else {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPricea()));
                }
                //金额合计
                if (billdetailedlist.getPracticeid() != 0) {
                    if (billdetailedlist.getPracticetype() == 0) {
                        orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPracticeamount()));
                    } else {
                        orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getValuationcount(), billdetailedlist.getPracticeamount()));
                    }
                }
            }
        }
        DishesData dishesData = new DishesData();
        dishesData = getChupinDishesData(billdetailedlist, dishesData, "12", "4", 0, language, 0);
        dishesDatasForConsumer.add(dishesData);
        return orderPrice;
    }

    //返回账单中的打印信息
    private List<Printerdevicetypebill> getPrinterDeviceTypeBill(int type) {
        // Turns a type code into the location-type and bill-type ids passed to getByPitWithPib;
        // for example, 25 gives pitguid 1 and pibguid 25. Only type 20 uses string ids and also
        // asks for pibguid58.
        Map<String, Object> map = new HashMap<>();
        switch (type) {
            case 1: //收银台 提现单
                map.put("pitguid", 1);
                map.put("pibguid", 1);
                break;
            case 2:
                map.put("pitguid", 1);
                map.put("pibguid", 21);
                break;
            case 3:
                map.put("pitguid", 1);
                map.put("pibguid", 22);
                break;
            case 4:
                map.put("pitguid", 1);
                map.put("pibguid", 23);
                break;
            case 5:
                map.put("pitguid", 1);
                map.put("pibguid", 24);
                break;
            case 6:
                map.put("pitguid", 1);
                map.put("pibguid", 3);
                break;
            case 7:
                map.put("pitguid", 1);
                map.put("pibguid", 4);
                break;
            case 8:
                map.put("pitguid", 1);
                map.put("pibguid", 5);
                break;
            case 9:
                map.put("pitguid", 1);
                map.put("pibguid", 6);
                break;
            case 10:
                map.put("pitguid", 1);
                map.put("pibguid", 2);
                break;
            case 11:
                map.put("pitguid", 1);
                map.put("pibguid", 19);
                break;
            case 12:
                map.put("pitguid", 1);
                map.put("pibguid", 18);
                break;
            case 13:
                map.put("pitguid", 1);
                map.put("pibguid", 17);
                break;
            case 14:
                map.put("pitguid", 1);
                map.put("pibguid", 11);
                break;
            case 15:
                map.put("pitguid", 2);
                map.put("pibguid", 8);
                break;
            case 16:
                map.put("pitguid", 2);
                map.put("pibguid", 7);
                break;
            case 17:
                map.put("pitguid", 2);
                map.put("pibguid", 10);
                break;
            case 18:
                map.put("pitguid", 2);
                map.put("pibguid", 9);
                break;
            case 19:
                map.put("pitguid", 2);
                map.put("pibguid", 13);
                break;
            case 20://客户单
                // This entry also sets pibguid58, so the query can return the "52" bill type as
                // well as "12". The station lookup in customerPrint passes the same pair.
                map.put("pitguid", "4");
                map.put("pibguid", "12");   //PIB12
                map.put("pibguid58", "52");
                break;
            case 21:
                map.put("pitguid", 5);
                map.put("pibguid", 14);
                break;
            case 22:
                map.put("pitguid", 5);
                map.put("pibguid", 15);
                break;
            case 23:
                map.put("pitguid", 5);
                map.put("pibguid", 16);
                break;
            case 25://开钱箱
                map.put("pitguid", 1);
                map.put("pibguid", 25);
                break;
            case 26:
                map.put("pitguid", 1);
                map.put("pibguid", 26);
                break;
            // An unlisted code leaves the map empty, and the query still runs with it.
            default:
        }
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        return printerdevicetypebills;
    }


    /**
     * Copies the task fields of b into a for the per-dish split in orderDishesPrint. Taskgroup and
     * isonedishes are not copied, and infogroupname is set to two spaces instead of being copied.
     */
    void btoa(Printerinfo a, Printerinfo b) {
        a.setDishesdata(b.getDishesdata());
        a.setPrintercount(b.getPrintercount());
        a.setStatus(b.getStatus());
        a.setCuttype(b.getCuttype());
        a.setCreatedate(b.getCreatedate());
        a.setPitguid(b.getPitguid());
        a.setPibguid(b.getPibguid());
        a.setHeaddata(b.getHeaddata());
        a.setPdguid(b.getPdguid());
        a.setPrintername(b.getPrintername());
        a.setSenderguid(b.getSenderguid());
        a.setStatus(b.getStatus());
        a.setBypdguid(b.getBypdguid());
        a.setInfogroupname("  ");
    }

}
