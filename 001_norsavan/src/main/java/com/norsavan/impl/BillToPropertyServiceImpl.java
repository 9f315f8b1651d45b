/*
 * Sends bills to a merchant endpoint as one JSON batch per date range, and to a
 * property-management system as signed JSON, SOAP 1.2 or an FTP day file, chosen by property name.
 * getUploadDate and getDate work out ranges from the business date and stored maxima, and
 * btnUploadStatus turns bill and log state into button flags. billToProperty resolves the property
 * settings and runs the merchant upload first, stopping if it fails. It then walks the range day
 * by day through uploadToPro and the retry passes. uploadToPro stages bills in a pending table,
 * deletes accepted ones, records failures, writes a per-day log and sets the shared uploadflag
 * that billToProperty reports.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.BillQueryBean;
import com.norsavan.bean.DataToCloudBean;
import com.norsavan.bean.SalesItemLiteV61;
import com.norsavan.bean.SalesTenderLiteV61;
import com.norsavan.bean.SalesTotalLiteV61;
import com.norsavan.bean.SalesTransLiteV61;
import com.norsavan.bean.TransHeaderV61;
import com.norsavan.bean.XHTSalesItemLiteV61;
import com.norsavan.bean.XHTSalesTenderLiteV61;
import com.norsavan.bean.XHTSalesTotalLiteV61;
import com.norsavan.bean.XHTSalesTransLiteV61;
import com.norsavan.bean.XHTTransHeaderV61;
import com.norsavan.common.FtpUtil;
import com.norsavan.common.UploadToPropertyUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Property;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BillToPropertyService;
import com.norsavan.service.CacheService;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.XML;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Spring bean serving both upload paths; as ApplicationContextAware it gets the context through
 * setApplicationContext. Entry methods reassign the shared property field and uploadflag, and
 * later calls read them.
 */
@Service//标注Service层
public class BillToPropertyServiceImpl implements BillToPropertyService, ApplicationContextAware {

	/**
	 * Progress, results and caught exceptions are logged at info level here; only the FTP file
	 * upload prints stack traces instead.
	 */
	private Logger logger = LoggerFactory.getLogger(ReportServiceImpl.class);
	
	/**
	 * 是否全部上传成功
	 */
	private boolean uploadflag=true;
	/**
	 * Full timestamp pattern used to parse each bill's paytime; uploadToPro cuts paytime to its
	 * first 19 characters so it matches this pattern exactly. All these formatter fields are
	 * shared by every method of the bean.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Compact date used in the JSON doc keys, the SOAP txdate element and the FTP file name.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Compact time for the SOAP txtime element.
	 */
	private SimpleDateFormat sdf2 = new SimpleDateFormat("HHmmss");
	/**
	 * Hours and minutes only, for the time column of the FTP day file.
	 */
	private SimpleDateFormat sdf3 = new SimpleDateFormat("HHmm");
	/**
	 * Fourteen-digit timestamp that forms the middle part of a rebuilt A-bill billno in
	 * uploadToPro.
	 */
	private SimpleDateFormat sdf5 = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Date-only pattern for comparing the business date with today and for reading paydate in the
	 * FTP upload.
	 */
	private SimpleDateFormat sdf6 = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Reads bills, pending property rows and day logs, and writes the merchant flags, failure
	 * messages and logs.
	 */
	@Autowired
	private BillDao billDao;

	/**
	 * Supplies the store organization whose id and number head every merchant batch.
	 */
	@Autowired
	private OrganizationsDao organizationsDao;

	/**
	 * Source of the business date as a yyyy-MM-dd string; every date calculation here parses it
	 * with that pattern, so any other form throws ParseException.
	 */
	@Resource(name = "billPriceServiceImpl")
	private BillPriceService billPriceService;
	/**
	 * Holds the property configuration, and the parameter settings used to build one when nothing
	 * is cached.
	 */
	@Autowired
	private CacheService cacheService;//cache缓存处理
	
	//签名用的本地库接口
	public interface CLibrary extends Library {
		//System.getProperty("sun.arch.data.model")判断系统是32位还是64位，据此加载对应的库
		CLibrary INSTANCE =  Native.loadLibrary("JsonSign"+System.getProperty("sun.arch.data.model"), CLibrary.class);
		//第一个参数为json，签名结果写入第二个参数
		int jsonSign(String paras,StringByReference result);
	}

	/**
	 * 获取上传账单的日期
	 * @param isbillAB--物业上传类型
	 * @param uploadtype--上传类型（1：自动，2：手动）
	 * @param isContinue--是否需要重新计算上传日期
	 * @return
	 * @throws ParseException
	 */
	public Map<String,Object> getUploadDate(int isbillAB,int uploadtype,int isContinue) throws ParseException {

		// Each date step below parses a yyyy-MM-dd day to midnight, adds or subtracts 86400000 ms
		// (exactly one day), and formats it back.
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
		// Called D in the comments below; most ranges here end at D minus one day.
		String dayvalue = billPriceService.getDate(); // 营业日

		String startdate = "", enddate = "";

		// Latest logged property upload date; empty means nothing is logged yet and selects the
		// first of the two branches below.
		startdate=billDao.getMaxUploaddate();
		// Receives shstartdate/shenddate for the merchant upload, startdate/enddate for the
		// property upload, and isContinue.
		Map<String, Object> reqMap=new HashMap<String, Object>();
		
		// No upload logged yet. Only the three combinations of upload type and billAB handled
		// below set anything; any other combination leaves the merchant keys unset and both
		// property dates at their D-1 fallback.
		if(StringUtils.isEmpty(startdate)){

			// Merchant range rule repeated in every branch. With no paid-date marker the range is
			// D-1 to D-1. If the marker's next day is D or later, the range is D to D. Otherwise
			// it runs from the marker's next day to D-1; a marker at D-5 gives D-4 to D-1.
			if (uploadtype==1 && isbillAB==1) {
				String paydate=billDao.getMaxPaydateByUploadtoweb();
				if(StringUtils.isEmpty(paydate)){
					//营业日减去一天
					reqMap.put("shstartdate", simple.format(simple.parse(dayvalue).getTime() - 86400000));
					reqMap.put("shenddate", simple.format(simple.parse(dayvalue).getTime() - 86400000));
				}else if(simple.parse(paydate).getTime() + 86400000 >= simple.parse(dayvalue).getTime() ){
					//paydate加上一天>=营业日，则取营业日
					reqMap.put("shstartdate", dayvalue);
					reqMap.put("shenddate", dayvalue);
				}else{
					
					reqMap.put("shstartdate", simple.format(simple.parse(paydate).getTime() + 86400000));
					// 营业日减去一天
					reqMap.put("shenddate",simple.format(simple.parse(dayvalue).getTime() - 86400000));
				}
				
				// On the first automatic A run the property range is only D-1, whatever the
				// merchant range became.
				startdate=simple.format(simple.parse(dayvalue).getTime() - 86400000);
				// 营业日减去一天
				enddate = startdate;
				
			} else if (uploadtype==2 && isbillAB==1) {
				String paydate=billDao.getMaxPaydateByUploadtoweb();
				if(StringUtils.isEmpty(paydate)){
					//营业日减去一天
					reqMap.put("shstartdate", simple.format(simple.parse(dayvalue).getTime() - 86400000));
					reqMap.put("shenddate", simple.format(simple.parse(dayvalue).getTime() - 86400000));
				}else if(simple.parse(paydate).getTime() + 86400000 >= simple.parse(dayvalue).getTime() ){
					//paydate加上一天>=营业日，则取营业日
					reqMap.put("shstartdate", dayvalue);
					reqMap.put("shenddate", dayvalue);
				}else{
					
					reqMap.put("shstartdate", simple.format(simple.parse(paydate).getTime() + 86400000));
					// 营业日减去一天
					reqMap.put("shenddate",simple.format(simple.parse(dayvalue).getTime() - 86400000));
				}

			} else if (uploadtype==2 && isbillAB==2) {
				String paydate=billDao.getMaxPaydateByUploadtoweb();
				if(StringUtils.isEmpty(paydate)){
					//营业日减去一天
					reqMap.put("shstartdate", simple.format(simple.parse(dayvalue).getTime() - 86400000));
					reqMap.put("shenddate", simple.format(simple.parse(dayvalue).getTime() - 86400000));
				}else if(simple.parse(paydate).getTime() + 86400000 >= simple.parse(dayvalue).getTime() ){
					//paydate加上一天>=营业日，则取营业日
					reqMap.put("shstartdate", dayvalue);
					reqMap.put("shenddate", dayvalue);
				}else{
					reqMap.put("shstartdate", simple.format(simple.parse(paydate).getTime() + 86400000));
					// 营业日减去一天
					reqMap.put("shenddate",simple.format(simple.parse(dayvalue).getTime() - 86400000));
				}
				
				startdate=simple.format(simple.parse(dayvalue).getTime() - 86400000);
				// 营业日减去一天
				enddate = startdate;

			}
			
		}else{
			//判断上传到物业的帐单时间是否已到营业日
			if (uploadtype==1 && isbillAB==1) {
				// Same merchant range rule as in the first-run branch.
				String paydate=billDao.getMaxPaydateByUploadtoweb();
				if(StringUtils.isEmpty(paydate)){
					//营业日减去一天
					reqMap.put("shstartdate", simple.format(simple.parse(dayvalue).getTime() - 86400000));
					reqMap.put("shenddate", simple.format(simple.parse(dayvalue).getTime() - 86400000));
				}else if(simple.parse(paydate).getTime() + 86400000 >= simple.parse(dayvalue).getTime() ){
					//paydate加上一天>=营业日，则取营业日
					reqMap.put("shstartdate", dayvalue);
					reqMap.put("shenddate", dayvalue);
				}else{
					
					reqMap.put("shstartdate", simple.format(simple.parse(paydate).getTime() + 86400000));
					// 营业日减去一天
					reqMap.put("shenddate",simple.format(simple.parse(dayvalue).getTime() - 86400000));
				}
				
				// When the last logged day plus one reaches D, no full day is waiting, so
				// isContinue is forced to 1, which callers read as retry only. Otherwise the range
				// runs from the day after the last log to D-1; a log at D-3 gives D-2 to D-1.
				if (simple.parse(startdate).getTime() + 86400000 >= simple.parse(dayvalue).getTime()) {
					// 上传日期加上一天时间已到营业日，则不需要处理
					isContinue = 1;
				}else{
					startdate = simple.format(simple.parse(startdate).getTime() + 86400000);
					// 营业日减去一天
					enddate = simple.format(simple.parse(dayvalue).getTime() - 86400000);
				}
				
			} else if (uploadtype==2 && isbillAB==1) {
				// Manual A: startdate keeps the latest logged date itself and enddate falls back
				// to D-1; only the merchant range is recalculated.
				String paydate=billDao.getMaxPaydateByUploadtoweb();
				if(StringUtils.isEmpty(paydate)){
					//营业日减去一天
					reqMap.put("shstartdate", simple.format(simple.parse(dayvalue).getTime() - 86400000));
					reqMap.put("shenddate", simple.format(simple.parse(dayvalue).getTime() - 86400000));
				}else if(simple.parse(paydate).getTime() + 86400000 >= simple.parse(dayvalue).getTime() ){
					//paydate加上一天>=营业日，则取营业日
					reqMap.put("shstartdate", dayvalue);
					reqMap.put("shenddate", dayvalue);
				}else{
					
					reqMap.put("shstartdate", simple.format(simple.parse(paydate).getTime() + 86400000));
					// 营业日减去一天
					reqMap.put("shenddate",simple.format(simple.parse(dayvalue).getTime() - 86400000));
				}

			} else if (uploadtype==2 && isbillAB==2) {
				// Manual B: same merchant rule, and the same step-forward or retry-only decision
				// as automatic A.
				String paydate=billDao.getMaxPaydateByUploadtoweb();
				if(StringUtils.isEmpty(paydate)){
					//营业日减去一天
					reqMap.put("shstartdate", simple.format(simple.parse(dayvalue).getTime() - 86400000));
					reqMap.put("shenddate", simple.format(simple.parse(dayvalue).getTime() - 86400000));
				}else if(simple.parse(paydate).getTime() + 86400000 >= simple.parse(dayvalue).getTime() ){
					//paydate加上一天>=营业日，则取营业日
					reqMap.put("shstartdate", dayvalue);
					reqMap.put("shenddate", dayvalue);
				}else{
					
					reqMap.put("shstartdate", simple.format(simple.parse(paydate).getTime() + 86400000));
					// 营业日减去一天
					reqMap.put("shenddate",simple.format(simple.parse(dayvalue).getTime() - 86400000));
				}
				
				if (simple.parse(startdate).getTime() + 86400000 >= simple.parse(dayvalue).getTime()) {
					// 上传日期加上一天时间已到营业日，则不需要处理
					isContinue = 1;
				}else{
					startdate = simple.format(simple.parse(startdate).getTime() + 86400000);
					// 营业日减去一天
					enddate = simple.format(simple.parse(dayvalue).getTime() - 86400000);
				}
			}

		}
		// Empty dates fall back to D-1, so the returned map always holds startdate and enddate.
		if(StringUtils.isEmpty(startdate)){
			reqMap.put("startdate", simple.format(simple.parse(dayvalue).getTime() - 86400000));
		}else{
			reqMap.put("startdate", startdate);
		}
		if(StringUtils.isEmpty(enddate)){
			reqMap.put("enddate", simple.format(simple.parse(dayvalue).getTime() - 86400000));
		}else{
			reqMap.put("enddate", enddate);
		}

		// Echoes the caller's value unless a branch above forced it to 1.
		reqMap.put("isContinue", isContinue);
		
		return reqMap;

	}
	
