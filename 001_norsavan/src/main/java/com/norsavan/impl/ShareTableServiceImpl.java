/*
 * Builds the ordering screen data for one table: the dishes that can be ordered under its current
 * menu, each folded into a single entry with its units, practices, special prices and sell-off
 * state, plus a summary of each shared table's open bill and already ordered dishes. The map-based
 * shareTable resolves the menu and runs the sell-off routine, then loads dish and practice rows
 * and passes them to canOrderDishesControl, which groups rows by dish id using packSellOff,
 * getDishesPrice and meakMarkControl. Names are then translated, and alreadOrderDishControl builds
 * the per-table summaries through the public shareTable overload. The result map carries a code, a
 * message, the lists and benefit data.
 */
package com.norsavan.impl;

import com.mysql.jdbc.StringUtils;
import com.norsavan.bean.AlreadyDishesBean;
import com.norsavan.bean.DishesPrice;
import com.norsavan.bean.DishespracticeBean;
import com.norsavan.bean.OrderDishesBean;
import com.norsavan.bean.ShareTableResp;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.GuqingDao;
import com.norsavan.dao.MealmarkdetailedDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.YiDingDao;
import com.norsavan.model.Billlist;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Mealmarkdetailed;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Specialdishes;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.model.YiDingDishes;
import com.norsavan.service.BenefitService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.GuqingService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MenuService;
import com.norsavan.service.ShareTableService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * All fields are injected collaborators plus the logger, so each call keeps its working state in
 * locals and parameters.
 */
@Service
public class ShareTableServiceImpl implements ShareTableService {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private GuqingService guqingService;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private MenudishespriceDao menudishespriceDao;
    @Autowired
    private MenuService menuService;
    @Autowired
    private BillPriceService billPriceService;
    @Autowired
    private YiDingDao yiDingDao;
    @Autowired
    private GuqingDao guqingDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private DictionaryDao dictionaryDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao; // 用于顾客自助点单类型 判断存在则由点菜宝打印
    @Autowired
    private BenefitService benefitService;
    @Autowired
    private MealmarkdetailedDao mealmarkdetailedDao;//点餐标明细
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;
    @Autowired
    private LanguageDicService languageDicService;//国际化
    @Autowired
    private BilllistService billlistService;

    @Override
    public Map<String, Object> shareTable(Map<String, Object> reqMap) {
        Map<String, Object> resMap = new HashedMap();
        List<ShareTableResp> resultList = new ArrayList<>();
        // A new formatter per call keeps this non-thread-safe class out of shared state; it
        // formats today's date for the sell-off query.
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        String tableno = reqMap.get("tableno").toString();
        String computerip = reqMap.get("computerip").toString();
        String epno = reqMap.get("epno") != null ? reqMap.get("epno").toString() : null;
        // Example: with no dningtype in the request, table "000" gives 2 and any other table
        // number, "0000" included, gives 1.
        int dningtype = 0;
        if (reqMap.get("dningtype") != null) {
            dningtype = Integer.parseInt(reqMap.get("dningtype").toString());
        } else {
            dningtype = "000".equals(tableno) ? 2 : 1; // 查账单用到的点餐类型
        }
        // Defaults to 1, which returns full per-table summaries and the top-level dish list; any
        // other value returns one lightweight entry instead. A value present in the map must be an
        // Integer, because it is cast directly.
        int orderDishBackFlag = reqMap.get("orderDishBackFlag") == null ? 1 : (int) reqMap.get("orderDishBackFlag");
        int ptid = billPriceService.getPtidNow(false);
        int menuid = 0;
        // A NullPointerException from the menu lookup is taken to mean the table has no menu; the
        // message map holds a key with the table number as its argument.
        try {
            menuid = menuService.getMenuidNow(tableno);
        } catch (NullPointerException np) {
            log.info("查询桌台({})不存在菜谱", tableno);
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {{
                put("Table({0})doesnotexistmenu", new Object[]{tableno});
            }});
            resMap.put("list", new ArrayList<>());
            return resMap;
        }

