/*
 * Connects local bills to a remote QR-pay order service at API_URL. It pushes a bill as an order
 * with dish and surcharge lines, cancels or refunds that order, and turns a payment result into a
 * local checkout. Every outgoing call serializes its request once, signs that exact string through
 * getUrlParam and getSign, and posts it. A successful push stores a new push action id and QR code
 * on the bill, and cancel, refund and orderResultQuery later send that stored id back.
 * orderResultQuery polls open bills and hands each successful result to payAfter, the same
 * synchronized method that takes notification JSON, so within this bean both paths run checkouts
 * one at a time.
 */
package com.norsavan.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.BilltableusingReq;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.CpqBean;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.bean.ThirdPartBean;
import com.norsavan.bean.meituan.BasicResponseModel;
import com.norsavan.bean.meituan.QrPayDealCouponInfo;
import com.norsavan.bean.meituan.QrPayDishItem;
import com.norsavan.bean.meituan.QrPayNopayDiscountDishItem;
import com.norsavan.bean.meituan.QrPayOrderCancelRequest;
import com.norsavan.bean.meituan.QrPayOrderCancelResponse;
import com.norsavan.bean.meituan.QrPayOrderPrice;
import com.norsavan.bean.meituan.QrPayOrderPushRequest;
import com.norsavan.bean.meituan.QrPayOrderPushResponse;
import com.norsavan.bean.meituan.QrPayOrderRefundRequest;
import com.norsavan.bean.meituan.QrPayOrderRefundResponse;
import com.norsavan.bean.meituan.QrPayOrderResultNotifyRemoteRequest;
import com.norsavan.bean.meituan.QrPayOrderResultRequest;
import com.norsavan.bean.meituan.QrPayPromotion;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Bill;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Organizations;
import com.norsavan.model.Payment;
import com.norsavan.model.Table;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.BilltableusingService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.MeituanAllinPayService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MeituanAllinPayServiceImpl implements MeituanAllinPayService {


    /**
     * Every message goes to the logger category named meituanallinpay, so log4j configuration can
     * route this integration's logs separately; request bodies, replies and whole bills are logged
     * in full.
     */
    private static Logger log = Logger.getLogger("meituanallinpay");

    /**
     * Supplies the organization record (shop id, invoice setting), the brand parameters holding
     * the app key and secret used for signing, the third-party flags that choose surcharges and
     * report categories for the no-pay list, and the OMP schema value checked before polling.
     */
    @Autowired
    private CacheService cacheService;

    /**
     * Reads bills by number or by table, and after a successful push saves the push action id and
     * QR code on the bill.
     */
    @Autowired
    private BilllistService billlistService;

    @Autowired
    private TableDao tableDao;

    /**
     * Used only for the precision step applied to the push's amount due.
     */
    @Autowired
    private BillPriceService billPriceService;

    /**
     * Supplies the name and type of payment methods 21 and 7 when payAfter builds payment lines.
     */
    @Autowired
    private PaymentDao paymentDao;

    /**
     * Loads a bill's lines in payAfter so that dishes covered by coupons can be priced.
     */
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Autowired
    private CheckOutService checkOutService;

    /**
     * Marks the table as taken before the notification checkout and releases it afterwards.
     */
    @Autowired
    private BilltableusingService billtableusingService;

    /**
     * Used only after a remote refund returns code 200, to delete every local payment record of
     * the bill.
     */
    @Autowired
    private BillpayDao billpayDao;

    /**
     * Used for bill lookup by number, for changing the bill after a remote cancel succeeds, and
     * for the list of bills polled by orderResultQuery.
     */
    @Autowired
    private BilllistDao billlistDao;

    /**
     * Queried once per topping-flagged line or package component while no-pay totals are built, so
     * a large bill causes several reads per push.
     */
    @Autowired
    private BilldetailedToppingDao billdetailedToppingDao;

    /**
     * Read once when the class loads, from configuration with a localhost default. The endpoint
     * names refund, push, cancel and result/query are appended directly, so the value must end
     * with a slash, and a changed setting takes effect only after a restart.
     */
    public static final String API_URL = ConfUtil.getString("meituan.allinpay.url", "http://127.0.0.1:18100/qrpay/order/");

    /**
     * Sends a refund for the bill found by number and only logs the outcome: nothing is returned,
     * local payment records are left as they are, and the post goes through sendHttpsPost rather
     * than the timeout-taking call used by refund(Bill). The number must match an existing bill,
     * because its fields are read directly.
     */
    public void refun(String billNo) {
        Billlist billList = billlistService.getBillListByBillNo(billNo);
        QrPayOrderRefundRequest request = new QrPayOrderRefundRequest();
        // One timestamp is taken here and passed to getUrlParam, which puts it both inside the
        // signature and in the ts query value, so the two always agree.
        Long ts = System.currentTimeMillis();
        request.setRefundReason("订单反结退款");
        request.setVendorShopId(getShopId());
        // The refund id is the current clock in milliseconds, so every call makes a new refund id.
        request.setVendorRefundId(System.currentTimeMillis());
        request.setVendorOrderId(billList.getBillno());
        request.setVendorOrderPushActionId(billList.getMeituanAllinPayId());
        // The signature covers this exact string, so the same string, not a fresh serialization,
        // is what gets posted.
        String json = JSONObject.toJSONString(request);
        String s = HttpClientUtils.sendHttpsPost(API_URL + "refund?" + getUrlParam(ts, json), json);
        BasicResponseModel model = JSONObject.parseObject(s, BasicResponseModel.class);
        // The first parse leaves content as a generic JSON object; writing it back to text and
        // parsing again turns it into the typed refund response, used here only for the log line.
        model.setContent(JSONObject.parseObject(JSONObject.toJSONString(model.getContent()), QrPayOrderRefundResponse.class));
        log.info("美团退款，参数：" + JSONObject.toJSONString(request) + "\n美团返回：" + JSONObject.toJSONString(model));
    }

    /**
     * Refunds a bill's pushed order and returns the remote reply whatever its code, or null when
     * the reply is empty or any exception is caught and logged. Local payment records are deleted
     * only on code 200, so a failed remote refund leaves the bill's payments in place. It passes
     * 5000 and 3 to postJsonWithTimeout where push and cancel pass 3000 and 2.
     */
    @Override
    public BasicResponseModel<QrPayOrderRefundResponse> refund(Bill bill) {
        try {

            log.info("bill-->" + JSONObject.toJSONString(bill));
            QrPayOrderRefundRequest request = new QrPayOrderRefundRequest();
            request.setRefundReason("订单反节退款");
            request.setVendorShopId(getShopId());
            // A fresh clock-based refund id per call; the signing timestamp below is read from the
            // clock separately, so the two values can differ.
            request.setVendorRefundId(System.currentTimeMillis());
            request.setVendorOrderId(bill.getBillno());
            // Sends back the push action id that meituanUnderOrder saved for this bill on its last
            // successful push.
            request.setVendorOrderPushActionId(bill.getMeituanAllinPayId());
            String reqStr = JSONObject.toJSONString(request);
            log.info("美团退款，参数-->" + reqStr);
            String url = API_URL + "refund?" + getUrlParam(System.currentTimeMillis(), reqStr);
            String response = HttpClientUtils.postJsonWithTimeout(url, reqStr, 5000, 3, bill.getBillno());
            log.info("美团退款，返回-->" + response);
            if (!StringUtils.isEmpty(response)) {
                BasicResponseModel<QrPayOrderRefundResponse> model = JSONObject.parseObject(response, BasicResponseModel.class);
                // Content is retyped only on success; for other codes it stays the generic parsed
                // object inside the returned model.
                if (model.getCode() == 200) {
                    model.setContent(JSONObject.parseObject(JSONObject.toJSONString(model.getContent()), QrPayOrderRefundResponse.class));
                    // Runs only after the remote side reports success, so a refund call that fails
                    // or returns another code leaves the local payment records untouched.
                    billpayDao.deleteAllPaymentRecord(bill.getBillid());
                }
                return model;
            }

        } catch (Exception e) {
            log.error("美团支付一体退款异常：", e);
        }
        return null;
    }

    /**
     * Pushes a bill as a remote order. It nets out returned dishes, drops lines of dishes sold at
     * differing unit prices, sends undiscounted whole-count lines as dish items and surcharges
     * plus category-matched lines as no-pay-discount items, and reports the gap between list total
     * and amount due as one merchant promotion. On code 200 the push action id and QR code are
     * saved on the bill. It returns the reply for any code, or null on an empty reply.
     */
    @Override
    public BasicResponseModel<QrPayOrderPushResponse> meituanUnderOrder(Billlist billList, List<Billdetailedlist> billdetailedlistLists) {
        // The bill's table must exist; only its table number is sent.
        Table table = tableDao.get(billList.getTableid());
        QrPayOrderPushRequest request = new QrPayOrderPushRequest();
        // Amount due is totalconsume plus percentchangeamount, passed through
        // precisionCalculateReturn with argument 0 and set to two places half-up; 100 plus 5.5
        // gives 105.5, and if the precision step leaves it unchanged the amount is 105.50. The
        // promotion below is measured against this value.
        request.setActualAmount(new BigDecimal(billPriceService.precisionCalculateReturn(ComputeUtil.add(billList.getTotalconsume(), billList.getPercentchangeamount()), 0)).setScale(2, RoundingMode.HALF_UP));
        request.setTableNo(table.getTableno());
        request.setPeopleCount(billList.getMember());
        request.setVendorOrderId(billList.getBillno());
        // The clock value becomes this push's action id. It is saved on success and later sent by
        // cancel, refund and the result query, so each new push of the same bill replaces the id
        // they use.
        request.setVendorOrderPushActionId(System.currentTimeMillis());
        request.setTimestamp(System.currentTimeMillis());
        request.setVendorShopId(getShopId());

        List<QrPayDishItem> dishes = new ArrayList<>();
        List<QrPayPromotion> payPromotions = new ArrayList<>();
        // Lines with negative counts are returns and lines with positive counts are orders;
        // zero-count lines fall into neither list and are never sent as dish items.
        List<Billdetailedlist> backDishes = billdetailedlistLists.stream().filter(o -> o.getCount() < 0).collect(Collectors.toList());
        List<Billdetailedlist> orderDishes = billdetailedlistLists.stream().filter(o -> o.getCount() > 0).collect(Collectors.toList());

        // Each return removes at most one order line with the same dish number (ignoring case),
        // unit id, practice id and a count equal to the return's size. Ordering 2 of a dish and
        // returning -2 removes that line; returning -1 against an order of 2 matches nothing, so
        // the order line is still sent with count 2.
        for (Billdetailedlist b : backDishes) {
            ListIterator<Billdetailedlist> iterator = orderDishes.listIterator();
            while (iterator.hasNext()) {
                Billdetailedlist b1 = iterator.next();
                if (b1.getDishesno().equalsIgnoreCase(b.getDishesno()) && Objects.equals(b1.getDnid(), b.getDnid()) && Objects.equals(b.getPracticeid(), b1.getPracticeid()) && Math.abs(b.getCount()) == b1.getCount()) {
                    // Removing through the iterator avoids a ConcurrentModificationException, and
                    // the break that follows stops one return from cancelling two identical order
                    // lines.
                    iterator.remove();
                    break;
                }
            }
        }

        //改价处理逻辑
        List<Billdetailedlist> list = new ArrayList<>();
        // A non-package line is kept only if no other non-package line of the same dish id has a
        // different pricea. Both lines of such a pair fail the test, so with dish 10 once at 20
        // and once at 18 neither is sent; a third line at 20 is dropped too, because it differs
        // from the 18 line. Package component lines always pass here and are filtered out below.
        for (Billdetailedlist d1 : orderDishes) {
            boolean isExist = false;
            for (Billdetailedlist d2 : orderDishes) {
                if ((d1.getPackageitemid() == null || d1.getPackageitemid() == 0) && (d2.getPackageitemid() == null || d2.getPackageitemid() == 0) && !d1.getBilldetailedid().equals(d2.getBilldetailedid()) && Objects.equals(d1.getDishesid(), d2.getDishesid()) && !Objects.equals(d1.getPricea(), d2.getPricea())) {
                    isExist = true;
                }
            }
            if (!isExist) {
                list.add(d1);
            }
        }

        // Cached third-party settings; when null, both the surcharge list and the category-matched
        // list come back empty, so no no-pay-discount items are sent.
        ThirdPartBean thirdPartBean = cacheService.alipayFreeMoneyValidate();
        // Surcharge lines go in first, and the category-matched lines appended later are compared
        // against them when looking for the same code and name at a different real price.
        List<QrPayNopayDiscountDishItem> qrPayNopayDiscountDishItemList = getFujiaxiangList(thirdPartBean, billList);

        // Only lines with a whole-number count that are not package components can become dish
        // items: a count of 2.0 passes, while 1.5 fails because its int value 1 differs from it.
        for (Billdetailedlist billdetailedlist : list) {
            //无小数点的计量单位菜品
            if (new BigDecimal(new BigDecimal(billdetailedlist.getCount()).intValue()).compareTo(new BigDecimal(billdetailedlist.getCount())) == 0 && (billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0)) {
                //不参与营销的菜品

                QrPayDishItem item = new QrPayDishItem();
                // Exact, since the check above proved the count is whole.
                item.setCount(new BigDecimal(billdetailedlist.getCount()).intValue());
                item.setDishCode(billdetailedlist.getDishesno());
                item.setDishName(billdetailedlist.getDishesname());
                item.setUnit(billdetailedlist.getDnname());
                // Both prices start at the unit price rounded to two places, where setScale mode 4
                // is ROUND_HALF_UP. The branches below may lower realPrice, and only lines whose
                // realPrice still equals originalPrice are sent.
                item.setRealPrice(new BigDecimal(billdetailedlist.getPricea()).setScale(2, 4));
                item.setOriginalPrice(new BigDecimal(billdetailedlist.getPricea()).setScale(2, 4));

                // Lines with mealmark 2 skip every adjustment, so their realPrice stays equal to
                // originalPrice and they are sent.
                if (billdetailedlist.getMealmark() != 2) {
                    //正常菜品
                    if (billdetailedlist.getIsnoweighing() == 0) {
                        //舍入菜
                        //判断时候具有赠送标签
                        //赠送
                        if (billdetailedlist.getFreeflag() == 1) {
                            // A free line's realPrice becomes 0, which differs from any non-zero
                            // unit price, so free lines are not sent as dish items.
                            item.setRealPrice(new BigDecimal("0").setScale(2, 4));
                            //折扣标识
                        } else if (billdetailedlist.getDandiscountflag() != 0) {
                            // Each discount branch first computes the amount taken off, then
                            // subtracts it from the unit price on the next line. Here the amount
                            // is pricea × count × (100 − discount)/100: with pricea 20, count 1
                            // and that factor at 0.1, 2 is taken off and realPrice becomes 18.00.
                            item.setRealPrice(new BigDecimal((billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0) ? ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100) : ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100)).setScale(2, 4));
                            item.setRealPrice(item.getOriginalPrice().subtract(item.getRealPrice()).setScale(2, 4));
                            //特价
                        } else if (billdetailedlist.getSpecialOffer() == 1) {
                            // Special offer takes off (pricea − price) × count, the gap between
                            // list and special price; pricea 20, price 15 and count 1 take off 5
                            // and leave realPrice 15.00.
                            item.setRealPrice(new BigDecimal(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), billdetailedlist.getCount())).setScale(2, 4));
                            item.setRealPrice(item.getOriginalPrice().subtract(item.getRealPrice()).setScale(2, 4));
                            //一口价改价 有折扣
                        } else if (billdetailedlist.getDiscount() == 100 && !Objects.equals(billdetailedlist.getPricea(), billdetailedlist.getPrice())) {
                            // With discount 100 and a changed price, the amount is the price gap
                            // plus price × count × (100 − discount)/100; the second term is zero
                            // at discount 100, so pricea 20 and price 17 take off 3 and leave
                            // 17.00.
                            item.setRealPrice(new BigDecimal((billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) ? ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100) : ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100))).setScale(2, 4));
                            item.setRealPrice(item.getOriginalPrice().subtract(item.getRealPrice()).setScale(2, 4));
                            //折扣
                        } else if (billdetailedlist.getDiscount() != 100) {
                            // Bill type dstype 3 applies the discount to price and adds the price
                            // gap, as in the branch above; other bill types apply it to pricea
                            // alone.
                            if (billList.getDstype() == 3) {
                                item.setRealPrice(new BigDecimal((billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) ? ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100) : ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100))).setScale(2, 4));
                                item.setRealPrice(item.getOriginalPrice().subtract(item.getRealPrice()).setScale(2, 4));
                            } else {
                                item.setRealPrice(new BigDecimal((billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) ? ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100) : ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100)).setScale(2, 4));
                                item.setRealPrice(item.getOriginalPrice().subtract(item.getRealPrice()).setScale(2, 4));
                            }
                            //买赠
                        } else if (billdetailedlist.getBuyagainflag() == 2) {
                            // Buy-again lines take off price × count × (100 −
                            // buyagaindiscount)/100.
                            item.setRealPrice(new BigDecimal(ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCount()), (100 - billdetailedlist.getBuyagaindiscount()) / 100)).setScale(2, 4));
                            item.setRealPrice(item.getOriginalPrice().subtract(item.getRealPrice()).setScale(2, 4));
                            //满减
                        } else if (billdetailedlist.getFullcutflag() == 1) {
                            // For full-cut lines the stored fullcutprice is itself the amount
                            // taken off.
                            item.setRealPrice(new BigDecimal(billdetailedlist.getFullcutprice()).setScale(2, 4));
                            item.setRealPrice(item.getOriginalPrice().subtract(item.getRealPrice()).setScale(2, 4));
                        }
                        //计时菜
                    } else {
                        //赠送
                        if (billdetailedlist.getFreeflag() == 1) {
                            // Timed lines use czcount in place of count throughout. A free timed
                            // line takes pricea × czcount off, so it keeps its unit price, and is
                            // sent, only when that product is zero.
                            item.setRealPrice(new BigDecimal(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCzcount())));
                            item.setRealPrice(item.getOriginalPrice().subtract(item.getRealPrice()).setScale(2, 4));
                        } else if (billdetailedlist.getDandiscountflag() != 0) {
                            item.setRealPrice(new BigDecimal(ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCzcount()), (100 - billdetailedlist.getDiscount()) / 100)).setScale(2, 4));
                            item.setRealPrice(item.getOriginalPrice().subtract(item.getRealPrice()).setScale(2, 4));
                        } else if (billdetailedlist.getSpecialOffer() == 1) {
                            item.setRealPrice(new BigDecimal(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), billdetailedlist.getCzcount())).setScale(2, 4));
                            item.setRealPrice(item.getOriginalPrice().subtract(item.getRealPrice()).setScale(2, 4));
                        } else if (billdetailedlist.getDiscount() == 100 && !Objects.equals(billdetailedlist.getPricea(), billdetailedlist.getPrice())) {
                            item.setRealPrice(new BigDecimal(ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCzcount()), (100 - billdetailedlist.getDiscount()) / 100))).setScale(2, 4));
                            item.setRealPrice(item.getOriginalPrice().subtract(item.getRealPrice()).setScale(2, 4));
                            //折扣
                        } else if (billdetailedlist.getDiscount() != 100) {
                            if (billList.getDstype() == 3) {
                                item.setRealPrice(new BigDecimal(ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCzcount()), (100 - billdetailedlist.getDiscount()) / 100))).setScale(2, 4));
                                item.setRealPrice(item.getOriginalPrice().subtract(item.getRealPrice()).setScale(2, 4));
                            } else {
                                item.setRealPrice(new BigDecimal(ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCzcount()), (100 - billdetailedlist.getDiscount()) / 100)).setScale(2, 4));
                                item.setRealPrice(item.getOriginalPrice().subtract(item.getRealPrice()).setScale(2, 4));
                            }
                            //买赠
                        } else if (billdetailedlist.getBuyagainflag() == 2) {
                            item.setRealPrice(new BigDecimal(ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCzcount()), (100 - billdetailedlist.getBuyagaindiscount()) / 100)).setScale(2, 4));
                            item.setRealPrice(item.getOriginalPrice().subtract(item.getRealPrice()).setScale(2, 4));
                            //满减
                        } else if (billdetailedlist.getFullcutflag() == 1) {
                            item.setRealPrice(new BigDecimal(billdetailedlist.getFullcutprice()).setScale(2, 4));
                            item.setRealPrice(item.getOriginalPrice().subtract(item.getRealPrice()).setScale(2, 4));
                        }
                    }
                }
                // A line becomes a dish item only when no branch lowered its price; every
                // discounted line is left out of the dish items.
                if (item.getOriginalPrice().compareTo(item.getRealPrice()) == 0) {
                    dishes.add(item);
                }
            }
        }

        //营销的菜品
        getQrPayNopayDiscountDishItemList(dishes, billList, billdetailedlistLists, thirdPartBean, qrPayNopayDiscountDishItemList);

        // Other fees are the tea, gratuity, service and timeout amounts summed and set to two
        // places; tea 6, gratuity 0, service 10 and timeout 5 give 21.00.
        BigDecimal otherFeeAmount = new BigDecimal("0");
        otherFeeAmount = otherFeeAmount.add(
                        new BigDecimal(new BigDecimal(billList.getTeaamount()).doubleValue()).setScale(2, 4).add(new BigDecimal(billList.getGratuity()).setScale(2, 4)).add(new BigDecimal(billList.getServiceamount()).setScale(2, 4)))
                .add(new BigDecimal(billList.getTimeoutprice())).setScale(2, 4);

        request.setDishItemList(dishes);
        request.setNoPayDiscountDishItemList(qrPayNopayDiscountDishItemList);

        QrPayOrderPrice payOrderPrice = new QrPayOrderPrice();
        // List total is consume plus the other fees; consume 105 with 21 in fees gives 126.00.
        payOrderPrice.setTotalCost(new BigDecimal(billList.getConsume()).add(otherFeeAmount).setScale(2, 4));
        // Any non-zero gap between list total and amount due, negative gaps included, becomes one
        // merchant promotion entry; 126.00 against 105.50 gives 20.50. A zero gap sends no
        // promotion amount and no promotion list.
        BigDecimal promotionAmount = payOrderPrice.getTotalCost().subtract(request.getActualAmount()).setScale(2, 4);
        if (promotionAmount.compareTo(new BigDecimal(0)) == 0) {
            payOrderPrice.setPromotionAmount(null);
        } else {
            payOrderPrice.setPromotionAmount(promotionAmount);
            QrPayPromotion qrPayPromotion = new QrPayPromotion();
            qrPayPromotion.setPromotionName("商家优惠");
            qrPayPromotion.setPromotionValue(promotionAmount);
            payPromotions.add(qrPayPromotion);
            payOrderPrice.setPromotionAmount(qrPayPromotion.getPromotionValue());
            payOrderPrice.setPromotionList(payPromotions);
        }

        request.setOrderPrice(payOrderPrice);
        // One timestamp feeds both the signature and the ts query value, and the string serialized
        // next is the exact text that is signed and posted.
        Long ts = System.currentTimeMillis();
        String reqJson = JSONObject.toJSONString(request);
        log.info("美团下单，参数：" + reqJson);
        String url = API_URL + "push" + "?" + getUrlParam(ts, reqJson);
        long start = System.currentTimeMillis();
        // Push and cancel pass 3000 and 2 to postJsonWithTimeout, and the elapsed time of the call
        // is logged with the reply.
        String s = HttpClientUtils.postJsonWithTimeout(url, reqJson, 3000, 2, billList.getBillno());
        log.info("美团下单返回：" + s + " duration:" + (System.currentTimeMillis() - start));
        // An empty reply returns null; any non-empty reply is returned whatever its code, so
        // callers must check the code.
        if (!StringUtils.isEmpty(s)) {
            BasicResponseModel<QrPayOrderPushResponse> basicResponseModel = JSONObject.parseObject(s, BasicResponseModel.class);

            if (basicResponseModel.getCode() == 200) {
                // Retyped through a JSON round trip before getQrcode is read, since the first
                // parse leaves content generic.
                basicResponseModel.setContent(JSONObject.parseObject(JSONObject.toJSONString(basicResponseModel.getContent()), QrPayOrderPushResponse.class));
                // Saves this push's action id and QR code; cancel(String) treats a stored id of 0
                // as never pushed, while refund and orderResultQuery send the saved id.
                billlistService.saveMeituanAllinPayId(billList.getBillid(), request.getVendorOrderPushActionId(), basicResponseModel.getContent().getQrcode());
            }
            return basicResponseModel;
        }
        return null;

    }

    /**
     * Builds up to four surcharge lines, in the order timeout, service, tea and gratuity, each
     * with a fixed code and name, count 1, and original, real and total price equal to the amount
     * at two places. A line is included only when its amount is non-zero and the matching flag on
     * thirdPartBean is 1, so negative amounts pass too. A null bill or bean gives an empty,
     * mutable list, which the caller then appends to.
     */
    public List<QrPayNopayDiscountDishItem> getFujiaxiangList(ThirdPartBean thirdPartBean, Billlist billlist) {
        if (billlist == null || thirdPartBean == null) {
            return new ArrayList<>();
        } else {
            List<QrPayNopayDiscountDishItem> list = new ArrayList<>();
            // Example: timeoutprice 5 with timeoutflag 1 adds one csf_001 line priced 5.00;
            // timeoutprice 5 with the flag at 0, or 0 with the flag at 1, adds nothing.
            if (billlist.getTimeoutprice() != 0 && thirdPartBean.getTimeoutflag() == 1) {
                QrPayNopayDiscountDishItem qrPayNopayDiscountDishItem = new QrPayNopayDiscountDishItem();
                qrPayNopayDiscountDishItem.setUnit("常规");
                qrPayNopayDiscountDishItem.setCount(1);
                qrPayNopayDiscountDishItem.setDishcode("csf_001");
                qrPayNopayDiscountDishItem.setDishName("超时费");
                qrPayNopayDiscountDishItem.setOriginalPrice(new BigDecimal(billlist.getTimeoutprice()).setScale(2, 4));
                qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal(billlist.getTimeoutprice()).setScale(2, 4));
                qrPayNopayDiscountDishItem.setTotalPrice(new BigDecimal(billlist.getTimeoutprice()).setScale(2, 4));
                list.add(qrPayNopayDiscountDishItem);

            }
            if (billlist.getServiceamount() != 0 && thirdPartBean.getServiceflag() == 1) {
                QrPayNopayDiscountDishItem qrPayNopayDiscountDishItem = new QrPayNopayDiscountDishItem();
                qrPayNopayDiscountDishItem.setUnit("常规");
                qrPayNopayDiscountDishItem.setCount(1);
                qrPayNopayDiscountDishItem.setDishcode("fwf_001");
                qrPayNopayDiscountDishItem.setDishName("服务费");
                qrPayNopayDiscountDishItem.setOriginalPrice(new BigDecimal(billlist.getServiceamount()).setScale(2, 4));
                qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal(billlist.getServiceamount()).setScale(2, 4));
                qrPayNopayDiscountDishItem.setTotalPrice(new BigDecimal(billlist.getServiceamount()).setScale(2, 4));
                list.add(qrPayNopayDiscountDishItem);
            }

            if (billlist.getTeaamount() != 0 && thirdPartBean.getTeaflag() == 1) {
                QrPayNopayDiscountDishItem qrPayNopayDiscountDishItem = new QrPayNopayDiscountDishItem();
                qrPayNopayDiscountDishItem.setUnit("常规");
                qrPayNopayDiscountDishItem.setCount(1);
                qrPayNopayDiscountDishItem.setDishcode("cwf_001");
                qrPayNopayDiscountDishItem.setDishName("茶位费");
                qrPayNopayDiscountDishItem.setOriginalPrice(new BigDecimal(billlist.getTeaamount()).setScale(2, 4));
                qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal(billlist.getTeaamount()).setScale(2, 4));
                qrPayNopayDiscountDishItem.setTotalPrice(new BigDecimal(billlist.getTeaamount()).setScale(2, 4));
                list.add(qrPayNopayDiscountDishItem);
            }

            if (billlist.getGratuity() != 0 && thirdPartBean.getGratuityflag() == 1) {
                QrPayNopayDiscountDishItem qrPayNopayDiscountDishItem = new QrPayNopayDiscountDishItem();
                qrPayNopayDiscountDishItem.setUnit("常规");
                qrPayNopayDiscountDishItem.setCount(1);
                qrPayNopayDiscountDishItem.setDishcode("xf_001");
                qrPayNopayDiscountDishItem.setDishName("小费");
                qrPayNopayDiscountDishItem.setOriginalPrice(new BigDecimal(billlist.getGratuity()).setScale(2, 4));
                qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal(billlist.getGratuity()).setScale(2, 4));
                qrPayNopayDiscountDishItem.setTotalPrice(new BigDecimal(billlist.getGratuity()).setScale(2, 4));
                list.add(qrPayNopayDiscountDishItem);
            }

            return list;
        }
    }

    /**
     * Appends to qrPayNopayDiscountDishItemList, in place, one line per bill line that is not a
     * return, has a whole count, is not a package component, is not free, and has its rcid in the
     * bean's report categories while usediscounttypeflag is 1. Each line gets a real price from
     * the same discount branches as the push and a total from a separate pass that adds practice,
     * package and topping amounts. Finally, lines whose code and name appear at two real prices
     * lose their dish code unless a dish item matches them exactly.
     */
    public void getQrPayNopayDiscountDishItemList(List<QrPayDishItem> dishItemList, Billlist billlist, List<Billdetailedlist> billdetailedlistList, ThirdPartBean thirdPartBean, List<QrPayNopayDiscountDishItem> qrPayNopayDiscountDishItemList) {
        // With no bill lines nothing is appended, and the surcharge lines stay as they were.
        if (billdetailedlistList == null) {
            return;
        } else {
            // Collects the code-plus-name keys seen at more than one real price; read by the final
            // pass.
            List<String> stringList = new ArrayList<>();
            // Runs over every bill line, not the return-netted list of the push, so an order line
            // matched by a return is still considered here; only the return lines themselves and
            // lines with backflag 1 are skipped.
            for (Billdetailedlist billdetailedlist : billdetailedlistList) {
                //过滤掉退菜
                if (billdetailedlist.getBackflag() == 1 || billdetailedlist.getCount() < 0) {
                    continue;
                }
                // The bean is null-checked here, which also covers its use in the topping filters
                // below, since those run only inside this branch. rcid is boxed as an Integer
                // before contains, which compares by equals, so it matches only Integer entries.
                if (new BigDecimal(new BigDecimal(billdetailedlist.getCount()).intValue()).compareTo(new BigDecimal(billdetailedlist.getCount())) == 0 && (billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0) && billdetailedlist.getFreeflag() == 0 && thirdPartBean != null && thirdPartBean.getUsediscounttypeflag() == 1 && thirdPartBean.getThirdReportCategorys().contains(new Integer(billdetailedlist.getRcid()))) {
                    QrPayNopayDiscountDishItem qrPayNopayDiscountDishItem = new QrPayNopayDiscountDishItem();
                    qrPayNopayDiscountDishItem.setDishName(billdetailedlist.getDishesname());
                    qrPayNopayDiscountDishItem.setDishcode(billdetailedlist.getDishesno());
                    qrPayNopayDiscountDishItem.setCount(new BigDecimal(billdetailedlist.getCount()).intValue());
                    // Real and original price start at pricea; the branches below mirror those of
                    // the push except that there is no free branch, since free lines were excluded
                    // above.
                    qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal(billdetailedlist.getPricea()).setScale(2, 4));
                    qrPayNopayDiscountDishItem.setOriginalPrice(new BigDecimal(billdetailedlist.getPricea()).setScale(2, 4));

                    if (billdetailedlist.getMealmark() != 2) {
                        //正常菜品
                        if (billdetailedlist.getIsnoweighing() == 0) {
                            //舍入菜
                            if (billdetailedlist.getDandiscountflag() != 0) {
                                // Same rule as the push: the amount off is pricea × count × (100 −
                                // discount)/100, then taken from the unit price on the next line.
                                qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal((billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0) ? ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100) : ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100)).setScale(2, 4));
                                qrPayNopayDiscountDishItem.setRealPrice(qrPayNopayDiscountDishItem.getOriginalPrice().subtract(qrPayNopayDiscountDishItem.getRealPrice()).setScale(2, 4));
                                //折扣标识
                            } else if (billdetailedlist.getSpecialOffer() == 1) {
                                //特价
                                qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), billdetailedlist.getCount())).setScale(2, 4));
                                qrPayNopayDiscountDishItem.setRealPrice(qrPayNopayDiscountDishItem.getOriginalPrice().subtract(qrPayNopayDiscountDishItem.getRealPrice()).setScale(2, 4));
                            } else if (billdetailedlist.getDiscount() == 100 && !Objects.equals(billdetailedlist.getPricea(), billdetailedlist.getPrice())) {
                                //一口价改价 有折扣
                                qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal((billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) ? ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100) : ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100))).setScale(2, 4));
                                qrPayNopayDiscountDishItem.setRealPrice(qrPayNopayDiscountDishItem.getOriginalPrice().subtract(qrPayNopayDiscountDishItem.getRealPrice()).setScale(2, 4));
                                //折扣
                            } else if (billdetailedlist.getDiscount() != 100) {
                                // dstype 3 again applies the discount to price and adds the price
                                // gap; other bill types apply it to pricea.
                                if (billlist.getDstype() == 3) {
                                    qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal((billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) ? ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100) : ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100))).setScale(2, 4));
                                    qrPayNopayDiscountDishItem.setRealPrice(qrPayNopayDiscountDishItem.getOriginalPrice().subtract(qrPayNopayDiscountDishItem.getRealPrice()).setScale(2, 4));
                                } else {
                                    qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal((billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) ? ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100) : ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount()), (100 - billdetailedlist.getDiscount()) / 100)).setScale(2, 4));
                                    qrPayNopayDiscountDishItem.setRealPrice(qrPayNopayDiscountDishItem.getOriginalPrice().subtract(qrPayNopayDiscountDishItem.getRealPrice()).setScale(2, 4));
                                }
                                //买赠
                            } else if (billdetailedlist.getBuyagainflag() == 2) {
                                qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal(ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCount()), (100 - billdetailedlist.getBuyagaindiscount()) / 100)).setScale(2, 4));
                                qrPayNopayDiscountDishItem.setRealPrice(qrPayNopayDiscountDishItem.getOriginalPrice().subtract(qrPayNopayDiscountDishItem.getRealPrice()).setScale(2, 4));
                                //满减
                            } else if (billdetailedlist.getFullcutflag() == 1) {
                                qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal(billdetailedlist.getFullcutprice()).setScale(2, 4));
                                qrPayNopayDiscountDishItem.setRealPrice(qrPayNopayDiscountDishItem.getOriginalPrice().subtract(qrPayNopayDiscountDishItem.getRealPrice()).setScale(2, 4));
                            }
                            //计时菜
                        } else {
                            if (billdetailedlist.getDandiscountflag() != 0) {
                                qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal(ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCzcount()), (100 - billdetailedlist.getDiscount()) / 100)).setScale(2, 4));
                                qrPayNopayDiscountDishItem.setRealPrice(qrPayNopayDiscountDishItem.getOriginalPrice().subtract(qrPayNopayDiscountDishItem.getRealPrice()).setScale(2, 4));
                            } else if (billdetailedlist.getSpecialOffer() == 1) {
                                qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), billdetailedlist.getCzcount())).setScale(2, 4));
                                qrPayNopayDiscountDishItem.setRealPrice(qrPayNopayDiscountDishItem.getOriginalPrice().subtract(qrPayNopayDiscountDishItem.getRealPrice()).setScale(2, 4));
                            } else if (billdetailedlist.getDiscount() == 100 && !Objects.equals(billdetailedlist.getPricea(), billdetailedlist.getPrice())) {
                                qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal(ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCzcount()), (100 - billdetailedlist.getDiscount()) / 100))).setScale(2, 4));
                                qrPayNopayDiscountDishItem.setRealPrice(qrPayNopayDiscountDishItem.getOriginalPrice().subtract(qrPayNopayDiscountDishItem.getRealPrice()).setScale(2, 4));
                                //折扣
                            } else if (billdetailedlist.getDiscount() != 100) {
                                if (billlist.getDstype() == 3) {
                                    qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal(ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCzcount()), (100 - billdetailedlist.getDiscount()) / 100))).setScale(2, 4));
                                    qrPayNopayDiscountDishItem.setRealPrice(qrPayNopayDiscountDishItem.getOriginalPrice().subtract(qrPayNopayDiscountDishItem.getRealPrice()).setScale(2, 4));
                                } else {
                                    qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal(ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCzcount()), (100 - billdetailedlist.getDiscount()) / 100)).setScale(2, 4));
                                    qrPayNopayDiscountDishItem.setRealPrice(qrPayNopayDiscountDishItem.getOriginalPrice().subtract(qrPayNopayDiscountDishItem.getRealPrice()).setScale(2, 4));
                                }
                                //买赠
                            } else if (billdetailedlist.getBuyagainflag() == 2) {
                                qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal(ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCzcount()), (100 - billdetailedlist.getBuyagaindiscount()) / 100)).setScale(2, 4));
                                qrPayNopayDiscountDishItem.setRealPrice(qrPayNopayDiscountDishItem.getOriginalPrice().subtract(qrPayNopayDiscountDishItem.getRealPrice()).setScale(2, 4));
                                //满减
                            } else if (billdetailedlist.getFullcutflag() == 1) {
                                qrPayNopayDiscountDishItem.setRealPrice(new BigDecimal(billdetailedlist.getFullcutprice()).setScale(2, 4));
                                qrPayNopayDiscountDishItem.setRealPrice(qrPayNopayDiscountDishItem.getOriginalPrice().subtract(qrPayNopayDiscountDishItem.getRealPrice()).setScale(2, 4));
                            }
                        }
                    }

                    // The total is built independently of realPrice: price × count, less
                    // fullcutprice when fullcutflag is 1, reduced by (100 − discount) percent and,
                    // for buy-again lines not at 100, by (100 − buyagaindiscount) percent. Price
                    // 20, count 2, full cut 5, discount 90 and buy-again 50 give 40, 35, 31.5 and
                    // 15.75.
                    double totalPrice = 0;
                    double dishPrice = ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCount());
                    //菜品满减
                    if (billdetailedlist.getFullcutflag() == 1) {
                        dishPrice = ComputeUtil.sub(dishPrice, billdetailedlist.getFullcutprice());
                    }
                    dishPrice = ComputeUtil.sub(dishPrice, ComputeUtil.mul(dishPrice, ComputeUtil.sub(100, billdetailedlist.getDiscount()) / 100));
                    if (billdetailedlist.getBuyagainflag() != 0 && billdetailedlist.getBuyagaindiscount() != 100) {
                        dishPrice = ComputeUtil.sub(dishPrice, ComputeUtil.mul(dishPrice, ComputeUtil.sub(100, billdetailedlist.getBuyagaindiscount()) / 100));
                    }
                    totalPrice = ComputeUtil.add(totalPrice, dishPrice);

                    // Practice add-on: practiceamount times count when practicetype is 0,
                    // otherwise times valuationcount, reduced by the same discount and buy-again
                    // percentages and added. It runs unless practiceid equals the boxed Integer 0,
                    // so a null practiceid also enters.
                    if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                        dishPrice = ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getPracticetype() == 0 ? billdetailedlist.getCount() : billdetailedlist.getValuationcount());
                        dishPrice = ComputeUtil.sub(dishPrice, ComputeUtil.mul(dishPrice, ComputeUtil.sub(100, billdetailedlist.getDiscount()) / 100));
                        if (billdetailedlist.getBuyagainflag() != 0 && billdetailedlist.getBuyagaindiscount() != 100) {
                            dishPrice = ComputeUtil.sub(dishPrice, ComputeUtil.mul(dishPrice, ComputeUtil.sub(100, billdetailedlist.getBuyagaindiscount()) / 100));
                        }
                        totalPrice = ComputeUtil.add(totalPrice, dishPrice);
                    }

                    // For a package header, the components are the lines whose packageitemid
                    // equals this line's billdetailedid; their count × rpjiajiaamount is summed,
                    // reduced by the header's percentages and added.
                    if (billdetailedlist.getPackageflag() == 1) {
                        dishPrice = billdetailedlistList.stream().filter(i -> Objects.equals(i.getPackageitemid(), billdetailedlist.getBilldetailedid())).mapToDouble(o -> ComputeUtil.mul(o.getCount(), o.getRpjiajiaamount())).sum();
                        dishPrice = ComputeUtil.sub(dishPrice, ComputeUtil.mul(dishPrice, ComputeUtil.sub(100, billdetailedlist.getDiscount()) / 100));
                        if (billdetailedlist.getBuyagainflag() != 0 && billdetailedlist.getBuyagaindiscount() != 100) {
                            dishPrice = ComputeUtil.sub(dishPrice, ComputeUtil.mul(dishPrice, ComputeUtil.sub(100, billdetailedlist.getBuyagaindiscount()) / 100));
                        }
                        totalPrice = ComputeUtil.add(totalPrice, dishPrice);
                    }

                    // Topping totals: a package header gathers the toppings of its topping-flagged
                    // components, any other topping-flagged line its own. Each topping that is not
                    // free and whose rcid is in the report categories adds tpreceivableamount,
                    // less its fullcutprice when flagged, kept at its own discount percentage.
                    double dishTopPriceTotal = 0;
                    if (billdetailedlist.getPackageflag() == 1) {
                        for (Billdetailedlist item : billdetailedlistList) {
                            if (billdetailedlist.getBilldetailedid().equals(item.getPackageitemid()) && item.getToppingflag() == 1) {
                                // One DAO call per topping-flagged component, so toppings are read
                                // while the push is being built.
                                List<BilldetailedTopping> billdetailedToppingList = billdetailedToppingDao.getToppingByItem(item.getBilldetailedid());
                                if (!Utils.isListNull(billdetailedToppingList)) {
                                    List<BilldetailedTopping> models = billdetailedToppingList.stream().filter(i -> i.getIsfree() == 0 && thirdPartBean.getThirdReportCategorys().contains(new Integer(i.getRcid()))).collect(Collectors.toList());
                                    if (models != null && models.size() != 0) {
                                        for (BilldetailedTopping top : models) {
                                            double dishTopPrice = 0;
                                            dishTopPrice = top.getTpreceivableamount();
                                            if (top.getFullcutflag() == 1) {
                                                dishTopPrice = ComputeUtil.sub(dishTopPrice, top.getFullcutprice());
                                            }
                                            dishTopPriceTotal = ComputeUtil.add(dishTopPriceTotal, ComputeUtil.sub(dishTopPrice, ComputeUtil.mul(dishTopPrice, ComputeUtil.sub(100, top.getDiscount()) / 100)));
                                        }
                                    }
                                }
                            }
                        }
                        totalPrice = ComputeUtil.add(totalPrice, dishTopPriceTotal);
                    } else if (billdetailedlist.getToppingflag() == 1) {
                        List<BilldetailedTopping> billdetailedToppingList = billdetailedToppingDao.getToppingByItem(billdetailedlist.getBilldetailedid());
                        if (!Utils.isListNull(billdetailedToppingList)) {
                            List<BilldetailedTopping> models = billdetailedToppingList.stream().filter(i -> i.getIsfree() == 0 && thirdPartBean.getThirdReportCategorys().contains(new Integer(i.getRcid()))).collect(Collectors.toList());
                            if (models != null && models.size() != 0) {
                                for (BilldetailedTopping top : models) {
                                    double dishTopPrice = 0;
                                    dishTopPrice = top.getTpreceivableamount();
                                    if (top.getFullcutflag() == 1) {
                                        dishTopPrice = ComputeUtil.sub(dishTopPrice, top.getFullcutprice());
                                    }
                                    dishTopPriceTotal = ComputeUtil.add(dishTopPriceTotal, ComputeUtil.sub(dishTopPrice, ComputeUtil.mul(dishTopPrice, ComputeUtil.sub(100, top.getDiscount()) / 100)));
                                }
                            }
                        }
                        totalPrice = ComputeUtil.add(totalPrice, dishTopPriceTotal);
                    }

                    // The total is rounded half-up to two places only here, after all parts have
                    // been summed as doubles.
                    qrPayNopayDiscountDishItem.setTotalPrice(new BigDecimal(totalPrice).setScale(2, 4));

                    qrPayNopayDiscountDishItem.setUnit(billdetailedlist.getDnname());
                    // Compares the new line with lines already in the list, surcharges included,
                    // before it is added, so a line is never compared with itself. The same code
                    // and name at a different real price records the code-plus-name key once.
                    for (QrPayNopayDiscountDishItem nopayDiscountDishItem : qrPayNopayDiscountDishItemList) {
                        if (nopayDiscountDishItem.getDishcode().equals(qrPayNopayDiscountDishItem.getDishcode()) && nopayDiscountDishItem.getDishName().equals(qrPayNopayDiscountDishItem.getDishName())) {
                            if (nopayDiscountDishItem.getRealPrice().doubleValue() != qrPayNopayDiscountDishItem.getRealPrice().doubleValue()) {
                                String str = nopayDiscountDishItem.getDishcode() + nopayDiscountDishItem.getDishName();
                                if (!stringList.contains(str)) {
                                    stringList.add(str);
                                }
                            }
                        }
                    }
                    // Every qualifying line is added; lines with the same code and name are
                    // handled only by clearing codes in the final pass.
                    qrPayNopayDiscountDishItemList.add(qrPayNopayDiscountDishItem);
                }
            }

            // Clears the dish code of every listed line whose key was recorded, unless some dish
            // item has the same code, name and real price. Dish X listed at real prices 18 and 20,
            // with a dish item for X at 20, keeps X on the 20 line and gets an empty code on the
            // 18 line; with no such dish item both lose the code.
            qrPayNopayDiscountDishItemList.stream().forEach(qr -> {
                String str = qr.getDishcode() + qr.getDishName();
                boolean flag = true;
                // When Utils.isListNull reports the dish items empty, no line is protected, and
                // every line with a recorded key loses its code.
                if (!Utils.isListNull(dishItemList)) {
                    for (QrPayDishItem dishItem : dishItemList) {
                        if (qr.getDishcode().equals(dishItem.getDishCode()) && qr.getDishName().equals(dishItem.getDishName())) {
                            if (qr.getRealPrice().doubleValue() == dishItem.getRealPrice().doubleValue()) {
                                flag = false;
                                break;
                            }
                        }
                    }
                }
                if (stringList.contains(str) && flag) {
                    qr.setDishcode("");
                }
            });
        }
    }

    /**
     * Cancels a pushed order and reports the outcome as a map. On success, code "0" is returned
     * with the typed reply under both obj and list, after the bill is changed locally. Other codes
     * return "1" with the remote msg, and an empty reply returns "1" with a network-failure
     * message, with obj and list set to empty strings.
     */
    @Override
    public Map<String, Object> cancel(String billid, String billNo, Long AllinPayId) {
        // The map starts as success, and only the failure branches overwrite code and msg.
        Map<String, Object> map = new HashMap<>();
        map.put("code", "0");
        map.put("msg", "取消成功");
        QrPayOrderCancelRequest request = new QrPayOrderCancelRequest();
        request.setVendorShopId(getShopId());
        request.setVendorOrderId(billNo);
        request.setCancelReason("自动取消");
        request.setVendorOrderPushActionId(AllinPayId);
        String reqStr = JSONObject.toJSONString(request);
        log.info("美团订单取消，参数-->" + reqStr);
        long start = System.currentTimeMillis();
        // The timestamp is read from the clock here and used for both the signature and the ts
        // value inside getUrlParam.
        String url = API_URL + "cancel?" + getUrlParam(System.currentTimeMillis(), reqStr);
        String response = HttpClientUtils.postJsonWithTimeout(url, reqStr, 3000, 2, billNo);
        log.info("美团订单取消，返回-->" + response + " duration:" + (System.currentTimeMillis() - start));
        if (!StringUtils.isEmpty(response)) {
            BasicResponseModel<QrPayOrderCancelResponse> model = JSONObject.parseObject(response, BasicResponseModel.class);
            if (model.getCode() == 200) {
                model.setContent(JSONObject.parseObject(JSONObject.toJSONString(model.getContent()), QrPayOrderCancelResponse.class));
                map.put("obj", model);
                map.put("list", model);
                // Runs only after a remote 200, so the local bill is changed only when the remote
                // cancel succeeded.
                billlistDao.cancelMeituanAllinPay(billid);
            } else {
                map.put("code", "1");
                map.put("msg", model.getMsg());
                map.put("obj", "");
                map.put("list", "");
            }
        } else {
            map.put("code", "1");
            map.put("msg", "调用美团订单取消接口失败，网络异常");
            map.put("obj", "");
            map.put("list", "");
        }
        return map;
    }

    /**
     * Cancels by bill number. A found bill with a non-zero stored push id is cancelled remotely; a
     * bill not found, or one never pushed (id 0), gets a locally built success reply (code 200,
     * bizCode 10), so callers see the same map shape either way. The stored id must not be null,
     * since compareTo is called on it.
     */
    @Override
    public Map<String, Object> cancel(String billNo) {
        Map<String, Object> map = new HashMap<>();
        Billlist bean = billlistDao.getBillListByBillNo(billNo);
        if (bean != null && bean.getMeituanAllinPayId().compareTo(0L) != 0) {
            map = cancel(bean.getBillid(), bean.getBillno(), bean.getMeituanAllinPayId());
        } else {
            // Built locally instead of calling the service, with the same keys and success values
            // as a real cancel.
            BasicResponseModel<QrPayOrderCancelResponse> model = new BasicResponseModel();
            model.setCode(200);
            model.setMsg("成功");
            QrPayOrderCancelResponse response = new QrPayOrderCancelResponse();
            response.setBizCode(10);
            response.setBizMsg("订单取消成功");
            model.setContent(response);
            map.put("obj", model);
            map.put("list", model);
            map.put("code", "0");
            map.put("msg", "取消成功");
            log.info("未使用美团支核一体支付，订单号：" + billNo);
        }
        return map;
    }


    /**
     * Turns payment-result JSON into a local checkout of the bill's table. It finds the bill by
     * vendorOrderId and returns silently if there is none, then books the pay amount as one
     * stored-value payment and each deal coupon as a coupon payment, marks the table in use,
     * checks out, and releases the table. Because the method is synchronized, the notification
     * path and the polling path cannot run this checkout concurrently within this bean.
     */
    @Override
    public synchronized void payAfter(String jsonStr) {

        log.info("收到美团支核一体支付回调，参数：\n" + jsonStr);
        CheckOutReq checkOutReq = new CheckOutReq();
        QrPayOrderResultNotifyRemoteRequest request = JSONObject.parseObject(jsonStr, QrPayOrderResultNotifyRemoteRequest.class);
        // Used only to find the table; the bill that is checked out is the one getByTableId
        // returns for that table number below.
        Billlist bl = billlistDao.getBillListByBillNo(request.getVendorOrderId());
        if (bl == null) {
            return;
        }
        Table table = tableDao.get(bl.getTableid());
        checkOutReq.setTableno(table.getTableno());
        // The same operator number -999 and computer ip are used for the bill lookup and the table
        // occupancy below.
        checkOutReq.setEpno("-999");
        checkOutReq.setComputerip("dcb");
        checkOutReq.setInvoice(0.0);
        checkOutReq.setSource(1);

        Map<String, Object> getbillMap = new HashMap<>();
        getbillMap.put("tableno", table.getTableno());
        getbillMap.put("epno", "-999");
        // Looked up by table number and operator number -999, so the checkout uses whatever bill
        // the service returns for that table.
        Billlist billlist = billlistService.getByTableId(getbillMap);
        List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
        // Maps dish number to price so that dish codes covered by coupons can be priced; if a dish
        // appears on several lines the last line's price wins, and an unknown code gives a null
        // price.
        Map<String, Double> dishes = new HashMap<>();
        for (Billdetailedlist b : billdetailedlists) {
            dishes.put(b.getDishesno(), b.getPrice());
        }


        checkOutReq.setDsid(billlist.getDsid());
        checkOutReq.setDstype(billlist.getDstype());
        // Replaced further down by the summed total of the payment lines.
        checkOutReq.setAmount(request.getMerchantAmount().doubleValue());
        checkOutReq.setMemberno(billlist.getMemberno());
        checkOutReq.setMembername(billlist.getMembername());
        checkOutReq.setMembergrade(billlist.getMembertype());
        checkOutReq.setMemberphone(billlist.getMemberphone());
        checkOutReq.setMembertypeid(billlist.getMembertypeid());

        double payTotalAmount = 0;
        List<PaymentListReq> paymentListReqs = new ArrayList<>();
        // The pay amount in cents, truncated by intValue; 35.67 gives 3567. Only a positive value
        // adds a payment line, with method 21 and passage 6.
        int storedpay = request.getPayAmount().multiply(new BigDecimal(100)).intValue();
        if (storedpay > 0) {
            PaymentListReq req = new PaymentListReq();
            req.setPmid(21);
            // Method 21 must exist, since its name and type are copied onto the line.
            Payment payment = paymentDao.get(req.getPmid());
            req.setPmname(payment.getPmname());
            req.setPmtype(payment.getPmtype());
            req.setPrice(request.getPayAmount().doubleValue());
            req.setPassages(6);
            req.setMemberno(billlist.getMemberno());
            req.setMembername(billlist.getMembername());
            req.setMembergrade(billlist.getMembertype());
            req.setMembertypeid(billlist.getMembertypeid());
            req.setMemberphone(billlist.getMemberphone());
            // storedpay is the actual paid amount in cents, while price and couponAmount use the
            // pay amount.
            req.setStoredpay(request.getPayActualAmount().multiply(new BigDecimal(100)).intValue());
            req.setStoredsalepay(0);
            req.setFreepay(0);
            req.setBuluflag(0);
            req.setCouponAmount(request.getPayAmount().doubleValue());
            paymentListReqs.add(req);
        }

        // Added even when not positive; a zero pay amount leaves the total unchanged.
        payTotalAmount = ComputeUtil.add(payTotalAmount, request.getPayAmount().doubleValue());

        List<CpqBean> couponsused = new ArrayList<>();
        // Each deal coupon becomes a payment line with method 7. Its face value couponAmount is
        // the price and is added to the total, while storedpay, storedsalepay and couponAmount use
        // the buy price: a coupon worth 100 bought for 88 gives price 100, storedpay 8800 and
        // couponAmount 88.
        if (request.isUseDealCoupon()) {
            // Fetched once for all coupons; method 7 must exist.
            Payment payment1 = paymentDao.get(7);
            for (QrPayDealCouponInfo couponInfo : request.getDealCouponList()) {
                PaymentListReq req1 = new PaymentListReq();
                req1.setPmid(7);
                req1.setPmname(payment1.getPmname());
                req1.setPmtype(payment1.getPmtype());
                req1.setPrice(couponInfo.getCouponAmount().doubleValue());
                req1.setPassages(6);
                req1.setMemberno(billlist.getMemberno());
                req1.setMembername(billlist.getMembername());
                req1.setMembergrade(billlist.getMembertype());
                req1.setMembertypeid(billlist.getMembertypeid());
                req1.setMemberphone(billlist.getMemberphone());
                req1.setStoredpay(couponInfo.getCouponBuyPrice().multiply(new BigDecimal(100L)).intValue());
                req1.setStoredsalepay(couponInfo.getCouponBuyPrice().multiply(new BigDecimal(100)).intValue());
                req1.setFreepay(0);
                req1.setBuluflag(0);
                req1.setCouponAmount(couponInfo.getCouponBuyPrice().doubleValue());
                paymentListReqs.add(req1);
                payTotalAmount = ComputeUtil.add(payTotalAmount, couponInfo.getCouponAmount().doubleValue());

                // Each dish code a coupon covers is recorded, with its price from the dish map, in
                // the checkout's list of used coupons.
                if (couponInfo.getDishCodeList() != null) {
                    for (String s : couponInfo.getDishCodeList()) {
                        CpqBean cpqBean = new CpqBean();
                        cpqBean.setDishesno(s);
                        cpqBean.setPrice(dishes.get(s));
                        couponsused.add(cpqBean);
                    }
                }

            }
        }

        checkOutReq.setMemberpricetype(billlist.getMemberpricetype());
        checkOutReq.setCouponsused(couponsused);
        checkOutReq.setPaymentlist(paymentListReqs);
        // The final amount is the pay amount plus every coupon's face value.
        checkOutReq.setAmount(payTotalAmount);
        checkOutReq.setFastfoodno(billlist.getFastfoodno());
        checkOutReq.setNotype(billlist.getNotype());
        checkOutReq.setChannels(6);
        Organizations organizations = cacheService.getOrganizations();
        int invoiceautomaticcheck = organizations.getInvoiceautomaticcheck();
        // The invoice flag is 1 when the organization's invoiceautomaticcheck is 0, and 0
        // otherwise.
        checkOutReq.setInvoiceflag(invoiceautomaticcheck == 0 ? 1 : 0);
        log.info("=========美团支核一体开始结账==========\n参数:" + JSONObject.toJSONString(checkOutReq));
        // The table is taken with useflag 5 and useFlagNew 3 before checkout, then released by
        // sending this same object again with only useflag changed to 0.
        BilltableusingReq billtableusingReq = new BilltableusingReq();
        billtableusingReq.setTableno(table.getTableno());
        billtableusingReq.setUseepno("-999");
        billtableusingReq.setUseflag(5);
        billtableusingReq.setComputerip("dcb");
        billtableusingReq.setComputername("api服务器");
        billtableusingReq.setGroup("");
        billtableusingReq.setUseFlagNew(3);
        Map<String, Object> stringObjectMap = billtableusingService.billTableUsing(billtableusingReq);
        log.info("结账占用桌台参数：" + JSONObject.toJSONString(billtableusingReq) + "返回：" + JSONObject.toJSONString(stringObjectMap));
        // The checkout result is only logged; a checkout that reports failure still goes on to
        // release the table.
        log.info("美团扫码结账，收银结账结果：" + checkOutService.checkOut(checkOutReq));
        billtableusingReq.setUseflag(0);
        Map<String, Object> stringObjectMap1 = billtableusingService.billTableUsing(billtableusingReq);
        log.info("结账占用桌台参数：" + JSONObject.toJSONString(billtableusingReq) + "返回：" + JSONObject.toJSONString(stringObjectMap1));
    }

    /**
     * The shop id is the organization's omsid turned into text.
     */
    private String getShopId() {
        return cacheService.getOrganizations().getOmsid() + "";
    }

    /**
     * Builds the query string appended after the endpoint and its question mark: the brand app
     * key, fixed version 2.0, the timestamp, and the signature over that timestamp and body.
     * Because both the signature and the ts value come from this one argument, they always match.
     */
    private String getUrlParam(Long ts, String params) {
        String sign = getSign(ts, params);
        Brandparameterset brandparameterset = cacheService.getBrandparameterset();
        return "appKey=" + brandparameterset.getMeituanAllinPayAppkey() + "&version=2.0&ts=" + ts + "&sign=" + sign;
    }

    // 签名：sha1(appSecret + "appKey{appKey}ts{ts}version2.0" + 请求体)
    private String getSign(Long ts, String params) {
        Brandparameterset brandparameterset = cacheService.getBrandparameterset();
        // The appKey, ts and version here must equal the values getUrlParam puts in the query;
        // both read the cached brand parameters, and version is fixed text in each.
        String str = "appKey" + brandparameterset.getMeituanAllinPayAppkey() + "ts" + ts + "version2.0" + params;
        return DigestUtils.sha1Hex(brandparameterset.getMeituanAllinPayAppSecret() + str);
    }

    /**
     * Polls the result of every bill returned by queryMeituanPayBills and passes each reply with
     * code 200 to payAfter, one at a time through its lock. It does nothing unless
     * CacheServiceImpl.registerResult is 2 and the OMP schema is not 1. Blank replies and other
     * codes are skipped, and the loop moves on to the next bill.
     */
    public void orderResultQuery() {


        if (CacheServiceImpl.registerResult != 2) {
            return;
        }

        if (cacheService.getOmpSchema() == 1) {
            return;
        }


        List<Billlist> billlists = billlistDao.queryMeituanPayBills();
        for (Billlist billlist : billlists) {
            QrPayOrderResultRequest request = new QrPayOrderResultRequest();
            request.setVendorShopId(getShopId());
            request.setVendorOrderId(billlist.getBillno());
            request.setVendorOrderPushActionId(billlist.getMeituanAllinPayId());
            String reqStr = JSONObject.toJSONString(request);
            // Uses sendHttpsPost rather than the timeout-taking call, with the signed string as
            // the body.
            String response = HttpClientUtils.sendHttpsPost(API_URL + "result/query?" + getUrlParam(System.currentTimeMillis(), reqStr), reqStr);
            if (StrUtil.isNotBlank(response)) {
                JSONObject result = JSONObject.parseObject(response);
                if (result.getIntValue("code") == 200) {
                    log.info("美团订单支付结果查询-->" + response);
                    // Only the content object is passed on, as JSON text, for payAfter to parse as
                    // a payment-result notification.
                    payAfter(result.getString("content"));
                }
            }
        }

    }

    public static void main(String[] args) {
    }

}