	/**
	 * 获取上传账单的开始日期、结束日期和待上传数量
	 */
	public Map<String, Object> getDate(Map<String, Object> reqMap) throws ParseException {

		// Returned as code, msg and a one-element list holding the caller's own reqMap with dates
		// and count added; reqMap must hold uploadtype and searchtype.
		Map<String, Object> resultMap = new HashMap<String, Object>();

		List<Map<String, Object>> resList = new ArrayList<Map<String, Object>>();

		String startdate = "";

		// 营业日
		String dayvalue = billPriceService.getDate();

		// Stays the business date when no branch below assigns an end.
		String enddate = dayvalue;

		int datacount =  0;

		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
		
		// 是否需要重新计算上传日期
		int isContinue = 0;

		// 上传类型（1：自动，2：手动）

		int uploadtype = Integer.parseInt(reqMap.get("uploadtype").toString());
		
		// 物业上传类型
		int isbillAB = 0;
		
		//从缓存中获取物业配置信息
		property = cacheService.getPropertys();
		
		// searchtype "1" works out the range from the property settings; any other value starts
		// from the latest bill pay date.
		if ("1".equals(reqMap.get("searchtype").toString())) {
			 //查询及构造
			if (uploadtype==1) {
				// No cached property: a Property is built from the parameter settings only when
				// iswuye is 1, else the method stops with code 1. The built object goes into the
				// shared field, which other methods read.
				if(property==null){
					// 获取门店参数，从系统初始化参数表中获取（TM_PARAMETERSETTING）
					Parametersetting para = cacheService.getParameterSetting();
					// ISWUYE: 是否进行账单物业上传（1：需要，0：不需要）
					if (para != null && para.getIswuye() == 1) {
						// 设置property值
						property=new Property();
						// billAB and switchs come from the parameter row; user, password, URL,
						// item code and store code come from UploadToPropertyUtil constants.
						property.setBillAB(para.getIsbillAB());
						property.setSwitchs(para.getIswuye());
						property.setUser(UploadToPropertyUtil.PRO_USER_NAME);
						property.setPassword(UploadToPropertyUtil.PRO_USER_PASSWORD);
						property.setUrl(UploadToPropertyUtil.PRO_URL);
						property.setTransactionnumber(UploadToPropertyUtil.ITEM_CODE);
						property.setShopnumber(UploadToPropertyUtil.STORE_CODE);
						
					} else {
						resultMap.put("code", "1");
						resultMap.put("msg", "门店未启用物业上传功能！");
						return resultMap;
					}
				}
				// switchs 0 means property upload is off, which ends an automatic request here.
				if (property.getSwitchs()!=0) {
					isbillAB=property.getBillAB();
					
				}else{
					resultMap.put("code", "1");
					resultMap.put("msg", "门店未启用物业上传功能！");
					return resultMap;
				}
				
			}else{
				// Manual request with no property at all: isbillAB takes the upload type value, so
				// a manual call (2) follows the B path.
				if(property==null){
					//property不存在，直接按上传类型处理
					isbillAB=uploadtype;
				}else{
					// A switched-off property with billAB 2 or 0 maps to 1, the merchant-only
					// path; every other case keeps the configured billAB.
					if(property.getSwitchs()==0 && (property.getBillAB()==2 || property.getBillAB()==0)){
						isbillAB=1;
					}else{
						isbillAB=property.getBillAB();
					}
				}
				
			}

			//计算上传日期
			Map<String, Object> dateMap=getUploadDate(isbillAB,uploadtype,isContinue);
			if(dateMap.get("startdate")!=null){
				startdate=dateMap.get("startdate").toString();
			}
			if(dateMap.get("enddate")!=null){
				enddate=dateMap.get("enddate").toString();
			}
			// May now be 1 when getUploadDate found no full day after the last log.
			isContinue=Integer.parseInt(dateMap.get("isContinue").toString());
			
			// Count of bills still pending for the property; the branches below add to it or use
			// it to choose a retry range.
			datacount=billDao.getBillToProCount();
			// Automatic A: in retry-only mode with pending bills, the range comes from
			// getStartdateAndEnddate, where the row with ord 1 gives the start and ord 2 the end.
			// Otherwise the count also includes the new range's bills.
			if (uploadtype==1 && isbillAB==1) {
				if(isContinue==1){
					//查询补传的开始时间和结束时间
					if(datacount!=0){
						List<Map<String,Object>> dateList=billDao.getStartdateAndEnddate();
						for (Map<String, Object> date : dateList) {
							if(Integer.parseInt(date.get("ord").toString())==1){
								startdate=date.get("startdate").toString();
							}
							if(Integer.parseInt(date.get("ord").toString())==2){
								enddate=date.get("enddate").toString();
							}
						}
					}
				}else{
					//待补传的账单数加上本次日期段内的账单数
					List<BillQueryBean> bqbList=billDao.getBillAUploadToPro(dateMap);
					// Example: 3 pending plus 10 bills in the new range reports 13.
					datacount=datacount+bqbList.size();
				}
			}else if(uploadtype==2 && isbillAB==1) {

				//按上传到商户的日期段查询
				if(dateMap.get("shstartdate")!=null){
					// Manual A shows the merchant range, since nothing goes to the property on
					// that path.
					startdate=dateMap.get("shstartdate").toString();
				}
				if(dateMap.get("shenddate")!=null){
					enddate=dateMap.get("shenddate").toString();
				}
				
			}else if(uploadtype==2 && isbillAB==2) {
				// Manual B: the range is replaced by the pending bills' span only in retry-only
				// mode, and the count is not widened.
				if(isContinue==1){
					//查询补传的开始时间和结束时间
					if(datacount!=0){
						List<Map<String,Object>> dateList=billDao.getStartdateAndEnddate();
						for (Map<String, Object> date : dateList) {
							if(Integer.parseInt(date.get("ord").toString())==1){
								startdate=date.get("startdate").toString();
							}
							if(Integer.parseInt(date.get("ord").toString())==2){
								enddate=date.get("enddate").toString();
							}
						}
					}
				}
			}

		}else {
			// startdate=最大账单支付日期
			startdate=billDao.getMaxPaydate();
			
			//支付日期加上一天不超过营业日，则取下一天
			if(!StringUtils.isEmpty(startdate) && simple.parse(startdate).getTime() + 86400000 <= simple.parse(dayvalue).getTime()){
				// Moves one day forward only while that stays within D: a latest pay date of D-1
				// becomes D, while D itself stays D.
				startdate=simple.format(simple.parse(startdate).getTime() + 86400000);
			}
			
		}
		
		// 开始日期，为空则取营业日
		if(StringUtils.isEmpty(startdate)){
			// Empty dates fall back to the business date here, not to D-1 as in getUploadDate.
			reqMap.put("startdate", dayvalue);
		}else{
			reqMap.put("startdate", startdate);
		}
		
		// 结束日期，为空则取营业日
		if(StringUtils.isEmpty(enddate)){
			reqMap.put("enddate", dayvalue);
		}else{
			reqMap.put("enddate", enddate);
		}

		//待上传账单的数量
		reqMap.put("datacount", datacount);
		
		resList.add(reqMap);
		
		resultMap.put("list", resList);
		resultMap.put("code", "0");
		resultMap.put("msg", "操作成功！");

		return resultMap;
	}
	
