/*
 * Turns an open table bill into an order for an external order platform, picks the cheapest
 * discount plan for that bill, and settles bills paid through the online channel. On the order
 * path, uploadOrder reaches getSaulPayOrderByTable through the Spring proxy, then getSaulPayOrder.
 * For a payable table that runs getBestMarket, pre-settles with billPre, reads the result back in
 * getConculateOrder and posts it with httpPost. On the payment path, checkBill turns the incoming
 * JSON into a CheckOutReq, checks the paid amount in doWrongPayBill, and holds the table-usage
 * flag around checkOutService.checkOut. The static LOCAL_DISCOUNT cache and the static orderMode
 * and wxdctype switches of OrderPlatformWebSocketServiceImpl are shared by these paths.
 */
package com.norsavan.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.IdUtil;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.norsavan.bean.ActivityList;
import com.norsavan.bean.BillPreReq;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.bean.BilltableusingReq;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.CpqBean;
import com.norsavan.bean.DiscountCoupon;
import com.norsavan.bean.OrderPracticeReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.bean.weixin.BestMarket;
import com.norsavan.bean.weixin.SaulPayCheck;
import com.norsavan.bean.weixin.SaulPayCheckData;
import com.norsavan.bean.weixin.SaulPayCheckInfo;
import com.norsavan.bean.weixin.SaulPayMemberInfo;
import com.norsavan.bean.weixin.SaulPayOrder;
import com.norsavan.bean.weixin.SaulPayOrderDetail;
import com.norsavan.bean.weixin.SaulPayPull;
import com.norsavan.bean.weixin.SaulPayRepeat;
import com.norsavan.bean.weixin.WeixCoupons;
import com.norsavan.bean.weixin.WeixDiscount;
import com.norsavan.bean.weixin.WeixOrderInfo;
import com.norsavan.bean.weixin.WeixOrderPromotions;
import com.norsavan.bean.weixin.resp.WxInvoiceResp;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.PriceUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.CloudWrongBillDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.DishespracticeDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PackagedetailedDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.SaulPayRepeatDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.Bill;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.CloudWrongBill;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Dishespractice;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Payment;
import com.norsavan.model.Table;
import com.norsavan.service.BillPreService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.BillshiftService;
import com.norsavan.service.BilltableusingService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.DiscountschemeService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import com.norsavan.service.SaulPayService;
import com.norsavan.service.UserinfoService;
import com.norsavan.service.WeixOrderService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.springframework.aop.framework.AopContext;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 扫付服务
 */
@Service
public class SaulPayServiceImpl implements SaulPayService {
    private static final Logger logger = Logger.getLogger("weix");

    private SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat ymdHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");

    /**
     * Process-wide cache keyed by a bill's posBillPreFlag, filled only by getLocalDiscount. An
     * entry holds the dsid, dstype, member price type and total the bill had when that flag was
     * first seen. Later lookups with the same flag return that snapshot, not the bill's current
     * values. The class only reads and adds entries here; it never removes them.
     */
    private static final HashMap<String, BestMarket> LOCAL_DISCOUNT = new HashMap<>();

    @Autowired
    private TableDao tableDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BilltableusingDao billtableusingDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Resource(name = "billlistServiceImpl")
    private BilllistService billlistService;
    @Resource(name = "billtableusingServiceImpl")
    private BilltableusingService billtableusingService;
    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;
    @Resource(name = "printServiceImpl")
    private PrintService printService;

    @Autowired
    private ParametersettingDao parametersettingDao;
    @Autowired
    private DiscountschemeDao discountschemeDao;
    @Autowired
    private BillDao billDao;
    @Resource(name = "weixOrderServiceImpl")
    private WeixOrderService weixOrderService;
    @Resource(name = "discountschemeServiceImpl")
    private DiscountschemeService discountschemeService;
    @Autowired
    private MarketingprogramDao marketingprogramDao;
    @Autowired
    private SaulPayRepeatDao saulPayRepeatDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private BillPreService billPreService;
    @Autowired
    private MenudishespriceDao menudishespriceDao;
    @Autowired
    private DishespracticeDao dishespracticeDao;
    @Autowired
    private PackagedetailedDao packagedetailedDao;
    @Autowired
    private PaymentDao paymentDao;
    @Autowired
    private CloudWrongBillDao cloudWrongBillDao;
    /**
     * Used only by sayToWeixCloud, so the cloud notification after a failed checkout runs off the
     * request thread.
     */
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;
    /**
     * Supplies the dates used here: getDate(2) for the shift opened before checkout and getDate(1)
     * for the repeat-pay record.
     */
    @Autowired
    private CarryOverDateService carryOverDateService;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private BillshiftService billshiftService;
    @Autowired
    private BillpayDao billpayDao;
    @Autowired
    private UserinfoService userInfoService;


    /**
     * 扫付拉单：生成桌台订单信息并提交到订单平台
     */
    @Override
    public void uploadOrder(String jsonStr) {
        // The empty instance only supplies the class for JSON.parseObject; the parsed object
        // replaces it on the next line. The table number in the request picks the table, and an
        // unknown number is logged and ends the call before anything is posted.
        SaulPayPull saulPayPull = new SaulPayPull();
        saulPayPull = JSON.parseObject(jsonStr, saulPayPull.getClass());
        Table table = tableDao.getByTableno(saulPayPull.getTable());
        if (table == null) {
            logger.info("扫付发起-----------------不存在该桌台" + saulPayPull.getTable());
            return;
        }
        // May be null when the table has no open bill. getSaulPayOrderByTable treats that as an
        // empty table, so no null check is needed here.
        Billlist billlist = billlistDao.getByTableId(table.getTableid());
        try {
            logger.info("扫付发起拉单----------->" + jsonStr);
            // The call goes through the current AOP proxy so that @Transactional on
            // getSaulPayOrderByTable applies. A plain this-call would bypass the transaction.
            // AopContext.currentProxy throws IllegalStateException unless proxy exposure is
            // enabled in the Spring configuration.
            SaulPayServiceImpl self = (SaulPayServiceImpl) AopContext.currentProxy();
            SaulPayOrder saulPayOrder = self.getSaulPayOrderByTable(billlist, table, saulPayPull);
            // httpPost returns null in every case, so nothing from the platform's reply reaches
            // this method. Errors before this point land in the catch.
            httpPost(JSON.toJSONString(saulPayOrder));
        } catch (Exception e) {
            // Any failure, including one inside pre-settlement, resets the table-usage flag to 0.
            // checkBill uses the same value to release the table after checkout.
            setTableUsing(table, 0);
            logger.info(e.getMessage(), e);
        }
    }

    /**
     * Picks the order status in a fixed order of checks. "-1" means an empty table: status 0, no
     * bill, or zero consume or total. "-2" means another terminal holds the table. "-3" means
     * dishes still wait for weighing. "2" means the order is ready to upload. Only "2" leads to
     * pricing and pre-settlement, because getSaulPayOrder prices only positive statuses other than
     * 4. For "-3" the pull request is passed along but still produces only the zero-price
     * placeholder.
     */
    @Transactional
    public SaulPayOrder getSaulPayOrderByTable(Billlist billlist, Table table, SaulPayPull saulPayPull) throws Exception {
        SaulPayOrder saulPayOrder = null;
        //状态码
        if (table.getTablestatus() == 0 || billlist == null
                || billlist.getConsume() == 0 || billlist.getTotalconsume() == 0) {
            logger.info("扫付发起-----------------桌台" + saulPayPull.getTable() + "空台");
            saulPayOrder = getSaulPayOrder("-1", table, billlist, null);
        } else {
            // Counts usage records for the table number. Any positive count means another terminal
            // has it open, so the bill is not priced or pre-settled from here.
            int useCount = billtableusingDao.getUseCount(table.getTableno());
            if (useCount > 0) {
                logger.info("扫付发起-----------------桌台" + saulPayPull.getTable() + "正在被占用");
                saulPayOrder = getSaulPayOrder("-2", table, billlist, null);
            } else {
                // A count above zero blocks settlement. The customer gets status "-3" instead of a
                // priced order.
                int validCzcount = billdetailedlistDao.getNotWeightDishes(billlist.getBillid());
                if (validCzcount > 0) {
                    logger.info("扫付发起-----------------桌台" + saulPayPull.getTable() + "存在未称重菜品，不允许结账");
                    saulPayOrder = getSaulPayOrder("-3", table, billlist, saulPayPull);
                } else {
                    logger.info("扫付发起-----------------桌台" + saulPayPull.getTable() + "上传订单");
                    saulPayOrder = getSaulPayOrder("2", table, billlist, saulPayPull);
                }
            }
        }
        return saulPayOrder;
    }

    /**
     * Looks up the bill first among open bills (Billlist), then among closed bills (Bill), to get
     * its number and table. The type becomes the order status given to getSaulPayOrder. For "4" or
     * a non-positive value that builds only the placeholder, whose outorderid is then replaced by
     * the bill number so the platform can find the order to delete. If neither table has the bill,
     * the lookup throws, and the catch below only logs.
     */
    @Override
    public void deleteOrder(String billid, String type) {
        try {
            String billno = "";
            Billlist billlist = billlistDao.get(billid);
            int tableid = 0;
            if (billlist == null) {
                Bill bill = billDao.get(billid);
                billno = bill.getBillno();
                tableid = bill.getTableid();
            } else {
                tableid = billlist.getTableid();
                billno = billlist.getBillno();
            }
            Table table = tableDao.get(tableid);
            SaulPayOrder saulPayOrder = getSaulPayOrder(type, table, billlist, null);
            saulPayOrder.setOutorderid(String.valueOf(billno));
            logger.info("扫付----删除订单平台订单：" + billno);
            httpPost(JSON.toJSONString(saulPayOrder));
        } catch (Exception e) {
            logger.info(e.getMessage(), e);
            logger.info("删除订单平台订单失败");
        }
    }

