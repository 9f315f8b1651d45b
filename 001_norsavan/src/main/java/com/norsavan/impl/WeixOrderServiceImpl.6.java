package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.weixin.WeixOrderDishes;
import com.norsavan.bean.weixin.WeixOrderInDb;
import com.norsavan.bean.weixin.WeixOrderInfo;
import com.norsavan.bean.weixin.WeixOrderPackage;
import com.norsavan.bean.weixin.WeixOrderToPos;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.WeixOrderDao;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.Auxiliarydishestype;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dishes;
import com.norsavan.model.MandatoryItem;
import com.norsavan.model.Organizations;
import com.norsavan.model.PackDefault;
import com.norsavan.model.PackMandatory;
import com.norsavan.model.PackOptional;
import com.norsavan.model.Table;
import com.norsavan.service.CacheService;
import com.norsavan.service.WeixOrderService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.collections.map.HashedMap;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service that turns bill rows and stored WeChat orders into the structures exchanged with the
 * WeChat ordering platform, and pushes table changes and merges to it.
 */
@Service
public class WeixOrderServiceImpl implements WeixOrderService {
    private static final Logger log = Logger.getLogger("weix");
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private PracticeDao practiceDao;
    @Autowired
    private WeixOrderDao weixOrderDao;
    @Autowired
    private CacheService cacheService;