	/**
	 * 是否显示补传按钮或者上传按钮
	 */
	public Map<String, Object> btnUploadStatus(Map<String, Object> reqMap) {
		
		// Returns the three flags in a one-element list; reqMap may hold startdate.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		List<Map<String, Object>> resList = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> resMap = new HashMap<String, Object>();
		
		//是否显示（0：不显示，1：显示）
		int isDisplay=1;
		
		//显示查询还是生成按钮（1：查询，2：生成）
		int btnSearchOrBuild=1;
		
		//显示某种上传方式的补传按钮或者上传按钮（0：都不显示，1：显示补传按钮，2：显示上传按钮）
		int btnUpload=0;
		
		// Reloads the shared property field from the cache.
		property = cacheService.getPropertys();
		
		// Unlike the other methods, any parameter row is used here, whatever iswuye is. isDisplay
		// is cleared first, but the block below may set it again when a Property was built.
		if(property==null){
			// 获取门店参数，从系统初始化参数表中获取（TM_PARAMETERSETTING）
			Parametersetting para = cacheService.getParameterSetting();
			if (para != null) {
				// 设置property值
				property=new Property();
				property.setBillAB(para.getIsbillAB());
				property.setSwitchs(para.getIswuye());
				property.setUser(UploadToPropertyUtil.PRO_USER_NAME);
				property.setPassword(UploadToPropertyUtil.PRO_USER_PASSWORD);
				property.setUrl(UploadToPropertyUtil.PRO_URL);
				property.setTransactionnumber(UploadToPropertyUtil.ITEM_CODE);
				property.setShopnumber(UploadToPropertyUtil.STORE_CODE);
				
			} 
			// isDisplay stays 0 only when no parameter row exists, or when the built Property is
			// switched on with billAB other than 1 or 2.
			isDisplay=0;
		}
	
		if(property!=null){
			if(property.getSwitchs()==0){
				//不开启账单物业上传功能
				isDisplay=0;
			}else{
				
				// billAB 1 shows the controls and billAB 2 hides them; these are two separate ifs,
				// so any other value leaves isDisplay unchanged.
				if(property.getBillAB()==1){
					isDisplay=1;
				}if(property.getBillAB()==2){
					isDisplay=0;
				}
			}
		}

		
		// No date chosen: only the search button shows, never an upload button.
		if(reqMap.get("startdate")==null){
			//账单日期为空，显示查询按钮、不允许上传账单
			resMap.put("btnSearchOrBuild", 1);
			resMap.put("btnUpload", 0);
			resMap.put("isDisplay", isDisplay);
			
			resList.add(resMap);
			resultMap.put("list", resList);
			resultMap.put("code", "0");
			resultMap.put("msg", "操作成功！");
			return resultMap;
		}else{
			String startdate=reqMap.get("startdate").toString();
			String dayvalue = billPriceService.getDate(); // 营业日
			
			// The business day itself may not be uploaded, so only the build button shows.
			if(dayvalue.equals(startdate)){
				//营业日不允许上传账单
				btnSearchOrBuild=2;
				btnUpload=0;
			}else{
				
				// Single-day query for the chosen date.
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("startdate", startdate);
				map.put("enddate", startdate);
				//查询账单List
				List<BillQueryBean> bqbList=billDao.getBillQueryByStartDate(map);
				
				List<BillQueryBean> falList=new ArrayList<BillQueryBean>();
				List<BillQueryBean> sucList=new ArrayList<BillQueryBean>();
				List<BillQueryBean> lostList=new ArrayList<BillQueryBean>();
				//对应日期待上传到物业的账单数量
				int billToProCount=billDao.getBillToProCountByPaydate(startdate);
				//查询上报到物业Log
				Map<String, Object> btpl =billDao.getBillToProLog(startdate);
				// uploadtoweb above 0 marks a merchant failure, 0 a merchant success and -1 a bill
				// never sent; other negative values land in none of the lists.
				if(bqbList!=null && bqbList.size()>0){
					
					btnSearchOrBuild=1;
					
					falList=bqbList.stream().filter((bqb)->bqb.getUploadtoweb()>0).collect(Collectors.toList());
					sucList=bqbList.stream().filter((bqb)->bqb.getUploadtoweb()==0).collect(Collectors.toList());
					lostList=bqbList.stream().filter((bqb)->bqb.getUploadtoweb()==-1).collect(Collectors.toList());
					
					//全部未上传到商户且没有物业上传日志
					if(lostList.size()==bqbList.size() && (btpl==null || btpl.size()==0)){
						// Every bill unsent and no property log: offer the retry button (1).
						btnUpload=1;
					}
					
					//上传到商户失败或有待上传到物业的账单
					if(falList.size()>0 || billToProCount>0){
						// A merchant failure or pending property rows overrides that with the
						// upload button (2).
						btnUpload=2;
					}
					// j counts finished destinations and q records the last one found: 1 for the
					// merchant, 2 for the property. q steers the choice below only when exactly
					// one destination finished.
					int j=0;
					int q=0;
					if(sucList.size()==bqbList.size()){
						//上传到商户完成
						j++;
						q=1;
					}
					// The property counts as finished when its day log says issuccess 1 and no
					// pending rows remain for that date.
					if(btpl!=null && btpl.size()>0 && "1".equals(btpl.get("issuccess").toString()) && billToProCount==0){
						//上传到物业完成
						j++;
						q=2;
					}
					
					// Both finished hides the upload buttons entirely.
					if(j==2){
						//商户和物业都已上传完成
						btnUpload=0;
					}else if(j==1){
						// Reached only when no parameter row existed.
						if(property==null){
							btnUpload=0;
						}
						if(property!=null){
							//未开启账单物业上传
							if(property.getSwitchs()==0){
								// Property upload off: merchant done needs nothing; property done
								// without the merchant offers button 1.
								if(q==1){
									btnUpload=0;
								}else if(q==2){
									btnUpload=1;
								}
							}else{
								// billAB 1: merchant done gives 0; property done alone gives 2.
								if(property.getBillAB()==1){
									if(q==1){
										btnUpload=0;
									}else if(q==2){
										btnUpload=2;
									}
								}
								
								// billAB 2 gives 2 whenever exactly one destination finished, and
								// logs the state as inconsistent because the merchant upload runs
								// first.
								if(property.getBillAB()==2){
									
									logger.info("----------账单成功上传到物业，但是没有上传到商户，这种情况只能是数据库的数据脏了，因为上传是先走的上传到商户，如果上传到商户失败，则不再上传到物业------------");
									
									btnUpload=2;
								}
							}
							
						}
						
					}
					
				}else{
					//没有账单
					btnSearchOrBuild=2;
					// No bills on the chosen date: build button, no upload.
					btnUpload=0;
				}
			}
			
			resMap.put("btnSearchOrBuild", btnSearchOrBuild);
			resMap.put("btnUpload", btnUpload);
			resMap.put("isDisplay", isDisplay);
			
			resList.add(resMap);
			resultMap.put("list", resList);
			resultMap.put("code", "0");
			resultMap.put("msg", "操作成功！");
			return resultMap;
		}
		
	}
	
	
	/**
	 * 上传帐单到商户
	 */
	public Map<String, Object> billUploadToWeb(Map<String, Object> reqMap) {
		
		// reqMap must carry startdate, enddate, dayvalue, isContinue and webUrl; a missing key
		// fails on toString.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		//上传账单到商户只允许上传营业日之前的账单
		String startdate=reqMap.get("startdate").toString();
		String enddate=reqMap.get("enddate").toString();
		String dayvalue=reqMap.get("dayvalue").toString();
		
		// Only a one-day request for the business date is refused; a range such as D-2 to D still
		// passes. Code "0" lets billToProperty carry on to the property step.
		if(startdate.equals(enddate) && startdate.equals(dayvalue) ){
			logger.info("-------账单上传到商户只允许上传营业日之前的数据--------");
			resultMap.put("code", "0");
			resultMap.put("msg", "账单上传到商户只允许上传营业日之前的数据！");
			return resultMap;
		}
	
		//门店组织机构信息
		Organizations organizations = organizationsDao.getStoreOrg();
		
		List<BillQueryBean> bqbList=new ArrayList<BillQueryBean>();
		
		// isContinue 0 uploads the requested range; any other value re-sends each pay date that
		// getPaydateByUploadtoweb lists, except the business date.
		if(Integer.parseInt(reqMap.get("isContinue").toString())==0){
			//按指定日期段上传
			bqbList=billDao.getBillQueryByStartDate(reqMap);
			
			logger.info("------本次上传"+startdate+"到"+enddate+"的B账账单到商户，共计："+bqbList.size()+" 条----");
			// billQueryToWeb runs the retry pass itself after this upload.
			if(bqbList!=null && bqbList.size()!=0){
				
				return billQueryToWeb(reqMap,bqbList,organizations);
				
			}else{
				
			    //补传未上传成功的日期
				reqMap.put("isContinue", 1);
				// Nothing in the range: the retry pass still runs, but its result is dropped and
				// code "0" is returned.
				billUploadToWeb(reqMap);
				
				resultMap.put("code", "0");
				resultMap.put("msg", "没有要上传到商户的账单！");
				return resultMap;
			}
			
		}else{
			//按未上传成功的日期逐日补传
			List<String> list=billDao.getPaydateByUploadtoweb();
			// code and msg keep only the last day's outcome; if the second of three days fails and
			// the third succeeds, the result is 0.
			String msg="";
			int code=0;
			if(list!=null && list.size()!=0){
				
				for (String str : list) {
					// The business date is skipped, in line with the rule that only earlier days
					// go to the merchant.
					if(!dayvalue.equals(str)){
						// The caller's map is reused as the query and upload parameters, so after
						// the loop it holds the last retried date.
						reqMap.put("startdate", str);
						reqMap.put("enddate", str);
						bqbList=billDao.getBillQueryByStartDate(reqMap);
						
						logger.info("------本次补传"+str+"的B账账单到商户，共计："+bqbList.size()+" 条----");
						
						Map<String, Object> resMap=billQueryToWeb(reqMap,bqbList,organizations);
						
						code=Integer.parseInt(resMap.get("code").toString());
						msg=resMap.get("msg").toString();
						
					}
				}

				resultMap.put("code", code);
				resultMap.put("msg", msg);
				return resultMap;
				
			}else{
				logger.info("-----没有要上传到商户的账单----");
				resultMap.put("code", "0");
				resultMap.put("msg", "没有要补传到商户的账单！");
				return resultMap;
			}
			
		
		}
		
	}

	/**
	 * 帐单上传数据到商户
	 */
	public Map<String, Object> billQueryToWeb(Map<String, Object> reqMap,List<BillQueryBean> bqbList,Organizations organizations) {
		
		// organizations must be non-null and reqMap must hold startdate, enddate, isContinue and
		// webUrl.
		Map<String, Object> resultMap = new HashMap<String, Object>();

		// 构建DTO对象
		DataToCloudBean dataToCloudBean = new DataToCloudBean();
		// Batch header: store org id and number plus the range being sent.
		dataToCloudBean.setOgnid(organizations.getOgnid());
		dataToCloudBean.setOgnno(organizations.getOgnno());
		dataToCloudBean.setStartdateToB(reqMap.get("startdate").toString());
		dataToCloudBean.setEnddateToB(reqMap.get("enddate").toString());
		
		// 上传到商户失败的账单
		List<BillQueryBean> falList=bqbList.stream().filter((bqb)->bqb.getUploadtoweb()>0).collect(Collectors.toList());
		
		// 没有上传过的账单
		List<BillQueryBean> lostList=bqbList.stream().filter((bqb)->bqb.getUploadtoweb()==-1).collect(Collectors.toList());
		
		// No failed and no unsent bills: the retry pass is started and code "0" is reported.
		if(lostList.size()==0 && falList.size()==0){
			logger.info("--------B账账单已经全部上到商户，不允许重复上传-------");
			reqMap.put("isContinue", 1);
			billUploadToWeb(reqMap);
			resultMap.put("code", "0");
			resultMap.put("msg", "账单已经全部上传到商户，不允许重复上传！");
			return resultMap;
		}
		
		// 需要上传的账单
		List<BillQueryBean> reqList=new ArrayList<BillQueryBean>();
		// Failed bills go first, then never-sent ones; bills already marked 0 are left out.
		reqList.addAll(falList);
		reqList.addAll(lostList);
		
		// The endpoint path is appended directly, so webUrl must end with its own separator.
		String webUrl=reqMap.get("webUrl").toString();
		
		dataToCloudBean.setBillQueryBeanList(reqList);
		
		Map<String, Object> map=new HashMap<String, Object>();
		// 获取HttpClient
    	CloseableHttpClient httpClient = null;

		try {

			logger.info("--------门店开始上传B账账单到商户-------");

			// 把上传对象换成JSON数据
			ObjectMapper mapper = new ObjectMapper();

			// Jackson writes the whole batch, bill list included, as the POST body.
			String postStr = mapper.writeValueAsString(dataToCloudBean);

			// 获取HttpClient
			httpClient = HttpClients.createDefault();

			// 发送POST请求
			HttpPost httpPost = new HttpPost(webUrl + "data/compareDbFromStore.do");
			// 设置90秒超时
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectionRequestTimeout(90000)
	                .setConnectTimeout(90000)
	                .setSocketTimeout(90000).build();
			
			// The same 90-second limit applies to getting a pooled connection, connecting, and
			// waiting for data.
			httpPost.setConfig(requestConfig);
			StringEntity stringEntity = new StringEntity(postStr, Consts.UTF_8);

			// 设置请求和传输数据格式为JSON
			stringEntity.setContentType("application/json;charset=UTF-8");
			// 传输JSON数据
			httpPost.setEntity(stringEntity);

			// 获取响应结果
			HttpResponse response = httpClient.execute(httpPost);

			// A non-200 status is only logged; the body is still read and its code decides the
			// outcome.
			if (!String.valueOf(response.getStatusLine().getStatusCode()).equals("200")) {
				logger.info("--------B账账单数据上传商户端1-------上传数据失败-云服务未响应");
			}

			// A body that is not JSON makes readValue throw an IOException subtype, which the
			// catch below handles.
			InputStream in = response.getEntity().getContent(); // 响应流


			// 读取响应json字符串转换成map
			map = mapper.readValue(in, map.getClass());

			// 判断是否成功上传到商户,0为成功，非0为失败
			if (map.get("code").equals("0")) {
				// Success writes the returned "0" as the uploadtoweb flag, and any other code
				// writes 1. updateUploadToWeb then stores flag and message for the whole range
				// held in reqMap.
				logger.info("-------->B账账单数据上传商户端成功--------上传日期："+reqMap.get("startdate")+"到"+reqMap.get("enddate"));
				
				// 上传成功，修改商户上传标记
				reqMap.put("uploadtoweb", map.get("code"));
				
			}else{
				logger.info("------------------->B账账单数据上传商户端失败"+map.get("msg").toString());
				// 上传失败，修改商户上传标记
				reqMap.put("uploadtoweb", 1);
			}
			
			// 记录返回信息
			reqMap.put("uploadtowebmsg", map.get("msg"));
			// 更新账单的商户上传状态
			billDao.updateUploadToWeb(reqMap);
			
		} catch (IOException e) {
			// On an I/O error, nothing is written back to the bills, so they stay pending. The
			// returned code is "1".
			logger.info("--------B账账单数据上传商户端2-------上传数据失败-云服务未响应");
			logger.info(e.getMessage(),e);
			map.put("code", "1");
			map.put("msg", "上传数据失败-云服务未响应");
		} finally {
			try {
				// Closes the client on every path, after success or an I/O failure.
				httpClient.close();
			} catch (IOException e) {
				logger.info("--------B账账单数据上传商户端3-------上传数据失败-云服务未响应");
				logger.info(e.getMessage(), e);
			}
		}
		
		logger.info("--------门店结束上传B账账单到商户-------");
		
		// After an upload of a range, the failed-date retry runs once with the same map, which is
		// now in retry mode. An attempt made by the retry itself starts no further retry.
		if(Integer.parseInt(reqMap.get("isContinue").toString())==0){
			reqMap.put("isContinue", 1);
			billUploadToWeb(reqMap);
		}
		
		// The merchant's own code and msg are passed through, so callers compare the code with "0"
		// as a string.
		resultMap.put("code", map.get("code"));
		resultMap.put("msg", map.get("msg"));
		
		return resultMap;
		
	}
	
	
	/**
	 * Property settings shared by all methods. Each entry point reloads the field from the cache
	 * and builds it from parameter settings when the cache has none, so a value set by one call
	 * can be read by a later one.
	 */
	private volatile Property property;//多线程可见
	
	/**
	 * Set by Spring through setApplicationContext.
	 */
	private ApplicationContext applicationContext;
	
