/*
 * Turns a takeout bill into an OrderDishesReq for table "000", or into an error result explaining
 * why the order can't be placed. It loads the dishes that can be ordered now, plus the sold-out
 * list, and matches every bill line against them. Unless forced, any unmatched dish or unit stops
 * the build. Each top-level line then becomes a DishesListBean: extra box-fee lines are merged
 * into an existing one, and set menus are followed by their component lines. Results use the codes
 * "0", "888", "999" and "1", and "msg" is a one-entry map from a message key to its argument
 * array.
 */
package com.norsavan.impl;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.OrderDishesBean;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.PackageDetailedBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.dao.GuqingDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.model.Guqing;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbilldetailed;
import com.norsavan.service.BillPrintService;
import com.norsavan.service.EcoService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MenuService;
import com.norsavan.service.PackagedetailedService;
import com.norsavan.service.PeriodschemetimeService;
import com.norsavan.service.TakeoutfoodbillService;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * EcoService接口实现类
 */
@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {

    /**
     * A named logger, "eco", rather than a class-based one, so every takeout acceptance message
     * goes to one shared channel.
     */
    private Logger logger = LoggerFactory.getLogger("eco");

    @Autowired
    private TakeoutfoodbillService takeoutfoodbillService;
    @Autowired
    private PackagedetailedService packagedetailedService;
    @Autowired
    private MenudishespriceDao menudishespriceDao;
    @Autowired
    private MenuService menuService;
    /**
     * Injected by bean name, which picks out the "billPrintServiceImpl" bean among
     * BillPrintService implementations; only its setComment is used here, to build the order note.
     */
    @Resource(name = "billPrintServiceImpl")
    private BillPrintService billPrintService;
    @Autowired
    private PeriodschemetimeService periodschemetimeService;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private GuqingDao guqingDao;

    /**
     * 组装外卖订单的下单请求
     *
     * @param isforce         强制下单
     * @param takeoutfoodbill 订单信息
     * @param isautoreceive   是否自动接单
     * @param guqingflag      估清标志
     * @return code为"0"时orderDishesReq为下单请求
     */
    private Map<String, Object> getOrderDishesReq(int isforce, Takeoutfoodbill takeoutfoodbill, int isautoreceive,
                                                  Integer guqingflag) {
        // Carries "code" and "msg" on every path. "orderDishesReq" is added only on success ("0"),
        // and "dishesExists" only on the "888" paths.
        Map<String, Object> resMap = new HashMap<String, Object>();
        OrderDishesReq orderDishesReq = new OrderDishesReq();
        // The same fixed table number "000" is used for the orderable-dish query, the current menu
        // and the package lookup, so all of them describe one virtual takeout table.
        orderDishesReq.setTableNo("000");
        orderDishesReq.setInfokey("pos");
        orderDishesReq.setMember(takeoutfoodbill.getDinners_number());
        orderDishesReq.setComputerip("dcb");
        orderDishesReq.setOutOrderid(takeoutfoodbill.getOutorderid());
        orderDishesReq.setWmDayIndex(takeoutfoodbill.getDayIndex());
        orderDishesReq.setWmSource(takeoutfoodbill.getSource());
        orderDishesReq.setDinningTime(takeoutfoodbill.getDiningtime());
        orderDishesReq.setWholenote(billPrintService.setComment(takeoutfoodbill, 0));

        // When the order is received manually, the caller's guqingflag is passed on unchanged and
        // may be null. Auto-receive always sends 1.
        if (isautoreceive == 0) {
            orderDishesReq.setGuqingFlag(guqingflag);
        } else {
            //自动接单不需要判断估清
            orderDishesReq.setGuqingFlag(1);
        }

        List<DishesListBean> dishesList = new ArrayList<DishesListBean>();
        List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList = takeoutfoodbill.getItems();
        // Query for the dishes orderable right now: table "000", the current period id, today's
        // date formatted by the shared thread-local ymd format, and the current menu id.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tableno", "000");
        map.put("ptid", periodschemetimeService.getPtidNow(false));
        map.put("date", ((DateFormat) DateFormatThreadLocal.ymd.get()).format(new Date()));
        // The menu id is also stamped on every generated dish and component line below.
        int menuid = menuService.getMenuidNow("000");
        map.put("menuid", menuid);
        List<OrderDishesBean> orderDishesBeanList = menudishespriceDao.getCanOrderDishes(map);
        // Collects dish names for error messages. Its value is replaced at the unit check, and the
        // sold-out checks in the main loop receive it.
        StringBuffer dishesname = new StringBuffer();
        List<Takeoutfoodbilldetailed> unOrderDishList = new ArrayList<>();
        // Starts empty and is only handed to validateDishesno before it is read. The box-fee merge
        // compares it with each line's dish number.
        StringBuffer canhefeino = new StringBuffer();
        //查询估清表,全部存放到内存
        List<Guqing> soldOutDishes = guqingDao.getSoldOutDishes();
        //订单来源名称
        String sourceName = takeoutfoodbillService.getSourceName(takeoutfoodbill);
        //排除仅限套餐的菜品，可改名的临时菜除外
        List<OrderDishesBean> orderDishesBeans = orderDishesBeanList.stream()
                .filter(orderDishes -> {
                    // Keeps every dish not limited to set menus, plus the renamable "临时菜" dish
                    // even if it is set-menu-only. For example, a dish with onlypackflag 1 named
                    // anything else is dropped, so it can't match a standalone bill line.
                    return orderDishes.getOnlypackflag() != 1 || ("临时菜".equals(orderDishes.getDishesname()) &&
                            orderDishes.getChangenameflag() == 1);
                })
                .collect(Collectors.toList());
        boolean dishesExists = false;
        // Built from the unfiltered list with the same rule as the filter's exception, so these
        // dishes always survive the filter too. Whether any exist is reported back as
        // dishesExists.
        List<OrderDishesBean> takeOutFoodDishes = orderDishesBeanList.stream().filter(orderDishes -> "临时菜"
                .equals(orderDishes.getDishesname()) && orderDishes.getChangenameflag() == 1)
                .collect(Collectors.toList());
        if (!Utils.isListNull(takeOutFoodDishes)) {
            dishesExists = true;
        }
        // A line is unorderable only if both the number match and the name match fail against the
        // filtered list. Either match alone is enough to keep it.
        for (Takeoutfoodbilldetailed takeoutfoodbilldetailed : takeoutfoodbilldetailedList) {
            if (!validateDishesno(canhefeino, takeoutfoodbilldetailed, orderDishesBeans, takeoutfoodbilldetailedList)
                    && !validateDishesname(takeoutfoodbilldetailed, orderDishesBeans, takeoutfoodbilldetailedList)) {
                unOrderDishList.add(takeoutfoodbilldetailed);
            }
        }

        // Only non-forced orders are rejected for missing dishes or units; a forced order goes
        // straight on to building lines.
        if (isforce == 0) {
            if (unOrderDishList.size() > 0) {
                for (Takeoutfoodbilldetailed detailed : unOrderDishList) {
                    // Builds a "、"-separated list, e.g. items A, B, A give "A、B". The duplicate
                    // check is a substring search, so a name already contained in the list text is
                    // not added again.
                    if (dishesname.length() == 0) {
                        dishesname.append(detailed.getItemname());
                    } else if (dishesname.indexOf(detailed.getItemname()) == -1) {
                        dishesname.append("、");
                        dishesname.append(detailed.getItemname());
                    }
                }
                logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，接单失败，订单所点菜品:" + dishesname + "不存在！");
                resMap.put("code", "888");
                // dishesname is reassigned further down, so it is not effectively final. The
                // anonymous map initializer therefore needs these final copies.
                String finalSource2 = sourceName;
                StringBuffer finalDishesname1 = dishesname;
                resMap.put("msg", new HashedMap() {{
                    put("{0};{1};{2}", new Object[]{finalSource2, takeoutfoodbill.getDayIndex(), finalDishesname1});
                }});
                resMap.put("dishesExists", dishesExists);
                return resMap;
            }
            // The unit check runs against the unfiltered list, not the one without set-menu-only
            // dishes. A non-empty result rejects with the same "888" code as a missing dish.
            dishesname = getUnExistsDishesName(takeoutfoodbilldetailedList, orderDishesBeanList);
            if (dishesname.length() > 0) {
                logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，接单失败，订单所点菜品:" + dishesname + " 单位不存在！");
                resMap.put("code", "888");
                String finalSource2 = sourceName;
                StringBuffer finalDishesname2 = dishesname;
                resMap.put("msg", new HashedMap() {{
                    put("{0};{1};{2}", new Object[]{finalSource2, takeoutfoodbill.getDayIndex(), finalDishesname2});
                }});
                resMap.put("dishesExists", dishesExists);
                return resMap;
            }
        } else {
            // Forced orders still make this call, but the result is dropped. dishesname stays the
            // empty buffer, so only the sold-out checks can fill it.
            getUnExistsDishesName(takeoutfoodbilldetailedList, orderDishesBeanList);
        }

        // Sold-out validation is requested only for a manual, non-forced order whose caller gave
        // no guqingflag. Otherwise the flag value is passed to the checks as false.
        boolean validateguqing = false;
        if (isautoreceive == 0 && isforce == 0 && guqingflag == null) {
            validateguqing = true;
        }

        for (Takeoutfoodbilldetailed takeoutfoodbilldetailed : takeoutfoodbilldetailedList) {
            // Lines with a packageitemid are components of a set-menu line. They are not emitted
            // on their own; they come back through that parent's packitems.
            if (!StringUtils.isEmpty(takeoutfoodbilldetailed.getPackageitemid())) {
                continue;
            }
            // The sold-out checks for top-level and component lines are the only calls in this
            // loop that receive dishesname. That buffer decides the "999" result after the loop.
            validateGuQing(takeoutfoodbill, orderDishesBeanList, dishesname, soldOutDishes, validateguqing, takeoutfoodbilldetailed);

            boolean continueFlag = false;
            //餐盒费并入已添加的餐盒费菜品
            if (dishesList != null && dishesList.size() > 0 && "餐盒费".equals(takeoutfoodbilldetailed.getItemname())) {
                for (DishesListBean dishesListBean : dishesList) {
                    if (canhefeino.toString().equals(dishesListBean.getDishesNo())) {
                        // For example, an existing box-fee line priced 2.0 plus a new box fee of
                        // 1.5 becomes 3.5. Pricea is then computed from that already updated
                        // price.
                        dishesListBean.setPrice(ComputeUtil.add(Double.valueOf(dishesListBean.getPrice()).doubleValue(), takeoutfoodbilldetailed.getPrice()));
                        dishesListBean.setPricea(ComputeUtil.add(Double.valueOf(dishesListBean.getPrice()).doubleValue(), takeoutfoodbilldetailed.getPricea()));
                        continueFlag = true;
                    }
                }
            }
            if (continueFlag) {
                continue;
            }
            List<DishesListBean> packageDetailList = new ArrayList<DishesListBean>();
            DishesListBean dishesListBean = new DishesListBean();

            // Returns the bill's own component lines for this item, if any. It also receives the
            // new bean, which it may fill, for temporary-dish handling.
            List<Takeoutfoodbilldetailed> packitems = matchingTemporaryDish(takeoutfoodbilldetailedList, orderDishesBeanList, unOrderDishList, takeOutFoodDishes, takeoutfoodbilldetailed, dishesListBean);
            dishesListBean.setBilldetailedid(takeoutfoodbilldetailed.getTofbdid());
            dishesListBean.setTofbdid(takeoutfoodbilldetailed.getTofbdid());
            dishesListBean.setDishesNo(takeoutfoodbilldetailed.getDishsno());
            dishesListBean.setDnId(takeoutfoodbilldetailed.getDnId());
            dishesListBean.setPrice(takeoutfoodbilldetailed.getPrice());
            dishesListBean.setPricea(takeoutfoodbilldetailed.getPricea());
            dishesListBean.setMemberprice(takeoutfoodbilldetailed.getMemberprice());
            dishesListBean.setCount(takeoutfoodbilldetailed.getItemcount());
            // Every generated line starts unweighed, with no weighed count and status 0.
            dishesListBean.setIsNoWeighing(0);
            dishesListBean.setCzCount(0.0);
            dishesListBean.setDetailStatus(0);
            if (StringUtils.isEmpty(takeoutfoodbilldetailed.getNature())) {
                dishesListBean.setRemark("");
            } else {
                dishesListBean.setRemark(takeoutfoodbilldetailed.getNature());
            }
            dishesListBean.setUseEpNo("-999");
            dishesListBean.setEpNo("-999");
            dishesListBean.setServiceFlag(takeoutfoodbilldetailed.getServiceFlag());
            dishesListBean.setLowestFlag(takeoutfoodbilldetailed.getLowestFlag());
            dishesListBean.setPackid(takeoutfoodbilldetailed.getPackid());
            // There are two ways to get a set menu's components. If the bill carries its own
            // component lines, they are used as-is. Otherwise the package definition is looked up
            // by the line's dishesid.
            if (takeoutfoodbilldetailed.getPackflag() == 1) {
                //导入系统的套餐用自己的明细
                if (!Utils.isListNull(packitems)) {
                    // Each component line goes through the same temporary-dish matching and
                    // sold-out check as a top-level line, but the check reports the set-menu line
                    // as the parent.
                    for (Takeoutfoodbilldetailed packageDetailedBean : packitems) {
                        DishesListBean packageDetail = new DishesListBean();

                        matchingTemporaryDish(takeoutfoodbilldetailedList, orderDishesBeanList, unOrderDishList, takeOutFoodDishes, packageDetailedBean, packageDetail);

                        validatePackDetailGuQing(takeoutfoodbill, dishesname, soldOutDishes, validateguqing, takeoutfoodbilldetailed, packageDetailedBean.getDnId(), packageDetailedBean.getDishesid(), packageDetailedBean.getItemname(), packageDetailedBean.getDishsno());

                        packageDetail.setBilldetailedid(packageDetailedBean.getTofbdid());
                        packageDetail.setTofbdid(packageDetailedBean.getTofbdid());
                        packageDetail.setDishesNo(packageDetailedBean.getDishsno());
                        // Unboxed with intValue, so a component line here must carry a dnId.
                        packageDetail.setDnId(packageDetailedBean.getDnId().intValue());
                        packageDetail.setPrice(packageDetailedBean.getPrice());
                        // Components take their own price for both price fields and get a member
                        // price of 0. The charge sits on the set-menu line itself.
                        packageDetail.setPricea(packageDetailedBean.getPrice());
                        packageDetail.setMemberprice(0.0);
                        // The bill's component count is used as-is. The looked-up branch below
                        // multiplies it by the set-menu count instead.
                        packageDetail.setCount(packageDetailedBean.getItemcount());
                        packageDetail.setIsNoWeighing(0);
                        packageDetail.setCzCount(0.0);
                        packageDetail.setDetailStatus(0);
                        // The parent's packid and note are copied onto every component, tying the
                        // components to their set-menu line.
                        packageDetail.setPackid(takeoutfoodbilldetailed.getPackid());
                        if (StringUtils.isEmpty(takeoutfoodbilldetailed.getNature())) {
                            packageDetail.setRemark("");
                        } else {
                            packageDetail.setRemark(takeoutfoodbilldetailed.getNature());
                        }
                        packageDetail.setUseEpNo("-999");
                        packageDetail.setEpNo("-999");
                        // Null service and lowest-price flags on a component default to 0.
                        // Top-level lines copy theirs without a default.
                        packageDetail.setServiceFlag(packageDetailedBean.getServiceFlag() == null ? 0 : packageDetailedBean.getServiceFlag());
                        packageDetail.setLowestFlag(packageDetailedBean.getLowestFlag() == null ? 0 : packageDetailedBean.getLowestFlag());
                        packageDetail.setPackageFlag(0);
                        // 1 marks a component line; top-level lines get 0 below. Together with
                        // packageFlag 1 on the parent, this is how a set menu and its contents are
                        // told apart.
                        packageDetail.setPackageZfFlag(1);
                        packageDetail.setRpjiajiaAmount(packageDetailedBean.getMarkupprice() == null ? 0.0 : packageDetailedBean.getMarkupprice());
                        packageDetail.setOrderPrice(packageDetailedBean.getOrderPrice());
                        packageDetail.setDeliveryPrice(packageDetailedBean.getDeliveryPrice());
                        packageDetail.setTakeawayPrice(packageDetailedBean.getTakeawayPrice());
                        packageDetail.setChefPrice(packageDetailedBean.getChefPrice());
                        packageDetail.setChefEpId(-1);
                        packageDetail.setPracticeId(packageDetailedBean.getPracticeid());
                        packageDetail.setPracticeAmount(packageDetailedBean.getPracticeAmount());
                        packageDetail.setRcId(packageDetailedBean.getRcid());
                        packageDetail.setCdId(-1);
                        packageDetail.setChangpriceflag(0);
                        packageDetail.setLengthtime(packageDetailedBean.getLengthtime());
                        packageDetail.setRatedcost(packageDetailedBean.getRatedcost());
                        packageDetail.setIsnotakeaway(1);
                        packageDetail.setPacking(0.0);
                        packageDetail.setPracticetype(0);
                        packageDetail.setPackageitemid("");
                        packageDetail.setMenuid(menuid);
                        packageDetail.setRpdid(0);
                        packageDetail.setSpecialOffer(0);
                        packageDetail.setFreeflag(0);
                        packageDetailList.add(packageDetail);
                    }
                } else {
                    // Package lookup: table "000", no menu filter, sellflag 1, the set menu's
                    // dishesid as pdid, and methodVersion "v2". The result is passed through
                    // messageSourceUtil before its "msg" is logged and its "list" is read.
                    Map<String, Object> packageDetailMap = new HashedMap();
                    packageDetailMap.put("tableno", "000");
                    packageDetailMap.put("menuid", null);
                    packageDetailMap.put("sellflag", 1);
                    packageDetailMap.put("pdid", takeoutfoodbilldetailed.getDishesid());
                    packageDetailMap.put("methodVersion", "v2");
                    Map<String, Object> resultMap = packagedetailedService.getPackageDetail(packageDetailMap);
                    resultMap = languageDicService.messageSourceUtil("", resultMap);
                    logger.info("查询套餐：" + takeoutfoodbilldetailed.getItemname() + " 明细菜返回结果：" + resultMap.get("msg"));
                    List<PackageDetailedBean> packageDetailedBeanList = (List<PackageDetailedBean>) resultMap.get("list");
                    // A set menu with no components fails the whole order with code "1". Any lines
                    // already built are discarded, and no request is returned.
                    if (packageDetailedBeanList.size() <= 0) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，接单失败，订单所点套餐:" + takeoutfoodbilldetailed.getItemname() + " 没有明细菜------");
                        resMap.put("code", "1");
                        resMap.put("msg", new HashedMap() {{
                            put("Theorderfailedtoaccept,theorderedsetmenu[{0}]hasnodetails!", new Object[]{takeoutfoodbilldetailed.getItemname()});
                        }});
                        return resMap;
                    }
                    for (PackageDetailedBean packageDetailedBean : packageDetailedBeanList) {

                        // A component with pdtype 2 (logged as an auxiliary dish) also fails the
                        // whole order with code "1", even if earlier components were accepted.
                        if (packageDetailedBean.getPdtype() == 2) {
                            logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，接单失败，订单所点套餐:" + takeoutfoodbilldetailed.getItemname() + "包含辅菜：--" + packageDetailedBean.getDishesname());
                            resMap.put("code", "1");
                            resMap.put("msg", new HashedMap() {{
                                put("Orderfailed,billorderedsetmenu:{0}containsauxiliarydishes:{1}!", new Object[]{takeoutfoodbilldetailed.getItemname(), packageDetailedBean.getDishesname()});
                            }});
                            return resMap;
                        }

                        // The looked-up components get the same sold-out check, using the
                        // definition's dnid, dishesid, name and number.
                        validatePackDetailGuQing(takeoutfoodbill, dishesname, soldOutDishes, validateguqing, takeoutfoodbilldetailed, packageDetailedBean.getDnid(), packageDetailedBean.getDishesid(), packageDetailedBean.getDishesname(), packageDetailedBean.getDishesno());

                        DishesListBean packageDetail = new DishesListBean();
                        packageDetail.setDishesNo(packageDetailedBean.getDishesno());
                        packageDetail.setDnId(packageDetailedBean.getDnid());
                        packageDetail.setPrice(packageDetailedBean.getPrice());
                        packageDetail.setPricea(packageDetailedBean.getPrice());
                        packageDetail.setMemberprice(0.0);
                        // Scales the definition count by the set-menu count. For example, 2 set
                        // menus each holding 3 of a dish give a count of 6.
                        packageDetail.setCount(takeoutfoodbilldetailed.getItemcount() * packageDetailedBean.getCount());
                        packageDetail.setIsNoWeighing(0);
                        packageDetail.setCzCount(0.0);
                        packageDetail.setDetailStatus(0);
                        packageDetail.setPackid(takeoutfoodbilldetailed.getPackid());
                        if (StringUtils.isEmpty(takeoutfoodbilldetailed.getNature())) {
                            packageDetail.setRemark("");
                        } else {
                            packageDetail.setRemark(takeoutfoodbilldetailed.getNature());
                        }
                        packageDetail.setUseEpNo("-999");
                        packageDetail.setEpNo("-999");
                        packageDetail.setServiceFlag(packageDetailedBean.getServiceFlag());
                        packageDetail.setChangnameFlag(0);
                        packageDetail.setChangDishesName("");
                        packageDetail.setLowestFlag(packageDetailedBean.getLowestFlag());
                        packageDetail.setPackageFlag(0);
                        packageDetail.setPackageZfFlag(1);
                        // Looked-up components never carry a markup; the bill's component lines
                        // above copy theirs.
                        packageDetail.setRpjiajiaAmount(0.0);
                        packageDetail.setOrderPrice(packageDetailedBean.getOrderPrice());
                        packageDetail.setDeliveryPrice(packageDetailedBean.getDeliveryPrice());
                        packageDetail.setTakeawayPrice(packageDetailedBean.getTakeawayPrice());
                        packageDetail.setChefPrice(packageDetailedBean.getChefPrice());
                        packageDetail.setChefEpId(-1);
                        packageDetail.setPracticeId(packageDetailedBean.getPracticeid());
                        packageDetail.setPracticeAmount(packageDetailedBean.getPracticeprice());
                        packageDetail.setRcId(packageDetailedBean.getRcId());
                        packageDetail.setCdId(-1);
                        packageDetail.setChangpriceflag(0);
                        packageDetail.setLengthtime(packageDetailedBean.getLengthtime());
                        packageDetail.setRatedcost(packageDetailedBean.getRatedcost());
                        packageDetail.setIsnotakeaway(1);
                        packageDetail.setPacking(0.0);
                        packageDetail.setPracticetype(0);
                        packageDetail.setPackageitemid("");
                        packageDetail.setMenuid(menuid);
                        packageDetail.setRpdid(0);
                        packageDetail.setSpecialOffer(0);
                        packageDetail.setFreeflag(0);
                        packageDetailList.add(packageDetail);
                    }
                }
                // packageFlag is set after the components are built. A return from the looked-up
                // branch therefore leaves no half-made set menu in the list.
                dishesListBean.setPackageFlag(1);
            } else {
                dishesListBean.setPackageFlag(0);
            }
            dishesListBean.setPackageZfFlag(0);
            dishesListBean.setRpjiajiaAmount(0.0);
            dishesListBean.setOrderPrice(takeoutfoodbilldetailed.getOrderPrice());
            dishesListBean.setDeliveryPrice(takeoutfoodbilldetailed.getDeliveryPrice());
            dishesListBean.setTakeawayPrice(takeoutfoodbilldetailed.getTakeawayPrice());
            dishesListBean.setChefPrice(takeoutfoodbilldetailed.getChefPrice());
            dishesListBean.setChefEpId(-1);
            dishesListBean.setPracticeId(takeoutfoodbilldetailed.getPracticeid());
            dishesListBean.setPracticeAmount(takeoutfoodbilldetailed.getPracticeAmount());
            dishesListBean.setRcId(takeoutfoodbilldetailed.getRcid());
            dishesListBean.setCdId(-1);
            dishesListBean.setChangpriceflag(0);
            dishesListBean.setLengthtime(takeoutfoodbilldetailed.getLengthtime());
            dishesListBean.setRatedcost(takeoutfoodbilldetailed.getRatedcost());
            dishesListBean.setIsnotakeaway(1);
            dishesListBean.setPacking(0.0);
            dishesListBean.setPracticetype(0);
            dishesListBean.setPackageitemid("");
            dishesListBean.setMenuid(menuid);
            dishesListBean.setRpdid(0);
            dishesListBean.setSpecialOffer(0);
            dishesListBean.setFreeflag(0);
            // Each set-menu line is added right before its components, so components always follow
            // their parent in dishesList.
            dishesList.add(dishesListBean);
            if (packageDetailList.size() > 0) {
                dishesList.addAll(packageDetailList);
            }
        }

        //存在已估清的菜品，不能下单
        if (dishesname.length() > 0) {
            resMap.put("code", "999");
            String finalSource = sourceName;
            StringBuffer finalDishesname3 = dishesname;
            resMap.put("msg", new HashedMap() {{
                put("{0}#{1}Order;{2}", new Object[]{finalSource, takeoutfoodbill.getDayIndex(), finalDishesname3});
            }});
            return resMap;
        }

        // Reached only when no check failed; the request carries the full list of lines.
        orderDishesReq.setDishesList(dishesList);
        resMap.put("orderDishesReq", orderDishesReq);
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resMap;
    }

}
