/*
 * Works out which business day (paydate, yyyy-MM-dd) the present moment belongs to, closes that
 * day on request, and resends failed outside interface calls. When the Periodschemetime row has
 * dailytype 1, days are Dayoverdate records that are opened and closed by hand. Otherwise the day
 * follows the clock and the first Daycarryover row, whose dayvalue is an HH:mm time and whose
 * isday chooses whether the date rolls forward or back. A close runs endBusiness, then
 * logisticsdayend and endBusinessS, both called through this service's Spring bean. Results are
 * maps whose code is "0" success, "1" refused or "2" unclosed shifts, and whose msg maps a message
 * text to null or Object[] arguments.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.HttpUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.BillChainValidateDao;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.DaycarryoverDao;
import com.norsavan.dao.NetworkInterfaceCallDao;
import com.norsavan.dao.PeriodschemetimeDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.event.BusinessDayEndEvent;
import com.norsavan.model.Billshift;
import com.norsavan.model.Configure;
import com.norsavan.model.Daycarryover;
import com.norsavan.model.Dayoverdate;
import com.norsavan.model.Logisticsdayend;
import com.norsavan.model.NetworkInterfaceCall;
import com.norsavan.model.Periodschemetime;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.DataToCloudService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CarryOverDateServiceImpl implements CarryOverDateService{
	private static Logger logger  = LoggerFactory.getLogger(CarryOverDateServiceImpl.class);
	@Autowired
	private DaycarryoverDao daycarryoverDao;
	@Autowired
	private PeriodschemetimeDao periodschemetimeDao;
	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired
	private BillshiftDao billshiftDao;
	@Autowired
	private DataToCloudService dataToCloudService;
	@Autowired
	private BilllistDao billlistDao;
	@Autowired
	private CacheService cacheService;
	@Autowired
	private BillChainValidateDao billChainValidateDao;
	@Autowired
	private BillDao billDao;
	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private NetworkInterfaceCallDao networkInterfaceCallDao;
	
	/**
	 * Type 1 gives the clock-based day and type 2 the business day that honours manual closing.
	 * Any other value gives the clock-based day, except that in manual mode it returns the open
	 * day.
	 */
	@Override
	public String getDate(int type) {
		if(type==1){
			return getDateF();
		}else if(type==2){
			return getBusinessDate();
		}else{
			return getDateS();
		}
	}
	/**
	 * Same as getDateF except in manual mode, where it returns the paydate of the open day from
	 * getMaxDayOverDate without looking at the clock, or null when no day is open.
	 */
	public String getDateS(){
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
		//判断门店是否是手动结业环境
		Periodschemetime periodschemetime = periodschemetimeDao.getOne();
		if(periodschemetime!=null&&periodschemetime.getDailytype()==1){
			//取到未结业账日
			Dayoverdate dayoverdate = daycarryoverDao.getMaxDayOverDate();
			if(dayoverdate!=null){
				return dayoverdate.getPaydate();
			}
			return null;
		}
		List<Daycarryover> daycarryovers = new ArrayList<Daycarryover>();
		daycarryovers = daycarryoverDao.getByOrg();
		String shiftDate = "";
		//如果没有日结信息直接返回null
		if(daycarryovers==null){
			logger.info("门店未设置日结转时间：");
			return null;
		}
		try{
			// Formatting and then parsing with HH:mm drops the date, so both sides of the before()
			// test are times of day on the same epoch day. Example with isday 0 and dayvalue
			// 04:00: at 02:00 the day is today and at 10:00 it is tomorrow. With any other isday,
			// 02:00 gives yesterday and 10:00 gives today. An empty list makes get(0) throw, which
			// lands in the catch and yields today.
			Date nowDate = hm.parse(hm.format(new Date()));
			//如果时间值为次日分支
			if(daycarryovers.get(0).getIsday()==0){
				//判断当前时间是否在当日0点到时间值之间
				if(nowDate.before(hm.parse(daycarryovers.get(0).getDayvalue()))){
					shiftDate = ymd.format(new Date());
				}else{
					Date dNow = new Date();
				    Date dBefore = new Date();
				    Calendar calendar = Calendar.getInstance(); //得到日历
				    calendar.setTime(dNow);//把当前时间赋给日历
				    calendar.add(Calendar.DAY_OF_MONTH, 1);  //设置为获取明天的日期
				    dBefore = calendar.getTime();   //得到明天的时间
				    shiftDate = ymd.format(dBefore);
				}
			}else{
				//判断当前时间是否在当日0点到时间值之间
				if(nowDate.before(hm.parse(daycarryovers.get(0).getDayvalue()))){
					Date dNow = new Date();
				    Date dBefore = new Date();
				    Calendar calendar = Calendar.getInstance(); //得到日历
				    calendar.setTime(dNow);//把当前时间赋给日历
				    calendar.add(Calendar.DAY_OF_MONTH, -1);  //设置为前一天
				    dBefore = calendar.getTime();   //得到前一天的时间
				    shiftDate = ymd.format(dBefore);
				}else{
					shiftDate = ymd.format(new Date());
				}
			}
			return shiftDate;
		}catch (Exception e) {
			return ymd.format(new Date());
		}
	}
	/**
	 * Clock-only business day: the current time of day is compared with the first Daycarryover
	 * dayvalue. The calendar date moves one day forward when isday is 0 and the time is at or
	 * after dayvalue, and one day back when isday is anything else and the time is before
	 * dayvalue. A null list returns null, and any exception returns today.
	 */
	public String getDateF(){
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
		List<Daycarryover> daycarryovers = new ArrayList<Daycarryover>();
		daycarryovers = daycarryoverDao.getByOrg();
		String shiftDate = "";
		//如果没有日结信息直接返回null
		if(daycarryovers==null){
			logger.info("门店未设置日结转时间：");
			return null;
		}
		try{
			// A time equal to dayvalue is not before it, so with dayvalue 04:00 the moment 04:00
			// already counts as the later day.
			Date nowDate = hm.parse(hm.format(new Date()));
			//如果时间值为次日分支
			if(daycarryovers.get(0).getIsday()==0){
				//判断当前时间是否在当日0点到时间值之间
				if(nowDate.before(hm.parse(daycarryovers.get(0).getDayvalue()))){
					shiftDate = ymd.format(new Date());
				}else{
					Date dNow = new Date();
				    Date dBefore = new Date();
				    Calendar calendar = Calendar.getInstance(); //得到日历
				    calendar.setTime(dNow);//把当前时间赋给日历
				    calendar.add(Calendar.DAY_OF_MONTH, 1);  //设置为获取明天的日期
				    dBefore = calendar.getTime();   //得到明天的时间
				    shiftDate = ymd.format(dBefore);
				}
			}else{
				//判断当前时间是否在当日0点到时间值之间
				if(nowDate.before(hm.parse(daycarryovers.get(0).getDayvalue()))){
					Date dNow = new Date();
				    Date dBefore = new Date();
				    Calendar calendar = Calendar.getInstance(); //得到日历
				    calendar.setTime(dNow);//把当前时间赋给日历
				    calendar.add(Calendar.DAY_OF_MONTH, -1);  //设置为前一天
				    dBefore = calendar.getTime();   //得到前一天的时间
				    shiftDate = ymd.format(dBefore);
				}else{
					shiftDate = ymd.format(new Date());
				}
			}
			return shiftDate;
		}catch (Exception e) {
			return ymd.format(new Date());
		}
	}

	/**
	 * Business day that honours manual closing. Outside manual mode, or when the manual branches
	 * return nothing, it falls back to getDateF.
	 */
	public String getBusinessDate(){
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat ymdHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
		Periodschemetime periodschemetime = periodschemetimeDao.getOne();
		//获取当前时间
		Date date = new Date();
		//结业模式
		if(periodschemetime!=null&&periodschemetime.getDailytype()==1){
			// endBusiness is the record read by getEndBusiness, and dayoverdate is the latest
			// record from getMaxDayOverDate; the branches below treat the latter as the open day.
			Dayoverdate endBusiness = daycarryoverDao.getEndBusiness();
			Dayoverdate dayoverdate = daycarryoverDao.getMaxDayOverDate();
			//查看有没有未结班的班次
			int noCloseShift = billshiftDao.notCloseForDayOver();
			//如果没有结业而且未结班为0，之前没开过日终
			if(noCloseShift==0&&dayoverdate==null){
				Dayoverdate startBusiness = new Dayoverdate();
				startBusiness.setId(daycarryoverDao.getMaxDayOverDateid());
				startBusiness.setPaydate(ymd.format(date));
				startBusiness.setStarttime(ymdHms.format(date));
				daycarryoverDao.startBusiness(startBusiness);
			}
			//如果初始化账日的结业时间为空，返回未结业的那天
			if(dayoverdate!=null&&endBusiness==null){
				return dayoverdate.getPaydate();
			}
			//如果初始化账日的结业时间不为空，根据预日结时间判断账日
			else if(endBusiness!=null){
				try {
					// Only the times of day are compared when choosing the expected close, and its
					// date comes from endBusiness's starttime. Example with handtime 04:00:00: a
					// start at 10:00 gives the next day at 04:00:00, 24 hours being added in
					// milliseconds, and a start at 02:00 gives the same day at 04:00:00.
					String handtime = "";
					//获取手动结业的时间
					if(hm.parse(hm.format(ymdHms.parse(endBusiness.getStarttime()))).getTime()-hm.parse(hm.format(hms.parse(periodschemetime.getHandtime()))).getTime()>=0){
						//如果实际开始时间大于等于预设当日结业时间，预日结时间取初始化账日的次日
						handtime = ymd.format(ymdHms.parse(endBusiness.getStarttime()).getTime()+24*1000*60*60)+" "+hms.format(hms.parse(periodschemetime.getHandtime()));
					}else{
						//如果实际开始时间小于预设当日结业时间，预日结时间取初始化账日当天
						handtime = ymd.format(ymdHms.parse(endBusiness.getStarttime()))+" "+hms.format(hms.parse(periodschemetime.getHandtime()));
					}
					// If the recorded endtime is later than the expected close, the closed day's
					// paydate is returned until endtime passes, and the open day's after that. An
					// endtime at or before the expected close always yields the open day.
					logger.info("预日结时间： "+handtime);
					//如果账日的结业时间大于预日结时间
					if(ymdHms.parse(endBusiness.getEndtime()).getTime()-ymdHms.parse(handtime).getTime()>0){
						//现在时间早于结业时间返回已结业账日，否则返回未结业账日
						if(date.getTime()-ymdHms.parse(endBusiness.getEndtime()).getTime()<0){
							return endBusiness.getPaydate();
						}else{
							return dayoverdate.getPaydate();
						}
					}
					//如果账日的结业时间小于预日结时间，返回未结业账日
					else if(ymdHms.parse(endBusiness.getEndtime()).getTime()-ymdHms.parse(handtime).getTime()<0){
						if(date.getTime()-ymdHms.parse(handtime).getTime()<0){
							return dayoverdate.getPaydate();
						}else{
							return dayoverdate.getPaydate();
						}
					}else{
						//如果账日的结业时间等于预日结时间，返回未结业账日
						return dayoverdate.getPaydate();
					}
				} catch (ParseException e) {
					// A starttime, endtime or handtime that does not match its pattern ends here
					// with null rather than the getDateF fallback.
					logger.info("获取营业日失败，："+e.getMessage(),e);
					return null;
				}
			}
		}
		return getDateF();
	}
	
	/**
	 * synchronized on this service instance, so close requests reaching it run endBusinessF one at
	 * a time.
	 */
	public synchronized Map<String, Object> endBusiness(Map<String, Object> reqMap) throws ParseException{
		return endBusinessF(reqMap);
	}

	/**
	 * When isend is 0 the method only validates: it returns code "0" when a manual close would be
	 * allowed and never closes. Any other isend runs logisticsdayend and, if that returns "0",
	 * endBusinessS. reqMap must hold isend as an Integer, which the cast unboxes, and id; the
	 * closing path also needs epno.
	 */
	@Transactional
	public Map<String, Object> endBusinessF(Map<String, Object> reqMap) throws ParseException {
		SimpleDateFormat ymdHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Map<String, Object> resultMap = new HashMap<String, Object>();
		//操作成功
		resultMap.put("code", "0");
		resultMap.put("msg",new HashedMap() {{
			put("Successfuloperation!", null);
		}});
		int isend = (int) reqMap.get("isend");
		if(isend==0){
			// A missing id, or an id of "0", means no day has been opened yet.
			if(reqMap.get("id")==null||"0".equals(reqMap.get("id").toString())){
				resultMap.put("code", "1");
				resultMap.put("msg",new HashedMap() {{
					put("Storesarenotopenyet,nomanualdayclosingisrequired!", null);
				}});
				return resultMap;
			}
			//验证是否存在未结账单
			if(billlistDao.isHasnotPayBill()>0){
				resultMap.put("code", "1");
				resultMap.put("msg",new HashedMap() {{
					put("Thestorehasanunpaidbillanddoesnotallowmanualdailyaccountclose.", null);
				}});
				return resultMap;
			}
			//验证参数开关是否正确
			Periodschemetime periodschemetime = periodschemetimeDao.getOne();
			if(periodschemetime==null||StringUtils.isEmpty(periodschemetime.getHandtime())){
				resultMap.put("code", "1");
				resultMap.put("msg",new HashedMap() {{
					put("Manualdayclosingfailed.Pleasesetthedayclosingtimefirst!", null);
				}});
				return resultMap;
			}
			// Only dailytype 0 is refused as automatic closing; every other value, not just 1,
			// goes on to the manual checks.
			if(periodschemetime!=null&&periodschemetime.getDailytype()!=0){
				//验证未结班，作为保险判断
				if(billshiftDao.isnotcloseShiftnum(null)>0){
					//获取未结班信息
					List<Billshift> billshifts = billshiftDao.isnotcloseShiftinfos(null);
					resultMap.put("code", "2");
					String msg = "";
					// The message argument joins the shifts as epno-epname entries. If the list
					// comes back null or empty, the code is still "2" and msg keeps the success
					// text.
					if(billshifts!=null&&billshifts.size()>0){
						for(Billshift billshift:billshifts){
							msg = msg+billshift.getEpno()+"-"+billshift.getEpname();
							// No separator follows the last entry.
							if(billshift!=billshifts.get(billshifts.size()-1)){
								msg = msg+"、";
							}
						}
						// The copy is needed because the anonymous HashedMap initializer can only
						// capture an effectively final variable.
						String finalMsg = msg;
						resultMap.put("msg",new HashedMap() {{
							put("Notclosedshift:{0}", new Object[]{finalMsg});
						}});
					}
					return resultMap;
				}
				//验证是否当日已经结业了
				Dayoverdate dayOverDateById = daycarryoverDao.getDayOverDateById(Integer.parseInt(reqMap.get("id").toString()));
				if(dayOverDateById ==null){
					resultMap.put("code", "1");
					resultMap.put("msg",new HashedMap() {{
						put("Manualdayclosingfailed.Manualday-endrecorddoesnotexist!", null);
					}});
					return resultMap;
				}
				Dayoverdate maxDayOverDate = daycarryoverDao.getMaxDayOverDate();
				//如果没有初始化账日并且初始化账日状态等于1，说明结过业了，不能再结业
				if(maxDayOverDate==null&&dayOverDateById.getStatus()==1){
					resultMap.put("code", "1");
					resultMap.put("msg",new HashedMap() {{
						put("Accounthascloesdtoday,accounttobeclosedagainisnotallowed!", null);
					}});
					return resultMap;
				}
				//验证结业时间差
				Date date = new Date();
				Dayoverdate endBusiness = daycarryoverDao.getEndBusiness();
				//距上次结业时间不超过22小时，不允许结业
				if(endBusiness!=null&&date.getTime()-ymdHms.parse(endBusiness.getEndtime()).getTime()<=22*1000*60*60){
					resultMap.put("code", "1");
					resultMap.put("msg",new HashedMap() {{
						put("Nomorethan22hoursfromthelastday'sclosingdate!", null);
					}});
					return resultMap;
				}
				//仅做校验，不执行结业
				return resultMap;
			}else{
				resultMap.put("code", "1");
				resultMap.put("msg",new HashedMap() {{
					put("Thestorehasbeenchangedtoautomaticdailyclosing!", null);
				}});
				return resultMap;
			}
		}else{
			// Fetched as a bean so the call passes through the Spring proxy. Any code other than
			// "0" stops the close here.
			resultMap = applicationContext.getBean("carryOverDateServiceImpl",CarryOverDateService.class).logisticsdayend(reqMap);
			if(!"0".equals(resultMap.get("code").toString())){
				return resultMap;
			}
		}
		
		//调用结业（结业后需要数据上云）
		return applicationContext.getBean("carryOverDateServiceImpl",CarryOverDateService.class).endBusinessS(reqMap);
	}

	@Override
	@Transactional
	public Map<String, Object> logisticsdayend(Map<String, Object> reqMap) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// reqMap must carry epno, and it is read before any check.
		String epno = reqMap.get("epno").toString();
		//查询日结状态
		Configure configure = cacheService.getConfigure();
		//未开启物流对接
		if(configure==null||StringUtils.isEmpty(configure.getLogisticsisopen())||configure.getLogisticsisopen().equals("0")){
			//操作成功
			resultMap.put("code", "0");
			resultMap.put("msg",new HashedMap() {{
				put("Successfuloperation!", null);
			}});
			return resultMap;
		}
		//根据未结业账日
		String businessDate = getDate(2);
		//true上云
		if(configure.getButtmode().equals("1")){
			//验证当日是否结过业
			Logisticsdayend logisticsdayend = billChainValidateDao.getDayEndSuccess(businessDate);
			if(logisticsdayend!=null&&logisticsdayend.getIsok()==1){
				resultMap.put("code", "1");
				resultMap.put("msg",new HashedMap() {{
					put("Accounthascloesdtoday,accounttobeclosedagainisnotallowed!", null);
				}});
				return resultMap;
			}
			//结业数据
			Map<String, String> params = new HashMap();
			params = new HashMap<String, String>();
			if(cacheService.getOrganizations()!=null){
				params.put("ognid", String.valueOf(cacheService.getOrganizations().getOgnid()));
				params.put("day",businessDate);
				String totalPrice = "";
				String costPrice = "";
				String orderCount = "";
				new HashMap<String, Object>();
				// resultMap also serves as the query parameter map for billDao, so its date and
				// ognid keys stay in the returned map beside code and msg.
				resultMap.put("date", businessDate);
				resultMap.put("ognid", String.valueOf(cacheService.getOrganizations().getOgnid()));
				//获取营业额
				totalPrice = billDao.getConsumeByDate(resultMap);
				//获取成本额
				costPrice = billDao.getChainRealpricetotal(resultMap);
				//获取订单数
				orderCount = billDao.getOrderCountByDate(resultMap);
				params.put("billcount", orderCount);
				params.put("billamount", totalPrice);
				params.put("billcost", costPrice);
				logger.info("手动日结gateway地址："+PathUtil.getGatewayUrl()+"logistics/markDay.do");
				String dayresult = HttpUtils.post(PathUtil.getGatewayUrl()+"logistics/markDay.do", params);
				logger.info("手动日结gateway返回值："+dayresult);
				if(dayresult==null||dayresult.equals("")){
					resultMap.put("code", "1");
					resultMap.put("msg",new HashedMap() {{
						put("Thenetworkisweak,pleasetryagainortaketheautomaticdailyaccountclose", null);
					}});
					return resultMap;
				}
				JSONObject result = JSONObject.fromObject(dayresult);
				// Only a gateway reply code of 0 marks the day closed.
				if((Integer)result.get("code")==0){
					//更新日结信息
					Logisticsdayend dayend = new Logisticsdayend();
					dayend.setCreatedate(new Date());
					dayend.setIsok(1);
					dayend.setDate(businessDate);
					dayend.setEpno(epno);
					// The stored row marks businessDate closed, so a second call for the same date
					// is refused by the isok check above.
					billChainValidateDao.insertdayend(dayend);
					resultMap.put("code", "0");
					resultMap.put("msg",new HashedMap() {{
						put("Dailyclosedaccountsuccessfully", null);
					}});
					return resultMap;
				}else{
					resultMap.put("code", "1");
					resultMap.put("msg",new HashedMap() {{
						put("Thenetworkisweak,pleasetryagainortaketheautomaticdailyaccountclose", null);
					}});
					return resultMap;
				}
			}else{
				resultMap.put("code", "1");
				resultMap.put("msg",new HashedMap() {{
					put("Storedoesnotexist", null);
				}});
				return resultMap;
			}
		//false
		}else{
			//验证当日是否结过业
			Logisticsdayend logisticsdayend = billChainValidateDao.getDayEndSuccess(businessDate);
			if(logisticsdayend!=null&&logisticsdayend.getIsok()==1){
				resultMap.put("code", "1");
				resultMap.put("msg",new HashedMap() {{
					put("Accounthascloesdtoday,accounttobeclosedagainisnotallowed!", null);
				}});
				return resultMap;
			}
			//结业数据
			Map<String, String> params = new HashMap();
			params = new HashMap<>();
			if(cacheService.getOrganizations()!=null){
				params.put("ognid", String.valueOf(cacheService.getOrganizations().getOgnid()));
				String totalPrice = "";
				String costPrice = "";
				String orderCount = "";
				resultMap.put("date", businessDate);
				resultMap.put("ognid", String.valueOf(cacheService.getOrganizations().getOgnid()));
				//获取订单数
				orderCount = billDao.getOrderCountByDate(resultMap);
				params.put("day",businessDate);
				params.put("billcount", orderCount);
				params.put("billamount", "");
				params.put("billcost", "");
				String resultgateway = HttpUtils.post(PathUtil.getGatewayUrl()+"logistics/markDay.do", params);
				if(resultgateway==null||resultgateway.equals("")){
					resultMap.put("code", "1");
					resultMap.put("msg",new HashedMap() {{
						put("Thenetworkisweak,pleasetryagainortaketheautomaticdailyaccountclose", null);
					}});
					return resultMap;
				}
				JSONObject result = JSONObject.fromObject(resultgateway);
				if((Integer)result.get("code")==0){
					//更新日结信息
					Logisticsdayend dayend = new Logisticsdayend();
					dayend.setCreatedate(new Date());
					dayend.setIsok(1);
					dayend.setDate(businessDate);
					dayend.setEpno(epno);
					billChainValidateDao.insertdayend(dayend);
					resultMap.put("code", "0");
					resultMap.put("msg",new HashedMap() {{
						put("Dailyclosedaccountsuccessfully", null);
					}});
					return resultMap;
				}else{
					resultMap.put("code", "1");
					resultMap.put("msg",new HashedMap() {{
						put("Thenetworkisweak,pleasetryagainortaketheautomaticdailyaccountclose", null);
					}});
					return resultMap;
				}
			}else{
				resultMap.put("code", "1");
				resultMap.put("msg",new HashedMap() {{
					put("Storedoesnotexist", null);
				}});
				return resultMap;
			}
		}
	}
	@Override
	@Transactional
	public Map<String, Object> endBusinessS(Map<String, Object> reqMap) {
		SimpleDateFormat ymdHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Map<String, Object> resultMap = new HashMap<String, Object>();
		//操作成功
		resultMap.put("code", "0");
		resultMap.put("msg",new HashedMap() {{
			put("Successfuloperation!", null);
		}});
		//获取当前时间
		Date date = new Date();
		// epno must match a user, because getEpid is called on the result.
		Userinfo userinfo = userinfoDao.getByEpno(reqMap.get("epno").toString());
		reqMap.put("useepid", userinfo.getEpid());
		reqMap.put("endtime", ymdHms.format(date));
		// The upload that follows runs on its own thread, outside this method's transaction, and
		// the returned result does not wait for it.
		daycarryoverDao.endBusiness(reqMap);
		//结业后异步上报数据
		new Thread(()->{uploadDayOverDate(reqMap);}).start();
		//发布手动日结事件
		applicationContext.publishEvent(new BusinessDayEndEvent(this, false, reqMap));
		return resultMap;
	}

	/**
	 * reqMap is not read; each call runs the checkout upload with false.
	 */
	public void uploadDayOverDate(Map<String, Object> reqMap){
		//上报营业额
		dataToCloudService.uploadDataForCheckOut(false);
	}

	/**
	 * Start (yyyy-MM-dd HH:mm:ss) of the business day date. With manual closing (dailytype 1) it is
	 * the start recorded for that day. Otherwise the day starts at the day-end time: on the day
	 * before when the day-end value rolls to the next day (isday 0), else on date itself, the same
	 * rule by which getDateF assigns a time to a business day. Without a day-end setting, or when
	 * a value cannot be parsed, the day starts at 00:00:00.
	 */
	@Override
	public String getStartTime(String date) {
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
		Periodschemetime periodschemetime = periodschemetimeDao.getOne();
		//手动结业取该账日的开始时间
		if(periodschemetime!=null&&periodschemetime.getDailytype()==1){
			Dayoverdate dayoverdate = daycarryoverDao.getByPaydate(date);
			// A missing record or an empty starttime falls through to the clock rule below.
			if(dayoverdate!=null&&!StringUtils.isEmpty(dayoverdate.getStarttime())){
				return dayoverdate.getStarttime();
			}
		}
		List<Daycarryover> daycarryovers = daycarryoverDao.getByOrg();
		// An empty list is handled here directly, whereas in getDateF it goes through the
		// exception path.
		if(daycarryovers==null||daycarryovers.size()==0){
			logger.info("门店未设置日结转时间：");
			return date+" 00:00:00";
		}
		try{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(ymd.parse(date));
			//时间值为次日时，账日从前一天的日结时间开始
			if(daycarryovers.get(0).getIsday()==0){
				calendar.add(Calendar.DAY_OF_MONTH, -1);
			}
			// Example: for date D with isday 0 and dayvalue 04:00 the result is the day before D
			// at 04:00:00. With any other isday it is D at 04:00:00.
			return ymd.format(calendar.getTime())+" "+hms.format(hm.parse(daycarryovers.get(0).getDayvalue()));
		}catch (Exception e) {
			return date+" 00:00:00";
		}
	}

	/**
	 * Records one call to an outside interface. type tells which retry sends it again: 1 day-end
	 * report (autoCallRetryDayEnd), 2 order-centre notice (autoToOrderCenter), 3 gateway day-end
	 * (autoToGateWayDayEnd). Calls stored with success false are the ones retried.
	 */
	@Override
	public void saveNetworkInterfaceCall(int type, String method, String params, String msg, boolean success, String url, String remark) {
		NetworkInterfaceCall networkInterfaceCall = new NetworkInterfaceCall();
		networkInterfaceCall.setType(type);
		networkInterfaceCall.setMethod(method);
		networkInterfaceCall.setParams(params);
		networkInterfaceCall.setMsg(msg);
		networkInterfaceCall.setSuccess(success ? 1 : 0);
		networkInterfaceCall.setUrl(url);
		networkInterfaceCall.setRemark(remark);
		networkInterfaceCall.setCreatetime(new Date());
		networkInterfaceCallDao.insert(networkInterfaceCall);
		logger.info("记录接口调用："+url+"，结果："+msg);
	}

	// 自动重试日结
	@Override
	public void autoCallRetryDayEnd() {
		// Day-end replies count as success on code "0".
		retryNetworkInterfaceCall(1, "0");
	}

	// 自动上报订单中心
	@Override
	public void autoToOrderCenter() {
		// Order-centre replies count as success on code "200".
		retryNetworkInterfaceCall(2, "200");
	}

	// 自动上报网关日结
	@Override
	public void autoToGateWayDayEnd() {
		retryNetworkInterfaceCall(3, "0");
	}

	/**
	 * Sends every failed call of the type again, in the order they were stored, with its method,
	 * url and params. A reply whose code is successCode marks the call successful; otherwise the
	 * new failure text (at most 100 characters) replaces msg and the call waits for the next retry.
	 */
	private void retryNetworkInterfaceCall(int type, String successCode) {
		List<NetworkInterfaceCall> calls = networkInterfaceCallDao.getFailCalls(type);
		if(calls==null||calls.size()==0){
			return;
		}
		for(NetworkInterfaceCall call:calls){
			// A method of "get", in any letter case, is sent as a GET with 30000 passed as the
			// timeout argument. Any other method is posted with the stored params.
			String result = "get".equalsIgnoreCase(call.getMethod()) ? HttpClientUtils.toGet(call.getUrl(), 30000) : HttpClientUtils.toHttpPost(call.getUrl(), call.getParams());
			logger.info("重试接口调用："+call.getUrl()+"，参数："+call.getParams()+"，返回："+result);
			String msg;
			if(result==null||result.equals("")){
				msg = "接口无返回";
			}else{
				msg = result;
				try{
					JSONObject json = JSONObject.fromObject(result);
					// The code is compared as text, so a numeric 0 and the string "0" both match
					// successCode.
					if(json.get("code")!=null&&successCode.equals(json.get("code").toString())){
						call.setSuccess(1);
						msg = "重试成功";
					}
				}catch (Exception e) {
					// A reply that is not JSON stays a failure and keeps its text as msg.
					logger.info("重试接口返回值不是JSON："+result);
				}
			}
			// Example: a 250-character reply is stored as its first 100 characters.
			call.setMsg(msg.length()>100 ? msg.substring(0, 100) : msg);
			// Every call is written back, whether the retry succeeded or not.
			networkInterfaceCallDao.update(call);
		}
	}
}
