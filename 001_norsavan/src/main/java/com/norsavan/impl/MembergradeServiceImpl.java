/*
 * Manages member grades and the member-facing work around them: grade CRUD and paging, replacing
 * all grades of one brand, recording level changes, and reports and receipts for level changes and
 * recharges. Recharge commit and cancel first save locally through CityPaymentService. They then
 * call a remote gateway at gatewayUrl plus "pzgateway.do" and, when requested, issue or reverse an
 * invoice. A failed remote or invoice step marks the shared transaction rollback-only. Printing
 * queues Printerinfo rows with status 0, whose header and body fields hold JSON built from
 * HeadData and DishesData. Result maps carry a string code, "0" for success and "1" for failure,
 * plus a msg map keyed by a message key.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.MemberShipLevelChgBean;
import com.norsavan.bean.MembergradeBeanForApi;
import com.norsavan.bean.PrintMemberShipLevelChgBean;
import com.norsavan.bean.ReportMemberCityPaymentBean;
import com.norsavan.bean.ReportMemberShipLevelChgBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DataPager;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.CityPaymentDao;
import com.norsavan.dao.CostdepartmentDao;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Billshift;
import com.norsavan.model.CityPayment;
import com.norsavan.model.Configure;
import com.norsavan.model.Costdepartment;
import com.norsavan.model.Membergrade;
import com.norsavan.model.Organizations;
import com.norsavan.model.Payment;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.CityPaymentService;
import com.norsavan.service.InvoiceService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MembergradeService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class MembergradeServiceImpl implements MembergradeService {
	@Autowired
	private MembergradeDao membergradeDao;
	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired
	private OrganizationsDao organizationsDao;
	@Autowired
	private PaymentDao paymentDao;
	@Autowired
	private PrinterinfoDao printerinfoDao;
	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;
	@Autowired
	private PrinterdeviceDao printerdeviceDao;
	/**
	 * Injected by bean name, so the bean called billPriceServiceImpl is used even if other
	 * BillPriceService beans exist; the same applies to cityPaymentServiceImpl below.
	 */
	@Resource(name = "billPriceServiceImpl")
	private BillPriceService billPriceService;
	@Resource(name = "cityPaymentServiceImpl")
	private CityPaymentService cityPaymentService;
	@Autowired
	private CacheService cacheService;
	@Autowired
	private CityPaymentDao citypaymentDao;
	@Autowired
	private InvoiceService invoiceService;
	@Autowired
	private BillDao billDao;
	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private CostdepartmentDao costdepartmentDao;
	@Autowired
	private LanguageDicService languageDicService;
	@Autowired
	private CarryOverDateService carryOverDateService;
	@Autowired
	private BillshiftDao billshiftDao;
	
	private Logger logger = LoggerFactory.getLogger(MembergradeServiceImpl.class);

	@Override
	public Membergrade get(int mbgid) {
		return membergradeDao.get(mbgid);
	}

	@Override
	public List<Membergrade> getAll() {
		return membergradeDao.getAll();
	}

	@Override
	public int insert(Membergrade membergrade) {
		return membergradeDao.insert(membergrade);
	}

	@Override
	public int insertSelective(Membergrade membergrade) {
		return membergradeDao.insertSelective(membergrade);
	}

	@Override
	public int update(Membergrade membergrade) {
		return membergradeDao.update(membergrade);
	}

	@Override
	public int updateSelective(Membergrade membergrade) {
		return membergradeDao.updateSelective(membergrade);
	}

	/**
	 * Runs in a new transaction of its own, suspending any caller transaction. rowStart and
	 * pageSize are written into the caller's conditions map, so that map is changed after the
	 * call. The total row count is stored on the pager before the page rows are fetched with the
	 * same map.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	@Override
	public List<Membergrade> searchPage(Map<String, Object> conditions, DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount = membergradeDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Membergrade> list = membergradeDao.searchPage(conditions);
		return list;
	}

	public int setEnable(int mbgid) {
		return membergradeDao.setEnable(mbgid);
	}

	public int setDisable(int mbgid) {
		return membergradeDao.setDisable(mbgid);
	}

	public int delete(int mbgid) {
		return membergradeDao.delete(mbgid);
	}

	/**
	 * 批量更新会员等级
	 * 
	 * @param membergradeList
	 */
	@Transactional
	@Override
	public void updateByList(List<Membergrade> membergradeList) {
		// 先删除同品牌的原有会员等级
		List<Membergrade> all = membergradeDao.getAll();
		// Deletes every stored grade whose brandid equals the brandid of the first list element.
		// Objects.equals is used, so a null brandid matches only null. The list must be non-empty,
		// and grades of other brands are left as they are.
		for (Membergrade entity : all) {
			if (!Objects.equals(entity.getBrandid(), membergradeList.get(0).getBrandid())) {
				continue;
			}
			membergradeDao.delete(entity.getMbgid());
		}
		// 重新创建启用的会员等级
		for (Membergrade item : membergradeList) {
			// Only items with status 0 are inserted again; items with any other status end up
			// removed, because the loop above already deleted every grade of the brand. Inside the
			// transaction, a runtime failure on an insert also rolls back the deletes.
			if(item.getStatus()==0) {
				membergradeDao.insert(item);
			}
		}
	}
	
	/**
	 * 
	 * 判断两个membergrade是否相同
	 * @param a
	 * @param b
	 * @return 结果:是，则相同；否，则不同
	 */
	private boolean equalsMembergrade(Membergrade a, Membergrade b) {
		
		// Compares eleven fields and ignores brandid and status. mbgname, mbgtitle, mbgprivileges
		// and mbgsummaries are compared with a's own equals, so these must be non-null on a. The
		// other fields go through Objects.equals, which accepts null on either side.
		if (Objects.equals(a.getMbgid(), b.getMbgid())
				&& a.getMbgname().equals(b.getMbgname())
				&& Objects.equals(a.getMbgmode(), b.getMbgmode())
				&& Objects.equals(a.getMbgnum(), b.getMbgnum())
				&& a.getMbgtitle().equals(b.getMbgtitle())
				&& a.getMbgprivileges().equals(b.getMbgprivileges())
				&& a.getMbgsummaries().equals(b.getMbgsummaries())
				&& Objects.equals(a.getMbgchargeflag(), b.getMbgchargeflag())
				&& Objects.equals(a.getMbgcreditflag(), b.getMbgcreditflag())
				&& Objects.equals(a.getMbgcreditprice(), b.getMbgcreditprice())
				&& Objects.equals(a.getMbgmemberdiscount(), b.getMbgmemberdiscount())
				)
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}

	/**
	 * 会员等级-查询
	 * 
	 * @return Map
	 */
	@Override
	public Map<String, Object> getMemberGrade() {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<MembergradeBeanForApi> resultList = new ArrayList<MembergradeBeanForApi>();
		// The empty list created above is discarded and replaced by the DAO result.
		resultList = membergradeDao.getMemberGrade();
		// Throughout this class, msg is a one-entry map from a message key to the arguments for
		// its {0} placeholder. The value is null when the message has no argument.
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
		resultMap.put("list", resultList);
		return resultMap;
	}

	/**
	 * 通过品牌id获取会员等级
	 * @param brandid
	 * @return List<Membergrade>
	 */
	@Override
	public List<Membergrade> getByBrandid(int brandid) {
		return membergradeDao.getByBrandid(brandid);
	}

	/**
	 * 会员等级变更
	 * @param mslcb
	 */
	@Transactional
	@Override
	public Map<String, Object> addMemberShipLevelChg(MemberShipLevelChgBean mslcb) {
		Map<String, Object> resultMap = new HashMap<String, Object>();

		// A null bean fails with code 1 before any lookup is made.
		if (mslcb==null) {
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("Operationfailed",null);}});
			return resultMap;
		}

		// Type 1 is a paid change: the payment method chgpmid and the salesperson with epno
		// salespersonno must both exist, and the salesperson's epid is copied onto the bean. Any
		// other type forces chgpmid to 0. It looks up an authorizer only when managerepno is
		// non-empty, and fails if that epno is unknown.
		if (mslcb.getChgtype()==1) { // 收款
			// 获取收款方式
			Payment pm = paymentDao.get(mslcb.getChgpmid());
			if (pm==null) {
				resultMap.put("code", "1");
				resultMap.put("msg", new HashedMap(){{put("Paymentmethoddoesnotexist",null);}});
				return resultMap;
			}
			// 获取门店销售员
			Userinfo salesperson = userinfoDao.getByEpno(mslcb.getSalespersonno());
			if (salesperson==null) {
				resultMap.put("code", "1");
				resultMap.put("msg", new HashedMap(){{put("Storesalespersondoesnotexist,pleaseadduser",null);}});
				return resultMap;
			}
			else {
				mslcb.setSalespersonid(salesperson.getEpid());
			}
		}
		else {
			mslcb.setChgpmid(0);

			if (mslcb.getManagerepno()!=null && !"".equals(mslcb.getManagerepno())) {
				// 获取门店授权人
				Userinfo salesperson = userinfoDao.getByEpno(mslcb.getManagerepno());
				if (salesperson==null) {
					resultMap.put("code", "1");
					resultMap.put("msg", new HashedMap(){{put("Thestoreauthorizerdoesnotexist,pleaseaddauser",null);}});
					return resultMap;
				}
				else {
					mslcb.setManagerepid(salesperson.getEpid());
				}
			}
		}

		// 获取门店ID
		mslcb.setOgnid(organizationsDao.getAll().get(0).getOgnid());
		// 网络唯一标识
		mslcb.setUuid(UUID.randomUUID().toString());
		//获取操作员epid
		Userinfo user = userinfoDao.getByEpno(mslcb.getChguserno());
		// The operator chguserno must exist; it becomes both the changing user and the cashier.
		// All remaining bean fields are filled only on this branch.
		if(user!=null) {
			mslcb.setChguserid(user.getEpid());
			mslcb.setCashierid(user.getEpid());
			// A managerepid of 0 means no authorizer was resolved earlier, so the operator is
			// recorded as the authorizer. This has to run after the authorizer lookup above so
			// that an explicit authorizer is kept.
			if(mslcb.getManagerepid()==0) {
				mslcb.setManagerepid(user.getEpid());
			}
			// The current price period comes from getPtidNow(true), and the business day from
			// carryOverDateService.getDate(2).
			mslcb.setChgptid(billPriceService.getPtidNow(true));
			mslcb.setBusinessday(carryOverDateService.getDate(2)); //取营业日
			
			//查询出内置会员升级出品部门
			Integer memberUpCdid = costdepartmentDao.getMemberUpCost();
			// Cost department fallback chain: first the built-in member-upgrade department, then
			// the default department from getInitCostdepartment, and finally -1 when neither
			// exists. The -1 case is logged.
			if(memberUpCdid==null) {
			//若无内置会员升级出品部门,取默认出品部门
				Costdepartment costdepartment = costdepartmentDao.getInitCostdepartment();
				if(costdepartment==null) {
					logger.info("后台未设置内置出品部门，本单升级记录出品部门存值-1");
					mslcb.setMemberupcdid(-1);
				}else {
					mslcb.setMemberupcdid(costdepartment.getCdid());
				}
			}else {
				mslcb.setMemberupcdid(memberUpCdid);
			}
	
			
			// stid and billshiftid come from the operator's open shift. The returned Billshift is
			// dereferenced, so the operator must have one.
			Billshift billshift = billshiftDao.isNotCloseShift(user.getEpid());
			mslcb.setStid(billshift.getStid()); 
			mslcb.setBillshiftid(billshift.getBillshiftid());
		}
		else {
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("Storeoperatordoesnotexist,pleaseadduser",null);}});
			return resultMap;
		}
		// Success is decided only by the insert count: more than 0 rows gives code 0, and 0 rows
		// gives code 1.
		if(membergradeDao.addMemberShipLevelChg(mslcb)>0) {
			resultMap.put("code", "0");
			resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
			return resultMap;
		}
		else {
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("Operationfailed",null);}});
			return resultMap;
		}
	}

	@Override
	public String printMemberShipLevelChg(PrintMemberShipLevelChgBean mslcb) throws JsonProcessingException {
		// The operator found here fills the epno and epname header fields, so chguserno must
		// resolve to a user.
		Userinfo userinfo =userinfoDao.getByEpno(mslcb.getChguserno());
		// Each text block is built twice, at width 40 and at width 32. Devices whose papertype is
		// 58 get the 32-wide blocks, and all others get the 40-wide ones.
		int size = 40;
		int size58 = 32;
		

		String blankStr = "";
		
		String memberInfoStr = "";
		
		String otherConsumeStr = "";
		
		String preferentialStr = "";
		
		String memberInfoStr58 = "";
		
		String otherConsumeStr58 = "";
		
		String preferentialStr58 = "";
		
		// The first organization row supplies the hotel name, phone and address printed in the
		// header.
		Organizations organizations = organizationsDao.getAll().get(0);
		
		memberInfoStr+="会员卡号";
		// The padding comes from ComputeUtil.getBlank, given the combined label-plus-value text
		// and the line width. It is placed between label and value, so the value sits at the end
		// of the line.
		blankStr=ComputeUtil.getBlank("会员卡号"+mslcb.getMemberno(), size);
		memberInfoStr+=blankStr;
		memberInfoStr+=mslcb.getMemberno();
		memberInfoStr+="\r\n";
		
		memberInfoStr+="会员姓名";
		blankStr=ComputeUtil.getBlank("会员姓名"+mslcb.getMembername(), size);
		memberInfoStr+=blankStr;
		memberInfoStr+=mslcb.getMembername();
		memberInfoStr+="\r\n";
		
		memberInfoStr+="会员等级";
		blankStr=ComputeUtil.getBlank("会员等级"+mslcb.getMbgnamenew(), size);
		memberInfoStr+=blankStr;
		// The member block ends on the grade line with no trailing line break. The blocks below
		// add one after each line and strip the last one.
		memberInfoStr+=mslcb.getMbgnamenew();
		
		
		memberInfoStr58+="会员卡号";
		blankStr=ComputeUtil.getBlank("会员卡号"+mslcb.getMemberno(), size58);
		memberInfoStr58+=blankStr;
		memberInfoStr58+=mslcb.getMemberno();
		memberInfoStr58+="\r\n";
		
		memberInfoStr58+="会员姓名";
		blankStr=ComputeUtil.getBlank("会员姓名"+mslcb.getMembername(), size58);
		memberInfoStr58+=blankStr;
		memberInfoStr58+=mslcb.getMembername();
		memberInfoStr58+="\r\n";
		
		memberInfoStr58+="会员等级";
		blankStr=ComputeUtil.getBlank("会员等级"+mslcb.getMbgnamenew(), size58);
		memberInfoStr58+=blankStr;
		memberInfoStr58+=mslcb.getMbgnamenew();
		
		otherConsumeStr+="收款金额";
		blankStr=ComputeUtil.getBlank("收款金额"+String.format("%.2f", mslcb.getChgamount()), size);
		otherConsumeStr+=blankStr;
		otherConsumeStr+=String.format("%.2f", mslcb.getChgamount());
		otherConsumeStr+="\r\n";
		
		otherConsumeStr58+="收款金额";
		blankStr=ComputeUtil.getBlank("收款金额"+String.format("%.2f", mslcb.getChgamount()), size58);
		otherConsumeStr58+=blankStr;
		otherConsumeStr58+=String.format("%.2f", mslcb.getChgamount());
		otherConsumeStr58+="\r\n";
		
		// Removes the final CRLF so the block ends on its last value; a text of length n ending in
		// "\r\n" is cut to n-2 characters.
		if(otherConsumeStr.toString().endsWith("\r\n")) {
			otherConsumeStr = otherConsumeStr.substring(0, otherConsumeStr.length() - 2);
		}
		if(otherConsumeStr58.toString().endsWith("\r\n")) {
			otherConsumeStr58 = otherConsumeStr58.substring(0, otherConsumeStr58.length() - 2);
		}
		// A coinop of 0 prints the literal 0.00 instead of formatting the value. Both branches
		// produce the same label-padding-value line, and the storeop block below follows the same
		// pattern.
		if(mslcb.getCoinop()!=0) {
			preferentialStr+="积分余额";
			blankStr=ComputeUtil.getBlank("积分余额"+String.format("%.2f", mslcb.getCoinop()), size);
			preferentialStr+=blankStr;
			preferentialStr+=String.format("%.2f", mslcb.getCoinop());
			preferentialStr+="\r\n";
			
			preferentialStr58+="积分余额";
			blankStr=ComputeUtil.getBlank("积分余额"+String.format("%.2f", mslcb.getCoinop()), size58);
			preferentialStr58+=blankStr;
			preferentialStr58+=String.format("%.2f", mslcb.getCoinop());
			preferentialStr58+="\r\n";
		}else {
			preferentialStr+="积分余额";
			blankStr=ComputeUtil.getBlank("积分余额"+"0.00", size);
			preferentialStr+=blankStr;
			preferentialStr+="0.00";
			preferentialStr+="\r\n";
			
			preferentialStr58+="积分余额";
			blankStr=ComputeUtil.getBlank("积分余额"+"0.00", size58);
			preferentialStr58+=blankStr;
			preferentialStr58+="0.00";
			preferentialStr58+="\r\n";
		}
		if(mslcb.getStoreop()!=0) {
			preferentialStr+="预存余额";
			blankStr=ComputeUtil.getBlank("预存余额"+String.format("%.2f", mslcb.getStoreop()), size);
			preferentialStr+=blankStr;
			preferentialStr+=String.format("%.2f", mslcb.getStoreop());
			preferentialStr+="\r\n";
			
			preferentialStr58+="预存余额";
			blankStr=ComputeUtil.getBlank("预存余额"+String.format("%.2f", mslcb.getStoreop()), size58);
			preferentialStr58+=blankStr;
			preferentialStr58+=String.format("%.2f", mslcb.getStoreop());
			preferentialStr58+="\r\n";
		}else {
			preferentialStr+="预存余额";
			blankStr=ComputeUtil.getBlank("预存余额"+"0.00", size);
			preferentialStr+=blankStr;
			preferentialStr+="0.00";
			preferentialStr+="\r\n";
			
			preferentialStr58+="预存余额";
			blankStr=ComputeUtil.getBlank("预存余额"+"0.00", size58);
			preferentialStr58+=blankStr;
			preferentialStr58+="0.00";
			preferentialStr58+="\r\n";
		}

		if(preferentialStr.toString().endsWith("\r\n")) {
			preferentialStr = preferentialStr.substring(0, preferentialStr.length() - 2);
		}
		if(preferentialStr58.toString().endsWith("\r\n")) {
			preferentialStr58 = preferentialStr58.substring(0, preferentialStr58.length() - 2);
		}
		
		// A single Printerinfo instance is reused. For each matching device its fields are
		// overwritten and it is inserted again, so each row gets that device's values.
		Printerinfo printerinfo = new Printerinfo();
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String, Object> map = new HashMap<String, Object>();
		// The bill lookup pairs pitguid 1 with pibguid 18 and pibguid58 58. Which bills these
		// select is decided by the DAO query.
		map.put("pitguid", "1");
		map.put("pibguid", "18");
		map.put("pibguid58", "58");
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
		for(Printerdevicetypebill printerdevicetypebill:printerdevicetypebills) {
			Printerdevice printerdevice = new Printerdevice();
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),mslcb.getComputerip());
			// Only devices bound to the request's computerip with localorremoteflag 1 get a job.
			// With no such device nothing is queued and the method still returns normally.
			if(printerdevice!=null && printerdevice.getLocalorremoteflag()==1) {
				printerinfo.setPdguid(printerdevice.getPdguid());
				// A null or empty bypdid is replaced by the constant GUID literal, so this column
				// always receives a GUID-shaped string.
				printerinfo.setBypdguid(
						printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("")?"00000000-0000-0000-0000-000000000000"
								:printerdevice.getBypdid());
				printerinfo.setPibguid(printerdevicetypebill.getPibguid());
				printerinfo.setPitguid(printerdevicetypebill.getPitguid());
				printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
				// Each queued job gets its own random taskgroup.
				printerinfo.setTaskgroup(UUID.randomUUID().toString());
				printerinfo.setSenderguid(printerdevice.getComputerip());
				printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
				
				printerinfo.setInfogroupname("");
				// 待打印
				printerinfo.setStatus(0);
				printerinfo.setCreatedate(new Date());
				
				HeadData headData = new HeadData();
				headData.setGuid("");
				headData.setBlname("");
				headData.setTableno("");
				headData.setTablename("");
				headData.setTime(sp.format(new Date()));
				headData.setTaskname(printerdevicetypebill.getPitaliasname());
				// chgtype is null-checked before unboxing. Only an explicit 0 selects the
				// free-of-charge title; null or any other value gives the plain title.
				if(mslcb.getChgtype()!=null&&mslcb.getChgtype().intValue()==0) {
					headData.setPostagename("会员卡升级单（免费）");
				}else {
					headData.setPostagename("会员卡升级单");
				}
				headData.setTargettableno("");
				headData.setTargettablename("");
				headData.setEpno(userinfo.getEpno());
				headData.setEpname(userinfo.getEpname());
				headData.setBillno("");
				headData.setMoneyepno("");
				headData.setMoneyepname("");
				headData.setUseepno(userinfo.getEpno());
				headData.setUseepname(userinfo.getEpname());
				// The device's paper type picks the 32-wide blocks for 58 and the 40-wide blocks
				// otherwise.
				if(printerdevice.getPapertype()==58) {
					headData.setMemberinfo(memberInfoStr58);
					headData.setOtherconsume(otherConsumeStr58);
					headData.setPreferential(preferentialStr58);
				}else {
					headData.setMemberinfo(memberInfoStr);
					headData.setOtherconsume(otherConsumeStr);
					headData.setPreferential(preferentialStr);
				}
				headData.setPayinfo("");
				headData.setHotelname(organizations.getOgnname());
				headData.setHoteltel(organizations.getOgntel());
				headData.setHoteladdress(organizations.getOgnadd());
				headData.setCloseshiftinfo("");
				headData.setPicdata(1);
				
				// All receipt content travels in the header JSON written by Jackson; the dishes
				// field stays empty for this receipt.
				ObjectMapper mapper = new ObjectMapper();
				String headDataStr = mapper.writeValueAsString(headData);
				printerinfo.setHeaddata(headDataStr);
				printerinfo.setDishesdata("");
				printerinfoDao.insert(printerinfo);
			}
		}
		// Always returns null, so callers get no status back. A Jackson serialization error
		// propagates as JsonProcessingException.
		return null;
	}

	/**
	 * 会员等级变更回滚
	 * @param businessno
	 * @return
	 */
	@Transactional
	@Override
	public int cancelMemberShipLevelChg(String businessno) {
		// Delegates by business number and returns the DAO's row count unchanged.
		return membergradeDao.cancelMemberShipLevelChg(businessno);
	}

	/**
	 * 会员等级变更流水
	 * @return
	 */
	@Override
	public Map<String, Object> reportMemberShipLevelChg(Map<String, Object> reqMap) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
		List<ReportMemberShipLevelChgBean> resList = new ArrayList<ReportMemberShipLevelChgBean>();
		
		// queryScope must be present because toString is called on it. "1" overwrites both bounds
		// in the caller's map with carryOverDateService.getDate(3), giving a single-day range.
		// Other values keep the startdate and enddate the caller sent.
		if("1".equals(reqMap.get("queryScope").toString())) {
			reqMap.put("startdate", carryOverDateService.getDate(3));
			reqMap.put("enddate", reqMap.get("startdate"));
		}
		
		// The effective range is echoed back, so the client sees the substituted dates when
		// queryScope is "1".
		resultMap.put("startdate", reqMap.get("startdate"));
		resultMap.put("enddate", reqMap.get("enddate"));
		
		resList = membergradeDao.reportMemberShipLevelChg(reqMap);
		for(ReportMemberShipLevelChgBean rmsc:resList) {
			// chgtype 0 rows get the localized gift label, whatever payment name the query
			// returned.
			if(rmsc.getChgtype()==0) {
				rmsc.setChgtypename(languageDicService.getMessageSourceName("Gift","赠送"));
			}
			else if (rmsc.getChgtypename()!=null && !"".equals(rmsc.getChgtypename()) && !"支付方式不存在".equals(rmsc.getChgtypename())) {
				// A non-empty payment name other than the stored not-found text is passed to
				// baseDataTranslate with "payment" and chgpmid.
				rmsc.setChgtypename(languageDicService.baseDataTranslate("payment", rmsc.getChgpmid(), rmsc.getChgtypename()));
			}
			else {
				// Empty, null or not-found names are replaced by the localized not-found message.
				rmsc.setChgtypename(languageDicService.getMessageSourceName("Paymentmethoddoesnotexist","支付方式不存在"));
			}
			// Builds a two-line card cell: member number, then "name-new grade".
			rmsc.setMembercardstr(rmsc.getMemberno()+"\n"+rmsc.getMembername()+"-"+rmsc.getMbgnamenew());
			// Splits a "yyyy-MM-dd HH:mm:ss" value into a date line and a time line. Characters 0
			// to 9 form the date and 11 to 18 the time, so datetime needs at least 19 characters.
			rmsc.setDatetime(rmsc.getDatetime().substring(0, 10)+"\n"+rmsc.getDatetime().substring(11, 19));
			// The manual suffix is appended after translation so it survives. Any non-zero
			// buluflag counts as manual.
			if(rmsc.getBuluflag()!=0) {
				rmsc.setChgtypename(rmsc.getChgtypename()+"("+languageDicService.getMessageSourceName("Manual","手动")+")");
			}
		}
		resultMap.put("list", resList);
		return resultMap;
	}

	/**
	 * 会员充值流水&撤销充值流水
	 * @param reqMap
	 * @return
	 */
	@Override
	public Map<String, Object> reportMemberCityPayment(Map<String, Object> reqMap) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
		
		List<ReportMemberCityPaymentBean> resList = new ArrayList<ReportMemberCityPaymentBean>();
		
		if("1".equals(reqMap.get("queryScope").toString())) {
			reqMap.put("startdate", carryOverDateService.getDate(3));
			reqMap.put("enddate", reqMap.get("startdate"));
		}
		
		resultMap.put("startdate", reqMap.get("startdate"));
		resultMap.put("enddate", reqMap.get("enddate"));
		
		resList = membergradeDao.reportMemberCityPayment(reqMap);
		List<ReportMemberCityPaymentBean> chargecommit = new ArrayList<ReportMemberCityPaymentBean>();
		List<ReportMemberCityPaymentBean> canclecommit = new ArrayList<ReportMemberCityPaymentBean>();
		for(ReportMemberCityPaymentBean rmcp:resList) {
			// Payment names are translated first, so the suffix below and the grouping in the
			// print report work on translated names.
			rmcp.setPmname(languageDicService.baseDataTranslate("payment", rmcp.getPmid(), rmcp.getPmname()));
			// Here only buluflag 1 adds the manual suffix, unlike the level-change report, which
			// accepts any non-zero value.
			if(rmcp.getBuluflag()==1) {
				rmcp.setPmname(rmcp.getPmname()+"("+languageDicService.getMessageSourceName("Manual","手动")+")");
			}
			// The label uses amount >= 0, but the bucketing below uses amount > 0. A zero-amount
			// row is therefore labelled as a recharge yet placed in the cancellation list.
			if(rmcp.getAmount()>=0) {
				rmcp.setRechargetype(languageDicService.getMessageSourceName("Memberrecharge","会员充值"));
			}else {
				rmcp.setRechargetype(languageDicService.getMessageSourceName("Rechargerevocation","充值撤销"));
			}
			rmcp.setMembercardstr(rmcp.getMemberno()+"\n"+rmcp.getMembername()+"-"+rmcp.getMembertype());
			rmcp.setPaytime(rmcp.getPaytime().substring(0, 10)+"\n"+rmcp.getPaytime().substring(11, 19));
			if(rmcp.getAmount()>0) {
				chargecommit.add(rmcp);
			}else {
				canclecommit.add(rmcp);
			}
		}
		//有效充值流水
		if("3".equals(reqMap.get("rechargetype").toString())) {
			List<ReportMemberCityPaymentBean> list = new ArrayList<ReportMemberCityPaymentBean>();
			if(chargecommit.size()>0) {
				if(canclecommit.size()>0){
					for(ReportMemberCityPaymentBean charge:chargecommit) {
						boolean is_have = false;
						for(ReportMemberCityPaymentBean cancle:canclecommit) {
							// A cancellation matches a recharge when serialno and pmid agree and
							// its amount is the exact negative of the recharge's. For example,
							// serialno S1, pmid 3 and 100.0 is removed by S1, pmid 3 and -100.0,
							// but not by S1 with -50.0.
							if(charge.getSerialno().equals(cancle.getSerialno()) && Objects.equals(charge.getPmid(), cancle.getPmid()) && charge.getAmount()==-cancle.getAmount()) {
								is_have = true;
								break;
							}else {
								is_have=false;
							}
						}
						if(!is_have) {
							list.add(charge);
						}
					}
				}else {
				//无撤销流水，返回充值流水
					list = chargecommit;
				}
			}else {
				//无充值流水，返回空
				list = new ArrayList<ReportMemberCityPaymentBean>();
			}
			resultMap.put("list", list);
			return resultMap;
		}
		
		// For other rechargetype values the translated list is returned unfiltered, cancellations
		// included.
		resultMap.put("list", resList);
		return resultMap;
	}
	
	/**
	 * 提交-检查会员充值或者会员充值撤销
	 * @param reqMap
	 * @return
	 * @throws Exception 
	 */
	@Transactional
	@Override
	public Map<String, Object> chargeCommitOrCancle(Map<String, Object> reqMap) throws Exception {
		// biz_id and type are required. type is parsed from its text, so a non-numeric value
		// throws NumberFormatException.
		String biz_id = reqMap.get("biz_id").toString();
		int type = Integer.parseInt(reqMap.get("type").toString());
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// Only 1 (commit) and 2 (cancel) are accepted; anything else returns code 1 before
		// anything is saved.
		if(type!=1&&type!=2) {
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("Unrecognizedrequest!",null);}});
			return resultMap;
		}
		// Both invoice flags default to 0 in the caller's map, so mapToObject below and the cancel
		// path see a value.
		if(reqMap.get("invoiceflag")==null) {
			//未传时默认为0
			reqMap.put("invoiceflag", 0);
		}
		if(reqMap.get("isnoinvoiceflag")==null) {
			//未传时默认为0
			reqMap.put("isnoinvoiceflag", 0);
		}
		CityPayment cityPayment = new CityPayment();
		if(type==1) {
			// Builds the CityPayment from the request map. The same object is later passed to the
			// invoice step and the balance update.
			cityPayment = (CityPayment)Utils.mapToObject(reqMap, cityPayment.getClass());
			// Payment method 1 becomes 9 when the configure row's alipaymentchannel is "1", and
			// method 2 becomes 10 when its paymentchannel is "1". Without a configure row the
			// method is kept.
			if(cityPayment.getPmid()==1||cityPayment.getPmid()==2) {
				Configure configure = cacheService.getConfigure();
				if(configure!=null) {
					if(cityPayment.getPmid()==1&&configure.getAlipaymentchannel()!=null&&configure.getAlipaymentchannel().equals("1")) {
						cityPayment.setPmid(9);
					}
					if(cityPayment.getPmid()==2&&configure.getPaymentchannel()!=null&&configure.getPaymentchannel().equals("1")) {
						cityPayment.setPmid(10);
					}
				}
			}
			resultMap = cityPaymentService.saveCityPayment(cityPayment);
		}else {
			resultMap = cityPaymentService.saveCityPaymentCancel(reqMap);
		}
		// If the local save did not return code "0", its result is returned as is, and the remote
		// and invoice steps are skipped.
		if(!"0".equals(resultMap.get("code").toString())) {
			return resultMap;
		}
		// The store's organization comes from the cache and supplies posNo for the gateway
		// request.
		Organizations organizations = cacheService.getOrganizations();
		if(organizations==null) {
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("Storeinformationdoesnotexist!",null);}});
			return resultMap;
		}
		if(type==1) {
			// Called through the Spring bean so the invoice method's @Transactional advice
			// applies. With default propagation it joins this transaction, so its rollback-only
			// mark covers the local save too.
			resultMap = applicationContext.getBean("membergradeServiceImpl", MembergradeService.class).chargeCommitInvoice(organizations,biz_id,reqMap,cityPayment);
		}
		if(type==2) {
			resultMap = applicationContext.getBean("membergradeServiceImpl", MembergradeService.class).chargeCancleInvoice(organizations,biz_id,reqMap);
		}
		// After a successful commit, stored balances are updated to the new prepaid and points
		// totals. For example, payamount 100 with storeop 50 stores 150. A missing storeop or
		// coinop stores 0 instead of a sum.
		if(type==1&&Integer.parseInt(resultMap.get("code").toString())==0){
			//更新预存，积分
			Map<String, Object> upMap = new HashMap<String, Object>();
			upMap.put("storeop", reqMap.get("storeop")==null?0:ComputeUtil.add(cityPayment.getPayamount().doubleValue(), Double.parseDouble(reqMap.get("storeop").toString())));
			upMap.put("coinop", reqMap.get("coinop")==null?0:ComputeUtil.add(cityPayment.getFreecoin(), Double.parseDouble(reqMap.get("coinop").toString())));
			upMap.put("paymentid", cityPayment.getPaymentid());
			citypaymentDao.updateCitypayment1(upMap);
		}
		
		// The thrown exception is only a route into the catch, which marks the transaction
		// rollback-only when the code is 1. The finally returns resultMap in every case, so no
		// exception leaves this block.
		try {
			if (Integer.parseInt(resultMap.get("code").toString())==1) {
				throw new RuntimeException();
			}
		}catch (Exception e) {
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly(); 
		}finally {
			return resultMap;
		}
	}
	
	/**
	 * 会员充值提交-云端交互&发票
	 * @param organizations
	 * @param biz_id
	 * @param reqMap
	 * @return
	 */
	@Transactional
	@Override
	public Map<String, Object> chargeCommitInvoice(Organizations organizations,String biz_id,Map<String, Object> reqMap,CityPayment cityPayment) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// The result starts as success and is overwritten on each path below.
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Rechargeissuccessful!",null);}});
		
		Map<String, Object> reqm = new HashMap<String, Object>();
		reqm.put("biz_id", biz_id);
		// is_diy must be present in the request map, since toString is called on it.
		reqm.put("is_diy", reqMap.get("is_diy").toString());
		Map<String, String> m = new HashMap<String, String>();
		m.put("method", "chargeCommit");
		m.put("bizContent", JSON.toJSONString(reqm));
		// posNo comes from the store's ognno. sign, timeStamp and version are sent as empty
		// strings.
		m.put("posNo", organizations.getOgnno());
		m.put("sign", "");
		m.put("timeStamp", "");
		m.put("version", "");
		
		String resMsg = "会员卡号："+cityPayment.getMemberno()+" ，流水号(serialno)："+cityPayment.getSerialno();
		logger.info(resMsg+" 充值，调用gateway接口：chargeCommit 参数："+m);
		// The first gateway attempt uses 10000 as its timeout argument; the retries below use
		// 5000.
		String result =HttpClientUtils.toPost(reqMap.get("gatewayUrl").toString()+"pzgateway.do", m,10000);
		logger.info(resMsg+" 充值，调用gateway接口：chargeCommit 返回结果："+result);
		
		boolean success = true;
		Map<String, Object> respMap = new HashMap<String, Object>();
		ObjectMapper mapper = new ObjectMapper();
		
		//不开发票
		if(cityPayment.getInvoiceflag()==0) {
			// An empty first reply leads to up to five further attempts. An empty attempt records
			// the network failure message and tries again. A reply whose code is not "0" ends the
			// loop as a failure, and a "0" reply ends it as a success. Five empty replies leave
			// success false.
			if(result==null||result.isEmpty()) {
				for (int j=0;j<5;j++) {
					result =HttpClientUtils.toPost(reqMap.get("gatewayUrl").toString()+"pzgateway.do", m,5000);
					logger.info(resMsg+" 充值，调用gateway接口：chargeCommit 返回结果："+result);
					if(result==null||result.isEmpty()) {
						success = false;
						resultMap.put("msg", new HashedMap(){{put("Rechargefailed,storeandcloudnetworkareabnormal,pleasetryagainlater!",null);}});
						continue;
					}
					// A body Jackson cannot parse only prints a stack trace. respMap then keeps
					// its previous, initially empty, content, so its code is not "0" and the
					// attempt counts as failed.
					try {
						respMap = mapper.readValue(result,Map.class);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!"0".equals(respMap.get("code"))) {
						success = false;
						logger.info(resMsg+" 充值失败，微生活提示："+respMap);
						Map<String, Object> finalRespMap = respMap;
						resultMap.put("msg", new HashedMap(){{put("Rechargefailed,microlifetips:{0}", new Object[] {finalRespMap.get("msg")});}});
						break;
					}
					success = true;
					logger.info(resMsg+" 充值成功，微生活提示："+respMap);
					resultMap.put("msg", new HashedMap(){{put("Rechargeissuccessful!",null);}});
					break;
				}
			}else {
				// A non-empty first reply is judged once with no retry: code "0" means success,
				// and anything else is a failure carrying the gateway's msg as the argument.
				try {
					respMap = mapper.readValue(result,Map.class);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!"0".equals(respMap.get("code"))) {
					success = false;
					logger.info(resMsg+" 充值失败，微生活提示："+respMap);
					Map<String, Object> finalRespMap = respMap;
					resultMap.put("msg", new HashedMap(){{put("Rechargefailed,microlifetips:{0}", new Object[] {finalRespMap.get("msg")});}});
				}
				else {
					success = true;
					logger.info(resMsg+" 充值成功，微生活提示："+respMap);
					resultMap.put("msg", new HashedMap(){{put("Rechargeissuccessful!",null);}});
				}
			}
		}else {
			// The payment is read only for its pmname, which is shown when the method forbids
			// invoices.
			Payment payment = paymentDao.get(cityPayment.getPmid());
			if(result==null||result.isEmpty()) {
				// When the invoice is requested, an empty first reply leads to at most three
				// further attempts, with the same empty, failure and break rules as the no-invoice
				// path.
				for (int j=0;j<3;j++) {
					result =HttpClientUtils.toPost(reqMap.get("gatewayUrl").toString()+"pzgateway.do", m,5000);
					logger.info(resMsg+" 充值，调用gateway接口：chargeCommit 返回结果："+result);
					if(result==null||result.isEmpty()) {
						success = false;
						resultMap.put("msg", new HashedMap(){{put("Rechargefailed,storeandcloudnetworkareabnormal,pleasetryagainlater!",null);}});
						continue;
					}
					try {
						respMap = mapper.readValue(result,Map.class);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!"0".equals(respMap.get("code"))) {
						success = false;
						logger.info(resMsg+" 充值失败，微生活提示："+respMap);
						Map<String, Object> finalRespMap = respMap;
						resultMap.put("msg", new HashedMap(){{put("Rechargefailed,microlifetips:{0}", new Object[] {finalRespMap.get("msg")});}});
						break;
					}
					// isnoinvoiceflag 0 means the payment method allows no invoice. The recharge
					// succeeds, and invoiceflag is set back to 0 on the object and in the stored
					// row.
					if (cityPayment.getIsnoinvoiceflag() == 0) {
						success = true;
						logger.info(resMsg+" 充值成功，"+"支付方式["+payment.getPmname()+"] 已禁止开发票，如需开票请到云端更改设置并重新充值！");
						resultMap.put("msg", new HashedMap(){{put("Therechargeissuccessful,thepaymentmethod[{0}]hasbeenforbiddentoinvoice,ifyouneedinvoice,pleasegotothecloudtochangethesettingsandrecharge!", new Object[] {payment.getPmname()});}});
						cityPayment.setInvoiceflag(0);
						citypaymentDao.updateInvoiceflag(cityPayment);
						break;
					}
					// chargeCommitIncoiceS always returns code "0", so success here is true;
					// whether an invoice was issued is in that map's success entry.
					resultMap = applicationContext.getBean("membergradeServiceImpl", MembergradeService.class).chargeCommitIncoiceS(biz_id,m,reqMap,resMsg,cityPayment);
					success = Integer.parseInt(resultMap.get("code").toString())==0?true:false;
					logger.info(resMsg+" 充值成功，微生活提示："+respMap);
					// On this retry path, the message from the receipt step is overwritten with
					// the plain success message. Its invoiceUrls and invoiceAmount entries stay in
					// the map.
					resultMap.put("msg", new HashedMap(){{put("Rechargeissuccessful!",null);}});
					break;
				}
			}else {
				try {
					respMap = mapper.readValue(result,Map.class);
				} catch (IOException e) {
					e.printStackTrace();
				}
				logger.info(resMsg+" 充值接口返回结果："+respMap);
				// On the first-reply path, failure uses the shorter "Rechargefailed,{0}" key and
				// logs the parsed reply before deciding.
				if (!"0".equals(respMap.get("code"))) {
					success = false;
					Map<String, Object> finalRespMap = respMap;
					resultMap.put("msg", new HashedMap(){{put("Rechargefailed,{0}", new Object[] {finalRespMap.get("msg")});}});
				} else {
					if (cityPayment.getIsnoinvoiceflag()==0) {
						success = true;
						logger.info(resMsg+" 充值成功，"+"支付方式["+payment.getPmname()+"] 已禁止开发票，如需开票请到云端更改设置并重新充值！");
						resultMap.put("msg", new HashedMap(){{put("Therechargeissuccessful,thepaymentmethod[{0}]hasbeenforbiddentoinvoice,ifyouneedinvoice,pleasegotothecloudtochangethesettingsandrecharge!", new Object[] {payment.getPmname()});}});
						cityPayment.setInvoiceflag(0);
						citypaymentDao.updateInvoiceflag(cityPayment);
					} else {
						// On this path, the receipt step's map is returned with its own message,
						// including any invoice-failure notice.
						resultMap = applicationContext.getBean("membergradeServiceImpl", MembergradeService.class).chargeCommitIncoiceS(biz_id,m,reqMap,resMsg,cityPayment);
						success = Integer.parseInt(resultMap.get("code").toString())==0?true:false;
					}
				}
			}
			
		}
		
		// Any failure sets code "1" and marks the current transaction rollback-only, which undoes
		// the local save done in chargeCommitOrCancle.
		if(success) {
			resultMap.put("code", "0");
		}else {
			resultMap.put("code", "1");
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
		}
		return resultMap;
	}
	
	/**
	 * 会员充值提交-云端交互&发票
	 * @param biz_id
	 * @param m
	 * @param reqMap
	 * @param resMsg
	 * @param cityPayment
	 * @return
	 */
	@Transactional
	@Override
	public Map<String, Object> chargeCommitIncoiceS(String biz_id, Map<String, String> m, Map<String, Object> reqMap,String resMsg,CityPayment cityPayment) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String result = "";
		Map<String, Object> respMap = new HashMap<String, Object>();
		ObjectMapper mapper = new ObjectMapper();
		
		Map<String, Object> reqm = new HashMap<String, Object>();
		reqm.put("biz_id", biz_id);
		reqm.put("has_receipt", 1); //单次充值开发票
		// m is the caller's request map and is changed in place. It keeps posNo and the empty sign
		// fields, while method and bizContent are switched to the receipt request.
		m.put("method", "chargeReceipt");
		m.put("bizContent", JSON.toJSONString(reqm));
		boolean success = true;
		// Up to three receipt attempts. Empty replies and rejected replies keep a failure message
		// and try again; the first accepted reply ends the loop whatever the invoice outcome.
		for (int j=0;j<3;j++) {
			logger.info(resMsg+" 充值，调用gateway接口：chargeReceipt 参数："+m);
			result =HttpClientUtils.toPost(reqMap.get("gatewayUrl").toString()+"pzgateway.do", m,5000);
			logger.info(resMsg+" 充值，调用gateway接口：chargeReceipt 返回结果："+result);
			if (result==null || result.isEmpty()) {
				success = false;
				resultMap.put("msg", new HashedMap(){{put("Rechargeissuccessful,callthemicro-lifestorewhethertheinvoicinginterfaceexpires.Ifyouneedinvoice,pleasegotothecashregistersystemtore-issuetheinvoice!",null);}});
				continue;
			}	
			try {
				respMap = mapper.readValue(result,Map.class);
			}catch(IOException e) {
				e.printStackTrace();
			}
			Map chargeMap = respMap!=null?(Map)respMap.get("list"):null;
			// A reply is accepted when its list map exists and either the code is "0" or
			// list.errcode is "8009". Because of short-circuiting, errcode is read only when code
			// is not "0".
			if(chargeMap==null||!("0".equals(respMap.get("code").toString())||"8009".equals(chargeMap.get("errcode").toString()))) {
				success = false;
				Map<String, Object> finalRespMap = respMap;
				resultMap.put("msg", new HashedMap(){{put("Rechargeissuccessful,callthemicro-lifestorewhethertoinvoicetheinterfaceprompt:{0}", new Object[] {finalRespMap.get("msg")});}});
				continue;
			}
			// Invoice retrieval runs with type 4 on the shared CityPayment. The stored invoiceflag
			// is then written from that object, and a value of 0 counts as a failed invoice.
			invoiceService.invoiceGet(null,null,4,cityPayment);
			
			citypaymentDao.updateInvoiceflag(cityPayment);
			if(cityPayment.getInvoiceflag()==0) {
				success = false;
				resultMap.put("msg", new HashedMap(){{put("Therechargeissuccessful,thestoreinvoicefails,ifyouneedtoinvoice,pleasegotothecashregistersystemrechargereporttoissuetheinvoice!",null);}});
				break;
			}
			success = true;
			// On success, the invoice QR code and the amount formatted to two decimals are
			// returned for display.
			resultMap.put("invoiceUrls", cityPayment.getQrcode());
			resultMap.put("invoiceAmount", String.format("%.2f", cityPayment.getAmount()));
			resultMap.put("msg", new HashedMap(){{put("Rechargeissuccessful!",null);}});
			break;
		
		}
		// code is always "0" because the recharge itself already succeeded remotely. The invoice
		// outcome is reported only through success and msg.
		resultMap.put("code", "0");
		resultMap.put("success", success);
		// Any invoice failure, including three failed attempts, stores invoiceflag 0, so the
		// recharge can be invoiced later from the report.
		if(!success) {
			cityPayment.setInvoiceflag(0);
			citypaymentDao.updateInvoiceflag(cityPayment);
		}
		return resultMap;
	}

	@Override
	@Transactional
	public Map<String, Object> chargeCancleInvoice(Organizations organizations, String biz_id,
			Map<String, Object> reqMap) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Canceltherechargesuccessfully!",null);}});
		//查找对应充值commit业务
		List<CityPayment> cityPaymentList = citypaymentDao.getCityPaymentsByBusiness(reqMap);
		if(cityPaymentList==null||cityPaymentList.size()<=0) {
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("Nocorrespondingrechargerecordfound!",null);}});
			return resultMap;
		}
		//取充值commit
		List<CityPayment> chargeCommitList = cityPaymentList.stream().filter(i -> i.getAmount()>0).collect(Collectors.toList());
		// A stream collect never yields null, so only an empty list (no row with a positive
		// amount) reaches this failure.
		if(chargeCommitList==null||chargeCommitList.size()<=0) {
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("Nocorrespondingrechargerecordfound!",null);}});
			return resultMap;
		}
		// The first row with a positive amount is treated as the original recharge; its
		// invoiceflag and paymentid drive the reversal below.
		CityPayment chargeCommit = chargeCommitList.get(0);
		
		String result = "";
		String cancleMsg = "会员卡号："+chargeCommit.getMemberno()+" ，流水号(serialno)："+chargeCommit.getSerialno();
		Map<String, Object> reqm = new HashMap<String, Object>();
		reqm.put("biz_id", biz_id);
		// cashier_id must be present in the request map.
		reqm.put("cashier_id", reqMap.get("cashier_id").toString());
		Map<String, String> m = new HashMap<String, String>();
		m.put("method", "chargeCancel");
		m.put("bizContent", JSON.toJSONString(reqm));
		m.put("posNo", organizations.getOgnno());
		m.put("sign", "");
		m.put("timeStamp", "");
		m.put("version", "");
		
		logger.info(cancleMsg+" 撤销充值，调用gateway接口：chargeCancel 参数："+m);
		result =HttpClientUtils.toPost(reqMap.get("gatewayUrl").toString()+"pzgateway.do", m,10000);
		logger.info(cancleMsg+" 撤销充值，调用gateway接口：chargeCancel 返回结果："+result);
		
		boolean success = true;
		Map<String, Object> respMap = new HashMap<String, Object>();
		ObjectMapper mapper = new ObjectMapper();
		
		// An empty cancel reply does not prove failure, so the charge status is queried with
		// chargeView using the request's serialno as charge_id, up to three times. Empty replies
		// retry. A non-"0" code, a missing list, or a status type other than 7 fails at once.
		if(result==null||result.isEmpty()) {
			for (int j=0;j<3;j++) {
				reqm.put("charge_id", reqMap.get("serialno").toString());
				m.put("bizContent", JSON.toJSONString(reqm));
				m.put("method", "chargeView");
				logger.info(cancleMsg+" 撤销充值，调用gateway接口：chargeView 参数："+m);
				result =HttpClientUtils.toPost(reqMap.get("gatewayUrl").toString()+"pzgateway.do", m,5000);
				logger.info(cancleMsg+" 撤销充值，调用gateway接口：chargeView 返回结果："+result);
				if(result==null||result.isEmpty()) {
					success = false;
					resultMap.put("msg", new HashedMap(){{put("Undorechargefailed,accessundorechargeinterfacetimeout,pleasetryagainlater!",null);}});
					continue;
				}
				try {
					respMap = mapper.readValue(result,Map.class);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!"0".equals(respMap.get("code"))) {
					success = false;
					Map<String, Object> finalRespMap = respMap;
					resultMap.put("msg", new HashedMap(){{put("Undorechargefailed,{0}!", new Object[] {finalRespMap.get("msg")});}});
					break;
				}
				Map<String, Object> viewMap = (Map)respMap.get("list");
				if(viewMap!=null) {
					viewMap=(Map)viewMap.get("res");
					// Only list.res.type equal to 7 counts as a successful cancellation. res must
					// be present whenever list is.
					if(Integer.parseInt(viewMap.get("type").toString()) == 7) {
						success = true;
						break;
					}else {
						success = false;
						Map<String, Object> finalRespMap = respMap;
						resultMap.put("msg", new HashedMap(){{put("Undorechargefailed,{0}!", new Object[] {finalRespMap.get("msg")});}});
						break;
					}
				}else {
					success = false;
					Map<String, Object> finalRespMap = respMap;
					resultMap.put("msg", new HashedMap(){{put("Undorechargefailed,rechargestatusqueryinterfacereturnsdataerror:{0}!", new Object[] {finalRespMap});}});
					break;
				}
			}
		}else {
			try {
				respMap = mapper.readValue(result,Map.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A non-empty first reply is judged only by code "0", with no status query.
			if (!"0".equals(respMap.get("code"))) {
				success = false;
				Map<String, Object> finalRespMap = respMap;
				resultMap.put("msg", new HashedMap(){{put("Undorechargefailed,{0}!", new Object[] {finalRespMap.get("msg")});}});
			}else {
				success = true;
			}
		}
		
		// A failed cancellation sets code "1" and marks the shared transaction rollback-only,
		// undoing the local cancel saved by the caller.
		if(!success) {
			resultMap.put("code", "1");
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return resultMap;
		}
		
		if(success) {
			//有发票则冲红
			if(chargeCommit.getInvoiceflag()==1) {
				// A failed invoice reversal still leaves code "0"; only the message changes to ask
				// for a manual reversal.
				if(!invoiceService.invoiceRed(null,chargeCommit)) {
					resultMap.put("code", "0");
					resultMap.put("msg", new HashedMap(){{put("Withdrawrechargeissuccessful,reverseinvoicefailed,pleasegototheyonyouplatformtoreverseinvoice!",null);}});
				}
				// The invoice record of type 4 for this payment is deleted whether or not the
				// reversal succeeded.
				billDao.deleteInvoice(chargeCommit.getPaymentid(), 4);
			}
		}
		
		return resultMap;
	}

	@Override
	public Map<String, Object> printReportMemberCityPayment(Map<String, Object> reqMap) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// Reuses the report, so the rows are already translated and filtered by rechargetype, and
		// queryScope "1" has already rewritten the dates in reqMap.
		List<ReportMemberCityPaymentBean> citypaymentList = (List<ReportMemberCityPaymentBean>)reportMemberCityPayment(reqMap).get("list");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdfm = new SimpleDateFormat("yyyy-MM-dd");
		// computerip is required; only printer devices bound to it are used.
		String computerip = reqMap.get("computerip").toString();
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String, Object> map = new HashMap<String, Object>();
		// Same bill lookup pattern as the level-change receipt, here with pibguid 33 and pibguid58
		// 73.
		map.put("pitguid", "1");
		map.put("pibguid", "33");
		map.put("pibguid58", "73");
		Organizations organizations = cacheService.getOrganizations();
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
		for(Printerdevicetypebill printerdevicetypebill:printerdevicetypebills) {
			String blankStr = "";
			Printerdevice printerdevice = new Printerdevice();
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerip);
			if(printerdevice!=null && printerdevice.getLocalorremoteflag()==1) {
				// Layout widths per device: the line width, then the two column widths for the
				// per-method summary. Paper type 58 narrows them from 40, 26 and 14 to 32, 20 and
				// 12.
				int pageSize = 40;
				int row1 = 26;
				int row2 = 14;
				int maxLength = 9;
				if(printerdevice.getPapertype()==58) {
					pageSize = 32;
					row1 = 20;
					row2 = 12;
					maxLength = 7;
				}
				// The whole text is rebuilt for each device because its padding depends on that
				// device's widths.
				StringBuilder sb = new StringBuilder();
				double amountsum = 0l;
				double sourceamountsum = 0l;
				double freemoneysum = 0l;
				List<Map<String, Object>> payList = new ArrayList<Map<String,Object>>();
				for(int j=0;j<citypaymentList.size();j++) {
					ReportMemberCityPaymentBean citypayment = citypaymentList.get(j);
					
					sb.append("会员卡号:");
					sb.append(citypayment.getMemberno()+"-"+citypayment.getMembername()+"-"+citypayment.getMembertype());
					
					blankStr = ComputeUtil.getBlank("会员卡号:" + citypayment.getMemberno()+"-"+citypayment.getMembername()+"-"+citypayment.getMembertype(), pageSize);
					sb.append(blankStr);
					sb.append("\r\n");
					
					sb.append("交易类型:");
					// Rows with amount >= 0 are printed as recharges, and negative rows as
					// cancellations.
					if(citypayment.getAmount()>=0) {
						sb.append("会员充值");
						blankStr = ComputeUtil.getBlank("交易类型:"+"会员充值"+"支付方式:"+citypayment.getPmname(), pageSize);
						sb.append(blankStr);
						sb.append("支付方式:");
						sb.append(citypayment.getPmname());
						sb.append("\r\n");
						
						sb.append("充值金额:");
						sb.append(String.format("%.2f", citypayment.getTotalamount())+"(实收"+String.format("%.2f", citypayment.getAmount())+"奖励"+String.format("%.2f", citypayment.getFreemoney())+")");
						
						blankStr = ComputeUtil.getBlank("充值金额:"+String.format("%.2f", citypayment.getTotalamount())+"(实收"+String.format("%.2f", citypayment.getAmount())+"奖励"+String.format("%.2f", citypayment.getFreemoney())+")", pageSize);
						sb.append(blankStr);
						sb.append("\r\n");
					}else {
						sb.append("充值撤销");
						blankStr = ComputeUtil.getBlank("交易类型:"+"充值撤销"+"支付方式:"+citypayment.getPmname(), pageSize);
						sb.append(blankStr);
						sb.append("支付方式:");
						sb.append(citypayment.getPmname());
						sb.append("\r\n");
						
						sb.append("撤销金额:");
						
						// Cancellation amounts are printed negated, with 0 kept as 0. Negating 0.0
						// gives -0.0, which %.2f would print as -0.00.
						sb.append(String.format("%.2f", citypayment.getTotalamount()==0?0:-citypayment.getTotalamount())+"(实收"+String.format("%.2f", citypayment.getAmount()==0?0:-citypayment.getAmount())+"奖励"+String.format("%.2f", citypayment.getFreemoney()==0?0:-citypayment.getFreemoney())+")");

						blankStr = ComputeUtil.getBlank("撤销金额:"+String.format("%.2f", citypayment.getTotalamount()==0?0:-citypayment.getTotalamount())+"(实收"+String.format("%.2f", citypayment.getAmount()==0?0:-citypayment.getAmount())+"奖励"+String.format("%.2f", citypayment.getFreemoney()==0?0:-citypayment.getFreemoney())+")", pageSize);
						sb.append(blankStr);
						sb.append("\r\n");
					}
					
					// The remark line appears only when chargeremark is non-empty and non-null.
					if(!"".equals(citypayment.getChargeremark())&&citypayment.getChargeremark()!=null) {
						sb.append("备注:");
						blankStr = ComputeUtil.getBlank("备注:"+citypayment.getChargeremark(), pageSize);
						sb.append(blankStr);
						sb.append(citypayment.getChargeremark());
						sb.append("\r\n");
					}
					// Entries are separated by two extra line breaks, except after the last one.
					if(j!=citypaymentList.size()-1) {
						sb.append("\r\n");
						sb.append("\r\n");
					}
					
					// Totals add the raw signed values, so cancellations reduce them. For example,
					// a 100 recharge and its -100 cancellation sum to 0.0.
					amountsum += citypayment.getTotalamount();
					sourceamountsum += citypayment.getAmount();
					freemoneysum += citypayment.getFreemoney();
					
					Map<String, Object> payMap = new HashMap<String, Object>();
					// Groups rows by translated payment name, counting rows and summing the
					// received amount through ComputeUtil.add. Two rows named Cash with 100 and 50
					// give count 2 and amount 150.
					if(payList.size()!=0) {
						boolean exists = false;
						for(Map<String, Object> pay:payList) {
							if(citypayment.getPmname().equals(String.valueOf(pay.get("pmname")))) {
								pay.put("count", (int)pay.get("count")+1);
								pay.put("amount", ComputeUtil.add(citypayment.getAmount(), pay.get("amount")==null?0:(double)pay.get("amount")));
								exists = true;
								break;
							}
						}
						if(!exists) {
							payMap.put("pmname", citypayment.getPmname());
							payMap.put("count", 1);
							payMap.put("amount", citypayment.getAmount());
							payList.add(payMap);
						}
					}else {
						payMap.put("pmname", citypayment.getPmname());
						payMap.put("count", 1);
						payMap.put("amount", citypayment.getAmount());
						payList.add(payMap);
					}
				}
				sb.append("\r\n");
				StringBuffer str = new StringBuffer();
				// The separator is a run of dashes exactly one line width long.
				for(int j=0;j<pageSize;j++) {
					str.append("-");
				}
				sb.append(str);
				sb.append("\r\n");
				sb.append("充值总额:");
				// The totals are appended as Java's default double text (for example 150.0), not
				// with %.2f.
				sb.append(amountsum);
				blankStr = ComputeUtil.getBlank("充值总额:"+amountsum+"交易笔数:"+citypaymentList.size(), pageSize);
				sb.append(blankStr);
				sb.append("交易笔数:");
				sb.append(citypaymentList.size());
				sb.append("\r\n");
				sb.append("实收总额:");
				sb.append(sourceamountsum);
				// Recharge and cancellation counts are split by totalamount sign, while the entry
				// labels above split by amount.
				blankStr = ComputeUtil.getBlank("实收总额:"+sourceamountsum+"充值笔数:"+citypaymentList.stream().filter(i -> i.getTotalamount()>=0).collect(Collectors.toList()).size(), pageSize);
				sb.append(blankStr);
				sb.append("充值笔数:");
				sb.append(citypaymentList.stream().filter(i -> i.getTotalamount()>=0).collect(Collectors.toList()).size());
				sb.append("\r\n");
				sb.append("奖励总额:");
				sb.append(freemoneysum);
				blankStr = ComputeUtil.getBlank("奖励总额:"+freemoneysum+"撤销笔数:"+citypaymentList.stream().filter(i -> i.getTotalamount()<0).collect(Collectors.toList()).size(), pageSize);
				sb.append(blankStr);
				sb.append("撤销笔数:");
				sb.append(citypaymentList.stream().filter(i -> i.getTotalamount()<0).collect(Collectors.toList()).size());
				sb.append("\r\n");
				sb.append(str);
				// One line per payment group: name, padding to the first column width, the count,
				// padding to the second width, then the amount to two decimals.
				for(Map<String, Object> pay:payList) {
					sb.append("\r\n");
					sb.append(pay.get("pmname")+":");
					blankStr = ComputeUtil.getBlank(pay.get("pmname")+":"+pay.get("count")+"笔", row1);
					sb.append(blankStr);
					sb.append(pay.get("count")+"笔");
					blankStr = ComputeUtil.getBlank(pay.get("count")+"笔"+String.format("%.2f", (double)pay.get("amount"))+"元", row2);
					sb.append(blankStr);
					sb.append(String.format("%.2f", (double)pay.get("amount"))+"元");
					sb.append("\r\n");
				}
				
				Printerinfo printerinfo = new Printerinfo();
				printerinfo.setPdguid(printerdevice.getPdguid());
				printerinfo.setBypdguid(
						printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("")?"00000000-0000-0000-0000-000000000000"
								:printerdevice.getBypdid());
				printerinfo.setPibguid(printerdevicetypebill.getPibguid());
				printerinfo.setPitguid(printerdevicetypebill.getPitguid());
				printerinfo.setTaskgroup(UUID.randomUUID().toString());
				printerinfo.setSenderguid(printerdevice.getComputerip());
				printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
				printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
				printerinfo.setInfogroupname("");
				// 待打印
				printerinfo.setStatus(0);
				printerinfo.setCreatedate(new Date());
				HeadData headData = new HeadData();
				headData.setMemberinfo("");
				headData.setGuid("");
				headData.setBlname("");
				headData.setTableno("");
				headData.setTablename("");
				headData.setTime(sdf.format(new Date()));
				headData.setTaskname(printerdevicetypebill.getPitaliasname());
				// The receipt title comes from the matched bill's alias name.
				headData.setPostagename(printerdevicetypebill.getPibaliasname());
				headData.setTargettableno("");
				headData.setTargettablename("");
				headData.setBillno("");
				headData.setReceivableprice("0");
				headData.setBusinessfactualincome("0");
				headData.setUseepno("");
				headData.setUseepname("");
				headData.setOtherconsume("");
				headData.setPreferential("");
				headData.setPayinfo("");
				headData.setCloseshiftinfo("");
				headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());
				headData.setHoteltel(organizations.getOgntel()==null?"":organizations.getOgntel());
				headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());
				headData.setPicdata(1);
				headData.setLowestAmount(0.0);
				// queryScope is cast to int here, so it must be an Integer in the map, while the
				// report accepts any value through toString. Scope 1 prints the date from
				// getDate(3), and scope 2 prints the requested range.
				if((int)reqMap.get("queryScope")==1) {
					headData.setZdremark(carryOverDateService.getDate(3));
				}
				
				if((int)reqMap.get("queryScope")==2) {
					headData.setZdremark(reqMap.get("startdate")+"--"+reqMap.get("enddate"));
				}
				
				ObjectMapper mapper = new ObjectMapper();
				String headDataStr = null;
				try {
					List<DishesData> dishesDatas1 = new ArrayList<DishesData>();
					DishesData dishesData1 = new DishesData();
					// The whole report text goes into the remark of a single DishesData,
					// serialized as a one-element JSON array.
					dishesData1.setRemark(sb.toString());
					dishesDatas1.add(dishesData1);
					printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas1));
					headDataStr = mapper.writeValueAsString(headData);
					printerinfo.setHeaddata(headDataStr);
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				}
				// The job is inserted even if serialization failed; its head and dishes fields
				// then keep whatever was set before the failure.
				printerinfoDao.insert(printerinfo);
			}
		}
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
		return resultMap;
	}

	@Override
	public Map<String, Object> printReportMemberShipLevelChg(Map<String, Object> reqMap) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// Reuses the level-change report, so chgtypename is already translated and may carry the
		// manual suffix.
		List<ReportMemberShipLevelChgBean> levelchgList = (List<ReportMemberShipLevelChgBean>)reportMemberShipLevelChg(reqMap).get("list");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdfm = new SimpleDateFormat("yyyy-MM-dd");
		String computerip = reqMap.get("computerip").toString();
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pitguid", "1");
		// Same lookup pattern, with pibguid 34 and pibguid58 74.
		map.put("pibguid", "34");
		map.put("pibguid58", "74");
		Organizations organizations = cacheService.getOrganizations();
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
		for(Printerdevicetypebill printerdevicetypebill:printerdevicetypebills) {
			String blankStr = "";
			Printerdevice printerdevice = new Printerdevice();
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerip);
			if(printerdevice!=null && printerdevice.getLocalorremoteflag()==1) {
				int pageSize = 40;
				int row1 = 26;
				int row2 = 14;
				int maxLength = 9;
				if(printerdevice.getPapertype()==58) {
					pageSize = 32;
					row1 = 20;
					row2 = 12;
					maxLength = 7;
				}
				StringBuilder sb = new StringBuilder();
				double amountsum = 0l;
				List<Map<String, Object>> payList = new ArrayList<Map<String,Object>>();
				for(int j=0;j<levelchgList.size();j++) {
					ReportMemberShipLevelChgBean levelchg = levelchgList.get(j);
					
					sb.append("会员卡号:");
					// The card line shows the old grade; the next line shows the change from old
					// to new.
					sb.append(levelchg.getMemberno()+"-"+levelchg.getMembername()+"-"+levelchg.getMbgnameold());
					
					blankStr = ComputeUtil.getBlank("会员卡号:" + levelchg.getMemberno()+"-"+levelchg.getMembername()+"-"+levelchg.getMbgnameold(), pageSize);
					sb.append(blankStr);
					sb.append("\r\n");
					
					sb.append("会员等级由["+levelchg.getMbgnameold()+"]升级为["+levelchg.getMbgnamenew()+"]");
					blankStr = ComputeUtil.getBlank("会员等级由["+levelchg.getMbgnameold()+"]升级为["+levelchg.getMbgnamenew()+"]", pageSize);
					sb.append(blankStr);
					sb.append("\r\n");
					
					sb.append("升级方式:");
					sb.append(levelchg.getChgtypename());
					
					blankStr = ComputeUtil.getBlank("升级方式:"+levelchg.getChgtypename()+"收款金额:"+String.format("%.2f", levelchg.getChgamount()), pageSize);
					sb.append(blankStr);
					sb.append("收款金额:");
					sb.append(String.format("%.2f", levelchg.getChgamount()));
					sb.append("\r\n");
					
					if(j!=levelchgList.size()-1) {
						sb.append("\r\n");
						sb.append("\r\n");
					}
					
					// The total sums chgamount over all rows; gift rows contribute whatever amount
					// they store.
					amountsum += levelchg.getChgamount();
					
					Map<String, Object> payMap = new HashMap<String, Object>();
					if(payList.size()!=0) {
						boolean exists = false;
						for(Map<String, Object> pay:payList) {
							// Groups by the translated change type name. A manual entry carries
							// the suffix and forms its own group; for example, two Cash rows of 20
							// each and one manual Cash row give groups of 2 and 1.
							if(levelchg.getChgtypename().equals(String.valueOf(pay.get("pmname")))) {
								pay.put("count", (int)pay.get("count")+1);
								pay.put("amount", ComputeUtil.add(levelchg.getChgamount(), pay.get("amount")==null?0:(double)pay.get("amount")));
								exists = true;
								break;
							}
						}
						if(!exists) {
							payMap.put("pmname", levelchg.getChgtypename());
							payMap.put("count", 1);
							payMap.put("amount", levelchg.getChgamount());
							payList.add(payMap);
						}
					}else {
						payMap.put("pmname", levelchg.getChgtypename());
						payMap.put("count", 1);
						payMap.put("amount", levelchg.getChgamount());
						payList.add(payMap);
					}
				}
				sb.append("\r\n");
				StringBuffer str = new StringBuffer();
				for(int j=0;j<pageSize;j++) {
					str.append("-");
				}
				sb.append(str);
				sb.append("\r\n");
				sb.append("升级次数:");
				sb.append(levelchgList.size());
				// The summary line shows the number of changes and the received total to two
				// decimals.
				blankStr = ComputeUtil.getBlank("升级次数:"+levelchgList.size()+"收款合计:"+String.format("%.2f", amountsum), pageSize);
				sb.append(blankStr);
				sb.append("收款合计:");
				sb.append(String.format("%.2f", amountsum));
				sb.append("\r\n");
				sb.append(str);
				for(Map<String, Object> pay:payList) {
					sb.append("\r\n");
					sb.append(pay.get("pmname")+":");
					blankStr = ComputeUtil.getBlank(pay.get("pmname")+":"+pay.get("count")+"笔", row1);
					sb.append(blankStr);
					sb.append(pay.get("count")+"笔");
					blankStr = ComputeUtil.getBlank(pay.get("count")+"笔"+String.format("%.2f", (double)pay.get("amount"))+"元", row2);
					sb.append(blankStr);
					sb.append(String.format("%.2f", (double)pay.get("amount"))+"元");
					sb.append("\r\n");
				}
				
				Printerinfo printerinfo = new Printerinfo();
				printerinfo.setPdguid(printerdevice.getPdguid());
				printerinfo.setBypdguid(
						printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("")?"00000000-0000-0000-0000-000000000000"
								:printerdevice.getBypdid());
				printerinfo.setPibguid(printerdevicetypebill.getPibguid());
				printerinfo.setPitguid(printerdevicetypebill.getPitguid());
				printerinfo.setTaskgroup(UUID.randomUUID().toString());
				printerinfo.setSenderguid(printerdevice.getComputerip());
				printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
				printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
				printerinfo.setInfogroupname("");
				// 待打印
				printerinfo.setStatus(0);
				printerinfo.setCreatedate(new Date());
				HeadData headData = new HeadData();
				headData.setMemberinfo("");
				headData.setGuid("");
				headData.setBlname("");
				headData.setTableno("");
				headData.setTablename("");
				headData.setTime(sdf.format(new Date()));
				headData.setTaskname(printerdevicetypebill.getPitaliasname());
				headData.setPostagename(printerdevicetypebill.getPibaliasname());
				headData.setTargettableno("");
				headData.setTargettablename("");
				headData.setBillno("");
				headData.setReceivableprice("0");
				headData.setBusinessfactualincome("0");
				headData.setUseepno("");
				headData.setUseepname("");
				headData.setOtherconsume("");
				headData.setPreferential("");
				headData.setPayinfo("");
				headData.setCloseshiftinfo("");
				headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());
				headData.setHoteltel(organizations.getOgntel()==null?"":organizations.getOgntel());
				headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());
				headData.setPicdata(1);
				headData.setLowestAmount(0.0);
				// Scope 1 prints the date from getDate(1) here, while the recharge report uses
				// getDate(3).
				if((int)reqMap.get("queryScope")==1) {
					headData.setZdremark(carryOverDateService.getDate(1));
				}
				
				if((int)reqMap.get("queryScope")==2) {
					headData.setZdremark(reqMap.get("startdate")+"--"+reqMap.get("enddate"));
				}
				
				ObjectMapper mapper = new ObjectMapper();
				String headDataStr = null;
				try {
					List<DishesData> dishesDatas1 = new ArrayList<DishesData>();
					DishesData dishesData1 = new DishesData();
					dishesData1.setRemark(sb.toString());
					dishesDatas1.add(dishesData1);
					printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas1));
					headDataStr = mapper.writeValueAsString(headData);
					printerinfo.setHeaddata(headDataStr);
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				}
				printerinfoDao.insert(printerinfo);
			}
		}
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
		return resultMap;
	}

}
