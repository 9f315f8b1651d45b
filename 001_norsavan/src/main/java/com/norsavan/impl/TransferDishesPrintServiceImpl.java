/*
 * Builds transfer-dish print tasks for a bill and stores them. setTransferDishesPrinterinfo walks
 * the printer locations of the original table's business area and keeps those of type "2" or "3"
 * whose device has a transfer template. For each such device it picks a language and fills one
 * HeadData that all devices share. It then restores the untranslated dish names, translates them
 * into that device's language, and asks getTransferPrintinfo for a task holding only the rows
 * routed to that device. translatedishes and printTopPraRemark supply the translated names and the
 * topping, practice and remark text, and all tasks are written in one batch insert.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.druid.util.StringUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.PrinterinfotypedishesDao;
import com.norsavan.dao.PrinterinfotypedishespracticeDao;
import com.norsavan.dao.PrinterslocDao;
import com.norsavan.dao.ToppingDao;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Billlist;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Dishes;
import com.norsavan.model.Language;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Practice;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Printerinfotypedishes;
import com.norsavan.model.Printerinfotypedishespractice;
import com.norsavan.model.Printersloc;
import com.norsavan.model.Table;
import com.norsavan.model.Topping;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintCommonService;
import com.norsavan.service.PrintService;
import com.norsavan.service.SpellfooddetailedService;
import com.norsavan.service.TransferDishesPrintService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton that keeps no per-call state in its fields. The shared header, the task list
 * and the dish-name snapshot are all locals of setTransferDishesPrinterinfo.
 */
@Service
public class TransferDishesPrintServiceImpl implements TransferDishesPrintService {

    /**
     * Language id used when a template's langid is 0; the same value, 1, is also the id of the
     * built-in zh/CN fallback language.
     */
    private static int CHINA = 1;

    Logger logger = LoggerFactory.getLogger(PreCheckPrintServiceImpl.class);

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;

    @Autowired
    private DictionaryDao dictionaryDao;

    @Autowired
    private PracticeDao practiceDao;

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
    @Autowired
    private BilldetailedToppingDao billdetailedToppingDao;

    @Autowired
    private ToppingDao toppingDao;

    @Autowired
    private PrintCommonService printCommonService;
    @Autowired
    private PrintService printService;

    @Autowired
    private SpellfooddetailedService spellfooddetailedService;

