/*
 * Manages the per-person rows behind buffet meal-mark lines on a bill, and keeps the line and bill
 * prices in step with them. mealMarkInit builds a detail line from a request; its overload turns
 * member requests into stored rows, splitting groups into single-person rows, and adds their
 * unpaid prices to the line; the bill is then recalculated and saved. mealMarkChange checks
 * head-count additions and reductions against the rows already on a line, prices additions through
 * setSpecialprice, and hands the result to the same overload. buffetmealmarkdishesedit validates
 * the table, the bill and both users; operationdishes then sets free or discount state on
 * individual rows and recalculates the bill. createMealMarkDish builds an unsaved meal-mark line
 * priced from the menu, and it and mealMarkInit both read the shared static cost-department cache
 * in CacheServiceImpl.
 */
package com.norsavan.impl;

import com.norsavan.bean.BuffetMealmarkdishesReq;
import com.norsavan.bean.BuffetTableBillReq;
import com.norsavan.bean.MealMarkInitReq;
import com.norsavan.bean.MealMarkMemberReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dishes;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Specialdishes;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedMemberService;
import com.norsavan.service.CacheService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BilldetailedMemberServiceImpl implements BilldetailedMemberService {

    private Logger log = LoggerFactory.getLogger(getClass());
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private BillPriceService billPriceService;
    /**
     * Concrete cache class, injected alongside the CacheService interface below. It is used for
     * getBaseCostDepartment, while the static costMap is read through the class itself.
     */
    @Autowired
    private CacheServiceImpl cacheServiceImpl;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private BilllistDao billlistDao;
    /**
     * Interface view used only by setSpecialprice to fetch special-dish lists.
     */
    @Autowired
    private CacheService cacheService;
    /**
     * Used only by createMealMarkDish to price a new meal-mark line from the menu.
     */
    @Autowired
    private MenudishespriceDao menudishespriceDao;

    /**
     * Creates one meal-mark line on an existing bill for the requested dish, attaches the
     * requested people to it and refreshes the bill. The line is assembled here and the overload
     * fills in its prices and member rows; only then is it inserted, so the stored line already
     * carries the summed member prices. Being transactional, the member inserts, the line insert
     * and the bill update commit or roll back together. The return value is 1 whenever no
     * exception is thrown.
     */
    @Override
    @Transactional
    public int mealMarkInit(MealMarkInitReq mealMarkInitReq) {

        // Each lookup is expected to find a row, because the results are dereferenced below
        // without null checks. An unknown bill id, employee number, table number or dish number
        // therefore ends in an exception that rolls the transaction back.
        Billlist billlist = billlistDao.get(mealMarkInitReq.getBillid());
        Userinfo userinfo = userinfoDao.getByEpno(mealMarkInitReq.getEpno());
        Table table = tableDao.getByTableno(mealMarkInitReq.getTableno());
        Dishes dishes = dishesDao.getByDishesNo(mealMarkInitReq.getDishesno());
        // One timestamp serves as both the status time and the send time, so the two fields match
        // exactly.
        Date sendTime = new Date();
        Billdetailedlist billdetailedlist = new Billdetailedlist();
        // The id comes from the price service before the insert. The member rows written by the
        // overload reference this same id, so it has to be set before that call.
        billdetailedlist.setBilldetailedid(billPriceService.getMaxBilldetailedid());
        billdetailedlist.setAcceptuser(userinfo.getEpid());
        billdetailedlist.setBillid(billlist.getBillid());
        billdetailedlist.setSourcebillid(billlist.getBillid());
        billdetailedlist.setOgnid(billlist.getOgnid());
        billdetailedlist.setSourcetableno(mealMarkInitReq.getTableno());
        billdetailedlist.setDishesid(dishes.getDishesid());
        billdetailedlist.setDnid(0);
        // Count 1 and discount 100 make the line a single unit. A discount of 100 is the value
        // operationdishes treats as carrying no single-item discount flag. The per-person prices
        // are added onto the line later.
        billdetailedlist.setCount(1D);
        billdetailedlist.setDetailstatustime(sendTime);
        billdetailedlist.setRemark("");
        billdetailedlist.setUseepid(userinfo.getEpid());
        billdetailedlist.setWaiterepid(userinfo.getEpid());
        billdetailedlist.setSendtime(sendTime);
        billdetailedlist.setDiscount(100D);
        billdetailedlist.setMenuid(mealMarkInitReq.getMenuid());
        billdetailedlist.setPackageflag(mealMarkInitReq.getPackflag());
        billdetailedlist.setRcid(dishes.getRcid());
        // The cost-department cache is keyed by a one-entry map from the table's blid to the dish
        // id. Map equality compares entries, so a freshly built map holding the same pair finds
        // the cached value. A missing or zero cached id falls back to getBaseCostDepartment.
        Map<Integer, Integer> costQueryMap = new HashedMap();
        costQueryMap.put(table.getBlid(), dishes.getDishesid());
        if (CacheServiceImpl.costMap.get(costQueryMap) != null
                && CacheServiceImpl.costMap.get(costQueryMap).intValue() != 0) {
            billdetailedlist.setCdid(CacheServiceImpl.costMap.get(costQueryMap).intValue());
        } else {
            billdetailedlist.setCdid(cacheServiceImpl.getBaseCostDepartment(table, dishes
                    .getDishesid(), dishes
                    .getRcid()));
        }

        billdetailedlist.setLengthtime(10);
        billdetailedlist.setOpenid("");
        billdetailedlist.setDishesno(dishes.getDishesno());
        // The name comes from the request, not from the dish row; createMealMarkDish uses the
        // dish's own name instead.
        billdetailedlist.setDishesname(mealMarkInitReq.getDishesname());

        // Must run before the insert. It sets mealmark to 1, adds the unpaid member prices onto
        // the line's price and pricea, and writes the member rows keyed by the line id set above.
        mealMarkInit(table, billdetailedlist, mealMarkInitReq.getMealMarkMemberReqs());


        billdetailedlistDao.insert(billdetailedlist);
        // A one-element list holding just the new line is handed to the bill recalculation
        // together with the table and the loaded bill. The returned bill object is what gets
        // written back.
        List<Billdetailedlist> billdetailedlists = new ArrayList<Billdetailedlist>() {{
            add(billdetailedlist);
        }};

        billlist = billPriceService.getBilllistNow(table, billlist, billdetailedlists, null, -1, 1);
        billlistDao.update(billlist);
        return 1;
    }

    /**
     * Turns member requests into BilldetailedMember rows for one detail line, stores them, and
     * adds their cost to the line. A request flagged as a special offer with a positive special
     * count is split into a special-price row and a regular-price row. Every row with a count
     * above 1 is then stored as that many single-person rows. The line's price and pricea grow by
     * the sum of price times count over unpaid rows (payflag 0), and that same price sum is
     * returned.
     */
    public double mealMarkInit(Table table, Billdetailedlist item, List<MealMarkMemberReq> mealMarkMemberReqs) {
        List<BilldetailedMember> billdetailedMembers = new ArrayList<>();

        // A local formatter per call, because SimpleDateFormat keeps internal state and is not
        // safe to share between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mealMarkMemberReqs.stream().forEach(i -> {
            BilldetailedMember billdetailedMember = new BilldetailedMember();
            billdetailedMember.setUuid(UUID.randomUUID().toString());
            billdetailedMember.setOgnid(item.getOgnid());
            billdetailedMember.setBilldetailedid(item.getBilldetailedid());
            billdetailedMember.setBillid(item.getBillid());
            billdetailedMember.setTableid(table.getTableid());
            billdetailedMember.setMealmarkid(i.getMealmarkid());
            billdetailedMember.setMembertype(i.getMembertype());
            billdetailedMember.setMembernum(i.getMembernum());
            billdetailedMember.setPrice(i.getPrice());
            billdetailedMember.setPricea(i.getPricea());
            billdetailedMember.setMemberprice(i.getMemberprice());
            billdetailedMember.setDiscount(i.getDiscount());
            billdetailedMember.setCtime(simpleDateFormat.format(new Date()));
            billdetailedMember.setMembername(i.getMembername());
            // A missing operator or authorizer id is stored as 0 rather than null.
            billdetailedMember.setEpid(i.getEpid() == null ? 0 : i.getEpid());
            billdetailedMember.setGrantepid(i.getGrantEpid() == null ? 0 : i.getGrantEpid());
            billdetailedMember.setReason(i.getReason());
            billdetailedMember.setPayflag(i.getPayflag());
            billdetailedMember.setFreeflag(i.getFreeflag());
            billdetailedMember.setDandiscountflag(i.getDandiscountflag());
            billdetailedMember.setMemberspecialoffer(i.getMemberspecialoffer());
            billdetailedMember.setIsback(i.getIsback());
            // Split case, taken when setSpecialprice left a positive isspecialoffernum because
            // only part of the group fits the remaining special-offer allowance. The row built
            // above is then not used. getSpecialbilldetailedMember builds the rows instead, and
            // they do not carry the free, single-discount, member-offer and return flags copied
            // above.
            if (i.getSpecialoffer() == 1 && i.getIsspecialoffernum() != null && i.getIsspecialoffernum() > 0) {
                List<BilldetailedMember> billdetailedMemberLists = getSpecialbilldetailedMember(table, i, item);
                billdetailedMembers.addAll(billdetailedMemberLists);
            } else {
                billdetailedMember.setSpecialoffer(i.getSpecialoffer());
                billdetailedMembers.add(billdetailedMember);
            }
        });

        // billdetailedMembers is never null here, since it is created above and not reassigned.
        // The size check just skips the DAO call when the request list was empty.
        if (billdetailedMembers != null && billdetailedMembers.size() > 0) {

            List<BilldetailedMember> billdetailedMemberList = new ArrayList<>();
            for (BilldetailedMember billdetailedMember : billdetailedMembers) {
                // A row with count 3 becomes three copies with count 1, each with its own UUID, so
                // that operationdishes can later change one person per row. Rows with a count of 1
                // or less, including negative counts from reductions, are stored unchanged.
                if (billdetailedMember.getMembernum() > 1) {

                    for (int i = 0; i < billdetailedMember.getMembernum(); i++) {
                        BilldetailedMember b = new BilldetailedMember();
                        BeanUtils.copyProperties(billdetailedMember, b);
                        b.setMembernum(1);
                        b.setUuid(UUID.randomUUID().toString());
                        billdetailedMemberList.add(b);
                    }

                } else {
                    billdetailedMemberList.add(billdetailedMember);
                }
            }
            billdetailedMemberDao.mealMarkInit(billdetailedMemberList);
        }

        // Totals are taken from the unexpanded list, which gives the same sum: three rows of 1 at
        // 88 or one row of 3 at 88 both add 264. Paid rows (payflag not 0) are left out. A fully
        // special-priced row adds its special price to price but its regular price to pricea,
        // because setSpecialprice copied the regular price into pricea.
        item.setPricea(ComputeUtil.add(item.getPricea(), billdetailedMembers.stream().filter(i -> i
                .getPayflag() ==
                0).mapToDouble(o -> ComputeUtil.mul(o.getPricea(), o.getMembernum())).sum()));
        item.setPrice(ComputeUtil.add(item.getPrice(), billdetailedMembers.stream().filter(i -> i
                .getPayflag() ==
                0).mapToDouble(o -> ComputeUtil.mul(o.getPrice(), o.getMembernum())).sum()));
        // Marks the line as a meal-mark line; operationdishes later finds such lines by this flag.
        item.setMealmark(1);
        // Only the price delta is returned, not the pricea delta. Negative-count rows make it
        // negative.
        return billdetailedMembers.stream().filter(i -> i.getPayflag() == 0).mapToDouble(o -> ComputeUtil.mul
                (o.getPrice(), o.getMembernum())).sum();
    }

    /**
     * Builds the rows for a partly special group. The first row holds isspecialoffernum people at
     * the request's price, which setSpecialprice set to the special price, and keeps the request's
     * specialoffer. The second row holds the rest at pricea, the regular price, with specialoffer
     * 0. Example: 5 people with 2 special places left, special price 48 and regular 88 give rows
     * of 2 at 48 and 3 at 88. They add 96 + 264 = 360 to the line price and 5 × 88 = 440 to
     * pricea.
     */
    List<BilldetailedMember> getSpecialbilldetailedMember(Table table, MealMarkMemberReq i, Billdetailedlist item) {
        List<BilldetailedMember> billdetailedMemberList = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // When called from mealMarkInit this check always passes, because the caller tests the
        // same condition. Without it, only the full-count regular row would be produced.
        if (i.getIsspecialoffernum() != null && i.getIsspecialoffernum() > 0) {
            BilldetailedMember billdetailedMember = new BilldetailedMember();
            billdetailedMember.setUuid(UUID.randomUUID().toString());
            billdetailedMember.setOgnid(item.getOgnid());
            billdetailedMember.setBilldetailedid(item.getBilldetailedid());
            billdetailedMember.setBillid(item.getBillid());
            billdetailedMember.setTableid(table.getTableid());
            billdetailedMember.setMealmarkid(i.getMealmarkid());
            billdetailedMember.setMembertype(i.getMembertype());
            billdetailedMember.setMembernum(i.getIsspecialoffernum());
            billdetailedMember.setPrice(i.getPrice());
            billdetailedMember.setPricea(i.getPricea());
            billdetailedMember.setMemberprice(i.getMemberprice());
            // Discount is set to 100 on both rows instead of being copied from the request.
            billdetailedMember.setDiscount(100D);
            billdetailedMember.setCtime(simpleDateFormat.format(new Date()));
            billdetailedMember.setMembername(i.getMembername());
            billdetailedMember.setEpid(i.getEpid() == null ? 0 : i.getEpid());
            billdetailedMember.setGrantepid(i.getGrantEpid() == null ? 0 : i.getGrantEpid());
            billdetailedMember.setReason(i.getReason());
            billdetailedMember.setPayflag(i.getPayflag());
            billdetailedMember.setSpecialoffer(i.getSpecialoffer());
            billdetailedMemberList.add(billdetailedMember);
        }

        BilldetailedMember billdetailedMember = new BilldetailedMember();
        billdetailedMember.setUuid(UUID.randomUUID().toString());
        billdetailedMember.setOgnid(item.getOgnid());
        billdetailedMember.setBilldetailedid(item.getBilldetailedid());
        billdetailedMember.setBillid(item.getBillid());
        billdetailedMember.setTableid(table.getTableid());
        billdetailedMember.setMealmarkid(i.getMealmarkid());
        billdetailedMember.setMembertype(i.getMembertype());
        // The remainder is positive when the count came from setSpecialprice, which sets
        // isspecialoffernum only when it is below the requested count.
        if (i.getIsspecialoffernum() != null && i.getIsspecialoffernum() > 0) {
            billdetailedMember.setMembernum(i.getMembernum() - i.getIsspecialoffernum());
        } else {
            billdetailedMember.setMembernum(i.getMembernum());
        }
        billdetailedMember.setSpecialoffer(0);
        // The remainder is charged at pricea in both price fields, so it carries no special-offer
        // amount.
        billdetailedMember.setPrice(i.getPricea());
        billdetailedMember.setPricea(i.getPricea());
        billdetailedMember.setMemberprice(i.getMemberprice());
        billdetailedMember.setDiscount(100D);
        billdetailedMember.setCtime(simpleDateFormat.format(new Date()));
        billdetailedMember.setMembername(i.getMembername());
        billdetailedMember.setEpid(i.getEpid() == null ? 0 : i.getEpid());
        billdetailedMember.setGrantepid(i.getGrantEpid() == null ? 0 : i.getGrantEpid());
        billdetailedMember.setReason(i.getReason());
        billdetailedMember.setPayflag(i.getPayflag());
        billdetailedMemberList.add(billdetailedMember);
        return billdetailedMemberList;
    }

    /**
     * Applies head-count changes to an existing meal-mark line: positive counts add people and
     * negative counts remove them. Each request is checked against the unpaid rows already on the
     * line, and additions are priced through setSpecialprice. Reductions are split so that
     * regular-price people are removed before special-price ones. All resulting requests are
     * applied at the end by mealMarkInit, which sets the line's new price and pricea on item in
     * memory; this method does not save item itself.
     */
    @Override
    public Map<String, Object> mealMarkChange(Table table, Billdetailedlist item, BuffetTableBillReq
            buffetTableBillReq, Billlist billlist) {
        Map<String, Object> resMap = new HashedMap();
        List<BilldetailedMember> billdetailedMembers = billdetailedMemberDao.getByBill(item);
        Userinfo epUser = userinfoDao.getByEpno(buffetTableBillReq.getEpno());
        Userinfo grantUser = userinfoDao.getByEpno(buffetTableBillReq.getGrantepno());
        // A missing operator or authorizer only records an error here, and the method goes on. It
        // returns early only if a reduction follows; otherwise the code is overwritten with 0 at
        // the end, so additions go through without either user.
        if (epUser == null) {
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {{
                put("Operatordoesnotexist", null);
            }});
        }
        if (grantUser == null) {
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {{
                put("Authorizeduserdoesnotexist", null);
            }});
        }

        List<MealMarkMemberReq> mealMarkMemberReqList = new ArrayList<>();
        for (MealMarkMemberReq mealMarkMemberReq : buffetTableBillReq.getBuffetpeoples()) {

            // Only additions are priced. setSpecialprice sets pricea to the regular price, and it
            // may switch price to a special price and set isspecialoffernum.
            if (mealMarkMemberReq.getMembernum() > 0) setSpecialprice(mealMarkMemberReq, billlist, item.getMenuid(),
                    item);

            // Overall check per member type: the unpaid count already on the line plus the
            // requested change must not go below zero. Example: 3 unpaid people of this type and a
            // request of -4 gives -1, which fails. Returning here skips the final mealMarkInit, so
            // no request in the list is applied, including earlier ones.
            if (billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && Objects.equals(i.getMembertype(), mealMarkMemberReq
                    .getMembertype())).mapToInt(z -> z.getMembernum()).sum() + mealMarkMemberReq
                    .getMembernum()
                    < 0) {
                log.info("人群({})数量不足以完成减人操作", mealMarkMemberReq.getMembername());
                resMap.put("code", "1");
                resMap.put("msg", new HashedMap() {{
                    put("Thenumberofpeople({0})isnotenoughtocompletethereductionoperation", new Object[]{mealMarkMemberReq.getMembername()});
                }});
                return resMap;
            }
            if (mealMarkMemberReq.getMembernum() < 0) {
                // A reduction requires both users and returns the error map set above when either
                // is missing. Their ids and the reason are stored on the negative rows.
                if (epUser == null || grantUser == null) return resMap;
                mealMarkMemberReq.setEpid(epUser.getEpid());
                mealMarkMemberReq.setGrantEpid(grantUser.getEpid());
                mealMarkMemberReq.setReason(buffetTableBillReq.getReason());
            }


            //减人逻辑
            if (mealMarkMemberReq.getMembernum() < 0) {
                // totalnum tracks, as a negative number, how many people still need removing.
                int totalnum = mealMarkMemberReq.getMembernum();
                //1.判断是否有不是特价的人群 Specialoffer
                if (billdetailedMembers.stream().filter(i -> i
                        .getPayflag() == 0 && i
                        .getSpecialoffer() == 0 && Objects.equals(i
                        .getMembertype(), mealMarkMemberReq
                        .getMembertype()))
                        .mapToInt(z -> z.getMembernum()).sum() + mealMarkMemberReq
                        .getMembernum()
                        >= 0) {
                    // There are enough regular-price people, so the whole reduction is taken from
                    // them as one negative request at the request's price, with pricea set equal
                    // to it.
                    mealMarkMemberReq.setSpecialoffer(0);
                    mealMarkMemberReq.setPricea(mealMarkMemberReq.getPrice());
                    mealMarkMemberReqList.add(mealMarkMemberReq);
                    continue;
                }

                // Otherwise the reduction also needs special-price people. Example: a request of
                // -5 with 2 regular and 4 special unpaid on the line. The 2 regular people are
                // removed by one request of -2, totalnum becomes -3, and the remaining 3 are
                // removed by a second request at the special price.
                int havenospecialnum = billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i
                        .getSpecialoffer() == 0 && Objects.equals(i
                        .getMembertype(), mealMarkMemberReq.getMembertype()))
                        .mapToInt(z -> z.getMembernum()).sum();

                int havespecialnum = billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i
                        .getSpecialoffer() == 1 && Objects.equals(i
                        .getMembertype(), mealMarkMemberReq.getMembertype()))
                        .mapToInt(z -> z.getMembernum()).sum();

                if (havenospecialnum > 0) {
                    totalnum += havenospecialnum;
                    mealMarkMemberReq.setMembernum(-havenospecialnum);
                    mealMarkMemberReq.setPricea(mealMarkMemberReq.getPrice());
                    mealMarkMemberReq.setSpecialoffer(0);
                    mealMarkMemberReqList.add(mealMarkMemberReq);
                }

                if (havespecialnum + havenospecialnum + totalnum < 0) {
                    log.info("人群({})数量不足以完成减人操作", mealMarkMemberReq.getMembername());
                    resMap.put("code", "1");
                    resMap.put("msg", new HashedMap() {{
                        put("Thenumberofpeople({0})isnotenoughtocompletethereductionoperation", new Object[]{mealMarkMemberReq.getMembername()});
                    }});
                    return resMap;
                }

                List<BilldetailedMember> billdetailedMemberList = billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i
                        .getSpecialoffer() == 1 && Objects.equals(i
                        .getMembertype(), mealMarkMemberReq.getMembertype())).collect(Collectors.toList());


                // No special-price rows of this type are left to take the remainder from, so the
                // reduction is refused.
                if (billdetailedMemberList.size() == 0) {
                    log.info("人群({})数量不足以完成减人操作", mealMarkMemberReq.getMembername());
                    resMap.put("code", "1");
                    resMap.put("msg", new HashedMap() {{
                        put("Thenumberofpeople({0})isnotenoughtocompletethereductionoperation", new Object[]{mealMarkMemberReq.getMembername()});
                    }});
                    return resMap;
                }
                // A new request object is needed because mealMarkMemberReq may already be in the
                // result list carrying the regular-price count. Changing it would alter that
                // entry.
                MealMarkMemberReq markMemberReq = new MealMarkMemberReq();
                setvaluetomarkMemberReq(mealMarkMemberReq, markMemberReq);
                markMemberReq.setPricea(mealMarkMemberReq.getPrice());
                markMemberReq.setMembernum(totalnum);
                // The price comes from the first special row found, so all removed special-price
                // people are valued at that one row's price. pricea is the request's own price.
                markMemberReq.setPrice(billdetailedMemberList.get(0).getPrice());
                markMemberReq.setSpecialoffer(1);
                mealMarkMemberReqList.add(markMemberReq);
                continue;
            }
            // Additions, already priced above, pass through unchanged.
            mealMarkMemberReqList.add(mealMarkMemberReq);
        }
        // All collected requests are written in one call, after every request has passed its
        // checks.
        mealMarkInit(table, item, mealMarkMemberReqList);
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resMap;
    }

    /**
     * Copies the request fields needed for a second reduction row. isspecialoffernum, discount and
     * the free, single-discount, member-offer and return flags are not copied and stay at the new
     * object's defaults.
     */
    void setvaluetomarkMemberReq(MealMarkMemberReq mealMarkMemberReq, MealMarkMemberReq markMemberReq) {
        markMemberReq.setPricea(mealMarkMemberReq.getPricea());
        markMemberReq.setPrice(mealMarkMemberReq.getPrice());
        markMemberReq.setSpecialoffer(mealMarkMemberReq.getSpecialoffer());
        markMemberReq.setMembernum(mealMarkMemberReq.getMembernum());
        markMemberReq.setEpid(mealMarkMemberReq.getEpid());
        markMemberReq.setGrantEpid(mealMarkMemberReq.getGrantEpid());
        markMemberReq.setMealmarkid(mealMarkMemberReq.getMealmarkid());
        markMemberReq.setMembername(mealMarkMemberReq.getMembername());
        markMemberReq.setMembertype(mealMarkMemberReq.getMembertype());
        markMemberReq.setReason(mealMarkMemberReq.getReason());
        markMemberReq.setPayflag(mealMarkMemberReq.getPayflag());
        markMemberReq.setMemberprice(mealMarkMemberReq.getMemberprice());

    }

    /**
     * Prices one addition request against the menu's special-offer entries. Entries are looked up
     * for the bill's member type and, only when that lookup returns null, for a null member type;
     * an empty non-null list gets no fallback. An entry matches when its crowdid equals the
     * request's member type and its dishesid equals the request's mealmarkid. Matches are applied
     * in list order, so a later match overwrites the price set by an earlier one.
     */
    void setSpecialprice(MealMarkMemberReq mealMarkMemberReq, Billlist billlist, int menuid, Billdetailedlist item) {
        List<Specialdishes> specialdishess = cacheService.getSpecialDishess(menuid, billlist.getMembertype());
        List<Specialdishes> specialdishesses = cacheService.getSpecialDishess(menuid, null);
        if (specialdishess == null) {
            specialdishess = new ArrayList<>();
            if (specialdishesses != null && specialdishesses.size() > 0) specialdishess.addAll(specialdishesses);
        }
        // The regular price is saved into pricea before price may be replaced, so regular-price
        // remainders and the pricea totals still use it.
        mealMarkMemberReq.setPricea(mealMarkMemberReq.getPrice());
        if (specialdishess != null && specialdishess.size() > 0) {
            List<Specialdishes> specialdishesList = specialdishess.stream().filter(i -> i
                    .getCrowdid().intValue() == mealMarkMemberReq.getMembertype() && Objects.equals(i
                    .getDishesid(), mealMarkMemberReq.getMealmarkid()))
                    .collect(Collectors.toList());
            if (specialdishesList != null && specialdishesList.size() > 0) {
                for (Specialdishes
                        specialdishes : specialdishesList) {
                    int limitnum = specialdishes.getLimitnum();
                    // A limitnum of 99 applies the special price to the whole request, with no
                    // check against the people already on the bill.
                    if (specialdishes.getLimitnum() == 99) {
                        mealMarkMemberReq.setPrice(specialdishes.getSpecialofferprice());
                        mealMarkMemberReq.setSpecialoffer(1);
                        continue;
                    }
                    // Looks up rows already on this bill for the member type; a null item passes 0
                    // as the detail id. The count of the first returned row is taken off the
                    // allowance.
                    List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao
                            .getByBilldetailedmemberForGroup
                                    (billlist
                                                    .getBillid(),
                                            item == null ? 0 : item
                                                    .getBilldetailedid(), mealMarkMemberReq
                                                    .getMembertype());
                    int extistnum = 0;
                    if (billdetailedMemberList != null && billdetailedMemberList.size() > 0) {
                        limitnum -= billdetailedMemberList.get(0).getMembernum();

                    }
                    // No places left: this entry is skipped and the request keeps its current
                    // price.
                    if (limitnum <= 0) continue;
                    // Example: limitnum 4 with 2 already used leaves 2. A request of 2 or fewer is
                    // priced fully at the special price. A request of 5 gets isspecialoffernum 2,
                    // and mealMarkInit later splits it into 2 special-price and 3 regular-price
                    // people.
                    if (limitnum >= mealMarkMemberReq.getMembernum()) {
                        mealMarkMemberReq.setPrice(specialdishes.getSpecialofferprice());
                        mealMarkMemberReq.setSpecialoffer(1);
                    } else {
                        mealMarkMemberReq.setSpecialoffer(1);
                        mealMarkMemberReq.setIsspecialoffernum(limitnum);
                        mealMarkMemberReq.setPrice(specialdishes.getSpecialofferprice());
                    }
                }
            }
        }
    }

    /**
     * Entry point for setting free or single-item discount state on meal-mark people at a table.
     * The result map starts as success. The table, an open bill on that table, the operator and
     * the authorizer are checked in that order, and the first failure returns code 1 with its
     * message key. After that, operationdishes edits the rows and may overwrite the code and
     * message.
     */
    public Map<String, Object> buffetmealmarkdishesedit(BuffetMealmarkdishesReq buffetMealmarkdishesReq) {
        Map<String, Object> resMap = new HashedMap();
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        Table table = tableDao.getByTableno(buffetMealmarkdishesReq.getTableno());
        if (table == null) {
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {{
                put("Tablenumberisinvalid", null);
            }});
            return resMap;
        }
        Billlist billlist = billlistDao.getByTableId(table.getTableid());
        if (billlist == null) {
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {{
                put("Thetablehasnotbeenopened", null);
            }});
            return resMap;
        }
        Userinfo userinfo = userinfoDao.getByEpno(buffetMealmarkdishesReq.getEpno());
        if (userinfo == null) {
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {{
                put("Operationemployeenumbererror", null);
            }});
            return resMap;
        }

        Userinfo grantuser = userinfoDao.getByEpno(buffetMealmarkdishesReq.getGrantepno());
        if (grantuser == null) {
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {{
                put("Authorizernumbererror", null);
            }});
            return resMap;
        }
        operationdishes(table, billlist, buffetMealmarkdishesReq, grantuser, resMap, userinfo);
        return resMap;
    }

    /**
     * Applies the operation chosen by operationstatus to the bill's per-person rows: 1 sets the
     * free flag, 0 clears it, and 2 applies the requested discount. One row is changed per pass of
     * the num loop and saved on its own with updatefordiscount. Rows with a positive count written
     * by mealMarkInit hold one person each, so num works as a head count there.
     */
    void operationdishes(Table table, Billlist billlist, BuffetMealmarkdishesReq
            buffetMealmarkdishesReq, Userinfo grantuser, Map<String, Object> resMap, Userinfo userinfo) {
        List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getByBillid(billlist.getBillid());
        if (buffetMealmarkdishesReq.getOperationstatus() == 1) {
            if (billdetailedMemberList != null && billdetailedMemberList.size() > 0) {
                // Candidates are rows that are not free, not returned and have a positive count,
                // and that match the member type, the special-offer flag and the current discount
                // olddiscount.
                billdetailedMemberList = billdetailedMemberList.stream().filter(i -> i
                        .getDiscount().equals(buffetMealmarkdishesReq.getOlddiscount())
                        && i.getFreeflag() == 0
                        && i.getMembertype() == buffetMealmarkdishesReq
                        .getCrowid() && i.getIsback() == 0 && i.getMembernum() > 0 && i
                        .getSpecialoffer() == buffetMealmarkdishesReq.getSpecialoffer()).collect(Collectors
                        .toList());
                // Each pass re-filters so that a row freed in the previous pass drops out, then
                // frees the first remaining one. Extra passes find nothing when num exceeds the
                // candidates. A freed row loses its discount and special-offer state and has its
                // price reset to pricea.
                if (buffetMealmarkdishesReq.getNum() > 0) {
                    for (int i = 0; i < buffetMealmarkdishesReq.getNum(); i++) {
                        billdetailedMemberList = billdetailedMemberList.stream().filter(o -> o
                                .getFreeflag() ==
                                0 && o.getMembertype() == buffetMealmarkdishesReq.getCrowid() && o
                                .getIsback() == 0 && o.getMembernum() > 0).collect
                                (Collectors.toList());
                        for (BilldetailedMember billdetailedMember : billdetailedMemberList) {
                            if (billdetailedMember.getFreeflag() == 1) continue;
                            billdetailedMember.setFreeflag(1);
                            billdetailedMember.setDiscount(100D);
                            billdetailedMember.setDandiscountflag(0);
                            billdetailedMember.setSpecialoffer(0);
                            billdetailedMember.setPrice(billdetailedMember.getPricea());
                            billdetailedMember.setGivereason(buffetMealmarkdishesReq.getReason());
                            billdetailedMember.setAcceptuser(grantuser.getEpid());
                            billdetailedMember.setFreetime(new Date());
                            billdetailedMember.setEpid(userinfo.getEpid());
                            billdetailedMember.setFullcutflag(0);
                            billdetailedMember.setMemberspecialoffer(0);
                            billdetailedMemberDao.updatefordiscount(billdetailedMember);
                            break;
                        }
                    }
                }

                // Success is reported even when no row matched the filter. The error below applies
                // only to a bill with no member rows at all.
                resMap.put("code", "0");
                resMap.put("msg", new HashedMap() {{
                    put("Successfuloperation!", null);
                }});
            } else {
                resMap.put("code", "1");
                resMap.put("msg", new HashedMap() {{
                    put("Thetabledoesnotsatisfythegiftconditions", null);
                }});
            }

        }

        if (buffetMealmarkdishesReq.getOperationstatus() == 0) {

            if (billdetailedMemberList != null && billdetailedMemberList.size() > 0) {
                // Candidates for clearing are free rows that match the type and special-offer
                // flag; the discount is not checked here.
                billdetailedMemberList = billdetailedMemberList.stream().filter(i -> i
                        .getFreeflag() ==
                        1 && i
                        .getMembertype() == buffetMealmarkdishesReq
                        .getCrowid() && i.getIsback() == 0 && i.getMembernum() > 0 && i
                        .getSpecialoffer() == buffetMealmarkdishesReq.getSpecialoffer()).collect(Collectors
                        .toList());

                if (billdetailedMemberList.size() > 0) {
                    // The list is not re-filtered. Instead, rows cleared in an earlier pass are
                    // skipped by the freeflag test, so each pass changes one row. Price is left as
                    // it is, which for rows freed by status 1 is pricea.
                    for (int i = 0; i < buffetMealmarkdishesReq.getNum(); i++) {
                        for (BilldetailedMember billdetailedMember : billdetailedMemberList) {
                            if (billdetailedMember.getFreeflag() == 0) continue;
                            billdetailedMember.setFreeflag(0);
                            billdetailedMember.setDiscount(100D);
                            billdetailedMember.setDandiscountflag(0);
                            billdetailedMember.setSpecialoffer(0);
                            billdetailedMember.setAcceptuser(grantuser.getEpid());
                            billdetailedMember.setEpid(userinfo.getEpid());
                            billdetailedMember.setFullcutflag(0);
                            billdetailedMember.setMemberspecialoffer(0);
                            billdetailedMemberDao.updatefordiscount(billdetailedMember);
                            break;
                        }
                    }

                }

                resMap.put("code", "0");
                resMap.put("msg", new HashedMap() {{
                    put("Successfuloperation!", null);
                }});

            } else {
                resMap.put("code", "1");
                resMap.put("msg", new HashedMap() {{
                    put("Thereisnocancellationofgiftdishatthetable.", null);
                }});
            }
        }

        // For status 2, a bill with no member rows at all keeps the success message set by the
        // caller.
        if (buffetMealmarkdishesReq.getOperationstatus() == 2 && billdetailedMemberList != null
                && billdetailedMemberList.size() > 0) {

            billdetailedMemberList = billdetailedMemberList.stream().filter(i -> i
                    .getDiscount()
                    .equals
                            (buffetMealmarkdishesReq
                                    .getOlddiscount()) && i.getFreeflag() == 0 && i
                    .getMembertype() ==
                    buffetMealmarkdishesReq.getCrowid() && i.getIsback() == 0 && i.getMembernum() > 0 && i
                    .getSpecialoffer() == buffetMealmarkdishesReq.getSpecialoffer()).collect(Collectors
                    .toList());

            if (billdetailedMemberList.size() > 0) {
                // Each pass re-filters to non-free rows and sets the new discount on the first one
                // not already at it. A discount of 100 clears dandiscountflag and any other value
                // sets it, and price goes back to pricea.
                if (buffetMealmarkdishesReq.getNum() > 0) {
                    for (int i = 0; i < buffetMealmarkdishesReq.getNum(); i++) {
                        billdetailedMemberList = billdetailedMemberList.stream().filter(d -> d
                                .getFreeflag() == 0 && d
                                .getMembertype() ==
                                buffetMealmarkdishesReq.getCrowid() && d
                                .getIsback() == 0 && d.getMembernum() > 0).collect(Collectors.toList());

                        for (BilldetailedMember billdetailedMember : billdetailedMemberList) {
                            if (billdetailedMember.getDiscount().equals(buffetMealmarkdishesReq.getDiscount()))
                                continue;
                            billdetailedMember.setFreeflag(0);
                            billdetailedMember.setDiscount(buffetMealmarkdishesReq.getDiscount());
                            if (Objects.equals(billdetailedMember.getDiscount(), 100D)) {
                                billdetailedMember.setDandiscountflag(0);
                            } else {
                                billdetailedMember.setDandiscountflag(1);
                            }
                            billdetailedMember.setSpecialoffer(0);
                            billdetailedMember.setPrice(billdetailedMember.getPricea());
                            billdetailedMember.setAcceptuser(grantuser.getEpid());
                            billdetailedMember.setEpid(userinfo.getEpid());
                            billdetailedMember.setFullcutflag(0);
                            billdetailedMember.setGivereason(buffetMealmarkdishesReq.getReason());
                            billdetailedMember.setMemberspecialoffer(0);
                            billdetailedMember.setFreetime(new Date());
                            billdetailedMemberDao.updatefordiscount(billdetailedMember);
                            break;
                        }
                    }
                    // When num is below the size of the last filtered list, rows still at
                    // olddiscount with dandiscountflag 1 are reset to discount 100 with the flag
                    // cleared. This is done at most (re-filtered count minus num) times, one row
                    // per pass.
                    if (buffetMealmarkdishesReq.getNum() < billdetailedMemberList.size()) {
                        billdetailedMemberList = billdetailedMemberList.stream().filter(i -> i
                                .getDiscount()
                                .equals
                                        (buffetMealmarkdishesReq
                                                .getOlddiscount()) && i.getFreeflag() == 0 && i
                                .getMembertype() ==
                                buffetMealmarkdishesReq.getCrowid() && i.getIsback() == 0 && i.getMembernum() > 0
                                && i
                                .getSpecialoffer() == buffetMealmarkdishesReq.getSpecialoffer()).collect(Collectors
                                .toList());
                        for (int i = 0; i < billdetailedMemberList.size() - buffetMealmarkdishesReq.getNum(); i++) {
                            for (BilldetailedMember b : billdetailedMemberList) {
                                if (!Objects.equals(b.getDiscount(), Double.valueOf(buffetMealmarkdishesReq
                                        .getOlddiscount())) || b
                                        .getDandiscountflag() != 1) continue;
                                b.setDiscount(100D);
                                b.setDandiscountflag(0);
                                b.setGivereason("");
                                b.setFreetime(new Date());
                                billdetailedMemberDao.updatefordiscount(b);
                                break;
                            }
                        }
                    }
                }

                resMap.put("code", "0");
                resMap.put("msg", new HashedMap() {{
                    put("Successfuloperation!", null);
                }});
            } else {
                resMap.put("code", "1");
                resMap.put("msg", new HashedMap() {{
                    put("Thetabledoesnotsatisfythesingleitemdiscountcondition", null);
                }});
            }
        }

        // Recalculation uses all lines of the bill and runs for every status, even after an error
        // message was set. Nothing is recalculated when no line is flagged mealmark 1. The first
        // meal-mark line is passed to conculatePackWeightPrice after the bill is saved.
        List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
        List<Billdetailedlist> mealMarkLines = billdetailedlists.stream().filter(i -> i.getMealmark() == 1)
                .collect(Collectors.toList());
        if (mealMarkLines.isEmpty()) return;
        Billdetailedlist billdetailedlist = mealMarkLines.get(0);
        billlist = billPriceService.getBilllistNow(table, billlist, billdetailedlists, null, -1, 1);
        billlistDao.update(billlist);
        billPriceService.conculatePackWeightPrice(billdetailedlist);
    }

    /**
     * 切换套味时创建新的套味菜明细(不入库，由调用方插入)，价格取当前菜谱中该套味菜的价格
     */
    @Override
    public Billdetailedlist createMealMarkDish(Billlist billlist, Userinfo userinfo, Table table, Dishes newMealMarkDish, Date datetime, Integer menuid) {
        // Fields mirror the line built in mealMarkInit. The table number and name come from the
        // table and dish here instead of a request, and the passed datetime is used for both
        // times.
        Billdetailedlist billdetailedlist = new Billdetailedlist();
        billdetailedlist.setBilldetailedid(billPriceService.getMaxBilldetailedid());
        billdetailedlist.setAcceptuser(userinfo.getEpid());
        billdetailedlist.setBillid(billlist.getBillid());
        billdetailedlist.setSourcebillid(billlist.getBillid());
        billdetailedlist.setOgnid(billlist.getOgnid());
        billdetailedlist.setSourcetableno(table.getTableno());
        billdetailedlist.setDishesid(newMealMarkDish.getDishesid());
        billdetailedlist.setDnid(0);
        billdetailedlist.setCount(1D);
        billdetailedlist.setDetailstatustime(datetime);
        billdetailedlist.setRemark("");
        billdetailedlist.setUseepid(userinfo.getEpid());
        billdetailedlist.setWaiterepid(userinfo.getEpid());
        billdetailedlist.setSendtime(datetime);
        billdetailedlist.setDiscount(100D);
        billdetailedlist.setMenuid(menuid);
        // packageflag is 1 only when the dish's mealmarkflag is 1; otherwise it is 0.
        billdetailedlist.setPackageflag(newMealMarkDish.getMealmarkflag() == 1 ? 1 : 0);
        billdetailedlist.setRcid(newMealMarkDish.getRcid());
        Map<Integer, Integer> costQueryMap = new HashedMap();
        costQueryMap.put(table.getBlid(), newMealMarkDish.getDishesid());
        // Same cost-department lookup as in mealMarkInit: the cached id when it is present and
        // non-zero, otherwise the base cost department.
        if (CacheServiceImpl.costMap.get(costQueryMap) != null
                && CacheServiceImpl.costMap.get(costQueryMap).intValue() != 0) {
            billdetailedlist.setCdid(CacheServiceImpl.costMap.get(costQueryMap).intValue());
        } else {
            billdetailedlist.setCdid(cacheServiceImpl.getBaseCostDepartment(table, newMealMarkDish
                    .getDishesid(), newMealMarkDish
                    .getRcid()));
        }
        billdetailedlist.setLengthtime(10);
        billdetailedlist.setOpenid("");
        billdetailedlist.setDishesno(newMealMarkDish.getDishesno());
        billdetailedlist.setDishesname(newMealMarkDish.getDishesname());
        // 套味菜价格取菜谱价格，菜谱中没有该菜时为0
        Map<String, Object> mdpMap = new HashMap<>();
        mdpMap.put("menuid", menuid);
        mdpMap.put("dishesid", newMealMarkDish.getDishesid());
        // Uses the same dnid value 0 that the line carries, so the price read matches the line's
        // dnid.
        mdpMap.put("dnid", 0);
        Menudishesprice menudishesprice = menudishespriceDao.getByMenuidDishesid(mdpMap);
        // A menu row with a null price is treated like a missing row and also gives 0.
        double price = menudishesprice == null || menudishesprice.getPrice() == null ? 0D : menudishesprice.getPrice();
        billdetailedlist.setPrice(price);
        billdetailedlist.setPricea(price);
        // Unlike mealMarkInit, no member rows are created here; price and pricea are just the menu
        // price.
        billdetailedlist.setMealmark(1);
        return billdetailedlist;
    }

}
