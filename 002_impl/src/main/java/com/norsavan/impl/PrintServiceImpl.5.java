package com.norsavan.impl;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.MemberprinterinfoDao;
import com.norsavan.dao.OgnbasestationprebilllocDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Language;
import com.norsavan.model.Memberprinterinfo;
import com.norsavan.model.Ognbasestationprebillloc;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds bill print jobs and stores them as printerinfo rows with status 0.
 */
@Service
public class PrintServiceImpl implements PrintService {

    Logger logger= LoggerFactory.getLogger(PrintServiceImpl.class);

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Resource(name="billPriceServiceImpl")
    private BillPriceService billPriceService;
    @Autowired
    private OgnbasestationprebilllocDao ognbasestationprebilllocDao;
    @Autowired
    private ParametersettingDao parametersettingDao;
    @Autowired
    private MemberprinterinfoDao memberprinterinfoDao;
    @Autowired
    private LanguageDao languageDao;

    @Autowired
    private LanguageDicService languageDicService;

    @Override
    public List<Billdetailedlist> getBilldetailedlist(int billid, int billType, int printflag, int mergeFlag, String time, String orderBatch) {
        logger.info("多语言打印=====================获取已点菜品-根据菜类、菜品编码排序");
        List<Billdetailedlist> billdetailedlists = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists1 = new ArrayList<>();
        // billType 1 reads from the bill itself and ignores time and orderBatch. Other types
        // filter by time and batch.
        if(billType!=1) {
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOut(billid, time, orderBatch, 0);
            billdetailedlists1 = billdetailedlistDao.getPackDishesByBillidForCheckOut(billid, time, orderBatch, 0);
        }else{
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOutFromBill(billid, 0);
            billdetailedlists1 = billdetailedlistDao.getPackDishesByBillidForCheckOutFromBill(billid, 0);
        }

        List<Billdetailedlist> billdetailedlists2 = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists3 = new ArrayList<>();
        for(Billdetailedlist bd:billdetailedlists1)
        {
            if(bd.getPackageflag()==1){
                // An empty waiter name on a package header falls back to useepname, so the
                // children below can inherit it.
                if(bd.getCount()<0&&"".equals(bd.getWaiterepname()))
                {
                    bd.setWaiterepname(bd.getUseepname());
                }
                if("".equals(bd.getWaiterepname()))
                {
                    bd.setWaiterepname(bd.getUseepname());
                }
                billdetailedlists2.add(bd);
            }
        }

        if(billdetailedlists2!=null&&billdetailedlists2.size()!=0)
        {
            // With an order batch, rows with mealmark 2 from the package query go before all
            // package groups.
            if(orderBatch!=null&&!orderBatch.equals(""))
            {
                // Only these rows, package headers and their children are kept from the package
                // query. Any other row from that query is left out.
                for(Billdetailedlist b:billdetailedlists1)
                {
                    if(b.getMealmark()==2)
                        billdetailedlists3.add(b);
                }
            }
            // Each package header is followed directly by its children, meaning rows whose
            // packageitemid equals the header's billdetailedid. A child with an empty waiter name
            // takes the header's name.
            for(Billdetailedlist model:billdetailedlists2){
                billdetailedlists3.add(model);
                for(Billdetailedlist b:billdetailedlists1)
                {
                    if(b.getPackageitemid()==model.getBilldetailedid())
                    {
                        if("".equals(b.getWaiterepname())){
                            b.setWaiterepname(model.getWaiterepname());
                        }
                        billdetailedlists3.add(b);
                    }
                }
            }
            billdetailedlists.addAll(billdetailedlists3);
        }else
        {
            // With no package header, the package query rows are appended in query order.
            billdetailedlists.addAll(billdetailedlists1);
        }

        // printflag 0 removes backed-out dishes, and mergeFlag 1 merges the rows. Both steps
        // happen after packages are ordered.
        if(printflag==0)
        {
            billdetailedlists=billPriceService.getDishesAfterBack(billdetailedlists);
        }
        if(mergeFlag == 1){
            billdetailedlists = billPriceService.mergeDishes(billdetailedlists,1);
        }
        return billdetailedlists;
    }

