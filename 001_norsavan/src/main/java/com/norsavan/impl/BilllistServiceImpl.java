/*
 * Serves the table-and-bill operations of a restaurant point of sale: opening a table creates a
 * Billlist row and marks the Table open, while change, copy, merge, join, cancel and clean move,
 * copy, combine or remove bills and then rewrite table statuses. Each public operation looks up
 * the operator, the table and its current bill through the DAOs, checks statuses and occupancy in
 * a fixed order, and answers with a map whose "code" is "0" on success and whose "msg" is a map
 * keyed by a message id, optionally with format arguments. Side effects such as booking sync,
 * order closing, cloud upload and kitchen-display notices go to other services, many of them
 * queued on the shared thread pool after the main writes. A static counter shared by every
 * instance hands out join-group numbers. The remaining methods queue printer jobs for change and
 * merge notices, re-issue invoices from stored payments, compute scheme discount amounts and split
 * purchased lines that earn free items.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.AlreadyDishesBean;
import com.norsavan.bean.BenefitDetail;
import com.norsavan.bean.BenefitVO;
import com.norsavan.bean.BillDiscountBean;
import com.norsavan.bean.BillDiscountReq;
import com.norsavan.bean.BillPrintReq;
import com.norsavan.bean.CancleTableReq;
import com.norsavan.bean.ChangeTableReq;
import com.norsavan.bean.CopyTableReq;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.JoinTableReq;
import com.norsavan.bean.MealMarkInitReq;
import com.norsavan.bean.MealMarkMemberReq;
import com.norsavan.bean.MergeTableReq;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BenefitDao;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BilleventtlogDao;
import com.norsavan.dao.BillfreedetailedDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillrecoveDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.CostdepartmentDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.GuqingDao;
import com.norsavan.dao.GuqinglogDao;
import com.norsavan.dao.MealmarkdetailedDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.OgndiscountschemedishesDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.YiDingDao;
import com.norsavan.event.ChangeTableEvent;
import com.norsavan.event.CleanTableEvent;
import com.norsavan.event.InvalidOrderEvent;
import com.norsavan.inte.kds_pz.service.IKdsService;
import com.norsavan.model.Bill;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Billeventtlog;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Billshift;
import com.norsavan.model.Billtableusing;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Costdepartment;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Dishes;
import com.norsavan.model.Guqing;
import com.norsavan.model.Guqinglog;
import com.norsavan.model.Mealmarkdishes;
import com.norsavan.model.Menucrowdprice;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Ogndiscountschemedishes;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Specialdishes;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedMemberService;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.DataToCloudService;
import com.norsavan.service.DishesService;
import com.norsavan.service.GuqingService;
import com.norsavan.service.InvoiceService;
import com.norsavan.service.KdsService;
import com.norsavan.service.MenuService;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrintService1;
import com.norsavan.service.SaulPayService;
import com.norsavan.service.TableService;
import com.norsavan.service.WeixOrderService;
import com.norsavan.service.YiDingService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 功能描述: 订单信息Service接口实现
 */
@Service
public class BilllistServiceImpl implements BilllistService {

    /**
     * Named after the BilllistService interface, so entries appear under that name; used for the
     * cost-department fallback notice, the service-fee trace lines and the gateway request and
     * response logs in billInvoice.
     */
    Logger log = LoggerFactory.getLogger(BilllistService.class);

    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private DictionaryDao dictionaryDao;

    @Autowired
    private MenudishespriceDao menudishespriceDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private BilltableusingDao billtableusingDao;
    @Autowired
    private BilldetailedlistService billdetailedlistService;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private BilleventtlogDao billeventtlogDao;
    @Autowired
    private OgndiscountschemedishesDao ogndiscountschemedishesDao;
    @Autowired
    private BillshiftDao billshiftDao;
    @Autowired
    private BillrecoveDao billrecoveDao;
    @Autowired
    private BillpayDao billpayDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private BusinesslocDao businesslocDao;
    @Autowired
    private DiscountschemeDao discountschemeDao;

    /**
     * Supplies new bill ids, bill numbers and line ids, the current ptid, and repricing through
     * getBilllistNow for the operations in this class.
     */
    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;

    @Resource(name = "printServiceImpl")
    private PrintService printService;

    /**
     * The container's own bean of this class, injected into itself; getByTableId and
     * getJoinTableGroupno are called through it rather than on this, so those calls go through the
     * container-managed bean.
     */
    @Resource(name = "billlistServiceImpl")
    private BilllistService billlistService;

    @Resource
    private PrintService1 printService1;

    @Resource(name = "saulPayServiceImpl")
    private SaulPayService saulPayService;

    @Resource(name = "dataToCloudServiceImpl")
    private DataToCloudService dataToCloudService;

    @Resource(name = "weixOrderServiceImpl")
    private WeixOrderService weixOrderService;

    @Autowired
    private BenefitDao benefitDao;

    @Autowired
    private BillbackdetailedDao billbackdetailedDao;

    /**
     * Source of the cached organization, parameter setting, special dishes and OMP mapping;
     * getParameterSetting may return null, which several methods here treat as default settings.
     */
    @Autowired
    private CacheService cacheService;

    @Autowired
    private KdsService kdsService;

    @Resource(name = "tableServiceImpl")
    private TableService tableService;

    @Autowired
    private YiDingService yiDingService;

    @Autowired
    private DishesDao dishesDao;

    @Autowired
    private BilldetailedMemberService billdetailedMemberService;
    @Autowired
    private MenuService menuService;
    @Autowired
    private MealmarkdetailedDao mealmarkdetailedDao;
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;

    @Autowired
    private InvoiceService invoiceService;

    @Autowired
    private BilldetailedtmpDao billdetailedtmpDao;

    @Autowired
    private BillfreedetailedDao billfreedetailedDao;
    /**
     * Last join-group number handed out, kept in a static field so every instance shares it; -1
     * means it has not yet been loaded from the database, and getJoinTableGroupno fills it on
     * first use.
     */
    public static int maxgroupno = -1;

    @Autowired
    private GuqingDao guqingDao;

    @Autowired
    private GuqinglogDao guqinglogDao;

    @Autowired
    private GuqingService guqingService;
    @Autowired
    private DishesService dishesService;
    /**
     * Pool used for fire-and-forget side calls such as booking sync, order closing, cloud upload
     * and sold-out notices. Tasks run on pool threads, so they are outside the caller's
     * transaction: they can start before it commits, and their exceptions never reach the caller.
     */
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;
    @Autowired
    private CostdepartmentDao costdepartmentDao;
    @Autowired
    private CarryOverDateService carryOverDateService;

    /**
     * Used to publish the change, clean and invalid-order events and, in billPrint, to fetch this
     * service bean by name so billInvoice is called through the container.
     */
    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private IKdsService iKdsService;
    @Autowired
    private YiDingDao yiDingDao;


    /**
     * Returns every bill row from the DAO unchanged.
     */
    public List<Billlist> getAll() {
        return billlistDao.getAll();
    }

    /**
     * Hands out the next join-group number. Only the first call reads the database maximum; later
     * calls just increment the static counter, so if getJoinNewgroupno returns 12, successive
     * calls give 13, 14, 15. The method is synchronized, so two concurrent calls on this bean
     * cannot receive the same number. The counter itself is never written anywhere, so after a
     * restart numbering starts again from the database maximum.
     */
    @Override
    public synchronized int getJoinTableGroupno() {
        if (maxgroupno == -1) {
            maxgroupno = billlistDao.getJoinNewgroupno();
        }
        return ++maxgroupno;
    }

