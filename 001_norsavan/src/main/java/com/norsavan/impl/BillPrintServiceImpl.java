/*
 * Turns a takeout order into printer jobs, one Printerinfo row per matching print template and
 * printer. There are two flows. The pre-print (delivery) flow shows refunds, a QR code and the
 * delivery fee. The checkout flow lists each payment line. Each flow loads the order and its Bill,
 * fetches templates through getByPitWithPib and resolves a device per template. It then fills a
 * HeadData header and builds a fixed-width dish text with getDishesData (which calls
 * newlineDishesname to wrap long names), serialises both with Jackson and inserts the row. A print
 * counter on the order is updated after the loop, and later calls read it.
 */
package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.TakeOutFoodBillPrintReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BacktakeoutfoodbillDao;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.EinvoiceDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PrePrintinfoDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Backtakeoutfoodbilldetailed;
import com.norsavan.model.Bill;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Organizations;
import com.norsavan.model.Payment;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPrintService;
import com.norsavan.service.CacheService;
import com.norsavan.service.InvoiceService;
import com.norsavan.service.PrintService;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BillPrintServiceImpl implements BillPrintService {
    Logger logger = LoggerFactory.getLogger(BillPrintServiceImpl.class);

    @Autowired
    private PrintService printService;
    @Autowired
    private TakeoutfoodbillDao takeoutfoodbillDao;
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private OrganizationsDao organizationsDao;
    @Autowired
    private BillpayDao billpayDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private BilldetailedDao billdetailedDao;
    @Autowired
    private BillbackdetailedDao billbackdetailedDao;
    @Autowired
    private PaymentDao paymentDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private ParametersettingDao parametersettingDao;
    @Autowired
    private EinvoiceDao einvoiceDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private BacktakeoutfoodbillDao backtakeoutfoodbillDao;
    @Autowired
    private PrePrintinfoDao prePrintinfoDao;
    @Autowired
    private InvoiceService invoiceService;

    /**
     * 功能：外卖账单预打印
     * 参数：takeOutFoodBillPrintReq 预打印请求（订单id等）
     * 返回值：保存打印数据到printerinfo
     */
    @Override
    public Map<String,Object> takeOutFoodBillDeliveryPrint(TakeOutFoodBillPrintReq takeOutFoodBillPrintReq) throws JsonProcessingException{
        // Callers read "code": "1" with a message when the order has no bill number or no Bill is
        // found, and "0" after the template loop. "0" is returned even if no row was inserted.
        Map<String,Object> resultMap = new HashMap<>();

        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        // Query parameters for getByPitWithPib. pitguid depends on the request type, while the two
        // bill-type keys are fixed for this flow.
        Map<String,Object> map = new HashMap<>();
        if (takeOutFoodBillPrintReq.getType() == 1) {//前台打印
            map.put("pitguid", "1");
        }else {//云打印
            map.put("pitguid", "3");
        }

        map.put("pibguid", "22");//外卖账单打印
        map.put("pibguid58", "62");//外卖账单打印(小票)
        // sf and sdf use the same pattern. sf only stamps the current time into payinfo, while sdf
        // reformats the order's time strings and the log time.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The organisation's name, phone and address go into every header, each replaced by an
        // empty string when null.
        Organizations organizations = cacheService.getOrganizations();

        // The order is looked up by orderid and dereferenced right away, so the order must exist.
        Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBean(takeOutFoodBillPrintReq.getOrderid());
        //打印模板
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);

        //查询账单
        if(takeoutfoodbill.getBillno() == null){
            // The templates were already fetched, but nothing is inserted and no counter is
            // updated on this early return.
            resultMap.put("code","1");
            resultMap.put("msg","账单号不存在");
            return resultMap;
        }
        // The Bill is needed for its bill id (dish rows), its QR code, its member field and as the
        // argument to the invoice lookup.
        Bill billlist = billDao.getByBillno(takeoutfoodbill.getBillno());
        if(billlist == null){
            resultMap.put("code","1");
            resultMap.put("msg","账单号不存在");
            return resultMap;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        //总消费
        cacheService.getParameterSetting();
        // A deliverytype of -1 means no delivery fee is charged. Otherwise the fee is added. For
        // example, totalprice 50 with deliverypay 5 gives 55, which is printed in targettableno
        // and lowestAmount.
        double amount = takeoutfoodbill.getDeliverytype() == -1 ? takeoutfoodbill.getTotalprice()
                : ComputeUtil.add(takeoutfoodbill.getTotalprice(), takeoutfoodbill.getDeliverypay());//如果需要计算配送费则要加上
        // This is the same rule applied to total instead of totalprice. It is stored as
        // grantinvoice before the Bill is passed to invoiceService, so the invoice lookup sees the
        // amount including the fee.
        double amount_invoice = takeoutfoodbill.getDeliverytype() == -1 ? takeoutfoodbill.getTotal()
                : ComputeUtil.add(takeoutfoodbill.getTotal(), takeoutfoodbill.getDeliverypay());//如果需要计算配送费则要加上
        billlist.setGrantinvoice(amount_invoice);

        //二维码
        List<String> qrCodes = new ArrayList<>();
        // The QR code defaults to the first comma-separated entry of the Bill's stored value. For
        // example, "a,b" gives "a". It stays empty when the Bill has none.
        String qrcode = "";
        if(billlist.getQrcode()!=null && !billlist.getQrcode().equals("")){
            qrcode = billlist.getQrcode().split(",")[0]; //电子发票二维码
        }
        //有发票信息时获取发票二维码
        if(takeoutfoodbill.getInvoiceinfo() != null && !takeoutfoodbill.getInvoiceinfo().equals("")){
            // This is called only when the order carries invoice info. The first returned code
            // replaces the Bill's QR code, and an empty result keeps the earlier value.
            qrCodes = invoiceService.invoiceGet(null, billlist, 3,null);
            if(!Utils.isListNull(qrCodes)){
                qrcode = qrCodes.get(0);
            }
        }
        //加载详情
        for(Printerdevicetypebill printerdevicetypebill:printerdevicetypebills){

            // Templates limited to other takeout channels are skipped entirely. No device lookup
            // happens for them.
            if(takeoutfoodbillIsprint(printerdevicetypebill,takeoutfoodbill)){

                Printerdevice printerdevice = new Printerdevice();

                // For front-desk printing, the device must match both the template's pdguid and
                // the requesting computer's IP. Otherwise the device is found by pdguid alone. The
                // empty Printerdevice created above is always replaced.
                if (takeOutFoodBillPrintReq.getType() == 1) {//前台打印
                    printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),takeOutFoodBillPrintReq.getComputerip());
                } else {//云打印
                    printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
                }
                // A template with no resolvable device produces no job, and the loop moves on to
                // the next template.
                if(printerdevice == null){
                    continue;
                }
                Printerinfo printerinfo = new Printerinfo();
                printerinfo.setPdguid(printerdevice.getPdguid());
                // When the device has no bypdid (null or empty), the constant all-zero GUID string
                // is stored in its place.
                printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid()); // 被共享的id
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                // Each job gets a fresh random task group, so jobs from different templates in one
                // call never share a group.
                printerinfo.setTaskgroup(UUID.randomUUID().toString());
                printerinfo.setSenderguid(printerdevice.getComputerip());
                printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                // The copy count comes from the template. It is set again two lines below and
                // overwritten with 1 later when printlinesFlag is positive.
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                printerinfo.setInfogroupname("");
                printerinfo.setStatus(0);
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                printerinfo.setCreatedate(new Date());
                HeadData headData = new HeadData();
                // The discount is totalprice minus total. For example, 50 minus 42 gives "8.00".
                headData.setMemberinfo(String.format("%.2f",ComputeUtil.sub(takeoutfoodbill.getTotalprice(), takeoutfoodbill.getTotal()))); //加载优惠金额信息
                // The refund record is looked up by both the internal and the external order id
                // with the flag 1. A null result means no refund.
                Backtakeoutfoodbill backtakeoutfoodbill = backtakeoutfoodbillDao.getBacktakeOutBill(takeoutfoodbill.getOrderid(), takeoutfoodbill.getOutorderid(), 1);

                //计算退款金额
                double benefitPrice = 0;
                // Refunds are summed as refundprice times partcount over the refund's items. For
                // example, 3.00×2 plus 1.50×1 gives 7.50.
                if (backtakeoutfoodbill != null) {
                    List<Backtakeoutfoodbilldetailed> backtakeoutfoodbilldetailedList = backtakeoutfoodbill.getPartItem();
                    for (Backtakeoutfoodbilldetailed backtakeoutfoodbilldetailed : backtakeoutfoodbilldetailedList) {
                        benefitPrice += ComputeUtil.mul(backtakeoutfoodbilldetailed.getRefundprice(), backtakeoutfoodbilldetailed.getPartcount());
                    }
                }
                // Net income is total minus refunds, plus deliverypay when a fee applies. For
                // example, total 42, fee 5 and refunds 7.50 give "39.50".
                headData.setGuid(takeoutfoodbill.getDeliverytype() == -1 ? String.format("%.2f",ComputeUtil.sub(takeoutfoodbill.getTotal(), benefitPrice))
                        : String.format("%.2f",ComputeUtil.sub(ComputeUtil.add(takeoutfoodbill.getTotal(), takeoutfoodbill.getDeliverypay()), benefitPrice))); //实际收入 加配送费
                // An ispaid of 0 selects the offline/unpaid labels, and any other value selects
                // the online/paid labels.
                headData.setTableno(takeoutfoodbill.getIspaid() == 0 ? "线下支付" : "线上支付"); //支付方式
                headData.setTablename(takeoutfoodbill.getIspaid() == 0 ? "未付款" : "已付款");
                headData.setEpno(takeoutfoodbill.getTaxerid() == null ? "" : takeoutfoodbill.getTaxerid());  //税号
                // The refund line appears only when refunds are positive. ComputeUtil.getBlank is
                // given the amount text with width 32 for 80 paper and 24 for any other paper. Its
                // output sits between the label and the amount.
                if(benefitPrice > 0) {
                    if (printerdevice.getPapertype() == 80) {
                        String blankStr = ComputeUtil.getBlank(String.format("%.2f",benefitPrice),32);
                        headData.setEpname("退款金额" + blankStr + String.format("%.2f",benefitPrice));
                    } else {
                        String blankStr = ComputeUtil.getBlank(String.format("%.2f",benefitPrice),24);
                        headData.setEpname("退款金额" + blankStr + String.format("%.2f",benefitPrice));
                    }
                } else {
                    headData.setEpname("");
                }

                headData.setTaskname(printerdevicetypebill.getPitaliasname());
                headData.setPostagename(printerdevicetypebill.getPibaliasname());

                // Both fields are cleared here. targettablename is later set to the channel label,
                // and targettableno to the formatted amount.
                headData.setTargettableno("");
                headData.setTargettablename("");
                headData.setBillno(takeoutfoodbill.getInvoiceinfo() == null ? "" : takeoutfoodbill.getInvoiceinfo()); //发票信息
                headData.setReceivableprice("0"); //实收
                headData.setBusinessfactualincome("0"); //商家实收

                //外卖渠道名称
                String type = "";
                // Only sources 3, 5, 9 and 10 get a channel label. Any other source leaves it
                // empty, so moneyepno then starts with " #".
                switch (takeoutfoodbill.getSource()) {
                    case 3:
                        type = "微信外卖";
                        break;
                    case 5:
                        type = "百度外卖";
                        break;
                    case 9:
                        type = "美团外卖";
                        break;
                    case 10:
                        type = "饿了么";
                        break;
                    default:
                        break;
                }

                //预约时间处理
                String blname = takeoutfoodbill.getDiningtime();
                // Both time strings are parsed and re-formatted with the same pattern. A
                // ParseException clears time and blname but keeps the moneyepno already set. A bad
                // createtime also discards a valid dining time.
                try {
                    // Order type 2 (the pickup case) adds a suffix to the channel line and uses a
                    // different label for the dining time. Every other type is treated as
                    // delivery.
                    if (takeoutfoodbill.getOrdertype() == 2) {
                        //到店自取
                        headData.setMoneyepno(type + " #" + takeoutfoodbill.getDayIndex() + "（到店自取）");
                        headData.setBlname("预约时间：" + sdf.format(sdf.parse(takeoutfoodbill.getDiningtime())));
                    }
                    else {
                        headData.setMoneyepno(type + " #" + takeoutfoodbill.getDayIndex());
                        headData.setBlname("预送达时间：" + sdf.format(sdf.parse(takeoutfoodbill.getDiningtime())));
                    }
                    headData.setTime(sdf.format(sdf.parse(takeoutfoodbill.getCreatetime())));
                } catch (ParseException e1) {
                    headData.setTime("");
                    headData.setBlname(""); //预计送达时间
                }

                // The channel label is repeated here. It sits alongside moneyepno, which also
                // carries the day index.
                headData.setTargettablename(type);
                headData.setMoneyepname(takeoutfoodbill.getBillno() == null ? "" : takeoutfoodbill.getBillno());
                headData.setUseepno(takeoutfoodbill.getOutorderid());
                headData.setUseepname(takeoutfoodbill.getContact());
                headData.setOtherconsume(takeoutfoodbill.getMobile());
                headData.setPreferential(takeoutfoodbill.getAddress());
                // payinfo holds the moment this job is built, not a payment breakdown as in the
                // checkout flow.
                headData.setPayinfo(sf.format(new Date()));
                headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
                headData.setHoteltel(organizations.getOgntel()==null ? "" : organizations.getOgntel());
                headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd() );
                // A non-empty QR code is sent with the fixed text prefix prepended. A null or
                // empty code leaves the field empty.
                headData.setCloseshiftinfo(qrcode == null || qrcode.equals("") ? "" : "tupiantupian" + qrcode);
                headData.setPicdata(1);
                headData.setMember(billlist.getMember());
                headData.setZdremark(takeoutfoodbill.getComment());
                headData.setCategoryremark(takeoutfoodbill.getPaysno() == null ? "" : takeoutfoodbill.getPaysno());//支付单号
                // The same amount is stored twice: as a number in lowestAmount and as two-decimal
                // text in targettableno, which replaces the earlier empty value.
                headData.setLowestAmount(amount);
                headData.setTargettableno(String.format("%.2f",amount));
                List<Billdetailedlist> billdetailedlists = new ArrayList<>();
                //菜品信息
                StringBuilder sb = null;
                // The dish rows are formatted with backflag 1. Returned dishes are therefore
                // netted against their original lines, and each refund is printed as its own "(退)"
                // line.
                billdetailedlists = printService.getBilldetailedlist(billlist.getBillid(), 1, 1, 0, null, null);
                sb = getDishesData(billdetailedlists, 1, printerdevice.getPapertype(), 1);

                //如果需要配送费则打印配送费记录
                if (takeoutfoodbill != null && takeoutfoodbill.getDeliverytype() != -1) {
                    // The fee label is three characters, so the 9-character cut never shortens it.
                    String dishesName = "配送费".length() > 9 ? "配送费".substring(0, 9) : "配送费";

                    String blankStr = ComputeUtil.getBlank(dishesName,18);
                    sb.append(dishesName);
                    sb.append(blankStr);
                    blankStr = ComputeUtil.getBlank("1",5);
                    sb.append(blankStr);
                    sb.append("1");
                    if (printerdevice.getPapertype() == 80) {
                        blankStr = ComputeUtil.getBlank(String.format("%.2f",takeoutfoodbill.getDeliverypay()),8);
                        sb.append(blankStr);
                        sb.append(String.format("%.2f",takeoutfoodbill.getDeliverypay()));
                    }
                    blankStr = ComputeUtil.getBlank(String.format("%.2f",takeoutfoodbill.getDeliverypay()),9);
                    sb.append(blankStr);
                    sb.append(String.format("%.2f",takeoutfoodbill.getDeliverypay()));
                    sb.append("\r\n");
                }
                //封装打印信息
                ObjectMapper mapper = new ObjectMapper();
                String dishesDataStr = sb.toString();
                try {
                    String headDataStr = mapper.writeValueAsString(headData);
                    printerinfo.setHeaddata(headDataStr);
                    List<DishesData> dishesDatas1 = new ArrayList<>();

                    DishesData dishesData1 = new DishesData();
                    dishesData1.setRemark(dishesDataStr);
                    dishesDatas1.add(dishesData1);
                    printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas1));

                    String fromdate = sdf.format(new Date());
                    // A positive printlinesFlag forces a single copy and bypasses the time check.
                    // With a null or non-positive flag, the row is stored only when
                    // Utils.getMinutes returns true. It is given the raw dining time string and
                    // the current time.
                    if (takeOutFoodBillPrintReq.getPrintlinesFlag() != null && takeOutFoodBillPrintReq.getPrintlinesFlag() > 0) {
                        printerinfo.setPrintercount(1);
                        printerinfoDao.insert(printerinfo);
                    }
                    else {
                        logger.info("预送达时间：" + blname);
                        logger.info("系统时间：" + fromdate);
                        if (Utils.getMinutes(blname, fromdate)) {
                            printerinfoDao.insert(printerinfo);
                        }
                    }

                }catch (JsonProcessingException e){
                    e.printStackTrace();
                }
            }



        }
        // The counter goes up once per call, not once per job, and even when no row was inserted.
        // A non-null flag, including 0, leaves it unchanged.
        if (takeOutFoodBillPrintReq.getPrintlinesFlag() == null) {
            takeoutfoodbill.setPrintlines(takeoutfoodbill.getPrintlines()+1);
            takeoutfoodbillDao.updateByOrderid(takeoutfoodbill);
        }
        // Success is reported regardless of how many templates produced rows.
        resultMap.put("code","0");
        resultMap.put("msg","操作成功！");
        return resultMap;

    }

    //外卖是否打印
    public boolean takeoutfoodbillIsprint(Printerdevicetypebill printerdevicetypebill,Takeoutfoodbill takeoutfoodbill){
        // The do/while(false) block lets each check break straight to the single return.
        boolean result = false;

        do {
            // A missing template or order never prints.
            if (printerdevicetypebill == null || takeoutfoodbill == null) {
                break;
            }
            //配置了外卖渠道时，只有渠道匹配才打印
            if (printerdevicetypebill != null && printerdevicetypebill.getWaimaitype() != null && !printerdevicetypebill.getWaimaitype().equals("")) {
                // split drops trailing empty strings, so a value such as "," gives an empty array.
                // In that case the code falls through to the unrestricted case below and returns
                // true.
                String[] ss = printerdevicetypebill.getWaimaitype().split(",");//分割外卖渠道
                if (ss.length > 0) {
                    for (String s : ss) {
                        if(s != null && !s.equals("") && Integer.parseInt(s) == takeoutfoodbill.getSource()){
                            result = true;
                            break;
                        }
                    }

                    // The break comes after the scan whether or not an entry matched, so a listed
                    // but unmatched channel returns false.
                    break;
                }
            }
            //到这说明没有限定外卖渠道

            result = true;

        }while(false);

        // This returns true when no channel list is set, or when a listed channel equals the
        // order's source.
        return result;

    }




    /**
     * 功能：外卖账单结账打印
     * 参数：takeOutFoodBillPrintReq 结账打印请求（订单id或账单号等）
     * 返回值：保存打印数据到printerinfo
     */
    public Map<String,Object> takeOutFoodBillCheckOutPrint(TakeOutFoodBillPrintReq takeOutFoodBillPrintReq) throws JsonProcessingException{
        Map<String,Object> resultMap = new HashMap<>();

        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String,Object> map = new HashMap<>();
        // The checkout flow always queries the print type "1" and the checkout bill types. It has
        // no cloud-print branch.
        map.put("pitguid", "1");
        map.put("pibguid", "23");//外卖账单结账打印
        map.put("pibguid58", "63")   ;//外卖账单结账打印(小票)

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Organizations organizations = cacheService.getOrganizations();

        // An empty orderid makes the bill number the lookup key instead. The orderid itself must
        // not be null, since equals is called on it.
        Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBean(takeOutFoodBillPrintReq.getOrderid().equals("") ? takeOutFoodBillPrintReq.getBillno() : takeOutFoodBillPrintReq.getOrderid());

        //打印模板
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);

        //查询账单
        if(takeoutfoodbill.getBillno() == null){
            resultMap.put("code","1");
            resultMap.put("msg","账单号不存在");
            return resultMap;
        }
        // The Bill supplies the payment rows, the operator id, the amounts and the dish rows used
        // below.
        Bill billlist = billDao.getByBillno(takeoutfoodbill.getBillno());
        if(billlist == null){
            resultMap.put("code","1");
            resultMap.put("msg","账单号不存在");
            return resultMap;
        }
        // The payment rows are turned into the multi-line payment text that is printed in
        // closeshiftinfo.
        List<Billpay> billpaylists = billpayDao.getByBillid(billlist.getBillid());
        String payinfo = "";


        double receivedprice = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        //加载付款金额
        Collections.sort(billpaylists,(x,y)->Integer.valueOf(x.getPmid()).compareTo(Integer.valueOf(y.getPmid())));
        // The rows were sorted by pmid parsed as an integer, so payment lines print in ascending
        // method order. A non-numeric pmid would throw during the sort.
        for(int i = 0;i< billpaylists.size();i++){

            // Zero-amount payments add nothing to the text.
            if(billpaylists.get(i).getAmount()!=0){
                Payment payment = paymentDao.get(billpaylists.get(i).getPmid());
                String pmname = "";
                //付款方式类型为10时附加账单备注
                if(payment.getPmtype() == 10){
                    // For payment type 10 the bill remark is appended in parentheses. A null
                    // remark prints as "null".
                    pmname = payment.getPmname() + "(" + billlist.getRemark()+")";
                }
                else{
                    pmname = payment.getPmname();
                }

                payinfo+=pmname;
                payinfo+=":";
                // Each name character counts as two columns so that a line fills 40. For example,
                // "现金" with 12.5 gives 4+1+5=10, then 30 spaces, then "12.50". The test measures
                // the raw double text, and the loop measures the two-decimal text.
                if((pmname.length()*2+":".length()+String.valueOf(billpaylists.get(i).getAmount()).length())<40){
                    for(int j = 0;j<40-(pmname.length()*2+":".length()+String.valueOf(String.format("%.2f",billpaylists.get(i).getAmount())).length());j++){
                        payinfo+=" ";
                    }
                }

                payinfo+=String.format("%.2f",billpaylists.get(i).getAmount());

                // The separator depends on the index in the full list. When the last payment has a
                // zero amount, the previous line keeps its trailing line break.
                if(i<billpaylists.size()-1){
                    payinfo+="\r\n";
                }

                //累计可开发票的付款金额
                if(payment.getIsnoinvoiceflag() == 1){
                    receivedprice+=billpaylists.get(i).getAmount();

                }
            }
        }

        // The paying user's number and name fill epno and epname. The code reads them directly, so
        // the user must exist.
        Userinfo payuser =  userinfoDao.get(billlist.getPayuserid());


        // Every device here is found by pdguid plus the requesting computer's IP. A template
        // without such a device is skipped.
        for(Printerdevicetypebill printerdevicetypebill:printerdevicetypebills){
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),takeOutFoodBillPrintReq.getComputerip());
            if(printerdevice == null){
                continue;
            }
            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevice.getPdguid());
            printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid()); // 被共享的id
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip()); //打印机ip
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            logger.info("外卖打印次数====" + takeoutfoodbill.getCheckprintlines());

            //首次结账打印按模板份数，重打只打一张
            if (takeoutfoodbill.getCheckprintlines() == 0) {
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            } else {
                printerinfo.setPrintercount(1);
            }

            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            HeadData headData = new HeadData();

            // In this flow guid carries the tax id, and epno/epname carry the operator, unlike the
            // pre-print header.
            headData.setMemberinfo(""); //优惠/折扣
            headData.setGuid(takeoutfoodbill.getTaxerid() == null ? "" : takeoutfoodbill.getTaxerid());  //税号
            headData.setTableno(""); //台号
            headData.setTablename("");
            headData.setEpno(payuser.getEpno());  //操作人工号
            headData.setEpname(payuser.getEpname());
            // The total is consume + noconsume + teaamount + serviceamount. For example, 40+2+3+5
            // gives 50.
            double amount = ComputeUtil.add(ComputeUtil.add(ComputeUtil.add(billlist.getConsume(),billlist.getNoconsume()),billlist.getTeaamount()),billlist.getServiceamount());
            headData.setLowestAmount(amount);
            headData.setTargettableno(String.format("%.2f",amount));
            headData.setTaskname(printerdevicetypebill.getPitaliasname());
            headData.setPostagename(printerdevicetypebill.getPibaliasname());
            headData.setBillno(takeoutfoodbill.getInvoiceinfo() == null ? "" : takeoutfoodbill.getInvoiceinfo()); //发票信息
            headData.setUseepno(takeoutfoodbill.getOutorderid());
            headData.setReceivableprice("0"); //实收
            headData.setBusinessfactualincome("0"); //商家实收

            //外卖渠道名称
            String type = "";
            switch (takeoutfoodbill.getSource()) {
                case 3:
                    type = "微信外卖";
                    break;
                case 5:
                    type = "百度外卖";
                    break;
                case 9:
                    type = "美团外卖";
                    break;
                case 10:
                    type = "饿了么";
                    break;
                default:
                    break;
            }
            // Unlike the pre-print flow, there is no pickup suffix and no label before the dining
            // time.
            headData.setMoneyepno(type + " #" + takeoutfoodbill.getDayIndex());      //渠道及当日序号
            headData.setTargettablename(type);
            headData.setMoneyepname(takeoutfoodbill.getBillno() == null ? "" : takeoutfoodbill.getBillno());   //账单号
            headData.setUseepname(takeoutfoodbill.getContact());
            headData.setOtherconsume(takeoutfoodbill.getMobile());
            headData.setPreferential(takeoutfoodbill.getAddress());
            headData.setPayinfo(sf.format(new Date()));
            headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
            headData.setHoteltel(organizations.getOgntel()==null ? "" : organizations.getOgntel());
            headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd() );
            // This field holds the payment breakdown built above rather than a QR code.
            headData.setCloseshiftinfo(payinfo);
            headData.setPicdata(1);
            headData.setMember(billlist.getMember());
            // Both times are parsed before either is set. A ParseException therefore clears both.
            try {
                headData.setTime(sdf.format(sdf.parse(takeoutfoodbill.getCreatetime())));
                headData.setBlname(sdf.format(sdf.parse(takeoutfoodbill.getDiningtime())));
            } catch (ParseException e1) {
                headData.setTime("");
                headData.setBlname("");
            }
            headData.setZdremark(takeoutfoodbill.getComment());
            headData.setCategoryremark(takeoutfoodbill.getPaysno() == null ? "" : takeoutfoodbill.getPaysno());//支付单号
            List<Billdetailedlist> billdetailedlists = new ArrayList<>();
            //菜品信息
            StringBuilder sb = null;
            // The detail rows are fetched with a 0 in the third argument, and getDishesData runs
            // with backflag 0. Rows print as stored, with no refund netting.
            billdetailedlists = printService.getBilldetailedlist(billlist.getBillid(), 1, 0, 0, null, null);
            sb = getDishesData(billdetailedlists,1,printerdevice.getPapertype(), 0);

            //封装打印信息
            ObjectMapper mapper = new ObjectMapper();
            String dishesDataStr = sb.toString();
            try {
                String headDataStr = mapper.writeValueAsString(headData);
                printerinfo.setHeaddata(headDataStr);
                List<DishesData> dishesDatas1 = new ArrayList<>();

                DishesData dishesData1 = new DishesData();
                dishesData1.setRemark(dishesDataStr);
                dishesDatas1.add(dishesData1);
                printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas1));
                // Rows are inserted unconditionally here, with no time check as in the pre-print
                // flow.
                printerinfoDao.insert(printerinfo);
            }catch (JsonProcessingException e){
                e.printStackTrace();
            }
        }

        // The counter only moves from 0 to 1. Every later call therefore counts as a reprint and
        // gets one copy.
        if (takeoutfoodbill.getCheckprintlines() == 0) {
            takeoutfoodbill.setCheckprintlines(takeoutfoodbill.getCheckprintlines()+1);
            takeoutfoodbillDao.updateByOrderid(takeoutfoodbill);
        }


        // Success is reported even when no device matched.
        resultMap.put("code","0");
        resultMap.put("msg","操作成功！");
        return resultMap;

    }

    //按每行9个字符对菜品名称换行
    public String newlineDishesname(String dishesname, int papertype) {
        // Only paper types 80 and 58 wrap names. Any other type returns the name unchanged.
        String dishesName = "";
        if (papertype == 80) {
            logger.info("名字长度" + dishesname.getBytes().length);
            int linenum = 0;
            // The number of breaks is the smaller of the byte count divided by 18 and the
            // character count divided by 9. getBytes uses the platform charset. For example, 12
            // CJK characters in UTF-8 give min(36/18, 12/9) = 1 break: 9 characters, a line break,
            // then 3.
            linenum = Math.min(dishesname.getBytes().length / 18, dishesname.length() / 9);
            String dishesnamenew = dishesname;
            String otherstr = "";

            // A name of at most 18 bytes is returned unchanged, even when it has more than 9
            // characters.
            if (dishesname.getBytes().length > 18) {
                // Each pass before the last cuts 9 characters and adds a line break, and the final
                // pass appends whatever remains. For example, a 20-character ASCII name gives 1
                // break: 9 characters, then 11.
                for (int m = 0; m <= linenum; m++) {
                    if (m == linenum) {
                        dishesName += dishesnamenew;
                    } else {
                        otherstr = dishesnamenew.substring(0, 9);
                        dishesnamenew = dishesnamenew.substring(9);
                        dishesName += otherstr + "\r\n";
                    }
                }
            } else {
                dishesName = dishesname;
            }
        } else if (papertype == 58) {
            int linenum = 0;
            // The same calculation as the 80 branch, without the length log.
            linenum = Math.min(dishesname.getBytes().length / 18, dishesname.length() / 9);
            String dishesnamenew = dishesname;
            String otherstr = "";

            if (dishesname.getBytes().length > 18) {
                for (int m = 0; m <= linenum; m++) {
                    if (m == linenum) {
                        dishesName += dishesnamenew;
                    } else {
                        otherstr = dishesnamenew.substring(0, 9);
                        dishesnamenew = dishesnamenew.substring(9);
                        dishesName += otherstr + "\r\n";
                    }
                }
            } else {
                dishesName = dishesname;
            }
        } else {
            dishesName = dishesname;
        }
        return dishesName;
    }

    /**
     * 将菜品数据拼接为打印文本
     * type:1为菜品信息
     * papertype:区分是80小票机还是58小票机
     * backflag:1时合并退菜记录
     */
    public <T> StringBuilder getDishesData(List<T> list, int type, int papertype, int backflag) throws JsonProcessingException {

        // The default-locale DecimalFormat prints counts without trailing zeros, so 2.0 shows as
        // "2" and 1.5 as "1.5".
        DecimalFormat decimalFormat = new DecimalFormat();
        StringBuilder sb = new StringBuilder();
        //加载菜品信息
        switch (type) {
            case 1:
                // The separator line is 40 dashes, or 32 on 58 paper.
                int size = 40;
                if (papertype == 58) {
                    size = 32;
                }

                // The header label has four characters, so the cut to 9 never shortens it.
                String dishesName = "菜品名称".length() > 9 ? "菜品名称".substring(0, 9) : "菜品名称";

                String blankStr = ComputeUtil.getBlank(dishesName,18);
                sb.append(dishesName);
                sb.append(blankStr);
                blankStr = ComputeUtil.getBlank("数量",5);
                sb.append(blankStr);
                sb.append("数量");
                // The unit-price column exists only on 80 paper. Every row below follows the same
                // rule, so the columns stay aligned.
                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank("单价",8);
                    sb.append(blankStr);
                    sb.append("单价");
                }

                blankStr = ComputeUtil.getBlank("金额",9);
                sb.append(blankStr);
                sb.append("金额");
                sb.append("\r\n");
                //分隔线
                for (int i = 0 ;i < size ; i++) {
                    sb.append("-");
                }
                sb.append("\r\n");

                // Type 1 requires the list to hold Billdetailedlist items. The cast is unchecked,
                // so a wrong element type fails only when an item is read.
                List<Billdetailedlist> billdetailedlistList = (List<Billdetailedlist>) list;

                //获取正单菜品与负单菜品
                List<Billdetailedlist> billdetailedlistList1 = null;
                List<Billbackdetailed> billbackdetailedList;
                // With backflag 1, only positive-count rows are printed. Negative-count rows serve
                // only to fetch matching back records, and zero-count rows are dropped. With any
                // other backflag, all rows print and no back records are used.
                if (backflag == 1) {
                    billdetailedlistList1 = billdetailedlistList.stream().filter(billdetailedlist1 -> (billdetailedlist1.getCount() > 0)).collect(Collectors.toList());
                    List<Billdetailedlist> billdetailedlistList2 = billdetailedlistList.stream().filter(billdetailedlist1 -> (billdetailedlist1.getCount() < 0)).collect(Collectors.toList());
                    if (billdetailedlistList2.size() > 0) {
                        billbackdetailedList = billbackdetailedDao.getBillbackdetailed(billdetailedlistList2);
                    } else {
                        billbackdetailedList = new ArrayList<>();
                    }
                } else {
                    billdetailedlistList1 = billdetailedlistList;
                    billbackdetailedList = new ArrayList<>();
                }

                // Each row takes the count of the first back record whose billdetailedinvolveid
                // equals the row's billdetailedid. If none matches, the count is 0.
                for(Billdetailedlist billdetailedlist1 : billdetailedlistList1) {
                    double count = 0;
                    for (Billbackdetailed billbackdetailed : billbackdetailedList) {
                        if (billdetailedlist1.getBilldetailedid() == billbackdetailed.getBilldetailedinvolveid()) {
                            count = billbackdetailed.getCount();
                            break;
                        }
                    }

                    // The main line shows the row count plus the back count. For example, 3 and -1
                    // give 2. A net of zero suppresses the main line, but the refund line below
                    // can still print.
                    if (billdetailedlist1.getCount() + count != 0) {
                        // A packageitemid of 0 marks an ordinary dish. Other rows are printed as
                        // indented package parts with zero prices.
                        if (billdetailedlist1.getPackageitemid() == 0) {
                            // A freeflag of 1 prefixes the gift marker. The marker counts toward
                            // the 9-character limit and the wrapping.
                            dishesName = billdetailedlist1.getFreeflag() == 1 ? "(赠)" + billdetailedlist1.getDishesname() : billdetailedlist1.getDishesname();

                            // For wrapped names the padding is measured on the last wrapped
                            // segment, so the quantity column lines up after the break. On both
                            // papers a 20-byte ASCII name pads from offset 20/18*9 = 9.
                            if(dishesName.length() > 9){
                                if (papertype == 58) {
                                    // A name longer than 9 characters but within 18 bytes stays on
                                    // one line. Its padding is therefore measured on the whole
                                    // name.
                                    if (dishesName.getBytes().length <= 18) {
                                        blankStr = ComputeUtil.getBlank(dishesName,18);
                                    } else {
                                        blankStr = ComputeUtil.getBlank(dishesName.substring(Math.min(dishesName.getBytes().length / 18, dishesName.length() / 9) * 9),18);
                                    }
                                    dishesName = newlineDishesname(dishesName, papertype);
                                } else {
                                    if (dishesName.getBytes().length <= 18) {
                                        blankStr = ComputeUtil.getBlank(dishesName,18);
                                    }
                                    else {
                                        blankStr = ComputeUtil.getBlank(dishesName.substring(Math.min(dishesName.getBytes().length / 18, dishesName.length() / 9) * 9),18);
                                    }
                                    dishesName = newlineDishesname(dishesName, papertype);
                                }
                            }
                            else {
                                dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                                // Names of up to 9 characters sit on one line, padded to the
                                // 18-column name field.
                                blankStr = ComputeUtil.getBlank(dishesName,18);
                            }

                            sb.append(dishesName);
                            sb.append(blankStr);

                            // The net count is padded within a 5-column field.
                            blankStr = ComputeUtil.getBlank(decimalFormat.format(billdetailedlist1.getCount() + count),5);
                            sb.append(blankStr);
                            sb.append(decimalFormat.format(billdetailedlist1.getCount() + count));

                            if (papertype == 80) {
                                blankStr = ComputeUtil.getBlank(String.format("%.2f",billdetailedlist1.getPrice()),8);
                                sb.append(blankStr);
                                sb.append(String.format("%.2f",billdetailedlist1.getPrice()));
                            }

                            // The line amount is the net count times the price. For example, 2 ×
                            // 12.5 gives "25.00".
                            blankStr = ComputeUtil.getBlank(String.format("%.2f",(billdetailedlist1.getCount() + count) * billdetailedlist1.getPrice()),9);
                            sb.append(blankStr);
                            sb.append(String.format("%.2f",(billdetailedlist1.getCount() + count) * billdetailedlist1.getPrice()));
                            sb.append("\r\n");
                        } else {
                            // The "  --" prefix uses 4 of the 9 characters, leaving 5 for the
                            // part's name. Its price and amount are always 0.00.
                            dishesName = "  --" + billdetailedlist1.getDishesname();
                            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName,18);
                            sb.append(dishesName);
                            sb.append(blankStr);

                            blankStr = ComputeUtil.getBlank(decimalFormat.format(billdetailedlist1.getCount() + count),5);
                            sb.append(blankStr);
                            sb.append(decimalFormat.format(billdetailedlist1.getCount() + count));

                            if (papertype == 80) {
                                blankStr = ComputeUtil.getBlank("0.00",8);
                                sb.append(blankStr);
                                sb.append("0.00");
                            }

                            blankStr = ComputeUtil.getBlank("0.00",9);
                            sb.append(blankStr);
                            sb.append(String.format("0.00"));
                            sb.append("\r\n");
                        }
                    }

                    // A refund line prints only when a back record matched this row.
                    if (count != 0) {
                        if (billdetailedlist1.getPackageitemid() == 0) {
                            if (count == 0) {
                                dishesName = billdetailedlist1.getDishesname().length() > 9 ? billdetailedlist1.getDishesname().substring(0, 9) : billdetailedlist1.getDishesname();
                            } else {
                                // The "(退)" marker is three characters, so the name is cut to 6 to
                                // keep the label within 9 characters.
                                dishesName = "(退)" + (billdetailedlist1.getDishesname().length() > 6 ? billdetailedlist1.getDishesname().substring(0, 6) : billdetailedlist1.getDishesname());
                            }
                            blankStr = ComputeUtil.getBlank(dishesName,18);
                            sb.append(dishesName);
                            sb.append(blankStr);

                            // The refund line negates the back count. For example, -1 at 12.5
                            // prints "1" and "12.50".
                            blankStr = ComputeUtil.getBlank(decimalFormat.format(-count),5);
                            sb.append(blankStr);
                            sb.append(decimalFormat.format(-count));
                            if (papertype == 80) {
                                blankStr = ComputeUtil.getBlank(String.format("%.2f",billdetailedlist1.getPrice()),8);
                                sb.append(blankStr);
                                sb.append(String.format("%.2f",billdetailedlist1.getPrice()));
                            }
                            blankStr = ComputeUtil.getBlank(String.format("%.2f",-count * billdetailedlist1.getPrice()),9);
                            sb.append(blankStr);
                            sb.append(String.format("%.2f",-count * billdetailedlist1.getPrice()));
                            sb.append("\r\n");
                        } else {
                            if (count == 0) {
                                dishesName = "  --" + billdetailedlist1.getDishesname();
                            } else {
                                // After the 9-character cut, the seven-character prefix leaves
                                // only 2 characters of a package part's name.
                                dishesName = "  --(退)" + billdetailedlist1.getDishesname();
                            }
                            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName,18);
                            sb.append(dishesName);
                            sb.append(blankStr);

                            blankStr = ComputeUtil.getBlank(decimalFormat.format(-count),5);
                            sb.append(blankStr);
                            sb.append(decimalFormat.format(-count));
                            if (papertype == 80) {
                                blankStr = ComputeUtil.getBlank("0.00",8);
                                sb.append(blankStr);
                                sb.append("0.00");
                            }
                            blankStr = ComputeUtil.getBlank("0.00",9);
                            sb.append(blankStr);
                            sb.append(String.format("0.00"));
                            sb.append("\r\n");
                        }
                    }
                }
                break;
            // Any type other than 1 returns an empty builder.
            default:
                break;
        }
        // Callers append to this builder, for example the pre-print delivery fee row, before
        // serialising its text.
        return sb;
    }
}
