package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;
import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.MemberprinterinfoDao;
import com.norsavan.dao.OgnbasestationprebilllocDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Language;
import com.norsavan.model.Memberprinterinfo;
import com.norsavan.model.Ognbasestationprebillloc;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Practice;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CxjKdsService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PreCheckPrintService;
import com.norsavan.service.PrintCommonService;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrinterdeviceService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PreCheckPrintServiceImpl implements PreCheckPrintService {
    @Autowired
    private PracticeDao practiceDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;
    @Autowired
    private OgnbasestationprebilllocDao ognbasestationprebilllocDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private MemberprinterinfoDao memberprinterinfoDao;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private BilldetailedToppingDao billdetailedToppingDao;
    @Autowired
    private PrintCommonService printCommonService;
    @Autowired
    private PrintService printService;
    @Autowired
    private CxjKdsService cxjKdsService;
    @Autowired
    private PrinterdeviceService printerdeviceService;
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;

    /**
     * 生成预结账单打印任务，返回POS端菜品数据
     */
    private String setBillPrinterInfo(List<PaymentListReq> paymentListReqs, int printBlName, int appletOrder,
            int printRemarkType, List<BillDiscount> billDiscounts, boolean handleDb, int handleType,
            int printmeituanallinpaycode, List<Printerdevicetypebill> printerDevices, Billlist billlist,
            List<Billdetailedlist> billdetailedlists, Userinfo userinfo, Table table, Map<String, Object> priceMap,
            String computerip, int type, int billType, int isnocashboxflag, List<String> qrCodes, int isbuyin,
            int checkPrint, List<Map<String, Object>> benefitList) {
        String dishesData = "";
        //深拷贝菜品，避免修改原集合
        List<Billdetailedlist> billdetailedlistList = new ArrayList<>();
        if (!Utils.isListNull(billdetailedlists)) {
            Gson gson = new Gson();
            for (Billdetailedlist bdl : billdetailedlists) {
                billdetailedlistList.add(gson.fromJson(gson.toJson(bdl), Billdetailedlist.class));
            }
        }
        billdetailedlistList = billPriceService.getDishesAfterBack(billdetailedlistList);
        billdetailedlistList = billPriceService.mergeDishes(billdetailedlistList, 0);
        String posdishesData = getPosDishesDate(printBlName, handleDb, billlist, billdetailedlistList, table, 1,
                billType, 1, 58);
        List<Ognbasestationprebillloc> list = new ArrayList<>();
        if (computerip != null && "dcb".equals(computerip)) {
            Map<String, Object> m = new HashMap<>();
            m.put("tableno", table.getTableno());
            if (type == 1) {
                m.put("pibguid", "3");
                m.put("pibguid58", "43");
            } else if (billlist.getSource() != 0 && !StringUtils.isEmpty(billlist.getDinningTime())) {
                // The location key depends on the first character of the bill number, so billno
                // must be non-empty here.
                if ("3".equals(billlist.getBillno().substring(0, 1))) {
                    m.put("pibguid", "801");
                    m.put("pibguid58", "501");
                } else {
                    m.put("pibguid", "802");
                    m.put("pibguid58", "502");
                }
            } else {
                m.put("pibguid", "4");
                m.put("pibguid58", "44");
            }
            list = ognbasestationprebilllocDao.getByTableno(m);
        }
        // Under OMP schema with handleType 2, the bill total is lowered by its discounts only
        // while the print text is built, and is restored after the loop. For example, a total of
        // 100 with discounts of 10 and 5 prints as 85 and is then reset to 100.
        double ompDiscountAmount = 0.0;
        if (cacheService.getOmpSchema() == 1 && handleType == 2
                && (billlist.getDstype() == 6 || billlist.getDstype() == 7)) {
            List<String> billids = new ArrayList<>();
            billids.add(billlist.getBillid());
            // When reading from the database, the stored discounts replace the ones passed in.
            if (handleDb) {
                billDiscounts = billDao.getBillDiscountByBillid(billids);
            }
            if (!Utils.isListNull(billDiscounts)) {
                for (BillDiscount billDiscount : billDiscounts) {
                    // Bill type 6 subtracts only nonzero ZK10 discounts, and the continue skips
                    // the type 7 rule. Type 7 subtracts every nonzero discount.
                    if (billlist.getDstype() == 6) {
                        if ("ZK10".equals(billDiscount.getDiscount_type()) && billDiscount.getDiscount_amount() != 0.0) {
                            ompDiscountAmount = ComputeUtil.add(ompDiscountAmount, billDiscount.getDiscount_amount());
                            billlist.setTotalconsume(ComputeUtil.sub(billlist.getTotalconsume(),
                                    billDiscount.getDiscount_amount()));
                        }
                        continue;
                    }
                    if (billlist.getDstype() == 7 && billDiscount.getDiscount_amount() != 0.0) {
                        ompDiscountAmount = ComputeUtil.add(ompDiscountAmount, billDiscount.getDiscount_amount());
                        billlist.setTotalconsume(ComputeUtil.sub(billlist.getTotalconsume(),
                                billDiscount.getDiscount_amount()));
                    }
                }
            }
        }
        // An applet order under OMP gets a local printer only on the first pass. Later passes
        // leave printerdevice null and are skipped below, so the bill prints once.
        boolean needRePrint = true;
        for (Printerdevicetypebill printerdevicetypebill : printerDevices) {
            Printerdevice printerdevice = null;
            if (computerip != null && "dcb".equals(computerip)) {
                if (appletOrder == 1 && cacheService.getOmpSchema() == 1) {
                    //小程序订单只在本机打印一次
                    if (needRePrint) {
                        printerdevice = printerdeviceService.getLoaclHostPrinterDevice();
                    }
                    needRePrint = false;
                } else {
                    // In dcb mode, only printers located for this table and bill kind are used.
                    if (!list.stream().map(i -> i.getPdguid()).collect(Collectors.toList())
                            .contains(printerdevicetypebill.getPdguid())) {
                        continue;
                    }
                    printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
                }
            } else {
                // Outside dcb mode, a printer is skipped if it is not registered for this computer
                // or if its localorremoteflag is 0.
                printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
                if (printerdevice == null || printerdevice.getLocalorremoteflag() == 0) {
                    continue;
                }
            }
            if (printerdevice == null) {
                continue;
            }
            // The dish list is rebuilt for every printer, because the steps below translate,
            // filter and merge it according to that printer's settings.
            if (!handleDb) {
                billdetailedlists = getBilldetailedlist(billdetailedlists, 1);
            } else {
                billdetailedlists = printService.getBilldetailedlist(billlist.getBillid(), billType, 1, 0, null, null);
            }
            // Lines without a spellfooddetailedid are kept. Lines with one are kept only if they
            // are package sub-items or are neither package nor sub-item.
            billdetailedlists = billdetailedlists.stream()
                    .filter(b -> com.alibaba.druid.util.StringUtils.isEmpty(b.getSpellfooddetailedid())
                    || !com.alibaba.druid.util.StringUtils.isEmpty(b.getSpellfooddetailedid())
                    && b.getPackagezfflag() == 1
                    || !com.alibaba.druid.util.StringUtils.isEmpty(b.getSpellfooddetailedid())
                    && b.getPackageflag() == 0 && b.getPackagezfflag() == 0).collect(Collectors.toList());
            // Kept sub-items from a spell order become standalone lines, so mergepackage does not
            // reprice them from a package line.
            billdetailedlists.stream().forEach(b -> {
                if (!com.alibaba.druid.util.StringUtils.isEmpty(b.getSpellfooddetailedid()) && b.getPackagezfflag() == 1) {
                    b.setPackagezfflag(0);
                    b.setPackageitemid("");
                }
            });
            if (handleDb) {
                // Toppings are loaded only on the database path, and their ids are joined with
                // commas into tpids.
                billdetailedlists.stream().filter(i -> i.getToppingflag() == 1).forEach(item -> {
                    List<BilldetailedTopping> toppings = billdetailedToppingDao.getToppingByItem(item.getBilldetailedid());
                    item.setToppings(toppings);
                    item.setTpids(Joiner.on(",")
                            .join(toppings.stream().map(top -> top.getTpid()).collect(Collectors.toList())));
                });
            }
            String headData = "";
            Language language = printCommonService.getPrintLanguage(printerdevicetypebill);
            getdishesList(printRemarkType, billdetailedlists, table, language);
            // When the printer excludes returned dishes, they are removed before merging.
            // mergeDishes also receives the same flag.
            if (printerdevicetypebill.getPrintbackdishes() == 0) {
                billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
            }
            // Sub-items must take their package's price before identical lines are merged.
            mergepackage(billdetailedlists);
            billdetailedlists = billPriceService.mergeDishes(billdetailedlists,
                    printerdevicetypebill.getPrintbackdishes());
            // Lines whose merged count is zero are left off the receipt.
            billdetailedlists = billdetailedlists.stream().filter(i -> i.getCount() != 0.0).collect(Collectors.toList());
            Parametersetting parametersetting = cacheService.getParameterSetting();
            int pdtype = printerdevice.getPdtype();
            // An isprint value other than 1 or 2 uses the standard layout. Otherwise, 80 mm paper
            // uses the second layout and any other paper uses the 58 mm variant.
            if (parametersetting.getIsprint() != 1 && parametersetting.getIsprint() != 2) {
                headData = getHeadData(paymentListReqs, printBlName, appletOrder, printRemarkType, handleDb,
                        printmeituanallinpaycode, table, printerdevicetypebill, printerdevice, billlist,
                        billdetailedlists, priceMap, userinfo, type, billType, isnocashboxflag, qrCodes,
                        printerdevice.getPapertype(), printerdevice, 1, language, benefitList);
                dishesData = getDishesDate(printBlName, printRemarkType, handleDb, billlist, billdetailedlists, table,
                        printerdevicetypebill.getPrintbackdishes(), billType,
                        printerdevicetypebill.getPrintcategorysub(), printerdevice.getPapertype(), language,
                        printerdevicetypebill.getSecondlangid(), pdtype);
            } else {
                headData = getHeadData(paymentListReqs, printBlName, appletOrder, printRemarkType, handleDb,
                        printmeituanallinpaycode, table, printerdevicetypebill, printerdevice, billlist,
                        billdetailedlists, priceMap, userinfo, type, billType, isnocashboxflag, qrCodes,
                        printerdevice.getPapertype(), printerdevice,
                        parametersetting.getIsprint() == 2 && printerdevice.getPapertype() != 58 ? 1 : 0, language,
                        benefitList);
                if (printerdevice.getPapertype() == 80) {
                    dishesData = getDishesDate2(printBlName, printRemarkType, handleDb, billlist, billdetailedlists,
                            table, printerdevicetypebill.getPrintbackdishes(), billType,
                            printerdevicetypebill.getPrintcategorysub(), printerdevice.getPapertype(), language,
                            printerdevicetypebill.getSecondlangid(), parametersetting.getIsprint());
                } else {
                    dishesData = getDishesDate2for58(printBlName, printRemarkType, handleDb, billlist,
                            billdetailedlists, table, printerdevicetypebill.getPrintbackdishes(), billType,
                            printerdevicetypebill.getPrintcategorysub(), printerdevice.getPapertype(), language,
                            printerdevicetypebill.getSecondlangid(), pdtype);
                }
            }
            // With OMP schema and invoice channel 1, or with a nonzero checkPrint, no print task
            // is stored unless type is 1. The head and dish text for this printer is still built
            // first.
            if ((cacheService.getOmpSchema() == 1 && cxjKdsService.getInvoiceChannel() == 1 || checkPrint != 0)
                    && type != 1) {
                continue;
            }
            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevice.getPdguid());
            printerinfo.setBypdguid(printerdevice.getBypdid() != null && !"".equals(printerdevice.getBypdid())
                    ? printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            // For an isbuyin order, one copy is printed whatever count is configured.
            if (isbuyin == 0) {
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            } else {
                printerinfo.setPrintercount(1);
            }
            // Each printer's task gets its own task group.
            printerinfo.setTaskgroup(IdUtil.randomUUID());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            printerinfo.setHeaddata(headData);
            printerinfo.setDishesdata(dishesData);
            printerinfo.setTimeToShop(billlist.getDinningTime());
            printerinfo.setBiz_id(billlist.getBillno());
            printerinfoDao.insert(printerinfo);
            // The anonymous thread needs an effectively final copy of the loop variable.
            Printerdevice finalPrinterdevice = printerdevice;
            // One thread is started per qualifying printer. Its inserts may happen after this
            // method has returned.
            if (type != 1 && isbuyin == 1) {
                //异步补打会员打印信息
                new Thread() {
                    @Override
                    public void run() {
                        List<Memberprinterinfo> memberprinterinfo = PreCheckPrintServiceImpl.this.memberprinterinfoDao.getBybillid(billlist.getBillid());
                        if (memberprinterinfo != null && memberprinterinfo.size() > 0) {
                            // Member records are reprinted only if this device has the matching
                            // bill type configured. The type chosen depends on whether the paper
                            // is 80 mm.
                            int count = PreCheckPrintServiceImpl.this.printerdevicetypebillDao.countByPdguidAndPibguid("1",
                                    finalPrinterdevice.getPapertype() == 80 ? "17" : "57",
                                    finalPrinterdevice.getPdguid());
                            if (count > 0) {
                                // A single task object is reused for every record. getPrintinfo
                                // overwrites its per-record fields before each insert, while
                                // printer, sender and count stay fixed.
                                Printerinfo p = new Printerinfo();
                                p.setPrintercount(1);
                                p.setSenderguid(finalPrinterdevice.getComputerip());
                                p.setPdguid(printerdevicetypebill.getPdguid());
                                for (Memberprinterinfo info : memberprinterinfo) {
                                    // Records lacking a bill type, item type or head data are
                                    // skipped.
                                    if (!StringUtils.isEmpty(info.getPibguid()) && !StringUtils.isEmpty(info.getPitguid())
                                            && !StringUtils.isEmpty(info.getHeaddata())) {
                                        PreCheckPrintServiceImpl.this.getPrintinfo(info, p);
                                        p.setBiz_id(billlist.getBillno());
                                        PreCheckPrintServiceImpl.this.printerinfoDao.insert(p);
                                    }
                                }
                            }
                        }
                    }
                }.start();
            }
        }
        //恢复之前扣减的消费总额
        if (cacheService.getOmpSchema() == 1 && handleType == 2
                && (billlist.getDstype() == 6 || billlist.getDstype() == 7) && ompDiscountAmount != 0.0) {
            billlist.setTotalconsume(ComputeUtil.add(billlist.getTotalconsume(), ompDiscountAmount));
        }
        return posdishesData;
    }

    /**
     * 按打印语言翻译菜品名、做法名、报表类别
     */
    void getdishesList(int printRemarkType, List<Billdetailedlist> billdetailedlists, Table table, Language language) {
        // Translates each line in place into the printer's language and stamps it with the current
        // table number.
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            // Names are translated unless the line is both a package and an at-will package.
            if (billdetailedlist.getPackageflag() != 1 || billdetailedlist.getIsatwillpack() != 1) {
                billdetailedlist.setDishesname(languageDicService.baseDataTranslate(language.getLanguageid(), "dishes",
                        billdetailedlist.getDishesid(), billdetailedlist.getDishesname()));
            }
            // practiceid must be a comma-separated list of integers, because parseInt rejects
            // anything else. Ids with no practice record are dropped without leaving an extra
            // comma. For example, "12,7" where 7 is unknown gives only the translated name of 12.
            String[] practiceids = billdetailedlist.getPracticeid().split(",");
            String praticenames = "";
            for (String prc : practiceids) {
                Practice practice = practiceDao.get(Integer.parseInt(prc));
                if (practice != null) {
                    if ("".equals(praticenames)) {
                        praticenames = praticenames + languageDicService.baseDataTranslate(language.getLanguageid(),
                                "practice", Integer.valueOf(prc).intValue(), practice.getPracticename());
                    } else {
                        praticenames = praticenames + ","
                                + languageDicService.baseDataTranslate(language.getLanguageid(), "practice",
                                Integer.valueOf(prc).intValue(), practice.getPracticename());
                    }
                }
            }
            billdetailedlist.setPracticename(praticenames);
            billdetailedlist.setRcname(languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory",
                    billdetailedlist.getRcid(), billdetailedlist.getRcname()));
            billdetailedlist.setSourcetableno(table.getTableno());
            // Remarks are printed only when printRemarkType is 1.
            if (printRemarkType != 1) {
                billdetailedlist.setRemark("");
            }
        }
    }

    /**
     * 套餐子项取所属套餐明细的价格
     */
    void mergepackage(List<Billdetailedlist> billdetailedlists) {
        // A sub-item's price and pricea are both set to the price of the line whose billdetailedid
        // equals its packageitemid. The first match is used, and a sub-item with no matching line
        // keeps its own price.
        if (billdetailedlists != null && billdetailedlists.size() > 0) {
            for (Billdetailedlist b : billdetailedlists) {
                if (b.getPackagezfflag() == 0) {
                    continue;
                }
                List<Billdetailedlist> packageItems = billdetailedlists.stream()
                        .filter(i -> i.getBilldetailedid().equals(b.getPackageitemid())).collect(Collectors.toList());
                if (packageItems != null && packageItems.size() > 0) {
                    b.setPrice(packageItems.get(0).getPrice());
                    b.setPricea(packageItems.get(0).getPrice());
                }
            }
        }
    }

    /**
     * Copies a stored member print record into a pending task, with status 0, the current time and
     * a fresh task group. It leaves printer, sender, count and bill number to the caller.
     */
    void getPrintinfo(Memberprinterinfo memberprinterinfo, Printerinfo printerinfo) {
        printerinfo.setInfogroupname(memberprinterinfo.getInfogroupname());
        printerinfo.setPibguid(memberprinterinfo.getPibguid());
        printerinfo.setPitguid(memberprinterinfo.getPitguid());
        printerinfo.setStatus(0);
        printerinfo.setCreatedate(new Date());
        printerinfo.setDishesdata(memberprinterinfo.getDishesdata());
        printerinfo.setHeaddata(memberprinterinfo.getHeaddata());
        printerinfo.setTaskgroup(IdUtil.randomUUID());
        printerinfo.setCuttype(memberprinterinfo.getCuttype());
        printerinfo.setBypdguid(memberprinterinfo.getBypdguid());
    }
}