    /**
     * Settles a table from an online payment and returns a map whose "code" is "0" on success, "1"
     * when the bill does not match or checkout fails, and "10001" when the paid amount is below
     * what is due. Source 1, 3 and 5 must name the current bill number. Source 2 and 3 carry a
     * discount choice. Source 2 skips the amount check. Source 1 and 3 publish a success message.
     * Any exception releases the table and is rethrown as a RuntimeException with no message.
     */
    @Override
    public Map<String, Object> checkBill(String checkJson, WeixOrderInfo order_info, int source) {
        Map<String, Object> resultMap = new HashedMap();
        resultMap.put("code", "0");
        logger.info("标准版小程序结账，小程序入参：" + checkJson);
        SaulPayCheck saulPayCheck = new SaulPayCheck();
        // A parse failure is only logged; processing continues with the empty SaulPayCheck created
        // above.
        try {
            saulPayCheck = JSON.parseObject(checkJson, saulPayCheck.getClass());
        } catch (Exception e) {
            logger.info(e.getMessage(), e);
        }
        Table table = null;
        // The table number in the online order wins over the one in the check JSON.
        // checkOutReq.setTableno below uses the same order.
        if (order_info != null && !StringUtils.isEmpty(order_info.getTableno())) {
            table = tableDao.getByTableno(order_info.getTableno());
        } else {
            table = tableDao.getByTableno(saulPayCheck.getTable());
        }
        Map<String, Object> getbillMap = new HashMap<>();
        getbillMap.put("tableno", table.getTableno());
        // The fixed operator number "-999" is used by every request this class builds: bill
        // lookup, checkout, pre-settlement, table usage and shift opening.
        getbillMap.put("epno", "-999");
        Billlist billlist = billlistService.getByTableId(getbillMap);


        if (OrderPlatformWebSocketServiceImpl.orderMode == 1) {
            //订单相关日志打印
            logger.info("线上订单发起结账----------->" + checkJson);
        }

        //拿不到账单，说明账单已经结完了，或者根本没有下单，那么告诉扫付重置
        if (billlist == null || ((source == 1 ||source == 3||source ==5)
                && !saulPayCheck.getData().getOid().equals(billlist.getBillno()))) {
            // Reached when there is no open bill, or when source 1, 3 or 5 sends an oid different
            // from the open bill's number. For example, source 2 with an old oid still goes on to
            // settle the current bill. The caller gets code "1" and nothing is changed.
            logger.info("推送账单号内容在收银中找不到对应订单-------桌台号：" + table.getTableno() + "----订单号：" + saulPayCheck.getData().getOid());
            resultMap.put("code", "1");
            resultMap.put("msg", table.getTableno() + "桌台号与订单号不符");
            return resultMap;
        }
        try {
            SaulPayCheckData payCheckData = saulPayCheck.getData();
            SaulPayMemberInfo saulPayMemberInfo = saulPayCheck.getWlife() == null ? null : saulPayCheck.getWlife();
            List<SaulPayCheckInfo> saulPayCheckInfos = saulPayCheck.getPay_info();
            CheckOutReq checkOutReq = new CheckOutReq();
            checkOutReq.setTableno(order_info == null || StringUtils.isEmpty(order_info.getTableno()) ? saulPayCheck.getTable() : order_info.getTableno());
            checkOutReq.setEpno("-999");
            checkOutReq.setComputerip("dcb");
            checkOutReq.setInvoice(0.0);
            checkOutReq.setSource(source);
            // 判断是否快餐台
            boolean isFastFoodTable = "0000".equals(table.getTableno());
            // 快餐台且来源为2时，设置小票备注打印类型
            if (isFastFoodTable && source == 2) {
                // Table number "0000" is the fast-food table, as setTableUsing also assumes. Only
                // there, and only for source 2, does the receipt remark print type become 1.
                checkOutReq.setPrintRemarkType(1);
            }
            switch (source) {
                case 2:
                case 3:
                    //发票抬头，传空字符串
                    checkOutReq.setInvoiceheader("");
                    WeixDiscount weixDiscount = null;
                    // 来源为3或订单模式小于4时，取小程序入参中的折扣信息
                    if (source == 3 || OrderPlatformWebSocketServiceImpl.orderMode < 4) {
                        // For source 3, or when orderMode is below 4, the discount comes from the
                        // check JSON. Otherwise it comes from the online order, if there is one.
                        // When neither applies, no dsid or dstype is set in this block.
                        weixDiscount = payCheckData.getDiscount_info();
                    }
                    // 否则取线上订单中的折扣信息
                    else if (order_info != null) {
                        weixDiscount = order_info.getDiscount_info();
                    }
                    //折扣类型[0:无；1:折扣方案；2:满减方案；-1、3:会员方案]
                    if (weixDiscount != null && weixDiscount.getType() != null) {
                        // Discount type mapping: 0 clears dsid, dstype and member price type. Both
                        // -1 and 3 become dstype 3 and keep the request's member price type. 1 and
                        // 2 keep the request's dsid with member price type 0. Any other value
                        // leaves the request unchanged.
                        switch (weixDiscount.getType()) {
                            case 0: //无折扣
                                checkOutReq.setDsid(0);
                                checkOutReq.setDstype(0);
                                checkOutReq.setMemberpricetype(0);
                                break;
                            case -1:
                            case 3: //会员方案
                                checkOutReq.setDsid(weixDiscount.getDsid());
                                checkOutReq.setDstype(3);
                                checkOutReq.setMemberpricetype(weixDiscount.getMemberPriceType());
                                break;
                            case 1: //折扣方案
                                checkOutReq.setDsid(weixDiscount.getDsid());
                                checkOutReq.setDstype(1);
                                checkOutReq.setMemberpricetype(0);
                                break;
                            case 2: //满减方案
                                checkOutReq.setDsid(weixDiscount.getDsid());
                                checkOutReq.setDstype(2);
                                checkOutReq.setMemberpricetype(0);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }

            if (order_info != null && order_info.getOrder_promotion() != null && order_info.getOrder_promotion().size() > 0) {
                //线上营销相关的
                double discountSale = 0d;
                // Promotion amounts arrive in cents and are added up, then divided by 100. For
                // example, 150 and 250 give 400, so discountSale is 4.0. This block runs after the
                // discount switch and overrides it: dsid 0, dstype 4, member price type 0.
                for (WeixOrderPromotions p : order_info.getOrder_promotion()) {
                    Double money = p.getPromotion_discount_amount();
                    if (money != null) {
                        discountSale = ComputeUtil.add(discountSale, money);
                    }
                }
                checkOutReq.setDiscountSale(ComputeUtil.div(discountSale, 100));
                checkOutReq.setDsid(0);
                checkOutReq.setDstype(4);//营销方案
                checkOutReq.setMemberpricetype(0);
            }

            if (CollUtil.isNotEmpty(payCheckData.getCouponsused()) && OrderPlatformWebSocketServiceImpl.orderMode == 5) {
                // Only in orderMode 5 are coupon prices converted from cents, for example 1200 to
                // 12.0. This runs before the cpq_info conversion below, which builds beans only
                // when couponsused is empty. So beans built from dish numbers are never scaled.
                payCheckData.getCouponsused().forEach(c -> c.setPrice(PriceUtil.div(c.getPrice(), 100D)));
            }
            if (Utils.isListNull(payCheckData.getCouponsused()) && !Utils.isListNull(payCheckData.getCpq_info())) {
                //只下发菜品编号时，转换为菜品券列表
                List<CpqBean> cpqBeans = new ArrayList<>();
                // When only dish numbers are sent, each one becomes a CpqBean with only dishesno
                // set. Checkout then receives both the bean list and the raw dish-number list.
                payCheckData.getCpq_info().forEach(dishesNo -> {
                    CpqBean cpqBean = new CpqBean();
                    cpqBean.setDishesno(dishesNo);
                    cpqBeans.add(cpqBean);
                });
                payCheckData.setCouponsused(cpqBeans);
            }
            if(!Objects.isNull(payCheckData.getDiscountCoupon())){
                // A discount coupon passes its id, the dish numbers it covers and its discount
                // straight into the checkout request.
                checkOutReq.setExpandid(payCheckData.getDiscountCoupon().getCouponid());
                checkOutReq.setExpanddishs(payCheckData.getDiscountCoupon().getDiscountNos());
                checkOutReq.setExpanddiscount(payCheckData.getDiscountCoupon().getDiscount());
            }


            checkOutReq.setCpqList(payCheckData.getCpq_info());
            checkOutReq.setCouponsused(payCheckData.getCouponsused());
            //发票二维码，发票代码，开票单位纳税人识别码，不具有，直接置空，防止空指针
            checkOutReq.setInvoicecode("");
            checkOutReq.setQrcode("");
            checkOutReq.setNsrsbh("");

            //会员相关信息
            String memberPay = "1001;1002;1003;802;";
            // memberPay lists the member payment ids, each followed by ";".
            // assemblingMemberPayment strips the ones actually paid and adds zero-amount entries
            // for the rest. Setting it to null when there is no member info turns that step off.
            String memberNo = null;
            String memberName = null;
            String grade = null;
            String gradeName = null;
            String memberMobile = null;
            if (saulPayMemberInfo != null) {
                memberNo = saulPayMemberInfo.getCno();
                memberName = saulPayMemberInfo.getName();
                grade = saulPayMemberInfo.getGrade();
                gradeName = saulPayMemberInfo.getGrade_name();
                memberMobile = saulPayMemberInfo.getMemberphone();

                checkOutReq.setMemberno(memberNo);
                checkOutReq.setMembername(memberName);
                checkOutReq.setMembergrade(gradeName);
                checkOutReq.setMemberphone(memberMobile);
                // grade must be a numeric string. A null or non-numeric grade throws here, and the
                // outer catch releases the table and rethrows.
                checkOutReq.setMembertypeid(Integer.valueOf(grade));
            } else {
                memberPay = null;
            }

            double payTotalAmount = 0;
            String serialno = null;
            List<PaymentListReq> paymentListReqs = new ArrayList<>();
            /*
            存在会员支付时，移除wlife支付
            **/
            if (saulPayCheckInfos.stream().filter(i -> "credit".equals(i.getSource()) || "balance".equals(i.getSource())
                    || "coupon".equals(i.getSource()) || "product".equals(i.getSource())).count() > 0) {
                // If any of credit, balance, coupon or product is present, every wlife entry is
                // removed from the list. That way no wlife entry reaches the payment list or
                // payTotalAmount alongside them. Without those sources, wlife stays and maps to
                // 1001, the same id as credit.
                saulPayCheckInfos.removeAll(saulPayCheckInfos.stream().filter(i -> "wlife".equals(i.getSource())).collect(Collectors.toList()));
            }
            for (SaulPayCheckInfo saulPayCheckInfo : saulPayCheckInfos) {
                PaymentListReq paymentListReq = new PaymentListReq();
                int pmid = 0;
                // Maps each source name to a payment id. Unknown names fall back to the pmid sent
                // in the request. The id is then looked up in paymentDao; an id with no row makes
                // payment null, and the next line throws into the outer catch.
                switch (saulPayCheckInfo.getSource()) {
                    case "weixin":
                        pmid = 2;
                        break;
                    case "alipay":
                        pmid = 1;
                        break;
                    case "aomi":
                        pmid = 23;
                        break;
                    case "credit":
                        pmid = 1001;
                        break;
                    case "balance":
                        pmid = 1003;
                        break;
                    case "coupon":
                        pmid = 1002;
                        break;
                    case "product":
                        pmid = 802;
                        break;
                    case "wlife":
                        pmid = 1001;
                        break;
                    case "meituan":
                        pmid = 7;
                        break;
                    default:
                        pmid = saulPayCheckInfo.getPmid();
                        break;
                }
                paymentListReq.setPmid(pmid);
                Payment payment = paymentDao.get(paymentListReq.getPmid());
                paymentListReq.setPmname(payment.getPmname());
                paymentListReq.setPmtype(payment.getPmtype());
                paymentListReq.setPrice(saulPayCheckInfo.getAmount());
                paymentListReq.setSerialno(saulPayCheckInfo.getSerilNo());
                // Only entries whose payment type is 2 set serialno. The last such entry wins, and
                // its serial is copied onto the filler member payments built in
                // assemblingMemberPayment.
                if (paymentListReq.getPmtype() == 2) {
                    serialno = saulPayCheckInfo.getSerilNo();
                }
                // Above orderMode 3 every entry gets passages 3. Otherwise the request's value is
                // used, or 0 when it is absent.
                if (OrderPlatformWebSocketServiceImpl.orderMode > 3) {
                    paymentListReq.setPassages(3);
                } else {
                    paymentListReq.setPassages(saulPayCheckInfo.getPassages() == null ? 0 : saulPayCheckInfo.getPassages());
                }
                paymentListReq.setPaysubchannel(saulPayCheckInfo.getPaySubChannel());
                //会员相关支付需要把会员号、手机号等传入
                if ("credit".equals(saulPayCheckInfo.getSource()) || "balance".equals(saulPayCheckInfo.getSource())
                        || "coupon".equals(saulPayCheckInfo.getSource()) || "wlife".equals(saulPayCheckInfo.getSource())
                        || "product".equals(saulPayCheckInfo.getSource())) {
                    // Member-type sources read saulPayMemberInfo directly. This requires the wlife
                    // block in the request whenever credit, balance, coupon, wlife or product is
                    // paid. Only the type id is guarded, defaulting to 0.
                    paymentListReq.setMemberno(saulPayMemberInfo.getCno());
                    paymentListReq.setMembername(saulPayMemberInfo.getName());
                    paymentListReq.setMembergrade(saulPayMemberInfo.getGrade_name());
                    paymentListReq.setMembertypeid(saulPayMemberInfo != null && saulPayMemberInfo.getGrade() != null
                            ? Integer.valueOf(saulPayMemberInfo.getGrade()) : 0);
                    paymentListReq.setMemberphone(saulPayMemberInfo.getMemberphone());
                }
                // storedpay, storedsalepay and freepay start at 0. Each branch below sets only
                // what its payment id uses.
                paymentListReq.setStoredpay(0);
                paymentListReq.setStoredsalepay(0);
                paymentListReq.setFreepay(0);
                // storedpay is in cents. From orderMode 4 up, ids 1, 2 and 23 use amount×100 cast
                // to int, so 12.34 gives 1234. Below that, id 1 uses receipt_amount×100, and ids 2
                // and 23 use the request's storepay as sent. Ids 802 and 1002 take the sale-money
                // fields from orderMode 4 up and storepay below it, with null read as 0.
                switch (payment.getPmid()) {
                    case 1:
                        if (OrderPlatformWebSocketServiceImpl.orderMode >= 4) {
                            paymentListReq.setStoredpay((int) ComputeUtil.mul(saulPayCheckInfo.getAmount(), 100));
                            paymentListReq.setPmid(payment.getPmid());
                        } else {
                            if (saulPayCheckInfo.getReceipt_amount() != null) {
                                paymentListReq.setStoredpay((int) ComputeUtil.mul(saulPayCheckInfo.getReceipt_amount(), 100));
                            }
                        }
                        break;
                    case 2:
                        if (OrderPlatformWebSocketServiceImpl.orderMode >= 4) {
                            paymentListReq.setStoredpay((int) ComputeUtil.mul(saulPayCheckInfo.getAmount(), 100));
                            paymentListReq.setPmid(payment.getPmid());
                        } else {
                            paymentListReq.setStoredpay(saulPayCheckInfo.getStorepay());
                        }
                        break;
                    case 23:
                        if (OrderPlatformWebSocketServiceImpl.orderMode >= 4) {
                            paymentListReq.setStoredpay((int) ComputeUtil.mul(saulPayCheckInfo.getAmount(), 100));
                            paymentListReq.setPmid(payment.getPmid());
                        } else {
                            paymentListReq.setStoredpay(saulPayCheckInfo.getStorepay());
                        }
                        break;
                    case 802:
                        if (OrderPlatformWebSocketServiceImpl.orderMode >= 4) {
                            paymentListReq.setStoredpay(saulPayCheckInfo.getSale_dish_money() == null ? 0 : saulPayCheckInfo.getSale_dish_money());
                        } else {
                            paymentListReq.setStoredpay(saulPayCheckInfo.getStorepay() == null ? 0 : saulPayCheckInfo.getStorepay());
                        }
                        break;
                    case 7:
                        //美团券：记录券信息与核销时间
                        paymentListReq.setChecktime(saulPayCheckInfo.getCheck_time());
                        paymentListReq.setCouponId(saulPayCheckInfo.getCoupon_id());
                        paymentListReq.setCouponName(saulPayCheckInfo.getCoupon_name());
                        // Ids 7 and 1003 ignore orderMode. Id 7 records coupon id, name and check
                        // time, takes buyer_pay_amount×100 as storedpay, and marks check source 3.
                        paymentListReq.setStoredpay((int) ComputeUtil.mul(saulPayCheckInfo.getBuyer_pay_amount(), 100));
                        paymentListReq.setChecksource(3);
                        break;
                    case 1002:
                        if (OrderPlatformWebSocketServiceImpl.orderMode >= 4) {
                            paymentListReq.setStoredpay(saulPayCheckInfo.getSale_deno_money() == null ? 0 : saulPayCheckInfo.getSale_deno_money());
                        } else {
                            paymentListReq.setStoredpay(saulPayCheckInfo.getStorepay() == null ? 0 : saulPayCheckInfo.getStorepay());
                        }
                        break;
                    case 1003:
                        // Balance payments split into the charged total and the real cash part.
                        // For example, amount 100.0 gives storedpay 10000. With storepay 8000,
                        // storedsalepay is 8000 and freepay is 10000 − 8000 = 2000.
                        paymentListReq.setStoredpay((int) ComputeUtil.mul(saulPayCheckInfo.getAmount(), 100));
                        paymentListReq.setStoredsalepay(saulPayCheckInfo.getStorepay());
                        //赠送金额=总额-实际
                        paymentListReq.setFreepay(paymentListReq.getStoredpay() - paymentListReq.getStoredsalepay());
                        break;
                    default:
                        paymentListReq.setStoredpay(saulPayCheckInfo.getStorepay() == null ? 0 : saulPayCheckInfo.getStorepay());
                        break;
                }
                paymentListReq.setBuluflag(0);
                paymentListReqs.add(paymentListReq);
                // The total is in yuan and includes every entry left after the wlife filter,
                // member payments too. doWrongPayBill compares it with the bill's totalconsume.
                payTotalAmount = ComputeUtil.add(payTotalAmount, saulPayCheckInfo.getAmount());
            }
            // Channel 2 from orderMode 4 up, otherwise 3. This uses the same orderMode threshold
            // as the storedpay branches above.
            if (OrderPlatformWebSocketServiceImpl.orderMode >= 4) {
                checkOutReq.setChannels(2);
            } else {
                checkOutReq.setChannels(3);
            }

            //用账单已有的支付记录补全券等信息
            if (!StringUtils.isEmpty(billlist.getBillid())) {
                // Coupon details already stored on the bill are copied back onto matching request
                // entries. Id 7 copies only when some request entry with the same serial has a
                // blank couponId, and then fills every id-7 entry with that serial. Every stored
                // id-803 row overwrites the gz fields of all 803 entries, so the last row wins. Id
                // 26 matches by serial and forces check source 1.
                List<PaymentListReq> paymentListReqList = paymentListReqs.stream().filter(paymentListReq1 -> paymentListReq1.getPmid() == 7).collect(Collectors.toList());
                List<PaymentListReq> payList = billpayDao.getPaymentlistByBillid(billlist.getBillid());
                for (PaymentListReq paymentListReq : payList) {
                    if (paymentListReq.getPmid() == 7 && paymentListReqList.stream().filter(paymentListReq11 -> Objects.equals(paymentListReq11.getSerialno(), paymentListReq.getSerialno()) && org.apache.commons.lang.StringUtils.isBlank(paymentListReq11.getCouponId())).collect(Collectors.toList()).size() > 0) {
                        paymentListReqs.stream().filter(paymentListReq1 -> paymentListReq1.getPmid() == 7 && Objects.equals(paymentListReq1.getSerialno(), paymentListReq.getSerialno())).forEach(paymentListReq11 -> {
                            paymentListReq11.setCouponId(paymentListReq.getCouponId());
                            paymentListReq11.setCouponName(paymentListReq.getCouponName());
                            paymentListReq11.setChecktime(paymentListReq.getChecktime());
                            paymentListReq11.setChecksource(paymentListReq.getChecksource());
                            paymentListReq11.setOriginalamount(paymentListReq.getOriginalamount());
                            paymentListReq11.setSerialno(paymentListReq.getSerialno());
                            paymentListReq11.setSerialid(paymentListReq.getSerialid());
                        });
                    }
                    if (paymentListReq.getPmid() == 803) {
                        paymentListReqs.stream().filter(paymentListReq1 -> paymentListReq1.getPmid() == 803).forEach(paymentListReq11 -> {
                            paymentListReq11.setGzcompany(paymentListReq.getGzcompany());
                            paymentListReq11.setGzcustom(paymentListReq.getGzcustom());
                            paymentListReq11.setGzphone(paymentListReq.getGzphone());
                        });
                    }
                    if (paymentListReq.getPmid() == 26) {
                        paymentListReqs.stream().filter(paymentListReq11 -> paymentListReq11.getPmid() == 26 && Objects.equals(paymentListReq.getSerialno(), paymentListReq11.getSerialno())).forEach(paymentListReq11 -> {
                            paymentListReq11.setSerialid(paymentListReq.getSerialid());
                            paymentListReq11.setCouponId(paymentListReq.getCouponId());
                            paymentListReq11.setCouponName(paymentListReq.getCouponName());
                            paymentListReq11.setCouponAmount(paymentListReq.getCouponAmount());
                            paymentListReq11.setBuluflag(paymentListReq.getBuluflag());
                            paymentListReq11.setOriginalamount(paymentListReq.getOriginalamount());
                            paymentListReq11.setChecktime(paymentListReq.getChecktime());
                            paymentListReq11.setStoredpay(paymentListReq.getStoredpay());
                            paymentListReq11.setDporderid(paymentListReq.getDporderid());
                            paymentListReq11.setChecksource(1);
                        });
                    }

                }
            }

            // Runs after the copy-back so the filler entries are not affected by it. It appends to
            // the same list that setPaymentlist hands to checkout next.
            assemblingMemberPayment(serialno, billlist, memberPay, memberNo, memberName, grade, gradeName, memberMobile, paymentListReqs);
            logger.info("封装好的Paymentlist：" + JSON.toJSONString(paymentListReqs));

            checkOutReq.setPaymentlist(paymentListReqs);
            checkOutReq.setAmount(payTotalAmount);
            checkOutReq.setFastfoodno(billlist.getFastfoodno());
            checkOutReq.setNotype(billlist.getNotype());
            // 订单来源为6时，写入就餐时间
            String dinningTime = order_info != null && order_info.getSource() != null && "6".equals(order_info.getSource()) ? (order_info != null ? order_info.getDiningTime() : "") : "";
            // The dining time is sent only when the online order's source is the string "6".
            // Otherwise it is an empty string.
            checkOutReq.setDinningTime(dinningTime);
            // The wlife balance arrives in cents, so 12345 becomes 123.45. It is 0.0 without wlife
            // info or with a null balance.
            if (saulPayCheck.getWlife() != null) {
                checkOutReq.setReservebalance(saulPayCheck.getWlife().getBalance() == null ? 0.0 : ComputeUtil.div(saulPayCheck.getWlife().getBalance(), 100));
            } else {
                checkOutReq.setReservebalance(0.0);
            }


            Organizations organizations =  cacheService.getOrganizations();
            int invoiceautomaticcheck = organizations.getInvoiceautomaticcheck();
            // When the organisation's automatic invoice check is 0, the invoice flag is 1. For any
            // other value it is 0.
            checkOutReq.setInvoiceflag(invoiceautomaticcheck == 0 ? 1 : 0);

            // Source 2 settles without the amount check. For other sources, doWrongPayBill may
            // already have saved an error record, marked the table and sent alerts before
            // returning false.
            if(source == 2 || doWrongPayBill(checkOutReq, billlist, table)){
                // The shift for operator "-999" is opened before checkout. Usage flag 3 holds the
                // table while checkOut runs. Both the failure and the success path reset it to 0.
                wxUserShiftInit();
                setTableUsing(table, 3);
                checkOutReq.setChangeprice(payCheckData.getChangeAmountNew());
                logger.info("标准版小程序结账，小程序入参checkOutReq：" + JSON.toJSONString(checkOutReq));
                Map<String, Object> map = checkOutService.checkOut(checkOutReq);
                // A non-"0" code is logged through the language dictionary. In orderMode 3 the
                // cloud is told asynchronously. The caller gets code "1" and can retry.
                if (!"0".equals(map.get("code"))) {
                    logger.info("线上点餐，结账结果" + JSON.toJSONString(languageDicService.messageSourceUtil(null, map)));
                    logger.info(table.getTableno() + "桌台结账失败" + JsonParse.toJson(languageDicService.messageSourceUtil("", map)));
                    if (OrderPlatformWebSocketServiceImpl.orderMode == 3) {
                        sayToWeixCloud(billlist.getOutorderid(), billlist.getBillno());
                    }
                    setTableUsing(table,0);
                    resultMap.put("code", "1");
                    resultMap.put("msg",table.getTableno() + "桌台结账失败，请重试");
                    return resultMap;
                }
                if (source == 1 || source == 3) {
                    try {
                        // The message has the form "weixOrder.checkOut;<tableno>;<random UUID>". A
                        // publishing error is only logged and does not turn the settled bill into
                        // a failure.
                        String msgBatch = IdUtil.randomUUID();
                        String msg = "weixOrder.checkOut;" + table.getTableno() + ";" + msgBatch;
                        //发送结账成功mq消息
                        MqPublisher.sendMessage(msg);
                    }catch (Exception e){
                        logger.info(e.getMessage() + "发送微信结账成功提醒UDP消息发送失败");
                    }

                }
                logger.info("线上支付---支付结果" + map);
                setTableUsing(table,0);
                resultMap.put("code","0");
                resultMap.put("msg", table.getTableno() + "桌台结账成功");
                // identify is the bill's outside order id, oid is the internal bill id, and
                // fastFoodNo is whatever checkOut returned under that key.
                resultMap.put("identify", billlist.getOutorderid());
                resultMap.put("fastFoodNo", map.get("fastFoodNo"));
                resultMap.put("oid", billlist.getBillid());
                return resultMap;
            }else{
                // This record goes only into the response, for the POS dialog; it is not saved
                // here. doWrongPayBill has already saved its own record if none existed. meetmoney
                // here is the bill total, while the saved record may hold a recomputed total.
                CloudWrongBill cloudWrongBill = new CloudWrongBill();
                cloudWrongBill.setBillid(billlist.getBillid());
                cloudWrongBill.setPayinfo(JSON.toJSONString(checkOutReq.getPaymentlist()).replace(" ", "").trim());
                cloudWrongBill.setTableno(table.getTableno());
                cloudWrongBill.setTablename(table.getTablename());
                cloudWrongBill.setMeetmoney(billlist.getTotalconsume());
                cloudWrongBill.setReceivemoney(checkOutReq.getAmount());
                resultMap.put("code", "10001");
                resultMap.put("msg", table.getTableno() + "桌台结账金额异常");
                logger.info("结账金额异常，返回pos弹框用------>" + JSON.toJSONString(cloudWrongBill));
                resultMap.put("list", cloudWrongBill);
                return resultMap;
            }

        } catch (Exception e) {
            // Runs for any failure after the bill lookup, including a bad grade, an unknown
            // payment id or a missing member block. The table is released, and in orderMode 3 the
            // cloud is told, before rethrowing.
            setTableUsing(table, 0);
            logger.info("线上支付---------结账清台失败" + checkJson);
            logger.info(e.getMessage(), e);

            if (OrderPlatformWebSocketServiceImpl.orderMode == 3) {
                sayToWeixCloud(billlist.getOutorderid(), billlist.getBillno());
            }

            throw new RuntimeException();
        }
    }

    private void assemblingMemberPayment(String serialno, Billlist billlist, String memberPay, String memberNo, String memberName, String grade, String gradeName, String memberMobile, List<PaymentListReq> paymentListReqs) {
        //会员结账时，补全未使用的会员支付方式(金额为0)
        if (!org.springframework.util.StringUtils.isEmpty(memberPay)) {
            // Entries of payment type 2 remove their ids from memberPay. For example, a paid 1003
            // turns "1001;1002;1003;802;" into "1001;1002;802;". Each remaining id that exists
            // among all payments then gets a zero-amount entry with passages 3, fanjieflag 1 and
            // the last type-2 serial.
            for (PaymentListReq paymentListReq : paymentListReqs) {
                if (paymentListReq.getPmtype() != 2) continue;
                String pmid = String.valueOf(paymentListReq.getPmid());

                if (memberPay.indexOf(pmid) > -1) {
                    memberPay = memberPay.replace(pmid + ";", "");
                }
            }
            List<Payment> payments = paymentDao.getAll();

            for (String str : memberPay.split(";")) {
                if (!org.springframework.util.StringUtils.isEmpty(str)) {
                    for (Payment payment : payments) {
                        if (Integer.valueOf(str).intValue() == payment.getPmid()) {
                            PaymentListReq paymentListReq = new PaymentListReq();
                            paymentListReq.setBillid(billlist.getBillid());
                            paymentListReq.setOgnid(billlist.getOgnid());
                            paymentListReq.setPmid(payment.getPmid());
                            paymentListReq.setPmtype(payment.getPmtype());
                            paymentListReq.setPmname(payment.getPmname());
                            paymentListReq.setPrice(0.0);
                            paymentListReq.setOriginalamount(0.0);
                            paymentListReq.setStoredpay(0);
                            paymentListReq.setStoredsalepay(0);
                            paymentListReq.setMemberno(memberNo);
                            paymentListReq.setMembername(memberName);
                            paymentListReq.setMembergrade(gradeName);
                            paymentListReq.setMembertypeid(Integer.valueOf(grade));
                            paymentListReq.setMemberphone(memberMobile);
                            paymentListReq.setInvoiceprice(0);
                            paymentListReq.setFanjieflag(1);
                            paymentListReq.setBuluflag(0);
                            paymentListReq.setCouponAmount(paymentListReq.getCouponAmount() == null ? 0 : paymentListReq.getCouponAmount());
                            paymentListReq.setDporderid("");
                            paymentListReq.setPassages(3);
                            paymentListReq.setSerialno(serialno);
                            paymentListReqs.add(paymentListReq);
                        }
                    }
                }
            }
        }
    }

    //用UDP全网段广播发送
    private void notifyByUdp(String msg) {
        Thread t = new Thread(() -> {
            try {
                for (int i = 0; i < 3; i++) {
                    logger.info("-----------发送微信结账成功提醒第" + (i+1) + "次Start-----------");
                    DatagramSocket ds = new DatagramSocket();
                    byte[] buf = msg.getBytes(StandardCharsets.UTF_8);
                    DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ConfUtil.getString("udp.notice.host", "127.0.0.1")), Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060")));
                    ds.send(dp);
                    ds.close();
                    logger.info("-----------发送微信结账成功提醒第" + (i+1) + "次End-----------");
                }
            }catch (Exception e){
                logger.info("发送微信结账成功提醒失败");
            }
        });
        t.start();

    }

    /**
     * 小程序获取发票信息
     */
    @Override
    public WxInvoiceResp wxOrderInvoice(String outorderid) {
        // Status 0 with a URL means an invoice exists or was just issued. Status 1 means the
        // invoiceable amount is zero. Status 2 means any other failure, with a reason. A bill
        // already flagged as invoiced with a stored QR code is returned without calling
        // billInvoice again.
        WxInvoiceResp wxInvoiceResp = new WxInvoiceResp();
        wxInvoiceResp.setStatus(0);
        wxInvoiceResp.setFail_reason("");
        wxInvoiceResp.setUrl("");
        Bill bill = billDao.getByOutOrderid(outorderid);
        if (bill == null) {
            wxInvoiceResp.setStatus(2);
            wxInvoiceResp.setFail_reason("收银不存在此订单");
            return wxInvoiceResp;
        }
        if (bill.getInvoiceflag() == 1 && !StringUtils.isEmpty(bill.getQrcode())) {
            wxInvoiceResp.setUrl(bill.getQrcode());
            return wxInvoiceResp;
        }
        //开发票
        Map<String, Object> resMap = billlistService.billInvoice(null, bill, 0, null, 0);
        if (Objects.equals(resMap.get("code"), "0")) {
            // The URL is read from the same Bill object that was passed to billInvoice.
            wxInvoiceResp.setUrl(bill.getQrcode());
        } else {
            //取多语言msg的key，用来判断可开发票额为0的情况
            String msg = "";
            try {
                // msg is a language map, and its first key identifies the error. Only that exact
                // key is treated as a zero invoiceable amount. Any other key, or a parse failure,
                // goes to the translated status-2 path.
                msg = ((Map<String, Object>) resMap.get("msg")).keySet().iterator().next().toString();
            } catch (Exception e) {
                logger.info("微信点餐开票，返回值msg多语言解析失败");
            }
            if (Objects.equals(msg, "Insufficientamountofinvoiced,invoicedamount:0!")) {
                wxInvoiceResp.setStatus(1);
                wxInvoiceResp.setFail_reason("可开发票额为0");
            } else {
                resMap= languageDicService.messageSourceUtil("",resMap);
                wxInvoiceResp.setStatus(2);
                wxInvoiceResp.setFail_reason(resMap.get("msg").toString());
            }
        }
        return wxInvoiceResp;
    }

    //处理微信支付异常账单问题
    boolean doWrongPayBill(CheckOutReq checkOutReq, Billlist billlist, Table table){
        // Returns true when the paid amount covers the bill total, or when repricing with the
        // request's discount brings the total down to the paid amount or below. Repricing runs
        // when dsid, dstype or member price type differ from the bill, when the member price type
        // is 3, or when the shortfall is under 1. For a bill of 100, a payment of 99.5 reprices; a
        // payment of 80 with the same discount does not, and is recorded as an error.
        double storeTotal = 0;
        logger.info("订单提交支付金额：" + checkOutReq.getAmount() + ";订单应支付金额：" + billlist.getTotalconsume());
        if (checkOutReq.getAmount() < billlist.getTotalconsume()) {
            storeTotal = billlist.getTotalconsume();
            logger.info("****************线上点餐结账金额与订单应付金额不符******************");
            checkOutReq.setDsid(checkOutReq.getDsid());
            checkOutReq.setDstype(checkOutReq.getDstype());
            checkOutReq.setMemberpricetype(checkOutReq.getMemberpricetype());
            //优惠信息与账单不一致或差额小于1元时，按入参优惠重新计算应付金额
            if (!Objects.equals(checkOutReq.getDsid(), billlist.getDsid()) || !Objects.equals(checkOutReq.getDstype(), billlist.getDstype())
                    || !Objects.equals(checkOutReq.getMemberpricetype(), billlist.getMemberpricetype()) || checkOutReq.getMemberpricetype() == 3
                    || ComputeUtil.sub(billlist.getTotalconsume(), checkOutReq.getAmount()) < 1) {
                // The recomputed total replaces the bill total as the amount due. If the payment
                // still falls short, that recomputed figure is what the error record stores.
                BillPriceBean billPriceBean = billPriceService.getBillPay(0, 0, table, billlist, billdetailedlistDao.getByBillid(billlist.getBillid()), null, checkOutReq.getDsid(), 2, checkOutReq.getDstype(), checkOutReq.getCouponsused(), checkOutReq.getMemberpricetype(), 0, checkOutReq.getMembergrade(), checkOutReq.getReservebalance(), 0, "history", null, 0.0, null, 0,0D,null);
                storeTotal = billPriceBean.getTotalConsume();
                if (checkOutReq.getAmount() >= billPriceBean.getTotalConsume()) {
                    logger.info("****************线上点餐结账金额与订单应付金额不符，折扣不符，执行线上折扣方案后，订单金额支持清台******************");
                    return true;
                }
            }
            // At most one validatetype-1 record is written per bill. A later short payment for the
            // same bill returns false without a new record, table change or alert.
            if (cloudWrongBillDao.findWrongBillInfo(billlist.getBillid(), 1) == null) {
                CloudWrongBill cloudWrongBill = new CloudWrongBill();
                cloudWrongBill.setBillid(billlist.getBillid());
                String payinfo = JSON.toJSONString(checkOutReq.getPaymentlist()).replace(" ", "").trim();
                logger.info("cloudWrongBill保存数据中的payinfo====[" + payinfo + "]====长度：" + payinfo.length());
                cloudWrongBill.setPayinfo(payinfo);
                cloudWrongBill.setTableno(table.getTableno());
                cloudWrongBill.setMeetmoney(storeTotal);
                cloudWrongBill.setReceivemoney(checkOutReq.getAmount());
                logger.info(JSON.toJSONString(cloudWrongBill));
                cloudWrongBill.setStatus(0);
                cloudWrongBill.setValidatetype(1);
                cloudWrongBillDao.insertWrongBillInfo(cloudWrongBill);
                //把异常账单的桌台状态设置为异常
                table.setIslock(0);
                // The table is unlocked but flagged as in error, and saved at once. This happens
                // outside the checkout that follows a true result.
                table.setIserror(1);
                tableDao.update(table);
                //发送异常订单提醒消息
                try {
                    // The alert has the form "weixOrder.payError;<tableno>;<due>;<paid>;<UUID>".
                    // It is published once and then sent three times by UDP to the configured
                    // notice host and port. An exception stops the remaining sends and is only
                    // logged.
                    String msgBatch = IdUtil.randomUUID();
                    String msg = "weixOrder.payError;" + table.getTableno() + ";" + storeTotal + ";" + checkOutReq.getAmount() + ";" + msgBatch;
                    MqPublisher.sendMessage(msg);
                    for (int i = 0; i < 3; i++) {
                        logger.info("-----------发送线上支付异常订单提醒第" + (i+1) + "次Start-----------");
                        try (DatagramSocket ds = new DatagramSocket()) {
                            byte[] buf = msg.getBytes("utf-8");
                            DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ConfUtil.getString("udp.notice.host", "127.0.0.1")), Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060")));
                            ds.send(dp);
                            ds.close();
                        }
                        logger.info("-----------发送线上支付异常订单提醒第" + (i+1) + "次End-----------");
                    }
                } catch (Exception e) {
                    logger.info(e.getMessage() + "线上支付异常订单UDP消息发送失败");
                }
            }
            return false;
        }
        return true;
    }