	/**
	 * 账单上传到物业（按照配置方式进行上传）
	 *
	 */
	@Override
	public synchronized Map<String, Object> billToProperty(Map<String, Object> reqMap) throws ParseException {

		// synchronized, like uploadBillAToPro, so the two never run at once on this bean. reqMap
		// needs uploadtype and isContinue, webUrl on the merchant paths, and startdate for manual
		// uploads unless autoUpload is 1.
		Map<String, Object> resultMap = new HashMap<String, Object>();

		// 上传类型（1：自动，2：手动）
		int uploadtype = Integer.parseInt(reqMap.get("uploadtype").toString());

		int autoUpload = 0;
		// autoUpload defaults to 0 when absent.
		if(reqMap.get("autoUpload")!=null){
			// 是否日结自动上传（0：否，1：是）
			autoUpload = Integer.parseInt(reqMap.get("autoUpload").toString());
		}

		// 营业日
		String dayvalue = billPriceService.getDate();
		
		// 物业上传类型
		int isbillAB = 0;

		//从缓存中获取物业配置信息
		property = cacheService.getPropertys();
		
		// The fallback Property is built only when iswuye is 1.
		if(property==null){
			// 获取门店参数，从系统初始化参数表中获取（TM_PARAMETERSETTING）
			Parametersetting para = cacheService.getParameterSetting();
			// ISWUYE: 是否进行账单物业上传（1：需要，0：不需要）
			if (para != null && para.getIswuye() == 1) {
				// 设置property值
				property=new Property();
				property.setBillAB(para.getIsbillAB());
				property.setSwitchs(para.getIswuye());
				property.setUser(UploadToPropertyUtil.PRO_USER_NAME);
				property.setPassword(UploadToPropertyUtil.PRO_USER_PASSWORD);
				property.setUrl(UploadToPropertyUtil.PRO_URL);
				property.setTransactionnumber(UploadToPropertyUtil.ITEM_CODE);
				property.setShopnumber(UploadToPropertyUtil.STORE_CODE);
				
			} 
		}

		// Automatic uploads need a configured, switched-on property.
		if(uploadtype==1){
			if(property==null){
				resultMap.put("code", "1");
				resultMap.put("msg", "门店未配置物业数据！");
				return resultMap;
			}
			
			// 门店已启用物业上传功能
			if (property.getSwitchs() != 0) {
				isbillAB = property.getBillAB();
			} else {
				resultMap.put("code", "1");
				resultMap.put("msg", "门店未启用物业上传功能！");
				return resultMap;
			}
			
		}else{
			// Manual uploads use the same billAB mapping as getDate: no property gives the upload
			// type (2), and a switched-off property with billAB 2 or 0 gives 1.
			if(property==null){
				isbillAB=uploadtype;
			}else{
				if(property.getSwitchs()==0 && (property.getBillAB()==2 || property.getBillAB()==0)){
					isbillAB=1;
				}else{
					isbillAB=property.getBillAB();
				}
			}
			
		}

		// Automatic B is refused; an automatic call with billAB other than 1 or 2 gets past here
		// but matches none of the upload branches below.
		if(isbillAB==2 && uploadtype==1){
			resultMap.put("code", "1");
			resultMap.put("msg", "不识别的请求，请重新登录后再上传！");
			return resultMap;
		}



		// A manual upload that is not the end-of-day automatic one needs a chosen date.
		if (autoUpload==0 && reqMap.get("startdate") == null && uploadtype==2) {
			resultMap.put("code", "1");
			resultMap.put("msg", "请先选择上传日期！");
			return resultMap;
		}
		
		if(reqMap.get("isContinue") == null){
			resultMap.put("code", "1");
			resultMap.put("msg", "不识别的请求，请确认上传方式（补传、上传）！");
			return resultMap;
		}
		
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");

		// The caller's mode: 0 uploads dates, anything else only retries.
		int isContinue=Integer.parseInt(reqMap.get("isContinue").toString());
		
		//根据不同的类型重新计算上传时间
		Map<String, Object> dateMap=getUploadDate(isbillAB,uploadtype,isContinue);

		String startdate="",enddate="";
		
		//前台传入的日期
		if (reqMap.get("startdate") != null && !StringUtils.isEmpty(reqMap.get("startdate").toString())) {
			// A date sent by the caller covers one day only.
			startdate=reqMap.get("startdate").toString();
			enddate=startdate;
		}
		
		//为0时使用计算出的isContinue
		if(isContinue==0){
			// Only a requested 0 is replaced, so getUploadDate can turn it into retry-only when no
			// full day is waiting; a requested 1 stays 1.
			reqMap.put("isContinue", dateMap.get("isContinue").toString());
		}
		isContinue=Integer.parseInt(reqMap.get("isContinue").toString());
		
		
		// Automatic A: the merchant gets the computed merchant range first, and any code other
		// than "0" returns at once without touching the property.
		if (uploadtype == 1 && isbillAB == 1) {
			// 先把账单上传到商户
			Map<String, Object> webMap=new HashMap<String, Object>();
			webMap.put("startdate", dateMap.get("shstartdate").toString());
			webMap.put("enddate", dateMap.get("shenddate").toString());
			webMap.put("dayvalue", dayvalue);
			// The merchant call starts with isContinue 0, so it uploads the range and then runs
			// its own retry pass.
			webMap.put("isContinue", 0);
			webMap.put("webUrl", reqMap.get("webUrl").toString());
			Map<String, Object> soMap=billUploadToWeb(webMap);
			if(!"0".equals(soMap.get("code").toString())){
				return soMap;
			}
			
			// 使用计算出的上传日期
			if(isContinue==0){
				// The property range comes from getUploadDate only when uploading dates; in
				// retry-only mode these dates are not used.
				startdate=dateMap.get("startdate").toString();
				enddate=dateMap.get("enddate").toString();
			}
		} else if (uploadtype == 2 && isbillAB == 1) {
			// 只上传到商户
			Map<String, Object> webMap=new HashMap<String, Object>();
			// Manual A: only the merchant upload runs, and its result is returned directly; the
			// property is never contacted on this path.
			if(autoUpload==0){//手动上传
				webMap.put("startdate", startdate);
				webMap.put("enddate", enddate);
			}else{//日结自动上传
				webMap.put("startdate", dateMap.get("shstartdate").toString());
				webMap.put("enddate", dateMap.get("shenddate").toString());
			}
			webMap.put("dayvalue", dayvalue);
			webMap.put("isContinue", 0);
			webMap.put("webUrl", reqMap.get("webUrl").toString());
			return billUploadToWeb(webMap);
			
		}else if (uploadtype == 2 && isbillAB == 2) {
			// 先把账单上传到商户
			Map<String, Object> webMap=new HashMap<String, Object>();
			// Manual B: a manual call sends the chosen day to the merchant and an end-of-day call
			// sends the computed merchant range. Only the end-of-day call also takes the computed
			// property range.
			if(autoUpload==0){//手动上传
				webMap.put("startdate", startdate);
				webMap.put("enddate", enddate);
			}else{//日结自动上传
				webMap.put("startdate", dateMap.get("shstartdate").toString());
				webMap.put("enddate", dateMap.get("shenddate").toString());
				if(isContinue==0){
					startdate=dateMap.get("startdate").toString();
					enddate=dateMap.get("enddate").toString();
				}
			}
			webMap.put("dayvalue", dayvalue);
			webMap.put("isContinue", 0);
			webMap.put("webUrl", reqMap.get("webUrl").toString());
			Map<String, Object> soMap=billUploadToWeb(webMap);
			// A merchant failure stops before any property upload.
			if(!"0".equals(soMap.get("code").toString())){
				return soMap;
			}
		
		}

		//按日期上传
		if(isContinue==0){
			
			//开始时间和结束时间相差的天数
			int j = (int) ((simple.parse(enddate).getTime() - simple.parse(startdate).getTime()) / 86400000);

			// 一天一天的上传账单
			for (int i = 0; i <= j; i++) {
				
				// The day count j: start D-3 and end D-1 give j = 2, so the loop runs i = 0, 1, 2
				// for three days. An end before the start makes j negative and skips the loop.
				List<BillQueryBean> bqbList= new ArrayList<BillQueryBean>();
				// The first pass only reformats the start, and each later pass moves it forward
				// one day, so startdate doubles as the loop's current day.
				if (i == 0) {
					startdate = simple.format(simple.parse(startdate).getTime());
				}else{
					startdate = simple.format(simple.parse(startdate).getTime() + 86400000);
				}
				
				// reqMap becomes the DAO parameter map for this day.
				reqMap.put("startdate", startdate);
				reqMap.put("enddate", startdate);
				
				// A day that already has a log row or pending rows is left to the retry calls
				// below, so its bills are not fetched a second time.
				Map<String, Object> btpl =billDao.getBillToProLog(startdate);
				int billcount = billDao.getBillToProCountByPaydate(startdate);
				//不存在log记录且没有待上传账单才查询
				if((btpl==null || btpl.size()==0) && billcount==0){
					// Only automatic A and manual B fetch fresh bills; other combinations upload
					// nothing here.
					if(uploadtype==1 && isbillAB==1){
						bqbList=billDao.getBillAUploadToPro(reqMap);
					}else if(uploadtype==2 && isbillAB==2){
						bqbList=billDao.getBillQuery(reqMap);
					}
					
				}
				
				logger.info("----"+startdate+"本次上传账单到物业--------账单数量："+bqbList.size());
				
				// First attempt (isContinue 0), so uploadToPro stages the bills in the pending
				// table before sending.
				if(bqbList!=null && bqbList.size()>0){
					
					//上传到物业处理
					uploadToPro(bqbList,isbillAB,uploadtype,startdate,0);
				
				}
				
				// After each day, billAB 1 retries every date with pending rows; any other value
				// retries this day only, or its own pending range for an end-of-day call.
				if(isbillAB==1){
					// 补传历史记录
					continueUploadToPro(isbillAB,uploadtype);
				}else{
					// 补传历史记录
					continueUploadToProB(isbillAB,uploadtype,startdate,autoUpload);
				}
				
			}
		}else{
			//只补传
			if(isbillAB==1){
				// Retry-only mode runs the same passes once, without a day loop.
				continueUploadToPro(isbillAB,uploadtype);
			}else{
				continueUploadToProB(isbillAB,uploadtype,startdate,autoUpload);
			}
			
		}

		//根据上传的结果返回
		if(uploadflag){
			resultMap.put("code", "0");
			resultMap.put("msg", "操作成功！");
		}else{
			//部分失败
			resultMap.put("code", "1");
			resultMap.put("msg", "操作失败");
		}
		
		return resultMap;

		
	}

	/**
	 * 补传历史账单数据到物业
	 */
	public void continueUploadToPro(int isbillAB,int uploadtype) throws ParseException{
		

		// Re-sends each date that still has pending rows, one uploadToPro call per date with
		// isContinue 1, so nothing is staged again. The day log is updated or inserted unless
		// uploadtype is 3.
		List<BillQueryBean> list= new ArrayList<BillQueryBean>();
		
		// 待补传的支付日期
		List<String> dateList=billDao.getBillToProPaydate();
		if(dateList!=null && dateList.size()>0){

			for (String date : dateList) {
				
				// The date's pending rows are the list sent.
				list=billDao.getBillToProByPaydate(date);
				
				logger.info("--------"+date+"本次补传账单数量："+list.size());
				
				uploadToPro(list,isbillAB,uploadtype,date,1);
			}
		}
		
		
	}
	
	/**
	 * 补传历史账单数据到物业（按天）
	 * @throws ParseException 
	 */
	public void continueUploadToProB(int isbillAB,int uploadtype,String startdate,int autoUpload) throws ParseException{
		// Retry pass for B bills. A manual call (autoUpload 0) works only on startdate; an
		// end-of-day call walks the span of the pending rows.
		List<BillQueryBean> list= new ArrayList<BillQueryBean>();
		Map<String, Object> reqMap=null;
		
		if(autoUpload==0){
			
			// Pending rows come first. With none and no log for the day, the day's bills are
			// fetched fresh; with a log but no pending rows, the list stays empty.
			list=billDao.getBillToProByPaydate(startdate);
			if(list==null || list.size()==0){
				Map<String, Object> btpl =billDao.getBillToProLog(startdate);
				if(btpl==null || btpl.size()==0){
					reqMap=new HashMap<String, Object>();
					reqMap.put("startdate", startdate);
					reqMap.put("enddate", startdate);
					list=billDao.getBillQuery(reqMap);
				}
			}
			
			logger.info("--------"+startdate+"本次补传账单数量："+list.size());
			// isContinue 1 means freshly fetched bills are sent without being staged first.
			uploadToPro(list,isbillAB,uploadtype,startdate,1);
			
		}else{
			
			SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
			String enddate="";
			// Replaced by the ord 1 row below when one exists.
			startdate=billDao.getMaxUploaddate();
			
			List<Map<String,Object>> dateList=billDao.getStartdateAndEnddate();
			
			// Needs at least two rows: the first row's startdate and the second row's enddate are
			// checked by position, and a null in either ends the pass.
			if(dateList.get(0).get("startdate")==null || dateList.get(1).get("enddate")==null){
				return ;
			}
			
			for (Map<String, Object> date : dateList) {
				if(Integer.parseInt(date.get("ord").toString())==1){
					startdate=date.get("startdate").toString();
				}
				if(Integer.parseInt(date.get("ord").toString())==2){
					enddate=date.get("enddate").toString();
				}
			}
			
			//开始时间和结束时间相差的天数
			int j = (int) ((simple.parse(enddate).getTime() - simple.parse(startdate).getTime()) / 86400000);
			
			// Same day stepping as billToProperty; an end before the start skips the loop.
			for (int i = 0; i <= j; i++) {
				
				if (i == 0) {
					startdate = simple.format(simple.parse(startdate).getTime());
				}else{
					startdate = simple.format(simple.parse(startdate).getTime() + 86400000);
				}
				
				// Each day chooses pending rows or fresh bills the same way as the manual case.
				list=billDao.getBillToProByPaydate(startdate);
				
				if(list==null || list.size()==0){
					Map<String, Object> btpl =billDao.getBillToProLog(startdate);
					if(btpl==null || btpl.size()==0){
						reqMap=new HashMap<String, Object>();
						reqMap.put("startdate", startdate);
						reqMap.put("enddate", startdate);
						list=billDao.getBillQuery(reqMap);
					}
				}
				
				logger.info("--------"+startdate+"本次补传账单数量："+list.size());
				uploadToPro(list,isbillAB,uploadtype,startdate,1);
				
			}
		}

	}
	
