/*
 * Translates point-of-sale bill data into the item, price and order messages sent to an external
 * ordering service, and starts the follow-up sync steps. Money stays as decimal amounts on the
 * bill lines and becomes integer cents (times 100, truncated) only when each message field is
 * filled. shopConfirm builds the confirmation call for a new or appended order, while BackPayment
 * and TurnFood rebuild line lists and hand them to the order sync methods. getNormalItemList,
 * getSubItemList and getToppings form a chain that turns bill lines, package children and toppings
 * into nested item objects. Along the way it looks up menu member prices and writes them back onto
 * the bill lines passed in.
 */
package com.norsavan.impl;
import com.beust.jcommander.internal.Lists;
import com.google.gson.Gson;
import com.norsavan.bean.BillDataBean;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.eco.EcoChangeOrderReq;
import com.norsavan.bean.eco.EcoItemAddField;
import com.norsavan.bean.eco.EcoNormalItem;
import com.norsavan.bean.eco.EcoSubItem;
import com.norsavan.bean.eco.EcoTopping;
import com.norsavan.bean.eco.PosBackDishesBeanReq;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.GsonUtil;
import com.norsavan.common.utils.HttpUtils;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.TableDao;
import com.norsavan.event.BillPreEvent;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.OmpOrder;
import com.norsavan.model.Table;
import com.norsavan.service.EcoService;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class EcoServiceImpl  implements EcoService, ApplicationContextAware {

    /**
     * The logger is obtained by the name "eco" rather than by class, so its output goes wherever
     * logging configuration routes that name.
     */
    private Logger logger = LoggerFactory.getLogger("eco");

    @Autowired
    private ApplicationEventPublisher eventPublisher;

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Autowired
    private MenudishespriceDao menudishespriceDao;

    @Autowired
    private OrganizationsDao organizationsDao;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private BillDao billDao;


    /**
     * Sums the customer total in cents from decimal line amounts; a null or empty list returns 0.
     */
    public Integer getCustomerPrice(List<Billdetailedlist> billdetaileds) {
        BigDecimal total = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(billdetaileds)) {
            // Top-level lines are those with no packageitemid; package children carry their parent
            // line's id there.
            List<Billdetailedlist> collect = billdetaileds.stream().filter(vo -> org.apache.commons.lang.StringUtils.isEmpty(vo.getPackageitemid()))
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(collect)) {
                for (Billdetailedlist vo : collect) {
                    // For a package parent, the total adds price times count plus the per-unit
                    // surcharge (rpjiajiaamount) times count. For example, price 30, count 2 and
                    // surcharge 1.5 give 60 + 3 = 63. The children's surcharges are then loaded
                    // through the DAO rather than taken from this list.
                    if (vo.getPackageflag() == 1) {//套餐
                        total = total.add(new BigDecimal(String.valueOf(vo.getPrice())).multiply(new BigDecimal(String.valueOf(vo.getCount())))
                                .add(new BigDecimal(String.valueOf(vo.getCount())).multiply(new BigDecimal(String.valueOf(vo.getRpjiajiaamount())))));
                        List<Billdetailedlist> packageDishes = billdetailedlistDao.getPackageDishes(vo.getBilldetailedid());
                        if (CollectionUtils.isNotEmpty(packageDishes)) {
                            // Only children with a positive surcharge contribute, each adding
                            // surcharge times count plus its toppingpricea.
                            List<Billdetailedlist> collect1 = packageDishes.stream().filter(zcDishs -> zcDishs.getRpjiajiaamount() > 0).collect(Collectors.toList());
                            if (CollectionUtils.isNotEmpty(collect1)) {
                                for (Billdetailedlist zcDishs : collect1) {
                                    total = total.add(new BigDecimal(String.valueOf(zcDishs.getRpjiajiaamount())).multiply(new BigDecimal(String.valueOf(zcDishs.getCount()))).add(new BigDecimal(String.valueOf(zcDishs.getToppingpricea()))));
                                }
                            }
                        }
                        // continue stops a package parent from also being added by the plain
                        // price-times-count line below.
                        continue;
                    }
                    total = total.add(new BigDecimal(String.valueOf(vo.getPrice())).multiply(new BigDecimal(String.valueOf(vo.getCount()))));
                }
            } else {
                // This branch is reached only when every line has a packageitemid. Each line then
                // adds price times count, its weightprice, and surcharge times count.
                for (Billdetailedlist billdetailed : billdetaileds) {
                    total = total.add(new BigDecimal(String.valueOf(billdetailed.getPrice())).multiply(new BigDecimal(String.valueOf(billdetailed.getCount())))
                                   .add(new BigDecimal(String.valueOf(billdetailed.getWeightprice())))
                                   .add(new BigDecimal(String.valueOf(billdetailed.getCount())).multiply(new BigDecimal(String.valueOf(billdetailed.getRpjiajiaamount()))))
                    );
                }

            }
        }
        // Converts to cents, and intValue drops any fraction: 63.00 gives 6300 and 12.345 gives
        // 1234.
        return total.multiply(new BigDecimal(100)).intValue();
    }

    @Override
    public void shopConfirm(String eventName, OrderDishesReq dishesReq, Billlist billlist, List<Billdetailedlist> billdetailedlists) {
        // params go to buildUrl for the address and jsonParams become the POST body; both hold the
        // same keys, but list values take different forms.
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> jsonParams = new HashMap<>();
        String batchId = dishesReq.getBatchId();
        Integer outOrderId = dishesReq.getOid();
        // Falls back to the string outOrderid when oid is absent or not positive; a non-numeric
        // value makes parseInt throw before any request is sent.
        if (outOrderId == null || outOrderId <= 0) {
            outOrderId = Integer.parseInt(dishesReq.getOutOrderid());
        }
        params.put("oid", outOrderId);
        jsonParams.put("oid", outOrderId);
        // newOrder first sends a change-order request, then continues to the shared confirm POST
        // below. That request carries the service and tea amounts in cents and, when an OMP order
        // exists for the bill's uuid, its bill number.
        if ("newOrder".equals(eventName)) {
            EcoChangeOrderReq changeOrderReq = new EcoChangeOrderReq();
            if (outOrderId != null) {
                changeOrderReq.setOid(outOrderId.longValue());
            }
            // For example, a serviceamount of 5.5 becomes 550.
            changeOrderReq.setQuotaservice(new BigDecimal(String.valueOf(billlist.getServiceamount())).multiply(new BigDecimal("100")).intValue());
            changeOrderReq.setTeaservice(new BigDecimal(String.valueOf(billlist.getTeaamount())).multiply(new BigDecimal("100")).intValue());
            OmpOrder ompOrder = billDao.getOmpOrderByUuid(billlist.getOmporderuuid());
            if (ompOrder != null) {
                changeOrderReq.setChange_outorderid(ompOrder.getBill_num());
            }
            changeOrder(changeOrderReq);
        } else if ("appendOrder".equals(eventName)) {
            logger.info("小程序加菜入参：bill" +
                    "list：{}  billdetailedlists:{} dishesReq：{}", new Gson().toJson(billlist), new Gson().toJson(billdetailedlists), new Gson().toJson(dishesReq));
            // Each line adds one item id and one batch entry, and every batch entry shares the
            // request's batchId.
            List<String> itemIds = new ArrayList<>();
            List<Map<String, Object>> batchIds = new ArrayList<>();
            for (Billdetailedlist detailed : billdetailedlists) {
                Map<String, Object> batch = new HashMap<>();
                itemIds.add(detailed.getBilldetailedid());
                batch.put("item_id", detailed.getBilldetailedid());
                batch.put("batch_id", batchId);
                batchIds.add(batch);
            }
            // For the address the lists are serialized to JSON strings, while the body keeps real
            // lists so they nest as arrays.
            params.put("item_ids", JsonParse.toJson(itemIds));
            params.put("batch_ids", JsonParse.toJson(batchIds));
            jsonParams.put("item_ids", itemIds);
            jsonParams.put("batch_ids", batchIds);
        }

        String url = buildUrl(params, ConfUtil.getString("shopConfirm", ""));
        String json = JsonParse.toJson(jsonParams);
        // Every event name other than newOrder takes the second branch here, including names that
        // matched neither branch above, which send only oid. The response is logged and not
        // parsed.
        if ("newOrder".equals(eventName)) {
            logger.info("小程序下单接口url：{}", url);
            logger.info("小程序下单接口参数：{}", json);
            String result = HttpUtils.httpPostJson(url, json, null);
            logger.info("小程序下单接口响应参数：{}", result);
        } else {
            logger.info("小程序加菜接口url：{}", url);
            logger.info("小程序加菜接口参数：{}", json);
            String result = HttpUtils.httpPostJson(url, json, null);
            logger.info("小程序加菜接口响应参数：{}", result);
            // BillPreEvent is published after the confirm POST returns, and only on this path;
            // newOrder never publishes it.
            eventPublisher.publishEvent(new BillPreEvent(this, billlist));
        }
    }

    /**
     * Rebuilds a stored bill as a Billlist, turns its lines into Billdetailedlist objects and
     * resends it through syncNewOrder with the bill's handleType. BeanUtils.copyProperties copies
     * only properties whose names and types match. A null line list throws at forEach, and the
     * table is fetched by the bill's tableid.
     */
    public void BackPayment(BillDataBean billData) {
        logger.info("Pos反结账下单入参：{}", new Gson().toJson(billData));
        Bill bill = billData.getBill();
        List<Billdetailed> billdetaileds = billData.getBilldetaileds();
        List<Billdetailedlist> billdetailedlist = Lists.newArrayList();
        Billlist billlist = new Billlist();
        BeanUtils.copyProperties(bill, billlist);
        Table table = tableDao.get(bill.getTableid());
        billdetaileds.forEach(billdetailed -> {
            Billdetailedlist billdetailedlistTo = new Billdetailedlist();
            BeanUtils.copyProperties(billdetailed, billdetailedlistTo);
            billdetailedlist.add(billdetailedlistTo);
        });
        syncNewOrder(billlist, billdetailedlist, table, billData.getHandleType());
    }

    /**
     * Toppings are attached to the lines first so the sync call sees them, and backDish runs
     * before any resend. A non-empty outorderid routes to syncAppendOrder. Otherwise a paylines
     * value of 1 or more passes 0 to syncNewOrder, and anything lower passes 1.
     */
    @Override
    public void TurnFood(PosBackDishesBeanReq posBackDishesBeanReq, Billlist billlist, List<Billdetailedlist> billdetailedlistLists, List<BilldetailedTopping> billdetailedTopping, Table table) {
        logger.info("Pos转菜请求参数：{}", posBackDishesBeanReq);
        packageTopping(billdetailedlistLists, billdetailedTopping);
        backDish(posBackDishesBeanReq);
        if (org.apache.commons.lang.StringUtils.isNotEmpty(billlist.getOutorderid())) {
            syncAppendOrder(billlist, billdetailedlistLists, table);
        } else if (billlist.getPaylines() >= 1) {
            syncNewOrder(billlist, billdetailedlistLists, table, 0);
        } else {
            syncNewOrder(billlist, billdetailedlistLists, table, 1);
        }
    }

    /**
     * Replaces each line's toppings with those whose billdetailedid equals the line's, so a line
     * with no match gets an empty list. When the topping list is null or empty, the lines are left
     * unchanged. Each topping needs a non-null billdetailedid, because equals is called on it. The
     * matching loops over every topping for every line.
     */
    void packageTopping(List<Billdetailedlist> billdetailedlistLists, List<BilldetailedTopping> billdetailedTopping) {
        if (CollectionUtils.isNotEmpty(billdetailedTopping)) {
            billdetailedlistLists.forEach(billdetailedlist -> {
                billdetailedlist.setToppings(billdetailedTopping.stream()
                        .filter(topping -> topping.getBilldetailedid().equals(billdetailedlist.getBilldetailedid()))
                        .collect(Collectors.toList()));
            });
            logger.info("组装配料后的菜品：{}", new Gson().toJson(billdetailedlistLists));
        }
    }

    /**
     * Does the same topping matching as packageTopping, applied to Billdetailed objects.
     */
    void packageToppingAfter(List<Billdetailed> billdetailed, List<BilldetailedTopping> billdetailedTopping) {
        if (CollectionUtils.isNotEmpty(billdetailedTopping)) {
            billdetailed.forEach(billdetailedVo -> {
                billdetailedVo.setToppings(billdetailedTopping.stream()
                        .filter(topping -> topping.getBilldetailedid().equals(billdetailedVo.getBilldetailedid()))
                        .collect(Collectors.toList()));
            });
            logger.info("组装配料后的菜品：{}", new Gson().toJson(billdetailed));
        }
    }

    /**
     * Builds a storage path such as posbill/M1/B2/O3/<today>/<omp_billid>.json, from merchantid
     * M1, thirdbrandid B2 and thridognid O3, with today's date formatted by
     * DateFormatThreadLocal.ymd. Returns null when no OMP order exists for the uuid or any of the
     * three keys is missing.
     */
    String getOSSUrl(String ompOrderUuid) {
        OmpOrder ompOrder = billDao.getOmpOrderByUuid(ompOrderUuid);
        if (ompOrder == null) {
            return null;
        }
        Map<String, String> thirdmorginfo = organizationsDao.getOmpMerchantId();
        if (thirdmorginfo != null
                && thirdmorginfo.get("merchantid") != null
                && thirdmorginfo.get("thirdbrandid") != null
                && thirdmorginfo.get("thridognid") != null) {
            return "posbill/" + thirdmorginfo.get("merchantid") + "/"
                    + thirdmorginfo.get("thirdbrandid") + "/" + thirdmorginfo.get("thridognid") + "/"
                    + DateFormatThreadLocal.ymd.get().format(new Date()) + "/" + ompOrder.getOmp_billid() + ".json";

        }
        return null;
    }

    /**
     * Builds message items in one of two modes, each item tagged with the given blid.
     */
    private List<EcoNormalItem> getNormalItemList(List<Billdetailedlist> billdetaileds, int blid) {
        List<EcoNormalItem> normalItems = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(billdetaileds)) {
            List<Billdetailedlist> collect = billdetaileds.stream().filter(vo -> org.apache.commons.lang.StringUtils.isNotEmpty(vo.getPackageitemid())).collect(Collectors.toList());
            // Child-only mode is taken only when every line has a packageitemid. Each child then
            // becomes a standalone item linked to its parent through mainitemid. The parent is
            // loaded by packageitemid and must exist, or the field reads that follow throw.
            if(CollectionUtils.isNotEmpty(collect) && billdetaileds.size() == collect.size()){
                for (Billdetailedlist detail : collect) {
                    Billdetailedlist billdetailedlist = billdetailedlistDao.get(detail.getPackageitemid());
                    EcoNormalItem item = new EcoNormalItem();
                    item.setMainitemid(billdetailedlist.getOmporderitemuuid());
                    item.setDid(detail.getDishesid().toString());
                    item.setUuid(detail.getOmporderitemuuid());
                    item.setName(detail.getDishesname());
                    item.setSku_id(String.valueOf(detail.getDnid()));
                    item.setSku_name(detail.getDnname());
                    // The count takes its absolute value and then truncates, so -2.5 becomes 2.
                    item.setCount(new Double(Math.abs(detail.getCount())).intValue());
                    //BigDecimal價格转换
                    item.setPrice(new BigDecimal(String.valueOf(detail.getPricea()))
                            .add(new BigDecimal(String.valueOf(billdetailedlist.getPricea()))).multiply(new BigDecimal(100)).intValue());
                    // Like price above, factprice adds child and parent amounts before converting,
                    // so a child price of 3.0 and a parent price of 20.0 give 2300.
                    item.setFactprice(new BigDecimal(String.valueOf(detail.getPrice()))
                            .add(new BigDecimal(String.valueOf(billdetailedlist.getPrice()))).multiply(new BigDecimal(100)).intValue());
                    item.setFreememo(detail.getRemark());
                    item.setDishsno(detail.getDishesno());
                    item.setBsetmeal(detail.getPackageflag());
                    item.setToppings(getToppings(detail.getToppings()));
                    //补充字段
                    setMemberpriceAndGids(detail);
                    // The lookup just above may overwrite the line's price after factprice was
                    // read. memberprice, gids and bmemberprice are read afterwards, so they see
                    // the looked-up values.
                    item.setMemberprice(BigDecimal.valueOf(detail.getMemberprice()).multiply(new BigDecimal(100))
                            .intValue());
                    item.setMembergid(detail.getGids());
                    // bmemberprice is 1 when specialOffer is not 1 and pricea differs from price,
                    // and 0 otherwise.
                    item.setBmemberprice((detail.getSpecialOffer() != 1 && (detail.getPricea() != detail.getPrice())) ? 1 : 0);
                    // addprice is set on the item only in child-only mode; in the other mode the
                    // surcharges sit on the sub-items.
                    item.setAddprice(BigDecimal.valueOf(detail.getRpjiajiaamount()).multiply(new BigDecimal(100)).intValue());
                    item.setAdd_field(EcoItemAddField.builder().rcid(detail.getRcid()).blid(blid).build());
                    normalItems.add(item);
                }
            }else{
                // In mixed mode only top-level lines become items, and only those whose
                // packagezfflag is 0; children are reached through their parent.
                List<Billdetailedlist> collectFather = billdetaileds.stream().filter(vo -> org.apache.commons.lang.StringUtils.isEmpty(vo.getPackageitemid())).collect(Collectors.toList());
                for (Billdetailedlist detail : collectFather) {
                    if (detail.getPackagezfflag() == 0) {
                        EcoNormalItem item = new EcoNormalItem();
                        item.setDid(detail.getDishesid().toString());
                        item.setUuid(detail.getOmporderitemuuid());
                        item.setName(detail.getDishesname());
                        item.setSku_id(String.valueOf(detail.getDnid()));
                        item.setSku_name(detail.getDnname());
                        item.setCount(new Double(Math.abs(detail.getCount())).intValue());
                        item.setPrice(BigDecimal.valueOf(detail.getPricea()).multiply(new BigDecimal(100)).intValue());
                        item.setFactprice(BigDecimal.valueOf(detail.getPrice()).multiply(new BigDecimal(100)).intValue());
                        item.setFreememo(detail.getRemark());
                        item.setDishsno(detail.getDishesno());
                        item.setBsetmeal(detail.getPackageflag());
                        item.setToppings(getToppings(detail.getToppings()));
                        //补充字段
                        setMemberpriceAndGids(detail);
                        item.setMemberprice(BigDecimal.valueOf(detail.getMemberprice()).multiply(new BigDecimal(100))
                                .intValue());
                        item.setMembergid(detail.getGids());
                        item.setBmemberprice((detail.getSpecialOffer() != 1 && (detail.getPricea() != detail.getPrice())) ? 1 : 0);
                        item.setAdd_field(EcoItemAddField.builder().rcid(detail.getRcid()).blid(blid).build());
                        // A child belongs to the parent when its packageitemid equals the parent's
                        // billdetailedid, and its sub-item gets the parent's omporderitemuuid as
                        // mainitemid.
                        if (detail.getPackageflag() == 1 && CollectionUtils.isNotEmpty(collect)) {
                            List<Billdetailedlist> subDetails = collect.stream().filter(m -> m.getPackageitemid().equals(detail.getBilldetailedid())).collect(Collectors.toList());
                            item.setSubitem(getSubItemList(subDetails, detail.getOmporderitemuuid()));
                        }
                        normalItems.add(item);
                    }
                }
            }

        }

        return normalItems;
    }

    /**
     * Looks up the menu price by menuid, dishesid and dnid. A non-null memberprice is copied to
     * the line. Otherwise a non-null menu price overwrites the line's price. A gid JSON string is
     * parsed into the line's gids, and an empty parse leaves the existing gids. Lines without a
     * dishesid are untouched.
     */
    private void setMemberpriceAndGids(Billdetailedlist billdetailedlist) {
        if (billdetailedlist.getDishesid() != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("menuid", billdetailedlist.getMenuid());
            params.put("dishesid", billdetailedlist.getDishesid());
            params.put("dnid", billdetailedlist.getDnid());
            Menudishesprice menudishesprice = menudishespriceDao.getByMenuidDishesid(params);
            if (menudishesprice != null) {
                if (menudishesprice.getMemberprice() != null) {
                    billdetailedlist.setMemberprice(menudishesprice.getMemberprice());
                } else if (menudishesprice.getPrice() != null) {
                    billdetailedlist.setPrice(menudishesprice.getPrice());
                }
                if (!StringUtils.isEmpty(menudishesprice.getGid())) {
                    List<String> gids = GsonUtil.jsonToList(menudishesprice.getGid(), String.class);
                    if (CollectionUtils.isNotEmpty(gids)) {
                        billdetailedlist.setGids(gids);
                    }
                }
            }
        }
    }

    /**
     * The billdetailedid argument is stored as every sub-item's mainitemid; getNormalItemList
     * passes the parent's omporderitemuuid here.
     */
    private List<EcoSubItem> getSubItemList(List<Billdetailedlist> subDetails, String billdetailedid) {
        List<EcoSubItem> subItems = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(subDetails)) {
            for (Billdetailedlist subDetail : subDetails) {
                EcoSubItem subItem = new EcoSubItem();
                // A packagezfflag of 2 means the sub-item carries only its surcharge, so price,
                // factprice and addprice all equal rpjiajiaamount in cents: 2.5 gives 250 for
                // each.
                if (subDetail.getPackagezfflag() == 2) {
                    subItem.setPrice(BigDecimal.valueOf(subDetail.getRpjiajiaamount()).multiply(new BigDecimal(100)).intValue());
                    subItem.setFactprice(BigDecimal.valueOf(subDetail.getRpjiajiaamount()).multiply(new BigDecimal(100)).intValue());
                    subItem.setAddprice(BigDecimal.valueOf(subDetail.getRpjiajiaamount()).multiply(new BigDecimal(100)).intValue());
                } else {
                    subItem.setPrice(new BigDecimal(String.valueOf(subDetail.getPricea())).multiply(new BigDecimal(100)).intValue());
                    subItem.setFactprice(new BigDecimal(String.valueOf(subDetail.getPrice())).multiply(new BigDecimal(100)).intValue());
                    subItem.setAddprice(BigDecimal.valueOf(subDetail.getRpjiajiaamount()).multiply(new BigDecimal(100)).intValue());
                }

                subItem.setMainitemid(billdetailedid);
                subItem.setDid(subDetail.getDishesid().toString());
                subItem.setUuid(subDetail.getOmporderitemuuid());
                subItem.setSku_id(String.valueOf(subDetail.getDnid()));
                subItem.setDishsno(subDetail.getDishesno());
                // Unlike top-level items, no absolute value is taken here, so -1.5 truncates
                // toward zero to -1.
                subItem.setCount(new Double(subDetail.getCount()).intValue());
                subItem.setName(subDetail.getDishesname());
                // add_field carries packagezfflag and rcid but no blid.
                subItem.setAdd_field(EcoItemAddField.builder().packagezfflag(subDetail.getPackagezfflag()).rcid(subDetail.getRcid()).build());
                subItem.setToppings(getToppings(subDetail.getToppings()));
                //补充字段
                setMemberpriceAndGids(subDetail);
                // As with top-level items, the lookup may rewrite price after factprice was set,
                // and memberprice is read afterwards.
                subItem.setMemberprice(BigDecimal.valueOf(subDetail.getMemberprice()).multiply(new BigDecimal(100))
                        .intValue());
                subItem.setMembergid(subDetail.getGids());
                subItem.setBmemberprice((subDetail.getSpecialOffer() != 1 && (subDetail.getPricea() != subDetail.getPrice())) ? 1 : 0);
                subItems.add(subItem);
            }
        }
        return subItems;
    }

    /**
     * Returns an empty list, never null, for null or empty input, and converts each topping price
     * to cents, so 1.2 becomes 120.
     */
    private List<EcoTopping> getToppings(List<BilldetailedTopping> toppings) {
        List<EcoTopping> ecoToppings = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(toppings)) {
            for (BilldetailedTopping topping : toppings) {
                EcoTopping ecoTopping = new EcoTopping();
                ecoTopping.setTpid(topping.getTpid());
                ecoTopping.setTpno(topping.getTpno());
                ecoTopping.setRemarkid(topping.getRemarkid());
                ecoTopping.setAddprice(new BigDecimal(String.valueOf(topping.getPrice()))
                        .multiply(new BigDecimal(100)).intValue());
                ecoTopping.setOrder(topping.getOrder());
                ecoTopping.setTpname(topping.getTpname());
                ecoTopping.setCount(topping.getCount());
                ecoToppings.add(ecoTopping);
            }
        }
        return ecoToppings;
    }

}
