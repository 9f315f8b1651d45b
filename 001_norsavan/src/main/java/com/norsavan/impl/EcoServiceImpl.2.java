/*
 * Records and processes partial refund requests pushed by the platform. getPartOrder parses the
 * JSON under a static lock, matches it to the stored takeout bill by outorderid, and tags it as
 * history (atype 0) when that bill's paydate differs from carryOverDateService.getDate(2),
 * otherwise as a pending partial refund (atype 2). getOneEcoPartOrder returns one stored request
 * for display, demoting stale ones to history on the way. autoBackPartOrder scans the atype 2
 * requests and passes eligible ones to concurrent with auto-approval set. getBackOrders delegates
 * to getBackOrdersS under a second, independent static lock.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.BusinessException;
import com.norsavan.bean.EcoPartOrder;
import com.norsavan.bean.EcoPartOrderDetail;
import com.norsavan.bean.TakeOutFoodReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BacktakeoutfoodbillDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Backtakeoutfoodbilldetailed;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.EcoService;
import com.norsavan.service.TakeoutfoodbillService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {

    /**
     * Writes to the logger named "eco" rather than one named after the class.
     */
    private Logger logger = LoggerFactory.getLogger("eco");

    /**
     * Static and shared by every instance; autoBackPartOrder skips any request whose key of the
     * form refundId_outorderid-BFT is already in this list.
     */
    private volatile static List<String> outorderids = new ArrayList<>();

    @Autowired
    private TakeoutfoodbillService takeoutfoodbillService;

    @Autowired
    private TakeoutfoodbillDao takeoutfoodbillDao;

    @Autowired
    private BacktakeoutfoodbillDao backtakeoutfoodbillDao;

    @Autowired
    private CarryOverDateService carryOverDateService;

    @Override
    public Backtakeoutfoodbill getOneEcoPartOrder() {
        Backtakeoutfoodbill backtakeoutfoodbill = backtakeoutfoodbillDao.getOneBacktakeOutBill();
        // A request with no detail rows is returned exactly as the DAO gave it, without the date
        // check or formatting.
        if (backtakeoutfoodbill != null && !Utils.isListNull(backtakeoutfoodbill.getPartItem())) {
            String paydate = carryOverDateService.getDate(2);
            Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBeanByOutorderid(backtakeoutfoodbill.getOutorderid());
            if (takeoutfoodbill != null && !StringUtils.isEmpty(takeoutfoodbill.getPaydate())
                    && !paydate.equals(takeoutfoodbill.getPaydate())) {//如果创建时间不是中台当前时间，则判定为非本日退单
                // The map carries atype 0 together with orderid, outorderid and refundId to
                // updateBacktakeoutfoodbill, and the method then returns null, so a caller never
                // receives a request from an earlier paydate.
                Map<String, Object> updateMap = new HashMap<>(4);
                updateMap.put("atype", 0);//非本日退单，标记为历史退单
                updateMap.put("orderid", takeoutfoodbill.getOrderid());
                updateMap.put("outorderid", takeoutfoodbill.getOutorderid());
                updateMap.put("refundId", backtakeoutfoodbill.getRefundId());
                takeoutfoodbillService.updateBacktakeoutfoodbill(updateMap);
                backtakeoutfoodbill = null;
            } else {
                // Changes the returned rows in place. The item name gains the properties suffix
                // unless it is empty or "常规" ("Rice" with "Large" becomes "Rice/Large"), and
                // refundprice becomes the line total: 5.0 × partcount 2 gives 10.0, and a null
                // price gives 0.
                for (Backtakeoutfoodbilldetailed backtakeoutfoodbilldetailed : backtakeoutfoodbill.getPartItem()) {
                    if (!StringUtils.isEmpty(backtakeoutfoodbilldetailed.getProperties()) && !"常规".equals(backtakeoutfoodbilldetailed.getProperties())) {
                        backtakeoutfoodbilldetailed.setItemname(backtakeoutfoodbilldetailed.getItemname() + "/" + backtakeoutfoodbilldetailed.getProperties());
                    }
                    //退款金额 = 退款单价 * 退菜份数
                    backtakeoutfoodbilldetailed.setRefundprice(backtakeoutfoodbilldetailed.getRefundprice() == null ? 0 : backtakeoutfoodbilldetailed.getRefundprice() * backtakeoutfoodbilldetailed.getPartcount());
                }
            }
        }
        return backtakeoutfoodbill;
    }

    /**
     * Static lock, so partial-refund syncs are serialised across all instances. It is separate
     * from backOrderObj, so a partial-refund sync and a full-refund sync can run at the same time.
     */
    private static Object parOrderObject = new Object();

    /**
     * 对接eco，同步部分退单申请数据
     *
     * @param data
     */
    @Override
    public void getPartOrder(String data) {
        synchronized (parOrderObject) {
            getEcoPartOrderS(data);
        }
    }

    @Transactional
    public void getEcoPartOrderS(String data) {
        try {
            if (StringUtils.isEmpty(data)) {
                return;
            }
            EcoPartOrder ecoPartOrder = JSONObject.parseObject(data, EcoPartOrder.class);
            Backtakeoutfoodbill backtakeoutfoodbill = new Backtakeoutfoodbill();
            BeanUtils.copyProperties(ecoPartOrder, backtakeoutfoodbill);
            Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBeanByOutorderid(backtakeoutfoodbill.getOutorderid());
            // An unknown outorderid is dropped without any log entry.
            if (takeoutfoodbill == null) return;
            if (!StringUtils.isEmpty(takeoutfoodbill.getPaydate()) && !carryOverDateService.getDate(2).equals(takeoutfoodbill.getPaydate())) {//如果创建时间不是中台当前时间，则判定为非本日退单
                backtakeoutfoodbill.setAtype(0);//非本日退单，标记为历史退单
            } else {
                backtakeoutfoodbill.setAtype(2);//部分退款申请
            }
            backtakeoutfoodbill.setOrderid(takeoutfoodbill.getOrderid());
            // This check comes after atype and orderid are set, but the method still returns
            // without saving anything when the push has no items.
            if (Utils.isListNull(ecoPartOrder.getPartItem())) {
                logger.info("订单编号：" + backtakeoutfoodbill.getOutorderid() + " ，部分退单申请没有提供退菜菜品，请检查云端推送数据");
                return;
            }
            List<Backtakeoutfoodbilldetailed> backtakeoutfoodbilldetailedList = new ArrayList<>();
            for (EcoPartOrderDetail ecoPartOrderDetail : ecoPartOrder.getPartItem()) {
                // The box fee is folded into a single unit. With partcount 3, originalprice 2 and
                // refundprice 1.5, the prices become 6 and 4.5 and partcount becomes 1, so a later
                // per-unit multiplication leaves the totals unchanged.
                if ("餐盒费".equals(ecoPartOrderDetail.getItemname())) {//餐盒费总价=原单价*退菜份数
                    ecoPartOrderDetail.setOriginalprice(ComputeUtil.mul(ecoPartOrderDetail.getPartcount(), ecoPartOrderDetail.getOriginalprice()));
                    ecoPartOrderDetail.setRefundprice(ComputeUtil.mul(ecoPartOrderDetail.getPartcount(), ecoPartOrderDetail.getRefundprice()));
                    ecoPartOrderDetail.setPartcount(1d);//餐盒费退菜份数都是1
                }
                Backtakeoutfoodbilldetailed backtakeoutfoodbilldetailed = new Backtakeoutfoodbilldetailed();
                BeanUtils.copyProperties(ecoPartOrderDetail, backtakeoutfoodbilldetailed);
                // Each detail row is linked to its header by refundId and by the stored bill's
                // orderid and outorderid, not by values taken from the push.
                backtakeoutfoodbilldetailed.setRefundId(backtakeoutfoodbill.getRefundId());
                backtakeoutfoodbilldetailed.setOrderid(takeoutfoodbill.getOrderid());
                backtakeoutfoodbilldetailed.setOutorderid(takeoutfoodbill.getOutorderid());
                backtakeoutfoodbilldetailedList.add(backtakeoutfoodbilldetailed);
            }
            backtakeoutfoodbill.setPartItem(backtakeoutfoodbilldetailedList);
            List<Backtakeoutfoodbill> backtakeoutfoodbillList = new ArrayList<>();
            backtakeoutfoodbillList.add(backtakeoutfoodbill);
            // The single request is wrapped in a list because setBacktakeoutfoodbill takes a list.
            takeoutfoodbillService.setBacktakeoutfoodbill(backtakeoutfoodbillList);
            logger.info("订单编号：" + backtakeoutfoodbill.getOutorderid() + " ，门店收到一笔[部分退单]申请：" + JSONArray.toJSONString(backtakeoutfoodbillList));
        } catch (Exception e) {
            // Every failure, including a JSON parse error, is caught and logged here, so the
            // caller gets no signal that the request was not stored.
            logger.info("部分退单数据解析失败：" + data + e.getMessage(), e);
        }
    }

    /**
     * 自动处理平台已完成或未给出状态的部分退单申请，返回生成的单据编号
     */
    public List<String> autoBackPartOrder() {
        // Only requests stored with atype 2, meaning same-day partial refund requests, are
        // candidates.
        Map<String, Object> backMap = new HashMap<>(3);
        backMap.put("atype", 2);
        List<String> billIds = new ArrayList<>();
        List<Backtakeoutfoodbill> backtakeoutfoodbills = backtakeoutfoodbillDao.getBackTakeOutBillBy(backMap);//查询部分退单申请列表
        if (!Utils.isListNull(backtakeoutfoodbills)) {
            for (Backtakeoutfoodbill backtakeoutfoodbill : backtakeoutfoodbills) {
                if (Utils.isListNull(backtakeoutfoodbill.getPartItem())) {
                    continue;
                }
                // The first detail row's partstatus stands for the whole request. An empty value
                // or "2" leads to automatic processing, "3" is only logged as rejected, and any
                // other value is skipped silently.
                String partstatus = backtakeoutfoodbill.getPartItem().get(0).getPartstatus();
                if (!StringUtils.isEmpty(partstatus) && !"2".equals(partstatus)) {
                    if ("3".equals(partstatus)) {
                        logger.info("订单编号：" + backtakeoutfoodbill.getOutorderid() + "，平台已经驳回了部分退单申请");
                    }
                }else{
                    // A null or empty refundId becomes an empty prefix, so refundId "R1" with
                    // outorderid "O9" gives "R1_O9-BFT", while a missing refundId gives "_O9-BFT".
                    if(outorderids.contains((StringUtils.isEmpty(backtakeoutfoodbill.getRefundId())?"":backtakeoutfoodbill.getRefundId())+"_"+backtakeoutfoodbill.getOutorderid() + "-BFT")){
                        continue;
                    }
                    TakeOutFoodReq takeOutFoodReq = new TakeOutFoodReq();
                    takeOutFoodReq.setOutorderid(backtakeoutfoodbill.getOutorderid());
                    takeOutFoodReq.setOrderid(backtakeoutfoodbill.getOrderid());
                    takeOutFoodReq.setAtype(1);
                    // atype 1 and autobackpart 1 mark the request as an automatic approval of a
                    // partial refund for concurrent.
                    takeOutFoodReq.setAutobackpart(1);//1为自动同意退单
                    try {
                        Map<String, Object> autoBackPartOrderMap = concurrent(null,takeOutFoodReq, null, null);
                        // A bill number is collected only when the result has code "0" and a
                        // non-empty billId. Any other result is logged but not returned.
                        if(autoBackPartOrderMap!=null && "0".equals(autoBackPartOrderMap.get("code").toString()) && autoBackPartOrderMap.get("billId")!=null && !"".equals(autoBackPartOrderMap.get("billId").toString())){
                            billIds.add(autoBackPartOrderMap.get("billId").toString());
                        }
                        logger.info("订单编号：" + backtakeoutfoodbill.getOutorderid() + "，平台已经完成部分退单，门店自动处理部分退单结果：" + autoBackPartOrderMap);
                    } catch (BusinessException e) {
                        logger.info("订单编号：" + backtakeoutfoodbill.getOutorderid() + "，平台已经完成部分退单，门店自动处理部分退单失败：" + e.getMap());
                    } catch (Exception e) {
                        logger.info("订单编号：" + backtakeoutfoodbill.getOutorderid() + "，平台已经完成部分退单，门店自动处理部分退单失败！系统异常");
                    }
                }
            }
        }
        return billIds;
    }

    /**
     * Static lock that serialises getBackOrders across instances, independent of parOrderObject.
     */
    private static Object backOrderObj = new Object();

    @Override
    public List<String> getBackOrders(String data) {
        synchronized (backOrderObj) {
            return getBackOrdersS(data);
        }
    }

}
