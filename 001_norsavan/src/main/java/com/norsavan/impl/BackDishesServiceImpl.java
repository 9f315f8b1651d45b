/*
 * Reverses ordered dishes on an open restaurant bill and reports the outcome as a map with a
 * status code and a message map. It can take every active line of the bill at once, or selected
 * lines matched by detail id or by dish number. backDishes validates the table, bill and request,
 * then either reverses all rows itself or hands partial returns to doBackDishes. Both paths flag
 * the reversed rows, insert negative mirror rows that point back through involveid, log each one
 * with insertToBackDishes, and queue touched package ids for repricing once every row is written.
 * backDishes then recomputes bill totals and table status, prints, pushes to the kitchen display
 * service, notifies external order services and publishes a PosBackDishesEvent. Because backDishes
 * is @Transactional, a runtime exception such as the negative-quantity check rolls back the row
 * changes made before it.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.BackDishesBean;
import com.norsavan.bean.BackDishesReq;
import com.norsavan.bean.eco.PosBackDishesBeanReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DishespracticeDao;
import com.norsavan.dao.GuqingDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.event.PosBackDishesEvent;
import com.norsavan.inte.kds_pz.service.IKdsService;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billtableusing;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Dishespractice;
import com.norsavan.model.Guqing;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Table;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BackDishesService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedtmpService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.KdsService;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrintService1;
import com.norsavan.service.SaulPayService;
import com.norsavan.service.WeixOrderService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.Objects;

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
public class BackDishesServiceImpl implements BackDishesService {
	private Logger logger = LoggerFactory.getLogger(getClass());
	@Autowired
	private BilltableusingDao billtableusingDao;
	@Autowired
	private TableDao tableDao;
	@Autowired
	private BilllistDao billlistDao;
	@Autowired
	private PrintService printService;
	@Autowired
	private BilldetailedlistDao billdetailedlistDao;
	/**
	 * Supplies fresh detail-row ids through getMaxBilldetailedid, the current ptid for stock
	 * returns, and the package and bill price recomputation.
	 */
	@Autowired
	private BillPriceService billPriceService;
	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired
	private BillbackdetailedDao billbackdetailedDao;
	@Autowired
	private GuqingDao guqingDao;
	@Autowired
	private SaulPayService saulPayService;
	@Autowired
	private PrintService1 printService1;
	@Autowired
	private TakeoutfoodbillDao takeoutfoodbillDao;
	@Autowired
	private WeixOrderService weixOrderService;
	@Autowired
	private CacheService cacheService;
	@Autowired
	private KdsService kdsService;
	@Autowired
	private BilldetailedtmpDao billdetailedtmpDao;
	@Autowired
	private DishespracticeDao dishespracticeDao;
	/**
	 * Runs the external order notifications in sayToWeixServer on pool threads, so they don't hold
	 * up the return.
	 */
	@Autowired
	private ThreadPoolTaskExecutor threadPoolTaskExecutor;
	@Autowired
	private BilldetailedtmpService billdetailedtmpService;
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private BilllistService billlistService;
	/**
	 * KDS client used when the kdstype setting is 1; kdsService serves setting 2.
	 */
	@Autowired
	private IKdsService iKdsService;
	/**
	 * Publishes the PosBackDishesEvent as the last step of backDishes.
	 */
	@Autowired
	private ApplicationEventPublisher eventPublisher;

	/**
	 * 退菜
	 */
	@Override
	@Transactional
	public Map<String, Object> backDishes(BackDishesReq backDishesReq) {
		// The map starts as success: code "0" and a message map whose single key is the message
		// text and whose value holds format arguments, null when there are none. Every failure
		// branch replaces both entries and returns at once.
		Map<String, Object> map = new HashedMap();
		map.put("code", "0");
		map.put("msg", new HashedMap() {
			{
				put("Successfuloperation!", null);
			}
		});
		// 桌号实体
		Table table = tableDao.getByTableno(backDishesReq.getTableNo());
		// Table "0000" skips validateTable; for it packFlag is forced to 0, so component rows are
		// only reversed through their package, and a missing grant user falls back to the
		// operator. Any other table, or none, must pass validateTable; a null table comes back
		// with code "0002" and returns here, so table is non-null below.
		if (table == null || !"0000".equals(table.getTableno())) {
			// 验证桌台
			map = validateTable(table, map);
			if (!map.get("code").equals("0")) {
				return map;
			}
		} else {
			backDishesReq.setPackFlag(0);
			backDishesReq.setGrantUser(
					StringUtils.isEmpty(backDishesReq.getGrantUser()) ? backDishesReq.getBackUser() : backDishesReq.getGrantUser());
		}

		// 1,查询账单主表（查询已开台账单）
		Map<String, Object> getbillMap = new HashMap<>();
		// The open bill is looked up by table number, operator epno and dining type; no bill means
		// the table was not opened and yields code 0701.
		getbillMap.put("tableno", table.getTableno());
		getbillMap.put("epno", backDishesReq.getBackUser());
		getbillMap.put("dningtype", backDishesReq.getDningtype());
		Billlist billlist = billlistService.getByTableId(getbillMap);
		if (billlist == null) {
			map.put("code", "0701");
			map.put("msg", new HashedMap() {
				{
					put("Thecurrenttablehasnotyetopened,pleasere-open!", null);
				}
			});
			return map;
		}
		// 退菜点餐宝检查锁桌状态
		if (backDishesReq.getDevicetype() != null && backDishesReq.getDevicetype() != 1 && backDishesReq.getDevicetype() != 2) {
			if (table.getTablestatus() == 2 && billlist.getRecoveuserid() != 0) {
				map.put("code", "1");
				map.put("msg", new HashedMap() {
					{
						put("Thetablehasbeenpre-lockedbypre-settlement,anditisnotallowedtouseDiancaibaotowithdraw!", null);
					}
				});
				return map;
			}
		}

		// 2,查询操作人员
		Userinfo backUser = userinfoDao.getByEpno(backDishesReq.getBackUser());
		// Without a grant epno the operator counts as approver; a grant epno that finds no user
		// leaves grantUser null, which insertToBackDishes also maps back to the operator.
		Userinfo grantUser = backUser;
		if (backDishesReq.getGrantUser() != null) {
			grantUser = userinfoDao.getByEpno(backDishesReq.getGrantUser());
		}

		// 3,获取账单菜品明细
		List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
		// Only original, not yet returned, non-free rows are eligible: involveid 0 excludes the
		// negative mirror rows created by earlier returns, and backflag 0 excludes rows already
		// returned.
		billdetailedlists = billdetailedlists.stream().filter(i -> i.getInvolveid() == 0 && i.getBackflag() == 0 && i.getFreeflag() == 0)
				.collect(Collectors.toList()); // 有效的账单明细
		if (billdetailedlists == null || billdetailedlists.size() == 0) {
			// 账单菜品明细无数据
			map.put("code", "0708");
			map.put("msg", new HashedMap() {
				{
					put("Withdrawdishisnotordered", null);
				}
			});
			return map;
		}

		// 4,退菜，生成退菜记录
		List<Billdetailedlist> backitems_print = new ArrayList<Billdetailedlist>(); // 打印退菜时 所有菜品（包括套餐及组成菜品）
		List<Billdetailedlist> backitems_kds = new ArrayList<Billdetailedlist>(); // kds 推送
		HashSet<Integer> reloadPackPrice_list = new HashSet<Integer>(); // 待重算套餐价格
		// isAll 1 returns every eligible row; bills with mealmarkflag 1 refuse this.
		if (backDishesReq.getIsAll() == 1) {
			// 整单退
			if (billlist.getMealmarkflag() == 1) {
				// 餐标账单不允许整单退
				map.put("code", "1");
				map.put("msg", new HashedMap() {
					{
						put("Menubillsarenotallowedtobecompletelywithdrawn", null);
					}
				});
				return map;
			}
			// Stock goes back for every eligible row, components included, before components are
			// skipped, because their reversal happens inside their package's branch below.
			for (Billdetailedlist billdetailedlist : billdetailedlists) {
				// 退菜估清
				sellOffReturn(billdetailedlist, billPriceService.getPtidNow(false));

				// 非套餐成分的可以直接退。套餐成分 在套餐退菜过程中处理
				if (billdetailedlist.getPackageitemid() != 0)
					continue;
				// 1,修改原记录
				billdetailedlist.setBackflag(1);
				// The original row is kept but flagged returned and stripped of free, discount,
				// expand and special-offer state; buyagainflag 1 becomes 3 so the dish can't be
				// re-fired on this bill, any other value becomes 0.
				billdetailedlist.setFreeflag(0);
				if (billdetailedlist.getBuyagainflag() == 1) {
					// 加标记，退菜后不允许同单加炒
					billdetailedlist.setBuyagainflag(3);
				} else {
					billdetailedlist.setBuyagainflag(0);
				}
				billdetailedlist.setDandiscountflag(0);
				billdetailedlist.setDandiscountreason("");
				billdetailedlist.setExpandflag(0);
				billdetailedlist.setSpecialOffer(0);
				billdetailedlist.setDiscount(100.0);
				// 点餐宝已点未保存，取消保存，退菜
				if (billdetailedlist.getDetailstatus() == 1) {
					billdetailedlist.setDetailstatus(0);
				}
				billdetailedlistDao.update(billdetailedlist);
				//是否为套餐
				if (billdetailedlist.getPackageflag() == 1) {
					reloadPackPrice_list.add(billdetailedlist.getBilldetailedid());// 待重新计算套餐价格
				}
				// The KDS snapshot is taken now, while the object still describes the original
				// row, because the same object is turned into the mirror row next.
				kdsItemControl(backitems_kds, billdetailedlist);

				// 2,新增退菜明细记录
				billdetailedlist.setInvolveid(billdetailedlist.getBilldetailedid());
				// The object is reused as the mirror row: involveid points at the row it reverses,
				// it gets a fresh id, and count, czcount and valuationcount are negated, so count
				// 2 becomes -2. Its non-zero involveid keeps it out of the eligible set on later
				// calls.
				billdetailedlist.setBilldetailedid(billPriceService.getMaxBilldetailedid()); // 生成最大id
				billdetailedlist.setCount(ComputeUtil.sub(0, billdetailedlist.getCount()));
				billdetailedlist.setCzcount(ComputeUtil.sub(0, billdetailedlist.getCzcount(), 3));
				billdetailedlist.setValuationcount( ComputeUtil.sub(0, billdetailedlist.getValuationcount(), 3));
				billdetailedlist.setRemark(backDishesReq.getRemark());
				billdetailedlist.setWaiterepid(backUser.getEpid());
				billdetailedlist.setSendtime(new Date());//发送时间
				billdetailedlist.setBackflag(0);
				billdetailedlistDao.insert(billdetailedlist);
				// 3,退菜记录
				insertToBackDishes(billlist, billdetailedlist, grantUser, backUser);
				// Only mirror rows go to the print list.
				backitems_print.add(billdetailedlist);

				// 4,查询套餐组成菜品（套餐另处理）
				if (billdetailedlist.getPackageflag() == 1) {
					// The package mirror id is queued for repricing. Its components are found in
					// the eligible list by packageitemid equal to involveid, which now holds the
					// original package row id.
					reloadPackPrice_list.add(billdetailedlist.getBilldetailedid());
					// grantUser is reassigned earlier in this method, so the lambda needs this
					// effectively final copy.
					Userinfo grantUser_ = grantUser;
					billdetailedlists.stream().filter(i -> Objects.equals(i.getPackageitemid(), billdetailedlist.getInvolveid())).forEach(o -> {
						// 同套餐菜品标识 退菜标记为1
						o.setBackflag(1);
						if (o.getDetailstatus() == 1) {
							o.setDetailstatus(0);
						}
						o.setFreeflag(0);
						if (o.getBuyagainflag() == 1) {
							// 加标记，退菜后不允许同单加炒
							o.setBuyagainflag(3);
						} else {
							o.setBuyagainflag(0);
						}
						o.setDandiscountflag(0);
						o.setExpandflag(0);
						o.setSpecialOffer(0);
						o.setDiscount(100.0);
						billdetailedlistDao.update(o);
						kdsItemControl(backitems_kds, o);

						// 套餐菜品新增 套餐id改为新生成id
						o.setInvolveid(o.getBilldetailedid());
						o.setBilldetailedid(billPriceService.getMaxBilldetailedid());
						o.setCount(ComputeUtil.sub(0, o.getCount()));
						o.setCzcount(ComputeUtil.sub(0, o.getCzcount(), 3));
						o.setValuationcount(ComputeUtil.sub(0, o.getValuationcount(), 3));
						o.setPackageitemid(billdetailedlist.getBilldetailedid());
						o.setRemark(backDishesReq.getRemark());
						o.setWaiterepid(backUser.getEpid());
						o.setSendtime(new Date());//发送时间
						o.setPackageitemid(billdetailedlist.getBilldetailedid());
						o.setBackflag(0);
						billdetailedlistDao.insert(o);
						backitems_print.add(o);
						// 套餐中菜品退菜记录
						insertToBackDishes(billlist, o, grantUser_, backUser);
					});
				}
			}
		}else {
			// 非整单退
			int type = 1; // 按明细id退
			List<BackDishesBean> backList = backDishesReq.getBackDishesList();
			List<Billdetailedlist> back_details = new ArrayList<>();
			// 没有退菜菜品明细
			if (backList == null || backList.size() == 0) {
				map.put("code", "0707");
				map.put("msg", new HashedMap() {
					{
						put("Dishesdidnotselect", null);
					}
				});
				return map;
			}
			for (BackDishesBean backDishesBean : backList) {
				// Negative quantities throw instead of returning a code; as a runtime exception
				// inside @Transactional it rolls back the transaction.
				if (backDishesBean.getCount() < 0 || (backDishesBean.getCzcount() != null && backDishesBean.getCzcount() < 0)) {
					throw new IllegalArgumentException("退菜数量或重量不能为负数");
				}
			}
			// A non-zero billdetailedid on the first request line switches the whole request to id
			// matching.
			if (backList.get(0).getBilldetailedid() != null && backList.get(0).getBilldetailedid() != 0) {
				for (BackDishesBean backDishesBean : backList) {
					// For table "0000" the request's packageitemid is cleared, so doBackDishes
					// parents component mirror rows to packId.
					if ("0000".equals(table.getTableno())) {
						backDishesBean.setPackageitemid(0);
					}
					// 从账单中查询退菜菜品
					List<Billdetailedlist> back_dish = billdetailedlists.stream()
							.filter(i -> i.getBilldetailedid() == backDishesBean.getBilldetailedid().intValue() && i.getCount() >= backDishesBean.getCount()
									&& (backDishesBean.getCzcount() == null || i.getCzcount() >= backDishesBean.getCzcount()))
							.collect(Collectors.toList());
					// A row qualifies only if its id matches and it holds at least the requested
					// count and, when given, weight. E.g. a row with count 2 and a request for 3
					// yields no match and code 0709.
					if (back_dish == null || back_dish.size() == 0) {
						logger.info("桌台(" + table.getTableno() + ")退菜菜品(明细id:" + backDishesBean.getBilldetailedid() + ")不存在或数量与重量不足以满足退菜请求");
						map.put("code", "0709");
						map.put("msg", new HashedMap() {
							{
								put("Thenumberofwithdrawalsisgreaterthanthenumberoforders", null);
							}
						});
						return map;
					}
					// The first matching row is queued for doBackDishes.
					back_details.add(back_dish.get(0));
				}
			}else {
				// 按菜品编号退
				type = 2;
				for (BackDishesBean backDishesBean : backList) {
					List<Billdetailedlist> back_dish = null;
					// Table "000" has its own matching. A request named with the literal 餐盒费
					// matches by name, and only when isBackToPrice is 1. A request with a nature
					// matches rows whose remark, split on the full-width comma, starts with that
					// nature. Otherwise rows match by dish number alone. The latter two skip rows
					// with non-zero isnoweighing and, when a dnname is sent, also require the
					// row's dictionary entry to carry it.
					if ("000".equals(table.getTableno())){
						if ("餐盒费".equals(backDishesBean.getDishesName())){
							back_dish = billdetailedlists.stream()
									.filter(i -> i.getDishesname().equals(backDishesBean.getDishesName()) && (backDishesBean.getIsBackToPrice() != null && backDishesBean.getIsBackToPrice() == 1))
									.collect(Collectors.toList());
						}else if (backDishesBean.getNature() != null && !"".equals(backDishesBean.getNature())){
							back_dish = new ArrayList<>();
							// 存在做法 , 根据做法去退菜
							for (Billdetailedlist billdetailedlist:billdetailedlists){
								// Objects.toString turns a null remark into "", so split always
								// yields at least one element and remark[0] exists.
								String[] remark = Objects.toString(billdetailedlist.getRemark(), "").split("，");
								if (billdetailedlist.getDishesno().equals(backDishesBean.getDishesNo())) {
									if (billdetailedlist.getIsnoweighing() != 0  || !backDishesBean.getNature().equals(remark[0])) continue;
									if(!org.apache.axis.utils.StringUtils.isEmpty(backDishesBean.getDnname())){
										Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
										if(dictionary.getDnname().equals(backDishesBean.getDnname())){
											back_dish.add(billdetailedlist);
										}
									}else{
										back_dish.add(billdetailedlist);
									}
								}
							}
						}else{
							back_dish = new ArrayList<>();
							// 不存在做法 ，根据菜品去退菜
							for (Billdetailedlist billdetailedlist:billdetailedlists){
								if (billdetailedlist.getDishesno().equals(backDishesBean.getDishesNo())) {
									if (billdetailedlist.getIsnoweighing() != 0) continue;
									if(!org.apache.axis.utils.StringUtils.isEmpty(backDishesBean.getDnname())){
										Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
										if(dictionary.getDnname().equals(backDishesBean.getDnname())){
											back_dish.add(billdetailedlist);
										}
									}else{
										back_dish.add(billdetailedlist);
									}
								}
							}
						}
					}else {
						// Other tables match by dish number, keeping only rows whose isnoweighing
						// is 0.
						back_dish = billdetailedlists.stream()
								.filter(i -> i.getDishesno().equals(backDishesBean.getDishesNo()) && (i.getIsnoweighing() == 0)) // 称重菜品
								.collect(Collectors.toList());

					}
					// 从账单中查询退菜菜品
					if (back_dish == null || back_dish.size() == 0) {
						logger.info("桌台(" + table.getTableno() + ")退菜菜品(菜品编号:" + backDishesBean.getBilldetailedid() + ")不存在");
						map.put("code", "0708");
						map.put("msg", new HashedMap() {
							{
								put("Withdrawdishisnotordered", null);
							}
						});
						return map;
					}
					// 退菜数量大于订单数量 调出
					double count = back_dish.stream().mapToDouble(i -> i.getCount()).sum();
					if (count < backDishesBean.getCount()) {
						map.put("code", "0709");
						map.put("msg", new HashedMap() {
							{
								put("Thenumberofwithdrawalsisgreaterthanthenumberoforders", null);
							}
						});
						return map;
					}
					// All matched rows are queued; doBackDishes decides how much of each to take.
					back_details.addAll(back_dish);
				}
			}
			// 餐标账单中的餐标菜品不允许退
			if (back_details.stream().filter(i -> i.getMealmark() == 1).count() > 0 && billlist.getMealmarkflag()==1) {
				map.put("code", "1");
				map.put("msg", new HashedMap() {
					{
						put("Mealdishesarenotallowedtobereturned", null);
					}
				});
				return map;
			}
			if (back_details!=null && back_details.size()!=0){
				doBackDishes(table, backDishesReq, billlist, billdetailedlists, back_details, backList, grantUser, backUser, type,
						backitems_print, backitems_kds, reloadPackPrice_list);
			}
			
		}
		// 5,套餐价格重算
		if (reloadPackPrice_list != null && reloadPackPrice_list.size() != 0) {
			// Packages are repriced only now, after every mirror and split row exists, by
			// reloading each queued id from the DAO; the set keeps a package from being repriced
			// twice. reloadBillPrice then re-reads all rows, so bill totals see the repriced
			// packages.
			reloadPackPrice_list.forEach(i -> billPriceService.conculatePackWeightPrice(billdetailedlistDao.get(i)));
		}

		// 6,账单主表、餐台状态变动
		reloadBillPrice(billlist, table);

		// 7,与打印服务交互
		doPrint(table, billlist, backitems_print);
		
		//8.Kds
		doKds(backDishesReq,billlist,table,backitems_print, backitems_kds);
		// 9,与微信服务端交互
		sayToWeixServer(billlist);
		// 10,发布退菜事件
		PosBackDishesBeanReq dishesBeanReq = new PosBackDishesBeanReq();
		// The event carries the bill, the request lines, whether this was a whole-bill return, and
		// the printed rows.
		dishesBeanReq.setBilllist(billlist);
		dishesBeanReq.setBackDishesList(backDishesReq.getBackDishesList());
		// 整单退：交出退菜明细及其 uuid
		dishesBeanReq.setFlag(backDishesReq.getIsAll() == 1);
		dishesBeanReq.setBilldetailedlists(backitems_print);
		// The detail ids are the omporderitemuuid values of the printed rows, which are the mirror
		// rows created by this call.
		dishesBeanReq.setDetailIds(backitems_print.stream().map(Billdetailedlist::getOmporderitemuuid).collect(Collectors.toList()));
		eventPublisher.publishEvent(new PosBackDishesEvent(this, dishesBeanReq));

		return map;
	}

	/**
	 * kds产品推送标记
	 * @param backitems_kds
	 * @param billdetailedlist
	 */
	private void kdsItemControl(List<Billdetailedlist> backitems_kds , Billdetailedlist billdetailedlist) {
		// 推送item，向kds推送
		Billdetailedlist kds_item = new Billdetailedlist();
		// The copy goes into a new object, so later changes to the source row, which is reused as
		// the mirror row, do not alter what is pushed to KDS. Spring's BeanUtils copies property
		// values by reference, so nested objects would still be shared.
		BeanUtils.copyProperties(billdetailedlist,kds_item);
		backitems_kds.add(kds_item);
	}

	/**
	 * 与微信服务交互
	 */
	private void sayToWeixServer(Billlist billlist) {
		// Source 1 bills cancel the order through saulPayService; source 3 bills update the
		// third-party order with status 3. The ids are read into locals before scheduling. Each
		// call runs on a pool thread outside this method's transaction, so an exception there does
		// not reach backDishes or undo the return.
		if (billlist.getSource() == 1) {
			String billid = billlist.getBillid();
			threadPoolTaskExecutor.execute(new Thread(() -> {
				saulPayService.deleteOrder(billid, "0");
			}));
		}
		// 第三方撤单
		if (billlist.getSource() == 3) {
			String outOrderid = billlist.getOutorderid();
			cacheService.getOrganizations();

			threadPoolTaskExecutor.execute(new Thread(() -> {
				weixOrderService.updateWeixOrder(outOrderid,null, null, 3);
			}));
		}
	}

	/**
	 * 账单主表、餐台状态变动
	 * 
	 * @param billlist
	 * @param table
	 */
	void reloadBillPrice(Billlist billlist, Table table) {
		// Totals are recomputed from a fresh read of every row, including the mirror rows just
		// inserted. The resulting bill then has its print flag, discount scheme, member price type
		// and recoveuserid reset before saving. Reassigning billlist changes only this method's
		// local.
		List<Billdetailedlist> billdetailedlistss = billdetailedlistDao.getByBillid(billlist.getBillid());
		billlist = billPriceService.getBilllistNow(table, billlist, billdetailedlistss, null, -1, 1);
		billlist.setPrintflag(0);
		billlist.setDsid(0); // 清空优惠方案
		billlist.setDstype(0);
		billlist.setMemberpricetype(0);
		billlist.setRecoveuserid(0); // 清空 复席锁桌 id
		billlistDao.update(billlist);

		// Table "0000" is never updated; any other table not already in status 1 is set to 1.
		if (!"0000".equals(table.getTableno()) && table.getTablestatus() != 1) {
			table.setTablestatus(1);
			tableDao.update(table);
		}
	}

	/**
	 * 退菜关键逻辑
	 * 
	 * @param table 餐台
	 * @param backDishesReq 退菜请求主体
	 * @param billlist 账单主表
	 * @param items_all 账单菜品明细 所有菜品（包括套餐及组成菜品）
	 * @param back_details 账单菜品明细 所有待退菜菜品明细
	 * @param backList 退菜菜品列表 所有退菜请求的菜品
	 * @param grantUser 授权员工
	 * @param backUser 退菜操作员工
	 * @param type 1：按明细id退；2：按菜品编号退
	 * @param backitems_print 打印退菜时 所有菜品（包括套餐及组成菜品）
	 * @param backitems_kds KdsPush
	 * @param reloadPackPrice_list 待重算套餐价格
	 */
	void doBackDishes(Table table, BackDishesReq backDishesReq, Billlist billlist, List<Billdetailedlist> items_all,
			List<Billdetailedlist> back_details, List<BackDishesBean> backList, Userinfo grantUser, Userinfo backUser, int type,
			List<Billdetailedlist> backitems_print, List<Billdetailedlist> backitems_kds, HashSet<Integer> reloadPackPrice_list) {
		// 从账单菜品明细中遍历查找，循环直至将菜退完
		double backCount = 0; // 待退数量
		double backCzcount = 0; // 待退重量
		int packId = 0; // 套餐id
		int packId_spit = 0; // 拆分后的套餐id
		// Sorting by packageitemid, null as 0, puts standalone and package lines before component
		// lines, so packId and packId_spit are set when a component needs them. The sort reorders
		// the caller's list in place, the same list later put into the event and read by doKds.
		backList.sort(Comparator.comparing(o -> o.getPackageitemid()==null? 0 : o.getPackageitemid()));
		for (BackDishesBean backDishesBean : backList) {
			backCount = backDishesBean.getCount();
			backCzcount = backDishesBean.getCzcount() == null ? 0 : backDishesBean.getCzcount();
			List<Billdetailedlist> billdetailedlists = new ArrayList<>();
			// 按明细id查找
			if (type == 1) {
				billdetailedlists = back_details.stream().filter(i -> i.getBilldetailedid() == backDishesBean.getBilldetailedid().intValue())
						.collect(Collectors.toList());
			}else {
				// 支持存在同编号菜品退菜
				if ("000".equals(table.getTableno())){
					if ("餐盒费".equals(backDishesBean.getDishesName())){
						billdetailedlists = back_details.stream()
								.filter(i -> i.getDishesname().equals(backDishesBean.getDishesName()) && (backDishesBean.getIsBackToPrice() != null && backDishesBean.getIsBackToPrice() == 1))
								.collect(Collectors.toList());
					}else if (backDishesBean.getNature() != null && !"".equals(backDishesBean.getNature())){
						for (Billdetailedlist billdetailedlist:back_details){
							if (billdetailedlist.getDishesno().equals(backDishesBean.getDishesNo())) {
								if (billdetailedlist.getRemark() == null || "".equals(billdetailedlist.getRemark())) {
									billdetailedlists.add(billdetailedlist);
								}else {
									String[] remark = billdetailedlist.getRemark().split("，");
									if (billdetailedlist.getDishesno().equals(backDishesBean.getDishesNo()) && backDishesBean.getNature().equals(remark[0])) {
										if(!org.apache.axis.utils.StringUtils.isEmpty(backDishesBean.getDnname())){
											Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
											if(dictionary.getDnname().equals(backDishesBean.getDnname())){
												billdetailedlists.add(billdetailedlist);
											}
										}else{
											billdetailedlists.add(billdetailedlist);
										}
									}
								}

							}
						}
					}else {
						for (Billdetailedlist billdetailedlist:back_details){
							if (billdetailedlist.getDishesno().equals(backDishesBean.getDishesNo())) {
								if(!org.apache.axis.utils.StringUtils.isEmpty(backDishesBean.getDnname())){
									Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
									if(dictionary.getDnname().equals(backDishesBean.getDnname())){
										billdetailedlists.add(billdetailedlist);
									}
								}else{
									billdetailedlists.add(billdetailedlist);
								}
							}
						}
					}
				}else {
					billdetailedlists = back_details.stream()
							.filter(i -> i.getDishesno().equals(backDishesBean.getDishesNo())).collect(Collectors.toList());
				}
			}
			for (Billdetailedlist billdetailedlist : billdetailedlists) {
				// 跳过负数记录
				if(billdetailedlist.getCount() < 0) continue;
				double itemCount = billdetailedlist.getCount(); // 数量
				double itemCzcount = billdetailedlist.getCzcount(); // 重量

				// 套餐成份菜退单时候跳过
				if((backDishesReq.getPackFlag() != null && backDishesReq.getPackFlag() != 0) || ((billdetailedlist.getPackageitemid() == 0))) {
					// 待退数量小于明细数量，拆菜
					if (backCount < itemCount) {
						logger.info("桌台(" + table.getTableno() + ")退菜菜品(" + billdetailedlist.getDishesname() + ")数量大于要退的数量，进行拆菜操作");
						int changenameId = billdetailedlist.getBilldetailedid();
						// 1,原记录保留未退的数量与重量
						billdetailedlist.setCount(ComputeUtil.sub(itemCount, backCount));
						billdetailedlist.setCzcount(ComputeUtil.sub(itemCzcount, backCzcount, 3));
						billdetailedlist.setValuationcount(billdetailedlist.getCzcount());
						// 做法计价重量不足起始重量时按起始重量计
						if (billdetailedlist.getPracticeid() != 0 && billdetailedlist.getPracticetype() == 1) {
							Dishespractice dishespractice = dishespracticeDao.getByDishespracticeM(billdetailedlist.getDishesid(),
									billdetailedlist.getPracticeid());
							if (billdetailedlist.getCzcount() <= dishespractice.getStartweight()) {
								billdetailedlist.setValuationcount(dishespractice.getStartweight());
							}
						}
						// 点餐宝已点未保存，取消保存，退菜
						if (billdetailedlist.getDetailstatus() == 1) {
							billdetailedlist.setDetailstatus(0);
						}
						billdetailedlistDao.update(billdetailedlist);

						// This KDS snapshot describes the row after it was reduced to the
						// remaining quantity.
						kdsItemControl(backitems_kds, billdetailedlist);

						// 套餐重量价格计算
						if (billdetailedlist.getPackageflag() == 1) {
							reloadPackPrice_list.add(billdetailedlist.getBilldetailedid());// 待重新计算套餐价格
						} else if (billdetailedlist.getPackageitemid() != 0) {
							reloadPackPrice_list.add(billdetailedlist.getPackageitemid()); // 待重新计算套餐价格
						}

						// 2,新增正数退菜明细记录
						billdetailedlist.setBilldetailedid(billPriceService.getMaxBilldetailedid()); // 生成最大id
						billdetailedlist.setCount(backCount);
						billdetailedlist.setCzcount(backCzcount);
						billdetailedlist.setValuationcount(billdetailedlist.getCzcount());
						if (billdetailedlist.getPracticeid() != 0 && billdetailedlist.getPracticetype() == 1) {
							Dishespractice dishespractice = dishespracticeDao.getByDishespracticeM(billdetailedlist.getDishesid(),
									billdetailedlist.getPracticeid());
							if (billdetailedlist.getCzcount() <= dishespractice.getStartweight()) {
								billdetailedlist.setValuationcount(dishespractice.getStartweight());
							}
						}
						if (billdetailedlist.getBuyagainflag() == 1) {
							// 加标记，退菜后不允许同单加炒
							billdetailedlist.setBuyagainflag(3);
						} else {
							billdetailedlist.setBuyagainflag(0);
						}
						billdetailedlist.setBackflag(1);
						billdetailedlist.setFreeflag(0);
						billdetailedlist.setDandiscountflag(0);
						billdetailedlist.setDandiscountreason("");
						billdetailedlist.setExpandflag(0);
						billdetailedlist.setSpecialOffer(0);
						billdetailedlist.setDiscount(100.0);
						// 套餐标记
						if (billdetailedlist.getPackageflag() == 1) {
							// A package's positive split row id is kept in packId_spit so
							// component rows handled afterwards attach to it.
							packId_spit = billdetailedlist.getBilldetailedid();
						}
						if ((billdetailedlist.getPackageitemid() != 0 && packId_spit != 0)) {
							billdetailedlist.setPackageitemid(packId_spit);
						}
						billdetailedlistDao.insert(billdetailedlist);

						// 按比例拆分套餐成分菜品
						if (type == 2 && billdetailedlist.getPackageflag() == 1) {
							items_all.stream().filter(i -> i.getPackageitemid() == changenameId).forEach(o -> {
								double item_splitCount = ComputeUtil.mul(ComputeUtil.div(o.getCount(), itemCount), billdetailedlist.getCount());
								if (o.getBuyagainflag() == 1) {
									// 加标记，退菜后不允许同单加炒
									o.setBuyagainflag(3);
								} else {
									o.setBuyagainflag(0);
								}
								o.setCount(ComputeUtil.sub(o.getCount(),item_splitCount));
								billdetailedlistDao.update(o);
								// 套餐菜品拆分退
								o.setBilldetailedid(billPriceService.getMaxBilldetailedid());
								o.setCount(item_splitCount);
								o.setPackageitemid(billdetailedlist.getBilldetailedid());
								o.setCzcount(0.0);
								o.setBackflag(1);
								o.setFreeflag(0);
								o.setDandiscountflag(0);
								o.setExpandflag(0);
								o.setSpecialOffer(0);
								o.setDiscount(100.0);
								billdetailedlistDao.insert(o);
							});
						}
						// 2,退菜菜品名称 临时表插入数据
						if (billdetailedlist.getChangnameflag() == 1) {
							insertToDishTmp(changenameId, billdetailedlist.getBilldetailedid());
						}
						// 套餐重量价格计算
						if (billdetailedlist.getPackageflag() == 1) {
							reloadPackPrice_list.add(billdetailedlist.getBilldetailedid());
						} else if (billdetailedlist.getPackageitemid() != 0) {
							reloadPackPrice_list.add(billdetailedlist.getPackageitemid());
						}

						// 3,新增负数退菜明细记录
						billdetailedlist.setInvolveid(billdetailedlist.getBilldetailedid());

						// The negative row's involveid points at the positive returned row, not
						// the original, so the original stays active with its remaining quantity.
						billdetailedlist.setBilldetailedid(billPriceService.getMaxBilldetailedid());
						billdetailedlist.setCount(ComputeUtil.sub(0, backCount));
						billdetailedlist.setCzcount(ComputeUtil.sub(0, backCzcount, 3));
						billdetailedlist.setValuationcount(ComputeUtil.sub(0, billdetailedlist.getValuationcount(), 3));
						billdetailedlist.setRemark(backDishesBean.getRemark());
						billdetailedlist.setWaiterepid(backUser.getEpid());
						billdetailedlist.setBackflag(0);
						billdetailedlist.setSendtime(new Date());
						// 套餐成份菜页面中没传递套餐标识，缺失套餐id
						if ((backDishesBean.getPackageitemid() == null || backDishesBean.getPackageitemid() == 0)
								&& billdetailedlist.getPackageitemid() != 0) {
							// A component whose request line names no package takes packId as
							// parent: the last package row handled in this call, or 0 if none.
							billdetailedlist.setPackageitemid(packId);
						}
						billdetailedlistDao.insert(billdetailedlist);
						// 4,退菜记录
						insertToBackDishes(billlist, billdetailedlist, grantUser, backUser);

						if (billdetailedlist.getPackageflag() == 1) {
							reloadPackPrice_list.add(billdetailedlist.getBilldetailedid());
						} else if (billdetailedlist.getPackageitemid() != 0) {
							reloadPackPrice_list.add(billdetailedlist.getPackageitemid());
						}
						backitems_print.add(billdetailedlist);

						// The split fully satisfies this request line, so both remainders drop to
						// zero and the loop ends below.
						backCount = 0;
						backCzcount = 0;
					} else {
						// 待退数量不小于明细数量，整条退
						if (billdetailedlist.getPackageitemid() != 0 && packId_spit != 0) {
							billdetailedlist.setPackageitemid(packId_spit);
						}

						boolean canheBackPrintFlag = true;
						// With isBackToPrice 1, part of the unit price is returned instead of the
						// dish. The row's count first becomes the requested count, then
						// backAfterPrice = row price minus requested price, which must lie between
						// 0 and the row price. E.g. price 12 and refund 4: the row stays active at
						// 8 with backflag 0 and is not printed. A refund of 12 gives 0, and the
						// row is returned outright.
						if (backDishesBean.getIsBackToPrice() != null && backDishesBean.getIsBackToPrice() == 1) {
							// 退价格：按退回单价调整原记录单价
							billdetailedlist.setCount(backCount);
							// 单价变动后的价格
							double backAfterPrice = ComputeUtil.sub(billdetailedlist.getPrice(), backDishesBean.getPrice());
							if (backAfterPrice < 0 || backAfterPrice > billdetailedlist.getPrice()) {
								throw new IllegalArgumentException("退价金额超出菜品单价范围");
							}
							if (backAfterPrice != 0) {
								canheBackPrintFlag = false;// 仅调价时不打印
								// 设置退菜后的价格
								billdetailedlist.setPrice(backAfterPrice);
								billdetailedlist.setPricea(backAfterPrice);
								billdetailedlist.setBackflag(0);
							} else {
								billdetailedlist.setBackflag(1);
							}
						} else {
							billdetailedlist.setBackflag(1);
						}
						if (billdetailedlist.getBuyagainflag() == 1) {
							// 加标记，退菜后不允许同单加炒
							billdetailedlist.setBuyagainflag(3);
						} else {
							billdetailedlist.setBuyagainflag(0);
						}
						// 菜品调整
						billdetailedlist.setFreeflag(0);
						billdetailedlist.setDandiscountflag(0);
						billdetailedlist.setDandiscountreason("");
						billdetailedlist.setExpandflag(0);
						billdetailedlist.setSpecialOffer(0);
						billdetailedlist.setDiscount(100.0);
						// 点餐宝已点未保存，取消保存，退菜
						if (billdetailedlist.getDetailstatus() == 1) {
							billdetailedlist.setDetailstatus(0);
						}
						// 修改原记录
						billdetailedlistDao.update(billdetailedlist);

						kdsItemControl(backitems_kds, billdetailedlist);

						// Only a returned row, backflag 1, gets a negative mirror row and a back
						// record, and only then does backCount drop by the row's count; e.g.
						// backCount 3 over a row of 2 leaves 1 for the next candidate.
						if (billdetailedlist.getBackflag() == 1) {
							// 套餐重量价格计算
							if (billdetailedlist.getPackageflag() == 1) {
								reloadPackPrice_list.add(billdetailedlist.getBilldetailedid());// 待重新计算套餐价格
							} else if (billdetailedlist.getPackageitemid() != 0) {
								reloadPackPrice_list.add(billdetailedlist.getPackageitemid()); // 待重新计算套餐价格
							}

							// 新增负数退菜明细记录
							billdetailedlist.setInvolveid(billdetailedlist.getBilldetailedid());

							billdetailedlist.setBilldetailedid(billPriceService.getMaxBilldetailedid());
							billdetailedlist.setCount(ComputeUtil.sub(0, billdetailedlist.getCount()));
							billdetailedlist.setCzcount(ComputeUtil.sub(0, billdetailedlist.getCzcount(), 3));
							billdetailedlist.setValuationcount(ComputeUtil.sub(0, billdetailedlist.getValuationcount(), 3));
							billdetailedlist.setRemark(backDishesBean.getRemark());
							billdetailedlist.setWaiterepid(backUser.getEpid());
							billdetailedlist.setSendtime(new Date());
							billdetailedlist.setBackflag(0);
							// 套餐成份菜品中，没传套餐id
							if ((backDishesBean.getPackageitemid() == null || backDishesBean.getPackageitemid() == 0)
									&& billdetailedlist.getPackageitemid() != 0) {
								billdetailedlist.setPackageitemid(packId);
							}

							billdetailedlistDao.insert(billdetailedlist);
							insertToBackDishes(billlist, billdetailedlist, grantUser, backUser);

							// 套餐重量价格计算
							if (billdetailedlist.getPackageflag() == 1) {
								reloadPackPrice_list.add(billdetailedlist.getBilldetailedid());// 待重新计算套餐价格
							} else if (billdetailedlist.getPackageitemid() != 0) {
								reloadPackPrice_list.add(billdetailedlist.getPackageitemid()); // 待重新计算套餐价格
							}
							backCount = ComputeUtil.sub(backCount, itemCount);
						}
						if (canheBackPrintFlag) {
							backitems_print.add(billdetailedlist);
						}
						// The weight remainder drops by the row's weight in every whole-row case,
						// price adjustments included.
						backCzcount = ComputeUtil.sub(backCzcount, itemCzcount,3);
					}

					// 非整单且退菜的菜品本身是套餐，成分菜品做退菜标识调整
					if ((backDishesReq.getPackFlag() == null || backDishesReq.getPackFlag() == 0) && billdetailedlist.getPackageflag() == 1) {
						Userinfo grantUser_ = grantUser;
						items_all.stream().filter(i -> Objects.equals(i.getPackageitemid(), billdetailedlist.getInvolveid())).forEach(o -> {
							if (o.getBuyagainflag() == 1) {
								// 加标记，退菜后不允许同单加炒
								o.setBuyagainflag(3);
							} else {
								o.setBuyagainflag(0);
							}
							// 同套餐菜品标识 退菜标记为1
							o.setBackflag(1);
							// 点餐宝已点未保存，取消保存，退菜
							if (o.getDetailstatus() == 1) {
								o.setDetailstatus(0);
							}
							billdetailedlistDao.update(o);
							kdsItemControl(backitems_kds, o);

							// 套餐菜品新增 套餐id改为新生成id
							o.setInvolveid(o.getBilldetailedid());
							o.setBilldetailedid(billPriceService.getMaxBilldetailedid());
							o.setCount(ComputeUtil.sub(0, o.getCount()));
							o.setCzcount(ComputeUtil.sub(0,  o.getCzcount(), 3));
							o.setValuationcount(ComputeUtil.sub(0, o.getValuationcount(), 3));
							o.setRemark(backDishesBean.getRemark());
							o.setWaiterepid(backUser.getEpid());
							o.setPackageitemid(billdetailedlist.getBilldetailedid());
							o.setSendtime(new Date());
							o.setPackageitemid(billdetailedlist.getBilldetailedid());
							o.setBackflag(0);
							billdetailedlistDao.insert(o);
							// 套餐中菜品退菜记录
							insertToBackDishes(billlist, o, grantUser_, backUser);
							backitems_print.add(o);
						});
					}
					// 套餐标识，用于标记套餐成分菜
					if (billdetailedlist.getPackageflag() == 1) {
						packId = billdetailedlist.getBilldetailedid();
					}
					// 直接退完之后 则跳出
					if (backCount == 0 && backCzcount == 0) {
						break;
					}
					logger.info("桌台(" + table.getTableno() + ")退菜菜品(" + billdetailedlist.getDishesname() + ")数量不够退菜，循环下个同编号菜品进行退菜");
				}
			}
		}
	}

	/**
	 * 新增临时名称表
	 *
	 * @param billdetailedlid
	 * @param billdetailedid_new
	 */
	void insertToDishTmp(int billdetailedlid, int billdetailedid_new) {
		billdetailedtmpService.insertToDishTmp(billdetailedlid, billdetailedid_new);
	}

	/**
	 * 新增退菜记录（退菜用）
	 * 
	 * @param billlist
	 * @param billdetailedlist 退菜菜品（明细）
	 * @param grantUser
	 * @param backUser
	 */
	void insertToBackDishes(Billlist billlist, Billdetailedlist billdetailedlist, Userinfo grantUser, Userinfo backUser) {
		// Called with a negative mirror row, so the record's billdetailedid is that row,
		// billdetailedinvolveid is the row it reverses, and count and czcount are negative. doKds
		// later uses these records to map printed rows back to the reversed row.
		Billbackdetailed billbackdetailed = new Billbackdetailed();
		billbackdetailed.setOgnid(billdetailedlist.getOgnid());
		billbackdetailed.setBilldetailedid(billdetailedlist.getBilldetailedid());
		billbackdetailed.setBilldetailedinvolveid(billdetailedlist.getInvolveid());
		billbackdetailed.setCount(billdetailedlist.getCount());
		billbackdetailed.setCzcount(billdetailedlist.getCzcount());
		billbackdetailed.setDbacktime(new Date());
		billbackdetailed.setRemark(billdetailedlist.getRemark());
		billbackdetailed.setWaiterepid(backUser.getEpid());
		if (grantUser != null) {
			billbackdetailed.setGrantepid(grantUser.getEpid());
		} else {
			billbackdetailed.setGrantepid(backUser.getEpid());
		}
		billbackdetailed.setUseepid(billdetailedlist.getUseepid());
		// 如果账单已经有过预结单 则需要标记此笔退单需要打印预结
		if (billlist.getPrintflag() == 1) {
			billbackdetailed.setPrintbackflag(1);
		} else {
			billbackdetailed.setPrintbackflag(0);
		}

		billbackdetailedDao.insert(billbackdetailed);
	}

	/**
	 * 退菜估清
	 * 
	 * @param billdetailedlist 退菜的菜品明细
	 * @param ptid
	 */
	void sellOffReturn(Billdetailedlist billdetailedlist, int ptid) {
		//查未清估清
		List<Guqing> guqings = guqingDao.getByDishesidAndDnid(billdetailedlist.getDishesid(), billdetailedlist.getDnid(),1);
		if (guqings == null || guqings.size() == 0)
			return;
		Guqing guqing = guqings.get(0);
		// 是估清，且估清方案是当前方案时，更新方案估清数据
		if (guqing.getGuqingflag() == 4 && guqing.getValue2().equals(String.valueOf(ptid))) {
			guqing.setValue(String.valueOf(Double.valueOf(guqing.getValue()) - billdetailedlist.getCount()));
			guqingDao.update(guqing);
		}
	}

	/**
	 * 验证桌台
	 * 
	 * @param table
	 * @param resultMap
	 * @return
	 */
	@Override
	public Map<String, Object> validateTable(Table table, Map<String, Object> resultMap) {
		// 1,查询餐台使用情况
		Billtableusing billtableusing = new Billtableusing();
		// A null table skips the usage lookup. The checks below all write into the same map, and
		// later ones overwrite earlier ones.
		billtableusing = table == null ? null : billtableusingDao.get(table.getTableno());
		// useflag 2 and 3 both set code 1, with the using employee's name as the {0} argument of
		// the message.
		if (billtableusing != null && billtableusing.getUseflag() == 2) {
			// 预清台
			resultMap.put("code", "1");
			Billtableusing finalBilltableusing = billtableusing;
			resultMap.put("msg", new HashedMap() {
				{
					put("Thetable{0}ispre-closingandcannotdothisoperation", new Object[] { finalBilltableusing.getUseepname() });
				}
			});
		}
		if (billtableusing != null && billtableusing.getUseflag() == 3) {
			// 验证到结账台
			resultMap.put("code", "1");
			Billtableusing finalBilltableusing1 = billtableusing;
			resultMap.put("msg", new HashedMap() {
				{
					put("Thetable{0}ischeckingoutandcannotdothisoperation", new Object[] { finalBilltableusing1.getUseepname() });
				}
			});
		}

		// An unavailable table (null, status 0, 3 or 4, locked, or isweix 1) sets 0002, overriding
		// any usage message above.
		if (table == null || table.getTablestatus() == 0 || table.getTablestatus() == 3 || table.getTablestatus() == 4 || table.getIslock() == 1
				|| table.getIsweix() == 1) {
			resultMap.put("code", "0002");
			resultMap.put("msg", new HashedMap() {
				{
					put("Thetabledoesnotexistorthetableistemporarilyunavailable.", null);
				}
			});
		}
		// The caller's map is changed in place and returned; code stays "0" only if every check
		// passes.
		return resultMap;
	}

	/**
	 * 同步调用 打印方法
	 * 
	 * @param table
	 * @param billlist
	 * @param back_items
	 */
	void doPrint(Table table, Billlist billlist, List<Billdetailedlist> back_items) {
		// For table "000", the takeout bill for this bill number is loaded. The return is printed
		// only when Utils.getMinutes returns true for its dining time, the current time formatted
		// as yyyy-MM-dd HH:mm:ss, and the organization's reservationtime. Other tables always
		// print.
		if (table.getTableno().equals("000")) {
			Organizations organizations = cacheService.getOrganizations();
			SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBeanByBillNo(billlist.getBillno());
			// 调用取餐时间方法，取传入时间与当前时间的差
			boolean bol = Utils.getMinutes(takeoutfoodbill.getDiningtime(), sp.format(new Date()), organizations.getReservationtime());
			if (bol) {
				printService1.orderDishesPrint(billlist, back_items, table, "9", "49", null, "", "",null);
			}
		} else {
			printService1.orderDishesPrint(billlist, back_items, table, "9", "49", null, "", "",null);
		}
	}
	
	/**
	 * Pushes the return to the kitchen display only when the kds setting is 1. kdstype 1 sends the
	 * snapshots collected during the return; kdstype 2 builds its own list according to how the
	 * return was requested.
	 */
	void doKds(BackDishesReq backDishesReq,Billlist billlist,Table table,List<Billdetailedlist> backitems_print, List<Billdetailedlist> backitems_kds) {
		Parametersetting parametersetting=cacheService.getParameterSetting();
		//开启kds的情况下，推送kds
		if(parametersetting.getKds() == 1) {
			//新方式
			if(parametersetting.getKdstype() == 1) {
				iKdsService.backDish(table, billlist, backitems_kds);
			}else if(parametersetting.getKdstype()==2) {
				//老方式逻辑
				//判断是全单退菜还是动作选择退一部分
				if(backDishesReq.getIsAll()==1) {//判断为全单退
					// Whole-bill return: re-reads the bill and pushes, in mode 1, every row with
					// count above 0 and freeflag 0, which leaves out the negative mirror rows.
					List<Billdetailedlist> billdetaileds = billdetailedlistDao.getByBillid(billlist.getBillid());
					//只推未退的菜品
					billdetaileds = billdetaileds.stream().filter(i -> i.getCount()>0 && i.getFreeflag() == 0).collect(Collectors.toList());
					kdsService.sayToKdsForChangeNum(billlist, table, billdetaileds,1);
				}else if(backDishesReq.getBackDishesList()!=null && backDishesReq.getBackDishesList().get(0).getBilldetailedid() != null && backDishesReq.getBackDishesList().get(0).getBilldetailedid() != 0) {//按明细id退菜
                    if(backDishesReq.getBackDishesList() != null && backDishesReq.getBackDishesList().size() > 0 ) {
						List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billlist.getBillid());//账单菜品
						List<Billdetailedlist> billdetaileds = new ArrayList<Billdetailedlist>();//推送用的菜单对象
						List<Billdetailedlist> detaileds = new ArrayList<Billdetailedlist>();//补套餐的辅助
						for(BackDishesBean backDishesBean : backDishesReq.getBackDishesList()) {//前台传过的菜品
							Billdetailedlist billdetailedlist = new Billdetailedlist();
							billdetailedlist.setCount(backDishesBean.getCount());
							//退菜的账单菜品id
							billdetailedlist.setBilldetailedid(backDishesBean.getBilldetailedid());
							//根据id获取账单菜品
							Billdetailedlist billdetailed=billdetailedlistDao.get(backDishesBean.getBilldetailedid());
							if(billdetailed != null) {
								billdetailedlist.setDishesid(billdetailed.getDishesid());
								billdetailedlist.setDishesno(billdetailed.getDishesno());
							}
							//如果退菜是套餐，找到成分一起推到kds
							detaileds = billdetailedlistList.stream().filter(i -> (backDishesBean.getBilldetailedid().intValue() == i.getPackageitemid())).collect(Collectors.toList());
							if(detaileds != null&&detaileds.size()>0) {
                                for (Billdetailedlist billde:detaileds){
									billdetaileds.add(billde);
                                }
                            }
							billdetaileds.add(billdetailedlist);
						}
						kdsService.sayToKdsForChangeNum(billlist, table, billdetaileds,0);
                    }
				}else {//按菜品编号退菜
                    if(backDishesReq.getBackDishesList()!= null && backDishesReq.getBackDishesList().size() > 0) {
                    	List<Billdetailedlist> billdetaileds=new ArrayList<Billdetailedlist>();
                    	// Dish-number return, mode 0. Each printed row becomes a stub with its
                    	// negative count and its dish. The back record fetched with the printed
                    	// row's id, when found, supplies billdetailedinvolveid as the stub's id;
                    	// without a record the stub has no id.
                    	for (Billdetailedlist backDishesBean : backitems_print) {
                    		Billdetailedlist billdetailedlist = new Billdetailedlist();
                    		billdetailedlist.setCount(backDishesBean.getCount());
							billdetailedlist.setDishesno(backDishesBean.getDishesno());
							billdetailedlist.setDishesid(backDishesBean.getDishesid());
						    Billbackdetailed billbackdetailed = billbackdetailedDao.get(backDishesBean.getBilldetailedid());
							if(billbackdetailed!=null) {
								billdetailedlist.setBilldetailedid(billbackdetailed.getBilldetailedinvolveid());
							}
							billdetaileds.add(billdetailedlist);
						}
						kdsService.sayToKdsForChangeNum(billlist, table, billdetaileds,0);
                    }
				}

			}
		}

	}

}