    /**
     * Always returns null; the work is the batch insert done as a side effect. The row list is
     * replaced by the spell-food merged result before anything else, so the name snapshot and
     * every later step see the merged rows.
     */
    @Override
    public String setTransferDishesPrinterinfo(Billlist billlist, Table originalTable, Table targetTable, Userinfo userinfo, List<Billdetailedlist> billdetailedlists) throws Exception {
        logger.info("多语言打印=====================转菜单打印");

        // 菜品拼接菜
        billdetailedlists = spellfooddetailedService.spellfoodBilldetailedlist(billdetailedlists, billlist.getBillid(), 0);
        // Snapshot of dish names, taken by position after merging. translatedishes overwrites
        // getDishesname() in place, so each printer restores from this list before translating
        // into its own language.
        List<String> originalDishesnames = new ArrayList<>();
        if (billdetailedlists != null) {
            for (Billdetailedlist billdetailedlist : billdetailedlists) {
                originalDishesnames.add(billdetailedlist.getDishesname());
            }
        }

        // One HeadData is reused for every printer. Each branch overwrites the fields it uses, and
        // getTransferPrintinfo serializes the header to JSON before the next iteration changes it.
        // memberinfo is set once, to empty, for all printers.
        HeadData headData = new HeadData();
        headData.setMemberinfo("");

        //根据商圈ID取得商圈数据
        Businessloc businessloc = businesslocDao.get(targetTable.getBlid());

        List<Printerinfo> pinterinfos = new ArrayList<>();
        //获取打印机
        List<Printersloc> printerslocs = printerslocDao.getByBlid(originalTable.getBlid());
        Printerdevice printerdevice = null;
        // Only locations whose pitguid is "2" or "3" produce tasks, and any other value is
        // ignored. The two branches run the same steps and differ only in the pitType passed to
        // getTransferPrintinfo.
        for (Printersloc printersloc : printerslocs) {
            //客单打印
            if(printersloc.getPitguid().equals("2")){
                // The device is looked up by the location's guid; a missing device skips the
                // location.
                printerdevice = printerdeviceDao.get(printersloc.getGuid());
                if (printerdevice == null) {
                    continue;
                }
                //根据打印机取得关联的打印模板
                Map<String, Object> getPrinterBillMap = new HashMap<>();
                getPrinterBillMap.put("pdguid", printerdevice.getPdguid());
                getPrinterBillMap.put("pitguid", "5");
                if (printerdevice.getPapertype() == 58) {
                    getPrinterBillMap.put("pibguid", "56");
                }else {
                    getPrinterBillMap.put("pibguid", "16");
                }
                Printerdevicetypebill printerdevicetypebill = printerdevicetypebillDao.getByGuidWithPitguid(getPrinterBillMap);
                if (printerdevicetypebill == null) {
                    continue;
                }
                Language language = null;
                // A langid of 0 means language CHINA (id 1); otherwise the template's own langid
                // is used. If the lookup finds nothing, a zh/CN Language with id 1 is built, so
                // the translation calls below always receive a language.
                if (printerdevicetypebill.getLangid()==0){
                    language = languageDao.getLanguageByid(CHINA);
                }else{
                    language = languageDao.getLanguageByid(printerdevicetypebill.getLangid());
                }
                if (language==null){
                    language=new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);
                }
                headData.setGuid(businessloc.getGuid()==null?"":businessloc.getGuid());
                headData.setBlname(languageDicService.baseDataTranslate(language.getLanguageid(),"businessloc", businessloc.getBlid(),businessloc.getBlname()));
                // The original table's number and name are built in two cases. For a named child
                // table (fatherid not 0), the number is cut at the first "-" and that suffix
                // follows the translated name. For example, number "A1-2" with translated name
                // "Window" prints as number "A1" and name "-Window-2". A named parent table keeps
                // its full number and gets "-" plus the translated name. An unnamed table keeps
                // its full number and an empty name. The child case expects the number to contain
                // "-".
                String originaltableno = originalTable.getTableno();
                String originaltableno1 = originalTable.getTableno();
                String  originaltablename = "";
                if (originalTable.getTablename()!=null && !"".equals(originalTable.getTablename())){
                    if (originalTable.getFatherid()!=0){
                        originaltableno = originaltableno.substring(0,originaltableno.indexOf("-"));
                        originaltablename = "-"+ languageDicService.baseDataTranslate(language.getLanguageid(),"table",originalTable.getTableid(),originalTable.getTablename())+originaltableno1.substring(originaltableno1.indexOf("-"));
                    }else{
                        originaltablename = "-"+ languageDicService.baseDataTranslate(language.getLanguageid(),"table",originalTable.getTableid(),originalTable.getTablename());
                    }
                }
                headData.setTableno(originaltableno);
                headData.setTablename(originaltablename);
                // The time is formatted with a thread-local formatter when this printer is
                // processed, so printers handled later in the loop can show a later second.
                headData.setTime(DateFormatThreadLocal.ymdhms.get().format(new Date()));

                // Applies the same number/name splitting rule to the target table, translated into
                // the same printer language.
                String targetTableno = targetTable.getTableno();
                String targetTableno1 = targetTable.getTableno();
                String  targetTablename = "";
                if (targetTable.getTablename()!=null &&!"".equals(targetTable.getTablename())){
                    if (targetTable.getFatherid()!=0){
                        targetTableno = targetTableno.substring(0,targetTableno.indexOf("-"));
                        targetTablename = "-"+languageDicService.baseDataTranslate(language.getLanguageid(),"table",targetTable.getTableid(),targetTable.getTablename())+targetTableno1.substring(targetTableno1.indexOf("-"));
                    }else{
                        targetTablename = "-"+languageDicService.baseDataTranslate(language.getLanguageid(),"table",targetTable.getTableid(),targetTable.getTablename());
                    }
                }

                headData.setTargettableno(targetTableno);
                headData.setTargettablename(targetTablename);


                // The operator's account and name are printed in the header.
                headData.setEpno(userinfo.getAccount());
                headData.setEpname(userinfo.getEpname());

                // 菜品名称,做法翻译
                restoreDishesnames(billdetailedlists, originalDishesnames);
                translatedishes(billdetailedlists,language);
                // The shared header is passed through the common translation step for this
                // printer's language after the table and business names are set.
                printCommonService.translateheadata(headData,language);
                //头部标题
                headData.setTaskname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TransferDishesNotice"));
                headData.setPostagename(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TransferDishesNotice"));
                // A null result means either that no row was routed to this printer for pitType
                // "2" or that serialization failed. Either way the printer adds nothing.
                Printerinfo printerinfo = getTransferPrintinfo(billlist,billdetailedlists, printerdevice, userinfo, headData, "2",language);
                if (printerinfo != null) {
                    pinterinfos.add(printerinfo);
                }

            }else if(printersloc.getPitguid().equals("3")){
                // Same steps as the "2" branch; only pitType "3" is passed on.
                printerdevice = printerdeviceDao.get(printersloc.getGuid());
                if (printerdevice == null) {
                    continue;
                }
                //根据打印机取得关联的打印模板
                Map<String, Object> getPrinterBillMap = new HashMap<>();
                getPrinterBillMap.put("pdguid", printerdevice.getPdguid());
                getPrinterBillMap.put("pitguid", "5");
                if (printerdevice.getPapertype() == 58) {
                    getPrinterBillMap.put("pibguid", "56");
                }else {
                    getPrinterBillMap.put("pibguid", "16");
                }
                Printerdevicetypebill printerdevicetypebill = printerdevicetypebillDao.getByGuidWithPitguid(getPrinterBillMap);
                if (printerdevicetypebill == null) {
                    continue;
                }

                Language language = null;
                if (printerdevicetypebill.getLangid()==0){
                    language = languageDao.getLanguageByid(CHINA);
                }else{
                    language = languageDao.getLanguageByid(printerdevicetypebill.getLangid());
                }
                if (language==null){
                    language=new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(CHINA);
                }
                headData.setGuid(businessloc.getGuid()==null?"":businessloc.getGuid());
                headData.setBlname(languageDicService.baseDataTranslate(language.getLanguageid(),"businessloc", businessloc.getBlid(),businessloc.getBlname()));
                String originaltableno = originalTable.getTableno();
                String originaltableno1 = originalTable.getTableno();
                String  originaltablename = "";
                if (originalTable.getTablename()!=null && !"".equals(originalTable.getTablename())){
                    if (originalTable.getFatherid()!=0){
                        originaltableno = originaltableno.substring(0,originaltableno.indexOf("-"));
                        originaltablename = "-"+ languageDicService.baseDataTranslate(language.getLanguageid(),"table",originalTable.getTableid(),originalTable.getTablename())+originaltableno1.substring(originaltableno1.indexOf("-"));
                    }else{
                        originaltablename = "-"+ languageDicService.baseDataTranslate(language.getLanguageid(),"table",originalTable.getTableid(),originalTable.getTablename());
                    }
                }
                headData.setTableno(originaltableno);
                headData.setTablename(originaltablename);
                headData.setTime(DateFormatThreadLocal.ymdhms.get().format(new Date()));

                String targetTableno = targetTable.getTableno();
                String targetTableno1 = targetTable.getTableno();
                String  targetTablename = "";
                if (targetTable.getTablename()!=null && !"".equals(targetTable.getTablename())){
                    if (targetTable.getFatherid()!=0){
                        targetTableno = targetTableno.substring(0,targetTableno.indexOf("-"));
                        targetTablename = "-"+ languageDicService.baseDataTranslate(language.getLanguageid(),"table",targetTable.getTableid(),targetTable.getTablename())+targetTableno1.substring(targetTableno1.indexOf("-"));
                    }else{
                        targetTablename = "-"+ languageDicService.baseDataTranslate(language.getLanguageid(),"table",targetTable.getTableid(),targetTable.getTablename());
                    }
                }

                headData.setTargettableno(targetTableno);
                headData.setTargettablename(targetTablename);


                headData.setEpno(userinfo.getAccount());
                headData.setEpname(userinfo.getEpname());

                // 菜品名称,做法翻译
                restoreDishesnames(billdetailedlists, originalDishesnames);
                translatedishes(billdetailedlists,language);
                printCommonService.translateheadata(headData,language);
                //头部标题
                headData.setTaskname( languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TransferDishesNotice"));
                headData.setPostagename( languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TransferDishesNotice"));
                Printerinfo printerinfo = getTransferPrintinfo(billlist,billdetailedlists, printerdevice, userinfo, headData, "3",language);
                if (printerinfo != null) {
                    pinterinfos.add(printerinfo);
                }

            }
        }

        // Insert only when at least one printer produced a task, so an empty batch never reaches
        // the DAO.
        if (pinterinfos != null && pinterinfos.size() != 0) {
            printerinfoDao.insertBatch(pinterinfos);
        }

        return null;
    }


    /**
     * 取得转菜单打印信息
     *
     * @param billdetailedlists
     * @param printerDevice
     * @param userinfo
     * @param headData
     */
    public Printerinfo getTransferPrintinfo(Billlist billlist,List<Billdetailedlist> billdetailedlists, Printerdevice printerDevice, Userinfo userinfo, HeadData headData, String pitType,Language language) {
        // Builds one task for one printer. Only rows routed to this printer for pitType are kept.
        // Returns null when no row qualifies or when JSON serialization fails. An unmerged package
        // with no routed component is left off this printer's task.
        logger.info("多语言打印=====================转菜单任务");

        // 0:按菜品来区分打印机 1:按分类来区分打印机
        Parametersetting parametersetting = cacheService.getParameterSetting();
        // printType stays 0 when no parameter setting is cached. Each routing lookup passes
        // dishesid when it is 0 or rcid when it is 1, with -1 in the other slot.
        int printType = 0;
        if (parametersetting != null) {
            printType = parametersetting.getPrintertype();
        }

        Printerinfo printerinfo = new Printerinfo();
        // dishes and dictionary are reassigned for each row before they are read, so these initial
        // empty objects are never used.
        Dishes dishes = new Dishes();
        Dictionary dictionary = new Dictionary();
        List<DishesData> dishesDatas = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();

        //菜品名称翻译
        translatedishes(billdetailedlists,language);

        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            // Package rows (packageflag 1) are routed by their components. Other rows are routed
            // by their practices, or else by dish or category.
            if (billdetailedlist.getPackageflag()== 1) {
                DishesData dishesData = new DishesData();
                // A package row with no spell-food id is checked against its components. A
                // spell-food merged package skips all routing and template checks, so it is added
                // for every printer this method is called for.
                if (billdetailedlist.getSpellfooddetailedid() == null || billdetailedlist.getSpellfooddetailedid() == 0) {
                    boolean flag = false;
                    //查询套餐下菜品及做法
                    List<Billdetailedlist> billdetailedlists2 = billdetailedlistDao.getPackageDishes(billdetailedlist.getBilldetailedid());
                    //套餐已经删除
                    if (billdetailedlists2 == null || billdetailedlists2.size() == 0) {
                        continue;
                    }
                    // The first component with both a routing entry and a template is enough to
                    // print the whole package line. Components without routing are passed over.
                    for (Billdetailedlist billdetailedlist2 : billdetailedlists2) {
                        //菜品分类打单
                        Printerinfotypedishes printerinfotypedishes = printerinfotypedishesDao.getByDishesidGuidType(printerDevice.getPdguid(), printType == 0 ? billdetailedlist2.getDishesid() : -1, printType == 1 ? billdetailedlist2.getRcid() : -1, pitType);
                        if (printerinfotypedishes == null) {
                            continue;
                        }
                        //根据打印机取得关联的打印模板
                        Map<String, Object> getPrinterBillMap = new HashMap<>();
                        // The template is looked up with the routing entry's own guid and pitguid,
                        // not the device's. Routing pitguid "2" asks for pibguid "7" and pibguid58
                        // "47"; any other pitguid asks for "13" and "53".
                        getPrinterBillMap.put("pdguid", printerinfotypedishes.getGuid());
                        getPrinterBillMap.put("pitguid", printerinfotypedishes.getPitguid());
                        //获取模板类型
                        if ("2".equals(printerinfotypedishes.getPitguid())) {
                            getPrinterBillMap.put("pibguid", "7");
                            getPrinterBillMap.put("pibguid58", "47");
                        } else {
                            getPrinterBillMap.put("pibguid", "13");
                            getPrinterBillMap.put("pibguid58", "53");
                        }
                        Printerdevicetypebill printerdevicetypebill = printerdevicetypebillDao.getByGuidWithPitguid(getPrinterBillMap);
                        if (printerdevicetypebill != null) {
                            flag = true;
                            break;
                        }
                    }
                    //如果没有设置模板,不打印
                    if (!flag) {
                        // Only this package is left off; other lines for this printer are kept.
                        continue;
                    }

                    // For unmerged packages, the dish number comes from the dish master record and
                    // the unit name is taken untranslated from the dictionary entry. Non-package
                    // rows translate their unit name instead.
                    dishes = dishesDao.get(billdetailedlist.getDishesid());
                    dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                    dishesData.setDishesno(dishes.getDishesno());
                    // Names are chosen in this order: a package item gets a "|-" prefix; otherwise
                    // a renamed row (changnameflag 1) takes the name stored in Billdetailedtmp;
                    // otherwise the row's own, already translated, name is used. A renamed row
                    // with no tmp record leaves the name unset.
                    if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
                        dishesData.setDishesname("|-" + billdetailedlist.getDishesname());
                    } else if (billdetailedlist.getChangnameflag()==1){
                        Billdetailedtmp billdetailedtmp = billdetailedtmpDao.get(billdetailedlist.getBilldetailedid());
                        if (billdetailedtmp!=null) {
                            dishesData.setDishesname(billdetailedtmp.getDishesname());
                        }
                    }else {
                        dishesData.setDishesname(billdetailedlist.getDishesname());
                    }
                    dishesData.setDnname(dictionary.getDnname());
                } else {
                    // Spell-food rows use the row's own dish number and the localized text for
                    // message key "pot" as the unit, instead of a dictionary entry.
                    dishesData.setDishesno(billdetailedlist.getDishesno());
                    if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
                        dishesData.setDishesname("|-" + billdetailedlist.getDishesname());
                    } else if (billdetailedlist.getChangnameflag()==1){
                        Billdetailedtmp billdetailedtmp = billdetailedtmpDao.get(billdetailedlist.getBilldetailedid());
                        if (billdetailedtmp!=null) {
                            dishesData.setDishesname(billdetailedtmp.getDishesname());
                        }
                    }else {
                        dishesData.setDishesname(billdetailedlist.getDishesname());
                    }
                    dishesData.setDnname( languageDicService.getMessageSourceName("pot","锅"));
                }
                // Price and amount are fixed at "0", and every other text field is blank except
                // the topping/practice/remark text from printTopPraRemark.
                dishesData.setCount(billdetailedlist.getCount());
                dishesData.setPrice("0");
                dishesData.setAmount("0");
                dishesData.setDetailstatus("");
                dishesData.setPracticeName(printTopPraRemark(language, billdetailedlist));
                dishesData.setRemark("");
                dishesData.setRcname("");
                dishesData.setFreestatus("");
                dishesData.setCountalias("");
                dishesData.setScourcetableno("");
                dishesDatas.add(dishesData);
            } else {
                //有做法时只按做法打印机取模板
                if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                    // Practice ids are read from the string form of getPracticeid(), split on
                    // commas. The first practice with a routing entry for this device, dish and
                    // pitType decides the template.
                    String[] practiceids = String.valueOf(billdetailedlist.getPracticeid()).split(",");
                    Printerinfotypedishespractice printerinfotypedishespractice = null;
                    for (String prc : practiceids) {
                        printerinfotypedishespractice = printerinfotypedishespracticeDao.getByPracticeidGuidType(printerDevice.getPdguid(), Integer.valueOf(prc), billdetailedlist.getDishesid(), pitType);
                        if (printerinfotypedishespractice != null) {
                            break;
                        }
                    }
                    // When a row has practices but none of them is routed to this device, the row
                    // is dropped, even if its dish or category is routed here.
                    if (printerinfotypedishespractice!=null) {
                        //根据打印机取得关联的打印模板
                        Map<String, Object> getPrinterBillMap = new HashMap<>();
                        getPrinterBillMap.put("pdguid", printerinfotypedishespractice.getGuid());
                        getPrinterBillMap.put("pitguid", printerinfotypedishespractice.getPitguid());
                        if ("2".equals(printerinfotypedishespractice.getPitguid())) {
                            getPrinterBillMap.put("pibguid", "7");
                            getPrinterBillMap.put("pibguid58", "47");
                        } else {
                            getPrinterBillMap.put("pibguid", "13");
                            getPrinterBillMap.put("pibguid58", "53");
                        }
                        Printerdevicetypebill printerdevicetypebill = printerdevicetypebillDao.getByGuidWithPitguid(getPrinterBillMap);
                        if (printerdevicetypebill == null) {
                            continue;
                        }

                        DishesData dishesData = new DishesData();
                        dishes = dishesDao.get(billdetailedlist.getDishesid());
                        dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                        dishesData.setDishesno(dishes.getDishesno());
                        if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
                            dishesData.setDishesname("|-" + billdetailedlist.getDishesname());
                        } else if (billdetailedlist.getChangnameflag()==1){
                            Billdetailedtmp billdetailedtmp = billdetailedtmpDao.get(billdetailedlist.getBilldetailedid());
                            if (billdetailedtmp!=null) {
                                dishesData.setDishesname(billdetailedtmp.getDishesname());
                            }
                        }else {
                            dishesData.setDishesname(billdetailedlist.getDishesname());
                        }
                        dishesData.setCount(billdetailedlist.getCount());
                         // The unit name is translated through dictionary base data into the
                         // printer's language.
                         dishesData.setDnname(languageDicService.baseDataTranslate(language.getLanguageid(),"dictionary",dictionary.getDnid(),dictionary.getDnname()));
                        dishesData.setPracticeName(printTopPraRemark(language, billdetailedlist));
                        dishesData.setRemark("");
                        dishesData.setPrice("0");
                        dishesData.setAmount("0");
                        dishesData.setDetailstatus("");
                        dishesData.setRcname("");
                        dishesData.setFreestatus("");
                        dishesData.setCountalias("");
                        dishesData.setScourcetableno("");
                        dishesDatas.add(dishesData);
                    }

                } else { //缺省或者=0
                    //菜品分类打单
                    Printerinfotypedishes printerinfotypedishes = printerinfotypedishesDao.getByDishesidGuidType(printerDevice.getPdguid(), printType == 0 ? billdetailedlist.getDishesid() : -1, printType == 1 ? billdetailedlist.getRcid() : -1, pitType);
                    if (printerinfotypedishes == null) {
                        continue;
                    }

                    //根据打印机取得关联的打印模板
                    Map<String, Object> getPrinterBillMap = new HashMap<>();
                    getPrinterBillMap.put("pdguid", printerinfotypedishes.getGuid());
                    getPrinterBillMap.put("pitguid", printerinfotypedishes.getPitguid());
                    if ("2".equals(printerinfotypedishes.getPitguid())) {
                        getPrinterBillMap.put("pibguid", "7");
                        getPrinterBillMap.put("pibguid58", "47");
                    } else {
                        getPrinterBillMap.put("pibguid", "13");
                        getPrinterBillMap.put("pibguid58", "53");
                    }
                    Printerdevicetypebill printerdevicetypebill = printerdevicetypebillDao.getByGuidWithPitguid(getPrinterBillMap);
                    if (printerdevicetypebill == null) {
                        continue;
                    }

                    DishesData dishesData = new DishesData();
                    dishes = dishesDao.get(billdetailedlist.getDishesid());
                    dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                    dishesData.setDishesno(dishes.getDishesno());
                    if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
                        dishesData.setDishesname("|-" + billdetailedlist.getDishesname());
                    } else if (billdetailedlist.getChangnameflag()==1){
                        Billdetailedtmp billdetailedtmp = billdetailedtmpDao.get(billdetailedlist.getBilldetailedid());
                        if (billdetailedtmp!=null) {
                            dishesData.setDishesname(billdetailedtmp.getDishesname());
                        }
                    }else {
                        dishesData.setDishesname(billdetailedlist.getDishesname());
                    }
                    dishesData.setCount(billdetailedlist.getCount());
                    //语言包替换
                   dishesData.setDnname(languageDicService.baseDataTranslate(language.getLanguageid(),"dictionary",dictionary.getDnid(),dictionary.getDnname()));
                    dishesData.setPracticeName(printTopPraRemark(language, billdetailedlist));
                    dishesData.setRemark("");
                    dishesData.setPrice("0");
                    dishesData.setAmount("0");
                    dishesData.setDetailstatus("");
                    dishesData.setRcname("");
                    dishesData.setFreestatus("");
                    dishesData.setCountalias("");
                    dishesData.setScourcetableno("");
                    dishesDatas.add(dishesData);
                }
            }
        }

        // An empty list means nothing was routed to this device, so no task is created and the
        // caller skips it.
        if (dishesDatas == null || dishesDatas.size() == 0) {
            return null;
        }
        printerinfo.setPdguid(printerDevice.getPdguid());
        // bypdguid takes the device's getBypdid() when that is non-null and non-empty; otherwise
        // it takes a fixed constant GUID string.
        printerinfo.setBypdguid(printerDevice.getBypdid() != null && !"".equals(printerDevice.getBypdid()) ? printerDevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
        //设置模板guid为打印转菜单
        printerinfo.setPitguid("5");

        // These template values match the ones setTransferDishesPrinterinfo used to find this
        // device's template: pitguid "5", and pibguid "56" or "16" by papertype.
        if (printerDevice.getPapertype() == 58) {
            printerinfo.setPibguid("56");
        }else {
            printerinfo.setPibguid("16");
        }
        printerinfo.setPrintercount(1);
        // A fresh random UUID for each call puts each printer's task in its own group.
        String guidid = IdUtil.randomUUID();
        printerinfo.setTaskgroup(guidid);
        // The sender is the device's computer IP, stored with status 0, one copy and the current
        // time.
        printerinfo.setSenderguid(printerDevice.getComputerip());
        printerinfo.setInfogroupname("");
        printerinfo.setStatus(0);
        printerinfo.setCreatedate(new Date());

        String headdataStr = "";
        String dishesdataStr = "";
        try {
            // Serializing here fixes the header content for this task. Later changes the caller
            // makes to the shared HeadData do not affect it.
            headdataStr = mapper.writeValueAsString(headData);
            dishesdataStr = mapper.writeValueAsString(dishesDatas);

        } catch (JsonProcessingException e) {
            // A serialization failure returns null, which the caller treats as no task.
            return null;
        }
        printerinfo.setHeaddata(headdataStr);
        printerinfo.setDishesdata(dishesdataStr);
        // Ties the task to the bill through its bill number.
        printerinfo.setBiz_id(billlist.getBillno());

        return printerinfo;
    }


    /**
     * Builds the extra text shown under a dish line: toppings, then practice names, then the
     * remark. For example, toppings "Egg" x1 (order 2) and "Cheese" x3 (order 1) give
     * "(Cheesex3)(Egg)", followed by the practice and remark text when present.
     */
    private String printTopPraRemark(Language language,Billdetailedlist billdetailedlist){

        String topname = "";
        if (billdetailedlist.getToppingflag()==1) {
            // The topping rows are loaded and stored on the bill row itself, so the row still
            // carries them after this call.
            billdetailedlist.setToppings(billdetailedToppingDao.getToppingByItem(billdetailedlist.getBilldetailedid()));
            List<BilldetailedTopping> billdetailedToppings = billdetailedlist.getToppings();

            //获取加料数据
            List<Topping> toppings = new ArrayList<>();
            for (BilldetailedTopping billdetailedTopping : billdetailedToppings) {
                // Each topping's sort order comes from the record fetched by menu, topping id,
                // dish id and the cached new-dish flag. Its displayed name and number are
                // overwritten from the bill's topping row.
                Map<String,Object> getTopMap = new HashMap<>();
                getTopMap.put("menuId",billdetailedlist.getMenuid());
                getTopMap.put("tpId", billdetailedTopping.getTpid());
                getTopMap.put("useNewDishFlag", cacheService.useNewDishFlag());
                getTopMap.put("dishesId",billdetailedlist.getDishesid());
                Topping topping = toppingDao.get(getTopMap);
                // Counts above 1 append "x" and the count: "Cheese" with count 3 becomes
                // "Cheesex3". A count of 1 or less shows the bare name.
                if (billdetailedTopping.getCount()>1){
                    topping.setTpname(billdetailedTopping.getTpname() + "x" + billdetailedTopping.getCount() );
                }else{
                    topping.setTpname(billdetailedTopping.getTpname() );
                }
                topping.setTpno(billdetailedTopping.getTpno());
                toppings.add(topping);
            }

            //排序
            toppings.sort(Comparator.comparing(Topping::getOrder).thenComparing(Topping::getTpno));

            for (Topping t : toppings) {
                topname = topname + "(" + t.getTpname() + ")";
            }
        }

        String practicename = "";
        String dishesPraName = "";
        // Practice text is requested only when getPracticeid() is not 0. printService formats it
        // for the language with the "【practice】" label.
        if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
            //有做法
            practicename =printService.getpraticenames(String.valueOf(billdetailedlist.getPracticeid()), language,"【practice】");
        }
        // The whole-bill note and the row remark are combined by ComputeUtil.wholeNote. An empty
        // combination gives no remark text; otherwise printService formats it for the language.
        String remark = "".equals(ComputeUtil.wholeNote(billdetailedlist.getWholenote(),billdetailedlist.getRemark())) ?"":printService.getRemarkNames(language,ComputeUtil.wholeNote(billdetailedlist.getWholenote(),billdetailedlist.getRemark()));
        return topname+practicename+remark;
    }


    /**
     * Copies names back by index. The name list was taken from this same list, so both have the
     * same length and order. When the row list was null, the name list is empty and nothing is
     * copied.
     */
    private void restoreDishesnames(List<Billdetailedlist> billdetailedlists, List<String> dishesnames) {
        for (int i = 0; i < dishesnames.size(); i++) {
            billdetailedlists.get(i).setDishesname(dishesnames.get(i));
        }
    }


    /**
     * Translates each row in place for the given language. The dish name and report-category name
     * go through base-data translation, and practicename is rebuilt from the practice ids. A null
     * or empty list returns at once.
     */
    void translatedishes(List<Billdetailedlist> billdetailedlists,Language language) {
        if (billdetailedlists == null || billdetailedlists.size() <= 0) {
            return;

        }

        for (Billdetailedlist billdetailedlist : billdetailedlists){
            // Practice ids that practiceDao does not find are skipped without adding a comma. For
            // example, ids "3,9" where only 3 exists give just the translated name of practice 3.
            String[] practiceids = String.valueOf(billdetailedlist.getPracticeid()).split(",");
            String praticenames = "";
            for (String prc : practiceids) {
                Practice practice= practiceDao.get(Integer.valueOf(prc));
                if (practice!=null) {
                    if ("".equals(praticenames)) {
                        praticenames = praticenames + languageDicService.baseDataTranslate(language.getLanguageid(),"practice",Integer.valueOf(prc),practice.getPracticename());
                    } else {
                        praticenames = praticenames +","+ languageDicService.baseDataTranslate(language.getLanguageid(),"practice",Integer.valueOf(prc),practice.getPracticename());
                    }

                }
            }
            billdetailedlist.setDishesname(languageDicService.baseDataTranslate(language.getLanguageid(),"dishes",billdetailedlist.getDishesid(),billdetailedlist.getDishesname()));
            // practicename is always replaced, including with an empty string when no practice was
            // found.
            billdetailedlist.setPracticename(praticenames);
            billdetailedlist.setRcname(languageDicService.baseDataTranslate(language.getLanguageid(),"reportcategory",billdetailedlist.getRcid(),billdetailedlist.getRcname()));


        }

    }

}
