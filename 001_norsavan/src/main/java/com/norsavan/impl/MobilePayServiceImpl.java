/*
 * Runs mobile payments for the store's POS and reconciles daily settlement files for pay type 3.
 * mobilePay loads the store's payment configuration and rejects disabled channels through
 * validatePayment. It copies the configuration into a MobileParameter, fills it through
 * translateMobilePayParameter and setMobileParameter, hands it to MobilepayApi and stores the
 * reply through savePaymentRecords. Successful charges are kept as pre-pay info tied to a bill,
 * and successful refunds remove that info again. getAomiTransactionFlow asks isExecutePullAmBill
 * whether a settlement day is due, imports it in queryGetPayment and advances the stored
 * reconciliation date only after a successful import; the pay type 3 trace number lives in one
 * database row shared by every payment and refund call.
 */
package com.norsavan.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.MobilePaymentForPos;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.ExcelUtils;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BrandDao;
import com.norsavan.dao.MobilePaymentDao;
import com.norsavan.dao.PaymentRecordsDao;
import com.norsavan.mobilepay.model.MobileParameter;
import com.norsavan.mobilepay.service.MobilepayApi;
import com.norsavan.model.AmPayFlow;
import com.norsavan.model.AomiConfig;
import com.norsavan.model.Billlist;
import com.norsavan.model.Brand;
import com.norsavan.model.Organizations;
import com.norsavan.model.PaymentRecords;
import com.norsavan.model.TerracePaymentRecords;
import com.norsavan.service.BillpayService;
import com.norsavan.service.CacheService;
import com.norsavan.service.MobilePayService;
import com.norsavan.service.TaskService;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class MobilePayServiceImpl implements MobilePayService {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private CacheService cacheService;
	@Autowired
	private MobilePaymentDao mobilePaymentDao;
	@Autowired
	private PaymentRecordsDao paymentRecordsDao;
	@Autowired
	private BillpayService billpayService;
	@Autowired
	private BilllistDao billlistDao;
	@Autowired
	private TaskService taskService;
	@Autowired
	private BrandDao brandDao;


	/**
	 * 发起移动支付
	 *
	 * @param bizContent 上送参数
	 * @param payType    支付方式 1.支付宝 2.微信 3.奥觅
	 * @param method     接口方式，按支付方式去掉前缀后使用
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public Map<String, Object> mobilePay(String bizContent, int payType, String method) {
		// The random batch id only ties this call's start and end log lines together; it is never
		// put on the request.
		String batch = IdUtil.randomUUID();
		// Strips the channel prefix from the method name: 4 characters for type 1, 5 for type 3
		// and 3 for any other type. A type 1 method with a 4-character prefix before "payTrade"
		// becomes "payTrade", the form the comparisons below and MobilepayApi rely on.
		method = method.substring(payType == 1 ? 4 : payType == 3 ? 5 : 3);

		Map<String, Object> resMap = new HashedMap();
		MobilePaymentForPos mobilepayment = mobilePaymentDao.getMobilepaymentByOgnid();
		// When the configuration is missing or the chosen channel is off, the code "1" map filled
		// by validatePayment is returned before any gateway call or trace-number update.
		if (validatePayment(payType, resMap, mobilepayment)) return resMap;
		Organizations org = cacheService.getOrganizations();
		// Round-trips the configuration through JSON so every property with a matching name lands
		// on the new MobileParameter.
		MobileParameter mobileParameter = JSON.parseObject(JsonParse.fastToJson(mobilepayment), MobileParameter.class);
		// Must run before setMobileParameter; it parses bizContent, so bizContent has to be a JSON
		// object, and it returns out_bill_no, which may be null.
		String billno = translateMobilePayParameter(bizContent, mobilepayment, mobileParameter);
		setMobileParameter(bizContent, payType, method, mobilepayment, org, mobileParameter);
		log.info("发起移动支付，批次[{}],支付通道[{}],请求类型[{}],参数[{}]", batch, payType == 1 ? "支付宝" : payType == 2 ? "微信" : "奥觅", method, JsonParse.fastToJson(mobileParameter));
		// resMap is replaced by the gateway result; the map used for validation is dropped here.
		resMap = MobilepayApi.runFunction(mobileParameter);
		// Type 0 means paymentAccount holds a single record; failures inside are logged and
		// swallowed, so a failed save never stops the rest of the payment handling.
		savePaymentRecords(resMap, 0);
		//已经收款了 暂存信息
		if ("payTrade".equals(method) || "payMicropay".equals(method)) {
			Map<String, Object> saveMap = new HashMap<>();
			// 通过外部订单号查询账单id
			Billlist billlist = null;
			if (!StringUtils.isEmpty(billno)) {
				// Schema 1 looks the bill up by its OMP bill number, any other value by the local
				// bill number; with no match the saved map simply lacks billid.
				if (cacheService.getOmpSchema() == 1) {
					billlist = billlistDao.getByOmpBillNum(billno);
				} else {
					billlist = billlistDao.getByBillno(billno);
				}
				if (billlist!=null){
					saveMap.put("billid", billlist.getBillid());
				}
			}
			// Prefers the gateway's own record; when it is absent the fields are rebuilt from the
			// request below so the charge is still kept.
			PaymentRecords paymentAccount = resMap == null || resMap.get("paymentAccount") == null ? null : JSON.parseObject(resMap.get("paymentAccount").toString(), PaymentRecords.class);
			if (paymentAccount != null) {
				log.info("移动支付保存支付方式信息开始【已接收到支付接口返回数据】：" + paymentAccount.getPaybillno());
				saveMap.put("uuid", IdUtil.randomUUID());
				saveMap.put("bizOrderNo", paymentAccount.getPaybillno());
				saveMap.put("finalOrderNo", paymentAccount.getTrade_no());
				// Gateway amounts are in fen, so 1250 becomes 12.5.
				saveMap.put("amount", ComputeUtil.div(paymentAccount.getAmount(), 100d));
				saveMap.put("paytime", new Date());
			} else {
				// Fallback: order number and auth code come from the request, because the
				// gateway's trade number is not known.
				JSONObject jsonObject = JSONObject.parseObject(bizContent);
				if (jsonObject != null) {
					log.info("移动支付保存支付方式信息开始【未接收到支付接口返回数据】：" + jsonObject.getString("out_trade_no"));
					saveMap.put("uuid", IdUtil.randomUUID());
					saveMap.put("bizOrderNo", jsonObject.getString("out_trade_no"));
					saveMap.put("finalOrderNo", jsonObject.getString("auth_code"));
					if ("payTrade".equals(method)) {
						// For payTrade the request value is stored as read, without the division
						// by 100 applied to total_fee below.
						saveMap.put("amount", jsonObject.getIntValue("total_amount"));
					} else if ("payMicropay".equals(method)) {
						// 金额单位为分
						saveMap.put("amount", ComputeUtil.div(jsonObject.getIntValue("total_fee"), 100d));
					}
					saveMap.put("paytime", new Date());
				}
			}
			// 封装成功，入库
			if (saveMap.size() != 0) {
				billpayService.savePrePayInfo(saveMap);
				log.info("移动支付保存支付方式信息结束：" + saveMap.get("finalOrderNo"));
			}
		}
		// Code "0" marks success; only then are pre-pay entries for the two refund methods
		// removed, keyed by the paid bill number.
		if (resMap.get("code") != null && "0".equals(resMap.get("code").toString())) {
			// 退款成功删除缓存数据
			if ("refundTrade".equals(method)) {
				PaymentRecords paymentAccount = resMap.get("paymentAccount") == null ? null : JSON.parseObject(resMap.get("paymentAccount").toString(), PaymentRecords.class);
				if (paymentAccount != null) {
					Map<String, Object> delMap = new HashMap<>(1);
					delMap.put("orderNo", paymentAccount.getPaybillno());
					billpayService.delPrePayInfo(delMap);
				}
			} else if ("payRefund".equals(method)) {
				PaymentRecords paymentAccount = resMap.get("paymentAccount") == null ? null : JSON.parseObject(resMap.get("paymentAccount").toString(), PaymentRecords.class);
				if (paymentAccount != null) {
					Map<String, Object> delMap = new HashMap<>(1);
					delMap.put("orderNo", paymentAccount.getPaybillno());
					billpayService.delPrePayInfo(delMap);
				}
			}
		}
		log.info("发起移动完成,批次[{}],结果[{}]", batch, JsonParse.toJson(resMap));
		return resMap;
	}

	/**
	 * Fills the request fields that do not come from the stored configuration: payload, type,
	 * stripped method, gateway root, brand, store identity and location, and for type 3 its
	 * credentials and trace number.
	 */
	private void setMobileParameter(String bizContent, int payType, String method, MobilePaymentForPos mobilepayment, Organizations org, MobileParameter mobileParameter) {
		mobileParameter.setBizContent(bizContent);
		mobileParameter.setPayType(payType);
		mobileParameter.setMethod(method);
		// Keeps only the part of the gateway URL before "/pzca", so that marker must be present in
		// PathUtil's URL.
		mobileParameter.setGatewayUrl(PathUtil.getGatewayUrl().substring(0, PathUtil.getGatewayUrl().indexOf("/pzca")));
		Brand brand = brandDao.getOne();
		if(null != brand && null != brand.getBrandname()){
			mobileParameter.setBrandname(brand.getBrandname());
		}else{
			mobileParameter.setBrandname("");
		}
		mobileParameter.setOgnname(org.getOgnname());
		mobileParameter.setOgnno(org.getOgnno());
		// The store number doubles as the terminal number.
		mobileParameter.setPosNo(org.getOgnno());
		mobileParameter.setIpAddr(HttpClientUtils.getLocalIp());
		mobileParameter.setLongitude(String.valueOf(org.getLon()));
		mobileParameter.setLatitude(String.valueOf(org.getLat()));
		mobileParameter.setAomiStoreId(mobilepayment.getAomistoreid());
		//奥觅支付
		if (payType == 3) {
			// Type 3 requires a config row here; its credentials are copied onto every request.
			AomiConfig aomiConfig = mobilePaymentDao.getAomiConfig();
			mobileParameter.setAomiAppId(aomiConfig.getAppid());
			mobileParameter.setAomiMerchantId(aomiConfig.getMerchantid());
			mobileParameter.setAomiPrivateKey(aomiConfig.getPrivatekey());
			mobileParameter.setAomiServerUrl(aomiConfig.getSeverurl());
			mobileParameter.setAomiLocalServerUrl(ConfUtil.AM_SERVER_URL);
			//流水号
			//  交易[支付、退款]需要传参数 ‘traceNo’， 为 6位数字
			if ("payTrade".equals(method) || "refundTrade".equals(method)) {
				AmPayFlow amPayFlow = mobilePaymentDao.getAmPayFlow();
				// First use creates the row holding 000001 and today's date.
				if (amPayFlow == null) {
					// 创建
					amPayFlow = new AmPayFlow();
					String payNo = String.format("%06d", 1);
					amPayFlow.setDate(new Date());
					amPayFlow.setPayNo(payNo);
					mobilePaymentDao.insertAmPayFlow(amPayFlow);
				} else {
					// 流水号追加
					if (amPayFlow.getDate() == null || !isToday(amPayFlow.getDate())) {
						// 如果当前日期不是今天  流水号重置
						String payNo = String.format("%06d", 1);
						amPayFlow.setDate(new Date());
						amPayFlow.setPayNo(payNo);
					} else {
						// 当天的
						String payNo = StringUtils.isEmpty(amPayFlow.getPayNo()) ? "1" : amPayFlow.getPayNo();
						payNo = String.format("%06d", Integer.parseInt(payNo) + 1);
						amPayFlow.setPayNo(payNo);
					}
					// Saved before the gateway call, so a number is consumed even when the gateway
					// then reports an error code.
					mobilePaymentDao.updateAmPayFlow(amPayFlow);
				}

				// An empty payload becomes a new object holding only traceNo; otherwise traceNo is
				// added to the caller's fields, and the result replaces the payload set at the
				// top.
				JSONObject json = StringUtils.isEmpty(bizContent) ? new JSONObject() : JSONObject.parseObject(bizContent);
				json.put("traceNo", amPayFlow.getPayNo());
				mobileParameter.setBizContent(json.toJSONString());
			}
		}
	}

	/**
	 * Returns true and fills resMap with code "1" and a one-entry message map (text as key, null
	 * value) when the payment may not proceed. Types 1 and 2 are refused when their gateway flag
	 * is not 0 or their enable flag is 0; type 3 only checks its enable flag; other types always
	 * pass.
	 */
	private boolean validatePayment(int payType, Map<String, Object> resMap, MobilePaymentForPos mobilepayment) {
		if (mobilepayment == null) {
			resMap.put("code", "1");
			resMap.put("msg", new HashedMap() {{
				put("支付中心通道，移动支付参数未配置!", null);
			}});
			return true;
		}
		if (payType == 1) {
			if (mobilepayment.getAlipaymentgateway() != 0) {
				log.info("支付宝开通的支付中心通道，禁止调用品智支付通道支付");
				resMap.put("code", "1");
				resMap.put("msg", new HashedMap() {{
					put("支付中心通道，微信支付未开通!", null);
				}});
				return true;
			}
			// 判断是否开启支付宝支付
			if (mobilepayment.getIsalipay() == 0) {
				log.info("门店未开启支付宝支付，请到后台管理系统进行开通！");
				resMap.put("code", "1");
				resMap.put("msg", new HashedMap() {{
					put("支付中心通道，微信支付未开通!", null);
				}});
				return true;
			}
		} else if (payType == 2) {
			if (mobilepayment.getWxpaymentgateway() != 0) {
				log.info("微信开通的支付中心通道，禁止调用品智支付通道支付");
				resMap.put("code", "1");
				resMap.put("msg", new HashedMap() {{
					put("支付中心通道，微信支付未开通!", null);
				}});
				return true;
			}
			// 判断是否开启微信支付
			if (mobilepayment.getIswechat() == 0) {
				log.info("门店未开启微信支付，请到后台管理系统进行开通！");
				resMap.put("code", "1");
				resMap.put("msg", new HashedMap() {{
					put("支付中心通道，微信支付未开通!", null);
				}});
				return true;
			}

		} else if (payType == 3) {
			// 判断是否开启澳觅支付
			if (mobilepayment.getIsopenaomi() == 0) {
				log.info("门店未开启澳觅支付，请到后台管理系统进行开通！");
				resMap.put("code", "1");
				resMap.put("msg", new HashedMap() {{
					put("澳觅支付未开通!", null);
				}});
				return true;
			}
		}
		return false;
	}


	/**
	 * 保存交易记录
	 *
	 * @param resMap 返回数据
	 * @param type   0 单条记录，其余为记录列表
	 */
	@Override
	public void savePaymentRecords(Map<String, Object> resMap, int type) {
		// Any parse or DAO failure is logged at info level and swallowed, so callers never see it.
		try {
			// A missing map or missing paymentAccount is a silent no-op.
			if (Objects.isNull(resMap) || Objects.isNull(resMap.get("paymentAccount"))) {
				return;
			}
			String paymentRecord = resMap.get("paymentAccount").toString();
			if (!StringUtils.isEmpty(paymentRecord)) {
				if (type == 0) {
					PaymentRecords paymentRecords = JSON.parseObject(paymentRecord, PaymentRecords.class);
					// Each stored record gets a fresh random pid, whatever id the JSON carried.
					paymentRecords.setPid(IdUtil.randomUUID());
					paymentRecordsDao.savePaymentRecords(paymentRecords);
				} else {
					// Any type other than 0 expects a JSON array; elements are saved one by one,
					// so a failure part-way leaves the earlier rows saved.
					List<PaymentRecords> paymentRecords = JSON.parseArray(paymentRecord, PaymentRecords.class);
					paymentRecords.forEach(o -> {
						o.setPid(IdUtil.randomUUID());
						paymentRecordsDao.savePaymentRecords(o);
					});
				}
			}
		} catch (Exception e) {
			log.info("保存移动交易流水失败", e);
		}
	}

	/**
	 * Builds a ready request without calling the gateway. Returns null instead of an error map
	 * when the configuration is missing, either channel flag equals 2, or type 1 or 2 is disabled;
	 * type 3 has no enable check here.
	 */
	MobileParameter createMobileParameter(String bizContent, int payType, String method, Organizations org) {
		MobilePaymentForPos mobilepayment = mobilePaymentDao.getMobilepaymentByOgnid();
		if (mobilepayment == null) return null;
		if (mobilepayment.getAlipaymentchannel() == 2) {
			log.info("支付宝开通的支付中心通道，禁止调用品智支付通道支付");
			return null;
		}
		if (mobilepayment.getPaymentchannel() == 2) {
			log.info("微信开通的支付中心通道，禁止调用品智支付通道支付");
			return null;
		}
		if (payType == 1) {
			if (mobilepayment.getIsalipay() == 0) {
				return null;
			}
		} else if (payType == 2) {
			if (mobilepayment.getIswechat() == 0) {
				return null;
			}
		}
		MobileParameter mobileParameter = JSON.parseObject(JsonParse.fastToJson(mobilepayment), MobileParameter.class);
		translateMobilePayParameter(bizContent, mobilepayment, mobileParameter);
		setMobileParameter(bizContent, payType, method, mobilepayment, org, mobileParameter);
		return mobileParameter;
	}

	/**
	 * Reads pay_type_info from the payload: value 2 swaps in the alternate account ids held in the
	 * fields ending in 1, while other values keep the ids copied from the configuration. Returns
	 * out_bill_no, or null when absent.
	 */
	private String translateMobilePayParameter(String bizContent, MobilePaymentForPos mobilepayment, MobileParameter mobileParameter) {
		JSONObject jsonObject = JSONObject.parseObject(bizContent);
		int payType = jsonObject.getIntValue("pay_type_info");
		switch (payType) {
			case 2:
				mobileParameter.setWxsubmchid(mobilepayment.getWxsubmchid1());
				mobileParameter.setAlipayuseid(mobilepayment.getAlipayuseid1());
				mobileParameter.setMeituanid(mobilepayment.getMeituanid1());
				break;
			default:
				break;
		}
		return jsonObject.getString("out_bill_no");
	}

	/**
	 * 获取流水信息
	 */
	public void getAomiTransactionFlow() {
		// 判断是否为主节点 主节点执行 其余不执行
		if (!this.taskService.checkMaster()) return;
		// Besides the master-node check, the pull needs a registration result of 2, a schema other
		// than 1, a configuration row and type 3 enabled; otherwise it returns silently.
		if (CacheServiceImpl.registerResult != 2){
			return;
		}

		if (cacheService.getOmpSchema() == 1){
			return;
		}

		// 请求配置信息
		MobilePaymentForPos mobilepayment = mobilePaymentDao.getMobilepaymentByOgnid();
		if (mobilepayment == null) return;
		if (mobilepayment.getIsopenaomi() == 0) {
			return;
		}

		AomiConfig aomiConfig = mobilePaymentDao.getAomiConfig();
		if (aomiConfig == null) return;

		// 对账日期取上次对账日期的下一天，未对过账则取昨天
		Date executeDate;
		// The day to reconcile is the stored date plus 86,400,000 ms, or yesterday when none is
		// stored. A stored date three days back gives the day two days back, so a backlog is
		// cleared one day per run.
		if (aomiConfig.getAmbilldate() != null) {
			executeDate = new Date(aomiConfig.getAmbilldate().getTime() + 24 * 60 * 60 * 1000);
		} else {
			executeDate = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
		}

		// 判断是否要执行对账功能
		if (isExecutePullAmBill(aomiConfig.getAmbilldate())) {
			SimpleDateFormat spDateFormat = new SimpleDateFormat("yyyyMMdd");
			// The file request uses yyyyMMdd, while the stored date is written as yyyy-MM-dd.
			boolean resultSuccess = queryGetPayment(spDateFormat.format(executeDate));
			// The date only advances on success, so a failed import retries the same day on the
			// next run.
			if (resultSuccess) {
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// 如果返回成功 修改db字段 时间
				mobilePaymentDao.updateAomiBillTransactionFlow(sdf.format(executeDate));
			}
		}
	}

	/**
	 * A stored date before yesterday's midnight means a backlog and runs at any hour. Otherwise
	 * nothing runs before 16:00; after that, a missing date runs, and a stored date whose next day
	 * is today runs. Any exception counts as not due.
	 */
	private static boolean isExecutePullAmBill(Date amBillDate) {
		try {
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// 上次对账日期早于昨天时，直接执行
			if (amBillDate != null) {
				// Truncates yesterday to midnight by formatting and reparsing.
				Date date = sdf.parse(sdf.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000)));
				if (date.after(amBillDate)) {
					return true;
				}
			}
			// 判断是否超过16时
			if (!isAfterFour()) {
				return false;
			}
			// 判断上次对账日期是否为空
			if (amBillDate == null) {
				return true;
			}
			// 判断对账时间+1是否为今天
			if (!isToday(new Date(amBillDate.getTime() + 24 * 60 * 60 * 1000))) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 当前时间是否已过16点
	 *
	 * @return 已过16点返回true
	 */
	private static boolean isAfterFour() throws ParseException {
		// Compares against 16:00:00 today in the default time zone; exactly 16:00:00.000 is not
		// after, so it returns false.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date parse = dateFormat.parse(sdf.format(new Date()) + " 16:00:00");
		if (new Date().after(parse)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否今天
	 *
	 * @param date 日期
	 * @return 判断结果
	 */
	public static boolean isToday(Date date) {
		Date now = new Date();
		// Compares calendar days as yyyyMMdd strings in the default time zone, ignoring the time
		// of day; a null date throws.
		SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd");
		String nowDay = sim.format(now);
		String day = sim.format(date);
		return day.equals(nowDay);
	}


	/**
	 * Downloads and imports one settlement day. Returns true only when the server answered
	 * resultCode "0" and the file was read and inserted without an exception.
	 */
	private boolean queryGetPayment(String payDate) {
		try {
			log.info("拉取澳觅门店对账单开始,日期[{}]", payDate);
			String requestUrl = ConfUtil.AM_SERVER_URL + "/th/getPayment?settleDate=" + payDate;
			log.info(String.format("拉取澳觅门店对账单开始URL: %s", requestUrl));
			String result;
			try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
				// 创建httpGet
				HttpGet httpGet = new HttpGet(requestUrl);
				// 响应模型
				try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
				}
			}
			log.info("拉取澳觅门店对账单开始,日期[{}]，返回值[{}]", payDate, result);
			JSONObject resultJson = JSONObject.parseObject(result);
			// Any resultCode other than "0", including a missing one, fails without touching the
			// stored date.
			if (!"0".equals(resultJson.getString("resultCode"))) {
				log.info("拉取澳觅门店对账单开始,日期[{}]，失败！！！", payDate);
				return false;
			}
			JSONObject detailMsg = resultJson.getJSONObject("detailMsg");
			String fileUrl = detailMsg.getString("fileUrl");
			// The temp file name carries the current milliseconds, so repeated downloads get
			// separate paths.
			String filePath = System.getProperty("java.io.tmpdir") + "/" + System.currentTimeMillis() + "aomipay.xlsx";
			File file = new File(filePath);
			try {
				URL url = new URL(fileUrl);
				FileUtils.copyURLToFile(url, file);
				// Each row arrives as a map from header text to cell value; the keys below must
				// match the sheet headers exactly, including their traditional characters.
				List<Map<String, String>> maps = ExcelUtils.readExcel(file);
				if (maps.size() == 0) {
				}

				List<TerracePaymentRecords> list = new ArrayList<>();
				for (Map<String, String> data : maps) {
					// 如果订单号为空的 丢弃
					if (org.apache.commons.lang.StringUtils.isEmpty(data.get("商戶訂單號"))) continue;

					TerracePaymentRecords terracePaymentRecords = new TerracePaymentRecords();
					terracePaymentRecords.setPaybillno(data.get("商戶訂單號"));
					// 退款为2，其余为已支付
					if ("REFUND".equals(data.get("交易类别"))) {
						terracePaymentRecords.setPayStatus(2);
					} else {
						terracePaymentRecords.setPayStatus(0);
					}
					// Net, fee and order amounts are parsed with Double.valueOf. A blank or
					// non-numeric cell throws and rejects the whole file, and nothing is inserted,
					// because the insert runs only after the loop.
					terracePaymentRecords.setAmount(Double.valueOf(data.get("凈收金額")));
					if ("线上".equals(data.get("交易类型"))) {
						terracePaymentRecords.setTatype(23);
					} else {
						terracePaymentRecords.setTatype(22);
					}
					terracePaymentRecords.setCreatedate(new Date());
					terracePaymentRecords.setPaytime(DateUtil.parse(data.get("交易日期"), "yyyy-MM-dd HH:mm:ss"));
					terracePaymentRecords.setService(Double.valueOf(data.get("手續費金額")));
					terracePaymentRecords.setPlatformamount(Double.valueOf(data.get("订单金額")));
					list.add(terracePaymentRecords);
				}
				// One batch insert for all rows; an empty list skips the DAO call.
				if (list.size() > 0) {
					paymentRecordsDao.insertPaymentRecords(list);
				}

				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				log.info("获取下载文件失败！", e);
				return false;
			} finally {
				if (file.exists()) {
					file.delete();
				}
			}
			return true;
		} catch (Exception e) {
			log.error("调用对账单失败", e);
			return false;
		}
	}
}