    /**
     * 已付款的账单，生成微信订单中的套餐数据。
     *
     * @param weixOrderInfo         微信订单内容
     * @param billlist              账单信息
     * @param table                 餐桌信息
     * @param billdetailedlists     账单明细
     * @param memberGrade           会员等级信息
     * @return 填入套餐后的微信订单内容
     */
    WeixOrderInfo setMealsForAfterPayment(Organizations organizations, WeixOrderInfo weixOrderInfo, Billlist billlist, Table table, List<Billdetailedlist> billdetailedlists, List<Integer> memberGrade) {
        List<WeixOrderPackage> weixOrderPackages = new ArrayList<>();
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            // A nonzero packageitemid marks a component row that points to its parent's
            // billdetailedid. Only top-level rows become entries here.
            if (billdetailedlist.getPackageitemid() != 0) {
                continue;
            }
            WeixOrderPackage weixOrderPackage = new WeixOrderPackage();
            // Add-on total for this package: the sum of rpjiajiaamount times count over the rows
            // that point to it. For example, children at 2.0 x 3 and 1.5 x 2 give 9.0.
            double aprice = billdetailedlists.stream().filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid()).mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum();
            // When the order as a whole cannot use dish coupons, every package takes the same
            // false flag and the order's rule text.
            if (!weixOrderInfo.getCpqflag()) {
                weixOrderPackage.setCpqflag(false);
                weixOrderPackage.setCpqRules(weixOrderInfo.getCpqRules());
            } else if (
                    billdetailedlist.getFullcutflag() == 1
                            || billdetailedlist.getDiscount() != 100
                            || billdetailedlist.getPrice() != billdetailedlist.getPricea()
                            || billdetailedlist.getFreeflag() == 1) {//已享受其他优惠，特价或赠送。，不参与营销
                // Any full-cut, non-100 discount, changed price or gift already counts as a
                // discount, so coupons are refused for this row.
                weixOrderPackage.setCpqflag(false);
                weixOrderPackage.setCpqRules("菜品已享受其他单项优惠，不允许使用菜品券");
            } else {
                weixOrderPackage.setCpqflag(validateCpq(billdetailedlist));
            }
            Dishes dishes = dishesDao.get(billdetailedlist.getDishesid());
            weixOrderPackage.setDid(String.valueOf(billdetailedlist.getDishesid()));
            weixOrderPackage.setDishsno(billdetailedlist.getDishesno());
            weixOrderPackage.setOrgprice(billdetailedlist.getPricea());
            weixOrderPackage.setMemberprice(billdetailedlist.getMemberprice());
            weixOrderPackage.setBgift(billdetailedlist.getFreeflag());
            weixOrderPackage.setIsWeigh(0); /**是否称重菜品(0：否，1：是)*/
            weixOrderPackage.setBbuySno(billdetailedlist.getByDishesNo());
            weixOrderPackage.setBgiftSno(billdetailedlist.getByFreeFlag() == 1 ? "1" : "");
            // A price that differs from the original without a special offer is reported as a
            // member price.
            weixOrderPackage.setBmemberprice(billdetailedlist.getPrice() != billdetailedlist.getPricea() && billdetailedlist.getSpecialOffer() == 0 ? 1 : 0);
            weixOrderPackage.setBargainprice((billdetailedlist.getSpecialOffer() == 1 || billdetailedlist.getDandiscountflag() == 1) && (billdetailedlist.getFreeflag() == 0) ? 1 : 0); //特价或单品折扣且不是赠送菜品时，标识为特价菜品
            // specialOffer 2 means a coupon was already applied. The used count is the row count
            // truncated to int, so 2.5 gives 2.
            weixOrderPackage.setCpqhasbeen(billdetailedlist.getSpecialOffer() == 2 ? (int)billdetailedlist.getCount() : 0);
            weixOrderPackage.setAprice(aprice);
            weixOrderPackage.setMembergid(memberGrade);
            weixOrderPackage.setPrice(billdetailedlist.getPrice());
            // In these settings the reported price becomes the discounted unit price, and gifts
            // are reported as 0. Discount is a percentage where 100 means none.
            if (OrderPlatformWebSocketServiceImpl.wxdctype != 0 && OrderPlatformWebSocketServiceImpl.orderMode <= 3) {
                weixOrderPackage.setPrice(billdetailedlist.getFreeflag() == 1 ? 0.0 : ComputeUtil.mul(billdetailedlist.getPrice(), (billdetailedlist.getDiscount() / 100)));
            }
            // Real price is (price + add-on) scaled by the discount percentage, and 0 for gifts.
            // For example, price 30, add-on 9 and discount 100 give 39.
            weixOrderPackage.setRealprice(billdetailedlist.getFreeflag() == 1 ? 0.0 : ComputeUtil.mul(ComputeUtil.add(weixOrderPackage.getPrice(), weixOrderPackage.getAprice()), (billdetailedlist.getDiscount() / 100)));
            weixOrderPackage.setName(billdetailedlist.getDishesname());
            weixOrderPackage.setNumber(billdetailedlist.getCount());
            weixOrderPackage.setPkid(String.valueOf(billdetailedlist.getRcid()));
            weixOrderPackage.setDishimg(StringUtils.isEmpty(dishes.getPicurl()) ? "" : PathUtil.getWebUrl().concat(dishes.getPicurl()));
            weixOrderPackage.setCpquse(billdetailedlist.getSpecialOffer() == 2 ? 1 : 0); /**是否已经参与菜品券（0：未参与，1：已参与）*/
            weixOrderPackage.setSinglediscount(billdetailedlist.getDandiscountflag());//是否单品折扣（0：不是，1：是）
            weixOrderPackage.setRemark(billdetailedlist.getRemark());

            double discount = 100;
            if (billdetailedlist.getDandiscountflag() == 1) {
                discount = billdetailedlist.getDiscount();
            }

            //主菜
            List<Billdetailedlist> billdetailedlist_maindishs = billdetailedlists.stream().filter(i -> i.getPackagezfflag() == 1 && i.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList());
            // An empty list is set rather than null, so readers can iterate without a null check.
            if (billdetailedlist_maindishs == null || billdetailedlist_maindishs.size() == 0) {
                List<PackDefault> maindish = new ArrayList<>();
                weixOrderPackage.setMaindish(maindish);
            } else {
                weixOrderPackage.setMaindish(getMainDishes(billdetailedlist_maindishs, weixOrderPackage.getNumber()));
            }