    /**
     * 功能描述: 开台
     *
     * @param openTableReq
     * @return: java.util.Map<java.lang.String, java.lang.Object>
     */
    @Transactional
    @Override
    public Map<String, Object> openTable(OpenTableReq openTableReq, Mealmarkdishes mealmarkdishes, int isadd) {
        // Opens a table and creates its bill. The request passes guard checks (reserved table
        // numbers, zero diners on an openid request, operator, attendant, table status, pay-first
        // table selection), then a duplicate-bill check; then a new Billlist is filled from the
        // request, the table's fee settings and the operator's open shift, and inserted. For
        // ordinary tables the table is then set to status 1, a status-4 parent is reset to 0, the
        // booking service is told asynchronously and a meal-standard setup follows when
        // mealmarkdishes is given. isadd 0 is a live opening; any other value replays a stored one
        // and reads mealmarkdishes' history date.
        Billlist billlist = new Billlist();
        Dishes dishes = new Dishes();
        Organizations organizations = cacheService.getOrganizations();
        Parametersetting parametersetting = cacheService.getParameterSetting();
        Map<String, Object> resultMap = new HashMap<>();
        // Table "000" is refused outright whenever the request names a device type; a request
        // without a device type continues to the normal checks.
        if (openTableReq.getDevicetype() != null && "000".equals(openTableReq.getTableno())) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thetabledoesnotexist!", null);
            }});
            return resultMap;
        }
        // Table "0000" is refused only for device type 3; other device types may open it, and it
        // then skips the validation block below.
        if (openTableReq.getDevicetype() != null && openTableReq.getDevicetype() == 3 && "0000".equals(openTableReq.getTableno())) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thetabledoesnotexist!", null);
            }});
            return resultMap;
        }
        // Missing usingtype and devicetype default to 0, and choosepayment (1 is the pay-first
        // mode, per the comment in that branch) falls back to 0 when no parameter setting is
        // cached; the first two are written back onto the request in the validation branch.
        int usingtype = openTableReq.getUsingtype() == null ? 0 : openTableReq.getUsingtype();
        int devicetype = openTableReq.getDevicetype() == null ? 0 : openTableReq.getDevicetype();
        int choosepayment = parametersetting == null ? 0 : parametersetting.getChoosepayment();

        //微信点菜人数为0时，POS未开台
        if (openTableReq.getMember() == 0 && (openTableReq.getOpenid() != null && !openTableReq.getOpenid().equals(""))) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("POSdidnotopen", null);
            }});
            return resultMap;
        }
        // userinfo1 is the operator (epno) and userinfo2 the attendant (userepno); on the
        // ordinary-table path both are checked by openTableValidate before use.
        Userinfo userinfo1 = userinfoDao.getByEpno(openTableReq.getEpno());
        Userinfo userinfo2 = userinfoDao.getByEpno(openTableReq.getUserepno());
        // The operator's open shift, or null when the operator is unknown or has none open; it
        // supplies payshift, stid and billshiftid further down, each with its own default.
        Billshift billshift = userinfo1 == null ? null : billshiftDao.isNotCloseShift(userinfo1.getEpid());

        Table table = tableDao.getByTableno(openTableReq.getTableno());
        // Read once and reused as the bill's openptid and in the booking notification.
        int ptid = billPriceService.getPtidNow(true);
        //判断操作人操作的台号
        Map<String, Object> resMap = new HashMap<>();
        // A null table enters this branch too, so openTableValidate reports it; only an existing
        // table numbered "0000" skips all table-state checks.
        if (table == null || !table.getTableno().equals("0000")) {
            // openTableValidate writes the error into resultMap and returns false on the first
            // failed check.
            if (!openTableValidate(userinfo1, userinfo2, openTableReq, resultMap, table, usingtype, choosepayment)) {
                return resultMap;
            }
            openTableReq.setDevicetype(devicetype);
            openTableReq.setUsingtype(usingtype);
            //先付模式获取台号
            if (table.getTablestatus() != 3 && choosepayment == 1 && !"000".equals(openTableReq.getTableno()) && !"0000".equals(openTableReq.getTableno())) {
                // Pay-first branch: when the chosen table is a child, the lookup starts from its
                // parent. getXianFuOpenTableid answers with a code and a table id; a non-"0" code,
                // or a reply carrying a billno, is returned to the caller as is. Otherwise the
                // bill is opened on the table it picked, and resMap keeps its fatherbillid for the
                // diner logic below.
                if (table.getFatherid() != 0) {
                    table = tableDao.get(table.getFatherid());
                }
                Map<String, Object> reqMap = new HashMap<>();
                reqMap.put("tableid", table.getTableid());
                reqMap.put("usingtype", usingtype);
                reqMap.put("devicetype", devicetype);
                reqMap.put("ognid", organizations.getOgnid());
                reqMap.put("choosepayment", 1);
                reqMap.put("isopentable", 1);
                resMap = tableService.getXianFuOpenTableid(reqMap);
                if (!"0".equals((String) resMap.get("code")) || resMap.get("billno") != null) {
                    return resMap;
                }
                // From here on the table is the one chosen by the pay-first lookup, which may
                // differ from the requested number.
                table = tableDao.get((Integer) resMap.get("tableid"));

            }
            // validTableStatus checks the table's opening record for anomalies; its reply is not
            // used, and the table is then re-read from the DAO so the checks below see the stored
            // row instead of the copy held here.
            Map<String, Object> reqMap = new HashMap<>();
            reqMap.put("tableno", table.getTableno());
            tableService.validTableStatus(reqMap);
            table = tableDao.get(table.getTableid());
            // An occupied table (status other than 0 and 3) that is not "000" ends here with code
            // 0107 and its current bill number; for "000" with no bill the helper sets the table
            // back to 0 and the open continues.
            if (!WmExceptionControl(openTableReq, billlist, resultMap, table, userinfo1)) return resultMap;
            // Statuses 1, 2 and 4 and any isweix table are refused with 0006. Most occupied tables
            // already stopped at 0107, so this catches isweix tables and the "000" table while it
            // still has a bill, which WmExceptionControl lets through unchanged.
            if (table.getTablestatus() == 1 || table.getTablestatus() == 2 || table.getTablestatus() == 4 || table.getIsweix() == 1) {
                resultMap.put("code", "0006");
                resultMap.put("msg", new HashedMap() {{
                    put("Thetabledoesnotexistorthestatusisincorrect!", null);
                }});
                return resultMap;
            }

        }
        // getByTableId goes through the injected bean; for table "0000" it finds the bill by
        // table, operator and dining type, for any other table by table alone, so the check below
        // is per operator and dining type on "0000".
        Map<String, Object> getbillMap = new HashMap<>();
        getbillMap.put("tableno", table.getTableno());
        getbillMap.put("epno", userinfo1.getEpno());

        getbillMap.put("dningtype", openTableReq.getDningtype());
        billlist = billlistService.getByTableId(getbillMap);
        // An existing bill blocks the open: on an ordinary table the reply reports an inconsistent
        // table state, and on "0000" the operator still has an unsettled counter order.
        if (billlist != null) {
            if (!"0000".equals(table.getTableno())) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Thetablestatusisincorrect,pleasecontactthesoftwarevendor!", null);
                }});
                return resultMap;
            }
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("You have a counter-settlement order yet to be settled!", null);
            }});
            return resultMap;
        }


        billlist = new Billlist();

        //买单单号生成规则
        String type = "1";
        // The billno type is "1" for ordinary tables, "2" for "000", and for "0000" the dining
        // type as text, or "1" when it is absent; for example dningtype 3 on "0000" asks
        // getMaxBillno("3").
        if (table.getTableno().equals("000")) {
            type = "2";
        }
        if (table.getTableno().equals("0000")) {
            type = (openTableReq.getDningtype() == null) ? "1" : (openTableReq.getDningtype() + "");
        }
        // A billid of -666666, or 0 (a fast-food order without a bill), is treated like a missing
        // one, so a new id is generated.
        billlist.setBillid(openTableReq.getBillid() != null && !"-666666".equals(openTableReq.getBillid()) && !"0".equals(openTableReq.getBillid()) ? openTableReq.getBillid() : String.valueOf(billPriceService.getMaxBillid()));
        // A supplied billno is kept unless it is empty or equals the dining type followed by
        // "-666666"; for dningtype 2 the value "2-666666" makes a new number be generated. When
        // dningtype is null the compared text is "null-666666".
        billlist.setBillno(!StringUtils.isEmpty(openTableReq.getBillno()) && !(openTableReq.getDningtype() + "-666666").equals(openTableReq.getBillno()) ? openTableReq.getBillno() : billPriceService.getMaxBillno(type));

        // The ids actually used are copied back onto the request, so the caller, which holds the
        // request, sees them.
        openTableReq.setBillid(billlist.getBillid());
        openTableReq.setBillno(billlist.getBillno());

        if (!table.getTableno().equals("0000")) {
            // fatherbillid comes from the pay-first lookup and is 0 whenever that branch did not
            // run, since resMap is then empty. A non-zero value links this bill to a parent bill;
            // with usingtype 1 the child carries no diners or tables and setmember is left unset,
            // otherwise the request's counts are copied as for a standalone bill.
            int fatherbillid = resMap.get("fatherbillid") == null ? 0 : Integer.parseInt(resMap.get("fatherbillid").toString());
            if (fatherbillid != 0) {
                billlist.setFatherbillid(fatherbillid);
                if (usingtype == 1) {
                    billlist.setMember(0);
                    billlist.setTables(0);
                } else {
                    billlist.setMember(openTableReq.getMember());
                    billlist.setSetmember(openTableReq.getMember());
                    billlist.setTables(openTableReq.getTables());
                }
            } else {
                billlist.setFatherbillid(0);
                billlist.setMember(openTableReq.getMember());
                billlist.setSetmember(openTableReq.getMember());
                billlist.setTables(openTableReq.getTables());
            }
        } else {
            billlist.setFatherbillid(0);
            billlist.setMember(openTableReq.getMember());
            billlist.setSetmember(openTableReq.getMember());
            billlist.setTables(openTableReq.getTables());
        }
        billlist.setChoosepayment(choosepayment);
        billlist.setUsingtype(usingtype);
        billlist.setDevicetype(devicetype);
        billlist.setTableid(table.getTableid());
        billlist.setOgnid(organizations.getOgnid());
        //最低消费
        billlist.setLowestflag(table.getValue2());

        // lowest is filled only when the table's minimum-charge flag (value2) is non-zero;
        // otherwise it is left unset here.
        if (table.getValue2() != 0) {
            billlist.setLowest(table.getMinimum());
        }
        billlist.setTeaflag(table.getValue1());
        // The seat fee applies only when value1 is non-zero: the unit fee is the table's tea and
        // the amount is diners times tea, so 4 diners at 5.0 give 20.0, while a child bill with
        // member 0 gets 0.
        billlist.setTea(table.getValue1() == 0 ? 0 : table.getTea());
        billlist.setTeaamount(table.getValue1() == 0 ? 0 : (billlist.getMember() * table.getTea()));//台位费
        billlist.setServiceflag(table.getValue3());
        // Service charge: value3 1 stores the table's quotaservice as a rate in service, value3 2
        // stores it as a fixed serviceamount, and any other value clears both.
        if (table.getValue3() == 1) {
            billlist.setService(table.getQuotaservice());//比例
            billlist.setServiceamount(0D);
        } else if (table.getValue3() == 2) {
            billlist.setService(0D);
            billlist.setServiceamount(table.getQuotaservice());//定额
        } else {
            billlist.setService(0D);
            billlist.setServiceamount(0D);
        }
        // A rate of 100 takes nothing off, in the same way that getBillDiscountAmount applies a
        // line rate d as (100 - d)% off.
        billlist.setDiscount(100D);

        billlist.setMessage(openTableReq.getMessage());
        // wuseepid is the operator and useepid the attendant; fanjieepid further down is also set
        // to the attendant.
        billlist.setWuseepid(userinfo1.getEpid());

        billlist.setUseepid(userinfo2.getEpid());

        // isadd 0 stamps the current time; otherwise the meal standard's historydate is used, so
        // replays keep their original time.
        if (isadd == 0) {
            billlist.setDatetime(new Date());
        } else {
            billlist.setDatetime(mealmarkdishes.getHistorydate());
        }
        // Without an open shift the bill goes to shift 1, and stid and billshiftid below fall back
        // to 0.
        billlist.setPayshift(billshift == null ? 1 : billshift.getShift());
        //清台时间初始化
        billlist.setCheckertime(null);
        billlist.setOpenptid(ptid);
        //订单绑定微信openid
        billlist.setOpenid(openTableReq.getOpenid());
        //打包费
        billlist.setPacking(openTableReq.getPacking() == null ? 0 : openTableReq.getPacking());
        //绑定设备码
        billlist.setPossn(openTableReq.getPossn());
        billlist.setDeviceno(openTableReq.getDeviceno());

        // The meal-standard dish is loaded here and reused by mealMarkInit; when mealmarkdishes is
        // null, dishes stays the empty Dishes created at the top.
        if (mealmarkdishes != null) {
            dishes = dishesDao.get(mealmarkdishes.getDishesid());
            billlist.setMealtotalnum(mealmarkdishes.getMealtotalnum());
        } else {
            billlist.setMealtotalnum(0);
        }
        //开台存在标准
        if (mealmarkdishes != null && mealmarkdishes.getCrowdlist() != null && mealmarkdishes.getCrowdlist().size() > 0) {
            billlist.setMealmarkflag(1);
            billlist.setMealmarkid(mealmarkdishes.getDishesid());
            // mealmarkflag 1 marks a bill opened with a crowd list; mealflag holds the count that
            // getCountBymealmarkid returns when the dish itself has mealmarkflag 1, else 0.
            int num = mealmarkdetailedDao.getCountBymealmarkid(dishes.getDishesid());
            if (dishes.getMealmarkflag() == 1) {
                billlist.setMealflag(num);
            } else {
                billlist.setMealflag(0);
            }
        } else {
            billlist.setMealmarkflag(0);
        }
        billlist.setMemberno(openTableReq.getMemberno());
        billlist.setMembername(openTableReq.getMembername());
        billlist.setMembertype(openTableReq.getMembergrade());
        // membertypeid defaults to 0 when the request has none; the other member fields are copied
        // as given, null included.
        billlist.setMembertypeid(openTableReq.getMembertypeid() != null ? openTableReq.getMembertypeid() : 0);
        billlist.setDayIndex(openTableReq.getDayIndex());

        //出品部门
        billCostControl(billlist, table);
        // Fast-food bills get a pickup number: without one in the request it is the billno from
        // the twelfth character on (notype 1), otherwise the supplied one (notype 2); other bills
        // get notype 0. The substring needs a billno of at least 11 characters.
        if (openTableReq.getIsfastfood() != null && openTableReq.getIsfastfood() == 1) {
            if (StringUtils.isEmpty(openTableReq.getFastfoodno())) {
                billlist.setFastfoodno(billlist.getBillno().substring(11));
                billlist.setNotype(1);
            } else {
                billlist.setFastfoodno(openTableReq.getFastfoodno());
                billlist.setNotype(2);
            }
        } else {
            billlist.setNotype(0);
        }
        //翻台人
        billlist.setFanjieepid(userinfo2.getEpid());
        //订单班结号
        billlist.setStid(billshift == null ? 0 : billshift.getStid());
        // The shift ids come from the operator's open shift, or 0 without one.
        billlist.setBillshiftid(billshift == null ? 0 : billshift.getBillshiftid());
        // The bill row is inserted before the table rows below are updated; both run in this
        // method's transaction.
        billlistDao.insert(billlist);

        // The "0000" table is never set to occupied and gets no table or bill fields in the reply,
        // no booking notice and no meal-standard setup; only "code" and "msg" come back for it.
        if (!"0000".equals(table.getTableno())) {
            //修改餐台状态
            table.setTablestatus(1);
            tableDao.update(table);

            // Opening a child table resets its parent to 0 when the parent is in status 4, through
            // updateTableStatusByUnDeleted keyed by table number.
            if (table.getFatherid() != 0) {
                Table tb = tableDao.get(table.getFatherid());
                if (tb != null && tb.getTablestatus() == 4) {
                    Map<String, Object> m = new HashMap<>();
                    m.put("tableno", tb.getTableno());
                    m.put("tablestatus", 0);
                    tableDao.updateTableStatusByUnDeleted(m);
                }
            }

            resultMap.put("tablename", table.getTablename());
            resultMap.put("tableno", table.getTableno());
            resultMap.put("billno", billlist.getBillno());
            resultMap.put("billid", billlist.getBillid());

            //判断餐台是否为预订台
            YdControlForOpenTable(openTableReq, billlist, table, ptid);

            if (mealmarkdishes != null) {
                mealMarkInit(openTableReq, mealmarkdishes, billlist, dishes, table, isadd);
            }
        }

        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resultMap;
    }

    @Override
    public void billCostControl(Billlist billlist, Table table) {

        //根据桌台分区获取不同出品部门
        Integer teaCost = costdepartmentDao.getTeaCost(table.getBlid());
        // Chooses the cost departments for the seat fee, the service fee and the noconsume charge
        // from the table's area (blid). Any of the three the area lacks falls back to the built-in
        // department, and to -1 when none is configured; when all three are found the built-in one
        // is never queried. For example, an area with only a tea department gives teacdid from the
        // area and servicecdid and noconsumecdid from the built-in one.
        Integer serviceCost = costdepartmentDao.getServiceCost(table.getBlid());
        Integer noconsumeCost = costdepartmentDao.getNoconsumeCost(table.getBlid());
        int baseCdid = -1;
        if (teaCost == null || serviceCost == null || noconsumeCost == null) {
            //获取内置的出品部门
            Costdepartment costdepartment = costdepartmentDao.getInitCostdepartment();
            if (costdepartment == null) {
                log.info("*******内置出品部门未设置，出品部门存值为-1*******");
            } else {
                baseCdid = costdepartment.getCdid();
            }
        }
        if (teaCost != null) {
            billlist.setTeacdid(teaCost);
        } else {
            billlist.setTeacdid(baseCdid);
        }
        if (serviceCost != null) {
            billlist.setServicecdid(serviceCost);
        } else {
            billlist.setServicecdid(baseCdid);
        }
        if (noconsumeCost != null) {
            billlist.setNoconsumecdid(noconsumeCost);
        } else {
            billlist.setNoconsumecdid(baseCdid);
        }
    }

    /**
     * Handles a table already in use (status other than 0 and 3). For a table other than "000" it
     * fills resultMap with code 0107, the table and the current bill number, and returns false,
     * first binding a request openid to that bill. For "000" it returns true, setting the table to
     * 0 when no bill remains; the caller sees this because the same Table object is changed.
     * Reassigning billlist only changes the local reference; the caller's Billlist is untouched.
     */
    private boolean WmExceptionControl(OpenTableReq openTableReq, Billlist billlist, Map<String, Object> resultMap, Table table, Userinfo userinfo) {
        if (table != null && table.getTablestatus() != 0 && table.getTablestatus() != 3) {
            if (!table.getTableno().equals("000")) {

                if (openTableReq.getOpenid() != null && !openTableReq.getOpenid().equals("")) {
                    billlist = billlistDao.getByTableId(table.getTableid());
                    billlist.setOpenid(openTableReq.getOpenid());
                    billlistDao.update(billlist);
                } else {
                    // Without an openid the current bill is only read to report its number; if
                    // none is found, the billno comes from the Billlist passed in.
                    Billlist current = billlistDao.getByTableId(table.getTableid());
                    if (current != null) {
                        billlist = current;
                    }
                }
                resultMap.put("tablename", table.getTablename());
                resultMap.put("tableno", table.getTableno());
                resultMap.put("billno", billlist.getBillno());
                resultMap.put("code", "0107");
                resultMap.put("msg", new HashedMap() {{
                    put("Thistableisoccupied!", null);
                }});
                return false;
            } else {
                //外卖台无账单时恢复为空台
                billlist = billlistDao.getByTableId(table.getTableid());
                if (billlist == null) {
                    table.setTablestatus(0);
                    tableDao.update(table);
                }
            }
        }
        return true;
    }

    /**
     * Ordered guard checks for an ordinary-table open; the first failure writes its code and
     * message into resultMap and returns false. The order is operator (0007), attendant (0008),
     * table exists, status 3 from device type 3, 4 or 5, status 4 with usingtype 1 when
     * choosepayment is 0, and usingtype 2 on a table whose main table's bill already belongs to a
     * join group.
     */
    private boolean openTableValidate(Userinfo userinfo1, Userinfo userinfo2, OpenTableReq openTableReq, Map<String, Object> resultMap, Table table,
                                      int usingtype, int choosepayment) {
        if (userinfo1 == null) {
            resultMap.put("code", "0007");
            resultMap.put("msg", new HashedMap() {{
                put("Theoperatordoesnotexist!", null);
            }});
            return false;
        }
        if (userinfo2 == null) {
            resultMap.put("code", "0008");
            resultMap.put("msg", new HashedMap() {{
                put("Attandentdoesnotexist!", null);
            }});
            return false;
        }
        if (table == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thetabledoesnotexist!", null);
            }});
            return false;
        }
        // Status 3 only blocks device types 3, 4 and 5; other devices may still open such a table.
        if (table.getTablestatus() == 3 && openTableReq.getDevicetype() != null && (openTableReq.getDevicetype() == 3 || openTableReq.getDevicetype() == 4 || openTableReq.getDevicetype() == 5)) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thetablehasbeenbookedandisnotallowedtooperate!", null);
            }});
            return false;
        }
        // In pay-first mode (choosepayment 1) a status-4 table may still be opened with usingtype
        // 1.
        if (usingtype == 1 && (table.getTablestatus() == 4 && choosepayment == 0)) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Dirtytableisnotallowedtoopen,pleasecleanthetablefirst!", null);
            }});
            return false;
        }
        // The group check uses the main table's bill, found through getMainTableid, so a child
        // table is refused when its main table is joined.
        if (openTableReq.getUsingtype() != null && openTableReq.getUsingtype() == 2) {
            Billlist isLT = billlistDao.getByTableId(tableDao.getMainTableid(table.getTableid()));
            if (isLT != null && isLT.getGroup() != 0) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Tablehasalreadyexistedjointtable", null);
                }});
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the booking service an operation 1 notice with diners, bill id, table number,
     * reservation order and ptid, on the thread pool. Only tables without a parent (fatherid 0)
     * send it; that check runs inside the task.
     */
    private void YdControlForOpenTable(OpenTableReq openTableReq, Billlist billlist, Table table, int ptid) {

        Table finalTable = table;
        Billlist finalBilllist = billlist;
        // The Thread object only serves as the Runnable handed to the executor; the pool runs it,
        // and the Thread itself is never started.
        threadPoolTaskExecutor.execute(new Thread(() -> {
            if (finalTable.getFatherid() == 0) {//餐台为预订台
                Map<String, Object> map1 = new HashMap<>();
                map1.put("operationtype", 1);
                map1.put("member", openTableReq.getMember());
                map1.put("billid", finalBilllist.getBillid());
                map1.put("table_code", finalTable.getTableno());
                map1.put("resv_order", openTableReq.getResv_order());
                map1.put("meal_type_code", ptid);
                map1.put("meal_type_id", ptid);
                yiDingService.operationType(map1);
            }
        }));
    }

    /**
     * Builds the meal-standard setup request for a newly opened bill and hands it to
     * billdetailedMemberService.mealMarkInit: one member entry per crowd in the list, priced at
     * the crowd price. On a live open (isadd 0) each entry gets its special price applied; on a
     * replay the stored special, back, free and discount flags are copied instead.
     */
    private void mealMarkInit(OpenTableReq openTableReq, Mealmarkdishes mealmarkdishes, Billlist billlist, Dishes
            dishes, Table table, int isadd) {
        MealMarkInitReq mealMarkInitReq = new MealMarkInitReq();
        mealMarkInitReq.setTableno(table.getTableno());
        mealMarkInitReq.setBillid(billlist.getBillid());
        // The current menu is looked up by table number here and again for each crowd entry below.
        mealMarkInitReq.setMenuid(menuService.getMenuidNow(table.getTableno()));
        if (dishes != null) {
            mealMarkInitReq.setDishesno(dishes.getDishesno());
        }
        mealMarkInitReq.setDishesname(dishes.getDishesname());
        mealMarkInitReq.setEpno(openTableReq.getEpno());
        // packflag follows the dish's own mealmarkflag: 1 when set, otherwise 0.
        if (dishes != null && dishes.getMealmarkflag() == 1) {
            mealMarkInitReq.setPackflag(1);
        } else {
            mealMarkInitReq.setPackflag(0);
        }
        List<MealMarkMemberReq> mealMarkMemberReqs = new ArrayList<>();
        for (Menucrowdprice menucrowdprice : mealmarkdishes.getCrowdlist()) {
            MealMarkMemberReq mealMarkMemberRe = new MealMarkMemberReq();
            mealMarkMemberRe.setMealmarkid(dishes.getDishesid());
            mealMarkMemberRe.setMembername(menucrowdprice.getPeoplename());
            mealMarkMemberRe.setMembernum(menucrowdprice.getCount());
            mealMarkMemberRe.setMembertype(menucrowdprice.getCrowdid());
            mealMarkMemberRe.setMemberprice(menucrowdprice.getMemberprice());
            mealMarkMemberRe.setPrice(menucrowdprice.getPrice());
            mealMarkMemberRe.setPricea(menucrowdprice.getPrice());
            mealMarkMemberRe.setSpecialoffer(0);
            mealMarkMemberRe.setPayflag(menucrowdprice.getPayflag());

            // isadd 0 calls the four-argument setSpecialprice with no existing line, so limit
            // counting uses billdetailedid 0.
            if (isadd == 0) {
                setSpecialprice(mealMarkMemberRe, billlist, menuService.getMenuidNow(table.getTableno()), null);
            } else {
                mealMarkMemberRe.setSpecialoffer(menucrowdprice.getSpecialoffer());
                mealMarkMemberRe.setIsback(menucrowdprice.getIsback());
                mealMarkMemberRe.setFreeflag(menucrowdprice.getFreeflag());
                mealMarkMemberRe.setDandiscountflag(menucrowdprice.getDandiscountflag());
                mealMarkMemberRe.setMemberspecialoffer(menucrowdprice.getMemberspecialoffer());
                mealMarkMemberRe.setDiscount(menucrowdprice.getDiscount());
            }
            mealMarkMemberReqs.add(mealMarkMemberRe);
        }

        mealMarkInitReq.setMealMarkMemberReqs(mealMarkMemberReqs);

        billdetailedMemberService.mealMarkInit(mealMarkInitReq);

    }

    //点标准人员默认放入特价菜标识
    void setSpecialprice(MealMarkMemberReq mealMarkMemberRe, Billlist billlist, int menuid) {
        //获取该菜品及菜谱对应的特价菜谱
        List<Specialdishes> specialdishess = cacheService.getSpecialDishess(menuid, billlist.getMembertype());
        // Three-argument form: loads the special dishes for the menu and the bill's member type,
        // and when at least one matches both the entry's crowd (membertype) and its dish
        // (mealmarkid), sets price and pricea from the special list and marks specialoffer 1; with
        // no match the entry is left as it is.
        if (specialdishess != null && specialdishess.size() > 0) {
            //根据人群分类检查 该菜品是否为特价菜
            List<Specialdishes> specialdishesList = specialdishess.stream().filter(i -> i.getCrowdid().intValue() == mealMarkMemberRe.getMembertype() && Objects.equals(i.getDishesid(), mealMarkMemberRe.getMealmarkid())).collect(Collectors.toList());
            if (specialdishesList != null && specialdishesList.size() > 0) {
                for (Specialdishes specialdishes : specialdishess) {
                    //该份菜设置为特价菜
                    mealMarkMemberRe.setPrice(specialdishes.getSpecialofferprice());
                    mealMarkMemberRe.setPricea(specialdishes.getSpecialofferprice());
                    mealMarkMemberRe.setSpecialoffer(1);
                }
            }
        }

    }

    //点单时默认设置菜品为特价菜
    void setSpecialprice(MealMarkMemberReq mealMarkMemberReq, Billlist billlist, int menuid, Billdetailedlist item) {
        //获取该菜品及菜谱对应的特价菜谱
        List<Specialdishes> specialdishess = cacheService.getSpecialDishess(menuid, billlist.getMembertype());
        // Four-argument form used at order time. pricea is first set to the incoming price, so it
        // keeps the regular price while price may change to the special one. Each special entry
        // matching the crowd and dish is then applied: a limitnum of 99 applies the special price
        // without counting, and any other limit is reduced by the quantity already taken for this
        // bill, line and crowd.
        mealMarkMemberReq.setPricea(mealMarkMemberReq.getPrice());
        if (specialdishess != null && specialdishess.size() > 0) {
            //根据人群分类检查 该菜品是否为特价菜
            List<Specialdishes> specialdishesList = specialdishess.stream().filter(i -> i.getCrowdid().intValue() == mealMarkMemberReq.getMembertype() && Objects.equals(i.getDishesid(), mealMarkMemberReq.getMealmarkid())).collect(Collectors.toList());
            if (specialdishesList != null && specialdishesList.size() > 0) {
                for (Specialdishes specialdishes : specialdishesList) {
                    int limitnum = specialdishes.getLimitnum();
                    if (specialdishes.getLimitnum() == 99) {
                        //该份菜设置为特价菜
                        mealMarkMemberReq.setPrice(specialdishes.getSpecialofferprice());
                        mealMarkMemberReq.setSpecialoffer(1);
                    } else {
                        List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getByBilldetailedmemberForGroup(billlist.getBillid(), item == null ? 0 : item.getBilldetailedid(), mealMarkMemberReq.getMembertype());
                        int extistnum = 0;
                        //已有的限量特价数
                        if (billdetailedMemberList != null && billdetailedMemberList.size() > 0) {
                            // Only the first grouped row counts; a limit of 5 with 3 already taken
                            // leaves 2.
                            limitnum -= billdetailedMemberList.get(0).getMembernum();
                        }
                        //限量已用完
                        if (limitnum <= 0) {
                            // When the limit is used up, this special entry is skipped and the
                            // price stays normal.
                            continue;
                        }
                        // If the rest covers the whole request the entry is fully special.
                        // Otherwise it is still priced special, but isspecialoffernum records how
                        // many units the limit covers: with 2 left and membernum 4,
                        // isspecialoffernum becomes 2.
                        if (limitnum >= mealMarkMemberReq.getMembernum()) {
                            //该份菜设置为特价菜
                            mealMarkMemberReq.setPrice(specialdishes.getSpecialofferprice());
                            mealMarkMemberReq.setSpecialoffer(1);
                        } else {
                            //超出限量,部分限量
                            mealMarkMemberReq.setSpecialoffer(1);
                            mealMarkMemberReq.setIsspecialoffernum(limitnum);
                            mealMarkMemberReq.setPrice(specialdishes.getSpecialofferprice());
                        }
                    }
                }
            }
        }

    }

    /**
     * 功能描述: 换台
     */
    @Transactional
    @Override
    public Map<String, Object> changeTable(ChangeTableReq changeTableReq) throws JsonProcessingException {
        // Moves an open bill to another table. The checks run in order: operator, source table
        // present and not in status 0, 3 or 4, not locked, not isweix, not iserror, no useflag-1
        // row in billtableusing, target present and not in status 1 or 2, not isweix or locked,
        // and a bill on the source. The bill then takes the target's fees and cost departments and
        // is repriced; the source becomes 4 or 0 by value10 and the target 1; an event row, an
        // optional notice print, the join-group move, external notices and a ChangeTableEvent
        // follow.
        Billlist billlist = new Billlist();
        Billtableusing billtableusing = new Billtableusing();
        Map<String, Object> resultMap = new HashMap<>();
        Table table = new Table();
        Table changeTable = new Table();
        Userinfo userinfo = new Userinfo();

        userinfo = userinfoDao.getByEpno(changeTableReq.getEpno());
        if (userinfo == null) {
            resultMap.put("code", "0007");
            resultMap.put("msg", new HashedMap() {{
                put("Theoperatordoesnotexist!", null);
            }});
            return resultMap;
        }

        table = tableDao.getByTableno(changeTableReq.getTableno());
        if (table == null || table.getTablestatus() == 0 || table.getTablestatus() == 3 || table.getTablestatus() == 4) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {{
                put("Thetabledoesnotexistorthetableistemporarilyunavailable.", null);
            }});
            return resultMap;
        }
        if (table.getIslock() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {{
                put("{0}tableislocked,nochangeisallowed", new Object[]{changeTableReq.getTableno()});
            }});
            return resultMap;
        }
        if (table.getIsweix() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {{
                put("ThereisaWeChatpendingorderonthe{0}table,andnochangeisallowed.", new Object[]{changeTableReq.getTableno()});
            }});
            return resultMap;
        }
        if (table.getIserror() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {{
                put("The{0}tablehasbeenpaidonlineandisnotallowedtochange.", new Object[]{changeTableReq.getTableno()});
            }});
            return resultMap;
        }
        //是否占用中
        billtableusing = billtableusingDao.get(changeTableReq.getTableno());
        // Only a billtableusing row with useflag 1 blocks the move; copyTable refuses on any row.
        if (billtableusing != null && billtableusing.getUseflag() == 1) {
            resultMap.put("code", "1906");
            resultMap.put("msg", new HashedMap() {{
                put("Tableisoccupied", null);
            }});
            return resultMap;
        }

        changeTable = tableDao.getByTableno(changeTableReq.getChangetableno());
        if (changeTable == null || changeTable.getTablestatus() == 1 || changeTable.getTablestatus() == 2 || changeTable.getIsweix() == 1 || changeTable.getIslock() == 1) {
            resultMap.put("code", "0004");
            resultMap.put("msg", new HashedMap() {{
                put("Thetargettabledoesnotexistorthetargettableistemporarilyunavailable.", null);
            }});
            return resultMap;
        }

        Parametersetting parametersetting = cacheService.getParameterSetting();

        billlist = billlistDao.getByTableId(table.getTableid());
        if (billlist == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thetablehasbeenclosedandnochangeisallowed!", null);
            }});
            return resultMap;
        }

        // A moved bill stops pointing at a parent bill and its iscleantable flag is reset to 0.
        billlist.setFatherbillid(0);
        billlist.setIscleantable(0);
        List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());

        billlist.setTableid(changeTable.getTableid());
        billlist.setTeaflag(changeTable.getValue1());
        billlist.setServiceflag(changeTable.getValue3());
        // Service settings are replaced by the target's: value3 0 none, 1 rate, 2 fixed amount;
        // any other value keeps the bill's previous service fields while serviceflag still takes
        // the new value.
        switch (changeTable.getValue3()) {
            case 0:
                billlist.setService(0D);
                billlist.setServiceamount(0D);
                break;
            case 1:
                billlist.setService(changeTable.getQuotaservice());//比例
                billlist.setServiceamount(0D);
                break;
            case 2:
                billlist.setService(0D);
                billlist.setServiceamount(changeTable.getQuotaservice());//定额
                break;
            default:
                break;
        }

        //是否收取服务费
        if (changeTable.getValue3() != 0) {
            log.info("换入桌台服务费收费方式--" + (billlist.getServiceflag() == 1 ? "比例" : "定额") + "------" + changeTable.getQuotaservice());
        }

        // The seat-fee unit follows the target's value1; getBilllistNow then reprices the bill
        // with its detail lines against the target table. Its return value is ignored here, so
        // only changes made on the passed billlist are kept.
        billlist.setTea(changeTable.getValue1() == 0 ? 0.00 : changeTable.getTea());
        billPriceService.getBilllistNow(changeTable, billlist, billdetailedlists, null, -1, 1);
        // Print flag, bill-level discount scheme, member price type and bound device serial are
        // all reset on the moved bill.
        billlist.setPrintflag(0);
        billlist.setDsid(0);
        billlist.setDstype(0);
        billlist.setMemberpricetype(0);
        billlist.setPossn(null);
        //出品部门
        billCostControl(billlist, changeTable);
        billlistDao.update(billlist);
        // For source 1 the payment order is closed asynchronously via deleteOrder with the bill
        // id, after the update has been issued.
        if (billlist.getSource() == 1) {//关单
            String billid = billlist.getBillid();
            threadPoolTaskExecutor.execute(new Thread(() -> saulPayService.deleteOrder(billid, "0")));
        }

        // value10 1 leaves the source table dirty (status 4); otherwise, or with no settings
        // cached, it becomes clean (0).
        if (parametersetting != null) {
            if (parametersetting.getValue10() == 1) {
                //脏台
                table.setTablestatus(4);
                tableDao.update(table);
            } else {
                //干净台
                table.setTablestatus(0);
                tableDao.update(table);
            }
        } else {
            //干净台
            table.setTablestatus(0);
            tableDao.update(table);
        }

        //修改状态table
        changeTable.setTablestatus(1);
        // The target is set to status 1 only after the bill has been moved onto it.
        tableDao.update(changeTable);
        //写bill_event_log
        Billeventtlog billeventtlog = new Billeventtlog();
        billeventtlog.setOgnid(table.getOgnid());
        billeventtlog.setBcltype("换台");
        billeventtlog.setBcltypeid(1);
        billeventtlog.setBillid(billlist.getBillid());
        billeventtlog.setUseepid(userinfo.getEpid());
        billeventtlog.setBcltime(new Date());
        billeventtlog.setTableid(changeTable.getTableid());
        //设置前台号id
        billeventtlog.setSourcetableid(table.getTableid());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // preflag 2 records that the bill had printed lines and a pretime on the old table, with
        // the pretime formatted as yyyy-MM-dd HH:mm:ss; otherwise preflag is 1.
        if (billlist.getPrintedlines() > 0 && billlist.getPretime() != null) {
            billeventtlog.setPreflag(2);
            billeventtlog.setSourcepretime(simpleDateFormat.format(billlist.getPretime()));
        } else {
            billeventtlog.setPreflag(1);
        }
        billeventtlogDao.insert(billeventtlog);
        // The change notice is printed only when isplot is 1; any exception from printing is
        // printed and swallowed, so it does not abort the move.
        if (changeTableReq.getIsplot() == 1) {
            //换台通知打印
            try {
                printService.setChangeTablePrinterinfo(table, changeTable, userinfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A joined bill takes its group number with it: the source table's join entry is cleared
        // and the target's set to the same group.
        if (billlist.getGroup() != 0) {
            //先清空原来的并台
            billlistDao.cleanJoinTableBytableid(table.getTableid());
            //设置新的并台
            billlistDao.updateJoinTableBytableid(changeTable.getTableid(), billlist.getGroup());
        }

        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        String outOrderid = billlist.getOutorderid();
        // For source 3 the external order is told the new table number asynchronously, using the
        // outorderid captured before the task is queued.
        if (billlist.getSource() == 3) {
            threadPoolTaskExecutor.execute(new Thread(() -> weixOrderService.changeTable(outOrderid, changeTableReq.getChangetableno())));
        }
        //判断预定台
        if (table.getFatherid() == 0) {//餐台为预订台
            // Booking notice operation 2 is sent only when the source table has no parent, naming
            // both the old and the new table numbers.
            Map<String, Object> map = new HashMap<>();
            map.put("operationtype", 2);
            map.put("billid", billlist.getBillid());
            map.put("member", billlist.getMember());
            map.put("changetable_code", changeTableReq.getChangetableno());
            map.put("table_code", changeTableReq.getTableno());
            map.put("meal_type_code", billPriceService.getPtidNow(false));
            threadPoolTaskExecutor.execute(new Thread(() -> yiDingService.operationType(map)));
        }
        // With kds set to 1, kdstype 2 goes to kdsService and kdstype 1 to iKdsService, each told
        // the bill and both tables; other types send nothing.
        if (parametersetting != null && parametersetting.getKds() == 1) {
            if (parametersetting.getKdstype() == 2) {
                kdsService.sayToKdsForChangeTable(billlist, changeTable, table);
            } else if (parametersetting.getKdstype() == 1) {
                iKdsService.changeTable(billlist, table, changeTable);
            }
        }
        //发布换台事件
        applicationContext.publishEvent(new ChangeTableEvent(this, changeTable.getTableid(), table.getTableid()));
        return resultMap;
    }

    /**
     * 描述：复制台账
     *
     * @param changeTableReq
     * @return
     */
    @Transactional
    public Map<String, Object> copyTable(CopyTableReq changeTableReq) throws JsonProcessingException {
        // Copies the whole order of an open table onto one or more target tables, leaving the
        // source bill's stored rows as they are. Each table from getTablesForCopy is checked, then
        // either gets a new bill (target not open) or has its open bill overwritten with the
        // source's fields under its own ids, and receives copies of the detail lines with new ids.
        // The reply reflects the last target handled and is an empty map when there are none. An
        // error map is an ordinary return, so targets already copied stay written.
        Billlist billlist = new Billlist();
        Billtableusing billtableusing = new Billtableusing();
        Map<String, Object> resultMap = new HashMap<>();
        Table table = new Table();
        List<Table> changeTables = new ArrayList<>();
        Userinfo userinfo = new Userinfo();

        userinfo = userinfoDao.getByEpno(changeTableReq.getEpno());
        if (userinfo == null) {
            resultMap.put("code", "0007");
            resultMap.put("msg", new HashedMap() {{
                put("Theoperatordoesnotexist!", null);
            }});
            return resultMap;
        }
        table = tableDao.getByTableno(changeTableReq.getTableno());
        if (table == null || table.getTablestatus() == 0 || table.getTablestatus() == 3 || table.getTablestatus() == 4) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {{
                put("Thetabledoesnotexistorthetableistemporarilyunavailable.", null);
            }});
            return resultMap;
        }
        if (table.getIslock() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {{
                put("{0}tableislocked,nochangeisallowed", new Object[]{changeTableReq.getTableno()});
            }});
            return resultMap;
        }
        if (table.getIsweix() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {{
                put("ThereisaWeChatpendingorderonthe{0}table,andnochangeisallowed.", new Object[]{changeTableReq.getTableno()});
            }});
            return resultMap;
        }
        if (table.getIserror() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {{
                put("The{0}tablehasbeenpaidonlineandisnotallowedtochange.", new Object[]{changeTableReq.getTableno()});
            }});
            return resultMap;
        }
        //是否占用中
        billtableusing = billtableusingDao.get(changeTableReq.getTableno());
        // Any billtableusing row for the source blocks the copy, whatever its useflag.
        if (billtableusing != null) {
            resultMap.put("code", "1906");
            resultMap.put("msg", new HashedMap() {{
                put("Tableisoccupied", null);
            }});
            return resultMap;
        }
        // getTablesForCopy receives the whole changetableno value; each table it returns is a copy
        // target.
        changeTables = tableDao.getTablesForCopy(changeTableReq.getChangetableno());
        for (Table changeTable : changeTables) {
            // Targets may be open (status 1) here, unlike in changeTable; only status 2, isweix, a
            // lock or a billtableusing row rejects one.
            if (changeTable == null || changeTable.getTablestatus() == 2 || changeTable.getIsweix() == 1 || changeTable.getIslock() == 1) {
                resultMap.put("code", "0004");
                resultMap.put("msg", new HashedMap() {{
                    put("Thetargettabledoesnotexistorthetargettableistemporarilyunavailable.", null);
                }});
                return resultMap;
            }
            billtableusing = billtableusingDao.get(changeTable.getTableno());
            if (billtableusing != null) {
                resultMap.put("code", "1906");
                resultMap.put("msg", new HashedMap() {{
                    put("Thetable{0}isoccupied!", new Object[]{changeTable.getTableno()});
                }});
                return resultMap;
            }
            Parametersetting parametersetting = cacheService.getParameterSetting();
            // The source bill is re-read on every pass, so the ids, table and counts set for the
            // previous target never leak into the next copy.
            billlist = billlistDao.getByTableId(table.getTableid());
            if (billlist == null) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Thetablehasbeenclosedandnochangeisallowed!", null);
                }});
                return resultMap;
            }

            billlist.setFatherbillid(0);
            billlist.setIscleantable(0);
            List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
            // A source with no detail lines is refused on the first pass, before anything is
            // written.
            if (billdetailedlists == null || billdetailedlists.size() == 0) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Thereisnoorderforthetable,andthewholetablecannotbecopied.", null);
                }});
                return resultMap;
            }

            // The working copy is pointed at the target table and takes its seat and service
            // settings; message and member fields are cleared so the copy starts without the
            // source's customer details.
            billlist.setTableid(changeTable.getTableid());
            billlist.setTeaflag(changeTable.getValue1());
            billlist.setServiceflag(changeTable.getValue3());
            billlist.setMessage("");
            billlist.setMemberno("");
            billlist.setMembername("");
            billlist.setMembertype("");
            switch (changeTable.getValue3()) {
                case 0:
                    billlist.setService(0D);
                    billlist.setServiceamount(0D);
                    break;
                case 1:
                    billlist.setService(changeTable.getQuotaservice());//比例
                    billlist.setServiceamount(0D);
                    break;
                case 2:
                    billlist.setService(0D);
                    billlist.setServiceamount(changeTable.getQuotaservice());//定额
                    break;
                default:
                    break;
            }

            //是否收取服务费
            if (changeTable.getValue3() != 0) {
                log.info("复制目标桌台服务费收费方式--" + (billlist.getServiceflag() == 1 ? "比例" : "定额") + "------" + changeTable.getQuotaservice());
            }

            // The copy is repriced against the target with the source lines; then print flag,
            // scheme discount, member price type and device binding are reset and the open time
            // set to now.
            billlist.setTea(changeTable.getValue1() == 0 ? 0.00 : changeTable.getTea());
            billPriceService.getBilllistNow(changeTable, billlist, billdetailedlists, null, -1, 1);
            billlist.setPrintflag(0);
            billlist.setDsid(0);
            billlist.setDstype(0);
            billlist.setMemberpricetype(0);
            billlist.setDatetime(new Date());
            billlist.setPossn(null);


            //加入当前订单的菜品,获取当前数据
            List<Billdetailedlist> Billdetailedlist = billdetailedlistDao.getByBillid(billlist.getBillid());
            // The lines are read again and passed through getDishesAfterBack; these are the
            // objects that getBilldetaileistForCopy renumbers and that are inserted.
            Billdetailedlist = billPriceService.getDishesAfterBack(Billdetailedlist);
            List<Billdetailedtmp> billdetailedtmps = new ArrayList<>();
            List<Billfreedetailed> billfreedetaileds = new ArrayList<>();
            // The sold-out list is loaded fresh per target; getBilldetaileistForCopy decrements it
            // and removes entries that sell out.
            List<Guqing> guqings = guqingDao.getAllSoldOutDishes();
            // Target that is not open (status 0, 3 or 4): a new bill with type "1" numbering. The
            // diner count is the table capacity, and the seat fee is tea times that count. For
            // example, capacity 6 at 3.00 gives 18.00.
            if (changeTable.getTablestatus() != 1) {
                billlist.setBillid(String.valueOf(billPriceService.getMaxBillid()));
                billlist.setBillno(billPriceService.getMaxBillno("1"));
                billlist.setPrintedlines(0);
                billlist.setGroup(0);
                billlist.setMember(changeTable.getContain());
                billlist.setSetmember(changeTable.getContain());
                billlist.setTeaamount(ComputeUtil.mul(billlist.getTea(), billlist.getMember()));
                //翻台人
                billlist.setFanjieepid(userinfo.getEpid());
                // The new bill row is inserted before its lines, with fanjieepid set to the
                // copying operator.
                billlistDao.insert(billlist);
                //新增bill_Detailed_list
                getBilldetaileistForCopy(Billdetailedlist, billlist, billdetailedtmps, billfreedetaileds, userinfo.getEpid(), guqings, changeTable);
                // Only lines with a count above 0 are inserted; lines with zero or negative counts
                // are dropped from the copy.
                Billdetailedlist = Billdetailedlist.stream().filter(i -> i.getCount() > 0).collect(Collectors.toList());
                billdetailedlistDao.insertForCopy(Billdetailedlist);
                //增加打印
                if (changeTableReq.getIsprint() != null && changeTableReq.getIsprint() == 1) {
                    // isprint 1 prints the copied lines as an order slip for the target table.
                    printService1.orderDishesPrint(billlist, Billdetailedlist, changeTable, "7", "47", true, "", "", null);
                }
                if (billdetailedtmps.size() > 0) {
                    billdetailedtmpDao.insertForCopy(billdetailedtmps);
                }
                if (billfreedetaileds.size() > 0) {
                    billfreedetailedDao.insertForCopy(billfreedetaileds);
                }
            } else {
                //加入目标台已有账单
                Billlist b = billlistDao.getByTableId(changeTable.getTableid());
                // Open target: the copy keeps the target bill's ids, diners and join group,
                // recomputes the seat fee for those diners, and update then overwrites the target
                // row with the rest of the source's fields.
                billlist.setBillid(b.getBillid());
                billlist.setBillno(b.getBillno());
                billlist.setPrintedlines(0);
                billlist.setMember(b.getMember());
                billlist.setSetmember(b.getSetmember());
                billlist.setTeaamount(ComputeUtil.mul(billlist.getTea(), billlist.getMember()));
                billlist.setGroup(b.getGroup());
                billlistDao.update(billlist);
                //新增bill_Detailed_list
                getBilldetaileistForCopy(Billdetailedlist, billlist, billdetailedtmps, billfreedetaileds, userinfo.getEpid(), guqings, changeTable);
                Billdetailedlist = Billdetailedlist.stream().filter(i -> i.getCount() > 0).collect(Collectors.toList());
                billdetailedlistDao.insertForCopy(Billdetailedlist);
                //增加打印
                if (changeTableReq.getIsprint() != null && changeTableReq.getIsprint() == 1) {
                    printService1.orderDishesPrint(billlist, Billdetailedlist, changeTable, "7", "47", true, "", "", null);
                }
                if (billdetailedtmps.size() > 0) {
                    billdetailedtmpDao.insertForCopy(billdetailedtmps);
                }
                if (billfreedetaileds.size() > 0) {
                    billfreedetailedDao.insertForCopy(billfreedetaileds);
                }
            }

            // Only a target that was not open before is switched to open.
            if (changeTable.getTablestatus() != 1) {
                changeTable.setTablestatus(1);
                tableDao.update(changeTable);
            }
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});

            //判断预定台
            Table finalTable = changeTable;
            Billlist finalBilllist = billlist;
            int ptid_now = billPriceService.getPtidNow(false);
            // Booking notice operation 1 is queued for each target without a parent, with the
            // diners and bill id of that target's bill.
            threadPoolTaskExecutor.execute(new Thread(() -> {
                if (finalTable.getFatherid() == 0) {//餐台为预订台
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("operationtype", 1);
                    map1.put("member", finalBilllist.getMember());
                    map1.put("billid", finalBilllist.getBillid());
                    map1.put("table_code", finalTable.getTableno());
                    map1.put("meal_type_code", ptid_now);
                    map1.put("meal_type_id", ptid_now);
                    yiDingService.operationType(map1);
                }
            }));
            // The kitchen display is told about the copied lines only for kdstype 2.
            if (parametersetting.getKds() == 1 && parametersetting.getKdstype() == 2) {
                kdsService.sayToKdsForOrderDishes(billlist, changeTable, Billdetailedlist);
            }
        }
        return resultMap;
    }


    //复制菜品明细到目标账单，并处理限量沽清
    void getBilldetaileistForCopy(List<Billdetailedlist> Billdetailedlist, Billlist billlist, List<Billdetailedtmp> billdetailedtmps, List<Billfreedetailed> billfreedetaileds, int userid, List<Guqing> guqings, Table table) {
        // Prepares copied detail lines in place for the target bill. Per line it turns gifts
        // without a buying dish and single-item discounts back into full-price lines, stamps the
        // send time and source table, charges the sold-out limits, gives the line a new
        // billdetailedid and re-points package items, tmp rows and free rows to that id. Copied
        // tmp rows go into billdetailedtmps and free rows into billfreedetaileds for the caller to
        // insert. daydone and ptid_now are read once and stamped on any dish that sells out.
        String daydone = carryOverDateService.getDate(1);
        int ptid_now = billPriceService.getPtidNow(false);
        Organizations organizations = cacheService.getOrganizations();
        for (Billdetailedlist b : Billdetailedlist) {
            boolean isadd = true;
            int packeid = 0;
            // The old id of a package head is kept so its items can be re-pointed after the head
            // is renumbered.
            if (b.getPackageflag() == 1) {
                packeid = b.getBilldetailedid();
            }
            b.setSendtime(new Date());
            // A free line not earned by another dish (byDishesId 0) becomes a normal paid line at
            // its original price, and its free row is not copied.
            if (b.getFreeflag() == 1 && b.getByDishesId() == 0) {
                b.setPrice(b.getOriginalprice());
                b.setPricea(b.getOriginalprice());
                b.setFreeflag(0);
                isadd = false;
            }
            // A single-item discount is dropped: rate back to 100, both prices back to the
            // original and the reason cleared.
            if (b.getDandiscountflag() == 1) {
                b.setDiscount(100D);
                b.setPrice(b.getOriginalprice());
                b.setPricea(b.getOriginalprice());
                b.setDandiscountflag(0);
                b.setDandiscountreason("");
            }
            b.setSourcetableno(table.getTableno());
            //更新限量销售
            if (guqings != null && guqings.size() > 0) {
                for (Guqing guqing : guqings) {
                    if (guqing.getDishesid() == b.getDishesid().intValue()) {
                        //数量够时扣减限量（不通知）
                        if (Double.valueOf(guqing.getValue()) > b.getCount()) {
                            // Only a remaining limit strictly above the copied count is reduced: 5
                            // left and 2 copied stores "3.0". An equal or smaller limit marks the
                            // dish sold out instead, so 3 left and 3 copied sells it out.
                            guqing.setValue(String.valueOf(Double.valueOf(guqing.getValue()) - b.getCount()));
                            guqingDao.update(guqing);
                        } else {
                            //改为沽清
                            guqing.setValue(String.valueOf(ptid_now));
                            // Selling out replaces the stored limit with the current ptid, sets
                            // guqingflag and type 1, stamps daydone and the message, notifies the
                            // gateway asynchronously and writes a sold-out log row.
                            guqing.setGuqingflag(1);
                            guqing.setValue2(daydone);
                            guqing.setGuqingMsg("限量销售沽清");
                            guqing.setGuqingtype(1);
                            guqingDao.update(guqing);
                            threadPoolTaskExecutor.execute(new Thread(() -> guqingService.guqingDishesSetting(PathUtil.getGatewayUrl(), b.getDishesno(), 0, organizations.getOgnno(), guqing)));
                            Guqinglog guqinglog = new Guqinglog();
                            guqinglog.setDishesid(b.getDishesid());
                            guqinglog.setDnid(guqing.getDnid());
                            guqinglog.setGuqingflag(1);
                            guqinglog.setValue(String.valueOf(ptid_now));
                            guqinglog.setWaiterepid(billlist.getWuseepid());
                            guqinglog.setTime(new Date());
                            guqinglog.setValue2(daydone);
                            guqinglog.setGuqingtype(1);
                            guqinglog.setGuqingno(guqing.getGuqingno());
                            guqinglog.setOgnid(billlist.getOgnid());
                            guqinglog.setGuqinglogid(guqing.getGuqingid());
                            guqinglog.setGuqingMsg("限量销售沽清");
                            guqinglogDao.insert(guqinglog);
                            // The entry is removed from the list being iterated and the loop
                            // breaks at once, so the for-each iterator is never advanced after the
                            // change.
                            guqings.remove(guqing);
                            break;
                        }
                    }
                }
            }
            //查询tmp的数据
            Billdetailedtmp billdetailedtmp = billdetailedtmpDao.get(b.getBilldetailedid());
            // tmp and free rows are read by the line's old id, which is why both lookups happen
            // before the id is replaced just below.
            Billfreedetailed billfreedetailed = billfreedetailedDao.get(b.getBilldetailedid());
            b.setBillid(billlist.getBillid());

            // New id from getMaxBilldetailedid; the line's billid now names the target bill, and
            // the source bill's stored rows keep their own ids.
            b.setBilldetailedid(billPriceService.getMaxBilldetailedid());
            // Every line in the list whose packageitemid equals the head's old id is switched to
            // the new id, whether it was processed before or after the head.
            if (b.getPackageflag() == 1) {
                int finalPackeid = packeid;
                Billdetailedlist.stream().filter(i -> i.getPackageitemid() == finalPackeid).forEach(o -> o.setPackageitemid(b.getBilldetailedid()));
            }
            if (billdetailedtmp != null) {
                billdetailedtmp.setBilldetailedid(b.getBilldetailedid());
                billdetailedtmps.add(billdetailedtmp);
            }
            // Copied free rows are credited to the copying user as use, waiter and grant employee,
            // and kept only while the line is still free.
            if (billfreedetailed != null) {
                billfreedetailed.setBilldetailedid(b.getBilldetailedid());
                billfreedetailed.setUseepid(userid);
                billfreedetailed.setWaiterepid(userid);
                billfreedetailed.setGrantepid(userid);
                if (isadd) {
                    billfreedetaileds.add(billfreedetailed);
                }
            }
        }
    }

    /**
     * 功能描述: 并台
     *
     * @param joinTableReq
     * @return: java.util.Map<java.lang.String, java.lang.Object>
     */
    @Transactional
    public Map<String, Object> joinTable(JoinTableReq joinTableReq, String webUrl, String gatewayUrl) throws JsonProcessingException {
        // Creates (type 0) or changes (type 1) a join group, which links the bills of several open
        // tables by a common group number without merging their orders. A new group needs at least
        // two tables, none already grouped, and takes the next number from getJoinTableGroupno; a
        // change with fewer than two tables dissolves the group, otherwise it clears the group's
        // links and assigns the listed tables the same number. Any other type passes the checks
        // and returns success without writing.
        Map<String, Object> resultMap = new HashMap<>();
        Map<String, Object> map = new HashMap<>();
        Table table = new Table();
        List<Table> joinTableList = new ArrayList<>();
        List<Integer> tableList = new ArrayList<>();
        Userinfo userinfo = new Userinfo();
        userinfo = userinfoDao.getByEpno(joinTableReq.getEpno());
        if (userinfo == null) {
            resultMap.put("code", "0007");
            resultMap.put("msg", new HashedMap() {{
                put("Theoperatordoesnotexist!", null);
            }});
            return resultMap;
        }

        //新增并台至少需要两个台
        if (joinTableReq.getJointableidlist() == null || (joinTableReq.getJointableidlist().size() == 0 && joinTableReq.getType() == 0) || (joinTableReq.getJointableidlist().size() == 1 && joinTableReq.getType() == 0)) {
            // For type 0 a null, empty or single-entry list is refused with code 0015.
            resultMap.put("code", "0015");
            resultMap.put("msg", new HashedMap() {{
                put("Atleasttwotablesforjointtable", null);
            }});
            return resultMap;
        }

        //修改并台时台数不足两个，则取消该组
        if (joinTableReq.getJointableidlist() == null || (joinTableReq.getJointableidlist().size() == 0 && joinTableReq.getType() == 1) || (joinTableReq.getJointableidlist().size() == 1 && joinTableReq.getType() == 1)) {
            // For type 1 with fewer than two tables, the group's bills are cleared through
            // cleanBillidForJoinTable and the call succeeds.
            List<Billlist> billlists = billlistDao.getJoinTableBill(joinTableReq.getGroupno());
            if (billlists != null && billlists.size() > 0) {
                billlistDao.cleanBillidForJoinTable(billlists);
                billlistDao.cleanBillidForJoinTable(billlists);
            }
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            return resultMap;
        }

        //校验并台餐台
        joinTableList = tableDao.isJoinTablenew(joinTableReq.getJointableidlist());
        // isJoinTablenew must return one table per requested number; a shorter list means some
        // number did not qualify.
        if (joinTableList.size() != joinTableReq.getJointableidlist().size()) {
            resultMap.put("code", "0004");
            resultMap.put("msg", new HashedMap() {{
                put("Thetargettabledoesnotexistorthetargettableistemporarilyunavailable.", null);
            }});
            return resultMap;
        }
        // Every table to join must be open: status 0, 3 or 4 is refused.
        for (Table joinTable : joinTableList) {
            if (joinTable == null || joinTable.getTablestatus() == 0 || joinTable.getTablestatus() == 3 || joinTable.getTablestatus() == 4) {
                resultMap.put("code", "0004");
                resultMap.put("msg", new HashedMap() {{
                    put("Thetargettabledoesnotexistorthetargettableistemporarilyunavailable.", null);
                }});
                return resultMap;
            }
        }

        if (joinTableReq.getType() == 0) {
            tableList = tableDao.isJoineTableExist(joinTableReq.getJointableidlist());
            // For a new group, isJoineTableExist reports groups already on the tables; when 0 is
            // among the results one entry is dropped, and any entry left means a table is already
            // joined.
            if (tableList.contains(0)) {
                tableList.remove(0);
            }

            if (tableList != null && tableList.size() > 0) {
                resultMap.put("code", "0013");
                resultMap.put("msg", new HashedMap() {{
                    put("Thereisajointgrouponthejointtable!", null);
                }});
                return resultMap;
            }

            //添加并台
            List<Integer> integerList = tableDao.getTableidsByTableno(joinTableReq.getJointableidlist());
            // The tables are resolved to ids and all stamped with the fresh group number in one
            // update.
            map.put("groupno", billlistService.getJoinTableGroupno());
            map.put("list", integerList);
            billlistDao.updateJoinTableStatus(map);
        } else if (joinTableReq.getType() == 1) {
            //更改并台
            //先对变更的数据做判断
            tableList = tableDao.isJoineTableExist(joinTableReq.getJointableidlist());

            // For a change, after one entry is dropped when 0 is present, at most one entry may
            // remain, which is the group being edited.
            if (tableList != null && tableList.size() > 1 && tableList.contains(0)) {
                tableList.remove(0);
            }

            if (tableList != null && tableList.size() > 1) {
                resultMap.put("code", "0013");
                resultMap.put("msg", new HashedMap() {{
                    put("Thereisajointgrouponthejointtable!", null);
                }});
                return resultMap;
            }
            //判断当前群组是否存在
            List<Billlist> billlists = billlistDao.getJoinTableBill(joinTableReq.getGroupno());
            // The group to change must still have bills, otherwise code 0014.
            if (billlists == null || billlists.size() <= 0) {
                resultMap.put("code", "0014");
                resultMap.put("msg", new HashedMap() {{
                    put("Themodifiedgroupnumberdoesnotexist!", null);
                }});
                return resultMap;
            }
            // Old links are cleared first, so tables left out of the new list drop out of the
            // group.
            billlistDao.cleanBillidForJoinTable(billlists);
            //添加并台
            map.put("groupno", joinTableReq.getGroupno());
            List<Integer> integerList = tableDao.getTableidsByTableno(joinTableReq.getJointableidlist());
            map.put("list", integerList);
            billlistDao.updateJoinTableStatus(map);
        }
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resultMap;
    }

    /**
     * Returns the lines of the bill currently on the table that still need attention before
     * checkout: weighed dishes not yet weighed (isnoweighing 1 and czcount 0) and any line priced
     * 0. Lines are gathered as single dishes first, then each package head sorted by dish id
     * followed by its items. A table without a bill gives an empty list.
     */
    public List<AlreadyDishesBean> getAlreadyDishes(Billlist billlist, Table table, MergeTableReq mergeTableReq) {
        //检测已点商品
        billdetailedlistDao.getByBillid(billlist.getBillid());
        List<AlreadyDishesBean> resultAlready = new ArrayList<>();
        List<AlreadyDishesBean> orderDishesList = new ArrayList<>();
        Billlist newbilllist = billlistDao.getByTableId(table.getTableid());
        List<AlreadyDishesBean> newbilldetailedlists = new ArrayList<>();
        List<AlreadyDishesBean> newbilldetailedlists1 = new ArrayList<>();
        List<AlreadyDishesBean> newbilldetailedlists2 = new ArrayList<>();
        List<AlreadyDishesBean> newbilldetailedlists3 = new ArrayList<>();
        int dishescount = 0;
        //存在
        if (newbilllist != null) {
            //获取已点菜品详情列表 先把单品查出来
            newbilldetailedlists.addAll(billdetailedlistDao.getOrderDishesByBillidForCheckOut(newbilllist.getBillid(), mergeTableReq.getTableno()));

            //取套餐明细
            newbilldetailedlists1.addAll(billdetailedlistDao.getOrderPackDishesByBillidForCheckOut(newbilllist.getBillid(), mergeTableReq.getTableno()));
            //先把所有的套餐主列表都查出来
            for (AlreadyDishesBean billdetailedlist : newbilldetailedlists1) {
                // Only package heads (packageflag 1) seed the ordered list; their items are
                // attached in the loop below.
                if (billdetailedlist.getPackageflag() == 1) {
                    newbilldetailedlists2.add(billdetailedlist);
                }
            }
            //然后再按照菜品id排序
            Collections.sort(newbilldetailedlists2, new Comparator<AlreadyDishesBean>() {
                @Override
                public int compare(AlreadyDishesBean o1, AlreadyDishesBean o2) {
                    return o1.getDishesid().compareTo(o2.getDishesid());
                }
            });
            // Each head is followed by the items whose packageitemid equals its billdetailedid;
            // those items take the head's waiter name.
            for (AlreadyDishesBean model : newbilldetailedlists2) {
                newbilldetailedlists3.add(model);
                for (AlreadyDishesBean billdetailedlist1 : newbilldetailedlists1) {
                    if (Objects.equals(billdetailedlist1.getPackageitemid(), model.getBilldetailedid())) {
                        //补充下单人
                        billdetailedlist1.setWaiterepname(model.getWaiterepname());
                        newbilldetailedlists3.add(billdetailedlist1);
                    }
                }
            }
            newbilldetailedlists.addAll(newbilldetailedlists3);

            orderDishesList.addAll(newbilldetailedlists);
            if (orderDishesList == null || orderDishesList.size() == 0) {
            } else {
                Userinfo sendUser = new Userinfo();
                sendUser = userinfoDao.get(orderDishesList.get(0).getUseepid());
            }
            for (AlreadyDishesBean ad : orderDishesList) {
                //加入小份叫法
                String dishesName = ad.getDishesname();
                // A dish with more than one price on its menu gets the dictionary name for its
                // dnid appended after a slash, such as "Fish/Large".
                List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(ad.getDishesid(), ad.getMenuid());
                if (menudishesprice.size() > 1) {
                    Dictionary dictionary = dictionaryDao.get(ad.getDnid());
                    dishesName = dishesName + "/" + dictionary.getDnname();
                }
                ad.setDishesname(dishesName);
                //统计已点份数
                dishescount += ad.getCount();
                //退菜时状态时间取催菜时间
                if (ad.getCount() < 0 && ad.getHurrytime().getTime() > ad.getDetailstatustime().getTime()) {
                    // A line with a negative count whose hurry time is later than its status time
                    // shows the hurry time instead.
                    ad.setDetailstatustime(ad.getHurrytime());
                }
            }
            if (orderDishesList != null && orderDishesList.size() > 0) {
                //筛选未称重的称重菜及单价为0的菜品
                for (AlreadyDishesBean alreadyDishesBean : orderDishesList) {
                    // && binds tighter than ||, so a line qualifies when it is an unweighed
                    // weighed dish or, independently, when its price is 0.
                    if (alreadyDishesBean.getIsnoweighing() == 1 && alreadyDishesBean.getCzcount() == 0
                            || alreadyDishesBean.getPrice() == 0) {
                        resultAlready.add(alreadyDishesBean);
                    }
                }
            }
        }
        return resultAlready;
    }

    /**
     * 功能描述: 合台
     */
    @Transactional
    public Map<String, Object> mergeTable(MergeTableReq mergeTableReq, String webUrl, String gatewayUrl, int type) throws JsonProcessingException {
        // Merges the bills of other open tables into the bill of the requested main table. After
        // the operator, main-table, occupancy and meal-standard checks, each merged bill adds its
        // diners, tables and message to the main bill, is logged, backed up to the invalid-data
        // tables, has its lines moved onto the main bill and is deleted. The main bill is then
        // repriced and reset, the main table stays open and the merged tables turn dirty or clean.
        // type 1 requires the main bill to be in a join group, dissolves that group and ends with
        // group 0.
        List<Billlist> billlistList = new ArrayList<>();
        Billlist billlist = new Billlist();
        Billtableusing billtableusing = new Billtableusing();
        Map<String, Object> resultMap = new HashMap<>();
        Table table = new Table();
        List<Table> mergeTableList = new ArrayList<>();
        Userinfo userinfo = new Userinfo();
        userinfo = userinfoDao.getByEpno(mergeTableReq.getEpno());
        if (userinfo == null) {
            resultMap.put("code", "0007");
            resultMap.put("msg", new HashedMap() {{
                put("Theoperatordoesnotexist!", null);
            }});
            return resultMap;
        }

        table = tableDao.getByTableno(mergeTableReq.getTableno());
        Table finalTable = table;
        if (table == null || table.getTablestatus() == 0 || table.getTablestatus() == 3 || table.getTablestatus() == 4) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {{
                put("Thetabledoesnotexistorthetableistemporarilyunavailable.", null);
            }});
            return resultMap;
        }
        if (table.getIslock() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {{
                put("{0}tableislocked,nojointisallowed", new Object[]{finalTable.getTableno()});
            }});
            return resultMap;
        }
        if (table.getIsweix() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {{
                put("ThereisaWeChatpendingorderonthe{0}table,andjointtableisnotallowed.", new Object[]{finalTable.getTableno()});
            }});
            return resultMap;
        }
        if (table.getIserror() == 1) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {{
                put("The{0}tablehasbeenpaidonline,andjointtableisnotallowed.", new Object[]{finalTable.getTableno()});
            }});
            return resultMap;
        }

        // The main table must have a bill; its billid receives all moved lines.
        billlist = billlistDao.getByTableId(table.getTableid());
        if (billlist == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thetargettablehasbeenclosedandnomargingtableisallowed!", null);
            }});
            return resultMap;
        }

        //并台时判断是否占用
        billtableusing = billtableusingDao.get(mergeTableReq.getTableno());
        // With type 1 the main table may already have a billtableusing row; otherwise any row
        // there refuses the merge.
        if (type != 1 && billtableusing != null) {
            resultMap.put("code", "1906");
            resultMap.put("msg", new HashedMap() {{
                put("Tableisoccupied", null);
            }});
            return resultMap;
        }

        mergeTableList = tableDao.isMergeTableExist(mergeTableReq.getMergetablenolist());
        // isMergeTableExist must return one table per requested number.
        if (mergeTableList.size() != mergeTableReq.getMergetablenolist().size()) {
            resultMap.put("code", "0004");
            resultMap.put("msg", new HashedMap() {{
                put("Thetargettabledoesnotexistorthetargettableistemporarilyunavailable.", null);
            }});
            return resultMap;
        }
        // The main bill's meal mark id is that of its first member row, or 0 without members; any
        // member row with payflag 1 on either side blocks the merge.
        int tableMealmarkid = 0;
        List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getAllByBillid(billlist.getBillid());
        if (billdetailedMemberList != null && billdetailedMemberList.size() > 0) {
            List<BilldetailedMember> billdetailedMemberList1 = billdetailedMemberList.stream().filter(bt -> bt.getPayflag() == 1).collect(Collectors.toList());
            if (billdetailedMemberList1 != null && billdetailedMemberList1.size() > 0) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("The{0}tablehasbeencheckedoutandaddeddishes,andjointtableisnotallowed!", new Object[]{finalTable.getTableno()});
                }});
                return resultMap;
            }
            tableMealmarkid = billdetailedMemberList.get(0).getMealmarkid();
        }

        // Each merge table must be open, unlocked, free of isweix and iserror, and must have a
        // bill.
        for (Table mergeTable : mergeTableList) {
            if (mergeTable == null || mergeTable.getTablestatus() == 0 || mergeTable.getTablestatus() == 3 || mergeTable.getTablestatus() == 4) {
                resultMap.put("code", "0004");
                resultMap.put("msg", new HashedMap() {{
                    put("Thetargettabledoesnotexistorthetargettableistemporarilyunavailable.", null);
                }});
                return resultMap;
            }
            if (mergeTable.getIslock() == 1) {
                resultMap.put("code", "0002");
                resultMap.put("msg", new HashedMap() {{
                    put("The{0}tableislockedandjointtableisnotallowed!", new Object[]{mergeTable.getTableno()});
                }});
                return resultMap;
            }
            if (mergeTable.getIsweix() == 1) {
                resultMap.put("code", "0002");
                resultMap.put("msg", new HashedMap() {{
                    put("ThereisaWeChatpendingorderonthe{0}table,andjointtableisnotallowed!", new Object[]{mergeTable.getTableno()});
                }});
                return resultMap;
            }
            if (mergeTable.getIserror() == 1) {
                resultMap.put("code", "0002");
                resultMap.put("msg", new HashedMap() {{
                    put("The{0}tablehasbeenpaidonlineandjointtableisnotallowed!", new Object[]{mergeTable.getTableno()});
                }});
                return resultMap;
            }
            Billlist mergeBilllist = billlistDao.getByTableId(mergeTable.getTableid());
            if (mergeBilllist == null) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("The{0}tablehasbeencheckedoutandjointtableisnotallowed!", new Object[]{mergeTable.getTableno()});
                }});
                return resultMap;
            }

            //查询餐标是否已经使用
            List<BilldetailedMember> mergeBilldetailedMemberList = billdetailedMemberDao.getAllByBillid(mergeBilllist.getBillid());
            if (mergeBilldetailedMemberList != null && mergeBilldetailedMemberList.size() > 0) {
                List<BilldetailedMember> mergeBilldetailedMemberList1 = mergeBilldetailedMemberList.stream().filter(bt -> bt.getPayflag() == 1).collect(Collectors.toList());
                if (mergeBilldetailedMemberList1 != null && mergeBilldetailedMemberList1.size() > 0) {
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap() {{
                        put("The{0}tablehasbeencheckedoutandaddeddishes,andjointtableisnotallowed!", new Object[]{mergeTable.getTableno()});
                    }});
                    return resultMap;
                }
                // A merged bill with members must share the main bill's meal mark id; one without
                // members is accepted only when the main id is 0. So main 7 with merged 9 is
                // refused, and main 0 with a merged bill lacking members passes.
                if (tableMealmarkid != mergeBilldetailedMemberList.get(0).getMealmarkid()) {
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap() {{
                        put("The{0}tablemealstandardisinconsistentwiththe{1}tableandjointtableisnotallowed!", new Object[]{mergeTable.getTableno(), finalTable.getTableno()});
                    }});
                    return resultMap;
                }
            } else if (tableMealmarkid != 0) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("The{0}tablemealstandardisinconsistentwiththe{1}tableandjointtableisnotallowed!", new Object[]{mergeTable.getTableno(), finalTable.getTableno()});
                }});
                return resultMap;
            }
            // Nothing is written while the merge tables are checked, so any refusal up to here
            // leaves every bill untouched.
            billlistList.add(mergeBilllist);

        }

        if (billlistList == null || billlistList.size() == 0) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thetablehasbeenclosedandopenisnotallowed!", null);
            }});
            return resultMap;
        }

        // With type 1 every occupied merge table is named in the message, separated by spaces;
        // other types only count them.
        if (type == 1) {
            List<String> strings = billtableusingDao.getTableNoByTablenoList(mergeTableList);
            if (strings != null && strings.size() > 0) {
                String msg = "";
                for (String s : strings) {
                    msg += (s + " ");
                }
                resultMap.put("code", "1906");
                String finalMsg = msg;
                resultMap.put("msg", new HashedMap() {{
                    put("Inthejointtabkegroup:{0}isalreadyoccupied", new Object[]{finalMsg});
                }});
                return resultMap;
            }
        } else {
            int flag = billtableusingDao.getByTablenoList(mergeTableList);
            if (flag > 0) {
                resultMap.put("code", "1906");
                resultMap.put("msg", new HashedMap() {{
                    put("Tableisoccupied", null);
                }});
                return resultMap;
            }
        }

        Parametersetting parametersetting = cacheService.getParameterSetting();

        int member = 0;
        int setmember = 0;
        int tables = 0;
        String billMessage = "";
        List<Table> tableListnew = new ArrayList<>();
        // type 1: the main bill must be in a join group, whose bills all lose their join link
        // before merging.
        if (type == 1) {
            //修改并台的
            if (billlist.getGroup() == 0) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Thejointtablegroupdoesnotexist!", null);
                }});
                return resultMap;
            }
            List<Billlist> billlists = billlistDao.getJoinTableBill(billlist.getGroup());
            if (billlists != null && billlists.size() > 0) {
                billlistDao.cleanBillidForJoinTable(billlists);
            }
        } else {
            //取并台组的并台逻辑
            Map<String, Object> LTmap = new HashMap<>();
            boolean isgroup = false;
            int groupno = billlist.getGroup();
            if (billlist.getGroup() != 0) {
                //这个台就是并台的主台
                groupno = billlist.getGroup();
                isgroup = true;
            }

            // For tables already in join groups, this collects the ids of their groups' other
            // tables that are not part of this merge, and the group number to keep.
            List<Integer> integerList = new ArrayList<>();
            List<Integer> cleanList = new ArrayList<>();
            tableListnew = tableDao.getTableByTableno(mergeTableReq.getMergetablenolist());

            tableListnew.add(table);
            for (Table s : tableListnew) {
                Billlist billlist1 = billlistDao.getByTableId(s.getTableid());
                if (billlist1.getGroup() != 0) {
                    //存在并台
                    //判断是否当前group最小,如是最小，则是主并台
                    if (groupno > billlist1.getGroup() && isgroup) {
                        // When the main table is grouped, groupno ends as the smallest group
                        // number among the listed tables' bills; main in group 8 and another table
                        // in group 5 gives 5.
                        groupno = billlist1.getGroup();
                    }

                    cleanList.add(s.getTableid());
                    List<Integer> integers = billlistDao.getJoinTableBygroup(billlist1.getGroup());
                    for (Table ta : tableListnew) {
                        for (Integer i : integers) {
                            if (Objects.equals(ta.getTableid(), i)) {
                                // The loop variable is an Integer, so remove takes it by value;
                                // the break stops the inner for-each right after the list changes.
                                integers.remove(i);
                                break;
                            }
                        }
                    }
                    //找出并台中的加入 其它组内的 table_id
                    for (int i : integers) {
                        // Each id is collected once, so a table reached through several groups
                        // appears once.
                        if (!integerList.contains(i)) {
                            integerList.add(i);
                        }

                    }
                }
            }
            LTmap.put("groupno", groupno);
            LTmap.put("list", integerList);
        }


        billPriceService.getPtidNow(true);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Integer> pzkds_map = new HashMap<>();
        // For each merged bill, in list order: record its table's area under its billno for the
        // kitchen notice, add its counts and message, write a type-2 event row naming both bills,
        // back it up, move its lines, notify external services and delete it.
        for (Billlist bill : billlistList) {
            Table t = new Table();
            t = tableDao.get(bill.getTableid());
            pzkds_map.put(bill.getBillno(), t.getBlid());

            // Totals start at 0 and the main bill's own counts are added after the loop; merged
            // bills with 2 and 3 diners onto a main bill with 4 give member 9.
            member += bill.getMember();
            setmember += bill.getSetmember();
            tables += bill.getTables();
            billMessage += (bill.getMessage() == null ? "" : bill.getMessage());

            Billeventtlog billeventtlog = new Billeventtlog();
            billeventtlog.setOgnid(table.getOgnid());
            billeventtlog.setBcltype("并台");
            billeventtlog.setBcltypeid(2);
            billeventtlog.setBillid(billlist.getBillid());
            billeventtlog.setBillid2(bill.getBillid());
            billeventtlog.setUseepid(userinfo.getEpid());
            billeventtlog.setBcltime(new Date());
            billeventtlog.setTableid(billlist.getTableid());
            //设置前台号id
            billeventtlog.setSourcetableid(bill.getTableid());
            //需要判断是否前台出单
            if ((bill.getPrintedlines() > 0 && bill.getPretime() != null) || (billlist.getPrintedlines() > 0 && billlist.getPretime() != null)) {
                // preflag 2 when either bill has printed lines and a pretime; each pretime is
                // recorded only when present.
                billeventtlog.setPreflag(2);
                billeventtlog.setSourcepretime(bill.getPretime() != null ? simpleDateFormat.format(bill.getPretime()) : null);
                billeventtlog.setTargetpretime(billlist.getPretime() != null ? simpleDateFormat.format(billlist.getPretime()) : null);
            } else {
                billeventtlog.setPreflag(1);
            }
            billeventtlogDao.insert(billeventtlog);
            //由该台的点菜列表 设置成合台的点菜列表
            //先get出billdetailedlists
            List<Billdetailedlist> billdetailedlists1 = new ArrayList<>();
            billdetailedlists1 = billdetailedlistDao.getByBillid(bill.getBillid());
            //备份到表
            billlistDao.moveToInvalidData(bill);
            // The bill and, when it has any, its lines are copied to the invalid-data tables
            // before any line is moved or deleted below.
            if (billdetailedlists1 != null && billdetailedlists1.size() > 0) {
                billdetailedlistDao.moveToInvalidData(bill.getBillid());

            }


            //更换餐标上的账单id
            Map<String, Object> mergeMember = new HashMap<>();
            // The lines were read before the backup, so this loop works on that earlier read.
            for (Billdetailedlist billdetailedlist : billdetailedlists1) {
                // A meal-standard line is folded into the main bill's first meal-standard line:
                // its members are re-pointed there, that line's price and pricea grow by member
                // count times price, and the merged line itself is deleted.
                if (billdetailedlist.getMealmark() == 1) {
                    List<BilldetailedMember> billdetailedMembers = billdetailedMemberDao.getByBill(billdetailedlist);
                    if (billdetailedMembers != null && billdetailedMembers.size() > 0) {
                        mergeMember.put("billid", billdetailedlist.getBillid());
                        mergeMember.put("billdetailedid", billdetailedlist.getBilldetailedid());
                        mergeMember.put("tobillid", billlist.getBillid());
                        mergeMember.put("totableid", billlist.getTableid());
                        List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
                        if (billdetailedlists != null && billdetailedlists.size() > 0) {
                            billdetailedlists = billdetailedlists.stream().filter(i -> i.getMealmark() == 1).collect(Collectors.toList());
                            if (billdetailedlists != null && billdetailedlists.size() > 0) {
                                mergeMember.put("tobilldetailedid", billdetailedlists.get(0).getBilldetailedid());
                                // Members 2 at 88.0 and 1 at 58.0 add 234.0 to the main line's
                                // price; pricea grows the same way from each member's pricea.
                                billdetailedlists.get(0).setPrice(ComputeUtil.add(billdetailedlists.get(0).getPrice(), (billdetailedMembers.stream().mapToDouble(i -> (ComputeUtil.mul(i.getMembernum(), i.getPrice()))).sum())));
                                billdetailedlists.get(0).setPricea(ComputeUtil.add(billdetailedlists.get(0).getPricea(), (billdetailedMembers.stream().mapToDouble(i -> (ComputeUtil.mul(i.getMembernum(), i.getPricea()))).sum())));
                                billdetailedlistDao.update(billdetailedlists.get(0));
                                Map<String, Object> mergeDishes = new HashMap<>();
                                mergeDishes.put("billid", billdetailedlist.getBillid());
                                mergeDishes.put("tobillid", billlist.getBillid());
                                mergeDishes.put("tobilldetailedid", billdetailedlists.get(0).getBilldetailedid());
                                // mergeTableForUpdate is given the source bill, the target bill
                                // and the target line id.
                                billdetailedlistDao.mergeTableForUpdate(mergeDishes);
                            }

                        }

                        // Member rows are re-pointed even when the main bill has no meal-standard
                        // line; tobilldetailedid is then absent from the map.
                        billdetailedMemberDao.mergeTableForUpdate(mergeMember);
                    }
                    // The merged meal-standard line is deleted whether or not it had members.
                    billdetailedlistDao.deleteByBilldetailedid(billdetailedlist.getBilldetailedid());
                } else if (billdetailedlist.getMealmark() == 0) {
                    // An ordinary line moves to the main bill, recording its source bill id and
                    // table number; a line with expandflag 1 loses its single discount (rate 100,
                    // reason cleared).
                    billdetailedlist.setSourcebillid(billdetailedlist.getBillid());
                    billdetailedlist.setSourcetableno(t.getTableno());
                    billdetailedlist.setBillid(billlist.getBillid());
                    if (billdetailedlist.getExpandflag() == 1) {
                        billdetailedlist.setDandiscountflag(0);
                        billdetailedlist.setDandiscountreason("");
                        billdetailedlist.setExpandflag(0);
                        billdetailedlist.setDiscount(100D);
                    }
                    billdetailedlistDao.update(billdetailedlist);
                }
            }

            //重新计算优惠金额
            if (bill.getDsid() != 0) {
                // When the merged bill had a scheme, its discountable amount is recomputed and
                // subtracted from its candisamount; with type 0 getBillDiscountAmount also writes
                // rate 100 onto the matched lines.
                Map<String, Double> map1 = new HashMap<>();
                map1 = getBillDiscountAmount(bill.getDsid(), bill, billdetailedlists1, 0);
                double candiscountAmount = map1.get("candiscountAmount");
                //最新优惠金额 = 优惠金额 - 能打折的所有优惠
                bill.setCandisamount(bill.getCandisamount() - candiscountAmount);
            }
            bill.setConsume(bill.getConsume());
            //判断微信订单
            if (bill.getSource() == 3) {
                String outOrderid = String.valueOf(bill.getOutorderid());
                String tableNo = t.getTableno();
                String mergeTableno = table.getTableno();
                int tableid = table.getTableid();
                threadPoolTaskExecutor.execute(new Thread(() -> weixOrderService.mergeTable(outOrderid, tableNo, mergeTableno, tableid)));
            }
            // The kitchen display is told both of a table change and of a bill merge,
            // synchronously inside the loop.
            kdsService.sayToKdsForChangeTable(bill, table, t);
            kdsService.sayToKdsForMergeTable(String.valueOf(bill.getBillid()), String.valueOf(billlist.getBillid()), t);
            // The merged bill row is deleted from the live table after the backup.
            billlistDao.deleteByBillId(bill.getBillid());
            // Booking notice operation 3 for each merged table without a parent, skipping the main
            // table itself.
            if (t.getFatherid() == 0 && !t.getTableno().equals(table.getTableno())) {
                Map<String, Object> map1 = new HashMap<>();
                map1.put("operationtype", 3);
                map1.put("billid", bill.getBillid());
                map1.put("mergetable_code", t.getTableno());
                map1.put("member", bill.getMember());
                map1.put("meal_type_code", billPriceService.getPtidNow(false));
                threadPoolTaskExecutor.execute(new Thread(() -> yiDingService.operationType(map1)));
            }
        }

        member += billlist.getMember();
        billlist.setMember(member);
        billlist.setSetmember(billlist.getSetmember() + setmember);
        billlist.setTables(billlist.getTables() + tables);
        billlist.setMessage((billlist.getMessage() == null ? "" : billlist.getMessage()) + billMessage);
        // Combined messages longer than 255 characters are cut to the first 200.
        if (billlist.getMessage().length() > 255) {
            billlist.setMessage(billlist.getMessage().substring(0, 200));
        }

        //重新计算合台后账单价格
        billlist = billPriceService.getBilllistNow(table, billlist, billdetailedlistDao.getByBillid(billlist.getBillid()), billlist.getMember(), -1, 1);

        // After repricing with the summed diners, scheme discount, expansion ids, member price
        // type and print flag are reset and member is set again to the total.
        billlist.setPrintflag(0);
        billlist.setDsid(0);
        billlist.setDstype(0);
        billlist.setExpandid("");
        billlist.setMember(member);
        billlist.setExpandtempletid("");
        billlist.setMemberpricetype(0);
        // type 1 leaves the bill outside any join group.
        if (type == 1) {
            billlist.setGroup(0);
        }
        billlistDao.update(billlist);

        if (billlist.getSource() == 1) {//关单
            String billid = billlist.getBillid();
            threadPoolTaskExecutor.execute(new Thread(() -> saulPayService.deleteOrder(billid, "0")));
        }

        //主台保持开台状态
        table.setTablestatus(1);
        // The main table is set to status 1 even if it was 2 before.
        tableDao.update(table);

        // value10 1 leaves every merged table dirty (4), otherwise clean (0).
        if (parametersetting != null) {
            if (parametersetting.getValue10() == 1) {
                for (Table merge : mergeTableList) {
                    merge.setTablestatus(4);
                    tableDao.update(merge);
                }
            } else {
                for (Table merge : mergeTableList) {
                    merge.setTablestatus(0);
                    tableDao.update(merge);
                }
            }
        } else {
            for (Table merge : mergeTableList) {
                merge.setTablestatus(0);
                tableDao.update(merge);
            }
        }

        if (mergeTableReq.getIsplot() == 1) {
            //并台通知打印
            try {
                printService.setMergeTablePrinterinfo(mergeTableList, table, userinfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cloud upload is queued for every merge, after the table writes have been issued.
        threadPoolTaskExecutor.execute(new Thread(() -> dataToCloudService.uploadDataForCheckOut(false)));
        if (billlist.getSource() == 3) {
            String outorderid = billlist.getOutorderid();
            threadPoolTaskExecutor.execute(new Thread(() -> weixOrderService.updateWeixOrder(outorderid, null, null, 2)));
        }
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});

        // kdstype 1 receives the billno-to-area map collected in the loop.
        if (parametersetting != null && parametersetting.getKds() == 1 && parametersetting.getKdstype() == 1) {
            iKdsService.mergeTable(pzkds_map, billlist, table);
        }
        return resultMap;
    }

    @Override
    @Transactional
    public Map<String, Object> cancleTable(CancleTableReq cancleTableReq, String webUrl, String gatewayUrl) {
        // Cancels an open table whose bill has no ordered lines (a meal-standard bill may still
        // have its standard lines) and printedlines 0. The bill is backed up to the invalid-data
        // tables, the table set by the dirty-table setting, a type-3 event logged, and member
        // rows, lines and the bill deleted; a join group left with one table is dissolved. Shared
        // tables may then be reset, and booking and invalid-order notices follow.
        Billlist billlist = new Billlist();
        Billtableusing billtableusing = new Billtableusing();
        Map<String, Object> resultMap = new HashMap<>();
        Table table = new Table();
        Userinfo userinfo = new Userinfo();
        userinfo = userinfoDao.getByEpno(cancleTableReq.getEpno());
        if (userinfo == null) {
            resultMap.put("code", "0007");
            resultMap.put("msg", new HashedMap() {{
                put("Theoperatordoesnotexist!", null);
            }});
            return resultMap;
        }

        table = tableDao.getByTableno(cancleTableReq.getTableno());
        // Tables in status 0, 2 or 3 cannot be cancelled.
        if (table == null || table.getTablestatus() == 0 || table.getTablestatus() == 2 || table.getTablestatus() == 3) {
            resultMap.put("code", "0005");
            resultMap.put("msg", new HashedMap() {{
                put("Thetablehasnotbeenopenedorhasbeenorderedorthereisalreadyapre-settlementrecord.Itisnotallowedtowithdrawthetable!", null);
            }});
            return resultMap;
        }

        //是否占用中
        billtableusing = billtableusingDao.get(cancleTableReq.getTableno());
        if (billtableusing != null && billtableusing.getUseflag() == 1) {
            resultMap.put("code", "1906");
            resultMap.put("msg", new HashedMap() {{
                put("Tableisoccupied", null);
            }});
            return resultMap;
        }

        Parametersetting parametersetting = cacheService.getParameterSetting();
        billlist = billlistDao.getByTableId(table.getTableid());
        if (billlist == null) {
            resultMap.put("code", "0005");
            resultMap.put("msg", new HashedMap() {{
                put("Thetablehasnotbeenopenedorhasbeenorderedorthereisalreadyapre-settlementrecord.Itisnotallowedtowithdrawthetable!", null);
            }});
            return resultMap;
        }
        List<Billdetailedlist> billdetailedlist = new ArrayList<>();
        billdetailedlist = billdetailedlistDao.getByBillid(billlist.getBillid());
        // A bill with lines can only be cancelled when mealmarkflag is 1; a bill with printedlines
        // above 0 never can.
        if ((billlist.getMealmarkflag() != 1 && billdetailedlist.size() != 0) || billlist.getPrintedlines() > 0) {
            resultMap.put("code", "0005");
            resultMap.put("msg", new HashedMap() {{
                put("Thetablehasnotbeenopenedorhasbeenorderedorthereisalreadyapre-settlementrecord.Itisnotallowedtowithdrawthetable!", null);
            }});
            return resultMap;
        }

        //账单作废
        billlistDao.moveToInvalidData(billlist);

        // value10 1 gives status 4. Otherwise a pay-first table without a parent that still has
        // unpaid bills stays at 1, and anything else becomes 0.
        if (parametersetting != null) {
            if (parametersetting.getValue10() == 1) {
                table.setTablestatus(4);
                tableDao.update(table);
            } else {
                if (table.getFatherid() == 0 && parametersetting.getChoosepayment() == 1 && billlistDao.getUnPayBillCountByTableid(table.getTableid()) > 0) {
                    table.setTablestatus(1);
                } else {
                    table.setTablestatus(0);
                }
                tableDao.update(table);
            }
        } else {
            table.setTablestatus(0);
            tableDao.update(table);
        }

        //写bill_event_log
        Billeventtlog billeventtlog = new Billeventtlog();
        billeventtlog.setOgnid(table.getOgnid());
        billeventtlog.setBcltype("撤台");
        billeventtlog.setBcltypeid(3);
        billeventtlog.setBillid(billlist.getBillid());
        billeventtlog.setUseepid(userinfo.getEpid());
        billeventtlog.setBcltime(new Date());
        // The event row gets tableid 0, and the cancelled table goes into sourcetableid.
        billeventtlog.setTableid(0);
        //设置前台号id
        billeventtlog.setSourcetableid(table.getTableid());
        billeventtlogDao.insert(billeventtlog);
        threadPoolTaskExecutor.execute(new Thread(() -> dataToCloudService.uploadDataForCheckOut(false)));

        // Deletion order is member rows, lines, then the bill; the backup above was taken first.
        billdetailedMemberDao.deleteByBillid(billlist.getBillid());
        //删除该台相关的消费
        billdetailedlistDao.deleteByBillid(billlist.getBillid());
        //删除该账单
        billlistDao.deleteByBillId(billlist.getBillid());
        // If only one table is left in the bill's join group after the delete, its join link is
        // cleared too, since joinTable requires two tables per group.
        if (billlist.getGroup() != 0) {
            //删除并台
            List<Integer> integerList = billlistDao.getJoinTableBygroup(billlist.getGroup());
            if (integerList.size() == 1) {
                //就把剩下的那个删掉
                billlistDao.cleanJoinTableBytableid(integerList.get(0));
            }
        }

        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        //先付模式下无未结账单时，恢复共享台状态
        if (parametersetting != null && parametersetting.getDirtytable() == 0 && billlist.getChoosepayment() == 1 && billDao.getNoBillCount(table.getTableid()) == 0) {
            // For a pay-first bill with dirtytable 0 and no unpaid bill left on the table, every
            // shared table not already at 0 is set back to 0.
            List<Table> tabList = tableDao.getShareTables(table.getTableid());
            tabList = tabList.stream().filter(i -> i.getTablestatus() != 0).collect(Collectors.toList());
            if (tabList != null && tabList.size() > 0) {
                for (int j = 0; j < tabList.size(); j++) {
                    Map<String, Object> tableStatusMap = new HashedMap();
                    tableStatusMap.put("tablestatus", 0);
                    tableStatusMap.put("tableno", tabList.get(j).getTableno());
                    tableDao.updateTableStatus(tableStatusMap);
                }
            }
        }
        // Booking notice operation 4 for a table without a parent.
        if (table.getFatherid() == 0) {//餐台为预订台
            int ptid_now = billPriceService.getPtidNow(false);
            Map<String, Object> map1 = new HashMap<>();
            map1.put("operationtype", 4);
            map1.put("billid", billlist.getBillid());
            map1.put("member", billlist.getMember());
            map1.put("table_code", table.getTableno());
            map1.put("meal_type_code", ptid_now);
            map1.put("meal_type_id", ptid_now);
            threadPoolTaskExecutor.execute(new Thread(() -> yiDingService.operationType(map1)));
        }
        //发布作废订单事件
        applicationContext.publishEvent(new InvalidOrderEvent(this, Utils.getOutOrderId(billlist.getOutorderid())));
        return resultMap;
    }

    /**
     * 功能描述: 清台
     *
     * @param cancleTableReq
     * @return: Map<String, Object>
     */
    @Transactional
    public Map<String, Object> cleanTable(CancleTableReq cancleTableReq) {
        // Clears a table for the next guests. A clean table (status 0) only resets dirty shared
        // tables in pay-first mode. Otherwise, in traditional mode a status 1, 2 or 3 table is
        // handed to validTableStatus and its reply returned as is; in pay-first mode unpaid bills
        // on the table or its parent refuse the clean and child links are removed. Any table
        // reaching the end is set to 0, its bills flagged through updateIsCleanTable and a
        // CleanTableEvent published with the result of getByBilltableno.
        Map<String, Object> resultMap = new HashMap<>();
        Table table = new Table();
        Userinfo userinfo = new Userinfo();
        userinfo = userinfoDao.getByEpno(cancleTableReq.getEpno());
        if (userinfo == null) {
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Theoperatordoesnotexist!", null);
            }});
            return resultMap;
        }

        table = tableDao.getByTableno(cancleTableReq.getTableno());
        if (table == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thetabledoesnotexist!", null);
            }});
            return resultMap;
        }
        Parametersetting parametersetting = cacheService.getParameterSetting();
        //干净台 直接返回
        if (table.getTablestatus() == 0) {
            // Pay-first only: shared tables still in status 4 become 0.
            if (parametersetting != null && parametersetting.getChoosepayment() == 1) {
                List<Table> tabList = tableDao.getShareTables(table.getTableid());
                tabList = tabList.stream().filter(i -> i.getTablestatus() == 4).collect(Collectors.toList());
                if (tabList != null && tabList.size() > 0) {
                    for (int j = 0; j < tabList.size(); j++) {
                        Map<String, Object> tableStatusMap = new HashedMap();
                        tableStatusMap.put("tablestatus", 0);
                        tableStatusMap.put("tableno", tabList.get(j).getTableno());
                        tableDao.updateTableStatus(tableStatusMap);
                    }
                }
            }
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            return resultMap;
        }

        // Traditional mode (no settings or choosepayment 0): statuses 1, 2 and 3 never reach the
        // clearing below, while status 4 does.
        if (parametersetting == null || parametersetting.getChoosepayment() == 0) {
            //传统模式
            if (table.getTablestatus() == 2 || table.getTablestatus() == 3 || table.getTablestatus() == 1) {
                //校验开台单是否存在异常
                Map<String, Object> reqMap = new HashMap<>();
                reqMap.put("tableno", table.getTableno());
                return tableService.validTableStatus(reqMap);
            }
        } else if (parametersetting != null && parametersetting.getChoosepayment() == 1) {
            //先付模式 判断是否存在账单
            if (billDao.getNoBillCount(table.getFatherid() == 0 ? table.getTableid() : table.getFatherid()) > 0) {
                // The parent's id is used for a child table, so a child cannot be cleared while
                // its main table has unpaid bills.
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Thereisanunpaidbillonthetable,anditisnotallowedtoclearthetable!", null);
                }});
                return resultMap;
            }

            //删除子关联清除
            tableDao.cleanChildTable(table.getTableid());
        }

        // Status 0 is written before updateIsCleanTable, and the event's bill lookup runs after
        // that flag is set.
        table.setTablestatus(0);
        tableDao.update(table);

        //标记账单已清台
        billDao.updateIsCleanTable(table.getTableid());
        //发布清台事件
        applicationContext.publishEvent(new CleanTableEvent(this, table, billDao.getByBilltableno(table.getTableid())));
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resultMap;
    }

    @Override
    public List<Billdetailedlist> splitBillDetailedList(List<Billdetailedlist> billdetailedlists, int type) {
        // Splits purchased lines so that the quantity which earned free items is flagged
        // byFreeFlag. It clears the bill's existing flags, totals free counts per buying and free
        // dish, collects the purchased lines of each buying dish, and per benefit allocates free
        // count times the rule's count over those lines, largest first. A line used whole is
        // flagged in the database in every mode; for split lines type 1 writes both pieces, and
        // any other type returns the new pieces appended to the list. A null or empty list is
        // returned unchanged with no write.
        if (billdetailedlists == null || billdetailedlists.size() == 0) {
            return billdetailedlists;
        }
        //将已有的赠送置为空
        billdetailedlistDao.updateByFreeFlag(billdetailedlists.get(0).getBillid());
        List<BenefitDetail> benefitDetailList = new ArrayList<>();
        //key为菜品id 购买
        Map<Integer, List<Billdetailedlist>> billdetailedlistMap = new HashMap<>();
        // Free lines earned by another dish (freeflag 1, byDishesId non-zero) are summed per
        // buying and free dish pair; two free lines of 1 from the same buying dish become one
        // entry of count 2.
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            if (Objects.equals(billdetailedlist.getFreeflag(), 1) && !Objects.isNull(billdetailedlist.getByDishesId()) && !Objects.equals(billdetailedlist.getByDishesId(), 0)) {
                boolean flag = false;

                for (BenefitDetail benefitDetail : benefitDetailList) {
                    if (billdetailedlist.getByDishesId().intValue() == benefitDetail.getByDishesId() && billdetailedlist.getDishesid().intValue() == benefitDetail.getDishesId()) {
                        benefitDetail.setCount(benefitDetail.getCount() + billdetailedlist.getCount());
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    BenefitDetail benefitDetail = new BenefitDetail();
                    benefitDetail.setDishesId(billdetailedlist.getDishesid());
                    benefitDetail.setByDishesId(billdetailedlist.getByDishesId());
                    benefitDetail.setCount(billdetailedlist.getCount());
                    benefitDetail.setProgramid(billdetailedlist.getProgramid());
                    benefitDetailList.add(benefitDetail);
                }
            }

        }
        // A line counts as a purchase when it is not free, not a package item and its dish is some
        // entry's buying dish; the map groups these by dish id.
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            boolean flag = false;
            for (BenefitDetail benefitDetail : benefitDetailList) {
                if (billdetailedlist.getDishesid().intValue() == benefitDetail.getByDishesId() && billdetailedlist.getFreeflag() == 0 && billdetailedlist.getPackageitemid() == 0) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                List<Billdetailedlist> list = billdetailedlistMap.get(billdetailedlist.getDishesid());

                if (Objects.isNull(list)) {
                    list = new ArrayList<>();
                    billdetailedlistMap.put(billdetailedlist.getDishesid(), list);
                }
                list.add(billdetailedlist);
            }

        }
        List<Billdetailedlist> addBilldetailedlist = new ArrayList<>();
        for (BenefitDetail benefitDetail : benefitDetailList) {

            List<Billdetailedlist> billdetailedlists1 = billdetailedlistMap.get(benefitDetail.getByDishesId());
            if (billdetailedlists1 == null || billdetailedlists1.size() == 0) {
                continue;
            }
            //获取售后明细，看是否有退货，退货相应增加购买数量
            List<Billbackdetailed> billbackdetailedList = billbackdetailedDao.getByBilldetailedinvolveid(billdetailedlists1);
            // Benefit rule for the programme, buying dish and free dish; without one the entry is
            // skipped and its lines stay unflagged.
            BenefitVO benefitVO = benefitDao.getBenefit(benefitDetail.getProgramid(), benefitDetail.getByDishesId(), benefitDetail.getDishesId());
            if (benefitVO == null) {
                continue;
            }
            double freecount = benefitDetail.getCount();
            // Purchases needed equal free count times the rule's count: 2 free items at 3
            // purchases each need 6.
            double byCount = freecount * benefitVO.getCount();
            // Largest lines first, so whole lines are used up before any line is split.
            Collections.sort(billdetailedlists1, (b, c) -> {
                return Double.valueOf(c.getCount()).compareTo(b.getCount());
            });
            for (Billdetailedlist billdetailedlist : billdetailedlists1) {
                if (billdetailedlist.getDishesid().intValue() == benefitDetail.getByDishesId() && billdetailedlist.getFreeflag() != 1) {
                    if (billdetailedlist.getCount() <= 0) {
                        continue;
                    }
                    if (byCount == 0) {
                        break;
                    }
                    // Counts of back rows linked by billdetailedinvolveid are added to the line's
                    // count; a line whose adjusted count is 0 or less is skipped.
                    double buycount = billdetailedlist.getCount();
                    for (Billbackdetailed billbackdetailed : billbackdetailedList) {
                        if (Objects.equals(billdetailedlist.getBilldetailedid(), billbackdetailed.getBilldetailedinvolveid())) {
                            buycount += billbackdetailed.getCount();
                        }
                    }
                    if (buycount <= 0) {
                        continue;
                    }

                    // The whole usable count fits and is taken from byCount. When no back rows
                    // changed it, the line itself is flagged; otherwise the usable part is split
                    // off as a flagged copy.
                    if (buycount <= byCount) {
                        byCount -= buycount;
                        if (buycount == billdetailedlist.getCount()) {
                            // 更新另外一个表的购买数量
                            billdetailedlist.setByFreeFlag(1);
                            billdetailedlistDao.updateCountAndByFreeFlag(billdetailedlist);
                        } else {
                            // 插入新的消费
                            Billdetailedlist tmp = new Billdetailedlist();
                            BeanUtils.copyProperties(billdetailedlist, tmp);
                            tmp.setCount(buycount);
                            tmp.setByFreeFlag(1);
                            double temCount = billdetailedlist.getCount();
                            // type 1 inserts the flagged piece, stores the remainder unflagged,
                            // then restores the in-memory count so the returned list still shows
                            // the original quantity.
                            if (type == 1) {
                                // 插入表
                                billdetailedlistService.insert(tmp);
                                billdetailedlist.setCount(billdetailedlist.getCount() - buycount);
                                billdetailedlist.setByFreeFlag(0);
                                // 参与赠送的归还
                                billdetailedlistDao.updateCountAndByFreeFlag(billdetailedlist);
                                billdetailedlist.setCount(temCount);
                            } else {
                                // Without type 1 the original keeps the reduced count, and the
                                // copy is appended under a new id.
                                billdetailedlist.setCount(ComputeUtil.sub(temCount, buycount));
                                tmp.setBilldetailedid(billPriceService.getMaxBilldetailedid());
                                // 记录
                                addBilldetailedlist.add(tmp);
                            }

                        }

                    } else {
                        // The line is larger than what is still needed: a flagged copy of exactly
                        // byCount is split off, the rest stays unflagged, and allocation for this
                        // benefit ends. With 1 still needed and a line of 4, the copy holds 1 and
                        // the line keeps 3.
                        Billdetailedlist tmp = new Billdetailedlist();
                        BeanUtils.copyProperties(billdetailedlist, tmp);
                        tmp.setByFreeFlag(1);
                        tmp.setCount(byCount);
                        double temCount = billdetailedlist.getCount();
                        billdetailedlist.setByFreeFlag(0);
                        billdetailedlist.setCount(billdetailedlist.getCount() - byCount);
                        if (type == 1) {
                            billdetailedlistDao.updateCountAndByFreeFlag(billdetailedlist);
                            billdetailedlistService.insert(tmp);
                            billdetailedlist.setCount(temCount);
                        } else {
                            tmp.setBilldetailedid(billPriceService.getMaxBilldetailedid());
                            // 记录
                            addBilldetailedlist.add(tmp);
                        }
                        // 赠送数量已全部分配
                        break;
                    }

                }
            }

        }
        // Pieces created outside type 1 are appended after the original lines; with type 1 nothing
        // is added.
        billdetailedlists.addAll(addBilldetailedlist);

        return billdetailedlists;

    }

    @Transactional
    public Map<String, Object> billPrint(BillPrintReq billPrintReq, String gatewayUrl) {
        // Reprints bill slips. Type 1 is the base slip: billtype 1 reads the active bill by billno
        // and prints with mode 2, any other billtype reads the settled bill and prints with mode
        // 1. Other types print the checkout slip with the bill's payments; type 3 first issues an
        // invoice when the settled bill has no QR code stored, and returns that call's reply when
        // it fails.
        Map<String, Object> resultMap = new HashMap<>();
        if (billPrintReq.getType() == 1) {
            //底单打印
            if (billPrintReq.getBilltype() == 1) {
                //说明查的是billlist
                Billlist billlist = billlistDao.getByBillno(billPrintReq.getBillno());
                Table table = tableDao.get(billlist.getTableid());
                Userinfo userinfo = userinfoDao.getByEpno(billPrintReq.getEpno());
                printService.billPrePrint(billlist, null, table, userinfo, billPrintReq.getComputerip(), 2, 1);
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {{
                    put("Successfuloperation!", null);
                }});
                return resultMap;
            }
            Billlist billlist = billlistDao.getListByBillnoFromBill(billPrintReq.getBillno());
            Table table = tableDao.get(billlist.getTableid());
            Userinfo userinfo = userinfoDao.getByEpno(billPrintReq.getEpno());
            printService.billPrePrint(billlist, null, table, userinfo, billPrintReq.getComputerip(), 1, 1);
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            return resultMap;

        } else {
            //确认打印、发票打印
            List<String> qrCodes = new ArrayList<>();
            Bill bill = new Bill();
            bill = billDao.getByBillno(billPrintReq.getBillno());
            //校验订单状态,判断是否需要进行开票
            if (billPrintReq.getType() == 3 && (bill.getQrcode() == null || bill.getQrcode().equals(""))) {
                // The bean is fetched from the context instead of calling billInvoice on this, so
                // the call goes through the container-managed bean and its @Transactional is
                // honoured.
                resultMap = applicationContext.getBean("billlistServiceImpl", BilllistService.class).billInvoice(bill, gatewayUrl);
                if (!"0".equals(resultMap.get("code").toString())) {
                    return resultMap;
                }
                qrCodes = (List<String>) resultMap.get("qrCodes");

            }

            Billlist billlist = billlistDao.getListByBillnoFromBill(billPrintReq.getBillno());
            Table table = tableDao.get(billlist.getTableid());
            Userinfo userinfo = userinfoDao.getByEpno(billPrintReq.getEpno());
            List<Billpay> billpayLists = new ArrayList<>();
            billpayLists = billpayDao.getByBillid(billlist.getBillid());

            // Without fresh codes, stored QR texts are split on commas and each converted with
            // InvoiceServiceImpl.getQrTobase64Code for the slip.
            if (Utils.isListNull(qrCodes) && !StringUtils.isEmpty(bill.getQrcode())) {
                String[] qrs = bill.getQrcode().split(",");
                if (qrs.length != 0) {
                    for (String qr : qrs) {
                        qrCodes.add(InvoiceServiceImpl.getQrTobase64Code(qr));
                    }
                }
            }
            printService.billCheckOutPrint(billlist, null, table, userinfo, billPrintReq.getComputerip(), null, billpayLists, 1, qrCodes, 1);
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            return resultMap;
        }

    }

    /**
     * Invoices a settled bill again with the payments stored for it; see the five-argument form.
     */
    @Override
    @Transactional
    public Map<String, Object> billInvoice(Bill bill, String gatewayUrl) {
        return billInvoice(null, bill, 0, gatewayUrl, 0);
    }

    /**
     * Invoices a settled bill again. The invoice amount is built from the payments: stored-value
     * payments (pmid 1003, per the comment) go through the gateway, and the other methods are
     * added up locally. Returns the QR codes under "qrCodes" on success.
     * billpayLists null reads the bill's stored payments; gatewayUrl null uses the configured
     * gateway. Every caller passes 0 for arg2 and arg4, and they are not read.
     */
    @Override
    @Transactional
    public Map<String, Object> billInvoice(List<Billpay> billpayLists, Bill bill, int arg2, String gatewayUrl, int arg4) {
        // A null gatewayUrl falls back to PathUtil.getGatewayUrl().
        if (gatewayUrl == null) {
            gatewayUrl = PathUtil.getGatewayUrl();
        }
        Map<String, Object> resultMap = new HashMap<>();
        // Starts as success; msg here is a plain string, while every error replaces it with the
        // usual message map.
        resultMap.put("code", "0");
        resultMap.put("msg", "Successfuloperation!");
        List<String> qrCodes = new ArrayList<>();

        // Runs only when checkoutinvoice is 1 in the parameter setting; otherwise code 1 is
        // returned with the store-prohibits message.
        if (cacheService.getParameterSetting().getCheckoutinvoice() == 1) {
            Organizations organizations = cacheService.getOrganizations();
            double memberAmunt = 0;
            double payAmount = 0;

            List<Billpay> billpayList = billpayLists != null ? billpayLists : billpayDao.getByBillid(bill.getBillid());
            for (Billpay billpay : billpayList) {
                //判断是否允许开票
                if (billpayList.size() == 1 && billpay.getIsnoinvoiceflag() == 0) {
                    // A sole payment whose method has isnoinvoiceflag 0 fails the whole call; with
                    // several payments such ones are just skipped.
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap() {{
                        put("Checkoutbill,re-invoicingfailed,paymentmethod[{0}]hasbeenbannedinvoicing,ifyouneedinvoice,pleasegotothecloudtochangesettingsandre-checkout!", new Object[]{billpay.getPmname()});
                    }});
                    return resultMap;
                }
                if (billpay.getIsnoinvoiceflag() == 0) {
                    continue;
                }
                //储值支付，查询并提交门店储值开票金额
                if (billpay.getPmid() == 1003 && billpay.getStoredsalepay() != 0) {
                    // Stored-value payment with a sale amount: the gateway is first asked for the
                    // store's invoiceable total, shop_total, with a 5000 ms timeout; a total of 0
                    // skips this payment.
                    Map<String, Object> reqm = new HashMap<>();
                    reqm.put("cno", billpay.getMemberno());
                    reqm.put("shop_id", organizations.getOgnid());
                    Map<String, String> m = new HashMap<>();
                    m.put("method", "chargeReceiptstat");
                    m.put("bizContent", JSON.toJSONString(reqm));
                    m.put("posNo", organizations.getOgnno());
                    m.put("sign", "");
                    m.put("timeStamp", "");
                    m.put("version", "");
                    log.info("结账单，补开发票，调用gateway接口 chargeReceiptstat 参数：" + m);
                    String result = HttpClientUtils.toPost(gatewayUrl + "pzgateway.do", m, 5000);
                    log.info("结账单，补开发票，调用gateway接口 chargeReceiptstat 返回结果：" + result);
                    if (result == null || result.isEmpty()) {
                        resultMap.put("code", "1");
                        resultMap.put("msg", new HashedMap() {{
                            put("Invalidinvoicing,queryingthestoreinvoiceamountfailed,pleasetryagainlater!", null);
                        }});
                        return resultMap;
                    }
                    Map<String, Object> respMap = new HashMap<>();
                    ObjectMapper mapper = new ObjectMapper();
                    try {
                        respMap = mapper.readValue(result, Map.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // respMap stays empty when parsing fails, so a malformed reply is reported as
                    // a failed query.
                    if (!"0".equals(respMap.get("code"))) {
                        resultMap.put("code", "1");
                        Map<String, Object> finalRespMap = respMap;
                        resultMap.put("msg", new HashedMap() {{
                            put("Invalidinvoicing,queryingthestoreinvoiceamountfailed:{0}!", new Object[]{finalRespMap.get("msg")});
                        }});
                        return resultMap;
                    }
                    Map<String, Object> viewMap = (Map<String, Object>) respMap.get("list");
                    if (viewMap == null) {
                        resultMap.put("code", "1");
                        Map<String, Object> finalRespMap2 = respMap;
                        resultMap.put("msg", new HashedMap() {{
                            put("Invalidinvoicing,rechargestatusqueryinterfacereturnsdataerror:{0}!", new Object[]{finalRespMap2});
                        }});
                        return resultMap;
                    }
                    viewMap = (Map<String, Object>) viewMap.get("res");
                    if (Integer.parseInt(viewMap.get("shop_total").toString()) == 0) {
                        continue;
                    } else {
                        //取门店可开票金额与本次储值支付金额中较小者
                        if (billpay.getStoredsalepay() != 0) {
                            // The invoiced stored amount is the smaller of shop_total and the
                            // payment's storedsalepay, both in cents and divided by 100 for
                            // memberAmunt; shop_total 5000 and storedsalepay 3000 send money 3000
                            // and add 30.00.
                            if (Integer.parseInt(viewMap.get("shop_total").toString()) > billpay.getStoredsalepay()) {
                                reqm.put("money", billpay.getStoredsalepay());
                                memberAmunt = ComputeUtil.add(memberAmunt, ComputeUtil.div((double) billpay.getStoredsalepay(), 100));
                            } else {
                                reqm.put("money", viewMap.get("shop_total"));
                                memberAmunt = ComputeUtil.add(memberAmunt, ComputeUtil.div(Double.parseDouble(viewMap.get("shop_total").toString()), 100));
                            }
                        } else {
                            if (Integer.parseInt(viewMap.get("shop_total").toString()) > (billpay.getAmount() * 100)) {
                                reqm.put("money", Integer.parseInt(String.valueOf(billpay.getAmount() * 100)));
                                memberAmunt = ComputeUtil.add(memberAmunt, ComputeUtil.div((double) billpay.getStoredsalepay(), 100));
                            } else {
                                reqm.put("money", Integer.parseInt(viewMap.get("shop_total").toString()));
                                memberAmunt = ComputeUtil.add(memberAmunt, ComputeUtil.div(Double.parseDouble(viewMap.get("shop_total").toString()), 100));
                            }
                        }
                    }
                    // The same reqm, now carrying money, cashier_id -1 and the payment's serial
                    // number as biz_id, is posted as chargeReceiptbatch.
                    reqm.put("cashier_id", -1);
                    reqm.put("biz_id", billpay.getSerialno());

                    m.put("method", "chargeReceiptbatch");
                    m.put("bizContent", JSON.toJSONString(reqm));
                    log.info("结账单，补开发票，调用gateway接口 chargeReceiptbatch 参数：" + m);
                    result = HttpClientUtils.toPost(gatewayUrl + "pzgateway.do", m, 5000);
                    log.info("结账单，补开发票，调用gateway接口 chargeReceiptbatch 返回结果：" + result);
                    if (result == null || result.isEmpty()) {
                        resultMap.put("code", "1");
                        resultMap.put("msg", new HashedMap() {{
                            put("Invoicingfailed,storedvalueinvoicingfailed,pleasetryagainlater!", null);
                        }});
                        return resultMap;
                    }
                    try {
                        respMap = mapper.readValue(result, Map.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        respMap = new HashMap<>();
                    }
                    Map chargeMap = respMap != null ? (Map) respMap.get("list") : null;
                    // Success when the reply code is "0" or the list's errcode is "8009"; a
                    // missing list fails.
                    if (chargeMap == null || !("0".equals(respMap.get("code").toString()) || "8009".equals(chargeMap.get("errcode").toString()))) {
                        resultMap.put("code", "1");
                        Map<String, Object> finalRespMap1 = respMap;
                        resultMap.put("msg", new HashedMap() {{
                            put("Invoicingfailed,storedvalueinvoicingfailed:{0}!", new Object[]{finalRespMap1.get("msg")});
                        }});
                        return resultMap;
                    }
                }

                //非储值支付方式计入开票金额
                if (billpay.getPmid() != 1003) {
                    // Other methods add to payAmount: pmtype 4 adds amount when buluflag is set,
                    // else the coupon amount; pmid 1 adds amount when storedpay is 0, else
                    // storedpay / 100; a payment that is neither, with paymode 1, adds storedpay /
                    // 100; the rest add nothing.
                    if (billpay.getPmtype() == 4 || billpay.getPmid() == 1) {
                        if (billpay.getPmtype() == 4) {
                            payAmount = ComputeUtil.add(payAmount, (billpay.getBuluflag() != 0 ? billpay.getAmount() : billpay.getCouponAmount().doubleValue()));
                        }
                        if (billpay.getPmid() == 1) {//如果是平台余额支付
                            payAmount = ComputeUtil.add(payAmount, (billpay.getStoredpay() == 0 ? billpay.getAmount() : ComputeUtil.div((double) billpay.getStoredpay(), 100)));
                        }
                    } else if (billpay.getPaymode() == 1)
                        payAmount = ComputeUtil.add(payAmount, ComputeUtil.div((double) billpay.getStoredpay(), 100));
                }
                log.info("--------------------" + billpay.getPmname() + "--" + billpay.getPmid() + "--payAmount--" + payAmount + "--memberAmunt--" + memberAmunt);
            }

            // Invoice amount is payAmount plus memberAmunt, so 45.00 from other payments and 30.00
            // stored gives 75.00; a zero total fails before any invoice call.
            bill.setGrantinvoice(ComputeUtil.add(payAmount, memberAmunt));
            if (bill.getGrantinvoice() == 0) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Insufficientamountofinvoiced,invoicedamount:0!", null);
                }});
                return resultMap;
            }
            // invoiceGet returns the QR codes; the bill, with grantinvoice set, is saved before
            // invoiceflag is checked, so the amount is stored even when invoicing reports failure.
            qrCodes = invoiceService.invoiceGet(null, bill, 2, null);
            billDao.update(bill);
            if (bill.getInvoiceflag() == 0) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Re-invoicingfailed!", null);
                }});
                return resultMap;
            }
            resultMap.put("qrCodes", qrCodes);
            return resultMap;
        } else {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Printingfailed,thestoreprohibitsprintingthebillinvoiceQRcode,pleaseopenintheback-end!", null);
            }});
            return resultMap;
        }

    }

    /**
     * 功能描述: 换台打印
     */
    public String setChangeTablePrinterinfo(Table table, Table targetTable, Userinfo userinfo) throws JsonProcessingException {
        // Queues a table-change notice for each printer configured for pitguid "5" with template
        // "14" or "54". Each job gets its own taskgroup UUID and a JSON header built from the
        // source table's area, the operator and both table labels; all rows go in one insertBatch.
        // It always returns null, returning early when no printer is set up.
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //获取换台通知单打印设置
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("pitguid", "5");
        map.put("pibguid", "14");
        map.put("pibguid58", "54");
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        if (printerdevicetypebills == null || printerdevicetypebills.size() == 0) {
            return null;
        }
        List<Printerinfo> printerinfos = new ArrayList<>();
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
            if (printerdevice == null) {
                continue;
            }
            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevice.getPdguid());
            // Falls back to a fixed id when the device has no bypdid.
            printerinfo.setBypdguid(printerdevice.getBypdid() != null && !printerdevice.getBypdid().equals("") ? printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
            printerinfo.setPitguid("5");
            // Paper type 58 takes template "54", any other type "14".
            if (printerdevice.getPapertype() == 58) {
                printerinfo.setPibguid("54");
            } else {
                printerinfo.setPibguid("14");
            }
            printerinfo.setPrintercount(1);
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            HeadData headData = new HeadData();
            headData.setMemberinfo("");
            Businessloc businessloc = new Businessloc();
            businessloc = businesslocDao.get(table.getBlid());
            headData.setGuid(businessloc.getGuid() == null ? "" : businessloc.getGuid());
            headData.setBlname(businessloc.getBlname());

            //80打印机显示台名
            String targetTableName = targetTable.getTableno();
            // On paper type 80 a table's name is added: a child numbered "12-2" named "Patio"
            // prints "12-Patio-2", a main table "12" prints "12-Patio". A child's number must
            // contain "-" for the split.
            if (printerdevice.getPapertype() == 80 && targetTable.getTablename() != null && !"".equals(targetTable.getTablename())) {
                if (targetTable.getFatherid() != 0) {
                    //子台，台名加在分台号前面
                    String targetTableNo = targetTableName.substring(0, targetTableName.indexOf("-"));
                    targetTableName = targetTableNo + "-" + targetTable.getTablename() + targetTableName.substring(targetTableName.indexOf("-"));
                } else {
                    //否则就用自己的名字
                    targetTableName = targetTableName + "-" + targetTable.getTablename();
                }
            }

            // The new table's label goes into tablename and the old table's into targettablename,
            // with both number fields left empty.
            headData.setTableno("");
            headData.setTablename(targetTableName);
            headData.setTime(sp.format(new Date()));
            headData.setTaskname("换台通知单");
            headData.setPostagename("换台通知单");

            String tableName = table.getTableno();
            if (printerdevice.getPapertype() == 80 && table.getTablename() != null && !"".equals(table.getTablename())) {
                if (table.getFatherid() != 0) {
                    //子台，台名加在分台号前面
                    String tableNo = tableName.substring(0, tableName.indexOf("-"));
                    tableName = tableNo + "-" + table.getTablename() + tableName.substring(tableName.indexOf("-"));
                } else {
                    //否则就用自己的名字
                    tableName = tableName + "-" + table.getTablename();
                }
            }


            headData.setTargettableno("");
            headData.setTargettablename(tableName);

            headData.setEpno(userinfo.getEpno());
            headData.setEpname(userinfo.getEpname());
            headData.setBillno("");
            headData.setMoneyepno("");//收款人
            headData.setMoneyepname("");
            headData.setUseepno("");
            headData.setUseepname("");
            headData.setOtherconsume("");
            headData.setPreferential("");
            headData.setPayinfo("");
            headData.setHotelname("");
            headData.setHoteltel("");
            headData.setHoteladdress("");
            headData.setCloseshiftinfo("");
            ObjectMapper mapper = new ObjectMapper();
            // HeadData is serialised with Jackson into the job's headdata; dishesdata stays empty
            // for notices.
            String headDataStr = mapper.writeValueAsString(headData);
            printerinfo.setHeaddata(headDataStr);
            printerinfo.setDishesdata("");
            printerinfos.add(printerinfo);
        }
        if (printerinfos == null || printerinfos.size() == 0) {
            return null;
        }
        printerinfoDao.insertBatch(printerinfos);
        return null;
    }

    /**
     * 功能描述: 并台打印
     */
    public String setMergeTablePrinterinfo(List<Table> mergeTableList, Table targetTable, Userinfo userinfo) throws JsonProcessingException {
        // Queues a merge notice per configured printer, built like setChangeTablePrinterinfo but
        // with template "15" or "55" and the main table's area. The main table's label fills
        // tableno and tablename, and the merged tables' labels, joined with "与", fill both target
        // fields.
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //获取并台通知单打印设置
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("pitguid", "5");
        map.put("pibguid", "15");
        map.put("pibguid58", "55");
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        if (printerdevicetypebills == null || printerdevicetypebills.size() == 0) {
            return null;
        }
        List<Printerinfo> printerinfos = new ArrayList<>();
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
            if (printerdevice == null) {
                continue;
            }
            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevice.getPdguid());
            printerinfo.setBypdguid(printerdevice.getBypdid() != null && !printerdevice.getBypdid().equals("") ? printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
            printerinfo.setPitguid("5");
            if (printerdevice.getPapertype() == 58) {
                printerinfo.setPibguid("55");
            } else {
                printerinfo.setPibguid("15");
            }
            printerinfo.setPrintercount(1);
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            HeadData headData = new HeadData();
            headData.setMemberinfo("");
            Businessloc businessloc = new Businessloc();
            businessloc = businesslocDao.get(targetTable.getBlid());
            headData.setGuid(businessloc.getGuid() == null ? "" : businessloc.getGuid());
            headData.setBlname(businessloc.getBlname());

            //80打印机显示台名
            String targetTableName = targetTable.getTableno();
            if (printerdevice.getPapertype() == 80 && targetTable.getTablename() != null && !"".equals(targetTable.getTablename())) {
                if (targetTable.getFatherid() != 0) {
                    //子台，台名加在分台号前面
                    String targetTableNo = targetTableName.substring(0, targetTableName.indexOf("-"));
                    targetTableName = targetTableNo + "-" + targetTable.getTablename() + targetTableName.substring(targetTableName.indexOf("-"));
                } else {
                    //否则就用自己的名字
                    targetTableName = targetTableName + "-" + targetTable.getTablename();
                }
            }


            headData.setTableno(targetTableName);
            headData.setTablename(targetTableName);
            headData.setTime(sp.format(new Date()));
            headData.setTaskname("并台通知单");
            headData.setPostagename("并台通知单");

            String tableNoStr = "";
            String tableNameStr = "";
            // On paper type 80 each merged table gets the same name rule: "3" named "Hall" and
            // child "5-1" named "Bar" give "3-Hall与5-Bar-1".
            for (int i = 0; i < mergeTableList.size(); i++) {
                String tableName = mergeTableList.get(i).getTableno();
                if (printerdevice.getPapertype() == 80 && mergeTableList.get(i).getTablename() != null && !"".equals(mergeTableList.get(i).getTablename())) {
                    if (mergeTableList.get(i).getFatherid() != 0) {
                        //子台，台名加在分台号前面
                        String tableNo = tableName.substring(0, tableName.indexOf("-"));
                        tableName = tableNo + "-" + mergeTableList.get(i).getTablename() + tableName.substring(tableName.indexOf("-"));
                    } else {
                        //否则就用自己的名字
                        tableName = tableName + "-" + mergeTableList.get(i).getTablename();
                    }
                }
                tableNoStr += tableName;
                tableNameStr += tableName;
                if (i != mergeTableList.size() - 1) {
                    tableNoStr += "与";
                    tableNameStr += "与";
                }
            }

            headData.setTargettableno(tableNoStr);
            headData.setTargettablename(tableNoStr);
            headData.setEpno(userinfo.getEpno());
            headData.setEpname(userinfo.getEpname());
            headData.setBillno("");
            headData.setMoneyepno("");//收款人
            headData.setMoneyepname("");
            headData.setUseepno("");
            headData.setUseepname("");
            headData.setOtherconsume("");
            headData.setPreferential("");
            headData.setPayinfo("");
            headData.setHotelname("");
            headData.setHoteltel("");
            headData.setHoteladdress("");
            headData.setCloseshiftinfo("");
            ObjectMapper mapper = new ObjectMapper();
            String headDataStr = mapper.writeValueAsString(headData);
            printerinfo.setHeaddata(headDataStr);
            printerinfo.setDishesdata("");
            printerinfos.add(printerinfo);
        }
        if (printerinfos == null || printerinfos.size() == 0) {
            return null;
        }
        printerinfoDao.insertBatch(printerinfos);
        return null;
    }

    /**
     * Previews the discount a scheme would give on a bill without writing anything. For each line
     * that is not a package head and has lowestflag 0, every scheme row with the same rcid adds
     * count × pricea × (100 − rate) / 100, weighed or not, so 2 at 30.00 with rate 80 adds 12.00.
     * discountid 0 gives 0.
     */
    public Map<String, Object> billDiscount(BillDiscountReq billDiscountReq) {
        Map<String, Object> resultMap = new HashMap<>();
        double candiscountAmountNew = 0;
        List<BillDiscountBean> resultList = new ArrayList<>();
        Billlist billlist = new Billlist();
        Discountscheme discountscheme = new Discountscheme();
        if (billDiscountReq.getDiscountid() != 0) {
            discountscheme = discountschemeDao.get(billDiscountReq.getDiscountid());
        }
        List<Ogndiscountschemedishes> ogndiscountschemedishessNew = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists = new ArrayList<>();
        ogndiscountschemedishessNew = ogndiscountschemedishesDao.getByOgndiscountschemeid(billDiscountReq.getDiscountid());
        billlist = billlistDao.get(String.valueOf(billDiscountReq.getBillid()));
        // A bill that already has a scheme reports that scheme's name, even while another one is
        // previewed.
        if (billlist.getDsid() != 0) {
            discountscheme = discountschemeDao.get(billlist.getDsid());
        }
        billdetailedlists = billdetailedlistDao.getByBillid(String.valueOf(billDiscountReq.getBillid()));
        //重新计算可打折金额及最新优惠金额
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            if (billdetailedlist.getPackageflag() != 0) {
                continue;
            } else {
                if (billdetailedlist.getIsnoweighing() == 0) {
                    if (billdetailedlist.getLowestflag() == 0) {
                        //判断能否打折
                        if (billDiscountReq.getDiscountid() != 0) {
                            for (Ogndiscountschemedishes ogndiscountschemedishes : ogndiscountschemedishessNew) {
                                if (Objects.equals(ogndiscountschemedishes.getRcid(), billdetailedlist.getRcid())) {
                                    candiscountAmountNew += (billdetailedlist.getCount()) * billdetailedlist.getPricea() * (100 - ogndiscountschemedishes.getDiscount()) / 100.00;
                                }
                            }
                        }
                    }
                } else {
                    if (billdetailedlist.getLowestflag() == 0) {
                        //判断能否打折
                        if (billDiscountReq.getDiscountid() != 0) {
                            for (Ogndiscountschemedishes ogndiscountschemedishes : ogndiscountschemedishessNew) {
                                if (Objects.equals(ogndiscountschemedishes.getRcid(), billdetailedlist.getRcid())) {
                                    candiscountAmountNew += (billdetailedlist.getCount()) * billdetailedlist.getPricea() * (100 - ogndiscountschemedishes.getDiscount()) / 100.00;
                                }
                            }
                        }
                    }
                }
            }
        }
        BillDiscountBean billDiscountBean = new BillDiscountBean();
        if (!"0".equals(billDiscountReq.getBillid())) {
            billDiscountBean.setDsid(billDiscountReq.getDiscountid());
            billDiscountBean.setDsname(discountscheme.getDsname());
            billDiscountBean.setDiscountamount(candiscountAmountNew);
        }
        resultList.add(billDiscountBean);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        resultMap.put("list", resultList);
        return resultMap;

    }

    //计算折扣方案的可优惠金额，并按type更新明细折扣
    private Map<String, Double> getBillDiscountAmount(int dsid, Billlist bill, List<Billdetailedlist> billdetailedlists, int type) {
        // Computes what scheme dsid takes off the given lines and rewrites each matched line's
        // rate: type 1 applies the scheme's rate, any other type resets it to 100, each with an
        // immediate update. Eligible lines have no single discount, are not free, are not package
        // items and have lowestflag 0. The amount is count × pricea × (100 − rate) / 100, using
        // czcount for weighed dishes, so 1.5 at 60.00 with rate 90 gives 9.00.
        Map<String, Double> map = new HashMap<>();
        //1.根据折扣方案设置的关联菜品id,获取折扣方案内的指定菜品
        List<Ogndiscountschemedishes> ogndiscountschemedishess = new ArrayList<>();
        ogndiscountschemedishess = ogndiscountschemedishesDao.getByOgndiscountschemeid(dsid);

        double candiscountAmount = 0;

        //重新计算可打折金额及最新优惠金额
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            //判断是否能打折
            if (billdetailedlist.getDandiscountflag() == 0 && billdetailedlist.getFreeflag() == 0 && billdetailedlist.getPackageitemid() == 0) {
                // 单品可打折
                if (billdetailedlist.getIsnoweighing() == 0) {
                    if (billdetailedlist.getLowestflag() == 0) {
                        //判断能否打折
                        for (Ogndiscountschemedishes ogndiscountschemedishes : ogndiscountschemedishess) {
                            if (Objects.equals(ogndiscountschemedishes.getRcid(), billdetailedlist.getRcid())) {
                                candiscountAmount += (billdetailedlist.getCount()) * billdetailedlist.getPricea() * (100 - ogndiscountschemedishes.getDiscount()) / 100.00;

                                if (type == 1) {
                                    billdetailedlist.setDiscount(ogndiscountschemedishes.getDiscount());
                                    billdetailedlistDao.update(billdetailedlist);
                                } else {
                                    billdetailedlist.setDiscount(100D);
                                    billdetailedlistDao.update(billdetailedlist);
                                }
                            }
                        }
                    }
                } else {
                    //称重菜取czcount
                    if (billdetailedlist.getLowestflag() == 0) {
                        //判断能否打折
                        for (Ogndiscountschemedishes ogndiscountschemedishes : ogndiscountschemedishess) {
                            if (Objects.equals(ogndiscountschemedishes.getRcid(), billdetailedlist.getRcid())) {
                                candiscountAmount += (billdetailedlist.getCzcount()) * billdetailedlist.getPricea() * (100 - ogndiscountschemedishes.getDiscount()) / 100.00;
                                if (type == 1) {
                                    billdetailedlist.setDiscount(ogndiscountschemedishes.getDiscount());
                                    billdetailedlistDao.update(billdetailedlist);
                                } else {
                                    billdetailedlist.setDiscount(100D);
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
     * 自助台账单编辑绑定设备号
     */
    public Map<String, Object> buffetTableBillEditpossn(Map<String, Object> reqMap) {
        // Binds a device serial (possn) to the open bill of a table. The table must exist with
        // status 2 or lower, have a bill with no possn yet, and the request must carry a non-empty
        // possn; each failure returns code 1. A bound bill is never rebound here; changeTable and
        // copyTable clear possn.
        Map<String, Object> resultMap = new HashMap<>();
        if (reqMap.get("tableno") == null || reqMap.get("tableno").equals("")) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Tabledoesnotexist", null);
            }});
            return resultMap;
        }
        Table table = tableDao.getByTableno(reqMap.get("tableno").toString());
        if (table == null || table.getTablestatus() > 2) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Tablestatusisincorrect", null);
            }});
            return resultMap;
        }
        Billlist billlist = billlistDao.getByTableId(table.getTableid());
        if (billlist == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thetablehasnotbeenopened", null);
            }});
            return resultMap;
        }
        if (billlist.getPossn() != null && !billlist.getPossn().equals("")) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thetablehasbeenboundbyotherdevices", null);
            }});
            return resultMap;
        }
        if (reqMap.get("possn") != null && !reqMap.get("possn").equals("")) {
            billlist.setPossn(reqMap.get("possn").toString());
            billlistDao.update(billlist);
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            return resultMap;
        }
        resultMap.put("code", "1");
        resultMap.put("msg", new HashedMap() {{
            put("Bindingdevicecodecannotbeempty", null);
        }});
        return resultMap;
    }

    /**
     * 自助台账单编辑绑定设备号
     */
    public Map<String, Object> buffetTableBillEditdeviceno(Map<String, Object> reqMap) {
        // Same rules as buffetTableBillEditpossn, applied to deviceno.
        Map<String, Object> resultMap = new HashMap<>();
        if (reqMap.get("tableno") == null || reqMap.get("tableno").equals("")) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Tabledoesnotexist", null);
            }});
            return resultMap;
        }
        Table table = tableDao.getByTableno(reqMap.get("tableno").toString());
        if (table == null || table.getTablestatus() > 2) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Tablestatusisincorrect", null);
            }});
            return resultMap;
        }
        Billlist billlist = billlistDao.getByTableId(table.getTableid());
        if (billlist == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thetablehasnotbeenopened", null);
            }});
            return resultMap;
        }
        if (billlist.getDeviceno() != null && !billlist.getDeviceno().equals("")) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Thetablehasbeenboundbyotherdevices", null);
            }});
            return resultMap;
        }
        if (reqMap.get("deviceno") != null && !reqMap.get("deviceno").equals("")) {
            billlist.setDeviceno(reqMap.get("deviceno").toString());
            billlistDao.update(billlist);
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            return resultMap;
        }
        resultMap.put("code", "1");
        resultMap.put("msg", new HashedMap() {{
            put("Bindingdevicecodecannotbeempty", null);
        }});
        return resultMap;
    }

    /**
     * Finds a table's open bill from a map with "tableno", which must name an existing table. For
     * "0000" the map must also carry "epno", and the bill is matched by table, that operator and
     * the optional dningtype; any other table returns its bill by table id.
     */
    @Override
    public Billlist getByTableId(Map<String, Object> reqMap) {

        Table table = tableDao.getByTableno(reqMap.get("tableno").toString());
        Billlist billlist = new Billlist();
        if ("0000".equals(table.getTableno())) {
            Map<String, Object> getbillMap = new HashMap<>();
            getbillMap.put("tableid", table.getTableid());
            Userinfo userinfo = userinfoDao.getByEpno(reqMap.get("epno").toString());
            getbillMap.put("epid", userinfo.getEpid());
            getbillMap.put("dningtype", reqMap.get("dningtype") != null ? Integer.parseInt(reqMap.get("dningtype").toString()) : null);
            billlist = billlistDao.getByTableIdAndEpid(getbillMap);
        } else {
            billlist = billlistDao.getByTableId(table.getTableid());
        }
        return billlist;
    }

    /**
     * 打印用账单号：OMP模式下取OMP账单号，取不到时仍用门店账单号
     */
    @Override
    public String getOmpBillNum(String billno, String omporderuuid) {
        // With ompSchema 1 the OMP order uuid is mapped to an OMP bill number; an empty mapping or
        // any other schema returns the store billno.
        if (cacheService.getOmpSchema() == 1) {
            String ompBillNum = cacheService.getOmpOrderMapping(omporderuuid);
            if (!StringUtils.isEmpty(ompBillNum)) {
                return ompBillNum;
            }
        }
        return billno;
    }

    /**
     * 合台后修改主单与预定锁台的关联关系：主台有预订单时，预订单改为关联主单
     */
    @Override
    public void updateTableToYD(Billlist billlist, Table table) {
        // Nothing is done when the main table carries no reservation order; otherwise that
        // reservation is re-pointed at this bill.
        if (StringUtils.isEmpty(table.getResv_order())) {
            return;
        }
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("billid", billlist.getBillid());
        reqMap.put("resv_order", table.getResv_order());
        yiDingDao.updateYiDingBillid(reqMap);
    }

    @Override
    public Billlist getBillListByBillNo(String billNo) {
        return billlistDao.getBillListByBillNo(billNo);
    }

    /**
     * 保存美团支核一体的推单id和支付二维码
     */
    @Override
    public void saveMeituanAllinPayId(String billid, Long vendorOrderPushActionId, String qrcode) {
        // Only billid, the push action id and the QR code are set on a fresh object before
        // updateSelective.
        Billlist billlist = new Billlist();
        billlist.setBillid(billid);
        billlist.setMeituanAllinPayId(vendorOrderPushActionId);
        billlist.setMeituanAllinPayCode(qrcode);
        billlistDao.updateSelective(billlist);
    }
}
