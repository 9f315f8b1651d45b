/*
 * Pulls one store's master data from a cloud endpoint in eleven numbered batches (-1, then 0 to 9)
 * and writes it into the local database inside one transaction. syncDataToStore drives the run:
 * for each batch it calls getData, which asks for a fixed group of table names, parses the JSON
 * reply and drops empty entries, then hands each named list to a DAO call or a sync helper.
 * Helpers that rebuild a main table first delete that row's child rows, then either insert nested
 * lists directly or queue id pairs in the static relationMap through extractRelationData.
 * syncRelationShip writes those queued pairs after every batch is done. Foreign keys are switched
 * off for the run and switched back on in finally, and the organisation's stored timestamp moves
 * forward only when the whole run succeeds.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.CompareDbDao;
import com.norsavan.dao.DaycarryoverDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.SyncDataToStoreDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.inte.kds_pz.service.IKdsService;
import com.norsavan.model.Dayoverdate;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.JudgeKdsSwitchService;
import com.norsavan.service.SyncDataToStoreService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import main.LicenseUtil;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Spring service bean whose collaborators are injected by field; all per-run state except
 * relationMap lives in local variables of syncDataToStore.
 */
@Service
public class SyncDataToStoreServiceImpl implements SyncDataToStoreService {

	/**
	 * Relation table name mapped to the accumulated list of row maps waiting to be inserted. Being
	 * static, it is one map shared by every call on any instance. syncDataToStore resets it before
	 * batch 0 and again after syncRelationShip has written it.
	 */
	private static Map<String, Object> relationMap = new HashMap<String, Object>();
	private static final Logger logger = LoggerFactory.getLogger(SyncDataToStoreServiceImpl.class);

	@Autowired private CacheService cacheService;
	@Autowired private SyncDataToStoreDao syncDataToStoreDao;
	@Autowired private OrganizationsDao organizationsDao;
	@Autowired private TableDao tableDao;
	@Autowired private CompareDbDao compareDbDao;
	@Autowired private IKdsService iKdsService;
	@Autowired private DaycarryoverDao daycarryoverDao;
	@Autowired private PrinterdeviceDao printerdeviceDao;
	@Autowired private UserinfoDao userinfoDao;
	@Autowired private JudgeKdsSwitchService judgeKdsSwitchService;