	/**
	 * 手动补传到物业
	 * @throws ParseException 
	 */
	public void handUploadToPro(Map<String, Object> reqMap) throws ParseException{
		
		// 物业上传类型
		int isbillAB = Integer.parseInt(reqMap.get("isbillAB").toString());
		
		// 上传类型（1：自动，2：手动）
		int uploadtype = Integer.parseInt(reqMap.get("uploadtype").toString());
		
		// reqMap needs isbillAB, uploadtype and startdate, and is passed to the DAO query as it
		// is.
		String startdate = reqMap.get("startdate").toString();

		List<BillQueryBean> bqbList=new ArrayList<BillQueryBean>();
		// A and B bills come from different queries; any other isbillAB sends an empty list, which
		// uploadToPro only logs.
		if(isbillAB==1){
			logger.info("--1-------手动补传--------"+reqMap);
			bqbList=billDao.getBillAUploadToPro(reqMap);
		}
		
		if(isbillAB==2){
			logger.info("--2-------手动补传--------"+reqMap);
			bqbList=billDao.getBillQuery(reqMap);
		}
		
		// Sent as a retry (isContinue 1), so the bills are not staged before sending.
		uploadToPro(bqbList,isbillAB,uploadtype,startdate,1);
		
	}

	/**
	 * Real-time upload of one settled or reversed bill given as a map; synchronized together with
	 * billToProperty. It acts only when property upload is on (switchs 1) with billAB 1, and it
	 * throws nothing: any failure is logged.
	 */
	@Override
	public synchronized void uploadBillAToPro(Map<String, Object> reqMap) {
		
		property = cacheService.getPropertys();

		// The fallback Property is built only when iswuye is 1; otherwise nothing is uploaded.
		if(property==null){
			// 获取门店参数，从系统初始化参数表中获取（TM_PARAMETERSETTING）
			Parametersetting para = cacheService.getParameterSetting();
			// ISWUYE: 是否进行账单物业上传（1：需要，0：不需要）
			if (para != null && para.getIswuye() == 1) {
				// 设置property值
				property=new Property();
				property.setBillAB(para.getIsbillAB());
				property.setSwitchs(para.getIswuye());
				property.setUser(UploadToPropertyUtil.PRO_USER_NAME);
				property.setPassword(UploadToPropertyUtil.PRO_USER_PASSWORD);
				property.setUrl(UploadToPropertyUtil.PRO_URL);
				property.setTransactionnumber(UploadToPropertyUtil.ITEM_CODE);
				property.setShopnumber(UploadToPropertyUtil.STORE_CODE);
				
			} 
		}
		
		if(property==null){
			return ;
		}
		
		// 只有启用物业上传且为A账时实时上传
		if (property.getSwitchs() != 1 || property.getBillAB() != 1) {
			return;
		}
		
		//结帐标识（0：结账，1反结账）
		String name="";
		// isrecover "0" is a settlement and anything else a reversal; the label appears only in
		// the log lines.
		if("0".equals(reqMap.get("isrecover").toString())){
			name="结账账单";
		}else{
			name="反结账账单";
		}
		
		logger.info("-------"+name+reqMap.get("billno").toString()+"正在上传到物业--");
		
		
		List<BillQueryBean> bqbList=new ArrayList<BillQueryBean>();
		
		try {
			
			BillQueryBean bqb=new BillQueryBean();
			// Utils.mapToObject turns the request map into the bill bean that is uploaded.
			bqb=(BillQueryBean) Utils.mapToObject(reqMap, BillQueryBean.class);
			
			bqbList.add(bqb);
			
			//账单实时上传到物业
			if(bqbList!=null && bqbList.size()>0){
				// uploadtype 3 marks real-time mode: uploadToPro stages the bill unless its pay
				// date already has a log row, and writes no day log.
				uploadToPro(bqbList,1,3,bqb.getPaydate(),0);
			}
			
			// 补传历史残留记录
			continueUploadToPro(1,3);
			
		} catch (Exception e) {
			logger.info("----------账单实时上传到物业失败----------");
			logger.info(e.getMessage(),e);
			
		}
		
		logger.info("-------"+name+reqMap.get("billno").toString()+"结束上传--");
		
	}
	
	/**
	 * 帐单上传数据到物业
	 */
	public void uploadToPro(List<BillQueryBean> bqbList,int isbillAB,int uploadtype,String startdate,int isContinue) throws ParseException{

		//回传结果参数（true：全部成功，false：有部分失败）
		uploadflag=true;
		
		// Failed bills with their messages; any entry marks the day as failed.
		List<Map<String, Object>> resList = new ArrayList<Map<String, Object>>();

		String result="";
		
		// An empty or null list is only logged, and uploadflag stays true.
		if (bqbList != null && bqbList.size()!=0) {
			
			logger.info("--"+isbillAB+"------"+startdate+"开始上传账单到物业-------账单数："+bqbList.size());
			
			// Day log row for the date; its presence switches the method from first-attempt to
			// retry behaviour.
			Map<String, Object> btpl =billDao.getBillToProLog(startdate);
			
			//对应日期待上传到物业的账单
			List<BillQueryBean> list=new ArrayList<BillQueryBean>();
			
			// Real-time mode (3) never loads the date's pending rows.
			if(uploadtype!=3){
				//按天上传及补传
				list=billDao.getBillToProByPaydate(startdate);
			}
			
			// When pending rows or a day log exist, the pending rows replace the given list
			// outside real-time mode. In the per-bill path a logged day with an empty pending list
			// sends nothing and is logged as a success.
			if((list!=null && list.size()>0) || (btpl!=null && btpl.size()>0)){
				//已有记录时使用待上传表中的账单
				if(uploadtype!=3){
					bqbList=list;
				}
				
			}else if((list==null || list.size()==0) && (btpl==null || btpl.size()==0) && isContinue!=1){
				//首次上传，先保存到待上传表
				try {
					// First attempt (isContinue not 1): each bill gets a fresh uuid and the whole
					// list is inserted as pending rows before anything is sent. A retry that finds
					// no pending rows and no log sends the list without staging it.
					for (BillQueryBean bqb : bqbList) {
						bqb.setUuid(UUID.randomUUID().toString());
					}
					
					billDao.branchInsertBillToPro(bqbList);
					
				} catch (Exception e) {
					// A failed insert is treated as a day already uploaded: uploadflag is cleared,
					// and nothing is sent or logged.
					logger.info("-----------------------"+startdate+"数据已经上传过，不允许重复上传同一天数据，请走补传------------------------");
					logger.info(e.getMessage(),e);
					uploadflag=false;
					return ;
				}
			}

			//从缓存中获取物业配置信息
			property = cacheService.getPropertys();
			
			// Without cached settings or an enabled parameter row the method returns before
			// sending, and uploadflag keeps the true set at its start.
			if(property==null){
				// 获取门店参数，从系统初始化参数表中获取（TM_PARAMETERSETTING）
				Parametersetting para = cacheService.getParameterSetting();
				// ISWUYE: 是否进行账单物业上传（1：需要，0：不需要）
				if (para != null && para.getIswuye() == 1) {
					// 设置property值
					property=new Property();
					property.setBillAB(para.getIsbillAB());
					property.setSwitchs(para.getIswuye());
					property.setUser(UploadToPropertyUtil.PRO_USER_NAME);
					property.setPassword(UploadToPropertyUtil.PRO_USER_PASSWORD);
					property.setUrl(UploadToPropertyUtil.PRO_URL);
					property.setTransactionnumber(UploadToPropertyUtil.ITEM_CODE);
					property.setShopnumber(UploadToPropertyUtil.STORE_CODE);
					
				} else {
					return;
				}
			}
			
			//上传日志
			Map<String, Object> eMap=new HashMap<String, Object>();
			// Day log row written at the end, keyed by date and bill type.
			eMap.put("uploaddate", startdate);
			eMap.put("billtype", isbillAB);
			
			//整天数据以文件形式上传
			if(isbillAB==2 && (uploadtype==2 || uploadtype==3) && "WS_WXC".equals(property.getPropertyname())){
				result=from_WS_WXC_toPro(bqbList);
				if(StringUtils.isEmpty(result)){
					//上传成功，删除该日期的待上传账单
					billDao.deleteBillToPro(startdate);
					eMap.put("issuccess", 1);
				}else{
					eMap.put("issuccess", 0);
					uploadflag=false;
				}
				
			}else{
				
				//逐条上传账单
				for (BillQueryBean bqb : bqbList) {
					
					try {
						
						// 处理订单时间
						bqb.setPaytime(bqb.getPaytime().substring(0, 19));
						
						//A账上传时重新生成billno
						if( isbillAB==1 && (uploadtype==1 || uploadtype==3)){
							// Automatic and real-time A bills get a new billno: isrecover,
							// paylines, paytime as 14 digits, then the last three characters of
							// the old billno. With isrecover 0, paylines 2, timestamp T and an old
							// billno ending 417, the result is "02"+T+"417". The bean is changed
							// in place.
							bqb.setBillno(bqb.getIsrecover()+""+bqb.getPaylines()+sdf5.format(sdf.parse(bqb.getPaytime()))+bqb.getBillno().substring(bqb.getBillno().length()-3));
						}
						
						// Several property names share one sender. A null property name makes the
						// String switch throw NullPointerException, which the catch below turns
						// into a failure message.
						switch (property.getPropertyname()) {

						case "SJJY_JFBWFC": 
							result = from_SJJY_JFBWFC_to_Pro(bqb);
							break;
						case "SL_NFC":
						case "ZJ_WS":
						case "SL_JL":
							result = from_ZJ_WS_toPro(bqb);
							break;
							
						case "SL_ZJ":
							result = from_SL_ZJ_toPro(bqb);
							break;
						case "XHT_YFC":
							result = from_XHT_YFC_toPro(bqb);
							break;
							
						case "XHT_WXTD":
							result = from_XHT_WXTD_toPro(bqb);
							break;
							
						case "XHT_YBD":
							result = from_XHT_YBD_toPro(bqb);
							break;
        				
						case "GLG_NBLFS":
						case "JMHY_BJLFS":
						case "XJTS_NBLFS":
						case "KJ_LFS":
						case "BMS_LWD":
						case "WY_XDGTW":
							result = from_WY_XDGTW_toPro(bqb);
							break;
						
						case "KC_QCQ_WXCD":
						case "KC_XMX_XJYWXCD":
						case "KC_SJJY_WXCD":
						case "KC_JCH_WXCD":
							result = from_KC_QCQ_WXCD_toPro(bqb);
							break;
							
						// An unknown name yields a non-empty message, so every bill counts as
						// failed.
						default:
							// 未配置的物业
							result= "该门店未开通物业上传功能！";
						}
						
					} catch (Exception e) {
						// The exception's message becomes the failure reason, or its toString()
						// when the message is null.
						result=e.getMessage()!=null?e.getMessage():e.toString();
					}
					
					// A null or empty result means the bill was accepted. A result containing
					// "exists" is also treated as accepted, so the pending row is deleted.
					if (!StringUtils.isEmpty(result)) {
						if(result.contains("exists")){
							//物业端已存在该账单，视为成功
							billDao.deleteBillToProByBillid(bqb);
						}else{
							
							// 上传到物业失败
							Map<String, Object> res = new HashMap<String, Object>();
							// The pending row stays and gets the failure message, so a later retry
							// picks it up.
							res.put("billid", bqb.getBillid());
							// 上传到物业数据的uuid
							res.put("uuid", bqb.getUuid());
							// 上传到物业失败原因
							res.put("msg", result);
							resList.add(res);
							logger.info("门店账单上传到物业失败： " + result);
							// 保存账单上传到物业失败信息
							billDao.updateBillToProMsg(res);
						}
						
					} else {
						// 上传成功，删除待上传记录
						billDao.deleteBillToProByBillid(bqb);
					}
					
					logger.info("本次上传订单：" + bqb.getBillno() + " , " + bqb.getConsume() + " , " + bqb.getPaydate());
					
				}
				
				// One failed bill marks the whole day as issuccess 0 and clears uploadflag.
				if (resList != null && resList.size() != 0) {
					eMap.put("issuccess", 0);
					uploadflag = false;
				}else {
					eMap.put("issuccess", 1);
				}
			
			}
			
			logger.info("--"+isbillAB+"------"+startdate+"结束上传账单到物业-------上传失败账单数量："+resList.size());
			
			// Real-time calls write no day log. Otherwise the log row is updated when one existed
			// at the start, else inserted.
			if(uploadtype!=3){

				if(btpl!=null && btpl.size()!=0){
					billDao.updateBillToProLog(eMap);
				}else{
					billDao.branchInsertBillToProLog(eMap);
				}
				
			}
			
		}else{
			
			 logger.info("------"+isbillAB+"------"+startdate+"没有需要上传的账单---------");
			
		}
		
	}
	
