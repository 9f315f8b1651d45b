/*
 * Manages cafeteria deposit records tied to bills: it creates, updates or deletes a deposit when a
 * table is opened, pre-settled, checked out, withdrawn or merged, refunds or confiscates a
 * collected deposit on request, and lists stored deposits. Three of the lifecycle entry points
 * load the bill's existing deposit and then call their transactional handler through the Spring
 * bean, so the transaction proxy applies. Refund and confiscation share a static in-memory list of
 * deposit numbers under one lock, so a number is handled by one request at a time; the entry is
 * released when operatorDeposit's transaction completes. After a successful refund or
 * confiscation, the linked bills may be checked out and their tables cleaned through signed HTTP
 * calls to the POS API. The outcome of those calls is folded into the returned result map.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.BillPreReq;
import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.CafeteriaDepositRes;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.common.utils.SignUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.CafeteriaDepositDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billtableusing;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.CafeteriaDepositService;
import com.norsavan.service.PrintCafeteriaDepositService;
import com.norsavan.service.UserinfoService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Result maps returned to callers carry "code" as a string ("0" for success, "1" or "1906" for
 * refusals) and "msg", a single-entry map from a message key to its format arguments or null.
 */
@Service
public class CafeteriaDepositServiceImpl implements CafeteriaDepositService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private CafeteriaDepositDao cafeteriaDepositDao;
    @Autowired
    private UserinfoService userinfoService;
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private PrintCafeteriaDepositService printCafeteriaDepositService;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private BilltableusingDao billtableusingDao;
    @Autowired
    private BillpayDao billpayDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private CacheService cacheService;

    @NotTransactional
    public void checkoutCafeteriaDeposit(Billlist billlist, CheckOutReq checkOutReq){
        if(billlist.getPaylines()>1){
            return;
        }
        applicationContext.getBean("cafeteriaDepositServiceImpl",CafeteriaDepositService.class)
                .handleCheckoutCafeteriaDeposit(cafeteriaDepositDao.getByBillid(billlist.getBillid()),billlist, checkOutReq);
    }

    @Transactional
    public void handleCheckoutCafeteriaDeposit(CafeteriaDeposit cafeteriaDeposit,Billlist billlist,CheckOutReq checkOutReq){
        // Every exception is caught and only logged, so the checkout that called this never sees a
        // deposit failure. The log line in the catch uses the record as JSON, the record id or the
        // bill id, whichever identifies what failed.
        try {
            //收取押金
            if(checkOutReq.getCollect_deposit()==1){
                // The refund number is the literal "13", then the current epoch milliseconds, a
                // random three-digit number and the last four characters of the bill number. For
                // example, random 512 and a bill number ending 0042 give 13, the millis, then
                // 5120042. A bill number shorter than four characters makes substring throw, and
                // the catch below logs that failure.
                String refund_deposit_num="13"+System.currentTimeMillis()+""+Utils. randomInt( 100,999)+
                        billlist.getBillno().substring(billlist.getBillno().length()-4);
                // id is what the receipt print uses: the existing record's id, or -1 until the
                // insert below is read back.
                int id=cafeteriaDeposit==null?-1:cafeteriaDeposit.getId();
                // 直接收取，新增
                if(cafeteriaDeposit==null){
                    // No record exists from pre-settlement or table opening, so a complete record
                    // is built from the bill and the checkout request. This includes the money,
                    // type and number that an existing record would already carry.
                    cafeteriaDeposit=new CafeteriaDeposit();
                    cafeteriaDeposit.setUuid(IdUtil.randomUUID());
                    cafeteriaDeposit.setBillid(billlist.getBillid());
                    cafeteriaDeposit.setOgnid(billlist.getOgnid());
                    cafeteriaDeposit.setCollect_epid(billlist.getPayuserid());
                    cafeteriaDeposit.setCollect_time(DateFormatThreadLocal.ymdhm.get().format(billlist.getPaytime()));
                    cafeteriaDeposit.setDeposit_amount(checkOutReq.getDeposit_amount());
                    cafeteriaDeposit.setDepositmoney(checkOutReq.getDepositmoney());
                    cafeteriaDeposit.setDepositno(billlist.getBillno());
                    cafeteriaDeposit.setDeposittype(checkOutReq.getDeposittype());
                    cafeteriaDeposit.setMember(billlist.getMember());
                    cafeteriaDeposit.setPmid(checkOutReq.getPmid());
                    cafeteriaDeposit.setPmtype(checkOutReq.getPmtype());
                    cafeteriaDeposit.setPtid(billlist.getPayptid());
                    cafeteriaDeposit.setMerchant_order_num(checkOutReq.getMerchant_order_num());
                    cafeteriaDeposit.setRefund_deposit_num(refund_deposit_num);
                    cafeteriaDeposit.setPaydate(billlist.getPaydate());
                    cafeteriaDeposit.setPayment_amount(checkOutReq.getPayment_amount());
                    cafeteriaDepositDao.directCollectDeposit(cafeteriaDeposit);
                    // The insert's return value is not used, so the row is re-read by bill id to
                    // get its id. If that read finds nothing, id stays -1 and the print request
                    // carries -1.
                    CafeteriaDeposit resCafe=cafeteriaDepositDao.getByBillid(billlist.getBillid());
                    if(resCafe!=null){
                        id=resCafe.getId();
                    }
                }// 非直接收取，修改
                else {
                    // An existing record keeps its stored deposit money, type, number and uuid.
                    // Only the payment-related fields, the member and the new refund number are
                    // overwritten.
                    cafeteriaDeposit.setCollect_epid(billlist.getPayuserid());
                    cafeteriaDeposit.setCollect_time(DateFormatThreadLocal.ymdhm.get().format(billlist.getPaytime()));
                    cafeteriaDeposit.setDeposit_amount(checkOutReq.getDeposit_amount());
                    cafeteriaDeposit.setMember(billlist.getMember());
                    cafeteriaDeposit.setPmid(checkOutReq.getPmid());
                    cafeteriaDeposit.setPmtype(checkOutReq.getPmtype());
                    cafeteriaDeposit.setPtid(billlist.getPayptid());
                    cafeteriaDeposit.setMerchant_order_num(checkOutReq.getMerchant_order_num());
                    cafeteriaDeposit.setRefund_deposit_num(refund_deposit_num);
                    cafeteriaDeposit.setPaydate(billlist.getPaydate());
                    cafeteriaDeposit.setPayment_amount(checkOutReq.getPayment_amount());
                    cafeteriaDepositDao.collectDepositCheckout(cafeteriaDeposit);
                }
                // Printing happens inside the try, so a print failure is logged the same way as a
                // save failure.
                Map<String,Object> printMap=new HashMap<>();
                printMap.put("computerip",checkOutReq.getComputerip());
                printMap.put("epno",checkOutReq.getEpno());
                printMap.put("id",id);
                printMap.put("isbuyin",0);
                printCafeteriaDepositService.printCafeteriaDeposit(printMap);
            }else {// 不收取押金
                // When the deposit is not collected at checkout, a record left from opening or
                // pre-settlement is removed; with no record, nothing happens.
                if(cafeteriaDeposit!=null){
                    cafeteriaDepositDao.deleteById(cafeteriaDeposit.getId());
                }
            }
        }catch (Exception e){
            if(checkOutReq.getCollect_deposit()==1){
                logger.info("结账收取押金，生成押金记录失败："+ JSONObject.toJSONString(cafeteriaDeposit),e);
            }else if(cafeteriaDeposit==null){
                logger.info("结账不收取押金，删除押金记录失败："+billlist.getBillid(),e);
            }else{
                logger.info("结账不收取押金，删除押金记录失败："+cafeteriaDeposit.getId(),e);
            }
        }
    }

    /**
     * Pre-settlement only touches the deposit while the bill has no payment lines, whereas the
     * checkout guard above allows one line. The handler is reached through the proxied bean for
     * the same transaction reason as at checkout.
     */
    @NotTransactional
    public void preCafeteriaDeposit(Billlist billlist, BillPreReq billPreReq){
        if(billlist.getPaylines()>0){
            return;
        }
        applicationContext.getBean("cafeteriaDepositServiceImpl",CafeteriaDepositService.class).
                handlePreCafeteriaDeposit(cafeteriaDepositDao.getByBillid(billlist.getBillid()),billlist,billPreReq);
    }

    @Transactional
    public void handlePreCafeteriaDeposit(CafeteriaDeposit cafeteriaDeposit,Billlist billlist, BillPreReq billPreReq){
        // As in the checkout handler, all exceptions are swallowed and logged.
        try {
            //收取押金
            if(billPreReq.getCollect_deposit()==1){
                // 新增
                if(cafeteriaDeposit==null){
                    // Pre-settlement stamps datetime from the bill's pre-settle time and sets no
                    // payment or refund fields; those are filled at checkout.
                    cafeteriaDeposit=new CafeteriaDeposit();
                    cafeteriaDeposit.setUuid(IdUtil.randomUUID());
                    cafeteriaDeposit.setBillid(billlist.getBillid());
                    cafeteriaDeposit.setOgnid(billlist.getOgnid());
                    cafeteriaDeposit.setDatetime(DateFormatThreadLocal.ymdhm.get().format(billlist.getPretime()));
                    cafeteriaDeposit.setDeposit_amount(billPreReq.getDeposit_amount());
                    cafeteriaDeposit.setDepositmoney(billPreReq.getDepositmoney());
                    cafeteriaDeposit.setDepositno(billlist.getBillno());
                    cafeteriaDeposit.setDeposittype(billPreReq.getDeposittype());
                    cafeteriaDeposit.setMember(billlist.getMember());
                    cafeteriaDepositDao.collectDeposit(cafeteriaDeposit);
                }// 修改
                else {
                    // Only the time, amount and member are refreshed on an existing record; the
                    // money, type and number stay as first stored.
                    cafeteriaDeposit.setDatetime(DateFormatThreadLocal.ymdhm.get().format(billlist.getPretime()));
                    cafeteriaDeposit.setDeposit_amount(billPreReq.getDeposit_amount());
                    cafeteriaDeposit.setMember(billlist.getMember());
                    cafeteriaDepositDao.updateCollectDepositPre(cafeteriaDeposit);
                }
            }else {// 不收取押金
                if(cafeteriaDeposit!=null){
                    cafeteriaDepositDao.deleteById(cafeteriaDeposit.getId());
                }
            }
        }catch (Exception e){
            if(billPreReq.getCollect_deposit()==1){
                logger.info("预结收取押金，生成押金记录失败："+ JSONObject.toJSONString(cafeteriaDeposit),e);
            }else if(cafeteriaDeposit==null){
                logger.info("预结不收取押金，删除押金记录失败："+billlist.getBillid(),e);
            }else{
                logger.info("预结不收取押金，删除押金记录失败："+cafeteriaDeposit.getId(),e);
            }
        }
    }

    /**
     * Unlike the other lifecycle hooks, this inserts directly, without a transactional handler and
     * without checking for an existing record. Any collect_deposit value other than 0 collects
     * here, whereas the pre-settlement and checkout handlers collect only on 1.
     */
    @NotTransactional
    public void openTableCafeteriaDeposit(Billlist billlist, OpenTableReq openTableReq){
        if(openTableReq.getCollect_deposit()==0){
            return;
        }
        try {
            CafeteriaDeposit cafeteriaDeposit=new CafeteriaDeposit();
            cafeteriaDeposit.setUuid(IdUtil.randomUUID());
            cafeteriaDeposit.setBillid(billlist.getBillid());
            cafeteriaDeposit.setOgnid(billlist.getOgnid());
            cafeteriaDeposit.setDatetime(DateFormatThreadLocal.ymdhm.get().format(billlist.getDatetime()));
            cafeteriaDeposit.setDepositmoney(openTableReq.getDepositmoney());
            cafeteriaDeposit.setDepositno(billlist.getBillno());
            cafeteriaDeposit.setDeposittype(openTableReq.getDeposittype());
            cafeteriaDeposit.setMember(billlist.getMember());
            // Failures are only logged, so opening the table is not interrupted by the deposit
            // step.
            cafeteriaDepositDao.collectDeposit(cafeteriaDeposit);
        }catch (Exception e){
            logger.info("开台生成押金记录失败：",e);
        }
    }

    /**
     * Used when a table is withdrawn or merged. handleType 1 only switches the log wording to
     * withdrawal; any other value logs as merge. Bills that already have payment lines keep their
     * deposit.
     */
    @NotTransactional
    public void delCafeteriaDeposit(int handleType,Billlist billlist){
        if(billlist.getPaylines()>0){
            return;
        }
        applicationContext.getBean("cafeteriaDepositServiceImpl",CafeteriaDepositService.class)
                .handleDelCafeteriaDeposit(cafeteriaDepositDao.getByBillid(billlist.getBillid()), handleType, billlist);
    }

    /**
     * Deletion is the only write. A null record means there is nothing to delete, and exceptions
     * are logged rather than rethrown.
     */
    @Transactional
    public void handleDelCafeteriaDeposit(CafeteriaDeposit cafeteriaDeposit,int handleType,Billlist billlist){
        try {
            if(cafeteriaDeposit!=null){
                cafeteriaDepositDao.deleteById(cafeteriaDeposit.getId());
            }
        }catch (Exception e){
            if(handleType==1){
                if(cafeteriaDeposit==null){
                    logger.info("撤台删除押金记录失败："+billlist.getBillid(),e);
                }else{
                    logger.info("撤台删除押金记录失败："+cafeteriaDeposit.getId(),e);
                }
            }else {
                if(cafeteriaDeposit==null){
                    logger.info("并台删除押金记录失败："+billlist.getBillid(),e);
                }else{
                    logger.info("并台删除押金记录失败："+cafeteriaDeposit.getId(),e);
                }
            }
        }
    }

    /**
     * Writes the new status, operator and amount prepared by handleCafeterDeposit, then builds the
     * success message for status 2 (returned) or 3 (confiscated). Any other status leaves
     * resultMap empty. handleCafeterDeposit always sets 2 or 3 before calling, so the code key it
     * reads afterwards is present.
     */
    @Transactional
    public Map<String, Object> operatorDeposit(CafeteriaDeposit cafeteriaDeposit) {
        Map<String, Object> resultMap = new HashMap<>();
        try {
            cafeteriaDepositDao.operatorDeposit(cafeteriaDeposit);
            if(cafeteriaDeposit.getStatus()==2){
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {{
                    put("Depositreturnedsuccessfully", null);
                }});
            }else if(cafeteriaDeposit.getStatus()==3){
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {{
                    put("Thedepositwasconfiscatedsuccessfully", null);
                }});
            }
        }finally {
            // The deposit number reserved in handleCafeterDeposit is released only after the
            // transaction ends, whether committed or rolled back, so another request cannot act
            // before this write is finished. Without an active synchronization, as in a call
            // outside a transaction, it is released at once. Because this runs in finally, an
            // exception from the DAO still releases the number.
            if (TransactionSynchronizationManager.isSynchronizationActive()) {
                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                    @Override
                    public void afterCompletion(int completionStatus) {
                        releaseDepositno(cafeteriaDeposit.getDepositno());
                    }
                });
            } else {
                releaseDepositno(cafeteriaDeposit.getDepositno());
            }
        }
        return resultMap;
    }

    /**
     * Holds the deposit numbers currently being refunded or confiscated, shared by every instance
     * in this JVM. Reads and writes go through the depositObj lock; a number is added in
     * handleCafeterDeposit and removed by releaseDepositno.
     */
    private  static  List<String> depositnos=new ArrayList<>();
    private static Object depositObj=new Object();

    /**
     * List.remove(Object) drops only the first matching entry. The add side never stores a number
     * that is already present, so one removal frees it.
     */
    private static void releaseDepositno(String depositno) {
        synchronized (depositObj) {
            depositnos.remove(depositno);
        }
    }

    /**
     * Refunds (handleType 0) or confiscates (handleType 1) a paid deposit. It validates the
     * parameters, checks the operator, loads the deposit by number and id, and rejects unpaid or
     * already settled records. It then checks the amount, reserves the deposit number, re-reads
     * the record to confirm its status has not moved, and writes through the transactional
     * operatorDeposit. Finally it checks out and cleans the linked tables.
     */
    @NotTransactional
    public Map<String, Object> handleCafeterDeposit(Map<String, Object> reqMap) {
        Map<String, Object> resultMap = new HashMap<>();
        // A missing handleType throws NullPointerException and a non-numeric one throws
        // NumberFormatException; neither is caught here.
        int handleType = Integer.parseInt(reqMap.get("handleType").toString());
        // Only 0 and 1 are accepted; any other value returns code 1 with the offending value in
        // the message.
        if (handleType == 0 || handleType == 1) {
        } else {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("{0}Parametererror", new Object[]{"handleType=" + handleType});
            }});
            return resultMap;
        }
        if (reqMap.get("id") == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("{0}Parametererror", new Object[]{"id"});
            }});
            return resultMap;
        }
        if (reqMap.get("depositno") == null || "".equals(reqMap.get("depositno").toString())) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("{0}Parametererror", new Object[]{"depositno=null"});
            }});
            return resultMap;
        }
        if (reqMap.get("operatorEpno") == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("{0}Parametererror", new Object[]{"operatorEpno=null"});
            }});
            return resultMap;
        }
        if (reqMap.get("operatorAmount") == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("{0}Parametererror", new Object[]{"operatorAmount=null"});
            }});
            return resultMap;
        }
        // When validataUserInfo returns false it has already filled resultMap, so that map is
        // returned unchanged.
        Userinfo perator_userinfo = userinfoService.getByEpnoOrPhone(String.valueOf(reqMap.get("operatorEpno")));
        if (!userinfoService.validataUserInfo(resultMap, perator_userinfo)) {
            return resultMap;
        }
        CafeteriaDeposit cafeteriaDeposit = cafeteriaDepositDao.getByDepositNoAndId(reqMap.get("depositno").toString(), Integer.parseInt(reqMap.get("id").toString()));
        if (cafeteriaDeposit == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("DatanotfoundpleasecheckdepositNo", null);
            }});
            return resultMap;
        }
        // Status 0 is unpaid and cannot be acted on. Statuses 2 and 3 are final, so each
        // handleType refuses both with its own message.
        if (cafeteriaDeposit.getStatus() == 0) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Depositunpaid", null);
            }});
            return resultMap;
        }
        if (handleType == 0) {
            if (cafeteriaDeposit.getStatus() == 2) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Thedepositofthisorderhasbeenrefunded", null);
                }});
                return resultMap;
            }else if (cafeteriaDeposit.getStatus() == 3) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Thisdeposithasbeenconfiscatedandcannotberefunded", null);
                }});
                return resultMap;
            }
        }else{
            if (cafeteriaDeposit.getStatus() == 2) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Thedepositofthisorderhasbeenrefundedandcannotbeconfiscated", null);
                }});
                return resultMap;
            }else if (cafeteriaDeposit.getStatus() == 3) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Thedeposithasbeanconfiscated", null);
                }});
                return resultMap;
            }
        }
        // The amount must lie between 0 and the collected deposit_amount. For example, with a 50.0
        // deposit, 50.0 passes while 60.0 or -1 return Amountoverrun. NaN fails both comparisons
        // and is refused as well.
        double backAmount = Double.parseDouble(reqMap.get("operatorAmount").toString());
        if (!(backAmount >= 0 && backAmount <= cafeteriaDeposit.getDeposit_amount())) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Amountoverrun", null);
            }});
            return resultMap;
        }
        // The check and the add happen under one lock, so two concurrent requests for the same
        // number cannot both pass; the second gets Processing,pleasewait. The reservation is
        // released by operatorDeposit or by the status-mismatch branch below.
        synchronized (depositObj){
            if(depositnos.stream().filter(s->s.equals(cafeteriaDeposit.getDepositno())).count()>0){
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Processing,pleasewait", null);
                }});
                return resultMap;
            }else {
                depositnos.add(cafeteriaDeposit.getDepositno());
            }
        }
        // The record is re-read after reserving because another request may have finished between
        // the first read and the reservation. A changed or missing status means the checks above
        // are stale, so the number is released and the request is refused.
        CafeteriaDeposit currentDeposit = cafeteriaDepositDao.getByDepositNoAndId(cafeteriaDeposit.getDepositno(), cafeteriaDeposit.getId());
        if (currentDeposit == null || !Objects.equals(currentDeposit.getStatus(), cafeteriaDeposit.getStatus())) {
            releaseDepositno(cafeteriaDeposit.getDepositno());
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Processing,pleasewait", null);
            }});
            return resultMap;
        }
        // datetime becomes the operation time, overwriting the value set at opening or
        // pre-settlement.
        cafeteriaDeposit.setDatetime(DateFormatThreadLocal.ymdhm.get().format(new Date()));
        cafeteriaDeposit.setOperator_epid(perator_userinfo.getEpid());
        cafeteriaDeposit.setOperator_amount(backAmount);
        if(handleType==0){
            cafeteriaDeposit.setStatus(2);
        }else {
            cafeteriaDeposit.setStatus(3);
        }
        // The call goes through the proxied bean so operatorDeposit runs in its own transaction
        // and releases the reservation when that transaction completes.
        resultMap=applicationContext.getBean("cafeteriaDepositServiceImpl",CafeteriaDepositService.class)
                .operatorDeposit(cafeteriaDeposit);
        // The follow-up table work runs only after a successful write, and only for deposits
        // linked to a bill.
        if("0".equals(resultMap.get("code").toString())&&!StringUtils.isEmpty(cafeteriaDeposit.getBillid())){
            // The lookup yields a comma-separated list of bill ids. For example, "B1,,B2"
            // processes B1 and B2 and skips the empty piece. An empty result means only the
            // deposit's own bill is handled. Each call may overwrite code and msg in resultMap, so
            // the caller sees the last bill's outcome.
            String buffetBillids=billDao.getBuffetBillidsByBillid(cafeteriaDeposit.getBillid());
            if(StringUtils.isEmpty(buffetBillids)){
                autoCheckOutAndCleanTable(resultMap, perator_userinfo, cafeteriaDeposit.getBillid(),cafeteriaDeposit.getStatus());
            }else {
                String [] billids=buffetBillids.split(",");
                for(String billid:billids){
                    if(!StringUtils.isEmpty(billid)) {
                        autoCheckOutAndCleanTable(resultMap, perator_userinfo, billid,cafeteriaDeposit.getStatus());
                    }
                }
            }
        }
        return  resultMap;
    }

    /**
     * A bill id found through billDao gets only a table clean. An id found only through
     * billlistDao is checked out first and cleaned only if that checkout succeeds. An id found in
     * neither is skipped silently.
     */
    private void autoCheckOutAndCleanTable(Map<String, Object> resultMap, Userinfo perator_userinfo, String billid,int status){
        Bill bill=billDao.get(billid);
        if(bill!=null){
            Organizations organizations = cacheService.getOrganizations();
            autoCleanTable(organizations.getOgnno(), status, resultMap, perator_userinfo, bill.getBillid(),bill.getTableid());
        }else {
            Billlist billlist=billlistDao.get(billid);
            if(billlist!=null){
                Organizations organizations = cacheService.getOrganizations();
                if(autoCheckOut(resultMap, perator_userinfo, status, billlist.getBillid(),billlist.getTableid(),billlist.getTotalconsume(),billlist.getPaylines(),billlist.getNotype())){
                    autoCleanTable(organizations.getOgnno(), status, resultMap, perator_userinfo, billid,billlist.getTableid());
                }
            }
        }
    }

    /**
     * Returns true only when an automatic checkout was sent and its response code was 0. Bills
     * with payment lines or a nonzero noType are left alone and only logged.
     */
    private boolean autoCheckOut(Map<String, Object> resultMap, Userinfo perator_userinfo, int status,String billid,int tableid,double totalConsume,int payLines,int noType){
        boolean success=false;
        Table table=tableDao.get(tableid);
        if(payLines==0&&noType==0){
            // An occupied table (useflag not 0) stops the process with code 1906, and no checkout
            // is sent.
            Billtableusing billtableusing=billtableusingDao.get(table.getTableno());
            if(billtableusing!=null&&billtableusing.getUseflag()!=0){
                resultMap.put("code", "1906");
                resultMap.put("msg", new HashedMap() {{
                    put("Tableisoccupied", null);
                }});
                return success;
            }
            // A bill with consumption above zero is never checked out automatically. The deposit
            // step has already succeeded, but code 1906 tells the caller the table still needs
            // checking out.
            if (totalConsume > 0) {
                resultMap.put("code", "1906");
                if (status == 2) {
                    resultMap.put("msg", new HashedMap() {{
                        put("Depositreturnedsuccessfully,{0}", "当前桌台尚未结账，请及时结账");
                    }});
                } else if (status == 3) {
                    resultMap.put("msg", new HashedMap() {{
                        put("Thedepositwasconfiscatedsuccessfully,{0}", "当前桌台尚未结账，请及时结账");
                    }});
                }
                logger.info("billid："+billid+" 桌台号："+table.getTableno()+"自助餐押金处理成功，订单消费合计大于0，不自动结账【设计如此】");
            }else{
                // Zero or negative consumption is checked out by posting a signed checkOut request
                // to the POS API. For example, totalConsume 0.0 with no stored payments sends one
                // payment line with price 0.0.
                Organizations organizations = cacheService.getOrganizations();
                CheckOutReq checkOutReq=getCheckOutReq(perator_userinfo,billid,table,totalConsume);
                Map<String,String> checkOutReqMap=new HashMap<>();
                checkOutReqMap.put("method","checkOut");
                checkOutReqMap.put("bizContent", JSON.toJSONString(checkOutReq));
                checkOutReqMap.put("posNo",organizations.getOgnno());
                checkOutReqMap.put("timeStamp",String.valueOf(new Date().getTime()));
                checkOutReqMap.put("version","1.0");
                // The sign is computed from the map as filled so far, so it must be put last; any
                // entry added afterwards would not be covered by it.
                checkOutReqMap.put("sign",SignUtil.getSign(checkOutReqMap));
                logger.info("billid："+billid+" 桌台号："+table.getTableno()+"自助餐押金处理成功，自动结账开始执行：");
                String result = HttpClientUtils.toPost(PathUtil.getPZAPIUrl() + "norsavan.do", checkOutReqMap,5000);
                logger.info("billid："+billid+" 桌台号："+table.getTableno()+"自助餐押金处理成功，自动结账执行结果："+result);
                // analyticalResults returns true only for response code 0. An error response
                // rewrites msg, and an empty response leaves resultMap untouched.
                if(analyticalResults(status, resultMap, result)){
                    success=true;
                }
            }
        }else if (payLines!=0){
            logger.info("billid："+billid+" 桌台号："+table.getTableno()+"自助餐押金处理成功，反结账订单不自动结账【设计如此】");
        }else if (noType!=0){
            logger.info("billid："+billid+" 桌台号："+table.getTableno()+"自助餐押金处理成功，中快订单不自动结账【设计如此】");
        }
        return success;
    }

    /**
     * Builds a checkout with no discount, invoice or member data for the operator. The bill's
     * stored payment lines are reused. When there are none, one line with pmid 3 and price equal
     * to lackamount is added; here that is the bill's total consumption, which is zero or less.
     */
    private CheckOutReq getCheckOutReq(Userinfo perator_userinfo ,String billid,Table table,double lackamount){
        CheckOutReq checkOutReq=new CheckOutReq();
        checkOutReq.setTableno(table.getTableno());
        checkOutReq.setAmount(0.0);
        checkOutReq.setDsid(0);
        checkOutReq.setDstype(0);
        checkOutReq.setInvoice(0.0);
        checkOutReq.setEpno(perator_userinfo.getEpno());
        checkOutReq.setComputerip("dcb");
        checkOutReq.setMemberno("");
        checkOutReq.setMemberphone(null);
        checkOutReq.setMembername("");
        checkOutReq.setMembergrade("");
        checkOutReq.setFreeremark("");
        checkOutReq.setDiscountreason("");
        checkOutReq.setMemberlist(null);
        checkOutReq.setRemarks("");
        checkOutReq.setInvoiceheader(null);
        checkOutReq.setNsrsbh(null);
        // The DAO's list is appended to, so it must be mutable; a size of 0 is the only case that
        // gets the added line.
        List<PaymentListReq> paymentListReqs=billpayDao.getPaymentlistByBillid(billid);
        if(paymentListReqs.size()==0){
            PaymentListReq paymentListReq=new PaymentListReq();
            paymentListReq.setMemberno("");
            paymentListReq.setMembername("");
            paymentListReq.setMembergrade("");
            paymentListReq.setSerialno("");
            paymentListReq.setChangeamount(0.0);
            paymentListReq.setStoredpay(0);
            paymentListReq.setStoredsalepay(0);
            paymentListReq.setFreepay(0);
            paymentListReq.setPassages(0);
            paymentListReq.setPrice(0.0);
            paymentListReq.setPmid(3);
            // This second setPrice replaces the 0.0 set above, so the line's price ends as
            // lackamount.
            paymentListReq.setPrice(lackamount);
            paymentListReq.setStoredpay(0);
            paymentListReqs.add(paymentListReq);
        }
        checkOutReq.setPaymentlist(paymentListReqs);
        checkOutReq.setChannels(1);
        return checkOutReq;
    }

    /**
     * Posts a signed cleanTable request with the operator's epno and the table number, using the
     * same envelope as the checkout call. Both callers ignore the returned flag, so failures only
     * show up through resultMap.
     */
    private boolean autoCleanTable(String ognno, int status, Map<String, Object> resultMap, Userinfo perator_userinfo, String billid, int tableid) {
        Table table=tableDao.get(tableid);
        Map<String,String> cleanTableReq=new HashMap<>();
        Map<String,Object> bizContent=new HashMap<>();
        bizContent.put("epno",perator_userinfo.getEpno());
        bizContent.put("tableno",table.getTableno());
        cleanTableReq.put("method","cleanTable");
        cleanTableReq.put("bizContent",JSON.toJSONString(bizContent));
        cleanTableReq.put("posNo",ognno);
        cleanTableReq.put("timeStamp",String.valueOf(new Date().getTime()));
        cleanTableReq.put("version","1.0");
        // The sign is added last for the same reason as in autoCheckOut.
        cleanTableReq.put("sign",SignUtil.getSign(cleanTableReq));
        logger.info("billid："+billid+" 桌台号："+table.getTableno()+"自助餐押金处理成功，自动清台开始执行：");
        String result = HttpClientUtils.toPost(PathUtil.getPZAPIUrl() + "norsavan.do", cleanTableReq,5000);
        logger.info("billid："+billid+" 桌台号："+table.getTableno()+"自助餐押金处理成功，自动清台执行结果："+result);
        return analyticalResults(status, resultMap, result);
    }

    /**
     * Parses the POS reply as JSON, and code 0 returns true. Any other code keeps code 0, because
     * the deposit itself was handled, but replaces msg with the deposit message plus the reply's
     * msg. For statuses other than 2 or 3, msg is left as it was. An empty or null reply returns
     * false without touching resultMap.
     */
    private boolean analyticalResults(int status, Map<String, Object> resultMap, String result) {
        if (!StringUtils.isEmpty(result)) {
            net.sf.json.JSONObject resObj = net.sf.json.JSONObject.fromObject(result);
            if ("0".equals(resObj.getString("code"))) {
                return true;
            } else {
                resultMap.put("code", "0");
                if (status == 2) {
                    resultMap.put("msg", new HashedMap() {{
                        put("Depositreturnedsuccessfully,{0}", "自动清台失败："+resObj.getString("msg"));
                    }});
                } else if (status == 3) {
                    resultMap.put("msg", new HashedMap() {{
                        put("Thedepositwasconfiscatedsuccessfully,{0}", "自动清台失败："+resObj.getString("msg"));
                    }});
                }
            }
        }
        return false;
    }

    /**
     * Lists deposits matching the filters in reqMap, and changes that map in place: page and limit
     * are replaced by an offset and a page size before the map goes to the DAO. startdate, enddate
     * and status are required.
     */
    @NotTransactional
    public Map<String, Object> getCafeteriaDeposit(Map<String, Object> reqMap) {
        Map<String, Object> resultMap = new HashMap<>();
        if (reqMap.get("startdate") == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("{0}Parametererror", new Object[]{"startdate=null"});
            }});
            return resultMap;
        }
        if (reqMap.get("enddate") == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("{0}Parametererror", new Object[]{"enddate=null"});
            }});
            return resultMap;
        }
        if (reqMap.get("status") == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("{0}Parametererror", new Object[]{"status=null"});
            }});
            return resultMap;
        }
        Long page = reqMap.get("page") == null ? null : Long.parseLong(reqMap.get("page").toString());
        Long limit = reqMap.get("limit") == null ? null : Long.parseLong(reqMap.get("limit").toString());
        long totalPage = 1;
        long totalSize = 0;
        if (page != null && limit != null) {
            // The offset is (page - 1) * limit; for example, page 3 with limit 20 starts at row
            // 40. Unless both page and limit are given, both are set to null, and the total below
            // is taken from the returned list size.
            reqMap.put("page", (page - 1) * limit);
            reqMap.put("limit", limit);
        }else{
            reqMap.put("page", null);
            reqMap.put("limit", null);
        }
        List<CafeteriaDepositRes> cafeteriaDepositResList=cafeteriaDepositDao.getCafeteriaDeposit(reqMap);
        // An empty result is only an error when the search named a non-empty deposit number; other
        // empty searches succeed with an empty list.
        if (cafeteriaDepositResList.size()==0&&reqMap.get("depositno") != null&& !"".equals(reqMap.get("depositno").toString())){
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("TheorderNo.isincorrect.Thisordercannotbefound", null);
            }});
            return resultMap;
        }
        if (page != null && limit != null) {
            totalSize = cafeteriaDepositDao.getCafeteriaDepositSize(reqMap);
            // totalPage is the ceiling of totalSize / limit. 45 rows at 20 per page give 45/20 = 2
            // with remainder 5, so 3 pages, while 40 rows give exactly 2. A totalSize at or below
            // limit, including 0, keeps totalPage at 1.
            if (totalSize > limit) {
                if (totalSize % limit > 0) {
                    totalPage = (totalSize / limit) + 1;
                } else {
                    totalPage = totalSize / limit;
                }
            }
        }else {
            // Without paging, the count is the list size and totalPage stays 1.
            totalSize=cafeteriaDepositResList.size();
        }
        resultMap.put("totalPage", totalPage);
        resultMap.put("totalSize", totalSize);
        resultMap.put("list",cafeteriaDepositResList);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resultMap;
    }

    /**
     * Looks up one deposit by number and wraps it in a one-element list, so the reply has the same
     * list shape as getCafeteriaDeposit but without the paging fields.
     */
    @NotTransactional
    public Map<String, Object> getCafeteriaDepositByDepositNo(Map<String, Object> reqMap) {
        Map<String, Object> resultMap = new HashMap<>();
        if (reqMap.get("depositno") == null || "".equals(reqMap.get("depositno").toString())) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("{0}Parametererror", new Object[]{"depositno=null"});
            }});
            return resultMap;
        }
        CafeteriaDepositRes cafeteriaDepositRes=cafeteriaDepositDao.getCafeteriaDepositByDepositNo(reqMap.get("depositno").toString());
        if (cafeteriaDepositRes==null){
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("TheorderNo.isincorrect.Thisordercannotbefound", null);
            }});
            return resultMap;
        }
        List<CafeteriaDepositRes> cafeteriaDepositList=new ArrayList<>();
        cafeteriaDepositList.add(cafeteriaDepositRes);
        resultMap.put("list", cafeteriaDepositList);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resultMap;
    }
}