	//获取数据
	public Map<String, Object> getData(int datatype, String ognstr, String timestampstr, String weburl, Long timestamp){
		// Builds the request for one batch, calls the cloud, and returns a map with code "0" plus
		// the cleaned data under "map", or code "1" with a message; syncDataToStore stops on
		// anything other than code "0". parameterstr stays empty for a datatype outside -1 to 9,
		// and the query then carries no table list.
		String parameterstr = "";
		Map<String, Object> resMap =  new HashMap<String, Object>();
		ObjectMapper mapper = new ObjectMapper();
		Map<String, Object> map = new HashMap<String, Object>();

		// The brackets are URL-encoded ("[" becomes %5B, "]" becomes %5D) so the quoted names
		// travel as one bracketed list in the query string. If the charset lookup failed, both
		// would stay null and be concatenated as the text null.
		String left = null;
		String right = null;
		try {
			left = URLEncoder.encode("[", "utf8");
			right = URLEncoder.encode("]", "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// Each datatype names a fixed group of cloud tables, and syncDataToStore dispatches the
		// returned keys with a matching switch. For example, datatype 3 yields
		// parameter=%5B'dishes','table','holiday'%5D.
		switch (datatype)
		{
			case -1:
				parameterstr = "parameter="+left+"'configure'"+right+"";
				break;
			case 0:
				parameterstr = "parameter="+left+"'brand','organizations','carryover'"+right+"";
				break;
			case 1:
				parameterstr = "parameter="+left+"'area','reason','character','user','accountaccuracy','payment','periodschemetime',"
						+ "'daycarryover','businessloc','mealorderset','membergrade','privilege','parametersetting',"
						+ "'advertisingsettings'"+right+"";
				break;
			case 2:
				parameterstr = "parameter="+left+"'tabletype','menu','takeoutmenu','reportcategory','packcategory','unit','dishesremark',"
						+ "'practice','readingcard','usersetting','recommendcategory','computercategory'"+right+"";
				break;
			case 3:
				parameterstr = "parameter="+left+"'dishes','table','holiday'"+right+"";
				break;
			case 4:
				parameterstr = "parameter="+left+"'pack','costdepartment','printerinfotype'"+right+"";
				break;
			case 5:
				parameterstr = "parameter="+left+"'discountscheme','membermarketing',"
						+ "'threepartydiscount','specialprogram','buygiftsprogram','fullcut','printerinfobill','ognkds'"+right+"";
				break;
			case 6:
				parameterstr = "parameter="+left+"'printset'"+right+"";
				break;
			case 7:
				parameterstr = "parameter="+left+"'ognbasestationprebillloc'"
						+ ",'brandparameterset','maxid','shortcutkey','quickkeys','possn','orgganyingstore',"
						+ "'orgeinvoicestore','einvoice','printertemplate','license','property',"
						+ "'easyset'"+right+"";
				break;
			case 8:
				parameterstr = "parameter="+left+"'remarktype','electronicscale','crowd','mealmark','memberconsume',"
						+ "'beeper','mobilepayment','wxdcgzh'"+right+"";
				break;
			case 9:
				parameterstr = "parameter="+left+"'language','langdocname','shifttype','dayoverdate',"
						+ "'kdslicense'"+right+"";
				break;
		}


		try {
			logger.info("parameterstr======="+parameterstr);

			// weburl is used as a prefix, so it must end with a slash. Example:
			// base/chineseFoodData/getData.do?ognId=12&parameter=%5B...%5D&timestamp=0.
			String url = weburl+"chineseFoodData/getData.do?"+ognstr+"&"+parameterstr+"&"+timestampstr;

			logger.info("云端地址："+url);

			String result = HttpClientUtils.toGet(url,180000);
			// This branch sets code 1 and a timeout message but does not return; control falls
			// through to the parse below, whose outcome decides what is returned.
			if(Objects.equals(result,"") || Objects.equals(result,null)){
				logger.info("同步失败：访问云端同步接口超时！");
				resMap.put("code","1");
				// msg maps a message text to its format arguments, or to null when it has none;
				// each message set in this file has this one-entry shape.
				resMap.put("msg", new HashedMap(){{put("Synchronizationfailed:accesstothecloudsynchronizationinterfacetimedout!", null);}});
			}

			try{
				// map.getClass() is HashMap, so the reply is read into a plain HashMap of JSON
				// keys to parsed values (lists, maps, numbers, strings).
				map = (Map<String, Object>) mapper.readValue(result,map.getClass());
			} catch(Exception e){
				logger.info("同步失败，云端同步接口返回： "+result);
				logger.info("同步失败：云端同步接口出现问题！"+e.getMessage(),e);
				resMap.put("code","1");
				resMap.put("msg", new HashedMap(){{put("Synchronizationfailed:Thereisaproblemwiththecloudsyncinterface!", null);}});
				return resMap;
			}

			// resultType is compared as text, so both a JSON boolean true and the string "true"
			// pass. If the key is missing, toString throws, and the outer catch returns resMap
			// without code "0".
			if(!"true".equals(map.get("resultType").toString())){
				logger.info("同步失败："+map.get("result"));
				resMap.put("code","1");
				// A copy is needed because the anonymous HashedMap below can only capture an
				// effectively final variable, and map is reassigned by the parse above.
				Map<String, Object> finalMap = map;
				// The {0} placeholder is filled with the cloud's own result text, for example
				// Syncfailed:{0} with an error string.
				resMap.put("msg", new HashedMap(){{put("Syncfailed:{0}",new Object[]{finalMap.get("result").toString()});}});
				return resMap;
			}

			// The status fields are removed so that only table-name keys remain for the caller's
			// dispatch loop.
			map.remove("resultType");
			map.remove("result");

			// Only batch 0 keeps timeStamp; syncDataToStore reads it there and stores it as the
			// starting point of the next incremental sync.
			if(datatype != 0)
				map.remove("timeStamp");

			Map<String, Object> datamap =  new HashMap<String, Object>();

			// Null and empty-string values are dropped. An empty list is kept here and skipped
			// later by the caller's size check.
			for(String key : map.keySet()){
				if(!Objects.equals(map.get(key),null) && !Objects.equals(map.get(key),"")){
					datamap.put(key, map.get(key));
				}
			}

			// code is "0" even when nothing came back; only the message tells "no data" apart from
			// "success".
			resMap.put("map", datamap);
			resMap.put("code","0");

			if(datamap.size()==0){
				resMap.put("msg", new HashedMap(){{put("Nodatatosync!", null);}});
			}else{
				resMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
			}

			logger.info("---action-----云端返回同步数据正常！--------");

		} catch (Exception e) {
			// A failure here leaves code unset unless the timeout branch already set it, so the
			// caller's check for code "0" treats the batch as failed.
			logger.info("同步失败，程序错误："+e.getMessage(),e);
		} catch (Throwable e) {
		}

		return resMap;
	}

	//同步数据 后端部分
	@Transactional
	public Map<String, Object> syncDataToStore(Map<String, Object> reqMap) {
		// Runs the full pull. A missing cached organisation or a stored timestamp of 0 counts as a
		// first sync: ognid then comes from reqMap (it must be an Integer for the cast) and
		// timestamp 0 asks the cloud for everything. Some branches below also clear whole tables
		// only when timestamp is 0.
		Map<String, Object> resMap =  new HashMap<String, Object>();

		Organizations org1 = cacheService.getOrganizations();

		logger.info("--------同步开始--------");
		long timestamp = 0L;
		int ognid = 0;
		if(org1 == null || org1.getTimestamp() == 0){
			ognid = (int)reqMap.get("ognid");
			logger.info("--------第一次同步--------");
		}
		else{
			ognid = org1.getOgnid();
			timestamp = org1.getTimestamp();
		}
		String version = PathUtil.getApiVersion();
		String apiVersion = "";
		if(version != null && !"".equals(version)){
			String[] verarray = version.split("\\.");
			for(int i = 0;i<3;i++){
				apiVersion += verarray[i];
			}
		}

		Map<String, Object> map = new HashMap<String, Object>();

		String ognstr = "ognId="+ognid;
		String timestampstr = "timestamp="+timestamp;
		// webUrl is required; a missing key fails here, before the try, so no rollback marking
		// happens.
		String weburl = reqMap.get("webUrl").toString();
		String newtimestamp = "";

		try {

			Iterator iter = null;
			Map.Entry<String, List<Map<String, Object>>> entrylist =null;
			List<Map<String, Object>> list = null;

			// Batch -1 (configure) goes first so a version mismatch can stop the run before any
			// other data is written.
			resMap = getData(-1,ognstr,timestampstr,weburl,null);
			if(!"0".equals(resMap.get("code")))
				throw new RuntimeException();

			map = (Map<String, Object>) resMap.get("map");
			iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				entrylist = (Entry<String, List<Map<String, Object>>>) iter.next();
				// Each entry is removed from the map once taken, so the map shrinks as it is
				// consumed; nothing reads it afterwards.
				iter.remove();

				list = entrylist.getValue();
				if (list == null || list.size() == 0) {
					continue;
				}
				String strKey = entrylist.getKey().toString();
				switch (strKey)
				{
					case "configure":
						if(list != null )
						{
							for(Map<String, Object> configureMap : list)
							{
								// Refuses only when both versions are known and differ. Example:
								// apiVersion "231" with cloud version "230" returns code 1; a
								// cloud version of "0" or "" is accepted. This return happens
								// before configure is deleted or inserted.
								if (configureMap != null
										&& configureMap.get("version") != null
										&& !"".equals(apiVersion)
										&& !"0".equals(configureMap.get("version").toString())
										&& !"".equals(configureMap.get("version").toString())
										&& !apiVersion.equals(configureMap.get("version").toString()))
								{
									resMap.put("code","1");
									String finalApiVersion = apiVersion;
									resMap.put("msg", new HashedMap(){{put("ThestoreserverAPIprogramversion{0}isinconsistentwiththecloudWEBprogramversion{1},andsynchronizationisnotallowed！",new Object[]{finalApiVersion,configureMap.get("version")});}});
									logger.info("--------同步失败： " + resMap.get("msg"));
									return resMap;
								}
							}
						}
						// Configure is replaced wholesale: every row is deleted, then the whole
						// list is inserted.
						syncDataToStoreDao.deleteConfigure();
						syncDataToStoreDao.batchInsertConfigure(list);
						break;
				}
			}
			// Batch 0 is the only one whose reply keeps timeStamp; a missing timeStamp throws on
			// toString and fails the run.
			resMap = getData(0,ognstr,timestampstr,weburl,timestamp);

			if(!"0".equals(resMap.get("code")))
				throw new RuntimeException();

			map = (Map<String, Object>) resMap.get("map");
			newtimestamp = map.get("timeStamp").toString();
			map.remove("timeStamp");

			// Foreign keys stay off until the finally block, so child rows and relation rows can
			// be written before their parents no matter which order the HashMap iteration gives.
			syncDataToStoreDao.closeForeignkey();

			// Cleared so that relation pairs left from an earlier run are not inserted again.
			relationMap = new HashMap<String, Object>();

			iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Entry) iter.next();
				iter.remove();

				// In batch 0 each value is a single row map, not a list, hence the casts to Map
				// below. company, area and ogntype are accepted but ignored.
				if(Objects.equals(entry.getValue(),null) || Objects.equals(entry.getValue().toString(),""))
					continue;

				switch(entry.getKey().toString()){
					case "brand":
						syncDataToStoreDao.replaceBrand((Map<String, Object>)entry.getValue());
						break;
					case "company":
						break;
					case "organizations":
						syncDataToStoreDao.replaceOrganizations((Map<String, Object>)entry.getValue());
						break;
					case "carryover":
						syncDataToStoreDao.replaceMerchants((Map<String, Object>)entry.getValue());
						break;
					case "area":
						break;
					case "ogntype":
						break;
				}
			}

			resMap = getData(1,ognstr,timestampstr,weburl,null);

			if(!"0".equals(resMap.get("code")))
				throw new RuntimeException();

			map = (Map<String, Object>) resMap.get("map");

			iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				entrylist = (Entry<String, List<Map<String, Object>>>) iter.next();
				iter.remove();

				list = entrylist.getValue();
				if (list == null || list.size() == 0) {
					continue;
				}
				String strKey = entrylist.getKey().toString();
				switch(strKey)
				{
					case "area":
					case "reason":
						syncDictionary(list);
						break;
					case "character":
						syncPowergroup(list);
						break;
					case "user":
						syncUser(list);
						break;
					case "accountaccuracy":
						syncAccountaccuracy(list);
						break;
					case "payment":
						syncPayment(list);
						break;
					case "periodschemetime":
						syncPeriodschemetime(list);
						break;
					case "daycarryover":
						syncDaycarryover(list);
						break;
					case "businessloc":
						syncDataToStoreDao.replaceBusinessloc(list);
						break;
					case "mealorderset":
						syncMealorderset(list);
						break;
					case "membergrade":
						syncDataToStoreDao.replaceMembergrade(list);
						break;
					case "privilege":
						// On a first sync all privileges are deleted before the replace;
						// incremental syncs only replace. Top-level rows (pvpid 0) are written
						// before child rows, and the cast needs pvpid to be an Integer.
						if(timestamp == 0L)
							syncDataToStoreDao.deletePrivilege();

						List<Map<String, Object>> pvList = list.stream().filter(i -> (int)i.get("pvpid")==0).collect(Collectors.toList());
						if(pvList != null && pvList.size() > 0){
							syncDataToStoreDao.replacePrivilege(pvList);
						}

						List<Map<String, Object>> pvList1 = list.stream().filter(i -> (int)i.get("pvpid")!=0).collect(Collectors.toList());
						if(pvList1 != null && pvList1.size() > 0){
							syncDataToStoreDao.replacePrivilege(pvList1);
						}
						break;
					case "parametersetting":
						// Only the first row of the list is used for parametersetting and
						// advertisingsettings.
						syncDataToStoreDao.replaceParametersetting(list.get(0));
						break;
					case "advertisingsettings":
						syncDataToStoreDao.replaceAdvertisingsettings(list.get(0));
						break;

				}
			}

