/*
 * Lists and reprints failed print jobs from two sources: local printer-info rows (printerType "1")
 * and order records read through feieDao (printerType "2"). getExceptionalPrinters merges both
 * into one list of ExceptionalPrinterinfo, keeping local rows only when iscanprint accepts them.
 * reprinting and reprintinginfo take a JSON body with printerinfoid and printerType. For type 1
 * they load the stored row, pick a language with getPrintLanguage, mark the header with
 * setSupplement2Print and insert a copy with status 0; type 2 is passed to
 * feiePrinterService.rePrinter. Every public method returns a map with "code" ("0" on success) and
 * "msg", a one-key map whose key is the message text.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.FeiePrintStatusReq;
import com.norsavan.bean.HeadData;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.feie.FeieDao;
import com.norsavan.model.ExceptionalPrinterinfo;
import com.norsavan.model.ExceptionalPrintinfo;
import com.norsavan.model.Language;
import com.norsavan.model.PrinterDishesdetail;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerinfo;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintExceptionService;
import com.norsavan.service.feie.IFeiePrinterService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose fields are only injected collaborators; each request works on its own
 * local variables.
 */
@Service
public class PrintExceptionServiceImpl  implements PrintExceptionService {

    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private LanguageDao languageDao;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private FeieDao feieDao;

