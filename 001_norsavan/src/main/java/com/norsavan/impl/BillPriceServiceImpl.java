package com.norsavan.impl;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

@Service
public class BillPriceServiceImpl implements BillPriceService{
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
	@Autowired
	private CrowdDao crowdDao;
	@Autowired
	private BilldetailedtmpService billdetailedtmpService;

	public static  int maxBillid = -1;
	public static  String maxBillnoForHear="-1";
	public static  String maxBillnoForOut="-1";
	public static  String maxBillnoForWD="-1";
	public static  int maxBilldetailedid=-1;
	public static int maxBilldetailedHurryid=-1;
	public static int maxBillrecoveid=-1;
	public static int maxBillpayid=-1;
	public  static String ognno="";
	private static String businessDate ="";
	private static String businessDate_waimai ="";//外卖比较日期
	private static String businessDate_waidai ="";//外带比较日期

	/**
	 * Ids come from the database only on the first call (-1 means not loaded yet). After that the
	 * counter lives only in memory and is never re-read, so every id must be issued through this
	 * method. The same holds for the other getMax*Id methods below.
	 */
	@Override
	public synchronized int getMaxBillid() {
		if (maxBillid == -1) {
			maxBillid = billlistDao.getMaxBillid();
		}
		return ++maxBillid;
	}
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
		if(ognno.equals("")){
			ognno = organizationsDao.getStoreOrg().getOgnno();
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
		SimpleDateFormat getMaxBillnoSp = new SimpleDateFormat("yy-MM-dd");
		if(type.equals("1")){
			// The cached sequence is reloaded from the database on the first call and whenever the
			// yy-MM-dd day changes, so the sequence restarts each calendar day.
			if(maxBillnoForHear.equals("-1") || !getMaxBillnoSp.format(new Date()).equals(businessDate)){
				synchronized (businessDate){
					businessDate = getMaxBillnoSp.format(new Date());
					maxBillnoForHear = billlistDao.selectMaxBillno(getMaxBillnoSp.format(new Date()),type);
				}
			}
			// Null, empty or "0" from the query means no bill yet today, so numbering starts at
			// "001". Otherwise "041" becomes "042". Past 999, %03d no longer pads and gives
			// "1000".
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

	@Override
	public synchronized int getMaxBilldetailedid() {
		if(maxBilldetailedid == -1){
			maxBilldetailedid =billlistDao.getMaxBilldetailedid();
		}
		logger.info("maxBilldetailedid----------------------"+maxBilldetailedid);
		return ++maxBilldetailedid;
	}
	@Override
	public synchronized int getMaxBilldetailedHurryId(){
		if(maxBilldetailedHurryid == -1){
			maxBilldetailedHurryid =billlistDao.getMaxBilldetailedHurryid();
		}
		logger.info("maxBilldetailedHurryid----------------------"+maxBilldetailedHurryid);
		return ++maxBilldetailedHurryid;
	}
	@Override
	public  int getMaxBillrecoveId() {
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
		if (PathUtil.getApiVersion().indexOf("x") != -1
				|| PathUtil.getWebUrl().indexOf("192.168.1") != -1
				|| PathUtil.getWebUrl().indexOf("203.0.113.1") != -1
				|| PathUtil.getWebUrl().indexOf("203.0.113.2") != -1)
			return;
		BillValidate billValidate = billValidateDao.get();
		Map<String, Object> billQueryMap = new HashedMap();
		// 校验日期为前一天
		String date = carryOverDateService.getDate(1);
		String before_date = date;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			before_date = simpleDateFormat.format(simpleDateFormat.parse(date).getTime() - 24 * 3600 * 1000);
		} catch (ParseException e1) {
			logger.info("------------日期取值不正确，不能进行校验");
			return;
		}
		Organizations organizations = cacheService.getOrganizations();
		//没有校验记录时，插入一条校验结果
		if (billValidate == null) {
			billQueryMap.put("date", date);
			int billCount = billDao.getBillCount(billQueryMap);
			billValidate = new BillValidate();
			billValidate.setOgnid(organizations.getOgnid());
			billValidate.setBillCount(billCount);
			billValidate.setDate(before_date);
			// A day with no bills is marked confirmed and stored without contacting the gateway.
			if (billCount == 0) {
				logger.info("--------------" + before_date + "不存在账单");
				billValidate.setFlag(1);
				billValidateDao.insert(billValidate);
				return;
			}
			this.postToGatewayForCheck(0, organizations, before_date, billCount, billValidate);
		} else {
			// This day is already confirmed, so there is nothing to do.
			if (before_date.equals(billValidate.getDate()) && billValidate.getFlag() == 1) {
				return;
			} else {
				// A mismatch is re-sent on every call with its stored date and count, even after
				// the business date has moved on. A newer day is checked only once the old one
				// turns to flag 1.
				if (billValidate.getFlag() == 0) {
					this.postToGatewayForCheck(1, organizations, billValidate.getDate(), billValidate.getBillCount(), billValidate);
					return;
				} else {
					if (!before_date.equals(billValidate.getDate())) {
						billQueryMap.put("date", date);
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
		String url=PathUtil.getGatewayUrl()+"logistics/checkBillCount.do";
		Map<String,String> reqMap = new HashedMap();
		reqMap.put("ognid", String.valueOf(organizations.getOgnid()));
		reqMap.put("paydate", String.valueOf(before_date));
		reqMap.put("count", String.valueOf(billCount));
		String result = HttpClientUtils.toPost(url, reqMap);
		logger.info("校验订单gateway请求值--------------" + JSON.toJSONString(reqMap));
		if (result == null) {
			logger.info("----gateway接口调用失败");
			sendToDingdingForCheckBill(organizations, "gateway--checkBillCount.do接口调用失败");
			return null;
		} else {
			logger.info("校验订单gateway返回值--------------" + JSON.toJSONString(result));
		}
		JSONObject jsonObject = (JSONObject) JSONObject.parse(result);
		// Only a code equal to the string "0" counts as a match. A numeric 0, or a body that does
		// not parse to an object, is treated as a mismatch and stored with flag 0.
		if (jsonObject != null && "0".equals(jsonObject.get("code"))) {
			logger.info("--------------" + before_date + "订单已经校验完毕");
			billValidate.setFlag(1);
		} else {
			logger.info("--------------" + before_date + "订单数量校验不正确");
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
		String title = "【与总部比对订单数量异常】\r\n";
		String message = title +
				(organizations != null && organizations.getMerchantname() != null ? organizations.getMerchantname() : organizations.getOgnname()) + "-" + organizations.getOgnname() + "[" + organizations.getOgnno() + "]" + "\r\n" +
				"收银版本号:" + PathUtil.getApiVersion() + "\r\n" + "总部地址:" +
				PathUtil.getGatewayUrl() + "\r\n" + "异常信息:" + "\r\n" + msg;
		// 消息内容按JSON字符串转义
		HttpClientUtils.toPost("https://oapi.dingtalk.com/robot/send?access_token=YOUR_ACCESS_TOKEN", "{ \"msgtype\": \"text\", \"text\": {\"content\": " + JSON.toJSONString(message) + "}}");
	}
	@Override
	public int getPtidNow(boolean isBussiness) {
		if (isBussiness == false) {
			return this.getPtidNowF();
		}else{//经营日刷新
			return this.getBusinessPtidNow();
		}
	}
	public int  getPtidNowF(){
		int ptid = 0;
		Periodschemetime periodschemetime = new Periodschemetime();
		periodschemetime = periodschemetimeDao.getOne();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date now = new Date();
		// Reducing now to its time of day puts it on the same epoch day as the parsed start times,
		// so they can be compared directly.
		try {
			now = sdf.parse(sdf.format(new Date()));
		} catch (ParseException e) {
			return ptid;
		}
		// Periods keep the order in which they are enabled, 1 to 5, and the loop assumes their
		// start times ascend in that order. A start time that fails to parse stops any later
		// periods from being added.
		LinkedHashMap<Integer,Date> map = new LinkedHashMap<Integer, Date>();
		if(periodschemetime != null){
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
		// No enabled period gives 0, and a single period is always returned. Example with starts
		// 06:00, 11:00, 17:00: at 12:00 the 11:00 period is returned. At 20:00, and also at 03:00
		// (before the first start), the 17:00 period is returned. At exactly 11:00:00 the equality
		// test returns the 06:00 period.
		for (int i = 0; i<list.size();i++) {
			if(list.size() == 1){
				ptid = list.get(i).getKey();
				break;
			}else{
				if(i != 0){
					if((now.after(date)&&now.before(list.get(i).getValue()))||
							sdf.format(now).equals(sdf.format(list.get(i).getValue()))){
						ptid = list.get(i-1).getKey();
						return ptid;
					}else{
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
	 * Applies only when dailytype is 1 and a carry-over record exists. Otherwise, and whenever no
	 * rule below returns, the result is the plain clock-based period.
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
					// Stays "00:00:00" when no period is enabled.
					String ptstarttime="00:00:00";//第一个餐段开始时间
					// ptid_last ends as the highest-numbered enabled period.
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

					// The ptid_first == 0 guard keeps the lowest-numbered enabled period and its
					// start time.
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
					String nowDate=ymd.format(new Date());
					String nowTime=hms.format(new Date());
					long pNow = ymdHms.parse(dayoverdate.getPaydate()+" "+nowTime).getTime();//结转日加当前时间
					long pFS = ymdHms.parse(nowDate +" "+ptstarttime).getTime();//当日第一个餐段时间

					// Example with first start 06:00:00. If the last carried-over paydate is today
					// and it is 05:00, the first period is returned. If the paydate is yesterday
					// and it is 08:00, yesterday 08:00 is before today 06:00. Today 08:00 is after
					// 06:00, so the last period is returned.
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
					logger.info("获取餐段："+e.getMessage(),e);
					return ptid;
				}
			}
		}


		return this.getPtidNowF();
	}

}
