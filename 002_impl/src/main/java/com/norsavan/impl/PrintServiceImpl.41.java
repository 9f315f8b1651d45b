package com.norsavan.impl;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Language;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.model.Withdrawmoney;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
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

/**
 * Queues print tasks by inserting Printerinfo rows. The header and dish lists are stored as JSON
 * strings.
 */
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
    private LanguageDao languageDao;
    @Autowired
    private LanguageDicService languageDicService;

    /**
     * Inserts one cash-withdrawal receipt task for each local printer bound to the bill chosen by
     * wmtype.
     */
    public String printaddWithDrawMoney(Withdrawmoney withdrawmoney, Userinfo userinfo, String computerip) throws Exception {
        logger.info("多语言打印=====================备用金和取大钞打印");
        // One Printerinfo instance is reused for every matching device. Each insert writes
        // whatever field values it holds at that moment.
        Printerinfo printerinfo = new Printerinfo();
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        // A wmtype of 1 selects one bill pair, and any other value selects the other. pitguid is
        // the same in both cases. The map keys must match the parameter names that getByPitWithPib
        // reads.
        if (withdrawmoney.getWmtype() == 1) {
            map.put("pitguid", "1");
            map.put("pibguid", "2");
            map.put("pibguid58","42");
        } else {
            map.put("pitguid", "1");
            map.put("pibguid", "1");
            map.put("pibguid58","41");
        }
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
            // Only devices found for this computer IP and flagged 1 in localorremoteflag get a
            // task. Other bindings are skipped without any error.
            if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {
                Language language = new Language();
                language = languageDao.getLanguageByid(printerdevice.getLangid());
                // When the device's language id has no row, the task falls back to language zh,
                // country CN, id 1, so the lookups in translateString always receive a Language.
                if (language == null) {
                    language = new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);
                }
                printerinfo.setPdguid(printerdevice.getPdguid());
                // A null or empty backup device id is stored as the all-zero GUID string, so
                // bypdguid is never null or empty.
                printerinfo.setBypdguid(printerdevice.getBypdid()==null||printerdevice.getBypdid().equals("")?"00000000-0000-0000-0000-000000000000":printerdevice.getBypdid());
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                // Each device gets its own random task group.
                printerinfo.setTaskgroup(UUID.randomUUID().toString());
                printerinfo.setSenderguid(printerdevice.getComputerip());
                printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                printerinfo.setInfogroupname("");
                printerinfo.setStatus(0);
                printerinfo.setCreatedate(new Date());
                HeadData headData = new HeadData();
                // Unused header fields are set to "" rather than left null, so the serialized JSON
                // carries empty strings instead of nulls for them.
                headData.setGuid("");
                headData.setBlname("");
                headData.setTableno("");
                headData.setTablename("");
                // The time is formatted when the header is built for each device, so tasks from
                // one call may differ by a second.
                headData.setTime(sp.format(new Date()));
                headData.setEpno(userinfo.getEpno());
                headData.setEpname(userinfo.getEpname());
                headData.setTaskname(this.translateString(printerdevicetypebill.getPitaliasname(),language));
                headData.setPostagename(translateString(printerdevicetypebill.getPibaliasname(),language));
                headData.setTargettableno("");
                headData.setTargettablename("");
                headData.setBillno("");
                headData.setShift(withdrawmoney.getPayshift());
                headData.setMoneyepno(userinfo.getEpno());
                headData.setMoneyepname(userinfo.getEpname());
                headData.setUseepno("");
                headData.setUseepname("");
                headData.setOtherconsume("");
                headData.setPreferential("");
                headData.setPayinfo("");
                headData.setHotelname("");
                headData.setHoteltel("");
                headData.setHoteladdress("");
                headData.setCloseshiftinfo("");
                headData.setPicdata(1);
                ObjectMapper mapper = new ObjectMapper();

                // Translation must run before serialization, because the JSON string taken on the
                // next line is what gets stored, and later changes to headData are not reflected
                // in it.
                this.translateheadata(headData,language);

                String headDataStr = mapper.writeValueAsString(headData);
                printerinfo.setHeaddata(headDataStr);
                // The printout body is a single row with no dish data. Amount and price are "0",
                // and only the withdrawal amount is filled in.
                List<DishesData> dishesDatas = new ArrayList<>();
                DishesData dishesData = new DishesData();
                dishesData.setDishesno("");
                dishesData.setDishesname("");
                dishesData.setDnname("");
                dishesData.setDetailstatus("");
                dishesData.setPracticeName("");
                dishesData.setRemark("");
                dishesData.setRcname("");
                dishesData.setFreestatus("");
                dishesData.setCountalias("");
                dishesData.setScourcetableno("");
                dishesData.setAmount("0");
                dishesData.setPrice("0");
                dishesData.setWithdrawmoney(withdrawmoney.getAmount());
                dishesDatas.add(dishesData);
                String dishesDataStr = mapper.writeValueAsString(dishesDatas);
                printerinfo.setDishesdata(dishesDataStr);
                printerinfoDao.insert(printerinfo);
            }
        }
        // Always returns null. The outcome is only the rows inserted above.
        return null;
    }

    /**
     * 获取票据对应打印机的所有多语言（去重）
     * @param printerdevicetypebills
     * @return
     */
    List<Language> getlangues(List<Printerdevicetypebill> printerdevicetypebills){
        List<Language> languages =new ArrayList<>();
        if(printerdevicetypebills!=null&&printerdevicetypebills.size()>0){
            for (Printerdevicetypebill printerdevicetypebill:printerdevicetypebills) {
                Printerdevice printerdevice=printerdeviceDao.get(printerdevicetypebill.getPdguid());
                // ishavelanguage returns true when the id is absent, so a language is fetched and
                // added only once, even when several devices share it.
                if (printerdevice!=null&&ishavelanguage(printerdevice.getLangid(),languages)){
                    Language language=languageDao.getLanguageByid(printerdevice.getLangid());
                    if(language!=null){
                        languages.add(language);
                    }
                }
            }
        }
        return languages;
    }

    /**
     * 判断多语言列表里是否有此语言（没有时返回true）
     * @param languageid
     * @param languages
     * @return
     */
    boolean ishavelanguage(int languageid,List<Language> languages){

        // The result is true when the list is null or empty, and false as soon as any entry has
        // the same languageid.
        boolean rst=true;
        if(languages!=null&&languages.size()>0) {

            for (Language language : languages) {
                if(language.getLanguageid()==languageid){
                    rst=false;
                }
            }
        }
        return rst;
    }




    /**
     * 补打单据
     * @return
     */
    public synchronized Map<String,Object> reprintinginfo(int printerinfoid)throws Exception{

        Map<String,Object> resultMap=new HashMap<>();
        Language language=new Language();
        Printerinfo printerinfo=printerinfoDao.getByPrinterinfoidforreport(printerinfoid);
        if (printerinfo!=null) {
            Printerdevice printerdevice= printerdeviceDao.get(printerinfo.getPdguid());
                // A missing device or a missing language row both fall back to zh, CN, id 1.
                if (printerdevice==null){
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);
                }else{
                    language=languageDao.getLanguageByid(printerdevice.getLangid());
                    if(language==null){
                        language=new Language();
                        language.setCountry("CN");
                        language.setLanguage("zh");
                        language.setLanguageid(1);
                    }
                }
                ObjectMapper mapper = new ObjectMapper();
                // The stored header JSON is read back as a plain Map, so fields not present in
                // HeadData survive the rewrite.
                Map<String,Object> repMap=mapper.readValue(printerinfo.getHeaddata(), Map.class);
                // A missing or empty postage name is left as it is, with no suffix added.
                if(repMap.get("postagename")!=null&&!repMap.get("postagename").equals("")){
                    // The suffix is added only when the name does not already contain "补" or
                    // "supplement", so reprinting a reprint does not stack a second "(supplement)"
                    // onto the name.
                    if(!(repMap.get("postagename").toString().contains("补")||repMap.get("postagename").toString().contains("supplement"))){
                        repMap.put("postagename",repMap.get("postagename")+ languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(supplement)"));
                    }
                }
                printerinfo.setHeaddata(mapper.writeValueAsString(repMap));
                // The incremented repair count is written to the existing row first. The same
                // object, reset to status 0 with a new creation date, is then inserted as a new
                // print task.
                printerinfo.setRepairnum(printerinfo.getRepairnum() + 1);
                printerinfoDao.updaterepairnum(printerinfo);
                printerinfo.setStatus(0);
                printerinfo.setCreatedate(new Date());
                printerinfoDao.insert(printerinfo);
                resultMap.put("code","0");
                resultMap.put("msg",new HashedMap(){{
                    put("Successfuloperation!", null);
                }});
        }else{
            resultMap.put("code","1");
            resultMap.put("msg",new HashedMap(){{
                put("Thedocumenthasbeenreprinted", null);
            }});
        }

        return resultMap;
    }

    /**
     * Maps a known Chinese bill or task name to the message key looked up for the given language
     * and country. Keys must match exactly, including the asterisked variants.
     */
    @Override
    public String translateString(String name,Language language){

        String result =name;

        // Switching on a String throws NullPointerException when name is null, so callers must
        // pass a non-null name. Names without a case, such as one already translated, are returned
        // unchanged.
        switch (name) {

            case "备用金签收单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Standbycashreceipt");
                break;

            case "取大钞签收单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receiptforlargebills");
                break;
            case "预结单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "PreorderNotice");
                break;

            case "结账单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "CheckoutNotice");
                break;

            case "沽清单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "GuQingNotice");
                break;
            case "出品任务":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ProduceTask");
                break;
            case "催菜单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Remindermenu");
                break;

            case "退菜单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Backmenu");
                break;
            case "起菜单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Startmenu");
                break;
            case "海鲜称重任务":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Seafoodweighingtask");
                break;
            case "称重退菜单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "WeighingBackMenu");
                break;
            case "点/加称重单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dot/addWeighingMenu");
                break;
            case "传菜任务":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "PassvegetablesTask");
                break;
            case "值台单任务":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "DutySingleTask");
                break;
            case "收银任务":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Cashiertask");
                break;
            case "菜类起菜单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Startmenufordishes");
                break;
            case "菜类催菜单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Cateringmenu");
                break;
            case "菜品销售统计":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "StatisticsofVegetableSales");
                break;
            case "***催菜单***":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Remindermenu***");
                break;
            case "***退菜单***":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Backmenu***");
                break;
            case "***起菜单***":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Startmenu***");
                break;
            case "退菜统计":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Statisticsofvegetablesreturned");
                break;
            case "退菜明细单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Detailedreturnlist");
                break;
            case "账单查询":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billquery");
                break;
            case "交账单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billofpayment");
                break;
            case "开钱箱":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Openingacashbox");
                break;
            case "营业日报":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Businessdaily");
                break;
            case "赠送统计表":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Giftstatistics");
                break;
            case "赠菜明细单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "DishgivingDetaillist");
                break;
            case "班结报表":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shiftreport");
                break;
            case "换台通知单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ChangeNotice");
                break;
            case "并台通知单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "CombinetableNotice");
                break;
            case "转菜通知单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TransferDishesNotice");
                break;
            case "值台单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ValuestationNotice");
                break;
            case "出品单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ProduceNotice");
                break;
            case "传菜单":
                result=languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Passmenu");
                break;
            default:
                break;

        }


        return result;
    }


}
