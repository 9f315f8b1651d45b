/*
 * Works out which discount schemes and marketing programs can be offered for a table and guest at
 * a given moment. reqExtract turns a request into a query map built from the cached organization,
 * the operator's power group grade, the table's rtid, the guest fields and a fixed platetype.
 * getDiscountScheme runs the ordinary, member and program queries and translates names when
 * multilingual mode is on. It then passes the rows through setDiscountschemes and
 * setMarketingProgram, which keep only rows whose date range, time-of-day window and weekday or
 * month-day match, and turn them into ActivityList entries. Results go back as maps with code "0",
 * a msg map and a list.
 */
package com.norsavan.impl;

import com.norsavan.bean.ActivityList;
import com.norsavan.bean.DiscountSchemeReq;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.PowergroupDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Organizations;
import com.norsavan.model.Powergroup;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.DiscountschemeService;
import com.norsavan.service.LanguageDicService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DiscountschemeServiceImpl implements DiscountschemeService {
	Logger log = LoggerFactory.getLogger(DiscountschemeServiceImpl.class);

	@Autowired
	private MarketingprogramDao marketingprogramDao;

	@Autowired
	private DiscountschemeDao discountschemeDao;

	@Autowired
	private TableDao tableDao;
	
	@Autowired
	private PowergroupDao powergroupDao;

	@Autowired
	private UserinfoDao userinfoDao;

	@Resource(name="billPriceServiceImpl")
	BillPriceService billPriceService;
	
	@Autowired
	private CacheService cacheService;
	
	@Autowired
	private LanguageDicService languageDicService; 
	
	/**
	 * Returns every scheme with names translated but without any date or time filtering.
	 */
	public Map<String, Object> getDiscountScheme() {
		Map<String, Object> resultMap = new HashMap<>();
		List<Discountscheme> list = discountschemeDao.getAll();
		dsNameTranslate(list);
		resultMap.put("list",list);
		resultMap.put("code","0");
		resultMap.put("msg",new HashedMap(){{put("Successfuloperation!",null);}});
		return resultMap;
	}

	@Override
	public Map<String, Object> getMarketingProgramList(DiscountSchemeReq model) {
		Map<String, Object> resultMap = new HashMap<>();
		List<Marketingprogram> list = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		reqExtract(model, map);
		list = marketingprogramDao.getMarketingProgram(map);
		proNameTranslate(list);
		resultMap.put("code", "0");
		// This response's msg map uses the key "0" rather than the success text the other methods
		// use.
		resultMap.put("msg", new HashedMap(){{put("0",null);}});
		resultMap.put("list",list);
		return resultMap;
	}

	private void reqExtract(DiscountSchemeReq model, Map<String, Object> map) {
		Organizations organizations = cacheService.getOrganizations();
		// The operator is looked up by epno, then the power group by that user's epid, and the
		// table by tableno; each lookup result is dereferenced directly, so the user, power group
		// and table must all exist.
		Powergroup powergroup = powergroupDao.getByEpid(userinfoDao.getByEpno(model.getEpno()).getEpid());
		map.put("ognid", organizations.getOgnid());
		map.put("guestflag",model.getGuestflag());
		map.put("guestno",model.getGuestno());
		map.put("rtid",tableDao.getByTableno(model.getTableno()).getRtid());
		map.put("grade",powergroup.getGrade());
		map.put("platetype",2);
	}

	@Override
	public Map<String, Object> getDiscountScheme(DiscountSchemeReq discountSchemeReq) {
		Map<String, Object> resultMap = new HashMap<>();
		List<ActivityList> resultList = new ArrayList<>();
		List<Discountscheme> discountschemes = new ArrayList<>();
		List<Discountscheme> member_discounts = new ArrayList<>();
		List<Marketingprogram> marketingprograms = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		reqExtract(discountSchemeReq,map);
		// Member-only schemes are appended after the ordinary ones, and all schemes precede
		// programs in the final list.
		discountschemes = discountschemeDao.getDiscountScheme(map);
		member_discounts = discountschemeDao.getMemberDiscountScheme(map);
		if (member_discounts.size() > 0) {
			discountschemes.addAll(member_discounts);
		}
		marketingprograms = marketingprogramDao.getMarketingProgram(map);
		// When both queries are empty the method returns early with an empty list, skipping
		// translation and filtering.
		if ((discountschemes == null || discountschemes.size() == 0) && (marketingprograms == null || marketingprograms.size() == 0)) {
			resultMap.put("code","0");
			resultMap.put("msg",new HashedMap(){{put("Successfuloperation!",null);}});
			resultMap.put("list",resultList);
			return resultMap;
		}
		// Names are translated before filtering, so the ActivityList entries carry the translated
		// names.
		dsNameTranslate(discountschemes);
		proNameTranslate(marketingprograms);
		resultList.addAll(setDiscountschemes(discountschemes));
		resultList.addAll(setMarketingProgram(marketingprograms));
		resultMap.put("code","0");
		resultMap.put("msg",new HashedMap(){{put("Successfuloperation!",null);}});
		resultMap.put("list",resultList);
		return resultMap;
	}

	@Override
	public List<ActivityList> setDiscountschemes(List<Discountscheme> discountschemes) {
		// Filters against the current moment; the overload below takes an explicit time such as a
		// table's opening time.
		return setDiscountschemes(new Date(), discountschemes);
	}

	/**
	 * 按指定时间(如开台时间)筛选可参与的折扣方案
	 */
	@Override
	public List<ActivityList> setDiscountschemes(Date datetime, List<Discountscheme> discountschemes) {
		List<ActivityList> resultList = new ArrayList<>();
		Calendar c = Calendar.getInstance();
		c.setTime(datetime);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		int week =0;
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm");
		for (Discountscheme discountscheme : discountschemes) {
			int activityType = 0;
			//折扣类型为3时活动类型为3，否则为1
			if (discountscheme.getDstype() == 3) {
				activityType = 3;
			}else {
				activityType = 1;
			}
			try {
				//判断是否在可参与活动时间
				if (discountscheme.getValidityperiodflag() == 1) {
					if (datetime.before(sf.parse(discountscheme.getValidityperiod()))) {
						continue;
					}
				}else {
					// Only ParseException is caught here, so a period without "--" throws a
					// StringIndexOutOfBoundsException out of the method instead of dropping just
					// this scheme.
					Date start = sf.parse(discountscheme.getValidityperiod().substring(0, discountscheme.getValidityperiod().indexOf("--")));
					Date end = sf.parse(discountscheme.getValidityperiod().substring(discountscheme.getValidityperiod().indexOf("--") + 2));
					if (sdf.parse(sdf.format(datetime)).before(start) || sdf.parse(sdf.format(datetime)).after(end)) {
						continue;
					}
				}
			} catch (ParseException e) {
				// An unparsable period prints the trace and drops the scheme.
				e.printStackTrace();
				continue;
			}
			//判断当前时段是否可参与活动
			if(discountscheme.getApplytimes()!=null&&!discountscheme.getApplytimes().equals("")) {
				try {
					Date now = sf1.parse(sf1.format(datetime));
					if(now.after(sf1.parse(discountscheme.getApplytimes().substring(discountscheme.getApplytimes().indexOf("-")+1)))||
							now.before(sf1.parse(discountscheme.getApplytimes().substring(0, discountscheme.getApplytimes().indexOf("-"))))) {
						continue;
					}
				} catch (Exception e) {
					continue;
				}
			}
			//判断是否今天可参与活动
			if (discountscheme.getDsdatetype()==1) {//周
				String dsdate = discountscheme.getDsdate();
				String[] parts = dsdate.split(",");
				for(String part:parts) {
					// Calendar counts Sunday as 1 and Monday as 2, so Sunday maps to 7 and other
					// days to dayOfWeek minus 1; a dsdate of "1,7" therefore matches Monday and
					// Sunday.
					if (dayOfWeek== 1) {
						week = 7;
					}else {
						week=dayOfWeek-1;
					}
					// Each matching part adds an entry, so a day listed twice yields the scheme
					// twice, and a part that is not an integer throws NumberFormatException out of
					// the method.
					if(week == Integer.valueOf(part)) {
						ActivityList activityList = ActivityList(activityType,discountscheme,null);
						resultList.add(activityList);
					}
				}
			} else if (discountscheme.getDsdatetype()==2) {//月
				String dsdate = discountscheme.getDsdate();
				String[] parts = dsdate.split(",");
				for(String part:parts) {
					// For the month rule each part is a day of the month, so "1,15" matches the
					// first and fifteenth.
					if(dayOfMonth == Integer.valueOf(part)) {
						ActivityList activityList = ActivityList(activityType,discountscheme,null);
						resultList.add(activityList);
					}
				}
			} else {
				ActivityList activityList = ActivityList(activityType,discountscheme,null);
				resultList.add(activityList);
			}
		}
		return resultList;
	}

	@Override
	public List<ActivityList> setMarketingProgram(List<Marketingprogram> marketingprograms) {
		return setMarketingProgram(new Date(), marketingprograms);
	}

	/**
	 * 按指定时间(如开台时间)筛选可参与的营销方案
	 */
	@Override
	public List<ActivityList> setMarketingProgram(Date datetime, List<Marketingprogram> marketingprograms) {
		List<ActivityList> resultList = new ArrayList<>();
		Calendar c = Calendar.getInstance();
		c.setTime(datetime);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		int week =0;
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm");
		for (Marketingprogram marketingprogram : marketingprograms) {
			//活动类型：2.营销方案
			try {
				//判断是否在可参与活动时间
				Date start = sf.parse(marketingprogram.getValidtime().substring(0, marketingprogram.getValidtime().indexOf("--")));
				Date end = sf.parse(marketingprogram.getValidtime().substring(marketingprogram.getValidtime().indexOf("--") + 2));
				if (sdf.parse(sdf.format(datetime)).before(start) || sdf.parse(sdf.format(datetime)).after(end)) {
					continue;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				continue;
			}
			//判断当前时段是否可参与活动
			if(marketingprogram.getApplytimes()!=null&&!marketingprogram.getApplytimes().equals("")) {
				try {
					Date now = sf1.parse(sf1.format(datetime));
					// Unlike schemes, program applytimes separate the two times with "--", so
					// "11:00--14:00" is split at the double dash and the end part starts two
					// characters after it.
					if(now.after(sf1.parse(marketingprogram.getApplytimes().substring(marketingprogram.getApplytimes().indexOf("--")+2)))||
							now.before(sf1.parse(marketingprogram.getApplytimes().substring(0, marketingprogram.getApplytimes().indexOf("--"))))) {
						continue;
					}
				} catch (Exception e) {
					continue;
				}
			}
			//判断是否今天可参与活动
			if(marketingprogram.getTimeflag() == 1) {//周
				String applytime = marketingprogram.getApplytime();
				String[] parts = applytime.split(",");
				for(String part:parts) {
					if (dayOfWeek==1) {
						week = 7;
					}else {
						week=dayOfWeek-1;
					}
					if(week == Integer.valueOf(part)) {
						ActivityList activityList = ActivityList(2,null,marketingprogram);
						resultList.add(activityList);
					}
				}
			} else if(marketingprogram.getTimeflag() == 2) {//月
				String applytime = marketingprogram.getApplytime();
				String[] parts = applytime.split(",");
				for(String part:parts) {
					if(dayOfMonth == Integer.valueOf(part)) {
						ActivityList activityList = ActivityList(2,null,marketingprogram);
						resultList.add(activityList);
					}
				}
			}else {
				ActivityList activityList = ActivityList(2,null,marketingprogram);
				resultList.add(activityList);
			}
		}
		return resultList;
	}

	/**
	 * Type 2 reads only the program, so the scheme argument may be null, and sets grade 0 and the
	 * program's fullamount. Every other type reads only the scheme, fixes fullamount at 0.0 and
	 * also copies the member, discount-type and benefit flags that program entries never set.
	 */
	private ActivityList ActivityList(int type,Discountscheme discountscheme,Marketingprogram marketingprogram) {
		ActivityList activityList = new ActivityList();
		if (type == 2) {
			activityList.setActivityId(marketingprogram.getProgramid());
			activityList.setActivityName(marketingprogram.getProgramname());
			activityList.setActivityType(type);
			activityList.setActivityGrade(0);
			activityList.setDjqFlag(marketingprogram.getDjqflag());
			activityList.setZdydjqFlag(marketingprogram.getZdydjqflag());
			activityList.setTgqFlag(marketingprogram.getTgqflag());
			activityList.setCpqFlag(marketingprogram.getCpqflag());
			activityList.setFullamount(marketingprogram.getFullamount());
		}else {
			activityList.setActivityId(discountscheme.getDsid());
			activityList.setActivityName(discountscheme.getDsname());
			activityList.setActivityType(type);
			activityList.setActivityGrade(discountscheme.getGrade());
			activityList.setDnFlag(discountscheme.getDnflag());
			activityList.setDjqFlag(discountscheme.getDjqflag());
			activityList.setZdydjqFlag(discountscheme.getZdydjqflag());
			activityList.setTgqFlag(discountscheme.getTgqflag());
			activityList.setCpqFlag(discountscheme.getCpqflag());
			activityList.setUsememberflag(discountscheme.getUsememberflag());
			activityList.setUsediscounttypeflag(discountscheme.getUsediscounttypeflag());
			activityList.setUsebenefitflag(discountscheme.getUsebenefitflag());
			activityList.setFullamount(0.0);
		}
		return activityList;
	}
	
	private void dsNameTranslate(List<Discountscheme> list) {
		// Names are replaced in place on the passed entities, looked up by table name and id with
		// the current name passed in, and only when the cached configuration has multilingual set
		// to 1.
		if(cacheService.getConfigure().getMultilingual() == 1) {
			list.forEach(i->i.setDsname(languageDicService.baseDataTranslate("discountscheme", i.getDsid(), i.getDsname())));
		}
	}
	
	private void proNameTranslate(List<Marketingprogram> list) {
		if(cacheService.getConfigure().getMultilingual() == 1) {
			list.forEach(i->i.setProgramname(languageDicService.baseDataTranslate("marketingprogram", i.getProgramid(), i.getProgramname())));
		}
	}

	
}