	/**
	 * 账单实时上传状态更新
	 */
	public void billAUploadStatus(){
		
		//营业日
		String dayvalue = billPriceService.getDate();
		// Runs only when the business date equals today's calendar date; an exception stops the
		// remaining dates and is only logged.
		try {
			
			if(sdf6.parse(dayvalue).getTime()==(sdf6.parse(sdf6.format(new Date()))).getTime()){
				
				// Each date with pending rows is retried in real-time mode, which writes no day
				// log, so the log for earlier dates is written below instead.
				List<String> dateList=billDao.getBillToProPaydate();
				if(dateList!=null && dateList.size()>0){
					for (String startdate : dateList) {
						
						List<BillQueryBean> bqblist=billDao.getBillToProByPaydate(startdate);
						logger.info("----实时上传----"+startdate+"本次补传账单数量："+bqblist.size());
						uploadToPro(bqblist,1,3,startdate,1);
						
						//营业日之前的日期更新上传日志
						if(sdf6.parse(dayvalue).getTime()!=(sdf6.parse(startdate)).getTime()){
							
							// Dates other than the business date get a day log: issuccess 0 if
							// pending rows remain after the retry, 1 otherwise. For example, 5
							// pending with 2 still failing gives 0.
							Map<String, Object> btpl =billDao.getBillToProLog(startdate);
							//对应日期待上传到物业的账单
							List<BillQueryBean> list=billDao.getBillToProByPaydate(startdate);
							
							Map<String, Object> eMap=new HashMap<String, Object>();
							eMap.put("uploaddate", startdate);
							eMap.put("billtype", 1);
							
							if(list!=null && list.size()!=0){
								//仍有上传失败帐单
								eMap.put("issuccess", 0);
							}else {
								eMap.put("issuccess", 1);
							}
							
							if(btpl!=null && btpl.size()!=0){
								logger.info("-----结转日已到，更新"+startdate+"账单实时上传状态----btpl----update----"+eMap.get("issuccess"));
								billDao.updateBillToProLog(eMap);
							}else{
								logger.info("-----结转日已到，更新"+startdate+"账单实时上传状态----btpl----insert----"+eMap.get("issuccess"));
								billDao.branchInsertBillToProLog(eMap);
							}
							
							
						}
						
						
					}
				}
				
			}
			
		} catch (Exception e) {
			logger.info(e.getMessage(),e);
			logger.info("--------结转日已到------更新账单实时上传状态失败-----------");
		}
		
		
	}
	
	
	
	/**
	 * Sends one bill as a signed JSON sales transaction and returns null on success or the
	 * receiver's error text. The bill goes out as a single item of quantity ±1 paid fully in cash
	 * (tender CH), with every amount equal to consume.
	 */
	public String from_SL_ZJ_toPro(BillQueryBean bill) throws ParseException, IOException {
		
		// paytime must match yyyy-MM-dd HH:mm:ss; uploadToPro has already cut it to 19 characters.
		Date date = sdf.parse(bill.getPaytime());
		String payDate = sdf6.format(date);
		String payDateTime = sdf.format(date);
		
		SalesTransLiteV61 salesTransLiteV61 = new SalesTransLiteV61();
		
		salesTransLiteV61.setApiKey("ZJGC");
		
		// The doc key joins yyyyMMdd, shop number, till 01 and billno with dots; the till segment
		// matches setTillId below.
		salesTransLiteV61.setDocKey(sdf1.format(date) + "." + property.getShopnumber() + ".01." + bill.getBillno());
		
		TransHeaderV61 transHeaderV61 = new TransHeaderV61();
		/**
		 * 单据日期及营业日期以支付日期为准
		 */
		transHeaderV61.setTxDate(payDate);
		transHeaderV61.setLedgerDatetime(payDateTime);
		
		transHeaderV61.setStoreCode(property.getShopnumber());
		transHeaderV61.setTillId("01");
		/**
		 * 账单号
		 */
		transHeaderV61.setDocNo(bill.getBillno()); 
		
		salesTransLiteV61.setTransHeader(transHeaderV61);
		
		SalesTotalLiteV61 salesTotalLiteV61 = new SalesTotalLiteV61();
		salesTotalLiteV61.setCashier("001");
		salesTotalLiteV61.setNetAmount(String.valueOf(bill.getConsume()));
		
		salesTransLiteV61.setSalesTotal(salesTotalLiteV61);

		SalesItemLiteV61 salesItemLiteV61 = new SalesItemLiteV61();
		/**
		 * 项目编号
		 */
		salesItemLiteV61.setItemCode(property.getTransactionnumber());
		/**
		 * 项目、产品组织ID
		 */
		salesItemLiteV61.setItemOrgId("000068");
		
		salesItemLiteV61.setItemDiscountLess(String.valueOf(bill.getConsume()));
		salesItemLiteV61.setTotalDiscountLess(String.valueOf(bill.getConsume()));
		salesItemLiteV61.setNetAmount(String.valueOf(bill.getConsume()));
		// The quantity sign follows the amount: a negative consume gives -1, and zero or positive
		// gives 1.
		if(bill.getConsume()>=0.00){
			salesItemLiteV61.setQty("1");
		}else{
			salesItemLiteV61.setQty("-1");
		}
		
		salesTransLiteV61.setSalesItem(new SalesItemLiteV61[] { salesItemLiteV61 });
		
		SalesTenderLiteV61 salesTenderLiteV61 = new SalesTenderLiteV61();
		
		salesTenderLiteV61.setBaseCurrencyCode("RMB");
		/**
		 * 现金支付
		 */
		salesTenderLiteV61.setTenderCode("CH");
		salesTenderLiteV61.setPayAmount(String.valueOf(bill.getConsume()));
		salesTenderLiteV61.setBaseAmount(String.valueOf(bill.getConsume()));
		
		salesTransLiteV61.setSalesTender(new SalesTenderLiteV61[] { salesTenderLiteV61 });
		
		/**
		 * 对象转化
		 */
		String s1 = JSON.toJSONString(salesTransLiteV61);

		// The native jsonSign signs the JSON built without a signature and writes the result into
		// s2. The object is then serialized again with the signature set.
		StringByReference s2 = new StringByReference("");
		CLibrary.INSTANCE.jsonSign(s1, s2);
		//获取到签名
		salesTransLiteV61.setSignature(s2.getValue());
		
		// A non-zero errorCode returns errorMessage as the failure text, an empty or null reply
		// returns a fixed unknown-error text, and anything else is success.
		String result = HttpClientUtils.post(property.getUrl(), JSON.toJSONString(salesTransLiteV61));
		if (result!=null && !"".equals(result)) {
			JSONObject jsonObject=JSON.parseObject(result);
			if(jsonObject.getInteger("errorCode")!=0){
				return jsonObject.getString("errorMessage");
			}
		}else{
			return "未知异常";
		}
		
		return null;
	}
	
	/**
	 * Same build, sign and post sequence as from_SL_ZJ_toPro, using the XHT bean classes with
	 * their own API key, item organization id and cashier, and till 00 in both the doc key and the
	 * header.
	 */
	public String from_XHT_YFC_toPro(BillQueryBean bill) throws ParseException, IOException {
		
		Date date = sdf.parse(bill.getPaytime());
		String payDate = sdf6.format(date);
		String payDateTime = sdf.format(date);
		
		XHTSalesTransLiteV61 salesTransLiteV61 = new XHTSalesTransLiteV61();
		
		salesTransLiteV61.setApiKey("XJY");
		salesTransLiteV61.setDocKey(sdf1.format(date) + "." + property.getShopnumber() + ".00." + bill.getBillno());
		
		XHTTransHeaderV61 transHeaderV61 = new XHTTransHeaderV61();
		transHeaderV61.setTxDate(payDate);
		transHeaderV61.setLedgerDatetime(payDateTime);
		
		transHeaderV61.setStoreCode(property.getShopnumber());
		transHeaderV61.setTillId("00");
		/**
		 * 账单号
		 */
		transHeaderV61.setDocNo(bill.getBillno()); 
		
		salesTransLiteV61.setTransHeader(transHeaderV61);
		
		XHTSalesTotalLiteV61 salesTotalLiteV61 = new XHTSalesTotalLiteV61();
		salesTotalLiteV61.setCashier("01L5010A01");
		salesTotalLiteV61.setNetAmount(String.valueOf(bill.getConsume())); 
		
		salesTransLiteV61.setSalesTotal(salesTotalLiteV61);

		XHTSalesItemLiteV61 salesItemLiteV61 = new XHTSalesItemLiteV61();
		/**
		 * 项目编号
		 */
		salesItemLiteV61.setItemCode(property.getTransactionnumber());
	
		/**
		 * 项目、产品组织ID
		 */
		salesItemLiteV61.setItemOrgID("000281");
		salesItemLiteV61.setItemDiscountLess(String.valueOf(bill.getConsume()));
		salesItemLiteV61.setTotalDiscountLess(String.valueOf(bill.getConsume()));
		salesItemLiteV61.setNetAmount(String.valueOf(bill.getConsume()));
		if(bill.getConsume()>=0.00){
			salesItemLiteV61.setQty("1");
		}else{
			salesItemLiteV61.setQty("-1");
		}
		
		salesTransLiteV61.setSalesItem(new XHTSalesItemLiteV61[] { salesItemLiteV61 });
		
		XHTSalesTenderLiteV61 salesTenderLiteV61 = new XHTSalesTenderLiteV61();
		
		salesTenderLiteV61.setBaseCurrencyCode("RMB");
		/**
		 * 现金支付
		 */
		salesTenderLiteV61.setTenderCode("CH");
		salesTenderLiteV61.setPayAmount(String.valueOf(bill.getConsume()));
		salesTenderLiteV61.setBaseAmount(String.valueOf(bill.getConsume()));
		
		salesTransLiteV61.setSalesTender(new XHTSalesTenderLiteV61[] { salesTenderLiteV61 });
		
		/**
		 * 对象转化
		 */
		String s1 = JSON.toJSONString(salesTransLiteV61);

		StringByReference s2 = new StringByReference("");
		CLibrary.INSTANCE.jsonSign(s1, s2);
		//获取到签名
		salesTransLiteV61.setSignature(s2.getValue());
		
		String result = HttpClientUtils.post(property.getUrl(), JSON.toJSONString(salesTransLiteV61));
		if (result!=null && !"".equals(result)) {
			JSONObject jsonObject=JSON.parseObject(result);
			if(jsonObject.getInteger("errorCode")!=0){
				return jsonObject.getString("errorMessage");
			}
		}else{
			return "未知异常";
		}
		
		return null;
	}
	
