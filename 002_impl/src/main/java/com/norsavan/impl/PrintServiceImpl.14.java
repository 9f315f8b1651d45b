package com.norsavan.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.ExceptionalPrinterinfo;
import com.norsavan.model.ExceptionalPrintinfo;
import com.norsavan.model.Language;
import com.norsavan.model.PrinterDishesdetail;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Autowired
    private PrinterdeviceDao printerdeviceDao;

    @Autowired
    private PrinterinfoDao printerinfoDao;

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;

    @Autowired
    private BillbackdetailedDao billbackdetailedDao;

    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;

    @Autowired
    private LanguageDao languageDao;

    @Autowired
    private LanguageDicService languageDicService;

    /**
     * Builds the dish lines for one bill. With isPrint 1, returned quantities are applied and
     * identical dishes are merged into single lines.
     */
    public List<Billdetailedlist> getDishesSummary(int billid, String tableno, int isPrint) throws Exception {
        List<Billdetailedlist> billdetailedlists = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists1 = new ArrayList<>();
        // Both the checkout queries and the FromBill queries are read with flag 1 and
        // concatenated, so the summary covers both sources in one list.
        billdetailedlists.addAll(billdetailedlistDao.getDishesByBillidForCheckOut(billid, null, null, 1));
        billdetailedlists1.addAll(billdetailedlistDao.getPackDishesByBillidForCheckOut(billid, null, null, 1));
        billdetailedlists.addAll(billdetailedlistDao.getDishesByBillidForCheckOutFromBill(billid, 1));
        billdetailedlists1.addAll(billdetailedlistDao.getPackDishesByBillidForCheckOutFromBill(billid, 1));

        List<Integer> billidList = new ArrayList<>();
        billidList.add(billid);
        List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getBilldetailedMemberByBill(billidList);
        // Package rows are split by mealmark: rows other than 1 are kept, while mealmark 1 rows
        // are only carried over as per-member copies below. If the bill has no member rows,
        // mealmark 1 rows drop out entirely.
        List<Billdetailedlist> billdetaileds1 = billdetailedlists1.stream().filter(i -> i.getMealmark() != 1).collect(Collectors.toList());
        List<Billdetailedlist> billdetaileds2 = billdetailedlists1.stream().filter(i -> i.getMealmark() == 1).collect(Collectors.toList());
        if (billdetailedMemberList != null && billdetailedMemberList.size() > 0 && billdetaileds2 != null) {
            for (Billdetailedlist billdetailed : billdetaileds2) {
                // Only member rows for this package row with payflag 0 become copies.
                List<BilldetailedMember> billdetailedMemberList1 = billdetailedMemberList.stream().filter(i -> i.getBilldetailedid() == billdetailed.getBilldetailedid() && i.getPayflag() == 0).collect(Collectors.toList());
                if (billdetailedMemberList1 != null) {
                    for (BilldetailedMember billdetailedMember : billdetailedMemberList1) {
                        // The copy starts from the package row, so any field not overwritten below
                        // keeps the package row's value.
                        Billdetailedlist billdetailed1 = new Billdetailedlist();
                        BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null), Date.class);
                        try {
                            BeanUtils.copyProperties(billdetailed, billdetailed1);
                        } catch (Exception e) {
                        }
                        // A member name "M1" and a dish "Lunch set" give "M1-Lunch set".
                        billdetailed1.setDishesname(billdetailedMember.getMembername() + "-" + billdetailed1.getDishesname());
                        billdetailed1.setCount(billdetailedMember.getMembernum());
                        billdetailed1.setDiscount(billdetailedMember.getDiscount());
                        billdetailed1.setPricea(billdetailedMember.getPricea());
                        billdetailed1.setPrice(billdetailedMember.getPrice());
                        billdetailed1.setMemberprice(billdetailedMember.getMemberprice());
                        billdetailed1.setRemark(billdetailedMember.getReason());
                        try {
                            // ctime must match the "yyyy-MM-dd HH:mm:ss" pattern of sdf; if it
                            // does not parse, sendtime keeps the value copied from the package
                            // row.
                            billdetailed1.setSendtime(sdf.parse(billdetailedMember.getCtime()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        billdetaileds1.add(billdetailed1);
                    }
                }
            }

        }
        List<Billdetailedlist> billdetailedlists2 = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists3 = new ArrayList<>();
        for (Billdetailedlist billdetailedlist : billdetaileds1) {
            // For mealmark 2 rows, practice and rpjiajia amounts are zeroed before printing.
            if (billdetailedlist.getMealmark() == 2) {
                billdetailedlist.setPracticeamount(0.0);
                billdetailedlist.setRpjiajiaamount(0.0);
            }
            billdetailedlist.setSourcetableno(tableno);
            if (billdetailedlist.getPackageflag() == 1) {
                if (billdetailedlist.getCount() < 0 && "".equals(billdetailedlist.getWaiterepname())) {
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                // Only an empty waiter name falls back to useepname; a null one is left as is.
                if ("".equals(billdetailedlist.getWaiterepname())) {
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                billdetailedlists2.add(billdetailedlist);
            }
        }
        // When package headers exist, only headers and rows whose packageitemid points to a header
        // are kept, each header followed by its items. Rows that belong to no header are not
        // added.
        if (billdetailedlists2 != null && billdetailedlists2.size() != 0) {
            for (Billdetailedlist model : billdetailedlists2) {
                billdetailedlists3.add(model);
                for (Billdetailedlist billdetailedlist : billdetaileds1) {
                    if (billdetailedlist.getPackageitemid() == model.getBilldetailedid()) {
                        // Items with an empty waiter name take the header's name, which was
                        // already defaulted above.
                        if ("".equals(billdetailedlist.getWaiterepname())) {
                            billdetailedlist.setWaiterepname(model.getWaiterepname());
                        }
                        billdetailedlists3.add(billdetailedlist);
                    }
                }
            }
            billdetailedlists.addAll(billdetailedlists3);
        } else {
            billdetailedlists.addAll(billdetaileds1);
        }
        List<Billdetailedlist> resultList = new ArrayList<>();
        // With isPrint other than 1, the list is returned as collected, with negative rows and no
        // return adjustment or merging.
        if (isPrint == 1) {
            if (billdetailedlists != null && billdetailedlists.size() > 0) {
                List<Billbackdetailed> billbackdetaileds = new ArrayList<>();
                // Returns are looked up for the full list, negative rows included, before those
                // rows are dropped on the next line.
                billbackdetaileds = billbackdetailedDao.getByBilldetailedinvolveid(billdetailedlists);
                // Remove negative values from itemized list
                billdetailedlists = billdetailedlists.stream().filter(i -> i.getCount() >= 0).collect(Collectors.toList());
                for (Billbackdetailed billbackdetailed : billbackdetaileds) {
                    for (Billdetailedlist entity : billdetailedlists) {
                        if (entity.getBilldetailedid() == billbackdetailed.getBilldetailedinvolveid()) {
                            entity.setCount(ComputeUtil.add(entity.getCount(), billbackdetailed.getCount()));// Quantity minus return
                            entity.setCzcount(ComputeUtil.add(entity.getCzcount(), billbackdetailed.getCzcount(), 3));// Weighted quantity minus return
                        }
                    }
                }
            }

            for (Billdetailedlist billdetailedlist : billdetailedlists) {
                // Rows fully returned (count zero or below) are kept as separate lines and never
                // merged.
                if (billdetailedlist.getCount() <= 0) {
                    resultList.add(billdetailedlist);
                } else {
                    // Rows from the non-package queries have not had sourcetableno set yet, so
                    // every merged line ends up with the requested table number.
                    if (!tableno.equals(billdetailedlist.getSourcetableno())) {
                        billdetailedlist.setSourcetableno(tableno);
                    }
                    boolean flag = false;
                    // The field-by-field merge scan runs only when contains reports a match by the
                    // model's equals; otherwise the row is appended as its own line.
                    if (resultList.contains(billdetailedlist)) {
                        for (Billdetailedlist model : resultList) {
                            if (model.getDishesname().equals(billdetailedlist.getDishesname())) {//name
                                if (model.getPracticeid() == billdetailedlist.getPracticeid()) {//Type of practice
                                    if (model.getDnid() == billdetailedlist.getDnid()) {//Practices
                                        if (model.getCount() > 0) {
                                            // A weighed dish (isnoweighing 1) can absorb more only
                                            // while its weighed quantity is still positive; other
                                            // dishes skip this check.
                                            if ((model.getCzcount() > 0 && model.getIsnoweighing() == 1) || model.getIsnoweighing() != 1) {//Weighing Mode
                                                if (model.getFreeflag() == billdetailedlist.getFreeflag()) {//Free flag
                                                    if (model.getDiscount() == billdetailedlist.getDiscount()) {//Discount
                                                        if (!((model.getPackageitemid() == 0 && billdetailedlist.getPackageitemid() != 0) || (model.getPackageitemid() != 0 && billdetailedlist.getPackageitemid() == 0))) {//Both inside or both outside a package
                                                            // Both rows sit inside packages here, so each parent
                                                            // row is looked up by billdetailedid in the filtered
                                                            // list, and the two merge only when their parents
                                                            // share a dishesid.
                                                            if (model.getPackageitemid() != 0 && billdetailedlist.getPackageitemid() != 0) {
                                                                Billdetailedlist d1 = null;
                                                                Billdetailedlist d2 = null;
                                                                for (Billdetailedlist d : billdetailedlists) {
                                                                    if (model.getPackageitemid() == d.getBilldetailedid()) {
                                                                        d1 = d;
                                                                    }
                                                                    if (billdetailedlist.getPackageitemid() == d.getBilldetailedid()) {
                                                                        d2 = d;
                                                                    }
                                                                }
                                                                if (d1.getDishesid().equals(d2.getDishesid())) {
                                                                    if (model.getPackageitemid() == 0 && billdetailedlist.getPackageitemid() == 0) {
                                                                        if (model.getPricea() == billdetailedlist.getPricea()) {//price
                                                                            flag = true;
                                                                            model.setCount(ComputeUtil.add(model.getCount(), billdetailedlist.getCount()));// Merge quantity
                                                                            model.setCzcount(ComputeUtil.add(model.getCzcount(), billdetailedlist.getCzcount(), 3));// Merge weighed quantity
                                                                            // The break stops the scan at the first matching
                                                                            // line, so a row is merged into at most one existing
                                                                            // line.
                                                                            break;
                                                                        }
                                                                    } else {
                                                                        // Package items whose parents share a dishesid merge
                                                                        // without comparing pricea.
                                                                        flag = true;
                                                                        model.setCount(ComputeUtil.add(model.getCount(), billdetailedlist.getCount()));// Merge quantity
                                                                        model.setCzcount(ComputeUtil.add(model.getCzcount(), billdetailedlist.getCzcount(), 3));// Merge weighed quantity
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                // Both rows are standalone here, since mixed pairs
                                                                // were excluded above, so they merge only when
                                                                // pricea also matches.
                                                                if (model.getPackageitemid() == 0 && billdetailedlist.getPackageitemid() == 0) {
                                                                    if (model.getPricea() == billdetailedlist.getPricea()) {//price
                                                                        flag = true;
                                                                        model.setCount(ComputeUtil.add(model.getCount(), billdetailedlist.getCount()));// Merge quantity
                                                                        model.setCzcount(ComputeUtil.add(model.getCzcount(), billdetailedlist.getCzcount(), 3));// Merge weighed quantity
                                                                        break;
                                                                    }
                                                                } else {
                                                                    flag = true;
                                                                    model.setCount(ComputeUtil.add(model.getCount(), billdetailedlist.getCount()));// Merge quantity
                                                                    model.setCzcount(ComputeUtil.add(model.getCzcount(), billdetailedlist.getCzcount(), 3));// Merge weighed quantity
                                                                    break;
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // No existing line qualified, so the row starts a new line.
                        if (!flag) {
                            resultList.add(billdetailedlist);
                        }
                    } else {
                        resultList.add(billdetailedlist);
                    }
                }
            }
        } else {
            resultList.addAll(billdetailedlists);
        }
        return resultList;
    }

    /**
     * billType 1 reads the FromBill queries and ignores time and orderBatch; any other billType
     * reads the checkout queries filtered by them.
     */
    public List<Billdetailedlist> getBilldetailedlistForCustomer(int billid, int billType, int printflag, int mergeFlag, String time, String orderBatch) {
        List<Billdetailedlist> billdetailedlists = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists1 = new ArrayList<>();
        if (billType != 1) {
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOut(billid, time, orderBatch, 0);
            billdetailedlists1 = billdetailedlistDao.getPackDishesByBillidForCheckOut(billid, time, orderBatch, 0);
        } else {
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOutFromBill(billid, 0);
            billdetailedlists1 = billdetailedlistDao.getPackDishesByBillidForCheckOutFromBill(billid, 0);
        }
        List<Billdetailedlist> billdetailedlists2 = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists3 = new ArrayList<>();
        for (Billdetailedlist billdetailedlist : billdetailedlists1) {
            if (billdetailedlist.getPackageflag() == 1) {
                if (billdetailedlist.getCount() < 0 && "".equals(billdetailedlist.getWaiterepname())) {
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                if ("".equals(billdetailedlist.getWaiterepname())) {
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                billdetailedlists2.add(billdetailedlist);
            }
        }
        // Same grouping as in getDishesSummary: each header is followed by its items, and package
        // rows with no header are dropped.
        if (billdetailedlists2 != null && billdetailedlists2.size() != 0) {
            for (Billdetailedlist model : billdetailedlists2) {
                billdetailedlists3.add(model);
                for (Billdetailedlist billdetailedlist : billdetailedlists1) {
                    if (billdetailedlist.getPackageitemid() == model.getBilldetailedid()) {
                        if ("".equals(billdetailedlist.getWaiterepname())) {
                            billdetailedlist.setWaiterepname(model.getWaiterepname());
                        }
                        billdetailedlists3.add(billdetailedlist);
                    }
                }
            }
            billdetailedlists.addAll(billdetailedlists3);
        } else {
            billdetailedlists.addAll(billdetailedlists1);
        }
        // Returns are applied before merging, so merged lines already carry net quantities.
        if (printflag == 0) {
            billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
        }
        if (mergeFlag == 1) {
            billdetailedlists = billPriceService.mergeDishesForCustomer(billdetailedlists, 1);
        }
        return billdetailedlists;
    }

    /**
     * reprinting also writes -2 as the status of the original record.
     */
    private static int Exceptionprint = -2;//Exception printing task condition

    /**
     * Builds the list of failed print tasks for display. Code "0" means success, and the message
     * is carried as the map's key with a null value.
     */
    public Map<String, Object> getExceptionalPrinters() throws Exception {
        Map<String, Object> resultMap = new HashMap<>();
        String title = "";
        ObjectMapper mapper = new ObjectMapper();
        List<ExceptionalPrinterinfo> exceptionalPrinterinfos = new ArrayList<>();
        List<ExceptionalPrintinfo> printerinfoList = printerinfoDao.getExceptionalPrinters(Exceptionprint);
        if (printerinfoList != null && printerinfoList.size() > 0) {
            for (ExceptionalPrintinfo printerinfo : printerinfoList) {
                //Skip tasks whose type is not printable here
                if (!iscanprint(printerinfo))
                    continue;
                ExceptionalPrinterinfo exceptionalPrinterinfo = new ExceptionalPrinterinfo();
                exceptionalPrinterinfo.setPrinterinfoid(printerinfo.getPrinterinfoid());
                exceptionalPrinterinfo.setPrintname(printerinfo.getPrintername());
                // With no headdata, the entry gets no title, time or table name.
                if (printerinfo.getHeaddata() != null && !printerinfo.getHeaddata().equals("")) {
                    Map<String, Object> repMap = mapper.readValue(printerinfo.getHeaddata(), Map.class);
                    if (repMap != null) {
                        // Only when postagename is exactly "出品单" and zdremark is non-empty does
                        // zdremark become the title; otherwise postagename is used. Both are
                        // wrapped in 《 》.
                        if (repMap.get("postagename").equals("出品单") && repMap.get("zdremark") != null && !repMap.get("zdremark").equals("")) {
                            title = "《" + repMap.get("zdremark").toString() + "》";
                            exceptionalPrinterinfo.setPrinttitle(title);
                        } else {
                            title = "《" + repMap.get("postagename").toString() + "》";
                            exceptionalPrinterinfo.setPrinttitle(title);
                        }
                        if (repMap.get("time") != null && !repMap.get("time").equals("")) {
                            // Drops the first 10 characters, so "yyyy-MM-dd HH:mm:ss" leaves "
                            // HH:mm:ss" with its leading space. A shorter string throws
                            // StringIndexOutOfBoundsException.
                            exceptionalPrinterinfo.setTime(repMap.get("time").toString().substring(10));
                        }
                        if (repMap.get("tablename") != null && !repMap.get("tablename").equals("") && repMap.get("tableno") != null && !repMap.get("tableno").equals("")) {
                            // Table "A01" named "Hall" shows as "A01-Hall".
                            exceptionalPrinterinfo.setTablename(repMap.get("tableno") + "-" + repMap.get("tablename").toString());
                        } else if (repMap.get("tableno") != null && !repMap.get("tableno").equals("")) {
                            exceptionalPrinterinfo.setTablename(repMap.get("tableno").toString());
                        } else if (repMap.get("tablename") != null && !repMap.get("tablename").equals("")) {
                            exceptionalPrinterinfo.setTablename(repMap.get("tablename").toString());
                        }
                        // When tablename and tableno are the same text, it is shown only once
                        // instead of "A01-A01".
                        if (repMap.get("tablename") != null && repMap.get("tablename").equals(repMap.get("tableno")) && !repMap.get("tablename").equals("") && repMap.get("tableno") != null && !repMap.get("tableno").equals("")) {
                            exceptionalPrinterinfo.setTablename(repMap.get("tablename").toString());
                        }
                    }
                }
                List<PrinterDishesdetail> printerDishesdetails = new ArrayList<>();
                if (printerinfo.getDishesdata() != null && !printerinfo.getDishesdata().equals("")) {
                    List<Map<String, Object>> listdishes = mapper.readValue(printerinfo.getDishesdata(), List.class);
                    if (listdishes != null && listdishes.size() > 0) {
                        for (Map<String, Object> o : listdishes) {
                            PrinterDishesdetail printerDishesdetail = new PrinterDishesdetail();
                            // Every dish entry must carry dishesname, count and dnname; a missing
                            // key makes toString throw.
                            printerDishesdetail.setDishesname(o.get("dishesname").toString());
                            printerDishesdetail.setCount(o.get("count").toString());
                            printerDishesdetail.setDnname(o.get("dnname").toString());
                            printerDishesdetails.add(printerDishesdetail);
                        }
                    }
                }
                exceptionalPrinterinfo.setPrinterDishesdetails(printerDishesdetails);
                exceptionalPrinterinfos.add(exceptionalPrinterinfo);
            }
        }
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        resultMap.put("list", exceptionalPrinterinfos);
        return resultMap;
    }

    //Printable determination
    public boolean iscanprint(ExceptionalPrintinfo printerinfo) throws Exception {
        boolean result = false;
        if (printerinfo.getPibguid().equals("7") || printerinfo.getPibguid().equals("8") || printerinfo.getPibguid().equals("9") || printerinfo.getPibguid().equals("10") || printerinfo.getPibguid().equals("12") || printerinfo.getPibguid().equals("13") || printerinfo.getPibguid().equals("27") || printerinfo.getPibguid().equals("28") || printerinfo.getPibguid().equals("14") || printerinfo.getPibguid().equals("15"))
            result = true;
        // Each value here is a value from the first set plus 40 (7→47, 27→67, 15→55).
        if (printerinfo.getPibguid().equals("47") || printerinfo.getPibguid().equals("48") || printerinfo.getPibguid().equals("49") || printerinfo.getPibguid().equals("50") || printerinfo.getPibguid().equals("52") || printerinfo.getPibguid().equals("53") || printerinfo.getPibguid().equals("67") || printerinfo.getPibguid().equals("68") || printerinfo.getPibguid().equals("54") || printerinfo.getPibguid().equals("55"))
            result = true;
        return result;
    }

    //Reprinting
    public synchronized Map<String, Object> reprinting(int printerinfoid) throws Exception {
        Map<String, Object> resultMap = new HashMap<>();
        Printerinfo printerinfo = printerinfoDao.getByPrinterinfoid(printerinfoid);
        Language language = new Language();
        if (printerinfo != null) {
            Printerdevice printerdevice = printerdeviceDao.get(printerinfo.getPdguid());
            // With no device, or a device whose language is not found, the suffix is taken in
            // zh/CN with languageid 1.
            if (printerdevice == null) {
                language.setCountry("CN");
                language.setLanguage("zh");
                language.setLanguageid(1);
            } else {
                language = languageDao.getLanguageByid(printerdevice.getLangid());
                if (language == null) {
                    language = new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);
                }
            }
            ObjectMapper mapper = new ObjectMapper();
            // headdata must be valid JSON; otherwise readValue throws and nothing is written.
            Map<String, Object> repMap = mapper.readValue(printerinfo.getHeaddata(), Map.class);
            if (repMap.get("postagename") != null && !repMap.get("postagename").equals("")) {
                // The suffix is added only if the name contains neither "补" nor "supplement", so
                // repeated reprints do not stack it.
                if (!repMap.get("postagename").toString().contains("补") && !repMap.get("postagename").toString().contains("supplement")) {
                    repMap.put("postagename", repMap.get("postagename") + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(supplement)"));
                }
            }
            if (repMap.get("zdremark") != null && !repMap.get("zdremark").equals("")) {
                if (!repMap.get("zdremark").toString().contains("补") && !repMap.get("zdremark").toString().contains("supplement")) {
                    repMap.put("zdremark", repMap.get("zdremark") + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(supplement)"));
                }
            }
            // Both the original record and the new one carry the suffixed header and the new
            // createdate.
            printerinfo.setHeaddata(mapper.writeValueAsString(repMap));
            printerinfo.setStatus(-2);
            printerinfo.setCreatedate(new Date());
            // The original is updated with status -2 first. Status is then set back to 0 so that
            // the inserted copy is queued as a fresh task. Swapping these steps would store the
            // original with status 0.
            printerinfoDao.update(printerinfo);
            printerinfo.setStatus(0);
            printerinfoDao.insert(printerinfo);
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Successfuloperation!", null);
                }
            });
        } else {
            // Code "1" is returned when no record exists for printerinfoid.
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thedocumenthasbeenreprinted", null);
                }
            });
        }
        return resultMap;
    }
}
