/*
 * Drives the kitchen display flow for one bill detail line: starting cooking, finishing cooking
 * and clearing a cook record. Each method takes a request map and resolves staff numbers to
 * employee ids through UserinfoDao. The start and end methods also resolve the detail id to its
 * ognid and billid, trying BilldetailedlistDao before BilldetailedDao. All resolved values are
 * added back into that same map, which is then the parameter for every BilldetailedkdsDao call. A
 * kds lookup decides between update and insert, or whether a clear may run. Each method returns a
 * map with code "0" or "1" and a msg map keyed by message text.
 */
package com.norsavan.impl;

import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedkdsDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedkds;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BilldetailedkdsService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BilldetailedkdsServiceImpl implements BilldetailedkdsService {
	/**
	 * Used only by endCookDishes, to log the exceptions it catches.
	 */
	Logger logger = LoggerFactory.getLogger(BilldetailedkdsServiceImpl.class);
	@Autowired
	private BilldetailedkdsDao billdetailedkdsDao;
	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired
	private BilldetailedDao billdetailedDao;
	@Autowired
	private BilldetailedlistDao billdetailedlistDao;

	/**
	 * 开始烹饪
	 */
	@Transactional
	@Override
	public Map<String, Object> startCookDishes(Map<String, Object> reqMap) {
		// The request map is modified in place: gamerstart, gamerid, ognid and billid are added
		// for the DAO statements to read. billdetailedid must be present and numeric for the parse
		// below to succeed.
		Map<String, Object> resultMap=new HashMap<>();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // The start time is stamped into reqMap before any check, so it is there even on the error
	    // returns.
	    reqMap.put("gamerstart", sdf.format(new Date()));
		//配菜员
		if(reqMap.get("gamerno")!=null && !"".equals(reqMap.get("gamerno").toString())) {
			Userinfo gamer=userinfoDao.getByEpno(reqMap.get("gamerno").toString());
			if(gamer==null) {
				resultMap.put("code", "1");
				// msg maps the message text to its format arguments, null here because the text
				// has no placeholder; the anonymous HashedMap subclass fills itself in its
				// initializer block.
				resultMap.put("msg", new HashedMap(){{put("Thegarnishattandentdoesnotexistortheuserstatusisincorrect!", null);}});
				return resultMap;
			}else {
				reqMap.put("gamerid", gamer.getEpid());
			}
		}
		int billdetailedid=Integer.parseInt(reqMap.get("billdetailedid").toString());
		//id是否为加菜订单
		Billdetailedlist bdl=billdetailedlistDao.get(billdetailedid);
		// The id is first matched against Billdetailedlist rows and only then against Billdetailed
		// rows. ognid and billid come from whichever row is found, and an id found in neither
		// returns code 1.
		if(bdl==null) {
			//不是加入订单，可能是本单订单id，检查是否存在
			Billdetailed bd=billdetailedDao.get(billdetailedid);
			if(bd==null) {
				resultMap.put("code", "1");
				resultMap.put("msg", new HashedMap(){{put("Thebilldetailsdonotexistandthemenucannotbeprocessed!", null);}});
				return resultMap;
			}else {
				reqMap.put("ognid", bd.getOgnid());
				reqMap.put("billid", bd.getBillid());
			}
		}else {
			reqMap.put("ognid", bdl.getOgnid());
			reqMap.put("billid", bdl.getBillid());
		}
		//判断是否已存在开始烹饪订单，存在则update，否则insert
		List<Billdetailedkds> kdslist=billdetailedkdsDao.getByBilldetailedidAndOrder(reqMap);
		// The kds lookup gets the whole enriched map. A non-empty result takes the update path,
		// while null or empty inserts, so a repeated start call updates rather than inserts.
		if(kdslist!=null && kdslist.size()!=0) {
			billdetailedkdsDao.startCookDishesUpdate(reqMap);
		}else{
			billdetailedkdsDao.startCookDishesInsert(reqMap);
		}
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
		return resultMap;
	}
	/**
	 * The body sits in a try, so any exception is logged and turned into code 1 with a generic
	 * message instead of propagating; this covers a missing or malformed billdetailedid or
	 * cooktime. Unlike startCookDishes, the detail id is resolved before the staff numbers. There
	 * are four staff numbers: gamer, first cook, second cook and runner. Each is skipped when
	 * blank and fails with code 1 when unknown.
	 */
	@Transactional
	@Override
	public Map<String, Object> endCookDishes(Map<String, Object> reqMap) {
		Map<String, Object> resultMap=new HashMap<>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1=new SimpleDateFormat("HH:mm:ss");
		try {
			int billdetailedid=Integer.parseInt(reqMap.get("billdetailedid").toString());
			//id是否为加菜订单
			Billdetailedlist bdl=billdetailedlistDao.get(billdetailedid);
			if(bdl==null) {
				//不是加入订单，可能是本单订单id,检查是否存在
				Billdetailed bd=billdetailedDao.get(billdetailedid);
				if(bd==null) {
					resultMap.put("code", "1");
					resultMap.put("msg", new HashedMap(){{put("Thebilldetailsdonotexistandthedishcannotbefinished!", null);}});
					return resultMap;
				}else {
					reqMap.put("ognid", bd.getOgnid());
					reqMap.put("billid", bd.getBillid());
				}
			}else {
				reqMap.put("ognid", bdl.getOgnid());
				reqMap.put("billid", bdl.getBillid());
			}
			//配菜员
			if(reqMap.get("gamerno")!=null && !"".equals(reqMap.get("gamerno").toString())) {
				Userinfo gamer=userinfoDao.getByEpno(reqMap.get("gamerno").toString());
				if(gamer==null) {
					resultMap.put("code", "1");
					// Here the msg value is a one-element array holding the rejected number, which
					// fills the {0} placeholder in the message text.
					resultMap.put("msg", new HashedMap(){{put("Theclerk[{0}]informationdoesnotexistortheuserstatusisincorrect!", new Object[]{reqMap.get("gamerno")});}});
					return resultMap;
				}else {
					reqMap.put("gamerid", gamer.getEpid());
				}
			}
			//第一厨师
			if(reqMap.get("cookfirstno")!=null && !"".equals(reqMap.get("cookfirstno").toString())) {
				Userinfo cookfirst=userinfoDao.getByEpno(reqMap.get("cookfirstno").toString());
				if(cookfirst==null) {
					resultMap.put("code", "1");
					resultMap.put("msg", new HashedMap(){{put("Chef[{0}]informationdoesnotexistoruserstatusisincorrect!", new Object[]{reqMap.get("cookfirstno")});}});
					return resultMap;
				}else {
					reqMap.put("cookfirstid", cookfirst.getEpid());
				}
			}
			//第二厨师
			if(reqMap.get("cooksecondno")!=null && !"".equals(reqMap.get("cooksecondno").toString())) {
				Userinfo cooksecond=userinfoDao.getByEpno(reqMap.get("cooksecondno").toString());
				if(cooksecond==null) {
					resultMap.put("code", "1");
					resultMap.put("msg", new HashedMap(){{put("Chef[{0}]informationdoesnotexistoruserstatusisincorrect!", new Object[]{reqMap.get("cooksecondno")});}});
					return resultMap;
				}else {
					reqMap.put("cooksecondid", cooksecond.getEpid());
				}
			}
			//送菜员
			if(reqMap.get("runnerno")!=null && !"".equals(reqMap.get("runnerno").toString())) {
				Userinfo runner=userinfoDao.getByEpno(reqMap.get("runnerno").toString());
				if(runner==null) {
					resultMap.put("code", "1");
					resultMap.put("msg", new HashedMap(){{put("Deliveryattandent[{0}]messagedoesnotexistortheuserstatusisincorrect!", new Object[]{reqMap.get("runnerno")});}});
					return resultMap;
				}else {
					reqMap.put("runnerid", runner.getEpid());
				}
			}
			Date date = new Date();
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(date);
	        // cooktime is an elapsed HH:mm:ss duration. Parsing it and formatting it back with the
	        // same pattern gives two-digit fields, so the substrings at 0-2, 3-5 and 6-8 are
	        // hours, minutes and seconds.
	        String cooktime=sdf1.format(sdf1.parse(reqMap.get("cooktime").toString()));//转时间
	        // Subtracting the duration from now gives the cook start. For example, cooktime
	        // 00:12:30 at 10:00:00 yields cookstart 09:47:30, and kdsrunnerstart is 10:00:00.
	        cal.add(Calendar.HOUR, -Integer.parseInt(cooktime.substring(0,2)));
	        cal.add(Calendar.MINUTE, -Integer.parseInt(cooktime.substring(3,5)));
	        cal.add(Calendar.SECOND, -Integer.parseInt(cooktime.substring(6,8)));
	        // The reformatted cooktime replaces the caller's value, so the stored text always
	        // follows the HH:mm:ss layout.
	        reqMap.put("cooktime", cooktime);
			reqMap.put("cookstart", sdf.format(cal.getTime()));
			reqMap.put("kdsrunnerstart", sdf.format(date));
	        //判断是否已存在开始烹饪订单，存在则update，否则insert
			List<Billdetailedkds> kdslist=billdetailedkdsDao.getByBilldetailedidAndOrder(reqMap);
			// Same update-or-insert choice as at start, but through the end statements, which
			// receive the resolved staff ids and computed times.
			if(kdslist!=null && kdslist.size()!=0) {
				billdetailedkdsDao.endCookDishesUpdate(reqMap);
			}else{
				billdetailedkdsDao.endCookDishesInsert(reqMap);
			}
		}catch (Exception e) {
			logger.info(e.getMessage(),e);
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("Operationfailed,systemabnormal", null);}});
			return resultMap;
		}
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
		return resultMap;
	}
	@Transactional
	@Override
	public Map<String, Object> cleanCookDishes(Map<String, Object> reqMap) {
		// Only the cook number is resolved here, into cookid. No detail id lookup is done, so the
		// kds query and the clear use whatever other keys the caller supplied.
		Map<String, Object> resultMap=new HashMap<>();
		//是否存在厨师信息
		if(reqMap.get("cookno")!=null && !"".equals(reqMap.get("cookno").toString())) {
			Userinfo cook=userinfoDao.getByEpno(reqMap.get("cookno").toString());
			if(cook==null) {
				resultMap.put("code", "1");
				resultMap.put("msg", new HashedMap(){{put("Chef[{0}]informationdoesnotexistoruserstatusisincorrect!", new Object[]{reqMap.get("cookno")});}});
				return resultMap;
			}else {
				reqMap.put("cookid", cook.getEpid());
			}
		}
		//查厨显烹饪表中的订单明细表id是否存在，存在则清除，不存在则返回错误
		List<Billdetailedkds> kdslist=billdetailedkdsDao.getByBilldetailedidAndOrder(reqMap);
		// The clear runs only when a kds row matches. Otherwise nothing is written and code 1 asks
		// the caller to check.
		if(kdslist!=null && kdslist.size()!=0) {
			billdetailedkdsDao.cleanCookDishes(reqMap);
			resultMap.put("code", "0");
			resultMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
		}else {
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("Nocookinginformation,pleaseconfirm!", null);}});
		}
		return resultMap;
	}

}
