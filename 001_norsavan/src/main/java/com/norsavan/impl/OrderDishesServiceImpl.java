/*
 * Places dishes on a table's bill and offers builders that produce bill rows without saving them.
 * The main path starts at orderDishes. It validates the request and the table, may move pay-first
 * orders to a table chosen by the table service, and finds or creates the Billlist. It then
 * inserts one Billdetailedlist per ordered item through createBilldetailedlist and
 * insertBilldetailedlist, which apply sell-out limits, package grouping, free-dish and discount
 * records. Last, it recomputes the bill, updates the table, prints, and publishes an
 * OrderDishEvent. The request and its DishesListBean entries are changed in place (packBatch,
 * menuid, prices, billdetailedid), so callers see those values afterwards.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.BenefitVO;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.LackingDishes;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.OrderPracticeReq;
import com.norsavan.bean.dish_order.ToppingOrderReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BenefitDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BillfreedetailedDao;
import com.norsavan.dao.BillgrantlogDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.DeviceinfokeyDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.DishespracticeDao;
import com.norsavan.dao.GuqingDao;
import com.norsavan.dao.GuqinglogDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PrivilegeDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.ToppingDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.event.OrderDishEvent;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Billgrantlog;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billshift;
import com.norsavan.model.Billtableusing;
import com.norsavan.model.Deviceinfokey;
import com.norsavan.model.Dishes;
import com.norsavan.model.Dishespractice;
import com.norsavan.model.Guqing;
import com.norsavan.model.Guqinglog;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Privilege;
import com.norsavan.model.Reportcategory;
import com.norsavan.model.Specialdishes;
import com.norsavan.model.Table;
import com.norsavan.model.Topping;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BenefitService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.DishesService;
import com.norsavan.service.GuqingService;
import com.norsavan.service.IToppingService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MenuService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrintService1;
import com.norsavan.service.SaulPayService;
import com.norsavan.service.TableService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrderDishesServiceImpl implements OrderDishesService {
	private Logger log = LoggerFactory.getLogger(OrderDishesServiceImpl.class);
	private SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat ymdHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");

    @Autowired
	private ParametersettingDao parametersettingDao;
    @Autowired
	private TableDao tableDao;
    @Autowired
	private BilltableusingDao billtableusingDao;
    @Autowired
	private DeviceinfokeyDao deviceinfokeyDao;
    @Autowired
	private UserinfoDao userinfoDao;
    @Autowired
	private BillshiftDao billshiftDao;
    @Autowired
	private BillPriceService billPriceService;
    @Autowired
	private BilllistDao billlistDao;
    @Autowired
	private SaulPayService saulPayService;
    /**
     * Used both for its static costMap lookup and, on a cache miss, for querying the cost
     * department in insertBilldetailedlist.
     */
    @Autowired
	private CacheServiceImpl cacheServiceImpl;
    @Autowired
	private DishesDao dishesDao;
    @Autowired
	private BilldetailedlistDao billdetailedlistDao;
    @Autowired
	private PrintService printService;
    @Autowired
	private PrintService1 printService1;
    @Autowired
	private GuqingDao guqingDao;
    @Autowired
	private GuqinglogDao guqinglogDao;
    @Autowired
	private BilldetailedtmpDao billdetailedtmpDao;
    @Autowired
	private BenefitDao benefitDao;
    @Autowired
	private BillfreedetailedDao billfreedetailedDao;
    @Autowired
	private GuqingService guqingService;
    @Autowired
	private MenudishespriceDao menudishespriceDao;
    @Autowired
	private CacheService cacheService;
    /**
     * Injected by bean name "tableServiceImpl", which selects among TableService beans.
     */
    @Resource(name = "tableServiceImpl")
	private TableService tableService;
    @Autowired
	private MenuService menuService;
    @Autowired
	private BilllistService billlistService;
    @Autowired
	private DishespracticeDao dishespracticeDao;
    @Autowired
	private DishesService dishesService;
    /**
     * Runs the external order deletion and the sell-out sync off the request thread, so their
     * failures do not affect the order result.
     */
    @Autowired
	private ThreadPoolTaskExecutor threadPoolTaskExecutor;
    @Autowired
	private LanguageDicService languageDicService;
    @Autowired
	private MarketingprogramDao marketingprogramDao;
    @Autowired
	private BenefitService benefitService;
    @Autowired
	private CarryOverDateService carryOverDateService;
    @Autowired
	private PrivilegeDao privilegeDao;
    @Autowired
	private BillgrantlogDao billgrantlogDao;
    /**
     * Publishes the OrderDishEvent at the end of orderDishes; listeners receive the saved bill and
     * the rows printed for this call.
     */
    @Autowired
	private ApplicationEventPublisher eventPublisher;
    @Autowired
    private ReportcategoryDao reportcategoryDao;
    @Autowired
    private ToppingDao toppingDao;
    @Autowired
    private IToppingService iToppingService;

	/**
	 * Returns a map whose "code" is "0" on success, and otherwise the first failing check's code
	 * and message. Each validator returns the same shape, so its map is handed back unchanged.
	 * Order matters: request defaults are filled before validation, the table is resolved and
	 * possibly replaced before the bill lookup, and rows are inserted before the bill is
	 * recomputed and printed. Every "msg" value is a one-entry map from a message key to its
	 * format arguments, or null when there are none.
	 */
	@Transactional
	@Override
	public Map<String, Object> orderDishes(OrderDishesReq orderDishesReq) {
		Map<String, Object> resultMap = new HashedMap();
		// A null device type would make the later Integer == comparisons unbox null, so it is
		// normalised to 0 first.
		if (orderDishesReq.getDevicetype() == null) {
			orderDishesReq.setDevicetype(0);
		}
		// Device type 3 cannot order on the pseudo tables "000" and "0000"; the request is
		// rejected before any lookup.
		if(orderDishesReq.getDevicetype()!=null && orderDishesReq.getDevicetype() == 3 && ("000".equals(orderDishesReq.getTableNo()) || "0000".equals(orderDishesReq.getTableNo())) ){
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap() {{put(("Thetabledoesnotexist!"), null);}});
			return resultMap;
		}
		Parametersetting parametersetting = cacheService.getParameterSetting();
		// infokey must be non-null here. For example, "pos" or "-999" gives order type 1, and any
		// other key gives 3.
		if(orderDishesReq.getOrdertype() == null) {
			if (orderDishesReq.getInfokey().equals("pos") || orderDishesReq.getInfokey().equals("-999")) {
				orderDishesReq.setOrdertype(1);
			} else {
				orderDishesReq.setOrdertype(3);
			}
		}
		Organizations organizations = cacheService.getOrganizations();
		// A missing payment mode falls back to the parameter setting's value, or 0 when no setting
		// is cached; validateOrderDishes and validateTable branch on it.
		if(orderDishesReq.getChoosepayment() == null){
			orderDishesReq.setChoosepayment(parametersetting == null ? 0 : parametersetting.getChoosepayment());
		}
		// Runs first so that an empty dish list is rejected before the table and the first dish
		// entry are read.
		resultMap = validateOrderDishes(orderDishesReq);
		if(!resultMap.get("code").equals("0")){
			return resultMap;
		}
		Table table = tableDao.getByTableno(orderDishesReq.getTableNo());
		// validateTable also handles a null table, so the table's getters below are reached only
		// for an existing table.
		resultMap = validateTable(table, orderDishesReq);
		if(!resultMap.get("code").equals("0")){
			return resultMap;
		}

		// Table "0000" skips both the pay-first table switch and the infokey duplicate check.
		if (!"0000".equals(table.getTableno())) {
			// The switch is driven by the stored setting's choosepayment, not the request's value.
			// When the table has a parent (fatherid non-zero), the parent's id is sent as tableid.
			// The response must carry code "0" plus Integer "fatherbillid" and "tableid"; the
			// table object is then replaced, so every later step works on the returned table.
			if (parametersetting != null && parametersetting.getChoosepayment() == 1  && !"000".equals(orderDishesReq.getTableNo()) && !"0000".equals(orderDishesReq.getTableNo())) {
				Table tab = null;
				if (table.getFatherid() != 0) {
					tab = tableDao.get(table.getFatherid());
				}
				int usingtype = orderDishesReq.getUsingtype() == null ? 0 : orderDishesReq.getUsingtype();
				int devicetype = orderDishesReq.getDevicetype() == null ? 0 : orderDishesReq.getDevicetype();
				Map<String, Object> reqMap = new HashMap<>();
				reqMap.put("usingtype", usingtype);
				reqMap.put("devicetype", devicetype);
				reqMap.put("oldtable", table);
				reqMap.put("tableid", tab == null ? table.getTableid() : tab.getTableid());
				reqMap.put("ognid", organizations.getOgnid());
				reqMap.put("choosepayment", 1);
				reqMap.put("isopentable", 0);
				Map<String, Object> resMap = tableService.getXianFuOpenTableid(reqMap);
				if (!"0".equals(resMap.get("code"))) {
					return resMap;
				}
				orderDishesReq.setFatherbillid((int) resMap.get("fatherbillid"));
				table = tableDao.get((int) resMap.get("tableid"));
			}
			// For device type 3, each infokey may place one order. The first request stores a
			// Deviceinfokey row, and a repeat with the same key gets code "0009". The key
			// "ganying" is exempt and may repeat.
			if (orderDishesReq.getDevicetype() == 3 && !orderDishesReq.getInfokey().equals("ganying")) {
				if (deviceinfokeyDao.getByInfoKey(orderDishesReq.getInfokey()) != null) {
					resultMap.put("code", "0009");
					resultMap.put("msg", new HashedMap() {{put(("Thismenuhasbeenordered!"), null);}});
					return resultMap;
				} else {
					Deviceinfokey deviceinfokey = new Deviceinfokey();
					deviceinfokey.setInfokey(orderDishesReq.getInfokey());
					deviceinfokey.setBiktime(new Date());
					deviceinfokeyDao.insert(deviceinfokey);
				}
			}
		}
		// The business date and the current period id are computed once and shared by the shift
		// setup, the sell-out updates and the bill creation.
		String dayover = carryOverDateService.getDate(2);
		int ptid_now = billPriceService.getPtidNow(true);


		// For the built-in "-999" user, this makes sure a shift exists for the business date, so
		// createBilllist can find an open shift.
		resultMap = wxUserShiftInit(orderDishesReq,dayover);
		if(!resultMap.get("code").equals("0")){
			return resultMap;
		}


		// Only the first dish entry decides the operator (epNo) and the attendant (useEpNo). A
		// missing attendant is reported (code "0008") before a missing operator (code "0007").
		Userinfo deskclerk = userinfoDao.getByEpno(orderDishesReq.getDishesList().get(0).getEpNo());
		Userinfo ordermember = userinfoDao.getByEpno(orderDishesReq.getDishesList().get(0).getUseEpNo());
		if (ordermember == null) {
			resultMap.put("code", "0008");
			resultMap.put("msg", new HashedMap() {{put(("Attandentdoesnotexist!"), null);}});
			return resultMap;
		} else if (deskclerk == null) {
			resultMap.put("code", "0007");
			resultMap.put("msg", new HashedMap() {{put(("Theoperatordoesnotexist!"), null);}});
			return resultMap;
		}

		// The existing unpaid bill is looked up by table number, operator and dining type; a null
		// result means no bill is open for that combination.
		Map<String,Object> getbillMap = new HashMap<>();
		getbillMap.put("tableno",table.getTableno());
		getbillMap.put("epno",deskclerk.getEpno());
		getbillMap.put("dningtype",orderDishesReq.getDningtype());
		Billlist billlist = billlistService.getByTableId(getbillMap);

		boolean isNewOrder = false;//是新建账单还是原有上添加菜品

		if (!"0000".equals(table.getTableno())) {
			// An occupied table (status not 0) with no bill is inconsistent. The table service is
			// asked to re-check the status, and the caller gets "0712" to re-open the table.
			if (table.getTablestatus() != 0 && billlist == null) {
				Map<String, Object> reqMap = new HashMap<>();
				reqMap.put("tableno", table.getTableno());
				tableService.validTableStatus(reqMap);
				resultMap.put("code", "0712");
				resultMap.put("msg", new HashedMap() {{
					put(("Thetablebilldoesnotexist,pleasere-open!"), null);
				}});
				return resultMap;
			}

			Integer member = orderDishesReq.getMember();
			// A free table with no bill gets a new bill that is inserted immediately (dbFlag
			// true), so the detail rows below can reference its billid.
			if (table.getTablestatus() == 0 && billlist == null) {

				billlist = createBilllist(orderDishesReq, table, organizations, deskclerk, ordermember, ptid_now, true);

				if ((member == null || member == 0) && (orderDishesReq.getDevicetype() == 3 || orderDishesReq.getDevicetype() == 4)) {
					member = table.getContain();
				}
				log.info("点菜宝点菜，创建订单---");
				isNewOrder = true;
			}
			// On a new or empty bill, auto-order dishes for device types 3 to 5 are appended to
			// the request's dish list; a true result means resultMap already holds the failure.
			if(loadAutoDish(orderDishesReq, resultMap, table, deskclerk, ordermember, billlist)) return resultMap;
			// Only the in-memory status changes here; the table row is written by tableDao.update
			// further down, after the bill is recomputed.
			table.setTablestatus(1);
		}

		// An existing bill that still has no detail rows counts as new too. isNewOrder is passed
		// to the kitchen print and to the event.
		if(!isNewOrder){
			List<Billdetailedlist> isNewOrder_ = new ArrayList<>();
			isNewOrder_ = billdetailedlistDao.getByBillid(billlist.getBillid());
			if (isNewOrder_ == null || isNewOrder_.size() == 0) {
				isNewOrder = true;
			}
		}
		List<LackingDishes> soldOut_dishes = new ArrayList<>();
		// Every row inserted by this call shares orderTime and orderBatch; the print query below
		// uses both to fetch just these rows.
		Date orderTime = new Date();
		String orderBatch = UUID.randomUUID().toString();





		/**
		 * 遍历订单菜品信息，分情况插入普通菜品、礼包菜品、套餐菜品
		 */
		double buyagainamount = 0.0;
		// buyagainamount is a primitive passed by value, so the total computed inside comes back
		// through billlist.setBuyagainamount and is read on the next line.
		soldOut_dishes = createBilldetailedlist(buyagainamount, billlist, table, orderDishesReq, organizations, orderTime,
				dayover, ptid_now, ordermember, deskclerk, orderBatch);
		buyagainamount = billlist.getBuyagainamount();

		// The bill is rebuilt from all its rows, old and new, and print and member-price state is
		// then reset to 0 for the changed bill.
		List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
		billlist = billPriceService.getBilllistNow(table, billlist, billdetailedlists,null, -1, 1);
		billlist.setPrintflag(0);
		billlist.setDsid(0);
		billlist.setDstype(0);
		billlist.setMemberpricetype(0);

		// This reads the bill's previous source before the next lines overwrite it. When the
		// websocket order mode is 1 and the bill came from source 1, the external order is deleted
		// asynchronously with status "0".
		if (OrderPlatformWebSocketServiceImpl.orderMode == 1 && billlist.getSource() == 1) {
			String billid = billlist.getBillid();
			threadPoolTaskExecutor.execute(new Thread(() -> saulPayService.deleteOrder(billid, "0")));
		}
		// Request values replace the bill's source, outside order id and openid only when they are
		// present; otherwise the stored values stay.
		billlist.setSource(orderDishesReq.getSource() != null ? orderDishesReq.getSource() : billlist.getSource());
		billlist.setOutorderid(orderDishesReq.getOutOrderid() != null ? orderDishesReq.getOutOrderid() : billlist.getOutorderid());
		billlist.setOpenid(orderDishesReq.getOpenid() != null ? orderDishesReq.getOpenid() : billlist.getOpenid());


		// On regular tables the table row is saved with the status set above. Table "000" also
		// copies the request's orderid onto the bill.
		if (!"0000".equals(table.getTableno())) {
			if (table.getTableno().equals("000")) {
				billlist.setOrderid(orderDishesReq.getOrderid());
			}
			tableDao.update(table);
		}else{
			// For "0000" bills whose number starts with "3", the packing fee is summed over
			// non-free rows. Counted rows add count × packing; weighed rows round the weight up
			// first. Example: 3 items at 0.5 plus a 1.2 kg dish at 0.5 give 1.5 + ceil(1.2) × 0.5
			// = 2.5.
			if ("3".equals(billlist.getBillno().substring(0, 1))){
				double packing = 0D;
				for (Billdetailedlist billdetailedlist : billdetailedlists) {
					if(billdetailedlist.getFreeflag()==1){
						continue;
					}
					if (billdetailedlist.getIsnoweighing() == 0) {
						packing = ComputeUtil.add(packing, ComputeUtil.mul(billdetailedlist.getCount(), billdetailedlist.getPacking()));
					} else {
						packing = ComputeUtil.add(packing, ComputeUtil.mul(Math.ceil(billdetailedlist.getCzcount()), billdetailedlist.getPacking()));
					}
				}
				billlist.setPacking(packing);
			}
		}

		// Clearing recoveuserid means the check in validateTable that blocks other devices while
		// it is non-zero no longer applies to this bill.
		billlist.setRecoveuserid(0);
		billlist.setBuyagainamount(buyagainamount);
		billlistDao.update(billlist);

		// A local formatter is used so the time string matches the one stored for these rows; only
		// rows with this bill, time and batch are returned for printing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		billdetailedlists = printService.getBilldetailedlist(billlist.getBillid(), 0, 1, 0,sdf.format(orderTime),orderBatch);
		printService1.orderDishesPrint(billlist, billdetailedlists, table, "7", "47", isNewOrder,orderDishesReq.getComputerip(),"",null);
		// The customer slip is skipped for the pseudo tables and when nothing was inserted.
		// Requests with infokey "-999" print with "dcb" in place of the computer address.
		if (!table.getTableno().equals("000") && !table.getTableno().equals("0000") && !Utils.isListNull(billdetailedlists)) {
			printService1.customerPrint(billdetailedlists, billlist, table, deskclerk.getEpno(), orderDishesReq.getInfokey().equals("-999") ? "dcb" : orderDishesReq.getComputerip(), 1, 1);
		}

		// The code stays "0" even when some dishes were sold out; sellOffDishReturn then replaces
		// "msg" with the sold-out text and adds "gqlist".
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {{put(("Successfuloperation!"), null);}});
		resultMap.put("billlist", billlist);
		resultMap.put("tableno", table.getTableno());
		resultMap.put("lackingDishesList", soldOut_dishes);
		sellOffDishReturn(resultMap, soldOut_dishes, orderDishesReq.getTableNo());
		// 发布点菜事件：KDS、微信订单、ECO等由监听处理
		OrderDishEvent.OrderDishParams params = new OrderDishEvent.OrderDishParams();
		// The same printed row list is handed to listeners as both the regular and the ECO list.
		params.setOrderDishesReq(orderDishesReq);
		params.setBilllist(billlist);
		params.setTable(table);
		params.setBilldetailedlistLists(billdetailedlists);
		params.setBilldetailedlistListsEco(billdetailedlists);
		params.setIsNewOrder(isNewOrder);
		eventPublisher.publishEvent(new OrderDishEvent(this, params));
		return resultMap;
	}

	/**
	 * Returns true only when auto-ordering failed, after copying its code and message into
	 * resultMap. Auto dishes are requested only for device types 3, 4 and 5, and only while the
	 * bill has no rows. The returned rows are turned back into DishesListBean entries and appended
	 * to the request, so they go through the same insert path as the dishes the user ordered. The
	 * request's dish list must therefore accept addAll.
	 */
	private boolean loadAutoDish(OrderDishesReq orderDishesReq, Map<String, Object> resultMap, Table table, Userinfo deskclerk, Userinfo ordermember, Billlist billlist) {
		Map<String, Object> autoMap=null;
		if(orderDishesReq.getDevicetype() == 3||orderDishesReq.getDevicetype() == 4 ||orderDishesReq.getDevicetype() == 5){
			List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
			if(billdetailedlists==null||billdetailedlists.size() == 0){
				//自动点菜
				autoMap = dishesService.autoOrderDishes(orderDishesReq.getComputerip(),orderDishesReq.getDevicetype(), orderDishesReq.getChoosepayment(),  billlist, ordermember, table);
				if(!"0".equals(autoMap.get("code").toString())){
					resultMap.put("code",autoMap.get("code"));
					resultMap.put("msg",autoMap.get("msg"));
					return true;
				}
			}
		}
		// autoMap stays null when no auto-ordering ran, so this block runs only after a successful
		// autoOrderDishes call that returned rows.
		if(autoMap!=null&&autoMap.get("autoLoadDishes")!=null){
			List<Billdetailedlist> autoLoadDishesList = (List<Billdetailedlist>)autoMap.get("autoLoadDishes");
			List<DishesListBean> autoLoad = new ArrayList<>();
			for (Billdetailedlist billdetailedlist : autoLoadDishesList) {
				DishesListBean autoLoadDishes = new DishesListBean();
				autoLoadDishes.setDishesNo(billdetailedlist.getDishesno());
				autoLoadDishes.setDnId(billdetailedlist.getDnid());
				autoLoadDishes.setPrice(billdetailedlist.getPrice());
				autoLoadDishes.setPricea(billdetailedlist.getPricea());
				autoLoadDishes.setMemberprice(billdetailedlist.getMemberprice());
				autoLoadDishes.setCount(billdetailedlist.getCount());
				autoLoadDishes.setIsNoWeighing(billdetailedlist.getIsnoweighing());
				autoLoadDishes.setCzCount(billdetailedlist.getCzcount());

				autoLoadDishes.setDetailStatus(billdetailedlist.getDetailstatus());
				autoLoadDishes.setRemark(billdetailedlist.getRemark());
				// Auto rows are attributed to the current attendant and operator, not to the users
				// stored on the returned rows.
				autoLoadDishes.setUseEpNo(ordermember.getEpno());
				autoLoadDishes.setEpNo(deskclerk.getEpno());
				autoLoadDishes.setServiceFlag(billdetailedlist.getServiceflag());
				autoLoadDishes.setChangnameFlag(billdetailedlist.getChangnameflag());
				// Name-change text is cleared, so dishTmp falls back to the menu alias or the dish
				// name if the change-name flag is set.
				autoLoadDishes.setChangDishesName("");
				autoLoadDishes.setLowestFlag(billdetailedlist.getLowestflag());
				autoLoadDishes.setPackageFlag(billdetailedlist.getPackageflag());
				autoLoadDishes.setPackageZfFlag(billdetailedlist.getPackagezfflag());
				autoLoadDishes.setRpjiajiaAmount(billdetailedlist.getRpjiajiaamount());

				autoLoadDishes.setOrderPrice(billdetailedlist.getOrderprice());
				autoLoadDishes.setDeliveryPrice(billdetailedlist.getDeliveryprice());
				autoLoadDishes.setTakeawayPrice(billdetailedlist.getTakeawayprice());
				autoLoadDishes.setChefPrice(billdetailedlist.getChefprice());
				autoLoadDishes.setChefEpId(billdetailedlist.getChefepid());

				autoLoadDishes.setPracticeId(billdetailedlist.getPracticeid());
				autoLoadDishes.setPracticeAmount(billdetailedlist.getPracticeamount());
				autoLoadDishes.setRcId(billdetailedlist.getRcid());
				autoLoadDishes.setCdId(billdetailedlist.getCdid());
				autoLoadDishes.setChangpriceflag(billdetailedlist.getChangpriceflag());
				autoLoadDishes.setLengthtime(billdetailedlist.getLengthtime());
				autoLoadDishes.setRatedcost(billdetailedlist.getRatedcost());
				autoLoadDishes.setIsnotakeaway(billdetailedlist.getIsnotakeaway());
				autoLoadDishes.setPacking(billdetailedlist.getPacking());

				autoLoadDishes.setPracticetype(billdetailedlist.getPracticetype());
				autoLoadDishes.setPackageitemid(billdetailedlist.getPackageitemid());
				autoLoadDishes.setMenuid(billdetailedlist.getMenuid());
				autoLoadDishes.setRpdid(billdetailedlist.getRpdid());
				autoLoadDishes.setSpecialOffer(billdetailedlist.getSpecialOffer());
				autoLoadDishes.setFreeflag(billdetailedlist.getFreeflag());
				autoLoadDishes.setOriginalprice(billdetailedlist.getOriginalprice());
				// ismealmark 0 keeps these entries out of the meal-mark handling in
				// insertBilldetailedlist, so their packageitemid is set only when they are package
				// sub items.
				autoLoadDishes.setIsmealmark(0);
				autoLoad.add(autoLoadDishes);
			}
			orderDishesReq.getDishesList().addAll(autoLoad);
		}
		return false;
	}

	/**
	 * Turns the sold-out list into user feedback. "gqlist" gets the dish ids, and each entry's
	 * name is replaced by the translated alias from the table's current menu when one exists. The
	 * message joins distinct names per sellOffFlag group and adds that group's localized suffix.
	 * Example: A and B with flag 1 and C with flag 2 give "A,B" + sold-out suffix + "C" +
	 * insufficient-quantity suffix, stored as the message key with null arguments. Nothing changes
	 * when the list is null or empty.
	 */
	private void sellOffDishReturn(Map<String, Object> resultMap, List<LackingDishes> soldOut_dishes, String tableno) {
		if (soldOut_dishes != null && soldOut_dishes.size() != 0) {
			resultMap.put("gqlist", soldOut_dishes.stream().map(i -> i.getDishesId()).collect(Collectors.toList()));
			String msg = "";
			soldOut_dishes.forEach(o2 -> {
				Map<String, Object> reqMap = new HashedMap();
				reqMap.put("dishesid", o2.getDishesId());
				// The current menu id is fetched again for each sold-out entry, using the table
				// number from the request.
				reqMap.put("menuid", menuService.getMenuidNow(tableno));
				reqMap.put("dnid", o2.getDnId());
				Menudishesprice menudishesprice = menudishespriceDao.getByMenuidDishesid(reqMap);
				if (menudishesprice != null && !StringUtils.isEmpty(menudishesprice.getDishalias())) {
					o2.setDishesname(
							languageDicService.baseDataTranslate("dishes", menudishesprice.getDishesid(), menudishesprice.getDishalias())
					);
				}
			});
			// The flags come from validateSoldOut_: 1 is a dish sell-out, 2 is a limited quantity
			// that is too small, and 3 is a practice sell-out. Entries with any other value appear
			// in no group.
			List<LackingDishes> dishesGuqing = soldOut_dishes.stream().filter(o2 -> o2.getSellOffFlag() == 1).collect(Collectors.toList());
			List<LackingDishes> countGuqing = soldOut_dishes.stream().filter(o2 -> o2.getSellOffFlag() == 2).collect(Collectors.toList());
			List<LackingDishes> practiceGuqing = soldOut_dishes.stream().filter(o2 -> o2.getSellOffFlag() == 3).collect(Collectors.toList());
			if (dishesGuqing != null && dishesGuqing.size() != 0) {
				msg += dishesGuqing.stream().map(i -> i.getDishesname()).distinct().collect(Collectors.joining(",")).concat(languageDicService.getMessageSourceName("Soldout","已沽清"));
			}
			if (countGuqing != null && countGuqing.size() != 0) {
				msg += countGuqing.stream().map(i -> i.getDishesname()).distinct().collect(Collectors.joining(",")).concat(languageDicService.getMessageSourceName("Insufficientsales","可售数量不足"));
			}
			if (practiceGuqing != null && practiceGuqing.size() != 0) {
				msg += practiceGuqing.stream().map(i -> i.getDishesname()).distinct().collect(Collectors.joining(",")).concat(languageDicService.getMessageSourceName("Practicehasbeencleared","所点做法已沽清"));
			}
			log.info("下单提示菜品沽清：" + msg);
			String finalMsg = msg;
			// The lambda above needs an effectively final copy of msg, which is why finalMsg
			// exists.
			resultMap.put("msg", new HashedMap() {{put((finalMsg), null);}});
		}
	}

	/**
	 * 判断下单请求的状态是否合法
	 * @param orderDishesReq
	 * @return
	 */
	private Map<String,Object> validateOrderDishes(OrderDishesReq orderDishesReq){
		// Starts from a success map and returns at the first failure, always with code "1". Only
		// the empty-list check applies to table "0000". The checks read the request's table
		// number, because the table has not been loaded yet.
		Map<String,Object> validateOrderDishesMap = new HashMap<>();
		validateOrderDishesMap.put("code", "0");
		validateOrderDishesMap.put("msg", new HashedMap() {{put(("Successfuloperation!"), null);}});
		if (orderDishesReq.getDishesList() == null ||  orderDishesReq.getDishesList().size() == 0) {
			validateOrderDishesMap.put("code", "1");
			validateOrderDishesMap.put("msg", new HashedMap() {{put(("Theorderlistisempty"), null);}});
			return validateOrderDishesMap;
		}
		if (!"0000".equals(orderDishesReq.getTableNo())) {
			// Any entry with a count of zero or less rejects the whole order, not just that entry.
			if (orderDishesReq.getDishesList().stream().filter(i -> i.getCount() <= 0).count() > 0) {
				validateOrderDishesMap.put("code","1");
				validateOrderDishesMap.put("msg",new HashedMap() {{
					put(("Thenumberofdishessubmittedisincorrect.Pleasecheckandresubmit."), null);
				}});
				return validateOrderDishesMap;
			}

			// Pay-first orders (choosepayment 1) skip the settlement-state and meal checks below.
			if(orderDishesReq.getChoosepayment()!=null && orderDishesReq.getChoosepayment() == 1){
				return validateOrderDishesMap;
			}

			Billtableusing billtableusing = new Billtableusing();
			// Billtableusing is keyed by table number. useflag 2 blocks ordering during
			// pre-settlement and useflag 3 during checkout; the using employee's name fills the
			// {0} placeholder through the Object[] argument.
			billtableusing = billtableusingDao.get(orderDishesReq.getTableNo());
			if (billtableusing != null && billtableusing.getUseflag() == 2) {
				validateOrderDishesMap.put("code", "1");
				Billtableusing finalBilltableusing = billtableusing;
				validateOrderDishesMap.put("msg", new HashedMap() {{put(("Thetable{0}isbeingpre-settlementandcannotbeordered."), new Object[]{finalBilltableusing.getUseepname()});}});
				return validateOrderDishesMap;
			}else if(billtableusing != null && billtableusing.getUseflag() == 3){
				// 结账中无法下单
				validateOrderDishesMap.put("code", "1");
				Billtableusing finalBilltableusing = billtableusing;
				validateOrderDishesMap.put("msg", new HashedMap() {{put(("Thetable{0}ischeckingout,cannotorder"), new Object[]{finalBilltableusing.getUseepname()});}});
				return validateOrderDishesMap;
			}

			// A meal-marked entry must name its main item through a positive packageitemid,
			// otherwise the order is rejected.
			if (orderDishesReq.getDishesList().stream().filter(i ->i.getIsmealmark()!=null&& i.getIsmealmark()==1&&i.getPackageitemid()<=0).count() > 0) {
				validateOrderDishesMap.put("code", "1");
				validateOrderDishesMap.put("msg", new HashedMap() {{
					put(("Mealorderfailed,themainitemofthemealwasnotfound"), null);
				}});
				return validateOrderDishesMap;
			}
		}
		return validateOrderDishesMap;
	}

	/**
	 * 判断餐台状态是否允许下单
	 *
	 * @param table
	 * @param orderDishesReq
	 * @return
	 */
	private Map<String, Object> validateTable(Table table, OrderDishesReq orderDishesReq){
		// Works in two stages. The first chain of checks returns on the first failure: null table,
		// booked table for device types 3 to 5, a dirty pay-first table on device 1 with no unpaid
		// bill, and device-4 checks for dirty or shared tables. Table "0000" returns success
		// before any of them. The second stage does not return early, so several failures can
		// apply and the last one's message wins, while the code stays "1" unless a later status
		// case sets "0701" or "0012".
		Map<String, Object> validateTableMap = new HashedMap();
		validateTableMap.put("code","0");
		validateTableMap.put("msg",new HashedMap() {{put(("Successfuloperation!"), null);}});
		if (table == null) {
			validateTableMap.put("code", "1");
			validateTableMap.put("msg", new HashedMap() {{put(("Thetabledoesnotexist!"), null);}});
			return validateTableMap;
		}else if ("0000".equals(table.getTableno())) {
			return validateTableMap;
		} else if (table.getTablestatus() == 3&& (orderDishesReq.getDevicetype() == 3 || orderDishesReq.getDevicetype() == 4||orderDishesReq.getDevicetype() == 5)) {
			//pc-pos不受影响，预定客台不允许操作
			validateTableMap.put("code","1");
			validateTableMap.put("msg",new HashedMap() {{put(("Thetablehasbeenbookedandisnotallowedtooperate!"), null);}});
			return validateTableMap;
		}else if(table.getFatherid() == 0 && orderDishesReq.getChoosepayment() == 1 && table.getTablestatus() == 1 && orderDishesReq.getDevicetype() == 1 && billlistDao.getUnPayBillCountByTableid(table.getTableid()) == 0){
			validateTableMap.put("code", "0012");
			validateTableMap.put("msg", new HashedMap() {{
				put(("Dirtytablesarenotallowedtoplaceorders,pleasecontactthewaitertocleanthetable!"), null);
			}});
			return validateTableMap;
		}else if(orderDishesReq.getChoosepayment() == 0 && orderDishesReq.getDevicetype() == 4 && table.getFatherid() == 0){
			if(table.getTablestatus() == 4){
				validateTableMap.put("code", "1");
				validateTableMap.put("msg", new HashedMap() {{
					put(("Thedirtytableisnotallowedtoorderdishes,pleasecleanthetablefirst!"), null);
				}});
				return validateTableMap;
			}else if(billlistDao.getShareTablesFromBilllist(table.getTableid()) > 0){
				validateTableMap.put("code", "1");
				validateTableMap.put("msg", new HashedMap() {{
					put(("Thetablehasbeenshared,anditisnotallowedtoorderdishes.Pleaseclearthetablefirst!"), null);
				}});
				return validateTableMap;
			}
		}
		if (table.getTablestatus() != 0 && table.getTablestatus() != 4) {
			// Status 2 blocks devices other than types 1 and 2 only when the table's bill has a
			// non-zero recoveuserid; orderDishes resets that field to 0 after each order.
			if (orderDishesReq.getDevicetype() != null && orderDishesReq.getDevicetype() != 1 && orderDishesReq.getDevicetype() != 2 && table.getTablestatus() == 2) {
				Billlist billlist = billlistDao.getByTableId(table.getTableid());
				if(billlist.getRecoveuserid() != 0){
					validateTableMap.put("code","1");
					validateTableMap.put("msg",new HashedMap() {{
						put(("Thetablehasbeenpre-lockedbypre-settlement,anditisnotallowedtouseotherdevicesexceptcashierPOSandmobilePOSdevicestoorder!"), null);
					}});
				}
			}
			// A table flagged isweix refuses additions unless the request's source is 3.
			if((orderDishesReq.getSource() == null || orderDishesReq.getSource() !=3)  && table.getIsweix() == 1){
				validateTableMap.put("code","1");
				validateTableMap.put("msg", new HashedMap() {{
					put(("ThereisaWeChatpendingorderforthistable,nodishisallowedtoadd."), null);
				}});
			}
			if(table.getIslock() == 1){
				validateTableMap.put("code","1");
				validateTableMap.put("msg",new HashedMap() {{
					put(("Thetableislockedandnodishisallowedtobeorderd."), null);
				}});
			}
		} else {
			// A free table (status 0) passes when the first dish's operator is "-999" or infokey
			// is "ganying". For device type 3 it passes only when a parameter row exists and its
			// isopentable is not 1. Every other device gets "0701".
			switch (table.getTablestatus()){
				case 0:
					if (orderDishesReq.getDishesList().get(0).getEpNo().equals("-999") || orderDishesReq.getInfokey().equals("ganying")) {
						//在线支付等下单自动开台
					}
					else if (orderDishesReq.getDevicetype() == 3) {
						List<Parametersetting> parametersettings = parametersettingDao.getAll();
						if(parametersettings == null || parametersettings.size() == 0 || parametersettings.get(0).getIsopentable() ==1){
							validateTableMap.put("code","0701");
							validateTableMap.put("msg",new HashedMap() {{put(("Thecurrenttablehasnotyetopened,pleasere-open!"), null);}});
						}
					}else{
						validateTableMap.put("code", "0701");
						validateTableMap.put("msg", new HashedMap() {{put(("Thecurrenttablehasnotyetopened,pleasere-open!"), null);}});
					}
					break;
				// Status 4 (dirty) gets "0012" here only for requests not already refused by the
				// device-4 branch above.
				case 4:
					validateTableMap.put("code", "0012");
					validateTableMap.put("msg", new HashedMap() {{
						put(("Dirtytablesarenotallowedtoplaceorders,pleasecontactthewaitertocleanthetable!"), null);
					}});
					break;
				default :
					break;
			}

			if((orderDishesReq.getSource() == null || orderDishesReq.getSource() != 3) && table.getIsweix() == 1){
				validateTableMap.put("code","1");
				validateTableMap.put("msg", new HashedMap() {{
					put(("ThereisaWeChatpendingorderforthistable,nodishisallowedtoadd."), null);
				}});
			}
		}
		return validateTableMap;
	}

	/**
	 * 初始化在线支付内置员工的班次
	 * @param orderDishesReq
	 * @param shiftDate
	 * @return
	 */
	private Map<String,Object> wxUserShiftInit(OrderDishesReq orderDishesReq, String shiftDate){
		// Does anything only when infokey or the first dish's operator is "-999". That built-in
		// user must exist, or code "1" is returned. When the user has no shift for the given date,
		// one is inserted with shift 1, active 0 and that date as paydate, so createBilllist finds
		// an open shift for it.
		Map<String,Object> resMap = new HashedMap();
		resMap.put("code","0");
		resMap.put("msg",new HashedMap() {{
			put(("Successfuloperation!"), null);
		}});
		if(orderDishesReq.getInfokey().equals("-999") || orderDishesReq.getDishesList().get(0).getEpNo().equals("-999")){
			Userinfo userinfo = userinfoDao.getByEpno("-999");
			if (userinfo == null) {
				resMap.put("code","1");
				resMap.put("msg",new HashedMap() {{
					put(("Onlinepayment,built-inuserdoesnotexist"), null);
				}});
				return resMap;
			}
			if (billshiftDao.getByuseUpid(userinfo.getEpid(),shiftDate, 0) == 0) {
				Billshift billshiftNew = new Billshift();
				Organizations organizations = cacheService.getOrganizations();
				billshiftNew.setUseepid(userinfo.getEpid());
				billshiftNew.setShift(1);
				billshiftNew.setActive(0);
				billshiftNew.setIntime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				billshiftNew.setOgnid(organizations.getOgnid());
				billshiftNew.setPaydate(shiftDate);
				billshiftDao.insert(billshiftNew);
			}
		}
		return resMap;
	}

	/**
	 * Builds a bill from the request, the table and the users. With dbFlag true it runs cost
	 * control and inserts the bill; with false it only returns the object, as the preview in
	 * getBilldetailedListForWeix needs.
	 */
	Billlist createBilllist(OrderDishesReq orderDishesReq, Table table, Organizations organizations, Userinfo deskclerk, Userinfo ordermember, int ptid,boolean dbFlag){
		Billlist billlist;
		billlist = new Billlist();

		// The bill number type is "1" by default, "2" for table "000", and the request's dining
		// type (or "1" when null) for table "0000".
		String type = "1";
		if(orderDishesReq.getTableNo().equals("000")){
			type = "2";
		}
		if(orderDishesReq.getTableNo().equals("0000")){
			type = orderDishesReq.getDningtype() == null ? "1" : orderDishesReq.getDningtype() + "";

			// A "0000" request that names an existing bill (not "0" or "-666666") copies that
			// bill's paylines; the bill must exist, because its getter is called without a null
			// check.
			if (orderDishesReq.getBillid() != null && !"0".equals(orderDishesReq.getBillid()) && !"-666666".equals(orderDishesReq.getBillid())){
				Billlist exitsBill = new Billlist();
				exitsBill = billlistDao.get(String.valueOf(orderDishesReq.getBillid()));
				billlist.setPaylines(exitsBill.getPaylines());
			}
		}
		// A null or "0" billid or billno gets a fresh value from billPriceService; otherwise the
		// request's value is reused.
		billlist.setBillid(orderDishesReq.getBillid() == null || "0".equals(orderDishesReq.getBillid()) ? String.valueOf(billPriceService.getMaxBillid()) : orderDishesReq.getBillid());
		billlist.setBillno(org.springframework.util.StringUtils.isEmpty(orderDishesReq.getBillno()) || "0".equals(orderDishesReq.getBillno()) ? billPriceService.getMaxBillno(type) : orderDishesReq.getBillno());
		billlist.setUsingtype(orderDishesReq.getUsingtype() == null ? 0 : orderDishesReq.getUsingtype());
		billlist.setDevicetype(orderDishesReq.getDevicetype() == null ? 0 : orderDishesReq.getDevicetype());
		billlist.setFatherbillid(orderDishesReq.getFatherbillid() == null ? 0 : orderDishesReq.getFatherbillid());
		// A missing payment mode defaults to 1 here, unlike orderDishes, which defaults it from
		// the parameter setting before calling.
		billlist.setChoosepayment(orderDishesReq.getChoosepayment() == null ? 1 : orderDishesReq.getChoosepayment());
		billlist.setTableid(table.getTableid());
		billlist.setOgnid(organizations.getOgnid());
		// Only a bill without a parent bill carries the guest count and counts as one table; a
		// child bill gets 0 for both.
		if (billlist.getFatherbillid() == 0) {
			billlist.setMember(orderDishesReq.getMember() == null ? 0 : orderDishesReq.getMember());
			billlist.setSetmember(billlist.getMember());
			billlist.setTables(1);
		} else {
			billlist.setMember(0);
			billlist.setTables(0);
		}
		//餐台自动茶位费
		billlist.setLowestflag(0);
		billlist.setTeaflag(table.getValue1());
		// value1 0 disables the tea charge. Otherwise teaamount is guests × tea, for example 4 ×
		// 3.0 = 12.0.
		billlist.setTea(table.getValue1() == 0 ? 0.0 : table.getTea());
		billlist.setTeaamount(table.getValue1() == 0 ? 0.0 : billlist.getMember() * table.getTea());

		//自動服务费
		billlist.setServiceflag(table.getValue3());
		// value3 1 stores quotaservice as a service rate with amount 0, value3 2 stores it as a
		// fixed amount, and any other value means no service charge.
		switch (table.getValue3()){
			case 1:
				billlist.setService(table.getQuotaservice());
				billlist.setServiceamount(0.0);
				break;
			case 2:
				billlist.setService(0.0);
				billlist.setServiceamount(table.getQuotaservice());
				break;
			default:
				billlist.setService(0.0);
				billlist.setServiceamount(0.0);
		}

		billlist.setOpenid(orderDishesReq.getOpenid());
		// A discount of 100.0 is the neutral value; insertBilldetailedlist uses the same
		// convention.
		billlist.setDiscount(100.0);
		billlist.setMessage("");
		billlist.setWuseepid(deskclerk.getEpid());
		billlist.setUseepid(deskclerk.getEpid());

		billlist.setDatetime(new Date());
		// The shift comes from the attendant's open shift. Without one, the bill gets shift 1,
		// billshiftid 0 and stid 1.
		Billshift billshift = billshiftDao.isNotCloseShift(ordermember.getEpid());
		billlist.setPayshift(billshift == null ? 1 : billshift.getShift());
		billlist.setBillshiftid(billshift == null ? 0 : billshift.getBillshiftid());
		billlist.setStid(billshift == null ? 1 : billshift.getStid());
		billlist.setOpenptid(ptid);
		billlist.setSource(orderDishesReq.getSource() == null ? 0 : orderDishesReq.getSource());
		billlist.setOutorderid(orderDishesReq.getOutOrderid());
		billlist.setNotype(0);
		billlist.setMealmarkflag(0);
		billlist.setDsid(orderDishesReq.getDsid() == null ? 0 : orderDishesReq.getDsid());
		billlist.setDstype(orderDishesReq.getDstype() == null ? 0 : orderDishesReq.getDstype());
		billlist.setFanjieepid(deskclerk.getEpid());
		if (dbFlag){
			billlistService.billCostControl(billlist, table);
			billlistDao.insert(billlist);
		}
		return billlist;
	}

		/**
		 * The saving row builder behind orderDishes, returning the dishes refused by sell-out
		 * checks. Entries are processed in list order, which matters twice. A package sub item
		 * joins the most recent package head before it. A gift entry is skipped only when its main
		 * dish was refused earlier in the list. The buy-again total is returned through billlist,
		 * because the double parameter is a copy.
		 */
		List<LackingDishes> createBilldetailedlist(double buyagainamount,Billlist billlist, Table table, OrderDishesReq orderDishesReq, Organizations organizations, Date orderTime, String dayover, int ptid_now, Userinfo ordermember, Userinfo deskclerk, String orderBatch){
		List<DishesListBean> orderDishesInfos = orderDishesReq.getDishesList();
		HashSet<Integer> packList = new HashSet<>();
		List<LackingDishes> soldOut_dishes = new ArrayList<>();
		// Both sell-out lists are loaded once per call; validateSoldOut_ updates the limit entries
		// in these lists as items use up quantity.
		List<Guqing> soldOutDishes = guqingDao.getSoldOutDishes();
		List<Guqing> soldOutPractices = guqingDao.getSoldOutPractices();
		List<Menudishesprice> menudishesprices = new ArrayList<>();
		// Device type 3 may order only dishes on the table's current menu, so those menu prices
		// are loaded once and passed to each insert.
		if (orderDishesReq.getDevicetype() == 3) {
			menudishesprices = getExistDishes(table.getTableno());
		}


		String packBatch = "";
		// Each package head gets a new batch id, and each later sub item gets the latest head's
		// id. Example: [head H1, sub a, sub b, head H2, sub c] puts a and b under H1 and c under
		// H2. Sub items before any head get "".
		for (DishesListBean orderDishesInfo : orderDishesInfos) {
			if(orderDishesInfo == null)
				continue;
			if (orderDishesInfo.getPackageFlag() == 1){
				packBatch = UUID.randomUUID().toString();
				orderDishesInfo.setPackBatch(packBatch);
			}
			if (orderDishesInfo.getPackageZfFlag() != 0){
				orderDishesInfo.setPackBatch(packBatch);
			}
		}

		for (DishesListBean orderDishesInfo : orderDishesInfos) {
			if (orderDishesInfo == null || orderDishesInfo.getPackageFlag() != 1)
				continue;
			// Each head collects its sub items by batch id; inserting and sell-out checks of sub
			// items go through this list.
			orderDishesInfo.setOrderDishesPackInfos(orderDishesInfos.stream().filter(i -> i.getPackageZfFlag() != 0 && i.getPackBatch().equals(orderDishesInfo.getPackBatch())).collect(Collectors.toList()));
		}

		for (DishesListBean orderDishesInfo : orderDishesInfos) {
			// Packing fees apply only to "0000" bills whose number starts with "3". Sub items get
			// 0, entries that already carry a packing keep it, and the rest take the menu's
			// boxtotal, or 0 when the menu row or its boxtotal is missing.
			if (!"0000".equals(table.getTableno())) {
				orderDishesInfo.setPacking(0D);
			}else {
				if ("3".equals(billlist.getBillno().substring(0, 1))) {
					if ((orderDishesInfo.getPackageZfFlag() != null && orderDishesInfo.getPackageZfFlag() != 0) || (orderDishesInfo.getPacking() != null && orderDishesInfo.getPacking() != 0D)) {
						if (orderDishesInfo.getPackageZfFlag() != null && orderDishesInfo.getPackageZfFlag() != 0) {
							orderDishesInfo.setPacking(0D);
						}
					} else {
						Map<String, Object> mdpMap = new HashMap<>();
						mdpMap.put("menuid", orderDishesInfo.getMenuid());
						mdpMap.put("dishesid", orderDishesInfo.getDishesId());
						mdpMap.put("dnid", orderDishesInfo.getDnId());
						Menudishesprice menudishesprice = menudishespriceDao.getByMenuidDishesid(mdpMap);
						if (menudishesprice == null) {
							log.info("快餐提交的下单菜品中，菜谱id({}),菜品id({}),规格id({}),在数据库中查找不到对应菜品({})", orderDishesInfo.getMenuid(), orderDishesInfo.getDishesId(), orderDishesInfo.getDnId(), orderDishesInfo.getDishesname());
							orderDishesInfo.setPacking(0D);
						} else {
							orderDishesInfo.setPacking(menudishesprice.getBoxtotal() == null ? 0D : menudishesprice.getBoxtotal());
						}
					}
				} else {
					orderDishesInfo.setPacking(0D);
				}
			}
			// Sub items with a batch are handled through their head and skipped here; sub items
			// without a batch are processed on their own.
			if (orderDishesInfo != null && (orderDishesInfo.getPackageZfFlag() == 0 || orderDishesInfo.getPackBatch() == null || orderDishesInfo.getPackBatch().equals(""))) {
				// Adds the buy-again saving for entries with a dsid and buyagainflag 2: price ×
				// (100 − discount)/100 × quantity. Weighed entries use czCount as the quantity.
				// Example: price 20, discount 80, count 2 gives 20 × 0.2 × 2 = 8.
				if(orderDishesInfo.getDsid()!=null && orderDishesInfo.getDsid() != 0 && orderDishesInfo.getBuyagainflag()==2){
					buyagainamount = ComputeUtil.add(buyagainamount,ComputeUtil.mul(ComputeUtil.mul(orderDishesInfo.getPrice(),(100-orderDishesInfo.getBuyagaindiscount())/100),(orderDishesInfo.getIsNoWeighing() == 1 ? orderDishesInfo.getCzCount():orderDishesInfo.getCount())));
				}
				//存在沽清或限量菜品时校验
				if (soldOutDishes != null && soldOutDishes.size() != 0  && (orderDishesInfo.getPackageZfFlag() == 0 || orderDishesInfo.getPackageFlag() ==1)) {
					//判断下单是否满足限制
					if(!validateSoldOut(billlist,orderDishesInfo, soldOutDishes, soldOutPractices,dayover,ptid_now,organizations,orderDishesReq.getGuqingFlag()==null)){
						// When the check fails, a LackingDishes copy is recorded and the entry is
						// not inserted. For a head refused because of a sub item, the head has no
						// sellOffFlag, so the first flagged sub item is copied. A null guqingFlag
						// in the request selects strict mode, where limits and sell-outs refuse
						// the dish.
						LackingDishes lackingDishes = new LackingDishes();
						if(orderDishesInfo.getPackageFlag() == 1 && orderDishesInfo.getSellOffFlag() == null){
							BeanUtils.copyProperties(orderDishesInfo.getOrderDishesPackInfos().stream().filter(i->i.getSellOffFlag()!=null).collect(Collectors.toList()).get(0), lackingDishes);
						}else {
							BeanUtils.copyProperties(orderDishesInfo, lackingDishes);
						}
						soldOut_dishes.add(lackingDishes);
						continue;
					}
				}

				//主菜已沽清则跳过该菜
				if(orderDishesInfo.getByDishesNo() != null && !orderDishesInfo.getByDishesNo().equals("")){
					// A gift entry whose main dish was refused earlier is dropped without being
					// listed itself.
					List<LackingDishes> lackingDishes = new ArrayList<>();
					lackingDishes = soldOut_dishes.stream().filter(i->i.getDishesNo().equals(orderDishesInfo.getByDishesNo())).collect(Collectors.toList());
					if(lackingDishes != null && lackingDishes.size() != 0)
						continue;
				}
				//既不是礼包也不是子项，直接插入订单菜品记录
				if (orderDishesInfo.getPackageFlag() != 1 && orderDishesInfo.getPackageZfFlag() == 0) {
					insertBilldetailedlist(orderDishesReq, billlist, table, orderDishesInfo, organizations, null, orderTime,menudishesprices,ordermember,deskclerk,orderBatch);
				} else if (orderDishesInfo.getPackageFlag() == 1) { //礼包 且有包含子项，点子项菜品，插入脑袋和小的。并记录父菜品id
					// A head that could not be inserted (null) also drops its sub items. The
					// head's row id is collected so package pricing can run after all rows exist.
					Billdetailedlist billdetailedlist = insertBilldetailedlist(orderDishesReq, billlist, table, orderDishesInfo, organizations, null, orderTime,menudishesprices,ordermember,deskclerk,orderBatch);
					if (billdetailedlist == null)
						continue;
					packList.add(billdetailedlist.getBilldetailedid());
					for (DishesListBean orderDishesPackinfo : orderDishesInfo.getOrderDishesPackInfos()) {
						insertBilldetailedlist(orderDishesReq, billlist, table, orderDishesPackinfo, organizations, billdetailedlist, orderTime,menudishesprices,ordermember,deskclerk,orderBatch);
					}
				} else {
					// Sub items without a batch are inserted on their own, and the package they
					// name in packageitemid is queued for pricing too.
					if (orderDishesInfo.getPackageitemid() != null && orderDishesInfo.getPackageitemid() != 0)
						packList.add(orderDishesInfo.getPackageitemid());
					insertBilldetailedlist(orderDishesReq, billlist, table, orderDishesInfo, organizations, null, orderTime,menudishesprices,ordermember,deskclerk,orderBatch);
				}
			}
		}
		// Package pricing runs once per distinct head id after every row is inserted, reading each
		// head back from the database.
		if (packList != null && packList.size() != 0){
	        for (int pack : packList) {
				billPriceService.conculatePackWeightPrice(billdetailedlistDao.get(pack));
	    	}
		}
		billlist.setBuyagainamount(buyagainamount);
		return soldOut_dishes;
	}


	/**
	 * Maps one request entry to a Billdetailedlist. The row is inserted only when billlist is
	 * non-null; with null it carries billid "0" and is only returned. Null is returned when a
	 * device-3 dish is not on the menu list or no menu price exists for the menu, dish and unit.
	 * The new row id is written back to the entry, so later callers can link to it.
	 */
	Billdetailedlist insertBilldetailedlist(OrderDishesReq orderDishesReq, Billlist billlist, Table table, DishesListBean orderDishesInfo, Organizations organizations, Billdetailedlist packageDish, Date orderTime, List<Menudishesprice> menudishesprices,Userinfo ordermember,Userinfo deskclerk,String orderBatch) {
		// The dish must exist for the given number, because its getters are used without a null
		// check.
		Dishes dishes = dishesDao.getByDishesNo(orderDishesInfo.getDishesNo());
		log.info("点餐设备orderType======{}", orderDishesReq.getDevicetype());
		// Device type 3 prices come from the menu list built by getExistDishes, so special offers
		// set there reach the row.
		if (orderDishesReq.getDevicetype() == 3) {//非pc-pos、移动pos下单菜品，菜品应该在菜谱里
			Menudishesprice menudishesprice = new Menudishesprice();
			menudishesprice.setDishesid(dishes.getDishesid());
			menudishesprice.setDnid(orderDishesInfo.getDnId());
			// indexOf uses a probe that carries only dishesid and dnid, so the match depends on
			// how Menudishesprice defines equals.
			if (menudishesprices.indexOf(menudishesprice) == -1) {
				log.info("非pc-pos、移动pos下单菜品，菜品在售卖菜谱中不存在，售卖菜谱：" + menudishesprice.getMenuid()
						+ "菜品编码：" + dishes.getDishesno() + "菜品id：" + dishes.getDishesid() + "单位id：" + orderDishesInfo.getDnId());
				return null;
			} else {
				menudishesprice = menudishesprices.get(menudishesprices.indexOf(menudishesprice));
				orderDishesInfo.setMenuid(menudishesprice.getMenuid());
				log.info("点菜宝下单菜品所在菜谱id----{}", menudishesprice.getMenuid());
				// Menu prices and commissions replace the request's values only for regular items
				// that were neither renamed nor repriced; the member price is always taken from
				// the menu.
				if (orderDishesInfo.getPackageZfFlag() == 0 && orderDishesInfo.getChangnameFlag() == 0 && orderDishesInfo.getChangpriceflag() == 0) {
					orderDishesInfo.setPrice(menudishesprice.getPrice());
					orderDishesInfo.setPricea(menudishesprice.getPricea());
					orderDishesInfo.setSpecialOffer(menudishesprice.getSpecialOffer());

					orderDishesInfo.setOrderPrice(menudishesprice.getOrdercommission());
					orderDishesInfo.setDeliveryPrice(menudishesprice.getDeliverycommission());
					orderDishesInfo.setChefPrice(menudishesprice.getCookcommission());
				}
				orderDishesInfo.setMemberprice(menudishesprice.getMemberprice());
			}
		}
		Menudishesprice menudishesprice = new Menudishesprice();
		Map<String,Object> mdpMap = new HashMap<>();
		mdpMap.put("menuid",orderDishesInfo.getMenuid());
		mdpMap.put("dishesid",dishes.getDishesid());
		mdpMap.put("dnid",orderDishesInfo.getDnId());
		// This lookup uses the entry's menuid, which for device type 3 was just set from the
		// matched menu row.
		menudishesprice = menudishespriceDao.getByMenuidDishesid(mdpMap);
		if (menudishesprice == null) {
			log.info("提交的下单菜品中，菜谱id({}),菜品id({}),规格id({}),在数据库中查找不到对应菜品({})", orderDishesInfo.getMenuid(), dishes.getDishesid(), orderDishesInfo.getDnId(), dishes.getDishesname());
			return null;
		}
		Billdetailedlist billdetailedlist = new Billdetailedlist();
		// A billdetailedid of null or 0 gets a new id from billPriceService; a non-zero one is
		// reused.
		billdetailedlist.setBilldetailedid(orderDishesInfo.getBilldetailedid() == null || orderDishesInfo.getBilldetailedid() == 0 ? billPriceService.getMaxBilldetailedid() : orderDishesInfo.getBilldetailedid());
		billdetailedlist.setAlreadyorderdishes(orderDishesInfo.getAlreadyorderdishes());
		billdetailedlist.setDishesPackageOnlyZhuCaiBool(orderDishesInfo.getDishesPackageOnlyZhuCaiBool());
		Userinfo userinfo = userinfoDao.getByEpno(orderDishesInfo.getEpNo());
		if(userinfo!=null){
			billdetailedlist.setAcceptuser(userinfo.getEpid());
		}

		// A non-zero original price from the request wins; otherwise the menu's price is used.
		if (orderDishesInfo.getOriginalprice() != null && orderDishesInfo.getOriginalprice() != 0D){
			billdetailedlist.setOriginalprice(orderDishesInfo.getOriginalprice());
		} else if (menudishesprice != null){
			billdetailedlist.setOriginalprice(menudishesprice.getPrice());
		}
		if(billlist == null){
			billdetailedlist.setBillid("0");
			billdetailedlist.setSourcebillid("0");
			billdetailedlist.setOgnid(organizations.getOgnid());
		}else{
			billdetailedlist.setBillid(billlist.getBillid());
			billdetailedlist.setSourcebillid(billlist.getBillid());
			billdetailedlist.setOgnid(billlist.getOgnid());
		}
		billdetailedlist.setSourcetableno(table.getTableno());
		billdetailedlist.setDishesid(dishes.getDishesid());
		billdetailedlist.setDnid(orderDishesInfo.getDnId());
		billdetailedlist.setPrice(orderDishesInfo.getPrice());
		// Device type 5 keeps the request's pricea. Other devices use pricea only for special
		// offers and otherwise use price, so non-special rows have equal price and pricea.
		if (orderDishesReq.getDevicetype() == 5){
			billdetailedlist.setPricea(orderDishesInfo.getPricea());
		}else {
			billdetailedlist.setPricea((orderDishesInfo.getSpecialOffer() != null && orderDishesInfo.getSpecialOffer() != 0)? orderDishesInfo.getPricea() : orderDishesInfo.getPrice() );
		}
		// The member price falls back to the regular price when the entry has none.
		billdetailedlist.setMemberprice(orderDishesInfo.getMemberprice() == null ? orderDishesInfo.getPrice() : orderDishesInfo.getMemberprice());
		billdetailedlist.setPackdetailprice(orderDishesInfo.getPricea());
		billdetailedlist.setCount(orderDishesInfo.getCount());
		billdetailedlist.setIsnoweighing(orderDishesInfo.getIsNoWeighing());
		billdetailedlist.setCzcount(orderDishesInfo.getCzCount());
		// The billing weight starts as czCount. For practice type 1 it is raised to the practice's
		// start weight when czCount is not above it: start weight 0.5 and czCount 0.3 give 0.5.
		billdetailedlist.setValuationcount(orderDishesInfo.getCzCount());
		if (orderDishesInfo.getPracticeId() != 0 && orderDishesInfo.getPracticetype() ==1) {
			Dishespractice dishespractice = dishespracticeDao.getByDishespracticeM(dishes.getDishesid(), orderDishesInfo.getPracticeId());
			if(orderDishesInfo.getCzCount() <= dishespractice.getStartweight())
				billdetailedlist.setValuationcount(dishespractice.getStartweight());
		}

		billdetailedlist.setDetailstatus(orderDishesInfo.getDetailStatus() == null ? 0 : orderDishesInfo.getDetailStatus());
		billdetailedlist.setDetailstatustime(orderTime);

		// Remarks are cut to 50 characters except on table "000", which keeps the full text.
		if(!"000".equals(table.getTableno())){
			billdetailedlist.setRemark(orderDishesInfo.getRemark() == null ? "" : (orderDishesInfo.getRemark().length() > 50 ? orderDishesInfo.getRemark().substring(0, 50) : orderDishesInfo.getRemark()));
		}else{
			billdetailedlist.setRemark(orderDishesInfo.getRemark());
		}

		billdetailedlist.setUseepid(ordermember.getEpid());
		billdetailedlist.setWaiterepid(deskclerk.getEpid());
		billdetailedlist.setSendtime(orderTime);

		// Only table "0000" takes free flags and discounts from the request; a discount of null, 0
		// or 100 becomes 100.0. Other tables start unfree at 100.0, and the bill-linked branch
		// below may change that.
		if ("0000".equals(table.getTableno())) {
			billdetailedlist.setFreeflag(orderDishesInfo.getFreeflag() == null ? 0 : orderDishesInfo.getFreeflag());
			billdetailedlist.setDiscount((orderDishesInfo.getDiscount() == null || orderDishesInfo.getDiscount() == 0
					|| orderDishesInfo.getDiscount() == 100.0) ? 100.0 : orderDishesInfo.getDiscount());
		} else {
			billdetailedlist.setFreeflag(0);
			billdetailedlist.setDiscount(100.0);
		}

		billdetailedlist.setSendflag(0);
		billdetailedlist.setServiceflag(orderDishesInfo.getServiceFlag() == null ? 0 : orderDishesInfo.getServiceFlag());
		billdetailedlist.setChangnameflag(orderDishesInfo.getChangnameFlag() == null ? 0 : orderDishesInfo.getChangnameFlag());

		billdetailedlist.setRpdid(orderDishesInfo.getRpdid() != null ? orderDishesInfo.getRpdid() : 0);
		billdetailedlist.setMenuid(orderDishesInfo.getMenuid());


		// Sub items and meal-marked entries link to their package. A non-zero packageitemid from
		// the request wins, then the head row passed in, else 0.
		if (orderDishesInfo.getPackageZfFlag() != 0 || (orderDishesInfo.getIsmealmark() != null && orderDishesInfo.getIsmealmark()==1)) {
			billdetailedlist.setPackageitemid(orderDishesInfo.getPackageitemid()!=null&&orderDishesInfo.getPackageitemid()!=0?orderDishesInfo.getPackageitemid(): (packageDish == null ? 0 : packageDish.getBilldetailedid()));
		}
		billdetailedlist.setPackageflag(orderDishesInfo.getPackageFlag() == null ? 0 : orderDishesInfo.getPackageFlag());
		billdetailedlist.setPackagezfflag(orderDishesInfo.getPackageZfFlag() == null ? 0 : orderDishesInfo.getPackageZfFlag());
		billdetailedlist.setRpjiajiaamount(orderDishesInfo.getRpjiajiaAmount() == null ? 0.0 : orderDishesInfo.getRpjiajiaAmount());

		billdetailedlist.setTakeawayprice(orderDishesInfo.getTakeawayPrice() == null ? 0.0 : orderDishesInfo.getTakeawayPrice());
		// Commissions are read from the menu price row, not the request entry, even when device
		// type 3 copied them onto the entry above.
		billdetailedlist.setOrderprice(menudishesprice.getOrdercommission() == null ? 0.0 : menudishesprice.getOrdercommission());
		billdetailedlist.setDeliveryprice(menudishesprice.getDeliverycommission() == null ? 0.0 : menudishesprice.getDeliverycommission());
		billdetailedlist.setChefprice(menudishesprice.getCookcommission() == null ? 0.0 : menudishesprice.getCookcommission());
		billdetailedlist.setCookercommission(menudishesprice.getCookercommission() == null ? 0.0 : menudishesprice.getCookercommission());

		billdetailedlist.setPracticeid(orderDishesInfo.getPracticeId() == null ? 0 : orderDishesInfo.getPracticeId());
		billdetailedlist.setPracticetype(orderDishesInfo.getPracticetype() == null ? 0 : orderDishesInfo.getPracticetype());
		billdetailedlist.setPracticeamount(orderDishesInfo.getPracticeAmount() == null ? 0.0 : orderDishesInfo.getPracticeAmount());
		billdetailedlist.setRcid(dishes.getRcid());

		//一级报表分类
		Reportcategory reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
		// The report category must exist; its parent id becomes the first-level category.
		billdetailedlist.setRcfid(reportcategory.getFatherid());

		//设置成本控制部门
		Map<Integer, Integer> costQueryMap = new HashedMap();
		// The cost cache is keyed by a one-entry map from the table's blid to the dish id. Map
		// equality compares contents, so a fresh map finds the cached value.
		costQueryMap.put(table.getBlid(), dishes.getDishesid());
		if (CacheServiceImpl.costMap.get(costQueryMap) != null &&  CacheServiceImpl.costMap.get(costQueryMap) != 0){
			billdetailedlist.setCdid(CacheServiceImpl.costMap.get(costQueryMap));
		}else{
			//缓存中没有则查表获取
			billdetailedlist.setCdid(cacheServiceImpl.getBaseCostDepartment(table,dishes.getDishesid(), dishes.getRcid()));
		}

		billdetailedlist.setChangpriceflag(orderDishesInfo.getChangpriceflag());
		// A missing lengthtime defaults to 10.
		billdetailedlist.setLengthtime(orderDishesInfo.getLengthtime() == null ? 10 : orderDishesInfo.getLengthtime());
		billdetailedlist.setRatedcost(orderDishesInfo.getRatedcost() == null ? 0.0 : orderDishesInfo.getRatedcost());
		billdetailedlist.setIsnotakeaway(orderDishesInfo.getIsnotakeaway() == null ? 0 : orderDishesInfo.getIsnotakeaway());

		billdetailedlist.setPacking(orderDishesInfo.getPacking());
		billdetailedlist.setOpenid(orderDishesInfo.getOpenid());
		billdetailedlist.setSpecialOffer(orderDishesInfo.getSpecialOffer() == null ? 0 : orderDishesInfo.getSpecialOffer());
		//菜品简码、别名


		billdetailedlist.setDishesno((StringUtils.isEmpty(menudishesprice.getDishshorthand())) ? dishes.getDishesno() : menudishesprice.getDishshorthand());
		billdetailedlist.setDishesname((menudishesprice != null && !StringUtils.isEmpty(menudishesprice.getDishalias())) ? menudishesprice.getDishalias() : dishes.getDishesname());
		//埋单买送标志
		billdetailedlist.setByFreeFlag(org.springframework.util.StringUtils.isEmpty(orderDishesInfo.getByfreeflag()) ? 0 : Integer.parseInt(orderDishesInfo.getByfreeflag()));
		// A gift entry records its main dish, its program id (0 when missing) and the request's
		// free flag, and always gets byFreeFlag 1; the main dish must exist.
		if (!org.springframework.util.StringUtils.isEmpty(orderDishesInfo.getByDishesNo())) {
			//引赠菜，记录主菜信息
			Dishes d = dishesDao.getByDishesNo(orderDishesInfo.getByDishesNo());
			billdetailedlist.setProgramid(orderDishesInfo.getProgramid() == null ? 0: orderDishesInfo.getProgramid());
			billdetailedlist.setFreeflag(orderDishesInfo.getFreeflag());
			billdetailedlist.setByDishesId(d.getDishesid());
			billdetailedlist.setByDishesNo(d.getDishesno());
			billdetailedlist.setByFreeFlag(1);
		}
		// Side records are written only for rows bound to a bill: name-change rows, free-dish rows
		// and grant logs.
		if (billlist != null) {
			if (orderDishesInfo.getChangnameFlag() != null && orderDishesInfo.getChangnameFlag() == 1) {
				dishTmp(orderDishesInfo, organizations, dishes, menudishesprice, billdetailedlist);
				billdetailedlist.setDishesname(orderDishesInfo.getChangDishesName());
			}
			//记录赠菜授权信息
			if (orderDishesInfo.getFreeflag() != null && orderDishesInfo.getFreeflag() == 1) {
				//赠菜授权
				billdetailedlist.setFreeflag(1);
				// A grant log is written only when a grant user is given and differs from the
				// entry's operator; that user must exist.
				dishFree(table, orderDishesInfo, orderTime, billdetailedlist);
				if (!org.springframework.util.StringUtils.isEmpty(orderDishesInfo.getGrantUser()) && !Objects.equals(orderDishesInfo.getGrantUser(), orderDishesInfo.getEpNo())) {
					Userinfo grantUser = userinfoDao.getByEpno(orderDishesInfo.getGrantUser());
					setAuth(deskclerk.getEpid(), grantUser.getEpid(), billlist.getBillid(), billdetailedlist.getBilldetailedid(), "Give");
				}
			}
			// Sub items inherit the free flag of their package head.
			if (orderDishesInfo.getPackageZfFlag() != 0 && packageDish != null && packageDish.getFreeflag() == 1 ) {
				billdetailedlist.setFreeflag(1);
			}

			//单品折扣
			if (orderDishesInfo.getDandiscountflag() == null || orderDishesInfo.getDandiscountflag() == 0) {
				// Without a per-dish discount the discount is reset to 100. Unless the dish is a
				// special offer, price becomes pricea on both the entry and the row. Example:
				// price 18 and pricea 20 give 20.
				orderDishesInfo.setDiscount(100.0);
				billdetailedlist.setDiscount(100.0);
				if ((orderDishesInfo.getSpecialOffer() == null) || (orderDishesInfo.getSpecialOffer() == 0)) {
					orderDishesInfo.setPrice(orderDishesInfo.getPricea());
					billdetailedlist.setPrice(orderDishesInfo.getPricea());
				}
			}
			// A per-dish discount copies the request's rate and reason, and logs the grant the
			// same way as for free dishes.
			if (orderDishesInfo.getDandiscountflag() != null && orderDishesInfo.getDandiscountflag() == 1) {
				billdetailedlist.setDandiscountflag(1);
				billdetailedlist.setDiscount(orderDishesInfo.getDiscount());
				billdetailedlist.setDandiscountreason(orderDishesInfo.getDandiscountreason());
				if (!org.springframework.util.StringUtils.isEmpty(orderDishesInfo.getGrantUser()) && !Objects.equals(orderDishesInfo.getGrantUser(), orderDishesInfo.getEpNo())) {
					Userinfo grantUser = userinfoDao.getByEpno(orderDishesInfo.getGrantUser());
					setAuth(deskclerk.getEpid(), grantUser.getEpid(), billlist.getBillid(), billdetailedlist.getBilldetailedid(), "SingleDishesDiscount");
				}
			}
			// Sub items take the head's discount when the head has a per-dish discount.
			if (orderDishesInfo.getPackageZfFlag() != 0 && packageDish != null && packageDish.getDandiscountflag() == 1 ) {
				billdetailedlist.setDandiscountflag(1);
				billdetailedlist.setDiscount(packageDish.getDiscount());
			}
		} else if ("0000".equals(table.getTableno())) {
			if (orderDishesInfo.getDandiscountflag() == null || orderDishesInfo.getDandiscountflag() == 0) {
				orderDishesInfo.setDiscount(100.0);
				billdetailedlist.setDiscount(100.0);
				if ((orderDishesInfo.getSpecialOffer() == null) || (orderDishesInfo.getSpecialOffer() == 0)) {
					orderDishesInfo.setPrice(orderDishesInfo.getPricea());
					billdetailedlist.setPrice(orderDishesInfo.getPricea());
				}
			}
			if (orderDishesInfo.getDandiscountflag() != null && orderDishesInfo.getDandiscountflag() == 1) {
				billdetailedlist.setDandiscountflag(1);
				billdetailedlist.setDiscount(orderDishesInfo.getDiscount());
				billdetailedlist.setDandiscountreason(orderDishesInfo.getDandiscountreason());
			}
			if (orderDishesInfo.getPackageZfFlag() != 0 && packageDish != null && packageDish.getDandiscountflag() == 1 ) {
				billdetailedlist.setDandiscountflag(1);
				billdetailedlist.setDiscount(packageDish.getDiscount());
			}
		}

		// Device types 3 and 5 take the device number from the request; other devices take it from
		// each entry.
		if (orderDishesReq.getDevicetype() == 3 || orderDishesReq.getDevicetype() == 5) {
			billdetailedlist.setDeviceno(orderDishesReq.getDeviceno() == null ? "" : orderDishesReq.getDeviceno());
		}else {
			billdetailedlist.setDeviceno(orderDishesInfo.getDeviceno() == null ? "" : orderDishesInfo.getDeviceno());
		}
		billdetailedlist.setOrderbatch(orderBatch);
		// ECO 订单菜品的 uuid：小程序订单的菜品带 ECO 的 uuid，其余新生成（转菜拆出的新菜同样生成）
		billdetailedlist.setOmporderitemuuid(StringUtils.isEmpty(orderDishesInfo.getOmporderitemuuid()) ? UUID.randomUUID().toString() : orderDishesInfo.getOmporderitemuuid());
		// Meal mark 1 on the request is stored as 2, and null becomes 0; other values are copied.
		billdetailedlist.setMealmark(orderDishesInfo.getIsmealmark() == null ? 0 : orderDishesInfo.getIsmealmark() == 1 ? 2 : orderDishesInfo.getIsmealmark());

		billdetailedlist.setDsid(orderDishesInfo.getDsid());
		billdetailedlist.setBuyagainflag(orderDishesInfo.getBuyagainflag());
		// The buy-again discount is kept only for buyagainflag 2; every other row stores 100.
		billdetailedlist.setBuyagaindiscount(!Objects.equals(orderDishesInfo.getBuyagainflag(), 2) ? 100D : orderDishesInfo.getBuyagaindiscount());

		billdetailedlist.setBuyAgainID(orderDishesInfo.getBuyAgainID());
		billdetailedlist.setBuyAgainA(orderDishesInfo.getBuyAgainA());
		billdetailedlist.setBuyAgainB(orderDishesInfo.getBuyAgainB());


		billdetailedlist.setPackagedetailedid(orderDishesInfo.getPackagedetailedid());
		billdetailedlist.setIsduodanwei(orderDishesInfo.getIsduodanwei());
		billdetailedlist.setBackflag(orderDishesInfo.getBackflag());
		billdetailedlist.setBackbilldetailedid(orderDishesInfo.getBackbilldetailedid());
		// involveid mirrors the back-reference id, so both fields hold the same value.
		billdetailedlist.setInvolveid(billdetailedlist.getBackbilldetailedid());
		billdetailedlist.setRemarkZheng(orderDishesInfo.getRemarkZheng());
		billdetailedlist.setTaoCanDetailBiaoZhunCount(orderDishesInfo.getTaoCanDetailBiaoZhunCount());
		billdetailedlist.setSpecialGrade(orderDishesInfo.getSpecialGrade());

		if(billlist!=null){
			billdetailedlistDao.insert(billdetailedlist);
		}
		// The id is written back even when the row was not saved.
		orderDishesInfo.setBilldetailedid(billdetailedlist.getBilldetailedid());
		return billdetailedlist;
	}

	/**
	 * Records an authorisation: the waiter who asked, the manager who granted, and the bill row
	 * concerned. The privilege is looked up by pvno ("Give" or "SingleDishesDiscount" from
	 * insertBilldetailedlist) for its name and id and must exist.
	 */
	void setAuth(int waiterUserid, int authUserid, String billid, int billdetailedid, String pvno) {
		Billgrantlog billgrantlog = new Billgrantlog();
		billgrantlog.setBillid(billid);
		billgrantlog.setOgnid(cacheService.getOrganizations().getOgnid());
		billgrantlog.setBilldetailedid(billdetailedid);
		billgrantlog.setUseepid(waiterUserid);
		billgrantlog.setManagerepid(authUserid);
		billgrantlog.setRemark(null);
		billgrantlog.setBgltime(new Date());
		Privilege privilege = privilegeDao.getByPvno(pvno);
		billgrantlog.setBgltype(privilege.getPvname());
		billgrantlog.setBgltypeid(privilege.getPvid());
		billgrantlogDao.insert(billgrantlog);
	}

	/**
	 * For a gift entry, the remark and program id come from the first benefit of the table whose
	 * main dish and gift dish match this row; if none matches, the remark stays "". Other free
	 * dishes use the request's freememo.
	 */
	private void dishFree(Table table, DishesListBean orderDishesInfo, Date orderTime, Billdetailedlist billdetailedlist) {
		String remark = "";
		if (!org.springframework.util.StringUtils.isEmpty(orderDishesInfo.getByDishesNo())) {
			List<BenefitVO> benefitVOList = benefitService.listBenefit(table.getTableno());
			for (BenefitVO benefitVO : benefitVOList) {
				if (benefitVO.getDishesid() == billdetailedlist.getByDishesId() && benefitVO.getBenefitdishesid() == billdetailedlist.getDishesid()) {
					remark = marketingprogramDao.get(benefitVO.getProgramid()).getProgramname();
					billdetailedlist.setProgramid(benefitVO.getProgramid());
					break;
				}
			}
		} else {
			remark = orderDishesInfo.getFreememo();
		}
		freeDishes(billdetailedlist, orderTime, remark);
	}

	/**
	 * Stores the name-changed dish with its price. The name is the changed name when non-empty,
	 * else the menu alias, else the dish name.
	 */
	private void dishTmp(DishesListBean orderDishesInfo, Organizations organizations, Dishes dishes, Menudishesprice menudishesprice, Billdetailedlist billdetailedlist) {
		Billdetailedtmp billdetailedtmp = new Billdetailedtmp();
		billdetailedtmp.setBilldetailedid(billdetailedlist.getBilldetailedid());
		billdetailedtmp.setDishesid(dishes.getDishesid());
		billdetailedtmp.setDishesname((orderDishesInfo.getChangDishesName() != null && !orderDishesInfo.getChangDishesName().equals("")) ? orderDishesInfo.getChangDishesName() :
				((menudishesprice != null && !StringUtils.isEmpty(menudishesprice.getDishalias())) ? menudishesprice.getDishalias() :dishes.getDishesname()));
		billdetailedtmp.setOgnid(organizations.getOgnid());
		billdetailedtmp.setPrice(orderDishesInfo.getPrice());
		billdetailedtmpDao.insert(billdetailedtmp);
	}

	/**
	 * Records the free quantity, equal to the row's count. The row's attendant is written as both
	 * the user and the granting employee.
	 */
	void freeDishes(Billdetailedlist billdetailedlist, Date orderTime, String freeRemark) {
		Billfreedetailed billfreedetailed = new Billfreedetailed();
		billfreedetailed.setOgnid(billdetailedlist.getOgnid());
		billfreedetailed.setBilldetailedid(billdetailedlist.getBilldetailedid());
		billfreedetailed.setCount(billdetailedlist.getCount());
		billfreedetailed.setFreetime(orderTime);
		billfreedetailed.setWaiterepid(billdetailedlist.getWaiterepid());
		billfreedetailed.setUseepid(billdetailedlist.getUseepid());
		billfreedetailed.setPrintbackflag(0);
		billfreedetailed.setGrantepid(billdetailedlist.getUseepid());
		billfreedetailed.setRemark(freeRemark);
		billfreedetailedDao.insert(billfreedetailed);
	}

	/**
	 * Returns true when the item may be ordered. Dish sell-outs match on dish number and unit;
	 * practice sell-outs match the item's practiceId against the entry's dishesid. A package head
	 * is checked first, and only if it passes is each sub item checked, stopping at the first
	 * failing one. Matching limit entries have their remaining quantity updated as a side effect.
	 */
	boolean validateSoldOut(Billlist billlist,DishesListBean dishesListBean, List<Guqing> soldOutDishes, List<Guqing> soldOutPractices,String daydone,int ptid_now,Organizations organizations,boolean guqingFlag){
		boolean flag =true;
		//判断点的菜、做法是否限量或沽清
		List<Guqing> is_guqing = new ArrayList<>();
		is_guqing.addAll(soldOutDishes.stream().filter(i->i.getDishesno().equals(dishesListBean.getDishesNo()) && Objects.equals(i.getDnid(), dishesListBean.getDnId())).collect(Collectors.toList()));
		is_guqing.addAll(soldOutPractices.stream().filter(i->Objects.equals(i.getDishesid(), dishesListBean.getPracticeId())).collect(Collectors.toList()));
		if (is_guqing != null && is_guqing.size() != 0 ) {
			flag = validateSoldOut_(billlist,is_guqing, dishesListBean, daydone, ptid_now, organizations,guqingFlag);
		}
		//礼包为子项菜品分别计算
		if(flag && dishesListBean.getPackageFlag() == 1){
			for(DishesListBean packItem : dishesListBean.getOrderDishesPackInfos()){
				is_guqing.clear();
				is_guqing.addAll(soldOutDishes.stream().filter(i->i.getDishesno().equals(packItem.getDishesNo()) && Objects.equals(i.getDnid(), packItem.getDnId())).collect(Collectors.toList()));
				is_guqing.addAll(soldOutPractices.stream().filter(i->Objects.equals(i.getDishesid(), packItem.getPracticeId())).collect(Collectors.toList()));

				if (is_guqing != null && is_guqing.size() != 0 ) {
					flag = validateSoldOut_(billlist,is_guqing, packItem, daydone, ptid_now, organizations,guqingFlag);
					if(!flag)
						return flag;
				}
			}
		}
		return flag;
	}

	/**
	 * Decides each matching entry. guqingflag 4 is a quantity limit; every other flag is a
	 * sell-out, which in strict mode (guqingFlag true) refuses the item with sellOffFlag 1 for
	 * guqingtype 1 and 3 otherwise. In lenient mode a sell-out lets the item through.
	 */
	Boolean validateSoldOut_(Billlist billlist,List<Guqing> is_guqing,DishesListBean dishesListBean,String daydone,int ptid_now,Organizations organizations,boolean guqingFlag){
		boolean flag = true;
		if (is_guqing != null && is_guqing.size()>0) {

			for(Guqing guqing : is_guqing){

				if(guqing.getGuqingflag()==4){//限量
					DishesListBean soldOut_dish = dishesListBean;
					// The remaining quantity is stored as a string and parsed with Double.valueOf.
					if (soldOut_dish.getCount() <= Double.valueOf(guqing.getValue())) {
						Dishes dishes = dishesDao.getByDishesNo(dishesListBean.getDishesNo());
						dishesListBean.setDishesname(dishes.getDishesname());
						dishesListBean.setDishesId(dishes.getDishesid());
						// An order that uses exactly the rest of the limit turns the entry into a
						// sell-out for the current period and business date, syncs it to the
						// gateway asynchronously and writes a log row.
						if (ComputeUtil.sub(Double.valueOf(guqing.getValue()),soldOut_dish.getCount()) == 0) {
							guqing.setValue(String.valueOf(ptid_now));
							guqing.setGuqingflag(1);
							guqing.setValue2(daydone);
							guqing.setGuqingMsg("限量销售沽清");
							guqing.setGuqingtype(1);
							guqingDao.update(guqing);

							threadPoolTaskExecutor.execute(new Thread(() -> guqingService.guqingDishesSetting(PathUtil.getGatewayUrl(), dishesListBean.getDishesNo(), 0, organizations.getOgnno(), guqing)));

							Guqinglog guqinglog = new Guqinglog();
							guqinglog.setDishesid(dishes.getDishesid());
							guqinglog.setDnid(guqing.getDnid());
							guqinglog.setGuqingflag(1);
							guqinglog.setValue(String.valueOf(ptid_now));
							guqinglog.setWaiterepid(billlist.getWuseepid());
							guqinglog.setTime(new Date());
							guqinglog.setValue2(daydone);
							guqinglog.setGuqingtype(1);
							guqinglog.setGuqingno(guqing.getGuqingno());
							guqinglog.setOgnid(billlist.getOgnid());
							guqinglog.setGuqinglogid(guqing.getGuqingid());
							guqinglog.setGuqingMsg("限量销售沽清");
							guqinglogDao.insert(guqinglog);
						}else{//还有余量
							// Otherwise the rest shrinks by the ordered count, for example "5.0"
							// minus 2 gives "3.0".
							guqing.setValue(String.valueOf(Double.valueOf(guqing.getValue())- soldOut_dish.getCount()));
							guqingDao.update(guqing);
						}
					} else if(guqingFlag){//该菜数量不足
						// In strict mode an order above the remaining limit is refused with
						// sellOffFlag 2, and the limit is left unchanged.
						Dishes dishes = dishesDao.getByDishesNo(dishesListBean.getDishesNo());
						dishesListBean.setDishesname(dishes.getDishesname());
						dishesListBean.setDishesId(dishes.getDishesid());
						dishesListBean.setSellOffFlag(2);
						flag =false;
					}else{
						// In lenient mode an order above the limit is still accepted, and the
						// entry is marked sold out so later orders are refused.
						guqing.setValue(String.valueOf(ptid_now));
						guqing.setGuqingflag(1);
						guqing.setValue2(daydone);
						guqing.setGuqingMsg("限量销售沽清");
						guqing.setGuqingtype(1);
						guqingDao.update(guqing);
						threadPoolTaskExecutor.execute(new Thread(() -> guqingService.guqingDishesSetting(PathUtil.getGatewayUrl(), dishesListBean.getDishesNo(), 0, organizations.getOgnno(), guqing)));

					}
				}else if(guqingFlag){
					Dishes dishes = dishesDao.getByDishesNo(dishesListBean.getDishesNo());
					dishesListBean.setDishesname(dishes.getDishesname());
					dishesListBean.setDishesId(dishes.getDishesid());
					if(guqing.getGuqingtype()==1)
						dishesListBean.setSellOffFlag(1);
					else
						dishesListBean.setSellOffFlag(3);
					flag = false;

				}
			}
		}
		return flag;
	}


	/**
	 * 获取点菜宝可点的菜品，并按特价菜设置价格
	 * @return
	 */
	public List<Menudishesprice> getExistDishes(String tableno) {
		// With no current menu for the table the list is empty, so every device-3 dish is then
		// refused by insertBilldetailedlist.
		Integer menuid = menuService.getMenuidNow(tableno);
		if(menuid == null) {
			return new ArrayList<>();
		}
		List<Menudishesprice> menudishesprices = menudishespriceDao.getByMenuid(menuid);
		List<Specialdishes> specialdishes = new ArrayList<>();
		specialdishes = cacheService.getSpecialDishess(menuid, "");
		for (Menudishesprice menudishesprice : menudishesprices) {
			// pricea keeps the regular price. When a special offer exists for the same dish and
			// unit, the first one's price becomes price and specialOffer is set to 1. Example:
			// regular 30 with special 25 gives price 25 and pricea 30.
			menudishesprice.setPricea(menudishesprice.getPrice());
			if(specialdishes == null || specialdishes.size() == 0)
				continue;
			List<Specialdishes> sss = specialdishes.stream().filter(i->Objects.equals(i.getDishesid(), menudishesprice.getDishesid()) && Objects.equals(i.getDnid(), menudishesprice.getDnid())).collect(Collectors.toList());
			if(sss != null && sss.size() != 0){
				menudishesprice.setPrice(sss.get(0).getSpecialofferprice());
				menudishesprice.setSpecialOffer(1);
			}
		}
		return menudishesprices;
	}


	/**
	 * weix下单时候,返回到前端的数据
	 * 没有插入到数据库 只返回数据
	 *
	 * @param orderDishesReq
	 * @return
	 */
	@Override
	public Map<String, Object> getBilldetailedListForWeix(OrderDishesReq orderDishesReq) {
		// Builds a preview only. The bill comes from createBilllist with dbFlag false and each row
		// from insertBilldetailedlist with a null bill, so nothing is inserted and no free, rename
		// or grant records are written. No sell-out checks run. The user for the request's epno,
		// or "-999" when it is empty, acts as both operator and attendant. A null menu list is
		// passed, so only device types other than 3 reach the row builder safely.
		Map<String, Object> map = new HashedMap();
		List<Billdetailedlist> billdetailedlists = new ArrayList<>();
		Billlist billlist = new Billlist();
		Table table = tableDao.getByTableno(orderDishesReq.getTableNo());

		Organizations organizations = cacheService.getOrganizations();
		Userinfo ordermember = userinfoDao.getByEpno(org.springframework.util.StringUtils.isEmpty(orderDishesReq.getEpno()) ? "-999" : orderDishesReq.getEpno());

		Date orderTime = new Date();
		String orderBatch = UUID.randomUUID().toString();
		String packBatch = "";
		billlist = createBilllist(orderDishesReq, table, organizations, ordermember, ordermember, billPriceService.getPtidNow(true),false);

		// Same batch grouping as createBilldetailedlist: a sub item joins the most recent package
		// head before it in the list.
		for (DishesListBean orderDishesInfo : orderDishesReq.getDishesList()) {
			if(orderDishesInfo == null)
				continue;
			if (orderDishesInfo.getPackageFlag() == 1){
				packBatch =UUID.randomUUID().toString();
				orderDishesInfo.setPackBatch(packBatch);
			}
			if (orderDishesInfo.getPackageZfFlag() != 0){
				orderDishesInfo.setPackBatch(packBatch);
			}
		}

		for (DishesListBean orderDishesInfo : orderDishesReq.getDishesList()) {
			if (orderDishesInfo == null || orderDishesInfo.getPackageFlag() != 1)
				continue;
			orderDishesInfo.setOrderDishesPackInfos(orderDishesReq.getDishesList().stream().filter(i->i.getPackageZfFlag()!=0&&i.getPackBatch().equals(orderDishesInfo.getPackBatch())).collect(Collectors.toList()));
		}
		for (DishesListBean orderDishesInfo : orderDishesReq.getDishesList()) {
			if (orderDishesInfo == null || (orderDishesInfo.getPackageZfFlag() != 0 && orderDishesInfo.getPackBatch() != null && !orderDishesInfo.getPackBatch().equals("")))
				continue;
			//既不是礼包也不是子项，直接插入订单菜品记录
			if (orderDishesInfo.getPackageFlag() != 1 && orderDishesInfo.getPackageZfFlag() == 0 && !(orderDishesInfo.getIsmealmark()!=null && orderDishesInfo.getIsmealmark()==1) ) {
				// Meal-marked entries are excluded here but fall to the last branch, which builds
				// them the same way.
				billdetailedlists.add(insertBilldetailedlist(orderDishesReq, null, table, orderDishesInfo, organizations, null, orderTime,null,ordermember ,ordermember,orderBatch));
			} else if (orderDishesInfo.getPackageFlag() == 1) { //礼包 且有包含子项，点子项菜品，插入脑袋和小的。并记录父菜品id
				Billdetailedlist billdetailedlist = insertBilldetailedlist(orderDishesReq, null, table, orderDishesInfo, organizations, null, orderTime,null,ordermember,ordermember,orderBatch);
				billdetailedlists.add(billdetailedlist);
				for (DishesListBean orderDishesPackinfo : orderDishesInfo.getOrderDishesPackInfos()) {
					billdetailedlists.add(insertBilldetailedlist(orderDishesReq, null, table, orderDishesPackinfo, organizations, billdetailedlist, orderTime,null,ordermember,ordermember,orderBatch));
				}
			} else {
				if (orderDishesInfo.getPackageitemid() != null && orderDishesInfo.getPackageitemid() != 0){}
				billdetailedlists.add(insertBilldetailedlist(orderDishesReq, null, table, orderDishesInfo, organizations, null, orderTime,null,ordermember,ordermember,orderBatch));
			}
		}
		map.put("billdetailedlists", billdetailedlists);
		map.put("billlist", billlist);
		return map;
	}

	/**
	 * 按点菜请求的做法生成菜品做法记录，放入billdetailedPractices，由调用方入库
	 */
	@Override
	public void setItemPractice(int billdetailedid, List<OrderPracticeReq> orderPracticeReqs, List<BilldetailedPractice> billdetailedPractices) {
		// Every practice gets the row id as a string, practice type 0 and an amount defaulting to
		// 0. The organisation id is read once before the loop.
		Integer ognid = cacheService.getOrganizations().getOgnid();
		for (OrderPracticeReq orderPracticeReq : orderPracticeReqs) {
			BilldetailedPractice billdetailedPractice = new BilldetailedPractice();
			billdetailedPractice.setBilldetailid(String.valueOf(billdetailedid));
			billdetailedPractice.setPracticeid(orderPracticeReq.getPracticeid());
			// 请求中的做法不带做法类型，按普通做法(0)记录
			billdetailedPractice.setPracticetype(0);
			billdetailedPractice.setPracticeamount(orderPracticeReq.getPracticeamount() == null ? 0D : orderPracticeReq.getPracticeamount());
			billdetailedPractice.setOgnid(ognid);
			billdetailedPractices.add(billdetailedPractice);
		}
	}

	/**
	 * 按点菜请求生成账单明细及其做法、加料，分别放入billdetailedlistList、billdetailedPracticeList、billdetailedToppingList，
	 * 套餐主菜的明细id放入packList；本方法不入库、不校验沽清，由调用方处理。
	 * 各调用方的arg0、arg1都传null，本方法不读取。
	 */
	@Override
	public void createBilldetailedlist(String arg0, String arg1, HashSet<String> packList, List<Billdetailedlist> billdetailedlistList, List<BilldetailedPractice> billdetailedPracticeList,
			List<BilldetailedTopping> billdetailedToppingList, Billlist billlist, Table table, OrderDishesReq orderDishesReq, Organizations organizations, Date orderTime, String dayover,
			int ptid, Userinfo ordermember, Userinfo deskclerk, String orderBatch) {
		// Uses the same batch grouping as the saving path but filters nulls when collecting sub
		// items. Rows are built with a null bill, so only table "0000" applies request free flags
		// and per-dish discounts, and no side records are written. A head that cannot be built
		// drops its sub items silently.
		List<Menudishesprice> menudishesprices = new ArrayList<>();
		if (orderDishesReq.getDevicetype() == 3) {
			menudishesprices = getExistDishes(table.getTableno());
		}
		String packBatch = "";
		for (DishesListBean orderDishesInfo : orderDishesReq.getDishesList()) {
			if (orderDishesInfo == null)
				continue;
			if (orderDishesInfo.getPackageFlag() == 1) {
				packBatch = UUID.randomUUID().toString();
				orderDishesInfo.setPackBatch(packBatch);
			}
			if (orderDishesInfo.getPackageZfFlag() != 0) {
				orderDishesInfo.setPackBatch(packBatch);
			}
		}
		for (DishesListBean orderDishesInfo : orderDishesReq.getDishesList()) {
			if (orderDishesInfo == null || orderDishesInfo.getPackageFlag() != 1)
				continue;
			// The filter skips null entries and compares with the head's batch first, so sub items
			// without a batch do not break the stream.
			orderDishesInfo.setOrderDishesPackInfos(orderDishesReq.getDishesList().stream().filter(i -> i != null && i.getPackageZfFlag() != 0 && orderDishesInfo.getPackBatch().equals(i.getPackBatch())).collect(Collectors.toList()));
		}
		for (DishesListBean orderDishesInfo : orderDishesReq.getDishesList()) {
			// 同批次的套餐子项随套餐主菜生成
			if (orderDishesInfo == null || (orderDishesInfo.getPackageZfFlag() != 0 && !StringUtils.isEmpty(orderDishesInfo.getPackBatch())))
				continue;
			// 账单明细先按不入库方式生成(billlist传null)，再挂到本账单
			Billdetailedlist billdetailedlist = insertBilldetailedlist(orderDishesReq, null, table, orderDishesInfo, organizations, null, orderTime, menudishesprices, ordermember, deskclerk, orderBatch);
			if (billdetailedlist == null)
				continue;
			// addBilldetailedlist replaces the placeholder billid "0" and the organisation with
			// the bill's values before the row is collected.
			addBilldetailedlist(billdetailedlist, orderDishesInfo, billlist, billdetailedlistList, billdetailedPracticeList, billdetailedToppingList);
			if (orderDishesInfo.getPackageFlag() == 1) {
				packList.add(String.valueOf(billdetailedlist.getBilldetailedid()));
				for (DishesListBean orderDishesPackinfo : orderDishesInfo.getOrderDishesPackInfos()) {
					Billdetailedlist packItem = insertBilldetailedlist(orderDishesReq, null, table, orderDishesPackinfo, organizations, billdetailedlist, orderTime, menudishesprices, ordermember, deskclerk, orderBatch);
					if (packItem != null) {
						addBilldetailedlist(packItem, orderDishesPackinfo, billlist, billdetailedlistList, billdetailedPracticeList, billdetailedToppingList);
					}
				}
			} else if (orderDishesInfo.getPackageZfFlag() != 0 && orderDishesInfo.getPackageitemid() != null && orderDishesInfo.getPackageitemid() != 0) {
				// Sub items without a batch are built alone; the package they name is still queued
				// for pricing by the caller.
				packList.add(String.valueOf(orderDishesInfo.getPackageitemid()));
			}
		}
	}

	/**
	 * 明细挂到账单上，并生成其做法、加料记录
	 */
	private void addBilldetailedlist(Billdetailedlist billdetailedlist, DishesListBean orderDishesInfo, Billlist billlist, List<Billdetailedlist> billdetailedlistList,
			List<BilldetailedPractice> billdetailedPracticeList, List<BilldetailedTopping> billdetailedToppingList) {
		// Binds a built row to the bill, adds its practice records, and builds its toppings. Each
		// topping gets a random id, discount 100, and the add price from the Topping found for the
		// row's menu, dish and topping id; that Topping must exist. Free toppings are priced 0.
		// The row is appended to the caller's list last.
		billdetailedlist.setBillid(billlist.getBillid());
		billdetailedlist.setSourcebillid(billlist.getBillid());
		billdetailedlist.setOgnid(billlist.getOgnid());
		if (!Utils.isListNull(orderDishesInfo.getOrderPracticeReqs())) {
			setItemPractice(billdetailedlist.getBilldetailedid(), orderDishesInfo.getOrderPracticeReqs(), billdetailedPracticeList);
		}
		if (!Utils.isListNull(orderDishesInfo.getToppingorders())) {
			List<BilldetailedTopping> toppings = new ArrayList<>();
			for (ToppingOrderReq o : orderDishesInfo.getToppingorders()) {
				BilldetailedTopping tp = new BilldetailedTopping();
				tp.setBtid(UUID.randomUUID().toString());
				tp.setBillid(billlist.getBillid());
				tp.setBilldetailedid(billdetailedlist.getBilldetailedid());
				tp.setTpid(o.getTpid());
				tp.setCount(o.getCount());
				tp.setDiscount(100D);
				Map<String, Object> getTopMap = new HashMap<>();
				getTopMap.put("menuId", billdetailedlist.getMenuid());
				getTopMap.put("tpId", o.getTpid());
				//新菜谱
				getTopMap.put("useNewDishFlag", cacheService.useNewDishFlag());
				//菜品id
				getTopMap.put("dishesId", billdetailedlist.getDishesid());
				Topping top = toppingDao.get(getTopMap);
				tp.setTpname(top.getTpname());
				tp.setPrice(top.getAddprice());
				tp.setPricea(top.getAddprice());
				tp.setTpno(top.getTpno());
				tp.setOrder(top.getOrder());
				// 赠送的加料价格为0
				tp.setIsfree(o.getIsfree() != null && o.getIsfree() != 0 ? 1 : 0);
				if (tp.getIsfree() == 1) {
					tp.setPrice(0D);
					tp.setPricea(0D);
				}
				toppings.add(tp);
			}
			// Receivable amounts are computed over the whole topping list before it is attached,
			// so the row and the caller's list share the same priced objects.
			iToppingService.getTpreceivableamount(toppings);
			billdetailedlist.setToppingflag(1);
			billdetailedlist.setToppings(toppings);
			// tpids lists the topping ids in request order, for example "12,15".
			billdetailedlist.setTpids(toppings.stream().map(i -> String.valueOf(i.getTpid())).collect(Collectors.joining(",")));
			billdetailedToppingList.addAll(toppings);
		}
		billdetailedlistList.add(billdetailedlist);
	}

}
