/*
 * Moves dishes from one open table's bill to another's, either as whole detail rows given by id or
 * by count, where a partly moved row is split in two, then recomputes both bills and notifies
 * printers, kitchen display systems and outside services. transferDishes checks the user, both
 * tables and both bills, calls transferByItemid for whole rows and transferByNum for counted rows,
 * and uses the reloaded rows of both bills to recompute prices. transferByNum gathers its changes
 * in replace and insert lists and hands them to handleDatabaseForTransferDishes, which writes them
 * in one step and then fills the caller's source and target row lists. The print list, KDS list,
 * BilldetailedlistPms list and the TurnFoodVo are passed down as output parameters and filled in
 * place. transferDishes then reads them for printing, the KDS pushes, the cxj sync and the
 * published TurnFoodEvent.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.norsavan.bean.BackDishesBean;
import com.norsavan.bean.TransferDishesInfo;
import com.norsavan.bean.TransferDishesReq;
import com.norsavan.bean.eco.PosBackDishesBeanReq;
import com.norsavan.bean.eco.TurnFoodVo;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.BilldetailedPracticeDao;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BilleventtlogDao;
import com.norsavan.dao.BillfreedetailedDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.SpellfooddetailedDao;
import com.norsavan.dao.TableDao;
import com.norsavan.event.OrderDishEvent;
import com.norsavan.event.PosBackDishesEvent;
import com.norsavan.event.TurnFoodEvent;
import com.norsavan.inte.kds_pz.service.IKdsService;
import com.norsavan.log.DeadLockDebugLogger;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.BilldetailedlistPms;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Billeventtlog;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Billlist;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CxjKdsService;
import com.norsavan.service.EcoService;
import com.norsavan.service.IToppingService;
import com.norsavan.service.KdsService;
import com.norsavan.service.MeituanAllinPayService;
import com.norsavan.service.TransferDishesPrintService;
import com.norsavan.service.TransferDishesService;
import com.norsavan.service.UserinfoService;
import com.norsavan.service.WeixOrderService;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.axis.utils.StringUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring-managed service whose only fields are injected collaborators and the logger, so each call
 * works only on its arguments and what it loads.
 */
@Service
public class TransferDishesServiceImpl implements TransferDishesService {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private WeixOrderService weixOrderService;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private BillPriceService billPriceService;
    @Autowired
    private TableDao tableDao;
    /**
     * One of two KDS clients; thirdControl picks this one for KDS type 2 and iKdsService for type
     * 1.
     */
    @Autowired
    private KdsService kdsService;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private BilleventtlogDao billeventtlogDao;
    @Autowired
    private BilldetailedtmpDao billdetailedtmpDao;
    @Autowired
    private BillfreedetailedDao billfreedetailedDao;
    /**
     * Runs the Weixin order updates and the Meituan pay cancels off the request thread, so the
     * returned result does not wait for them.
     */
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;
    @Autowired
    private EcoService ecoService;
    @Autowired
    private IToppingService iToppingService;
    @Autowired
    private IKdsService iKdsService;
    @Autowired
    private BilldetailedPracticeDao billdetailedPracticeDao;
    @Autowired
    private BilldetailedToppingDao billdetailedToppingDao;
    @Autowired
    private TransferDishesPrintService transferDishesPrintService;
    @Autowired
    private UserinfoService userinfoService;
    @Autowired
    private BilldetailedlistService billdetailedlistService;
    @Autowired
    private SpellfooddetailedDao spellfooddetailedDao;
    /**
     * Used on the pool at the end of each successful transfer, once for each bill that has a
     * non-zero Meituan pay id.
     */
    @Autowired
    private MeituanAllinPayService meituanAllinPayService;
    /**
     * Gets an add-bill sync for an empty target bill before any move, and the transfer sync after
     * both bills are saved.
     */
    @Autowired
    private CxjKdsService cxjKdsService;
    /**
     * Publishes the single TurnFoodEvent at the end of transferDishes, which wraps the back-dish
     * event for the source bill and the order-dish event for the target bill.
     */
    @Autowired
    private ApplicationEventPublisher eventPublisher;