	/**
	 * Sends one bill as a SOAP 1.2 processdata call with command 2000, packing the bill into one
	 * comma-separated inputpara string. Returns the reply's errormsg text, which uploadToPro
	 * treats as success when empty.
	 */
	public String from_SJJY_JFBWFC_to_Pro(BillQueryBean bqb) throws IOException {

		String retStr = "";

		StringBuffer sb = new StringBuffer();
		StringBuffer inputpara = new StringBuffer();
		// Field order inside inputpara: fixed codes, billno, paytime to the second, 1, a fixed
		// code, consume, 1, consume, 01, then two empty fields.
		inputpara.append("201,20105010002,5003," + bqb.getBillno() + "," + bqb.getPaytime().substring(0, 19) + ",1,"
				+ "000035,"
				+ bqb.getConsume() + ",1," + bqb.getConsume() + ",01,,");

		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append(
				"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
		sb.append("<soap12:Body>");
		sb.append("<processdata xmlns=\"http://tempurl.org\">");
		sb.append("<userid>" + property.getUser() + "</userid>");
		sb.append("<password>" + property.getPassword() + "</password>");
		sb.append("<cmdid>" + 2000 + "</cmdid>");
		sb.append("<inputpara>" + inputpara + "</inputpara>");
		sb.append("<outputpara></outputpara>");
		sb.append("<rtn>1</rtn>");
		sb.append("<errormsg></errormsg>");
		sb.append("</processdata>");
		sb.append("</soap12:Body>");
		sb.append("</soap12:Envelope>");

		retStr = CallWebService.doPostSoap(property.getUrl(), sb.toString(), "http://tempurl.org/processdata");

		// An XML reply is walked from Envelope through Body and processdataResponse to errormsg. A
		// reply that is not XML is returned as it is, so any non-empty text counts as a failure.
		if (Utils.isXML(retStr)) {
			org.json.JSONObject res = XML.toJSONObject(retStr.toString());
			org.json.JSONObject soap = (org.json.JSONObject) res.get("soap:Envelope");
			org.json.JSONObject body = (org.json.JSONObject) soap.get("soap:Body");
			org.json.JSONObject processdataResponse = (org.json.JSONObject) body.get("processdataResponse");
			return processdataResponse.get("errormsg").toString();
		}

		return retStr;
	}
	
	
	/**
	 * 获取账单最小时间
	 */
	public Map<String, Object> getBillQueryStartdate(Map<String, Object> reqMap) {

		Map<String, Object> resMap = new HashMap<String, Object>();

		List<Map<String, Object>> resList = new ArrayList<Map<String, Object>>();

		// Earliest bill pay date; with no bills the business date is returned instead.
		String startdate = billDao.getMinPaydate();

		if(StringUtils.isEmpty(startdate)){
			startdate=billPriceService.getDate();
		}
		
		Map<String, Object> res = new HashMap<String, Object>();
		res.put("startdate", startdate);
		resList.add(res);

		resMap.put("list", resList);
		resMap.put("code", "0");
		resMap.put("msg", "操作成功！");

		return resMap;
	}
	
	
		/**
		 * Sends one bill as a SOAP 1.2 postesalescreate request using the esales element names,
		 * till 01 and cashier 01. Returns null when the reply's responsecode is 0, else its
		 * responsemessage, or a fixed unknown-error text for an empty reply.
		 */
		public String from_XHT_WXTD_toPro(BillQueryBean bill) throws ParseException, IOException {
			
			// Date and time go out as yyyyMMdd and HHmmss; mallid carries the property number.
			Date date = sdf.parse(bill.getPaytime());
			String payDate = sdf1.format(date);
			String payTime = sdf2.format(date);
			
			StringBuffer xml=new StringBuffer();
			xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"+
					"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n"+
					"  <soap12:Body>\n"+
					"    <postesalescreate xmlns=\"http://tempurl.org\">\n"+
					"      <astr_request>\n"+
					"        <header>\n"+
					"          <username>"+property.getUser()+"</username>\n"+
					"          <password>"+property.getPassword()+"</password>\n"+
					"          <messagetype>SALESDATA</messagetype>\n"+
					"          <messageid>332</messageid>\n"+
					"          <version>V332M</version>\n"+
					"        </header>\n"+
					"        <esalestotal>\n"+
					"          <txdate_yyyymmdd>"+payDate+"</txdate_yyyymmdd>\n"+
					"          <txtime_hhmmss>"+payTime+"</txtime_hhmmss>\n"+
					"\t\t   <mallid>"+property.getPropertyno()+"</mallid>\n"+
					"          <storecode>"+property.getShopnumber()+"</storecode>\n"+
					"          <tillid>01</tillid>\n"+
					"          <txdocno>"+bill.getBillno()+"</txdocno>\n"+
					"          <netamount>"+bill.getConsume()+"</netamount>\n"+
					"          <cashier>01</cashier>\n"+
					"\t\t   <netqty>1</netqty>\n"+
					"        </esalestotal>\n"+
					"        <esalesitems>\n"+
					"          <esalesitem>\n"+
					"            <lineno>1</lineno>\n"+
					"            <itemcode>"+property.getTransactionnumber()+"</itemcode>\n"+
					"            <qty>1.00</qty>\n"+
					"            <discountamount>0</discountamount>\n"+
					"            <netamount>"+bill.getConsume()+"</netamount>\n"+
					"\t\t     <bonusearn>0</bonusearn>\n"+
					"          </esalesitem>\n"+
					"        </esalesitems>\n"+
					"        <esalestenders>\n"+
					"          <esalestender>\n"+
					"            <lineno>1</lineno>\n"+
					"            <tendercode>CH</tendercode>\n"+
					"            <payamount>"+bill.getConsume()+"</payamount>\n"+
					"            <baseamount>"+bill.getConsume()+"</baseamount>\n"+
					"          </esalestender>\n"+
					"        </esalestenders>\n"+
					"      </astr_request>\n"+
					"    </postesalescreate>\n"+
					"  </soap12:Body>\n"+
					"</soap12:Envelope>");
			
			String result = CallWebService.doPostSoap(property.getUrl(), xml.toString(), "http://tempurl.org/postesalescreate");
			
			if (result!=null && !"".equals(result)) {
				
				//解析结果
				org.json.JSONObject res = XML.toJSONObject(result.toString());
				// A reply missing any element on the path Envelope, Body, response, result, header
				// makes org.json throw JSONException, which uploadToPro turns into the failure
				// text.
				org.json.JSONObject soap=(org.json.JSONObject) res.get("soap:Envelope");
				org.json.JSONObject body=(org.json.JSONObject) soap.get("soap:Body");
				org.json.JSONObject postsalescreateResponse=(org.json.JSONObject) body.get("postesalescreateResponse");
				org.json.JSONObject postsalescreateResult=(org.json.JSONObject) postsalescreateResponse.get("postesalescreateResult");
				org.json.JSONObject header =(org.json.JSONObject) postsalescreateResult.get("header");
				
				if(header.getInt("responsecode")!=0){
					
					return header.getString("responsemessage");
					
				}else{
					
					return null;
					
				}
				
				
			}else{
				
				return "未知异常";
				
			}
			
		}

		
		/**
		 * Same request pattern as from_XHT_WXTD_toPro but for the postsalescreate operation, with
		 * salestotal, salesitems and salestenders. It adds sellingamout, paidamount and salesman
		 * and omits line numbers; three property names share it.
		 */
		public String from_ZJ_WS_toPro(BillQueryBean bill) throws ParseException, IOException {
			
			Date date = sdf.parse(bill.getPaytime());
			String payDate = sdf1.format(date);
			String payTime = sdf2.format(date);
			
			StringBuffer xml=new StringBuffer();
			xml.append("<?xml version=\"1.0\" encoding=\"utf-16\"?>\n"+
					"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n"+
					"  <soap12:Body>\n"+
					"    <postsalescreate xmlns=\"http://tempurl.org\">\n"+
					"      <astr_request>\n"+
					"        <header>\n"+
					"          <username>"+property.getUser()+"</username>\n"+
					"          <password>"+property.getPassword()+"</password>\n"+
					"          <messagetype>SALESDATA</messagetype>\n"+
					"          <messageid>332</messageid>\n"+
					"          <version>V332M</version>\n"+
					"        </header>\n"+
					"        <salestotal>\n"+
					"          <txdate_yyyymmdd>"+payDate+"</txdate_yyyymmdd>\n"+
					"          <txtime_hhmmss>"+payTime+"</txtime_hhmmss>\n"+
					"\t\t   <mallid>"+property.getPropertyno()+"</mallid>\n"+
					"          <storecode>"+property.getShopnumber()+"</storecode>\n"+
					"          <tillid>01</tillid>\n"+
					"          <txdocno>"+bill.getBillno()+"</txdocno>\n"+
					
					"          <sellingamout>"+bill.getConsume()+"</sellingamout>\n"+
					"          <netamount>"+bill.getConsume()+"</netamount>\n"+
					"          <paidamount>"+bill.getConsume()+"</paidamount>\n"+
					"          <cashier>1</cashier>\n"+
					"          <salesman>1</salesman>\n"+
					"        </salestotal>\n"+
					"        <salesitems>\n"+
					"          <salesitem>\n"+
					"            <itemcode>"+property.getTransactionnumber()+"</itemcode>\n"+
					"            <qty>1.00</qty>\n"+
					"            <netamount>"+bill.getConsume()+"</netamount>\n"+
					"          </salesitem>\n"+
					"        </salesitems>\n"+
					"        <salestenders>\n"+
					"          <salestender>\n"+
					"            <tendercode>CH</tendercode>\n"+
					"            <payamount>"+bill.getConsume()+"</payamount>\n"+
					"            <baseamount>"+bill.getConsume()+"</baseamount>\n"+
					"          </salestender>\n"+
					"        </salestenders>\n"+
					"      </astr_request>\n"+
					"    </postsalescreate>\n"+
					"  </soap12:Body>\n"+
					"</soap12:Envelope>");
			
			// The reply is read along the same path, using the postsalescreate element names.
			String result = CallWebService.doPostSoap(property.getUrl(), xml.toString(), "http://tempurl.org/postsalescreate");
			
			if (result!=null && !"".equals(result)) {
				
				//解析结果
				org.json.JSONObject res = XML.toJSONObject(result.toString());
				org.json.JSONObject soap=(org.json.JSONObject) res.get("soap:Envelope");
				org.json.JSONObject body=(org.json.JSONObject) soap.get("soap:Body");
				org.json.JSONObject postsalescreateResponse=(org.json.JSONObject) body.get("postsalescreateResponse");
				org.json.JSONObject postsalescreateResult=(org.json.JSONObject) postsalescreateResponse.get("postsalescreateResult");
				org.json.JSONObject header =(org.json.JSONObject) postsalescreateResult.get("header");
				
				if(header.getInt("responsecode")!=0){
					
					return header.getString("responsemessage");
					
				}else{
					
					return null;
					
				}
				
				
			}else{
				
				return "未知异常";
				
			}
			
		}

		
		
