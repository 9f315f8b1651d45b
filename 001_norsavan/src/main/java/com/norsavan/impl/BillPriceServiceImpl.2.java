package com.norsavan.impl;

import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.CrowdDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.MenuDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.OgndiscountschemedishesDao;
import com.norsavan.dao.PeriodschemetimeDao;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Ogndiscountschemedishes;
import com.norsavan.model.Periodschemetime;
import com.norsavan.service.BillPriceService;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Works out member price savings and discount amounts for bill lines. Both pricing methods change
 * the bill lines passed in, not only the returned maps.
 */
@Service
public class BillPriceServiceImpl implements BillPriceService {

    private Logger logger = LoggerFactory.getLogger(BillPriceServiceImpl.class);

    @Autowired
    private OgndiscountschemedishesDao ogndiscountschemedishesDao;
    @Autowired
    private PeriodschemetimeDao periodschemetimeDao;
    @Autowired
    private BusinesslocDao businesslocDao;
    @Autowired
    private MenudishespriceDao menudishespriceDao;
    @Autowired
    private DiscountschemeDao discountschemeDao;
    @Autowired
    private MenuDao menuDao;
    @Autowired
    private CrowdDao crowdDao;


    /**
     * 获取经营方案下所有启用的时段
     * @param ognid 经营方案id
     * @return  返回值说明：ptidSize：当前满足条件的时段数量 ptdis：当前满足条件的时段 如 1,2,3 list：时段及其开始时间
     */
    public Map<String, Object> getPtids(int ognid) {

        // Only the first row returned for ognid is read, and its five slots are checked in order.
        // ptdis holds slot positions: slots 1, 3 and 4 enabled give "1,3,4" with ptidSize 3, and
        // none enabled gives "" and 0. Returns null if parsing the current time fails.
        Map<String, Object> resultMap = new HashMap<>();
        int ptidSize = 0;
        String ptids = "";
        List<Periodschemetime> periodschemetime = new ArrayList<>();
        periodschemetime = periodschemetimeDao.getByOgnid(ognid);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date now = new Date();
        try {
            now = sdf.parse(sdf.format(new Date()));
        } catch (ParseException e1) {
            return null;
        }

        List<Map<String, Object>> resultList = new ArrayList<>();
        if (periodschemetime != null && periodschemetime.size() != 0) {
            if (periodschemetime.get(0).getIsnoenable() == 1) {
                ptidSize++;
                ptids += "1,";

                Map<String, Object> map = new HashMap<>();
                map.put("ptid", periodschemetime.get(0).getIsnoenable());
                map.put("ptstarttime", periodschemetime.get(0).getPtstarttime());
                resultList.add(map);
            }

            if (periodschemetime.get(0).getIsnoenable2() == 1) {
                ptidSize++;
                ptids += "2,";

                Map<String, Object> map = new HashMap<>();
                map.put("ptid", periodschemetime.get(0).getIsnoenable2());
                map.put("ptstarttime", periodschemetime.get(0).getPtstarttime2());
                resultList.add(map);
            }

            if (periodschemetime.get(0).getIsnoenable3() == 1) {
                ptidSize++;
                ptids += "3,";

                Map<String, Object> map = new HashMap<>();
                map.put("ptid", periodschemetime.get(0).getIsnoenable3());
                map.put("ptstarttime", periodschemetime.get(0).getPtstarttime3());
                resultList.add(map);
            }

            if (periodschemetime.get(0).getIsnoenable4() == 1) {
                ptidSize++;
                ptids += "4,";

                Map<String, Object> map = new HashMap<>();
                map.put("ptid", periodschemetime.get(0).getIsnoenable4());
                map.put("ptstarttime", periodschemetime.get(0).getPtstarttime4());
                resultList.add(map);
            }

            if (periodschemetime.get(0).getIsnoenable5() == 1) {
                ptidSize++;
                ptids += "5,";

                Map<String, Object> map = new HashMap<>();
                map.put("ptid", periodschemetime.get(0).getIsnoenable5());
                map.put("ptstarttime", periodschemetime.get(0).getPtstarttime5());
                resultList.add(map);
            }

        }

        //去掉末尾的逗号
        if (ptids.length() > 0) {
            // This runs only when at least one slot was added, so the trim never works on an empty
            // string.
            ptids = ptids.substring(0, ptids.length() - 1);
        }

        resultMap.put("ptidSize", ptidSize);
        resultMap.put("ptdis", ptids);
        resultMap.put("list", resultList);

        return resultMap;
    }

