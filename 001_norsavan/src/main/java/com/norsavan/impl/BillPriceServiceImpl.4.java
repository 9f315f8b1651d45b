package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Specialdishes;
import com.norsavan.model.Table;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BillPriceServiceImpl implements BillPriceService {

    private Logger logger= LoggerFactory.getLogger(BillPriceServiceImpl.class);

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private BilllistService billlistService;
    @Autowired
    private DiscountschemeDao discountschemeDao;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;


    @Override
    public Billlist getBilllistNow(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, Integer member, Integer dsid,int type) {
        // Fixed defaults: memberGrade "000" skips both the non-member special clearing and the
        // online-member special split. The buffet branch still resets member specials to the
        // original price. A null expandId still runs item discount control.
        BillPriceBean billPriceBean = getBillPay(table, billlist, billdetailedlists, member, dsid, type, 0,null,0,0,"000",0.0, 0, null, null, 0.0, null);
        if(dsid!=null&&dsid==-1){
            billlist.setDsid(0);
            billlist.setDstype(0);
            billlist.setMemberpricetype(0);
        }
        billlist.setNoconsume(0.0);
        billlist.setChangeamount(0.0);
        billlist.setPercentchangeamount(billPriceBean.getPercentChangeSale());
        billlist.setPrintflag(0);
        billlist.setRecoveuserid(0);
        billlist.setServiceamount(billPriceBean.getServicePrice());
        billlist.setTeaamount(billPriceBean.getTeaPrice());
        billlist.setPricediff(billPriceBean.getPriceDiff());
        billlist.setDiscountamount(billPriceBean.getDiscountSale());
        billlist.setConsume(billPriceBean.getConsume());
        billlist.setTotalconsume(billPriceBean.getTotalConsume());
        billlist.setFreeAmount(billPriceBean.getFreeaSale());
        billlist.setDandiscountamount(billPriceBean.getSingleDiscountSale());
        // nodisamount takes the same value as consume.
        billlist.setNodisamount(billPriceBean.getConsume());
        billlist.setSpecialoffer(billPriceBean.getSpecialSale());
        billlist.setPacking(billPriceBean.getPacking());
        return billlist;
    }

    @Override
    public BillPriceBean getBillPay(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, Integer member, Integer dsid, int type, int dsType, List<String> cpqList,int memberpricetype,int wxPreFlag,String memberGrade,double reserveBalance,int memberconsumeflag, String expandId,List<String> expandDish, double expandDiscount, List<BilldetailedMember> billdetailedMembers) {
        logger.info("---------------------桌台("+table.getTableno()+")金额计算开始---------------------");

        //菜品拆分
        if(wxPreFlag==0) {
            List<Billdetailedlist> byFreeDishes = new ArrayList<>();
            byFreeDishes = billdetailedlists.stream().filter(i -> (i.getByDishesNo() != null && !i.getByDishesNo().equals(""))).collect(Collectors.toList());
            if (byFreeDishes != null && byFreeDishes.size() > 0) {
                billdetailedlists = billlistService.splitBillDetailedList(billdetailedlists, type);
                //把菜品所属关系查出来 菜品所属关系 通过购买的一定有组的概念
                if (type == 1) {
                    List<Billdetailedlist> buyFreeList = billdetailedlistDao.getByBillid(billlist.getBillid());
                    billdetailedlists.clear();
                    billdetailedlists.addAll(buyFreeList);
                }
            }
        }

        if(billdetailedlists!=null&&billdetailedlists.size()!=0){
            // An empty grade or "0" is a non-member. Only rows that are special and carry a
            // special grade go back to pricea.
            if(StringUtils.isEmpty(memberGrade)||memberGrade.equals("0")){//非会员订单需要抹去会员价
                //特价标识清除
                billdetailedlists.stream().filter(i -> (i.getSpecialOffer() == 1&& !StringUtils.isEmpty(i.getSpecialGrade())))
                        .forEach(o -> {
                            o.setSpecialOffer(0);
                            o.setSpecialGrade("");
                            o.setPrice(o.getPricea());//特价原始价格为会员价，才需要
                        });
            }
            else if(!memberGrade.equals("000")){
                //这里的memberGrade不是000时，是线上会员，特价菜通过会员等级判断
                List<Specialdishes> specialdishess = cacheService.getSpecialDishess(billdetailedlists.get(0).getMenuid(), memberGrade);
                if(specialdishess!=null&&specialdishess.size()!=0){
                    List<Billdetailedlist> billdetailedlists_special = new ArrayList<>();
                    billdetailedlists_special = billdetailedlistsspecialDishesSplit(billdetailedlists, specialdishess, memberGrade, type);
                    if (billdetailedlists_special != null) {
                        // The list is refilled in place, so a caller holding the same list object
                        // sees the split rows.
                        billdetailedlists.clear();
                        billdetailedlists.addAll(billdetailedlists_special);
                    }
                }
            }



            //自助餐菜品拆分
            if(billlist.getMealmarkflag()==1) {
                if(billdetailedMembers==null) {
                    billdetailedMembers = getMealMember(billlist, billdetailedlists);
                }
                //没有会员信息的情况下，特价菜全算原价
                if(StringUtils.isEmpty(memberGrade)||memberGrade.equals("0")||memberGrade.equals("000")){
                    billdetailedMembers.stream()
                            .filter(i->i.getPayflag()==0&&i.getSpecialoffer()==1&&i.getMemberspecialoffer()==1)
                            .forEach(o->{
                                o.setPrice(o.getPricea());
                                o.setSpecialoffer(0);//重置特价标识
                                o.setMemberspecialoffer(0);//在buspepolelist非特价人数为会员人数-预备的特价人数
                            });
                }else{
                    //拆分会员特价信息
                    List<BilldetailedMember> memberLists = new ArrayList<>();
                    List<Specialdishes> specialdishess = cacheService.getSpecialDishess(billdetailedlists.get(0).getMenuid(), memberGrade);
                    memberLists = billdetailedMemberSpecialSplit(billdetailedMembers, specialdishess, memberGrade, type);
                    if (memberLists != null) {
                        billdetailedMembers.clear();
                        billdetailedMembers.addAll(memberLists);
                    }
                }
            }
        }
        //品项控金
        if(!StringUtils.equals(expandId,"history")) {
            expandDiscountControl(table, billlist, billdetailedlists, expandId, expandDish, expandDiscount);
        }

        if(wxPreFlag==0) {
            //重置菜品清除特价标记
            billdetailedlists.stream()
                    .filter(i->i.getSpecialOffer()==2)
                    .forEach(o->o.setSpecialOffer(0));


            if (cpqList != null && cpqList.size() != 0) {
                List<Billdetailedlist> billdetailedlists_cpqs = new ArrayList<>();
                //线上重新计算餐标价格
                billdetailedlists_cpqs = cpqConculate(cpqList, billlist.getBillid(), billdetailedlists, type);
                billdetailedlists.clear();
                billdetailedlists.addAll(billdetailedlists_cpqs);
            }
        }
        else
        {
            logger.info("微信点菜进行模拟预结----->桌台号:"+table.getTableno());
        }

        //自助餐人数需要去掉小于0的可能性，防止退回占位信息进入
        if(!Utils.isListNull(billdetailedMembers)){
            // Returned rows and negative headcounts are removed before pricing, so they never
            // reach the totals.
            checkBuffetPeoples(billdetailedMembers);
        }

        //计算所有的价格信息
        BillPriceBean billPriceBean = getBillDetailedPrices(billlist, billdetailedlists,billdetailedMembers);
        // After this line dsid is never null.
        dsid = dsid == null ? 0 : dsid.intValue();//非空判断
        double serviceAmount = 0;
        double teaAmount = ComputeUtil.mul(billlist.getTea(), billlist.getMember());
        if (wxPreFlag==0&&billlist.getSource()!=3&&billlist.getSource()!=2&&billlist.getServiceflag()==1) {
            // The service charge is read back later from billlist.getServiceamount(), not from
            // serviceAmount.
            conculateServiceAmount(billlist, billdetailedlists, serviceAmount);
        }
        if (wxPreFlag==1||billlist.getSource() == 3||billlist.getSource()==2) {
            billlist.setServiceamount(0.00);//微信不收服务费
        }
        // A member of -1 or null means the caller sent no headcount. The Integer is unboxed, so
        // values are compared, not references.
        if (member != null && member != -1 && member != billlist.getMember()&&billlist.getTeaflag()!=0) {//修改了消费人数，茶位费按照新的价格计算，-1，PC加菜等不会传入人数，
            teaAmount = ComputeUtil.mul(member, billlist.getTea());
        }
        if(billlist.getMealmarkflag()==0&&(billlist.getChoosepayment()==0||billlist.getFatherbillid()==0)) {
            // Headcount is the ceiling of the summed counts of rows marked for statistics, not
            // returned and with involveid 0. Example: counts 1.5 and 2 give 3.5, rounded up to 4.
            int memberByDetail = (int) Math.ceil(billdetailedlists.stream()
                    .filter(o -> o.getIsstatisticspepoledishes()==1&&o.getBackflag()==0&&o.getInvolveid()==0)//添加后厨统计标记才参与，且有效数据
                    .mapToDouble(Billdetailedlist::getCount)
                    .sum());
            //修正人数
            if (memberByDetail != billlist.getMember()) {
                // A sum of 0 falls back to setmember rather than leaving the stored headcount.
                if (memberByDetail != 0) {
                    billlist.setMember(memberByDetail);
                }else {
                    billlist.setMember(billlist.getSetmember());
                }
                //重新计算茶位费
                if (billlist.getTeaflag() != 0) {
                    teaAmount = ComputeUtil.mul(billlist.getMember(), billlist.getTea());
                }
            }
        }


        /**
         *计算折扣方案应收
         */
        logger.info("---------------------桌台({})金额计算应收,折扣方案id({})---------------------",table.getTableno(),dsid);
        if (dsid == null || dsid == 0) {
            logger.info("没有新的折扣方案传入，执行历史订单折扣方案，优惠金额详情[{}]", JSON.toJSONString(billPriceBean));
            billPriceBean = getNoCounsumeByBilllist(billlist, billPriceBean, teaAmount, dsType, dsid);
        }
        else {
            //重置菜品清除立减价格，若菜品1选择满减方案，菜品2由立减方案改为满减方案，会出现菜品2仍按立减计算，这里修改恢复正常价格
            billdetailedlists.stream()
                    .filter(i->i.getDandiscountflag()==0)
                    .forEach(o->{
                        o.setDiscount(100.00);
                        o.setFullcutflag(0);
                        if(o.getSpecialOffer()==0) {
                            o.setPrice(o.getPricea());
                        }
                    });
            //重置自助会员计算的price/discount/fullcutflag
            //注意特价情况会员price为原价,需要有特价等级处理后
            if (!Utils.isListNull(billdetailedMembers)) {
                // Special, single-discount and free member rows keep their price and discount.
                billdetailedMembers.stream()
                        .filter(i -> i.getSpecialoffer() == 0 && i.getDandiscountflag()==0 &&i.getFreeflag()==0)
                        .forEach(o -> {
                            o.setDiscount(100.00);
                            o.setPrice(o.getPricea());
                            o.setFullcutflag(0);
                        });
            }

            // dsid -1 is the electronic voucher path: earlier discounts are cleared and recomputed
            // from the bill only.
            if(dsid==-1){//电子券折扣
                //清除优惠金额，重新计算电子券折扣
                billPriceBean.setPriceDiff(0.00);
                billPriceBean.setDiscountSale(0.00);
                billPriceBean.setLackamount(0.00);
                billPriceBean = getNoCounsumeByBilllist(billlist, billPriceBean, teaAmount, dsType, dsid);
            }
            else{
                //清除优惠金额，重新计算
                billPriceBean.setPriceDiff(0.00);
                billPriceBean.setDiscountSale(0.00);
                billPriceBean.setLackamount(0.00);
                //仅api
                if(dsType == 1 || dsType == 0 || dsType == 3){
                    Map<String, Double> pricediffMap = new HashMap<>();
                    Discountscheme discountscheme=discountschemeDao.get(dsid);
                    // Member price differences apply only for dsType 3 with a scheme memberflag of
                    // 1 and memberpricetype 0, 1 or 3.
                    if(dsType == 3 && Objects.equals(discountscheme.getMemberflag(), 1)) {
                        if (memberpricetype == 0 || memberpricetype == 1 ||memberpricetype == 3) {//自会员点餐或自放弃优惠，付款时会员数为0，memberflag是该菜品是否参与会员价
                            pricediffMap = getMemberPrice(billdetailedlists, type);
                            billPriceBean.setPriceDiff(pricediffMap.get("pricediff"));
                            if(billlist.getMealmarkflag()==1)
                            {
                                //算出此时的自助会员价
                                double mealMarkMemberPrice = getMemberPriceForMealMark(billdetailedlists, billdetailedMembers, type);
                                billPriceBean.setPriceDiff(ComputeUtil.add(billPriceBean.getPriceDiff(),mealMarkMemberPrice));
                            }
                        }
                    }

                    //计算应收
                    Map<String, Double> getDiscountAmountMap = new HashMap<>();
                    getDiscountAmountMap = getBillDiscountAmount(dsid, billlist, billdetailedlists, type, memberpricetype, billdetailedMembers);
                    //优惠金额
                    billPriceBean.setDiscountSale(getDiscountAmountMap.get("discountAmount"));
                    // Prepaid balance is too low. dishesPartMemberSale writes its results into
                    // billlist, and they are copied back from there.
                    if(discountscheme.getDstype()==3&&memberpricetype==3 ) {//预存不足
                        //pc的话，三种等级需要拆分，预存不足的处理
                        logger.info("桌台({}),订单({})会员预存不足，享受部分菜品会员优惠(会员优惠从安排规则：按菜品的会员优惠金额由大到小排序，依次相加直达到“储值余额”的临界点时，前面的菜品执行会员优惠，后面的菜品按原价计算),客户预存余额({})",table.getTableno(), billlist.getBillno(),reserveBalance);
                        dishesPartMemberSale(table, billlist, reserveBalance, billdetailedlists, billdetailedMembers, type);
                        billPriceBean.setPriceDiff(billlist.getPricediff());
                        billPriceBean.setDiscountSale(billlist.getDiscountamount());
                    }
                }else{
                    //仅券
                    //计算应收
                    Map<String, Object> fullcutMap = getBillMarketingAmount(dsid, billlist, billdetailedlists,type,billdetailedMembers);

                    //优惠金额
                    billPriceBean.setDiscountSale(Double.parseDouble(fullcutMap.get("fullcutamount").toString()));
                    //优惠金额
                    billPriceBean.setLackamount(Double.parseDouble(fullcutMap.get("lackamount").toString()));
                }
                billPriceBean = getNoCounsumeByBilllist(billlist, billPriceBean, teaAmount, dsType, dsid);
            }

        }
        billPriceBean.setTeaPrice(teaAmount);
        billPriceBean.setServicePrice(billlist.getServiceamount());
        // Total is consume + tea + service. Example: 100 + 6 + 10 = 116.
        billPriceBean.setConsumeTotal(ComputeUtil.add(billPriceBean.getConsume(),billPriceBean.getTeaPrice()));
        billPriceBean.setConsumeTotal(ComputeUtil.add(billPriceBean.getConsumeTotal(),billPriceBean.getServicePrice()));
        //三方锅底补差价
        thirdPartPrice(table, billdetailedlists, billPriceBean);
        //特殊会员逻辑，微信充值，消费转入，不享受免单券类，优惠，赠送
        if(memberconsumeflag==1){
            memberConsumePrice(table,billdetailedlists,billPriceBean);
        }
        //终端计算计算外带
        if(type==1) {

            //自助点餐重制的时候，将所有重制品项的非称重折扣设置为100%
            if(dsid==-1){
                // Only package items left at 100% discount lose their weight discount.
                billdetailedlists.stream().filter(i->i.getPackageitemid()!=0&&i.getDiscount()==100.00)
                        .forEach(j->j.setWeightpricediscount(0.00));//去除称重折扣，会员数币种会失效
                //清除折扣后，重置自助会员表disoount/price/fullcutflag
                if(billlist.getMealmarkflag()==1){
                    billdetailedMemberDao.discountReset(billlist.getBillid());
                }
            }
            else {
               if(billlist.getMealmarkflag()==1){
                    //更新会员预点表的价格信息，保存时没有重制，只重制了billdetailetlist的部分，这里重制
                   billdetailedMembers.stream().forEach(mealItem -> {
                       billdetailedMemberDao.update(mealItem);
                   });
               }
            }

            Billdetailedlist billdetailedlist_buffet = new Billdetailedlist();
            if(billlist.getMealmarkflag()==1){
                //更新自助餐主品项
                billdetailedlist_buffet = billdetailedlists.stream().filter(i->i.getMealmark()==1).collect(Collectors.toList()).get(0);
                //防止结算推送（billdetailedlist_buffet.pricea=0）,会被重置为0,
                if (billdetailedlist_buffet.getPricea()!= 0) {
                    // Buffet main item price is the sum over unpaid member rows of price ×
                    // headcount × discount/100, with free rows counting 0. Example: price 50, 2
                    // people, discount 90 gives 100 − 100 × 0.10 = 90.
                    billdetailedlist_buffet.setPrice(billdetailedMembers.stream()
                            .filter(i -> (i.getPayflag() == 0))//未付款的用餐人数，（同步到自助餐主品项）
                            .mapToDouble(o ->
                                    (o.getFreeflag() == 1 ? 0
                                            : ComputeUtil.sub(ComputeUtil.mul( o.getPrice(),o.getMembernum()),
                                            ComputeUtil.mul(ComputeUtil.mul( o.getPrice(),o.getMembernum()), ComputeUtil.sub(100, o.getDiscount()) / 100)))
                            )
                            .sum()
                    );
                }
            }
            // Every row is persisted, including rows changed by the splits and resets above.
            billdetailedlists.forEach(o->{
                billdetailedlistDao.update(o);
            });

            //toc称度折扣后的外带品项
            if(billlist.getMealmarkflag()==1&&billdetailedlist_buffet!=null&&billdetailedlist_buffet.getPackageflag()==1){
                conculatePackWeightPrice(billdetailedlist_buffet);
            }

        }
        logger.info("---------------------桌台("+table.getTableno()+")金额计算结束---------------------");
        return billPriceBean;
    }

    /**
     * 自助点餐人数检查
     * @param billdetailedMembers
     */
    private void checkBuffetPeoples(List<BilldetailedMember> billdetailedMembers) {
        //remove退款品项，memberNum<0,错误退款记录
        billdetailedMembers.removeAll(billdetailedMembers.stream()
                .filter(i->i.getIsback()==1||i.getMembernum()<0)
                .collect(Collectors.toList()));
    }

    /**
     * Splits a buffet member request against the special dishes that match its membertype (crowd)
     * and mealmarkid (dish). Returns an empty list, not the request, when no special dish is found
     * or none matches.
     */
    List<BilldetailedMember> setSpecialpriceforMemberprice(List<BilldetailedMember> memberLists, BilldetailedMember mealMarkMemberReq, Billlist billlist, int menuid, Billdetailedlist item, String memberGrade) {
        List<BilldetailedMember> newbilldetailedMemberList=new ArrayList<>();
        List<Specialdishes> specialdishess = cacheService.getSpecialDishess(menuid, memberGrade);
        if(specialdishess!=null&&specialdishess.size()>0){
            List<Specialdishes> specialdishesList = specialdishess.stream().filter(i -> i.getCrowdid() == mealMarkMemberReq.getMembertype() && i.getDishesid() == mealMarkMemberReq.getMealmarkid()).collect(Collectors.toList());
            logger.info("特价菜数量" + specialdishesList.size() + "============会员等级：" + memberGrade);
            if(specialdishesList!=null&&specialdishesList.size()>0) {
                for(Specialdishes specialdishes:specialdishesList){
                    int limitnum= specialdishes.getLimitnum();
                    int extistnum = 0;
                    // A limit of 99 means unlimited: the whole request takes the special price and
                    // skips the quota check.
                    if(specialdishes.getLimitnum()==99){//99为不限份数
                        mealMarkMemberReq.setPrice(specialdishes.getSpecialofferprice());
                        mealMarkMemberReq.setSpecialoffer(1);
                        mealMarkMemberReq.setMemberspecialoffer(1);
                        newbilldetailedMemberList.add(mealMarkMemberReq);
                        continue;
                    }
                    //获取集合
                    List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao
                            .getspecialmembernum(billlist.getBillid(), item.getBilldetailedid(),mealMarkMemberReq.getMembertype());
                    for(BilldetailedMember member:billdetailedMemberList){
                        extistnum+=member.getMembernum();
                    }

                    //已经拆分的特价数量
                    if(memberLists!=null&&memberLists.size()>0){
                        // Special rows already split in this pass are added to the count, except
                        // those whose uuid was already counted from the database, so no row is
                        // counted twice.
                        for (BilldetailedMember member : memberLists) {
                            String uuid = member.getUuid();
                            boolean notExcluded = true;  // 标志位，默认为 true，表示当前 member 不属于被排除的情况

                            for (BilldetailedMember m : billdetailedMemberList) {
                                if (Objects.equals(uuid, m.getUuid())) {
                                    notExcluded = false;  // 如果找到匹配的 uuid，则设置标志位为 false
                                }
                            }

                            if (notExcluded) {
                                // 处理未被排除的 BilldetailedMember
                                if(member.getSpecialoffer()==1&&member.getMemberspecialoffer()==1){
                                    extistnum+=member.getMembernum();
                                }
                            }
                        }
                    }

                    logger.info("extistnum==========================================================="+extistnum);

                    // Remaining special quota is the limit minus what is already taken. Example:
                    // limit 5 with 3 taken leaves 2, and 0 or less gives this request no special
                    // price.
                    limitnum = limitnum-extistnum;

                    if(limitnum<=0){
                        continue;
                    }
                    //插入
                    if(limitnum>=mealMarkMemberReq.getMembernum()){
                        mealMarkMemberReq.setPrice(specialdishes.getSpecialofferprice());
                        mealMarkMemberReq.setSpecialoffer(1);
                        mealMarkMemberReq.setMemberspecialoffer(1);
                        newbilldetailedMemberList.add(mealMarkMemberReq);
                    }else{
                        mealMarkMemberReq.setSpecialoffer(0);
                        mealMarkMemberReq.setMembernum(mealMarkMemberReq.getMembernum()-limitnum);
                        newbilldetailedMemberList.add(mealMarkMemberReq);

                        BilldetailedMember billdetailedMember=new BilldetailedMember();
                        BeanUtils.copyProperties(mealMarkMemberReq,billdetailedMember);
                        billdetailedMember.setMembernum(limitnum);
                        billdetailedMember.setMemberspecialoffer(1);
                        billdetailedMember.setSpecialoffer(1);
                        billdetailedMember.setPrice(specialdishes.getSpecialofferprice());
                        // The copy gets a null uuid, so it is kept apart from the row it was
                        // copied from.
                        billdetailedMember.setUuid(null);
                        newbilldetailedMemberList.add(billdetailedMember);
                    }
                }
            }
        }
        return  newbilldetailedMemberList;
    }
}
