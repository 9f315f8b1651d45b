/*
 * Builds customer-copy print jobs for a table's bill and stores them as Printerinfo rows.
 * customerPrint loads the bill and its live detail rows when they are not supplied, and orders the
 * rows so that each package's child items follow their parent. It merges duplicate toppings, then
 * visits every customer-bill printer configuration that applies to the calling terminal. For each
 * one it builds a header and a list of dish rows in that printer's language. getprintinfos and
 * getDishesData turn detail rows into DishesData through PrintService1, and the three getLong
 * helpers supply the numeric sort keys. All jobs are inserted in one batch at the end, so nothing
 * is written when no printer yields dish rows.
 */
package com.norsavan.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.common.utils.PrintUtils;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.OgnbasestationprebilllocDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Language;
import com.norsavan.model.Ognbasestationprebillloc;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPreService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CustomerPrintService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintCommonService;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrintService1;
import com.norsavan.service.PrinterdeviceService;
import com.norsavan.service.SyncPrintDataToPmsService;
import com.norsavan.service.UserinfoService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds no state of its own beyond injected services and DAOs, so every call reads bill, printer
 * and language data afresh.
 */
@Service
public class CustomerPrintServiceImpl implements CustomerPrintService {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private PrinterdeviceService printerdeviceService;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private PrintCommonService printCommonService;
    @Autowired
    private OgnbasestationprebilllocDao ognbasestationprebilllocDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private PrintService1 printService1;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private BusinesslocDao businesslocDao;
    @Autowired
    private BillPreService billPreService;
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;
    @Autowired
    private PrintService printService;

    @Autowired
    private BilllistService billlistService;

    @Autowired
    private UserinfoService userinfoService;


    @Autowired
    private SyncPrintDataToPmsService syncPrintDataToPmsService;

