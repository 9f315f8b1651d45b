package com.norsavan.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.PrintPreOrCheckout;
import com.norsavan.bean.PrintReportQueryinfo;
import com.norsavan.bean.PrintReportReq;
import com.norsavan.bean.Printerinfoforsearch;
import com.norsavan.common.I18nThreadLocal;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.ExceptionalPrintinfo;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.PrinterDishesdetail;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.PrintService;
import com.norsavan.service.ReportService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds bill print data, printer device listings and print job records for reports. Each public
 * method returns a map with "code" ("0" on success, "1" on failure) and a "msg" map.
 */
@Service
public class ReportServiceImpl implements ReportService {

    @Autowired
    private BillDao billDao;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private UserinfoDao userinfoDao;

    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;

    @Autowired
    private PrinterdeviceDao printerdeviceDao;

    @Autowired
    private PrinterinfoDao printerinfoDao;

    @Autowired
    private OrganizationsDao organizationsDao;

    @Resource(name = "printServiceImpl")
    private PrintService printService;

    @Autowired
    private CacheService cacheService;

    /**
     * Collects the header and dish rows for printing one bill, identified by reqMap "billno". The
     * bill number must be present, or toString throws.
     */
    public Map<String, Object> printBillCheckoutorPre(Map<String, Object> reqMap) {
        int type = 0;
        Map<String, Object> resultMap = new HashMap<>();
        PrintPreOrCheckout resultList = new PrintPreOrCheckout();
        List<Billdetailedlist> billdetailedlists = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists1 = new ArrayList<>();
        Billlist billlist = new Billlist();
        Bill bill = new Bill();
        // The cached organization is used first, then the first row from the DAO. It stays null
        // when both are empty, and the hotel fields below would then throw.
        Organizations organizations = cacheService.getOrganizations();
        if (organizations == null) {
            List<Organizations> organizationsList = organizationsDao.getAll();
            if (organizationsList != null && organizationsList.size() > 0) {
                organizations = organizationsList.get(0);
            }
        }
        // type defaults to 0 and must be an Integer when present. 0 reads through billlistDao, 1
        // through billDao, and any other value returns code "1".
        if (reqMap.containsKey("type")) {
            type = (int) reqMap.get("type");
        }
        String billno = reqMap.get("billno").toString();

        if (type == 0) {
            billlist = billlistDao.getByBillno(billno);
            if (billlist == null) {
                resultMap.put("code", "1");
                // The message is carried as the map key with a null value.
                resultMap.put("msg", new HashedMap(){{put("Nobillsfound",null);}});
                return resultMap;
            }

            //查出账单
            resultList.setBillno(billno);
            resultList.setNsrsbh(billlist.getNsrsbh());
            resultList.setQrcode(billlist.getQrcode());
            resultList.setOpentime(billlist.getDatetime());
            resultList.setMoneytime(billlist.getPaytime());
            resultList.setPeosonnum(billlist.getMember());
            // Both the user name and ep name fields are filled from the same wuseepid.
            Userinfo userinfo = userinfoDao.get(billlist.getWuseepid());
            Userinfo user = userinfoDao.get(billlist.getWuseepid());
            resultList.setUseepname(user.getEpname());
            resultList.setUseepno(user.getEpno());
            resultList.setEpname(userinfo.getEpname());
            resultList.setEpno(userinfo.getEpno());

            Table table = tableDao.get(billlist.getTableid());
            resultList.setTableno(table.getTableno());

            resultList.setHotelname(organizations.getOgnname());
            resultList.setHoteltel(organizations.getOgntel());
            resultList.setHoteladdress(organizations.getOgnadd());

            //单品
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOut(billlist.getBillid(), null, null, 0);
            //套菜
            billdetailedlists1 = billdetailedlistDao.getPackDishesByBillidForCheckOut(billlist.getBillid(), null, null, 0);

        } else if (type == 1) {
            bill = billDao.getByBillno(billno);
            if (bill == null) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap(){{put("Nobillsfound",null);}});
                return resultMap;
            }

