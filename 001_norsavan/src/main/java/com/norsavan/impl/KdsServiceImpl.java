/*
 * Turns bill events into messages for kitchen display devices: opening a table, ordering, changing
 * quantity or dishes, measuring, calling up single items, changing the guest count, merging or
 * moving tables and clearing data. Each sayToKdsFor method first asks getTerminalnumber which
 * devices belong to the table's blid and, for dish events, which of those devices show each bill
 * line. It then builds a typed payload per device, serialises it with fastjson and passes it to
 * sayToKds, which stores it as a KdsInfo row through kdsDao, tagged with one of the integer type
 * constants. Dish events that cover several lines group their payloads by device number, so each
 * device gets one JSON array.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.norsavan.bean.kds.KdsChangePeople;
import com.norsavan.bean.kds.KdsChangedishes;
import com.norsavan.bean.kds.KdsChangenum;
import com.norsavan.bean.kds.KdsInfo;
import com.norsavan.bean.kds.KdsMeasurement;
import com.norsavan.bean.kds.KdsMergeBill;
import com.norsavan.bean.kds.KdsOpenBill;
import com.norsavan.bean.kds.KdsOrderdishes;
import com.norsavan.bean.kds.KdsShiftTable;
import com.norsavan.bean.kds.KdsSingleTable;
import com.norsavan.bean.kds.KdsTerminalnumbers;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.KdsDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dishes;
import com.norsavan.model.OgnKds;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import com.norsavan.service.KdsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class KdsServiceImpl implements KdsService {
	@Autowired
	private KdsDao kdsDao;

	@Autowired
	private TableDao tableDao;

	@Autowired
	private DishesDao dishesDao;

	@Autowired
	private BilllistDao billlistDao;

	@Autowired
	private BillbackdetailedDao billbackdetailedDao;
	// 点菜
	private static final int Orderdishes = 1;
	// 修改菜品
	private static final int ChangeDishes = 2;
	// 改量
	private static final int ChangeNum = 3;
	// 计量
	private static final int Measurement = 4;
	// 单品叫起
	private static final int SingleTable = 5;
	// 开台
	private static final int OpenBill = 6;
	// 修改人数
	private static final int changePeople = 8;
	// 并台
	private static final int mergeTable = 9;
	// 转台
	private static final int ShiftTable = 10;
	// 清空数据
	private static final int ClearData = 11;

	/**
	 * Builds the routing list for a table in one of three modes. With a bill-line list, it makes
	 * one entry per distinct line, holding the devices that show that dish and practice. With a
	 * null list and a nonzero dishesid, it makes one entry for that dish with practice 0. With a
	 * null list and dishesid 0, it makes one entry holding every device of the blid. An unknown
	 * table number yields an empty list, and so does an empty, non-null line list.
	 */
	public List<KdsTerminalnumbers> getTerminalnumber(String tableNo, List<Billdetailedlist> billdetailedlists,
			int dishesid) {
		List<KdsTerminalnumbers> terminalnumbers = new ArrayList<>();
		Table table = tableDao.getByTableno(tableNo);
		if (table != null) {
			if (billdetailedlists != null && billdetailedlists.size() > 0) {
				for (Billdetailedlist dishesListBean : billdetailedlists) {
					KdsTerminalnumbers kdsTerminalnumbers = new KdsTerminalnumbers();
					List<KdsInfo> kdsInfos = new ArrayList<>();
					// The device list is queried again for every line. Each entry's blid is the
					// looked-up table's blid, which the callers later compare with the blid of the
					// table they were given.
					int blid = table.getBlid();
					List<KdsInfo> kdslist = kdsDao.getKdsids(blid);
					if (kdslist != null && kdslist.size() > 0) {
						for (KdsInfo kdsInfo : kdslist) {
							// A positive count means this device is set to show this dish with
							// this practice. Devices that return zero are left out of this line's
							// entry.
							int iskds = kdsDao.isKdsShow(dishesListBean.getDishesid(), kdsInfo.getId(),
									dishesListBean.getPracticeid());
							if (iskds > 0) {
								kdsInfos.add(kdsInfo);
							}
						}
					}
					kdsTerminalnumbers.setBlid(blid);
					kdsTerminalnumbers.setDishesid(dishesListBean.getDishesid());
					kdsTerminalnumbers.setDetailid(dishesListBean.getBilldetailedid());
					kdsTerminalnumbers.setKdsInfoList(kdsInfos);
					kdsTerminalnumbers.setDishesname(dishesListBean.getDishesname());
					kdsTerminalnumbers.setLengthtime(dishesListBean.getLengthtime());
					// ishave returns true only when no earlier entry has the same dishesid and
					// detailid, so a line repeated in the input is routed once.
					if (ishave(terminalnumbers, kdsTerminalnumbers)) {
						terminalnumbers.add(kdsTerminalnumbers);
					}
				}
			}
			// The two single-entry modes apply only when the line list is null. An empty list
			// falls through both branches and adds nothing.
			if (dishesid != 0 && billdetailedlists == null) {
				KdsTerminalnumbers kdsTerminalnumbers = new KdsTerminalnumbers();
				List<KdsInfo> kdsInfos = new ArrayList<>();
				int blid = table.getBlid();
				List<KdsInfo> kdslist = kdsDao.getKdsids(blid);
				if (kdslist != null && kdslist.size() > 0) {
					for (KdsInfo kdsInfo : kdslist) {
						int iskds = kdsDao.isKdsShow(dishesid, kdsInfo.getId(), 0);
						if (iskds > 0) {
							kdsInfos.add(kdsInfo);
						}
					}
				}
				kdsTerminalnumbers.setBlid(blid);
				kdsTerminalnumbers.setDishesid(dishesid);
				kdsTerminalnumbers.setKdsInfoList(kdsInfos);
				terminalnumbers.add(kdsTerminalnumbers);
			} else if (dishesid == 0 && billdetailedlists == null) {
				int blid = table.getBlid();
				List<KdsInfo> kdslist = kdsDao.getKdsids(blid);
				KdsTerminalnumbers kdsTerminalnumbers = new KdsTerminalnumbers();
				kdsTerminalnumbers.setBlid(blid);
				kdsTerminalnumbers.setKdsInfoList(kdslist);
				terminalnumbers.add(kdsTerminalnumbers);
			}
		}
		return terminalnumbers;
	}

	/**
	 * Returns true when the candidate is new. It compares dishesid and detailid with
	 * Objects.equals, so two null ids count as equal.
	 */
	public boolean ishave(List<KdsTerminalnumbers> terminalnumbers, KdsTerminalnumbers kdsTerminalnumbers) {
		boolean result = true;
		if (terminalnumbers != null && terminalnumbers.size() > 0) {
			for (KdsTerminalnumbers kdsTerminal : terminalnumbers) {
				if (Objects.equals(kdsTerminal.getDishesid(), kdsTerminalnumbers.getDishesid())
						&& Objects.equals(kdsTerminal.getDetailid(), kdsTerminalnumbers.getDetailid())) {
					result = false;
					break;
				}
			}
		}
		return result;
	}


	@Override
	public void sayToKdsForChangePeople(Billlist billlist, Table table) {
		// Calling with a null list and dishesid 0 gives a single entry listing all devices of the
		// table's blid.
		List<KdsTerminalnumbers> kdsTerminalnumberss = getTerminalnumber(table.getTableno(), null, 0);
		if (kdsTerminalnumberss != null && kdsTerminalnumberss.size() > 0) {
			Billlist finalBilllist = billlist;
			Table finalTable = table;
			for (KdsTerminalnumbers kdsTerminalnumbers : kdsTerminalnumberss) {
				if (Objects.equals(kdsTerminalnumbers.getBlid(), finalTable.getBlid())) {
					List<KdsInfo> kdsInfos = kdsTerminalnumbers.getKdsInfoList();
					if (kdsInfos != null && kdsInfos.size() > 0) {
						for (KdsInfo kdsInfo : kdsInfos) {
							KdsChangePeople kdsChangePeople = new KdsChangePeople();
							// The bill number goes into dishesnumber, and the member count fills
							// both totalnum and peoplenum. One "GRS" message is written per
							// device.
							kdsChangePeople.setDishesnumber(finalBilllist.getBillno());
							kdsChangePeople.setTotalnum(finalBilllist.getMember());
							kdsChangePeople.setPeoplenum(finalBilllist.getMember());
							kdsChangePeople.setTerminalnumber(kdsInfo.getDeviceno());
							kdsChangePeople.setTypecode("GRS");
							kdsChangePeople.setStationnumber(kdsInfo.getStationno());
							sayToKds(JSON.toJSONString(kdsChangePeople), kdsInfo.getStationno(), kdsInfo.getDeviceno(),
									changePeople, kdsInfo.getKdsnopare(), kdsInfo.getKdsspare(), kdsInfo.getKdsname(),
									kdsInfo.getParekdsname());
						}
					}

				}

			}
		}
	}


	@Override
	public void sayToKdsForMergeTable(String billno,String targetBillno, Table table) {
		// Every device of the table's blid gets a "BD" message that pairs the merged bill number
		// with the target bill number in billflow.
		List<KdsTerminalnumbers> kdsTerminalnumberss = getTerminalnumber(table.getTableno(), null, 0);
		if (kdsTerminalnumberss != null && kdsTerminalnumberss.size() > 0) {
			for (KdsTerminalnumbers kdsTerminalnumbers : kdsTerminalnumberss) {
				if (Objects.equals(kdsTerminalnumbers.getBlid(), table.getBlid())) {
					List<KdsInfo> kdsInfos = kdsTerminalnumbers.getKdsInfoList();
					if (kdsInfos != null && kdsInfos.size() > 0) {
						for (KdsInfo kdsInfo : kdsInfos) {
							KdsMergeBill kdsMergeBill = new KdsMergeBill();
							kdsMergeBill.setTerminalnumber(kdsInfo.getDeviceno());
							kdsMergeBill.setStationno(kdsInfo.getStationno());
							kdsMergeBill.setTypecode("BD");
							kdsMergeBill.setBillno(billno);
							// targetBillno is carried in the billflow field, next to the source
							// billno.
							kdsMergeBill.setBillflow(targetBillno);
							sayToKds(JSON.toJSONString(kdsMergeBill), kdsInfo.getStationno(), kdsInfo.getDeviceno(),
									mergeTable, kdsInfo.getKdsnopare(), kdsInfo.getKdsspare(), kdsInfo.getKdsname(),
									kdsInfo.getParekdsname());
						}
					}
				}
			}
		}
	}

	public void sayToKdsForOpenBill(Billlist billlist, Table table, int type) {
		// The open status passed in as type is copied straight into openstaus. Each device gets a
		// "KJD" message with billnum fixed at 1.
		List<KdsTerminalnumbers> kdsTerminalnumberss = getTerminalnumber(table.getTableno(), null, 0);
		if (kdsTerminalnumberss != null && kdsTerminalnumberss.size() > 0) {
			for (KdsTerminalnumbers kdsTerminalnumbers : kdsTerminalnumberss) {
				if (Objects.equals(kdsTerminalnumbers.getBlid(), table.getBlid())) {
					List<KdsInfo> kdsInfos = kdsTerminalnumbers.getKdsInfoList();
					if (kdsInfos != null && kdsInfos.size() > 0) {
						for (KdsInfo kdsInfo : kdsInfos) {
							KdsOpenBill kdsOpenBill = new KdsOpenBill();
							// Here dishesnumber carries the bill id as a string, not a bill-line
							// id.
							kdsOpenBill.setDishesnumber(String.valueOf(billlist.getBillid()));
							kdsOpenBill.setTotalnum(billlist.getMember());
							kdsOpenBill.setTerminalnumber(kdsInfo.getDeviceno());
							kdsOpenBill.setOpenstaus(type);
							kdsOpenBill.setBillnum(1);
							kdsOpenBill.setTypecode("KJD");
							kdsOpenBill.setStationnumber(kdsInfo.getStationno());
							sayToKds(JSON.toJSONString(kdsOpenBill), kdsInfo.getStationno(), kdsInfo.getDeviceno(),
									OpenBill, kdsInfo.getKdsnopare(), kdsInfo.getKdsspare(), kdsInfo.getKdsname(),
									kdsInfo.getParekdsname());
						}
					}
				}
			}
		}
	}

	@Override
	public void sayToKdsForOrderDishes(Billlist finalBilllist, Table table, List<Billdetailedlist> billdetailedlists) {
		// 生成所有的kds信息集合
		List<KdsTerminalnumbers> kdsTerminalnumberss = getTerminalnumber(table.getTableno(), billdetailedlists, 0);
		// 下单时间格式
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		// kdsOrderdishesList collects one payload per line and device pair. kdsInfoList collects
		// the distinct devices, using KdsInfo.equals through contains, so that each device can be
		// sent a single batch later.
		List<KdsOrderdishes> kdsOrderdishesList = new ArrayList<>();
		List<KdsInfo> kdsInfoList = new ArrayList<>();
		for (KdsTerminalnumbers kdsTerminalnumbers : kdsTerminalnumberss) {
			if (Objects.equals(kdsTerminalnumbers.getBlid(), table.getBlid())) {
				List<KdsInfo> kdsInfos = kdsTerminalnumbers.getKdsInfoList();
				// Lines whose dish no longer exists in dishesDao, or which no device shows,
				// produce no payload.
				Dishes dishes = dishesDao.get(kdsTerminalnumbers.getDishesid());
				if (kdsInfos != null && kdsInfos.size() > 0 && dishes != null) {

					for (KdsInfo kdsInfo : kdsInfos) {
						if (!kdsInfoList.contains(kdsInfo)) {
							kdsInfoList.add(kdsInfo);
						}
						KdsOrderdishes kdsOrderdishes = new KdsOrderdishes();
						// The typecode starts as "1" and becomes "CFDC" only when the routed line
						// is found in the input list below.
						kdsOrderdishes.setTypecode(String.valueOf("1"));
						kdsOrderdishes.setTerminalnumber(kdsInfo.getDeviceno());
						kdsOrderdishes.setDishesstaus("0000");
						kdsOrderdishes.setRemindertime(kdsTerminalnumbers.getLengthtime());
						kdsOrderdishes.setDishesno(dishes.getDishesno());
						kdsOrderdishes.setDishesname(kdsTerminalnumbers.getDishesname());
						kdsOrderdishes.setBillno(String.valueOf(finalBilllist.getBillid()));
						kdsOrderdishes.setDishesnumber(String.valueOf(kdsTerminalnumbers.getDetailid()));
						// A blank or null table name falls back to the table number followed by
						// the suffix, so table number 12 is shown as "12桌".
						if (table.getTablename() != null && !table.getTablename().equals("")) {
							kdsOrderdishes.setTablename(table.getTablename());
						} else {
							kdsOrderdishes.setTablename(table.getTableno() + "桌");
						}
						// The routed entry keeps only ids and names, so count, unit, price, status
						// and times are read back from the matching input line by billdetailedid.
						List<Billdetailedlist> billdetailedlist = billdetailedlists.stream()
								.filter(i -> Objects.equals(i.getBilldetailedid(), kdsTerminalnumbers.getDetailid()))
								.collect(Collectors.toList());
						if (billdetailedlist.size() > 0) {
							kdsOrderdishes.setNum(billdetailedlist.get(0).getCount());
							kdsOrderdishes.setUnit(billdetailedlist.get(0).getDnname());
							kdsOrderdishes.setPrice(billdetailedlist.get(0).getPrice());
							kdsOrderdishes.setTypecode("CFDC");
							// A detailstatus of 1 maps to waitstaus 1, and any other value maps to
							// 2.
							if (billdetailedlist.get(0).getDetailstatus() == 1) {
								kdsOrderdishes.setWaitstaus(1);
							} else {
								kdsOrderdishes.setWaitstaus(2);
							}
							kdsOrderdishes.setPracticename(billdetailedlist.get(0).getPracticename());
							kdsOrderdishes.setBillnote(billdetailedlist.get(0).getRemark());
							kdsOrderdishes.setUserno(String.valueOf(billdetailedlist.get(0).getUseepid()));
							// For a line with packageflag 1, packageitemid points at the parent
							// line. The parent's name and id are filled in only if that parent is
							// part of this same batch.
							if (billdetailedlist.get(0).getPackageflag() == 1) {
								List<Billdetailedlist> billdetailed = billdetailedlists.stream()
										.filter(i -> Objects.equals(i.getBilldetailedid(), billdetailedlist.get(0).getPackageitemid()))
										.collect(Collectors.toList());
								if (billdetailed.size() > 0) {
									kdsOrderdishes.setPackagename(billdetailed.get(0).getDishesname());
									kdsOrderdishes.setPackageno(String.valueOf(billdetailed.get(0).getBilldetailedid()));
								}
							}
							// The send time is shown in 24-hour hours and minutes, for example
							// 18:05. This call needs a non-null send time.
							kdsOrderdishes.setOrdertime(dateFormat.format(billdetailedlist.get(0).getSendtime()));
						}
						kdsOrderdishes.setPeoplenum(finalBilllist.getMember());
						kdsOrderdishesList.add(kdsOrderdishes);
					}
				}
			}
		}
		// Groups the payloads by device number. Each distinct device receives the sublist whose
		// terminalnumber equals its deviceno, stored on the KdsInfo object itself.
		if (kdsOrderdishesList.size() > 0 && kdsInfoList.size() > 0) {
			for (KdsInfo kdsInfo : kdsInfoList) {
				List<KdsOrderdishes> kdsOrderdishess = new ArrayList<>();
				for (KdsOrderdishes kdsOrderdishes : kdsOrderdishesList) {
					// getTerminalnumber is non-null here, because every payload takes its
					// terminalnumber from a device's deviceno. A device with a null deviceno would
					// fail this equals call.
					if (kdsOrderdishes.getTerminalnumber().equals(kdsInfo.getDeviceno())) {
						kdsOrderdishess.add(kdsOrderdishes);
					}
				}
				kdsInfo.setKdsOrderdishes(kdsOrderdishess);
			}
		}
		// One row is written per distinct device, and its kdsinfo text is the JSON array for that
		// device.
		if (kdsInfoList.size() > 0) {
			for (KdsInfo kdsInfo : kdsInfoList) {
				sayToKds(JSON.toJSONString(kdsInfo.getKdsOrderdishes()), kdsInfo.getStationno(), kdsInfo.getDeviceno(),
						Orderdishes, kdsInfo.getKdsnopare(), kdsInfo.getKdsspare(), kdsInfo.getKdsname(),
						kdsInfo.getParekdsname());
			}
		}
	}


	/**
	 * Every event path ends here. It wraps the payload JSON and routing fields in a new KdsInfo,
	 * tags it with the type constant and inserts it through kdsDao.
	 */
	void sayToKds(String kdsInfoStr, String stationNumber, String terminalNumber, int type, String kdsnopare,
				  String kdsspare, String kdsname, String parekdsname) {
		KdsInfo kdsInfo = new KdsInfo();
		kdsInfo.setType(type);
		kdsInfo.setKdsinfo(kdsInfoStr);
		kdsInfo.setDeviceno(terminalNumber);
		kdsInfo.setStationno(stationNumber);
		// kdsnopare is copied only when it is non-empty; otherwise the new KdsInfo keeps its
		// default. The other three spare and name fields are copied as given, even when null.
		if (kdsnopare != null && !kdsnopare.equals("")) {
			kdsInfo.setKdsnopare(kdsnopare);
		}
		kdsInfo.setKdsspare(kdsspare);
		kdsInfo.setKdsname(kdsname);
		kdsInfo.setParekdsname(parekdsname);

		kdsDao.insertKdsInfo(kdsInfo);
	}

	@Override
	public void sayToKdsForClearData(Organizations organizations) {
		// Unlike the table events, this one reaches every device listed for the organisation
		// rather than the devices of one table.
		List<OgnKds> kdsInfos = kdsDao.getKdsinfosByognid(organizations.getOgnid());
		if (kdsInfos != null && kdsInfos.size() > 0) {
			for (OgnKds ognKds : kdsInfos) {
				KdsOpenBill kdsOpenBill = new KdsOpenBill();
				// The "QCS2" payload carries empty strings and zeros. Only the typecode and the
				// routing fields passed to sayToKds tell the device what to do.
				kdsOpenBill.setTerminalnumber("");
				kdsOpenBill.setBillnum(0);
				kdsOpenBill.setOpenstaus(0);
				kdsOpenBill.setDishesnumber("");
				kdsOpenBill.setStationnumber("");
				kdsOpenBill.setTotalnum(0);
				kdsOpenBill.setTypecode("QCS2");
				// The base station number is turned into a string to serve as the station. An
				// empty kdsnopare means the spare number is not set, and the spare flag is passed
				// as "0".
				sayToKds(JSON.toJSONString(kdsOpenBill), String.valueOf(ognKds.getKdsbasestation()), ognKds.getKdsno(),
						ClearData, "", "0", "", "");
			}
		} 
	}

	@Override
	public void sayToKdsForChangeNum(Billlist billlist, Table table, List<Billdetailedlist> billdetailedlists,
									 int type) {
		// Sends one "GL" message per routed line and device. Unlike ordering, these are not
		// grouped; each is written as its own row.
		List<KdsTerminalnumbers> kdsTerminalnumberss = getTerminalnumber(table.getTableno(), billdetailedlists, 0);
		for (KdsTerminalnumbers kdsTerminalnumbers : kdsTerminalnumberss) {
			if (Objects.equals(kdsTerminalnumbers.getBlid(), table.getBlid())) {
				List<KdsInfo> kdsInfos = kdsTerminalnumbers.getKdsInfoList();
				Dishes dishes = dishesDao.get(kdsTerminalnumbers.getDishesid());
				if (kdsInfos != null && kdsInfos.size() > 0 && dishes != null) {
					for (KdsInfo kdsInfo : kdsInfos) {
						KdsChangenum kdsChangenum = new KdsChangenum();
						kdsChangenum.setTypecode("GL");
						kdsChangenum.setDishesnumber(String.valueOf(kdsTerminalnumbers.getDetailid()));
						List<Billdetailedlist> billdetailedlist = billdetailedlists.stream()
								.filter(i -> Objects.equals(i.getBilldetailedid(), kdsTerminalnumbers.getDetailid()))
								.collect(Collectors.toList());
						if (billdetailedlist.size() > 0) {
							// type 1 sends a quantity of 0. Any other type sends the line's
							// quantity recomputed by getHaveNum.
							if (type == 1) {
								kdsChangenum.setNum(0.0);
							} else {
								// If the routed line is missing from the input list, num is never
								// set.
								kdsChangenum.setNum(getHaveNum(billdetailedlist.get(0).getBilldetailedid(),
										billlist.getBillid(), billdetailedlist.get(0).getCount()));
							}
						}
						kdsChangenum.setTerminalnumber(kdsInfo.getDeviceno());
						sayToKds(JSON.toJSONString(kdsChangenum), kdsInfo.getStationno(), kdsInfo.getDeviceno(),
								ChangeNum, kdsInfo.getKdsnopare(), kdsInfo.getKdsspare(), kdsInfo.getKdsname(),
								kdsInfo.getParekdsname());
					}
				}
			}
		}
	}

	/**
	 * Adds the quantity still on the bill line to the total quantity returned for that line. For
	 * example, 3 remaining plus 1 returned gives 4. The backcount argument does not affect the
	 * result.
	 */
	public double getHaveNum(int billdetailedid, String billid, double backcount) {
		double resultnum = 0;
		double sourcenum = billlistDao.getHaveNumBybilldetailedid(billdetailedid, billid);
		double backtotalnum = billbackdetailedDao.getByBilldetailedBacknum(billdetailedid);
		resultnum = sourcenum + backtotalnum;
		return resultnum;
	}

	/**
	 * Writes an open-table message that someone else has already built. Only type, payload, device
	 * and station are set on the row, through doKdsInfo.
	 */
	public void openTable(KdsOpenBill kdsOpenBill) {
		String kdsInfoStr = JSON.toJSONString(kdsOpenBill);
		KdsInfo kdsInfo = new KdsInfo();
		kdsInfo = doKdsInfo(kdsInfo, OpenBill, kdsInfoStr, kdsOpenBill.getStationnumber(),
				kdsOpenBill.getTerminalnumber());
		kdsDao.insertKdsInfo(kdsInfo);
	}

	public void sayToKdsForMeasurement(Billlist billlist, Table table, List<Billdetailedlist> billdetailedlists) {
		// Sends one "JLJG" message per routed line and device, carrying the line's czcount as the
		// measured quantity.
		List<KdsTerminalnumbers> kdsTerminalnumberss = getTerminalnumber(table.getTableno(), billdetailedlists, 0);
		for (KdsTerminalnumbers kdsTerminalnumbers : kdsTerminalnumberss) {
			if (Objects.equals(kdsTerminalnumbers.getBlid(), table.getBlid())) {
				List<KdsInfo> kdsInfos = kdsTerminalnumbers.getKdsInfoList();
				Dishes dishes = dishesDao.get(kdsTerminalnumbers.getDishesid());
				if (kdsInfos != null && kdsInfos.size() > 0 && dishes != null) {
					for (KdsInfo kdsInfo : kdsInfos) {
						KdsMeasurement kdsMeasurement = new KdsMeasurement();
						kdsMeasurement.setTypecode("JLJG");
						kdsMeasurement.setDishesnumber(String.valueOf(kdsTerminalnumbers.getDetailid()));
						List<Billdetailedlist> billdetailedlist = billdetailedlists.stream()
								.filter(i -> Objects.equals(i.getBilldetailedid(), kdsTerminalnumbers.getDetailid()))
								.collect(Collectors.toList());
						if (billdetailedlist.size() > 0) {
							kdsMeasurement.setNum(billdetailedlist.get(0).getCzcount());
						}
						kdsMeasurement.setTerminalnumber(kdsInfo.getDeviceno());
						sayToKds(JSON.toJSONString(kdsMeasurement), kdsInfo.getStationno(), kdsInfo.getDeviceno(),
								Measurement, kdsInfo.getKdsnopare(), kdsInfo.getKdsspare(), kdsInfo.getKdsname(),
								kdsInfo.getParekdsname());
					}
				}
			}
		}
	}

	/**
	 * Sets the four core routing fields on the given object and returns that same object. The
	 * spare and name fields stay as they were.
	 */
	KdsInfo doKdsInfo(KdsInfo kdsInfo, int type, String kdsInfoStr, String stationNo, String terminalNo) {
		kdsInfo.setType(type);
		kdsInfo.setKdsinfo(kdsInfoStr);
		kdsInfo.setDeviceno(terminalNo);
		kdsInfo.setStationno(stationNo);
		return kdsInfo;
	}

	@Override
	public void sayToKdsForSingleTable(Billlist billlist, Table table, List<Billdetailedlist> billdetailedlists) {
		// 生成所有的kds信息集合
		List<KdsTerminalnumbers> kdsTerminalnumberss = getTerminalnumber(table.getTableno(), billdetailedlists, 0);
		// Follows the same collect-then-group-by-device pattern as ordering. The payloads here
		// carry the bill-line id in dishesno and the bill id in billno, tagged "DPYT".
		List<KdsSingleTable> kdsSingleTables = new ArrayList<>();
		List<KdsInfo> kdsInfoList = new ArrayList<>();
		for (KdsTerminalnumbers kdsTerminalnumbers : kdsTerminalnumberss) {
			if (Objects.equals(kdsTerminalnumbers.getBlid(), table.getBlid())) {
				List<KdsInfo> kdsInfos = kdsTerminalnumbers.getKdsInfoList();
				Dishes dishes = dishesDao.get(kdsTerminalnumbers.getDishesid());
				if (kdsInfos != null && kdsInfos.size() > 0 && dishes != null) {

					for (KdsInfo kdsInfo : kdsInfos) {
						if (!kdsInfoList.contains(kdsInfo)) {
							kdsInfoList.add(kdsInfo);
						}
						KdsSingleTable kdsSingleTable = new KdsSingleTable();
						if (table.getTablename() != null && !table.getTablename().equals("")) {
							kdsSingleTable.setTablename(table.getTablename());
						} else {
							kdsSingleTable.setTablename(table.getTableno() + "桌");
						}
						kdsSingleTable.setTerminalnumber(kdsInfo.getDeviceno());
						kdsSingleTable.setDishesno(String.valueOf(kdsTerminalnumbers.getDetailid()));
						kdsSingleTable.setBillno(String.valueOf(billlist.getBillid()));
						kdsSingleTable.setTypecode("DPYT");
						kdsSingleTables.add(kdsSingleTable);
					}
				}
			}
		}
		// Each device's KdsInfo receives the "DPYT" payloads whose terminalnumber matches its
		// deviceno. One batched row per device is written below.
		if (kdsSingleTables.size() > 0 && kdsInfoList.size() > 0) {
			for (KdsInfo kdsInfo : kdsInfoList) {
				List<KdsSingleTable> kdsSingleTabless = new ArrayList<>();
				for (KdsSingleTable kdsSingleTable : kdsSingleTables) {
					if (kdsSingleTable.getTerminalnumber().equals(kdsInfo.getDeviceno())) {
						kdsSingleTabless.add(kdsSingleTable);
					}
				}
				kdsInfo.setKdsSingleTables(kdsSingleTabless);
			}
		}
		if (kdsInfoList.size() > 0) {
			for (KdsInfo kdsInfo : kdsInfoList) {
				sayToKds(JSON.toJSONString(kdsInfo.getKdsSingleTables()), kdsInfo.getStationno(), kdsInfo.getDeviceno(),
						SingleTable, kdsInfo.getKdsnopare(), kdsInfo.getKdsspare(), kdsInfo.getKdsname(),
						kdsInfo.getParekdsname());
			}
		}
	}

	@Override
	public void sayToKdsForChangedishes(Billlist finalBilllist, Table table, List<Billdetailedlist> billdetailedlists) {
		// Follows the same grouping as ordering, but each payload only flags the line's new wait
		// state under "GQC".
		List<KdsTerminalnumbers> kdsTerminalnumberss = getTerminalnumber(table.getTableno(), billdetailedlists, 0);
		List<KdsChangedishes> kdsChangedishess = new ArrayList<>();
		List<KdsInfo> kdsInfoList = new ArrayList<>();
		for (KdsTerminalnumbers kdsTerminalnumbers : kdsTerminalnumberss) {
			if (Objects.equals(kdsTerminalnumbers.getBlid(), table.getBlid())) {
				List<KdsInfo> kdsInfos = kdsTerminalnumbers.getKdsInfoList();
				Dishes dishes = dishesDao.get(kdsTerminalnumbers.getDishesid());
				if (kdsInfos != null && kdsInfos.size() > 0 && dishes != null) {
					for (KdsInfo kdsInfo : kdsInfos) {
						if (!kdsInfoList.contains(kdsInfo)) {
							kdsInfoList.add(kdsInfo);
						}
						KdsChangedishes kdsChangedishes = new KdsChangedishes();
						kdsChangedishes.setTypecode("GQC");
						kdsChangedishes.setDishesnumber(String.valueOf(kdsTerminalnumbers.getDetailid()));
						kdsChangedishes.setTerminalnumber(kdsInfo.getDeviceno());
						List<Billdetailedlist> billdetailedlist = billdetailedlists.stream()
								.filter(i -> Objects.equals(i.getBilldetailedid(), kdsTerminalnumbers.getDetailid()))
								.collect(Collectors.toList());
						if (billdetailedlist.size() > 0) {
							// A detailstatus of 1 maps to waitstaus 4, and any other value maps to
							// 3. With no matching input line, waitstaus stays unset.
							if (billdetailedlist.get(0).getDetailstatus() == 1) {
								kdsChangedishes.setWaitstaus(4);
							} else {
								kdsChangedishes.setWaitstaus(3);
							}
						}
						kdsChangedishess.add(kdsChangedishes);
					}
				}
			}
		}
		// Each device's KdsInfo receives the "GQC" payloads whose terminalnumber matches its
		// deviceno.
		if (kdsChangedishess.size() > 0 && kdsInfoList.size() > 0) {
			for (KdsInfo kdsInfo : kdsInfoList) {
				List<KdsChangedishes> kdsChangedishesList = new ArrayList<>();
				for (KdsChangedishes kdsChangedishes : kdsChangedishess) {
					if (kdsChangedishes.getTerminalnumber().equals(kdsInfo.getDeviceno())) {
						kdsChangedishesList.add(kdsChangedishes);
					}
				}
				kdsInfo.setKdsChangedishesList(kdsChangedishesList);
			}
		}
		// One row per distinct device, of type ChangeDishes, holding that device's JSON array.
		if (kdsInfoList.size() > 0) {
			for (KdsInfo kdsInfo : kdsInfoList) {
				sayToKds(JSON.toJSONString(kdsInfo.getKdsChangedishesList()), kdsInfo.getStationno(),
						kdsInfo.getDeviceno(), ChangeDishes, kdsInfo.getKdsnopare(), kdsInfo.getKdsspare(),
						kdsInfo.getKdsname(), kdsInfo.getParekdsname());
			}
		}
	}

	@Override
	public void sayToKdsForChangeTable(Billlist billlist, Table table, Table sourcetable) {
		// When both tables share a blid, their devices are the same, so only the target table's
		// devices are looked up and each gets one "YT" message. Otherwise the devices of both
		// tables are merged.
		if (Objects.equals(table.getBlid(), sourcetable.getBlid())) {
			List<KdsTerminalnumbers> kdsTerminalnumberss = getTerminalnumber(table.getTableno(), null, 0);
			if (kdsTerminalnumberss != null && kdsTerminalnumberss.size() > 0) {
				for (KdsTerminalnumbers kdsTerminalnumbers : kdsTerminalnumberss) {
					if (Objects.equals(kdsTerminalnumbers.getBlid(), table.getBlid())) {
						List<KdsInfo> kdsInfos = kdsTerminalnumbers.getKdsInfoList();
						if (kdsInfos != null && kdsInfos.size() > 0) {
							for (KdsInfo kdsInfo : kdsInfos) {
								KdsShiftTable kdsShiftTable = new KdsShiftTable();
								kdsShiftTable.setTypecode("YT");
								kdsShiftTable.setTerminalnumber(kdsInfo.getDeviceno());
								kdsShiftTable.setBillno(String.valueOf(billlist.getBillid()));
								if (sourcetable.getTablename() != null && !sourcetable.getTablename().equals("")) {
									kdsShiftTable.setOldtablename(sourcetable.getTablename());
								} else {
									kdsShiftTable.setOldtablename(sourcetable.getTableno() + "桌");
								}
								if (table.getTablename() != null && !table.getTablename().equals("")) {
									kdsShiftTable.setTablename(table.getTablename());
								} else {
									kdsShiftTable.setTablename(table.getTableno() + "桌");
								}
								sayToKds(JSON.toJSONString(kdsShiftTable), kdsInfo.getStationno(),
										kdsInfo.getDeviceno(), ShiftTable, kdsInfo.getKdsnopare(), kdsInfo.getKdsspare(),
										kdsInfo.getKdsname(), kdsInfo.getParekdsname());
							}
						}

					}

				}
			}
		} else {
			// 生成所有的kds信息集合
			List<KdsTerminalnumbers> kdsTerminalnumberss = getTerminalnumber(table.getTableno(), null, 0);
			// Both lookups use the null-list mode, which yields at most one entry, so reading
			// get(0) covers every device for each table.
			List<KdsTerminalnumbers> kdsTerminalnumbernew = getTerminalnumber(sourcetable.getTableno(), null, 0);
			List<KdsInfo> kdsInfoList = new ArrayList<>();
			// Target-table devices are added first, then source-table devices that are not already
			// present under KdsInfo.equals.
			if (kdsTerminalnumberss != null && kdsTerminalnumberss.size() > 0
					&& kdsTerminalnumberss.get(0).getKdsInfoList() != null
					&& kdsTerminalnumberss.get(0).getKdsInfoList().size() > 0) {
				for (KdsInfo kdsInfo : kdsTerminalnumberss.get(0).getKdsInfoList()) {
					if (!kdsInfoList.contains(kdsInfo)) {
						kdsInfoList.add(kdsInfo);
					}
				}
			}
			if (kdsTerminalnumbernew != null && kdsTerminalnumbernew.size() > 0
					&& kdsTerminalnumbernew.get(0).getKdsInfoList() != null
					&& kdsTerminalnumbernew.get(0).getKdsInfoList().size() > 0) {
				for (KdsInfo kdsInfo : kdsTerminalnumbernew.get(0).getKdsInfoList()) {
					if (!kdsInfoList.contains(kdsInfo)) {
						kdsInfoList.add(kdsInfo);
					}
				}
			}
			// Each device from either side gets one "YT" message with the old and new table names.
			// Blank names fall back to the table number with the suffix.
			if (kdsInfoList.size() > 0) {
				for (KdsInfo kdsInfo : kdsInfoList) {
					KdsShiftTable kdsShiftTable = new KdsShiftTable();
					kdsShiftTable.setTypecode("YT");
					kdsShiftTable.setTerminalnumber(kdsInfo.getDeviceno());
					kdsShiftTable.setBillno(String.valueOf(billlist.getBillid()));
					if (sourcetable.getTablename() != null && !sourcetable.getTablename().equals("")) {
						kdsShiftTable.setOldtablename(sourcetable.getTablename());
					} else {
						kdsShiftTable.setOldtablename(sourcetable.getTableno() + "桌");
					}
					if (table.getTablename() != null && !table.getTablename().equals("")) {
						kdsShiftTable.setTablename(table.getTablename());
					} else {
						kdsShiftTable.setTablename(table.getTableno() + "桌");
					}
					sayToKds(JSON.toJSONString(kdsShiftTable), kdsInfo.getStationno(), kdsInfo.getDeviceno(), ShiftTable,
							kdsInfo.getKdsnopare(), kdsInfo.getKdsspare(), kdsInfo.getKdsname(), kdsInfo.getParekdsname());
				}
			}
		}

	}

}