		/**
		 * 整天账单写入文件后通过FTP上传
		 *
		 */
		public String from_WS_WXC_toPro(List<BillQueryBean> bill) {
			
			// Writes the whole day to one text file and sends it by FTP. Returns null only when
			// FtpUtil reports success, else a fixed failure text; every exception is caught here,
			// so the method never throws.
			File file = new File("D:/pzkj/server/wuyedata/");
			BufferedWriter fw = null;
			FileInputStream in=null;
			boolean flag=false;
			
			try {
				
				//如果文件夹不存在则创建
				if  (!file.exists() && !file.isDirectory()){
					file .mkdirs();
				} 
				
				//shopnumber+日期
				file= new File(file.getPath()+ "/"+property.getShopnumber() + sdf1.format(sdf6.parse(bill.get(0).getPaydate()))+".txt"); 
				//如果文件不存在则创建
				if  (!file.exists()){
					file.createNewFile();
				} 
				
				// The file is named from the shop number and the first bill's paydate as yyyyMMdd,
				// and append false truncates any earlier file of that name; the text is GBK
				// encoded.
				fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,false), "GBK"));
				
				// Each bill becomes one CRLF-ended line of twelve tab-separated fields: shop
				// number, 001, paydate, paytime as HHmm, billno, item code, consume, four zeros,
				// then consume again.
				for (BillQueryBean bqb : bill) {
					
					//写入一行记录
					fw.write(property.getShopnumber() + "\t" 
								+ "001" +"\t" 
								+ bqb.getPaydate() +"\t"
								+ sdf3.format(sdf.parse(bqb.getPaytime())) + "\t"
								+ bqb.getBillno() +"\t"
								+ property.getTransactionnumber() + "\t"
								+ bqb.getConsume()+"\t"
								+ "0"+"\t"
								+ "0"+"\t"
								+ "0"+"\t"
								+ "0"+"\t"
								+ bqb.getConsume()
								+ "\r\n");
					
				}
		
				// Flushed before the file is reopened for reading, so the FTP upload sees every
				// line.
				fw.flush();
				
				in = new FileInputStream(file);
				//通过FTP上传到物业
				flag= FtpUtil.uploadFiles(property.getUrl(), Integer.parseInt(UploadToPropertyUtil.PRO_PORT), property.getUser(), property.getPassword(), property.getTransactionnumber(), file.getName(), in);
				
				logger.info(bill.get(0).getPaydate()+ "，全天数据共： "+ bill.size()+" 条，是否成功上传至物业，success: "+ flag);
				
			} catch (Exception e) {	
				e.printStackTrace();
			}finally{
				// Both streams are closed whether or not the upload succeeded.
				try {
					if(fw!=null){
						fw.close();
					}
					if(in!=null){
						in.close();
					}
					
	             }  catch (Exception e1) {  
	                e1.printStackTrace();  
	             }
			}
			
			if(flag){
				//发送成功
				return null;
			}
			
			return "上传失败";
		}
		
	
		
		/**
		 * Same esales request as from_XHT_WXTD_toPro, with pagerecords, pageno and updatecount
		 * added to the header, till 00, and the user name sent as cashier.
		 */
		public String from_XHT_YBD_toPro(BillQueryBean bill) throws ParseException, IOException {
			
			Date date = sdf.parse(bill.getPaytime());
			String payDate = sdf1.format(date);
			String payTime = sdf2.format(date);
			
			StringBuffer xml=new StringBuffer();
			xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"+
					"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n"+
					"  <soap12:Body>\n"+
					"    <postesalescreate xmlns=\"http://tempurl.org\">\n"+
					"      <astr_request>\n"+
					"        <header>\n"+
					"          <username>"+property.getUser()+"</username>\n"+
					"          <password>"+property.getPassword()+"</password>\n"+
					"          <pagerecords>1</pagerecords>\n"+
					"          <pageno>1</pageno>\n"+
					"          <updatecount>1</updatecount>\n"+
					"          <messagetype>SALESDATA</messagetype>\n"+
					"          <messageid>332</messageid>\n"+
					"          <version>V332M</version>\n"+
					"        </header>\n"+
					"        <esalestotal>\n"+
					"          <txdate_yyyymmdd>"+payDate+"</txdate_yyyymmdd>\n"+
					"          <txtime_hhmmss>"+payTime+"</txtime_hhmmss>\n"+
					"\t\t   <mallid>"+property.getPropertyno()+"</mallid>\n"+
					"          <storecode>"+property.getShopnumber()+"</storecode>\n"+
					"          <tillid>00</tillid>\n"+
					"          <txdocno>"+bill.getBillno()+"</txdocno>\n"+
					"          <netamount>"+bill.getConsume()+"</netamount>\n"+
					"          <cashier>"+property.getUser()+"</cashier>\n"+
					"\t\t   <netqty>1</netqty>\n"+
					"        </esalestotal>\n"+
					"        <esalesitems>\n"+
					"          <esalesitem>\n"+
					"            <lineno>1</lineno>\n"+
					"            <itemcode>"+property.getTransactionnumber()+"</itemcode>\n"+
					"            <qty>1.00</qty>\n"+
					"            <discountamount>0</discountamount>\n"+
					"            <netamount>"+bill.getConsume()+"</netamount>\n"+
					"\t\t     <bonusearn>0</bonusearn>\n"+
					"          </esalesitem>\n"+
					"        </esalesitems>\n"+
					"        <esalestenders>\n"+
					"          <esalestender>\n"+
					"            <lineno>1</lineno>\n"+
					"            <tendercode>CH</tendercode>\n"+
					"            <payamount>"+bill.getConsume()+"</payamount>\n"+
					"            <baseamount>"+bill.getConsume()+"</baseamount>\n"+
					"          </esalestender>\n"+
					"        </esalestenders>\n"+
					"      </astr_request>\n"+
					"    </postesalescreate>\n"+
					"  </soap12:Body>\n"+
					"</soap12:Envelope>");
			
			String result = CallWebService.doPostSoap(property.getUrl(), xml.toString(), "http://tempurl.org/postesalescreate");
			
			// Same reply path and result rules as from_XHT_WXTD_toPro.
			if (result!=null && !"".equals(result)) {
				
				//解析结果
				org.json.JSONObject res = XML.toJSONObject(result.toString());
				org.json.JSONObject soap=(org.json.JSONObject) res.get("soap:Envelope");
				org.json.JSONObject body=(org.json.JSONObject) soap.get("soap:Body");
				org.json.JSONObject postsalescreateResponse=(org.json.JSONObject) body.get("postesalescreateResponse");
				org.json.JSONObject postsalescreateResult=(org.json.JSONObject) postsalescreateResponse.get("postesalescreateResult");
				org.json.JSONObject header =(org.json.JSONObject) postsalescreateResult.get("header");
				
				if(header.getInt("responsecode")!=0){
					
					return header.getString("responsemessage");
					
				}else{
					
					return null;
					
				}
				
				
			}else{
				
				return "未知异常";
				
			}
			
		}

		
		/**
		 * postsalescreate request with salestotal element names, plus the paging header fields and
		 * line numbers of the esales requests; till and cashier are 01. Six property names share
		 * it.
		 */
		public String from_WY_XDGTW_toPro(BillQueryBean bill) throws ParseException, IOException {
			
			Date date = sdf.parse(bill.getPaytime());
			String payDate = sdf1.format(date);
			String payTime = sdf2.format(date);
			
			StringBuffer xml=new StringBuffer();
			xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"+
					"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n"+
					"  <soap12:Body>\n"+
					"    <postsalescreate xmlns=\"http://tempurl.org\">\n"+
					"      <astr_request>\n"+
					"        <header>\n"+
					"          <username>"+property.getUser()+"</username>\n"+
					"          <password>"+property.getPassword()+"</password>\n"+
					"          <pagerecords>1</pagerecords>\n"+
					"          <pageno>1</pageno>\n"+
					"          <updatecount>1</updatecount>\n"+
					"          <messagetype>SALESDATA</messagetype>\n"+
					"          <messageid>332</messageid>\n"+
					"          <version>V332M</version>\n"+
					"        </header>\n"+
					"        <salestotal>\n"+
					"          <txdate_yyyymmdd>"+payDate+"</txdate_yyyymmdd>\n"+
					"          <txtime_hhmmss>"+payTime+"</txtime_hhmmss>\n"+
					"\t\t   <mallid>"+property.getPropertyno()+"</mallid>\n"+
					"          <storecode>"+property.getShopnumber()+"</storecode>\n"+
					"          <tillid>01</tillid>\n"+
					"          <txdocno>"+bill.getBillno()+"</txdocno>\n"+
					"          <netamount>"+bill.getConsume()+"</netamount>\n"+
					"          <cashier>01</cashier>\n"+
					"\t\t   <netqty>1</netqty>\n"+
					"        </salestotal>\n"+
					"        <salesitems>\n"+
					"          <salesitem>\n"+
					"            <lineno>1</lineno>\n"+
					"            <itemcode>"+property.getTransactionnumber()+"</itemcode>\n"+
					"            <qty>1.00</qty>\n"+
					"            <discountamount>0</discountamount>\n"+
					"            <netamount>"+bill.getConsume()+"</netamount>\n"+
					"\t\t     <bonusearn>0</bonusearn>\n"+
					"          </salesitem>\n"+
					"        </salesitems>\n"+
					"        <salestenders>\n"+
					"          <salestender>\n"+
					"            <lineno>1</lineno>\n"+
					"            <tendercode>CH</tendercode>\n"+
					"            <payamount>"+bill.getConsume()+"</payamount>\n"+
					"            <baseamount>"+bill.getConsume()+"</baseamount>\n"+
					"          </salestender>\n"+
					"        </salestenders>\n"+
					"      </astr_request>\n"+
					"    </postsalescreate>\n"+
					"  </soap12:Body>\n"+
					"</soap12:Envelope>");
			
			String result = CallWebService.doPostSoap(property.getUrl(), xml.toString(), "http://tempurl.org/postsalescreate");
			
			// The reply is read through postsalescreateResponse and postsalescreateResult; a
			// non-zero responsecode returns the message.
			if (result!=null && !"".equals(result)) {
				
				//解析结果
				org.json.JSONObject res = XML.toJSONObject(result.toString());
				org.json.JSONObject soap=(org.json.JSONObject) res.get("soap:Envelope");
				org.json.JSONObject body=(org.json.JSONObject) soap.get("soap:Body");
				org.json.JSONObject postsalescreateResponse=(org.json.JSONObject) body.get("postsalescreateResponse");
				org.json.JSONObject postsalescreateResult=(org.json.JSONObject) postsalescreateResponse.get("postsalescreateResult");
				org.json.JSONObject header =(org.json.JSONObject) postsalescreateResult.get("header");
				
				if(header.getInt("responsecode")!=0){
					
					return header.getString("responsemessage");
					
				}else{
					
					return null;
					
				}
				
				
			}else{
				
				return "未知异常";
				
			}
			
		}

		/**
		 * Same request as from_XHT_YBD_toPro except for till 01 and cashier 01; four property
		 * names share it.
		 */
		public String from_KC_QCQ_WXCD_toPro(BillQueryBean bill) throws ParseException, IOException {
			
			Date date = sdf.parse(bill.getPaytime());
			String payDate = sdf1.format(date);
			String payTime = sdf2.format(date);
			
			StringBuffer xml=new StringBuffer();
			xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"+
					"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n"+
					"  <soap12:Body>\n"+
					"    <postesalescreate xmlns=\"http://tempurl.org\">\n"+
					"      <astr_request>\n"+
					"        <header>\n"+
					"          <username>"+property.getUser()+"</username>\n"+
					"          <password>"+property.getPassword()+"</password>\n"+
					"          <pagerecords>1</pagerecords>\n"+
					"          <pageno>1</pageno>\n"+
					"          <updatecount>1</updatecount>\n"+
					"          <messagetype>SALESDATA</messagetype>\n"+
					"          <messageid>332</messageid>\n"+
					"          <version>V332M</version>\n"+
					"        </header>\n"+
					"        <esalestotal>\n"+
					"          <txdate_yyyymmdd>"+payDate+"</txdate_yyyymmdd>\n"+
					"          <txtime_hhmmss>"+payTime+"</txtime_hhmmss>\n"+
					"\t\t   <mallid>"+property.getPropertyno()+"</mallid>\n"+
					"          <storecode>"+property.getShopnumber()+"</storecode>\n"+
					"          <tillid>01</tillid>\n"+
					"          <txdocno>"+bill.getBillno()+"</txdocno>\n"+
					"          <netamount>"+bill.getConsume()+"</netamount>\n"+
					"          <cashier>01</cashier>\n"+
					"\t\t   <netqty>1</netqty>\n"+
					"        </esalestotal>\n"+
					"        <esalesitems>\n"+
					"          <esalesitem>\n"+
					"            <lineno>1</lineno>\n"+
					"            <itemcode>"+property.getTransactionnumber()+"</itemcode>\n"+
					"            <qty>1.00</qty>\n"+
					"            <discountamount>0</discountamount>\n"+
					"            <netamount>"+bill.getConsume()+"</netamount>\n"+
					"\t\t     <bonusearn>0</bonusearn>\n"+
					"          </esalesitem>\n"+
					"        </esalesitems>\n"+
					"        <esalestenders>\n"+
					"          <esalestender>\n"+
					"            <lineno>1</lineno>\n"+
					"            <tendercode>CH</tendercode>\n"+
					"            <payamount>"+bill.getConsume()+"</payamount>\n"+
					"            <baseamount>"+bill.getConsume()+"</baseamount>\n"+
					"          </esalestender>\n"+
					"        </esalestenders>\n"+
					"      </astr_request>\n"+
					"    </postesalescreate>\n"+
					"  </soap12:Body>\n"+
					"</soap12:Envelope>");
			
			String result = CallWebService.doPostSoap(property.getUrl(), xml.toString(), "http://tempurl.org/postesalescreate");
			
			if (result!=null && !"".equals(result)) {
				
				//解析结果
				org.json.JSONObject res = XML.toJSONObject(result.toString());
				org.json.JSONObject soap=(org.json.JSONObject) res.get("soap:Envelope");
				org.json.JSONObject body=(org.json.JSONObject) soap.get("soap:Body");
				org.json.JSONObject postsalescreateResponse=(org.json.JSONObject) body.get("postesalescreateResponse");
				org.json.JSONObject postsalescreateResult=(org.json.JSONObject) postsalescreateResponse.get("postesalescreateResult");
				org.json.JSONObject header =(org.json.JSONObject) postsalescreateResult.get("header");
				
				if(header.getInt("responsecode")!=0){
					
					return header.getString("responsemessage");
					
				}else{
					
					return null;
					
				}
				
				
			}else{
				
				return "未知异常";
				
			}
			
		}
    
		/**
		 * Spring calls this after creating the bean, and the context is kept in
		 * applicationContext.
		 */
		@Override
		public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
			this.applicationContext=applicationContext;
		}
    
}
