/*
 * Turns report data files downloaded from OSS into printer jobs: printReportInfo checks reportType
 * and fileOSSUrl, then hands the request to one method per report kind. Most of those methods read
 * one named section of the downloaded JSON and lay its rows out as fixed-width text, with gaps
 * from ComputeUtil.getBlank and labels from LanguageDicService. They then insert one Printerinfo
 * row for each binding whose device matches the caller's computerIp and has localorremoteflag 1.
 * The reprint path instead rebuilds a Billlist with payments, discounts, dishes and toppings from
 * the file and passes them to PreCheckPrintService. The returned/gift detail path builds
 * BackInfoReportBean rows for PrintService. Results are maps holding a code of "0" or "1" and a
 * msg map whose single key is the message.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.norsavan.bean.BackInfoReportBean;
import com.norsavan.bean.BackInfoReportReq;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.OSSUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.PrintUtils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Bill;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.Payment;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PreCheckPrintService;
import com.norsavan.service.PrintCommonService;
import com.norsavan.service.PrintReportService;
import com.norsavan.service.PrintService;
import com.norsavan.service.UserinfoService;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service whose fields are all injected collaborators plus a static logger, so every
 * request works only on locals. The same instance can therefore serve calls from several threads
 * without sharing per-report state.
 */
@Service
public class PrintReportServiceImpl implements PrintReportService {

    /**
     * The logger is keyed to the PrintReportService interface rather than this class, so its
     * output appears under the interface's category.
     */
    private static Logger logger = LoggerFactory.getLogger(PrintReportService.class);

    @Autowired
    private CacheService cacheService;

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;

    @Autowired
    private PrinterdeviceDao printerdeviceDao;

    @Autowired
    private LanguageDao languageDao;

    @Autowired
    private LanguageDicService languageDicService;

    @Autowired
    private PrintCommonService printCommonService;

    @Autowired
    private PrinterinfoDao printerinfoDao;

    @Autowired
    private PaymentDao paymentDao;

    @Autowired
    private CarryOverDateService carryOverDateService;

    @Autowired
    private PreCheckPrintService preCheckPrintService;

    @Autowired
    private UserinfoDao userinfoDao;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private UserinfoService userinfoService;


    @Autowired
    private BilllistService billlistService;

    @Autowired
    private BillDao billDao;

    @Autowired
    private PrintService printService;

