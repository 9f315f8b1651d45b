/*
 * Builds Printerinfo print-task rows and stores them through PrinterinfoDao, for cash withdrawals,
 * cash-drawer opens, ordered dishes and customer bills. Each row holds a device id, type codes,
 * copy count, cut type, a task group, and JSON header and dish payloads made with Jackson.
 * orderDishesPrint routes a bill's lines to the printers of the table's business location and
 * calls getOrderDishesPrintinfo for each printer; that method keeps only the lines bound to the
 * printer and formats each with getChupinDishesData. customerPrint folds returned quantities into
 * ordered lines, totals them and formats them with the same helper. Printer configurations come
 * from getPrinterDeviceTypeBill by a numeric code.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.priceUtil;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.DictionaryDao;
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
import com.norsavan.model.Ognbasestationprebillloc;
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
import com.norsavan.service.BillPriceService;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl1 implements PrintService1 {

    private Logger log = LoggerFactory.getLogger(PrintServiceImpl1.class);
    /**
     * Spring injects every collaborator. Each method creates its own ObjectMapper and
     * SimpleDateFormat, so concurrent calls share no formatter.
     */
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
     * Queues one withdrawal slip on each bill-code-1 device that getByIpGuid resolves for the
     * given computer IP; configurations whose device is not found there are skipped.
     */
    public void drawMoneyPrint(Withdrawmoney model, String computerip) {
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Code 1 maps to pitguid 1 and pibguid 1 in getPrinterDeviceTypeBill.
        printerdevicetypebills = getPrinterDeviceTypeBill(1);
        Userinfo userinfo = new Userinfo();
        // The waiter on the withdrawal supplies both the operator name and the money-handler name
        // in the header.
        userinfo = userinfoDao.get(model.getWaiterepid());
        for (Printerdevicetypebill p : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(p.getPdguid(), computerip);
            if (printerdevice == null) {
                continue;
            }
            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevice.getPdguid());
            // When the device has no bypdid, a constant GUID string is stored instead of null or
            // empty; every task builder in this class repeats this rule.
            printerinfo.setBypdguid((printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("")) ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
            printerinfo.setPibguid(p.getPibguid());
            printerinfo.setPitguid(p.getPitguid());
            // Each device gets its own random task group, so no two rows from this loop share a
            // group.
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(p.getPitcuttype());
            printerinfo.setPrintercount(p.getPrintercount());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            HeadData headData = new HeadData();
            headData.setTime(sp.format(new Date()));
            headData.setEpno(userinfo.getEpno());
            headData.setEpname(userinfo.getEpname());
            headData.setTaskname(p.getPitaliasname());
            headData.setPostagename(p.getPibaliasname());
            headData.setShift(model.getPayshift());
            headData.setMoneyepno(userinfo.getEpno());
            headData.setMoneyepname(userinfo.getEpname());
            ObjectMapper mapper = new ObjectMapper();
            String str = "";
            try {
                // A serialization failure is swallowed and leaves the header as an empty string;
                // the row is still inserted.
                str = mapper.writeValueAsString(headData);
            } catch (JsonProcessingException e) {
            }
            printerinfo.setHeaddata(str);
            // The dish payload is a one-element list whose price and amount are the text 0; its
            // only real value is the withdrawn amount.
            List<DishesData> dishesDatas = new ArrayList<>();
            DishesData dishesData = new DishesData();
            dishesData.setAmount("0");
            dishesData.setPrice("0");
            dishesData.setWithdrawmoney(model.getAmount());
            dishesDatas.add(dishesData);
            try {
                str = mapper.writeValueAsString(dishesDatas);
            } catch (JsonProcessingException e) {
                str = "";
            }
            printerinfo.setDishesdata(str);
            // Rows are inserted one at a time here, unlike the batch insert used for orders and
            // customer bills.
            printerinfoDao.insert(printerinfo);

        }
    }

    /**
     * Queues a task with empty header and dish data for each bill-code-25 device reachable from
     * computerip; the task carries only the device and type codes.
     */
    public void openCashBoxPrint(String computerip) {
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        printerdevicetypebills = getPrinterDeviceTypeBill(25);
        // Only a null list returns early; an empty list just runs no iterations.
        if(printerdevicetypebills==null){
            return;
        }
        for (Printerdevicetypebill p : printerdevicetypebills) {
            Printerdevice printerdevice = printerdeviceDao.getByIpGuid(p.getPdguid(), computerip);
            if (printerdevice == null) {
                continue;
            }
            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(p.getPdguid());
            printerinfo.setBypdguid((printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("")) ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
            printerinfo.setPibguid(p.getPibguid());
            printerinfo.setPitguid(p.getPitguid());
            printerinfo.setPrintercount(p.getPrintercount());
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(p.getPitcuttype());

            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            printerinfo.setHeaddata("");
            printerinfo.setDishesdata("");
            printerinfoDao.insert(printerinfo);
        }
    }

    /**
     * Builds all production tasks for a batch of ordered lines. photoprintType is the bill code
     * for regular devices and photoprintType58 the code for devices whose papertype is 58.
     * printinfos is passed on as close-shift text, and printinfoMaps as the lines checked against
     * cashier printers. Each printer binding yields at most one task, except kitchen tasks that
     * are split per dish, and all tasks are inserted in one batch at the end.
     */
    @Override
    public void orderDishesPrint(Billlist billlist, List<Billdetailedlist> list, Table table, String photoprintType, String photoprintType58, Boolean isfirst, String computerip, String printinfos, List<Billdetailedlist> printinfoMaps) {
        // An empty batch returns before any lookup. The first line's waiter is the operator for
        // every task.
        if (list == null || list.size() == 0) {
            return;
        }
        Userinfo userinfo = userinfoDao.get(list.get(0).getWaiterepid());
        ArrayList<Printerinfo> pinterinfos = new ArrayList<>();
        List<Printersloc> printerslocs = new ArrayList<>();
        Printerinfo printerinfo = new Printerinfo();
        Printerdevice printerdevice = new Printerdevice();
        ObjectMapper mapper = new ObjectMapper();
        // If no printer is bound to the table's business location, nothing is queued, and the
        // pre-print record below is not saved either.
        printerslocs = printerslocDao.getByBlid(table.getBlid());
        if (printerslocs.size() == 0) {
            return;
        }
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        HeadData headData = new HeadData();
        headData.setMemberinfo("");
        Businessloc businessloc = new Businessloc();
        businessloc = businesslocDao.get(table.getBlid());
        headData.setGuid(businessloc.getGuid());
        // Table number 000 is treated as takeout throughout: the location name and table number
        // are left blank, and the takeout bill is looked up below.
        headData.setBlname((table.getTableno().equals("000") ? "" : businessloc.getBlname()));
        String tableno = table.getTableno();
        String subtablen = table.getTableno();
        String tablename = "";
        // A sub-table (fatherid not 0) keeps only the part before the first hyphen as its table
        // number and moves the suffix after the name; for example, tableno 12-1 with tablename
        // Hall gives tableno 12 and tablename -Hall-1. Sub-table numbers therefore need a hyphen,
        // or substring throws. A table without a name gets an empty tablename.
        if (table.getTablename() != null && !"".equals(table.getTablename())) {
            if(table.getFatherid()!=0){
                tableno = tableno.substring(0, tableno.indexOf("-"));
                tablename = "-" + table.getTablename()+subtablen.substring(subtablen.indexOf("-"));
            }else{
                tablename = "-" + table.getTablename();
            }
        }
        headData.setTableno(tableno.equals("000") ? "" : tableno);
        headData.setTablename(tablename);
        headData.setTime(sp.format(new Date()));
        headData.setEpno(userinfo.getEpno());
        headData.setEpname(userinfo.getEpname());
        headData.setMember(billlist.getMember());
        Takeoutfoodbill model = new Takeoutfoodbill();
        String diningtime = "";
        String orderId = "";
        if (table.getTableno().equals("000")) {
            // Bill code 9 looks the takeout bill up by bill number; any other code uses the bill's
            // order id.
            if(photoprintType.equals("9")){
                model = takeoutfoodbillDao.getTakeOutBillBeanByBillNo(billlist.getBillno());
            }else{
                model = takeoutfoodbillDao.getTakeOutBillBeanByOutorderid(billlist.getOrderid());
            }
            if (model == null) {
                // Without a takeout record, the header only carries the takeout text 外卖.
                headData.setTablename("外卖  ");
            } else {
                String str = "";
                // Each listed source code puts a channel label in front of the takeout text; any
                // other code leaves the label empty.
                switch (model.getSource()) {
                    case 2:
                        str = "话务";
                        break;
                    case 3:
                        str = "微信";
                        break;
                    case 5:
                        str = "百度";
                        break;
                    case 6:
                        str = "堂食";
                        break;
                    case 9:
                        str = "美团";
                        break;
                    case 10:
                        str = "饿了么";
                        break;
                    case 11:
                        str = "到家";
                        break;
                }
                model.getOutorderid();
                // The header name joins the source label, the takeout text, the last three
                // characters of the bill number and the day index; for example, a bill number
                // ending in 123 with day index 7 gives label 外卖  123 #7. A bill number shorter
                // than three characters would make substring throw.
                headData.setTablename(str + "外卖  " + billlist.getBillno().substring(billlist.getBillno().length() - 3, billlist.getBillno().length()) + " #" + model.getDayIndex());
                headData.setMoneyepname("预送达时间：");
                // The displayed dining time drops its last two characters, while diningtime keeps
                // the full value for the time checks.
                if (model.getDiningtime() != null && !model.getDiningtime().equals("")) {
                    headData.setDiningtime(model.getDiningtime().substring(0, model.getDiningtime().length() - 2));
                    diningtime = model.getDiningtime();
                }
                orderId = model.getOrderid();
            }
        }
        //判断时间
        if (headData.getTablename().contains("外卖")){
            // When a takeout order has a dining time, Utils.getMinutes compares it with the
            // current time in the same format. A false result defers the order: a PrePrintinfo row
            // is saved here, and getOrderDishesPrintinfo returns null for every printer whose task
            // type is not 7.
            if(diningtime!=null&&!diningtime.equals("")){
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String otherTime = dateFormat.format(new Date());
                log.info("出品任务预送达时间：" + diningtime);
                log.info("系统时间：" + otherTime);
                boolean isPrint = Utils.getMinutes(diningtime, otherTime);
                if (!isPrint) {
                    //保存打印记录
                    try{
                        log.info("保存预打印记录开始--------------------------------------");
                        PrePrintinfo prePrintinfo = new PrePrintinfo();
                        prePrintinfo.setPid(UUID.randomUUID().toString());
                        prePrintinfo.setPaytime(diningtime);
                        prePrintinfo.setBillid(list.get(0).getBillid());
                        prePrintinfo.setCreatedate(new Date());
                        prePrintinfo.setStatus(0);
                        prePrintinfo.setEpno(userinfo.getEpno());
                        prePrintinfo.setOgnid(list.get(0).getOgnid());
                        prePrintinfo.setComputerip(computerip);
                        prePrintinfo.setOrderid(model.getOrderid());
                        // The existing record is looked up by the first line's bill id, and a new
                        // row is inserted only when that lookup returns null. The catch only
                        // covers the JSON used in the log line.
                        PrePrintinfo printinfo = prePrintinfoDao.getBypid(list.get(0).getBillid());
                        log.info("预点单打印记录："+mapper.writeValueAsString(prePrintinfo));
                        if(printinfo==null){
                            prePrintinfoDao.insert(prePrintinfo);
                        }
                        log.info("保存预打印记录结束--------------------------------------");
                    }catch (JsonProcessingException ex){
                        log.info("预点单打印记录异常："+ex.getMessage());
                        log.info("预点单打印记录异常:"+ex.getLocalizedMessage());
                        ex.printStackTrace();
                    }
                }
            }
        }
        // All printers in this loop share headData. getOrderDishesPrintinfo writes aliases and
        // remarks into it and serializes it, and the branches here set zdremark and the table
        // number, so each task captures the header as it stands at its own call.
        for (Printersloc printersloc : printerslocs) {
            // Bindings with task type 7 produce a task only for bill codes 9 or 49, which the code
            // marks as takeout. Code 27 suppresses task types 7, 2 and 3, but not the weighing
            // branch.
            if (printersloc.getPitguid().equals("7") && !photoprintType.equals("27")) {
                if(photoprintType.equals("9") || photoprintType.equals("49")){
                    //外卖
                    printerdevice = printerdeviceDao.get(printersloc.getGuid());
                    if (printerdevice == null) {
                        continue;
                    }
                    // Devices whose papertype is 58 use the 58 code; all others use the regular
                    // one.
                    printerinfo = getOrderDishesPrintinfo(list, printerdevice, userinfo, headData, "7", printerdevice.getPapertype() == 58 ? photoprintType58 : photoprintType, printinfos, diningtime, computerip, orderId, printinfoMaps);
                    if (printerinfo != null) {
                        pinterinfos.add(printerinfo);
                    }
                }
            }
            if (printersloc.getPitguid().equals("2") && !photoprintType.equals("27")) {
                //厨打
                printerdevice = printerdeviceDao.get(printersloc.getGuid());
                if (printerdevice == null) {
                    continue;
                }
                // A null isfirst leaves whatever zdremark the header already has; true marks an
                // order slip and false an add-on slip.
                if (isfirst != null) {
                    if (isfirst) {
                        headData.setZdremark("点菜单");
                    } else {
                        headData.setZdremark("加菜单");
                    }
                }
                // On 58 paper the full table number, sub-table suffix included, replaces the
                // shortened one on the shared header, so later printers in the loop see it too.
                if (printerdevice.getPapertype() == 58) {
                    tableno = table.getTableno();
                    headData.setTableno(tableno.equals("000") ? "" : tableno);
                }
                printerinfo = getOrderDishesPrintinfo(list, printerdevice, userinfo, headData, "2", printerdevice.getPapertype() == 58 ? photoprintType58 : photoprintType, printinfos, diningtime, computerip, orderId, printinfoMaps);
                // A task is split only when the device's cut type was 2 (isonedishes 1),
                // printercount is above 1 and there is more than one dish. Each dish then becomes
                // its own task with a fresh task group. A single dish, or any other cut type,
                // keeps the task whole.
                if (printerinfo != null) {
                    //把菜品拆分成多个小票打印
                    if (printerinfo.getIsonedishes().equals("1") && printerinfo.getCuttype() == 2 && printerinfo.getPrintercount() > 1) {
                        // The dish JSON written by getOrderDishesPrintinfo is parsed back with
                        // fastjson so it can be split.
                        List<DishesData> dishesDatas = JSONObject.parseArray(printerinfo.getDishesdata(), DishesData.class);
                        if (dishesDatas.size()>1){
                            for (DishesData dishesData : dishesDatas) {
                                List<DishesData> dataList = new ArrayList<>();
                                // btoa copies the task fields except isonedishes and the task
                                // group; the group is replaced below.
                                Printerinfo info = new Printerinfo();
                                //复制打印信息
                                btoa(info, printerinfo);
                                try{
                                    dataList.add(dishesData);
                                    info.setDishesdata(mapper.writeValueAsString(dataList));
                                }catch (JsonProcessingException ex){
                                    ex.printStackTrace();
                                }
                                info.setTaskgroup(UUID.randomUUID().toString());
                                pinterinfos.add(info);
                            }
                        }else{
                            pinterinfos.add(printerinfo);
                        }
                    }else{
                        pinterinfos.add(printerinfo);
                    }
                }
                continue;
            }

            // Pass tasks (task type 3) are made only for dine-in tables, never for table 000.
            if ((!table.getTableno().equals("000") && printersloc.getPitguid().equals("3")) && !photoprintType.equals("27")) {
                //传菜
                printerdevice = printerdeviceDao.get(printersloc.getGuid());
                if (printerdevice == null) {
                    continue;
                }
                headData.setZdremark("传菜单");
                // Code mapping for pass slips: on 58 paper 47 becomes 53, otherwise 7 becomes 13;
                // any other code passes unchanged.
                printerinfo = getOrderDishesPrintinfo(list, printerdevice, userinfo, headData, "3",
                        printerdevice.getPapertype() == 58 ? (photoprintType58.equals("47") ? "53" : photoprintType58) : (photoprintType.equals("7") ? "13" : photoprintType)
                        , printinfos, diningtime, computerip, orderId, printinfoMaps);
                if (printerinfo != null) {
                    pinterinfos.add(printerinfo);
                }
                continue;
            }
            if (printersloc.getPitguid().equals("6")) {
                //称重打印
                List<Billdetailedlist> weightBilldeatailed = new ArrayList<>();
                // Only weighed lines with a non-zero weighed count go to the weighing printer.
                // With none, the binding is skipped before the device lookup.
                weightBilldeatailed = list.stream().filter(i -> i.getIsnoweighing() == 1 && i.getCzcount() != 0.0).collect(Collectors.toList());
                if (weightBilldeatailed == null || weightBilldeatailed.size() == 0) {
                    continue;
                }
                printerdevice = printerdeviceDao.get(printersloc.getGuid());
                if (printerdevice == null) {
                    continue;
                }
                headData.setZdremark("称重单");
                // Weighing codes: on 58 paper, 68 when photoprintType58 is 49, else 67; on other
                // paper, 28 when photoprintType is 9, else 27. getOrderDishesPrintinfo then
                // replaces zdremark with the bill alias for these four codes.
                printerinfo = getOrderDishesPrintinfo(weightBilldeatailed, printerdevice, userinfo, headData, "6",
                        printerdevice.getPapertype() == 58 ? (photoprintType58.equals("49") ? "68" : "67") : (photoprintType.equals("9") ? "28" : "27"), printinfos, diningtime, computerip, orderId, printinfoMaps);
                if (printerinfo != null) {
                    pinterinfos.add(printerinfo);
                }
            }
        }
        // All collected tasks are written in one batch; nothing is inserted when every printer was
        // skipped.
        if (pinterinfos != null && pinterinfos.size() != 0) {
            printerinfoDao.insertBatch(pinterinfos);
        }
    }

    /**
     * Returns the task for one printer, or null in these cases: the device has no configuration
     * for this task and bill code; no line is bound to the printer (except for bill codes 35, 36,
     * 75 and 76); a cashier printer finds no category of its own; JSON fails; or the takeout time
     * check defers it. It also writes aliases, remarks and close-shift text into the caller's
     * headData.
     */
    public Printerinfo getOrderDishesPrintinfo(List<Billdetailedlist> billdetailedlists, Printerdevice printerDevice, Userinfo userinfo, HeadData headData, String pitType, String pibType,String closeShiftInfo,String diningtime,String computerIp,String orderId,List<Billdetailedlist> ciddetailedlists) {
        // Only the first Parametersetting row is read, so at least one must exist. printertype 0
        // routes lines by dish id and 1 by report category id, passing -1 for the unused key.
        int printtype = ((Parametersetting) parametersettingDao.getAll().get(0)).getPrintertype();
        ObjectMapper mapper = new ObjectMapper();
        Printerinfo printerinfo = new Printerinfo();
        Printerinfotypedishes printerinfotypedishes = new Printerinfotypedishes();
        Printerinfotypedishespractice printerinfotypedishespractice = new Printerinfotypedishespractice();
        Printerdevicetypebill printerdevicetypebill = new Printerdevicetypebill();
        List<DishesData> dishesDatas = new ArrayList<>();
        int cuttype = 0;
        int printercount = 1;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pdguid", printerDevice.getPdguid());
        map.put("pitguid", pitType);
        map.put("pibguid", pibType);
        // The configuration row for this device, task type and bill code supplies the cut type,
        // the copy count and the aliases put into the header.
        printerdevicetypebill = printerdevicetypebillDao.getByGuidWithPitguid(map);
        if (printerdevicetypebill == null) {
            return null;
        }
        //获取拆单、份数信息
        cuttype = printerdevicetypebill.getPitcuttype();
        printercount = printerdevicetypebill.getPrintercount();
        headData.setTaskname(printerdevicetypebill.getPitaliasname());
        headData.setPostagename(printerdevicetypebill.getPibaliasname());
        // For the four weighing codes, the bill alias also becomes the remark, overriding what the
        // caller set.
        if(pibType.equals("28") || pibType.equals("68") || pibType.equals("27") || pibType.equals("67")){
            headData.setZdremark(printerdevicetypebill.getPibaliasname());
        }
        // d holds the pending package header: it is filled when a package line is seen and emitted
        // before its first routed child. isbest false means a header is waiting.
        DishesData d = new DishesData();
        //套餐主菜
        boolean isbest = true;
        // Lines are handled in list order, so a package header must come before its children to be
        // emitted with them.
        for (Billdetailedlist b : billdetailedlists) {
            // This branch covers ordinary lines and package children. Lines with mealmark 1 are
            // never printed here, and a line with no practice must be bound to this printer by
            // dish or by category.
            if (b.getPackageflag() != 1) {
                if (b.getMealmark() == 1) {
                    continue;
                }
                if (b.getPracticeid() == 0) {
                    //判断是否需要出品
                    printerinfotypedishes = printerinfotypedishesDao.getByDishesidGuidType(printerDevice.getPdguid(), printtype == 0 ? b.getDishesid().intValue() : -1, printtype == 1 ? b.getRcid() : -1, pitType);
                    if (printerinfotypedishes == null) {
                        continue;
                    }
                } else {
                    // With a practice, category routing still checks the category binding, while
                    // dish routing instead needs a binding for this practice on this dish.
                    if (printtype == 1) {//如果是分类
                        printerinfotypedishes = printerinfotypedishesDao.getByDishesidGuidType(printerDevice.getPdguid(), printtype == 0 ? b.getDishesid().intValue() : -1, printtype == 1 ? b.getRcid() : -1, pitType);
                        if (printerinfotypedishes == null) {
                            continue;
                        }
                    }
                    if (printtype == 0) {//如果是菜品
                        printerinfotypedishespractice = printerinfotypedishespracticeDao.getByPracticeidGuidType(printerDevice.getPdguid(), b.getPracticeid(), b.getDishesid(), pitType);
                        if (printerinfotypedishespractice == null) {
                            continue;
                        }
                    }
                }
                // After formatting, a pending package header is emitted when this line is a
                // package child and the configuration cut type is 0 or 1. isbest then returns to
                // true, so the header is emitted once per package.
                DishesData dishesData = new DishesData();
                dishesData = getChupinDishesData(b, dishesData, pibType, pitType, cuttype);
                //主菜品
                if (b.getPackageitemid() != 0 && !isbest && d != null && !d.getDishesname().equals("") && (printerdevicetypebill.getPitcuttype() == 1 || printerdevicetypebill.getPitcuttype() == 0)) {
                    //把套餐菜品拆分成多个小票打印
                    if ((pibType.equals("7") || pibType.equals("47")) && cuttype == 4 && d.getCount() > 1) {
                        // Cut type 4 with bill code 7 or 47 explodes the count: the same object,
                        // with its count set to 1, is added once per started unit. A count of 3
                        // gives three entries, and 2.5 also gives three.
                        double count = d.getCount();
                        d.setCount(1.0);
                        for (int i = 0; i < count; i++) {
                            dishesDatas.add(d);
                        }
                    } else {
                        dishesDatas.add(d);
                    }
                    isbest = true;
                }
                //子菜品
                if (dishesData != null && !dishesData.getDishesname().equals("")) {
                    //把菜品拆分成多个小票打印
                    if ((pibType.equals("7") || pibType.equals("47")) && cuttype == 4 && dishesData.getCount() > 1) {
                        // The line itself is exploded the same way; for example, count 2 gives two
                        // identical entries of count 1.
                        double count = dishesData.getCount();
                        dishesData.setCount(1.0);
                        for (int i = 0; i < count; i++) {
                            dishesDatas.add(dishesData);
                        }
                    } else {
                        dishesDatas.add(dishesData);
                    }
                }

            } else {
                //套餐打印-根据不同打印机实现不同的打印效果
                if(b.getMealmark()==1){
                    // Package header lines with mealmark 1 are skipped like ordinary ones.
                    continue;
                }
                // For bill codes 8, 48, 10 and 50, the header is printed directly, but only if at
                // least one of its children, fetched by billdetailedid, is bound to this printer.
                // The search stops at the first match.
                if (pibType.equals("8") || pibType.equals("48") || pibType.equals("10") || pibType.equals("50")) {
                    //催菜、起菜单明细显示
                    List<Billdetailedlist> list = billdetailedlistDao.getPackageDishes(b.getBilldetailedid());
                    if (list == null || list.size() == 0) {
                        continue;
                    }
                    //查找本打印机出品的套餐子菜
                    for (Billdetailedlist b1 : list) {
                        printerinfotypedishes = printerinfotypedishesDao.getByDishesidGuidType(printerDevice.getPdguid(), printtype == 0 ? b1.getDishesid().intValue() : -1, printtype == 1 ? b1.getRcid() : -1, pitType);
                        if (printerinfotypedishes != null) {
                            d = new DishesData();
                            // The header line b, not the matching child, is what gets formatted.
                            d = getChupinDishesData(b, d, pibType, pitType, cuttype);
                            break;
                        } else {
                            d = new DishesData();
                        }
                    }
                    if (d != null && !d.getDishesname().equals("")) {
                        //把套餐菜品拆分成多个小票打印
                        if ((pibType.equals("7") || pibType.equals("47")) && cuttype == 4 && d.getCount() > 1) {
                            d.setCount(1.0);
                            for (int i = 0; i < d.getCount(); i++) {
                                dishesDatas.add(d);
                            }
                        } else {
                            dishesDatas.add(d);
                        }
                    }
                    // isbest stays true on this path, so no header is left pending for the
                    // children that follow.
                    isbest = true;
                } else {
                    // For other codes the header is only stored and isbest is set to false. It is
                    // emitted before the next routed package child, and it does not appear if no
                    // such child follows or the cut type is not 0 or 1.
                    d = new DishesData();
                    d = getChupinDishesData(b, d, pibType, pitType, cuttype);
                    isbest = false;
                }
            }
        }

        // An empty dish list ends here with null, except for the four cashier codes, which instead
        // need a matching category further down.
        if (!(pibType.equals("36") || pibType.equals("76") || pibType.equals("35") || pibType.equals("75")) && (dishesDatas == null || dishesDatas.size() == 0)) {
            return null;
        }
        printerinfo.setPdguid(printerDevice.getPdguid());
        printerinfo.setBypdguid((printerDevice.getBypdid() == null || printerDevice.getBypdid().equals("")) ? "00000000-0000-0000-0000-000000000000" : printerDevice.getBypdid());
        printerinfo.setPitguid(pitType);
        printerinfo.setPrintercount(printercount);
        // Configuration cut type 2 marks the task as one dish per slip. Cut type 4 is stored as 2
        // but without that mark, and other values pass through.
        if (cuttype == 2) {//拆单打印
            printerinfo.setIsonedishes("1");
        } else {
            printerinfo.setIsonedishes("0");
        }
        printerinfo.setCuttype(cuttype == 4 ? 2 : cuttype);
        printerinfo.setPibguid(pibType);
        // Each call gets a fresh random task group; orderDishesPrint replaces it again when it
        // splits a task.
        printerinfo.setTaskgroup(UUID.randomUUID().toString());
        printerinfo.setSenderguid(printerDevice.getComputerip());
        printerinfo.setInfogroupname("");
        printerinfo.setStatus(0);
        printerinfo.setCreatedate(new Date());
        String str = "";
        try {
            str = mapper.writeValueAsString(dishesDatas);
        } catch (JsonProcessingException e) {
            return null;
        }
        printerinfo.setDishesdata(str);
        //收银小票判断此菜品中是否包含了厨房打印机中自己的出品菜品
        if ((pibType.equals("36") || pibType.equals("76")) || (pibType.equals("35") || pibType.equals("75"))) {
            // For the cashier codes, the dish payload is dropped. Instead, the header receives the
            // parent category names of the printinfoMaps lines bound to this printer, joined with
            // 、 and appended to the close-shift text. If there is no such line, the result is
            // null.
            str = "";
            //取出该打印机中自己的出品菜品
            if(ciddetailedlists!=null){
                for (Billdetailedlist b : ciddetailedlists) {
                    printerinfotypedishes = printerinfotypedishesDao.getByDishesidGuidType(printerDevice.getPdguid(), printtype == 0 ? b.getDishesid().intValue() : -1, printtype == 1 ? b.getRcid() : -1, pitType);
                    if (printerinfotypedishes == null) {
                        continue;
                    }
                    Reportcategory reportcategory = new Reportcategory();
                    reportcategory = reportcategoryDao.get(b.getRcid());
                    // A name is skipped when the string already contains it as a substring, so
                    // each parent name appears once.
                    if (!str.contains(reportcategory.getFathername())) {
                        if(str.equals("")){
                            str = reportcategory.getFathername();
                        }else{
                            str += "、"+reportcategory.getFathername();
                        }
                    }
                }
            }
            if(str.equals("")){
                return null;
            }
            closeShiftInfo += str;
            printerinfo.setDishesdata("");
            headData.setCloseshiftinfo(closeShiftInfo);
        }

        try {
            str = mapper.writeValueAsString(headData);
        } catch (JsonProcessingException e) {
            return null;
        }
        printerinfo.setHeaddata(str);

        //判断时间
        if (headData.getTablename().contains("外卖") && !pitType.equals("7")) {
            // Takeout tasks other than task type 7 return null when Utils.getMinutes reports
            // false, matching the deferral recorded in orderDishesPrint. A missing dining time
            // skips the check.
            if(diningtime!=null&&!diningtime.equals("")) {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String otherTime = dateFormat.format(new Date());
                log.info("出品任务预送达时间：" + diningtime);
                log.info("系统时间：" + otherTime);
                boolean isPrint = Utils.getMinutes(diningtime, otherTime);
                if (!isPrint) {
                    return null;
                }
            }
        }
        return printerinfo;
    }

    /**
     * @param dishesname
     * @return java.lang.String
     * @desc 菜名换行
     */
    public String newlineDishesname(String dishesname) {
        // Splits a name longer than 28 bytes (platform default charset) into 14-character chunks
        // separated by CRLF, padding the last chunk through ComputeUtil.getBlank to width 32;
        // shorter names are returned unchanged. Example with a 30-character ASCII name: 30 / 28
        // gives linenum 1, so the loop writes the first 14 characters and CRLF, then the remaining
        // 16 plus padding.
        int linenum = dishesname.getBytes().length / 28;
        String dishesnamenew = dishesname;
        String temstr = "";
        String newStr = "";
        String str;
        log.info("长度==" + dishesname.getBytes().length);
        if (dishesname.getBytes().length > 28) {
            // The pass count comes from bytes while chunks count characters. If each character
            // takes three bytes, 20 characters give linenum 2: a 14-character chunk, then a
            // 6-character chunk with CRLF, then empty text plus padding.
            for (int m = 0; m <= linenum; m++) {
                if (m == linenum) {
                    //补空格
                    String spaceStr = ComputeUtil.getBlank(dishesnamenew, 32);
                    newStr += dishesnamenew + spaceStr;
                } else {
                    temstr = dishesnamenew.substring(0, Math.min(14, dishesnamenew.length()));
                    dishesnamenew = dishesnamenew.substring(Math.min(14, dishesnamenew.length()));
                    newStr += temstr + "\r\n";
                }
            }
        } else {
            newStr = dishesname;
        }
        str = newStr;
        return str;
    }


    /**
     * @param billdetailedlist
     * @param dishesData
     * @param pibType
     * @param pitType
     * @param cuttype
     * @return com.norsavan.bean.DishesData
     * @desc 获取出菜菜品数据
     */
    private DishesData getChupinDishesData(Billdetailedlist billdetailedlist, DishesData dishesData, String pibType, String pitType, int cuttype) {
        // Formats one bill line for printing. The #.### pattern shows up to three decimals and
        // drops trailing zeros, so 1.5 prints as 1.5 and 2.0 as 2.
        DecimalFormat df = new DecimalFormat("#.###");
        //单个菜品（不包括套餐菜品）
        if (billdetailedlist.getPackageitemid() == 0) {
            // Standalone dishes (packageitemid 0) carry their own price; package children are
            // handled in the else branch.
            double price = 0;
            double amount = 0;
            String dishesName = billdetailedlist.getDishesname();
            // Bill codes 10/50 and 8/48 prefix the name with the 起菜 and 催菜 markers.
            if (pibType.equals("10") || pibType.equals("50")) {
                dishesName = "(起菜)" + billdetailedlist.getDishesname();
            }
            if (pibType.equals("8") || pibType.equals("48")) {
                dishesName = "(催菜)" + billdetailedlist.getDishesname();
            }
            // The unit dictionary entry is read for every standalone line; its dnname feeds the
            // weight suffix and the quantity text.
            Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
            //厨打和小票机打印格式
            if (!pibType.equals("13") && !pibType.equals("7") && !pibType.equals("53") && !pibType.equals("47")) {
                //加斤
                if (billdetailedlist.getIsnoweighing() == 1) {
                    // Outside bill codes 13, 7, 53 and 47, a weighed line gets its count and unit
                    // appended; for example, count 1.5 with unit 斤 gives name(1.5斤). Names over 28
                    // bytes are then wrapped.
                    dishesName += "(" + df.format(billdetailedlist.getCount()) + dictionary.getDnname() + ")";
                }
                //菜品过长换行
                if (dishesName.getBytes().length > 28) {
                    dishesName = newlineDishesname(dishesName);
                    log.info("菜品过长====================" + dishesName);
                }
            }
            if (pitType.equals("3") || pitType.equals("2")) {
            } else if (pitType.equals("6")) {
            }
            //菜品编号或重量数据
            if (pibType.equals("12") || pibType.equals("52")) {
                // Bill codes 12 and 52 fill dishesno with a quantity text. A weighed line with a
                // non-zero weighed count gets that count followed by 斤; any other line gets its
                // count followed by the dictionary unit name.
                String x = "";
                if ((pibType.equals("12") || pibType.equals("52")) && billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() != 0) {
                    x += df.format(billdetailedlist.getCzcount());
                } else {
                    x += df.format(billdetailedlist.getCount());
                }
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() != 0) {
                    x += "斤";
                } else {
                    x += dictionary.getDnname();
                }
                dishesData.setDishesno(x);
            }
            dishesData.setDishesname(dishesName);
            //加斤价格
            if (billdetailedlist.getIsnoweighing() == 1) {
                // Weighed lines are priced by weighed count, others by count; for example, pricea
                // 12.5 and count 2 give price 12.50 and amount 25.00.
                price = billdetailedlist.getPricea();
                amount = priceUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCzcount());
            } else {
                price = billdetailedlist.getPricea();
                amount = priceUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount());
            }
            dishesData.setPrice(String.format("%.2f", price));
            dishesData.setAmount(String.format("%.2f", amount));
            //加做法金额
            if (billdetailedlist.getPracticeid() != 0) {
                if (billdetailedlist.getPracticetype() == 0) {
                    // The practice surcharge is added to the already formatted amount: type 0
                    // multiplies by count, others by valuationcount. The result is written with
                    // String.valueOf, so 25.00 plus 2 × 3 becomes 31.0, not a two-decimal value.
                    dishesData.setAmount(String.valueOf(Double.valueOf(dishesData.getAmount()).doubleValue() + billdetailedlist.getCount() * billdetailedlist.getPracticeamount()));
                } else {
                    dishesData.setAmount(String.valueOf(Double.valueOf(dishesData.getAmount()).doubleValue() + billdetailedlist.getValuationcount() * billdetailedlist.getPracticeamount()));
                }
            }
        } else {
            String dishesName = billdetailedlist.getDishesname();
            //非传菜、厨打时菜品简略显示
            if (!pitType.equals("3") && !pitType.equals("2") && dishesName.length() > 8) {
                // Package children are cut to eight characters, except on pass and kitchen tasks
                // (types 3 and 2).
                dishesName = dishesName.substring(0, 8);
            }
            if (pibType.equals("12") || pibType.equals("52")) {
                String x = "";
                if ((pibType.equals("12") || pibType.equals("52")) && billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() != 0) {
                    x += df.format(billdetailedlist.getCzcount());
                } else {
                    x += df.format(billdetailedlist.getCount());
                }
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() != 0) {
                    x += "斤";
                } else {
                    Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                    x += dictionary.getDnname();
                }
                dishesData.setDishesno(x);
            }
            //套餐
            dishesData.setDishesname("|-" + dishesName);
            // Children show a zero price. Their amount is the package surcharge rpjiajiaamount
            // times the weighed count or the count.
            dishesData.setPrice("0");
            //加斤价格
            if (billdetailedlist.getIsnoweighing() == 1) {
                dishesData.setAmount(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getCzcount())));
            } else {
                dishesData.setAmount(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getCount())));
            }
        }
        //计量数量
        if (!pibType.equals("12") && !pibType.equals("27") && !pibType.equals("67") && !pibType.equals("28") && !pibType.equals("68") && !pibType.equals("9") && !pibType.equals("49")) {
            // The displayed count is the weighed count only for bill codes 12, 27, 67, 28, 68, 9
            // and 49, on weighed lines with a non-zero weighed count; everywhere else it is count.
            dishesData.setCount(billdetailedlist.getCount());
        } else {
            if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() != 0) {
                dishesData.setCount(billdetailedlist.getCzcount());
            } else {
                dishesData.setCount(billdetailedlist.getCount());//计量数量
            }
        }
        //计量单位
        if (!pibType.equals("13") && !pibType.equals("7") && !pibType.equals("53") && !pibType.equals("47")) {
            // Outside codes 13, 7, 53 and 47, a weighed line whose weighed count is still 0 shows
            // 斤 as its unit; every other line shows its own dnname.
            if (billdetailedlist.getIsnoweighing() == 1 && !(billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() != 0)) {
                dishesData.setDnname("斤");
            } else {
                dishesData.setDnname(billdetailedlist.getDnname());
            }
        } else {
            dishesData.setDnname(billdetailedlist.getDnname());
        }
        //起菜时不显示等叫状态
        if (!pibType.equals("10") && !pibType.equals("50")) {
            // detailstatus 1 adds the 【等叫】 mark, except on codes 10 and 50, where the field is
            // left unset.
            dishesData.setDetailstatus(billdetailedlist.getDetailstatus() == 1/*等叫*/ ? "【等叫】" : "");
        }
        //备注
        dishesData.setRemark((billdetailedlist.getRemark() != null && !billdetailedlist.getRemark().equals("")) ? "【备注】" + billdetailedlist.getRemark() : "");
        //做法
        if (billdetailedlist.getPracticeid() != 0) {
            dishesData.setPracticeName("【做法】" + billdetailedlist.getPracticename());
        } else {
            dishesData.setPracticeName("");
        }
        //催菜
        if (pibType.equals("8") || pibType.equals("48")) {
            //用当前时间
            long minute = ((new Date()).getTime() - billdetailedlist.getDetailstatustime().getTime()) / 1000 / 60;
            // Hurry slips (codes 8 and 48) show the whole minutes since detailstatustime,
            // truncated; for example, 750 seconds gives 12. detailstatustime must be set for these
            // codes.
            dishesData.setFreestatus("等候" + (int) minute + "分钟");
        }
        dishesData.setRcname(billdetailedlist.getRcname());

        //套餐子菜在备注中加上所属套餐名称
        if ((cuttype == 2 || cuttype == 4 || cuttype == 3) && billdetailedlist.getPackageitemid() != 0) {
            // With cut type 2, 3 or 4, a package child's remark gains the name of its package,
            // read by packageitemid. An existing remark keeps its prefix and gets the name after a
            // space.
            Billdetailedlist b = billdetailedlistDao.get(billdetailedlist.getPackageitemid());
            if (b != null) {
                if (dishesData.getRemark() != null && !dishesData.getRemark().equals("")) {
                    dishesData.setRemark(dishesData.getRemark() + " " + b.getDishesname());
                }else{
                    dishesData.setRemark("【备注】：" + b.getDishesname());
                }
            }
        }
        return dishesData;
    }

    /**
     * Queues customer-bill or checkout slips under bill code 20. billType 1 is checkout and 0 is
     * customer print, per the code's comment; type is not read. All tasks share one task group and
     * are inserted in one batch.
     */
    @Override
    public void customerPrint(List<Billdetailedlist> list, Billlist billlist, Table table, String epno, String computerip, int type, int billType) {
        // Without a passed bill, the table's bill from getByTableId is used; if neither exists,
        // nothing prints.
        if (billlist == null) {
            billlist = billlistDao.getByTableId(table.getTableid());
        }
        if (billlist == null) {
            log.info("客户单打印失败-->没有账单");
            return;
        }
        Userinfo userinfo = userinfoDao.getByEpno(epno);
        double orderPrice = 0;
        boolean ispp = true;
        // A null or empty list means the whole bill is printed. ispp is then false, which keeps
        // ordinary unfree lines out of the total.
        if (list == null||list.size()==0) {
            ispp = false;
            list = billdetailedlistDao.getByBillid(billlist.getBillid());
        }
        List<DishesData> dishesDatas2 = new ArrayList<>();
        // Ordered lines have positive counts and returns have negative ones; zero-count lines are
        // in neither list.
        List<Billdetailedlist> billdetailedlists = list.stream().filter(i -> i.getCount() > 0).collect(Collectors.toList());
        //获取退菜的菜品集合
        List<Billdetailedlist> backbilldetailedlists = list.stream().filter(i -> i.getCount() < 0).collect(Collectors.toList());
        //合并退菜数量
        if (!Utils.isListNull(backbilldetailedlists)) {
            getBilldetailists(billdetailedlists, backbilldetailedlists);
        }
        // Lines brought to zero by merged returns are skipped.
        for (Billdetailedlist b : billdetailedlists) {
            if (b.getCount() == 0) {
                continue;
            }
            String dishesname = b.getDishesname();
            // A mealmark 1 line becomes one entry per member record. Each record overwrites the
            // line's name as member-dish, its prices and its count before being totaled and
            // formatted; the line itself is then skipped. The name is built from the saved
            // original, so prefixes do not stack. Without member records, the line prints nothing.
            if(b.getMealmark() == 1){
                List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBill(b);
                if(billdetailedMember!=null&&billdetailedMember.size()>0){
                    for(BilldetailedMember bt : billdetailedMember){
                        b.setDishesname(bt.getMembername() + "-" + dishesname);
                        b.setPrice(bt.getPrice());
                        b.setPricea(bt.getPricea());
                        b.setCount(bt.getMembernum());
                        orderPrice = getDishesData(ispp,orderPrice,b,dishesDatas2);
                    }
                }
                continue;
            }else if(b.getMealmark() == 2){
                // A mealmark 2 line is treated as standalone and zero priced, so it prints 0.00
                // and adds 0 to the total.
                b.setPackageitemid(0);
                //过滤金额
                b.setPrice(0.0);
                b.setPricea(0.0);
                b.setPracticeamount(0.0);
            }
            // Total rules, shared with getDishesData: with ispp, a standalone unfree line adds
            // pricea times weighed count or count, plus the practice surcharge; a package child
            // adds count times rpjiajiaamount; a free standalone line adds like an unfree one.
            // Example: count 2, pricea 15, practice type 0 with amount 2 adds 30 + 4 = 34.
            if (ispp && b.getPackageitemid() == 0 && b.getFreeflag() == 0) {
                if (b.getIsnoweighing() == 1) {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getCzcount(), b.getPricea()));
                } else {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getCount(), b.getPricea()));
                }
                if (b.getPracticeid() != 0) {
                    if (b.getPracticetype() == 0) {
                        orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getCount(), b.getPracticeamount()));
                    } else {
                        orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getValuationcount(), b.getPracticeamount()));
                    }
                }
            } else if (b.getPackageitemid() != 0) {
                orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getCount(), b.getRpjiajiaamount()));
            } else if (b.getFreeflag() == 1) {
                if (b.getIsnoweighing() == 1) {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getCzcount(), b.getPricea()));
                } else {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getCount(), b.getPricea()));
                }
                if (b.getPracticeid() != 0) {
                    if (b.getPracticetype() == 0) {
                        orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getCount(), b.getPracticeamount()));
                    } else {
                        orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getValuationcount(), b.getPracticeamount()));
                    }
                }
            }
            DishesData d = new DishesData();
            // Customer lines always format as bill code 12 on task type 4 with cut type 0.
            d = getChupinDishesData(b, d, "12", "4", 0);
            dishesDatas2.add(d);
        }

        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        // Code 20 queries task type 4 with bill codes 12 and 52, given as strings.
        printerdevicetypebills = getPrinterDeviceTypeBill(20);
        if (printerdevicetypebills == null) {
            return;
        }
        // One group id covers every printer of this bill.
        String groupuuid = UUID.randomUUID().toString();
        List<Ognbasestationprebillloc> list1 = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> m = new HashMap<>();
        m.put("tableno", table.getTableno());
        m.put("pibguid", "12");
        m.put("pibguid58", "52");
        // The table's pre-bill locations for codes 12/52 limit which devices are used when
        // computerip is dcb.
        list1 = ognbasestationprebilllocDao.getByTableno(m);
        List<Printerinfo> printerfinfos2 = new ArrayList<>();
        for (Printerdevicetypebill p : printerdevicetypebills) {
            //billType 1 为结账打单  0为客户打印单
            if (billType == 1 && p.getCustomertype() == 2) {
                continue;
            }
            Printerdevice printerdevice = new Printerdevice();
            // With computerip dcb, a device must be listed for the table and is then read by id.
            // Otherwise it is read by id and IP and must have a non-zero localorremoteflag.
            if (computerip != null && computerip.equals("dcb")) {
                if (!list1.stream().map(i -> i.getPdguid()).collect(Collectors.toList()).contains(p.getPdguid())) {
                    continue;
                }
                printerdevice = printerdeviceDao.get(p.getPdguid());
                if (printerdevice == null) {
                    continue;
                }
            } else {
                printerdevice = printerdeviceDao.getByIpGuid(p.getPdguid(), computerip);
                if (printerdevice == null || printerdevice.getLocalorremoteflag() == 0) {
                    continue;
                }
            }

            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(p.getPdguid());
            printerinfo.setBypdguid((printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("")) ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
            printerinfo.setPitguid(p.getPitguid());
            printerinfo.setPibguid(p.getPibguid());
            printerinfo.setTaskgroup(groupuuid);
            printerinfo.setPrintercount(p.getPrintercount());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(p.getPitcuttype());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            HeadData headData = new HeadData();
            Businessloc businessloc = new Businessloc();
            businessloc = businesslocDao.get(table.getBlid());
            headData.setGuid(businessloc.getGuid());
            headData.setBlname(businessloc.getBlname());
            String tableno = table.getTableno();
            String subtablen = table.getTableno();
            String tablename = "";
            // Same sub-table split as in orderDishesPrint, but table 000 is kept as it is here.
            if (table.getTablename() != null && !"".equals(table.getTablename())) {
                if(table.getFatherid()!=0){
                    tableno = tableno.substring(0, tableno.indexOf("-"));
                    tablename = "-" + table.getTablename()+subtablen.substring(subtablen.indexOf("-"));
                }else{
                    tablename = "-" + table.getTablename();
                }
            }
            headData.setTableno(tableno);
            headData.setTablename(tablename);
            headData.setTime(sp.format(new Date()));
            headData.setMember(billlist.getMember());
            headData.setMemberinfo("");
            headData.setTaskname(p.getPitaliasname());
            headData.setPostagename(p.getPibaliasname());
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
            headData.setReceivableprice(String.format("%.2f", billlist.getConsume()));
            // Checkout slips show the computed order total in payinfo; customer slips leave it
            // empty.
            if (billType == 1) {
                //结账打印
                headData.setLowest("订单菜品合计:");
                headData.setCloseshiftinfo("本批菜品合计:");
                headData.setPayinfo(String.format("%.2f", orderPrice));
            } else {
                //客户单打印
                headData.setLowest("订单菜品合计:");
                headData.setPayinfo("");
            }

            headData.setHoteladdress("");
            headData.setHotelname("");
            headData.setHoteltel("");

            try {
                printerinfo.setHeaddata(mapper.writeValueAsString(headData));
                // A bill with no printable line skips every printer, so nothing is inserted.
                if (dishesDatas2 == null || dishesDatas2.size() == 0) {
                    continue;
                }
                printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas2));
                printerfinfos2.add(printerinfo);
            } catch (JsonProcessingException e) {
                // On a JSON failure, the task is still queued with empty header and dish data.
                printerinfo.setHeaddata("");
                printerinfo.setDishesdata("");
                printerfinfos2.add(printerinfo);
            }
        }
        if (printerfinfos2 == null || printerfinfos2.size() == 0) {
            return;
        }
        printerinfoDao.insertBatch(printerfinfos2);
    }
    //处理退菜菜品合并
    void getBilldetailists(List<Billdetailedlist> billdetailedlists,List<Billdetailedlist> backbilldetailedlists){
        //循环点菜集合
        for (Billdetailedlist billdetaileds : billdetailedlists) {
            //循环退菜集合
            for (Billdetailedlist bills : backbilldetailedlists) {
                // Folds each return line into an ordered line. If some ordered line has the
                // return's backbilldetailedid and the same dish id, only that line absorbs it.
                // Otherwise, the first ordered line with the same name, dish id and practice id
                // whose count stays non-negative absorbs it. The return count is then set to 0, so
                // later matches add nothing. Example: ordered 3 with return -1 gives 2.
                List<Billdetailedlist> numList = billdetailedlists.stream()
                        .filter(i -> i.getBilldetailedid() == bills.getBackbilldetailedid().intValue() && i.getDishesid().equals(bills.getDishesid())).collect(Collectors.toList());
                //判断帐单中是否有对应退菜
                if (numList.size() > 0) {
                    //判断两个菜品数量是否相加
                    if (billdetaileds.getBilldetailedid() == bills.getBackbilldetailedid().intValue()) {
                        billdetaileds.setCount(ComputeUtil.add(billdetaileds.getCount(), bills.getCount()));
                        bills.setCount(0.0);
                    }
                } else if (bills.getDishesname().equals(billdetaileds.getDishesname())
                        && bills.getDishesid().equals(billdetaileds.getDishesid()) && (ComputeUtil.add(billdetaileds.getCount(), bills.getCount()) >= 0)
                        && billdetaileds.getPracticeid() == bills.getPracticeid()) {
                    //判断两个菜品数量是否相加
                    billdetaileds.setCount(ComputeUtil.add(billdetaileds.getCount(), bills.getCount()));
                    bills.setCount(0.0);
                }
            }
        }
    }
    //生成客户单菜品数据
    double getDishesData(boolean ispp,double orderPrice,Billdetailedlist b,List<DishesData> dishesDatas2){
        // Applies the same total rules as customerPrint's loop to one member-expanded line,
        // appends its formatted entry and returns the new total.
        if (ispp && b.getPackageitemid() == 0 && b.getFreeflag() == 0) {
            if (b.getIsnoweighing() == 1) {
                orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getCzcount(), b.getPricea()));
            } else {
                orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getCount(), b.getPricea()));
            }
            if (b.getPracticeid() != 0) {
                if (b.getPracticetype() == 0) {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getCount(), b.getPracticeamount()));
                } else {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getValuationcount(), b.getPracticeamount()));
                }
            }
        } else if (b.getPackageitemid() != 0) {
            orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getCount(), b.getRpjiajiaamount()));
        } else if (b.getFreeflag() == 1) {
            if (b.getIsnoweighing() == 1) {
                orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getCzcount(), b.getPricea()));
            } else {
                orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getCount(), b.getPricea()));
            }
            if (b.getPracticeid() != 0) {
                if (b.getPracticetype() == 0) {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getCount(), b.getPracticeamount()));
                } else {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(b.getValuationcount(), b.getPracticeamount()));
                }
            }
        }
        DishesData d = new DishesData();
        d = getChupinDishesData(b, d, "12", "4", 0);
        dishesDatas2.add(d);
        return orderPrice;
    }
    /**
     *
     * @param type 单据类型
     * @desc 获取打印机
     */
    private List<Printerdevicetypebill> getPrinterDeviceTypeBill(int type){
        // Maps a bill code to the pitguid and pibguid keys of the configuration query. Codes 1 to
        // 19, 21 to 23, 25 and 26 use integers; code 20 uses strings plus pibguid58 52; any other
        // code passes an empty map.
        List<Printerdevicetypebill> printerdevicetypebills;
        Map<String, Object> map1 = new HashMap<String, Object>();
        switch (type){
            case 1:
                map1.put("pitguid", 1);
                map1.put("pibguid", 1);
                break;
            case 2:
                map1.put("pitguid", 1);
                map1.put("pibguid", 21);
                break;
            case 3:
                map1.put("pitguid", 1);
                map1.put("pibguid", 22);
                break;
            case 4:
                map1.put("pitguid", 1);
                map1.put("pibguid", 23);
                break;
            case 5:
                map1.put("pitguid", 1);
                map1.put("pibguid", 24);
                break;
            case 6:
                map1.put("pitguid", 1);
                map1.put("pibguid", 3);
                break;
            case 7:
                map1.put("pitguid", 1);
                map1.put("pibguid", 4);
                break;
            case 8:
                map1.put("pitguid", 1);
                map1.put("pibguid", 5);
                break;
            case 9:
                map1.put("pitguid", 1);
                map1.put("pibguid", 6);
                break;
            case 10:
                map1.put("pitguid", 1);
                map1.put("pibguid", 2);
                break;
            case 11:
                map1.put("pitguid", 1);
                map1.put("pibguid", 19);
                break;
            case 12:
                map1.put("pitguid", 1);
                map1.put("pibguid", 18);
                break;
            case 13:
                map1.put("pitguid", 1);
                map1.put("pibguid", 17);
                break;
            case 14:
                map1.put("pitguid", 1);
                map1.put("pibguid", 11);
                break;
            case 15:
                map1.put("pitguid", 2);
                map1.put("pibguid", 8);
                break;
            case 16:
                map1.put("pitguid", 2);
                map1.put("pibguid", 7);
                break;
            case 17:
                map1.put("pitguid", 2);
                map1.put("pibguid", 10);
                break;
            case 18:
                map1.put("pitguid", 2);
                map1.put("pibguid", 9);
                break;
            case 19:
                map1.put("pitguid", 2);
                map1.put("pibguid", 13);
                break;
            case 20:
                map1.put("pitguid", "4");
                map1.put("pibguid", "12");
                map1.put("pibguid58", "52");
                break;
            case 21:
                map1.put("pitguid", 5);
                map1.put("pibguid", 14);
                break;
            case 22:
                map1.put("pitguid", 5);
                map1.put("pibguid", 15);
                break;
            case 23:
                map1.put("pitguid", 5);
                map1.put("pibguid", 16);
                break;
            case 25:
                map1.put("pitguid", 1);
                map1.put("pibguid", 25);
                break;
            case 26:
                map1.put("pitguid", 1);
                map1.put("pibguid", 26);
                break;
        }
        printerdevicetypebills = new ArrayList<>();
        // The caller receives the DAO's list directly; openCashBoxPrint and customerPrint stop
        // when it is null.
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map1);
        return printerdevicetypebills;
    }

    /**
     * Copies a task's fields from a to b for the per-dish split. Task group and isonedishes are
     * not copied, and infogroupname is set to two spaces instead.
     */
    void btoa(Printerinfo b,Printerinfo a){
        b.setDishesdata(a.getDishesdata());
        b.setPrintercount(a.getPrintercount());
        b.setStatus(a.getStatus());
        b.setCuttype(a.getCuttype());
        b.setCreatedate(a.getCreatedate());
        b.setPitguid(a.getPitguid());
        b.setPibguid(a.getPibguid());
        b.setHeaddata(a.getHeaddata());
        b.setPdguid(a.getPdguid());
        b.setPrintername(a.getPrintername());
        b.setSenderguid(a.getSenderguid());
        b.setStatus(a.getStatus());
        b.setBypdguid(a.getBypdguid());
        b.setInfogroupname("  ");
    }

}
