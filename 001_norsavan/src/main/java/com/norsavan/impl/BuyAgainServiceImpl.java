/*
 * Computes buy-again discounts on a bill's lines. For each marketing program, a line of a benefit
 * dish gets the program's discount when enough units of the program's buy dishes are on the bill.
 * Lines are split so that each discounted unit and the buy units it consumes sit on their own
 * rows. handle_BuyAgain copies and clears the incoming lines, fills in unit prices and splits
 * multi-unit benefit lines, then calls handle once per program and again while split rows are
 * pending. handle pairs candidates with buy rows; mateBen, mateBuy and mateTopping keep the live
 * list and its snapshot in step, and splitPackageDetailed splits package children along with their
 * parent. New rows take item orders above the passed itemOrder, which maxItemOrder recovers after
 * each pass, and with type 1 the results are written back through the DAOs in the same
 * transaction.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.BenefitVO;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilldetailedPracticeDao;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.log.DeadLockDebugLogger;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Table;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.BuyAgainService;
import com.norsavan.service.IToppingService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BuyAgainServiceImpl implements BuyAgainService {

    Logger logger = LoggerFactory.getLogger(com.norsavan.service.BuyAgainService.class);

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    /**
     * Supplies fresh line ids through getMaxBilldetailedid and is passed split package parents and
     * children through conculatePackItemPrice.
     */
    @Autowired
    private BillPriceService billPriceService;

    @Autowired
    private BilldetailedlistService billdetailedlistService;

    @Autowired
    private BilldetailedPracticeDao billdetailedPracticeDao;

    @Autowired
    private BilldetailedToppingDao billdetailedToppingDao;

    @Autowired
    private MarketingprogramDao marketingprogramDao;

    @Autowired
    private IToppingService iToppingService;

    @Override
    @Transactional
    public List<Billdetailedlist> handle_BuyAgain(int itemOrder, Billlist billlist, List<Billdetailedlist> billdetailedlistList, int type, Table table, List<BenefitVO> benefitVOList) {
        // When isListNull reports the input, it is handed back as the same reference and nothing
        // reaches the database.
        if (Utils.isListNull(billdetailedlistList)) {
            return billdetailedlistList;
        }
        List<Billdetailedlist> billdetailedlists = new ArrayList<Billdetailedlist>();
        // All later changes are made on these copies. The input lines are only read again at the
        // end to decide between update and insert.
        for (Billdetailedlist billdetailedlist1 : billdetailedlistList) {
            Billdetailedlist billdetailedlist = new Billdetailedlist();
            // copyProperties copies the toppings list reference, so for toppingflag 1 a new list
            // of copied toppings replaces it. With any other toppingflag the copy still shares the
            // source's toppings list.
            BeanUtils.copyProperties(billdetailedlist1, billdetailedlist);

            if (billdetailedlist1.getToppingflag() == 1) {
                List<BilldetailedTopping> toppings = new ArrayList<>();
                billdetailedlist1.getToppings().forEach(o -> {
                    BilldetailedTopping copyTop = new BilldetailedTopping();
                    BeanUtils.copyProperties(o, copyTop);
                    toppings.add(copyTop);
                });
                billdetailedlist.setToppings(toppings);
            }

            billdetailedlists.add(billdetailedlist);
        }
        //做一份当前点单的副本
        billdetailedlists = billdetailedlists.stream().sorted(Comparator.comparing(Billdetailedlist::getItemorder)).collect(Collectors.toList());
        //type为1时先还原数据库中的再买标记
        if (type == 1) {
            DeadLockDebugLogger.info("handle_BuyAgain-4", billdetailedlists);
            // Stored flags are cleared for every line and its toppings because the write loop at
            // the end only touches eligible and split lines. Without this, ineligible lines would
            // keep an old discount in the database.
            for (Billdetailedlist billdetailedlist : billdetailedlists) {
                billdetailedlistDao.chinese_updateBuyAgainFlag(billdetailedlist.getBilldetailedid());
                billdetailedToppingDao.cancle_toppingBuyAgainflag(billdetailedlist.getBilldetailedid());
            }
        }
        // Any line carrying a trace of an earlier result gets all buy-again fields reset, so every
        // call recomputes from scratch. Only toppings marked 1 get their discount put back to 100.
        billdetailedlists.stream().filter(h -> h.getBuyagainflag() != 0
                || h.getDsid() != 0
                || h.getBuyagaindiscount() != 100.0
                || !StringUtils.isEmpty(h.getBuyAgainID())).forEach(y -> {
            y.setDsid(0);
            y.setBuyagainflag(0);
            y.setBuyAgainID("");
            y.setBuyAgainA("");
            y.setBuyAgainB("");
            y.setBuyagaindiscount(100.0);
            if (y.getToppingflag() == 1) {
                y.getToppings().stream().filter(t -> t.getIsbuyagainflag() == 1).forEach(topping -> {
                    topping.setDiscount(100.0);
                    topping.setIsbuyagainflag(0);
                });
            }
        });
        // With no benefit rows, the cleared copies are returned as they are.
        if (Utils.isListNull(benefitVOList)) {
            return billdetailedlists;
        }
        //过滤出非特价 非赠送 非退货 有效的 原始数据
        List<Billdetailedlist> billdetailedlistListS = billdetailedlists.stream().filter(i -> i.getSpecialOffer() == 0
                && i.getFreeflag() == 0
                && i.getBackflag() == 0
                && i.getCount() > 0
                && (i.getInvolveid() == null || i.getInvolveid() == 0)
                && i.getDandiscountflag() == 0
                && i.getByFreeFlag() == 0
                && i.getSpellfooddetailedid() == null).collect(Collectors.toList());
        //收集不参与再买优惠的明细
        List<Billdetailedlist> billdetailedlistListF = new ArrayList<Billdetailedlist>();
        // billdetailedlists still holds every copy here, because it is narrowed to the ineligible
        // lines only after this check.
        if (Utils.isListNull(billdetailedlistListS)) {
            return billdetailedlists;
        }
        // Keeps, by id, the lines not selected above. They retain their cleared values, are not
        // written by the type-1 loop, and head the returned list.
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            boolean exits = false;
            for (Billdetailedlist billdetailedlistF : billdetailedlistListS) {
                if (billdetailedlistF.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    exits = true;
                    break;
                }
            }
            if (!exits) {
                billdetailedlistListF.add(billdetailedlist);
            }
        }
        // From here on billdetailedlists holds only the ineligible lines.
        billdetailedlists = billdetailedlistListF;
        // addBilldetailedlistList carries split-off rows between passes of handle.
        // billdetailedpracticeList gathers the practice rows copied for every new row and is
        // inserted once at the end.
        List<Billdetailedlist> addBilldetailedlistList = new ArrayList<Billdetailedlist>();
        List<BilldetailedPractice> billdetailedpracticeList = new ArrayList<BilldetailedPractice>();
        //按方案去重
        List<BenefitVO> benefitVOListF = benefitVOList.stream().collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(b -> b.getProgramid()))), ArrayList::new));
        // The TreeSet keeps the first row seen per programid and yields programs in ascending
        // programid order, which is the order they are applied. Lines flagged by one program are
        // skipped by the later ones.
        logger.info("再买优惠方案：{}", JSONObject.toJSONString(benefitVOListF));
        //同一个方案所有的优惠信息都在一起
        for (BenefitVO benefitVOF : benefitVOListF) {
            // benefitVOF only represents the program: its count and isingredientsgive are used for
            // the whole program in the pricing and split check below.
            List<BenefitVO> benefitVOListS = benefitVOList.stream().filter(b -> b.getProgramid() == benefitVOF.getProgramid()).collect(Collectors.toList());
            logger.info("该方案的所有优惠信息：{}", JSONObject.toJSONString(benefitVOListS));
            // billdetailedidStr has the form ",7,12," with commas on both ends, so contains(",2,")
            // cannot match inside ",12,". buyCount sums the units of lines whose dish and dn
            // appear as a buy item of this program.
            String billdetailedidStr = "";
            double buyCount = 0d;
            for (Billdetailedlist buyBilldetailedlist : billdetailedlistListS) {
                // Package child lines (non-zero packageitemid) add no buy units.
                if (buyBilldetailedlist.getPackageitemid() != null && buyBilldetailedlist.getPackageitemid() != 0) {
                    continue;
                }
                for (BenefitVO benefitVOT : benefitVOListS) {
                    if (benefitVOT.getProgramid() == benefitVOF.getProgramid() && benefitVOT.getDishesid() == buyBilldetailedlist.getDishesid() && benefitVOT.getDnid() == buyBilldetailedlist.getDnid()) {
                        // A line matching several rows of the same program is added once per
                        // matching row.
                        buyCount = ComputeUtil.add(buyCount, buyBilldetailedlist.getCount());
                        if (StringUtils.isEmpty(billdetailedidStr)) {
                            billdetailedidStr = "," + buyBilldetailedlist.getBilldetailedid() + ",";
                        } else {
                            billdetailedidStr = billdetailedidStr + buyBilldetailedlist.getBilldetailedid() + ",";
                        }
                    }
                }
            }
            for (Billdetailedlist billdetailedlist : billdetailedlistListS) {
                // The topping price enters the unit price only when the representative row has
                // isingredientsgive 1.
                double toppingpricea = benefitVOF.getIsingredientsgive() == 1 ? billdetailedlist.getToppingpricea() : 0;
                //原始明细的单价都只包含工艺费和买赠金额，补全数量和单价
                if ((billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) || billdetailedlist.getSpecialOffer() == 2) {
                    billdetailedlist.setUnitprice(billdetailedlist.getUnitprice() == null ? 0 : billdetailedlist.getUnitprice());
                    continue;
                }
                // Unit price is pricea plus practice amount plus the topping total spread over the
                // count. For example, pricea 20, practice 2, toppingpricea 6 and count 3 give 20 +
                // 2 + 2 = 24.
                billdetailedlist.setUnitprice(ComputeUtil.add(billdetailedlist.getPricea(), ComputeUtil.add(billdetailedlist.getPracticeamount(), ComputeUtil.div(toppingpricea, billdetailedlist.getCount()))));
                //进行优惠条件判断，看看须不须要拆单
                for (BenefitVO benefitVOS : benefitVOListS) {
                    if (benefitVOS.getProgramid() == benefitVOF.getProgramid() && benefitVOS.getBenefitdishesid() == billdetailedlist.getDishesid() && benefitVOS.getBenefitdnid() == billdetailedlist.getDnid()) {
                        // Only multi-unit benefit lines are split, and only when the buy units
                        // reach the program count. If the line is itself a buy item, one of its
                        // own units is held back as the discounted one. Example: with count 2, a
                        // buyCount of 3 gives 3−1 = 2 and the line splits; a buyCount of 2 gives 1
                        // and the line keeps its full count.
                        if (billdetailedlist.getCount() > 1) {
                            if ((billdetailedidStr.contains("," + billdetailedlist.getBilldetailedid() + ",") && ComputeUtil.sub(buyCount, 1) >= benefitVOF.getCount())
                                    || (!billdetailedidStr.contains("," + billdetailedlist.getBilldetailedid() + ",") && buyCount >= benefitVOF.getCount())) {
                                double splitCount = billdetailedlist.getCount();
                                // Topping counts are divided by the unit count with an int cast,
                                // so 6 toppings over 3 units leave 2 per row. The source row keeps
                                // its share once its count is set to 1.
                                billdetailedlist.getToppings().stream().forEach(t -> t.setCount(t.getCount() / (int) splitCount));
                                iToppingService.getTpreceivableamount(billdetailedlist.getToppings());
                                // Each of the splitCount−1 copies gets count 1, a fresh id, fresh
                                // topping btids pointing at it, the next itemOrder, and a copy of
                                // the source's practice rows through splitPractice.
                                for (int i = 0; i < splitCount - 1; i++) {
                                    Billdetailedlist billdetailedlistSplit = new Billdetailedlist();
                                    BeanUtils.copyProperties(billdetailedlist, billdetailedlistSplit);
                                    if (billdetailedlist.getToppingflag() == 1) {
                                        List<BilldetailedTopping> toppings = new ArrayList<>();
                                        billdetailedlist.getToppings().forEach(o -> {
                                            BilldetailedTopping copyTop = new BilldetailedTopping();
                                            BeanUtils.copyProperties(o, copyTop);
                                            toppings.add(copyTop);
                                        });
                                        billdetailedlistSplit.setToppings(toppings);
                                    }
                                    billdetailedlistSplit.setCount(1D);
                                    billdetailedlistSplit.setBilldetailedid(billPriceService.getMaxBilldetailedid());
                                    billdetailedlistSplit.getToppings().stream().forEach(t -> {
                                        t.setBtid(IdUtil.randomUUID());
                                        t.setBilldetailedid(billdetailedlistSplit.getBilldetailedid());
                                    });
                                    itemOrder++;
                                    billdetailedlistSplit.setItemorder(itemOrder);
                                    iToppingService.getTpreceivableamount(billdetailedlistSplit.getToppings());
                                    addBilldetailedlistList.add(billdetailedlistSplit);
                                    billdetailedpracticeList.addAll(billdetailedlistService.splitPractice(billdetailedlist.getBilldetailedid(), billdetailedlistSplit.getBilldetailedid()));
                                }
                                //原始拆出来的只留一份
                                billdetailedlist.setCount(1D);
                            }
                            // Stops at the first program row naming a multi-unit line, so a line
                            // is split at most once per program.
                            break;
                        }
                    }
                }
            }
            // Split rows join S before handle runs. The list is then reused to receive the split
            // rows that handle leaves pending.
            billdetailedlistListS.addAll(addBilldetailedlistList);
            addBilldetailedlistList.clear();
            // handle may return a re-sorted list, so its result replaces S. itemOrder is an int
            // passed by value, so it is read back from the rows.
            billdetailedlistListS = handle(itemOrder, billlist, addBilldetailedlistList, billdetailedlistListS, billdetailedpracticeList, benefitVOF, benefitVOListS);
            itemOrder = maxItemOrder(itemOrder, billdetailedlistListS);
            // Reruns handle while split rows are still pending. Each rerun starts from the flags
            // already set, so only unflagged rows become candidates again.
            while (addBilldetailedlistList.size() > 0) {
                billdetailedlistListS = handle(itemOrder, billlist, addBilldetailedlistList, billdetailedlistListS, billdetailedpracticeList, benefitVOF, benefitVOListS);
                itemOrder = maxItemOrder(itemOrder, billdetailedlistListS);
            }
        }
        // Rows whose id is among the input lines are updated, together with their toppings when
        // toppingflag is 1. Any other row is a split row and is inserted.
        if (type == 1) {
            boolean exists;
            for (Billdetailedlist b : billdetailedlistListS) {
                exists = false;
                for (Billdetailedlist billdetailedlist1 : billdetailedlistList) {
                    if (billdetailedlist1.getBilldetailedid().equals(b.getBilldetailedid())) {
                        DeadLockDebugLogger.info("handle_BuyAgain-1", b);
                        billdetailedlistDao.update(b);
                        if (b.getToppingflag() == 1) {
                            for (BilldetailedTopping billdetailedTopping : b.getToppings()) {
                                billdetailedToppingDao.update(billdetailedTopping);
                            }
                        }
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    //拆单记录
                    billdetailedlistDao.insert(b);
                    if (b.getToppingflag() == 1) {
                        billdetailedToppingDao.insert(b.getToppings());
                    }
                }
            }
            // The practice rows copied for all split rows go in with a single insert.
            if (billdetailedpracticeList != null && billdetailedpracticeList.size() > 0) {
                billdetailedPracticeDao.insert(billdetailedpracticeList);
            }
        }
        // Ineligible lines come first, followed by the processed lines in the order the last pass
        // left them.
        billdetailedlists.addAll(billdetailedlistListS);
        return billdetailedlists;
    }

    /**
     * Matches benefit lines of one program against buy lines, splitting buy lines that hold more
     * units than needed. Flag 2 marks a discounted line, 1 a consumed buy line and 0 an unmatched
     * line; dsid holds the program id. itemOrder is passed by value; the caller takes the highest
     * item order back from the lines after every pass.
     */
    public List<Billdetailedlist> handle(int itemOrder, Billlist billlist, List<Billdetailedlist> addBilldetailedlistList, List<Billdetailedlist> billdetailedlistListS, List<BilldetailedPractice> billdetailedpracticeList, BenefitVO benefitVOF, List<BenefitVO> benefitVOListS) {
        // Rows pending from the previous pass were already added to S at 448, so clearing here
        // keeps them from being added twice.
        addBilldetailedlistList.clear();
        // Candidates are walked over deep copies, so replacing and re-sorting S inside the loop
        // does not disturb the iteration. mateBuy and the loop at 464 keep the snapshot's flags in
        // step.
        List<Billdetailedlist> benBilldetailedlistList = new ArrayList<>();
        for (Billdetailedlist billdetailedlistF : billdetailedlistListS) {
            Billdetailedlist billdetailedlist = new Billdetailedlist();
            BeanUtils.copyProperties(billdetailedlistF, billdetailedlist);
            if (billdetailedlistF.getToppingflag() == 1) {
                List<BilldetailedTopping> toppings = new ArrayList<>();
                billdetailedlistF.getToppings().forEach(o -> {
                    BilldetailedTopping copyTop = new BilldetailedTopping();
                    BeanUtils.copyProperties(o, copyTop);
                    toppings.add(copyTop);
                });
                billdetailedlist.setToppings(toppings);
            }
            benBilldetailedlistList.add(billdetailedlist);
        }
        Marketingprogram marketingprogram = marketingprogramDao.get(benefitVOF.getProgramid());
        // favourabletype 0 takes candidates priciest first and, at 326, buy rows cheapest first;
        // any other value reverses both orders. Ties are broken by dishesno, then count.
        if (marketingprogram.getFavourabletype() == 0) {
            benBilldetailedlistList = benBilldetailedlistList.stream().sorted(
                    Comparator.comparing(Billdetailedlist::getUnitprice).reversed()
                            .thenComparing(Comparator.comparing(Billdetailedlist::getDishesno))
                            .thenComparing(Comparator.comparing(Billdetailedlist::getCount))
            ).collect(Collectors.toList());
        } else {
            benBilldetailedlistList = benBilldetailedlistList.stream().sorted(Comparator.comparing(Billdetailedlist::getUnitprice)
                    .thenComparing(Comparator.comparing(Billdetailedlist::getDishesno))
                    .thenComparing(Comparator.comparing(Billdetailedlist::getCount).reversed())
            ).collect(Collectors.toList());
        }
        // c counts the snapshot rows not yet visited and reaches 0 on the last one, which the
        // check at 449 relies on.
        int c = benBilldetailedlistList.size();
        for (Billdetailedlist billdetailedlist : benBilldetailedlistList) {
            c--;
            // Skips rows already flagged, whether by an earlier program, as a benefit or as a buy
            // row consumed earlier in this pass (via mateBuy). Special-offer-2 rows and package
            // children are skipped too.
            if (billdetailedlist.getBuyagainflag() != 0 || billdetailedlist.getSpecialOffer() == 2 || (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0)) {
                continue;
            }
            String str = "订单号：" + billlist.getBillno() + "，执行优惠方案：" + benefitVOF.getProgramname() + "，";
            for (BenefitVO benefitVOS : benefitVOListS) {
                double buyCount = 0d;
                if (benefitVOS.getProgramid() == benefitVOF.getProgramid() && benefitVOS.getBenefitdishesid() == billdetailedlist.getDishesid() && benefitVOS.getBenefitdnid() == billdetailedlist.getDnid()) {
                    // buyCount is the number of buy units still needed: the candidate's count
                    // times the row's count, so 1 unit with a row count of 2 needs 2.
                    buyCount = ComputeUtil.mul(billdetailedlist.getCount(), benefitVOS.getCount());
                } else {
                    continue;
                }
                //满足再买优惠条件
                billdetailedlist.setBuyagainflag(2);
                billdetailedlist.setDsid(benefitVOS.getProgramid());
                billdetailedlist.setBuyagaindiscount((double) benefitVOS.getBenefitvalue());
                mateTopping(benefitVOS, billdetailedlist);
                billdetailedlist.setBuyAgainID(IdUtil.randomUUID());

                // Pushes the tentative mark onto the candidate's row in S.
                mateBen(benefitVOS, billdetailedlistListS, billdetailedlist);

                //找出购买对象，根据方案中的“优惠规则下单优先级”排序。
                if (marketingprogram.getFavourabletype() == 0) {
                    // S is re-sorted for every candidate because split rows may have been appended
                    // to it.
                    billdetailedlistListS = billdetailedlistListS.stream().sorted(Comparator.comparing(Billdetailedlist::getUnitprice)
                            .thenComparing((Function<Billdetailedlist, String>) Billdetailedlist::getDishesno)
                            .thenComparing((Function<Billdetailedlist, Double>) Billdetailedlist::getCount)
                    ).collect(Collectors.toList());
                } else {
                    billdetailedlistListS = billdetailedlistListS.stream().sorted(Comparator.comparing(Billdetailedlist::getUnitprice).reversed()
                            .thenComparing(Comparator.comparing(Billdetailedlist::getDishesno))
                            .thenComparing(Comparator.comparing(Billdetailedlist::getCount).reversed())
                    ).collect(Collectors.toList());
                }
                // The exact pass looks for unflagged buy rows whose count equals the row's count.
                // After the first match, scanning stops at the first row of another dish or dn.
                // Each match links both sides: the candidate's BuyAgainA holds the buy row's id,
                // and the buy row's BuyAgainB holds the candidate's.
                Billdetailedlist buybilldetailedlist = null;
                for (Billdetailedlist buy : billdetailedlistListS) {
                    if ((buy.getBuyagainflag() != 0) || (buy.getPackageitemid() != null && buy.getPackageitemid() != 0)) {
                        continue;
                    }
                    if (buybilldetailedlist != null && (!Objects.equals(buy.getDishesid(), buybilldetailedlist.getDishesid()) || !Objects.equals(buy.getDnid(), buybilldetailedlist.getDnid()))) {
                        break;
                    }
                    for (BenefitVO benefitVOT : benefitVOListS) {
                        if (benefitVOT.getProgramid() != benefitVOS.getProgramid()
                                || benefitVOT.getDishesid() != buy.getDishesid()
                                || benefitVOT.getDnid() != buy.getDnid()
                                || benefitVOT.getBenefitdishesid() != billdetailedlist.getDishesid()
                                || benefitVOT.getBenefitdnid() != billdetailedlist.getDnid()
                                || benefitVOT.getCount() != buy.getCount()) {
                            continue;
                        }
                        // The first matched row becomes the dish reference for the stop test at
                        // 341.
                        buybilldetailedlist = (buybilldetailedlist != null ? buybilldetailedlist : buy);
                        buy.setBuyagainflag(1);
                        buy.setBuyAgainID(IdUtil.randomUUID());
                        billdetailedlist.setBuyAgainA(buy.getBuyAgainID());
                        buy.setBuyAgainB(billdetailedlist.getBuyAgainID());

                        // Example: needing 2 and matching a row of count 2 leaves 0, which ends
                        // the scan.
                        buyCount = ComputeUtil.sub(buyCount, buy.getCount());
                        mateBuy(benefitVOT, benBilldetailedlistList, buy);
                        logger.info(str + "优惠菜品(" + 1 + "份)：" + billdetailedlist.getDishesname() + "，匹配购买菜品：" + buy.getDishesname() + "，份数：" + buy.getCount() + "，该菜品执行再买优惠结束");
                        break;
                    }
                    if (buyCount == 0) {
                        break;
                    }
                }
                // The exact pass covered everything, so mateBen copies the filled BuyAgainA into S
                // and this candidate is done.
                if (buyCount == 0) {
                    mateBen(benefitVOS, billdetailedlistListS, billdetailedlist);
                    break;
                }
                // The greedy pass consumes unflagged matching buy rows in sort order, whatever
                // their count, until no units remain needed.
                for (Billdetailedlist buy : billdetailedlistListS) {
                    if ((buy.getPackageitemid() != null && buy.getPackageitemid() != 0) || buy.getBuyagainflag() != 0) {
                        continue;
                    }
                    if (buyCount <= 0) {
                        break;
                    }
                    for (BenefitVO benefitVOT : benefitVOListS) {
                        if (benefitVOT.getProgramid() == benefitVOS.getProgramid()
                                && benefitVOT.getDishesid() == buy.getDishesid()
                                && benefitVOT.getDnid() == buy.getDnid()
                                && benefitVOT.getBenefitdishesid() == billdetailedlist.getDishesid()
                                && benefitVOT.getBenefitdnid() == billdetailedlist.getDnid()
                                && buy.getBuyagainflag() == 0) {
                            buyCount = ComputeUtil.sub(buyCount, buy.getCount());
                            //拆完为0继续
                            if (buyCount < 0) {
                                double oldCount = buy.getCount();
                                Billdetailedlist billdetailedlistSplit = new Billdetailedlist();
                                BeanUtils.copyProperties(buy, billdetailedlistSplit);
                                if (buy.getToppingflag() == 1) {
                                    List<BilldetailedTopping> toppings = new ArrayList<>();
                                    buy.getToppings().forEach(o -> {
                                        BilldetailedTopping copyTop = new BilldetailedTopping();
                                        BeanUtils.copyProperties(o, copyTop);
                                        toppings.add(copyTop);
                                    });
                                    billdetailedlistSplit.setToppings(toppings);
                                }
                                billdetailedlistSplit.setCount(-buyCount);
                                billdetailedlistSplit.setBilldetailedid(billPriceService.getMaxBilldetailedid());
                                double finalBuyCount = -buyCount;
                                billdetailedlistSplit.getToppings().stream().forEach(t -> {
                                    // Topping counts are scaled with int arithmetic: t × 3 / 5 go
                                    // to the split row, and t × (5−3) / 5 stay on the original at
                                    // 422.
                                    t.setCount(t.getCount() * (int) finalBuyCount / buy.getCount().intValue());
                                    t.setBtid(IdUtil.randomUUID());
                                    t.setBilldetailedid(billdetailedlistSplit.getBilldetailedid());
                                });
                                itemOrder++;
                                billdetailedlistSplit.setItemorder(itemOrder);

                                iToppingService.getTpreceivableamount(billdetailedlistSplit.getToppings());

                                addBilldetailedlistList.add(billdetailedlistSplit);
                                billdetailedpracticeList.addAll(billdetailedlistService.splitPractice(buy.getBilldetailedid(), billdetailedlistSplit.getBilldetailedid()));
                                //子单的处理
                                if (buy.getPackageflag() == 1) {
                                    splitPackageDetailed(itemOrder, billdetailedlistListS, addBilldetailedlistList, billdetailedpracticeList, buy, oldCount, billdetailedlistSplit);
                                    itemOrder = maxItemOrder(itemOrder, addBilldetailedlistList);
                                }

                                buy.getToppings().stream().forEach(t -> t.setCount(t.getCount() * (int) ComputeUtil.sub(buy.getCount(), finalBuyCount) / buy.getCount().intValue()));
                                iToppingService.getTpreceivableamount(buy.getToppings());

                                buy.setCount(ComputeUtil.add(buyCount, buy.getCount()));
                            }
                            // In this pass BuyAgainA gathers the comma-separated ids of every
                            // consumed row.
                            buy.setBuyagainflag(1);
                            buy.setBuyAgainID(IdUtil.randomUUID());
                            buy.setBuyAgainB(billdetailedlist.getBuyAgainID());

                            mateBuy(benefitVOT, benBilldetailedlistList, buy);

                            if (StringUtils.isEmpty(billdetailedlist.getBuyAgainA())) {
                                billdetailedlist.setBuyAgainA(buy.getBuyAgainID());
                            } else {
                                billdetailedlist.setBuyAgainA(billdetailedlist.getBuyAgainA() + "," + buy.getBuyAgainID());
                            }
                            logger.info(str + "优惠菜品(" + 1 + "份)：" + billdetailedlist.getDishesname() + "，匹配购买菜品：" + buy.getDishesname() + "，份数：" + buy.getCount());
                            if (buyCount <= 0) {
                                mateBen(benefitVOS, billdetailedlistListS, billdetailedlist);
                                logger.info(str + "优惠菜品(" + 1 + "份)：" + billdetailedlist.getDishesname() + "，该菜品执行再买优惠结束");
                                break;
                            }
                        }
                    }
                }
                // On success the split rows join S, so later candidates in this pass can consume
                // them. They stay pending for a rerun only when the split came while handling the
                // last snapshot row.
                if (buyCount <= 0) {
                    billdetailedlistListS.addAll(addBilldetailedlistList);
                    if (c != 0) {
                        //多条再买方案，在拆单只能下一次循环拿出来再买处理，这里非本次循环，需要清空addBilldetailedlistList
                        addBilldetailedlistList.clear();
                    }
                    break;
                }
                // Too few buy units: the candidate is unmarked. mateBen then unlinks the buy rows
                // in S whose BuyAgainB held the old id, and the loop below does the same for the
                // snapshot.
                if (buyCount > 0) {
                    String oldBuyAgainID = billdetailedlist.getBuyAgainID();
                    billdetailedlist.setBuyagainflag(0);
                    billdetailedlist.setDsid(0);
                    billdetailedlist.setBuyagaindiscount(100d);
                    billdetailedlist.setBuyAgainID("");
                    billdetailedlist.setBuyAgainA("");

                    mateBen(benefitVOS, billdetailedlistListS, billdetailedlist);
                    for (Billdetailedlist snap : benBilldetailedlistList) {
                        if (oldBuyAgainID.equals(snap.getBuyAgainB())) {
                            snap.setBuyagainflag(0);
                            snap.setBuyAgainID("");
                            snap.setBuyAgainB("");
                        }
                    }

                    logger.info(str + "优惠菜品(" + 1 + "份)：" + billdetailedlist.getDishesname() + "，匹配购买菜品失败：购买菜品数量不足，该菜品执行再买优惠结束");
                    break;
                }
            }
        }
        return billdetailedlistListS;
    }

    /**
     * Copies a live buy row's flag, ids and reduced count onto the snapshot row with the same id.
     * This keeps the candidate loop from picking a consumed row and keeps the count current.
     */
    public void mateBuy(BenefitVO benefitVOT, List<Billdetailedlist> benBilldetailedlistList, Billdetailedlist buybilldetailedlist) {
        for (Billdetailedlist buy : benBilldetailedlistList) {
            if (buy.getBilldetailedid().equals(buybilldetailedlist.getBilldetailedid())) {
                buy.setBuyagainflag(buybilldetailedlist.getBuyagainflag());
                buy.setBuyAgainID(buybilldetailedlist.getBuyAgainID());
                buy.setBuyAgainB(buybilldetailedlist.getBuyAgainB());
                buy.setCount(buybilldetailedlist.getCount());
            }
        }
    }

    //满足再买条件，修改优惠菜品相关信息
    public void mateBen(BenefitVO benefitVOS, List<Billdetailedlist> billdetailedlistListS, Billdetailedlist billdetailedlist) {
        // buyAgainB is read from the S row before it is overwritten, so on rollback it holds the
        // id the buy rows were linked to. When the candidate's flag is 0, those buy rows are
        // unlinked.
        String buyAgainB = "";
        for (Billdetailedlist ben : billdetailedlistListS) {
            if (ben.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                buyAgainB = ben.getBuyAgainID();
                ben.setBuyagainflag(billdetailedlist.getBuyagainflag());
                ben.setDsid(billdetailedlist.getDsid());
                ben.setBuyagaindiscount(billdetailedlist.getBuyagaindiscount());
                ben.setBuyAgainID(billdetailedlist.getBuyAgainID());
                ben.setBuyAgainA(billdetailedlist.getBuyAgainA());
                mateTopping(benefitVOS, ben);
            }
        }
        if (billdetailedlist.getBuyagainflag() == 0) {
            for (Billdetailedlist buy : billdetailedlistListS) {
                if (buyAgainB.equals(buy.getBuyAgainB())) {
                    buy.setBuyagainflag(0);
                    buy.setBuyAgainID("");
                    buy.setBuyAgainB("");
                }
            }
        }
    }

    /**
     * Toppings are untouched when toppingflag is 0. On an unflagged line, discounted toppings are
     * reset. On a flagged line, toppings change only when isingredientsgive is 1; otherwise they
     * are left as they are.
     */
    private void mateTopping(BenefitVO benefitVOS, Billdetailedlist ben) {
        if (ben.getToppingflag() == 0) {
            return;
        }
        if (ben.getBuyagainflag() == 0) {
            ben.getToppings().stream().filter(bt -> bt.getIsbuyagainflag() == 1).forEach(t -> {
                t.setDiscount(100d);
                t.setIsbuyagainflag(0);
            });
            return;
        }
        if (benefitVOS.getIsingredientsgive() == 1) {
            // Only toppings with no involveid, not returned, not free and carrying no other
            // discount flag take the program's discount.
            ben.getToppings().stream().filter(bt -> StringUtils.isEmpty(bt.getInvolveid()) && bt.getIsback() == 0 && bt.getIsfree() == 0 &&
                    bt.getDandiscountflag() == 0 && bt.getCouponflag() == 0 && bt.getExpandflag() == 0 && bt.getFullcutflag() == 0).forEach(t -> {
                t.setDiscount(benefitVOS.getBenefitvalue());
                t.setIsbuyagainflag(1);
            });
        }
    }

    /**
     * Returns the larger of itemOrder and the highest item order in the list. Callers need it
     * because the int they pass is copied, not updated.
     */
    private int maxItemOrder(int itemOrder, List<Billdetailedlist> list) {
        for (Billdetailedlist b : list) {
            if (b.getItemorder() > itemOrder) {
                itemOrder = (int) b.getItemorder();
            }
        }
        return itemOrder;
    }

    /**
     * Each child of the parent (packageitemid equal to its id) gets a copy under the split parent
     * with count split × child / oldCount. Example: oldCount 5, split 3 and child count 10 give 3
     * × 2 = 6 for the new child, leaving 4 on the original.
     */
    public void splitPackageDetailed(int itemOrder, List<Billdetailedlist> billdetailedlistListS, List<Billdetailedlist> addBilldetailedlistList, List<BilldetailedPractice> billdetailedpracticeList, Billdetailedlist buyBilldetailedlist, double oldCount, Billdetailedlist billdetailedlistSplit) {
        List<Billdetailedlist> packageitemlistList = new ArrayList<Billdetailedlist>();
        for (Billdetailedlist packitem : billdetailedlistListS) {
            if (!buyBilldetailedlist.getBilldetailedid().equals(packitem.getPackageitemid())) {
                continue;
            }
            Billdetailedlist packageitemlist = new Billdetailedlist();
            BeanUtils.copyProperties(packitem, packageitemlist);
            if (packitem.getToppingflag() == 1) {
                List<BilldetailedTopping> toppings = new ArrayList<>();
                packitem.getToppings().forEach(o -> {
                    BilldetailedTopping copyTop = new BilldetailedTopping();
                    BeanUtils.copyProperties(o, copyTop);
                    toppings.add(copyTop);
                });
                packageitemlist.setToppings(toppings);
            }
            packageitemlist.setBilldetailedid(billPriceService.getMaxBilldetailedid());
            packageitemlist.setPackageitemid(billdetailedlistSplit.getBilldetailedid());
            packageitemlist.setCount(ComputeUtil.mul(billdetailedlistSplit.getCount(), ComputeUtil.div(packitem.getCount(), oldCount)));

            packageitemlist.getToppings().stream().forEach(t -> {
                // Topping counts are scaled with int division, so 4 toppings on a child of 10
                // moving 6 give 4 × 6 / 10 = 2.
                t.setCount(t.getCount() * packageitemlist.getCount().intValue() / packitem.getCount().intValue());
                t.setBtid(IdUtil.randomUUID());
                t.setBilldetailedid(packageitemlist.getBilldetailedid());
            });
            iToppingService.getTpreceivableamount(packageitemlist.getToppings());

            // Numbering uses a local copy; the caller recovers the highest value through
            // maxItemOrder.
            itemOrder++;
            packageitemlist.setItemorder(itemOrder);
            packageitemlistList.add(packageitemlist);
            billdetailedpracticeList.addAll(billdetailedlistService.splitPractice(packitem.getBilldetailedid(), packageitemlist.getBilldetailedid()));
            //拆分原子项目
            packitem.getToppings().stream().forEach(t -> t.setCount(t.getCount() * (int) ComputeUtil.sub(packitem.getCount(), packageitemlist.getCount()) / packitem.getCount().intValue()));
            iToppingService.getTpreceivableamount(packitem.getToppings());

            packitem.setCount(ComputeUtil.sub(packitem.getCount(), packageitemlist.getCount()));
        }
        // The split parent is priced with its new children; the original parent is then priced
        // with the children still pointing to it in S.
        billPriceService.conculatePackItemPrice(billdetailedlistSplit, packageitemlistList, 0);
        addBilldetailedlistList.addAll(packageitemlistList);
        billPriceService.conculatePackItemPrice(buyBilldetailedlist, billdetailedlistListS.stream().filter(buy -> buyBilldetailedlist.getBilldetailedid().equals(buy.getPackageitemid())).collect(Collectors.toList()), 0);
    }
}