    /**
     * 打印报表（omp具体参数调用）
     * @param reqMap
     * @return
     */
    public Map<String,Object> printReportInfo(Map<String,Object> reqMap) {
        // Starts from a success result that later checks overwrite. Throughout this class the
        // message text travels as the single key of an anonymous HashedMap with a null value, not
        // as a plain string.
        Map<String,Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{put("Successfuloperation!", null); }});
        // A missing reportType becomes 0 and is rejected as unrecognized. A present value is read
        // through toString and Integer.valueOf, so it must be numeric text.
        int reportType = reqMap.get("reportType")==null?0:Integer.valueOf(reqMap.get("reportType").toString());
        if (reportType == 0) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{put("Unrecognizedrequest", null); }});
            return resultMap;
        }

        // Rejecting an empty or absent fileOSSUrl here means every report method reached through
        // this dispatcher can call toString on it without a null check of its own.
        if (reqMap.get("fileOSSUrl") == null || reqMap.get("fileOSSUrl").toString().isEmpty()) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{put("Printingfailed.Pleasepassinthedatafileaddress", null); }});
            return resultMap;
        }
        // Only the listed report types are routed. Any other value, for example 7 or 12, falls
        // into default and returns the untouched success map without printing anything.
        switch (reportType) {
            case 1:// 账单查询列表
                resultMap = printBillListReport(reqMap);
                break;
            // Types 2, 3 and 4 all go to printPreCheckOutReport, which reads its own sub-type from
            // reportQuery.type to choose between pre-checkout slip, checkout slip and invoice.
            case 2:// 补打单据
                resultMap = printPreCheckOutReport(reqMap);
                break;
            case 3:// 补打单据
                resultMap = printPreCheckOutReport(reqMap);
                break;
            case 4:// 补打单据
                resultMap = printPreCheckOutReport(reqMap);
                break;
            case 5:// 营业日报列表
                resultMap = printBusinessDailyReport(reqMap);
                break;
            case 6:// 菜品销售统计
                resultMap = printDishSalesStatisticsReport(reqMap);
                break;
            // Types 8 and 10 share the statistics printer and types 9 and 11 share the detail
            // printer. Inside each method, reportQuery's printtype or committype decides between
            // returned and gifted dishes.
            case 8:// 退菜/赠菜统计
                resultMap = printBackDishSalesStatisticsReport(reqMap);
                break;
            case 9:// 退菜/赠菜明细
                resultMap = printBackOrFreeDishesInfoReport(reqMap);
                break;
            case 10:// 退菜/赠菜统计
                resultMap = printBackDishSalesStatisticsReport(reqMap);
                break;
            case 11:// 退菜/赠菜明细
                resultMap = printBackOrFreeDishesInfoReport(reqMap);
                break;
            default:
                break;
        }
        return resultMap;
    }

    /**
     * 账单查询列表打印
     *
     */
    @Override
    public Map<String, Object> printBillListReport(Map<String, Object> reqMap) {
        // Capacity 2 fits the two keys code and msg that this result map carries.
        Map<String,Object> resultMap = new HashMap<>(2);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{put("Successfuloperation!", null); }});

        // Organization data is cached and supplies the hotel name, phone and address printed in
        // the header.
        Organizations organizations = cacheService.getOrganizations();

        // computerIp is required; it is matched against printer devices so that only printers
        // bound to the calling computer receive jobs.
        String computerIp = reqMap.get("computerIp").toString();//当前电脑对应的ip
        logger.info("账单查询列表打印，统计条件: " + JSON.toJSONString(reqMap));
        // reportQuery is serialized back to JSON text and passed through Utils.unicodeToChina
        // before being parsed again, so later reads see the converted text. It stays null when
        // absent.
        JSONObject reportQuery = reqMap.get("reportQuery")==null?null: JSON.parseObject(Utils.unicodeToChina(JSON.toJSONString(reqMap.get("reportQuery"))));

        // The data file lives in the bucket named by the config key omp.oss.bucket.report,
        // defaulting to report-omp.
        String ossUrl = reqMap.get("fileOSSUrl").toString();
        //下载数据文件
        Map<String, Object> jsonMap = OSSUtil.downloadJson(ossUrl, ConfUtil.getString("omp.oss.bucket.report", "report-omp"));

        // A failed download is only logged here. The null json it leaves behind makes
        // reportInfoItemArr null, so the empty-content check below returns code 1.
        if (!"0".equals(jsonMap.get("code"))) {
            logger.info("账单查询列表打印，下载数据文件失败 code=1 ----------");
        }
        //数据文件解析
        JSONObject reportInfos = (JSONObject) jsonMap.get("json");
        // Expected file shape: json.billinfos holds JSON text whose Detail_Collection is the list
        // of bills, with totalconsume on billinfos itself as the grand total.
        JSONArray reportInfoItemArr = null;
        JSONObject reportInfoObj = null;
        if (reportInfos!=null) {
            reportInfoObj = JSON.parseObject(reportInfos.getString("billinfos"));//报表实体数据
            if (reportInfoObj != null) {// 打印
                reportInfoItemArr = JSON.parseArray(reportInfoObj.getString("Detail_Collection")); //打印项数据
            }
        }
        // An empty bill list ends the call with code 1 before any printer lookup happens.
        if (reportInfoItemArr==null||reportInfoItemArr.size()==0) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{put("Theprintedcontentdoesnotexist", null); }});
            return resultMap;
        }

        // These three keys select the print bindings for this report from
        // printerdevicetypebillDao. Each binding names a device (pdguid), a language and alias
        // names for the header.
        Map<String, Object> map = new HashMap<>(3);
        map.put("pitguid","1");
        map.put("pibguid","32");
        map.put("pibguid58","72");

        List<Printerdevicetypebill> printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        // All payment methods are loaded once, outside the per-printer loop, and reused to
        // translate every bill's payment names.
        List<Payment> payments = paymentDao.getAll();

        // Each binding yields at most one job. Bindings whose device is not found for this
        // computer, or whose device is not flagged local, are skipped.
        for(Printerdevicetypebill printerdevicetypebill :printerdevicetypebills){
            String blankStr = "";

            // The device must match both the binding's pdguid and the caller's computerIp;
            // localorremoteflag must equal 1.
            Printerdevice printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerIp);
            if (printerdevice!=null&&printerdevice.getLocalorremoteflag()==1) {
                Language language = languageDao.getLanguageByid(printerdevicetypebill.getLangid());
                // When the binding's language row is missing, labels fall back to language zh,
                // country CN, id 1.
                if (language == null) {
                    language = new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);
                }
                // pageSize is the character width used for the dashed rule and for padding each
                // line; paper type 58 narrows it from 40 to 32.
                int pageSize = 40,row1 =26,row2 =14,maxLength = 9;
                if(printerdevice.getPapertype() == 58) {
                    pageSize = 32;
                    row1 =20;
                    row2 =12;
                    maxLength = 7;
                }
                StringBuilder sb = new StringBuilder();
                // The footer total comes from billinfos.totalconsume as supplied by the file, not
                // from summing the rows printed.
                double total = reportInfoObj.getDoubleValue("totalconsume");
                //账单明细
                for (int j = 0; j < reportInfoItemArr.size(); j++) {
                    // pmName is rebuilt for each bill from that bill's own paynames.
                    String pmName = "";
                    JSONObject reportInfoItem = reportInfoItemArr.getJSONObject(j);

                    // paynames is split on commas and each name is matched exactly against
                    // payments with status 0. Unmatched names are dropped, and translated names
                    // are joined with 、. For example, "Cash,Card" with both active prints
                    // "Cash、Card" in the chosen language.
                    String [] paymentNames = reportInfoItem.getString("paynames").split(",");
                    for (String paymentName : paymentNames){
                        List<Payment> exitsPayments = payments.stream().filter(pm -> pm.getStatus()==0&&paymentName.equals(pm.getPmname())).collect(Collectors.toList());
                        if(!Utils.isListNull(exitsPayments)){
                            Payment payment = exitsPayments.get(0);
                            if("".equals(pmName)){
                                pmName = languageDicService.baseDataTranslate(language.getLanguageid(), "payment", payment.getPmid(), payment.getPmname());
                            }else {
                                pmName += "、" + languageDicService.baseDataTranslate(language.getLanguageid(), "payment", payment.getPmid(), payment.getPmname());
                            }
                        }
                    }

                    // The first line puts the bill number at the left and the table at the right.
                    // The gap is computed from the full text of both halves, so the table label
                    // and number end at the right edge of pageSize.
                    sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billnumber:"));
                    sb.append(reportInfoItem.getString("billno"));
                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billnumber:")+
                            reportInfoItem.getString("billno")+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Table:")+
                            reportInfoItem.getString("tableno"), pageSize);
                    sb.append(blankStr);
                    sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Table:"));
                    sb.append(reportInfoItem.getString("tableno"));
                    sb.append("\r\n");
                    // The second line shows the received amount at two decimals followed by the
                    // payment names in parentheses. For example, 128.5 with one method prints
                    // 128.50(Cash).
                    sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount:"));
                    sb.append(String.format("%.2f",reportInfoItem.getDoubleValue("totalconsume"))+"("+pmName+")");
                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount:")+
                            String.format("%.2f",reportInfoItem.getDoubleValue("totalconsume"))+"("+pmName+")", pageSize);
                    sb.append(blankStr);
                    // Two line breaks separate consecutive bills, but none follow the last one, so
                    // the single break and dashed rule below come straight after it.
                    if(j != reportInfoItemArr.size()-1){
                        sb.append("\r\n");
                        sb.append("\r\n");
                    }
                }

                // The footer is a dashed rule pageSize characters long, then a line with the bill
                // count at the left and the total received at the right.
                sb.append("\r\n");
                StringBuffer str = new StringBuffer();
                for (int j = 0; j < pageSize; j++) {
                    str.append("-");
                }

                sb.append(str);
                sb.append("\r\n");
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalbills:"));
                sb.append(reportInfoItemArr.size());
                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalbills:")+
                        reportInfoItemArr.size()+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivedamount:")+
                        String.format("%.2f",total), pageSize);
                sb.append(blankStr);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivedamount:"));
                sb.append(String.format("%.2f",reportInfoObj.getDoubleValue("totalconsume")));
                sb.append("\r\n");
                // One print-job row is built for each matching device. Each job gets a fresh
                // random taskgroup UUID, status 0 and the current time, and takes the cut type and
                // copy count from the binding.
                Printerinfo printerinfo = new Printerinfo();
                printerinfo.setPdguid(printerdevice.getPdguid());
                // When the device has no bypdid, a fixed all-zero id string is stored in bypdguid
                // instead.
                printerinfo.setBypdguid((printerdevice.getBypdid()==null||"".equals(printerdevice.getBypdid()))?"00000000-0000-0000-0000-000000000000":printerdevice.getBypdid());
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                printerinfo.setTaskgroup(IdUtil.randomUUID());
                printerinfo.setSenderguid(printerdevice.getComputerip());
                printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                printerinfo.setInfogroupname("");
                printerinfo.setStatus(0);
                printerinfo.setCreatedate(new Date());
                // 头部数据
                HeadData headData = new HeadData();
                // Most header fields are set to empty strings. Only the time, task and page alias
                // names, hotel details, picture flag, lowest amount and zdremark carry data.
                headData.setMemberinfo("");
                headData.setGuid("");
                headData.setBlname("");
                headData.setTableno("");
                headData.setTablename("");
                headData.setTime(DateFormatThreadLocal.ymdhms.get().format(new Date()));
                headData.setTaskname(printCommonService.translateString(printerdevicetypebill.getPitaliasname(),language));
                headData.setPostagename(printCommonService.translateString(printerdevicetypebill.getPibaliasname(),language));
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
                headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());
                // The hotel phone is filled by a static helper on PrintCommonServiceImpl from the
                // same organizations object.
                PrintCommonServiceImpl.headDataSetHoteltel(organizations, headData);
                headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());
                headData.setPicdata(1);//0不带图  1带图
                // lowestAmount carries the grand total read from billinfos.
                headData.setLowestAmount(total);
                //招待查询
                if(reportQuery.get("type")!=null){
                    // Query type 1 or 2 prints only starttime and type 3 prints
                    // starttime--endtime; other types leave zdremark unset. reportQuery must be
                    // non-null to reach this line.
                    int type = reportQuery.getIntValue("type");
                    switch (type){
                        case 1:
                        case 2:
                            headData.setZdremark(reportQuery.get("starttime").toString());
                            break;
                        case 3:
                            headData.setZdremark(reportQuery.get("starttime")+"--"+reportQuery.get("endtime"));
                            break;
                    }
                }
                ObjectMapper mapper = new ObjectMapper();
                String headDataStr = null;
                try {
                    List<DishesData> dishesDatas1 = new ArrayList<>();
                    DishesData dishesData1 = new DishesData();
                    // The whole formatted text goes into the remark of a single DishesData,
                    // serialized as a one-element JSON array in dishesdata.
                    dishesData1.setRemark(sb.toString());
                    dishesDatas1.add(dishesData1);
                    //body数据
                    printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas1));
                    // The header is translated into the printer's language before it is
                    // serialized, so the stored JSON holds translated text.
                    printCommonService.translateheadata(headData, language);
                    headDataStr = mapper.writeValueAsString(headData);
                    printerinfo.setHeaddata(headDataStr);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                // One Printerinfo row is inserted for each matching device. The result map stays
                // at success even when no device matched.
                printerinfoDao.insert(printerinfo);
            }
        }

        return resultMap;
    }
    /**
     * 营业日报列表打印
     *
     */
    @Override
    public Map<String, Object> printBusinessDailyReport(Map<String, Object> reqMap) {
        // Same flow as the bill list: download the file, build text sections, and insert a job for
        // each matching local device. Here the text goes into the header's otherconsume field
        // instead of dishesdata.
        Map<String,Object> resultMap = new HashMap<>(2);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{put("Successfuloperation!", null); }});

        Organizations organizations = cacheService.getOrganizations();

        // computerIp must be present, as it selects the printers bound to this computer.
        String computerIp = reqMap.get("computerIp").toString();//当前电脑对应的ip
        logger.info("营业日报列表打印，统计条件: " + JSON.toJSONString(reqMap));
        JSONObject reportQuery = reqMap.get("reportQuery")==null?null: JSON.parseObject(Utils.unicodeToChina(JSON.toJSONString(reqMap.get("reportQuery"))));

        // The file is read from the same configured report bucket as the other reports.
        String ossUrl = reqMap.get("fileOSSUrl").toString();
        //下载数据文件
        Map<String, Object> jsonMap = OSSUtil.downloadJson(ossUrl, ConfUtil.getString("omp.oss.bucket.report", "report-omp"));

        // The failure is logged only. With no json, every section stays null and the all-empty
        // check below returns code 1.
        if (!"0".equals(jsonMap.get("code"))) {
            logger.info("营业日报列表打印，下载数据文件失败 code=1 ----------");
        }
        // reportQuery must be present here. IsViewReceiptAmount equal to 1 is the only value that
        // loads the Tax and TaxMonth sections below.
        int isViewReceiptAmount = reportQuery.get("IsViewReceiptAmount")==null?0:reportQuery.getIntValue("IsViewReceiptAmount");
        //数据文件解析
        JSONObject reportInfos = (JSONObject) jsonMap.get("json");
        // Each section is parsed from its own key: dishesinfo, discountinfo, payinfo, efficiency,
        // and, when enabled, Tax and TaxMonth.
        JSONArray incomeSummaryArr = null,excellentFreeSummaryArr = null,summaryOfPaidInArr = null;
        JSONObject efficiencyObj = null,taxObj = null,taxMonthObj = null;
        if (reportInfos!=null) {
            JSONObject incomeSummaryObj = JSON.parseObject(reportInfos.getString("dishesinfo"));//菜品收入汇总
            if (incomeSummaryObj != null) {
                // 打印
                incomeSummaryArr = JSON.parseArray(incomeSummaryObj.getString("Detail_Collection")); //报表实体数据
                // incomeSummary always appends a total row, so a present dishesinfo object gives a
                // non-empty array even when its Detail_Collection is empty.
                incomeSummaryArr = incomeSummary(incomeSummaryArr, incomeSummaryObj);
            }
            JSONObject excellentFreeSummaryObj = JSON.parseObject(reportInfos.getString("discountinfo"));//优惠赠送汇总
            if (excellentFreeSummaryObj != null) {
                excellentFreeSummaryArr = JSON.parseArray(excellentFreeSummaryObj.getString("Detail_Collection")); //打印项数据
                // excellentFreeSummary reorders special rows into fixed slots and appends a total
                // row, giving the discount section a fixed order.
                excellentFreeSummaryArr = excellentFreeSummary(excellentFreeSummaryArr, excellentFreeSummaryObj);
            }

            JSONObject summaryOfPaidInObj = JSON.parseObject(reportInfos.getString("payinfo"));//实收汇总
            if (summaryOfPaidInObj != null) {
                summaryOfPaidInArr = JSON.parseArray(summaryOfPaidInObj.getString("Detail_Collection")); //打印项数据
                // summaryOfPaidIn appends only a total row after the file's own payment rows.
                summaryOfPaidInArr = summaryOfPaidIn(summaryOfPaidInArr, summaryOfPaidInObj);
            }
            JSONObject efficiency = JSON.parseObject(reportInfos.getString("efficiency"));//重要指数
            if (efficiency != null) {
                JSONArray efficiencyArr = JSON.parseArray(efficiency.getString("Detail_Collection"));
                if(efficiencyArr!=null&&efficiencyArr.size()>0){
                    // Only the first entry of the efficiency collection is used for the
                    // key-metrics block.
                    efficiencyObj = JSON.parseObject(efficiencyArr.get(0).toString());
                }
            }

            // When the flag is not 1, taxObj and taxMonthObj stay null. Their sections then print
            // only the dashed separators, because splicingAfterTaxPrintData returns without
            // writing.
            if(isViewReceiptAmount == 1){
                taxObj = JSON.parseObject(reportInfos.getString("Tax"));
                taxMonthObj = JSON.parseObject(reportInfos.getString("TaxMonth"));
            }
        }
        // Code 1 is returned only when all three sections are absent or empty; the efficiency and
        // tax blocks alone never trigger a print.
        if ((incomeSummaryArr==null||incomeSummaryArr.size()==0)&&(excellentFreeSummaryArr==null||excellentFreeSummaryArr.size()==0)&&(summaryOfPaidInArr==null||summaryOfPaidInArr.size()==0)) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{put("Theprintedcontentdoesnotexist", null); }});
            return resultMap;
        }

        // Lookup keys for this report's print bindings, handed to getByPitWithPib.
        Map<String, Object> map = new HashMap<>(3);
        map.put("pitguid","1");
        map.put("pibguid","24");
        map.put("pibguid58","64");

        List<Printerdevicetypebill> printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        String blankStr = "";
        for(Printerdevicetypebill printerdevicetypebill :printerdevicetypebills){
            // The freshly built Printerdevice is replaced at once by the DAO result, which may be
            // null and is checked on the next line.
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerIp);
            if (printerdevice!=null&&printerdevice.getLocalorremoteflag() == 1) {
                StringBuilder sb = new StringBuilder();
                Language language = new Language();
                language = languageDao.getLanguageByid(printerdevicetypebill.getLangid());
                if (language == null) {
                    language = new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);
                }
                // row1 plus row2 equals pageSize (18 + 22 = 40, 14 + 18 = 32), so the three header
                // columns Project, Numberofbills and Amount fill exactly one printed line.
                int pageSize = 40, row1 = 18, row2 = 22, maxLength = 9;
                if (printerdevice.getPapertype() == 58) {
                    pageSize = 32;
                    row1 = 14;
                    row2 = 18;
                    maxLength = 7;
                }
                // gangBuilder is a dashed rule of pageSize characters, reused between every
                // section.
                StringBuilder gangBuilder = new StringBuilder();
                for (int i = 0; i < pageSize; i++) {
                    gangBuilder.append("-");
                }

                sb.append(gangBuilder.toString());
                sb.append("\r\n");
                //营收明细
                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Project"), row1);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Project"));
                sb.append(blankStr);
                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofbills"), row2);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofbills"));
                sb.append(blankStr);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"));
                sb.append("\r\n");
                sb.append(gangBuilder.toString());
                sb.append("\r\n");
                // Type 1 always prints project and amount across the full page. Types 2 and 3
                // switch to three columns when a row has a non-zero frequency.
                splicingPrintData(1, maxLength, row1, row2, incomeSummaryArr, sb, pageSize);
                //优惠赠送汇总
                sb.append(gangBuilder.toString());
                sb.append("\r\n");
                // Sections are written in a fixed order, each preceded by a dashed rule: income,
                // discounts and gifts, received amounts, after-tax, monthly after-tax, key
                // metrics.
                splicingPrintData(2, maxLength, row1, row2, excellentFreeSummaryArr, sb, pageSize);
                //实收汇总
                sb.append(gangBuilder.toString());
                sb.append("\r\n");
                splicingPrintData(3, maxLength, row1, row2, summaryOfPaidInArr, sb, pageSize);
                //税后收入
                sb.append(gangBuilder.toString());
                sb.append("\r\n");
                // Type 4 adds a tax-rate row and type 5 adds a leading received-amount row; both
                // share the remaining rows.
                splicingAfterTaxPrintData(4, taxObj, sb, pageSize);
                //月税后收入
                sb.append(gangBuilder.toString());
                sb.append("\r\n");
                splicingAfterTaxPrintData(5,taxMonthObj, sb, pageSize);
                //重要指数
                sb.append(gangBuilder.toString());
                sb.append("\r\n");
                // The key-metrics block picks a one-metric-per-line or two-per-line layout from
                // the device's paper type.
                splicingSummeryData(efficiencyObj, printerdevice, sb, language, pageSize);

                // Job fields are filled the same way as in the bill list report: new taskgroup
                // UUID, status 0, and cut type and copy count from the binding.
                Printerinfo printerinfo = new Printerinfo();
                printerinfo.setPdguid(printerdevice.getPdguid());
                printerinfo.setBypdguid((printerdevice.getBypdid()==null||"".equals(printerdevice.getBypdid()))?"00000000-0000-0000-0000-000000000000":printerdevice.getBypdid());
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                printerinfo.setTaskgroup(IdUtil.randomUUID());
                printerinfo.setSenderguid(printerdevice.getComputerip());
                printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                printerinfo.setInfogroupname("");
                printerinfo.setStatus(0);
                printerinfo.setCreatedate(new Date());
                // 头部数据
                HeadData headData = new HeadData();
                headData.setMemberinfo("");
                headData.setGuid("");
                // The business-location name is the translated All label when blids is missing or
                // empty; otherwise blidname from the query is printed.
                headData.setBlname(reportQuery.getJSONArray("blids")==null||reportQuery.getJSONArray("blids").size()==0? languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "All"):reportQuery.getString("blidname"));
                headData.setTableno("");
                // The area name is the translated All label when ptids is empty. Otherwise the
                // first ptid, which must parse as an int, is translated through baseDataTranslate
                // with ptname as the fallback text.
                headData.setTablename(reportQuery.getJSONArray("ptids")==null||reportQuery.getJSONArray("ptids").size()==0? languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "All"):
                        languageDicService.baseDataTranslate(language.getLanguageid(), "businessloc", Integer.parseInt(reportQuery.getJSONArray("ptids").get(0).toString()), reportQuery.getString("ptname")));
                // time is set twice in this header. The later ymdhms value wins, so the printed
                // time includes the time of day.
                headData.setTime(DateFormatThreadLocal.ymd.get().format(new Date()));
                headData.setEpno("");
                headData.setEpname("");
                headData.setTaskname(printCommonService.translateString(printerdevicetypebill.getPitaliasname(),language));
                headData.setPostagename(printCommonService.translateString(printerdevicetypebill.getPibaliasname(),language));
                headData.setTargettableno("");
                headData.setTargettablename("");
                headData.setBillno("");
                headData.setReceivableprice("0");
                headData.setBusinessfactualincome("0");
                headData.setMoneyepno("");
                headData.setMoneyepname("");
                headData.setUseepno("");
                headData.setUseepname("");
                // The whole report text is carried in the otherconsume field of the header, and
                // dishesdata is set to an empty string.
                headData.setOtherconsume(sb.toString());
                headData.setPreferential("");
                headData.setPayinfo("");
                headData.setHotelname(organizations.getOgnname());
                headData.setHoteltel("");
                headData.setHoteladdress("");
                headData.setCloseshiftinfo("");
                headData.setPicdata(0);//0不带图  1带图
                headData.setTime(DateFormatThreadLocal.ymdhms.get().format(new Date()));
                // searchType 0 prints the date returned by carryOverDateService.getDate(3); any
                // other value prints beginTime--endTime from the query.
                if(reportQuery.getIntValue("searchType")==0){
                    headData.setZdremark(carryOverDateService.getDate(3));
                }else{
                    headData.setZdremark(reportQuery.getString("beginTime")+"--"+reportQuery.getString("endTime"));
                }
                ObjectMapper mapper = new ObjectMapper();
                printCommonService.translateheadata(headData, language);
                // strMealsection is set only after translateheadata has already run on the header.
                if(reportQuery.getIntValue("querymode") == 1){
                    headData.setStrMealsection(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "classban"));
                }
                // Unlike the bill list report, the insert sits inside the try block, so a
                // serialization failure skips the job for that device.
                try {
                    String headDataStr = mapper.writeValueAsString(headData);
                    printerinfo.setHeaddata(headDataStr);
                    printerinfo.setDishesdata("");
                    printerinfoDao.insert(printerinfo);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
        }

        return resultMap;
    }

    //重要指数
    public void splicingSummeryData(JSONObject efficiencyObj, Printerdevice printerdevice, StringBuilder sb, Language language, int pageSize) {
        // A missing efficiency object prints nothing. Paper type 58 uses the one-metric-per-line
        // layout; any other paper type uses the paired layout.
        if (efficiencyObj == null) {
            return;
        }
        if (printerdevice.getPapertype() == 58) {
            splicingSummeryData58(efficiencyObj, sb, language, pageSize);
        }else {
            splicingSummeryData80(efficiencyObj, sb, language, pageSize);
        }

    }

    /**
     * Each metric is printed on its own line. Rates are scaled by 100 through ComputeUtil.mul and
     * printed at two decimals, so openingrate 0.85 prints 85.00%. Counts use getIntValue, so
     * absent values print 0.
     */
    public void splicingSummeryData58(JSONObject efficiencyObj, StringBuilder sb, Language language, int pageSize) {
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "NumberOfOpenedTables") + efficiencyObj.getIntValue("opentables") +
                languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Table"));
        sb.append("\r\n");
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TableOpenedRate") + String.format("%.2f", ComputeUtil.mul(efficiencyObj.getDoubleValue("openingrate"), 100), 2) + "%");
        sb.append("\r\n");
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "NumberOfGuests:") + efficiencyObj.getIntValue("members") +
                languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Guests"));
        sb.append("\r\n");
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "OccupancyRate") + String.format("%.2f", ComputeUtil.mul(efficiencyObj.getDoubleValue("attendance"), 100), 2) + "%");
        sb.append("\r\n");
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AverageConsumptionPerTable:") + String.format("%.2f", efficiencyObj.getDoubleValue("tableaverageconsume"), 2) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
        sb.append("\r\n");
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ReceivedAmountPerTable") + String.format("%.2f", efficiencyObj.getDoubleValue("tableaverageprice"), 2) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
        sb.append("\r\n");
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "PerCapitaConsumption:") + String.format("%.2f", efficiencyObj.getDoubleValue("memberaverageconsume"), 2) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
        sb.append("\r\n");
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ReceivedAmountPerCaPita") + String.format("%.2f", efficiencyObj.getDoubleValue("memberaverageprice"), 2) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
        sb.append("\r\n");
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ReverseknotNumberoftransactions") + efficiencyObj.getIntValue("paybackNum"));
        sb.append("\r\n");
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Returnamount") + String.format("%.2f", efficiencyObj.getDoubleValue("refundAmount")));
        sb.append("\r\n");
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalbills") + efficiencyObj.getIntValue("ordernum"));
        sb.append("\r\n");
    }

    /**
     * Metrics are paired two per line. Each gap is computed from the concatenated text of both
     * halves so that the second metric ends at pageSize, and the final total-bills line stands
     * alone.
     */
    public void splicingSummeryData80(JSONObject efficiencyObj, StringBuilder sb, Language language, int pageSize) {
        String blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "NumberOfOpenedTables") + efficiencyObj.getIntValue("opentables") +
                languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Table") +
                languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TableOpenedRate") + String.format("%.2f", ComputeUtil.mul(efficiencyObj.getDoubleValue("openingrate"), 100), 2) + "%", pageSize);
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "NumberOfOpenedTables") + efficiencyObj.getIntValue("opentables") +
                languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Table"));
        sb.append(blank);
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TableOpenedRate") + String.format("%.2f", ComputeUtil.mul(efficiencyObj.getDoubleValue("openingrate"), 100), 2) + "%");
        sb.append("\r\n");
        // Guest count with its unit sits at the left and the occupancy rate, scaled by 100, sits
        // at the right, in the same way as the table-opening pair above.
        blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "NumberOfGuests:") + efficiencyObj.getIntValue("members") +
                languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Guests") +
                languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "OccupancyRate") + String.format("%.2f", ComputeUtil.mul(efficiencyObj.getDoubleValue("attendance"), 100), 2) + "%", pageSize);
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "NumberOfGuests:") + efficiencyObj.getIntValue("members") +
                languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Guests"));
        sb.append(blank);
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "OccupancyRate") + String.format("%.2f", ComputeUtil.mul(efficiencyObj.getDoubleValue("attendance"), 100), 2) + "%");
        sb.append("\r\n");
        blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AverageConsumptionPerTable:") + String.format("%.2f", efficiencyObj.getDoubleValue("tableaverageconsume"), 2) +
                languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountyuanpertable")+String.format("%.2f", efficiencyObj.getDoubleValue("tableaverageprice"), 2) +
                languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"), pageSize);
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "AverageConsumptionPerTable:") + String.format("%.2f", efficiencyObj.getDoubleValue("tableaverageconsume"), 2) +
                languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
        sb.append(blank);
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ReceivedAmountPerTable") + String.format("%.2f", efficiencyObj.getDoubleValue("tableaverageprice"), 2) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
        sb.append("\r\n");
        blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "PerCapitaConsumption:") + String.format("%.2f", efficiencyObj.getDoubleValue("memberaverageconsume"), 2) +
                languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamountyuanpercapita")+String.format("%.2f", efficiencyObj.getDoubleValue("memberaverageprice"), 2) +
                languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"), pageSize);
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "PerCapitaConsumption:") + String.format("%.2f", efficiencyObj.getDoubleValue("memberaverageconsume"), 2) +
                languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
        sb.append(blank);
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ReceivedAmountPerCaPita") + String.format("%.2f", efficiencyObj.getDoubleValue("memberaverageprice"), 2) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "yuan"));
        sb.append("\r\n");
        // The reverse-checkout count and refund amount form the last pair; the refund amount uses
        // two decimals.
        blank = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ReverseknotNumberoftransactions") + efficiencyObj.getIntValue("paybackNum") +
                languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Returnamount") + String.format("%.2f", efficiencyObj.getDoubleValue("refundAmount")), pageSize);
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ReverseknotNumberoftransactions") + efficiencyObj.getIntValue("paybackNum"));
        sb.append(blank);
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Returnamount") + String.format("%.2f", efficiencyObj.getDoubleValue("refundAmount")));
        sb.append("\r\n");
        sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalbills") + efficiencyObj.getIntValue("ordernum"));
        sb.append("\r\n");
    }


    /**
     * A null array prints nothing and null entries are skipped. Rows whose amount parses to 0 are
     * also skipped, including a total row of 0.00. Amounts may arrive as formatted strings, which
     * getDoubleValue parses.
     */
    public void splicingPrintData(int type, int maxLength, int row1, int row2, JSONArray incomeSummaryArr, StringBuilder sb, int pageSize) {
        if (incomeSummaryArr == null) {
            return;
        }
        for (Object object : incomeSummaryArr) {
            if (object == null) {
                continue;
            }
            JSONObject jsonObject = JSON.parseObject(object.toString());
            double amount = jsonObject.getDoubleValue("amount");
            if (amount == 0) {
                continue;
            }
            String project = jsonObject.getString("project");
            // Type 1, the dish income section, always uses the two-column layout and ignores
            // frequency.
            if(type == 1){
                getPrintRow(sb, pageSize, amount, project);
            }else {
                // A missing or empty frequency counts as 0, and such rows fall back to the
                // two-column layout. Total rows built by the summary helpers carry no frequency,
                // so they always print this way.
                int frequency = StringUtils.isEmpty(jsonObject.getString("frequency"))? 0:jsonObject.getIntValue("frequency");
                if(frequency ==0){
                    getPrintRow(sb, pageSize, amount, project);
                }else {
                    // Three-column row: the project is cut to maxLength characters by
                    // String.length and padded to row1. Frequency and amount share a gap computed
                    // for row2, and any rest of the project name goes on the next line. For
                    // example, with maxLength 9 a 12-character name prints 9 characters, then 3
                    // below.
                    String blank = ComputeUtil.getBlank(project.length()>maxLength?project.substring(0,maxLength):project, row1);
                    sb.append(project.length()>maxLength?project.substring(0,maxLength):project);
                    sb.append(blank);
                    blank = ComputeUtil.getBlank(frequency+String.format("%.2f", amount), row2);
                    sb.append(frequency);
                    sb.append(blank);
                    sb.append(String.format("%.2f", amount));

                    sb.append("\r\n");

                    if(project.length()>maxLength){
                        sb.append(project.substring(maxLength));
                        sb.append("\r\n");
                    }
                }
            }
        }
    }

    /**
     * Prints the project at the left and the amount at two decimals at the right, with the gap
     * computed from both for the full pageSize.
     */
    public void getPrintRow(StringBuilder sb, int pageSize, double amount, String project) {
        String blank;
        blank = ComputeUtil.getBlank(project + String.format("%.2f", amount), pageSize);
        sb.append(project);
        sb.append(blank);
        sb.append(String.format("%.2f", amount));
        sb.append("\r\n");
    }

    /**
     * 税后收入
     * */
    public void splicingAfterTaxPrintData(int type, JSONObject data, StringBuilder sb, int pageSize) {
        // A null object, which happens when tax display is off or the section is missing, writes
        // nothing. Unlike splicingPrintData, the rows below print even when their value is 0.
        if(data==null){
            return;
        }
        String project = null;
        double amount = 0;
        // Type 5, the monthly section, starts with the received-amount row from
        // shishou/shishouValue before the common rows.
        if(type == 5){
            project = data.getString("shishou");
            amount = data.getDoubleValue("shishouValue");
            getAfterTaxPrintRow(sb, pageSize, amount, project);
        }

        // The label of each row comes from the file itself (for example the tangshi field) and the
        // value comes from the matching ...Value field.
        project = data.getString("tangshi");
        amount = data.getDoubleValue("tangshiValue");
        getAfterTaxPrintRow(sb, pageSize, amount, project);

        project = data.getString("waimai");
        amount = data.getDoubleValue("waimaiValue");
        getAfterTaxPrintRow(sb, pageSize, amount, project);

        project = data.getString("waidai");
        amount = data.getDoubleValue("waidaiValue");
        getAfterTaxPrintRow(sb, pageSize, amount, project);

        // Only type 4 prints the tax-rate row, scaled by 100 with a percent sign, so shuilvPercent
        // 0.06 prints 6.00%.
        if(type == 4){
            project = data.getString("shuilv");
            amount = data.getDoubleValue("shuilvPercent");
            String blank = ComputeUtil.getBlank(project + String.format("%.2f", amount*100)+"%", pageSize);
            sb.append(project);
            sb.append(blank);
            sb.append(String.format("%.2f", amount*100)+"%");
            sb.append("\r\n");
        }

        project = data.getString("shuie");
        amount = data.getDoubleValue("shuieValue");
        getAfterTaxPrintRow(sb, pageSize, amount, project);

        project = data.getString("shuihou");
        amount = data.getDoubleValue("shuihouValue");
        getAfterTaxPrintRow(sb, pageSize, amount, project);

        project = data.getString("tangshis");
        amount = data.getDoubleValue("tangshisValue");
        getAfterTaxPrintRow(sb, pageSize, amount, project);

        project = data.getString("waimais");
        amount = data.getDoubleValue("waimaisValue");
        getAfterTaxPrintRow(sb, pageSize, amount, project);

        project = data.getString("waidais");
        amount = data.getDoubleValue("waidaisValue");
        getAfterTaxPrintRow(sb, pageSize, amount, project);
    }

    /**
     * Same layout as getPrintRow: label at the left and the two-decimal amount at the right edge
     * of pageSize.
     */
    public void getAfterTaxPrintRow(StringBuilder sb, int pageSize, double amount, String project) {
        String blank = ComputeUtil.getBlank(project + String.format("%.2f", amount), pageSize);
        sb.append(project);
        sb.append(blank);
        sb.append(String.format("%.2f", amount));
        sb.append("\r\n");
    }


    /**
     * 菜品收入汇总
     *
     * @param reportInfoObj
     * @return
     */
    public JSONArray incomeSummary(JSONArray incomeSummaryArr, JSONObject reportInfoObj) {
        // A null input becomes a new array, so the result is never null and always ends with the
        // total row.
        if (incomeSummaryArr == null) {
            incomeSummaryArr = new JSONArray();
        }

        // Special rows are appended in the order 4, 3, 2, 1, and only when their amount is
        // non-zero. Amount and percent are stored as two-decimal strings, with percent scaled by
        // 100, so 0.255 becomes 25.50.
        if (reportInfoObj.getDoubleValue("amount4") != 0) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("project",reportInfoObj.getString("project4"));
            jsonObject.put("frequency",reportInfoObj.getString("frequency4"));
            jsonObject.put("amount", String.format("%.2f", reportInfoObj.getDoubleValue("amount4")));
            jsonObject.put("percent", String.format("%.2f", ComputeUtil.mul(reportInfoObj.getDoubleValue("percent4"), 100)));
            incomeSummaryArr.add(jsonObject);
        }

        if (reportInfoObj.getDoubleValue("amount3") != 0) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("project",reportInfoObj.getString("project3"));
            jsonObject.put("frequency",reportInfoObj.getString("frequency3"));
            jsonObject.put("amount",String.format("%.2f", reportInfoObj.getDoubleValue("amount3")));
            jsonObject.put("percent", String.format("%.2f", ComputeUtil.mul(reportInfoObj.getDoubleValue("percent3"), 100)));
            incomeSummaryArr.add(jsonObject);
        }

        if (reportInfoObj.getDoubleValue("amount2") != 0) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("project",reportInfoObj.getString("project2"));
            jsonObject.put("frequency",reportInfoObj.getString("frequency2"));
            jsonObject.put("amount", String.format("%.2f", reportInfoObj.getDoubleValue("amount2")));
            jsonObject.put("percent", String.format("%.2f", ComputeUtil.mul(reportInfoObj.getDoubleValue("percent2"), 100)));
            incomeSummaryArr.add(jsonObject);
        }

        if (reportInfoObj.getDoubleValue("amount1") != 0) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("project",reportInfoObj.getString("project1"));
            jsonObject.put("frequency",reportInfoObj.getString("frequency1"));
            jsonObject.put("amount",String.format("%.2f", reportInfoObj.getDoubleValue("amount1")));
            jsonObject.put("percent", String.format("%.2f", ComputeUtil.mul(reportInfoObj.getDoubleValue("percent1"), 100)));
            incomeSummaryArr.add(jsonObject);
        }

        // The total row comes from project5/amount5 and is always appended with percent 100.00 and
        // no frequency. splicingPrintData still drops it when amount5 is 0.
        JSONObject jsonObject = new JSONObject();//合计
        jsonObject.put("project",reportInfoObj.getString("project5"));
        jsonObject.put("amount", String.format("%.2f", reportInfoObj.getDoubleValue("amount5")));
        jsonObject.put("percent", String.format("%.2f", 100d));
        incomeSummaryArr.add(jsonObject);

        return incomeSummaryArr;
    }

    /**
     * 优惠赠送汇总
     *
     * @param reportInfoObj
     * @return
     */
    public JSONArray excellentFreeSummary(JSONArray excellentFreeSummaryArr, JSONObject reportInfoObj) {
        // Special rows are inserted at fixed positions ahead of the file's rows. For example, with
        // [A,B] and all amounts set, the list becomes [12,A,B], then [12,11,A,B], then 17 and 14
        // are appended, 13 goes in at 2 and 15 at 3, ending as [12,11,13,15,A,B,17,14,total].
        if (excellentFreeSummaryArr == null) {
            excellentFreeSummaryArr = new JSONArray();
        }
        JSONObject jsonObject;
        // size is refreshed after each positional insert but not after the 17 and 14 appends, so
        // the later index checks see the count from before those two rows.
        int size = excellentFreeSummaryArr.size();
        if (reportInfoObj.getDoubleValue("amount12") != 0) {
            jsonObject = new JSONObject();
            jsonObject.put("project",reportInfoObj.getString("project12"));
            jsonObject.put("frequency",reportInfoObj.getString("frequency12"));
            jsonObject.put("amount", String.format("%.2f", reportInfoObj.getDoubleValue("amount12")));
            jsonObject.put("percent", String.format("%.2f", ComputeUtil.mul(reportInfoObj.getDoubleValue("percent12"), 100)));
            // Inserting at index 0 only when the list already has rows avoids add(index) on an
            // empty list; otherwise the row is appended.
            if (size > 0){
                excellentFreeSummaryArr.add(0,jsonObject);
            } else {
                excellentFreeSummaryArr.add(jsonObject);
            }
            size = excellentFreeSummaryArr.size();
        }

        if (reportInfoObj.getDoubleValue("amount11") != 0) {
            jsonObject = new JSONObject();
            jsonObject.put("project",reportInfoObj.getString("project11"));
            jsonObject.put("frequency",reportInfoObj.getString("frequency11"));
            jsonObject.put("amount", String.format("%.2f", reportInfoObj.getDoubleValue("amount11")));
            jsonObject.put("percent", String.format("%.2f", ComputeUtil.mul(reportInfoObj.getDoubleValue("percent11"), 100)));
            if (size > 1) {
                excellentFreeSummaryArr.add(1,jsonObject);
            } else {
                excellentFreeSummaryArr.add(jsonObject);
            }
            size = excellentFreeSummaryArr.size();
        }

        if (reportInfoObj.getDoubleValue("amount17") != 0) {
            jsonObject = new JSONObject();
            jsonObject.put("project",reportInfoObj.getString("project17"));
            jsonObject.put("frequency",reportInfoObj.getString("frequency17"));
            jsonObject.put("amount", String.format("%.2f", reportInfoObj.getDoubleValue("amount17")));
            jsonObject.put("percent", String.format("%.2f", ComputeUtil.mul(reportInfoObj.getDoubleValue("percent17"), 100)));
            excellentFreeSummaryArr.add(jsonObject);
        }

        if (reportInfoObj.getDoubleValue("amount14") != 0) {
            jsonObject = new JSONObject();
            jsonObject.put("project",reportInfoObj.getString("project14"));
            jsonObject.put("frequency",reportInfoObj.getString("frequency14"));
            jsonObject.put("amount", String.format("%.2f", reportInfoObj.getDoubleValue("amount14")));
            jsonObject.put("percent", String.format("%.2f", ComputeUtil.mul(reportInfoObj.getDoubleValue("percent14"), 100)));
            excellentFreeSummaryArr.add(jsonObject);
        }

        if (reportInfoObj.getDoubleValue("amount13") != 0) {
            jsonObject = new JSONObject();
            jsonObject.put("project",reportInfoObj.getString("project13"));
            jsonObject.put("frequency",reportInfoObj.getString("frequency13"));
            jsonObject.put("amount", String.format("%.2f", reportInfoObj.getDoubleValue("amount13")));
            jsonObject.put("percent", String.format("%.2f", ComputeUtil.mul(reportInfoObj.getDoubleValue("percent13"), 100)));
            if (size > 2) {
                excellentFreeSummaryArr.add(2,jsonObject);
            } else {
                excellentFreeSummaryArr.add(jsonObject);
            }
            size = excellentFreeSummaryArr.size();
        }

        if (reportInfoObj.getDoubleValue("amount15") != 0) {
            jsonObject = new JSONObject();
            jsonObject.put("project",reportInfoObj.getString("project15"));
            jsonObject.put("frequency",reportInfoObj.getString("frequency15"));
            jsonObject.put("amount", String.format("%.2f", reportInfoObj.getDoubleValue("amount15")));
            jsonObject.put("percent", String.format("%.2f", ComputeUtil.mul(reportInfoObj.getDoubleValue("percent15"), 100)));
            if (size > 3) {
                excellentFreeSummaryArr.add(3, jsonObject);
            } else {
                excellentFreeSummaryArr.add(jsonObject);
            }
            size = excellentFreeSummaryArr.size();
        }

        // The total row uses project16/amount16 with percent 100.00 and is always last.
        jsonObject = new JSONObject();//合计
        jsonObject.put("project",reportInfoObj.getString("project16"));
        jsonObject.put("amount", String.format("%.2f", reportInfoObj.getDoubleValue("amount16")));
        jsonObject.put("percent", String.format("%.2f", 100d));
        excellentFreeSummaryArr.add(jsonObject);

        return excellentFreeSummaryArr;
    }

    /**
     * 实收汇总
     *
     * @param reportInfoObj
     * @return
     */
    public JSONArray summaryOfPaidIn(JSONArray summaryOfPaidInArr, JSONObject reportInfoObj) {
        // Only a total row from project20/amount20 is appended after the file's payment rows; a
        // null input becomes a one-row array.
        if (summaryOfPaidInArr == null) {
            summaryOfPaidInArr = new JSONArray();
        }
        JSONObject jsonObject = new JSONObject();//合计
        jsonObject.put("project",reportInfoObj.getString("project20"));
        jsonObject.put("amount", String.format("%.2f", reportInfoObj.getDoubleValue("amount20")));
        jsonObject.put("percent", String.format("%.2f", 100d));
        summaryOfPaidInArr.add(jsonObject);
        return summaryOfPaidInArr;
    }

    /**
     * 菜品销售统计打印
     *
     */
    @Override
    public Map<String, Object> printDishSalesStatisticsReport(Map<String, Object> reqMap) {
        // Builds the dish sales statistics text for each matching local device, because column
        // widths depend on each device's paper type, and inserts one job per device.
        Map<String,Object> resultMap = new HashMap<>(2);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{put("Successfuloperation!", null); }});

        // reportQuery must be present, because billtype and type are read from it after the
        // empty-data check.
        JSONObject reportQuery = reqMap.get("reportQuery")==null?null: JSON.parseObject(Utils.unicodeToChina(JSON.toJSONString(reqMap.get("reportQuery"))));

        Map<String, Object> map = new HashMap<>(16);
        map.put("pitguid","1");
        map.put("pibguid","11");
        map.put("pibguid58","51");

        Organizations organizations = cacheService.getOrganizations();

        String computerIp = reqMap.get("computerIp").toString();//当前电脑对应的ip
        logger.info("菜品销售统计表打印，统计条件: " + JSON.toJSONString(reqMap));
        // fileOSSUrl and computerIp must both be present, since both are read through toString.
        String ossUrl = reqMap.get("fileOSSUrl").toString();
        //下载数据文件
        Map<String, Object> jsonMap = OSSUtil.downloadJson(ossUrl, ConfUtil.getString("omp.oss.bucket.report", "report-omp"));
        // The failure is logged only; a null json then leads to the code 1 return below.
        if (!"0".equals(jsonMap.get("code"))) {
            logger.info("菜品销售统计表打印，下载数据文件失败 code=1 ----------");
        }
        JSONObject reportInfos = (JSONObject) jsonMap.get("json");
        JSONArray reportInfoItemArr = null;//报表打印项数据
        JSONObject reportInfoObj = null;//报表实体数据
        // Expected shape: json.dishestable holds the report totals (salesvolume, amounts) and a
        // Detail_Collection of dish rows carrying category names.
        if (reportInfos!=null) {
            reportInfoObj = JSON.parseObject(reportInfos.getString("dishestable"));
            if (reportInfoObj != null) {// 打印
                reportInfoItemArr = JSON.parseArray(reportInfoObj.getString("Detail_Collection")); //打印项数据
            }
        }
        if (reportInfoItemArr==null||reportInfoItemArr.size()==0) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{put("Theprintedcontentdoesnotexist", null); }});
            return resultMap;
        }
        int billtype = reportQuery.getIntValue("billtype");
        int type =  reportQuery.getIntValue("type");
        List<Printerdevicetypebill> printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        // One Printerinfo and one HeadData are created before the loop and reused. Each pass
        // overwrites their fields and inserts, so the DAO receives the same object once per
        // matching device.
        Printerinfo printerinfo = new Printerinfo();
        List<DishesData> dishesDatas = null;
        ObjectMapper mapper = null;
        HeadData headData = new HeadData();
        for(Printerdevicetypebill printerdevicetypebill :printerdevicetypebills) {
            //查找打印设备
            Printerdevice printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerIp);

            // Only devices found for this computer's IP and flagged local get a job.
            if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {
                Language language = languageDao.getLanguageByid(printerdevicetypebill.getLangid());
                if (language == null) {
                    language = new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);
                }
                printerinfo.setPdguid(printerdevice.getPdguid());
                printerinfo.setBypdguid(StringUtils.isEmpty(printerdevice.getBypdid())?"00000000-0000-0000-0000-000000000000":printerdevice.getBypdid());
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                printerinfo.setTaskgroup(IdUtil.randomUUID());
                printerinfo.setSenderguid(printerdevice.getComputerip());
                printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                printerinfo.setInfogroupname("");
                printerinfo.setStatus(0);
                printerinfo.setCreatedate(new Date());
                // 头部数据
                headData.setGuid("");
                // Header fields are reset on the shared HeadData every pass, so values from the
                // previous device are overwritten.
                headData.setBlname("");
                headData.setTableno("");
                headData.setTablename("");
                headData.setTime(DateFormatThreadLocal.ymdhms.get().format(new Date()));
                headData.setEpno("");
                headData.setEpname("");
                headData.setTaskname(printCommonService.translateString(printerdevicetypebill.getPitaliasname(),language));
                headData.setPostagename(printCommonService.translateString(printerdevicetypebill.getPibaliasname(),language));
                headData.setTargettableno("");
                headData.setTargettablename("");
                headData.setBillno("");
                headData.setMoneyepno("");
                headData.setMoneyepname("");
                headData.setUseepno("");
                headData.setUseepname("");
                headData.setOtherconsume("");
                headData.setPreferential("");
                headData.setMemberinfo("");
                headData.setPayinfo("");
                headData.setHotelname(organizations.getOgnname());
                headData.setHoteltel("");
                headData.setHoteladdress("");
                headData.setCloseshiftinfo("");

                // billtype 0 prints no date line; otherwise type 1 or 2 prints today's date and
                // any other type prints starttime--endtime.
                if(billtype==0){
                    headData.setZdremark("");
                }else if(type==1||type==2){
                    headData.setZdremark(DateFormatThreadLocal.ymd.get().format(new Date()));
                }else{
                    headData.setZdremark(reportQuery.getString("starttime")+"--"+reportQuery.getString("endtime"));
                }
                // The body is rebuilt per device so that paper type 58 and other widths each get
                // their own layout.
                dishesDatas = dishesReportPrint(reportInfoObj, language, reportInfoItemArr, printerdevice.getPapertype());

                if(dishesDatas==null||dishesDatas.size()==0){
                    continue;
                }
                mapper = new ObjectMapper();

                try {
                    printCommonService.translateheadata(headData, language);
                    printerinfo.setHeaddata(mapper.writeValueAsString(headData));
                    printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas));

                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                printerinfoDao.insert(printerinfo);
            }
        }

        // The result is set back to success whatever happened in the loop, including when no
        // device matched.
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{put("Successfuloperation!", null); }});
        return resultMap;
    }

    /**
     *
     * 退菜/赠菜统计表打印
     * @param reqMap
     * @return
     */
    @Override
    public Map<String, Object> printBackDishSalesStatisticsReport(Map<String, Object> reqMap) {
        // Prints the returned-dish or gifted-dish statistics table. Unlike the sales table, the
        // data is nested by category, and each category's total is read from the file.
        Map<String, Object> resultMap = new HashMap<>(2);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        String msg = "";
        JSONObject reportQuery = reqMap.get("reportQuery") == null ? null : JSON.parseObject(Utils.unicodeToChina(JSON.toJSONString(reqMap.get("reportQuery"))));
        // printtype 2 selects the returned-dish bindings and builder; any other value, including a
        // missing one read as 0, selects the gift version.
        int printType = reportQuery.getIntValue("printtype");//2-退菜 其他-赠菜
        Map<String, Object> map = new HashMap<>(16);
        if (printType == 2) {//退菜
            map.put("pitguid", "1");
            map.put("pibguid", "19");
            map.put("pibguid58", "59");
            msg = "退菜统计表";
        } else {//赠菜
            map.put("pitguid", "1");
            map.put("pibguid", "20");
            map.put("pibguid58", "60");
            msg = "赠菜统计表";
        }
        Organizations organizations = cacheService.getOrganizations();

        String computerIp = reqMap.get("computerIp").toString();//当前电脑对应的ip
        // msg only labels the log lines for this run.
        logger.info(msg + "打印，统计条件: " + JSON.toJSONString(reqMap));
        String ossUrl = reqMap.get("fileOSSUrl").toString();
        //下载数据文件
        Map<String, Object> jsonMap = OSSUtil.downloadJson(ossUrl, ConfUtil.getString("omp.oss.bucket.report", "report-omp"));
        if (!"0".equals(jsonMap.get("code"))) {
            logger.info(msg + "打印，下载数据文件失败 code=1 ----------");
        }
        JSONObject reportInfos = (JSONObject) jsonMap.get("json");
        JSONArray reportInfoItemArr = null;//报表打印项数据
        JSONObject reportInfoObj = null;//报表实体数据
        if (reportInfos!=null) {
            // The rows sit under dishestable.Tablix1_RowGroup1_Collection; each entry is a
            // first-level category with its own nested rows.
            reportInfoObj = JSON.parseObject(reportInfos.getString("dishestable"));
            if (reportInfoObj != null) {// 打印
                reportInfoItemArr = JSON.parseArray(reportInfoObj.getString("Tablix1_RowGroup1_Collection")); //打印项数据
            }
        }
        if (reportInfoItemArr==null||reportInfoItemArr.size()==0) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{put("Theprintedcontentdoesnotexist", null); }});
            return resultMap;
        }
        // billtype and type decide the date line exactly as in the sales statistics report.
        int billtype = reportQuery.getIntValue("billtype");
        int type =  reportQuery.getIntValue("type");
        List<Printerdevicetypebill> printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        Printerinfo printerinfo = new Printerinfo();
        List<DishesData> dishesDatas = null;
        ObjectMapper mapper = null;
        // As in the sales report, one Printerinfo and one HeadData are reused and rewritten for
        // each matching device.
        HeadData headData = new HeadData();
        for(Printerdevicetypebill printerdevicetypebill :printerdevicetypebills) {
            //查找打印设备
            Printerdevice printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerIp);

            if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {
                Language language = languageDao.getLanguageByid(printerdevicetypebill.getLangid());
                if (language == null) {
                    language = new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);
                }
                printerinfo.setPdguid(printerdevice.getPdguid());
                printerinfo.setBypdguid(StringUtils.isEmpty(printerdevice.getBypdid())?"00000000-0000-0000-0000-000000000000":printerdevice.getBypdid());
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                printerinfo.setTaskgroup(IdUtil.randomUUID());
                printerinfo.setSenderguid(printerdevice.getComputerip());
                printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                printerinfo.setInfogroupname("");
                printerinfo.setStatus(0);
                printerinfo.setCreatedate(new Date());

                // 头部数据
                headData.setGuid("");
                headData.setBlname("");
                headData.setTableno("");
                headData.setTablename("");
                headData.setTime(DateFormatThreadLocal.ymdhms.get().format(new Date()));
                headData.setEpno("");
                headData.setEpname("");
                headData.setTaskname(printCommonService.translateString(printerdevicetypebill.getPitaliasname(),language));
                headData.setPostagename(printCommonService.translateString(printerdevicetypebill.getPibaliasname(),language));
                headData.setTargettableno("");
                headData.setTargettablename("");
                headData.setBillno("");
                headData.setMoneyepno("");
                headData.setMoneyepname("");
                headData.setUseepno("");
                headData.setUseepname("");
                headData.setOtherconsume("");
                headData.setPreferential("");
                headData.setMemberinfo("");
                headData.setPayinfo("");
                headData.setHotelname(organizations.getOgnname());
                headData.setHoteltel("");
                headData.setHoteladdress("");
                headData.setCloseshiftinfo("");

                // The date line uses the same three-way choice as the sales statistics report.
                if(billtype==0){
                    headData.setZdremark("");
                }else if(type==1||type==2){//时间查询  加上  时间日期
                    headData.setZdremark(DateFormatThreadLocal.ymd.get().format(new Date()));
                }else{//时间段查询，时间关联查询日期
                    headData.setZdremark(reportQuery.getString("starttime")+"--"+reportQuery.getString("endtime"));
                }

                dishesDatas = new ArrayList<DishesData>();
                if (printType == 2) {
                    // The builder is chosen per device from printType; both builders read their
                    // totals from fixed nested paths in reportInfoObj.
                    dishesDatas = backDishesReportPrint(reportInfoObj, language, reportInfoItemArr, printerdevice.getPapertype());//退菜统计表
                } else {
                    dishesDatas = freeDishesReportPrint(reportInfoObj, language, reportInfoItemArr, printerdevice.getPapertype());//赠菜统计表
                }
                if(dishesDatas==null||dishesDatas.size()==0){
                    continue;
                }
                mapper = new ObjectMapper();
                try {
                    printCommonService.translateheadata(headData, language);
                    printerinfo.setHeaddata(mapper.writeValueAsString(headData));
                    printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas));

                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                // Each matching device gets its own insert of the reused job object.
                printerinfoDao.insert(printerinfo);
            }
        }

        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resultMap;
    }

    /**
     * 菜品销售统计报表打印
     *
     * @param reportInfoObj
     * @param language      语言
     * @return
     */
    public List<DishesData> dishesReportPrint(JSONObject reportInfoObj, Language language, JSONArray resultList, int paperType) {
        // Builds one text block of dish rows with subtotal lines for the second-level category,
        // total lines for the first-level category and a final grand total. It returns it as a
        // single-element DishesData list.
        List<DishesData> dishesDatas = new ArrayList<>();
        DishesData dishesData = new DishesData();
        // row1 to row4 are the widths of the name, count, unit and amount columns. row34 equals
        // row3 plus row4 (6 + 9 = 15, or 6 + 7 = 13 on paper type 58), so subtotal amounts, which
        // have no unit column, line up under the amount column.
        int pageSize = 40, row1 = 19, row2 = 7, row3 = 6, row4 = 9, row34 = 15, maxLength = 9;
        if (paperType == 58) {
            pageSize = 32;
            row1 = 12;
            row2 = 7;
            row3 = 6;
            row4 = 7;
            row34 = 13;
            maxLength = 6;
        }

        // Counts are printed without trailing zeros, so 2.0 prints 2 and 1.5 prints 1.5; amounts
        // always use two decimals.
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        // The grand total line uses the report-level salesvolume and amounts from the file, not
        // the sum of the printed rows.
        double totalCount = reportInfoObj.getDoubleValue("salesvolume");//总份数
        double totalPrice = reportInfoObj.getDoubleValue("amounts");//总金额
        double categoryCount = 0.0;//菜品大类总份数
        double categoryPrice = 0.0;//菜品大类总金额
        String f_rcname = "";//菜品大类名称
        double categoryCount1 = 0.0;//菜品小类总份数
        double categoryPrice1 = 0.0;//菜品小类总金额
        String rcname = "";//菜品小类名称
        StringBuffer dishesDataStr = new StringBuffer();
        String dishesName = "", blankStr = ""; //菜品名称, 空字符串
        
        // Writes the column header. The padding it returns is overwritten before it is used again.
        blankStr = getHeaderName(language, row1, row2, row3, row4, dishesDataStr);

        for (int i = 0; i < pageSize; i++) {
            dishesDataStr.append("-");
        }
        dishesDataStr.append("\r\n");

        // Rows are grouped in file order. With rows (A,x,2,10), (A,y,1,5) and (B,z,3,9), the
        // output is x subtotal 2/10.00 before y, y subtotal 1/5.00 and A total 3/15.00 before z,
        // then z subtotal 3/9.00 and B total 3/9.00 after the loop.
        for (Object object : resultList) {
            JSONObject jsonObj = JSON.parseObject(object.toString());
            double count = jsonObj.getDoubleValue("salesvolume");
            double price = jsonObj.getDoubleValue("amounts");
            String practiceName = jsonObj.getString("hdpractice");

            // A change of second-level category flushes its subtotal before the first-level check,
            // so a subtotal always comes before the total of the same group. The empty initial
            // name prevents a flush on the first row.
            if (rcname != null && !"".equals(rcname) && !rcname.equals(jsonObj.getString("seconddishestype"))) {
                // Subtotal labels are cut to maxLength characters by String.length, not by print
                // width, so a 12-character label prints its first 9 on default paper.
                dishesName = (rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").length()>maxLength?(rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").substring(0,maxLength):rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":";
                blankStr = ComputeUtil.getBlank(dishesName, row1);
                dishesDataStr.append(dishesName);
                dishesDataStr.append(blankStr);
                blankStr = ComputeUtil.getBlank(decimalFormat.format(categoryCount1), row2);
                dishesDataStr.append(blankStr);
                dishesDataStr.append(decimalFormat.format(categoryCount1));
                blankStr = ComputeUtil.getBlank(String.format("%.2f", categoryPrice1), row34);
                dishesDataStr.append(blankStr);
                dishesDataStr.append(String.format("%.2f", categoryPrice1));
                dishesDataStr.append("\r\n");
                categoryCount1 = 0.0;
                categoryPrice1 = 0.0;
            }
            // A change of first-level category prints its total followed by a blank line and
            // resets both first-level accumulators.
            if (f_rcname != null && !"".equals(f_rcname) && !f_rcname.equals(jsonObj.getString("firstdishestype"))) {
                dishesName = (f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":").length()>maxLength?(f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":").substring(0,maxLength):f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":";
                blankStr = ComputeUtil.getBlank(dishesName, row1);
                dishesDataStr.append(dishesName);
                dishesDataStr.append(blankStr);
                blankStr = ComputeUtil.getBlank(decimalFormat.format(categoryCount), row2);
                dishesDataStr.append(blankStr);
                dishesDataStr.append(decimalFormat.format(categoryCount));
                blankStr = ComputeUtil.getBlank(String.format("%.2f", categoryPrice), row34);
                dishesDataStr.append(blankStr);
                dishesDataStr.append(String.format("%.2f", categoryPrice));
                dishesDataStr.append("\r\n");
                dishesDataStr.append("\r\n");
                categoryCount = 0.0;
                categoryPrice = 0.0;
            }
            // The current row is added to both accumulators after any flush, so it counts toward
            // the new group, not the one just closed.
            f_rcname = jsonObj.getString("firstdishestype");
            categoryCount += count;
            categoryPrice += price;
            rcname = jsonObj.getString("seconddishestype");
            categoryCount1 += count;
            categoryPrice1 += price;
            dishesName = jsonObj.getString("hddishname").trim();

            // When the name has a ( after the first character and contains the practice name, it
            // is cut at the last (; for example Fish(Steamed) with practice Steamed prints Fish,
            // and the practice appears on its own line.
            int i = dishesName.lastIndexOf("(");

            // 判断当前菜品名称中的括号是否是做法
            if (i > 0 && practiceName != null & !"".equals(practiceName) && dishesName.contains(practiceName)) {
                dishesName = dishesName.substring(0, i);
            }
            // Names wider than row1, by PrintUtils.getLength, are wrapped. The loop treats an
            // empty result from ComputeUtil.getBlank as still too wide and peels off row1 width
            // units per line. For example, width 30 with row1 19 gives a 19-unit line, then the
            // remaining 11 units, padded by the last computed gap.
            if (PrintUtils.getLength(dishesName)> row1) {
                String dishNamePrint = "";
                try {
                    while (true) {
                        blankStr = ComputeUtil.getBlank(dishesName, row1);
                        if (!org.apache.commons.lang.StringUtils.isEmpty(blankStr)) {
                            break;
                        }
                        dishNamePrint += subString(dishesName, 0, row1);
                        dishesName = subString(dishesName, row1, PrintUtils.getLength(dishesName));
                        if(!org.apache.commons.lang.StringUtils.isEmpty(dishNamePrint)){
                            dishNamePrint += "\r\n";
                        }
                    }
                    dishNamePrint += subString(dishesName, 0, row1);
                    dishesName = "";
                } catch (StringIndexOutOfBoundsException e) {
                    // If slicing throws, the rest of the name is appended unwrapped and the last
                    // computed padding is used.
                    dishNamePrint += dishesName;
                    dishesName = "";
                }
                dishesName = dishNamePrint;
            }else {
                // A name that fits takes its padding directly from row1.
                blankStr = ComputeUtil.getBlank(dishesName, row1);
            }

            dishesDataStr.append(dishesName);
            dishesDataStr.append(blankStr);
            blankStr = ComputeUtil.getBlank(decimalFormat.format(count), row2);
            dishesDataStr.append(blankStr);
            dishesDataStr.append(decimalFormat.format(count));
            // A missing unit prints as an empty column, padded to row3.
            blankStr = ComputeUtil.getBlank(jsonObj.getString("unit") == null ? "" : jsonObj.getString("unit"), row3);
            dishesDataStr.append(blankStr);
            dishesDataStr.append(jsonObj.getString("unit") == null ? "" : jsonObj.getString("unit"));
            blankStr = ComputeUtil.getBlank(String.format("%.2f", price), row4);
            dishesDataStr.append(blankStr);
            dishesDataStr.append(String.format("%.2f", price));
            // A non-empty practice name adds a Practice: line under the dish row.
            if (practiceName != null & !"".equals(practiceName)) {
                dishesDataStr.append("\r\n");
                dishesDataStr.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Practice:") + practiceName);
            }
            dishesDataStr.append("\r\n");
        }

        // After the loop, the last open subtotal and total are flushed, since no later row
        // triggers them.
        dishesName = (rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").length()>maxLength?(rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").substring(0,maxLength):rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":";
        blankStr = ComputeUtil.getBlank(dishesName, row1);
        dishesDataStr.append(dishesName);
        dishesDataStr.append(blankStr);
        blankStr = ComputeUtil.getBlank(decimalFormat.format(categoryCount1), row2);
        dishesDataStr.append(blankStr);
        dishesDataStr.append(decimalFormat.format(categoryCount1));
        blankStr = ComputeUtil.getBlank(String.format("%.2f", categoryPrice1), row34);
        dishesDataStr.append(blankStr);
        dishesDataStr.append(String.format("%.2f", categoryPrice1));
        dishesDataStr.append("\r\n");
        categoryCount1 = 0.0;
        categoryPrice1 = 0.0;

        dishesName = (f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":").length()>maxLength?(f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":").substring(0,maxLength):f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":";
        blankStr = ComputeUtil.getBlank(dishesName, row1);
        dishesDataStr.append(dishesName);
        dishesDataStr.append(blankStr);
        blankStr = ComputeUtil.getBlank(decimalFormat.format(categoryCount), row2);
        dishesDataStr.append(blankStr);
        dishesDataStr.append(decimalFormat.format(categoryCount));
        blankStr = ComputeUtil.getBlank(String.format("%.2f", categoryPrice), row34);
        dishesDataStr.append(blankStr);
        dishesDataStr.append(String.format("%.2f", categoryPrice));
        dishesDataStr.append("\r\n");
        dishesDataStr.append("\r\n");

        // The grand total line ends without a line break and finishes the block.
        dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "total") + ":";
        blankStr = ComputeUtil.getBlank(dishesName, row1);
        dishesDataStr.append(dishesName);
        dishesDataStr.append(blankStr);
        blankStr = ComputeUtil.getBlank(decimalFormat.format(totalCount), row2);
        dishesDataStr.append(blankStr);
        dishesDataStr.append(decimalFormat.format(totalCount));
        blankStr = ComputeUtil.getBlank(String.format("%.2f", totalPrice), row34);
        dishesDataStr.append(blankStr);
        dishesDataStr.append(String.format("%.2f", totalPrice));

        // The whole table is returned as the remark of a single DishesData element.
        dishesData.setRemark(dishesDataStr.toString());
        dishesDatas.add(dishesData);
        dishesDataStr = null;
        return dishesDatas;
    }

    /**
     * 按打印宽度截取字符串（中文占2位）,不能直接用substring
     *
     * @param printStr
     * @param startIndex
     * @param endIndex
     * @return
     */
    String subString(String printStr, int startIndex, int endIndex) {
        // Keeps the characters whose running print width, after adding them, lies in (startIndex,
        // endIndex]. For example, ab中d with (0,3) gives ab, because 中 brings the width to 4, and
        // with (2,5) gives 中d.
        String temp = "", str = "";
        int length = 0;
        for (int i = 0; i < printStr.length(); i++) {
            temp = printStr.substring(i, i + 1);
            if (temp.matches("[\u0391-\uFFE5]")) {
                length = length +2;
            } else {
                length = length + 1;
            }
            if(length > startIndex && length <= endIndex){
                str = str + temp;
            }
        }
        return str;
    }

    /**
     * 赠菜统计表打印
     *
     * @return
     */
    public List<DishesData> freeDishesReportPrint(JSONObject reportInfoObj, Language language, JSONArray resultList, int paperType) {
        // Same layout as dishesReportPrint, but each result entry is a first-level category
        // holding its own rows. Category and grand totals are read from fixed nested objects in
        // the file instead of being summed.
        List<DishesData> dishesDatas = new ArrayList<>();
        DishesData dishesData = new DishesData();
        int pageSize = 40, row1 = 19, row2 = 7, row3 = 6, row4 = 9, row34 = 15, maxLength = 9;
        if (paperType == 58) {
            pageSize = 32;
            row1 = 12;
            row2 = 7;
            row3 = 6;
            row4 = 7;
            row34 = 13;
            maxLength = 6;
        }

        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        // The grand totals are read through the frcname, rcname, dishesno, dishesname, dnname,
        // praname path. Every object on that path must be present, since each getJSONObject result
        // is dereferenced.
        double totalCount = reportInfoObj.getJSONObject("frcname").getJSONObject("rcname").getJSONObject("dishesno")
                .getJSONObject("dishesname").getJSONObject("dnname").getJSONObject("praname").getJSONObject("counts").getDoubleValue("counts");//总份数
        double totalPrice = reportInfoObj.getJSONObject("frcname").getJSONObject("rcname").getJSONObject("dishesno")
                .getJSONObject("dishesname").getJSONObject("dnname").getJSONObject("praname").getJSONObject("amounts").getDoubleValue("amounts");//总金额
        String f_rcname = "";//菜品大类名称
        double categoryCount1 = 0.0;//菜品小类总份数
        double categoryPrice1 = 0.0;//菜品小类总金额
        String rcname = "";//菜品小类名称
        StringBuffer dishesDataStr = new StringBuffer();
        String dishesName = "", blankStr = ""; //菜品名称, 空字符串

        blankStr = getHeaderName(language, row1, row2, row3, row4, dishesDataStr);

        for (int i = 0; i < pageSize; i++) {
            dishesDataStr.append("-");
        }
        dishesDataStr.append("\r\n");

        // Each outer entry is one first-level category; its rows come from
        // frcname.Tablix1_rcname1_Collection.
        for (Object object : resultList) {
            JSONObject obj = JSON.parseObject(object.toString());
            JSONArray jsonArray = obj.getJSONObject("frcname").getJSONArray("Tablix1_rcname1_Collection");
            for (Object json : jsonArray) {
                JSONObject jsonObject = JSON.parseObject(json.toString());
                double count = jsonObject.getJSONObject("dishesno").getJSONObject("dishesname").getJSONObject("dnname")
                        .getJSONObject("praname").getJSONObject("counts").getDoubleValue("counts");
                double price = jsonObject.getJSONObject("dishesno").getJSONObject("dishesname").getJSONObject("dnname")
                        .getJSONObject("praname").getJSONObject("amounts").getDoubleValue("amounts");
                String practiceName = "";
                // The unit column prints dnname from the nested row, not a unit field.
                String dnName = jsonObject.getJSONObject("dishesno").getJSONObject("dishesname").getJSONObject("dnname")
                        .getString("dnname");
                // Within a category, a change of rcname flushes the subtotal of the previous
                // second-level group.
                if (rcname != null && !"".equals(rcname) && !rcname.equals(jsonObject.getString("rcname"))) {
                    dishesName = (rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").length()>maxLength?(rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").substring(0,maxLength):rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":";
                    blankStr = ComputeUtil.getBlank(dishesName, row1);
                    dishesDataStr.append(dishesName);
                    dishesDataStr.append(blankStr);
                    blankStr = ComputeUtil.getBlank(decimalFormat.format(categoryCount1), row2);
                    dishesDataStr.append(blankStr);
                    dishesDataStr.append(decimalFormat.format(categoryCount1));
                    blankStr = ComputeUtil.getBlank(String.format("%.2f", categoryPrice1), row34);
                    dishesDataStr.append(blankStr);
                    dishesDataStr.append(String.format("%.2f", categoryPrice1));
                    dishesDataStr.append("\r\n");
                    categoryCount1 = 0.0;
                    categoryPrice1 = 0.0;
                }
                rcname = jsonObject.getString("rcname");
                categoryCount1 += count;
                categoryPrice1 += price;
                dishesName = jsonObject.getJSONObject("dishesno").getJSONObject("dishesname").getString("dishesname").trim();
                int i = dishesName.lastIndexOf("(");
                if (i > 0 && practiceName != null & !"".equals(practiceName) && dishesName.contains(practiceName)) {
                    dishesName = dishesName.substring(0, i);
                }
                if (PrintUtils.getLength(dishesName)> row1) {
                    String dishNamePrint = "";
                    try {
                        while (true) {
                            blankStr = ComputeUtil.getBlank(dishesName, row1);
                            if (!org.apache.commons.lang.StringUtils.isEmpty(blankStr)) {
                                break;
                            }
                            dishNamePrint += subString(dishesName, 0, row1);
                            dishesName = subString(dishesName, row1, PrintUtils.getLength(dishesName));
                            if(!org.apache.commons.lang.StringUtils.isEmpty(dishNamePrint)){
                                dishNamePrint += "\r\n";
                            }
                        }
                        dishNamePrint += subString(dishesName, 0, row1);
                        dishesName = "";
                    } catch (StringIndexOutOfBoundsException e) {
                        dishNamePrint += dishesName;
                        dishesName = "";
                    }
                    dishesName = dishNamePrint;
                }else {
                    blankStr = ComputeUtil.getBlank(dishesName, row1);
                }
                dishesDataStr.append(dishesName);
                dishesDataStr.append(blankStr);
                blankStr = ComputeUtil.getBlank(decimalFormat.format(count), row2);
                dishesDataStr.append(blankStr);
                dishesDataStr.append(decimalFormat.format(count));
                blankStr = ComputeUtil.getBlank(dnName, row3);
                dishesDataStr.append(blankStr);
                dishesDataStr.append(dnName);
                blankStr = ComputeUtil.getBlank(String.format("%.2f", price), row4);
                dishesDataStr.append(blankStr);
                dishesDataStr.append(String.format("%.2f", price));
                if (practiceName != null & !"".equals(practiceName)) {
                    dishesDataStr.append("\r\n");
                    dishesDataStr.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Practice:") + practiceName);
                }
                dishesDataStr.append("\r\n");
            }

            // Each category always ends with a subtotal for its last group. rcname is then cleared
            // so the first row of the next category does not trigger another subtotal.
            dishesName = (rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").length()>maxLength?(rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").substring(0,maxLength):rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":";
            blankStr = ComputeUtil.getBlank(dishesName, row1);
            dishesDataStr.append(dishesName);
            dishesDataStr.append(blankStr);
            blankStr = ComputeUtil.getBlank(decimalFormat.format(categoryCount1), row2);
            dishesDataStr.append(blankStr);
            dishesDataStr.append(decimalFormat.format(categoryCount1));
            blankStr = ComputeUtil.getBlank(String.format("%.2f", categoryPrice1), row34);
            dishesDataStr.append(blankStr);
            dishesDataStr.append(String.format("%.2f", categoryPrice1));
            dishesDataStr.append("\r\n");
            categoryCount1 = 0.0;
            categoryPrice1 = 0.0;
            rcname = "";

            // Category totals come from the frcnamex path in the file rather than from the rows
            // summed above.
            double categoryCount = obj.getJSONObject("frcnamex").getJSONObject("rcnamex").getJSONObject("dishesnox").getJSONObject("dishesnamex")
                    .getJSONObject("dnnamex").getJSONObject("pranamex").getJSONObject("counts").getDoubleValue("countsx");//菜品大类总份数
            double categoryPrice = obj.getJSONObject("frcnamex").getJSONObject("rcnamex").getJSONObject("dishesnox").getJSONObject("dishesnamex")
                    .getJSONObject("dnnamex").getJSONObject("pranamex").getJSONObject("amounts").getDoubleValue("amountsx");//菜品大类总金额
            // A trailing 小计 in the category name is removed before the Total label is added.
            f_rcname = obj.getJSONObject("frcnamex").getString("frcnamex").endsWith("小计") ?
                    obj.getJSONObject("frcnamex").getString("frcnamex").replace("小计", "") : obj.getJSONObject("frcnamex").getString("frcnamex");//菜品大类名称

            // A category with an empty name gets no total line, but its subtotal has already been
            // printed.
            if (f_rcname != null && !"".equals(f_rcname)) {
                dishesName = (f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":").length()>maxLength?(f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":").substring(0,maxLength):f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":";
                blankStr = ComputeUtil.getBlank(dishesName, row1);
                dishesDataStr.append(dishesName);
                dishesDataStr.append(blankStr);
                blankStr = ComputeUtil.getBlank(decimalFormat.format(categoryCount), row2);
                dishesDataStr.append(blankStr);
                dishesDataStr.append(decimalFormat.format(categoryCount));
                blankStr = ComputeUtil.getBlank(String.format("%.2f", categoryPrice), row34);
                dishesDataStr.append(blankStr);
                dishesDataStr.append(String.format("%.2f", categoryPrice));
                dishesDataStr.append("\r\n");
                dishesDataStr.append("\r\n");
            }
        }

        // The grand total uses the totals read at the start of the method.
        dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "total") + ":";
        blankStr = ComputeUtil.getBlank(dishesName, row1);
        dishesDataStr.append(dishesName);
        dishesDataStr.append(blankStr);
        blankStr = ComputeUtil.getBlank(decimalFormat.format(totalCount), row2);
        dishesDataStr.append(blankStr);
        dishesDataStr.append(decimalFormat.format(totalCount));
        blankStr = ComputeUtil.getBlank(String.format("%.2f", totalPrice), row34);
        dishesDataStr.append(blankStr);
        dishesDataStr.append(String.format("%.2f", totalPrice));

        dishesData.setRemark(dishesDataStr.toString());
        dishesDatas.add(dishesData);
        dishesDataStr = null;
        return dishesDatas;
    }

    /**
     *
     * 退菜统计表
     * @param reportInfoObj
     * @param language
     * @return
     */
    public List<DishesData> backDishesReportPrint(JSONObject reportInfoObj, Language language, JSONArray resultList, int paperType) {
        // Same structure as freeDishesReportPrint, except that the count and amount objects sit
        // directly under dnname rather than under a further praname level.
        List<DishesData> dishesDatas = new ArrayList<>();
        DishesData dishesData = new DishesData();
        int pageSize = 40, row1 = 19, row2 = 7, row3 = 6, row4 = 9, row34 = 15 , maxLength = 9;
        if (paperType == 58) {
            pageSize = 32;
            row1 = 12;
            row2 = 7;
            row3 = 6;
            row4 = 7;
            row34 = 13;
            maxLength = 6;
        }

        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        // Grand totals are read from the frcname, rcname, dishesno, dishesname, dnname path of
        // reportInfoObj; every level must exist.
        double totalCount = reportInfoObj.getJSONObject("frcname").getJSONObject("rcname").getJSONObject("dishesno")
                .getJSONObject("dishesname").getJSONObject("dnname").getJSONObject("counts").getDoubleValue("counts");//总份数
        double totalPrice = reportInfoObj.getJSONObject("frcname").getJSONObject("rcname").getJSONObject("dishesno")
                .getJSONObject("dishesname").getJSONObject("dnname").getJSONObject("amounts").getDoubleValue("amounts");//总金额
        String f_rcname = "";//菜品大类名称
        double categoryCount1 = 0.0;//菜品小类总份数
        double categoryPrice1 = 0.0;//菜品小类总金额
        String rcname = "";//菜品小类名称
        StringBuffer dishesDataStr = new StringBuffer();
        String dishesName = "", blankStr = "";//菜品名称, 空字符串

        blankStr = getHeaderName(language, row1, row2, row3, row4, dishesDataStr);

        for (int i = 0; i < pageSize; i++) {
            dishesDataStr.append("-");
        }
        dishesDataStr.append("\r\n");

        for (Object object : resultList) {
            JSONObject obj = JSON.parseObject(object.toString());
            // Each outer entry is a first-level category whose rows are in
            // frcname.Tablix1_rcname1_Collection.
            JSONArray jsonArray = obj.getJSONObject("frcname").getJSONArray("Tablix1_rcname1_Collection");
            for (Object json : jsonArray) {
                JSONObject jsonObject = JSON.parseObject(json.toString());
                double count = jsonObject.getJSONObject("dishesno").getJSONObject("dishesname").getJSONObject("dnname")
                        .getJSONObject("counts").getDoubleValue("counts");
                double price = jsonObject.getJSONObject("dishesno").getJSONObject("dishesname").getJSONObject("dnname")
                        .getJSONObject("amounts").getDoubleValue("amounts");
                String practiceName = "";
                String dnName = jsonObject.getJSONObject("dishesno").getJSONObject("dishesname").getJSONObject("dnname")
                        .getString("dnname");
                if (rcname != null && !"".equals(rcname) && !rcname.equals(jsonObject.getString("rcname"))) {
                    dishesName = (rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").length()>maxLength?(rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").substring(0,maxLength):rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":";
                    blankStr = ComputeUtil.getBlank(dishesName, row1);
                    dishesDataStr.append(dishesName);
                    dishesDataStr.append(blankStr);
                    blankStr = ComputeUtil.getBlank(decimalFormat.format(categoryCount1), row2);
                    dishesDataStr.append(blankStr);
                    dishesDataStr.append(decimalFormat.format(categoryCount1));
                    blankStr = ComputeUtil.getBlank(String.format("%.2f", categoryPrice1), row34);
                    dishesDataStr.append(blankStr);
                    dishesDataStr.append(String.format("%.2f", categoryPrice1));
                    dishesDataStr.append("\r\n");
                    categoryCount1 = 0.0;
                    categoryPrice1 = 0.0;
                }
                rcname = jsonObject.getString("rcname");
                categoryCount1 += count;
                categoryPrice1 += price;
                // The printed name comes from dishesno.dishesname.dishesname and is trimmed before
                // the width checks.
                dishesName = jsonObject.getJSONObject("dishesno").getJSONObject("dishesname").getString("dishesname").trim();

                int i = dishesName.lastIndexOf("(");
                if (i > 0 && practiceName != null & !"".equals(practiceName) && dishesName.contains(practiceName)) {
                    dishesName = dishesName.substring(0, i);
                }
                if (PrintUtils.getLength(dishesName)> row1) {
                    String dishNamePrint = "";
                    try {
                        while (true) {
                            blankStr = ComputeUtil.getBlank(dishesName, row1);
                            if (!org.apache.commons.lang.StringUtils.isEmpty(blankStr)) {
                                break;
                            }
                            dishNamePrint += subString(dishesName, 0, row1);
                            dishesName = subString(dishesName, row1, PrintUtils.getLength(dishesName));
                            if(!org.apache.commons.lang.StringUtils.isEmpty(dishNamePrint)){
                                dishNamePrint += "\r\n";
                            }
                        }
                        dishNamePrint += subString(dishesName, 0, row1);
                        dishesName = "";
                    } catch (StringIndexOutOfBoundsException e) {
                        dishNamePrint += dishesName;
                        dishesName = "";
                    }
                    dishesName = dishNamePrint;
                }else {
                    blankStr = ComputeUtil.getBlank(dishesName, row1);
                }
                dishesDataStr.append(dishesName);
                dishesDataStr.append(blankStr);
                blankStr = ComputeUtil.getBlank(decimalFormat.format(count), row2);
                dishesDataStr.append(blankStr);
                dishesDataStr.append(decimalFormat.format(count));
                blankStr = ComputeUtil.getBlank(dnName, row3);
                dishesDataStr.append(blankStr);
                dishesDataStr.append(dnName);
                blankStr = ComputeUtil.getBlank(String.format("%.2f", price), row4);
                dishesDataStr.append(blankStr);
                dishesDataStr.append(String.format("%.2f", price));
                if (practiceName != null & !"".equals(practiceName)) {
                    dishesDataStr.append("\r\n");
                    dishesDataStr.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Practice:") + practiceName);
                }
                dishesDataStr.append("\r\n");
            }

            dishesName = (rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").length()>maxLength?(rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":").substring(0,maxLength):rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + ":";
            blankStr = ComputeUtil.getBlank(dishesName, row1);
            dishesDataStr.append(dishesName);
            dishesDataStr.append(blankStr);
            blankStr = ComputeUtil.getBlank(decimalFormat.format(categoryCount1), row2);
            dishesDataStr.append(blankStr);
            dishesDataStr.append(decimalFormat.format(categoryCount1));
            blankStr = ComputeUtil.getBlank(String.format("%.2f", categoryPrice1), row34);
            dishesDataStr.append(blankStr);
            dishesDataStr.append(String.format("%.2f", categoryPrice1));
            dishesDataStr.append("\r\n");
            categoryCount1 = 0.0;
            categoryPrice1 = 0.0;
            rcname = "";

            // The category totals come from the frcnamex path without the pranamex level used by
            // the gift table.
            double categoryCount = obj.getJSONObject("frcnamex").getJSONObject("rcnamex").getJSONObject("dishesnox").getJSONObject("dishesnamex")
                    .getJSONObject("dnnamex").getJSONObject("counts").getDoubleValue("countsx");//菜品大类总份数
            double categoryPrice = obj.getJSONObject("frcnamex").getJSONObject("rcnamex").getJSONObject("dishesnox").getJSONObject("dishesnamex")
                    .getJSONObject("dnnamex").getJSONObject("amounts").getDoubleValue("amountsx");//菜品大类总金额
            // As in the gift table, a trailing 小计 is removed from the category name.
            f_rcname = obj.getJSONObject("frcnamex").getString("frcnamex").endsWith("小计") ?
                    obj.getJSONObject("frcnamex").getString("frcnamex").replace("小计", "") : obj.getJSONObject("frcnamex").getString("frcnamex");//菜品大类名称

            if (f_rcname != null && !"".equals(f_rcname)) {
                dishesName = (f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":").length()>maxLength?(f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":").substring(0,maxLength):f_rcname + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Total") + ":";
                blankStr = ComputeUtil.getBlank(dishesName, row1);
                dishesDataStr.append(dishesName);
                dishesDataStr.append(blankStr);
                blankStr = ComputeUtil.getBlank(decimalFormat.format(categoryCount), row2);
                dishesDataStr.append(blankStr);
                dishesDataStr.append(decimalFormat.format(categoryCount));
                blankStr = ComputeUtil.getBlank(String.format("%.2f", categoryPrice), row34);
                dishesDataStr.append(blankStr);
                dishesDataStr.append(String.format("%.2f", categoryPrice));
                dishesDataStr.append("\r\n");
                dishesDataStr.append("\r\n");
            }
        }

        dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "total") + ":";
        blankStr = ComputeUtil.getBlank(dishesName, row1);
        dishesDataStr.append(dishesName);
        dishesDataStr.append(blankStr);
        blankStr = ComputeUtil.getBlank(decimalFormat.format(totalCount), row2);
        dishesDataStr.append(blankStr);
        dishesDataStr.append(decimalFormat.format(totalCount));
        blankStr = ComputeUtil.getBlank(String.format("%.2f", totalPrice), row34);
        dishesDataStr.append(blankStr);
        dishesDataStr.append(String.format("%.2f", totalPrice));

        dishesData.setRemark(dishesDataStr.toString());
        dishesDatas.add(dishesData);
        dishesDataStr = null;
        return dishesDatas;
    }


    /**
     * Writes the Dishname, Quantity, Unit and Amount header with widths row1 to row4. The name is
     * left-aligned; the other labels are right-aligned by putting the padding before them. It
     * returns the last padding computed.
     */
    public String getHeaderName(Language language, int row1, int row2, int row3, int row4, StringBuffer dishesDataStr) {
        String dishesName;
        String blankStr;
        dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname");
        blankStr = ComputeUtil.getBlank(dishesName, row1);
        dishesDataStr.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname"));
        dishesDataStr.append(blankStr);
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Quantity"), row2);
        dishesDataStr.append(blankStr);
        dishesDataStr.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Quantity"));
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Unit"), row3);
        dishesDataStr.append(blankStr);
        dishesDataStr.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Unit"));
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"), row4);
        dishesDataStr.append(blankStr);
        dishesDataStr.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"));
        dishesDataStr.append("\r\n");
        return blankStr;
    }

    /**
     * 补打预结单/结账单/发票
     *
     */
    @Override
    public Map<String, Object> printPreCheckOutReport(Map<String, Object> reqMap) {
        // Rebuilds one bill from the downloaded file and reprints it: type 1 via billPrePrint, and
        // types 2 and 3 via billCheckOutPrint, with type 3 also generating invoice QR codes when
        // the bill has none.
        Map<String,Object> resultMap = new HashMap<>(2);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{put("Successfuloperation!", null); }});

        JSONObject reportQuery = reqMap.get("reportQuery") == null ? null : JSON.parseObject(Utils.unicodeToChina(JSON.toJSONString(reqMap.get("reportQuery"))));

        Map<String, Object> map = new HashMap<>(16);
        map.put("pitguid", "1");
        map.put("pibguid", "11");
        map.put("pibguid58", "51");

        // computerIp is passed on to the print services to pick the printers for this computer.
        String computerIp = reqMap.get("computerIp").toString();//当前电脑对应的ip

        // 补印类型: 1-补印预结单, 2-补印结账单, 3-补印发票
        int type = reportQuery.getIntValue("type");

        // Any type other than 1 or 2 is logged as an invoice reprint.
        String msgType = (type == 1 ? "补印预结单" : (type == 2 ? "补印结账单" : "补印发票"));
        logger.info(msgType + "，统计条件: " + JSON.toJSONString(reqMap));
        String ossUrl = reqMap.get("fileOSSUrl").toString();
        //下载数据文件
        Map<String, Object> jsonMap = OSSUtil.downloadJson(ossUrl, ConfUtil.getString("omp.oss.bucket.report", "report-omp"));
        // A failed download is retried once after three seconds. If the sleep is interrupted, the
        // trace is printed and the retry happens at once; the retry's result is used whether or
        // not it succeeds.
        if (!"0".equals(jsonMap.get("code"))) {
            logger.info(msgType + "，下载数据文件失败，系统3秒后重试 ----------");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            jsonMap = OSSUtil.downloadJson(ossUrl, ConfUtil.getString("omp.oss.bucket.report", "report-omp"));
            logger.info(msgType + "，下载数据文件重试结果：" + jsonMap);
        }
        // 数据文件解析
        JSONObject reportInfos = jsonMap.get("json") == null ? null : ((JSONObject) jsonMap.get("json")).getJSONObject("Table1");//报表实体数据
        // Table1 holds the bill header and payments and Tablix1 holds the dish rows. Without
        // Table1 the lists stay empty and an empty Billlist is still passed to the print services.
        List<Billdetailedlist> billdetailedlists = new ArrayList<>();
        Billlist billlist = new Billlist();
        List<Billpay> billpayLists = new ArrayList<>();
        List<BillDiscount> billDiscounts = new ArrayList<>();
        if (reportInfos!=null) {
            // 打印明细项
            JSONObject reportInfoObj = ((JSONObject) jsonMap.get("json")).getJSONObject("Tablix1");
            // Nothing is parsed unless both Table1 and Tablix1 are present.
            if (reportInfoObj != null) {
                // Payments are read only for types 2 and 3, because the pre-checkout slip does not
                // list them. A missing billpaylist is treated as empty.
                if (type != 1) {
                    JSONArray jsonArray = reportInfos.getJSONArray("billpaylist") == null ? new JSONArray() : reportInfos.getJSONArray("billpaylist");
                    for (Object bpObj : jsonArray) {
                        JSONObject billPayObj = JSON.parseObject(bpObj.toString());
                        Billpay billpay = new Billpay();
                        billpay.setBillpayid(billPayObj.getString("fdi_billpayid"));        //账单支付表
                        billpay.setBillid(billPayObj.getString("fdi_billid"));            //账单id
                        billpay.setAmount(billPayObj.getDoubleValue("fdm_amount"));                //来源支付方式对应的人民币金额
                        billpay.setSourceamount(billPayObj.getDoubleValue("fdm_sourceamount"));            //输入金额（支付方式对应的外币金额）
                        billpay.setPmid(billPayObj.getIntValue("fdi_pmid"));                //支付方式id
                        billpay.setMemberno(billPayObj.getString("fdc_memberno"));            //会员消费时的会员卡号
                        billpay.setMembername(billPayObj.getString("fdc_membername"));            //会员消费时的会员姓名
                        billpay.setMembertype(billPayObj.getString("fdc_membertype"));            //会员消费时的会员类型名称
                        billpay.setMemberphone(billPayObj.getString("fdc_memberphone"));            //会员消费时的会员手机号
                        billpay.setSerialno(billPayObj.getString("fdc_serialno"));            //支付码
                        billpay.setRemark(billPayObj.getString("fdc_remark"));                //支付备注
                        billpay.setPaymode(billPayObj.getIntValue("fdi_paymode"));                //支付模式
                        billpay.setShishoupercent(billPayObj.getDoubleValue("fdm_shishoupercent"));            //实收比例
                        billpay.setPaydate(billPayObj.getString("fdd_paydate"));            //支付时间
                        billpay.setPaytime(billPayObj.getDate("fdd_paytime"));                //支付半小时级时间
                        billpay.setPayshift(billPayObj.getIntValue("fdi_payshift"));                //支付时班次
                        billpay.setChangeamount(billPayObj.getDoubleValue("fdm_changeamount"));                //找零金额
                        billpay.setPmtype(billPayObj.getIntValue("fdi_pmtype"));                //支付方式类型
                        billpay.setIsnochangeflag(billPayObj.getIntValue("fdb_isnochangeflag"));                //是否不找零
                        billpay.setIsnoCashboxflag(billPayObj.getIntValue("fdb_isnocashboxflag"));                //是否不进钱箱
                        billpay.setIsnointegralflag(billPayObj.getIntValue("fdb_isnointegralflag"));                //是否没有计算积分
                        billpay.setIsnoshishouflag(billPayObj.getIntValue("fdb_isnoshishouflag"));                //是否不算实收不算营业额和毛利
                        billpay.setStoredpay(billPayObj.getIntValue("fdm_storedpay"));                //储值支付
                        billpay.setStoredsalepay(billPayObj.getIntValue("fdm_storedsalepay"));                //售卡支付
                        billpay.setFreepay(billPayObj.getIntValue("fdm_freepay"));            //免费支付
                        billpay.setGzphone(billPayObj.getString("fdc_gzphone"));            //挂账人联系电话
                        billpay.setGzcompany(billPayObj.getString("fdc_gzcompany"));            //挂账人公司
                        billpay.setGzcustom(billPayObj.getString("fdc_gzcustom"));//挂账人各户
                        billpay.setCouponAmount(billPayObj.getDoubleValue("fdm_coupon_amount"));            //优惠券使用金额(明细层)
                        billpay.setCouponId(billPayObj.getString("fdc_coupon_id"));            //优惠券ID(复合主键)
                        billpay.setCouponName(billPayObj.getString("fdc_coupon_name"));//优惠券名称
                        billpay.setTcid(billPayObj.getString("fdc_tcid"));//套餐消费的顾客套餐id
                        billpay.setConsumeid(billPayObj.getIntValue("fdi_consumeid"));//消费账单号
                        billpay.setChecktime(billPayObj.getString("fdc_checktime"));//挂账时填写的检查时间
                        billpay.setIsmustinput(billPayObj.getInteger("fdb_ismustinput")); //强制录入 1=需要 0=不需要 null=默认
                        billpay.setBuluflag(billPayObj.getIntValue("fdb_buluflag"));
                        billpay.setPaymenttime(billPayObj.get("fdd_paymenttime") != null ? DateFormatThreadLocal.ymdhms.get().format(billPayObj.getDate("fdd_paymenttime")) : null);//下位接收账单用
                        billpay.setPassages(billPayObj.getIntValue("fdi_passages"));//已选择人数
                        billpay.setIssplit(billPayObj.getIntValue("fdb_issplit")); //是否已拆分
                        billpay.setInvoiceprice(billPayObj.getIntValue("fdm_invoiceprice")); // 发票面额
                        // 服务员信息
                        Userinfo userinfo = (StringUtils.isEmpty(billPayObj.getString("fdi_payuserid")) && !Objects.equals(0, billlist.getSource())) ? userinfoDao.get(-999) : userinfoDao.getByOmpId(billPayObj.getString("fdi_payuserid"));
                        billpay.setPayuserid(userinfo.getEpid());
                        // Payment settings are fetched for every row, but they are used only when
                        // the file leaves out the invoice flag or the payment name.
                        Payment payment = paymentDao.get(billpay.getPmid());
                        if (billPayObj.getInteger("fdb_isnoinvoiceflag") == null) {
                            billpay.setIsnoinvoiceflag(payment.getIsnoinvoiceflag());        //是否不算发票（冲值和冲消费的支付发票含税价）
                        } else {
                            billpay.setIsnoinvoiceflag(billPayObj.getIntValue("fdb_isnoinvoiceflag"));        //是否不算发票（冲值和冲消费的支付发票含税价）
                        }
                        if (!StringUtils.isEmpty(billPayObj.getString("fdc_pmname"))) {
                            billpay.setPmname(billPayObj.getString("fdc_pmname"));//支付名称使用餐掌柜匹配字段
                        } else {
                            billpay.setPmname(payment.getPmname());
                        }
                        billpayLists.add(billpay);
                    }
                }

                /*
                 * 账单优惠数据
                 */
                JSONArray billDiscountArr = reportInfos.get("billdiscounts") != null ? reportInfos.getJSONArray("billdiscounts") : null;
                if (billDiscountArr != null) {
                    for (Object bdObj : billDiscountArr) {
                        JSONObject billDiscountObj = JSON.parseObject(bdObj.toString());
                        BillDiscount billDiscount = new BillDiscount();
                        billDiscount.setUuid(billDiscountObj.getString("fdi_uuid"));
                        billDiscount.setPaydate(billDiscountObj.getString("fdd_paydate"));
                        billDiscount.setBillid(billDiscountObj.getString("fdi_billid"));
                        billDiscount.setBill_num(billDiscountObj.getString("bill_num"));
                        billDiscount.setDiscount_id(StringUtils.isEmpty(billDiscountObj.getString("discount_id")) ? 0 : Integer.valueOf(billDiscountObj.getString("discount_id")));
                        billDiscount.setDiscount_type(billDiscountObj.getString("discount_type"));
                        billDiscount.setDiscount_mode(billDiscountObj.getString("discount_mode"));
                        billDiscount.setDiscount_label(billDiscountObj.getString("discount_label"));
                        billDiscount.setDiscount_amount(StringUtils.isEmpty(billDiscountObj.getString("discount_amount")) ? 0 : billDiscountObj.getDoubleValue("discount_amount"));
                        billDiscount.setDiscount_count(StringUtils.isEmpty(billDiscountObj.getString("discount_count")) ? 0 : billDiscountObj.getDoubleValue("discount_count"));
                        billDiscount.setPayment_uid(billDiscountObj.getString("payment_uid"));
                        billDiscount.setOpt_num(billDiscountObj.getString("opt_num"));
                        billDiscount.setLast_updatetime(billDiscountObj.getDate("last_updatetime"));
                        billDiscount.setOrder_source(billDiscountObj.getString("order_source"));
                        billDiscounts.add(billDiscount);
                    }
                }

                /*
                 * 账单表
                 */
                billlist.setBillid(reportInfos.getString("billid"));
                // billid is first taken from Table1, and paydate and billid are then taken from
                // the first payment when payments exist.
                if (!Utils.isListNull(billpayLists)) {
                    billlist.setPaydate(billpayLists.get(0).getPaydate());
                    billlist.setBillid(billpayLists.get(0).getBillid());
                }
                billlist.setPaylines(reportInfos.getIntValue("paylines"));
                billlist.setBillno(reportInfos.getString("billno"));
                // Empty numeric fields default to 0, except printedlines, which defaults to 1.
                billlist.setMember(StringUtils.isEmpty(reportInfos.getString("membernum")) ? 0 : Integer.valueOf(reportInfos.getString("membernum")));
                billlist.setTables(StringUtils.isEmpty(reportInfos.getString("tablenum")) ? 0 : Integer.valueOf(reportInfos.getString("tablenum")));
                billlist.setDatetime(reportInfos.getDate("datetime"));
                billlist.setPaytime(reportInfos.getDate("paytime"));
                // pretime is recovetime when present, otherwise paytime.
                billlist.setPretime(reportInfos.getString("recovetime") == null ? reportInfos.getDate("paytime") : reportInfos.getDate("recovetime"));
                billlist.setTableid(StringUtils.isEmpty(reportInfos.getString("tableid")) ? 0 : Integer.valueOf(reportInfos.getString("tableid")));
                billlist.setTableno(reportInfos.getString("tableno"));
                billlist.setBlid(StringUtils.isEmpty(reportInfos.getString("blid")) ? 0 : Integer.valueOf(reportInfos.getString("blid")));
                billlist.setPrintedlines(StringUtils.isEmpty(reportInfos.getString("printedlines")) ? 1 : Integer.valueOf(reportInfos.getString("printedlines")));   //用于流水打印需要 ，取决于中间件
                billlist.setConsume(StringUtils.isEmpty(reportInfos.getString("dishesconsume")) ? 0 : Double.valueOf(reportInfos.getString("dishesconsume")));            //账单菜品消费
                billlist.setTeaamount(StringUtils.isEmpty(reportInfos.getString("teaamount")) ? 0 : Double.valueOf(reportInfos.getString("teaamount")));            //账单茶位费
                billlist.setServiceamount(StringUtils.isEmpty(reportInfos.getString("serviceamount")) ? 0 : Double.valueOf(reportInfos.getString("serviceamount")));            //账单服务费
                billlist.setPacking(StringUtils.isEmpty(reportInfos.getString("packing")) ? 0 : Double.valueOf(reportInfos.getString("packing")));                //打包费
                billlist.setNoconsume(StringUtils.isEmpty(reportInfos.getString("noconsume")) ? 0 : Double.valueOf(reportInfos.getString("noconsume")));            //不算消费
                billlist.setDandiscountamount(StringUtils.isEmpty(reportInfos.getString("dandiscountamounts")) ? 0 : Double.valueOf(reportInfos.getString("dandiscountamounts")));                //单品折扣
                billlist.setChangeamount(StringUtils.isEmpty(reportInfos.getString("changeamount")) ? 0 : Double.valueOf(reportInfos.getString("changeamount")));                    //找零金额
                billlist.setDsid(StringUtils.isEmpty(reportInfos.getString("dsid")) ? 0 : Integer.valueOf(reportInfos.getString("dsid")));                        //账单使用的优惠方案id
                billlist.setDstype(StringUtils.isEmpty(reportInfos.getString("dstype")) ? 0 : Integer.valueOf(reportInfos.getString("dstype")));                        //优惠方案类型
                billlist.setUnfavorableamount(StringUtils.isEmpty(reportInfos.getString("unfavorableamount")) ? 0 : Double.valueOf(reportInfos.getString("unfavorableamount")));            //折扣不优惠金额
                billlist.setFavorableamount(StringUtils.isEmpty(reportInfos.getString("favorableamount")) ? 0 : Double.valueOf(reportInfos.getString("favorableamount")));            //折扣优惠金额
                billlist.setOtherdiscountprice(StringUtils.isEmpty(reportInfos.getString("otherdiscountprice")) ? 0 : Double.valueOf(reportInfos.getString("otherdiscountprice")));            //其他优惠金额
                billlist.setMembercouponsprice(StringUtils.isEmpty(reportInfos.getString("membercouponsprice")) ? 0 : Double.valueOf(reportInfos.getString("membercouponsprice")));            //会员券优惠金额
                billlist.setIntegralcashprice(StringUtils.isEmpty(reportInfos.getString("integralcashprice")) ? 0 : Double.valueOf(reportInfos.getString("integralcashprice")));            //积分抵现金额
                billlist.setCouponsprice(StringUtils.isEmpty(reportInfos.getString("couponsprice")) ? 0 : Double.valueOf(reportInfos.getString("couponsprice")));            //优惠券优惠金额
                billlist.setAlipayprice(StringUtils.isEmpty(reportInfos.getString("alipayprice")) ? 0 : Double.valueOf(reportInfos.getString("alipayprice")));            //代金券优惠金额
                billlist.setInvoiceflag(StringUtils.isEmpty(reportInfos.getString("invoiceflag")) ? 0 : Integer.valueOf(reportInfos.getString("invoiceflag")));            //是否打印发票 0不打1打
                billlist.setMemberpriceflag(StringUtils.isEmpty(reportInfos.getString("memberpriceflag")) ? 0 : Integer.valueOf(reportInfos.getString("memberpriceflag")));            //会员已打印 不可再打 0可1不可
                billlist.setBillremark(reportInfos.getString("billremark"));                //账单备注
                billlist.setGrantinvoice(StringUtils.isEmpty(reportInfos.getString("grantinvoice")) ? 0 : Double.valueOf(reportInfos.getString("grantinvoice")));            //开了多少发票金额
                billlist.setSource(StringUtils.isEmpty(reportInfos.getString("source")) ? 0 : Integer.valueOf(reportInfos.getString("source")));                //账单来源
                billlist.setSpecialoffer(StringUtils.isEmpty(reportInfos.getString("specialoffer")) ? 0 : Double.valueOf(reportInfos.getString("specialoffer")));            //总的特价金额 （单品折扣）
                billlist.setPricediff(StringUtils.isEmpty(reportInfos.getString("pricediff")) ? 0 : Double.valueOf(reportInfos.getString("pricediff")));            //价差
                billlist.setBuyagainamount(StringUtils.isEmpty(reportInfos.getString("buyagainamount")) ? 0 : Double.valueOf(reportInfos.getString("buyagainamount")));                            //再送金额
                billlist.setGratuity(StringUtils.isEmpty(reportInfos.getString("gratuity")) ? 0 : Double.valueOf(reportInfos.getString("gratuity")));            //小费
                billlist.setTimeoutprice(StringUtils.isEmpty(reportInfos.getString("timeoutprice")) ? 0 : Double.valueOf(reportInfos.getString("timeoutprice")));            //超时（人均消费/账单消费）
                billlist.setFreeAmount(StringUtils.isEmpty(reportInfos.getString("freeAmount")) ? 0 : Double.valueOf(reportInfos.getString("freeAmount")));    //赠送金额
                billlist.setMemberno(reportInfos.getString("memberno"));            //会员卡号
                billlist.setMembername(reportInfos.getString("membername"));            //会员姓名
                billlist.setMembertype(reportInfos.getString("membertype"));            //会员类型
                billlist.setMembertypeid(StringUtils.isEmpty(reportInfos.getString("membertypeid")) ? 0 : Integer.valueOf(reportInfos.getString("membertypeid")));            //会员类型id
                billlist.setMemberphone(reportInfos.getString("memberphone"));//会员手机
                // 服务员信息
                Userinfo userinfo = (StringUtils.isEmpty(reportInfos.getString("useepid")) && !Objects.equals(0, billlist.getSource())) ? userinfoDao.get(-999) : userinfoDao.getByOmpId(reportInfos.getString("useepid"));
                billlist.setUseepid(userinfo.getEpid());    //使用人id
                Userinfo payuserinfo = (StringUtils.isEmpty(reportInfos.getString("payuserid")) && !Objects.equals(0, billlist.getSource())) ? userinfoDao.get(-999) : userinfoDao.getByOmpId(reportInfos.getString("payuserid"));
                billlist.setPayuserid(payuserinfo.getEpid());//结账人id
                Userinfo wuserinfo = (StringUtils.isEmpty(reportInfos.getString("wuseepid")) && !Objects.equals(0, billlist.getSource())) ? userinfoDao.get(-999) : userinfoDao.getByOmpId(reportInfos.getString("wuseepid"));
                billlist.setWuseepid(wuserinfo.getEpid());    //服务员id（订单更新人id）
                billlist.setDiscountamount(StringUtils.isEmpty(reportInfos.getString("billzkamounts")) ? 0 : Double.valueOf(reportInfos.getString("billzkamounts")));    //折扣金额
                billlist.setTotalconsume(StringUtils.isEmpty(reportInfos.getString("totalconsume")) ? 0 : Double.valueOf(reportInfos.getString("totalconsume")));    //实收金额
                // For sources other than 2: no rbillno and no tainumber gives notype 0, rbillno
                // gives 1, and only tainumber gives 2, with the matching number copied to
                // fastfoodno. Source 2 always gives 0.
                if (billlist.getSource() != 2) {
                    if (StringUtils.isEmpty(reportInfos.getString("rbillno")) && StringUtils.isEmpty(reportInfos.getString("tainumber"))) {
                        billlist.setNotype(0);
                    } else {
                        if (!StringUtils.isEmpty(reportInfos.getString("rbillno"))) {
                            billlist.setNotype(1);
                            billlist.setFastfoodno(reportInfos.getString("rbillno"));
                        } else if (!StringUtils.isEmpty(reportInfos.getString("tainumber"))) {
                            billlist.setNotype(2);
                            billlist.setFastfoodno(reportInfos.getString("tainumber"));
                        }
                    }
                } else {
                    billlist.setNotype(0);
                }
                billlist.setQrcode(reportInfos.getString("qrcode")); //二维码 多条以逗号分隔
                // pricediff is set a second time here from MembershipBenefitsAmount, replacing the
                // value read from pricediff above.
                billlist.setPricediff(StringUtils.isEmpty(reportInfos.getString("MembershipBenefitsAmount")) ? 0 : Double.valueOf(reportInfos.getString("MembershipBenefitsAmount")));//会员优惠金额

                /*
                 * 账单优惠类型
                 */
                if (!Utils.isListNull(billDiscounts)) {//会员优惠 折扣
                    // An HD09 discount sets dstype 5 with the first HD09 amount. A ZK10 discount
                    // then sets 7 when HD09 is also present, or 6 otherwise; for example, HD09
                    // 8.00 with ZK10 at count 90 and amount 12.00 gives dstype 7 and discount
                    // amount 12.00.
                    boolean exists = false;
                    if (billDiscounts.stream().filter(bd -> "HD09".equals(bd.getDiscount_type())).collect(Collectors.toList()).size() > 0) {//会员优惠
                        exists = true;
                        billlist.setDstype(5);
                        billlist.setDiscountamount(billDiscounts.stream().filter(bd -> "HD09".equals(bd.getDiscount_type())).collect(Collectors.toList()).get(0).getDiscount_amount());
                    }
                    if (billDiscounts.stream().filter(bd -> "ZK10".equals(bd.getDiscount_type())).collect(Collectors.toList()).size() > 0) {//折扣
                        double discountAmount = 0d;
                        // ZK10 rows whose count is exactly 100.0 are skipped, and the amount is 0
                        // when none remain.
                        discountAmount = billDiscounts.stream().filter(bd -> "ZK10".equals(bd.getDiscount_type()) && bd.getDiscount_count() != 100.0).findFirst().map(BillDiscount::getDiscount_amount).orElse(0d);
                        if (exists) {
                            billlist.setDstype(7);
                            billlist.setDiscountamount(discountAmount);
                        } else {
                            billlist.setDstype(6);
                            billlist.setDiscountamount(discountAmount);
                        }
                    }
                }

                // Each entry is a dish category; its dishes and toppings sit in
                // dishestype.Tablix1_RowGroup2_Collection, and empty categories are skipped.
                JSONArray tablix1Arr = reportInfoObj.getJSONArray("Tablix1_RowGroup1_Collection");
                if (tablix1Arr != null) {
                    for (Object object : tablix1Arr) {
                        JSONArray jsonArray = JSON.parseObject(object.toString()).getJSONObject("dishestype").getJSONArray("Tablix1_RowGroup2_Collection");
                        if (jsonArray == null || jsonArray.size() <= 0) {
                            continue;
                        }
                        for (Object itemObj : jsonArray) {
                            JSONObject itemJSONObj = JSON.parseObject(itemObj.toString());
                            JSONObject itemNameJSONObj = itemJSONObj.getJSONObject("dishesname");
                            // A missing istpping object counts as 2, so such a row is treated as a
                            // dish.
                            int istpping = itemNameJSONObj.getJSONObject("istpping") == null ? 2 : itemNameJSONObj.getJSONObject("istpping").getIntValue("istpping");
                            // 1=加料，挂到上一道菜品下
                            if (istpping == 1) {
                                // A row with istpping 1 is a topping and is attached to the dish
                                // added most recently, so at least one dish must come before it in
                                // file order.
                                BilldetailedTopping billdetailedTopping = new BilldetailedTopping();
                                billdetailedTopping.setTpid(itemNameJSONObj.getJSONObject("dishesid") == null ? 0 : itemNameJSONObj.getJSONObject("dishesid").getIntValue("dishesid"));
                                billdetailedTopping.setTpno(itemNameJSONObj.getString("dishesno"));
                                billdetailedTopping.setTpname(itemNameJSONObj.getString("dishesname"));
                                billdetailedTopping.setBtid(itemNameJSONObj.getJSONObject("billdetailedid") == null ? "" : itemNameJSONObj.getJSONObject("billdetailedid").getString("billdetailedid"));
                                billdetailedTopping.setCount(itemNameJSONObj.getJSONObject("dishescount") == null ? 0 : itemNameJSONObj.getJSONObject("dishescount").getIntValue("dishescount"));
                                billdetailedTopping.setPricea(itemNameJSONObj.getJSONObject("price") == null ? 0 : itemNameJSONObj.getJSONObject("price").getDoubleValue("price"));
                                billdetailedTopping.setPrice(itemNameJSONObj.getJSONObject("price") == null ? 0 : itemNameJSONObj.getJSONObject("price").getDoubleValue("price"));
                                billdetailedTopping.setCtime(itemNameJSONObj.getJSONObject("dttime") == null ? null : itemNameJSONObj.getJSONObject("dttime").getString("dttime"));
                                // The topping points at the parent dish's billdetailedid and
                                // inherits its bill id.
                                billdetailedTopping.setBilldetailedid(billdetailedlists.get(billdetailedlists.size() - 1).getBilldetailedid());
                                billdetailedTopping.setDandiscountflag(itemNameJSONObj.getJSONObject("dandiscountflag") == null ? 0 : StringUtils.isEmpty(itemNameJSONObj.getJSONObject("dandiscountflag").getString("dandiscountflag")) ? 0 : itemNameJSONObj.getJSONObject("dandiscountflag").getIntValue("dandiscountflag"));
                                billdetailedTopping.setReason(itemNameJSONObj.getJSONObject("remark") == null ? "" : itemNameJSONObj.getJSONObject("remark").getString("remark"));
                                billdetailedTopping.setDnid(itemNameJSONObj.getJSONObject("dnid") == null ? 0 : StringUtils.isEmpty(itemNameJSONObj.getJSONObject("dnid").getString("dnid")) ? 0 : itemNameJSONObj.getJSONObject("dnid").getIntValue("dnid"));
                                billdetailedTopping.setBillid(billlist.getBillid());
                                // A missing discount object gives 0, while a present but empty
                                // value gives 100.0.
                                billdetailedTopping.setDiscount(itemNameJSONObj.getJSONObject("fdi_discount") == null ? 0 : StringUtils.isEmpty(itemNameJSONObj.getJSONObject("fdi_discount").getString("fdi_discount")) ? 100.0 : itemNameJSONObj.getJSONObject("fdi_discount").getDoubleValue("fdi_discount"));
                                billdetailedTopping.setRealprice(itemNameJSONObj.getJSONObject("realprice") == null ? 0 : StringUtils.isEmpty(itemNameJSONObj.getJSONObject("realprice").getString("realprice")) ? 0 : itemNameJSONObj.getJSONObject("realprice").getDoubleValue("realprice"));
                                billdetailedTopping.setIsfree(itemNameJSONObj.getJSONObject("freeflag") == null ? 0 : StringUtils.isEmpty(itemNameJSONObj.getJSONObject("freeflag").getString("freeflag")) ? 0 : itemNameJSONObj.getJSONObject("freeflag").getIntValue("freeflag"));
                                billdetailedTopping.setInvolveid(itemNameJSONObj.getJSONObject("billdetailedinvolveid") == null ? "" : itemNameJSONObj.getJSONObject("billdetailedinvolveid").getString("billdetailedinvolveid"));
                                // 退菜根据involveid 关联 billdetailedid【关联菜品id】
                                billdetailedTopping.setIsback(billdetailedlists.get(billdetailedlists.size() - 1).getBackflag());
                                // The topping's receivable amount is pricea times count, for
                                // example 3.5 × 2 = 7.0. Its isback flag is copied from the parent
                                // dish as the parent stands at this point.
                                billdetailedTopping.setTpreceivableamount(ComputeUtil.mul(billdetailedTopping.getPricea(), billdetailedTopping.getCount()));
                                billdetailedlists.get(billdetailedlists.size() - 1).setToppingflag(1);
                                if (billdetailedlists.get(billdetailedlists.size() - 1).getToppings() != null) {
                                    billdetailedlists.get(billdetailedlists.size() - 1).getToppings().add(billdetailedTopping);
                                } else {
                                    billdetailedlists.get(billdetailedlists.size() - 1).setToppings(new ArrayList<>());
                                    billdetailedlists.get(billdetailedlists.size() - 1).getToppings().add(billdetailedTopping);
                                }
                                continue;
                            }

                            // 账单明细菜品
                            Billdetailedlist billdetailedlist = new Billdetailedlist();
                            // Each wrapper object may be missing, in which case the field gets 0,
                            // null or an empty string as written on each line.
                            billdetailedlist.setBilldetailedid(itemNameJSONObj.getJSONObject("billdetailedid") == null ? null : itemNameJSONObj.getJSONObject("billdetailedid").getInteger("billdetailedid"));
                            billdetailedlist.setDishesid(itemNameJSONObj.getJSONObject("dishesid") == null ? 0 : itemNameJSONObj.getJSONObject("dishesid").getIntValue("dishesid"));
                            billdetailedlist.setDishesno(itemJSONObj.getString("dishesno"));
                            billdetailedlist.setDishesname(itemNameJSONObj.getString("dishesname"));
                            billdetailedlist.setCount(itemNameJSONObj.getJSONObject("dishescount") == null ? 0D : itemNameJSONObj.getJSONObject("dishescount").getIntValue("dishescount"));
                            billdetailedlist.setCzcount(itemNameJSONObj.getJSONObject("czcount") == null ? 0 : itemNameJSONObj.getJSONObject("czcount").getDoubleValue("czcount"));
                            billdetailedlist.setIsnoweighing(itemNameJSONObj.getJSONObject("isnoweighing") == null ? 0 : StringUtils.isEmpty(itemNameJSONObj.getJSONObject("isnoweighing").getString("isnoweighing")) ? 0 : itemNameJSONObj.getJSONObject("isnoweighing").getIntValue("isnoweighing"));
                            billdetailedlist.setWeighdnid(itemNameJSONObj.getJSONObject("weighdnid") == null ? null : StringUtils.isEmpty(itemNameJSONObj.getJSONObject("weighdnid").getString("weighdnid")) ? null : itemNameJSONObj.getJSONObject("weighdnid").getIntValue("weighdnid"));
                            billdetailedlist.setWeighdnname(itemNameJSONObj.getJSONObject("weighdnname") == null ? null : StringUtils.isEmpty(itemNameJSONObj.getJSONObject("weighdnname").getString("weighdnname")) ? null : itemNameJSONObj.getJSONObject("weighdnname").getString("weighdnname"));
                            billdetailedlist.setPricea(itemNameJSONObj.getJSONObject("pricea") == null ? 0 : itemNameJSONObj.getJSONObject("pricea").getDoubleValue("pricea"));
                            billdetailedlist.setPrice(itemNameJSONObj.getJSONObject("price") == null ? 0 : itemNameJSONObj.getJSONObject("price").getDoubleValue("price"));
                            billdetailedlist.setPackageflag(itemNameJSONObj.getJSONObject("packageflag") == null ? 0 : itemNameJSONObj.getJSONObject("packageflag").getIntValue("packageflag"));
                            billdetailedlist.setPackageitemid(itemNameJSONObj.getJSONObject("packageitemid") == null ? null : itemNameJSONObj.getJSONObject("packageitemid").getString("packageitemid") == null ? null : itemNameJSONObj.getJSONObject("packageitemid").getInteger("packageitemid"));
                            billdetailedlist.setPackagezfflag(itemNameJSONObj.getJSONObject("packagezfflag") == null ? 0 : itemNameJSONObj.getJSONObject("packagezfflag").getIntValue("packagezfflag"));
                            billdetailedlist.setRpjiajiaamount(itemNameJSONObj.getJSONObject("rpjiajiaamount") == null ? 0 : itemNameJSONObj.getJSONObject("rpjiajiaamount").getDoubleValue("rpjiajiaamount"));
                            billdetailedlist.setToppingflag(itemNameJSONObj.getJSONObject("istopping") == null ? 0 : itemNameJSONObj.getJSONObject("istopping").getIntValue("istopping"));
                            billdetailedlist.setDiscount(itemNameJSONObj.getJSONObject("fdi_discount") == null ? 0 : StringUtils.isEmpty(itemNameJSONObj.getJSONObject("fdi_discount").getString("fdi_discount")) ? 100.0 : itemNameJSONObj.getJSONObject("fdi_discount").getDoubleValue("fdi_discount"));
                            billdetailedlist.setDandiscountflag(itemNameJSONObj.getJSONObject("dandiscountflag") == null ? 0 : StringUtils.isEmpty(itemNameJSONObj.getJSONObject("dandiscountflag").getString("dandiscountflag")) ? 0 : itemNameJSONObj.getJSONObject("dandiscountflag").getIntValue("dandiscountflag"));
                            billdetailedlist.setDandiscountreason(itemNameJSONObj.getJSONObject("dandiscountreason") == null ? "" : itemNameJSONObj.getJSONObject("dandiscountreason").getString("dandiscountreason"));
                            billdetailedlist.setSendtime(itemNameJSONObj.getJSONObject("dttime") == null ? null : itemNameJSONObj.getJSONObject("dttime").getDate("dttime"));
                            billdetailedlist.setRemark(itemNameJSONObj.getJSONObject("remark") == null ? "" : itemNameJSONObj.getJSONObject("remark").getString("remark"));
                            billdetailedlist.setDnid(itemNameJSONObj.getJSONObject("dnid") == null ? 0 : itemNameJSONObj.getJSONObject("dnid").getIntValue("dnid"));
                            billdetailedlist.setDnname(itemNameJSONObj.getJSONObject("dnname") == null ? "" : itemNameJSONObj.getJSONObject("dnname").getString("dnname"));
                            billdetailedlist.setBillid(billlist.getBillid());
                            billdetailedlist.setRealprice(itemNameJSONObj.getJSONObject("realprice") == null ? 0 : StringUtils.isEmpty(itemNameJSONObj.getJSONObject("realprice").getString("realprice")) ? 0 : itemNameJSONObj.getJSONObject("realprice").getDoubleValue("realprice"));
                            billdetailedlist.setInvolveid(itemNameJSONObj.getJSONObject("billdetailedinvolveid") == null ? null : itemNameJSONObj.getJSONObject("billdetailedinvolveid").getInteger("billdetailedinvolveid"));
                            billdetailedlist.setPracticeid(itemNameJSONObj.getJSONObject("practiceid") == null ? 0 : itemNameJSONObj.getJSONObject("practiceid").getIntValue("practiceid"));
                            // A row with an involveid marks every earlier dish with that
                            // billdetailedid as returned (backflag 1), so the original dish must
                            // appear before the row that references it.
                            if (billdetailedlist.getInvolveid() != null) {
                                for (Billdetailedlist b : billdetailedlists) {
                                    if (billdetailedlist.getInvolveid().equals(b.getBilldetailedid())) {
                                        b.setBackflag(1);
                                    }
                                }
                            }
                            billdetailedlist.setFreeflag(itemNameJSONObj.getJSONObject("freeflag") == null ? 0 : StringUtils.isEmpty(itemNameJSONObj.getJSONObject("freeflag").getString("freeflag")) ? 0 : itemNameJSONObj.getJSONObject("freeflag").getIntValue("freeflag"));
                            billdetailedlist.setMenuid(itemNameJSONObj.getJSONObject("menuid") == null ? 0 : StringUtils.isEmpty(itemNameJSONObj.getJSONObject("menuid").getString("menuid")) ? 0 : itemNameJSONObj.getJSONObject("menuid").getIntValue("menuid"));
                            // 餐掌柜增加
                            billdetailedlist.setRcname(JSON.parseObject(object.toString()).getJSONObject("dishestype").getString("dishestype"));// 菜品分类名称
                            // The category name is read from the enclosing entry's dishestype, and
                            // the ids from the dish's own fields.
                            billdetailedlist.setRcid(itemNameJSONObj.getJSONObject("rcid") == null ? 0 : itemNameJSONObj.getJSONObject("rcid").getIntValue("rcid"));// 菜品分类id
                            billdetailedlist.setRcfid(itemNameJSONObj.getJSONObject("rcfid") == null ? 0 : itemNameJSONObj.getJSONObject("rcfid").getIntValue("rcfid"));// 菜品类别id
                            billdetailedlists.add(billdetailedlist);
                        }
                        // The category summary from dishestypem (name, count, amount) is stored as
                        // JSON on the last dish in the list after the category's rows are read.
                        JSONObject rcObj = JSON.parseObject(object.toString()).getJSONObject("dishestypem");
                        if (rcObj != null && billdetailedlists.size() > 0) {
                            JSONObject rcInfoObj = new JSONObject();// 菜品分类信息
                            rcInfoObj.put("dishestypem",rcObj.getString("dishestypem"));
                            rcInfoObj.put("dishescountm",rcObj.getJSONObject("dishesnom").getJSONObject("dishesnamem").getJSONObject("dishescount").getIntValue("dishescountm"));
                            rcInfoObj.put("dishesamounts",rcObj.getJSONObject("dishesnom").getJSONObject("dishesnamem").getJSONObject("dishesamounts").getDoubleValue("dishesamountsm"));
                            // 把菜品分类信息放入到最后一盘菜的rcInfomation
                            billdetailedlists.get(billdetailedlists.size() - 1).setRcInformation(rcInfoObj.toJSONString());
                        }
                    }
                }
            }
        }

        // Dishes with toppings get a comma-joined list of topping ids, for example 3,7.
        if (!Utils.isListNull(billdetailedlists)) {
            billdetailedlists.stream().forEach(billdetailedlist -> {
                if (billdetailedlist.getToppingflag() == 1 && !Utils.isListNull(billdetailedlist.getToppings())) {
                    billdetailedlist.setTpids(Joiner.on(",").join(billdetailedlist.getToppings().stream().map(top -> top.getTpid()).collect(Collectors.toList())));
                }
            });
        }
        // The pre-checkout reprint uses the table from the bill's tableid, the operator looked up
        // by epno and the print language from the query.
        if (type == 1) {//补印预结单
            this.preCheckPrintService.billPrePrint(1, billDiscounts, false, 0, billlist,
                    billdetailedlists, tableDao.get(billlist.getTableid()), userinfoService.getByEpnoOrPhone(reportQuery.getString("epno")),
                    computerIp, 1, 1, reportQuery.getIntValue("printlanguageid"), null);
        } else if (type == 2 || type == 3) {//补印结账单 || 补印发票
            List<String> qrCodes = new ArrayList<>();
            // 优惠券/折扣券/会员券 二维码获取
            Bill bill = billDao.getByOmpBillid(billlist.getBillid());
            // When a local bill exists for the OMP bill id, its QR code string replaces the one
            // from the file.
            if (bill != null) {
                billlist.setQrcode(bill.getQrcode());
            } else {
                bill = new Bill();
            }
            // An invoice reprint with no QR codes asks billlistService.billInvoice to create them
            // from a Bill copied from billlist. paydate must parse in the ymd format; on failure
            // the trace is printed and the call goes ahead.
            if (type == 3 && (billlist.getQrcode() == null || "".equals(billlist.getQrcode()))) {
                BeanUtils.copyProperties(billlist, bill);
                try {
                    bill.setPaydate(DateFormatThreadLocal.ymd.get().parse(billlist.getPaydate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A non-"0" code from billInvoice is returned at once without printing; otherwise
                // its map becomes this method's result.
                resultMap = billlistService.billInvoice(billpayLists, bill, 0, null, 0);
                if (!"0".equals(resultMap.get("code").toString())) {
                    return resultMap;
                }

                qrCodes = (List<String>) resultMap.get("qrCodes");
            }
            // When no codes were produced, the stored comma-separated codes are turned into base64
            // images, at most 20; for example, 25 codes give 20 images.
            if (Utils.isListNull(qrCodes) && !StringUtils.isEmpty(billlist.getQrcode())) {//使用旧订单的二维码数据自己生成base64
                String[] qrs = billlist.getQrcode().split(",");
                int len = Math.min(qrs.length, 20);
                if (len != 0) {
                    for (int i = 0; i < len; i++) {
                        qrCodes.add(InvoiceServiceImpl.getQrTobase64Code(qrs[i]));
                    }
                }
            }
            //补打发票设置发票标志位
            if (type == 3) {
                // The invoice reprint marks the bill as printing an invoice.
                billlist.setInvoiceflag(1);
            }
            // A bill without an id takes the first payment's billid.
            if (StringUtils.isEmpty(bill.getBillid()) && !CollectionUtils.isEmpty(billpayLists)) {
                bill.setBillid(billpayLists.get(0).getBillid());
            }
            //设置成本地账单id
            String id = billDao.getBillIdForOmpBillId(billlist.getBillid());
            // The OMP bill id is replaced by the local id when one exists, just before the
            // checkout print.
            if (!StringUtils.isEmpty(id))
                billlist.setBillid(id);

            // Checkout and invoice reprints are passed the payments, discounts, dishes and QR
            // codes, together with printRemarkType and printlanguageid from the query.
            this.preCheckPrintService.billCheckOutPrint(1, type, reportQuery.getIntValue("printRemarkType"), billDiscounts, false,
                    billlist, billdetailedlists, tableDao.get(billlist.getTableid()), userinfoService.getByEpnoOrPhone(reportQuery.getString("epno")),
                    computerIp, null, billpayLists, 1, qrCodes, 1, reportQuery.getIntValue("printlanguageid"), null);
        }
        return resultMap;
    }

    /**
     * 退菜/赠菜明细表打印
     *
     */
    @Override
    public Map<String, Object> printBackOrFreeDishesInfoReport(Map<String, Object> reqMap) {
        // Builds detail rows for returned or gifted dishes from the downloaded file and hands them
        // to PrintService, which does the actual printing and returns the result.
        Map<String,Object> resultMap = new HashMap<>(2);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{put("Successfuloperation!", null); }});

        // reportQuery is mapped onto BackInfoReportReq after the same unicode conversion, and it
        // must be present because committype is read next.
        BackInfoReportReq backInfoReportReq = reqMap.get("reportQuery")==null?null: JSONObject.parseObject(Utils.unicodeToChina(JSON.toJSONString(reqMap.get("reportQuery"))),BackInfoReportReq.class);

        String msg = "";
        //退菜/赠菜标志位 1 退菜 2赠送
        if (backInfoReportReq.getCommittype() == 1) {// 退菜明细
            // committype 1 means returned dishes; any other value takes the gift branch.
            msg = "退菜明细表打印";
        } else {// 赠菜明细
            msg = "赠菜明细表打印";
        }
        logger.info(msg + "统计条件: " + JSON.toJSONString(reqMap));
        String ossUrl = reqMap.get("fileOSSUrl").toString();
        //下载数据文件
        Map<String, Object> jsonMap = OSSUtil.downloadJson(ossUrl, ConfUtil.getString("omp.oss.bucket.report", "report-omp"));
        if (!"0".equals(jsonMap.get("code"))) {
            logger.info(msg + "下载数据文件失败 code=1 ----------");
        }
        JSONObject reportInfos = (JSONObject) jsonMap.get("json");
        JSONArray reportInfoItemArr = null;//报表打印项数据
        JSONObject reportInfoObj = null;//报表实体数据

        if (reportInfos!=null) {
            // Rows are read from json.Table1.Detail_Collection; an empty or missing list returns
            // code 1.
            reportInfoObj = JSON.parseObject(reportInfos.getString("Table1"));
            if (reportInfoObj != null) {// 打印
                reportInfoItemArr = JSON.parseArray(reportInfoObj.getString("Detail_Collection")); //打印项数据
            }
        }
        if (reportInfoItemArr==null||reportInfoItemArr.size()==0) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{put("Theprintedcontentdoesnotexist", null); }});
            return resultMap;
        }

        List<BackInfoReportBean> birbList = new ArrayList<BackInfoReportBean>();
        // Only committype 1 uses the return builder; other values use the gift builder, which
        // reads the gift field names.
        if(backInfoReportReq.getCommittype() == 1){
            createBackInfoReport(backInfoReportReq, reportInfoItemArr, birbList);
        }else{
            createFreeInfoReport(backInfoReportReq, reportInfoItemArr, birbList);
        }
        // 开始打印
        return this.printService.printBackOrFreeDishesInfoReport(backInfoReportReq, resultMap, birbList);

    }

    /**
     * Maps each returned-dish row to a BackInfoReportBean and appends it to birbList in file
     * order.
     */
    private void createBackInfoReport(BackInfoReportReq backInfoReportReq, JSONArray reportInfoItemArr, List<BackInfoReportBean> birbList) {

        // 根据打印选项构建打印内容
        for (Object object : reportInfoItemArr) {
            JSONObject jsonObject = JSON.parseObject(object.toString());            // 构建打印对象

            BackInfoReportBean birb = new BackInfoReportBean();
            birb.setBillid(jsonObject.getString("billid"));

            birb.setBillno(jsonObject.getString("billno"));
            birb.setIsnoweighing(jsonObject.getIntValue("isnoweighing"));
            // Weighed dishes (isnoweighing 1) store the quantity in czcount; others store it in
            // count.
            if(birb.getIsnoweighing() == 1){
                birb.setCzcount(jsonObject.getDoubleValue("count"));
            }else{
                birb.setCount(jsonObject.getDoubleValue("count"));
            }
            // disortps 2 becomes datasource 1 and 1 becomes 0; any other value, for example 3, is
            // kept unchanged.
            birb.setDatasource(jsonObject.getIntValue("disortps"));
            if(birb.getDatasource() == 2){
                birb.setDatasource(1);
            }else if(birb.getDatasource() == 1){
                birb.setDatasource(0);
            }
            // Times are parsed and re-formatted with the same ymdhms pattern. A missing value
            // gives null, and a parse failure prints the trace and leaves the field unset.
            try {
                birb.setDetailstatustime(jsonObject.getString("sendtime")==null?null:DateFormatThreadLocal.ymdhms.get().format(DateFormatThreadLocal.ymdhms.get().parse(jsonObject.getString("sendtime"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            birb.setDishesid(jsonObject.getIntValue("dishesid"));
            birb.setDishesname(jsonObject.getString("dishesname"));
            birb.setDishesnameall(jsonObject.getString("dishesname"));
            birb.setEpname(jsonObject.getString("grant"));
            // Since this builder is called only for committype 1, the flag set here is 2.
            if(backInfoReportReq.getCommittype() == 1){
                birb.setFreeorbackflag(2);
            }else if (backInfoReportReq.getCommittype() ==2){
                birb.setFreeorbackflag(1);
            }
            try {
                birb.setOrdertime(jsonObject.getString("sendtime")==null?null:DateFormatThreadLocal.ymdhms.get().format(DateFormatThreadLocal.ymdhms.get().parse(jsonObject.getString("sendtime"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            birb.setPracticeid(jsonObject.getIntValue("practiceid"));
            birb.setPracticename(jsonObject.getString("practicename"));
            try {
                birb.setPretime(jsonObject.getString("recovetime")==null?null:DateFormatThreadLocal.ymdhms.get().format(DateFormatThreadLocal.ymdhms.get().parse(jsonObject.getString("recovetime"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Unit price comes from peramount and total price from amount.
            birb.setPrice(jsonObject.getDoubleValue("peramount"));//单价
            birb.setTableid(jsonObject.getIntValue("tableid"));
            birb.setTablename(jsonObject.getString("tablename"));
            birb.setTableno(jsonObject.getString("tableno"));
            birb.setTotalprice(jsonObject.getDoubleValue("amount"));//总价
            birb.setWaiterepname(jsonObject.getString("waiterepname"));//服务员
            birb.setBackremark(jsonObject.getString("remark"));
            try {
                // The return time comes from dbacktime.
                birb.setBacktime(jsonObject.getString("dbacktime")==null?null:DateFormatThreadLocal.ymdhms.get().format(DateFormatThreadLocal.ymdhms.get().parse(jsonObject.getString("dbacktime"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            birbList.add(birb);
        }
    }

    /**
     * Same mapping as the return builder but from the gift fields: givecount, certigier,
     * averageprice, givereason and givefoodtime.
     */
    private void createFreeInfoReport(BackInfoReportReq backInfoReportReq, JSONArray reportInfoItemArr, List<BackInfoReportBean> birbList) {

        // 根据打印选项构建打印内容
        for (Object object : reportInfoItemArr) {
            JSONObject jsonObject = JSON.parseObject(object.toString());            // 构建打印对象

            BackInfoReportBean birb = new BackInfoReportBean();
            birb.setBillid(jsonObject.getString("billid"));

            birb.setBillno(jsonObject.getString("billno"));
            birb.setIsnoweighing(jsonObject.getIntValue("isnoweighing"));
            if(birb.getIsnoweighing() == 1){
                birb.setCzcount(jsonObject.getDoubleValue("givecount"));
                // Weighed gifts also carry weighdnid, null when empty, and weighdnname.
                birb.setWeighdnid(Utils.isNullOrEmpty(jsonObject.getString("weighdnid"))?null:jsonObject.getIntValue("weighdnid"));
                birb.setWeighdnname(jsonObject.getString("weighdnname"));
            }else{
                birb.setCount(jsonObject.getDoubleValue("givecount"));
            }
            birb.setDatasource(jsonObject.getIntValue("disortps"));
            if(birb.getDatasource() == 2){
                birb.setDatasource(1);
            }else if(birb.getDatasource() == 1){
                birb.setDatasource(0);
            }
            try {
                birb.setDetailstatustime(jsonObject.getString("sendtime")==null?null:DateFormatThreadLocal.ymdhms.get().format(DateFormatThreadLocal.ymdhms.get().parse(jsonObject.getString("sendtime"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            birb.setDishesid(jsonObject.getIntValue("dishesid"));
            birb.setDishesname(jsonObject.getString("dishesname"));
            birb.setDishesnameall(jsonObject.getString("dishesname"));
            birb.setEpname(jsonObject.getString("certigier"));
            // Reached only for committype other than 1; committype 2 sets flag 1, and any other
            // value leaves it unset.
            if(backInfoReportReq.getCommittype() == 1){
                birb.setFreeorbackflag(2);
            }else if (backInfoReportReq.getCommittype() ==2){
                birb.setFreeorbackflag(1);
            }
            try {
                birb.setOrdertime(jsonObject.getString("sendtime")==null?null:DateFormatThreadLocal.ymdhms.get().format(DateFormatThreadLocal.ymdhms.get().parse(jsonObject.getString("sendtime"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            birb.setPracticeid(jsonObject.getIntValue("practiceid"));
            birb.setPracticename(jsonObject.getString("practicename"));
            try {
                birb.setPretime(jsonObject.getString("recovetime")==null?null:DateFormatThreadLocal.ymdhms.get().format(DateFormatThreadLocal.ymdhms.get().parse(jsonObject.getString("recovetime"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Unit price comes from averageprice here instead of peramount.
            birb.setPrice(jsonObject.getDoubleValue("averageprice"));//单价
            birb.setTableid(jsonObject.getIntValue("tableid"));
            birb.setTablename(jsonObject.getString("tablename"));
            birb.setTableno(jsonObject.getString("tableno"));
            birb.setTotalprice(jsonObject.getDoubleValue("amount"));//总价
            birb.setWaiterepname(jsonObject.getString("waiterepname"));//服务员
            birb.setBackremark(jsonObject.getString("givereason"));
            try {
                birb.setBacktime(jsonObject.getString("givefoodtime")==null?null:DateFormatThreadLocal.ymdhms.get().format(DateFormatThreadLocal.ymdhms.get().parse(jsonObject.getString("givefoodtime"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            birbList.add(birb);
        }
    }


}
