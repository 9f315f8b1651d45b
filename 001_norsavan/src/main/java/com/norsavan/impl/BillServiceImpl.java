/*
 * Handles store bill work: plain bill reads and writes pass straight to BillDao, while the larger
 * methods build results as maps with a code, a msg map and sometimes a list or date. drawBill
 * marks a bill as invoiced and then queues printer tasks through setPrinterInfo. getBillAccount
 * and getBillByShift build a shift summary and per-table checklists from bill, detail, member and
 * payment rows. uploadToClouds posts the day's store totals to a cloud endpoint and records the
 * uploaded date in Merchantsorgstatus, so a second upload for the same date is refused. The
 * summary, checklist and upload methods take their business date from carryOverDateService, and
 * display names are translated through languageDicService.
 */
package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.BillDataBean;
import com.norsavan.bean.ChecklistBean;
import com.norsavan.bean.CounterBill;
import com.norsavan.bean.DrawBillReq;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.OrderDishesSummaryBean;
import com.norsavan.common.DataPager;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.dao.BillChainValidateDao;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillrecoverlogDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.ConfigureDao;
import com.norsavan.dao.CounterCheckoutDao;
import com.norsavan.dao.EinvoiceDao;
import com.norsavan.dao.MerchantsorgstatusDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.YiDingDao;
import com.norsavan.model.Bill;
import com.norsavan.model.BillAccountInfo;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billorder;
import com.norsavan.model.Billpay;
import com.norsavan.model.Merchantsorgstatus;
import com.norsavan.model.OmpOrder;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BillService;
import com.norsavan.service.BillToPropertyService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.InvoiceService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.ParametersettingService;
import com.norsavan.service.SaulPayService;
import com.norsavan.service.YiDingService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BillServiceImpl implements BillService {
	private static final Logger logger = LoggerFactory.getLogger(BillServiceImpl.class);
	/**
	 * Shared date and date-time patterns. getBillByShift and uploadToClouds declare local formats
	 * named sdf, which hide the static sdf inside those methods.
	 */
	public static final SimpleDateFormat sdfnow = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Autowired
	private CounterCheckoutDao counterCheckoutDao;

	@Autowired
	private ReportcategoryDao reportcategoryDao;

	@Autowired
	private ConfigureDao configureDao;

	@Autowired
	private BillDao billDao;

	@Autowired
	private UserinfoDao userinfoDao;

	@Autowired
	private BilltableusingDao billtableusingDao;

	@Autowired
	private TableDao tableDao;

	@Autowired
	private BilllistDao billlistDao;

	@Autowired
	private BilldetailedlistDao billdetailedlistDao;

	@Autowired
	private BillpayDao billpayDao;

	@Autowired
	private BilldetailedDao billdetailedDao;

	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;

	@Autowired
	private PrinterdeviceDao printerdeviceDao;

	@Autowired
	private PrinterinfoDao printerinfoDao;

	@Autowired
	private OrganizationsDao organizationsDao;

	@Autowired
	private BillrecoverlogDao billrecoverlogDao;

	@Autowired
	private ParametersettingDao parametersettingDao;

	@Autowired
	private MerchantsorgstatusDao merchantsorgstatusDao;

	@Resource(name = "saulPayServiceImpl")
	private SaulPayService saulPayService;

	@Autowired
	private EinvoiceDao einvoiceDao;

	@Autowired
	private PaymentDao paymentDao;

	@Autowired
	private BillChainValidateDao billChainValidateDao;

	@Autowired
	private BilldetailedMemberDao billdetailedMemberDao;

	@Resource(name = "billPriceServiceImpl")
	private BillPriceService billPriceService;

	@Resource(name = "billToPropertyServiceImpl")
	private BillToPropertyService billToPropertyService;

	@Autowired
	private ParametersettingService parametersettingService;

	@Autowired
	private CacheService cacheService;

	@Autowired
	private YiDingService yiDingService;

	@Autowired
	private YiDingDao yiDingDao;

	@Autowired
	private InvoiceService invoiceService;

	@Autowired
	private LanguageDicService languageDicService;
	
	/**
	 * Supplies business date strings. getBillAccount and uploadToClouds call getDate(1) and
	 * getDate(3) is used by getBillByShift; the meaning of each argument lies in that service.
	 */
	@Autowired
	private CarryOverDateService carryOverDateService;

	public Bill get(String billid) {
		return this.billDao.get(billid);
	}

	public List<Bill> getByBillorderid(int billorderid) {
		return this.billDao.getByBillorderid(billorderid);
	}

	public List<Billorder> getBillorderByBillorderid(int billorderid) {
		return this.billDao.getBillorderByBillorderid(billorderid);
	}

	public List<Bill> getAll() {
		return this.billDao.getAll();
	}

	public int insert(Bill bill) {
		return this.billDao.insert(bill);
	}

	public int insertSelective(Bill bill) {
		return this.billDao.insertSelective(bill);
	}

	public int update(Bill bill) {
		return this.billDao.update(bill);
	}

	public int updateSelective(Bill bill) {
		return this.billDao.updateSelective(bill);
	}

	/**
	 * Runs in a new transaction of its own, suspending any caller transaction. The paging window
	 * from pager is written into the caller's conditions map, so the count query and the page
	 * query see the same filters and the caller's map keeps rowStart and pageSize afterwards.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Bill> searchPage(Map<String, Object> conditions, DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		// The total is stored in pager before the page is read, so the caller reads both the page
		// and the total row count from objects it already holds.
		int rowCount = this.billDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Bill> list = this.billDao.searchPage(conditions);
		return list;
	}

	/**
	 * Looks up the bill and then the operator by epno, returning code 1901 or 0001 with a message
	 * key as soon as either is missing. Otherwise it sets invoiceflag to 1, the invoice text and
	 * the operator's epid as invoiceuserid, saves the bill, and queues the printer tasks.
	 */
	public Map<String, Object> drawBill(DrawBillReq drawBillReq) {

		Map<String, Object> ResultBeanMap = new HashMap<String, Object>();
		Bill bill = new Bill();
		bill = this.billDao.get(drawBillReq.getBillid());
		if (bill == null) {
			ResultBeanMap.put("code", "1901");
			// Messages in this class are maps holding one entry: the message key mapped to null.
			// Callers read the key, not the value.
			ResultBeanMap.put("msg", new HashedMap() {
				{
					put("Billdoesnotexist", null);
				}
			});
			return ResultBeanMap;
		}
		Userinfo userinfo = new Userinfo();
		userinfo = userinfoDao.getByEpno(drawBillReq.getEpno());
		if (userinfo == null) {
			ResultBeanMap.put("code", "0001");
			ResultBeanMap.put("msg", new HashedMap() {
				{
					put("Operatordoesnotexist", null);
				}
			});
			return ResultBeanMap;
		}

		bill.setInvoiceflag(1);
		bill.setInvoice(drawBillReq.getInvoice());
		bill.setInvoiceuserid(userinfo.getEpid());
		// The whole Bill read above is written back with only the three invoice fields changed,
		// and this happens before any printing is attempted.
		this.billDao.update(bill);

		// A JSON failure while building a print task is only printed. The bill stays updated and
		// the method still reports code 0.
		try {
			setPrinterInfo(bill, drawBillReq.getComputerip());
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

		ResultBeanMap.put("code", "0");
		ResultBeanMap.put("msg", new HashedMap() {
			{
				put("Successfuloperation!", null);
			}
		});
		return ResultBeanMap;
	}

	/**
	 * Queues one print task for each printer device that is bound to the pair pitguid 1 and
	 * pibguid 6 and sits at computerip. Devices not found at that address are skipped. Each task
	 * gets a new taskgroup UUID, status 0, empty dish data and a JSON head built from the bill,
	 * its table, the ordering and paying users and the organization. The table and both users are
	 * read without null checks once a device matches. The method returns null in every case.
	 */
	public String setPrinterInfo(Bill bill, String computerip) throws JsonProcessingException {
		Table table = tableDao.get(bill.getTableid());
		Organizations organizations = cacheService.getOrganizations();
		Printerinfo printerinfo = new Printerinfo();
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String, Object> map = new HashMap<>();
		map.put("pitguid", 1);
		map.put("pibguid", 6);

		Userinfo useUser = userinfoDao.get(bill.getUseepid());
		Userinfo payUser = userinfoDao.get(bill.getPayuserid());
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Each row pairs a device with the print type and bill type settings: cut type, copy count
		// and the alias names used as task and page titles.
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
		for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
			// printerinfo
			Printerdevice printerdevice = new Printerdevice();
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
			if (printerdevice == null) {
				continue;
			}
			printerinfo.setPdguid(printerdevice.getPdguid());
			// A null or empty bypdid is replaced by a fixed GUID constant, so the column is never
			// empty.
			printerinfo.setBypdguid((printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("")) ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
			printerinfo.setPibguid(printerdevicetypebill.getPibguid());
			printerinfo.setPitguid(printerdevicetypebill.getPitguid());
			printerinfo.setTaskgroup(UUID.randomUUID().toString());
			// The sender field carries the device's computer IP, not a GUID.
			printerinfo.setSenderguid(printerdevice.getComputerip());
			printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
			printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
			printerinfo.setInfogroupname("");
			printerinfo.setStatus(0);
			printerinfo.setCreatedate(new Date());

			HeadData headData = new HeadData();
			headData.setGuid("");
			headData.setBlname("");
			// A member count of 0 prints as an empty field instead of "0".
			headData.setMember(bill.getMember() == 0 ? "" : String.valueOf(bill.getMember()));
			headData.setTableno(table.getTableno());
			headData.setTablename(table.getTablename());
			// The head shows the time the task is queued, not the bill's own times.
			headData.setTime(sp.format(new Date()));
			headData.setEpno("");
			headData.setEpname("");
			headData.setTaskname(printerdevicetypebill.getPitaliasname());
			headData.setPostagename(printerdevicetypebill.getPibaliasname());
			headData.setTargettableno("");
			headData.setTargettablename("");
			headData.setBillno(bill.getBillno());
			headData.setUseepno(useUser.getEpno());
			headData.setUseepname(useUser.getEpname());
			headData.setMoneyepno(payUser.getEpno());
			headData.setMoneyepname(payUser.getEpname());
			headData.setOtherconsume("");
			headData.setPreferential("");
			headData.setPayinfo("");
			// countnum takes the bill's printedlines value unchanged.
			headData.setCountnum(bill.getPrintedlines());
			headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
			headData.setHoteltel(organizations.getOgntel() == null ? "" : organizations.getOgntel());
			headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
			headData.setCloseshiftinfo("");
			headData.setPicdata(1);

			// Jackson serialises headData's bean properties into the JSON string stored on the
			// task; a serialisation failure is thrown to the caller.
			ObjectMapper mapper = new ObjectMapper();
			String headDataStr = mapper.writeValueAsString(headData);
			printerinfo.setHeaddata(headDataStr);
			printerinfo.setDishesdata("");
			printerinfoDao.insert(printerinfo);
		}
		return null;
	}

	/**
	 * 交接班营业汇总统计
	 */
	public Map<String, Object> getBillAccount(String paydate) {
		Map<String, Object> ResultBeanMap = new HashMap<String, Object>();
		List<BillAccountInfo> resultList = new ArrayList<BillAccountInfo>();
		// The paydate argument is replaced by the business date from carryOverDateService, so
		// every query below uses that date whatever the caller passed.
		paydate = carryOverDateService.getDate(1);

		Bill paidInfo = new Bill();
		// Paid bills supply their member and table counts here, and still-open bill lists supply
		// theirs. Both rows are read directly, so each DAO must return an object even on a day
		// with no bills.
		paidInfo = this.billDao.getPaidInfo(paydate);
		Billlist unpaidInfo = new Billlist();
		unpaidInfo = this.billlistDao.getUnpaidInfo(paydate);

		Map<String, Object> pmap = new HashMap<String, Object>();
		pmap.put("searchType", 2);
		pmap.put("paydate", paydate);
		// Three separate sums: the paid amount from bill lists, the income actually taken from
		// bill payments, and the open amount from detail lines. Any of them may be null on an
		// empty day.
		Double paidamount = this.billlistDao.getRealAmount(paydate);
		Double realAmount = this.billpayDao.getRealAmount(paydate);
		Double unpaidamount = this.billlistDao.getUnpaidAmountByDetailedlist(paydate);
		
		BillAccountInfo billAccountInfo = new BillAccountInfo();
		// Members and tables add paid and open counts; paidtables keeps only the paid count.
		// Example: 5 paid tables and 2 open tables give tables 7 and paidtables 5.
		billAccountInfo.setMember(paidInfo.getMember() + unpaidInfo.getMember());
		billAccountInfo.setTables(paidInfo.getTables() + unpaidInfo.getTables());
		billAccountInfo.setPaidtables(paidInfo.getTables());
		// A null sum counts as 0. Example: paid 300.0 and open 120.5 give amount 420.5; paid 300.0
		// with a null open sum gives 300.0. realincome comes from payments alone and is not added
		// to amount.
		billAccountInfo.setAmount((paidamount != null ? paidamount : 0D) + (unpaidamount != null ? unpaidamount : 0D));
		billAccountInfo.setPaidamount((paidamount != null ? paidamount : 0D));
		billAccountInfo.setUnpaidamount((unpaidamount != null ? unpaidamount : 0D));
		billAccountInfo.setRealincome(realAmount != null ? realAmount : 0D);
		resultList.add(billAccountInfo);
		ResultBeanMap.put("list", resultList);
		ResultBeanMap.put("code", "0");

		ResultBeanMap.put("msg", new HashedMap() {
			{
				put("Successfuloperation!", null);
			}
		});
		return ResultBeanMap;
	}

	public String getMaxPaytime() {
		return this.billDao.getMaxPaytime();
	}

	@Override
	public Map<String, Object> getBillByShift(Map<String, Object> reqMap) throws ParseException {
		// epno and payshift are required. payshift is cast straight to int, so it must arrive as
		// an Integer, not a String.
		String epno = reqMap.get("epno").toString();
		int payshift = (int) reqMap.get("payshift");
		String tableno = reqMap.get("tableno") != null ? reqMap.get("tableno").toString() : "";
		String billno = reqMap.get("billno") != null ? reqMap.get("billno").toString() : null;
		// dningtype defaults to 0 and chineseOrFastfood defaults to 1. Both are parsed from their
		// string form, so 2 and "2" are read the same way.
		int dningtype = (reqMap.get("dningtype") != null ? Integer.parseInt(reqMap.get("dningtype").toString()) : 0);
		int chineseOrFastfood = (reqMap.get("chineseOrFastfood") == null ? 1 : Integer.parseInt(reqMap.get("chineseOrFastfood").toString()));// 核对页面是否是中餐核对

		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<ChecklistBean> resultList = new ArrayList<ChecklistBean>();
		List<Integer> tableidList = new ArrayList<Integer>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Userinfo userinfo = new Userinfo();
		userinfo = userinfoDao.getByEpno(epno);
		if (userinfo == null) {
			resultMap.put("code", "0001");
			resultMap.put("msg", new HashedMap() {
				{
					put("Operatordoesnotexist", null);
				}
			});
			return resultMap;
		}
		Map<String, Object> getMap = new HashMap<>();
		getMap.put("payuserid", userinfo.getEpid());
		getMap.put("payshift", payshift);
		getMap.put("paydate", carryOverDateService.getDate(3));
		getMap.put("billno", billno);
		// When tableno is given, the Table it names must exist, because its id is read without a
		// check. Without a tableno the filter value is an empty string.
		if (tableno != null && !tableno.equals("")) {
			Table table = tableDao.getByTableno(tableno);
			getMap.put("tableid", table.getTableid());
		} else {
			getMap.put("tableid", "");
		}
		getMap.put("dningtype", dningtype);
		// getMap is shared: the loop below overwrites tableid with each table id in turn, so
		// getByShift reuses every other filter from this query.
		tableidList = this.billDao.getTableidByShift(getMap);
		for (Integer integer : tableidList) {

			Table table = new Table();
			ChecklistBean checklistBean = new ChecklistBean();
			table = tableDao.get(integer);
			// Tables with a status other than 0 are skipped. In the Chinese-dining check
			// (chineseOrFastfood 1), the table numbered 0000 is skipped as well.
			if ((chineseOrFastfood == 1 && "0000".equals(table.getTableno())) || table.getStatus() != 0) {
				continue;
			}
			List<CounterBill> bills = new ArrayList<CounterBill>();
			getMap.put("tableid", integer);
			bills = this.billDao.getByShift(getMap);

			checklistBean.setTablename(languageDicService.baseDataTranslate("table", table.getTableid(), table.getTablename()));
			checklistBean.setTableno(table.getTableno());
			checklistBean.setBlid(table.getBlid());
			
			if (bills != null && bills.size() > 0) {

				for (CounterBill cb : bills) {
					List<Billdetailedlist> billdetailedlists = new ArrayList<>();
					List<Billdetailedlist> billdetailedlists1 = new ArrayList<>();
					List<Billdetailedlist> billdetailedlists2 = new ArrayList<>();
					List<Billdetailedlist> billdetailedlists3 = new ArrayList<>();
					// Ordinary dishes go straight into the result list. Package-related rows are
					// loaded separately and rebuilt below before they are appended.
					billdetailedlists
							.addAll(billdetailedlistDao.getDishesByBillidForCheckOutFromBill(cb.getBillid(), 0));

					billdetailedlists1
							.addAll(billdetailedlistDao.getPackDishesByBillidForCheckOutFromBill(cb.getBillid(), 0));

					List<String> billidList = new ArrayList<>();
					billidList.add(cb.getBillid());
					// Member rows for this bill feed the per-member lines of set-meal sub-dishes.
					List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao
							.getBilldetailedMemberByBill(billidList);

					// 把主菜和套餐子菜分开
					List<Billdetailedlist> billdetailedlist1 = billdetailedlists1.stream()
							.filter(i -> i.getMealmark() != 1).collect(Collectors.toList());
					// Rows with mealmark 1 are not kept as they are. They only reappear as the
					// per-member copies built below, which are added to billdetailedlist1.
					List<Billdetailedlist> billdetailedlist2 = billdetailedlists1.stream()
							.filter(i -> i.getMealmark() == 1).collect(Collectors.toList());
					// 套餐子菜
					if (billdetailedMemberList != null && billdetailedMemberList.size() > 0
							&& billdetailedlist2 != null) {
						for (Billdetailedlist billdetailedlist : billdetailedlist2) {
							// 将套餐子菜中的人数项遍历出来，List<Billdetailedlist> billdetailedlist1 接收套餐主菜、套餐子菜、套餐子菜中的人数项、非套餐菜品
							List<BilldetailedMember> billdetailedMemberList1 = billdetailedMemberList.stream()
									.filter(i -> Objects.equals(i.getBilldetailedid(), billdetailedlist.getBilldetailedid())
											&& i.getPayflag() == 0 && i.getIsback() == 0)
									.collect(Collectors.toList());
							if (billdetailedMemberList1 != null) {
								for (BilldetailedMember billdetailedMember : billdetailedMemberList1) {
									Billdetailedlist billdetailedlist11 = new Billdetailedlist();

									BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null),
											Date.class);
									try {
										// Spring's copyProperties copies readable properties from
										// the sub-dish into the new line. Any exception is
										// swallowed, which leaves the line partly filled.
										BeanUtils.copyProperties(billdetailedlist, billdetailedlist11);
									} catch (Exception e) {
									}
									try {
										// sendtime is taken from the member's ctime in the local
										// date-time pattern. If parsing fails, the trace is
										// printed and the copied sendtime stays.
										billdetailedlist11.setSendtime(sdf.parse(billdetailedMember.getCtime()));
									} catch (ParseException e) {
										e.printStackTrace();
									}

									// The member name goes in front of the dish name, joined by a
									// dash: member M and dish D give "M-D".
									billdetailedlist11.setDishesname(
											billdetailedMember.getMembername() + "-" + billdetailedlist11.getDishesname());
									// Count, prices, discount and member price come from the
									// member row, so each line shows that member's share and not
									// the whole sub-dish.
									billdetailedlist11.setCount((double) billdetailedMember.getMembernum());
									billdetailedlist11.setPricea(billdetailedMember.getPricea());
									billdetailedlist11.setPrice(billdetailedMember.getPrice());
									billdetailedlist11.setDiscount(billdetailedMember.getDiscount());
									billdetailedlist11.setMemberprice(billdetailedMember.getMemberprice());
									// A free line takes the give reason as its remark and the free
									// time as its sendtime. It also takes the member row's epid as
									// the ordering operator when that user exists.
									if (billdetailedMember.getFreeflag() == 1 && billdetailedMember.getIsback() == 0) {
										billdetailedlist11.setRemark(billdetailedMember.getGivereason());
										// 把账单明细中的赠送人员id插入到 点菜人员id中
										billdetailedlist11.setSendtime(billdetailedMember.getFreetime());

										Userinfo orderUser = userinfoDao.get(billdetailedMember.getEpid());
										if (orderUser != null) {
											billdetailedlist11.setUseepid(orderUser.getEpid());
											billdetailedlist11.setUseepname(orderUser.getEpname());
										}
									}
									if (billdetailedMember.getIsback() == 1) {
										billdetailedlist11.setRemark(billdetailedMember.getReason());
										billdetailedlist11.setSendtime(sdf.parse(billdetailedMember.getCtime()));

										Userinfo backGrantUser = userinfoDao.get(billdetailedMember.getGrantepid());
										if (backGrantUser != null) {
											billdetailedlist11.setUseepid(backGrantUser.getEpid());
											billdetailedlist11.setUseepname(backGrantUser.getEpname());
										} else {
											Userinfo backUser = userinfoDao.get(billdetailedMember.getEpid());
											if (backUser != null) {
												billdetailedlist11.setUseepid(backUser.getEpid());
												billdetailedlist11.setUseepname(backUser.getEpname());
											}

										}
									}

									// freeflag is 1 only for a free row that is not returned.
									// Returned rows carry isback as their backflag.
									billdetailedlist11.setFreeflag(
											billdetailedMember.getFreeflag() == 1 && billdetailedMember.getIsback() == 0 ? 1
													: 0);
									billdetailedlist11.setBackflag(billdetailedMember.getIsback());
									billdetailedlist11.setDandiscountflag(billdetailedMember.getDandiscountflag());
									billdetailedlist11.setFullcutflag(billdetailedMember.getFullcutflag());
									billdetailedlist11.setFullcutprice(billdetailedMember.getFullcutprice());
									// Chooses which special-offer flag is shown. If specialoffer
									// is 0 the member value is used; if memberspecialoffer is 0
									// the plain value is used, so both 0 gives 0. If both are
									// non-zero, neither assignment runs and the value copied from
									// the sub-dish stays.
									if (billdetailedMember.getSpecialoffer() == 0) {
										billdetailedlist11.setSpecialOffer(billdetailedMember.getMemberspecialoffer());
									}
									if (billdetailedMember.getMemberspecialoffer() == 0) {
										billdetailedlist11.setSpecialOffer(billdetailedMember.getSpecialoffer());
									}
									billdetailedlist1.add(billdetailedlist11);
								}

							}

						}
					}

					// Every row gets the requested tableno as sourcetableno, an empty string when
					// none was given. Rows with packageflag 1 are gathered as parents, and an
					// empty waiter name is filled from useepname.
					for (Billdetailedlist billdetailedlist : billdetailedlist1) {
						billdetailedlist.setSourcetableno(tableno);
						if (billdetailedlist.getPackageflag() == 1) {

							if (billdetailedlist.getCount() < 0 && ("").equals(billdetailedlist.getWaiterepname())) {
								billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
							}
							if (("").equals(billdetailedlist.getWaiterepname())) {
								billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
							}
							billdetailedlists2.add(billdetailedlist);
						}
					}

					// 套餐子菜--套餐主菜/子菜总退上来的数据处理
					if (billdetailedlists2 == null || billdetailedlists2.size() == 0) {
						// When no row has packageflag 1, all package rows and member lines are
						// appended in their current order.
						billdetailedlists.addAll(billdetailedlist1);
					} else {
						// Otherwise each parent is followed by the rows whose packageitemid equals
						// its billdetailedid. Rows under no parent are therefore left out of the
						// result.
						for (Billdetailedlist model : billdetailedlists2) {
							billdetailedlists3.add(model);
							// 如果已经有添加了 套餐子菜 则不再添加了
							if (billdetailedlists3.stream()
									.filter(i -> Objects.equals(i.getBilldetailedid(), model.getBilldetailedid()) && i.getMealmark() == 1
											&& model.getMealmark() == 1)
									.count() > 1) {
								continue;
							}
							for (Billdetailedlist billdetailedlist : billdetailedlist1) {
								if (Objects.equals(billdetailedlist.getPackageitemid(), model.getBilldetailedid())) {
									if (("").equals(billdetailedlist.getWaiterepname())) {
										billdetailedlist.setWaiterepname(model.getWaiterepname());
									}
									billdetailedlists3.add(billdetailedlist);
								}
							}
						}
						// 追加 套餐子菜及 数据量
						billdetailedlists.addAll(billdetailedlists3);
					}

					// 按 mealmark 升序排序
					Collections.sort(billdetailedlists, new Comparator<Billdetailedlist>() {
						@Override
						public int compare(Billdetailedlist o1, Billdetailedlist o2) {
							// Collections.sort is stable, so rows with equal mealmark keep the
							// parent-then-children order built above. Example: mealmarks 2, 0, 1
							// come out as 0, 1, 2.
							return o1.getMealmark() - o2.getMealmark();
						}
					});
					List<OrderDishesSummaryBean> odsblist = new ArrayList<OrderDishesSummaryBean>();

					for (Billdetailedlist bdl : billdetailedlists) {
						// The names are translated in place on the detail row before the display
						// name is composed, so the composed name uses the translated parts.
						bdl.setDishesname(languageDicService.baseDataTranslate("dishes", bdl.getDishesid(), bdl.getDishesname()));
						bdl.setDnname(languageDicService.baseDataTranslate("dictionary", bdl.getDnid(), bdl.getDnname()));
						bdl.setPracticename(languageDicService.baseDataTranslate("practice", bdl.getPracticeid(), bdl.getPracticename()));
						
						OrderDishesSummaryBean odsb = new OrderDishesSummaryBean();
						odsb.setBilldetailedid(bdl.getBilldetailedid());
						odsb.setMenuid(bdl.getMenuid());
						odsb.setDishesid(bdl.getDishesid());
						// Package children get the practice in parentheses and the dictionary name
						// after a slash when their flags are 1. Dish D with practice P and
						// dictionary S gives "D(P)/S", and then "|-D(P)/S" unless mealmark is 2.
						if (bdl.getPackageitemid() != 0) {
							if (bdl.getIsmorepractice() == 1 && bdl.getIsmoredictionary() == 1) {
								odsb.setDishesname(bdl.getDishesname() + "(" + bdl.getPracticename() + ")" + "/" + bdl.getDnname());
							} else if (bdl.getIsmorepractice() == 1 && bdl.getIsmoredictionary() == 0) {
								odsb.setDishesname(bdl.getDishesname() + "(" + bdl.getPracticename() + ")");
							} else if (bdl.getIsmorepractice() == 0 && bdl.getIsmoredictionary() == 1) {
								odsb.setDishesname(bdl.getDishesname() + "/" + bdl.getDnname());
							} else {
								odsb.setDishesname(bdl.getDishesname());
							}
							if (bdl.getMealmark() != 2) {
								odsb.setDishesname("|-" + odsb.getDishesname());
							}
						} else {
							// Top-level rows get those suffixes only when they are plain dishes,
							// meaning packageflag 0. The discount, free and special labels are
							// then added in that order, each in front of the name, so a free
							// special dish reads special label, free label, then the name.
							if (bdl.getPackageflag() == 0 && bdl.getPackageitemid() == 0) {
								if (bdl.getIsmorepractice() == 1 && bdl.getIsmoredictionary() == 1) {
									odsb.setDishesname(
											bdl.getDishesname() + "(" + bdl.getPracticename() + ")" + "/" + bdl.getDnname());
								} else if (bdl.getIsmorepractice() == 1 && bdl.getIsmoredictionary() == 0) {
									odsb.setDishesname(bdl.getDishesname() + "(" + bdl.getPracticename() + ")");
								} else if (bdl.getIsmorepractice() == 0 && bdl.getIsmoredictionary() == 1) {
									odsb.setDishesname(bdl.getDishesname() + "/" + bdl.getDnname());
								} else {
									odsb.setDishesname(bdl.getDishesname());
								}
							} else {
								odsb.setDishesname(bdl.getDishesname());
							}
							if (bdl.getDandiscountflag() == 1) {
								odsb.setDishesname("(" + languageDicService.getMessageSourceName("DiscountSimplicity", "折") + ")" + odsb.getDishesname());
							}
							if (bdl.getFreeflag() == 1) {
								odsb.setDishesname("(" + languageDicService.getMessageSourceName("Free", "赠") + ")" + odsb.getDishesname());
							}

							if (bdl.getSpecialOffer() == 1) {
								odsb.setDishesname("(" + languageDicService.getMessageSourceName("Special", "特") + ")" + odsb.getDishesname());
							}
						}

						// Extra-charge and practice amounts are copied only for rows whose
						// mealmark is not 2, so those rows keep the bean's default values.
						if (bdl.getMealmark() != 2) {
							odsb.setRpjiajiaamount(bdl.getRpjiajiaamount());
							odsb.setPracticeamount(bdl.getPracticeamount());
						}

						odsb.setDishesno(bdl.getDishesno());
						odsb.setDnid(bdl.getDnid());
						odsb.setDnname(bdl.getDnname());
						odsb.setPracticeid(bdl.getPracticeid());
						odsb.setPracticename(bdl.getPracticename());
						odsb.setPracticetype(bdl.getPracticetype());

						odsb.setPrice(bdl.getPrice());
						odsb.setPricea(bdl.getPricea());
						odsb.setPackdetailprice(bdl.getPackdetailprice());
						odsb.setCount(bdl.getCount());
						odsb.setIsnoweighing(bdl.getIsnoweighing());
						odsb.setCzcount(bdl.getCzcount());
						odsb.setSendtime(bdl.getSendtime());
						odsb.setUseepname(bdl.getUseepname());
						odsb.setRemark((bdl.getRemark() == null) ? "" : bdl.getRemark());
						odsb.setSpecialOffer(bdl.getSpecialOffer());
						odsb.setFreeflag(bdl.getFreeflag());
						odsb.setDandiscountflag(bdl.getDandiscountflag());
						odsb.setPackageflag(bdl.getPackageflag());
						odsb.setPackageitemid(bdl.getPackageitemid());
						odsb.setPackagezfflag(bdl.getPackagezfflag());
						odsb.setIsCheckout(bdl.getIsCheckout());

						// Every line built here is marked as an already ordered dish.
						odsb.setAlreadyorderdishes(1);

						odsblist.add(odsb);
					}
					cb.setBilldetailed(odsblist);

					List<Billpay> bplist = this.billpayDao.getByBillid(cb.getBillid());
					StringBuffer pmname = new StringBuffer();
					for (Billpay bp : bplist) {

						bp.setPmname(languageDicService.baseDataTranslate("payment", bp.getPmid(), bp.getPmname()));

						// Zero-amount payments are left out unless the bill's total consumption is
						// 0. Example: cash 100 and card 0 on a bill totalling 100 give "cash"; on
						// a bill totalling 0 they give "cash；card".
						if (cb.getTotalconsume() != 0 && bp.getAmount() == 0) {
							continue;
						} else {
							if (("").equals(pmname.toString())) {
								pmname.append(bp.getPmname());
							} else {
								// Method names are joined with a full-width semicolon, and a
								// payment whose buluflag is non-zero gets the translated manual
								// label in parentheses.
								pmname.append("；" + bp.getPmname());
							}
							if (bp.getBuluflag() != 0) {
								pmname.append("(" + languageDicService.getMessageSourceName("Manual", "手动") + ")");
							}
						}
					}
					cb.setPmname(pmname.toString());
				}
			}
			// A table whose query returns no bills is still listed, with that query result as its
			// bill list.
			checklistBean.setBilllist(bills);
			resultList.add(checklistBean);
		}
		resultMap.put("list", resultList);
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {
			{
				put("Successfuloperation!", null);
			}
		});

		return resultMap;
	}

	@Transactional
	public Map<String, Object> uploadToClouds(String webUrl) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String date = carryOverDateService.getDate(1);
		// resultMap is also the DAO parameter map carrying date, and the same map is returned with
		// code and msg added, so callers also receive the date.
		resultMap.put("date", date);
		int billcount = this.billDao.getBillCount(resultMap);
		if (billcount == 0) {
			resultMap.put("code", "0");
			resultMap.put("msg", new HashedMap() {
				{
					put("Thereisnocheckoutbillfortodayatstore.", null);
				}
			});
			return resultMap;
		}
		// The status row read with 2 holds the last uploaded business date; a match blocks a
		// repeat upload for that date.
		Merchantsorgstatus merchantsorgstatus = this.merchantsorgstatusDao.get(2);
		if (merchantsorgstatus != null && date.equals(merchantsorgstatus.getPaytime())) {
			logger.info("-------------上传失败，当日门店营业汇总数据已上传");
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap() {
				{
					put("Uploadfailed,thestore'sbusinesssummarydatahasbeenuploaded", null);
				}
			});
			return resultMap;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// 云端接口
		// 获取营业汇总数据
		Organizations organizations = cacheService.getOrganizations();
		Map<String, Object> ognBillgatherMap = this.billDao.getOgnBillgather(resultMap);
		Map<String, String> reqmap = new HashMap<String, String>();
		reqmap.put("ognid", String.valueOf(organizations.getOgnid()));
		// 上传日期取结账日期的前一天
		try {
			// The cloud receives the day before the business date: one day, 86400000 ms, is
			// subtracted from the parsed midnight. If parsing fails, the business date itself is
			// sent.
			reqmap.put("date", sdf.format(sdf.parse(date).getTime() - 86400000L));
		} catch (ParseException e1) {
			logger.error("--------日结日期不存在，取当前系统日期--------");
			reqmap.put("date", date);
		}
		// String.valueOf turns a missing summary value into the text "null" and does not drop the
		// field.
		reqmap.put("billsale", String.valueOf(ognBillgatherMap.get("billsale")));
		reqmap.put("billrealsale", String.valueOf(ognBillgatherMap.get("billrealsale")));
		reqmap.put("lastbilltime", String.valueOf(ognBillgatherMap.get("lastbilltime")));
		reqmap.put("detailsale", String.valueOf(this.billDao.getDetailMap(resultMap)));
		reqmap.put("billcount", String.valueOf(billcount));
		reqmap.put("payrealsale", String.valueOf(this.billDao.getPayMap(resultMap)));
		reqmap.put("rollbackcount", String.valueOf(this.billDao.getCounterBillNum(resultMap)));
		reqmap.put("freeprice", String.valueOf(this.billDao.getFreeprice(resultMap)));
		reqmap.put("backprice", String.valueOf(this.billDao.getBackprice(resultMap)));
		reqmap.put("uuid", java.util.UUID.randomUUID().toString());
		// webUrl is used as a plain prefix, so it needs its trailing separator before the endpoint
		// path is added.
		webUrl = webUrl + "data/addOgnBillGather.do";
		String result = HttpClientUtils.httpPost(webUrl, reqmap);

		// A null reply from HttpClientUtils is treated as the cloud not responding.
		if (result == null) {
			logger.info("--- " + result + " ----------营业汇总数据上传数据失败-云服务未响应");
			resultMap.put("code", "0202");
			resultMap.put("msg", new HashedMap() {
				{
					put("Uploaddatafailed-cloudserviceisnotresponding", null);
				}
			});
			return resultMap;
		}

		JSONObject json = null;
		try {
			json = JSONObject.fromObject(result);
		} catch (Exception e) {
			logger.info("--------------云服务未响应");
			e.printStackTrace();
			resultMap.put("code", "0202");
			resultMap.put("msg", new HashedMap() {
				{
					put("Uploaddatafailed-cloudserviceisnotresponding", null);
				}
			});
			return resultMap;
		}

		// Only a result of "1" in the reply counts as success; nothing is recorded on failure, so
		// the upload can be retried.
		if (!"1".equals(json.get("result").toString())) {
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap() {
				{
					put("Operationfailed", null);
				}
			});
			return resultMap;
		}

		// 更新云端同步信息
		Merchantsorgstatus m = new Merchantsorgstatus();
		m.setMerchantsstatus("");
		m.setOrgstatus(1);
		// The stored paytime is the business date, not the shifted upload date, so it matches the
		// date check above on the next call.
		m.setPaytime(resultMap.get("date").toString());
		m.setType(2);
		m.setOgnid(organizations.getOgnid());
		// The row is inserted on the first upload and updated on later ones; type is set to 2, the
		// same number used in the lookup above.
		if (merchantsorgstatus == null) {
			this.merchantsorgstatusDao.insert(m);
		} else {
			this.merchantsorgstatusDao.update(m);
		}

		logger.info("--------------营业汇总数据上传数据成功");
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {
			{
				put("Successfuloperation!", null);
			}
		});
		return resultMap;
	}

	/**
	 * Upserts a day summary keyed by date and ognid: it updates when a row already exists for that
	 * pair and inserts otherwise. It returns the DAO's count. Both keys must be present, and ognid
	 * must parse as an integer.
	 */
	public int addToOgnBillgather(Map<String, Object> reqMap) {
		int result = 0;
		if (this.billDao.getOgnBillgatherForWeb(reqMap.get("date").toString(),
				Integer.parseInt(reqMap.get("ognid").toString())) != null) {
			result = this.billDao.updateOgnBillgather(reqMap);
		} else {
			result = this.billDao.addToOgnBillgather(reqMap);
		}
		return result;
	}

	/**
	 * Converts one detail row into a summary bean and appends it to the caller's list, using the
	 * same naming rules as getBillByShift with two differences. Every package child gets the "|-"
	 * prefix whatever its mealmark, and practice and extra-charge amounts are always copied.
	 * alreadyorderdishes is not set here.
	 */
	void getBillForzz(Billdetailedlist bdl, List<OrderDishesSummaryBean> odsblist) {
		OrderDishesSummaryBean odsb = new OrderDishesSummaryBean();

		odsb.setBilldetailedid(bdl.getBilldetailedid());
		odsb.setMenuid(bdl.getMenuid());
		odsb.setDishesid(bdl.getDishesid());
		if (bdl.getPackageitemid() != 0) {
			if (bdl.getIsmorepractice() == 1 && bdl.getIsmoredictionary() == 1) {
				odsb.setDishesname(
						bdl.getDishesname() + "(" + bdl.getPracticename() + ")" + "/" + bdl.getDnname());
			} else if (bdl.getIsmorepractice() == 1 && bdl.getIsmoredictionary() == 0) {
				odsb.setDishesname(bdl.getDishesname() + "(" + bdl.getPracticename() + ")");
			} else if (bdl.getIsmorepractice() == 0 && bdl.getIsmoredictionary() == 1) {
				odsb.setDishesname(bdl.getDishesname() + "/" + bdl.getDnname());
			} else {
				odsb.setDishesname(bdl.getDishesname());
			}
			odsb.setDishesname("|-" + odsb.getDishesname());
		} else {
			if (bdl.getPackageflag() == 0 && bdl.getPackageitemid() == 0) {
				if (bdl.getIsmorepractice() == 1 && bdl.getIsmoredictionary() == 1) {
					odsb.setDishesname(bdl.getDishesname() + "(" + bdl.getPracticename() + ")" + "/" + bdl.getDnname());
				} else if (bdl.getIsmorepractice() == 1 && bdl.getIsmoredictionary() == 0) {
					odsb.setDishesname(bdl.getDishesname() + "(" + bdl.getPracticename() + ")");
				} else if (bdl.getIsmorepractice() == 0 && bdl.getIsmoredictionary() == 1) {
					odsb.setDishesname(bdl.getDishesname() + "/" + bdl.getDnname());
				} else {
					odsb.setDishesname(bdl.getDishesname());
				}
			} else {
				odsb.setDishesname(bdl.getDishesname());
			}
			if (bdl.getDandiscountflag() == 1) {
				odsb.setDishesname("(" + languageDicService.getMessageSourceName("DiscountSimplicity", "折") + ")" + odsb.getDishesname());
			}
			if (bdl.getFreeflag() == 1) {
				odsb.setDishesname("(" + languageDicService.getMessageSourceName("Free", "赠") + ")" + odsb.getDishesname());
			}

			if (bdl.getSpecialOffer() == 1) {
				odsb.setDishesname("(" + languageDicService.getMessageSourceName("Special", "特") + ")" + odsb.getDishesname());
			}
		}

		odsb.setDishesno(bdl.getDishesno());
		odsb.setDnid(bdl.getDnid());
		odsb.setDnname(bdl.getDnname());
		odsb.setPracticeid(bdl.getPracticeid());
		odsb.setPracticename(bdl.getPracticename());
		odsb.setPracticetype(bdl.getPracticetype());
		odsb.setPracticeamount(bdl.getPracticeamount());

		odsb.setPrice(bdl.getPrice());
		odsb.setPricea(bdl.getPricea());
		odsb.setPackdetailprice(bdl.getPackdetailprice());
		odsb.setCount(bdl.getCount());
		odsb.setIsnoweighing(bdl.getIsnoweighing());
		odsb.setCzcount(bdl.getCzcount());
		odsb.setSendtime(bdl.getSendtime());
		odsb.setUseepname(bdl.getUseepname());
		odsb.setRemark((bdl.getRemark() == null) ? "" : bdl.getRemark());
		odsb.setSpecialOffer(bdl.getSpecialOffer());
		odsb.setFreeflag(bdl.getFreeflag());
		odsb.setDandiscountflag(bdl.getDandiscountflag());
		odsb.setPackageflag(bdl.getPackageflag());
		odsb.setPackageitemid(bdl.getPackageitemid());
		odsb.setPackagezfflag(bdl.getPackagezfflag());
		odsb.setRpjiajiaamount(bdl.getRpjiajiaamount());
		odsb.setIsCheckout(bdl.getIsCheckout());

		odsblist.add(odsb);
	}

	public String getMaxPaydate() {
		return this.billDao.getMaxPaydate();
	}

	/**
	 * Keeps the OMP order of a bill, in OMP schema 1 only: the local billid, the bill's
	 * omporderuuid as the OMP bill id and its bill number as bill_num, with the OMP father bill id
	 * and copy bill number the caller may pass. A uuid that already has an OMP order keeps it. When
	 * billDataBean is given, the order is attached to it, so the upload of that data carries the OMP
	 * ids. type names the operation (opentable, mergetable) in the log.
	 */
	@Override
	public void createOmpOrder(BillDataBean billDataBean, String ompFatherbillid, String type, Billlist billlist, String copyBillNum) {
		// 非OMP模式不生成OMP订单
		if (cacheService.getOmpSchema() != 1 || billlist == null) {
			return;
		}
		// A bill without an omporderuuid is logged with its number and the operation type and gets
		// no OMP order.
		if (billlist.getOmporderuuid() == null || "".equals(billlist.getOmporderuuid())) {
			logger.info(type + "--账单" + billlist.getBillno() + "没有omporderuuid，不生成OMP订单");
			return;
		}
		// The lookup by uuid lets repeat calls reuse the stored order; the father bill id and copy
		// number passed on later calls are then ignored.
		OmpOrder ompOrder = this.billDao.getOmpOrderByUuid(billlist.getOmporderuuid());
		if (ompOrder == null) {
			ompOrder = new OmpOrder();
			ompOrder.setBillid(billlist.getBillid());
			ompOrder.setOmp_billid(billlist.getOmporderuuid());
			ompOrder.setOmp_fatherbillid(ompFatherbillid);
			ompOrder.setBill_num(billlist.getBillno());
			ompOrder.setCopy_bill_num(copyBillNum);
			this.billDao.insertOmpOrder(ompOrder);
			logger.info(type + "--账单" + billlist.getBillno() + "生成OMP订单：" + billlist.getOmporderuuid());
		}
		// The attached order is either the stored one or the one just inserted, so the
		// billDataBean always carries the order that exists for this uuid.
		if (billDataBean != null) {
			billDataBean.setOmpOrder(ompOrder);
		}
	}
}
