/*
 * Runs the fast-food counter flow on top of the bill, ordering, pricing and checkout services. It
 * covers a priced preview of an order, a single open-order-pay step, reversal of a settled bill,
 * and per-dish discount, gift, buy-again-cancel and return edits that end in a fresh preview. Most
 * entries take a loosely typed request map holding nested maps such as opentablereq,
 * orderdishesreq and checkoutreq. Private builders turn these maps into typed request beans,
 * filling fixed POS values and default ids. openOrderCheckout prices the request before it writes
 * anything, and on failure both write paths mark the current transaction rollback-only while still
 * returning a result map whose "code" is "0" only on success.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norsavan.bean.AlreadyDishesBean;
import com.norsavan.bean.BackDishesBean;
import com.norsavan.bean.BackDishesReq;
import com.norsavan.bean.BenefitVO;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.ChecklistBean;
import com.norsavan.bean.CounterBill;
import com.norsavan.bean.DiscountDishesReq;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.DrawBillReq;
import com.norsavan.bean.FreeDishesReq;
import com.norsavan.bean.HandleDishQO;
import com.norsavan.bean.LackingDishes;
import com.norsavan.bean.MemberMoneyForPrint;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.bean.TablePriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.DishespracticeDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PackagedetailedDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.CheckOutPreview;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Dishes;
import com.norsavan.model.Dishespractice;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Practice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BenefitService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BillReverseService;
import com.norsavan.service.BillService;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.FastFoodService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MenuService;
import com.norsavan.service.OrderDishesService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class FastFoodServiceImpl implements FastFoodService {

    private Logger logger = LoggerFactory.getLogger(FastFoodServiceImpl.class);

    private SimpleDateFormat yMdHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Autowired
    private TableDao tableDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private BilllistService billlistService;
    @Autowired
    private OrderDishesService orderDishesService;
    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private BillPriceService billPriceService;
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private MenudishespriceDao menudishespriceDao;
    @Autowired
    private DictionaryDao dictionaryDao;
    @Autowired
    private PracticeDao practiceDao;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private BrandparametersetDao brandparametersetDao;
    @Autowired
    private DiscountschemeDao discountschemeDao;
    @Autowired
    private MarketingprogramDao marketingprogramDao;
    /**
     * Used to fetch this service's own Spring bean by name. Self-calls such as checkOutPreview and
     * getBackOrderDishes then pass through the container proxy and its transaction handling
     * instead of being plain this-calls.
     */
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private BillService billService;
    @Autowired
    private BillReverseService billReverseService;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private BilldetailedlistService billdetailedlistService;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private MenuService menuService;
    @Autowired
    private DishespracticeDao dishespracticeDao;
    @Autowired
    private PackagedetailedDao packagedetailedDao;
    @Autowired
    private BenefitService benefitService;
    /**
     * 快餐提交下单、结账
     */
    @Transactional
    public Map<String,Object> openOrderCheckout(Map<String,Object> reqMap) {
        // resultMap is replaced in turn by each step's result: preview, open table, order, then
        // checkout. The finally block returns whichever map was current when the method stopped,
        // so the caller sees the failing step's own code and message.
        Map<String, Object> resultMap = new HashMap<>();
        try {
            // Prices the whole request first through the proxied bean. The preview is built with
            // filterAlreadyorderdsihes false, so it covers every row sent, including rows already
            // on the bill. It computes outstandingamount from the payments only when checkoutreq
            // is present. A non-zero preview code is returned unchanged, before anything is
            // written.
            resultMap = applicationContext.getBean("fastFoodServiceImpl", FastFoodService.class).checkOutPreview(reqMap);
            if (!"0".equals(resultMap.get("code").toString())) {
                return resultMap;
            }
            // Checkout may proceed only when the payments cover the total. The preview clamps
            // negative results to 0, so overpayment passes. Example: a total of 58.5 with payments
            // of 50 and 10 gives -1.5, stored as 0. A single payment of 50 leaves 8.5, and the
            // method answers 9999 without opening a table or ordering.
            if ("0".equals(resultMap.get("code").toString()) && Double.parseDouble(resultMap.get("outstandingamount").toString()) != 0) {
                resultMap.put("code",
                        "9999");
                // msg is a map whose key is the message text and whose value is null, the same
                // shape used by every failure result in this class.
                resultMap.put("msg", new HashedMap() {{
                    put("结账失败，存在尚欠金额！", null);
                }});
                return resultMap;
            }
            // A non-empty billno takes this branch. When the database holds no bill row for that
            // number, the table is opened here first.
            if (reqMap.get("billno") != null && !"".equals(reqMap.get("billno").toString())) {
                //订单已开台
                Billlist billlist = billlistDao.getByBillno(reqMap.get("billno").toString());
                if (billlist == null) {
                    // The new bill's billid and billno are read back from openTableReq after
                    // openTable. They are copied into reqMap so the order builder below uses the
                    // bill that was just opened.
                    OpenTableReq openTableReq = Utils.mapToObject((Map<String, Object>) reqMap.get("opentablereq"), OpenTableReq.class);
                    openTableReq = getOpenTableReq(openTableReq, reqMap);
                    resultMap = billlistService.openTable(openTableReq, null, 0);
                    logger.info("快餐模式开台结果：" + resultMap);
                    if (!"0".equals(resultMap.get("code").toString())) {
                        //快餐模式开台失败
                        throw new RuntimeException("快餐模式开台失败");
                    }
                    reqMap.put("billid", openTableReq.getBillid());
                    reqMap.put("billno", openTableReq.getBillno());
                }

                // Built with filtering on. Rows flagged alreadyorderdishes=1 are dropped, so only
                // dishes new to this bill are sent to orderDishes, and the rows that remain are
                // stamped as ordered.
                OrderDishesReq orderDishesReq = getOrderDishesReq(reqMap, true);

                // An existing bill with no new rows skips ordering and goes straight to checkout.
                if (orderDishesReq.getDishesList() != null && orderDishesReq.getDishesList().size() > 0) {
                    //快餐模式下单
                    resultMap = orderDishesService.orderDishes(orderDishesReq);

                    logger.info("快餐模式下单结果：" + resultMap);
                    if (!"0".equals(resultMap.get("code").toString())) {
                        throw new RuntimeException("快餐模式下单失败");
                    }
                    // Sold-out dishes reported in gqlist fail the whole operation. The code is set
                    // to 1 before throwing, so the catch block keeps it and the order writes are
                    // rolled back.
                    if (resultMap.get("gqlist") != null) {
                        List<LackingDishes> soldOut_dishes = (List<LackingDishes>) resultMap.get("gqlist");
                        if (soldOut_dishes != null && soldOut_dishes.size() > 0) {
                            resultMap.put("code", "1");
                            throw new RuntimeException("快餐模式下单失败，存在沽清菜品");
                        }
                    }
                }
            } else {//订单未开台
                // With no bill number, the table is always opened and the order always placed
                // here, even when the filtered dish list is empty.
                OpenTableReq openTableReq = Utils.mapToObject((Map<String, Object>) reqMap.get("opentablereq"), OpenTableReq.class);
                openTableReq = getOpenTableReq(openTableReq, reqMap);

                resultMap = billlistService.openTable(openTableReq, null, 0);

                logger.info("快餐模式开台结果：" + resultMap);
                if (!"0".equals(resultMap.get("code").toString())) {
                    //快餐模式开台失败
                    throw new RuntimeException("快餐模式开台失败");
                }
                reqMap.put("billid", openTableReq.getBillid());
                reqMap.put("billno", openTableReq.getBillno());

                OrderDishesReq orderDishesReq = getOrderDishesReq(reqMap, true);

                //快餐模式下单
                resultMap = orderDishesService.orderDishes(orderDishesReq);

                logger.info("快餐模式下单结果：" + resultMap);
                if (!"0".equals(resultMap.get("code").toString())) {
                    throw new RuntimeException("快餐模式下单失败");
                }

                if (resultMap.get("gqlist") != null) {
                    List<LackingDishes> soldOut_dishes = (List<LackingDishes>) resultMap.get("gqlist");
                    if (soldOut_dishes != null && soldOut_dishes.size() > 0) {
                        resultMap.put("code", "1");
                        throw new RuntimeException("快餐模式下单失败，存在沽清菜品");
                    }
                }
            }

            // Checkout is built from the nested checkoutreq plus the top-level table, operator,
            // discount and member keys. The new bean made on this line is replaced at once by the
            // builder's result.
            CheckOutReq checkOutReq = new CheckOutReq();
            checkOutReq = getCheckOutReq(reqMap);


            //快餐模式结账
            resultMap = checkOutService.checkOut(checkOutReq);
            logger.info("快餐模式结账结果：" + resultMap);
            if (!"0".equals(resultMap.get("code").toString())) {
                throw new RuntimeException("快餐模式结账失败");
            }
        }catch(Exception e){
            logger.info("快餐模式结账失败，" + resultMap, e);
            // The failing step's own non-zero code and message are kept. Example: orderDishes
            // returning code 5 reaches the caller as 5. Code 1 with Operationfailed is set only
            // when no code exists yet or the last map still says 0, as when opening succeeds and
            // building the order request then throws.
            if (resultMap.get("code") == null || "0".equals(resultMap.get("code").toString())) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Operationfailed", null);
                }});
            }
            //事务回滚
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        } finally {
            // Returning from finally hands back the map without an exception, so the caller never
            // sees the throw. The setRollbackOnly call just above is what undoes the open-table,
            // order and checkout writes made in this transaction.
            return resultMap;
        }
    }

    /**
     * Fills the open-table request with fixed fast-food values from the top-level keys. epno,
     * tableno and computerip must be present because they are read with toString. A missing billid
     * becomes "0", and a billno that is missing, empty or "0" becomes an empty string. dningtype
     * falls back to 1.
     */
    private OpenTableReq getOpenTableReq(OpenTableReq openTableReq, Map<String, Object> reqMap) {
        openTableReq.setEpno(reqMap.get("epno").toString());
        openTableReq.setMember(0);
        openTableReq.setTables(0);
        openTableReq.setTableno(reqMap.get("tableno").toString());
        openTableReq.setUserepno(reqMap.get("epno").toString());
        openTableReq.setMessage("");
        openTableReq.setUsingtype(1);
        openTableReq.setDevicetype(1);//0-平板，1-pos
        openTableReq.setDningtype(reqMap.get("dningtype") == null ? 1 : Integer.parseInt(reqMap.get("dningtype").toString()));//堂食快餐，默认设置成1
        openTableReq.setIsfastfood(1);
        openTableReq.setComputerip(reqMap.get("computerip").toString());
        openTableReq.setBillid(reqMap.get("billid") == null ? "0" : reqMap.get("billid").toString());
        openTableReq.setBillno(reqMap.get("billno") == null || StringUtils.isEmpty(reqMap.get("billno").toString()) || "0".equals(reqMap.get("billno").toString()) ? "" : reqMap.get("billno").toString());
        return openTableReq;
    }

    /**
     * Turns the nested orderdishesreq into a typed request and enriches each dish row from the
     * dish, menu price, benefit and user tables. With filterAlreadyorderdsihes true (submitting),
     * rows already ordered are dropped and the kept rows are marked as ordered. With false
     * (previewing), every row is kept as sent. It also counts diners by summing the counts of
     * dishes flagged isstatisticspepoledishes.
     */
    private OrderDishesReq getOrderDishesReq(Map<String, Object> reqMap, boolean filterAlreadyorderdsihes) throws Exception {
        OrderDishesReq orderDishesReq = new OrderDishesReq();
        orderDishesReq = Utils.mapToObject((Map<String, Object>) reqMap.get("orderdishesreq"), OrderDishesReq.class);
        // tableno, computerip, menuid and epno are required keys. The remaining request-level
        // values are fixed for an on-site order from a POS device.
        orderDishesReq.setTableNo(reqMap.get("tableno").toString());
        orderDishesReq.setInfokey("pos");
        orderDishesReq.setComputerip(reqMap.get("computerip").toString());
        orderDishesReq.setGuqingFlag(null);
        orderDishesReq.setChoosepayment(1);
        orderDishesReq.setMenuid(Integer.parseInt(reqMap.get("menuid").toString()));
        orderDishesReq.setOrdertype(1);//1-现场点餐 2-预点菜
        orderDishesReq.setUsingtype(1);
        orderDishesReq.setDevicetype(1);
        orderDishesReq.setSource(0);
        orderDishesReq.setDningtype(reqMap.get("dningtype") == null ? 1 : Integer.parseInt(reqMap.get("dningtype").toString()));//1:堂食快餐 2:堂食 3:外带
        orderDishesReq.setEpno(reqMap.get("epno").toString());
        // With no billid, or billid "0", the order carries the fixed billid -666666. This is the
        // case for a first preview before any bill exists.
        orderDishesReq.setBillid(reqMap.get("billid") == null||"0".equals(reqMap.get("billid").toString())?"-666666":reqMap.get("billid").toString());
        // billno becomes dningtype + "-666666" in three cases: the request has none, the mapped
        // orderdishesreq billno is "0", or billid is -666666 and billno is anything else. Example:
        // dningtype 3 without a billid gives billid -666666 and billno 3-666666, while billid 88
        // with billno B1 keeps B1. The middle test reads the value mapped from orderdishesreq, not
        // reqMap.
        orderDishesReq.setBillno(reqMap.get("billno")==null || StringUtils.isEmpty(reqMap.get("billno").toString())||"0".equals(orderDishesReq.getBillno())|| ("-666666".equals(orderDishesReq.getBillid()) && !(orderDishesReq.getDningtype() + "-666666").equals(orderDishesReq.getBillno()))?orderDishesReq.getDningtype() + "-666666":reqMap.get("billno").toString());
        orderDishesReq.setDsid(reqMap.get("dsid") == null ? 0 : Integer.parseInt(reqMap.get("dsid").toString()));
        orderDishesReq.setDstype(reqMap.get("dstype") == null ? 0 : Integer.parseInt(reqMap.get("dstype").toString()));
        List<DishesListBean> dishesList = new ArrayList<>();
        List<Integer> backDishesidList = new ArrayList<>();
        // Each raw map row is converted, and a missing alreadyorderdishes counts as 0 (new).
        // Already-ordered rows add their non-zero backbilldetailedid to backDishesidList before
        // the filter may skip them. Return links therefore survive even when the row itself is not
        // resent.
        for (int i = 0; i < orderDishesReq.getDishesList().size(); i++) {
            DishesListBean dishesListBean = new DishesListBean();
            dishesListBean = Utils.mapToObject((Map<String, Object>) orderDishesReq.getDishesList().get(i), dishesListBean.getClass());
            dishesListBean.setAlreadyorderdishes(dishesListBean.getAlreadyorderdishes() == null ? 0 : dishesListBean.getAlreadyorderdishes());
            //过滤菜品（继续点加菜时过滤掉已下过单的加菜，保留退菜信息）
            if (dishesListBean.getAlreadyorderdishes() == 1) {
                if (dishesListBean.getBackbilldetailedid() != null && dishesListBean.getBackbilldetailedid() != 0) {
                    backDishesidList.add(dishesListBean.getBackbilldetailedid());
                }
                if (filterAlreadyorderdsihes) {
                    continue;
                }
            }
            // In submit mode each kept row is stamped alreadyorderdishes=1, so a later request
            // that echoes these rows back would have them filtered out.
            if (filterAlreadyorderdsihes) {
                dishesListBean.setAlreadyorderdishes(1);
            }
            dishesList.add(dishesListBean);
        }
        orderDishesReq.setDishesList(dishesList);
        Userinfo userinfo = userinfoDao.getByEpno(reqMap.get("epno").toString());
        Table table = tableDao.getByTableno(reqMap.get("tableno").toString());
        List<DishesListBean> orderDishesList = new ArrayList<>();
        //就餐人数
        double member = 0;
        for (DishesListBean dishesListBean : dishesList) {
            //非特价菜品：单价与pricea不一致时改为pricea
            if ((dishesListBean.getSpecialOffer() == null || dishesListBean.getSpecialOffer() == 0) && !Objects.equals(dishesListBean.getPrice(), dishesListBean.getPricea())) {
                dishesListBean.setPrice(dishesListBean.getPricea());
            }
            // Rows without an id get a fresh one from billPriceService.getMaxBilldetailedid(). A
            // row that already has an id gets backflag 1 when some already-ordered row names it as
            // its backbilldetailedid.
            if (dishesListBean.getBilldetailedid() == null || dishesListBean.getBilldetailedid() == 0) {
                dishesListBean.setBilldetailedid(billPriceService.getMaxBilldetailedid());
            } else {
                for (Integer integer : backDishesidList) {
                    int backbilldetailedid = integer.intValue();//明细id
                    if (backbilldetailedid == dishesListBean.getBilldetailedid()) {
                        dishesListBean.setBackflag(1);
                    }
                }
            }

            //修改赠送
            if (!org.springframework.util.StringUtils.isEmpty(dishesListBean.getByDishesNo())) {
                // A row carrying byDishesNo is a gift tied to another dish and is flagged
                // byfreeflag "1". It takes the programid of the first benefit for the table whose
                // dishesid equals byDishesId and whose benefitdishesid equals this dish. With no
                // match, the programid stays as sent.
                dishesListBean.setByfreeflag("1");
                List<BenefitVO> benefitVOList = benefitService.listBenefit(table.getTableno());
                for (BenefitVO benefitVO : benefitVOList) {
                    if (benefitVO.getDishesid() == dishesListBean.getByDishesId() && benefitVO.getBenefitdishesid() == dishesListBean.getDishesId()) {
                        dishesListBean.setProgramid(benefitVO.getProgramid());
                        break;
                    }
                }
            }

            //打包菜品的价格
            if (orderDishesReq.getBillno().substring(0, 1).equals("3")) {
                // Box fees apply only when the bill number starts with "3"; with the generated
                // number dningtype + "-666666", that is dining type 3. On such bills, a row with
                // no packageZfFlag and no packing takes boxtotal from the menu price for its
                // menuid, dishesId and dnId, or 0 when the price row or boxtotal is missing. A row
                // with packageZfFlag set gets 0, and a row already carrying packing keeps it. All
                // other bills zero the packing.
                if ((dishesListBean.getPackageZfFlag() == null || dishesListBean.getPackageZfFlag() == 0) && (dishesListBean.getPacking() == null || dishesListBean.getPacking() == 0)) {
                    Map<String, Object> mdpMap = new HashMap<>();
                    mdpMap.put("menuid", dishesListBean.getMenuid());
                    mdpMap.put("dishesid", dishesListBean.getDishesId());
                    mdpMap.put("dnid", dishesListBean.getDnId());
                    Menudishesprice menudishesprice = menudishespriceDao.getByMenuidDishesid(mdpMap);
                    if (menudishesprice == null) {
                        //异常，菜品数据缺失
                        logger.info("快餐提交的下单菜品中，菜谱id({}),菜品id({}),规格id({}),在数据库中查找不到对应菜品({})", dishesListBean.getMenuid(), dishesListBean.getDishesId(), dishesListBean.getDnId(), dishesListBean.getDishesname());
                        dishesListBean.setPacking(0.00);
                    } else {
                        dishesListBean.setPacking(menudishesprice.getBoxtotal() == null ? 0.00 : menudishesprice.getBoxtotal());
                    }
                } else if (dishesListBean.getPackageZfFlag() != null && dishesListBean.getPackageZfFlag() != 0) {
                    dishesListBean.setPacking(0.00);
                }
            } else {
                dishesListBean.setPacking(0.00);
            }

            // Every row is attributed to the request's operator as both ordering and waiter
            // employee. A user row must exist for epno, or the first getter fails.
            dishesListBean.setUseEpNo(userinfo.getEpno());
            dishesListBean.setUseEpId(userinfo.getEpid());
            dishesListBean.setEpNo(userinfo.getEpno());
            dishesListBean.setWaiterEpId(userinfo.getEpid());
            // The dish is re-read by dishesNo, and its stored dishesid replaces the one sent. A
            // dishesNo with no dish row fails at the flag check that follows.
            Dishes dishes = dishesDao.getByDishesNo(dishesListBean.getDishesNo());

            if (dishes.getIsstatisticspepoledishes() == 1) {
                //就餐人数增加
                member = ComputeUtil.add(member, dishesListBean.getCount().doubleValue());
            }
            // Cost comes from the menu price for the request-level menuid, not the row's own
            // menuid. The row's menuid is then overwritten with the order's menuid. A missing
            // price row fails at getRatedcost.
            Map<String, Object> map = new HashMap<>();
            map.put("menuid", Integer.parseInt(reqMap.get("menuid").toString()));
            map.put("dishesid", dishes.getDishesid());
            map.put("dnid", dishesListBean.getDnId());
            Menudishesprice menudishesprice = menudishespriceDao.getByMenuidDishesid(map);

            dishesListBean.setRatedcost(menudishesprice.getRatedcost());
            dishesListBean.setLengthtime(dishes.getLengthtime());
            dishesListBean.setDishesId(dishes.getDishesid());
            dishesListBean.setRcId(dishes.getRcid());
            dishesListBean.setMenuid(orderDishesReq.getMenuid());
            dishesListBean.setCdId(cacheService.getBaseCostDepartment(table, dishesListBean.getDishesId(), dishesListBean.getRcId()));
            // These order-time status flags are reset to 0 for every row, whatever the client
            // sent.
            dishesListBean.setIsnotakeaway(0);
            dishesListBean.setDetailStatus(0);
            dishesListBean.setLowestFlag(0);
            dishesListBean.setServiceFlag(0);
            dishesListBean.setChangnameFlag(0);
            dishesListBean.setSpecialGrade(dishesListBean.getSpecialGrade());
            orderDishesList.add(dishesListBean);
        }
        // The diner count is summed first and truncated once. Example: flagged rows with counts 2
        // and 1.5 give 3.5, so the order member is 3.
        orderDishesReq.setMember((int) member);
        orderDishesReq.setDishesList(orderDishesList);
        return orderDishesReq;
    }

    /**
     * Converts the nested checkoutreq and the map entries of its paymentlist and memberlist into
     * beans, then overlays fixed values and the top-level member, discount and expansion keys.
     * Optional keys become null when absent. computerip, tableno, epno and dningtype must be
     * present, and paymentlist must be non-null because its size is read. Unlike the order
     * builder, dningtype has no default here.
     */
    private CheckOutReq getCheckOutReq(Map<String, Object> reqMap) throws Exception {
        CheckOutReq checkOutReq = new CheckOutReq();
        checkOutReq = Utils.mapToObject((Map<String, Object>) reqMap.get("checkoutreq"), CheckOutReq.class);

        List<PaymentListReq> sBeans = new ArrayList<>();
        for (int i = 0; i < checkOutReq.getPaymentlist().size(); i++) {
            PaymentListReq paymentListReq = new PaymentListReq();
            paymentListReq = Utils.mapToObject((Map<String, Object>) checkOutReq.getPaymentlist().get(i), paymentListReq.getClass());
            // A payment without buluflag gets 0.
            paymentListReq.setBuluflag(paymentListReq.getBuluflag() == null ? 0 : paymentListReq.getBuluflag());
            sBeans.add(paymentListReq);
        }

        List<MemberMoneyForPrint> memberMoneyForPrints = new ArrayList<>();
        // memberlist is optional. When it is null or empty, an empty list is set on the request
        // instead.
        if (checkOutReq.getMemberlist() != null && checkOutReq.getMemberlist().size() != 0) {
            for (int i = 0; i < checkOutReq.getMemberlist().size(); i++) {
                MemberMoneyForPrint memberMoneyForPrint = new MemberMoneyForPrint();
                memberMoneyForPrint = Utils.mapToObject((Map<String, Object>) checkOutReq.getMemberlist().get(i), memberMoneyForPrint.getClass());
                memberMoneyForPrints.add(memberMoneyForPrint);
            }
        }
        checkOutReq.setComputerip(reqMap.get("computerip").toString());
        checkOutReq.setPaymentlist(sBeans);
        checkOutReq.setMemberlist(memberMoneyForPrints);
        checkOutReq.setSource(0);
        checkOutReq.setMember(0);
        checkOutReq.setTableno(reqMap.get("tableno").toString());
        checkOutReq.setEpno(reqMap.get("epno").toString());
        checkOutReq.setUseepno(reqMap.get("epno").toString());
        checkOutReq.setDsid(reqMap.get("dsid") == null ? null : Integer.parseInt(reqMap.get("dsid").toString()));
        checkOutReq.setDstype(reqMap.get("dstype") == null ? null : Integer.parseInt(reqMap.get("dstype").toString()));
        checkOutReq.setCpqList(reqMap.get("cpqList") == null ? null : (List<String>) reqMap.get("cpqList"));
        checkOutReq.setMemberpricetype(reqMap.get("memberpricetype") == null ? null : Integer.parseInt(reqMap.get("memberpricetype").toString()));
        checkOutReq.setMemberno(reqMap.get("memberno") == null ? null : reqMap.get("memberno").toString());
        checkOutReq.setMembername(reqMap.get("membername") == null ? null : reqMap.get("membername").toString());
        checkOutReq.setMembergrade(reqMap.get("membergrade") == null ? null : reqMap.get("membergrade").toString());
        checkOutReq.setMembertypeid(reqMap.get("membertypeid") == null ? null : Integer.parseInt(reqMap.get("membertypeid").toString()));
        checkOutReq.setMemberphone(reqMap.get("memberphone") == null ? null : reqMap.get("memberphone").toString());
        checkOutReq.setReservebalance(reqMap.get("reservebalance") == null ? null : Double.parseDouble(reqMap.get("reservebalance").toString()));
        checkOutReq.setExpanddiscount(reqMap.get("expanddiscount") == null ? null : Double.parseDouble(reqMap.get("expanddiscount").toString()));
        checkOutReq.setExpanddishs(reqMap.get("expanddishs") == null ? null : (List<String>) reqMap.get("expanddishs"));
        checkOutReq.setExpandid(reqMap.get("expandid") == null ? null : reqMap.get("expandid").toString());
        checkOutReq.setExpandtempletid(reqMap.get("expandtempletid") == null ? null : reqMap.get("expandtempletid").toString());
        checkOutReq.setDningtype(Integer.parseInt(reqMap.get("dningtype").toString()));
        return checkOutReq;
    }

    /**
     * 快餐模式结账预览
     */
    @Override
    public Map<String, Object> checkOutPreview(Map<String, Object> reqMap) {

        //返回结果
        Map<String, Object> resultMap = new HashMap<>();
        // The result starts as success. Any exception sends it to code 1 with Operationfailed, and
        // in that case neither list nor outstandingamount is added.
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});

        List<CheckOutPreview> checkOutPreviewList = new ArrayList<>();
        CheckOutPreview checkOutPreview = new CheckOutPreview();

        try {
            OrderDishesReq orderDishesReq = new OrderDishesReq();
            // The preview keeps every row (filtering off), so already-ordered rows, return rows
            // and new rows are priced together. The ordering service returns a billlist and its
            // detail rows under the keys read below.
            orderDishesReq = getOrderDishesReq(reqMap, false);
            logger.info("disheslistBean:  " + JSONArray.toJSONString(orderDishesReq.getDishesList()));
            Map<String, Object> dishesMap = orderDishesService.getBilldetailedListForWeix(orderDishesReq);

            Billlist billlist = (Billlist) dishesMap.get("billlist");
            logger.info("billlist:  " + JSON.toJSONString(billlist));
            //临时订单账单详情列表
            List<Billdetailedlist> billdetailedlistList = (List<Billdetailedlist>) dishesMap.get("billdetailedlists");
            logger.info("billdetailedlistList1:  " + JSONArray.toJSONString(billdetailedlistList));

            Table table = tableDao.getByTableno(reqMap.get("tableno").toString());
            int dsid = reqMap.get("dsid") == null ? 0 : Integer.parseInt(reqMap.get("dsid").toString());
            int dstype = reqMap.get("dstype") == null ? 0 : Integer.parseInt(reqMap.get("dstype").toString());
            // getBillPay computes every total used further down (consume, discounts, tea, service,
            // packing, buy-again and lack amounts). It works from the table, the bill and its
            // detail rows plus the request's discount scheme, coupon list, member price type and
            // grade, reserve balance and expansion keys. Absent numeric keys default to 0 and
            // absent strings to null.
            BillPriceBean billPriceBean = billPriceService.getBillPay(table,
                    billlist, billdetailedlistList, null, dsid, 2, dstype, (List<String>) reqMap.get("cpqList"),
                    reqMap.get("memberpricetype") == null ? 0 : Integer.parseInt(reqMap.get("memberpricetype").toString()), 0, reqMap.get("membergrade") == null ? null : reqMap.get("membergrade").toString(),
                    reqMap.get("reservebalance") == null ? 0 : Double.parseDouble(reqMap.get("reservebalance").toString()), 1, reqMap.get("expandid") == null ? null : reqMap.get("expandid").toString(),
                    (List<String>) reqMap.get("expanddishs"), reqMap.get("expanddiscount") == null ? 0 : Double.parseDouble(reqMap.get("expanddiscount").toString()), null);

            logger.info("billdetailedlistList " + JSONArray.toJSONString(billdetailedlistList));
            int member = 0;
            List<AlreadyDishesBean> alreadyDishesBeanList = new ArrayList<AlreadyDishesBean>();

            // 按照billdetailedid字段进行升序排列
            Collections.sort(billdetailedlistList, new Comparator<Billdetailedlist>() {
                @Override
                public int compare(Billdetailedlist o1, Billdetailedlist o2) {
                    return o1.getBilldetailedid() - o2.getBilldetailedid();
                }
            });

            // Rows are visited in ascending billdetailedid order. When equal dishes merge, the
            // bean that survives is the earliest row, and its id and flags stand for the merged
            // line.
            for (Billdetailedlist billdetailedlist : billdetailedlistList) {
                AlreadyDishesBean alreadyDishesBean = new AlreadyDishesBean();
                alreadyDishesBean.setIsmealmark(billdetailedlist.getMealmark());
                alreadyDishesBean.setDishesname(languageDicService.baseDataTranslate("dishes", billdetailedlist.getDishesid(), billdetailedlist.getDishesname()));
                Dishes dishes = new Dishes();
                dishes = dishesDao.get(billdetailedlist.getDishesid());
                // Diners are counted per detail row with each count truncated. Example: flagged
                // counts 1.5 and 1.5 give 1 + 1 = 2 here, while the order builder sums first and
                // gets 3.
                if (dishes.getIsstatisticspepoledishes() == 1) {
                    member = member + (new Double(billdetailedlist.getCount()).intValue());
                }
                alreadyDishesBean.setDishesno(dishes.getDishesno());
                alreadyDishesBean.setMnemonic(dishes.getMnemonic());
                alreadyDishesBean.setSourcetableno(billdetailedlist.getSourcetableno());
                alreadyDishesBean.setCount(billdetailedlist.getCount());
                alreadyDishesBean.setPrice(billdetailedlist.getPrice());
                alreadyDishesBean.setPricea(billdetailedlist.getPricea());
                alreadyDishesBean.setPackdetaileprice(billdetailedlist.getPackdetailprice());
                // A missing practice yields id 0 and an empty name rather than an error. A missing
                // spec likewise yields an empty dnname below.
                Practice practice = practiceDao.get(billdetailedlist.getPracticeid());
                alreadyDishesBean.setPracticeid(practice == null ? 0 : practice.getPracticeid());
                alreadyDishesBean.setPracticename(practice == null ? "" : languageDicService.baseDataTranslate("practice", practice.getPracticeid(), practice.getPracticename()));
                alreadyDishesBean.setPracticeamount(billdetailedlist.getPracticeamount());
                alreadyDishesBean.setFreeflag(billdetailedlist.getFreeflag());
                alreadyDishesBean.setRemark(billdetailedlist.getRemark() != null ? billdetailedlist.getRemark() : "");
                alreadyDishesBean.setDetailstatus(billdetailedlist.getDetailstatus());
                alreadyDishesBean.setIsnoweighing(billdetailedlist.getIsnoweighing());
                alreadyDishesBean.setCzcount(billdetailedlist.getCzcount());
                alreadyDishesBean.setValuationcount(billdetailedlist.getValuationcount());
                // isNoCzCountFlag is 1 exactly when czcount is 0.0.
                alreadyDishesBean.setIsNoCzCountFlag(billdetailedlist.getCzcount() == 0.0 ? 1 : 0);
                alreadyDishesBean.setPackageflag(billdetailedlist.getPackageflag());
                alreadyDishesBean.setPackagezfflag(billdetailedlist.getPackagezfflag());
                // rpjiajiaamount on the bean is a line total, not a unit price. Example: a
                // per-unit 3 with count 2 gives 6, and merged lines add these totals.
                alreadyDishesBean.setRpjiajiaamount(billdetailedlist.getRpjiajiaamount() * billdetailedlist.getCount());
                alreadyDishesBean.setDishesid(billdetailedlist.getDishesid());
                alreadyDishesBean.setChangenameflag(billdetailedlist.getChangnameflag());
                alreadyDishesBean.setLowestflag(billdetailedlist.getLowestflag());
                alreadyDishesBean.setServiceflag(billdetailedlist.getServiceflag());
                alreadyDishesBean.setOrderprice(billdetailedlist.getOrderprice());
                alreadyDishesBean.setDeliveryprice(billdetailedlist.getDeliveryprice());
                alreadyDishesBean.setTakeawayprice(billdetailedlist.getTakeawayprice());
                alreadyDishesBean.setChefprice(billdetailedlist.getChefprice());
                alreadyDishesBean.setRatedcost(billdetailedlist.getRatedcost());
                alreadyDishesBean.setLengthtime(billdetailedlist.getLengthtime());
                alreadyDishesBean.setChangepirceflag(billdetailedlist.getChangpriceflag());
                alreadyDishesBean.setPacking(billdetailedlist.getPacking());
                alreadyDishesBean.setChefepid(billdetailedlist.getChefepid());
                alreadyDishesBean.setDeviceno(billdetailedlist.getDeviceno() == null ? "" : billdetailedlist.getDeviceno());
                alreadyDishesBean.setRpdid(billdetailedlist.getRpdid());
                alreadyDishesBean.setBilldetailedid(billdetailedlist.getBilldetailedid());
                alreadyDishesBean.setDishesid(billdetailedlist.getDishesid());
                alreadyDishesBean.setDnid(billdetailedlist.getDnid());
                Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                alreadyDishesBean.setDnname(dictionary == null ? "" : languageDicService.baseDataTranslate("dictionary", dictionary.getDnid(), dictionary.getDnname()));
                // cpqflag starts true and is cleared when a line's price is not fixed. One case is
                // a plain dish with a spec whose menu lists several price rows with at least two
                // distinct prices: 12 and 15 clear it, 12 and 12 do not. It is also cleared for a
                // plain dish whose practices carry two or more distinct prices, a weighed dish,
                // and a package with a positive rpjiajia amount.
                boolean cpqflag = true;
                if (dictionary != null) {
                    List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1 && billdetailedlist.getPackageflag() == 0 && billdetailedlist.getPackageitemid() == 0) {
                        Set<Double> dishesPrices = new HashSet<Double>();
                        dishesPrices.addAll(menudishesprice.stream().map(i1 -> i1.getPrice()).collect(Collectors.toList()));
                        if (dishesPrices.size() > 1) {
                            cpqflag = false;
                        }
                    }
                }
                if (billdetailedlist.getPackageflag() == 0 && billdetailedlist.getPackageitemid() == 0) {
                    List<Dishespractice> dishespractices = dishespracticeDao.getByDishesid(billdetailedlist.getDishesid());
                    if (dishespractices.size() > 0) {
                        Set<Double> dishesPractices = new HashSet<Double>();
                        dishesPractices.addAll(dishespractices.stream().map(i1 -> i1.getPrice()).collect(Collectors.toList()));
                        if (dishesPractices.size() > 1) {
                            cpqflag = false;
                        }
                    }
                }
                if (billdetailedlist.getIsnoweighing() == 1) {//称菜
                    cpqflag = false;
                }
                if (billdetailedlist.getPackageflag() == 1) {
                    double rpjiajaiAmount = packagedetailedDao.isRpjijiaAmount(billdetailedlist.getDishesid());
                    if (rpjiajaiAmount > 0) {
                        cpqflag = false;
                    }
                }
                alreadyDishesBean.setSendtime(billdetailedlist.getSendtime());
                alreadyDishesBean.setMenuid(billdetailedlist.getMenuid());
                alreadyDishesBean.setPracticetype(billdetailedlist.getPracticetype());
                alreadyDishesBean.setRcid(billdetailedlist.getRcid());
                alreadyDishesBean.setRcno(billdetailedlist.getRcno());
                alreadyDishesBean.setRcfid(billdetailedlist.getRcfid());
                alreadyDishesBean.setRcfno(billdetailedlist.getRcfno());
                alreadyDishesBean.setPackageitemid(billdetailedlist.getPackageitemid());
                alreadyDishesBean.setSpecialOffer(billdetailedlist.getSpecialOffer());
                alreadyDishesBean.setDetailstatustime(billdetailedlist.getDetailstatustime());
                alreadyDishesBean.setHurrytime(billdetailedlist.getSendtime());
                alreadyDishesBean.setByDishesId(billdetailedlist.getByDishesId());
                alreadyDishesBean.setByDishesNo(billdetailedlist.getByDishesNo());
                alreadyDishesBean.setCpqflag(cpqflag ? 1 : 0);
                alreadyDishesBean.setIsCheckout(0);
                // alipaycouponflag is 1 only for a plain full-price line. That means no special
                // offer, not free, not a package child, discount 100, not a gift, no full-cut,
                // price equal to pricea and no manual price change. Failing any one of these gives
                // 0.
                if (billdetailedlist.getSpecialOffer() == 0 && billdetailedlist.getFreeflag() != 1 && billdetailedlist.getPackageitemid() == 0 && billdetailedlist.getDiscount() == 100 && billdetailedlist.getByFreeFlag() == 0 && billdetailedlist.getFullcutflag() == 0 && Objects.equals(billdetailedlist.getPricea(), billdetailedlist.getPrice()) && billdetailedlist.getChangpriceflag() != 1) {
                    alreadyDishesBean.setAlipaycouponflag(1);
                } else {
                    alreadyDishesBean.setAlipaycouponflag(0);
                }
                alreadyDishesBean.setBackbilldetailedid(billdetailedlist.getBackbilldetailedid() == null ? 0 : billdetailedlist.getBackbilldetailedid());
                alreadyDishesBean.setBackflag(billdetailedlist.getBackflag());
                alreadyDishesBean.setInvolveid(billdetailedlist.getInvolveid());
                alreadyDishesBean.setIsthirddiscount(1);
                alreadyDishesBean.setRcfid(billdetailedlist.getRcfid());
                alreadyDishesBean.setMemberprice(billdetailedlist.getMemberprice());
                alreadyDishesBean.setBuyagainflag(billdetailedlist.getBuyagainflag());
                alreadyDishesBean.setBuyagaindiscount(billdetailedlist.getBuyagaindiscount());
                alreadyDishesBean.setAlreadyorderdishes(billdetailedlist.getAlreadyorderdishes());
                alreadyDishesBean.setBuyAgainID(billdetailedlist.getBuyAgainID());
                alreadyDishesBean.setBuyAgainA(billdetailedlist.getBuyAgainA());
                alreadyDishesBean.setBuyAgainB(billdetailedlist.getBuyAgainB());
                alreadyDishesBean.setDiscount(billdetailedlist.getDiscount());
                alreadyDishesBean.setDandiscountflag(billdetailedlist.getDandiscountflag());
                alreadyDishesBean.setDandiscountreason(billdetailedlist.getDandiscountreason());
                alreadyDishesBean.setDishesPackageOnlyZhuCaiBool(billdetailedlist.getDishesPackageOnlyZhuCaiBool());
                alreadyDishesBean.setPackagedetailedid(billdetailedlist.getPackagedetailedid());
                alreadyDishesBean.setIsduodanwei(billdetailedlist.getIsduodanwei());
                //打包费
                if (billdetailedlist.getPackagezfflag() == 0 && billdetailedlist.getPacking() == 0) {
                    // Box fees here are looked up for bills of every dining type, not only bills
                    // starting with "3". A zero packing on a line without packagezfflag is filled
                    // from the boxtotal for the line's own menuid, dishesid and dnid. A line with
                    // packagezfflag gets 0, and a non-zero packing is kept. The detail row itself
                    // is updated before the value is copied to the bean.
                    Map<String, Object> mdpMap = new HashMap<>();
                    mdpMap.put("menuid", billdetailedlist.getMenuid());
                    mdpMap.put("dishesid", billdetailedlist.getDishesid());
                    mdpMap.put("dnid", billdetailedlist.getDnid());
                    Menudishesprice menudishesprice = menudishespriceDao.getByMenuidDishesid(mdpMap);
                    if (menudishesprice == null) {
                        //异常，菜品数据缺失
                        logger.info("快餐提交的下单菜品中，菜谱id({}),菜品id({}),规格id({}),在数据库中查找不到对应菜品({})", billdetailedlist.getMenuid(), billdetailedlist.getDishesid(), billdetailedlist.getDnid(), billdetailedlist.getDishesname());
                        billdetailedlist.setPacking(0.00);
                    } else {
                        billdetailedlist.setPacking(menudishesprice.getBoxtotal() == null ? 0.00 : menudishesprice.getBoxtotal());
                    }
                } else if (billdetailedlist.getPackagezfflag() != 0) {
                    billdetailedlist.setPacking(0.00);
                }
                alreadyDishesBean.setPacking(billdetailedlist.getPacking());
                alreadyDishesBean.setRemarkZheng(billdetailedlist.getRemarkZheng());
                alreadyDishesBean.setTaoCanDetailBiaoZhunCount(billdetailedlist.getTaoCanDetailBiaoZhunCount());
                alreadyDishesBean.setSpecialGrade(billdetailedlist.getSpecialGrade() == null ? "" : billdetailedlist.getSpecialGrade());
                // 相同菜品合并数量
                if (billdetailedlist.getIsnoweighing() != 1 && billdetailedlist.getPackageflag() != 1 && billdetailedlist.getPackageitemid() == 0 && alreadyDishesBeanList.contains(alreadyDishesBean) && !"0000".equals(table.getTableno())) {
                    for (AlreadyDishesBean model : alreadyDishesBeanList) {
                        if (model.getDishesname().equals(alreadyDishesBean.getDishesname()) && Objects.equals(model.getDnid(), alreadyDishesBean.getDnid()) && Objects.equals(alreadyDishesBean.getPracticeid(), model.getPracticeid()) && Objects.equals(alreadyDishesBean.getSpecialOffer(), model.getSpecialOffer()) && Objects.equals(alreadyDishesBean.getDandiscountflag(), model.getDandiscountflag()) && Objects.equals(alreadyDishesBean.getFreeflag(), model.getFreeflag()) && alreadyDishesBean.getSourcetableno().equals(model.getSourcetableno())) {
                            model.setCount(ComputeUtil.add(model.getCount(), alreadyDishesBean.getCount()));
                            model.setCzcount(ComputeUtil.add(model.getCzcount(), alreadyDishesBean.getCzcount(), 3));
                            model.setRpjiajiaamount(ComputeUtil.add(model.getRpjiajiaamount(), alreadyDishesBean.getRpjiajiaamount()));
                        }
                    }
                } else {
                    alreadyDishesBeanList.add(alreadyDishesBean);
                }
            }

            logger.info("alreadyDishesBeanList " + JSONArray.toJSONString(alreadyDishesBeanList));
            List<AlreadyDishesBean> alreadyDishesBeans = new ArrayList<AlreadyDishesBean>();

            // Sorting by id, then dish number, fixes the display order before grouping. Each
            // top-level line is then followed by its package children and by any return lines tied
            // to it.
            alreadyDishesBeanList.sort(Comparator.comparing(AlreadyDishesBean::getBilldetailedid).thenComparing((Function<AlreadyDishesBean, String>) AlreadyDishesBean::getDishesno));
            List<AlreadyDishesBean> pack_items = new ArrayList<AlreadyDishesBean>();
            List<AlreadyDishesBean> back_items = new ArrayList<AlreadyDishesBean>();
            for (AlreadyDishesBean alreadyDishesBean : alreadyDishesBeanList) {
                // A line is top-level when it has no involveid and is either a package or not a
                // package child. Package children and lines with an involveid enter the output
                // only when their parent pulls them in below.
                if (alreadyDishesBean.getInvolveid()==0 && ((alreadyDishesBean.getPackageflag()!=0) || (alreadyDishesBean.getPackageitemid()==0))){
                    // A package's own packageitemid is cleared to 0 on the bean before output.
                    if(alreadyDishesBean.getPackageflag()==1){
                        alreadyDishesBean.setPackageitemid(0);
                    }
                    alreadyDishesBeans.add(alreadyDishesBean);
                    if(alreadyDishesBean.getPackageflag()==1){
                        // A package's children are the lines whose packageitemid equals its
                        // billdetailedid; they are appended in id order.
                        pack_items = alreadyDishesBeanList.stream().filter(i1 -> Objects.equals(i1.getPackageitemid(), alreadyDishesBean.getBilldetailedid())).collect(Collectors.toList());
                        if(pack_items !=null && pack_items.size()!=0){
                            pack_items.sort(Comparator.comparing(AlreadyDishesBean::getBilldetailedid));
                            alreadyDishesBeans.addAll(pack_items);
                        }
                    }

                    // A returned line (backflag 1) is followed by the lines that point to it
                    // through involveid. For a package, all such lines are appended, then the
                    // children of the first of them in id order. For a plain dish, the matching
                    // lines are appended in id order.
                    if(alreadyDishesBean.getBackflag() == 1){
                        if(alreadyDishesBean.getPackageflag() == 1){
                            List<AlreadyDishesBean> backPack_items = alreadyDishesBeanList.stream().filter(i1 -> Objects.equals(i1.getInvolveid(), alreadyDishesBean.getBilldetailedid())).collect(Collectors.toList());
                            if(backPack_items !=null && backPack_items.size()!=0){
                                alreadyDishesBeans.addAll(backPack_items);
                                List<AlreadyDishesBean> packDetailed_items = alreadyDishesBeanList.stream().filter(i1 -> Objects.equals(i1.getPackageitemid(), backPack_items.get(0).getBilldetailedid())).collect(Collectors.toList());
                                packDetailed_items.sort(Comparator.comparing(AlreadyDishesBean::getBilldetailedid));
                                alreadyDishesBeans.addAll(packDetailed_items);
                            }
                        }else{
                            back_items = alreadyDishesBeanList.stream().filter(i1 -> Objects.equals(i1.getInvolveid(), alreadyDishesBean.getBilldetailedid())).collect(Collectors.toList());
                            if(back_items !=null && back_items.size()!=0){
                                back_items.sort(Comparator.comparing(AlreadyDishesBean::getBilldetailedid));
                                alreadyDishesBeans.addAll(back_items);
                            }
                        }
                    }
                }
            }
            logger.info("alreadyDishesBeans "+JSONArray.toJSONString(alreadyDishesBeans));
            // Tea and service charge labels come from the language dictionary. When the first
            // brand parameter row has a non-empty value3 or value4, that value is used instead.
            String teaName = languageDicService.getMessageSourceName("Teacharge", "茶位费");
            String serviceName = languageDicService.getMessageSourceName("Servicecharge", "服务费");
            List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
            if(brandparametersets!=null && brandparametersets.size()!=0){
                if(brandparametersets.get(0).getValue3()!=null && !brandparametersets.get(0).getValue3().equals("")) {
                    teaName = brandparametersets.get(0).getValue3();
                }
            }
            if(brandparametersets!=null && brandparametersets.size()!=0){
                if(brandparametersets.get(0).getValue4()!=null && !brandparametersets.get(0).getValue4().equals("")) {
                    serviceName = brandparametersets.get(0).getValue4();
                }
            }
            checkOutPreview.setTeaname(teaName);
            checkOutPreview.setServicename(serviceName);

            // Coupon permission flags default to 1 and are replaced by the chosen scheme's flags
            // when one is found. dstype 0, 1 and 3 read a discount scheme, type 3 through the
            // member lookup. Any other dstype reads a marketing program by the same dsid. When no
            // row matches, the defaults stay.
            checkOutPreview.setDjqflag(1);
            checkOutPreview.setZdydjqflag(1);
            checkOutPreview.setTgqflag(1);
            checkOutPreview.setCpqflag(1);
            if (dstype == 1 || dstype == 0 || dstype == 3) {//dstype 0-没有优惠，1-优惠方案，2-营销方案、推广活动 3-会员折扣
                Discountscheme discountscheme = new Discountscheme();
                if (dstype == 3) {
                    discountscheme = discountschemeDao.getMember(dsid);
                } else {
                    discountscheme = discountschemeDao.get(dsid);
                }
                if (discountscheme != null) {
                    checkOutPreview.setDiscountid(discountscheme.getDsid());
                    checkOutPreview.setDiscountname(discountscheme.getDsname());

                    checkOutPreview.setDjqflag(discountscheme.getDjqflag());
                    checkOutPreview.setZdydjqflag(discountscheme.getZdydjqflag());
                    checkOutPreview.setTgqflag(discountscheme.getTgqflag());
                    checkOutPreview.setCpqflag(discountscheme.getCpqflag());
                }
            } else {
                Marketingprogram marketingprogram = marketingprogramDao.get(dsid);
                if (marketingprogram != null) {
                    checkOutPreview.setDiscountid(marketingprogram.getProgramid());
                    checkOutPreview.setDiscountname(marketingprogram.getProgramname());

                    checkOutPreview.setDjqflag(marketingprogram.getDjqflag());
                    checkOutPreview.setZdydjqflag(marketingprogram.getZdydjqflag());
                    checkOutPreview.setTgqflag(marketingprogram.getTgqflag());
                    checkOutPreview.setCpqflag(marketingprogram.getCpqflag());
                }
            }
            // A non-empty top-level fastfoodno is shown as the table number in place of the real
            // table number.
            if (reqMap.get("fastfoodno") != null && !"".equals(reqMap.get("fastfoodno").toString())) {
                checkOutPreview.setTableno(reqMap.get("fastfoodno").toString());
            } else {
                checkOutPreview.setTableno(table.getTableno());
            }
            checkOutPreview.setLowest(billlist.getLowest());
            checkOutPreview.setMember(billlist.getMember());
            checkOutPreview.setTables(billlist.getTables());
            checkOutPreview.setPrintflag(billlist.getPrintflag());
            checkOutPreview.setPrintlines(billlist.getPrintedlines());
            // paylines takes the preview's own value when it is positive, then a positive paylines
            // from the request, then the bill's value. fastFoodFreeOrBack sends 1 through the
            // request.
            checkOutPreview.setPaylines(checkOutPreview.getPaylines() > 0 ? checkOutPreview.getPaylines() : (reqMap.get("paylines") != null && Integer.parseInt(reqMap.get("paylines").toString()) > 0 ? Integer.parseInt(reqMap.get("paylines").toString()) : billlist.getPaylines()));
            checkOutPreview.setStatus(0);
            checkOutPreview.setPayinfo("");
            checkOutPreview.setBillmessage(billlist.getMessage());
            // The request's billid and billno set here are overwritten by the bill's own values
            // further down.
            checkOutPreview.setBillid(reqMap.get("billid") == null ? "0" : reqMap.get("billid").toString());
            checkOutPreview.setBillno(reqMap.get("billno") == null ? "0" : reqMap.get("billno").toString());
            Userinfo userinfo = userinfoDao.getByEpno(reqMap.get("epno").toString());
            checkOutPreview.setUseepid(userinfo.getEpid());
            checkOutPreview.setUseepno(userinfo.getEpno());
            checkOutPreview.setUseepname(userinfo.getEpname());
            checkOutPreview.setUseepphone(userinfo.getEptel());
            checkOutPreview.setUseepphoto(userinfo.getUserPhotoUrl());
            checkOutPreview.setSenduserid(userinfo.getEpid());
            checkOutPreview.setSenduserno(userinfo.getEpno());
            checkOutPreview.setSendusername(userinfo.getEpname());
            checkOutPreview.setMemberprice(0.00);
            checkOutPreview.setMemberno("");
            checkOutPreview.setMembername("");
            checkOutPreview.setMembertype("");
            checkOutPreview.setMemberphone("");
            checkOutPreview.setMembername(billlist.getMembername());
            checkOutPreview.setMemberno(billlist.getMemberno());
            checkOutPreview.setMembertype(billlist.getMembertype());
            checkOutPreview.setMembertypeid(billlist.getMembertypeid());
            checkOutPreview.setMemberphone(billlist.getMemberphone());
            checkOutPreview.setPackageitemid("");
            checkOutPreview.setDishescount(member);


            Printerdevicetypebill printerdevicetypebill = new Printerdevicetypebill();
            // customPrint is 2 when no customer printer is configured for this computerip, and 1
            // when the configured one has customertype 1. Any other type leaves the field as it
            // was.
            printerdevicetypebill = printerdevicetypebillDao.getCustomerPrint(reqMap.get("computerip").toString());
            if (printerdevicetypebill == null) {
                checkOutPreview.setCustomPrint(2);
            } else if (printerdevicetypebill != null && printerdevicetypebill.getCustomertype() == 1) {
                checkOutPreview.setCustomPrint(1);
            }
            checkOutPreview.setComputerip(reqMap.get("computerip") != null ? reqMap.get("computerip").toString() : "");
            checkOutPreview.setMenuid(reqMap.get("menuid") != null ? Integer.parseInt(reqMap.get("menuid").toString()) : 0);
            checkOutPreview.setEpno(reqMap.get("epno") != null ? reqMap.get("epno").toString() : "");
            // The discount id is reset to the request's dsid even when a scheme was found above.
            // The name is translated against the marketing program table for dstype 2 and against
            // the discount scheme table otherwise.
            checkOutPreview.setDiscountid(dsid);
            checkOutPreview.setDstype(dstype);
            checkOutPreview.setDiscountname(languageDicService.baseDataTranslate(checkOutPreview.getDstype() == 2 ? "marketingprogram" : "discountscheme", checkOutPreview.getDiscountid(), checkOutPreview.getDiscountname()));
            checkOutPreview.setList(alreadyDishesBeans);
            checkOutPreview.setMemberpriceflag(billlist.getMemberpriceflag());
            // Money totals are copied as getBillPay computed them. discountscheme receives the
            // single-dish discount sale.
            checkOutPreview.setConsume(billPriceBean.getConsume());
            checkOutPreview.setTotalconsume(billPriceBean.getTotalConsume());
            checkOutPreview.setChangeamount(billPriceBean.getPercentChangeSale());
            // Member discounts are detected from either the bill's stored dstype or the request's.
            // For them, the shown discount adds the member price difference to the discount sale:
            // a 10 discount plus a 4 difference shows 14.
            if (Objects.equals(billlist.getDstype(), 3) || Objects.equals(dstype,3)) {
                checkOutPreview.setDiscountamount(ComputeUtil.add(billPriceBean.getDiscountSale(), billPriceBean.getPriceDiff()));
            } else {
                checkOutPreview.setDiscountamount(billPriceBean.getDiscountSale());
            }
            checkOutPreview.setLackamount(billPriceBean.getLackamount());
            checkOutPreview.setDiscountreason(billlist.getDiscountreason());
            checkOutPreview.setDiscountscheme(billPriceBean.getSingleDiscountSale());
            checkOutPreview.setTeaamount(billPriceBean.getTeaPrice());
            checkOutPreview.setServiceamount(billPriceBean.getServicePrice());
            checkOutPreview.setFreeamount(billPriceBean.getFreeaSale());
            checkOutPreview.setSpecialoffer(billPriceBean.getSpecialSale());
            checkOutPreview.setAlipayprice(-1.00);
            checkOutPreview.setCouponsprice(-1.00);
            checkOutPreview.setMembercouponsprice(-1.00);
            checkOutPreview.setPapercouponsprice(-1.00);
            checkOutPreview.setOtherdiscountprice(-1.00);
            checkOutPreview.setBuyagainsale(billPriceBean.getBuyAgainSale());
            checkOutPreview.setDningtype(orderDishesReq.getDningtype());
            checkOutPreview.setMemberconsumecouponflag(billPriceBean.getMemberconsumecouponflag());
            checkOutPreview.setMemberconsumeacreditflag(billPriceBean.getMemberconsumeacreditflag());
            checkOutPreview.setMemberconsumecouponprice(billPriceBean.getMemberconsumecouponprice());
            checkOutPreview.setMemberconsumeacreditprice(billPriceBean.getMemberconsumeacreditprice());
            checkOutPreview.setMemberconsumecouponoutflag(billPriceBean.getMemberconsumecouponoutflag());
            checkOutPreview.setMemberconsumeacreditoutflag(billPriceBean.getMemberconsumeacreditoutflag());
            // Outstanding starts at the full total consume. Without checkoutreq it stays there,
            // and no outstandingamount key is put in the result.
            checkOutPreview.setOutstandingamount(checkOutPreview.getTotalconsume());
            checkOutPreview.setBillno(billlist.getBillno());
            checkOutPreview.setBillid(billlist.getBillid());
            checkOutPreview.setPacking(billPriceBean.getPacking());

            if (reqMap.get("checkoutreq") != null) {
                CheckOutReq checkOutReq = new CheckOutReq();
                checkOutReq = Utils.mapToObject((Map<String, Object>) reqMap.get("checkoutreq"), checkOutReq.getClass());
                double outstandingamount = checkOutPreview.getOutstandingamount();

                // Each payment's price is subtracted in turn, and the result is clamped at 0.
                // Example: a total of 100 with payments of 30 and 80 ends at -10 and is reported
                // as 0. paymentlist must be present whenever checkoutreq is, since its size is
                // read.
                for (int i = 0; i < checkOutReq.getPaymentlist().size(); i++) {
                    PaymentListReq paymentListReq = new PaymentListReq();
                    paymentListReq = Utils.mapToObject((Map<String, Object>) checkOutReq.getPaymentlist().get(i), paymentListReq.getClass());
                    outstandingamount = ComputeUtil.sub(outstandingamount, paymentListReq.getPrice().doubleValue());
                    logger.info("尚欠金额： " + outstandingamount);
                }
                checkOutPreview.setOutstandingamount(outstandingamount < 0 ? 0 : outstandingamount);
                resultMap.put("outstandingamount", checkOutPreview.getOutstandingamount());
            }
            checkOutPreview.setDatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            checkOutPreview.setTablename(languageDicService.baseDataTranslate("table", checkOutPreview.getTableid(), checkOutPreview.getTablename()));
            // reqMap must carry opentablereq even for a preview, or the exception path returns
            // code 1. Its fastfoodno, or an empty string when absent, is copied to the preview.
            Map<String, Object> opentablereqMap = (Map<String, Object>) reqMap.get("opentablereq");
            checkOutPreview.setFastfoodno(opentablereqMap.get("fastfoodno") == null ? "" : opentablereqMap.get("fastfoodno").toString());
            checkOutPreviewList.add(checkOutPreview);
            logger.info("返回结果：" + JSONArray.toJSONString(checkOutPreviewList));
            // The single preview is returned wrapped in a one-element list.
            resultMap.put("list", checkOutPreviewList);


        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Operationfailed", null);
            }});
        }


        return resultMap;
    }

    /**
     * 快餐模式反结账
     */
    @Transactional
    public Map<String, Object> fastFoodCounterCheckout(Map<String, Object> reqMap) throws Exception {
        // Reverses a settled fast-food bill. When the reversal reports success or one of the
        // accepted codes, it reloads the table's menu so the counter can order again. The operator
        // is epno, but the reversal is recorded under grantepno when one is given.
        Map<String, Object> resultMap = new HashMap<>();
        String epno = reqMap.get("epno").toString();
        String grantepno = reqMap.get("grantepno") != null && !"".equals(reqMap.get("grantepno").toString()) ? reqMap.get("grantepno").toString() : epno;

        // The flag is put into reqMap before getBillByShift reads the same map, so the lookup
        // receives the fast-food value 2.
        reqMap.put("chineseOrFastfood", 2);//1-堂食 2-快餐
        int dningtype = Integer.parseInt(reqMap.get("dningtype").toString());//1:堂食快餐 2:堂食 3:外带
        String billno = reqMap.get("billno") != null ? reqMap.get("billno").toString() : "";
        //14位账单号的首位为就餐类型
        if (!StringUtils.isEmpty(billno) && billno.length() == 14) {
            // Example: a 14-character billno starting with 3 gives dningtype 3 and overrides the
            // request. Any other length keeps the request's dningtype, which must be present and
            // numeric.
            dningtype = Integer.parseInt(billno.substring(0, 1));
        }
        resultMap = billService.getBillByShift(reqMap);

        if (!"0".equals(resultMap.get("code").toString())) {
            return resultMap;
        }
        // A missing list and an empty list are both reported as 1901 Billdoesnotexist.
        if (resultMap.get("list") == null) {
            resultMap.put("code", "1901");
            resultMap.put("msg", new HashedMap() {{
                put("Billdoesnotexist", null);
            }});
            return resultMap;
        }

        DrawBillReq drawBillReq = new DrawBillReq();
        List<ChecklistBean> checklistBeanList = (List<ChecklistBean>) resultMap.get("list");
        if (checklistBeanList.size() == 0) {
            resultMap.put("code", "1901");
            resultMap.put("msg", new HashedMap() {{
                put("Billdoesnotexist", null);
            }});
            return resultMap;
        }
        // Only the first bill of the first returned group is reversed, and its first billlist
        // entry is cast to CounterBill to read the billid. remark must be present in the request.
        drawBillReq.setBillid(((CounterBill) checklistBeanList.get(0).getBilllist().get(0)).getBillid());
        drawBillReq.setComputerip(reqMap.get("computerip").toString());
        drawBillReq.setEpno(grantepno);
        drawBillReq.setRemark(reqMap.get("remark").toString());

        resultMap = billReverseService.billReverse(drawBillReq);
        // Reversal result 0 and every code from 4002 through 4012 lead to the menu reload. Any
        // other code is returned unchanged.
        if ("0".equals(resultMap.get("code").toString())
                || "4011".equals(resultMap.get("code").toString())
                || "4002".equals(resultMap.get("code").toString())
                || "4003".equals(resultMap.get("code").toString())
                || "4004".equals(resultMap.get("code").toString())
                || "4005".equals(resultMap.get("code").toString())
                || "4006".equals(resultMap.get("code").toString())
                || "4007".equals(resultMap.get("code").toString())
                || "4008".equals(resultMap.get("code").toString())
                || "4009".equals(resultMap.get("code").toString())
                || "4010".equals(resultMap.get("code").toString())
                || "4012".equals(resultMap.get("code").toString())) {
            TablePriceBean tablePriceBean = new TablePriceBean();
            tablePriceBean.setTableno(reqMap.get("tableno").toString());
            tablePriceBean.setEpno(epno);
            tablePriceBean.setType(1);
            tablePriceBean.setFlag(1);
            tablePriceBean.setComputerIp(reqMap.get("computerip").toString());
            tablePriceBean.setMemberconsumeflag(0);
            tablePriceBean.setDningtype(dningtype);
            Map<String, Object> menuMap = menuService.getMenuByTable(tablePriceBean);
            // The reversal's own list moves to counterCheckoutList, and list is replaced by the
            // table's menu built for the resolved dningtype.
            resultMap.put("counterCheckoutList", resultMap.get("list"));
            resultMap.put("list", menuMap.get("list"));
            return resultMap;
        } else {
            return resultMap;
        }
    }

    /**
     * Applies one bundle of dish edits to an open fast-food bill and answers with a fresh
     * checkOutPreview of checkOutPreviewReq. The edits are a buy-again cancel, a single-dish
     * discount or its removal, returns, and gifts or gift cancels. Discount and buy-again changes
     * are written at once, while returns and gifts are gathered into one HandleDishQO and applied
     * together. Each edit is also written into the raw dish maps held in orderDishesReq's dish
     * list.
     */
    @Transactional
    public Map<String, Object> fastFoodFreeOrBack(Map<String, Object> reqMap) throws Exception {
        Map<String, Object> resultMap = new HashMap<>();
        Map<String, Object> checkOutPreviewReq = new HashMap<>();
        try {
            checkOutPreviewReq = (Map<String, Object>) reqMap.get("checkOutPreviewReq");
            HandleDishQO handleDishQO = new HandleDishQO();
            OrderDishesReq orderDishesReq = new OrderDishesReq();
            orderDishesReq = Utils.mapToObject((Map<String, Object>) checkOutPreviewReq.get("orderdishesreq"), OrderDishesReq.class);

            // Cancelling buy-again on a line adds, for each row with that billdetailedid, the
            // removed saving price × (100 − buyagaindiscount) / 100. Example: price 20 at discount
            // 80 adds 4. The row's buy-again fields are reset, with buyagaindiscount back to 100.
            // The total is then taken off checkOutPreviewReq's buyagainsale, where a missing value
            // counts as 0.
            if (reqMap.get("cancleBuyAgainReq") != null) {
                double cancleBuyagainAmount = 0;
                Map<String, Object> cancleBuyAgainReq = (Map<String, Object>) reqMap.get("cancleBuyAgainReq");
                for (int i = 0; i < orderDishesReq.getDishesList().size(); i++) {
                    DishesListBean dishesListBean = new DishesListBean();
                    dishesListBean = Utils.mapToObject((Map<String, Object>) orderDishesReq.getDishesList().get(i), dishesListBean.getClass());
                    if (dishesListBean.getBilldetailedid() == Integer.parseInt(cancleBuyAgainReq.get("billdetailedid").toString())) {
                        cancleBuyagainAmount = ComputeUtil.add(cancleBuyagainAmount, ComputeUtil.mul(Double.parseDouble(((Map<String, Object>) orderDishesReq.getDishesList().get(i)).get("price").toString()), ComputeUtil.sub(100, Double.parseDouble(((Map<String, Object>) orderDishesReq.getDishesList().get(i)).get("buyagaindiscount").toString())) / 100));
                        ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("dsid", 0);
                        ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("buyagainflag", 0);
                        ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("buyagaindiscount", 100);
                        ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("buyAgainID", "");
                        ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("buyAgainA", "");
                        ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("buyAgainB", "");
                    }
                }
                billdetailedlistDao.cancleBuyAgainB(cancleBuyAgainReq);
                checkOutPreviewReq.put("buyagainsale", ComputeUtil.sub(checkOutPreviewReq.get("buyagainsale") == null ? 0 : Double.parseDouble(checkOutPreviewReq.get("buyagainsale").toString()), cancleBuyagainAmount));
            }

            Map<String, Object> discountDishesReqMap = (Map<String, Object>) reqMap.get("discountDishesReq");
            // A single-dish discount goes to discountDishes first, and a non-zero code aborts the
            // whole request. Discount 100 means removal: the target line and its package children
            // lose their flag and reason and return to 100. Any other value sets the flag and
            // reason on both, with the discount itself on the target and an empty string on the
            // children.
            if (discountDishesReqMap != null) {
                DiscountDishesReq discountDishesReq = new DiscountDishesReq();
                discountDishesReq = Utils.mapToObject(discountDishesReqMap, discountDishesReq.getClass());
                resultMap = billdetailedlistService.discountDishes(discountDishesReq);
                if (!"0".equals(resultMap.get("code").toString())) {
                    throw new RuntimeException("执行/取消单品折扣失败：" + resultMap);
                }

                if (discountDishesReq.getDiscount() == 100) {
                    for (int i = 0; i < orderDishesReq.getDishesList().size(); i++) {
                        DishesListBean dishesListBean = new DishesListBean();
                        dishesListBean = Utils.mapToObject((Map<String, Object>) orderDishesReq.getDishesList().get(i), dishesListBean.getClass());
                        if (Objects.equals(dishesListBean.getBilldetailedid(), discountDishesReq.getBilldetailedId()) || Objects.equals(dishesListBean.getPackageitemid(), discountDishesReq.getBilldetailedId())) {
                            ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("dandiscountflag", 0);
                            ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("dandiscountreason", "");
                            ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("discount", 100.0);
                        }
                    }
                } else {
                    for (int i = 0; i < orderDishesReq.getDishesList().size(); i++) {
                        DishesListBean dishesListBean = new DishesListBean();
                        dishesListBean = Utils.mapToObject((Map<String, Object>) orderDishesReq.getDishesList().get(i), dishesListBean.getClass());
                        if (Objects.equals(dishesListBean.getBilldetailedid(), discountDishesReq.getBilldetailedId()) || Objects.equals(dishesListBean.getPackageitemid(), discountDishesReq.getBilldetailedId())) {
                            ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("dandiscountflag", 1);
                            ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("dandiscountreason", discountDishesReq.getDiscountreason());
                            ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("discount", Objects.equals(dishesListBean.getPackageitemid(), discountDishesReq.getBilldetailedId()) ? "" : discountDishesReq.getDiscount());
                        }
                    }
                }
            }
            // runFlag records whether returns or gifts were requested, so handle runs only when it
            // has work.
            boolean runFlag = false;
            BackDishesReq backDishesReqF = new BackDishesReq();
            Map<String, Object> backDishesReqMap = (Map<String, Object>) reqMap.get("backDishesReq");
            if (backDishesReqMap != null) {
                // Return entries are converted to beans, with the dining type taken from
                // checkOutPreviewReq, which must carry it. backDishesReqF is a Spring BeanUtils
                // property copy that shares the same list reference. It is later passed to
                // getBackOrderDishes to build the reversal rows.
                BackDishesReq backDishesReq = Utils.mapToObject(backDishesReqMap, BackDishesReq.class);
                List<BackDishesBean> sBeans = new ArrayList<>();
                for (int i = 0; i < backDishesReq.getBackDishesList().size(); i++) {
                    BackDishesBean backDishesBean = new BackDishesBean();
                    backDishesBean = Utils.mapToObject((Map<String, Object>) backDishesReq.getBackDishesList().get(i), backDishesBean.getClass());
                    sBeans.add(backDishesBean);
                }
                runFlag = true;
                backDishesReq.setDningtype(Integer.parseInt(checkOutPreviewReq.get("dningtype").toString()));
                backDishesReq.setBackDishesList(sBeans);
                BeanUtils.copyProperties(backDishesReq, backDishesReqF);

                handleDishQO.setBackDishesReq(backDishesReq);
            }
            List<Map<String, Object>> freeDishesReqMapList = (List<Map<String, Object>>) reqMap.get("freeDishesReqList");
            // Each gift request touches its target line and that line's package children. freeFlag
            // 0 clears freeflag and any other value sets it to 1. Both paths clear the tied-gift
            // fields byDishesId, byDishesNo and byfreeflag.
            if (freeDishesReqMapList != null && freeDishesReqMapList.size() > 0) {
                List<FreeDishesReq> freeDishesReqList = new ArrayList<>();
                for (Map<String, Object> freeDishesReqMap : freeDishesReqMapList) {
                    FreeDishesReq freeDishesReq = Utils.mapToObject(freeDishesReqMap, FreeDishesReq.class);
                    if (freeDishesReq.getFreeFlag() == 0) {
                        for (int i = 0; i < orderDishesReq.getDishesList().size(); i++) {
                            DishesListBean dishesListBean = new DishesListBean();
                            dishesListBean = Utils.mapToObject((Map<String, Object>) orderDishesReq.getDishesList().get(i), dishesListBean.getClass());
                            if (Objects.equals(dishesListBean.getBilldetailedid(), freeDishesReq.getBilldetailedId()) || Objects.equals(dishesListBean.getPackageitemid(), freeDishesReq.getBilldetailedId())) {
                                ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("freeflag", 0);
                                ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("byDishesId", 0);
                                ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("byDishesNo", "");
                                ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("byfreeflag", "0");
                            }
                        }
                    } else {
                        for (int i = 0; i < orderDishesReq.getDishesList().size(); i++) {
                            DishesListBean dishesListBean = new DishesListBean();
                            dishesListBean = Utils.mapToObject((Map<String, Object>) orderDishesReq.getDishesList().get(i), dishesListBean.getClass());
                            if (Objects.equals(dishesListBean.getBilldetailedid(), freeDishesReq.getBilldetailedId()) || Objects.equals(dishesListBean.getPackageitemid(), freeDishesReq.getBilldetailedId())) {
                                ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("freeflag", 1);
                                ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("byDishesId", 0);
                                ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("byDishesNo", "");
                                ((Map<String, Object>) orderDishesReq.getDishesList().get(i)).put("byfreeflag", "0");
                            }
                        }
                    }
                    freeDishesReqList.add(freeDishesReq);
                }
                runFlag = true;
                handleDishQO.setFreeDishesReqList(freeDishesReqList);
            }
            if (runFlag) {
                // handle applies returns and gifts together. When returns were sent,
                // getBackOrderDishes is reached through the proxy and its map replaces
                // orderdishesreq in checkOutPreviewReq. This happens before the code check, so the
                // swap is made even when handle reports failure; the exception that follows then
                // marks the writes for rollback.
                resultMap = billdetailedlistService.handle(handleDishQO);

                if (handleDishQO.getBackDishesReq() != null && handleDishQO.getBackDishesReq().getBackDishesList() != null && handleDishQO.getBackDishesReq().getBackDishesList().size() > 0) {
                    Map<String, Object> orderdishesreqMap = applicationContext.getBean("fastFoodServiceImpl", FastFoodService.class).getBackOrderDishes(backDishesReqF, reqMap);
                    checkOutPreviewReq.put("orderdishesreq", orderdishesreqMap);
                }
                if (!"0".equals(resultMap.get("code").toString())) {
                    throw new RuntimeException("退菜、赠/取消送失败：" + resultMap);
                }
            }
        } catch (Exception e) {
            // Any failure becomes code 1 with Operationfailed, including a failed discount or a
            // failed handle. Marking the transaction rollback-only also undoes the discount and
            // buy-again writes made earlier.
            logger.info("冲销、取消优惠、赠送、取消赠送、失败" + e.getMessage(), e);
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Operationfailed", null);
            }});
            //事务回滚
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        } finally {
            // The preview runs in finally on the possibly edited checkOutPreviewReq, with paylines
            // forced to 1, and is called on this directly. When the edits failed, their code and
            // message replace the preview's, so the client receives both the failure and the
            // current figures.
            checkOutPreviewReq.put("paylines", 1);
            Map<String, Object> previewMap = checkOutPreview(checkOutPreviewReq);
            if (resultMap.get("code") != null && !"0".equals(resultMap.get("code").toString())) {
                previewMap.put("code", resultMap.get("code"));
                previewMap.put("msg", resultMap.get("msg"));
            }
            return previewMap;
        }
    }

    /**
     * Builds the dish list left after a return. Every original row stays, and each returned
     * already-ordered row is flagged backflag 1 with its free, gift, discount and special-offer
     * state cleared. A negative copy is appended for each such row. Example: a returned row with
     * id 40 and count 2 gains a row with a fresh id, backbilldetailedid 40, count -2, czCount
     * negated to 3 decimals and the return remark. checkOutPreviewReq's own orderdishesreq map is
     * returned with dishesList replaced.
     */
    @Override
    @Transactional
    public Map<String, Object> getBackOrderDishes(BackDishesReq backDishesReq, Map<String, Object> reqMap) throws Exception {
        Map<String, Object> checkOutPreviewReq = (Map<String, Object>) reqMap.get("checkOutPreviewReq");
        OrderDishesReq orderDishesReq = Utils.mapToObject((Map<String, Object>) checkOutPreviewReq.get("orderdishesreq"), OrderDishesReq.class);

        List<DishesListBean> dishesList = new ArrayList<>();
        for (int i = 0; i < orderDishesReq.getDishesList().size(); i++) {
            dishesList.add(Utils.mapToObject((Map<String, Object>) orderDishesReq.getDishesList().get(i), DishesListBean.class));
        }
        orderDishesReq.setDishesList(dishesList);

        List<DishesListBean> backDishess = new ArrayList<>();
        for (DishesListBean dishesListBean : orderDishesReq.getDishesList()) {

            // A package's own packageitemid is forced to 0 so the top-level test below accepts it.
            if (dishesListBean.getPackageFlag() == 1){
                dishesListBean.setPackageitemid(0);
            }
            for (BackDishesBean backDishesBean : backDishesReq.getBackDishesList()) {
                // Only rows that are already ordered and are not package children match a return
                // directly. Children are reached through their package.
                if (dishesListBean.getAlreadyorderdishes() != 0 && (dishesListBean.getPackageitemid() == 0) && (backDishesBean.getBilldetailedid().intValue() == dishesListBean.getBilldetailedid().intValue())) {
                    int billdetailedid = dishesListBean.getBilldetailedid();
                    dishesListBean.setBackflag(1);
                    dishesListBean.setFreeflag(0);
                    dishesListBean.setByfreeflag("0");
                    dishesListBean.setDiscount(100.00);
                    dishesListBean.setDandiscountreason("");
                    dishesListBean.setSpecialOffer(0);
                    DishesListBean item = new DishesListBean();//退菜
                    BeanUtils.copyProperties(dishesListBean,item);
                    item.setBackflag(0);
                    item.setBilldetailedid(billPriceService.getMaxBilldetailedid());
                    item.setBackbilldetailedid(dishesListBean.getBilldetailedid());
                    item.setCount(ComputeUtil.sub(0,dishesListBean.getCount()));
                    item.setCzCount(ComputeUtil.sub(0,dishesListBean.getCzCount(),3));
                    item.setRemark(backDishesBean.getRemark());
                    backDishess.add(item);
                    // For a returned package, each child (packageitemid equal to the package's id)
                    // is cleared and flagged the same way and gets its own negative copy. That
                    // copy's packageitemid points at the new negative package row, so the reversal
                    // keeps the package's shape. The copies go to backDishess, not to the list
                    // being streamed.
                    if (dishesListBean.getPackageFlag() == 1){
                        orderDishesReq.getDishesList().stream().filter(i1 -> i1.getPackageitemid() == billdetailedid).forEach((o1)->{
                            o1.setSpecialOffer(0);
                            o1.setDandiscountreason("");
                            o1.setFreeflag(0);
                            o1.setDiscount(100.00);
                            o1.setByfreeflag("0");
                            o1.setBackflag(1);
                            DishesListBean packitem = new DishesListBean();
                            BeanUtils.copyProperties(o1,packitem);
                            packitem.setBackflag(0);
                            packitem.setBilldetailedid(billPriceService.getMaxBilldetailedid());
                            packitem.setBackbilldetailedid(o1.getBilldetailedid());
                            packitem.setCount(ComputeUtil.sub(0,o1.getCount()));
                            packitem.setCzCount(ComputeUtil.sub(0,o1.getCzCount(),3));
                            packitem.setPackageitemid(item.getBilldetailedid());
                            packitem.setRemark(backDishesBean.getRemark());
                            backDishess.add(packitem);
                        });
                    }
                }
            }
        }
        // The addAll that appends the reversal rows sits inside this log call, so removing the
        // line also drops those rows. The logged value is addAll's boolean result.
        logger.info("数据添加1："+orderDishesReq.getDishesList().addAll(backDishess));
        logger.info("数据添加2："+JSONArray.toJSONString(orderDishesReq.getDishesList()));
        List<Map<String, Object>> dishesListMap = new ArrayList<>();
        // The beans are turned back into maps so checkOutPreview can parse orderdishesreq as it
        // would a client request.
        for(DishesListBean dishesListBean : orderDishesReq.getDishesList()){
            dishesListMap.add(Utils.objectToMap(dishesListBean));
        }
        Map<String, Object> orderdishesreqMap = (Map<String, Object>) checkOutPreviewReq.get("orderdishesreq");
        orderdishesreqMap.put("dishesList",dishesListMap);
        return orderdishesreqMap;
    }

    /**
     * 快餐台账单按请求带来的取餐号更新，取号方式为请求值，为空或0时为2(同开台时带来取餐号)；请求没有取餐号时保持原值
     */
    @Override
    public void setFastFoodNo(Table table, Billlist billlist, String fastfoodno, String notype) {
        // Example: on table 0000 with fastfoodno "17", a notype of "" or "0" stores 2 and a notype
        // of "1" stores 1. On any other table, or with no fastfoodno, the bill is left untouched.
        // A non-numeric notype fails in parseInt.
        if (!"0000".equals(table.getTableno()) || StringUtils.isEmpty(fastfoodno)) {
            return;
        }
        billlist.setFastfoodno(fastfoodno);
        billlist.setNotype(StringUtils.isEmpty(notype) || "0".equals(notype) ? 2 : Integer.parseInt(notype));
    }
}
