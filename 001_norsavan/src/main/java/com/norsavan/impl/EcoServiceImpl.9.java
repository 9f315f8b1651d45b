/*
 * Turns pending take-out orders into restaurant bills, and flags take-out items that cannot be
 * matched to orderable dishes. receiveEcoOrder takes a class-wide lock and re-enters through the
 * Spring bean, so the transactional receiveEcoOrderF runs inside its proxy. That method filters
 * the pending bills and hands each one to handleEcoOrder, which takes a second lock, delegates to
 * handleEcoOrderF and publishes a CreateOrderEvent on success. dishesUnDefined scans the same
 * pending bills on its own and sends a queue message naming the dishes that do not match. Results
 * are maps with "code" ("0" success, "1" failure) and "msg", a map whose single key is the message
 * text, with a null value.
 */
package com.norsavan.impl;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.OrderDishesBean;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.TakeOutFoodReq;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.EcoSettingDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.event.CreateOrderEvent;
import com.norsavan.event.EcoOrderDishEvent;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billrecoverlog;
import com.norsavan.model.EcoSetting;
import com.norsavan.model.Organizations;
import com.norsavan.model.Property;
import com.norsavan.model.Table;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbilldetailed;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillReverseService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.EcoService;
import com.norsavan.service.MenuService;
import com.norsavan.service.PeriodschemetimeService;
import com.norsavan.service.TakeoutfoodbillService;
import com.norsavan.service.UserinfoService;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {

	/**
	 * Writes to the logger named "eco" rather than a class-named logger, so these entries follow
	 * that logger's configuration.
	 */
	private Logger logger = LoggerFactory.getLogger("eco");

	/**
	 * Static, so it is shared by every instance; a take-out bill is skipped or rejected whenever
	 * its outorderid followed by "-JD" is in this list.
	 */
	private static volatile List<String> outorderids = new ArrayList<String>();

	@Autowired
	private ApplicationEventPublisher eventPublisher;

	@Autowired
	private TakeoutfoodbillService takeoutfoodbillService;

	@Autowired
	private TakeoutfoodbillDao takeoutfoodbillDao;

	@Autowired
	private MenudishespriceDao menudishespriceDao;


	@Autowired
	private TableDao tableDao;

	@Autowired
	private EcoSettingDao ecoSettingDao;


	@Autowired
	private CacheService cacheService;

	@Autowired
	private ApplicationContext applicationContext;

	@Autowired
	private MenuService menuService;

	@Autowired
	private BilldetailedDao billdetailedDao;

	@Autowired
	private BillDao billDao;

	@Autowired
	private BillReverseService billReverseService;

	@Autowired
	private CarryOverDateService carryOverDateService;

	@Autowired
	private PeriodschemetimeService periodschemetimeService;

	@Autowired
	private UserinfoService userInfoService;

	/**
	 * Forwards to billReverseService.toProperty only when the cached property exists with switchs
	 * and billAB both 1, and otherwise does nothing. The recover log and the write-off payments
	 * are read from orderRsts under the keys "billrecoverlog" and "writeOffBillpays".
	 */
	private void handleWriteOffBill(Organizations orgs, Map<String, Object> orderRsts, Bill bill, List<Billdetailed> billDetails) {
		Property property = cacheService.getPropertys();
		if (property != null && property.getSwitchs() == 1 && property.getBillAB() == 1) {
			billReverseService.toProperty(bill, billDetails, (Billrecoverlog) orderRsts.get("billrecoverlog"),
					(List) orderRsts.get("writeOffBillpays"));
		}
	}
	/**
	 * Static lock, so receive calls are serialized across the whole class; while it is held,
	 * handleEcoOrder takes handleObj, so the locks are always taken in the order receiveOrder,
	 * then handleObj.
	 */
	private static Object receiveOrder = new Object();

	public Map<String, Object> receiveEcoOrder(Map<String, Object> paramsMap) throws Exception {
		synchronized (receiveOrder) {
			// Calling through the container's bean instead of this lets Spring's proxy apply
			// @Transactional to receiveEcoOrderF; because the lock wraps the whole call, one
			// caller's transaction ends before the next caller enters.
			return this.applicationContext.getBean("ecoServiceImpl", EcoService.class).receiveEcoOrderF(paramsMap);
		}
	}

	@Override
	@Transactional(
			rollbackFor = {Exception.class}
	)
	public Map<String, Object> receiveEcoOrderF(Map<String, Object> paramsMap) throws Exception {
		Map<String, Object> errMap = new HashMap<>();
		// When the menu check fails, errMap is returned exactly as getMenuid left it.
		if (!takeoutfoodbillService.getMenuid(errMap)) {
			return errMap;
		}
		EcoSetting es = ecoSettingDao.getEcoSetting();
		// Any isonline other than 1, including null, falls through to the "not activated" error at
		// the end.
		if (Objects.equals(es.getIsonline(), 1)) {
			int isautoreceive = 0;
			boolean autoreceive = false;
			// A null or empty paramsMap marks an automatic run; it gets the defaults isforce 0 and
			// pushdelivery 1 below, so the store's auto-receive setting decides the mode.
			if (paramsMap == null || paramsMap.size() == 0) {
				autoreceive = true;
				if (paramsMap == null) {
					paramsMap = new HashMap<>();
				}
			}
			if (paramsMap.get("isforce") == null) {
				paramsMap.put("isforce", 0);
			}
			if (paramsMap.get("pushdelivery") == null) {
				paramsMap.put("pushdelivery", 1);
			}
			// The store setting applies only when isforce is not 1 and pushdelivery is not 0; for
			// example isforce=1 or pushdelivery=0 forces 0, the manual single-order path that
			// needs an outorderid.
			isautoreceive = Integer.parseInt(paramsMap.get("isforce").toString()) != 1 && Integer.parseInt(paramsMap.get("pushdelivery").toString()) != 0 ? es.getIsautoreceive() : 0;
			TakeOutFoodReq takeOutFoodReq = new TakeOutFoodReq();
			takeOutFoodReq.setPayType(-11);
			takeOutFoodReq.setOrderSource(-11);
			takeOutFoodReq.setOrderStatus(0);
			takeOutFoodReq.setPaydate(carryOverDateService.getDate(2));
			// In manual mode the query is narrowed to one outorderid, which is rejected up front
			// when it is missing, empty or already in outorderids.
			if (isautoreceive == 0) {
				if (paramsMap.get("outorderid") == null || "".equals(paramsMap.get("outorderid").toString())) {
					errMap.put("code", "1");
					errMap.put("msg",
							new HashedMap() {
								{
									put("Thetakeawaybilldoesnotexist!", null);
								}
							});
					return errMap;
				}
				if (outorderids.contains(paramsMap.get("outorderid").toString() + "-JD")) {
					errMap.put("code", "1");
					errMap.put("msg",
							new HashedMap() {
								{
									put("Takeoutorderprocessed", null);
								}
							});
					return errMap;
				}
				takeOutFoodReq.setOutorderid(paramsMap.get("outorderid").toString());
			}
			List<Takeoutfoodbill> takeoutfoodbills = takeoutfoodbillDao.getTakeOutBill(takeOutFoodReq);
			Organizations organizations = cacheService.getOrganizations();
			if (takeoutfoodbills.size() == 0) {
				errMap.put("code", "1");
				errMap.put("msg",
						new HashedMap() {
							{
								put("Thetakeawaybilldoesnotexist!", null);
							}
						});
				return errMap;
			}
			List<Takeoutfoodbill> orderBills = new ArrayList<>();
			for (Takeoutfoodbill takeoutfoodbill : takeoutfoodbills) {
				if (outorderids.contains(takeoutfoodbill.getOutorderid() + "-JD")) {
					continue;
				}
				// For source 86 with ordertype 2, an automatic run with auto-receive 1 skips the
				// bill. Otherwise picktime becomes now plus the "picktime" parameter in minutes (0
				// when absent); for example 15 adds 15*60*1000 = 900000 ms before formatting with
				// the hm pattern.
				if (takeoutfoodbill.getSource() == 86 && takeoutfoodbill.getOrdertype() == 2) {
					if (isautoreceive == 1 && autoreceive) {
						continue;
					}
					takeoutfoodbill.setPicktime(DateFormatThreadLocal.hm.get().format(DateFormatThreadLocal.ymdhms.get().parse(DateFormatThreadLocal.ymdhms.get().format((long) (new Date().getTime() + Integer
							.parseInt(paramsMap.get("picktime") == null ? "0" : paramsMap.get("picktime").toString())
							* 60 * 1000)))));
				}
				Date dateTime = new Date();
				Date day = dateTime;
				try {
					// Formatting and reparsing with the ymd pattern drops the time of day, leaving
					// midnight today for the date comparison below.
					day = DateFormatThreadLocal.ymd.get().parse(DateFormatThreadLocal.ymd.get().format(dateTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				long minute = 0;
				Date diningDay = null;
				try {
					// Minutes until dining, truncated by integer division; a dining time 90
					// minutes and 30 seconds ahead gives 90.
					minute = (DateFormatThreadLocal.ymdhms.get().parse(takeoutfoodbill.getDiningtime()).getTime() - dateTime.getTime()) / 60000;
					diningDay = DateFormatThreadLocal.ymd.get().parse(takeoutfoodbill.getDiningtime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
//                          用餐日期为当天，或距用餐时间不超过配置的分钟数时接单
				if (day.getTime() == diningDay.getTime() || minute <= organizations.getReservationtime()) {
					orderBills.add(takeoutfoodbill);
				}
			}
			if (orderBills.size() == 0) {
				errMap.put("code", "1");
				errMap.put("msg",
						new HashedMap() {
							{
								put("Thetakeawaybilldoesnotexist!", null);
							}
						});
				return errMap;
			}
			logger.info("本次接单数量:" + orderBills.size());
			Object map = new HashMap<String, Object>();
			// Orderable dishes are looked up for table "000" under that table's current menu; only
			// manual mode treats an empty result as an error.
			int menuid = menuService.getMenuidNow("000");
			((Map<String, Object>) map).put("tableno", "000");
			((Map<String, Object>) map).put("menuid", menuid);
			List<OrderDishesBean> orderDishesBeans = menudishespriceDao.getCanOrderDishes((Map<String, Object>) map);
			if (isautoreceive == 0) {
				boolean returnflag = false;
				if (Utils.isListNull(orderDishesBeans)) {
					returnflag = true;
				}
				if (returnflag) {
					errMap.put("code", "1");
					errMap.put("msg",
							new HashedMap() {
								{
									put("Thereisnoorderfortakeawayrecipes!", null);
								}
							});
					return errMap;
				}
			}
			logger.info("可点外卖菜品数量:" + orderDishesBeans.size());
			for (Takeoutfoodbill takeoutfoodbill : orderBills) {
				if (isautoreceive == 0) {
					// In manual mode the first bill's result is returned directly, so at most one
					// bill is processed, and its exceptions propagate and roll back this
					// transaction.
					return this.applicationContext.getBean("ecoServiceImpl", EcoService.class).handleEcoOrder(paramsMap.get("pushdelivery") == null ? 1 : Integer.parseInt(paramsMap.get("pushdelivery").toString()),
							paramsMap.get("isforce") == null ? 0 : Integer.parseInt(paramsMap.get("isforce").toString()),
							takeoutfoodbill, isautoreceive, paramsMap.get("guqingflag") == null ? null : Integer.parseInt(paramsMap.get("guqingflag").toString()));
				}
				try {
					// Automatic mode handles every bill with pushdelivery 1, isforce 0 and
					// guqingflag 1; a failure is logged and aborts the loop only when
					// isautoreceive is a non-zero value other than 1.
					this.applicationContext.getBean("ecoServiceImpl", EcoService.class).handleEcoOrder(1, 0, takeoutfoodbill, isautoreceive, 1);
				} catch (Exception e) {
					logger.info(e.getMessage(), e);
					if (isautoreceive != 1) {
						errMap.put("code", "1");
						errMap.put("msg",
								new HashedMap() {
									{
										put("Ecoorderfailed", null);
									}
								});
						return errMap;
					}
				}
			}
			if (errMap != null && errMap.size() > 1) {
				return errMap;
			}

			errMap.put("code", "0");
			errMap.put("msg",
					new HashedMap() {
						{
							put("Successfuloperation!", null);
						}
					});
			return errMap;
		}
		errMap.put("code", "1");
		errMap.put("msg",
				new HashedMap() {
					{
						put("Thestoredoesnotactivatethetake-outorderfunction!", null);
					}
				});
		return errMap;
	}

	/**
	 * Runs only when the setting exists, isonline is 1 and isautoreceive is 1. For every pending
	 * bill it collects the items that fail both the code check and the name check, joins their
	 * names, and sends one queue message for each bill that has any.
	 */
	public void dishesUnDefined() throws Exception {
		EcoSetting es = ecoSettingDao.getEcoSetting();
		if (es == null) {
			return;
		}
		int isautoreceive = es.getIsautoreceive();
		if (!Objects.equals(es.getIsonline(), 1) || !Objects.equals(isautoreceive, 1)) {
			return;
		}
		TakeOutFoodReq takeOutFoodReq = new TakeOutFoodReq();
		takeOutFoodReq.setPayType(-11);
		takeOutFoodReq.setOrderSource(-11);
		takeOutFoodReq.setOrderStatus(0);
		takeOutFoodReq.setPaydate(carryOverDateService.getDate(2));
		List<Takeoutfoodbill> takeoutfoodbillList = takeoutfoodbillDao.getTakeOutBill(takeOutFoodReq);
		int menuid = menuService.getMenuidNow("000");
		Map<String, Object> map = new HashMap<>();
		map.put("tableno", "000");
		// Unlike receiveEcoOrderF, this lookup also restricts the dishes to the current period and
		// today's date.
		map.put("ptid", periodschemetimeService.getPtidNow(false));
		map.put("date", DateFormatThreadLocal.ymd.get().format(new Date()));
		map.put("menuid", menuid);
		List<OrderDishesBean> orderDishesBeanList = menudishespriceDao.getCanOrderDishes(map);
//        过滤掉 onlypackflag 为 1 的菜品，可改名的临时菜除外
		List<OrderDishesBean> orderDishesBeans = orderDishesBeanList.stream().filter(o -> {
			return o.getOnlypackflag() != 1 || ("临时菜".equals(o.getDishesname()) && o.getChangenameflag() == 1);
		}).collect(Collectors.toList());
		for (Takeoutfoodbill takeoutfoodbill : takeoutfoodbillList) {
			List<Takeoutfoodbilldetailed> unOrderDishList = new ArrayList<>();
			StringBuffer canhefeino = new StringBuffer();
			StringBuffer dishesNames = new StringBuffer();
			List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList = takeoutfoodbill.getItems();

			for (Takeoutfoodbilldetailed takeoutfoodbilldetailed : takeoutfoodbilldetailedList) {
//                   菜品编码和名称都校验不通过
				if (!validateDishesno(canhefeino, takeoutfoodbilldetailed, orderDishesBeans, takeoutfoodbilldetailedList)
							&& !validateDishesname(takeoutfoodbilldetailed, orderDishesBeans, takeoutfoodbilldetailedList)) {
					unOrderDishList.add(takeoutfoodbilldetailed);
				}
			}
			//   获取不存在的菜品名称，同时去掉重复值
			if (unOrderDishList.size() > 0) {
				// Deduplication searches for the name as a substring of the joined text, so a name
				// contained in one already appended is also skipped; for example, after "Fried
				// Rice", "Rice" is not added.
				for (Takeoutfoodbilldetailed itemTakeoutbilldetail : unOrderDishList) {
					if (dishesNames.length() == 0) {
						dishesNames.append(itemTakeoutbilldetail.getItemname());
					} else if (dishesNames.indexOf(itemTakeoutbilldetail.getItemname()) == -1) {
						dishesNames.append("、").append(itemTakeoutbilldetail.getItemname());
					}
				}
			} else {
				// This fallback compares the items against the unfiltered dish list rather than
				// the onlypackflag-filtered one.
				dishesNames.append(getUnExistsDishesName(takeoutfoodbilldetailedList, orderDishesBeanList));
			}

			if (dishesNames.length() > 0) {
//                   发送mq消息
				Thread.sleep(5000);
				String sourceName = takeoutfoodbillService.getSourceName(takeoutfoodbill);
				boolean dishesExists = false;
				long count = orderDishesBeanList.stream().filter(o -> {
					return "临时菜".equals(o.getDishesname()) && o.getChangenameflag() == 1;
				}).count();
				// dishesExists tells the receiver whether the unfiltered list contains a renamable
				// 临时菜 entry.
				if (count > 0) {
					dishesExists = true;
				}
				// Fields are separated by ";", with the source name and day index joined by "#",
				// giving the form autoreceive;Name#12;A、B;orderid;true;outorderid.
				String msg = "autoreceive;" + sourceName + "#" + takeoutfoodbill.getDayIndex() + ";" + dishesNames.toString()
						+ ";" + takeoutfoodbill.getOrderid() + ";" + dishesExists + ";" + takeoutfoodbill.getOutorderid();
				logger.info("订单编码：" + takeoutfoodbill.getOutorderid() + "，消息开始发送。。。。。:" + msg + "，菜品不存在！");
				MqPublisher.sendMessage(msg);
				logger.info("订单编码：" + takeoutfoodbill.getOutorderid() + "，消息发送成功:" + msg + "，菜品不存在！");
			}
		}
	}

	/**
	 * Static lock that serializes order creation across all callers, including direct calls that
	 * do not go through receiveEcoOrder.
	 */
	private static Object handleObj = new Object();

	@Override
	public Map<String, Object> handleEcoOrder(int pushdelivery, int isforce, Takeoutfoodbill takeoutfoodbill, int isautoreceive, Integer guqingflag) throws Exception {
		synchronized (handleObj) {
			// Goes through the container bean so any proxy advice on handleEcoOrderF applies; the
			// event carries the bill's billid and the value 1 and is published only after that
			// call returns.
			Map<String, Object> rst = this.applicationContext.getBean("ecoServiceImpl", EcoService.class).handleEcoOrderF(pushdelivery, isforce, takeoutfoodbill, isautoreceive, guqingflag);
			if ("0".equals(rst.get("code"))) {
				//                    创建订单返回值code=0时发布创建订单事件
				eventPublisher.publishEvent(new CreateOrderEvent(this, takeoutfoodbill.getBillid(), 1));
			}
			return rst;
		}
	}

	//    pms模式下发布点菜事件
	private void ecoPmsOrderDish(int isforce, Takeoutfoodbill takeoutfoodbill, int isautoreceive, Integer guqingflag) {
		// Builds the checkout and order requests for the bill. When the order request reports code
		// "0", it loads the table, the paying user, the bill and its details, copies them into
		// list beans, and publishes an EcoOrderDishEvent only if at least one detail exists.
		try {
			CheckOutReq checkOutReq = getCheckOutReq(takeoutfoodbill, 1);
			Map<String, Object> reqMap = getOrderDishesReq(isforce, takeoutfoodbill, isautoreceive, guqingflag);
			if ("0".equals(reqMap.get("code").toString())) {
				OrderDishesReq orderDishesReq = (OrderDishesReq) reqMap.get("orderDishesReq");
				Table table = tableDao.getByTableno(checkOutReq.getTableno());
				Userinfo payUser = userInfoService.getByEpnoOrPhone(checkOutReq.getEpno());
				Map<String, Object> getbillMap = new HashMap<>();
				getbillMap.put("tableno", table.getTableno());
				getbillMap.put("epno", payUser.getAccount());
				getbillMap.put("dningtype", checkOutReq.getDningtype());
				// Reads the bill by the billid already stored on the take-out bill, so this must
				// run after that bill has been created.
				Bill bill = billDao.get(takeoutfoodbill.getBillid());
				Integer source = takeoutfoodbillDao.getSourceByBillno(bill.getBillno());
				List<Billdetailed> billdetaileds = billdetailedDao.getByBillid(bill.getBillid());
				Billlist billlist = new Billlist();
				List<Billdetailedlist> billdetailedlists = new ArrayList<>();
				BeanUtils.copyProperties(bill, billlist);
				for (Billdetailed billdetailed : billdetaileds) {
					Billdetailedlist billdetailedlist = new Billdetailedlist();
					BeanUtils.copyProperties(billdetailed, billdetailedlist);
					billdetailedlists.add(billdetailedlist);
				}
				if (billdetailedlists.size() > 0) {
					eventPublisher.publishEvent(new EcoOrderDishEvent(this, payUser, billlist,
							billdetailedlists, table, source, orderDishesReq));
				}
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed, so callers never see a failure from this
			// method.
			e.printStackTrace();
		}
	}
}
