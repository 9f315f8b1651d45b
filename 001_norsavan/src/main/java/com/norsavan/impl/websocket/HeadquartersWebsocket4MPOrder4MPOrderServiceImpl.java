/*
 * Receives mini-program order messages pushed from headquarters over a client websocket and
 * replays them against the local POS services. A 30-second scheduled check opens the shared
 * websocket session on a background thread, but only when registration, schema, store settings and
 * a config flag allow it and liveTag is more than 30 s old; sendTextMsg refreshes liveTag and
 * writes on that same session. handle dispatches each inbound message by type to the open-table,
 * add-dish, checkout or table lock/unlock flow on the task executor. The open and add flows
 * download the order body through ossService. They either hand it to weixService for waiter
 * confirmation or convert fen prices to yuan and call the open-table and order-dishes services
 * under a per-table lock. Checkout fetches the order detail over HTTP with retries, builds a
 * CheckOutReq with payments and discounts, and frees the table on success.
 */
package com.norsavan.impl.websocket;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.norsavan.bean.BilltableusingReq;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.bean.dish_order.ToppingOrderReq;
import com.norsavan.bean.eco.ResultResp;
import com.norsavan.bean.weixin.WeixOrderDishes;
import com.norsavan.bean.weixin.WeixOrderInDb;
import com.norsavan.bean.weixin.WeixOrderInfo;
import com.norsavan.bean.weixin.WeixOrderMemo;
import com.norsavan.bean.weixin.WeixOrderPackage;
import com.norsavan.bean.weixin.req.WxOrderDishInfoReq;
import com.norsavan.bean.weixin.req.WxOrderDishReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.GsonUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.common.SynchronizedHashMapWithRWLock;
import com.norsavan.common.utils.HttpUtils;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.common.utils.MapperUtils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.MenudishescostDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.SyncDataToStoreDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.WeixOrderDao;
import com.norsavan.impl.CacheServiceImpl;
import com.norsavan.impl.EcoServiceImpl;
import com.norsavan.impl.oss.OssService;
import com.norsavan.lock.FairTaskLock;
import com.norsavan.lock.TableLock;
import com.norsavan.message.OpenTableAndOrderDishesMsg;
import com.norsavan.model.Bill;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dishes;
import com.norsavan.model.Menudishescost;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Organizations;
import com.norsavan.model.PackDefault;
import com.norsavan.model.PackOptional;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.BilltableusingService;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.HeadquartersWebsocket4MPOrderService;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.PeriodschemetimeService;
import com.norsavan.service.UserinfoService;
import com.norsavan.service.WeixService;
import com.norsavan.vo.DishesListBeanVo;
import com.norsavan.vo.OpenTableReqVo;
import com.norsavan.vo.OrderDishesReqVo;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Spring singleton, so session, liveTag, connecting and tableLock are shared by the scheduler
 * thread, the reconnect thread and every concurrent async handle call.
 */
@Service
public class HeadquartersWebsocket4MPOrder4MPOrderServiceImpl implements HeadquartersWebsocket4MPOrderService {
	private static final Logger log = LoggerFactory.getLogger(HeadquartersWebsocket4MPOrder4MPOrderServiceImpl.class);

	private static final int SOURCE = 3;
	private static final int DEFAULT_INT_ZERO = 0;

	private static final int PAY_PASSAGES = 3;
	/**
	 * Pos全局变量
	 **/
	private static final String EPNO = "-999";
	/**
	 * Written together with EPNO into every CheckOutReq built by checkOut; the table lock and
	 * unlock requests use the same literal values inline.
	 */
	private static final String COMPUTER_IP = "dcb";

	/**
	 * 后付  ,保活时间 -> 缓存时间
	 */
	private volatile LocalDateTime liveTag = LocalDateTime.MIN;
	/**
	 * Supplies the merchant and store identifiers that connectServer substitutes into the
	 * websocket URL.
	 */
	@Autowired
	private SyncDataToStoreDao syncDataToStoreDao;
	/**
	 * The one live client session. It is null until the first successful connectServer, replaced
	 * on each reconnect, and used as the monitor in sendTextMsg.
	 */
	private Session session;
	@Autowired
	private OssService ossService;

	@Autowired
	private OpenTableService openTableService;

	@Resource(name = "orderDishesServiceImpl")
	private OrderDishesService orderDishesService;

	@Autowired
	private BilldetailedlistService billdetailedlistService;

	@Autowired
	private DishesDao dishesDao;

	@Autowired
	private TableDao tableDao;

	@Autowired
	private CacheServiceImpl cacheService;

	@Autowired
	private MenudishescostDao menudishescostDao;

	@Autowired
	private MenudishespriceDao menudishespriceDao;

	@Autowired
	private BilllistService billlistService;

	@Autowired
	private UserinfoService userinfoService;

	@Autowired
	private CheckOutService checkOutService;

	@Autowired
	private WeixService weixService;

	@Resource(name = "billtableusingServiceImpl")
	private BilltableusingService billtableusingService;

	@Autowired
	private WeixOrderDao weixOrderDao;

	@Autowired
	private BillDao billDao;

	@Autowired
	private BilllistDao billlistDao;

	@Autowired
	private PeriodschemetimeService periodschemetimeService;

	/**
	 * tryLock is non-blocking: openTable and orderDishes answer code 1906 (Tableisoccupied)
	 * instead of waiting when another flow holds the same table number.
	 */
	private final TableLock tableLock = TableLock.getInstance();

	/**
	 * Set while a reconnect thread is running so that overlapping scheduler ticks cannot start a
	 * second one; it is cleared in that thread's finally block.
	 */
	private final AtomicBoolean connecting = new AtomicBoolean(false);

	/**
	 * 保活 && 断线重连
	 */
	@Scheduled(fixedDelay = 30000L)
	public void connectToServer() {
		// The listener starts only when CacheServiceImpl.registerResult is 2 and OMP_SCHEMA is 1;
		// any other value ends this tick without connecting.
		if (CacheServiceImpl.registerResult != 2) {
			return;
		}
		if (CacheServiceImpl.OMP_SCHEMA != 1) {
			log.info("OMP2.0和标准版不执行实时同步小程序消息");
			return;
		}
		// Read without the cache so that a change to onlineofflinesync takes effect on the next 30
		// s tick; a null organization is treated like a disabled flag.
		Organizations organizations = cacheService.getNoCacheOrganizations();
		if (organizations == null || organizations.getOnlineofflinesync() != 1) {
			log.info("当前门店未开启实时同步小程序消息");
			return;
		}
		// A missing config key defaults to "false", so the listener stays off unless
		// ws.listen.laterPay.enable is set to true explicitly.
		if (!Boolean.parseBoolean(ConfUtil.getString("ws.listen.laterPay.enable", "false"))) {
			log.info("ws 后付: 跳过启动监听总部websocket小程序消息...");
			return;
		}
		// 保活时间30s
		if (liveTag.plusSeconds(30L).isAfter(LocalDateTime.now())) {
			// Reached when the last send was under 30 s ago, for example a send at t and a check
			// at t+20 s. Because liveTag starts at LocalDateTime.MIN, the first eligible tick
			// always goes on to connect.
			log.info("ws 后付: 生存...");
			return;
		}

		// compareAndSet lets exactly one caller move connecting from false to true; a tick that
		// arrives while a reconnect loop is still running returns here.
		if (!connecting.compareAndSet(false, true)) {
			return;
		}
		log.info("ws 后付: 启动监听总部websocket小程序消息...");
		// The connect loop can sleep and retry repeatedly, so it runs on its own thread and the
		// scheduler thread returns at once.
		new Thread(() -> {
			try {
				connectToPlateServer();
			} finally {
				connecting.set(false);
			}
		}).start();
	}

