package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.OgnbasestationprebilllocDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Billlist;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Ognbasestationprebillloc;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.PrintCashierTaskService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Writes print tasks as Printerinfo rows. Each row holds JSON head data and dish data for one
 * device picked from the printer bill configuration.
 */
@Service
public class PrintCashierTaskServiceImpl implements PrintCashierTaskService {

	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;

	@Autowired
	private PrinterdeviceDao printerdeviceDao;

	@Autowired
	private BusinesslocDao businesslocDao;

	@Autowired
	private PrinterinfoDao printerinfoDao;

	@Autowired
	private OgnbasestationprebilllocDao ognbasestationprebilllocDao;

	@Autowired
	private CacheService cacheService;

	/**
	 * Inserts one print task row per matching device for the member bill. The same Printerinfo
	 * object is refilled and inserted on each pass, and every field it carries is set again before
	 * each insert. This method always returns null, so callers only get the inserted rows.
	 */
	private String setMemberPrinterinfo(Billlist billlist, Table table, Userinfo userinfo, Organizations organizations,
			String memberInfoStr, String otherConsumeStr, String preferentialStr, String memberInfoStr58,
			String otherConsumeStr58, String preferentialStr58, String computerip) throws JsonProcessingException {
		Printerinfo printerinfo = new Printerinfo();
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pitguid", "1");
		map.put("pibguid", "17");
		map.put("pibguid58", "57");
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 获得键值单据的设备集合
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
		// computerip 为 "dcb" 时才按桌号取绑定设备
		List<Ognbasestationprebillloc> list = new ArrayList<>();
		// Only in "dcb" mode is the device list limited to devices bound to the table. Otherwise
		// list stays empty and is never read.
		if (computerip != null && computerip.equals("dcb")) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("tableno", table.getTableno());
			// Keep this pibguid pair the same as the one in map above, or table-bound devices and
			// bill configs will not line up.
			m.put("pibguid", "17");
			m.put("pibguid58", "57");
			list = ognbasestationprebilllocDao.getByTableno(m);
		}
		for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
			// 获得设备
			Printerdevice printerdevice = new Printerdevice();

			if (computerip != null && computerip.equals("dcb")) {
				// 只处理桌号绑定的设备
				if (!list.stream().map(i -> i.getPdguid()).collect(Collectors.toList())
						.contains(printerdevicetypebill.getPdguid()))
					continue;
				printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
				if (printerdevice == null)
					continue;
			} else {
				// 根据 pdguid computerip 获取设备
				printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
				// Outside "dcb" mode, a device with localorremoteflag 0 gets no task. In "dcb"
				// mode the flag is not checked.
				if (printerdevice == null || printerdevice.getLocalorremoteflag() == 0)
					continue;
			}
			printerinfo.setPdguid(printerdevice.getPdguid());
			// 如果绑定对象设备不为空就等于绑定对象设备的uuid，如果绑定设备为空，就等于 00000000-0000-0000-0000-000000000000
			printerinfo.setBypdguid(printerdevice.getBypdid() != null && !printerdevice.getBypdid().equals("")
					? printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
			printerinfo.setPibguid(printerdevicetypebill.getPibguid());
			printerinfo.setPitguid(printerdevicetypebill.getPitguid());
			printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
			// A fresh UUID on every row, so each inserted task forms its own group.
			printerinfo.setTaskgroup(UUID.randomUUID().toString());
			printerinfo.setSenderguid(printerdevice.getComputerip());
			printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
			printerinfo.setInfogroupname("");
			printerinfo.setStatus(0);
			printerinfo.setCreatedate(new Date());

			HeadData headData = new HeadData();
			Businessloc businessloc = new Businessloc();
			// Looked up inside the loop even though it depends only on the table, so it is read
			// once per device.
			businessloc = businesslocDao.get(table.getBlid());
			headData.setGuid(businessloc.getGuid());
			headData.setBlname(businessloc.getBlname());
			headData.setTableno(table.getTableno());
			headData.setTablename(table.getTablename());
			headData.setTime(sp.format(new Date()));
			headData.setMember(billlist.getMember());
			headData.setTaskname(printerdevicetypebill.getPitaliasname());
			headData.setPostagename(printerdevicetypebill.getPibaliasname());
			headData.setTargettableno("");
			headData.setTargettablename("");
			headData.setEpno(userinfo.getEpno());
			headData.setEpname(userinfo.getEpname());
			// 单据号
			headData.setBillno(billlist.getBillno());
			headData.setMoneyepno("");
			headData.setMoneyepname("");
			headData.setUseepno(userinfo.getEpno());
			headData.setUseepname(userinfo.getEpname());
			// Only papertype 58 takes the 58 variants. Every other value, including 0, takes the
			// default strings.
			if (printerdevice.getPapertype() == 58) {
				headData.setMemberinfo(memberInfoStr58);
				headData.setOtherconsume(otherConsumeStr58);
				headData.setPreferential(preferentialStr58);
			} else {
				headData.setMemberinfo(memberInfoStr);
				headData.setOtherconsume(otherConsumeStr);
				headData.setPreferential(preferentialStr);
			}

			headData.setPayinfo("");
			// Null organization fields become empty strings, so the head JSON carries "" rather
			// than null.
			headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
			headData.setHoteltel(organizations.getOgntel() == null ? "" : organizations.getOgntel());
			headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
			headData.setCloseshiftinfo("");
			headData.setPicdata(1);

			// A JsonProcessingException here is thrown to the caller, whereas guqingPrint replaces
			// a failed serialization with an empty string.
			ObjectMapper mapper = new ObjectMapper();
			String headDataStr = mapper.writeValueAsString(headData);
			printerinfo.setHeaddata(headDataStr);
			printerinfo.setDishesdata("");
			printerinfoDao.insert(printerinfo);
		}

