/*
 * Prices restaurant bills for the point-of-sale side and issues ids and bill numbers. The counter
 * getters seed static fields from the database once and then increment them under the bean's lock,
 * and bill numbers also restart from the stored maximum when the calendar day changes. getBillPay
 * drives pricing: it re-splits and re-flags detail lines (buy-free groups, member-grade and buffet
 * specials, activity discounts, dish coupons), sums gross amounts and savings per line, applies a
 * percentage scheme, member pricing or a full-cut program, then derives the rounded net total and
 * the third-party and member-reward limits. Lines and buffet member rows are changed in place as
 * they pass through, so the order of steps matters, and type 1 callers also get them written back.
 * Separate helpers pick the current meal period, list valid menus and compare the previous day's
 * bill count with a headquarters gateway.
 */
package com.norsavan.impl;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.AccountaccuracyDao;
import com.norsavan.dao.BenefitDao;
import com.norsavan.dao.BillChainValidateDao;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillValidateDao;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.ConfigureDao;
import com.norsavan.dao.CounterCheckoutDao;
import com.norsavan.dao.CrowdDao;
import com.norsavan.dao.DaycarryoverDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.MarketingprogramdetailDao;
import com.norsavan.dao.MenuDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.NobenefitreportcategoryDao;
import com.norsavan.dao.OgndiscountschemedishesDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PeriodschemetimeDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.model.BillValidate;
import com.norsavan.model.Dayoverdate;
import com.norsavan.model.Organizations;
import com.norsavan.model.Periodschemetime;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.BilldetailedtmpService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import com.norsavan.common.ComputeUtil;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Ogndiscountschemedishes;
import java.util.HashMap;
import java.util.Objects;
import java.util.stream.Collectors;
import com.norsavan.bean.BenefitVO;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.bean.CpqBean;
import com.norsavan.common.Utils;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Marketingprogramdetail;
import com.norsavan.model.Nobenefitreportcategory;
import com.alibaba.druid.util.StringUtils;
import com.norsavan.model.Specialdishes;
import com.norsavan.model.Table;
import org.springframework.beans.BeanUtils;
import com.google.common.base.Joiner;
import com.norsavan.model.Parametersetting;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;
import com.norsavan.bean.ThirdPartBean;
import com.norsavan.model.MemberConsume;
import com.norsavan.model.Accountaccuracy;
import java.math.BigDecimal;
import java.math.RoundingMode;
import com.norsavan.model.Billdetailed;

/**
 * A Spring service bean. The id counters, bill-number suffixes and day keys below are static
 * fields, so every instance and thread in the process shares one copy, and the synchronized
 * getters lock the bean instance that holds them.
 */
@Service
public class BillPriceServiceImpl implements BillPriceService{
	/**
	 * Supplies the business date as a yyyy-MM-dd string through getDate(1); validateBillCount
	 * steps that date back one day, and getDate returns it unchanged.
	 */
	@Autowired
	private CarryOverDateService carryOverDateService;
	private Logger logger = LoggerFactory.getLogger(BillPriceServiceImpl.class);
	public static final SimpleDateFormat sdfnow = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat ymdHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
	@Autowired
	private CounterCheckoutDao counterCheckoutDao;
	@Autowired
	private BilldetailedDao billdetailedDao;
	@Autowired
	private ReportcategoryDao reportcategoryDao;
	@Autowired
	private BillChainValidateDao billChainValidateDao;
	@Autowired
	private ConfigureDao configureDao;
	@Autowired
	private BilldetailedlistService billdetailedlistService;
	@Autowired
	private BilldetailedlistDao billdetailedlistDao;
	@Autowired
	private OgndiscountschemedishesDao ogndiscountschemedishesDao;
	@Autowired
	private BillbackdetailedDao billbackdetailedDao;
	@Autowired
	private DaycarryoverDao daycarryoverDao;
	@Autowired
	private AccountaccuracyDao accountaccuracyDao;
	@Autowired
	private OrganizationsDao organizationsDao;
	@Autowired
	private PeriodschemetimeDao periodschemetimeDao;
	@Autowired
	private BusinesslocDao businesslocDao;
	@Autowired
	private MenudishespriceDao menudishespriceDao;
	@Autowired
	private ParametersettingDao parametersettingDao;
	@Autowired
	private MarketingprogramdetailDao marketingprogramdetailDao;
	//不参与优惠报表
	@Autowired
	private NobenefitreportcategoryDao nobenefitreportcategoryDao;
	@Autowired
	private BenefitDao benefitDao;
	@Autowired
	private BilllistService billlistService;
	@Autowired
	private DiscountschemeDao discountschemeDao;
	@Autowired
	private BilllistDao billlistDao;
	/**
	 * Source of cached store data used throughout: the organization, the parameter setting for
	 * service fees, special dishes per menu and grade, third-party benefit rules and member reward
	 * rules.
	 */
	@Autowired
	private CacheService cacheService;
	@Autowired
	private BillValidateDao billValidateDao;
	@Autowired
	private BillDao billDao;
	@Autowired
	private MenuDao menuDao;
	@Autowired
	private BillpayDao billpayDao;
	@Autowired
	private BilldetailedMemberDao billdetailedMemberDao;
	/**
	 * Crowd rows are looked up by a buffet member row's membertype; their ismemberflag,
	 * isdiscountflag and isfullcutflag decide whether that row takes member discounts, scheme
	 * discounts or full-cut.
	 */
	@Autowired
	private CrowdDao crowdDao;
	@Autowired
	private BilldetailedtmpService billdetailedtmpService;

	/**
	 * -1 marks the counter as not yet seeded. The first getMaxBillid call replaces it with the
	 * largest bill id in the database, and every call then pre-increments, so a stored maximum of
	 * 57 yields 58, then 59. After seeding, the value is never re-read from the database.
	 */
	public static  int maxBillid = -1;
	/**
	 * Last suffix handed out for bill types "1", "2" and "3" in getMaxBillno. "-1" means not yet
	 * read; otherwise the string holds the suffix as issued, for example "042", and is parsed back
	 * to an int before the next increment.
	 */
	public static  String maxBillnoForHear="-1";
	public static  String maxBillnoForOut="-1";
	public static  String maxBillnoForWD="-1";
	/**
	 * Same -1 seeding rule as maxBillid, for bill detail ids. The split helpers in this class also
	 * take ids from it for rows built in memory, so the counter advances even when those rows are
	 * never saved.
	 */
	public static  int maxBilldetailedid=-1;
	/**
	 * The same seeding rule, backed by the hurry-detail, recovery and payment id queries
	 * respectively.
	 */
	public static int maxBilldetailedHurryid=-1;
	public static int maxBillrecoveid=-1;
	public static int maxBillpayid=-1;
	/**
	 * Store number placed after the bill type in every bill number; empty until the first
	 * getMaxBillno call reads it from the store organization, and not reloaded afterwards.
	 */
	public  static String ognno="";
	/**
	 * Calendar day, as yy-MM-dd, for which maxBillnoForHear was last loaded. When today's date no
	 * longer matches, the next type "1" bill number re-queries the database, so the suffix starts
	 * again from that day's stored maximum.
	 */
	private static String businessDate ="";
	/**
	 * The same per-day keys for type "2" and type "3" bill numbers, kept apart so each type
	 * restarts its own sequence independently when the day changes.
	 */
	private static String businessDate_waimai ="";//外卖比较日期
	private static String businessDate_waidai ="";//外带比较日期

	/**
	 * Returns the next bill id. The method is synchronized on this bean, so concurrent callers
	 * through the same instance never receive the same value; the database is consulted only on
	 * the first call.
	 */
	@Override
	public synchronized int getMaxBillid() {
		if (maxBillid == -1) {
			maxBillid = billlistDao.getMaxBillid();
		}
		return ++maxBillid;
	}
	/**
	 * Next bill payment id, with the same lazy seed from billpayDao and pre-increment as
	 * getMaxBillid.
	 */
	@Override
	public synchronized int getMaxBillpayid() {
		if(maxBillpayid == -1){
			maxBillpayid =billpayDao.getMaxBillpayid();
		}
		return ++maxBillpayid;
	}

	/**
	 * 获取账单号，当天首单的账单号从“001”开始正序排列
	 */
	@Override
	public synchronized String getMaxBillno(String type) {
		// Bill number layout: type digit, store number, today's yyMMdd, then a suffix of at least
		// three digits. With type "1", store number "88" and a stored maximum suffix "041", the
		// result is "188" + yyMMdd + "042". Types other than "1", "2" and "3" return an empty
		// string and touch no counter.
		if(ognno.equals("")){
			ognno = organizationsDao.getStoreOrg().getOgnno();
		}
		// yyMMdd goes into the bill number itself, while the yy-MM-dd form is the day key compared
		// with businessDate and passed to selectMaxBillno.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
		SimpleDateFormat getMaxBillnoSp = new SimpleDateFormat("yy-MM-dd");
		if(type.equals("1")){
			// The day's highest stored suffix is reloaded when the counter is unseeded or the
			// calendar day changed since the last load; otherwise the in-memory suffix keeps
			// counting, so numbers stay sequential without one query per bill.
			if(maxBillnoForHear.equals("-1") || !getMaxBillnoSp.format(new Date()).equals(businessDate)){
				synchronized (businessDate){
					businessDate = getMaxBillnoSp.format(new Date());
					maxBillnoForHear = billlistDao.selectMaxBillno(getMaxBillnoSp.format(new Date()),type);
				}
			}
			// A null, empty or "0" result means no bill of this type exists yet for the day, so
			// numbering starts at "001". Any other value must be numeric, since Integer.valueOf
			// throws NumberFormatException otherwise. "%03d" pads to three digits but does not
			// cap, so 999 is followed by "1000".
			if(maxBillnoForHear  == null || maxBillnoForHear.equals("") || maxBillnoForHear.equals("0"))
				maxBillnoForHear = "001";
			else {
				maxBillnoForHear = String.format("%03d", Integer.valueOf(maxBillnoForHear)+1);
			}
			return type+ognno+""+simpleDateFormat.format(new Date())+maxBillnoForHear;
		} else if(type.equals("2")){
			if(maxBillnoForOut.equals("-1")  || !getMaxBillnoSp.format(new Date()).equals(businessDate_waimai) ){
				synchronized (businessDate_waimai){
					businessDate_waimai = getMaxBillnoSp.format(new Date());
					maxBillnoForOut = billlistDao.selectMaxBillno(getMaxBillnoSp.format(new Date()),type);
				}
			}
			if(maxBillnoForOut  == null || maxBillnoForOut.equals("") || maxBillnoForOut.equals("0"))
				maxBillnoForOut = "001";
			else {
				maxBillnoForOut = String.format("%03d", Integer.valueOf(maxBillnoForOut)+1);
			}
			return type+ognno+""+simpleDateFormat.format(new Date())+maxBillnoForOut;
		} else if(type.equals("3")){
			if(maxBillnoForWD.equals("-1")  || !getMaxBillnoSp.format(new Date()).equals(businessDate_waidai)){
				synchronized (businessDate_waidai){
					businessDate_waidai = getMaxBillnoSp.format(new Date());
					maxBillnoForWD = billlistDao.selectMaxBillno(getMaxBillnoSp.format(new Date()),type);
				}
			}
			if(maxBillnoForWD  == null || maxBillnoForWD.equals("") || maxBillnoForWD.equals("0"))
				maxBillnoForWD = "001";
			else {
				maxBillnoForWD = String.format("%03d",  Integer.valueOf(maxBillnoForWD)+1);
			}
			return type+ognno+""+simpleDateFormat.format(new Date())+maxBillnoForWD;
		}
		return "";
	}

	/**
	 * Next bill detail id under the same lazy seed and pre-increment. Each call logs the value
	 * before the increment, which helps trace ids handed to rows split in memory.
	 */
	@Override
	public synchronized int getMaxBilldetailedid() {
		if(maxBilldetailedid == -1){
			maxBilldetailedid =billlistDao.getMaxBilldetailedid();
		}
		logger.info("maxBilldetailedid----------------------"+maxBilldetailedid);
		return ++maxBilldetailedid;
	}
	/**
	 * Same pattern for hurry-detail ids, seeded from getMaxBilldetailedHurryid.
	 */
	@Override
	public synchronized int getMaxBilldetailedHurryId(){
		if(maxBilldetailedHurryid == -1){
			maxBilldetailedHurryid =billlistDao.getMaxBilldetailedHurryid();
		}
		logger.info("maxBilldetailedHurryid----------------------"+maxBilldetailedHurryid);
		return ++maxBilldetailedHurryid;
	}
	/**
	 * Same pattern for recovery ids, seeded from getMaxBillrecoveid.
	 */
	@Override
	public synchronized int getMaxBillrecoveId() {
		if(maxBillrecoveid == -1){
			maxBillrecoveid =billlistDao.getMaxBillrecoveid();
		}
		logger.info("maxBillrecoveid----------------------"+maxBillrecoveid);
		return ++maxBillrecoveid;
	}

