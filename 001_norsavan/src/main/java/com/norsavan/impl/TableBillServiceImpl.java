/*
 * Reads and edits the open bill of a restaurant table: guest count, tea charge, service charge and
 * note, plus the per-guest pricing of buffet bills priced under a meal mark. Each public method
 * first finds the table by its number and then its open Billlist by table id. It answers with a
 * map holding a string code, a msg map whose single key is a message key, and a list for queries.
 * Edits update the Billlist and its detail and member rows, then let
 * BillPriceService.getBilllistNow recompute the bill before it is saved. Buffet edits for one
 * table number are made one at a time through the shared tableNos list.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.BuffetMemberResp;
import com.norsavan.bean.BuffetTableBillReq;
import com.norsavan.bean.BuffetTableBillResp;
import com.norsavan.bean.MealMarkMemberReq;
import com.norsavan.bean.TableBillBean;
import com.norsavan.bean.UpdateTableBillReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.MealmarkdetailedDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.TablePriceChangeDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.event.MealModeChangeEvent;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.BuffetDishSort;
import com.norsavan.model.Dishes;
import com.norsavan.model.Mealmarkdetailed;
import com.norsavan.model.Menucrowdprice;
import com.norsavan.model.Specialdishes;
import com.norsavan.model.Table;
import com.norsavan.model.TablePriceChange;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedMemberService;
import com.norsavan.service.CacheService;
import com.norsavan.service.KdsService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MenuService;
import com.norsavan.service.SaulPayService;
import com.norsavan.service.TableBillService;
import com.norsavan.service.TableService;
import com.norsavan.service.WeixOrderService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.Objects;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class TableBillServiceImpl implements TableBillService {
	 private Logger log = LoggerFactory.getLogger(this.getClass());
	@Autowired
    private TableDao tableDao;
	@Autowired
	private BilllistDao billlistDao;
	@Autowired
	private TableService tableService;
	@Autowired
	private BrandparametersetDao brandparametersetDao;
	@Autowired
	private TablePriceChangeDao tablePriceChangeDao;
	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired  
    private BilldetailedlistDao billdetailedlistDao;  
	@Autowired 
	private BillPriceService billPriceService;
	@Autowired
	private WeixOrderService weixOrderService;
	@Autowired
	private SaulPayService saulPayService;
	@Autowired
	private KdsService kdsService;
	@Autowired
	private CacheService cacheService;
	@Autowired
	private BilldetailedMemberDao billdetailedMemberDao;
	@Autowired
	private BilldetailedMemberService billdetailedMemberService;
	@Autowired
	private MealmarkdetailedDao mealmarkdetailedDao;
	@Autowired
	private DishesDao dishesDao;
	@Autowired
	private MenuService menuService;
	@Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;
	@Autowired
	private LanguageDicService languageDicService;
	@Autowired
	private ApplicationEventPublisher eventPublisher;
	
	/**
	 * Builds a single TableBillBean from the table's value1–value3 settings and the open bill's
	 * fields. Code "1" means the table number is unknown, and "0712" means there is no open bill.
	 */
	public Map<String, Object> showTableBill(String tableNo) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<TableBillBean> list = new ArrayList<TableBillBean>();
		Table table = tableDao.getByTableno(tableNo);
		if(table ==null){
			resultMap.put("code", "1");
			// Every msg in this class is a map with one key set to null; the key is a message key,
			// not display text.
			resultMap.put("msg", new HashedMap() {{ put("Thetabledoesnotexist!", null); }});
			return resultMap;
		}
		
		// When the table has no open bill, validTableStatus is still called with the table number
		// before the 0712 answer; its result is not used here.
		Billlist billList =  billlistDao.getByTableId(table.getTableid());
		if(billList==null){
			Map<String,Object> reqMap = new HashMap<>();
			reqMap.put("tableno", table.getTableno());
			tableService.validTableStatus(reqMap);
			resultMap.put("code", "0712");
			resultMap.put("msg", new HashedMap() {{ put("Thetablebilldoesnotexist,pleasere-open!", null); }});
			return resultMap;
		}
		
		TableBillBean billlistBean = new TableBillBean();
		billlistBean.setValue1(table.getValue1());
		billlistBean.setValue2(table.getValue2());
		billlistBean.setValue3(table.getValue3());
		
		billlistBean.setDatetime(billList.getDatetime());
		billlistBean.setBillid(billList.getBillid());
		billlistBean.setMember(billList.getSetmember());
		billlistBean.setUseepid(billList.getUseepid());
		billlistBean.setMessage(billList.getMessage());
		billlistBean.setGroup2(billList.getGroup2());
		billlistBean.setTea(billList.getTea());
		// The service shown depends on the table's value3: 0 gives 0, 1 gives the bill's service
		// field (the proportion that updateTableBill writes when serviceflag is 1), and any other
		// value gives serviceamount (the fixed amount written when serviceflag is 2).
		billlistBean.setService(table.getValue3()==0?0:(table.getValue3()==1?billList.getService():billList.getServiceamount()));
		billlistBean.setLowest(billList.getLowest());
		billlistBean.setTables(billList.getTables());
		// The default names come from the language dictionary with Chinese fallbacks. A non-empty
		// value3 or value4 on the first Brandparameterset row overrides the tea or service name;
		// later rows are ignored.
		String teaName = languageDicService.getMessageSourceName("Teacharge","茶位费");
		String serviceName = languageDicService.getMessageSourceName("Servicecharge","服务费");
        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals("")) {
        	teaName = brandparametersets.get(0).getValue3();
        }
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue4() != null && !brandparametersets.get(0).getValue4().equals("")) {
        	serviceName = brandparametersets.get(0).getValue4();
        }
        billlistBean.setTeaName(teaName);
		billlistBean.setServiceName(serviceName);
		list.add(billlistBean);
		resultMap.put("list", list);
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {{ put("Successfuloperation!", null); }});
		return resultMap;
	}

	/**
	 * Applies an edit form to the table's open bill inside one transaction. It rejects a missing
	 * or locked table (0006), a table with no open bill (0712) and an unknown attendant (0714). It
	 * then copies the changes, recomputes the bill and saves it. Notifications go out only after
	 * billlistDao.update.
	 */
	@Override
	@Transactional
	public Map<String, Object> updateTableBill(UpdateTableBillReq updateTableBillReq) {
		 Map<String, Object> resultMap = new HashMap<String, Object>();
		// 人数是否已经改变
		boolean memberChangeFlag = false;
		
		Table table = tableDao.getByTableno(updateTableBillReq.getTableNo());
		// islock of 1 counts as locked; any other value lets the edit go ahead.
		if(table==null || table.getIslock()==1){
			resultMap.put("code", "0006");
			resultMap.put("msg", new HashedMap() {{ put("Thetabledoesnotexistorthestatusisincorrect!", null); }});
			return resultMap;
		}
		
		Billlist billList = billlistDao.getByTableId(table.getTableid());
		if(billList==null){
			resultMap.put("code", "0712");
			resultMap.put("msg", new HashedMap() {{ put("Tablebillhasbeensettled", null); }});
			return resultMap;
		}
		
		Userinfo useEpInfo = userinfoDao.getByEpno(updateTableBillReq.getUseEpNo());
		if(useEpInfo==null){
			resultMap.put("code", "0714");
			resultMap.put("msg", new HashedMap() {{ put("Theattendantdoesnotexist!", null); }});
			return resultMap;
		}
		
		// 比较人数
		if(!Objects.equals(updateTableBillReq.getMember(), billList.getMember())){
			// Objects.equals compares the boxed counts, so a null request member differs from a
			// stored count. The flag later decides whether the KDS and the external order are
			// told.
			memberChangeFlag = true;
			billList.setMember(updateTableBillReq.getMember());
			billList.setSetmember(updateTableBillReq.getMember());
		}
		 
		// The attendant is always replaced, even when the price fields below are skipped because
		// checkflag is set.
		billList.setUseepid(useEpInfo.getEpid());

		// 操作员、授权人
		Userinfo controlUser = userinfoDao.getByEpno(updateTableBillReq.getEpno());

		// Price, note and table-count changes are applied only when checkflag is null or 0.
		// Otherwise only the guest count and attendant change before the recompute.
		if (updateTableBillReq.getCheckflag() == null || updateTableBillReq.getCheckflag()==0) {
			if (updateTableBillReq.getTeaPrice() != null && billList.getTeaflag() == 1 && !Objects.equals(billList.getTea(), updateTableBillReq.getTeaPrice())) {
				// The grant user defaults to the operator. A separate lookup is made only when an
				// accredit number is given and differs from the operator's number.
				Userinfo grantUser = controlUser;
				if(!StringUtils.isEmpty(updateTableBillReq.getTeaaccredit()) && !updateTableBillReq.getTeaaccredit().equals(updateTableBillReq.getEpno())){
					grantUser = userinfoDao.getByEpno(updateTableBillReq.getTeaaccredit());
				}
				log.info("桌台({})修改茶位费---------({}),操作员({}),授权人({})", table.getTableno(), billList.getTea() + "->" + updateTableBillReq.getTeaPrice(), controlUser.getEpname(), grantUser.getEpname());
				// Type 1 logs the tea change before the bill is overwritten, so beforePrice is
				// still the old value.
				doTableChangeRecord(1, billList, billList.getTea(), updateTableBillReq.getTeaPrice(), controlUser, grantUser);
				billList.setTea(updateTableBillReq.getTeaPrice());
			}
			
			// A fixed service amount can only be edited when serviceflag is 2, and only when the
			// new value differs from the stored amount.
			if (updateTableBillReq.getServicePrice() != null && billList.getServiceflag() == 2 && !Objects.equals(billList.getServiceamount(), updateTableBillReq.getServicePrice())) {
				Userinfo grantUser = controlUser;
				if(!StringUtils.isEmpty(updateTableBillReq.getServiceaccredit()) && !updateTableBillReq.getServiceaccredit().equals(updateTableBillReq.getEpno())){
					grantUser = userinfoDao.getByEpno(updateTableBillReq.getServiceaccredit());
				}
				log.info("桌台({})修改定额服务费---------({}),操作员({}),授权人({})", table.getTableno(), billList.getServiceamount() + "->" + updateTableBillReq.getServicePrice(), controlUser.getEpname(), grantUser.getEpname());
				doTableChangeRecord(2, billList, billList.getServiceamount(), updateTableBillReq.getServicePrice(), controlUser, grantUser);
				billList.setServiceamount(updateTableBillReq.getServicePrice());
			}
			
			// The tea amount is recomputed after any tea change above, so it uses the new unit
			// price: 4 guests at 5.0 give 20.0. It uses the request's member count, not the stored
			// one.
			if(billList.getTeaflag()!=0){
				billList.setTeaamount(updateTableBillReq.getMember()*billList.getTea());
			}
			
			// A proportional service rate can only be edited when serviceflag is 1; it is logged
			// as type 3.
			if (updateTableBillReq.getServiceproportion() != null && billList.getServiceflag() == 1 && !Objects.equals(billList.getService(), updateTableBillReq.getServiceproportion())) {
				Userinfo grantUser = controlUser;
				if(!StringUtils.isEmpty(updateTableBillReq.getServiceproportionaccredit()) && !updateTableBillReq.getServiceproportionaccredit().equals(updateTableBillReq.getEpno())){
					grantUser =  userinfoDao.getByEpno(updateTableBillReq.getServiceproportionaccredit());
				}
				log.info("桌台({})修改比例服务费---------({}),操作员({}),授权人({})", table.getTableno(), billList.getService() + "->" + updateTableBillReq.getServiceproportion(), controlUser.getEpname(), grantUser.getEpname());
				doTableChangeRecord(3, billList, billList.getService(), updateTableBillReq.getServiceproportion(), controlUser, grantUser);
				billList.setService(updateTableBillReq.getServiceproportion());
			}
			
			// The note is replaced only when dcbflag is null or 0, and a null note is stored as an
			// empty string.
			if(updateTableBillReq.getDcbflag() ==null || updateTableBillReq.getDcbflag()==0){
				billList.setMessage(updateTableBillReq.getMessage()==null?"":updateTableBillReq.getMessage());
			}
			
			// A null table count leaves the stored count unchanged.
			if (updateTableBillReq.getTables() != null) {
				billList.setTables(updateTableBillReq.getTables());
			}
			
			// A bill with a non-zero fatherbillid and usingtype 1 keeps zero guests and zero
			// tables, whatever the request sent.
			if(billList.getFatherbillid()!=0 && billList.getUsingtype()==1){
				billList.setMember(0);
				billList.setTables(0);
			}
		}
		
		List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billList.getBillid());
		// getBilllistNow is given the current detail lines so totals reflect the tea, service and
		// member values set above. The returned object replaces billList before it is saved.
		billList = billPriceService.getBilllistNow(table, billList, billdetailedlists, null, null, 1);

		billlistDao.update(billList);
		thirdPartSay(memberChangeFlag, table, billList);
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {{ put("Successfuloperation!", null); }});
		return resultMap;
	}
	
	
	/**
	 * Sends the side effects of a bill edit. Source 1 bills are deleted on the pay service, source
	 * 3 bills update the external order when orderMode is 3, and a guest-count change is pushed to
	 * the KDS.
	 */
	private void thirdPartSay(boolean memberChangeFlag,Table table,Billlist billList) {
		if(billList.getSource()==1){
			String billid=billList.getBillid();
			// The bill id is copied to a local before the lambda runs on a pool thread. The Thread
			// object is only used as a Runnable here: the executor calls its run method and never
			// starts it.
			threadPoolTaskExecutor.execute(new Thread(()->{
				saulPayService.deleteOrder(billid,"0");
			}));
		}	

		// The external order is updated only when the static orderMode is 3, the bill came from
		// source 3 and the guest count changed; 8 is passed as the update type.
		if(OrderPlatformWebSocketServiceImpl.orderMode == 3 &&
				billList.getSource()==3 && memberChangeFlag){
			String outOrderid=billList.getOutorderid();
			threadPoolTaskExecutor.execute(new Thread(()->{
				weixOrderService.updateWeixOrder(outOrderid,null,null,8);
			}));
		}
		  
		// The KDS call runs on the caller's thread, inside the caller's transaction.
		if(memberChangeFlag){
			kdsService.sayToKdsForChangePeople(billList,table);
		}
	}
	
	/**
	 * Keeps one price-change row per bill, table and type (1 tea, 2 fixed service, 3 service
	 * proportion).
	 */
	void doTableChangeRecord(int type, Billlist billlist, double beforePrice, double afterPrice, Userinfo userinfo, Userinfo grantUser) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TablePriceChange tablePriceChange = tablePriceChangeDao.getByBill(billlist.getBillid(), billlist.getTableid(), type);
		// An existing row keeps its original before value and only gets the new after value, time
		// and users. Tea edited 5→6 and then 6→7 leaves one row reading 5→7.
		if (tablePriceChange != null) {
			tablePriceChange.setControltime((sdf.format(new Date())));
			tablePriceChange.setAfter(afterPrice);
			tablePriceChange.setEpid(userinfo.getEpid());
			tablePriceChange.setAccredituser(grantUser.getEpid());
			tablePriceChangeDao.update(tablePriceChange);
		} else {
			// A new row records both prices and takes the organisation id from the cached
			// organisation.
			tablePriceChange = new TablePriceChange();
			tablePriceChange.setBillid(billlist.getBillid());
			tablePriceChange.setBillno(billlist.getBillno());
			tablePriceChange.setTableid(billlist.getTableid());
			tablePriceChange.setEpid(userinfo.getEpid());
			tablePriceChange.setAccredituser(grantUser.getEpid());
			tablePriceChange.setType(type);
			tablePriceChange.setBefore(beforePrice);
			tablePriceChange.setAfter(afterPrice);
			tablePriceChange.setControltime((sdf.format(new Date())));
			tablePriceChange.setOgnid(cacheService.getOrganizations().getOgnid());
			tablePriceChangeDao.insertChangeRecord(tablePriceChange);
		}
	}

	/**
	 * Describes the table's bill for the buffet screen. Status 1 is an ordinary bill with only
	 * guest count and open time. Status 2 is a meal-mark bill with price, paid and unpaid counts,
	 * the crowd price list, the meal marks that may be chosen and the unpaid guests grouped by
	 * type.
	 */
	public Map<String, Object> buffetTableBillQuery(Map<String, Object> reqMap) {
		Map<String,Object> resMap = new HashedMap();
		String tableno=reqMap.get("tableno").toString();
		BuffetTableBillResp buffetTableBillResp = new BuffetTableBillResp();
		Table table = tableDao.getByTableno(tableno);
		if(table==null){
			resMap.put("code","1");
			resMap.put("msg",new HashedMap(){{put("Thetabledoesnotexist",null);}});
			resMap.put("list",new ArrayList<>());
			return resMap;
		}
		// The menu id is taken before the bill check and feeds the cached meal-mark and
		// special-price lookups below.
		int menuid = menuService.getMenuidNow(tableno);
		
		Billlist billlist = billlistDao.getByTableId(table.getTableid());
		if(billlist==null){
			resMap.put("code","1");
			resMap.put("msg",new HashedMap(){{put("Thereisnobillonthetable",null);}});
			resMap.put("list",new ArrayList<>());
			return resMap;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A mealmarkflag of 0 means an ordinary bill; any other value is treated as a buffet bill.
		if(billlist.getMealmarkflag()==0){
			buffetTableBillResp.setStatus(1);
			buffetTableBillResp.setMembernum(billlist.getMember());
			buffetTableBillResp.setDatetime(sdf.format(billlist.getDatetime()));
			resMap.put("code","0");
			resMap.put("msg",new HashedMap(){{put("Successfuloperation!",null);}});
			resMap.put("list",new ArrayList<BuffetTableBillResp>(){{add(buffetTableBillResp);}});
		}else{ //自助餐
			List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
			// The meal-mark line is the first detail line whose mealmark is 1; its price and dish
			// name are reported as the buffet's.
			Billdetailedlist billdetailedlist = billdetailedlists.stream().filter(i -> i.getMealmark()==1).collect(Collectors.toList()).get(0);
			List<BilldetailedMember> billdetailedMembers = billdetailedMemberDao.getByBill(billdetailedlist);
			buffetTableBillResp.setStatus(2);
			buffetTableBillResp.setMembernum(billlist.getMember());
			buffetTableBillResp.setDatetime(sdf.format(billlist.getDatetime()));
			buffetTableBillResp.setPrice(billdetailedlist.getPricea());
			buffetTableBillResp.setMealmarkname(billdetailedlist.getDishesname());
			buffetTableBillResp.setMeakmarknum(billlist.getMealflag());
			buffetTableBillResp.setMealmarkid(billlist.getMealmarkid());
			// Paid and unpaid counts sum membernum over member rows with payflag 1 and 0.
			// Membernum is then reset to their sum, so rows with other flags are left out: 3 paid
			// plus 2 unpaid gives 5.
			buffetTableBillResp.setPaynum(billdetailedMembers.stream().filter(i -> i.getPayflag()==1).mapToInt(o -> o.getMembernum()).sum());
			buffetTableBillResp.setNopaynum(billdetailedMembers.stream().filter(i -> i.getPayflag()==0).mapToInt(o -> o.getMembernum()).sum());
			buffetTableBillResp.setMembernum(buffetTableBillResp.getPaynum()+buffetTableBillResp.getNopaynum());
			
			// Any exception while finding the bill's meal mark in the cached list, including no
			// match, leaves an empty crowd list and a log entry instead of an error answer.
			try {
				buffetTableBillResp.setCrowdlist(cacheService.getMealmarkdishesByMenid(menuid).stream().filter(i -> Objects.equals(i.getDishesid(), billlist.getMealmarkid())).collect(Collectors.toList()).get(0).getCrowdlist());
				setSpecialpricefor(buffetTableBillResp.getCrowdlist(), menuid);
			} catch (Exception e) {
				log.info("该账单({})所点餐标已经不存在", billlist.getBillno());   
				buffetTableBillResp.setCrowdlist(new ArrayList<>());
			}
			// All of the menu's meal marks are offered only when no guest has paid and mealflag is
			// non-zero; otherwise the list holds just the bill's current meal mark.
			if(buffetTableBillResp.getPaynum()==0 && buffetTableBillResp.getMeakmarknum()!=0){
				buffetTableBillResp.setMealmarks(cacheService.getMealmarkdishesByMenid(menuid));
			}else{
				buffetTableBillResp.setMealmarks(cacheService.getMealmarkdishesByMenid(menuid).stream().filter(i -> Objects.equals(i.getDishesid(), billlist.getMealmarkid())).collect(Collectors.toList()));
				log.info("该账单({})不允许更换餐标，不允许原因(所点餐标已结过账或所点餐标为不管理菜品餐标)", billlist.getBillno());
			}
			
			// Only unpaid member rows are listed, one BuffetMemberResp per row.
			billdetailedMembers = billdetailedMembers.stream().filter(i -> i.getPayflag()==0).collect(Collectors.toList());
			if(!Utils.isListNull(billdetailedMembers)){
				List<BuffetMemberResp> buffetpeoples = new ArrayList<BuffetMemberResp>();
				List<BilldetailedMember> finalBilldetailedMembers = billdetailedMembers;
				billdetailedMembers.forEach(o -> {
					BuffetMemberResp buffetMemberResp = new BuffetMemberResp();
					buffetMemberResp.setPeopleid(o.getMembertype());
					buffetMemberResp.setPeoplename(o.getMembername());
					buffetMemberResp.setPeoplenum(o.getMembernum());
					buffetMemberResp.setPrice(o.getPricea());
					buffetMemberResp.setPricea(o.getPricea());
					buffetMemberResp.setMemberprice(o.getMemberprice());
					buffetMemberResp.setPeoplename(o.getMembername());
					buffetMemberResp.setSpecialoffer(o.getSpecialoffer());
					buffetMemberResp.setSpecialprice(o.getPrice());
					// Merging rests on BuffetMemberResp equality. When an equal entry is already
					// present, the row's count is added to every listed entry with the same
					// peopleid, so rows of 1 and 2 guests of one type can show as a single entry
					// of 3.
					if(!buffetpeoples .contains(buffetMemberResp)){
						buffetpeoples.add(buffetMemberResp);
					}else{
						buffetpeoples.stream().filter(z -> Objects.equals(z.getPeopleid(), buffetMemberResp.getPeopleid())).forEach(zz->zz.setPeoplenum(zz.getPeoplenum()+buffetMemberResp.getPeoplenum()));
					}
				});
				buffetTableBillResp.setBuffetpeoples(buffetpeoples);
			}else{
				buffetTableBillResp.setBuffetpeoples(new ArrayList<>());
			}
			resMap.put("code","0");
			resMap.put("msg",new HashedMap(){{put("Successfuloperation!",null);}});
			resMap.put("list",new ArrayList<BuffetTableBillResp>(){{add(buffetTableBillResp);}});
		}
		
		return resMap;
	}
	
	/**
	 * Marks each crowd price as special or not for the given menu, changing the passed objects in
	 * place. A price with no match keeps specialoffer 0.
	 */
	void  setSpecialpricefor(List<Menucrowdprice> menucrowdpriceList,int menuid){
		if(menucrowdpriceList!=null && menucrowdpriceList.size()>0){
			for(Menucrowdprice menucrowdprice:menucrowdpriceList){
				menucrowdprice.setSpecialoffer(0);
				// Special dishes are fetched per crowd price with a null member type, then matched
				// on both crowd id and dish id.
				List<Specialdishes> specialdishess = cacheService.getSpecialDishess(menuid,null);
				if(specialdishess!=null && specialdishess.size()>0){
					List<Specialdishes> specialdishesList = specialdishess.stream().filter(i -> Objects.equals(i.getCrowdid(), menucrowdprice.getCrowdid()) && Objects.equals(i.getDishesid(), menucrowdprice.getDishesid())).collect(Collectors.toList());
					if(specialdishesList!=null && specialdishesList.size()>0){
						// When several specials match, each overwrites the last, so the last one
						// in the list sets the special price.
						for(Specialdishes specialdishes:specialdishesList){
							menucrowdprice.setSpecialprice(specialdishes.getSpecialofferprice());
							menucrowdprice.setSpecialoffer(1);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Table numbers whose buffet edit is in progress. The list is its own lock, and every entry
	 * must be removed on each way out of buffetTableBillUpdate.
	 */
	private List<String> tableNos = new ArrayList<String>();
	/**
	 * Applies a buffet edit for one table inside a transaction. Status 1 only changes the guest
	 * count. Otherwise iseditmealdishes 1 switches the meal mark and rebuilds all member rows,
	 * while any other value adds or removes guests through
	 * BilldetailedMemberService.mealMarkChange. Code "1" means another edit of the table is
	 * running.
	 */
	@Transactional
	public Map<String, Object> buffetTableBillUpdate(Map<String, Object> reqMap) {
		Map<String,Object> resMap = new HashedMap();
		// The answer starts as success; the error branches below overwrite or replace it.
		resMap.put("code","0");
		resMap.put("msg",new HashedMap(){{put("Successfuloperation!",null);}});
		// The request map becomes a BuffetTableBillReq through json-lib. The nested buffetpeoples
		// list is then converted again element by element into MealMarkMemberReq so the later code
		// can call its getters.
		JSONObject json = JSONObject.fromObject(reqMap);
		BuffetTableBillReq buffetTableBillReq = (BuffetTableBillReq) JSONObject.toBean(json, BuffetTableBillReq.class);
		JSONArray jsonArray = JSONArray.fromObject(buffetTableBillReq.getBuffetpeoples());
		List<MealMarkMemberReq> getBuffetpeoples = JSONArray.toList(jsonArray,new MealMarkMemberReq(),new JsonConfig());
		buffetTableBillReq.setBuffetpeoples(getBuffetpeoples);
		// Check and add happen under one lock, so a second request for the same table number gets
		// code 1 until the first one removes its entry.
		synchronized (tableNos) {
			if(tableNos.contains(buffetTableBillReq.getTableno())){
				resMap.put("code","1");
				resMap.put("msg",new HashedMap(){{put("Thetableinformationisbeingmodified.Pleaseoperatelater.",null);}});
				return resMap;
			}else{
				tableNos.add(buffetTableBillReq.getTableno());
			}			
		}   
		
		try{
			Table table = tableDao.getByTableno(buffetTableBillReq.getTableno());
			Billlist billlist = billlistDao.getByTableId(table.getTableid());
			if(buffetTableBillReq.getStatus()==1){
				// An unchanged guest count frees the table and returns success without writing.
				if(Objects.equals(buffetTableBillReq.getMember(), billlist.getMember())){
					synchronized (tableNos) { tableNos.remove(buffetTableBillReq.getTableno()); }
					return resMap;
				}
				billlist.setMember(buffetTableBillReq.getMember());
				billlist.setSetmember(buffetTableBillReq.getMember());
				billlistDao.update(billlist);
			}else{
				// iseditmealdishes is cast straight from the request map and defaults to 0 when
				// the key is absent.
				int iseditmealdishes =0;
				if(reqMap.containsKey("iseditmealdishes")){
					iseditmealdishes = (int) reqMap.get("iseditmealdishes");
				}
				
				if(iseditmealdishes==1){
					List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
					Billdetailedlist billdetailedlist = billdetailedlists.stream().filter(i -> i.getMealmark()==1).collect(Collectors.toList()).get(0);
					// Every incoming guest is set to unpaid before pricing.
					buffetTableBillReq.getBuffetpeoples().stream().forEach(o -> o.setPayflag(0));
					// The new meal mark id is taken from the first guest; the branch reads the
					// list before it checks its size further down.
					int mealmarkid = buffetTableBillReq.getBuffetpeoples().get(0).getMealmarkid();
					List<Billdetailedlist> updatebilldetailedlists = new ArrayList<>();
					// The meal-mark line's new total is the sum of guests times price from the
					// request, taken before setSpecialprice changes any price below.
					getupdatebilldetailedlists(billdetailedlists,updatebilldetailedlists,mealmarkid,billdetailedlist.getBilldetailedid(),
							getupdatemealtotalprice(buffetTableBillReq.getBuffetpeoples()));
					for (Billdetailedlist b : updatebilldetailedlists){
						billdetailedlistDao.update(b);
						// When the meal-mark line is a package, the packaged weight price is
						// recomputed once for every updated line.
						if(billdetailedlist.getPackageflag()==1){
							billPriceService.conculatePackWeightPrice(billdetailedlist);
						}
					}
					
					//修改数量
					SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					List<BilldetailedMember> billdetailedMemberList = new ArrayList<>();
					if(buffetTableBillReq.getBuffetpeoples().size()>0){
						// A grant number equal to the operator number reuses the operator's
						// Userinfo; otherwise it is looked up, and either user may be null.
						Userinfo userinfo = userinfoDao.getByEpno(buffetTableBillReq.getEpno());
						Userinfo grantuserinfo = new Userinfo();
						if(buffetTableBillReq.getEpno().equals(buffetTableBillReq.getGrantepno())){
							grantuserinfo = userinfo;
						}else{
							grantuserinfo = userinfoDao.getByEpno(buffetTableBillReq.getGrantepno());
						}
						for(MealMarkMemberReq mealMarkMemberReq :buffetTableBillReq.getBuffetpeoples()){
							// setSpecialprice rewrites this guest's price, pricea, specialoffer
							// and isspecialoffernum before the row is filled from them.
							setSpecialprice(mealMarkMemberReq,billlist,billdetailedlist.getMenuid(),billdetailedlist);
							BilldetailedMember billdetailedMember = new BilldetailedMember();
							if(grantuserinfo!=null){
								billdetailedMember.setGrantepid(grantuserinfo.getEpid());
							}else{
								billdetailedMember.setGrantepid(0);
							}
							billdetailedMember.setBilldetailedid(billdetailedlist.getBilldetailedid());
							billdetailedMember.setBillid(billlist.getBillid());
							billdetailedMember.setMealmarkid(mealMarkMemberReq.getMealmarkid());
							billdetailedMember.setMembertype(mealMarkMemberReq.getMembertype());
							billdetailedMember.setMembername(mealMarkMemberReq.getMembername());
							billdetailedMember.setMemberid(mealMarkMemberReq.getMembertype());
							billdetailedMember.setMemberprice(mealMarkMemberReq.getMemberprice());
							billdetailedMember.setPrice(mealMarkMemberReq.getPrice());
							billdetailedMember.setPricea(mealMarkMemberReq.getPricea());
							billdetailedMember.setOgnid(billlist.getOgnid());
							if(userinfo!=null){
								billdetailedMember.setEpid(userinfo.getEpid());	
							}else{
								billdetailedMember.setEpid(0);	
							}						
							// The second write of grantepid wins: the grant user's id, else the
							// request's grantEpid, else 0.
							billdetailedMember.setGrantepid(grantuserinfo!=null ? grantuserinfo.getEpid() : (mealMarkMemberReq.getGrantEpid()==null ? 0:mealMarkMemberReq.getGrantEpid()));
							billdetailedMember.setPayflag(mealMarkMemberReq.getPayflag());
							billdetailedMember.setMembernum(mealMarkMemberReq.getMembernum());
							billdetailedMember.setTableid(billlist.getTableid());
							billdetailedMember.setDiscount(100D);
							billdetailedMember.setReason(mealMarkMemberReq.getReason());
							billdetailedMember.setCtime(simpleDateFormat.format(new Date()));
							billdetailedMember.setUuid(UUID.randomUUID().toString());
							// A guest type whose special price covers only some guests becomes two
							// rows (special and regular); any other guest becomes one row.
							if(mealMarkMemberReq.getSpecialoffer()==1 && mealMarkMemberReq.getIsspecialoffernum()!=null && mealMarkMemberReq.getIsspecialoffernum()>0){
								List<BilldetailedMember> billdetailedMemberLists = getSpecialbilldetailedMember(table,mealMarkMemberReq,billdetailedlist);
								billdetailedMemberList.addAll(billdetailedMemberLists);
							}else{
								billdetailedMember.setSpecialoffer(mealMarkMemberReq.getSpecialoffer());
								billdetailedMemberList.add(billdetailedMember);
							}
						}
						// All member rows of the bill are deleted and replaced, so rows left out
						// of the request are gone afterwards.
						billdetailedMemberDao.deleteByBillid(billlist.getBillid());
						List<BilldetailedMember> billdetailedMembers = new ArrayList<>();
						// Rows are stored one guest per row; a row for 3 guests becomes 3 rows of
						// 1.
						splitbilldetailedmember(billdetailedMembers,billdetailedMemberList);
						if(billdetailedMembers.size()>0){
							billdetailedMemberDao.mealMarkInit(billdetailedMembers);
						}
						// The bill is recomputed from the detail lines already loaded, then takes
						// the new guest count and meal mark id, has mealtotalnum reset to 0, and
						// is saved before the meal-mode change event is published.
						billlist = billPriceService.getBilllistNow(table, billlist, billdetailedlists, null, -1, 1);
						billlist.setMember(buffetTableBillReq.getMember());
						billlist.setMealmarkid(mealmarkid);
						billlist.setMealtotalnum(0);
						billlistDao.update(billlist);
						//发布餐标切换事件
						eventPublisher.publishEvent(new MealModeChangeEvent(this, billlist, table));
					}
				}else{
					
					// Guests with a negative count are removals, and their existing member rows
					// are marked as returned before mealMarkChange runs.
					List<MealMarkMemberReq> mealMarkMemberReqs =  buffetTableBillReq.getBuffetpeoples().stream().filter(i -> i.getMembernum()<0).collect(Collectors.toList());
					boolean isdelete = false;
					if(mealMarkMemberReqs!=null && mealMarkMemberReqs.size()>0){
						isdelete = true;
						setbackdishesstatus(mealMarkMemberReqs,table);
					}
					List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
					Billdetailedlist billdetailedlist = billdetailedlists.stream().filter(i -> i.getMealmark()==1).collect(Collectors.toList()).get(0);
					buffetTableBillReq.getBuffetpeoples().stream().forEach(o -> o.setPayflag(0));
					// mealMarkChange works on the meal-mark line and the request. A returned code
					// "1" frees the table and is passed back to the caller as is.
					Map<String,Object> changePrice = billdetailedMemberService.mealMarkChange(table, billdetailedlist, buffetTableBillReq,billlist);
					if(changePrice.get("code").equals("1")){
						synchronized (tableNos) { tableNos.remove(buffetTableBillReq.getTableno()); }
						return changePrice;
					}
					
					// The bill is recomputed and saved with the request's guest count, and the
					// meal-mark line is saved before its packaged weight price is recomputed.
					billlist = billPriceService.getBilllistNow(table, billlist, billdetailedlists, null, -1, 1);
					billlist.setMember(buffetTableBillReq.getMember());
					billdetailedlistDao.update(billdetailedlist);
					billlistDao.update(billlist);
					billPriceService.conculatePackWeightPrice(billdetailedlist);
					
					// When guests were removed and no line is priced under the meal mark (mealmark
					// 2), the rows from getByBilldetailedmemberFordelete are deleted.
					List<Billdetailedlist> billdetailedlistmealdishes = billdetailedlists.stream().filter(i -> i.getMealmark() == 2).collect(Collectors.toList());
					if((billdetailedlistmealdishes==null || billdetailedlistmealdishes.size()==0) && isdelete){
						boolean isadd =false;
						if(!isadd){
							List<BilldetailedMember>  billdetailedMemberList = billdetailedMemberDao.getByBilldetailedmemberFordelete(billlist.getBillid());
							if(billdetailedMemberList!=null && billdetailedMemberList.size()>0){
								billdetailedMemberDao.deletefordelete(billdetailedMemberList);
							}
						}
					}
				}
			}
			// Every path that reaches here frees the table number before returning success.
			synchronized (tableNos) { tableNos.remove(buffetTableBillReq.getTableno()); }
		}catch(Exception e){
			synchronized (tableNos) { tableNos.remove(buffetTableBillReq.getTableno()); }
			log.info(e.getMessage(),e);
			// The exception is caught, so Spring would commit. Marking the current transaction
			// rollback-only undoes the writes while the caller still gets code 2000.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			resMap.put("code","2000");
			resMap.put("msg",new HashedMap(){{put("Serverinternalerror",null);}});
			return resMap;
		}
		
		return resMap;
	
	}
	
	/**
	 * Expands member rows into one-guest rows, appending them to billdetailedMembers in order.
	 */
	void splitbilldetailedmember(List<BilldetailedMember> billdetailedMembers,List<BilldetailedMember> billdetailedMemberList){
		for(BilldetailedMember billdetailedMember:billdetailedMemberList){
			// A row for n>1 guests gives n shallow copies, each with membernum 1 and a fresh uuid.
			// Rows for 1, 0 or negative counts are added unchanged.
			if(billdetailedMember.getMembernum()>1){
				for(int i =0;i<billdetailedMember.getMembernum();i++){
					BilldetailedMember b = new BilldetailedMember();
					BeanUtils.copyProperties(billdetailedMember,b);
					b.setMembernum(1);
					b.setUuid(UUID.randomUUID().toString());
					billdetailedMembers.add(b);
				}
			}else{
				billdetailedMembers.add(billdetailedMember);
			}
		}
	}
	/**
	 * Marks existing member rows as returned for each negative guest count, resetting their
	 * discount, free and special flags. Rows are matched on member type, isback 0 and a positive
	 * membernum.
	 */
	void setbackdishesstatus(List<MealMarkMemberReq> mealMarkMemberReqs,Table table){
		Billlist billlist = billlistDao.getByTableId(table.getTableid());
		if(billlist!=null){
			List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getByBillid(billlist.getBillid());
			if(mealMarkMemberReqs.size()>0 && billdetailedMemberList!=null && billdetailedMemberList.size()>0){
				for(MealMarkMemberReq mealMarkMemberReq:mealMarkMemberReqs){
					// For counts below -1 the loop runs once per guest: -3 runs with i at 0, -1
					// and -2 and marks three rows.
					if(mealMarkMemberReq.getMembernum()<-1){
						for(int i =0;i>mealMarkMemberReq.getMembernum();i--){
							for(BilldetailedMember billdetailedMember:billdetailedMemberList){
								// Each pass stops at the first eligible row. Setting isback to 1
								// takes that row out of the next pass, so each pass marks a
								// different row until none are left.
								if(Objects.equals(billdetailedMember.getMembertype(), mealMarkMemberReq.getMembertype()) && billdetailedMember.getIsback()==0 && billdetailedMember.getMembernum()>0){
									billdetailedMember.setIsback(1);
									billdetailedMember.setDiscount(100D);
									billdetailedMember.setDandiscountflag(0);
									billdetailedMember.setFreeflag(0);
									billdetailedMember.setSpecialoffer(0);
									billdetailedMember.setMemberspecialoffer(0);
									billdetailedMemberDao.update(billdetailedMember);
									break;
								}
							}
						}
					}else{
						// A count of exactly -1 marks a single row.
						for(BilldetailedMember billdetailedMember:billdetailedMemberList){
							if(Objects.equals(billdetailedMember.getMembertype(), mealMarkMemberReq.getMembertype()) && billdetailedMember.getIsback()==0 && billdetailedMember.getMembernum()>0){
								billdetailedMember.setIsback(1);
								billdetailedMember.setDiscount(100D);
								billdetailedMember.setDandiscountflag(0);
								billdetailedMember.setFreeflag(0);
								billdetailedMember.setSpecialoffer(0);
								billdetailedMember.setMemberspecialoffer(0);
								billdetailedMemberDao.update(billdetailedMember);
								break;
							}
						}
					}
				}
			}
		}	
	}
	
	
	/**
	 * Splits one guest type into a special-priced row and a regular-priced row. With 5 guests and
	 * isspecialoffernum 3, it gives 3 at the special price and 2 at pricea.
	 */
	List<BilldetailedMember> getSpecialbilldetailedMember(Table table,MealMarkMemberReq i,Billdetailedlist item){
		List<BilldetailedMember> billdetailedMemberList = new ArrayList<>();
		SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The special row uses the guest's current price and specialoffer and covers
		// isspecialoffernum guests.
		if(i.getIsspecialoffernum()!=null && i.getIsspecialoffernum()>0){
			BilldetailedMember billdetailedMember = new BilldetailedMember();
			billdetailedMember.setUuid(UUID.randomUUID().toString());
			billdetailedMember.setOgnid(item.getOgnid());
			billdetailedMember.setBilldetailedid(item.getBilldetailedid());
			billdetailedMember.setBillid(item.getBillid());
			billdetailedMember.setTableid(table.getTableid());
			billdetailedMember.setMealmarkid(i.getMealmarkid());
			billdetailedMember.setMembertype(i.getMembertype());
			billdetailedMember.setMembernum(i.getIsspecialoffernum());
			billdetailedMember.setPrice(i.getPrice());
			billdetailedMember.setPricea(i.getPricea());
			billdetailedMember.setMemberprice(i.getMemberprice());
			billdetailedMember.setDiscount(100D);
			billdetailedMember.setCtime(simpleDateFormat.format(new Date()));
			billdetailedMember.setMembername(i.getMembername());
			billdetailedMember.setEpid(i.getEpid()==null?0:i.getEpid());
			billdetailedMember.setGrantepid(i.getGrantEpid()==null?0:i.getGrantEpid());
			billdetailedMember.setReason(i.getReason());
			billdetailedMember.setPayflag(i.getPayflag());
			billdetailedMember.setSpecialoffer(i.getSpecialoffer());
			billdetailedMemberList.add(billdetailedMember);
		}
		// The regular row is always added; it keeps the full count when isspecialoffernum is null
		// or not positive.
		BilldetailedMember billdetailedMember = new BilldetailedMember();
		billdetailedMember.setUuid(UUID.randomUUID().toString());
		billdetailedMember.setOgnid(item.getOgnid());
		billdetailedMember.setBilldetailedid(item.getBilldetailedid());
		billdetailedMember.setBillid(item.getBillid());
		billdetailedMember.setTableid(table.getTableid());
		billdetailedMember.setMealmarkid(i.getMealmarkid());
		billdetailedMember.setMembertype(i.getMembertype());
		if(i.getIsspecialoffernum()!=null && i.getIsspecialoffernum()>0){
			billdetailedMember.setMembernum(i.getMembernum()-i.getIsspecialoffernum());
		}else{
			billdetailedMember.setMembernum(i.getMembernum());
		}
		billdetailedMember.setSpecialoffer(0);
		// Both price fields of the regular row take pricea, which setSpecialprice set to the price
		// before any special was applied.
		billdetailedMember.setPrice(i.getPricea());
		billdetailedMember.setPricea(i.getPricea());
		billdetailedMember.setMemberprice(i.getMemberprice());
		billdetailedMember.setDiscount(100D);
		billdetailedMember.setCtime(simpleDateFormat.format(new Date()));
		billdetailedMember.setMembername(i.getMembername());
		billdetailedMember.setEpid(i.getEpid()==null?0:i.getEpid());
		billdetailedMember.setGrantepid(i.getGrantEpid()==null?0:i.getGrantEpid());
		billdetailedMember.setReason(i.getReason());
		billdetailedMember.setPayflag(i.getPayflag());
		billdetailedMemberList.add(billdetailedMember);
		return billdetailedMemberList;
	}
	/**
	 * Applies a special offer to one guest type in place: price becomes the special price and
	 * specialoffer 1, either for all guests or for only the first isspecialoffernum guests when a
	 * limit is lower than the count.
	 */
	void setSpecialprice(MealMarkMemberReq mealMarkMemberReq,Billlist billlist,int menuid,Billdetailedlist item){
		// The incoming price is kept in pricea first, so the regular price survives when price is
		// replaced.
		mealMarkMemberReq.setPricea(mealMarkMemberReq.getPrice());
		// Specials are fetched for the menu and the bill's member type, then matched on crowd id
		// equal to the guest type and dish id equal to the meal mark.
		List<Specialdishes> specialdishess = cacheService.getSpecialDishess(menuid, billlist.getMembertype());
		if(specialdishess!=null && specialdishess.size()>0){
			List<Specialdishes> specialdishesList = specialdishess.stream().filter(i -> Objects.equals(i.getCrowdid(), mealMarkMemberReq.getMembertype()) && Objects.equals(i.getDishesid(), mealMarkMemberReq.getMealmarkid())).collect(Collectors.toList());
			if(specialdishesList!=null && specialdishesList.size()>0){
				for(Specialdishes specialdishes:specialdishesList){
						int limitnum =specialdishes.getLimitnum();
						   // A limit of 99 gives the special price to the whole guest type without
						   // checking the count.
						   if(specialdishes.getLimitnum()==99){
							   mealMarkMemberReq.setPrice(specialdishes.getSpecialofferprice());
							   mealMarkMemberReq.setSpecialoffer(1);
						   }else{
							   List<BilldetailedMember>  billdetailedMemberList = new ArrayList<>();
						       int extistnum = 0;
						       if(billdetailedMemberList!=null && billdetailedMemberList.size()>0){
						    	   limitnum = (int) (limitnum-billdetailedMemberList.get(0).getMembernum());
						       }
						       // A limit of 0 skips this special and leaves the guest as priced so
						       // far.
						       if(limitnum==0){
						    	   continue;
						       }
						       // When the limit covers the count, every guest gets the special
						       // price: a limit of 5 with 4 guests prices all 4 specially.
						       if(limitnum>=mealMarkMemberReq.getMembernum()){
						    	   mealMarkMemberReq.setPrice(specialdishes.getSpecialofferprice());
								   mealMarkMemberReq.setSpecialoffer(1);
								   continue;
						       }else{
						    	   // Otherwise only limit guests are special: a limit of 2 with 5
						    	   // guests sets isspecialoffernum to 2, and
						    	   // getSpecialbilldetailedMember later prices the other 3 at
						    	   // pricea.
						    	   mealMarkMemberReq.setSpecialoffer(1);
						    	   mealMarkMemberReq.setIsspecialoffernum(limitnum);
						    	   mealMarkMemberReq.setPrice(specialdishes.getSpecialofferprice());
						       }
						   }
						}
			}
		}
	}
	
	/**
	 * Totals the guests' cost for the meal-mark line. A null or empty list gives 0.
	 */
	double getupdatemealtotalprice(List<MealMarkMemberReq> mealMarkMemberReqList){
		double totalpeice =0 ;
		if(mealMarkMemberReqList!=null && mealMarkMemberReqList.size()>0){
			for(MealMarkMemberReq mealMarkMemberReq:mealMarkMemberReqList){
				// Each guest type adds membernum times price through ComputeUtil.mul: 2×88 plus
				// 1×48 gives 224.
				totalpeice +=ComputeUtil.mul(mealMarkMemberReq.getMembernum(), mealMarkMemberReq.getPrice());
			}
		}
		return totalpeice;
	}
	
	/**
	 * Rewrites the bill's detail lines for a new meal mark and collects every changed line in
	 * updatebilldetailedlists for the caller to save.
	 */
	void getupdatebilldetailedlists(List<Billdetailedlist> billdetailedlists,List<Billdetailedlist> updatebilldetailedlists,int mealmarkid,int detailedid,double mealtotalprice){
		List<Mealmarkdetailed> mealmarkdetaileds = mealmarkdetailedDao.getBymealmarkid(mealmarkid);  
		for(Billdetailedlist billdetailedlist:billdetailedlists){
			// Package lines (packageflag 1) and lines with a non-zero packagezfflag are left alone
			// unless they are meal-mark lines.
			if(billdetailedlist.getPackageflag()==1 && billdetailedlist.getMealmark()==0  || (billdetailedlist.getPackagezfflag()!=0 && billdetailedlist.getMealmark()==0)){
				 continue;
			}
			// The meal-mark line takes the new meal mark's dish id, number and name, with the
			// guest total as both prices.
			if(billdetailedlist.getMealmark()==1){
				Dishes dishes = dishesDao.get(mealmarkid);
				billdetailedlist.setDishesid(mealmarkid);
				billdetailedlist.setDishesno(dishes.getDishesno());
				billdetailedlist.setDishesname(dishes.getDishesname());
				billdetailedlist.setPrice(mealtotalprice);
				billdetailedlist.setPricea(mealtotalprice);
				updatebilldetailedlists.add(billdetailedlist);
			}else{
				List<Mealmarkdetailed> mealmarkdetailedList = mealmarkdetaileds.stream().filter(i -> Objects.equals(i.getDishesid(), billdetailedlist.getDishesid())).collect(Collectors.toList());
				// Dishes included in the new meal mark are attached to the meal-mark line as
				// mealmark 2, with discount, special and free flags cleared.
				if(mealmarkdetailedList!=null  && mealmarkdetailedList.size()>0){
					billdetailedlist.setPackageitemid(detailedid);
					billdetailedlist.setPackagezfflag(1);
					billdetailedlist.setMealmark(2);
					billdetailedlist.setSpecialOffer(0);
					billdetailedlist.setDiscount(100D);
					billdetailedlist.setDandiscountflag(0);
					billdetailedlist.setDandiscountreason("");
					billdetailedlist.setFreeflag(0);
					updatebilldetailedlists.add(billdetailedlist);
				}else{
					// Dishes not in the new meal mark are detached; those that were under the old
					// meal mark get their original price back.
					if(billdetailedlist.getMealmark()==2){
						billdetailedlist.setPrice(billdetailedlist.getOriginalprice());
						billdetailedlist.setPricea(billdetailedlist.getOriginalprice());
					}
					billdetailedlist.setMealmark(0);
					billdetailedlist.setPackagezfflag(0);
					billdetailedlist.setPackageitemid(0);
					updatebilldetailedlists.add(billdetailedlist);
				}
			}	
		}	 
	}
	  
	/**
	 * Stores the buffet dish order as one JSON string in the row with id 1; synchronized so that
	 * only one of these writes runs at a time.
	 */
	public synchronized Map<String, Object> buffetDishSort(Map<String, Object> reqMap) {
		String sortJson=reqMap.get("sort").toString();
		BuffetDishSort buffetDishSort = new BuffetDishSort();
		buffetDishSort.setId(1);
		buffetDishSort.setSort(sortJson);
		mealmarkdetailedDao.updateDishSort(buffetDishSort);
		Map<String, Object> resMap=new HashMap<String, Object>();
		resMap.put("code", "0");
	    resMap.put("msg",new HashedMap() {{ put("Successfuloperation!", null); }});
		return resMap;
	}
	
	/**
	 * Returns the stored dish-order JSON string as the only entry of list.
	 */
	public Map<String, Object> queryDishSort() {
		String sortJson = mealmarkdetailedDao.queryDishSort();
		Map<String, Object> resMap=new HashMap<String, Object>();
		resMap.put("code", "0");
	    resMap.put("msg",new HashedMap() {{ put("Successfuloperation!", null); }});
	    resMap.put("list",new ArrayList<String>(){{add(sortJson);}});
		return resMap;
	}
	
	
}
