/*
 * Turns a bill and its detail lines into a print-slip JSON document and posts it to the print
 * channel URL. Each synchro method hands the bill to one private generator (checkout, precheck or
 * guest bill), sends the result with HttpUtils.httpPostJson, parses the reply with
 * JSONObject.fromObject and logs the request, the reply and the elapsed time. The three generators
 * run the same steps in the same order: load the reference rows, write header and footer, add QR
 * images, add totals and times, walk the detail lines for discounts, dishes and cooking practices,
 * list payments, then ask the member service about the bill's member number. Calls share nothing
 * beyond the injected DAOs and services, the URL fixed at class load and a static flag read by
 * getShopId.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.HttpUtils;
import com.norsavan.common.utils.SignUtil;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BrandDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.DishespracticeDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.member.utils.HttpClientUtils;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Brand;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Dishespractice;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Payment;
import com.norsavan.model.Practice;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.SyncPrintDataToPmsService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds checkout, precheck and guest-bill slip payloads from a bill and posts each as JSON to the
 * print endpoint of the setting pms.print.url (by default localhost port 82). Each public method
 * logs the request, the reply and the elapsed milliseconds.
 */
@Service
public class SyncPrintDataToPmsServiceImpl implements SyncPrintDataToPmsService {

	/**
	 * Instance logger; every public method writes the outgoing payload, the parsed reply and the
	 * duration through it, and the generators also dump their inputs here.
	 */
	private Logger log = LoggerFactory.getLogger(SyncPrintDataToPmsServiceImpl.class);

	// 打印通道地址(设置pms.print.url)
	private static final String PMS_URL = ConfUtil.getString("pms.print.url", "http://127.0.0.1:82/api/print_passageway/index");

	/**
	 * Supplies the single brand row through getOne(); its brand name heads every slip, so a
	 * missing row stops payload building.
	 */
	@Autowired
	private BrandDao brandDao;
	/**
	 * Looks up the store organization by the bill's own ognid; only its name is used, for
	 * store_name.
	 */
	@Autowired
	private OrganizationsDao organizationsDao;
	/**
	 * Resolves the operator printed as handler; checkout passes payuserid, the other two slips
	 * pass useepid.
	 */
	@Autowired
	private UserinfoDao userinfoDao;
	/**
	 * Cached reads used by all three generators: parameter settings for the checkoutogn switch,
	 * the current organization for the footer, store QR and member request, and the new-dish flag
	 * that goes into practice price lookups.
	 */
	@Autowired
	private CacheService cacheService;
	/**
	 * Maps the table's blid to the business area whose name is printed as table_section.
	 */
	@Autowired
	private BusinesslocDao businesslocDao;
	/**
	 * Only checkout uses this, to load the table from billlist.getTableid(); the other slips
	 * receive the table from their caller.
	 */
	@Autowired
	private TableDao tableDao;
	/**
	 * Resolves a detail line's dsid to the scheme whose name labels that line's discount entry.
	 */
	@Autowired
	private DiscountschemeDao discountschemeDao;
	/**
	 * Gives the practice name for each cooking-practice id found on a detail line.
	 */
	@Autowired
	private PracticeDao practiceDao;
	/**
	 * Gives the per-dish surcharge for a practice, keyed by dish, practice, menu and the new-dish
	 * flag.
	 */
	@Autowired
	private DishespracticeDao dishespracticeDao;
	/**
	 * Returns the bill's payment rows; each generator reads them once and iterates them twice.
	 */
	@Autowired
	private BillpayDao billpayDao;
	/**
	 * Resolves a payment row's pmid to its payment method, queried once for pay_info and again for
	 * member_info per row.
	 */
	@Autowired
	private PaymentDao paymentDao;

	/**
	 * Posts an empty JSON object to the print channel and returns 0 whatever the reply holds; the
	 * reply is only parsed and logged.
	 */
	@Override
	public int synchroPrintDataToPms() {
		long startTime=System.currentTimeMillis(); //获取开始时间
		String pmsUrl = PMS_URL;
		JSONObject pmsParams = new JSONObject();
		JSONObject resultPms = JSONObject.fromObject(HttpUtils.httpPostJson(pmsUrl,  pmsParams.toString(), null));
		log.info("--------------打印数据同步PMS，URL->"+ pmsUrl + ",参数->"+pmsParams + ",返回值->"+resultPms+"------------------");

		long endTime=System.currentTimeMillis(); //获取结束时间
		log.info("=====>同步打印单据到PMS，处理本次请求共耗时：{} ms", (endTime-startTime));
		return 0;
	}

	/**
	 * Logs the raw bill and detail lines as JSON, then builds the checkout payload and posts it; a
	 * serialization exception in the logging block is printed and ignored so the post still
	 * happens.
	 */
	@Override
	public void synchroCheckOutPrintDataToPms(Billlist billlist, List<Billdetailedlist> billdetailedlists) {
		long startTime=System.currentTimeMillis(); //获取开始时间
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			log.info("=====>synchroCheckOutPrintDataToPms billlist -> " + objectMapper.writeValueAsString(billlist));;
			log.info("=====>synchroCheckOutPrintDataToPms billdetailedlists -> " + objectMapper.writeValueAsString(billdetailedlists));;
		}catch (Exception e){
			e.printStackTrace();;
		}
		String pmsUrl = PMS_URL;
		JSONObject pmsParams = new JSONObject();

		// The generator does its own database reads and, for member bills, a blocking HTTP call to
		// the member service, so the print request is sent only after all of those finish.
		pmsParams = generateCheckOutJSONObject(billlist, billdetailedlists);

		JSONObject resultPms = JSONObject.fromObject(HttpUtils.httpPostJson(pmsUrl,  pmsParams.toString(), null));
		log.info("--------------结账单同步PMS，URL->"+ pmsUrl + ",参数->"+pmsParams + ",返回值->"+resultPms+"------------------");

