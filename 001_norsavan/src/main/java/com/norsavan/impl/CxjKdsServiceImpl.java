package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.BackDishesBean;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.MemberInfoBean;
import com.norsavan.bean.MemberMoneyForPrint;
import com.norsavan.bean.OrderPracticeReq;
import com.norsavan.bean.SwitchControlBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.HttpUtils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.CxjKdsDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.SwitchControlDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.TakeOutFoodBillPayInfoDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.event.UploadOrderEvent;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.BilldetailedlistPms;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Businessloc;
import com.norsavan.model.CxjKdsSynchro;
import com.norsavan.model.Language;
import com.norsavan.model.OmpOrder;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.CxjKdsService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.ssdp.utils.CxjSSDPUtils;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * 餐行健PMS对接接口
 */
@Service
public class CxjKdsServiceImpl implements CxjKdsService {

	/**
	 * Logger looked up by the name "kds" rather than by class, so every queued payload, URL and
	 * server reply logged below follows that logger's configuration.
	 */
	private Logger log = LoggerFactory.getLogger("kds");
	/**
	 * 注入账单明细dao
	 */
	@Autowired
	private BilldetailedlistDao billdetailedlistDao;
	/**
	 * 注入餐行健推送dao
	 */
	@Autowired
	private CxjKdsDao cxjKdsDao;
	/**
	 * 注入餐台dao
	 */
	@Autowired
	private TableDao tableDao;
	/**
	 * 注入参数设置dao
	 */
	@Autowired
	private ParametersettingDao parametersettingDao;
	/**
	 * 注入业务区域dao
	 */
	@Autowired
	private BusinesslocDao businesslocDao;
	/**
	 * 注入加料dao
	 */
	@Autowired
	private BilldetailedToppingDao billdetailedToppingDao;

	/**
	 * Used only by addReSync. The event it publishes is consumed by handleUploadPmsOrder on this
	 * same bean, so every push leaves the caller's thread through this publisher.
	 */
	@Autowired
	private ApplicationEventPublisher eventPublisher;

	/**
	 * getOmpSchema() == 1 bypasses the parameter-table gate in every public method and switches
	 * order_id_short to getOmpOrderMapping(omporderuuid); checkout also tests it when choosing
	 * whether to send new_order_id_short.
	 */
	@Autowired
	private CacheService cacheService;

	/**
	 * Supplies the printed label of the member-discount entry built in generateOrderDiscount.
	 */
	@Autowired
	private LanguageDicService languageDicService;

	/**
	 * Loads the user named by the first dish line's useepid, so the operator sent for new orders
	 * and added items is that line's orderer rather than the caller's userinfo whenever lines are
	 * present.
	 */
	@Autowired
	private UserinfoDao userinfoDao;

	/**
	 * Resolves each payment's pmid to the payment record whose pmno is sent as pay_type_id at
	 * checkout.
	 */
	@Autowired
	private PaymentDao paymentDao;

	/**
	 * Read only by getInvoiceChannel, under the key "invoicechannel".
	 */
	@Autowired
	private SwitchControlDao switchControlDao;

	/**
	 * At checkout, loads the OMP order by the bill's omporderuuid to obtain new_order_id_short.
	 */
	@Autowired
	private BillDao billDao;

	/**
	 * Its per-bill row count is one of the conditions that decide whether checkout sends
	 * new_order_id_short.
	 */
	@Autowired
	private TakeOutFoodBillPayInfoDao takeOutFoodBillPayInfoDao;

	/**
	 * Single shared formatter for every time field in the payloads: 24-hour clock, second
	 * precision. Passing a null Date to format throws, so every call guards nullable times or
	 * expects non-null ones.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}
	};
	/**
	 * 新单
	 * 开台：开台  结账：结束
	 *
	 * @param bill 开台信息 billlist
	 * @return
	 */
	@Override
	public int synchroAddBill(Billlist bill, List<Billdetailedlist> billdetailedlists, Userinfo userinfo) {
		// Passes a null topping list; generateBillDetailListAddJsonArray treats null like empty
		// and then loads all toppings of the bill from the database instead.
		return this.synchroAddBill(bill, billdetailedlists, userinfo, null);
	}

