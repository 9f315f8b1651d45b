package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.AccountaccuracyDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.model.Accountaccuracy;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.MemberConsume;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.CacheService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BillPriceServiceImpl implements BillPriceService {
    private Logger logger = LoggerFactory.getLogger(BillPriceServiceImpl.class);
    @Autowired
    private BilldetailedlistService billdetailedlistService;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private AccountaccuracyDao accountaccuracyDao;
    @Autowired
    private CacheService cacheService;


    /**
     * 计算参与会员返券/会员积分活动的消费金额
     */
    private double memberConsumePriceConculate(MemberConsume memberConsume, Table table, List<Billdetailedlist> billdetailedlists, double teaAmount, double serviceAmount, List<MemberConsume> memberConsumes, int type) {

        double memberconsumecouponprice = 0;

        // The tea fee is added only when covercharge is 1, and the service fee likewise only when
        // servicecharge is 1.
        if (memberConsume.getCovercharge() == 1) {
            logger.info("茶位费参与{}活动,茶位费金额({})", type == 1 ? "会员返券" : "会员积分", teaAmount);
            memberconsumecouponprice = teaAmount;
        } else {
            logger.info("茶位费不参与{}活动,茶位费金额({})", type == 1 ? "会员返券" : "会员积分", teaAmount);
        }
        if (memberConsume.getServicecharge() == 1) {
            logger.info("服务费参与{}活动,服务费金额({})", type == 1 ? "会员返券" : "会员积分", serviceAmount);
            memberconsumecouponprice = ComputeUtil.add(memberconsumecouponprice, serviceAmount);
        } else {
            logger.info("服务费不参与{}活动,服务费金额({})", type == 1 ? "会员返券" : "会员积分", serviceAmount);
        }
        // Without rcids, only the tea and service fees enter the amount.
        if (Utils.isListNull(memberConsume.getRcids())) {
            logger.info("************桌台号({}){}活动,未设置参与菜类************", table.getTableno(), type == 1 ? "会员返券" : "会员积分");
        } else {
            logger.info("************桌台号({}){}活动,参与菜类id[{}]************", table.getTableno(), type == 1 ? "会员返券" : "会员积分", JSON.toJSONString(memberConsume.getRcids()));
            // Package children and free dishes are skipped here. A package's children are counted
            // through the parent's add-on amount below.
            List<Billdetailedlist> list = billdetailedlists.stream().filter(i -> i.getPackageitemid() == 0 && i.getFreeflag() == 0 && memberConsume.getRcids().contains(i.getRcid())).collect(Collectors.toList());
            if (!Utils.isListNull(list)) {
                //累计参与菜类菜品的折后金额
                for (Billdetailedlist item : list) {
                    double dishPrice = 0;
                    //重量
                    if (item.getIsnoweighing() == 1) {
                        // Weighed dishes are priced by czcount, and all others by count.
                        dishPrice = ComputeUtil.mul(item.getPrice(), item.getCzcount());
                    } else {
                        dishPrice = ComputeUtil.mul(item.getPrice(), item.getCount());
                    }
                    if (item.getFullcutflag() == 1) {
                        dishPrice = ComputeUtil.sub(dishPrice, item.getFullcutprice());
                    }
                    if (item.getPracticeid() != 0) {
                        // The practice surcharge is charged per count when practicetype is 0, and
                        // per valuationcount otherwise.
                        dishPrice = ComputeUtil.add(dishPrice, ComputeUtil.mul(item.getPracticeamount(), item.getPracticetype() == 0 ? item.getCount() : item.getValuationcount()));
                    }
                    if (item.getPackageflag() == 1) {
                        dishPrice = ComputeUtil.add(dishPrice, billdetailedlists.stream().filter(i -> i.getPackageitemid() == item.getBilldetailedid()).mapToDouble(o -> ComputeUtil.mul(o.getCount(), o.getRpjiajiaamount())).sum());
                    }
                    // discount is the percentage kept, so the price is cut by (100 - discount)%.
                    // Example: 200 at discount 85 gives 200 - 200*15/100 = 170.
                    double afterDiscountPrice = ComputeUtil.sub(dishPrice, ComputeUtil.mul(dishPrice, ComputeUtil.sub(100, item.getDiscount()) / 100));
                    memberconsumecouponprice = ComputeUtil.add(memberconsumecouponprice, afterDiscountPrice);
                }
            } else {
                logger.info("************桌台号({}){}活动,所点菜品中不存在参与菜类************", table.getTableno(), type == 1 ? "会员返券" : "会员积分");
            }
        }
        return memberconsumecouponprice;
    }

    /**
     * 菜品券折算
     */
    private List<Billdetailedlist> cpqConculate(List<String> cpqList, int billid, List<Billdetailedlist> billdetailedlists, int type) {
        // All changes are made on copies. Only type 1 writes the inserts and updates to the
        // database; other types just return the adjusted copies.
        List<Billdetailedlist> billdetailedlistList = new ArrayList<>();
        //复制账单明细(type 1:修改数据库 其他:不修改数据库)
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            Billdetailedlist billdetailedlist1 = new Billdetailedlist();
            BeanUtils.copyProperties(billdetailedlist, billdetailedlist1);
            billdetailedlistList.add(billdetailedlist1);
        }
        //统计每个菜品编号的菜品券数量
        Map<String, Integer> cpqMap = new HashedMap();
        // Each entry is one voucher for that dish code, so duplicates add up. Example:
        // ["A","A","B"] gives A=2 and B=1.
        for (String str : cpqList) {
            if (cpqMap.get(str) == null) {
                cpqMap.put(str, 1);
            } else {
                cpqMap.put(str, cpqMap.get(str) + 1);
            }
        }
        //确认价格最高的数据
        for (Map.Entry<String, Integer> cpqs : cpqMap.entrySet()) {
            // A row qualifies only if it is not returned, not in another activity, not free, and
            // not already a voucher row. It must also match the dish code, have a positive count,
            // be top-level (package children follow their parent), and have a buy-again flag of 0
            // or 3.
            List<Billdetailedlist> billdetailedlists1 = billdetailedlists.stream().filter(i -> i.getBackflag() == 0 && i.getInvolveid() == 0 && i.getFreeflag() != 1 && i.getSpecialOffer() != 2 && i.getDishesno().equals(cpqs.getKey()) && i.getCount() > 0 && i.getPackageitemid() == 0 && (i.getBuyagainflag() == 0 || i.getBuyagainflag() == 3)).collect(Collectors.toList());
            if (Utils.isListNull(billdetailedlists1)) {
                logger.info("没有可使用菜品券的菜品，return");
                return billdetailedlistList;
            }
            //排序方法(先价格高着排,如果价格一样，按折扣高着排)
            billdetailedlists1.sort(Comparator.comparing(Billdetailedlist::getPrice).reversed().thenComparing(Comparator.comparing(Billdetailedlist::getDiscount).reversed()));
            //抵消操作
            for (Billdetailedlist billdetailedlist : billdetailedlists1) {
                // billdetailedlists1 holds the caller's own objects, so count changes on them also
                // change the input list. The matching copy in billdetailedlistList is found by id
                // and updated in step, so the returned list agrees.
                Billdetailedlist billdetailedlistOriginal = billdetailedlistList.stream().filter(i -> i.getBilldetailedid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()).get(0);
                //如果数量较多重新insert数据
                if (billdetailedlist.getCount() > cpqs.getValue()) {
                    //菜品数量减少
                    billdetailedlist.setCount(billdetailedlist.getCount() - cpqs.getValue());
                    // This row has more dishes than vouchers. The row keeps its count minus the
                    // vouchers, and a new voucher row takes the vouchers at pricea with discount
                    // 100 and specialOffer 2. Example: a count of 5 with 2 vouchers leaves 3 and
                    // adds a row of 2.
                    billdetailedlistOriginal.setCount(billdetailedlistOriginal.getCount() - cpqs.getValue());
                    Billdetailedlist billdetailedlist1 = new Billdetailedlist();
                    BeanUtils.copyProperties(billdetailedlist, billdetailedlist1);
                    billdetailedlist1.setPrice(billdetailedlist.getPricea());
                    billdetailedlist1.setDandiscountflag(0);
                    billdetailedlist1.setDandiscountreason("");
                    billdetailedlist1.setExpandflag(0);
                    billdetailedlist1.setDiscount(100);
                    billdetailedlist1.setCount(cpqs.getValue());
                    billdetailedlist1.setSpecialOffer(2);
                    billdetailedlist1.setBilldetailedid(getMaxBilldetailedid());
                    billdetailedlistList.add(billdetailedlist1);
                    if (billdetailedlist.getPackageflag() == 1) {
                        billdetailedlists.stream().filter(oo -> oo.getPackageitemid() == billdetailedlist.getBilldetailedid()).forEach(pack_item -> {
                            Billdetailedlist billdetailedlist_packitemo = billdetailedlistList.stream().filter(z -> z.getBilldetailedid() == pack_item.getBilldetailedid()).collect(Collectors.toList()).get(0);
                            double item_count = billdetailedlist_packitemo.getCount();
                            // Package children are split in the same ratio as the parent. The old
                            // child count is divided by the parent's count before the split, then
                            // multiplied by each part. Example: a child of 4 under a parent of 5
                            // that is split into 3 kept and 2 vouchered gives 2.4 here and 1.6 on
                            // the new child. item_count must be read before this setCount because
                            // the new child's count reuses it.
                            billdetailedlist_packitemo.setCount(ComputeUtil.mul(ComputeUtil.div(item_count, ComputeUtil.add(billdetailedlist.getCount(), cpqs.getValue())), billdetailedlist.getCount()));
                            Billdetailedlist billdetailedlist_packitem = new Billdetailedlist();
                            BeanUtils.copyProperties(billdetailedlist_packitemo, billdetailedlist_packitem);
                            billdetailedlist_packitem.setPrice(billdetailedlist_packitem.getPricea());
                            billdetailedlist_packitem.setDandiscountflag(0);
                            billdetailedlist_packitem.setExpandflag(0);
                            billdetailedlist_packitem.setDiscount(100);
                            billdetailedlist_packitem.setSpecialOffer(2);
                            billdetailedlist_packitem.setCount(ComputeUtil.mul(ComputeUtil.div(item_count, ComputeUtil.add(billdetailedlist.getCount(), cpqs.getValue())), cpqs.getValue()));
                            billdetailedlist_packitem.setBilldetailedid(getMaxBilldetailedid());
                            // The split children hang under the new voucher row, not under the
                            // original row.
                            billdetailedlist_packitem.setPackageitemid(billdetailedlist1.getBilldetailedid());
                            billdetailedlistList.add(billdetailedlist_packitem);
                            if (type == 1) {
                                billdetailedlistDao.insert(billdetailedlist_packitem);
                                billdetailedlistDao.update(billdetailedlist_packitemo);
                            }
                        });
                    }
                    if (type == 1) {
                        billdetailedlistDao.insert(billdetailedlist1);
                        billdetailedlistDao.update(billdetailedlistOriginal);
                        if (billdetailedlist1.getPackageflag() == 1)
                            conculatePackWeightPrice(billdetailedlist1, billdetailedlistList.stream().filter(i -> i.getPackageitemid() == billdetailedlist1.getBilldetailedid()).collect(Collectors.toList()), true);
                        if (billdetailedlistOriginal.getPackageflag() == 1)
                            conculatePackWeightPrice(billdetailedlistOriginal, billdetailedlistList.stream().filter(i -> i.getPackageitemid() == billdetailedlistOriginal.getBilldetailedid()).collect(Collectors.toList()), true);
                    }
                    // All vouchers for this dish code are used by this one row, so no cheaper row
                    // is touched.
                    break;
                    //如果数量相等，直接修改数据状态为使用
                } else {
                    // When the filtered row and its copy disagree on count, the filtered row's
                    // full count is split off from the copy as a separate voucher row, and the
                    // copy is not converted.
                    if (!Objects.equals(billdetailedlist.getCount(), billdetailedlistOriginal.getCount())) {
                        billdetailedlistOriginal.setCount(billdetailedlistOriginal.getCount() - billdetailedlist.getCount());
                        Billdetailedlist billdetailedlist1 = new Billdetailedlist();
                        BeanUtils.copyProperties(billdetailedlist, billdetailedlist1);
                        billdetailedlist1.setPrice(billdetailedlist.getPricea());
                        billdetailedlist1.setDandiscountflag(0);
                        billdetailedlist1.setDandiscountreason("");
                        billdetailedlist1.setExpandflag(0);
                        billdetailedlist1.setDiscount(100);
                        billdetailedlist1.setCount(billdetailedlist.getCount());
                        billdetailedlist1.setSpecialOffer(2);
                        // Here the id is 0, unlike the split above, which takes its id from
                        // getMaxBilldetailedid.
                        billdetailedlist1.setBilldetailedid(0);
                        billdetailedlistList.add(billdetailedlist1);
                        if (type == 1) {
                            billdetailedlistService.insert(billdetailedlist1);
                            billdetailedlistDao.update(billdetailedlistOriginal);
                        }
                        if (billdetailedlist1.getCount() >= cpqs.getValue()) {
                            break;
                        } else {
                            // The cast drops any fraction, so a count of 1.5 lowers the remaining
                            // vouchers by only 1.
                            cpqs.setValue(cpqs.getValue() - (int) billdetailedlist1.getCount());
                        }
                        continue;
                    }
                    // The row count is not above the vouchers left and matches its copy. The whole
                    // row becomes a voucher row in place, with price reset to pricea and discount
                    // reset to 100.
                    billdetailedlistOriginal.setSpecialOffer(2);
                    billdetailedlistOriginal.setDandiscountflag(0);
                    billdetailedlistOriginal.setDandiscountreason("");
                    billdetailedlistOriginal.setExpandflag(0);
                    billdetailedlistOriginal.setPrice(billdetailedlist.getPricea());
                    billdetailedlistOriginal.setDiscount(100);
                    //修改套餐明细属性
                    if (billdetailedlistOriginal.getPackageflag() == 1) {
                        billdetailedlists.stream().filter(oo -> oo.getPackageitemid() == billdetailedlistOriginal.getBilldetailedid()).forEach(pack_item -> {
                            Billdetailedlist billdetailedlist_packitem = billdetailedlistList.stream().filter(z -> z.getBilldetailedid() == pack_item.getBilldetailedid()).collect(Collectors.toList()).get(0);
                            billdetailedlist_packitem.setDandiscountflag(0);
                            billdetailedlist_packitem.setExpandflag(0);
                            billdetailedlist_packitem.setDiscount(100);
                            billdetailedlist_packitem.setSpecialOffer(2);
                            if (type == 1) {
                                billdetailedlistDao.update(billdetailedlist_packitem);
                            }
                        });
                    }
                    if (type == 1) {
                        billdetailedlistDao.update(billdetailedlistOriginal);
                        if (billdetailedlistOriginal.getPackageflag() == 1) {
                            conculatePackWeightPrice(billdetailedlistOriginal, billdetailedlistList.stream().filter(i -> i.getPackageitemid() == billdetailedlistOriginal.getBilldetailedid()).collect(Collectors.toList()), true);
                        }
                    }
                    // In this branch the count never exceeds the vouchers left, so this breaks
                    // only when they are equal. Otherwise the rest of the vouchers move on to the
                    // next, cheaper row.
                    if (billdetailedlistOriginal.getCount() >= cpqs.getValue()) {
                        break;
                    } else {
                        // The cast drops any fraction of a weighed count.
                        cpqs.setValue(cpqs.getValue() - (int) billdetailedlistOriginal.getCount());
                    }
                }
            }
        }
        return billdetailedlistList;
    }


    /**
     * 获取账单支付的下单总金额
     */
    public BillPriceBean getNoCounsumeByBilllist(Billlist billlist, BillPriceBean billPriceBean, double teaAmount, int dsType, int dsid) {
        Map<String, Double> percentMap = new HashMap<>();
        double percentChangeSale = 0.0;
        // Start from consume, remove the amounts already covered by other offers, then add the tea
        // and service fees back.
        double totalConsume = billPriceBean.getConsume();
        //去除参加其他活动的价格
        totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getFreeaSale());
        totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getDiscountSale());
        totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getSingleDiscountSale());
        totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getPriceDiff());
        totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getSpecialSale());
        totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getBuyAgainSale());
        totalConsume = ComputeUtil.add(ComputeUtil.add(totalConsume, teaAmount), billlist.getServiceamount());
        //回单去尾逻辑
        if (billlist.getSource() == 0 && !billlist.getBillno().substring(0, 1).equals("2")) {
            Map<String, Object> precisionMap = new HashMap<>();
            // The total is rounded to two decimals first, then the configured precision is
            // applied. percentChangeSale is taken against the unrounded total. Example: 123.456
            // with type 2 gives 123.46, then 123.0, and a change of 0.456.
            precisionMap = precisionCalculate(Double.valueOf(String.format("%.2f", totalConsume))); //先取两位小数（四舍五入）再进行去尾
            percentChangeSale = ComputeUtil.sub(totalConsume, (double) precisionMap.get("price"));
            totalConsume = (double) precisionMap.get("price");
        }
        billPriceBean.setTotalConsume(totalConsume);
        billPriceBean.setPercentChangeSale(percentChangeSale);
        billPriceBean.setLackamount(billPriceBean.getLackamount() != 0 ? billPriceBean.getLackamount() : 0);
        return billPriceBean;
    }

    /**
     * @return java.util.Map<java.lang.String, java.lang.Object>
     * @Description 金额精度处理 (1:向上取整,2:向下取整,3:四舍五入,4:四舍五入到角,5:四舍五入到分)
     */
    public Map<String, Object> precisionCalculate(double price) {
        Map<String, Object> map = new HashMap<>();
        int accountaccuracyType = getAccountaccuracyType();
        // Any other type leaves price unchanged and sets flag to false.
        switch (accountaccuracyType) {
            case 1:
                price = Math.ceil(price);
                break;
            case 2:
                price = Math.floor(price);
                break;
            case 3:
                // Math.round rounds halves toward positive infinity: 2.5 becomes 3 and -2.5
                // becomes -2.
                price = Math.round(price);
                break;
            case 4:
                // new BigDecimal(double) keeps the exact binary value, so a half stored slightly
                // low rounds down. Example: 1.15 becomes 1.1.
                BigDecimal b = new BigDecimal(price);
                price = b.setScale(1, RoundingMode.HALF_UP).doubleValue();
                break;
            case 5:
                BigDecimal b2 = new BigDecimal(price);
                price = b2.setScale(2, RoundingMode.HALF_UP).doubleValue();
                break;
        }
        map.put("price", price);
        // flag is true only for the whole-unit modes 1 to 3.
        map.put("flag", accountaccuracyType == 1 || accountaccuracyType == 2 || accountaccuracyType == 3);
        return map;
    }

    @Override
    public int getAccountaccuracyType() {
        Organizations organizations = cacheService.getOrganizations();
        List<Accountaccuracy> accountaccuracies = new ArrayList<>();
        accountaccuracies = accountaccuracyDao.getByOgnid(organizations.getOgnid());
        // The default of 3 applies when there are no rows or none of them matches.
        int accountaccuracyType = 3;
        if (accountaccuracies.size() != 0) {
            // If the first row has platformtype 1, its value is used alone. Otherwise the last row
            // with platformtype 3 wins.
            if (accountaccuracies.get(0).getPlatformtype() == 1) {
                accountaccuracyType = accountaccuracies.get(0).getJejdvalue();
            } else {
                for (Accountaccuracy accountaccuracy : accountaccuracies) {
                    if (accountaccuracy.getPlatformtype() == 3) {
                        accountaccuracyType = accountaccuracy.getJejdvalue();
                    }
                }
            }
        }
        return accountaccuracyType;
    }
}
