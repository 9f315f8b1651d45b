/*
 * Converts one prepaid mini-program order (SREcoOrder) into a CounterBill and appends it to a
 * caller-supplied list. getCounterBill builds three parts in order: payment rows from coupon
 * activity items and merged payments, with totalreceipts summed alongside; dish rows from the
 * order items, with prices and flags taken from the order's ot_json order_info; and bill header
 * fields, including the table, resolved through TableDao. The payment rows feed the final pmname
 * text, which uses Payment names loaded once at the start. The only shared state is the injected
 * DAOs and services; each call builds its own bill.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.CounterBill;
import com.norsavan.bean.CounterBillPay;
import com.norsavan.bean.EcoOrderDetailOtJSON;
import com.norsavan.bean.EcoOrderOtJSONOrderInfoMember;
import com.norsavan.bean.EcoOrderOtJSONOrderInfoSetmeal;
import com.norsavan.bean.OrderDishesSummaryBean;
import com.norsavan.bean.OrderPracticeReq;
import com.norsavan.bean.SREcoOrder;
import com.norsavan.bean.SREcoOrderDetail;
import com.norsavan.bean.SREcoOrderSubItem;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Payment;
import com.norsavan.model.SRTakeoutfoodbillactivityitems;
import com.norsavan.model.SRTakeoutfoodbillmergepay;
import com.norsavan.model.Table;
import com.norsavan.service.CacheService;
import com.norsavan.service.EcoService;
import com.norsavan.service.PeriodschemetimeService;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Spring service bean whose single shown method converts a prepaid order into a counter bill; the
 * DAOs and services below are injected by field autowiring.
 */