    /**
     * 获取所有启用的时段id
     * @return 启用的时段id
     */
    public List<Integer> getValidPtid() {
        // Takes the single row from getOne and returns the ptids of its enabled slots. Start times
        // must parse as HH:mm:ss.
        List<Integer> ptids = new ArrayList<>();
        Periodschemetime periodschemetime = new Periodschemetime();
        periodschemetime = periodschemetimeDao.getOne();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date now = new Date();
        try {
            now = sdf.parse(sdf.format(new Date()));
        } catch (ParseException e1) {
            return ptids;
        }

        // Keyed by ptid, so two slots with the same ptid yield it once. HashMap iteration gives no
        // fixed order.
        Map<Integer, Date> map = new HashMap<>();
        if (periodschemetime != null) {
            // A start time that fails to parse stops the remaining slots from being checked. Slots
            // already added are kept.
            try {
                if (periodschemetime.getIsnoenable() == 1) {
                    map.put(periodschemetime.getPtid(), sdf.parse(periodschemetime.getPtstarttime()));
                }
                if (periodschemetime.getIsnoenable2() == 1) {
                    map.put(periodschemetime.getPtid2(), sdf.parse(periodschemetime.getPtstarttime2()));
                }
                if (periodschemetime.getIsnoenable3() == 1) {
                    map.put(periodschemetime.getPtid3(), sdf.parse(periodschemetime.getPtstarttime3()));
                }
                if (periodschemetime.getIsnoenable4() == 1) {
                    map.put(periodschemetime.getPtid4(), sdf.parse(periodschemetime.getPtstarttime4()));
                }
                if (periodschemetime.getIsnoenable5() == 1) {
                    map.put(periodschemetime.getPtid5(), sdf.parse(periodschemetime.getPtstarttime5()));
                }

            } catch (ParseException e) {
            }
        }

        List<Map.Entry<Integer, Date>> list = new ArrayList<>(map.entrySet());
        for (int i = 0; i < list.size(); i++) {
            ptids.add(list.get(i).getKey());
        }

        return ptids;
    }


    /**
     * 获取所有门店在指定时段（-1 为全部启用时段）下的当日菜单，包括节假日菜单
     */
    @Override
    public List<Integer> getValidMenu(int ptid) {
        // ptid -1 means every enabled slot from getValidPtid. For each location and slot the
        // holiday menu is added before the regular one, and both may be present. Ids that are null
        // or 0 are left out, and duplicates are not removed.
        List<Integer> menus = new ArrayList<>();
        List<Businessloc> businesslocs = new ArrayList<>();
        List<Integer> ptids = new ArrayList<>();
        if (ptid != -1) {
            ptids.add(ptid);
        } else {
            ptids = getValidPtid();
        }

        businesslocs = businesslocDao.getAll();

        // One map is reused for all queries. date is set once, and blid and ptid are overwritten
        // on each pass.
        Map<String, Object> map = new HashMap<>();
        map.put("date", new Date());
        for (Businessloc businessloc : businesslocs) {
            map.put("blid", businessloc.getBlid());
            for (Integer integer : ptids) {
                map.put("ptid", integer);
                Integer menuid = menudishespriceDao.getMenuidByBlidAndPtid(map);
                Integer menuidholiday = menuDao.getHolidayMenuForGuqing(businessloc.getBlid(), integer, new Date());
                if (menuidholiday != null && menuidholiday != 0) {
                    menus.add(menuidholiday);
                }

                if (menuid != null && menuid != 0) {
                    menus.add(menuid);
                }
            }
        }
        return menus;
    }




