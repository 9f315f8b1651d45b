package com.norsavan.impl;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.SaleReportBean;
import com.norsavan.bean.SaleReportReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.OgndiscountschemedishesDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Language;
import com.norsavan.model.Ogndiscountschemedishes;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import com.norsavan.service.ReportService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl implements ReportService {
    @Autowired
    private BillbackdetailedDao billbackdetailedDao;
    @Autowired
    private OgndiscountschemedishesDao ogndiscountschemedishesDao;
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
    private LanguageDicService languageDicService;
    @Autowired
    private LanguageDao languageDao;


    /**
     * Returns one map per discount-scheme dish row of scheme dsid, with the keys rcid, dishesid
     * and discount.
     */
    private List<Map<String, Object>> getDiscount(int dsid){
        List<Map<String, Object>> list=new ArrayList<>();
        List<Ogndiscountschemedishes> ogndiscountschemedishess=new ArrayList<>();
        ogndiscountschemedishess=ogndiscountschemedishesDao.getByOgndiscountschemeid(dsid);

        for (Ogndiscountschemedishes ogndiscountschemedishes:ogndiscountschemedishess) {
            Map<String, Object> map=new HashMap<>();
            map.put("rcid",ogndiscountschemedishes.getRcid());
            map.put("dishesid",ogndiscountschemedishes.getDishesid());
            map.put("discount",ogndiscountschemedishes.getDiscount());
            list.add(map);
        }
        return list;
    }


    //退菜给予处理
    public List<Billdetailed> getDishesDataForPrinterinfo(List<Billdetailed> dishesList){
        if(dishesList==null||dishesList.size()==0){
            return dishesList;
        }else{
            //通过inid去查询之前的数量
            List<Billbackdetailed> billbackdetaileds=new ArrayList<>();
            // Return rows for the whole list are fetched in one call rather than per dish.
            billbackdetaileds=billbackdetailedDao.getByBilldetailedinvolveid1(dishesList);
            for (Billbackdetailed billbackdetailed:billbackdetaileds
                    ) {
                for (Billdetailed entity:dishesList
                        ) {
                    // Each return row whose billdetailedinvolveid matches adds its count and
                    // czcount back onto the entity, so the printed quantity is the one before the
                    // return. For example, count 2 with a returned row of 1 becomes 3, and several
                    // return rows for one dish all add up.
                    if(entity.getBilldetailedid()==billbackdetailed.getBilldetailedinvolveid()){
                        entity.setCount(ComputeUtil.add(entity.getCount(),billbackdetailed.getCount()));
                        entity.setCzcount(ComputeUtil.add(entity.getCzcount(),billbackdetailed.getCzcount(),3));
                    }
                }

            }
        }
        return dishesList;
    }

    /**
     * Builds the sales summary and queues one print task for each matching local device of the
     * requested bill type. Returns code "1" when there is no report data, otherwise code "0".
     */
    public Map<String, Object> dishesReportPrint(SaleReportReq saleReportReq) {
        Map<String, Object> resultMap = new HashMap<>();

        List<SaleReportBean> resultList = this.getSaleReportList(saleReportReq);// 获取销售日报报表打印数据打印服务


        Printerinfo printerinfo = new Printerinfo();
        HeadData headData = new HeadData();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();

        // Any printtype other than 1 or 2 falls through to the third set of pibguid values.
        // pitguid is "1" in all three branches.
        if(saleReportReq.getPrinttype()==1){
            map.put("pitguid", "1");
            map.put("pibguid", "11");
            map.put("pibguid58", "51");
        }else if(saleReportReq.getPrinttype()==2){
            map.put("pitguid", "1");
            map.put("pibguid", "19");
            map.put("pibguid58", "59");
        }else{
            map.put("pitguid", "1");
            map.put("pibguid", "20");
            map.put("pibguid58", "60");
        }

        // This check runs before any printer lookup, so an empty report reads no printer, language
        // or organization tables.
        if (resultList==null||resultList.size()==0) {
            resultMap.put("code", "1");
            // The message travels as the key of a one-entry map with a null value. Callers read
            // the key, not the value.
            resultMap.put("msg", new HashedMap() {{
                put("Noprintabledata", null);
            }});
            return resultMap;
        }

        // The pitguid, pibguid and pibguid58 keys set above are the filter for this query. Each
        // row it returns is one candidate bill type to print.
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {//销售汇总打印，只需要打印票据即可
            Printerdevice printerdevice = new Printerdevice();
            // The device is looked up by its guid together with the requesting computer's IP. A
            // null result means this bill type has no device on that machine, and nothing is
            // queued for it.
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), saleReportReq.getComputerip());
            // Only devices with localorremoteflag 1 get a task. Every other flag value is passed
            // over without a message.
            if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {//只打印本地位置打印机
                Language language = new Language();
                language = languageDao.getLanguageByid(printerdevice.getLangid());
                // When the device's langid has no Language row, zh/CN with id 1 is used, so
                // translation still has a language and country.
                if (language == null) {
                    language = new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);//根据id查不到语言类型给默认语言
                }

                // The first organization row supplies the hotel name. List.get(0) throws if getAll
                // returns an empty list.
                Organizations organizations = (Organizations) organizationsDao.getAll().get(0);
                printerinfo.setPdguid(printerdevice.getPdguid());
                // A null or empty backup device id is stored as the fixed zero GUID string, so
                // this field is never blank.
                printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                // Each inserted task gets a new random taskgroup.
                printerinfo.setTaskgroup(UUID.randomUUID().toString());
                printerinfo.setSenderguid(printerdevice.getComputerip());
                printerinfo.setCuttype(printerdevicetypebill.getPitcuttype()); //设置切纸类型
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                printerinfo.setInfogroupname("");
                // Status 0 marks the task as not yet printed.
                printerinfo.setStatus(0);//任务状态默认为未打印
                printerinfo.setCreatedate(new Date());

                // A sales summary has no single bill, table or employee, so these header fields
                // are sent as empty strings rather than left unset.
                headData.setGuid("");
                headData.setBlname("");//设置单号
                headData.setTableno("");//设置台号
                headData.setTablename("");
                headData.setTime(sf.format(new Date())); // 设置当前打印时间
                headData.setEpno("");//设置员工呼号
                headData.setEpname("");//设置员工名称
                // The task and receipt alias names are translated into the device's language
                // before they go into the header.
                headData.setTaskname(printService.translateString(printerdevicetypebill.getPitaliasname(),language));
                headData.setPostagename(printService.translateString(printerdevicetypebill.getPibaliasname(),language));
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

                // Billtype 0 prints no remark. Otherwise, type 1 or 2 prints today's date and any
                // other type prints the requested range as "start--end".
                if(saleReportReq.getBilltype()==0){
                    headData.setZdremark("");
                }else if(saleReportReq.getType()==1 || saleReportReq.getType()==2){
                    SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
                    headData.setZdremark(sp.format(new Date()));
                }else{
                    headData.setZdremark(saleReportReq.getStarttime()+"--"+saleReportReq.getEndtime());
                }

                // All three printtype branches make the same call. The rows depend only on the
                // language, the report list and the device's paper type.
                List<DishesData> dishesDatas = new ArrayList<>();
                if(saleReportReq.getPrinttype()==1){
                    dishesDatas = printService.dishesReportPrint(language, resultList,printerdevice.getPapertype());
                }else if(saleReportReq.getPrinttype()==2){
                    dishesDatas = printService.dishesReportPrint(language, resultList,printerdevice.getPapertype());
                }else{
                    dishesDatas = printService.dishesReportPrint(language, resultList,printerdevice.getPapertype());
                }
                // A device whose paper type yields no dishes rows gets no task row and adds
                // nothing to the result.
                if (dishesDatas==null||dishesDatas.size()==0) {
                    continue;
                }
                ObjectMapper mapper = new ObjectMapper();
                try {

                    // Labels are translated per device because each device can carry its own
                    // language.
                    translateheadata(headData, language);

                    printerinfo.setHeaddata(mapper.writeValueAsString(headData));
                    printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas));

                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                printerinfoDao.insert(printerinfo); // 销售日报插入打印任务表
            }
        }
        // Code "0" is returned even when no device matched or every device was skipped, so success
        // does not mean that any task was inserted.
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});


        return resultMap;
    }





    // HeadData的标签翻译
    void translateheadata(HeadData headData, Language language) {
        headData.setStrTable(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Table:"));
        headData.setStrOperator(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Operator:"));
        headData.setStrNumberofguests(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofguests:"));
        headData.setStrTime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Time:"));
        headData.setStrPrinter(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Printer:"));
        headData.setStrSerialnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Serialnumber:"));
        headData.setStrShiftreport(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shiftreport"));
        headData.setStrOperationincomesummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Operationincomesummary***"));
        headData.setStrOperationdiscountSummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***OperationdiscountSummary***"));
        headData.setStrOperationreceivedamountsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Operationreceivedamountsummary***"));
        headData.setStrRechargereceivedamountsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Rechargereceivedamountsummary***"));
        headData.setStrPaymentmethodsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Paymentmethodsummary***"));
        headData.setStrSignatureofthecashier(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Signatureofthecashier:"));
        // This uses the same key as StrOperationreceivedamountsummary, so both labels print the
        // same text.
        headData.setStrReceivedamountsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Operationreceivedamountsummary***"));
        headData.setStrPayer(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Payer:"));
        headData.setStrCollector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Collector:"));
        headData.setStrCashier(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Cashier:"));
        headData.setStrShift(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shift:"));
        headData.setStrReservefund(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Reservefund:"));
        headData.setStrMergeinto(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Mergeinto"));
        headData.setStrChangeto(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Changeto"));
        headData.setStrBanknotescollector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Banknotescollector:"));
        headData.setStrWithdrawlargesumbanknote(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Withdrawlargesumbanknote:"));
        headData.setStrSignatureofbanknotecollector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Signatureofbanknotecollector:"));
        headData.setStrTransferto(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Transferto"));
        headData.setStrDateofinquiry(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dateofinquiry:"));
        headData.setStrPrintTime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "PrintTime:"));
        headData.setStrDateofstatistics(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dateofstatistics:"));
        headData.setStrHaveanicemeal(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Haveanicemeal!"));
        headData.setStrPhone(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Phone:"));
        headData.setStrAddress(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Address:"));
        headData.setStrMemberconsumptionconfirmation(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberconsumptionconfirmation"));
        headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Stationnumber:"));
        headData.setStrBillnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billnumber:"));
        headData.setStrHandoversummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Handoversummary"));
        headData.setStrAttandent(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Attandent:"));
        headData.setStrOpentabletime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Opentabletime:"));
        headData.setStrCheckouttime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Checkouttime:"));
        headData.setStrTotalconsumption(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalconsumption:"));
        headData.setStrReceivableamount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivableamount"));
        headData.setStrTotalreceivables(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivables:"));
        headData.setStrScanQRcodeforinvoicing(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ScanQRcodeforinvoicing"));
        headData.setStrNumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Number"));
        headData.setStrDishname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname"));
        headData.setStrQuantity(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Quantity"));
        headData.setStrUnitprice(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Unitprice"));
        headData.setStrAmount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"));
        // The leading "//" is part of the dictionary key, not a comment marker.
        headData.setStrCheckoutbill(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "//Checkoutbill"));
        headData.setStrOrdermethod(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Ordermethod:"));
        headData.setStrOrdernumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Ordernumber:"));
        headData.setStrThirdpartyplatformorderID(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Third-partyplatformorderID:"));
        headData.setStrContact(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Contact:"));
        headData.setStrContactnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Contactnumber:"));
        headData.setStrDeliveryaddress(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Deliveryaddress:"));
        headData.setStrInvoiceInformation(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "InvoiceInformation:"));
        headData.setStrTaxpayerIdentificationNumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TaxpayerIdentificationNumber:"));
        headData.setStrOrdertime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Ordertime:"));
        // The field named Expectingdeliverytime is filled from the "Pre-deliverytime:" key.
        headData.setStrExpectingdeliverytime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Pre-deliverytime:"));
        headData.setStrNotes(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Notes:"));
        headData.setStrServiceline(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Serviceline:"));
        headData.setStrHoteladdress(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Hoteladdress:"));
        headData.setStrDiscount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Discount"));
        headData.setStrTotalreceivedamount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivedamount"));
        headData.setStrPaymentmethod(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"));
        headData.setStrOperationDistrict(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "OperationDistrict:"));
        headData.setStrMealsection(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Mealsection"));
        headData.setStrPresettlementtime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Pre-settlementtime:"));

        headData.setStrTasktypename(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Tasktypename"));
        headData.setStrReceiptname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receiptname"));
        headData.setStrPrinternumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Printernumber:"));
        headData.setStrPrintercode(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Printercode:"));
        headData.setStrPayableamounts(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Payableamounts"));
        headData.setStrCustomerbill(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "//Customerbill"));

    }

}