    /**
     * 异常打印机数据
     * @param reqJson
     */
    public Map<String,Object> getExceptionalPrinters(String reqJson){
        // datatype stays 0 when the body is empty; fastjson's getIntValue also yields 0 when the
        // key is missing.
        int datatype = 0;
        if(!StringUtils.isEmpty(reqJson)){//如果body非空则取出datatype参数
            datatype = JsonParse.parseObject(reqJson, JSONObject.class).getIntValue("datatype");
        }
        Map<String, Object> resultMap = new HashMap<>();
        String title="";
        List<ExceptionalPrinterinfo> exceptionalPrinterinfos = new ArrayList<>();
        // The DAO receives -1 when datatype is 0 and 0 for any other datatype; the value 1 is used
        // below for the supplementary records, and what each code selects is decided by the DAO
        // query.
        List<ExceptionalPrintinfo> printerinfoList = printerinfoDao.getExceptionalPrinters(datatype == 0 ? -1 : 0);
        // Reassigning to a freshly collected list gives a list that accepts the addAll below.
        printerinfoList = printerinfoList.stream().filter(i -> iscanprint(i)).collect(Collectors.toList());

        // Supplementary records are queried only for datatype 1 and only when the first query left
        // at least one row, so an empty first result skips them entirely.
        if(datatype == 1 && !Utils.isListNull(printerinfoList)){
            //查询补打信息
            List<ExceptionalPrintinfo> exceptionalPrintInfos = printerinfoDao.getExceptionalPrinters(1);
            exceptionalPrintInfos = exceptionalPrintInfos.stream().filter(i -> iscanprint(i)).collect(Collectors.toList());
            if(!Utils.isListNull(exceptionalPrintInfos)){ printerinfoList.addAll(exceptionalPrintInfos);}
        }
        if(printerinfoList != null && printerinfoList.size() > 0) {
            for (ExceptionalPrintinfo printerinfo : printerinfoList) {
                ExceptionalPrinterinfo exceptionalPrinterinfo = new ExceptionalPrinterinfo();
                exceptionalPrinterinfo.setPrinterinfoid(printerinfo.getPrinterinfoid());
                exceptionalPrinterinfo.setPrintname(printerinfo.getPrintername());
                if (!"".equals(printerinfo.getHeaddata()) && printerinfo.getHeaddata() != null) {
                    //头部数据，设置printTitle
                    Map<String, Object> repMap = JsonParse.parseObject(printerinfo.getHeaddata(), Map.class);
                    if (repMap != null) {
                        // The title comes from zdremark only when postagename equals that one
                        // fixed label and zdremark is non-empty; otherwise postagename is used.
                        // The title is wrapped in 《》 either way, and the shared title variable is
                        // reassigned on every pass.
                        if ("出品单".equals(repMap.get("postagename")) && !"".equals(repMap.get("zdremark")) && repMap.get("zdremark") != null) {
                            title = "《" + repMap.get("zdremark").toString() + "》";
                            exceptionalPrinterinfo.setPrinttitle(title);
                        } else {
                            title = "《" + repMap.get("postagename").toString() + "》";
                            exceptionalPrinterinfo.setPrinttitle(title);
                        }
                        if(repMap.get("time")!=null&&!"".equals(repMap.get("time"))){
                            // Keeps everything from the eleventh character on; for a value laid
                            // out as yyyy-MM-dd HH:mm:ss that is a leading space plus the time of
                            // day.
                            exceptionalPrinterinfo.setTime(repMap.get("time").toString().substring(10));
                        }
                        // Table label rules: both fields empty leaves it unset, only tableno gives
                        // tableno, only tablename gives tablename, both give "tableno-tablename",
                        // e.g. "A1" and "Hall" become "A1-Hall".
                        if("".equals(repMap.get("tablename")) || repMap.get("tablename") == null){
                            if(repMap.get("tableno") == null || "".equals(repMap.get("tableno"))){
                            }else {
                                exceptionalPrinterinfo.setTablename(repMap.get("tableno").toString());
                            }
                        }else{

                            if(repMap.get("tableno") == null || "".equals(repMap.get("tableno"))){
                                exceptionalPrinterinfo.setTablename(repMap.get("tablename").toString());
                            }else{
                                exceptionalPrinterinfo.setTablename(repMap.get("tableno")+"-"+repMap.get("tablename").toString());
                            }
                        }

                        // When tableno and tablename are equal and non-empty, the combined label
                        // is replaced by the single value, so "5" and "5" show as "5" instead of
                        // "5-5".
                        if(repMap.get("tablename") != null && repMap.get("tablename").equals(repMap.get("tableno")) && !"".equals(repMap.get("tablename")) && repMap.get("tableno") != null && !"".equals(repMap.get("tableno"))){
                            exceptionalPrinterinfo.setTablename(repMap.get("tablename").toString());
                        }

                    }
                }
                //打印菜品详情
                List<PrinterDishesdetail> printerDishesdetails = new ArrayList<>();
                // Each element of the dishes JSON array must carry dishesname, count and dnname;
                // each value is copied as its toString form.
                if (!"".equals(printerinfo.getDishesdata()) && printerinfo.getDishesdata() != null) {
                    List<Map<String, Object>> listdishes = JsonParse.parseObject(printerinfo.getDishesdata(), List.class);
                    if (listdishes != null && listdishes.size() > 0) {
                        for (Map<String, Object> o : listdishes) {
                            PrinterDishesdetail printerDishesdetail = new PrinterDishesdetail();
                            printerDishesdetail.setDishesname(o.get("dishesname").toString());
                            printerDishesdetail.setCount(o.get("count").toString());
                            printerDishesdetail.setDnname(o.get("dnname").toString());
                            printerDishesdetails.add(printerDishesdetail);
                        }
                    }

                }
                exceptionalPrinterinfo.setPrinterDishesdetails(printerDishesdetails);
                // Type "1" tells the reprint methods to treat printerinfoid as a local
                // printer-info row.
                exceptionalPrinterinfo.setPrinterType("1");
                exceptionalPrinterinfos.add(exceptionalPrinterinfo);

            }
        }
        //查询飞鹅打印机单据异常信息
        List<FeiePrintStatusReq> feiePrintStatusReqs = feieDao.queryExceptionOrder();
        // Each order record becomes an entry of type "2", whose printerinfoid is the record id
        // that reprinting later hands to feiePrinterService.
        if(feiePrintStatusReqs != null){
            for (FeiePrintStatusReq req : feiePrintStatusReqs) {
                ExceptionalPrinterinfo exceptionalPrinterinfo = new ExceptionalPrinterinfo();
                exceptionalPrinterinfo.setPrintname(req.getFdc_printersn());
                String orderSn = req.getFdc_orderNo();
                // The order number is split on "#" and used only when it has exactly two parts:
                // "T3#12" gives the fixed prefix plus " #12" as title and "T3" as table. "T3" or
                // "a#b#c" give the prefix alone and an empty table name.
                exceptionalPrinterinfo.setPrinttitle("送餐单" + (orderSn.split("#").length == 2 ? " #" +orderSn.split("#")[1] : ""));
                exceptionalPrinterinfo.setTablename(orderSn.split("#").length == 2 ? orderSn.split("#")[0] : "");
                exceptionalPrinterinfo.setTime(req.getFdd_printTime());

                // The Long id is narrowed to int to fit the shared printerinfoid field.
                exceptionalPrinterinfo.setPrinterinfoid(req.getFdi_id().intValue());
                exceptionalPrinterinfo.setPrinterType("2");

                //打印菜品详情
                List<PrinterDishesdetail> printerDishesdetails = new ArrayList<>();
                if (!"".equals(req.getFdc_dishesDetails()) && req.getFdc_dishesDetails() != null) {
                    List<Map<String, Object>> listdishes = JsonParse.parseObject(req.getFdc_dishesDetails(), List.class);
                    if (listdishes != null && listdishes.size() > 0) {
                        for (Map<String, Object> o : listdishes) {
                            PrinterDishesdetail printerDishesdetail = new PrinterDishesdetail();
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
        // Double-brace initialisation creates an anonymous HashedMap subclass holding one key, the
        // message text, mapped to null.
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!",null);
        }});
        resultMap.put("list", exceptionalPrinterinfos);
        return resultMap;
    }

    /**
     * Returns true only when pibguid equals one of the twenty listed strings, split across two
     * groups of ten; any other value leaves the record out of the listing.
     */
    public boolean iscanprint(ExceptionalPrintinfo printerinfo){
        boolean result = false;
        //仅以下pibguid的打印记录可列出
        if(printerinfo.getPibguid().equals("7") || printerinfo.getPibguid().equals("8") || printerinfo.getPibguid().equals("9") || printerinfo.getPibguid().equals("10") || printerinfo.getPibguid().equals("12") || printerinfo.getPibguid().equals("13") || printerinfo.getPibguid().equals("27") || printerinfo.getPibguid().equals("28") || printerinfo.getPibguid().equals("14") || printerinfo.getPibguid().equals("15")){
            result = true;
        }
        if(printerinfo.getPibguid().equals("47") || printerinfo.getPibguid().equals("48") || printerinfo.getPibguid().equals("49") || printerinfo.getPibguid().equals("50") || printerinfo.getPibguid().equals("52") || printerinfo.getPibguid().equals("53") || printerinfo.getPibguid().equals("67") || printerinfo.getPibguid().equals("68") || printerinfo.getPibguid().equals("54") || printerinfo.getPibguid().equals("55")){
            result = true;
        }
        return result;
    }

    @Autowired
    private IFeiePrinterService feiePrinterService;

    /**
     * 补打小票
     * @param reqJson
     * @return resultMap
     */
    public Map<String,Object> reprinting(String reqJson){
        Map<String, Object> resultMap = new HashMap<>();
        // An empty string here means the body was empty or had no printerinfoid.
        String printerinfoid = parameterValidate(reqJson);
        if (StringUtils.isEmpty(printerinfoid)) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Printrecorddoesnotexist!", null);
            }});
            return resultMap;
        }
        JSONObject json = JSONObject.parseObject(reqJson);
        // A missing printerType or "1" selects the local printer-info path; "2" selects the
        // order-record path.
        if(StringUtils.isEmpty(json.getString("printerType")) || "1".equalsIgnoreCase(json.getString("printerType"))) {
            Printerinfo printerinfo;
            Language language = new Language();
            // Parsing through Double accepts both "12" and "12.0" and truncates to 12.
            printerinfo = printerinfoDao.getByPrinterinfoid(Double.valueOf(printerinfoid).intValue());
            if (printerinfo != null) {
                language = getPrintLanguage(language, printerinfo);
                // Round-tripping the header through HeadData rewrites the stored JSON with only
                // the fields HeadData serialises.
                HeadData headData = JsonParse.parseObject(printerinfo.getHeaddata(), HeadData.class);
                printerinfo.setHeaddata(JsonParse.fastToJson(headData));
                // The original row is updated with status -2 and a fresh date before the
                // supplement marker is added, so it keeps its unmarked header.
                printerinfo.setStatus(-2);
                printerinfo.setCreatedate(new Date());
                printerinfoDao.update(printerinfo);
                // The same object is then marked, set to status 0 and inserted; marking it before
                // the update would also write the marker onto the original row.
                setSupplement2Print(language, headData);
                printerinfo.setHeaddata(JsonParse.fastToJson(headData));
                printerinfo.setStatus(0);
                printerinfoDao.insert(printerinfo);
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {{
                    put("Successfuloperation!", null);
                }});
            } else {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Thedocumenthasbeenreprinted", null);
                }});
            }
        }else if("2".equalsIgnoreCase(json.getString("printerType"))){
            try {
                // Long.valueOf rejects "12.0"; the resulting NumberFormatException lands in the
                // catch below like any failure from rePrinter.
                feiePrinterService.rePrinter(Long.valueOf(json.getString("printerinfoid")));
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {{
                    put("Successfuloperation!", null);
                }});
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, from parsing or from rePrinter, is reported as a missing print
                // record.
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Printrecorddoesnotexist!", null);
                }});
            }
        }
        return resultMap;
    }

    /**
     * 补打小票
     * @param reqJson
     * @return resultMap
     */
    public Map<String,Object> reprintinginfo(String reqJson){
        // Works like reprinting, with three differences: it loads the row through
        // getByPrinterinfoidforreport, it raises repairnum on the original instead of setting
        // status -2, and it stamps the new date only on the inserted copy.
        Map<String, Object> resultMap = new HashMap<>();
        String printerinfoid = parameterValidate(reqJson);
        if (StringUtils.isEmpty(printerinfoid)) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Printrecorddoesnotexist!", null);
            }});
            return resultMap;
        }
        JSONObject json = JSONObject.parseObject(reqJson);
        if(StringUtils.isEmpty(json.getString("printerType")) ||  "1".equalsIgnoreCase(json.getString("printerType"))) {
            Printerinfo printerinfo;
            Language language = new Language();
            printerinfo = printerinfoDao.getByPrinterinfoidforreport(Double.valueOf(printerinfoid).intValue());
            if (printerinfo != null) {
                language = getPrintLanguage(language, printerinfo);
                HeadData headData = JsonParse.parseObject(printerinfo.getHeaddata(), HeadData.class);
                printerinfo.setHeaddata(JsonParse.fastToJson(headData));
                // E.g. repairnum 2 becomes 3 on the original; the inserted copy is the same
                // object, so it also carries 3.
                printerinfo.setRepairnum(printerinfo.getRepairnum() + 1);
                printerinfoDao.updaterepairnum(printerinfo);
                setSupplement2Print(language, headData);
                printerinfo.setHeaddata(JsonParse.fastToJson(headData));
                printerinfo.setStatus(0);
                printerinfo.setCreatedate(new Date());
                printerinfoDao.insert(printerinfo);
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {{
                    put("Successfuloperation!", null);
                }});
            } else {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Thedocumenthasbeenreprinted", null);
                }});
            }
        }else if("2".equalsIgnoreCase(json.getString("printerType"))){
            try {
                feiePrinterService.rePrinter(Long.valueOf(json.getString("printerinfoid")));
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {{
                    put("Successfuloperation!", null);
                }});
            } catch (Exception e) {
                e.printStackTrace();
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Printrecorddoesnotexist!", null);
                }});
            }
        }
        return resultMap;
    }

    /**
     * Appends the localised "(supplement)" text, looked up for the device language and country, to
     * postagename and zdremark. A field is skipped when it is empty or already contains "补" or
     * "supplement", so repeated reprints do not stack suffixes.
     */
    private void setSupplement2Print(Language language, HeadData headData) {
        if (!StringUtils.isEmpty(headData.getPostagename()) && !headData.getPostagename().contains("补") && !headData.getPostagename().contains("supplement")) {
            headData.setPostagename(headData.getPostagename() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(supplement)"));
        }
        if (!StringUtils.isEmpty(headData.getZdremark()) && !headData.getZdremark().contains("补") && !headData.getZdremark().contains("supplement")) {
            headData.setZdremark(headData.getZdremark() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(supplement)"));
        }
    }

    /**
     * 小票补打接单
     * @param bizContent
     * @return resultMap
     */
    public Map<String,Object> exceptionPrintReceive(String bizContent){
        // Marks records as received; printerinfoid may be a comma-separated list.
        Map<String, Object> resultMap = new HashMap<>();
        String printerinfoid = parameterValidate(bizContent);
        if (StringUtils.isEmpty(printerinfoid)) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Printrecorddoesnotexist!", null);
            }});
            return resultMap;
        }
        // "3,7,9" becomes ["3","7","9"], handed to the DAO as strings; a single JSON number 3
        // arrives as "3".
        List<String> printerinfoids = Arrays.asList(printerinfoid.split(","));
        printerinfoDao.exceptionReceive(printerinfoids);

        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resultMap;
    }

    /**
     * 异常打印机记录删除
     * @param reqMap
     * @return resultMap
     */
    public Map<String,Object> deleteExceptionalPrinters(Map<String, Object> reqMap){
        // Success is preset. Only a missing printerinfoidlist key changes it to code 4016, and an
        // empty list returns success without calling the DAO.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        if(reqMap.get("printerinfoidlist") == null){
            resultMap.put("code", "4016");
            resultMap.put("msg", new HashedMap() {{
                put("requestparametererror", null);
            }});
            return resultMap;
        }
        // Unchecked cast: the real element types depend on how the caller built reqMap.
        List<Integer> printerinfoidlist = (List<Integer>)reqMap.get("printerinfoidlist");
        if(!Utils.isListNull(printerinfoidlist)){
            printerinfoDao.deleteExceptionalPrinters(printerinfoidlist);
        }
        return resultMap;
    }
        /**
         * Returns printerinfoid as its toString form (number 5 and string "5" both give "5"), or
         * "" when the body is empty or the key is absent; the body is parsed twice, once to test
         * and once to read.
         */
        String parameterValidate(String reqJson ) {
        if (!StringUtils.isEmpty(reqJson)) {

            if (JsonParse.parseObject(reqJson, JSONObject.class).get("printerinfoid") != null) {
                return JsonParse.parseObject(reqJson, JSONObject.class).get("printerinfoid").toString();
            }
        }
        return "";
    }

    /**
     * Resolves the language through the device found by pdguid and that device's langid. zh/CN
     * with id 1 is the fallback when either lookup returns null; the passed-in object is filled
     * only when the device is missing, and is otherwise replaced.
     */
    private Language getPrintLanguage(Language language, Printerinfo printerinfo) {
        Printerdevice printerdevice = printerdeviceDao.get(printerinfo.getPdguid());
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
        return language;
    }
}