			resMap = getData(2,ognstr,timestampstr,weburl,null);

			if(!"0".equals(resMap.get("code")))
				throw new RuntimeException();

			map = (Map<String, Object>) resMap.get("map");

			iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				entrylist = (Entry<String, List<Map<String, Object>>>) iter.next();
				iter.remove();

				list = entrylist.getValue();
				if (list == null || list.size() == 0) {
					continue;
				}
				String strKey = entrylist.getKey().toString();
				switch(strKey)
				{
					case "tabletype":
						syncDataToStoreDao.replaceTabletype(list);
						break;
					case "takeoutmenu":
					case "menu":
						syncMenu(list);
						break;
					case "reportcategory":
					case "packcategory":
						syncReportcategory(list);
						break;
					case "unit":
					case "dishesremark":
						syncDictionary(list);
						break;
					case "practice":
						syncDataToStoreDao.replacePractice(list);
						break;
					case "readingcard":
						syncDataToStoreDao.replaceReadingcard(list);
						break;
					case "usersetting":
						syncDataToStoreDao.replaceUserSetting(list);
						break;
					case "recommendcategory":
						syncDataToStoreDao.replaceRecommendcategory(list);
						break;
					case "computercategory":
						syncDataToStoreDao.replaceComputercategory(list);
						break;
				}
			}

			resMap = getData(3,ognstr,timestampstr,weburl,null);

			if(!"0".equals(resMap.get("code")))
				throw new RuntimeException();

			map = (Map<String, Object>) resMap.get("map");

			iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				entrylist = (Entry<String, List<Map<String, Object>>>) iter.next();
				iter.remove();

				list = entrylist.getValue();
				if (list == null || list.size() == 0) {
					continue;
				}
				String strKey = entrylist.getKey().toString();
				switch(strKey)
				{
					case "dishes":
						syncDishes(list);
						break;
					case "table":
						// Rows whose tableid matches an existing local table are updated, and the
						// rest are inserted. Within each group, rows with fatherid 0 are written
						// before rows with a parent. The match scans all local tables once per
						// incoming row.
						List<Table> tabList = this.tableDao.getAllTables();
						List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
						List<Map<String, Object>> oldList = new ArrayList<Map<String, Object>>();
						for (Map<String, Object> tab : list) {
							List<Table> tList = tabList.stream().filter(t -> t.getTableid() == Integer.parseInt(tab.get("tableid").toString())).collect(Collectors.toList());
					    	if(tList == null || tList.size() == 0) {
					    		newList.add(tab);
					    	} else {
					    		oldList.add(tab);
					    	}
						}
						List<Map<String, Object>> tablelist = newList.stream().filter(m -> (int) m.get("fatherid")== 0).collect(Collectors.toList());
						if(tablelist != null && tablelist.size() > 0){
							syncDataToStoreDao.insertTable(tablelist);
						}
						List<Map<String, Object>> tablelist1 = newList.stream().filter(m -> (int) m.get("fatherid")!= 0).collect(Collectors.toList());
						if(tablelist1 != null && tablelist1.size() > 0){
							syncDataToStoreDao.insertTable(tablelist1);
						}
						List<Map<String, Object>> oldtablelist = oldList.stream().filter(m -> (int) m.get("fatherid")== 0).collect(Collectors.toList());
						if(oldtablelist != null && oldtablelist.size() > 0){
							syncDataToStoreDao.updateTable(oldtablelist);
						}
						List<Map<String, Object>> oldtablelist1 = oldList.stream().filter(m -> (int) m.get("fatherid")!= 0).collect(Collectors.toList());
						if(oldtablelist1 != null && oldtablelist1.size() > 0){
							syncDataToStoreDao.updateTable(oldtablelist1);
						}
						// tableMap is reused for every table below, its two keys overwritten on
						// each pass.
						Map<String, Object> tableMap = new HashMap<>();
						List<Table> tables = this.compareDbDao.getDeleteTableForBill();
						// This break leaves only the switch, so the loop goes on with the next key
						// of batch 3.
						if(tables == null || tables.size() == 0) {
							break;
						}
						for (Table table : tables) {
							tableMap.put("tableid", table.getTableid());
							tableMap.put("tableno", table.getTableno());
			    			// A count above zero means the new table row was changed. Only then
			    			// are the old table's status and the bills tied to it moved over.
			    			int count = this.compareDbDao.changeNewTableStatus(tableMap);
			    			if(count > 0) {
			    				this.compareDbDao.changeOldTableStatus(table.getTableid());
			    				this.compareDbDao.changeBillStatusForChangeTable(tableMap);
			    			}
						}
						break;
					case "holiday":
						syncHoliday(list);
						break;
				}
			}

			resMap = getData(4,ognstr,timestampstr,weburl,null);

			if(!"0".equals(resMap.get("code")))
				throw new RuntimeException();

			map = (Map<String, Object>) resMap.get("map");

			iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				entrylist = (Entry<String, List<Map<String, Object>>>) iter.next();
				iter.remove();

				list = entrylist.getValue();
				if (list == null || list.size() == 0) {
					continue;
				}
				String strKey = entrylist.getKey().toString();
				switch(strKey)
				{
					case "pack":
						// Pack rows use the same dish sync, so their cost, price, percentage,
						// practice and package detail children are rebuilt the same way.
						syncDishes(list);
						break;
					case "costdepartment":
						syncCostdepartment(list);
						break;
					case "printerinfotype":
						// On a first sync the table is emptied before the replace; incremental
						// syncs only replace the rows sent.
						if(timestamp == 0L)
							syncDataToStoreDao.deletePrinterinfotype();
						syncDataToStoreDao.replaceInsertPrinterinfotype(list);
						break;
				}
			}

			resMap = getData(5,ognstr,timestampstr,weburl,null);

			if(!"0".equals(resMap.get("code")))
				throw new RuntimeException();

			map = (Map<String, Object>) resMap.get("map");

			iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				entrylist = (Entry<String, List<Map<String, Object>>>) iter.next();
				iter.remove();

				list = entrylist.getValue();
				if (list == null || list.size() == 0) {
					continue;
				}
				String strKey = entrylist.getKey().toString();
				switch(strKey)
				{
					case "discountscheme":
					case "membermarketing":
					case "threepartydiscount":
						syncDiscountscheme(list);
						break;
					case "specialprogram":
					case "buygiftsprogram":
					case "fullcut":
						syncMarketingProgram(list);
						break;
					case "printerinfobill":
						if(timestamp == 0L)
							syncDataToStoreDao.deletePrinterinfobill();
						syncDataToStoreDao.replaceInsertPrinterinfobill(list);
						break;
					case "ognkds":
						syncOgnkds(list);
						break;
				}
			}

			resMap = getData(6,ognstr,timestampstr,weburl,null);

			if(!"0".equals(resMap.get("code")))
				throw new RuntimeException();

			map = (Map<String, Object>) resMap.get("map");

			iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				entrylist = (Entry<String, List<Map<String, Object>>>) iter.next();
				iter.remove();

				list = entrylist.getValue();
				if (list == null || list.size() == 0) {
					continue;
				}
				String strKey = entrylist.getKey().toString();
				switch(strKey)
				{
					case "printset":
						syncPrintDevice(list);
						break;
				}
			}

			resMap = getData(7,ognstr,timestampstr,weburl,null);

			if(!"0".equals(resMap.get("code")))
				throw new RuntimeException();

			map = (Map<String, Object>) resMap.get("map");

			iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				entrylist = (Entry<String, List<Map<String, Object>>>) iter.next();
				iter.remove();

				list = entrylist.getValue();
				if (list == null || list.size() == 0) {
					continue;
				}
				String strKey = entrylist.getKey().toString();
				switch(strKey)
				{
					// Every table in batch 7 except brandparameterset is replaced wholesale: all
					// rows are deleted, then the whole list is inserted.
					case "ognbasestationprebillloc":
						syncDataToStoreDao.deleteOgnbasestationprebillloc();
						syncDataToStoreDao.batchInsertOgnbasestationprebillloc(list);
						break;
					case "brandparameterset":
						syncDataToStoreDao.replaceBrandparameterset(list);
						break;
					case "maxid":
						syncDataToStoreDao.deleteIds();
						syncDataToStoreDao.batchInsertIds(list);
						break;
					case "shortcutkey":
						syncDataToStoreDao.deleteShortcutkey();
						syncDataToStoreDao.batchInsertShortcutkey(list);
						break;
					case "quickkeys":
						syncDataToStoreDao.deleteQuickkeys();
						syncDataToStoreDao.batchInsertQuickkeys(list);
						break;
					case "possn":
						syncDataToStoreDao.deletePossn();
						syncDataToStoreDao.batchInsertPossn(list);
						break;
					case "orgganyingstore":
						syncDataToStoreDao.deleteOrgganyingstore();
						syncDataToStoreDao.batchInsertOrgganyingstore(list);
						break;
					case "orgeinvoicestore":
						syncDataToStoreDao.deleteOrgeinvoicestore();
						syncDataToStoreDao.batchInsertOrgeinvoicestore(list);
						break;
					case "einvoice":
						syncDataToStoreDao.deleteEinvoice();
						syncDataToStoreDao.batchInsertEinvoice(list);
						break;
					case "printertemplate":
						syncDataToStoreDao.deletePrinterTemplate();
						syncDataToStoreDao.batchInsertPrinterTemplate(list);
						break;
					case "license":
						syncDataToStoreDao.deleteLicense();
						syncDataToStoreDao.batchInsertLicense(list);
						// After the database rows are written, the first row's license text is
						// also compared with the license file on disk and may overwrite it.
						updateLicense(list);
						break;
					case "property":
						syncDataToStoreDao.deleteProperty();
						syncDataToStoreDao.batchInsertProperty(list);
						break;
					case "easyset":
						syncDataToStoreDao.deleteEasyset();
						syncDataToStoreDao.batchInsertEasyset(list);
						break;
				}
			}

			resMap = getData(8,ognstr,timestampstr,weburl,null);

			if(!"0".equals(resMap.get("code")))
				throw new RuntimeException();

			map = (Map<String, Object>) resMap.get("map");

			iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				entrylist = (Entry<String, List<Map<String, Object>>>) iter.next();
				iter.remove();

				list = entrylist.getValue();
				if (list == null || list.size() == 0) {
					continue;
				}
				String strKey = entrylist.getKey().toString();
				switch(strKey)
				{
					case "remarktype":
						syncRemarktype(list);
						break;
					case "electronicscale":
						syncDataToStoreDao.replaceElectronicscale(list);
						break;
					case "crowd":
						syncDataToStoreDao.replaceCrowd(list);
						break;
					case "mealmark":
						mealmark(list);
						break;
					case "memberconsume":
						memberconsume(list);
						break;
					case "beeper":
						syncDataToStoreDao.replaceBeeper(list);
						break;
					case "mobilepayment":
						syncDataToStoreDao.replaceMobilePayment(list);
						break;
					case "wxdcgzh":
						// The table is emptied before the replace, so only the rows sent remain.
						syncDataToStoreDao.deleteWxdcgzh();
						syncDataToStoreDao.replaceWxdcgzh(list);
						break;
				}
			}

			resMap = getData(9,ognstr,timestampstr,weburl,null);

			if(!"0".equals(resMap.get("code")))
				throw new RuntimeException();

			map = (Map<String, Object>) resMap.get("map");

			iter = map.entrySet().iterator();

			// Set when language or langdocname data arrived non-empty, and returned to the caller
			// as languageFlag.
			boolean languageFlag = false;
			while (iter.hasNext()) {
				entrylist = (Entry<String, List<Map<String, Object>>>) iter.next();
				iter.remove();

				list = entrylist.getValue();
				if (list == null || list.size() == 0) {
					continue;
				}
				String strKey = entrylist.getKey().toString();
				switch(strKey)
				{
					case "language":
						languageFlag = true;
						for(Map<String, Object> languageMap :list)
						{
							// Only user-defined languages (isdefined other than "0") that carry an
							// apiFile JSON produce a properties file, named
							// pinzhi_<language>_<country>.properties in the i18n folder under the
							// classpath root.
							if(!"0".equals(languageMap.get("isdefined").toString())
							   && languageMap.get("apiFile") != null
							   && !"".equals(languageMap.get("apiFile").toString()))
							{
								Properties prop = new Properties();
								String filename = "pinzhi_" + languageMap.get("language") + "_" + languageMap.get("country") + ".properties";
								String apiFileStr = languageMap.get("apiFile").toString();
								String path = Utils.class.getResource("/").getPath();
								path = path.substring(0, path.length());
								File i18nDir = new File(path+"/i18n/");
								File file = new File(i18nDir, filename);
								// If the language or country values contain segments such as ..
								// that make the file resolve outside the i18n folder, that
								// language is logged and skipped.
								if (!file.getCanonicalFile().toPath().startsWith(i18nDir.getCanonicalFile().toPath()))
								{
									logger.info("语言文件名无效：" + filename);
									continue;
								}
								if (!file.exists())
								{
									file.createNewFile();
								}
								// apiFile is a JSON object of message key to text; each pair
								// becomes one property.
								Map<String, String> apiFileMap = (Map<String, String>)JSON.parse(apiFileStr);
								FileOutputStream oFile = new FileOutputStream(file, true);
								for(String key : apiFileMap.keySet())
								{
									prop.setProperty(key,apiFileMap.get(key));
								}
								prop.store(oFile, "New properties");
								oFile.close();
							}
						}
						syncDataToStoreDao.replaceLanguage(list);
						break;
					case "langdocname":
						languageFlag = true;
						syncDataToStoreDao.replaceLangdocname(list);
						break;
					case "shifttype":
						syncShifttype(list);
						break;
					case "dayoverdate":
						syncDayOverDate(list);
						break;
					case "kdslicense":
						syncKdsLicense(list);
						break;
				}
			}
			resMap.put("languageFlag", languageFlag);//判断是否是语言

			logger.info("--------主表数据同步完成！--------");

			// The relation pairs queued by the batch 1 and batch 2 helpers are inserted now, after
			// every per-id delete of those relation tables has run.
			syncRelationShip();
			relationMap = new HashMap<String, Object>();

			logger.info("--------关系表数据同步完成！--------");

			//更新组织文件最后同步的时间
			organizationsDao.updateTimestamp(ognid,Long.parseLong(newtimestamp));

		} catch (Exception e) {
			// The exception is caught and the method returns normally, so rollback has to be
			// marked explicitly; the @Transactional proxy alone would commit.
			logger.info("同步失败，系统异常："+e.getMessage(),e);
			//回滚事务
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			// A specific code "1" message from getData or the version check is kept; only a
			// missing or "0" code is replaced with the generic failure.
			if(resMap.get("code") == null || "0".equals(resMap.get("code").toString())){
				resMap.put("code","1");
				resMap.put("msg", new HashedMap(){{put("Synchronizationfailuresystemexception", null);}});
			}

			return resMap;
		} finally{
			// Runs on every exit from the try, including the early return on a version mismatch.
			syncDataToStoreDao.openForeignkey();
		}

		logger.info("--------同步结束，数据同步成功！--------");

		resMap.put("code","0");
		resMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});

		//同步kds数据
		syncPzKdsData();
		return resMap;
	}

	//每日结转时间
	public int syncDayOverDate(List<Map<String ,Object>> list) {
		// && binds tighter than ||, so a row is replaced when no local row exists, or when paydate
		// and starttime are unchanged and it is not the case that the incoming status is 0 while
		// the local status is 1. Example: same dates, local 1, incoming 0 is skipped; changed
		// dates are skipped too. With a local row present, paydate must not be null. Always
		// returns 1.
		for(Map<String, Object> map : list){
			Dayoverdate dayoverdate = this.daycarryoverDao.getDayOverDateById(Integer.parseInt(map.get("id").toString()));
			if(dayoverdate == null ||
			   (map.get("paydate").equals(dayoverdate.getPaydate()) &&
			    map.get("starttime").equals(dayoverdate.getStarttime())) &&
			   !(Integer.parseInt(map.get("status").toString()) == 0 && dayoverdate.getStatus() == 1)) {
				syncDataToStoreDao.replaceDayoverdate(map);
			}
		}
		return 1;

	}

	//同步kds授权
	public int syncKdsLicense(List<Map<String ,Object>> list) {
		// Replaces one KDS license row per element. Always returns 1.
		for(Map<String, Object> map : list){
			syncDataToStoreDao.replaceKdsLicense(map);
		}
		return 1;
	}

	//会员卡消费
	public int memberconsume(List<Map<String ,Object>> mapList) {
		// For each record, its rcid rows are deleted, the record is replaced, and its nested
		// memberconsumeRcids list is inserted when present and non-empty.
		mapList.stream().forEach((i) -> {
			syncDataToStoreDao.deleteMemberRcids(Integer.parseInt(i.get("memberconsumeid").toString()));
			syncDataToStoreDao.replaceMemberConsume(i);
			if(!Objects.equals(i.get("memberconsumeRcids"),null)){
				List<Map<String, Object>> list_ = (List<Map<String, Object>>)i.get("memberconsumeRcids");
				if(list_.size() > 0){
					syncDataToStoreDao.batchInsertMemberConsumeRcids(list_);
				}
			}
		});
		return 1;
	}

	//套餐/菜品
	public int mealmark(List<Map<String ,Object>> mapList) {

		//先同步菜品主表
		syncDataToStoreDao.replaceDishes(mapList);

		// Every row is first written to the dishes table. Then single dishes (packflag 0) and
		// after them packages (packflag 1) have their cost, price, percentage, practice, crowd
		// price and meal mark detail rows deleted and rebuilt from the nested lists. Rows with any
		// other packflag get only the main row.
		for(Map<String,Object> map : mapList.stream().filter( dishes -> Integer.parseInt(dishes.get("packflag").toString())==0).collect(Collectors.toList())){

			int dishesid = Integer.parseInt(map.get("dishesid").toString());

			syncDataToStoreDao.deleteMenudishescost(dishesid);
			syncDataToStoreDao.deleteMenudishesprice(dishesid);
			syncDataToStoreDao.deleteMenudishes(dishesid);
			syncDataToStoreDao.deleteDishespractice(dishesid);
			syncDataToStoreDao.deleteMenucrowdprice(dishesid);
			syncDataToStoreDao.deleteMealmarkdetailed(dishesid);

			if(!Objects.equals(map.get("costs"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("costs");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertMenudishescost(list);
				}
			}

			if(!Objects.equals(map.get("prices"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("prices");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertMenudishesprice(list);
				}
			}
			if(!Objects.equals(map.get("percentages"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("percentages");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertMenudishes(list);
				}
			}
			if(!Objects.equals(map.get("practices"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("practices");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertDishespractice(list);
				}
			}
			if(!Objects.equals(map.get("menucrowdprice"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("menucrowdprice");
				if(list.size() > 0){
					syncDataToStoreDao.replaceMenucrowdprice(list);
				}
			}
			if(!Objects.equals(map.get("mealmarkdetailed"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("mealmarkdetailed");
				if(list.size() > 0){
					// Meal mark detail rows are deleted a second time, by mark id, just before the
					// replace.
					syncDataToStoreDao.deleteMealmarkdetailedBymarkid(dishesid);
					syncDataToStoreDao.replaceMealmarkdetailed(list);
				}
			}

		}

		//然后同步套餐
		for(Map<String,Object> map : mapList.stream().filter(dishes -> Integer.parseInt(dishes.get("packflag").toString())==1).collect(Collectors.toList())){

			int dishesid = Integer.parseInt(map.get("dishesid").toString());

			syncDataToStoreDao.deleteMenudishescost(dishesid);
			syncDataToStoreDao.deleteMenudishesprice(dishesid);
			syncDataToStoreDao.deleteMenudishes(dishesid);
			syncDataToStoreDao.deleteDishespractice(dishesid);
			syncDataToStoreDao.deleteMenucrowdprice(dishesid);
			syncDataToStoreDao.deleteMealmarkdetailed(dishesid);

			if(!Objects.equals(map.get("costs"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("costs");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertMenudishescost(list);
				}
			}
			if(!Objects.equals(map.get("prices"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("prices");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertMenudishesprice(list);
				}
			}
			if(!Objects.equals(map.get("percentages"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("percentages");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertMenudishes(list);
				}
			}
			if(!Objects.equals(map.get("practices"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("practices");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertDishespractice(list);
				}
			}

			// Packages also rebuild their package detail and sub-group rows, each deleted even
			// when no new list arrives.
			syncDataToStoreDao.deletePackagedetailed(dishesid);

			if(!Objects.equals(map.get("mainDetails"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("mainDetails");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertPackagedetailed(list);
				}
			}

			syncDataToStoreDao.deleteAuxiliarydishestype(dishesid);

			if(!Objects.equals(map.get("subGroups"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("subGroups");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertAuxiliarydishestype(list);
				}
			}
			if(!Objects.equals(map.get("menucrowdprice"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("menucrowdprice");
				if(list.size() > 0){
					syncDataToStoreDao.replaceMenucrowdprice(list);
				}
			}
			if(!Objects.equals(map.get("mealmarkdetailed"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("mealmarkdetailed");
				if(list.size() > 0){
					syncDataToStoreDao.deleteMealmarkdetailedBymarkid(dishesid);
					syncDataToStoreDao.replaceMealmarkdetailed(list);
				}
			}
		}

		return 1;
	}


	/**
	 * Writes the first row's license text to license.lic under the license path only when that
	 * text is non-empty and differs from the text LicenseUtil reads from the current file.
	 */
	private void updateLicense(List<Map<String, Object>> list) {

		String licenseFile = PathUtil.getLicenseUrl() + "license.lic";
		String licenseStr = "";

		if(list != null && list.size() > 0) {
			if ((list.get(0).get("license") != null) && !list.get(0).get("license").equals("")) {
				licenseStr = list.get(0).get("license").toString();
			}
			String license = LicenseUtil.licenseStr(licenseFile);
			logger.info("新license长度---->"+licenseStr.length());
			logger.info("历史license长度---->"+(license == null ? 0 : license.length()));
			if (!StringUtils.isEmpty(licenseStr)) {//非空
				if (!license.equals(licenseStr)) {//覆盖
					ConfUtil.licenseReplace(licenseFile, licenseStr);
				}
			}
		}
	}

	//通用字典表
	public int syncDictionary(List<Map<String ,Object>> mapList) {

		//先同步字典表父节点
		List<Map<String, Object>> list = mapList.stream().filter(m -> (int) m.get("fatherid")== 0).collect(Collectors.toList());
		// Root entries (fatherid 0) are written before children. The casts need fatherid, dntype
		// and dnid to be Integers.
		if(list != null && list.size() > 0){
			syncDataToStoreDao.replaceDictionary(list);
		}

		//再同步字典表子节点
		List<Map<String, Object>> list1 = mapList.stream().filter(m -> (int) m.get("fatherid")!= 0).collect(Collectors.toList());
		if(list1 != null && list1.size() > 0){
			syncDataToStoreDao.replaceDictionary(list1);
		}

		for(Map<String, Object> map : mapList){
			int dntype = (int)map.get("dntype");
			int dnid = (int)map.get("dnid");

			// Brand links are rebuilt for every row except types 1, 2, 3 and 5 with a real dnid.
			// Example: dntype 4, dnid 10 is rebuilt; dntype 1, dnid 10 is skipped; dntype 1, dnid
			// 0 is rebuilt.
			if((dntype== 1 || dntype== 2 || dntype== 3 || dntype== 5) && dnid != -1 && dnid != 0)
			{
				continue;
			}
			syncDataToStoreDao.deleteDictionarybrand(dnid);
			// Only queues the dnid-brandid pairs; syncRelationShip inserts them after all batches.
			extractRelationData(dnid,map.get("brandids"),"dictionarybrand","dnid","brandid");
		}

		return 1;
	}

	//角色
	public int syncPowergroup(List<Map<String ,Object>> mapList) {

		// Replaces the role rows, then for each role deletes its privilege links and queues
		// pgid-pvid pairs from the comma-separated privileges value.
		syncDataToStoreDao.replacePowergroup(mapList);

		List<Map<String, Object>> list_ = new ArrayList<Map<String, Object>>();

		for(Map<String, Object> map : mapList){

			syncDataToStoreDao.deleteGroupprivilege((int)map.get("pgid"));
			extractRelationData((int)map.get("pgid"),map.get("privileges"),"groupprivilege","pgid","pvid");

		}

		return 1;
	}

	//员工表
	public int syncUser(List<Map<String ,Object>> mapList) {

		// Replaces the users, then clears each user's role and organisation links and queues new
		// pairs from the comma-separated pgid and ognids values.
		syncDataToStoreDao.replaceUserinfo(mapList);

		for(Map<String, Object> map : mapList){

			int epid = (int)map.get("epid");

			syncDataToStoreDao.deleteUsergroup(epid);
			syncDataToStoreDao.deleteUserorg(epid);

			extractRelationData(epid,map.get("pgid"),"usergroup","epid","pgid");
			extractRelationData(epid,map.get("ognids"),"userorg","epid","ognid");

		}

		return 1;
	}

	//账号精度
	public int syncAccountaccuracy(List<Map<String ,Object>> mapList) {

		// The same pattern as the helpers around it: replace the main rows, delete each row's
		// organisation links, and queue the new id pairs.
		syncDataToStoreDao.replaceAccountaccuracy(mapList);

		for(Map<String, Object> map : mapList){

			syncDataToStoreDao.deleteOgnaccountaccuracy(Integer.parseInt(map.get("accountaccuracyid").toString()));
			extractRelationData(Integer.parseInt(map.get("accountaccuracyid").toString()),map.get("ognids"),"ognaccountaccuracy","accountaccuracyid","ognid");

		}

		return 1;
	}

	//支付方式
	public int syncPayment(List<Map<String ,Object>> mapList) {

		// Payment methods: replace, delete each pmid's organisation links, and queue pmid-ognid
		// pairs.
		syncDataToStoreDao.replacePayment(mapList);

		for(Map<String, Object> map : mapList){

			syncDataToStoreDao.deleteOgnpayment(Integer.parseInt(map.get("pmid").toString()));
			extractRelationData(Integer.parseInt(map.get("pmid").toString()),map.get("ognids"),"ognpayment","pmid","ognid");

		}

		return 1;
	}

	//时段方案
	public int syncPeriodschemetime(List<Map<String ,Object>> mapList) {

		// Period scheme times: replace, delete each pstid's organisation links, and queue
		// pstid-ognid pairs.
		syncDataToStoreDao.replacePeriodschemetime(mapList);

		for(Map<String, Object> map : mapList){

			syncDataToStoreDao.deleteOgnperiodscheme(Integer.parseInt(map.get("pstid").toString()));
			extractRelationData(Integer.parseInt(map.get("pstid").toString()),map.get("ognids"),"ognperiodscheme","pstid","ognid");

		}

		return 1;
	}

	//每日结转
	public int syncDaycarryover(List<Map<String ,Object>> mapList) {

		// Day carryover: replace, delete each daycarryoverid's organisation links, and queue the
		// new pairs.
		syncDataToStoreDao.replaceDaycarryover(mapList);

		for(Map<String, Object> map : mapList){

			syncDataToStoreDao.deleteOrgdaycarryover(Integer.parseInt(map.get("daycarryoverid").toString()));
			extractRelationData(Integer.parseInt(map.get("daycarryoverid").toString()),map.get("ognids"),"orgdaycarryover","daycarryoverid","ognid");

		}

		return 1;
	}

	//菜谱
	public int syncMenu(List<Map<String, Object>> mapList) {

		// Takeout organisation links are rebuilt only for menus with takeoutfoodflag 1. Period
		// time and business location links are rebuilt for every menu, and all are queued for
		// syncRelationShip.
		syncDataToStoreDao.replaceMenu(mapList);

		for(Map<String, Object> map : mapList){

			int menuid = Integer.parseInt(map.get("menuid").toString());

			if((int)map.get("takeoutfoodflag")==1){
				syncDataToStoreDao.deleteTakeoutmenuogn(menuid);
				extractRelationData(menuid,map.get("ognids"),"takeoutmenuogn","menuid","ognid");
			}

			syncDataToStoreDao.deleteMenuperiodtime(menuid);
			extractRelationData(menuid,map.get("ptids"),"menuperiodtime","menuid","ptid");

			syncDataToStoreDao.deleteBusinesslocmenu((int)map.get("menuid"));
			extractRelationData(menuid,map.get("blids"),"businesslocmenu","menuid","blid");

		}

		return 1;
	}

	//单品/加料/做法/套餐
	public int syncDishes(List<Map<String ,Object>> mapList) {
		// Sorts the caller's list in place by status, highest first (statuses 0, 2, 1 become 2, 1,
		// 0), before the main rows are replaced.
		Collections.sort(mapList, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				// 按状态降序
				return Integer.parseInt(o2.get("status").toString()) - Integer.parseInt(o1.get("status").toString());
			}
		});

		syncDataToStoreDao.replaceDishes(mapList);

		// Single dishes (packflag 0) rebuild cost, price, percentage and practice rows. Packages
		// (packflag 1) do the same and also rebuild package detail and sub-group rows.
		for(Map<String,Object> map : mapList.stream().filter( dishes -> Integer.parseInt(dishes.get("packflag").toString())==0).collect(Collectors.toList())){

			int dishesid = Integer.parseInt(map.get("dishesid").toString());

			syncDataToStoreDao.deleteMenudishescost(dishesid);
			syncDataToStoreDao.deleteMenudishesprice(dishesid);
			syncDataToStoreDao.deleteMenudishes(dishesid);
			syncDataToStoreDao.deleteDishespractice(dishesid);

			if(!Objects.equals(map.get("costs"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("costs");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertMenudishescost(list);
				}
			}
			if(!Objects.equals(map.get("prices"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("prices");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertMenudishesprice(list);
				}
			}
			if(!Objects.equals(map.get("percentages"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("percentages");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertMenudishes(list);
				}
			}
			if(!Objects.equals(map.get("practices"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("practices");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertDishespractice(list);
				}
			}

		}

		for(Map<String,Object> map : mapList.stream().filter(dishes -> Integer.parseInt(dishes.get("packflag").toString())==1).collect(Collectors.toList())){

			int dishesid = Integer.parseInt(map.get("dishesid").toString());

			syncDataToStoreDao.deleteMenudishescost(dishesid);
			syncDataToStoreDao.deleteMenudishesprice(dishesid);
			syncDataToStoreDao.deleteMenudishes(dishesid);
			syncDataToStoreDao.deleteDishespractice(dishesid);

			if(!Objects.equals(map.get("costs"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("costs");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertMenudishescost(list);
				}
			}
			if(!Objects.equals(map.get("prices"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("prices");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertMenudishesprice(list);
				}
			}
			if(!Objects.equals(map.get("percentages"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("percentages");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertMenudishes(list);
				}
			}
			if(!Objects.equals(map.get("practices"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("practices");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertDishespractice(list);
				}
			}
			syncDataToStoreDao.deletePackagedetailed(dishesid);

			if(!Objects.equals(map.get("mainDetails"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("mainDetails");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertPackagedetailed(list);
				}
			}

			syncDataToStoreDao.deleteAuxiliarydishestype(dishesid);

			if(!Objects.equals(map.get("subGroups"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("subGroups");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertAuxiliarydishestype(list);
				}
			}
		}

		return 1;
	}

	//核算部门
	public int syncCostdepartment(List<Map<String, Object>> mapList) {

		// Replaces cost departments, then for each cdid deletes and reinserts its business
		// location and report category links from the nested lists.
		syncDataToStoreDao.replaceCostdepartment(mapList);

		for(Map<String, Object> map : mapList){

			int cdid = Integer.parseInt(map.get("cdid").toString());

			syncDataToStoreDao.deleteBusinessloccdm(cdid);
			syncDataToStoreDao.deleteReportcategorycdm(cdid);

			if(!Objects.equals(map.get("businessloccdmList"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("businessloccdmList");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertBusinessloccdm(list);
				}
			}
			if(!Objects.equals(map.get("reportcategorycdmList"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("reportcategorycdmList");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertReportcategorycdm(list);
				}
			}
		}

		return 1;
	}

	//预结点餐等设置
	public int syncMealorderset(List<Map<String, Object>> mapList) {

		// Replaces base station rows, then for each basestationid deletes its meal order rows and
		// reinserts those in mealorderList.
		syncDataToStoreDao.replaceOgnbasestation(mapList);

		for(Map<String, Object> map : mapList){

			syncDataToStoreDao.deleteOgnbasestationmealorder(Integer.parseInt(map.get("basestationid").toString()));

			if(!Objects.equals(map.get("mealorderList"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("mealorderList");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertOgnbasestationmealorder(list);
				}
			}
		}

		return 1;
	}

	//打折方案 会员营销 第三方折扣
	public int syncDiscountscheme(List<Map<String, Object>> mapList) {

		// Replaces discount schemes, then for each dsid rebuilds five child tables (organisations,
		// rt rows, guest types, member grade brand sets and dishes) from their nested lists.
		syncDataToStoreDao.replaceDiscountscheme(mapList);

		for(Map<String, Object> map : mapList){

			int dsid = Integer.parseInt(map.get("dsid").toString());
			int dstype = Integer.parseInt(map.get("dstype").toString());

			syncDataToStoreDao.deleteOgndiscountschemert(dsid);
			syncDataToStoreDao.deleteOgndiscountscheme(dsid);

			if(!Objects.equals(map.get("ogndiscountschemes"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("ogndiscountschemes");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertOgndiscountscheme(list);
				}
			}
			if(!Objects.equals(map.get("ogndiscountschemerts"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("ogndiscountschemerts");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertOgndiscountschemert(list);
				}
			}

			syncDataToStoreDao.deleteOgndiscountschemeguesttype(dsid);

			if(!Objects.equals(map.get("ogndiscountschemeguesttypes"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("ogndiscountschemeguesttypes");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertOgndiscountschemeguesttype(list);
				}
			}

			syncDataToStoreDao.deleteMembergradebrandset(dsid);

			if(!Objects.equals(map.get("membergradebrandsets"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("membergradebrandsets");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertMembergradebrandset(list);
				}
			}

			syncDataToStoreDao.deleteOgndiscountschemedishes(dsid);

			if(!Objects.equals(map.get("ogndiscountschemedishes"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("ogndiscountschemedishes");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertOgndiscountschemedishes(list);
				}
			}

		}

		return 1;

	}

	//多kds
	public int syncOgnkds(List<Map<String, Object>> mapList) {

		// An empty or null list returns at once. Otherwise KDS rows are replaced and each kdsid's
		// business location, dish and base station links are rebuilt.
		if(mapList == null || mapList.size() == 0) return 1;

		syncDataToStoreDao.replaceOgnkds(mapList);

		for(Map<String, Object> map : mapList){

			int kdsid = Integer.parseInt(map.get("kdsid").toString());

			syncDataToStoreDao.deleteKdsbusinessloc(kdsid);

			if(!Objects.equals(map.get("businesslocList"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("businesslocList");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertKdsbusinessloc(list);
				}
			}

			syncDataToStoreDao.deleteKdsdishes(kdsid);

			if(!Objects.equals(map.get("dishesList"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("dishesList");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertKdsdishes(list);
				}
			}

			syncDataToStoreDao.deleteOgnbasestationkds(kdsid);

			if(!Objects.equals(map.get("ognbasestationkds"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("ognbasestationkds");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertOgnbasestationkds(list);
				}
			}

		}

		return 1;
	}

	//指定主题活动 买赠活动 整单满减
	public int syncMarketingProgram(List<Map<String, Object>> mapList) {

		// Replaces marketing programs, then for each programid rebuilds its organisation, guest
		// type, detail, no-benefit category, special dish and benefit rows.
		syncDataToStoreDao.replaceMarketingprogram(mapList);

		for(Map<String, Object> map : mapList){

			int programid = Integer.parseInt(map.get("programid").toString());
			int programtype = Integer.parseInt(map.get("programtype").toString());

			syncDataToStoreDao.deleteOgnmarketingprogram(programid);

			if(!Objects.equals(map.get("ognList"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("ognList");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertOgnmarketingprogram(list);
				}
			}

			syncDataToStoreDao.deleteMarketingprogramguesttype(programid);

			if(!Objects.equals(map.get("guestList"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("guestList");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertMarketingprogramguesttype(list);
				}
			}


			syncDataToStoreDao.deleteMarketingprogramdetail(programid);

			if(!Objects.equals(map.get("ogandetail"),null)){
				Map<String, Object> ml = (Map<String, Object>)map.get("ogandetail");
				// ogandetail is one map rather than a list, and it is inserted only when it holds
				// more than one entry.
				if(ml != null && ml.size() > 1){
					syncDataToStoreDao.batchInsertMarketingprogramdetail(ml);
				}
			}


			syncDataToStoreDao.deleteNobenefitreportcategory(programid);

			if(!Objects.equals(map.get("nobenList"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("nobenList");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertNobenefitreportcategory(list);
				}
			}

			syncDataToStoreDao.deleteSpecialdishes(programid);

			if(!Objects.equals(map.get("disList"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("disList");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertSpecialdishes(list);
				}
			}

			syncDataToStoreDao.deleteBenefit(programid);

			if(!Objects.equals(map.get("benList"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("benList");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertBenefits(list);
				}
			}

		}

		return 1;
	}


	//打印机设置 打印机部门设置 打印机口味
	public int syncPrintDevice(List<Map<String, Object>> mapList) {

		// Devices without a bypdid are written before devices that carry one.
		List<Map<String, Object>> mapList1 = mapList.stream().filter(m -> Objects.equals(m.get("bypdid"),null) || Objects.equals(m.get("bypdid"),"")).collect(Collectors.toList());
		if(mapList1 != null && mapList1.size() > 0){
			syncDataToStoreDao.replacePrinterdevice(mapList1);
		}

		List<Map<String, Object>> mapList2 = mapList.stream().filter(m -> !Objects.equals(m.get("bypdid"),null) && !Objects.equals(m.get("bypdid"),"")).collect(Collectors.toList());
		if(mapList2 != null && mapList2.size() > 0){
			syncDataToStoreDao.replacePrinterdevice(mapList2);
		}

		for(Map<String, Object> map : mapList){

			// A missing pdguid becomes the text "null", and that value is used for the deletes.
			String pdguid = String.valueOf(map.get("pdguid"));

			syncDataToStoreDao.deletePrinterdevicetypebill(pdguid);

			if(!Objects.equals(map.get("printerdevicetypebill"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("printerdevicetypebill");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertPrinterdevicetypebill(list);
				}
			}

			syncDataToStoreDao.deletePrintersloc(pdguid);

			if(!Objects.equals(map.get("printersloc"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("printersloc");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertPrintersloc(list);
				}
			}

			syncDataToStoreDao.deletePrinterinfotypedishes(pdguid);

			if(!Objects.equals(map.get("printerinfotypedishes"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("printerinfotypedishes");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertPrinterinfotypedishes(list);
				}
			}

			syncDataToStoreDao.deletePrinterinfotypedishespractice(pdguid);

			if(!Objects.equals(map.get("printerinfotypedishespractice"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("printerinfotypedishespractice");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertPrinterinfotypedishespractice(list);
				}
			}

		}

		return 1;
	}

	//备注类别
	public int syncRemarktype(List<Map<String, Object>> mapList) {

		// Replaces remark types only; they have no child tables.
		syncDataToStoreDao.replaceRemarktype(mapList);

		return 1;
	}


	//节假日设置
	public int syncHoliday(List<Map<String, Object>> mapList) {

		// Replaces holidays, then for each holidayid rebuilds its organisation rows from
		// ognidList.
		if(mapList == null || mapList.size() == 0) return 1;

		syncDataToStoreDao.replaceHoliday(mapList);

		for(Map<String, Object> map : mapList){
			int holidayid = Integer.parseInt(map.get("holidayid").toString());
			syncDataToStoreDao.deleteOgnholiday(holidayid);

			if(!Objects.equals(map.get("ognidList"),null)){
				List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("ognidList");
				if(list.size() > 0){
					syncDataToStoreDao.batchInsertOgnholiday(list);
				}
			}
		}

		return 1;
	}

	//报表类别/打包大类
	public int syncReportcategory(List<Map<String, Object>> mapList) {

		// Replaces report or pack categories, then for each rcid (which must be an Integer)
		// deletes its remark links and queues rcid-dnid pairs.
		syncDataToStoreDao.replaceReportcategory(mapList);

		for(Map<String, Object> map : mapList){

			int rcid = (int)map.get("rcid");

			syncDataToStoreDao.deleteRcremark(rcid);
			extractRelationData(rcid,map.get("dnids"),"rcremark","rcid","dnid");

		}

		return 1;
	}

	//交接班
	public int syncShifttype(List<Map<String, Object>> mapList) {

		// Each shift type gets at most one organisation link, rebuilt from its single ognid value.
		syncDataToStoreDao.replaceShifttype(mapList);

		for(Map<String, Object> map : mapList){
			syncDataToStoreDao.deleteOgnshifttype(Integer.parseInt(map.get("stid").toString()));

			if (map.get("ognid") != null && !"".equals(map.get("ognid").toString())){
				Map<String, Object> insertMap = new HashMap<>();
				insertMap.put("stid", Integer.parseInt(map.get("stid").toString()));
				insertMap.put("ognid", Integer.parseInt(map.get("ognid").toString()));
				syncDataToStoreDao.insertOgnshifttype(insertMap);
			}
		}
		return 1;
	}


	//插入关系表
	public void syncRelationShip(){

		// Drains relationMap: each entry is removed, its list is batch-inserted into the matching
		// relation table, and the list is then cleared. Names not listed here are dropped without
		// being written.
		Iterator iter = relationMap.entrySet().iterator();
        Map.Entry<String, List<Map<String, Object>>> entry =null;
        while (iter.hasNext()) {
            entry = (Map.Entry<String, List<Map<String, Object>>>) iter.next();
            iter.remove();

            if(Objects.equals(entry.getValue(),null) || Objects.equals(entry.getValue(),""))
            	continue;

            List<Map<String,Object>> list = entry.getValue();
            if (list == null || list.size() == 0) {
				continue;
			}
            switch(entry.getKey())
            {
            	case "dictionarybrand":
					syncDataToStoreDao.batchInsertDictionarybrand(list);
					break;
            	case "groupprivilege":
					syncDataToStoreDao.batchInsertGroupprivilege(list);
					break;
            	case "userorg":
					syncDataToStoreDao.batchInsertUserorg(list);
					break;
            	case "usergroup":
					syncDataToStoreDao.batchInsertUsergroup(list);
					break;
            	case "ognaccountaccuracy":
					syncDataToStoreDao.batchInsertOgnaccountaccuracy(list);
					break;
            	case "ognpayment":
					syncDataToStoreDao.batchInsertOgnpayment(list);
					break;
            	case "ognperiodscheme":
					syncDataToStoreDao.batchInsertOgnperiodscheme(list);
					break;
            	case "orgdaycarryover":
					syncDataToStoreDao.batchInsertOrgdaycarryover(list);
					break;
            	case "menuperiodtime":
					syncDataToStoreDao.batchInsertMenuperiodtime(list);
					break;
            	case "businesslocmenu":
					syncDataToStoreDao.batchInsertBusinesslocmenu(list);
					break;
            	case "takeoutmenuogn":
					syncDataToStoreDao.batchInsertTakeOutMenuOgn(list);
					break;
            	case "rcremark":
					syncDataToStoreDao.batchInsertRcremark(list);
					break;
            	default:
					break;
            }

			list.clear();

		}
	}

	//整理关系数据
	public void extractRelationData(int value1,Object obj,String relationname,String key1,String key2){

		// Turns a comma-separated id string into relation rows and adds them to relationMap under
		// relationname. Example: (7, "3,5", "usergroup", "epid", "pgid") adds {epid:7, pgid:3} and
		// {epid:7, pgid:5}. A null or empty value adds nothing. An id that is not a plain integer
		// throws NumberFormatException, which fails the whole sync.
		if(Objects.equals(obj,null))
			return;

		String strArray = obj.toString();

		if("".equals(strArray))
			return;

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		String[] array = strArray.split(",");

		Map<String, Object> db;
		for(String str : array){
			db = new HashMap<String, Object>();

			db.put(key1, value1);
			db.put(key2, Integer.parseInt(str));

			list.add(db);
		}

		if(relationMap!=null && relationMap.size()>0){

			// An existing list for this relation is extended in place, so pairs from several
			// helpers share one batch insert.
			if(relationMap.containsKey(relationname)){
				List<Map<String, Object>> relationList = new ArrayList<Map<String, Object>>();
				relationList = (List<Map<String, Object>>)relationMap.get(relationname);

				relationList.addAll(list);
				relationMap.put(relationname, relationList);
			}else{
				relationMap.put(relationname, list);
			}

		}else{
			relationMap.put(relationname, list);
		}

	}


	/**
	 * Only when KDS is on (kds 1) with kdstype 1: runs the switch check, then sends the users,
	 * printer devices and cached organisation to the KDS service.
	 */
	void syncPzKdsData() {
		Parametersetting parametersetting = this.cacheService.getParameterSetting();
		if(parametersetting == null) return;

		if(parametersetting.getKds() == 1) {
			if(parametersetting.getKdstype() == 1) {
				this.judgeKdsSwitchService.judgeSwich();
				List<Userinfo> userinfos = this.userinfoDao.getUserlistForPzKds();
				List<Printerdevice> printerdevices = this.printerdeviceDao.getForPzKds();
				this.iKdsService.baseDataSync(userinfos, printerdevices, this.cacheService.getOrganizations());
			}
		}
	}

}
