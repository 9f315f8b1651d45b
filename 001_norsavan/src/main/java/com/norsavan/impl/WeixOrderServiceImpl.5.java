package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.weixin.WeixCooks;
import com.norsavan.bean.weixin.WeixDiscount;
import com.norsavan.bean.weixin.WeixOrderDishes;
import com.norsavan.bean.weixin.WeixOrderInfo;
import com.norsavan.bean.weixin.WeixUpdate;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.DishespracticeDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PackagedetailedDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Dishes;
import com.norsavan.model.Dishespractice;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Organizations;
import com.norsavan.model.Practice;
import com.norsavan.model.Table;
import com.norsavan.service.WeixOrderService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WeixOrderServiceImpl implements WeixOrderService {
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private DishespracticeDao dishespracticeDao;
    @Autowired
	private DictionaryDao dictionaryDao;
    @Autowired
    private PracticeDao practiceDao;
    @Autowired
    private MenudishespriceDao menudishespriceDao;
    @Autowired
    private BilldetailedtmpDao billdetailedtmpDao;
    @Autowired
    private MarketingprogramDao marketingprogramDao;
    @Autowired
    private DiscountschemeDao discountschemeDao;
    @Autowired
    private PackagedetailedDao packagedetailedDao;
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;

    /**
     * 填充订单基本信息
     */
    WeixOrderInfo setWeixOrderInfoForAfterPayment(Organizations organizations, WeixOrderInfo weixOrderInfo, Billlist billlist, Table table, List<Billdetailedlist> billdetailedlists) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        WeixUpdate weixUpdate = new WeixUpdate();
        weixUpdate.setMobile("");
        weixUpdate.setOpenid(billlist.getOutorderid());
        weixUpdate.setName("");
        List<WeixDiscount> weixDiscounts = new ArrayList<>();
        weixOrderInfo.setIdentify("");
        weixOrderInfo.setTableno(table.getTableno());
        weixOrderInfo.setBrand_id(String.valueOf(organizations.getBrandglobalid()));
        weixOrderInfo.setBusiness_id(String.valueOf(organizations.getMerchantglobalid()));
        weixOrderInfo.setShop_name(organizations.getOgnname());
        weixOrderInfo.setOrdermemo(null);
        weixOrderInfo.setMember(weixUpdate);
        // total = consume + teaamount + serviceamount. For example, 100 + 6 + 10 gives 116.
        weixOrderInfo.setTotal(ComputeUtil.add(ComputeUtil.add(billlist.getConsume(), billlist.getTeaamount()), billlist.getServiceamount()));
        weixOrderInfo.setCost(billlist.getTotalconsume());
        weixOrderInfo.setPeople(String.valueOf(billlist.getMember()));
        weixOrderInfo.setMealfee(billlist.getTea());
        weixOrderInfo.setDiscountable(billlist.getAlipayprice());
        weixOrderInfo.setMembercouponsprice(billlist.getMembercouponsprice());
        boolean djqflag=true;
        boolean cpqflag=true;
        String dsName = "";
        // A dsid of 0 or -1 means no scheme. An empty WeixDiscount becomes discount_info and is
        // not added to the discount list.
        if (billlist.getDsid() ==0||billlist.getDsid() ==-1) {
            WeixDiscount weixDiscount = new WeixDiscount();
            weixOrderInfo.setDiscount_info(weixDiscount);
        }else {
            // dstype 2 reads a marketing program, dstype 3 reads a member scheme, and any other
            // value reads a plain discount scheme. If the lookup returns null, both coupon flags
            // stay true and the title stays empty, except for type 3, which always uses a fixed
            // title.
            if (billlist.getDstype()==2) {
                Marketingprogram marketingprogram = marketingprogramDao.get(billlist.getDsid());
                if (marketingprogram != null) {
                    djqflag = marketingprogram.getDjqflag() == 1;
                    cpqflag = marketingprogram.getCpqflag() == 1;
                    dsName = marketingprogram.getProgramname();
                }
            }else if (billlist.getDstype()==3){
                Discountscheme discountscheme = discountschemeDao.getMember(billlist.getDsid());
                if (discountscheme != null) {
                    djqflag = discountscheme.getDjqflag() == 1;
                    cpqflag = discountscheme.getCpqflag() == 1;
                }
                dsName = "会员折扣";
            } else{
                Discountscheme discountscheme = discountschemeDao.get(billlist.getDsid());
                if (discountscheme != null) {
                    djqflag = discountscheme.getDjqflag() == 1;
                    cpqflag = discountscheme.getCpqflag() == 1;
                    dsName = discountscheme.getDsname();
                }
            }
            WeixDiscount weixDiscount = new WeixDiscount();
            weixDiscount.setDsid(billlist.getDsid());
            weixDiscount.setTitle(dsName);
            weixDiscount.setType(billlist.getDstype());
            weixDiscount.setMemberPriceType(billlist.getMemberpricetype());
            weixDiscount.setMoney(billlist.getDiscountamount());
            weixOrderInfo.setDiscount_info(weixDiscount);
            weixDiscounts.add(weixDiscount);
        }
        // Each non-zero amount below adds its own entry with a fixed type code. Zero amounts add
        // nothing.
        if(billlist.getFreeAmount()!=0){
            WeixDiscount weixDiscount = new WeixDiscount();
            weixDiscount.setTitle("赠送优惠");
            weixDiscount.setType(7);
            weixDiscount.setMoney(billlist.getFreeAmount());
            weixDiscounts.add(weixDiscount);
        }
        if(billlist.getDandiscountamount()!=0){
            WeixDiscount weixDiscount = new WeixDiscount();
            weixDiscount.setTitle("单品折扣优惠");
            weixDiscount.setType(6);
            weixDiscount.setMoney(billlist.getDandiscountamount());
            weixDiscounts.add(weixDiscount);
        }
        if(billlist.getSpecialoffer()!=0){
            WeixDiscount weixDiscount = new WeixDiscount();
            weixDiscount.setTitle("特价优惠");
            weixDiscount.setType(4);
            weixDiscount.setMoney(billlist.getSpecialoffer());
            weixDiscounts.add(weixDiscount);
        }
        if(billlist.getPricediff()!=0){
            WeixDiscount weixDiscount = new WeixDiscount();
            weixDiscount.setTitle("会员价优惠");
            weixDiscount.setType(5);
            weixDiscount.setMoney(billlist.getPricediff());
            weixDiscounts.add(weixDiscount);
        }
        // This amount is unboxed, so a null value throws here.
        if (billlist.getBuyagainamount().doubleValue()!=0){
            WeixDiscount weixDiscount = new WeixDiscount();
            weixDiscount.setTitle("再买优惠");
            weixDiscount.setType(8);
            weixDiscount.setMoney(billlist.getBuyagainamount());
            weixDiscounts.add(weixDiscount);
        }
        weixOrderInfo.setDjqflag(djqflag);
        // The rule text is empty when coupons are allowed. Otherwise it names the scheme that
        // excludes them.
        weixOrderInfo.setDjqRules(djqflag==true?"":"代金券不可用，原因："+dsName+"方案与代金券互斥");
        weixOrderInfo.setCpqflag(cpqflag);
        weixOrderInfo.setCpqRules(cpqflag==true?"":"代金券不可用，原因："+dsName+"方案与代金券互斥");
        weixOrderInfo.setDiscounts(weixDiscounts);
        weixOrderInfo.setOut_order_id(billlist.getOutorderid());
        weixOrderInfo.setUpdate_time(sdf.format(new Date()));
        weixOrderInfo.setSaulPayPull(null);
        return weixOrderInfo;
    }

    /**
     * 菜品信息设置
     * @param organizations 品牌
     * @param weixOrderInfo 订单信息
     * @param billlist 账单信息
     * @param table 桌台信息
     * @param billdetailedlists 订单菜品
     */
    WeixOrderInfo setWeixOrderNormalitemsForAfterPayment(Organizations organizations, WeixOrderInfo weixOrderInfo, Billlist billlist, Table table, List<Billdetailedlist> billdetailedlists, List<Integer> memberGrade) {
        List<WeixOrderDishes> weixOrderDishess = new ArrayList<>();
        if (billlist.getMealmarkflag()==1){                                   //如果存在分钟或者单位分餐
            // When the bill's mealmark flag is 1, at least one line must have mealmark 1, or
            // get(0) throws. Only the first such line is split, and it is replaced by its
            // per-member copies.
            Billdetailedlist item = billdetailedlists.stream().filter(i -> i.getMealmark()==1).collect(Collectors.toList()).get(0);
            List<Billdetailedlist> mealmark_items = spiltMealmarkDish(item);
            billdetailedlists.addAll(mealmark_items);
            billdetailedlists.remove(item);
        }
        // Lines are ordered by mealmark, then by send time. A null send time throws during the
        // sort.
        billdetailedlists.sort(Comparator.comparing(Billdetailedlist::getMealmark).thenComparing((Function<Billdetailedlist, Date>) Billdetailedlist::getSendtime));
        for (Billdetailedlist billdetailedlist: billdetailedlists){
            Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
            Dishes dishes = dishesDao.get(billdetailedlist.getDishesid());
            WeixOrderDishes weixOrderDishes = new WeixOrderDishes();
            weixOrderDishes.setDid(billdetailedlist.getDishesid());
            weixOrderDishes.setDishsno(billdetailedlist.getDishesno());
            weixOrderDishes.setName(billdetailedlist.getDishesname());
            // A renamed line takes its name from the temporary detail record when one exists.
            // Otherwise the original name stays.
            if(billdetailedlist.getChangnameflag()==1){
                Billdetailedtmp billdetailedtmp = billdetailedtmpDao.get(billdetailedlist.getBilldetailedid());
                if(billdetailedtmp !=null){
                    weixOrderDishes.setName(billdetailedtmp.getDishesname());
                }
            }
            weixOrderDishes.setPkid(String.valueOf(billdetailedlist.getRcid()));
            weixOrderDishes.setNormalname("");
            // The spec name is shown only when this lookup returns a positive count. A null result
            // counts as none.
            Integer x = menudishespriceDao.findDnNumByDishes(billdetailedlist.getDishesid());
            if (x != null && x > 0) {
                weixOrderDishes.setNormalname(dictionary.getDnname());
            }
            weixOrderDishes.setDuid(billdetailedlist.getDnid());
            weixOrderDishes.setDishunit(dictionary.getDnname());
            weixOrderDishes.setMembergid(memberGrade);
            // Weighed lines report czcount instead of count.
            weixOrderDishes.setNumber(billdetailedlist.getIsnoweighing()==1?billdetailedlist.getCzcount ():billdetailedlist.getCount ());
            weixOrderDishes.setPrice(billdetailedlist.getPrice());
            //按点餐模式配置返回实际售价
            if (OrderPlatformWebSocketServiceImpl.wxdctype != 0 && OrderPlatformWebSocketServiceImpl.orderMode <= 3) {
                if (billdetailedlist.getDandiscountflag()==1){
                    // Applies the per-item discount percentage. For example, price 50 and discount
                    // 80 give 50 × 0.8 = 40.
                    weixOrderDishes.setPrice(ComputeUtil.mul(billdetailedlist.getPrice(),ComputeUtil.div(billdetailedlist.getDiscount(),100d)));
                }else {
                    //免单设置为0
                    weixOrderDishes.setPrice(billdetailedlist.getFreeflag() == 1 || billdetailedlist.getMealmark() == 2 ? 0 : billdetailedlist.getPrice());
                }
            }
            // Mealmark 2 lines report 0 for both the original price and the member price.
            weixOrderDishes.setOrgprice(billdetailedlist.getMealmark() == 2?0:billdetailedlist.getPricea());
            weixOrderDishes.setMemberprice(billdetailedlist.getMealmark() == 2?0:billdetailedlist.getMemberprice());
            // An empty picture path yields "". Otherwise the web base URL is prefixed.
            weixOrderDishes.setDishimg(StringUtils.isEmpty(dishes.getPicurl())?"":PathUtil.getWebUrl().concat(dishes.getPicurl()));
            WeixCooks weixCooks = new WeixCooks();
            weixOrderDishes.setCooks(weixCooks);
            // A practiceid of 0 means no practice, and the cooks object stays empty.
            if (billdetailedlist.getPracticeid()!=0){
                Practice practice = practiceDao.get(billdetailedlist.getPracticeid());
                weixCooks.setId(String.valueOf(practice.getPracticeid()));
                weixCooks.setName(practice.getPracticename());
                weixCooks.setAprice(billdetailedlist.getPracticeamount());
                weixOrderDishes.setCooks(weixCooks);
            }
            weixOrderDishes.setBgift(billdetailedlist.getFreeflag());
            weixOrderDishes.setIsWeigh(billdetailedlist.getIsnoweighing());
            weixOrderDishes.setBbuySno(billdetailedlist.getByDishesNo());
            weixOrderDishes.setBgiftSno(billdetailedlist.getByFreeFlag() == 1 ?"1":"");
            // Marks a member price only when price differs from pricea and no special offer
            // applies. For example, price 38 and pricea 42 with specialOffer 0 gives 1.
            weixOrderDishes.setBmemberprice(billdetailedlist.getPrice() != billdetailedlist.getPricea() && billdetailedlist.getSpecialOffer() == 0 ? 1:0);
            // Because of operator precedence, this reads as ((specialOffer != 1 && dandiscountflag
            // != 1) || freeflag != 0) ? 0 : 1. So the value is 1 only for a special-offer or
            // single-discount line that is not free.
            weixOrderDishes.setBargainprice(billdetailedlist.getSpecialOffer()!=1&&(billdetailedlist.getDandiscountflag() !=1)||billdetailedlist.getFreeflag()!=0?0:1);
            weixOrderDishes.setCpqflag(true);
            weixOrderDishes.setSinglediscount(billdetailedlist.getDandiscountflag());
            // The order-level dish-coupon exclusion overrides every per-dish check and copies the
            // order's message, so setWeixOrderInfoForAfterPayment must run on the same
            // weixOrderInfo before this method.
            if (weixOrderInfo.getCpqflag()!=true){
                weixOrderDishes.setCpqflag(false);
                weixOrderDishes.setCpqRules(weixOrderInfo.getCpqRules());
            }else {
                // Any other single-item benefit blocks dish coupons: full cut, a discount other
                // than 100, a changed price, or a free line.
                if (billdetailedlist.getFullcutflag()==1||billdetailedlist.getDiscount()!=100||(billdetailedlist.getPrice()!=billdetailedlist.getPricea())||billdetailedlist.getFreeflag()==1){
                    weixOrderDishes.setCpqflag(false);
                    weixOrderDishes.setCpqRules("菜品已享受其他单项优惠，不允许使用菜品券");
                }else {
                    weixOrderDishes.setCpqflag(validateCpq(billdetailedlist));
                }
            }
            // specialOffer 2 marks a line already paid with a dish coupon. Its count is truncated
            // to an int as the used quantity.
            weixOrderDishes.setCpqhasbeen(billdetailedlist.getSpecialOffer()==2?(int)billdetailedlist.getCount():0);
            weixOrderDishes.setCpqDeno(null);
            // The add-on price is multiplied by count for practicetype 0 and by valuationcount
            // otherwise. For example, practiceamount 2 and count 3 give 6. It is 0 when no
            // practice is set.
            weixOrderDishes.setAprice(billdetailedlist.getPracticeid()!=0?billdetailedlist.getPracticetype()==0?ComputeUtil.mul(billdetailedlist.getPracticeamount(),billdetailedlist.getCount ()):ComputeUtil.mul(billdetailedlist.getPracticeamount(),billdetailedlist.getValuationcount()):0d);
            weixOrderDishes.setRemark(billdetailedlist.getRemark());
            weixOrderDishes.setCpquse(billdetailedlist.getSpecialOffer()==2?1:0);
            weixOrderDishess.add(weixOrderDishes);
        }
        weixOrderInfo.setNormalitems(weixOrderDishess);
        return weixOrderInfo;
    }

    /**
     * 分钟分餐商品返回兼容微信是分餐
     */
    List<Billdetailedlist> spiltMealmarkDish(Billdetailedlist billdetailedlist) {
        // Builds one copy of the line for each member entry with a non-zero count and payflag
        // other than 1. Each copy takes the member's count and prices and has practiceamount set
        // to 0. If no entry qualifies, an empty list is returned, and the caller then drops the
        // original line without replacement.
        List<Billdetailedlist> billdetailedlists = new ArrayList<>();
        List<BilldetailedMember> billdetailedMembers = billdetailedMemberDao.getByBillForGroup(billdetailedlist);
        billdetailedMembers.stream().sorted(Comparator.comparing(BilldetailedMember::getPayflag).reversed());
        if (billdetailedMembers != null && billdetailedMembers.size() != 0) {
            billdetailedMembers.stream().forEach(o -> {
                if (o.getMembernum() != 0 && o.getPayflag() != 1) {
                    Billdetailedlist item = new Billdetailedlist();
                    // Copies every property first so the copy keeps ids and flags. Only the
                    // member-specific fields are overwritten afterwards.
                    BeanUtils.copyProperties(billdetailedlist, item);
                    if (o.getPayflag() == 1) {
                        item.setDishesname(o.getMembername() + "-" + item.getDishesname() + "(付)");
                    } else {
                        item.setDishesname(o.getMembername() + "-" + item.getDishesname());
                    }
                    item.setCount(o.getMembernum());
                    item.setPrice(o.getPrice());
                    item.setPricea(o.getPricea());
                    item.setMemberprice(o.getMemberprice());
                    item.setPracticeamount(0d);
                    item.setSpecialOffer(o.getSpecialoffer());
                    item.setFullcutflag(o.getFullcutflag());
                    billdetailedlists.add(item);
                }
            });
        }
        return billdetailedlists;
    }

    /**
     * 判断菜品是否可以使用菜品券
     */
    Boolean validateCpq(Billdetailedlist billdetailedlist){
        // A non-package dish with more than one distinct menu price cannot take a dish coupon. For
        // example, prices 10 and 10 collapse to one value and are allowed, while 10 and 12 are
        // refused.
        List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),billdetailedlist.getMenuid());
        if (menudishesprice.size()>1&&billdetailedlist.getPackageflag()!=1&&billdetailedlist.getPackageitemid()==0){
            Set<Double> dishesPrices = new HashSet<>();
            dishesPrices.addAll(menudishesprice.stream().map(i -> i.getPrice()).collect(Collectors.toList()));
            if (dishesPrices.size()>1){
                return false;
            }
        }
        if (billdetailedlist.getPackageflag()!=1&&billdetailedlist.getPackageitemid()==0) {
            // The same rule applies to practice prices: more than one distinct price refuses the
            // coupon.
            List<Dishespractice> dishespractices= dishespracticeDao.getByDishesid(billdetailedlist.getDishesid());
            if (dishespractices.size()>0){
                Set<Double> dishesPractices = new HashSet<>();
                dishesPractices.addAll(dishespractices.stream().map(i -> i.getPrice()).collect(Collectors.toList()));
                if (dishesPractices.size()>1){
                    return false;
                }
            }
        }
        // Weighed dishes never take a dish coupon.
        if (billdetailedlist.getIsnoweighing()==1){
            return false;
        }
        if (billdetailedlist.getPackageflag()==1) {
            // A package with a positive add-on amount is refused.
            double rpjiajaiAmount = packagedetailedDao.isRpjijiaAmount(billdetailedlist.getDishesid());
            if (rpjiajaiAmount>0){
                return false;
            }
        }
        return true;
    }
}
