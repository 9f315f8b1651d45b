package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.PrinterinfotypedishesDao;
import com.norsavan.dao.PrinterinfotypedishespracticeDao;
import com.norsavan.dao.PrinterslocDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Dishes;
import com.norsavan.model.Language;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Printerinfotypedishes;
import com.norsavan.model.Printerinfotypedishespractice;
import com.norsavan.model.Printersloc;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {

    Logger logger = LoggerFactory.getLogger(PrintServiceImpl.class);

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private DictionaryDao dictionaryDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private BusinesslocDao businesslocDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private PrinterslocDao printerslocDao;
    @Autowired
    private PrinterinfotypedishesDao printerinfotypedishesDao;
    @Autowired
    private BilldetailedtmpDao billdetailedtmpDao;
    @Autowired
    private PrinterinfotypedishespracticeDao printerinfotypedishespracticeDao;
    @Autowired
    private LanguageDao languageDao;
    @Autowired
    private LanguageDicService languageDicService;

    /**
     * Builds one transfer-dishes notice per printer bound to the source table's business location,
     * and only for printers whose pitguid is "2" or "3". Tasks are queued in one batch at the end.
     * The method always returns null.
     */
    public String setTransferDishesPrinterinfo(Table sourceTable, Table targetTable, Userinfo userinfo,
                                               List<Billdetailedlist> billdetailedlists) throws Exception {
        logger.info("多语言打印=====================转菜单打印");
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        HeadData headData = new HeadData();
        headData.setMemberinfo("");
        //添加businessloc的名称信息
        Businessloc businessloc = new Businessloc();
        // The location name comes from the target table's blid, while the printer list below comes
        // from the source table's blid.
        businessloc = businesslocDao.get(targetTable.getBlid());
        List<Printerinfo> pinterinfos =  new ArrayList<Printerinfo>();
        List<Printersloc> printerslocs = new ArrayList<Printersloc>();
        printerslocs = printerslocDao.getByBlid(sourceTable.getBlid());
        Printerdevice printerdevice = new Printerdevice();
        for(Printersloc printersloc:printerslocs){
            // The "2" and "3" branches differ only in the pitType passed to getTransferPrintinfo.
            // A change to one branch must be copied to the other.
            if(printersloc.getPitguid().equals("2")){
                printerdevice = printerdeviceDao.get(printersloc.getGuid());
                // A printer row with no device record is skipped without any task.
                if(printerdevice == null) continue;

                Language language = new Language();
                language = languageDao.getLanguageByid(printerdevice.getLangid());

                // If the device's language is not found, printing falls back to zh/CN with
                // languageid 1.
                if(language==null){

                    language = new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);

                }

                // The single headData object is reused for every printer and overwritten here.
                // This works only because getTransferPrintinfo serializes it to JSON before the
                // next iteration changes it.
                headData.setGuid(businessloc.getGuid() == null ? "" : businessloc.getGuid());
                headData.setBlname(languageDicService.baseDataTranslate(language.getLanguageid(), "businessloc", businessloc.getBlid(), businessloc.getBlname()));
                //原餐桌信息
                String sourceTableNo = sourceTable.getTableno();
                String sourceTableNo1 = sourceTable.getTableno();
                String sourceTableName = "";
                // With an empty or null table name, the table number prints whole and the name
                // part is "".
                if(sourceTable.getTablename() == null || "".equals(sourceTable.getTablename())){

                }else{
                    // For a child table (fatherid != 0) the number must contain "-", or substring
                    // throws. For example, "A01-2" prints as number "A01" with name "-<translated
                    // name>-2".
                    if(sourceTable.getFatherid() != 0){
                        sourceTableNo = sourceTableNo.substring(0, sourceTableNo.indexOf("-"));
                        sourceTableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", sourceTable.getTableid(), sourceTable.getTablename()) + sourceTableNo1.substring(sourceTableNo1.indexOf("-"));
                    }else{
                        sourceTableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", sourceTable.getTableid(), sourceTable.getTablename());
                    }
                }
                headData.setTableno(sourceTableNo);
                headData.setTablename(sourceTableName);
                headData.setTime(sp.format(new Date()));
                //转换后餐桌信息
                String targetTableNo = targetTable.getTableno();
                String targetTableNo1 = targetTable.getTableno();
                String targetTableName = "";
                if(targetTable.getTablename() == null || "".equals(targetTable.getTablename())){

                }else{
                    if(targetTable.getFatherid() != 0){
                        targetTableNo = targetTableNo.substring(0, targetTableNo.indexOf("-"));
                        targetTableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", targetTable.getTableid(), targetTable.getTablename()) + targetTableNo1.substring(targetTableNo1.indexOf("-"));
                    }else{
                        targetTableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", targetTable.getTableid(), targetTable.getTablename());
                    }
                }
                headData.setTargettableno(targetTableNo);
                headData.setTargettablename(targetTableName);
                headData.setEpno(userinfo.getEpno());
                headData.setEpname(userinfo.getEpname());

                // The dishes and the header are translated into this printer's language before the
                // task is built.
                translatedishes(billdetailedlists, language);
                translateheadata(headData, language);

                // The task name and the title both use the "TransferDishesNotice" message.
                headData.setTaskname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TransferDishesNotice"));
                //设置冠字
                headData.setPostagename(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TransferDishesNotice"));

                Printerinfo printerinfo = getTransferPrintinfo(billdetailedlists, printerdevice, userinfo, headData,"2",language);
                // A null result means no line of the bill is routed to this printer, so no task is
                // queued.
                if(printerinfo != null){
                    pinterinfos.add(printerinfo);
                }
                // Skips the pitguid "3" check for a row already handled as "2".
                continue;
            }
            if(printersloc.getPitguid().equals("3")){
                printerdevice = printerdeviceDao.get(printersloc.getGuid());
                if(printerdevice == null) continue;

                Language language = new Language();
                language = languageDao.getLanguageByid(printerdevice.getLangid());

                if(language==null){

                    language = new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);

                }

                headData.setGuid(businessloc.getGuid() == null ? "" : businessloc.getGuid());
                headData.setBlname(languageDicService.baseDataTranslate(language.getLanguageid(), "businessloc", businessloc.getBlid(), businessloc.getBlname()));
                //原餐桌信息
                String sourceTableNo = sourceTable.getTableno();
                String sourceTableNo1 = sourceTable.getTableno();
                String sourceTableName = "";
                if(sourceTable.getTablename() == null || "".equals(sourceTable.getTablename())){

                }else{
                    if(sourceTable.getFatherid() != 0){
                        sourceTableNo = sourceTableNo.substring(0, sourceTableNo.indexOf("-"));
                        sourceTableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", sourceTable.getTableid(), sourceTable.getTablename()) + sourceTableNo1.substring(sourceTableNo1.indexOf("-"));
                    }else{
                        sourceTableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", sourceTable.getTableid(), sourceTable.getTablename());
                    }
                }
                headData.setTableno(sourceTableNo);
                headData.setTablename(sourceTableName);
                headData.setTime(sp.format(new Date()));
                //转换后餐桌信息
                String targetTableNo = targetTable.getTableno();
                String targetTableNo1 = targetTable.getTableno();
                String targetTableName = "";
                if(targetTable.getTablename() == null || "".equals(targetTable.getTablename())){

                }else{
                    if(targetTable.getFatherid() != 0){
                        targetTableNo = targetTableNo.substring(0, targetTableNo.indexOf("-"));
                        targetTableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", targetTable.getTableid(), targetTable.getTablename()) + targetTableNo1.substring(targetTableNo1.indexOf("-"));
                    }else{
                        targetTableName = "-" + languageDicService.baseDataTranslate(language.getLanguageid(), "table", targetTable.getTableid(), targetTable.getTablename());
                    }
                }
                headData.setTargettableno(targetTableNo);
                headData.setTargettablename(targetTableName);
                headData.setEpno(userinfo.getEpno());
                headData.setEpname(userinfo.getEpname());

                translatedishes(billdetailedlists, language);
                translateheadata(headData, language);

                headData.setTaskname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TransferDishesNotice"));
                //设置冠字
                headData.setPostagename(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TransferDishesNotice"));

                Printerinfo printerinfo = getTransferPrintinfo(billdetailedlists, printerdevice, userinfo, headData,"3",language);
                if(printerinfo != null){
                    pinterinfos.add(printerinfo);
                }
            }
        }
        //保存打印队列
        if(pinterinfos != null && pinterinfos.size() != 0){
            printerinfoDao.insertBatch(pinterinfos);
        }
        return null;
    }

    /**
     * Builds one print task for one device and returns null in three cases: no dish line matches
     * the device, a package has no child dish mapped to it, or JSON serialization fails. Callers
     * treat null as "nothing to print".
     */
    public Printerinfo getTransferPrintinfo(List<Billdetailedlist> billdetailedlists, Printerdevice printerDevice, Userinfo userinfo, HeadData headData,String pitType, Language language){
        logger.info("多语言打印=====================转菜单任务");
        // A printertype of 0 matches dishes by dishesid and 1 matches them by rcid. The unused key
        // is passed as -1. Any other value, or no settings, sends -1 for both.
        Parametersetting parametersetting = cacheService.getParameterSetting();
        int printType = 0;
        if(parametersetting != null){
            printType = parametersetting.getPrintertype();
        }
        Printerinfo printerinfo = new Printerinfo();
        Dishes dishes = new Dishes();
        Dictionary dictionary = new Dictionary();
        List<DishesData> dishesDatas = new ArrayList<DishesData>();
        ObjectMapper mapper = new ObjectMapper();

        translatedishes(billdetailedlists, language);

        for(Billdetailedlist billdetailedlist : billdetailedlists){
            // A package prints as one line for the package itself, never as its child dishes. It
            // is included only when at least one child dish is mapped to this device and has a
            // matching bill type.
            if(billdetailedlist.getPackageflag() == 1){
                boolean flag = false;
                //获取当前套餐下所有菜品
                List<Billdetailedlist> billdetailedlists2 = billdetailedlistDao.getPackageDishes(billdetailedlist.getBilldetailedid());
                // A package with no child dishes is skipped, not treated as a failure.
                if(billdetailedlists2 == null || billdetailedlists2.size() == 0){
                    continue;
                }
                for(Billdetailedlist billdetailedlist2 : billdetailedlists2){
                    //非做法
                    Printerinfotypedishes printerinfotypedishes = printerinfotypedishesDao.getByDishesidGuidType(printerDevice.getPdguid(), printType == 0 ? billdetailedlist2.getDishesid() : -1, printType == 1 ? billdetailedlist2.getRcid() : -1, pitType);
                    if(printerinfotypedishes == null) {
                        continue;
                    }
                    Printerdevicetypebill printerdevicetypebill = new Printerdevicetypebill();
                    Map<String,Object> getPrinterBillMap = new HashMap<>();
                    getPrinterBillMap.put("pdguid", printerinfotypedishes.getGuid());
                    getPrinterBillMap.put("pitguid", printerinfotypedishes.getPitguid());
                    // The mapping's pitguid picks the bill ids: "2" uses "7"/"47", and anything
                    // else uses "13"/"53".
                    if(printerinfotypedishes.getPitguid().equals("2")){
                        getPrinterBillMap.put("pibguid", "7");
                        getPrinterBillMap.put("pibguid58", "47");
                    }else{
                        getPrinterBillMap.put("pibguid", "13");
                        getPrinterBillMap.put("pibguid58", "53");
                    }
                    printerdevicetypebill = printerdevicetypebillDao.getByGuidWithPitguid(getPrinterBillMap);
                    if(printerdevicetypebill == null) {
                        continue;
                    }
                    flag = true;
                    break;
                }
                // no dish of the package is set up for this printer: no task at all
                if(!flag){
                    // This return drops every line already collected for earlier items of the
                    // bill, not just this package.
                    return null;
                }
                DishesData dishesData = new DishesData();
                // Dishes and dictionary rows are assumed to exist, since their getters are called
                // without null checks.
                dishes = dishesDao.get(billdetailedlist.getDishesid());
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesData.setDishesno(dishes.getDishesno());
                //主菜
                if(billdetailedlist.getPackageitemid()==0){
                    //处理改菜名
                    if(billdetailedlist.getChangnameflag() == 1){
                        Billdetailedtmp billdetailedtmp = billdetailedtmpDao.get(billdetailedlist.getBilldetailedid());
                        if(billdetailedtmp != null){
                            dishesData.setDishesname(billdetailedtmp.getDishesname());
                        }
                    }else{
                        dishesData.setDishesname(billdetailedlist.getDishesname());
                    }
                }else{
                    // Lines with a packageitemid are printed indented with a "|-" prefix.
                    dishesData.setDishesname("|-"+billdetailedlist.getDishesname());
                }
                dishesData.setCount(billdetailedlist.getCount());
                // Unlike the non-package branches, the package line prints the unit name
                // untranslated.
                dishesData.setDnname(dictionary.getDnname());
                // An empty or null remark prints as "". Otherwise the translated "[Notes]" label
                // is put before it.
                dishesData.setRemark(billdetailedlist.getRemark() == null || billdetailedlist.getRemark().equals("") ? "" : languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "[Notes]") + billdetailedlist.getRemark());
                // Transfer notices carry no prices, so price and amount are fixed at "0" and the
                // status fields are blank.
                dishesData.setPrice("0");
                dishesData.setAmount("0");
                dishesData.setDetailstatus("");
                //做法名称
                dishesData.setPracticeName("");
                //分厨名称
                dishesData.setRcname("");
                //是否赠送
                dishesData.setFreestatus("");
                //次数简称
                dishesData.setCountalias("");
                //消费点菜品来源餐桌号码
                dishesData.setScourcetableno("");
                dishesDatas.add(dishesData);
            }else{
                //非套餐
                if(billdetailedlist.getPracticeid() == 0){
                    Printerinfotypedishes printerinfotypedishes = printerinfotypedishesDao.getByDishesidGuidType(printerDevice.getPdguid(), printType == 0 ? billdetailedlist.getDishesid() : -1, printType == 1 ? billdetailedlist.getRcid() : -1, pitType);
                    if(printerinfotypedishes == null) continue;
                    Printerdevicetypebill printerdevicetypebill = new Printerdevicetypebill();
                    Map<String,Object> getPrinterBillMap = new HashMap<>();
                    getPrinterBillMap.put("pdguid", printerinfotypedishes.getGuid());
                    getPrinterBillMap.put("pitguid", printerinfotypedishes.getPitguid());
                    if(printerinfotypedishes.getPitguid().equals("2")){
                        getPrinterBillMap.put("pibguid", "7");
                        getPrinterBillMap.put("pibguid58", "47");
                    }else{
                        getPrinterBillMap.put("pibguid", "13");
                        getPrinterBillMap.put("pibguid58", "53");
                    }
                    printerdevicetypebill = printerdevicetypebillDao.getByGuidWithPitguid(getPrinterBillMap);
                    if(printerdevicetypebill == null) continue;

                    DishesData dishesData = new DishesData();
                    dishes = dishesDao.get(billdetailedlist.getDishesid());
                    dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                    dishesData.setDishesno(dishes.getDishesno());
                    //主菜
                    if(billdetailedlist.getPackageitemid()==0){
                        //处理改菜名
                        if(billdetailedlist.getChangnameflag() == 1){
                            Billdetailedtmp billdetailedtmp = billdetailedtmpDao.get(billdetailedlist.getBilldetailedid());
                            if(billdetailedtmp != null){
                                dishesData.setDishesname(billdetailedtmp.getDishesname());
                            }
                        }else{
                            dishesData.setDishesname(billdetailedlist.getDishesname());
                        }
                    }else{
                        dishesData.setDishesname("|-"+billdetailedlist.getDishesname());
                    }
                    dishesData.setCount(billdetailedlist.getCount());
                    dishesData.setDnname(languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname()));
                    dishesData.setRemark(billdetailedlist.getRemark() == null || billdetailedlist.getRemark().equals("") ? "" : languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "[Notes]") + billdetailedlist.getRemark());
                    dishesData.setPrice("0");
                    dishesData.setAmount("0");
                    dishesData.setDetailstatus("");
                    //做法名称
                    dishesData.setPracticeName("");
                    //分厨名称
                    dishesData.setRcname("");
                    //是否赠送
                    dishesData.setFreestatus("");
                    //次数简称
                    dishesData.setCountalias("");
                    //消费点菜品来源餐桌号码
                    dishesData.setScourcetableno("");
                    dishesDatas.add(dishesData);

                }else{
                    //做法
                    Printerinfotypedishespractice printerinfotypedishespractice = printerinfotypedishespracticeDao.getByPracticeidGuidType(printerDevice.getPdguid(), billdetailedlist.getPracticeid(), billdetailedlist.getDishesid(), "2");
                    if(printerinfotypedishespractice == null) continue;
                    Printerdevicetypebill printerdevicetypebill = new Printerdevicetypebill();
                    Map<String,Object> getPrinterBillMap = new HashMap<>();
                    getPrinterBillMap.put("pdguid", printerinfotypedishespractice.getGuid());
                    getPrinterBillMap.put("pitguid", printerinfotypedishespractice.getPitguid());
                    if(printerinfotypedishespractice.getPitguid().equals("2")){
                        getPrinterBillMap.put("pibguid", "7");
                        getPrinterBillMap.put("pibguid58", "47");
                    }else{
                        getPrinterBillMap.put("pibguid", "13");
                        getPrinterBillMap.put("pibguid58", "53");
                    }
                    printerdevicetypebill = printerdevicetypebillDao.getByGuidWithPitguid(getPrinterBillMap);
                    if(printerdevicetypebill == null) continue;

                    DishesData dishesData = new DishesData();
                    dishes = dishesDao.get(billdetailedlist.getDishesid());
                    dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                    dishesData.setDishesno(dishes.getDishesno());
                    //套餐主菜
                    if(billdetailedlist.getPackageitemid()==0){
                        //处理改菜名
                        if(billdetailedlist.getChangnameflag() == 1){
                            Billdetailedtmp billdetailedtmp = billdetailedtmpDao.get(billdetailedlist.getBilldetailedid());
                            if(billdetailedtmp != null){
                                dishesData.setDishesname(billdetailedtmp.getDishesname());
                            }
                        }else{
                            dishesData.setDishesname(billdetailedlist.getDishesname());
                        }
                    }else{
                        //套餐子菜
                        dishesData.setDishesname("|-"+billdetailedlist.getDishesname());
                    }
                    dishesData.setCount(billdetailedlist.getCount());
                    dishesData.setDnname(languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname()));
                    dishesData.setRemark(billdetailedlist.getRemark() == null || billdetailedlist.getRemark().equals("") ? "" : languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "[Notes]") + billdetailedlist.getRemark());
                    dishesData.setPrice("0");
                    dishesData.setAmount("0");
                    dishesData.setDetailstatus("");
                    //做法名称
                    dishesData.setPracticeName("");
                    //分厨名称
                    dishesData.setRcname("");
                    //是否赠送
                    dishesData.setFreestatus("");
                    //次数简称
                    dishesData.setCountalias("");
                    //消费点菜品来源餐桌号码
                    dishesData.setScourcetableno("");
                    dishesDatas.add(dishesData);
                }
            }
        }
        // When no line matched this device, no task is built.
        if(dishesDatas == null || dishesDatas.size() == 0){
            return null;
        }
        printerinfo.setPdguid(printerDevice.getPdguid());
        printerinfo.setBypdguid((printerDevice.getBypdid() == null || printerDevice.getBypdid().equals("")) ? "00000000-0000-0000-0000-000000000000" : printerDevice.getBypdid());
        // The task type is fixed at "5", whatever pitType was used for matching.
        printerinfo.setPitguid("5");
        // Paper type 58 selects bill "56", and every other paper type selects "16".
        if(printerDevice.getPapertype() == 58){
            printerinfo.setPibguid("56");
        }else{
            printerinfo.setPibguid("16");
        }

        printerinfo.setPrintercount(1);
        // Each task gets a fresh random taskgroup, so tasks for different printers never share a
        // group.
        printerinfo.setTaskgroup(UUID.randomUUID().toString());
        // The sender is the device's computerip, not the calling user's machine.
        printerinfo.setSenderguid(printerDevice.getComputerip());
        printerinfo.setInfogroupname("");
        printerinfo.setStatus(0);
        printerinfo.setCreatedate(new Date());
        //转换json字符串
        String headDataStr = "";
        String dishesDataStr = "";
        // A serialization failure drops the task silently, with nothing logged.
        try {
            headDataStr = mapper.writeValueAsString(headData);
            dishesDataStr = mapper.writeValueAsString(dishesDatas);
        } catch (JsonProcessingException e) {
            return null;
        }
        printerinfo.setHeaddata(headDataStr);
        printerinfo.setDishesdata(dishesDataStr);

        return printerinfo;
    }

}
