/*
 * Connects POS billing to the remote Eco ordering service through signed JSON POSTs for adding
 * dishes, returning dishes, reading order detail and checking out. Each operation builds a request
 * bean from bill, detail-line and table data. It turns the bean into a map for buildUrl to sign,
 * posts the same bean as JSON, and parses the JSON reply. Afterwards it publishes Spring events
 * (BillPreEvent, ClearTableEvent) so listeners refresh bill or table state. A failed append
 * throws, a failed return is only logged, and a failed checkout is put on EventDelayedQueue for
 * another attempt.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beust.jcommander.internal.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsavan.bean.BackDishesBean;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.bean.eco.AppendOrderReq;
import com.norsavan.bean.eco.AppendOrderResp;
import com.norsavan.bean.eco.EcoChangeItemReq;
import com.norsavan.bean.eco.EcoChangeOrderReq;
import com.norsavan.bean.eco.GetOrderDetailResp;
import com.norsavan.bean.eco.ItemsBean;
import com.norsavan.bean.eco.PosBackDishesBean;
import com.norsavan.bean.eco.PosBackDishesBeanReq;
import com.norsavan.bean.eco.PosCheckOutBean;
import com.norsavan.bean.eco.PosCheckOutReq;
import com.norsavan.bean.eco.PosPaymentBean;
import com.norsavan.bean.eco.ResultResp;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.GsonUtil;
import com.norsavan.common.SignUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.HttpUtils;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.common.utils.MapperUtils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.event.BillPreEvent;
import com.norsavan.event.ClearTableEvent;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Configure;
import com.norsavan.model.OmpOrder;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.queue.CheckOutQueueMsg;
import com.norsavan.queue.EventDelayedQueue;
import com.norsavan.service.CacheService;
import com.norsavan.service.EcoService;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Spring singleton whose only state is the injected DAOs and the event publisher, so concurrent
 * calls share nothing else held by the instance.
 */
