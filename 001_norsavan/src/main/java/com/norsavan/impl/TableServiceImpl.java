/*
 * Serves a restaurant floor's table data: the table list with per-status counts for an area,
 * lookup of one table with its open bill, the cached status list with joint-table and reservation
 * details, typed table lists for the sharing, transfer and copy dialogs, sub-table selection for
 * table sharing and new bills, unlocking, and a check that resets a table to free once it has no
 * unpaid bill. The DAOs run the queries. The service merges their results, replaces the tea and
 * service charge labels with the first brand parameter row's values when those are set, and
 * translates table names through LanguageDicService. Every public method except getAll and
 * getBanquetTable returns a map with "code" ("0" on success), "msg" (a map whose single key is the
 * message text) and, for most, "list" or "data". The static ptid is shared by all calls to
 * sharetablestatus and remembers the price period for which sold-out dishes were last refreshed.
 */
package com.norsavan.impl;

import com.norsavan.bean.ShareTableStatusBean;
import com.norsavan.bean.TableBean;
import com.norsavan.bean.TableInfoBean;
import com.norsavan.bean.TableStatusBean;
import com.norsavan.bean.UnOpenTableBean;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.GuqingDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.YiDingDao;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import com.norsavan.model.YiDing;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.GuqingService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.TableService;
import com.norsavan.service.WeixOrderService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TableServiceImpl implements  TableService{

    /**
     * Class-wide, so every instance and request sees one value; 0 means no sold-out refresh has
     * run since the class was loaded, and sharetablestatus overwrites it with each new period id
     * it refreshes for.
     */
    private  static int ptid = 0; // 标识刷新固清时段

    Logger log = LoggerFactory.getLogger(TableServiceImpl.class);

    //日期格式化
    SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");

    @Autowired
    private TableDao tableDao;

    @Autowired
    private BrandparametersetDao brandparametersetDao;

    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;

    @Autowired
    private GuqingDao guqingDao;

    @Resource(name = "guqingServiceImpl")
    private GuqingService  guqingService;

    @Resource(name = "weixOrderServiceImpl")
    private WeixOrderService weixOrderService;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private BillDao billDao;

    @Autowired
    private BilltableusingDao billtableusingDao;
    @Autowired
    private YiDingDao yiDingDao;
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;
    @Autowired
    private LanguageDicService languageDicService;

    @Autowired
    private CarryOverDateService carryOverDateService;

    @Override
    public List<Table> getAll() {
        return tableDao.getAll();
    }

    public List<Table> getBanquetTable() {
        return tableDao.getBanquetTable();
    }

    /**
     * Builds a single TableBean for area blid, holding every table the query returns plus counters
     * per status, and wraps it in a one-element list. flag is sent to the table query and also
     * turns on the share-flag totals from sub-tables.
     */
    public Map<String, Object> getTableByBlid(Integer blid, Integer tablestatus,boolean flag) {
        Map<String, Object> resultMap = new HashMap<>();
        List<TableBean> resultList = new ArrayList<>();
        TableBean tableBean = new TableBean();
        List<TableInfoBean> tableInfoBeans = new ArrayList<>();
        // One parameter map serves both the area query and every getLT call below, so getLT also
        // receives blid, tablestatus and flag; groupno is overwritten for each joint table before
        // its query.
        Map<String, Object> map = new HashMap<>();
        map.put("blid", blid);
        map.put("tablestatus", tablestatus);
        map.put("flag",flag);
        tableInfoBeans = tableDao.getTableByBlid(map);
        // 查找并集台台号 groupno=1,1，2 并集台台号都是1或2，billid也是一样
        for (TableInfoBean tableInfoBean : tableInfoBeans) {
            // A nonzero groupno marks a joint table. Each member of a group runs its own getLT
            // query, so a group of three tables runs the same query three times.
            if (tableInfoBean.getGroupno() != 0) {
                map.put("groupno", tableInfoBean.getGroupno());
                List<ShareTableStatusBean> shareTableStatusBeans = tableDao.getLT(map);
                tableInfoBean.setJointables(shareTableStatusBeans);
                tableInfoBean.setGroupno(tableInfoBean.getGroupno());
            }
        }

        // With flag set, each table's shareflag becomes its queried value plus the shareFlag of
        // the matching row from getShareFlagByTableIds. Example: a queried value of 1 and a row
        // value of 2 give 3.
        if(flag){
            List<Integer> ids = new ArrayList<>();
            for(TableInfoBean tableInfoBean :tableInfoBeans){
                ids.add(tableInfoBean.getTableid());
            }
            // The share-flag query is skipped when the area has no tables, so it never receives an
            // empty id list.
            if(ids.size() > 0){
                List<Map<String, Object>> shareFlags = tableDao.getShareFlagByTableIds(ids);
                for(TableInfoBean tableInfoBean :tableInfoBeans){
                    boolean exsit = false;
                    for(Map<String, Object> shareFlag :shareFlags){
                        // The casts expect tableId to come back as an Integer and shareFlag as a
                        // Long; any other numeric type throws ClassCastException.
                        if(Objects.equals(tableInfoBean.getTableid(), ((Integer)shareFlag.get("tableId")))){
                            exsit = true;
                            tableInfoBean.setShareflag(tableInfoBean.getShareflag() + ((Long)shareFlag.get("shareFlag")).intValue());
                            break;
                        }
                    }
                    // A table with no matching row is set to 0, which drops any shareflag the
                    // first query returned.
                    if(!exsit){
                        tableInfoBean.setShareflag(0);
                    }
                }
            }

        }


        int emptytables = 0; // 空台数量

        int usetables = 0; // 使用中台数量

        int pretables = 0; // 预点餐台数量

        int reservetables = 0; // 预定台数量

        int dirtytables = 0; // 脏台数量

        // Counts free, pre-order and in-use tables together; in-use tables that are counted as
        // dirty below are left out.
        int emptyandusertables = 0; //空台&预点餐台&使用中台

        // Default labels come from the language dictionary and give way to the brand's value3 and
        // value4 only when those are non-null and non-empty.
        String teaName = languageDicService.getMessageSourceName("Teacharge", "茶位费");

        String serviceName = languageDicService.getMessageSourceName("Servicecharge", "服务费");

        // 获取参数设置表的名字
        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        // Only the first brand parameter row is read; an empty or null list keeps the dictionary
        // labels.
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals("")) {
            teaName = brandparametersets.get(0).getValue3();
        }
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue4() != null && !brandparametersets.get(0).getValue4().equals("")) {
            serviceName = brandparametersets.get(0).getValue4();
        }

        for (TableInfoBean tableinfoBean : tableInfoBeans) {
            // 设置displayflag
            if (tableinfoBean.getTablestatus() == 0) {
                tableinfoBean.setDisplayflag(0);
            } else {
                tableinfoBean.setDisplayflag(1);
            }

            // Example: status 0 with shareflag 2 becomes status 1, so the table lands in the
            // in-use branch of the switch instead of the free count.
            if(tableinfoBean.getShareflag()> 0 && tableinfoBean.getTablestatus() == 0){
                tableinfoBean.setTablestatus(1);
            }
            // 设置茶位费和服务费名称
            tableinfoBean.setTeaname(teaName);
            tableinfoBean.setServicename(serviceName);

            // 设置结账单数量和未结账单的数量
            if ("0".equals(tableinfoBean.getBillid())) {
                Map<String, Object> billmap = billDao.getUnCleanTable(tableinfoBean.getTableid());
                // When there is no uncleared bill, both counts keep whatever values the table
                // query set.
                if (billmap != null) {
                    // A null billid in the result is sent as "0".
                    tableinfoBean.setNobillcount(billlistDao.getUnPayBillCount(billmap.get("billid") == null ? "0" : billmap.get("billid").toString()));
                    tableinfoBean.setBillcount(1 + billDao.getPayBillCount(billmap.get("billid") == null ? "0" : billmap.get("billid").toString()));
                }
            } else {
                // With an open bill, nobillcount is 1 plus the DAO count, so it is at least 1
                // whenever that count is not negative. Only tables without an open bill can
                // therefore meet the dirty rule in case 1.
                tableinfoBean.setNobillcount(1 + billlistDao.getUnPayBillCount(tableinfoBean.getBillid()));
                tableinfoBean.setBillcount(billDao.getPayBillCount(tableinfoBean.getBillid()));
            }

            switch (tableinfoBean.getTablestatus()) {
                case 0://空台
                    emptytables += 1;
                    emptyandusertables += 1;
                    break;
                case 1://使用中台
                    // Example: choosepayment 1 and nobillcount 0 makes the table dirty and keeps
                    // it out of emptyandusertables. choosepayment 1 with nobillcount 2 counts it
                    // as in use.
                    if (tableinfoBean.getChoosepayment() == 1 && tableinfoBean.getNobillcount() == 0) {
                        dirtytables += 1;// 点餐方式为1且无未结账单时统计为脏台
                    } else {
                        usetables += 1;
                        emptyandusertables += 1;
                    }
                    break;
                case 2://预点餐台
                    pretables += 1;
                    emptyandusertables += 1;
                    break;
                case 3://预订台
                    reservetables += 1;
                    break;
                case 4://脏台
                    dirtytables += 1;
                    break;
                // Statuses outside 0 to 4 stay in the list but are not counted.
                default:
                    break;
            }
        }
        //加入多语言生效判断
        if (cacheService.getConfigure().getMultilingual()==1){
            tableInfoBeans.forEach(i->
                    i.setTablename(languageDicService.baseDataTranslate("table",i.getTableid(),i.getTablename()))
            );
        }
        tableBean.setList(tableInfoBeans);
        tableBean.setEmptytables(emptytables);
        tableBean.setUsetables(usetables);
        tableBean.setPretables(pretables);
        tableBean.setEmptyandusertables(emptyandusertables);
        tableBean.setReservetables(reservetables);
        tableBean.setDirtytables(dirtytables);

        resultList.add(tableBean);
        resultMap.put("code", "0");
        // The anonymous HashedMap subclass fills itself at construction; the message text is the
        // key and its value is null, which is the msg shape every method here uses.
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        resultMap.put("list", resultList);
        return resultMap;
    }

    /**
     * Looks up one table by number and, if it is in use or pre-ordered, adds details from its open
     * bill. Returns code "0002" with an empty list when the table is missing.
     */
    public Map<String, Object> getTableByTableno(String tableno) {
        List<TableInfoBean> list = new ArrayList<>();
        Map<String, Object> resultMap = new HashMap<>();
        Map<String, Object> map = new HashMap<>();
        TableInfoBean tableinfoBean = new TableInfoBean();
        tableinfoBean = tableDao.getTableBeanByTableno(tableno);
        // "0000" is rejected even when a row with that number exists.
        if (tableinfoBean == null || "0000".equals(tableno)) {
            resultMap.put("code", "0002");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thetabledoesnotexistorthetableistemporarilyunavailable.", null);
                }
            });
            resultMap.put("list", list);
            return resultMap;
        }
        // 该台是使用中状态或者预点餐台状态，要返回该台的账单信息
        if (tableinfoBean.getTablestatus() == 1 || tableinfoBean.getTablestatus() == 2) {
            Billlist billlist = new Billlist();
            List<Billdetailedlist> billdetailedlists = new ArrayList<>();
            billlist = billlistDao.getByTableId(tableinfoBean.getTableid());
            if (billlist != null) {
                // The joint group number comes from the bill, not the table row; 0 means the bill
                // is not joint.
                tableinfoBean.setGroupno(billlist.getGroup());
                if (billlist.getGroup() != 0) {
                    map.put("groupno", billlist.getGroup());
                    List<ShareTableStatusBean> shareTableStatusBeans = tableDao.getLT(map);
                    tableinfoBean.setJointables(shareTableStatusBeans);
                }
                billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
                // message is a 0/1 flag for a non-empty bill remark, not the remark text.
                if (billlist.getMessage() != null && !billlist.getMessage().equals("")) {
                    tableinfoBean.setMessage(1);
                } else {
                    tableinfoBean.setMessage(0);
                }
                tableinfoBean.setMember(billlist.getMember());
                // dishescount is the number of detail rows on the bill, not a sum of quantities.
                tableinfoBean.setDishescount(billdetailedlists.size());
                tableinfoBean.setPrice(billlist.getConsume());
                tableinfoBean.setChoosepayment(billlist.getChoosepayment());
                tableinfoBean.setUsingtype(billlist.getUsingtype());

                // Same counting rule as getTableByBlid: the open bill itself adds 1 to the unpaid
                // count.
                tableinfoBean.setNobillcount(1 + billlistDao.getUnPayBillCount(billlist.getBillid()));
                tableinfoBean.setBillcount(billDao.getPayBillCount(billlist.getBillid()));
            } else {
                // The status says in use or pre-order but there is no open bill, so the table is
                // reported as not joint and counts come from its uncleared bill, if any.
                tableinfoBean.setGroupno(0);
                Map<String, Object> billMap = billDao.getUnCleanTable(tableinfoBean.getTableid());
                if (billMap != null) {
                    tableinfoBean.setNobillcount(billlistDao.getUnPayBillCount(billMap.get("billid") == null ? "0" : billMap.get("billid").toString()));
                    tableinfoBean.setBillcount(1 + billDao.getPayBillCount(billMap.get("billid") == null ? "0" : billMap.get("billid").toString()));
                }
            }
        }
        // 查找该品牌的茶位费和服务费的别名
        List<Brandparameterset> bpsList = brandparametersetDao.getAll();
        // The labels resolve the same way as in getTableByBlid: the first brand row's value3 and
        // value4 win when non-empty, otherwise the dictionary text is used.
        String teaName = languageDicService.getMessageSourceName("Teacharge", "茶位费");
        String serviceName = languageDicService.getMessageSourceName("Servicecharge", "服务费");
        if (bpsList != null && bpsList.size() > 0) {
            if (!"".equals(bpsList.get(0).getValue3()) && bpsList.get(0).getValue3() != null) {
                tableinfoBean.setTeaname(bpsList.get(0).getValue3());
            } else {
                tableinfoBean.setTeaname(teaName);
            }
            if (!"".equals(bpsList.get(0).getValue4()) && bpsList.get(0).getValue4() != null) {
                tableinfoBean.setServicename(bpsList.get(0).getValue4());
            } else {
                tableinfoBean.setServicename(serviceName);
            }
        } else {
            tableinfoBean.setTeaname(teaName);
            tableinfoBean.setServicename(serviceName);
        }
        list.add(tableinfoBean);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        resultMap.put("list", list);
        return resultMap;
    }

    /**
     * Returns the cached status list for argument 0 after YdControl fills in joint-table and
     * reservation fields on the beans it returns.
     */
    public Map<String, Object> getTableStatus() {
        Map<String, Object> resultMap = new HashMap<>();
        List<TableStatusBean> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();

        list = cacheService.getTableStatusBeans(0);
        // 处理并集台和预定台
        YdControl(list, map);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        resultMap.put("list", list);
        return resultMap;
    }

    //补充并集台信息，并按预定记录填充预定台的预定信息
    private void YdControl(List<TableStatusBean> list, Map<String, Object> map) {
        // Reservations are loaded once per call and filtered in memory for each reserved table,
        // not queried table by table.
        List<YiDing> yiDings = yiDingDao.getYuDingRecords();
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        for (TableStatusBean tableStatusBean : list) {
            if (tableStatusBean.getGroupno() != 0) {
                map.put("groupno", tableStatusBean.getGroupno());
                List<ShareTableStatusBean> shareTableStatusBeans = tableDao.getLT(map);
                tableStatusBean.setJointables(shareTableStatusBeans);
                tableStatusBean.setGroupno(tableStatusBean.getGroupno());
            }
            if (tableStatusBean.getTablestatus() == 3 && yiDings != null && yiDings.size() > 0) {
                // First choice is a reservation with status 1 or 2 booked on this table number;
                // when several match, the DAO's order decides which one is used.
                List<YiDing> yiDings1 = yiDings.stream().filter(y -> (y.getStatus() == 1 || y.getStatus() == 2) && (y.getTable_code().equals(tableStatusBean.getTableno()))).collect(Collectors.toList());
                if (yiDings1 != null && yiDings1.size() > 0) {
                    tableStatusBean.setResv_order(yiDings1.get(0).getResv_order());
                    tableStatusBean.setYudingmembers(yiDings1.get(0).getResv_num());
                    tableStatusBean.setYudingname(yiDings1.get(0).getVip_name());
                    tableStatusBean.setYudingphone(yiDings1.get(0).getVip_phone());
                    // yudingtables is always 1 here, whatever the reservation holds.
                    tableStatusBean.setYudingtables(1);
                    // Only the hour and minute of dest_time are shown, for example 18:30; a null
                    // time stays null.
                    tableStatusBean.setYudingtime(yiDings1.get(0).getDest_time() != null ? hhmm.format(yiDings1.get(0).getDest_time()) : null);
                } else {
                    // Fallback: a reservation with status 6 whose changetable_code equals this
                    // table number, meaning one moved to this table.
                    List<YiDing> yiDings2 = yiDings.stream().filter(y -> (y.getStatus() == 6) && (y.getChangetable_code().equals(tableStatusBean.getTableno()))).collect(Collectors.toList());
                    if (yiDings2 != null && yiDings2.size() > 0) {
                        tableStatusBean.setResv_order(yiDings2.get(0).getResv_order());
                        tableStatusBean.setYudingmembers(yiDings2.get(0).getResv_num());
                        tableStatusBean.setYudingname(yiDings2.get(0).getVip_name());
                        tableStatusBean.setYudingphone(yiDings2.get(0).getVip_phone());
                        tableStatusBean.setYudingtables(1);
                        tableStatusBean.setYudingtime(yiDings2.get(0).getDest_time() != null ? hhmm.format(yiDings2.get(0).getDest_time()) : null);
                    }
                }
            }
        }
    }

    /**
     * Dispatches on reqMap "type" to the table list each dialog needs. BT and DT answer before the
     * sold-out refresh runs; every other type first refreshes sold-out dishes when the price
     * period has changed, then runs its own query.
     */
    public Map<String, Object> sharetablestatus(Map<String, Object> reqMap) {
        long time = new Date().getTime();
        // A missing or "0" blid becomes "" before reqMap is passed to the DAO queries.
        if (Objects.equals(null, reqMap.get("blid")) || "0".equals(reqMap.get("blid"))) {
            reqMap.put("blid", "");
        }
        Date date = new Date();
        Map<String, Object> resultMap = new HashMap<>();
        List<ShareTableStatusBean> resultList = new ArrayList<>();
        // type must be present; a missing value throws NullPointerException here.
        String type = reqMap.get("type").toString();
        if (!"BT".equals(type) && !"DT".equals(type) && "HT".equals(type) && "CT".equals(type) &&
                !"LT".equals(type) && !"COPYT".equals(type) && !"COPYTOT".equals(type)) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Unknownrequest", null);
                }
            });
            resultMap.put("list", resultList);
            return resultMap;
        }
        //bt请求为判断是否可以备餐打单的请求
        if ("BT".equals(type)) {
            // Names in the BT branch are always translated, with no check of the multilingual
            // setting.
            List<ShareTableStatusBean> shareTableList = tableDao.getBT(reqMap);
            List<ShareTableStatusBean> btList = new ArrayList<>();
            if (shareTableList != null) {
                for (ShareTableStatusBean shareTableStatusBean : shareTableList) {
                    shareTableStatusBean.setTablename(languageDicService.baseDataTranslate("table",shareTableStatusBean.getTableid(),shareTableStatusBean.getTablename()));
                    // Trace: a table is kept when its bill has no details, or no details with
                    // mealmark 1, or such details plus member rows of which none has payflag 1. It
                    // is dropped when mealmark-1 details exist and either no member rows exist or
                    // any member row has payflag 1.
                    List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(shareTableStatusBean.getBillid());
                    if (billdetailedlistList != null && billdetailedlistList.size() > 0) {
                        billdetailedlistList = billdetailedlistList.stream().filter(i -> i.getMealmark() == 1).collect(Collectors.toList());
                        if (billdetailedlistList != null && billdetailedlistList.size() > 0) {
                            List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getAllByBillid(shareTableStatusBean.getBillid());
                            if (billdetailedMemberList != null && billdetailedMemberList.size() > 0) {
                                billdetailedMemberList = billdetailedMemberList.stream().filter(bt -> bt.getPayflag() == 1).collect(Collectors.toList());
                                if (billdetailedMemberList != null && billdetailedMemberList.size() != 0) {
                                    continue;
                                }
                                btList.add(shareTableStatusBean);
                            }

                        } else {
                            btList.add(shareTableStatusBean);
                        }

                    } else {
                        btList.add(shareTableStatusBean);
                    }

                }
            }

            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Successfuloperation!", null);
                }
            });
            resultMap.put("list", btList);
            return resultMap;

        } else if ("DT".equals(type)) {  // dt请求为查找空闲状态的台列表
            // Removes every table that getBilllstBytableids finds a bill for. Example: free tables
            // 5, 6 and 7 with a bill on 6 return 5 and 7.
            List<ShareTableStatusBean> tableList = tableDao.getDT(reqMap);
            if (tableList != null && tableList.size() > 0) {
                List<Integer> integerList = new ArrayList<>();
                for (ShareTableStatusBean shareTableStatusBean : tableList) {
                    integerList.add(shareTableStatusBean.getTableid());
                    shareTableStatusBean.setTablename(languageDicService.baseDataTranslate("table",shareTableStatusBean.getTableid(),shareTableStatusBean.getTablename()));
                }
                List<Billlist> billlists = billlistDao.getBilllstBytableids(integerList);
                if (billlists != null && billlists.size() > 0) {
                    for (Billlist billlist : billlists) {
                        // All entries with the bill's table id are removed, so duplicate rows for
                        // one table all go.
                        tableList.removeAll(tableList.stream().filter(i->Objects.equals(i.getTableid(), billlist.getTableid())).collect(Collectors.toList()));
                    }
                }
            }
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Successfuloperation!", null);
                }
            });
            resultMap.put("list", tableList);
            return resultMap;


        } else {
            // computerip must be present; a missing value throws NullPointerException before any
            // refresh runs.
            reqMap.get("computerip").toString();
            Organizations organizations = cacheService.getOrganizations();
            //  刷新固清时段
            int ptid = billPriceService.getPtidNow(true);
            String guqingdate = carryOverDateService.getDate( 2);
            // gatewayurl is required in reqMap; it is passed to the sold-out status update.
            String gatewayurl = reqMap.get("gatewayurl").toString(); //网关地址
            // The refresh runs on the first call after the class loads and whenever the period
            // changes. Example: static 0 and current 3 triggers a refresh and stores 3, a later
            // call still in period 3 does nothing, and period 4 refreshes again. Both branches do
            // the same work.
            if(TableServiceImpl.ptid == 0){ // 初始化放置时段
                guqingService.updateGuqingDishesStatus(gatewayurl, guqingdate, ptid, 1, organizations.getOgnno());
                // Sold-out records for the business date and new period are deleted right after
                // the status update is sent.
                guqingDao.deleteByTime(guqingdate,ptid); // 清空固清菜
                TableServiceImpl.ptid = ptid;
            }else if(TableServiceImpl.ptid != ptid){ // 时段变化时刷新
                guqingService.updateGuqingDishesStatus(gatewayurl, guqingdate, ptid, 1, organizations.getOgnno());
                guqingDao.deleteByTime(guqingdate,ptid); // 清空固清菜
                TableServiceImpl.ptid = ptid;
            }


            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
            Map<String, Object> map = new HashMap<>();
            map.put("ptid", ptid);
            map.put("date", sp.format(date));
            int menuid = 0;

            if ("CT".equals(type)) {   //ct请求为查找未结账单的台列表
                List<ShareTableStatusBean> zctList = tableDao.getCT(reqMap);
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Successfuloperation!", null);
                    }
                });

                if (zctList != null && zctList.size() > 0) {
                    for (ShareTableStatusBean shareTableStatusBean : zctList) {
                        shareTableStatusBean.setTablename(languageDicService.baseDataTranslate("table",shareTableStatusBean.getTableid(),shareTableStatusBean.getTablename()));
                    }
                }
                resultMap.put("list", zctList);
                return resultMap;

            } else if ("HT".equals(type)) {  // ht请求为查找可以换台的台列表
                List<ShareTableStatusBean> zctList = tableDao.getHT(reqMap);
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Successfuloperation!", null);
                    }
                });
                if (zctList != null && zctList.size() > 0) {
                    for (ShareTableStatusBean shareTableStatusBean : zctList) {
                        shareTableStatusBean.setTablename(languageDicService.baseDataTranslate("table",shareTableStatusBean.getTableid(),shareTableStatusBean.getTablename()));
                    }
                }
                resultMap.put("list", zctList);
                // Logs the milliseconds since the start of the method, including the period
                // refresh above.
                log.info("-----换台耗时----->" + (new Date().getTime() - time) + "/ms");
                return resultMap;
            } else if ("KT".equals(type)) {  // kt请求为查找未开台的台列表
                List<UnOpenTableBean> unOpenList = new ArrayList<>();
                unOpenList = tableDao.getUnOpenTable(reqMap);
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Successfuloperation!", null);
                    }
                });
                if (unOpenList != null && unOpenList.size() > 0) {
                    for (UnOpenTableBean unOpenTableBean : unOpenList) {
                        unOpenTableBean.setTablename(languageDicService.baseDataTranslate("table",unOpenTableBean.getTableid(),unOpenTableBean.getTablename()));
                    }
                }
                resultMap.put("list", unOpenList);
                return resultMap;

            }else if("COPYT".equals(type)){
                List<ShareTableStatusBean> zctList = tableDao.getCOPYT(reqMap);
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Successfuloperation!", null);
                    }
                });
                if (zctList != null && zctList.size() > 0) {
                    for (ShareTableStatusBean shareTableStatusBean : zctList) {
                        shareTableStatusBean.setTablename(languageDicService.baseDataTranslate("table",shareTableStatusBean.getTableid(),shareTableStatusBean.getTablename()));
                    }
                }
                resultMap.put("list", zctList);
                return resultMap;
            }else if("COPYTOT".equals(type)){
                // Unlike COPYT, this branch returns UnOpenTableBean rows from getCopytot.
                List<UnOpenTableBean> unOpenList = new ArrayList<>();
                unOpenList = tableDao.getCopytot(reqMap);
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Successfuloperation!", null);
                    }
                });
                if (unOpenList != null && unOpenList.size() > 0) {
                    for (UnOpenTableBean unOpenTableBean : unOpenList) {
                        unOpenTableBean.setTablename(languageDicService.baseDataTranslate("table",unOpenTableBean.getTableid(),unOpenTableBean.getTablename()));
                    }
                }
                resultMap.put("list", unOpenList);
                return resultMap;
            }else if ("LT".equals(type)) {  // lt请求为查找空闲状态的台列表
                // reqMap goes to getLT as is, so whatever keys the caller sent act as its filters.
                List<ShareTableStatusBean> tableList = tableDao.getLT(reqMap);
                List<ShareTableStatusBean> tables = new ArrayList<>();
                if (tableList != null && tableList.size() > 0) {
                    for (ShareTableStatusBean shareTableStatusBean : tableList) {
                        //父子台都是空闲状态 且 不是用于叫号使用的
                        if (shareTableStatusBean.getShareflag() <= 0 && shareTableStatusBean.getUseflag() != 3){
                            // Only kept tables are translated, so rejected rows cost no dictionary
                            // lookup.
                            shareTableStatusBean.setTablename(languageDicService.baseDataTranslate("table",shareTableStatusBean.getTableid(),shareTableStatusBean.getTablename()));
                            tables.add(shareTableStatusBean);
                        }
                    }
                }
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Successfuloperation!", null);
                    }
                });
                resultMap.put("list", tables);
                return resultMap;
            }else if("wxorder".equals(type)){//查询台是否有未审核订单
                List<ShareTableStatusBean> tableList = tableDao.getUnCheckWeixOrder(reqMap);
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Successfuloperation!", null);
                    }
                });
                if (tableList != null && tableList.size() > 0) {
                    for (ShareTableStatusBean shareTableStatusBean : tableList) {
                        shareTableStatusBean.setTablename(languageDicService.baseDataTranslate("table",shareTableStatusBean.getTableid(),shareTableStatusBean.getTablename()));
                    }
                }
                resultMap.put("list", tableList);
                return resultMap;
            }
        }
        // A type that matches no branch reaches this point after the period refresh has run, and
        // gets success with no "list" key.
        resultMap.put("code","0");
        resultMap.put("msg",new HashedMap(){
            {
                put("Successfuloperation!",null);
            }
        });
        return resultMap;
    }

    /**
     * Finds a free sub-table for sharing the given table, returned as "data" with the brand's
     * charge labels. It does not change any table's status.
     */
    public Map<String, Object> sharestart(Map<String, Object> reqMap) {
        Map<String, Object> resultMap = new HashMap<>();
        Table tab = tableDao.getByTableno(reqMap.get("tableno").toString());
        Table table;
        if (tab == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Tablesharingfailed,thetabledoesnotexist!", null);
                }
            });
            return resultMap;
        }
        // The list holds the table and its sub-tables; a one-element list is treated as having no
        // sub-tables.
        List<Table> tabList = tableDao.getShareTables(tab.getTableid()); // 查找该台的父子台
        if (tabList.size() == 1) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thetablesharingfailed,thetablehasnosub-tables!", null);
                }
            });
            return resultMap;
        }
        Billlist billlist = billlistDao.getByTableId(tab.getTableid());
        // 判断是否为并集台
        if (billlist != null && billlist.getGroup() != 0) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Failuretosharetable,thejointtableisnotallowedtoshare!", null);
                }
            });
            return resultMap;
        }

        //查找空闲子台
        table = null;
        // Takes the first table with status 0 in the DAO's order, which may be the named table
        // itself if it is free.
        for (int j = 0; j < tabList.size(); j++) {
            if (tabList.get(j).getTablestatus() == 0) {
                table = tabList.get(j);
                break;
            }
        }
        if (table == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thetablesharedfailed,thenumberofsharingtablehasreachedtheupperlimit,pleasechooseanothertable!", null);
                }
            });
            return resultMap;
        }
        // 查找该品牌的茶位费和服务费的别名
        List<Brandparameterset> bpsList = brandparametersetDao.getAll();
        String teaName = languageDicService.getMessageSourceName("Teacharge", "茶位费");
        String serviceName = languageDicService.getMessageSourceName("Servicecharge", "服务费");
        if (bpsList != null && bpsList.size() > 0) {
            if (!"".equals(bpsList.get(0).getValue3()) && bpsList.get(0).getValue3() != null) {
                // The labels are set on the chosen sub-table entity that is returned, not on the
                // requested table.
                table.setTeaname(bpsList.get(0).getValue3());
            } else {
                table.setTeaname(teaName);
            }
            if (!"".equals(bpsList.get(0).getValue4()) && bpsList.get(0).getValue4() != null) {
                table.setServicename(bpsList.get(0).getValue4());
            } else {
                table.setServicename(serviceName);
            }
        } else {
            table.setTeaname(teaName);
            table.setServicename(serviceName);
        }
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        resultMap.put("data", table);
        return resultMap;
    }

    /**
     * Clears the lock on the table by number, then sends the table's open bill to the cloud
     * service. tableno must exist, because table is dereferenced without a null check.
     */
    @Override
    public Map<String, Object> tableUnlock(Map<String, Object> reqMap) {
        Map<String, Object> map = new HashMap<>();
        String tableno = reqMap.get("tableno").toString();
        // 对该桌台进行解锁
        tableDao.tableUnlock(tableno);
        Table table = tableDao.getByTableno(tableno);
        // 通知云端该账单没有被使用
        Billlist billlist = billlistDao.getByTableId(table.getTableid());
        weixOrderService.tableUnlockToCloud(billlist);
        map.put("code", "0");
        map.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return map;
    }

    /**
     * Chooses the table id for a new bill under a main table, along with the main table's bill id
     * as fatherbillid. synchronized lets only one call run at a time on this bean, so two calls
     * never scan the same free sub-table at once.
     */
    @Override
    public synchronized Map<String, Object> getXianFuOpenTableid(Map<String, Object> reqMap) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        // tableid and usingtype must arrive as Integer objects; other types throw
        // ClassCastException and null throws NullPointerException.
        int tableid = (Integer) reqMap.get("tableid");
        int choosepayment = reqMap.get("choosepayment") == null ? 0 : Integer.parseInt(reqMap.get("choosepayment").toString());
        int devicetype = reqMap.get("devicetype") == null ? 0 : Integer.parseInt(reqMap.get("devicetype").toString());
        resultMap.put("choosepayment", choosepayment);
        // These defaults are the answer for every early return below: the requested tableid with
        // fatherbillid 0.
        resultMap.put("fatherbillid", 0);
        resultMap.put("tableid", tableid);
        // 主台有记录、点餐方式、使用类型和设备类型都不为0时才分配子台，否则原样返回
        List<Map<String, Object>> mainTableList = tableDao.getMainTable(reqMap);

        // Returns the defaults unchanged when there is no main-table row or when choosepayment,
        // usingtype or devicetype is 0 or missing.
        if (mainTableList == null || mainTableList.size() == 0 || choosepayment == 0 ||
                (Integer)reqMap.get("usingtype") == 0 || devicetype == 0) {
            return resultMap;
        }
        // 主台账单状态为0、主台设备类型为1~4且本次设备类型为3或4时，直接返回主台账单
        if (((Long) mainTableList.get(0).get("billstatus")) == 0
                && ((Integer) mainTableList.get(0).get("devicetype") == 1 || (Integer) mainTableList.get(0).get("devicetype") == 2 || (Integer) mainTableList.get(0).get("devicetype") == 3 || (Integer) mainTableList.get(0).get("devicetype") == 4)
                && (devicetype == 4 || devicetype == 3)) {
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Successfuloperation!", null);
                }
            });
            resultMap.put("tableid", (int) mainTableList.get(0).get("tableid"));
            resultMap.put("tableno", (String) mainTableList.get(0).get("tableno"));
            resultMap.put("billid", (int) mainTableList.get(0).get("billid"));
            resultMap.put("billno", (String) mainTableList.get(0).get("billno"));
            resultMap.put("choosepayment", choosepayment);
            return resultMap;
        }
        // From here on, tableid holds the main table, and its family list is scanned instead of
        // the requested table.
        tableid = tableDao.getMainTableid(tableid); // 找出主台
        Table table = null; // 子台
        List<Table> tabList = tableDao.getShareTables(tableid); // 查找主台的父子台
        // Tables with status 4 are never offered.
        tabList = tabList.stream().filter(i -> i.getTablestatus() != 4).collect(Collectors.toList());
        // isopentable为1时取空闲桌台，否则按设备类型分配
        if ("1".equals(reqMap.get("isopentable").toString())) {
            for (int j = 0; j < tabList.size(); j++) {
                if (tabList.get(j).getTablestatus() == 0) {
                    table = tabList.get(j);
                    break;
                }
            }
        } else {
            // 设备类型为1或2时沿用请求中的原桌台
            if (devicetype == 1 || devicetype == 2) {
                // For device types 1 and 2 the caller's "oldtable" object is returned as is; a
                // null or missing entry ends in the limit error below.
                table = (Table) reqMap.get("oldtable");
            }

            // 设备类型为3或4时，取账单设备类型为1~4的使用中/预点餐桌台，或第一个空闲桌台
            if (devicetype == 3 || devicetype == 4) {
                // Scans in list order. An in-use or pre-order table is taken only when its open
                // bill came from device type 1 to 4; otherwise the scan goes on. The first free
                // table found ends the scan.
                for (int j = 0; j < tabList.size(); j++) {
                    if (tabList.get(j).getTablestatus() == 1 || tabList.get(j).getTablestatus() == 2) {
                        Billlist tablebill = billlistDao.getByTableId(tabList.get(j).getTableid());
                        if (tablebill != null && (tablebill.getDevicetype() == 1 || tablebill.getDevicetype() == 2 || tablebill.getDevicetype() == 3 || tablebill.getDevicetype() == 4)) {
                            table = tabList.get(j);
                            break;
                        } else {
                            continue;
                        }
                    } else if (tabList.get(j).getTablestatus() == 0) {
                        table = tabList.get(j);
                        break;
                    }
                }
            }
            // Any device type other than 1 to 5 leaves table null and ends in the limit error
            // below.
            if (devicetype == 5) {
                for (int j = 0; j < tabList.size(); j++) {
                    if (tabList.get(j).getTablestatus() == 0) {
                        table = tabList.get(j);
                        break;
                    }
                }
            }
        }
        if (table == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thenumberoftableshasreachedtheupperlimit.Pleasechooseanothertable.", null);
                }
            });
            return resultMap;
        }
        resultMap.put("tableid", table.getTableid());
        // fatherbillid is the main-table row's billid, or 0 when that column is null.
        resultMap.put("fatherbillid", mainTableList.get(0).get("billid") == null ? 0 : (Integer) mainTableList.get(0).get("billid"));
        return resultMap;
    }

    /**
     * Checks a table and, if it is not free and has no unpaid bill, sets it back to free and
     * clears its usage push records. The answer is always code "0".
     */
    @Override
    public Map<String, Object> validTableStatus(Map<String, Object> reqMap) {
        Map<String, Object> resMap = new HashMap<>();
        String tableno = reqMap.get("tableno") == null ? "" : reqMap.get("tableno").toString();
        // An empty or "000" number succeeds without any lookup. getTableByTableno rejects "0000"
        // instead.
        if (tableno.equals("") || tableno.equals("000")) {
            resMap.put("code", "0");
            resMap.put("msg", new HashedMap() {
                {
                    put("Successfuloperation!", null);
                }
            });
            return resMap;
        }
        Table table = tableDao.getByTableno(tableno);
        // A free table needs no change; a missing tableno row makes getTablestatus throw
        // NullPointerException.
        if (table.getTablestatus() == 0) {
            // 桌台为空台的情况
        } else {
            // Unpaid bills are counted on the main table: fatherid 0 means the table is itself a
            // main table, otherwise the parent id is used.
            int billcount = billDao.getNoBillCount(table.getFatherid() == 0 ? table.getTableid() : table.getFatherid());
            // 桌台存在未结清账单的情况
            if (billcount != 0) {
            } else {
                // 可以对桌台进行清台
                Map<String, Object> map = new HashMap<>();
                map.put("tablestatus", 0);
                map.put("tableno", table.getTableno());
                tableDao.updateTableStatus(map);
                // 清空推送
                billtableusingDao.deleteByTableno(table.getTableno(), 0);
            }
        }
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resMap;
    }
}