    /**
     * Queues one print job per matching printer and returns POS dish text built once from the
     * passed rows. Those rows have backed-out dishes removed and are merged, at paper type 58.
     */
    private String setBillPrinterInfo(List<Printerdevicetypebill> printerDevices, Billlist billlist, List<Billdetailedlist> billdetailedlists, Userinfo userinfo
            , Table table, Map<String, Object> priceMap, String computerip, int type, int billType, int isnocashboxflag, List<String> qrCodes, int isbuyin
    ){
        String dishesData = "";

        List<Billdetailedlist> billdetailedlistList = billdetailedlists;
        //点菜明细结账打印清单 合并以及过滤退单
        billdetailedlistList=billPriceService.getDishesAfterBack(billdetailedlistList);
        //点菜明细合并处理
        billdetailedlistList=billPriceService.mergeDishes(billdetailedlistList,0);
        String posdishesData = getPosDishesDate(billlist,billdetailedlistList,table,1,billType,1,58);

        List<Ognbasestationprebillloc> list = new ArrayList<>();
        // "dcb": only printers bound to the table's base station are used
        if(computerip!=null&&computerip.equals("dcb")){
            Map<String,Object> m = new HashMap<>();
            m.put("tableno",table.getTableno());
            // Uses the same pibguid pairs as types 6 and 7 of getPrinterDeviceTypeBill: 3/43 when
            // type is 1, otherwise 4/44.
            if(type==1)
            {
                m.put("pibguid","3");
                m.put("pibguid58","43");
            }else{
                m.put("pibguid","4");
                m.put("pibguid58","44");
            }
            list = ognbasestationprebilllocDao.getByTableno(m);
        }

        for(Printerdevicetypebill printerdevicetypebill : printerDevices) {
            Printerdevice printerdevice = new Printerdevice();
            if(computerip!=null&&computerip.equals("dcb")){
                // In "dcb" mode a printer is used only if its pdguid is bound to the table's base
                // station and the device row exists.
                if(!list.stream().map(i -> i.getPdguid()).collect(Collectors.toList()).contains(printerdevicetypebill.getPdguid())){
                    continue;
                }
                printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
                if(printerdevice == null){
                    continue;
                }
            }else{
                // Outside "dcb" mode the device must match both the pdguid and the computer ip,
                // and devices with localorremoteflag 0 are skipped.
                printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerip);
                if (printerdevice == null || printerdevice.getLocalorremoteflag() == 0) {
                    continue;
                }
            }

            // Reloaded for every printer, keeping backed-out dishes and unmerged rows, because
            // getdishesList, mergepackage and the back-out filter below change this list's rows or
            // replace the list. Each printer then translates and filters its own copy instead of
            // working on the previous printer's result.
            billdetailedlists=getBilldetailedlist(billlist.getBillid(),billType,1,0,null,null);

            String headData = getHeadData(table,printerdevicetypebill,printerdevice,billlist,billdetailedlists,priceMap
                    ,userinfo,type,billType,isnocashboxflag,qrCodes, printerdevice.getPapertype(),printerdevice);


            // A device with no matching language row prints in language id 1 (zh, CN).
            Language language = languageDao.getLanguageByid(printerdevice.getLangid());
            if(language==null){
                language = new Language();
                language.setLanguageid(1);
                language.setLanguage("zh");
                language.setCountry("CN");
            }
            getdishesList(billdetailedlists,table,language);

            // printbackdishes 0 drops backed-out dishes before merging. The same flag is also
            // passed to mergeDishes and to the dish formatting.
            if(printerdevicetypebill.getPrintbackdishes()==0)
            {
                billdetailedlists=billPriceService.getDishesAfterBack(billdetailedlists);
            }

            mergepackage(billdetailedlists);
            billdetailedlists = billPriceService.mergeDishes(billdetailedlists,printerdevicetypebill.getPrintbackdishes());

            // Rows whose count is zero are not printed.
            List<Billdetailedlist> flist = billdetailedlists.stream().filter(i -> i.getCount() !=0).collect(Collectors.toList());

            // The first parameter row decides the layout, so getAll must return at least one row.
            // Otherwise get(0) throws IndexOutOfBoundsException.
            Parametersetting parametersetting = (Parametersetting) parametersettingDao.getAll().get(0);
            // The getDishesDate2 layout is used only when isprint is 1 and the paper type is 80.
            if(parametersetting.getIsprint() == 1 && printerdevice.getPapertype() == 80){
                dishesData = this.getDishesDate2(billlist, flist, table, printerdevicetypebill.getPrintbackdishes(), billType, printerdevicetypebill.getPrintcategorysub(), printerdevice.getPapertype(),language);
            }else{
                dishesData = this.getDishesDate(billlist,flist,table,printerdevicetypebill.getPrintbackdishes(),billType,printerdevicetypebill.getPrintcategorysub(), printerdevice.getPapertype(),language);
            }

            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevicetypebill.getPdguid());
            // A null or empty bypdid is stored as the nil-UUID string, so the field is never null
            // or empty.
            printerinfo.setBypdguid(printerdevice.getBypdid() != null && !printerdevice.getBypdid().equals("") ? printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            // isbuyin 0 prints the configured copy count. Any other value prints exactly one copy.
            if(isbuyin == 0){
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            }else{
                printerinfo.setPrintercount(1);
            }
            // Every job gets its own random task group.
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            printerinfo.setHeaddata(headData);
            printerinfo.setDishesdata(dishesData);
            printerinfoDao.insert(printerinfo);
            // printerdevice is reassigned inside the loop, so the anonymous thread needs this
            // effectively final copy.
            Printerdevice finalPrinterdevice = printerdevice;
            // When isbuyin is 1 and type is not 1, a background thread queues one extra job per
            // stored member print record of this bill, on the same printer. It runs after this
            // method returns, and any exception it throws never reaches the caller.
            if(type != 1 && isbuyin == 1){
                new Thread(){
                    public void run()
                    {
                        List<Memberprinterinfo> memberprinterinfo = memberprinterinfoDao.getBybillid(billlist.getBillid());
                        if(memberprinterinfo != null && memberprinterinfo.size() > 0){
                            Printerinfo p = new Printerinfo();
                            p.setPrintercount(1);
                            p.setSenderguid(finalPrinterdevice.getComputerip());
                            p.setPdguid(printerdevicetypebill.getPdguid());
                            for(Memberprinterinfo m : memberprinterinfo){
                                getPrintinfo(m,p);

                                printerinfoDao.insert(p);
                            }
                        }
                    }
                }.start();
            }
        }
        return posdishesData;
    }

    /**
     * For rows with packagezfflag not 0, copies the price of the row whose billdetailedid equals
     * their packageitemid into price and pricea. Rows without such a match keep their prices. The
     * rows are changed in place.
     */
    void mergepackage(List<Billdetailedlist> billdetailedlists){
        if(billdetailedlists != null && billdetailedlists.size() > 0){
            for(Billdetailedlist b:billdetailedlists){
                if(b.getPackagezfflag() == 0){
                    continue;
                }
                List<Billdetailedlist> a =  billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                if(a != null && a.size() > 0){
                    b.setPrice(a.get(0).getPrice());
                    b.setPricea(a.get(0).getPrice());
                }
            }
        }
    }

    /**
     * Copies the stored job content onto the given Printerinfo with a fresh task group and status
     * 0. pdguid, sender and copy count are left as the caller set them.
     */
    void getPrintinfo(Memberprinterinfo memberprinterinfo, Printerinfo printerinfo){
        printerinfo.setInfogroupname(memberprinterinfo.getInfogroupname());
        printerinfo.setPibguid(memberprinterinfo.getPibguid());
        printerinfo.setPitguid(memberprinterinfo.getPitguid());
        printerinfo.setStatus(0);
        printerinfo.setCreatedate(new Date());
        printerinfo.setDishesdata(memberprinterinfo.getDishesdata());
        printerinfo.setHeaddata(memberprinterinfo.getHeaddata());
        printerinfo.setTaskgroup(UUID.randomUUID().toString());
        printerinfo.setCuttype(memberprinterinfo.getCuttype());
        printerinfo.setBypdguid(memberprinterinfo.getBypdguid());
    }

    /**
     * Replaces dish, practice and report category names with their translations for the language,
     * in place. It also sets every row's source table to this table and clears remarks. A null
     * dishesid throws NullPointerException.
     */
    void getdishesList(List<Billdetailedlist> billdetailedlists, Table table, Language language){
        for(Billdetailedlist billdetailedlist : billdetailedlists){
            billdetailedlist.setDishesname(languageDicService.baseDataTranslate(language.getLanguageid(),"dishes",billdetailedlist.getDishesid().intValue(),billdetailedlist.getDishesname()));
            billdetailedlist.setPracticename(languageDicService.baseDataTranslate(language.getLanguageid(),"practice",billdetailedlist.getPracticeid(),billdetailedlist.getPracticename()));
            billdetailedlist.setRcname(languageDicService.baseDataTranslate(language.getLanguageid(),"reportcategory",billdetailedlist.getRcid(),billdetailedlist.getRcname()));
            billdetailedlist.setSourcetableno(table.getTableno());
            billdetailedlist.setRemark("");
        }
    }
    /**
     * Maps a print type to a print type guid (pitguid) and a bill guid for 80 and 58 paper.
     * pibguid58 is pibguid plus 40 (21 gives 61, 38 gives 78), except type 4, where both are 63.
     * Type 24 and any unlisted type leave the map empty.
     */
    private List<Printerdevicetypebill> getPrinterDeviceTypeBill(int type)
    {
        Map<String,Object> map=new HashMap<>();
        switch (type)
        {
            case 1:
                map.put("pitguid","1");
                map.put("pibguid","1");
                //58纸
                map.put("pibguid58","41");
                break;
            case 2:
                map.put("pitguid","1");
                map.put("pibguid","21");
                //58纸
                map.put("pibguid58","61");
                break;
            case 3:
                map.put("pitguid","1");
                map.put("pibguid","22");
                //58纸
                map.put("pibguid58","62");
                break;
            case 4:
                map.put("pitguid","1");
                map.put("pibguid","63");
                //58纸
                map.put("pibguid58","63");
                break;
            case 5:
                map.put("pitguid","1");
                map.put("pibguid","24");
                //58纸
                map.put("pibguid58","64");
                break;
            case 6:
                map.put("pitguid","1");
                map.put("pibguid","3");
                //58纸
                map.put("pibguid58","43");
                break;
            case 7:
                map.put("pitguid","1");
                map.put("pibguid","4");
                //58纸
                map.put("pibguid58","44");
                break;
            case 8:
                map.put("pitguid","1");
                map.put("pibguid","5");
                //58纸
                map.put("pibguid58","45");
                break;
            case 9:
                map.put("pitguid","1");
                map.put("pibguid","6");
                //58纸
                map.put("pibguid58","46");
                break;
            case 10:
                map.put("pitguid","1");
                map.put("pibguid","2");
                //58纸
                map.put("pibguid58","42");
                break;
            case 11:
                map.put("pitguid","1");
                map.put("pibguid","19");
                //58纸
                map.put("pibguid58","59");
                break;
            case 12:
                map.put("pitguid","1");
                map.put("pibguid","18");
                //58纸
                map.put("pibguid58","58");
                break;
            case 13:
                map.put("pitguid","1");
                map.put("pibguid","17");
                //58纸
                map.put("pibguid58","57");
                break;
            case 14:
                map.put("pitguid","1");
                map.put("pibguid","11");
                //58纸
                map.put("pibguid58","51");
                break;
            case 15:
                map.put("pitguid","2");
                map.put("pibguid","8");
                //58纸
                map.put("pibguid58","48");
                break;
            case 16:
                map.put("pitguid","2");
                map.put("pibguid","7");
                //58纸
                map.put("pibguid58","47");
                break;
            case 17:
                map.put("pitguid","2");
                map.put("pibguid","10");
                //58纸
                map.put("pibguid58","50");
                break;
            case 18:
                map.put("pitguid","2");
                map.put("pibguid","9");
                //58纸
                map.put("pibguid58","49");
                break;
            case 19:
                map.put("pitguid","3");
                map.put("pibguid","13");
                //58纸
                map.put("pibguid58","53");
                break;
            case 20:
                map.put("pitguid","4");
                map.put("pibguid","12");
                //58纸
                map.put("pibguid58","52");
                break;
            case 21:
                map.put("pitguid","5");
                map.put("pibguid","14");
                //58纸
                map.put("pibguid58","54");
                break;
            case 22:
                map.put("pitguid","5");
                map.put("pibguid","15");
                //58纸
                map.put("pibguid58","55");
                break;
            case 23:
                map.put("pitguid","5");
                map.put("pibguid","16");
                //58纸
                map.put("pibguid58","56");
                break;
            case 25:
                map.put("pitguid","1");
                map.put("pibguid","25");
                //58纸
                map.put("pibguid58","65");
                break;
            case 26:
                map.put("pitguid","1");
                map.put("pibguid","26");
                //58纸
                map.put("pibguid58","66");
                break;
            case 27:
                map.put("pitguid","1");
                map.put("pibguid","38");
                //58纸
                map.put("pibguid58","78");
                break;
        }

        List<Printerdevicetypebill> printerdevicetypebills=new ArrayList<>();
        printerdevicetypebills=printerdevicetypebillDao.getByPitWithPib(map);
        return printerdevicetypebills;
    }

}