		// The measured time therefore covers payload generation, the member lookup and the print
		// post together.
		long endTime=System.currentTimeMillis(); //获取结束时间
		log.info("=====>同步结账单到PMS，处理本次请求共耗时：{} ms", (endTime-startTime));
	}

	/**
	 * Precheck slip: the table comes from the caller, so unlike checkout no table lookup by the
	 * bill's tableid takes place.
	 */
	@Override
	public void synchroBillPrePrintDataToPms(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table) {
		long startTime=System.currentTimeMillis(); //获取开始时间

		String pmsUrl = PMS_URL;
		JSONObject pmsParams = new JSONObject();

		pmsParams = generateBillPreJSONObject(billlist, billdetailedlists, table);

		JSONObject resultPms = JSONObject.fromObject(HttpUtils.httpPostJson(pmsUrl,  pmsParams.toString(), null));
		log.info("--------------预结单同步PMS，URL->"+ pmsUrl + ",参数->"+pmsParams + ",返回值->"+resultPms+"------------------");

		long endTime=System.currentTimeMillis(); //获取结束时间
		log.info("=====>同步预结单到PMS，处理本次请求共耗时：{} ms", (endTime-startTime));
	}

	/**
	 * Guest slip: the same flow as the precheck method, but generateCustomJSONObject sends no
	 * images and tolerates a missing precheck time.
	 */
	@Override
	public void synchroCustomPrintDataToPms(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table) {
		long startTime=System.currentTimeMillis(); //获取开始时间

		String pmsUrl = PMS_URL;
		JSONObject pmsParams = new JSONObject();

		pmsParams = generateCustomJSONObject(billlist, billdetailedlists, table);

		JSONObject resultPms = JSONObject.fromObject(HttpUtils.httpPostJson(pmsUrl,  pmsParams.toString(), null));
		log.info("--------------客用单同步PMS，URL->"+ pmsUrl + ",参数->"+pmsParams + ",返回值->"+resultPms+"------------------");

		long endTime=System.currentTimeMillis(); //获取结束时间
		log.info("=====>同步客用单到PMS，处理本次请求共耗时：{} ms", (endTime-startTime));
	}

	/**
	 * Builds the checkout slip. Each looked-up row (brand, store, paying user, table, business
	 * area, cached organization and settings) is dereferenced directly, so all must exist;
	 * datetime, pretime and paytime are formatted unconditionally, so all three must be set on the
	 * bill.
	 */
	private JSONObject generateCheckOutJSONObject(Billlist billlist, List<Billdetailedlist> billdetailedlists) {
		JSONObject fullJson = new JSONObject();

		SimpleDateFormat sdfFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		/**
		 * top 顶层数据
		 */
		//print_type	小票类型 checkout 结账单
		//print_name	小票名称
		//brand_name	品牌名称
		//store_name	门店名称
		//handler	操作用户

		//print_footer	打印单据尾文本
		//img_arr	打印单据 二维码等图片
		//img_name	图片名称
		//img_data	图片信息
		//img_info	图片信息名称



		Brand brand = brandDao.getOne();
		// Two separate organization reads: store_name comes from the bill's ognid, while footer,
		// QR and member request use the organization held by cacheService.
		Organizations storeOrg = organizationsDao.getByOgnid(billlist.getOgnid());
		// The handler printed on checkout is the user recorded as having taken payment, read
		// through payuserid.
		Userinfo payUserinfo = userinfoDao.get(billlist.getPayuserid());
		Parametersetting parametersetting = cacheService.getParameterSetting();
		Organizations organizations = cacheService.getOrganizations();
		// The table is loaded from the bill's tableid here, and its blid then selects the business
		// area printed as table_section.
		Table table = tableDao.get(billlist.getTableid());
		Businessloc businessloc = businesslocDao.get(table.getBlid());

		ObjectMapper objectMapper = new ObjectMapper();
		// Every input is logged as JSON before use; any serialization exception is printed and
		// building continues with the objects already loaded.
		try {
			log.info("=====>组装结账单参数数据 billlist -> " + objectMapper.writeValueAsString(billlist));;
			log.info("=====>组装结账单参数数据 billdetailedlists -> " + objectMapper.writeValueAsString(billdetailedlists));;
			log.info("=====>组装结账单参数数据 table -> " + objectMapper.writeValueAsString(table));
			log.info("=====>组装结账单参数数据 brand -> " + objectMapper.writeValueAsString(brand));
			log.info("=====>组装结账单参数数据 org -> " + objectMapper.writeValueAsString(storeOrg));
			log.info("=====>组装结账单参数数据 payUserinfo -> " + objectMapper.writeValueAsString(payUserinfo));
			log.info("=====>组装结账单参数数据 parametersetting -> " + objectMapper.writeValueAsString(parametersetting));
			log.info("=====>组装结账单参数数据 organizations -> " + objectMapper.writeValueAsString(organizations));
			log.info("=====>组装结账单参数数据 businessloc -> " + objectMapper.writeValueAsString(businessloc));
		}catch (Exception e){
			e.printStackTrace();;
		}

		fullJson.put("print_type","checkout");
		fullJson.put("print_name","结账单");
		fullJson.put("brand_name", brand.getBrandname());
		fullJson.put("store_name", storeOrg.getOgnname());
		fullJson.put("handler", payUserinfo.getEpname());

		// The footer is text joined with <BR>: greeting with the cached organization name, the
		// phone line from getHotelTel, the address when set, and on checkout only a fixed invoice
		// notice at the end.
		String footer = "";


		footer = footer + organizations.getOgnname() + "祝您用餐愉快!<BR>";
		footer = getHotelTel(organizations, footer);

		if (!StringUtils.isEmpty(organizations.getOgnadd())){
			footer += "门店地址：" + organizations.getOgnadd() + "<BR>";
		}

		footer += "开具发票请扫码（部分支付方式支付的金额不可开发票）根据相关税法规定电子发票与纸质发票具有同等的法律效力，电子发票的开票日期同网上申请电子发票的日期，如您需要当日的电子发票，请务必在消费当日扫码申请电子发票。电子发票二维码当月有效，扫码时请保持小票平整<BR>";

		fullJson.put("print_footer", footer);

		// Images are appended in a fixed order, evaluation QR, invoice QR, store QR, and each is
		// skipped when its source is empty, so the array can end up empty but is always present.
		JSONArray imgJsonArray = new JSONArray();

		if (!StringUtils.isEmpty(billlist.getEvaluateurl())){
			JSONObject evaluateQrJson = new JSONObject();
			evaluateQrJson.put("img_name","评价二维码");
			evaluateQrJson.put("img_data", billlist.getEvaluateurl());
			evaluateQrJson.put("img_info", "评价二维码");
			imgJsonArray.add(evaluateQrJson);
		}

		if (!StringUtils.isEmpty(billlist.getQrcode())){
			JSONObject invoiceQrJson = new JSONObject();
			invoiceQrJson.put("img_name","发票二维码");
			invoiceQrJson.put("img_data", billlist.getQrcode());
			// img_info for the invoice QR is the grantinvoice value turned into text by
			// concatenation with an empty string.
			invoiceQrJson.put("img_info", billlist.getGrantinvoice() + "");
			imgJsonArray.add(invoiceQrJson);
		}

		// The store QR is added only when the checkoutogn setting equals 1 and the cached
		// organization has a non-empty checkout QR.
		if (parametersetting.getCheckoutogn() == 1 && !StringUtils.isEmpty(organizations.getCheckoutqr())){
			JSONObject ognQrJson = new JSONObject();
			ognQrJson.put("img_name","门店二维码");
			ognQrJson.put("img_data", organizations.getCheckoutqr());
			ognQrJson.put("img_info", organizations.getOgnname());
			imgJsonArray.add(ognQrJson);
		}
		fullJson.put("img_arr", imgJsonArray);

		/**
		 * order_detail 订单详情数据
		 */

		// table_section	区域
		// table_name	台位
		// order_no	订单编号
		// order_total	订单总价
		// order_item_total	订单项总计
		// table_fee	台位费
		// service_fee	服务费
		// people_num	人数
		// order_memo	订单备注
		// create_time	开台时间

		// precheck_time	预结时间
		// checkout_time	结账时间


		fullJson.put("table_section", businessloc.getBlname());
		fullJson.put("table_name",table.getTablename());
		fullJson.put("order_no", billlist.getBillno());
		// order_total combines consume, service amount, gratuity, timeout price and tea amount
		// through nested ComputeUtil.add calls, innermost pair first (timeout price with tea
		// amount); order_item_total instead is the bill's stored totalconsume.
		fullJson.put("order_total", String.valueOf(ComputeUtil.add(billlist.getConsume(),
				ComputeUtil.add(billlist.getServiceamount(),
						ComputeUtil.add(billlist.getGratuity(),
								ComputeUtil.add(billlist.getTimeoutprice(),
										billlist.getTeaamount()))))));
		fullJson.put("order_item_total",String.valueOf(billlist.getTotalconsume()));
		fullJson.put("table_fee",String.valueOf(billlist.getTeaamount()));
		fullJson.put("service_fee",String.valueOf(billlist.getServiceamount()));
		fullJson.put("people_num", String.valueOf(billlist.getMember()));
		fullJson.put("order_memo", billlist.getBillremark());
		// All three times use yyyy-MM-dd HH:mm:ss with a formatter local to this call; none of
		// them is null-checked on the checkout slip.
		fullJson.put("create_time", sdfFull.format(billlist.getDatetime()));
		fullJson.put("precheck_time", sdfFull.format(billlist.getPretime()));
		fullJson.put("checkout_time", sdfFull.format(billlist.getPaytime()));

		/**
		 * discount_info 优惠
		 * discount_name	优惠名称
		 * discount_amount	优惠金额
		 */
		JSONArray discountInfoJsonArray = new JSONArray();

		/**
		 * dishs_info 菜品明细组
		 * group_header	组头
		 * group_footer	组尾
		 * dishes	菜品
		 * dish_name	菜品名称
		 * dish_qty	菜品份数
		 * dish_price	菜品单价
		 * dish_total	菜品小计
		 * dish_cost	菜品费用（点价）
		 * dish_memo	菜品备注
		 * dish_cook_info 菜品做法
		 * cook_name	做法名称
		 * cook_price	做法加价
		 */
		JSONArray dishsInfoJsonArray = new JSONArray();
		// Every dish goes into one group whose header and footer carry the same label; dishes are
		// added to it during the loop below.
		JSONObject dishsInfoJson = new JSONObject();
		dishsInfoJson.put("group_header", "菜品明细");
		dishsInfoJson.put("group_footer", "菜品明细");
		JSONArray dishesJsonArray = new JSONArray();

		//抹零
		if (billlist.getChangeamount() + billlist.getPercentchangeamount() > 0) {
			JSONObject discountInfoJson = new JSONObject();
			discountInfoJson.put("discount_name", "抹零");
			discountInfoJson.put("discount_amount", String.valueOf(billlist.getChangeamount() + billlist.getPercentchangeamount()));
			discountInfoJsonArray.add(discountInfoJson);
		}

		// One pass over the detail lines fills both arrays: discount entries go to
		// discountInfoJsonArray and the dish row to dishesJsonArray, both in the bill's line
		// order; an empty list leaves the group with no dishes.
		for( Billdetailedlist billdetailed : billdetailedlists){
			//赠送菜品优惠
			if (billdetailed.getFreeflag() == 1 && billdetailed.getReceivableprice() > 0.0) {
				JSONObject discountInfoJson = new JSONObject();
				discountInfoJson.put("discount_name", "赠送");
				discountInfoJson.put("discount_amount", String.valueOf(billdetailed.getReceivableprice()));
				discountInfoJsonArray.add(discountInfoJson);
			}

			//单品折扣优惠
			if (billdetailed.getDandiscountflag() == 1 &&
					(billdetailed.getReceivableprice() - billdetailed.getFreeafterprice()) > 0) {
				JSONObject discountInfoJson = new JSONObject();
				discountInfoJson.put("discount_name", "单品折扣");
				discountInfoJson.put("discount_amount", String.valueOf(billdetailed.getReceivableprice() - billdetailed.getFreeafterprice()));
				discountInfoJsonArray.add(discountInfoJson);
			}
			//折扣方案优惠
			if (billdetailed.getDsid() != 0 &&
					(billdetailed.getReceivableprice() - billdetailed.getFreeafterprice()) > 0) {
				JSONObject discountInfoJson = new JSONObject();
				// The scheme is fetched by dsid for every qualifying line, so lines sharing a
				// scheme repeat the query; its name is read directly, so the scheme row must
				// exist.
				discountInfoJson.put("discount_name", discountschemeDao.get(billdetailed.getDsid()).getDsname());
				discountInfoJson.put("discount_amount", String.valueOf(billdetailed.getReceivableprice() - billdetailed.getFreeafterprice()));
				discountInfoJsonArray.add(discountInfoJson);
			}

			JSONObject dishJson = new JSONObject();
				dishJson.put("dish_name", billdetailed.getDishesname());
				dishJson.put("dish_qty", String.valueOf(billdetailed.getCount()));
				dishJson.put("dish_price", String.valueOf(billdetailed.getPricea()));
				dishJson.put("dish_total", String.valueOf(billdetailed.getReceivableprice()));
				// dish_total carries receivableprice and dish_cost freeafterprice, the same two
				// values whose difference forms the discount amounts above.
				dishJson.put("dish_cost", String.valueOf(billdetailed.getFreeafterprice()));
				dishJson.put("dish_memo", billdetailed.getRemark());

			JSONArray dishsCookInfoJsonArray = new JSONArray();
				// A practice id whose text is 0 yields one placeholder entry with price 0; any
				// other value is treated as a comma-separated list of ids.
				if(String.valueOf(billdetailed.getPracticeid()).equals("0")){
					JSONObject dishsCookInfoJson = new JSONObject();

					dishsCookInfoJson.put("cook_name", "无");
					dishsCookInfoJson.put("cook_price", "0");
					dishsCookInfoJsonArray.add(dishsCookInfoJson);
				}else {
					// For example 3,7 gives two entries looked up separately; each piece goes
					// through Integer.parseInt, so a piece with spaces or letters throws
					// NumberFormatException and aborts the whole slip.
					String[] practiceids = String.valueOf(billdetailed.getPracticeid()).split(",");
					for (String practiceid : practiceids){
						JSONObject dishsCookInfoJson = new JSONObject();

						Practice practice = practiceDao.get(Integer.parseInt(practiceid));
						// The surcharge row is selected by dish, practice, menu and the cached
						// new-dish flag; its price is read without a check, so a matching row must
						// exist for every listed practice.
						Map<String, Object> getPracticeMap = new HashMap<>();
						getPracticeMap.put("dishesid", billdetailed.getDishesid());
						getPracticeMap.put("practiceid", Integer.parseInt(practiceid));
						getPracticeMap.put("menuid", billdetailed.getMenuid());
						getPracticeMap.put("useNewDishFlag", cacheService.useNewDishFlag());
						Dishespractice dishespractice = dishespracticeDao.getByDishespracticeM(getPracticeMap);

						dishsCookInfoJson.put("cook_name", practice.getPracticename());
						dishsCookInfoJson.put("cook_price", String.valueOf(dishespractice.getPrice()));
						dishsCookInfoJsonArray.add(dishsCookInfoJson);
					}
				}
				dishJson.put("dish_cook_info", dishsCookInfoJsonArray);


			dishesJsonArray.add(dishJson);
		}
		dishsInfoJson.put("dishes", dishesJsonArray);
		dishsInfoJsonArray.add(dishsInfoJson);
		fullJson.put("discount_info", discountInfoJsonArray);
		fullJson.put("dishs_info", dishsInfoJsonArray);


		/**
		 * pay_info 支付
		 * paytype_name	支付方式名称
		 *
		 * pay_amount	付款金额
		 * pay_detail 支付详情
		 * pay_detail_key 支付方式编号
		 * pay_detail_value 支付方式名称
		 */
		JSONArray payInfoJsonArray = new JSONArray();
		// The payment rows are read once here and reused below for member_info; an empty list
		// gives empty pay_info and member_info arrays.
		List<Billpay> billPayList = billpayDao.getByBillid(billlist.getBillid());
		for (Billpay billpay : billPayList) {
			JSONObject payInfoJson = new JSONObject();
			payInfoJson.put("paytype_name", billpay.getPmname());
			payInfoJson.put("pay_amount", String.valueOf(billpay.getAmount()));
			// pay_detail is always a one-element array holding the payment method's number and
			// name as stored in paymentDao.
			JSONArray payDetailJsonArray = new JSONArray();
				Payment payment = paymentDao.get(billpay.getPmid());
				JSONObject payDetailJson = new JSONObject();
				payDetailJson.put("pay_detail_key", payment.getPmno());
				payDetailJson.put("pay_detail_value", payment.getPmname());

				payDetailJsonArray.add(payDetailJson);
			payInfoJson.put("pay_detail", payDetailJsonArray);

			payInfoJsonArray.add(payInfoJson);
		}
		fullJson.put("pay_info", payInfoJsonArray);

		/**
		 * member_group 会员
		 *
		 * card_code	会员卡号
		 * member_name	会员姓名
		 * member_grade	会员等级
		 * member_credit	会员积分
		 * member_balance	储值余额
		 * member_giftbalance	赠送余额
		 * member_totalbalance	总余额
		 *
		 */
		if (StringUtils.isEmpty(billlist.getMemberno())) {
			fullJson.put("card_code", "无");
			fullJson.put("member_name", "无");
			fullJson.put("member_grade", "无");
			fullJson.put("member_credit", "0");
			fullJson.put("member_balance", "0");
			fullJson.put("member_giftbalance", "0");
			fullJson.put("member_totalbalance", "0");
		} else {
			// The account request names the card number, the shop id from getShopId and fixed
			// flags; it is serialized into the bizContent string of the form below.
			com.alibaba.fastjson.JSONObject reqJson = new com.alibaba.fastjson.JSONObject();
			reqJson.put("cno", billlist.getMemberno());
			reqJson.put("shop_id", getShopId());
			reqJson.put("coupon_all_scope", false);
			reqJson.put("isOpenid", 0);
			reqJson.put("sub_balance_type", 0);
			// The sign entry must be put last, because SignUtil.getSign is computed over the map
			// as it stands, holding method, bizContent, posNo, timeStamp and version; adding
			// fields after it would leave them unsigned.
			Map<String, String> parameters = new HashMap<>();
			parameters.put("method", "userAccount");
			parameters.put("bizContent", reqJson.toString());
			// posNo is the cached organization's ognno, the same organization that feeds the
			// footer.
			parameters.put("posNo", organizations.getOgnno());
			// timeStamp is epoch milliseconds at the moment the request is built.
			parameters.put("timeStamp", String.valueOf(new Date().getTime()));
			parameters.put("version", "1.0");
			parameters.put("sign", SignUtil.getSign(parameters));
			// The signed form is posted to norsavan.do under the base URL from
			// PathUtil.getPZAPIUrl(); the full reply is logged before parsing.
			String result = HttpClientUtils.post(PathUtil.getPZAPIUrl() + "norsavan.do", parameters);
			log.info("微生活 获取用户账户信息 返回结果：" + result);
			Map<String, Object> respMap = new HashMap<String, Object>();
			ObjectMapper mapper = new ObjectMapper();
			// respMap stays an empty map when the reply is null or empty or when Jackson fails to
			// parse it, which then leads to the placeholder branch below.
			if (result != null && !result.isEmpty()) {
				try {
					respMap = mapper.readValue(result, Map.class);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Only the first element of the "res" array is read. Without one, each member field
			// prints "无"; otherwise it must hold cno, name, grade_name, credit and balance, since
			// each is read with toString().
			JSONArray resJSONArray = (respMap.get("res") == null) ? new JSONArray() : JSONArray.fromObject(respMap.get("res"));
			// Clearing respMap, not the array, is what switches every following ternary to its
			// fallback value.
			if (resJSONArray.isEmpty()) {
				respMap = null;
			}
			// The cast requires res[0] to be a JSON object; respMap and wshJSONObject are null
			// together, so the ternaries below read fields only when an element exists.
			JSONObject wshJSONObject = (respMap != null) ? (JSONObject)resJSONArray.get(0) : null;
			fullJson.put("card_code", (respMap != null) ? wshJSONObject.get("cno").toString() : "无");
			fullJson.put("member_name", (respMap != null) ? wshJSONObject.get("name").toString() : "无");
			fullJson.put("member_grade", (respMap != null) ? wshJSONObject.get("grade_name").toString() : "无");
			fullJson.put("member_credit", (respMap != null) ? wshJSONObject.get("credit").toString() : "无");
			fullJson.put("member_balance", (respMap != null) ? wshJSONObject.get("balance").toString() : "无");
			fullJson.put("member_giftbalance", (respMap != null) ? wshJSONObject.get("balance").toString() : "无");
			fullJson.put("member_totalbalance", (respMap != null) ? wshJSONObject.get("balance").toString() : "无");
		}
		// member_info lists each payment again as a name and amount pair, with the name taken from
		// the payment method rather than from the billpay row used in pay_info.
		JSONArray memberInfoJsonArray = new JSONArray();
		for (Billpay billpay : billPayList) {
			Payment payment = paymentDao.get(billpay.getPmid());

			JSONObject memberInfoJson = new JSONObject();
			memberInfoJson.put("name", payment.getPmname());
			memberInfoJson.put("value", String.valueOf(billpay.getAmount()));
			memberInfoJsonArray.add(memberInfoJson);
		}
		fullJson.put("member_info", memberInfoJsonArray);

		return fullJson;
	}

	/**
	 * Appends a service phone line to the footer: both numbers joined by a comma when both are
	 * set, otherwise whichever one is set; with neither, the footer comes back unchanged.
	 * Utils.isNullOrEmpty decides what counts as set.
	 */
	private String getHotelTel(Organizations organizations, String footer) {
		String ogntel = organizations.getOgntel();
		String ognmobile = organizations.getOgnmobile();
		if (!Utils.isNullOrEmpty(ogntel) && !Utils.isNullOrEmpty(ognmobile)) {
			footer +="服务电话：" + ogntel + "," + ognmobile + "<BR>";

		} else if (!Utils.isNullOrEmpty(ogntel) && Utils.isNullOrEmpty(ognmobile)) {
			footer +="服务电话：" + ogntel + "<BR>";

		} else if (Utils.isNullOrEmpty(ogntel) && !Utils.isNullOrEmpty(ognmobile)) {
			footer +="服务电话：" + ognmobile + "<BR>";

		}
		return footer;
	}

	/**
	 * Builds the precheck slip from the caller's table. Compared with checkout, the handler comes
	 * from useepid, the images are the table code and meituanAllinPayCode QRs instead of
	 * evaluation and invoice, the footer has no invoice notice, and both time fields come from
	 * pretime.
	 */
	private JSONObject generateBillPreJSONObject(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table) {
		JSONObject fullJson = new JSONObject();

		SimpleDateFormat sdfFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		/**
		 * top 顶层数据
		 */
		//print_type	小票类型 precheck 预结单
		//print_name	小票名称
		//brand_name	品牌名称
		//store_name	门店名称
		//handler	操作用户

		//print_footer	打印单据尾文本
		//img_arr	打印单据 二维码等图片
		//img_name	图片名称
		//img_data	图片信息
		//img_info	图片信息名称



		Brand brand = brandDao.getOne();
		Organizations storeOrg = organizationsDao.getByOgnid(billlist.getOgnid());
		// The handler on this slip is resolved from useepid, so that user must exist.
		Userinfo payUserinfo = userinfoDao.get(billlist.getUseepid());
		Parametersetting parametersetting = cacheService.getParameterSetting();
		Organizations organizations = cacheService.getOrganizations();
		// The business area is read from the passed table's blid, so the caller must pass a
		// non-null table.
		Businessloc businessloc = businesslocDao.get(table.getBlid());

		ObjectMapper objectMapper = new ObjectMapper();
		// Input dump as in checkout; a serialization failure is printed and does not stop the
		// slip.
		try {
			log.info("=====>组装预结单参数数据 billlist -> " + objectMapper.writeValueAsString(billlist));;
			log.info("=====>组装预结单参数数据 billdetailedlists -> " + objectMapper.writeValueAsString(billdetailedlists));;
			log.info("=====>组装预结单参数数据 table -> " + objectMapper.writeValueAsString(table));
			log.info("=====>组装预结单参数数据 brand -> " + objectMapper.writeValueAsString(brand));
			log.info("=====>组装预结单参数数据 org -> " + objectMapper.writeValueAsString(storeOrg));
			log.info("=====>组装预结单参数数据 payUserinfo -> " + objectMapper.writeValueAsString(payUserinfo));
			log.info("=====>组装预结单参数数据 parametersetting -> " + objectMapper.writeValueAsString(parametersetting));
			log.info("=====>组装预结单参数数据 organizations -> " + objectMapper.writeValueAsString(organizations));
			log.info("=====>组装预结单参数数据 businessloc -> " + objectMapper.writeValueAsString(businessloc));
		}catch (Exception e){
			e.printStackTrace();;
		}

		fullJson.put("print_type","precheck");
		fullJson.put("print_name","预结单");
		fullJson.put("brand_name", brand.getBrandname());
		fullJson.put("store_name", storeOrg.getOgnname());
		fullJson.put("handler", payUserinfo.getEpname());

		// Same footer as checkout up to the address; no invoice text follows on the precheck slip.
		String footer = "";


		footer = footer + organizations.getOgnname() + "祝您用餐愉快!<BR>";
		footer = getHotelTel(organizations, footer);

		if (!StringUtils.isEmpty(organizations.getOgnadd())){
			footer += "门店地址：" + organizations.getOgnadd() + "<BR>";
		}

		fullJson.put("print_footer", footer);

		JSONArray imgJsonArray = new JSONArray();

		// Image order here: table code QR, then the meituanAllinPayCode QR, then the store QR
		// under the same checkoutogn rule as checkout; empty sources are skipped.
		if (!StringUtils.isEmpty(table.getTablecode())){
			JSONObject saulPayQrJson = new JSONObject();
			saulPayQrJson.put("img_name","微信扫付二维码");
			saulPayQrJson.put("img_data", table.getTablecode());
			saulPayQrJson.put("img_info", "微信扫付二维码");
			imgJsonArray.add(saulPayQrJson);
		}

		if (!StringUtils.isEmpty(billlist.getMeituanAllinPayCode())){
			JSONObject meituanQrJson = new JSONObject();
			meituanQrJson.put("img_name","美团二维码");
			meituanQrJson.put("img_data", billlist.getMeituanAllinPayCode());
			meituanQrJson.put("img_info", "美团二维码");
			imgJsonArray.add(meituanQrJson);
		}

		if (parametersetting.getCheckoutogn() == 1 && !StringUtils.isEmpty(organizations.getCheckoutqr())){
			JSONObject ognQrJson = new JSONObject();
			ognQrJson.put("img_name","门店二维码");
			ognQrJson.put("img_data", organizations.getCheckoutqr());
			ognQrJson.put("img_info", organizations.getOgnname());
			imgJsonArray.add(ognQrJson);
		}
		fullJson.put("img_arr", imgJsonArray);

		/**
		 * order_detail 订单详情数据
		 */

		// table_section	区域
		// table_name	台位
		// order_no	订单编号
		// order_total	订单总价
		// order_item_total	订单项总计
		// table_fee	台位费
		// service_fee	服务费
		// people_num	人数
		// order_memo	订单备注
		// create_time	开台时间

		// precheck_time	预结时间
		// checkout_time	结账时间


		fullJson.put("table_section", businessloc.getBlname());
		fullJson.put("table_name",table.getTablename());
		fullJson.put("order_no", billlist.getBillno());
		fullJson.put("order_total", String.valueOf(ComputeUtil.add(billlist.getConsume(),
				ComputeUtil.add(billlist.getServiceamount(),
						ComputeUtil.add(billlist.getGratuity(),
								ComputeUtil.add(billlist.getTimeoutprice(),
										billlist.getTeaamount()))))));
		fullJson.put("order_item_total",String.valueOf(billlist.getTotalconsume()));
		fullJson.put("table_fee",String.valueOf(billlist.getTeaamount()));
		fullJson.put("service_fee",String.valueOf(billlist.getServiceamount()));
		fullJson.put("people_num", String.valueOf(billlist.getMember()));
		fullJson.put("order_memo", billlist.getBillremark());
		// datetime and pretime are formatted without null checks, so both must be set;
		// checkout_time is filled from pretime as well.
		fullJson.put("create_time", sdfFull.format(billlist.getDatetime()));
		fullJson.put("precheck_time", sdfFull.format(billlist.getPretime()));
		fullJson.put("checkout_time", sdfFull.format(billlist.getPretime()));

		/**
		 * discount_info 优惠
		 * discount_name	优惠名称
		 * discount_amount	优惠金额
		 */
		JSONArray discountInfoJsonArray = new JSONArray();

		/**
		 * dishs_info 菜品明细组
		 * group_header	组头
		 * group_footer	组尾
		 * dishes	菜品
		 * dish_name	菜品名称
		 * dish_qty	菜品份数
		 * dish_price	菜品单价
		 * dish_total	菜品小计
		 * dish_cost	菜品费用（点价）
		 * dish_memo	菜品备注
		 * dish_cook_info 菜品做法
		 * cook_name	做法名称
		 * cook_price	做法加价
		 */
		JSONArray dishsInfoJsonArray = new JSONArray();
		JSONObject dishsInfoJson = new JSONObject();
		dishsInfoJson.put("group_header", "菜品明细");
		dishsInfoJson.put("group_footer", "菜品明细");
		JSONArray dishesJsonArray = new JSONArray();

		//抹零
		if (billlist.getChangeamount() + billlist.getPercentchangeamount() > 0) {
			JSONObject discountInfoJson = new JSONObject();
			discountInfoJson.put("discount_name", "抹零");
			discountInfoJson.put("discount_amount", String.valueOf(billlist.getChangeamount() + billlist.getPercentchangeamount()));
			discountInfoJsonArray.add(discountInfoJson);
		}

		// Discount entries and dish rows are built in a single pass in line order, as on checkout.
		for( Billdetailedlist billdetailed : billdetailedlists){
			//赠送菜品优惠
			if (billdetailed.getFreeflag() == 1 && billdetailed.getReceivableprice() > 0.0) {
				JSONObject discountInfoJson = new JSONObject();
				discountInfoJson.put("discount_name", "赠送");
				discountInfoJson.put("discount_amount", String.valueOf(billdetailed.getReceivableprice()));
				discountInfoJsonArray.add(discountInfoJson);
			}

			//单品折扣优惠
			if (billdetailed.getDandiscountflag() == 1 &&
					(billdetailed.getReceivableprice() - billdetailed.getFreeafterprice()) > 0) {
				JSONObject discountInfoJson = new JSONObject();
				discountInfoJson.put("discount_name", "单品折扣");
				discountInfoJson.put("discount_amount", String.valueOf(billdetailed.getReceivableprice() - billdetailed.getFreeafterprice()));
				discountInfoJsonArray.add(discountInfoJson);
			}
			//折扣方案优惠
			if (billdetailed.getDsid() != 0 &&
					(billdetailed.getReceivableprice() - billdetailed.getFreeafterprice()) > 0) {
				JSONObject discountInfoJson = new JSONObject();
				discountInfoJson.put("discount_name", discountschemeDao.get(billdetailed.getDsid()).getDsname());
				discountInfoJson.put("discount_amount", String.valueOf(billdetailed.getReceivableprice() - billdetailed.getFreeafterprice()));
				discountInfoJsonArray.add(discountInfoJson);
			}

			JSONObject dishJson = new JSONObject();
			dishJson.put("dish_name", billdetailed.getDishesname());
			dishJson.put("dish_qty", String.valueOf(billdetailed.getCount()));
			dishJson.put("dish_price", String.valueOf(billdetailed.getPricea()));
			dishJson.put("dish_total", String.valueOf(billdetailed.getReceivableprice()));
			dishJson.put("dish_cost", String.valueOf(billdetailed.getFreeafterprice()));
			dishJson.put("dish_memo", billdetailed.getRemark());

			JSONArray dishsCookInfoJsonArray = new JSONArray();
			if(String.valueOf(billdetailed.getPracticeid()).equals("0")){
				JSONObject dishsCookInfoJson = new JSONObject();

				dishsCookInfoJson.put("cook_name", "无");
				dishsCookInfoJson.put("cook_price", "0");
				dishsCookInfoJsonArray.add(dishsCookInfoJson);
			}else {
				// Each comma-separated piece is parsed and looked up on its own; one unparsable
				// piece or missing practice row ends payload building for the whole bill.
				String[] practiceids = String.valueOf(billdetailed.getPracticeid()).split(",");
				for (String practiceid : practiceids){
					JSONObject dishsCookInfoJson = new JSONObject();

					Practice practice = practiceDao.get(Integer.parseInt(practiceid));
					Map<String, Object> getPracticeMap = new HashMap<>();
					getPracticeMap.put("dishesid", billdetailed.getDishesid());
					getPracticeMap.put("practiceid", Integer.parseInt(practiceid));
					getPracticeMap.put("menuid", billdetailed.getMenuid());
					// The new-dish flag is read from the cache for every practice of every line,
					// so all lookups on one slip use whatever value the cache returns at that
					// moment.
					getPracticeMap.put("useNewDishFlag", cacheService.useNewDishFlag());
					Dishespractice dishespractice = dishespracticeDao.getByDishespracticeM(getPracticeMap);

					dishsCookInfoJson.put("cook_name", practice.getPracticename());
					dishsCookInfoJson.put("cook_price", String.valueOf(dishespractice.getPrice()));
					dishsCookInfoJsonArray.add(dishsCookInfoJson);
				}
			}
			dishJson.put("dish_cook_info", dishsCookInfoJsonArray);


			dishesJsonArray.add(dishJson);
		}
		dishsInfoJson.put("dishes", dishesJsonArray);
		dishsInfoJsonArray.add(dishsInfoJson);
		fullJson.put("discount_info", discountInfoJsonArray);
		fullJson.put("dishs_info", dishsInfoJsonArray);


		/**
		 * pay_info 支付
		 * paytype_name	支付方式名称
		 *
		 * pay_amount	付款金额
		 * pay_detail 支付详情
		 * pay_detail_key 支付方式编号
		 * pay_detail_value 支付方式名称
		 */
		JSONArray payInfoJsonArray = new JSONArray();
		// Payments are read once and iterated twice, first for pay_info and then for member_info.
		List<Billpay> billPayList = billpayDao.getByBillid(billlist.getBillid());
		for (Billpay billpay : billPayList) {
			JSONObject payInfoJson = new JSONObject();
			payInfoJson.put("paytype_name", billpay.getPmname());
			payInfoJson.put("pay_amount", String.valueOf(billpay.getAmount()));
			JSONArray payDetailJsonArray = new JSONArray();
			// One payment method lookup per row; the row's pmid must resolve, since its number and
			// name are read directly.
			Payment payment = paymentDao.get(billpay.getPmid());
			JSONObject payDetailJson = new JSONObject();
			payDetailJson.put("pay_detail_key", payment.getPmno());
			payDetailJson.put("pay_detail_value", payment.getPmname());

			payDetailJsonArray.add(payDetailJson);
			payInfoJson.put("pay_detail", payDetailJsonArray);

			payInfoJsonArray.add(payInfoJson);
		}
		fullJson.put("pay_info", payInfoJsonArray);

		/**
		 * member_group 会员
		 *
		 * card_code	会员卡号
		 * member_name	会员姓名
		 * member_grade	会员等级
		 * member_credit	会员积分
		 * member_balance	储值余额
		 * member_giftbalance	赠送余额
		 * member_totalbalance	总余额
		 *
		 */
		if (StringUtils.isEmpty(billlist.getMemberno())) {
			fullJson.put("card_code", "无");
			fullJson.put("member_name", "无");
			fullJson.put("member_grade", "无");
			fullJson.put("member_credit", "0");
			fullJson.put("member_balance", "0");
			fullJson.put("member_giftbalance", "0");
			fullJson.put("member_totalbalance", "0");
		} else {
			com.alibaba.fastjson.JSONObject reqJson = new com.alibaba.fastjson.JSONObject();
			reqJson.put("cno", billlist.getMemberno());
			reqJson.put("shop_id", getShopId());
			reqJson.put("coupon_all_scope", false);
			reqJson.put("isOpenid", 0);
			reqJson.put("sub_balance_type", 0);
			Map<String, String> parameters = new HashMap<>();
			parameters.put("method", "userAccount");
			parameters.put("bizContent", reqJson.toString());
			parameters.put("posNo", organizations.getOgnno());
			parameters.put("timeStamp", String.valueOf(new Date().getTime()));
			parameters.put("version", "1.0");
			// sign is added after the other five entries so SignUtil.getSign covers exactly those.
			parameters.put("sign", SignUtil.getSign(parameters));

			// Unlike checkout, the signed parameters, sign included, are logged before sending.
			try {
				log.info("=====>微生活参数 parameters -> " + objectMapper.writeValueAsString(parameters));
			}catch (Exception e){
				e.printStackTrace();
			}

			String result = HttpClientUtils.post(PathUtil.getPZAPIUrl() + "norsavan.do", parameters);
			log.info("微生活 获取用户账户信息 返回结果：" + result);
			Map<String, Object> respMap = new HashMap<String, Object>();
			ObjectMapper mapper = new ObjectMapper();
			// A null, empty or unparsable reply leaves respMap empty, which resolves to the
			// fallback values below.
			if (result != null && !result.isEmpty()) {
				try {
					respMap = mapper.readValue(result, Map.class);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A missing res key yields an empty array; only the first element of a non-empty array
			// is read, and it must hold cno, name, grade_name, credit and balance since each is
			// read with toString().
			JSONArray resJSONArray = (respMap.get("res") == null) ? new JSONArray() : JSONArray.fromObject(respMap.get("res"));
			if (resJSONArray.isEmpty()) {
				respMap = null;
			}
			JSONObject wshJSONObject = (respMap != null) ? (JSONObject)resJSONArray.get(0) : null;
			fullJson.put("card_code", (respMap != null) ? wshJSONObject.get("cno").toString() : "无");
			fullJson.put("member_name", (respMap != null) ? wshJSONObject.get("name").toString() : "无");
			fullJson.put("member_grade", (respMap != null) ? wshJSONObject.get("grade_name").toString() : "无");
			fullJson.put("member_credit", (respMap != null) ? wshJSONObject.get("credit").toString() : "无");
			fullJson.put("member_balance", (respMap != null) ? wshJSONObject.get("balance").toString() : "无");
			fullJson.put("member_giftbalance", (respMap != null) ? wshJSONObject.get("balance").toString() : "无");
			fullJson.put("member_totalbalance", (respMap != null) ? wshJSONObject.get("balance").toString() : "无");
		}
		JSONArray memberInfoJsonArray = new JSONArray();
		// member_info repeats each payment as a name and amount pair, named from the payment
		// method.
		for (Billpay billpay : billPayList) {
			Payment payment = paymentDao.get(billpay.getPmid());

			JSONObject memberInfoJson = new JSONObject();
			memberInfoJson.put("name", payment.getPmname());
			memberInfoJson.put("value", String.valueOf(billpay.getAmount()));
			memberInfoJsonArray.add(memberInfoJson);
		}
		fullJson.put("member_info", memberInfoJsonArray);

		return fullJson;
	}

	/**
	 * Builds the guest slip on the precheck pattern, but with an image array that never receives
	 * entries and with blank precheck and checkout times when pretime is null.
	 */
	private JSONObject generateCustomJSONObject(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table) {
		JSONObject fullJson = new JSONObject();

		SimpleDateFormat sdfFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		/**
		 * top 顶层数据
		 */
		//print_type	小票类型 guest_bill 客用单
		//print_name	小票名称
		//brand_name	品牌名称
		//store_name	门店名称
		//handler	操作用户

		//print_footer	打印单据尾文本
		//img_arr	打印单据 二维码等图片



		Brand brand = brandDao.getOne();
		Organizations storeOrg = organizationsDao.getByOgnid(billlist.getOgnid());
		// As on the precheck slip, the handler is the user behind useepid.
		Userinfo payUserinfo = userinfoDao.get(billlist.getUseepid());
		Parametersetting parametersetting = cacheService.getParameterSetting();
		Organizations organizations = cacheService.getOrganizations();
		// The area comes from the passed table, so table must be non-null here too.
		Businessloc businessloc = businesslocDao.get(table.getBlid());

		ObjectMapper objectMapper = new ObjectMapper();
		try {
			log.info("=====>组装客用单参数数据 billlist -> " + objectMapper.writeValueAsString(billlist));;
			log.info("=====>组装客用单参数数据 billdetailedlists -> " + objectMapper.writeValueAsString(billdetailedlists));;
			log.info("=====>组装客用单参数数据 table -> " + objectMapper.writeValueAsString(table));
			log.info("=====>组装客用单参数数据 brand -> " + objectMapper.writeValueAsString(brand));
			log.info("=====>组装客用单参数数据 org -> " + objectMapper.writeValueAsString(storeOrg));
			log.info("=====>组装客用单参数数据 payUserinfo -> " + objectMapper.writeValueAsString(payUserinfo));
			log.info("=====>组装客用单参数数据 parametersetting -> " + objectMapper.writeValueAsString(parametersetting));
			log.info("=====>组装客用单参数数据 organizations -> " + objectMapper.writeValueAsString(organizations));
			log.info("=====>组装客用单参数数据 businessloc -> " + objectMapper.writeValueAsString(businessloc));
		}catch (Exception e){
			e.printStackTrace();;
		}

		fullJson.put("print_type","guest_bill");
		fullJson.put("print_name","客用单");
		fullJson.put("brand_name", brand.getBrandname());
		fullJson.put("store_name", storeOrg.getOgnname());
		fullJson.put("handler", payUserinfo.getEpname());

		// Footer matches the precheck slip: greeting, phone line from getHotelTel and the address
		// when set.
		String footer = "";


		footer = footer + organizations.getOgnname() + "祝您用餐愉快!<BR>";
		footer = getHotelTel(organizations, footer);

		if (!StringUtils.isEmpty(organizations.getOgnadd())){
			footer += "门店地址：" + organizations.getOgnadd() + "<BR>";
		}

		fullJson.put("print_footer", footer);

		JSONArray imgJsonArray = new JSONArray();
		// img_arr is sent as an empty array, so the key is present on the guest slip even though
		// no QR is printed.
		fullJson.put("img_arr", imgJsonArray);

		/**
		 * order_detail 订单详情数据
		 */

		// table_section	区域
		// table_name	台位
		// order_no	订单编号
		// order_total	订单总价
		// order_item_total	订单项总计
		// table_fee	台位费
		// service_fee	服务费
		// people_num	人数
		// order_memo	订单备注
		// create_time	开台时间

		// precheck_time	预结时间
		// checkout_time	结账时间


		fullJson.put("table_section", businessloc.getBlname());
		fullJson.put("table_name",table.getTablename());
		fullJson.put("order_no", billlist.getBillno());
		fullJson.put("order_total", String.valueOf(ComputeUtil.add(billlist.getConsume(),
				ComputeUtil.add(billlist.getServiceamount(),
						ComputeUtil.add(billlist.getGratuity(),
								ComputeUtil.add(billlist.getTimeoutprice(),
										billlist.getTeaamount()))))));
		fullJson.put("order_item_total",String.valueOf(billlist.getTotalconsume()));
		fullJson.put("table_fee",String.valueOf(billlist.getTeaamount()));
		fullJson.put("service_fee",String.valueOf(billlist.getServiceamount()));
		fullJson.put("people_num", String.valueOf(billlist.getMember()));
		fullJson.put("order_memo", billlist.getBillremark());
		fullJson.put("create_time", sdfFull.format(billlist.getDatetime()));
		// Only this slip guards pretime: null prints an empty string in both precheck_time and
		// checkout_time instead of reaching format, while datetime above is still required.
		fullJson.put("precheck_time", billlist.getPretime() == null? "" : sdfFull.format(billlist.getPretime()));
		fullJson.put("checkout_time", billlist.getPretime() == null? "" : sdfFull.format(billlist.getPretime()));

		/**
		 * discount_info 优惠
		 * discount_name	优惠名称
		 * discount_amount	优惠金额
		 */
		JSONArray discountInfoJsonArray = new JSONArray();

		/**
		 * dishs_info 菜品明细组
		 * group_header	组头
		 * group_footer	组尾
		 * dishes	菜品
		 * dish_name	菜品名称
		 * dish_qty	菜品份数
		 * dish_price	菜品单价
		 * dish_total	菜品小计
		 * dish_cost	菜品费用（点价）
		 * dish_memo	菜品备注
		 * dish_cook_info 菜品做法
		 * cook_name	做法名称
		 * cook_price	做法加价
		 */
		JSONArray dishsInfoJsonArray = new JSONArray();
		JSONObject dishsInfoJson = new JSONObject();
		dishsInfoJson.put("group_header", "菜品明细");
		dishsInfoJson.put("group_footer", "菜品明细");
		JSONArray dishesJsonArray = new JSONArray();

		//抹零
		if (billlist.getChangeamount() + billlist.getPercentchangeamount() > 0) {
			JSONObject discountInfoJson = new JSONObject();
			discountInfoJson.put("discount_name", "抹零");
			discountInfoJson.put("discount_amount", String.valueOf(billlist.getChangeamount() + billlist.getPercentchangeamount()));
			discountInfoJsonArray.add(discountInfoJson);
		}

		// Same per-line rules as the other slips: a free line adds its receivable price, and each
		// of the single-item and scheme conditions adds receivable minus after-discount price when
		// that difference is positive.
		for( Billdetailedlist billdetailed : billdetailedlists){
			//赠送菜品优惠
			if (billdetailed.getFreeflag() == 1 && billdetailed.getReceivableprice() > 0.0) {
				JSONObject discountInfoJson = new JSONObject();
				discountInfoJson.put("discount_name", "赠送");
				discountInfoJson.put("discount_amount", String.valueOf(billdetailed.getReceivableprice()));
				discountInfoJsonArray.add(discountInfoJson);
			}

			//单品折扣优惠
			if (billdetailed.getDandiscountflag() == 1 &&
					(billdetailed.getReceivableprice() - billdetailed.getFreeafterprice()) > 0) {
				JSONObject discountInfoJson = new JSONObject();
				discountInfoJson.put("discount_name", "单品折扣");
				discountInfoJson.put("discount_amount", String.valueOf(billdetailed.getReceivableprice() - billdetailed.getFreeafterprice()));
				discountInfoJsonArray.add(discountInfoJson);
			}
			//折扣方案优惠
			if (billdetailed.getDsid() != 0 &&
					(billdetailed.getReceivableprice() - billdetailed.getFreeafterprice()) > 0) {
				JSONObject discountInfoJson = new JSONObject();
				discountInfoJson.put("discount_name", discountschemeDao.get(billdetailed.getDsid()).getDsname());
				discountInfoJson.put("discount_amount", String.valueOf(billdetailed.getReceivableprice() - billdetailed.getFreeafterprice()));
				discountInfoJsonArray.add(discountInfoJson);
			}

			JSONObject dishJson = new JSONObject();
			dishJson.put("dish_name", billdetailed.getDishesname());
			dishJson.put("dish_qty", String.valueOf(billdetailed.getCount()));
			dishJson.put("dish_price", String.valueOf(billdetailed.getPricea()));
			dishJson.put("dish_total", String.valueOf(billdetailed.getReceivableprice()));
			dishJson.put("dish_cost", String.valueOf(billdetailed.getFreeafterprice()));
			dishJson.put("dish_memo", billdetailed.getRemark());

			JSONArray dishsCookInfoJsonArray = new JSONArray();
			// The text 0 means no practice and prints one placeholder entry priced 0.
			if(String.valueOf(billdetailed.getPracticeid()).equals("0")){
				JSONObject dishsCookInfoJson = new JSONObject();

				dishsCookInfoJson.put("cook_name", "无");
				dishsCookInfoJson.put("cook_price", "0");
				dishsCookInfoJsonArray.add(dishsCookInfoJson);
			}else {
				// Comma-separated ids, e.g. 3,7, produce one cook entry each, in list order, every
				// one parsed with Integer.parseInt and looked up in both practice DAOs.
				String[] practiceids = String.valueOf(billdetailed.getPracticeid()).split(",");
				for (String practiceid : practiceids){
					JSONObject dishsCookInfoJson = new JSONObject();

					Practice practice = practiceDao.get(Integer.parseInt(practiceid));
					Map<String, Object> getPracticeMap = new HashMap<>();
					getPracticeMap.put("dishesid", billdetailed.getDishesid());
					getPracticeMap.put("practiceid", Integer.parseInt(practiceid));
					getPracticeMap.put("menuid", billdetailed.getMenuid());
					getPracticeMap.put("useNewDishFlag", cacheService.useNewDishFlag());
					Dishespractice dishespractice = dishespracticeDao.getByDishespracticeM(getPracticeMap);

					dishsCookInfoJson.put("cook_name", practice.getPracticename());
					dishsCookInfoJson.put("cook_price", String.valueOf(dishespractice.getPrice()));
					dishsCookInfoJsonArray.add(dishsCookInfoJson);
				}
			}
			dishJson.put("dish_cook_info", dishsCookInfoJsonArray);


			dishesJsonArray.add(dishJson);
		}
		dishsInfoJson.put("dishes", dishesJsonArray);
		dishsInfoJsonArray.add(dishsInfoJson);
		fullJson.put("discount_info", discountInfoJsonArray);
		fullJson.put("dishs_info", dishsInfoJsonArray);


		/**
		 * pay_info 支付
		 * paytype_name	支付方式名称
		 *
		 * pay_amount	付款金额
		 * pay_detail 支付详情
		 * pay_detail_key 支付方式编号
		 * pay_detail_value 支付方式名称
		 */
		JSONArray payInfoJsonArray = new JSONArray();
		// Payment rows for the bill, read once and reused for member_info further down.
		List<Billpay> billPayList = billpayDao.getByBillid(billlist.getBillid());
		for (Billpay billpay : billPayList) {
			JSONObject payInfoJson = new JSONObject();
			payInfoJson.put("paytype_name", billpay.getPmname());
			payInfoJson.put("pay_amount", String.valueOf(billpay.getAmount()));
			JSONArray payDetailJsonArray = new JSONArray();
			Payment payment = paymentDao.get(billpay.getPmid());
			JSONObject payDetailJson = new JSONObject();
			payDetailJson.put("pay_detail_key", payment.getPmno());
			payDetailJson.put("pay_detail_value", payment.getPmname());

			payDetailJsonArray.add(payDetailJson);
			payInfoJson.put("pay_detail", payDetailJsonArray);

			payInfoJsonArray.add(payInfoJson);
		}
		fullJson.put("pay_info", payInfoJsonArray);

		/**
		 * member_group 会员
		 *
		 * card_code	会员卡号
		 * member_name	会员姓名
		 * member_grade	会员等级
		 * member_credit	会员积分
		 * member_balance	储值余额
		 * member_giftbalance	赠送余额
		 * member_totalbalance	总余额
		 *
		 */
		if (StringUtils.isEmpty(billlist.getMemberno())) {
			fullJson.put("card_code", "无");
			fullJson.put("member_name", "无");
			fullJson.put("member_grade", "无");
			fullJson.put("member_credit", "0");
			fullJson.put("member_balance", "0");
			fullJson.put("member_giftbalance", "0");
			fullJson.put("member_totalbalance", "0");
		} else {
			com.alibaba.fastjson.JSONObject reqJson = new com.alibaba.fastjson.JSONObject();
			reqJson.put("cno", billlist.getMemberno());
			reqJson.put("shop_id", getShopId());
			reqJson.put("coupon_all_scope", false);
			reqJson.put("isOpenid", 0);
			reqJson.put("sub_balance_type", 0);
			Map<String, String> parameters = new HashMap<>();
			parameters.put("method", "userAccount");
			parameters.put("bizContent", reqJson.toString());
			parameters.put("posNo", organizations.getOgnno());
			parameters.put("timeStamp", String.valueOf(new Date().getTime()));
			parameters.put("version", "1.0");
			// Signing happens once the other five entries are present; any entry added after this
			// line would not be covered by the sign.
			parameters.put("sign", SignUtil.getSign(parameters));

			try {
				log.info("=====>微生活参数 parameters -> " + objectMapper.writeValueAsString(parameters));
			}catch (Exception e){
				e.printStackTrace();
			}

			// Blocking call to the member service; the slip is posted to the print channel only
			// after this returns.
			String result = HttpClientUtils.post(PathUtil.getPZAPIUrl() + "norsavan.do", parameters);
			log.info("微生活 获取用户账户信息 返回结果：" + result);
			Map<String, Object> respMap = new HashMap<String, Object>();
			ObjectMapper mapper = new ObjectMapper();
			if (result != null && !result.isEmpty()) {
				try {
					respMap = mapper.readValue(result, Map.class);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Absent or empty res falls back to 无 for every member field through the null respMap.
			JSONArray resJSONArray = (respMap.get("res") == null) ? new JSONArray() : JSONArray.fromObject(respMap.get("res"));
			if (resJSONArray.isEmpty()) {
				respMap = null;
			}
			JSONObject wshJSONObject = (respMap != null) ? (JSONObject)resJSONArray.get(0) : null;
			fullJson.put("card_code", (respMap != null) ? wshJSONObject.get("cno").toString() : "无");
			fullJson.put("member_name", (respMap != null) ? wshJSONObject.get("name").toString() : "无");
			fullJson.put("member_grade", (respMap != null) ? wshJSONObject.get("grade_name").toString() : "无");
			fullJson.put("member_credit", (respMap != null) ? wshJSONObject.get("credit").toString() : "无");
			fullJson.put("member_balance", (respMap != null) ? wshJSONObject.get("balance").toString() : "无");
			fullJson.put("member_giftbalance", (respMap != null) ? wshJSONObject.get("balance").toString() : "无");
			fullJson.put("member_totalbalance", (respMap != null) ? wshJSONObject.get("balance").toString() : "无");
		}
		JSONArray memberInfoJsonArray = new JSONArray();
		// Second pass over the same payment rows, this time listing the payment method name with
		// the amount paid.
		for (Billpay billpay : billPayList) {
			Payment payment = paymentDao.get(billpay.getPmid());

			JSONObject memberInfoJson = new JSONObject();
			memberInfoJson.put("name", payment.getPmname());
			memberInfoJson.put("value", String.valueOf(billpay.getAmount()));
			memberInfoJsonArray.add(memberInfoJson);
		}
		fullJson.put("member_info", memberInfoJsonArray);

		return fullJson;
	}

	/**
	 * Picks the shop id sent to the member service: the cached organization's ognid when
	 * OrderPlatformWebSocketServiceImpl.wxdctype is 0, otherwise its ognglobalid. The static flag
	 * is read on every call, so a change there applies to the next slip built.
	 */
	String getShopId(){
		Organizations organizations = cacheService.getOrganizations();
		if(OrderPlatformWebSocketServiceImpl.wxdctype == 0)
			return String.valueOf(organizations.getOgnid());
		else
			return String.valueOf(organizations.getOgnglobalid());
	}
}
