/*
 * Opens a dining table and creates its open bill. openTable checks the request, the staff, the
 * table, the shift and any reservation in turn, and each check can stop it with a coded result
 * map. It then resolves a prepay table where needed and refuses a table that already has an open
 * bill. Next it builds and inserts a Billlist with its ids, number, counts, charges, cost
 * departments and pickup number. Finally it marks the table as opened, sets up buffet members and
 * publishes an OpenTableEvent. Two further queries read member-grade order data and return it in
 * the same code/msg/list envelope.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.MealMarkInitReq;
import com.norsavan.bean.MealMarkMemberReq;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.CostdepartmentDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.MealmarkdetailedDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.YiDingDao;
import com.norsavan.event.OpenTableEvent;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billshift;
import com.norsavan.model.Costdepartment;
import com.norsavan.model.Dishes;
import com.norsavan.model.Mealmarkdishes;
import com.norsavan.model.Menucrowdprice;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Specialdishes;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.model.YiDing;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BillService;
import com.norsavan.service.BilldetailedMemberService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.BillshiftService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CafeteriaDepositService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.MenuService;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.PeriodschemetimeService;
import com.norsavan.service.TableService;
import com.norsavan.service.UserinfoService;
import com.norsavan.service.VipConsumeService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
public class OpenTableServiceImpl implements OpenTableService {
    private Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private CacheService cacheService;
    @Autowired
    private BillshiftDao billshiftDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private YiDingDao yiDingDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private PeriodschemetimeService periodschemetimeService;
    @Autowired
    private TableService tableService;
    @Autowired
    private BilllistService billlistService;
    @Autowired
    private CostdepartmentDao costdepartmentDao;
    @Autowired
    private MealmarkdetailedDao mealmarkdetailedDao;
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private MenuService menuService;

    @Autowired
    private BilldetailedMemberService billdetailedMemberService;
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;
    @Autowired
    private BillPriceService billPriceService;
    @Autowired
    private UserinfoService userinfoService;
    @Autowired
    private BillshiftService billshiftService;
    @Autowired
    private CarryOverDateService carryOverDateService;
    @Autowired
    private BillService billService;
    @Autowired
    private ApplicationEventPublisher eventPublisher;

    @Autowired
    private CafeteriaDepositService cafeteriaDepositService;

    @Autowired
    private VipConsumeService vipConsumeService;

    /**
     * Every result map carries "code" ("0" means success) and a "msg" map whose single key is the
     * message text, with a null value. On success, tablename, tableno, billno and billid are added
     * only for tables other than "0000". The request object is changed along the way: billid,
     * billno, the reservation fields and the message are written back, so listeners of the event
     * see the final values.
     */
    @Override
    public Map<String, Object> openTable(OpenTableReq openTableReq) {
        Map<String, Object> resultMap = new HashMap<>();
        log.info("---OPEN_TABLE---1116");
        Billlist billlist;
        Dishes dishes = new Dishes();

        Organizations organizations = cacheService.getOrganizations();
        Parametersetting parametersetting = cacheService.getParameterSetting();

        // Rejects the "00" and "000" table numbers for any nonzero devicetype, and "0000" for
        // devicetype 3. For example, devicetype 2 with tableno "00" returns code "1" before any
        // lookup is made.
        if ((openTableReq.getDevicetype() != 0 && ("000".equals(openTableReq.getTableno()) || "00".equals(openTableReq.getTableno()))) ||
                (openTableReq.getDevicetype() == 3 && "0000".equals(openTableReq.getTableno()))) {
            resultMap.put("code", "1");
            // The message is carried as the key of an anonymous HashedMap subclass with a null
            // value, and every result in this class uses the same shape.
            resultMap.put("msg", new HashedMap() {{
                put("The" + "table" + "does" + "not" + "exist!", null);
            }});
            return resultMap;
        }

        //根据EPNO找EPID、根据USEREPNO找USEEPID
        Userinfo userinfo1 = userinfoService.getByEpnoOrPhone(openTableReq.getEpno());
        // validataUserInfo fills resultMap itself when it rejects the opener, so the map is
        // returned unchanged.
        if (!userinfoService.validataUserInfo(resultMap, userinfo1)) {
            return resultMap;
        }

        Userinfo userinfo2 = userinfoService.getByEpnoOrPhone(openTableReq.getUserepno());

        // The attendant must exist and must not have status 1, otherwise code "0008" is returned.
        if (userinfo2 == null || userinfo2.getStatus() == 1) {
            resultMap.put("code", "0008");
            resultMap.put("msg", new HashedMap() {{
                put("Attandent" + "does" + "not" + "exist!", null);
            }});
            return resultMap;
        }

        Table table = tableDao.getByTableno(openTableReq.getTableno());
        log.info("1---OPEN_TABLE---"+"tableno : "+openTableReq.getTableno());
        log.info("tableNo:"+openTableReq.getTableno());
        // After this passes, the table is known to be non-null, and every later dereference of
        // table relies on that.
        if (!openTableValidate(openTableReq,resultMap,table,openTableReq.getUsingtype(),parametersetting.getChoosepayment())){
            return resultMap;
        }
        log.info("2---OPEN_TABLE---"+"tableno : "+openTableReq.getTableno());
        //判断营业状态
        Billshift billshift = billshiftDao.isNotCloseShift(userinfo1.getEpid());
        // A true return means resultMap already holds an error. A shift that validateBillshift
        // opened for the online user (-999) is read back, so the bill takes its ids.
        if (validateBillshift(resultMap, billshift, openTableReq, organizations)) return resultMap;
        if (billshift == null && "-999".equals(openTableReq.getEpno())) billshift = billshiftDao.isNotCloseShift(-999);
        log.info("3---OPEN_TABLE---"+"tableno : "+openTableReq.getTableno());

        // yDingControl fails only for devicetype 3 with yd_opentable 1 on a table whose status is
        // not 3. It may also fill the request's member count, message and reservation number.
        if (!yDingControl(openTableReq, table)) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Non-reserved" + "tables,no" + "operation!", null);
            }});
            return resultMap;
        }

        // The current period id is stored as openptid and passed on in the event.
        int ptid = periodschemetimeService.getPtidNow(true);
        String fatherBillid="";
        if (!table.getTableno().equals("0000")) {
            // The prepay path runs only when choosepayment is 1 and the table is not in status 3.
            // A child table is swapped for its father before the prepay table is resolved.
            if (table.getTablestatus() != 3 && parametersetting.getChoosepayment() == 1 && !"00".equals(openTableReq.getTableno()) && !"000".equals(openTableReq.getTableno()) && !"0000".equals(openTableReq.getTableno())) {
                if (table.getFatherid() != 0) {
                    table = tableDao.get(table.getFatherid());
                }

                Map<String, Object> resMap = getPrePayTable(openTableReq, organizations, table);
                // The prepay response is returned as is when its code is not "0" or when it
                // already names a billno. Otherwise its fatherbillid (empty when absent) and
                // tableid select the table that is actually opened.
                if (!"0".equals(resMap.get("code")) || resMap.get("billno") != null) {
                    return resMap;
                }

                fatherBillid = Objects.isNull(resMap.get("fatherbillid")) ? "" : resMap.get("fatherbillid").toString();
                table = tableDao.get((Integer) resMap.get("tableid"));
            }

            Map<String, Object> reqMap = new HashMap<>();
            reqMap.put("tableno", table.getTableno());
            // Called with the resolved table's number; the returned value is not read here.
            tableService.validTableStatus(reqMap);
        }
        log.info("4---OPEN_TABLE---"+"tableno : "+openTableReq.getTableno());
        Map<String,Object> getbillMap=new HashMap<>();
        getbillMap.put("tableno",table.getTableno());
        getbillMap.put("epno",userinfo1.getAccount());
        getbillMap.put("dningtype",openTableReq.getDningtype());


        // Looks for an existing open bill by table number, opener account and dningtype. Any hit
        // refuses the request. For table "0000" the message instead points to an unsettled counter
        // order.
        billlist = billlistService.getByTableId(getbillMap);
        log.info("5---OPEN_TABLE---"+"tableno : "+openTableReq.getTableno());
        if (billlist != null) {
            if (!"0000".equals(table.getTableno())) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Table" + "status" + "has" + "changed,please" + "return" + "to" + "the" + "table" + "interface" + "to" + "operate" + "again", null);
                }});
                return resultMap;
            } else {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("You" + "have" + "a" + "counter-" + "settlement" + "order" + "yet" + "to" + "be" + "settled!", null);
                }});
                return resultMap;
            }
        }

        if (!table.getTableno().equals("0000")) {
            // 重新查询table防止提前缓存重复开台
            table = tableDao.get(table.getTableid());
            // Usingtype 3 skips both the occupancy check and the status check below.
            if (openTableReq.getUsingtype() != 3) {
                if (!WmExceptionControl(openTableReq, resultMap, table)) {
                    return resultMap;
                }
                // Because && binds tighter than ||, this rejects status 1, 2 or 4, or any table
                // with isweix 1 whose source is not 3. For example, status 0 with a null source
                // and isweix 1 gives code "0006".
                if (table.getTablestatus() == 1 || table.getTablestatus() == 2 || table.getTablestatus() == 4
                        || (openTableReq.getSource() == null || openTableReq.getSource().intValue() != 3) // 非小程序点餐
                        && table.getIsweix() == 1) {
                    resultMap.put("code", "0006");
                    resultMap.put("msg", new HashedMap() {{
                        put("The" + "table" + "does" + "not" + "exist" + "or" + "the" + "status" + "is" + "incorrect!", null);
                    }});
                    return resultMap;
                }
            }

        }
        log.info("6---OPEN_TABLE---"+"tableno : "+openTableReq.getTableno());
        billlist = new Billlist();
        dishes = new Dishes();
        String type;
        // The bill type drives billno generation. Table "000" always uses "2". Otherwise dningtype
        // 0 maps to "1" and any other dningtype is used as text, so 3 becomes "3".
        if (table.getTableno().equals("000")) {
            type = "2";
        } else {
            type = openTableReq.getDningtype() == 0 ? "1" : openTableReq.getDningtype() + "";
        }

        billlist.setStaffmealflag(openTableReq.getStaffmealflag()); // 是否为员工餐

        // A new random UUID is used when the request's billid is empty or equals "-666666";
        // otherwise the caller's billid is kept.
        billlist.setBillid(StringUtils.isEmpty(openTableReq.getBillid()) || Objects.equals(openTableReq.getBillid(), "-666666") ? IdUtil.randomUUID() : openTableReq.getBillid());
        // The billno is generated when the request's billno is empty or equals dningtype plus
        // "-666666". For example, with dningtype 1 the value "1-666666" leads to getMaxBillno("1").
        billlist.setBillno(StringUtils.isEmpty(openTableReq.getBillno()) || (openTableReq.getDningtype() + "-666666").equals(openTableReq.getBillno()) ? billPriceService.getMaxBillno(type) : openTableReq.getBillno());
        log.info("7---OPEN_TABLE---"+"tableno : "+openTableReq.getTableno());
        // Writing the final ids back lets mealMarkInit and the event listeners work with the same
        // bill.
        openTableReq.setBillid(billlist.getBillid());
        openTableReq.setBillno(billlist.getBillno());
        if (!table.getTableno().equals("0000")) {
            // A bill with a father bill and usingtype 1 gets member and tables set to 0 and leaves
            // setmember unset. Every other case copies member, setmember and tables from the
            // request.
            if (!StringUtils.isEmpty(fatherBillid)) {
                billlist.setFatherbillid(Integer.valueOf(fatherBillid));
                if (openTableReq.getUsingtype() == 1) {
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
        billlist.setChoosepayment(parametersetting.getChoosepayment());
        billlist.setUsingtype(openTableReq.getUsingtype());
        billlist.setDevicetype(openTableReq.getDevicetype());
        billlist.setTableid(table.getTableid());
        billlist.setOgnid(organizations.getOgnid());

        // 设置服务费标识
        setTableServiceCharge(table,  billlist);

        billlist.setDiscount(100.0);
        billlist.setMessage(openTableReq.getMessage());
        billlist.setWuseepid(userinfo1.getEpid()); // 開台人
        billlist.setUseepid(userinfo2.getEpid()); // 服務員
        // Without a createtime, a first opening uses the current time and a buffet re-open
        // (buffetAdd not 0) reuses historydate, which needs mealmarkdishes to be present. A
        // createtime that cannot be parsed is ignored and the current time is used.
        if (StringUtils.isEmpty(openTableReq.getCreatetime())) {
            if (openTableReq.getBuffetAdd() == 0) {
                billlist.setDatetime(new Date());
            } else {
                // 如果是再开台, 则赋值为原账单的开台时间
                billlist.setDatetime(openTableReq.getMealmarkdishes().getHistorydate());
            }

        } else {
            try {
                billlist.setDatetime(((DateFormat) DateFormatThreadLocal.ymdhms.get()).parse(openTableReq.getCreatetime()));
            } catch (ParseException ignored) {
                billlist.setDatetime(new Date());
            }
        }
        // When there is no open shift, the bill gets payshift 1, stid 0 and an empty billshiftid.
        billlist.setPayshift(billshift == null ? 1 : billshift.getShift());
        billlist.setCheckertime(null);
        billlist.setOpenptid(ptid);
        billlist.setOpenid(openTableReq.getOpenid());
        billlist.setPacking(openTableReq.getPacking());
        billlist.setPossn(openTableReq.getPossn());
        billlist.setDeviceno(openTableReq.getDeviceno());
        // Without mealmarkdishes, dishes stays the empty Dishes created above, and mealMarkInit is
        // never reached for it.
        if (openTableReq.getMealmarkdishes() != null) {
            dishes = dishesDao.get(openTableReq.getMealmarkdishes().getDishesid());
            billlist.setMealtotalnum(openTableReq.getMealmarkdishes().getMealtotalnum());
            billlist.setBuffetbillids(openTableReq.getMealmarkdishes().getBuffetbillids());
        } else {
            billlist.setMealtotalnum(0);
        }
        // Meal marking needs a non-empty crowd list. Mealflag is set to the number of
        // mealmarkdetailed rows for the dish, but only when the dish's own mealmarkflag is 1;
        // otherwise it is 0.
        if (openTableReq.getMealmarkdishes() != null && openTableReq.getMealmarkdishes().getCrowdlist() != null && openTableReq.getMealmarkdishes().getCrowdlist().size() > 0) {
            billlist.setMealmarkflag(1);
            billlist.setMealmarkid(openTableReq.getMealmarkdishes().getDishesid());
            int num = mealmarkdetailedDao.getCountBymealmarkid(dishes.getDishesid());
            if (dishes.getMealmarkflag() == 1) {
                //外带必须是点过外带的自助
                billlist.setMealflag(num);
            } else {
                billlist.setMealflag(0);
            }
        } else {
            billlist.setMealmarkflag(0);
        }

        //判断会员，处理会员信息
        billlist.setMemberno(openTableReq.getMemberno());
        billlist.setMembername(openTableReq.getMembername());
        billlist.setMembertype(openTableReq.getMembergrade());
        billlist.setMembertypeid(openTableReq.getMembertypeid());
        billlist.setDayIndex(openTableReq.getDayIndex());
        // Fills the six cost-department ids from the table's blid before the bill is inserted.
        billCostControl(billlist, table);

        // There are three ways to get a pickup number. With shop settings and no supplied number,
        // the pickup rule below is used. With no shop settings and no supplied number, the last
        // four characters of billno are used. A supplied number is kept as is, with notype taken
        // from the request or 2 when that is null or 0.
        if (openTableReq.getIsfastfood() == 1) {
            Map<String,String> shopmap=billlistDao.getShopbaseinfo();
            Map<String,String> explamap=billlistDao.getExplainrule();
            //如果没有收到取单号并且是不算流水号则取订单号的后四位，否则按自定义取号原则生成号
            if (shopmap != null && StringUtils.isEmpty(openTableReq.getFastfoodno())) {
                SimpleDateFormat tabledate = new SimpleDateFormat("yy-MM-dd");
                // If any of the start value, step or width is empty, the last four characters of
                // billno are used instead. For example, billno "10230042" gives "0042".
                if (shopmap.get("explains").isEmpty()||shopmap.get("ext1").isEmpty()||shopmap.get("basesetting").isEmpty()){
                    billlist.setFastfoodno(billlist.getBillno().substring(billlist.getBillno().length() - 4));
                }else {
                    String explain = shopmap.get("explains");
                    // In the code below, explains is the start value, ext1 the step added each
                    // time and basesetting the fixed width of the number.
                    int ext1 = Integer.parseInt(shopmap.get("ext1"));
                    int length = Integer.parseInt(shopmap.get("basesetting"));
                    String ruexplain = "";//上次的规则
                    String nowexplain = ""; //上次规则下的开始值
                    if (explamap!=null){
                        ruexplain = explamap.get("explains");
                        nowexplain = explamap.get("nowexplain"); //上次规则下的开始值
                    }

                    // The day's highest pickup number is looked up using a "yy-MM-dd" key.
                    String foodno = billlistDao.getMaxFastfootno(tabledate.format(new Date()));// 当天取餐号的最大值
                    //如果当天的为空则获取规则的起始值
                    if (StringUtils.isEmpty(foodno)) {
                        billlist.setFastfoodno(explain);
                        if (explamap==null){
                            billlistDao.insertExplainrule(explain,explain);
                        }else {
                            billlistDao.updateExplainrule(explain,explain);
                        }
                        //如果规则出现变化或者长度不够则重新赋起始值
                    }else if (!ruexplain.equals(explain)){
                        billlist.setFastfoodno(explain);
                        if (explamap==null){
                            billlistDao.insertExplainrule(explain,explain);
                        }else {
                            billlistDao.updateExplainrule(explain,explain);
                        }
                    }else {
                        //按规则追加
                        nowexplain=String.format("%0"+length+"d",Integer.parseInt(nowexplain)+ext1);
                        //长度溢出，从新赋值
                        if (nowexplain.length()>length){
                            nowexplain=explain;
                        }
                        billlistDao.updateExplainrule(explain, nowexplain);
                        billlist.setFastfoodno(nowexplain);
                    }
                }
                billlist.setNotype(1);
                log.info("取餐号的值为：" + billlist.getFastfoodno());
            } else if (StringUtils.isEmpty(openTableReq.getFastfoodno())) {
                billlist.setFastfoodno(billlist.getBillno().substring(billlist.getBillno().length() - 4));
                billlist.setNotype(1);
            } else {
                billlist.setFastfoodno(openTableReq.getFastfoodno());
                billlist.setNotype(openTableReq.getNotype() == null || openTableReq.getNotype() == 0 ? 2 : openTableReq.getNotype());
                log.info("桌台号为：" + billlist.getNotype());
            }
        } else {
            billlist.setNotype(0);
        }

        //取餐号有前缀
        if (billlist.getNotype() == 1 && cacheService.getOmpSchema() == 1 && !StringUtils.isEmpty(organizations.getTakefoodprefix())) {
            JSONObject takeFoodPreFix = JSON.parseObject(organizations.getTakefoodprefix());
            if (!StringUtils.isEmpty(takeFoodPreFix.getString("eatin"))) {
                billlist.setFastfoodno(takeFoodPreFix.getString("eatin") + billlist.getFastfoodno());
            }
        }

        billlist.setFanjieepid(userinfo2.getEpid());
        billlist.setStid(billshift == null ? 0 : billshift.getStid());
        billlist.setBillshiftid(billshift == null ? 0 : billshift.getBillshiftid());

        // 调用收银台的存储相关的折扣信息
        billlist.setOmporderuuid(UUID.randomUUID().toString());
        billlist.setAlipayprice(-1.0);
        billlist.setCouponsprice(-1.0);
        billlist.setMembercouponsprice(-1.0);
        billlist.setPapercouponsprice(-1.0);
        billlist.setOtherdiscountprice(-1.0);
        billlist.setIntegralcashprice(-1.0);
        billlist.setPreferentialmMemberprice(0.00);
        log.info("8---OPEN_TABLE---"+"tableno : "+openTableReq.getTableno());
        billService.createOmpOrder(null, null, "opentable", billlist, null);
        log.info("9---OPEN_TABLE---"+"tableno : "+openTableReq.getTableno());

        // The bill row is written only after the OMP order call has returned.
        billlistDao.insert(billlist);
        log.info("10---OPEN_TABLE---"+"tableno : "+openTableReq.getTableno());
        // Table "0000" keeps its status and is not marked as opened. Other tables are set to
        // status 1 and have their iserror flag cleared.
        if (!"0000".equals(table.getTableno())) {
            table.setTablestatus(1);
            if (table.getIserror() == 1) {
                log.info("桌台：" + table.getTableno() + " 上一笔订单为小程序订单，并且结账失败，导致桌台状态为异常桌台，如果再有收银操作开台直接清掉异常状态，避免开台成功之后进结账页面有问题");
                table.setIserror(0);
            }
            tableDao.update(table);
            // If the father table of a child table is in status 4, the father's status is reset to
            // 0 by its table number.
            if (table.getFatherid() != 0) {
                Table tb = tableDao.get(table.getFatherid());
                if (tb != null && tb.getTablestatus() == 4) {
                    Map<String,Object> m = new HashMap<>();
                    m.put("tableno",tb.getTableno());
                    m.put("tablestatus",0);
                    tableDao.updateTableStatusByUnDeleted(m);
                }
            }
            resultMap.put("tablename", table.getTablename());
            resultMap.put("tableno", table.getTableno());
            resultMap.put("billno", billlist.getBillno());
            resultMap.put("billid", billlist.getBillid());
            // Buffet members are set up only for tables other than "0000" that came with
            // mealmarkdishes, after the bill row exists.
            if (openTableReq.getMealmarkdishes() != null) {
                mealMarkInit(openTableReq, openTableReq.getMealmarkdishes(), billlist, dishes, table,openTableReq.getBuffetAdd());
            }
        }

        log.info("11---OPEN_TABLE---"+"tableno : "+openTableReq.getTableno());
        OpenTableEvent.OpenTableParams openTableParams = new OpenTableEvent.OpenTableParams();
        openTableParams.setOpenTableReq(openTableReq);
        openTableParams.setTable(table);
        openTableParams.setBilllist(billlist);
        openTableParams.setPtid(ptid);

        // The event is published for every successful opening, table "0000" included. It carries
        // the changed request, the final table, the bill and the period id.
        eventPublisher.publishEvent(new OpenTableEvent(this, openTableParams));

        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successful" + "operation!", null);
        }});
        return resultMap;
    }

    /**
     * A mutable holder for a single Billlist.
     */
    public static class OpenTableDataHolder {
        private Billlist billlist;

        public Billlist getBilllist() {
            return billlist;
        }

        public void setBilllist(Billlist billlist) {
            this.billlist = billlist;
        }
    }

    /**
     * Returns true only when the opening must stop. That happens only when there is no open shift,
     * epno is "-999", and opening a new shift with carry-over date 2 also fails. Any other missing
     * shift returns false, so the table still opens without a shift.
     */
    public boolean validateBillshift(Map<String, Object> resultMap, Billshift billshift, OpenTableReq openTableReq, Organizations organizations) {
        if (billshift == null && "-999".equals(openTableReq.getEpno())) {
            billshift = billshiftService.openShift(organizations,carryOverDateService.getDate(2));
            if (billshift == null) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("No" + "shift" + "record" + "found", null);
                }});
                return true;
            }
        }
        return false;
    }

    /**
     * Calendar counts Sunday as 1, so the day is mapped to 1 for Monday through 7 for Sunday, and
     * Wednesday (4) becomes 3. The day matches when its digit appears anywhere in the configured
     * date string.
     */
    private void setTableServiceCharge(Table table,  Billlist billlist) {
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        int week = dayOfWeek == 1 ? 7 : dayOfWeek - 1;

        // 当天需要加茶位费和服务费
        if (table.getTeausedate() != null && table.getTeausedate().contains(String.valueOf(week)) && billlist.getFatherbillid() == 0) {
            billlist.setTeaflag(table.getValue1()); //0不收取 1加一次 2加单笔
            billlist.setTea(table.getValue1() == 0 ? 0.0 : table.getTea());
            billlist.setTeaamount(table.getValue1() == 0 ? 0.0 : billlist.getMember() * table.getTea());
        }

        // The service charge also applies to a child bill when value3 is 1. Value3 1 puts the
        // quota in service, value3 2 puts it in serviceamount, and any other value zeroes both
        // fields.
        if (table.getServiceusedate() != null && table.getServiceusedate().contains(String.valueOf(week)) && (billlist.getFatherbillid() == 0 || table.getValue3() == 1)) {
            billlist.setServiceflag(table.getValue3());
            if (table.getValue3() == 1){ // 1为一桌收取
                billlist.setService(table.getQuotaservice());
                billlist.setServiceamount(0.0);
            }else if(table.getValue3() == 2){ // 2为单笔收取
                billlist.setService(0.0);
                billlist.setServiceamount(table.getQuotaservice());
            }else{
                billlist.setService(0.0);
                billlist.setServiceamount(0.0);
            }

        }
    }

    //成本中心
    @Override
    public void billCostControl(Billlist billlist, Table table) {
        Integer teaCost = costdepartmentDao.getTeaCost(table.getBlid());
        Integer serviceCost = costdepartmentDao.getServiceCost(table.getBlid());
        Integer noconsumeCost = costdepartmentDao.getNoconsumeCost(table.getBlid());
        Integer packingCost = costdepartmentDao.getBoxCost(table.getBlid());
        Integer gratuityCost = costdepartmentDao.getGratuityCost(table.getBlid());
        Integer timeOutCost = costdepartmentDao.getTimeOutCost(table.getBlid());
        int baseCdid = -1;
        if (teaCost == null || serviceCost == null || noconsumeCost == null || packingCost == null || gratuityCost == null || timeOutCost == null) {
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
        if (packingCost != null) {
            billlist.setPackingcdid(packingCost);
        } else {
            billlist.setPackingcdid(baseCdid);
        }
        if (gratuityCost != null) {
            billlist.setGratuitycdid(gratuityCost);
        } else {
            billlist.setGratuitycdid(baseCdid);
        }
        if (timeOutCost != null) {
            billlist.setTimeoutcdid(timeOutCost);
        } else {
            billlist.setTimeoutcdid(baseCdid);
        }
    }

    /**
     * Asks tableService for the table to open under prepayment, with choosepayment and isopentable
     * fixed at 1. openTable reads code, billno, fatherbillid and tableid from the reply.
     */
    private Map<String, Object> getPrePayTable(OpenTableReq openTableReq, Organizations organizations, Table table) {
        Map<String, Object> reqMap = new HashMap<>();
        Map<String, Object> resMap = new HashMap<>();
        reqMap.put("tableid", table.getTableid());
        reqMap.put("usingtype", openTableReq.getUsingtype());
        reqMap.put("devicetype", openTableReq.getDevicetype());
        reqMap.put("ognid", organizations.getOgnid());
        reqMap.put("choosepayment", 1);
        reqMap.put("isopentable", 1);
        resMap = tableService.getXianFuOpenTableid(reqMap);
        return resMap;
    }

    /**
     * For a reservation opening (devicetype 3 with yd_opentable 1), the table must be in status 3.
     * Its reservation order then supplies the request's reservation number, member count and
     * message. Every other opening copies only the reservation remark into the message. Both paths
     * return true.
     */
    boolean yDingControl(OpenTableReq openTableReq, Table table) {

        // 预定开台
        if (openTableReq.getDevicetype() == 3 && openTableReq.getYd_opentable() == 1) {
            if (table.getTablestatus() != 3) {
                return false;
            }
            // 桌台有预约单号
            if (!"".equals(table.getResv_order())) {
                YiDing yiDing = yiDingDao.getYiDingOrders(table.getResv_order());
                if (yiDing != null) {
                    openTableReq.setResv_order(yiDing.getResv_order());
                    openTableReq.setMember(yiDing.getResv_num());
                    openTableReq.setMessage(yiDing.getRemark());
                }
            }
            // 堂食开台
        } else {
            // 桌台有预约单号, 自动填充备注
            if (!"".equals(table.getResv_order())) {
                YiDing yiDing = yiDingDao.getYiDingOrders(table.getResv_order());
                if (yiDing != null) {
                    openTableReq.setMessage(yiDing.getRemark());
                }
            }
        }

        return true;
    }


    /**
     * Status 0 and status 3 pass straight through. On any other status, a table other than "000"
     * is refused with "0107". If an openid was sent, it is first bound to the table's current bill
     * and that bill's number is returned; otherwise billno in the result is null. Table "000" is
     * instead reset to status 0 when it has no bill, and the opening continues.
     */
    private boolean WmExceptionControl(OpenTableReq openTableReq, Map<String, Object> resultMap, Table table) {
        Billlist billlist = new Billlist();
        // 空桌和锁定桌台不做异常检查
        if (table != null && table.getTablestatus() != 0 && table.getTablestatus() != 3) {
            if (!table.getTableno().equals("000")) {

                //打台返回已经开台的用OpenID返回
                //OpenID绑定,返回orderNo,tableName用于生成小程序加菜码
                if (openTableReq.getOpenid() != null && !"".equals(openTableReq.getOpenid())) {
                    Billlist current = billlistDao.getByTableId(table.getTableid());
                    if (current != null) {
                        billlist = current;
                        billlist.setOpenid(openTableReq.getOpenid());
                        billlistDao.update(billlist);
                    }
                }
                resultMap.put("tablename", table.getTablename());
                resultMap.put("tableno", table.getTableno());
                resultMap.put("billno", billlist.getBillno());
                resultMap.put("code", "0107");
                resultMap.put("msg", new HashedMap() {{
                    put("This" + "table" + "is" + "occupied!", null);
                }});
                return false;
            } else {
                if (billlistDao.getByTableId(table.getTableid()) == null) {
                    table.setTablestatus(0);
                    tableDao.update(table);
                }
            }
        }
    return true;
    }

    /**
     * The checks run in order: a missing table, a booked table for the listed device types, a
     * dirty table under post-payment, and for usingtype 2 a table whose bill already belongs to a
     * group. The first failure fills resultMap with code "1" and returns false.
     */
    private boolean openTableValidate(OpenTableReq openTableReq, Map<String, Object> resultMap,Table table,int usingtype,int choosepayment) {
        //桌号不存在
        if (table == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("The" + "table" + "does" + "not" + "exist!", null);
            }});
            return false;
        }
        //已预定的桌，已下单的桌台禁止操作
        if (table.getTablestatus() == 3 &&
                ((openTableReq.getYd_opentable() == 0 && openTableReq.getDevicetype() == 3)
                        || openTableReq.getDevicetype() == 4 || openTableReq.getDevicetype() == 5)) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("The" + "table" + "has" + "been" + "booked" + "and" + "is" + "not" + "allowed" + "to" + "operate!", null);
            }});
            return false;
        }
        //后结账待清台的桌是否允许开台
        if (usingtype == 1 && table.getTablestatus() == 4 && choosepayment == 0) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Dirty" + "table" + "is" + "not" + "allowed" + "to" + "open,please" + "clean" + "the" + "table" + "first!", null);
            }});
            return false;
        }
        //判断桌台是不是主桌
        if (openTableReq.getUsingtype() == 2) {
            Billlist isLT = new Billlist();
            if (table.getFatherid() == 0) {
                isLT=billlistDao.getByTableId(table.getTableid());
            } else {
                isLT=billlistDao.getByTableId(tableDao.getMainTableid(table.getTableid()));
            }
            if (isLT != null && isLT.getGroup() != 0) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Table" + "has" + "already" + "existed" + "jointtable", null);
                }});
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one member request per crowd entry, all tied to the buffet dish and to the current
     * menu for the table, then hands the whole set to billdetailedMemberService. A first opening
     * (isadd 0) works out special prices afresh. A re-open copies the special-offer, return, free,
     * discount and member-offer values from the crowd entry instead.
     */
    private void mealMarkInit(OpenTableReq openTableReq, Mealmarkdishes mealmarkdishes, Billlist billlist, Dishes dishes, Table table, int isadd) {
        MealMarkInitReq mealMarkInitReq = new MealMarkInitReq();
        mealMarkInitReq.setTableno(table.getTableno());
        mealMarkInitReq.setBillid(billlist.getBillid());
        mealMarkInitReq.setMenuid(menuService.getMenuidNow(table.getTableno()));
        if (dishes != null) {
            mealMarkInitReq.setDishesno(dishes.getDishesno());
            mealMarkInitReq.setDishesname(dishes.getDishesname());
        }
        mealMarkInitReq.setEpno(openTableReq.getEpno());
        // The package flag is 1 only when the dish's mealmarkflag is 1.
        if (dishes != null && dishes.getMealmarkflag() == 1) {
            //外带必须是点过外带的自助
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

    /**
     * Pricea keeps the list price before any special price replaces it. Specials are matched on
     * crowd id and dish id. A limitnum of 99 always applies the special price. Otherwise the
     * member count already recorded for this bill and crowd is subtracted first. A remaining limit
     * of 0 skips that special, and a partial remaining limit is stored in isspecialoffernum. For
     * example, limit 5 with 3 used and 4 requested leaves 2.
     */
    void setSpecialprice(MealMarkMemberReq mealMarkMemberReq, Billlist billlist, int menuid, Billdetailedlist item) {
        List<Specialdishes> specialdishess = cacheService.getSpecialDishess(menuid, billlist.getMembertype());
        mealMarkMemberReq.setPricea(mealMarkMemberReq.getPrice());

        if (specialdishess != null && specialdishess.size() > 0) {
            List<Specialdishes> specialdishesList = specialdishess.stream().filter(i -> i.getCrowdid().intValue() == mealMarkMemberReq.getMembertype() && Objects.equals(i.getDishesid(), mealMarkMemberReq.getMealmarkid())).collect(Collectors.toList());
            if (specialdishesList != null && specialdishesList.size() > 0) {
                for (Specialdishes specialdishes : specialdishesList) {
                    int limitnum = specialdishes.getLimitnum();
                    if (specialdishes.getLimitnum() == 99) {
                        mealMarkMemberReq.setPrice(specialdishes.getSpecialofferprice());
                        mealMarkMemberReq.setSpecialoffer(1);
                    } else {
                        // A null item searches with an empty billdetailedid. Only the first
                        // returned row's membernum is subtracted.
                        List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getByBilldetailedmemberForGroup(billlist.getBillid(), Objects.isNull(item) ? "" : item.getBilldetailedid(), mealMarkMemberReq.getMembertype());
                        int extistnum = 0;
                        if (billdetailedMemberList != null && billdetailedMemberList.size() > 0) {
                            limitnum = limitnum - billdetailedMemberList.get(0).getMembernum();
                        }
                        if (limitnum <= 0) {
                            continue;
                        }
                        if (limitnum >= mealMarkMemberReq.getMembernum()) {
                            mealMarkMemberReq.setPrice(specialdishes.getSpecialofferprice());
                            mealMarkMemberReq.setSpecialoffer(1);
                        } else {
                            //考虑到可能会点重复的菜，再点相同的菜就要减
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
     * Grade rules come from the "gradeRule" call and are used only when both its code and its
     * errcode are 0. Each member-grade row copies the "order" of the rule whose id matches its
     * membertypeid. The rows are then sorted by order from highest to lowest, so orders 1, 3, 2
     * come out as 3, 2, 1. The sort parses "order" on every row, so each row needs one.
     */
    public Map<String, Object> queryMemberLevelOrderNum() {
        List<Map<String, Object>> grades = null;
        Map<String, Object> m = vipConsumeService.vipConsume("", "gradeRule");
        if (m.get("code").toString().equals("0")) {
            Map<String, Object> m1 = (Map<String, Object>) m.get("list");
            if (Integer.valueOf(m1.get("errcode") + "") == 0) {
                Map<String, Object> res = (Map<String, Object>) m1.get("res");
                grades = (List<Map<String, Object>>) res.get("grades");
            }
        }
        List<Map<String, Object>> membergrades = billlistDao.queryMemberOrderNum();
        if (grades != null) {
            for (int i = 0; i < membergrades.size(); i++) {
                Map<String, Object> grade = membergrades.get(i);
                for (int j = 0; j < grades.size(); j++) {
                    Map<String, Object> g = grades.get(j);
                    if (g.get("id").toString().equals(grade.get("membertypeid").toString())) {
                        grade.put("order", g.get("order"));
                        break;
                    }
                }
            }
        }
        membergrades.sort((a, b) -> {
            int order1 = Integer.parseInt(a.get("order").toString());
            int order2 = Integer.parseInt(b.get("order").toString());
            return order2 - order1;
        });
        Map<String, Object> map = new HashMap<>();
        map.put("code", "0");
        map.put("msg", new HashedMap() {{
            put("Successful" + "operation!", null);
        }});
        map.put("list", membergrades);
        return map;
    }

    /**
     * Returns the bills for one member type in the standard success envelope.
     */
    public Map<String, Object> queryMemberLevelOrder(Integer membertypeid) {
        List<Billlist> list = billlistDao.queryMemberOrder(membertypeid);
        Map<String, Object> map = new HashMap<>();
        map.put("code", "0");
        map.put("msg", new HashedMap() {{
            put("Successful" + "operation!", null);
        }});
        map.put("list", list);
        return map;
    }
}
