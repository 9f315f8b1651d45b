/*
 * Reverses a settled takeout order when the customer cancels it. backOrderSplit finds the bill
 * behind the takeout record and reverses its checkout. It then starts a background counter task on
 * the thread pool and withdraws every dish, un-gifting free ones. Finally it checks the emptied
 * bill out again with zeroed totals and passes the written-off items to handleWriteOffBill. Each
 * service call reports through a map with "code" and "msg"; on failure resultMap gets code "1" and
 * a message key with arguments, and a BusinessException is thrown.
 */
package com.norsavan.impl;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.BusinessException;
import com.norsavan.bean.BackDishesReq;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.DrawBillReq;
import com.norsavan.bean.FreeDishesReq;
import com.norsavan.bean.HandleDishQO;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.TakeOutFoodNoticeDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Organizations;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.service.BillCheckOutCounterThreadService;
import com.norsavan.service.BillReverseService;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.EcoService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PeriodschemetimeService;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class EcoServiceImpl implements EcoService,ApplicationContextAware {

    /** 日志对象*/
    private Logger logger = LoggerFactory.getLogger("eco");

    /**
     * Static, so every instance sees the same list; backOrderSplit reads it only to skip orders
     * whose outorderid plus "-ZDT" is present.
     */
    private static volatile List<String> outorderids = new ArrayList<>();

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private TakeOutFoodNoticeDao takeOutFoodNoticeDao;

    @Autowired
    private BillDao billDao;

    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Autowired
    private BillCheckOutCounterThreadService billCheckOutCounterThreadService;

    @Autowired
    private PeriodschemetimeService periodschemetimeService;

    @Autowired
    private LanguageDicService languageDicService;

    /**
     * resultMap is both output and exception payload: "billId" is set once the bill is known, and
     * "code"/"msg" are filled just before any BusinessException is thrown.
     */
    @Override
    @Transactional
    public void backOrderSplit(Map<String, Object> resultMap,Organizations organizations, String msg, Takeoutfoodbill takeoutfoodbill) throws Exception{
        // A billid that is empty or "-1", or an empty billno, means the takeout record was never
        // linked to a bill. The bill is then looked up by outorderid, and a miss ends the call
        // quietly rather than failing.
        if (StringUtils.isEmpty(takeoutfoodbill.getBillid()) || "-1".equals(takeoutfoodbill.getBillid()) || StringUtils.isEmpty(takeoutfoodbill.getBillno())) {
            Bill bill = billDao.getByOutOrderid(takeoutfoodbill.getOutorderid());
            if (bill == null) {
                logger.info(msg + "，执行反结账操作失败，已结订单数据未找到，正常现象，忽略此消息");
                return;
            } else {
                takeoutfoodbill.setBillid(bill.getBillid());
                takeoutfoodbill.setBillno(bill.getBillno());
            }
        }
        if (outorderids.contains(takeoutfoodbill.getOutorderid() + "-ZDT")) {
            return;
        }
        resultMap.put("billId",takeoutfoodbill.getBillid());
        DrawBillReq drawBillReq = new DrawBillReq();
        // "-999" is used as the operator id for every automatic step in this flow: reversal,
        // withdrawal and gifting.
        drawBillReq.setEpno("-999");
        drawBillReq.setBillid(takeoutfoodbill.getBillid());
        drawBillReq.setRemark("客人退单");
        Bill bill = new Bill();
        // The copy is taken before billReverse runs, so bill keeps the billid and paytime read at
        // that moment. The background task and handleWriteOffBill both use this copy.
        BeanUtils.copyProperties(billDao.get(takeoutfoodbill.getBillid()),bill);
        Map<String, Object> billReverseMap = applicationContext.getBean("billReverseServiceImpl", BillReverseService.class).billReverse(drawBillReq);
        billReverseMap = languageDicService.messageSourceUtil("", billReverseMap);
        logger.info(msg + "，执行反结账操作，执行结果：" + billReverseMap.get("msg"));
        String code = billReverseMap.get("code").toString();
        // Only code "0" and codes 4002 to 4012 let the flow go on. For example, "4003" continues,
        // while "4001" or "4013" stop with the Checkoutreversedfailed message.
        if (!"0".equals(code) && !"4002".equals(code) && !"4003".equals(code) && !"4004".equals(code) && !"4005".equals(code) && !"4006".equals(code) && !"4007".equals(code) && !"4008".equals(code) && !"4009".equals(code) && !"4010".equals(code) && !"4012".equals(code) && !"4011".equals(code)) {
            resultMap.put("code","1");
            Map reverseMsgMap = billReverseMap;
            resultMap.put("msg",new HashedMap(){{ put("Checkoutreversedfailed:{0}",new Object[]{reverseMsgMap.get("msg")});}});
            throw new BusinessException(resultMap);
        }
        // The task runs on a pool thread, so the thread-local formatter belongs to that thread.
        // For example, a paytime becomes a string such as "2020-01-01 12:00:00" under the ymdhms
        // pattern.
        threadPoolTaskExecutor.execute(() -> billCheckOutCounterThreadService.billCheckOutCounterThread(bill.getBillid(),
                ((DateFormat) DateFormatThreadLocal.ymdhms.get()).format(bill.getPaytime()), PathUtil.getWebUrl(),organizations));
        HandleDishQO handleDishQO = new HandleDishQO();
        BackDishesReq backDishesReq = new BackDishesReq();
        // With isAll set to 1 and an empty list, the request asks for the whole order to be
        // withdrawn instead of naming single dishes.
        backDishesReq.setTableNo("000");
        backDishesReq.setBackDishesList(new ArrayList<>());
        backDishesReq.setIsAll(1);
        backDishesReq.setPtid(periodschemetimeService.getPtidNow(true) + "");
        backDishesReq.setBackUser("-999");
        backDishesReq.setGrantUser("-999");
        backDishesReq.setRemark("客人退单");
        logger.info("外卖单[" + takeoutfoodbill.getOutorderid() + "]判断是否需要打印.....Begin");
        // A true result means a completion notice exists for the order, and only then is printing
        // turned off for the withdrawal.
        if (isBackOrderToPrint(takeoutfoodbill.getOutorderid())) {
            backDishesReq.setNoprint(1);
        }
        handleDishQO.setBackDishesReq(backDishesReq);
        // The reversal result must hold the written-off detail rows under this key, because the
        // loop below iterates over it directly.
        List<Billdetailed> billdetaileds = (List<Billdetailed>) billReverseMap.get("writeOffBilldetaileds");
        for (Billdetailed billdetailed : billdetaileds) {
            // Each gifted row (freeflag 1) gets a request with freeFlag 0 and isAll 1, so its
            // whole count and czcount are un-gifted. setFreeDishesReqList is called with a new
            // one-item list each time.
            if (billdetailed.getFreeflag() == 1) {
                List<FreeDishesReq> freeDishesReqList = new ArrayList<>();
                FreeDishesReq freeDishesReq = new FreeDishesReq();
                freeDishesReq.setFreeUser("-999");
                freeDishesReq.setGrantUser("-999");
                freeDishesReq.setFreeFlag(0);
                freeDishesReq.setBilldetailedId(billdetailed.getBilldetailedid());
                freeDishesReq.setRemark("外卖赠送菜品");
                freeDishesReq.setCount(billdetailed.getCount());
                freeDishesReq.setCzcount(billdetailed.getCzcount());
                freeDishesReq.setIsAll(1);
                freeDishesReqList.add(freeDishesReq);
                handleDishQO.setFreeDishesReqList(freeDishesReqList);
            }
        }
        Map<String, Object> handleMap = applicationContext.getBean("billdetailedlistServiceImpl", BilldetailedlistService.class).handle(handleDishQO);
        handleMap = languageDicService.messageSourceUtil("", handleMap);
        logger.info(msg + "，执行整单退菜操作，执行结果：" + handleMap.get("msg"));
        // Totals are cleared only after the whole-order withdrawal reports "0", so the second
        // checkout settles the emptied bill at zero.
        if ("0".equals(handleMap.get("code"))) {
            takeoutfoodbill.setTotal(0.0);
            takeoutfoodbill.setTotalprice(0.0);
            takeoutfoodbill.setEndprice(0.0);
            takeoutfoodbill.setDeliverypay(0.0);
            // The 3 passed here is the checkout type argument that getCheckOutReq uses to build
            // the request.
            CheckOutReq checkOutReq = getCheckOutReq(takeoutfoodbill, 3);
            logger.info(msg + "，执行结账操作，结账checkOutReq：" + JSONObject.toJSONString(checkOutReq));
            Map<String, Object> checkOutMap = applicationContext.getBean("checkOutServiceImpl", CheckOutService.class).checkOut(checkOutReq);
            checkOutMap = languageDicService.messageSourceUtil("", checkOutMap);
            logger.info(msg + "，执行结账操作，执行结果：" + checkOutMap.get("msg"));
            if (!"0".equals(checkOutMap.get("code"))) {
                resultMap.put("code", "1");
                Map checkOutMsgMap = checkOutMap;
                resultMap.put("msg", new HashedMap() {{
                    put("Checkoutfailed:{0}", new Object[]{checkOutMsgMap.get("msg")});
                }});
                throw new BusinessException(resultMap);
            } else {
                // Write-off handling runs only after the zero checkout succeeds, using the
                // reversal result, the pre-reversal bill copy and the written-off rows.
                handleWriteOffBill(organizations,billReverseMap, bill, billdetaileds);
            }
        } else {
            resultMap.put("code","1");
            Map handleMsgMap = handleMap;
            resultMap.put("msg",new HashedMap(){{ put("Thewholeorderfailedtowithdraw:{0}",new Object[]{handleMsgMap.get("msg")});}});
            throw new BusinessException(resultMap);
        }
    }

    /**
     * Looks up notices of type 3 for the order and returns true when any exist, false when the
     * list is empty.
     */
    boolean isBackOrderToPrint(String outorderid) {
        //已有完成信息的外卖单，设置为不打印订单
        Map<String, Object> map = new HashMap<>();
        map.put("outorderid", outorderid);
        map.put("type", 3);
        if (!Utils.isListNull(takeOutFoodNoticeDao.getByOutOrderid(map))) {
            logger.info("外卖单[" + outorderid + "]存在已完成信息，不继续打印.....End");
            return true;
        } else {
            logger.info("外卖单[" + outorderid + "]不存在已完成信息，继续打印.....End");
            return false;
        }
    }

}