    /**
     * Returns a map with "code" and "msg": "0" on success, or a failure code with a one-key
     * message map. The checks run in this order and the first that fails decides the code: user,
     * non-empty request, source table, target table, source bill open, target bill open, target
     * pre-lock. Each check returns before any move is written. flag decides whether the source
     * bill is recomputed and its table reset to status 1. The target bill is recomputed on every
     * call that passes the checks.
     */
    @Override
    @NotTransactional
    public Map<String, Object> transferDishes(TransferDishesReq transferDishesReq, boolean flag) {

        Map<String, Object> resultMap = new HashMap<>();
        TurnFoodVo vo = new TurnFoodVo();
        Userinfo userinfo = userinfoService.getByEpnoOrPhone(transferDishesReq.getEpNo());
        if (!userinfoService.validataUserInfo(resultMap, userinfo)) {
            return resultMap;
        }
        // Either list alone is enough; the request is rejected with 4014 only when both the
        // whole-row id list and the counted list are null or empty.
        if ((transferDishesReq.getBillDetailedList() == null || transferDishesReq.getBillDetailedList().size() == 0)
                && (transferDishesReq.getTransferdishes() == null || transferDishesReq.getTransferdishes().size() == 0)) {
            resultMap.put("code", "4014");
            resultMap.put("msg", new HashedMap() {{
                put("Pleasechoosedishestotransfer", null);
            }});
            return resultMap;
        }

        //锁定、微信或不可用状态的桌台不能转菜
        Table sourceTable = tableDao.getByTableno(transferDishesReq.getSourceTableNo());
        // A null lookup, table status 0, 3 or 4, a lock flag of 1 or a Weixin flag of 1 all give
        // the same code 0002.
        if (sourceTable == null || sourceTable.getTablestatus() == 0 || sourceTable.getTablestatus() == 3
                || sourceTable.getTablestatus() == 4 || sourceTable.getIslock() == 1 || sourceTable.getIsweix() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {{
                put("Thetabledoesnotexistorthetableistemporarilyunavailable.", null);
            }});
            return resultMap;
        }
        int sourceTableid = sourceTable.getTableid();
        // The target table gets the same status, lock and Weixin checks as the source table, with
        // its own message.
        Table targetTable = tableDao.getByTableno(transferDishesReq.getTargetTableNo());
        if (targetTable == null || targetTable.getTablestatus() == 0 || targetTable.getTablestatus() == 3
                || targetTable.getTablestatus() == 4 || targetTable.getIslock() == 1 || targetTable.getIsweix() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {{
                put("Transfertothetabledoesnotexistorthetablestatusisnotallowedtotransferthedish", null);
            }});
            return resultMap;
        }
        int targetTableid = targetTable.getTableid();

        //源桌台是否开单
        Billlist sourceBilllist = billlistDao.getByTableId(sourceTableid);
        // Both tables need an open bill; a missing one stops with 0701 before anything is written.
        if (sourceBilllist == null) {
            resultMap.put("code", "0701");
            resultMap.put("msg", new HashedMap() {{
                put("Thecurrenttablehasnotyetopened,pleasere-open!", null);
            }});
            return resultMap;
        }
        //目标桌台是否开单
        Billlist targetBilllist = billlistDao.getByTableId(targetTableid);
        if (targetBilllist == null) {
            resultMap.put("code", "0701");
            resultMap.put("msg", new HashedMap() {{
                put("Transfertablehasnotyetopened,pleasere-open!", null);
            }});
            return resultMap;
        }
        //目标订单如果为锁单状态
        if (targetBilllist.getRecoveuserid() != 0 && targetTable.getTablestatus() == 2) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {{
                put("Transfertothetablehasbeenpre-lockedbypre-settlement,notransferisallowed", null);
            }});
            return resultMap;
        }
        //目标订单没有菜品且没有转菜记录时，同步添加账单
        List<Billdetailedlist> targetBilldetailedlistsTmp = billdetailedlistDao.getByBillid(targetBilllist.getBillid());
        // The add-bill sync with an empty row list runs only when the target bill has no rows and
        // no transfer log entry; a bill with either one skips it.
        if (targetBilldetailedlistsTmp == null || targetBilldetailedlistsTmp.size() == 0) {
            List<Billeventtlog> billeventtlogList = billeventtlogDao.getTransferDataBySourceBillid(targetBilllist.getBillid());
            if (CollectionUtils.isEmpty(billeventtlogList)) {
                targetBilldetailedlistsTmp = new ArrayList<>();
                cxjKdsService.synchroAddBill(targetBilllist, targetBilldetailedlistsTmp, userinfo);
            }
        }
        // These three lists gather results across both transfer paths: rows to print, rows to push
        // to the KDS, and BilldetailedlistPms records that carry the old row id.
        List<Billdetailedlist> billdetailedlists_print = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists_kds = new ArrayList<>();
        List<BilldetailedlistPms> billdetailedlistPmsList = new ArrayList<>();
        // The whole-row path moves the rows in the database first and reloads them by id
        // afterwards, so the print list holds their state after the move and replaces the list
        // handed to transferByItemid.
        if (transferDishesReq.getBillDetailedList() != null && transferDishesReq.getBillDetailedList().size() != 0) {
            transferByItemid(transferDishesReq, sourceTable, sourceBilllist, targetBilllist, billdetailedlists_print);
            billdetailedlists_print = billdetailedlistDao.getListByBilldetailedid(transferDishesReq.getBillDetailedList());//用于打印
            // The KDS list starts as a copy of the print list, so anything transferByNum appends
            // to one does not appear in the other.
            billdetailedlists_kds = new ArrayList<>(billdetailedlists_print);//用于厨显
            // A whole-row move is recorded with isAll true and its own id as the old id; no new id
            // is set because the row keeps its id.
            for (Billdetailedlist billdetailedlistkds : billdetailedlists_kds) {
                //更新原订单数据
                BilldetailedlistPms billdetailedlistPms = new BilldetailedlistPms();
                BeanUtils.copyProperties(billdetailedlistkds, billdetailedlistPms);
                billdetailedlistPms.setIsAll(true);
                billdetailedlistPms.setBilldetailedidOld(billdetailedlistkds.getBilldetailedid());
                billdetailedlistPmsList.add(billdetailedlistPms);
            }
        }
        List<Billdetailedlist> sourceBilldetailedlistList = new ArrayList<>();
        List<Billdetailedlist> targetBilldetailedlistList = new ArrayList<>();
        // On the counted path, handleDatabaseForTransferDishes fills the two row lists after its
        // writes. When both request lists are given, that reload comes after both moves, so it
        // sees every moved row.
        if (transferDishesReq.getTransferdishes() != null && transferDishesReq.getTransferdishes().size() != 0) {
            transferByNum(sourceBilldetailedlistList, targetBilldetailedlistList, transferDishesReq, sourceTable, sourceBilllist,
                    targetBilllist, billdetailedlists_print, billdetailedlists_kds, billdetailedlistPmsList, vo);
        } else {
            // 只按整行转菜时，读取两单转菜后的菜品用于重算金额
            sourceBilldetailedlistList.addAll(billdetailedlistDao.getByBillid(sourceBilllist.getBillid()));
            targetBilldetailedlistList.addAll(billdetailedlistDao.getByBillid(targetBilllist.getBillid()));
        }

        if (flag) {
            //更新源订单数据
            sourceBilllist = billPriceService.getBilllistNow(sourceTable, sourceBilllist, sourceBilldetailedlistList, null, -1, 1);
            billlistDao.update(sourceBilllist);
            // The status is read before it is overwritten to 1 just below; a source table in
            // status 2 has its order unlocked through ecoService, which the reset alone would
            // skip.
            if (sourceTable.getTablestatus() == 2) {
                log.info("Eco\uff1a\u9884\u7ed3\u9501\u5355\u8ba2\u5355\u64cd\u4f5c\u3010\u8f6c\u83dc\u3011\u540e\u89e3\u9501\u8ba2\u5355\uff0c\u684c\u53f0\uff1a" + sourceTable.getTableno());
                ecoService.lockOrderReq(sourceBilllist, false);
            }
            sourceTable.setTablestatus(1);
            tableDao.update(sourceTable);
        }
        //更新目标订单数据
        targetBilllist = billPriceService.getBilllistNow(targetTable, targetBilllist, targetBilldetailedlistList, null, -1, 1);
        billlistDao.update(targetBilllist);

        targetTable.setTablestatus(1);
        tableDao.update(targetTable);
        //插入事件记录
        eventControl(transferDishesReq, userinfo, targetTable, sourceBilllist, targetBilllist);
        //打印单据
        if (transferDishesReq.getIsPlot() == 1) {
            // A print exception is logged and swallowed, so the transfer still reports success.
            try {
                transferDishesPrintService.setTransferDishesPrinterinfo(targetBilllist, sourceTable, targetTable, userinfo, billdetailedlists_print);
            } catch (Exception e) {
                log.info("\u8f6c\u83dc\u5355\u6253\u5370\u5931\u8d25\uff1a", e);
            }
        }
        // The KDS list passed here is the one both transfer paths filled, and the target row list
        // is the whole reloaded target bill; the parameter setting decides which of the two is
        // sent.
        thirdControl(sourceTable, targetTable, sourceBilllist, targetBilllist,targetBilldetailedlistList, billdetailedlists_kds);

        Billlist sourceBilllistCxj = sourceBilllist;  // effectively final
        Billlist targetBilllistCxj = targetBilllist;  // effectively final
        List<BilldetailedlistPms> billdetailedlistsCxj = billdetailedlistPmsList;
        Userinfo userinfoCxj = userinfo;
        // The cxj sync gets the BilldetailedlistPms list, which pairs each moved row with its old
        // id and, for split rows, also the new id.
        cxjKdsService.synchroTransferDish(sourceBilllistCxj, targetBilllistCxj, billdetailedlistsCxj, userinfoCxj);

        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        //订单存在美团通联支付时，调用取消接口
        final Billlist finalSourceBilllist = sourceBilllist;
        final Billlist finalTargetBilllist = targetBilllist;
        // Each bill is checked on its own; a bill whose MeituanAllinPayId is 0 gets no cancel, and
        // the cancels run on the pool after the result map is already filled.
        threadPoolTaskExecutor.execute(() -> {
            if (finalSourceBilllist.getMeituanAllinPayId().compareTo(0L) != 0) {
                meituanAllinPayService.cancel(finalSourceBilllist.getBillno());
            }
            if (finalTargetBilllist.getMeituanAllinPayId().compareTo(0L) != 0) {
                meituanAllinPayService.cancel(finalTargetBilllist.getBillno());
            }
        });

        // The back-dish request carries the source bill and the back-dish list from vo, which only
        // transferByNum sets.
        PosBackDishesBeanReq dishesBeanReq = new PosBackDishesBeanReq();
        dishesBeanReq.setBilllist(sourceBilllist);
        dishesBeanReq.setBackDishesList(vo.getBackDishesList());
        PosBackDishesEvent backdishesEvent = new PosBackDishesEvent(this, dishesBeanReq);

        // The order-dish params describe the target side: target bill and table, the KDS list and
        // the topping list that vo carries.
        OrderDishEvent.OrderDishParams params = new OrderDishEvent.OrderDishParams();
        params.setBilllist(targetBilllist);
        params.setTable(targetTable);
        params.setBilldetailedlistLists(billdetailedlists_kds);
        params.setBilldetailedTopping(vo.getBilldetailedTopping());

        OrderDishEvent orderDishEvent = new OrderDishEvent(this, params);

        // Both sub-events go out together in one TurnFoodEvent, published as the last step before
        // returning.
        TurnFoodEvent event = new TurnFoodEvent(this, backdishesEvent, orderDishEvent);
        eventPublisher.publishEvent(event);
        return resultMap;
    }

    /**
     * Moves whole rows to the target bill through billdetailedlistDao.transferDishes, setting
     * detail status 0, the status time, the source bill id and the source table number. When the
     * two bill numbers start with the same character, one update covers all ids. Otherwise each id
     * gets its own update, so its packing fee can be set per row.
     */
    @Transactional
    public void transferByItemid(TransferDishesReq transferDishesReq, Table sourceTable, Billlist sourceBilllist, Billlist targetBilllist,
                                 List<Billdetailedlist> billdetailedlists_print) {
        Date date = new Date();
        // Only the first character of each bill number is compared: two numbers that both start
        // with 1 take the single-update branch, while 1 to 3 takes the per-row branch.
        if (!targetBilllist.getBillno().substring(0, 1).equals(sourceBilllist.getBillno().substring(0, 1))) {
            //如果账单首位不同
            List<Billdetailedlist> sourceBilldetailedlists = billdetailedlistDao.getListByBilldetailedid(transferDishesReq.getBillDetailedList());
            for (String billdetailedid : transferDishesReq.getBillDetailedList()) {
                Map<String, Object> conditions = new HashMap<>();
                conditions.put("billid", targetBilllist.getBillid());
                conditions.put("detailstatus", 0);//不是退菜
                conditions.put("detailstatustime", date);
                conditions.put("sourcebillid", sourceBilllist.getBillid());
                conditions.put("sourcetableno", sourceTable.getTableno());
                List<String> billdetailedidList = new ArrayList<>();
                billdetailedidList.add(billdetailedid);
                conditions.put("list", billdetailedidList);
                // When the target prefix is neither 1 nor 3, no packing key is put into the
                // conditions.
                if ("1".equals(targetBilllist.getBillno().substring(0, 1))) {
                    //目标账单首位为1时打包费清零
                    conditions.put("packing", 0);
                } else if ("3".equals(targetBilllist.getBillno().substring(0, 1))) {
                    //目标账单首位为3时，单品重新计算打包费
                    for(Billdetailedlist sourceBilldetailed : sourceBilldetailedlists){
                        if(billdetailedid.equals(String.valueOf(sourceBilldetailed.getBilldetailedid()))){
                            if(sourceBilldetailed.getPackageitemid() == null || sourceBilldetailed.getPackageitemid() == 0){
                                // The packing value is read from the loaded row right after
                                // getPacking is called on it.
                                billdetailedlistService.getPacking(sourceBilldetailed);
                                conditions.put("packing", sourceBilldetailed.getPacking());
                            }
                        }
                    }

                }
                // In this branch the ids are logged one row at a time, just before each row's
                // update.
                DeadLockDebugLogger.infoByIds("transferByItemid-1", sourceBilllist.getBillid(), billdetailedidList);
                billdetailedlistDao.transferDishes(conditions);
            }

        } else {
            Map<String, Object> conditions = new HashMap<>();
            conditions.put("billid", targetBilllist.getBillid());
            conditions.put("detailstatus", 0);//不是退菜
            conditions.put("detailstatustime", date);
            conditions.put("sourcebillid", sourceBilllist.getBillid());
            conditions.put("sourcetableno", sourceTable.getTableno());
            conditions.put("list", transferDishesReq.getBillDetailedList());
            // Logged with the full id list, since the whole move is one update here.
            DeadLockDebugLogger.infoByIds("transferByItemid-2", sourceBilllist.getBillid(), transferDishesReq.getBillDetailedList());
            billdetailedlistDao.transferDishes(conditions);
        }
    }

    //不加事务
    @NotTransactional
    public void transferByNum(List<Billdetailedlist> sourceBilldetailedlistList, List<Billdetailedlist> targetBilldetailedlistList,
                              TransferDishesReq transferDishesReq, Table sourceTable,
                              Billlist sourceBilllist, Billlist targetBilllist, List<Billdetailedlist> billdetailedlists_print, List<Billdetailedlist> billdetailedlists_kds,
                              List<BilldetailedlistPms> billdetailedlistPmsList, TurnFoodVo vo) {
        // Request ids are strings, so row ids go through String.valueOf wherever they are matched
        // against them.
        List<String> integers = (List<String>) transferDishesReq.getTransferdishes().stream().map(i -> i.getBilldetailedid()).collect(Collectors.toList());
        List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(sourceBilllist.getBillid());

        //过滤掉退单的菜品,和已被要求端菜的菜品，
        billdetailedlists = billdetailedlists.stream().filter(i -> i.getBackflag() == 0 && (i.getInvolveid() == null || i.getInvolveid() == 0)
                && (integers.contains(String.valueOf(i.getBilldetailedid())) || integers.contains(String.valueOf(i.getPackageitemid())))).collect(Collectors.toList());
        //源订单要替换的菜品、做法、配料、口味、套餐
        List<Billdetailedlist> replaceBilldetailedlistList = new ArrayList<>();
        List<BilldetailedTopping> replaceBilldetailedToppingList = new ArrayList<>();
        //目标订单要插入的菜品、配料、做法
        List<Billdetailedlist> insertBilldetailedlistList = new ArrayList<>();
        List<BilldetailedTopping> insertBilldetailedToppingList = new ArrayList<>();
        List<BilldetailedPractice> insertBilldetailedPracticeList = new ArrayList<>();
        List<Billdetailedtmp> insertBilldetailedTmpList = new ArrayList<>();
        //退菜
        List<BackDishesBean> backDishesList = new ArrayList<>();
        //替换免单表
        List<Billfreedetailed> replaceBillfreedetailedList = new ArrayList<>();


        // itemOrder starts at the target bill's highest item order, and each moved top-level row
        // takes the next number, so moved rows sort after the target's own rows. With an empty
        // billid it starts at 0.
        int itemOrder = 0;
        if (!org.springframework.util.StringUtils.isEmpty(targetBilllist.getBillid())) {
            itemOrder = billdetailedlistDao.getMaxItemOrder(targetBilllist.getBillid());
        }
        for (TransferDishesInfo transferDishesInfo : transferDishesReq.getTransferdishes()) {
            // Only the row whose own id equals the request id is picked. A row that was already
            // moved or backed was filtered out above, so its request entry is logged and skipped.
            List<Billdetailedlist> transferList = billdetailedlists.stream().filter(i -> String.valueOf(i.getBilldetailedid()).equals(transferDishesInfo.getBilldetailedid())).collect(Collectors.toList());
            if (transferList.size() == 0) {
                log.info("\u83dc\u54c1\u5df2\u8f6c\u6216\u5df2\u9000\u83dc\uff1a" + transferDishesInfo.getBilldetailedid());
                continue;
            }
            Billdetailedlist billdetailedlist = transferList.get(0);
            double transferCount = transferDishesInfo.getCount();
            double transferCzcount = transferDishesInfo.getCzcount();
            Date date = new Date();
            // A row is split only when it is not a package and holds more than the requested
            // count. Example: count 5 with transferCount 2 leaves 3 on the source row and puts 2
            // on a new target row. A transferCount of 5 or more moves the whole row whatever count
            // was asked.
            if (billdetailedlist.getPackageflag() != 1 && billdetailedlist.getCount() > transferCount) {
                //当要转菜的数量小于总数量时,拆分菜品。非套餐或者非套餐明细
                log.info("\u684c\u53f0{}\u8f6c\u83dc\uff0c\u83dc\u54c1{}\u6570\u91cf\u5927\u4e8e\u8f6c\u83dc\u6570\u91cf\uff0c\u8fdb\u884c\u62c6\u83dc", sourceTable.getTableno(), billdetailedlist.getDishesname());
                Integer changenameId = billdetailedlist.getBilldetailedid();
                double itemCount = billdetailedlist.getCount();
                //源订单要替换的菜品
                billdetailedlist.setCount(ComputeUtil.sub(billdetailedlist.getCount(), transferCount));
                billdetailedlist.setCzcount(ComputeUtil.sub(billdetailedlist.getCzcount(), transferCzcount, 3));
                billdetailedlist.setDetailstatustime(date);
                billdetailedlist.setValuationcount(billdetailedlist.getCzcount());
                DeadLockDebugLogger.info("transferByNum-1", billdetailedlist);

                // The same object is first set to the remaining quantity and copied here, then
                // reused below as the new target row; this copy is what keeps the source-side
                // values for the batch write.
                Billdetailedlist replaceBilldetailedlist = new Billdetailedlist();
                BeanUtils.copyProperties(billdetailedlist, replaceBilldetailedlist);
                replaceBilldetailedlistList.add(replaceBilldetailedlist);
                //目标订单要插入的菜品
                billdetailedlist.setBilldetailedid(billPriceService.getMaxBilldetailedid());
                billdetailedlist.setCount(transferCount);
                billdetailedlist.setCzcount(transferCzcount);
                billdetailedlist.setSourcebillid(billdetailedlist.getBillid());
                billdetailedlist.setSourcetableno(sourceTable.getTableno());
                billdetailedlist.setBillid(targetBilllist.getBillid());
                billdetailedlist.setValuationcount(billdetailedlist.getCzcount());
                billdetailedlist.setDandiscountflag(0);
                billdetailedlist.setDandiscountreason("");
                billdetailedlist.setExpandflag(0);
                billdetailedlist.setDiscount(100.0);
                // A free row becomes a normal dish only when byDishesId is 0; otherwise freeflag
                // stays 1 and the free record is split below.
                if (0 == billdetailedlist.getByDishesId()) {
                    if (billdetailedlist.getFreeflag() == 1) {//如果免单，转菜时变成普通菜品
                        billdetailedlist.setFreeflag(0);
                    }
                }

                if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                    // Loads practices by the new id together with changenameId, so it has to run
                    // after the id is replaced.
                    insertBilldetailedPracticeList.addAll(billdetailedPracticeDao.getNewPracticeByBilldetailedid(billdetailedlist.getBilldetailedid(), changenameId));
                }
                billdetailedlistService.validatePacking(sourceBilllist, targetBilllist, billdetailedlist);//外卖及外卖打包
                // The new row gets a fresh uuid, while the source row keeps the old one that the
                // back-dish entry below refers to.
                billdetailedlist.setOmporderitemuuid(IdUtil.randomUUID());
                itemOrder++;
                billdetailedlist.setItemorder(itemOrder);
                insertBilldetailedlistList.add(billdetailedlist);
                //添加改名临时表表
                if (billdetailedlist.getChangnameflag() == 1) {
                    insertBilldetailedTmpList.add(billdetailedtmpDao.getNewBilldetailedTmp(changenameId, billdetailedlist.getBilldetailedid()));
                }
                // 免单
                if (billdetailedlist.getFreeflag() == 1) {
                    // The old free record is reduced by the moved count, and a copy keyed by the
                    // new row id takes that count. Example: a free count of 4 with 1 moved leaves
                    // 3 on the old record and 1 on the new one.
                    Billfreedetailed billfreedetailedOld=billfreedetailedDao.get(changenameId);
                    billfreedetailedOld.setCount(ComputeUtil.sub(billfreedetailedOld.getCount(),billdetailedlist.getCount()));
                    replaceBillfreedetailedList.add(billfreedetailedOld);

                    Billfreedetailed billfreedetailedNew=new Billfreedetailed();
                    BeanUtils.copyProperties(billfreedetailedOld,billfreedetailedNew);
                    billfreedetailedNew.setBilldetailedid(billdetailedlist.getBilldetailedid());
                    billfreedetailedNew.setCount(billdetailedlist.getCount());
                    replaceBillfreedetailedList.add(billfreedetailedNew);
                }
                //更新配料
                if (billdetailedlist.getToppingflag() == 1) {
                    // itemCount is the count before the split, cast to int, and the toppings are
                    // divided by it. A count below 1 casts to 0, which makes the division inside
                    // throw ArithmeticException.
                    toppingTransfer(replaceBilldetailedToppingList,insertBilldetailedToppingList, changenameId, (int) itemCount, billdetailedlist);
                }


                // The KDS entry copies the new target row's values but puts the old id back.
                Billdetailedlist billdetailedlist_kds = new Billdetailedlist();
                BeanUtils.copyProperties(billdetailedlist, billdetailedlist_kds);
                billdetailedlist_kds.setBilldetailedid(changenameId);
                billdetailedlists_kds.add(billdetailedlist_kds);

                //更新原订单与目标订单数据
                BilldetailedlistPms billdetailedlistPms = new BilldetailedlistPms();
                BeanUtils.copyProperties(billdetailedlist, billdetailedlistPms);
                billdetailedlistPms.setIsAll(false);
                billdetailedlistPms.setBilldetailedidOld(changenameId);
                billdetailedlistPms.setBilldetailedidNew(billdetailedlist.getBilldetailedid());
                billdetailedlistPmsList.add(billdetailedlistPms);

                //退菜
                BackDishesBean backDishesBean = new BackDishesBean();
                backDishesBean.setOmporderitemuuid(replaceBilldetailedlist.getOmporderitemuuid());
                if (replaceBilldetailedlist.getIsnoweighing() == 1) {
                    backDishesBean.setCzcount(Math.abs(transferCzcount));
                }
                backDishesBean.setCount(Math.abs(transferCount));
                backDishesList.add(backDishesBean);
                // Flag true marks that at least one dish was split. vo carries the replace topping
                // list, which holds the moved toppings, in both branches.
                vo.setFlag(true);
                vo.setBilldetailedTopping(replaceBilldetailedToppingList);

            } else {
                //整道菜或整个套餐转到目标订单，赋源桌台编号，重置减免，修改 billid
                billdetailedlist.setSourcebillid(billdetailedlist.getBillid());
                billdetailedlist.setSourcetableno(sourceTable.getTableno());
                billdetailedlist.setBillid(targetBilllist.getBillid());
                billdetailedlist.setDandiscountflag(0);
                billdetailedlist.setDandiscountreason("");
                billdetailedlist.setExpandflag(0);
                billdetailedlist.setDiscount(100.0);
                // Only the top-level row takes a new item order; package child rows below keep
                // theirs.
                itemOrder++;
                billdetailedlist.setItemorder(itemOrder);
                //首次点餐并且存在免单
                if (0 == billdetailedlist.getByDishesId() && billdetailedlist.getFreeflag() == 1) {
                    billdetailedlist.setFreeflag(0); // 转菜后变成普通菜
                    billfreedetailedDao.deleteByDetailedid(billdetailedlist.getBilldetailedid());
                }
                billdetailedlistService.validatePacking(sourceBilllist, targetBilllist, billdetailedlist);//外卖打包
                DeadLockDebugLogger.info("transferByNum-2", billdetailedlist);

                // The replace copy is taken after all field changes, so the batch write moves the
                // row with its new billid and reset fields.
                Billdetailedlist replaceBilldetailedlist = new Billdetailedlist();
                BeanUtils.copyProperties(billdetailedlist, replaceBilldetailedlist);
                replaceBilldetailedlistList.add(replaceBilldetailedlist);
                //单笔支付随菜品挪到目标订单的billid下
                if (billdetailedlist.getSpellfooddetailedid() != null) {
                    // Only rows with a spellfooddetailedid move a payment record.
                    spellfooddetailedDao.update(targetBilllist.getBillid(), billdetailedlist.getSpellfooddetailedid());
                }
                //配料的转换
                toppingTransferChangeBillid(replaceBilldetailedToppingList, targetBilllist, billdetailedlist);
                //如果是套餐
                Integer itemId = billdetailedlist.getBilldetailedid();
                // Each package child row pulled in by the filter is moved the same way, with its
                // free flag cleared unconditionally. Each gets its own replace copy, KDS entry and
                // BilldetailedlistPms record.
                if (billdetailedlist.getPackageflag() == 1) {
                    billdetailedlists.stream().filter(i -> itemId.equals(i.getPackageitemid())).forEach(o -> {
                        o.setSourcebillid(o.getBillid());
                        o.setSourcetableno(sourceTable.getTableno());
                        o.setBillid(targetBilllist.getBillid());
                        o.setDandiscountflag(0);
                        o.setExpandflag(0);
                        o.setDiscount(100.0);
                        o.setFreeflag(0); // 转菜后变成普通菜
                        DeadLockDebugLogger.info("transferByNum-3", o);
                        Billdetailedlist replaceO = new Billdetailedlist();
                        BeanUtils.copyProperties(o, replaceO);
                        replaceBilldetailedlistList.add(replaceO);
                        //配料
                        toppingTransferChangeBillid(replaceBilldetailedToppingList, targetBilllist, o);
                        //厨显
                        billdetailedlists_kds.add(o);
                        //更新原订单与目标订单数据
                        BilldetailedlistPms billdetailedlistPms1 = new BilldetailedlistPms();
                        BeanUtils.copyProperties(o, billdetailedlistPms1);
                        billdetailedlistPms1.setIsAll(true);
                        billdetailedlistPms1.setBilldetailedidOld(o.getBilldetailedid());
                        billdetailedlistPmsList.add(billdetailedlistPms1);
                    });
                }
                // The package row itself is added to the KDS and BilldetailedlistPms lists after
                // its children.
                billdetailedlists_kds.add(billdetailedlist);
                //更新原订单与目标订单数据
                BilldetailedlistPms billdetailedlistPms = new BilldetailedlistPms();
                BeanUtils.copyProperties(billdetailedlist, billdetailedlistPms);
                billdetailedlistPms.setIsAll(true);
                billdetailedlistPms.setBilldetailedidOld(billdetailedlist.getBilldetailedid());
                billdetailedlistPmsList.add(billdetailedlistPms);

                //退菜
                BackDishesBean backDishesBean = new BackDishesBean();
                // For a whole move, the back-dish entry takes the row's full count, and also its
                // czcount when isnoweighing is 1.
                backDishesBean.setOmporderitemuuid(replaceBilldetailedlist.getOmporderitemuuid());
                if (replaceBilldetailedlist.getIsnoweighing() == 1) {
                    backDishesBean.setCzcount(Math.abs(replaceBilldetailedlist.getCzcount()));
                }
                backDishesBean.setCount(Math.abs(replaceBilldetailedlist.getCount()));
                backDishesList.add(backDishesBean);
                if (!vo.isFlag()) {
                    vo.setFlag(false);
                }
                // The topping list set on vo is the same list object later handed to the write
                // step, so anything added to it there also shows up on vo.
                vo.setBilldetailedTopping(replaceBilldetailedToppingList);
            }
            // Every processed top-level row, split or whole, ends up in the print list in its
            // target-side state; package child rows are not added here.
            billdetailedlists_print.add(billdetailedlist);
        }
        //---------------目标订单的变动写入数据库------------------
        SpringContextUtil.getBean(TransferDishesServiceImpl.class).handleDatabaseForTransferDishes(sourceBilllist, sourceBilldetailedlistList, targetBilllist, targetBilldetailedlistList, replaceBilldetailedlistList, replaceBilldetailedToppingList, insertBilldetailedlistList, insertBilldetailedToppingList, insertBilldetailedPracticeList, insertBilldetailedTmpList, replaceBillfreedetailedList);
        // The back-dish list is set only after the write step returns; if that step throws, vo
        // gets no list from this call.
        vo.setBackDishesList(backDishesList);
    }


    /**
     * Runs in one transaction when called through the Spring bean, as transferByNum does. Replace
     * and insert rows are merged into the replace lists and written with replaceBatchInsert, so
     * split remainders and new rows go in one batch. Toppings, practices, tmp and free records are
     * written only when at least one detail row changed. It ends by loading both bills' rows into
     * the caller's lists, which transferDishes uses for the price recompute.
     */
    @Transactional
    public void handleDatabaseForTransferDishes(Billlist sourceBilllist, List<Billdetailedlist> sourceBilldetailedlistList,
                                                Billlist targetBilllist, List<Billdetailedlist> targetBilldetailedlistList,
                                                List<Billdetailedlist> replaceBilldetailedlistList, List<BilldetailedTopping> replaceBilldetailedToppingList,
                                                List<Billdetailedlist> insertBilldetailedlistList, List<BilldetailedTopping> insertBilldetailedToppingList,
                                                List<BilldetailedPractice> insertBilldetailedPracticeList, List<Billdetailedtmp> insertBilldetailedTmpList,
                                                List<Billfreedetailed> replaceBillfreedetailedList) {

        //源订单和目标订单的菜品更新及插入
        if (!Utils.isListNull(replaceBilldetailedlistList) || !Utils.isListNull(insertBilldetailedlistList)) {
            // addAll changes the caller's replace list; the topping merge below does the same to
            // the list that vo holds.
            replaceBilldetailedlistList.addAll(insertBilldetailedlistList);  //合并后批量写入
            billdetailedlistDao.replaceBatchInsert(replaceBilldetailedlistList);
            //配料
            if (!Utils.isListNull(replaceBilldetailedToppingList) || !Utils.isListNull(insertBilldetailedToppingList)) {
                replaceBilldetailedToppingList.addAll(insertBilldetailedToppingList); //合并后批量写入
                billdetailedToppingDao.replaceBatchInsert(replaceBilldetailedToppingList);
            }
            //做法
            if (!Utils.isListNull(insertBilldetailedPracticeList)) {
                billdetailedPracticeDao.insert(insertBilldetailedPracticeList);
            }
            if (!Utils.isListNull(insertBilldetailedTmpList)) {
                billdetailedtmpDao.batchInsert(insertBilldetailedTmpList);
            }
            if (!Utils.isListNull(replaceBillfreedetailedList)) {
                billfreedetailedDao.replaceBatchInsert(replaceBillfreedetailedList);
            }
        }

        // The reload runs even when nothing was written, so the caller gets both bills' current
        // rows in every case.
        sourceBilldetailedlistList.addAll(billdetailedlistDao.getByBillid(sourceBilllist.getBillid()));
        targetBilldetailedlistList.addAll(billdetailedlistDao.getByBillid(targetBilllist.getBillid()));

    }

    /**
     * For a row with toppingflag 1, loads its toppings and moves them to the target bill with
     * count and row id unchanged. It clears the free, discount, reason, expand and buy-free
     * fields. A row without the flag adds nothing.
     */
    private void toppingTransferChangeBillid(List<BilldetailedTopping> replaceBilldetailedToppingList, Billlist targetBilllist, Billdetailedlist o) {
        if (o.getToppingflag() == 1) {
            List<BilldetailedTopping> toppings = billdetailedToppingDao.getToppingByItem(o.getBilldetailedid());
            toppings.forEach(z -> {
                z.setBillid(targetBilllist.getBillid());
                z.setIsfree(0);
                z.setDandiscountflag(0);
                z.setReason("");
                z.setExpandflag(0);
                z.setDiscount(100.0);
                z.setIsbuyfreeflag(0);
                replaceBilldetailedToppingList.add(z);
            });
        }
    }

    /**
     * Splits a split row's toppings. Each loaded topping record moves to the new row with its
     * share of the count, and a copy with a new btid and uuid stays on the old row with the rest.
     * Moved records go to the replace list and the copies to the insert list. Receivable amounts
     * are then recomputed over both whole lists. When no toppings are found, nothing changes.
     */
    void toppingTransfer(List<BilldetailedTopping> replaceBilldetailedToppingList, List<BilldetailedTopping> insertBilldetailedToppingList, Integer itemid_old, int count, Billdetailedlist item_new) {
        List<BilldetailedTopping> toppings = billdetailedToppingDao.getToppingByItem(itemid_old);
        if (Utils.isListNull(toppings)) {
            return;
        }
        toppings.forEach(o -> {
            int itemCount = o.getCount();
            BilldetailedTopping item_spilt = new BilldetailedTopping();
            BeanUtils.copyProperties(o, item_spilt);
            //配料转到拆出的新菜品
            o.setBilldetailedid(item_new.getBilldetailedid());
            o.setBillid(item_new.getBillid());
            // Toppings are split in proportion with int arithmetic: topping count times the moved
            // item count, then / original item count. Example: 6 toppings on 3 items, moving 1
            // item, gives 6*1/3 = 2 moved and 4 left. With 5 toppings on 3 items, moving 2 gives
            // 5*2/3 = 3 moved and 2 left.
            o.setCount(o.getCount() * item_new.getCount().intValue() / count);
            o.setIsfree(0);
            o.setDandiscountflag(0);
            o.setReason("");
            o.setExpandflag(0);
            o.setDiscount(100.0);
            o.setIsbuyfreeflag(0);
            replaceBilldetailedToppingList.add(o);
            //原菜品剩余的配料，作为新记录保存
            item_spilt.setCount(itemCount - o.getCount());
            item_spilt.setBtid(IdUtil.randomUUID());
            item_spilt.setOmporderitemtpsuuid(IdUtil.randomUUID());
            insertBilldetailedToppingList.add(item_spilt);
        });
        iToppingService.getTpreceivableamount(replaceBilldetailedToppingList);
        iToppingService.getTpreceivableamount(insertBilldetailedToppingList);
    }

    /**
     * Writes one transfer log entry per requested id, covering both the whole-row list and the
     * counted list. Each entry has type id 4, the target bill as billid and the source bill as
     * billid2. An id present in both lists gets two entries. Nothing is inserted when both lists
     * are empty.
     */
    @Transactional
    public void eventControl(TransferDishesReq transferDishesReq, Userinfo userinfo, Table targetTable,
                             Billlist sourceBilllist, Billlist targetBilllist) {
        List<Billeventtlog> insertBilleventlogList = new ArrayList<>();
        if (transferDishesReq.getBillDetailedList() != null && transferDishesReq.getBillDetailedList().size() != 0) {

            for (String i : transferDishesReq.getBillDetailedList()) {
                Billeventtlog billeventtlog = new Billeventtlog();
                billeventtlog.setBelid(IdUtil.randomUUID());
                billeventtlog.setOgnid(targetTable.getOgnid());
                billeventtlog.setBcltype("\u8f6c\u83dc");
                billeventtlog.setBcltypeid(4);
                billeventtlog.setBillid(targetBilllist.getBillid());//目标订单id
                billeventtlog.setBillid2(sourceBilllist.getBillid());//源订单id
                billeventtlog.setUseepid(userinfo.getEpid());
                billeventtlog.setBcltime(new Date());
                billeventtlog.setTableid(targetTable.getTableid());
                // The source table id comes from the source bill, since only the target table is
                // passed in.
                billeventtlog.setSourcetableid(sourceBilllist.getTableid());
                billeventtlog.setBilldetailedid(i);
                //设置传打印中间表的预打单状态;1 源订单没有预打过，2 源订单有预印过
                if (sourceBilllist.getPrintedlines() > 0 && sourceBilllist.getPretime() != null) {
                    billeventtlog.setPreflag(2);
                    // The formatter comes from a ThreadLocal because DateFormat instances are not
                    // thread-safe.
                    billeventtlog.setSourcepretime(((DateFormat) DateFormatThreadLocal.ymdhms.get()).format(sourceBilllist.getPretime()));
                } else {
                    billeventtlog.setPreflag(1);
                }
                insertBilleventlogList.add(billeventtlog);
            }

        }
        if (transferDishesReq.getTransferdishes() != null && transferDishesReq.getTransferdishes().size() != 0) {
            for (TransferDishesInfo i : transferDishesReq.getTransferdishes()) {
                Billeventtlog billeventtlog = new Billeventtlog();
                billeventtlog.setBelid(IdUtil.randomUUID());
                billeventtlog.setOgnid(targetTable.getOgnid());
                billeventtlog.setBcltype("\u8f6c\u83dc");
                billeventtlog.setBcltypeid(4);
                billeventtlog.setBillid(targetBilllist.getBillid());//目标订单id
                billeventtlog.setBillid2(sourceBilllist.getBillid());//源订单id
                billeventtlog.setUseepid(userinfo.getEpid());
                billeventtlog.setBcltime(new Date());
                billeventtlog.setTableid(targetTable.getTableid());
                billeventtlog.setSourcetableid(sourceBilllist.getTableid());
                billeventtlog.setBilldetailedid(i.getBilldetailedid());
                //设置传打印中间表的预打单状态;1 源订单没有预打过，2 源订单有预印过
                if (sourceBilllist.getPrintedlines() > 0 && sourceBilllist.getPretime() != null) {
                    billeventtlog.setPreflag(2);
                    billeventtlog.setSourcepretime(((DateFormat) DateFormatThreadLocal.ymdhms.get()).format(sourceBilllist.getPretime()));
                } else {
                    billeventtlog.setPreflag(1);
                }
                insertBilleventlogList.add(billeventtlog);
            }
        }

        if (!Utils.isListNull(insertBilleventlogList)) {
            billeventtlogDao.batchInsert(insertBilleventlogList);
        }
    }

    //第三方
    private void thirdControl(Table sourceTable, Table targetTable, Billlist sourceBilllist, Billlist targetBilllist,List<Billdetailedlist> targetBilldetailedlists,
                              List<Billdetailedlist> billdetailedlists_print) {
        //微信订单
        if (sourceBilllist.getSource() == 3){
            // Each bill is checked on its own, so a transfer between two Weixin bills sends two
            // updates with status 5.
            threadPoolTaskExecutor.execute(new Thread(() -> {
                weixOrderService.updateWeixOrder(sourceBilllist.getOutorderid(), null, null, 5);
            }));
        }
        if (targetBilllist.getSource() == 3){
            threadPoolTaskExecutor.execute(new Thread(() -> {
                weixOrderService.updateWeixOrder(targetBilllist.getOutorderid(), null, null, 5);
            }));
        }
        // The parameter setting is read from the cache on each call.
        Parametersetting parametersetting = cacheService.getParameterSetting();
        if (parametersetting.getKds() == 1) {
            if (parametersetting.getKdstype() == 2) {
                //推目标台桌kds更新
                kdsService.sayToKdsForSingleTable(targetBilllist, targetTable, targetBilldetailedlists);
            } else if (parametersetting.getKdstype() == 1) {
                iKdsService.transferDishes(sourceTable.getBlid(), billdetailedlists_print, sourceBilllist, targetBilllist, targetTable);
            }
        }


    }
}