    /**
     * 获取菜品会员价格差值
     */
    public Map<String, Double> getMemberPrice(List<Billdetailedlist> billdetailedlists, int type) {
        // Returns under "pricediff" the total saving from member prices. It also sets each
        // eligible line's price to its member price. An empty list gives 0.
        Map<String, Double> priceMap = new HashMap<>();

        double pricediff = 0, alipayfreemoney = 0d;
        if (billdetailedlists.size() == 0) {
            priceMap.put("pricediff", pricediff);
            return priceMap;
        }
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            // Excluded lines keep their price and add nothing. Only buyagainflag 0 or 3 may take
            // part.
            if (billdetailedlist.getDandiscountflag() == 1 //单品折扣不参与会员营销
                    || billdetailedlist.getFreeflag() == 1 //不能参与赠菜
                    || billdetailedlist.getChangnameflag() == 1
                    || billdetailedlist.getChangpriceflag() == 1
                    || billdetailedlist.getPackageitemid() != 0 //不能参与套餐子项
                    || billdetailedlist.getSpecialOffer() > 0 //不能参与特价
                    || billdetailedlist.getByFreeFlag() > 0 //不能参与买赠
                    || billdetailedlist.getBackflag() == 1  //不能参与退菜
                    || billdetailedlist.getInvolveid() != 0//不能参与子项
                    || billdetailedlist.getMealmark() == 1 //不能参与合并付款
                    || (billdetailedlist.getBuyagainflag() != 0 && billdetailedlist.getBuyagainflag() != 3)
                    ) {

                continue;
            }
            double memberPrice = billdetailedlist.getMemberprice();

            if (billdetailedlist.getIsnoweighing() == 1) {//称重菜
                // Weighed dishes use czcount instead of count. The saving is (pricea -
                // memberprice) * quantity; for example pricea 30, member price 25 and 2 items add
                // 10.
                pricediff = ComputeUtil.add(pricediff, ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCzcount()), ComputeUtil.mul(memberPrice, billdetailedlist.getCzcount())));
            } else {
                pricediff = ComputeUtil.add(pricediff, ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount()), ComputeUtil.mul(memberPrice, billdetailedlist.getCount())));
            }

            // This runs after the saving is taken from pricea, so changing the price does not
            // alter it. The package calculation that follows runs with the new price already set.
            billdetailedlist.setPrice(memberPrice);
            //组合计算
            if (billdetailedlist.getPackageflag() == 1) {
                conculatePackWeightPrice(billdetailedlist, billdetailedlists, true);
            }
        }

        priceMap.put("pricediff", pricediff);

        return priceMap;
    }

    /**
     * 获取折扣金额 仅折扣菜品
     */
    public Map<String, Double> getBillDiscountAmount(int dsid, Billlist bill, List<Billdetailedlist> billdetailedlists, int type, int memberpricetype, List<BilldetailedMember> billdetailedMembers) {

        // Returns the total under "discountAmount". It also writes discounts onto the bill lines
        // and diners passed in, so callers see those changes. A scheme must exist for dsid,
        // because its fields are read before any check.
        Map<String, Double> map = new HashMap<>();
        List<Ogndiscountschemedishes> ogndiscountschemedishess = new ArrayList<>();

        Discountscheme discountscheme = discountschemeDao.get(dsid);

        ogndiscountschemedishess = ogndiscountschemedishesDao.getByOgndiscountschemeid(dsid);

        double discountAmount = 0d;

        //会员营销方案下 memberpricetype 为 1 时不计算折扣
        if (Objects.equals(discountscheme.getDstype(), 3) && memberpricetype == 1) {
            map.put("discountAmount", discountAmount);
            return map;
        }

        double price = 0, percent = 0, discount = 0, disconuntPrice = 0;

        // Logs the size of the whole list, before the eligibility filter.
        logger.info("校验能够参与折扣比的菜品数量---" + billdetailedlists.size());

        List<Billdetailedlist> free_items = new ArrayList<>();
        // A line is eligible only with none of these flags set and buyagainflag 0 or 3.
        // Merged-payment lines also need a non-zero original price.
        free_items = billdetailedlists.stream().filter(i -> i.getSpecialOffer() == 0  //已经享受了特价菜不参与
                && i.getDandiscountflag() == 0  //不能参与单品折扣的折扣
                && i.getFreeflag() == 0  //不能参与赠菜
                && i.getPackageitemid() == 0  //不能参与套餐子项
                && i.getByFreeFlag() == 0  //不能参与买赠
                && i.getBackflag() == 0  //不能参与退菜
                && i.getInvolveid() == 0  //不能参与加价菜子项
                && (Objects.equals(i.getBuyagainflag(), 0) || Objects.equals(i.getBuyagainflag(), 3)) //续单或者部分退单不能参与折扣
                && (i.getMealmark() == 0 || (i.getMealmark() == 1 && i.getPricea() != 0)) //合并付款费用仅在原价不为0时参与
        ).collect(Collectors.toList());

        //没有可以参与折扣的菜品，直接返回金额为0
        if (free_items == null || free_items.size() == 0) {
            map.put("discountAmount", discountAmount);
            return map;
        }

        //会员营销
        if (Objects.equals(discountscheme.getDstype(), 3) && (memberpricetype == 0 || memberpricetype == 2 || memberpricetype == 3)) {
            // Any other discounttype sets no discounts, and the total is then built only from
            // discounts already on the lines.
            switch (discountscheme.getDiscounttype()) {
                case 1://全单折扣
                    logger.info("会员营销设置模式:全单折扣");
                    double allDiscount = discountscheme.getAlldiscount();
                    free_items.forEach(o1 -> {
                        o1.setDiscount(allDiscount);
                        //如果是套餐
                        if (o1.getPackageflag() == 1 && o1.getMealmark() != 1) {
                            // Package children take the parent's discount, so their add-ons below
                            // are rated the same. Merged-payment packages are left out.
                            billdetailedlists.stream().filter(i -> i.getPackageitemid() == o1.getBilldetailedid()).forEach(item -> item.setDiscount(o1.getDiscount()));
                        }

                        if (o1.getMealmark() == 1) {
                            billdetailedMembers.stream().filter(i -> i.getPayflag() == 0  //不能参与已经买单过的同桌
                                    && i.getSpecialoffer() == 0  //已经享受了特价菜不参与
                                    && i.getFreeflag() == 0  //不能参与赠菜
                                    && i.getDandiscountflag() == 0  //不能参与单品折扣的折扣
                            ).forEach(meal -> {
                                // Diners whose crowd's ismemberflag is not 1 keep their current
                                // discount.
                                if (crowdDao.getBycrowdid(meal.getMembertype()).getIsmemberflag() == 1) {
                                    meal.setDiscount(o1.getDiscount());
                                }
                            });
                        }

                    });

                    break;
                case 2://菜类折扣
                    logger.info("会员营销设置模式:菜类折扣");
                    // With no relation rows the method returns 0 before any line is marked, so
                    // lines keep the discounts they came in with.
                    if (ogndiscountschemedishess != null && ogndiscountschemedishess.size() != 0) {
                        List<Integer> rcids = ogndiscountschemedishess.stream().map(b -> b.getRcid()).collect(Collectors.toList());
                        List<Ogndiscountschemedishes> dishDiscunts = ogndiscountschemedishess;
                        free_items.stream().filter(i -> rcids.contains(i.getRcid()))
                                .forEach(
                                        o1 -> {
                                            // When several rows share a category, the first one's
                                            // discount wins. The match cannot come up empty,
                                            // because the filter above used the same rows.
                                            o1.setDiscount(dishDiscunts.stream().filter(discountRcid -> discountRcid.getRcid() == o1.getRcid()).mapToDouble(Ogndiscountschemedishes::getDiscount).findFirst().getAsDouble());
                                            //如果是套餐
                                            if (o1.getPackageflag() == 1 && o1.getMealmark() != 1) {
                                                billdetailedlists.stream().filter(i -> i.getPackageitemid() == o1.getBilldetailedid()).forEach(item -> item.setDiscount(o1.getDiscount()));
                                            }
                                            if (o1.getMealmark() == 1) {
                                                billdetailedMembers.stream().filter(i -> i.getPayflag() == 0  //不能参与已经买单过的同桌
                                                        && i.getSpecialoffer() == 0  //已经享受了特价菜不参与
                                                        && i.getFreeflag() == 0  //不能参与赠菜
                                                        && i.getDandiscountflag() == 0  //不能参与单品折扣的折扣
                                                ).forEach(meal -> {
                                                    if (crowdDao.getBycrowdid(meal.getMembertype()).getIsmemberflag() == 1) {
                                                        meal.setDiscount(o1.getDiscount());
                                                    }
                                                });
                                            }
                                        }
                                );

                    } else {
                        logger.info("-------------------会员营销与菜类关系表数据为空");
                        map.put("discountAmount", discountAmount);
                        return map;
                    }
                    break;
                case 3://菜品折扣
                    logger.info("会员营销设置模式:菜品折扣");
                    if (ogndiscountschemedishess != null && ogndiscountschemedishess.size() != 0) {

                        List<Integer> dishesids = ogndiscountschemedishess.stream().map(b -> b.getDishesid()).collect(Collectors.toList());
                        List<Ogndiscountschemedishes> dishDiscunts = ogndiscountschemedishess;
                        free_items.stream().filter(i -> dishesids.contains(i.getDishesid()))
                                .forEach(
                                        o1 -> {
                                            o1.setDiscount(dishDiscunts.stream().filter(discountDishid -> discountDishid.getDishesid() == o1.getDishesid()).mapToDouble(Ogndiscountschemedishes::getDiscount).findFirst().getAsDouble());
                                            //如果是套餐
                                            if (o1.getPackageflag() == 1 && o1.getMealmark() != 1) {
                                                billdetailedlists.stream().filter(i -> i.getPackageitemid() == o1.getBilldetailedid()).forEach(item -> item.setDiscount(o1.getDiscount()));
                                            }
                                            if (o1.getMealmark() == 1) {
                                                billdetailedMembers.stream().filter(i -> i.getPayflag() == 0  //不能参与已经买单过的同桌
                                                        && i.getSpecialoffer() == 0  //已经享受了特价菜不参与
                                                        && i.getFreeflag() == 0  //不能参与赠菜
                                                        && i.getDandiscountflag() == 0  //不能参与单品折扣的折扣
                                                ).forEach(meal -> {
                                                    //判断是否是会员 并且给折扣
                                                    if (crowdDao.getBycrowdid(meal.getMembertype()).getIsmemberflag() == 1) {
                                                        meal.setDiscount(o1.getDiscount());
                                                    }
                                                });
                                            }
                                        }
                                );

                    } else {
                        logger.info("-------------------会员营销与菜品关系表数据为空");
                        map.put("discountAmount", discountAmount);
                        return map;
                    }
                    break;
            }
        } else {//非会员营销
            // The non-member branch always matches by dish id, whatever discounttype the scheme
            // has.
            List<Integer> dishesids = ogndiscountschemedishess.stream().map(b -> b.getDishesid()).collect(Collectors.toList());
            List<Ogndiscountschemedishes> dishDiscunts = ogndiscountschemedishess;
            free_items.stream().filter(i -> dishesids.contains(i.getDishesid()))
                    .forEach(
                            o1 -> {
                                o1.setDiscount(dishDiscunts.stream().filter(discountDishid -> discountDishid.getDishesid() == o1.getDishesid()).mapToDouble(Ogndiscountschemedishes::getDiscount).findFirst().getAsDouble());
                                //如果是套餐
                                if (o1.getPackageflag() == 1 && o1.getMealmark() != 1) {
                                    billdetailedlists.stream().filter(i -> i.getPackageitemid() == o1.getBilldetailedid()).forEach(item -> item.setDiscount(o1.getDiscount()));
                                }
                                if (o1.getMealmark() == 1) {
                                    billdetailedMembers.stream().filter(i -> i.getPayflag() == 0  //不能参与已经买单过的同桌
                                            && i.getSpecialoffer() == 0  //已经享受了特价菜不参与
                                            && i.getFreeflag() == 0  //不能参与赠菜
                                            && i.getDandiscountflag() == 0  //不能参与单品折扣的折扣
                                    ).forEach(meal -> {
                                        //判断人群是否参与折扣 并且给折扣
                                        if (crowdDao.getBycrowdid(meal.getMembertype()).getIsdiscountflag() == 1) {
                                            meal.setDiscount(o1.getDiscount());
                                        }
                                    });
                                }

                            }
                    );
        }


        for (Billdetailedlist billdetailedlist : billdetailedlists
                .stream().filter(i -> i.getDiscount()!=100 && i.getDandiscountflag() == 0 && i.getPackageitemid() == 0).collect(Collectors.toList())) {

            double dishesCount = 0;

            if (billdetailedlist.getIsnoweighing() == 0) {//非称重算件数 称重算称重数量
                dishesCount = billdetailedlist.getCount();
            } else {
                dishesCount = billdetailedlist.getCzcount();
            }
            // Discounts are percentages where 100 means full price, so the share taken off is (100
            // - discount) / 100. For example a discount of 80 on 2 items at 50 gives 100 * 0.2 =
            // 20.
            percent = ComputeUtil.sub(100, billdetailedlist.getDiscount());
            discount = ComputeUtil.div(percent, 100);

            //会员营销 且启用会员价
            if (Objects.equals(discountscheme.getDstype(), 3) && discountscheme.getMemberflag() == 1 && (memberpricetype == 0 || memberpricetype == 2 || memberpricetype == 3)) {
                //memberpricetype 为 2 时按原价折扣，否则按会员价折扣
                double memberPrice = (memberpricetype == 2) ? billdetailedlist.getPricea() : billdetailedlist.getMemberprice();
                // Lines with a changed price or name always fall back to the original price, even
                // under member pricing.
                if (billdetailedlist.getChangpriceflag() == 1 || billdetailedlist.getChangnameflag() == 1 || Objects.equals(discountscheme.getMemberflag(), 0)) {
                    memberPrice = billdetailedlist.getPricea();
                }
                if (billdetailedlist.getMealmark() == 1) {
                    // For a merged-payment line the amount is summed over the diners, each at (100
                    // - own discount) / 100 times member price times headcount. The line's own
                    // count is not used, and diners that the crowd check skipped keep whatever
                    // discount they already carry.
                    disconuntPrice = billdetailedMembers.stream().filter(i -> i.getPayflag() == 0  //不能参与已经买单过的同桌
                            && i.getSpecialoffer() == 0  //已经享受了特价菜不参与
                            && i.getFreeflag() == 0  //不能参与赠菜
                            && i.getDandiscountflag() == 0  //不能参与单品折扣的折扣
                    ).mapToDouble(meal -> (
                            ComputeUtil.mul(
                                    ComputeUtil.div(
                                            ComputeUtil.sub(100, meal.getDiscount())
                                            , 100)
                                    , ComputeUtil.mul(meal.getMemberprice(), meal.getMembernum())
                            )
                    )).sum();
                } else {
                    price = ComputeUtil.mul(dishesCount, memberPrice);
                    disconuntPrice = ComputeUtil.mul(price, discount);
                }
                discountAmount = ComputeUtil.add(discountAmount, disconuntPrice);
            } else {//非会员营销

                if (billdetailedlist.getMealmark() == 1) {
                    disconuntPrice = billdetailedMembers.stream().filter(i -> i.getPayflag() == 0  //不能参与已经买单过的同桌
                            && i.getSpecialoffer() == 0  //已经享受了特价菜不参与
                            && i.getFreeflag() == 0  //不能参与赠菜
                            && i.getDandiscountflag() == 0  //不能参与单品折扣的折扣
                    ).mapToDouble(meal -> (
                            ComputeUtil.mul(
                                    ComputeUtil.div(
                                            ComputeUtil.sub(100, meal.getDiscount())
                                            , 100)
                                    , ComputeUtil.mul(meal.getPricea(), meal.getMembernum())
                            )
                    )).sum();
                } else {
                    price = ComputeUtil.mul(dishesCount, billdetailedlist.getPricea());
                    disconuntPrice = ComputeUtil.mul(price, discount);
                }
                discountAmount = ComputeUtil.add(discountAmount, disconuntPrice);
            }

            //口味
            if (billdetailedlist.getPracticeid() != 0) {
                // Practice type 0 scales the surcharge by the item count, any other type by
                // valuationcount, and both use the line's discount rate. For example, count 2,
                // surcharge 3 and discount 90 add 0.6.
                if (billdetailedlist.getPracticetype() == 0) {
                    price = ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPracticeamount());
                    disconuntPrice = ComputeUtil.mul(price, discount);
                    discountAmount = ComputeUtil.add(discountAmount, disconuntPrice);
                } else {
                    price = ComputeUtil.mul(billdetailedlist.getValuationcount(), billdetailedlist.getPracticeamount());
                    disconuntPrice = ComputeUtil.mul(price, discount);
                    discountAmount = ComputeUtil.add(discountAmount, disconuntPrice);
                }
            }

            //计算套餐加价菜
            if (billdetailedlist.getPackageflag() == 1) {
                // Each child's rpjiajiaamount times its count, discounted at the parent's rate.
                // For example, children at 5 x 1 and 3 x 2 under discount 90 add (5 + 6) * 0.1 =
                // 1.1.
                price = billdetailedlists.stream().filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid()).mapToDouble(
                        o1 -> ComputeUtil.mul(o1.getRpjiajiaamount(), o1.getCount())
                ).sum();
                disconuntPrice = ComputeUtil.mul(price, discount);
                discountAmount = ComputeUtil.add(discountAmount, disconuntPrice);

                //价格和原价不同的为会员价格菜品
                conculatePackWeightPrice(billdetailedlist, billdetailedlists,
                        (billdetailedlist.getSpecialOffer() == 1) || (billdetailedlist.getSpecialOffer() == 0 && billdetailedlist.getPrice() != billdetailedlist.getPricea()));
            }


        }

        map.put("discountAmount", discountAmount);
        return map;

    }

}