	/**
	 * 新单
	 * 开台：开台  结账：结束   开台推送
	 *
	 * @param bill                 开台信息 billlist
	 * @param billdetailedlists    菜品列表 billdetailedlist
	 * @param userinfo             操作人 userinfo
	 * @param billdetailedTopping  菜品加料列表
	 * @return
	 */
	@Override
	public int synchroAddBill(Billlist bill, List<Billdetailedlist> billdetailedlists, Userinfo userinfo, List<BilldetailedTopping> billdetailedTopping) {
		//基础条件检验  OMP模式下默认执行推送
		if (cacheService.getOmpSchema() != 1) {
			// Gate shared by every public push. When the OMP schema is 1 the push always proceeds.
			// Otherwise only the first parametersetting row decides: an empty table or isopenkds
			// other than 1 returns 0 before anything is built. Example: schema 0 with isopenkds 1
			// proceeds; schema 0 with isopenkds 0 returns 0.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//执行推送任务

		return doSynchroAddBill(bill, billdetailedlists, userinfo, CxjSSDPUtils.kdsServerIp, billdetailedTopping);
	}

	/**
	 * 修改单 开台：订单修改  结账：订单修改
	 *
	 * @param bill             账单列表 billlist
	 * @return
	 */
	@Override
	public int synchroUpdateBill(Billlist bill) {
		//基础条件检验
		if (cacheService.getOmpSchema() != 1) {
			// Same gate. An update carries only the order header (table, status, channel, people
			// count); items are sent as an empty array.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//执行推送任务
		return doSynchroUpdateBill(bill, CxjSSDPUtils.kdsServerIp);
	}

	/**
	 * 删除单 开台：订单删除  结账：订单结束
	 *
	 * @param bill             账单列表 billlist
	 * @return
	 */
	@Override
	public int synchroDeleteBill(Billlist bill) {
		//基础条件检验
		if (cacheService.getOmpSchema() != 1) {
			// Same gate. Once it passes, the bill's stored detail lines are loaded by billid just
			// below, so they reflect the database at call time rather than anything the caller
			// holds.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//执行推送任务
		List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(bill.getBillid());
		// The delete message sends only header fields (order id, channel, optional order_type_id)
		// with an empty order_items array.
		return doSynchroDeleteBill(bill, billdetailedlists, CxjSSDPUtils.kdsServerIp);
	}

	/**
	 * 加菜 开台：订单添加子项  结账：订单中添加子项
	 *
	 * @param bill             账单列表 billlist
	 * @param billdetailedlists 新增的账单详情 billdetailedlist
	 * @param billdetailedTopping 新增的加料列表
	 * @return
	 */
	@Override
	public int synchroAddBillDetailed(Billlist bill, List<Billdetailedlist> billdetailedlists, Userinfo userinfo, List<BilldetailedTopping> billdetailedTopping) {
		//基础条件检验
		if (cacheService.getOmpSchema() != 1) {
			// Same gate. The caller passes only the newly added lines and, optionally, their
			// toppings; an empty topping list makes the builder reload every topping of the bill
			// and match them by line id.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//执行推送任务
		return doSynchroAddBillDetailed(bill, billdetailedlists, userinfo, CxjSSDPUtils.kdsServerIp, billdetailedTopping);
	}

	/**
	 * 删菜 开台：订单更新子项  结账：订单中更新子项
	 *
	 * @param bill             账单列表 billlist
	 * @param billdetailedlists 修改的账单详情 billdetailedlist
	 * @return
	 */
	@Override
	public int synchroUpdateBillDetailed(Billlist bill, List<Billdetailedlist> billdetailedlists) {
		//基础条件检验
		if (cacheService.getOmpSchema() != 1) {
			// Same gate. The lines passed should be those whose quantity or weight changed, since
			// only ids, total, count, sort and weight fields of them are sent.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//执行推送任务
		return doSynchroUpdateBillDetailed(bill, billdetailedlists, CxjSSDPUtils.kdsServerIp);
	}

	/**
	 * 退菜 开台：订单删除子项  结账：订单中删除子项
	 *
	 * @param bill             账单列表 billlist
	 * @param billdetailedlists 删除的账单详情 billdetailedlist
	 * @return
	 */
	public int synchroDeleteBillDetailed(Billlist bill, List<Billdetailedlist> billdetailedlists) {
		//基础条件检验
		if (cacheService.getOmpSchema() != 1) {
			// Same gate. Only the order and line ids of the removed lines reach the payload.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//执行推送任务
		return doSynchroDeleteBillDetailed(bill, billdetailedlists, CxjSSDPUtils.kdsServerIp);
	}

	/**
	 * 并台 开台：桌合并  结账：桌后合并
	 *
	 * @param bill             目标桌 billlist
	 * @param billlistList     待合并桌 billlist
	 * @param userinfo         操作人 userinfo
	 * @return
	 */
	@Override
	public int synchroMergeTable(Billlist bill, List<Billlist> billlistList, Userinfo userinfo) {
		//基础条件检验
		if (cacheService.getOmpSchema() != 1) {
			// Same gate. A merge sends the target bill id, the source bill ids and the operator,
			// with no item lines.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//执行推送任务
		return doSynchroMergeTable(bill, billlistList, userinfo, CxjSSDPUtils.kdsServerIp);
	}

	/**
	 * 转菜 开台：订单合并子项  结账：订单中合并子项
	 *
	 * @param sourceBilllist             源订单
	 * @param targetBilllist             目标订单
	 * @param billdetailedlists 转菜菜品集合 list  源转菜明细  目标转菜明细
	 * @return
	 */
	@Override
	public int synchroTransferDish(Billlist sourceBilllist, Billlist targetBilllist, List<BilldetailedlistPms> billdetailedlists, Userinfo userinfo) {
		//基础条件检验
		if (cacheService.getOmpSchema() != 1) {
			// Same gate. BilldetailedlistPms entries carry the old, new and whole-line ids that
			// decide how each transferred line is described.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//执行推送任务
		return doSynchroTransferDish(sourceBilllist, targetBilllist, billdetailedlists, userinfo, CxjSSDPUtils.kdsServerIp);
	}

	/**
	 * 换桌 开台：订单更新信息  结账：订单中更新信息
	 *
	 * @param bill             源订单
	 * @param userinfo         操作人 userinfo
	 * @return
	 */
	@Override
	public int synchroChangeTable(Billlist bill,Userinfo userinfo) {
		//基础条件检验
		if (cacheService.getOmpSchema() != 1) {
			// Same gate. A table change is sent as an "update" with the table, workstation and
			// take number recomputed from the bill's current tableid.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//执行推送任务
		return doSynchroChangeTable(bill, userinfo, CxjSSDPUtils.kdsServerIp);
	}

	/**
	 * 退菜(拼接) 开台：订单删除子项  结账：删除订单子项
	 * @param billdetailedlists   退菜菜品集合
	 * @param userinfo         操作人 userinfo
	 * @return
	 */
	@Override
	public int synchroReturnDishes(List<BackDishesBean> billdetailedlists, Userinfo userinfo){
		//基础条件检验
		if (cacheService.getOmpSchema() != 1) {
			// Same gate. Each BackDishesBean becomes one returned-dish entry keyed by its
			// billdetailedid.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//执行推送任务
		return doSynchroReturnDishes(billdetailedlists, userinfo, CxjSSDPUtils.kdsServerIp);
	}

	/**
	 * 退菜(全退)  开台：订单删除子项  结账：删除订单子项
	 *
	 * @param billdetailedlists   退菜菜品集合
	 * @param userinfo         操作人 userinfo
	 * @return
	 */
	@Override
	public int synchroReturnAllDishes(List<Billdetailedlist> billdetailedlists, Userinfo userinfo){
		//基础条件检验
		if (cacheService.getOmpSchema() != 1) {
			// Same gate. Lines are keyed by their involveid, not their billdetailedid, when sent.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//执行推送任务
		return doSynchroReturnAllDishes(billdetailedlists, userinfo, CxjSSDPUtils.kdsServerIp);
	}
	/**
	 * 赠菜   开台：订单更新子项  结账：订单中更新子项
	 *
	 * @param billdetailedlists   赠菜菜品集合
	 * @param userinfo         操作人 userinfo
	 * @return
	 */
	@Override
	public int synchroGiftDishes(List<Billdetailedlist> billdetailedlists, Userinfo userinfo){
		//基础条件检验
		if (cacheService.getOmpSchema() != 1) {
			// Same gate. Each gifted line's freememo becomes the reason in the message.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//执行推送任务
		return doSynchroGiftDishes(billdetailedlists, userinfo, CxjSSDPUtils.kdsServerIp);
	}
	/**
	 * 催菜    开台：订单催菜  结账：订单催菜
	 *
	 * @param bill             账单列表 billlist
	 * @param billdetailedlists   催菜菜品集合
	 * @param userinfo         操作人 userinfo
	 * @return
	 */
	@Override
	public int synchroExpedited(Billlist bill, List<Billdetailedlist> billdetailedlists,Userinfo userinfo){
		//基础条件检验
		if (cacheService.getOmpSchema() != 1) {
			// Same gate. The message names the bill and the ids of the lines to hurry, plus the
			// operator.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//执行推送任务
		return doSynchroExpedited(bill, billdetailedlists, userinfo, CxjSSDPUtils.kdsServerIp);
	}
	/**
	 * 开台 开台：提供开台菜品模板
	 *
	 * @param billdetailedlists   开台菜品集合
	 * @param userinfo         操作人 userinfo
	 * @return
	 */
	@Override
	public int synchroOpenDish(Billlist bill,List<Billdetailedlist> billdetailedlists,Userinfo userinfo){
		//基础条件检验
		if (cacheService.getOmpSchema() != 1) {
			// Same gate. The message names the bill, operator, first line's send time and the
			// opened lines' ids.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//执行推送任务
		return doSynchroOpenDish(bill, billdetailedlists, userinfo, CxjSSDPUtils.kdsServerIp);
	}


	/**
	 * 新增订单推送 同步到餐行健KDS(新单)
	 * 开台：开台  结账：结束
	 *
	 * @param bill                 开台信息 billlist
	 * @param billdetailedlists    菜品列表 billdetailedlist
	 * @param userinfo             操作人 userinfo
	 * @param kdsurl               kds 访问地址
	 */
	private int doSynchroAddBill(Billlist bill, List<Billdetailedlist> billdetailedlists, Userinfo userinfo, String kdsurl, List<BilldetailedTopping> billdetailedTopping) {
		// Builds the "add" message from the full new-order header and every passed line with
		// condiments, then queues it as type 1. Returning 1 means only that the event was
		// published; delivery is attempted later and its outcome is only logged or stored. Any
		// exception while building, for example Integer.valueOf failing on a non-numeric packid,
		// is logged and reported as -1.
		ObjectMapper mapper = new ObjectMapper();
		JSONObject params = new JSONObject();

		try {
			//生成请求url
			String mUrl = kdsurl + "/order/sync/index";

			//生成请求参数
			params.put("sync_type", "add");
			// The header builder looks up the table and writes tableno and tablename back onto
			// this Billlist, so the caller's object is changed by this call.
			params.put("order", this.generateBillListAddJSONObject(bill, userinfo, billdetailedlists));
			// The same line builder serves add_items, so new orders and added dishes share one
			// item layout.
			params.put("order_items", this.generateBillDetailListAddJsonArray(bill, billdetailedlists, billdetailedTopping));

			//加入推送队列
			this.addReSync(params,1);

			return 1;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}
	}

	/**
	 * 修改订单推送 同步到餐行健KDS(修改单)
	 *
	 * 开台：订单修改  结账：订单修改
	 *
	 * @param bill                 开台信息 billlist
	 * @param kdsurl               kds地址
	 */
	private int doSynchroUpdateBill(Billlist bill, String kdsurl) {
		// "update" message, type 2: header from generateBillListUpdateJSONObject and an explicitly
		// empty order_items array.
		ObjectMapper mapper = new ObjectMapper();
		JSONObject params = new JSONObject();

		try {
			//生成请求url
			String mUrl = kdsurl + "/order/sync/index";

			//生成请求参数
			params.put("sync_type", "update");
			params.put("order", this.generateBillListUpdateJSONObject(bill));
			params.put("order_items", new JSONArray());

			//加入推送队列
			this.addReSync(params, 2);

			return 1;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}
	}

	/**
	 * 删除订单推送 同步到餐行健KDS(删除单)
	 * 开台：订单删除  结账：订单结束
	 *
	 * @param bill                 修改信息 billlist
	 * @param billdetailedlists    菜品列表 billdetailedlist
	 * @param kdsurl               kds地址
	 */
	private int doSynchroDeleteBill(Billlist bill, List<Billdetailedlist> billdetailedlists, String kdsurl) {
		// "delete" message, type 3: header carrying only the order id and channel fields, with an
		// empty order_items array.
		ObjectMapper mapper = new ObjectMapper();
		JSONObject params = new JSONObject();

		try {
			//生成请求url
			String mUrl = kdsurl + "/order/sync/index";

			//生成请求参数
			params.put("sync_type", "delete");
			params.put("order", this.generateBillListDeleteJSONObject(bill));
			params.put("order_items", new JSONArray());

			//加入推送队列
			this.addReSync(params, 3);

			return 1;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}

	}

	/**
	 * 加菜推送 同步到餐行健KDS(传入要加的菜品listdetailed)
	 * 开台：订单添加子项  结账：订单中添加子项
	 *
	 * @param bill                 修改信息 billlist
	 * @param billdetailedlists    菜品列表 billdetailedlist
	 */
	private int doSynchroAddBillDetailed(Billlist bill, List<Billdetailedlist> billdetailedlists, Userinfo userinfo, String kdsurl, List<BilldetailedTopping> billdetailedTopping) {
		// "add_items" message, type 4. The header takes operator and order_time from the first new
		// line, and the items are full line objects with condiments for just the lines passed in.
		ObjectMapper mapper = new ObjectMapper();
		JSONObject params = new JSONObject();

		try {
			//生成请求url
			String mUrl = kdsurl + "/order/sync/index";

			//生成请求参数
			params.put("sync_type", "add_items");
			params.put("order", this.generateBillListAddItemJSONObject(bill, userinfo, billdetailedlists));
			// A null or empty topping list here makes the builder reload all toppings of the bill;
			// only those whose billdetailedid matches a passed line are attached.
			params.put("order_items", this.generateBillDetailListAddJsonArray(bill, billdetailedlists, billdetailedTopping));

			//加入推送队列
			this.addReSync(params, 4);

			return 1;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}

	}

	/**
	 * 删菜推送 同步到餐行健KDS(传出改变的listdetailed)
	 * 开台：订单更新子项  结账：订单中更新子项
	 *
	 * @param bill                 修改信息 billlist
	 * @param billdetailedlists    菜品列表 billdetailedlist
	 */
	private int doSynchroUpdateBillDetailed(Billlist bill, List<Billdetailedlist> billdetailedlists, String kdsurl) {
		// "update_items" message, type 5: each line is reduced to ids, pricea total, count, sort,
		// czcount weights and the weighing spec.
		ObjectMapper mapper = new ObjectMapper();
		JSONObject params = new JSONObject();

		try {
			//生成请求url
			String mUrl = kdsurl + "/order/sync/index";

			//生成请求参数
			params.put("sync_type", "update_items");
			params.put("order", this.generateBillListUpdateItemJSONObject(bill));
			params.put("order_items", this.generateBillDetailListUpdateItemJsonArray(bill, billdetailedlists));

			//加入推送队列
			this.addReSync(params, 5);

			return 1;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}

	}

	/**
	 * 删除某一项子项推送 同步到餐行健KDS(传出删除的listdetailed)
	 * 开台：订单删除子项  结账：订单中删除子项
	 * @param bill                 修改信息 billlist
	 * @param billdetailedlists    变更菜品列表 billdetailedlist
	 * @param kdsurl               地址
	 */
	private int doSynchroDeleteBillDetailed(Billlist bill, List<Billdetailedlist> billdetailedlists, String kdsurl) {
		// "delete_items" message, type 6: header plus an order_id/order_item_id pair for every
		// removed line.
		ObjectMapper mapper = new ObjectMapper();
		JSONObject params = new JSONObject();

		try {
			//生成请求url
			String mUrl = kdsurl + "/order/sync/index";

			//生成请求参数
			params.put("sync_type", "delete_items");
			params.put("order", this.generateBillListDeleteItemJSONObject(bill));
			params.put("order_items", this.generateBillDetailListDeleteItemJsonArray(bill, billdetailedlists));

			//加入推送队列
			this.addReSync(params, 6);

			return 1;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}

	}

	/**
	 * 并台 开台：桌合并  结账：桌后合并
	 *
	 * @param bill             目标桌 billlist
	 * @param billlistList     待合并桌 billlist
	 * @param userinfo         操作人 userinfo
	 * @return
	 */
	private int doSynchroMergeTable(Billlist bill, List<Billlist> billlistList, Userinfo userinfo, String kdsurl) {
		// "merge_table" message, type 7: the target id, joined source ids and operator all ride in
		// the order object, and order_items stays empty.
		ObjectMapper mapper = new ObjectMapper();
		JSONObject params = new JSONObject();

		try {
			//生成请求url
			String mUrl = kdsurl + "/order/sync/index";

			//生成请求参数
			params.put("sync_type", "merge_table");
			params.put("order", this.generateBillListMergeTableJSONObject(bill, billlistList, userinfo));
			params.put("order_items", new JSONArray());

			//加入推送队列
			this.addReSync(params, 7);

			return 1;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}

	}

	/**
	 * 转菜 开台：订单合并子项  结账：订单中合并子项
	 *
	 * @param sourceBilllist             源订单
	 * @param targetBilllist             目标订单
	 * @param billdetailedlists 转菜菜品集合 list  源转菜明细  目标转菜明细
	 * @return
	 */
	private int doSynchroTransferDish(Billlist sourceBilllist, Billlist targetBilllist, List<BilldetailedlistPms> billdetailedlists, Userinfo userinfo, String kdsurl) {
		// "transfer_dish" message, type 8. The header describes the target bill; every item names
		// the source and target bill ids and, for partial moves, the split-off line id.
		ObjectMapper mapper = new ObjectMapper();
		JSONObject params = new JSONObject();

		try {
			//生成请求url
			String mUrl = kdsurl + "/order/sync/index";

			//生成请求参数
			params.put("sync_type", "transfer_dish");
			params.put("order", this.generateBillListTransferDishJSONObject(targetBilllist, userinfo, billdetailedlists));
			params.put("order_items", this.generateBillDetailListTransferDishJsonArray(sourceBilllist, targetBilllist, billdetailedlists, userinfo));

			//加入推送队列
			this.addReSync(params, 8);

			return 1;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}

	}

	/**
	 * 换桌 开台：订单更新信息  结账：订单中更新信息
	 *
	 * @param bill             源订单
	 * @param userinfo         操作人 userinfo
	 * @return
	 */
	private int doSynchroChangeTable(Billlist bill, Userinfo userinfo, String kdsurl) {
		// A table change reuses sync_type "update", like doSynchroUpdateBill, but is queued with
		// its own type 9 and a header carrying table, workstation, take_no and operator.
		ObjectMapper mapper = new ObjectMapper();
		JSONObject params = new JSONObject();

		try {
			//生成请求url
			String mUrl = kdsurl + "/order/sync/index";

			//生成请求参数
			params.put("sync_type", "update");
			params.put("order", this.generateBillListChangeTableJSONObject(bill, userinfo));
			params.put("order_items", new JSONArray());

			//加入推送队列
			this.addReSync(params, 9);

			return 1;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}

	}

	/**
	 * 退菜(拼接) 开台：订单删除子项  结账：删除订单子项
	 * @param billdetailedlists   退菜菜品集合
	 * @param userinfo         操作人 userinfo
	 * @return
	 */
	private int doSynchroReturnDishes(List<BackDishesBean> billdetailedlists, Userinfo userinfo, String kdsurl) {
		// "return_dishes" message with an empty order object; type 10 is shared with
		// doSynchroReturnAllDishes, which sends the same sync_type.
		ObjectMapper mapper = new ObjectMapper();
		JSONObject params = new JSONObject();

		try {
			//生成请求url
			String mUrl = kdsurl + "/order/sync/index";

			//生成请求参数
			params.put("sync_type", "return_dishes");
			//order是选填项
			params.put("order", new JSONObject());
			params.put("order_items", this.generateBillDetailListReturnDishesJsonArray(billdetailedlists, userinfo));

			//加入推送队列
			this.addReSync(params, 10);

			return 1;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}

	}
	/**
	 * 退菜(全退) 开台：订单删除子项  结账：删除订单子项
	 *
	 * @param billdetailedlists   退菜菜品集合
	 * @param userinfo         操作人 userinfo
	 * @return
	 */
	private int doSynchroReturnAllDishes(List<Billdetailedlist> billdetailedlists, Userinfo userinfo, String kdsurl) {
		// Same sync_type and type 10 as doSynchroReturnDishes, so the server sees both alike. Only
		// the id source differs: each line's involveid instead of a bean's billdetailedid.
		ObjectMapper mapper = new ObjectMapper();
		JSONObject params = new JSONObject();

		try {
			//生成请求url
			String mUrl = kdsurl + "/order/sync/index";

			//生成请求参数
			params.put("sync_type", "return_dishes");
			//order是选填项
			params.put("order", new JSONObject());
			params.put("order_items", this.generateBillDetailListReturnAllDishesJsonArray(billdetailedlists, userinfo));

			//加入推送队列
			this.addReSync(params, 10);

			return 1;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}

	}
	/**
	 * 赠菜   开台：订单更新子项  结账：订单中更新子项
	 *
	 * @param billdetailedlists   赠菜菜品集合
	 * @param userinfo         操作人 userinfo
	 * @return
	 */
	private int doSynchroGiftDishes(List<Billdetailedlist> billdetailedlists, Userinfo userinfo, String kdsurl) {
		// "gift_dishes" message, type 11, with an empty order object and one entry per gifted
		// line.
		ObjectMapper mapper = new ObjectMapper();
		JSONObject params = new JSONObject();

		try {
			//生成请求url
			String mUrl = kdsurl + "/order/sync/index";

			//生成请求参数
			params.put("sync_type", "gift_dishes");
			//order是选填项
			params.put("order", new JSONObject());
			params.put("order_items", this.generateBillDetailListGiftDishesJsonArray(billdetailedlists, userinfo));

			//加入推送队列
			this.addReSync(params, 11);

			return 1;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}

	}

	/**
	 * 催菜    开台：订单催菜  结账：订单催菜
	 *
	 * @param bill             账单列表 billlist
	 * @param billdetailedlists   催菜菜品集合
	 * @param userinfo         操作人 userinfo
	 * @return
	 */
	private int doSynchroExpedited(Billlist bill, List<Billdetailedlist> billdetailedlists,Userinfo userinfo, String kdsurl) {
		// "expedited" message, type 13: header with bill id, operator and channel; items hold only
		// the order and line ids.
		ObjectMapper mapper = new ObjectMapper();
		JSONObject params = new JSONObject();

		try {
			//生成请求url
			String mUrl = kdsurl + "/order/sync/index";

			//生成请求参数
			params.put("sync_type", "expedited");
			params.put("order", this.generateBillListExpeditedJSONObject(bill,userinfo));
			params.put("order_items", this.generateBillDetailListExpeditedJsonArray(bill, billdetailedlists));

			//加入推送队列
			this.addReSync(params, 13);

			return 1;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}

	}
	/**
	 * 开台 开台：提供开台菜品模板
	 *
	 * @param billdetailedlists   开台菜品集合
	 * @param userinfo         操作人 userinfo
	 * @return
	 */
	private int doSynchroOpenDish(Billlist bill,List<Billdetailedlist> billdetailedlists, Userinfo userinfo, String kdsurl) {
		// "open_dish" message, type 14: header with operator and the first line's send time; items
		// hold only the order and line ids.
		ObjectMapper mapper = new ObjectMapper();
		JSONObject params = new JSONObject();
		try {
			//生成请求url
			String mUrl = kdsurl + "/order/sync/index";

			//生成请求参数，生成BillListOpenDishRequest字符串
			params.put("sync_type", "open_dish");
			params.put("order", this.generateBillListOpenDishJSONObject(bill,userinfo,billdetailedlists));
			params.put("order_items", this.generateBillDetailListOpenDishJsonArray(bill, billdetailedlists));

			//加入推送队列
			this.addReSync(params, 14);

			return 1;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}

	}







	/**
	 * 生成BillListAddRequest
	 *
	 * @param bill
	 * @return
	 */
	private JSONObject generateBillListAddJSONObject(Billlist bill, Userinfo userinfo, List<Billdetailedlist> billdetailedlists) {

		// Full header for a new order. Several blocks write order_channel and order_type_id in
		// turn, and each later block overrides the earlier one, ending with the source == 3 rule,
		// so reordering them changes the result.
		JSONObject billJson = new JSONObject();

		// With lines present the operator is the account of the first line's useepid user; only an
		// empty or null list falls back to the caller's userinfo.
		if (!CollectionUtils.isEmpty(billdetailedlists)) {
			int useEpId = billdetailedlists.get(0).getUseepid();
			Userinfo user = userinfoDao.get(useEpId);
			billJson.put("operator_no", user.getAccount());
			billJson.put("operator_name", user.getEpname());
		} else {
			billJson.put("operator_no", userinfo.getAccount());
			billJson.put("operator_name", userinfo.getEpname());
		}

		// In OMP schema 1 the short id is the cached mapping for omporderuuid; otherwise it is the
		// bill number itself.
		if (cacheService.getOmpSchema() == 1) {
			billJson.put("order_id_short", cacheService.getOmpOrderMapping(bill.getOmporderuuid()));
		} else {
			billJson.put("order_id_short", bill.getBillno());
		}

		//是否是员工餐 0否 1是
		billJson.put("staffmealflag",bill.getStaffmealflag());
		billJson.put("order_id", bill.getBillid());
		billJson.put("dinning_table_id", bill.getTableid());
		billJson.put("order_status", "1");
		billJson.put("waiter_user_id", bill.getWuseepid());
		billJson.put("order_user_id", bill.getUseepid());
		billJson.put("cashier_user_id", bill.getPayuserid());
		billJson.put("workstation_id", "");
		// order_time is the first line's send time, or an empty string when the list is empty or
		// null.
		if (!CollectionUtils.isEmpty(billdetailedlists)) {
			billJson.put("order_time", sdf.format(billdetailedlists.get(0).getSendtime()));
		} else {
			billJson.put("order_time", "");

		}
		// checkopen_time falls back to the current time when the bill has no datetime;
		// checkout_time stays empty until paytime is set.
		billJson.put("checkopen_time", bill.getDatetime() != null ? sdf.format(bill.getDatetime()) : sdf.format(new Date()));
		billJson.put("checkout_time", bill.getPaytime() != null ? sdf.format(bill.getPaytime()) : "");
		// Writes back onto the bill: tableno becomes "000" when the table's number is empty, and
		// tablename falls back to tableno. These values feed take_no below and persist on the
		// caller's Billlist.
		Table table = tableDao.get(bill.getTableid());
		bill.setTableno(StringUtils.isNotEmpty(table.getTableno()) ? table.getTableno() : "000");
		bill.setTablename(StringUtils.isNotEmpty(table.getTablename()) ? table.getTablename() : table.getTableno());

		// The new Businessloc is immediately replaced by the lookup for the table's blid. The
		// workstation_id written as an empty string above is overwritten here with that area's id.
		Businessloc businessloc = new Businessloc();
		businessloc = businesslocDao.get(table.getBlid());
		billJson.put("workstation_id", businessloc.getBlid());
		billJson.put("workstation_name", businessloc.getBlname());
		// tatypeName becomes a channel label followed by " #" and is used only in take_no of bills
		// whose number starts with "2"; it stays empty for unmapped tatype values.
		String tatypeName = "";
		// Only channels 4 maps tatype 1 to 7 to channel codes; any other tatype, or any other
		// channels value, sends POS.
		if (4 == bill.getChannels()) {
			switch (bill.getTatype()) {
				case 1:
					billJson.put("order_channel", "MEITUAN");
					tatypeName = "美团 #";
					break;
				case 2:
					billJson.put("order_channel", "BAIDU");
					tatypeName = "百度 #";
					break;
				case 3:
					billJson.put("order_channel", "ELE");
					tatypeName = "饿了么 #";
					break;
				case 4:
					billJson.put("order_channel", "WECHATMP");
					tatypeName = "微信 #";
					break;
				case 5:
					billJson.put("order_channel", "DAOJIA");
					tatypeName = "到家 #";
					break;
				case 6:
					billJson.put("order_channel", "HUAWU");
					tatypeName = "话务 #";
					break;
				case 7:
					billJson.put("order_channel", "AOMI");
					tatypeName = "澳觅 #";
					break;
				default:
					billJson.put("order_channel", "POS");
					break;
			}
		} else {
			billJson.put("order_channel", "POS");
		}


		billJson.put("people_num", bill.getMember());
		// A bill number beginning with "2" re-maps channel and label from tatype even when
		// channels is not 4, so for such bills tatype alone decides. billno must have at least one
		// character, since substring(0, 1) is applied directly.
		if (bill.getBillno().substring(0, 1).equals("2")) {
			switch (bill.getTatype()) {
				case 1:
					billJson.put("order_channel", "MEITUAN");
					tatypeName = "美团 #";
					break;
				case 2:
					billJson.put("order_channel", "BAIDU");
					tatypeName = "百度 #";
					break;
				case 3:
					billJson.put("order_channel", "ELE");
					tatypeName = "饿了么 #";
					break;
				case 4:
					billJson.put("order_channel", "WECHATMP");
					tatypeName = "微信 #";
					break;
				case 5:
					billJson.put("order_channel", "DAOJIA");
					tatypeName = "到家 #";
					break;
				case 6:
					billJson.put("order_channel", "HUAWU");
					tatypeName = "话务 #";
					break;
				case 7:
					billJson.put("order_channel", "AOMI");
					tatypeName = "澳觅 #";
					break;
				default:
					billJson.put("order_channel", "POS");
					break;
			}
		}

		// notype 0 builds take_no from the table name (else table number), or for "2" bills from
		// tatypeName plus dayIndex, falling back to tatypeName plus billno. Example: tatype 1 with
		// dayIndex 12 gives that channel's label followed by 12. The first billno character picks
		// order_type: "2" is TAKE_OUT with take_style NO, "3" is TO_GO, anything else FOR_HERE;
		// only "3" gets order_type_id "2".
		if (bill.getNotype() == 0) {
			switch (bill.getBillno().substring(0, 1)) {
				case "1":
					billJson.put("order_type", "FOR_HERE");
					billJson.put("take_style", "TABLE");
					billJson.put("take_no", StringUtils.isNotEmpty(bill.getTablename()) ? bill.getTablename() : bill.getTableno());
					billJson.put("order_type_id", "1");
					break;
				case "2":
					billJson.put("order_type", "TAKE_OUT");
					billJson.put("take_style", "NO");
					billJson.put("take_no", bill.getDayIndex() != null ? (tatypeName + bill.getDayIndex().toString()) : (tatypeName + bill.getBillno()));
					billJson.put("order_type_id", "1");
					break;
				case "3":
					billJson.put("order_type", "TO_GO");
					billJson.put("take_style", "TABLE");
					billJson.put("take_no", StringUtils.isNotEmpty(bill.getTablename()) ? bill.getTablename() : bill.getTableno());
					billJson.put("order_type_id", "2");
					break;
				default:
					billJson.put("order_type", "FOR_HERE");
					billJson.put("take_style", "TABLE");
					billJson.put("take_no", StringUtils.isNotEmpty(bill.getTablename()) ? bill.getTablename() : bill.getTableno());
					billJson.put("order_type_id", "1");
					break;
			}
		} else {
			// Any non-zero notype uses fastfoodno as take_no for every bill kind, without the
			// channel label prefix, while order_type and take_style follow the same billno mapping
			// as above.
			switch (bill.getBillno().substring(0, 1)) {
				case "1":
					billJson.put("order_type", "FOR_HERE");
					billJson.put("take_style", "TABLE");
					billJson.put("take_no", bill.getFastfoodno());
					billJson.put("order_type_id", "1");
					break;
				case "2":
					billJson.put("order_type", "TAKE_OUT");
					billJson.put("take_style", "NO");
					billJson.put("take_no", bill.getFastfoodno());
					billJson.put("order_type_id", "1");
					break;
				case "3":
					billJson.put("order_type", "TO_GO");
					billJson.put("take_style", "TABLE");
					billJson.put("take_no", bill.getFastfoodno());
					billJson.put("order_type_id", "2");
					break;
				default:
					billJson.put("order_type", "FOR_HERE");
					billJson.put("take_style", "TABLE");
					billJson.put("take_no", bill.getFastfoodno());
					billJson.put("order_type_id", "1");
					break;
			}
		}
		//快捷支付单号为0  不是扫码点餐订单
		if (bill.getSource() != 0) {
			//判断是否开启餐行健KDS推送--微信点餐
			if (parametersettingDao.getAll().get(0).getSaulpay() == 4 || parametersettingDao.getAll().get(0).getSaulpay() == 5 || parametersettingDao.getAll().get(0).getSaulpay() == 6) {
				//修改订单渠道为微信点餐  订单类型为外卖  订单类型编号为1  值为点餐、未分配：1；外卖：2；预约：3；快餐堂食：4；快餐外带：5；自提：6；电子发票：7；快餐自提：8；快餐配送：9；
				billJson.put("order_channel", "WECHATMP");
				// When source is non-zero and the first parameter row's saulpay is 4, 5 or 6,
				// channel becomes WECHATMP and take_style NO, and order_type_id is recomputed: "3"
				// gives "2", everything else "1". This path reads row 0 without a size check, so
				// with a non-zero source at least one parameter row must exist.
				billJson.put("take_style", "NO");
				switch (bill.getBillno().substring(0, 1)) {
					case "1":
						billJson.put("order_type_id", "1");
						break;
					case "2":
						billJson.put("order_type_id", "1");
						break;
					case "3":
						billJson.put("order_type_id", "2");
						break;
					default:
						billJson.put("order_type_id", "1");
						break;
				}
			}
		}


		// order_total nests ComputeUtil.add over consume, serviceamount, gratuity, timeoutprice
		// and teaamount. Example: 100 + 10 + 0 + 5 + 3 = 118.
		billJson.put("order_total", ComputeUtil.add(bill.getConsume(), ComputeUtil.add(bill.getServiceamount(), ComputeUtil.add(bill.getGratuity(), ComputeUtil.add(bill.getTimeoutprice(), bill.getTeaamount())))));
		// order_cost and products_total both carry totalconsume, while products_cost and
		// order_payment both carry realprice, so each pair always matches.
		billJson.put("order_cost", bill.getTotalconsume());
		billJson.put("service_total", bill.getServiceamount());
		billJson.put("service_cost", bill.getServicerealprice());
		billJson.put("service_rate", bill.getService());
		billJson.put("products_total", bill.getTotalconsume());
		billJson.put("products_cost", bill.getRealprice());
		billJson.put("rounding_total", bill.getChangeamount());
		billJson.put("discount_total", bill.getDiscountamount());
		billJson.put("marketing_activitie_code", "");
		billJson.put("order_payment", bill.getRealprice());
		billJson.put("payment_method", bill.getPmtype());
		billJson.put("invoice_total", bill.getInvoice());
		billJson.put("invoice_time", null);
		billJson.put("invoice_url", "");
		billJson.put("invoice_status", "");
		// A new order starts with all five state flags (closed, print, locked, pending, cancelled)
		// at 0.
		billJson.put("order_closed", 0);
		billJson.put("order_print", 0);
		billJson.put("order_locked", 0);
		billJson.put("order_pending", 0);
		billJson.put("order_cancelled", 0);
		billJson.put("vip_code", bill.getMemberno());
		billJson.put("order_memo", bill.getRemark());
		billJson.put("third_party_id", bill.getOutorderid());
		billJson.put("third_party_index", "");
		billJson.put("package_fee", bill.getPackingrealprice());
		billJson.put("package_discount", bill.getPackingnorealprice());
		billJson.put("accept_date", bill.getDatetime() != null ? sdf.format(bill.getDatetime()) : sdf.format(new Date()));
		billJson.put("secret_signal", "");
		billJson.put("consignee_address", "");
		billJson.put("address_detail", "");
		billJson.put("consignee_name", "");
		billJson.put("first_name", "");
		billJson.put("last_name", "");
		billJson.put("consignee_phone", "");
		billJson.put("delivery_fee", null);
		billJson.put("delivery_discount", null);
		billJson.put("delivery_time", null);
		billJson.put("order_estimation", null);
		billJson.put("make_finish_time", null);
		billJson.put("is_package", null);
		billJson.put("cancel_reason", "");
		// store_id is the bill's ognid and pos_id its possn; the store name and address are sent
		// empty.
		billJson.put("store_id", bill.getOgnid());
		billJson.put("store_name", "");
		billJson.put("store_address", "");
		billJson.put("pos_id", bill.getPossn());
		billJson.put("ext_info", "");
		billJson.put("tea", bill.getTea());
		billJson.put("teaamount", bill.getTeaamount());

		//sub_store_id通过computerip获取
		//自助点餐机
		billJson.put("sub_store_id", bill.getComputerip());
		//餐行健云
		if (bill.getSource() == 3) {
			// Final override for source 3: channel WECHATMP regardless of every earlier block, and
			// sub_store_id reset to an empty string after computerip was written.
			billJson.put("order_channel", "WECHATMP");
			//sub_store_id置为空串
			billJson.put("sub_store_id", "");
		}

		return billJson;

	}

	/**
	 * 生成BillDetailListAddRequest
	 *
	 * @param billdetailedlists
	 * @return
	 */
	private JSONArray generateBillDetailListAddJsonArray(Billlist bill, List<Billdetailedlist> billdetailedlists,List<BilldetailedTopping> toppings) {
		// Turns each line into one item object with a nested condiments array. Serves both new
		// orders and added items, so a change here affects both sync types.
		JSONArray billDetailJsonArray = new JSONArray();
		List<BilldetailedTopping> billdetailedToppings;

		// Caller-supplied toppings win. A null or empty list triggers one database load of all the
		// bill's toppings, filtered per line further down.
		if (CollectionUtils.isEmpty(toppings)) {
			billdetailedToppings = billdetailedToppingDao.getByBillid(bill.getBillid());
		} else {
			billdetailedToppings = toppings;
		}

		// Each line must have a non-null sendtime, because it is formatted directly for
		// order_time.
		for (Billdetailedlist detailDto : billdetailedlists) {
			JSONObject billDetailJson = new JSONObject();

			billDetailJson.put("order_id", bill.getBillid());
			billDetailJson.put("order_item_id", detailDto.getBilldetailedid());
			billDetailJson.put("order_item_user_id", "");
			billDetailJson.put("order_time", sdf.format(detailDto.getSendtime()));
			billDetailJson.put("product_id", detailDto.getDishesid());
			billDetailJson.put("product_code", detailDto.getDishesno());
			billDetailJson.put("product_name", detailDto.getDishesname());
			billDetailJson.put("en_product_name", "");
			billDetailJson.put("product_qty", detailDto.getCount());
			billDetailJson.put("is_add", 0);
			billDetailJson.put("is_gift", detailDto.getFreeflag());
			billDetailJson.put("item_total", detailDto.getPricea());
			billDetailJson.put("item_cost", detailDto.getRealprice());
			// discount_total is receivableprice minus freeafterprice, e.g. 30 − 27 = 3. item_total
			// here is pricea, whereas the update and delete line builders send receivableprice.
			billDetailJson.put("discount_total", detailDto.getReceivableprice() - detailDto.getFreeafterprice());
			billDetailJson.put("cooker_bonus", detailDto.getChefprice());
			billDetailJson.put("waiter_bonus", detailDto.getOrderprice());
			billDetailJson.put("spec_id", detailDto.getDnid());
			billDetailJson.put("spec_name", detailDto.getDnname());
			billDetailJson.put("en_spec_name", "");
			billDetailJson.put("price", detailDto.getOriginalprice());
			billDetailJson.put("promotion_name", "");
			billDetailJson.put("promotion_price", 0);
			billDetailJson.put("promotion_qty", 0);
			billDetailJson.put("promotion_sku", 1);
			// Only detailstatus 1 starts as WAIT; every other status is sent as INIT.
			if (detailDto.getDetailstatus() == 1) {

				billDetailJson.put("make_status", "WAIT");
			} else {
				billDetailJson.put("make_status", "INIT");
			}
			// lengthtime is multiplied by 60, so 15 becomes 900.
			billDetailJson.put("make_time", detailDto.getLengthtime() * 60);
			billDetailJson.put("start_make_time", null);
			billDetailJson.put("make_complet_time", null);
			billDetailJson.put("timeout_time", null);
			billDetailJson.put("cooker_id", detailDto.getChefepid());
			billDetailJson.put("cooker_name", "");
			billDetailJson.put("serve_time", null);
			billDetailJson.put("wake_status", "WAIT");//TOPRINT;WAIT;WAKETIME
			billDetailJson.put("wake_time", detailDto.getCallend() != null ? sdf.format(detailDto.getCallend()) : "");
			billDetailJson.put("refund_reason", "");
			billDetailJson.put("refund_time", null);
			billDetailJson.put("item_memo", detailDto.getRemark());
			// Three cases. A package header line (packageflag 1) is a main COMBO item; a line with
			// empty packageitemid is a main SINGLE item; any other line is a COMBO component with
			// main_flag 0 that points at its packageitemid.
			if (detailDto.getPackageflag() == 1) {
				billDetailJson.put("item_type", "COMBO");//COMBO;SINGLE
				billDetailJson.put("main_flag", 1);
				billDetailJson.put("main_order_detail_id", "");
			} else if (detailDto.getPackageitemid() == null || detailDto.getPackageitemid() == 0) {
				billDetailJson.put("item_type", "SINGLE");//COMBO;SINGLE
				billDetailJson.put("main_flag", 1);
				billDetailJson.put("main_order_detail_id", "");
			} else {
				billDetailJson.put("item_type", "COMBO");//COMBO;SINGLE
				billDetailJson.put("main_flag", 0);
				billDetailJson.put("main_order_detail_id", detailDto.getPackageitemid());
			}
			//套餐总价
			billDetailJson.put("package_price", null);
			billDetailJson.put("checked", 0);
			// Weight and tare weight both carry czcount, so the two fields are always equal.
			billDetailJson.put("product_weight", detailDto.getCzcount());
			billDetailJson.put("product_tareweight", detailDto.getCzcount());
			billDetailJson.put("dinning_table_id", bill.getTableid());
			//菜品成本
			billDetailJson.put("prepcost", null);
			//菜品加收
			billDetailJson.put("surcharge", null);
			//标识是否打过印
			billDetailJson.put("b_print", 0);
			//打印次数
			billDetailJson.put("print_count", 0);
			//会员价
			billDetailJson.put("member_price", detailDto.getFreeafterprice());
			// sort passes through itemorder, keeping the line order set when the dishes were
			// entered.
			billDetailJson.put("displayonkds", null);
			billDetailJson.put("sort", detailDto.getItemorder());

			// An empty packid or "0" yields group 0 with an empty name. Any other value must parse
			// as an integer; otherwise Integer.valueOf throws and the do* caller returns -1
			// without queuing anything.
			if (StringUtils.isEmpty(detailDto.getPackid()) || "0".equals(detailDto.getPackid())) {
				//餐行健套餐组id
				billDetailJson.put("group_id", 0);
				//餐行健套餐组名称
				billDetailJson.put("group_name", "");
			}else{
				billDetailJson.put("group_id", Integer.valueOf(detailDto.getPackid()));
				billDetailJson.put("group_name",detailDto.getPackname());
			}

			// Condiments are appended in fixed order: each structured practice, the merged
			// practicename text, wholenote, remark, then this line's toppings. Text entries carry
			// price 0; wholenote and remark use qty 0, while practice entries use qty 1.
			JSONArray condimentsJsonArray = new JSONArray();
			if (null != detailDto.getOrderPractices() && detailDto.getOrderPractices().size() > 0) {
				for (OrderPracticeReq orderPracticeReq : detailDto.getOrderPractices()) {
					JSONObject practiceJson = new JSONObject();
					practiceJson.put("order_item_id", detailDto.getBilldetailedid());
					practiceJson.put("condiment_id", orderPracticeReq.getPracticeid());
					practiceJson.put("condiment_code", orderPracticeReq.getPracticeid());
					practiceJson.put("condiment_name", orderPracticeReq.getPracticename());
					practiceJson.put("en_condiment_name", "");
					practiceJson.put("price", orderPracticeReq.getPracticeamount());
					practiceJson.put("condimen_total", 0);
					practiceJson.put("sequence", 0);
					practiceJson.put("qty", 1);
					condimentsJsonArray.add(practiceJson);
				}
			}
			// practicename holds the practice text as one string and is sent as a single entry
			// with condiment_id "1" and no code, alongside any structured practices above.
			if (StringUtils.isNotEmpty(detailDto.getPracticename())) {
				JSONObject practiceMergeJson = new JSONObject();
				practiceMergeJson.put("order_item_id", detailDto.getBilldetailedid());
				practiceMergeJson.put("condiment_id", "1");
				practiceMergeJson.put("condiment_code", "");
				practiceMergeJson.put("condiment_name", detailDto.getPracticename());
				practiceMergeJson.put("en_condiment_name", "");
				practiceMergeJson.put("price", 0);
				practiceMergeJson.put("condimen_total", 0);
				practiceMergeJson.put("sequence", 0);
				practiceMergeJson.put("qty", 1);
				condimentsJsonArray.add(practiceMergeJson);
			}
			if (StringUtils.isNotEmpty(detailDto.getWholenote())) {
				JSONObject wholenoteJson = new JSONObject();
				wholenoteJson.put("order_item_id", detailDto.getBilldetailedid());
				wholenoteJson.put("condiment_id", 1);
				wholenoteJson.put("condiment_code", "");
				wholenoteJson.put("condiment_name", detailDto.getWholenote());
				wholenoteJson.put("en_condiment_name", "");
				wholenoteJson.put("price", 0);
				wholenoteJson.put("condimen_total", 0);
				wholenoteJson.put("sequence", 0);
				wholenoteJson.put("qty", 0);
				condimentsJsonArray.add(wholenoteJson);
			}
			if (StringUtils.isNotEmpty(detailDto.getRemark())) {
				JSONObject remarkJson = new JSONObject();
				remarkJson.put("order_item_id", detailDto.getBilldetailedid());
				remarkJson.put("condiment_id", 1);
				remarkJson.put("condiment_code", "");
				remarkJson.put("condiment_name", detailDto.getRemark());
				remarkJson.put("en_condiment_name", "");
				remarkJson.put("price", 0);
				remarkJson.put("condimen_total", 0);
				remarkJson.put("sequence", 0);
				remarkJson.put("qty", 0);
				condimentsJsonArray.add(remarkJson);
			}
			// Toppings are attached by billdetailedid equality. Every topping in the list must
			// have a non-null billdetailedid, since equals is called on it; condimen_total takes
			// its realprice and qty its count.
			if (null != billdetailedToppings && billdetailedToppings.size() > 0) {
				List<BilldetailedTopping> detailToppongs = billdetailedToppings.stream().filter(toppingDTO -> toppingDTO.getBilldetailedid().equals(detailDto.getBilldetailedid())).collect(Collectors.toList());
				if (null != detailToppongs && detailToppongs.size() > 0) {
					for (BilldetailedTopping billdetailedTopping : detailToppongs) {
						JSONObject toppingJson = new JSONObject();
						toppingJson.put("order_item_id", detailDto.getBilldetailedid());
						toppingJson.put("condiment_id", billdetailedTopping.getTpid());
						toppingJson.put("condiment_code", billdetailedTopping.getTpno());
						toppingJson.put("condiment_name", billdetailedTopping.getTpname());
						toppingJson.put("en_condiment_name", "");
						toppingJson.put("price", billdetailedTopping.getPrice());
						toppingJson.put("condimen_total", billdetailedTopping.getRealprice());
						toppingJson.put("sequence", 0);
						toppingJson.put("qty", billdetailedTopping.getCount());
						condimentsJsonArray.add(toppingJson);
					}
				}
			}
			billDetailJson.put("condiments", condimentsJsonArray);
			billDetailJsonArray.add(billDetailJson);
		}

		return billDetailJsonArray;

	}


	/**
	 * 生成BillListUpdateRequest(订单修改  账单数据变更时调用)
	 * @param bill
	 * @return
	 */
	private JSONObject generateBillListUpdateJSONObject(Billlist bill) {

		// Lean header for an order update: id, table, status "1", channel, the optional saulpay
		// override and people_num. Unlike the new-order header it has no billno "2" re-mapping, so
		// a "2" bill with channels other than 4 is sent as POS.
		JSONObject billJson = new JSONObject();
		billJson.put("order_id", bill.getBillid());
		billJson.put("dinning_table_id", bill.getTableid());
		billJson.put("order_status", "1");
		// Same channels-4 tatype mapping as the new-order header, without take number labels.
		if (4 == bill.getChannels()) {
			switch (bill.getTatype()) {
				case 1:
					billJson.put("order_channel", "MEITUAN");
					break;
				case 2:
					billJson.put("order_channel", "BAIDU");
					break;
				case 3:
					billJson.put("order_channel", "ELE");
					break;
				case 4:
					billJson.put("order_channel", "WECHATMP");
					break;
				case 5:
					billJson.put("order_channel", "DAOJIA");
					break;
				case 6:
					billJson.put("order_channel", "HUAWU");
					break;
				case 7:
					billJson.put("order_channel", "AOMI");
					break;
				default:
					billJson.put("order_channel", "POS");
					break;
			}
		} else {
			billJson.put("order_channel", "POS");
		}

		//快捷支付单号为0  不是扫码点餐订单
		if (bill.getSource() != 0) {
			//判断是否开启餐行健KDS推送--微信点餐
			if (parametersettingDao.getAll().get(0).getSaulpay() == 4 || parametersettingDao.getAll().get(0).getSaulpay() == 5 || parametersettingDao.getAll().get(0).getSaulpay() == 6) {
				//修改订单渠道为微信点餐  订单类型为外卖  订单类型编号为1  值为点餐、未分配：1；外卖：2；预约：3；快餐堂食：4；快餐外带：5；自提：6；电子发票：7；快餐自提：8；快餐配送：9；
				billJson.put("order_channel", "WECHATMP");
				// Override reached only for non-zero source with saulpay 4, 5 or 6; bill kind "3"
				// gets order_type_id "2", all others "1".
				switch (bill.getBillno().substring(0, 1)) {
					case "1":
						billJson.put("order_type_id", "1");
						break;
					case "2":
						billJson.put("order_type_id", "1");
						break;
					case "3":
						billJson.put("order_type_id", "2");
						break;
					default:
						billJson.put("order_type_id", "1");
						break;
				}
			}
		}

		billJson.put("people_num", bill.getMember());
		return billJson;

	}

	/**
	 * 生成BillDetailListUpdateRequest(订单修改  账单数据变更时调用)
	 *
	 * @param billdetailedlists
	 * @return
	 */
	private JSONArray generateBillDetailListUpdateJsonArray(Billlist bill, List<Billdetailedlist> billdetailedlists) {
		// Full line builder that always loads the bill's toppings from the database. item_total
		// comes from receivableprice and make_status is always INIT, unlike the add builder.
		JSONArray billDetailJsonArray = new JSONArray();
		List<BilldetailedTopping> billdetailedToppings = billdetailedToppingDao.getByBillid(bill.getBillid());

		for (Billdetailedlist detailDto : billdetailedlists) {
			JSONObject billDetailJson = new JSONObject();

			billDetailJson.put("order_id", bill.getBillid());
			billDetailJson.put("order_item_id", detailDto.getBilldetailedid());
			billDetailJson.put("order_item_user_id", "");
			billDetailJson.put("order_time", sdf.format(detailDto.getSendtime()));

			billDetailJson.put("product_id", detailDto.getDishesid());
			billDetailJson.put("product_code", detailDto.getDishesno());
			billDetailJson.put("product_name", detailDto.getDishesname());
			billDetailJson.put("en_product_name", "");
			billDetailJson.put("product_qty", detailDto.getCount());
			billDetailJson.put("is_add", 0);
			billDetailJson.put("is_gift", detailDto.getFreeflag());
			billDetailJson.put("item_total", detailDto.getReceivableprice());
			billDetailJson.put("item_cost", detailDto.getRealprice());
			billDetailJson.put("discount_total", detailDto.getReceivableprice() - detailDto.getFreeafterprice());
			billDetailJson.put("cooker_bonus", detailDto.getChefprice());
			billDetailJson.put("waiter_bonus", detailDto.getOrderprice());
			billDetailJson.put("spec_id", detailDto.getDnid());
			billDetailJson.put("spec_name", detailDto.getDnname());
			billDetailJson.put("en_spec_name", "");
			billDetailJson.put("price", detailDto.getOriginalprice());
			billDetailJson.put("promotion_name", "");
			billDetailJson.put("promotion_price", 0);
			billDetailJson.put("promotion_qty", 0);
			billDetailJson.put("promotion_sku", 1);
			billDetailJson.put("make_status", "INIT");
			billDetailJson.put("make_time", detailDto.getLengthtime() * 60);
			billDetailJson.put("start_make_time", null);
			billDetailJson.put("make_complet_time", null);
			billDetailJson.put("timeout_time", null);
			billDetailJson.put("cooker_id", detailDto.getChefepid());
			billDetailJson.put("cooker_name", "");
			billDetailJson.put("serve_time", null);
			billDetailJson.put("wake_status", "WAIT");
			billDetailJson.put("wake_time", detailDto.getCallend() != null ? sdf.format(detailDto.getCallend()) : "");
			billDetailJson.put("refund_reason", "");
			billDetailJson.put("refund_time", null);
			billDetailJson.put("item_memo", detailDto.getRemark());
			// item_type follows packageflag alone; main_flag is 1 for non-package lines and
			// packagezfflag for package lines. main_order_detail_id is always empty, so components
			// are not linked to their parent as in the add builder.
			billDetailJson.put("item_type", detailDto.getPackageflag() == 1 ? "COMBO" : "SINGLE");
			billDetailJson.put("main_flag", detailDto.getPackageflag() != 1 ? 1 : detailDto.getPackagezfflag());
			billDetailJson.put("main_order_detail_id", "");
			billDetailJson.put("package_price", null);
			billDetailJson.put("checked", 0);
			billDetailJson.put("product_weight", detailDto.getCzcount());
			billDetailJson.put("product_tareweight", detailDto.getCzcount());
			billDetailJson.put("dinning_table_id", bill.getTableid());
			billDetailJson.put("prepcost", null);
			billDetailJson.put("surcharge", null);
			billDetailJson.put("b_print", 0);
			billDetailJson.put("print_count", 0);
			//会员价
			billDetailJson.put("member_price", detailDto.getFreeafterprice());
			billDetailJson.put("displayonkds", null);
			billDetailJson.put("sort", detailDto.getItemorder());

			JSONArray condimentsJsonArray = new JSONArray();
			if (null != detailDto.getOrderPractices() && detailDto.getOrderPractices().size() > 0) {
				for (OrderPracticeReq orderPracticeReq : detailDto.getOrderPractices()) {
					JSONObject practiceJson = new JSONObject();
					practiceJson.put("order_item_id", detailDto.getBilldetailedid());
					practiceJson.put("condiment_id", orderPracticeReq.getPracticeid());
					practiceJson.put("condiment_code", orderPracticeReq.getPracticeid());
					practiceJson.put("condiment_name", orderPracticeReq.getPracticename());
					practiceJson.put("en_condiment_name", "");
					practiceJson.put("price", orderPracticeReq.getPracticeamount());
					// Structured practices here send condimen_total and sequence as null, where
					// the other line builders send 0.
					practiceJson.put("condimen_total", null);
					practiceJson.put("sequence", null);
					practiceJson.put("qty", 1);
					condimentsJsonArray.add(practiceJson);
				}
			}
			if (StringUtils.isNotEmpty(detailDto.getPracticename())) {
				JSONObject practiceMergeJson = new JSONObject();
				practiceMergeJson.put("order_item_id", detailDto.getBilldetailedid());
				practiceMergeJson.put("condiment_id", "1");
				practiceMergeJson.put("condiment_code", "");
				practiceMergeJson.put("condiment_name", detailDto.getPracticename());
				practiceMergeJson.put("en_condiment_name", "");
				practiceMergeJson.put("price", 0);
				practiceMergeJson.put("condimen_total", 0);
				practiceMergeJson.put("sequence", 0);
				practiceMergeJson.put("qty", 1);
				condimentsJsonArray.add(practiceMergeJson);
			}
			if (StringUtils.isNotEmpty(detailDto.getWholenote())) {
				JSONObject wholenoteJson = new JSONObject();
				wholenoteJson.put("order_item_id", detailDto.getBilldetailedid());
				wholenoteJson.put("condiment_id", 1);
				wholenoteJson.put("condiment_code", "");
				wholenoteJson.put("condiment_name", detailDto.getWholenote());
				wholenoteJson.put("en_condiment_name", "");
				wholenoteJson.put("price", 0);
				wholenoteJson.put("condimen_total", 0);
				wholenoteJson.put("sequence", 0);
				wholenoteJson.put("qty", 0);
				condimentsJsonArray.add(wholenoteJson);
			}
			if (StringUtils.isNotEmpty(detailDto.getRemark())) {
				JSONObject remarkJson = new JSONObject();
				remarkJson.put("order_item_id", detailDto.getBilldetailedid());
				remarkJson.put("condiment_id", 1);
				remarkJson.put("condiment_code", "");
				remarkJson.put("condiment_name", detailDto.getRemark());
				remarkJson.put("en_condiment_name", "");
				remarkJson.put("price", 0);
				remarkJson.put("condimen_total", 0);
				remarkJson.put("sequence", 0);
				remarkJson.put("qty", 0);
				condimentsJsonArray.add(remarkJson);
			}
			if (null != billdetailedToppings && billdetailedToppings.size() > 0) {
				List<BilldetailedTopping> detailToppongs = billdetailedToppings.stream().filter(toppingDTO -> toppingDTO.getBilldetailedid().equals(detailDto.getBilldetailedid())).collect(Collectors.toList());
				if (null != detailToppongs && detailToppongs.size() > 0) {
					for (BilldetailedTopping billdetailedTopping : detailToppongs) {
						JSONObject toppingJson = new JSONObject();
						toppingJson.put("order_item_id", detailDto.getBilldetailedid());
						toppingJson.put("condiment_id", billdetailedTopping.getTpid());
						toppingJson.put("condiment_code", billdetailedTopping.getTpno());
						toppingJson.put("condiment_name", billdetailedTopping.getTpname());
						toppingJson.put("en_condiment_name", "");
						toppingJson.put("price", billdetailedTopping.getPrice());
						toppingJson.put("condimen_total", billdetailedTopping.getRealprice());
						toppingJson.put("sequence", 0);
						toppingJson.put("qty", billdetailedTopping.getCount());
						condimentsJsonArray.add(toppingJson);
					}
				}
			}
			billDetailJson.put("condiments", condimentsJsonArray);
			billDetailJsonArray.add(billDetailJson);
		}

		return billDetailJsonArray;

	}

	/**
	 * 生成BillListDeleteRequest(删除订单)
	 * @param bill
	 * @return
	 */
	private JSONObject generateBillListDeleteJSONObject(Billlist bill) {

		// Delete header: order id and channel, plus order_type_id only when the saulpay override
		// applies.
		JSONObject billJson = new JSONObject();
		billJson.put("order_id", bill.getBillid());
		if (4 == bill.getChannels()) {
			switch (bill.getTatype()) {
				case 1:
					billJson.put("order_channel", "MEITUAN");
					break;
				case 2:
					billJson.put("order_channel", "BAIDU");
					break;
				case 3:
					billJson.put("order_channel", "ELE");
					break;
				case 4:
					billJson.put("order_channel", "WECHATMP");
					break;
				case 5:
					billJson.put("order_channel", "DAOJIA");
					break;
				case 6:
					billJson.put("order_channel", "HUAWU");
					break;
				case 7:
					billJson.put("order_channel", "AOMI");
					break;
				default:
					billJson.put("order_channel", "POS");
					break;
			}
		} else {
			billJson.put("order_channel", "POS");
		}

		//快捷支付单号为0  不是扫码点餐订单
		if (bill.getSource() != 0) {
			//判断是否开启餐行健KDS推送--微信点餐
			if (parametersettingDao.getAll().get(0).getSaulpay() == 4 || parametersettingDao.getAll().get(0).getSaulpay() == 5 || parametersettingDao.getAll().get(0).getSaulpay() == 6) {
				//修改订单渠道为微信点餐  订单类型为外卖  订单类型编号为1  值为点餐、未分配：1；外卖：2；预约：3；快餐堂食：4；快餐外带：5；自提：6；电子发票：7；快餐自提：8；快餐配送：9；
				billJson.put("order_channel", "WECHATMP");
				// Same source/saulpay override as the other headers; it is the only way a delete
				// header gets an order_type_id.
				switch (bill.getBillno().substring(0, 1)) {
					case "1":
						billJson.put("order_type_id", "1");
						break;
					case "2":
						billJson.put("order_type_id", "1");
						break;
					case "3":
						billJson.put("order_type_id", "2");
						break;
					default:
						billJson.put("order_type_id", "1");
						break;
				}
			}
		}

		return billJson;

	}

	/**
	 * 生成BillDetailListDeleteRequest(删除全部菜品)
	 *
	 * @param billdetailedlists
	 * @return
	 */
	private JSONArray generateBillDetailListDeleteJsonArray(Billlist bill, List<Billdetailedlist> billdetailedlists) {
		// Same layout as the update line builder, including the database topping lookup and
		// receivableprice as item_total; structured practices here send 0 rather than null.
		JSONArray billDetailJsonArray = new JSONArray();
		List<BilldetailedTopping> billdetailedToppings = billdetailedToppingDao.getByBillid(bill.getBillid());

		for (Billdetailedlist detailDto : billdetailedlists) {
			JSONObject billDetailJson = new JSONObject();

			billDetailJson.put("order_id", bill.getBillid());
			billDetailJson.put("order_item_id", detailDto.getBilldetailedid());
			billDetailJson.put("order_item_user_id", "");
			billDetailJson.put("order_time", sdf.format(detailDto.getSendtime()));
			billDetailJson.put("product_id", detailDto.getDishesid());
			billDetailJson.put("product_code", detailDto.getDishesno());
			billDetailJson.put("product_name", detailDto.getDishesname());
			billDetailJson.put("en_product_name", "");
			billDetailJson.put("product_qty", detailDto.getCount());
			billDetailJson.put("is_add", 0);
			billDetailJson.put("is_gift", detailDto.getFreeflag());

			billDetailJson.put("item_total", detailDto.getReceivableprice());
			billDetailJson.put("item_cost", detailDto.getRealprice());
			billDetailJson.put("discount_total", detailDto.getReceivableprice() - detailDto.getFreeafterprice());
			billDetailJson.put("cooker_bonus", detailDto.getChefprice());
			billDetailJson.put("waiter_bonus", detailDto.getOrderprice());
			billDetailJson.put("spec_id", detailDto.getDnid());
			billDetailJson.put("spec_name", detailDto.getDnname());
			billDetailJson.put("en_spec_name", "");
			billDetailJson.put("price", detailDto.getOriginalprice());
			billDetailJson.put("promotion_name", "");
			billDetailJson.put("promotion_price", 0);
			billDetailJson.put("promotion_qty", 0);
			billDetailJson.put("promotion_sku", 1);
			billDetailJson.put("make_status", "INIT");
			billDetailJson.put("make_time", detailDto.getLengthtime() * 60);
			billDetailJson.put("start_make_time", null);
			billDetailJson.put("make_complet_time", null);
			billDetailJson.put("timeout_time", null);
			billDetailJson.put("cooker_id", detailDto.getChefepid());
			billDetailJson.put("cooker_name", "");
			billDetailJson.put("serve_time", null);
			billDetailJson.put("wake_status", "WAIT");
			billDetailJson.put("wake_time", detailDto.getCallend() != null ? sdf.format(detailDto.getCallend()) : "");
			billDetailJson.put("refund_reason", "");
			billDetailJson.put("refund_time", null);
			billDetailJson.put("item_memo", detailDto.getRemark());
			billDetailJson.put("item_type", detailDto.getPackageflag() == 1 ? "COMBO" : "SINGLE");
			billDetailJson.put("main_flag", detailDto.getPackageflag() != 1 ? 1 : detailDto.getPackagezfflag());
			billDetailJson.put("main_order_detail_id", "");
			billDetailJson.put("package_price", null);
			billDetailJson.put("checked", 0);
			billDetailJson.put("product_weight", detailDto.getCzcount());
			billDetailJson.put("product_tareweight", detailDto.getCzcount());
			billDetailJson.put("dinning_table_id", bill.getTableid());
			billDetailJson.put("prepcost", null);
			billDetailJson.put("surcharge", null);
			billDetailJson.put("b_print", 0);
			billDetailJson.put("print_count", 0);
			billDetailJson.put("member_price", detailDto.getFreeafterprice());
			billDetailJson.put("displayonkds", null);
			billDetailJson.put("sort", detailDto.getItemorder());

			JSONArray condimentsJsonArray = new JSONArray();
			if (null != detailDto.getOrderPractices() && detailDto.getOrderPractices().size() > 0) {
				for (OrderPracticeReq orderPracticeReq : detailDto.getOrderPractices()) {
					JSONObject practiceJson = new JSONObject();
					practiceJson.put("order_item_id", detailDto.getBilldetailedid());
					practiceJson.put("condiment_id", orderPracticeReq.getPracticeid());
					practiceJson.put("condiment_code", orderPracticeReq.getPracticeid());
					practiceJson.put("condiment_name", orderPracticeReq.getPracticename());
					practiceJson.put("en_condiment_name", "");
					practiceJson.put("price", orderPracticeReq.getPracticeamount());
					practiceJson.put("condimen_total", 0);
					practiceJson.put("sequence", 0);
					practiceJson.put("qty", 1);
					condimentsJsonArray.add(practiceJson);
				}
			}
			if (StringUtils.isNotEmpty(detailDto.getPracticename())) {
				JSONObject practiceMergeJson = new JSONObject();
				practiceMergeJson.put("order_item_id", detailDto.getBilldetailedid());
				practiceMergeJson.put("condiment_id", "1");
				practiceMergeJson.put("condiment_code", "");
				practiceMergeJson.put("condiment_name", detailDto.getPracticename());
				practiceMergeJson.put("en_condiment_name", "");
				practiceMergeJson.put("price", 0);
				practiceMergeJson.put("condimen_total", 0);
				practiceMergeJson.put("sequence", 0);
				practiceMergeJson.put("qty", 1);
				condimentsJsonArray.add(practiceMergeJson);
			}
			if (StringUtils.isNotEmpty(detailDto.getWholenote())) {
				JSONObject wholenoteJson = new JSONObject();
				wholenoteJson.put("order_item_id", detailDto.getBilldetailedid());
				wholenoteJson.put("condiment_id", 1);
				wholenoteJson.put("condiment_code", "");
				wholenoteJson.put("condiment_name", detailDto.getWholenote());
				wholenoteJson.put("en_condiment_name", "");
				wholenoteJson.put("price", 0);
				wholenoteJson.put("condimen_total", 0);
				wholenoteJson.put("sequence", 0);
				wholenoteJson.put("qty", 0);
				condimentsJsonArray.add(wholenoteJson);
			}
			if (StringUtils.isNotEmpty(detailDto.getRemark())) {
				JSONObject remarkJson = new JSONObject();
				remarkJson.put("order_item_id", detailDto.getBilldetailedid());
				remarkJson.put("condiment_id", 1);
				remarkJson.put("condiment_code", "");
				remarkJson.put("condiment_name", detailDto.getRemark());
				remarkJson.put("en_condiment_name", "");
				remarkJson.put("price", 0);
				remarkJson.put("condimen_total", 0);
				remarkJson.put("sequence", 0);
				remarkJson.put("qty", 0);
				condimentsJsonArray.add(remarkJson);
			}
			if (null != billdetailedToppings && billdetailedToppings.size() > 0) {
				List<BilldetailedTopping> detailToppongs = billdetailedToppings.stream().filter(toppingDTO -> toppingDTO.getBilldetailedid().equals(detailDto.getBilldetailedid())).collect(Collectors.toList());
				if (null != detailToppongs && detailToppongs.size() > 0) {
					for (BilldetailedTopping billdetailedTopping : detailToppongs) {
						JSONObject toppingJson = new JSONObject();
						toppingJson.put("order_item_id", detailDto.getBilldetailedid());
						toppingJson.put("condiment_id", billdetailedTopping.getTpid());
						toppingJson.put("condiment_code", billdetailedTopping.getTpno());
						toppingJson.put("condiment_name", billdetailedTopping.getTpname());
						toppingJson.put("en_condiment_name", "");
						toppingJson.put("price", billdetailedTopping.getPrice());
						toppingJson.put("condimen_total", billdetailedTopping.getRealprice());
						toppingJson.put("sequence", 0);
						toppingJson.put("qty", billdetailedTopping.getCount());
						condimentsJsonArray.add(toppingJson);
					}
				}
			}
			billDetailJson.put("condiments", condimentsJsonArray);
			billDetailJsonArray.add(billDetailJson);
		}
		return billDetailJsonArray;

	}

	/**
	 * 生成BillListAddItemRequest(此处加菜  加入要加的菜品listdetailed)
	 *
	 * @param
	 * @return
	 */
	private JSONObject generateBillListAddItemJSONObject(Billlist bill, Userinfo userinfo, List<Billdetailedlist> billdetailedlists) {

		// Header for added items. With lines present, operator and order_time come from the first
		// new line; otherwise the caller's userinfo is used and order_time is an empty string.
		JSONObject billJson = new JSONObject();
		billJson.put("order_id", bill.getBillid());
		if (!CollectionUtils.isEmpty(billdetailedlists)) {
			int useEpId = billdetailedlists.get(0).getUseepid();
			Userinfo user = userinfoDao.get(useEpId);
			billJson.put("operator_no", user.getAccount());
			billJson.put("operator_name", user.getEpname());
			billJson.put("order_time", sdf.format(billdetailedlists.get(0).getSendtime()));
		} else {
			billJson.put("order_time", "");
			billJson.put("operator_no", userinfo.getAccount());
			billJson.put("operator_name", userinfo.getEpname());

		}

		// Channel mapping identical to the update header; tatype values outside 1 to 7 give POS.
		if (4 == bill.getChannels()) {
			switch (bill.getTatype()) {
				case 1:
					billJson.put("order_channel", "MEITUAN");
					break;
				case 2:
					billJson.put("order_channel", "BAIDU");
					break;
				case 3:
					billJson.put("order_channel", "ELE");
					break;
				case 4:
					billJson.put("order_channel", "WECHATMP");
					break;
				case 5:
					billJson.put("order_channel", "DAOJIA");
					break;
				case 6:
					billJson.put("order_channel", "HUAWU");
					break;
				case 7:
					billJson.put("order_channel", "AOMI");
					break;
				default:
					billJson.put("order_channel", "POS");
					break;
			}
		} else {
			billJson.put("order_channel", "POS");
		}

		//快捷支付单号为0  不是扫码点餐订单
		if (bill.getSource() != 0) {
			//判断是否开启餐行健KDS推送--微信点餐
			if (parametersettingDao.getAll().get(0).getSaulpay() == 4 || parametersettingDao.getAll().get(0).getSaulpay() == 5 || parametersettingDao.getAll().get(0).getSaulpay() == 6) {
				//修改订单渠道为微信点餐  订单类型为外卖  订单类型编号为1  值为点餐、未分配：1；外卖：2；预约：3；快餐堂食：4；快餐外带：5；自提：6；电子发票：7；快餐自提：8；快餐配送：9；
				billJson.put("order_channel", "WECHATMP");
				// saulpay override; runs after the channel mapping, so WECHATMP always wins when
				// it applies.
				switch (bill.getBillno().substring(0, 1)) {
					case "1":
						billJson.put("order_type_id", "1");
						break;
					case "2":
						billJson.put("order_type_id", "1");
						break;
					case "3":
						billJson.put("order_type_id", "2");
						break;
					default:
						billJson.put("order_type_id", "1");
						break;
				}
			}
		}

		return billJson;

	}

	/**
	 * 生成BillListUpdateItemRequest(删除菜品  变更菜品listdetailed)
	 *
	 * @param bill
	 * @return
	 */
	private JSONObject generateBillListUpdateItemJSONObject(Billlist bill) {

		// Header for quantity changes; its content matches the delete header exactly: id, channel
		// and optional order_type_id.
		JSONObject billJson = new JSONObject();
		billJson.put("order_id", bill.getBillid());
		if (4 == bill.getChannels()) {
			switch (bill.getTatype()) {
				case 1:
					billJson.put("order_channel", "MEITUAN");
					break;
				case 2:
					billJson.put("order_channel", "BAIDU");
					break;
				case 3:
					billJson.put("order_channel", "ELE");
					break;
				case 4:
					billJson.put("order_channel", "WECHATMP");
					break;
				case 5:
					billJson.put("order_channel", "DAOJIA");
					break;
				case 6:
					billJson.put("order_channel", "HUAWU");
					break;
				case 7:
					billJson.put("order_channel", "AOMI");
					break;
				default:
					billJson.put("order_channel", "POS");
					break;
			}
		} else {
			billJson.put("order_channel", "POS");
		}

		//快捷支付单号为0  不是扫码点餐订单
		if (bill.getSource() != 0) {
			//判断是否开启餐行健KDS推送--微信点餐
			if (parametersettingDao.getAll().get(0).getSaulpay() == 4 || parametersettingDao.getAll().get(0).getSaulpay() == 5 || parametersettingDao.getAll().get(0).getSaulpay() == 6) {
				//修改订单渠道为微信点餐  订单类型为外卖  订单类型编号为1  值为点餐、未分配：1；外卖：2；预约：3；快餐堂食：4；快餐外带：5；自提：6；电子发票：7；快餐自提：8；快餐配送：9；
				billJson.put("order_channel", "WECHATMP");
				// Same override as the other headers, again reading parameter row 0 for non-zero
				// source.
				switch (bill.getBillno().substring(0, 1)) {
					case "1":
						billJson.put("order_type_id", "1");
						break;
					case "2":
						billJson.put("order_type_id", "1");
						break;
					case "3":
						billJson.put("order_type_id", "2");
						break;
					default:
						billJson.put("order_type_id", "1");
						break;
				}
			}
		}

		return billJson;

	}

	/**
	 * 生成BillDetailListUpdateItemRequest（删菜  只修改数量和总价  只用传变动的菜品）
	 *
	 * @param billdetailedlists
	 * @return
	 */
	private JSONArray generateBillDetailListUpdateItemJsonArray(Billlist bill, List<Billdetailedlist> billdetailedlists) {
		// Only the fields a quantity or weight change affects are sent: pricea as total, count,
		// sort, czcount as both weights, and the weighing spec id and name.
		JSONArray billDetailJsonArray = new JSONArray();


		for (Billdetailedlist detailDto : billdetailedlists) {
			JSONObject billDetailJson = new JSONObject();

			billDetailJson.put("order_id", bill.getBillid());
			billDetailJson.put("order_item_id", detailDto.getBilldetailedid());

			billDetailJson.put("item_total", detailDto.getPricea());
			billDetailJson.put("product_qty", detailDto.getCount());
			billDetailJson.put("sort", detailDto.getItemorder());
			//称重份量
			billDetailJson.put("product_weight", detailDto.getCzcount());
			billDetailJson.put("product_tareweight", detailDto.getCzcount());
			//称重属性
			billDetailJson.put("weight_dnid", detailDto.getWeighdnid());
			//称重属性
			billDetailJson.put("weight_dnname", detailDto.getWeighdnname());

			billDetailJsonArray.add(billDetailJson);
		}

		return billDetailJsonArray;

	}

	/**
	 * 生成BillListDeleteItemRequest(只传被删除子项order_id和order_item_id)
	 *
	 * @param
	 * @return
	 */
	private JSONObject generateBillListDeleteItemJSONObject(Billlist bill) {

		JSONObject billJson = new JSONObject();
		billJson.put("order_id", bill.getBillid());
		if (4 == bill.getChannels()) {
			switch (bill.getTatype()) {
				case 1:
					billJson.put("order_channel", "MEITUAN");
					break;
				case 2:
					billJson.put("order_channel", "BAIDU");
					break;
				case 3:
					billJson.put("order_channel", "ELE");
					break;
				case 4:
					billJson.put("order_channel", "WECHATMP");
					break;
				case 5:
					billJson.put("order_channel", "DAOJIA");
					break;
				case 6:
					billJson.put("order_channel", "HUAWU");
					break;
				case 7:
					billJson.put("order_channel", "AOMI");
					break;
				default:
					billJson.put("order_channel", "POS");
					break;
			}
		} else {
			billJson.put("order_channel", "POS");
		}

		//快捷支付单号为0  不是扫码点餐订单
		if (bill.getSource() != 0) {
			//判断是否开启餐行健KDS推送--微信点餐
			if (parametersettingDao.getAll().get(0).getSaulpay() == 4 || parametersettingDao.getAll().get(0).getSaulpay() == 5 || parametersettingDao.getAll().get(0).getSaulpay() == 6) {
				//修改订单渠道为微信点餐  订单类型为外卖  订单类型编号为1  值为点餐、未分配：1；外卖：2；预约：3；快餐堂食：4；快餐外带：5；自提：6；电子发票：7；快餐自提：8；快餐配送：9；
				billJson.put("order_channel", "WECHATMP");
				switch (bill.getBillno().substring(0, 1)) {
					case "1":
						billJson.put("order_type_id", "1");
						break;
					case "2":
						billJson.put("order_type_id", "1");
						break;
					case "3":
						billJson.put("order_type_id", "2");
						break;
					default:
						billJson.put("order_type_id", "1");
						break;
				}
			}
		}

		return billJson;

	}

	/**
	 * 生成BillDetailListDeleteItemRequest(只给被删除子项order_item_id)
	 *
	 * @param billdetailedlists
	 * @return
	 */
	private JSONArray generateBillDetailListDeleteItemJsonArray(Billlist bill, List<Billdetailedlist> billdetailedlists) {
		// Each removed line reduces to its bill id and line id; an empty list sends an empty
		// array.
		JSONArray billDetailJsonArray = new JSONArray();

		for (Billdetailedlist detailDto : billdetailedlists) {
			JSONObject billDetailJson = new JSONObject();

			billDetailJson.put("order_id", bill.getBillid());
			billDetailJson.put("order_item_id", detailDto.getBilldetailedid());

			billDetailJsonArray.add(billDetailJson);
		}

		return billDetailJsonArray;

	}

	/**
	 * 生成BillListMergeRequest(传出to_order_id和from_order_id)
	 *
	 * @param
	 * @return
	 */
	private JSONObject generateBillListMergeTableJSONObject(Billlist bill, List<Billlist> billlistList, Userinfo userinfo) {

		// Source bill ids are deduplicated, keeping first-seen order, and joined with commas.
		// Example: sources A, B, A give "A,B"; an empty list gives an empty string. The operator
		// always comes from the caller.
		JSONObject billJson = new JSONObject();
		List<String> tempBillnoList = new ArrayList<String>();

		billJson.put("to_order_id", bill.getBillid());
		for (Billlist sourceBill : billlistList) {
			tempBillnoList.add(sourceBill.getBillid());
		}
		tempBillnoList = tempBillnoList.stream().distinct().collect(Collectors.toList());

		billJson.put("from_order_id", StringUtils.join(tempBillnoList, ","));
		billJson.put("operator_no", userinfo.getAccount());
		billJson.put("operator_name", userinfo.getEpname());

		return billJson;

	}

	/**
	 * 转菜 开台：订单合并子项  结账：订单中合并子项
	 *
	 * @param sourceBilllist    源订单 billlist
	 * @param billdetailedlists 转菜菜品集合 list  源转菜明细  目标转菜明细
	 * @return
	 */
	private JSONArray generateBillDetailListTransferDishJsonArray(Billlist sourceBilllist, Billlist targetBilllist, List<BilldetailedlistPms> billdetailedlists, Userinfo userinfo) {
		// One entry per transferred line; the operator is repeated in every entry rather than
		// taken from the header.
		JSONArray billDetailJsonArray = new JSONArray();


		// Partial moves (isAll false) send the original line id plus the id of the split-off
		// piece. Whole-line moves send the line's own id and an empty split id. product_qty is the
		// count on the entry.
		for (BilldetailedlistPms detailDto : billdetailedlists) {
			JSONObject billDetailJson = new JSONObject();

			billDetailJson.put("order_id", sourceBilllist.getBillid());
			billDetailJson.put("to_order_id", targetBilllist.getBillid());
			//如果不是转的整项 order_item_id给被分割的菜品id
			if (!detailDto.getIsAll()) {
				//原有项id
				billDetailJson.put("order_item_id", detailDto.getBilldetailedidOld());
				//分割出来的子项id
				billDetailJson.put("splite_order_item_id", detailDto.getBilldetailedidNew());

				//全单转或整项转不要splite项
			} else {
				//原有项id
				billDetailJson.put("order_item_id", detailDto.getBilldetailedid());
				//分割出来的子项id
				billDetailJson.put("splite_order_item_id", "");
			}
			billDetailJson.put("product_qty", detailDto.getCount());
			billDetailJson.put("operator_no", userinfo.getAccount());
			billDetailJson.put("operator_name", userinfo.getEpname());

			billDetailJsonArray.add(billDetailJson);
		}

		return billDetailJsonArray;

	}

	/**
	 * 生成BillListTransferDishRequest(目标订单信息)
	 *
	 * @param
	 * @return
	 */
	private JSONObject generateBillListTransferDishJSONObject(Billlist bill, Userinfo userinfo, List<BilldetailedlistPms> billdetailedlists) {

		// Target header for a transfer: bill id, the first entry's send time (empty when there are
		// none) and channel, with no saulpay override or billno re-mapping.
		JSONObject billJson = new JSONObject();

		billJson.put("order_id", bill.getBillid());
		if (!CollectionUtils.isEmpty(billdetailedlists)) {
			billJson.put("order_time", sdf.format(billdetailedlists.get(0).getSendtime()));
		} else {
			billJson.put("order_time", "");

		}
		if (4 == bill.getChannels()) {
			switch (bill.getTatype()) {
				case 1:
					billJson.put("order_channel", "MEITUAN");
					break;
				case 2:
					billJson.put("order_channel", "BAIDU");
					break;
				case 3:
					billJson.put("order_channel", "ELE");
					break;
				case 4:
					billJson.put("order_channel", "WECHATMP");
					break;
				case 5:
					billJson.put("order_channel", "DAOJIA");
					break;
				case 6:
					billJson.put("order_channel", "HUAWU");
					break;
				case 7:
					billJson.put("order_channel", "AOMI");
					break;
				default:
					billJson.put("order_channel", "POS");
					break;
			}
		} else {
			billJson.put("order_channel", "POS");
		}

		return billJson;

	}

	/**
	 * 生成BillListUpdateRequest(订单修改  换桌时调用)
	 * @param bill
	 * @return
	 */
	private JSONObject generateBillListChangeTableJSONObject(Billlist bill, Userinfo userinfo) {

		// Header for a table change. Like the new-order header it rewrites the bill's tableno
		// ("000" when empty) and tablename from the table record, then reads the workstation from
		// that table's business area.
		JSONObject billJson = new JSONObject();
		Table table = tableDao.get(bill.getTableid());
		bill.setTableno(StringUtils.isNotEmpty(table.getTableno()) ? table.getTableno() : "000");
		bill.setTablename(StringUtils.isNotEmpty(table.getTablename()) ? table.getTablename() : table.getTableno());

		billJson.put("order_id", bill.getBillid());
		billJson.put("dinning_table_id", bill.getTableid());
		billJson.put("operator_no", userinfo.getAccount());
		billJson.put("operator_name", userinfo.getEpname());

		Businessloc businessloc = businesslocDao.get(table.getBlid());
		billJson.put("workstation_id", businessloc.getBlid());
		billJson.put("workstation_name", businessloc.getBlname());

		// tatypeName is derived exactly as in the new-order header and used only for take_no of
		// "2" bills below.
		String tatypeName = "";
		if (4 == bill.getChannels()) {
			switch (bill.getTatype()) {
				case 1:
					billJson.put("order_channel", "MEITUAN");
					tatypeName = "美团 #";
					break;
				case 2:
					billJson.put("order_channel", "BAIDU");
					tatypeName = "百度 #";
					break;
				case 3:
					billJson.put("order_channel", "ELE");
					tatypeName = "饿了么 #";
					break;
				case 4:
					billJson.put("order_channel", "WECHATMP");
					tatypeName = "微信 #";
					break;
				case 5:
					billJson.put("order_channel", "DAOJIA");
					tatypeName = "到家 #";
					break;
				case 6:
					billJson.put("order_channel", "HUAWU");
					tatypeName = "话务 #";
					break;
				case 7:
					billJson.put("order_channel", "AOMI");
					tatypeName = "澳觅 #";
					break;
				default:
					billJson.put("order_channel", "POS");
					break;
			}
		} else {
			billJson.put("order_channel", "POS");
		}

		//快捷支付单号为0  不是扫码点餐订单
		if (bill.getSource() != 0) {
			//判断是否开启餐行健KDS推送--微信点餐
			if (parametersettingDao.getAll().get(0).getSaulpay() == 4 || parametersettingDao.getAll().get(0).getSaulpay() == 5 || parametersettingDao.getAll().get(0).getSaulpay() == 6) {
				//修改订单渠道为微信点餐  订单类型为外卖  订单类型编号为1  值为点餐、未分配：1；外卖：2；预约：3；快餐堂食：4；快餐外带：5；自提：6；电子发票：7；快餐自提：8；快餐配送：9；
				billJson.put("order_channel", "WECHATMP");
				// Sets order_type_id for the saulpay case, but the notype block below always
				// writes order_type_id again, so only the channel change from this block survives.
				switch (bill.getBillno().substring(0, 1)) {
					case "1":
						billJson.put("order_type_id", "1");
						break;
					case "2":
						billJson.put("order_type_id", "1");
						break;
					case "3":
						billJson.put("order_type_id", "2");
						break;
					default:
						billJson.put("order_type_id", "1");
						break;
				}
			}
		}

		//判断点餐模式
		if (bill.getNotype() == 0) {
			// Final order_type_id and take_no. Unlike the new-order header, no order_type or
			// take_style is sent.
			switch (bill.getBillno().substring(0, 1)) {
				case "1":
					billJson.put("take_no", StringUtils.isNotEmpty(bill.getTablename()) ? bill.getTablename() : bill.getTableno());
					billJson.put("order_type_id", "1");
					break;
				case "2":
					billJson.put("take_no", bill.getDayIndex() != null ? (tatypeName+bill.getDayIndex().toString()) : (tatypeName +bill.getBillno()));
					billJson.put("order_type_id", "1");
					break;
				case "3":
					billJson.put("take_no", StringUtils.isNotEmpty(bill.getTablename()) ? bill.getTablename() : bill.getTableno());
					billJson.put("order_type_id", "2");
					break;
				default:
					billJson.put("take_no", StringUtils.isNotEmpty(bill.getTablename()) ? bill.getTablename() : bill.getTableno());
					billJson.put("order_type_id", "1");
					break;
			}
		} else {
			switch (bill.getBillno().substring(0, 1)) {
				case "1":
					billJson.put("take_no", bill.getFastfoodno());
					billJson.put("order_type_id", "1");
					break;
				case "2":
					// In fast-food mode a "2" bill gets tatypeName prefixed to fastfoodno; the
					// new-order and checkout headers send fastfoodno alone here.
					billJson.put("take_no", tatypeName+bill.getFastfoodno());
					billJson.put("order_type_id", "1");
					break;
				case "3":
					billJson.put("take_no", bill.getFastfoodno());
					billJson.put("order_type_id", "2");
					break;
				default:
					billJson.put("take_no", bill.getFastfoodno());
					billJson.put("order_type_id", "1");
					break;
			}
		}

		return billJson;

	}

	/**
	 * 生成BillDetailListReturnDishesRequest(退菜)
	 *
	 * @param billdetailedlists
	 * @return
	 */
	private JSONArray generateBillDetailListReturnDishesJsonArray(List<BackDishesBean> billdetailedlists, Userinfo userinfo) {
		// Each returned dish: its billdetailedid, no split id, its count and its remark as reason,
		// with the caller as operator.
		JSONArray billDetailJsonArray = new JSONArray();
		for (BackDishesBean detailDto : billdetailedlists) {
			JSONObject billDetailJson = new JSONObject();
			billDetailJson.put("order_item_id", detailDto.getBilldetailedid());
			billDetailJson.put("splite_order_item_id", "");
			billDetailJson.put("product_qty", detailDto.getCount());
			billDetailJson.put("reason", detailDto.getRemark());
			billDetailJson.put("operator_no", userinfo.getAccount());
			billDetailJson.put("operator_name", userinfo.getEpname());
			billDetailJsonArray.add(billDetailJson);
		}
		return billDetailJsonArray;
	}

	/**
	 * 生成BillDetailListReturnDishesRequest(全部退菜)
	 *
	 * @param billdetailedlists
	 * @return
	 */
	private JSONArray generateBillDetailListReturnAllDishesJsonArray(List<Billdetailedlist> billdetailedlists, Userinfo userinfo) {
		// Lines are keyed by involveid, not by their own billdetailedid, so each entry points at
		// the line that id names; remark becomes the reason.
		JSONArray billDetailJsonArray = new JSONArray();
		for (Billdetailedlist detailDto : billdetailedlists) {
			JSONObject billDetailJson = new JSONObject();
			billDetailJson.put("order_item_id", detailDto.getInvolveid());
			billDetailJson.put("splite_order_item_id", "");
			billDetailJson.put("product_qty", detailDto.getCount());
			billDetailJson.put("reason", detailDto.getRemark());
			billDetailJson.put("operator_no", userinfo.getAccount());
			billDetailJson.put("operator_name", userinfo.getEpname());
			billDetailJsonArray.add(billDetailJson);
		}
		return billDetailJsonArray;
	}

	/**
	 * 生成BillDetailListGiftDishesRequest(赠菜)
	 *
	 * @param billdetailedlists
	 * @return
	 */
	private JSONArray generateBillDetailListGiftDishesJsonArray(List<Billdetailedlist> billdetailedlists, Userinfo userinfo) {
		// Each gifted line is keyed by its own billdetailedid, with freememo as the reason and the
		// caller as operator.
		JSONArray billDetailJsonArray = new JSONArray();
		for (Billdetailedlist detailDto : billdetailedlists) {
			JSONObject billDetailJson = new JSONObject();
			billDetailJson.put("order_item_id", detailDto.getBilldetailedid());
			billDetailJson.put("splite_order_item_id", "");
			billDetailJson.put("product_qty", detailDto.getCount());
			billDetailJson.put("reason", detailDto.getFreememo());
			billDetailJson.put("operator_no", userinfo.getAccount());
			billDetailJson.put("operator_name", userinfo.getEpname());
			billDetailJsonArray.add(billDetailJson);
		}
		return billDetailJsonArray;
	}

	/**
	 * 生成BillListExpeditedRequest(催菜)
	 *
	 * @return
	 */
	private JSONObject generateBillListExpeditedJSONObject(Billlist bill,Userinfo userinfo) {
		// Expedite header: bill id, operator, channel and the optional saulpay override.
		JSONObject billJson = new JSONObject();

		billJson.put("order_id", bill.getBillid());
		billJson.put("operator_no", userinfo.getAccount());
		billJson.put("operator_name", userinfo.getEpname());
		if (4 == bill.getChannels()) {
			switch (bill.getTatype()) {
				case 1:
					billJson.put("order_channel", "MEITUAN");
					break;
				case 2:
					billJson.put("order_channel", "BAIDU");
					break;
				case 3:
					billJson.put("order_channel", "ELE");
					break;
				case 4:
					billJson.put("order_channel", "WECHATMP");
					break;
				case 5:
					billJson.put("order_channel", "DAOJIA");
					break;
				case 6:
					billJson.put("order_channel", "HUAWU");
					break;
				case 7:
					billJson.put("order_channel", "AOMI");
					break;
				default:
					billJson.put("order_channel", "POS");
					break;
			}
		} else {
			billJson.put("order_channel", "POS");
		}

		//快捷支付单号为0  不是扫码点餐订单
		if (bill.getSource() != 0) {
			//判断是否开启餐行健KDS推送--微信点餐
			if (parametersettingDao.getAll().get(0).getSaulpay() == 4 || parametersettingDao.getAll().get(0).getSaulpay() == 5 || parametersettingDao.getAll().get(0).getSaulpay() == 6) {
				//修改订单渠道为微信点餐  订单类型为外卖  订单类型编号为1  值为点餐、未分配：1；外卖：2；预约：3；快餐堂食：4；快餐外带：5；自提：6；电子发票：7；快餐自提：8；快餐配送：9；
				billJson.put("order_channel", "WECHATMP");
				// Same override block as the other headers; order_type_id appears only when it
				// applies.
				switch (bill.getBillno().substring(0, 1)) {
					case "1":
						billJson.put("order_type_id", "1");
						break;
					case "2":
						billJson.put("order_type_id", "1");
						break;
					case "3":
						billJson.put("order_type_id", "2");
						break;
					default:
						billJson.put("order_type_id", "1");
						break;
				}
			}
		}

		return billJson;
	}

	/**
	 * 生成BillDetailListExpeditedRequest(催菜)
	 *
	 * @param billdetailedlists
	 * @return
	 */
	private JSONArray generateBillDetailListExpeditedJsonArray(Billlist bill,List<Billdetailedlist> billdetailedlists) {
		// Reduces each line to its bill id and line id; no quantities are sent.
		JSONArray billDetailJsonArray = new JSONArray();
		for (Billdetailedlist detailDto : billdetailedlists) {
			JSONObject billDetailJson = new JSONObject();
			billDetailJson.put("order_id", bill.getBillid());
			billDetailJson.put("order_item_id", detailDto.getBilldetailedid());
			billDetailJsonArray.add(billDetailJson);
		}
		return billDetailJsonArray;
	}

	/**
	 * 生成BillListOpenDishRequest(开台)
	 *
	 * @return
	 */
	private JSONObject generateBillListOpenDishJSONObject(Billlist bill,Userinfo userinfo,List<Billdetailedlist> billdetailedlists) {
		// Open-dish header: bill id, operator, the first line's send time (empty when there are no
		// lines) and channel.
		JSONObject billJson = new JSONObject();

		billJson.put("order_id", bill.getBillid());
		billJson.put("operator_no", userinfo.getAccount());
		billJson.put("operator_name", userinfo.getEpname());

		if (!CollectionUtils.isEmpty(billdetailedlists)) {
			billJson.put("order_time", sdf.format(billdetailedlists.get(0).getSendtime()));
		} else {
			billJson.put("order_time", "");

		}

		if (4 == bill.getChannels()) {
			switch (bill.getTatype()) {
				case 1:
					billJson.put("order_channel", "MEITUAN");
					break;
				case 2:
					billJson.put("order_channel", "BAIDU");
					break;
				case 3:
					billJson.put("order_channel", "ELE");
					break;
				case 4:
					billJson.put("order_channel", "WECHATMP");
					break;
				case 5:
					billJson.put("order_channel", "DAOJIA");
					break;
				case 6:
					billJson.put("order_channel", "HUAWU");
					break;
				case 7:
					billJson.put("order_channel", "AOMI");
					break;
				default:
					billJson.put("order_channel", "POS");
					break;
			}
		} else {
			billJson.put("order_channel", "POS");
		}

		//快捷支付单号为0  不是扫码点餐订单
		if (bill.getSource() != 0) {
			//判断是否开启餐行健KDS推送--微信点餐
			if (parametersettingDao.getAll().get(0).getSaulpay() == 4 || parametersettingDao.getAll().get(0).getSaulpay() == 5 || parametersettingDao.getAll().get(0).getSaulpay() == 6) {
				//修改订单渠道为微信点餐  订单类型为外卖  订单类型编号为1  值为点餐、未分配：1；外卖：2；预约：3；快餐堂食：4；快餐外带：5；自提：6；电子发票：7；快餐自提：8；快餐配送：9；
				billJson.put("order_channel", "WECHATMP");
				// Same override; with non-zero source and saulpay 4, 5 or 6 the channel becomes
				// WECHATMP.
				switch (bill.getBillno().substring(0, 1)) {
					case "1":
						billJson.put("order_type_id", "1");
						break;
					case "2":
						billJson.put("order_type_id", "1");
						break;
					case "3":
						billJson.put("order_type_id", "2");
						break;
					default:
						billJson.put("order_type_id", "1");
						break;
				}
			}
		}

		return billJson;
	}

	/**
	 * 生成BillDetailListOpenDishRequest(开台)
	 *
	 * @return
	 */
	private JSONArray generateBillDetailListOpenDishJsonArray(Billlist bill,List<Billdetailedlist> billdetailedlists) {
		// Reduces each opened line to its bill id and line id.
		JSONArray billDetailJsonArray = new JSONArray();
		for (Billdetailedlist detailDto : billdetailedlists) {
			JSONObject billDetailJson = new JSONObject();
			billDetailJson.put("order_id", bill.getBillid());
			billDetailJson.put("order_item_id", detailDto.getBilldetailedid());
			billDetailJsonArray.add(billDetailJson);
		}
		return billDetailJsonArray;
	}

	/**
	 * 推送队列新增数据，通过事件异步推送
	 *
	 * @param param json
	 * @param type  1代表新单 2代表修改单 3代表删除单 4代表新增项 5代表修改项 6代表删除某个子项
	 */
	private void addReSync(JSONObject param, int type) {

		// A null or empty param is logged and dropped without publishing, so nothing is stored or
		// retried for it.
		if (ObjectUtils.isEmpty(param)) {
			log.info("--------------餐行健KDS新增同步失败！重新推送  param为空");
			return;
		}
		log.info("--------------餐行健KDS新增队列 Json:" + param);
		// ts records the creation time; loopSend measures its three-minute limit from this value,
		// never from the last retry.
		CxjKdsSynchro cxjKdsSynchro = new CxjKdsSynchro();
		cxjKdsSynchro.setFdbtype(type);
		cxjKdsSynchro.setFdcinfo(param.toString());
		cxjKdsSynchro.setTs(System.currentTimeMillis());

		// The event carries the task to handleUploadPmsOrder, which runs on the "asyncTask"
		// executor, so the calling thread returns before any HTTP traffic.
		UploadOrderEvent event = new UploadOrderEvent(this);
		event.setPmsOrder(cxjKdsSynchro);
		eventPublisher.publishEvent(event);
	}


	/**
	 * 遍历发送队列  超时的删除，推送成功的删除
	 */
	@Scheduled(fixedDelay = 60000, initialDelayString = "${jobs.initial-delay}")
	public void loopSend() {
		// Retry pass over stored tasks. A row whose age since creation exceeds 3 * 60 * 1000 =
		// 180000 ms is deleted unsent and logged. Each other row is posted once and deleted only
		// on success, so failures stay for the next pass; rows are handled in the order
		// querySynchroData returns them.
		List<CxjKdsSynchro> orders = cxjKdsDao.querySynchroData();
		if (!CollectionUtils.isEmpty(orders)) {
			for (CxjKdsSynchro order : orders) {
				//判断超时条件
				if (System.currentTimeMillis() - order.getTs() > 3 * 60 * 1000) {
					cxjKdsDao.delete(order.getFdicxjid());
					log.info("--------------餐行健PMS推送超时订单，参数->" + order.getFdcinfo());
					continue;
				}
				if (uploadPmsOrder(order)) {
					cxjKdsDao.delete(order.getFdicxjid());
				}
			}
		}
	}

	/**
	 * 推送订单到PMS，失败时存入队列
	 */
	@Async("asyncTask")
	@EventListener
	public void handleUploadPmsOrder(UploadOrderEvent event) {
		// Events without a task are ignored. A successful first post ends here; a failed one is
		// inserted through cxjKdsDao so loopSend can retry it until its three minutes run out.
		if (null == event.getPmsOrder()) {
			return;
		}
		if (uploadPmsOrder(event.getPmsOrder())) {
			return;
		}
		cxjKdsDao.insert(event.getPmsOrder());
	}

	/**
	 * 按推送内容选择接口并发送，返回能解析为JSON即视为成功
	 * @param task
	 */
	private synchronized boolean uploadPmsOrder(CxjKdsSynchro task) {
		// synchronized makes posts from async listeners and from loopSend on this bean go out one
		// at a time. The stored text is parsed outside the try, so malformed JSON throws to the
		// caller instead of returning false.
		com.alibaba.fastjson.JSONObject js = JSON.parseObject(task.getFdcinfo());
		// Path choice: type "KDS" goes to the print service, any other message with sync_type to
		// order sync, and anything else to the raw print path.
		String url = "/api/print_rawdata/index";
		if (js.containsKey("type") && "KDS".equals(js.get("type"))) {
			url = "/api/print_service/index";
		} else if (js.containsKey("sync_type")) {
			url = "/order/sync/index";
		}

		// The base address is read from CxjSSDPUtils.kdsServerIp at send time, so retries use its
		// current value, not the one in effect when the task was queued.
		String mUrl = CxjSSDPUtils.kdsServerIp + url;
		log.info("--------------餐行健PMS推送  URL：->" + mUrl + "------------------");
		String result = null;
		try {
			result = HttpUtils.httpPostJson(mUrl, task.getFdcinfo(), null);
			log.info("--------------餐行健PMS推送，参数->" + task.getFdcinfo() + ",返回值->" + result + "------------------");

			// Success means only that the reply parses to a non-null JSON object; its content is
			// not inspected, so a JSON error reply still counts as delivered. HTTP or parse
			// exceptions are logged and return false.
			com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
			if (jsonObject == null) {
				return false;
			}

			return true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * 桌后结账：同步结账信息
	 *
	 * @param bill
	 * @param billDetails
	 * @param userInfo
	 * @param discounts
	 * @param billPays
	 * @param checkPrint
	 * @return
	 */
	@Override
	public int syncCheckout(Billlist bill, List<Billdetailedlist> billDetails, Userinfo userInfo,
							List<BillDiscount> discounts, List<Billpay> billPays, CheckOutReq checkOutReq,int checkPrint) {
		if (cacheService.getOmpSchema() != 1) {
			// Same gate as the other pushes: OMP schema 1 always proceeds, otherwise the first
			// parameter row's isopenkds must be 1.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		try {
			// "check_out" message, type 15: checkout header, empty order_items, discount entries
			// and payment entries together in one payload; any exception while building returns
			// -1.
			JSONObject params = new JSONObject();
			//结账同步
			params.put("sync_type", "check_out");
			//结账订单信息
			params.put("order", this.generateCheckoutBill(bill, userInfo, checkOutReq,checkPrint));
			params.put("order_items", new JSONArray());
			// Discounts combine stored BillDiscount rows with entries derived from bill amounts;
			// billDetails is passed along to the discount builder.
			params.put("order_discounts", this.generateOrderDiscount(discounts, bill, billDetails));
			//支付方式信息 订单支付方式结构体数组
			params.put("order_pays", this.generateOrderPay(billPays));

			this.addReSync(params, 15);
			return 1;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}
	}

	/**
	 * 描述 KDS重新打印点单信息 (此接口非餐行健提供,在餐行健消息队列转发)
	 *
	 * @param
	 * @throws
	 * @return
	 */
	@Override
	public int redoCheckout(int invoiceflag, String billId, String computerIp) {

		if (cacheService.getOmpSchema() != 1) {
			// Same gate; when it blocks nothing is queued and 0 is returned.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//结账重新打印   非餐行健提供 特殊处理
		JSONObject jsonObject = new JSONObject();
		// Print request tagged type "KDS", so uploadPmsOrder posts it to the print service path
		// instead of order sync. params carry invoiceflag, bill id, computer ip and a fresh
		// simpleUUID to tell requests apart.
		jsonObject.put("type", "KDS");
		jsonObject.put("method", "pms_printer_checkout_bill");

		JSONObject params = new JSONObject();

		//invoiceflag 打印标记
		params.put("invoiceflag", invoiceflag);
		//账单id
		params.put("order_id", billId);
		//电脑Ip
		params.put("sub_store_id", computerIp);
		//请求唯一标识
		params.put("uuid", IdUtil.simpleUUID());

		jsonObject.put("params", params);

		// Queued as type 16. Nothing here is inside a try, so once past the gate the method
		// returns 1 or throws.
		this.addReSync(jsonObject, 16);

		return 1;

	}

	/**
	 * 描述 KDS打印预结账单 (此接口非餐行健提供,在餐行健消息队列转发)
	 *
	 * @param
	 * @throws
	 * @return
	 */
	public int syncPreCheckout(Billlist bill, List<Billdetailedlist> billDetails, Userinfo userInfo, List<BillDiscount> discounts, String computerIp) {

		if (cacheService.getOmpSchema() != 1) {
			// Same gate as the other pushes.
			List<Parametersetting> paramList = parametersettingDao.getAll();
			if (paramList.size() == 0 || paramList.get(0).getIsopenkds() != 1) {
				return 0;
			}
		}

		//预结账  非餐行健提供
		JSONObject jsonObject = new JSONObject();
		// Pre-checkout print request, also routed by type "KDS". params hold a uuid and a json
		// object with sub_store_id, workstation name, a minimal order header and the discount
		// list.
		jsonObject.put("type", "KDS");
		jsonObject.put("method", "pms_printer_pre_check");

		JSONObject params = new JSONObject();
		params.put("uuid", IdUtil.simpleUUID());
		JSONObject json = new JSONObject();

		json.put("sub_store_id", computerIp);

		// Workstation name comes from the business area of the bill's table; lookup exceptions are
		// not caught and reach the caller.
		Table table = tableDao.get(bill.getTableid());
		Businessloc businessloc = businesslocDao.get(table.getBlid());

		json.put("workstation_name", businessloc.getBlname());

		json.put("order", this.generatePreCheckoutBill(bill, userInfo));
		json.put("order_discounts", this.generateOrderDiscount(discounts, bill, billDetails));

		String tatypeName = "";
		// Channel from the channels-4 tatype mapping, then re-mapped again from tatype for bills
		// whose number starts with "2", as in the new-order header.
		if (4 == bill.getChannels()) {
			switch (bill.getTatype()) {
				case 1:
					json.put("order_channel", "MEITUAN");
					tatypeName = "美团 #";
					break;
				case 2:
					json.put("order_channel", "BAIDU");
					tatypeName = "百度 #";
					break;
				case 3:
					json.put("order_channel", "ELE");
					tatypeName = "饿了么 #";
					break;
				case 4:
					json.put("order_channel", "WECHATMP");
					tatypeName = "微信 #";
					break;
				case 5:
					json.put("order_channel", "DAOJIA");
					tatypeName = "到家 #";
					break;
				case 6:
					json.put("order_channel", "HUAWU");
					tatypeName = "话务 #";
					break;
				case 7:
					json.put("order_channel", "AOMI");
					tatypeName = "澳觅 #";
					break;
				default:
					json.put("order_channel", "POS");
					break;
			}
		} else {
			json.put("order_channel", "POS");
		}
		if (bill.getBillno().substring(0, 1).equals("2")) {
			switch (bill.getTatype()) {
				case 1:
					json.put("order_channel", "MEITUAN");
					break;
				case 2:
					json.put("order_channel", "BAIDU");
					break;
				case 3:
					json.put("order_channel", "ELE");
					break;
				case 4:
					json.put("order_channel", "WECHATMP");
					break;
				case 5:
					json.put("order_channel", "DAOJIA");
					break;
				case 6:
					json.put("order_channel", "HUAWU");
					break;
				case 7:
					json.put("order_channel", "AOMI");
					break;
				default:
					json.put("order_channel", "POS");
					break;
			}
		}
		// Final override: any source above 1 forces WECHATMP. This threshold differs from the
		// source != 0 test that the order headers use with saulpay.
		if (bill.getSource() > 1) {
			json.put("order_channel", "WECHATMP");
		}

		params.put("json", json);
		jsonObject.put("params", params);

		// Queued as type 17 and returns 1; exceptions while building propagate instead of
		// returning -1.
		this.addReSync(jsonObject, 17);

		return 1;
	}

	/**
	 * Builds discount entries in fixed order: stored discounts, then rounding, single-item
	 * discount, gift amount and member discount. A derived entry is added only when its amount is
	 * non-zero; rounding only when positive.
	 */
	private JSONArray generateOrderDiscount(List<BillDiscount> discounts, Billlist bill, List<Billdetailedlist> billdetailedlistList) {
		JSONArray array = new JSONArray();
		//1、优惠信息
		if (!CollectionUtils.isEmpty(discounts)) {
			// Each stored discount must have a non-null last_updatetime, since it is formatted
			// directly; discount_id is sent as a string.
			for (BillDiscount discount : discounts) {
				JSONObject jsDiscount = new JSONObject();
				jsDiscount.put("order_id", bill.getBillid());
				//discount_id以字符串类型传出
				jsDiscount.put("discount_id", String.valueOf(discount.getDiscount_id()));
				jsDiscount.put("discount_type", discount.getDiscount_type());
				jsDiscount.put("discount_mode", discount.getDiscount_mode());
				jsDiscount.put("discount_label", discount.getDiscount_label());
				jsDiscount.put("discount_amount", discount.getDiscount_amount());
				jsDiscount.put("discount_count", discount.getDiscount_count());
				jsDiscount.put("last_updatetime", sdf.format(discount.getLast_updatetime()));
				array.add(jsDiscount);
			}
		}

		//账单抹零记录金额
		if (bill.getChangeamount() + bill.getPercentchangeamount() > 0) {
			// Rounding entry sums changeamount and percentchangeamount, e.g. 0.3 + 0.2 = 0.5, only
			// when that sum is above zero.
			JSONObject json = new JSONObject();
			json.put("order_id", bill.getBillid());
			json.put("discount_label", "抹零");
			json.put("discount_amount", bill.getChangeamount() + bill.getPercentchangeamount());
			array.add(json);
		}
		//单品折扣
		if (bill.getDandiscountamount() != 0) {
			// Single-item discount entry; unlike rounding it is added for any non-zero amount,
			// including negative ones.
			JSONObject json = new JSONObject();
			json.put("order_id", bill.getBillid());
			json.put("discount_label", "单品折扣");
			json.put("discount_amount", bill.getDandiscountamount());
			array.add(json);
		}
		//赠送金额
		if (bill.getFreeAmount() != 0) {
			// Gift amount entry, added for any non-zero freeAmount.
			JSONObject json = new JSONObject();
			json.put("order_id", bill.getBillid());
			json.put("discount_label", "赠送金额");
			json.put("discount_amount", bill.getFreeAmount());
			array.add(json);
		}
		if (bill.getDstype() == 3 && (bill.getDiscountamount() != 0 || bill.getPricediff() != 0)) {    //菜品折扣和会员折扣
			// Member discount applies for dstype 3 with a non-zero discountamount or pricediff.
			// The Language object only supplies "zh" and "CN" for the "Memberdiscount" label
			// lookup.
			Language language = new Language();
			language.setCountry("CN");
			language.setLanguage("zh");
			language.setLanguageid(1);
			String dsName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberdiscount") ;
			JSONObject json = new JSONObject();
			json.put("order_id", bill.getBillid());
			json.put("discount_label", dsName); //会员折扣
			// Amount is ComputeUtil.add(pricediff, discountamount) formatted to two decimals and
			// sent as a string, e.g. 3.5 and 1.25 give "4.75".
			json.put("discount_amount", String.format("%.2f", ComputeUtil.add(bill.getPricediff(), bill.getDiscountamount())));
			array.add(json);
		}

		return array;
	}

	/**
	 * One entry per payment; a null or empty list gives an empty array.
	 */
	private JSONArray generateOrderPay(List<Billpay> billPays) {
		JSONArray array = new JSONArray();
		if (!CollectionUtils.isEmpty(billPays)) {
			for (Billpay pay : billPays) {
				JSONObject jsPay = new JSONObject();
				jsPay.put("order_id", pay.getBillid());
				jsPay.put("pay_id", pay.getBillpayid());
				// pay_type_id is the pmno of the payment record looked up by pmid.
				jsPay.put("pay_type_id", paymentDao.get(pay.getPmid()).getPmno());
				jsPay.put("pay_type_name", pay.getPmname());
				jsPay.put("pay_time", pay.getPaymenttime());
				jsPay.put("amount", pay.getAmount());
				//余额单位为分 转换成元
				if (pay.getPmid() == 1003) {
					// Balances are held in cents and divided by 100.0, e.g. 12345 becomes 123.45.
					// pmid 1003 reads storedsalepay; every other pmid reads storedpay.
					jsPay.put("balance", pay.getStoredsalepay() / 100.0);
				} else {
					jsPay.put("balance", pay.getStoredpay() / 100.0);
				}

				array.add(jsPay);
			}
		}
		return array;
	}

	/**
	 * 描述 生成预结账单
	 *
	 * @param
	 * @throws
	 * @return
	 */
	private JSONObject generatePreCheckoutBill(Billlist bill, Userinfo userInfo) {
		// Minimal header for pre-checkout printing: bill id plus operator account and name.
		JSONObject billJson = new JSONObject();
		billJson.put("order_id", bill.getBillid());
		billJson.put("operator_no", userInfo.getAccount());
		billJson.put("operator_name", userInfo.getEpname());
		return billJson;
	}

	/**
	 * 生成结账bill
	 * @param bill
	 * @param userInfo
	 * @return
	 */
	private JSONObject generateCheckoutBill(Billlist bill, Userinfo userInfo, CheckOutReq checkOutReq,int checkPrint) {

		// Full checkout header with order_status "5", payment, invoice and member fields. Like the
		// other headers, later blocks override order_channel and take_style, ending with the
		// source > 1 rule.
		JSONObject billJson = new JSONObject();
		billJson.put("order_id", bill.getBillid());

		// 扫码点餐 -- 账单和组合单 来的新订单支付信息
		if ((bill.getPaylines() == 1 && !StringUtils.isEmpty(bill.getOutorderid()) && cacheService.getOmpSchema() == 1 && takeOutFoodBillPayInfoDao.getCountByBillid(bill.getBillid()) > 0) || bill.getPaylines() > 1) {
			// 根据uuid 获取订单信息
			OmpOrder ompOrderByUuid = billDao.getOmpOrderByUuid(bill.getOmporderuuid());
			// Reached when paylines is above 1, or when paylines is 1 with a non-empty outorderid,
			// OMP schema 1 and at least one takeout pay-info row for the bill. new_order_id_short
			// stays absent when no OMP order matches the uuid.
			if (null != ompOrderByUuid) {
				billJson.put("new_order_id_short", ompOrderByUuid.getBill_num());
			}
		}
		billJson.put("operator_no", userInfo.getAccount());
		billJson.put("operator_name", userInfo.getEpname());
		//收款员
		billJson.put("cashier_user_id", bill.getPayuserid());
		Table table = tableDao.get(bill.getTableid());
		Businessloc businessloc = businesslocDao.get(table.getBlid());
		billJson.put("workstation_id", businessloc.getBlid());
		billJson.put("workstation_name", businessloc.getBlname());
		//sub_store_id 自助点餐机使用
		String computerIp = null != checkOutReq ? Utils.isNullOrEmpty(checkOutReq.getComputerip()) ? "" : checkOutReq.getComputerip() : "";
		billJson.put("sub_store_id", computerIp);
		//checkPrint 打印标识
		billJson.put("checkprint", checkPrint);

		// tatypeName comes from the same channels-4 mapping and billno "2" re-mapping as the
		// new-order header; only the notype 0 take_no of "2" bills uses it.
		String tatypeName = "";
		if (4 == bill.getChannels()) {
			switch (bill.getTatype()) {
				case 1:
					billJson.put("order_channel", "MEITUAN");
					tatypeName = "美团 #";
					break;
				case 2:
					billJson.put("order_channel", "BAIDU");
					tatypeName = "百度 #";
					break;
				case 3:
					billJson.put("order_channel", "ELE");
					tatypeName = "饿了么 #";
					break;
				case 4:
					billJson.put("order_channel", "WECHATMP");
					tatypeName = "微信 #";
					break;
				case 5:
					billJson.put("order_channel", "DAOJIA");
					tatypeName = "到家 #";
					break;
				case 6:
					billJson.put("order_channel", "HUAWU");
					tatypeName = "话务 #";
					break;
				case 7:
					billJson.put("order_channel", "AOMI");
					tatypeName = "澳觅 #";
					break;
				default:
					billJson.put("order_channel", "POS");
					break;
			}
		} else {
			billJson.put("order_channel", "POS");
		}
		if (bill.getBillno().substring(0, 1).equals("2")) {
			switch (bill.getTatype()) {
				case 1:
					billJson.put("order_channel", "MEITUAN");
					tatypeName = "美团 #";
					break;
				case 2:
					billJson.put("order_channel", "BAIDU");
					tatypeName = "百度 #";
					break;
				case 3:
					billJson.put("order_channel", "ELE");
					tatypeName = "饿了么 #";
					break;
				case 4:
					billJson.put("order_channel", "WECHATMP");
					tatypeName = "微信 #";
					break;
				case 5:
					billJson.put("order_channel", "DAOJIA");
					tatypeName = "到家 #";
					break;
				case 6:
					billJson.put("order_channel", "HUAWU");
					tatypeName = "话务 #";
					break;
				case 7:
					billJson.put("order_channel", "AOMI");
					tatypeName = "澳觅 #";
					break;
				default:
					billJson.put("order_channel", "POS");
					break;
			}
		}

		//判断点餐模式
		if (bill.getNotype() == 0) {
			// take_no rules match the new-order header: table name or number, or for "2" bills
			// tatypeName plus dayIndex (else billno). In fast-food mode fastfoodno is sent without
			// a label; only kind "3" gets order_type_id "2".
			switch (bill.getBillno().substring(0, 1)) {
				case "1":
					billJson.put("take_style", "TABLE");
					billJson.put("take_no", StringUtils.isNotEmpty(bill.getTablename()) ? bill.getTablename() : bill.getTableno());
					billJson.put("order_type_id", "1");
					break;
				case "2":
					billJson.put("take_style", "NO");
					billJson.put("take_no", bill.getDayIndex() != null ? (tatypeName+bill.getDayIndex().toString())
							: (tatypeName+bill.getBillno()));
					billJson.put("order_type_id", "1");
					break;
				case "3":
					billJson.put("take_style", "TABLE");
					billJson.put("take_no", StringUtils.isNotEmpty(bill.getTablename())
							? bill.getTablename() : bill.getTableno());
					billJson.put("order_type_id", "2");
					break;
				default:
					billJson.put("take_style", "TABLE");
					billJson.put("take_no", StringUtils.isNotEmpty(bill.getTablename())
							? bill.getTablename() : bill.getTableno());
					billJson.put("order_type_id", "1");
					break;
			}
		} else {
			switch (bill.getBillno().substring(0, 1)) {
				case "1":
					billJson.put("take_style", "TABLE");
					billJson.put("take_no", bill.getFastfoodno());
					billJson.put("order_type_id", "1");
					break;
				case "2":
					billJson.put("take_style", "NO");
					billJson.put("take_no", bill.getFastfoodno());
					billJson.put("order_type_id", "1");
					break;
				case "3":
					billJson.put("take_style", "TABLE");
					billJson.put("take_no", bill.getFastfoodno());
					billJson.put("order_type_id", "2");
					break;
				default:
					billJson.put("take_style", "TABLE");
					billJson.put("take_no", bill.getFastfoodno());
					billJson.put("order_type_id", "1");
					break;
			}
		}
		// Final override: any source above 1 forces channel WECHATMP and take_style NO, after
		// every block above.
		if (bill.getSource() > 1) {
			//source大于1都为扫码点餐
			billJson.put("order_channel", "WECHATMP");
			billJson.put("take_style", "NO");
		}
		billJson.put("checkout_time", bill.getPaytime() != null ? sdf.format(bill.getPaytime()) : "");
		billJson.put("order_status", "5");
		// Same total as the new-order header: consume + serviceamount + gratuity + timeoutprice +
		// teaamount, e.g. 100 + 10 + 0 + 5 + 3 = 118.
		billJson.put("order_total", ComputeUtil.add(bill.getConsume(), ComputeUtil.add(bill.getServiceamount(), ComputeUtil.add(bill.getGratuity(), ComputeUtil.add(bill.getTimeoutprice(), bill.getTeaamount())))));
		billJson.put("order_cost", bill.getTotalconsume());
		billJson.put("service_total", bill.getServiceamount());
		billJson.put("service_cost", bill.getServicerealprice());
		billJson.put("products_total", bill.getTotalconsume());
		billJson.put("products_cost", bill.getRealprice());
		billJson.put("rounding_total", bill.getChangeamount());
		billJson.put("discount_total", bill.getDiscountamount());
		billJson.put("marketing_activitie_code", "");
		billJson.put("order_payment", bill.getRealprice());
		billJson.put("payment_method", bill.getPmtype());
		billJson.put("invoice_total", bill.getGrantinvoice());
		// invoice_time copies the checkout_time written above, so it is an empty string whenever
		// paytime is null.
		billJson.put("invoice_time", billJson.get("checkout_time"));
		billJson.put("invoice_url", bill.getQrcode());
		billJson.put("invoice_status", bill.getInvoiceflag());
		billJson.put("invoiceinfo", bill.getInvoiceheader());
		billJson.put("taxer_id", bill.getNsrsbh());
		billJson.put("package_fee", bill.getPackingrealprice());
		billJson.put("package_discount", bill.getPackingnorealprice());
		billJson.put("tea", bill.getTea());
		billJson.put("teaamount", bill.getTeaamount());
		// Member info is appended last from checkOutReq; a null request still yields an empty
		// member_info list.
		setMemeberInfo2Json(checkOutReq, billJson);
		return billJson;
	}

	/**
	 * 向PMS传递会员信息
	 * @param checkOutReq
	 * @param billJson
	 */
	private void setMemeberInfo2Json(CheckOutReq checkOutReq,JSONObject billJson) {
		// Converts the request's member list into MemberInfoBean entries. A null request or an
		// empty list gives an empty member_info array; grade and coupons are always null.
		List<MemberInfoBean> memberInfoList = new ArrayList<>();
		List<MemberMoneyForPrint> memberlist = null != checkOutReq ? checkOutReq.getMemberlist() : null;
		if (!Utils.isListNull(memberlist)) {
			for (MemberMoneyForPrint member : memberlist) {
				MemberInfoBean memberInfo = new MemberInfoBean();
				/**
				 * 会员卡号
				 */
				memberInfo.setCno(member.getMemberno());
				/**
				 * 会员姓名
				 */
				memberInfo.setName(member.getMembername());
				/**
				 * 会员等级id
				 */
				memberInfo.setGrade(null);
				/**
				 * 会员等级 名称
				 */
				memberInfo.setGrade_name(member.getMembergrade());
				/**
				 * 会员剩余金额（使用的金额）
				 */
				double storeOp = member.getStoreOp();
				// storeOp is scaled to cents through BigDecimal and cut to an int by intValue,
				// which truncates any fraction, e.g. 12.5 becomes 1250.
				BigDecimal store = BigDecimal.valueOf(storeOp);
				BigDecimal hundred = new BigDecimal(100);
				int balance = store.multiply(hundred).intValue();
				memberInfo.setBalance(balance);

				/**
				 * 当前会员积分（不用参与计算）
				 */
				int coinOp = new Double(member.getCoinOp()).intValue();
				// The point balance is cut to an int by truncation, e.g. 10.9 becomes 10.
				memberInfo.setCredit(coinOp);
				/**
				 * 可用积分
				 */
				int freeCoin = new Double(member.getFreeCoin()).intValue();
				// Available points are truncated the same way before being stored as
				// receive_credit.
				memberInfo.setReceive_credit(freeCoin);

				/**
				 * 使用的优惠券信息（不用参与计算）
				 */
				memberInfo.setReceive_coupons(null);
				memberInfoList.add(memberInfo); //单个会员信息
			}
		}
		// Puts the list itself under member_info; net.sf.json converts it when the payload is
		// serialized.
		billJson.put("member_info", memberInfoList);
	}

	/**
	 * Returns the fvalue of the "invoicechannel" switch row, or 0 when no such row exists.
	 */
	@Override
	public int getInvoiceChannel() {

		SwitchControlBean switchControlB = switchControlDao.getSwitchControlB("invoicechannel");
		if (switchControlB != null)
			return switchControlB.getFvalue();
		else
			return 0;
	}

}
