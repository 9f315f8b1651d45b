/*
 * Controls who holds a table: occupying it, releasing it, and taking it by force from another
 * operator or from a pre-settlement lock. billTableUsing loads the operator, the table, its
 * occupation record and any open bill, and rejects tables that are missing or locked. It then
 * branches on useflag: 0 releases, 5 forces, and any other value occupies or updates the caller's
 * hold once it has checked that nobody else holds or pre-locks the table. A successful release may
 * schedule a delayed retry through WeixOrderService for tables recorded in the static
 * wxdcErrorTable list, which is guarded by the class lock.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.norsavan.bean.BilltableusingReq;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.event.ForceReleaseEvent;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billtableusing;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BilltableusingService;
import com.norsavan.service.WeixOrderService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.Objects;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 接口实现类
 */
@Service
public class BilltableusingServiceImpl implements BilltableusingService{
	private Logger logger = LoggerFactory.getLogger(BilltableusingServiceImpl.class);
	@Autowired
	private BilltableusingDao billtableusingDao;
	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired
	private TableDao tableDao;
	@Autowired
	private DishesDao dishesDao;
	@Autowired
	private BilllistDao billlistDao;
	@Autowired
	private WeixOrderService weixOrderService;
	@Autowired
	private ThreadPoolTaskExecutor threadPoolTaskExecutor;
	@Autowired
	private ApplicationEventPublisher eventPublisher;
	/**微信点餐结账后未能清台的桌台号*/
	public static List<String> wxdcErrorTable = new ArrayList<String>();

