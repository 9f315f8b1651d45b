package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.BillInfoDishesReportBean;
import com.norsavan.bean.BillInfoReportBean;
import com.norsavan.bean.BillReportBean;
import com.norsavan.bean.BillReportPayment;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Dishes;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Reportcategory;
import com.norsavan.model.Table;
import com.norsavan.service.BillPriceService;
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
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl implements ReportService {

    private Logger logger = LoggerFactory.getLogger(ReportServiceImpl.class);

    @Autowired
    private BillDao billDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private BilldetailedDao billdetailedDao;
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;

    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;
    @Resource(name = "printServiceImpl")
    private PrintService printService;

    @Autowired
    private DiscountschemeDao discountschemeDao;
    @Autowired
    private MarketingprogramDao marketingprogramDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private ReportcategoryDao reportcategoryDao;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private CarryOverDateService carryOverDateService;

    @Override
    public Map<String, Object> printBillReport(Map<String, Object> reqMap) throws Exception {

        Map<String, Object> resultMap = new HashMap<String, Object>();
        List<BillReportBean> brbList = new ArrayList<>();

        Map<String, Object> resMap = getBillReport(reqMap);
        brbList = (List<BillReportBean>) resMap.get("list");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        // computerip is required; a missing key throws NullPointerException. It limits printing to
        // devices registered for the requesting computer.
        String computerip = reqMap.get("computerip").toString();

        //打印数据插入数据库
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pitguid", "1");
        map.put("pibguid", "32");
        map.put("pibguid58", "72");
        Organizations organizations = cacheService.getOrganizations();
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            String blankStr = "";
            //打印机设备表
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
            // Only printers bound at this IP with localorremoteflag 1 receive a job. Other
            // bindings are skipped without any message.
            if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {
                int pageSize = 40;
                int row1 = 26;
                int row2 = 14;
                int maxLength = 9;
                // pageSize is the line width in characters: 40 by default, 32 on 58 paper. All
                // padding and the divider use it.
                if (printerdevice.getPapertype() == 58) {
                    pageSize = 32;
                    row1 = 20;
                    row2 = 12;
                    maxLength = 7;
                }

                StringBuilder sb = new StringBuilder();
                double total = 0d;
                // With no bills, the report still prints the divider, a count of 0 and a total of
                // 0.00, and is queued.
                for (int j = 0; j < brbList.size(); j++) {
                    List<BillReportPayment> paymentList = brbList.get(j).getPaymentList();
                    String payment = "";
                    // Payment names are joined with "、"; a bill with no payments prints "()".
                    for (BillReportPayment brp : paymentList) {
                        if ("".equals(payment)) {
                            payment = brp.getPmname();
                        } else {
                            payment = payment + "、" + brp.getPmname();
                        }
                    }
                    BillReportBean brb = brbList.get(j);
                    sb.append("账单号:");
                    sb.append(brb.getBillno());
                    // The padding is computed from the whole line text, so the left and right
                    // parts must be passed together exactly as printed.
                    blankStr = ComputeUtil.getBlank("账单号:" + brb.getBillno() + "桌台:" + brb.getTableno(), pageSize);
                    sb.append(blankStr);
                    sb.append("桌台:");
                    sb.append(brb.getTableno());
                    sb.append("\r\n");
                    sb.append("收款额:");
                    sb.append(String.format("%.2f", brb.getTotalcollection()) + "(" + payment + ")");
                    blankStr = ComputeUtil.getBlank("收款额:" + String.format("%.2f", brb.getTotalcollection()) + "(" + payment + ")", pageSize);
                    sb.append(blankStr);
                    // Bills are separated by one blank line; the last bill is followed directly by
                    // the divider.
                    if (j != brbList.size() - 1) {
                        sb.append("\r\n");
                        sb.append("\r\n");
                    }
                    // The total is summed unrounded in double and rounded only when formatted. For
                    // example, 10.005 + 0.004 prints as 10.01.
                    total += brb.getTotalcollection();
                }
                sb.append("\r\n");
                StringBuffer str = new StringBuffer();
                for (int j = 0; j < pageSize; j++) {
                    str.append("-");
                }
                sb.append(str);
                sb.append("\r\n");
                sb.append("账单总数:");
                sb.append(brbList.size());
                blankStr = ComputeUtil.getBlank("账单总数:" + brbList.size() + "收款总数:" + String.format("%.2f", total), pageSize);
                sb.append(blankStr);
                sb.append("收款总数:");
                sb.append(String.format("%.2f", total));
                sb.append("\r\n");

                Printerinfo printerinfo = new Printerinfo();
                printerinfo.setPdguid(printerdevice.getPdguid());
                // A null or empty bypdid is stored as a fixed GUID, so the field is never null or
                // empty.
                printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                // Each printer gets its own task group, so jobs for different devices are
                // independent.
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
                headData.setBlname("");
                headData.setTableno("");
                headData.setTablename("");
                headData.setTime(sdf.format(new Date()));
                headData.setTaskname(printerdevicetypebill.getPitaliasname());
                headData.setPostagename(printerdevicetypebill.getPibaliasname());
                headData.setTargettableno("");
                headData.setTargettablename("");
                headData.setBillno("");
                headData.setReceivableprice("0");
                headData.setBusinessfactualincome("0");
                headData.setUseepno("");
                headData.setUseepname("");
                headData.setOtherconsume("");
                headData.setPreferential("");
                headData.setPayinfo("");
                headData.setCloseshiftinfo("");
                // Null organization fields become empty strings, so the serialized header never
                // contains null for them.
                headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
                headData.setHoteltel(organizations.getOgntel() == null ? "" : organizations.getOgntel());
                headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
                headData.setPicdata(1);
                headData.setLowestAmount(total);
                // The type value must be an Integer or the cast throws ClassCastException. Types 1
                // and 2 print the carry-over business date, type 3 prints "starttime--endtime",
                // and any other type leaves the remark unset.
                if (reqMap.get("type") != null) {
                    if ((int) reqMap.get("type") == 1 || (int) reqMap.get("type") == 2) {
                        headData.setZdremark(carryOverDateService.getDate(1));
                    }
                    if ((int) reqMap.get("type") == 3) {
                        headData.setZdremark(reqMap.get("starttime") + "--" + reqMap.get("endtime"));
                    }
                }
                ObjectMapper mapper = new ObjectMapper();
                String headDataStr = null;
                // The whole report text travels as the remark of a single DishesData entry. If
                // serialization fails, only the stack trace is printed and the row is still
                // inserted without the unset fields.
                try {
                    List<DishesData> dishesDatas1 = new ArrayList<DishesData>();
                    DishesData dishesData1 = new DishesData();
                    dishesData1.setRemark(sb.toString());
                    dishesDatas1.add(dishesData1);
                    printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas1));
                    headDataStr = mapper.writeValueAsString(headData);
                    printerinfo.setHeaddata(headDataStr);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                //插入printerinfo
                printerinfoDao.insert(printerinfo);
            }
        }
        resultMap.put("code", "0");
        // The message is a map whose key is the message text and whose value is null;
        // getBillByToday returns the same shape.
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resultMap;
    }
    //获取账单信息

    @Override
    public Map<String, Object> getBillByToday(Map<String, Object> reqMap) {
        Map<String, Object> resultMap = new HashMap<>();
        List<BillInfoReportBean> resultList = new ArrayList<>();
        List<Bill> billList = new ArrayList<Bill>();
        // This mutates the caller's reqMap. sysdate is added here, and billno is overwritten per
        // bill, so after the loop it holds the last bill's number.
        reqMap.put("sysdate", carryOverDateService.getDate(1));
        billList = billDao.getByPaydate(reqMap);
        List<BillInfoDishesReportBean> bdrblist = new ArrayList<>();
        List<Reportcategory> rclist = reportcategoryDao.getErJiCaiLei();
        Organizations organizations = cacheService.getOrganizations();
        String checkoutqr = organizations == null ? "" : organizations.getCheckoutqr();

        Marketingprogram mark = new Marketingprogram();
        Discountscheme dis = new Discountscheme();
        Billlist billlist = new Billlist();
        Table table = new Table();
        List<Integer> menuidList = billPriceService.getValidMenu(billPriceService.getPtidNow(false));
        for (Bill bill : billList.stream().filter(i -> i.getSource() == 0).collect(Collectors.toList())) {
            reqMap.put("billno", bill.getBillno());
            Map<String, Object> resMap = getBillInfoReport(reqMap);
            // Bills with no report rows are skipped, and only the first row of each report is
            // used.
            if (resMap.get("list") != null) {
                List<BillInfoReportBean> list = (List<BillInfoReportBean>) resMap.get("list");
                if (list.size() > 0) {
                    BillInfoReportBean brb = new BillInfoReportBean();
                    List<Billdetailedlist> billdetailedlists = new ArrayList<>();
                    brb = list.get(0);
                    table = tableDao.get(bill.getTableid());
                    brb.setCheckoutqr(checkoutqr);
                    // dstype 2 or 3 means dsid refers to a marketing program; any other value
                    // looks it up as a discount scheme. A missing record gives an empty name.
                    if (brb.getDstype() == 2 || brb.getDstype() == 3) {
                        mark = marketingprogramDao.get(brb.getDsid());
                        brb.setDsname(mark == null ? "" : mark.getProgramname());
                    } else {
                        dis = discountschemeDao.get(brb.getDsid());
                        brb.setDsname(dis == null ? "" : dis.getDsname());
                    }
                    // rclist is loaded once, so detail lines are built either for every bill or
                    // for none. When none, the POS data is generated with an empty detail list.
                    if (rclist != null && rclist.size() != 0) {
                        bdrblist = brb.getList();
                        for (BillInfoDishesReportBean bdrb : bdrblist) {
                            Billdetailed billdetailed = new Billdetailed();
                            Billdetailedlist billdetailedlist = new Billdetailedlist();
                            // The printed price is replaced by priceb before the line is
                            // formatted.
                            bdrb.setPrice(bdrb.getPriceb());
                            billdetailed = billdetailedDao.get(bdrb.getBilldetailedid());
                            // Spring's BeanUtils rejects a null source, so every report row must
                            // have a matching Billdetailed record.
                            BeanUtils.copyProperties(billdetailed, billdetailedlist);
                            Dishes dishes = dishesDao.get(billdetailedlist.getDishesid());
                            billdetailedlist.setDishesname(dishes == null ? "" : dishes.getDishesname());
                            // Only one prefix is applied, with free taking priority over item
                            // discount and item discount over special offer. The prefix is built
                            // from the dish table name, not from bdrb, so it never stacks on a
                            // name that already carries one.
                            if (bdrb.getFreeflag() == 1) {
                                bdrb.setDishesname("(" + languageDicService.getMessageSourceName("Free", "赠") + ")" + billdetailedlist.getDishesname());
                            } else if (bdrb.getDandiscountflag() != 0) {
                                bdrb.setDishesname("(" + languageDicService.getMessageSourceName("DiscountSimplicity", "折") + ")" + billdetailedlist.getDishesname());
                            } else if (bdrb.getSpecialOffer() == 1) {
                                bdrb.setDishesname("(" + languageDicService.getMessageSourceName("Special", "特") + ")" + billdetailedlist.getDishesname());
                            }
                            billdetailedlist.setDnname(bdrb.getDnname());
                            billdetailedlist.setPracticename(bdrb.getPracticename());
                            // The last matching category wins; with no match, rcname keeps the
                            // value the report row already had.
                            for (Reportcategory rc : rclist) {
                                if (rc.getRcid() == bdrb.getRcid()) {
                                    bdrb.setRcname(rc.getRcname());
                                }
                            }
                            bdrb.setDishesname(bdrb.getDishesname());
                            // Every detail line takes the first valid menu id. An empty menuidList
                            // throws IndexOutOfBoundsException as soon as a bill has detail lines.
                            billdetailedlist.setMenuid(menuidList.get(0));
                            // table comes from the bill's tableid; a bill whose table is not found
                            // throws NullPointerException here.
                            billdetailedlist.setSourcetableno(table.getTableno());
                            billdetailedlist.setRcname(bdrb.getRcname());
                            billdetailedlists.add(billdetailedlist);
                        }
                    }
                    // This runs after detail lines were copied at 306, so the POS data keeps the
                    // original unit name and only the report bean shows "套" for package items.
                    for (BillInfoDishesReportBean bdrb : bdrblist.stream().filter(i -> i.getPackageflag() == 1).collect(Collectors.toList())) {
                        bdrb.setDnname("套");
                    }

                    BeanUtils.copyProperties(bill, billlist);
                    brb.setPosdishesdata(printService.getPosDishesDate(billlist, billdetailedlists, table, 1, 1, 1, 58));
                    resultList.add(brb);
                    logger.info("--posdishesdata--" + JSON.toJSONString(brb.getPosdishesdata()));
                }
            }
        }
        resultMap.put("list", resultList);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resultMap;
    }

}