		return null;
	}

	@Override
	public void guqingPrint(Map<String, List<SaleOffInfoBean>> guqingMap, Userinfo userinfo, String computerip) {
		// With no bill config nothing is built or inserted.
		List<Printerdevicetypebill> printerdevicetypebills = getPrinterDeviceTypeBill(26);
		if (printerdevicetypebills == null || printerdevicetypebills.size() == 0) {
			return;
		}

		Organizations organizations = cacheService.getOrganizations();

		// Both widths are built once before the loop, and each device picks one by its papertype
		// below.
		String remark = getGuqingDishesStr(guqingMap, userinfo);
		String remark58 = getGuqingDishesStr58(guqingMap, userinfo);
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
			Printerdevice printerdevice = new Printerdevice();
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
			// Only devices with localorremoteflag exactly 1 receive the notice. A device not found
			// for this computerip is skipped.
			if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {
				Printerinfo printerinfo = new Printerinfo();
				printerinfo.setPdguid(printerdevice.getPdguid());
				printerinfo.setBypdguid(printerdevice.getBypdid() != null && !printerdevice.getBypdid().equals("")
						? printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
				printerinfo.setPibguid(printerdevicetypebill.getPibguid());
				printerinfo.setPitguid(printerdevicetypebill.getPitguid());
				printerinfo.setTaskgroup(UUID.randomUUID().toString());
				printerinfo.setSenderguid(printerdevice.getComputerip());
				printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
				printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
				printerinfo.setInfogroupname("");
				printerinfo.setStatus(0);
				printerinfo.setCreatedate(new Date());

				// 获取单头数据
				HeadData headData = new HeadData();
				// This task has no table or location, so these head fields are empty strings.
				headData.setGuid("");
				headData.setBlname("");
				headData.setTableno("");
				headData.setTablename("");
				headData.setTime(sp.format(new Date()));
				headData.setEpno(userinfo.getEpno());
				headData.setEpname(userinfo.getEpname());
				headData.setHotelname(organizations.getOgnname());
				headData.setTaskname(printerdevicetypebill.getPitaliasname());
				headData.setPostagename(printerdevicetypebill.getPibaliasname());
				ObjectMapper mapper = new ObjectMapper();
				String headDataStr = null;
				// If serialization fails, the row is still inserted, with empty head data.
				try {
					headDataStr = mapper.writeValueAsString(headData);
				} catch (JsonProcessingException e) {
					headDataStr = "";
				}
				printerinfo.setHeaddata(headDataStr);

				// The whole text goes into the remark of a single DishesData, serialized as a
				// one-element JSON array.
				List<DishesData> dishesDatas = new ArrayList<>();
				DishesData dishesData = new DishesData();
				if (printerdevice.getPapertype() == 58) {
					dishesData.setRemark(remark58);
				} else {
					dishesData.setRemark(remark);
				}

				dishesDatas.add(dishesData);
				String dishesDataStr = null;
				try {
					dishesDataStr = mapper.writeValueAsString(dishesDatas);
				} catch (JsonProcessingException e) {
					dishesDataStr = "";
				}
				printerinfo.setDishesdata(dishesDataStr);
				printerinfoDao.insert(printerinfo);
			}
		}
	}

	/**
	 * Builds the plain-text sold-out sheet for the wider paper: an operator and time line, then
	 * four sections from the "time", "day", "longtime" and "num" lists. Each section heading is
	 * always printed. Its column header and rows appear only when that list is non-null and
	 * non-empty, so a missing map key prints the heading alone. A null guqingMap throws
	 * NullPointerException.
	 */
	private String getGuqingDishesStr(Map<String, List<SaleOffInfoBean>> guqingMap, Userinfo userinfo) {
		// Local instance, because SimpleDateFormat is not thread-safe and this Spring service is a
		// shared singleton.
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		List<SaleOffInfoBean> timeDishes = guqingMap.get("time");
		List<SaleOffInfoBean> dayDishes = guqingMap.get("day");
		List<SaleOffInfoBean> longTimeDishes = guqingMap.get("longtime");
		List<SaleOffInfoBean> numDishes = guqingMap.get("num");
		String dishesDataStr = "";
		String str = "";
		String str1 = "";
		String str2 = "";
		String blank_ = "";
		{
			str = "操作员:" + userinfo.getEpname();
			str1 = "时间:" + sp.format(new Date());
			blank_ = ComputeUtil.getBlank(str + str1, 40);
			dishesDataStr += str;
			dishesDataStr += blank_;
			dishesDataStr += str1;
			dishesDataStr += "\r\n";
			// The rule is 41 dashes wide, one more than the 40 columns used for padding.
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
		}
		// 当餐沽清菜品begin
		{
			str = "***当餐沽清菜品***";
			str1 = "";
			blank_ = ComputeUtil.getBlank(str, 40);
			// Centers the heading by putting half of the padding on each side. If getBlank returns
			// 9 characters, 4 spaces go on each side, so an odd remainder loses one space.
			for (int i = 0; i < (blank_.length() / 2); i++) {
				str1 += " ";
			}
			dishesDataStr += "\r\n";
			dishesDataStr += str1;
			dishesDataStr += str;
			dishesDataStr += str1;
			dishesDataStr += "\r\n";
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
			if ((timeDishes != null) && !(timeDishes.size() == 0)) {
				str = "菜品名称";
				str1 = "菜品编码";
				str2 = "单位";
				// Name and code are padded to 18 columns each, and the unit is left unpadded at
				// the end of the line.
				blank_ = ComputeUtil.getBlank(str, 18);
				dishesDataStr += str;
				dishesDataStr += blank_;
				blank_ = ComputeUtil.getBlank(str1, 18);
				dishesDataStr += str1;
				dishesDataStr += blank_;
				dishesDataStr += str2;
				dishesDataStr += "\r\n";
				for (SaleOffInfoBean dishes : timeDishes) {
					str = dishes.getDishesname();
					str1 = dishes.getDishesno();
					str2 = dishes.getDnname();

					blank_ = ComputeUtil.getBlank(str, 18);
					dishesDataStr += str;
					dishesDataStr += blank_;
					blank_ = ComputeUtil.getBlank(str1, 18);
					dishesDataStr += str1;
					dishesDataStr += blank_;
					dishesDataStr += str2;
					dishesDataStr += "\r\n";
				}
			}
		}
		// 当餐沽清菜品end

		// 当天沽清菜品begin
		{
			// Every section after the first opens with its own dashed rule.
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
			str = "***当天沽清菜品***";
			str1 = "";
			blank_ = ComputeUtil.getBlank(str, 40);
			for (int i = 0; i < (blank_.length() / 2); i++) {
				str1 += " ";
			}
			dishesDataStr += "\r\n";
			dishesDataStr += str1;
			dishesDataStr += str;
			dishesDataStr += str1;
			dishesDataStr += "\r\n";
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
			if ((dayDishes != null) && !(dayDishes.size() == 0)) {
				str = "菜品名称";
				str1 = "菜品编码";
				str2 = "单位";
				blank_ = ComputeUtil.getBlank(str, 18);
				dishesDataStr += str;
				dishesDataStr += blank_;
				blank_ = ComputeUtil.getBlank(str1, 18);
				dishesDataStr += str1;
				dishesDataStr += blank_;
				dishesDataStr += str2;
				dishesDataStr += "\r\n";
				for (SaleOffInfoBean dishes : dayDishes) {
					str = dishes.getDishesname();
					str1 = dishes.getDishesno();
					str2 = dishes.getDnname();

					blank_ = ComputeUtil.getBlank(str, 18);
					dishesDataStr += str;
					dishesDataStr += blank_;
					blank_ = ComputeUtil.getBlank(str1, 18);
					dishesDataStr += str1;
					dishesDataStr += blank_;
					dishesDataStr += str2;
					dishesDataStr += "\r\n";
				}
			}
		}
		// 当天沽清菜品end

		// 长期沽清菜品begin
		{
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
			str = "***长期沽清菜品***";
			str1 = "";
			blank_ = ComputeUtil.getBlank(str, 40);
			for (int i = 0; i < (blank_.length() / 2); i++) {
				str1 += " ";
			}
			dishesDataStr += "\r\n";
			dishesDataStr += str1;
			dishesDataStr += str;
			dishesDataStr += str1;
			dishesDataStr += "\r\n";
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
			if ((longTimeDishes != null) && !(longTimeDishes.size() == 0)) {
				str = "菜品名称";
				str1 = "菜品编码";
				str2 = "单位";
				blank_ = ComputeUtil.getBlank(str, 18);
				dishesDataStr += str;
				dishesDataStr += blank_;
				blank_ = ComputeUtil.getBlank(str1, 18);
				dishesDataStr += str1;
				dishesDataStr += blank_;
				dishesDataStr += str2;
				dishesDataStr += "\r\n";
				for (SaleOffInfoBean dishes : longTimeDishes) {
					str = dishes.getDishesname();
					str1 = dishes.getDishesno();
					str2 = dishes.getDnname();

					blank_ = ComputeUtil.getBlank(str, 18);
					dishesDataStr += str;
					dishesDataStr += blank_;
					blank_ = ComputeUtil.getBlank(str1, 18);
					dishesDataStr += str1;
					dishesDataStr += blank_;
					dishesDataStr += str2;
					dishesDataStr += "\r\n";
				}
			}
		}
		// 长期沽清菜品end

		// 限量销售菜品begin
		{
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
			str = "***限量销售菜品***";
			str1 = "";
			blank_ = ComputeUtil.getBlank(str, 40);
			for (int i = 0; i < (blank_.length() / 2); i++) {
				str1 += " ";
			}
			dishesDataStr += "\r\n";
			dishesDataStr += str1;
			dishesDataStr += str;
			dishesDataStr += str1;
			dishesDataStr += "\r\n";
			for (int i = 0; i < 41; i++) {
				dishesDataStr += "-";
			}
			dishesDataStr += "\r\n";
			if ((numDishes != null) && !(numDishes.size() == 0)) {
				// Unlike the other sections, this one adds a blank line before its header and uses
				// four columns, three of them padded to 12.
				dishesDataStr += "\r\n";
				blank_ = ComputeUtil.getBlank("菜品名称", 12);
				dishesDataStr += "菜品名称";
				dishesDataStr += blank_;
				blank_ = ComputeUtil.getBlank("当餐限量", 12);
				dishesDataStr += "当餐限量";
				dishesDataStr += blank_;
				blank_ = ComputeUtil.getBlank("菜品编码", 12);
				dishesDataStr += "菜品编码";
				dishesDataStr += blank_;
				dishesDataStr += "单位";
				dishesDataStr += "\r\n";
				String st = "";
				for (SaleOffInfoBean dishes : numDishes) {
					str = dishes.getDishesname();
					st = String.valueOf(dishes.getSalenum());
					str1 = dishes.getDishesno();
					str2 = dishes.getDnname();

					blank_ = ComputeUtil.getBlank(str, 12);
					dishesDataStr += str;
					dishesDataStr += blank_;
					blank_ = ComputeUtil.getBlank(st, 12);
					dishesDataStr += st;
					dishesDataStr += blank_;
					blank_ = ComputeUtil.getBlank(str1, 12);
					dishesDataStr += str1;
					dishesDataStr += blank_;
					dishesDataStr += str2;
					dishesDataStr += "\r\n";
				}
			}
		}
		// 限量销售菜品end

		return dishesDataStr;
	}

}