            //必选、可选菜品
            List<Billdetailedlist> billdetailedlist_mandatorys = billdetailedlists.stream().filter(i -> i.getPackagezfflag() == 2 && i.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList());
            if (billdetailedlist_mandatorys == null || billdetailedlist_mandatorys.size() == 0) {
                List<MandatoryItem> packMandatories = new ArrayList<>();
                List<PackOptional> packOptionals = new ArrayList<>();
                weixOrderPackage.setMandatory(packMandatories);
                weixOrderPackage.setOptional(packOptionals);
            } else {
                List<MandatoryItem> packMandatories = new ArrayList<>();
                List<PackOptional> packOptionals = new ArrayList<>();
                packOptionals.addAll(getOptionals(billdetailedlist_mandatorys, weixOrderPackage.getNumber())); //可选
                weixOrderPackage.setMandatory(packMandatories);
                weixOrderPackage.setOptional(packOptionals);

            }
            weixOrderPackages.add(weixOrderPackage);
        }
        weixOrderInfo.setSetmeal(weixOrderPackages);
        return weixOrderInfo;
    }

    //主菜数据
    List<PackDefault> getMainDishes(List<Billdetailedlist> billdetailedlist_maindishs, double number) {
        List<PackDefault> maindish = new ArrayList<>();
        for (Billdetailedlist billdetailedlist_maindish : billdetailedlist_maindishs) {
            PackDefault packDefault = new PackDefault();
            Dishes dishes = dishesDao.get(billdetailedlist_maindish.getDishesid());
            packDefault.setName(billdetailedlist_maindish.getDishesname());
            packDefault.setNumber(ComputeUtil.div(billdetailedlist_maindish.getCount(), number));
            packDefault.setId(String.valueOf(dishes.getDishesid()));
            packDefault.setDuid(String.valueOf(billdetailedlist_maindish.getDnid()));
            packDefault.setDishsno(dishes.getDishesno());

            // Practice id 0 means no practice, so no lookup is made. Otherwise the practice name
            // is appended directly to the dish name.
            if (billdetailedlist_maindish.getPracticeid() != 0) {
                packDefault.setName(billdetailedlist_maindish.getDishesname() + practiceDao.get(billdetailedlist_maindish.getPracticeid()).getPracticename());
            }
            packDefault.setPracticeid(billdetailedlist_maindish.getPracticeid());
            maindish.add(packDefault);
        }
        return maindish;
    }

    //必选菜品数据
    PackMandatory getMandatorys(Auxiliarydishestype auxiliarydishestype, List<Billdetailedlist> billdetailedlist_maindishs) {
        List<MandatoryItem> mandatoryItems = new ArrayList<>();
        PackMandatory packMandatory = new PackMandatory();
        packMandatory.setSelnum(auxiliarydishestype.getCount().intValue());//必选数量
        for (Billdetailedlist billdetailedlist : billdetailedlist_maindishs) {
            Dishes dishes = dishesDao.get(billdetailedlist.getDishesid());
            MandatoryItem mandatoryItem = new MandatoryItem();
            mandatoryItem.setName(dishes.getDishesname());
            mandatoryItem.setId(String.valueOf(dishes.getDishesid()));
            mandatoryItem.setDishsno(dishes.getDishesno());
            mandatoryItem.setRpdid(String.valueOf(billdetailedlist.getRpdid()));
            mandatoryItem.setNumber(billdetailedlist.getCount());
            mandatoryItem.setAprice(ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getRpjiajiaamount()));
            mandatoryItems.add(mandatoryItem);
        }
        packMandatory.setItems(mandatoryItems);
        return packMandatory;
    }

    //可选菜品
    List<PackOptional> getOptionals(List<Billdetailedlist> billdetailedlist_maindishs, double number) {
        List<PackOptional> packOptionals = new ArrayList<>();
        for (Billdetailedlist billdetailedlist : billdetailedlist_maindishs) {
            Dishes dishes = dishesDao.get(billdetailedlist.getDishesid());
            PackOptional packOptional = new PackOptional();
            packOptional.setName(billdetailedlist.getDishesname());
            packOptional.setId(String.valueOf(dishes.getDishesid()));
            packOptional.setDuid(String.valueOf(billdetailedlist.getDnid()));
            packOptional.setDishsno(dishes.getDishesno());
            packOptional.setNumber(ComputeUtil.div(billdetailedlist.getCount(), number));
            packOptional.setAprice(billdetailedlist.getRpjiajiaamount());
            packOptional.setRpdid(String.valueOf(billdetailedlist.getRpdid()));
            if (billdetailedlist.getPracticeid() != 0) {
                packOptional.setName(billdetailedlist.getDishesname() + practiceDao.get(billdetailedlist.getPracticeid()).getPracticename());
            }
            packOptional.setPracticeid(billdetailedlist.getPracticeid());
            packOptionals.add(packOptional);
        }
        return packOptionals;
    }


    //更换餐台号
    @Override
    public void changeTable(String outOrderid, String changetableno) {

        // The return value is ignored. The call is made before orderMode is read below.
        cacheService.getOrganizations(); //获取微信点餐配置信息
        // Modes 4 and 5 send a map over HTTPS keyed by out_order_id and table_sno. Other modes
        // send a form keyed by shop_id, identify and tablesno.
        if (OrderPlatformWebSocketServiceImpl.orderMode == 4 || OrderPlatformWebSocketServiceImpl.orderMode == 5) {
            Map<String, String> reqMap = new HashedMap();
            reqMap.put("out_order_id", outOrderid);
            reqMap.put("table_sno", changetableno);
            httpsPost(reqMap, null, "afterPaymentChangeTable");
        }else {
            List<NameValuePair> formparams = new ArrayList<>();
            formparams.add(new BasicNameValuePair("shop_id", getShopId()));//门店id
            formparams.add(new BasicNameValuePair("identify", outOrderid));
            formparams.add(new BasicNameValuePair("tablesno", changetableno));
            httpPost(formparams, null, "afterPaymentChangeTable");
        }
    }

    //合并餐台
    @Override
    public void mergeTable(String outOrderid, String fromTableno, String toTableno, int tableid) {

        cacheService.getOrganizations(); //获取微信点餐配置信息
        Billlist tablebill = new Billlist();
        tablebill = billlistDao.getByTableId(tableid);

        // Only the destination table number is sent. fromTableno is not part of either request.
        if (OrderPlatformWebSocketServiceImpl.orderMode == 4 || OrderPlatformWebSocketServiceImpl.orderMode == 5) {

            Map<String, String> reqMap = new HashedMap();
            reqMap.put("out_order_id", outOrderid);
            reqMap.put("table_sno", toTableno);
            httpsPost(reqMap, null, "afterPaymentMergeTable");
        } else {
            List<NameValuePair> formparams = new ArrayList<>();
            formparams.add(new BasicNameValuePair("shop_id", getShopId()));//门店id
            formparams.add(new BasicNameValuePair("identify", outOrderid));
            formparams.add(new BasicNameValuePair("tablesno", toTableno));
            httpPost(formparams, null, "afterPaymentMergeTable");
        }


    }

    /**
     * 通过餐桌号获取微信信息
     *
     * @param tableno 餐桌号
     */
    public Map<String,Object> getWeixOrderByTableno(String tableno){
        Map<String, Object> map = new HashedMap();

        //微信点餐
        try {
            List<WeixOrderInDb> weixOrderInDbs = weixOrderDao.getOrderJsonByTabelno(tableno);
            // With no pending order, the table's isweix flag is cleared and saved before
            // returning. The message is carried as a map key with a null value.
            if (weixOrderInDbs == null || weixOrderInDbs.size() == 0) {
                map.put("code", "3003");
                map.put("msg", new HashedMap() {
                    {
                        put("ThisWeChatorderhasbeenconfirmed!", null);//已确认此微信订单！
                    }
                });
                Table table = tableDao.getByTableno(tableno);
                table.setIsweix(0);
                tableDao.update(table);
                return map;
            }
            List<WeixOrderInfo> weixOrderInfos = getOrderinfo(weixOrderInDbs, null);

            List<WeixOrderDishes> weixOrderDishess = new ArrayList<>();
            List<WeixOrderPackage> weixOrderPackages = new ArrayList<>();
            if (weixOrderInfos != null && weixOrderInfos.size() != 0) {
                for (WeixOrderInfo weixOrderInfo : weixOrderInfos) {
                    // A list that is null, empty, or whose first element is null is skipped. Each
                    // line gets the stored order's id so it can be traced back to that order.
                    if (!Utils.isListNull(weixOrderInfo.getNormalitems()) && weixOrderInfo.getNormalitems().size() != 0 && weixOrderInfo.getNormalitems().get(0) != null) {
                        weixOrderInfo.getNormalitems().forEach(i -> {
                            i.setDbid(weixOrderInfo.getId());
                            // Commas in remarks are replaced with semicolons, so no remark passed
                            // on contains a comma.
                            if (!StringUtils.isEmpty(i.getRemark()))
                                i.setRemark(i.getRemark().replace(",", ";"));
                        });
                        weixOrderDishess.addAll(weixOrderInfo.getNormalitems());
                    }
                    if (!Utils.isListNull(weixOrderInfo.getSetmeal()) && weixOrderInfo.getSetmeal().size() != 0 && weixOrderInfo.getSetmeal().get(0) != null) {
                        weixOrderInfo.getSetmeal().forEach(i -> {
                            i.setDbid(weixOrderInfo.getId());
                            if (!StringUtils.isEmpty(i.getRemark()))
                                i.setRemark(i.getRemark().replace(",", ";"));
                        });
                        weixOrderPackages.addAll(weixOrderInfo.getSetmeal());
                    }
                }
            }

            List<WeixOrderToPos> weixOrderToPoss = new ArrayList<>();
            for (WeixOrderDishes weixOrderDishes : weixOrderDishess) {
                WeixOrderToPos weixOrderToPos = new WeixOrderToPos();
                weixOrderToPos.setUuid(weixOrderDishes.getUuid());
                weixOrderToPos.setId(weixOrderDishes.getDbid());
                weixOrderToPos.setDishesno(weixOrderDishes.getDishsno());
                weixOrderToPos.setDishesname(weixOrderDishes.getName());
                // The display name is built as name/unit(cook). For example, "Rice", "bowl" and
                // "Spicy" give "Rice/bowl(Spicy)".
                if (!StringUtils.isEmpty(weixOrderDishes.getDishunit()))
                    weixOrderToPos.setDishesname(weixOrderToPos.getDishesname() + "/" + weixOrderDishes.getDishunit());
                if (weixOrderDishes.getCooks() != null) {
                    if (!StringUtils.isEmpty(weixOrderDishes.getCooks().getName())) {
                        weixOrderToPos.setDishesname(weixOrderToPos.getDishesname() + "(" + weixOrderDishes.getCooks().getName() + ")");
                    }
                }
                weixOrderToPos.setCount(weixOrderDishes.getNumber());

                // Price here is the line total, number x (price + add-on). For example, 2 x (15 +
                // 3) = 36.
                weixOrderToPos.setPrice(ComputeUtil.mul(weixOrderDishes.getNumber(), ComputeUtil.add(weixOrderDishes.getPrice(), weixOrderDishes.getAprice())));
                weixOrderToPos.setEditflag(true);
                // Gifts, buy-gift lines and bargain-priced lines must not be edited at the till.
                if (weixOrderDishes.getBgift() == 1 || !StringUtils.isEmpty(weixOrderDishes.getBgiftSno()) || weixOrderDishes.getBargainprice() == 1)
                    weixOrderToPos.setEditflag(false);
                if (!StringUtils.isEmpty(weixOrderDishes.getRemark()))
                    weixOrderToPos.setRemark(weixOrderDishes.getRemark().replace(",", ";"));
                else
                    weixOrderToPos.setRemark("");
                weixOrderToPoss.add(weixOrderToPos);
            }

            for (WeixOrderPackage weixOrderDishes : weixOrderPackages) {
                List<WeixOrderToPos> weixOrderToPosss = new ArrayList<>();
                WeixOrderToPos weixOrderToPos = new WeixOrderToPos();
                weixOrderToPos.setUuid(weixOrderDishes.getUuid());
                weixOrderToPos.setId(weixOrderDishes.getDbid());
                weixOrderToPos.setDishesno(weixOrderDishes.getDishsno());
                weixOrderToPos.setDishesname(weixOrderDishes.getName());
                weixOrderToPos.setCount(weixOrderDishes.getNumber());
                // Package lines are never editable.
                weixOrderToPos.setEditflag(false);
                weixOrderToPos.setPrice(ComputeUtil.mul(weixOrderDishes.getNumber(), ComputeUtil.add(weixOrderDishes.getPrice(), weixOrderDishes.getAprice())));
                if (weixOrderDishes.getMaindish() != null && weixOrderDishes.getMaindish().size() != 0) { //主菜
                    for (PackDefault packDefault : weixOrderDishes.getMaindish()) {
                        WeixOrderToPos weixOrderForMain = new WeixOrderToPos();
                        weixOrderForMain.setDishesno(packDefault.getDishsno());
                        weixOrderForMain.setDishesname(packDefault.getName());
                        // Multiplying by the package count restores the total quantity that the
                        // builders above divided down. For example, 2 per package x 3 gives 6.
                        weixOrderForMain.setCount(ComputeUtil.mul(packDefault.getNumber(), weixOrderDishes.getNumber()));
                        // Components carry no price, because the package line already includes the
                        // base and add-on amounts.
                        weixOrderForMain.setPrice(0.0);
                        weixOrderToPos.setEditflag(false);
                        weixOrderToPosss.add(weixOrderForMain);
                    }
                }
                if (weixOrderDishes.getMandatory() != null && weixOrderDishes.getMandatory().size() != 0) { //必选
                    for (MandatoryItem mandatoryItem : weixOrderDishes.getMandatory()) {
                        WeixOrderToPos weixOrderForMandatory = new WeixOrderToPos();
                        weixOrderForMandatory.setDishesno(mandatoryItem.getDishsno());
                        weixOrderForMandatory.setDishesname(mandatoryItem.getName());
                        weixOrderForMandatory.setCount(ComputeUtil.mul(mandatoryItem.getNumber(), weixOrderDishes.getNumber()));
                        weixOrderForMandatory.setPrice(0.0);
                        weixOrderToPos.setEditflag(false);
                        weixOrderToPosss.add(weixOrderForMandatory);
                    }
                }
                if (weixOrderDishes.getOptional() != null && weixOrderDishes.getOptional().size() != 0) { //可选
                    for (PackOptional packOptional : weixOrderDishes.getOptional()) {
                        WeixOrderToPos weixOrderForOption = new WeixOrderToPos();
                        weixOrderForOption.setDishesno(packOptional.getDishsno());
                        weixOrderForOption.setDishesname(packOptional.getName());
                        weixOrderForOption.setCount(ComputeUtil.mul(packOptional.getNumber(), weixOrderDishes.getNumber()));
                        weixOrderForOption.setPrice(0.0);
                        weixOrderToPosss.add(weixOrderForOption);
                    }
                }
                if (!StringUtils.isEmpty(weixOrderDishes.getRemark()))
                    weixOrderToPos.setRemark(weixOrderDishes.getRemark().replace(",", ";"));
                else
                    weixOrderToPos.setRemark("");
                weixOrderToPos.setWeixOrderToPosList(weixOrderToPosss);
                weixOrderToPoss.add(weixOrderToPos);
            }

            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> resultMap = new HashedMap();
            // Items from all stored rows are merged, but id, memo and people come from the first
            // row only.
            resultMap.put("id", weixOrderInDbs.get(0).getId());
            // Both ASCII and full-width commas in the memo become semicolons.
            resultMap.put("ordermemo", weixOrderInfos.get(0).getOrdermemo() == null ? "" : (weixOrderInfos.get(0).getOrdermemo().getText() == null ? ""
                    : weixOrderInfos.get(0).getOrdermemo().getText().replace(",", ";").replace("，", ";")));//订单备注
            // 就餐人数
            resultMap.put("people", Integer.valueOf(weixOrderInfos.get(0).getPeople()));
            resultMap.put("order_info", weixOrderToPoss);
            list.add(resultMap);
            map.put("list", list);
            map.put("code", "0");
            map.put("msg", new HashedMap() {
                {
                    put("Successfuloperation!", null);//操作成功！
                }
            });
        } catch (Exception e) {
            // Any failure, including in the table update above, is logged at info level and
            // reported with the same 3003 response as an empty order.
            log.info(e.getMessage(), e);
            map.put("code", "3003");
            map.put("msg", new HashedMap() {
                {
                    put("ThisWeChatorderhasbeenconfirmed!", null);//已确认此微信订单！
                }
            });
        }
        return map;
    }

}