@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {

    /**
     * Uses the logger named "eco" rather than one named after the class, so its output follows
     * that logger's configuration.
     */
    private Logger logger = LoggerFactory.getLogger("eco");

    @Autowired
    private TableDao tableDao;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private PeriodschemetimeService periodschemetimeService;

    @Autowired
    private PaymentDao paymentDao;

    /**
     * 将小程序先付订单转换为柜台账单，并加入counterBills
     * @param counterBills
     * @param ecoOrder
     */
    public void getCounterBill(List<CounterBill> counterBills, SREcoOrder ecoOrder){
        // An empty ot_json leaves otJson null, but later lines read order_info, member, tablesno
        // and meal_number from it without a check, so callers must pass an order whose ot_json is
        // present.
        JSONObject otJson = StringUtils.isEmpty(ecoOrder.getOt_json()) ? null :JSONObject.parseObject(ecoOrder.getOt_json());
        List<CounterBillPay> counterBillPays = new ArrayList<>();
        List<SRTakeoutfoodbillactivityitems> takeoutfoodbillactivityitems = ecoOrder.getActivity_items();
        // Every Payment is loaded up front and used only at the end to turn each pay row's pmid
        // into a display name.
        List<Payment> payments = paymentDao.getAll();
        // Sums every coupon discount and every recognised merged payment; entries skipped by the
        // type checks add nothing.
        double totalreceipts = 0;
        //卡券
        if(!Utils.isListNull(takeoutfoodbillactivityitems)){
            for(SRTakeoutfoodbillactivityitems activityItem : takeoutfoodbillactivityitems){
                int pmid = 0;
                // Only coupon types 1 and 2 become pay rows, mapped to the fixed pmids 1002 and
                // 802; any other coupon type is skipped and its discount is not counted.
                if(activityItem.getCoupon_type()==1){
                    pmid = 1002;
                }else if(activityItem.getCoupon_type()==2){
                    pmid = 802;
                }else{
                    continue;
                }
                boolean exists = false;
                // Coupons sharing a pmid are folded into one row whose frequency counts them,
                // while each coupon's discount is still added to the total; the frequency later
                // appears as the count in pmname.
                for(CounterBillPay counterBillPay : counterBillPays){
                    if(counterBillPay.getPmid()==pmid) {
                        counterBillPay.setFrequency(counterBillPay.getFrequency()+1);
                        totalreceipts = ComputeUtil.add(totalreceipts, activityItem.getDiscount_acmount());
                        exists = true;
                        break;
                    }
                }
                // The first coupon of a pmid creates the row, named from that coupon's
                // activity_desc and stamped with the order's dining time. Example: two type 1
                // coupons worth 5 and 3 give one 1002 row with frequency 2 and add 8 to
                // totalreceipts.
                if(!exists) {
                    totalreceipts = ComputeUtil.add(totalreceipts, activityItem.getDiscount_acmount());
                    CounterBillPay counterBillPay = new CounterBillPay();
                    counterBillPay.setPmid(pmid);
                    counterBillPay.setPmname(activityItem.getActivity_desc());
                    counterBillPay.setPmtype(2);
                    counterBillPay.setFrequency(1);
                    counterBillPay.setChecktime(ecoOrder.getDiningtime());
                    counterBillPays.add(counterBillPay);
                }
            }
        }

        //结账方式
        List<SRTakeoutfoodbillmergepay> takeoutfoodbillmergepays = ecoOrder.getMerge_pay();
        // merge_pay is read without a null check, so it must be a list, even if empty; unlike
        // coupons, each merged payment makes its own row, with no folding and no frequency or
        // pmname set here.
        for(SRTakeoutfoodbillmergepay mergePay : takeoutfoodbillmergepays){
            CounterBillPay counterBillPay = new CounterBillPay();
            // wpaytype 1 and 15 both map to pmid 2, 2 to pmid 1, 6 to pmid 1001 and 5 to pmid
            // 1003; any other type is dropped and its amount is left out of totalreceipts.
            if (mergePay.getWpaytype() == 1 || mergePay.getWpaytype() == 15) {
                counterBillPay.setPmid(2);
                counterBillPay.setPmtype(3);
            } else if (mergePay.getWpaytype() == 2) {
                counterBillPay.setPmid(1);
                counterBillPay.setPmtype(3);
            } else if (mergePay.getWpaytype() == 6) {
                counterBillPay.setPmid(1001);
                counterBillPay.setPmtype(2);
            } else if (mergePay.getWpaytype() == 5) {
                counterBillPay.setPmid(1003);
                counterBillPay.setPmtype(2);
            } else {
                continue;
            }
            // Example: with the coupons above and one wpaytype 2 payment of 40, totalreceipts ends
            // at 48.
            totalreceipts = ComputeUtil.add(totalreceipts, mergePay.getPay_money());
            counterBillPay.setChecktime(ecoOrder.getDiningtime());
            counterBillPays.add(counterBillPay);
        }

        //账单明细
        List<SREcoOrderDetail> ecoOrderDetails = ecoOrder.getItems();
        List<OrderDishesSummaryBean> orderDishesSummaryBeans = new ArrayList<>();
        // order_info carries per-dish pricing: setmeal lists set-meal heads and normalitems lists
        // ordinary dishes, both parsed into EcoOrderOtJSONOrderInfoSetmeal.
        JSONObject orderInfo = otJson.getJSONObject("order_info");
        List<EcoOrderOtJSONOrderInfoSetmeal> ecoOrderOtJSONOrderInfoSetmeals = null;
        List<EcoOrderOtJSONOrderInfoSetmeal> ecoOrderOtJSONOrderInfoNormalitems = null;
        EcoOrderOtJSONOrderInfoMember ecoOrderOtJSONOrderInfoMember = null;
        ObjectMapper objectMapper = new ObjectMapper();
        // The member object is read with Jackson, set to ignore unknown properties, so extra
        // fields in the member JSON do not fail the parse.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
        if(orderInfo!=null){
            ecoOrderOtJSONOrderInfoSetmeals = JSONObject.parseArray(orderInfo.getString("setmeal"),EcoOrderOtJSONOrderInfoSetmeal.class);
            ecoOrderOtJSONOrderInfoNormalitems = JSONObject.parseArray(orderInfo.getString("normalitems"),EcoOrderOtJSONOrderInfoSetmeal.class);
            try {
                // If member parsing throws, the error is logged and the member stays null, which
                // later leaves the bill's memberno null.
                ecoOrderOtJSONOrderInfoMember = orderInfo.getString("member")==null?null:objectMapper.readValue(orderInfo.getString("member"),EcoOrderOtJSONOrderInfoMember.class);
            } catch (IOException e) {
                logger.info("解析小程序先付订单会员信息失败，系统异常：",e);
            }
        }
        // Each order item yields one dish row; an item with sub items also yields one row per sub
        // item, placed right after its head row.
        for(SREcoOrderDetail orderDetail : ecoOrderDetails){
            JSONObject orderDetailsOtJson = StringUtils.isEmpty(orderDetail.getOt_json()) ? null :JSONObject.parseObject(orderDetail.getOt_json());
            // The item's ot_json must be present and contain createuuid, because the parsed
            // EcoOrderDetailOtJSON supplies billdetailedid and menuid below without a null check.
            EcoOrderDetailOtJSON ecoOrderDetailOtJSON = StringUtils.isEmpty(orderDetailsOtJson.getString("createuuid")) ? null :JSONObject.parseObject(orderDetailsOtJson.getString("createuuid"),EcoOrderDetailOtJSON.class);
            EcoOrderOtJSONOrderInfoSetmeal ecoOrderOtJSONOrderInfoSetmeal = null;
            OrderDishesSummaryBean orderDishesSummaryBean = new OrderDishesSummaryBean();
            orderDishesSummaryBean.setAlreadyorderdishes(1);
            orderDishesSummaryBean.setBackbilldetailedid(null);
            orderDishesSummaryBean.setBilldetailedid(ecoOrderDetailOtJSON.getFdi_billdetailedid());
            orderDishesSummaryBean.setCount(orderDetail.getItemcount());
            orderDishesSummaryBean.setIsnoweighing(0);
            orderDishesSummaryBean.setCzcount(0.0);
            orderDishesSummaryBean.setValuationcount(0.0);
            // Empty id strings become 0; non-numeric text makes Integer.parseInt throw
            // NumberFormatException, which ends the whole conversion.
            orderDishesSummaryBean.setMenuid(StringUtils.isEmpty(ecoOrderDetailOtJSON.getFdi_menuid()) ? 0 : Integer.parseInt(ecoOrderDetailOtJSON.getFdi_menuid()));
            orderDishesSummaryBean.setDishesid(StringUtils.isEmpty(orderDetail.getItemid()) ? 0 : Integer.parseInt(orderDetail.getItemid()));
            orderDishesSummaryBean.setDishesname(orderDetail.getItemname());
            orderDishesSummaryBean.setDishesno(orderDetail.getDishsno());
            orderDishesSummaryBean.setDnid(StringUtils.isEmpty(orderDetail.getAdpid()) ? 0 : Integer.parseInt(orderDetail.getAdpid()));
            orderDishesSummaryBean.setDnname(orderDetail.getProperties());
            orderDishesSummaryBean.setPricea(orderDetail.getPrice());
            orderDishesSummaryBean.setPrice(orderDetail.getPrice());
            orderDishesSummaryBean.setPracticeamount(0.0);
            try {
                // An unparseable createtime prints the stack trace and leaves sendtime unset, and
                // the conversion goes on.
                orderDishesSummaryBean.setSendtime(DateFormatThreadLocal.ymdhms.get().parse(ecoOrder.getCreatetime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            orderDishesSummaryBean.setUseepname(ecoOrder.getContact());
            orderDishesSummaryBean.setRemark(null);
            orderDishesSummaryBean.setFreeflag(orderDetail.getFreedish());
            // A null is_discount or bsetmeal is stored as 0.
            orderDishesSummaryBean.setDandiscountflag(orderDetail.getIs_discount()==null?0:orderDetail.getIs_discount());
            orderDishesSummaryBean.setSpecialOffer(0);
            orderDishesSummaryBean.setPackageflag(orderDetail.getBsetmeal()==null?0:orderDetail.getBsetmeal());
            orderDishesSummaryBean.setPackdetailprice(0.0);
            orderDishesSummaryBean.setPackageitemid(null);
            orderDishesSummaryBean.setPackagezfflag(0);
            orderDishesSummaryBean.setRpjiajiaamount(0.0);
            orderDishesSummaryBean.setPaytime(ecoOrder.getCreatetime());
            // Practice lists are always empty lists here, never null.
            List<OrderPracticeReq> orderPractices = new ArrayList<>();
            orderDishesSummaryBean.setOrderPractices(orderPractices);

            if(!Utils.isListNull(orderDetail.getSubitem())){
                // Sub items mark this item as a set-meal head, so its pricing is looked up in
                // setmeal by matching dishsno, and the first match wins; setmeal must be non-null
                // whenever any item has sub items.
                List<EcoOrderOtJSONOrderInfoSetmeal> ecoOrderOtJSONOrderInfoSetmealList = ecoOrderOtJSONOrderInfoSetmeals.stream().filter(s -> orderDishesSummaryBean.getDishesno().equals(s.getDishsno())).collect(Collectors.toList());
                if(!Utils.isListNull(ecoOrderOtJSONOrderInfoSetmealList)){
                    ecoOrderOtJSONOrderInfoSetmeal =  ecoOrderOtJSONOrderInfoSetmealList.get(0);
                }
                //主菜
                orderDishesSummaryBean.setPackageflag(1);
                // Prices start from the matched entry (pricea from orgprice, price from price);
                // then only the first true flag applies, in the order gift, member price, bargain,
                // weigh, cpqflag. Example: an entry with both bgift and bmemberprice set to 1 only
                // gets freeflag 1 and keeps its plain price.
                if(ecoOrderOtJSONOrderInfoSetmeal!=null) {
                    orderDishesSummaryBean.setPricea(ecoOrderOtJSONOrderInfoSetmeal.getOrgprice());
                    orderDishesSummaryBean.setPrice(ecoOrderOtJSONOrderInfoSetmeal.getPrice());
                    if (ecoOrderOtJSONOrderInfoSetmeal.getBgift() == 1) {
                        orderDishesSummaryBean.setFreeflag(1);
                    } else if (ecoOrderOtJSONOrderInfoSetmeal.getBmemberprice() == 1) {
                        orderDishesSummaryBean.setPrice(ecoOrderOtJSONOrderInfoSetmeal.getMemberprice());
                    } else if (ecoOrderOtJSONOrderInfoSetmeal.getBargainprice() == 1) {
                        orderDishesSummaryBean.setSpecialOffer(1);
                        orderDishesSummaryBean.setPrice(ecoOrderOtJSONOrderInfoSetmeal.getPrice());
                    } else if (ecoOrderOtJSONOrderInfoSetmeal.getIsWeigh() == 1) {
                        orderDishesSummaryBean.setCount(orderDetail.getItemcount());
                    } else if (ecoOrderOtJSONOrderInfoSetmeal.getCpqflag()) {
                        orderDishesSummaryBean.setSpecialOffer(2);
                    }
                }
                // The head row is added before its sub items so every sub item follows the head it
                // belongs to.
                orderDishesSummaryBeans.add(orderDishesSummaryBean);
                // Parses the same item's ot_json again, so every sub item gets the head's
                // billdetailedid and menuid rather than values of its own.
                JSONObject orderSubItemOtJson = StringUtils.isEmpty(orderDetail.getOt_json()) ? null :JSONObject.parseObject(orderDetail.getOt_json());
                EcoOrderDetailOtJSON orderSubItemOtJSON = StringUtils.isEmpty(orderSubItemOtJson.getString("createuuid")) ? null :JSONObject.parseObject(orderSubItemOtJson.getString("createuuid"),EcoOrderDetailOtJSON.class);
                //子菜
                for(SREcoOrderSubItem ecoOrderSubItem : orderDetail.getSubitem()){
                    OrderDishesSummaryBean orderDishesSubItem = new OrderDishesSummaryBean();
                    orderDishesSubItem.setAlreadyorderdishes(1);
                    orderDishesSubItem.setBackbilldetailedid(null);
                    // Sub items have no createuuid of their own, so a missing one on the head
                    // fails here just as it does for the head row.
                    orderDishesSubItem.setBilldetailedid(orderSubItemOtJSON.getFdi_billdetailedid());
                    orderDishesSubItem.setCount(ecoOrderSubItem.getItemcount());
                    orderDishesSubItem.setIsnoweighing(0);
                    orderDishesSubItem.setCzcount(0.0);
                    orderDishesSubItem.setValuationcount(0.0);
                    orderDishesSubItem.setMenuid(StringUtils.isEmpty(orderSubItemOtJSON.getFdi_menuid()) ? 0 : Integer.parseInt(orderSubItemOtJSON.getFdi_menuid()));
                    orderDishesSubItem.setDishesid(StringUtils.isEmpty(ecoOrderSubItem.getItemid()) ? 0 : Integer.parseInt(ecoOrderSubItem.getItemid()));
                    orderDishesSubItem.setDishesname(ecoOrderSubItem.getItemname());
                    orderDishesSubItem.setDishesno(ecoOrderSubItem.getDishsno());
                    orderDishesSubItem.setDnid(StringUtils.isEmpty(ecoOrderSubItem.getAdpid()) ? 0 : Integer.parseInt(ecoOrderSubItem.getAdpid()));
                    orderDishesSubItem.setDnname(ecoOrderSubItem.getProperties());
                    orderDishesSubItem.setPricea(ecoOrderSubItem.getPrice());
                    orderDishesSubItem.setPrice(ecoOrderSubItem.getPrice());
                    orderDishesSubItem.setRpjiajiaamount(0.0);
                    orderDishesSubItem.setPracticeamount(0.0);
                    try {
                        orderDishesSubItem.setSendtime(DateFormatThreadLocal.ymdhms.get().parse(ecoOrder.getCreatetime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    orderDishesSubItem.setUseepname(null);
                    orderDishesSubItem.setRemark(null);
                    // Sub items take the head's free flag and discount flag as set after the
                    // set-meal pricing above, so a gift head makes all its sub items free as well.
                    orderDishesSubItem.setFreeflag(orderDishesSummaryBean.getFreeflag());
                    orderDishesSubItem.setDandiscountflag(orderDishesSummaryBean.getDandiscountflag());
                    orderDishesSubItem.setSpecialOffer(0);
                    orderDishesSubItem.setPackageflag(0);
                    orderDishesSubItem.setPackdetailprice(0.0);
                    // packageitemid points each sub item at its head's billdetailedid, and
                    // packagezfflag is 1 with packageflag 0, which sets them apart from the head
                    // row (packageflag 1, packagezfflag 0).
                    orderDishesSubItem.setPackageitemid(orderDishesSummaryBean.getBilldetailedid());
                    orderDishesSubItem.setPackagezfflag(1);
                    orderDishesSubItem.setPaytime(ecoOrder.getCreatetime());
                    List<OrderPracticeReq> orderPracticeSubItems = new ArrayList<>();
                    orderDishesSubItem.setOrderPractices(orderPracticeSubItems);
                    orderDishesSummaryBeans.add(orderDishesSubItem);
                }
            }else{
                // Items without sub items are matched by dishsno against normalitems instead; this
                // list must be non-null whenever such an item exists.
                List<EcoOrderOtJSONOrderInfoSetmeal> ecoOrderOtJSONOrderInfoSetmealList = ecoOrderOtJSONOrderInfoNormalitems.stream().filter(s -> orderDishesSummaryBean.getDishesno().equals(s.getDishsno())).collect(Collectors.toList());
                if(!Utils.isListNull(ecoOrderOtJSONOrderInfoSetmealList)){
                    ecoOrderOtJSONOrderInfoSetmeal =  ecoOrderOtJSONOrderInfoSetmealList.get(0);
                }
                if(ecoOrderOtJSONOrderInfoSetmeal!=null){
                    orderDishesSummaryBean.setPricea(ecoOrderOtJSONOrderInfoSetmeal.getOrgprice());
                    orderDishesSummaryBean.setPrice(ecoOrderOtJSONOrderInfoSetmeal.getPrice());
                    // Same precedence as the set-meal branch, but ordinary dishes also record
                    // benefitflag: 1 for gift, 6 for member price and 7 for bargain; weigh and
                    // cpqflag leave it unset.
                    if(ecoOrderOtJSONOrderInfoSetmeal.getBgift()==1){
                        orderDishesSummaryBean.setFreeflag(1);
                        orderDishesSummaryBean.setBenefitflag(1);
                    }else if(ecoOrderOtJSONOrderInfoSetmeal.getBmemberprice()==1){
                        orderDishesSummaryBean.setBenefitflag(6);
                        orderDishesSummaryBean.setPrice(ecoOrderOtJSONOrderInfoSetmeal.getMemberprice());
                    }else if(ecoOrderOtJSONOrderInfoSetmeal.getBargainprice()==1){
                        orderDishesSummaryBean.setSpecialOffer(1);
                        orderDishesSummaryBean.setBenefitflag(7);
                        orderDishesSummaryBean.setPrice(ecoOrderOtJSONOrderInfoSetmeal.getPrice());
                    }else if(ecoOrderOtJSONOrderInfoSetmeal.getIsWeigh()==1){
                        orderDishesSummaryBean.setCount(orderDetail.getItemcount());
                    }else if(ecoOrderOtJSONOrderInfoSetmeal.getCpqflag()){
                        orderDishesSummaryBean.setSpecialOffer(2);
                    }
                }
                // A dish with no matching normalitems entry keeps the price and flags copied from
                // the order item.
                orderDishesSummaryBeans.add(orderDishesSummaryBean);
            }
        }

        //其它参数
        CounterBill counterBill = new CounterBill();
        // The cno set here is always replaced further down by the member parsed from order_info,
        // or by null when none was parsed.
        JSONObject memberJson = otJson.getJSONObject("member");
        if(memberJson!=null){
            counterBill.setMemberno(memberJson.getString("cno"));
        }
        // These fixed values are the same on every bill built by this method.
        counterBill.setStaffmealflag(1);
        counterBill.setAppPayInAdvanceOrder(1);
        counterBill.setBillno(ecoOrder.getOutorderid());
        counterBill.setBillid(ecoOrder.getUuid());
        //桌位信息
        Table table = tableDao.getByTableno(otJson.getString("tablesno"));
        if(table!=null){
            // With OMP schema 1 and ordertype 2, any real table is swapped for "0000" and
            // meal_number is cleared, so the "0000" branch below labels the bill with tableName
            // and tablesno. Example: tablesno "A01" gives notype 2, tableno "A01", and blid and
            // tableid of table "0000".
            if(cacheService.getOmpSchema()==1&&ecoOrder.getOrdertype() ==2){
                if(!"0000".equals(table.getTableno())){
                    table = tableDao.getByTableno("0000");
                    otJson.put("meal_number","");
                }
            }else{
                counterBill.setTablename(table.getTablename());
                counterBill.setTableno(table.getTableno());
                counterBill.setNotype(0);
            }
        }else{
            // An unknown tablesno also falls back to "0000"; this table must exist, since table is
            // used below without a null check.
            table = tableDao.getByTableno("0000");
        }
        // For "0000", a meal number, if present, becomes both table name and number with notype 1;
        // otherwise notype 2 uses the ot_json table name and number. This also overrides notype 0
        // when the found table itself is "0000".
        if("0000".equals(table.getTableno())){
            if(StringUtils.isEmpty(otJson.getString("meal_number"))){
                counterBill.setNotype(2);
                counterBill.setTablename(otJson.getString("tableName"));
                counterBill.setTableno(otJson.getString("tablesno"));
            }else{
                counterBill.setNotype(1);
                counterBill.setTablename(otJson.getString("meal_number"));
                counterBill.setTableno(otJson.getString("meal_number"));
            }
        }
        // blid and tableid always come from the resolved table, even when name and number come
        // from ot_json.
        counterBill.setBlid(table.getBlid());
        counterBill.setTableid(table.getTableid());
        counterBill.setBilldetailed(orderDishesSummaryBeans);
        counterBill.setCounterBillPay(counterBillPays);
        // Order type 2 maps to dining type 3; every other order type maps to 1.
        counterBill.setDningtype(ecoOrder.getOrdertype()== 2 ? 3 : 1);
        counterBill.setDstype(0);
        counterBill.setFastfoodno(ecoOrder.getMeal_number());
        counterBill.setInvoiceflag(0);
        counterBill.setPrintflag(1);
        counterBill.setChannels(2);
        // Runs after the cno assignment above and always overwrites it.
        if(ecoOrderOtJSONOrderInfoMember!=null){
            counterBill.setMemberno(ecoOrderOtJSONOrderInfoMember.getMemberNo());
        }else{
            counterBill.setMemberno(null);
        }
        // The period id comes from getPtidNow(true) at conversion time; the order's createtime is
        // not passed in.
        counterBill.setPayptid(periodschemetimeService.getPtidNow(true));
        counterBill.setPaytime(ecoOrder.getCreatetime());
        StringBuffer pmname = new StringBuffer();
        // Builds the payment summary by looking up each row's pmid in the preloaded Payment list
        // and taking the first match.
        for(CounterBillPay counterBillPay : counterBillPays){
            List<Payment> paymentList = payments.stream().filter(s -> s.getPmid() ==counterBillPay.getPmid()).collect(Collectors.toList());
            if(!Utils.isListNull(paymentList)){
                // Coupon rows (1002 and 802) add their frequency in full-width brackets after the
                // name; other rows show the name alone.
                if(counterBillPay.getPmid()==1002 || counterBillPay.getPmid()==802){
                    pmname.append(paymentList.get(0).getPmname())
                            .append("（").append(counterBillPay.getFrequency()).append("张）");
                }else{
                    pmname.append(paymentList.get(0).getPmname());
                }
            }
            // The separator is added for every row, even when no Payment matched, so the text
            // always ends with "；". Example: "name（2张）；name；".
            pmname.append("；");
        }
        counterBill.setPmname(pmname.toString());
        counterBill.setRealprice(ecoOrder.getEndprice());
        counterBill.setTotalconsume(ecoOrder.getTotalprice());
        // realprice and totalconsume come from the order's endprice and totalprice, while
        // totalreceipts is the sum built from coupons and payments above.
        counterBill.setTotalreceipts(totalreceipts);

        // Only a fully built bill is appended; any exception above leaves counterBills unchanged.
        counterBills.add(counterBill);
        logger.info("小程序先付订单json："+JSONObject.toJSONString(counterBill));
    }

}
