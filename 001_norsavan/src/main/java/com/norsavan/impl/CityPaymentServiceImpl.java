/*
 * Records in-store member card recharges, reverses them, looks them up by business number and
 * prints their receipts. saveCityPayment and saveCityPaymentCancel fill a CityPayment with the
 * cashier's employee id, the cashier's open shift and a business date from carryOverDateService,
 * then insert it. printCityPayment and printCityPaymentCancel pass stored records to PrintService.
 * For an invoice reissue, printCityPayment first checks the store's billable amount through a
 * gateway call and submits the invoice through membergradeService. The private helpers build
 * label/value receipt text in a 40-column and a 32-column layout, then insert one Printerinfo row
 * with JSON head data for each matching local printer. Every public result is a map whose "code"
 * is "0" on success and whose "msg" map is keyed by message text, with its format arguments as the
 * value.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.CityPaymentDao;
import com.norsavan.dao.DaycarryoverDao;
import com.norsavan.dao.MerchantsorgstatusDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Billshift;
import com.norsavan.model.CityPayment;
import com.norsavan.model.Merchantsorgstatus;
import com.norsavan.model.Organizations;
import com.norsavan.model.Payment;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.CityPaymentService;
import com.norsavan.service.MembergradeService;
import com.norsavan.service.PrintService;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 店内会员充值-充值支付实现
 *
 */
@Service
public class CityPaymentServiceImpl implements CityPaymentService {

    /**
     * Used only by printCityPayment, to log the invoice-reissue gateway request, its response and
     * refusals.
     */
    private Logger logger = LoggerFactory.getLogger(CityPaymentServiceImpl.class);

    @Autowired
    private CityPaymentDao cityPaymentDao;
    @Autowired
    private PaymentDao paymentDao;
    @Autowired
    private OrganizationsDao organizationsDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private DaycarryoverDao daycarryoverDao;
    /**
     * Injected by bean name rather than by type, so a rename of the billPriceServiceImpl bean
     * breaks startup.
     */
    @Resource(name="billPriceServiceImpl")
    private BillPriceService billPriceService;
    /**
     * Supplies the Organizations settings (ognid, ognno, name, phone, address) that every save and
     * print method reads first.
     */
    @Autowired
    private CacheService cacheService;
    @Autowired
    private MembergradeService membergradeService;
    @Autowired
    private MerchantsorgstatusDao merchantsorgstatusDao;
    @Autowired
    private PrintService printService;
    /**
     * getDate(2) returns the business date as text, which the save methods parse with a yyyy-MM-dd
     * pattern into paydate.
     */
    @Autowired
    private CarryOverDateService carryOverDateService;
    /**
     * isNotCloseShift returns the cashier's currently open shift, which supplies billshiftid and
     * stid for every inserted recharge row.
     */
    @Autowired
    private BillshiftDao billshiftDao;
    /**
     *  保存会员卡充值消费信息
     */