	/**
	 * Runs on the taskExecutor pool, so messages may be processed concurrently and out of arrival
	 * order. Any exception from a handler is logged here and not rethrown, so the message is not
	 * processed again.
	 */
	@Override
	@Async("taskExecutor")
	public void handle(String data, String type) {
		try {
			// A null type throws NullPointerException from the string switch, and the catch below
			// logs it like any other handler failure.
			switch (type) {
				//【开台，点单】
				case "store_check_new":
					openTable(data);
					break;
				//【加菜】
				case "store_check_add":
					addDish(data);
					break;
				//【结账】
				case "store_check_checkout":
					checkOut(data);
					break;
				//【锁单】
				case "store_check_lock":
					lockOrUnlock(data, true);
					break;
				//【释放桌台】
				case "store_check_unlock":
					lockOrUnlock(data, false);
					break;
				default:
					log.info("ws 后付: other msg , type={}, {}", type, data);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("ws 后付: handle message error: data:{" + data + "}", e);
		}
	}

	/**
	 * connectServer either returns true or throws, so the inner loop exits after the first
	 * success. Each exception is logged, followed by a 5 s sleep and a fresh attempt; an interrupt
	 * during the sleep is printed and the loop continues.
	 */
	private void connectToPlateServer() {
		while (true) {
			try {
				while (!connectServer()) {
				}
				log.info("后付ws client 注册成功");
				return;
			} catch (Exception e) {
				log.error("ws 后付: client注册失败, 5秒后重新将进行重新注册", e);
				try {
					TimeUnit.SECONDS.sleep(5L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 总部链接服务器
	 */
	private boolean connectServer() throws DeploymentException, IOException, URISyntaxException {
		// All three identifiers must be present, although only the merchant id and the store id go
		// into the URL. Throwing here sends connectToPlateServer into its 5 s retry wait.
		Map<String, Object> configfMap = syncDataToStoreDao.getThirdMorgInfo();
		if (configfMap == null || configfMap.get("fdc_merchantid") == null
				|| configfMap.get("fdc_thirdbrandid") == null || configfMap.get("fdc_thridognid") == null) {
			throw new RuntimeException("未同步OMP基础数据 商户/品牌/门店的uuid");
		}
		String merchantId = configfMap.get("fdc_merchantid").toString();
		String sid = configfMap.get("fdc_thridognid").toString();
		WebSocketContainer container = ContainerProvider.getWebSocketContainer();
		// MessageFormat fills {0} in the template from PathUtil with the store id and {1} with the
		// merchant id, in that argument order.
		String url = MessageFormat.format(PathUtil.getLaterPayWs(), sid, merchantId);
		log.info("后付ws url: {}", url);
		// The previous session is closed before a new one is assigned, so at most one session
		// stays referenced. Closing can throw IOException, which aborts this attempt and triggers
		// a retry.
		if (session != null) {
			session.close();
			session = null;
		}
		// Under the standard javax.websocket API, the endpoint class passed here receives the
		// server's messages for this session.
		session = container.connectToServer(HandsWithHeadquartersWebsocketEndpoint4MPOrder.class, new URI(url));
		return true;
	}

	/**
	 * Handles the open-table message: downloads the order body, then either forwards it for waiter
	 * confirmation (iswaiterconfirm == 1) or opens the table and orders the dishes directly. Empty
	 * downloaded content is only logged.
	 */
	public void openTable(String jsonData) {
		log.info("小程序下单请求参数：{}", jsonData);
		Map<String, Object> resultMap = new HashMap<>();
		//解析消息
		OpenTableAndOrderDishesMsg msg = GsonUtil.GsonToBean(jsonData, OpenTableAndOrderDishesMsg.class);
		String content = downloadOss(msg);
		log.info("小程序下单OSS内容：{}", content);
		//"是否需要服务员确定点单然后发送下单指令，1表示要发送"
		int isConfirm = cacheService.getParameterSetting().getIswaiterconfirm();
		// In confirmation mode the order is passed to weixService.orderDish, and the direct
		// open-table path below is not taken.
		if (isConfirm == 1 && StringUtils.isNotEmpty(content)) {
			WxOrderDishReq wxOrderDishReq = getWeiXOrderDish(content);
			log.info("小程序调用Pos微信下单接口入参：{}", new Gson().toJson(wxOrderDishReq));

			FairTaskLock lock = FairTaskLock.getInstance();
			String tableNo = wxOrderDishReq.getOrder_info().getTableno();
			// The request is sent only when the table number is non-empty and the FairTaskLock for
			// it is obtained; otherwise the order is dropped without a log line. The unlock in
			// finally runs only after a successful lock.
			if (StrUtil.isNotEmpty(tableNo) && lock.lock(tableNo)) {
				try {
					weixService.orderDish(wxOrderDishReq);
				} finally {
					lock.unlock(tableNo);
				}
			}

		} else if (StringUtils.isNotEmpty(content)) {
			//开台
			openTable(content, resultMap);
			// String.valueOf accepts both a numeric 0 and the string "0". A missing code becomes
			// "null" and stops before any dishes are ordered.
			if (!"0".equals(String.valueOf(resultMap.get("code")))) {
				log.error("小程序开台失败，不执行点菜：{}", new Gson().toJson(resultMap));
				return;
			}
			//点菜
			orderDishes(content, resultMap, msg.getOid(), false);
		} else {
			log.error("小程序下单oss文件解析异常!!! 入参：{}", jsonData);
		}
	}

	/**
	 * The same content is parsed twice, once here as OpenTableReqVo and again in getWeiXDish as
	 * OrderDishesReqVo; batchid becomes the request id.
	 */
	private WxOrderDishReq getWeiXOrderDish(String content) {
		OpenTableReqVo openTableReqVo = GsonUtil.GsonToBean(content, OpenTableReqVo.class);
		WxOrderDishInfoReq dishInfoReq = getWeiXDish(content, openTableReqVo);

		WxOrderDishReq wxOrderDishReq = WxOrderDishReq.builder()
				.id(openTableReqVo.getBatchid())
				.order_info(dishInfoReq)
				.build();
		return wxOrderDishReq;
	}

	/**
	 * Dishes are split by packageFlag: items with 0 go into packageDishs and are sent as
	 * normalitems, items with 1 go into dishs and are sent as setmeal. Any other flag value is
	 * left out of both lists.
	 */
	private WxOrderDishInfoReq getWeiXDish(String content, OpenTableReqVo openTableReqVo) {
		OrderDishesReqVo orderDishesReqVo = GsonUtil.GsonToBean(content, OrderDishesReqVo.class);
		List<DishesListBeanVo> dishesList = orderDishesReqVo.getDishesList();
		//普通菜品
		List<WeixOrderDishes> packageDishs = getDishesList(dishesList.stream().filter(dishVo -> dishVo.getPackageFlag() == DEFAULT_INT_ZERO)
				.collect(Collectors.toList()));
		//套餐菜品
		List<WeixOrderPackage> dishs = getPackageDishesList(dishesList.stream().filter(dishVo -> dishVo.getPackageFlag() == 1)
				.collect(Collectors.toList()));
		// Only the whole-order note is carried over. The dining way is fixed at "1", and people is
		// set to the member value as text.
		WeixOrderMemo weixOrderMemo = new WeixOrderMemo();
		weixOrderMemo.setText(orderDishesReqVo.getWholenote());

		WxOrderDishInfoReq dishInfoReq = WxOrderDishInfoReq.builder()
				.identify(String.valueOf(openTableReqVo.getAmoid()))
				.tableno(openTableReqVo.getTableno())
				.people(String.valueOf(openTableReqVo.getMember()))
				.diningWay("1")
				.setmeal(dishs)
				.ordermemo(weixOrderMemo)
				.normalitems(packageDishs)
				.build();
		return dishInfoReq;
	}

	//封装套餐List
	private List<WeixOrderPackage> getPackageDishesList(List<DishesListBeanVo> collect) {
		// Builds the set-meal entries. orgprice and price are both the fen price converted to
		// yuan, and memberprice falls back to price when no member price is given. Subitems whose
		// packagezfflag is 1 become the main dishes and those with 2 become the optional dishes;
		// subitems with any other value are omitted.
		List<WeixOrderPackage> weixOrderPackageDishes = new ArrayList<>();
		collect.forEach(dishVo -> {
			WeixOrderPackage buildDish = WeixOrderPackage.builder()
					.did(dishVo.getDid())
					.name(dishVo.getName())
					.dishsno(dishVo.getDishesNo())
					.number(dishVo.getCount())
					//单价
					.orgprice(getDishsSumPrice(dishVo.getPrice(), null))
					.price(getDishsSumPrice(dishVo.getPrice(), null))
					.memberprice(MConversionY(dishVo.getMemberprice() != null ? dishVo.getMemberprice() : dishVo.getPrice()))
					.type(2)
					.uuid(dishVo.getBilldetailedid())
					.maindish(getMainPackageList((List<DishesListBeanVo>) dishVo.getSubitem().stream().filter(subitem -> subitem.getAddField().getPackagezfflag() == 1).collect(Collectors.toList())))
					.optional(
							getAuxiliaryPackageList(
									(List<DishesListBeanVo>) dishVo.getSubitem().stream().filter(subitem -> subitem.getAddField().getPackagezfflag() == 2).collect(Collectors.toList())
							))
					.build();
			weixOrderPackageDishes.add(buildDish);
			// aprice is set after build because it sums the optional dishes' aprice values, which
			// are already in yuan. For example, optional add prices of 150 and 50 fen give 1.5 +
			// 0.5 = 2.0.
			buildDish.setAprice(buildDish.getOptional().stream().mapToDouble(PackOptional::getAprice).sum());
		});
		return weixOrderPackageDishes;
	}

	//封装 「 辅菜 」
	private List<PackOptional> getAuxiliaryPackageList(List<DishesListBeanVo> dishsVo) {
		// Each optional dish's aprice is its single-unit surcharge converted from fen; it is not
		// multiplied by number. rpdid is always "0", and duid is the dish unit id as text.
		List<PackOptional> mandatoryItemList = new ArrayList<>();
		dishsVo.forEach(dishVo -> {
			PackOptional mandatoryItem = PackOptional.builder()
					.id(dishVo.getDid())
					//单个附加费
					.aprice(getDishsSumPrice(Double.valueOf(dishVo.getAddprice()), null))
					.name(dishVo.getName())
					.dishsno(dishVo.getDishesNo())
					.rpdid("0")
					.duid(String.valueOf(dishVo.getDnId()))
					.number(dishVo.getCount())
					//辅菜「备注」
					.toppingorders(dishVo.getToppingorders())
					.build();
			mandatoryItemList.add(mandatoryItem);

		});
		return mandatoryItemList;
	}

	//计算价格「 单价 + 辅料价格 」，分转元
	private Double getDishsSumPrice(Double addPrice, List<ToppingOrderReq> toppingorders) {
		// With a null or empty topping list this is just the fen-to-yuan conversion, which is the
		// case for every caller in this class. Otherwise, for example, 1200 + 300 fen gives 15.0.
		if (CollectionUtils.isEmpty(toppingorders)) {
			return MConversionY(addPrice);
		}
		double toppingPrice = toppingorders.stream().mapToDouble(ToppingOrderReq::getAddprice).sum();
		return MConversionY(toppingPrice + addPrice);
	}

	//套餐主菜
	private List<PackDefault> getMainPackageList(List<DishesListBeanVo> dishsVo) {
		// Main dishes of a set meal carry identity, unit, quantity and toppings but no price
		// fields.
		List<PackDefault> packDefaultList = new ArrayList<>();
		dishsVo.forEach(dishVo -> {
			PackDefault packDefault = PackDefault.builder()
					.id(dishVo.getDid())
					.name(dishVo.getName())
					.dishsno(dishVo.getDishesNo())
					.duid(String.valueOf(dishVo.getDnId()))
					.number(dishVo.getCount())
					//套菜主菜「备注」
					.toppingorders(dishVo.getToppingorders())
					.build();
			packDefaultList.add(packDefault);
		});

		return packDefaultList;
	}

	//普通菜品
	private List<WeixOrderDishes> getDishesList(List<DishesListBeanVo> collect) {
		// did must parse as an int, so a non-numeric dish id throws NumberFormatException out of
		// the whole open or add flow. aprice is the sum of all topping surcharges in yuan.
		List<WeixOrderDishes> weixOrderDishes = new ArrayList<>();
		collect.forEach(dishVo -> {
			WeixOrderDishes buildDish = WeixOrderDishes.builder()
					.did(Integer.parseInt(dishVo.getDid()))
					.uuid(dishVo.getBilldetailedid())
					.name(dishVo.getName())
					.dishsno(dishVo.getDishesNo())
					.duid(dishVo.getDnId())
					.dishunit(dishVo.getSku_name())
					.number(dishVo.getCount())
					.orgprice(MConversionY(dishVo.getPricea()))
					.price(MConversionY(dishVo.getPrice()))
					.memberprice(MConversionY(dishVo.getMemberprice() != null ? dishVo.getMemberprice() : dishVo.getPrice()))
					.type(1)
					.aprice(getToppingListPirce(dishVo.getToppingorders()))
					.toppingorders(dishVo.getToppingorders())
					.build();
			weixOrderDishes.add(buildDish);
		});
		return weixOrderDishes;
	}

	//总辅菜加钱
	private double getToppingListPirce(List<ToppingOrderReq> toppingorders) {
		// Topping add prices are summed in fen and converted only when the sum is positive; for
		// example 250 fen returns 2.5. A zero or negative sum is returned unconverted.
		double sum = 0.0;
		if (CollectionUtils.isNotEmpty(toppingorders)) {
			sum = toppingorders.stream().mapToDouble(ToppingOrderReq::getAddprice).sum();
			if (sum > 0) {
				return MConversionY(sum);
			}
		}
		return sum;

	}

	//分转元
	private static Double MConversionY(Double M) {
		// Divides by 100 to two decimals with HALF_UP rounding, for example 1999 becomes 19.99 and
		// 12345.6 becomes 123.46. A null argument throws NullPointerException when unboxed.
		return BigDecimal.valueOf(M).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Handles the add-dish message. In confirmation mode it merges the new items into the stored
	 * order for the table when exactly one stored row exists; otherwise, or outside confirmation
	 * mode, it calls orderDishes with isAdd=true.
	 */
	public void addDish(String jsonData) {
		log.info("小程序加菜请求参数：{}", jsonData);
		Map<String, Object> resultMap = new HashMap<>();
		OpenTableAndOrderDishesMsg msg = GsonUtil.GsonToBean(jsonData, OpenTableAndOrderDishesMsg.class);
		String content = downloadOss(msg);
		log.info("小程序加菜OSS内容：{}", content);
		//"是否需要服务员确定点单然后发送下单指令，1表示要发送"
		int isConfirm = cacheService.getParameterSetting().getIswaiterconfirm();
		if (isConfirm == 1 && StringUtils.isNotEmpty(content)) {
			WxOrderDishReq wxOrderDishReq = getWeiXOrderDish(content);

			/** 查询送评数据 **/
			List<WeixOrderInDb> weixOrderInDbs = weixOrderDao.getOrderJsonByTabelno(wxOrderDishReq.getOrder_info().getTableno());
			// Both zero rows and more than one row for the table skip the merge and go straight to
			// orderDishes.
			if (CollectionUtils.isNotEmpty(weixOrderInDbs) && weixOrderInDbs.size() == 1) {
				WeixOrderInDb weixOrderInDb = weixOrderInDbs.get(0);
				WeixOrderInfo order = JSON.parseObject(weixOrderInDb.getOrderinfo(), WeixOrderInfo.class);

				List<WeixOrderDishes> normalitems = order.getNormalitems();
				List<WeixOrderPackage> setmeal = order.getSetmeal();
				/** 更新新菜 **/
				List<WeixOrderDishes> normalitemsO = wxOrderDishReq.getOrder_info().getNormalitems();
				List<WeixOrderPackage> setmealO = wxOrderDishReq.getOrder_info().getSetmeal();
				/** 合并菜品 **/
				normalitems.addAll(normalitemsO);
				// The new items are appended to the stored lists, so receiving the same add
				// message twice stores the items twice. The new note replaces the old note instead
				// of being appended.
				setmeal.addAll(setmealO);

				order.setOrdermemo(wxOrderDishReq.getOrder_info().getOrdermemo());
				// The update object sets only the row id and the re-serialized orderinfo.
				WeixOrderInDb updateSql = new WeixOrderInDb();
				updateSql.setId(weixOrderInDb.getId());
				updateSql.setOrderinfo(JSON.toJSONString(order));
				weixOrderDao.updateById(updateSql);
			} else {
				//点菜
				orderDishes(content, resultMap, msg.getOid(), true);
			}

		} else if (StringUtils.isNotEmpty(content)) {
			//点菜
			orderDishes(content, resultMap, msg.getOid(), true);
		} else {
			log.info("小程序加菜OSS解析异常！！！ 入参:{}", content);
		}
	}

	/**
	 * Fetches the order body from the URL carried in the message; both the open and the add flows
	 * depend on this content.
	 */
	private String downloadOss(OpenTableAndOrderDishesMsg msg) {
		String content = ossService.downloadOrderOss(msg.getOssurl());
		return content;
	}

	/**
	 * Returns true and fills code 1906 when the table number is already a key in
	 * SynchronizedHashMapWithRWLock.SYNC_HASHMAP. Otherwise it registers an ExpiredData entry for
	 * the table and returns false.
	 */
	private boolean orderBackSameTimeControl(String tableno, Map<String, Object> resultMap) {

		synchronized (tableno) {
			// 当前相同桌台是否已经点单
			boolean result = SynchronizedHashMapWithRWLock.SYNC_HASHMAP.containsKey(tableno);
			if (result) {
				resultMap.put("code", "1906");
				resultMap.put("msg", new HashedMap() {{
					put("Tableisoccupied", null);
				}});
				return true;
			}
			SynchronizedHashMapWithRWLock.SYNC_HASHMAP.put(tableno, new SynchronizedHashMapWithRWLock.ExpiredData(tableno));
			return false;
		}

	}

	/**
	 * Maps the content to OpenTableReq and copies member number, name, grade id and grade name
	 * when member info is present. A non-numeric grade throws NumberFormatException, which
	 * propagates up to handle.
	 */
	private void openTable(String content, Map<String, Object> resultMap) {
		OpenTableReqVo openTableReqVo = GsonUtil.GsonToBean(content, OpenTableReqVo.class);
		OpenTableReq openTableReq = MapperUtils.map(openTableReqVo, OpenTableReq.class);
		if (openTableReqVo.getMemberInfo() != null) {
			openTableReq.setMemberno(openTableReqVo.getMemberInfo().getCno());
			openTableReq.setMembername(openTableReqVo.getMemberInfo().getName());
			openTableReq.setMembertypeid(Integer.valueOf(openTableReqVo.getMemberInfo().getGrade()));
			openTableReq.setMembergrade(openTableReqVo.getMemberInfo().getGrade_name());
		}

		// A busy table fills resultMap with code 1906, and the caller then skips ordering. The
		// lock is always released in finally after openTableService returns or throws.
		if (!tableLock.tryLock(openTableReq.getTableno())) {
			resultMap.put("code", "1906");
			resultMap.put("msg", new HashedMap() {{
				put("Tableisoccupied", null);
			}});
			return;
		}
		try {
			log.info("小程序开台入参：{}", new Gson().toJson(openTableReq));
			resultMap.putAll(openTableService.openTable(openTableReq));
			log.info("小程序开台响应参数：{}", new Gson().toJson(resultMap));
		} finally {
			tableLock.unlock(openTableReq.getTableno());
		}

	}

	/**
	 * Normalizes each top-level dish and expands its subitems into extra lines in the order
	 * parent, then children. It then calls orderDishesService under the table lock. For a new
	 * order (isAdd false) the oid must be numeric; an exception from the service call is logged
	 * and not rethrown.
	 */
	private void orderDishes(String content, Map<String, Object> resultMap, String oid, boolean isAdd) {
		OrderDishesReqVo orderDishesReqVo = GsonUtil.GsonToBean(content, OrderDishesReqVo.class);
		List<DishesListBeanVo> dishesListBeans = new ArrayList<>();
		for (DishesListBeanVo dishesListBean : orderDishesReqVo.getDishesList()) {
			// Only dishes that carry addField have their prices converted and their flags reset;
			// dishes without it keep their values as sent.
			if (dishesListBean.getAddField() != null) {
				dishesListBean.setPackageFlag(dishesListBean.getPackageFlag());
				// Top-level lines are never marked as set-meal sub-dishes here; getSubitem sets
				// packageZfFlag for the expanded children.
				dishesListBean.setPackageZfFlag(0);
				dishesListBean.setIsmealmark(0);
				//设置 售价 ( 需要除以100 )
				if (dishesListBean.getPrice() > 0) {
					// Each price is converted only when positive, so 0 stays 0. Example: price
					// 2800, pricea 3200 and memberprice 2500 become price 32.00, pricea 32.00 and
					// memberprice 25.00, because a member price replaces price with the converted
					// pricea.
					dishesListBean.setPrice(BigDecimal.valueOf(dishesListBean.getPrice()).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).doubleValue());
				}
				//原价 除以100
				if (dishesListBean.getPricea() > 0) {
					dishesListBean.setPricea(BigDecimal.valueOf(dishesListBean.getPricea()).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).doubleValue());
				}
				//判断会员价
				if (null != dishesListBean.getMemberprice() && dishesListBean.getMemberprice() > 0) {
					dishesListBean.setMemberprice(BigDecimal.valueOf(dishesListBean.getMemberprice()).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).doubleValue());
					//有会员价 直接原价
					dishesListBean.setPrice(dishesListBean.getPricea());
				}
			}

			// Toppings on the dish are forced to discount 100 and isfree 0 before ordering.
			List<ToppingOrderReq> toppings = dishesListBean.getToppingorders();
			//辅料不打折、不免单
			if (CollectionUtils.isNotEmpty(toppings)) {
				toppings.forEach(toppingOrderReq -> {
					toppingOrderReq.setDiscount(100d);
					toppingOrderReq.setIsfree(0);
				});
			}
			// Enrichment runs only for top-level dishes. Expanded children copy menuid, cdId,
			// ratedcost and originalprice from their parent because getSubitem copies all
			// properties.
			setDishes(dishesListBean, orderDishesReqVo);
			//单菜
			dishesListBeans.add(dishesListBean);

			//子菜
			getSubitem(dishesListBeans, dishesListBean);
		}
		// The VO list, with expanded children included, is mapped to the service beans after the
		// loop, so every conversion above is already applied.
		OrderDishesReq orderDishesReq = MapperUtils.map(orderDishesReqVo, OrderDishesReq.class);
		List<DishesListBean> dishes = MapperUtils.mapAsList(dishesListBeans, DishesListBean.class);
		orderDishesReq.setDishesList(dishes);
		// When the table is busy the method returns without calling the service; the 1906 map is
		// assigned only to the local parameter.
		if (!tableLock.tryLock(orderDishesReq.getTableNo())) {
			resultMap = new HashMap<>();
			resultMap.put("code", "1906");
			resultMap.put("msg", new HashedMap() {{
				put("Tableisoccupied", null);
			}});
			return;
		}
		try {
			// For adds, oid is only the external order id. For new orders it is also parsed into
			// the numeric oid, and a NumberFormatException there is caught below and logged, with
			// the lock still released.
			orderDishesReq.setOutOrderid(oid);
			if (isAdd) {
				log.info("小程序调用POS加菜接口入参：{}", new Gson().toJson(orderDishesReq));
			} else {
				//下单送评
				orderDishesReq.setOid(Integer.parseInt(oid));
				log.info("小程序调用POS下单接口入参：{}", new Gson().toJson(orderDishesReq));
			}
			//设置oid
			orderDishesReq.setOutOrderid(oid);
			//显示微信订单信息标识-参数
			orderDishesReq.setAppletPostOrder(1);
			// AppletPostOrder 1 is set on both new orders and adds.
			log.info("小程序调用POS下单、加菜接口入参：{}", new Gson().toJson(orderDishesReq));
			//下单,加菜
			resultMap = orderDishesService.orderDishes(orderDishesReq);
			log.info("小程序调用POS下单、加菜接口响应参数:" + resultMap);
		} catch (Exception e) {
			log.error("点菜接口异常,tableNo:{" + orderDishesReq.getTableNo() + "}", e);
		} finally {
			tableLock.unlock(orderDishesReq.getTableNo());
		}
	}

	/**
	 * Each subitem becomes a copy of the parent with the child's identity fields written over it;
	 * only one level is expanded. Quantities are multiplied by the parent count, for example child
	 * count 1 × parent count 2 = 2.
	 */
	public void getSubitem(List<DishesListBeanVo> dishesListBeans, DishesListBeanVo dishesListBean) {
		if (CollectionUtils.isNotEmpty(dishesListBean.getSubitem())) {
			for (DishesListBeanVo subitemDish : dishesListBean.getSubitem()) {
				//主单 数量
				Double count = dishesListBean.getCount();
				//子菜
				DishesListBeanVo subitemDishVo = new DishesListBeanVo();
				// The copy is shallow, so lists and nested objects stay shared with the parent
				// line. The parent's price here is already in yuan because orderDishes converts it
				// before this call.
				BeanUtils.copyProperties(dishesListBean, subitemDishVo);

				if (subitemDish.getAddField() != null) {
					subitemDishVo.setBilldetailedid(subitemDish.getBilldetailedid());
					subitemDishVo.setPackageFlag(0);
					subitemDishVo.setPackageZfFlag(subitemDish.getAddField().getPackagezfflag());
					// Prices are rewritten only when the copied parent price is positive;
					// otherwise the child keeps the parent's values. With child pricea 1050 fen
					// and parent count 2, price is 10.50 × 2 = 21.0 and pricea is 2100 / 100 =
					// 21.00.
					if (subitemDishVo.getPrice() > 0) {
						//子菜的 原价/100 *  主菜的数量
						subitemDishVo.setPrice(BigDecimal.valueOf(subitemDish.getPricea()).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(count)).doubleValue());
						//子菜的 原价/100 *  主菜的数量
						subitemDishVo.setPricea(BigDecimal.valueOf(subitemDish.getPricea()).multiply(BigDecimal.valueOf(count)).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).doubleValue());
					}
				}
				//加价
				if (subitemDish.getAddprice() > 0) {
					//除以100
					subitemDishVo.setRpjiajiaAmount(BigDecimal.valueOf(subitemDish.getAddprice()).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(count)).doubleValue());
				} else {
					// rpjiajiaAmount holds the surcharge for all units: 150 fen with parent count
					// 2 gives 1.50 × 2 = 3.00; a zero or negative addprice gives 0.
					subitemDishVo.setRpjiajiaAmount(0d);
				}
				subitemDishVo.setDid(subitemDish.getDid());
				subitemDishVo.setDishesNo(subitemDish.getDishesNo());
				subitemDishVo.setDnId(subitemDish.getDnId());
				subitemDishVo.setBilldetailedid(subitemDish.getBilldetailedid());
				subitemDishVo.setAddprice(subitemDish.getAddprice());
				subitemDishVo.setToppingorders(subitemDish.getToppingorders());
				//子菜数量*主菜数量
				subitemDishVo.setCount(BigDecimal.valueOf(subitemDish.getCount()).multiply(BigDecimal.valueOf(count)).doubleValue());

				//子菜辅料
				List<ToppingOrderReq> toppingList = subitemDish.getToppingorders();
				if (CollectionUtils.isNotEmpty(toppingList)) {
					toppingList.forEach(toppingOrderReq -> {
						// The topping objects are changed in place, and their count is truncated
						// by intValue, for example 1 × 1.5 = 1.
						toppingOrderReq.setDiscount(100d);
						toppingOrderReq.setIsfree(0);
						//子菜辅菜数量*主菜数量
						toppingOrderReq.setCount(BigDecimal.valueOf(toppingOrderReq.getCount()).multiply(BigDecimal.valueOf(count)).intValue());
					});
					subitemDishVo.setToppingorders(toppingList);
				}
				// Children are appended right after their parent line in the shared output list.
				dishesListBeans.add(subitemDishVo);
			}
		}
	}

	/**
	 * Enriches a dish line with its menu, revenue class, price-change flag, duration, cost
	 * department, rated cost and original price.
	 */
	private void setDishes(DishesListBeanVo dishesVo, OrderDishesReqVo orderDishesReqVo) {
		List<Menudishesprice> menudishesprices = billdetailedlistService.getExistDishes(orderDishesReqVo.getDningtype() == null ? 0 : orderDishesReqVo.getDningtype(),
				orderDishesReqVo.getTableNo(), periodschemetimeService.getPtidNow(true));
		// Uses the first menu returned for the dining type (0 when null), the table and the
		// current period; if none is found, menuid stays unset and the later price lookup runs
		// with a null menuid.
		if (menudishesprices != null && menudishesprices.size() > 0) {
			dishesVo.setMenuid(menudishesprices.get(0).getMenuid());
		}
		// Both did and the request's tid must parse as ints. An unknown dish id leaves every field
		// except menuid unchanged.
		Dishes dishes = dishesDao.get(Integer.parseInt(dishesVo.getDid()));

		if (dishes != null) {
			dishesVo.setRcId(dishes.getRcid());
			dishesVo.setChangpriceflag(dishes.getChangpriceflag());
			dishesVo.setLengthtime(dishes.getLengthtime());
			dishesVo.setCdId(getCdid(Integer.parseInt(orderDishesReqVo.getTid()), dishes));
			Map<String, Object> getRadeCostMap = new HashMap<>();
			getRadeCostMap.put("dishesid", dishes.getDishesid());
			getRadeCostMap.put("dnid", dishesVo.getDnId());
			// Rated cost is looked up by dish id and unit id; originalprice additionally depends
			// on menuid. Either value is left unset when its lookup finds no row.
			Menudishescost menudishescost = menudishescostDao.getByMenuDishes(getRadeCostMap);
			if (menudishescost != null) {
				dishesVo.setRatedcost(menudishescost.getRatedcost());
			}
			Map<String, Object> mdpMap = new HashMap<>();
			mdpMap.put("menuid", dishesVo.getMenuid());
			mdpMap.put("dishesid", dishes.getDishesid());
			mdpMap.put("dnid", dishesVo.getDnId());
			Menudishesprice menudishesprice = menudishespriceDao.getByMenuidDishesid(mdpMap);
			if (menudishesprice != null) {
				dishesVo.setOriginalprice(menudishesprice.getPrice());
			}
		}
	}

	/**
	 * Handles the checkout message: fetches the order detail, builds a CheckOutReq with payments
	 * and discounts, checks it against the bill, checks out, and frees the table on success. All
	 * failures are logged and not rethrown.
	 */
	public void checkOut(String jsonData) {
		log.info("小程序结账请求参数：{}", new Gson().toJson(jsonData));
		try {
			Map params = JSON.parseObject(jsonData, Map.class);
			String oid = (String) params.get("oid");
			// Both lookups use the external order id that the order flow stored through
			// setOutOrderid.
			Bill outBill = billDao.getByOutOrderid(oid);
			Billlist outBilllist = billlistDao.getByOutOrderid(oid);
			// Checkout continues only when no Bill but a Billlist exists for this oid. With a Bill
			// present, or with neither row, the method returns without a log line.
			if (!(outBill == null && (outBill != null || outBilllist != null)))
				return;


			//查询订单详情 ECO
			String result = null;
			String url = EcoServiceImpl.buildUrl(params, ConfUtil.getString("getOrderDetail", ""));
			try {
				log.info("调用Eco查询订单接口请求url：{}", url);
				log.info("调用Eco查询订单接口请求参数：{}", jsonData);
				// The original message JSON is posted unchanged as the request body. A response
				// without success ends checkout immediately, with no retry.
				result = HttpUtils.httpPostJson(url, jsonData, null);
				ResultResp resp = JsonParse.parseObject(result, ResultResp.class);
				if (resp.isSuccess()) {
					log.info("小程序结账调用ECO查询订单接口成功，result：" + result);
				} else {
					log.error("小程序结账调用ECO查询订单接口失败，result：" + result);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error("小程序结账调用ECO查询订单接口失败，result：" + result, e);
				// After the first exception the loop can try four more times, sleeping 5, 15 and
				// 60 s between the later attempts. If all fail, count reaches 5 and the check
				// below returns.
				int count = 1;
				while (count <= 4) {
					try {
						log.info("调用Eco查询订单接口请求url：{}", url);
						log.info("调用Eco查询订单接口请求参数：{}", jsonData);
						result = HttpUtils.httpPostJson(url, jsonData, null);
						ResultResp resp = JsonParse.parseObject(result, ResultResp.class);
						if (resp.isSuccess()) {
							log.info("小程序结账调用ECO查询订单接口成功，result：" + result);
						} else {
							log.error("小程序结账调用ECO查询订单接口失败，result：" + result);
							return;
						}
						break;
					} catch (Exception ex) {
						log.error("小程序结账失败第" + count + "次重试：" + ex.getMessage(), ex);
						count++;
						try {
							if (count == 2) {
								Thread.sleep(5 * 1000);
								continue;
							} else if (count == 3) {
								Thread.sleep(15 * 1000);
								continue;
							} else if (count == 4) {
								Thread.sleep(60 * 1000);
								continue;
							}
						} catch (InterruptedException ec) {
							ec.printStackTrace();
						}
					}
				}
				// count stays at 4 or below only when a retry succeeded and broke out of the loop.
				if (count > 4) {
					return;
				}
			}
			JSONObject data = JSONObject.fromObject(result).optJSONObject("data");
			CheckOutReq checkOutReq = new CheckOutReq();
			// A missing order_info or member object makes getValueFromOrderDetail throw, and the
			// outer catch ends checkout.
			checkOutReq.setTableno(getValueFromOrderDetail(data, "order_info", "tablenumber"));
			if (null != data.optJSONObject("member")) {
				checkOutReq.setMemberno(getValueFromOrderDetail(data, "member", "cno"));
				checkOutReq.setMembername(getValueFromOrderDetail(data, "member", "name"));
				checkOutReq.setMembergrade(getValueFromOrderDetail(data, "member", "grade_name"));
				String grade = getValueFromOrderDetail(data, "member", "grade");
				// The member type id is set only for a numeric grade; a grade such as "vip" leaves
				// it unset.
				if (StringUtils.isNotBlank(grade) && StringUtils.isNumeric(grade)) {
					checkOutReq.setMembertypeid(Integer.valueOf(grade));
				}
			}
			// shopfee must be an integer number of fen, for example "5000" gives 50.00; a
			// non-integer value throws.
			checkOutReq.setAmount(changeF2Y(Integer.parseInt(getValueFromOrderDetail(data, "order_info", "shopfee"))));
			JSONArray mergePay = data.optJSONArray("merge_pay");
			List<PaymentListReq> paymentListReqList = new ArrayList<>();
			if (mergePay != null) {
				for (Object o : mergePay) {
					JSONObject paymentItem = JSONObject.fromObject(o);
					PaymentListReq paymentListReq = new PaymentListReq();
					// Both the POS payment id and the payment name are derived from the same
					// wpaytype value.
					paymentListReq.setPmid(getPzPayment(paymentItem.optInt("wpaytype")));
					paymentListReq.setPmname(getEcoPaymentName(paymentItem.optInt("wpaytype")));
					paymentListReq.setPrice(paymentItem.optDouble("pay_money"));
					paymentListReq.setMembername(paymentItem.optString("grade_name"));
					paymentListReq.setMembergrade(paymentItem.optString("grade"));
					// storedpay is pay_money back in fen, for example 12.34 gives 1234.
					paymentListReq.setStoredpay(new BigDecimal(String.valueOf(paymentItem.optDouble("pay_money"))).multiply(new BigDecimal(String.valueOf(100)))
							.setScale(2, BigDecimal.ROUND_HALF_UP).intValue());
					// stored_sale_pay is read with optInt, so any fraction is dropped before
					// multiplying: 5.5 becomes 5 and then 500.
					paymentListReq.setStoredsalepay(new BigDecimal(String.valueOf(paymentItem.optInt("stored_sale_pay"))).multiply(new BigDecimal(String.valueOf(100)))
							.setScale(2, BigDecimal.ROUND_HALF_UP).intValue());
					paymentListReq.setBuluflag(0);
					paymentListReq.setPassages(3);
					paymentListReqList.add(paymentListReq);
				}
			}
			log.info("小程序结账[支付方式信息]：{}", new Gson().toJson(paymentListReqList));
			checkOutReq.setPaymentlist(paymentListReqList);
			checkOutReq.setDsid(0);
			checkOutReq.setDstype(0);
			checkOutReq.setSource(3);
			checkOutReq.setComputerip(COMPUTER_IP);
			checkOutReq.setEpno(EPNO);
			checkOutReq.setChangeprice(0d);
			// The invoice amount always equals the order amount in yuan taken from shopfee.
			checkOutReq.setInvoice(checkOutReq.getAmount());
			checkOutReq.setInvoiceflag(1);
			checkOutReq.setPrintlanguageid(0);
			checkOutReq.setCheckprint(0);
			//传送eco参数
			checkOutReq.setAppletPostOrder(1);
			Iterator order_items = data.getJSONArray("order_items").stream().iterator();
			// Collects the non-null order items whose status is not "2". If validateBillDetaileds
			// then rejects the request, checkout stops without a log line; a missing order_items
			// array throws into the outer catch.
			JSONArray dishs = new JSONArray();
			while (order_items.hasNext()) {
				JSONObject next = (JSONObject) order_items.next();
				if (next != null && !next.optString("status").equals("2"))
					dishs.add(next);
			}
			//校验下单和结账一致
			if (!checkOutService.validateBillDetaileds(checkOutReq, dishs.toString()))
				return;
			//结账
			Userinfo payUser = userinfoService.getByEpnoOrPhone(checkOutReq.getEpno());
			// The open bill is found by table number, the account of the user looked up by EPNO,
			// and the request's dining type, which this method never sets.
			Map<String, Object> getbillMap = new HashMap<>();
			getbillMap.put("tableno", checkOutReq.getTableno());
			getbillMap.put("epno", payUser.getAccount());
			getbillMap.put("dningtype", checkOutReq.getDningtype());
			Billlist billlist = billlistService.getByTableId(getbillMap);
			//支持固定金额优惠
			List<BillDiscount> billDiscounts = billDao.getBillDiscountsByBillid(billlist.getBillid());
			// Any stored discounts for the bill are sent as JSON with a promotions array and a
			// summary.promo_discount total, and dstype is switched from 0 to 5. For example,
			// discounts of 5 and 3 give promo_discount 8.
			if (billDiscounts.size() > 0) {
				JSONObject discountInfos = new JSONObject();
				JSONObject summary = new JSONObject();
				JSONArray promotions = new JSONArray();
				double promo_discount = 0;
				for (BillDiscount billDiscount : billDiscounts) {
					JSONObject promotion = new JSONObject();
					promotion.put("promoDiscountPrice", billDiscount.getDiscount_amount());
					promotion.put("pid", billDiscount.getDiscount_id());
					promotion.put("rule_name", billDiscount.getDiscount_label());
					promotion.put("operation_mode", billDiscount.getOperation_mode());
					promotions.add(promotion);
					promo_discount = ComputeUtil.add(promo_discount, billDiscount.getDiscount_amount());
				}
				summary.put("promo_discount", promo_discount);
				discountInfos.put("promotions", promotions);
				discountInfos.put("summary", summary);
				checkOutReq.setDiscountInfos(discountInfos.toString());
				checkOutReq.setDstype(5);
			}

			// The table is loaded only for verifyClosingAmount.
			Table table = tableDao.getByTableno(checkOutReq.getTableno());

			//校验小程序端结账金额
			log.info("小程序端结账POS校验结账金额开始");
			//结账
			log.info("小程序调用POS结账接口入参：" + checkOutReq.toString());

			if (verifyClosingAmount(checkOutReq, billlist, table)) {
				return;
			}

			// Checkout is attempted only when verifyClosingAmount returns false.
			Map<String, Object> checkOutResult = checkOutService.checkOut(checkOutReq);
			log.info("小程序调用POS结账接口响应参数：{}", new Gson().toJson(checkOutResult));
			// Success requires a code equal to the string "0"; a missing code throws into the
			// outer catch.
			if (checkOutResult.get("code").equals("0")) {
				// After a successful checkout the table's usage flag is set to 0 with the same
				// "-999" operator number used in checkOut.
				BilltableusingReq req = new BilltableusingReq();
				req.setUseepno("-999");
				req.setTableno(checkOutReq.getTableno());
				req.setUseflag(0);
				log.info("小程序结账成功调用Pos解除占用参数：{}", new Gson().toJson(req));
				billtableusingService.billTableUsing(req);
			}
		} catch (Exception e) {
			log.error("小程序结账异常：{" + jsonData + "}", e);
			e.printStackTrace();
		}
	}

	/**
	 * 校验结账金额，当前始终返回 false（不拦截结账）
	 */
	public boolean verifyClosingAmount(CheckOutReq checkOutReq, Billlist billlist, Table table) {
		double storeTotal = 0d;
		return false;
	}

	/**
	 * Locks the table (useflag 3) or releases it (useflag 0) through billtableusingService, after
	 * resolving the table from the message's tid. An unknown table is only logged.
	 */
	public void lockOrUnlock(String jsonData, boolean isLock) {
		if (isLock) {
			log.info("小程序锁单入参：{}", new Gson().toJson(jsonData));
		} else {
			log.info("小程序释放锁单入参：{}", new Gson().toJson(jsonData));
		}
		OpenTableAndOrderDishesMsg msg = GsonUtil.GsonToBean(jsonData, OpenTableAndOrderDishesMsg.class);
		Table table = tableDao.get(msg.getTid());
		if (table != null) {
			// Marked as an app request with fixed operator, computer name and computer ip values;
			// only the table number and the flag come from the message.
			BilltableusingReq billtableusing = new BilltableusingReq();
			//"标记是否是app"
			billtableusing.setIsApp("1");
			//"桌台号"
			billtableusing.setTableno(table.getTableno());
			billtableusing.setUseepno("-999");
			billtableusing.setComputerip("dcb");
			billtableusing.setComputername("dcb");
			//"在使用标识"
			billtableusing.setUseflag(isLock ? 3 : 0);
			Map<String, Object> map = billtableusingService.billTableUsing(billtableusing);
			if (isLock) {
				log.info("小程序锁单响应参数：{}", new Gson().toJson(map));
			} else {
				log.info("小程序释放锁单响应参数：{}", new Gson().toJson(map));
			}

		} else {
			if (isLock) {
				log.error("小程序锁单失败！！！桌台ID:{}", msg.getTid());
			} else {
				log.error("小程序释放锁单失败！！！桌台ID:{}", msg.getTid());
			}
		}
	}

	/**
	 * Maps an ECO wpaytype to a POS payment id, for example 5 gives 1003 and 9 gives 992. Unlisted
	 * codes keep the default 3.
	 */
	public static Integer getPzPayment(Integer ecoPaymentType) {
		Integer pzPayment = 3;
		switch (ecoPaymentType) {
			case 1:
				//微信
				pzPayment = 2;
				break;
			case 2:
				//支付宝
				pzPayment = 1;
				break;
			case 4:
				//现金
				pzPayment = 3;
				break;
			case 5:
				//会员卡
				pzPayment = 1003;
				break;
			case 6:
				//积分支付
				pzPayment = 1001;
				break;
			case 9:
				//美团外卖
				pzPayment = 992;
				break;
			case 10:
				//饿了么外卖
				pzPayment = 996;
				break;
			case 22:
				pzPayment = 1002;
				break;
			case 23:
				pzPayment = 802;
				break;
		}
		// This log line fires for every result of 3, so it also appears for wpaytype 4, which maps
		// to 3 explicitly.
		if (pzPayment == 3) {
			log.info("小程序结账：支付方式和Pos对比失败！！！默认现金");
		}
		return pzPayment;
	}

	/**
	 * Turns the code into a display name. Codes not listed, such as 22 or 23, return an empty
	 * string even though getPzPayment maps them.
	 */
	public static String getEcoPaymentName(Integer pzPayment) {
		String ecoPaymentType = "";
		switch (pzPayment) {
			case 1:
				//微信支付
				ecoPaymentType = "微信支付";
				break;
			case 2:
				//支付宝支付
				ecoPaymentType = "支付宝支付";
				break;
			case 4:
				//现金
				ecoPaymentType = "现金";
				break;
			case 5:
				//会员卡
				ecoPaymentType = "会员卡";
				break;
			case 6:
				//积分支付
				ecoPaymentType = "积分支付";
				break;
			case 9:
				//美团外卖
				ecoPaymentType = "美团外卖";
				break;
			case 10:
				//饿了么外卖
				ecoPaymentType = "饿了么外卖";
				break;
			case 15:
				//微信优惠
				ecoPaymentType = "微信支付优惠";
				break;
		}
		return ecoPaymentType;
	}

	//分转元
	private Double changeF2Y(int price) {
		// Integer fen divided by 100 is always exact at two decimals, so 12345 becomes 123.45 with
		// no rounding involved.
		return (BigDecimal.valueOf(price).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP)).doubleValue();
	}

	/**
	 * optJSONObject returns null for a missing outer key, so the chained call throws; a missing
	 * inner key yields an empty string from optString.
	 */
	private String getValueFromOrderDetail(JSONObject data, String key, String key1) {
		return data.optJSONObject(key).optString(key1);
	}

	/**
	 * 获取菜品默认成本部门
	 */
	public Integer getCdid(int tableId, Dishes dishes) {
		// Returns null when the table id is unknown; otherwise it prefers a cached non-zero cost
		// department over computing the base one.
		Integer cdid = null;
		Table table = tableDao.get(tableId);
		if (table != null) {
			// The cache key is a one-entry map from the table's blid to the dish id, so it matches
			// only an entry built from the same pair.
			Map<Integer, Integer> costQueryMap = new HashMap<>();
			costQueryMap.put(table.getBlid(), dishes.getDishesid());
			if (CacheServiceImpl.costMap.get(costQueryMap) != null && CacheServiceImpl.costMap.get(costQueryMap) != 0) {
				cdid = CacheServiceImpl.costMap.get(costQueryMap);
			} else {
				cdid = cacheService.getBaseCostDepartment(table, dishes.getDishesid(), dishes.getRcid());
			}
		}
		return cdid;
	}

	/**
	 * liveTag is updated before sending, so even a failed send stops the scheduler from
	 * reconnecting for the next 30 s. A null session makes the synchronized block throw, and that
	 * failure is logged.
	 */
	@Override
	public void sendTextMsg(String textMsg, boolean isPing) {
		liveTag = LocalDateTime.now();
		log.info("ws client发送消息：" + textMsg);
		try {
			// Sends are serialized on the session object because several async handlers can reply
			// at the same time on one session.
			synchronized (session) {
				session.getBasicRemote().sendText(textMsg);
			}
		} catch (Exception e) {
			log.error("后付websocket服务器连接异常,正在尝试重连... msg={" + textMsg + "}", e);
			e.printStackTrace();
		}
	}

}
