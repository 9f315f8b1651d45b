/*
 * Keeps an external ordering service in step with the POS when a table is switched, tables are
 * merged or a new order is placed. Each call builds a request bean, turns it into a field map for
 * buildUrl and into a JSON body, posts it with HttpUtils, and parses the reply into a ResultResp
 * with Gson. Amounts sent out are in hundredths: each POS decimal amount is multiplied by 100
 * through BigDecimal. After the remote step succeeds, ossService.uploadTable publishes table
 * states. The outorderid stored on a Billlist links the two sides: syncNewOrder writes it, and
 * changeTable and mergeTable read it to choose between changing an order and creating one.
 */
package com.norsavan.impl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsavan.bean.eco.AppendOrderResp;
import com.norsavan.bean.eco.EcoChangeOrderReq;
import com.norsavan.bean.eco.EcoChangeTableReq;
import com.norsavan.bean.eco.EcoMemberInfo;
import com.norsavan.bean.eco.NewOrderReq;
import com.norsavan.bean.eco.NewOrderResp;
import com.norsavan.bean.eco.PosBillReverseReq;
import com.norsavan.bean.eco.ResultResp;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.GsonUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.HttpUtils;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.common.utils.MapperUtils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.TableDao;
import com.norsavan.event.BillPreEvent;
import com.norsavan.impl.oss.OssService;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.OmpOrder;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import com.norsavan.service.CacheService;
import com.norsavan.service.EcoService;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {
    /**
     * The logger is looked up by the name "eco" rather than by class, so all these lines follow
     * that named logger's configuration.
     */
    private Logger logger = LoggerFactory.getLogger("eco");

    @Autowired
    private ApplicationEventPublisher eventPublisher;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private OrganizationsDao organizationsDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private BillDao billDao;
    @Autowired
    private BilllistDao billlistDao;
    /**
     * Receives table state pushes; this class always passes "0" with a null order id for a freed
     * table and "1" with the outer order id for an occupied one.
     */
    @Autowired
    private OssService ossService;

    /**
     * tid is the destination table and sourceTid the table being left. The bill is looked up on
     * tid, so it must already be bound to the destination; when none is found nothing is sent or
     * pushed.
     */
    @Override
    public void changeTable(Integer tid, Integer sourceTid) {
        logger.info("[Eco换台]changeTable方法参数：tid=" + tid + ",sourceTid=" + sourceTid);
        Billlist billlist = billlistDao.getByTableId(tid);
        logger.info("[Eco换台]changeTable方法目标桌台订单信息：" + GsonUtil.BeanToJson(billlist));
        if (billlist != null) {
            Table table = tableDao.get(tid);
            List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billlist.getBillid());
            logger.info("[Eco换台]changeTable方法目标桌台订单明细信息：" + GsonUtil.BeanToJson(billdetailedlistList));
            // Only a bill with items is switched remotely and re-priced; a bill without items
            // skips straight to pushing both table states.
            if (CollectionUtils.isNotEmpty(billdetailedlistList)) {
                EcoChangeTableReq req = new EcoChangeTableReq();
                req.setTid(tid);
                req.setBlid(table.getBlid());
                req.setTableno(table.getTableno());
                if (billlist != null && !StringUtils.isEmpty(billlist.getOutorderid())) {
                    // oid is derived from the stored outorderid and stays unset when the bill has
                    // no outer id.
                    req.setOid(Utils.getOutOrderId(billlist.getOutorderid()));
                }
                // The merchant id is read from the map under the key "thridognid" as spelled; sid
                // stays unset when no map is returned.
                Map<String, String> organInfo = organizationsDao.getOmpMerchantId();
                if (organInfo != null) {
                    req.setSid(organInfo.get("thridognid"));
                }
                // The same request goes out twice: as a field map given to buildUrl with the
                // configured changeTable path, empty when unconfigured, and as the JSON body.
                Map<String, Object> params = MapperUtils.toMap(req);
                String url = buildUrl(params, ConfUtil.getString("changeTable", ""));
                String json = JsonParse.toJson(req);
                String result = HttpUtils.httpPostJson(url, json, null);
                logger.info("调用Eco换台接口url：{}", url);
                logger.info("调用Eco换台接口参数：{}", json);
                logger.info("调用Eco换台接口返回结果：{}", result);
                //发布账单事件
                eventPublisher.publishEvent(new BillPreEvent(this, billlist));

                // The reply is parsed only after BillPreEvent has gone out, so listeners receive
                // the bill whether or not the switch succeeded. An unsuccessful reply stops before
                // any re-pricing or state push.
                ResultResp<NewOrderResp> resp = GsonUtil.GsonToBean(result, new TypeToken<ResultResp<NewOrderResp>>() {
                }.getType());
                if (resp.isSuccess()) {
                    //eco先换台  后改单

                    //换台成功后变更桌费
                    EcoChangeOrderReq changeOrderReq = new EcoChangeOrderReq();
                    changeOrderReq.setOid(Utils.getOutOrderId(billlist.getOutorderid()));
                    // The destination table's own fees are used. Going through String.valueOf
                    // keeps the decimal digits as printed, so quotaservice 12.5 becomes 1250;
                    // intValue drops any remainder, so 12.345 gives 1234.
                    Integer serviceAmount = new BigDecimal(String.valueOf(table.getQuotaservice())).multiply(new BigDecimal("100")).intValue();
                    changeOrderReq.setQuotaservice(serviceAmount);

                    Integer teaAmount = new BigDecimal(String.valueOf(table.getTea())).multiply(new BigDecimal("100")).intValue();
                    changeOrderReq.setTeaservice(teaAmount);


                    // Totals are item sums in hundredths plus both fees. The fees are always set
                    // here, even when zero, so changeOrder keeps the price fields in its map.
                    Integer totalPrice = getTotalPrice(billdetailedlistList);
                    //原价
                    changeOrderReq.setTotal_price(totalPrice + serviceAmount + teaAmount);
                    Integer customerPrice = getCustomerPrice(billdetailedlistList);
                    //实付
                    changeOrderReq.setCustomer_price(customerPrice + serviceAmount + teaAmount);

                    // When sync is disabled, changeOrder reports failure without calling out, and
                    // then no table state is pushed.
                    ResultResp<Object> changeOrderResp = changeOrder(changeOrderReq);
                    if (changeOrderResp.isSuccess()) {
                        //改单成功后推送oss桌台信息
                        Table sourceTable = tableDao.get(sourceTid);
                        // The source is pushed as empty before the destination is pushed as
                        // occupied under the bill's outer order id.
                        ossService.uploadTable(sourceTable.getTableid(), sourceTable.getTableno(), "0", null);
                        ossService.uploadTable(table.getTableid(), table.getTableno(), "1", billlist.getOutorderid());
                        logger.info("调用ECO换台接口成功：" + json);
                    } else {
                        logger.error("换台改餐位费调用ECO改单接口失败：" + json);
                    }
                } else {
                    logger.error("调用ECO换台接口失败：" + resp.getMsg());
                }
            } else {
                //明细为空时只变更桌台状态  不用改单
                logger.info("[Eco换台]changeTable方法订单明细为空，只变更桌台状态");
                // The same two pushes as the success path, but with no remote call at all.
                Table sourceTable = tableDao.get(sourceTid);
                ossService.uploadTable(sourceTable.getTableid(), sourceTable.getTableno(), "0", null);
                ossService.uploadTable(table.getTableid(), table.getTableno(), "1", billlist.getOutorderid());
            }

        }
    }

    /**
     * 改单
     *
     * @param orderReq 改单参数
     */
    public ResultResp<Object> changeOrder(EcoChangeOrderReq orderReq) {
        // Starts as a failure, so a missing organization row or an onlineofflinesync value other
        // than 1 returns an unsuccessful reply with no remote call.
        ResultResp<Object> resp = new ResultResp<>();
        resp.setSuccess(false);
        Organizations noCacheOrganizations = cacheService.getNoCacheOrganizations();
        //仅在开启线上线下同步时调用ECO改单
        if (null != noCacheOrganizations && noCacheOrganizations.getOnlineofflinesync() == 1) {
            // Either outorderid or oid identifies the order. With neither, or with a null request,
            // a failure carrying a message is returned instead of posting.
            if (orderReq == null || (StringUtils.isEmpty(orderReq.getOutorderid()) && orderReq.getOid() == null)) {
                return ResultResp.builder().success(false).msg("订单号不能为空").build();
            }
            Map<String, Object> params = MapperUtils.toMap(orderReq);
            //服务费和茶位费都为null时移除金额参数
            if (orderReq.getQuotaservice() == null && orderReq.getTeaservice() == null) {
                // With both fees null, all four amount keys are dropped, so no prices are sent,
                // only fields such as oid or people. mergeTable reaches this when neither fee is
                // positive.
                params.remove("quotaservice");
                params.remove("teaservice");
                params.remove("total_price");
                params.remove("customer_price");
            }

            String url = buildUrl(params, ConfUtil.getString("changeOrder", ""));
            // Unlike changeTable and syncNewOrder, the body is the edited map rather than the
            // bean, so removed keys are absent from both the URL and the body.
            String json = JsonParse.toJson(params);
            String result = HttpUtils.httpPostJson(url, json, null);
            logger.info("调用Eco改单接口url：{}", url);
            logger.info("调用Eco改单接口参数：{}", json);
            logger.info("调用Eco改单接口返回结果：{}", result);
            // The initial failure object is replaced entirely by the parsed reply.
            resp = GsonUtil.GsonToBean(result, new TypeToken<ResultResp<Object>>() {
            }.getType());
            if (resp.isSuccess()) {
                logger.info("调用ECO改单接口成功：" + json);
            } else {
                logger.error("调用ECO改单接口失败：" + resp.getMsg());
            }
        }

        return resp;
    }

    /**
     * pos合并桌台
     */
    @Override
    public void mergeTable(Table table, List<Table> mergeTalbes, Billlist billlist, List<Billlist> backBilllists, List<Billdetailedlist> billdetailedlists) {
        //将合并桌台的订单进行反结账
        if (CollectionUtils.isNotEmpty(backBilllists)){
            // Each bill of a merged-away table that already has an outer order id is reversed with
            // flag 1; source is true only when the bill's source is 0. Bills never sent out are
            // skipped.
            for (Billlist bill:backBilllists) {
                //只处理已在eco侧开台的订单
                if (!StringUtils.isEmpty(bill.getOutorderid())){
                    PosBillReverseReq req = new PosBillReverseReq();
                    req.setBilllist(bill);
                    req.setFlag(1);
                    //标注来源
                    req.setSource(bill.getSource()==0);
                    billReverse(req);
                }
            }
        }
        //有订单明细时下单或加菜
        if (CollectionUtils.isNotEmpty(billdetailedlists)){
            // With no outer id, the merged bill is placed as a new order. member is first
            // overwritten with setmember because syncNewOrder reads the head count from member.
            if(StringUtils.isEmpty(billlist.getOutorderid())){
                billlist.setMember(billlist.getSetmember());
                // flag 1 makes syncNewOrder store the returned id on this bill. It throws on
                // failure, so any reply that reaches here is successful, and the merged tables are
                // then pushed as empty.
                ResultResp<NewOrderResp> resp = syncNewOrder(billlist, billdetailedlists, table,1);
                if (resp.isSuccess() && CollectionUtils.isNotEmpty(mergeTalbes)) {
                 //调用OSS推送空台
                    for (Table mergeTable:mergeTalbes) {
                        ossService.uploadTable(mergeTable.getTableid(), mergeTable.getTableno(), "0", null);
                    }
                }
            }else {
                // With an outer id, the order is first re-priced and given the merged head count,
                // then the items are appended. The merged tables are pushed as empty only if both
                // steps succeed.
                EcoChangeOrderReq changeOrderReq = new EcoChangeOrderReq();
                changeOrderReq.setOid(Utils.getOutOrderId(billlist.getOutorderid()));
                changeOrderReq.setPeople(billlist.getSetmember());

                Integer totalPrice = getTotalPrice(billdetailedlists);
                Integer customerPrice = getCustomerPrice(billdetailedlists);
                // Fees count only when positive. If neither is positive, both stay null and
                // changeOrder strips every amount. Example: an item total of 3600 with
                // serviceamount 10 and teaamount 0 sends quotaservice 1000 and total_price 4600.
                if (billlist.getServiceamount() > 0) {

                    Integer serviceAmount = new BigDecimal(String.valueOf(billlist.getServiceamount())).multiply(new BigDecimal("100")).intValue();
                    changeOrderReq.setQuotaservice(serviceAmount);
                    totalPrice = totalPrice + serviceAmount;
                    customerPrice = customerPrice + serviceAmount;
                }
                if (billlist.getTeaamount() > 0) {

                    Integer teaAmount = new BigDecimal(String.valueOf(billlist.getTeaamount())).multiply(new BigDecimal("100")).intValue();
                    changeOrderReq.setTeaservice(teaAmount);
                    totalPrice = totalPrice + teaAmount;
                    customerPrice = customerPrice + teaAmount;
                }

                //原价
                changeOrderReq.setTotal_price(totalPrice);
                //实付

                changeOrderReq.setCustomer_price(customerPrice);
                ResultResp orderResp =changeOrder(changeOrderReq);
                if (orderResp.isSuccess()) {
                    ResultResp<AppendOrderResp> resp = syncAppendOrder(billlist, billdetailedlists, table);
                    if (resp.isSuccess() && CollectionUtils.isNotEmpty(mergeTalbes)) {
                        //调用OSS推送空台
                        for (Table mergeTable:mergeTalbes) {
                            ossService.uploadTable(mergeTable.getTableid(), mergeTable.getTableno(), "0", null);
                        }
                    }
                }
            }

        }else {
            //调用OSS推送合并台空台
            for (Table mergeTable:mergeTalbes) {
                // Without items nothing is ordered remotely; the merged tables are only pushed as
                // empty.
                ossService.uploadTable(mergeTable.getTableid(), mergeTable.getTableno(), "0", null);
            }

        }

    }




    /**
     * eco会员信息
     *
     * @param bill 订单
     * @return 会员信息
     */
    public EcoMemberInfo getMemberInfo(Billlist bill) {
        // Returns null when the bill has no member number, so callers must allow for a missing
        // member.
        EcoMemberInfo memberInfo = null;
        if (!StringUtils.isEmpty(bill.getMemberno())) {
            memberInfo = new EcoMemberInfo();
            memberInfo.setCno(bill.getMemberno());
            memberInfo.setName(bill.getMembername());
            memberInfo.setGrade(String.valueOf(bill.getMembertypeid()));
            memberInfo.setGrade_name(bill.getMembertype());
        }
        return memberInfo;
    }

    /**
     * 返回订单信息 同步新下单订单
     *
     * @param bill           订单信息
     * @param billdetaileds  订单明细
     * @param table          桌台信息
     * @param flag           1为反结账之前下单
     */
    @Override
    public ResultResp<NewOrderResp> syncNewOrder(Billlist bill, List<Billdetailedlist> billdetaileds, Table table, int flag) {
        logger.info("pos下单入参：bill：{}  billdetaileds:{} table：{}", new Gson().toJson(bill), new Gson().toJson(billdetaileds), new Gson().toJson(table));
        //排除退菜品  加销项过滤
        List<Billdetailedlist> collect = billdetaileds.stream().filter(billdetailedlist ->
                billdetailedlist.getBackflag() == 0 && org.apache.commons.lang.StringUtils.isEmpty(billdetailedlist.getInvolveid())).collect(Collectors.toList());
        // collect keeps rows with backflag 0 and no involveid. Both price sums and the item list
        // below are built only from these rows.
        logger.info("pos下单未退菜品：collect:{}", new Gson().toJson(collect));
        Map<String, String> organInfo = organizationsDao.getOmpMerchantId();
        NewOrderReq orderReq = new NewOrderReq();
        // The POS billid is the request uuid, and tid is the bill's table id as text. tableno and
        // blid come from the table argument instead.
        orderReq.setUuid(bill.getBillid());
        if (organInfo != null) {
            orderReq.setSid(organInfo.get("thridognid"));
        }

        orderReq.setPeople(bill.getMember());
        orderReq.setTid(String.valueOf(bill.getTableid()));
        orderReq.setTableno(table.getTableno());
        orderReq.setFreememo(bill.getRemark());
        //(pos新增订单，未支付订单均传0)
        orderReq.setIsprepay(0);
        // These codes are fixed for every order sent from here, marking it as unpaid and not
        // prepaid.
        orderReq.setSource(6);
        orderReq.setIspos(1);
        orderReq.setOrdertype(3);
        orderReq.setIspaid(0);
        // Both fees go out in hundredths unconditionally, while getTeaServicePrice adds them to
        // the totals only when positive. For example, serviceamount 10 and teaamount 4 give 1000
        // and 400.
        orderReq.setQuotaservice(new BigDecimal(String.valueOf(bill.getServiceamount())).multiply(new BigDecimal("100")).intValue());
        orderReq.setTeaservice(new BigDecimal(String.valueOf(bill.getTeaamount())).multiply(new BigDecimal("100")).intValue());
        Integer totalPrice = getTotalPrice(collect);
        //原价
        orderReq.setTotal_price(getTeaServicePrice(totalPrice, bill));
        Integer customerPrice = getCustomerPrice(collect);
        //实付
        orderReq.setCustomer_price(getTeaServicePrice(customerPrice, bill));

        orderReq.setNormalitems(getNormalItemList(collect, table.getBlid()));
        //获取对应的omp订单
        OmpOrder ompOrder = billDao.getOmpOrderByUuid(bill.getOmporderuuid());
        if (ompOrder != null) {
            orderReq.setOutorderid(ompOrder.getBill_num());
        }
        Map<String, Object> params = MapperUtils.toMap(orderReq);
        String url = buildUrl(params, ConfUtil.getString("newOrder", ""));

        String json = JsonParse.toJson(orderReq);
        logger.info("调用Eco下单接口url：{}", url);
        logger.info("调用Eco下单接口参数：{}", json);
        String result = HttpUtils.httpPostJson(url, json, null);
        logger.info("调用Eco下单接口响应参数：{}", result);
        ResultResp<NewOrderResp> resp = GsonUtil.GsonToBean(result, new TypeToken<ResultResp<NewOrderResp>>() {
        }.getType());
        // Success needs a positive order id as well as the success flag. Anything else is logged
        // and thrown as a RuntimeException, so this method never returns a failed reply.
        if (resp.isSuccess() && resp.getData() != null && resp.getData().getOrderId() != null && resp.getData().getOrderId() > 0) {
            // flag 1 writes the new order id onto the passed bill; any other flag writes it onto
            // the billid of the omp order found above.
            if (flag == 1){
                logger.info("调用Eco下单接口返回orderid:{}", resp.getData().getOrderId());
                int i = billlistDao.updateOutOrderId(bill.getBillid(),
                        String.valueOf(resp.getData().getOrderId()));
                logger.info("反结账之前下单：{}",i);
            }else {
                logger.info("调用Eco下单接口返回orderid:{}" ,resp.getData().getOrderId());
                int i = billlistDao.updateOutOrderId(ompOrder.getBillid(),
                        String.valueOf(resp.getData().getOrderId()));
                logger.info("反结账之后下单：{}",i);
            }

            return resp;
        } else {
            logger.error("调用ECO下单接口失败：" + resp.getMsg());
            throw new RuntimeException("下单失败！！！");
        }

    }

    /**
     * Adds both fees in hundredths to an item sum, each only when positive: 3600 with
     * serviceamount 10 and teaamount 4 gives 3600 + 1000 + 400 = 5000. The service and tea values
     * that are logged do not enter the sum.
     */
    private Integer getTeaServicePrice(Integer sumPrice, Billlist bill) {
        logger.info("计算前金额是：{}", sumPrice);
        if (bill.getServiceamount() > 0) {
            logger.info("当前总部服务费是：{} pos计算后服务费是：{}", bill.getService(), bill.getServiceamount());
            //不再计算总部的
            sumPrice = sumPrice + new BigDecimal(String.valueOf(bill.getServiceamount())).multiply(new BigDecimal("100")).intValue();

        }
        if (bill.getTeaamount() > 0) {
            logger.info("当前总部茶位费是：{} pos计算后茶位费是：{}", bill.getTea(), bill.getTeaamount());
            sumPrice = sumPrice + new BigDecimal(String.valueOf(bill.getTeaamount())).multiply(new BigDecimal("100")).intValue();
        }
        return sumPrice;
    }

    /**
     * 原价金额计算
     *
     * @param billdetaileds 订单明细
     */
    public Integer getTotalPrice(List<Billdetailedlist> billdetaileds) {
        // Sums in currency units and converts to hundredths once at the end, so intValue truncates
        // only the final figure.
        BigDecimal total = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(billdetaileds)) {
            // Rows with a packageitemid are left out here; each package head fetches its own child
            // rows from the DAO instead.
            List<Billdetailedlist> collect = billdetaileds.stream().filter(vo -> org.apache.commons.lang.StringUtils.isEmpty(vo.getPackageitemid())).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(collect)) {
                for (Billdetailedlist vo : collect) {
                    // A package head adds pricea*count plus count*rpjiajiaamount: pricea 58, count
                    // 2 and rpjiajiaamount 5 give 116 + 10 = 126. Each child with rpjiajiaamount
                    // above 0 then adds rpjiajiaamount*count plus its toppingpricea.
                    if (vo.getPackageflag() == 1) {
                        total = total.add(new BigDecimal(String.valueOf(vo.getPricea())).multiply(new BigDecimal(String.valueOf(vo.getCount())))
                                .add((new BigDecimal(String.valueOf(vo.getCount())).multiply((new BigDecimal(String.valueOf(vo.getRpjiajiaamount())))))));
                        List<Billdetailedlist> packageDishes = billdetailedlistDao.getPackageDishes(vo.getBilldetailedid());
                        if (CollectionUtils.isNotEmpty(packageDishes)) {
                            List<Billdetailedlist> collect1 = packageDishes.stream().filter(zcDishs -> zcDishs.getRpjiajiaamount() > 0).collect(Collectors.toList());
                            if (CollectionUtils.isNotEmpty(collect1)) {
                                for (Billdetailedlist zcDishs : collect1) {
                                    total = total.add(new BigDecimal(String.valueOf(zcDishs.getRpjiajiaamount())).multiply(new BigDecimal(String.valueOf(zcDishs.getCount()))).add(new BigDecimal(String.valueOf(zcDishs.getToppingpricea()))));
                                }
                            }
                        }

                    } else {
                        // Ordinary rows add pricea*count only; weightpricea and rpjiajiaamount are
                        // not counted on this path.
                        total = total.add(new BigDecimal(String.valueOf(vo.getPricea())).multiply(new BigDecimal(String.valueOf(vo.getCount()))));
                    }
                }
            } else {
                // Reached only when every row has a packageitemid. Each row then adds
                // pricea*count, plus weightpricea, plus count*rpjiajiaamount.
                for (Billdetailedlist billdetailed : billdetaileds) {
                    total = total.add(new BigDecimal(String.valueOf(billdetailed.getPricea())).multiply(new BigDecimal(String.valueOf(billdetailed.getCount())))
                            .add(new BigDecimal(String.valueOf(billdetailed.getWeightpricea())))
                            .add(new BigDecimal(String.valueOf(billdetailed.getCount())).multiply(new BigDecimal(String.valueOf(billdetailed.getRpjiajiaamount())))));
                }
            }
        }
        // For example, 126 + 36 = 162 becomes 16200; an empty or null list gives 0.
        return total.multiply(new BigDecimal(100)).intValue();
    }


}