            resultList.setBillno(billno);
            resultList.setNsrsbh(bill.getNsrsbh());
            resultList.setQrcode(bill.getQrcode());
            resultList.setOpentime(bill.getDatetime());
            resultList.setMoneytime(bill.getPaytime());
            resultList.setPeosonnum(bill.getMember());
            Userinfo userinfo = userinfoDao.get(bill.getWuseepid());
            Userinfo user = userinfoDao.get(bill.getWuseepid());
            resultList.setUseepname(user.getEpname());
            resultList.setUseepno(user.getEpno());
            resultList.setEpname(userinfo.getEpname());
            resultList.setEpno(userinfo.getEpno());

            Table table = tableDao.get(bill.getTableid());
            resultList.setTableno(table.getTableno());

            resultList.setHotelname(organizations.getOgnname());
            resultList.setHoteltel(organizations.getOgntel());
            resultList.setHoteladdress(organizations.getOgnadd());

            //单品
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOutFromBill(bill.getBillid(), 0);
            //套菜
            billdetailedlists1 = billdetailedlistDao.getPackDishesByBillidForCheckOutFromBill(bill.getBillid(), 0);
        } else {
            //参数错误
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap(){{put("Printparametererror",null);}});
            return resultMap;
        }
        //识别具体的服务生
        List<Billdetailedlist> billdetailedlists2 = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists3 = new ArrayList<>();
        // Only rows with packageflag 1 are treated as package headers. A header with a blank
        // waiter name falls back to useepname.
        for (Billdetailedlist billdetailedlist : billdetailedlists1) {
            if (billdetailedlist.getPackageflag() == 1) {
                if (billdetailedlist.getCount() < 0 && ("").equals(billdetailedlist.getWaiterepname())){
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                if ("".equals(billdetailedlist.getWaiterepname())) {
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                billdetailedlists2.add(billdetailedlist);
            }
        }
        // With no header rows (packageflag 1), all package rows are appended in DAO order.
        // Otherwise only headers and their matched items go in, each header followed by its items.
        // A row that is neither is left out of the output.
        if (billdetailedlists2 == null || billdetailedlists2.size() == 0) {
            billdetailedlists.addAll(billdetailedlists1);
        } else {
            for (Billdetailedlist model : billdetailedlists2) {
                billdetailedlists3.add(model);
                for (Billdetailedlist billdetailedlist : billdetailedlists1) {
                    // Package items are tied to their header by packageitemid equal to the
                    // header's billdetailedid. An item with no waiter name takes the header's
                    // waiter name.
                    if (billdetailedlist.getPackageitemid() == model.getBilldetailedid()) {
                        if ("".equals(billdetailedlist.getWaiterepname())) {
                            billdetailedlist.setWaiterepname(model.getWaiterepname());
                        }
                        billdetailedlists3.add(billdetailedlist);
                    }
                }
            }
            billdetailedlists.addAll(billdetailedlists3);
        }
        resultList.setBilldetailedlists(billdetailedlists);
        resultMap.put("list", resultList);

        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
        return resultMap;
    }

    public Object getMealMarkDishes(int billid) {
        Object object = new Object();


        return object;
    }

    /**
     * Lists every device with status 0 and its bill types, plus the distinct bill types across all
     * devices under "printerinfobill".
     */
    public Map<String, Object> getPrintqueryinfo(Map<String, Object> reqMap) throws Exception {
        Map<String, Object> resultMap = new HashMap<>();
        List<PrintReportQueryinfo> printReportQueryinfos = new ArrayList<>();
        List<Printerdevice> printerdevices = printerdeviceDao.getAll();
        List<Printerdevicetypebill> printerdevicetypebillall = new ArrayList<>();
        Language language = new Language();
        // The request's I18nThreadLocal map must already hold language_id, language and "contury"
        // under these exact keys. A missing key throws before any device is read.
        language.setLanguageid((int) I18nThreadLocal.get().get("language_id"));
        language.setLanguage(I18nThreadLocal.get().get("language").toString());
        language.setCountry(I18nThreadLocal.get().get("contury").toString());
        if (printerdevices != null && printerdevices.size() > 0) {
            for (Printerdevice printerdevice : printerdevices) {
                // Only devices with status 0 are listed.
                if (printerdevice.getStatus() != 0){
                    continue;
                }
                List<Printerdevicetypebill> printerdevicetypebillList = new ArrayList<>();
                List<Printerdevicetypebill> printerdevicetypebills = printerdevicetypebillDao.getByPdguid(printerdevice.getPdguid(), "");
                // Names are replaced in place on the DAO's objects. Both the per-device list and
                // printerinfobill therefore carry the translated aliases.
                translateprinttypebill(printerdevicetypebills, language);
                if (printerdevicetypebills != null && printerdevicetypebills.size() > 0) {
                    for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
                        // One device's items are checked against the list for all devices, so
                        // printerinfobill holds each pibguid once across devices.
                        if (ishaveit(printerdevicetypebill, printerdevicetypebillall, 1)){
                            printerdevicetypebillall.add(printerdevicetypebill);
                        }
                        // Each device's own list holds each pibguid once.
                        if (ishaveit(printerdevicetypebill, printerdevicetypebillList, 0)){
                            printerdevicetypebillList.add(printerdevicetypebill);
                        }
                    }
                }

                setvalueforprint(printReportQueryinfos,printerdevice,printerdevicetypebillList);
            }
        }

        resultMap.put("list", printReportQueryinfos);
        resultMap.put("printerinfobill",printerdevicetypebillall);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
        return resultMap;
    }

    /**
     * Translates the two alias names of each entry for the given language. Null or empty input is
     * left alone.
     */
    void translateprinttypebill(List<Printerdevicetypebill> printerdevicetypebills, Language language){
        if (printerdevicetypebills != null && printerdevicetypebills.size() > 0){
            for ( Printerdevicetypebill printerdevicetypebill : printerdevicetypebills){
                printerdevicetypebill.setPitaliasname(printService.translateString(printerdevicetypebill.getPitaliasname(),language));
                printerdevicetypebill.setPibaliasname(printService.translateString(printerdevicetypebill.getPibaliasname(),language));
            }
        }
    }

    /**
     * Copies device fields into a new query entry and appends it. A null device adds nothing.
     */
    void setvalueforprint(List<PrintReportQueryinfo> printReportQueryinfos,
                          Printerdevice printerdevice,
                          List<Printerdevicetypebill> printerdevicetypebills
    ) {
        PrintReportQueryinfo printReportQueryinfo = new PrintReportQueryinfo();
        if (printerdevice != null){
            printReportQueryinfo.setBypdid(printerdevice.getBypdid());
            printReportQueryinfo.setPdguid(printerdevice.getPdguid());
            printReportQueryinfo.setOgnid(printerdevice.getOgnid());
            printReportQueryinfo.setOgnname(printerdevice.getOgnname());
            printReportQueryinfo.setPdno(printerdevice.getPdno());
            printReportQueryinfo.setPdname(printerdevice.getPdname());
            printReportQueryinfo.setPrintbrand(printerdevice.getPrintbrand());
            printReportQueryinfo.setPrintbrandname(printerdevice.getPrintbrandname());
            printReportQueryinfo.setPorttype(printerdevice.getPorttype());
            printReportQueryinfo.setPorttypename(printerdevice.getPorttypename());
            printReportQueryinfo.setPort(printerdevice.getPort());
            printReportQueryinfo.setPapertype(printerdevice.getPapertype());
            printReportQueryinfo.setNotice(printerdevice.getNotice());
            printReportQueryinfo.setBypdname(printerdevice.getBypdname());
            printReportQueryinfo.setStatus(printerdevice.getStatus());
            printReportQueryinfo.setOrder(printerdevice.getOrder());
            printReportQueryinfo.setIsdownload(printerdevice.getIsdownload());
            printReportQueryinfo.setComputerip(printerdevice.getComputerip());
            printReportQueryinfo.setBaudrate(printerdevice.getBaudrate());
            printReportQueryinfo.setIsnostatus(printerdevice.getIsnostatus());
            printReportQueryinfo.setMd5(printerdevice.getMd5());
            printReportQueryinfo.setLocalorremoteflag(printerdevice.getLocalorremoteflag());
            printReportQueryinfo.setPitguid(printerdevice.getPitguid());
            printReportQueryinfo.setLangid(printerdevice.getLangid());
            printReportQueryinfo.setPrinterdevicetypebillList(printerdevicetypebills);
            printReportQueryinfos.add(printReportQueryinfo);
        }
    }

    /**
     * Returns true when the entry should be added: its pibguid is not yet in the list and, for the
     * combined list, its format has no "58".
     */
    boolean ishaveit(Printerdevicetypebill printerdevicetypebill,
                     List<Printerdevicetypebill> printerdevicetypebillList,int isall){
        boolean result = true;

        if (printerdevicetypebillList != null && printerdevicetypebillList.size() > 0){
            for (Printerdevicetypebill p : printerdevicetypebillList){
                if (p.getPibguid().equals(printerdevicetypebill.getPibguid())){
                    result = false;
                    break;
                }
            }
        }

        // With isall set to 1, a format containing "58" is never added, even if its pibguid is
        // new. So the combined list leaves those formats out while each device's own list keeps
        // them.
        if (isall == 1 && printerdevicetypebill.getFormat().contains("58")){
            result = false;
        }


        return result;
    }

    /**
     * Looks up print records by device, bill type and optional record id, and converts them for
     * display.
     */
    public Map<String, Object> getPrintinfos(PrintReportReq printReportReq) throws Exception {

        // An id longer than 10 characters is cut to its first 9 characters. An id of exactly 10 is
        // kept whole.
        if (printReportReq.getPrinterinfoid() != null && printReportReq.getPrinterinfoid().length() > 10) {
            printReportReq.setPrinterinfoid(printReportReq.getPrinterinfoid().substring(0, 9));
        }

        Map<String, Object> resultMap = new HashMap<>();
        Map<String, Object> paramap = new HashMap<>();
        List<ExceptionalPrintinfo> printerInfoList = new ArrayList<>();
        List<Printerinfoforsearch> printerinfoforsearches = new ArrayList<>();

        paramap.put("pdguid", printReportReq.getPdguid());
        paramap.put("pibguid", printReportReq.getPibguid());
        // A non-blank id is passed as an Integer, and a null or empty one as "". A value that is
        // not numeric after trim throws NumberFormatException.
        paramap.put("printerinfoid", (printReportReq.getPrinterinfoid() != null) && (!printReportReq.getPrinterinfoid().equals("")) ? Integer.parseInt(printReportReq.getPrinterinfoid().trim()) : "");

        printerInfoList = printerinfoDao.getPrintinfos(paramap);

        // A null result from the DAO yields an empty list under "list".
        if (printerInfoList == null) {
            printerInfoList = new ArrayList<>();
        } else {
            doprintinfo(printerInfoList, printerinfoforsearches);
        }

        resultMap.put("list", printerinfoforsearches);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
        return resultMap;

    }


    /**
     * Converts each record into its display form, parsing the JSON head and dish data. Records are
     * appended in input order.
     */
    void doprintinfo(List<ExceptionalPrintinfo> printerInfoList, List<Printerinfoforsearch> printerinfoforsearches){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (printerInfoList.size() > 0) {
            ObjectMapper mapper = new ObjectMapper();
            for (ExceptionalPrintinfo printerinfo : printerInfoList) {
                Printerinfoforsearch p = new Printerinfoforsearch();
                HeadData headData = new HeadData();
                List<PrinterDishesdetail> printerDishesdetails = new ArrayList<>();

                p.setPdguid(printerinfo.getPdguid());
                p.setBypdguid(printerinfo.getBypdguid());
                p.setPitguid(printerinfo.getPitguid());
                p.setPibguid(printerinfo.getPibguid());
                p.setTaskgroup(printerinfo.getTaskgroup());
                p.setPrintinfoendnum(printerinfo.getPrintinfoendnum());
                p.setPrintinfostartnum(printerinfo.getPrintinfostartnum());
                p.setCuttype(printerinfo.getCuttype());
                p.setInfogroupname(printerinfo.getInfogroupname());
                p.setSenderguid(printerinfo.getSenderguid());
                p.setStatus(printerinfo.getStatus());
                // For a createdate in "yyyy-MM-dd HH:mm:ss" form, indexes 11 to 19 keep only the
                // HH:mm:ss part. A shorter string throws StringIndexOutOfBoundsException.
                p.setCreatedate(printerinfo.getCreatedate().substring(11,19));
                p.setPrintername(printerinfo.getPrintername());
                p.setPrinterinfoid(printerinfo.getPrinterinfoid());
                p.setRepairnum(printerinfo.getRepairnum());

                //头部信息
                if (printerinfo.getHeaddata() != null && !printerinfo.getHeaddata().equals("")) {
                    // Head data that fails to parse is printed and skipped. The record is still
                    // returned, just without head data.
                    try {
                        Map<String, Object> repMap = mapper.readValue(printerinfo.getHeaddata(), Map.class);
                        if (repMap != null) {
                            setheaddata(headData, repMap);
                            p.setHeaddata(headData);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                //菜品信息
                if (printerinfo.getDishesdata() != null && !printerinfo.getDishesdata().equals("")) {
                    List<Map<String,Object>> listdishes = null;
                    try {
                        // If dishesdata fails to parse, listdishes stays null and the record gets
                        // an empty dishes list.
                        listdishes = mapper.readValue(printerinfo.getDishesdata(), List.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (listdishes != null && listdishes.size() > 0) {
                        for (Map<String,Object> o : listdishes) {
                            PrinterDishesdetail printerDishesdetail = new PrinterDishesdetail();
                            // dishesname, count and dnname must be present and non-null in every
                            // dish map, or this throws NullPointerException.
                            printerDishesdetail.setDishesname(o.get("dishesname").toString());
                            printerDishesdetail.setCount(o.get("count").toString());
                            printerDishesdetail.setDnname(o.get("dnname").toString());
                            printerDishesdetail.setPracticeName(o.get("practiceName").equals("")?"":o.get("practiceName").toString());
                            // The remark is detailstatus followed directly by remark, with no
                            // separator. Both keys must be present.
                            printerDishesdetail.setRemark((o.get("detailstatus").equals("")?"":o.get("detailstatus").toString()) + (o.get("remark").equals("")?"":o.get("remark").toString()));
                            printerDishesdetails.add(printerDishesdetail);
                        }
                    }
                    p.setDishesdata(printerDishesdetails);
                }
                printerinfoforsearches.add(p);
            }
        }
    }

    /**
     * Every key read here must be present with a non-null value, since equals is called on each
     * one.
     */
    void setheaddata(HeadData headData, Map<String, Object>  repMap) {
        headData.setGuid(repMap.get("guid").equals("") ? "" : repMap.get("guid").toString());
        headData.setBlname(repMap.get("blname").equals("") ? "" : repMap.get("blname").toString());
        // An empty tableno falls back to tablename.
        if (repMap.get("tableno").equals("")){
            headData.setTableno(repMap.get("tablename").equals("") ? "" : repMap.get("tablename").toString());
        }else {
            headData.setTableno(repMap.get("tableno").equals("") ? "" : repMap.get("tableno").toString());
        }

        headData.setTablename(repMap.get("tablename").equals("") ? "" : repMap.get("tablename").toString());
        headData.setPostagename(repMap.get("postagename").equals("") ? "" : repMap.get("postagename").toString());
        headData.setTargettableno(repMap.get("targettableno").equals("") ? "" : repMap.get("targettableno").toString());
        // An empty time stays "". A time longer than 11 characters keeps the part from index 11
        // on. A time of 11 characters or fewer is kept whole.
        if (repMap.get("time").equals("")){
            headData.setTime(repMap.get("time").equals("") ? "" : repMap.get("time").toString().substring(11));
        }else if (repMap.get("time").toString().length() > 11){
            headData.setTime(repMap.get("time").toString().substring(11));
        }else {
            headData.setTime(repMap.get("time").toString());
        }
    }

}
