/*
 * Reverses the checkout of a paid bill so that it can be edited again. billReverse first checks
 * that the bill exists, that its business day is today's and that the table state allows the
 * reversal. It then archives the reset bill and its detail rows, writes a reversal log, requests
 * refunds for online payments and uploads a negated copy of the bill. Last, it deletes the bill,
 * its detail rows and its payment rows and reopens the table. One result map is passed through the
 * steps, and reverseWeixOrder sets its final code and message. doLogistics reads the bill and its
 * detail rows, so it runs before any field is reset or row deleted; the other uploads run on the
 * thread pool or on new threads.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.common.ConfUtil;
import com.norsavan.bean.DrawBillReq;
import com.norsavan.bean.MemberInfo;
import com.norsavan.bean.eco.PosBillReverseReq;
import com.norsavan.common.HttpUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.UDPDatagramSocket;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillChainValidateDao;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillrecoverlogDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.ConfigureDao;
import com.norsavan.dao.CounterCheckoutDao;
import com.norsavan.dao.EinvoiceDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.event.PosBillReverseEvent;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billpay;
import com.norsavan.model.Billrecoverlog;
import com.norsavan.model.Billtableusing;
import com.norsavan.model.Configure;
import com.norsavan.model.CounterCheckout;
import com.norsavan.model.Logisticsdayend;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillCheckOutCounterThreadService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BillReverseService;
import com.norsavan.service.BillToPropertyService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.InvoiceService;
import com.norsavan.service.WeixOrderService;
import com.norsavan.service.YiDingService;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class BillReverseServiceImpl implements BillReverseService {

    private static final Logger logger = LoggerFactory.getLogger(BillServiceImpl.class);
    @Autowired
    private CounterCheckoutDao counterCheckoutDao;
    @Autowired
    private ConfigureDao configureDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private BilltableusingDao billtableusingDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private BillpayDao billpayDao;
    @Autowired
    private BilldetailedDao billdetailedDao;
    @Autowired
    private BillrecoverlogDao billrecoverlogDao;
    @Autowired
    private PaymentDao paymentDao;

    @Autowired
    private BillChainValidateDao billChainValidateDao;

    /**
     * Injected by bean name, so the bean called billPriceServiceImpl is used even if other
     * BillPriceService beans exist.
     */
    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;

    @Resource(name = "billToPropertyServiceImpl")
    private BillToPropertyService billToPropertyService;

    @Autowired
    private CacheService cacheService;
    @Autowired
    private YiDingService yiDingService;
    @Autowired
    private EinvoiceDao einvoiceDao;
    @Autowired
    private ReportcategoryDao reportcategoryDao;
    @Autowired
    private WeixOrderService weixOrderService;
    @Autowired
    private InvoiceService invoiceService;
    /**
     * Runs fire-and-forget tasks: the property upload, the reservation notice and the UDP
     * broadcast. An exception inside one of these tasks never reaches billReverse, so it cannot
     * roll back the transaction.
     */
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;
    @Autowired
    private BillCheckOutCounterThreadService billCheckOutCounterThreadService;
    @Autowired
    private CarryOverDateService carryOverDateService;
    @Autowired
    private ApplicationEventPublisher eventPublisher;

    /**
     * The result map always holds "code" and "msg". msg is a map whose single key is the message
     * text, with a null value. Early failure codes are 1901 (no bill), 1 (business day passed),
     * 1906 (table locked) and 1904 (table status). Each of these returns before any write, so
     * nothing needs rolling back. On success the map also holds the write-off snapshots, the
     * recover log and the "list" set by reverseWeixOrder.
     */
    @Override
    @Transactional
    public Map<String, Object> billReverse(DrawBillReq drawBillReq) {
        // The same map goes to reverseWeixOrder, which overwrites code and msg with the refund and
        // invoice outcome.
        Map<String, Object> ResultBeanMap = new HashMap<String, Object>();
        Bill bill = new Bill();
        Billtableusing billtableusing = new Billtableusing();
        Table table = new Table();
        // The operator is looked up now but used only in doReverseLog, where it becomes the log's
        // manager id.
        Userinfo userinfo = userinfoDao.getByEpno(drawBillReq.getEpno());
        /******************************
         检查订单结账状态
         ******************************/
        bill = billDao.get(drawBillReq.getBillid());
        // Nothing has been changed yet, so returning here leaves the database as it was.
        if (bill == null) {
            ResultBeanMap.put("code", "1901");
            ResultBeanMap.put("msg", new HashedMap() {
                {
                    put("Billdoesnotexist", null);
                }
            });
            return ResultBeanMap;
        }
        SimpleDateFormat sdfYDR = new SimpleDateFormat("yyyy-MM-dd");
        // Both sides are compared as yyyy-MM-dd strings, so getDate(2) must return that format.
        // Any other business day on the bill returns code "1" without changes.
        String paydate = carryOverDateService.getDate(2);
        //判断订单营业日和当前日期是否相同
        if (!paydate.equals(sdfYDR.format(bill.getPaydate()))) {
            ResultBeanMap.put("code", "1");
            logger.info("订单号：" + bill.getBillno() + " 反结失败，订单营业日已过禁止反结！");
            ResultBeanMap.put("msg", new HashedMap() {
                {
                    put("Nocounter-settlementisallowedafterthebusinessdayoftheorder", null);
                }
            });
            return ResultBeanMap;
        }
        Organizations organizations = cacheService.getOrganizations();
        // Table number "0000" marks a table with no fixed seat. For it, the lock check and status
        // checks below are skipped, and later the table status is left unchanged.
        table = tableDao.get(bill.getTableid());
        if (!"0000".equals(table.getTableno())) {  //散台订单反结时不检查桌台是否在使用中
            // The usage row is keyed by table number. A useflag of 1 means the table is still
            // locked by an ordering session, which gives code 1906.
            billtableusing = billtableusingDao.get(table.getTableno());
            //扫码点餐桌台和现场点餐桌台都没有解锁才允许退单
            if (billtableusing != null && billtableusing.getUseflag() == 1) {
                //返回1906结果
                ResultBeanMap.put("code", "1906");
                ResultBeanMap.put("msg", new HashedMap() {
                    {
                        put("Tableisoccupied", null);
                    }
                });
                return ResultBeanMap;
            }
            // Statuses 0 and 4 are the only ones that pass here. choosepayment 0 and child bills
            // need one of them. A parent bill (fatherbillid 0) with another status passes only
            // when the table has no unpaid bills, unless usingtype is 2, which again requires 0 or
            // 4. Other choosepayment values skip the status checks.
            if (bill.getChoosepayment() == 0) {
                if (table.getTablestatus() == 0 || table.getTablestatus() == 4) {
                } else {
                    //返回1904结果
                    ResultBeanMap.put("code", "1904");
                    ResultBeanMap.put("msg", new HashedMap() {
                        {
                            put("Thetablestatusdoesnotallowreversedcheckout", null);
                        }
                    });
                    return ResultBeanMap;
                }
            } else if (bill.getChoosepayment() == 1) {
                //订单跳转结账模式
                if (bill.getFatherbillid() != 0) {
                    //子订单号
                    if (!(table.getTablestatus() == 0 || table.getTablestatus() == 4)) {
                        //返回1904结果
                        ResultBeanMap.put("code", "1904");
                        ResultBeanMap.put("msg", new HashedMap() {
                            {
                                put("Thetablestatusdoesnotallowreversedcheckout", null);
                            }
                        });
                        return ResultBeanMap;
                    }
                } else {
                    //父订单号
                    if (!(table.getTablestatus() == 0 || table.getTablestatus() == 4)) {
                        //判断是否存在未结账订单
                        int statistic = billDao.getUnPayBillCount(table.getTableid());
                        // Example: a parent bill on a table with status 1 and two unpaid bills
                        // gets 1904. The same bill with zero unpaid bills continues, as long as
                        // usingtype is not 2.
                        if (statistic > 0) {
                            //返回1904结果
                            ResultBeanMap.put("code", "1904");
                            ResultBeanMap.put("msg", new HashedMap() {
                                {
                                    put("Thetablestatusdoesnotallowreversedcheckout", null);
                                }
                            });
                            return ResultBeanMap;
                        }
                    }
                    /*分单模式主订单反结，主订单营业状态非营业态，返回固定格式code，禁止操作*/
                    if (bill.getUsingtype() == 2 && !(table.getTablestatus() == 0 || table.getTablestatus() == 4)) {
                        //返回1904结果
                        ResultBeanMap.put("code", "1904");
                        // usingtype 2 is checked after the unpaid-bill count, so such a parent
                        // bill is refused on a non-0/4 table even when no unpaid bills remain.
                        ResultBeanMap.put("msg", new HashedMap() {
                            {
                                put("Thetablestatusdoesnotallowreversedcheckout", null);
                            }
                        });
                        return ResultBeanMap;
                    }

                }
            }
        }
        /******************************
         处理物流
         ******************************/
        Parametersetting parametersetting = doLogistics(bill, organizations);

        // doLogistics has already run above on the unreset bill. Its returned setting supplies the
        // shop key for the refunds later.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The pay time is captured as text here because the bill's paytime is nulled below, and
        // reverseCloudData still needs it.
        String payTime = sdf.format(bill.getPaytime());
        /******************************
         处理订单表，并向账单列表备份
         ******************************/
        Billrecoverlog billrecoverlog = new Billrecoverlog();
        // The log keeps the original pay date, time, shift and payer. Once the bill's own fields
        // are cleared, toProperty reads the times from here.
        billrecoverlog.setPaydate(bill.getPaydate());
        billrecoverlog.setPaytime(bill.getPaytime());
        billrecoverlog.setPayshift(bill.getPayshift());
        billrecoverlog.setWaiterepid(bill.getPayuserid());
        //设置客户备注
        billrecoverlog.setRemark(drawBillReq.getRemark());
        // 冲销前的账单(保留结账时间)，随结果交给线上退单
        Bill writeOffBill = new Bill();
        // Spring's BeanUtils copies properties shallowly. This copy keeps the original pay fields
        // and invoice data for the caller, while the resets below change only bill.
        BeanUtils.copyProperties(bill, writeOffBill);
        // These resets make the bill look unpaid again. The archive insert below stores this reset
        // state, not the paid one.
        bill.setPaydate(null);
        bill.setPaytime(null);
        bill.setPayuserid(0);
        bill.setPayflag(0);

        // The price difference and member-price state are cleared so that prices are worked out
        // afresh when the bill is checked out again.
        bill.setPricediff(0D);

        bill.setMemberpriceflag(0);
        //记录重置
        bill.setMemberno("");
        // The expand ids are cleared together with the detail rows' expandflag below, so the bill
        // and its items both drop the expand template.
        bill.setExpandid("");
        bill.setExpandtempletid("");
        //电子发票反结
        boolean flag = invoiceService.invoiceRed(bill, null);
        //作废发票
        billDao.deleteInvoice(bill.getBillid(),null);
        bill.setInvoiceheader("");
        bill.setQrcode("");
        bill.setInvoicecode("");
        bill.setInvoicelsh("");
        bill.setInvoiceflag(0);
        //重置全单让利
        bill.setChangeamount(0D);
        // Whole-bill rounding (changeamount) is zeroed here and not in the archived original; the
        // writeOffBill copy still holds it.
        bill.setGroup(0);
        //设置反结厨师编号（厨师账号相关功能使用此字段）
        bill.setFanjieepid(billrecoverlog.getWaiterepid());
        // The reverse operator id was taken from the recover log because bill.payuserid had
        // already been zeroed above.
        billlistDao.insertByBill(bill);
        /******************************
         处理订单明细表，并向账单列表备份
         ******************************/
        List<Billdetailed> billdetaileds = new ArrayList<Billdetailed>();
        // The two stream passes below change the same Billdetailed objects that are archived,
        // returned as writeOffBilldetaileds and put in the event.
        billdetaileds = billdetailedDao.getByBillid(bill.getBillid());
        //重置菜品的当前价格
        billdetaileds.stream().filter(i -> i.getExpandflag() == 1).forEach(o2 -> {
            //如果存在拓展类型菜品，则重置当前菜品状态和所属拓展模板id
            o2.setDandiscountflag(0);
            // A discount of 100 means full price, so expanded items go back to their undiscounted
            // state.
            o2.setDiscount(100D);
            o2.setExpandflag(0);
        });
        //如果存在自选加价套餐菜品，则恢复自选加价套餐菜品的状态
        billdetaileds.stream().filter(qp -> qp.getSpecialOffer() == 2).forEach(o2 -> {
            // specialOffer 2 marks an add-price set-menu choice. It is set back to 0 so the item
            // is a plain item again.
            o2.setSpecialOffer(0);
        });
        // Nothing is archived when the bill has no detail rows.
        if (billdetaileds != null && billdetaileds.size() != 0) {
            // This applies only to "0000" table orders. Items with a special grade get their grade
            // and offer cleared, and their price restored from pricea.
            if ("0000".equals(table.getTableno())) {
                //散台订单反结后，重置部分特急单菜品
                for (Billdetailed billdetailed : billdetaileds) {
                    // StringUtils.isEmpty treats both null and "" as empty, so only rows with a
                    // real grade are reset.
                    if (!StringUtils.isEmpty(billdetailed.getSpecialGrade())) {
                        //将沽清单设置为原始状态
                        billdetailed.setSpecialGrade("");
                        billdetailed.setSpecialOffer(0);
                        billdetailed.setPrice(billdetailed.getPricea());
                    }
                }
            }
            // Archives the adjusted detail rows; the originals are deleted further down.
            billdetailedlistDao.insertByBilldetailed(billdetaileds);
        }
        /******************************
         记录反结账记录
         ******************************/
        doReverseLog(bill, userinfo, billrecoverlog);

        /******************************
         处理线上订单退款
         ******************************/
        reverseWeixOrder(ResultBeanMap, bill, parametersetting, flag);
        /******************************
         处理账单数据传输到总部
         ******************************/
        toProperty(bill, sdf, billrecoverlog, null);
        /******************************
         处理翼定接口
         ******************************/
        if (!"0000".equals(table.getTableno()) && !"000".equals(table.getTableno())) {  //只有正常桌台才执行
            // Table numbers "0000" and "000" are both skipped here, so the reservation notice goes
            // only to regular tables.
            doYd(bill, table);
        }

        // These snapshots are taken before the delete calls below. writeOffBillpays must be read
        // before billpayDao.deleteByBillid, or it would be empty.
        ResultBeanMap.put("writeOffBill", writeOffBill);
        ResultBeanMap.put("writeOffBilldetaileds", billdetaileds);
        // The property upload above read the same payment rows, because it was called with a null
        // list before they are deleted.
        ResultBeanMap.put("writeOffBillpays", billpayDao.getByBillid(bill.getBillid()));
        ResultBeanMap.put("billrecoverlog", billrecoverlog);
        // Payments, then details, then the bill itself are deleted, all within this transaction.
        billpayDao.deleteByBillid(bill.getBillid());
        billdetailedDao.deleteByBillid(bill.getBillid());
        billDao.deleteByBillId(bill.getBillid());
        /******************************
         处理餐桌
         ******************************/
        if (!"0000".equals(table.getTableno())) {  //散台订单反结时不修改桌台状态
            // Runs after the bill is deleted; it only changes table rows.
            doTableStatus(bill, table);
        }
        /******************************
         处理云端或触屏
         ******************************/
        reverseCloudData(drawBillReq, bill, organizations, payTime);
        //发布反结账事件
        PosBillReverseReq posBillReverseReq = new PosBillReverseReq();
        // Both bill and newOrderBill point to the same reset object. Source 0 gives true for the
        // source flag.
        posBillReverseReq.setFlag(2);
        posBillReverseReq.setSource(bill.getSource() == 0);
        posBillReverseReq.setRemark(drawBillReq.getRemark());
        posBillReverseReq.setBill(bill);
        posBillReverseReq.setNewOrderBill(bill);
        posBillReverseReq.setBilldetaileds(billdetaileds);
        eventPublisher.publishEvent(new PosBillReverseEvent(this, posBillReverseReq));

        // udp广播刷新桌台数据
        threadPoolTaskExecutor.execute(new Thread(
                () -> {
                    // The Thread object is used only as a Runnable; the executor calls its run
                    // method on a pool thread. A failed send is logged and does not change the
                    // result.
                    try {
                        UDPDatagramSocket.sendMsg("checkout-ok");
                    } catch (Exception e) {
                        logger.info("udp发送失败" + e.getMessage(), e);
                    }
                }
        ));
        // The map returned here carries the code chosen by reverseWeixOrder, or 0 when nothing
        // failed.
        return ResultBeanMap;
    }

    /**
     * Completes the log that billReverse started with the original pay fields. The manager is the
     * operator who asked for the reversal, and waiterepid stays the original payer. The bill
     * passed in is already reset, but its id, number, totals and member count are unchanged.
     */
    private void doReverseLog(Bill bill, Userinfo userinfo, Billrecoverlog billrecoverlog) {
        billrecoverlog.setBillid(bill.getBillid());
        billrecoverlog.setBillno(bill.getBillno());
        billrecoverlog.setOgnid(bill.getOgnid());
        billrecoverlog.setConsume(bill.getTotalconsume());
        billrecoverlog.setMember(bill.getMember());
        billrecoverlog.setBillrecovertime(new Date());
        billrecoverlog.setManagerepid(userinfo.getEpid());
        billrecoverlogDao.insert(billrecoverlog);
    }

    /**
     * 线上订单退款操作
     */
    private void reverseWeixOrder(Map<String, Object> resultBeanMap, Bill bill, Parametersetting parametersetting, boolean flag) {
        // Sets code "0" first, then lowers it to a failure code. Source > 0 with orderMode below 4
        // sends one refund request per payment row. Source other than 0 with orderMode 4 or more
        // sends one mini-program refund. Both need ispzwexin 0. Other bills send no refund, and
        // source 0 only checks the invoice result.
        List<MemberInfo> memberInfos = new ArrayList<>();
        // Each MemberInfo carries a payment method id (pmid) and the payment's serial number,
        // which is sent as out_trade_no.
        memberInfos = billpayDao.getSerialno(bill.getBillid());// 流水号
        resultBeanMap.put("code", "0");
        resultBeanMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        //flag为发票冲红结果，cloudData线上退款结果，wxBackFlag微信成功标志，aliBackFlag支付宝成功标志，wlifeBackFlag微生活成功标志
        boolean cloudData = true, wxBackFlag = true, aliBackFlag = true, wlifeBackFlag = true;
        // orderMode is a static field shared with the WebSocket service, so its current value
        // selects the refund path.
        if (bill.getSource() > 0 && OrderPlatformWebSocketServiceImpl.orderMode < 4 && bill.getIspzwexin() == 0) {
            //校验shopKey
            if (parametersetting == null || parametersetting.getShopkey() == null || parametersetting.getShopkey().equals("")) {
                // With no shop key no request is sent, cloudData stays true, and only the invoice
                // result can change the code.
                logger.info("扫付未设置shopKey");
            } else {
                String shopKey = parametersetting.getShopkey();
                // pmids 1001 to 1004 all use refundWlife. Only the first such row sends a request
                // and later ones get an empty URL. Example: rows with pmid 1003 then 1001 send one
                // request, carrying the 1003 row's serial number.
                boolean memberFlag = false;  //微生活标志，防止出现重复退款
                for (MemberInfo memberInfo : memberInfos) {
                    // Rows without a serial number are skipped.
                    if (StringUtils.isEmpty(memberInfo.getSerialno())) {
                        continue;
                    }
                    //微信支付宝退款需传递outTradeNo参数
                    Map<String, String> reqMap = new HashMap<String, String>();
                    // The serial number is sent as a JSON string in a form field named "data".
                    reqMap.put("out_trade_no", memberInfo.getSerialno());
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("data", JSON.toJSONString(reqMap));
                    String url = "";
                    // The base URL is the WXDC chainApi root for source 2 or 3, and the
                    // order-platform root otherwise. The pmid picks the endpoint: 1 refundAlipay,
                    // 2 refundWxpay, 10 mtRefund, 1001-1004 refundWlife. Any other pmid sends
                    // nothing.
                    switch (memberInfo.getPmid()) {
                        case 1:
                            //支付宝
                            url = (bill.getSource() == 2 || bill.getSource() == 3 ? (PathUtil.getWxdcUrl() + "chainApi/") : PathUtil.getOrderPlatformUrl()) + "refundAlipay?shopkey=" + shopKey;
                            break;
                        case 2:
                            //微信
                            url = (bill.getSource() == 2 || bill.getSource() == 3 ? (PathUtil.getWxdcUrl() + "chainApi/") : PathUtil.getOrderPlatformUrl()) + "refundWxpay?shopkey=" + shopKey;
                            break;
                        case 10:
                            //美团
                            url = (bill.getSource() == 2 || bill.getSource() == 3 ? (PathUtil.getWxdcUrl() + "chainApi/") : PathUtil.getOrderPlatformUrl()) + "mtRefund?shopkey=" + shopKey;
                            break;
                        case 1001:
                            //微生活
                            if (!memberFlag) {
                                url = (bill.getSource() == 2 || bill.getSource() == 3 ? (PathUtil.getWxdcUrl() + "chainApi/") : PathUtil.getOrderPlatformUrl()) + "refundWlife?shopkey=" + shopKey;
                            } else {
                                url = "";
                            }
                            memberFlag = true;
                            break;
                        case 1002:
                            //微生活
                            if (!memberFlag) {
                                url = (bill.getSource() == 2 || bill.getSource() == 3 ? (PathUtil.getWxdcUrl() + "chainApi/") : PathUtil.getOrderPlatformUrl()) + "refundWlife?shopkey=" + shopKey;
                            } else {
                                url = "";
                            }
                            memberFlag = true;
                            break;
                        case 1003:
                            //微生活
                            if (!memberFlag) {
                                url = (bill.getSource() == 2 || bill.getSource() == 3 ? (PathUtil.getWxdcUrl() + "chainApi/") : PathUtil.getOrderPlatformUrl()) + "refundWlife?shopkey=" + shopKey;
                            } else {
                                url = "";
                            }
                            memberFlag = true;
                            break;
                        case 1004:
                            //微生活
                            if (!memberFlag) {
                                url = (bill.getSource() == 2 || bill.getSource() == 3 ? (PathUtil.getWxdcUrl() + "chainApi/") : PathUtil.getOrderPlatformUrl()) + "refundWlife?shopkey=" + shopKey;
                            } else {
                                url = "";
                            }
                            memberFlag = true;
                            break;
                        default:
                            break;
                    }

                    // An empty URL means no refund applies to this row.
                    if (!url.equals("")) {
                        logger.info("线上订单---" + url + map);
                        String result = com.norsavan.common.HttpClientUtils.httpPost(url, map);
                        logger.info("线上订单---" + memberInfo.getPmid() + "退款返回------->" + result);
                        try {
                            // A reply with success false, a missing success key (unboxing the null
                            // throws) or an unparseable reply all count as failure. pmid 1 sets
                            // the Alipay flag, pmid 2 the WeChat flag, and every other pmid,
                            // including 10, the wlife flag.
                            if (!JSON.parseObject(result).getBoolean("success")) {
                                cloudData = false;
                                if (memberInfo.getPmid() == 1) {
                                    aliBackFlag = false; //支付宝发生失败
                                } else if (memberInfo.getPmid() == 2) {
                                    wxBackFlag = false; //微信发生失败
                                } else {
                                    wlifeBackFlag = false; // 微生活发生失败
                                }
                            }
                        } catch (Exception e) {
                            logger.info(e.getMessage(), e);
                            cloudData = false;
                            if (memberInfo.getPmid() == 1) {
                                aliBackFlag = false; //支付宝发生失败
                            } else if (memberInfo.getPmid() == 2) {
                                wxBackFlag = false; //微信发生失败
                            } else {
                                wlifeBackFlag = false; // 微生活发生失败
                            }
                        }
                    }
                }
            }
            // flag false (invoice reversal failed) uses 4002-4007, and flag true uses 4008-4012.
            // The Alipay checks come before the WeChat ones. Example: Alipay and WeChat both fail
            // with the invoice reversed gives 4008, and the WeChat failure is not reported.
            if (!flag) {
                if (!cloudData) {
                    if (!aliBackFlag && !wlifeBackFlag) {
                        resultBeanMap.put("code", "4005");
                        resultBeanMap.put("msg", new HashedMap() {
                            {
                                put("Successfulreversedcheckout,micro-life,Alipayrefundfailurereverseinvoicefailed", null);
                            }
                        });
                    } else if (!aliBackFlag) {
                        resultBeanMap.put("code", "4002");
                        resultBeanMap.put("msg", new HashedMap() {
                            {
                                put("Successfulreversedcheckout,Alipayrefundfailed,reverseinvoicefailed", null);
                            }
                        });
                    } else if (!wxBackFlag && !wlifeBackFlag) {
                        resultBeanMap.put("code", "4006");
                        resultBeanMap.put("msg", new HashedMap() {
                            {
                                put("Successfulreversedcheckout,micro-life,WeChatrefundfailed,reverseinvoicefailed", null);
                            }
                        });
                    } else if (!wxBackFlag) {
                        resultBeanMap.put("code", "4003");
                        resultBeanMap.put("msg", new HashedMap() {
                            {
                                put("Successfulreversedcheckout,WeChatrefundfailed,reverseinvoicefailed", null);
                            }
                        });
                    } else if (!wlifeBackFlag) {
                        resultBeanMap.put("code", "4004");
                        resultBeanMap.put("msg", new HashedMap() {
                            {
                                put("Successfulreversedcheckout,micro-liferefundfailed,reverseinvoicefailed", null);
                            }
                        });
                    }
                } else {
                    // All refunds succeeded but the invoice reversal failed. When the refunds and
                    // the invoice both succeed, the code stays "0".
                    resultBeanMap.put("code", "4007");
                    resultBeanMap.put("msg", new HashedMap() {
                        {
                            put("Successfulreversedcheckout,reverseinvoicefailed", null);
                        }
                    });
                }
            } else {
                if (!cloudData) {
                    if (!aliBackFlag && !wlifeBackFlag) {
                        resultBeanMap.put("code", "4011");
                        resultBeanMap.put("msg", new HashedMap() {
                            {
                                put("Successfulreversedcheckout,Alipay,micro-liferefundfailed", null);
                            }
                        });
                    } else if (!aliBackFlag) {
                        resultBeanMap.put("code", "4008");
                        resultBeanMap.put("msg", new HashedMap() {
                            {
                                put("Successfulreversedcheckout,Alipayrefundfailed", null);
                            }
                        });
                    } else if (!wxBackFlag && !wlifeBackFlag) {
                        resultBeanMap.put("code", "4012");
                        resultBeanMap.put("msg", new HashedMap() {
                            {
                                put("Successfulreversedcheckout,WeChat,micro-liferefundfailed", null);
                            }
                        });
                    } else if (!wxBackFlag) {
                        resultBeanMap.put("code", "4009");
                        resultBeanMap.put("msg", new HashedMap() {
                            {
                                put("Successfulreversedcheckout,WeChatrefundfailed", null);
                            }
                        });
                    } else if (!wlifeBackFlag) {
                        resultBeanMap.put("code", "4010");
                        resultBeanMap.put("msg", new HashedMap() {
                            {
                                put("Successfulreversedcheckout,micro-liferefundfailed", null);
                            }
                        });
                    }
                }
            }
            // The list is cleared, so "list" goes back empty when a refund path ran.
            memberInfos.clear();
        } else if (bill.getSource() != 0 && OrderPlatformWebSocketServiceImpl.orderMode >= 4 && bill.getIspzwexin() == 0) {
            //小程序订单退款
            Map<String, String> httpMap = new HashMap<>();
            // The signature covers a map holding only outorderid. The sign is Base64 of the MD5 of
            // a fixed key, then "#", then that JSON. So the map is signed first, and only then is
            // the key renamed to out_order_id and shopKey and sign added.
            httpMap.put("outorderid", bill.getOutorderid());
            logger.info("微信退款接口待签名串({})", JSON.toJSONString(httpMap));
            String signStr = Base64.encodeBase64String(new String(Utils.toMd5("YOUR_SIGN_KEY") + "#" + JSON.toJSONString(httpMap)).getBytes(Charset.forName("utf-8")));
            httpMap.remove("outorderid");
            // A missing setting sends a null shopKey instead of skipping the call.
            httpMap.put("shopKey", parametersetting == null ? null : parametersetting.getShopkey());
            httpMap.put("sign", signStr);
            httpMap.put("out_order_id", bill.getOutorderid());
            String str = weixOrderService.weixOrderReverse(httpMap);
            logger.info("微信退款接口返回({})", str);
            // An empty reply, a non-JSON reply, a missing errcode or a non-zero errcode all go to
            // wxNoticeFail.
            if (StringUtils.isEmpty(str)) {
                wxNoticeFail(resultBeanMap, flag);
            } else {
                try {
                    JSONObject resultJson = JSONObject.fromObject(str);
                    if (resultJson.get("errcode") == null || resultJson.getInt("errcode") != 0) {
                        wxNoticeFail(resultBeanMap, flag);
                    }
                } catch (Exception e) {
                    logger.info("小程序退款返回数据格式为非json串，无法解析");
                    //走到退款失败流程
                    wxNoticeFail(resultBeanMap, flag);
                }
            }
            memberInfos.clear();
        }
        // Source-0 bills never take either refund path, so only the invoice result can change
        // their code.
        if (bill.getSource() == 0 && !flag) {
            resultBeanMap.put("code", "4007");
            resultBeanMap.put("msg", new HashedMap() {
                {
                    put("Successfulreversedcheckout,reverseinvoicefailed", null);
                }
            });
        }
        // Holds the serial-number rows only when no refund path ran; otherwise it was cleared
        // above.
        resultBeanMap.put("list", memberInfos);

    }

    /**
     * Overwrites any code set before: 4006 when the invoice reversal also failed, otherwise 4012.
     */
    private void wxNoticeFail(Map<String, Object> resultBeanMap, boolean flag) {
        if (!flag) {
            resultBeanMap.put("code", "4006");
            resultBeanMap.put("msg", new HashedMap() {
                {
                    put("Successfulreversedcheckout,micro-life,WeChatrefundfailed,reverseinvoicefailed", null);
                }
            });
        } else {
            resultBeanMap.put("code", "4012");
            resultBeanMap.put("msg", new HashedMap() {
                {
                    put("Successfulreversedcheckout,WeChat,micro-liferefundfailed", null);
                }
            });
        }
    }

    /**
     * Sets the reversed table to status 1. If it has a father table, a father with status 0 is
     * also set to 1 when choosepayment is 1, and a father with status 4 is set to 0. Example:
     * father status 4 gives father 0 and child 1.
     */
    private void doTableStatus(Bill bill, Table table) {
        List<String> tablenoList = new ArrayList<>();
        Map<String, Object> tableStatusMap = new HashMap<>();
        tablenoList.add(table.getTableno());
        tableStatusMap.put("tablestatus", 1);
        Table fatherTable = new Table();
        if (table.getFatherid() != 0) {
            fatherTable = tableDao.get(table.getFatherid());
            if (bill.getChoosepayment() == 1 && fatherTable.getTablestatus() == 0) {
                tablenoList.add(fatherTable.getTableno());
            }
            // Uses its own map so the father's reset to 0 is separate from the status-1 updates
            // below.
            if (fatherTable.getTablestatus() == 4) {
                Map<String, Object> tableStatusMap1 = new HashMap<>();
                tableStatusMap1.put("tablestatus", 0);
                tableStatusMap1.put("tableno", fatherTable.getTableno());
                tableDao.updateTableStatusByUnDeleted(tableStatusMap1);
            }
        }
        // One map is reused and only tableno changes between updates, so every listed table gets
        // status 1.
        if (tablenoList != null && tablenoList.size() != 0) {
            tablenoList.forEach(o3 -> {
                tableStatusMap.put("tableno", o3);
                tableDao.updateTableStatusByUnDeleted(tableStatusMap);
            });
        }
    }

    /**
     * Sends reservation operation 6 only for tables without a father table. The meal-period id
     * comes from getPtidNow(false), and the call runs on the thread pool.
     */
    private void doYd(Bill bill, Table table) {
        int ptid_now = billPriceService.getPtidNow(false);
        if (table.getFatherid() == 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("operationtype", 6);
            map.put("member", bill.getMember());
            map.put("billid", bill.getBillid());
            map.put("meal_type_code", ptid_now);
            map.put("table_code", table.getTableno());
            threadPoolTaskExecutor.execute(new Thread(
                    () ->
                            yiDingService.operationType(map)
            ));
        }
    }

    /**
     * Sends a written-off bill upstream as a reversal, like billReverse does, with the payments
     * the caller kept (the stored ones are already deleted by then). billDetails is not sent.
     */
    @Override
    public void toProperty(Bill bill, List<Billdetailed> billDetails, Billrecoverlog billrecoverlog, List writeOffBillpays) {
        // The raw list is cast without a check, so any element that is not a Billpay fails when
        // the loop reads it. A null list makes the private overload read the stored payment rows
        // by billid.
        toProperty(bill, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), billrecoverlog, (List<Billpay>) writeOffBillpays);
    }

    /**
     * Sends the reversal upstream with every amount negated. Rows with a zero amount, or with
     * another billid, are skipped. billpays null reads the bill's stored payments.
     */
    private void toProperty(Bill bill, SimpleDateFormat sdf, Billrecoverlog billrecoverlog, List<Billpay> billpays) {
        // consume adds up the upstream amounts of the kept payment rows, while price is the bill's
        // own consume. Both are sent negated, and the upload runs on the thread pool once the map
        // is complete.
        Map<String, Object> btpMap = new HashMap<String, Object>();
        double consume = 0;

        // billReverse passes null here before the payment rows are deleted, so the stored rows are
        // still there to read.
        List<Billpay> bpList = billpays != null ? billpays : billpayDao.getByBillid(bill.getBillid());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Billpay bp : bpList) {
            if (bp.getAmount() != 0 && Objects.equals(bp.getBillid(), bill.getBillid())) {
                Map<String, Object> billpayMap = new HashMap<>();
                // For pmtype 4 or pmid 1, amount is used when storedpay is 0, and otherwise
                // storedpay/100. pmid 1003 uses storedsalepay/100, and other methods use
                // storedpay/100. Example: storedpay 1250 gives realprice -12.5 and adds 12.5 to
                // consume.
                if (bp.getPmtype() == 4 || bp.getPmid() == 1) {
                    if (bp.getStoredpay() == 0) {
                        consume += bp.getAmount();
                        billpayMap.put("realprice", -bp.getAmount());
                    } else {
                        consume += bp.getStoredpay() / 100D;
                        billpayMap.put("realprice", -(double) bp.getStoredpay() / 100D);
                    }
                } else {
                    if (bp.getPmid() == 1003) {
                        consume += bp.getStoredsalepay() / 100D;
                        billpayMap.put("realprice", -(double) bp.getStoredsalepay() / 100D);
                    } else {
                        consume += bp.getStoredpay() / 100D;
                        billpayMap.put("realprice", -(double) bp.getStoredpay() / 100D);
                    }

                }
                billpayMap.put("pmid", bp.getPmid());
                billpayMap.put("pmtype", bp.getPmtype());

                list.add(billpayMap);
            }
        }
        // With no payment row left, one pmid 3, pmtype 1 row of 0 is sent so that billpays is
        // never empty.
        if (list == null || list.size() == 0) {
            // 无支付方式时补一条默认支付方式推送
            Map<String, Object> billpayMap = new HashMap<>();
            billpayMap.put("pmid", 3);
            billpayMap.put("pmtype", 1);
            billpayMap.put("realprice", 0);
            list.add(billpayMap);
        }
        btpMap.put("billpays", JSONArray.toJSONString(list));

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        btpMap.put("billid", bill.getBillid());
        btpMap.put("billno", bill.getBillno());
        btpMap.put("tableid", bill.getTableid());
        btpMap.put("tableno", "");
        btpMap.put("price", -bill.getConsume());
        // Example: payments of 30 and 12.5 give consume -42.5, whatever the bill's consume field
        // holds.
        btpMap.put("consume", -consume);
        btpMap.put("noconsume", 0);
        btpMap.put("excellent", 0);
        btpMap.put("payname", "");
        // The pay times come from the recover log because billReverse has nulled them on the bill.
        // Callers of the public overload must pass a log with both times set.
        btpMap.put("paytime", sdf.format(billrecoverlog.getPaytime()));
        btpMap.put("paydate", sdf1.format(billrecoverlog.getPaydate()));
        btpMap.put("datetime", sdf.format(bill.getDatetime()));
        btpMap.put("payptid", bill.getPayptid());
        //0表示非总部桌台，1表示总部桌台
        btpMap.put("billtype", 1);
        btpMap.put("paylines", bill.getPaylines());

        //反结算标识
        btpMap.put("isrecover", 1);
        threadPoolTaskExecutor.execute(new Thread(
                () ->
                        billToPropertyService.uploadBillAToPro(btpMap)
        ));
    }

    /**
     * Syncs the reversal to the cloud counter on a new thread, not the pool. The payTime string
     * was taken before the reset. Operator number "-999" skips the sync.
     */
    private void reverseCloudData(DrawBillReq drawBillReq, Bill bill, Organizations organizations, String payTime) {
        if (!drawBillReq.getEpno().equals("-999")) {
            new Thread() {
                public void run() {
                    //更新Cloud
                    billCheckOutCounterThreadService.billCheckOutCounterThread(bill.getBillid(), payTime, PathUtil.getWebUrl(), organizations.getOgnid(), organizations.getOgnno());
                }
            }.start();
        }
    }

    /**
     * 处理物流反结账
     *
     * @param bill
     * @param organizations
     */
    private Parametersetting doLogistics(Bill bill, Organizations organizations) {
        // With no configuration row, a fresh Configure with null fields makes the check below
        // return early.
        Configure configure = new Configure();
        List<Configure> configures = this.configureDao.query();

        if (configures != null && configures.size() > 0)
            configure = configures.get(0);
        // This setting is returned on every path, so the refund step gets the shop key even when
        // logistics is off.
        Parametersetting parametersetting = cacheService.getParameterSetting();
        // The upload needs all of these: logisticsisopen "1", buttmode "1", a parameter setting,
        // and islogisticsopen 1 on it.
        if (//物流是否开启
                configure.getLogisticsisopen() == null || //物流模式
                        configure.getButtmode() == null || //物流是否开启
                        !configure.getLogisticsisopen().equals("1") || !configure.getButtmode().equals("1") || parametersetting == null || //门店是否开启
                        parametersetting.getIslogisticsopen() != 1)
            return parametersetting;
        final Bill ChainBill = bill;
        // The caller resets fields on this same Bill object and deletes its detail rows right
        // after this method returns, so the order is built here before the thread starts.
        Date paytime = bill.getPaytime();
        Configure finalConfigure = configure;
        int isend = 0;//判断当天实时上传有无异常
        // isend becomes 1 only when the day-end upload for getDate(1) is stored with isok 1. It is
        // sent as the order's flag.
        Logisticsdayend logisticsdayend = billChainValidateDao.getDayEndSuccess(carryOverDateService.getDate(1));
        if (logisticsdayend != null && logisticsdayend.getIsok() == 1)
            isend = 1;
        JSONObject orders = new JSONObject();
        if (ChainBill != null) {
            // The order goes in under key 0. createOrder reads the detail rows by bill and ognid,
            // so it must run before billReverse deletes them.
            JSONObject order = createOrder(ChainBill, new Date(), finalConfigure, paytime, isend);
            orders.put(0, order);
        }
        new Thread() {
            public void run() {
                logger.info("反结账供应链上传" + ChainBill.getBillid());
                Map<String, Object> chainResultMap = new HashMap<String, Object>();
                ObjectMapper mapper = new ObjectMapper();

                String baseurl = finalConfigure.getLogisticsbaseurl();
                // front is the current millisecond time, and sign is the MD5 of front followed by
                // the API password. Both are sent, so the receiver can check the pair.
                String front = String.valueOf(System.currentTimeMillis());
                String sign = com.alibaba.druid.util.Utils.md5(front + finalConfigure.getLogisticsapipwd());
                String url = baseurl + "basicapi.php?do=orderInfo&type=add&apikey=" + finalConfigure.getLogisticsapikey();

                url = url + "&sid=" + organizations.getOgnid();
                url = url + "&day=" + carryOverDateService.getDate(1);
                // Nothing is posted when no order was added.
                if (orders.size() > 0) {
                    logger.info("供应链反结账上传日期：" + carryOverDateService.getDate(1));
                    logger.info("供应链反结账上传地址" + url);
                    Map<String, String> reqparams = new HashMap<String, String>();
                    reqparams.put("front", front);
                    reqparams.put("sign", sign);
                    reqparams.put("arr", orders.toString());
                    logger.info(reqparams.toString());
                    logger.info("供应链反结账订单数据同步：method-->orderInfo,arr-->" + orders.toString() + ",type-->add" + ", posturl-->" + url);
                    String logisticsResult = HttpUtils.post(url, reqparams);

                    logger.info("供应链反结账上传结果" + logisticsResult);
                    try {
                        if (logisticsResult != null) {
                            // The outcome is success only when code is "1" and success is true.
                            chainResultMap = mapper.readValue(logisticsResult, Map.class);
                            // On a failed upload, the order is saved with uploadstaus 0 and an
                            // alert is sent. A null reply sends only the alert and saves nothing.
                            // An unreadable reply is saved and alerted like a failed upload.
                            if (chainResultMap.get("code").equals("1") && (Boolean) chainResultMap.get("success")) {
                                logger.info("供应链反结账上传成功,账单号：" + ChainBill.getBillid());
                            } else {
                                // The full order payload is stored with uploadstaus 0, so a failed
                                // upload stays on record.
                                CounterCheckout counterCheckout = new CounterCheckout();
                                counterCheckout.setOrderdata(orders.toString());
                                counterCheckout.setUploadstaus(0);//是否上传成功
                                counterCheckoutDao.insert(counterCheckout);
                                sendToDingdingForChainOrders(organizations, "门店名称：" + organizations.getOgnname() + "供应链反结账单上传失败，" + "\r\n" + "错误信息：" + chainResultMap.get("desc").toString() + "\r\n" + "账单号：" + ChainBill.getBillno() + "\r\n" + "云端IP:" + PathUtil.getWebUrl() + "上传日期" + carryOverDateService.getDate(1));
                            }
                        } else {
                            sendToDingdingForChainOrders(organizations, "门店名称：" + organizations.getOgnname() + "供应链反结账单上传失败，" + "\r\n" + "错误信息：" + "供应链服务已停止，请联系供应链相关人员！" + "\r\n" + "账单号：" + ChainBill.getBillno() + "\r\n" + "云端IP:" + PathUtil.getWebUrl() + "上传日期" + carryOverDateService.getDate(1));
                            logger.info("供应链反结账上传失败,账单号：" + ChainBill.getBillid());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        CounterCheckout counterCheckout = new CounterCheckout();
                        counterCheckout.setOrderdata(orders.toString());
                        counterCheckout.setUploadstaus(0);//是否上传成功
                        counterCheckoutDao.insert(counterCheckout);
                        sendToDingdingForChainOrders(organizations, "门店名称：" + organizations.getOgnname() + "供应链反结账单上传失败，" + "\r\n" + "错误信息：" + e.getMessage() + "\r\n" + "账单号：" + ChainBill.getBillno() + "\r\n" + "云端IP:" + PathUtil.getWebUrl() + "上传日期" + carryOverDateService.getDate(1));
                    }
                }
            }
        }.start();

        return parametersetting;
    }

    /**
     * Starts with a fixed title line, then the merchant name (or the organization name when it is
     * missing), the organization name and number, and the message. JSON.toJSONString quotes and
     * escapes the text so it fits into the JSON text-message body. The target URL comes from
     * configuration, with a local default.
     */
    void sendToDingdingForChainOrders(Organizations organizations, String msg) {
        String message = "【反结账供应链实时上传异常】" + "\r\n"
                + (organizations != null && organizations.getMerchantname() != null ? organizations.getMerchantname() : organizations.getOgnname())
                + "-" + organizations.getOgnname() + "[" + organizations.getOgnno() + "]" + "\r\n" + "异常信息:" + "\r\n" + msg;
        HttpClientUtils.toPost(ConfUtil.getString("dingtalk.robot.url", "http://127.0.0.1:18089/robot/send?access_token=YOUR_ACCESS_TOKEN"), "{ \"msgtype\": \"text\", \"text\": {\"content\": " + JSON.toJSONString(message) + "}}");
    }

    /**
     * 构建供应链反结账订单报文
     */
    public JSONObject createOrder(Bill bill, Date dayover, Configure configure, Date paytime, int isend) {
        // Builds the upstream order with every amount negated, so that it cancels the original
        // sale. It returns null when the bill has no detail rows for its organization.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject order = new JSONObject();

        JSONObject o_order = new JSONObject();
        o_order.put("oid", bill.getBillid());
        o_order.put("orderstatus", 3);
        o_order.put("people", bill.getMember());
        // 已支付金额和实付金额为订单总金额
        o_order.put("payedamount", -bill.getTotalconsume());
        // payedamount, realrecieve and paymoney all send the negated totalconsume.
        o_order.put("realrecieve", -bill.getTotalconsume());
        // 点菜金额=合计金额
        o_order.put("total", -(bill.getConsume() + bill.getServiceamount() + bill.getTeaamount() + bill.getNoconsume() + bill.getVouchernoconsume()));
        // The total above is consume plus service, tea, noconsume and vouchernoconsume. Example:
        // 100, 10, 5, 0 and 0 give -115. costdish subtracts price difference, free, single-dish
        // discount, discount and special-offer amounts from consume.
        o_order.put("cost", -bill.getRealprice());
        //菜品总金额
        o_order.put("totaldish", -bill.getConsume());
        //菜品实收金额  菜品消费金额-价格差异-全单赠送-商品赠送-全单让利-菜品折让
        o_order.put("costdish", -(bill.getConsume() - bill.getPricediff() - bill.getFreeAmount() - bill.getDandiscountamount() - bill.getDiscountamount() - bill.getSpecialoffer()));
        //服务费总金额   服务费 原价(变化)
        if (bill.getServiceflag() == 1) {
            // With serviceflag 1, the list-price service is consume × service × 100 / discount.
            // Example: 200 × 0.1 × 100 / 80 gives -25. Otherwise serviceamount × 100 / discount is
            // used, so 16 at discount 80 gives -20.
            o_order.put("totalservice", -(bill.getConsume() * bill.getService() * 100 / bill.getDiscount()));
        } else {
            o_order.put("totalservice", -(bill.getServiceamount() * 100 / bill.getDiscount()));
        }
        //服务费实收金额
        o_order.put("costservice", -bill.getServiceamount());
        // 开单时间
        o_order.put("newtime", sdf.format(bill.getDatetime()));
        // 结账时间
        o_order.put("checkouttime", sdf.format(paytime));
        o_order.put("memo", "");
        o_order.put("brid", "");
        o_order.put("tablenum", bill.getTables());
        // 操作类型   1=堂食订单 3=外卖订单
        o_order.put("ordertype", bill.getBillno().startsWith("1") ? "1" : "3");
        // A bill number starting with "1" sends ordertype "1"; any other start sends "3".
        o_order.put("sid", bill.getOgnid());
        o_order.put("paymoney", -bill.getTotalconsume());
        o_order.put("extradiscount", 0);
        // Example: discount 80 gives rate 0.8.
        o_order.put("rate", bill.getDiscount() / (double) 100);
        o_order.put("tables", "");
        // The original, cancel and new order ids are all the same billid.
        o_order.put("canceloriginoid", bill.getBillid());
        o_order.put("cancelantioid", bill.getBillid());
        o_order.put("cancelnewoid", bill.getBillid());
        o_order.put("maling", bill.getChangeamount());
        o_order.put("rounding", bill.getPercentchangeamount());
        if (isend == 0)
            o_order.put("flag", 0);
        else
            o_order.put("flag", 1);

        order.put("o_order", o_order);

        JSONObject o_order_item = new JSONObject();
        // Must run before billReverse deletes the detail rows, since it reads them from the
        // database.
        List<Billdetailed> details = billdetailedDao.getByBillAndOgnid(bill.getBillid(), bill.getOgnid());
        if (details == null || details.size() == 0)
            return null;
        int count = 0;
        for (int i = 0; i < details.size(); i++) {
            Billdetailed billdetailed = details.get(i);
            // Only rows with packageflag 0 are sent. count gives them consecutive keys from 0,
            // skipping other rows.
            if (billdetailed.getPackageflag() == 0) {
                JSONObject orderItem = createOrderitem(billdetailed, bill.getOgnid(), bill.getTableid(), configure);
                o_order_item.put(count++, orderItem);
            }
        }

        order.put("o_order_item", o_order_item);
        return order;
    }

    /**
     * Builds one negated order item. oitype is 1 by default, 3 for packageflag 1, and 4 when
     * packageitemid is not 0.
     */
    public JSONObject createOrderitem(Billdetailed detail, int ognid, int tableid, Configure configure) {
        JSONObject bizContent = new JSONObject();
        // 订单项id
        bizContent.put("oiid", detail.getBilldetailedid());
        // 订单项状态
        bizContent.put("itemstatus", 2);
        // 订单项类别
        bizContent.put("oitype", 1);
        if (detail.getPackageflag() == 1) {
            bizContent.put("oitype", 3);
        } else if (detail.getPackageitemid() != 0) {
            bizContent.put("oitype", 4);
        }
        // 是否赠送状态  0=正常出品；1=赠送菜
        bizContent.put("bgift", detail.getFreeflag());
        // 订单项备注
        bizContent.put("oimemo", "");
        // 改价金额
        bizContent.put("price", detail.getPricea());
        // 菜品数量
        bizContent.put("amount", -(detail.getIsnoweighing() == 1 ? detail.getCzcount() : detail.getCount()));
        // 菜价金额-单菜价格*数量+做法
        bizContent.put("oitotal", -((detail.getPricea() + detail.getRpjiajiaamount()) * (detail.getIsnoweighing() == 1 ? detail.getValuationcount() : detail.getCount()) + (detail.getPracticeid() != 0 ? detail.getPracticeamount() * (detail.getPracticetype() == 0 ? detail.getCount() : detail.getValuationcount()) : 0)));
        // The oitotal above is (pricea + rpjiajiaamount) × quantity, plus practiceamount × count
        // (practicetype 0) or × valuationcount. Weighed items (isnoweighing 1) use valuationcount
        // as the quantity and czcount as the amount. Example: 20, 2, count 3 and practice 1 give
        // -69. Gift items send an oicost of 0.
        if (detail.getFreeflag() == 1)
            bizContent.put("oicost", 0);
        else
            bizContent.put("oicost", -detail.getRealprice());
        // 送菜时间
        bizContent.put("delivertime", "null");
        // 单品id
        bizContent.put("did", detail.getDishesid());
        // 单品单位id
        bizContent.put("duid", detail.getDnid());
        //报表大类id
        if (detail.getCdid() != -1) {
            // A cdid of -1 means no category is set on the row, so one is looked up by
            // organization, table and rcid. A null or 0 result sends the string "null".
            bizContent.put("dmid", detail.getCdid());
        } else {
            Integer dmid = reportcategoryDao.getCdidForLogiscticsOrder(ognid, tableid, detail.getRcid());
            if (dmid == null || dmid == 0)
                bizContent.put("dmid", "null");
            else
                bizContent.put("dmid", dmid);
        }
        // 做法编号
        if (configure.getLogisticspractice() != null && configure.getLogisticspractice().equals("1")) {
            // dpid is sent only when logisticspractice is "1", with "null" for rows without a
            // practice.
            if (detail.getPracticeid() == 0)
                bizContent.put("dpid", "null");
            else
                bizContent.put("dpid", detail.getPracticeid());
        }
        // 主订单ID
        bizContent.put("oid", detail.getBillid());
        // 门店id
        bizContent.put("sid", ognid);
        // 加工菜应拆成明细项插入
        // 辅助加工品id
        bizContent.put("costmoney", "null");
        // The assist fields are always sent as the string "null", not as JSON null.
        bizContent.put("assistduid", "null");
        bizContent.put("assistamount", "null");

        return bizContent;
    }
}
