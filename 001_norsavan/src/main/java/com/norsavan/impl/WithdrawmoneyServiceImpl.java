/*
 * Records cash withdrawals and queues printer jobs for them. Simple reads and writes go straight
 * to WithdrawmoneyDao. addWithDrawMoney looks up the waiter and the granting employee by employee
 * number, stamps the record with the carry-over date and the first organization, inserts it, and
 * then asks PrintService for a receipt while ignoring print failures. setPrinterInfo turns one
 * record into a print-queue row for each matching local printer, with header and line data
 * serialised to JSON.
 */
package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.WithDrawMoneyReq;
import com.norsavan.common.DataPager;
import com.norsavan.dao.DaycarryoverDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.WithdrawmoneyDao;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.model.Withdrawmoney;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.PrintService;
import com.norsavan.service.WithdrawmoneyService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WithdrawmoneyServiceImpl implements WithdrawmoneyService {
	@Autowired
	private WithdrawmoneyDao withdrawmoneyDao;
	@Autowired
	private OrganizationsDao organizationsDao;
	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired
	private PrinterinfoDao printerinfoDao;
	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;
	@Autowired
	private PrinterdeviceDao printerdeviceDao;
	@Autowired
	private DaycarryoverDao daycarryoverDao;
	@Resource(name = "billPriceServiceImpl")
	private BillPriceService billPriceService;
	@Autowired
	private PrintService printService;
	@Autowired
	private CarryOverDateService carryOverDateService;
	
	@Override
	public Withdrawmoney get(int withdrawmoneyid) {
		return withdrawmoneyDao.get(withdrawmoneyid);
	}

	@Override
	public List<Withdrawmoney> getAll() {
		return withdrawmoneyDao.getAll();
	}

	@Override
	public int insert(Withdrawmoney withdrawmoney) {
		return withdrawmoneyDao.insert(withdrawmoney);
	}

	@Override
	public int insertSelective(Withdrawmoney withdrawmoney) {
		return withdrawmoneyDao.insertSelective(withdrawmoney);
	}

	@Override
	public int update(Withdrawmoney withdrawmoney) {
		return withdrawmoneyDao.update(withdrawmoney);
	}

	@Override
	public int updateSelective(Withdrawmoney withdrawmoney) {
		return withdrawmoneyDao.updateSelective(withdrawmoney);
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Withdrawmoney> searchPage(Map<String, Object> conditions, DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount = withdrawmoneyDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Withdrawmoney> list = withdrawmoneyDao.searchPage(conditions);
		return list;
	}

	public List<Withdrawmoney> getByEpid(int type,int waiterEpid,int payShift,String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Withdrawmoney withdrawmoney=new Withdrawmoney();
		withdrawmoney.setPayshift(payShift);
		withdrawmoney.setWaiterepid(waiterEpid);
		withdrawmoney.setWmtype(type);
		try {
			withdrawmoney.setDate(sdf.parse(date));
		} catch (ParseException e) {
			// An unparsable date is only printed; the probe's date stays unset and the query still
			// runs.
			e.printStackTrace();
		}
		return withdrawmoneyDao.getByEpid(withdrawmoney);
	}


	public int getMaxId(){
		return withdrawmoneyDao.getMaxId();
	}

	/**
	 * Runs in one transaction, so the insert rolls back if a runtime exception escapes before the
	 * method returns. A waiter number with no matching user throws a NullPointerException at
	 * setWaiterepid, before anything is inserted.
	 */
	@Transactional
	public Map<String, Object> addWithDrawMoney(WithDrawMoneyReq withdrawmoney)
			throws ParseException, JsonProcessingException {
		Map<String, Object> resultMap = new HashMap<>();
		List<Organizations> list = new ArrayList<>();
		// The record's organization is the first row returned by getAll; an empty table makes
		// get(0) throw.
		list = organizationsDao.getAll();
		Userinfo userinfo=userinfoDao.getByEpno(withdrawmoney.getWaiterepid());
		Userinfo grantUser=userinfoDao.getByEpno(withdrawmoney.getGrantepno());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Withdrawmoney model = new Withdrawmoney();
		model.setAmount(withdrawmoney.getAmount());
		// The date field holds the carry-over service's date string parsed as yyyy-MM-dd, while
		// time holds the current clock moment.
		model.setDate(simpleDateFormat.parse(carryOverDateService.getDate(2)));
		model.setTime(new Date());
		model.setWaiterepid(userinfo.getEpid());
		model.setOgnid(list.get(0).getOgnid());
		model.setPayshift(withdrawmoney.getPayshift());
		model.setWmtype(withdrawmoney.getWmtype());
		// If the granting employee number matches no user, the waiter is recorded as granter too.
		model.setGrantepid(grantUser==null?userinfo.getEpid():grantUser.getEpid());
		withdrawmoneyDao.insert(model);
		// Printing happens after the insert, and its exceptions are only printed. A printer
		// problem therefore neither fails the request nor rolls back the stored withdrawal.
		try {
			// 增加打印
			printService.printaddWithDrawMoney(model, userinfo, withdrawmoney.getComputerip());
		} catch (Exception e) {
			e.printStackTrace();
		}
		resultMap.put("code", "0");
		// msg is a one-entry map whose key is the message text and whose value is null; code "0"
		// is returned whenever the method gets this far.
		resultMap.put("msg", new HashedMap() {
			{
				put("Successfuloperation!", null);
			}
		});
		return resultMap;
	}

	/**
	 * Looks up the bill-type mappings for the record's type. For each mapped device registered at
	 * computerip with local flag 1, it inserts a print-queue row. The return value is null in
	 * every case; the effect is the inserted rows.
	 */
	public String setPrinterInfo(Withdrawmoney withdrawmoney,Userinfo userinfo,String computerip) throws JsonProcessingException {
		Printerinfo printerinfo = new Printerinfo();
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String, Object> map = new HashMap<String, Object>();
		// Withdrawal type 1 selects one set of bill codes and every other type a second set;
		// pitguid is the same in both.
		if (withdrawmoney.getWmtype()==1){
			map.put("pitguid", "1");
			map.put("pibguid", "2");
			map.put("pibguid58", "42");
		}else {
			map.put("pitguid", "1");
			map.put("pibguid", "1");
			map.put("pibguid58", "41");
		}
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		printerdevicetypebills=printerdevicetypebillDao.getByPitWithPib(map);
		for (Printerdevicetypebill printerdevicetypebill :printerdevicetypebills) {
			Printerdevice printerdevice = new Printerdevice();
			// A device must match both the mapping's device guid and the caller's computer IP; no
			// match skips that mapping.
			printerdevice=printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerip);
			if (printerdevice!=null){
				if (printerdevice.getLocalorremoteflag()==1){
					printerinfo.setPdguid(printerdevice.getPdguid());
					// A null or empty backup device id is replaced by a fixed placeholder GUID
					// string, so the column is never blank.
					printerinfo.setBypdguid(
							(printerdevice.getBypdid() == null||printerdevice.getBypdid().equals("")) ? "00000000-0000-0000-0000-000000000000"
									: printerdevice.getBypdid());
					printerinfo.setPibguid(printerdevicetypebill.getPibguid());
					printerinfo.setPitguid(printerdevicetypebill.getPitguid());
					// The one Printerinfo object is refilled for each matching device, and each
					// fill gets a fresh random taskgroup, so separate jobs do not share a group.
					printerinfo.setTaskgroup(UUID.randomUUID().toString());
					printerinfo.setSenderguid(printerdevice.getComputerip());
					printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
					printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
					printerinfo.setInfogroupname("");
					printerinfo.setStatus(0);
					printerinfo.setCreatedate(new Date());
					// Header fields that do not apply to a withdrawal are set to empty strings.
					// The waiter appears both as operator and as money employee, and shift comes
					// from payshift.
					HeadData headData = new HeadData();
					headData.setGuid("");
					headData.setBlname("");
					headData.setTableno("");
					headData.setTablename("");
					headData.setTime(sp.format(new Date()));
					headData.setEpno(userinfo.getEpno());
					headData.setEpname(userinfo.getEpname());
					headData.setTaskname(printerdevicetypebill.getPitaliasname());
					headData.setPostagename(printerdevicetypebill.getPibaliasname());
					headData.setTargettableno("");
					headData.setTargettablename("");
					headData.setBillno("");
					headData.setShift(withdrawmoney.getPayshift());
					headData.setMoneyepno(userinfo.getEpno());
					headData.setMoneyepname(userinfo.getEpname());
					headData.setUseepno("");
					headData.setUseepname("");
					headData.setOtherconsume("");
					headData.setPreferential("");
					headData.setPayinfo("");
					headData.setHotelname("");
					headData.setHoteltel("");
					headData.setHoteladdress("");
					headData.setCloseshiftinfo("");
					headData.setPicdata(1);
					ObjectMapper mapper = new ObjectMapper();
					String headDataStr = mapper.writeValueAsString(headData);
					printerinfo.setHeaddata(headDataStr);
					// Line data is a JSON array with a single entry whose quantity and price are
					// "0" and which carries the withdrawal amount.
					List<DishesData> dishesDatas = new ArrayList<DishesData>();
					DishesData dishesData=new DishesData();
					dishesData.setDishesno("");
					dishesData.setDishesname("");
					dishesData.setDnname("");
					dishesData.setDetailstatus("");
					dishesData.setPracticeName("");
					dishesData.setRemark("");
					dishesData.setRcname("");
					dishesData.setFreestatus("");
					dishesData.setCountalias("");
					dishesData.setScourcetableno("");
					dishesData.setAmount("0");
					dishesData.setPrice("0");
					dishesData.setWithdrawmoney(withdrawmoney.getAmount());
					dishesDatas.add(dishesData);
					String dishesDataStr = mapper.writeValueAsString(dishesDatas);
					printerinfo.setDishesdata(dishesDataStr);
					printerinfoDao.insert(printerinfo);
				}
			}
		}
		return null;

	}
}