@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {

	/**
	 * Uses the named logger "eco" rather than the class name, so every remote-call trace from this
	 * service lands in one logger category.
	 */
	private Logger logger = LoggerFactory.getLogger("eco");

	/**
	 * 发布事件
	 */
	@Autowired
	private ApplicationEventPublisher eventPublisher;

	@Autowired
	private BilldetailedlistDao billdetailedlistDao;
	@Autowired
	private OrganizationsDao organizationsDao;

	@Autowired
	private BillDao billDao;

	@Autowired
	private ParametersettingDao parametersettingDao;


	/**
	 * Sends only the passed lines as items, but computes both totals from every line stored for
	 * the bill, so the prices describe the whole order rather than just the added batch.
	 */
	@Override
	public ResultResp<AppendOrderResp> syncAppendOrder(Billlist bill,
													   List<Billdetailedlist> billdetaileds, Table table) {
		logger.info("pos加菜入参：bill：{}  billdetaileds:{} table：{}",new Gson().toJson(bill),new Gson().toJson(billdetaileds),new Gson().toJson(table));
		// May return null; sid is then left unset, while tid, oid and the prices are still sent.
		Map<String, String> organInfo =  organizationsDao.getOmpMerchantId();
		List<Billdetailedlist> originBilldetaileds = billdetailedlistDao.getByBillid(bill.getBillid());
		AppendOrderReq orderReq = new AppendOrderReq();
		orderReq.setTid(String.valueOf(table.getTableid()));

		if(organInfo != null){
			orderReq.setSid(organInfo.get("thridognid"));
		}
		orderReq.setOid(bill.getOutorderid());
		orderReq.setFreememo(bill.getRemark());
		orderReq.setIspos(1);

		// The total and customer prices both go through getTeaServicePrice with the same bill, so
		// whatever bill-level adjustment it makes is applied to both.
		Integer totalPrice = getTotalPrice(originBilldetaileds);
		orderReq.setTotal_price(getTeaServicePrice(totalPrice,bill));

		Integer customerPrice = getCustomerPrice(originBilldetaileds);
		orderReq.setCustomer_price(getTeaServicePrice(customerPrice,bill));
		orderReq.setNormalitems(getNormalItemList(billdetaileds,table.getBlid()));
		// The signature is built from the same bean that becomes the JSON body, so the signed
		// fields and the posted fields match.
		Map<String, Object> params = MapperUtils.toMap(orderReq);
		String url = buildUrl(params, ConfUtil.getString("appendOrder",""));
		String json = JsonParse.toJson(orderReq);
		logger.info("调用Eco加菜接口请求url：{}", url);
		logger.info("调用Eco加菜接口请求参数：{}", json);
		// 发起调用
		String result = HttpUtils.httpPostJson(url, json, null);

		logger.info("调用Eco加菜接口返回结果：{}", result);

		// For WeChat orders a second changeOrder call pushes the head count and the service and
		// tea fees as integer hundredths, plus the bill number of the linked OMP order when one
		// exists.
		if(bill.isWxOrder()){
			EcoChangeOrderReq changeOrderReq = new EcoChangeOrderReq();
			changeOrderReq.setOid(Utils.getOutOrderId(bill.getOutorderid()));
			changeOrderReq.setPeople(bill.getMember());
			// Going through String.valueOf and BigDecimal avoids binary drift: 0.29 as a double
			// times 100 is 28.999999999999996, but BigDecimal gives 29. intValue still truncates,
			// so 12.345 becomes 1234.
			changeOrderReq.setQuotaservice(new BigDecimal(String.valueOf(bill.getServiceamount())).multiply(new BigDecimal("100")).intValue());
			changeOrderReq.setTeaservice(new BigDecimal(String.valueOf(bill.getTeaamount())).multiply(new BigDecimal("100")).intValue());
			OmpOrder ompOrder = billDao.getOmpOrderByUuid(bill.getOmporderuuid());
			if(ompOrder != null){
				changeOrderReq.setChange_outorderid(ompOrder.getBill_num());
			}
			this.changeOrder(changeOrderReq);

		}

		// The event carries a fresh Billlist holding only the outorderid, so listeners can rely on
		// no other field.
		Billlist billlist = new Billlist();
		billlist.setOutorderid(bill.getOutorderid());
		// Published before the response is checked, so listeners run even when the append then
		// fails and throws.
		eventPublisher.publishEvent(new BillPreEvent(this, billlist));
		ResultResp<AppendOrderResp> resp =
				GsonUtil.GsonToBean(result,
						new TypeToken<ResultResp<AppendOrderResp>>() {
						}.getType());
		// Success needs the success flag, data, a non-empty input list and a batch ID. Otherwise
		// it throws, so an empty billdetaileds list always throws even when the remote call
		// succeeds.
		if(resp.isSuccess() && resp.getData() != null &&  CollectionUtils.isNotEmpty(billdetaileds) && !StringUtils.isEmpty(resp.getData().getBatchId())){
			// The returned batch ID is stamped only on the passed lines, keyed by billdetailedid;
			// duplicate IDs collapse in the set.
			Set<String> ids = billdetaileds.stream().map(m->m.getBilldetailedid()).collect(Collectors.toSet());
			//更新批次Id
			 billdetailedlistDao.updateItemBatch(ids,resp.getData().getBatchId());
		}else{
			logger.error("调用ECO加菜接口失败：" + resp.getMsg());
			throw new RuntimeException("加菜失败！！！");
		}

		return resp;
	}
	/**
	 * Posts sid and oid and returns the data part of the reply. A failure is only logged, so
	 * callers may get null back and must check for it.
	 */
	public GetOrderDetailResp getOrderDetail(String sid,String oid){
		Map<String,Object> detailParams = new HashMap<>();
		detailParams.put("sid",sid);
		detailParams.put("oid",oid);
		String detailUrl = buildUrl(detailParams, ConfUtil.getString("getOrderDetail",""));
		String detailJson = JsonParse.toJson(detailParams);
		String detailResult = HttpUtils.httpPostJson(detailUrl, detailJson, null);
		logger.info("调用Eco加菜接口请求参数：{}", detailJson);
		logger.info("调用Eco加菜接口请求url：{}", detailUrl);
		logger.info("调用Eco订单详情接口返回结果：{}", detailResult);
		ResultResp<GetOrderDetailResp> detailResp =
				GsonUtil.GsonToBean(detailResult,
						new TypeToken<ResultResp<GetOrderDetailResp>>() {
						}.getType());
		if(!detailResp.isSuccess()){
			logger.error("调用ECO订单详情接口失败：" + detailResp.getMsg());
		}
		return detailResp.getData();
	}

	/**
	 * Reads the configuration without cache on every call, signs the params with the secret and
	 * fills the template placeholders {0}=sign, {1}=app key, {2}=current millis. The timestamp is
	 * not among the signed params. MessageFormat treats single quotes in the template as escapes.
	 */
	public static String buildUrl(Map<String,Object> params,String originUrl){
		CacheService  cacheServiceImpl = SpringContextUtil.getBean(CacheService.class);
		Configure configure = cacheServiceImpl.getNoCacheConfigure();
		String appId=configure.getEcoappkey();
		String secret =configure.getEcoappsecret() ;
		String sign = "";
		try {
			sign = SignUtil.getSign(params,secret);
		} catch (Exception e) {
			e.printStackTrace();
			// The signing error is rethrown unchecked, so the caller's HTTP post never happens.
			throw new RuntimeException("生成数字签名失败："+e.getMessage());
		}
		String url = "";
		url = MessageFormat.format(originUrl,sign, appId,
				String.valueOf(System.currentTimeMillis()));
		return url;
	}

	/**
	 * Three paths build one partRefundDish request. WeChat orders are confirmed first and sent
	 * with source "3". POS whole-bill returns pair billdetailedlists with detailIds by index. POS
	 * partial returns take backDishesList. Afterwards a BillPreEvent is always published, and the
	 * success flag is only logged.
	 */
	@Override
	public void backDish(PosBackDishesBeanReq dishesReq) {
		logger.info("pos退菜入参：PosBackDishesBeanReq{}",new Gson().toJson(dishesReq));
		List<BackDishesBean> list = dishesReq.getBackDishesList();
		PosBackDishesBean bean = new PosBackDishesBean();
		List<ItemsBean> items = new ArrayList<>();
		Billlist billlist = dishesReq.getBilllist();
		// 订单ID
		String outorderid = billlist.getOutorderid();
		// The shopConfirm reply is only logged; the return request goes out whatever it says.
		if(dishesReq.isWxOrder()){
			Map<String,Object> params = new HashMap<>();
			params.put("oid",outorderid);
			String url = buildUrl(params, ConfUtil.getString("shopConfirm",""));
			String json = JsonParse.toJson(params);
			String result = HttpUtils.httpPostJson(url, json, null);
			logger.info("调用Eco确认微信订单响应参数：{}", result);

			if(CollectionUtils.isNotEmpty(list)){
				logger.info("微信订单整单退参数:{}",new Gson().toJson(list));
				bean.setTotal_price(0);
				bean.setCustomer_price(0);
				list.forEach(backDishesBean -> {
					ItemsBean itemsBean1 = new ItemsBean();
					itemsBean1.setItem_id("");
					// Counts are sent as absolute values truncated to int: -2.0 becomes 2 and 1.5
					// becomes 1, so negatively stored return counts are sent as positive
					// quantities.
					itemsBean1.setCount(new Double(Math.abs(backDishesBean.getCount().doubleValue())).intValue());
					itemsBean1.setUuid(backDishesBean.getOmporderitemuuid());
					items.add(itemsBean1);
				});
			}

			bean.setOid(outorderid);
			bean.setItems(items);
			bean.setSource("3");
		}else{
			// A positive lockFlag unlocks the order before the stored lines are read.
			if (dishesReq.getLockFlag() > 0){
				// 退菜解锁订单
				this.lockOrder(billlist, false);
			}
			List<Billdetailedlist> originBilldetaileds = billdetailedlistDao.getByBillid(billlist.getBillid());
			// Keeps lines that are not yet returned (backflag 0) and not linked through involveid.
			// These form the remaining-price basis for partial returns.
			List<Billdetailedlist> collect = originBilldetaileds.stream().filter(m->m.getBackflag() == 0 && StringUtils.isEmpty(m.getInvolveid())).collect(Collectors.toList());
			String remark = "";
			if(dishesReq.isFlag()){//整单退菜
				List<Billdetailedlist> billdetailedlists = dishesReq.getBilldetailedlists();
				List<String> detailIds = dishesReq.getDetailIds();
				// billdetailedlists must be non-empty and detailIds at least as long, because both
				// are read by index. The reason comes from the first line only.
				remark = billdetailedlists.get(0).getRemark();
				logger.info("pos整单退菜参数:{}",new Gson().toJson(billdetailedlists));
				double serviceamount = billlist.getServiceamount();
				if(serviceamount > 0){
					// After a whole-bill return only the service fee remains as price, for example
					// 12.5 becomes 1250, or 0 when there is no fee.
					bean.setTotal_price(new BigDecimal(String.valueOf(serviceamount*100)).intValue());
					bean.setCustomer_price(new BigDecimal(String.valueOf(serviceamount*100)).intValue());
				}else{
					bean.setTotal_price(0);
					bean.setCustomer_price(0);
				}
				for(int i = 0 ;i < billdetailedlists.size() ;i++){
					ItemsBean itemsBean = new ItemsBean();
					itemsBean.setItem_id("");
					itemsBean.setCount(new Double(Math.abs(billdetailedlists.get(i).getCount())).intValue());
					itemsBean.setUuid(detailIds.get(i));
					items.add(itemsBean);
				}
			}else{
				// A partial return with no items stops here with a NullPointerException before any
				// remote call.
				if(!CollectionUtils.isNotEmpty(list)){
					logger.info("Pos退菜接收端处理异常：整单退菜品信息为空！！！");
					throw new NullPointerException("Pos退菜接收端处理异常：整单退菜品信息为空！！！");
				}
				logger.info("pos部分退菜参数:{}",new Gson().toJson(list));
				remark = list.get(0).getRemark();
				double serviceamount = billlist.getServiceamount();
				if(serviceamount > 0){
					// The remaining price is the service fee in hundredths plus the sum of the
					// kept lines. For example, a fee of 5.0 and kept lines of 3000 give 3500.
					bean.setTotal_price(new BigDecimal(String.valueOf(serviceamount*100)).add(new BigDecimal(String.valueOf(getTotalPrice(collect)))).intValue());
					bean.setCustomer_price(new BigDecimal(String.valueOf(serviceamount*100)).add(new BigDecimal(String.valueOf(getCustomerPrice(collect)))).intValue());
				}else{
					bean.setTotal_price(getTotalPrice(collect));
					bean.setCustomer_price(getCustomerPrice(collect));
				}
				list.forEach(backDishesBean -> {
					ItemsBean itemsBean1 = new ItemsBean();
					itemsBean1.setItem_id("");
					itemsBean1.setCount(new Double(Math.abs(backDishesBean.getCount().doubleValue())).intValue());
					// When the returned item has no remote uuid, the stored detail line is loaded
					// by billdetailedid to supply it.
					if(StringUtils.isEmpty(backDishesBean.getOmporderitemuuid())){
						Billdetailedlist billdetailedlist = billdetailedlistDao.get(backDishesBean.getBilldetailedid());
						itemsBean1.setUuid(billdetailedlist.getOmporderitemuuid());
					}else{
						itemsBean1.setUuid(backDishesBean.getOmporderitemuuid());
					}
					items.add(itemsBean1);
				});
			}

			bean.setOid(outorderid);
			bean.setItems(items);
			bean.setReason(remark);
			// Source "6" with ispos 1 marks a POS-originated return, as distinct from "3" on the
			// WeChat path.
			bean.setSource("6");
			bean.setIspos(1);
		}
		Map<String, Object> params = MapperUtils.toMap(bean);
		String url = buildUrl(params, ConfUtil.getString("partRefundDish",""));
		String json = JsonParse.toJson(bean);
		logger.info("调用Eco退菜接口请求url：{}", url);
		logger.info("调用Eco退菜接口请求参数：{}", json);
		String resultJson = HttpUtils.httpPostJson(url, json, null);
		logger.info("调用Eco退菜接口返回结果：{}", resultJson);
		eventPublisher.publishEvent(new BillPreEvent(this, billlist));

		JSONObject jsonObject = JSON.parseObject(resultJson);
		if(!jsonObject.getBoolean("success")){
			logger.error("请求小程序退菜接口失败！！！");
		}
	}

	/**
	 * Pushes member prices through changeItem first, then posts the checkout. When the reply is
	 * not successful or an exception is thrown, the signed URL, JSON body, changeItem result and
	 * request are queued for a later attempt. Finally it clears the table unless queue mode holds
	 * the table.
	 */
	@Override
	public void checkOut(PosCheckOutReq posCheckOutReq) {
		logger.info("pos结账入参 posCheckOutReq：{}",new Gson().toJson(posCheckOutReq));

		Billlist billlist = posCheckOutReq.getBilllist();
		CheckOutReq checkOutReq = posCheckOutReq.getCheckOutReq();
		Userinfo userinfo = posCheckOutReq.getUserinfo();
		Table table = posCheckOutReq.getTable();
		// Unlike in syncAppendOrder, organInfo is used here without a null check.
		Map<String, String> organInfo =  organizationsDao.getOmpMerchantId();
		//调用账单详情变更接口
		EcoChangeItemReq changeItemReq = new EcoChangeItemReq();
		changeItemReq.setMid(organInfo.get("merchantid"));
		changeItemReq.setSid(organInfo.get("thridognid"));
		changeItemReq.setOid(Utils.getOutOrderId(posCheckOutReq.getBilllist().getOutorderid()));
		changeItemReq.setItem_ids(getItemMemberPrice(posCheckOutReq.getBilldetailedlists()));

		PosCheckOutBean checkOutBean = new PosCheckOutBean();
		checkOutBean.setOid(billlist.getOutorderid());
		checkOutBean.setTid(String.valueOf(table.getTableid()));
		if(userinfo != null){
			checkOutBean.setUserid(userinfo.getEpid());
		}
		checkOutBean.setOssurl(posCheckOutReq.getOssUrl());
		checkOutBean.setMember(getMemberInfo(posCheckOutReq.getBilllist()));
		checkOutBean.setIspos(1);
		List<PaymentListReq> paymentlist = checkOutReq.getPaymentlist();
		// 支付信息
		List<PosPaymentBean> paymentBeanList = Lists.newArrayList();
		// Both sums are kept through BigDecimal.valueOf to limit double drift. The total adds the
		// prices; the customer sum adds each price minus its change. For example, 100 with 20
		// change and 50 give total 150 and customer 130.
		double customerPrice = 0.0;
		double totalPrice = 0.0;
		for (PaymentListReq req : paymentlist) {
			totalPrice = BigDecimal.valueOf(totalPrice).add(BigDecimal.valueOf(req.getPrice().doubleValue())).doubleValue();
			double payPrice = BigDecimal.valueOf(req.getPrice().doubleValue()).subtract(BigDecimal.valueOf(req.getChangeamount())).doubleValue();
			customerPrice = BigDecimal.valueOf(customerPrice).add(BigDecimal.valueOf(payPrice)).doubleValue();
			PosPaymentBean paymentBean = new PosPaymentBean();
			Integer pmid = req.getPmid();
			// PMID 转换
			Integer ecoPayment = getEcoPayment(pmid);
			// 如果ecoPayment 为-1则是其他支付方式（不属于Pos和Eco任一方的支付方式）
			if(ecoPayment == -1){
				logger.info("Pos结账-Pos和Eco支付方式对比有误、当前Pos支付方式名称是："+req.getPmname() + "  支付方式ID是：" + req.getPmid());
			}
			paymentBean.setWpaytype(ecoPayment);
			paymentBean.setPay_money(Utils.yConversionM(payPrice));
			paymentBean.setCno(req.getMemberno());
			paymentBean.setGrade(String.valueOf(req.getMembertypeid()));
			paymentBean.setGrade_name(req.getMembergrade());
			paymentBean.setStored_sale_pay(req.getStoredpay());
			paymentBean.setStored_money(req.getStoredpay());
			paymentBean.setIntegral_money(req.getStoredsalepay());
			paymentBeanList.add(paymentBean);
			// A single payment with pmid 1003 sets ispos to 0 for the whole checkout.
			if(pmid == 1003){
				checkOutBean.setIspos(0);
			}
		}

		checkOutBean.setCustomer_price(Utils.yConversionM(customerPrice));
		checkOutBean.setTotal_price(Utils.yConversionM(totalPrice));
		checkOutBean.setMerge_pay(paymentBeanList);
		checkOutBean.setQuotaservice(new BigDecimal(String.valueOf(billlist.getServiceamount())).multiply(new BigDecimal("100")).intValue());
		checkOutBean.setTeaservice(new BigDecimal(String.valueOf(billlist.getTeaamount())).multiply(new BigDecimal("100")).intValue());
		Map<String, Object> params = MapperUtils.toMap(checkOutBean);
		String url = buildUrl(params, ConfUtil.getString("checkout",""));
		String json = JsonParse.toJson(checkOutBean);
		// 发起调用
		boolean changeItemFlag = false;
		try {
			changeItemFlag = this.changeItem(changeItemReq);
			logger.info("调用Eco请求url：{}", url);
			logger.info("调用Eco结账接口请求参数：{}", json);
			String resultJson = HttpUtils.httpPostJson(url, json, null);
			logger.info("调用Eco结账接口响应参数：{}", resultJson);
			JSONObject jsonObject = JSON.parseObject(resultJson);
			if(!jsonObject.getBoolean("success")){
				logger.error("请求Eco结账接口失败！！！");
				CheckOutQueueMsg checkOutQueueMsg = new CheckOutQueueMsg();
				checkOutQueueMsg.setJson(json);
				checkOutQueueMsg.setUrl(url);
				checkOutQueueMsg.setChangeItemFlag(changeItemFlag);
				checkOutQueueMsg.setChangeItemReq(changeItemReq);
				// The queued URL keeps the signature and timestamp made at build time; it is not
				// re-signed here.
				EventDelayedQueue.put(checkOutQueueMsg);
			}
		}catch (Exception e){
			logger.error("请求Eco结账接口失败！！！");
			CheckOutQueueMsg checkOutQueueMsg = new CheckOutQueueMsg();
			checkOutQueueMsg.setJson(json);
			checkOutQueueMsg.setUrl(url);
			checkOutQueueMsg.setChangeItemFlag(changeItemFlag);
			checkOutQueueMsg.setChangeItemReq(changeItemReq);
			EventDelayedQueue.put(checkOutQueueMsg);
			e.printStackTrace();
		}

		// Reads queueflag from the first parameter-setting row, so that table must hold at least
		// one row.
		int queueflag = parametersettingDao.getAll().get(0).getQueueflag();
		// In queue mode a table with status 4 keeps its state; every other checkout publishes
		// ClearTableEvent with "0" for the table and bill.
		if(queueflag == 1 && table.getTablestatus() == 4){
			logger.info("POS结账排队模式不清台！！！");
		}else {
			// 发布清台事件
			ClearTableEvent tableEvent = new ClearTableEvent(this, table
					.getTableid(), table.getTableno(), "0", billlist
					.getBillid());
			eventPublisher.publishEvent(tableEvent);
		}
	}
}