    /**
     * 查找待处理的异常订单信息
     */
    public Map<String,Object> findWrongWeixOrder(Map<String, Object> reqMap){
        // billid is required. validatetype defaults to 1 when absent. The reply code is "1" when
        // no record exists, "4021" for any record found with validatetype 2, and "0" otherwise.
        // msg carries the language key with a null value.
        String billid = reqMap.get("billid").toString();
        int validatetype = reqMap.get("validatetype") == null ? 1 : Integer.parseInt(reqMap.get("validatetype").toString());
        CloudWrongBill cloudWrongBill = cloudWrongBillDao.findWrongBillInfo(billid, validatetype);
        Map<String,Object> resultMap = new HashedMap();
        if(cloudWrongBill == null){
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap(){
                {put("Noerrordata", null);}
            });
            resultMap.put("list", cloudWrongBill);
            return resultMap;
        } else  if(validatetype == 2){
            resultMap.put("code", "4021");
            resultMap.put("msg", new HashedMap(){
                {put("Thedetailedinformationofonlineandofflineordersisinconsistent", null);}
            });
            resultMap.put("list", cloudWrongBill);
            return resultMap;
        } else {
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap(){
                {put("Successfuloperation!", null);}
            });
            resultMap.put("list", cloudWrongBill);
            return resultMap;
        }

    }



    /**
     * 设置重复支付
     */
    private void setRepeatPay( Billlist billlist, Table table, SaulPayCheck saulPayCheck) {
        // The whole parsed check request is stored as JSON, together with the bill, table and the
        // carry-over date from getDate(1).
        SaulPayRepeat saulPayRepeat = new SaulPayRepeat();
        saulPayRepeat.setBillid(billlist.getBillid());
        saulPayRepeat.setBillno(billlist.getBillno());
        saulPayRepeat.setPaydate(carryOverDateService.getDate(1));
        saulPayRepeat.setTableno(table.getTableno());
        saulPayRepeat.setPayinfo(JSON.toJSONString(saulPayCheck));
        saulPayRepeatDao.setRepeatPay(saulPayRepeat);
    }

    /**
     * The Thread object is only used as a Runnable. The pool runs its body on one of its own
     * threads, so checkSayCloud never blocks the caller.
     */
    void sayToWeixCloud(String outOrderid,String  billno) {
        threadPoolTaskExecutor.execute(new Thread(() -> {
            weixOrderService.checkSayCloud(1, 1, outOrderid, 0D, billno);
        }));
    }

    /**
     * Looks up operator "-999", then opens a shift for the cached organisation on the carry-over
     * date from getDate(2). checkBill runs this before every checkout.
     */
    private void wxUserShiftInit() {
        String shiftDate = carryOverDateService.getDate(2);
        userInfoService.getByEpnoOrPhone("-999");
        Organizations organizations = cacheService.getOrganizations();
        billshiftService.openShift(organizations, shiftDate);
    }

    /**
     * 设置桌台占用状态，快餐台不处理
     */
    private void setTableUsing(Table table, int type) {
        // Does nothing for the fast-food table "0000". Other tables get a usage record for
        // operator "-999" with the given flag; this class uses 0 to release and 3 while checkout
        // runs.
        if ("0000".equals(table.getTableno())) return;
        BilltableusingReq billtableusingReq = new BilltableusingReq();
        billtableusingReq.setTableno(table.getTableno());
        billtableusingReq.setGroup("");
        billtableusingReq.setUseepno("-999");
        billtableusingReq.setComputername("扫付");
        billtableusingReq.setUseflag(type);

        billtableusingService.billTableUsing(billtableusingReq);
    }



    /**
     * orderStatus must be numeric. Any positive value except 4 is priced. The best plan, or dsid
     * -1 when none is found, is applied through billPre. The order is then rebuilt from the stored
     * bill by getConculateOrder. Any other status gives a placeholder with outorderid "0" and zero
     * prices. The table name is shown when it is not empty, otherwise the table number.
     */
    private SaulPayOrder getSaulPayOrder(String orderStatus, Table table, Billlist billlist, SaulPayPull saulPayPull) throws Exception {
        SaulPayOrder saulPayOrder = new SaulPayOrder();
        if (Integer.parseInt(orderStatus) > 0 && Integer.parseInt(orderStatus) != 4) {
            //桌台有实际订单，选取最佳方案进行预结
            BestMarket bestMap = getBestMarket(1, saulPayPull, table, billlist,null);
            if (bestMap != null) {
                logger.info("----->扫付进行预结.." + JSON.toJSONString(bestMap));
                billPre(table, billlist, saulPayPull, bestMap.getDsId(), bestMap.getDsType(), bestMap.getMemberPriceType());
                logger.info("----->扫付进行完成");
            } else {
                logger.info("----->扫付进行预结..无优惠方案");
                billPre(table, billlist, saulPayPull, -1, 0, 0);
                logger.info("----->扫付进行完成");
            }
            saulPayOrder = getConculateOrder(billlist.getBillid(), table);
        } else {
            saulPayOrder.setOutorderid("0");
            saulPayOrder.setTablenumber(table.getTablename() != null && !"".equals(table.getTablename()) ? table.getTablename() : table.getTableno());
            saulPayOrder.setTablesno(table.getTableno());
            saulPayOrder.setOrderstatus(orderStatus);
            saulPayOrder.setTotalprice(0d);
            saulPayOrder.setRealprice(0d);
        }
        return saulPayOrder;
    }

    /**
     * 根据入参获取最优方案
     *
     * @param platetype          点餐平台
     * @param saulPayPull        扫付请求
     * @param billdetailedlists  明细，没传则查询
     */
    @Override
    public BestMarket getBestMarket(int platetype, SaulPayPull saulPayPull, Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists) {
        //储值推荐模式
        boolean isChargeAdvice = Objects.equals(3, saulPayPull.getCharge_mode())
                || Objects.equals(4, saulPayPull.getCharge_mode());
        // On the fast-food table, details are never loaded here and weixPreFlag stays 0. Both the
        // bill and the pull request must be non-null, since their fields are read without checks.
        boolean isFastFoodTable = "0000".equals(table.getTableno());
        boolean cpqFlag = false;
        boolean djqFlag = false;
        double enablePrice = 0D;
        // Null coupon or payment-id lists become empty lists, so the stream and exclusion checks
        // below need no null checks.
        List<WeixCoupons> weixCoupons = Optional.ofNullable(saulPayPull.getCoupons()).orElseGet(ArrayList::new);
        List<Integer> pmids = saulPayPull.getPmids() == null ? new ArrayList<>() : saulPayPull.getPmids();
        List<CpqBean> cpqBeans = new ArrayList<>();
        String msg = "账单id：" + billlist.getBillid() + " ，";
        // Coupons count only when wxdctype is 0. Otherwise both coupon flags stay false, the
        // enable amount stays 0 and no dish coupons are built.
        if (OrderPlatformWebSocketServiceImpl.wxdctype == 0) {
            logger.info(msg + "客户要使用的券列表----：" + JSON.toJSONString(weixCoupons));
            //记录代金券
            djqFlag = weixCoupons.stream().anyMatch(i -> i.getType() == 1);
            // 记录菜品券
            cpqFlag = weixCoupons.stream().anyMatch(i -> i.getType() == 2);
            // 记录券中最大的启用金额
            enablePrice = weixCoupons.stream().map(WeixCoupons::getEnable_amount).filter(a -> a != null && a > 0).max(Comparator.comparingDouble(d -> d)).orElse(0D);
            // Takes the largest positive enable amount among the coupons. For example, 50 and 100
            // give 100, and getBillPay then drops any plan whose total falls below 100.
            logger.info(msg + "使用券中最大的启用限额为----[" + "]" + enablePrice);
            // 菜品券转为CpqBean
            weixCoupons.stream().filter(i -> i.getType() == 2).forEach(z -> {
                // Each type-2 coupon is copied field by field into a CpqBean. Only properties with
                // matching names carry over.
                CpqBean cpqBean = new CpqBean();
                BeanUtils.copyProperties(z, cpqBean);
                cpqBeans.add(cpqBean);
            });
        }
        logger.info(msg + "客户要使用的支付方式id>>>>>>>>>>>" + JSON.toJSONString(pmids));
        logger.info(msg + "客户要使用的折扣券[使用折扣券后，不允许使用满减营销]----：" + JSON.toJSONString(saulPayPull.getDiscountCoupon()));
        logger.info(msg + "开始选取最佳优惠方案..");
        // 本地预结的最优方案信息
        BestMarket local = getLocalDiscount(billlist, saulPayPull, djqFlag, cpqFlag, pmids);

        //预结菜品
        int weixPreFlag = !isFastFoodTable && billdetailedlists != null ? 1 : 0;
        // weixPreFlag is 1 only when the caller supplied details for a normal table. Otherwise
        // details are loaded from the print service and the flag stays 0.
        if (!isFastFoodTable && billdetailedlists == null)
            billdetailedlists = printService.getBilldetailedlist(billlist.getBillid(), 0, 1, 0, null, null);

        //使用菜品券时，重置明细的菜品券标记
        if (cpqBeans.size() > 0) {
            // The dish-coupon mark on each detail is reset before pricing whenever dish coupons
            // will be applied.
            removeDetailDjq(billdetailedlists);
        }

        //方案查询条件
        Organizations organizations =  cacheService.getOrganizations();
        // guestflag is 2 without a member number and 3 with one. guestno is the member grade, and
        // rtid comes from the table. The same map filters all three plan queries.
        Map<String,Object> map = new HashMap<>();
        map.put("ognid",organizations.getOgnid());
        map.put("guestflag", StringUtils.isEmpty(saulPayPull.getCno()) ? 2 : 3);
        map.put("guestno",saulPayPull.getGrade());
        map.put("platetype", platetype);
        map.put("rtid", table.getRtid());

        if (isChargeAdvice)
            logger.info(msg + "小程序计算模式：智能推荐储值(微信支付按照原价支付，不享受任何营销方案，储值支付只享受会员价营销。其他营销均不参与)");

        // 若使用折扣券
        if (saulPayPull.getDiscountCoupon() != null)
            logger.info(msg + "若使用折扣券，只允许使用会员营销");

        // 折扣方案
        boolean discountFlag = platetype == 1
                && !isChargeAdvice
                && saulPayPull.getDiscountCoupon() == null;
        // Discount plans are queried only for platetype 1 without charge-advice mode and without a
        // discount coupon. Full-reduction plans drop only the platetype condition. Member plans
        // are queried in every case.
        List<ActivityList> discountActivities = getDiscountActivities(billlist, map, discountFlag, cpqFlag, djqFlag, pmids);

        // 满减营销方案
        boolean marketingFlag = !isChargeAdvice && saulPayPull.getDiscountCoupon() == null;
        List<ActivityList> marketingActivities = getMarketingActivities(billlist, map, marketingFlag, cpqFlag, djqFlag, pmids);

        // 会员营销方案
        List<ActivityList> memberActivities = getMemberActivities(billlist, map, cpqFlag, djqFlag, pmids);

        // Each candidate plan is priced on its own by calculateByActivities. A null result means
        // the plan does not apply and is filtered out below.
        List<Billdetailedlist> finalBillDetailedList = billdetailedlists;
        double finalEnablePrice = enablePrice;
        List<BestMarket> bestMarkets = Stream.of(discountActivities, marketingActivities, memberActivities)
                .flatMap(Collection<ActivityList>::stream)
                .map(a -> calculateByActivities(table, billlist, finalBillDetailedList, a, saulPayPull, cpqBeans, weixPreFlag, finalEnablePrice, isChargeAdvice))
                .collect(Collectors.toList());

        // 取最优方案，没有则不优惠
        BestMarket bestMarket = Stream.concat(bestMarkets.stream(), Stream.of(local))
                .filter(Objects::nonNull)
                .min(BestMarket::compareTo)
                .orElseGet(BestMarket::noneDiscount);

        // The pick is the minimum under BestMarket.compareTo over the priced plans plus the local
        // pre-settlement plan; with none, it is BestMarket.noneDiscount. vipChange is 1 when the
        // bill already has a printed member plan whose member number differs from the one in the
        // request.
        bestMarket.setVipChange(isVipChange(saulPayPull.getCno(), billlist) ? 1 : 0);
        logger.info(msg + "最佳优惠方案选取结束..");
        logger.info((billdetailedlists == null ? 0 : billdetailedlists.size()) + "billdetailedlists");
        return bestMarket;
    }

    /**
     * 查询本地预结的优惠方案信息
     * @param billlist    账单
     * @param saulPayPull 发起结算
     * @param djqflag     代金券标识
     * @param cpqflag     菜品券标识
     * @param pmids       客户要使用的支付方式
     */
    private BestMarket getLocalDiscount(Billlist billlist, SaulPayPull saulPayPull, boolean djqflag, boolean cpqflag, List<Integer> pmids) {
        // A bill with no pre-settlement flag has no local plan. The cache entry is created before
        // the later checks, so it is stored even when this call returns null.
        if (StringUtils.isEmpty(billlist.getPosBillPreFlag())) {
            logger.info("暂无本地预结记录...");
            return null;
        }
        BestMarket market = LOCAL_DISCOUNT.get(billlist.getPosBillPreFlag());
        if (market == null) {
            market = new BestMarket();
            market.setDsId(billlist.getDsid());
            market.setDsType(billlist.getDstype());
            market.setMemberPriceType(billlist.getMemberpricetype());
            market.setTotalConume(billlist.getTotalconsume());
            LOCAL_DISCOUNT.put(billlist.getPosBillPreFlag(), market);
        }
        // Charge-advice mode 3 or 4, or a discount coupon, rules out the local plan. The same
        // conditions limit which plans getBestMarket queries.
        if (Objects.equals(3, saulPayPull.getCharge_mode())
                || Objects.equals(4, saulPayPull.getCharge_mode())
                || saulPayPull.getDiscountCoupon() != null) {
            logger.info("储值推荐和折扣券不使用线下预结优惠");
            return null;
        }
        // Bills with no plan (dsid 0) or a member plan (dstype 3) give no local candidate. Member
        // pricing then comes only from getMemberActivities.
        if (market.getDsId() == 0 || market.getDsType() == 3) {
            logger.info("暂无本地折扣方案...");
            return null;
        }
        if (validateLocalDiscountUse(djqflag, cpqflag, pmids, market)) {
            logger.info("匹配本地折扣方案完成" + JSON.toJSONString(market));
            return market;
        }
        logger.info("本地折扣方案无法匹配，由于客户要使用的代金券/菜品券与方案互斥");
        return null;
    }

    /**
     * 根据具体方案计算金额
     *
     * @param table          桌台
     * @param bill           账单
     * @param billDetails    明细
     * @param activity       方案
     * @param saulPayPull    扫付发起结账请求
     * @param cpqBeans       菜品券
     * @param weixPreFlag    查询明细标记
     * @param enablePrice    优惠券的启用金额
     * @param isChargeAdvice 是否储值推荐
     */
    private BestMarket calculateByActivities(Table table,
                                             Billlist bill,
                                             List<Billdetailedlist> billDetails,
                                             ActivityList activity,
                                             SaulPayPull saulPayPull,
                                             List<CpqBean> cpqBeans,
                                             int weixPreFlag,
                                             Double enablePrice,
                                             boolean isChargeAdvice) {
        // Prices the plan once. A member plan outside charge-advice mode keeps that price only
        // when the balance is strictly greater than the total. With balance 80 and total 85, or
        // balance equal to the total, the plan's restriction flags decide.
        String msg = "账单id：" + bill.getBillid() + " ，";

        // 进行预结
        BillPriceBean result = getBillPay(table, bill, billDetails, activity, saulPayPull, cpqBeans, weixPreFlag, enablePrice, 0);
        if (result == null)
            return null;
        // 会员方案 ，若预存小于折后金额,则按商家配置的限制重新计算
        if (activity.getDsType() == 3 && !isChargeAdvice) {
            Double balance = Optional.ofNullable(saulPayPull.getBalance()).orElse(0D);

            if (balance > result.getTotalConsume()) {
                logger.info("预存充足,可以使用会员营销方案");
                return toBestMarket(activity.getActivityId(), activity.getDsType(), result, 0);
            }

            // usebenefitflag 1 gives type 3. usememberflag 1 with usediscounttypeflag 0 gives 2.
            // The reverse gives 1. Both flags at 1 drops the plan. Anything else reprices with
            // type 0, the same as the first pass.
            int mpType = 0;
            if (activity.getUsebenefitflag() == 1) {
                logger.info(msg + "预存不足，执行部分菜品会员优惠..");
                mpType = 3;
            } else if (activity.getUsememberflag() == 1 && activity.getUsediscounttypeflag() == 0) {
                logger.info(msg + "预存不足，匹配仅全单折扣...");
                mpType = 2;
            } else if (activity.getUsememberflag() == 0 && activity.getUsediscounttypeflag() == 1) {
                logger.info(msg + "预存不足，匹配仅会员价...");
                mpType = 1;
            } else if (activity.getUsememberflag() == 1 && activity.getUsediscounttypeflag() == 1) {
                logger.info("预存不足,会员价与折扣均不可享受...");
                return null;
            } else {
                logger.info(msg + "商家未作限制，会员价与折扣均可享受..");
            }
            // The repricing can return null when the restricted price yields no discount or falls
            // below the coupon enable amount. toBestMarket then returns null and the plan is
            // dropped.
            result = getBillPay(table, bill, billDetails, activity, saulPayPull, cpqBeans, weixPreFlag, enablePrice, mpType);
            return toBestMarket(activity.getActivityId(), activity.getDsType(), result, mpType);
        }
        return toBestMarket(activity.getActivityId(), activity.getDsType(), result, 0);
    }

    /**
     * 转化最优方案bean
     */
    private BestMarket toBestMarket(int dsId, int dsType, BillPriceBean billPrice, int mpType) {
        // Only member plans carry vipcost and a WeixDiscount with dsid, type and member price
        // type. For other plans only the id, type, member price type and total are set.
        if (billPrice == null) return null;
        BestMarket bestMarket = new BestMarket();
        bestMarket.setDsId(dsId);
        bestMarket.setDsType(dsType);
        bestMarket.setMemberPriceType(mpType);
        bestMarket.setTotalConume(billPrice.getTotalConsume());
        if (dsType == 3) {
            bestMarket.setVipcost(billPrice.getTotalConsume());
            // 会员方案附带折扣信息
            WeixDiscount weixDiscount = new WeixDiscount();
            weixDiscount.setDsid(dsId);
            weixDiscount.setType(dsType);
            weixDiscount.setMemberPriceType(mpType);
            bestMarket.setWeixDiscount(weixDiscount);
        }
        return bestMarket;
    }

    private BillPriceBean getBillPay(Table table, Billlist bill, List<Billdetailedlist> billDetails, ActivityList activity, SaulPayPull saulPayPull, List<CpqBean> cpqBeans, int weixPreFlag, Double enablePrice, int mpType) {
        // Each candidate is priced on fresh copies of the bill and its details, so whatever
        // billPriceService.getBillPay changes on them stays out of the objects shared by the other
        // candidates. Without a discount coupon, the coupon id is empty, the dish numbers are
        // null, and the discount and scope are 0.
        bill = copyBill(bill);
        billDetails = copyBillDetail(billDetails);
        String grade = saulPayPull.getGrade();
        Double balance = Optional.ofNullable(saulPayPull.getBalance()).orElse(0D);
        String couponId = Optional.ofNullable(saulPayPull.getDiscountCoupon()).map(DiscountCoupon::getCouponid).orElse("");
        List<String> discountNos = Optional.ofNullable(saulPayPull.getDiscountCoupon()).map(DiscountCoupon::getDiscountNos).orElse(null);
        Double discount = Optional.ofNullable(saulPayPull.getDiscountCoupon()).map(DiscountCoupon::getDiscount).orElse(0D);
        Integer discountScope = Optional.ofNullable(saulPayPull.getDiscountCoupon()).map(DiscountCoupon::getDiscountScope).orElse(0);
        BillPriceBean result = billPriceService.getBillPay(0, 0, table, bill, billDetails, null, activity.getActivityId(), 2, activity.getDsType(), cpqBeans, mpType, weixPreFlag, grade, balance, 0, couponId, discountNos, discount, null,discountScope,0D,null);
        logger.info("账单id：" + bill.getBillid() + " ，方案[" + activity.getActivityName() + "]优惠结果----->" + JSON.toJSONString(result));
        // 预结计算后优惠为0直接跳过
        if (result.getDiscountSale() == 0D && result.getPriceDiff() == 0D) {
            // A plan that gives no discount and no price difference is ignored, so it can never
            // win over "no discount".
            logger.info("根据营销方案计算无优惠...");
            return null;
        }
        // An enable amount of 0 means no limit. Otherwise a plan whose total falls below it is
        // rejected, because the coupon could not be used on that total.
        if (enablePrice.doubleValue() != 0D && result.getTotalConsume() < enablePrice) {
            logger.info("账单id：" + bill.getBillid() + " ，订单应付金额小于券启用金额，无法使用此方案");
            return null;
        }
        return result;
    }

    private Billlist copyBill(Billlist origin) {
        Billlist billlist = new Billlist();
        BeanUtils.copyProperties(origin, billlist);
        return billlist;
    }

    private List<Billdetailedlist> copyBillDetail(List<Billdetailedlist> originList) {
        if (originList == null) {
            return null;
        }
        return originList.stream().map(origin -> {
            Billdetailedlist detail = new Billdetailedlist();
            // copyProperties copies only top-level fields. The four nested lists are left out,
            // then replaced with element-wise copies, so no copy shares those lists with the
            // original.
            BeanUtils.copyProperties(origin, detail, new String[]{"billdetailedMembers", "orderPractices", "toppings", "tps"});
            detail.setBilldetailedMembers(copyList(origin.getBilldetailedMembers(), BilldetailedMember::new));
            detail.setOrderPractices(copyList(origin.getOrderPractices(), OrderPracticeReq::new));
            detail.setToppings(copyList(origin.getToppings(), BilldetailedTopping::new));
            detail.setTps(copyList(origin.getTps(), Billdetailedtps::new));
            return detail;
        }).collect(Collectors.toList());
    }

    private <T> List<T> copyList(List<T> origin, Supplier<T> supplier) {
        if (origin == null) {
            return null;
        }
        // A null list stays null and null elements are dropped. Each element is a new instance
        // from the supplier, filled by a shallow property copy.
        return origin.stream()
                .filter(Objects::nonNull)
                .map(o -> {
                    T t = supplier.get();
                    BeanUtils.copyProperties(o, t);
                    return t;
                })
                .collect(Collectors.toList());
    }

    /**
     * 获取会员营销方案
     *
     * @param billlist 账单
     * @param map      查询条件
     * @param cpqFlag  是否启用菜品券
     * @param djqFlag  是否启用代金券
     * @param pmids    客户要使用的支付方式
     */
    private List<ActivityList> getMemberActivities(Billlist billlist, Map<String, Object> map, boolean cpqFlag, boolean djqFlag, List<Integer> pmids) {
        String msg = "账单id：" + billlist.getBillid() + " ，";
        // 会员营销方案
        logger.info(msg + "开始匹配会员营销方案");
        List<Discountscheme> discountSchemes = discountschemeDao.getMemberDiscountScheme(map);
        if (Utils.isListNull(discountSchemes)) {
            logger.info(msg + "未找到可用的会员营销方案");
            return new ArrayList<>();
        }
        // Only the first member scheme returned by setDiscountschemes is kept, and it is marked
        // dstype 3 before the exclusion filters run.
        List<ActivityList> activityLists = discountschemeService.setDiscountschemes(billlist.getDatetime(), discountSchemes).stream()
                .peek(a -> a.setDsType(3))
                .limit(1)
                .collect(Collectors.toList());
        activityLists = getActivityLists(cpqFlag, djqFlag, activityLists, pmids);
        logger.info(msg + "可用会员营销方案---" + JSON.toJSONString(activityLists));
        return activityLists;
    }

    /**
     * 获取满减营销方案
     *
     * @param billlist         账单
     * @param map              查询条件
     * @param marketingFlag 是否查询满减营销方案
     * @param cpqFlag          是否启用菜品券
     * @param djqFlag          是否启用代金券
     * @param pmids            客户要使用的支付方式
     */
    private List<ActivityList> getMarketingActivities(Billlist billlist, Map<String, Object> map,
                                                      boolean marketingFlag, boolean cpqFlag, boolean djqFlag, List<Integer> pmids) {
        if (!marketingFlag) return new ArrayList<>();
        String msg = "账单id：" + billlist.getBillid() + " ，";

        logger.info(msg + "开始匹配满减方案");
        List<Marketingprogram> marketingPrograms = marketingprogramDao.getMarketingProgram(map);
        if (Utils.isListNull(marketingPrograms)) {
            logger.info(msg + "未找到可用的满减方案");
            return new ArrayList<>();
        }
        // Every matching full-reduction plan is kept and marked dstype 2, which
        // validateLocalDiscountUse and getConculateOrder also use for marketingprogram lookups.
        List<ActivityList> activityLists = discountschemeService.setMarketingProgram(billlist.getDatetime(), marketingPrograms).stream()
                .peek(a -> a.setDsType(2))
                .collect(Collectors.toList());
        activityLists = getActivityLists(cpqFlag, djqFlag, activityLists, pmids);
        logger.info(msg + "可用满减方案---" + JSON.toJSONString(activityLists));
        return activityLists;
    }

    /**
     * 获取折扣方案
     *
     * @param billlist     账单
     * @param map          查询条件
     * @param discountFlag 是否查找商家配置的折扣方案
     * @param cpqFlag      是否启用菜品券
     * @param djqFlag      是否启用代金券
     * @param pmids        客户要使用的支付方式
     */
    private List<ActivityList> getDiscountActivities(Billlist billlist,
                                                     Map<String, Object> map,
                                                     boolean discountFlag,
                                                     boolean cpqFlag,
                                                     boolean djqFlag, List<Integer> pmids) {
        if (!discountFlag) return new ArrayList<>();
        String msg = "账单id：" + billlist.getBillid() + " ，";

        logger.info(msg + "开始匹配折扣方案");
        List<Discountscheme> discountSchemes = discountschemeDao.getDiscountScheme(map);
        if (Utils.isListNull(discountSchemes)) {
            logger.info(msg + "未找到可用的折扣方案");
            return new ArrayList<>();
        }
        // Every matching discount plan is kept and marked dstype 1.
        List<ActivityList> activityLists = discountschemeService.setDiscountschemes(billlist.getDatetime(), discountSchemes).stream()
                .peek(a -> a.setDsType(1))
                .collect(Collectors.toList());
        activityLists = getActivityLists(cpqFlag, djqFlag, activityLists, pmids);
        logger.info(msg + "可用折扣方案---" + JSON.toJSONString(activityLists));
        return activityLists;
    }

    /**
     * 判断账单已用的会员方案是否与当前会员号不一致
     *
     * @param cno    客户发起结算小程序端携带的会员号
     * @param billlist 收银端保存的账单信息
     */
    private boolean isVipChange(String cno, Billlist billlist) {
        //账单有折扣方案
        return billlist.getDsid() != 0
                && billlist.getPrintflag() == 1
                //会员方案
                && billlist.getDstype() == 3
                //与客户小程序会员号不匹配
                && !Objects.equals(cno, billlist.getMemberno());
    }

    private void removeDetailDjq(List<Billdetailedlist> billdetailedList) {
        if (billdetailedList != null) {
            billdetailedList.forEach(Billdetailedlist::resetCpqFlag);
        }
    }

    /**
     * 本地预结方案是否与要使用的券和支付方式不互斥
     */
    private boolean validateLocalDiscountUse(boolean djqflag, boolean cpqflag, List<Integer> sendPmids, BestMarket market) {
        // With no coupons and no payment ids, the local plan is accepted without reading the
        // database. Otherwise voucher coupons add id 1002 and dish coupons add 802 to the ids
        // checked against the plan's exclusion list.
        if (!djqflag && !cpqflag && CollUtil.isEmpty(sendPmids)) {
            return true;
        }
        // 参与互斥判断的支付方式
        List<Integer> pmids = new ArrayList<>(sendPmids);
        if (djqflag) {
            pmids.add(1002);
        }
        if (cpqflag) {
            pmids.add(802);
        }
        // The exclusion list is read from the table that matches the plan type. A plan that no
        // longer exists gives an empty list, so nothing conflicts and the local plan is kept.
        String mutualpmid = "";
        if (market.getDsType() == 2) {
            Marketingprogram marketingprogram = marketingprogramDao.get(market.getDsId());
            mutualpmid = Optional.ofNullable(marketingprogram).map(Marketingprogram::getIdmutualpmid).orElse("");
        } else if (market.getDsType() == 3) {
            Discountscheme discountscheme = discountschemeDao.getMember(market.getDsId());
            mutualpmid = Optional.ofNullable(discountscheme).map(Discountscheme::getMutualpmid).orElse("");
        } else {
            Discountscheme discountscheme = discountschemeDao.get(market.getDsId());
            mutualpmid = Optional.ofNullable(discountscheme).map(Discountscheme::getMutualpmid).orElse("");
        }
        //不冲突，可使用本地预结记录
        String finalMutualpmid = mutualpmid;
        // The local plan is usable only if none of the collected ids appears in its exclusion
        // list.
        return pmids.stream().noneMatch(i -> containsPmid(finalMutualpmid, i));
    }


    /**
     * 根据当前状态过滤优惠方案
     *
     * @param cpqFlag       是否含有菜品券
     * @param djqFlag       是否含有代金券
     * @param activityLists 方案列表
     */
    private List<ActivityList> getActivityLists(boolean cpqFlag, boolean djqFlag, List<ActivityList> activityLists, List<Integer> pmids) {
        if (CollUtil.isEmpty(activityLists)) {
            return activityLists;
        }
        // A plan is dropped when dish coupons are used and it excludes 802, when vouchers are used
        // and it excludes 1002, or when it excludes any requested payment id. For example, an
        // exclusion list "802,1002" with dish coupons removes the plan.
        return activityLists.stream()
                // 过滤掉含有互斥项目的方案
                .filter(i -> !cpqFlag || !containsPmid(i.getMutualpmid(), 802))
                .filter(i -> !djqFlag || !containsPmid(i.getMutualpmid(), 1002))
                .filter(i -> CollUtil.isEmpty(pmids) || pmidReFound(i.getMutualpmid(), pmids))
                .collect(Collectors.toList());
    }

    boolean pmidReFound(String pmidStr,List<Integer> pmids){
        // True when none of the given ids appears in the plan's exclusion list.
        return pmids.stream().noneMatch(pmid->containsPmid(pmidStr, pmid));
    }

    private boolean containsPmid(String pmidStr, Integer pmid) {
        // Splits on runs of non-digits and compares whole tokens. For example, "1002;802" gives
        // ["1002","802"], so 802 matches but 80 does not.
        return Arrays.asList(pmidStr.split("\\D+")).contains(String.valueOf(pmid));
    }

    /**
     * 进行预结
     */
    private void billPre(Table table, Billlist billlist, SaulPayPull saulPayPull, int dsid, int dstype, int memberpricetype) throws Exception {
        // The pre-settlement always uses operator "-999", source 1 and a fixed discount reason.
        // Member fields are filled only when a member number is present, and then grade must parse
        // as an integer. The result map is only logged.
        BillPreReq billPreReq = new BillPreReq();
        billPreReq.setEpno("-999");
        billPreReq.setTableno(table.getTableno());
        billPreReq.setDsid(dsid);
        billPreReq.setDstype(dstype);
        billPreReq.setComputerip("");
        billPreReq.setDiscountreason("会员优惠");
        if (saulPayPull.getCno() != null && !"".equals(saulPayPull.getCno())) {
            billPreReq.setMemberno(saulPayPull.getCno());
            billPreReq.setMembername(saulPayPull.getName());
            billPreReq.setMembertypeid(Integer.parseInt(saulPayPull.getGrade()));
            billPreReq.setMembergrade(saulPayPull.getGrade_name());
        }
        billPreReq.setSource(1);
        billPreReq.setMemberpricetype(memberpricetype);
        Map<String, Object> map = billPreService.billPre(billPreReq);
        logger.info(table.getTableno() + "扫付预结结果----->" + JSON.toJSONString(map));
    }

    public SaulPayOrder getConculateOrder(String billid, Table table) {
        SaulPayOrder saulPayOrder = new SaulPayOrder();
        Billlist billlist = billlistDao.get(billid);
        // 默认可用代金券和菜品券
        boolean djqflag = true;
        // Vouchers and dish coupons are allowed by default. A bill with a plan takes both flags
        // from that plan's row, chosen by dstype. A plan row that no longer exists keeps the
        // defaults.
        boolean cpqflag = true;
        billlist = billlistDao.get(billlist.getBillid());
        //账单有优惠方案时，取方案的券可用标记
        if (billlist.getDsid() != 0) {
            if (billlist.getDstype() == 2) {//满减方案
                Marketingprogram marketingprogram = marketingprogramDao.get(billlist.getDsid());
                if (marketingprogram != null) {
                    djqflag = marketingprogram.getDjqflag() == 1;
                    cpqflag = marketingprogram.getCpqflag() == 1;
                }
            } else if (billlist.getDstype() == 3) {//会员折扣
                Discountscheme discountscheme = discountschemeDao.getMember(billlist.getDsid());
                if (discountscheme != null) {
                    djqflag = discountscheme.getDjqflag() == 1;
                    cpqflag = discountscheme.getCpqflag() == 1;
                }
            } else {
                Discountscheme discountscheme = discountschemeDao.get(billlist.getDsid());
                if (discountscheme != null) {
                    djqflag = discountscheme.getDjqflag() == 1;
                    cpqflag = discountscheme.getCpqflag() == 1;
                }
            }
        }
        saulPayOrder.setDjqflag(djqflag);
        // Details are reduced by returns, merged, and rows with count 0 are dropped, so only
        // dishes still billed appear in the order.
        List<Billdetailedlist> billdetailedlists = printService.getBilldetailedlist(billlist.getBillid(), 0, 1, 0, null, null);
        billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
        billdetailedlists = billPriceService.mergeDishes(billdetailedlists, 0);
        //去掉份数为0的明细
        billdetailedlists = billdetailedlists.stream().filter(i -> i.getCount() != 0).collect(Collectors.toList());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        saulPayOrder.setOutorderid(billlist.getBillno());
        saulPayOrder.setTablenumber(table.getTablename() != null && !"".equals(table.getTablename()) ? table.getTablename() : table.getTableno());
        saulPayOrder.setTablesno(table.getTableno());
        saulPayOrder.setOrderstatus("2");
        // totalprice adds consume, tea, service, non-consume and voucher non-consume. realprice is
        // the bill's totalconsume after pre-settlement.
        saulPayOrder.setTotalprice(billlist.getConsume() + billlist.getTeaamount() + billlist.getServiceamount()
                + billlist.getNoconsume()
                + billlist.getVouchernoconsume());
        saulPayOrder.setRealprice(billlist.getTotalconsume());
        saulPayOrder.setCreatetime(sdf.format(billlist.getDatetime()));
        // The saving is the sum of the seven discount-like amounts. Zero is shown as "0.00".
        // Otherwise it is prefixed, so 12.5 shows as "省￥12.50元".
        if (billlist.getPricediff() + billlist.getDiscountamount() + billlist.getDandiscountamount() + billlist.getFreeAmount() + billlist.getChangeamount() + billlist.getPercentchangeamount() + billlist.getSpecialoffer() == 0) {
            saulPayOrder.setDiscount(String.format("%.2f", billlist.getPricediff() + billlist.getDiscountamount() + billlist.getDandiscountamount() + billlist.getFreeAmount() + billlist.getChangeamount() + billlist.getPercentchangeamount() + +billlist.getSpecialoffer()));
        } else {
            saulPayOrder.setDiscount("省￥" + String.format("%.2f", billlist.getPricediff() + billlist.getDiscountamount() + billlist.getDandiscountamount() + billlist.getFreeAmount() + billlist.getChangeamount() + billlist.getPercentchangeamount() + +billlist.getSpecialoffer()) + "元");
        }
        saulPayOrder.setPeople(String.valueOf(billlist.getMember()));
        saulPayOrder.setORGCODE("");
        saulPayOrder.setXSF_NSRSBH("");
        List<SaulPayOrderDetail> saulPayOrderDetails = new ArrayList<>();
        double discount = 0;
        // The package discount is carried across iterations. A package header sets it, and the
        // items after it use it, so this relies on each header coming before its items. With a
        // header discount of 90, an item whose add-on amount is 5 gets price 4.5.
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            SaulPayOrderDetail saulPayOrderDetail = new SaulPayOrderDetail();
            saulPayOrderDetail.setOriginalprice(billdetailedlist.getPricea());
            if (billdetailedlist.getFreeflag() == 1) {
                saulPayOrderDetail.setPrice(0D);
            } else {
                if (billdetailedlist.getPackageflag() == 1) {
                    discount = billdetailedlist.getDiscount();
                    logger.info(billdetailedlist.getDishesname() + "----折扣" + discount);
                }
                if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
                    logger.info(billdetailedlist.getDishesname() + "----折扣" + discount);
                    saulPayOrderDetail.setPrice(billdetailedlist.getRpjiajiaamount() * discount / 100);
                    saulPayOrderDetail.setOriginalprice(billdetailedlist.getRpjiajiaamount());
                } else {
                    // For normal dishes, price × discount / 100. For example, 30 at discount 80
                    // gives 24. Free dishes were set to 0 above.
                    saulPayOrderDetail.setPrice(billdetailedlist.getPrice() * billdetailedlist.getDiscount() / 100);
                }
            }
            // Package items are prefixed with a newline and "--" so they appear indented under
            // their package. Every name is "dish name/dnname".
            saulPayOrderDetail.setItemname((billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) ? "\n--" + billdetailedlist.getDishesname() + "/" + billdetailedlist.getDnname() : billdetailedlist.getDishesname() + "/" + billdetailedlist.getDnname());
            saulPayOrderDetail.setDishsno(billdetailedlist.getDishesno());
            // Weighed dishes report the weighed count instead of the ordered count.
            saulPayOrderDetail.setItemcount(billdetailedlist.getIsnoweighing() == 1 ? billdetailedlist.getCzcount() : billdetailedlist.getCount());
            saulPayOrderDetail.setItemmemo(billdetailedlist.getRemark());
            // A dish is marked member-priced when its price differs from pricea and it is not a
            // special offer; special offers get the bargain mark instead.
            saulPayOrderDetail.setBmemberprice(!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()) && billdetailedlist.getSpecialOffer() == 0 ? 1 : 0);
            saulPayOrderDetail.setBargainprice(billdetailedlist.getSpecialOffer() == 1 ? 1 : 0);
            saulPayOrderDetail.setCalories("0");
            //【0:普通,1:套餐,2:套餐明细】
            saulPayOrderDetail.setBsetmeal(
                    billdetailedlist.getPackageflag() ==1? 1:(billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0)?2: 0
            );
            // When the plan forbids dish coupons, the flag is false. Otherwise only an unreduced
            // dish is checked further: not full-reduction, discount 100, price equal to pricea,
            // and not free. Every other dish gets false.
            if(!cpqflag){
                saulPayOrderDetail.setCpqflag(cpqflag);
            }else if (billdetailedlist.getFullcutflag() != 1 && billdetailedlist.getDiscount() == 100 && Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() != 1){
                saulPayOrderDetail.setCpqflag(validateCpq(billdetailedlist));
            }else{
                saulPayOrderDetail.setCpqflag(false);
            }
            saulPayOrderDetails.add(saulPayOrderDetail);
            // A dish with a cooking method gets an extra row priced practiceamount × discount /
            // 100, or 0 if the dish is free. It uses the weighed count when practicetype is 1, and
            // bcookmethod 1 marks it as a method row.
            if (!Objects.equals(billdetailedlist.getPracticeid(), 0)){
                saulPayOrderDetail = new SaulPayOrderDetail();
                if (billdetailedlist.getFreeflag() == 1) {
                    saulPayOrderDetail.setPrice(0D);
                } else {
                    saulPayOrderDetail.setPrice(billdetailedlist.getPracticeamount() * billdetailedlist.getDiscount() / 100);
                }
                saulPayOrderDetail.setItemname("【做法】" + billdetailedlist.getPracticename());
                saulPayOrderDetail.setOriginalprice(billdetailedlist.getPracticeamount());
                saulPayOrderDetail.setItemcount(billdetailedlist.getPracticetype() == 1 ? billdetailedlist.getCzcount() : billdetailedlist.getCount());
                saulPayOrderDetail.setItemmemo(billdetailedlist.getRemark());
                saulPayOrderDetail.setBmemberprice(0);
                saulPayOrderDetail.setCalories("0");
                //做法行
                saulPayOrderDetail.setBcookmethod(1);
                saulPayOrderDetails.add(saulPayOrderDetail);
            }
        }
        saulPayOrder.setOrderitem(saulPayOrderDetails);
        return saulPayOrder;
    }

    /**
     * 判断明细是否可使用菜品券
     *
     * @param billdetailedlist 明细对象
     * @return true：可使用菜品券
     */
    Boolean validateCpq(Billdetailedlist billdetailedlist) {
        //单品存在多个不同价格时不可用
        List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
        // A single dish whose menu lists several distinct prices cannot take a dish coupon.
        // Duplicate rows with the same price are allowed, since only distinct values are counted.
        if (menudishesprice.size() > 1 && billdetailedlist.getPackageflag() != 1 && (billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0)) {
            Set<Double> dishesPrices = new HashSet<>();
            dishesPrices.addAll(menudishesprice.stream().map(i -> i.getPrice()).collect(Collectors.toList()));
            if (dishesPrices.size() > 1) {
                return false;
            }
        }

        // 单品做法价格不唯一时不可用
        if (billdetailedlist.getPackageflag() != 1 && (billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0)) {
            // The same rule applies to cooking methods. More than one distinct method price on a
            // single dish rules the coupon out.
            List<Dishespractice> dishespractices = dishespracticeDao.getByDishesid(billdetailedlist.getDishesid());
            if (dishespractices.size() > 0) {
                Set<Double> dishesPractices = new HashSet<>();
                dishesPractices.addAll(dishespractices.stream().map(i -> i.getPrice()).collect(Collectors.toList()));
                if (dishesPractices.size() > 1) {
                    return false;
                }
            }
        }
        //称重菜品不可用
        if (billdetailedlist.getIsnoweighing() == 1) {
            // Weighed dishes are rejected here even if all price checks passed.
            return false;
        }

        //套餐有加价项时不可用
        if (billdetailedlist.getPackageflag() == 1) {
            // A package with any positive add-on amount is rejected.
            double rpjiajaiAmount = packagedetailedDao.isRpjijiaAmount(billdetailedlist.getDishesid());
            if (rpjiajaiAmount > 0) {
                return false;
            }
        }

        return true;
    }

    // 使用Post请求方式调用接口
    private String httpPost(String postStr) {
        List<Parametersetting> parametersetting = new ArrayList<Parametersetting>();
        parametersetting = parametersettingDao.getAll();
        // Only the first settings row is read. Without a shop key the call is logged and returns
        // null before any request is built.
        if (parametersetting == null || parametersetting.size() == 0 || parametersetting.get(0).getShopkey() == null || "".equals(parametersetting.get(0).getShopkey())) {
            logger.info("扫付未设置shopKey");
            return null;
        }
        // The shop key goes in the query string, and the order JSON is sent as the form field
        // "data", UTF-8 encoded. Connect, connection-request and socket timeouts are all 90
        // seconds.
        String url = PathUtil.getOrderPlatformUrl() + "transferOrder?shopkey=" + parametersetting.get(0).getShopkey();
        CloseableHttpClient httpClient = HttpClientUtils.suitChannels();
        HttpPost httpPost = new HttpPost(url);
        httpPost.setConfig(RequestConfig.custom().setConnectionRequestTimeout(90000).setConnectTimeout(90000).setSocketTimeout(90000).build());
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("data", postStr));
        httpPost.setEntity(new UrlEncodedFormEntity(formparams, Consts.UTF_8));
        logger.info("向订单平台提交内容-----------------" + postStr);
        HttpResponse response;
        try {
            // The reply is only logged, and an IOException is printed without being rethrown. The
            // method returns null on every path, so callers cannot tell success from failure.
            response = httpClient.execute(httpPost);
            String result = EntityUtils.toString(response.getEntity());
            EntityUtils.consume(response.getEntity());
            logger.info("订单平台返回结果-----------------" + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

}