    /**
     * @param appletOrder appletOrder为1时 标注为客用单,不打印桌码二维码
     * @param saulPayCode true的时候,桌码打印带二维码, false 不带二维码
     * @param billType    billType为1时,打印本批菜品合计
     * @Description 客户联打印
     */
    @Override
    public void customerPrint(int appletOrder, List<Billdetailedlist> billdetailedlists, Billlist billlist, Table table, String epno, String computerip, int type, int billType, boolean saulPayCode) {
        // A null bill is looked up from the table, so table must be non-null; it is also
        // dereferenced below on every path that reaches the printers.
        if (billlist == null) {
            billlist = billlistDao.getByTableId(table.getTableid());
        }
        if (billlist == null) {
            log.info("客户单打印失败-->没有账单");
            return;
        }
        // Looked up once per call; its account and name become the operator fields of every
        // printer's header, so a null result fails later at setEpno.
        Userinfo userinfo = userinfoService.getByEpnoOrPhone(epno);

        // isOrderPrice stays true only when the caller passes specific detail rows; when the whole
        // bill is loaded instead it is false, and the first pricing branch in getprintinfos is not
        // taken.
        double[] orderPrice = {0};
        boolean isOrderPrice = true;
        if (billdetailedlists == null || billdetailedlists.size() == 0) {
            isOrderPrice = false;
            billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
        }
        // Keeps only rows with backflag 0 and a positive count, whether supplied or loaded; rows
        // with zero or negative count never reach a printer.
        billdetailedlists = billdetailedlists.stream().filter(item -> item.getBackflag() == 0 && item.getCount() > 0).collect(Collectors.toList());
        if (Utils.isListNull(billdetailedlists)) {
            log.info("客户单打印失败-->没有订单明细项");
            return;
        }


        Organizations organizations = cacheService.getOrganizations();

        //查询套餐主项
        List<Billdetailedlist> billdetailedlistList = billdetailedlists.stream().filter(b -> b.getPackageflag() == 1 && (b.getPackageitemid() == null || b.getPackageitemid() == 0)).collect(Collectors.toList());
        // Package parents are rows with packageflag 1 and no packageitemid. When at least one
        // exists the list is rebuilt so that children follow their parent; otherwise it is simply
        // sorted.
        if (!Utils.isListNull(billdetailedlistList)) {

            // Children are the rows carrying a packageitemid, which holds a parent's
            // billdetailedid or one of the ids listed in a merged parent's mergebilldetailedid.
            List<Billdetailedlist> billdetailedlists1 = billdetailedlists.stream().filter(b -> (b.getPackageitemid() != null && b.getPackageitemid() != 0)).collect(Collectors.toList());

            // Sort rule used throughout: checkordertype 1 orders by send time; any other value
            // orders by rcfno, then rcno, then dishesno, each parsed as a long. For example, keys
            // (0,5,100) sort before (1,0,3).
            if (organizations.getCheckordertype() == 1) {
                billdetailedlists1.sort(Comparator.comparing(Billdetailedlist::getSendtime));
            } else {
                billdetailedlists1.sort(Comparator.comparing(this::getLongRcfNo)
                        .thenComparing(this::getLongRcNo)
                        .thenComparing(this::getLongDishesNo));
            }

            // Top-level list: package parents plus standalone rows without a packageitemid, sorted
            // with the same rule as the children.
            List<Billdetailedlist> billdetailedlists2 = billdetailedlists.stream().filter(b -> (b.getPackageitemid() == null || b.getPackageitemid() == 0)).collect(Collectors.toList());
            if (organizations.getCheckordertype() == 1) {
                billdetailedlists2.sort(Comparator.comparing(Billdetailedlist::getSendtime));
            } else {
                billdetailedlists2.sort(Comparator.comparing(this::getLongRcfNo)
                        .thenComparing(this::getLongRcNo)
                        .thenComparing(this::getLongDishesNo));
            }




            // The size is re-read on each pass because children are inserted right after their
            // parent at i+1. The loop then walks over the inserted children as well, and rows
            // without packageflag 1 are passed over.
            for (int i = 0; i < billdetailedlists2.size(); i++) {
                if (billdetailedlists2.get(i).getPackageflag() == 1) {
                    // finalI copies i so that the lambda below can capture an effectively final
                    // value.
                    int finalI = i;
                    // A parent without mergebilldetailedid takes the children whose packageitemid
                    // equals its own billdetailedid, keeping the order the children were already
                    // sorted in.
                    if (StringUtils.isEmpty(billdetailedlists2.get(i).getMergebilldetailedid())) {
                        billdetailedlists2.addAll(i + 1, billdetailedlists1.stream().filter(b -> billdetailedlists2.get(finalI).getBilldetailedid().equals(b.getPackageitemid())).collect(Collectors.toList()));
                    } else {
                        // A merged parent lists several source ids separated by commas. The
                        // children of each id are gathered, and blank entries from stray commas
                        // are skipped. For example, "a,,b" collects the children of a and b, then
                        // the group is sorted again before insertion.
                        String[] billdetailedids = billdetailedlists2.get(i).getMergebilldetailedid().split(",");
                        List<Billdetailedlist> billdetailedlistList1 = new ArrayList<>();
                        for (String billdetailedid : billdetailedids) {
                            if (StringUtils.isEmpty(billdetailedid)) continue;
                            billdetailedlistList1.addAll(billdetailedlists1.stream().filter(b -> billdetailedid.equals(String.valueOf(b.getPackageitemid()))).collect(Collectors.toList()));
                        }
                        if (!Utils.isListNull(billdetailedlistList1)) {
                            if (organizations.getCheckordertype() == 1) {
                                billdetailedlistList1.sort(Comparator.comparing(Billdetailedlist::getSendtime));
                            } else {
                                billdetailedlistList1.sort(Comparator.comparing(this::getLongRcfNo)
                                        .thenComparing(this::getLongRcNo)
                                        .thenComparing(this::getLongDishesNo));
                            }
                            billdetailedlists2.addAll(i + 1, billdetailedlistList1);
                        }
                    }
                }
            }
            // From here on the working list is the interleaved one, for example [setA, childA1,
            // childA2, dishB].
            billdetailedlists = billdetailedlists2;

            billdetailedlistList.clear();
        }else {
            // Without packages, the list produced by the earlier filter is sorted in place, so the
            // order of the list the caller passed is left as it was.
            if (organizations.getCheckordertype() == 1) {
                billdetailedlists.sort(Comparator.comparing(Billdetailedlist::getSendtime));
            } else {
                billdetailedlists.sort(Comparator.comparing(this::getLongRcfNo)
                        .thenComparing(this::getLongRcNo)
                        .thenComparing(this::getLongDishesNo));
            }
        }


        List<DishesData> dishesDatasForConsumer = new ArrayList<>();


        // Toppings are merged on the detail objects themselves, so the caller's Billdetailedlist
        // instances also end up holding the merged lists.
        billdetailedlists.forEach(billdetailedlist -> {
            if (billdetailedlist.getToppings() != null) {
                billdetailedlist.setToppings(mergetoopingL(billdetailedlist.getToppings()));
            }
        });


        //查询所有的设备数据
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        // Only device configurations for bill type 20 are used. A null result returns at once with
        // nothing printed; an empty list reaches the empty-result return after the loop.
        printerdevicetypebills = printCommonService.getPrinterDeviceTypeBill(20);
        if (printerdevicetypebills == null) {
            return;
        }
        List<Ognbasestationprebillloc> list = new ArrayList<>();
        ObjectMapper mapper1 = new ObjectMapper();
        Map<String, Object> m = new HashMap<>();
        // Prebill locations for this table are fetched with the two fixed pibguid values; their
        // pdguid values decide which printers qualify on the "dcb" path.
        m.put("tableno", table.getTableno());
        m.put("pibguid", "12");
        m.put("pibguid58", "52");
        list = ognbasestationprebilllocDao.getByTableno(m);


        List<Printerinfo> printerfinfoForConsumer = new ArrayList<>();
        //循环出所有的客户单设备
        boolean needRePrint = true;
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            // For billType 1, configurations whose customertype is 2 are left out.
            if (billType == 1 && printerdevicetypebill.getCustomertype() == 2) {
                continue;
            }
            Printerdevice printerdevice = null;
            // On the "dcb" terminal, printers are chosen from the table's prebill locations, or
            // the local host for applet orders when OmpSchema is 1. Any other computerip uses the
            // device bound to that IP and pdguid, skipping devices with localorremoteflag 0.
            if (computerip != null && "dcb".equals(computerip)) {

                if (appletOrder == 1 && cacheService.getOmpSchema() == 1) {
                    if (needRePrint) {
                        printerdevice = printerdeviceService.getLoaclHostPrinterDevice();
                    }
                    needRePrint = false;
                } else if (!list.stream().map(loc -> loc.getPdguid()).collect(Collectors.toList()).contains(printerdevicetypebill.getPdguid())) {
                    continue;
                } else {
                    printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
                }

            } else {
                printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
                if (printerdevice == null || printerdevice.getLocalorremoteflag() == 0) {
                    continue;
                }
            }
            // Reached by the applet branch after its first use and by any lookup that found no
            // device.
            if (printerdevice == null) {
                continue;
            }
            // The separator width follows the paper type: 32 dashes for type 58 and 40 for type
            // 80. Any other paper type gives an empty separator, so the member and note lines
            // print blank.
            StringBuffer printline = new StringBuffer();
            if (printerdevice.getPapertype() == 58) {
                while (printline.length() < 32) {
                    printline.append("-");
                }
            } else if (printerdevice.getPapertype() == 80) {
                while (printline.length() < 40) {
                    printline.append("-");
                }
            }
            // The language is chosen per configuration, which is why the dish rows and the header
            // are rebuilt inside the loop rather than once per call.
            Language language = printCommonService.getPrintLanguage(printerdevicetypebill);

            Printerinfo printerinfo = PrintCommonServiceImpl.getPrinterInfo(printerdevice, printerdevicetypebill);
            // Rebuilt for every printer. getprintinfos translates and rewrites fields on the
            // shared detail rows, so each pass works on rows already touched by the previous pass.
            dishesDatasForConsumer = getprintinfos(billlist, billdetailedlists, isOrderPrice, orderPrice, language, printerdevicetypebill.getSecondlangid());
            HeadData headData = PrintCommonServiceImpl.getHeadData(cacheService.getOrganizations());

            // The bill's own datetime is put into moneyepname, while time holds the moment of
            // printing.
            headData.setMoneyepname(DateFormatThreadLocal.ymdhms.get().format(billlist.getDatetime()));

            headData.setTime(DateFormatThreadLocal.ymdhms.get().format(new Date()));


            // A Businessloc must exist for the table's blid; a null result would fail on the next
            // line. Its name is translated into the printer language.
            Businessloc businessloc = businesslocDao.get(table.getBlid());
            headData.setGuid(businessloc.getGuid() == null ? "" : businessloc.getGuid());
            headData.setBlname(languageDicService.baseDataTranslate(language.getLanguageid(), "businessloc", businessloc.getBlid(), businessloc.getBlname()));
            if (appletOrder == 1) {
                headData.setPrinttype("客用单");
                headData.setAppletOrder(1);
            }
            String tableNo = table.getTableno();
            String tableNo1 = table.getTableno();
            String tableName = "";
            // Only tables with a name get a tablename suffix. For a child table (fatherid not 0)
            // the number is cut at the first hyphen and the rest is appended after the translated
            // name. For example, tableno "A12-2" named "Hall" prints tableno "A12" and tablename
            // "-Hall-2". A child table number without a hyphen makes substring throw
            // StringIndexOutOfBoundsException.
            if (table.getTablename() != null && !"".equals(table.getTablename())) {
                if (table.getFatherid() != 0) {
                    tableNo = tableNo.substring(0, tableNo.indexOf("-"));
                    tableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename()) + tableNo1.substring(tableNo1.indexOf("-"));
                } else {
                    tableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename());
                }

            }

            String memberno = billlist.getMemberno();
            String membername = billlist.getMembername();

            // && binds tighter than ||, so the member fields are blanked when memberno is empty,
            // or when membername and membertype are both empty. A card number with a level but no
            // name still prints.
            if (StringUtils.isEmpty(memberno) || (!StringUtils.isEmpty(memberno) && (StringUtils.isEmpty(membername))) && StringUtils.isEmpty(billlist.getMembertype())) {
                headData.setMemberno("");
                headData.setMembername("");
                headData.setMemberlevel("");
            } else {
                int iscardencrypted = organizations.getIscardencrypted();

                // When iscardencrypted is 0, the number and name go through PrintUtils.vipNoChange
                // and vipNameChange before printing; any other value prints them as stored.
                memberno = Utils.isNullOrEmpty(memberno) ? "" : iscardencrypted == 0 ? PrintUtils.vipNoChange(memberno) : memberno;
                membername = Utils.isNullOrEmpty(membername) ? "" : iscardencrypted == 0 ? PrintUtils.vipNameChange(membername) : membername;
                headData.setMemberno(memberno == null ? "" : memberno);
                headData.setMembername(membername == null ? "" : membername);
                headData.setMemberlevel(billlist.getMembertype() == null ? "" : billlist.getMembertype());

            }
            // The separator above the member block is emitted only when at least one of number,
            // name or level remains. Each non-empty value is prefixed with its localized label and
            // a full-width colon.
            if (StringUtils.isEmpty(headData.getMemberno()) && StringUtils.isEmpty(headData.getMembername()) && StringUtils.isEmpty(headData.getMemberlevel())) {
                headData.setPrint_customer_member_line("");
            } else {
                //需要加 会员+  姓名+ 级别
                if (!StringUtils.isEmpty(headData.getMemberno())) {
                    headData.setMemberno(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membercardnumber") + "：" + headData.getMemberno());
                }
                if (!StringUtils.isEmpty(headData.getMembername())) {
                    headData.setMembername(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Member'sname") + "：" + headData.getMembername());
                }
                if (!StringUtils.isEmpty(headData.getMemberlevel())) {
                    headData.setMemberlevel(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Membershiplevel") + "：" + headData.getMemberlevel());
                }
                headData.setPrint_customer_member_line(printline.toString());
            }

            headData.setTableno(tableNo);
            headData.setTablename(tableName);

            headData.setTime(DateFormatThreadLocal.ymdhms.get().format(new Date()));
            // A member count of 0 prints as an empty string rather than "0".
            headData.setMember(billlist.getMember() == 0 ? "" : String.valueOf(billlist.getMember()));
            headData.setMemberinfo("");
            headData.setTaskname(printCommonService.translateString(printerdevicetypebill.getPitaliasname(), language));

            headData.setPostagename(printCommonService.translateString(printerdevicetypebill.getPibaliasname(), language));

            headData.setCountnum(billlist.getPrintedlines());

            headData.setEpno(userinfo.getAccount());

            headData.setEpname(userinfo.getEpname());
            //账单号根据omp订单uuid获取
            headData.setBillno(billlistService.getOmpBillNum(billlist.getBillno(),billlist.getOmporderuuid()));
            // The fee lines appear only for positive amounts, formatted to two decimals; teaamount
            // 5 prints "5.00". The alias falls back to the built-in label when the cache returns
            // null.
            if (billlist.getTeaamount() > 0) {
                headData.setStrTeaAlias(Optional.ofNullable(cacheService.getTeaName()).orElse("茶位费:"));
                headData.setTeaFee(String.format("%.2f", billlist.getTeaamount()));
            } else {
                headData.setStrTeaAlias("");
                headData.setTeaFee("");
            }
            if (billlist.getServiceamount() > 0) {
                headData.setStrServiceFeeAlias(Optional.ofNullable(cacheService.getServiceName()).orElse("服务费:"));
                headData.setServiceFee(String.format("%.2f", billlist.getServiceamount()));
            } else {
                headData.setStrServiceFeeAlias("");
                headData.setServiceFee("");
            }

            // 应收金额包含服务费以及茶位费金额
            double subTotal = billlist.getConsume() + billlist.getTeaamount() + billlist.getServiceamount();

            // Worked example: consume 100, tea 5 and service 10 give "115.00". String.format
            // rounds to two places and uses the default locale's decimal sign.
            headData.setReceivableprice(String.format("%.2f", subTotal));

            // billType 1 sets the batch label and puts the batch total that getprintinfos hands back into
            // payinfo; any other bill type prints only the order-total label and leaves payinfo
            // empty.
            if (billType == 1) {
                headData.setLowest(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "OrderDishesTotal:"));
                headData.setCloseshiftinfo(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Thisbatchofdishestotals:"));
                headData.setPayinfo(String.format("%.2f", orderPrice[0]));
            } else {
                headData.setLowest(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "OrderDishesTotal:"));
                headData.setPayinfo("");
            }
            headData.setHoteladdress("");
            headData.setHotelname("");
            headData.setHoteltel("");
            //打印全单备注
            String wholenote = "";

            // Grouping on the note text means a note repeated on many rows is added only once.
            // groupingBy yields a HashMap, so the order in which notes are joined is not defined.
            Map<String, List<Billdetailedlist>> wholenoteMap = billdetailedlists.stream().filter(b -> !StringUtils.isEmpty(b.getWholenote())).collect(Collectors.groupingBy(Billdetailedlist::getWholenote));
            for (String str : wholenoteMap.keySet()) {
                wholenote = ComputeUtil.wholeNote(wholenote, str);
            }
            // The separator and the translated note are set only when some note exists; otherwise
            // both header fields keep their defaults.
            if (!StringUtils.isEmpty(wholenote)) {
                headData.setWholenoteline(printline.toString());
                headData.setWholenote(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "wholenote") + printService.getRemarkNames(language, wholenote));
            }
            // The table pay code is added only for non-applet orders, and only when the caller
            // asks for it.
            if (appletOrder == 0 && saulPayCode) {
                getsaopaycode(headData, table, language);
            }
            // The header is translated after all its fields are filled, then the header and the
            // dish rows are serialized to JSON on the Printerinfo.
            printCommonService.translateheadata(headData, language);
            printerinfo.setHeaddata(JsonParse.fastToJson(headData));

            printerinfo.setDishesdata(JsonParse.fastToJson(dishesDatasForConsumer));
            printerinfo.setBiz_id(billlist.getBillno());
            // A printer whose dish list came out empty gets no job, for example when the only rows
            // are mealmark 1 rows without member rows.
            if (dishesDatasForConsumer.size() > 0) {
                printerfinfoForConsumer.add(printerinfo);
            }
        }
        if (printerfinfoForConsumer == null || printerfinfoForConsumer.size() == 0) {
            return;
        }
        // All jobs from this call are inserted in one batch after the loop. ispzwexin is set to 2
        // only on the in-memory bill; this method does not save it.
        printerinfoDao.insertBatch(printerfinfoForConsumer);
        billlist.setIspzwexin(2);
    }

    /**
     * Dish numbers of 20 or more characters are cut to their last 19 so that they fit a long; a
     * 22-character number keeps characters 4 to 22. Non-numeric or empty values, or 19-digit
     * values above Long.MAX_VALUE, throw NumberFormatException and abort the sort.
     */
    public long getLongDishesNo(Billdetailedlist b) {
        if (b.getDishesno().length() >= 20) {
            return Long.parseLong(b.getDishesno().substring(b.getDishesno().length() - 19));
        } else {
            return Long.parseLong(b.getDishesno());
        }
    }

    /**
     * An empty or null rcfno sorts as 0, ahead of every numbered row; any other value must parse
     * as a long or the sort fails.
     */
    public long getLongRcfNo(Billdetailedlist b) {
        return StringUtils.isEmpty(b.getRcfno()) ? 0 : Long.parseLong(b.getRcfno());
    }

    /**
     * The same rule applies to rcno, the second sort key, which breaks ties between rows with
     * equal rcfno.
     */
    public long getLongRcNo(Billdetailedlist b) {
        return StringUtils.isEmpty(b.getRcno()) ? 0 : Long.parseLong(b.getRcno());
    }

    /**
     * Folds each topping into the first kept entry that matches on isfree, tpid, tpname,
     * isbuyagainflag and dandiscountflag and has the same maxaddprice, with both amounts exact
     * multiples of it. Count and receivable amount are added into that entry in place. Two
     * toppings with count 1, amount 2 and maxaddprice 2 become one with count 2 and amount 4.
     */
    List<BilldetailedTopping> mergetoopingL(List<BilldetailedTopping> billdetailedToppings) {
        List<BilldetailedTopping> mergetoopingL = new ArrayList<>();
        for (BilldetailedTopping bt : billdetailedToppings) {
            // The first topping always starts the result list; later ones are compared against
            // every entry kept so far.
            if (mergetoopingL.size() > 0) {
                boolean ishave = false;
                for (BilldetailedTopping bta : mergetoopingL) {
                    if (Objects.equals(bt.getIsfree(), bta.getIsfree()) && Objects.equals(bt.getTpid(), bta.getTpid()) && bt.getTpname().equals(bta.getTpname()) && Objects.equals(bt.getIsbuyagainflag(), bta.getIsbuyagainflag()) && Objects.equals(bt.getDandiscountflag(), bta.getDandiscountflag())) {
                        if (Objects.equals(bt.getMaxaddprice(), bta.getMaxaddprice()) && bt.getTpreceivableamount() % bt.getMaxaddprice() == 0 && bta.getTpreceivableamount() % bta.getMaxaddprice() == 0) {
                            bta.setCount((int) ComputeUtil.add(bt.getCount(), bta.getCount()));
                            bta.setTpreceivableamount(ComputeUtil.add(bt.getTpreceivableamount(), bta.getTpreceivableamount()));
                            ishave = true;
                            break;
                        }
                    }

                }
                // An unmatched topping is appended, so the result keeps the order of first
                // appearance.
                if (!ishave) {
                    mergetoopingL.add(bt);
                }
            } else {
                mergetoopingL.add(bt);
            }
        }
        return mergetoopingL;
    }

    /**
     * Acts only when the parameter tablepaymentcode is 1 and getSaulPayCode returns a non-empty
     * code. The code goes into tablecode behind a fixed prefix, and invoicetext gets the localized
     * scan-to-pay message.
     */
    void getsaopaycode(HeadData headData, Table table, Language language) {
        Parametersetting parametersetting = cacheService.getParameterSetting();
        if (parametersetting.getTablepaymentcode() == 1) {
            //打印桌码
            String saulPayCode = billPreService.getSaulPayCode(table.getTableno(), 1);
            if (saulPayCode != null && !"".equals(saulPayCode)) {
                headData.setTablecode("tupiantupian" + saulPayCode);
                headData.setInvoicetext(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Self-checkout,pleasescanthecode,youcanuseAlipayorWeChatscancodetopay,exclusiveonlinespecialoffers,supporttheuseofmemberconsumption+WeChatpayment/Alipaypaymentcheckout"));
            }
        }
    }

    /**
     * Translates the rows first, then builds one DishesData per row through getChupinDishesData
     * with fixed arguments. Top-level rows are numbered "1.", "2." in order; package children and
     * member-split rows get no number and do not advance the counter.
     */
    List<DishesData> getprintinfos(Billlist billlist, List<Billdetailedlist> billdetailedlistList, boolean isOrderPrice, double[] orderPriceOut, Language language, int secondLanguage) {
        double orderPrice = 0;
        List<DishesData> dishesDatasForConsumer = new ArrayList<>();
        printCommonService.translateDishes(billdetailedlistList, language);
        int number = 1;
        for (Billdetailedlist billdetailedlist : billdetailedlistList) {
            if (billdetailedlist.getCount() == 0) {
                //数量为0的时候 不参与 客用单的数据封装
                continue;
            }
            String dishesname = billdetailedlist.getDishesname();
            // mealmark 1 rows are expanded into one row per BilldetailedMember. Each pass
            // overwrites the name (member name, hyphen, dish name), the prices and the count on
            // the same object, then emits a row through getDishesData. With no member rows the
            // dish prints nothing.
            if (billdetailedlist.getMealmark() == 1) {
                List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForprint(billdetailedlist);
                if (billdetailedMember != null && billdetailedMember.size() > 0) {
                    for (BilldetailedMember b : billdetailedMember) {
                        billdetailedlist.setDishesname(b.getMembername() + "-" + dishesname);
                        billdetailedlist.setPrice(b.getPrice());
                        billdetailedlist.setPricea(b.getPricea());
                        billdetailedlist.setCount(b.getMembernum().doubleValue());
                        orderPrice = getDishesData(billlist, isOrderPrice, orderPrice, billdetailedlist, dishesDatasForConsumer, language, secondLanguage);
                    }
                }
                billdetailedlist.setDishesname(dishesname);
                continue;
            }
            // mealmark 2 rows become zero-priced top-level rows; clearing packageitemid makes them
            // numbered dishes rather than package children.
            if (billdetailedlist.getMealmark() == 2) {
                billdetailedlist.setPackageitemid(0);
                billdetailedlist.setPrice(0D);
                billdetailedlist.setPricea(0D);
                billdetailedlist.setPracticeamount(0D);
            }
            // Quantity is czcount when isnoweighing is 1 and count otherwise, multiplied by
            // pricea. A practiceid other than 0 adds practiceamount times count (practicetype 0)
            // or times valuationcount. Package children instead add count times rpjiajiaamount.
            if (isOrderPrice && ((billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0) && (billdetailedlist.getFreeflag() == 0))) {
                //不是套餐子菜 不是赠送的数据
                if (billdetailedlist.getIsnoweighing() == 1) {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCzcount(), billdetailedlist.getPricea()));
                } else {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPricea()));
                }
                if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                    if (billdetailedlist.getPracticetype() == 0) {
                        orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPracticeamount()));
                    } else {
                        orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getValuationcount(), billdetailedlist.getPracticeamount()));
                    }
                }

            } else if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
                //是套餐子项菜
                orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getRpjiajiaamount()));

            } else if (billdetailedlist.getFreeflag() == 1) {
                //是赠送的数据
                if (billdetailedlist.getIsnoweighing() == 1) {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCzcount(), billdetailedlist.getPricea()));
                } else {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPricea()));
                }
                if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                    if (billdetailedlist.getPracticetype() == 0) {
                        orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPracticeamount()));
                    } else {
                        orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getValuationcount(), billdetailedlist.getPracticeamount()));
                    }
                }
            }
            // The object returned by getChupinDishesData, not the empty one passed in, is what
            // gets stored and numbered.
            DishesData dishesData = new DishesData();
            dishesData = printService1.getChupinDishesData(String.valueOf(billdetailedlist.getPracticeid()), null, billlist, billdetailedlist, dishesData, "12", "4", 0, language, 0, secondLanguage,0);
            dishesDatasForConsumer.add(dishesData);
            // Package children are added without a number and leave the counter where it was.
            if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
                continue;
            }
            dishesData.setNumber(number + ".");
            number++;
        }
        orderPriceOut[0] = orderPrice;
        return dishesDatasForConsumer;
    }

    /**
     * Builds one unnumbered row for a member-split detail, following the same pricing steps as the
     * loop in getprintinfos.
     */
    double getDishesData(Billlist billlist, boolean isOrderPrice, double orderPrice, Billdetailedlist billdetailedlist, List<DishesData> dishesDatasForConsumer, Language language, int secondLanguage) {
        if (isOrderPrice && ((billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0) && (billdetailedlist.getFreeflag() == 0))) {
            //不是套餐子菜 不是赠送的数据
            if (billdetailedlist.getIsnoweighing() == 1) {
                orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCzcount(), billdetailedlist.getPricea()));
            } else {
                orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPricea()));
            }
            if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                if (billdetailedlist.getPracticetype() == 0) {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPracticeamount()));
                } else {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getValuationcount(), billdetailedlist.getPracticeamount()));
                }
            }
        } else if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
            //是套餐子项菜
            orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getRpjiajiaamount()));
        } else if (billdetailedlist.getFreeflag() == 1) {
            //是赠送的数据
            if (billdetailedlist.getIsnoweighing() == 1) {
                orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCzcount(), billdetailedlist.getPricea()));
            } else {
                orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPricea()));
            }
            if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                if (billdetailedlist.getPracticetype() == 0) {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPracticeamount()));
                } else {
                    orderPrice = ComputeUtil.add(orderPrice, ComputeUtil.mul(billdetailedlist.getValuationcount(), billdetailedlist.getPracticeamount()));
                }
            }
        }
        // The row is appended to the caller's list; the running total is handed back.
        DishesData dishesData = new DishesData();
        dishesData = printService1.getChupinDishesData(String.valueOf(billdetailedlist.getPracticeid()), null, billlist, billdetailedlist, dishesData, "12", "4", 0, language, 0, secondLanguage,0);
        dishesDatasForConsumer.add(dishesData);
        return orderPrice;
    }
}