        // Runs before the dish and practice queries, so any state it updates is already in place
        // when they read.
        guqingService.sellOffControl();  // 沽清
        Table table = tableDao.getByTableno(tableno);
        // One query map feeds both lookups: table number, price period from getPtidNow, today's
        // date and the menu id.
        Map<String, Object> map = new HashMap<>();
        map.put("tableno", tableno);
        map.put("ptid", ptid);
        map.put("date", sp.format(new Date())); //查询沽清当日的信息
        map.put("menuid", menuid);
        List<OrderDishesBean> orderDishesPracticeBeanList = menudishespriceDao.getCanOrderDishesPractice(map); // 获取所有可点的做法
        List<OrderDishesBean> orderDishesBeanList = menudishespriceDao.getCanOrderDishes(map); // 获得可点菜列表
        // When the table, or for a child table (non-zero fatherid) its parent, has isnoopentable
        // 0, the auto-loading people and table flags are cleared on every row. A child table's own
        // isnoopentable is not checked.
        if (orderDishesBeanList != null && orderDishesBeanList.size() > 0) {
            if (table.getFatherid() == 0 && table.getIsnoopentable() == 0) {
                // 开台
                for (OrderDishesBean orderDishesBean : orderDishesBeanList) {
                    orderDishesBean.setIsautoloadingpeople(0);
                    orderDishesBean.setIsautoloadingtable(0);
                }
            }
            if (table.getFatherid() != 0) {
                // 子开台
                Table ftable = tableDao.get(table.getFatherid());
                if (ftable.getIsnoopentable() == 0) {
                    // 开台
                    for (OrderDishesBean orderDishesBean : orderDishesBeanList) {
                        orderDishesBean.setIsautoloadingpeople(0);
                        orderDishesBean.setIsautoloadingtable(0);
                    }
                }
            }
        }

        // From here the list holds one entry per dish id instead of one row per unit, so the
        // multi-unit check below counts that entry's prices: two units give isduodanwei true.
        orderDishesBeanList = canOrderDishesControl(menuid, orderDishesBeanList, orderDishesPracticeBeanList, table, epno, dningtype); // 沽清菜品、加菜和并台控;
        orderDishesBeanList.forEach(i -> {
            // 菜品多单位
            if (i.getDishesPrices().size() > 1) {
                i.setIsduodanwei(true);
            } else {
                i.setIsduodanwei(false);
            }
        });

        long time = System.currentTimeMillis();
        // Dish, unit and practice names are replaced by their translations; unit and practice
        // lookups are skipped when the id is 0.
        orderDishesBeanList.forEach(i -> {
            // 多语言译文
            i.setDishesname(languageDicService.baseDataTranslate("dishes", i.getDishesid(), i.getDishesname()));
            if (i.getDnid() != 0) {
                i.setDnname(languageDicService.baseDataTranslate("dictionary", i.getDnid(), i.getDnname()));
            }
            if (i.getPracticeid() != 0) {
                i.setPracticename(languageDicService.baseDataTranslate("practice", i.getPracticeid(), i.getPracticename()));
            }
            if (!Utils.isListNull(i.getDishesPractices())) {
                i.getDishesPractices().forEach(pra -> pra.setPracticename(languageDicService.baseDataTranslate("practice", pra.getPracticeid(), pra.getPracticename())));
            }
            if (!Utils.isListNull(i.getDishesPrices())) {
                i.getDishesPrices().forEach(dn -> dn.setDnname(languageDicService.baseDataTranslate("dictionary", dn.getDnid(), dn.getDnname())));
            }
        });
        log.info("------------可点菜品国际化时间消耗({}ms)", (System.currentTimeMillis() - time));

        // Without an epno an empty Userinfo is passed on, and its epno is what the summary
        // overload uses for its bill lookup.
        Userinfo userinfo = new Userinfo();
        if (!StringUtils.isNullOrEmpty(epno)) {
            userinfo = userinfoDao.getByEpno(epno);
        }
        alreadOrderDishControl(userinfo, resultList, computerip, orderDishBackFlag, table, orderDishesBeanList); // 处理公用台显示
        // The top-level dishesList appears only with flag 1; with any other flag the dishes travel
        // inside the single list entry.
        if (orderDishBackFlag == 1) {
            resMap.put("dishesList", orderDishesBeanList);
        }
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        resMap.put("list", resultList);

        // Benefit and buy-again lists are looked up by table number regardless of the flag.
        resMap.put("benefitList", benefitService.listBenefit(tableno));
        resMap.put("buyagainList", benefitService.getBuyagainList(tableno));

