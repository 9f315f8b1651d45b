/*
 * Merges the open bills of one or more source tables into the open bill of a target table, inside
 * one Spring transaction. mergeTable first checks the operator, the target (validateTable) and
 * each source (validateMergeTable, which also adds to a member-card list it shares with the
 * caller), and refuses a request by filling resultMap with a code and a message key. Then, bill by
 * bill, it archives each source bill, moves its dishes, toppings, set-meal member rows, payments
 * and coupons onto the target bill, notifies the kitchen, WeChat, reservation and payment
 * services, and deletes the source bill. Last, it adds up diners, tables, notes and gratuity,
 * reprices the target, sets table statuses from the parameter settings and pushes the result to
 * the print, KDS and sync services. updateTableidForBill and getBillDiscountAmount are helpers
 * that run once per source bill inside that loop.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.BillDataBean;
import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.CpqBean;
import com.norsavan.bean.MergeTableReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilleventtlogDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillrecoverlogDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.CafeteriaDepositDao;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.dao.OgndiscountschemedishesDao;
import com.norsavan.dao.SpellfooddetailedDao;
import com.norsavan.dao.TableDao;
import com.norsavan.event.CreateOrderEvent;
import com.norsavan.inte.kds_pz.service.IKdsService;
import com.norsavan.log.DeadLockDebugLogger;
import com.norsavan.model.Bill;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billeventtlog;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billrecoverlog;
import com.norsavan.model.Easyset;
import com.norsavan.model.Memberpreview;
import com.norsavan.model.Ogndiscountschemedishes;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillDataService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BillService;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CafeteriaDepositService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.CxjKdsService;
import com.norsavan.service.EcoService;
import com.norsavan.service.KdsService;
import com.norsavan.service.MeituanAllinPayService;
import com.norsavan.service.MergeTableService;
import com.norsavan.service.PeriodschemetimeService;
import com.norsavan.service.PrintService;
import com.norsavan.service.UserinfoService;
import com.norsavan.service.WeixOrderService;
import com.norsavan.service.YiDingService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MergeTableServiceImpl implements MergeTableService {

    /**
     * Log output is filed under the MergeTableService interface name, not under this
     * implementation class.
     */
    Logger log = LoggerFactory.getLogger(MergeTableService.class);

    /**
     * Runs the WeChat and reservation follow-ups off the request thread. Spring transactions are
     * bound to a thread, so these tasks run outside the transaction of mergeTable and can start
     * before it commits.
     */
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;

    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private BilltableusingDao billtableusingDao;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private BilleventtlogDao billeventtlogDao;

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Autowired
    private BilldetailedToppingDao billdetailedToppingDao;

    @Autowired
    private WeixOrderService weixOrderService;

    @Autowired
    private PeriodschemetimeService periodschemetimeService;

    @Autowired
    private KdsService kdsService;

    @Autowired
    private BillPriceService billPriceService;

    @Autowired
    private CarryOverDateService carryOverDateService;

    @Autowired
    private YiDingService yiDingService;

    @Autowired
    private BillDao billDao;

    @Autowired
    private PrintService printService;

    @Autowired
    private BillDataService billDataService;

    @Autowired
    private IKdsService iKdsService;

    @Autowired
    private BillrecoverlogDao billrecoverlogDao;

    @Autowired
    private OgndiscountschemedishesDao ogndiscountschemedishesDao;

    @Autowired
    private BilllistService billlistService;

    @Autowired
    private UserinfoService userinfoService;

    @Autowired
    private BilldetailedlistService billdetailedlistService;

    @Autowired
    private CafeteriaDepositService cafeteriaDepositService;

    @Autowired
    private SpellfooddetailedDao spellfooddetailedDao;

    @Autowired
    private BillService billService;

    @Autowired
    private ApplicationEventPublisher eventPublisher;

    @Autowired
    private MeituanAllinPayService meituanAllinPayService;

    @Autowired
    private CxjKdsService cxjKdsService;

    @Autowired
    private EcoService ecoService;

    @Autowired
    private BillpayDao billpayDao;

    @Autowired
    private MembergradeDao membergradeDao;

    @Autowired
    private CafeteriaDepositDao cafeteriaDepositDao;

    /**
     * 合台
     */
    @Transactional
    public Map<String, Object> mergeTable(MergeTableReq mergeTableReq) {
        // Callers read the outcome from the "code" entry ("0" on success, otherwise a refusal code
        // such as "0002", "0004", "1" or "1906"). The "msg" entry holds a one-entry map from a
        // message key to its {0}/{1} arguments, or to null when the key has no placeholders. Every
        // refusal returns before cleanBillidForJoinTable or the per-bill loop run, so a refused
        // request makes no DAO update, insert, delete or move call.
        List<Billlist> billlistList = new ArrayList<>();
        List<Billdetailedlist> billdetailedlistList = new ArrayList<>();
        Billlist billlist = new Billlist();
        Map<String, Object> resultMap = new HashMap<String, Object>();
        Table table = new Table();
        List<Table> mergeTableList = new ArrayList<Table>();
        // validataUserInfo decides whether the operator, looked up by employee number or phone,
        // may go on. When it refuses, resultMap is returned exactly as that call left it.
        Userinfo userinfo = userinfoService.getByEpnoOrPhone(mergeTableReq.getEpno());
        if (!userinfoService.validataUserInfo(resultMap, userinfo)) {
            return resultMap;
        }
        int type = mergeTableReq.getType();// 0:并台 1:挂单
        /**
         * 判断餐台状态
         */
        Easyset easyset = cacheService.getEasySet();
        table = tableDao.getByTableno(mergeTableReq.getTableno());
        // table is assigned twice, so the anonymous HashedMap subclasses below cannot capture it;
        // they capture this effectively final copy instead.
        Table finalTable = table;
        // validateTable returns the target's open bill, or null after writing the refusal into
        // resultMap. This billlist is the bill that every source bill is merged into, and it is
        // saved near the end.
        billlist = validateTable(table, resultMap);
        if (billlist == null) {
            return resultMap;
        }

        // Only a type 0 merge checks the target table number against billtableusing at this point.
        // A positive count refuses the request with 1906 before the source tables are loaded.
        if (type == 0 && billtableusingDao.getUseCount(mergeTableReq.getTableno()) > 0) {
            resultMap.put("code", "1906");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Tableisoccupied", null);
                }
            });
            return resultMap;
        }


        /**
         * 判断合台餐台信息是否合法。 1.餐台的状态是否 2.餐台的锁台状态 3.餐台的微信订单状态 4.判断餐台的订单状态
         */
        mergeTableList = tableDao.isMergeTableExist(mergeTableReq.getMergetablenolist());
        // One row is expected for each requested table number. Any shortfall means some requested
        // table was not returned by isMergeTableExist, and the whole request is refused with 0004.
        if (mergeTableList.size() != mergeTableReq.getMergetablenolist().size()) {
            resultMap.put("code", "0004");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thetargettabledoesnotexistorthetargettableistemporarilyunavailable.", null);
                }
            });
            return resultMap;
        }

        /**
         * 判断被合台是否合法
         */
        int tableMealmarkid = 0;// 记录主台的餐标
        // These are the target's set-meal member rows. A row with payflag 1 blocks the merge.
        // Otherwise the mealmarkid of the first row becomes the meal standard that every source
        // bill must match, and the standard stays 0 when the target has no such rows.
        List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getAllByBillid(billlist.getBillid());
        if (billdetailedMemberList != null && billdetailedMemberList.size() > 0) { // 此单是否已经点过套餐
            List<BilldetailedMember> billdetailedMemberList1 =
                    billdetailedMemberList.stream().filter(bt -> bt.getPayflag() == 1).collect(Collectors.toList());
            if (billdetailedMemberList1 != null && billdetailedMemberList1.size() > 0) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("The{0}tablehasbeencheckedoutandaddeddishes,andjointtableisnotallowed!",
                                new Object[] {finalTable.getTableno()});
                    }
                });
                return resultMap;
            }
            tableMealmarkid = billdetailedMemberList.get(0).getMealmarkid();
        }

        // 获取主桌的会员信息
        List<PaymentListReq> paymentlist = billpayDao.getPaymentlistByBillid(billlist.getBillid());
        List<String> membernoList = new ArrayList<>();
        if (!Utils.isListNull(paymentlist)) {
            paymentlist.forEach(payment -> {
                if (!Utils.isNullOrEmpty(payment.getMemberno()) && !membernoList.contains(payment.getMemberno())) {
                    membernoList.add(payment.getMemberno());
                }
            });
        }

        double serviceAmount = 0d;
        // Source tables are checked in request order, and the first failure returns at once, so
        // later tables are left unchecked. Bills that pass are collected in billlistList, and
        // their service amounts are summed.
        for (Table mergeTable : mergeTableList) {
            Billlist mergeBilllist = validateMergeTable(mergeTable, resultMap, membernoList);
            if (mergeBilllist == null) {
                return resultMap;
            }
            List<BilldetailedMember> mergeBilldetailedMemberList =
                    billdetailedMemberDao.getAllByBillid(mergeBilllist.getBillid());
            if (mergeBilldetailedMemberList != null && mergeBilldetailedMemberList.size() > 0) { // 此单是否已经点过套餐
                List<BilldetailedMember> mergeBilldetailedMemberList1 =
                        mergeBilldetailedMemberList.stream().filter(bt -> bt.getPayflag() == 1)
                                .collect(Collectors.toList());
                if (mergeBilldetailedMemberList1 != null && mergeBilldetailedMemberList1.size() > 0) {
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap() {
                        {
                            put("The{0}tablehasbeencheckedoutandaddeddishes,andjointtableisnotallowed!",
                                    new Object[] {mergeTable.getTableno()});
                        }
                    });
                    return resultMap;
                }

                // 因为可以同台不同类,所以判断一下
                if (tableMealmarkid != mergeBilldetailedMemberList.get(0).getMealmarkid()) {
                    resultMap.put("code", "1");
                    resultMap.put("msg",
                            new HashedMap() {
                                {
                                    put("The{0}tablemealstandardisinconsistentwiththe{1}tableandjointtableisnotallowed!",
                                            new Object[] {mergeTable.getTableno(),
                                                    finalTable.getTableno()});
                                }
                            });
                    return resultMap;
                }
            } else {
                // A source with no member rows is accepted only while tableMealmarkid is 0.
                if (tableMealmarkid != 0) {
                    resultMap.put("code", "1");
                    resultMap.put("msg",
                            new HashedMap() {
                                {
                                    put("The{0}tablemealstandardisinconsistentwiththe{1}tableandjointtableisnotallowed!",
                                            new Object[] {mergeTable.getTableno(),
                                                    finalTable.getTableno()});
                                }
                            });
                    return resultMap;
                }
            }
            serviceAmount = ComputeUtil.add(serviceAmount, mergeBilllist.getServiceamount());
            billlistList.add(mergeBilllist);
        }
        // The loop above either returns or adds one bill for each loaded table, so this list is
        // empty only when the request named no tables at all.
        if (billlistList == null || billlistList.size() == 0) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thetablehasbeenclosedandopenisnotallowed!", null);
                }
            });
            return resultMap;
        }

        /**
         * 服务费未勾选时默认变成勾选，并累加被合台的服务费
         */
        if (mergeTableReq.getGathermode() == 1) {
            // With gathermode 1, a serviceflag of 0 becomes 2 and any other flag is kept. The
            // summed source service amounts are added to the target's: sources of 5 and 3 on a
            // target of 10 give 18. These changes are in memory until billlistDao.update saves the
            // target.
            billlist.setServiceflag(billlist.getServiceflag() == 0 ? 2 : billlist.getServiceflag());
            billlist.setServiceamount(ComputeUtil.add(serviceAmount,billlist.getServiceamount()));
        }


        /**
         * 判断目标餐台是否的消费是否空闲,只有目标餐台是空闲，才能并台/挂单
         */
        if (type == 1) {
            // For type 1, getTableNoByTablenoList yields the source tables already in use. Their
            // numbers are joined with a trailing space each, e.g. "A01 A02 ", to form the {0}
            // argument.
            List<String> strings = billtableusingDao.getTableNoByTablenoList(mergeTableList);
            if (strings != null && strings.size() > 0) {
                String msg = "";
                for (String s : strings) {
                    msg = msg + s + " ";
                }
                resultMap.put("code", "1906");
                String finalMsg = msg;
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Inthejointtabkegroup:{0}isalreadyoccupied", new Object[] {finalMsg});
                    }
                });
                return resultMap;
            }
        } else {
            // For type 0, a positive count from getByTablenoList for the source tables refuses the
            // request with the same 1906 code.
            int flag = billtableusingDao.getByTablenoList(mergeTableList);
            if (flag > 0) {
                resultMap.put("code", "1906");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Tableisoccupied", null);
                    }
                });
                return resultMap;
            }
        }
        /**
         * 加载参数设置
         */
        Parametersetting parametersetting = cacheService.getParameterSetting();
        // These totals are gathered from the source bills in the loop below and added onto the
        // target bill afterwards.
        int member = 0;
        int setmember = 0;
        int tables = 0;
        String billMessage = "";
        double gratuityAmount = 0d;
        List<Table> tableListnew = new ArrayList<>();
        if (type == 1) {
            // 挂单
            if (billlist.getGroup() == 0) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Thejointtablegroupdoesnotexist!", null);
                    }
                });
                return resultMap;
            }
            List<Billlist> billlists = billlistDao.getJoinTableBill(billlist.getGroup());
            if (billlists != null && billlists.size() > 0) {
                billlistDao.cleanBillidForJoinTable(billlists);
            }
        } else {
            //提前判断好合台组以及对应台的组号
            Map<String, Object> LTmap = new HashMap<>();
            boolean isgroup = false;
            int groupno;
            groupno = billlist.getGroup();
            if (billlist.getGroup() != 0) {
                groupno = billlist.getGroup();
                isgroup = true;
            }
            List<Integer> integerList = new ArrayList<>();
            List<Integer> cleanList = new ArrayList<>();
            /**
             * 合并后要清空的餐台组
             */
            tableListnew = tableDao.getTableByTableno(mergeTableReq.getMergetablenolist());
            //要修改的餐台id
            tableListnew.add(table);
            for (Table s : tableListnew) {
                Billlist billlist1 = billlistDao.getByTableId(s.getTableid());
                if (billlist1.getGroup() != 0) {
                    if (groupno > billlist1.getGroup() && isgroup == true) {
                        groupno = billlist1.getGroup();
                    }
                    //需要被清空组号的台
                    cleanList.add(s.getTableid());
                    List<Integer> integers = billlistDao.getJoinTableBygroup(billlist1.getGroup());
                    for (Table ta : tableListnew) {
                        for (Integer i : integers) {
                            if (Objects.equals(ta.getTableid(), i)) {
                                integers.remove(i);
                                break;
                            }
                        }
                    }
                    for (int i : integers) {
                        if (integerList.contains(i) == false) {
                            integerList.add(i);
                        }
                    }
                }
            }
            LTmap.put("groupno", groupno);
            LTmap.put("list", integerList);
        }
        //主单菜品
        List<Billdetailedlist> targetBilldetailedlistsTmp = billdetailedlistDao.getByBillid(billlist.getBillid());
        // When the target has no dish rows, synchroAddBill is called with the target bill and an
        // empty list before any source dish is moved onto it.
        if (targetBilldetailedlistsTmp == null || targetBilldetailedlistsTmp.size() == 0) {
            targetBilldetailedlistsTmp = new ArrayList<Billdetailedlist>();
            cxjKdsService.synchroAddBill(billlist, targetBilldetailedlistsTmp, userinfo);
        }

        // pzkds_map maps each source bill number to the blid of its table. It is passed to
        // iKdsService after the loop when the parameters select kds 1 and kdstype 1.
        Map<String, Integer> pzkds_map = new HashMap<String, Integer>();
        // The same carry-over pay date is stamped on every archived source bill. It is parsed with
        // the ymd formatter, and a parse failure is caught below like any other upload error.
        String paydate = carryOverDateService.getDate(2);
        Date date = new Date();
        List<PaymentListReq> paymentListReqs = new ArrayList<>();
        List<CpqBean> couponList = new ArrayList<>();
        List<Memberpreview> dealPreviewList = new ArrayList<>();
        for (Billlist bill : billlistList) {
            if (type == 0) {
                // 只处理并台的情况下
                updateTableidForBill(bill);
            }
            // Archiving the source bill in the order center is best effort: any exception is
            // logged and the merge carries on.
            try {
                bill.setPaydate(paydate);

                Bill invalidBill = billDao.getInvalidBilllistDataForCloud(bill.getBillid());
                invalidBill.setPaydate(DateFormatThreadLocal.ymd.get().parse(paydate));
                invalidBill.setPaytime(date);
                BillDataBean billDataBean = billDataService.queryBillData(3, invalidBill);

                //把无效单数据，保存在订单中心
                billService.createOmpOrder(billDataBean, null, "mergetable", bill, null);

                // A CreateOrderEvent is published only in OMP schema 1, and only when
                // queryBillData produced data.
                if (cacheService.getOmpSchema() == 1 && billDataBean != null) {
                    this.eventPublisher.publishEvent(new CreateOrderEvent(this, billDataBean, 1));
                }
            } catch (Exception e) {
                log.info("并台产生的无效订单当做有效订单上传OSS失败，", e);
            }
            Table t = tableDao.get(bill.getTableid());
            pzkds_map.put(bill.getBillno(), t.getBlid());
            // Diners, set diners, table counts, notes and gratuity of every source bill are summed
            // here; a null note counts as empty.
            member = member + bill.getMember();
            setmember = setmember + bill.getSetmember();
            tables = tables + bill.getTables();
            billMessage = billMessage + (bill.getMessage() == null ? "" : bill.getMessage());
            gratuityAmount = ComputeUtil.add(gratuityAmount, bill.getGratuity());
            // billeventtlog
            Billeventtlog billeventtlog = new Billeventtlog();
            billeventtlog.setBelid(IdUtil.randomUUID());
            billeventtlog.setOgnid(table.getOgnid());
            billeventtlog.setBcltype("并台");
            billeventtlog.setBcltypeid(2);
            billeventtlog.setBillid(billlist.getBillid());
            billeventtlog.setBillid2(bill.getBillid());
            billeventtlog.setUseepid(userinfo.getEpid());
            billeventtlog.setBcltime(new Date());
            billeventtlog.setTableid(billlist.getTableid());
            billeventtlog.setSourcetableid(bill.getTableid());
            // && binds tighter than ||, so preflag 2 is chosen when either bill has printed lines
            // together with a pretime. Each pretime string is formatted on its own and may be null
            // for one side.
            if (bill.getPrintedlines() > 0 && bill.getPretime() != null || billlist.getPrintedlines() > 0 && billlist.getPretime() != null) {
                billeventtlog.setPreflag(2);
                billeventtlog.setSourcepretime(bill.getPretime() != null ? DateFormatThreadLocal.ymdhms.get().format(bill.getPretime()) : null);
                billeventtlog.setTargetpretime(billlist.getPretime() != null ? DateFormatThreadLocal.ymdhms.get().format(billlist.getPretime()) : null);
            } else {
                billeventtlog.setPreflag(1);
            }
            billeventtlogDao.insert(billeventtlog);
            List<Billdetailedlist> billdetailedlists = new ArrayList<Billdetailedlist>();
            // Dish rows are read before the source bill and its dishes are moved to invalid data,
            // so this list still holds the rows that need relinking.
            billdetailedlists = billdetailedlistDao.getByBillid(bill.getBillid());
            //更新底料数据
            List<BilldetailedTopping> toppings = billdetailedToppingDao.getByBillid(bill.getBillid());

            // Toppings are rebound to the target bill id one row at a time. The list stays in
            // memory so the toppings can be attached to their dishes further down.
            if (!Utils.isListNull(toppings)) {
                //更新底料的订单id为新id
                String newBillId = billlist.getBillid();
                toppings.stream().forEach(topping -> {
                    topping.setBillid(newBillId);
                    billdetailedToppingDao.update(topping);
                });
            }

            // The bill is moved to invalid data, and its dishes are moved too, but only when it
            // has dish rows. paydate is then refreshed on the bill in memory, which is still used
            // for the KDS, deposit and sync calls below.
            billlistDao.moveToInvalidData(bill);
            bill.setPaydate(carryOverDateService.getDate(2));

            if (billdetailedlists != null && billdetailedlists.size() > 0) {
                billdetailedlistDao.moveToInvalidData(bill.getBillid());
            }
            // Parameters for billdetailedMemberDao.mergeTableForUpdate, which relinks set-meal
            // member rows from the source dish to the target bill and table.
            Map<String, Object> mergeMember = new HashMap<String, Object>();
            /**
             * 更新合台订单里边的map值billid
             */
            for (Billdetailedlist billdetailedlist : billdetailedlists) {

                // A mealmark 1 row carries member rows. The members' value is folded into the
                // target's first mealmark 1 row when one exists, the member rows are relinked, and
                // the source row itself is deleted whether or not it had members.
                if (billdetailedlist.getMealmark() == 1) {
                    List<BilldetailedMember> billdetailedMembers = billdetailedMemberDao.getByBill(billdetailedlist);
                    if (billdetailedMembers != null && billdetailedMembers.size() > 0) {
                        mergeMember.put("billid", billdetailedlist.getBillid());
                        mergeMember.put("billdetailedid", billdetailedlist.getBilldetailedid());
                        mergeMember.put("tobillid", billlist.getBillid());
                        mergeMember.put("totableid", billlist.getTableid());
                        // 查找是否有主单套餐
                        List<Billdetailedlist> billdetailedlists1 = billdetailedlistDao.getByBillid(billlist.getBillid());
                        if (billdetailedlists1 != null && billdetailedlists1.size() > 0) {

                            billdetailedlists1 = billdetailedlists1.stream().filter(detail -> detail.getMealmark() == 1).collect(Collectors.toList());
                            if (billdetailedlists1 != null && billdetailedlists1.size() > 0) {
                                mergeMember.put("tobilldetailedid", billdetailedlists1.get(0).getBilldetailedid());
                                // price and pricea of the target's set-meal row grow by the sum of
                                // membernum × price (or × pricea) over the source's member rows.
                                // Example: members 2 × 30 and 1 × 20 add 80, so a price of 100
                                // becomes 180.
                                billdetailedlists1.get(0).setPrice(ComputeUtil.add(billdetailedlists1.get(0).getPrice(),
                                        billdetailedMembers.stream().mapToDouble(billdetailedMember -> ComputeUtil.mul(billdetailedMember.getMembernum(), billdetailedMember.getPrice())).sum()));
                                billdetailedlists1.get(0).setPricea(ComputeUtil.add(billdetailedlists1.get(0).getPricea(),
                                        billdetailedMembers.stream().mapToDouble(billdetailedMember -> ComputeUtil.mul(billdetailedMember.getMembernum(),billdetailedMember.getPricea())).sum()));
                                DeadLockDebugLogger.info("mergeTable-1",billdetailedlists1.get(0));
                                billdetailedlistDao.update(billdetailedlists1.get(0));

                                Map<String, Object> mergeDishes = new HashMap<String, Object>();
                                mergeDishes.put("billid", billdetailedlist.getBillid());
                                mergeDishes.put("tobillid", billlist.getBillid());
                                mergeDishes.put("tobilldetailedid", billdetailedlists1.get(0).getBilldetailedid());
                                DeadLockDebugLogger.info("mergeTable-4",billdetailedlists1.get(0));
                                // Points the source dishes that belong to the source set meal at
                                // the target bill and at the target's set-meal row.
                                billdetailedlistDao.mergeTableForUpdate(mergeDishes); // 修改从单点单关联套餐
                            }
                        }
                        billdetailedMemberDao.mergeTableForUpdate(mergeMember);
                    }
                    DeadLockDebugLogger.info("mergeTable-5",billdetailedlist);
                    billdetailedlistDao.deleteByBilldetailedid(billdetailedlist.getBilldetailedid());
                } else if (billdetailedlist.getMealmark() == 0) {

                    // An ordinary dish (mealmark 0) keeps its row, but records its source bill id
                    // and table number before it is moved to the target bill. Rows with any other
                    // mealmark are neither moved nor deleted here, yet are still collected for the
                    // sync below.
                    billdetailedlist.setSourcebillid(billdetailedlist.getBillid());
                    billdetailedlist.setSourcetableno(t.getTableno());
                    billdetailedlist.setBillid(billlist.getBillid());

                    /** 拓展单菜品取消单品折扣 **/
                    if (billdetailedlist.getExpandflag() == 1) {
                        billdetailedlist.setDandiscountflag(0);
                        billdetailedlist.setDandiscountreason("");
                        billdetailedlist.setExpandflag(0);
                        billdetailedlist.setDiscount(100d);
                    }

                    // validatePacking sees the source bill, the target bill and the relinked dish
                    // before the update saves that dish.
                    billdetailedlistService.validatePacking(bill,billlist,billdetailedlist);

                    DeadLockDebugLogger.info("mergeTable-1",billdetailedlist);
                    billdetailedlistDao.update(billdetailedlist);// 更新菜品订单关联的订单id

                    // 更新拼菜表的详情信息
                    if (billdetailedlist.getSpellfooddetailedid() != null) {
                        spellfooddetailedDao.update(billlist.getBillid(), billdetailedlist.getSpellfooddetailedid());
                    }
                }

                //更新底料
                if (CollectionUtils.isNotEmpty(toppings)) {
                    List<BilldetailedTopping> tps = toppings.stream().filter(m->m.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList());
                    billdetailedlist.setToppings(tps);
                }
                billdetailedlistList.add(billdetailedlist);
            }
            /**
             * 在被合单中减去整单优惠金额
             */
            if (bill.getDsid() != 0) {
                Map<String, Double> map1 = new HashMap<String, Double>();
                map1 = getBillDiscountAmount(bill.getDsid(), bill, billdetailedlists, 0);// 获取整单优惠金额，并重置菜品折扣
                double candiscountAmount = map1.get("candiscountAmount");
                bill.setCandisamount(bill.getCandisamount() - candiscountAmount);
            }

            bill.setConsume(bill.getConsume());

            //微信餐台改签
            if (bill.getSource() == 3) {
                String outOrderid = String.valueOf(bill.getOutorderid());
                String tableNo = t.getTableno();
                String mergeTableno = table.getTableno();
                int tableid = table.getTableid();
                threadPoolTaskExecutor.execute(new Thread(() -> {
                    weixOrderService.mergeTable(outOrderid, tableNo, mergeTableno, tableid);
                }));
            }
            // The KDS is told about the table change and the merge before the source bill row is
            // deleted.
            kdsService.sayToKdsForChangeTable(bill, table, t);
            kdsService.sayToKdsForMergeTable(String.valueOf(bill.getBillid()), String.valueOf(billlist.getBillid()),t);
            billlistDao.deleteByBillId(bill.getBillid());// 删除被合单


            /**
             * 处理微信预定的数据
             */
            if (t.getFatherid() == 0 ) {
                if (!t.getTableno().equals(table.getTableno()) && null != easyset && easyset.getYuding() != 0 && easyset.getEasysettype() == 0) {
                    yiDingService.syncResvOrder(t.getResv_order());
                    Table finalT = t;
                    periodschemetimeService.getPtidNow(false);
                    Billlist finalBilllist1 = billlist;
                    threadPoolTaskExecutor.execute(() ->{
                        try {
                            yiDingService.mergeTableControl(bill.getBillid(), finalBilllist1);
                        } finally {
                            YiDingServiceImpl.resvOrders.remove(finalT.getResv_order());
                        }
                    });
                }
            }

            // When the source bill carries a non-zero Meituan AllinPay id, that payment is
            // cancelled using the source bill's id and number.
            if (bill.getMeituanAllinPayId().compareTo(0L) != 0) {
                meituanAllinPayService.cancel(bill.getBillid(), bill.getBillno(), bill.getMeituanAllinPayId());
            }

            cafeteriaDepositService.delCafeteriaDeposit(2, bill);

            // 更新会员相关表的pid（并台）
            List<PaymentListReq> mergePaymentlist = billpayDao.getPaymentlistByBillid(bill.getBillid());
            if (!Utils.isListNull(mergePaymentlist)) {
                paymentListReqs.addAll(mergePaymentlist);
            }

            List<CpqBean> couponsused = membergradeDao.getCouponsused(bill.getBillid());
            if (!Utils.isListNull(couponsused)) {
                couponList.addAll(couponsused);
            }

            List<Memberpreview> dealPreviews = membergradeDao.getDealPreviewParameter(bill.getBillid());
            if (!Utils.isListNull(dealPreviews)) {
                dealPreviewList.addAll(dealPreviews);
            }

        }
        // Each list is relinked in one call, and only when it is non-empty, pointing the collected
        // rows at the target bill id.
        if (!Utils.isListNull(paymentListReqs)) {
            billpayDao.updateBillid2Paymentlist(billlist.getBillid(), paymentListReqs);
        }
        if (!Utils.isListNull(couponList)) {
            membergradeDao.updateBillid2Couponsused(billlist.getBillid(), couponList);
        }
        if (!Utils.isListNull(dealPreviewList)) {
            membergradeDao.updateBillid2DealPreview(billlist.getBillid(), dealPreviewList);
        }

        // The summed diners are added to the target's own: a target of 4 with sources of 2 and 3
        // gives 9.
        member = member + billlist.getMember();
        billlist.setMember(member);
        billlist.setSetmember(billlist.getSetmember() + setmember);
        billlist.setTables(billlist.getTables() + tables);
        // Source notes are appended after the target's note in loop order, or stand alone when the
        // target has none.
        if (StringUtils.isEmpty(billlist.getMessage())) {
            billlist.setMessage(billMessage);
        } else {
            billlist.setMessage(billlist.getMessage() + billMessage);
        }
        // When Utils.getGBKLength reports more than 300, the note is cut to its first 150
        // characters.
        if (Utils.getGBKLength(billlist.getMessage()) > 300) {// 备注过长时显示不全,只能截取
            billlist.setMessage(billlist.getMessage().substring(0, 150));
        }
        // 合台的时候再计算服务费
        billlist.setGratuity(ComputeUtil.add(billlist.getGratuity(), gratuityAmount));
        // getBilllistNow reprices the target from its current dish rows, which now include the
        // moved ones, and returns the bill that is saved. The member count is written again
        // afterwards so the summed count stands.
        billlist = billPriceService.getBilllistNow(table, billlist,
                billdetailedlistDao.getByBillid(billlist.getBillid()), billlist.getMember(), billlist.getDsid(), 1);
        billlist.setPrintflag(0);// 改变打印标志
        /**
         * 修改主单的人数
         */
        billlist.setMember(member);
        // 挂单
        if (type == 1) {
            billlist.setGroup(0);
        }
        // 修改主单与预定锁台的关联关系
        billlistService.updateTableToYD(billlist, table);
        billlistDao.update(billlist);
        table.setTablestatus(1);
        tableDao.update(table);


        // 更新被合台的餐台状态
        if (parametersetting != null) {
            // With value10 1 and choosepayment 0, a child table becomes 0 (idle). Its father
            // becomes 4 (checked out) when getNoBillCount of the father is 0. A table without a
            // father becomes 4 or 0 by the same count taken on its own id.
            if (parametersetting.getValue10() == 1) {
                if (parametersetting.getChoosepayment() == 0) {
                    for (Table merge : mergeTableList) {
                        if (merge.getFatherid() != 0) {
                            merge.setTablestatus(0);// 更新为相同空闲状态
                            if (billDao.getNoBillCount(merge.getFatherid()) == 0) {

                                Table ftable = tableDao.get(merge.getFatherid());
                                ftable.setTablestatus(4);
                                tableDao.update(ftable);
                            }
                        } else {
                            if (billDao.getNoBillCount(merge.getTableid()) == 0) {
                                merge.setTablestatus(4);// 更新为结账餐台
                            } else {
                                merge.setTablestatus(0);// 更新为相同空闲状态
                            }
                        }
                        tableDao.update(merge);
                    }
                } else {
                    // Under value10 1, any choosepayment other than 0 marks every source table as
                    // checked out (4).
                    for (Table merge : mergeTableList) {
                        merge.setTablestatus(4);// 更新为结账餐台
                        tableDao.update(merge);
                    }
                }
            } else {
                // With value10 other than 1, a source table with no father under choosepayment 1
                // stays at 1 while getUnPayBillCountByTableid finds unpaid bills, and becomes 0
                // otherwise. Every other source table becomes 0.
                for (Table merge : mergeTableList) {
                    /**
                     * 父台下仍有未结账单时，父台保持未结状态。
                     */
                    if (merge.getFatherid() == 0 && parametersetting.getChoosepayment() == 1) {
                        if (billlistDao.getUnPayBillCountByTableid(merge.getTableid()) > 0) {
                            merge.setTablestatus(1);
                        } else {
                            merge.setTablestatus(0);// 更新为相同空闲状态
                        }
                    } else {
                        merge.setTablestatus(0);// 更新为相同空闲状态
                    }
                    tableDao.update(merge);
                }
            }
        } else {
            // Without parameter settings, every source table becomes idle (0).
            for (Table merge : mergeTableList) {
                merge.setTablestatus(0);// 更新为相同空闲状态
                tableDao.update(merge);
            }
        }

        // Printing the merge slip is optional. Its exceptions are printed and swallowed, so a
        // printer failure neither aborts nor rolls back the merge.
        if (mergeTableReq.getIsplot() == 1) {
            try {
                printService.setMergeTablePrinterinfo(mergeTableList, table, userinfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //微信
        if (billlist.getSource() == 3) {
            String outorderid = billlist.getOutorderid();
            threadPoolTaskExecutor.execute(new Thread(() -> {
                weixOrderService.updateWeixOrder(outorderid, null, null,2);
            }));
        }
        // Success is recorded here, but the calls below can still throw. An unchecked exception
        // leaves this @Transactional method and, by Spring's default, rolls it back, while pool
        // tasks already submitted are not undone.
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });

        // pzkds_map, built in the loop, is handed to the external KDS together with the final
        // target bill and table.
        if (parametersetting != null && parametersetting.getKds() == 1 && parametersetting.getKdstype() == 1) {
            iKdsService.mergeTable(pzkds_map, billlist, table);
        }

        /**
         * 处理微信预定的数据
         */
        if (null != easyset && easyset.getYuding() != 0 && easyset.getEasysettype() == 1) {
            List<Table> finalMergeTableList = mergeTableList;
            Billlist finalBilllist = billlist;
            billlist.setTableno(table.getTableno());
            yiDingService.syncResvOrder(table.getResv_order());
            Table finalTable1 = table;
            threadPoolTaskExecutor.execute(new Thread(() -> {
                try {
                    yiDingService.YdControlFormergeTable(finalMergeTableList, finalBilllist, finalTable1);
                } finally {
                    YiDingServiceImpl.resvOrders.remove(finalTable1.getResv_order());
                }
            }));
        }

        // The target bill's own Meituan AllinPay payment, if its id is non-zero, is cancelled as
        // well.
        if (billlist.getMeituanAllinPayId().compareTo(0L) != 0) {
            meituanAllinPayService.cancel(billlist.getBillid(), billlist.getBillno(), billlist.getMeituanAllinPayId());
        }

        Billlist billlistCxj = billlist;
        List<Billlist> billlistsCxj = billlistList;
        Userinfo userinfoCxj = userinfo;
        // The target bill, every source bill and the operator are passed to the cxj KDS sync.
        cxjKdsService.synchroMergeTable(billlistCxj, billlistsCxj, userinfoCxj);

        // The ECO sync runs only when the static OMP_SCHEMA is 1 and the uncached organization has
        // onlineofflinesync set to 1. It receives the dish list gathered in the loop, toppings
        // included.
        if (CacheServiceImpl.OMP_SCHEMA == 1){
            final Organizations organizations = cacheService.getNoCacheOrganizations();
            if(null != organizations && organizations.getOnlineofflinesync() == 1){
                ecoService.mergeTable(table,mergeTableList,billlist,billlistList,billdetailedlistList);
            }
        }
        return resultMap;
    }

    /**
     * Applies only to bills with paylines >= 1 and choosepayment 0. The first recover log's
     * non-zero tableid replaces the bill's tableid when there is no change-table log, or when the
     * recovery is later than the first change-table log. The method writes nothing itself; the new
     * tableid is used by the caller's later calls.
     */
    private void updateTableidForBill(Billlist mergeBilllist) {
        if (mergeBilllist.getPaylines() >= 1 && mergeBilllist.getChoosepayment() == 0) {
            List<Billrecoverlog> billrecoverlogList = billrecoverlogDao.getByBillid(mergeBilllist.getBillid());
            List<Billeventtlog> billeventtlogList = billeventtlogDao.getChangeTableLogByBillid(mergeBilllist.getBillid());
            if (!Utils.isListNull(billrecoverlogList)) {
                Billrecoverlog billrecoverlog = billrecoverlogList.get(0);
                if (!Utils.isListNull(billeventtlogList)) {
                    Billeventtlog billeventtlog = billeventtlogList.get(0);
                    //换台操作的时间早于恢复操作的时间，那么才更新换台操作带来的tableid
                    if (billrecoverlog.getBillrecovertime().after(billeventtlog.getBcltime())) {
                        mergeBilllist.setTableid(0 != billrecoverlog.getTableid() ? billrecoverlog.getTableid() : mergeBilllist.getTableid());
                    }
                } else {
                    mergeBilllist.setTableid(0 != billrecoverlog.getTableid() ? billrecoverlog.getTableid() : mergeBilllist.getTableid());
                }
            }
        }
    }

    /**
     * 计算整单优惠可折扣金额
     *
     * @return 整单券折扣金额
     */
    private Map<String, Double> getBillDiscountAmount(int dsid, Billlist bill,
                                                      List<Billdetailedlist> billdetailedlists, int type) {
        // Returns a one-key map, "candiscountAmount", holding the sum of quantity × pricea × (100
        // − scheme discount) / 100 over eligible dishes whose rcid appears in the scheme. Example:
        // count 2, pricea 30, scheme discount 80 gives 2 × 30 × 20 / 100 = 12.
        Map<String, Double> map = new HashMap<String, Double>();
        List<Ogndiscountschemedishes> ogndiscountschemedishess = new ArrayList<Ogndiscountschemedishes>();
        ogndiscountschemedishess = ogndiscountschemedishesDao.getByOgndiscountschemeid(dsid);
        double candiscountAmount = 0;
        // A dish qualifies only with no single-item discount, freeflag 0, no package item (null or
        // 0) and lowestflag 0.
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            if (billdetailedlist.getDandiscountflag() == 0 && Objects.equals(billdetailedlist.getFreeflag(), 0)
                    && (billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0)) {
                // Dishes that are not weighed use count as quantity; weighed dishes use czcount
                // instead.
                if (billdetailedlist.getIsnoweighing() == 0) {
                    if (billdetailedlist.getLowestflag() == 0) {
                        for (Ogndiscountschemedishes ogndiscountschemedishes : ogndiscountschemedishess) {
                            if (Objects.equals(ogndiscountschemedishes.getRcid(), billdetailedlist.getRcid())) {
                                // 满足了计算方式
                                candiscountAmount = candiscountAmount
                                        + billdetailedlist.getCount() * billdetailedlist.getPricea()
                                        * (100 - ogndiscountschemedishes.getDiscount()) / 100;

                                DeadLockDebugLogger.info("getBillDiscountAmount-1",billdetailedlist);
                                // Every matched dish is saved at once: type 1 applies the scheme's
                                // discount, and any other type resets it to 100. mergeTable passes
                                // 0.
                                if (type == 1) {
                                    billdetailedlist.setDiscount(ogndiscountschemedishes.getDiscount());
                                    billdetailedlistDao.update(billdetailedlist);
                                } else {
                                    billdetailedlist.setDiscount(100d);
                                    billdetailedlistDao.update(billdetailedlist);
                                }
                            }
                        }
                    }
                } else {
                    if (billdetailedlist.getLowestflag() == 0) {
                        for (Ogndiscountschemedishes ogndiscountschemedishes : ogndiscountschemedishess) {
                            if (Objects.equals(ogndiscountschemedishes.getRcid(), billdetailedlist.getRcid())) {
                                // 满足了计算方式
                                candiscountAmount = candiscountAmount + billdetailedlist.getCzcount()
                                        * billdetailedlist.getPricea() * (100 - ogndiscountschemedishes.getDiscount())
                                        / 100;

                                DeadLockDebugLogger.info("getBillDiscountAmount-2",billdetailedlist);
                                if (type == 1) {
                                    billdetailedlist.setDiscount(ogndiscountschemedishes.getDiscount());
                                    billdetailedlistDao.update(billdetailedlist);
                                } else {
                                    billdetailedlist.setDiscount(100d);
                                    billdetailedlistDao.update(billdetailedlist);
                                }
                            }
                        }
                    }
                }
            }
        }
        map.put("candiscountAmount", candiscountAmount);
        return map;
    }

    /**
     * 判断被合并桌台
     */
    private Billlist validateMergeTable(Table mergeTable, Map<String, Object> resultMap, List<String> membernoList) {
        // A missing table, or one with status 0, 3 or 4, is refused with 0004. The lock, WeChat
        // and online-paid flags are then checked in that order, each with 0002.
        if (mergeTable == null || (mergeTable.getTablestatus() == 0 || mergeTable.getTablestatus() == 3 || mergeTable.getTablestatus() == 4)) {
            resultMap.put("code", "0004");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thetargettabledoesnotexistorthetargettableistemporarilyunavailable.", null);
                }
            });
            return null;
        }
        // 判断锁台情况
        if (mergeTable.getIslock() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {
                {
                    put("The{0}tableislockedandjointtableisnotallowed!", new Object[] {mergeTable.getTableno()});
                }
            });
            return null;
        }
        // 判断微信订单
        if (mergeTable.getIsweix() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {
                {
                    put("ThereisaWeChatpendingorderonthe{0}table,andjointtableisnotallowed!",
                            new Object[] {mergeTable.getTableno()});
                }
            });
            return null;
        }

        if (mergeTable.getIserror() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {
                {
                    put("The{0}tablehasbeenpaidonlineandjointtableisnotallowed!",
                            new Object[] {mergeTable.getTableno()});
                }
            });
            return null;
        }


        // 判断订单是否有效
        Billlist mergeBilllist = billlistDao.getByTableId(mergeTable.getTableid());
        if (mergeBilllist == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("The{0}tablehasbeencheckedoutandjointtableisnotallowed!",
                            new Object[] {mergeTable.getTableno()});
                }
            });
            return null;
        }

        // 校验被并台的会员卡使用情况
        List<PaymentListReq> mergePaymentlist = billpayDao.getPaymentlistByBillid(mergeBilllist.getBillid());
        if (!Utils.isListNull(mergePaymentlist)) {
            List<String> mergeMembernoList = new ArrayList<>();
            mergePaymentlist.forEach(payment -> {
                if (!Utils.isNullOrEmpty(payment.getMemberno()) && !mergeMembernoList.contains(payment.getMemberno())) {
                    mergeMembernoList.add(payment.getMemberno());
                }
            });

            if (!Utils.isListNull(mergeMembernoList)) {
                for (String memberno : mergeMembernoList) {
                    if (membernoList.contains(memberno)) {
                        log.info("会员卡【{}】在多个并台桌台中使用，故不允许并台！", memberno);
                        String membername = mergePaymentlist.stream().filter(payment -> Objects.equals(memberno, payment.getMemberno())).collect(Collectors.toList()).get(0).getMembername();
                        String str = Utils.isNullOrEmpty(membername) ? memberno : membername + "-" + memberno;

                        resultMap.put("code", "1");
                        resultMap.put("msg", new HashedMap() {
                            {
                                put("参与并台的桌台中，有多个桌台都使用了同一张会员卡【{0}】，不允许并台，建议先撤销会员卡后再并台！", new Object[] {str});
                            }
                        });
                        return null;
                    }

                    membernoList.add(memberno);
                }
            }


        }

        // 校验被并台桌台是否存在押金，存在则不允许并台
        CafeteriaDeposit cafeteriaDeposit = cafeteriaDepositDao.getByBillid(mergeBilllist.getBillid());
        if (cafeteriaDeposit != null && cafeteriaDeposit.getStatus() != 0) {
            log.info("被并桌台【{}】存在押金，故不允许并台！", mergeTable.getTableno());
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("被并桌台【{0}】存在押金，不允许并台！", new Object[]{mergeTable.getTableno()});
                }
            });
            return null;
        }

        return mergeBilllist;
    }

    /**
     * 判断要合并到的目标餐台
     */
    private Billlist validateTable(Table table, Map<String, Object> resultMap) {
        Table finalTable = table;
        // These are the same checks as for a source table, but a missing table or one with status
        // 0, 3 or 4 is refused here with 0002, and a table without an open bill is reported as
        // closed.
        if (table == null || (table.getTablestatus() == 0 || table.getTablestatus() == 3 || table.getTablestatus() == 4)) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thetabledoesnotexistorthetableistemporarilyunavailable.", null);
                }
            });
            return null;
        }
        // 判断锁台情况
        if (table.getIslock() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {
                {
                    put("{0}tableislocked,nojointisallowed", new Object[] {finalTable.getTableno()});
                }
            });
            return null;
        }
        // 判断微信订单
        if (table.getIsweix() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {
                {
                    put("ThereisaWeChatpendingorderonthe{0}table,andjointtableisnotallowed.",
                            new Object[] {finalTable.getTableno()});
                }
            });
            return null;
        }

        if (table.getIserror() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {
                {
                    put("The{0}tablehasbeenpaidonline,andjointtableisnotallowed.",
                            new Object[] {finalTable.getTableno()});
                }
            });
            return null;
        }

        // 判断订单是否有效
        Billlist billlist = billlistDao.getByTableId(table.getTableid());
        if (billlist == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thetargettablehasbeenclosedandnomargingtableisallowed!", null);
                }
            });
            return null;
        }
        return billlist;
    }

}