	/**
	 * 将前一天的账单数量与总部比对
	 */
	public synchronized void validateBillCount() {
		// The check is skipped entirely when the API version contains "x" or the web URL contains
		// one of the listed host prefixes, so those installations never create a validation
		// record.
		if (PathUtil.getApiVersion().indexOf("x") != -1
				|| PathUtil.getWebUrl().indexOf("192.168.1") != -1
				|| PathUtil.getWebUrl().indexOf("203.0.113.1") != -1
				|| PathUtil.getWebUrl().indexOf("203.0.113.2") != -1)
			return;
		// A single BillValidate row tracks the last checked date, its local bill count and a flag:
		// 1 for passed or no bills, 0 for a failed comparison. The row drives four cases: no
		// record yet, yesterday already passed, an earlier failed date still to resend, or a
		// passed older date that moves on to yesterday.
		BillValidate billValidate = billValidateDao.get();
		Map<String, Object> billQueryMap = new HashedMap();
		// 校验日期为前一天
		String date = carryOverDateService.getDate(1);
		String before_date = date;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Subtracts 86,400,000 ms, one day, from the business date, so business date D gives
			// D-1. An unparsable business date stops the check without touching the stored record.
			before_date = simpleDateFormat.format(simpleDateFormat.parse(date).getTime() - 24 * 3600 * 1000);
		} catch (ParseException e1) {
			logger.info("------------日期取值不正确，不能进行校验");
			return;
		}
		// The cached organization supplies the id sent to the gateway and the names used in
		// alerts.
		Organizations organizations = cacheService.getOrganizations();
		//没有校验记录时，插入一条校验结果
		if (billValidate == null) {
			billQueryMap.put("date", before_date);
			// Counts the previous day's bills through billDao, with the date as the only query
			// key.
			int billCount = billDao.getBillCount(billQueryMap);
			billValidate = new BillValidate();
			billValidate.setOgnid(organizations.getOgnid());
			billValidate.setBillCount(billCount);
			billValidate.setDate(before_date);
			// A day without bills needs no comparison: the record is saved with flag 1 right away
			// and the gateway is not called.
			if (billCount == 0) {
				logger.info("--------------" + before_date + "不存在账单");
				billValidate.setFlag(1);
				billValidateDao.insert(billValidate);
				return;
			}
			// Type 0 tells postToGatewayForCheck to insert the new record once the flag is known.
			this.postToGatewayForCheck(0, organizations, before_date, billCount, billValidate);
		} else {
			// Yesterday has already passed, so there is nothing to do until the business date
			// moves on.
			if (before_date.equals(billValidate.getDate()) && billValidate.getFlag() == 1) {
				return;
			} else {
				// A failed earlier comparison is resent with its stored date and count, and the
				// method returns, so a newer day is only checked after the failed one passes.
				if (billValidate.getFlag() == 0) {
					this.postToGatewayForCheck(1, organizations, billValidate.getDate(), billValidate.getBillCount(), billValidate);
					return;
				} else {
					// Flag 1 for an older date: recount for yesterday, reuse the same row and post
					// with type 1, so the row is updated rather than inserted.
					if (!before_date.equals(billValidate.getDate())) {
						billQueryMap.put("date", before_date);
						int billCount = billDao.getBillCount(billQueryMap);
						billValidate.setBillCount(billCount);
						billValidate.setDate(before_date);
						if (billCount == 0) {
							logger.info("--------------" + before_date + "不存在账单");
							billValidate.setFlag(1);
							billValidateDao.update(billValidate);
							return;
						}
						this.postToGatewayForCheck(1, organizations, before_date, billCount, billValidate);
					}
				}
			}
		}
	}

	/**
	 * 发送到gateway对比
	 */
	String postToGatewayForCheck(int type, Organizations organizations,
								 String before_date, int billCount, BillValidate billValidate) {
		// Posts ognid, paydate and count as form fields to the gateway's checkBillCount.do and
		// stores the outcome on billValidate. The flag becomes 1 when the reply's code is the
		// string "0"; otherwise it becomes 0 and an alert is sent. Type 0 inserts the record and
		// any other type updates it. Returns the raw reply, or null when the request produced
		// none.
		String url=PathUtil.getGatewayUrl()+"logistics/checkBillCount.do";
		Map<String,String> reqMap = new HashedMap();
		reqMap.put("ognid", String.valueOf(organizations.getOgnid()));
		reqMap.put("paydate", String.valueOf(before_date));
		reqMap.put("count", String.valueOf(billCount));
		String result = HttpClientUtils.toPost(url, reqMap);
		logger.info("校验订单gateway请求值--------------" + JSON.toJSONString(reqMap));
		// With no reply the record is neither inserted nor updated and null is returned, so the
		// next validateBillCount call repeats the same case.
		if (result == null) {
			logger.info("----gateway接口调用失败");
			sendToDingdingForCheckBill(organizations, "gateway--checkBillCount.do接口调用失败");
			return null;
		} else {
			logger.info("校验订单gateway返回值--------------" + JSON.toJSONString(result));
		}
		JSONObject jsonObject = (JSONObject) JSONObject.parse(result);
		// The code must equal the string "0". fastjson parses an unquoted JSON number as an
		// Integer, which does not equal "0", so a numeric code lands in the failure branch.
		if (jsonObject != null && "0".equals(jsonObject.get("code"))) {
			logger.info("--------------" + before_date + "订单已经校验完毕");
			billValidate.setFlag(1);
		} else {
			logger.info("--------------" + before_date + "订单数量校验不正确");
			// The alert lists the headquarters and store counts from the reply's billcount and
			// ognbillcount fields, or null for both when parsing gave no object.
			sendToDingdingForCheckBill(organizations,
					"订单数量校验不正确\r\n" +
							"日期:" + before_date + "\r\n" +
							"总部订单数量:" + (jsonObject != null ? jsonObject.get("billcount") : null) + "\r\n" +
							"门店订单数量:" + (jsonObject != null ? jsonObject.get("ognbillcount") : null));
			billValidate.setFlag(0);
		}
		if (type == 0) {
			billValidateDao.insert(billValidate);
		} else {
			billValidateDao.update(billValidate);
		}
		return result;
	}

	/**
	 * 钉钉发送
	 * @param organizations
	 * @param msg
	 */
	void sendToDingdingForCheckBill(Organizations organizations, String msg) {
		// Builds a text alert with this title, the merchant name (falling back to the store name
		// when none is set), the store name and number, the API version, the gateway URL and the
		// caller's message, one item per line, and posts it as JSON to the robot URL read from
		// configuration.
		String title = "【与总部比对订单数量异常】\r\n";
		String message = title +
				(organizations != null && organizations.getMerchantname() != null ? organizations.getMerchantname() : organizations.getOgnname()) + "-" + organizations.getOgnname() + "[" + organizations.getOgnno() + "]" + "\r\n" +
				"收银版本号:" + PathUtil.getApiVersion() + "\r\n" + "总部地址:" +
				PathUtil.getGatewayUrl() + "\r\n" + "异常信息:" + "\r\n" + msg;
		// 消息内容按JSON字符串转义
		HttpClientUtils.toPost(ConfUtil.getString("dingtalk.robot.url", "http://127.0.0.1:18089/robot/send?access_token=YOUR_ACCESS_TOKEN"), "{ \"msgtype\": \"text\", \"text\": {\"content\": " + JSON.toJSONString(message) + "}}");
	}
	/**
	 * Returns the current meal-period id. When isBussiness is false it uses plain time-of-day
	 * matching; otherwise it uses getBusinessPtidNow, which can keep the previous business day's
	 * last period running and otherwise falls back to the same time-of-day rule.
	 */
	@Override
	public int getPtidNow(boolean isBussiness) {
		if (isBussiness == false) {
			return this.getPtidNowF();
		}else{//经营日刷新
			return this.getBusinessPtidNow();
		}
	}
	/**
	 * Collects the enabled period slots of the single scheme, in slot order 1 to 5, with their
	 * HH:mm:ss start times, and picks the slot whose start is the latest one before now. Example
	 * with starts 06:00 (id 1), 11:00 (id 2) and 17:00 (id 3): at 12:30 the walk finds 11:00 <
	 * 12:30 < 17:00 and returns id 2; at 05:00 or 18:00 no interval matches and the last slot, id
	 * 3, is returned. No scheme or no enabled slot gives 0.
	 */
	public int  getPtidNowF(){
		int ptid = 0;
		Periodschemetime periodschemetime = new Periodschemetime();
		periodschemetime = periodschemetimeDao.getOne();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date now = new Date();
		try {
			// Formatting and re-parsing with HH:mm:ss drops the date part, so now and the slot
			// starts fall on the same epoch day and compare by time of day only.
			now = sdf.parse(sdf.format(new Date()));
		} catch (ParseException e) {
			return ptid;
		}
		// LinkedHashMap keeps the slots in the order 1 to 5, which the interval walk below relies
		// on. A repeated ptid keeps its first position but takes the later start time.
		LinkedHashMap<Integer,Date> map = new LinkedHashMap<Integer, Date>();
		if(periodschemetime != null){
			// A start time that fails to parse ends collection at that slot: slots already added
			// are still used and later ones are dropped.
			try {
				if(periodschemetime.getIsnoenable() == 1){
					map.put(periodschemetime.getPtid(), sdf.parse(periodschemetime.getPtstarttime()));
				}if(periodschemetime.getIsnoenable2() == 1){
					map.put(periodschemetime.getPtid2(), sdf.parse(periodschemetime.getPtstarttime2()));
				}if(periodschemetime.getIsnoenable3() == 1){
					map.put(periodschemetime.getPtid3(), sdf.parse(periodschemetime.getPtstarttime3()));
				}if(periodschemetime.getIsnoenable4() == 1){
					map.put(periodschemetime.getPtid4(), sdf.parse(periodschemetime.getPtstarttime4()));
				}if(periodschemetime.getIsnoenable5() == 1){
					map.put(periodschemetime.getPtid5(), sdf.parse(periodschemetime.getPtstarttime5()));
				}
			} catch (ParseException e) {

			}
		}
		List<Map.Entry<Integer,Date>> list = new ArrayList<Map.Entry<Integer, Date>>(map.entrySet());
		Date date = null;
		for (int i = 0; i<list.size();i++) {
			// A single enabled slot is current all day.
			if(list.size() == 1){
				ptid = list.get(i).getKey();
				break;
			}else{
				if(i != 0){
					// For i >= 1, date holds the previous slot's start. If now lies strictly
					// between it and this slot's start, or equals this start to the second, the
					// previous slot is returned, so at exactly 11:00:00 in the example above the
					// result is id 1, not id 2.
					if((now.after(date)&&now.before(list.get(i).getValue()))||
							sdf.format(now).equals(sdf.format(list.get(i).getValue()))){
						ptid = list.get(i-1).getKey();
						return ptid;
					}else{
						// Past the final boundary the last enabled slot is current; times earlier
						// than the first start also end here, because no interval matched them.
						if(i == list.size()-1){
							ptid = list.get(i).getKey();
							return ptid;
						}
						date=list.get(i).getValue();
					}
				}else{
					date=list.get(i).getValue();
				}
			}
		}
		return ptid;
	}


	/**
	 * When the scheme uses business-day mode (dailytype 1) and a carryover record exists, decides
	 * whether the clock still belongs to the previous business day. It does this by combining the
	 * last carried-over paydate with the current time and comparing the result against today's
	 * first period start. In every other case, and when no rule below returns, the time-of-day
	 * answer from getPtidNowF is used.
	 */
	public int getBusinessPtidNow() {
		int ptid = 0;
		Periodschemetime periodschemetime = new Periodschemetime();
		periodschemetime = periodschemetimeDao.getOne();
		if(periodschemetime!=null  && periodschemetime.getDailytype()==1){
			Dayoverdate endBusiness = daycarryoverDao.getEndBusiness();//找到最后一个结转日
			Dayoverdate dayoverdate = daycarryoverDao.getMaxDayOverDate();//找到最后一个被结转日
			if(endBusiness!=null){
				try {
					int ptid_first=0;//第一个餐段
					int ptid_last=0;//结转日餐段
					String ptstarttime="00:00:00";//第一个餐段开始时间
					// ptid_last ends as the highest-numbered enabled slot, because each later
					// enabled slot overwrites it.
					if(periodschemetime.getIsnoenable() == 1){
						ptid_last=periodschemetime.getPtid();
					}if(periodschemetime.getIsnoenable2() == 1){
						ptid_last=periodschemetime.getPtid2();
					}if(periodschemetime.getIsnoenable3() == 1){
						ptid_last=periodschemetime.getPtid3();
					}if(periodschemetime.getIsnoenable4() == 1){
						ptid_last=periodschemetime.getPtid4();
					}if(periodschemetime.getIsnoenable5() == 1){
						ptid_last=periodschemetime.getPtid5();
					}

					// ptid_first and ptstarttime take the lowest-numbered enabled slot; the
					// ptid_first == 0 guard stops later slots from replacing it. With no slot
					// enabled, the start stays 00:00:00.
					if(periodschemetime.getIsnoenable() == 1 && ptid_first == 0){
						ptid_first=periodschemetime.getPtid();
						ptstarttime=periodschemetime.getPtstarttime();
					}if(periodschemetime.getIsnoenable2() == 1 && ptid_first == 0){
						ptid_first=periodschemetime.getPtid2();
						ptstarttime=periodschemetime.getPtstarttime2();
					}if(periodschemetime.getIsnoenable3() == 1 && ptid_first == 0){
						ptid_first=periodschemetime.getPtid3();
						ptstarttime=periodschemetime.getPtstarttime3();
					}if(periodschemetime.getIsnoenable4() == 1&& ptid_first == 0){
						ptid_first=periodschemetime.getPtid4();
						ptstarttime=periodschemetime.getPtstarttime4();
					}if(periodschemetime.getIsnoenable5() == 1&& ptid_first == 0){
						ptid_first=periodschemetime.getPtid5();
						ptstarttime=periodschemetime.getPtstarttime5();
					}
					SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat ymdHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
					String nowDate=ymd.format(new Date());
					String nowTime=hms.format(new Date());
					// pNow pairs the last carried-over paydate with the current time of day; pFS
					// is today's first period start.
					long pNow = ymdHms.parse(dayoverdate.getPaydate()+" "+nowTime).getTime();//结转日加当前时间
					long pFS = ymdHms.parse(nowDate +" "+ptstarttime).getTime();//当日第一个餐段时间

					// pNow is earlier than pFS either when the paydate is today and the time is
					// before the first period, which gives the first period, or when the paydate
					// lags today. In the lag case, if the real current time is already past
					// today's first start, the previous business day counts as still open and its
					// last period is returned. Example: paydate one day back, now 09:00, first
					// start 06:00 gives ptid_last.
					if(pNow<pFS){
						if(dayoverdate.getPaydate().equals(nowDate) ){
							return ptid_first;
						}
						pNow = ymdHms.parse(nowDate +" "+nowTime).getTime();//当日当前时间
						pFS = ymdHms.parse(nowDate +" "+ptstarttime).getTime();//当日第一个餐段时间
						if(pNow>pFS){
							return ptid_last;
						}
					}
				} catch (ParseException e ) { //日期转换有误时返回0
					// A malformed paydate or start time returns 0 instead of falling back to the
					// time-of-day rule.
					logger.info("获取餐段："+e.getMessage(),e);
					return ptid;
				}
			}
		}


		return this.getPtidNowF();
	}



    /**
     * 获取经营方案下所有启用的时段
     * @param ognid 经营方案id
     * @return  返回值说明：ptidSize：当前满足条件的时段数量 ptdis：当前满足条件的时段 如 1,2,3 list：时段及其开始时间
     */
    public Map<String, Object> getPtids(int ognid) {

        // Reads only the first scheme row for the organization and reports its enabled slots. The
        // ptdis string lists slot positions 1 to 5, not ptid values, while list carries the real
        // ptid and start time of each. Example: slots 1 and 3 enabled give ptidSize 2, ptdis "1,3"
        // and two list entries. No rows give 0, "" and an empty list; a failure to parse the
        // current time returns null instead of the map.
        Map<String, Object> resultMap = new HashMap<>();
        int ptidSize = 0;
        String ptids = "";
        List<Periodschemetime> periodschemetime = new ArrayList<>();
        periodschemetime = periodschemetimeDao.getByOgnid(ognid);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date now = new Date();
        try {
            now = sdf.parse(sdf.format(new Date()));
        } catch (ParseException e1) {
            return null;
        }

        List<Map<String, Object>> resultList = new ArrayList<>();
        if (periodschemetime != null && periodschemetime.size() != 0) {
            if (periodschemetime.get(0).getIsnoenable() == 1) {
                ptidSize++;
                ptids += "1,";

                Map<String, Object> map = new HashMap<>();
                map.put("ptid", periodschemetime.get(0).getPtid());
                map.put("ptstarttime", periodschemetime.get(0).getPtstarttime());
                resultList.add(map);
            }

            if (periodschemetime.get(0).getIsnoenable2() == 1) {
                ptidSize++;
                ptids += "2,";

                Map<String, Object> map = new HashMap<>();
                map.put("ptid", periodschemetime.get(0).getPtid2());
                map.put("ptstarttime", periodschemetime.get(0).getPtstarttime2());
                resultList.add(map);
            }

            if (periodschemetime.get(0).getIsnoenable3() == 1) {
                ptidSize++;
                ptids += "3,";

                Map<String, Object> map = new HashMap<>();
                map.put("ptid", periodschemetime.get(0).getPtid3());
                map.put("ptstarttime", periodschemetime.get(0).getPtstarttime3());
                resultList.add(map);
            }

            if (periodschemetime.get(0).getIsnoenable4() == 1) {
                ptidSize++;
                ptids += "4,";

                Map<String, Object> map = new HashMap<>();
                map.put("ptid", periodschemetime.get(0).getPtid4());
                map.put("ptstarttime", periodschemetime.get(0).getPtstarttime4());
                resultList.add(map);
            }

            if (periodschemetime.get(0).getIsnoenable5() == 1) {
                ptidSize++;
                ptids += "5,";

                Map<String, Object> map = new HashMap<>();
                map.put("ptid", periodschemetime.get(0).getPtid5());
                map.put("ptstarttime", periodschemetime.get(0).getPtstarttime5());
                resultList.add(map);
            }

        }

        //去掉末尾的逗号
        if (ptids.length() > 0) {
            ptids = ptids.substring(0, ptids.length() - 1);
        }

        resultMap.put("ptidSize", ptidSize);
        resultMap.put("ptdis", ptids);
        resultMap.put("list", resultList);

        return resultMap;
    }

    /**
     * 获取所有启用的时段id
     * @return 启用的时段id
     */
    public List<Integer> getValidPtid() {
        // Returns the ids of the enabled slots of the single scheme row. The ids pass through a
        // HashMap, so a repeated id collapses to one and the list follows the map's iteration
        // order rather than slot order. A slot whose start time fails to parse stops collection at
        // that slot, and no scheme gives an empty list.
        List<Integer> ptids = new ArrayList<>();
        Periodschemetime periodschemetime = new Periodschemetime();
        periodschemetime = periodschemetimeDao.getOne();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date now = new Date();
        try {
            now = sdf.parse(sdf.format(new Date()));
        } catch (ParseException e1) {
            return ptids;
        }

        Map<Integer, Date> map = new HashMap<>();
        if (periodschemetime != null) {
            try {
                if (periodschemetime.getIsnoenable() == 1) {
                    map.put(periodschemetime.getPtid(), sdf.parse(periodschemetime.getPtstarttime()));
                }
                if (periodschemetime.getIsnoenable2() == 1) {
                    map.put(periodschemetime.getPtid2(), sdf.parse(periodschemetime.getPtstarttime2()));
                }
                if (periodschemetime.getIsnoenable3() == 1) {
                    map.put(periodschemetime.getPtid3(), sdf.parse(periodschemetime.getPtstarttime3()));
                }
                if (periodschemetime.getIsnoenable4() == 1) {
                    map.put(periodschemetime.getPtid4(), sdf.parse(periodschemetime.getPtstarttime4()));
                }
                if (periodschemetime.getIsnoenable5() == 1) {
                    map.put(periodschemetime.getPtid5(), sdf.parse(periodschemetime.getPtstarttime5()));
                }

            } catch (ParseException e) {
            }
        }

        List<Map.Entry<Integer, Date>> list = new ArrayList<>(map.entrySet());
        for (int i = 0; i < list.size(); i++) {
            ptids.add(list.get(i).getKey());
        }

        return ptids;
    }


    /**
     * 获取所有门店在指定时段（-1 为全部启用时段）下的当日菜单，包括节假日菜单
     */
    @Override
    public List<Integer> getValidMenu(int ptid) {
        // Collects, for every business location and each requested slot, the holiday menu and the
        // regular menu found for today. ptid -1 expands to all enabled slots through getValidPtid.
        // Ids of 0 or null are skipped, but the same menu id can appear several times when
        // locations or slots share it, and each holiday id is added before the regular one.
        List<Integer> menus = new ArrayList<>();
        List<Businessloc> businesslocs = new ArrayList<>();
        List<Integer> ptids = new ArrayList<>();
        if (ptid != -1) {
            ptids.add(ptid);
        } else {
            ptids = getValidPtid();
        }

        businesslocs = businesslocDao.getAll();

        // One query map is reused: date is set once, while blid and ptid are overwritten on each
        // pass before the lookup.
        Map<String, Object> map = new HashMap<>();
        map.put("date", new Date());
        for (Businessloc businessloc : businesslocs) {
            map.put("blid", businessloc.getBlid());
            for (Integer integer : ptids) {
                map.put("ptid", integer);
                Integer menuid = menudishespriceDao.getMenuidByBlidAndPtid(map);
                Integer menuidholiday = menuDao.getHolidayMenuForGuqing(businessloc.getBlid(), integer, new Date());
                if (menuidholiday != null && menuidholiday != 0) {
                    menus.add(menuidholiday);
                }

                if (menuid != null && menuid != 0) {
                    menus.add(menuid);
                }
            }
        }
        return menus;
    }




    /**
     * 获取菜品会员价格差值
     */
    public Map<String, Double> getMemberPrice(List<Billdetailedlist> billdetailedlists, int type) {
        // Switches eligible lines to member pricing and returns their total saving under the key
        // "pricediff". Each eligible line adds (pricea - memberprice) times its quantity, using
        // czcount for weighed lines, and its price is overwritten with memberprice, so callers see
        // member prices on the lines afterwards. Example: pricea 38, memberprice 32, count 2 adds
        // 12. An empty list returns 0 without touching anything.
        Map<String, Double> priceMap = new HashMap<>();

        double pricediff = 0, alipayfreemoney = 0d;
        if (billdetailedlists.size() == 0) {
            priceMap.put("pricediff", pricediff);
            return priceMap;
        }
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            // Skipped lines keep their current price: single-discounted, free, renamed or repriced
            // lines, package children, special and buy-free lines, returned lines, lines with an
            // involveid, buffet main lines, and buy-again lines whose flag is neither 0 nor 3.
            if (billdetailedlist.getDandiscountflag() == 1 //单品折扣不参与会员营销
                    || billdetailedlist.getFreeflag() == 1 //不能参与赠菜
                    || billdetailedlist.getChangnameflag() == 1
                    || billdetailedlist.getChangpriceflag() == 1
                    || billdetailedlist.getPackageitemid() != 0 //不能参与套餐子项
                    || billdetailedlist.getSpecialOffer() > 0 //不能参与特价
                    || billdetailedlist.getByFreeFlag() > 0 //不能参与买赠
                    || billdetailedlist.getBackflag() == 1  //不能参与退菜
                    || billdetailedlist.getInvolveid() != 0//不能参与子项
                    || billdetailedlist.getMealmark() == 1 //不能参与合并付款
                    || (billdetailedlist.getBuyagainflag() != 0 && billdetailedlist.getBuyagainflag() != 3)
                    ) {

                continue;
            }
            double memberPrice = billdetailedlist.getMemberprice();

            if (billdetailedlist.getIsnoweighing() == 1) {//称重菜
                pricediff = ComputeUtil.add(pricediff, ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCzcount()), ComputeUtil.mul(memberPrice, billdetailedlist.getCzcount())));
            } else {
                pricediff = ComputeUtil.add(pricediff, ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount()), ComputeUtil.mul(memberPrice, billdetailedlist.getCount())));
            }

            billdetailedlist.setPrice(memberPrice);
            //组合计算
            if (billdetailedlist.getPackageflag() == 1) {
                // A package parent's new price is pushed down to its children with the special
                // flag set, so each child's pricea stays scaled from the parent's original price
                // while its price follows the member price.
                conculatePackWeightPrice(billdetailedlist, billdetailedlists, true);
            }
        }

        priceMap.put("pricediff", pricediff);

        return priceMap;
    }

    /**
     * 获取折扣金额 仅折扣菜品
     */
    public Map<String, Double> getBillDiscountAmount(int dsid, Billlist bill, List<Billdetailedlist> billdetailedlists, int type, int memberpricetype, List<BilldetailedMember> billdetailedMembers) {

        // Sets discount percentages on the lines the scheme covers and returns the total discount
        // under "discountAmount". A discount value is the percentage kept, so 88 means 12 off per
        // 100. The selection phase writes discount onto lines, package children and buffet member
        // rows; the summing phase then walks every top-level line whose discount is not 100 and
        // that has no single discount, so lines already carrying a discount before this call are
        // counted as well.
        Map<String, Double> map = new HashMap<>();
        List<Ogndiscountschemedishes> ogndiscountschemedishess = new ArrayList<>();

        // dsid must name an existing scheme, since its fields are read without a null check;
        // dstype 3 marks member marketing, which the branches below treat separately. A
        // member-marketing scheme with memberpricetype 1 returns before any line is modified.
        Discountscheme discountscheme = discountschemeDao.get(dsid);

        ogndiscountschemedishess = ogndiscountschemedishesDao.getByOgndiscountschemeid(dsid);

        double discountAmount = 0d;

        //会员营销方案下 memberpricetype 为 1 时不计算折扣
        if (Objects.equals(discountscheme.getDstype(), 3) && memberpricetype == 1) {
            map.put("discountAmount", discountAmount);
            return map;
        }

        double price = 0, percent = 0, discount = 0, disconuntPrice = 0;

        logger.info("校验能够参与折扣比的菜品数量---" + billdetailedlists.size());

        List<Billdetailedlist> free_items = new ArrayList<>();
        // Candidates exclude specials, single discounts, free lines, package children, buy-free,
        // returned and involved lines, and buy-again lines other than flags 0 and 3; a buffet main
        // line qualifies only when its pricea is not 0.
        free_items = billdetailedlists.stream().filter(i -> i.getSpecialOffer() == 0  //已经享受了特价菜不参与
                && i.getDandiscountflag() == 0  //不能参与单品折扣的折扣
                && i.getFreeflag() == 0  //不能参与赠菜
                && i.getPackageitemid() == 0  //不能参与套餐子项
                && i.getByFreeFlag() == 0  //不能参与买赠
                && i.getBackflag() == 0  //不能参与退菜
                && i.getInvolveid() == 0  //不能参与加价菜子项
                && (Objects.equals(i.getBuyagainflag(), 0) || Objects.equals(i.getBuyagainflag(), 3)) //续单或者部分退单不能参与折扣
                && (i.getMealmark() == 0 || (i.getMealmark() == 1 && i.getPricea() != 0)) //合并付款费用仅在原价不为0时参与
        ).collect(Collectors.toList());

        //没有可以参与折扣的菜品，直接返回金额为0
        if (free_items == null || free_items.size() == 0) {
            map.put("discountAmount", discountAmount);
            return map;
        }

        //会员营销
        if (Objects.equals(discountscheme.getDstype(), 3) && (memberpricetype == 0 || memberpricetype == 2 || memberpricetype == 3)) {
            // Member marketing, for memberpricetype 0, 2 or 3, picks lines by discounttype: 1 for
            // the whole bill, 2 by report category (rcid), 3 by dish id. Any other discounttype
            // sets nothing here, although the summing loop still runs.
            switch (discountscheme.getDiscounttype()) {
                case 1://全单折扣
                    logger.info("会员营销设置模式:全单折扣");
                    double allDiscount = discountscheme.getAlldiscount();
                    // Every candidate gets the scheme's alldiscount. A package parent passes it on
                    // to its children, and a buffet main line passes it to unpaid, non-special,
                    // non-free, non-single-discount member rows whose crowd has ismemberflag 1.
                    free_items.forEach(o1 -> {
                        o1.setDiscount(allDiscount);
                        //如果是套餐
                        if (o1.getPackageflag() == 1 && o1.getMealmark() != 1) {
                            billdetailedlists.stream().filter(i -> Objects.equals(i.getPackageitemid(), o1.getBilldetailedid())).forEach(item -> item.setDiscount(o1.getDiscount()));
                        }

                        if (o1.getMealmark() == 1) {
                            billdetailedMembers.stream().filter(i -> i.getPayflag() == 0  //不能参与已经买单过的同桌
                                    && i.getSpecialoffer() == 0  //已经享受了特价菜不参与
                                    && i.getFreeflag() == 0  //不能参与赠菜
                                    && i.getDandiscountflag() == 0  //不能参与单品折扣的折扣
                            ).forEach(meal -> {
                                if (crowdDao.getBycrowdid(meal.getMembertype()).getIsmemberflag() == 1) {
                                    meal.setDiscount(o1.getDiscount());
                                }
                            });
                        }

                    });

                    break;
                case 2://菜类折扣
                    logger.info("会员营销设置模式:菜类折扣");
                    if (ogndiscountschemedishess != null && ogndiscountschemedishess.size() != 0) {
                        // When several rule rows share an rcid, findFirst takes the first row's
                        // discount; candidates whose category has no rule keep their current
                        // discount.
                        List<Integer> rcids = ogndiscountschemedishess.stream().map(b -> b.getRcid()).collect(Collectors.toList());
                        List<Ogndiscountschemedishes> dishDiscunts = ogndiscountschemedishess;
                        free_items.stream().filter(i -> rcids.contains(i.getRcid()))
                                .forEach(
                                        o1 -> {
                                            o1.setDiscount(dishDiscunts.stream().filter(discountRcid -> Objects.equals(discountRcid.getRcid(), o1.getRcid())).mapToDouble(Ogndiscountschemedishes::getDiscount).findFirst().getAsDouble());
                                            //如果是套餐
                                            if (o1.getPackageflag() == 1 && o1.getMealmark() != 1) {
                                                billdetailedlists.stream().filter(i -> Objects.equals(i.getPackageitemid(), o1.getBilldetailedid())).forEach(item -> item.setDiscount(o1.getDiscount()));
                                            }
                                            if (o1.getMealmark() == 1) {
                                                billdetailedMembers.stream().filter(i -> i.getPayflag() == 0  //不能参与已经买单过的同桌
                                                        && i.getSpecialoffer() == 0  //已经享受了特价菜不参与
                                                        && i.getFreeflag() == 0  //不能参与赠菜
                                                        && i.getDandiscountflag() == 0  //不能参与单品折扣的折扣
                                                ).forEach(meal -> {
                                                    if (crowdDao.getBycrowdid(meal.getMembertype()).getIsmemberflag() == 1) {
                                                        meal.setDiscount(o1.getDiscount());
                                                    }
                                                });
                                            }
                                        }
                                );

                    } else {
                        // With no category rules the method returns 0 at once, skipping the
                        // summing loop, so discounts already on lines are not added up either.
                        logger.info("-------------------会员营销与菜类关系表数据为空");
                        map.put("discountAmount", discountAmount);
                        return map;
                    }
                    break;
                case 3://菜品折扣
                    logger.info("会员营销设置模式:菜品折扣");
                    if (ogndiscountschemedishess != null && ogndiscountschemedishess.size() != 0) {

                        // Dish mode matches on dishesid in the same way, again taking the first
                        // rule row for each dish.
                        List<Integer> dishesids = ogndiscountschemedishess.stream().map(b -> b.getDishesid()).collect(Collectors.toList());
                        List<Ogndiscountschemedishes> dishDiscunts = ogndiscountschemedishess;
                        free_items.stream().filter(i -> dishesids.contains(i.getDishesid()))
                                .forEach(
                                        o1 -> {
                                            o1.setDiscount(dishDiscunts.stream().filter(discountDishid -> Objects.equals(discountDishid.getDishesid(), o1.getDishesid())).mapToDouble(Ogndiscountschemedishes::getDiscount).findFirst().getAsDouble());
                                            //如果是套餐
                                            if (o1.getPackageflag() == 1 && o1.getMealmark() != 1) {
                                                billdetailedlists.stream().filter(i -> Objects.equals(i.getPackageitemid(), o1.getBilldetailedid())).forEach(item -> item.setDiscount(o1.getDiscount()));
                                            }
                                            if (o1.getMealmark() == 1) {
                                                billdetailedMembers.stream().filter(i -> i.getPayflag() == 0  //不能参与已经买单过的同桌
                                                        && i.getSpecialoffer() == 0  //已经享受了特价菜不参与
                                                        && i.getFreeflag() == 0  //不能参与赠菜
                                                        && i.getDandiscountflag() == 0  //不能参与单品折扣的折扣
                                                ).forEach(meal -> {
                                                    //判断是否是会员 并且给折扣
                                                    if (crowdDao.getBycrowdid(meal.getMembertype()).getIsmemberflag() == 1) {
                                                        meal.setDiscount(o1.getDiscount());
                                                    }
                                                });
                                            }
                                        }
                                );

                    } else {
                        logger.info("-------------------会员营销与菜品关系表数据为空");
                        map.put("discountAmount", discountAmount);
                        return map;
                    }
                    break;
            }
        } else {//非会员营销
            // Any other scheme uses per-dish rules whatever its discounttype, and buffet member
            // rows take the discount when their crowd has isdiscountflag 1 rather than
            // ismemberflag. An empty rule list simply matches nothing here.
            List<Integer> dishesids = ogndiscountschemedishess.stream().map(b -> b.getDishesid()).collect(Collectors.toList());
            List<Ogndiscountschemedishes> dishDiscunts = ogndiscountschemedishess;
            free_items.stream().filter(i -> dishesids.contains(i.getDishesid()))
                    .forEach(
                            o1 -> {
                                o1.setDiscount(dishDiscunts.stream().filter(discountDishid -> Objects.equals(discountDishid.getDishesid(), o1.getDishesid())).mapToDouble(Ogndiscountschemedishes::getDiscount).findFirst().getAsDouble());
                                //如果是套餐
                                if (o1.getPackageflag() == 1 && o1.getMealmark() != 1) {
                                    billdetailedlists.stream().filter(i -> Objects.equals(i.getPackageitemid(), o1.getBilldetailedid())).forEach(item -> item.setDiscount(o1.getDiscount()));
                                }
                                if (o1.getMealmark() == 1) {
                                    billdetailedMembers.stream().filter(i -> i.getPayflag() == 0  //不能参与已经买单过的同桌
                                            && i.getSpecialoffer() == 0  //已经享受了特价菜不参与
                                            && i.getFreeflag() == 0  //不能参与赠菜
                                            && i.getDandiscountflag() == 0  //不能参与单品折扣的折扣
                                    ).forEach(meal -> {
                                        //判断人群是否参与折扣 并且给折扣
                                        if (crowdDao.getBycrowdid(meal.getMembertype()).getIsdiscountflag() == 1) {
                                            meal.setDiscount(o1.getDiscount());
                                        }
                                    });
                                }

                            }
                    );
        }


        // Summing phase over top-level lines that carry a non-100 discount and no single discount.
        // Example: count 2, memberprice 30, discount 88 gives percent 12, fraction 0.12 and 60 x
        // 0.12 = 7.2 added to the total.
        for (Billdetailedlist billdetailedlist : billdetailedlists
                .stream().filter(i -> i.getDiscount()!=100 && i.getDandiscountflag() == 0 && i.getPackageitemid() == 0).collect(Collectors.toList())) {

            double dishesCount = 0;

            if (billdetailedlist.getIsnoweighing() == 0) {//非称重算件数 称重算称重数量
                dishesCount = billdetailedlist.getCount();
            } else {
                dishesCount = billdetailedlist.getCzcount();
            }
            percent = ComputeUtil.sub(100, billdetailedlist.getDiscount());
            discount = ComputeUtil.div(percent, 100);

            //会员营销 且启用会员价
            if (Objects.equals(discountscheme.getDstype(), 3) && discountscheme.getMemberflag() == 1 && (memberpricetype == 0 || memberpricetype == 2 || memberpricetype == 3)) {
                //memberpricetype 为 2 时按原价折扣，否则按会员价折扣
                double memberPrice = (memberpricetype == 2) ? billdetailedlist.getPricea() : billdetailedlist.getMemberprice();
                // Repriced or renamed lines fall back to pricea, so a member price never applies
                // to a line whose price or name was changed by hand.
                if (billdetailedlist.getChangpriceflag() == 1 || billdetailedlist.getChangnameflag() == 1 || Objects.equals(discountscheme.getMemberflag(), 0)) {
                    memberPrice = billdetailedlist.getPricea();
                }
                // A buffet main line is priced from its member rows instead of its own count and
                // price: each eligible row contributes (100 - its own discount)/100 x memberprice
                // x membernum.
                if (billdetailedlist.getMealmark() == 1) {
                    disconuntPrice = billdetailedMembers.stream().filter(i -> i.getPayflag() == 0  //不能参与已经买单过的同桌
                            && i.getSpecialoffer() == 0  //已经享受了特价菜不参与
                            && i.getFreeflag() == 0  //不能参与赠菜
                            && i.getDandiscountflag() == 0  //不能参与单品折扣的折扣
                    ).mapToDouble(meal -> (
                            ComputeUtil.mul(
                                    ComputeUtil.div(
                                            ComputeUtil.sub(100, meal.getDiscount())
                                            , 100)
                                    , ComputeUtil.mul(meal.getMemberprice(), meal.getMembernum())
                            )
                    )).sum();
                } else {
                    price = ComputeUtil.mul(dishesCount, memberPrice);
                    disconuntPrice = ComputeUtil.mul(price, discount);
                }
                discountAmount = ComputeUtil.add(discountAmount, disconuntPrice);
            } else {//非会员营销

                // Outside member pricing, buffet rows use pricea x membernum as the base, and
                // ordinary lines use count or czcount times pricea.
                if (billdetailedlist.getMealmark() == 1) {
                    disconuntPrice = billdetailedMembers.stream().filter(i -> i.getPayflag() == 0  //不能参与已经买单过的同桌
                            && i.getSpecialoffer() == 0  //已经享受了特价菜不参与
                            && i.getFreeflag() == 0  //不能参与赠菜
                            && i.getDandiscountflag() == 0  //不能参与单品折扣的折扣
                    ).mapToDouble(meal -> (
                            ComputeUtil.mul(
                                    ComputeUtil.div(
                                            ComputeUtil.sub(100, meal.getDiscount())
                                            , 100)
                                    , ComputeUtil.mul(meal.getPricea(), meal.getMembernum())
                            )
                    )).sum();
                } else {
                    price = ComputeUtil.mul(dishesCount, billdetailedlist.getPricea());
                    disconuntPrice = ComputeUtil.mul(price, discount);
                }
                discountAmount = ComputeUtil.add(discountAmount, disconuntPrice);
            }

            //口味
            if (billdetailedlist.getPracticeid() != 0) {
                // Practice charges are discounted at the same fraction as the dish: practicetype 0
                // multiplies practiceamount by count, any other type by valuationcount.
                if (billdetailedlist.getPracticetype() == 0) {
                    price = ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPracticeamount());
                    disconuntPrice = ComputeUtil.mul(price, discount);
                    discountAmount = ComputeUtil.add(discountAmount, disconuntPrice);
                } else {
                    price = ComputeUtil.mul(billdetailedlist.getValuationcount(), billdetailedlist.getPracticeamount());
                    disconuntPrice = ComputeUtil.mul(price, discount);
                    discountAmount = ComputeUtil.add(discountAmount, disconuntPrice);
                }
            }

            //计算套餐加价菜
            if (billdetailedlist.getPackageflag() == 1) {
                // The children's rpjiajiaamount x count belongs to the parent's price, so it is
                // discounted with the parent's fraction here; the children themselves are excluded
                // from this loop.
                price = billdetailedlists.stream().filter(i -> Objects.equals(i.getPackageitemid(), billdetailedlist.getBilldetailedid())).mapToDouble(
                        o1 -> ComputeUtil.mul(o1.getRpjiajiaamount(), o1.getCount())
                ).sum();
                // After the surcharge share is added, the package is re-split so the children's
                // weightpricediscount reflects the new discount; the special flag passed on is
                // true for special lines and for lines whose price differs from pricea.
                disconuntPrice = ComputeUtil.mul(price, discount);
                discountAmount = ComputeUtil.add(discountAmount, disconuntPrice);

                //价格和原价不同的为会员价格菜品
                conculatePackWeightPrice(billdetailedlist, billdetailedlists,
                        (billdetailedlist.getSpecialOffer() == 1) || (billdetailedlist.getSpecialOffer() == 0 && !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())));
            }


        }

        map.put("discountAmount", discountAmount);
        return map;

    }

    /**
     * Applies a full-cut (spend-and-save) program and returns "fullcutamount", the saving, and
     * "lackamount", how far the eligible total falls short of the threshold. Only the first detail
     * row of the program is read. Eligible lines get discount reset to 100 and fullcutflag 1, and
     * a non-zero saving is apportioned onto lines and buffet rows by doFullCutPrice. Without any
     * program detail both values stay 0 and no line is changed.
     */
    public Map<String, Object> getBillMarketingAmount(int dsid, Billlist bill, List<Billdetailedlist> billdetailedlists, int type, List<BilldetailedMember> billdetailedMembers) {
        //营销方案(满减)：dsid
         Map<String, Object> resultMap = new HashMap<>();
        //优惠金额(满减)
        double marketingPrice = 0;//满减优惠金额
        double lackamount = 0;//欠几块能满减
        resultMap.put("fullcutamount", marketingPrice);
        resultMap.put("lackamount", lackamount);
        List<Marketingprogramdetail> marketingprogramdetails = new ArrayList<Marketingprogramdetail>();
        marketingprogramdetails = marketingprogramdetailDao.getByProgramid(dsid);
        // Report categories listed here are excluded from the spend total.
        List<Nobenefitreportcategory> nobenefitreportcategories = nobenefitreportcategoryDao.getByProgramid(dsid);

        if (marketingprogramdetails != null && marketingprogramdetails.size() != 0) {
            double totalPrice = 0;
            for (Billdetailedlist billdetailedlist : billdetailedlists) {
                // Eligible lines have no special price, are not free, are top-level, carry no
                // single discount, have buy-again flag 0 or 3, and are not in an excluded
                // category.
                if (!(billdetailedlist.getSpecialOffer() > 0)
                        && !Objects.equals(billdetailedlist.getFreeflag(), 1)
                        && billdetailedlist.getPackageitemid() == 0
                        && !(billdetailedlist.getDandiscountflag() == 1)
                        && ((billdetailedlist.getBuyagainflag() == 0) || (billdetailedlist.getBuyagainflag() == 3))//已结算又加菜不满减
                        && !(nobenefitreportcategories != null && nobenefitreportcategories.size() != 0
                        && nobenefitreportcategories.stream().map(i -> i.getRcid()).collect(Collectors.toList()).contains(billdetailedlist.getRcid()))//不参与优惠的菜品类别不算满减
                ) {
                    if (!(billdetailedlist.getDandiscountflag() == 1)) {
                        billdetailedlist.setDiscount(100.0); //满减等于原价，原先单品折扣改为100
                    }
                    // Buy-free lines have already had their discount reset above, but they add
                    // nothing to the total and get no fullcutflag.
                    if (billdetailedlist.getByFreeFlag() != 0) {
                        continue; // 买赠品不能满减
                    }
                    double price = 0;  //普通菜品不含套餐子项的价格
                    double practicePrice = 0;
                    double rpjiajiaAmount = 0;  //热卖加价金额
                    double dishesAmount = 0;
                    if (billdetailedlist.getMealmark() == 0) {
                        // Spend for an ordinary line: price x quantity (czcount when weighed) +
                        // practice + package surcharge. price, not pricea, is used, so member or
                        // other repricing already on the line counts toward the threshold.
                        double count = (billdetailedlist.getIsnoweighing() == 1) ? billdetailedlist.getCzcount() : billdetailedlist.getCount();
                        price = ComputeUtil.mul(billdetailedlist.getPrice(), count);
                        if (billdetailedlist.getPackageflag() == 1) {
                            // 第一种取法：从数据库取套餐的热卖加价金额
                            rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            // The surcharge stored for the package is preferred; only a stored 0
                            // falls back to summing the children held in memory.
                            if (rpjiajiaAmount == 0) {
                                // 第二种取法：累加套餐子项的热卖加价金额
                                rpjiajiaAmount = billdetailedlists.stream().filter(i -> Objects.equals(i.getPackageitemid(), billdetailedlist.getBilldetailedid()))
                                        .mapToDouble(m -> ComputeUtil.mul(m.getCount(), m.getRpjiajiaamount())).sum();
                            }
                        }
                        if (billdetailedlist.getPracticeid() != 0) {
                            // practicetype 0 charges practice per count, any other type per
                            // valuationcount; the count variable is reused for this.
                            count = billdetailedlist.getPracticetype() == 0 ? billdetailedlist.getCount() : billdetailedlist.getValuationcount();
                            practicePrice = ComputeUtil.mul(billdetailedlist.getPracticeamount(), count);
                        }
                        dishesAmount = ComputeUtil.add(price, ComputeUtil.add(practicePrice, rpjiajiaAmount));
                        dishesAmount = ComputeUtil.mul(dishesAmount, billdetailedlist.getDiscount() / 100);
                        totalPrice = ComputeUtil.add(totalPrice, dishesAmount);
                        billdetailedlist.setFullcutflag(1);
                    } else {
                        // A buffet main line contributes its unpaid, non-special, non-free,
                        // non-single-discount member rows whose crowd has isfullcutflag 1, at
                        // price x membernum; those rows, not the main line, get fullcutflag 1.
                        dishesAmount = billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 &&
                                i.getSpecialoffer() == 0 && i.getFreeflag() == 0 && i.getDandiscountflag() == 0
                                && crowdDao.getBycrowdid(i.getMembertype()).getIsfullcutflag() == 1)
                                .mapToDouble(o -> ComputeUtil.mul(o.getPrice(), o.getMembernum())).sum();
                        totalPrice = ComputeUtil.add(totalPrice, dishesAmount);
                        if (billdetailedlist.getMealmark() == 1 && !Utils.isListNull(billdetailedMembers)) {
                            billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 &&
                                    i.getSpecialoffer() == 0 && i.getFreeflag() == 0 && i.getDandiscountflag() == 0
                                    && crowdDao.getBycrowdid(i.getMembertype()).getIsfullcutflag() == 1)
                                    .forEach(o -> o.setFullcutflag(1));
                        }
                    }
                }
            }
            if (marketingprogramdetails.get(0).getType() == 1) { //类型1：满xx减xx
                // Type 1: threshold value1 and a fixed saving value2, which is stored as text and
                // parsed. Example: value1 100, value2 "20": a total of 128 gives 20; a total of 85
                // gives 0 and lackamount 15.
                if (totalPrice >= marketingprogramdetails.get(0).getValue1()) {
                    marketingPrice = Double.parseDouble(marketingprogramdetails.get(0).getValue2());
                } else {
                    lackamount = ComputeUtil.sub(marketingprogramdetails.get(0).getValue1(), totalPrice);
                }
            } else if (marketingprogramdetails.get(0).getType() == 2) { //类型2：每满xx减xx
                // Type 2: value2 for every full value1, counted in whole multiples and capped by
                // unlimited when that is positive. Example: value1 100, value2 "15", total 268
                // gives size 2 and a saving of 30, or 25 with unlimited 25. A total of 80 gives
                // size 0, a saving of 0 and lackamount 20.
                int size = (int) (totalPrice / marketingprogramdetails.get(0).getValue1());
                if (size>=0 && size < 1) {
                    lackamount = ComputeUtil.sub(marketingprogramdetails.get(0).getValue1(), totalPrice);
                }
                double yyPrice = ComputeUtil.mul(size, Double.parseDouble(marketingprogramdetails.get(0).getValue2()));
                if (marketingprogramdetails.get(0).getUnlimited() > 0) {
                    marketingPrice = yyPrice > marketingprogramdetails.get(0).getUnlimited() ? marketingprogramdetails.get(0).getUnlimited() : yyPrice;
                } else {
                    marketingPrice = yyPrice;
                }
            }

            // No saving: the fullcutflag marks set above are cleared again, so later amount code
            // does not subtract a fullcutprice from these lines or rows.
            if (marketingPrice == 0) {
                billdetailedlists.stream().filter(i->i.getFullcutflag()==1).forEach(o->o.setFullcutflag(0));
                if (!Utils.isListNull(billdetailedMembers)) {
                    billdetailedMembers.stream().filter(i->i.getPayflag()==0 && i.getFullcutflag()==1)
                            .forEach(o->{o.setFullcutflag(0);});
                }
            } else {
                // 满减分摊，记录在 fullcutprice
                doFullCutPrice(marketingPrice, billdetailedlists, billdetailedMembers);
            }
            resultMap.put("fullcutamount", marketingPrice);
            resultMap.put("lackamount", lackamount);
            return resultMap;
        }
        return resultMap;
    }

    /**
     * 满减分摊
     */
    void doFullCutPrice(double fullCutPrice, List<Billdetailedlist> billdetailedlists, List<BilldetailedMember> billdetailedMembers) {
        // 首先计算出每个菜(主菜及套餐套总)的应收价格
        billdetailedlists.stream().forEach(i -> {
            // Spreads the saving over flagged lines and buffet rows in proportion to their
            // receivable price, rounds each share to 2 decimals and puts the rounding gap on one
            // row. Example: a saving of 10 over three flagged lines of 30 each gives 3.33 apiece,
            // 9.99 in all, so the first flagged line becomes 3.34.
            double packagePrice = 0;
            if (i.getPackageflag() == 1) { // 套餐，加上子项的热卖加价
                packagePrice = billdetailedlists.stream().filter(f -> Objects.equals(f.getPackageitemid(), i.getBilldetailedid()))
                        .mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum();
            }
            double practicePrice = (i.getPracticeid() != 0 && i.getPackageitemid() == 0)
                    ? ComputeUtil.mul(i.getPracticeamount(), i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount()) : 0;
            // First pass sets receivableprice on every line, flagged or not. Top-level lines get
            // pricea x quantity + practice + the package children's surcharge; package children
            // get weightpricea + pricea x quantity.
            double successPrice = ComputeUtil.add(packagePrice, ComputeUtil.add(ComputeUtil.add(
                    (i.getPackageitemid() == 0) ? 0.0 : i.getWeightpricea(),
                    ComputeUtil.mul(i.getPricea(), (i.getIsnoweighing() == 1 ? i.getCzcount() : i.getCount()))),
                    practicePrice));
            i.setReceivableprice(successPrice);
        });
        // 参与满减的所有菜的应收价格之和
        double fullCutDishTotal = billdetailedlists.stream().filter(o -> o.getFullcutflag() == 1 && o.getPackageitemid() == 0)
                .mapToDouble(i -> i.getReceivableprice()).sum();
        // Buffet rows join the denominator at pricea x membernum only if some unpaid row is
        // flagged; once they do, every flagged row is included.
        if (!Utils.isListNull(billdetailedMembers) && billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0).count() > 0) {
            fullCutDishTotal = ComputeUtil.add(fullCutDishTotal, billdetailedMembers.stream().filter(i -> i.getFullcutflag() == 1)
                    .mapToDouble(o -> ComputeUtil.mul(o.getPricea(), o.getMembernum())).sum());
        }
        // lambda 中的变量，应该不能赋值
        double fullCutDishTotal_ = fullCutDishTotal;
        // 首先计算照顾百分比分摊时，计算得出的分摊值
        billdetailedlists.stream().filter(i -> i.getFullcutflag() == 1)
                .forEach(o -> o.setFullcutprice(ComputeUtil.round(ComputeUtil.div(
                        ComputeUtil.mul(o.getReceivableprice(), fullCutPrice),
                        fullCutDishTotal_), 2)));
        // Buffet rows use the same share formula: pricea x membernum x saving / total, rounded to
        // 2 decimals.
        if (!Utils.isListNull(billdetailedMembers) && billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0).count() > 0) {
            billdetailedMembers.stream().filter(i -> i.getFullcutflag() == 1)
                    .forEach(o -> o.setFullcutprice(ComputeUtil.round(ComputeUtil.div(
                            ComputeUtil.mul(ComputeUtil.mul(o.getPricea(), o.getMembernum()), fullCutPrice),
                            fullCutDishTotal_), 2)));
        }
        // 分摊值之和，应该等于满减价格。经过四舍五入分摊值之和，会存在误差
        double fullCutDishFreeTotal = billdetailedlists.stream().filter(i -> i.getFullcutflag() == 1).mapToDouble(o -> o.getFullcutprice()).sum();
        if (!Utils.isListNull(billdetailedMembers) && billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0).count() > 0) {
            fullCutDishFreeTotal = ComputeUtil.add(fullCutDishFreeTotal,
                    billdetailedMembers.stream().filter(i -> i.getFullcutflag() == 1).mapToDouble(o -> o.getFullcutprice()).sum());
        }
        // 分摊值之和不等于满减价格，则给第一个参与菜分摊一些误差，简单处理
        if (fullCutDishFreeTotal != fullCutPrice) {
            // The gap goes to the first flagged buffet row when any unpaid row is flagged,
            // otherwise to the first flagged line. The comparison is exact, so any floating
            // difference in the sum triggers the adjustment.
            if (!Utils.isListNull(billdetailedMembers) && billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0).count() > 0) {
                for (BilldetailedMember billdetailedMember : billdetailedMembers.stream().filter(i -> i.getFullcutflag() == 1).collect(Collectors.toList())) {
                    billdetailedMember.setFullcutprice(ComputeUtil.round(ComputeUtil.add(
                            billdetailedMember.getFullcutprice(),
                            ComputeUtil.sub(fullCutPrice, fullCutDishFreeTotal)),
                            2));
                    break;
                }
            } else {
                for (Billdetailedlist billdetailedlist : billdetailedlists.stream().filter(i -> i.getFullcutflag() == 1).collect(Collectors.toList())) {
                    billdetailedlist.setFullcutprice(ComputeUtil.round(ComputeUtil.add(
                            billdetailedlist.getFullcutprice(),
                            ComputeUtil.sub(fullCutPrice, fullCutDishFreeTotal)),
                            2));
                    break;
                }
            }
        }
    }

    /**
     * Applies returns to a list of lines. Lines with a negative count are dropped from the
     * returned list, then each return record linked by billdetailedinvolveid adds its count and
     * czcount (3 decimals) onto the matching line. The line objects are shared with the input and
     * changed in place, while a new list is returned. Example: a line of count 3 with a linked
     * record of count -1 ends at 2. Null or empty input comes back as is, without a query.
     */
    @Override
    public List<Billdetailedlist> getDishesAfterBack(List<Billdetailedlist> dishesList) {
        if (dishesList == null || dishesList.size() == 0) {
            return dishesList;
        }
        List<Billbackdetailed> billbackdetaileds = new ArrayList<>();
        billbackdetaileds = billbackdetailedDao.getByBilldetailedinvolveid(dishesList);
        dishesList = dishesList.stream().filter(i -> i.getCount() >= 0).collect(Collectors.toList()); //下面合并退菜数量
        for (Billbackdetailed billbackdetailed : billbackdetaileds) {
            for (Billdetailedlist entity : dishesList) {
                if (Objects.equals(entity.getBilldetailedid(), billbackdetailed.getBilldetailedinvolveid())) {
                    entity.setCount(ComputeUtil.add(entity.getCount(), billbackdetailed.getCount(), 3));
                    entity.setCzcount(ComputeUtil.add(entity.getCzcount(), billbackdetailed.getCzcount(), 3));
                }
            }
        }
        return dishesList;
    }

    /**
     * Single-line form: adds every linked return record onto the given object and returns that
     * object. No negative-count filtering happens here, and count is added without the 3-decimal
     * scale used for czcount.
     */
    public Billdetailedlist getDishesAfterBack(Billdetailedlist billdetailedid) {
        List<Billdetailedlist> dishesList = new ArrayList<Billdetailedlist>();
        dishesList.add(billdetailedid);
        List<Billbackdetailed> billbackdetaileds = new ArrayList<>();
        billbackdetaileds = billbackdetailedDao.getByBilldetailedinvolveid(dishesList);
        for (Billbackdetailed billbackdetailed : billbackdetaileds) {
            billdetailedid.setCount(ComputeUtil.add(billdetailedid.getCount(), billbackdetailed.getCount()));
            billdetailedid.setCzcount(ComputeUtil.add(billdetailedid.getCzcount(), billbackdetailed.getCzcount(), 3));
        }
        return billdetailedid;
    }

    /**
     * Merges lines for customer-facing output. A line with count 0 or less is dropped when
     * backFlag is 0 and passed through unmerged otherwise. Other lines are compared only when
     * resultList.contains, using Billdetailedlist.equals, reports a match; the scan then looks for
     * a kept line with the same name, practice, dnid, flags, discount, special state, remark,
     * package relation and pricea. The first such line either absorbs the counts or, if
     * rpjiajiaamount differs, ends the scan so the line is kept separately.
     */
    public List<Billdetailedlist> mergeDishesForCustomer(List<Billdetailedlist> dishesList,int backFlag) {
        if (dishesList == null || dishesList.size() == 0) {
            return dishesList;
        }
        List<Billdetailedlist> resultList = new ArrayList<Billdetailedlist>();
        //菜品是否已合并
        boolean flag ;
        for (Billdetailedlist billdetailedlist : dishesList) {
            if(billdetailedlist.getCount()<=0){
                if(backFlag==0){
                    continue;
                }else{
                    resultList.add(billdetailedlist);
                    continue;
                }
            }
            flag = false;
            if (resultList.contains(billdetailedlist)) {
                for (Billdetailedlist model : resultList) {
                            /**
                             过称类商品金额不参与合并
                             */
                            if (model.getIsnoweighing()==1) {
                                continue;
                            }
                            /**
                             * 如果菜品不同
                             */
                            if(!model.getDishesname().equals(billdetailedlist.getDishesname())){
                                continue;
                            }
                            /**
                             如果菜品做法不同
                             */
                            if(!Objects.equals(model.getPracticeid(), billdetailedlist.getPracticeid())){
                                continue;
                            }
                            /**
                             如果菜品适应性不同
                             */
                            if(!Objects.equals(model.getDnid(), billdetailedlist.getDnid())){
                                continue;
                            }
                            if(!(model.getCount()>0)){
                                continue;
                            }
                            /**
                             如果计重菜品的称重菜重
                             */
                            if((!(model.getCzcount()>0)||model.getIsnoweighing()!=1)&&(model.getIsnoweighing()==1)){
                                continue;
                            }
                            /**
                             如果买赠标志不同
                             */
                            if(!Objects.equals(model.getFreeflag(), billdetailedlist.getFreeflag())){
                                continue;
                            }
                            /**
                             如果折扣比不同
                             */
                            if(!Objects.equals(model.getDiscount(), billdetailedlist.getDiscount())){
                                continue;
                            }
                            /**
                             如果特价金额不同
                             */
                            if(!Objects.equals(model.getSpecialOffer(), billdetailedlist.getSpecialOffer())){
                                continue;
                            }
                            /**
                             如果菜品备注不同
                             */
                            if(!model.getRemark().equals(billdetailedlist.getRemark())){
                                continue;
                            }
                            /**
                             如果一个是套餐子项另一个不是，不合并
                             */
                            if((model.getPackageitemid() == 0 && billdetailedlist.getPackageitemid() != 0) || (model.getPackageitemid() != 0 && billdetailedlist.getPackageitemid() == 0)){
                                continue;
                            }
                            /**
                             如果菜品都属于套餐并且主菜不一样
                             */
                            if(model.getPackageitemid()!=0&&billdetailedlist.getPackageitemid()!=0) {
                                // For two package children, their parents are looked up in the
                                // full input list and must be the same dish.
                                Billdetailedlist d1 = null;
                                Billdetailedlist d2 = null;
                                for (Billdetailedlist d : dishesList) {
                                    if (Objects.equals(model.getPackageitemid(), d.getBilldetailedid())) {
                                        d1 = d;
                                    }
                                    if (Objects.equals(billdetailedlist.getPackageitemid(), d.getBilldetailedid())) {
                                        d2 = d;
                                    }
                                }
                                if (!d1.getDishesid().equals(d2.getDishesid())) {
                                    continue;
                                }
                            }
                            /**
                             * 如果非套餐菜品售价不同
                             */
                            if((model.getPackageitemid() == 0 && billdetailedlist.getPackageitemid() == 0) && (!Objects.equals(model.getPricea(), billdetailedlist.getPricea()))){
                                continue;
                            }
                            //热卖加价不同，必为不同的商品，不合并
                            if (!Objects.equals(model.getRpjiajiaamount(), billdetailedlist.getRpjiajiaamount())) {
                                flag = false;
                            } else {
                                //叠加数量和称重数量
                                flag = true;
                                model.setCount(ComputeUtil.add(model.getCount(), billdetailedlist.getCount()));
                                model.setCzcount(ComputeUtil.add(model.getCzcount(), billdetailedlist.getCzcount(), 3));
                            }
                            // The scan ends at the first kept line that passes every check,
                            // whichever way the surcharge comparison went.
                            break;
            }

                if (!flag) {
                    resultList.add(billdetailedlist);
                }
            } else {
                resultList.add(billdetailedlist);
            }
        }
        return resultList;
    }

    /**
     * The same merge as mergeDishesForCustomer with different keys: weighed incoming lines are
     * never merged, price as well as pricea must match, remarks are not compared, and a package
     * child whose parent is missing from the list is not blocked by the parent-dish check.
     */
    @Override
    public List<Billdetailedlist> mergeDishes(List<Billdetailedlist> dishesList,int backFlag) {
        if (dishesList == null || dishesList.size() == 0) {
            return dishesList;
        }
        List<Billdetailedlist> resultList = new ArrayList<Billdetailedlist>();
        boolean flag ;
        for (Billdetailedlist billdetailedlist : dishesList) {
            if(billdetailedlist.getCount()<=0){
                if(backFlag==0){
                    continue;
                }else{
                    resultList.add(billdetailedlist);
                    continue;
                }
            }
            flag = false;
            // Weighed incoming lines skip the scan and are appended as their own rows.
            if (resultList.contains(billdetailedlist)&&(billdetailedlist.getIsnoweighing()==0)) {
                for (Billdetailedlist model : resultList) {
                    /**
                     * 如果菜品不同
                     */
                    if (!model.getDishesname().equals(billdetailedlist.getDishesname())) {
                        continue;
                    }
                    /**
                     如果菜品做法不同
                     */
                    if (!Objects.equals(model.getPracticeid(), billdetailedlist.getPracticeid())) {
                        continue;
                    }
                    /**
                     如果菜品适应性不同
                     */
                    if (!Objects.equals(model.getDnid(), billdetailedlist.getDnid())) {
                        continue;
                    }
                    if (!(model.getCount() > 0)) {
                        continue;
                    }
                    /**
                     如果计重菜品的称重菜重
                     */
                    if ((!(model.getCzcount() > 0) || model.getIsnoweighing() != 1) && (model.getIsnoweighing() == 1)) {
                        continue;
                    }
                    /**
                     如果买赠标志不同
                     */
                    if (!Objects.equals(model.getFreeflag(), billdetailedlist.getFreeflag())) {
                        continue;
                    }
                    /**
                     如果折扣比不同
                     */
                    if (!Objects.equals(model.getDiscount(), billdetailedlist.getDiscount())) {
                        continue;
                    }
                    /**
                     如果特价金额不同
                     */
                    if (!Objects.equals(model.getSpecialOffer(), billdetailedlist.getSpecialOffer())) {
                        continue;
                    }
                    /**
                     如果菜品单价不同
                     */
                    if (!Objects.equals(model.getPrice(), billdetailedlist.getPrice())) {
                        continue;
                    }
                    /**
                     如果菜品售价不同
                     */
                    if (!Objects.equals(model.getPricea(), billdetailedlist.getPricea())) {
                        continue;
                    }
                    /**
                     如果一个是套餐子项另一个不是，不合并
                     */
                    if ((model.getPackageitemid() == 0 && billdetailedlist.getPackageitemid() != 0) || (model.getPackageitemid() != 0 && billdetailedlist.getPackageitemid() == 0)) {
                        continue;
                    }
                    /**
                     * 如果菜品都属于套餐并且主菜不一样
                     */
                    if (model.getPackageitemid() != 0 && billdetailedlist.getPackageitemid() != 0) {
                        Billdetailedlist d1 = null;
                        Billdetailedlist d2 = null;
                        for (Billdetailedlist d : dishesList) {
                            if (Objects.equals(model.getPackageitemid(), d.getBilldetailedid())) {
                                d1 = d;
                            }
                            if (Objects.equals(billdetailedlist.getPackageitemid(), d.getBilldetailedid())) {
                                d2 = d;
                            }
                        }
                        if (d1 != null && d2 != null && !d1.getDishesid().equals(d2.getDishesid())) {
                            continue;
                        }
                    }
                    /**
                     * 如果非套餐菜品售价不同
                     */
                    if ((model.getPackageitemid() == 0 && billdetailedlist.getPackageitemid() == 0) && (!Objects.equals(model.getPricea(), billdetailedlist.getPricea()))) {
                        continue;
                    }
                    //热卖加价不同，必为不同的商品，不合并
                    if (!Objects.equals(model.getRpjiajiaamount(), billdetailedlist.getRpjiajiaamount())) {
                        flag = false;
                    } else {
                        //叠加数量和称重数量
                        flag = true;
                        model.setCount(ComputeUtil.add(model.getCount(), billdetailedlist.getCount()));
                        model.setCzcount(ComputeUtil.add(model.getCzcount(), billdetailedlist.getCzcount(), 3));
                    }
                    break;
                }

                if (!flag) {
                    resultList.add(billdetailedlist);
                }
            } else {
                resultList.add(billdetailedlist);
            }
        }
        return resultList;
    }

    /**
     * Applies return records to the lines in place, as getDishesAfterBack does, then keeps only
     * lines whose resulting count is above 0. Unlike getDishesAfterBack, negative lines are not
     * removed beforehand, and zero-count lines are removed as well.
     */
    public List<Billdetailedlist> getNoZeroDishes(List<Billdetailedlist> dishesList){
        if (dishesList == null || dishesList.size() == 0) {
            return dishesList;
        }
        List<Billdetailedlist> list=new ArrayList<>();
        List<Billbackdetailed>billbackdetaileds=new ArrayList<>();
        billbackdetaileds = billbackdetailedDao.getByBilldetailedinvolveid(dishesList);
        for (Billbackdetailed billbackdetailed:billbackdetaileds) {
            for(Billdetailedlist entity:dishesList){
                if(Objects.equals(entity.getBilldetailedid(), billbackdetailed.getBilldetailedinvolveid())){
                    entity.setCount(ComputeUtil.add(entity.getCount(),billbackdetailed.getCount()));
                    entity.setCzcount(ComputeUtil.add(entity.getCzcount(),billbackdetailed.getCzcount(),3));
                }
            }
        }
        list=dishesList.stream().filter(a->a.getCount()>0).collect(Collectors.toList());
        return list;
    }

    /**
     * Copies every computed amount from the price bean onto the bill, including the five
     * third-party limits, and returns the same bill object; nothing is persisted here.
     */
    @Override
    public Billlist setBillByConculate(Billlist billlist,BillPriceBean billPriceBean){
        billlist.setPercentchangeamount(billPriceBean.getPercentChangeSale());
        billlist.setServiceamount(billPriceBean.getServicePrice());
        billlist.setTeaamount(billPriceBean.getTeaPrice());
        billlist.setPricediff(billPriceBean.getPriceDiff());
        billlist.setDiscountamount(billPriceBean.getDiscountSale());
        billlist.setConsume(billPriceBean.getConsume());
        billlist.setTotalconsume(billPriceBean.getTotalConsume());
        billlist.setFreeAmount(billPriceBean.getFreeaSale());
        billlist.setDandiscountamount(billPriceBean.getSingleDiscountSale());
        billlist.setSpecialoffer(billPriceBean.getSpecialSale());
         billlist.setAlipayprice(billPriceBean.getAlipayprice());
         billlist.setCouponsprice(billPriceBean.getCouponsprice());
         billlist.setMembercouponsprice(billPriceBean.getMembercouponsprice());
         billlist.setPapercouponsprice(billPriceBean.getPapercouponsprice());
         billlist.setOtherdiscountprice(billPriceBean.getOtherdiscountprice());
        billlist.setBuyagainamount(billPriceBean.getBuyAgainSale());
        billlist.setPacking(billPriceBean.getPacking());
        return billlist;
    }


    /**
     * Recomputes a bill's amounts with default options: no discount type, coupons, member pricing
     * or buffet members, and memberGrade "000", which skips both special-price stripping and
     * grade-based splitting. dsid -1 removes the scheme from the bill. The results are copied onto
     * the bill, which is returned, and nodisamount receives the gross consume.
     */
    @Override
    public Billlist getBilllistNow(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, Integer member, Integer dsid,int type) {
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
        billlist.setNodisamount(billPriceBean.getConsume());
        billlist.setSpecialoffer(billPriceBean.getSpecialSale());
        billlist.setPacking(billPriceBean.getPacking());
        return billlist;
    }

    /**
     * Central pricing path. In order, it re-splits lines for buy-free groups, member-grade
     * specials and buffet member specials; applies or clears the activity discount; re-applies
     * dish coupons; totals the lines with getBillDetailedPrices; adds tea and service; applies the
     * discount scheme, the electronic coupon case or the full-cut program; derives the rounded
     * total in getNoCounsumeByBilllist; and finally computes the third-party and member-reward
     * limits. Lines and buffet rows are edited in place, and with type 1 they are written back to
     * the database. Returns the amounts in a new BillPriceBean.
     */
    @Override
    public BillPriceBean getBillPay(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, Integer member, Integer dsid, int type, int dsType, List<String> cpqList,int memberpricetype,int wxPreFlag,String memberGrade,double reserveBalance,int memberconsumeflag, String expandId,List<String> expandDish, double expandDiscount, List<BilldetailedMember> billdetailedMembers) {
        logger.info("---------------------桌台("+table.getTableno()+")金额计算开始---------------------");

        //菜品拆分
        if(wxPreFlag==0) {
            // Buy-free groups are detected by a non-empty byDishesNo. The split result replaces
            // the local list reference, and with type 1 its contents are then reloaded from the
            // database so the ids match the saved rows. After this reassignment the caller's own
            // list object is no longer the one being edited.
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

        // Member grade handling: an empty grade or "0" means no member, so grade-bound specials
        // are undone and price returns to pricea; "000" leaves specials as they are; any other
        // grade re-splits lines against that grade's special dishes, looked up by the first line's
        // menu.
        if(billdetailedlists!=null&&billdetailedlists.size()!=0){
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
                    // The split works on copies and returns null when the grade has no special
                    // dishes; only a non-null result replaces the list contents in place.
                    billdetailedlists_special = billdetailedlistsspecialDishesSplit(billdetailedlists, specialdishess, memberGrade, type);
                    if (billdetailedlists_special != null) {
                        billdetailedlists.clear();
                        billdetailedlists.addAll(billdetailedlists_special);
                    }
                }
            }



            //自助餐菜品拆分
            if(billlist.getMealmarkflag()==1) {
                // Buffet member rows are loaded from the main buffet line when the caller passed
                // none.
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
                    // With a real grade the member rows are split against that grade's special
                    // dishes, and type 1 also saves the split rows.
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
            // Any expandId other than "history" re-evaluates the activity discount, clearing the
            // previous one first.
            expandDiscountControl(table, billlist, billdetailedlists, expandId, expandDish, expandDiscount);
        }

        // Coupon marks (specialOffer 2) are cleared on every normal pass and rebuilt only from
        // cpqList, so a coupon that is not sent again loses its mark on the line.
        if(wxPreFlag==0) {
            //重置菜品清除特价标记
            billdetailedlists.stream()
                    .filter(i->i.getSpecialOffer()==2)
                    .forEach(o->o.setSpecialOffer(0));


            if (cpqList != null && cpqList.size() != 0) {
                List<Billdetailedlist> billdetailedlists_cpqs = new ArrayList<>();
                //线上重新计算餐标价格
                billdetailedlists_cpqs = cpqConculate(cpqList, billlist.getBillid(), billdetailedlists, type);
                // cpqConculate returns copies; the list contents are replaced in place so later
                // steps see the coupon lines.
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
            checkBuffetPeoples(billdetailedMembers);
        }

        //计算所有的价格信息
        BillPriceBean billPriceBean = getBillDetailedPrices(billlist, billdetailedlists,billdetailedMembers);
        dsid = dsid == null ? 0 : dsid.intValue();//非空判断
        double serviceAmount = 0;
        // The tea charge is tea per person times the bill's headcount; it can be replaced below
        // when the headcount changes.
        double teaAmount = ComputeUtil.mul(billlist.getTea(), billlist.getMember());
        // The service fee is recomputed only for normal (non-preview) bills whose source is
        // neither 2 nor 3 and whose serviceflag is 1; the result is stored on
        // billlist.serviceamount, not in the local serviceAmount.
        if (wxPreFlag==0&&billlist.getSource()!=3&&billlist.getSource()!=2&&billlist.getServiceflag()==1) {
            conculateServiceAmount(billlist, billdetailedlists, serviceAmount);
        }
        if (wxPreFlag==1||billlist.getSource() == 3||billlist.getSource()==2) {
            billlist.setServiceamount(0.00);//微信不收服务费
        }
        // A member of -1 or null means the caller sent no headcount. The headcounts are compared
        // by value.
        if (member != null && member != -1 && !Objects.equals(member, billlist.getMember())&&billlist.getTeaflag()!=0) {//修改了消费人数，茶位费按照新的价格计算，-1，PC加菜等不会传入人数，
            // Tea at the caller's headcount; the bill's stored member count is not changed by this
            // step.
            teaAmount = ComputeUtil.mul(member, billlist.getTea());
        }
        // For non-buffet bills with choosepayment 0 or no father bill, the headcount is re-derived
        // from lines flagged isstatisticspepoledishes that are neither returned nor involved,
        // rounded up: counts of 2 and 1.5 give 4. A result of 0 restores setmember instead, and
        // tea is then recharged for the new headcount when teaflag is set.
        if(billlist.getMealmarkflag()==0&&(billlist.getChoosepayment()==0||billlist.getFatherbillid()==0)) {
            int memberByDetail = (int) Math.ceil(billdetailedlists.stream()
                    .filter(o -> o.getIsstatisticspepoledishes()==1&&o.getBackflag()==0&&o.getInvolveid()==0)//添加后厨统计标记才参与，且有效数据
                    .mapToDouble(Billdetailedlist::getCount)
                    .sum());
            //修正人数
            if (memberByDetail != billlist.getMember()) {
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
        // With no scheme passed, the bill keeps the amounts derived from its stored scheme during
        // getBillDetailedPrices, and only the rounded total is derived.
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
                billdetailedMembers.stream()
                        .filter(i -> i.getSpecialoffer() == 0 && i.getDandiscountflag()==0 &&i.getFreeflag()==0)
                        .forEach(o -> {
                            o.setDiscount(100.00);
                            o.setPrice(o.getPricea());
                            o.setFullcutflag(0);
                        });
            }

            // dsid -1 clears the scheme savings and lackamount without computing a new scheme
            // discount; the rounded total then comes from the remaining savings.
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
                    // dsType 0, 1 or 3 runs percentage-discount schemes; any other dsType runs the
                    // full-cut program in the else branch.
                    Map<String, Double> pricediffMap = new HashMap<>();
                    Discountscheme discountscheme=discountschemeDao.get(dsid);
                    // Member pricing applies for member marketing (dsType 3) when the scheme has
                    // memberflag 1 and memberpricetype is 0, 1 or 3; for buffet bills, the saving
                    // from member rows is added on top of the line saving.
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
                    // getBillDiscountAmount sets the discounts on lines and member rows; its total
                    // becomes discountSale.
                    getDiscountAmountMap = getBillDiscountAmount(dsid, billlist, billdetailedlists, type, memberpricetype, billdetailedMembers);
                    //优惠金额
                    billPriceBean.setDiscountSale(getDiscountAmountMap.get("discountAmount"));
                    // When the member's balance cannot cover the member-priced bill
                    // (memberpricetype 3), dishesPartMemberSale keeps member pricing only on the
                    // biggest savings that fit and writes the resulting pricediff and
                    // discountamount onto the bill, from where they are copied back here.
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
                // Derives totalConsume and the rounding change from consume minus all savings,
                // plus tea and service.
                billPriceBean = getNoCounsumeByBilllist(billlist, billPriceBean, teaAmount, dsType, dsid);
            }

        }
        // consumeTotal is gross consume plus tea and service, before any saving, while
        // totalConsume from the line above is net and rounded.
        billPriceBean.setTeaPrice(teaAmount);
        billPriceBean.setServicePrice(billlist.getServiceamount());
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
                billdetailedlists.stream().filter(i->i.getPackageitemid()!=0&&i.getDiscount()==100.00)
                        .forEach(j->j.setWeightpricediscount(0.00));//去除称重折扣，会员数币种会失效
                //清除折扣后，重置自助会员表disoount/price/fullcutflag
                if(billlist.getMealmarkflag()==1){
                    // The bill's buffet rows are reset in the database as well when the scheme is
                    // removed.
                    billdetailedMemberDao.discountReset(billlist.getBillid());
                }
            }
            else {
               // Otherwise every buffet row, with the price and discount set during this pass, is
               // updated in the database.
               if(billlist.getMealmarkflag()==1){
                    //更新会员预点表的价格信息，保存时没有重制，只重制了billdetailetlist的部分，这里重制
                   billdetailedMembers.stream().forEach(mealItem -> {
                       billdetailedMemberDao.update(mealItem);
                   });
               }
            }

            // A placeholder object keeps the later package check from dereferencing null on bills
            // without a buffet line.
            Billdetailedlist billdetailedlist_buffet = new Billdetailedlist();
            if(billlist.getMealmarkflag()==1){
                //更新自助餐主品项
                billdetailedlist_buffet = billdetailedlists.stream().filter(i->i.getMealmark()==1).collect(Collectors.toList()).get(0);
                //防止结算推送（billdetailedlist_buffet.pricea=0）,会被重置为0,
                if (billdetailedlist_buffet.getPricea()!= 0) {
                    // The main buffet line's price is the sum, over unpaid rows, of price x
                    // membernum x discount/100, with free rows counting 0. Example: one row at
                    // price 58 with 3 people and discount 90 gives 174 - 17.4 = 156.6.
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
            // Every line, changed or not, is written back when type is 1.
            billdetailedlists.forEach(o->{
                billdetailedlistDao.update(o);
            });

            //toc称度折扣后的外带品项
            if(billlist.getMealmarkflag()==1&&billdetailedlist_buffet!=null&&billdetailedlist_buffet.getPackageflag()==1){
                // A buffet main line that is a package has its children reloaded from the
                // database, re-split and saved.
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
     * Applies a buffet special price to one requested member row and returns the rows to store:
     * the request itself, possibly split in two. For each rule matching the row's membertype and
     * mealmarkid, limit 99 means unlimited and the whole row becomes special. Otherwise the quota
     * is the limit minus special people already saved for this bill line and crowd and minus
     * special rows in memberLists not among those saved rows. Example: limit 5, 3 already special,
     * request of 4: quota 2, so the request stays at normal price with 2 people and a copy with 2
     * people gets the special price.
     */
    List<BilldetailedMember> setSpecialpriceforMemberprice(List<BilldetailedMember> memberLists, BilldetailedMember mealMarkMemberReq, Billlist billlist, int menuid, Billdetailedlist item, String memberGrade) {
        List<BilldetailedMember> newbilldetailedMemberList=new ArrayList<>();
        List<Specialdishes> specialdishess = cacheService.getSpecialDishess(menuid, memberGrade);
        if(specialdishess!=null&&specialdishess.size()>0){
            List<Specialdishes> specialdishesList = specialdishess.stream().filter(i -> Objects.equals(i.getCrowdid(), mealMarkMemberReq.getMembertype()) && Objects.equals(i.getDishesid(), mealMarkMemberReq.getMealmarkid())).collect(Collectors.toList());
            logger.info("特价菜数量" + specialdishesList.size() + "============会员等级：" + memberGrade);
            if(specialdishesList!=null&&specialdishesList.size()>0) {
                for(Specialdishes specialdishes:specialdishesList){
                    int limitnum= specialdishes.getLimitnum();
                    int extistnum = 0;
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
                        // Rows already in memberLists count toward the quota only when their uuid
                        // is not among the saved rows, so the same row is not counted twice.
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

                    limitnum = limitnum-extistnum;

                    // With the quota used up this rule adds nothing; if no rule adds the request,
                    // the returned list is empty.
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
                        // The special copy gets a null uuid, so it does not share the request's
                        // uuid.
                        billdetailedMember.setUuid(null);
                        newbilldetailedMemberList.add(billdetailedMember);
                    }
                }
            }
        }
        return  newbilldetailedMemberList;
    }


    /**
     * 处理活动劵优惠
     * @param table
     * @param billlist
     * @param billdetailedlists
     * @param expandid 活动id
     * @param dishNos 菜品编码，就是可以朝活动抵扣的菜品
     * @param discount 折扣比，0.82就是8.2折
     */
    private void expandDiscountControl(Table table,Billlist billlist,List<Billdetailedlist> billdetailedlists,String expandid,List<String> dishNos,double discount){
        // A bill that already carries an activity id is reset first: its ids are cleared and every
        // line marked expandflag goes back to no single discount and discount 100, so the activity
        // can be moved or removed without leftovers.
        if (!StringUtils.isEmpty(billlist.getExpandid())){
            //说明之前就已经使用了活动劵，赶紧重置下
            logger.info("桌台({}),订单({})抹除活动券使用",table.getTableno(),billlist.getBillno());
            billlist.setExpandid("");
            billlist.setExpandtempletid("");
            //重置相关菜品
            billdetailedlists.stream().filter(i -> i.getExpandflag() == 1).forEach(
                    o -> {
                        o.setDandiscountflag(0);
                        o.setDiscount(100.0);
                        o.setExpandflag(0);
                    }
            );
        }
        // The new activity applies to eligible top-level lines whose dishesno is listed. They
        // become single-discount lines at discount x 100 (0.82 gives 82.0), drop full-cut and
        // return to pricea, which then keeps them out of scheme discounts, member pricing and
        // full-cut in later steps.
        if (!StringUtils.isEmpty(expandid) && !Utils.isListNull(dishNos)) {
            logger.info("桌台({}),订单({})活动券折扣菜品编码({}),折扣比({})",table.getTableno(),billlist.getBillno(), Joiner.on(",").join(dishNos),discount);
            //订单只存一个参与活动的编号
            billlist.setExpandid(expandid);
            billlist.setExpandtempletid(expandid);
            //对元数据进行，其中不能独立参与会员优惠，买赠，免费，退菜，更换菜品，更换名称
            billdetailedlists.stream()
                    .filter(i -> i.getPackageitemid() == 0 && i.getChangnameflag() == 0 && i.getChangpriceflag() == 0 && i.getSpecialOffer() == 0
                            && i.getFreeflag() == 0 && i.getByFreeFlag() == 0 && i.getBackflag() == 0 && i.getInvolveid() == 0
                            && i.getDandiscountflag() == 0 && (i.getBuyagainflag() == 0 || i.getBuyagainflag() == 3)
                            && dishNos.contains(i.getDishesno())
                    )
                    .forEach(
                            o -> {
                                o.setFullcutflag(0);//取消满减
                                o.setPrice(o.getPricea());
                                o.setDandiscountflag(1);
                                o.setExpandflag(1);
                                o.setDiscount(ComputeUtil.mul(discount, 100.0));
                                // Package children take the same flags and discount, their price
                                // is set to the parent's pricea, and the package is then re-split
                                // with the special flag set.
                                if (o.getPackageflag() == 1) {//看看是否为套餐
                                    //修改子项目
                                    billdetailedlists.stream().filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid())).forEach(
                                            oo -> {
                                                oo.setFullcutflag(0);//取消满减
                                                oo.setPrice(o.getPricea());
                                                oo.setDandiscountflag(1);
                                                oo.setExpandflag(1);
                                                oo.setDiscount(ComputeUtil.mul(discount, 100.0));
                                            }
                                    );
                                    //记算套餐称重以及处理称重问题
                                    conculatePackWeightPrice(o,billdetailedlists, true);
                                }
                            });
        }
    }

    /**
     * 订单服务费记算
     * @param billlist
     * @param billdetailedlists
     * @param serviceAmount 初始值
     */
    public void conculateServiceAmount(Billlist billlist, List<Billdetailedlist> billdetailedlists, double serviceAmount){
        // Service base: for each line with serviceflag 1, skipping free lines unless the setting
        // is missing or calculated is 1, a top-level line adds quantity x pricea plus its practice
        // charge, and a package parent adds its children's rpjiajiaamount times count (czcount for
        // weighed children). The base is multiplied by service/100 and written to
        // billlist.serviceamount; a base of 200 at service 10 gives 20. The serviceAmount argument
        // is only the starting base.
        boolean flag = false;
        /***
         * 参数为空或者计算规则为1时，免费菜品也参与计算
         */
        Parametersetting parametersetting = cacheService.getParameterSetting();
        if(parametersetting==null || parametersetting.getCalculated() == 1){
            flag = true;
        }
        for (Billdetailedlist billdetailedlist:billdetailedlists){
            double rpjiajiaamount = 0.0d;
            //免费菜品不参与计算时跳过
            if(!flag && billdetailedlist.getFreeflag() == 1)continue;
            double pricea = billdetailedlist.getPricea();
            //套餐处理
            if(billdetailedlist.getPackageflag()==1){
                rpjiajiaamount = billdetailedlists.stream().filter(o -> Objects.equals(o.getPackageitemid(), billdetailedlist.getBilldetailedid())).mapToDouble(
                        i->ComputeUtil.mul(i.getRpjiajiaamount(),i.getIsnoweighing()==0?i.getCount():i.getCzcount())
                ).sum();
            }
            //服务费计算
            if(billdetailedlist.getServiceflag()==1){
                if(billdetailedlist.getPackageitemid()==0){
                    if(billdetailedlist.getIsnoweighing() == 0)
                        serviceAmount = ComputeUtil.add(serviceAmount, ComputeUtil.mul(billdetailedlist.getCount(),pricea));
                    else
                        serviceAmount = ComputeUtil.add(serviceAmount, ComputeUtil.mul(billdetailedlist.getCzcount(),pricea));
                    //做法加价
                    if(billdetailedlist.getPracticeid()!=0){
                        if (billdetailedlist.getPracticetype()==0)
                            serviceAmount = ComputeUtil.add(serviceAmount,ComputeUtil.mul(billdetailedlist.getCount(),billdetailedlist.getPracticeamount()));
                        else
                            serviceAmount = ComputeUtil.add(serviceAmount,ComputeUtil.mul(billdetailedlist.getValuationcount(),billdetailedlist.getPracticeamount()));
                    }
                }
                serviceAmount = ComputeUtil.add(serviceAmount,rpjiajiaamount);
            }
        }
        serviceAmount = ComputeUtil.mul(serviceAmount, ComputeUtil.div(billlist.getService(), 100.0));
        billlist.setServiceamount(serviceAmount);
    }

    /**
     * 获取会员列表
     * @param billlist
     * @param billdetailedlists
     * @return
     */
    private List<BilldetailedMember> getMealMember(Billlist billlist , List<Billdetailedlist> billdetailedlists){
        // Loads the member rows belonging to the first buffet main line in the list; bills without
        // mealmarkflag 1 get an empty list.
        List<BilldetailedMember> billdetailedMembers = new ArrayList<>();
        // 如果有会员卡
        if (billlist.getMealmarkflag() == 1) {
            billdetailedMembers = billdetailedMemberDao.getByBill(billdetailedlists.stream().filter(i -> i.getMealmark() == 1).collect(Collectors.toList()).get(0));
        }
        return billdetailedMembers;
    }


    /**
     * 获取会员价相关节省金额
     * @param billdetailedlists
     * @param billdetailedMembers
     * @param type
     */
    private double getMemberPriceForMealMark(List<Billdetailedlist> billdetailedlists, List<BilldetailedMember> billdetailedMembers, int type){
        // 符合条件的会员按会员价计价
        billdetailedMembers.stream().filter(
                i-> i.getPayflag() == 0 && i.getSpecialoffer() == 0 && i.getFreeflag() == 0 && i.getDandiscountflag() == 0
        ).forEach(
                o-> o.setPrice(o.getMemberprice())
        );
        // Moves eligible unpaid buffet rows (not special, free or single-discounted) to
        // memberprice, reprices the main buffet line to the unpaid rows' total, re-splits it when
        // it is a package, and returns the member saving: the sum of (pricea - price) x membernum
        // over unpaid non-special rows whose price differs from pricea. Example: a row with pricea
        // 68, memberprice 58 and 2 people saves 20.
        double itemMemberPrice = billdetailedMembers.stream().filter(i->i.getPayflag() == 0)
                .mapToDouble(o -> {
                    return ComputeUtil.mul(o.getMembernum() , o.getPrice());
                }).sum();
        Billdetailedlist billdetailedlist = billdetailedlists.stream().filter(i->i.getMealmark() == 1).collect(Collectors.toList()).get(0);
        billdetailedlist.setPrice(itemMemberPrice);
        if (billdetailedlist.getPackageflag() == 1) {
            conculatePackWeightPrice(billdetailedlist , billdetailedlists, true);
        }
        //计算会员价节省金额
        double pricea = billdetailedMembers.stream().filter(i->i.getPayflag() == 0 && i.getSpecialoffer() == 0 && !Objects.equals(i.getPrice(), i.getPricea()))
                .mapToDouble(o -> {
                return ComputeUtil.mul(o.getMembernum() , o.getPricea());
            }).sum();
        double price = billdetailedMembers.stream().filter(i->i.getPayflag() == 0 && i.getSpecialoffer() == 0 && !Objects.equals(i.getPrice(), i.getPricea()))
                .mapToDouble(o -> {
            return ComputeUtil.mul(o.getMembernum() , o.getPrice());
        }).sum();
        return ComputeUtil.sub(pricea, price);
    }


    /**
     * 会员预存不足时，按优惠金额从大到小挑选可享受会员优惠的菜品
     * @param table
     * @param billlist
     * @param reserveBalance 会员可用预定金额
     * @param billdetailedlists 点菜的菜品
     * @param billdetailedMembers 会员会员列表
     * @param type
     */
    void dishesPartMemberSale(Table table, Billlist billlist , double reserveBalance, List<Billdetailedlist> billdetailedlists, List<BilldetailedMember> billdetailedMembers,int type){
        // Greedy partial member pricing. Candidates are sorted by member saving (price difference
        // plus discount), largest first, and their discounted amounts are added up. A candidate
        // that pushes the sum past reserveBalance is reverted to pricea and discount 100 and taken
        // back out of the sum, so a later, smaller candidate can still fit. Example: balance 100
        // with amounts 60, 50 and 30 keeps 60, reverts 50 and keeps 30, for 90.
        List<Billdetailedlist> free_items = new ArrayList<>();
        /**
         * 首先找出可享受会员优惠的菜品
         */
        free_items = billdetailedlists.stream().filter(
                i -> i.getMealmark() == 0 && i.getBackflag() == 0 && i.getInvolveid() == 0 && i.getPackageitemid() == 0 && (i.getBuyagainflag()==0 || i.getBuyagainflag()==3)
                        && ((!Objects.equals(i.getPrice(), i.getPricea()) && i.getSpecialOffer() == 0) ||(i.getDiscount() != 100.0 && i.getDandiscountflag() == 0))
        ).collect(Collectors.toList());
        /***
         * 判断会员优惠是否参与了价格计算
         */
        if (!Utils.isListNull(billdetailedMembers) && billdetailedMembers.stream().filter(i -> ((i.getDandiscountflag() == 0 && i.getFreeflag() == 0 && !Objects.equals(i.getPrice(), i.getPricea())) || i.getDiscount() != 100.0)).count() != 0) {
            // The buffet main line joins as one candidate when any member row still carries member
            // pricing or a discount.
            free_items.addAll(billdetailedlists.stream().filter(i -> i.getMealmark() == 1).collect(Collectors.toList()));
        }
        if (free_items == null || free_items.size() == 0) {
            logger.info("桌台({}),订单({})会员预存不足，享受部分菜品会员优惠--本订单不存在享受会员价的菜品，结束计算",table.getTableno(),billlist.getBillno());
            return;
        }
        /***
         * 存在数量大于1的非称重菜品，需拆分后再进行部分优惠计算
         */
        if (free_items.stream().filter(i -> i.getCount() > 1 && i.getIsnoweighing() == 0).count() > 0) {
            logger.info("该订单中存在数量大于1的非承重菜品，进行部分优惠计算前需先进行拆分操作---开始拆分");
            // Multi-count lines are split into rows of one first, so partial pricing can stop
            // between units of the same dish.
            splitMemberFreeItems(billdetailedlists, free_items, type);
        }
        /***
         * 计算差价和折扣，按大小排序
         */
        free_items.forEach(
                i -> {
                    // For the buffet line, pricediff and discountprice are summed from its
                    // eligible member rows.
                    if (i.getMealmark() == 1) {//参与了会员优惠
                        i.setPricediff(billdetailedMembers.stream().filter(
                                people -> people.getDandiscountflag() == 0 && people.getFreeflag() == 0 && !Objects.equals(people.getPrice(), people.getPricea()) && people.getSpecialoffer() == 0
                        ).mapToDouble(
                                oo -> {
                                    return ComputeUtil.sub(ComputeUtil.mul(oo.getPricea(), oo.getMembernum()), ComputeUtil.mul(oo.getPrice(), oo.getMembernum()));
                                }
                        ).sum());
                        i.setDiscountprice(billdetailedMembers.stream().filter(
                                people -> people.getDandiscountflag() == 0 && people.getFreeflag() == 0 && people.getDiscount() != 100.0
                        ).mapToDouble(
                                oo -> {
                                    return ComputeUtil.mul(ComputeUtil.mul(oo.getMembernum(), oo.getPrice()), ComputeUtil.div(ComputeUtil.sub(100.0, oo.getDiscount()), 100.0));
                                }
                        ).sum());
                    } else {
                        // Ordinary lines: the price difference over count or czcount, and the
                        // discount saving on price x quantity.
                        if (!Objects.equals(i.getPrice(), i.getPricea())) {
                            if (i.getIsnoweighing() == 1) { //称重菜品
                                i.setPricediff(ComputeUtil.sub(ComputeUtil.mul(i.getPricea(), i.getCzcount()), ComputeUtil.mul(i.getPrice(), i.getCzcount())));
                            } else {
                                i.setPricediff(ComputeUtil.sub(ComputeUtil.mul(i.getPricea(), i.getCount()), ComputeUtil.mul(i.getPrice(), i.getCount())));
                            }
                        }
                        if (i.getDiscount() != 100.0)
                            i.setDiscountprice(ComputeUtil.mul(ComputeUtil.mul((i.getIsnoweighing() == 1 ? i.getCzcount() : i.getCount()), i.getPrice()), ComputeUtil.div(ComputeUtil.sub(100.0, i.getDiscount()), 100.0)));
                    }
                    i.setMemberDiscountSale(ComputeUtil.add(i.getPricediff(), i.getDiscountprice()));
                }
        );
        // reversed() applies to the whole comparator, so both the saving and billdetailedid sort
        // descending, and on equal saving the higher id comes first.
        Collections.sort(free_items, Comparator.comparing(Billdetailedlist::getMemberDiscountSale).thenComparing(Billdetailedlist::getBilldetailedid).reversed());
        double salePrice = 0d;      //已累计的优惠后金额
        double freeBeforePrice = 0d;    //某一个的优惠前的金额
        double freeAfterPrice = 0d;     //某一个的优惠后的金额
        double pricediff = 0d;      //价格差
        double discountprice = 0d;  //折扣差额
        for (Billdetailedlist i : free_items) {
            if (salePrice > reserveBalance) {//后续的都不享受了
                i.setPrice(i.getPricea());
                i.setDiscount(100.0);
                if (i.getMealmark() == 1) {//参与了会员优惠重置

                    // Reverting the buffet line also resets every member row that still had member
                    // pricing or a discount.
                    billdetailedMembers.stream().filter(o -> (!Objects.equals(o.getPrice(), o.getPricea()) || o.getDiscount() != 100.0) && o.getSpecialoffer() == 0 && o.getFreeflag() == 0 && o.getDandiscountflag() == 0).forEach(z -> {
                        z.setPrice(z.getPricea());
                        z.setDiscount(100.0);
                    });
                }
                if (i.getPackageflag() == 1) {//看看是否为套餐
                    //记算套餐称重以及处理称重问题
                    conculatePackWeightPrice(i,billdetailedlists, true);
                }
                continue;
            }
            if (i.getMealmark() == 1) {//参与了会员优惠
                /***
                 * 重新对列表排序，降序
                 */
                //输出下列表
                billdetailedMembers.forEach(
                        price -> {
                            logger.info("-----" + price.getMembername() + "优惠金额({})", ComputeUtil.sub(ComputeUtil.mul(price.getPricea(), price.getMembernum()), ComputeUtil.mul(ComputeUtil.mul(price.getMemberprice(),price.getDiscount()/100.0), price.getMembernum())));
                        }
                );
                // Member rows are ordered by their saving, pricea x membernum minus memberprice x
                // discount/100 x membernum, ascending, and then reversed to put the largest first.
                billdetailedMembers.sort(Comparator.comparing(
                        sort_people -> ComputeUtil.sub(ComputeUtil.mul(sort_people.getPricea(), sort_people.getMembernum()), ComputeUtil.mul(ComputeUtil.mul(sort_people.getMemberprice(),sort_people.getDiscount()/100.0), sort_people.getMembernum()))
                ));
                Collections.reverse(billdetailedMembers);
                List<BilldetailedMember> peopleAllowEdits = billdetailedMembers.stream()
                        .filter(
                                oo -> (!Objects.equals(oo.getPrice(), oo.getPricea()) || oo.getDiscount() != 100.0) && oo.getSpecialoffer() == 0 && oo.getFreeflag() == 0 && oo.getDandiscountflag() == 0
                        )
                        .collect(Collectors.toList());
                // 开始循环检查
                for (BilldetailedMember bd : peopleAllowEdits) {//参与优惠的人更改
                    if (salePrice > reserveBalance) {
                        bd.setPrice(bd.getPricea());
                        bd.setDiscount(100.0);
                        continue;
                    }
                    // A member row's discounted amount is price x membernum x discount/100.
                    freeBeforePrice = ComputeUtil.mul(bd.getPrice(), bd.getMembernum());
                    freeAfterPrice = ComputeUtil.sub(freeBeforePrice, ComputeUtil.mul(ComputeUtil.sub(100.0, bd.getDiscount())/100.0,freeBeforePrice));
                    salePrice = ComputeUtil.add(salePrice, freeAfterPrice);
                    if (salePrice <= reserveBalance) {//菜品保留了下来
                        logger.info("桌台({}),订单({})会员预存不足，享受部分菜品会员优惠--参与菜品({},已叠加金额:{})", table.getTableno(), billlist.getBillno(), i.getDishesname().concat("-").concat(bd.getMembername()), salePrice);
                        pricediff = ComputeUtil.add(pricediff, ComputeUtil.sub(ComputeUtil.mul(bd.getPricea(), bd.getMembernum()), ComputeUtil.mul(bd.getPrice(), bd.getMembernum())));
                        discountprice = ComputeUtil.add(discountprice, ComputeUtil.mul(ComputeUtil.mul(bd.getMembernum(),bd.getPrice()),ComputeUtil.div(ComputeUtil.sub(100.0, bd.getDiscount()), 100.0)));
                    } else {//不保留
                        bd.setPrice(bd.getPricea());
                        bd.setDiscount(100.0);
                        logger.info("桌台({}),订单({})会员预存不足，菜品({})不享受会员优惠", table.getTableno(), billlist.getBillno(), i.getDishesname().concat("-").concat(bd.getMembername()));
                        if (i.getPackageflag() == 1) {//看看是否为套餐
                            //修改子项目
                            billdetailedlists.stream().filter(o -> Objects.equals(o.getPackageitemid(), i.getBilldetailedid())).forEach(
                                    z -> {
                                        z.setDiscount(100.0);
                                    }
                            );
                            //记算套餐称重以及处理称重问题
                            conculatePackWeightPrice(i,billdetailedlists, true);
                        }
                        // The rejected row's amount is taken back out, so the running sum reflects
                        // only kept rows.
                        salePrice = ComputeUtil.sub(salePrice, freeAfterPrice);
                    }
                }
            } else {//非会员菜品
                // Amount before discount: the package children's surcharge + child weightprice +
                // price x quantity (valuationcount for weighed lines) + practice.
                freeBeforePrice = ComputeUtil.add(
                        i.getPackageflag()==1? billdetailedlists.stream().filter(
                                packitem -> Objects.equals(packitem.getPackageitemid(), i.getBilldetailedid())
                        ).mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum():0.0,
                        ComputeUtil.add(
                                ComputeUtil.add(
                                        i.getPackageitemid()==0?0.0:i.getWeightprice(),
                                        ComputeUtil.mul(i.getPrice(), i.getIsnoweighing()==1 ? i.getValuationcount() : i.getCount())
                                ),
                                i.getPracticeid() != 0 && i.getPackageitemid()==0? ComputeUtil.mul(i.getPracticeamount(),i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount()):0.0
                        )
                );
                //赠送菜品优惠后金额为0
                freeAfterPrice = i.getFreeflag() == 1 ? 0:ComputeUtil.add(
                        i.getPackageitemid()==0?0.0:i.getWeightpricediscount(),
                        ComputeUtil.sub(freeBeforePrice, ComputeUtil.mul(ComputeUtil.sub(100.0, i.getDiscount())/100.0,freeBeforePrice))
                );
                salePrice = ComputeUtil.add(salePrice, freeAfterPrice);
                if (salePrice <= reserveBalance) {//菜品保留了下来
                    logger.info("桌台({}),订单({})会员预存不足，享受部分菜品会员优惠--参与菜品({},已叠加金额:{})", table.getTableno(), billlist.getBillno(), i.getDishesname(), salePrice);
                    pricediff = ComputeUtil.add(pricediff,i.getPricediff());
                    discountprice = ComputeUtil.add(discountprice,i.getDiscountprice());
                } else {//不保留
                    i.setPrice(i.getPricea());
                    i.setDiscount(100.0);
                    logger.info("桌台({}),订单({})会员预存不足，菜品({})不享受会员优惠", table.getTableno(), billlist.getBillno(), i.getDishesname());
                    if (i.getPackageflag() == 1) {//看看是否为套餐
                        //修改子项目
                        billdetailedlists.stream().filter(o -> Objects.equals(o.getPackageitemid(), i.getBilldetailedid())).forEach(
                                z -> {
                                    z.setDiscount(100.0);
                                }
                        );
                        //记算套餐称重以及处理称重问题
                        conculatePackWeightPrice(i,billdetailedlists, true);
                    }
                    salePrice = ComputeUtil.sub(salePrice, freeAfterPrice);
                }
            }
        }
        // Only these two totals reach the caller, through the bill; lines and rows already carry
        // their final prices and discounts.
        billlist.setPricediff(pricediff);
        billlist.setDiscountamount(discountprice);
    }





    /**
     * 用于对会员赠送的菜品或者赠送后修改数量的分拆
     * @param detail_items
     * @param free_items
     * @param type
     */
    private void splitMemberFreeItems(List<Billdetailedlist> detail_items, List<Billdetailedlist> free_items,int type){

        //处理菜品包的问题
        if(free_items.stream().filter(i->i.getPackageflag() == 1).count() > 0) {
            // Splits each multi-count, non-weighed candidate into rows of count one so partial
            // member pricing can price units separately; a fractional tail becomes its own row, so
            // a count of 2.5 becomes 1, 1 and 0.5. First the children of candidate packages are
            // pulled into free_items, then all candidates leave detail_items and the rebuilt rows
            // are appended back at the end. free_items finally holds only top-level rows.
            List<Integer> packgeIds = free_items.stream().filter(i -> i.getPackageflag() == 1).map(o -> {
                return o.getBilldetailedid();
            }).collect(Collectors.toList());
            free_items.addAll(detail_items.stream().filter(i -> packgeIds.contains(i.getPackageitemid())).collect(Collectors.toList()));
        }

        //将所有的赠送项目拿出来，便于后面处理
        detail_items.removeAll(free_items);
        List<Billdetailedlist> frees = new ArrayList<>();
        free_items.stream().filter(z->z.getPackageitemid() == 0).forEach(o->{
            if(o.getCount()>1 && o.getIsnoweighing() == 0 && (o.getPackageflag()==0 ||
                    free_items.stream().filter(z->Objects.equals(z.getPackageitemid(), o.getBilldetailedid()) && o.getPackagezfflag()==2).count()==0)){
                // A package parent is split only when its packagezfflag is not 2 or it has no
                // children among the candidates; otherwise the parent and its children are kept as
                // they are.
                double count =  o.getCount();
                int billdetailedid = o.getBilldetailedid();
                for (int i = 0;i<count;i++){
                    // The first unit keeps the original object and id with count 1, saved through
                    // update when type is 1.
                    if(i==0){
                        o.setCount(1D);
                        if(type == 1){
                            billdetailedlistDao.update(o);
                        }
                        frees.add(o);

                        if(o.getPackageflag() == 1){
                            List<Billdetailedlist> pack_items = free_items.stream().filter(pack_item->pack_item.getPackageitemid() == billdetailedid).collect(Collectors.toList());
                            pack_items.forEach(pack_item->{
                                Billdetailedlist detail_packitem = new Billdetailedlist();
                                BeanUtils.copyProperties(pack_item, detail_packitem);
                                // Children are scaled by the unit's share, child count x unit
                                // count / original count, so a child of 4 under a parent of 2
                                // becomes 2.
                                detail_packitem.setCount(ComputeUtil.div(ComputeUtil.mul(o.getCount(),detail_packitem.getCount()),count));
                                if(type == 1){
                                    billdetailedlistDao.update(detail_packitem);
                                }
                                frees.add(detail_packitem);
                            });
                        }

                    }else{
                        // Each further unit is a copy with a new detail id, inserted when type is
                        // 1; renamed lines also call insertToDishTmp with the original and new
                        // ids.
                        Billdetailedlist billdetailedlist = new Billdetailedlist();
                        BeanUtils.copyProperties(o,billdetailedlist);
                        billdetailedlist.setCount(ComputeUtil.sub(count,i)>=1?1:ComputeUtil.sub(count,i));
                        billdetailedlist.setBilldetailedid(getMaxBilldetailedid());
                        if(type == 1){
                            billdetailedlistDao.insert(billdetailedlist);
                            if (billdetailedlist.getChangnameflag() == 1) {
                                billdetailedtmpService.insertToDishTmp(billdetailedid,billdetailedlist.getBilldetailedid());
                            }
                        }
                        frees.add(billdetailedlist);

                        if(billdetailedlist.getPackageflag() == 1){
                            List<Billdetailedlist> pack_items = free_items.stream().filter(pack_item->pack_item.getPackageitemid() == billdetailedid).collect(Collectors.toList());
                            pack_items.forEach(pack_item->{
                                Billdetailedlist detail_packitem = new Billdetailedlist();
                                BeanUtils.copyProperties(pack_item, detail_packitem);
                                // The children are copied with new ids, scaled the same way and
                                // re-pointed to the new parent.
                                detail_packitem.setCount(ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getCount(),detail_packitem.getCount()),count));
                                detail_packitem.setPackageitemid(billdetailedlist.getBilldetailedid());
                                detail_packitem.setBilldetailedid(getMaxBilldetailedid());
                                if(type == 1){
                                    billdetailedlistDao.insert(detail_packitem);
                                }
                                frees.add(detail_packitem);
                            });
                        }

                    }
                }

            }else{
                frees.add(o);
                if(o.getPackageflag() == 1){
                    frees.addAll(free_items.stream().filter(pack_item->Objects.equals(pack_item.getPackageitemid(), o.getBilldetailedid())).collect(Collectors.toList()));
                }
            }
        });
        free_items.clear();
        free_items.addAll(frees);

        detail_items.addAll(free_items);
        free_items.removeAll(free_items.stream().filter(i->i.getPackageitemid() != 0).collect(Collectors.toList()));
    }




    /**
     * 用于会员特价菜的分拆
     * @param billdetailedMembers
     * @param specialdishess
     * @param memberGrade
     * @param type  0：正常 1：保存到数据库
     * @return
     */

    List<BilldetailedMember> billdetailedMemberSpecialSplit(List<BilldetailedMember> billdetailedMembers, List<Specialdishes> specialdishess, String memberGrade, int type) {
        // Works on copies of the rows and only reads the input rows. Returns null when there are
        // no special dishes, in which case the caller keeps its rows.
        List<BilldetailedMember> billdetailedMemberList = new ArrayList<>();

        //逐条复制，避免修改原对象
        for (BilldetailedMember billdetailedMember : billdetailedMembers) {
            BilldetailedMember billdetailedMember_old = new BilldetailedMember();
            BeanUtils.copyProperties(billdetailedMember, billdetailedMember_old);
            billdetailedMemberList.add(billdetailedMember_old);
        }

        //按顺序筛掉不符合的条件数据集
        if(specialdishess==null||specialdishess.size()==0){
            return null;
        }


        for (Specialdishes specialdishes : specialdishess) {

            // The remaining quota per rule is the limit minus people already special for that
            // crowd and dish in the input rows; 99 means unlimited. Rows split earlier in this
            // call are not counted, because the count reads the input list.
            int limitNum = specialdishes.getLimitnum();
            if(specialdishes.getLimitnum()!=99){
                //计算当前菜品已经卖出的份数
                int special_existNum = billdetailedMembers.stream().filter(i
                        ->i.getSpecialoffer()==1
                        &&Objects.equals(i.getMembertype(), specialdishes.getCrowdid())
                        && Objects.equals(i.getMealmarkid(), specialdishes.getDishesid())
                ).mapToInt(o->{
                    return o.getMembernum();
                }).sum();
                limitNum = specialdishes.getLimitnum()-special_existNum;
                if(limitNum<=0){
                    continue;
                }
            }
            List<BilldetailedMember> billdetail_specials = new ArrayList<>();

            // Candidates: matching crowd and dish, not special, not single-discounted, not free,
            // unpaid and with people; larger rows are taken first.
            billdetail_specials.addAll(billdetailedMembers.stream().filter(i
                    -> Objects.equals(i.getMembertype(), specialdishes.getCrowdid())
                    &&Objects.equals(i.getMealmarkid(), specialdishes.getDishesid())
                    &&i.getSpecialoffer()==0
                    &&i.getDandiscountflag()==0
                    &&i.getFreeflag()==0
                    &&i.getPayflag()==0
                    &&i.getMembernum()>0
            ).collect(Collectors.toList()));
            if(billdetail_specials==null||billdetail_specials.size()==0){
                continue;
            }

            //按原本就从大到小的顺序进行排序，从大到小，后面拆分较少的部分
            billdetail_specials.sort(Comparator.comparing(BilldetailedMember::getMembernum).reversed());
            for (BilldetailedMember billdetail_special : billdetail_specials) {
                // The candidate's copy is found by uuid; the copy, not the candidate, is the row
                // that is changed and stored.
                BilldetailedMember billdetailedMemberOrginal = billdetailedMemberList.stream().filter(i->Objects.equals(i.getUuid(), billdetail_special.getUuid())).collect(Collectors.toList()).get(0);

                //超出剩余限量时，只拆出限量部分作为特价
                if(specialdishes.getLimitnum()!=99&&billdetail_special.getMembernum() > limitNum){
                    //创建一条特价菜记录

                    BilldetailedMember billdetailedMember = new BilldetailedMember();

                    // Split: the copy keeps membernum minus the quota at the normal price, a new
                    // row with a fresh uuid takes the quota at the special price, and this rule
                    // stops. Example: quota 3 and a row of 5 give 2 normal and 3 special.
                    BeanUtils.copyProperties(billdetailedMemberOrginal,billdetailedMember);
                    billdetailedMemberOrginal.setMembernum(billdetailedMemberOrginal.getMembernum()-limitNum);

                    billdetailedMember.setUuid(UUID.randomUUID().toString());

                    billdetailedMember.setMembernum(limitNum);
                    billdetailedMember.setPrice(specialdishes.getSpecialofferprice());
                    billdetailedMember.setSpecialoffer(1);
                    billdetailedMember.setMemberspecialoffer(1);
                    billdetailedMemberList.add(billdetailedMember);
                    if(type==1){
                        billdetailedMemberDao.update(billdetailedMemberOrginal);
                        billdetailedMemberDao.insert(billdetailedMember);
                    }



                    break;
                }

                //相等且剩余的需要修改为特价
                if(Objects.equals(billdetail_special.getMembernum(), billdetailedMemberOrginal.getMembernum())){
                    // When the copy still has the candidate's full number, the whole copy turns
                    // special, dropping its discount and full-cut mark.
                    billdetailedMemberOrginal.setSpecialoffer(1);
                    billdetailedMemberOrginal.setPrice(specialdishes.getSpecialofferprice());
                    billdetailedMemberOrginal.setMemberspecialoffer(1);
                    billdetailedMemberOrginal.setDiscount(100.0);
                    billdetailedMemberOrginal.setFullcutflag(0);
                    if(type==1){
                        billdetailedMemberDao.update(billdetailedMemberOrginal);
                    }
                    limitNum = limitNum - billdetailedMemberOrginal.getMembernum();
                }else{
                    // When an earlier rule already reduced the copy, a separate special row with
                    // the candidate's original people count is created and subtracted from the
                    // copy.
                    BilldetailedMember billdetailedMember = new BilldetailedMember();
                    BeanUtils.copyProperties(billdetail_special,billdetailedMember);
                    billdetailedMember.setUuid(UUID.randomUUID().toString());

                    billdetailedMember.setPrice(specialdishes.getSpecialofferprice());
                    billdetailedMember.setSpecialoffer(1);
                    billdetailedMember.setDiscount(100.0);
                    billdetailedMember.setFullcutflag(0);
                    billdetailedMember.setMemberspecialoffer(1);
                    billdetailedMemberList.add(billdetailedMember);
                    billdetailedMemberOrginal.setMembernum(billdetailedMemberOrginal.getMembernum() - billdetail_special.getMembernum());

                    if(type==1){
                        billdetailedMemberDao.insert(billdetailedMember);
                        billdetailedMemberDao.update(billdetailedMemberOrginal);
                    }
                    limitNum = limitNum - billdetailedMember.getMembernum();

                }
                // The rule stops once the quota reaches exactly 0.
                if(limitNum == 0){
                    break;
                }
            }

        }

        return billdetailedMemberList;
    }



    /**
     * 用于餐饮特价菜的分拆，需要单独处理菜品包
     * @param billdetailedlists
     * @param specialdishess
     * @param memberGrade   特价类别
     * @param type  0：正常 1：保存到数据库
     * @return
     */

    List<Billdetailedlist> billdetailedlistsspecialDishesSplit(List<Billdetailedlist> billdetailedlists, List<Specialdishes> specialdishess, String memberGrade, int type) {
        // The same quota splitting as billdetailedMemberSpecialSplit, applied to order lines
        // matched by dishesid and dnid; new lines take ids from getMaxBilldetailedid and carry
        // memberGrade in specialGrade. Copies are taken before getDishesAfterBack applies returns
        // to the input lines, so the copies keep stored counts while candidates carry counts after
        // returns, and the whole-line case below needs the two to be equal.
        List<Billdetailedlist> billdetailedlistList = new ArrayList<>();

        //逐条复制，避免修改原对象
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            Billdetailedlist billdetailedlist_old = new Billdetailedlist();
            BeanUtils.copyProperties(billdetailedlist, billdetailedlist_old);
            billdetailedlistList.add(billdetailedlist_old);
        }

        billdetailedlists = getDishesAfterBack(billdetailedlists);

        //按顺序筛掉不符合的条件数据集
        if(specialdishess==null||specialdishess.size()==0){
            return null;
        }


        for (Specialdishes specialdishes : specialdishess) {

            int limitNum = specialdishes.getLimitnum();
            // Quota: the limit minus the special count already on matching lines, with each count
            // truncated to an int; 99 means unlimited.
            if(specialdishes.getLimitnum()!=99){
                //计算当前菜品已经卖出的份数
                int special_existNum = billdetailedlists.stream().filter(i
                        ->i.getSpecialOffer()==1
                        &&i.getDishesid().intValue() == specialdishes.getDishesid()
                        && Objects.equals(i.getDnid(), specialdishes.getDnid())
                ).mapToInt(o->{
                    return o.getCount().intValue();
                }).sum();
                limitNum = specialdishes.getLimitnum()-special_existNum;
                if(limitNum<=0){
                    continue;
                }
            }
            List<Billdetailedlist> billdetail_specials = new ArrayList<>();

            // Candidates: top-level, non-special, non-single-discounted, non-buy-free, non-buffet,
            // non-free lines with a positive count and buy-again flag 0 or 3.
            billdetail_specials.addAll(billdetailedlists.stream().filter(i
                    -> i.getDishesid().intValue() == specialdishes.getDishesid()
                    &&Objects.equals(i.getDnid(), specialdishes.getDnid())
                    &&i.getSpecialOffer()==0
                    &&i.getDandiscountflag()==0
                    &&i.getByFreeFlag()==0
                    &&i.getMealmark()==0
                    &&i.getFreeflag()==0
                    &&i.getCount()>0
                    &&(i.getBuyagainflag() == 0||i.getBuyagainflag() == 3)
                    &&i.getPackageitemid()==0

            ).collect(Collectors.toList()));
            if(billdetail_specials==null||billdetail_specials.size()==0){
                continue;
            }

            //按原本就从大到小的顺序进行排序，从大到小，后面拆分较少的部分
            billdetail_specials.sort(Comparator.<Billdetailedlist>comparingDouble(Billdetailedlist::getCount).reversed());
            for (Billdetailedlist billdetail_special : billdetail_specials) {
                Billdetailedlist billdetailedlistOriginal = billdetailedlistList.stream().filter(i->Objects.equals(i.getBilldetailedid(), billdetail_special.getBilldetailedid())).collect(Collectors.toList()).get(0);

                //超出剩余限量时，只拆出限量部分作为特价
                if(specialdishes.getLimitnum()!=99&&!(billdetail_special.getCount() <= limitNum)){
                    //创建一条特价菜记录

                    Billdetailedlist billdetailedlist = new Billdetailedlist();

                    // Split: the copy keeps count minus the quota, a new special line takes the
                    // quota, and this rule stops. Example: quota 2 and a line of 5 give 3 normal
                    // and 2 special.
                    BeanUtils.copyProperties(billdetailedlistOriginal,billdetailedlist);
                    billdetailedlistOriginal.setCount(billdetailedlistOriginal.getCount()-limitNum);

                    billdetailedlist.setBilldetailedid(getMaxBilldetailedid());

                    billdetailedlist.setCount((double) limitNum);
                    billdetailedlist.setPrice(specialdishes.getSpecialofferprice());
                    billdetailedlist.setSpecialOffer(1);
                    billdetailedlist.setSpecialGrade(memberGrade);
                    billdetailedlistList.add(billdetailedlist);
                    if(type==1){
                        billdetailedlistDao.update(billdetailedlistOriginal);
                        billdetailedlistDao.insert(billdetailedlist);
                    }



                    break;
                }

                //相等且剩余的需要修改为特价
                if(Objects.equals(billdetail_special.getCount(), billdetailedlistOriginal.getCount())){

                    billdetailedlistOriginal.setSpecialOffer(1);
                    billdetailedlistOriginal.setPrice(specialdishes.getSpecialofferprice());
                    billdetailedlistOriginal.setSpecialGrade(memberGrade);
                    billdetailedlistOriginal.setDiscount(100.0);
                    billdetailedlistOriginal.setFullcutflag(0);
                    if(type==1){
                        billdetailedlistDao.update(billdetailedlistOriginal);

                    }
                    // The quota shrinks by the converted count cast to int, so a fractional count
                    // can leave the quota above 0.
                    limitNum = (int) (limitNum - billdetailedlistOriginal.getCount());
                }else{
                    Billdetailedlist billdetailedlist = new Billdetailedlist();
                    BeanUtils.copyProperties(billdetail_special,billdetailedlist);

                    billdetailedlist.setBilldetailedid(getMaxBilldetailedid());
                    billdetailedlist.setPrice(specialdishes.getSpecialofferprice());
                    billdetailedlist.setSpecialOffer(1);
                    billdetailedlist.setDiscount(100.0);
                    billdetailedlist.setFullcutflag(0);
                    billdetailedlist.setSpecialGrade(memberGrade);
                    billdetailedlistList.add(billdetailedlist);
                    billdetailedlistOriginal.setCount(billdetailedlistOriginal.getCount() - billdetail_special.getCount());



                    if(type==1){
                        billdetailedlistDao.insert(billdetailedlist);
                        billdetailedlistDao.update(billdetailedlistOriginal);
                    }
                    limitNum = (int) (limitNum - billdetailedlist.getCount());

                }
                if(limitNum == 0){
                    break;
                }
            }

        }

        return billdetailedlistList;
    }


	/**
	 * 计算三方优惠（支付宝、团购券、会员代金券、纸质代金券、其他优惠）可参与的金额
	 */
	void thirdPartPrice(Table table, List<Billdetailedlist> billdetailedlists, BillPriceBean billPriceBean) {
		// 初始化参与支付宝优惠计算的金额 （-1代表无限制）
		double alipayprice_ = -1;
		// 美团 （-1代表无限制）
		double couponsprice_ = -1;
		// 会员代金券 （-1代表无限制）
		double membercouponsprice_ = -1;
		// 纸质代金券 （-1代表无限制）
		double papercouponsprice_ = -1;
		// 其他优惠 （-1代表无限制）
		double otherdiscountprice_ = -1;

		// Each limit is how much of the bill the matching benefit may cover; -1 means no limit,
		// and the bean keeps it when no rule exists or a flag is off. When a flag is on, the
		// amount from restricted report categories is excluded: limit = total - (restricted amount
		// - percentChangeSale), with the excluded part never below 0. Example: total 300,
		// restricted dishes 80, rounding change 0.4 gives 300 - 79.6 = 220.4.
		billPriceBean.setAlipayprice(-1);
		billPriceBean.setCouponsprice(-1);
		billPriceBean.setMembercouponsprice(-1);
		billPriceBean.setPapercouponsprice(-1);
		billPriceBean.setOtherdiscountprice(-1);
		// totalConsume is the net rounded total from getNoCounsumeByBilllist, which already
		// includes tea and service, so the rule can take those out again below.
		double totalConsume = billPriceBean.getTotalConsume();// 总消费

		ThirdPartBean thirdPartBean = cacheService.alipayFreeMoneyValidate();

		logger.info("************桌台号({})三方优惠限制如下，-1代表无限制************", table.getTableno());
		if (thirdPartBean == null) {
			logger.info("************桌台号({})三方优惠规则未设置************", table.getTableno());
			logger.info("订单总金额----->" + totalConsume);
			return;
		}

		// 去除茶位费服务费
		if (thirdPartBean.getTeaflag() == 1) {
			logger.info("茶位费不参与三方优惠计算,茶位费金额({})", billPriceBean.getTeaPrice());
			totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getTeaPrice());
		}
		if (thirdPartBean.getServiceflag() == 1) {
			logger.info("服务费不参与三方优惠计算,服务费金额({})", billPriceBean.getServicePrice());
			totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getServicePrice());
		}

		// An enabled flag turns its accumulator from -1 to 0 so restricted amounts can be added;
		// alipayprice_ follows usememberflag and couponsprice_ follows usediscounttypeflag.
		if (thirdPartBean != null && thirdPartBean.getUsediscounttypeflag() == 1) {
			couponsprice_ = 0;
		}

		if (thirdPartBean != null && thirdPartBean.getUsememberflag() == 1) {
			alipayprice_ = 0;
		}

		if (thirdPartBean != null && thirdPartBean.getMembercouponsflag() == 1) {
			membercouponsprice_ = 0;
		}

		if (thirdPartBean != null && thirdPartBean.getPapercouponsflag() == 1) {
			papercouponsprice_ = 0;
		}

		if (thirdPartBean != null && thirdPartBean.getOherdiscountflag() == 1) {
			otherdiscountprice_ = 0;
		}

		// 计算菜分类中限制的菜

		if (!Utils.isListNull(billdetailedlists) && thirdPartBean != null
				&& (thirdPartBean.getMembercouponsflag() == 1 || thirdPartBean.getPapercouponsflag() == 1
				|| thirdPartBean.getUsediscounttypeflag() == 1 || thirdPartBean.getUsememberflag() == 1
				|| thirdPartBean.getOherdiscountflag() == 1) && thirdPartBean.getThirdReportCategorys().size() > 0) {
			logger.info("支付宝优惠/团购券/会员代金券/纸质代金券限制的菜类" + JSON.toJSONString(thirdPartBean.getThirdReportCategorys()));
			// Restricted amount for each top-level non-free line in a listed category: price x
			// quantity minus its fullcutprice, times discount/100, plus the practice charge and
			// the package children's surcharge, each discounted the same way.
			List<Billdetailedlist> models = billdetailedlists.stream().filter(i -> i.getPackageitemid() == 0
					&& i.getFreeflag() == 0 && thirdPartBean.getThirdReportCategorys().contains(new Integer(i.getRcid())))
					.collect(Collectors.toList());
			logger.info("三方优惠---------包含的限制菜类数量-------" + models.size());
			if (models == null || models.size() == 0) {
				// 直接跳转到输出内容部分
			} else {
				for (Billdetailedlist billdetailedlist : models) {

					// 菜金额
					double dishPrice = 0d;

					// 备注金额
					double practicePrice = 0d;
					/**
					 * 优惠后的金额 备注优惠后的金额+菜优惠后的金额
					 */
					double afterDiscountPrice = 0d;

					if (billdetailedlist.getIsnoweighing() == 1) {
						dishPrice = ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCzcount());
					} else {
						dishPrice = ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCount());
					}

					if (billdetailedlist.getFullcutflag() == 1) {
						dishPrice = ComputeUtil.sub(dishPrice, billdetailedlist.getFullcutprice());
					}

					// 现价打折计算
					dishPrice = ComputeUtil.sub(dishPrice, ComputeUtil.mul(dishPrice,
							ComputeUtil.sub(100, billdetailedlist.getDiscount()) / 100));

					// 优惠后的金额 ===== >(菜优惠后的金额)
					afterDiscountPrice = ComputeUtil.add(afterDiscountPrice, dishPrice);

					// 菜的备注计算
					if (billdetailedlist.getPracticeid() != 0) {
						practicePrice = ComputeUtil.mul(billdetailedlist.getPracticeamount(),
								billdetailedlist.getPracticetype() == 0 ? billdetailedlist.getCount()
										: billdetailedlist.getValuationcount());

						// 备注打折计算
						practicePrice = ComputeUtil.sub(practicePrice, ComputeUtil.mul(practicePrice,
								ComputeUtil.sub(100, billdetailedlist.getDiscount()) / 100));
						// 优惠后的金额 =====>(备注计算后的金额)
						afterDiscountPrice = ComputeUtil.add(afterDiscountPrice, practicePrice);

					}

					// 如果是套餐计算组合详情
					if (billdetailedlist.getPackageflag() == 1) {
						dishPrice = billdetailedlists.stream()
								.filter(i -> Objects.equals(i.getPackageitemid(), billdetailedlist.getBilldetailedid()))
								.mapToDouble(o -> ComputeUtil.mul(o.getCount(), o.getRpjiajiaamount())).sum();
						// 现价折扣
						dishPrice = ComputeUtil.sub(dishPrice, ComputeUtil.mul(dishPrice,
								ComputeUtil.sub(100, billdetailedlist.getDiscount()) / 100));
						// 优惠后的金额 =====>(菜计算后的金额)
						afterDiscountPrice = ComputeUtil.add(afterDiscountPrice, dishPrice);
					}

					// 设置优惠后返回金额
					if (thirdPartBean.getUsememberflag() == 1) {
						alipayprice_ = ComputeUtil.add(alipayprice_, afterDiscountPrice);
					}

					if (thirdPartBean.getUsediscounttypeflag() == 1) {
						couponsprice_ = ComputeUtil.add(couponsprice_, afterDiscountPrice);
					}

					if (thirdPartBean.getMembercouponsflag() == 1) {
						membercouponsprice_ = ComputeUtil.add(membercouponsprice_, afterDiscountPrice);
					}

					if (thirdPartBean.getPapercouponsflag() == 1) {
						papercouponsprice_ = ComputeUtil.add(papercouponsprice_, afterDiscountPrice);
					}

					if (thirdPartBean.getOherdiscountflag() == 1) {
						otherdiscountprice_ = ComputeUtil.add(otherdiscountprice_, afterDiscountPrice);
					}
				}
			}
		}

		// 不参与优惠的金额
		double unDisocuntPrice = 0;
		if (alipayprice_ != -1) {
			// 百分比可以优惠的
			if (alipayprice_ > 0) {
				// A positive accumulator has the rounding change subtracted. A zero accumulator
				// gives 0 minus the change, which the clamp below turns into 0 when the change is
				// not negative, leaving the full total usable.
				unDisocuntPrice = ComputeUtil.sub(alipayprice_, billPriceBean.getPercentChangeSale());
			} else {
				// 都不可以优惠的
				if (billPriceBean.getPercentChangeSale() >= 0) {
					unDisocuntPrice = ComputeUtil.sub(alipayprice_, billPriceBean.getPercentChangeSale());
				}
			}
			billPriceBean.setAlipayprice(ComputeUtil.sub(totalConsume, unDisocuntPrice < 0 ? 0 : unDisocuntPrice));
		}
		if (couponsprice_ != -1) {
			if (couponsprice_ > 0) {
				unDisocuntPrice = ComputeUtil.sub(couponsprice_, billPriceBean.getPercentChangeSale());
			} else {
				// 都不可以优惠的
				if (billPriceBean.getPercentChangeSale() >= 0) {
					unDisocuntPrice = ComputeUtil.sub(couponsprice_, billPriceBean.getPercentChangeSale());
				}
			}
			billPriceBean.setCouponsprice(ComputeUtil.sub(totalConsume, unDisocuntPrice < 0 ? 0 : unDisocuntPrice));
		}
		if (membercouponsprice_ != -1) {
			if (membercouponsprice_ > 0) {
				unDisocuntPrice = ComputeUtil.sub(membercouponsprice_, billPriceBean.getPercentChangeSale());
			} else {
				// 都不可以优惠的
				if (billPriceBean.getPercentChangeSale() >= 0) {
					unDisocuntPrice = ComputeUtil.sub(membercouponsprice_, billPriceBean.getPercentChangeSale());
				}
			}
			billPriceBean
					.setMembercouponsprice(ComputeUtil.sub(totalConsume, unDisocuntPrice < 0 ? 0 : unDisocuntPrice));
		}
		if (papercouponsprice_ != -1) {
			if (papercouponsprice_ > 0) {
				unDisocuntPrice = ComputeUtil.sub(papercouponsprice_, billPriceBean.getPercentChangeSale());
			} else {
				// 都不可以优惠的
				if (billPriceBean.getPercentChangeSale() >= 0) {
					unDisocuntPrice = ComputeUtil.sub(papercouponsprice_, billPriceBean.getPercentChangeSale());
				}
			}
			billPriceBean
					.setPapercouponsprice(ComputeUtil.sub(totalConsume, unDisocuntPrice < 0 ? 0 : unDisocuntPrice));
		}
		if (otherdiscountprice_ != -1) {
			if (otherdiscountprice_ > 0) {
				unDisocuntPrice = ComputeUtil.sub(otherdiscountprice_, billPriceBean.getPercentChangeSale());
			} else {
				// 都不可以优惠的
				if (billPriceBean.getPercentChangeSale() >= 0) {
					unDisocuntPrice = ComputeUtil.sub(otherdiscountprice_, billPriceBean.getPercentChangeSale());
				}
			}
			billPriceBean
					.setOtherdiscountprice(ComputeUtil.sub(totalConsume, unDisocuntPrice < 0 ? 0 : unDisocuntPrice));
		}

		logger.info("订单总金额----->" + totalConsume);
		logger.info("支付宝参与优惠计算的金额alipayprice----->" + billPriceBean.getAlipayprice());
		logger.info("美团券可用金额couponsprice----->" + billPriceBean.getCouponsprice());
		logger.info("会员代金券可抵扣金额membercouponsprice----->" + billPriceBean.getMembercouponsprice());
		logger.info("纸质代金券可抵扣金额papercouponsprice----->" + billPriceBean.getPapercouponsprice());
		logger.info("可参与其他优惠金额(程序只做提示，人为干预用)otherdiscountprice----->" + billPriceBean.getOtherdiscountprice());
	}

	/**
	 * 计算会员返券(类型1)与会员积分(类型2)可参与的金额
	 */
	void memberConsumePrice(Table table, List<Billdetailedlist> billdetailedlists, BillPriceBean billPriceBean) {
		new HashedMap();
		// Flags and amounts for the member coupon rule (type 1) and the points rule (type 2). They
		// stay 0 when a rule is missing or uses rewardmethod 1, whose reward follows actual
		// payments, so no dish amount is computed here.
		int memberconsumecouponflag = 0;
		int memberconsumeacreditflag = 0;
		int memberconsumecouponoutflag = 0;
		int memberconsumeacreditoutflag = 0;
		double memberconsumecouponprice = 0;
		double memberconsumeacreditprice = 0;

		logger.info("*****************************************************");
		logger.info("************桌台号({})会员消费规则限制如下************", table.getTableno());
		List<MemberConsume> memberConsumes = cacheService.memberConsumeCache();
		if (Utils.isListNull(memberConsumes)) {
			logger.info("************桌台号({})未设置会员消费规则************", table.getTableno());
			return;
		}

		// 返券规则
		if (memberConsumes.stream().filter(i -> i.getMemberconsumetype() == 1).count() == 0L) {
			logger.info("************桌台号({})未设置会员返券活动规则************", table.getTableno());
		} else {
			// Only the first rule of each type is read.
			MemberConsume memberConsume = memberConsumes.stream().filter(i -> i.getMemberconsumetype() == 1)
					.collect(Collectors.toList()).get(0);
			if (memberConsume.getRewardmethod() == 1) {
				logger.info("************桌台号({})设置返券活动规则(支付方式实收)************", table.getTableno());
			} else {
				logger.info("************桌台号({})设置返券活动规则(菜类优惠后金额)************", table.getTableno());
				memberconsumecouponflag = 1;
				// outsideincome is passed through unchanged as the out flag.
				memberconsumecouponoutflag = memberConsume.getOutsideincome();
				memberconsumecouponprice = memberConsumePriceConculate(memberConsume, table, billdetailedlists,
						billPriceBean.getTeaPrice(), billPriceBean.getServicePrice(), memberConsumes, 1);
			}
		}

		// 积分规则
		if (memberConsumes.stream().filter(i -> i.getMemberconsumetype() == 2).count() == 0L) {
			logger.info("************桌台号({})未设置会员积分规则************", table.getTableno());
		} else {
			MemberConsume memberConsume = memberConsumes.stream().filter(i -> i.getMemberconsumetype() == 2)
					.collect(Collectors.toList()).get(0);
			if (memberConsume.getRewardmethod() == 1) {
				logger.info("************桌台号({})设置会员积分活动规则(支付方式实收)************", table.getTableno());
			} else {
				logger.info("************桌台号({})设置会员积分活动规则(菜类优惠后金额)************", table.getTableno());
				memberconsumeacreditflag = 1;
				memberconsumeacreditoutflag = memberConsume.getOutsideincome();
				memberconsumeacreditprice = memberConsumePriceConculate(memberConsume, table, billdetailedlists,
						billPriceBean.getTeaPrice(), billPriceBean.getServicePrice(), memberConsumes, 2);
			}
		}

		billPriceBean.setMemberconsumecouponflag(memberconsumecouponflag);
		billPriceBean.setMemberconsumeacreditflag(memberconsumeacreditflag);
		billPriceBean.setMemberconsumecouponoutflag(memberconsumecouponoutflag);
		billPriceBean.setMemberconsumeacreditoutflag(memberconsumeacreditoutflag);
		// 金额不超过总消费
		billPriceBean.setMemberconsumecouponprice(memberconsumecouponprice > billPriceBean.getTotalConsume()
				? billPriceBean.getTotalConsume() : memberconsumecouponprice);
		// The points amount is capped at totalConsume in the same way as the coupon amount.
		billPriceBean.setMemberconsumeacreditprice(memberconsumeacreditprice > billPriceBean.getTotalConsume()
				? billPriceBean.getTotalConsume() : memberconsumeacreditprice);
		logger.info("************桌台号({})设置会员积分活动规则结果({})************", table.getTableno(),
				JSON.toJSONString(billPriceBean));
		logger.info("*****************************************************");
	}


    /**
     * 计算参与会员返券/会员积分活动的消费金额
     */
    private double memberConsumePriceConculate(MemberConsume memberConsume, Table table, List<Billdetailedlist> billdetailedlists, double teaAmount, double serviceAmount, List<MemberConsume> memberConsumes, int type) {

        // Amount that earns the member reward: tea when covercharge is 1, service when
        // servicecharge is 1, plus each top-level non-free line of a listed category at (price x
        // quantity - fullcutprice + practice + package surcharge) x discount/100. Example: price
        // 40, count 2, fullcutprice 5, practice 3, discount 90 gives (80 - 5 + 3) x 0.9 = 70.2.
        // With no categories set, only tea and service count.
        double memberconsumecouponprice = 0;

        if (memberConsume.getCovercharge() == 1) {
            logger.info("茶位费参与{}活动,茶位费金额({})", type == 1 ? "会员返券" : "会员积分", teaAmount);
            memberconsumecouponprice = teaAmount;
        } else {
            logger.info("茶位费不参与{}活动,茶位费金额({})", type == 1 ? "会员返券" : "会员积分", teaAmount);
        }
        if (memberConsume.getServicecharge() == 1) {
            logger.info("服务费参与{}活动,服务费金额({})", type == 1 ? "会员返券" : "会员积分", serviceAmount);
            memberconsumecouponprice = ComputeUtil.add(memberconsumecouponprice, serviceAmount);
        } else {
            logger.info("服务费不参与{}活动,服务费金额({})", type == 1 ? "会员返券" : "会员积分", serviceAmount);
        }
        if (Utils.isListNull(memberConsume.getRcids())) {
            logger.info("************桌台号({}){}活动,未设置参与菜类************", table.getTableno(), type == 1 ? "会员返券" : "会员积分");
        } else {
            logger.info("************桌台号({}){}活动,参与菜类id[{}]************", table.getTableno(), type == 1 ? "会员返券" : "会员积分", JSON.toJSONString(memberConsume.getRcids()));
            List<Billdetailedlist> list = billdetailedlists.stream().filter(i -> i.getPackageitemid() == 0 && i.getFreeflag() == 0 && memberConsume.getRcids().contains(i.getRcid())).collect(Collectors.toList());
            if (!Utils.isListNull(list)) {
                //累计参与菜类菜品的折后金额
                for (Billdetailedlist item : list) {
                    double dishPrice = 0;
                    //重量
                    if (item.getIsnoweighing() == 1) {
                        dishPrice = ComputeUtil.mul(item.getPrice(), item.getCzcount());
                    } else {
                        dishPrice = ComputeUtil.mul(item.getPrice(), item.getCount());
                    }
                    if (item.getFullcutflag() == 1) {
                        dishPrice = ComputeUtil.sub(dishPrice, item.getFullcutprice());
                    }
                    if (item.getPracticeid() != 0) {
                        dishPrice = ComputeUtil.add(dishPrice, ComputeUtil.mul(item.getPracticeamount(), item.getPracticetype() == 0 ? item.getCount() : item.getValuationcount()));
                    }
                    if (item.getPackageflag() == 1) {
                        dishPrice = ComputeUtil.add(dishPrice, billdetailedlists.stream().filter(i -> Objects.equals(i.getPackageitemid(), item.getBilldetailedid())).mapToDouble(o -> ComputeUtil.mul(o.getCount(), o.getRpjiajiaamount())).sum());
                    }
                    double afterDiscountPrice = ComputeUtil.sub(dishPrice, ComputeUtil.mul(dishPrice, ComputeUtil.sub(100, item.getDiscount()) / 100));
                    memberconsumecouponprice = ComputeUtil.add(memberconsumecouponprice, afterDiscountPrice);
                }
            } else {
                logger.info("************桌台号({}){}活动,所点菜品中不存在参与菜类************", table.getTableno(), type == 1 ? "会员返券" : "会员积分");
            }
        }
        return memberconsumecouponprice;
    }

    /**
     * 菜品券折算
     */
    private List<Billdetailedlist> cpqConculate(List<String> cpqList, String billid, List<Billdetailedlist> billdetailedlists, int type) {
        // Turns dish coupons into coupon lines (specialOffer 2, price pricea, discount 100, no
        // single discount or activity), one unit per coupon. Works on copies that become the
        // returned list, while the candidate objects from the input are also reduced when split.
        // Example: 3 coupons for one dish with lines of 2 at 48 and 4 at 42: the 48 line becomes a
        // coupon line and 1 coupon remains, so the 42 line splits into 3 normal and 1 coupon. type
        // 1 saves every change.
        List<Billdetailedlist> billdetailedlistList = new ArrayList<>();
        //复制账单明细(type 1:修改数据库 其他:不修改数据库)
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            Billdetailedlist billdetailedlist1 = new Billdetailedlist();
            BeanUtils.copyProperties(billdetailedlist, billdetailedlist1);
            billdetailedlistList.add(billdetailedlist1);
        }
        //统计每个菜品编号的菜品券数量
        Map<String, Integer> cpqMap = new HashedMap();
        // Coupons are counted per dish number; a repeated number means several units of that dish.
        for (String str : cpqList) {
            if (cpqMap.get(str) == null) {
                cpqMap.put(str, 1);
            } else {
                cpqMap.put(str, cpqMap.get(str) + 1);
            }
        }
        //确认价格最高的数据
        for (Map.Entry<String, Integer> cpqs : cpqMap.entrySet()) {
            // Candidates are lines that are not returned, have no involveid, are not free, are not
            // already coupon-marked, match the dishesno, have a positive count, are top-level and
            // have buy-again flag 0 or 3. The highest price is used first, then the highest
            // discount.
            List<Billdetailedlist> billdetailedlists1 = billdetailedlists.stream().filter(i -> i.getBackflag() == 0 && i.getInvolveid() == 0 && i.getFreeflag() != 1 && i.getSpecialOffer() != 2 && i.getDishesno().equals(cpqs.getKey()) && i.getCount() > 0 && i.getPackageitemid() == 0 && (i.getBuyagainflag() == 0 || i.getBuyagainflag() == 3)).collect(Collectors.toList());
            if (Utils.isListNull(billdetailedlists1)) {
                logger.info("没有可使用菜品券的菜品，return");
                continue;
            }
            //排序方法(先价格高着排,如果价格一样，按折扣高着排)
            billdetailedlists1.sort(Comparator.comparing(Billdetailedlist::getPrice).reversed().thenComparing(Comparator.comparing(Billdetailedlist::getDiscount).reversed()));
            //抵消操作
            for (Billdetailedlist billdetailedlist : billdetailedlists1) {
                Billdetailedlist billdetailedlistOriginal = billdetailedlistList.stream().filter(i -> Objects.equals(i.getBilldetailedid(), billdetailedlist.getBilldetailedid())).collect(Collectors.toList()).get(0);
                //如果数量较多重新insert数据
                if (billdetailedlist.getCount() > cpqs.getValue()) {
                    //菜品数量减少
                    billdetailedlist.setCount(billdetailedlist.getCount() - cpqs.getValue());
                    // More units than coupons: both the input line and its copy drop by the coupon
                    // count, a new coupon line with a new id takes the coupons, and this dish is
                    // done.
                    billdetailedlistOriginal.setCount(billdetailedlistOriginal.getCount() - cpqs.getValue());
                    Billdetailedlist billdetailedlist1 = new Billdetailedlist();
                    BeanUtils.copyProperties(billdetailedlist, billdetailedlist1);
                    billdetailedlist1.setPrice(billdetailedlist.getPricea());
                    billdetailedlist1.setDandiscountflag(0);
                    billdetailedlist1.setDandiscountreason("");
                    billdetailedlist1.setExpandflag(0);
                    billdetailedlist1.setDiscount(100D);
                    billdetailedlist1.setCount(cpqs.getValue().doubleValue());
                    billdetailedlist1.setSpecialOffer(2);
                    billdetailedlist1.setBilldetailedid(getMaxBilldetailedid());
                    billdetailedlistList.add(billdetailedlist1);
                    if (billdetailedlist.getPackageflag() == 1) {
                        billdetailedlists.stream().filter(oo -> Objects.equals(oo.getPackageitemid(), billdetailedlist.getBilldetailedid())).forEach(pack_item -> {
                            Billdetailedlist billdetailedlist_packitemo = billdetailedlistList.stream().filter(z -> Objects.equals(z.getBilldetailedid(), pack_item.getBilldetailedid())).collect(Collectors.toList()).get(0);
                            double item_count = billdetailedlist_packitemo.getCount();
                            // Children keep their share of the reduced parent, child count /
                            // original parent count x remaining count, and a new coupon child gets
                            // the rest under the new parent. Example: a child of 4 under a parent
                            // of 2 with 1 coupon keeps 2, and the coupon child gets 2.
                            billdetailedlist_packitemo.setCount(ComputeUtil.mul(ComputeUtil.div(item_count, ComputeUtil.add(billdetailedlist.getCount(), cpqs.getValue())), billdetailedlist.getCount()));
                            Billdetailedlist billdetailedlist_packitem = new Billdetailedlist();
                            BeanUtils.copyProperties(billdetailedlist_packitemo, billdetailedlist_packitem);
                            billdetailedlist_packitem.setPrice(billdetailedlist_packitem.getPricea());
                            billdetailedlist_packitem.setDandiscountflag(0);
                            billdetailedlist_packitem.setExpandflag(0);
                            billdetailedlist_packitem.setDiscount(100D);
                            billdetailedlist_packitem.setSpecialOffer(2);
                            billdetailedlist_packitem.setCount(ComputeUtil.mul(ComputeUtil.div(item_count, ComputeUtil.add(billdetailedlist.getCount(), cpqs.getValue())), cpqs.getValue()));
                            billdetailedlist_packitem.setBilldetailedid(getMaxBilldetailedid());
                            billdetailedlist_packitem.setPackageitemid(billdetailedlist1.getBilldetailedid());
                            billdetailedlistList.add(billdetailedlist_packitem);
                            if (type == 1) {
                                billdetailedlistDao.insert(billdetailedlist_packitem);
                                billdetailedlistDao.update(billdetailedlist_packitemo);
                            }
                        });
                    }
                    if (type == 1) {
                        billdetailedlistDao.insert(billdetailedlist1);
                        billdetailedlistDao.update(billdetailedlistOriginal);
                        if (billdetailedlist1.getPackageflag() == 1)
                            conculatePackWeightPrice(billdetailedlist1, billdetailedlistList.stream().filter(i -> Objects.equals(i.getPackageitemid(), billdetailedlist1.getBilldetailedid())).collect(Collectors.toList()), true);
                        if (billdetailedlistOriginal.getPackageflag() == 1)
                            conculatePackWeightPrice(billdetailedlistOriginal, billdetailedlistList.stream().filter(i -> Objects.equals(i.getPackageitemid(), billdetailedlistOriginal.getBilldetailedid())).collect(Collectors.toList()), true);
                    }
                    break;
                    //如果数量相等，直接修改数据状态为使用
                } else {
                    // With fewer or equal units but a copy whose count differs from the input
                    // line, the copy is reduced and a coupon line with the input line's count and
                    // id 0 is built, inserted through billdetailedlistService when type is 1.
                    if (!Objects.equals(billdetailedlist.getCount(), billdetailedlistOriginal.getCount())) {
                        billdetailedlistOriginal.setCount(billdetailedlistOriginal.getCount() - billdetailedlist.getCount());
                        Billdetailedlist billdetailedlist1 = new Billdetailedlist();
                        BeanUtils.copyProperties(billdetailedlist, billdetailedlist1);
                        billdetailedlist1.setPrice(billdetailedlist.getPricea());
                        billdetailedlist1.setDandiscountflag(0);
                        billdetailedlist1.setDandiscountreason("");
                        billdetailedlist1.setExpandflag(0);
                        billdetailedlist1.setDiscount(100D);
                        billdetailedlist1.setCount(billdetailedlist.getCount());
                        billdetailedlist1.setSpecialOffer(2);
                        billdetailedlist1.setBilldetailedid(0);
                        billdetailedlistList.add(billdetailedlist1);
                        if (type == 1) {
                            billdetailedlistService.insert(billdetailedlist1);
                            billdetailedlistDao.update(billdetailedlistOriginal);
                        }
                        // Leftover coupons move on to the next candidate; the remaining coupon
                        // count drops by the units used, truncated to an int.
                        if (billdetailedlist1.getCount() >= cpqs.getValue()) {
                            break;
                        } else {
                            cpqs.setValue(cpqs.getValue() - billdetailedlist1.getCount().intValue());
                        }
                        continue;
                    }
                    // Otherwise the whole copy becomes the coupon line in place, and its package
                    // children take the same marks.
                    billdetailedlistOriginal.setSpecialOffer(2);
                    billdetailedlistOriginal.setDandiscountflag(0);
                    billdetailedlistOriginal.setDandiscountreason("");
                    billdetailedlistOriginal.setExpandflag(0);
                    billdetailedlistOriginal.setPrice(billdetailedlist.getPricea());
                    billdetailedlistOriginal.setDiscount(100D);
                    //修改套餐明细属性
                    if (billdetailedlistOriginal.getPackageflag() == 1) {
                        billdetailedlists.stream().filter(oo -> Objects.equals(oo.getPackageitemid(), billdetailedlistOriginal.getBilldetailedid())).forEach(pack_item -> {
                            Billdetailedlist billdetailedlist_packitem = billdetailedlistList.stream().filter(z -> Objects.equals(z.getBilldetailedid(), pack_item.getBilldetailedid())).collect(Collectors.toList()).get(0);
                            billdetailedlist_packitem.setDandiscountflag(0);
                            billdetailedlist_packitem.setExpandflag(0);
                            billdetailedlist_packitem.setDiscount(100D);
                            billdetailedlist_packitem.setSpecialOffer(2);
                            if (type == 1) {
                                billdetailedlistDao.update(billdetailedlist_packitem);
                            }
                        });
                    }
                    if (type == 1) {
                        billdetailedlistDao.update(billdetailedlistOriginal);
                        if (billdetailedlistOriginal.getPackageflag() == 1) {
                            conculatePackWeightPrice(billdetailedlistOriginal, billdetailedlistList.stream().filter(i -> Objects.equals(i.getPackageitemid(), billdetailedlistOriginal.getBilldetailedid())).collect(Collectors.toList()), true);
                        }
                    }
                    if (billdetailedlistOriginal.getCount() >= cpqs.getValue()) {
                        break;
                    } else {
                        cpqs.setValue(cpqs.getValue() - billdetailedlistOriginal.getCount().intValue());
                    }
                }
            }
        }
        return billdetailedlistList;
    }


    /**
     * 获取账单支付的下单总金额
     */
    public BillPriceBean getNoCounsumeByBilllist(Billlist billlist, BillPriceBean billPriceBean, double teaAmount, int dsType, int dsid) {
        Map<String, Double> percentMap = new HashMap<>();
        double percentChangeSale = 0.0;
        // Net total = consume - free - discount - single discount - price difference - special -
        // buy-again + tea + service. Example: consume 320, discount 32, special 10, tea 6, service
        // 0 gives 284.
        double totalConsume = billPriceBean.getConsume();
        //去除参加其他活动的价格
        totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getFreeaSale());
        totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getDiscountSale());
        totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getSingleDiscountSale());
        totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getPriceDiff());
        totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getSpecialSale());
        totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getBuyAgainSale());
        totalConsume = ComputeUtil.add(ComputeUtil.add(totalConsume, teaAmount), billlist.getServiceamount());
        //回单去尾逻辑
        if (billlist.getSource() == 0 && !billlist.getBillno().substring(0, 1).equals("2")) {
            // Rounding applies only to source 0 bills whose number does not start with "2", the
            // type digit that getMaxBillno puts first. The total is first rounded to cents, the
            // store precision is then applied, and percentChangeSale records total minus rounded
            // total. Example with type 3 (round): 128.46 becomes 128 and the change is 0.46; with
            // type 1 (ceil) it becomes 129 and the change is -0.54.
            Map<String, Object> precisionMap = new HashMap<>();
            precisionMap = precisionCalculate(Double.valueOf(String.format("%.2f", totalConsume))); //先取两位小数（四舍五入）再进行去尾
            percentChangeSale = ComputeUtil.sub(totalConsume, (double) precisionMap.get("price"));
            totalConsume = (double) precisionMap.get("price");
        }
        billPriceBean.setTotalConsume(totalConsume);
        billPriceBean.setPercentChangeSale(percentChangeSale);
        billPriceBean.setLackamount(billPriceBean.getLackamount() != 0 ? billPriceBean.getLackamount() : 0);
        return billPriceBean;
    }

    /**
     * @return java.util.Map<java.lang.String, java.lang.Object>
     * @Description 金额精度处理 (1:向上取整,2:向下取整,3:四舍五入,4:四舍五入到角,5:四舍五入到分)
     */
    public Map<String, Object> precisionCalculate(double price) {
        Map<String, Object> map = new HashMap<>();
        // Unknown precision types leave the price unchanged; flag is true only for the whole-unit
        // types 1, 2 and 3.
        int accountaccuracyType = getAccountaccuracyType();
        switch (accountaccuracyType) {
            case 1:
                price = Math.ceil(price);
                break;
            case 2:
                price = Math.floor(price);
                break;
            case 3:
                // Math.round rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives
                // -2.
                price = Math.round(price);
                break;
            case 4:
                // BigDecimal.valueOf uses the double's decimal string form, so a half rounds up.
                // Example: 1.15 becomes 1.2.
                BigDecimal b = BigDecimal.valueOf(price);
                price = b.setScale(1, RoundingMode.HALF_UP).doubleValue();
                break;
            case 5:
                // new BigDecimal(double) keeps the exact binary value, so a half cent stored
                // slightly low rounds down: 1.005 gives 1.0, unlike the valueOf form used for case
                // 4.
                BigDecimal b2 = new BigDecimal(price);
                price = b2.setScale(2, RoundingMode.HALF_UP).doubleValue();
                break;
        }
        map.put("price", price);
        map.put("flag", accountaccuracyType == 1 || accountaccuracyType == 2 || accountaccuracyType == 3);
        return map;
    }

    /**
     * Store precision type, defaulting to 3 (round). If the first setting row has platformtype 1,
     * its value wins; otherwise the last row with platformtype 3 is used, and with neither the
     * default stays.
     */
    @Override
    public int getAccountaccuracyType() {
        Organizations organizations = cacheService.getOrganizations();
        List<Accountaccuracy> accountaccuracies = new ArrayList<>();
        accountaccuracies = accountaccuracyDao.getByOgnid(organizations.getOgnid());
        int accountaccuracyType = 3;
        if (accountaccuracies.size() != 0) {
            if (accountaccuracies.get(0).getPlatformtype() == 1) {
                accountaccuracyType = accountaccuracies.get(0).getJejdvalue();
            } else {
                for (Accountaccuracy accountaccuracy : accountaccuracies) {
                    if (accountaccuracy.getPlatformtype() == 3) {
                        accountaccuracyType = accountaccuracy.getJejdvalue();
                    }
                }
            }
        }
        return accountaccuracyType;
    }


    /**
     * 功能：获取指定账单明细记录价格
     *
     * @param billlist             账单记录
     * @param billdetailedlist     账单明细记录
     * @param billdetailedlists    套餐品项记录
     * @param billdetailedMembers  自助餐会员信息记录
     * @param packingPrice         打包费用
     * @return                     价格参数信息
     */
    private BillPriceBean getBilldetailedPrice(Billlist billlist,Billdetailedlist billdetailedlist,
                                               List<Billdetailedlist> billdetailedlists,
                                               List<BilldetailedMember> billdetailedMembers,double packingPrice){
        // Amounts for one line. consume is gross, at pricea, and each saving is reported once, in
        // the first matching class: single discount, free, special price, buy-again flag 2, or the
        // bill's scheme (price difference when dstype is 3, discount when dsid is not 0). Package
        // children return all zeros, since the parent carries their value, and a buffet main line
        // takes its savings from its member rows.
        double price = 0;//消费金额
        double danDiscountAmount = 0;//单品折扣金额
        double freeAmount = 0;//免单金额
        double discountAmount = 0;//折扣金额
        double pricediff = 0;//差价
        double rpjiajiaAmount = 0;//荤菜加价
        double buyAgainSale = 0; //加菜折扣
        double specialOffer = 0;
        //如果是非套餐品项,则计算品项金额
        if (billdetailedlist.getPackageitemid() == 0){
            //如果是套餐,是否启用,计算荤菜加价
            if (billdetailedlist.getPackageflag() == 1){
                rpjiajiaAmount =billdetailedlists.stream().filter(i->Objects.equals(i.getPackageitemid(), billdetailedlist.getBilldetailedid()))
                        .mapToDouble(o->ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum();
            }else{
                rpjiajiaAmount = 0;
            }
            //计算实际金额
            double weightPrice = ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getCzcount(),billdetailedlist.getPricea()),//称重数量*实际单价
                    rpjiajiaAmount);//+（可能是荤菜加价）
            double noWeightPrice = ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getCount(),billdetailedlist.getPricea()),//正常数量*实际单价
                    rpjiajiaAmount);//+（可能是荤菜加价）
            // Practice charge: practicetype 0 uses count, other types use valuationcount.
            double weightPracticePrice = ComputeUtil.mul(billdetailedlist.getPracticeamount(),billdetailedlist.getValuationcount());//做法价格
            double noWeightPracticePrice = ComputeUtil.mul(billdetailedlist.getPracticeamount(),billdetailedlist.getCount());//做法价格

            //是称重品项
            if (billdetailedlist.getIsnoweighing() == 1){
                price = ComputeUtil.add(price,weightPrice);
            }else{
                price = ComputeUtil.add(price,noWeightPrice);
            }

            //打包费用
            price = ComputeUtil.add(price,packingPrice);
            if(billdetailedlist.getPracticeid()!=0){
                if(billdetailedlist.getPracticetype()==0){
                    price = ComputeUtil.add(price,noWeightPracticePrice);
                }else{
                    price = ComputeUtil.add(price,weightPracticePrice);
                }
            }

            //如果不是自助餐品项,计算折扣金额
            if (billdetailedlist.getMealmark() == 0){
                //是否单品折扣
                if (billdetailedlist.getDandiscountflag() == 1){
                    //称重品项
                    if (billdetailedlist.getIsnoweighing() == 1){
                        // The single-discount saving is gross x (100 - discount)/100, including
                        // the children's surcharge. Example: pricea 25, count 2, discount 80 gives
                        // 50 x 0.2 = 10.
                        danDiscountAmount = ComputeUtil.add(danDiscountAmount,ComputeUtil.mul(weightPrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                    }else{
                        danDiscountAmount = ComputeUtil.add(danDiscountAmount,ComputeUtil.mul(noWeightPrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                    }
                    if(billdetailedlist.getPracticeid()!=0){
                        if(billdetailedlist.getPracticetype()==0){
                            danDiscountAmount = ComputeUtil.add(danDiscountAmount,ComputeUtil.mul(noWeightPracticePrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                        }else{
                            danDiscountAmount = ComputeUtil.add(danDiscountAmount,ComputeUtil.mul(weightPracticePrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                        }
                    }
                }else if (billdetailedlist.getFreeflag() == 1){ //是免单品项
                    //称重品项
                    if (billdetailedlist.getIsnoweighing() == 1){
                        // A free line's whole gross, practice included, becomes the free amount.
                        freeAmount = ComputeUtil.add(freeAmount,weightPrice);
                    }else{
                        freeAmount = ComputeUtil.add(freeAmount,noWeightPrice);
                    }
                    if(billdetailedlist.getPracticeid()!=0){
                        if(billdetailedlist.getPracticetype()==0){
                            freeAmount = ComputeUtil.add(freeAmount,noWeightPracticePrice);
                        }else{
                            freeAmount = ComputeUtil.add(freeAmount,weightPracticePrice);
                        }
                    }
                }else if(billdetailedlist.getSpecialOffer()==1){//特价
                    // The special saving excludes the children's surcharge and equals (pricea -
                    // price) x quantity. Example: pricea 30, price 22, count 2 gives 16.
                    double specialAmount = 0;
                    //称重品项
                    if (billdetailedlist.getIsnoweighing() == 1){
                        specialAmount = ComputeUtil.sub((weightPrice-rpjiajiaAmount),ComputeUtil.mul(billdetailedlist.getPrice(),billdetailedlist.getCzcount()));
                    }else{
                        specialAmount = ComputeUtil.sub((noWeightPrice-rpjiajiaAmount),ComputeUtil.mul(billdetailedlist.getPrice(),billdetailedlist.getCount()));
                    }
                    specialOffer = ComputeUtil.add(specialOffer,specialAmount);
                } else if (billdetailedlist.getBuyagainflag() == 2) { //加菜计算折扣金额
                    //称重品项
                    if (billdetailedlist.getIsnoweighing() == 1){
                        // The buy-again saving uses buyagaindiscount, not discount, on gross and
                        // practice.
                        buyAgainSale = ComputeUtil.add(buyAgainSale,ComputeUtil.mul(weightPrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getBuyagaindiscount()),100)));
                    }else{
                        buyAgainSale = ComputeUtil.add(buyAgainSale,ComputeUtil.mul(noWeightPrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getBuyagaindiscount()),100)));
                    }
                    if(billdetailedlist.getPracticeid()!=0){
                        if(billdetailedlist.getPracticetype()==0){
                            buyAgainSale = ComputeUtil.add(buyAgainSale,ComputeUtil.mul(noWeightPracticePrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getBuyagaindiscount()),100)));

                        }else{
                            buyAgainSale = ComputeUtil.add(buyAgainSale,ComputeUtil.mul(weightPracticePrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getBuyagaindiscount()),100)));
                        }
                    }
                }else {
                    //称重品项
                    if (billdetailedlist.getIsnoweighing() == 1){
                        if (billlist.getDstype() == 3){//执行折扣方案时
                            // pricediff reduces to (pricea - price) x quantity, because the
                            // surcharge appears on both sides.
                            pricediff = ComputeUtil.add(pricediff,ComputeUtil.sub(weightPrice, ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getCzcount(),billdetailedlist.getPrice()),rpjiajiaAmount)));
                        }
                        // The discount counts only when the bill stores a scheme id; practice is
                        // discounted the same way below.
                        if (billlist.getDsid() != 0){
                            discountAmount = ComputeUtil.add(discountAmount,ComputeUtil.mul(weightPrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                        }
                    }else{
                        if (billlist.getDstype() == 3){//执行折扣方案时
                            pricediff = ComputeUtil.add(pricediff,ComputeUtil.sub(noWeightPrice,ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getCount(),billdetailedlist.getPrice()),rpjiajiaAmount)));
                        }
                        if (billlist.getDsid() != 0){
                            discountAmount = ComputeUtil.add(discountAmount,ComputeUtil.mul(noWeightPrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                        }
                    }
                    if(billdetailedlist.getPracticeid()!=0){
                        if(billdetailedlist.getPracticetype()==0){
                            if (billlist.getDsid() != 0){
                                discountAmount = ComputeUtil.add(discountAmount,ComputeUtil.mul(noWeightPracticePrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                            }
                        }else{
                            if (billlist.getDsid() != 0){
                                discountAmount = ComputeUtil.add(discountAmount,ComputeUtil.mul(weightPracticePrice,ComputeUtil.div(ComputeUtil.sub(100,billdetailedlist.getDiscount()),100)));
                            }
                        }
                    }
                }
            }else if (billdetailedlist.getMealmark() == 1){//自助餐品项,计算自助餐品项相关金额
                //自助餐品项单品折扣会员数量和
                if (billdetailedMembers.stream().filter(i->i.getPayflag()==0&&i.getIsback()==0&&i.getMembernum()>0&&i.getDandiscountflag()==1).count()>0){
                    // Buffet savings count only unpaid, non-returned rows with people:
                    // single-discounted rows give pricea x people x (100 - discount)/100, free
                    // rows their full pricea x people, and special rows (pricea - price) x people.
                    double buffetDanDiscountPrice = billdetailedMembers.stream().filter(i->i.getPayflag()==0&&i.getIsback()==0&&i.getMembernum()>0&&i.getDandiscountflag()==1)
                            .mapToDouble(o->ComputeUtil.mul(ComputeUtil.mul(o.getPricea(),o.getMembernum()),ComputeUtil.div(ComputeUtil.sub(100,o.getDiscount()),100))).sum();
                    danDiscountAmount = ComputeUtil.add(danDiscountAmount,buffetDanDiscountPrice);
                }
                //自助餐品项会员
                if (billdetailedMembers.stream().filter(i->i.getPayflag()==0&&i.getIsback()==0&&i.getMembernum()>0&&i.getFreeflag()==1).count()>0){
                    freeAmount = ComputeUtil.add(freeAmount,billdetailedMembers.stream().filter(i->i.getPayflag()==0&&i.getIsback()==0&&i.getMembernum()>0&&i.getFreeflag()==1)
                            .mapToDouble(o->ComputeUtil.mul(o.getPricea(),o.getMembernum())).sum());
                }

                //自助餐品项特价会员
                if (billdetailedMembers.stream().filter(i->i.getPayflag()==0&&i.getIsback()==0&&i.getMembernum()>0&&i.getSpecialoffer()==1).count()>0){
                    specialOffer = ComputeUtil.add(specialOffer,
                            billdetailedMembers.stream().filter(i->i.getPayflag()==0&&i.getIsback()==0&&i.getMembernum()>0&&i.getSpecialoffer()==1)
                            .mapToDouble(o->ComputeUtil.sub(ComputeUtil.mul(o.getPricea(),o.getMembernum()),ComputeUtil.mul(o.getPrice(),o.getMembernum()))).sum()
                    );
                }
            }
        }

        BillPriceBean billPriceBean = new BillPriceBean();
        billPriceBean.setConsume(price);//消费
        billPriceBean.setSingleDiscountSale(danDiscountAmount);//单品折扣
        billPriceBean.setFreeaSale(freeAmount);//免单
        billPriceBean.setDiscountSale(discountAmount);//整单折扣
        billPriceBean.setPriceDiff(pricediff);//差价
        billPriceBean.setSpecialSale(specialOffer);//特价
        billPriceBean.setBuyAgainSale(buyAgainSale);//加菜折扣
        billPriceBean.setLackamount(0);
        return billPriceBean;
    }

    /**
     * 功能：计算账单相关金额
     *
     * @param billlist             账单主记录
     * @param billdetailedlists    账单基本记录
     * @param billdetailedMembers  自助餐会员数量
     * @return                     账单计算金额
     */
    public BillPriceBean getBillDetailedPrices(Billlist billlist,List<Billdetailedlist> billdetailedlists,List<BilldetailedMember> billdetailedMembers){
        double price = 0;//消费金额
        double danDiscountAmount = 0;//单品折扣金额
        double freeAmount = 0;//会员免单
        double discountAmount = 0;//折扣金额
        double pricediff = 0;//差价
        double specialOffer = 0;
        double buyAgainSale=0;
        double packing=0;    //打包费用


        //循环处理每一个品项
        int dningtype = Integer.parseInt(billlist.getBillno().substring(0,1));
        for (Billdetailedlist billdetailedlist:  billdetailedlists){
            double packingPrice = 0;
            //在外卖模式下,如果是非套餐子品项, 并且打包费非0, 免费菜品/赠菜 不收打包费
            if (billdetailedlist.getPackageitemid() == 0 && dningtype == 3 && billdetailedlist.getPacking() != 0
                    && (billdetailedlist.getFreeflag() == 0)){
                //如果是称重品项,按正数向上累加数量
                if (billdetailedlist.getIsnoweighing() == 1){
                    // Packing applies only to type 3 bills, on top-level non-free lines with a
                    // packing charge. Weighed quantities are rounded up to whole units, so czcount
                    // 1.2 at packing 2 charges 4.
                    packingPrice = ComputeUtil.mul(Math.ceil(billdetailedlist.getCzcount()),billdetailedlist.getPacking());
                }else{ //如果非称重品项
                    packingPrice = ComputeUtil.mul(billdetailedlist.getCount(),billdetailedlist.getPacking());
                }
                packing = ComputeUtil.add(packing,packingPrice);
            }

            //计算客人消费品项失金额
            BillPriceBean billPriceBean = getBilldetailedPrice(billlist,billdetailedlist,billdetailedlists,billdetailedMembers,packingPrice);
            price = ComputeUtil.add(price,billPriceBean.getConsume());//消费
            danDiscountAmount = ComputeUtil.add(danDiscountAmount,billPriceBean.getSingleDiscountSale());//单品折扣
            freeAmount = ComputeUtil.add(freeAmount,billPriceBean.getFreeaSale());//免单
            discountAmount = ComputeUtil.add(discountAmount,billPriceBean.getDiscountSale());//整单折扣
            pricediff = ComputeUtil.add(pricediff,billPriceBean.getPriceDiff());//差价
            specialOffer = ComputeUtil.add(specialOffer,billPriceBean.getSpecialSale());//特价
            buyAgainSale = ComputeUtil.add(buyAgainSale,billPriceBean.getBuyAgainSale());//加菜折扣
        }

        BillPriceBean billPriceBean = new BillPriceBean();
        billPriceBean.setConsume(price);//消费
        billPriceBean.setSpecialSale(specialOffer);  //特价
        billPriceBean.setSingleDiscountSale(danDiscountAmount);  //单品折扣
        billPriceBean.setDiscountSale(discountAmount);//整单折扣
        billPriceBean.setPriceDiff(pricediff);//差价
        billPriceBean.setFreeaSale(freeAmount);
        billPriceBean.setBuyAgainSale(buyAgainSale);
        billPriceBean.setLackamount(0);
        billPriceBean.setPacking(packing);    //打包费用
        return billPriceBean;
    }


    /*****************************
     * 计算套餐单品品项的重量金额
     * @param billdetailedlist
     * @param billdetailedlists
     */
    void conculatePackWeightPrice(Billdetailedlist billdetailedlist, List<Billdetailedlist> billdetailedlists,boolean specialFlag){
        // Splits a package parent's value over its children in memory. The total is price x count
        // + the children's rpjiajiaamount x count; each child's share is proportional to its
        // practice charge plus count x packdetailprice, rounded to 2 decimals per unit, and the
        // rounding gap goes into the last child's weightprice. With specialFlag, pricea is split
        // from the parent's pricea total the same way; otherwise it equals price. Example: a total
        // of 50 over three equal children gives 16.67 each, 50.01 together, so the last
        // weightprice is -0.01.
        boolean discountFlag =false;
        if(billdetailedlist.getDiscount()!=100){
            discountFlag=true;
        }
        //1.套餐计算单位金额
        double packTotal = ComputeUtil.add(
                ComputeUtil.mul(billdetailedlist.getPrice(),billdetailedlist.getCount()),
                billdetailedlists.stream().filter(i->Objects.equals(i.getPackageitemid(), billdetailedlist.getBilldetailedid()))
                        .mapToDouble(o->ComputeUtil.mul(o.getRpjiajiaamount(),o.getCount())).sum()
        );//套餐中总金额
        double packTotal_special=0,packTotal_discount=0;
        if(specialFlag){
            packTotal_special = ComputeUtil.add(
                    ComputeUtil.mul(billdetailedlist.getPricea(),billdetailedlist.getCount()),
                    billdetailedlists.stream().filter(i->Objects.equals(i.getPackageitemid(), billdetailedlist.getBilldetailedid()))
                            .mapToDouble(o->ComputeUtil.mul(o.getRpjiajiaamount(),o.getCount())).sum()
            );//特价总金额
        }
        if(discountFlag){
            packTotal_discount = ComputeUtil.mul(packTotal,billdetailedlist.getDiscount()/100.0);
        }
        //1.1套餐中所有品项金额
        double itemTotal = billdetailedlists.stream().filter(i->Objects.equals(i.getPackageitemid(), billdetailedlist.getBilldetailedid()))
                .mapToDouble(o->ComputeUtil.add( (o.getPracticeid() != 0 ? (o.getPracticetype() == 0 ? ComputeUtil.mul(o.getPracticeamount(), o.getCount()): ComputeUtil.mul(o.getPracticeamount(), o.getValuationcount())) : 0),
                        ComputeUtil.mul(o.getCount(), o.getPackdetailprice()))).sum();

        //1.2分摊单位金额
        List<Billdetailedlist> billdetailedlistForPack = billdetailedlists.stream()
                                                .filter(i -> Objects.equals(i.getPackageitemid(), billdetailedlist.getBilldetailedid())).collect(Collectors.toList());
        //按菜品排序,如果套餐品项长度大于0则分摊
        Collections.sort(billdetailedlistForPack,Comparator.comparing(i1->i1.getDishesid()));
        // Children are sorted by dishesid first, so the gap lands on the last child in that order.
        double weightPrice = 0;
        double weightPrice_special = 0;
        double weightPrice_discount = 0;
        if(billdetailedlistForPack!=null&&billdetailedlistForPack.size()!=0){
            for(int i=0;i<billdetailedlistForPack.size();i++){
                Billdetailedlist o=billdetailedlistForPack.get(i);
                // weightprice and weightpricea are reset for every child, so only the last child
                // carries a gap.
                o.setWeightprice(0.00);
                o.setWeightpricea(0.00);
                double item = ComputeUtil.add(
                                (o.getPracticeid() != 0 ? (o.getPracticetype() == 0 ? ComputeUtil.mul(o.getPracticeamount(), o.getCount()): ComputeUtil.mul(o.getPracticeamount(), o.getValuationcount())) : 0),
                                ComputeUtil.mul(o.getCount(), o.getPackdetailprice())
                        );
                o.setPrice(ComputeUtil.round(ComputeUtil.div( ComputeUtil.div( ComputeUtil.mul(packTotal,item), itemTotal), o.getCount()),2));
                if(!specialFlag){
                    o.setPricea(o.getPrice());
                }else{
                    o.setPricea(ComputeUtil.round(ComputeUtil.div(ComputeUtil.div(ComputeUtil.mul(packTotal_special,item),itemTotal),o.getCount()),2));
                }
                weightPrice=ComputeUtil.add(weightPrice,ComputeUtil.mul(o.getPrice(),o.getCount()));
                weightPrice_special=ComputeUtil.add(weightPrice_special,ComputeUtil.mul(o.getPricea(),o.getCount()));
                //1.3差额去最后一样
                if(i==(billdetailedlistForPack.size()-1)){
                    if(!specialFlag){
                        if(weightPrice!=packTotal){
                            o.setWeightprice(ComputeUtil.sub(packTotal,weightPrice));
                            o.setWeightpricea(o.getWeightprice());
                        }
                    }else{
                        if(weightPrice!=packTotal){
                            o.setWeightprice(ComputeUtil.sub(packTotal,weightPrice));
                        }
                        if(weightPrice_special!=packTotal_special){
                            o.setWeightpricea(ComputeUtil.sub(packTotal_special,weightPrice_special));
                        }
                    }
                }
            }
            /*****************************
             * 折扣
             */
            // 1.4按照价格分配折扣金额
            if(discountFlag){
                // Discount spread: each child's (weightprice + price x count) x discount/100 is
                // summed, and the gap to total x discount/100 goes into the last child's
                // weightpricediscount. weightpricediscount is reset only inside this branch.
                double packItemPrice =0;
                for(int i=0;i<billdetailedlistForPack.size();i++){
                    Billdetailedlist o=billdetailedlistForPack.get(i);
                    o.setWeightpricediscount(0.00);
                    packItemPrice = ComputeUtil.add(o.getWeightprice(),ComputeUtil.mul(o.getPrice(),o.getCount()));
                    weightPrice_discount=ComputeUtil.add(weightPrice_discount,ComputeUtil.sub(packItemPrice,ComputeUtil.mul(packItemPrice,ComputeUtil.sub(100,billdetailedlist.getDiscount())/100)));
                    //1.5差额去最后一样
                    if(i==(billdetailedlistForPack.size()-1)){
                        if(weightPrice_discount!=packTotal_discount){
                            o.setWeightpricediscount(ComputeUtil.sub(packTotal_discount,weightPrice_discount));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the parent's children from the database and splits the package with saving (type 1).
     */
    @Override

    public void conculatePackWeightPrice(Billdetailedlist billdetailedlist){
        //计算子品项价格
        List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getPackageDishes(billdetailedlist.getBilldetailedid());
        this.conculatePackItemPrice(billdetailedlist,billdetailedlists,1);
    }

	// 账单价格计算服务的实现类

    @Override
    public void conculatePackItemPrice(Billdetailedlist billdetailedlist, List<Billdetailedlist> billdetailedlists, int type) {
        // The same split as the list-based conculatePackWeightPrice, except that billdetailedlists
        // must already hold only this parent's children, specialFlag is derived here (a special
        // line, or price different from pricea), and weightpricediscount is cleared for every
        // child. type 1 saves the children; any other type instead fills receivableprice and
        // freeafterprice on each child.
        boolean specialFlag = false;
        boolean discountFlag = false;
        if (billdetailedlist.getSpecialOffer() == 1 || (billdetailedlist.getSpecialOffer() == 0 && !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())))
            specialFlag = true;
        if (billdetailedlist.getDiscount() != 100d)
            discountFlag = true;
        double packTotal = ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCount()), billdetailedlists.stream().mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum());//当前打包项的总价格
        double packTotal_special = 0d;//当前打包项特价的总价格
        double packTotal_discount = 0d;//当前打包项优惠折扣的总价格

        if(specialFlag)
            packTotal_special = ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount()), billdetailedlists.stream().mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum());//当前打包项特价的总价格

        if (discountFlag)//折扣不为 100 才计算
            packTotal_discount = ComputeUtil.mul(packTotal, billdetailedlist.getDiscount() / 100d);//当前打包项优惠折扣的总价格


        double itemTotal = billdetailedlists.stream().mapToDouble(o -> ComputeUtil.add(o.getPracticeid() != 0 ?
                (o.getPracticetype() == 0 ? ComputeUtil.mul(o.getPracticeamount(), o.getCount()) : ComputeUtil.mul(o.getPracticeamount(), o.getValuationcount())) : 0, ComputeUtil.mul(o.getCount(), o.getPackdetailprice()))).sum();//所有打包项进行比例计算的单元 Σ(practice + packDetails price)
        // Sorting reorders the caller's list in place.
        Collections.sort(billdetailedlists, Comparator.comparing(Billdetailedlist::getDishesid));//根据餐品id排序打包项

        double weightPrice = 0d;
        double weightPrice_special = 0d;
        double weightPrice_discount = 0d;

        if (billdetailedlists != null && billdetailedlists.size() != 0) {
            for (int i = 0; i < billdetailedlists.size(); i++) {
                Billdetailedlist o = billdetailedlists.get(i);
                o.setWeightprice(0d);
                o.setWeightpricea(0d);
                o.setWeightpricediscount(0d);
                double item = ComputeUtil.add(o.getPracticeid() != 0 ?
                        (o.getPracticetype() == 0 ? ComputeUtil.mul(o.getPracticeamount(), o.getCount()) : ComputeUtil.mul(o.getPracticeamount(), o.getValuationcount())) : 0, ComputeUtil.mul(o.getCount(), o.getPackdetailprice()));
                o.setPrice(ComputeUtil.round(ComputeUtil.div(ComputeUtil.div(ComputeUtil.mul(packTotal, item), itemTotal), o.getCount()), 2));//当前价格单元的比值x当前出品总价格/每项的数量
                if (!specialFlag)//不是特价
                    o.setPricea(o.getPrice());
                else
                    o.setPricea(ComputeUtil.round(ComputeUtil.div(ComputeUtil.div(ComputeUtil.mul(packTotal_special, item), itemTotal), o.getCount()), 2));//当前价格单元的比值x当前出品总价格/每项的数量（特价）

                weightPrice = ComputeUtil.add(weightPrice, ComputeUtil.mul(o.getPrice(), o.getCount()));
                weightPrice_special = ComputeUtil.add(weightPrice_special, ComputeUtil.mul(o.getPricea(), o.getCount()));
                if (i == billdetailedlists.size() - 1)//如果是最后一项，累计金额与总额不相等时，将差值记到最后一项
                    if (!specialFlag) {//不是特价
                        if (weightPrice != packTotal) {//不相等说明分摊价格舍入出现尾差
                            o.setWeightprice(ComputeUtil.sub(packTotal, weightPrice));//重价差丢给最后一个打包项目
                            o.setWeightpricea(o.getWeightprice());//特价设置为与重价相等
                        }
                    } else {//是特价
                        if (weightPrice != packTotal)//如果两个不相等
                            o.setWeightprice(ComputeUtil.sub(packTotal, weightPrice));
                        if (weightPrice_special != packTotal_special)//如果两个不相等
                            o.setWeightpricea(ComputeUtil.sub(packTotal_special, weightPrice_special));
                    }
            }

            if (discountFlag)//折扣不为 100 才计算
                //按比例计算每一项的优惠金额（先取出每一项的价格，然后整体乘以优惠比率）
                {
                    double packItemPrice = 0d;//记录每一项总金额
                    for (int i = 0; i < billdetailedlists.size(); i++) {
                        Billdetailedlist o = billdetailedlists.get(i);
                        o.setWeightpricediscount(0d);
                        packItemPrice = ComputeUtil.add(o.getWeightprice(), ComputeUtil.mul(o.getPrice(), o.getCount()));//每一项的重价差+价格x数量
                        weightPrice_discount = ComputeUtil.add(weightPrice_discount, ComputeUtil.sub(packItemPrice, ComputeUtil.mul(packItemPrice, (ComputeUtil.sub(100d, billdetailedlist.getDiscount())) / 100d)));
                        //最后一项做差值
                        if (i == billdetailedlists.size() - 1)//最后一项
                            if (weightPrice_discount != packTotal_discount)//如果两个不相等
                                o.setWeightpricediscount(ComputeUtil.sub(packTotal_discount, weightPrice_discount));
                    }
                }
            // For type 1 only the database update happens; the amounts loop below is the else
            // branch.
            if(type==1)//如果是保存
            {
                //保存本计算
                billdetailedlists.forEach(i->{
                    billdetailedlistDao.update(i);
                });
            }
            else//否则只计算应收金额与折后金额
            for (Billdetailedlist i : billdetailedlists) {
                // A child's receivableprice is weightpricea + pricea x quantity, and its
                // freeafterprice is weightpricediscount + (weightprice + price x quantity) x
                // discount/100, or 0 for a free child. Practice is added only for top-level rows.
                double receivablePrice = ComputeUtil.add(i.getPackageflag() == 1 ? billdetailedlists.stream().filter(o -> Objects.equals(o.getPackageitemid(), i.getBilldetailedid())).mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum() : 0d, ComputeUtil.add(ComputeUtil.add(i.getPackageitemid() == 0 ? 0d : i.getWeightpricea(), ComputeUtil.mul(i.getPricea(), i.getIsnoweighing() == 1 ? i.getCzcount() : i.getCount())), i.getPracticeid() != 0 && i.getPackageitemid() == 0 ?
                        ComputeUtil.mul(i.getPracticeamount(), i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount()) : 0d));//应收金额（特价）

                double freeBeforePrice = ComputeUtil.add(i.getPackageflag() == 1 ? billdetailedlists.stream().filter(o -> Objects.equals(o.getPackageitemid(), i.getBilldetailedid())).mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum() : 0d, ComputeUtil.add(ComputeUtil.add(i.getPackageitemid() == 0 ? 0d : i.getWeightprice(), ComputeUtil.mul(i.getPrice(), i.getIsnoweighing() == 1 ? i.getCzcount() : i.getCount())), i.getPracticeid() != 0 && i.getPackageitemid() == 0 ?
                        ComputeUtil.mul(i.getPracticeamount(), i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount()) : 0d));//折扣前金额

                double freeAfterPrice = (i.getFreeflag() == 1 ? 0d : ComputeUtil.add(i.getPackageitemid() == 0 ? 0d : i.getWeightpricediscount(), ComputeUtil.sub(freeBeforePrice, ComputeUtil.mul(ComputeUtil.sub(100d, i.getDiscount()) / 100d, freeBeforePrice))));
                i.setReceivableprice(receivablePrice);
                i.setFreeafterprice(freeAfterPrice);//折扣后金额，赠送项为0
            }
        }
    }

    /**
     * The same computation for Billdetailed rows; receivableprice and freeafterprice are filled
     * for every child, and nothing is written to the database.
     */
    @Override
    public void conculatePackItemPrice(Billdetailed billdetailedlist, List<Billdetailed> billdetailedlists, int type) {
        boolean specialFlag = false;
        boolean discountFlag = false;
        if (billdetailedlist.getSpecialOffer() == 1 || (billdetailedlist.getSpecialOffer() == 0 && !Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())))
            specialFlag = true;
        if (billdetailedlist.getDiscount() != 100d)
            discountFlag = true;
        double packTotal = ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCount()), billdetailedlists.stream().mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum());//当前打包项的总价格
        double packTotal_special = 0d;//当前打包项特价的总价格
        double packTotal_discount = 0d;//当前打包项优惠折扣的总价格

        if(specialFlag)
            packTotal_special = ComputeUtil.add(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount()), billdetailedlists.stream().mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum());//当前打包项特价的总价格

        if (discountFlag)//折扣不为 100 才计算
            packTotal_discount = ComputeUtil.mul(packTotal, billdetailedlist.getDiscount() / 100d);//当前打包项优惠折扣的总价格


        double itemTotal = billdetailedlists.stream().mapToDouble(o -> ComputeUtil.add(o.getPracticeid() != 0 ?
                (o.getPracticetype() == 0 ? ComputeUtil.mul(o.getPracticeamount(), o.getCount()) : ComputeUtil.mul(o.getPracticeamount(), o.getValuationcount())) : 0, ComputeUtil.mul(o.getCount(), o.getPackdetailprice()))).sum();//所有打包项进行比例计算的单元 Σ(practice + packDetails price)
        Collections.sort(billdetailedlists, Comparator.comparing(Billdetailed::getDishesid));//根据餐品id排序打包项

        double weightPrice = 0d;
        double weightPrice_special = 0d;
        double weightPrice_discount = 0d;

        if (billdetailedlists != null && billdetailedlists.size() != 0) {
            for (int i = 0; i < billdetailedlists.size(); i++) {
                Billdetailed o = billdetailedlists.get(i);
                o.setWeightprice(0d);
                o.setWeightpricea(0d);
                o.setWeightpricediscount(0d);
                double item = ComputeUtil.add(o.getPracticeid() != 0 ?
                        (o.getPracticetype() == 0 ? ComputeUtil.mul(o.getPracticeamount(), o.getCount()) : ComputeUtil.mul(o.getPracticeamount(), o.getValuationcount())) : 0, ComputeUtil.mul(o.getCount(), o.getPackdetailprice()));
                o.setPrice(ComputeUtil.round(ComputeUtil.div(ComputeUtil.div(ComputeUtil.mul(packTotal, item), itemTotal), o.getCount()), 2));//当前价格单元的比值x当前出品总价格/每项的数量
                if (!specialFlag)//不是特价
                    o.setPricea(o.getPrice());
                else
                    o.setPricea(ComputeUtil.round(ComputeUtil.div(ComputeUtil.div(ComputeUtil.mul(packTotal_special, item), itemTotal), o.getCount()), 2));//当前价格单元的比值x当前出品总价格/每项的数量（特价）

                weightPrice = ComputeUtil.add(weightPrice, ComputeUtil.mul(o.getPrice(), o.getCount()));
                weightPrice_special = ComputeUtil.add(weightPrice_special, ComputeUtil.mul(o.getPricea(), o.getCount()));
                if (i == billdetailedlists.size() - 1)//如果是最后一项，累计金额与总额不相等时，将差值记到最后一项
                    if (!specialFlag) {//不是特价
                        if (weightPrice != packTotal) {//不相等说明分摊价格舍入出现尾差
                            o.setWeightprice(ComputeUtil.sub(packTotal, weightPrice));//重价差丢给最后一个打包项目
                            o.setWeightpricea(o.getWeightprice());//特价设置为与重价相等
                        }
                    } else {//是特价
                        if (weightPrice != packTotal)//如果两个不相等
                            o.setWeightprice(ComputeUtil.sub(packTotal, weightPrice));
                        if (weightPrice_special != packTotal_special)//如果两个不相等
                            o.setWeightpricea(ComputeUtil.sub(packTotal_special, weightPrice_special));
                    }
            }

            if (discountFlag)//折扣不为 100 才计算
                //按比例计算每一项的优惠金额（先取出每一项的价格，然后整体乘以优惠比率）
                {
                    double packItemPrice = 0d;//记录每一项总金额
                    for (int i = 0; i < billdetailedlists.size(); i++) {
                        Billdetailed o = billdetailedlists.get(i);
                        o.setWeightpricediscount(0d);
                        packItemPrice = ComputeUtil.add(o.getWeightprice(), ComputeUtil.mul(o.getPrice(), o.getCount()));//每一项的重价差+价格x数量
                        weightPrice_discount = ComputeUtil.add(weightPrice_discount, ComputeUtil.sub(packItemPrice, ComputeUtil.mul(packItemPrice, (ComputeUtil.sub(100d, billdetailedlist.getDiscount())) / 100d)));
                        //最后一项做差值
                        if (i == billdetailedlists.size() - 1)//最后一项
                            if (weightPrice_discount != packTotal_discount)//如果两个不相等
                                o.setWeightpricediscount(ComputeUtil.sub(packTotal_discount, weightPrice_discount));
                    }
                }

            //计算应收金额与折后金额
            for (Billdetailed i : billdetailedlists) {
                double receivablePrice = ComputeUtil.add(i.getPackageflag() == 1 ? billdetailedlists.stream().filter(o -> Objects.equals(o.getPackageitemid(), i.getBilldetailedid())).mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum() : 0d, ComputeUtil.add(ComputeUtil.add(i.getPackageitemid() == 0 ? 0d : i.getWeightpricea(), ComputeUtil.mul(i.getPricea(), i.getIsnoweighing() == 1 ? i.getCzcount() : i.getCount())), i.getPracticeid() != 0 && i.getPackageitemid() == 0 ?
                        ComputeUtil.mul(i.getPracticeamount(), i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount()) : 0d));//应收金额（特价）

                double freeBeforePrice = ComputeUtil.add(i.getPackageflag() == 1 ? billdetailedlists.stream().filter(o -> Objects.equals(o.getPackageitemid(), i.getBilldetailedid())).mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum() : 0d, ComputeUtil.add(ComputeUtil.add(i.getPackageitemid() == 0 ? 0d : i.getWeightprice(), ComputeUtil.mul(i.getPrice(), i.getIsnoweighing() == 1 ? i.getCzcount() : i.getCount())), i.getPracticeid() != 0 && i.getPackageitemid() == 0 ?
                        ComputeUtil.mul(i.getPracticeamount(), i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount()) : 0d));//折扣前金额

                double freeAfterPrice = (i.getFreeflag() == 1 ? 0d : ComputeUtil.add(i.getPackageitemid() == 0 ? 0d : i.getWeightpricediscount(), ComputeUtil.sub(freeBeforePrice, ComputeUtil.mul(ComputeUtil.sub(100d, i.getDiscount()) / 100d, freeBeforePrice))));
                i.setReceivableprice(receivablePrice);
                i.setFreeafterprice(freeAfterPrice);//折扣后金额，赠送项为0
            }
        }
    }

    /**
     * @Description 金额精度类型(1:向上取整,2:向下取整,3:四舍五入,4:四舍五入到角,5:四舍五入到分)，无设置时为3
     * flag为true时同getAccountaccuracyType()(统一设置platformtype 1优先，否则取platformtype 3的设置)；
     * flag为false时取platformtype为type的设置
     */
    @Override
    public int getAccountaccuracyType(int type, boolean flag) {
        // With flag false, the last setting row whose platformtype equals type wins; no match,
        // including no settings rows at all, keeps 3.
        if (flag) {
            return getAccountaccuracyType();
        }
        Organizations organizations = cacheService.getOrganizations();
        List<Accountaccuracy> accountaccuracies = accountaccuracyDao.getByOgnid(organizations.getOgnid());
        int accountaccuracyType = 3;
        for (Accountaccuracy accountaccuracy : accountaccuracies) {
            if (accountaccuracy.getPlatformtype() == type) {
                accountaccuracyType = accountaccuracy.getJejdvalue();
            }
        }
        return accountaccuracyType;
    }

    /**
     * 获取营业日(yyyy-MM-dd)
     */
    @Override
    public String getDate() {
        // Business date from the carryover service, unlike the calendar day that getMaxBillno
        // uses.
        return carryOverDateService.getDate(1);
    }

    /**
     * 线上支付等使用的金额计算：菜品券每张一个菜品编码(不按券面金额抵扣)，折扣券(couponId、discountNos、discount)按活动券
     * 计算(与结账时的expandid、expanddishs、expanddiscount相同，couponId为"history"时不处理)，其余参数同getBillPay。
     * 调用方传入的arg0、arg1、discountScope、arg20、arg21本方法不读取，结账时也不使用。
     */
    @Override
    public BillPriceBean getBillPay(int arg0, int arg1, Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, Integer member, Integer dsid, int type, int dsType, List<CpqBean> cpqList, int memberpricetype, int wxPreFlag, String memberGrade, double reserveBalance, int memberconsumeflag, String couponId, List<String> discountNos, double discount, List<BilldetailedMember> billdetailedMembers, int discountScope, double arg20, String arg21) {
        // A null coupon list stays null, which getBillPay treats as no coupons; each coupon
        // contributes one dish number, so two coupons for the same dish cover two units.
        List<String> cpqDishesNos = cpqList == null ? null : cpqList.stream().map(CpqBean::getDishesno).collect(Collectors.toList());
        return getBillPay(table, billlist, billdetailedlists, member, dsid, type, dsType, cpqDishesNos, memberpricetype, wxPreFlag, memberGrade, reserveBalance, memberconsumeflag, couponId, discountNos, discount, billdetailedMembers);
    }

    /**
     * 统计账单中各再买方案的优惠金额，放入benefitList(programid、programname、programtype为2、discountprice)后返回。
     * 只统计benefitVOList中的方案；每行的优惠金额同计价时的再买折扣金额。
     */
    @Override
    public List<Map<String, Object>> doBuyagainBenefitList(List<Map<String, Object>> benefitList, List<BenefitVO> benefitVOList, List<Billdetailedlist> billdetailedlists) {
        // Null or empty inputs return the given list untouched.
        if (Utils.isListNull(benefitVOList) || Utils.isListNull(billdetailedlists)) {
            return benefitList;
        }
        // 方案id -> 优惠金额，按方案出现顺序
        Map<Integer, Double> discountMap = new LinkedHashMap<>();
        // Only buy-again lines (flag 2) whose dsid appears in benefitVOList are summed, grouped by
        // dsid.
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            if (billdetailedlist.getBuyagainflag() == null || billdetailedlist.getBuyagainflag() != 2 || billdetailedlist.getDsid() == null) {
                continue;
            }
            if (benefitVOList.stream().noneMatch(b -> b.getProgramid() == billdetailedlist.getDsid())) {
                continue;
            }
            // 再买优惠行的账单与会员信息不参与其折扣金额计算
            double buyAgainSale = getBilldetailedPrice(null, billdetailedlist, billdetailedlists, new ArrayList<>(), 0).getBuyAgainSale();
            discountMap.put(billdetailedlist.getDsid(), ComputeUtil.add(discountMap.getOrDefault(billdetailedlist.getDsid(), 0D), buyAgainSale));
        }
        // Each program becomes one map appended to benefitList in first-seen order, with
        // programtype 2.
        for (Map.Entry<Integer, Double> entry : discountMap.entrySet()) {
            BenefitVO benefitVO = benefitVOList.stream().filter(b -> b.getProgramid() == entry.getKey()).findFirst().get();
            Map<String, Object> map = new HashMap<>();
            map.put("programid", entry.getKey());
            map.put("programname", benefitVO.getProgramname());
            map.put("programtype", 2);
            map.put("discountprice", entry.getValue());
            benefitList.add(map);
        }
        return benefitList;
    }

    /**
     * @Description 按金额精度处理并返回金额：type为精度类型(1:向上取整,2:向下取整,3:四舍五入,4:四舍五入到角,5:四舍五入到分)，
     * 为0时取门店设置的精度类型(getAccountaccuracyType())，其它值不处理
     */
    @Override
    public double precisionCalculateReturn(double price, int type) {
        // Same rounding table as precisionCalculate, returning the number only; an explicit type
        // bypasses the store setting. Example: 12.35 with type 4 gives 12.4, and with type 2 gives
        // 12.
        int accountaccuracyType = type == 0 ? getAccountaccuracyType() : type;
        switch (accountaccuracyType) {
            case 1:
                price = Math.ceil(price);
                break;
            case 2:
                price = Math.floor(price);
                break;
            case 3:
                price = Math.round(price);
                break;
            case 4:
                price = BigDecimal.valueOf(price).setScale(1, RoundingMode.HALF_UP).doubleValue();
                break;
            case 5:
                price = new BigDecimal(price).setScale(2, RoundingMode.HALF_UP).doubleValue();
                break;
        }
        return price;
    }

}