        return resMap;
    }

    /**
     * 控制加菜、移菜、并台、茶位费等问题，是否把沽清商品包含进去，packflag多区分控
     */
    private List<OrderDishesBean> canOrderDishesControl(int menuid, List<OrderDishesBean> orderDishesBeanList, List<OrderDishesBean>
            orderDishesPracticeBeanList, Table table, String epno, int dningtype) {
        // The bill is found by table number, epno and dining type. It may be null for a table not
        // yet open, which only keeps the meal-standard step below from turning on.
        Map<String, Object> getbillMap = new HashMap<>();
        getbillMap.put("tableno", table.getTableno());
        getbillMap.put("epno", epno);
        getbillMap.put("dningtype", dningtype);
        Billlist billlist = billlistService.getByTableId(getbillMap);
        if (billlist == null) {
            log.info("桌台号{}未开台，无法获取账单内容", table.getTableno());
        }
        // For table "0000" a row survives only if changenameflag is 0, the dish has no practice
        // rows, and either packflag is 0 or packflag is 1 with changepriceflag 0; packflag 1 with
        // changepriceflag 1 is dropped.
        if ("0000".equals(table.getTableno())) { // 一单一外带商品去除外带中可点的加料
            orderDishesBeanList = orderDishesBeanList.stream().filter(i -> i.getChangenameflag() == 0
                    && (i.getPackflag() == 1 && i.getChangepriceflag() == 0 || i.getPackflag() == 0) && orderDishesPracticeBeanList.stream().filter(o3 -> Objects.equals(o3.getDishesid(), i.getDishesid())).count() == 0).collect(Collectors.toList());// 一单一外带排除不可收外带加料
        }
        // Runs before grouping so the -2 flag it sets on a dish's first row carries into that
        // dish's grouped entry.
        packSellOff(orderDishesBeanList);
        List<Integer> dishIds = new ArrayList<>();
        List<Integer> dishIds_exists = new ArrayList<>();
        // The filter keeps state in dishIds and so relies on a sequential stream: only the first
        // row of each dish id passes and stands for all its units. dishIds_exists ends with each
        // distinct id once.
        List<OrderDishesBean> orderDishesBeanList_dnSolo = orderDishesBeanList.stream().filter(i -> {
            boolean flag = !dishIds.contains(i.getDishesid());
            dishIds.add(i.getDishesid());
            if (flag) {
                dishIds_exists.add(i.getDishesid());
            }
            return flag;
        }).collect(Collectors.toList());

        // Special prices come from the cache, looked up by menu id with an empty second argument.
        List<Specialdishes> specialdishes = cacheService.getSpecialDishess(menuid, "");//菜品特价
        boolean mealMarkBillFlag = false;
        //餐标账单
        List<Mealmarkdetailed> mealmarkdetaileds = new ArrayList<>();
        // Meal-standard mode turns on only when the bill exists, has mealmarkflag 1 and a non-zero
        // mealmarkid, and at least one detail row is found.
        if (billlist != null && billlist.getMealmarkflag() == 1 && billlist.getMealmarkid() != 0) {
            mealmarkdetaileds = mealmarkdetailedDao.getBymealmarkid(billlist.getMealmarkid());
            if (mealmarkdetaileds != null && mealmarkdetaileds.size() != 0) {
                mealMarkBillFlag = true;
            }
        }

        // Effectively final copies, because the lambda below cannot read locals that were
        // reassigned above.
        boolean mealMarkBillFlag_ = mealMarkBillFlag;
        List<Mealmarkdetailed> mealmarkdetaileds_ = mealmarkdetaileds;
        List<OrderDishesBean> finalOrderDishesBeanList = orderDishesBeanList;
        // Every row with the same dish id, the entry's own row included, adds one DishesPrice, so
        // a dish sold in three units gets three prices in row order.
        orderDishesBeanList_dnSolo.stream().forEach(o3 -> {
                    List<DishesPrice> dishesPrices = new ArrayList<>();
                    List<DishespracticeBean> dishesPractices = new ArrayList<>();
                    if (dishIds_exists.contains(o3.getDishesid())) {
                        finalOrderDishesBeanList.stream().filter(e -> Objects.equals(e.getDishesid(), o3.getDishesid())).forEach(o -> {
                            DishesPrice dishesPrice = getDishesPrice(specialdishes, o);
                            dishesPrices.add(dishesPrice);
                            // Example: the entry's row is -2 and a unit of type 4 yields a price
                            // flagged -1; since not every price is -2, the entry is set to -1.
                            if (o3.getGuqingflag() == -2 && dishesPrices.stream().filter(e -> e.getGuqingflag() != -2).count() > 0) {  // 所有的菜品单位包含正在售卖和不在售卖的商品会多个名字
                                o3.setGuqingflag(-1);
                            }
                        });
                    } else {
                        DishesPrice dishesPrice = getDishesPrice(specialdishes, o3);
                        dishesPrices.add(dishesPrice);
                    }
                    // Practices match by dish id only, so all units of a dish share one practice
                    // list; each practice keeps its own price and sell-off flag.
                    List<OrderDishesBean> dishesBean_pracs = orderDishesPracticeBeanList.stream().filter(e -> Objects.equals(e.getDishesid(), o3.getDishesid())).collect(Collectors.toList());
                    if (dishesBean_pracs == null || dishesBean_pracs.size() == 0) {
                    } else {
                        dishesBean_pracs.stream().forEach(p -> {
                            DishespracticeBean dishespractice = new DishespracticeBean();
                            dishespractice.setDishesid(p.getDishesid());
                            dishespractice.setPracticeid(p.getPracticeid());
                            dishespractice.setPracticename(p.getPracticename());
                            dishespractice.setPracticetype(p.getPracticetype());
                            dishespractice.setPrice(p.getPracticeprice());
                            dishespractice.setGuqingflag(p.getPracticeguqingflag());
                            dishesPractices.add(dishespractice);
                        });
                    }
                    o3.setDishesPrices(dishesPrices);
                    o3.setDishesPractices(dishesPractices);
                    // Must run after setDishesPrices, since it resets the special-offer marker on
                    // the prices just attached.
                    meakMarkControl(mealmarkdetaileds_,mealMarkBillFlag_,o3);
                }
        );

        // The grouped list is returned; the full row list is only read inside this method.
        return orderDishesBeanList_dnSolo;
    }
    //计算最大餐标
    private void meakMarkControl(List<Mealmarkdetailed> mealmarkdetaileds,boolean mealMarkBillFlag_,OrderDishesBean o){
        if(mealMarkBillFlag_){
            List<Mealmarkdetailed> mealmarkdetailed = mealmarkdetaileds.stream().filter(e -> Objects.equals(e.getDishesid(), o.getDishesid())).collect(Collectors.toList());
            if (mealmarkdetailed == null || mealmarkdetailed.size() == 0) {
            } else {
                o.setMealmarkflag(1);
                o.setMealmarkmax(mealmarkdetailed.get(0).getDishmaxcount());
                o.getDishesPrices().stream().forEach(z -> z.setSpecialOffer(0));   //处理限量菜品存在点餐标状态标识
            }
        }
    }
    /**
     * 菜品特有信息
     */
    private DishesPrice getDishesPrice(List<Specialdishes> specialdishes, OrderDishesBean o) {
        // pricea keeps the menu price while price may be replaced below. Example: menu price 38
        // with a matching special of 28 gives price 28, pricea 38 and specialOffer 1.
        DishesPrice dishesPrice = new DishesPrice();
        dishesPrice.setCookcommission(o.getCookcommission());
        dishesPrice.setDeliverycommission(o.getDeliverycommission());
        dishesPrice.setPrice(o.getPrice());
        dishesPrice.setPricea(o.getPrice()); // 原价
        dishesPrice.setDnid(o.getDnid());
        dishesPrice.setDnname(o.getDnname());
        dishesPrice.setMemberprice(o.getMemberprice());
        dishesPrice.setOrdercommission(o.getOrdercommission());
        dishesPrice.setRadecost(o.getRatedcost());
        dishesPrice.setTakeawaycommission(o.getTakeawaycommission());
        dishesPrice.setGuqingflag(o.getGuqingflag());
        dishesPrice.setRecccid(o.getRecccid());
        dishesPrice.setPacking(o.getPacking());
        // The flag written here depends only on type and replaces the value copied above: type 4
        // or 0 gives -1, any other type gives -2.
        if (o.getType() == 4) {
            dishesPrice.setGuqingflag(-1);   // 推荐菜品
        } else if (o.getType() == 0) {   // 一单一外带
            dishesPrice.setGuqingflag(-1);
        } else {   // 其他全部不能点
            dishesPrice.setGuqingflag(-2);
        }
        if (specialdishes == null || specialdishes.size() == 0) {
        } else {
            // A special applies only when dish id and unit id both match, and only the first match
            // is used.
            List<Specialdishes> special_ = specialdishes.stream().filter(e -> Objects.equals(e.getDishesid(), o.getDishesid()) && Objects.equals(e.getDnid(), o.getDnid())).collect(Collectors.toList());
            if (special_ == null || special_.size() == 0) {
            } else {
                dishesPrice.setPrice(special_.get(0).getSpecialofferprice());
                dishesPrice.setLimitnum(special_.get(0).getLimitnum());
                dishesPrice.setSpecialOffer(1);   //限量菜品存在点餐标状态标识
            }
        }
        return dishesPrice;
    }


    /**
     * 套餐子项商品沽清，不允许点套餐
     */
    private void packSellOff(List<OrderDishesBean> orderDishesBeanList) {
        // Each row whose dish id is in the returned list is flagged -2, whatever its unit; the
        // list is queried on every call.
        List<Integer> guqingPackIds = guqingDao.getNoSellPackDishesByMain();
        orderDishesBeanList.stream().filter(e -> guqingPackIds.contains(e.getDishesid())).forEach(o -> {
            o.setGuqingflag(-2);
        });
    }

    // 处理加菜：加菜一般指返回菜品列表和最新账单基本信息列表
    private void alreadOrderDishControl(Userinfo
                                                userinfo, List<ShareTableResp> resultList, String
                                                computerip, int orderDishBackFlag, Table table,
                                        List<OrderDishesBean> orderDishesBeanList) {

        // With flag 1, a table other than "0000" gets one summary per table returned by
        // getUsingShareTables, or only its own summary when none are returned; table "0000" always
        // gets exactly one.
        if (orderDishBackFlag == 1) {
            if (!"0000".equals(table.getTableno())) { // 外卖不允许共用
                List<Table> tableList = tableDao.getUsingShareTables(table.getTableid());
                if (tableList == null || tableList.size() == 0) {
                    resultList.add(shareTable(userinfo, orderDishesBeanList, table, computerip));
                } else {
                    for (Table t : tableList) {
                        resultList.add(shareTable(userinfo, orderDishesBeanList, t, computerip));
                    }
                }
            } else {
                resultList.add(shareTable(userinfo, orderDishesBeanList, table, computerip));
            }
        } else {
            // Any other flag yields one entry with the dishes, the menu id of the first dish (0
            // when empty), and member, table and printed-line counts from the bill, or only the
            // table count from getUnCleanTable when there is no bill.
            ShareTableResp shareTableResp = new ShareTableResp();
            shareTableResp.setDishesList(orderDishesBeanList);
            shareTableResp.setMenuid(orderDishesBeanList == null || orderDishesBeanList.size() == 0 ? 0 : orderDishesBeanList.get(0).getMenuid());
            Billlist billlist = billlistDao.getByTableId(table.getTableid());
            if (billlist != null) {
                shareTableResp.setMember(billlist.getMember());
                shareTableResp.setTablecount(billlist.getTables());
                shareTableResp.setPrintlines(billlist.getPrintedlines());
            } else {    // 加购时 判断是否关联桌台信息
                // 查询关联台信息
                Map<String, Object> billMap = billDao.getUnCleanTable(table.getTableid());
                if (billMap != null) {
                    shareTableResp.setTablecount(Integer.parseInt(billMap.get("tablecount").toString()));
                }
            }
            resultList.add(shareTableResp);
        }
        // 多语言对移菜/并台/加菜已购的信息做国际化处理
        if (!Utils.isListNull(resultList.get(0).getOrderDishesList()) && cacheService.getConfigure().getMultilingual() == 1) {
            resultList.get(0).getOrderDishesList().forEach(i -> {
                i.setDishesname(languageDicService.baseDataTranslate("dishes", i.getDishesid(), i.getDishesname()));
                if (i.getDnid() != 0) {
                    i.setDnname(languageDicService.baseDataTranslate("dictionary", i.getDnid(), i.getDnname()));
                }
                if (i.getPracticeid() != 0) {
                    i.setPracticename(languageDicService.baseDataTranslate("practice", i.getPracticeid(), i.getPracticename()));
                }
            });
        }
        if (!Utils.isListNull(resultList.get(0).getDishesList()) && cacheService.getConfigure().getMultilingual() == 1) {
            resultList.get(0).getDishesList().forEach(i -> {
                i.setDishesname(languageDicService.baseDataTranslate("dishes", i.getDishesid(), i.getDishesname()));
                if (i.getDnid() != 0) {
                    i.setDnname(languageDicService.baseDataTranslate("dictionary", i.getDnid(), i.getDnname()));
                }
                if (i.getPracticeid() != 0) {
                    i.setPracticename(languageDicService.baseDataTranslate("practice", i.getPracticeid(), i.getPracticename()));
                }
            });
        }
    }

    /**
     * 共用台查询公用
     */
    public ShareTableResp shareTable(Userinfo userinfo, List<OrderDishesBean> canOrderDishes, Table table, String computerip) {
        SimpleDateFormat sdfHms = new SimpleDateFormat("HH:mm:ss");
        ShareTableResp shareTableResp = new ShareTableResp();
        shareTableResp.setTableid(table.getTableid());
        shareTableResp.setTableno(table.getTableno());
        String[] childno = table.getTableno().split("-"); // 子台号
        if (!Objects.equals(table.getTablename(), "")) {
            if (childno.length > 1) {
                // 子台名--国际化
                shareTableResp.setTablename(languageDicService.baseDataTranslate("table", table.getTableid(), table.getTablename()) + "-" + childno[1]);
            } else {
                shareTableResp.setTablename(languageDicService.baseDataTranslate("table", table.getTableid(), table.getTablename()));
            }
        } else {
            shareTableResp.setTablename(languageDicService.baseDataTranslate("table", table.getTableid(), table.getTablename()));
        }
        shareTableResp.setTablestatus(table.getTablestatus());
        String tableno = table.getTableno();
        List<AlreadyDishesBean> orderDishesList = new ArrayList<>();
        shareTableResp.setMenuid(canOrderDishes == null || canOrderDishes.size() == 0 ? 0 : canOrderDishes.get(0).getMenuid());
        shareTableResp.setMenuname(canOrderDishes == null || canOrderDishes.size() == 0 ? "" : canOrderDishes.get(0).getMenuname());
        //getbillMap用于中式系统-更换服务员时，找回原账单
        Map<String, Object> getbillMap = new HashMap<>();
        getbillMap.put("tableno", table.getTableno());
        getbillMap.put("epno", userinfo.getEpno());
        getbillMap.put("dningtype", null);
        Billlist billlist = billlistService.getByTableId(getbillMap);
        int dishescount = 0;
        double packing = 0;
        if (billlist != null) {
            // The dining type is the first character of billno read as a digit: a bill number
            // beginning with "3" gives 3, which the packing sum below depends on.
            shareTableResp.setDningtype(Integer.parseInt(billlist.getBillno().substring(0, 1)));
            shareTableResp.setBillmessage(billlist.getMessage()); // 账单备注
            shareTableResp.setIsCheckout(0);
            shareTableResp.setChoosepayment(billlist.getChoosepayment());
            shareTableResp.setUsingtype(billlist.getUsingtype());
            // With an open bill the extra 1 goes to the unpaid count; in the no-bill branch it
            // goes to the paid count instead.
            shareTableResp.setNobillcount(1 + billlistDao.getUnPayBillCount(billlist.getBillid())); // 加服务费-未结账账单
            shareTableResp.setBillcount(billDao.getPayBillCount(billlist.getBillid()));  // 加服务费-已结账账单
            shareTableResp.setBillno(billlist.getBillno());
            shareTableResp.setBillid(billlist.getBillid());
            shareTableResp.setPaylines(billlist.getPaylines());
            //餐标账单，账单就餐人数需要以默认人数快照为准
            if (billlist.getMealmarkflag() == 1) {
                shareTableResp.setMember(billdetailedMemberDao.getpeoplenum(billlist.getBillid()));
            } else {
                shareTableResp.setMember(billlist.getMember());
            }
            shareTableResp.setConsume(billlist.getConsume());
            shareTableResp.setPrintlines(billlist.getPrintedlines());
            shareTableResp.setDatetime(sdfHms.format(billlist.getDatetime()));
            shareTableResp.setTablecount(billlist.getTables());
            // Regular and package detail rows are combined; the first row's useepid names the
            // sending user.
            orderDishesList.addAll(billdetailedlistDao.getOrderDishesByBillidForCheckOut(billlist.getBillid(), tableno));
            orderDishesList.addAll(billdetailedlistDao.getOrderPackDishesByBillidForCheckOut(billlist.getBillid(), tableno));
            if (orderDishesList == null || orderDishesList.size() == 0) {
            } else {
                Userinfo sendUser = new Userinfo();
                sendUser = userinfoDao.get(orderDishesList.get(0).getUseepid());
                shareTableResp.setSenduserid(sendUser.getEpid());
                shareTableResp.setSenduserno(sendUser.getEpno());
                shareTableResp.setSendusername(sendUser.getEpname());
            }
            // 查询顾客自助状态
            Printerdevicetypebill printerdevicetypebill = new Printerdevicetypebill();
            printerdevicetypebill = printerdevicetypebillDao.getCustomerPrint(computerip);
            // customPrint is 2 when no device record exists for computerip, 1 when its
            // customertype is 1, and left unset otherwise.
            if (printerdevicetypebill == null) {
                shareTableResp.setCustomPrint(2); //发送发票打印不交由顾客自主打印
            } else if (printerdevicetypebill != null && printerdevicetypebill.getCustomertype() == 1) {
                shareTableResp.setCustomPrint(1);
            }
            int dningtype = Integer.parseInt(billlist.getBillno().substring(0, 1));
            for (AlreadyDishesBean ad : orderDishesList) {
                ad.setPracticename(languageDicService.baseDataTranslate("practice", ad.getPracticeid(), ad.getPracticename()));  // 做法中文名--国际化
                String dishesName = languageDicService.baseDataTranslate("dishes", ad.getDishesid(), ad.getDishesname()); // 菜品中文名--国际化
                // Packing is summed only for dining type 3 on rows neither free nor backed, with
                // positive count and non-zero packing: a count of 2 at 1.5 adds 3.0 through
                // ComputeUtil.
                if (dningtype == 3 && ad.getFreeflag() == 0 && ad.getBackflag() == 0) {
                    if (ad.getCount() > 0 && ad.getPacking() != 0)
                        packing = ComputeUtil.add(packing, ComputeUtil.mul(ad.getCount(), ad.getPacking()));
                }
                // A dish with more than one price row in its menu is shown as "name/unit", both
                // translated, and flagged multi-unit.
                List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(ad.getDishesid(), ad.getMenuid());
                if (menudishesprice.size() > 1) {
                    Dictionary dictionary = dictionaryDao.get(ad.getDnid());
                    dishesName += "/" + languageDicService.baseDataTranslate("dictionary", dictionary.getDnid(), dictionary.getDnname());// 菜品名称拼上单位的中文名--国际化
                    ad.setIsduodanwei(true);
                } else {
                    ad.setIsduodanwei(false);
                }
                ad.setDishesname(dishesName);
                // Raw counts are summed, so negative-count rows lower dishescount.
                dishescount += ad.getCount();
                // On a negative-count row, a hurrytime later than detailstatustime replaces it.
                if (ad.getCount() < 0 && ad.getHurrytime().getTime() > ad.getDetailstatustime().getTime()) {
                    ad.setDetailstatustime(ad.getHurrytime());
                }
            }

            Userinfo deskUser = userinfoDao.get(billlist.getUseepid());
            shareTableResp.setUseepname(deskUser.getEpname());
            shareTableResp.setTotalconsume(billlist.getTotalconsume());
            shareTableResp.setMembername(billlist.getMembername());
            shareTableResp.setMemberno(billlist.getMemberno());
            shareTableResp.setMembertype(billlist.getMembertype());
            shareTableResp.setMembertypeid(billlist.getMembertypeid());
            shareTableResp.setMemberphone(billlist.getMemberphone());
            // Integer division truncates: a bill open for 150000 ms gives 2 minutes.
            shareTableResp.setOpenminutes((new Date().getTime() - billlist.getDatetime().getTime()) / 1000 / 60);  // 开台分钟数量
        } else {
            // Without a bill the summary uses defaults (dining type 1, checkout flag 1, billid
            // "0"); counts, table count and remark come from getUnCleanTable when it returns a
            // non-empty map, with a missing billid queried as "0".
            shareTableResp.setDningtype(1);
            shareTableResp.setUseepname("");
            shareTableResp.setIsCheckout(1);
            shareTableResp.setBillno("");
            shareTableResp.setBillid("0");
            shareTableResp.setPaylines(0);
            Map<String, Object> billMap = billDao.getUnCleanTable(table.getTableid());
            if (billMap != null && billMap.size() > 0) {
                shareTableResp.setNobillcount(billlistDao.getUnPayBillCount(billMap.get("billid") == null ? "0" : billMap.get("billid").toString()));
                shareTableResp.setBillcount(1 + billDao.getPayBillCount(billMap.get("billid") == null ? "0" : billMap.get("billid").toString()));
                shareTableResp.setTablecount(Integer.parseInt(billMap.get("tablecount").toString()));
                shareTableResp.setBillmessage(billMap.get("billmessage").toString()); // 账单备注
            }
            shareTableResp.setMembername("");
            shareTableResp.setMemberno("");
            shareTableResp.setMembertype("");
            shareTableResp.setMembertypeid(0);
            shareTableResp.setMemberphone("");
        }
        // status 2 marks a meal-standard bill; any other bill, or no bill, gives 1.
        if (billlist != null && billlist.getMealmarkflag() == 1) {
            shareTableResp.setStatus(2);//账单为餐标时
        } else {
            shareTableResp.setStatus(1);//账单不是餐标时
        }
        //外卖桌台账单notype为2时显示餐牌号
        if ("0000".equals(table.getTableno()) && billlist != null && billlist.getNotype() == 2) {
            shareTableResp.setFastfoodno(billlist.getFastfoodno() == null ? "" : billlist.getFastfoodno());
        } else {
            shareTableResp.setFastfoodno("");
        }


        // orderDishesList is only filled when a bill was found, so billlist is non-null whenever
        // this branch runs. The final argument is true when dstype is 3.
        if (!Utils.isListNull(orderDishesList)) {
            //orderDishesList：移菜/并台/加菜账单准备好的已经下单菜品List<AlreadyDishesBean>，billlist.getBillid()：该账单ID，然后根据tableID查询相应桌台下的菜品信息
            shareTableResp.setOrderDishesList(menuService.orderAlreadyDishesBean(orderDishesList, billlist.getBillid(), table, null, true, billlist.getDstype() == 3));
        } else {
            shareTableResp.setOrderDishesList(new ArrayList<>());
        }
        shareTableResp.setPacking(packing);
        shareTableResp.setDishescount(dishescount);
        // Tea and service charge names come from brand parameters value3 and value4 when set and
        // non-empty, otherwise from the localized message with its Chinese default.
        Brandparameterset brandparameterset = cacheService.getBrandparameterset();
        shareTableResp.setTeaname(brandparameterset != null && brandparameterset.getValue3() != null && !brandparameterset.getValue3().equals("") ? brandparameterset.getValue3() : languageDicService.getMessageSourceName("Teacharge", "茶位费"));
        shareTableResp.setServicename(brandparameterset != null && brandparameterset.getValue4() != null && !brandparameterset.getValue4().equals("") ? brandparameterset.getValue4() : languageDicService.getMessageSourceName("Servicecharge", "服务费"));
        // This assignment decides the fastfoodno the response carries: non-empty only for table
        // "0000" with a bill whose notype is 2 and whose number is non-null.
        shareTableResp.setFastfoodno("0000".equals(table.getTableno()) && billlist != null && billlist.getNotype() == 2 && billlist.getFastfoodno() != null ? billlist.getFastfoodno() : "");
        // notype falls back to 0 when there is no bill or its notype is null.
        shareTableResp.setNotype(billlist != null && billlist.getNotype() != null ? billlist.getNotype() : 0);
        return shareTableResp;
    }

    /**
     * 预定时的，下单功能
     */
    private void yDControl(Map<String, Object> reqMap, List<OrderDishesBean> orderDishesBeanList) {

        // Reservation dishes load only when resv_order is present and non-empty; otherwise the
        // list stays empty and no dish changes.
        List<YiDingDishes> list = new ArrayList<>();
        if (reqMap.get("resv_order") != null && !"".equals(reqMap.get("resv_order").toString())) {
            list = yiDingDao.getYiDingDishes(reqMap.get("resv_order").toString());
        }
        if (orderDishesBeanList != null) {
            for (OrderDishesBean model : orderDishesBeanList) {
                // For each dish, the first reservation entry whose cmbh equals dishesno, or
                // failing that whose cmmc equals dishesname, marks it reserved with cmsl as its
                // count and is flagged loaded; break stops at that entry, but the same entry can
                // still match later dishes.
                for (YiDingDishes ydd : list) {
                    if (ydd.getCmbh() != null && !"".equals(ydd.getCmbh()) && ydd.getCmbh().equals(model.getDishesno())) {
                        model.setIsyudingdishes(1);
                        model.setYudingcount(ydd.getCmsl());
                        yiDingDao.updateYiDingDishesIsloading(ydd.getYidingdishesid()); //预订菜品加载到菜单上去了
                        break;
                    } else if (ydd.getCmmc() != null && !"".equals(ydd.getCmmc()) && ydd.getCmmc().equals(model.getDishesname())) {
                        model.setIsyudingdishes(1);
                        model.setYudingcount(ydd.getCmsl());
                        yiDingDao.updateYiDingDishesIsloading(ydd.getYidingdishesid()); //预订菜品加载到菜单上去了
                        break;
                    }
                }
            }
        }
    }

}