	/**
	 * A static synchronized method locks the class object, the same monitor weixOrderCheckAgain
	 * takes, so appends never interleave with its reads of the list.
	 */
	public static synchronized void setCleanErrorTable(String tableNo) { wxdcErrorTable.add(tableNo);}
	/**
	 * 桌台占用/解除、预结锁定/解除
	 */
	@Override
	@Transactional
	public synchronized Map<String, Object> billTableUsing(BilltableusingReq billtableusing) {
		Map<String,Object> resultMap = new HashMap<String, Object>();
		Billtableusing billU = new Billtableusing();
		Userinfo userinfo = new Userinfo();
		//取得当前操作人信息
		userinfo = userinfoDao.getByEpno(billtableusing.getUseepno());
		//通过桌台号取得占用表
		billU = billtableusingDao.get(billtableusing.getTableno());
		Table table = tableDao.getByTableno(billtableusing.getTableno());
		// A missing table ends the call with code 1 before anything is changed.
		if(table == null ){
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("Operationfailed",null);}});
			return resultMap;
		}
		//桌台处于远程点餐或远程支付锁定状态，不可操作
		if(table.getIsweix() == 1 || table.getIslock() == 1){
			resultMap.put("code", "1902");
			resultMap.put("msg", new HashedMap(){{put("The{0}tableislocked!", new Object[]{billtableusing.getTableno()});}});
			return resultMap;
		}
		Userinfo ui = new Userinfo();
		Userinfo recoveUser = new Userinfo();
		//查询该桌是否有未买单的桌台，取得预锁定人信息
		Billlist billlist = billlistDao.getByTableId(table.getTableid());
		// With no open bill or no lock holder, id 0 is looked up instead. The result may be null,
		// which the force path checks before logging.
		recoveUser = userinfoDao.get(billlist == null || billlist.getRecoveuserid() == 0 ? 0 : billlist.getRecoveuserid());
		//useflag为0去除桌台占用，
		if(billtableusing.getUseflag() == 0){
			// Pending orders are cleared for the requesting computer's IP before the holder check,
			// so they are removed even when the release itself is refused.
			Map<String, Object> reqMap = new HashMap<String, Object>();
			reqMap.put("computerip",billtableusing.getComputerip());
			//取消该桌台所有未提交的订单
			dishesDao.deleteCanPanOrderDishes(reqMap);
			//该桌台仅可由锁定人去除占用标志
			if (billU == null || (userinfo != null && !Objects.equals(userinfo.getEpid(), billU.getUseepid()))) {
			} else {
				//解除占用
				billtableusingDao.deleteByTableno(billtableusing.getTableno(), userinfo == null ? 0 : userinfo.getEpid());
				resultMap.put("code", "0");
				resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
				//微信点餐结账清台失败满足以下条件再次尝试清台
				weixOrderCheckAgain(billtableusing, billlist);
				return resultMap;
			}
		//useflag为5，强制解除桌台占用或预结锁定
		}else if(billtableusing.getUseflag() == 5){
			if(billU != null){
				// ui keeps the previous holder so that the broadcast message below can name them.
				ui = userinfoDao.get(billU.getUseepid());
				logger.info("----当前桌台"+billtableusing.getTableno()+"已被"+ui.getEpno()+"/"+ui.getEpname()+"占用，"+userinfo.getEpno()+"/"+userinfo.getEpname()+"正在强制解除占用状态----");
			}else{
				logger.info("----桌台"+billtableusing.getTableno()+"不处于占用状态----");
			}
			if(recoveUser != null){
				logger.info("----当前桌台"+billtableusing.getTableno()+"已被"+recoveUser.getEpno()+"/"+recoveUser.getEpname()+"预结锁台，"+userinfo.getEpno()+"/"+userinfo.getEpname()+"正在强制解除锁台状态----");
			}
			// The record is deleted with 0 in place of an epid, then recreated with useflag 1 for
			// the caller. Whatever the table's prior state, the caller ends up holding it.
			billtableusingDao.deleteByTableno(billtableusing.getTableno(), 0);
			//由当前操作员重新占用该桌台
			Billtableusing usBill = new Billtableusing();
			usBill.setComputername(billtableusing.getComputername());
			usBill.setGroup(billtableusing.getGroup());
			usBill.setTableno(billtableusing.getTableno());
			usBill.setUseepid(userinfo.getEpid());
			usBill.setUseflag(1);
			usBill.setUseepname(userinfo.getEpname());
			billtableusingDao.insert(usBill);
			//解除预结锁定状态
			if (billlist != null && billlist.getRecoveuserid() != 0) {
				billlistDao.updateRecoveuserid(billlist.getBillid());
			}
			//桌台原由他人占用时，广播解除占用消息
			if (billU != null && !Objects.equals(billU.getUseepid(), userinfo.getEpid())) {
				// The message reads usingtable;<caller epno>-<caller epname>;<previous holder
				// epno>, for example usingtable;100-Lee;200.
				final String msg = "usingtable;"+userinfo.getEpno()+"-"+userinfo.getEpname()+";"+ui.getEpno();
				//发布强制解除占用事件（由监听发送MQ与UDP消息）
				eventPublisher.publishEvent(new ForceReleaseEvent(this, msg));
			}
			resultMap.put("code", "0");
			resultMap.put("msg", new HashedMap(){{put("Thetableisforcedtooccupysuccessfully!",null);}});
			return resultMap;
		}
		//如果该桌已被他人占用状态，则返回错误信息
		if(billU != null && !Objects.equals(billU.getUseepid(), userinfo.getEpid())){
			resultMap.put("code", "1906");
			// billU is reassigned further down, so the anonymous map needs an effectively final
			// copy to capture.
			Billtableusing finalBillU = billU;
			// When the table name is empty or null, the message falls back to the table number.
			if("".equals(table.getTablename()) || table.getTablename() == null){
				resultMap.put("msg",new HashedMap(){{put("[{0}]Thetableisoccupiedby{1}!", new Object[]{table.getTableno(), finalBillU.getUseepname()});}});
			}else{
				resultMap.put("msg",new HashedMap(){{put("[{0}]Thetableisoccupiedby{1}!", new Object[]{table.getTablename(), finalBillU.getUseepname()});}});
			}
			return resultMap;
		}
		//如果该桌台被他人预结锁台状态，则返回错误信息
		if(billlist != null && billlist.getRecoveuserid() != 0 && !Objects.equals(billlist.getRecoveuserid(), userinfo.getEpid())){
			resultMap.put("code", "1907");
			// recoveUser is copied for the same capture reason; it was loaded from the bill's
			// recoveuserid earlier.
			Userinfo finalRecoveUser = recoveUser;
			if("".equals(table.getTablename()) || table.getTablename() == null){
				resultMap.put("msg",new HashedMap(){{put("[{0}]Thetableislockedby{1}pre-settlement!", new Object[]{table.getTableno(), finalRecoveUser.getEpname()});}});
			}else{
				resultMap.put("msg",new HashedMap(){{put("[{0}]Thetableislockedby{1}pre-settlement!", new Object[]{table.getTablename(), finalRecoveUser.getEpname()});}});
			}
			return resultMap;
		}
		if(billU == null){
			//不存在记录时，增加占用表
			if(billtableusing.getUseflag() != 0){
				//可占用，新增点餐占用记录
				billU = new Billtableusing();
				billU.setComputername(billtableusing.getComputername());
				billU.setGroup(billtableusing.getGroup());
				billU.setTableno(billtableusing.getTableno());
				billU.setUseepid(userinfo.getEpid());
				// A new hold stores the requested useflag, not a fixed 1.
				billU.setUseflag(billtableusing.getUseflag());
				billU.setUseepname(userinfo.getEpname());
				billtableusingDao.insert(billU);
			}
		}else{
			//该桌台已被当前操作员所占用
			billU.setUseflag(billtableusing.getUseflag());
			// The caller already holds the table, so only the flag changes and the existing record
			// is updated.
			billtableusingDao.update(billU);
		}
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
		return resultMap;
	}

	private void weixOrderCheckAgain(BilltableusingReq billtableusing, Billlist billlist) {
		// This class monitor is shared with setCleanErrorTable, so the list is never read while
		// another thread appends to it.
		synchronized (BilltableusingServiceImpl.class) {
		// Entries are not removed here, so a listed table schedules a retry on each later release
		// while it stays in the list.
		if(wxdcErrorTable.size() != 0 && wxdcErrorTable.contains(billtableusing.getTableno())) {
			logger.info("程序因占用导致未清台的桌台列表[{}]", JSON.toJSONString(wxdcErrorTable));
			// A retry is scheduled only when the open bill has a non-empty outorderid.
			if(billlist != null && !StringUtils.isEmpty(billlist.getOutorderid())){
				logger.info("***********用户退出桌台占用，通知小程序重新调用收银清台逻辑***********");
				//延迟两秒后通知小程序重新清台
				threadPoolTaskExecutor.execute(new Thread(() -> {
					try {
						// An interruption or other exception during the two-second wait is
						// swallowed, and the retry still runs.
						TimeUnit.MILLISECONDS.sleep(2*1000);
					}catch (Exception e){ }
					logger.info("通知小程序结果--------{}",JSON.toJSONString(weixOrderService.checkOutTableAgain(billtableusing.getTableno())));
				}));
			}
		}
		}
	}
}