    @Transactional
    @Override
    public Map<String, Object> saveCityPayment(CityPayment cityPatment){
        Map<String, Object> resultMap = new HashMap<>();
        // A fresh SimpleDateFormat is created for each call because the class is not thread-safe
        // and this bean is a shared singleton.
        SimpleDateFormat spDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        //获取员工信息
        Userinfo userinfo = userinfoDao.getByEpno(cityPatment.getPayuserid());
        // The store settings are read before the record is filled, because ognid is copied onto
        // the recharge below.
        Organizations organizations = cacheService.getOrganizations();

        // payuserid arrives holding the employee number used for the lookup above, and is then
        // overwritten with the numeric epid as text, so the lookup must run first.
        cityPatment.setOgnid(organizations.getOgnid());
        //添加充值员工id
        cityPatment.setPayuserid(String.valueOf(userinfo.getEpid()));
        //添加销售员工id
        cityPatment.setSalespersonid(0);
        // paydate is the business (carry-over) date with no time part, not the wall clock. If
        // parsing fails, the stack trace is printed and paydate keeps whatever the caller sent.
        // paytime below records the real time.
        try {
            cityPatment.setPaydate(spDateFormat.parse(carryOverDateService.getDate(2)));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        //默认补充为0
        if (cityPatment.getBuluflag() == null) {
            cityPatment.setBuluflag(0);
        }
        // Copies the no-invoice flag from the payment method selected by pmid onto the record.
        // printCityPayment later refuses an invoice reissue when this stored flag is 0.
        cityPatment.setIsnoinvoiceflag(paymentDao.get(cityPatment.getPmid()).getIsnoinvoiceflag());
        cityPatment.setPaytime(new Date());
        //获取员工当前开放的班次id
        Billshift billshift = billshiftDao.isNotCloseShift(userinfo.getEpid());
        // A cashier with no open shift gives a null billshift here, and the resulting runtime
        // exception rolls back this @Transactional method before anything is inserted.
        cityPatment.setBillshiftid(billshift.getBillshiftid());
        cityPatment.setStid(billshift.getStid());
        //保存城市会员卡充值账单
        cityPaymentDao.saveCityPayment(cityPatment);
        // The key is spelled "citypatment" here, while saveCityPaymentCancel uses "citypayment",
        // so callers must read the key that matches the method they called.
        resultMap.put("citypatment", cityPatment);
        resultMap.put("code", "0");
        // msg is an anonymous HashedMap subclass holding one entry: message text as the key and an
        // Object[] of format arguments, or null when the text has no placeholders.
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resultMap;
    }
    public Map<String, Object> printCityPayment(Map<String, Object> reqMap){
        Map<String, Object> resultMap = new HashMap<>();
        // 获取中心店相关设置信息
        Organizations organizations = cacheService.getOrganizations();
        // The record is fetched by the request's businessno, and the request's epno and computerip
        // are copied onto it for the print helpers. These lines run before the try, so a missing
        // key or record throws to the caller instead of returning "Printfailed".
        CityPayment cityPayment = cityPaymentDao.getCitypayment1ByPaymentid(reqMap.get("businessno").toString());
        cityPayment.setEpno(reqMap.get("epno").toString());
        cityPayment.setComputerip(reqMap.get("computerip").toString());
        // Prefix that identifies the card and serial number in every log line of the reissue path;
        // it is also passed on to chargeCommitIncoiceS.
        String resMsg = "会员卡号："+cityPayment.getMemberno()+" ，流水号(serialno)："+cityPayment.getSerialno();
        try {
            // A missing reprint means 0. The cast needs an Integer; any other type throws
            // ClassCastException, which the outer catch turns into code "1" "Printfailed".
            int reprint = (reqMap.get("reprint")==null?0:(int)reqMap.get("reprint"));
            //正常充值不补打发票打印逻辑
            if(reprint != 2) {
                try {
                    printService.setPrinterinfoCs(cityPayment, organizations, reprint);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }else{
                //补发票打印逻辑，调用gateway chargeReceiptstat接口
                //校验开关
                Payment payment = paymentDao.get(cityPayment.getPmid());
                // 0 is the flag copied from the payment method at save time, so a recharge paid
                // with a method that forbids invoices can never be reissued with an invoice here.
                if(cityPayment.getIsnoinvoiceflag() == 0) {
                    logger.info(resMsg+" 会员充值，补开发票失败，支付方式["+payment.getPmname()+"] 已禁止开发票，如需开票请到云端更改设置并重新充值！");
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap() {
                        {
                            put("Memberrecharge,re-issueinvoicefailed,paymentmethod[{0}]hasbeenbannedinvoicing,ifyouneedinvoice,pleasegotothecloudtochangesettingsandrecharge!", new Object[]{payment.getPmname()});

                        }
                    });
                    return resultMap;
                } else {
                    // bizContent is the JSON of the card number (cno) and store id (shop_id). The
                    // envelope m is reused unchanged as an argument to chargeCommitIncoiceS below.
                    Map<String,Object> reqm = new HashMap<>();
                    reqm.put("cno",cityPayment.getMemberno());
                    reqm.put("shop_id",organizations.getOgnid());
                    Map<String,String> m = new HashMap<>();
                    m.put("method","chargeReceiptstat");
                    m.put("bizContent",JSON.toJSONString(reqm));
                    m.put("posNo",organizations.getOgnno());
                    m.put("sign","");
                    m.put("timeStamp","");
                    m.put("version","");
                    logger.info("会员充值，补开发票，调用gateway接口 chargeReceiptstat 参数："+m);
                    // gatewayUrl is concatenated directly with "pzgateway.do", so the configured
                    // value must already end with a path separator.
                    String result = HttpClientUtils.toPost(reqMap.get("gatewayUrl").toString() + "pzgateway.do", m,
                            5000);
                    logger.info("会员充值，补开发票，调用gateway接口 chargeReceiptstat 返回结果："+result);
                    // A null or empty response means the store's invoice amount could not be
                    // queried, and the method ends with code "1".
                    if(result == null || result.isEmpty()){
                        resultMap.put("code", "1");
                        resultMap.put("msg", new HashedMap() {
                            {
                                put("Invalidinvoicing,queryingthestoreinvoiceamountfailed,pleasetryagainlater!", null);
                            }
                        });
                        return resultMap;
                    }
                    Map<String,Object> respMap = new HashMap<>();
                    ObjectMapper mapper = new ObjectMapper();
                    // If parsing fails, respMap stays empty, so the code check below fails and
                    // returns -2 with a null message argument.
                    try {
                        respMap = mapper.readValue(result, Map.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The code is compared as the string "0". A JSON number 0 would be parsed as
                    // an Integer and treated as a failure.
                    if(!"0".equals(respMap.get("code"))){
                        // Failures in this path use the integers -2 and -1 as code, while other
                        // outcomes use the strings "0" and "1", so callers comparing codes must
                        // allow for both types.
                        resultMap.put("code", -2);
                        Map<String, Object> finalRespMap = respMap;
                        resultMap.put("msg", new HashedMap() {
                            {
                                put("Invalidinvoicing,queryingthestoreinvoiceamountfailed:{0}!", new Object[]{finalRespMap.get("msg")});
                            }
                        });
                        return resultMap;
                    }
                    // The expected response shape is list.res.shop_total. A missing "list" is
                    // reported as a data error. A missing "res" or "shop_total" throws, and the
                    // outer catch reports "Printfailed".
                    Map<String,Object> viewMap = (Map)respMap.get("list");
                    if(viewMap == null){
                        resultMap.put("code", "1");
                        Map<String, Object> finalRespMap1 = respMap;
                        resultMap.put("msg", new HashedMap() {
                            {
                                put("Invalidinvoicing,rechargestatusqueryinterfacereturnsdataerror:{0}!", new Object[]{finalRespMap1});
                            }
                        });
                        return resultMap;
                    } else {
                        viewMap=(Map)viewMap.get("res");
                        // shop_total is divided by 100 before it is compared with the recharge
                        // amount. Example: shop_total 5000 gives 50.0; against an amount of 80
                        // this returns -1 with 50.0 as the message argument.
                        if(ComputeUtil.div(Double.parseDouble(viewMap.get("shop_total").toString()),100.0) <cityPayment.getAmount()){
                            resultMap.put("code", -1);
                            Map<String, Object> finalViewMap = viewMap;
                            resultMap.put("msg", new HashedMap() {
                                {
                                    put("Insufficientbillableamount,billableamount:{0}", new Object[]{ComputeUtil.div(Double.parseDouble(finalViewMap.get("shop_total").toString()),100.0)});
                                }
                            });
                            return resultMap;
                        }
                    }
                    //提交开发票
                    Map<String, Object> map = membergradeService.chargeCommitIncoiceS(cityPayment.getSerialno(), m, reqMap, resMsg, cityPayment);
                    // A missing "success" entry or the text "false" counts as a failed submission
                    // and returns -2 without printing.
                    if (map.get("success") != null && !"false".equals(map.get("success").toString())) {
                        // After a successful submission, the status row with id 1 is lowered to
                        // this record's paymentid minus one, and only when its paymentid is
                        // nonzero. Example: paymentid 120 stores 119.
                        Merchantsorgstatus merchantsorgstatus = merchantsorgstatusDao.get(1);
                        if (merchantsorgstatus != null && merchantsorgstatus.getPaymentid() != 0) {
                            merchantsorgstatus.setPaymentid(cityPayment.getPaymentid().intValue() - 1);
                            merchantsorgstatusDao.update(merchantsorgstatus);
                        }
                        try {
                            // Unlike the direct print path, a printer error here is only printed
                            // and swallowed, so the method still returns success once the invoice
                            // has been submitted.
                            printService.setPrinterinfoCs(cityPayment, organizations, reprint);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        resultMap.put("code", -2);
                        resultMap.put("msg", new HashedMap() {
                            {
                                put("Re-invoicingfailed!", null);
                            }
                        });
                        return resultMap;
                    }
                }
            }
        } catch (Exception e) {
            // Catches every exception thrown inside the try, including the rethrown printer
            // errors, and reports a generic "Printfailed" with code "1".
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Printfailed", null);
                }
            });
            return resultMap;
        }
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resultMap;

    }

    /**
     * 保存会员充值撤销
     *
     * @param reqMap
     *            --businessno
     *            --payuserid
     */
    @Override
    @Transactional
    public Map<String, Object> saveCityPaymentCancel(Map<String, Object> reqMap) {
        // Reversal inserts new rows with negated amounts instead of editing the originals; an
        // empty lookup returns code "1" without inserting anything.
        Map<String, Object> resultMap = new HashMap<>();
        SimpleDateFormat spDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        //获取充值消费相关信息
        List<CityPayment> cityPatmentList = cityPaymentDao.getCityPaymentsByBusiness(reqMap);
        // The lookup takes the whole request map. An empty or null list skips the cashier lookup
        // and ends in the "not found" branch.
        if (cityPatmentList != null && cityPatmentList.size() > 0) {
        	//获取当前收银员信息
        	Userinfo userinfo = userinfoDao.getByEpno(reqMap.get("payuserid").toString());
            // Each fetched record is changed in place and inserted again as a new row through the
            // same DAO insert used for recharges. The "paymentid" result entry is overwritten on
            // each pass, so it ends up holding the last record's id.
            for (CityPayment cityPayment1 : cityPatmentList) {
                //获取paymentId
                resultMap.put("paymentid", cityPayment1.getPaymentid());
                //更改城市会员卡充值里面的数据信息,处理金额信息
                cityPayment1.setPayamount(cityPayment1.getPayamount() == 0 ? 0 : -cityPayment1.getPayamount());
                // Only payamount, amount, freemoney and freecashmoney are negated; a zero stays a
                // plain 0. Example: amount 100 becomes -100. freecoin, coinop and storeop keep
                // their stored values.
                cityPayment1.setAmount(cityPayment1.getAmount() == 0 ? 0 : -cityPayment1.getAmount());
                cityPayment1.setFreemoney(cityPayment1.getFreemoney() == 0 ? 0 : -cityPayment1.getFreemoney());
                cityPayment1.setFreecashmoney(cityPayment1.getFreecashmoney() == 0 ? 0 : -cityPayment1.getFreecashmoney());
                // payshift must be an Integer in the request. Any other type throws, and because
                // the method is @Transactional, the rows inserted in earlier passes are rolled
                // back.
                cityPayment1.setPayshift((int)reqMap.get("payshift"));
                // As in saveCityPayment, the request carries the cashier's employee number, and
                // the record stores the numeric epid as text.
                cityPayment1.setPayuserid(String.valueOf(userinfo.getEpid()));
                // The invoice flag, QR code, invoice code and invoice serial are cleared, so a
                // reversal row never carries the original's invoice data.
                cityPayment1.setInvoiceflag(0);
                cityPayment1.setQrcode("");
                cityPayment1.setInvoicecode("");
                cityPayment1.setInvoicelsh("");
                try {
                    // The reversal is dated with the current business date, not the original
                    // recharge date. A parse failure leaves the copied original paydate in place.
                    cityPayment1.setPaydate(spDateFormat.parse(carryOverDateService.getDate(2)));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                // The shift is looked up again on every pass; a cashier with no open shift makes
                // the call below throw and rolls back the whole reversal.
                Billshift billshift = billshiftDao.isNotCloseShift(userinfo.getEpid());
                cityPayment1.setBillshiftid(billshift.getBillshiftid());
                cityPayment1.setPaytime(new Date());
                cityPayment1.setStid(billshift.getStid());
                //插入城市会员卡充值数据
                cityPaymentDao.saveCityPayment(cityPayment1);

            }

            // Returns the first record, now holding negated amounts, which is the form
            // printCityPaymentCancel expects to print.
            resultMap.put("citypayment", cityPatmentList.get(0));
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Successfuloperation!", null);
                }
            });
            return resultMap;
        } else {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Nocorrespondingrechargerecordfound", null);
                }
            });
            return resultMap;
        }
    }

    /**
     * 保存会员充值撤销打印
     */
    public Map<String, Object> printCityPaymentCancel(CityPayment cityPayment) {
        // Prints the reversal receipt for an already saved record and needs no request map or
        // reprint flag.
        Map<String, Object> resultMap = new HashMap<>();
        // 获取中心店相关设置信息
        Organizations organizations = cacheService.getOrganizations();
        try {
            // The inner catch logs and rethrows, so every printer failure reaches the outer catch
            // and becomes code "1" "Printfailed".
            try {
                printService.setPrinterinfoCscancel(cityPayment, organizations);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        } catch (Exception e) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Printfailed", null);
                }
            });
            return resultMap;
        }
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resultMap;
    }

    /**
     * 通过businessno获取充值消费信息
     * @param reqMap
     *              --businessno
     */
    public Map<String, Object> getCityPayment(Map<String, Object> reqMap) {
        // Uses the same business lookup as the reversal, but only reads: a non-empty list is
        // returned under "list", and an empty or null one gives code "1".
        Map<String, Object> resultMap = new HashMap<>();
        List<CityPayment> cityPatmentList = cityPaymentDao.getCityPaymentsByBusiness(reqMap);
        if (cityPatmentList != null && cityPatmentList.size() > 0) {
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Successfuloperation!", null);
                }
            });
            resultMap.put("list",cityPatmentList);
            return resultMap;
        } else {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Nocorrespondingrechargerecordfound", null);
                }
            });
            return resultMap;
        }
    }
    /**
     * 保存打印任务
     */
    private String setPrinterinfo(CityPayment cityPatment, Organizations organizations, int reprint) throws JsonProcessingException {
        // The receipt user is looked up by the epno that printCityPayment copied from the request,
        // not by the stored payuserid.
        Userinfo userinfo = userinfoDao.getByEpno(cityPatment.getEpno());
        //组装相关信息内容
        int size = 40;
        // Every section is built twice: 40 columns for wide paper and 32 for 58 mm paper. The
        // second setPrinterinfo chooses between them per printer by its papertype.
        int size58 = 32;
        String blankStr = "";//空格字符串
        //会员信息
        String memberInfoStr = "";
        //其他项
        String otherConsumeStr = "";

        //优惠（预存、积分）
        String preferentialStr = "";

        //会员信息
        String memberInfoStr58 = "";
        //其他项
        String otherConsumeStr58 = "";

        //优惠（预存、积分）
        String preferentialStr58 = "";
        //会员信息部分
        memberInfoStr += "会员卡号";
        // getBlank receives the label and value together plus the line width and returns the
        // padding placed between them, so each value is pushed toward the right edge.
        blankStr = ComputeUtil.getBlank(("会员卡号" + cityPatment.getMemberno()), size);
        memberInfoStr += blankStr;
        memberInfoStr += cityPatment.getMemberno();
        memberInfoStr += "\r\n";

        memberInfoStr += "会员姓名";
        blankStr = ComputeUtil.getBlank(("会员姓名" + cityPatment.getMembername()), size);
        memberInfoStr += blankStr;
        memberInfoStr += cityPatment.getMembername();
        memberInfoStr += "\r\n";

        memberInfoStr += "会员等级";
        blankStr = ComputeUtil.getBlank(("会员等级" + cityPatment.getMembertype()), size);
        memberInfoStr += blankStr;
        // The membership-type line gets no trailing CRLF, so the member block never ends with an
        // empty line.
        memberInfoStr += cityPatment.getMembertype();

        memberInfoStr58 += "会员卡号";
        blankStr = ComputeUtil.getBlank(("会员卡号" + cityPatment.getMemberno()), size58);
        memberInfoStr58 += blankStr;
        memberInfoStr58 += cityPatment.getMemberno();
        memberInfoStr58 += "\r\n";

        memberInfoStr58 += "会员姓名";
        blankStr = ComputeUtil.getBlank(("会员姓名" + cityPatment.getMembername()), size58);
        memberInfoStr58 += blankStr;
        memberInfoStr58 += cityPatment.getMembername();
        memberInfoStr58 += "\r\n";

        memberInfoStr58 += "会员等级";
        blankStr = ComputeUtil.getBlank(("会员等级" + cityPatment.getMembertype()), size58);
        memberInfoStr58 += blankStr;
        memberInfoStr58 += cityPatment.getMembertype();


        //其他消费部分
        //充值金额
        if (cityPatment.getAmount() != 0) {
            // The paid-amount line and the payment-method line below both appear only when amount
            // is nonzero; a recharge with no paid amount shows neither.
            otherConsumeStr += "实收金额";
            blankStr = ComputeUtil.getBlank(("实收金额" + String.format("%.2f",cityPatment.getAmount())), size);
            otherConsumeStr += blankStr;
            otherConsumeStr += String.format("%.2f",cityPatment.getAmount());
            otherConsumeStr += "\r\n";

            otherConsumeStr58 += "实收金额";
            blankStr = ComputeUtil.getBlank(("实收金额" + String.format("%.2f",cityPatment.getAmount())), size58);
            otherConsumeStr58 += blankStr;
            otherConsumeStr58 += String.format("%.2f",cityPatment.getAmount());
            otherConsumeStr58 += "\r\n";
        }
        if (cityPatment.getAmount() != 0) {
            otherConsumeStr += "支付方式";
            blankStr = ComputeUtil.getBlank(("支付方式" + cityPatment.getPmname()), size);
            otherConsumeStr += blankStr;
            otherConsumeStr += cityPatment.getPmname();
            otherConsumeStr += "\r\n";

            otherConsumeStr58 += "支付方式";
            blankStr = ComputeUtil.getBlank(("支付方式" + cityPatment.getPmname()), size58);
            otherConsumeStr58 += blankStr;
            otherConsumeStr58 += cityPatment.getPmname();
            otherConsumeStr58 += "\r\n";
        }
        //赠送金额
        if((cityPatment.getPayamount() -cityPatment.getAmount())!= 0) {
            // The bonus is derived as payamount minus amount rather than read from a field.
            // Example: payamount 120 and amount 100 print 20.00 here and 120.00 on the recharge
            // line below.
            otherConsumeStr += "奖励金额";
            blankStr = ComputeUtil.getBlank(("奖励金额" + String.format("%.2f",cityPatment.getPayamount() -cityPatment.getAmount())), size);
            otherConsumeStr += blankStr;
            otherConsumeStr += String.format("%.2f",cityPatment.getPayamount() -cityPatment.getAmount());
            otherConsumeStr += "\r\n";

            otherConsumeStr58 += "奖励金额";
            blankStr = ComputeUtil.getBlank(("奖励金额" + String.format("%.2f",cityPatment.getPayamount() -cityPatment.getAmount())), size58);
            otherConsumeStr58 += blankStr;
            otherConsumeStr58 += String.format("%.2f",cityPatment.getPayamount() -cityPatment.getAmount());
            otherConsumeStr58 += "\r\n";
        }
        if(cityPatment.getPayamount() != 0) {
            otherConsumeStr += "充值金额";
            blankStr = ComputeUtil.getBlank(("充值金额" + String.format("%.2f",cityPatment.getPayamount())), size);
            otherConsumeStr += blankStr;
            otherConsumeStr += String.format("%.2f",cityPatment.getPayamount());
            otherConsumeStr += "\r\n";

            otherConsumeStr58 += "充值金额";
            blankStr = ComputeUtil.getBlank(("充值金额" + String.format("%.2f",cityPatment.getPayamount())), size58);
            otherConsumeStr58 += blankStr;
            otherConsumeStr58 += String.format("%.2f",cityPatment.getPayamount());
            otherConsumeStr58 += "\r\n";
        }
        //赠送积分
        if(cityPatment.getFreecoin()!= 0) {
            // Points are printed with two decimals like the money lines, and only when nonzero.
            otherConsumeStr += "赠送积分";
            blankStr = ComputeUtil.getBlank(("赠送积分" +String.format("%.2f", cityPatment.getFreecoin())), size);
            otherConsumeStr += blankStr;
            otherConsumeStr += String.format("%.2f", cityPatment.getFreecoin());
            otherConsumeStr += "\r\n";

            otherConsumeStr58 += "赠送积分";
            blankStr = ComputeUtil.getBlank(("赠送积分" +String.format("%.2f", cityPatment.getFreecoin())), size58);
            otherConsumeStr58 += blankStr;
            otherConsumeStr58 += String.format("%.2f", cityPatment.getFreecoin());
            otherConsumeStr58 += "\r\n";
        }
        //赠送代金券
        if (cityPatment.getFreecash()!= null && !cityPatment.getFreecash().equals("")) {
            // freecash holds vouchers separated by ';'. In the wide layout, the first voucher
            // shares the label line and is cut to 15 characters; later vouchers take their own
            // lines, cut to 20.
            String[] strings = cityPatment.getFreecash().split(";");
            boolean flag = false;
            for (String string:strings) {

                // In the narrow layout, every voucher gets its own label line followed by the
                // voucher cut to 16 characters. Example: "A;B" prints label, A, label, B, while
                // the wide layout prints label+A, then B.
                otherConsumeStr58 += "奖励代金券";
                blankStr = ComputeUtil.getBlank(("奖励代金券"), size58);
                otherConsumeStr58 += blankStr;
                otherConsumeStr58 += "\r\n";
                if(!flag){
                    otherConsumeStr += "奖励代金券";
                    blankStr = ComputeUtil.getBlank(("奖励代金券" + ( string.length()>15?string.substring(0,15):string)), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += ( string.length()>15?string.substring(0,15):string);
                    otherConsumeStr += "\r\n";

                    // On narrow lines, the voucher text comes before its padding, so vouchers sit
                    // on the left while other values sit on the right.
                    blankStr = ComputeUtil.getBlank(( string.length()>16?string.substring(0,16):string), size58);
                    otherConsumeStr58 += ( string.length()>16?string.substring(0,16):string);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += "\r\n";

                    flag =true;
                }else {
                    blankStr = ComputeUtil.getBlank(( string.length()>20?string.substring(0,20):string), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += ( string.length()>20?string.substring(0,20):string);
                    otherConsumeStr += "\r\n";

                    blankStr = ComputeUtil.getBlank(( string.length()>16?string.substring(0,16):string), size58);
                    otherConsumeStr58 += ( string.length()>16?string.substring(0,16):string);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += "\r\n";
                }

            }
        }
        //备注
        if (!"".equals(cityPatment.getChargeremark()) && cityPatment.getChargeremark()!= null) {
            // The "".equals check comes first and never throws on null, so a null remark is
            // skipped without error.
            otherConsumeStr += "备注";
            blankStr = ComputeUtil.getBlank(("备注" + cityPatment.getChargeremark()), size);
            otherConsumeStr += blankStr;
            otherConsumeStr += cityPatment.getChargeremark();
            otherConsumeStr += "\r\n";

            otherConsumeStr58 += "备注";
            blankStr = ComputeUtil.getBlank(("备注" + cityPatment.getChargeremark()), size58);
            otherConsumeStr58 += blankStr;
            otherConsumeStr58 += cityPatment.getChargeremark();
            otherConsumeStr58 += "\r\n";

        }
        // The trailing CRLF is removed so that each section ends without a line break, matching
        // the member block above.
        if (otherConsumeStr.toString().endsWith("\r\n")) {
            otherConsumeStr = otherConsumeStr.substring(0,otherConsumeStr.length() -2);
        }
        if (otherConsumeStr58.toString().endsWith("\r\n")) {
            otherConsumeStr58 = otherConsumeStr58.substring(0,otherConsumeStr58.length() -2);
        }
        //优惠（预存积分）
        if (cityPatment.getCoinop()!= 0) {
            // The point-balance line is always printed: a zero balance uses the fixed text 0.00
            // instead of formatting the value.
            preferentialStr += "积分余额";
            blankStr = ComputeUtil.getBlank(("积分余额" + String.format("%.2f",cityPatment.getCoinop())), size);
            preferentialStr += blankStr;
            preferentialStr += String.format("%.2f",cityPatment.getCoinop());
            preferentialStr += "\r\n";

            preferentialStr58 += "积分余额";
            blankStr = ComputeUtil.getBlank(("积分余额" + String.format("%.2f",cityPatment.getCoinop())), size58);
            preferentialStr58 += blankStr;
            preferentialStr58 += String.format("%.2f",cityPatment.getCoinop());
            preferentialStr58 += "\r\n";

        }else{
            preferentialStr += "积分余额";
            blankStr = ComputeUtil.getBlank("积分余额0.00", size);
            preferentialStr += blankStr;
            preferentialStr += "0.00";
            preferentialStr += "\r\n";

            preferentialStr58 += "积分余额";
            blankStr = ComputeUtil.getBlank("积分余额0.00", size58);
            preferentialStr58 += blankStr;
            preferentialStr58 += "0.00";
            preferentialStr58 += "\r\n";

        }
        // The stored-value balance follows the same rule, so both balance lines appear on every
        // receipt.
        if (cityPatment.getStoreop()!= 0) {

            preferentialStr+="预存余额";
            blankStr =  ComputeUtil.getBlank(("预存余额" +String.format("%.2f", cityPatment.getStoreop())), size);
            preferentialStr+= blankStr;
            preferentialStr+=( String.format("%.2f", cityPatment.getStoreop()));
            preferentialStr+="\r\n";

            preferentialStr58+="预存余额";
            blankStr =  ComputeUtil.getBlank(("预存余额" +String.format("%.2f", cityPatment.getStoreop())), size58);
            preferentialStr58+= blankStr;
            preferentialStr58+=( String.format("%.2f", cityPatment.getStoreop()));
            preferentialStr58+="\r\n";
        }else{
            preferentialStr+="预存余额";
            blankStr =  ComputeUtil.getBlank("预存余额0.00", size);
            preferentialStr+= blankStr;
            preferentialStr+="0.00";
            preferentialStr+="\r\n";

            preferentialStr58+="预存余额";
            blankStr =  ComputeUtil.getBlank("预存余额0.00", size58);
            preferentialStr58+= blankStr;
            preferentialStr58+="0.00";
            preferentialStr58+="\r\n";
        }
        if (preferentialStr.toString().endsWith("\r\n")) {
            preferentialStr = preferentialStr.substring(0,preferentialStr.length() -2);
        }
        if (preferentialStr58.toString().endsWith("\r\n")) {
            preferentialStr58 = preferentialStr58.substring(0,preferentialStr58.length() -2);
        }

        //printerinfo部分数据插入
        setPrinterinfo(userinfo, organizations, memberInfoStr, otherConsumeStr, preferentialStr, memberInfoStr58, otherConsumeStr58, preferentialStr58, cityPatment, reprint);

        // The method always returns null; its only effect is the Printerinfo rows inserted by the
        // overload it calls.
        return null;
    }

    /**
     * 保存打印任务
     */
    private String setPrinterinfo(Userinfo userinfo, Organizations organizations, String memberInfoStr, String otherConsumeStr, String preferentialStr, String memberInfoStr58, String otherConsumeStr58, String preferentialStr58, CityPayment cityPatment,int reprint) throws JsonProcessingException {
        //定义Printerinfo
        Printerinfo printerinfo = new Printerinfo();
        // Fixed query keys pitguid "1", pibguid "18" and pibguid58 "58" choose which
        // device-to-bill mappings getByPitWithPib returns. Each returned row names one printer
        // device.
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("pitguid", "1");
        map.put("pibguid", "18");
        //58mm
        map.put("pibguid58", "58");
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        // A mapping is skipped unless its device exists for the request's computerip and has
        // localorremoteflag 1, so no row is inserted when no local printer matches.
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), cityPatment.getComputerip());
            if(printerdevice == null || printerdevice.getLocalorremoteflag() != 1){ //null值判断
                continue;
            }
            // One Printerinfo instance serves every device; the fields set here are overwritten
            // before each insert.
            printerinfo.setPdguid(printerdevice.getPdguid());
            //默认给一个值
            printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            // A reprint (1 or 2) always prints one copy, otherwise the mapping's count is used.
            // Example: a mapping count of 2 prints twice on a normal recharge and once on a
            // reprint.
            printerinfo.setPrintercount(reprint==1||reprint==2?1:printerdevicetypebill.getPrintercount());
            //获取UUID
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setInfogroupname("");
            //设置状态为0
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());

            HeadData headData = new HeadData();
            headData.setGuid("");
            headData.setBlname("");
            headData.setTableno("");
            headData.setTablename("");
            headData.setTime(sp.format(new Date()));

            headData.setTaskname(printerdevicetypebill.getPitaliasname());
            // With invoiceflag 1, qrcode is split on commas and each part is turned into a base64
            // image by InvoiceServiceImpl.getQrTobase64Code.
            if(cityPatment.getInvoiceflag() == 1){
                //获取二维码操作
                List<String> qrCodes = new ArrayList<>();
                if (!StringUtils.isEmpty(cityPatment.getQrcode())) {
                    String[] qrs = cityPatment.getQrcode().split(",");
                    // The length check matters because a string made only of commas splits into an
                    // empty array, leaving no QR codes.
                    if (qrs.length != 0) {
                        for (String qr : qrs) {
                            qrCodes.add(InvoiceServiceImpl.getQrTobase64Code(qr));
                        }
                    }
                }
                // The invoice text, the amount and the QR slots are filled only when at least one
                // QR code was produced.
                if(!Utils.isListNull(qrCodes)){
                    headData.setInvoicetext("开具发票请扫码（部分支付方式支付的金额不可开发票）根据相关税法规定电子发票与纸质发票具有同等的法律效力，电子发票的开票日期同网上申请电子发票的日期，如您需要当日的电子发票，请务必在消费当日扫码申请电子发票。电子发票二维码当月有效，扫码时请保持小票平整");
                    headData.setInvoicetextmini("电子发票二维码");
                    // The invoice amount is the paid amount, not payamount. Example: amount 100
                    // prints "(发票额100.00)".
                    headData.setInvoicemoney(("(发票额"+String.format("%.2f",cityPatment.getAmount())+")"));

                    // QR codes go into slots 1 to 10 in order. Any code past the tenth matches no
                    // case and is left off the receipt.
                    for (int i=0;i<qrCodes.size();i++){
                        switch (i+1){
                            case 1:
                                headData.setInvoicecode1("电子发票码1");
                                // Each picture value is the literal prefix "tupiantupian" followed
                                // by the base64 data, the same for all ten slots.
                                headData.setInvoicepic1("tupiantupian"+ qrCodes.get(i));
                                break;
                            case 2:
                                headData.setInvoicecode2("电子发票码2");
                                headData.setInvoicepic2("tupiantupian"+ qrCodes.get(i));
                                break;
                            case 3:
                                headData.setInvoicecode3("电子发票码3");
                                headData.setInvoicepic3("tupiantupian"+ qrCodes.get(i));
                                break;
                            case 4:
                                headData.setInvoicecode4("电子发票码4");
                                headData.setInvoicepic4("tupiantupian"+ qrCodes.get(i));
                                break;
                            case 5:
                                headData.setInvoicecode5("电子发票码5");
                                headData.setInvoicepic5("tupiantupian"+ qrCodes.get(i));
                                break;
                            case 6:
                                headData.setInvoicecode6("电子发票码6");
                                headData.setInvoicepic6("tupiantupian"+ qrCodes.get(i));
                                break;
                            case 7:
                                headData.setInvoicecode7("电子发票码7");
                                headData.setInvoicepic7("tupiantupian"+ qrCodes.get(i));
                                break;
                            case 8:
                                headData.setInvoicecode8("电子发票码8");
                                headData.setInvoicepic8("tupiantupian"+ qrCodes.get(i));
                                break;
                            case 9:
                                headData.setInvoicecode9("电子发票码9");
                                headData.setInvoicepic9("tupiantupian"+ qrCodes.get(i));
                                break;
                            case 10:
                                headData.setInvoicecode10("电子发票码10");
                                headData.setInvoicepic10("tupiantupian"+ qrCodes.get(i));
                                break;
                        }
                    }
                }
            }
            // Reprint values 1 and 2 change the receipt title to mark the copy; 0 uses the normal
            // title.
            if(reprint==1 || reprint ==2) {
                headData.setPostagename("会员卡充值单(补)");
            }else{
                headData.setPostagename("会员卡充值单");
            }
            headData.setTargettableno("");
            headData.setTargettablename("");
            headData.setEpno(userinfo.getEpno());
            headData.setEpname(userinfo.getEpname());
            headData.setBillno("");
            headData.setMoneyepno("");
            headData.setMoneyepname("");
            headData.setUseepno(userinfo.getEpno());
            headData.setUseepname(userinfo.getEpname());
            // Only papertype 58 selects the 32-column strings; any other paper type gets the
            // 40-column ones.
            if (printerdevice.getPapertype() == 58){
                //memberinfo
                headData.setMemberinfo(memberInfoStr58);
                //otherconsume
                headData.setOtherconsume(otherConsumeStr58);
                //preferential
                headData.setPreferential(preferentialStr58);

            } else {
                //memberinfo
                headData.setMemberinfo(memberInfoStr);
                //otherconsume
                headData.setOtherconsume(otherConsumeStr);
                //preferential
                headData.setPreferential(preferentialStr);
            }
            //payinfo
            headData.setPayinfo("");
            // Null store name, phone and address are replaced with empty strings here; the
            // reversal overload passes them through unchanged.
            headData.setHotelname(organizations.getOgnname()==null ? "": organizations.getOgnname());
            headData.setHoteltel(organizations.getOgntel() == null ? "":organizations.getOgntel());
            headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
            //closeshiftinfo
            headData.setCloseshiftinfo("");
            //设置是图片
            headData.setPicdata(1);
            // HeadData is serialized to JSON for the headdata column. A serialization error is
            // thrown as JsonProcessingException and stops the remaining devices.
            ObjectMapper mapper = new ObjectMapper();
            String headDataStr = mapper.writeValueAsString(headData);
            printerinfo.setHeaddata(headDataStr);
            printerinfo.setDishesdata("");
            printerinfoDao.insert(printerinfo);
        }
        return null;
    }

    /**
     *获取最大的id
     */
    public int getMaxId() {
        // Delegates to the DAO and returns its highest recharge id.
        return cityPaymentDao.getMaxId();
    }

    /**
     *保存撤销打印任务
     */
    private String setPrinterinfoCs(CityPayment cityPatment, Organizations organizations) throws JsonProcessingException {
        // The reversal layout looks up the receipt user by the record's payuserid rather than by a
        // request epno.
        Userinfo userinfo = userinfoDao.getByEpno(cityPatment.getPayuserid());
        //组装相关信息内容
        int size = 40;

        // Same two widths as the recharge layout: 40 columns and 32 columns.
        int size58 = 32;
        String blankStr = "";//空格字符串
        //会员信息
        String memberInfoStr = "";
        //其他项
        String otherConsumeStr = "";
        //优惠（预存、积分）
        String preferentialStr = "";

        //会员信息
        String memberInfoStr58 = "";
        //其他项
        String otherConsumeStr58 = "";
        //优惠（预存、积分）
        String preferentialStr58 = "";

        //会员信息部分
        memberInfoStr += "会员卡号";
        blankStr = ComputeUtil.getBlank(("会员卡号" + cityPatment.getMemberno()), size);
        memberInfoStr += blankStr;
        memberInfoStr += cityPatment.getMemberno();
        memberInfoStr += "\r\n";

        memberInfoStr += "会员姓名";
        blankStr = ComputeUtil.getBlank(("会员姓名" + cityPatment.getMembername()), size);
        memberInfoStr += blankStr;
        memberInfoStr += cityPatment.getMembername();
        memberInfoStr += "\r\n";

        memberInfoStr += "会员等级";
        blankStr = ComputeUtil.getBlank(("会员等级" + cityPatment.getMembertype()), size);
        memberInfoStr += blankStr;
        memberInfoStr += cityPatment.getMembertype();

        memberInfoStr58 += "会员卡号";
        blankStr = ComputeUtil.getBlank(("会员卡号" + cityPatment.getMemberno()), size58);
        memberInfoStr58 += blankStr;
        memberInfoStr58 += cityPatment.getMemberno();
        memberInfoStr58 += "会员姓名";
        blankStr = ComputeUtil.getBlank(("会员姓名" + cityPatment.getMembername()), size58);
        memberInfoStr58 += blankStr;
        memberInfoStr58 += cityPatment.getMembername();
        memberInfoStr58 += "\r\n";

        memberInfoStr58 += "会员等级";
        blankStr = ComputeUtil.getBlank(("会员等级" + cityPatment.getMembertype()), size58);
        memberInfoStr58 += blankStr;
        memberInfoStr58 += cityPatment.getMembertype();


        //其他消费部分
        //充值金额
        if (cityPatment.getAmount() != 0) {
            // Reversal labels carry the 撤销 prefix and print the stored values as they are. After
            // saveCityPaymentCancel, an amount of 100 prints as -100.00.
            otherConsumeStr += "撤销实收金额";
            blankStr = ComputeUtil.getBlank(("撤销实收金额" + String.format("%.2f",cityPatment.getAmount())), size);
            otherConsumeStr += blankStr;
            otherConsumeStr += String.format("%.2f",cityPatment.getAmount());
            otherConsumeStr += "\r\n";

            otherConsumeStr58 += "撤销实收金额";
            blankStr = ComputeUtil.getBlank(("撤销实收金额" + String.format("%.2f",cityPatment.getAmount())), size58);
            otherConsumeStr58 += blankStr;
            otherConsumeStr58 += String.format("%.2f",cityPatment.getAmount());
            otherConsumeStr58 += "\r\n";
        }
        // The reversal bonus line reads freemoney directly, whereas the recharge layout derives
        // its bonus from payamount minus amount.
        if(cityPatment.getFreemoney() != 0) {
            otherConsumeStr += "撤销奖励金额";
            blankStr = ComputeUtil.getBlank(("撤销奖励金额" + String.format("%.2f",cityPatment.getFreemoney())), size);
            otherConsumeStr += blankStr;
            otherConsumeStr += String.format("%.2f",cityPatment.getFreemoney());
            otherConsumeStr += "\r\n";

            otherConsumeStr58 += "撤销奖励金额";
            blankStr = ComputeUtil.getBlank(("撤销奖励金额" + String.format("%.2f",cityPatment.getFreemoney())), size58);
            otherConsumeStr58 += blankStr;
            otherConsumeStr58 += String.format("%.2f",cityPatment.getFreemoney());
            otherConsumeStr58 += "\r\n";
        }
        if(cityPatment.getPayamount() != 0) {
            otherConsumeStr += "撤销充值金额";
            blankStr = ComputeUtil.getBlank(("撤销充值金额" + String.format("%.2f",cityPatment.getPayamount())), size);
            otherConsumeStr += blankStr;
            otherConsumeStr += String.format("%.2f",cityPatment.getPayamount());
            otherConsumeStr += "\r\n";

            otherConsumeStr58 += "撤销充值金额";
            blankStr = ComputeUtil.getBlank(("撤销充值金额" + String.format("%.2f",cityPatment.getPayamount())), size58);
            otherConsumeStr58 += blankStr;
            otherConsumeStr58 += String.format("%.2f",cityPatment.getPayamount());
            otherConsumeStr58 += "\r\n";
        }
        //赠送积分
        if(cityPatment.getFreecoin()!= 0) {
            // Points are printed as stored; saveCityPaymentCancel does not negate freecoin.
            otherConsumeStr += "撤销赠送积分";
            blankStr = ComputeUtil.getBlank(("撤销赠送积分" + String.format("%.2f", cityPatment.getFreecoin())), size);
            otherConsumeStr += blankStr;
            otherConsumeStr += String.format("%.2f", cityPatment.getFreecoin());
            otherConsumeStr += "\r\n";

            otherConsumeStr58 += "撤销赠送积分";
            blankStr = ComputeUtil.getBlank(("撤销赠送积分" + String.format("%.2f", cityPatment.getFreecoin())), size58);
            otherConsumeStr58 += blankStr;
            otherConsumeStr58 += String.format("%.2f", cityPatment.getFreecoin());
            otherConsumeStr58 += "\r\n";
        }
        //赠送代金券
        List<String> strList = new ArrayList<>();
        if (cityPatment.getFreecash()!= null && !cityPatment.getFreecash().equals("")) {
            String[] strings = cityPatment.getFreecash().split(";");
            boolean flag = false;
            for (String string:strings) {
                // The voucher lines follow the recharge layout: narrow lines label every voucher,
                // and wide lines label only the first.
                otherConsumeStr58 += "撤销奖励代金券";
                blankStr = ComputeUtil.getBlank(("撤销奖励代金券"), size58);
                otherConsumeStr58 += blankStr;
                otherConsumeStr58 += "\r\n";
                strList.add(string);
                if(!flag){
                    otherConsumeStr += "撤销奖励代金券";
                    blankStr = ComputeUtil.getBlank(("撤销奖励代金券" + ( string.length()>15?string.substring(0,15):string)), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += ( string.length()>15?string.substring(0,15):string);
                    otherConsumeStr += "\r\n";

                    blankStr = ComputeUtil.getBlank(( string.length()>16?string.substring(0,16):string), size58);
                    otherConsumeStr58 += ( string.length()>16?string.substring(0,16):string);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += "\r\n";

                    flag =true;
                }else {
                    blankStr = ComputeUtil.getBlank(( string.length()>20?string.substring(0,20):string), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += ( string.length()>20?string.substring(0,20):string);
                    otherConsumeStr += "\r\n";

                    blankStr = ComputeUtil.getBlank(( string.length()>16?string.substring(0,16):string), size58);
                    otherConsumeStr58 += ( string.length()>16?string.substring(0,16):string);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += "\r\n";
                }
            }
        }
        //备注
        if (!"".equals(cityPatment.getChargeremark()) && cityPatment.getChargeremark()!= null) {
            // The remark is printed only when it is non-null and non-empty, in both widths.
            otherConsumeStr += "备注";
            blankStr = ComputeUtil.getBlank(("备注" + cityPatment.getChargeremark()), size);
            otherConsumeStr += blankStr;
            otherConsumeStr += cityPatment.getChargeremark();
            otherConsumeStr += "\r\n";

            otherConsumeStr58 += "备注";
            blankStr = ComputeUtil.getBlank(("备注" + cityPatment.getChargeremark()), size58);
            otherConsumeStr58 += blankStr;
            otherConsumeStr58 += cityPatment.getChargeremark();
            otherConsumeStr58 += "\r\n";

        }
        // The trailing CRLF is removed so that the section ends without a line break, as in the
        // recharge layout.
        if (otherConsumeStr.toString().endsWith("\r\n")) {
            otherConsumeStr = otherConsumeStr.substring(0,otherConsumeStr.length() -2);
        }
        if (otherConsumeStr58.toString().endsWith("\r\n")) {
            otherConsumeStr58 = otherConsumeStr58.substring(0,otherConsumeStr58.length() -2);
        }
        //优惠（预存积分）
        if (cityPatment.getCoinop()!= 0) {
            // Balances come from coinop and storeop, which saveCityPaymentCancel copies without
            // negating.
            preferentialStr += "积分余额";
            blankStr = ComputeUtil.getBlank(("积分余额" + String.format("%.2f",cityPatment.getCoinop())), size);
            preferentialStr += blankStr;
            preferentialStr += String.format("%.2f",cityPatment.getCoinop());
            preferentialStr += "\r\n";

            preferentialStr58 += "积分余额";
            blankStr = ComputeUtil.getBlank(("积分余额" + String.format("%.2f",cityPatment.getCoinop())), size58);
            preferentialStr58 += blankStr;
            preferentialStr58 += String.format("%.2f",cityPatment.getCoinop());
            preferentialStr58 += "\r\n";

        }else{
            preferentialStr += "积分余额";
            blankStr = ComputeUtil.getBlank("积分余额0.00", size);
            preferentialStr += blankStr;
            preferentialStr += "0.00";
            preferentialStr += "\r\n";

            preferentialStr58 += "积分余额";
            blankStr = ComputeUtil.getBlank("积分余额0.00", size58);
            preferentialStr58 += blankStr;
            preferentialStr58 += "0.00";
            preferentialStr58 += "\r\n";

        }
        if (cityPatment.getStoreop()!= 0) {

            preferentialStr+="预存余额";
            blankStr =  ComputeUtil.getBlank(("预存余额" +String.format("%.2f", cityPatment.getStoreop())), size);
            preferentialStr+= blankStr;
            preferentialStr+=( String.format("%.2f", cityPatment.getStoreop()));
            preferentialStr+="\r\n";

            preferentialStr58+="预存余额";
            blankStr =  ComputeUtil.getBlank(("预存余额" +String.format("%.2f", cityPatment.getStoreop())), size58);
            preferentialStr58+= blankStr;
            preferentialStr58+=( String.format("%.2f", cityPatment.getStoreop()));
            preferentialStr58+="\r\n";
        }else{
            preferentialStr+="预存余额";
            blankStr =  ComputeUtil.getBlank("预存余额0.00", size);
            preferentialStr+= blankStr;
            preferentialStr+="0.00";
            preferentialStr+="\r\n";

            preferentialStr58+="预存余额";
            blankStr =  ComputeUtil.getBlank("预存余额0.00", size58);
            preferentialStr58+= blankStr;
            preferentialStr58+="0.00";
            preferentialStr58+="\r\n";
        }
        // The trailing CRLF is removed from both balance blocks before they are stored in the head
        // data.
        if (preferentialStr.toString().endsWith("\r\n")) {
            preferentialStr = preferentialStr.substring(0,preferentialStr.length() -2);
        }
        if (preferentialStr58.toString().endsWith("\r\n")) {
            preferentialStr58 = preferentialStr58.substring(0,preferentialStr58.length() -2);
        }
        //printerinfo部分数据插入
        if(!org.apache.commons.lang.StringUtils.isBlank(cityPatment.getComputerip())){
            // Printer devices are looked up by computerip, so a blank IP inserts no print rows and
            // the method returns null.
            setPrinterinfoCs(userinfo, organizations, memberInfoStr, otherConsumeStr, preferentialStr, memberInfoStr58, otherConsumeStr58, preferentialStr58,cityPatment.getComputerip());
        }
        return null;
    }
    /**
     * 保存撤销打印任务
     */
    private String setPrinterinfoCs(Userinfo userinfo, Organizations organizations, String memberInfoStr, String otherConsumeStr, String preferentialStr, String memberInfoStr58, String otherConsumeStr58, String preferentialStr58,String computerip) throws JsonProcessingException {
        //定义Printerinfo
        Printerinfo printerinfo = new Printerinfo();
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        // Uses the same fixed mapping keys as the recharge printing overload, so reversal receipts
        // go to the same set of devices.
        map.put("pitguid", "1");
        map.put("pibguid", "18");
        //58mm
        map.put("pibguid58", "58");
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
            // A device is used only if it exists for this computerip and has localorremoteflag 1.
            if(printerdevice == null || printerdevice.getLocalorremoteflag() != 1){ //null值判断
                continue;
            }
            printerinfo.setPdguid(printerdevice.getPdguid());
            //默认给一个值
            printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            // Reversals have no reprint flag, so the mapping's copy count is always used.
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            //获取UUID
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setInfogroupname("");
            //设置状态为0
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());

            HeadData headData = new HeadData();
            headData.setGuid("");
            headData.setBlname("");
            headData.setTableno("");
            headData.setTablename("");
            headData.setTime(sp.format(new Date()));

            headData.setTaskname(printerdevicetypebill.getPitaliasname());
            // The title is fixed; reversal receipts carry no invoice text or QR slots.
            headData.setPostagename("充值撤销单");
            headData.setTargettableno("");
            headData.setTargettablename("");
            headData.setEpno(userinfo.getEpno());
            headData.setEpname(userinfo.getEpname());
            headData.setBillno("");
            headData.setMoneyepno("");
            headData.setMoneyepname("");
            headData.setUseepno(userinfo.getEpno());
            headData.setUseepname(userinfo.getEpname());
            if (printerdevice.getPapertype() == 58){
                //memberinfo
                headData.setMemberinfo(memberInfoStr58);
                //otherconsume
                headData.setOtherconsume(otherConsumeStr58);
                //preferential
                headData.setPreferential(preferentialStr58);

            } else {
                //memberinfo
                headData.setMemberinfo(memberInfoStr);
                //otherconsume
                headData.setOtherconsume(otherConsumeStr);
                //preferential
                headData.setPreferential(preferentialStr);
            }
            //payinfo
            headData.setPayinfo("");
            // The store fields are set without null replacement, so a missing name, phone or
            // address is serialized as JSON null.
            headData.setHotelname(organizations.getOgnname());
            headData.setHoteltel(organizations.getOgntel());
            headData.setHoteladdress(organizations.getOgnadd());
            //closeshiftinfo
            headData.setCloseshiftinfo("");
            //设置是图片
            headData.setPicdata(1);
            ObjectMapper mapper = new ObjectMapper();
            String headDataStr = mapper.writeValueAsString(headData);
            printerinfo.setHeaddata(headDataStr);
            printerinfo.setDishesdata("");
            // One row is inserted per qualifying device, each with its own task group and the head
            // data for its paper width.
            printerinfoDao.insert(printerinfo);
        }

        // Always returns null; the inserted Printerinfo rows are the only output.
        return null;

    }
}
